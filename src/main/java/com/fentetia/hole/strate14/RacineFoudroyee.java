package com.fentetia.hole.strate14;

import com.mojang.serialization.MapCodec;
import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.ile.NuageAbyssal;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Vector3f;

/**
 * Racine foudroyee : plaquee contre un mur (MUR) ou pendante sous un support
 * (PENDANTE), en trois variantes (FORME). Peut se trouver dans un nuage
 * ({@link Ennuagee#ENNUAGEE}).
 */
public class RacineFoudroyee extends Block {

    public static final MapCodec<RacineFoudroyee> CODEC = simpleCodec(RacineFoudroyee::new);

    /** Direction du mur qui porte la racine. */
    public static final DirectionProperty MUR = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty PENDANTE = BooleanProperty.create("pendante");
    /** Variante de la racine (0 a 2). */
    public static final IntegerProperty FORME = IntegerProperty.create("forme", 0, 2);

    /* Plaques de 4px contre le mur porteur. */
    private static final VoxelShape NORD = Block.box(0, 0, 0, 16, 16, 4);
    private static final VoxelShape SUD = Block.box(0, 0, 12, 16, 16, 16);
    private static final VoxelShape OUEST = Block.box(0, 0, 0, 4, 16, 16);
    private static final VoxelShape EST = Block.box(12, 0, 0, 16, 16, 16);
    /** Pendante : faisceau central. */
    private static final VoxelShape FAISCEAU = Block.box(4, 0, 4, 12, 16, 12);

    public RacineFoudroyee(BlockBehaviour.Properties p) {
        super(p);
        registerDefaultState(stateDefinition.any().setValue(MUR, Direction.NORTH).setValue(PENDANTE, false)
                .setValue(FORME, 0).setValue(Ennuagee.ENNUAGEE, false));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(MUR, PENDANTE, FORME, Ennuagee.ENNUAGEE);
    }

    public BlockState etat(Direction mur, boolean pendante, int forme) {
        // Vertical directions fall back to NORTH because MUR holds only horizontal values.
        // floorMod keeps any int in 0..2, so -1 gives 2 and 4 gives 1.
        return defaultBlockState().setValue(MUR, mur.getAxis().isHorizontal() ? mur : Direction.NORTH)
                .setValue(PENDANTE, pendante).setValue(FORME, Math.floorMod(forme, 3));
    }

    @Override
    protected VoxelShape getShape(BlockState etat, BlockGetter w, BlockPos pos, CollisionContext c) {
        if (etat.getValue(PENDANTE)) return FAISCEAU;
        return switch (etat.getValue(MUR)) {
            case SOUTH -> SUD;
            case WEST -> OUEST;
            case EAST -> EST;
            default -> NORD;
        };
    }

    /** Face laterale cliquee : contre ce mur ; dessus ou dessous : pendante. La forme vient d'un hachage de la position. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        Direction dessus = ctx.getClickedFace();
        // Multiply by a large odd constant, keep the top 24 bits and reduce mod 3. The variant is
        // 0..2 and always the same for a given position.
        int forme = (int) Math.floorMod(ctx.getClickedPos().asLong() * -7046029254386353131L >>> 40, 3L);
        // A side click puts the wall at the clicked block, opposite the clicked face. A top or
        // bottom click makes the root hang, facing the player's horizontal direction.
        BlockState st = dessus.getAxis().isHorizontal()
                ? etat(dessus.getOpposite(), false, forme)
                : etat(ctx.getHorizontalDirection(), true, forme);
        // The state being replaced at the clicked position sets the cloud flag through
        // Ennuagee.dans.
        st = Ennuagee.dans(st, Ennuagee.nuageOuEnnuagee(ctx.getLevel().getBlockState(ctx.getClickedPos())));
        // Returning null cancels the placement when the root would not hold.
        return st.canSurvive(ctx.getLevel(), ctx.getClickedPos()) ? st : null;
    }

    /** Blocs qui portent une racine par le dessus : racine, noeud foudroye ou nuage abyssal. */
    static boolean support(BlockState dessous) {
        return dessous.getBlock() instanceof RacineFoudroyee
                || dessous.getBlock() instanceof NoeudFoudroye
                || dessous.getBlock() instanceof NuageAbyssal;
    }

    @Override
    protected boolean canSurvive(BlockState etat, LevelReader w, BlockPos pos) {
        /* Tenue par le bloc au-dessus (support ou face inferieure pleine). */
        BlockState dessous = w.getBlockState(pos.above());
        // dessous is the block above. It holds any root, hanging or not.
        if (support(dessous) || dessous.isFaceSturdy(w, pos.above(), Direction.DOWN)) return true;
        if (etat.getValue(PENDANTE)) return false;
        /* Sinon, non pendante : tenue par son mur ou par une racine en dessous. */
        Direction mur = etat.getValue(MUR);
        // MUR points at the wall, and the wall's face turned back toward the root must be sturdy.
        if (w.getBlockState(pos.relative(mur)).isFaceSturdy(w, pos.relative(mur), mur.getOpposite())) return true;
        // A root resting on another root also holds, so wall roots can stack upward.
        return w.getBlockState(pos.below()).getBlock() instanceof RacineFoudroyee;
    }

    @Override
    protected BlockState updateShape(BlockState etat, Direction dir, BlockState voisin, LevelAccessor w, BlockPos pos, BlockPos vp) {
        /* Sans support, la racine cede la place a ce que laisse Ennuagee.reste. */
        return canSurvive(etat, w, pos) ? etat : Ennuagee.reste(etat);
    }

    /** Dans un nuage, les faces contre un autre nuage ne sont pas rendues. */
    @Override
    protected boolean skipRendering(BlockState etat, BlockState voisin, Direction dir) {
        // && binds before ||. The cloud test applies only to ennuagee roots, while the default
        // test always applies.
        return Ennuagee.est(etat) && Ennuagee.nuageOuEnnuagee(voisin) || super.skipRendering(etat, voisin, dir);
    }

    /* Racine dans un nuage : la casser ne retire que la racine. */
    @Override
    public boolean onDestroyedByPlayer(BlockState etat, Level w, BlockPos pos, Player j, boolean recolte, FluidState f) {
        if (!Ennuagee.est(etat)) return super.onDestroyedByPlayer(etat, w, pos, j, recolte, f);
        // Only the root is replaced, using Ennuagee.reste. Flag 3 updates neighbours and clients,
        // and the client adds 8 to redraw at once.
        return w.setBlock(pos, Ennuagee.reste(etat), w.isClientSide() ? 11 : 3);
    }

    /* Racine dans un nuage : l'entite subit l'effet du nuage abyssal. */
    @Override
    protected void entityInside(BlockState etat, Level w, BlockPos pos, Entity entite) {
        // Delegates to the cloud block's default state so the entity gets the cloud's effect.
        // Plain roots do nothing.
        if (Ennuagee.est(etat)) FentetiaHole.NUAGE.get().defaultBlockState().entityInside(w, pos, entite);
    }

    @Override
    protected BlockState rotate(BlockState etat, Rotation r) {
        return etat.setValue(MUR, r.rotate(etat.getValue(MUR)));
    }

    @Override
    protected BlockState mirror(BlockState etat, Mirror m) {
        return etat.rotate(m.getRotation(etat.getValue(MUR)));
    }

    /* Particule de scintillement violet pale. */
    private static final DustParticleOptions VERRE =
            new DustParticleOptions(new Vector3f(0.72f, 0.45f, 1.0f), 0.6f);

    @Override
    public void animateTick(BlockState etat, Level w, BlockPos pos, RandomSource r) {
        /* Seule la forme 1 scintille, une fois sur 18. */
        if (etat.getValue(FORME) != 1) return;
        // One animate tick in eighteen. The particle appears within the central 0.2 to 0.8 of the
        // block, at any height, with no velocity.
        if (r.nextInt(18) != 0) return;
        w.addParticle(VERRE, pos.getX() + 0.2 + r.nextDouble() * 0.6, pos.getY() + r.nextDouble(),
                pos.getZ() + 0.2 + r.nextDouble() * 0.6, 0, 0, 0);
    }

}
