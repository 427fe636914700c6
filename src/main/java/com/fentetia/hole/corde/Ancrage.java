package com.fentetia.hole.corde;

import com.fentetia.hole.escalade.AnneauRappel;
import com.fentetia.hole.escalade.BlocAncrageB;
import com.fentetia.hole.escalade.BlocRelais;
import com.fentetia.hole.escalade.CordesPosees;
import com.fentetia.hole.escalade.Levage;
import com.fentetia.hole.escalade.TreuilBE;
import com.fentetia.hole.ile.IleAbysse;
import com.fentetia.hole.strate.BandeMiroir;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.succes.Succes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import org.jetbrains.annotations.Nullable;

/**
 * Accrochage, déroulement et enroulement des cordes : un ancrage planté contre un
 * mur déroule un brin de corde vers le bas, qui peut continuer dans l'autre monde
 * quand il passe le bord bas de la strate.
 */
public final class Ancrage {
    /** Longueur du brin d'un grappin. */
    public static final int LONGUEUR_GRAPPIN = 24;

    /** Longueur du brin d'un rouleau de corde. */
    public static final int LONGUEUR_ROULEAU = 32;

    /** Sorte donnée aux blocs de corde posés par {@link #derouler}. */
    public static int sortePose;

    /** Longueur du brin d'un grappin à corne. */
    public static final int LONGUEUR_CORNE = 48;

    private Ancrage() {
    }

    /** Blocs qui portent une corde : blocs de corde, ancres, pitons et ancrages cordés. */
    public static boolean porte(BlockState b) {
        return b.is(Cordes.CORDE.get()) || b.is(Cordes.ANCRE.get()) || pitonCorde(b) || BlocAncrageB.cordee(b);
    }

    /** Ancrage « en haut » : le point d'accroche d'un brin. */
    static boolean haut(BlockState b) {
        return b.is(Cordes.ANCRE.get()) || pitonCorde(b) || BlocAncrageB.cordee(b);
    }

    static boolean pitonCorde(BlockState b) {
        // Reads CORDEE only after checking the block is a piton, since other states lack that
        // property.
        return b.getBlock() instanceof BlocPiton && b.getValue(BlocPiton.CORDEE);
    }

    /** Le mur en face d'un ancrage doit pouvoir le retenir (face pleine de l'autre côté). */
    public static boolean appui(LevelReader n, BlockPos pos, Direction vers) {
        BlockPos a = pos.relative(vers);
        // The neighbour's face turned back toward pos must be sturdy.
        return n.getBlockState(a).isFaceSturdy(n, a, vers.getOpposite());
    }

    /**
     * Le support au-dessus de {@code pos} se trouve-t-il dans l'autre monde, de
     * l'autre côté du miroir ? Si le chunk miroir n'est pas chargé, on le suppose
     * depuis S1 seulement.
     */
    static boolean porteEnFace(ServerLevel n, BlockPos pos) {
        IleAbysse ile = IleAbysse.actuelle();
        // Only the exact crossing height qualifies: -21 in S0 and 335 in the other world.
        int haut = Strates.estS0(n) ? -21 : 335;
        if (ile == null || pos.getY() != haut || !Strates.dansBande(n, pos.getY())) {
            return false;
        }
        ServerLevel autre = Strates.autre(n);
        if (autre == null) {
            return false;
        }
        BlockPos p = Strates.versAutre(ile, n, pos).above();
        if (!autre.isLoaded(p)) {
            // An unloaded mirror chunk counts as support from S1, and as no support from S0.
            return Strates.estS1(n);
        }
        return porte(autre.getBlockState(p));
    }

    /** Une corde peut occuper cette position : air, ou bloc remplaçable sans fluide qui ne porte pas de corde. */
    public static boolean libre(BlockGetter n, BlockPos p) {
        BlockState b = n.getBlockState(p);
        // && binds before ||, so air is always free, even when it carries a rope.
        return b.isAir() || b.canBeReplaced() && b.getFluidState().isEmpty() && !porte(b);
    }

    /**
     * Plante une ancre et déroule son brin. Retourne la position de l'ancre, ou
     * {@code null} si rien n'a pu être posé.
     */
    @Nullable
    public static BlockPos accrocher(ServerLevel n, BlockPos touche, Direction face,
                                     Direction versLanceur, boolean grappin) {
        return accrocher(n, touche, face, versLanceur, grappin, false);
    }

    /** Comme ci-dessus ; {@code corne} allonge le brin d'un grappin. */
    @Nullable
    public static BlockPos accrocher(ServerLevel n, BlockPos touche, Direction face,
                                     Direction versLanceur, boolean grappin, boolean corne) {
        return accrocher(n, touche, face, versLanceur, grappin, corne, -1);
    }

    /** Ancre statique dont le brin a la longueur donnée. */
    @Nullable
    public static BlockPos accrocher(ServerLevel n, BlockPos touche, Direction face,
                                     Direction versLanceur, int longueur) {
        return accrocher(n, touche, face, versLanceur, false, false, longueur);
    }

    /**
     * Accrochage unifié : {@code statique > 0} pose une ancre statique dont le
     * brin fait {@code statique} blocs.
     */
    @Nullable
    static BlockPos accrocher(ServerLevel n, BlockPos touche, Direction face,
                              Direction versLanceur, boolean grappin, boolean corne, int statique) {
        // Sur le dessus d'un bloc : côté du lanceur d'abord, puis les côtés, puis
        // l'opposé ; sinon la face touchée seule.
        List<Direction> essais = new ArrayList<>();
        // With a hit on top, the thrower's side is tried first, then the two perpendicular sides,
        // then the far side.
        if (face == Direction.UP) {
            essais.add(versLanceur);
            for (Direction d : Direction.Plane.HORIZONTAL) {
                if (d != versLanceur && d != versLanceur.getOpposite()) {
                    essais.add(d);
                }
            }
            essais.add(versLanceur.getOpposite());
        } else {
            essais.add(face);
        }
        for (Direction d : essais) {
            BlockPos a = touche.relative(d);
            // The anchor faces the touched block, whose face then has to be sturdy.
            Direction vers = d == Direction.DOWN ? Direction.UP : d.getOpposite();
            // Both the anchor cell and the cell below must be free. Unloaded cells are skipped.
            if (!n.isLoaded(a) || !libre(n, a) || !libre(n, a.below()) || !appui(n, a, vers)) {
                continue;
            }
            BlockState etat = Cordes.ANCRE.get().defaultBlockState()
                    .setValue(BlocAncre.FACING, vers)
                    .setValue(BlocAncre.GRAPPIN, grappin)
                    .setValue(BlocAncre.CORNE, grappin && corne)
                    .setValue(BlocAncre.STATIQUE, statique > 0);
            n.setBlock(a, etat, 3);
            // A positive static length wins. A horn counts only with a grappling hook (48); a hook
            // alone gives 24; a coil gives 32.
            int l = derouler(n, a, statique > 0 ? statique
                    : corne && grappin ? LONGUEUR_CORNE : grappin ? LONGUEUR_GRAPPIN : LONGUEUR_ROULEAU);
            n.playSound(null, a, SoundEvents.CHAIN_PLACE, SoundSource.BLOCKS, 1.0F, 0.8F);
            // The pitch rises with the unrolled length: 32 blocks gives 0.7 + 0.64 = 1.34.
            n.playSound(null, a, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 0.7F, 0.7F + 0.02F * l);
            return a;
        }
        return null;
    }

    /** Déroule un brin de corde sous un ancrage, sur {@code longueur} blocs max. */
    public static int derouler(ServerLevel n, BlockPos ancre, int longueur) {
        ServerLevel ici = n;
        BlockPos p = ancre;
        int k = 0;
        IleAbysse ile = IleAbysse.actuelle();
        // k counts the rope blocks placed and is what the method returns, 0 if none.
        for (; k < longueur; k++) {
            BlockPos q = p.below();
            if (q.getY() < ici.getMinBuildHeight()) {
                // Bord bas : la corde continue dans l'autre monde, de l'autre côté du miroir.
                ServerLevel autre = ile == null ? null : Strates.autre(ici);
                // The crossing is only downward from S0, and only inside the mirror band.
                if (autre == null || !Strates.estS0(ici) || !Strates.dansBande(ici, p.getY())) {
                    break;
                }
                BlockPos m = Strates.versAutre(ile, ici, p);
                // Loads the target chunk before reading or writing it.
                autre.getChunk(m.getX() >> 4, m.getZ() >> 4);
                if (!BandeMiroir.exiger(autre, new ChunkPos(m))) {
                    break;
                }
                // Sans support en face, on y recopie le bloc courant pour prolonger la ligne.
                if (!porte(autre.getBlockState(m))) {
                    BlockState copie = ici.getBlockState(p);
                    if (!porte(copie) || !libre(autre, m)) {
                        break;
                    }
                    // Flag 2 sends the change to clients without neighbour updates.
                    autre.setBlock(m, copie, 2);
                }
                ici = autre;
                // Unrolling continues below the mirrored position, in the other world.
                q = m.below();
            }
            if (!ici.isLoaded(q) || !libre(ici, q)) {
                break;
            }
            ici.setBlock(q, Cordes.CORDE.get().defaultBlockState()
                    .setValue(BlocCorde.SORTE, sortePose), 3);
            // Le bloc posé n'a pas tenu : le brin s'arrête là.
            if (!ici.getBlockState(q).is(Cordes.CORDE.get())) {
                break;
            }
            p = q;
        }
        return k;
    }

    /**
     * Remonte jusqu'au point d'accroche du brin et le défait. L'objet revient au
     * joueur {@code j}, ou tombe au sol si {@code j} est nul.
     * Vrai si quelque chose a été enlevé.
     */
    public static boolean enrouler(ServerLevel n, BlockPos pos, @Nullable Player j) {
        ServerLevel ici = n;
        BlockPos p = pos;
        IleAbysse ile = IleAbysse.actuelle();
        // Remonte jusqu'au point d'accroche, en traversant le miroir si besoin.
        for (int garde = 0; garde < 512 && !haut(ici.getBlockState(p)); garde++) {
            BlockPos h = p.above();
            if (porte(ici.getBlockState(h))) {
                p = h;
            } else {
                ServerLevel autre = ile == null ? null : Strates.autre(ici);
                if (autre == null || !porteEnFace(ici, p)) {
                    // If nothing is above, p stays on the topmost rope block and the holder checks
                    // below decide.
                    break;
                }
                p = Strates.versAutre(ile, ici, p).above();
                ici = autre;
            }
        }
        BlockState a = ici.getBlockState(p);
        if (pitonCorde(a)) {
            // Le piton reste en place : seule la corde est reprise.
            ItemStack r = CordesPosees.objet(ici, p);
            ici.setBlock(p, a.setValue(BlocPiton.CORDEE, false), 3);
            ici.playSound(null, p, SoundEvents.WOOL_BREAK, SoundSource.BLOCKS, 0.8F, 1.2F);
            if (j != null) {
                // A creative player who already holds the item gets nothing. Otherwise the item is
                // added, or dropped if the inventory is full.
                if ((!j.getAbilities().instabuild || !j.getInventory().contains(r)) && !j.getInventory().add(r)) {
                    j.drop(r, false);
                }
            } else {
                ici.addFreshEntity(new ItemEntity(ici, p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5, r));
            }
            return true;
        }
        if (BlocAncrageB.cordee(a)) {
            // Même logique que le piton : la corde part, son objet est rendu.
            ItemStack r = CordesPosees.objet(ici, p);
            ici.setBlock(p, a.setValue(BlocAncrageB.CORDEE, false), 3);
            ici.playSound(null, p, SoundEvents.WOOL_BREAK, SoundSource.BLOCKS, 0.8F, 1.2F);
            donner(ici, p, j, r);
            return true;
        }
        // Brin tenu par un relais latéral : le relais le lâche.
        BlockPos relais = a.is(Cordes.CORDE.get()) ? BlocRelais.relaisLateral(ici, p) : null;
        if (relais != null) {
            BlocRelais.lacher(ici, relais, p, j);
            return true;
        }
        // Brin d'un treuil : tout le câble est ramené au treuil.
        BlockPos treuil = a.is(Cordes.CORDE.get()) ? Levage.treuilLateral(ici, p) : null;
        if (treuil != null && ici.getBlockEntity(treuil) instanceof TreuilBE be) {
            be.toutEnrouler();
            ici.playSound(null, p, SoundEvents.WOOL_BREAK, SoundSource.BLOCKS, 0.8F, 1.0F);
            return true;
        }
        // A rope block that nothing holds: nothing is removed and the method returns false.
        if (!a.is(Cordes.ANCRE.get())) {
            return false;
        }
        // Ancre : un anneau posé est rendu, sauf pendant un rappel qui le gère lui-même.
        if (a.getValue(ANNEAU) > 0 && !anneauConsomme) {
            // anneauConsomme is set only by recuperer, around its call to enrouler.
            donner(ici, p, j, AnneauRappel.objet(a.getValue(ANNEAU)));
        }
        ItemStack objet = a.getValue(BlocAncre.STATIQUE) ? CordesPosees.objet(ici, p)
                : new ItemStack(a.getValue(BlocAncre.CORNE) ? Cordes.GRAPPIN_CORNE.get()
                : a.getValue(BlocAncre.GRAPPIN) ? Cordes.GRAPPIN.get() : Cordes.ROULEAU.get());
        ici.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
        ici.playSound(null, p, SoundEvents.WOOL_BREAK, SoundSource.BLOCKS, 0.8F, 1.2F);
        if (j != null) {
            if ((!j.getAbilities().instabuild || !j.getInventory().contains(objet)) && !j.getInventory().add(objet)) {
                j.drop(objet, false);
            }
        } else {
            ici.addFreshEntity(new ItemEntity(ici, p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5, objet));
        }
        return true;
    }

    /** Au bas de la bande, retire la corde qui continuait dans l'autre monde. */
    static void couperEnFace(ServerLevel n, BlockPos pos) {
        if (!BlocCorde.basDeBande(n, pos)) {
            return;
        }
        IleAbysse ile = IleAbysse.actuelle();
        ServerLevel autre = ile == null ? null : Strates.autre(n);
        if (autre == null) {
            return;
        }
        BlockPos q = Strates.versAutre(ile, n, pos).below();
        // Loads the mirror chunk before reading it. Only a rope block there is removed.
        autre.getChunk(q.getX() >> 4, q.getZ() >> 4);
        if (autre.getBlockState(q).is(Cordes.CORDE.get())) {
            autre.removeBlock(q, false);
        }
    }

    /** Longueur du brin sous un ancrage. */
    public static int longueur(ServerLevel n, BlockPos ancre) {
        ServerLevel ici = n;
        BlockPos p = ancre;
        int k = 0;
        IleAbysse ile = IleAbysse.actuelle();
        // Capped at 600 blocks. It crosses whenever S0 has another world, with no band check; an
        // unloaded cell ends the count.
        for (; k < 600; k++) {
            BlockPos q = p.below();
            if (q.getY() < ici.getMinBuildHeight() && ile != null && Strates.estS0(ici)
                    && Strates.autre(ici) != null) {
                ServerLevel autre = Strates.autre(ici);
                q = Strates.versAutre(ile, ici, p).below();
                ici = autre;
            }
            if (!ici.isLoaded(q) || !ici.getBlockState(q).is(Cordes.CORDE.get())) {
                break;
            }
            p = q;
        }
        return k;
    }

    /** Blocs pouvant porter un anneau : piton, ancre ou ancrage B. */
    public static boolean ancrageAnneau(BlockState b) {
        return b.getBlock() instanceof BlocPiton || b.is(Cordes.ANCRE.get())
                || b.getBlock() instanceof BlocAncrageB;
    }

    /** Type d'anneau posé (0 = aucun, ou bloc qui n'en porte pas). */
    public static int anneau(BlockState b) {
        return ancrageAnneau(b) ? b.getValue(ANNEAU) : 0;
    }

    /**
     * Longueur gardée sous un ancrage : la moitié (arrondie au-dessus) avec un
     * anneau de type 1 ou 2, la longueur entière sinon.
     */
    public static int longueurAnneau(BlockState b, int longueur) {
        int a = anneau(b);
        // 32 gives 16 and 25 gives 13. Types 0 and 3 keep the full length.
        return a == 1 || a == 2 ? (longueur + 1) / 2 : longueur;
    }

    /** Type d'anneau posé sur un ancrage (0 = aucun). */
    public static final IntegerProperty ANNEAU = IntegerProperty.create("anneau", 0, 3);

    /**
     * Pose un anneau sur l'ancrage visé et raccourcit son brin en conséquence.
     * Statuts : "pose", "deja", "rien".
     */
    public static String poserAnneau(ServerLevel n, BlockPos pos, int type) {
        BlockState b = n.getBlockState(pos);
        if (!ancrageAnneau(b)) {
            return "rien";
        }
        if (b.getValue(ANNEAU) != 0) {
            return "deja";
        }
        // type must be within 0..3 or setValue throws.
        BlockState nb = b.setValue(ANNEAU, type);
        n.setBlock(pos, nb, 3);
        // Measured after the ring is set, so longueurAnneau sees the new type.
        int l = longueur(n, pos);
        if (l > 0) {
            raccourcir(n, pos, longueurAnneau(nb, l));
        }
        n.playSound(null, pos, SoundEvents.CHAIN_PLACE, SoundSource.BLOCKS, 0.8F, 1.3F);
        return "pose";
    }

    /** Coupe le brin sous l'ancrage après {@code garde} blocs. */
    public static void raccourcir(ServerLevel n, BlockPos ancre, int garde) {
        // Removes only the single block at garde + 1 below. With garde 16, the 17th block goes. A
        // garde below 1 cuts nothing.
        BlockPos q = ancre.below(garde + 1);
        if (garde < 1 || !n.getBlockState(q).is(Cordes.CORDE.get())) {
            return;
        }
        n.removeBlock(q, false);
    }

    /**
     * Point d'accroche du brin touché : remonte les blocs de corde jusqu'à
     * l'ancrage, ou jusqu'au relais ou treuil latéral qui tient le brin.
     */
    @Nullable
    public static BlockPos ancrageDe(ServerLevel n, BlockPos pos) {
        BlockPos p = pos;
        // Bounded to 512 steps; null if no holder is found.
        for (int garde = 0; garde < 512; garde++) {
            BlockState b = n.getBlockState(p);
            if (haut(b)) {
                return p;
            }
            // Past the top of the rope, only a rope block can be held sideways, first by a relay,
            // then by a winch.
            if (!porte(n.getBlockState(p.above()))) {
                if (!b.is(Cordes.CORDE.get())) {
                    return null;
                }
                // Brin tenu par un relais latéral.
                BlockPos r = BlocRelais.relaisLateral(n, p);
                if (r != null) {
                    return r;
                }
                // Sinon, par un treuil latéral.
                return Levage.treuilLateral(n, p);
            }
            p = p.above();
        }
        return null;
    }

    /** Hauteur au-dessus du joueur que l'ancrage doit dépasser pour un rappel. */
    public static final int RAPPEL_HAUT = 4;

    /** Compteur des rappels effectués. */
    public static int rappels;

    /**
     * Rappel depuis le bas : si l'ancrage est assez haut et porte un anneau, la
     * corde est enroulée et l'anneau revient selon sa chance de retour ; sinon,
     * simple enroulement.
     */
    public static String recuperer(ServerLevel n, BlockPos pos, Player j) {
        BlockPos a = ancrageDe(n, pos);
        // With no holder, or an anchor at most 4 blocks above the player's feet, it is a plain
        // rewind.
        if (a == null || a.getY() - j.getBlockY() <= RAPPEL_HAUT) {
            enrouler(n, pos, j);
            return "enroule";
        }
        BlockState b = n.getBlockState(a);
        int an = anneau(b);
        if (an == 0) {
            j.displayClientMessage(Component.translatable("message.fentetia_hole.anneau.sans_anneau"), true);
            return "sans_anneau";
        }
        // Other holders lose the ring here. An anchor is removed whole by enrouler, which the flag
        // keeps from returning the ring.
        if (!b.is(Cordes.ANCRE.get())) {
            n.setBlock(a, b.setValue(ANNEAU, 0), 3);
        }
        anneauConsomme = true;
        // finally clears the static flag even if enrouler throws.
        try {
            enrouler(n, pos, j);
        } finally {
            anneauConsomme = false;
        }
        // Indexed by type minus 1. Type 0 has already returned above.
        float retour = AnneauRappel.RETOUR[an - 1];
        // A rate of 1 or more always returns the ring without a draw. A rate of 0 or less never
        // does.
        boolean revient = retour >= 1.0F || retour > 0.0F && n.random.nextFloat() < retour;
        if (revient) {
            donner(n, a, j, AnneauRappel.objet(an));
        }
        n.playSound(null, j.getX(), j.getY(), j.getZ(), SoundEvents.CHAIN_FALL, SoundSource.PLAYERS, 0.9F, 1.1F);
        j.displayClientMessage(Component.translatable("message.fentetia_hole"
                + (revient ? ".anneau.rappel_revient" : ".anneau.rappel")), true);
        if (j instanceof ServerPlayer sp) {
            Succes.declencher(sp, "rappel_anneau");
        }
        rappels++;
        return "rappel";
    }

    /** Rendre un objet au joueur, ou le poser au sol si le joueur est null ou l'inventaire plein. */
    static void donner(ServerLevel n, BlockPos p, @Nullable Player j, ItemStack s) {
        // Unlike enrouler, creative players also get the item added.
        if (j == null || !j.getInventory().add(s)) {
            // Aux pieds du joueur s'il y en a un, sinon à la position donnée.
            BlockPos o = j == null ? p : j.blockPosition();
            // Dropped at the block under the player's feet, centred in the cell.
            n.addFreshEntity(new ItemEntity(n, o.getX() + 0.5, o.getY() + 0.5, o.getZ() + 0.5, s));
        }
    }

    /** Vrai pendant un rappel : {@link #enrouler} ne rend alors pas l'anneau de l'ancre. */
    static boolean anneauConsomme;
}
