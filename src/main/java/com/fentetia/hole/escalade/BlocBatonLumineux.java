/*
 * Floor-standing light block whose state stores a rank from 0 to 2 and whose block entity, a
 * BatonBE, keeps the remaining charge. The rank picks the light level in lumiere and the item that
 * a middle click returns. Server ticks go to BatonBE.tic. The baton becomes air when the block
 * below no longer offers a sturdy top face.
 */
package com.fentetia.hole.escalade;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Baton lumineux pose au sol. Emet de la lumiere selon son rang, bloc entite qui porte le reste. */
public class BlocBatonLumineux extends Block implements EntityBlock {

    /**
     * lumiere and getCloneItemStack use the rank directly as an index into Lumieres.LUM_BATON and
     * Lumieres.BATONS, so each of those must hold an entry for ranks 0, 1 and 2.
     */
    public static final IntegerProperty RANG = IntegerProperty.create("rang", 0, 2);
    /**
     * Measured in pixels: a 4 by 4 post centred on the block (x and z from 6 to 10), 10 of 16
     * pixels high.
     */
    static final VoxelShape FORME = box(6, 0, 6, 10, 10, 10);

    public BlocBatonLumineux(Properties props) {
        super(props);
        // A placed baton is rank 0 unless the placing code sets RANG itself.
        registerDefaultState(stateDefinition.any().setValue(RANG, 0));
    }

    @Override protected MapCodec<? extends Block> codec() { return simpleCodec(BlocBatonLumineux::new); }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) { b.add(RANG); }

    /** Lumiere portee par un baton de ce rang. */
    static int lumiere(BlockState st) { return Lumieres.LUM_BATON[st.getValue(RANG)]; }

    @Override protected VoxelShape getShape(BlockState s, BlockGetter g, BlockPos p, CollisionContext ctx) { return FORME; }
    @Override protected RenderShape getRenderShape(BlockState s) { return RenderShape.MODEL; }

    @Override
    protected boolean canSurvive(BlockState st, LevelReader r, BlockPos p) {
        // Only the top face of the block directly below counts, so a wall or ceiling can never
        // hold a baton.
        return r.getBlockState(p.below()).isFaceSturdy(r, p.below(), net.minecraft.core.Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState st, net.minecraft.core.Direction d, BlockState voisin, net.minecraft.world.level.LevelAccessor l, BlockPos p, BlockPos pv) {
        // Only a change from below is rechecked, and a failed support turns the baton straight
        // into air; changes on other sides keep the vanilla behaviour.
        return d == net.minecraft.core.Direction.DOWN && !st.canSurvive(l, p) ? net.minecraft.world.level.block.Blocks.AIR.defaultBlockState() : super.updateShape(st, d, voisin, l, p, pv);
    }

    @Override @Nullable public net.minecraft.world.level.block.entity.BlockEntity newBlockEntity(BlockPos p, BlockState s) { return new BatonBE(p, s); }

    @Nullable @Override
    public <T extends net.minecraft.world.level.block.entity.BlockEntity> net.minecraft.world.level.block.entity.BlockEntityTicker<T> getTicker(Level lvl, BlockState st, net.minecraft.world.level.block.entity.BlockEntityType<T> type) {
        // The client gets no ticker at all. The instanceof check skips any block entity at this
        // position that is not a BatonBE.
        return lvl.isClientSide ? null : (l, p, s, be) -> { if (be instanceof BatonBE b) b.tic(); };
    }

    /** Middle click : rend le baton du rang, avec le reste de sa charge. */
    @Override
    public ItemStack getCloneItemStack(LevelReader lvl, BlockPos pos, BlockState st) {
        ItemStack s = new ItemStack(Lumieres.BATONS.get(st.getValue(RANG)).get());
        // If no BatonBE is found, the stack keeps only the rank and gets no ALLUME value here.
        if (lvl.getBlockEntity(pos) instanceof BatonBE b) s.set(Lumieres.ALLUME.get(), b.reste);
        return s;
    }
}
