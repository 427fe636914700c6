/*
 * Provides a shell block that sits against one face of a supporting block and can hold water or
 * the Nuage fluid. On placement it reads the fluid at the target, takes the clicked face as FACING
 * and picks a random TOUR. It refuses placement without a sturdy support face, and updateShape
 * later removes the block when that support goes. canPlaceLiquid, placeLiquid and pickupBlock set
 * and clear the two fluid flags, and getFluidState reports them. Subclasses add state through
 * autresProprietes and completer, and can use orienter to turn a shape modelled for the upward
 * case.
 */
package com.fentetia.karman.coquillage;

import com.mojang.serialization.MapCodec;
import com.fentetia.karman.nuage.NuageFluids;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Base héritée de tout coquillage : posage contre une face, orientation,
 * immersion dans l'eau ou dans le Nuage.
 */
public class CoquillageBlock extends Block implements SimpleWaterloggedBlock {
    public static final MapCodec<CoquillageBlock> CODEC = simpleCodec(CoquillageBlock::new);
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    /** true = submergé dans le Nuage. */
    public static final BooleanProperty NUAGE = BooleanProperty.create("nuage");
    /** Côté posé du coquillage. */
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    /** Orientation autour de l'axe de la valve, indépendante de {@link #FACING}. */
    public static final IntegerProperty TOUR = IntegerProperty.create("tour", 0, 3);
    /**
     * Shape sizes are in sixteenths of a block: every shell is a 14 by 14 pad, inset by MARGE on
     * each side and EPAISSEUR thick.
     */
    private static final float EPAISSEUR = 6.0f;
    private static final float MARGE = 1.0f;
    private final VoxelShape haut;
    private final VoxelShape bas;
    private final VoxelShape nord;
    private final VoxelShape sud;
    private final VoxelShape est;
    private final VoxelShape ouest;

    public CoquillageBlock(Properties proprietes) {
        super(proprietes);
        // The default state goes through completer so subclasses can give defaults to the
        // properties they add. An override runs before the subclass's own constructor body, so it
        // cannot use that subclass's instance fields.
        registerDefaultState(completer(defaultBlockState()
                .setValue(WATERLOGGED, false)
                .setValue(NUAGE, false)
                .setValue(FACING, Direction.UP)
                .setValue(TOUR, 0)));
        // Each pad lies against its support. UP gives y 0 to 6 on the floor and DOWN gives y 10 to
        // 16 under a ceiling. NORTH, whose support is to the south, gives z 10 to 16.
        haut = box(MARGE, 0.0, MARGE, 16.0 - MARGE, EPAISSEUR, 16.0 - MARGE);
        bas = box(MARGE, 16.0 - EPAISSEUR, MARGE, 16.0 - MARGE, 16.0, 16.0 - MARGE);
        nord = box(MARGE, MARGE, 16.0 - EPAISSEUR, 16.0 - MARGE, 16.0 - MARGE, 16);
        sud = box(MARGE, MARGE, 0.0, 16.0 - MARGE, 16.0 - MARGE, EPAISSEUR);
        est = box(0.0, MARGE, MARGE, EPAISSEUR, 16.0 - MARGE, 16.0 - MARGE);
        ouest = box(16.0 - EPAISSEUR, MARGE, MARGE, 16.0, 16.0 - MARGE, 16.0 - MARGE);
    }

    @Override
    public MapCodec<? extends CoquillageBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState etat, BlockGetter niveau, BlockPos pos, CollisionContext contexte) {
        // The switch covers all six Direction values, so it needs no default branch.
        return switch (etat.getValue(FACING)) {
            case NORTH -> nord;
            case SOUTH -> sud;
            case EAST -> est;
            case WEST -> ouest;
            case DOWN -> bas;
            case UP -> haut;
        };
    }

    @Override
    protected boolean canSurvive(BlockState etat, LevelReader niveau, BlockPos pos) {
        // The support is the block behind the shell, opposite FACING. Its face pointing back along
        // FACING, the one touching the shell, must be sturdy. For example, FACING UP checks the
        // top face of the block below.
        Direction sens = etat.getValue(FACING);
        BlockPos support = pos.relative(sens.getOpposite());
        return niveau.getBlockState(support).isFaceSturdy(niveau, support, sens);
    }

    @Override
    protected BlockState updateShape(BlockState etat, Direction direction, BlockState voisin,
                                     LevelAccessor niveau, BlockPos pos, BlockPos voisinPos) {
        // Rescheduling the contained fluid's tick on every neighbour change lets held water or
        // Nuage keep spreading, as with vanilla waterlogged blocks.
        if (etat.getValue(WATERLOGGED)) {
            niveau.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(niveau));
        }
        if (etat.getValue(NUAGE)) {
            niveau.scheduleTick(pos, NuageFluids.SOURCE.get(), NuageFluids.SOURCE.get().getTickDelay(niveau));
        }
        // Only an update coming from the support side triggers the survival check. Returning air
        // removes the shell.
        if (direction == etat.getValue(FACING).getOpposite() && !etat.canSurvive(niveau, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(etat, direction, voisin, niveau, pos, voisinPos);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext contexte) {
        FluidState fluide = contexte.getLevel().getFluidState(contexte.getClickedPos());
        // Water is matched with ==, so flowing water leaves WATERLOGGED false. Nuage is only
        // considered when water is not, and isSame lets any variant the Nuage fluid counts as
        // itself qualify.
        boolean eau = fluide.getType() == Fluids.WATER;
        boolean nuage = !eau && fluide.getType().isSame(NuageFluids.SOURCE.get());
        BlockState pose = defaultBlockState()
                .setValue(WATERLOGGED, eau)
                .setValue(NUAGE, nuage)
                .setValue(FACING, contexte.getClickedFace())
                .setValue(TOUR, contexte.getLevel().getRandom().nextInt(4));
        // Returning null makes the placement fail when there is no sturdy support.
        return pose.canSurvive(contexte.getLevel(), contexte.getClickedPos()) ? pose : null;
    }

    @Override
    public boolean canPlaceLiquid(@Nullable Player joueur, BlockGetter niveau, BlockPos pos, BlockState etat, Fluid fluide) {
        // A shell that already holds either fluid accepts no more, so at most one flag is set
        // through this path.
        if (etat.getValue(WATERLOGGED) || etat.getValue(NUAGE)) {
            return false;
        }
        return fluide == Fluids.WATER || fluide.isSame(NuageFluids.SOURCE.get());
    }

    @Override
    public boolean placeLiquid(LevelAccessor niveau, BlockPos pos, BlockState etat, FluidState fluide) {
        if (etat.getValue(WATERLOGGED) || etat.getValue(NUAGE)) {
            return false;
        }

        if (fluide.getType() == Fluids.WATER) {
            // Only the server changes the state and schedules the fluid tick. The client still
            // reports success.
            if (!niveau.isClientSide()) {
                niveau.setBlock(pos, etat.setValue(WATERLOGGED, true), Block.UPDATE_ALL);
                niveau.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(niveau));
            }
            return true;
        }

        if (fluide.getType().isSame(NuageFluids.SOURCE.get())) {
            if (!niveau.isClientSide()) {
                niveau.setBlock(pos, etat.setValue(NUAGE, true), Block.UPDATE_ALL);
                niveau.scheduleTick(pos, NuageFluids.SOURCE.get(), NuageFluids.SOURCE.get().getTickDelay(niveau));
            }
            return true;
        }

        return false;
    }

    @Override
    public ItemStack pickupBlock(@Nullable Player joueur, LevelAccessor niveau, BlockPos pos, BlockState etat) {
        // Nuage is drained before water is checked. Survival is checked again after draining, and
        // a shell without support is destroyed with drops.
        if (etat.getValue(NUAGE)) {
            niveau.setBlock(pos, etat.setValue(NUAGE, false), Block.UPDATE_ALL);
            if (!etat.canSurvive(niveau, pos)) {
                niveau.destroyBlock(pos, true);
            }
            return new ItemStack(NuageFluids.SEAU.get());
        }
        if (etat.getValue(WATERLOGGED)) {
            niveau.setBlock(pos, etat.setValue(WATERLOGGED, false), Block.UPDATE_ALL);
            if (!etat.canSurvive(niveau, pos)) {
                niveau.destroyBlock(pos, true);
            }
            return new ItemStack(Items.WATER_BUCKET);
        }
        return ItemStack.EMPTY;
    }

    @Override
    public Optional<SoundEvent> getPickupSound() {
        // The Nuage fluid's pickup sound is used even when water is taken.
        return NuageFluids.SOURCE.get().getPickupSound();
    }

    @Override
    protected BlockState rotate(BlockState etat, Rotation rotation) {
        Direction sens = etat.getValue(FACING);
        // On a floor or ceiling, a turn about the vertical axis leaves FACING unchanged, so
        // quarter turns are added to TOUR modulo 4. For example, TOUR 3 with CLOCKWISE_90 gives (3
        // + 1) % 4 = 0. Wall shells turn FACING instead and keep TOUR.
        if (sens.getAxis() == Direction.Axis.Y) {
            int pas = switch (rotation) {
                case CLOCKWISE_90 -> 1;
                case CLOCKWISE_180 -> 2;
                case COUNTERCLOCKWISE_90 -> 3;
                case NONE -> 0;
            };
            return etat.setValue(TOUR, (etat.getValue(TOUR) + pas) % 4);
        }
        return etat.setValue(FACING, rotation.rotate(sens));
    }

    @Override
    protected BlockState mirror(BlockState etat, Mirror mirror) {
        // The mirror is turned into the rotation that Mirror gives for the current facing, then
        // applied through rotate.
        return etat.rotate(mirror.getRotation(etat.getValue(FACING)));
    }

    @Override
    protected FluidState getFluidState(BlockState etat) {
        // When both flags are set, water takes precedence.
        if (etat.getValue(WATERLOGGED)) {
            return Fluids.WATER.getSource(false);
        }
        if (etat.getValue(NUAGE)) {
            return NuageFluids.SOURCE.get().defaultFluidState();
        }
        return super.getFluidState(etat);
    }

    /**
     * Hook for subclasses to fill in their extra properties on the default state. The base version
     * returns the state unchanged.
     */
    protected BlockState completer(BlockState etat) {
        return etat;
    }

    /**
     * Tourne une forme exprimée pour un coquillage posé vers le haut
     * vers le côté réellement posé.
     */
    protected static VoxelShape orienter(VoxelShape forme, Direction attachement) {
        // Shapes come from toAabbs in block units, 0 to 1, and are scaled by 16 back to pixels for
        // box. Each case maps the upward y range onto the attached axis. For NORTH, y 0 to 6
        // becomes z 16 - 6 = 10 to 16, matching the nord pad. The turned boxes are joined with
        // Shapes.or, starting from an empty shape.
        if (attachement == Direction.UP) {
            return forme;
        }
        VoxelShape tournee = Shapes.empty();
        for (AABB boite : forme.toAabbs()) {
            double x0 = boite.minX * 16.0;
            double y0 = boite.minY * 16.0;
            double z0 = boite.minZ * 16.0;
            double x1 = boite.maxX * 16.0;
            double y1 = boite.maxY * 16.0;
            double z1 = boite.maxZ * 16.0;
            double[] coins = switch (attachement) {
                case NORTH -> new double[] {x0, z0, 16.0 - y1, x1, z1, 16.0 - y0};
                case SOUTH -> new double[] {x0, 16.0 - z1, y0, x1, 16.0 - z0, y1};
                case EAST -> new double[] {y0, x0, z0, y1, x1, z1};
                case WEST -> new double[] {16.0 - y1, x0, z0, 16.0 - y0, x1, z1};
                case DOWN -> new double[] {x0, 16.0 - y1, z0, x1, 16.0 - y0, z1};
                // This case is never reached because of the early return, but the switch has to
                // list every value.
                case UP -> new double[] {x0, y0, z0, x1, y1, z1};
            };
            tournee = Shapes.or(tournee, box(coins[0], coins[1], coins[2], coins[3], coins[4], coins[5]));
        }
        return tournee;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The four shared properties must be declared before any setValue on them.
        // autresProprietes then adds the subclass's own properties.
        builder.add(WATERLOGGED, NUAGE, FACING, TOUR);
        autresProprietes(builder);
    }

    protected void autresProprietes(StateDefinition.Builder<Block, BlockState> builder) {
    }
}
