/*
 * Checks a four-legged creature's leg rig and its behaviour in the world, reporting each result
 * through CommandesAtelier.verif with a diagnostic message. lancer runs seven groups in a fixed
 * order. The first four drive PattesEclairvol directly on small synthetic worlds built with
 * TestsT267.Monde: foot placement, gait patterns, a long rough-terrain walk, and takeoff and
 * landing. The last three need the running server: they check flight trajectories against real
 * entity movement, look up assets and registries, and stage scenarios in the stratum-13 level. The
 * server groups force chunks and spawn entities, and undo both in finally blocks. Every Random is
 * seeded, so each run sees the same terrain and samples.
 */
package com.fentetia.hole.atelier;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.faune.s13.CerfBlanc;
import com.fentetia.hole.faune.s13.Eclairvol;
import com.fentetia.hole.faune.s13.EclairvolsS13;
import com.fentetia.hole.faune.s13.FauneS13;
import com.fentetia.hole.faune.s13.PattesEclairvol;
import com.fentetia.hole.faune.s13.PattesFaucheux;
import com.fentetia.hole.implant.Implants;
import com.fentetia.hole.pont.BlocTablier;
import com.fentetia.hole.pont.Ponts;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate13.FoudreS13;
import com.fentetia.hole.strate13.Orage;
import com.fentetia.hole.strate13.TerrainStrate13;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/**
 * T269, l'éclairvol : pattes (PattesEclairvol) sur terrains simulés,
 * allures, parcours accidenté, envol, physique du vol, contenu (modèles,
 * langues, textures, recettes, progrès, nourriture) et monde (apparition
 * en S13, bond, pique, foudre, court-circuit, pieu paratonnerre, bottes de
 * bond, butin).
 */
final class TestsT269 {

    /**
     * Only static methods are used, so instances are never created.
     */
    private TestsT269() {
    }

    /**
     * Runs the groups in sequence. A RuntimeException from any group stops the remaining groups,
     * is logged, and is recorded as one failed check carrying the exception text. The server
     * groups release their forced chunks and spawned entities in their own finally blocks, so an
     * abort here still leaves the level as it was.
     */
    static void lancer(MinecraftServer s) {
        try {
            pattes();
            allures();
            marche();
            envol();
            physique(s);
            contenu(s);
            monde(s);
        } catch (RuntimeException e) {
            HoleMod.LOGGER.error("t269", e);
            CommandesAtelier.verif(false, "t269 : exception " + e);
        }
    }

    // ---- 1. Les pattes ----
    record Bilan(int dessus, int faux, int segments, int pli, String note) {
    }

    /**
     * Recomputes each leg's hip with hanche and its knee with genou from the current foot, then
     * tallies four things. A segment counts when the thigh is 0.465 and the shin 0.485 long to
     * within 1e-6 and the foot lies within 0.92 of the hip, a little less than the full 0.95
     * reach. A pli counts when the hip stands about 0.28 or more above the foot. A foot is on top
     * only when it is all of these: on an UP face, exactly at the surface height, supported per
     * tient, and not inside a block.
     */
    static Bilan verifier(TestsT267.Monde n, PattesEclairvol pa, Vec3 pos, float lacet) {
        int dessus = 0;
        int faux = 0;
        int seg = 0;
        int pli = 0;
        StringBuilder note = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            Vec3 p = pa.pied[i];
            Vec3 h = pa.hanche(i, pos, lacet);
            Vec3 k = PattesEclairvol.genou(i, h, p, lacet);
            // The two length checks prove the knee solution is exact; the distance bound catches a
            // foot left beyond what the bent leg can reach.
            if (Math.abs(k.distanceTo(h) - 0.465) < 1.0e-6
                    && Math.abs(p.distanceTo(k) - 0.485) < 1.0e-6
                    && p.distanceTo(h) <= 0.920001) {
                seg++;
            }
            if (h.y - p.y >= 0.27999900000000005) {
                pli++;
            }
            // The surface is probed from 0.001 above the foot, so a foot sitting exactly on a
            // block top still finds that block rather than the one above.
            double v = TestsT267.haut(n, p.x, p.z, p.y + 0.001);
            // Any foot that fails is counted as faux and described in the note by index, face,
            // foot height and probed surface height, for example " s2:UP 65.000/65.500".
            if (pa.face[i] == Direction.UP && Math.abs(v - p.y) < 1.0e-6
                    && PattesFaucheux.tient(n, p, Direction.UP)
                    && !PattesFaucheux.dedans(n, p.add(0, 0.001, 0))) {
                dessus++;
            } else {
                faux++;
                note.append(String.format(java.util.Locale.ROOT, " s%d:%s %.3f/%.3f",
                        i, pa.face[i], p.y, v));
            }
        }
        // Returns the four counts and the note text. The two tallies dessus and faux always add up
        // to four.
        return new Bilan(dessus, faux, seg, pli, note.toString());
    }

    /**
     * Starts from a fresh PattesEclairvol, so no earlier state can affect the result, and places
     * it once with poser. Passing requires all four legs to be exact on every count. The message
     * also reports body height and pitch, with the pitch converted from radians to degrees.
     */
    static void essai(TestsT267.Monde n, String nom, Vec3 pos, float lacet) {
        PattesEclairvol pa = new PattesEclairvol();
        pa.poser(n, pos, lacet);
        Bilan b = verifier(n, pa, pos, lacet);
        CommandesAtelier.verif(b.dessus == 4 && b.segments == 4 && b.pli == 4,
                String.format(java.util.Locale.ROOT,
                        "t269 coussinets %s : %d/4 sur le dessus exact d'un bloc, "
                                + "segments exacts %d/4, jambe jamais ecrasee %d/4, "
                                + "corps %+.2f bloc, tangage %+.1f deg%s",
                        nom, b.dessus, b.segments, b.pli, pa.hauteur,
                        Math.toDegrees(pa.tangage), b.note));
    }

    /**
     * Each scenario builds its own world covering x and z from -6 to 6, so the scenarios cannot
     * influence one another.
     */
    static void pattes() {
        // Sol plat.
        TestsT267.Monde n = new TestsT267.Monde();
        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) {
                n.colonne(x, z, 60, 64);
            }
        }
        // The body sits at y 65, one above the column top value of 64 used here.
        essai(n, "plat", new Vec3(0.5, 65, 0.5), 0f);
        // An off-centre position and a 37-degree yaw check that placement does not depend on axis
        // alignment.
        essai(n, "plat lacet 37", new Vec3(0.2, 65, 0.7), 37f);
        // Demi-marche : les pattes avant sur la dalle, les arrière en bas,
        // le corps cabré.
        TestsT267.Monde n1 = new TestsT267.Monde();
        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) {
                n1.colonne(x, z, 60, 64);
                if (z >= 1) {
                    // Slabs only on z >= 1 put a half-block step just ahead of a body at z 0.8. At
                    // yaw 0 the front is +z, so legs 0 and 1 must land on the slabs while legs 2
                    // and 3 stay on the lower ground.
                    n1.mettre(x, 65, z, Blocks.STONE_SLAB.defaultBlockState());
                }
            }
        }
        // The body is placed at 65.5, halfway up the step, so the rig has to tilt rather than
        // stand level.
        PattesEclairvol pa = new PattesEclairvol();
        Vec3 pos = new Vec3(0.5, 65.5, 0.8);
        pa.poser(n1, pos, 0f);
        Bilan b = verifier(n1, pa, pos, 0f);
        // tangage must exceed 0.15 rad, about 8.6 degrees nose-up, and front foot 0 must be more
        // than 0.45 higher than rear foot 2, close to a slab's 0.5 height.
        CommandesAtelier.verif(b.dessus == 4 && b.segments == 4
                        && pa.tangage > 0.15 && pa.pied[0].y > pa.pied[2].y + 0.45,
                String.format(java.util.Locale.ROOT,
                        "t269 coussinets devant une demi-marche : avant sur la dalle "
                                + "(%.2f), arriere en bas (%.2f), corps cabre %.1f deg, "
                                + "%d/4 dessus exacts%s",
                        pa.pied[0].y, pa.pied[2].y,
                        Math.toDegrees(pa.tangage), b.dessus, b.note));
        // Terrain aléatoire mêlant dalles et escaliers.
        TestsT267.Monde n2 = new TestsT267.Monde();
        // With the fixed seed the layout is the same on every run.
        Random r = new Random(2681L);
        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) {
                n2.colonne(x, z, 60, 64);
                // k is drawn from 0 to 5. Values 1, 2 and 3 place a bottom slab, a top slab or a
                // bottom-half stair facing d; the other three leave the column bare. d is drawn on
                // every column even when unused, which keeps the random sequence aligned.
                int k = r.nextInt(6);
                Direction d = Direction.from2DDataValue(r.nextInt(4));
                if (k == 1) {
                    n2.mettre(x, 65, z, Blocks.STONE_SLAB.defaultBlockState());
                } else if (k == 2) {
                    n2.mettre(x, 65, z, Blocks.STONE_SLAB.defaultBlockState()
                            .setValue(SlabBlock.TYPE, SlabType.TOP));
                } else if (k == 3) {
                    n2.mettre(x, 65, z, TestsT267.marcheEsc(d, Half.BOTTOM));
                }
            }
        }
        // Clears whatever the draw put at the spawn column, so the body itself never starts inside
        // a block.
        n2.mettre(0, 65, 0, Blocks.AIR.defaultBlockState());
        // The same terrain is tried at a second yaw of 120 degrees, which rotates the leg
        // footprint onto different blocks.
        essai(n2, "dalles et escaliers", new Vec3(0.5, 65, 0.5), 0f);
        essai(n2, "dalles et escaliers (lacet 120)", new Vec3(0.5, 65, 0.5), 120f);
        // Bord de ravine : le sol tombe de 25 blocs du côté des x positifs.
        TestsT267.Monde n3 = new TestsT267.Monde();
        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) {
                // Columns at x <= 0 use 64 and those at x > 0 use 39, a 25-block drop at x 1.
                n3.colonne(x, z, 30, x <= 0 ? 64 : 39);
            }
        }
        // At x 0.75 the body stands just short of the edge, so any leg reaching toward +x
        // overhangs the drop and must find a top on the high side.
        essai(n3, "bord de ravine", new Vec3(0.75, 65, 0.5), 0f);
        // Tablier de pont à hauteurs variables.
        TestsT267.Monde n4 = new TestsT267.Monde();
        // Deck heights rise from 4 to 16 and back along x, indexed by x + 6, so the walkway is a
        // symmetric hump laid only on z 0 and 1.
        int[] hh = {4, 6, 8, 10, 12, 14, 16, 14, 12, 10, 8, 6, 4};
        for (int x = -6; x <= 6; x++) {
            for (int z = 0; z <= 1; z++) {
                n4.mettre(x, 64, z, Ponts.TABLIER.get().defaultBlockState()
                        .setValue(BlocTablier.HAUT, hh[x + 6]));
            }
        }
        // The body height is read from the deck itself by probing down from y 80 at the spawn
        // point.
        double y = TestsT267.haut(n4, 0.5, 1.0, 80);
        // A yaw of 90 lines the body up along x, so its legs straddle different deck heights.
        essai(n4, "tablier de pont", new Vec3(0.5, y, 1.0), 90f);
    }

    // ---- 2. Les allures : diagonales au pas, bonds au galop ----
    static void allures() {
        // Lays a flat strip from x -8 to 110. The fastest run covers 200 ticks at 0.45, which is
        // 90 blocks, and stays on the ground.
        TestsT267.Monde n = new TestsT267.Monde();
        for (int x = -8; x <= 110; x++) {
            for (int z = -4; z <= 4; z++) {
                n.colonne(x, z, 62, 64);
            }
        }
        StringBuilder sb = new StringBuilder();
        boolean ok = true;
        // Speeds above 0.20 are run as a gallop: 0.10 and 0.18 walk, while 0.25, 0.31 and 0.45
        // gallop.
        for (double v : new double[] {0.10, 0.18, 0.25, 0.31, 0.45}) {
            // Each speed gets a fresh rig that has not been placed beforehand, so maj has to build
            // the stance from nothing.
            boolean course = v > 0.20;
            PattesEclairvol pa = new PattesEclairvol();
            Vec3 pos = new Vec3(0.5, 65, 0.5);
            // Starting at 9, above the maximum of four planted feet, guarantees the first sample
            // becomes the minimum.
            int min = 9;
            int u0 = 0;
            int paires = 0;
            int glisses = 0;
            Vec3[] avant = new Vec3[4];
            for (int t = 0; t < 200; t++) {
                // Moves straight along +x at v per tick; the yaw of -90 passed to maj faces +x.
                Vec3 np = pos.add(v, 0, 0);
                Vec3 vit = np.subtract(pos);
                pos = np;
                // pose records which feet were planted before this tick's update. A foot counts as
                // slipping only if it was planted before, is still planted after, and moved by
                // more than 1e-6 (squared distance above 1e-12).
                boolean[] pose = new boolean[4];
                for (int i = 0; i < 4; i++) {
                    avant[i] = pa.pied[i];
                    pose[i] = pa.pied[i] != null && pa.phase[i] == 0
                            && pa.face[i] != null;
                }
                // This five-argument maj is the rig's only per-tick update; it is given the
                // position, the yaw and the velocity.
                pa.maj(n, pos, -90f, vit, course);
                for (int i = 0; i < 4; i++) {
                    if (pose[i] && pa.phase[i] == 0
                            && avant[i].distanceToSqr(pa.pied[i]) > 1.0e-12) {
                        glisses++;
                    }
                }
                // Snapshots urgences at tick 30, so repositioning during the start-up stride is
                // ignored. After that, urgences must not change.
                if (t == 30) u0 = pa.urgences;
                if (t > 30) {
                    // Ticks 31 to 199 make 169 samples. The requirement paires == 169 therefore
                    // demands the expected pairing on every sampled tick.
                    int k = 0;
                    for (int i = 0; i < 4; i++) {
                        k += pa.phase[i] == 0 && pa.face[i] != null ? 1 : 0;
                    }
                    min = Math.min(min, k);
                    boolean[] l = new boolean[4];
                    // A leg is lifted when its phase is positive. At a walk, diagonal legs 0 and
                    // 3, and 1 and 2, must share a lifted state. At a gallop, the front pair 0 and
                    // 1 and the rear pair 2 and 3 must.
                    for (int i = 0; i < 4; i++) l[i] = pa.phase[i] > 0;
                    // Au pas : diagonales (0-3, 1-2). Au galop : bonds en
                    // paires (0-1, 2-3).
                    paires += course ? (l[0] == l[1] && l[2] == l[3] ? 1 : 0)
                            : (l[0] == l[3] && l[1] == l[2] ? 1 : 0);
                }
            }
            // A speed passes only with at least two feet planted on every sampled tick, no new
            // urgences, the pairing on all 169 ticks, and no slipping.
            boolean b = min >= 2 && pa.urgences == u0
                    && paires == 169 && glisses == 0;
            ok &= b;
            sb.append(String.format(java.util.Locale.ROOT,
                    " v%.2f %s:%s min %d poses, urgences %d, paires %d/169, glisses %d",
                    v, course ? "galop" : "pas", b ? "ok" : "KO", min,
                    pa.urgences - u0, paires, glisses));
        }
        CommandesAtelier.verif(ok, "t269 allures sur le plat : pas en diagonales, "
                + "GALOP en bonds (paire avant puis paire arriere, pas de 3 tics, "
                + "2 au-dela de 0.33 b/t), toujours 2 coussinets poses, aucune "
                + "urgence :" + sb);
    }

    // ---- 3. La marche : terrain accidenté, sauts de marche ----
    static void marche() {
        // Builds 2x2-block cells from x -10 to 71 and z -10 to 11. Each cell is randomly 64 or 65
        // high, so neighbouring cells differ by at most one block.
        TestsT267.Monde n = new TestsT267.Monde();
        // Damier de cellules de deux blocs, hauteur 64 ou 65, et une dalle
        // sur environ une colonne sur neuf.
        Random r = new Random(2691L);
        for (int x = -10; x <= 70; x += 2) {
            for (int z = -10; z <= 10; z += 2) {
                int h = 64 + r.nextInt(2);
                for (int a = 0; a < 2; a++) {
                    for (int c = 0; c < 2; c++) {
                        n.colonne(x + a, z + c, 58, h);
                        // About one column in nine gets a bottom slab on top, adding half-block
                        // steps inside the cells.
                        if (r.nextInt(9) == 0) {
                            n.mettre(x + a, h + 1, z + c,
                                    Blocks.STONE_SLAB.defaultBlockState());
                        }
                    }
                }
            }
        }
        // Runs the course twice: walking at 0.15 and galloping at 0.31.
        for (boolean course : new boolean[] {false, true}) {
            PattesEclairvol pa = new PattesEclairvol();
            double v = course ? 0.31 : 0.15;
            // The start height is found by probing down from y 90 at the origin.
            Vec3 pos = new Vec3(0.5, TestsT267.haut(n, 0.5, 0.5, 90), 0.5);
            int tics = 0;
            int glisses = 0, enfonces = 0, faux = 0, volDedans = 0;
            int horsPortee = 0, ecrases = 0, poses = 0, sol = 0, saut = 0;
            double yDep = 0, yArr = 0;
            Vec3[] avant = new Vec3[4];
            // Stops at x 60 or after 3000 ticks. At 0.15 per tick the walk needs about 400 ticks,
            // so the cap only matters if progress stalls.
            while (pos.x < 60 && tics < 3000) {
                tics++;
                double nx = pos.x + v;
                // z weaves as 2 sin(0.12 x), a period of about 52 blocks, so the rig also turns
                // while climbing.
                double nz = 0.5 + Math.sin(pos.x * 0.12) * 2.0;
                // Hauteur du prochain pas ; une marche de plus de 0.6 se
                // franchit en un saut de 4 tics.
                double ny;
                // During a jump, saut counts down from 4. t steps through 0.25, 0.5, 0.75 and 1,
                // and the height follows a straight line plus an arc of 0.6 sin(pi t). For a climb
                // from 65 to 66 the midpoint is 65.5 + 0.6 = 66.1. The last step snaps exactly to
                // the landing height.
                if (saut > 0) {
                    saut--;
                    double t = (4 - saut) / 4.0;
                    ny = Mth.lerp(t, yDep, yArr) + 0.6 * Math.sin(Math.PI * t);
                    if (saut == 0) ny = yArr;
                } else {
                    // The next ground height is probed from 1.2 above the body. If nothing is
                    // found the current height is kept.
                    ny = TestsT267.haut(n, nx, nz, pos.y + 1.2);
                    if (Double.isNaN(ny)) ny = pos.y;
                    // A height change of more than 0.6 starts a jump. The take-off tick itself
                    // rises 0.3, and the four arc ticks follow.
                    if (Math.abs(ny - pos.y) > 0.6) {
                        yDep = pos.y;
                        yArr = ny;
                        saut = 4;
                        ny = pos.y + 0.3;
                    }
                }
                Vec3 np = new Vec3(nx, ny, nz);
                Vec3 vit = np.subtract(pos);
                // Yaw comes from the velocity as atan2(-vx, vz) in degrees. Pure +x motion gives
                // -90, matching the gait test.
                float lacet = (float) Math.toDegrees(Math.atan2(-vit.x, vit.z));
                pos = np;
                // auSol is false for the four arc ticks, telling maj the body is airborne.
                boolean auSol = saut == 0;
                boolean[] posesAvant = new boolean[4];
                for (int i = 0; i < 4; i++) {
                    avant[i] = pa.pied[i];
                    posesAvant[i] = pa.pied[i] != null && pa.phase[i] == 0
                            && pa.face[i] != null;
                }
                pa.maj(n, pos, lacet, vit, course, auSol);
                for (int i = 0; i < 4; i++) {
                    Vec3 p = pa.pied[i];
                    Vec3 h = pa.hanche(i, pos, lacet);
                    // A lifted or airborne foot inside a block is counted and logged, along with
                    // whether the body point 0.5 above its position is also inside a block.
                    if (pa.envol || pa.phase[i] > 0) {
                        // Patte levée ou en vol : jamais dans un bloc.
                        if (PattesFaucheux.dedans(n, p)) {
                            volDedans++;
                            HoleMod.LOGGER.info("t269 diag pied {} {} dans un bloc, "
                                            + "corps {} (dedans {}), hanche {} envol {} "
                                            + "phase {}",
                                    i, p, pos,
                                    PattesFaucheux.dedans(n, pos.add(0, 0.5, 0)),
                                    h, pa.envol, pa.phase[i]);
                        }
                    } else if (pa.face[i] != null) {
                        poses++;
                        // Slips are counted the same way as in the gait test: only feet planted
                        // both before and after this tick.
                        if (posesAvant[i] && avant[i] != null
                                && avant[i].distanceToSqr(p) > 1.0e-12) glisses++;
                        // A planted foot must be supported per tient on its face and must not sit
                        // inside a block at 0.001 above.
                        faux += PattesFaucheux.tient(n, p, pa.face[i]) ? 0 : 1;
                        enfonces += PattesFaucheux.dedans(
                                n, p.add(0, 0.001, 0)) ? 1 : 0;
                        // Pied hors de portée de la hanche, ou jambe écrasée
                        // sous elle.
                        horsPortee += p.distanceTo(h) > 0.950001 ? 1 : 0;
                        // The count of legs whose hip is less than 0.18 above the foot appears in
                        // the message only; it does not enter the verdict.
                        ecrases += h.y - p.y
                                < 0.18000000000000002 ? 1 : 0;
                    }
                }
                // sol counts ticks where the body is both on the ground and not in envol, the
                // baseline for the support ratio.
                sol += auSol && !pa.envol ? 1 : 0;
            }
            // Besides reaching x 60 with zero errors, the run needs at least five landings.
            // Planted foot-ticks must reach 1.1 per ground tick in integer arithmetic: 400 ground
            // ticks require 440 planted foot-ticks. hauteur plus tangage must stay finite.
            CommandesAtelier.verif(pos.x >= 60 && glisses == 0 && enfonces == 0
                            && faux == 0 && volDedans == 0 && horsPortee == 0
                            && pa.atterrissages >= 5
                            && poses >= sol * 11 / 10
                            && Double.isFinite(pa.hauteur + pa.tangage),
                    String.format(java.util.Locale.ROOT,
                            "t269 parcours accidente%s (60 blocs, damier 0-1 + dalles, "
                                    + "sauts de marche, %d tics) : %d pas, %d sauts "
                                    + "(pose d'envol puis atterrissage), %d appuis-tic "
                                    + "sur %d tics au sol, glisses %d, enfonces %d, "
                                    + "mal poses %d, en vol dans un bloc %d, hors "
                                    + "portee %d, repliees %d, repositionnements %d",
                            course ? " au galop" : "", tics, pa.pas, pa.atterrissages,
                            poses, sol, glisses, enfonces, faux, volDedans,
                            horsPortee, ecrases, pa.urgences));
        }
    }

    // ---- 4. L'envol : les pattes tendues, l'atterrissage par les dessus ----
    static void envol() {
        // Java's % keeps the sign of the dividend, so (x + z) % 3 == 0 holds exactly for multiples
        // of 3, negative ones included. The slabs form diagonal stripes.
        TestsT267.Monde n = new TestsT267.Monde();
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                n.colonne(x, z, 60, 64);
                if ((x + z) % 3 == 0) {
                    n.mettre(x, 65, z, Blocks.STONE_SLAB.defaultBlockState());
                }
            }
        }
        PattesEclairvol pa = new PattesEclairvol();
        // The ground height at the origin is probed from y 70. The body is then held 1.5 above it,
        // while the rig is first placed on the ground itself.
        Vec3 sol = new Vec3(0.5, TestsT267.haut(n, 0.5, 0.5, 70), 0.5);
        Vec3 pos = sol.add(0, 1.5, 0);
        pa.poser(n, sol, 0f);
        // Four updates with upward and forward velocity and auSol false must switch the rig into
        // envol. The flag is captured before landing clears it.
        for (int t = 0; t < 4; t++) {
            pa.maj(n, pos, 0f, new Vec3(0, 0.3, 0.5), true, false);
        }
        // En l'air : pattes avant tendues vers le nez, arrière vers la
        // queue, et jamais à l'intérieur d'un bloc.
        boolean pose = pa.envol;
        int devant = 0, derriere = 0, dedans = 0;
        for (int i = 0; i < 4; i++) {
            Vec3 h = pa.hanche(i, pos, 0f);
            double dz = pa.pied[i].z - h.z;
            // At yaw 0 the front is +z. Front legs 0 and 1 must reach more than 0.2 ahead of their
            // hips, and rear legs 2 and 3 more than 0.2 behind.
            if (i < 2 && dz > 0.2) devant++;
            if (i >= 2 && dz < -0.2) derriere++;
            dedans += PattesFaucheux.dedans(n, pa.pied[i]) ? 1 : 0;
        }
        // L'atterrissage sur le sol bosselé : les quatre coussinets se
        // posent sur les dessus exacts des blocs.
        pa.maj(n, sol, 0f, new Vec3(0, -0.3, 0.2), true, true);
        Bilan b = verifier(n, pa, sol, 0f);
        CommandesAtelier.verif(pose && devant == 2 && derriere == 2
                        && dedans == 0 && !pa.envol && b.dessus() == 4
                        && pa.atterrissages == 1,
                "t269 envol : en l'air, pattes avant tendues devant (" + devant
                        + "/2), arriere tendues derriere (" + derriere
                        + "/2), aucune dans un bloc ; a l'atterrissage les 4 "
                        + "coussinets se posent sur les dessus exacts ("
                        + b.dessus + "/4)" + b.note);
    }

    // ---- 5. La physique du vol : trajectoire calculée et mouvement réel ----
    /**
     * Les trajectoires d'Eclairvol.trajet/simuler, puis un vrai éclairvol
     * lancé en l'air et comparé au point visé.
     */
    static void physique(MinecraftServer s) {
        // Les trajectoires simulées doivent arriver exactement au point visé.
        double err = 0;
        // Samples 40 start and target pairs: targets within 14 blocks horizontally and 4
        // vertically, flight times from 8 to 27 ticks. trajet gives the launch velocity, and
        // element t of simuler's list is the position after t ticks. err keeps the worst miss.
        int cas = 0;
        Random r = new Random(2692L);
        for (int k = 0; k < 40; k++) {
            Vec3 a = new Vec3(r.nextDouble() * 10, 60 + r.nextDouble() * 4,
                    r.nextDouble() * 10);
            Vec3 b = a.add((r.nextDouble() - 0.5) * 28,
                    (r.nextDouble() - 0.5) * 8, (r.nextDouble() - 0.5) * 28);
            int t = 8 + r.nextInt(20);
            List<Vec3> l = Eclairvol.simuler(a, Eclairvol.trajet(a, b, t), t);
            err = Math.max(err, l.get(t).distanceTo(b));
            cas++;
        }
        // Un vrai éclairvol près de l'orage, chunks forcés, avancé tic par
        // tic par `travel` si sa trajectoire est libre.
        ServerLevel n = Strates.strate13(s);
        TerrainStrate13 tr = TerrainStrate13.actuel();
        // Starts at 99 so that a missing level or terrain fails the final check, which needs a gap
        // under 0.05. A blocked path sets -1 and fails through the >= 0 test.
        double ecartReel = 99;
        if (n != null && tr != null) {
            Orage o = tr.orage;
            Set<Long> forces = new HashSet<>();
            Eclairvol e = null;
            try {
                // The launch point is 40 blocks from the storm centre on both axes. Both its chunk
                // and the one 16 blocks further +x are forced, since the target lies 9 blocks
                // further along x.
                int x = Mth.floor(o.cx + 40), z = Mth.floor(o.cz + 40);
                TestsT266.forcer(n, forces, x, z);
                TestsT266.forcer(n, forces, x + 16, z);
                Orage.Col c = o.col(x, z);
                // The start is 12 above the column's ground; the target adds 9, 1 and 2 to it, for
                // a 14-tick flight.
                Vec3 a = new Vec3(x + 0.5, c.sol + 12, z + 0.5);
                Vec3 b = a.add(9, 1, 2);
                int t = 14;
                Vec3 v0 = Eclairvol.trajet(a, b, t);
                List<Vec3> l = Eclairvol.simuler(a, v0, t);
                e = FauneS13.ECLAIRVOL.get().create(n);
                e.moveTo(a.x, a.y, a.z, 0f, 0f);
                n.addFreshEntity(e);
                e.setDeltaMovement(v0);
                // The real entity is stepped only when libre accepts the simulated path with these
                // arguments, so the measured gap is never distorted by a collision.
                if (Eclairvol.libre(n, l, 0.40, 0.95, 0)) {
                    for (int k = 0; k < t; k++) {
                        // The ground flag is cleared before each travel call, so all 14 steps move
                        // the entity as airborne. Its final position is then compared to the
                        // target.
                        e.setOnGround(false);
                        e.travel(Vec3.ZERO);
                    }
                    ecartReel = e.position().distanceTo(b);
                } else {
                    ecartReel = -1;
                }
            } finally {
                // Runs even after an exception. The creature is discarded, and each forced chunk
                // is released by unpacking the key: high 32 bits for chunk x, low 32 bits for
                // chunk z.
                if (e != null) e.discard();
                for (long l : forces) {
                    n.setChunkForced((int) (l >> 32), (int) l, false);
                }
            }
        }
        CommandesAtelier.verif(err < 1.0e-6 && ecartReel >= 0
                        && ecartReel < 0.05,
                String.format(java.util.Locale.ROOT,
                        "t269 physique du vol : trajectoire exacte (%d cas, ecart max "
                                + "%.1e bloc) ; contre le vrai mouvement d'une creature "
                                + "en l'air (gravite 0,08, trainee 0,98, frottement 0,91) : "
                                + "arrivee a %.3f bloc du point vise apres 14 tics",
                        cas, err, ecartReel));
    }

    // ---- 6. Le contenu ----
    private static JsonObject lire(String chemin) {
        // Returns null when the resource is missing or cannot be read or parsed. A valid JSON
        // value that is not an object also yields null, because getAsJsonObject throws and the
        // catch handles it.
        try (java.io.InputStream in = TestsT269.class.getResourceAsStream(chemin)) {
            return in == null ? null
                    : JsonParser.parseReader(new InputStreamReader(in,
                            StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception x) {
            return null;
        }
    }

    /**
     * Counts assets from the jar and entries from the server registries, then checks every count
     * against the size of its list.
     */
    static void contenu(MinecraftServer s) {
        String[] objets = {"hole_eclairvol_spawn_egg", "hole_peau_doree_eclairvol",
                "hole_veine_plasma", "hole_bec_eclairvol", "hole_chair_eclairvol",
                "hole_chair_eclairvol_grillee", "hole_visiere_plasma",
                "hole_bottes_bond", "hole_implant_eclairvol"};
        // A missing language file leaves fr or en null, which makes every key count zero instead
        // of throwing.
        JsonObject fr = lire("/assets/fentetia_hole/lang/fr_fr.json");
        JsonObject en = lire("/assets/fentetia_hole/lang/en_us.json");
        int modeles = 0, cles = 0, tex = 0;
        for (String o : objets) {
            modeles += lire("/assets/fentetia_hole/models/item/" + o + ".json") != null
                    ? 1 : 0;
            // Item keys take the form item.fentetia_hole.<name> and must exist in both languages
            // to count.
            String c = "item.fentetia_hole." + o;
            cles += fr != null && en != null && fr.has(c) && en.has(c) ? 1 : 0;
        }
        String[] autres = {"entity.fentetia_hole.hole_eclairvol",
                "item.fentetia_hole.hole_implant_eclairvol.lore",
                "advancements.fentetia_hole.s13.eclairvol_tue.title",
                "advancements.fentetia_hole.s13.pique_paree.description",
                "advancements.fentetia_hole.s13.court_circuit.title",
                "advancements.fentetia_hole.s13.visiere_plasma.title",
                "advancements.fentetia_hole.s13.bottes_bond.title"};
        for (String c : autres) {
            cles += fr != null && en != null && fr.has(c) && en.has(c) ? 1 : 0;
        }
        String[] ts = {"entity/hole/eclairvol", "item/hole/peau_doree_eclairvol",
                "item/hole/veine_plasma", "item/hole/bec_eclairvol",
                "item/hole/chair_eclairvol", "item/hole/chair_eclairvol_grillee",
                "item/hole/visiere_plasma", "item/hole/bottes_bond",
                "item/hole_implant_eclairvol", "models/armor/hole_eclairvol_layer_1",
                "models/armor/hole_eclairvol_layer_2"};
        for (String t : ts) {
            tex += TestsT269.class.getResource("/assets/fentetia_hole/textures/"
                    + t + ".png") != null ? 1 : 0;
        }
        // Recettes et leurs progrès de livre de recettes ; "../" désigne une
        // recette hors du dossier s13.
        String[] rs = {"visiere_plasma", "bottes_bond",
                "chair_eclairvol_grillee", "chair_eclairvol_grillee_fumoir",
                "chair_eclairvol_grillee_feu", "../implant_eclairvol"};
        int recettes = 0, livre = 0;
        for (String r : rs) {
            // A leading "../" leaves the s13 folder: "../implant_eclairvol" becomes
            // hole/implant_eclairvol, while "bottes_bond" becomes hole/s13/bottes_bond. The
            // recipe-book advancement uses the same path under "recipes/".
            String q = r.startsWith("../") ? "hole/" + r.substring(3)
                    : "hole/s13/" + r;
            recettes += s.getRecipeManager().byKey(HoleMod.id(q)).isPresent() ? 1 : 0;
            livre += s.getAdvancements().get(HoleMod.id("recipes/" + q)) != null
                    ? 1 : 0;
        }
        int progres = 0;
        for (String p : new String[] {"eclairvol_tue", "pique_paree",
                "court_circuit", "visiere_plasma", "bottes_bond"}) {
            progres += s.getAdvancements().get(HoleMod.id("hole/s13/" + p)) != null
                    ? 1 : 0;
        }
        // L'implant peut être enregistré sous l'un ou l'autre nom.
        boolean implant = Implants.OBJETS.containsKey("fentetia_hole:hole_implant_eclairvol")
                || Implants.OBJETS.containsKey("fentetia_hole:hole_eclairvol");
        // Nourriture : chair crue 3, grillée 7 avec au moins un effet.
        net.minecraft.world.food.FoodProperties cru = FauneS13.CHAIR_ECLAIRVOL.get()
                .components().get(net.minecraft.core.component.DataComponents.FOOD);
        net.minecraft.world.food.FoodProperties cuit =
                FauneS13.CHAIR_ECLAIRVOL_GRILLEE.get().components().get(
                        net.minecraft.core.component.DataComponents.FOOD);
        // Requires food data on both items: exactly 3 nutrition raw, exactly 7 cooked, and at
        // least one effect on the cooked meat.
        boolean nourriture = cru != null && cuit != null
                && cru.nutrition() == 3 && cuit.nutrition() == 7
                && !cuit.effects().isEmpty();
        // The totals must be exact: 9 models, 16 language keys, 11 textures, 6 recipes with 6 book
        // entries, and 5 advancements. The entity type must also be registered in the MONSTER
        // category.
        CommandesAtelier.verif(modeles == objets.length
                        && cles == objets.length + autres.length && tex == ts.length
                        && recettes == rs.length && livre == rs.length && progres == 5
                        && implant && nourriture
                        && FauneS13.ECLAIRVOL.get().getCategory()
                        == net.minecraft.world.entity.MobCategory.MONSTER,
                "t269 contenu eclairvol : " + modeles + "/" + objets.length
                        + " modeles, " + cles + "/" + (objets.length + autres.length)
                        + " cles fr/en, " + tex + "/" + ts.length
                        + " textures (dont couches visiere/bottes), " + recettes + "/"
                        + rs.length + " recettes (visiere, bottes, chair four/fumoir/feu,"
                        + " implant) + " + livre + " progres de recette, " + progres
                        + "/5 progres, implant " + implant + ", chair 3 / grillee 7"
                        + " + vitesse " + nourriture + " ; oeuf d'apparition");
    }

    // ---- 7. Le monde : éclairvols dans la strate 13 ----
    static <T extends Entity> T poser(ServerLevel n, EntityType<T> type, Vec3 p,
                                      List<Entity> crees) {
        // Creates, positions and adds the entity, and records it in crees so that monde's finally
        // block discards it.
        T e = type.create(n);
        e.moveTo(p.x, p.y, p.z, 0f, 0f);
        n.addFreshEntity(e);
        crees.add(e);
        return e;
    }

    /**
     * Runs eight scenarios in one try block against the live stratum-13 level. The first scenario
     * picks the creature e and its position p, which every later scenario reuses; its bond feeds
     * the second. If the level or terrain is absent, a single failure is recorded and nothing is
     * changed.
     */
    static void monde(MinecraftServer s) {
        ServerLevel n = Strates.strate13(s);
        TerrainStrate13 t = TerrainStrate13.actuel();
        if (n == null || t == null) {
            CommandesAtelier.verif(false, "t269 : S13 absente");
            return;
        }
        Orage o = t.orage;
        // FoudreS13.suspendu stays true for the whole run; the finally block resets it.
        FoudreS13.suspendu = true;
        Set<Long> forces = new HashSet<>();
        List<Entity> crees = new ArrayList<>();
        // A survival-mode fake player with a fixed UUID serves as the prey for pique permission
        // and as the attacker for loot.
        FakePlayer j = FakePlayerFactory.get(n, new GameProfile(
                UUID.fromString("2690a0a0-0000-4000-8000-000000000269"), "[t269]"));
        j.setGameMode(GameType.SURVIVAL);
        try {
            Random r = new Random(269L);
            // 1. L'apparition au bord d'une ravine, hors de l'arrivée et loin
            // de la bordure de l'orage.
            Eclairvol e = null;
            Eclairvol.Vol bond = null;
            int essais = 0;
            int places = 0;
            BlockPos p = null;
            // Tries up to 6000 random columns within 250 blocks of the storm centre. It stops once
            // a bond is found or 25 placements succeed. Columns are rejected if they are arrival
            // columns, ravine columns, within 30 of the storm border (r above rb - 30), or not at
            // a ravine edge per auBord.
            for (int i = 0; i < 6000 && (bond == null) && places < 25; i++) {
                int x = Mth.floor(o.cx + (r.nextDouble() - 0.5) * 500);
                int z = Mth.floor(o.cz + (r.nextDouble() - 0.5) * 500);
                Orage.Col c = o.col(x, z);
                if (c.arrivee || c.ravine > 0 || c.r > c.rb - 30
                        || !EclairvolsS13.auBord(o, x, z)) {
                    continue;
                }
                essais++;
                TestsT266.forcer(n, forces, x, z);
                // Forces the surrounding 3x3 block of chunks, so the placement search and the bond
                // search can read the ravine around the column.
                for (int dx = -16; dx <= 16; dx += 16) {
                    for (int dz = -16; dz <= 16; dz += 16) {
                        TestsT266.forcer(n, forces, x + dx, z + dz);
                    }
                }
                // place searches from 10 above to 10 below the column's ground. Only a successful
                // placement counts toward the 25.
                BlockPos q = EclairvolsS13.place(n, x, z, c.sol + 10, c.sol - 10);
                if (q == null) continue;
                places++;
                Eclairvol f = EclairvolsS13.installer(n, q, n.getRandom());
                if (f == null) continue;
                crees.add(f);
                // Jusqu'à 40 essais de bond pour cet éclairvol.
                int k = 0;
                // bond persists across columns, so once one creature finds a bond, both this loop
                // and the outer search end.
                for (; k < 40 && (bond == null); k++) {
                    bond = f.chercherBond(null);
                }
                // The first installed creature is kept as a fallback. It is replaced only by one
                // that found a bond, so whenever bond is non-null it belongs to e.
                if (e == null || bond != null) {
                    e = f;
                    p = q;
                }
            }
            if (e == null) {
                CommandesAtelier.verif(false, "t269 apparition : aucune place au bord "
                        + "d'une ravine (" + essais + " colonnes)");
                return;
            }
            // Refus : loin de toute ravine, puis au fond.
            BlockPos loin = null, dans = null;
            // Looks for a column far from any ravine and one deep inside a ravine (depth above
            // 0.3). Because of the else-if, one column can fill at most one of the two. Both must
            // then be refused by place, even over the wide search range of 300 down to -60.
            for (int i = 0; i < 6000 && (loin == null || dans == null); i++) {
                int x = Mth.floor(o.cx + (r.nextDouble() - 0.5) * 500);
                int z = Mth.floor(o.cz + (r.nextDouble() - 0.5) * 500);
                Orage.Col c = o.col(x, z);
                if (loin == null && c.ravine == 0 && !c.arrivee
                        && !EclairvolsS13.auBord(o, x, z)) {
                    loin = new BlockPos(x, c.sol, z);
                } else if (dans == null && c.ravine > 0.3) {
                    dans = new BlockPos(x, c.sol, z);
                }
            }
            boolean refus = loin != null && dans != null
                    && EclairvolsS13.place(n, loin.getX(), loin.getZ(), 300, -60) == null
                    && EclairvolsS13.place(n, dans.getX(), dans.getZ(), 300, -60) == null;
            // Densité : refusé à 30 blocs d'un autre, permis à 60, et plafond
            // de deux.
            Vec3 ici = Vec3.atBottomCenterOf(p);
            // With one creature at p, a spot 30 blocks away is refused and one 60 away is allowed.
            // With a second creature 70 blocks off, a spot 60 away along z, about 92 from that
            // second one, is refused. Since 60 alone was allowed, that refusal shows the cap of
            // two.
            boolean dens = !EclairvolsS13.permis(List.of(ici), p.offset(30, 0, 0))
                    && EclairvolsS13.permis(List.of(ici), p.offset(60, 0, 0))
                    && !EclairvolsS13.permis(List.of(ici,
                    ici.add(70, 0, 0)), p.offset(0, 0, 60));
            // The block under the spawn must be sturdy on top, and the creature's maximum health
            // must be exactly 22.
            CommandesAtelier.verif(n.getBlockState(p.below()).isFaceSturdy(n,
                            p.below(), Direction.UP) && refus && dens
                            && e.getMaxHealth() == 22f,
                    "t269 apparition S13 : eclairvol pose " + p.toShortString()
                            + " au bord d'une ravine (" + essais + " colonnes, "
                            + places + " places), refuse loin des ravines et au fond ("
                            + refus + "), densite (refuse a 30, permis a 60,"
                            + " plafond 2) " + dens + ", " + e.getMaxHealth() + " PV");

            // 2. Le bond : la trajectoire franchit le vide, arrive au point
            // visé et ne touche aucun bloc.
            boolean franchi = bond != null && Eclairvol.franchit(n,
                    bond.depart(), bond.arrivee());
            // lb stays empty without a bond; the && chain below tests bond first, so lb.get is
            // never reached in that case.
            List<Vec3> lb = bond == null ? List.of()
                    : Eclairvol.simuler(bond.depart(), bond.vitesse(), bond.tics());
            // The bond must cross the void per franchit, its simulation must end within 1e-6 of
            // the arrival point, and libre must accept the path.
            CommandesAtelier.verif(bond != null && franchi
                            && lb.get(bond.tics()).distanceTo(bond.arrivee()) < 1.0e-6
                            && Eclairvol.libre(n, lb, 0.40, 0.95, 1),
                    "t269 bond par-dessus une ravine : "
                            + (bond == null ? "aucun trouve" :
                            String.format(java.util.Locale.ROOT,
                                    "%.1f blocs (%s -> %s), %d tics, sommet +%.1f, vide"
                                            + " franchi %s, vol libre de tout bloc",
                                    Math.hypot(bond.arrivee().x - bond.depart().x,
                                            bond.arrivee().z - bond.depart().z),
                                    BlockPos.containing(bond.depart()).toShortString(),
                                    BlockPos.containing(bond.arrivee()).toShortString(),
                                    bond.tics(),
                                    Eclairvol.sommet(lb) - Math.max(
                                            bond.depart().y, bond.arrivee().y),
                                    franchi)));
            // 3. La pique : dégâts de base, surcharge par un éclair proche,
            // parade au bouclier.
            Vec3 base = e.position();
            // The three zombies stand 2 blocks around the creature. Their base armour is set to 0
            // so that the damage dealt equals the raw pique values.
            Zombie z1 = poser(n, EntityType.ZOMBIE, base.add(2, 0, 0), crees);
            Zombie z2 = poser(n, EntityType.ZOMBIE, base.add(-2, 0, 0), crees);
            Zombie z3 = poser(n, EntityType.ZOMBIE, base.add(0, 0, 2), crees);
            for (Zombie zz : List.of(z1, z2, z3)) {
                zz.getAttribute(net.minecraft.world.entity.ai.attributes
                        .Attributes.ARMOR).setBaseValue(0);
            }
            float p1 = z1.getHealth();
            e.frapperPique(z1, false);
            float d1 = p1 - z1.getHealth();
            // A flash 3 blocks away must reach exactly this one creature and leave it surcharged.
            int rev = Eclairvol.eclair(List.of(e), e.position().add(3, 0, 0));
            boolean surch = e.surchargeServeur() > 0;
            // Cleared so that no invulnerability window on the second zombie can absorb the
            // charged hit.
            z2.invulnerableTime = 0;
            float p2 = z2.getHealth();
            e.frapperPique(z2, false);
            // The charged pique must deal 8 plus a 4-point bonus, 12 in all, and the surcharge
            // must then read 0, consumed by that hit.
            float d2 = p2 - z2.getHealth();
            // Parade au bouclier levé : étourdi en retour.
            float p3 = z3.getHealth();
            int parades = Eclairvol.parades;
            // The true argument marks a raised shield. The parry must raise the static parades
            // counter by one and leave the creature stunned for 60 ticks in state 4.
            boolean paree = e.frapperPique(z3, true);
            CommandesAtelier.verif(Math.abs(d1 - 8f) < 0.01f && rev == 1 && surch
                            && Math.abs(d2 - 8f - 4f) < 0.01f
                            && e.surchargeServeur() == 0 && paree
                            && Eclairvol.parades == parades + 1
                            && e.etourdi() == 60 && e.etat() == 4,
                    "t269 pique : " + d1 + " PV ; surcharge par un eclair a 3 "
                            + "blocs -> " + d2 + " PV (bonus consomme) ; paree au "
                            + "bouclier : etourdi " + e.etourdi() + " tics ("
                            + z3.getHealth() + "/" + p3 + ")");

            // 4. La foudre : insensible et surchargé.
            Eclairvol e2 = poser(n, FauneS13.ECLAIRVOL.get(), base.add(4, 0, 4), crees);
            float pv = e2.getHealth();
            // Lightning damage of 5 must be refused, leaving health unchanged, while the creature
            // still becomes surcharged.
            boolean blesse = e2.hurt(n.damageSources().lightningBolt(), 5f);
            // Un éclair à 30 blocs le révèle sans le surcharger ; à 60, rien.
            Eclairvol e3 = poser(n, FauneS13.ECLAIRVOL.get(), base.add(-4, 0, 4), crees);
            // eclair returns how many creatures it reached: 1 at 30 blocks but without surcharge,
            // and 0 at 60 blocks.
            int a30 = Eclairvol.eclair(List.of(e3), e3.position().add(30, 0, 0));
            boolean s30 = e3.surchargeServeur() > 0;
            Eclairvol e4 = poser(n, FauneS13.ECLAIRVOL.get(), base.add(-4, 0, -4), crees);
            int a60 = Eclairvol.eclair(List.of(e4), e4.position().add(60, 0, 0));
            // Opacité dans la brume, dans l'éclair et en fuite.
            float brume = Eclairvol.opacite((byte) 0, 0f, false);
            float eclaire = Eclairvol.opacite((byte) 0, 30f, false);
            float fuite = Eclairvol.opacite((byte) 3, 0f, false);
            CommandesAtelier.verif(!blesse && e2.getHealth() == pv
                            && e2.surchargeServeur() > 0 && a30 == 1 && !s30
                            && a60 == 0 && brume < 0.2f && eclaire == 1f
                            && fuite < brume,
                    String.format(java.util.Locale.ROOT,
                            "t269 foudre : insensible (%.0f/%.0f) et surcharge ; un"
                                    + " eclair a 30 blocs le revele sans le surcharger, a"
                                    + " 60 rien ; opacite brume %.2f, dans l'eclair %.2f,"
                                    + " en fuite %.2f",
                            e2.getHealth(), pv, brume, eclaire, fuite));

            // 5. La décharge d'un cerf blanc chargé sur un éclairvol.
            CerfBlanc cerf = poser(n, FauneS13.CERF.get(), base.add(4, 0, -4), crees);
            // After cerf.charge(1), decharger on the creature must raise the courts counter by
            // one, stun it for 50 ticks and deal 8 damage. While stunned, doHurtTarget must fail.
            cerf.charge(1);
            Eclairvol e5 = poser(n, FauneS13.ECLAIRVOL.get(), base.add(6, 0, -4), crees);
            float p5 = e5.getHealth();
            int courts = Eclairvol.courts;
            boolean dech = cerf.decharger(e5);
            CommandesAtelier.verif(dech && Eclairvol.courts == courts + 1
                            && e5.etourdi() == 50
                            && Math.abs((p5 - e5.getHealth()) - 8f) < 0.01f
                            && !e5.doHurtTarget(z1),
                    "t269 court-circuit : la decharge d'un cerf blanc ("
                            + (p5 - e5.getHealth()) + " PV) l'etourdit "
                            + e5.etourdi() + " tics et le revele ; etourdi, "
                            + "il ne mord plus");

            // 6. Le pieu paratonnerre : la pique est interdite près d'un pieu
            // et permise de nouveau une fois le pieu retiré.
            j.moveTo(base.x, base.y, base.z);
            // Pique permission is checked with the fake player at base, with no stake nearby.
            boolean avantPieu = Eclairvol.piquePermise(n, j);
            BlockPos pieu = null;
            // Scans seven heights and ten horizontal offsets, at most about 4 blocks out, for an
            // air block on a sturdy floor. It stops at the first match.
            for (int dy = -3; dy <= 3 && (pieu == null); dy++) {
                for (int[] o2 : new int[][] {{3, 0}, {-3, 0}, {0, 3}, {0, -3},
                        {2, 2}, {-2, 2}, {2, -2}, {-2, -2}, {4, 0}, {0, 4}}) {
                    BlockPos q = BlockPos.containing(base).offset(o2[0], dy, o2[1]);
                    if (n.getBlockState(q).isAir() && n.getBlockState(q.below())
                            .isFaceSturdy(n, q.below(), Direction.UP)) {
                        pieu = q;
                        break;
                    }
                }
            }
            boolean avecPieu = true, apres = false;
            if (pieu != null) {
                BlockState ancien = n.getBlockState(pieu);
                // The stake is placed with flag 3, which updates the block and notifies clients.
                // Permission must then be refused. The previous state is restored before the third
                // check, which must allow the pique again.
                n.setBlock(pieu, FauneS13.PIEU.get().defaultBlockState(), 3);
                avecPieu = Eclairvol.piquePermise(n, j);
                n.setBlock(pieu, ancien, 3);
                apres = Eclairvol.piquePermise(n, j);
            }
            // Jamais sur un joueur en créatif comme proie.
            FakePlayer cr = FakePlayerFactory.get(n, new GameProfile(
                    UUID.fromString("2690a0a0-0000-4000-8000-0000000002c9"), "[t269c]"));
            cr.setGameMode(GameType.CREATIVE);
            cr.moveTo(base.x + 30, base.y, base.z);
            CommandesAtelier.verif(pieu != null && avantPieu && !avecPieu && apres
                            && !Eclairvol.piquePermise(n, cr),
                    "t269 pieu paratonnerre : proie a cote d'un pieu (6 blocs)"
                            + " -> pas de pique ; pieu retire -> pique permise ;"
                            + " jamais sur un joueur en creatif");
            // 7. Les bottes de bond : chute de 8 blocs sans mal, et sans les
            // bottes des dégâts.
            Zombie zb = poser(n, EntityType.ZOMBIE, base.add(0, 0, -6), crees);
            Zombie zs = poser(n, EntityType.ZOMBIE, base.add(2, 0, -6), crees);
            zb.setItemSlot(net.minecraft.world.entity.EquipmentSlot.FEET,
                    new net.minecraft.world.item.ItemStack(FauneS13.BOTTES.get()));
            zb.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD,
                    new net.minecraft.world.item.ItemStack(FauneS13.VISIERE.get()));
            float pb = zb.getHealth(), ps = zs.getHealth();
            zb.causeFallDamage(8f, 1f, n.damageSources().fall());
            zs.causeFallDamage(8f, 1f, n.damageSources().fall());
            CommandesAtelier.verif(zb.getHealth() == pb && zs.getHealth() < ps
                            && Eclairvol.bottes(zb) && Eclairvol.visiere(zb),
                    "t269 bottes de bond : chute de 8 blocs sans mal ("
                            + zb.getHealth() + "/" + pb + "), sans bottes "
                            + zs.getHealth() + "/" + ps + " ; visiere portee "
                            + "reconnue (les eclairvols a 24 blocs luisent)");

            // 8. Le butin sur 400 tirages, un sur deux avec l'éclairvol en feu.
            LootTable table = s.reloadableRegistries().getLootTable(e.getLootTable());
            int peau = 0, becs = 0;
            int cru = 0, cuit = 0, veines = 0, pMin = 99, pMax = 0, vMin = 99, vMax = 0;
            for (int i = 0; i < 400; i++) {
                // Even draws have the creature not burning; odd draws give it 100 fire ticks. That
                // split is why raw meat is counted only on even draws and cooked meat only on odd
                // ones.
                e.setRemainingFireTicks(i % 2 == 0 ? 0 : 100);
                LootParams lp = new LootParams.Builder(n)
                        .withParameter(LootContextParams.THIS_ENTITY, e)
                        .withParameter(LootContextParams.ORIGIN, e.position())
                        .withParameter(LootContextParams.DAMAGE_SOURCE,
                                n.damageSources().playerAttack(j))
                        .withParameter(LootContextParams.ATTACKING_ENTITY, j)
                        .withParameter(LootContextParams.LAST_DAMAGE_PLAYER, j)
                        .create(LootContextParamSets.ENTITY);
                int pe = 0, ve = 0;
                // Hide and plasma vein amounts are summed per draw, and their per-draw minimum and
                // maximum tracked. Meat and beaks are counted per stack, not per item count.
                for (net.minecraft.world.item.ItemStack it : table.getRandomItems(lp)) {
                    if (it.is(FauneS13.PEAU_DOREE.get())) {
                        pe += it.getCount();
                    } else if (it.is(FauneS13.CHAIR_ECLAIRVOL.get())) {
                        cru += i % 2 == 0 ? 1 : 0;
                    } else if (it.is(FauneS13.CHAIR_ECLAIRVOL_GRILLEE.get())) {
                        cuit += i % 2 == 1 ? 1 : 0;
                    } else if (it.is(FauneS13.VEINE.get())) {
                        ve += it.getCount();
                    } else if (it.is(FauneS13.BEC.get())) {
                        becs++;
                    }
                }
                peau += pe;
                veines += ve;
                pMin = Math.min(pMin, pe);
                pMax = Math.max(pMax, pe);
                vMin = Math.min(vMin, ve);
                vMax = Math.max(vMax, ve);
            }
            // Clears the fire set by the last odd draw, so the creature is not left burning.
            e.setRemainingFireTicks(0);
            // Each passing range is exact: hide 1 to 2 per draw, one raw stack on every one of the
            // 200 cold draws, one cooked stack on every one of the 200 burning draws, and veins 0
            // to 2. Beak stacks must fall strictly between 100 and 185 of 400, around the 140
            // expected at 35 percent.
            CommandesAtelier.verif(pMin == 1 && pMax == 2 && cru == 200 && cuit == 200
                            && vMin == 0 && vMax == 2 && becs > 100 && becs < 185,
                    "t269 butin (400 tirages, joueur sans pillage) : peau doree "
                            + pMin + "-" + pMax + ", chair crue " + cru + "/200, "
                            + "grillee si en feu " + cuit + "/200, "
                            + "veines de plasma " + vMin + "-" + vMax + " ("
                            + veines + "), bec " + becs + "/400 (35 %)");
        } finally {
            // Runs even after an early return inside the try. It releases the lightning
            // suspension, discards every entity still present, and unforces each recorded chunk by
            // the same high and low 32-bit unpacking.
            FoudreS13.suspendu = false;
            for (Entity e : crees) {
                if (!e.isRemoved()) e.discard();
            }
            for (long l : forces) {
                n.setChunkForced((int) (l >> 32), (int) l, false);
            }
        }
    }
}
