package com.fentetia.hole.corde;

import com.mojang.serialization.MapCodec;
import com.fentetia.hole.escalade.BlocAncrageB;
import com.fentetia.hole.escalade.BlocRelais;
import com.fentetia.hole.escalade.Bloqueur;
import com.fentetia.hole.escalade.Levage;
import com.fentetia.hole.escalade.SurCorde;
import com.fentetia.hole.ile.RegenNuage;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate12.Acide;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Maillon d'une corde pendue : un bloc par bloc de corde. Tient sous un
 * ancrage, a cote d'un relais ou d'un treuil, ou face a un porteur ; l'acide
 * voisin le ronge ({@link #randomTick}, {@link #ronger}).
 */
public class BlocCorde extends Block {

    public static final MapCodec<BlocCorde> CODEC = simpleCodec(BlocCorde::new);

    /** Vrai pour le dernier maillon, sans corde dessous. */
    public static final BooleanProperty BOUT = BooleanProperty.create("bout");

    /**
     * There are five kinds, 0..4, and new links start at 0.
     */
    public static final IntegerProperty SORTE = IntegerProperty.create("sorte", 0, 4);

    private static final VoxelShape FORME = Block.box(6, 0, 6, 10, 16, 10);

    /** Nombre de maillons ronges par l'acide. */
    public static int rongees;

    public BlocCorde(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any()
                .setValue(BOUT, true)
                .setValue(SORTE, 0));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BOUT, SORTE);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return FORME;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // The cheapest checks come first. porteEnFace needs a ServerLevel, so on any other level a
        // link held only by a carrier in front fails this test.
        if (Ancrage.porte(level.getBlockState(pos.above()))) return true;
        if (BlocRelais.relaisLateral(level, pos) != null) return true;
        if (Levage.treuilLateral(level, pos) != null) return true;
        // Le porteur en face n'est verifiable que cote serveur.
        return level instanceof ServerLevel sl && Ancrage.porteEnFace(sl, pos);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction dir, BlockState n, LevelAccessor level,
                                     BlockPos pos, BlockPos np) {
        // The supports sit above and beside the link. Losing one removes the link, and the link
        // below then sees its own UP neighbour change.
        if (dir == Direction.UP || dir.getAxis().isHorizontal()) {
            if (!canSurvive(state, level, pos)) return Blocks.AIR.defaultBlockState();
            return state;
        }
        // Le maillon n'est un bout que s'il n'a plus de corde dessous.
        if (dir == Direction.DOWN) {
            return state.setValue(BOUT, !n.is(this));
        }
        return state;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!player.isSecondaryUseActive()) return InteractionResult.PASS;
        if (level instanceof ServerLevel sl) {
            Ancrage.recuperer(sl, pos, player);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        super.onRemove(state, level, pos, newState, moved);
        // This skips BOUT or SORTE changes, such as the one updateShape makes, because they reach
        // onRemove with the same block.
        if (!newState.is(this) && level instanceof ServerLevel sl) {
            Ancrage.couperEnFace(sl, pos);
            RegenNuage.noterPour(sl, pos);
        }
    }

    /** Un fluide acide sur l'une des six faces ronge le maillon. */
    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // There is at most one dissolve attempt per random tick, made at the first acid face
        // found.
        for (Direction dir : Direction.values()) {
            if (Acide.acide(level.getFluidState(pos.relative(dir)))) {
                ronger(level, pos);
                return;
            }
        }
    }

    /**
     * Dissout le maillon a {@code pos} sauf s'il est protege.
     * {@code true} si le maillon a ete detruit.
     */
    public static boolean ronger(ServerLevel level, BlockPos pos) {
        return ronger(level, pos, level.players());
    }

    /** Variante avec une liste de joueurs deja connue. */
    public static boolean ronger(ServerLevel level, BlockPos pos, List<? extends Player> vivants) {
        // This also catches a link that was already removed, so a repeated call returns false and
        // counts nothing.
        if (!level.getBlockState(pos).is(Cordes.CORDE.get())) return false;
        // Une ancre anti-acide protege toute sa corde.
        BlockPos haut = Ancrage.ancrageDe(level, pos);
        // When no anchor is found (null), the anchor gives no protection.
        if (haut != null && level.getBlockState(haut).getBlock() instanceof BlocAncrageB bloc
                && bloc.antiAcide(level.getBlockState(haut))) return false;
        // Un grimpeur pendu sous le maillon, bloqueur anti-acide en main,
        // protege lui aussi la corde.
        if (vivants.stream().anyMatch(joueur ->
                Math.abs(joueur.getX() - (pos.getX() + 0.5)) < 1
                        && Math.abs(joueur.getZ() - (pos.getZ() + 0.5)) < 1
                        && joueur.getY() < pos.getY() + 1 && joueur.getY() > pos.getY() - 64
                        && SurCorde.surCorde(joueur)
                        && SurCorde.tenu(joueur, Bloqueur.class).getItem()
                        instanceof Bloqueur bloqueur
                        && bloqueur.acide())) {
            return false;
        }
        // isMoving is false, so onRemove cuts the facing rope and notifies the cloud.
        level.removeBlock(pos, false);
        level.playSound(null, pos, SoundEvents.LAVA_EXTINGUISH, SoundSource.BLOCKS, 0.5F, 1.6F);
        rongees++;
        return true;
    }

    /** Vrai au niveau y == -64 de la strate 0. */
    static boolean basDeBande(Level level, BlockPos pos) {
        // This is an exact match, so only the single layer y = -64 qualifies.
        return Strates.estS0(level) && pos.getY() == -64;
    }

}
