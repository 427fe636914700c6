package com.fentetia.hole.corde;

import com.mojang.serialization.MapCodec;
import com.fentetia.hole.escalade.AnneauRappel;
import com.fentetia.hole.escalade.CordesPosees;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Piton plante dans un mur. {@link #MATIERE} fixe la longueur de corde
 * deroulee ({@link #LONGUEUR}) et le risque de perdre le piton au retrait
 * ({@link #PERTE}).
 */
public class BlocPiton extends Block {

    public static final MapCodec<BlocPiton> CODEC = simpleCodec(BlocPiton::new);

    public static final DirectionProperty FACING =
            DirectionProperty.create("facing", Direction.Plane.HORIZONTAL);

    public static final IntegerProperty MATIERE = IntegerProperty.create("matiere", 0, 3);

    /** Une corde pend du piton. */
    public static final BooleanProperty CORDEE = BooleanProperty.create("cordee");

    /**
     * PLIE, PERTE, LONGUEUR and NOMS are indexed by MATIERE and need exactly four entries, one for
     * each value 0..3.
     */
    public static final float[] PLIE = {0.5F, 0.25F, 0.1F, 0.0F};
    /** Probabilite par matiere de perdre le piton a son retrait. */
    public static final float[] PERTE = {0.25F, 0.1F, 0.05F, 0.0F};
    /** Longueur de corde deroulee par matiere. */
    public static final int[] LONGUEUR = {32, 32, 40, 48};
    public static final float ROCHE_DURE = 3f;
    public static final String[] NOMS = {"fer", "corne", "solcite", "prismite"};

    /**
     * Each shape is the half of the block on the FACING side; NORD, for example, spans z 0..8.
     */
    private static final VoxelShape NORD = Block.box(5, 5, 0, 11, 11, 8);
    private static final VoxelShape SUD = Block.box(5, 5, 8, 11, 11, 16);
    private static final VoxelShape OUEST = Block.box(0, 5, 5, 8, 11, 11);
    private static final VoxelShape EST = Block.box(8, 5, 5, 16, 11, 11);

    /** Corde pendant sous le piton. */
    private static final VoxelShape CORDE = Block.box(7, 0, 7, 9, 6, 9);

    public BlocPiton(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(MATIERE, 0)
                .setValue(CORDEE, false)
                .setValue(Ancrage.ANNEAU, 0));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, MATIERE, CORDEE, Ancrage.ANNEAU);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        VoxelShape forme = switch (state.getValue(FACING)) {
            case NORTH -> NORD;
            case SOUTH -> SUD;
            case WEST -> OUEST;
            case EAST -> EST;
            // FACING only holds horizontal values. The default exists because the switch over
            // Direction must be exhaustive.
            default -> NORD;
        };
        // A corded piton adds the hanging stub, and the union is rebuilt on every call.
        return state.getValue(CORDEE) ? Shapes.or(forme, CORDE) : forme;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return Ancrage.appui(level, pos, state.getValue(FACING));
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction dir, BlockState n, LevelAccessor level,
                                     BlockPos pos, BlockPos np) {
        if (dir == state.getValue(FACING) && !canSurvive(state, level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return state;
    }

    // ---- objet de recuperation ----

    /** Objet-piton de la matiere donnee, bornee a 0..3. */
    public static ItemStack objet(int matiere) {
        // The clamp maps any int to a valid PITONS index, so -2 gives 0 and 9 gives 3.
        int i = Math.max(0, Math.min(3, matiere));
        return new ItemStack(Cordes.PITONS.get(i).get());
    }

    /** Deroule une corde de la longueur propre a la matiere du piton.
     *  Renvoie le nombre de blocs deroules, 0 en cas d'echec. */
    public static int corder(ServerLevel level, BlockPos pos) {
        BlockState etat = level.getBlockState(pos);
        if (!(etat.getBlock() instanceof BlocPiton)) return 0;
        // For example, MATIERE 2 unrolls from a base of 40 blocks before longueurAnneau adjusts
        // it.
        return corder(level, pos,
                LONGUEUR[etat.getValue(MATIERE)]);
    }

    /** Deroule une corde de longueur donnee depuis un piton non corde.
     *  Renvoie le nombre de blocs deroules, 0 en cas d'echec. */
    public static int corder(ServerLevel level, BlockPos pos, int longueur) {
        BlockState etat = level.getBlockState(pos);
        if (!(etat.getBlock() instanceof BlocPiton) || etat.getValue(CORDEE)) {
            return 0;
        }
        // CORDEE is written before unrolling so the piton already reads as corded while the links
        // are placed. On failure, the state read above is written back unchanged.
        level.setBlock(pos, etat.setValue(CORDEE, true), 3);
        int deroulees = Ancrage.derouler(level, pos, Ancrage.longueurAnneau(etat, longueur));
        if (deroulees == 0) {
            level.setBlock(pos, etat, 3); // annule: la corde n'a pas pu partir
            return 0;
        }
        // The pitch rises with length: 32 blocks give 1.34 and 48 give 1.66.
        level.playSound(null, pos, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS,
                0.8F, 0.7F + 0.02F * deroulees);
        level.playSound(null, pos, SoundEvents.CHAIN_HIT, SoundSource.BLOCKS, 0.6F, 1.3F);
        return deroulees;
    }

    public static void retirer(ServerLevel level, BlockPos pos, @Nullable Player joueur) {
        retirer(level, pos, joueur, false);
    }

    /** Retire le piton et rend son butin au joueur, ou le lache au sol.
     *  {@code sur} : le piton est rendu sans risque de perte. */
    public static void retirer(ServerLevel level, BlockPos pos, @Nullable Player joueur,
                               boolean sur) {
        BlockState etat = level.getBlockState(pos);
        if (!(etat.getBlock() instanceof BlocPiton)) return;
        // The loot is rolled and passed to substituer while the piton still stands, before the
        // block is cleared.
        List<ItemStack> butins = butin(etat, level, sur);
        CordesPosees.substituer(level, pos, butins);
        // Coince : le piton lui-meme n'a pas pu etre recupere.
        boolean coince = butins.stream().noneMatch(a -> a.getItem() instanceof ObjetPiton);
        // silence stops onRemove from dropping a second copy of this loot. The finally resets the
        // flag even if setBlock throws.
        silence = true;
        try {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        } finally {
            silence = false;
        }
        level.playSound(null, pos,
                coince ? SoundEvents.ANVIL_LAND : SoundEvents.CHAIN_BREAK,
                SoundSource.BLOCKS,
                coince ? 0.3F : 0.8F, coince ? 1.8F : 1.1F);
        for (ItemStack butin : butins) {
            // Anything the inventory cannot take drops at the block centre, and with no player
            // everything drops there.
            if (joueur == null || !joueur.getInventory().add(butin)) {
                level.addFreshEntity(new ItemEntity(level,
                        pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, butin));
            }
        }
        if (joueur != null && coince) {
            joueur.displayClientMessage(Component.translatable("message.fentetia_hole.piton.coince"), true);
        }
    }

    /**
     * Detruit le piton sans le rendre : seules la corde posee et l'anneau
     * tombent au sol.
     */
    public static void tordre(ServerLevel level, BlockPos pos) {
        BlockState etat = level.getBlockState(pos);
        if (!(etat.getBlock() instanceof BlocPiton)) return;
        // This uses the same guard as retirer, because this method drops only rope and ring and
        // never the piton, so onRemove must drop nothing.
        silence = true;
        try {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        } finally {
            silence = false;
        }
        level.playSound(null, pos, SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 0.4F, 1.9F);
        List<ItemStack> largages = new ArrayList<>();
        // etat was read before removal, so CORDEE and ANNEAU still describe the removed piton.
        if (etat.getValue(CORDEE)) {
            largages.add(CordesPosees.objet(
                    level, pos));
        }
        if (etat.getValue(Ancrage.ANNEAU) > 0) {
            largages.add(AnneauRappel.objet(etat.getValue(Ancrage.ANNEAU)));
        }
        for (ItemStack butin : largages) {
            level.addFreshEntity(new ItemEntity(level,
                    pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, butin));
        }
    }

    /** En creatif, le piton casse ne rend rien. */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player joueur) {
        // The flag is static and shared by every piton on every level. It mutes the next onRemove
        // of any piton, which then clears it.
        if (!level.isClientSide() && joueur.getAbilities().instabuild) silence = true;
        return super.playerWillDestroy(level, pos, state, joueur);
    }

    /** Demande a {@link #onRemove} de ne pas lacher le butin : le retrait en
     *  cours s'en charge deja, ou n'en donne pas. */
    private static boolean silence;

    static List<ItemStack> butin(BlockState etat, Level level) {
        return butin(etat, level, false);
    }

    /** Butin du piton : corde, anneau, puis le piton lui-meme sauf perte
     *  tiree selon {@link #PERTE} (jamais si {@code sur}). */
    static List<ItemStack> butin(BlockState etat, Level level, boolean sur) {
        List<ItemStack> butin = new ArrayList<>();
        if (etat.getValue(CORDEE)) butin.add(new ItemStack(Cordes.ROULEAU.get()));
        if (etat.getValue(Ancrage.ANNEAU) > 0) {
            butin.add(AnneauRappel.objet(etat.getValue(Ancrage.ANNEAU)));
        }
        // nextFloat lies in [0,1), so the piton comes back with probability 1 - PERTE. That is 75%
        // for index 0 (fer) and always for index 3.
        if (sur || level.getRandom().nextFloat() >=
                PERTE[etat.getValue(MATIERE)]) {
            butin.add(objet(etat.getValue(MATIERE)));
        }
        return butin;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!player.isSecondaryUseActive()) return InteractionResult.PASS;
        // This only acts when sneaking. A corded piton reels its rope in, and a bare one is pulled
        // out with the loss roll.
        if (level instanceof ServerLevel sl) {
            // Corde : on l'enroule ; piton nu : on le retire.
            if (state.getValue(CORDEE)) Ancrage.enrouler(sl, pos, player);
            else retirer(sl, pos, player);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        super.onRemove(state, level, pos, newState, moved);
        // Same-block changes, such as CORDEE being set or restored in corder, are not removals and
        // drop nothing.
        if (newState.is(this)) return;
        // A muted removal consumes the flag, so the following removal drops its loot again.
        if (!level.isClientSide() && silence) {
            silence = false;
            return;
        }
        if (level instanceof ServerLevel sl) {
            // Ordinary breaking uses sur = false, so the PERTE roll applies.
            List<ItemStack> butins = butin(state, sl);
            CordesPosees.substituer(sl, pos, butins);
            for (ItemStack butin : butins) {
                sl.addFreshEntity(new ItemEntity(sl,
                        pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, butin));
            }
        }
    }

}
