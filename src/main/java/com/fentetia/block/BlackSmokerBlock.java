/*
 * Registers the deep-sea black smoker, a block that owns a BlackSmokerBlockEntity and draws it
 * with its normal block model. The plume comes only from the ticker that getTicker hands out on
 * the client; the server gets no ticker, so the block does nothing there each tick.
 */
package com.fentetia.block;

import com.mojang.serialization.MapCodec;
import com.fentetia.ModRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** Le fumeur noir des grands fonds : sous l'eau, il crache encre et bulles. */
public class BlackSmokerBlock extends BaseEntityBlock {
    public static final MapCodec<BlackSmokerBlock> CODEC = simpleCodec(BlackSmokerBlock::new);

    public BlackSmokerBlock(BlockBehaviour.Properties proprietes) {
        super(proprietes);
    }

    @Override
    protected MapCodec<BlackSmokerBlock> codec() {
        return CODEC;
    }

    /**
     * BaseEntityBlock hides its model by default, so without this override the smoker would be
     * invisible.
     */
    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    /**
     * Each placed smoker gets its own block entity, which is what the client ticker runs on.
     */
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BlackSmokerBlockEntity(pos, state);
    }

    /**
     * createTickerHelper gives a ticker only when the requested type is BLACK_SMOKER_BE, and null
     * otherwise.
     */
    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Les panaches ne sont qu'un effet : seul le client les dessine.
        return level.isClientSide()
                ? createTickerHelper(type, ModRegistry.BLACK_SMOKER_BE.get(), BlackSmokerBlockEntity::tickClient)
                : null;
    }
}
