/*
 * A bush-style block that may only stand on ground `Strate14.solMouille` accepts, carrying one
 * boolean state, `IMMERGEE`. The state is set at placement from `Maree14.sous`, sampled a little
 * above the block's base. `getShape` and `animateTick` only read it: it picks a tall narrow
 * outline or a low wide one, and it gates the bubble particles.
 */
package com.fentetia.hole.strate14;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Algue-ruban posée sur un sol mouillé : dressée quand elle est posée sous
 * l'eau, couchée au fond sinon. Immergée elle renvoie des bulles lentes.
 */
public class AlgueRuban extends BushBlock {

    /**
     * Built by `simpleCodec` from the `Properties` constructor and handed back by `codec()`.
     */
    public static final MapCodec<AlgueRuban> CODEC = simpleCodec(AlgueRuban::new);

    public static final BooleanProperty IMMERGEE = BooleanProperty.create("immergee");

    /**
     * Box coordinates are in sixteenths of a block: 12 wide and 15 tall when immersed, against 14
     * wide and 4 tall for the lying shape below.
     */
    private static final VoxelShape DRESSEE = Block.box(2, 0, 2, 14, 15, 14);
    private static final VoxelShape COUCHEE = Block.box(1, 0, 1, 15, 4, 15);

    public AlgueRuban(BlockBehaviour.Properties props) {
        super(props);
        // Defaults to false, so a state made without a placement context reads as not immersed.
        registerDefaultState(stateDefinition.any().setValue(IMMERGEE, false));
    }

    @Override
    protected MapCodec<? extends BushBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(IMMERGEE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        BlockPos pos = ctx.getClickedPos();
        // Water is tested 0.6 block above the block's bottom, so a block placed at y 270 asks
        // about height 270.6.
        return defaultBlockState().setValue(IMMERGEE, Maree14.sous(ctx.getLevel(), pos.getY() + 0.6));
    }

    @Override
    protected VoxelShape getShape(BlockState etat, BlockGetter world, BlockPos pos, CollisionContext ctx) {
        VoxelShape s = etat.getValue(IMMERGEE) ? DRESSEE : COUCHEE;
        // Only the x and z parts of the state's random offset are applied, so the outline follows
        // the offset model without leaving the ground.
        return s.move(etat.getOffset(world, pos).x, 0, etat.getOffset(world, pos).z);
    }

    @Override
    protected boolean mayPlaceOn(BlockState sol, BlockGetter world, BlockPos pos) {
        return Strate14.solMouille(sol);
    }

    @Override
    public void animateTick(BlockState etat, Level level, BlockPos pos, RandomSource random) {
        // About one client tick in ten, and only while immersed.
        if (etat.getValue(IMMERGEE) && random.nextInt(10) == 0) {
            // Spawns within the central 0.6 of the block on x and z, at 0.8 of its height,
            // drifting up 0.04 per tick.
            level.addParticle(Strate14.BULLE.get(),
                    pos.getX() + 0.2 + random.nextDouble() * 0.6,
                    pos.getY() + 0.8,
                    pos.getZ() + 0.2 + random.nextDouble() * 0.6,
                    0.0, 0.04, 0.0);
        }
    }
}
