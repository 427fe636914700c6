/*
 * Defines an invisible block with no shape that stores a light level from 1 to 15 in its state and
 * can hold still water. When waterlogged, it reports a water source as its fluid and schedules a
 * water tick on every neighbour update so the water can flow; its own state never changes there.
 * Its scheduled ticks go to LumierePortee.tic, which receives the block, level, position and
 * state.
 */
package com.fentetia.hole.escalade;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** lumiere invisible et sans collision, de niveau 1 a 15, pouvant etre noyee */
public class BlocLumierePortee extends Block implements SimpleWaterloggedBlock {

    /**
     * NIVEAU accepts only 1 to 15, so a zero level cannot be stored; the default is 12.
     */
    public static final IntegerProperty NIVEAU = IntegerProperty.create("niveau", 1, 15);
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    public BlocLumierePortee(BlockBehaviour.Properties proprietes) {
        super(proprietes);
        registerDefaultState(stateDefinition.any().setValue(NIVEAU, 12).setValue(WATERLOGGED, false));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return simpleCodec(BlocLumierePortee::new);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> constructeur) {
        constructeur.add(NIVEAU, WATERLOGGED);
    }

    @Override
    protected RenderShape getRenderShape(BlockState etat) {
        // invisible : aucun modele
        return RenderShape.INVISIBLE;
    }

    @Override
    protected VoxelShape getShape(BlockState etat, BlockGetter lecture, BlockPos pos, CollisionContext contexte) {
        return Shapes.empty();
    }

    @Override
    protected FluidState getFluidState(BlockState etat) {
        // A waterlogged state reports a still source, getSource(false), so the water here never
        // counts as falling; otherwise the inherited fluid is used.
        return etat.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(etat);
    }

    @Override
    protected BlockState updateShape(BlockState etat, Direction direction, BlockState voisin, LevelAccessor niveau, BlockPos pos, BlockPos posVoisin) {
        if (etat.getValue(WATERLOGGED)) {
            // Re-arms the water's own tick after any neighbour change so it can spread into freed
            // space. The state is returned unchanged, so neighbour updates never remove or alter
            // this block.
            niveau.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(niveau));
        }
        return etat;
    }

    @Override
    protected void tick(BlockState etat, ServerLevel niveau, BlockPos pos, RandomSource aleatoire) {
        LumierePortee.tic(this, niveau, pos, etat);
    }
}
