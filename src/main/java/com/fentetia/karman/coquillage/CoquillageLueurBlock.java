/*
 * Adds an on/off ALLUME property to the shell block and flips it when the block is used with an
 * empty hand.
 */
package com.fentetia.karman.coquillage;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/** Le coquillage de lueur : une lampe qu'on allume ou éteint d'un clic. */
public class CoquillageLueurBlock extends CoquillageBlock {
    /**
     * simpleCodec rebuilds the block from its properties alone.
     */
    public static final MapCodec<CoquillageLueurBlock> CODEC = simpleCodec(CoquillageLueurBlock::new);
    public static final BooleanProperty ALLUME = BooleanProperty.create("allume");

    public CoquillageLueurBlock(Properties proprietes) {
        super(proprietes);
    }

    @Override
    public MapCodec<? extends CoquillageLueurBlock> codec() {
        return CODEC;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState etat, Level niveau, BlockPos pos, Player joueur, BlockHitResult impact) {
        // The new value is computed once and used for both the stored state and the pitch: 0.6
        // when switching on, 0.5 when switching off.
        boolean allume = !etat.getValue(ALLUME);
        // UPDATE_ALL notifies neighbours and sends the change to clients, so the light tied to
        // ALLUME follows.
        niveau.setBlock(pos, etat.setValue(ALLUME, allume), Block.UPDATE_ALL);
        niveau.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.3F, allume ? 0.6F : 0.5F);
        // Returns SUCCESS on the client, which swings the arm, and CONSUME on the server.
        return InteractionResult.sidedSuccess(niveau.isClientSide);
    }

    @Override
    protected BlockState completer(BlockState etat) {
        // Any state that passes through this hook comes back unlit.
        return etat.setValue(ALLUME, false);
    }

    @Override
    protected void autresProprietes(StateDefinition.Builder<Block, BlockState> builder) {
        // Without this, every getValue(ALLUME) would throw, because the state would have no such
        // property.
        builder.add(ALLUME);
    }
}
