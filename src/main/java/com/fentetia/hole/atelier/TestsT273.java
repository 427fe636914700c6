/*
 * Runs the gouttelin self-checks in four groups. The first group runs leg placement, gait,
 * uneven-ground walking and jump simulations on hand-built TestsT267.Monde block grids. The second
 * checks content against classpath resources and server registries, and the third checks live
 * behaviour on the S13 level. lancer calls the six stages in a fixed order, and each stage reports
 * through CommandesAtelier.verif with a French line carrying its measured counts. monde is the
 * only stage that changes the real world: it records every block it replaces, every chunk it
 * forces and the entity list it builds, and undoes them in its finally block.
 */
package com.fentetia.hole.atelier;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.faune.s13.FauneS13;
import com.fentetia.hole.faune.s13.GourdePluie;
import com.fentetia.hole.faune.s13.Gouttelin;
import com.fentetia.hole.faune.s13.GouttelinsS13;
import com.fentetia.hole.faune.s13.PattesFaucheux;
import com.fentetia.hole.faune.s13.PattesGouttelin;
import com.fentetia.hole.faune.s13.PerleOrage;
import com.fentetia.hole.implant.Implants;
import com.fentetia.hole.pont.BlocTablier;
import com.fentetia.hole.pont.Ponts;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate13.ChardonOrage;
import com.fentetia.hole.strate13.FoudreS13;
import com.fentetia.hole.strate13.Orage;
import com.fentetia.hole.strate13.Strate13;
import com.fentetia.hole.strate13.TerrainStrate13;
import com.fentetia.hole.succes.Succes;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/**
 * t273 — le gouttelin (S13) : pattes articulees a deux segments (poses sur le
 * plat, dalles, escaliers, bord de ravine, tablier de pont), allure sur le
 * plat, marche sur un relief hache, saut de grenouille ; puis le contenu
 * (modeles, cles fr/en, textures, recettes, progres, nourriture) et le
 * comportement dans le monde (apparition, bulle, eau fulguree, presage,
 * pompier, arrosage, bulle crevee, puisage, gourde, perle d'orage, butin).
 */
final class TestsT273 {
    private TestsT273() {}

    /**
     * The four simulation stages need no server; contenu needs the recipe manager and
     * advancements, and monde needs the S13 level, so the server is passed only to those two.
     */
    static void lancer(MinecraftServer serveur) {
        try {
            pattes();
            allure();
            marche();
            saut();
            contenu(serveur);
            monde(serveur);
        } catch (RuntimeException e) {
            // Any RuntimeException from any stage ends the whole run here, so the stages after the
            // failing one are skipped. The exception is logged with its stack and then reported as
            // one failed check carrying its text.
            HoleMod.LOGGER.error("t273", e);
            CommandesAtelier.verif(false, "t273 : exception " + e);
        }
    }

    /** Bilan d'une pose : doigts sur le dessus exact reellement libre de la
     *  surface, doigts mal poses, sans appui a portee (libres), segments
     *  exacts, pattes non ecrasees. */
    record Bilan(int dessus, int faux, int segments, int pli, int libres, String note) {}

    /**
     * Scores one leg pose for four legs. For each leg it rebuilds the hip from the body position
     * and yaw, and derives the knee from hip and foot with PattesGouttelin.genou. It then sorts
     * the foot into exactly one of libre, dessus or faux. Segment exactness and non-crushing are
     * counted separately, so a leg can be libre and still count in seg and pli.
     */
    static Bilan verifier(TestsT267.Monde mon, PattesGouttelin patte, Vec3 pos, float lacet) {
        int dessus = 0;
        int faux = 0;
        int seg = 0;
        int pli = 0;
        int libres = 0;
        StringBuilder note = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            Vec3 pied = patte.pied[i];
            Vec3 hanche = patte.hanche(i, pos, lacet);
            Vec3 genou = PattesGouttelin.genou(i, hanche, pied, lacet);
            // pied a portee et jamais au-dela ; segments conserves
            if (Math.abs(genou.distanceTo(hanche) - PattesGouttelin.L1[i]) < 1.0E-6
                    && Math.abs(pied.distanceTo(genou) - PattesGouttelin.L2[i]) < 1.0E-6
                    && pied.distanceTo(hanche) <= PattesGouttelin.PORTEE[i] + 1.0E-6) {
                seg++;
            }
            // A leg counts as folded, not crushed, when the hip is at least about 0.12 above the
            // foot. The threshold 0.119999 lets an exact 0.12 pass despite rounding.
            if (hanche.y - pied.y >= 0.119999) pli++;
            // The surface is probed from a millimetre above the foot, so a foot resting exactly on
            // a top gives v equal to pied.y. The dessus test compares the two within 1e-6.
            double v = TestsT267.haut(mon, pied.x, pied.z, pied.y + 0.001);
            if (patte.face[i] == null) {
                libres++;
                note.append(String.format(Locale.ROOT, " p%d libre", i));
            } else if (patte.face[i] == Direction.UP && Math.abs(v - pied.y) < 1.0E-6
                    && PattesFaucheux.tient(mon, pied, Direction.UP)
                    && !PattesFaucheux.dedans(mon, pied.add(0, 0.001, 0))) {
                dessus++;
            } else {
                // Every other case is misplaced, and the note records the face plus foot height
                // against probed height (for example " p2:NORTH 65.000/65.500") for the report.
                faux++;
                note.append(String.format(Locale.ROOT, " p%d:%s %.3f/%.3f",
                        i, patte.face[i], pied.y, v));
            }
        }
        return new Bilan(dessus, faux, seg, pli, libres, note.toString());
    }

    /**
     * The default requires all four fingers on exact tops, which with faux == 0 also forbids any
     * libre leg.
     */
    static PattesGouttelin essai(TestsT267.Monde mon, String nom, Vec3 pos, float lacet) {
        return essai(mon, nom, pos, lacet, 4);
    }

    /**
     * Builds fresh legs, poses them once with poser, and checks the result. It passes when at
     * least min fingers are on tops, none are misplaced, and all four legs have exact segments and
     * are not crushed. With min 3 one leg may hang free; with 4 none may. The legs are returned so
     * callers can test tangage or foot heights further.
     */
    static PattesGouttelin essai(TestsT267.Monde mon, String nom, Vec3 pos,
                                 float lacet, int min) {
        PattesGouttelin patte = new PattesGouttelin();
        patte.poser(mon, pos, lacet);
        Bilan b = verifier(mon, patte, pos, lacet);
        CommandesAtelier.verif(b.dessus >= min && b.faux == 0 && b.segments == 4 && b.pli == 4,
                String.format(Locale.ROOT, "t273 pattes %s : %d/4 doigts sur le dessus exact "
                                + "d'un bloc (%d mal poses, %d sans appui a portee), "
                                + "segments exacts %d/4, patte jamais ecrasee %d/4, "
                                + "corps %+.2f bloc, tangage %+.1f deg%s", nom,
                        b.dessus, b.faux, b.libres, b.segments, b.pli, patte.hauteur,
                        Math.toDegrees(patte.tangage), b.note));
        return patte;
    }

    /**
     * Runs six static terrains through essai and adds extra checks on spread and body pitch where
     * the shape calls for them.
     */
    static void pattes() {
        // plat
        TestsT267.Monde mon = new TestsT267.Monde();
        // A 13 by 13 floor of columns; the body is placed at y 65 on its top.
        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) mon.colonne(x, z, 60, 64);
        }
        PattesGouttelin patte = essai(mon, "plat", new Vec3(0.5, 65, 0.5), 0);
        // Distance on the ground between feet 0 and 1. It must exceed 0.58, so the feet stand
        // wider than the hips. The 0.38 in the message is a fixed figure, not measured.
        double ecart = patte.pied[0].subtract(patte.pied[1]).horizontalDistance();
        // On flat ground the body pitch must be zero to within 1e-9.
        CommandesAtelier.verif(Math.abs(patte.tangage) < 1.0E-9 && ecart > 0.5800000000000001,
                String.format(Locale.ROOT, "t273 pattes etalees sur le plat : %.2f bloc "
                        + "entre les mains (hanches %.2f), corps droit", ecart, 0.38));
        // The off-centre positions with yaws 37 and 210 check placement away from block-aligned
        // axes.
        essai(mon, "plat lacet 37", new Vec3(0.2, 65, 0.7), 37);
        essai(mon, "plat lacet 210", new Vec3(0.7, 65, 0.3), 210);

        // demi-marches : avant sur la dalle, arriere en bas -> cabre, les pieds
        // arrieres se posent sur le bas
        TestsT267.Monde demi = new TestsT267.Monde();
        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) {
                demi.colonne(x, z, 60, 64);
                // Bottom slabs on every z >= 1 make a 0.5 step up along +z.
                if (z >= 1) demi.mettre(x, 65, z, Blocks.STONE_SLAB.defaultBlockState());
            }
        }
        // The body sits 0.05 past the slab edge at y 65.5, facing yaw 0. The test then needs foot
        // 0 exactly on the slab top (65.5), foot 2 exactly on the lower floor (65.0), and a pitch
        // above 0.3 rad. These are exact double comparisons.
        Vec3 pos = new Vec3(0.5, 65.5, 1.05);
        PattesGouttelin patteMarche =
                essai(demi, "sur une demi-marche (avant sur la dalle, arriere en bas)", pos, 0);
        CommandesAtelier.verif(patteMarche.tangage > 0.3 && patteMarche.pied[0].y == 65.5
                        && patteMarche.pied[2].y == 65.0,
                String.format(Locale.ROOT, "t273 pattes sur la demi-marche : avant %.2f, "
                        + "arriere %.2f, corps cabre %.1f deg", patteMarche.pied[0].y,
                        patteMarche.pied[2].y, Math.toDegrees(patteMarche.tangage)));

        // descente : vers le nord, les pattes avant sont les plus basses
        PattesGouttelin patteDescente =
                essai(demi, "descente de demi-marche (demi-tour)", new Vec3(0.5, 65.5, 1.05), 180);
        CommandesAtelier.verif(patteDescente.tangage < -0.3, "t273 pattes en descente : corps plonge "
                + String.format(Locale.ROOT, "%.1f deg", Math.toDegrees(patteDescente.tangage)));

        // relief au hasard : dalles et marches melees, quatre positions
        TestsT267.Monde haché = new TestsT267.Monde();
        // Seed 2731 makes the terrain repeat. For each cell k picks nothing (0, 4, 5), a bottom
        // slab (1), a top slab (2) or a bottom stair (3). A direction is drawn for every cell even
        // when unused, so removing that draw would change the whole terrain.
        java.util.Random alea = new java.util.Random(2731);
        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) {
                haché.colonne(x, z, 60, 64);
                int k = alea.nextInt(6);
                Direction d = Direction.from2DDataValue(alea.nextInt(4));
                if (k == 1) haché.mettre(x, 65, z, Blocks.STONE_SLAB.defaultBlockState());
                else if (k == 2) {
                    haché.mettre(x, 65, z, Blocks.STONE_SLAB.defaultBlockState()
                            .setValue(net.minecraft.world.level.block.SlabBlock.TYPE,
                                    net.minecraft.world.level.block.state.properties.SlabType.TOP));
                } else if (k == 3) {
                    haché.mettre(x, 65, z, TestsT267.marcheEsc(d, net.minecraft.world.level.block.state.properties.Half.BOTTOM));
                }
            }
        }
        // Four fixed cells are tried. A cell whose probed top is above 65.6 is skipped, so only
        // floor or half-height tops are tested. Yaw is x*47 + z*13 degrees, for example 68 for
        // cell (2, -2), and one free leg is allowed (min 3).
        for (int[] c : new int[][] {{0, 0}, {2, -2}, {-3, 2}, {1, 3}}) {
            double y = TestsT267.haut(haché, c[0] + 0.5, c[1] + 0.5, 67);
            if (y > 65.6) continue;
            essai(haché, "dalles et escaliers " + c[0] + "," + c[1],
                    new Vec3(c[0] + 0.5, y, c[1] + 0.5), c[0] * 47f + c[1] * 13f, 3);
        }

        // bord de ravine : le cote gauche au-dessus du vide
        TestsT267.Monde ravine = new TestsT267.Monde();
        for (int x = -6; x <= 6; x++) {
            // Columns for x <= 0 reach 64 and those for x > 0 only 39, a 25-block drop at x = 1.
            // Placed at x 0.72 with all four fingers required on tops, legs over the drop must
            // find the upper edge.
            for (int z = -6; z <= 6; z++) ravine.colonne(x, z, 30, x <= 0 ? 64 : 39);
        }
        essai(ravine, "bord de ravine (cote gauche au-dessus du vide)",
                new Vec3(0.72, 65, 0.5), 0);

        // tablier de pont : hauteurs croissantes puis decroissantes, lacet 90
        TestsT267.Monde pont = new TestsT267.Monde();
        // Deck HAUT values by x from -6 to 6 (index x + 6): 4 rising by 2 to 16 at x 0, then back
        // to 4, over two rows z 0 and 1.
        int[] boutisse = {4, 6, 8, 10, 12, 14, 16, 14, 12, 10, 8, 6, 4};
        for (int x = -6; x <= 6; x++) {
            for (int z = 0; z <= 1; z++) {
                pont.mettre(x, 64, z, Ponts.TABLIER.get().defaultBlockState()
                        .setValue(BlocTablier.HAUT, boutisse[x + 6]));
            }
        }
        // z = 1 is the seam between the two deck rows; the height is probed from 80 down at x 2.5,
        // on the rising part.
        double y = TestsT267.haut(pont, 2.5, 1, 80);
        essai(pont, "tablier de pont", new Vec3(2.5, y, 1), 90);
    }

    /** Allure de salamandre sur le plat (pas, trot, fuite) : diagonales
     *  ensemble, toujours 2 pieds poses, aucune urgence. */
    static void allure() {
        TestsT267.Monde mon = new TestsT267.Monde();
        // A strip 69 blocks long covers 200 tics at the top speed of 0.16, that is 32 blocks,
        // without leaving the floor.
        for (int x = -8; x <= 60; x++) {
            for (int z = -4; z <= 4; z++) mon.colonne(x, z, 62, 64);
        }
        StringBuilder sb = new StringBuilder();
        boolean ok = true;
        // Four speeds; the two above 0.1 pass true as the last maj argument, the run case.
        for (double v : new double[] {0.04, 0.08, 0.12, 0.16}) {
            PattesGouttelin patte = new PattesGouttelin();
            Vec3 pos = new Vec3(0.5, 65, 0.5);
            // min starts at 9, above any possible count of planted feet (at most 4), so the first
            // measured tic always lowers it.
            int min = 9;
            int u0 = 0;
            int diag = 0;
            // Tics 0 to 30 are warm-up, and the urgency counter is snapshotted at tic 30.
            // Measuring runs over tics 31 to 199, which is 169 tics, so diag == 169 means the
            // diagonals matched on every measured tic.
            for (int t = 0; t < 200; t++) {
                Vec3 np = pos.add(v, 0, 0);
                Vec3 vit = np.subtract(pos);
                pos = np;
                // Yaw -90 faces +x, the direction of the motion.
                patte.maj(mon, pos, -90, vit, v > 0.1);
                if (t == 30) u0 = patte.urgences;
                if (t > 30) {
                    int k = 0;
                    // A foot counts as planted when its phase is 0 and it has a face.
                    for (int i = 0; i < 4; i++) k += patte.phase[i] == 0 && patte.face[i] != null ? 1 : 0;
                    min = Math.min(min, k);
                    // Legs 0 and 3, and legs 1 and 2, must be in the same state (both swinging or
                    // both planted) on the same tic.
                    diag += ((patte.phase[0] > 0) == (patte.phase[3] > 0))
                            && ((patte.phase[1] > 0) == (patte.phase[2] > 0)) ? 1 : 0;
                }
            }
            // Each speed needs at least two planted feet at all times, no new urgencies after tic
            // 30, all 169 diagonal matches and more than 20 steps.
            boolean reussi = min >= 2 && patte.urgences == u0 && diag == 169 && patte.pas > 20;
            ok &= reussi;
            sb.append(String.format(Locale.ROOT,
                    " v%.2f:%s min %d poses, urgences %d, diagonales %d/169, %d pas",
                    v, reussi ? "ok" : "KO", min, patte.urgences - u0, diag, patte.pas));
        }
        CommandesAtelier.verif(ok, "t273 allure de salamandre sur le plat (pas, trot, fuite) : diagonales "
                + "ensemble, toujours 2 pieds poses, aucune urgence :" + sb);
    }

    /** Deplacement sur un relief hache, pas et course : des zones 2x2 de
     *  niveau melange (0/+1), quelques dalles — invariants a chaque tic. */
    static void marche() {
        TestsT267.Monde mon = new TestsT267.Monde();
        java.util.Random alea = new java.util.Random(2732);
        // Seed 2732 gives 2 by 2 tiles whose top is 64 or 65 at random. Each column also has a 1
        // in 7 chance of a bottom slab above it, giving steps of a half or a whole block.
        for (int x = -10; x <= 50; x += 2) {
            for (int z = -10; z <= 10; z += 2) {
                int hauteur = 64 + alea.nextInt(2);
                for (int da = 0; da < 2; da++) {
                    for (int dc = 0; dc < 2; dc++) {
                        mon.colonne(x + da, z + dc, 58, hauteur);
                        if (alea.nextInt(7) == 0) {
                            mon.mettre(x + da, hauteur + 1, z + dc,
                                    Blocks.STONE_SLAB.defaultBlockState());
                        }
                    }
                }
            }
        }
        // Walk at 0.07 then run at 0.14, each with fresh legs.
        for (boolean course : new boolean[] {false, true}) {
            PattesGouttelin patte = new PattesGouttelin();
            double vitesse = course ? 0.14 : 0.07;
            // The start height is probed from 90, above any column.
            Vec3 pos = new Vec3(0.5, TestsT267.haut(mon, 0.5, 0.5, 90), 0.5);
            int tics = 0;
            int glisses = 0;
            int enfonces = 0;
            int faux = 0;
            int volDedans = 0;
            int horsPortee = 0;
            int ecrases = 0;
            int poses = 0;
            double tMax = 0;
            Vec3[] avant = new Vec3[4];
            // It stops at x 40 or after 4000 tics. At 0.07 from x 0.5 that is about 39.5 / 0.07 ≈
            // 565 tics.
            while (pos.x < 40 && tics < 4000) {
                tics++;
                double nx = pos.x + vitesse;
                // z follows a sine of amplitude 2 around 0.5, so the path weaves between -1.5 and
                // 2.5 and the yaw keeps changing.
                double nz = 0.5 + Math.sin(pos.x * 0.15) * 2.0;
                // The probe starts 1.2 above the current body, so a one-block rise is still found.
                // If nothing is found (NaN), the body keeps its height.
                double ny = TestsT267.haut(mon, nx, nz, pos.y + 1.2);
                if (Double.isNaN(ny)) ny = pos.y;
                Vec3 np = new Vec3(nx, ny, nz);
                Vec3 vit = np.subtract(pos);
                // Yaw from the motion: moving along +x gives atan2(-vx, 0) = -90 degrees, the same
                // convention allure uses.
                float lacet = (float) Math.toDegrees(Math.atan2(-vit.x, vit.z));
                pos = np;
                // Feet and their planted state are saved before maj so a planted foot that moves
                // during the tic can be caught.
                boolean[] posesAvant = new boolean[4];
                for (int i = 0; i < 4; i++) {
                    avant[i] = patte.pied[i];
                    posesAvant[i] = patte.pied[i] != null && patte.phase[i] == 0
                            && patte.face[i] != null;
                }
                patte.maj(mon, pos, lacet, vit, course);
                tMax = Math.max(tMax, Math.abs(patte.tangage));
                for (int i = 0; i < 4; i++) {
                    Vec3 p = patte.pied[i];
                    Vec3 h = patte.hanche(i, pos, lacet);
                    // Swinging feet must not be inside a block. Planted ones are checked for
                    // slipping, support, sinking, reach and crushing.
                    if (patte.phase[i] > 0) volDedans += PattesFaucheux.dedans(mon, p) ? 1 : 0;
                    else if (patte.face[i] != null) {
                        poses++;
                        // A foot planted both before and after the tic must not have moved
                        // (squared distance at most 1e-12).
                        if (posesAvant[i] && avant[i] != null && avant[i].distanceToSqr(p) > 1.0E-12) {
                            glisses++;
                        }
                        faux += PattesFaucheux.tient(mon, p, patte.face[i]) ? 0 : 1;
                        enfonces += PattesFaucheux.dedans(mon, p.add(0, 0.001, 0)) ? 1 : 0;
                        // Reach here is L1 + L2, and crushing uses a looser 0.06 hip height than
                        // verifier's 0.12.
                        horsPortee += p.distanceTo(h)
                                > PattesGouttelin.L1[i] + PattesGouttelin.L2[i] + 1.0E-6 ? 1 : 0;
                        ecrases += h.y - p.y < 0.06 ? 1 : 0;
                    }
                }
            }
            // Passing needs the body to reach x 40 with no fault counted and more than 30 steps.
            // It also needs at least 1.4 planted feet per tic on average, by integer division: 565
            // tics need 791 planted foot-tics. The pitch must stay at most 0.75 rad. The isFinite
            // test on the sum catches NaN or infinity in either height or pitch.
            CommandesAtelier.verif(pos.x >= 40 && glisses == 0 && enfonces == 0 && faux == 0 && volDedans == 0
                            && horsPortee == 0 && ecrases == 0 && patte.pas > 30
                            && poses >= tics * 7 / 5 && Double.isFinite(patte.hauteur + patte.tangage)
                            && tMax <= 0.750000001,
                    String.format(Locale.ROOT, "t273 marche simulee%s (40 blocs, relief 0-1 en "
                                    + "damier 2x2 + dalles, %d tics) : %d pas, %d appuis-tic "
                                    + "(%.1f par tic), glisses %d, enfonces %d, mal poses %d, "
                                    + "doigts en vol dans un bloc %d, hors portee %d, pattes "
                                    + "ecrasees %d, tangage max %.1f deg, urgences %d",
                            course ? " en fuite" : "", tics, patte.pas, poses,
                            (double) poses / tics, glisses, enfonces, faux, volDedans,
                            horsPortee, ecrases, Math.toDegrees(tMax), patte.urgences));
        }
    }

    /** Saut de grenouille : pose de saut au decollage, pose de vol, poses
     *  d'atterrissage sur la surface exacte. */
    static void saut() {
        TestsT267.Monde mon = new TestsT267.Monde();
        for (int x = -6; x <= 20; x++) {
            for (int z = -4; z <= 4; z++) mon.colonne(x, z, 60, 64);
        }
        PattesGouttelin patte = new PattesGouttelin();
        Vec3 pos = new Vec3(0.5, 65, 0.5);
        // One update at rest plants the feet before launch.
        patte.maj(mon, pos, -90, Vec3.ZERO, false);
        // The take-off is 0.42 forward and 0.48 up; each tic the body moves by the velocity,
        // gravity subtracts 0.08 and drag applies (0.91 horizontal, 0.98 vertical). Example: after
        // tic 1 y is 65.48 and vy becomes (0.48 - 0.08) * 0.98 = 0.392.
        Vec3 vitesse = new Vec3(0.42, 0.48, 0);
        boolean envol = false;
        int tics = 0;
        int avantDerriere = 0;
        while (tics < 40) {
            tics++;
            pos = pos.add(vitesse);
            vitesse = new Vec3(vitesse.x * 0.91, (vitesse.y - 0.08) * 0.98, 0);
            // Ground contact is any y at or below 65, clamped back to 65; the six-argument maj
            // takes that contact flag.
            boolean sol = pos.y <= 65;
            if (sol) pos = new Vec3(pos.x, 65, pos.z);
            patte.maj(mon, pos, -90, vitesse, true, sol);
            // From tic 3 on while airborne, the in-air flag is latched. The flight pose counts on
            // tics where foot 0 is ahead of its hip (allowing 0.05 back) and foot 2 is behind its
            // own hip.
            if (!sol && tics > 2) {
                envol |= patte.envol;
                Vec3 ha = patte.hanche(0, pos, -90);
                Vec3 hr = patte.hanche(2, pos, -90);
                avantDerriere += patte.pied[0].x > ha.x - 0.05 && patte.pied[2].x < hr.x ? 1 : 0;
            }
            // The loop stops at the first contact after tic 3, so the legs are checked right at
            // landing; 40 tics is only a cap.
            if (sol && tics > 3) break;
        }
        Bilan b = verifier(mon, patte, pos, -90);
        // Passing needs exactly one jump, the in-air flag seen during flight but cleared on
        // landing, all four fingers back on exact tops, and the flight pose held on more than 3
        // tics.
        CommandesAtelier.verif(envol && patte.sauts == 1 && !patte.envol && b.dessus == 4 && b.segments == 4
                        && avantDerriere > 3,
                String.format(Locale.ROOT, "t273 saut de grenouille : pose de saut en l'air "
                                + "(%s, mains sous le menton et pattes arriere tendues %d tics), "
                                + "atterrit a %.2f en %d tics : %d/4 doigts reposes sur le dessus "
                                + "exact, segments %d/4%s",
                        envol, avantDerriere, pos.x, tics, b.dessus, b.segments, b.note));
    }

    // -------------------------------------------------------------------------
    // Contenu : oeuf, creature passive, fr/en, modeles, textures, recettes,
    // livre, progres, evenements connus, implant, nourriture
    // -------------------------------------------------------------------------

    private static JsonObject lire(String chemin) {
        try (var in = TestsT273.class.getResourceAsStream(chemin)) {
            return in == null ? null : JsonParser.parseReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    static void contenu(MinecraftServer serveur) {
        // Each of the seven items needs an item model and a key in both the fr and en files.
        String[] objets = {"hole_gouttelin_spawn_egg", "hole_peau_gouttelin",
                "hole_perle_orage", "hole_gourde_pluie", "hole_chair_gouttelin",
                "hole_chair_gouttelin_grillee", "hole_implant_gouttelin"};
        JsonObject fr = lire("/assets/fentetia_hole/lang/fr_fr.json");
        JsonObject en = lire("/assets/fentetia_hole/lang/en_us.json");
        int modeles = 0, cles = 0, tex = 0;
        for (String o : objets) {
            modeles += lire("/assets/fentetia_hole/models/item/" + o + ".json") != null ? 1 : 0;
            String c = "item.fentetia_hole." + o;
            // A key counts only when both language files loaded and both contain it.
            cles += fr != null && en != null && fr.has(c) && en.has(c) ? 1 : 0;
        }
        // Mutable because six advancements add a title and a description each: 4 + 12 = 16 extra
        // keys, so 7 + 16 = 23 keys are expected.
        List<String> autres = new ArrayList<>(List.of(
                "entity.fentetia_hole.hole_gouttelin",
                "item.fentetia_hole.hole_implant_gouttelin.lore",
                "tooltip.fentetia_hole.perle_orage",
                "tooltip.fentetia_hole.gourde_pluie"));
        for (String p : new String[] {"gouttelin_bulle", "gouttelin_pompier", "gouttelin_eclate",
                "eau_fulguree", "perle_orage", "gourde_pluie"}) {
            autres.add("advancements.fentetia_hole.s13." + p + ".title");
            autres.add("advancements.fentetia_hole.s13." + p + ".description");
        }
        for (String c : autres) cles += fr != null && en != null && fr.has(c) && en.has(c) ? 1 : 0;
        String[] ts = {"entity/hole/gouttelin", "item/hole/peau_gouttelin", "item/hole/perle_orage",
                "item/hole/gourde_pluie", "item/hole/chair_gouttelin",
                "item/hole/chair_gouttelin_grillee", "item/hole_implant_gouttelin"};
        for (String chemin : ts) {
            tex += TestsT273.class.getResource("/assets/fentetia_hole/textures/" + chemin + ".png") != null ? 1 : 0;
        }
        String[] rs = {"gourde_pluie", "cuir_gouttelin", "chair_gouttelin_grillee",
                "chair_gouttelin_grillee_fumoir", "chair_gouttelin_grillee_feu", "../implant_gouttelin"};
        int recettes = 0;
        int livre = 0;
        for (String r : rs) {
            // A "../" prefix moves the recipe from hole/s13/ to hole/: "../implant_gouttelin"
            // becomes hole/implant_gouttelin.
            String id = r.startsWith("../") ? "hole/" + r.substring(3) : "hole/s13/" + r;
            recettes += serveur.getRecipeManager().byKey(HoleMod.id(id)).isPresent() ? 1 : 0;
            // Each recipe also needs its recipe-book advancement at "recipes/" + the same path.
            livre += serveur.getAdvancements().get(HoleMod.id("recipes/" + id)) != null ? 1 : 0;
        }
        int progres = 0;
        for (String p : new String[] {"gouttelin_bulle", "gouttelin_pompier", "gouttelin_eclate",
                "eau_fulguree", "perle_orage", "gourde_pluie"}) {
            progres += serveur.getAdvancements().get(HoleMod.id("hole/s13/" + p)) != null ? 1 : 0;
        }
        int connus = 0;
        for (String ev : new String[] {"s13_gouttelin_bulle", "s13_gouttelin_pompier",
                "s13_gouttelin_eclate", "s13_eau_fulguree", "s13_perle_orage"}) {
            // Five event names must be in Succes.CONNUS; the gourde_pluie advancement has no event
            // here.
            connus += Succes.CONNUS.contains(ev) ? 1 : 0;
        }
        boolean implant = Implants.OBJETS.containsKey("fentetia_hole:hole_gouttelin");
        net.minecraft.world.food.FoodProperties cru =
                FauneS13.CHAIR_GOUTTELIN.get().components().get(net.minecraft.core.component.DataComponents.FOOD);
        net.minecraft.world.food.FoodProperties cuit =
                FauneS13.CHAIR_GOUTTELIN_GRILLEE.get().components().get(net.minecraft.core.component.DataComponents.FOOD);
        // Raw flesh must give 2 nutrition and grilled 5, and the grilled food's first effect must
        // be fire resistance.
        boolean nourriture = cru != null && cuit != null
                && cru.nutrition() == 2 && cuit.nutrition() == 5
                && !cuit.effects().isEmpty()
                && cuit.effects().get(0).effect().getEffect().equals(MobEffects.FIRE_RESISTANCE);
        java.util.Optional<net.minecraft.world.item.crafting.RecipeHolder<?>> cuir =
                serveur.getRecipeManager().byKey(HoleMod.id("hole/s13/cuir_gouttelin"));
        // The leather recipe must exist and its result must be leather.
        boolean cuirOk = cuir.isPresent() && cuir.get().value()
                .getResultItem(serveur.registryAccess()).is(net.minecraft.world.item.Items.LEATHER);
        CommandesAtelier.verif(modeles == objets.length && cles == objets.length + autres.size()
                        && tex == ts.length && recettes == rs.length
                        && livre == rs.length && progres == 6 && connus == 5 && implant
                        && nourriture && cuirOk
                        && FauneS13.GOUTTELIN.get().getCategory() == MobCategory.CREATURE,
                "t273 contenu gouttelin : " + modeles + "/" + objets.length + " modeles, "
                        + cles + "/" + (objets.length + autres.size()) + " cles fr/en, "
                        + tex + "/" + ts.length + " textures, " + recettes + "/" + rs.length
                        + " recettes (gourde, 2 peaux -> cuir " + cuirOk
                        + ", chair four/fumoir/feu, implant) + " + livre
                        + " progres de recette, " + progres + "/6 progres, " + connus
                        + "/5 evenements connus, implant " + implant + ", chair 2 / grillee 5"
                        + " + resistance au feu " + nourriture + " ; oeuf, creature passive");
    }

    // -------------------------------------------------------------------------
    // Monde : dans les ravines de l'orage, capacites, pompier, jardinier,
    // butin.
    // -------------------------------------------------------------------------

    static Gouttelin gout(ServerLevel niveau, Vec3 p, List<Entity> crees) {
        return TestsT270.poser(niveau, FauneS13.GOUTTELIN.get(), p, crees);
    }

    /**
     * Each section sets up its own gouttelins near the spawn point and checks one behaviour.
     * Blocks and entities are undone in finally, so every return inside the try still cleans up.
     */
    static void monde(MinecraftServer serveur) {
        ServerLevel niveau = Strates.strate13(serveur);
        TerrainStrate13 terrain = TerrainStrate13.actuel();
        // This early return happens before anything is changed or suspended, so it needs no
        // cleanup.
        if (niveau == null || terrain == null) {
            CommandesAtelier.verif(false, "t273 : S13 absente");
            return;
        }
        Orage orage = terrain.orage;
        // Set for the whole stage and cleared first thing in finally.
        FoudreS13.suspendu = true;
        // forces holds forced chunk keys with x in the high 32 bits and z in the low 32, and is
        // decoded that way at cleanup. remis and anciens are parallel lists of position and prior
        // state.
        Set<Long> forces = new HashSet<>();
        List<Entity> crees = new ArrayList<>();
        List<BlockPos> remis = new ArrayList<>();
        List<BlockState> anciens = new ArrayList<>();
        // A survival fake player serves for interactions, fire and drinking checks and as the
        // killer for the loot rolls.
        FakePlayer joueur = FakePlayerFactory.get(niveau,
                new GameProfile(UUID.fromString("2730a0a0-0000-4000-8000-000000000273"), "[t273]"));
        joueur.setGameMode(GameType.SURVIVAL);
        try {
            // Seed 273 makes the column sampling repeat; the world's own state is not controlled
            // by it.
            java.util.Random alea = new java.util.Random(273);

            // --- apparition en ravine ---
            List<Gouttelin> groupe = List.of();
            BlockPos pointRavine = null;
            int essais = 0, places = 0;
            double rav = 0;
            // Up to 8000 random columns within ±250 blocks of the storm centre. Columns failing
            // the arrivee, ravine (below 0.15) or r/rb tests are skipped without counting in
            // essais. The loop ends as soon as a group exists.
            for (int i = 0; i < 8000 && groupe.isEmpty(); i++) {
                int x = net.minecraft.util.Mth.floor(orage.cx + (alea.nextDouble() - 0.5) * 500);
                int z = net.minecraft.util.Mth.floor(orage.cz + (alea.nextDouble() - 0.5) * 500);
                Orage.Col c = orage.col(x, z);
                if (c.arrivee || c.ravine < 0.15 || c.r > c.rb - 30) continue;
                essais++;
                // Nine chunks centred on the column are forced through TestsT266.forcer, which is
                // given the forces set for release in finally.
                for (int dx = -16; dx <= 16; dx += 16) {
                    for (int dz = -16; dz <= 16; dz += 16) {
                        TestsT266.forcer(niveau, forces, x + dx, z + dz);
                    }
                }
                // A place is searched between 10 above and 12 below the column's ground. A column
                // with a place can still yield an empty group, and then the search goes on.
                BlockPos q = GouttelinsS13.place(niveau, x, z, c.sol + 10, c.sol - 12);
                if (q != null) {
                    places++;
                    groupe = GouttelinsS13.groupe(niveau, q, niveau.getRandom());
                    crees.addAll(groupe);
                    pointRavine = q;
                    rav = c.ravine;
                }
            }
            if (groupe.isEmpty()) {
                CommandesAtelier.verif(false, "t273 apparition : aucun gouttelin pose (" + essais
                        + " colonnes de ravine, " + places + " places)");
                // Returning inside the try still runs finally, which releases the forced chunks.
                return;
            }
            // refus hors ravine : sur un plateau
            BlockPos plateau = null;
            // Looks for a plateau: a non-arrivee column with ravine at most 0. There, place must
            // refuse even over the wide range 300 to -60.
            for (int i = 0; i < 6000 && plateau == null; i++) {
                int x = net.minecraft.util.Mth.floor(orage.cx + (alea.nextDouble() - 0.5) * 500);
                int z = net.minecraft.util.Mth.floor(orage.cz + (alea.nextDouble() - 0.5) * 500);
                Orage.Col c = orage.col(x, z);
                if (!c.arrivee && c.ravine <= 0) plateau = new BlockPos(x, c.sol, z);
            }
            boolean refus = plateau != null
                    && GouttelinsS13.place(niveau, plateau.getX(), plateau.getZ(), 300, -60) == null;
            // limite de densite : a 20 blocs refuse, a 40 permis
            Vec3 ici = Vec3.atBottomCenterOf(pointRavine);
            boolean dens = !GouttelinsS13.permis(List.of(ici), pointRavine.offset(20, 0, 0))
                    && GouttelinsS13.permis(List.of(ici), pointRavine.offset(40, 0, 0));
            Gouttelin g0 = groupe.get(0);
            // The group must hold at most three, the first must be under rain with at least one
            // gorgee, have 14 max health, and report no despawn at distance 200.
            CommandesAtelier.verif(groupe.size() <= 3 && refus && dens
                            && g0.sousLaPluie() && g0.eau() >= 1 && g0.getMaxHealth() == 14
                            && !g0.removeWhenFarAway(200),
                    "t273 apparition S13 : " + groupe.size() + " gouttelin(s) en "
                            + pointRavine.toShortString() + " dans une ravine ("
                            + String.format(Locale.ROOT, "%.2f", rav) + ", " + essais
                            + " colonnes, " + places + " places), sous la pluie, bulle "
                            + g0.eau() + "/6 ; refuse sur le plateau ("
                            + refus + "), densite " + dens + " ; " + g0.getMaxHealth()
                            + " PV, ne disparait pas au loin");

            // --- capacites isolees : la bulle ---
            Vec3 base = g0.position();
            for (int k = 1; k < groupe.size(); k++) groupe.get(k).discard();
            Gouttelin goutte = g0;
            // The expected values follow the report text. From empty, 180 rainy tics give 3, 1200
            // more fill to 6, and 1200 sheltered tics leave 4. A fresh start with 60 tics in water
            // also reaches 4.
            goutte.eau(0);
            goutte.bulle(180, true, false);
            int sous = goutte.eau();
            goutte.bulle(1200, true, false);
            int plein = goutte.eau();
            goutte.bulle(1200, false, false);
            int abri = goutte.eau();
            goutte.eau(0);
            goutte.bulle(60, false, true);
            int eau4 = goutte.eau();
            // un toit devient un vrai abri : pas de pluie au-dessus de lui
            BlockPos toit = BlockPos.containing(goutte.position()).above(3);
            remis.add(toit);
            anciens.add(niveau.getBlockState(toit));
            niveau.setBlockAndUpdate(toit, Blocks.STONE.defaultBlockState());
            boolean abrite = !goutte.sousLaPluie();
            niveau.setBlockAndUpdate(toit, anciens.get(anciens.size() - 1));
            CommandesAtelier.verif(sous == 3 && plein == 6 && abri == 4 && eau4 == 4
                            && abrite && goutte.sousLaPluie(),
                    "t273 bulle : 3 gorgees en 180 tics de pluie, pleine a " + plein
                            + "/6, a l'abri " + abri
                            + " apres 1200 tics, dans l'eau " + eau4
                            + " en 60 tics ; sous un toit plus de pluie (" + abrite + ")");

            // --- eau fulguree : l'eclair a la recharge ---
            Gouttelin f0 = gout(niveau, base.add(-5, 0, 0), crees);
            Gouttelin fv = gout(niveau, base.add(-5, 0, 2), crees);
            Gouttelin fl = gout(niveau, base.add(-5, 0, 16), crees);
            f0.eau(3);
            fv.eau(0);
            fl.eau(3);
            int nf = Gouttelin.eclair(List.of(f0, fv, fl), f0.position().add(6, 0, 0));
            float pf = f0.getHealth();
            boolean immun = !f0.hurt(niveau.damageSources().lightningBolt(), 8)
                    && f0.getHealth() == pf;
            CommandesAtelier.verif(nf == 1 && f0.fulguree() && !fv.fulguree() && !fl.fulguree()
                            && f0.fulgure() == 2400 && immun,
                    "t273 eau fulguree : l'eclair a 6 blocs electrise la bulle ("
                            + f0.fulguree() + ", " + f0.fulgure() + " tics), pas la bulle vide ("
                            + !fv.fulguree() + "), pas a 17 blocs (" + !fl.fulguree()
                            + ") ; la foudre ne le blesse pas (" + immun + ")");

            // --- presage : un eclair prepare, le gouttelin bondit a l'oppose ---
            Gouttelin a0 = gout(niveau, base.add(0, 0, -8), crees);
            Gouttelin aLoin = gout(niveau, base.add(0, 0, -30), crees);
            a0.setOnGround(true);
            Vec3 point = a0.position().add(5, 0, 0);
            int al0 = Gouttelin.alertes;
            int na = Gouttelin.presage(List.of(a0, aLoin), point);
            Vec3 vb = a0.getDeltaMovement();
            CommandesAtelier.verif(na == 1 && Gouttelin.alertes == al0 + 1 && vb.y > 0.3 && vb.x < -0.3,
                    String.format(Locale.ROOT, "t273 presage : eclair prepare a 5 blocs, "
                            + "%d gouttelin coasse et bondit a l'oppose (elan %.2f, %.2f, %.2f)"
                            + " ; a 22 blocs rien", na, vb.x, vb.y, vb.z));

            // --- pompier : un feu a 2 blocs, eteint ---
            Gouttelin pp = gout(niveau, base.add(0, 0, 8), crees);
            pp.eau(3);
            BlockPos fb = BlockPos.containing(pp.position()).offset(2, 0, 0);
            BlockPos fs = fb.below();
            remis.add(fs);
            anciens.add(niveau.getBlockState(fs));
            remis.add(fb);
            anciens.add(niveau.getBlockState(fb));
            niveau.setBlockAndUpdate(fs, Blocks.NETHERRACK.defaultBlockState());
            niveau.setBlockAndUpdate(fb, Blocks.FIRE.defaultBlockState());
            BlockPos vu = Gouttelin.feu(niveau, pp.blockPosition(), 6);
            boolean e1 = pp.eteindre(fb);
            boolean eteint = !niveau.getBlockState(fb).is(Blocks.FIRE);
            // un zombie en feu est vise puis eteint
            Zombie zf = TestsT270.zombieNu(niveau, base.add(1.5, 0, 8), crees);
            zf.setRemainingFireTicks(200);
            net.minecraft.world.entity.LivingEntity cible =
                    Gouttelin.enFeu(List.of(zf, pp), pp);
            boolean e2 = pp.eteindre(zf);
            CommandesAtelier.verif(fb.equals(vu) && e1 && eteint && cible == zf && e2 && !zf.isOnFire()
                            && pp.eau() == 1,
                    "t273 pompier : feu vu a 2 blocs ("
                            + fb.equals(vu) + "), eteint (" + eteint
                            + ") ; zombie en feu vise (" + (cible == zf)
                            + ") et eteint (" + !zf.isOnFire()
                            + ") ; bulle 3 -> " + pp.eau());

            // --- jardinier : un chardon de l'orage arrose, croit d'un cran ---
            BlockPos ch = BlockPos.containing(pp.position()).offset(-2, 0, 0);
            remis.add(ch.below());
            anciens.add(niveau.getBlockState(ch.below()));
            remis.add(ch);
            anciens.add(niveau.getBlockState(ch));
            niveau.setBlockAndUpdate(ch.below(), Strate13.ROCHE.get().defaultBlockState());
            niveau.setBlock(ch, Strate13.CHARDON.get().defaultBlockState()
                    .setValue(ChardonOrage.AGE, 0), 2);
            BlockPos chv = Gouttelin.chardon(niveau, pp.blockPosition(), 4);
            boolean ar = pp.arroser(ch);
            int age = niveau.getBlockState(ch).is(Strate13.CHARDON.get())
                    ? niveau.getBlockState(ch).getValue(ChardonOrage.AGE) : -1;
            CommandesAtelier.verif(ch.equals(chv) && ar && age == 1 && pp.eau() == 0,
                    "t273 arrosage : chardon jeune vu (" + ch.equals(chv)
                            + "), arrose : age 0 -> " + age + ", bulle " + pp.eau());

            // --- bulle crevee : l'agresseur est ralenti, sans degat ---
            Gouttelin c0 = gout(niveau, base.add(6, 0, 0), crees);
            c0.eau(4);
            Zombie za = TestsT270.zombieNu(niveau, base.add(7.2, 0, 0), crees);
            float zav = za.getHealth();
            int ec0 = Gouttelin.eclatements;
            c0.hurt(niveau.damageSources().mobAttack(za), 2);
            boolean crevee = Gouttelin.eclatements == ec0 + 1 && c0.eau() == 0
                    && za.hasEffect(MobEffects.MOVEMENT_SLOWDOWN) && za.getHealth() == zav
                    && c0.fuit();
            // bulle fulguree : decharge sur l'agresseur
            Gouttelin c1 = gout(niveau, base.add(6, 0, 4), crees);
            c1.eau(5);
            c1.electriser();
            Zombie zb = TestsT270.zombieNu(niveau, base.add(7.2, 0, 4), crees);
            float zbv = zb.getHealth();
            c1.hurt(niveau.damageSources().mobAttack(zb), 2);
            float zap = zbv - zb.getHealth();
            // une seule gorgee : la bulle tient, pas de lenteur
            Gouttelin c2 = gout(niveau, base.add(6, 0, 8), crees);
            c2.eau(1);
            Zombie zc = TestsT270.zombieNu(niveau, base.add(7.2, 0, 8), crees);
            c2.hurt(niveau.damageSources().mobAttack(zc), 2);
            boolean petite = c2.eau() == 1 && !zc.hasEffect(MobEffects.MOVEMENT_SLOWDOWN);
            CommandesAtelier.verif(crevee && Math.abs(zap - 3) < 0.01F && !c1.fulguree() && c1.eau() == 0 && petite,
                    String.format(Locale.ROOT, "t273 bulle crevee : sur le zombie (lenteur, aucun "
                            + "degat, bulle vide, fuite par bonds : %s) ; eau fulguree : decharge "
                            + "%.1f PV ; une seule gorgee : la bulle tient (%s)", crevee, zap, petite));

            // --- puiser : seau d'eau, fiole d'eau, seau refuse, gourde ---
            Gouttelin pu = gout(niveau, base.add(-6, 0, -4), crees);
            pu.eau(6);
            joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BUCKET));
            InteractionResult rs = pu.mobInteract(joueur, InteractionHand.MAIN_HAND);
            boolean seau = joueur.getItemInHand(InteractionHand.MAIN_HAND).is(Items.WATER_BUCKET)
                    && pu.eau() == 2;
            joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GLASS_BOTTLE));
            pu.mobInteract(joueur, InteractionHand.MAIN_HAND);
            boolean fiole = joueur.getItemInHand(InteractionHand.MAIN_HAND).is(Items.POTION)
                    && pu.eau() == 1;
            // moins de 4 gorgees : pas de seau
            joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BUCKET));
            InteractionResult vide = pu.mobInteract(joueur, InteractionHand.MAIN_HAND);
            // gourde : puise la bulle
            ItemStack gourde = new ItemStack(FauneS13.GOURDE_PLUIE.get());
            joueur.setItemInHand(InteractionHand.MAIN_HAND, gourde);
            pu.eau(5);
            pu.mobInteract(joueur, InteractionHand.MAIN_HAND);
            int gg = GourdePluie.gorgees(gourde);
            joueur.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            CommandesAtelier.verif(rs.consumesAction() && seau && fiole && !vide.consumesAction()
                            && gg == 5 && pu.eau() == 0,
                    "t273 puiser : seau d'eau (" + seau + ", bulle -4), fiole d'eau (" + fiole
                            + "), seau refuse sous 4 gorgees (" + vide + "), gourde " + gg
                            + "/8 gorgees");

            // --- gourde a boire : eteint, resistance au feu, une gorgee consommee ---
            joueur.setRemainingFireTicks(100);
            GourdePluie.boire(joueur, gourde);
            boolean boit = !joueur.isOnFire() && joueur.hasEffect(MobEffects.FIRE_RESISTANCE)
                    && GourdePluie.gorgees(gourde) == 4;

            // --- perle d'orage : eteint les feux proches et le joueur ---
            joueur.removeAllEffects();
            Vec3 pj = base.add(0, 0, 20);
            joueur.moveTo(pj.x, pj.y, pj.z, 0, 0);
            // Fires at 3 east, 4 north and 7 east of the player, each on recorded netherrack.
            // averse must put out exactly the two near ones and leave the far one burning, and it
            // must put out the player and give fire resistance and water breathing.
            List<BlockPos> feux = List.of(BlockPos.containing(pj).offset(3, 0, 0),
                    BlockPos.containing(pj).offset(0, 0, -4),
                    BlockPos.containing(pj).offset(7, 0, 0));
            for (BlockPos q : feux) {
                remis.add(q.below());
                anciens.add(niveau.getBlockState(q.below()));
                remis.add(q);
                anciens.add(niveau.getBlockState(q));
                niveau.setBlockAndUpdate(q.below(), Blocks.NETHERRACK.defaultBlockState());
                niveau.setBlockAndUpdate(q, Blocks.FIRE.defaultBlockState());
            }
            joueur.setRemainingFireTicks(100);
            int ne = PerleOrage.averse(niveau, joueur);
            boolean loinBrule = niveau.getBlockState(feux.get(2)).is(Blocks.FIRE);
            CommandesAtelier.verif(boit && ne == 2 && loinBrule && !joueur.isOnFire()
                            && joueur.hasEffect(MobEffects.FIRE_RESISTANCE)
                            && joueur.hasEffect(MobEffects.WATER_BREATHING),
                    "t273 gourde bue (eteint, resistance au feu, " + GourdePluie.gorgees(gourde)
                            + " gorgees restantes : " + boit + ") ; perle d'orage : " + ne
                            + " feux eteints a 5 blocs, celui a 7 brule encore ("
                            + loinBrule + "), joueur eteint, "
                            + "resistance au feu + apnee");
            joueur.removeAllEffects();

            // --- butin : eau fulguree = perle ; feu = chair grillee ; 1 ou 2 peaux ---
            Gouttelin bl = gout(niveau, base.add(3, 0, -3), crees);
            LootTable table = serveur.reloadableRegistries().getLootTable(bl.getLootTable());
            int cru = 0, cuit = 0, peaux = 0, pMin = 99, pMax = 0;
            int perlesF = 0, perlesN = 0;
            for (int i = 0; i < 400; i++) {
                bl.eau(3);
                // alternance eau fulguree / eau calme : la perle ne tombe que sous la decharge
                if (i % 4 < 2) bl.electriser();
                else {
                    bl.eau(0);
                    bl.eau(3);
                }
                bl.setRemainingFireTicks(i % 2 == 0 ? 0 : 100);
                // Setting the player as attacker and last damager lets player-kill conditions in
                // the table apply.
                LootParams lp = new LootParams.Builder(niveau)
                        .withParameter(LootContextParams.THIS_ENTITY, bl)
                        .withParameter(LootContextParams.ORIGIN, bl.position())
                        .withParameter(LootContextParams.DAMAGE_SOURCE,
                                niveau.damageSources().playerAttack(joueur))
                        .withParameter(LootContextParams.ATTACKING_ENTITY, joueur)
                        .withParameter(LootContextParams.LAST_DAMAGE_PLAYER, joueur)
                        .create(LootContextParamSets.ENTITY);
                int pe = 0;
                for (ItemStack it : table.getRandomItems(lp)) {
                    // Raw flesh is counted only on unburnt (even) rolls and grilled only on
                    // burning (odd) ones, so a wrong-state drop fails the 200 targets. Skins are
                    // tallied per roll to get their 1-2 range.
                    if (it.is(FauneS13.CHAIR_GOUTTELIN.get())) cru += i % 2 == 0 ? 1 : 0;
                    else if (it.is(FauneS13.CHAIR_GOUTTELIN_GRILLEE.get())) cuit += i % 2 == 1 ? 1 : 0;
                    else if (it.is(FauneS13.PEAU_GOUTTELIN.get())) pe += it.getCount();
                    else if (it.is(FauneS13.PERLE_ORAGE.get())) {
                        if (i % 4 < 2) perlesF++;
                        else perlesN++;
                    }
                }
                peaux += pe;
                pMin = Math.min(pMin, pe);
                pMax = Math.max(pMax, pe);
            }
            bl.setRemainingFireTicks(0);
            // Exact targets: 200 raw, 200 grilled, skins from 1 to 2 per roll, 200 pearls on
            // charged rolls and none on calm ones.
            CommandesAtelier.verif(cru == 200 && cuit == 200 && pMin == 1 && pMax == 2 && perlesF == 200
                            && perlesN == 0,
                    "t273 butin (400 tirages, joueur) : chair crue " + cru + "/200, grillee si en "
                            + "feu " + cuit + "/200 ; peau " + pMin + "-" + pMax + " (" + peaux
                            + ") ; perle d'orage : eau fulguree " + perlesF + "/200, eau calme "
                            + perlesN);
        } finally {
            // Cleanup runs even after a failed return. It discards any created entity still
            // present, then restores blocks newest first so a position recorded twice, like the
            // roof, ends at its earliest state, then releases each forced chunk.
            FoudreS13.suspendu = false;
            for (Entity e : crees) {
                if (!e.isRemoved()) e.discard();
            }
            for (int k = remis.size() - 1; k >= 0; k--) {
                niveau.setBlockAndUpdate(remis.get(k), anciens.get(k));
            }
            for (long k : forces) niveau.setChunkForced((int) (k >> 32), (int) k, false);
        }
    }
}
