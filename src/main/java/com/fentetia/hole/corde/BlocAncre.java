/*
 * Implements a rope anchor that rests on the ceiling or a wall. It stores its support face, three
 * flags and a shared `Ancrage.ANNEAU` value, and picks its shape from the face. It turns into air
 * when the block it rests on stops holding it. A plain click with an empty hand is passed to a
 * `Nacelle` hanging below it. A sneaking click winds the rope on the server. On real removal, a
 * static anchor gives back its laid rope through `CordesPosees`, and `RegenNuage` is told about
 * the position.
 */
package com.fentetia.hole.corde;

import com.mojang.serialization.MapCodec;
import com.fentetia.hole.escalade.CordesPosees;
import com.fentetia.hole.escalade.Nacelle;
import com.fentetia.hole.ile.RegenNuage;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Ancre d'ou pend une corde. Accrochee au plafond ({@code UP}) ou a un mur
 * horizontal ; clic accroupi pour enrouler la corde.
 */
public class BlocAncre extends Block {

    /**
     * The codec rebuilds the block from its properties only; block state values come from the
     * state definition, not from this codec.
     */
    public static final MapCodec<BlocAncre> CODEC = simpleCodec(BlocAncre::new);

    /** Face d'appui de l'ancre : toute direction sauf {@code DOWN}. */
    public static final DirectionProperty FACING =
            DirectionProperty.create("facing", d -> d != Direction.DOWN);

    public static final BooleanProperty GRAPPIN = BooleanProperty.create("grappin");
    public static final BooleanProperty CORNE = BooleanProperty.create("corne");
    /**
     * Read in `onRemove`: only when true is the laid rope handed back as a dropped item.
     */
    public static final BooleanProperty STATIQUE = BooleanProperty.create("statique");

    /** Depart de corde sous l'ancre, commun a toutes les orientations. */
    private static final VoxelShape CORDE = Block.box(6, 0, 6, 10, 10, 10);
    /**
     * The ceiling mount fills the top six pixels, y 10..16, so it meets the underside of the block
     * above.
     */
    private static final VoxelShape PLAFOND = Shapes.or(CORDE,
            Block.box(5, 10, 5, 11, 16, 11));
    /**
     * Each wall bracket reaches the wall named by `FACING`; for example, NORTH spans z 0..10,
     * touching the north edge of the cell.
     */
    private static final VoxelShape NORD = Shapes.or(CORDE, Block.box(5, 9, 0, 11, 14, 10));
    private static final VoxelShape SUD = Shapes.or(CORDE, Block.box(5, 9, 6, 11, 14, 16));
    private static final VoxelShape OUEST = Shapes.or(CORDE, Block.box(0, 9, 5, 10, 14, 11));
    private static final VoxelShape EST = Shapes.or(CORDE, Block.box(6, 9, 5, 16, 14, 11));

    public BlocAncre(BlockBehaviour.Properties props) {
        super(props);
        // Every value set here must belong to a property added in `createBlockStateDefinition`,
        // otherwise `setValue` throws.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.UP)
                .setValue(GRAPPIN, false)
                .setValue(CORNE, false)
                .setValue(STATIQUE, false)
                .setValue(Ancrage.ANNEAU, 0));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, GRAPPIN, CORNE, STATIQUE, Ancrage.ANNEAU);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return switch (state.getValue(FACING)) {
            case NORTH -> NORD;
            case SOUTH -> SUD;
            case WEST -> OUEST;
            case EAST -> EST;
            // `FACING` never holds DOWN, but a switch expression over `Direction` must cover every
            // constant.
            case UP, DOWN -> PLAFOND;
        };
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        Direction face = state.getValue(FACING);
        return Ancrage.appui(level, pos, face);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction dir, BlockState n, LevelAccessor level,
                                     BlockPos pos, BlockPos np) {
        Direction face = state.getValue(FACING);
        // Survival is checked again only when the neighbour on the support side changes; returning
        // air removes the anchor, which then runs `onRemove`.
        if (dir == face && !canSurvive(state, level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return state;
    }

    // ---- interaction ----

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!player.isSecondaryUseActive()) {
            // Main vide : transmet l'interaction a une nacelle accrochee
            // (lien 1, sans sac) jusqu'a quatre blocs sous l'ancre.
            if (player.getMainHandItem().isEmpty()) {
                // The search box covers the anchor's cell extended four blocks down and widened by
                // 0.6 on x and z; for an anchor at y 70 it spans y 66 to 71.
                List<Nacelle> proches = level.getEntitiesOfClass(
                        Nacelle.class,
                        new AABB(pos).expandTowards(0, -4, 0).inflate(0.6, 0, 0.6),
                        n -> n.lien == 1 && !n.sac());
                if (!proches.isEmpty()) {
                    if (!level.isClientSide()) {
                        // Only the first match is used, in the order `getEntitiesOfClass` returns
                        // them.
                        var nacelle = proches.get(0);
                        nacelle.interact(player, InteractionHand.MAIN_HAND);
                    }
                    // Reports success on both sides, so the client does not go on to other
                    // handling while the server forwards the click.
                    return InteractionResult.sidedSuccess(level.isClientSide());
                }
            }
            // Returns PASS when the hand holds something or no nacelle matches, so the click can
            // be handled elsewhere.
            return InteractionResult.PASS;
        }
        // Winding changes the world, so it runs only on the server.
        if (level instanceof ServerLevel sl) {
            Ancrage.enrouler(sl, pos, player);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    /** Une ancre statique rend sa corde posee a la destruction ; la
     *  regeneration du nuage est prevenue dans tous les cas. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        super.onRemove(state, level, pos, newState, moved);
        // A change to another state of this same block is not a removal, so nothing is returned or
        // reported.
        if (newState.is(this) || !(level instanceof ServerLevel sl)) return;
        if (state.getValue(STATIQUE)) {
            ItemStack anneauCorde = CordesPosees.rendre(sl, pos);
            // `rendre` can give null, and then nothing is dropped.
            if (anneauCorde != null) {
                sl.addFreshEntity(new ItemEntity(sl,
                        pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, anneauCorde));
            }
        }
        // Reached for any real removal on the server, whether or not the anchor is static.
        RegenNuage.noterPour(sl, pos);
    }

}
