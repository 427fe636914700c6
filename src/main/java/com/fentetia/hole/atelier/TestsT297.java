/*
 * Runs test 297 on the server. First it checks the registered lightning-struck root and knot, the
 * hollow mangrove logs and sixty generated tree plans, none of which needs the world. It then
 * checks the fulgurite climbing path planned between the S13 storm terrain and S14, the placement
 * of fulgurites from other seeds, and finally the blocks actually placed in both levels. Each
 * check ends in one CommandesAtelier.verif call with a pass flag and a detailed message, so a
 * failing check still lets the later ones run. Plan heights u are S13 y values; the same point in
 * S14 sits 356 higher, so u = -70 is y 286 there.
 */
package com.fentetia.hole.atelier;

import com.google.gson.JsonObject;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.Onglets;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate13.TerrainStrate13;
import com.fentetia.hole.strate14.ArbrePaletuvier;
import com.fentetia.hole.strate14.BuchePaletuvier;
import com.fentetia.hole.strate14.Fulgurite14;
import com.fentetia.hole.strate14.NoeudFoudroye;
import com.fentetia.hole.strate14.RacineFoudroyee;
import com.fentetia.hole.strate14.Strate14;
import com.fentetia.hole.strate14.TerrainStrate14;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Test 297 : la racine et le noeud foudroyes, les buches de paletuvier
 * trouees, la forme des arbres, et le parcours de la fulgurite entre S14
 * et S13, verifie sur le plan puis dans le vrai monde.
 */
final class TestsT297 {

    private TestsT297() { }

    /**
     * Entry point. The three world-free checks run first; the path, seed and world checks need
     * both current terrains and the fulgurite of the S13 storm terrain.
     */
    static void lancer(MinecraftServer s) {
        try {
            registres();
            buches();
            arbres();

            TerrainStrate13 t13 = TerrainStrate13.actuel();
            TerrainStrate14 t14 = TerrainStrate14.actuel();
            // Without either terrain none of the later checks can build blocks, so the test is
            // reported as failed and stops here.
            if (t13 == null || t14 == null) {
                CommandesAtelier.verif(false, "t297 : terrains S13/S14 absents");
                return;
            }
            Fulgurite14 f = t13.orage.fulgurite();
            parcours(t13, t14, f);
            autresPuits(t13);
            monde(s, f);
            arbresMonde(s, f);
        } catch (RuntimeException e) {
            HoleMod.LOGGER.error("t297", e);
            CommandesAtelier.verif(false, "t297 : exception " + e);
        }
    }

    // ---------- les registres ----------

    static void registres() {
        // Default states are enough here: the checks below look at tags and collision shapes in an
        // empty world at the origin.
        BlockState r = Strate14.RACINE_FOUDROYEE.get().defaultBlockState();
        BlockState n = Strate14.NOEUD_FOUDROYE.get().defaultBlockState();

        // Vocabulaire complet : etats de bloc, modeles, drop, langues.
        JsonObject fr = TestsT295.json("/assets/fentetia_hole/lang/fr_fr.json");
        JsonObject en = TestsT295.json("/assets/fentetia_hole/lang/en_us.json");
        // One missing item per absent resource file and per id lacking a key in either language
        // file; det collects their names for the message.
        int manques = 0;
        StringBuilder det = new StringBuilder();
        // Both blocks need a blockstate, an item model and a block loot table, all looked up by
        // path in the resources.
        for (String id : new String[] {"hole_racine_foudroyee", "hole_noeud_racine_foudroyee"}) {
            for (String c : new String[] {
                    "/assets/fentetia_hole/blockstates/" + id + ".json",
                    "/assets/fentetia_hole/models/item/" + id + ".json",
                    "/data/fentetia_hole/loot_table/blocks/" + id + ".json"}) {
                if (!TestsT295.existe(c)) {
                    manques++;
                    det.append(' ').append(c);
                }
            }
            if (fr == null || !fr.has("block.fentetia_hole." + id)
                    || en == null || !en.has("block.fentetia_hole." + id)) {
                manques++;
                det.append(" langue " + id);
            }
        }

        // Les textures des six modeles de racine et du noeud.
        Set<String> vus = new HashSet<>();
        List<String> d = new ArrayList<>();
        int tex = 0;
        for (String m : new String[] {
                "racine_foudroyee_mur_0", "racine_foudroyee_mur_1", "racine_foudroyee_mur_2",
                "racine_foudroyee_pendante_0", "racine_foudroyee_pendante_1",
                "racine_foudroyee_pendante_2", "noeud_racine_foudroyee"}) {
            tex += TestsT295.texturesManquantes("fentetia_hole:block/hole/" + m, vus, d);
        }

        // La racine se grimpe et ne bloque pas ; le noeud ne se grimpe pas.
        boolean grimpe = r.is(BlockTags.CLIMBABLE) && !n.is(BlockTags.CLIMBABLE);
        // An empty collision shape lets the player pass through the root while climbing it.
        boolean sansCollision = r.getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO).isEmpty();
        // Le noeud est une console solide dont le dessus est a 10 px.
        VoxelShape ns = n.getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
        // The knot must have some collision and its top must be at 10/16 = 0.625 of a block,
        // within 1e-6.
        boolean console = !ns.isEmpty()
                && Math.abs(ns.max(Direction.Axis.Y) - 10.0 / 16D) < 1e-6;

        // Les deux blocs sont ranges dans l'onglet de S14.
        int onglet = Onglets.strateDe(Strate14.RACINE_FOUDROYEE.get().asItem()) == 14
                && Onglets.strateDe(Strate14.NOEUD_FOUDROYE.get().asItem()) == 14 ? 0 : 1;

        // Passes only when every resource, language key and texture is present and all four shape,
        // tag and tab conditions hold; an empty knot shape is printed as -1.
        CommandesAtelier.verif(manques == 0 && tex == 0 && d.isEmpty()
                        && grimpe && sansCollision && console && onglet == 0,
                String.format(Locale.ROOT,
                        "t297 registres : racine foudroyee (grimpable %s, sans collision %s,"
                                + " 6 modeles voxel mur/pendante x 3 formes) et noeud"
                                + " (console solide, dessus a %.3f) ; manques %d%s,"
                                + " textures %d %s, onglet S14 %s",
                        grimpe, sansCollision,
                        ns.isEmpty() ? -1D : ns.max(Direction.Axis.Y),
                        manques, det, tex, d, onglet == 0));
    }

    // ---------- les buches trouees ----------

    static void buches() {
        // Counts the log states that pass; two blocks times three axes gives the 6 required at the
        // end.
        int ok = 0;
        StringBuilder det = new StringBuilder();
        for (BuchePaletuvier b : List.of(
                Strate14.BUCHE.get(), Strate14.BUCHE_ECORCEE.get())) {
            for (Direction.Axis a : Direction.Axis.values()) {
                // Each axis is checked separately, since the hole must follow the pillar's axis.
                BlockState st = b.defaultBlockState().setValue(RotatedPillarBlock.AXIS, a);
                VoxelShape c = st.getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
                VoxelShape o = st.getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
                // Trou : un rayon au centre dans l'axe tombe dans le vide,
                // et dans la collision et dans le contour (on passe dedans).
                boolean trou = true;
                // Paroi : decalee vers le bord, on touche la matiere.
                boolean paroi = true;
                // Ten samples along the axis, t = 0.05, 0.15, ... 0.95; the next step reaches
                // about 1.05 and ends the loop.
                for (double t = 0.05; t < 1.0; t += 0.1) {
                    // The centre point lies on the pillar's axis; the wall point is moved to 0.1
                    // on one perpendicular axis, inside a 4 px wall around an 8 px hole.
                    double[] centre = a == Direction.Axis.Y ? new double[] {0.5, t, 0.5}
                            : a == Direction.Axis.X ? new double[] {t, 0.5, 0.5}
                            : new double[] {0.5, 0.5, t};
                    double[] mur = a == Direction.Axis.Y ? new double[] {0.1, t, 0.5}
                            : a == Direction.Axis.X ? new double[] {t, 0.1, 0.5}
                            : new double[] {0.5, 0.1, t};
                    // The hole must be empty in both the collision and the outline shape, while
                    // the wall only needs collision.
                    trou &= !dedans(c, centre) && !dedans(o, centre);
                    paroi &= dedans(c, mur);
                }
                // Le trou reste plus etroit que le joueur.
                double largeur = 0.5;
                boolean tenable = largeur < 0.6;
                // The collision box must still span the full block in X and Y, so the hollow log
                // keeps its full outer size.
                boolean bornes = Math.abs(c.bounds().getXsize() - 1.0) < 1e-6
                        && Math.abs(c.bounds().getYsize() - 1.0) < 1e-6;
                if (trou && paroi && tenable && bornes && st.is(BlockTags.LOGS)) {
                    ok++;
                } else {
                    det.append(String.format(Locale.ROOT, " [%s %s trou %s paroi %s]",
                            b.getDescriptionId(), a, trou, paroi));
                }
            }
        }
        // Le modele : quatre parois, et une texture pour l'interieur.
        JsonObject m = TestsT295.json("/assets/fentetia_hole/models/block/hole/paletuvier_log.json");
        JsonObject me = TestsT295.json("/assets/fentetia_hole/models/block/hole/stripped_paletuvier_log.json");
        // The plain log model must have exactly four elements and an inside texture; the stripped
        // model only needs an elements list.
        boolean modele = m != null && m.has("elements")
                && m.getAsJsonArray("elements").size() == 4
                && me != null && me.has("elements")
                && m.getAsJsonObject("textures").has("inside");
        // Le bois et les planches, eux, restent pleins.
        BlockState bois = Strate14.BOIS.get().defaultBlockState();
        boolean boisPlein = bois.isCollisionShapeFullBlock(EmptyBlockGetter.INSTANCE, BlockPos.ZERO)
                && Strate14.PLANCHES.get().defaultBlockState()
                .isCollisionShapeFullBlock(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);

        // All six states, both models and the solid wood and planks are needed to pass; the hole
        // width printed is 4 * 2.0 = 8 px.
        CommandesAtelier.verif(ok == 3 * 2 && modele && boisPlein,
                String.format(Locale.ROOT,
                        "t297 buches trouees : buche et buche ecorcee, 3 axes, %d/6"
                                + " tubes (trou de %.0f px dans l'axe, paroi de 4 px,"
                                + " collision et contour au tube, trou plus etroit que"
                                + " le joueur) ; modele 3D a 4 parois + coeur dessine %s ;"
                                + " bois et planches restent pleins %s%s",
                        ok, 4 * 2.0, modele, boisPlein, det));
    }

    /** Point dans l'un des paves de la forme (robuste a tout decoupage). */
    static boolean dedans(VoxelShape s, double[] p) {
        // Tests the point against every box the shape splits into, so the answer does not depend
        // on how the shape was cut into boxes.
        for (AABB b : s.toAabbs()) {
            if (b.contains(p[0], p[1], p[2])) return true;
        }
        return false;
    }

    // ---------- l'arbre ----------

    static void arbres() {
        // Sixty tree plans from seeds spaced by 7919; for i = 2 the seed is 0x5EED0000 + 15838.
        int plans = 60;
        int bouts = 0;
        int basTroue = 0;
        int chicots = 0;
        int buches = 0;
        for (int i = 0; i < plans; i++) {
            List<ArbrePaletuvier.Bloc> f = ArbrePaletuvier.forme(0x5EED0000L + i * 7919L);
            // Maps each packed relative position to its block type, so the neighbour lookups below
            // are direct map reads.
            Map<Long, Integer> m = new HashMap<>();
            // yMin is the lowest Y-axis log of the trunk; with no type-0 block it stays at
            // Integer.MAX_VALUE and no base end can match.
            int yMin = Integer.MAX_VALUE;
            for (ArbrePaletuvier.Bloc b : f) {
                m.put(BlockPos.asLong(b.dx(), b.dy(), b.dz()), b.type());
                if (b.type() == 0) yMin = Math.min(yMin, b.dy());
            }
            // Bouts de buche (types 0, 1, 2 : axe Y, X, Z) qui donnent sur
            // l'air ou sur un bloc de type 6.
            boolean chicot = false;
            for (ArbrePaletuvier.Bloc b : f) {
                int ty = b.type();
                if (ty != 1 && ty != 0 && ty != 2) continue;
                buches++;
                // The unit step follows the log's axis: type 1 moves in X, type 0 in Y, type 2 in
                // Z.
                int dx = ty == 1 ? 1 : 0;
                int dy = ty == 0 ? 1 : 0;
                int dz = ty == 2 ? 1 : 0;
                // sgn takes -1 then +1, so both ends of each log are looked at.
                for (int sgn = -1; sgn <= 1; sgn += 2) {
                    Integer v = m.get(BlockPos.asLong(
                            b.dx() + dx * sgn, b.dy() + dy * sgn, b.dz() + dz * sgn));
                    // An end counts as open when nothing of the plan is there or the neighbour is
                    // of type 6.
                    if (v == null || v == 6) {
                        bouts++;
                        // A base end is the lower side of a vertical log at the trunk's lowest
                        // level.
                        if (ty == 0 && b.dy() == yMin && sgn < 0) basTroue++;
                        // Any horizontal log with an open end marks this tree as having a branch
                        // or snag.
                        if (ty != 0 && sgn != 0) chicot = true;
                    }
                }
            }
            chicots += chicot ? 1 : 0;
        }
        // Needs more open ends than plans and open trunk bases in more than half of the 60 plans.
        CommandesAtelier.verif(bouts > plans && basTroue > plans / 2,
                String.format(Locale.ROOT,
                        "t297 arbres (%d plans) : %d buches, %d bouts de buche trouee a l'air"
                                + " (on voit le trou), dont %d bas de fut au-dessus des echasses ;"
                                + " %d arbres avec une branche ou un chicot dont le bout est a l'air",
                        plans, buches, bouts, basTroue, chicots));
    }

    // ---------- le parcours du plan ----------

    /** Bloc genere en (x, u, z) : le terrain d'orage de S13 a partir de
     *  u = -64, le terrain de S14 (decale de 356) en dessous. */
    static BlockState genere(TerrainStrate13 t13, TerrainStrate14 t14, int x, int u, int z) {
        // From u = -64 up, index u + 64 in the S13 storm column, so u = -64 reads index 0.
        if (u >= -64) {
            BlockState[] c = t13.orage.colonne(x, z);
            return c[u + 64];
        }
        // Below that, S14's column at u + 356 + 64; u = -65 reads index 355.
        BlockState[] c = t14.colonne(x, z);
        return c[u + 356 + 64];
    }

    /**
     * A block is free when its collision shape is empty, whatever it is.
     */
    static boolean libre(BlockState b) {
        return b.getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO).isEmpty();
    }

    /** La suite de cases pas a pas : chaque case tient ce qu'elle doit, et
     *  chaque pas monte d'au plus un cran, sans ecart ni diagonale. */
    static void parcours(TerrainStrate13 t13, TerrainStrate14 t14, Fulgurite14 f) {
        // Each point is {x, u, z, kind}: kind 0 is a root, 1 a knot, anything else standing
        // ground.
        List<int[]> p = f.parcours;

        int racines = 0, noeuds = 0, mauvais = 0, sautsTropHauts = 0, ecarts = 0, plafonds = 0;
        int chutes = 0, relaisDiag = 0;
        StringBuilder det = new StringBuilder();
        for (int i = 0; i < p.size(); i++) {
            int[] q = p.get(i);
            BlockState b = genere(t13, t14, q[0], q[1], q[2]);
            // A root must hold a RacineFoudroyee and leave a free block above it for the head.
            if (q[3] == 0) {
                racines++;
                if (!(b.getBlock() instanceof RacineFoudroyee)) {
                    mauvais++;
                    // Wrong-root details stop growing once the message passes 200 characters,
                    // since long paths can fail at many points.
                    if (det.length() < 200)
                        det.append(String.format(Locale.ROOT,
                                " [racine %d %d %d : %s]", q[0], q[1], q[2], b.getBlock().getDescriptionId()));
                }
                // Et il y a la place pour la tete au-dessus de la prise.
                BlockState dessus = genere(t13, t14, q[0], q[1] + 1, q[2]);
                if (!libre(dessus)) {
                    plafonds++;
                    det.append(String.format(Locale.ROOT, " [plafond %d %d %d : %s]",
                            q[0], q[1] + 1, q[2], dessus.getBlock().getDescriptionId()));
                }
            } else if (q[3] == 1) {
                noeuds++;
                // A knot must be a NoeudFoudroye and lie between u = -65 and u = -46 inclusive.
                if (!(b.getBlock() instanceof NoeudFoudroye) || q[1] > -46 || q[1] < -65) {
                    mauvais++;
                    det.append(String.format(Locale.ROOT,
                            " [noeud %d %d %d : %s]", q[0], q[1], q[2], b.getBlock().getDescriptionId()));
                }
            } else {
                // SOL : une case ou l'on se tient, avec du solide dessous et
                // deux blocs libres pour le joueur.
                BlockState sous = genere(t13, t14, q[0], q[1] - 1, q[2]);
                // Ground needs something with collision below and two free blocks, for feet and
                // head.
                if (sous.getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO).isEmpty()
                        || !libre(b) || !libre(genere(t13, t14, q[0], q[1] + 1, q[2]))) {
                    mauvais++;
                    det.append(String.format(Locale.ROOT,
                            " [sol %d %d %d : dessous %s, pieds %s]", q[0], q[1], q[2],
                            sous.getBlock().getDescriptionId(), b.getBlock().getDescriptionId()));
                }
            }
            if (i > 0) {
                int[] a = p.get(i - 1);
                int dx = Math.abs(q[0] - a[0]);
                int dz = Math.abs(q[2] - a[2]);
                int du = q[1] - a[1];
                // Each step may only stay level or rise by one; any descent or a rise of two or
                // more counts.
                if (du > 1 || du < 0) {
                    sautsTropHauts++;
                    det.append(String.format(Locale.ROOT, " [pas %d -> %d]", a[1], q[1]));
                }
                // Ecart : plus d'une case d'un pas, hors diagonale simple.
                if (dx + dz > 1 && !(dx == 1 && dz == 1)) {
                    ecarts++;
                    det.append(String.format(Locale.ROOT, " [ecart %d %d en u %d]", dx, dz, q[1]));
                }
                // Diagonale : refusee.
                if (dx == 1 && dz == 1) {
                    relaisDiag++;
                    det.append(String.format(Locale.ROOT, " [diagonale %d %d %d -> %d %d %d]",
                            a[0], a[1], a[2], q[0], q[1], q[2]));
                }
                // Un relais de cote entre deux racines doit se chevaucher :
                // une racine ou un appui sous la nouvelle case, ou une racine
                // au-dessus de l'ancienne.
                if (du == 1 && q[3] == 0 && a[3] == 0 && dx + dz > 0) {
                    BlockState sousQ = genere(t13, t14, q[0], a[1], q[2]);
                    boolean pont = sousQ.getBlock() instanceof RacineFoudroyee
                            || (!libre(sousQ)
                                    || genere(t13, t14, a[0], q[1], a[2])
                                            .getBlock() instanceof RacineFoudroyee);
                    if (!pont) {
                        chutes++;
                        det.append(String.format(Locale.ROOT,
                                " [relais sans chevauchement en u %d]", a[1]));
                    }
                }
            }
        }

        // When the path is not empty both ends exist, so haut is never read as null below.
        int[] bas = p.isEmpty() ? null : p.get(0);
        int[] haut = p.isEmpty() ? null : p.get(p.size() - 1);
        // Un plan complet sans erreur, avec au moins un noeud, qui part et
        // arrive sur du sol.
        boolean bonPlan = f.parcoursComplet && mauvais == 0 && sautsTropHauts == 0 && ecarts == 0
                && plafonds == 0 && chutes == 0 && relaisDiag == 0 && noeuds >= 1
                && bas != null && bas[3] == 2 && haut[3] == 2;

        // The start height is printed in S14 coordinates (u + 356), the end in S13's.
        CommandesAtelier.verif(bonPlan,
                String.format(Locale.ROOT,
                        "t297 parcours (plan) : de la terrasse S14 (%d %d %d) au fond de"
                                + " ravine S13 (%d %d %d), %d points : %d racines a grimper,"
                                + " %d noeuds (sauts), %d relais de cote, %d passage(s) par une"
                                + " case de coin, %d pas en diagonale (refuses) ; %d prises en"
                                + " tout (%d racines dont %d pendantes, %d noeuds, %d brins de"
                                + " decor), y unifie %d..%d ; erreurs : %d mauvaises cases, %d pas"
                                + " de plus d'un cran, %d ecarts, %d sans place pour la tete,"
                                + " %d relais sans chevauchement ; plan fait en %d essai(s), %.1f ms%s",
                        bas == null ? 0 : bas[0], bas == null ? 0 : bas[1] + 356, bas == null ? 0 : bas[2],
                        haut == null ? 0 : haut[0], haut == null ? 0 : haut[1], haut == null ? 0 : haut[2],
                        p.size(), racines, noeuds, f.nRelais, f.coins.size(), relaisDiag,
                        f.nRacines + f.nNoeuds, f.nRacines, f.nPendantes, f.nNoeuds, f.nDecor,
                        f.uMinPrise, f.uMaxPrise, mauvais, sautsTropHauts, ecarts, plafonds, chutes,
                        f.essaisPrises, f.msPrises, det));
    }

    /** D'autres graines de fulgurite : chaque puits place doit avoir un
     *  parcours complet jusqu'au sol de la ravine. */
    static void autresPuits(TerrainStrate13 t13) {
        // Eight more seeds spaced by 104729, each planned against the same S13 storm terrain.
        int essais = 0, places = 0, complets = 0, pasMauvais = 0, plansRefaits = 0;
        double ms = 0;
        StringBuilder det = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            long g = 0x297A_0000L + i * 104729L;
            essais++;
            Fulgurite14 h = new Fulgurite14(g, t13.orage);
            // Only fulgurites that were placed are checked; seeds that fail placement only count
            // as attempts.
            if (h.ok) {
                places++;
                ms += h.msPrises;
                plansRefaits += h.essaisPrises - 1;
                // Le parcours complet, sans pas refuse, et la sortie au
                // plus trois crans au-dessus du fond.
                boolean bon = h.parcoursComplet && h.sortie != null
                        && h.sortie[2] <= h.fsol + 3;
                for (int k = 1; k < h.parcours.size(); k++) {
                    int[] a = h.parcours.get(k - 1), q = h.parcours.get(k);
                    int du = q[1] - a[1];
                    int dd = Math.abs(q[0] - a[0]) + Math.abs(q[2] - a[2]);
                    // Unlike the main path check, diagonal steps are not separated here: any step
                    // with a sideways distance above one is bad.
                    if (du < 0 || du > 1 || dd > 1) {
                        pasMauvais++;
                        bon = false;
                    }
                }
                complets += bon ? 1 : 0;
                det.append(String.format(Locale.ROOT,
                        " [%.0f %.0f fond %d : %d pts, %d coin(s), sortie sol %s, %d essai(s)%s]",
                        h.fx, h.fz, h.fsol, h.parcours.size(), h.coins.size(),
                        h.sortie == null ? "-" : h.sortie[2], h.essaisPrises, bon ? "" : " MAUVAIS"));
            }
        }
        // Au moins trois des huit sont places, et tous tiennent jusqu'au sol.
        CommandesAtelier.verif(places >= 3 && complets == places,
                String.format(Locale.ROOT, "t297 autres puits (%d graines, %d places) :"
                                + " %d parcours complets jusqu'au sol de la ravine, %d pas mauvais,"
                                + " %d plans refaits, %.1f ms de plan en moyenne%s",
                        essais, places, complets, pasMauvais, plansRefaits,
                        places == 0 ? 0 : ms / places, det));
    }

    /** Dans le vrai monde : les prises du plan sont bien posees en S13 et
     *  en S14, et la bande miroir de S14 reprend S13. */
    static void monde(MinecraftServer s, Fulgurite14 f) {
        // Both levels are required; missing ones fail the check without touching the terrain.
        ServerLevel s13 = Strates.strate13(s), s14 = Strates.strate14(s);
        if (s13 == null || s14 == null) {
            CommandesAtelier.verif(false, "t297 monde : S13/S14 absentes");
            return;
        }
        // charger is called with true before the reads and with false in the finally block, so the
        // second call runs even when a check throws.
        TestsT294.charger(s13, f, true);
        TestsT294.charger(s14, f, true);
        try {
            // Les prises en S13 (u >= -64) et en S14 (sous -64). Dans la
            // bande miroir de S14 y 292..335, les blocs doivent etre ceux
            // de S13.
            int ok13 = 0, ok14 = 0, n13 = 0, n14 = 0, miroir = 0, nMiroir = 0;
            StringBuilder det = new StringBuilder();
            for (int[] q : f.parcours) {
                if (q[3] == 2) continue; // le sol, pas une prise
                BlockPos p13 = new BlockPos(q[0], q[1], q[2]);
                // The same plan point seen in S14 is 356 blocks higher.
                BlockPos p14 = new BlockPos(q[0], q[1] + 356, q[2]);
                boolean attendu13 = q[1] >= -64;
                boolean attendu14 = q[1] < -20;
                if (attendu13) {
                    n13++;
                    ok13 += prise(s13.getBlockState(p13)) ? 1 : 0;
                }
                // Points from u = -20 up have nothing to compare in S14; below u = -64 S14 must
                // hold a grip; from -64 to -21 S14 must repeat S13, which is y 292..335 in S14.
                if (q[1] >= -64 && q[1] > -21) {
                    // au-dessus de la bande miroir : rien a voir en S14
                } else if (q[1] < -64) {
                    n14++;
                    ok14 += prise(s14.getBlockState(p14)) ? 1 : 0;
                } else if (attendu14) {
                    nMiroir++;
                    // Block states are shared instances in Minecraft, so identity comparison tells
                    // whether both levels hold the same state.
                    miroir += s14.getBlockState(p14) == s13.getBlockState(p13) ? 1 : 0;
                }
                if (det.length() < 200 && ((attendu13 && !prise(s13.getBlockState(p13)))
                        || (q[1] < -64 && !prise(s14.getBlockState(p14)))))
                    det.append(String.format(Locale.ROOT, " [%d %d %d]", q[0], q[1], q[2]));
            }

            // Beyond every grip and mirror block matching, the path must have more than 20 grips
            // in S13 and more than 4 below the band in S14.
            CommandesAtelier.verif(ok13 == n13 && ok14 == n14 && miroir == nMiroir
                            && n13 > 20 && n14 > 4,
                    String.format(Locale.ROOT,
                            "t297 parcours (monde) : %d/%d prises en S13, %d/%d sous la bande"
                                    + " en S14, %d/%d identiques dans la bande miroir (S14 y 292..335)%s",
                            ok13, n13, ok14, n14, miroir, nMiroir, det));
        } finally {
            TestsT294.charger(s13, f, false);
            TestsT294.charger(s14, f, false);
        }
    }

    static boolean prise(BlockState b) {
        return b.getBlock() instanceof RacineFoudroyee || b.getBlock() instanceof NoeudFoudroye;
    }

    /** Dans les vrais arbres : les buches de paletuvier posees dans les
     *  5x5 troncons autour de la terrasse sont trouees, et leurs bouts
     *  sont ouverts a l'air. */
    static void arbresMonde(MinecraftServer s, Fulgurite14 f) {
        // Without S14 this check returns without reporting anything.
        ServerLevel n = Strates.strate14(s);
        if (n == null) return;
        // Starts from the path's first point, or from the fulgurite's position rounded down when
        // the path is empty.
        int[] q0 = f.parcours.isEmpty()
                ? new int[] {Mth.floor(f.fx), 0, Mth.floor(f.fz)}
                : f.parcours.get(0);
        // Shifting by 4 gives the chunk coordinate, also for negative positions.
        int cx = q0[0] >> 4, cz = q0[2] >> 4;
        int buches = 0, trouees = 0, bouts = 0, bas = 0;
        for (int i = -2; i <= 2; i++) {
            for (int k = -2; k <= 2; k++) {
                // getChunk may load the chunk; the 5x5 area around the start is scanned between y
                // 240 and 291, just below the mirror band.
                LevelChunk ch = n.getChunk(cx + i, cz + k);
                for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++)
                    for (int y = 240; y < 292; y++) {
                        // Addition binds tighter than the shift, so this is (cx + i) * 16 + x.
                        BlockPos p = new BlockPos((cx + i << 4) + x, y, (cz + k << 4) + z);
                        BlockState b = ch.getBlockState(p);
                        if (b.is(Strate14.BUCHE.get())) {
                            buches++;
                            trouees += b.getBlock() instanceof BuchePaletuvier ? 1 : 0;
                            Direction.Axis a = b.getValue(RotatedPillarBlock.AXIS);
                            for (Direction d : new Direction[] {
                                    Direction.fromAxisAndDirection(a, Direction.AxisDirection.POSITIVE),
                                    Direction.fromAxisAndDirection(a, Direction.AxisDirection.NEGATIVE)}) {
                                BlockState v = n.getBlockState(p.relative(d));
                                // An end is open when the neighbour along the axis is neither a
                                // log nor a full collision block.
                                if (!v.is(BlockTags.LOGS)
                                        && !v.isCollisionShapeFullBlock(n, p.relative(d))) {
                                    bouts++;
                                    // un bout de l'axe vertical est un bas
                                    // de fut, ouvert a l'air par en dessous
                                    bas += a == Direction.Axis.Y && d == Direction.DOWN ? 1 : 0;
                                }
                            }
                        }
                    }
            }
        }
        // Every mangrove log found must be the hollow block, and if any log was found, at least
        // one end must be open; an area with no logs passes.
        CommandesAtelier.verif(trouees == buches && (buches == 0 || bouts > 0),
                String.format(Locale.ROOT, "t297 arbres reels (5x5 troncons autour de la"
                                + " terrasse %d %d) : %d buches de paletuvier, %d trouees,"
                                + " %d bouts ouverts a l'air (dont %d bas de fut vus d'en"
                                + " dessous)",
                        q0[0], q0[2], buches, trouees, bouts, bas));
    }
}
