/*
 * Runs a test walk across the routes between the two levels and reports what the walker could
 * cross. route() builds a list of waypoints for each of up to two links: samples along the spiral,
 * then the link's bridge, then a few points on one tree branch. It then queues a Marche runner as
 * a server tick task. Marche walks each route forward and then reversed, using a bounded A* search
 * between successive waypoints. It counts cells, climbs, descents, level switches and needle
 * blocks to break, and switches level when a height threshold is crossed. The work runs in short
 * time slices that reschedule themselves each tick, and the final report is written to
 * route_strates.txt, logged, and summarised to the command source.
 */
package com.fentetia.hole.strate1;

import com.mojang.brigadier.context.CommandContext;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.ile.IleAbysse;
import com.fentetia.hole.ile.SpiraleTrou;
import com.fentetia.hole.strate.Strates;

import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Commande de test : un marcheur parcourt chaque route entre les strates,
 * aller puis retour, et ecrit un bilan de ce qu'il a pu franchir.
 */
public final class RouteStrates {
    /**
     * Cap on nodes polled in one A* search; reaching it makes astar return null, which pas treats
     * as blocked.
     */
    private static final int NOEUDS_MAX = 60000;
    /**
     * Extra blocks added on each horizontal side of the box spanning the walker and the goal,
     * which bounds the A* search.
     */
    private static final int MARGE = 14;
    /**
     * Wall-clock budget for one tick's slice of walking before the runner requeues itself.
     */
    private static final long TRANCHE_MS = 120L;

    private RouteStrates() {}

    /**
     * Waypoint stored in the S1 scale: x and z as given, y shifted by 356 (see jalons), and etape
     * as the stage label that but() and placer() read to pick a level.
     */
    record Jalon(double x, int y, double z, String etape) {}

    /** Les chemins possibles, en jalons echantillonnes sur toute la spirale. */
    static int route(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        TerrainStrate1 t = TerrainStrate1.actuel();
        MinecraftServer serveur = source.getServer();
        ServerLevel s1 = Strates.strate1(serveur);
        // Either one missing aborts with 0 before anything is scheduled.
        if (t == null || s1 == null) {
            source.sendFailure(Component.literal("[Hole] route : pas d'ile ou pas de strate 1"));
            return 0;
        }
        LienStrates lien = t.lien();
        // The report starts with a copy of the link journal, so later lines are added to the copy
        // and not to lien.journal.
        List<String> sortie = new ArrayList<>(lien.journal);
        List<List<Jalon>> routes = new ArrayList<>();
        List<String> noms = new ArrayList<>();
        // Two link slots are examined; a null slot logs a dead end and adds no route, so routes
        // and noms stay index-aligned and may hold 0, 1 or 2 entries.
        for (int i = 0; i < 2; i++) {
            LienStrates.Lien l = lien.liens[i];
            if (l == null) {
                sortie.add("spirale " + i + " : pas de lien (impasse)");
                continue;
            }
            List<Jalon> j = jalons(t, l, sortie);
            routes.add(j);
            noms.add("spirale " + i);
        }
        Marche m = new Marche(serveur, t, s1, routes, noms, sortie, source);
        source.sendSuccess(() -> Component.literal("[Hole] route : " + routes.size()
                + " routes en cours de marche..."), false);
        // The walk starts on the next tick and the command returns at once; with no routes, the
        // first pas returns false and terminer writes a report holding only the journal lines.
        serveur.tell(new TickTask(serveur.getTickCount() + 1, m));
        return routes.size();
    }

    /** Les jalons le long de la spirale, puis du pont du lien, puis de la branche d'arrivee. */
    static List<Jalon> jalons(TerrainStrate1 t, LienStrates.Lien l, List<String> sortie) {
        SpiraleTrou sp = t.ile.trou.spirale;
        int i = l.spirale;
        List<Jalon> j = new ArrayList<>();
        // Fixed step of the spiral parameter; sampling starts 0.4 below the value toursS0 returns
        // and stops at l.tE.
        double dt = 0.002273641906950539;
        double t0 = sp.toursS0(i) - 0.4;
        // r starts at -1, and each found point's fourth value is carried into the next call; if a
        // call with a carried r gives null, it is retried with -1, and a still-null point is
        // skipped.
        double r = -1;
        for (double tt = t0; tt <= l.tE; tt += dt) {
            double[] p = sp.point(i, tt, r);
            if (p == null && r >= 0) p = sp.point(i, tt, -1);
            if (p == null) continue;
            r = p[3];
            // y is floor of the point's height plus 1, then plus 356. For example, p[1] = -60.3
            // gives -61 + 1 = -60 and y1 = 296; since 296 - 356 = -60 < -56 and 296 > 262, the
            // stage is "tube S1".
            int y1 = (int) Math.floor(p[1]) + 1 + 356;
            String etape = y1 - 356 >= -56 ? "chemin S0"
                    : y1 > 262 ? "tube S1" : "rampe S1";
            // x and z are shifted by t.dx and t.dz here; but() adds them back when the walker is
            // in S0.
            j.add(new Jalon(p[0] - t.dx, y1, p[2] - t.dz, etape));
        }
        // The bridge sample count is the horizontal distance between (ax, az) and (ex, ez) divided
        // by 4, with a floor of 4; a distance of 30 gives max(4, 7) = 7.
        for (double[] p : l.ligne(Math.max(4, (int) (Math.hypot(l.ax - l.ex, l.az - l.ez)
                / 4.0)))) {
            // Bridge waypoints sit one above the truncated bridge point height.
            j.add(new Jalon(p[0], (int) p[1] + 1, p[2], "pont du lien"));
        }
        // Arrivee : le bout de pont du sapin le plus proche de la hauteur du lien
        SapinsRenverses.Sapin s = l.arbre;
        // Best end so far: the bridge, its cost, and whether that end is index 0.
        PontsSapins.Pont choix = null;
        int meilleur = Integer.MAX_VALUE;
        boolean depart = true;
        // Only bridges found in a 9 by 9 box around the tree's x and z are considered.
        for (PontsSapins.Pont p : PontsSapins.autour(t, s.x - 4, s.z - 4,
                s.x + 4, s.z + 4)) {
            for (int bout = 0; bout < 2; bout++) {
                // Each bridge is tried at both ends: index 0 and its last index.
                int q = bout == 0 ? 0 : p.px.length - 1;
                double[] c = s.centre(Mth.floor(p.py[q]));
                // An end only counts when it lies within 3 blocks horizontally of the trunk centre
                // at that end's height.
                if (Math.hypot(p.px[q] - c[0], p.pz[q] - c[1]) > 3) continue;
                // The cost is the gap between floor(py + 2.4) and l.ay; py 40.7 gives 43, and with
                // ay 45 the cost is 2. The strict less-than keeps the first end found on ties.
                int cout = Math.abs(Mth.floor(p.py[q] + 2.4) - l.ay);
                if (cout < meilleur) {
                    meilleur = cout;
                    choix = p;
                    depart = bout == 0;
                }
            }
        }
        // A branch is used only when its end is within 2 of the link height; otherwise the route
        // ends with the bridge and only a message is logged.
        if (choix != null && meilleur <= 2) {
            int n = choix.px.length;
            int pris = 0;
            for (int k = 0; k < n && pris < 5; k++) {
                // On part du bout colle au tronc
                int q = depart ? k : n - 1 - k;
                double[] c = s.centre(Mth.floor(choix.py[q]));
                double h = Math.hypot(choix.px[q] - c[0], choix.pz[q] - c[1]);
                // Pas de jalon contre le tronc, puis un point sur quatre
                if (h < s.rayonTronc(s.racine - Mth.floor(choix.py[q]), 0)
                        + 6.0) continue;
                // The modulo uses the loop index k, so skipped points still advance it; at most 5
                // waypoints are taken.
                if (k % 4 != 0) continue;
                // Height is one above the top of the branch at that point: floor(py + rayon) + 1.
                j.add(new Jalon(choix.px[q],
                        Mth.floor(choix.py[q] + choix.rayon[q]) + 1,
                        choix.pz[q], "branche"));
                pris++;
            }
            // j.size() here counts the spiral and bridge waypoints as well as the branch ones.
            sortie.add(String.format(Locale.ROOT,
                    "spirale %d : %d jalons, racine -> branche du sapin"
                            + " (%d, %d) dessus %d",
                    i, j.size(), s.x, s.z, l.ay));
        } else {
            sortie.add(String.format(Locale.ROOT,
                    "spirale %d : aucune branche au niveau de l'arrivee (%d, %d)"
                            + " y %d", i, s.x, s.z, l.ay));
        }
        return j;
    }

    /**
     * Le marcheur : suit les jalons de chaque route, aller puis retour, par
     * tranches de temps d'un tick a l'autre.
     */
    static final class Marche implements Runnable {
        final MinecraftServer serveur;
        final TerrainStrate1 t;
        final IleAbysse ile;
        final ServerLevel s0, s1;
        final List<List<Jalon>> routes;
        final List<String> noms;
        final List<String> sortie;
        final CommandSourceStack source;
        /**
         * Progress state: route indexes noms and routes, and retour says whether the reversed trip
         * of that route is in progress.
         */
        int route = 0;
        boolean retour = false;
        /**
         * jalons is this trip's private copy of the route; jalon is the index of the waypoint
         * currently targeted.
         */
        List<Jalon> jalons;
        int jalon;
        /**
         * Selects the level through niveau(); it is set by placer and flipped by basculer.
         */
        boolean enS0;
        /**
         * Walker feet cell in the current level's coordinates.
         */
        int x, y, z;
        /**
         * Per-trip counters, reset to zero when each trip starts.
         */
        int montees, descentes, cases, bascules;
        int creuses;        // aiguilles a casser sur la route
        boolean echec;
        /**
         * False means the next pas starts a new trip; finir clears it.
         */
        boolean commence;
        final List<String> bilan = new ArrayList<>();
        /**
         * Goal adjusted by the last astar call, reused by proche and plan so that all three test
         * the same point.
         */
        double[] butCourant;
        /**
         * Number of plan files written; plan stops at 6.
         */
        int dumps;

        Marche(MinecraftServer serveur, TerrainStrate1 t, ServerLevel s1,
                List<List<Jalon>> routes, List<String> noms, List<String> sortie,
                CommandSourceStack source) {
            this.serveur = serveur;
            this.t = t;
            this.ile = t.ile;
            // S0 is always the server overworld.
            this.s0 = serveur.overworld();
            this.s1 = s1;
            this.routes = routes;
            this.noms = noms;
            this.sortie = sortie;
            this.source = source;
        }

        @Override
        public void run() {
            // Steps run until the deadline passes or pas reports that everything is finished.
            long fin = System.currentTimeMillis() + TRANCHE_MS;
            try {
                while (System.currentTimeMillis() < fin) {
                    if (!pas()) {
                        terminer();
                        return;
                    }
                }
            } catch (Exception e) {
                HoleMod.LOGGER.error("[Hole] route", e);
                sortie.add("erreur " + e);
                terminer();
                return;
            }
            // The slice ran out of time with work left, so the runner queues itself for the next
            // tick.
            serveur.tell(new TickTask(serveur.getTickCount() + 1, this));
        }

        /** Un pas : demarre un trajet ou avance vers le jalon suivant ; false quand tout est fini. */
        boolean pas() {
            // Every route has been walked in both directions.
            if (route >= routes.size()) return false;
            if (!commence) {
                // A copy is taken so that reversing it for the return trip leaves the shared route
                // list intact.
                jalons = new ArrayList<>(routes.get(route));
                if (retour) Collections.reverse(jalons);
                jalon = 0;
                butCourant = null;
                creuses = bascules = cases = descentes = montees = 0;
                echec = false;
                commence = true;
                Jalon a = jalons.get(0);
                // If no start cell is found, this trip fails at once; finir moves on to the next
                // trip and pas still returns true.
                if (!placer(a)) finir("depart introuvable pres de " + texte(a));
                return true;
            }
            jalon++;
            if (jalon >= jalons.size()) {
                finir(null);
                return true;
            }
            Jalon b = jalons.get(jalon);
            // A null path means the search found nothing within its box or node cap, so a map is
            // dumped and the trip fails.
            List<long[]> chemin = astar(b);
            if (chemin == null) {
                plan(b);
                finir("bloque en " + ici() + " avant le jalon " + jalon + "/"
                        + (jalons.size() - 1) + " " + texte(b) + " ; " + colonne());
                return true;
            }
            // The path is replayed cell by cell and needles are counted as astar costed them: feet
            // and head cells, plus the cell two above the current position when climbing, or two
            // above the destination when descending.
            for (long[] n : chemin) {
                int dy = (int) n[1] - y;
                creuses += aCreuser(niveau(), (int) n[0], (int) n[1], (int) n[2])
                        + aCreuser(niveau(), (int) n[0], (int) n[1] + 1, (int) n[2])
                        + (dy > 0 ? aCreuser(niveau(), x, y + 2, z)
                                : dy < 0 ? aCreuser(niveau(), (int) n[0], (int) n[1] + 2, (int) n[2]) : 0);
                if (dy > 0) montees++;
                else if (dy < 0) descentes++;
                x = (int) n[0];
                y = (int) n[1];
                z = (int) n[2];
                cases++;
                // After a level switch the rest of the path belongs to the old level, so replay
                // stops there.
                if (!basculer()) continue;
                if (echec) return true;
                break;
            }
            // If the path ended short of the waypoint, for example at a switch threshold, the
            // index steps back so the same waypoint is sought again in the new level.
            if (!proche(b)) jalon--;
            return true;
        }

        boolean proche(Jalon b) {
            double[] g = butCourant != null ? butCourant : but(b);
            // Same reach test as astar's arrival: within 2 blocks horizontally of the goal from
            // the cell centre, and within 3 vertically.
            return Math.hypot(x + 0.5 - g[0], z + 0.5 - g[2]) <= 2.0
                    && Math.abs(y - g[1]) <= 3.0;
        }

        boolean basculer() {
            // S0 to S1 only happens below -56 over a cell that Strates.puits accepts; S1 to S0
            // happens at 306 or higher.
            if (enS0 && y < -56 && Strates.puits(ile, x, z)) {
                BlockPos p = Strates.versS1(ile, new BlockPos(x, y, z));
                enS0 = false;
                return arriver(p, "S0->S1");
            } else if (!enS0 && y >= 306) {
                BlockPos p = Strates.versS0(ile, new BlockPos(x, y, z));
                enS0 = true;
                return arriver(p, "S1->S0");
            }
            return false;
        }

        boolean arriver(BlockPos p, String sens) {
            // Always returns true, so pas stops replaying after every switch; an arrival cell
            // where the walker cannot stand ends the trip with a failure.
            bascules++;
            x = p.getX();
            y = p.getY();
            z = p.getZ();
            if (!debout(niveau(), x, y, z)) {
                finir("bascule " + sens + " : case d'arrivee non praticable"
                        + " (miroir ?) en " + ici());
            } else bilan.add("  bascule " + sens + " en " + ici());
            return true;
        }

        ServerLevel niveau() { return enS0 ? s0 : s1; }

        /** Le but d'un jalon dans le niveau ou se trouve le marcheur. */
        double[] but(Jalon j) {
            // A waypoint counts as S0 only when it is tagged "chemin S0" and its unshifted height
            // is at least -56.
            boolean jalonS0 = j.y() - 356 >= -56
                    && j.etape().equals("chemin S0");
            // In S0 the goal gets t.dx and t.dz back, with y unshifted and clamped to -59 or
            // above; j.y 290 gives -66, clamped to -59. In S1, an S0 waypoint at 308 or more is
            // capped to 307.
            if (enS0) return new double[]{ j.x() + t.dx,
                    Math.max(j.y() - 356, -59), j.z() + t.dz };
            else if (jalonS0 && j.y() >= 308)
                return new double[]{ j.x(), 307, j.z() };
            else
                return new double[]{ j.x(), j.y(), j.z() };
        }

        boolean placer(Jalon a) {
            // The starting level is taken from the first waypoint using the same test as but().
            enS0 = a.etape().equals("chemin S0") && a.y() - 356 >= -56;
            double[] g = but(a);
            int gx = Mth.floor(g[0]), gz = Mth.floor(g[2]);
            // The search covers square rings of radius 0 to 2, and for each column tries 0 to 4
            // blocks below, then above, the goal height.
            for (int r = 0; r <= 2; r++) {
                for (int dx = -r; dx <= r; dx++)
                    for (int dz = -r; dz <= r; dz++)
                        for (int dy = 0; dy <= 4; dy++)
                            for (int s : new int[]{ -1, 1 }) {
                                int yy = (int) g[1] + s * dy;
                                if (debout(niveau(), gx + dx, yy, gz + dz)) {
                                    x = gx + dx;
                                    y = yy;
                                    z = gz + dz;
                                    return true;
                                }
                            }
            }
            // ajuster returns the very array g when nothing is found, so this reference comparison
            // tells success apart from failure.
            double[] r = ajuster(niveau(), g);
            if (r != g) {
                x = Mth.floor(r[0]);
                y = (int) r[1];
                z = Mth.floor(r[2]);
                return true;
            }
            return false;
        }

        void finir(String raison) {
            // Report line for the trip; a null reason means OK, and the " : OK ;" and " : ECHEC "
            // texts are what terminer counts.
            String nom = noms.get(route) + (retour ? " (retour)" : " (aller)");
            String l = String.format(Locale.ROOT, "%s : %s ; %d cases, %d marches montees, %d descendues, %d bascules, %d aiguilles a casser, jalon %d/%d",
                    nom, raison == null ? "OK" : "ECHEC " + raison, cases, montees, descentes, bascules,
                    creuses, jalon, jalons.size() - 1);
            sortie.add(l);
            sortie.addAll(bilan);
            bilan.clear();
            commence = false;
            // Order of trips: forward trip, then the return trip of the same route, then the next
            // route.
            if (retour) {
                retour = false;
                route++;
            } else retour = true;
        }

        void terminer() {
            try {
                // The relative path resolves against the server's working directory; a write
                // failure is only logged, and logging and the summary still follow.
                Path f = Path.of("route_strates.txt");
                try (PrintWriter w = new PrintWriter(Files.newBufferedWriter(f))) {
                    sortie.forEach(w::println);
                }
            } catch (Exception e) {
                HoleMod.LOGGER.error("[Hole] route : ecriture", e);
            }
            for (String l : sortie) HoleMod.LOGGER.info("[Hole] route | {}", l);
            // The counts are substring matches over every report line, journal lines included.
            long ok = sortie.stream().filter(s -> s.contains(" : OK ;")).count();
            long ko = sortie.stream().filter(s -> s.contains(" : ECHEC ")).count();
            String m = "[Hole] route terminee : " + ok + " trajets OK, " + ko
                    + " en echec (route_strates.txt)";
            HoleMod.LOGGER.info(m);
            source.sendSuccess(() -> Component.literal(m), false);
        }

        String ici() { return String.format(Locale.ROOT, "%s (%d, %d, %d)",
                enS0 ? "S0" : "S1", x, y, z); }
        /**
         * Always prints the stored S1-scale coordinates, whatever level the walker is in.
         */
        String texte(Jalon j) { return String.format(Locale.ROOT,
                "[%s (%.0f, %d, %.0f) S1]", j.etape(), j.x(), j.y(), j.z()); }

        /** Les cases autour du marcheur : . libre, # appui, ~ autre. */
        String colonne() {
            ServerLevel n = niveau();
            StringBuilder b = new StringBuilder("autour:");
            for (int dy = -2; dy <= 2; dy++) {
                b.append(" y").append(y + dy).append('=');
                // The walker's column and its four horizontal neighbours, for 2 blocks below to 2
                // above the feet; the centre cell also shows its block id.
                for (int[] d : new int[][]{ { 0, 0 }, { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } }) {
                    BlockState s = n.getBlockState(new BlockPos(x + d[0], y + dy, z + d[1]));
                    b.append(libre(n, x + d[0], y + dy, z + d[1]) ? '.'
                            : appui(n, x + d[0], y + dy, z + d[1]) ? '#' : '~');
                    if (d[0] == 0 && d[1] == 0)
                        b.append('(').append(s.getBlock().getDescriptionId().replace("block.", "")).append(')');
                }
            }
            return b.toString();
        }

        static long cle(int x, int y, int z) {
            // Packs x and z into 26 bits each and y into 12 bits; values outside those ranges
            // wrap. dec reverses this.
            return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
        }

        /** A* vers le jalon dans une boite autour du marcheur : une case coute 1,
         *  une marche 1 de plus, chaque aiguille a casser 4 de plus.
         *  null si bloque. */
        List<long[]> astar(Jalon b) {
            ServerLevel n = niveau();
            // The goal is moved to the nearest cell where the walker can stand, and stored so that
            // proche measures against it too.
            double[] g = ajuster(n, but(b));
            butCourant = g;
            int bx0 = Math.min(x, Mth.floor(g[0])) - MARGE;
            int bx1 = Math.max(x, Mth.floor(g[0])) + MARGE;
            int bz0 = Math.min(z, Mth.floor(g[2])) - MARGE;
            int bz1 = Math.max(z, Mth.floor(g[2])) + MARGE;
            // The vertical bound is 8 blocks beyond the walker and goal heights.
            int by0 = Math.min(y, (int) g[1]) - 8, by1 = Math.max(y, (int) g[1]) + 8;
            Map<Long, Integer> cout = new HashMap<>();
            Map<Long, Long> pere = new HashMap<>();
            // Stores deboutCreuse results per cell key, since neighbouring nodes test the same
            // cells again.
            Map<Long, Boolean> cache = new HashMap<>();
            // Queue entries are {f, x, y, z} ordered by f; stale entries are not removed, so a
            // cell can be polled more than once.
            PriorityQueue<double[]> file = new PriorityQueue<>((p, q) -> Double.compare(p[0], q[0]));
            long depart = cle(x, y, z);
            cout.put(depart, 0);
            file.add(new double[] { 0, x, y, z });
            int vus = 0;
            while (!file.isEmpty() && vus < NOEUDS_MAX) {
                double[] c = file.poll();
                int cx = (int) c[1], cy = (int) c[2], cz = (int) c[3];
                long k = cle(cx, cy, cz);
                int gk = cout.get(k);
                vus++;
                // Besides reaching the goal, a search aimed past a switch threshold also stops at
                // the first cell that triggers basculer.
                boolean arrive = Math.hypot(cx + 0.5 - g[0], cz + 0.5 - g[2]) <= 2
                        && Math.abs(cy - g[1]) <= 3.0;
                arrive |= enS0 && g[1] < -56 && cy < -56 && Strates.puits(ile, cx, cz);
                arrive |= !enS0 && g[1] >= 306 && cy >= 306;
                if (arrive) {
                    List<long[]> l = new ArrayList<>();
                    // On remonte les peres jusqu'au depart
                    for (long e = k; e != depart; e = pere.get(e)) l.add(dec(e, cx, cy, cz));
                    Collections.reverse(l);
                    return l;
                }
                for (Direction d : Direction.Plane.HORIZONTAL) {
                    int nx = cx + d.getStepX(), nz = cz + d.getStepZ();
                    if (nx < bx0 || nx > bx1 || nz < bz0 || nz > bz1) continue;
                    // Each horizontal neighbour can be reached level, one step up, or one step
                    // down.
                    for (int dy = -1; dy <= 1; dy++) {
                        int ny = cy + dy;
                        if (ny < by0 || ny > by1) continue;
                        long nk = cle(nx, ny, nz);
                        // Base cost is 1, plus 1 for a step; an already cheaper entry is skipped
                        // before the more costly block checks.
                        int ng0 = gk + 1 + (dy != 0 ? 1 : 0);
                        Integer old = cout.get(nk);
                        if (old != null && old <= ng0) continue;
                        int ng = ng0;
                        if (!cache.computeIfAbsent(nk, kk -> deboutCreuse(n, nx, ny, nz))) continue;
                        // Monter demande la tete libre au depart, descendre a l'arrivee
                        if (dy > 0 && !passe(n, cx, cy + 2, cz)) continue;
                        if (dy < 0 && !passe(n, nx, ny + 2, nz)) continue;
                        // Each needle in feet, head, or the extra head cell adds 4; a climb
                        // through two needles costs 1 + 1 + 8 = 10.
                        ng += 4 * (aCreuser(n, nx, ny, nz) + aCreuser(n, nx, ny + 1, nz)
                                + (dy > 0 ? aCreuser(n, cx, cy + 2, cz)
                                        : dy < 0 ? aCreuser(n, nx, ny + 2, nz) : 0));
                        // Checked again because the needle penalty can make this route no better
                        // than the known one.
                        if (old != null && old <= ng) continue;
                        cout.put(nk, ng);
                        pere.put(nk, k);
                        // Horizontal distance plus half the vertical gap, weighted by 1.2; with a
                        // weight above 1, the path found can cost more than the cheapest.
                        double h = Math.hypot(nx + 0.5 - g[0], nz + 0.5 - g[2])
                                + Math.abs(ny - g[1]) * 0.5;
                        file.add(new double[] { ng + h * 1.2, nx, ny, nz });
                    }
                }
            }
            return null;
        }

        /** La case praticable la plus proche du but. */
        double[] ajuster(ServerLevel n, double[] g) {
            // A goal past the current level's switch threshold is returned unchanged, so astar's
            // threshold arrival rule applies to it.
            if (enS0 && g[1] < -56 || !enS0 && g[1] >= 306) return g;
            int gx = Mth.floor(g[0]), gy = (int) g[1], gz = Mth.floor(g[2]);
            double mieux = Double.MAX_VALUE;
            double[] r = g;
            for (int dx = -6; dx <= 6; dx++)
                for (int dz = -6; dz <= 6; dz++)
                    for (int dy = -5; dy <= 5; dy++) {
                        // Distance is horizontal length plus 0.7 per block of height; the strict
                        // comparison keeps the first cell found on ties, and the result is centred
                        // on the block.
                        double d = Math.hypot(dx, dz) + Math.abs(dy) * 0.7;
                        if (d < mieux && debout(n, gx + dx, gy + dy, gz + dz)) {
                            mieux = d;
                            r = new double[] { gx + dx + 0.5, gy + dy, gz + dz + 0.5 };
                        }
                    }
            return r;
        }

        /** Ecrit une carte du blocage en tranches horizontales, case par case. */
        void plan(Jalon b) {
            // At most six maps, named route_echec_0.txt to route_echec_5.txt.
            if (dumps >= 6) return;
            ServerLevel n = niveau();
            double[] g = butCourant != null ? butCourant : but(b);
            int gx = Mth.floor(g[0]), gz = Mth.floor(g[2]);
            // The map is centred on the floored midpoint of walker and goal, 41 by 41 cells, with
            // layers from 4 above the higher point down to 4 below the lower.
            int cx = (x + gx) >> 1, cz = (z + gz) >> 1;
            int r = 20;
            int y0 = Math.min(y, (int) g[1]) - 4, y1 = Math.max(y, (int) g[1]) + 4;
            StringBuilder o = new StringBuilder();
            o.append(String.format(Locale.ROOT,
                    "%s ; marcheur %s ; but (%d, %d, %d) ; x %d..%d (colonnes), z %d..%d (lignes)%n",
                    texte(b), ici(), gx, (int) g[1], gz, cx - r, cx + r, cz - r, cz + r));
            o.append("legende : . air, , traversable, m mousse, b buche, a aiguilles, r roche/terre, # autre plein, ~ autre, @ marcheur, G but\n");
            for (int yy = y1; yy >= y0; yy--) {
                o.append("y ").append(yy).append('\n');
                for (int zz = cz - r; zz <= cz + r; zz++) {
                    for (int xx = cx - r; xx <= cx + r; xx++) {
                        char ch;
                        // The walker and goal marks take precedence over the block at that cell.
                        if (xx == x && zz == z && yy == y) ch = '@';
                        else if (xx == gx && zz == gz && yy == (int) g[1]) ch = 'G';
                        else {
                            BlockState st = n.getBlockState(new BlockPos(xx, yy, zz));
                            if (st.isAir()) ch = '.';
                            else if (libre(n, xx, yy, zz)) ch = ',';
                            else if (st.is(Blocks.MOSS_BLOCK)) ch = 'm';
                            else if (st.is(Strate1.BUCHE.get())) ch = 'b';
                            else if (st.is(Strate1.AIGUILLES.get())) ch = 'a';
                            else if (st.is(BlockTags.BASE_STONE_OVERWORLD) || st.is(BlockTags.DIRT)) ch = 'r';
                            else ch = appui(n, xx, yy, zz) ? '#' : '~';
                        }
                        o.append(ch);
                    }
                    o.append('\n');
                }
            }
            try { Files.writeString(Path.of("route_echec_" + dumps++ + ".txt"), o.toString()); }
            catch (Exception e) { HoleMod.LOGGER.error("[Hole] route : plan", e); }
        }

        /** Decode une cle en (x, y, z) signes. */
        static long[] dec(long k, int rx, int ry, int rz) {
            int y = (int) (k & 0xFFF);
            int z = (int) ((k >>> 12) & 0x3FFFFFF);
            int x = (int) ((k >>> 38) & 0x3FFFFFF);
            // Shifting left then arithmetically right sign-extends each field: y = -60 packs as
            // 4036, and 4036 << 20 >> 20 gives -60 again.
            return new long[] { x << 6 >> 6, y << 20 >> 20, z << 6 >> 6 };
        }

        /** Libre : pas de lave, et une collision d'au plus trois pixels. */
        static boolean libre(ServerLevel n, int x, int y, int z) {
            BlockPos p = new BlockPos(x, y, z);
            BlockState s = n.getBlockState(p);
            // Lava blocks passage even when it has no collision shape.
            if (s.getFluidState().is(FluidTags.LAVA)) return false;
            VoxelShape f = s.getCollisionShape(n, p);
            // A collision top at or below 0.1875 of a block still counts as free.
            return f.isEmpty() || f.max(Direction.Axis.Y) <= 0.1875;
        }

        /** Un sol sur qui tenir pied : une collision d'au moins un demi-bloc. */
        static boolean appui(ServerLevel n, int x, int y, int z) {
            BlockPos p = new BlockPos(x, y, z);
            BlockState s = n.getBlockState(p);
            VoxelShape f = s.getCollisionShape(n, p);
            // Standing needs a collision top of at least half a block.
            return !f.isEmpty() && f.max(Direction.Axis.Y) >= 0.5;
        }

        static int aCreuser(ServerLevel n, int x, int y, int z) {
            return n.getBlockState(new BlockPos(x, y, z))
                    .is(Strate1.AIGUILLES.get()) ? 1 : 0;
        }

        /** La case traversable : libre, ou aiguille a couper. */
        static boolean passe(ServerLevel n, int x, int y, int z) {
            return libre(n, x, y, z) || aCreuser(n, x, y, z) == 1;
        }

        /** Debout en cassant les aiguilles au passage. */
        static boolean deboutCreuse(ServerLevel n, int x, int y, int z) {
            // Same as debout except that needles are accepted in the feet and head cells; both
            // also keep the feet above the minimum build height and the head below the maximum.
            return y > n.getMinBuildHeight() && y + 1 < n.getMaxBuildHeight()
                    && passe(n, x, y, z) && passe(n, x, y + 1, z) && appui(n, x, y - 1, z);
        }

        /** Debout : deux cases libres (pieds et tete), un sol sous les pieds. */
        static boolean debout(ServerLevel n, int x, int y, int z) {
            return y > n.getMinBuildHeight() && y + 1 < n.getMaxBuildHeight()
                    && libre(n, x, y, z) && libre(n, x, y + 1, z) && appui(n, x, y - 1, z);
        }
    }
}
