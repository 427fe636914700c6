// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.entity.BedBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/** A two-block bed of a colour. */
public class BedBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final EnumProperty<BedPart> PART = BlockStateProperties.BED_PART;
    public static final BooleanProperty OCCUPIED = BlockStateProperties.OCCUPIED;
    private final DyeColor color;

    public BedBlock(DyeColor color, BlockBehaviour.Properties properties) {
        super(properties);
        this.color = color;
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(PART, BedPart.FOOT).setValue(OCCUPIED, false));
    }

    @Override
    public MapCodec<? extends BedBlock> codec() { return MapCodec.unit(this); }

    public DyeColor getColor() { return color; }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new BedBlockEntity(pos, state, color); }

    /** The foot faces the way the player looks, if the head has room beyond it. */
    @Override
    public BlockState getStateForPlacement(net.minecraft.world.item.context.BlockPlaceContext context) {
        Direction facing = context.getHorizontalDirection();
        BlockPos head = context.getClickedPos().relative(facing);
        // Minecraft also requires the head cell to lie inside the world border.
        return context.getLevel().getBlockState(head).canBeReplaced() ? defaultBlockState().setValue(FACING, facing) : null;
    }

    /** Placing the foot places the head beyond it. */
    @Override
    public void setPlacedBy(net.minecraft.world.level.Level level, BlockPos pos, BlockState state,
                            net.minecraft.world.entity.LivingEntity placer, net.minecraft.world.item.ItemStack stack) {
        // Nothing here removes the other half when one half is broken, unlike Minecraft.
        if (!level.isClientSide()) level.setBlock(pos.relative(state.getValue(FACING)), state.setValue(PART, BedPart.HEAD), UPDATE_ALL);
    }

    /** A click lies the player down in the bed's head, if startSleepInBed finds no problem left; else the problem's message shows on the action bar. */
    @Override
    protected net.minecraft.world.InteractionResult useWithoutItem(BlockState state, net.minecraft.world.level.Level level, BlockPos pos,
            net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.BlockHitResult hit) {
        // Unlike Minecraft, this method never makes the bed explode in a dimension where beds
        // don't work, and it doesn't check whether the bed is occupied.
        if (player instanceof net.minecraft.server.level.ServerPlayer sleeper) {
            sleeper.startSleepInBed(state.getValue(PART) == BedPart.HEAD ? pos : pos.relative(state.getValue(FACING)))
                    .left().map(net.minecraft.world.entity.player.Player.BedSleepingProblem::getMessage)
                    .ifPresent(message -> sleeper.displayClientMessage(message, true));
        }
        return net.minecraft.world.InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING, PART, OCCUPIED); }
}
