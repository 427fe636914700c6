package com.fentetia.hole.pont;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Tout ce qui se passe quand on touche un pont : planche, réparation,
 * appariement, casse, effondrement, maintien des points d'attache.
 */
public final class ActionsPont {

    private ActionsPont() {}

    // Bornes de l'appariement de deux cordes : écart horizontal entre
    // nœuds voisins, différence d'écart, différence de hauteur, angle.
    public static final double ECART_MIN = 0.9;
    public static final double ECART_MAX = 2.2;
    public static final double ECART_DIFF = 1.0;
    public static final double DY_MAX = 1.0;
    public static final double ANGLE_MAX = 12.0;

    public static final double DECALAGE_ARRIVEE = 1.5;

    public static final double PENTE_MAX = 0.45;

    /** Angle maximal, en degrés, entre le regard et l'axe du pont pour poser une planche. */
    public static final double REGARD_MAX = 40.0;

    /** Dernière action notée pour chaque pont, par identifiant. */
    public static final java.util.Map<Integer, String> JOURNAL =
            new java.util.HashMap<>();

    /** Actions reportées à la fin du tic de chaque niveau. */
    private static final Map<ServerLevel, List<Runnable>> ATTENTE = new HashMap<>();
    /**
     * Guards init so listeners are added only once.
     */
    private static boolean inscrit;

    public static void init() {
        if (inscrit) return;
        inscrit = true;
        NeoForge.EVENT_BUS.addListener(ActionsPont::tic);
        NeoForge.EVENT_BUS.addListener(ActionsPont::clicObjet);
        NeoForge.EVENT_BUS.addListener(ActionsPont::clicBloc);
    }

    static void plusTard(ServerLevel niveau, Runnable action) {
        synchronized (ATTENTE) {
            ATTENTE.computeIfAbsent(niveau, k -> new ArrayList<>()).add(action);
        }
    }

    private static void tic(LevelTickEvent.Post evt) {
        if (evt.getLevel() instanceof ServerLevel niveau) traiterAttente(niveau);
    }

    /** Exécute les actions en attente du niveau. */
    public static void traiterAttente(ServerLevel niveau) {
        // The list is taken out under the lock and run outside it. Actions queued while it runs go
        // into a fresh list and run at the next tick's end.
        List<Runnable> l;
        synchronized (ATTENTE) {
            l = ATTENTE.remove(niveau);
        }
        // Actions run in the order they were queued.
        if (l != null) for (Runnable r : l) r.run();
    }

    // === Messages : ID de traduction + paramètres, jamais une phrase ===

    static void dire(Player joueur, String cle, Object... args) {
        // A null player gets no message, as with cuts caused by a lost support.
        if (joueur != null) joueur.displayClientMessage(Component.translatable(
                "message.fentetia_hole.pont." + cle, args), true);
    }

    static void direAutour(ServerLevel niveau, Vec3 centre, double rayon,
                           String cle, Object... args) {
        for (ServerPlayer p : niveau.players()) {
            if (p.position().distanceToSqr(centre) < rayon * rayon)
                dire(p, cle, args);
        }
    }

    // === Départ ===

    /** Position des pieds si le joueur peut partir d'ici, sinon le refus s'affiche. */
    public static BlockPos departValide(ServerPlayer joueur) {
        if (!joueur.onGround()) {
            dire(joueur, "sol");
            return null;
        }
        // The small lift keeps feet sitting a hair under a whole Y from landing in the block
        // below.
        BlockPos pieds = BlockPos.containing(joueur.getX(), joueur.getY() + 0.05, joueur.getZ());
        if (!BlocNoeud.porte(joueur.serverLevel(), pieds, Direction.DOWN)) {
            dire(joueur, "sol");
            return null;
        }
        if (!caseLibre(joueur.serverLevel(), pieds)) {
            dire(joueur, "pieds");
            return null;
        }
        return pieds;
    }

    static boolean caseLibre(ServerLevel niveau, BlockPos pos) {
        BlockState etat = niveau.getBlockState(pos);
        // A replaceable cell holding a fluid, a node or a deck does not count as free, so no rope
        // overwrites another bridge.
        return etat.isAir()
                || (etat.canBeReplaced() && etat.getFluidState().isEmpty()
                    && !etat.is(Ponts.NOEUD.get()) && !etat.is(Ponts.TABLIER.get()));
    }

    // === Remboursement ===

    /** Rend une pile payée : au joueur s'il est en ligne dans ce niveau,
     * sinon posée par terre à l'endroit donné. */
    public static void rendre(ServerLevel niveau, Entity proprio, UUID lanceur,
                              ItemStack pile, Vec3 lieu, boolean paye) {
        // Nothing is given back for an unpaid or empty stack.
        if (!paye || pile.isEmpty()) return;
        // The owner comes first if still connected, then the thrower's UUID. Otherwise the stack
        // drops at lieu.
        ServerPlayer joueur = proprio instanceof ServerPlayer p && !p.hasDisconnected()
                ? p : lanceur == null ? null
                        : niveau.getServer().getPlayerList().getPlayer(lanceur);
        if (joueur != null && joueur.isAlive() && joueur.level() == niveau) {
            // Copies are handed out. A full inventory drops the stack at the player.
            if (!joueur.getInventory().add(pile.copy())) joueur.drop(pile.copy(), false);
        } else {
            poser(niveau, lieu, pile.copy());
        }
    }

    static void poser(ServerLevel niveau, Vec3 lieu, ItemStack pile) {
        ItemEntity e = new ItemEntity(niveau, lieu.x, lieu.y + 0.2, lieu.z, pile);
        e.setDeltaMovement(0, 0.1, 0);
        e.setDefaultPickUpDelay();
        niveau.addFreshEntity(e);
    }

    // === Impact : un nœud ou le vide ===

    /**
     * Une corde arrive. Retourne la clé du refus, ou null si une corde a
     * été tendue.
     */
    public static String impact(ServerLevel niveau, CordePontLancee corde, BlockHitResult hit) {
        ServerPlayer joueur = corde.getOwner() instanceof ServerPlayer p ? p : null;
        BlockPos depart = corde.depart;
        if (depart == null) return "rate";

        Direction face = hit.getDirection();
        if (face == Direction.DOWN) return "dessous";

        BlockPos support = hit.getBlockPos();
        BlockPos arrivee = support.relative(face);

        if (!niveau.getBlockState(support).isFaceSturdy(niveau, support, face)) return "prise";

        // Une face latérale doit regarder vers le départ.
        Vec3 d = Vec3.atBottomCenterOf(depart);
        Vec3 a = Vec3.atBottomCenterOf(arrivee);
        Vec3 delta = new Vec3(a.x - d.x, 0, a.z - d.z);
        double l = delta.length();
        if (face.getAxis().isHorizontal()) {
            Vec3 normale = new Vec3(face.getStepX(), 0, face.getStepZ());
            // On a side face, the outward normal must point back toward the start: the dot with
            // the start→end direction must be at most -0.3, about 107° or more. A zero horizontal
            // length is refused here too.
            if (l < 0.001 || normale.dot(delta.normalize()) > -0.3) return "prise";
        }
        // The length is horizontal, between the bottom centres of the start and end cells. It must
        // be at least 3 blocks, and at most the calibre's range plus half a block.
        if (l < Ponts.PORTEE_MIN) return "court";
        if (l > Ponts.PORTEE[corde.calibre] + 0.5) return "loin";

        if (!caseLibre(niveau, arrivee) || !caseLibre(niveau, depart)
                || !BlocNoeud.porte(niveau, depart, Direction.DOWN)) {
            return "prise";
        }

        // Brouillon pour vérifier pente et obstacles avant de créer le pont.
        Pont brouillon = new Pont();
        brouillon.noeud[0] = depart;
        brouillon.appui[0] = Direction.DOWN;
        brouillon.noeud[1] = arrivee;
        brouillon.appui[1] = face.getOpposite();
        double dy = brouillon.point(1).y - brouillon.point(0).y;
        double lh = Pont.horiz(brouillon.point(0), brouillon.point(1));
        // The slope is measured between attachment points, not cell centres.
        if (Math.abs(dy) > dyMax(lh)) return "pente";
        if (!cordeLibre(niveau, brouillon.point(0), brouillon.point(1))) return "obstacle";

        DonneesPonts donnees = DonneesPonts.de(niveau);
        Pont pont = donnees.nouveau();
        System.arraycopy(brouillon.noeud, 0, pont.noeud, 0, 2);
        System.arraycopy(brouillon.appui, 0, pont.appui, 0, 2);
        pont.calA = corde.calibre;
        pont.payeA = corde.paye;
        double[] bords = levres(niveau, pont.point(0), pont.point(1));
        pont.bords[0] = bords[0];
        pont.bords[1] = bords[1];

        poserNoeud(niveau, pont, 0);
        poserNoeud(niveau, pont, 1);

        niveau.playSound(null, arrivee, SoundEvents.LEASH_KNOT_PLACE, SoundSource.BLOCKS, 1f, 0.9f);
        niveau.playSound(null, depart, SoundEvents.LEASH_KNOT_PLACE, SoundSource.BLOCKS, 1f, 1.1f);

        JOURNAL.put(pont.id, "corde");
        // After a successful pairing, apparier has set pont.id to the older bridge's id, so this
        // lookup returns the merged two-rope bridge rather than the rope just made.
        String appariement = apparier(niveau, donnees, pont, joueur);
        if (appariement == null) {
            Pont deuxieme = donnees.ponts.get(pont.id);
            dire(joueur, "apparie", (int) Math.round(deuxieme.longueur()), deuxieme.nombre());
        } else {
            dire(joueur, appariement, (int) Math.round(lh));
        }

        donnees.setDirty();
        return null;
    }

    /**
     * Fractions de l'axe jusqu'où le sol porte encore, depuis chaque bout :
     * au plus 0,45 depuis a, au moins 0,55 depuis b.
     */
    public static double[] levres(ServerLevel niveau, Vec3 a, Vec3 b) {
        // Sampling runs four times per block over at least one block. Example: l = 6 gives 24
        // steps of 1/24.
        double l = Math.max(1, Pont.horiz(a, b));
        int pas = (int) Math.ceil(l * 4);
        double nord = 0;
        for (int i = 1; i <= pas; i++) {
            double t = (double) i / pas;
            // The walk stops at the first unsupported sample or past 0.45. If the first sample
            // fails, nord stays 0.
            if (t > 0.45 || !appuye(niveau, a.lerp(b, t))) break;
            nord = t;
        }
        double sud = 1;
        for (int i = pas - 1; i >= 0; i--) {
            double t = (double) i / pas;
            // This mirrors the walk from b, which stops below 0.55. If nothing supports it, sud
            // stays 1.
            if (t < 0.55 || !appuye(niveau, a.lerp(b, t))) break;
            sud = t;
        }
        return new double[] { nord, sud };
    }

    /** Un sol solide, sans fluide, se trouve juste sous ce point. */
    private static boolean appuye(ServerLevel niveau, Vec3 p) {
        BlockPos pos = BlockPos.containing(p.x, p.y - 0.2, p.z);
        BlockState etat = niveau.getBlockState(pos);
        VoxelShape forme = etat.getCollisionShape(niveau, pos);
        // The top of the collision shape must reach within 0.15 below the point. A sample 0.2
        // lower is used to find the block.
        return !forme.isEmpty()
                && pos.getY() + forme.max(Direction.Axis.Y) >= p.y - 0.15
                && etat.getFluidState().isEmpty();
    }

    /** Dénivelé admissible pour une longueur horizontale donnée, réduit
     * par la flèche de la corde. */
    static double dyMax(double l) {
        // The limit is the smaller of 25 % of the length and 45 % of the length minus four times
        // the sag, never below zero. Example: l = 10 with a sag of 0.8 gives min(2.5, 4.5 - 3.2) =
        // 1.3.
        return Math.max(0.0,
                Math.min(0.25 * l, 0.45 * l - 4 * Pont.fleche(l)));
    }

    /** Rien de solide ni de fluide entre les deux points, hors du premier
     * bloc autour de chaque nœud. */
    static boolean cordeLibre(ServerLevel niveau, Vec3 a, Vec3 b) {
        double l = a.distanceTo(b);
        // There are at least 4 intervals, four per block. The endpoints themselves are never
        // sampled.
        int pas = Math.max(4, (int) Math.ceil(l * 4));
        for (int i = 1; i < pas; i++) {
            double t = (double) i / pas;
            // Samples are raised 0.25, and those within one block of either end are skipped so the
            // supports and node cells do not count.
            Vec3 p = a.lerp(b, t).add(0, 0.25, 0);
            if (p.distanceTo(a) < 1 || p.distanceTo(b) < 1) continue;
            BlockPos pos = BlockPos.containing(p);
            BlockState etat = niveau.getBlockState(pos);
            if (!etat.getFluidState().isEmpty() || !etat.getCollisionShape(niveau, pos).isEmpty())
                return false;
        }
        return true;
    }

    private static void poserNoeud(ServerLevel niveau, Pont pont, int i) {
        BlockPos pos = pont.noeud[i];
        // A replaceable block in the node cell is destroyed with its drops first.
        if (!niveau.getBlockState(pos).isAir()) niveau.destroyBlock(pos, true);
        niveau.setBlock(pos, Ponts.NOEUD.get().defaultBlockState()
                .setValue(BlocNoeud.FACING, pont.appui[i]), Block.UPDATE_ALL);
        if (niveau.getBlockEntity(pos) instanceof NoeudBE tete) {
            tete.regler(pont.id, i, pont);
        }
    }

    // === Appariement ===

    /**
     * Cherche une corde seule et intacte, parallèle à la nouvelle, pour
     * former avec elle un pont à deux cordes. Retourne null si l'appariement
     * a eu lieu, sinon la clé du dernier refus rencontré.
     */
    static String apparier(ServerLevel niveau, DonneesPonts donnees, Pont nouveau, ServerPlayer joueur) {
        String raison = "seule";
        Vec3 pt1 = nouveau.point(0);
        Vec3 pt2 = nouveau.point(1);
        // The loop runs over a copy because a successful pairing removes the new rope from the
        // map.
        for (Pont ancien : new ArrayList<>(donnees.ponts.values())) {
            // Only a lone, undamaged rope other than the new one can be paired.
            if (ancien == nouveau || ancien.paire || ancien.masque != 0) continue;

            Vec3 pt1a = ancien.point(0);
            Vec3 pt2a = ancien.point(1);
            // A candidate is skipped unless its first node is within 4 blocks horizontally of one
            // of the new rope's nodes.
            if (Pont.horiz(pt1a, pt1) > 4 && Pont.horiz(pt1a, pt2) > 4) continue;

            // Chaque nœud de l'ancienne corde face au nœud le plus proche de la nouvelle.
            boolean jumele = Pont.horiz(pt1a, pt2) < Pont.horiz(pt1a, pt1);
            Vec3 n1 = jumele ? pt2 : pt1;
            Vec3 n2 = jumele ? pt1 : pt2;
            double d1 = Pont.horiz(pt1a, n1);
            double d2 = Pont.horiz(pt2a, n2);
            // Example: gaps d1 = 1.0 and d2 = 2.1 pass both bounds, but their difference of 1.1
            // exceeds ECART_DIFF, giving "ecart".
            if (d1 < ECART_MIN || d2 < ECART_MIN) { raison = "serre"; continue; }
            if (d1 > ECART_MAX || d2 > ECART_MAX) { raison = "ecart"; continue; }
            if (Math.abs(d1 - d2) > ECART_DIFF) { raison = "ecart"; continue; }

            if (Math.abs(pt1a.y - n1.y) > DY_MAX || Math.abs(pt2a.y - n2.y) > DY_MAX) {
                raison = "hauteur"; continue;
            }

            Vec3 dirA = new Vec3(pt2a.x - pt1a.x, 0, pt2a.z - pt1a.z).normalize();
            Vec3 dirN = new Vec3(n2.x - n1.x, 0, n2.z - n1.z).normalize();
            // The dot product is clamped so rounding cannot take acos outside [-1, 1].
            double angle = Math.toDegrees(Math.acos(
                    Math.max(-1, Math.min(1, dirA.dot(dirN)))));
            if (angle > ANGLE_MAX) { raison = "angle"; continue; }

            // Décalage des nœuds le long de l'axe de l'ancienne corde.
            Vec3 depart = new Vec3(n1.x - pt1a.x, 0, n1.z - pt1a.z);
            // Along the old rope's axis, the start nodes may be offset by at most 0.75 and the far
            // nodes by 1.5.
            if (Math.abs(depart.dot(dirA)) > 0.75
                    || Math.abs(new Vec3(n2.x - pt2a.x, 0, n2.z - pt2a.z).dot(dirA)) > DECALAGE_ARRIVEE) {
                raison = "decale"; continue;
            }

            // Essai sur une copie avant de toucher à l'ancienne corde.
            Pont paire = Pont.lire(ancien.ecrire(true));
            paire.noeud[2] = jumele ? nouveau.noeud[1] : nouveau.noeud[0];
            paire.appui[2] = jumele ? nouveau.appui[1] : nouveau.appui[0];
            paire.noeud[3] = jumele ? nouveau.noeud[0] : nouveau.noeud[1];
            paire.appui[3] = jumele ? nouveau.appui[0] : nouveau.appui[1];
            paire.calB = nouveau.calA;
            paire.payeB = nouveau.payeA;
            // Une corde retournée lit ses bords depuis l'autre bout.
            paire.bords[2] = jumele ? 1 - nouveau.bords[1] : nouveau.bords[0];
            paire.bords[3] = jumele ? 1 - nouveau.bords[0] : nouveau.bords[1];
            paire.paire = true;

            // La première corde doit rester du même côté de l'axe des rives.
            Vec3 axeRives = paire.rive2().subtract(paire.rive1());
            Vec3 gauche = new Vec3(axeRives.z, 0, -axeRives.x);
            if (paire.point(2).subtract(paire.point(0)).dot(gauche) > 0) {
                echangerCordes(paire);
            }

            double lt = paire.longueur();
            double dy = paire.rive2().y - paire.rive1().y;
            if (Math.abs(dy) > dyMax(lt)) { raison = "pente"; continue; }
            if (!tablierLibre(niveau, paire)) { raison = "tablier"; continue; }

            // L'ancienne corde devient le pont apparié; la nouvelle disparaît des données.
            ancien.noeud[0] = paire.noeud[0];
            ancien.noeud[1] = paire.noeud[1];
            ancien.noeud[2] = paire.noeud[2];
            ancien.noeud[3] = paire.noeud[3];
            System.arraycopy(paire.appui, 0, ancien.appui, 0, 4);
            ancien.calA = paire.calA;
            ancien.calB = paire.calB;
            ancien.payeA = paire.payeA;
            ancien.payeB = paire.payeB;
            System.arraycopy(paire.bords, 0, ancien.bords, 0, 4);
            ancien.paire = true;
            // The new rope leaves the data. Its blocks stay and are rebound below.
            donnees.ponts.remove(nouveau.id);
            nouveau.id = ancien.id;

            // Every node, including the two of the rope just merged in, is rebound to the
            // surviving id and its new slot. A node left on the removed id would be cleared by
            // verifierNoeud.
            for (int i = 0; i < 4; i++) {
                if (niveau.getBlockEntity(ancien.noeud[i]) instanceof NoeudBE tete) {
                    tete.regler(ancien.id, i, ancien);
                }
            }

            JOURNAL.put(ancien.id, "apparie");
            donnees.setDirty();
            niveau.playSound(null, ancien.noeud[3], SoundEvents.LADDER_PLACE, SoundSource.BLOCKS, 1f, 0.8f);
            return null;
        }
        // Gives "seule" when no candidate was near enough to reach any check.
        return raison;
    }

    /** Échange les deux cordes d'un pont : nœuds, appuis, calibres,
     * paiements et bords. */
    static void echangerCordes(Pont pont) {
        for (int k = 0; k < 2; k++) {
            BlockPos t0 = pont.noeud[k];
            pont.noeud[k] = pont.noeud[k + 2];
            pont.noeud[k + 2] = t0;
            Direction t1 = pont.appui[k];
            pont.appui[k] = pont.appui[k + 2];
            pont.appui[k + 2] = t1;
        }
        int c0 = pont.calA;
        pont.calA = pont.calB;
        pont.calB = c0;
        boolean p0 = pont.payeA;
        pont.payeA = pont.payeB;
        pont.payeB = p0;
        for (int k = 0; k < 2; k++) {
            double t2 = pont.bords[k];
            pont.bords[k] = pont.bords[k + 2];
            pont.bords[k + 2] = t2;
        }
    }

    /** Échange les deux rives du pont, puis ses deux cordes. */
    static void echangerRives(Pont pont) {
        for (int k = 0; k < 4; k += 2) {
            BlockPos t0 = pont.noeud[k];
            pont.noeud[k] = pont.noeud[k + 1];
            pont.noeud[k + 1] = t0;
            Direction t1 = pont.appui[k];
            pont.appui[k] = pont.appui[k + 1];
            pont.appui[k + 1] = t1;
            // Les bords se lisent désormais depuis l'autre rive.
            double b = pont.bords[k];
            // Reversing the axis turns a fraction t into 1 - t, and the near and far edges trade
            // places.
            pont.bords[k] = 1 - pont.bords[k + 1];
            pont.bords[k + 1] = 1 - b;
        }
        // Reversing the axis also swaps left and right, so the ropes are swapped to keep rope A on
        // its side.
        echangerCordes(pont);
    }

    /** Le couloir du tablier complet ne traverse ni fluide ni bloc, sauf
     * les nœuds et, près des rives, un bas relief que la planche couvre. */
    static boolean tablierLibre(ServerLevel niveau, Pont pont) {
        Pont tablier = Pont.lire(pont.ecrire(false)); // copie garnie de toutes ses planches
        tablier.planches.clear();
        for (int i = 0; i < tablier.nombre(); i++) {
            tablier.planches.add(ResourceLocation.withDefaultNamespace("oak_planks"));
        }
        Vec3 rive1 = tablier.rive1();
        Vec3 rive2 = tablier.rive2();
        // The corridor is checked with all ropes intact. Cells within 1.2 of a bank are skipped.
        for (var entree : tablier.hauteurs(0).entrySet()) {
            BlockPos pos = entree.getKey();
            Vec3 centre = Vec3.atCenterOf(pos);
            double dist = Math.min(Pont.horiz(centre, rive1), Pont.horiz(centre, rive2));
            if (dist < 1.2) continue; // au bord même de la rive, rien à vérifier
            // The deck cell and the two above it must be clear.
            for (int dy = 0; dy <= 2; dy++) {
                BlockPos e = pos.above(dy);
                BlockState etat = niveau.getBlockState(e);
                if (!etat.getFluidState().isEmpty()) return false;
                if (etat.isAir() || etat.is(Ponts.NOEUD.get())) continue;
                // Près d'une rive, un bloc bas sous la planche est toléré.
                if (dy == 0 && dist < 3.0) {
                    double haut = etat.getCollisionShape(niveau, e).max(Direction.Axis.Y)
                            + pos.getY();
                    // Example: a deck at 64.3 tolerates a low block whose top is at most 64.9.
                    if (haut <= entree.getValue() + 0.6) continue;
                }
                return false;
            }
        }
        return true;
    }

    // === Planche ===

    private static void clicObjet(PlayerInteractEvent.RightClickItem evt) {
        if (!(evt.getEntity() instanceof ServerPlayer joueur)) return;
        // Sneaking lets the planks keep their usual use.
        if (!evt.getItemStack().is(ItemTags.PLANKS) || joueur.isSecondaryUseActive()) return;
        if (planche(joueur, evt.getItemStack(), evt.getHand(), false)) {
            evt.setCanceled(true);
            evt.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    private static void clicBloc(PlayerInteractEvent.RightClickBlock evt) {
        if (!(evt.getEntity() instanceof ServerPlayer joueur)) return;
        if (!evt.getItemStack().is(ItemTags.PLANKS) || joueur.isSecondaryUseActive()) return;
        if (planche(joueur, evt.getItemStack(), evt.getHand(), true)) {
            evt.setCanceled(true);
            evt.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    /** Le pont apparié dont l'axe passe le plus près du joueur, à moins de 10 blocs. */
    static Pont pontProche(ServerLevel niveau, Player joueur) {
        Pont meilleur = null;
        // Only paired bridges strictly closer than 10 count. Ties keep the first found.
        double meilleurD = 10;
        for (Pont pont : DonneesPonts.de(niveau).ponts.values()) {
            if (!pont.paire) continue;
            double d = distanceAxe(pont, joueur.position());
            if (d < meilleurD) {
                meilleurD = d;
                meilleur = pont;
            }
        }
        return meilleur;
    }

    /** Distance d'un point au segment qui va d'une rive à l'autre. */
    static double distanceAxe(Pont pont, Vec3 p) {
        Vec3 a = pont.rive1();
        Vec3 b = pont.rive2();
        Vec3 axe = b.subtract(a);
        // t is clamped onto the segment. The 1e-6 floor avoids a division by zero when the banks
        // coincide.
        double t = Math.max(0, Math.min(1, p.subtract(a).dot(axe) / Math.max(1e-6, axe.lengthSqr())));
        return a.add(axe.scale(t)).distanceTo(p);
    }

    private static boolean refus(ServerPlayer joueur, String cle, boolean viaBloc) {
        if (viaBloc) return false; // le clic sur un bloc suit alors son cours
        dire(joueur, cle);
        return true;
    }

    /**
     * Ajoute la planche tenue au pont le plus proche. Retourne vrai si une
     * planche a été posée ou un refus a été montré.
     */
    public static boolean planche(ServerPlayer joueur, ItemStack pile, InteractionHand main, boolean viaBloc) {
        ServerLevel niveau = joueur.serverLevel();
        Pont pont = pontProche(niveau, joueur);
        if (pont == null) return false;

        int nombre = pont.nombre();
        if (pont.planches.size() >= nombre) return false;

        if (pont.masque != 0) return refus(joueur, "abime", viaBloc);

        Vec3 oeil = joueur.getEyePosition();
        // The first plank starts from the bank nearest the player. After the swap, node slots have
        // changed, so every node entity is rebound.
        if (pont.planches.isEmpty()
                && joueur.position().distanceTo(pont.rive2()) < joueur.position().distanceTo(pont.rive1())) {
            // La première planche part de la rive la plus proche du joueur.
            echangerRives(pont);
            for (int i = 0; i < 4; i++) {
                if (niveau.getBlockEntity(pont.noeud[i]) instanceof NoeudBE tete)
                    tete.regler(pont.id, i, pont);
            }
        }
        int i = pont.planches.size();
        Vec3 cible = pont.centrePlanche(i).add(0, 0.06, 0);

        // Position du joueur le long de l'axe (tangente) et à côté (lat).
        Vec3 rive1 = pont.rive1();
        Vec3 axe = pont.rive2().subtract(rive1);
        Vec3 axeH = new Vec3(axe.x, 0, axe.z);
        double l = axeH.length();
        Vec3 u = axeH.scale(1 / l);
        Vec3 rel = joueur.position().subtract(rive1);
        // tangente is the signed distance along the axis from rive1, and lat is the distance to
        // the side.
        double tangente = rel.x * u.x + rel.z * u.z;
        double lat = Math.abs(rel.x * u.z - rel.z * u.x);
        // Example: l = 12 with 8 planks, and i = 3 gives 4.5. The player is accepted between 0.5
        // and 5.1 along the axis.
        double attendu = i * l / nombre;

        if (lat > pont.ecart() / 2 + 1.5 || tangente > attendu + 0.6) return refus(joueur, "place", viaBloc);

        if (tangente < attendu - 4.0) return refus(joueur, "avance", viaBloc);

        if (oeil.distanceTo(cible) > joueur.blockInteractionRange() + 1.0) {
            return refus(joueur, "avance", viaBloc);
        }

        // Le regard se juge à l'horizontale, avec des bornes sur l'inclinaison.
        Vec3 regard = joueur.getLookAngle();
        Vec3 rh = new Vec3(regard.x, 0, regard.z);
        // A look straight up or down has no heading and is given 180°, so it is refused. Pitch is
        // accepted from 30° up to 75° down.
        double cap = rh.lengthSqr() < 1e-6 ? 180
                : Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, rh.normalize().dot(u)))));
        if (cap > REGARD_MAX
                || joueur.getXRot() > 75 || joueur.getXRot() < -30) {
            return refus(joueur, "regarde", viaBloc);
        }

        // Un bloc autre qu'un nœud entre l'œil et la cible bloque la pose.
        BlockHitResult vue = niveau.clip(new ClipContext(oeil, cible,
                ClipContext.Block.OUTLINE, ClipContext.Fluid.ANY, joueur));
        // A hit on a node, or one within 0.35 of the target, does not count as an obstruction.
        if (vue.getType() == HitResult.Type.BLOCK
                && !niveau.getBlockState(vue.getBlockPos()).is(Ponts.NOEUD.get())
                && vue.getLocation().distanceTo(oeil) < oeil.distanceTo(cible) - 0.35) {
            return refus(joueur, "obstrue", viaBloc);
        }

        ResourceLocation id = BuiltInRegistries.ITEM.getKey(pile.getItem());
        pont.planches.add(id);
        // In creative mode the plank is not consumed and is recorded as unpaid.
        boolean paye = !joueur.getAbilities().instabuild;
        pont.payees.add(paye);
        if (paye) pile.shrink(1);

        majPlaques(niveau, pont);
        diffuser(niveau, pont);
        DonneesPonts.de(niveau).setDirty();

        niveau.playSound(null, BlockPos.containing(cible),
                SoundEvents.WOOD_PLACE, SoundSource.BLOCKS, 1f, 0.9f + 0.2f * niveau.random.nextFloat());
        joueur.swing(main, true);

        JOURNAL.put(pont.id, "planche " + pont.planches.size());
        if (pont.planches.size() == nombre) dire(joueur, "fini", nombre);
        else dire(joueur, "planche", pont.planches.size(), nombre);
        return true;
    }

    /** Pose les blocs de tablier aux hauteurs du pont et retire ceux qui
     * ne servent plus. Seuls l'air et les plaques déjà à ce pont sont
     * remplacés. */
    public static void majPlaques(ServerLevel niveau, Pont pont) {
        Map<BlockPos, Double> hauteurs = pont.hauteurs(pont.masque);
        Set<BlockPos> miens = new HashSet<>(pont.plaques);
        List<BlockPos> nouv = new ArrayList<>();
        Map<BlockPos, Integer> veut = new HashMap<>();
        for (var entree : hauteurs.entrySet()) {
            BlockPos pos = entree.getKey();
            // Hauteur en seizièmes de bloc, entre 1 et 16.
            int haut = (int) Math.round((entree.getValue() - pos.getY()) * 16);
            haut = Math.max(1, Math.min(16, haut));
            BlockState etat = niveau.getBlockState(pos);
            // Only air or this bridge's own deck is taken over. Other blocks are left and not
            // recorded.
            boolean disponible = etat.isAir() || (miens.contains(pos) && etat.is(Ponts.TABLIER.get()));
            if (disponible) veut.put(pos, haut);
        }
        for (BlockPos pos : pont.plaques) {
            // An old cell is cleared only if it still holds a deck block.
            if (!veut.containsKey(pos) && niveau.getBlockState(pos).is(Ponts.TABLIER.get())) {
                niveau.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        for (var entree : veut.entrySet()) {
            BlockState etatVoulu = Ponts.TABLIER.get().defaultBlockState()
                    .setValue(BlocTablier.HAUT, entree.getValue());
            // The block is written only when its state differs.
            if (niveau.getBlockState(entree.getKey()) != etatVoulu) {
                niveau.setBlock(entree.getKey(), etatVoulu, Block.UPDATE_ALL);
            }
            nouv.add(entree.getKey());
        }
        // Afterwards plaques lists exactly the cells that hold this bridge's deck.
        pont.plaques.clear();
        pont.plaques.addAll(nouv);
    }

    // === Diffusion & état ===

    /** Met à jour les nœuds chargés et intacts du pont. */
    public static void diffuser(ServerLevel niveau, Pont pont) {
        for (int i = 0; i < 4; i++) {
            // Only loaded, uncut nodes whose entity still points to this bridge are updated.
            if (pont.noeud[i] != null && !pont.coupe(i) && niveau.isLoaded(pont.noeud[i])
                    && niveau.getBlockEntity(pont.noeud[i]) instanceof NoeudBE tete
                    && tete.pont == pont.id) {
                tete.maj(pont);
            }
        }
    }

    /**
     * Refait le premier point d'attache coupé du pont le plus proche.
     * Retourne vrai si une réparation a eu lieu.
     */
    public static boolean reparer(ServerLevel niveau, Player joueur) {
        Pont pont = pontProche(niveau, joueur);
        // Nothing happens if no node is cut or the bridge has collapsed. Only the first cut node,
        // by index, is spliced per call.
        if (pont == null || (pont.masque & 0xF) == 0 || Pont.effondre(pont.masque)) return false;
        for (int i = 0; i < 4; i++) {
            if (pont.coupe(i) && pont.noeud[i] != null) {
                DonneesPonts donnees = DonneesPonts.de(niveau);
                pont.masquePrec = pont.masque;
                // The mask is cleared before the node and deck are rebuilt so they use the
                // repaired state.
                pont.masque &= ~(1 << i);
                pont.tChange = niveau.getGameTime();
                donnees.setDirty();
                JOURNAL.put(pont.id, "epissure " + i + " -> " + Pont.etat(pont.masque));

                poserNoeud(niveau, pont, i);
                majPlaques(niveau, pont);
                diffuser(niveau, pont);
                niveau.playSound(null, pont.noeud[i], SoundEvents.LEASH_KNOT_PLACE, SoundSource.BLOCKS, 1.2f, 1.1f);

                Vec3 centre = pont.rive1().add(pont.rive2()).scale(0.5);
                direAutour(niveau, centre, 48, "etat_" + Pont.etat(pont.masque));
                return true;
            }
        }
        return false;
    }

    // === Couper ===

    /** Coupe un nœud aux ciseaux, qui s'usent d'un cran hors mode créatif. */
    public static void couperAuxCiseaux(ServerLevel niveau, BlockPos pos, NoeudBE tete,
                                         ServerPlayer joueur, ItemStack pile, InteractionHand main) {
        niveau.playSound(null, pos, SoundEvents.SHEEP_SHEAR, SoundSource.PLAYERS, 1f, 1f);
        if (!joueur.getAbilities().instabuild) {
            pile.hurtAndBreak(1, joueur, main == InteractionHand.MAIN_HAND
                    ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        }
        couper(niveau, tete.pont, tete.index, joueur, "ciseaux");
    }

    /** Coupe un point d'attache et en tire les conséquences. */
    public static void couper(ServerLevel niveau, int id, int i, ServerPlayer joueur, String raison) {
        DonneesPonts donnees = DonneesPonts.de(niveau);
        Pont pont = donnees.ponts.get(id);
        // An unknown bridge, an index outside 0–3 or an already cut node is ignored, so repeated
        // cuts are harmless.
        if (pont == null || i < 0 || i > 3 || pont.coupe(i)) return;

        pont.masquePrec = pont.masque;
        pont.masque |= 1 << i;
        pont.tChange = niveau.getGameTime();
        donnees.setDirty();
        JOURNAL.put(pont.id, "coupe " + i + " " + raison + " -> " + Pont.etat(pont.masque));

        retirerNoeud(niveau, pont, i);
        niveau.playSound(null, pont.noeud[i], SoundEvents.LEASH_KNOT_BREAK, SoundSource.BLOCKS, 1.2f, 0.8f);

        // Une corde seule tombe entière : l'autre nœud part aussi.
        if (!pont.paire) {
            int autre = i == 0 ? 1 : 0;
            pont.masque |= 1 << autre;
            retirerNoeud(niveau, pont, autre);

            // Une corde payée est rendue à l'autre nœud.
            if (pont.payeA) {
                poser(niveau, Vec3.atCenterOf(pont.noeud[autre]),
                        new ItemStack(Ponts.CORDES.get(pont.calA).get()));
            }

            donnees.ponts.remove(pont.id);
            return;
        }

        if (Pont.effondre(pont.masque)) {
            effondrer(niveau, donnees, pont);
            return;
        }

        majPlaques(niveau, pont);
        diffuser(niveau, pont);

        Vec3 centre = pont.rive1().add(pont.rive2()).scale(0.5);
        direAutour(niveau, centre, 48, "etat_" + Pont.etat(pont.masque));

        if (!Pont.praticable(pont.masque)) bousculer(niveau, pont);
    }

    private static void retirerNoeud(ServerLevel niveau, Pont pont, int i) {
        BlockPos pos = pont.noeud[i];
        if (pos != null && niveau.getBlockState(pos).is(Ponts.NOEUD.get())) {
            niveau.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    /** Pousse vers le bas les entités sur un pont devenu impraticable, et
     * de côté quand une seule corde tient. */
    static void bousculer(ServerLevel niveau, Pont pont) {
        AABB zone = zone(pont).inflate(0.5, 1.5, 0.5);
        Vec3 axe = pont.rive2().subtract(pont.rive1());
        Vec3 u = new Vec3(-axe.z, 0, axe.x).normalize(); // perpendiculaire à l'axe
        // The sideways push happens only when exactly one rope is cut (0b0011 or 0b1100).
        // Otherwise entities are pushed only down.
        Vec3 pousse = pont.masque == 0b0011 ? u.reverse()
                : pont.masque == 0b1100 ? u : Vec3.ZERO;

        for (Entity entite : niveau.getEntities((Entity) null, zone,
                e -> !(e instanceof DebrisPont))) {
            entite.setDeltaMovement(entite.getDeltaMovement()
                    .add(pousse.scale(0.35)).add(0, -0.1, 0));
            // hurtMarked makes the server send the new motion to clients.
            entite.hurtMarked = true;
        }
    }

    /** Boîte englobant les nœuds du pont, étendue vers le bas de la flèche. */
    public static AABB zone(Pont pont) {
        AABB z = null;
        for (int i = 0; i < 4; i++) {
            if (pont.noeud[i] != null) {
                AABB a = new AABB(pont.noeud[i]);
                z = z == null ? a : z.minmax(a);
            }
        }
        double chute = Pont.fleche(pont.longueur()) + 1;
        // The box reaches down by the sag plus one block.
        return z.inflate(0.6, 0, 0.6).expandTowards(0, -chute, 0);
    }

    // === Effondrement ===

    static void effondrer(ServerLevel niveau, DonneesPonts donnees, Pont pont) {
        // Debris starts from the shape before the last cut. If that shape was still passable or
        // already collapsed, the intact shape (mask 0) is used instead.
        int pose = Pont.praticable(pont.masquePrec) || Pont.effondre(pont.masquePrec)
                ? 0 : pont.masquePrec;
        if (Pont.effondre(pose)) pose = 0;
        // Les débris partent de la dernière forme du pont.
        Vec3[][] stations = pont.stations(pose);
        if (stations == null) stations = pont.stations(0);
        // Planks beyond the slot count are not dropped.
        int k = Math.min(pont.planches.size(), pont.nombre());
        for (int i = 0; i < k; i++) {
            Vec3 centre = stations[0][i].add(stations[0][i + 1])
                    .add(stations[1][i]).add(stations[1][i + 1]).scale(0.25);
            Item item = BuiltInRegistries.ITEM.get(pont.planches.get(i));
            // A plank with no recorded payment flag counts as paid.
            boolean paye = i < pont.payees.size() ? pont.payees.get(i) : true;
            DebrisPont debris = new DebrisPont(niveau, centre, new ItemStack(item), paye,
                    Math.atan2(stations[1][i].z - stations[0][i].z,
                               stations[1][i].x - stations[0][i].x));
            debris.setDeltaMovement((niveau.random.nextDouble() - .5) * 0.08,
                    0.02 * niveau.random.nextDouble(),
                    (niveau.random.nextDouble() - .5) * 0.08);
            niveau.addFreshEntity(debris);
        }
        // The rope debris starts at the middle station of each rope.
        int milieu = stations[0].length / 2;
        niveau.addFreshEntity(new DebrisPont(niveau, stations[0][milieu],
                new ItemStack(Ponts.CORDES.get(pont.calA).get()), pont.payeA, 0));
        niveau.addFreshEntity(new DebrisPont(niveau, stations[1][milieu],
                new ItemStack(Ponts.CORDES.get(pont.calB).get()), pont.payeB, 0));

        pont.masque = 0b1111;
        for (BlockPos pos : pont.plaques) {
            if (niveau.getBlockState(pos).is(Ponts.TABLIER.get())) {
                niveau.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        pont.plaques.clear();
        for (int i = 0; i < 4; i++) retirerNoeud(niveau, pont, i);

        donnees.ponts.remove(pont.id);
        donnees.setDirty();
        JOURNAL.put(pont.id, "effondre " + k);
        niveau.playSound(null, BlockPos.containing(stations[0][milieu]),
                SoundEvents.WOOD_BREAK, SoundSource.BLOCKS, 1.5f, 0.6f);

        direAutour(niveau, stations[0][milieu], 48, "etat_effondre");
    }

    // === Vérification des nœuds ===

    /**
     * Vérifie le bloc de nœud à {@code pos} : un nœud sans pont valide est
     * retiré plus tard, un nœud dont le support a disparu est coupé plus tard.
     */
    static void verifierNoeud(ServerLevel niveau, BlockPos pos, NoeudBE tete) {
        DonneesPonts donnees = DonneesPonts.de(niveau);
        Pont pont = donnees.ponts.get(tete.pont);
        if (pont == null || tete.index < 0 || tete.index > 3
                || pont.coupe(tete.index) || !pos.equals(pont.noeud[tete.index])) {
            // Retiré en fin de tic, s'il appartient toujours au même pont.
            plusTard(niveau, () -> {
                BlockEntity be = niveau.getBlockEntity(pos);
                if (be instanceof NoeudBE t && t.pont == tete.pont) {
                    t.pont = -1;
                    niveau.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                }
            });
            return;
        }
        tete.majSilencieuse(pont);
        if (!BlocNoeud.porte(niveau, pos, niveau.getBlockState(pos).getValue(BlocNoeud.FACING))) {
            // Support parti : la corde est coupée en fin de tic.
            int id = pont.id;
            int index = tete.index;
            plusTard(niveau, () -> couper(niveau, id, index, null, "support"));
        }
    }

    // === Retrait et restauration ===

    /**
     * Retire un pont des données avec ses plaques et ses nœuds, sans rien rendre.
     */
    public static void retirer(ServerLevel niveau, int id) {
        DonneesPonts donnees = DonneesPonts.de(niveau);
        // Nothing is refunded here.
        Pont pont = donnees.ponts.remove(id);
        if (pont == null) return;
        pont.masque = 0b1111;
        for (BlockPos pos : pont.plaques) {
            if (niveau.getBlockState(pos).is(Ponts.TABLIER.get())) {
                niveau.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        for (int i = 0; i < 4; i++) retirerNoeud(niveau, pont, i);
        donnees.setDirty();
    }

    /** Remet en place un pont lu depuis sa sauvegarde, à la place de celui
     * de même identifiant. */
    public static Pont restaurer(ServerLevel niveau, CompoundTag tag) {
        Pont pont = Pont.lire(tag);
        // A bridge with the same id is removed first, together with its blocks.
        retirer(niveau, pont.id);
        DonneesPonts donnees = DonneesPonts.de(niveau);
        // The saved deck cells are dropped, so majPlaques places blocks only where air remains.
        pont.plaques.clear();
        donnees.ponts.put(pont.id, pont);
        // Later ids never reuse this one.
        donnees.suivant = Math.max(donnees.suivant, pont.id + 1);
        for (int i = 0; i < 4; i++) {
            if (pont.noeud[i] != null && !pont.coupe(i)) poserNoeud(niveau, pont, i);
        }
        majPlaques(niveau, pont);
        diffuser(niveau, pont);
        donnees.setDirty();
        return pont;
    }

}
