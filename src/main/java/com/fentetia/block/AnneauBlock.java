/*
 * A small ring block that clings to the sturdy face of a neighbour on any of the six sides and can
 * hold water. FACING is set to the clicked face at placement. FACING then picks the outline from
 * FORMES, the support block checked by canSurvive and updateShape, and the anchor point returned
 * by accroche and its two wrappers. Clicks with an AmarreItem, or with an empty main hand, go to
 * AmarresNavire on the server. The client only predicts the result of the empty-hand click.
 */
package com.fentetia.block;

import com.mojang.serialization.MapCodec;
import com.fentetia.item.AmarreItem;
import com.fentetia.navire.AmarresNavire;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/** Anneau d'amarrage : se pose sur n'importe quelle face pleine (sol, plafond ou mur),
 *  orienté selon la face visée, et peut être immergé.
 *  <p>Un clic avec une amarre, ou main vide pour la reprendre, est confié à
 *  {@link com.fentetia.navire.AmarresNavire}.</p> */
public class AnneauBlock extends DirectionalBlock implements SimpleWaterloggedBlock {
    public static final MapCodec<AnneauBlock> CODEC = simpleCodec(AnneauBlock::new);
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    /** L'ancrage est rentré d'un quart de bloc vers la face collée. */
    private static final double RETRAIT = 0.25;

    /**
     * Holds one box per direction, each 6 by 6 across and 7 deep, set against the side opposite
     * FACING. The static block fills all six entries, so getShape never gets null.
     */
    private static final Map<Direction, VoxelShape> FORMES = new EnumMap<>(Direction.class);

    static {
        FORMES.put(Direction.NORTH, Block.box(5, 5, 9, 11, 11, 16));
        FORMES.put(Direction.SOUTH, Block.box(5, 5, 0, 11, 11, 7));
        FORMES.put(Direction.EAST, Block.box(0, 5, 5, 7, 11, 11));
        FORMES.put(Direction.WEST, Block.box(9, 5, 5, 16, 11, 11));
        FORMES.put(Direction.UP, Block.box(5, 0, 5, 11, 7, 11));
        FORMES.put(Direction.DOWN, Block.box(5, 9, 5, 11, 16, 11));
    }

    public AnneauBlock(BlockBehaviour.Properties proprietes) {
        super(proprietes);
        // The default state points UP, resting on a floor, and is dry; placement replaces both
        // values.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.UP).setValue(WATERLOGGED, false));
    }

    @Override
    protected MapCodec<AnneauBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, WATERLOGGED);
    }

    /** Là où une amarre peut s'arrimer sur ce bloc (relative au bloc), ou
     *  {@code null} si ce n'est pas un anneau. L'ancrage est légèrement rentré
     *  vers la face collée. */
    public static @Nullable Vec3 accroche(BlockState etat) {
        // Any other block, including air, gives null, so callers must check the result.
        if (!(etat.getBlock() instanceof AnneauBlock)) return null;
        Direction face = etat.getValue(FACING);
        // Each coordinate moves from the centre against FACING by RETRAIT. FACING NORTH (step z
        // -1) gives (0.5, 0.5, 0.75), near the support at z 1. FACING UP gives (0.5, 0.25, 0.5).
        return new Vec3(
                0.5 - face.getStepX() * RETRAIT,
                0.5 - face.getStepY() * RETRAIT,
                0.5 - face.getStepZ() * RETRAIT);
    }

    /** L'ancrage décalé de {@code offset}, ou {@code null} si ce n'est pas un
     *  anneau. */
    public static @Nullable Vec3 accrocheLocale(BlockState etat, BlockPos offset) {
        Vec3 accroche = accroche(etat);
        // The offset is added to the block-relative anchor. For example, offset (10, 64, -3) with
        // FACING UP yields (10.5, 64.25, -2.5).
        return accroche == null ? null : accroche.add(offset.getX(), offset.getY(), offset.getZ());
    }

    /** Là où l'amarre s'accroche au bloc, ou {@code null} si ce n'est pas un anneau. */
    public static @Nullable Vec3 accrocheDuQuai(BlockState etat, BlockPos pos) {
        // Same as accrocheLocale with the block position as the offset, which gives world
        // coordinates when pos is the block's world position.
        return accrocheLocale(etat, pos);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Only a water source counts: flowing water has the type FLOWING_WATER rather than WATER,
        // so a ring placed in a current starts dry.
        boolean dansEau = context.getLevel().getFluidState(context.getClickedPos()).getType() == Fluids.WATER;
        BlockState etat = defaultBlockState()
                .setValue(FACING, context.getClickedFace())
                .setValue(WATERLOGGED, dansEau);
        // Returning null cancels the placement when the face opposite the clicked one cannot hold
        // the ring.
        return etat.canSurvive(context.getLevel(), context.getClickedPos()) ? etat : null;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // La face collée au mur doit être solide, sinon l'anneau tombe.
        Direction face = state.getValue(FACING);
        // Clicking the top of a block gives FACING UP, so the support is the block below and its
        // UP face must be sturdy.
        BlockPos support = pos.relative(face.getOpposite());
        return level.getBlockState(support).isFaceSturdy(level, support, face);
    }

    /** Infobulle de l'objet : pose, usage et largage. */
    @Override
    public void appendHoverText(ItemStack pile, Item.TooltipContext contexte,
                                List<Component> lignes, TooltipFlag drapeau) {
        lignes.add(Component.translatable("block.fentetia.anneau_amarrage.pose").withStyle(ChatFormatting.GRAY));
        lignes.add(Component.translatable("block.fentetia.anneau_amarrage.usage").withStyle(ChatFormatting.GRAY));
        lignes.add(Component.translatable("block.fentetia.anneau_amarrage.larguer").withStyle(ChatFormatting.GRAY));
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack enMain, BlockState state, Level level, BlockPos pos,
                                              Player joueur, InteractionHand main, BlockHitResult touche) {
        // Anything other than an amarre falls through to the default block interaction.
        if (!(enMain.getItem() instanceof AmarreItem)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // Only the server acts. The boolean returned by cliquerAnneauDuQuai is not read here, so
        // holding an amarre always reports success.
        if (level instanceof ServerLevel monde && joueur instanceof ServerPlayer marin) {
            AmarresNavire.cliquerAnneauDuQuai(monde, pos, marin, enMain);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player joueur, BlockHitResult touche) {
        // Only the main hand is checked, so an item in the off hand does not block the empty-hand
        // path.
        if (!joueur.getMainHandItem().isEmpty()) return InteractionResult.PASS;
        // The client cannot reach the server handler, so it chooses SUCCESS or PASS from
        // quaiAmarreCoteClient.
        if (level.isClientSide()) {
            return AmarresNavire.quaiAmarreCoteClient(level, pos)
                    ? InteractionResult.SUCCESS : InteractionResult.PASS;
        }
        // ItemStack.EMPTY tells the handler that no amarre is held. CONSUME is returned only when
        // the handler reports that it acted, and PASS otherwise.
        if (level instanceof ServerLevel monde && joueur instanceof ServerPlayer marin
                && AmarresNavire.cliquerAnneauDuQuai(monde, pos, marin, ItemStack.EMPTY)) {
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        // A waterlogged ring reports a still water source, so the water it holds behaves like
        // normal water.
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState voisin,
                                     LevelAccessor level, BlockPos pos, BlockPos posVoisin) {
        if (state.getValue(WATERLOGGED)) {
            // Scheduling a water tick after any neighbour change lets the contained water spread
            // to nearby blocks.
            level.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        }
        // L'ancrage tombe si le mur d'accrochage part.
        if (direction == state.getValue(FACING).getOpposite() && !state.canSurvive(level, pos)) {
            // Only an update coming from the support side is checked, so changes on the other five
            // sides never remove the ring.
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, direction, voisin, level, pos, posVoisin);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // This is a direct lookup by FACING; WATERLOGGED has no effect on the shape.
        return FORMES.get(state.getValue(FACING));
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Rotation leaves UP and DOWN unchanged and turns only horizontal facings, so floor and
        // ceiling rings keep their orientation.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // The mirror is mapped to a rotation for the current facing and reuses rotate.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }
}
