// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/** A barrel. */
public class BarrelBlock extends Block implements EntityBlock {
    public static final MapCodec<BarrelBlock> CODEC = simpleCodec(BarrelBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;

    public BarrelBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACING, net.minecraft.core.Direction.NORTH).setValue(OPEN, false));
    }

    @Override
    protected MapCodec<? extends BarrelBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING, OPEN); }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new BarrelBlockEntity(pos, state); }

    /** A click opens a 3-row chest menu on its block entity. */
    @Override
    protected net.minecraft.world.InteractionResult useWithoutItem(BlockState state, net.minecraft.world.level.Level level, BlockPos pos,
            net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.BlockHitResult hit) {
        // Unlike Minecraft, no barrel-opening statistic is awarded and nearby piglins are not
        // angered.
        return openChestMenu(level, pos, player, "container.barrel");
    }

    /** On the server, the player opens a 3-row chest menu on the container block entity at pos (a chest's or a barrel's). */
    static net.minecraft.world.InteractionResult openChestMenu(net.minecraft.world.level.Level level, BlockPos pos, net.minecraft.world.entity.player.Player player, String title) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof net.minecraft.world.Container container) {
            // The title is always the fixed translation, never a custom name, and a double chest
            // gets three rows here, not Minecraft's six.
            player.openMenu(new net.minecraft.world.SimpleMenuProvider((id, inventory, p) -> net.minecraft.world.inventory.ChestMenu.threeRows(id, inventory, container),
                    net.minecraft.network.chat.Component.translatable(title)));
        }
        return net.minecraft.world.InteractionResult.sidedSuccess(level.isClientSide());
    }
}
