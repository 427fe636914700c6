package com.fentetia.hole.escalade;

import com.mojang.serialization.MapCodec;
import com.fentetia.hole.corde.Ancrage;
import com.fentetia.hole.corde.Cordes;
import com.fentetia.hole.succes.Succes;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * <b>Relais.</b> Ancrage qui, en plus de la ligne verticale, peut jouer une <b>ligne latérale</b>
 * à gauche et à droite, et garder jusqu'à <b>trois rouleaux</b> en réserve. Clic droit&nbsp;:
 * reprend un rouleau de la réserve&nbsp;; accroupi&nbsp;: réenroule toutes les lignes.
 */
public class BlocRelais extends BlocAncrageB {
    public static final MapCodec<BlocRelais> CODEC = simpleCodec(BlocRelais::new);

    /** Ligne latérale jouée à gauche / à droite de la face. */
    public static final BooleanProperty GAUCHE = BooleanProperty.create("gauche");
    public static final BooleanProperty DROITE = BooleanProperty.create("droite");
    /** Rouleaux en réserve dans le relais (0 à 3). */
    public static final IntegerProperty ROULEAUX = IntegerProperty.create("rouleaux", 0, 3);

    public BlocRelais(BlockBehaviour.Properties props) {
        super(props);
        // Adds unplayed sides and an empty reserve to the parent's default state.
        registerDefaultState(defaultBlockState().setValue(GAUCHE, false).setValue(DROITE, false).setValue(ROULEAUX, 0));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        // The parent's properties, including FACING, RANG and CORDEE used here, must stay
        // declared.
        super.createBlockStateDefinition(b);
        b.add(GAUCHE, DROITE, ROULEAUX);
    }

    @Override
    public int famille() {
        return 3;
    }

    @Override
    public int capacite(BlockState etat) {
        return anneaux(etat);
    }

    /** Anneaux du relais selon son rang. */
    public static int anneaux(BlockState etat) {
        // Rang 0 gives 3 rings; rang 1 and above gives 5.
        return etat.getValue(RANG) >= 1 ? 5 : 3;
    }

    @Override
    public boolean retirable() {
        return false;
    }

    @Override
    protected boolean rendObjetAuRetrait() {
        return true;
    }

    @Override
    public boolean antiAcide(BlockState etat) {
        // Acid resistance starts at rang 2.
        return etat.getValue(RANG) >= 2;
    }

    @Override
    public boolean tient(LevelReader level, BlockPos pos, BlockState etat) {
        BlockPos m = pos.relative(etat.getValue(FACING));
        // Holds only if the block it faces is not air and Ancrage.appui also accepts the support.
        return !level.getBlockState(m).isAir() && Ancrage.appui(level, pos, etat.getValue(FACING));
    }

    @Override
    protected VoxelShape forme(BlockState etat) {
        return forme(etat.getValue(FACING), 0, 3, 0, 16, 13, 3);
    }

    // =====================================================================
    // Lignes latérales
    // =====================================================================

    /** Position de la ligne latérale, à gauche ou à droite du relais. */
    public static BlockPos ligne(BlockPos relais, Direction facing, boolean gauche) {
        // Left is counter-clockwise of the facing and right is clockwise: facing NORTH, left is
        // WEST and right is EAST. The line spot is on the same level as the relais.
        return relais.relative(gauche ? facing.getCounterClockWise() : facing.getClockWise());
    }

    /** Le relais auquel cette corde latérale se raccroche, s'il existe encore. */
    @Nullable
    public static BlockPos relaisLateral(BlockGetter level, BlockPos corde) {
        // Returns the first horizontal neighbour that is a relais with a played side landing on
        // this rope. Returns null once the relais is gone or that side's flag is cleared.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos m = corde.relative(d);
            BlockState etat = level.getBlockState(m);
            if (!(etat.getBlock() instanceof BlocRelais)) continue;
            Direction facing = etat.getValue(FACING);
            if (etat.getValue(GAUCHE) && ligne(m, facing, true).equals(corde)) return m;
            if (etat.getValue(DROITE) && ligne(m, facing, false).equals(corde)) return m;
        }
        return null;
    }

    /** Lignes effectivement jouées sur ce relais : la verticale, et les éventuels côtés. */
    public static int lignes(BlockState etat) {
        // Result is always 0 to 3.
        return (etat.getValue(CORDEE) ? 1 : 0)
                + (etat.getValue(GAUCHE) ? 1 : 0)
                + (etat.getValue(DROITE) ? 1 : 0);
    }

    /** Descend une ligne sur le côté demandé. @return le nombre de blocs de corde posés, 0 si impossible. */
    public static int corderLigne(ServerLevel level, BlockPos relais, boolean gauche) {
        BlockState etat = level.getBlockState(relais);
        if (!(etat.getBlock() instanceof BlocRelais)) return 0;
        BooleanProperty part = gauche ? GAUCHE : DROITE;
        // A side already played gets no second line.
        if (etat.getValue(part)) return 0;
        BlockPos bas = ligne(relais, etat.getValue(FACING), gauche);
        if (!Ancrage.libre(level, bas)) return 0;

        // On marque la ligne sur le relais avant de poser le premier bloc de corde.
        level.setBlock(relais, etat.setValue(part, true), Block.UPDATE_ALL);
        level.setBlock(bas, Cordes.CORDE.get().defaultBlockState(), Block.UPDATE_ALL);
        // The block is read back because setBlock may not have placed the rope. The relais is
        // restored to its original state, side flag cleared.
        if (!level.getBlockState(bas).is(Cordes.CORDE.get())) {
            // Pose refusée : on rétablit le relais.
            level.setBlock(relais, etat, Block.UPDATE_ALL);
            return 0;
        }

        // Déroule le reste de la longueur sous la ligne.
        int n = 1 + Ancrage.derouler(level, bas, Ancrage.longueurAnneau(etat, 32) - 1);
        level.playSound(null, bas, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 0.8f, 0.7f + 0.02f * n);
        return n;
    }

    @Override
    public boolean rouleau(ServerLevel level, BlockPos relais, BlockState etat, @Nullable Player joueur) {
        // D'abord la ligne verticale, si elle n'est pas encore cordée.
        if (!etat.getValue(CORDEE) && corder(level, relais) > 0) {
            trois(level, relais, joueur);
            return true;
        }
        // Sinon une ligne latérale, si un côté est libre.
        for (boolean gauche : new boolean[]{true, false}) {
            if (corderLigne(level, relais, gauche) > 0) {
                trois(level, relais, joueur);
                return true;
            }
        }
        // Sinon on range un rouleau en réserve, jusqu'à trois.
        etat = level.getBlockState(relais);
        if (etat.getValue(ROULEAUX) < 3) {
            // etat holds the count before the increment, so the message shows the new count:
            // ROULEAUX + 1.
            level.setBlock(relais, etat.setValue(ROULEAUX, etat.getValue(ROULEAUX) + 1), Block.UPDATE_ALL);
            level.playSound(null, relais, SoundEvents.ARMOR_EQUIP_LEATHER.value(), SoundSource.BLOCKS, 0.8f, 1.0f);
            if (joueur != null) joueur.displayClientMessage(Component.translatable(
                    "message.fentetia_hole.relais.range", etat.getValue(ROULEAUX) + 1), true);
            return true;
        }
        if (joueur != null) {
            joueur.displayClientMessage(Component.translatable("message.fentetia_hole.relais.plein"), true);
        }
        // False only when no line could be played and the reserve already holds 3.
        return false;
    }

    /** Succès dès que les trois lignes d'un relais sont jouées. */
    private static void trois(ServerLevel level, BlockPos relais, @Nullable Player joueur) {
        // Checked after the new line is played. It needs a ServerPlayer; a null player earns
        // nothing.
        if (lignes(level.getBlockState(relais)) >= 3 && joueur instanceof ServerPlayer sp) {
            Succes.declencher(sp, "relais_trois");
        }
    }

    /**
     * Relâche une ligne latérale : le relais la libère, le bloc de corde est retiré et un
     * rouleau est rendu.
     */
    public static void lacher(ServerLevel level, BlockPos relais, BlockPos corde, @Nullable Player joueur) {
        BlockState etat = level.getBlockState(relais);
        if (!(etat.getBlock() instanceof BlocRelais)) return;
        // Any rope not at the left line spot is treated as the right one.
        boolean gauche = ligne(relais, etat.getValue(FACING), true).equals(corde);
        level.setBlock(relais, etat.setValue(gauche ? GAUCHE : DROITE, false), Block.UPDATE_ALL);
        // The rope is removed only if it is still there, but the flag is cleared and a roll is
        // given anyway.
        if (level.getBlockState(corde).is(Cordes.CORDE.get())) level.removeBlock(corde, false);
        level.playSound(null, corde, SoundEvents.WOOL_BREAK, SoundSource.BLOCKS, 0.8f, 1.2f);
        donner(level, corde, joueur, List.of(new ItemStack(Cordes.ROULEAU.get())));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState etat, Level level, BlockPos pos, Player joueur, BlockHitResult hit) {
        if (level instanceof ServerLevel serveur) {
            if (!joueur.isSecondaryUseActive()) {
                // Clic sans s'accroupir : reprend un rouleau de la réserve.
                if (etat.getValue(ROULEAUX) == 0) return InteractionResult.PASS;
                serveur.setBlock(pos, etat.setValue(ROULEAUX, etat.getValue(ROULEAUX) - 1), Block.UPDATE_ALL);
                donner(serveur, pos, joueur, List.of(new ItemStack(Cordes.ROULEAU.get())));
                return InteractionResult.CONSUME;
            }
            // Accroupi : réenroule toutes les lignes.
            if (lignes(etat) == 0) {
                joueur.displayClientMessage(Component.translatable("message.fentetia_hole.ancrage.fixe"), true);
                return InteractionResult.CONSUME;
            }
            enroulerTout(serveur, pos, joueur);
            return InteractionResult.CONSUME;
        }
        // Côté client : même issue que le serveur.
        return (!joueur.isSecondaryUseActive() && etat.getValue(ROULEAUX) == 0) ? InteractionResult.PASS : InteractionResult.SUCCESS;
    }

    /** Réenroule toutes les cordes déroulées du relais d'un seul acte. */
    public static void enroulerTout(ServerLevel level, BlockPos relais, @Nullable Player joueur) {
        BlockState etat = level.getBlockState(relais);
        Direction facing = etat.getValue(FACING);
        if (etat.getValue(GAUCHE)) lacher(level, relais, ligne(relais, facing, true), joueur);
        // Read again because lacher replaced the block state. The side lines are released before
        // the vertical one.
        if (level.getBlockState(relais).getValue(DROITE)) lacher(level, relais, ligne(relais, facing, false), joueur);
        if (level.getBlockState(relais).getValue(CORDEE)) Ancrage.enrouler(level, relais, joueur);
    }

    @Override
    public List<ItemStack> butin(BlockState etat, boolean outilAdapte) {
        // Copied into a new list so extra rolls can be added to whatever list the parent returns.
        List<ItemStack> stacks = new java.util.ArrayList<>(super.butin(etat, outilAdapte));
        // One roll per stored roll and per played side. For example, 2 in reserve with both sides
        // played gives 4 rolls. The vertical line is not counted here.
        int rouleaux = etat.getValue(ROULEAUX)
                + (etat.getValue(GAUCHE) ? 1 : 0) + (etat.getValue(DROITE) ? 1 : 0);
        for (int i = 0; i < rouleaux; i++) stacks.add(new ItemStack(Cordes.ROULEAU.get()));
        return stacks;
    }

    /**
     * Replaces the parent's removal behaviour with nothing.
     */
    @Override
    protected void quandRetire(ServerLevel level, BlockPos pos, BlockState etat) {}

    /** Fait apparaître un objet au centre du bloc. */
    static void poserObjet(ServerLevel level, BlockPos relais, ItemStack objet) {
        // Offset by 0.5 on each axis to spawn at the block centre.
        level.addFreshEntity(new ItemEntity(level, relais.getX() + 0.5, relais.getY() + 0.5, relais.getZ() + 0.5, objet));
    }
}
