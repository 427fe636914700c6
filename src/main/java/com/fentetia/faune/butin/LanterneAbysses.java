/*
 * A light-giving glass block that can hold water. Its WATERLOGGED state is set at placement from
 * the fluid already in that spot. getFluidState reports that state back, so a wet lantern reads as
 * a water source, and updateShape keeps the water flowing by scheduling water ticks whenever a
 * neighbour changes. Bucket handling comes from SimpleWaterloggedBlock's defaults on the same
 * property.
 */
package com.fentetia.faune.butin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

public class LanterneAbysses extends Block implements SimpleWaterloggedBlock {

    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    public LanterneAbysses() {
        // Light level 15 in every state; noOcclusion keeps it from hiding the faces of adjacent
        // blocks.
        super(BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_YELLOW)
                .strength(1.2F)
                .sound(SoundType.GLASS)
                .lightLevel(etat -> 15)
                .noOcclusion());
        // Every state must carry a value for WATERLOGGED, which is registered in
        // createBlockStateDefinition; dry is the default.
        registerDefaultState(this.stateDefinition.any().setValue(WATERLOGGED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(WATERLOGGED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext contexte) {
        // Only a water source counts: flowing water has a different fluid type, so placing into a
        // stream gives a dry lantern.
        boolean eau = contexte.getLevel().getFluidState(contexte.getClickedPos()).getType()
                == Fluids.WATER;
        return defaultBlockState().setValue(WATERLOGGED, eau);
    }

    @Override
    public FluidState getFluidState(BlockState etat) {
        return etat.getValue(WATERLOGGED)
                ? Fluids.WATER.getSource(false)
                : super.getFluidState(etat);
    }

    @Override
    public BlockState updateShape(BlockState etat, Direction face, BlockState voisin,
                                  LevelAccessor niveau,
                                  BlockPos pos, BlockPos voisinPos) {
        if (etat.getValue(WATERLOGGED)) {
            // Without this tick the held water would not spread into space that opens beside the
            // lantern.
            niveau.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(niveau));
        }
        return super.updateShape(etat, face, voisin, niveau, pos, voisinPos);
    }
}
