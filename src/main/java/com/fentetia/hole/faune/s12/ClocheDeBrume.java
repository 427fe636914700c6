package com.fentetia.hole.faune.s12;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * La Cloche de Brume : une lanterne qui tinte ([`FauneS12.CLOCHE_CARILLON`]).
 * <ul>
 *   <li><b>Clic droit</b> : un tintement ([`tinter`]).</li>
 *   <li><b>Redstone</b> : un tintement unique au front de montée ; tant que le signal tient,
 *       on ne re-tinte pas ({@link #POWERED}).</li>
 * </ul>
 */
public class ClocheDeBrume extends LanternBlock {

    /** Les tintements de cette session. */
    public static int tintements;

    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    public ClocheDeBrume(BlockBehaviour.Properties properties) {
        super(properties);
        // Starts unpowered. A bell placed beside a live signal therefore rings on its first
        // neighbour update.
        this.registerDefaultState(this.defaultBlockState().setValue(POWERED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The parent's properties are kept, and POWERED is added to them.
        super.createBlockStateDefinition(builder);
        builder.add(POWERED);
    }

    /** Fait tinter la cloche au bloc. */
    public static void tinter(Level level, BlockPos pos) {
        level.playSound(null, pos, FauneS12.CLOCHE_CARILLON.get(), SoundSource.BLOCKS, 1.0F,
                0.9F + level.getRandom().nextFloat() * 0.2F);
        // Static counter, shared by every bell.
        tintements++;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Played on the server with no excluded player, so the clicker hears it too. The client
        // still returns success so the arm swings.
        if (!level.isClientSide) tinter(level, pos);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Redstone : un tintement unique au front de montée, seulement. */
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos,
                                   Block block, BlockPos fromPos, boolean isMoving) {
        super.neighborChanged(state, level, pos, block, fromPos, isMoving);
        if (level.isClientSide) return;
        boolean on = level.hasNeighborSignal(pos);
        // Only a change of signal acts. A falling edge just stores false, which rearms the next
        // ring.
        if (on != state.getValue(POWERED)) {
            if (on) tinter(level, pos);
            // UPDATE_CLIENTS sends the new state to clients without notifying neighbours.
            level.setBlock(pos, state.setValue(POWERED, on), Block.UPDATE_CLIENTS);
        }
    }
}
