/*
 * Checks the grondecroc from leg geometry up to live behaviour in the S13 stratum, and reports
 * each result through CommandesAtelier.verif as a condition with a message. The first five stages
 * build small synthetic block worlds (TestsT267.Monde) and drive PattesGrondecroc through still
 * poses, then walking, jumping and charging, where each tick feeds the body position, yaw and
 * velocity into maj. contenu looks up resources, recipes, advancements, food and registries on the
 * running server. monde spawns real entities and edits blocks in the S13 level. It keeps every
 * created entity, every replaced block state and every forced chunk so that its finally block can
 * undo them.
 */
package com.fentetia.hole.atelier;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.faune.s13.CrocFulgurant;
import com.fentetia.hole.faune.s13.FauneS13;
import com.fentetia.hole.faune.s13.Grondecroc;
import com.fentetia.hole.faune.s13.GrondecrocsS13;
import com.fentetia.hole.faune.s13.PattesFaucheux;
import com.fentetia.hole.faune.s13.PattesGrondecroc;
import com.fentetia.hole.implant.Implants;
import com.fentetia.hole.pont.BlocTablier;
import com.fentetia.hole.pont.Ponts;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate13.FoudreS13;
import com.fentetia.hole.strate13.Orage;
import com.fentetia.hole.strate13.TerrainStrate13;
import com.fentetia.hole.succes.Succes;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;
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
 * Holds only static test stages; the private constructor keeps it from being instantiated.
 */
final class TestsT275 {

    private TestsT275() {}

    /**
     * Runs the seven stages one after another in a fixed order. A RuntimeException from any stage
     * skips all the stages after it.
     */
    static void lancer(MinecraftServer s) {
        try {
            pattes();
            allure();
            marche();
            course();
            saut();
            contenu(s);
            monde(s);
        } catch (RuntimeException e) {
            // Logs the full stack trace, and the next line also records a failed check, so an
            // aborted run still shows up as a failure in the test results.
            HoleMod.LOGGER.error("t275", e);
            CommandesAtelier.verif(false, "t275 : exception " + e);
        }
    }

    /**
     * Bilan d'une pose : griffes sur le dessus exact d'un bloc, griffes mal posées,
     * segments de longueur exacte, pattes non écrasées, pieds sans appui à portée.
     */
    record Bilan(int dessus, int faux, int segments, int pli, int libres, String note) {}

    /**
     * Measures one pose of the four legs against the world and counts the results into a Bilan.
     * For each leg it rebuilds the hip from pa.hanche and the knee from PattesGrondecroc.genou.
     * The leg goes into exactly one of three buckets: libres, dessus or faux. Because of that,
     * dessus + faux + libres is always 4. The segment and crush counts are kept separately from
     * these buckets.
     */
    static Bilan verifier(BlockGetter n, PattesGrondecroc pa, Vec3 pos, float lacet) {
        int dessus = 0, faux = 0, seg = 0, pli = 0, libres = 0;
        StringBuilder note = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            Vec3 p = pa.pied[i];
            Vec3 h = pa.hanche(i, pos, lacet);
            Vec3 k = PattesGrondecroc.genou(i, h, p, lacet);
            // A segment counts as exact only if both bones match L1 and L2 to within 1e-6 and the
            // foot is within PORTEE of the hip. The same tolerance also absorbs rounding at the
            // reach limit.
            if (Math.abs(k.distanceTo(h) - PattesGrondecroc.L1[i]) < 1.0E-6
                    && Math.abs(p.distanceTo(k) - PattesGrondecroc.L2[i]) < 1.0E-6
                    && p.distanceTo(h) <= PattesGrondecroc.PORTEE[i] + 1.0E-6) {
                seg++;
            }
            // A leg counts as not crushed when the hip stands at least 0.4 above the foot. For
            // example, a hip at 65.40 over a foot at 65.00 passes, while a hip at 65.35 does not.
            if (h.y - p.y >= 0.4 - 1.0E-6) pli++;
            // La hauteur se lit sur la géométrie du monde, pas sur ce que les pattes déclarent.
            double v = TestsT267.haut(n, p.x, p.z, p.y + 0.001);
            // A foot with no support face is counted as free. A foot with face UP counts as on top
            // only if three things hold: its y equals the measured surface height,
            // PattesFaucheux.tient confirms the support, and the point 0.001 above the foot is not
            // inside a block.
            if (pa.face[i] == null) {
                // Sans appui à portée : compté à part, ce n'est pas un échec.
                libres++;
                // Locale.ROOT keeps the decimal point a dot whatever the server locale is, so
                // notes read the same everywhere.
                note.append(String.format(Locale.ROOT, " p%d libre", i));
            } else if (pa.face[i] == Direction.UP
                    && Math.abs(v - p.y) < 1.0E-6
                    && PattesFaucheux.tient(n, p, Direction.UP)
                    && !PattesFaucheux.dedans(n, p.add(0, 0.001, 0))) {
                dessus++;
            } else {
                // This catches a side or bottom face, a y that differs from the measured top, or a
                // claw sunk into the block above. The note records the declared face, then the
                // foot y, then the measured height.
                faux++;
                note.append(String.format(Locale.ROOT, " p%d:%s %.3f/%.3f",
                        i, pa.face[i], p.y, v));
            }
        }
        return new Bilan(dessus, faux, seg, pli, libres, note.toString());
    }

    /**
     * The default overload demands all four claws on an exact top.
     */
    static PattesGrondecroc essai(TestsT267.Monde n, String nom, Vec3 pos, float lacet) {
        return essai(n, nom, pos, lacet, 4);
    }

    /**
     * Places the legs from scratch with poser and passes only when no foot is misplaced, all four
     * segments are exact and no leg is crushed. With min 4 and faux at 0, the sum rule in verifier
     * forces libres to 0. A smaller min lets that many legs hang free.
     */
    static PattesGrondecroc essai(TestsT267.Monde n, String nom, Vec3 pos, float lacet,
                                  int min) {
        PattesGrondecroc pa = new PattesGrondecroc();
        pa.poser(n, pos, lacet);
        Bilan b = verifier(n, pa, pos, lacet);
        CommandesAtelier.verif(b.dessus >= min && b.faux == 0
                        && b.segments == 4 && b.pli == 4,
                String.format(Locale.ROOT,
                        "t275 pattes %s : %d/4 griffes sur le dessus exact d'un bloc "
                                + "(%d mal poses, %d sans appui a portee), segments exacts %d/4, "
                                + "patte jamais ecrasee %d/4, corps %+.2f bloc, tangage %+.1f deg%s",
                        nom, b.dessus, b.faux, b.libres, b.segments, b.pli, pa.hauteur,
                        Math.toDegrees(pa.tangage), b.note));
        // Returns the pose so callers can add checks on tangage and on individual feet.
        return pa;
    }

    // ======================================================== Les quatre pieds

    static void pattes() {
        // ---- Le plat : les quatre griffes à même la pierre, le corps droit.
        TestsT267.Monde n = new TestsT267.Monde();
        // Columns filled from 60 to 64 give a floor whose top the checks below expect at y 65.0,
        // across a 13 by 13 patch.
        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) n.colonne(x, z, 60, 64);
        }
        PattesGrondecroc pa = essai(n, "plat", new Vec3(0.5, 65.0, 0.5), 0);
        // pied[0] and pied[1] are the two front feet. Their horizontal gap must be 1.06 to 1.46
        // blocks, which is wider than the 0.96 that the message prints as a fixed hip spacing.
        double ecart = pa.pied[0].subtract(pa.pied[1]).horizontalDistance();
        // On flat ground the body must stay level, so tangage must be within 1e-9 of zero.
        CommandesAtelier.verif(Math.abs(pa.tangage) < 1.0E-9 && ecart > 1.06 && ecart < 1.46,
                String.format(Locale.ROOT,
                        "t275 pattes de colosse sur le plat : %.2f bloc entre les pieds "
                                + "avant (hanches %.2f), corps droit",
                        ecart, 0.96));

        // Le lacet tourne les pattes avec le corps : les quatre pieds se retrouvent encore
        // sur la surface.
        essai(n, "plat lacet 37", new Vec3(0.2, 65.0, 0.7), 37.0f);
        // A yaw above 180 degrees checks that the hip and foot layout follows any heading, not
        // only small angles.
        essai(n, "plat lacet 210", new Vec3(0.7, 65.0, 0.3), 210.0f);

        // ---- Une demi-marche à l'avant : le sol monte sous les pattes de devant, le corps
        // se cabre.
        TestsT267.Monde n1 = new TestsT267.Monde();
        // The same floor, plus a bottom slab at y 65 on every column with z >= 1. That raises the
        // surface to 65.5 from z = 1 onward and leaves it at 65.0 behind.
        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) {
                n1.colonne(x, z, 60, 64);
                if (z >= 1) n1.mettre(x, 65, z, Blocks.STONE_SLAB.defaultBlockState());
            }
        }
        // L'avant sur la dalle, l'arrière sur le plancher.
        Vec3 pos = new Vec3(0.5, 65.5, 1.05);
        // z 1.05 puts the body just past the slab edge at facing yaw 0, so the front legs reach
        // the slab and the rear legs the floor.
        PattesGrondecroc pa1 = essai(n1, "sur une demi-marche (avant sur la dalle, arriere "
                        + "en bas)", pos, 0);
        // Avant sur la dalle (65,5), arrière au sol (65,0).
        CommandesAtelier.verif(pa1.tangage > 0.3 && pa1.pied[0].y == 65.5
                        && pa1.pied[2].y == 65.0,
                String.format(Locale.ROOT,
                        "t275 pattes sur la demi-marche : avant %.2f, arriere %.2f, corps "
                                + "cabre %.1f deg",
                        pa1.pied[0].y, pa1.pied[2].y, Math.toDegrees(pa1.tangage)));
        // Au demi-tour, l'arrière est sur la dalle : le corps plonge.
        PattesGrondecroc pb = essai(n1, "descente de demi-marche (demi-tour)",
                new Vec3(0.5, 65.5, 1.05), 180.0f);
        // Turning 180 degrees on the same spot swaps front and rear, so the raised feet are now
        // behind and the pitch must fall below -0.3 radians.
        CommandesAtelier.verif(pb.tangage < -0.3,
                "t275 pattes en descente : corps plonge "
                        + String.format(Locale.ROOT, "%.1f deg",
                        Math.toDegrees(pb.tangage)));

        // ---- Dalles basses, dalles hautes et marches d'escalier semées au hasard.
        TestsT267.Monde n2 = new TestsT267.Monde();
        // The fixed seed makes the random layout the same on every run. Changing the number or
        // order of nextInt calls in this loop changes every cell after that point.
        Random r = new Random(2751);
        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) {
                n2.colonne(x, z, 60, 64);
                // Two draws are made per cell even when the direction goes unused. k picks 1 for a
                // bottom slab, 2 for a top slab and 3 for a bottom stair step, so half of the six
                // values leave plain floor.
                int k = r.nextInt(6);
                Direction d = Direction.from2DDataValue(r.nextInt(4));
                if (k == 1) n2.mettre(x, 65, z, Blocks.STONE_SLAB.defaultBlockState());
                else if (k == 2) {
                    n2.mettre(x, 65, z,
                            Blocks.STONE_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP));
                } else if (k == 3) {
                    n2.mettre(x, 65, z, TestsT267.marcheEsc(d, Half.BOTTOM));
                }
            }
        }
        // Five sample cells. Each sample's height is probed downward from y 67.
        for (int[] c : new int[][]{{0, 0}, {2, -2}, {-3, 2}, {1, 3}, {-2, -3}}) {
            double y = TestsT267.haut(n2, c[0] + 0.5, c[1] + 0.5, 67);
            // Cells whose surface reads above 65.6, such as a top slab at 66, are skipped. That
            // keeps the body on floor at 65 or on a bottom slab at 65.5.
            if (y > 65.6) continue;
            // The yaw comes from the cell coordinates; for example {2, -2} gives 47*2 + 13*(-2) =
            // 68 degrees. min 3 tolerates one free leg, but still no misplaced one.
            essai(n2, "dalles et escaliers " + c[0] + "," + c[1],
                    new Vec3(c[0] + 0.5, y, c[1] + 0.5), 47.0f * c[0] + 13.0f * c[1], 3);
        }

        // ---- Le bord d'une ravine : au-delà de x = 0, le sol tombe 25 blocs plus bas.
        TestsT267.Monde n3 = new TestsT267.Monde();
        for (int x = -6; x <= 6; x++) {
            // For x <= 0 the columns top out at 65. For x > 0 they stop at 39, so the surface
            // drops to 40, which is 25 blocks lower.
            for (int z = -6; z <= 6; z++) n3.colonne(x, z, 30, x <= 0 ? 64 : 39);
        }
        // At x 0.4 the body stands near the drop, and the default min of 4 still requires every
        // claw to find the plateau top.
        essai(n3, "bord de ravine (pieds gauches au bord du vide)",
                new Vec3(0.4, 65.0, 0.5), 0.0f);

        // ---- Le tablier d'un pont : des tranches de hauteurs variées, à lire exactes.
        TestsT267.Monde n4 = new TestsT267.Monde();
        // One HAUT value per x from -6 to 6, indexed by x + 6 and peaking at 16 in the middle,
        // laid on two rows z = 0 and z = 1.
        int[] hh = {4, 6, 8, 10, 12, 14, 16, 14, 12, 10, 8, 6, 4};
        for (int x = -6; x <= 6; x++) {
            for (int z = 0; z <= 1; z++) {
                n4.mettre(x, 64, z, Ponts.TABLIER.get().defaultBlockState()
                        .setValue(BlocTablier.HAUT, hh[x + 6]));
            }
        }
        // At x 2.5 the index is 8, so HAUT is 12. z 1.0 lies on the seam between the two rows, and
        // the height is probed from y 80 down.
        double y = TestsT267.haut(n4, 2.5, 1.0, 80);
        essai(n4, "tablier de pont", new Vec3(2.5, y, 1.0), 90.0f);
    }

    // ======================================================= L'allure diagonale

    /**
     * L'allure sur le plat, à plusieurs vitesses : les diagonales se lèvent ensemble, deux
     * pieds portent toujours, et aucune urgence.
     */
    static void allure() {
        // A long flat strip, 69 blocks in x and 9 in z, so that 200 ticks at the fastest speed (44
        // blocks) stay on ground.
        TestsT267.Monde n = new TestsT267.Monde();
        for (int x = -8; x <= 60; x++) {
            for (int z = -4; z <= 4; z++) n.colonne(x, z, 62, 64);
        }
        StringBuilder sb = new StringBuilder();
        boolean ok = true;
        // Four speeds in blocks per tick. Only 0.22 is above 0.18, so it alone passes true as the
        // last argument of maj.
        for (double v : new double[]{0.05, 0.10, 0.15, 0.22}) {
            PattesGrondecroc pa = new PattesGrondecroc();
            Vec3 pos = new Vec3(0.5, 65.0, 0.5);
            // Starts at 9, above the largest possible count of 4, so the first measured tick
            // always sets it.
            int min = 9;
            int u0 = 0, diag = 0;
            for (int t = 0; t < 200; t++) {
                // The body advances straight along +x. Yaw -90 faces +x, which is the same
                // convention as the arena's est further down.
                Vec3 np = pos.add(v, 0, 0);
                Vec3 vit = np.subtract(pos);
                pos = np;
                pa.maj(n, pos, -90.0f, vit, v > 0.18);
                // Emergencies are counted from tick 30 on, so the start-up settling is not charged
                // to the gait.
                if (t == 30) u0 = pa.urgences;
                // Ticks 31 to 199 are measured, which is 169 ticks; that is why diag must reach
                // exactly 169.
                if (t > 30) {
                    int k = 0;
                    for (int i = 0; i < 4; i++) {
                        // A foot is planted when it is in phase 0 and has a support face.
                        if (pa.phase[i] == 0 && pa.face[i] != null) k++;
                    }
                    min = Math.min(min, k);
                    // Diagonales : les pattes 0 et 3, puis 1 et 2, se lèvent ensemble.
                    diag += (pa.phase[0] > 0) == (pa.phase[3] > 0)
                            && (pa.phase[1] > 0) == (pa.phase[2] > 0) ? 1 : 0;
                }
            }
            // Passes when at least two feet are planted on every measured tick, no new emergency
            // appears, every measured tick is diagonal and more than 8 steps are taken.
            boolean b = min >= 2 && pa.urgences == u0 && diag == 169 && pa.pas > 8;
            ok &= b;
            sb.append(String.format(Locale.ROOT,
                    " v%.2f:%s min %d poses, urgences %d, diagonales %d/169, %d pas",
                    v, b ? "ok" : "KO", min, pa.urgences - u0, diag, pa.pas));
        }
        CommandesAtelier.verif(ok,
                "t275 allure de colosse sur le plat (pas, trot) : diagonales ensemble, "
                        + "toujours 2 pieds poses, aucune urgence :" + sb);
    }

    // ================================================================ La marche

    /**
     * La marche sur un relief en damier 2x2 semé de dalles, quarante blocs au pas puis au
     * trot : aucun pied ne glisse, ne s'enfonce, ne tient dans le vide, ne vole dans un bloc
     * ni ne dépasse sa portée, et le tangage reste borné.
     */
    static void marche() {
        TestsT267.Monde n = new TestsT267.Monde();
        // Seed 2752 fixes the relief. Per 2x2 square there is one height draw, then one slab draw
        // per column, so the draw order is part of the layout.
        Random r = new Random(2752);
        // Relief de 0 ou 1 bloc par carrés de 2x2, avec des dalles semées.
        for (int x = -10; x <= 50; x += 2) {
            for (int z = -10; z <= 10; z += 2) {
                // h is 64 or 65, so squares differ by at most one block and a slab may add half a
                // block on top.
                int h = 64 + r.nextInt(2);
                for (int a = 0; a < 2; a++) {
                    for (int c = 0; c < 2; c++) {
                        n.colonne(x + a, z + c, 58, h);
                        if (r.nextInt(7) == 0) {
                            n.mettre(x + a, h + 1, z + c, Blocks.STONE_SLAB.defaultBlockState());
                        }
                    }
                }
            }
        }
        // Runs the same course twice: at a walk at 0.09 and at a trot at 0.20, with the trot flag
        // passed to maj.
        for (boolean course : new boolean[]{false, true}) {
            PattesGrondecroc pa = new PattesGrondecroc();
            double v = course ? 0.20 : 0.09;
            // The start height is probed down from y 90, so the body starts on the surface.
            Vec3 pos = new Vec3(0.5, TestsT267.haut(n, 0.5, 0.5, 90), 0.5);
            int tics = 0, glisses = 0, enfonces = 0, faux = 0, volDedans = 0,
                    horsPortee = 0, ecrases = 0, poses = 0;
            double tMax = 0;
            Vec3[] avant = new Vec3[4];
            // Stops at x 40, or after 4000 ticks so that a stuck body cannot loop forever.
            while (pos.x < 40 && tics < 4000) {
                tics++;
                double nx = pos.x + v;
                // z weaves around 0.5 with amplitude 2. For example, at x = 10, sin(1.5) is about
                // 0.997, giving z of about 2.49, so the heading changes every tick.
                double nz = 0.5 + Math.sin(pos.x * 0.15) * 2.0;
                // The probe starts 1.2 above the current body, which reaches a one-block step plus
                // a slab. If no surface is found (NaN), the body keeps its height.
                double ny = TestsT267.haut(n, nx, nz, pos.y + 1.2);
                if (Double.isNaN(ny)) ny = pos.y;
                Vec3 np = new Vec3(nx, ny, nz);
                Vec3 vit = np.subtract(pos);
                // Le corps prend le cap du mouvement, chaque tic.
                float lacet = (float) Math.toDegrees(Math.atan2(-vit.x, vit.z));
                pos = np;
                // Records feet and planted flags before maj, so that a slip is charged only to a
                // foot that was planted both before and after the update.
                boolean[] posesAvant = new boolean[4];
                for (int i = 0; i < 4; i++) {
                    avant[i] = pa.pied[i];
                    posesAvant[i] = pa.pied[i] != null && pa.phase[i] == 0 && pa.face[i] != null;
                }
                pa.maj(n, pos, lacet, vit, course);
                tMax = Math.max(tMax, Math.abs(pa.tangage));
                for (int i = 0; i < 4; i++) {
                    Vec3 p = pa.pied[i];
                    Vec3 h = pa.hanche(i, pos, lacet);
                    // A swinging foot must not pass through a block.
                    if (pa.phase[i] > 0) {
                        volDedans += PattesFaucheux.dedans(n, p) ? 1 : 0;
                    } else if (pa.face[i] != null) {
                        poses++;
                        // Un pied posé ne bouge pas tant qu'on le porte.
                        if (posesAvant[i] && avant[i] != null && avant[i].distanceToSqr(p) > 1.0E-12) {
                            glisses++;
                        }
                        // L'appui tenu est réel.
                        faux += PattesFaucheux.tient(n, p, pa.face[i]) ? 0 : 1;
                        // Et la griffe reste hors du bloc.
                        enfonces += PattesFaucheux.dedans(n, p.add(0, 0.001, 0)) ? 1 : 0;
                        // Reach here is the full L1 + L2 stretch, not PORTEE as in verifier.
                        horsPortee += p.distanceTo(h)
                                > PattesGrondecroc.L1[i] + PattesGrondecroc.L2[i] + 1.0E-6 ? 1 : 0;
                        // Uses a 0.34 threshold and is printed in the message; the pass condition
                        // below leaves it out.
                        ecrases += h.y - p.y < 0.34 ? 1 : 0;
                    }
                }
            }
            // Besides all counters being zero, the run needs more than 20 steps and an average of
            // at least 1.4 planted feet per tick. With integer maths, 300 ticks require 420
            // foot-ticks. Pitch must stay within 0.5 radians, about 28.6 degrees.
            CommandesAtelier.verif(pos.x >= 40 && glisses == 0 && enfonces == 0 && faux == 0
                            && volDedans == 0 && horsPortee == 0
                            && pa.pas > 20 && poses >= tics * 7 / 5
                            && Double.isFinite(pa.hauteur + pa.tangage)
                            && tMax <= 0.500000001,
                    String.format(Locale.ROOT,
                            "t275 marche simulee%s (40 blocs, relief 0-1 en damier 2x2 + dalles, %d tics)"
                                    + " : %d pas, %d appuis-tic (%.1f par tic), glisses %d, "
                                    + "enfonces %d, mal poses %d, griffes en vol dans un bloc %d, "
                                    + "hors portee %d, pattes ecrasees %d, tangage max %.1f deg, "
                                    + "urgences %d",
                            course ? " au trot" : "", tics, pa.pas, poses, (double) poses / tics,
                            glisses, enfonces, faux, volDedans, horsPortee, ecrases,
                            Math.toDegrees(tMax), pa.urgences));
        }
    }

    // ======================================================= Le bond : pattes en l'air

    /**
     * Le bond : lancé vers l'avant et le haut, le corps retombe sous la gravité ; en l'air
     * les pattes se tendent, puis les quatre reprennent pied sur le dessus exact du sol.
     */
    static void saut() {
        TestsT267.Monde n = new TestsT267.Monde();
        // A flat field runs to x 20, well past the landing point.
        for (int x = -6; x <= 20; x++) {
            for (int z = -4; z <= 4; z++) n.colonne(x, z, 60, 64);
        }
        PattesGrondecroc pa = new PattesGrondecroc();
        Vec3 pos = new Vec3(0.5, 65.0, 0.5);
        // The first update at rest plants the feet, so the jump starts from a real stance.
        pa.maj(n, pos, -90.0f, Vec3.ZERO, false); // il est au sol, il sent le terrain
        // Vitesse de départ, puis gravité et traînée à chaque tic.
        Vec3 v = new Vec3(0.35, 0.42, 0);
        boolean envol = false;
        int tics = 0, avantDerriere = 0;
        while (tics < 40) {
            tics++;
            pos = pos.add(v);
            // Horizontal speed keeps 0.91 each tick. Vertical speed loses 0.08 and then keeps
            // 0.98. Traced from 0.42, the body peaks near 66.25 on tick 6. It falls below 65 on
            // tick 12 and has travelled about 2.6 blocks in x by then.
            v = new Vec3(v.x * 0.91, (v.y - 0.08) * 0.98, 0);
            boolean sol = pos.y <= 65.0;
            // Landing snaps the body to the floor top, and sol tells the six-argument maj that the
            // body is grounded.
            if (sol) pos = new Vec3(pos.x, 65.0, pos.z);
            pa.maj(n, pos, -90.0f, v, true, sol);
            // Only airborne ticks from the third on are sampled, giving ticks 3 to 11 in the trace
            // above.
            if (!sol && tics > 2) {
                envol |= pa.envol;
                // En vol les pattes se tendent : avant devant les épaules, arrière derrière
                // les hanches.
                Vec3 ha = pa.hanche(0, pos, -90.0f), hr = pa.hanche(2, pos, -90.0f);
                // Moving toward +x, a front foot beyond its hip minus 0.05 and a rear foot behind
                // its hip mean the legs are stretched out.
                avantDerriere += pa.pied[0].x > ha.x - 0.05 && pa.pied[2].x < hr.x ? 1 : 0;
            }
            // Ends on the first grounded tick after tick 3; the pose checked afterwards is the
            // landing pose.
            if (sol && tics > 3) break;
        }
        Bilan b = verifier(n, pa, pos, -90.0f);
        // Requires that envol was seen at least once, exactly one jump was counted, the body is no
        // longer airborne, all four claws landed on exact tops, segments are exact, and the legs
        // were stretched on more than 3 ticks.
        CommandesAtelier.verif(envol && pa.sauts == 1 && !pa.envol && b.dessus == 4
                        && b.segments == 4 && avantDerriere > 3,
                String.format(Locale.ROOT,
                        "t275 bond : pattes tendues en l'air (%s, avant tendues devant et "
                                + "arriere tendues derriere %d tics), atterrit a %.2f en %d tics"
                                + " : %d/4 griffes reposes sur le dessus exact, segments %d/4%s",
                        envol, avantDerriere, pos.x, tics, b.dessus, b.segments, b.note));
    }

    // ===================================================== La charge

    /**
     * La charge à 0,62 bloc par tic sur soixante blocs de plat semé de dalles : aucun pied
     * ne glisse, ne s'enfonce, ne tient dans le vide, ne vole dans un bloc ni ne dépasse sa
     * portée.
     */
    static void course() {
        TestsT267.Monde n = new TestsT267.Monde();
        // Seed 2753. Slabs appear only for x > 4, at odds of 1 in 9, so the start area stays flat.
        Random r = new Random(2753);
        for (int x = -8; x <= 70; x++) {
            for (int z = -4; z <= 4; z++) {
                n.colonne(x, z, 60, 64);
                if (x > 4 && r.nextInt(9) == 0) n.mettre(x, 65, z, Blocks.STONE_SLAB.defaultBlockState());
            }
        }
        PattesGrondecroc pa = new PattesGrondecroc();
        Vec3 pos = new Vec3(0.5, 65.0, 0.5);
        // At 0.62 blocks per tick, covering x 0.5 to 60 takes 96 ticks, far below the cap of 400.
        final double v = 0.62;
        int tics = 0, glisses = 0, enfonces = 0, faux = 0, volDedans = 0, horsPortee = 0, poses = 0;
        Vec3[] avant = new Vec3[4];
        while (pos.x < 60 && tics < 400) {
            tics++;
            double nx = pos.x + v;
            // z stays at 0.5 and the yaw stays at -90, so only the height follows the terrain.
            double ny = TestsT267.haut(n, nx, 0.5, pos.y + 1.2);
            Vec3 np = new Vec3(nx, Double.isNaN(ny) ? pos.y : ny, 0.5);
            Vec3 vit = np.subtract(pos);
            pos = np;
            boolean[] pa0 = new boolean[4];
            for (int i = 0; i < 4; i++) {
                avant[i] = pa.pied[i];
                pa0[i] = pa.pied[i] != null && pa.phase[i] == 0 && pa.face[i] != null;
            }
            // The trot flag is always set at this speed.
            pa.maj(n, pos, -90.0f, vit, true);
            for (int i = 0; i < 4; i++) {
                Vec3 p = pa.pied[i];
                if (pa.phase[i] > 0) {
                    volDedans += PattesFaucheux.dedans(n, p) ? 1 : 0;
                } else if (pa.face[i] != null) {
                    poses++;
                    glisses += pa0[i] && avant[i] != null && avant[i].distanceToSqr(p) > 1.0E-12 ? 1 : 0;
                    faux += PattesFaucheux.tient(n, p, pa.face[i]) ? 0 : 1;
                    enfonces += PattesFaucheux.dedans(n, p.add(0, 0.001, 0)) ? 1 : 0;
                    horsPortee += p.distanceTo(pa.hanche(i, pos, -90.0f))
                            > PattesGrondecroc.L1[i] + PattesGrondecroc.L2[i] + 1.0E-6 ? 1 : 0;
                }
            }
        }
        // Passes with every counter at zero, more than 40 steps and at least one planted foot per
        // tick on average. Unlike the walk, there is no bound on pitch here.
        CommandesAtelier.verif(pos.x >= 60 && glisses == 0 && enfonces == 0 && faux == 0
                        && volDedans == 0 && horsPortee == 0 && pa.pas > 40
                        && poses >= tics && Double.isFinite(pa.hauteur + pa.tangage),
                String.format(Locale.ROOT,
                        "t275 charge a %.2f bloc/tic (60 blocs, dalles semees, %d tics) : "
                                + "%d pas, %d appuis-tic (%.1f par tic), glisses %d, enfonces %d, "
                                + "mal poses %d, griffes en vol dans un bloc %d, hors portee %d, urgences %d",
                        v, tics, pa.pas, poses, (double) poses / tics, glisses, enfonces,
                        faux, volDedans, horsPortee, pa.urgences));
    }

    // ============================================================ Le contenu

    private static JsonObject lire(String chemin) {
        // Reads a classpath resource. Try-with-resources closes the stream on every path.
        try (InputStream is = TestsT275.class.getResourceAsStream(chemin)) {
            // The result is null when the resource is absent, and also when parsing fails or the
            // root is not an object, because getAsJsonObject throws and the catch below swallows
            // it.
            return is == null ? null :
                    JsonParser.parseReader(new InputStreamReader(is, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Modèles, clés fr/en, textures, recettes, progrès, événements, implant et nourriture
     * du grondecroc.
     */
    static void contenu(MinecraftServer s) {
        // Each of these six item ids needs an item model and a name key in both languages.
        String[] objets = {"hole_grondecroc_spawn_egg", "hole_plaque_fulgurite",
                "hole_croc_fulgurant", "hole_jarret_grondecroc",
                "hole_jarret_grondecroc_grille", "hole_implant_grondecroc"};
        // If either language file cannot be read, no key is counted, and the key check fails as a
        // whole.
        JsonObject fr = lire("/assets/fentetia_hole/lang/fr_fr.json");
        JsonObject en = lire("/assets/fentetia_hole/lang/en_us.json");
        int modeles = 0, cles = 0, tex = 0;
        for (String o : objets) {
            modeles += lire("/assets/fentetia_hole/models/item/" + o + ".json") != null ? 1 : 0;
            String c = "item.fentetia_hole." + o;
            cles += fr != null && en != null && fr.has(c) && en.has(c) ? 1 : 0;
        }
        // The list must be mutable, because the advancement keys are appended below.
        List<String> autres = new ArrayList<>(List.of(
                "entity.fentetia_hole.hole_grondecroc",
                "item.fentetia_hole.hole_implant_grondecroc.lore",
                "tooltip.fentetia_hole.croc_fulgurant"));
        // Each advancement adds a title key and a description key, so the 3 keys above become 15.
        // Together with the 6 item names, 21 keys are expected.
        String[] progresNoms = {"grondecroc_tue", "grondecroc_etourdi", "grondecroc_decharge",
                "grondecroc_rugissement", "croc_fulgurant", "plaque_fulgurite"};
        for (String p : progresNoms) {
            autres.add("advancements.fentetia_hole.s13." + p + ".title");
            autres.add("advancements.fentetia_hole.s13." + p + ".description");
        }
        for (String c : autres) cles += fr != null && en != null && fr.has(c) && en.has(c) ? 1 : 0;
        String[] ts = {"entity/hole/grondecroc", "item/hole/plaque_fulgurite",
                "item/hole/croc_fulgurant", "item/hole/jarret_grondecroc",
                "item/hole/jarret_grondecroc_grille", "item/hole_implant_grondecroc"};
        // Textures are only looked up with getResource; they are never opened.
        for (String t : ts) tex += TestsT275.class.getResource("/assets/fentetia_hole/textures/" + t + ".png") != null ? 1 : 0;
        String[] rs = {"pieu_fulgurite", "paratonnerre_fulgurite",
                "jarret_grondecroc_grille", "jarret_grondecroc_grille_fumoir",
                "jarret_grondecroc_grille_feu", "../implant_grondecroc"};
        int recettes = 0, livre = 0;
        for (String r : rs) {
            // A leading "../" escapes the s13 folder. For example, "../implant_grondecroc" becomes
            // "hole/implant_grondecroc", and "pieu_fulgurite" becomes "hole/s13/pieu_fulgurite".
            String q = r.startsWith("../") ? "hole/" + r.substring(3) : "hole/s13/" + r;
            recettes += s.getRecipeManager().byKey(HoleMod.id(q)).isPresent() ? 1 : 0;
            // Each recipe must also have its recipe-book advancement under the same path prefixed
            // with "recipes/".
            livre += s.getAdvancements().get(HoleMod.id("recipes/" + q)) != null ? 1 : 0;
        }
        int progres = 0;
        for (String p : progresNoms) {
            progres += s.getAdvancements().get(HoleMod.id("hole/s13/" + p)) != null ? 1 : 0;
        }
        int connus = 0;
        for (String ev : new String[]{"s13_grondecroc_etourdi", "s13_grondecroc_decharge",
                "s13_grondecroc_rugissement", "s13_croc_fulgurant", "s13_grondecroc_tue"}) {
            // All five event names must be present in Succes.CONNUS.
            connus += Succes.CONNUS.contains(ev) ? 1 : 0;
        }
        boolean implant = Implants.OBJETS.containsKey("fentetia_hole:hole_grondecroc");
        FoodProperties cru = FauneS13.JARRET_GRONDECROC.get().components().get(DataComponents.FOOD);
        FoodProperties cuit = FauneS13.JARRET_GRONDECROC_GRILLE.get().components().get(DataComponents.FOOD);
        // The raw shank must give nutrition 4. The grilled shank must give 9 and list damage
        // resistance as its first effect.
        boolean nourriture = cru != null && cuit != null && cru.nutrition() == 4
                && cuit.nutrition() == 9 && !cuit.effects().isEmpty()
                && cuit.effects().get(0).effect().getEffect().equals(MobEffects.DAMAGE_RESISTANCE);
        var pf = s.getRecipeManager().byKey(HoleMod.id("hole/s13/pieu_fulgurite"));
        // The stake recipe must yield the O_PIEU item, in a stack of 2.
        boolean pieux = pf.isPresent()
                && pf.get().value().getResultItem(s.registryAccess()).is(FauneS13.O_PIEU.get())
                && pf.get().value().getResultItem(s.registryAccess()).getCount() == 2;
        var pp = s.getRecipeManager().byKey(HoleMod.id("hole/s13/paratonnerre_fulgurite"));
        boolean para = pp.isPresent()
                && pp.get().value().getResultItem(s.registryAccess()).is(Items.LIGHTNING_ROD);
        // The cast makes the ItemStack constructor taking an ItemLike the one that is used. The
        // fang must have 16 uses.
        boolean croc = new ItemStack((ItemLike) FauneS13.CROC_FULGURANT.get()).getMaxDamage() == 16;
        CommandesAtelier.verif(modeles == objets.length
                        && cles == objets.length + autres.size() && tex == ts.length
                        && recettes == rs.length && livre == rs.length
                        && progres == progresNoms.length && connus == 5 && implant
                        && nourriture && pieux && para && croc
                        && FauneS13.GRONDECROC.get().getCategory() == MobCategory.MONSTER,
                "t275 contenu grondecroc : " + modeles + "/" + objets.length + " modeles, "
                        + cles + "/" + (objets.length + autres.size()) + " cles fr/en, "
                        + tex + "/" + ts.length + " textures, "
                        + recettes + "/" + rs.length
                        + " recettes (2 plaques + fer -> 2 pieux " + pieux
                        + ", 3 plaques -> paratonnerre " + para
                        + ", jarret four/fumoir/feu, implant) + "
                        + livre + " progres de recette, " + progres + "/" + progresNoms.length + " progres, "
                        + connus + "/5 evenements connus, implant " + implant
                        + ", jarret 4 / grille 9 + resistance " + nourriture
                        + ", croc 16 usages " + croc + " ; oeuf, monstre");
    }

    // ====================================================================== Le monde

    static Grondecroc gro(ServerLevel n, Vec3 p, float lacet, List<Entity> crees) {
        // Spawns through TestsT270.poser with crees passed along. Persistence keeps the entity
        // from despawning while the test runs.
        Grondecroc g = TestsT270.poser(n, FauneS13.GRONDECROC.get(), p, crees);
        g.setPersistenceRequired();
        // All four rotation fields get the same value, so body and head face lacet from the first
        // tick. Front and back hits are judged against this facing.
        g.setYRot(lacet);
        g.yBodyRot = lacet;
        g.yBodyRotO = lacet;
        g.yHeadRot = lacet;
        return g;
    }

    /** Écrit un bloc en notant l'ancien, pour le remettre à la fin. */
    static void mettre(ServerLevel n, BlockPos q, BlockState b, List<BlockPos> remis,
                              List<BlockState> anciens) {
        // Position and previous state are appended together, so the two lists stay paired by index
        // for the restore in monde's finally block.
        remis.add(q);
        anciens.add(n.getBlockState(q));
        // Flag 3 both notifies neighbours and sends the change to clients.
        n.setBlock(q, b, 3);
    }

    static void monde(MinecraftServer s) {
        // Both the level and the current terrain are needed; without them the stage records one
        // failure and stops.
        ServerLevel n = Strates.strate13(s);
        TerrainStrate13 t = TerrainStrate13.actuel();
        if (n == null || t == null) {
            CommandesAtelier.verif(false, "t275 : S13 absente");
            return;
        }
        Orage o = t.orage;
        // The flag is cleared again in finally, even when a check returns early.
        FoudreS13.suspendu = true; // pas de foudre naturelle pendant les essais
        // Each forced chunk is stored as a long. The finally block reads the high 32 bits as chunk
        // x and the low 32 bits as chunk z.
        var forces = new HashSet<Long>();
        List<Entity> crees = new ArrayList<>();
        List<BlockPos> remis = new ArrayList<>();
        List<BlockState> anciens = new ArrayList<>();
        FakePlayer j = FakePlayerFactory.get(n, new GameProfile(
                UUID.fromString("2750a0a0-0000-4000-8000-000000000275"), "[t275]"));
        // The fake player is in survival mode; it later serves as the killer in the loot rolls and
        // as the user of the fang.
        j.setGameMode(GameType.SURVIVAL);
        try {
            // L'apparition : des colonnes tirées au hasard (graine fixe) autour de l'orage,
            // hors de l'arrivée et du bord, jusqu'à poser un grondecroc.
            Random r = new Random(275);
            Grondecroc g0 = null;
            BlockPos p = null;
            int essais = 0, places = 0;
            // Draws up to 8000 columns and stops at the first successful install.
            for (int i = 0; i < 8000 && g0 == null; i++) {
                // Candidates fall within 250 blocks of the storm centre on each axis.
                int x = Mth.floor(o.cx + (r.nextDouble() - 0.5) * 500);
                int z = Mth.floor(o.cz + (r.nextDouble() - 0.5) * 500);
                Orage.Col c = o.col(x, z);
                // Skips arrival columns and columns within 30 of the edge radius rb. Only the
                // columns that pass count as attempts.
                if (c.arrivee || c.r > c.rb - 30) continue;
                essais++;
                // Forces a 4 by 3 grid of points 16 apart, from -16 to +32 in x and -16 to +16 in
                // z, so the neighbourhood is loaded before the search.
                for (int dx = -16; dx <= 32; dx += 16) {
                    for (int dz = -16; dz <= 16; dz += 16) {
                        TestsT266.forcer(n, forces, x + dx, z + dz);
                    }
                }
                // The vertical search bounds come from the column's ground level, 10 above and 12
                // below.
                BlockPos q = GrondecrocsS13.place(n, x, z, c.sol + 10, c.sol - 12);
                if (q == null) continue;
                places++;
                g0 = GrondecrocsS13.installer(n, q, n.getRandom());
                if (g0 != null) {
                    crees.add(g0);
                    p = q;
                }
            }
            if (g0 == null) {
                CommandesAtelier.verif(false, "t275 apparition : aucun grondecroc pose ("
                        + essais + " colonnes, " + places + " places)");
                return;
            }
            // ici is the bottom centre of the chosen block, used as an existing grondecroc for the
            // density rule.
            Vec3 ici = Vec3.atBottomCenterOf(p);
            // With one grondecroc at ici, a spot 30 blocks away is refused and one 60 away is
            // allowed. With two at ±60 in x, a spot 60 away in z is about 84.85 from each, inside
            // 112, so it is refused.
            boolean dens = !GrondecrocsS13.permis(List.of(ici), p.offset(30, 0, 0))
                    && GrondecrocsS13.permis(List.of(ici), p.offset(60, 0, 0))
                    && !GrondecrocsS13.permis(List.of(ici.add(60, 0, 0), ici.add(-60, 0, 0)),
                    p.offset(0, 0, 60));
            // Rebuilds the leg pose at the spawned body, so the check measures the real rock of
            // the stratum.
            PattesGrondecroc pr = new PattesGrondecroc();
            pr.poser(n, g0.position(), g0.getYRot());
            Bilan bp = verifier(n, pr, g0.position(), g0.getYRot());
            // At spawn the entity must have 60 health and armour 10, must not be charged by the
            // storm, must be in state 0, and must have at least three exact footholds.
            CommandesAtelier.verif(dens && g0.getMaxHealth() == 60
                            && g0.getAttributeValue(Attributes.ARMOR) == 10
                            && g0.survolte() == 0 && g0.etat() == 0
                            && bp.faux == 0 && bp.dessus >= 3,
                    "t275 apparition S13 : grondecroc pose en " + p.toShortString()
                            + " (" + essais + " colonnes, " + places + " places) ; densite "
                            + "(48 blocs d'ecart, 2 au plus a 112) " + dens + " ; "
                            + g0.getMaxHealth() + " PV, armure " + g0.getAttributeValue(Attributes.ARMOR)
                            + " ; pieds sur la vraie roche : " + bp.dessus + "/4 exacts, "
                            + bp.faux + " mal poses" + bp.note);
            // The spawned entity is only inspected; the arena below uses fresh entities.
            g0.discard();

            // L'arène : une place de pierre dans l'air libre au-dessus du point d'apparition.
            int ya = -1;
            // Scans upward in steps of 4, from 12 to under 80 blocks above the spawn point, and
            // takes the first level where the arena box is all air.
            for (int y = p.getY() + 12; y < p.getY() + 80 && ya < 0; y += 4) {
                boolean libre = true;
                // The labelled break leaves all three loops at the first solid block; libre in the
                // loop conditions repeats the same exit.
                test:
                for (int x = -4; x <= 12 && libre; x++) {
                    for (int z = -3; z <= 3 && libre; z++) {
                        for (int h = 0; h <= 5; h++) {
                            if (!n.getBlockState(p.offset(x, y - p.getY() + h, z)).isAir()) {
                                libre = false;
                                break test;
                            }
                        }
                    }
                }
                if (libre) ya = y;
            }
            if (ya < 0) {
                CommandesAtelier.verif(false, "t275 arene : pas d'air au-dessus de "
                        + p.toShortString());
                return;
            }
            BlockPos a0 = new BlockPos(p.getX(), ya, p.getZ());
            // A 17 by 7 stone floor, from x -4 to 12 and z -3 to 3 around a0. Every block is
            // recorded for restoring.
            for (int x = -4; x <= 12; x++) {
                for (int z = -3; z <= 3; z++) {
                    mettre(n, a0.offset(x, 0, z), Blocks.STONE.defaultBlockState(), remis, anciens);
                }
            }
            // Le mur des charges, à douze blocs.
            for (int z = -3; z <= 3; z++) {
                for (int h = 1; h <= 3; h++) {
                    mettre(n, a0.offset(12, h, z), Blocks.STONE.defaultBlockState(), remis, anciens);
                }
            }
            // sol is the centre of the top face of the floor block at a0.
            Vec3 sol = new Vec3(a0.getX() + 0.5, ya + 1, a0.getZ() + 0.5);
            float est = -90.0f; // regarde +x

            // La foudre : un éclair à 30 blocs survolte le premier, le second à 40 blocs n'a rien.
            Grondecroc f1 = gro(n, sol.add(0, 0, 0), est, crees);
            // Both bodies face +x.
            Grondecroc f2 = gro(n, sol.add(-2, 0, 0), est, crees);
            // The strike point is 30 blocks from f1 along z, and f2 is moved 40 blocks beyond it.
            Vec3 ce = f1.position().add(0, 0, 30);
            f2.moveTo(ce.x, ce.y, ce.z + 40, est, 0);
            // eclair returns how many grondecrocs it charged. Exactly one, f1, must get 400 ticks
            // of charge.
            int nf = Grondecroc.eclair(List.of(f1, f2), ce);
            boolean surv = nf == 1 && f1.survolte() == 400 && f2.survolte() == 0;
            // Frappé par la foudre, il ne prend aucun dégât : il est soigné et survolté.
            f2.setHealth(30);
            boolean frappe = !f2.hurt(n.damageSources().lightningBolt(), 8);
            boolean soin = Math.abs(f2.getHealth() - 40.0f) < 0.001f && f2.survolte() == 400;
            CommandesAtelier.verif(surv && frappe && soin,
                    "t275 foudre : eclair a 30 blocs -> survolte " + f1.survolte() + " tics ("
                            + surv + "), a 40 blocs rien ; frappe par la foudre : aucun degat ("
                            + frappe + "), soigne de 10.0 et survolte (" + soin
                            + ", " + f2.getHealth() + " PV)");
            f2.discard();

            // La cuirasse : dégâts réduits de face, accrus de dos, doublés quand il est sonné.
            Grondecroc c0 = f1;
            // Attackers in front (+x), behind (-x) and to the side (+z) relative to the +x facing.
            Zombie zf = TestsT270.zombieNu(n, c0.position().add(3, 0, 0), crees);
            Zombie zd = TestsT270.zombieNu(n, c0.position().add(-3, 0, 0), crees);
            Zombie zc = TestsT270.zombieNu(n, c0.position().add(0, 0, 3), crees);
            // Expects 0.5 from the front, 1.5 from behind and 1.0 from the side.
            double ff = c0.facteur(n.damageSources().mobAttack(zf));
            double fd = c0.facteur(n.damageSources().mobAttack(zd));
            double fc = c0.facteur(n.damageSources().mobAttack(zc));
            // La perte réelle de PV pour un même coup, de face puis de dos.
            c0.setHealth(60.0F);
            c0.hurt(n.damageSources().mobAttack(zf), 10);
            float pf = 60.0F - c0.getHealth();
            // Resetting invulnerableTime lets the next blow land right away instead of being
            // absorbed by invulnerability frames.
            c0.invulnerableTime = 0;
            c0.setHealth(60.0F);
            c0.hurt(n.damageSources().mobAttack(zd), 10);
            float pd = 60.0F - c0.getHealth();
            c0.invulnerableTime = 0;
            // figer(3, 40) must yield the stunned factor 2.0; figer(0, 0) then returns the entity
            // to state 0.
            c0.figer(3, 40);
            double fs = c0.facteur(n.damageSources().mobAttack(zf));
            c0.figer(0, 0);
            c0.setHealth(60.0F);
            // The factors alone give a back-to-front ratio of 3. The check only asks for more than
            // 2.5 and a non-zero front loss.
            CommandesAtelier.verif(ff == 0.5 && fd == 1.5 && fc == 1.0 && fs == 2.0
                            && pd > pf * 2.5F && pf > 0,
                    String.format(Locale.ROOT, "t275 cuirasse : facteur de face %.1f, de dos %.1f, "
                                    + "de cote %.1f, sonne %.1f ; 10 PV de coup -> perd %.2f de "
                                    + "face, %.2f de dos (armure %.0f)",
                            ff, fd, fc, fs, pf, pd, (double) 10));
            for (Zombie z : List.of(zf, zd, zc)) z.discard();

            // La charge : survolté, il gratte le sol puis fonce sur la cible à 9 blocs.
            Grondecroc d0 = c0;
            d0.setPos(sol.x, sol.y, sol.z);
            Zombie zt = TestsT270.zombieNu(n, sol.add(9, 0, 0), crees);
            // A target with AI off stays at 9 blocks, so the distance that triggers the charge
            // does not change.
            zt.setNoAi(true);
            d0.setTarget(zt);
            // After two ticks the entity must be in state 1, with its timer at 24 or less.
            d0.tick();
            d0.tick();
            boolean gratte = d0.etat() == 1 && d0.minuteur() <= 24;
            int ch0 = Grondecroc.charges, cc0 = Grondecroc.chocs;
            // Up to 26 more ticks are allowed for the scraping to end. The charge must start once,
            // with its heading mostly along +x.
            for (int k = 0; k < 26 && d0.etat() == 1; k++) d0.tick();
            boolean fonce = d0.etat() == 2 && Grondecroc.charges == ch0 + 1
                    && d0.cap().x > 0.95; // droit dessus
            float zpv = zt.getHealth();
            int tc = 0;
            // Up to 40 ticks are allowed to reach the target.
            while (d0.etat() == 2 && tc < 40) {
                tc++;
                d0.tick();
            }
            // The impact must count one shock, deal at least 10 damage, throw the target faster
            // than 1 block per tick along x, end the charge and set recharge to 120.
            boolean choc = Grondecroc.chocs == cc0 + 1 && zpv - zt.getHealth() >= 10.0F
                    && zt.getDeltaMovement().x > 1.0 && d0.etat() == 0 && d0.recharge() == 120;
            CommandesAtelier.verif(gratte && fonce && choc,
                    String.format(Locale.ROOT,
                            "t275 charge : survolte, cible a 9 blocs -> gratte le sol (%s), %d tics "
                                    + "plus tard fonce droit dessus (%s, cap %.2f) ; percute en %d tics : "
                                    + "%.1f PV, projetee a %.2f bloc/tic, charge finie et recharge %d (%s)",
                            gratte, 24, fonce, d0.cap().x, tc, zpv - zt.getHealth(),
                            zt.getDeltaMovement().x, d0.recharge(), choc));
            zt.discard();

            // Sans charge d'orage : à 9 blocs il ne charge pas, à 5 il rugit.
            Grondecroc e0 = gro(n, sol.add(0, 0, -2), est, crees);
            Zombie zl = TestsT270.zombieNu(n, e0.position().add(9, 0, 0), crees);
            zl.setNoAi(true);
            e0.setTarget(zl);
            e0.tick();
            boolean calme = e0.etat() == 0;
            zl.setPos(e0.getX() + 5, e0.getY(), e0.getZ());
            e0.tick();
            // State 4 is the roar, which starts once the target is 5 blocks away.
            boolean rugit = e0.etat() == 4;
            CommandesAtelier.verif(calme && rugit,
                    "t275 decision sans charge d'orage : a 9 blocs il ne charge pas (" + calme
                            + ") ; a 5 il rugit (" + rugit + ")");
            // The target is cleared, but the roar already under way goes on in the loop below.
            e0.setTarget(null);
            zl.discard();

            // Le rugissement : une onde devant lui, rien derrière ni au loin.
            Zombie rd = TestsT270.zombieNu(n, e0.position().add(4, 0, 0), crees);
            Zombie rr = TestsT270.zombieNu(n, e0.position().add(-4, 0, 0), crees);
            Zombie rl = TestsT270.zombieNu(n, e0.position().add(11, 0, 0), crees);
            for (Zombie z : List.of(rd, rr, rl)) z.setNoAi(true);
            float rpv = rd.getHealth();
            int rg0 = Grondecroc.rugissements;
            int tr = 0;
            // Ticks until the roar ends, with a 40-tick cap. The check requires it to end within
            // 27 ticks.
            while (e0.etat() == 4 && tr < 40) {
                tr++;
                e0.tick();
            }
            // Only the zombie ahead may be pushed (over 0.5 in x), slowed and hurt by more than 2;
            // the other two must not be slowed.
            boolean onde = Grondecroc.rugissements == rg0 + 1 && rd.getDeltaMovement().x > 0.5
                    && rd.hasEffect(MobEffects.MOVEMENT_SLOWDOWN) && rpv - rd.getHealth() > 2.0F
                    && !rr.hasEffect(MobEffects.MOVEMENT_SLOWDOWN) && !rl.hasEffect(MobEffects.MOVEMENT_SLOWDOWN);
            CommandesAtelier.verif(onde && tr <= 27,
                    String.format(Locale.ROOT,
                            "t275 rugissement : %d tics, une onde (%s) : zombie devant a 4 blocs "
                                    + "repousse %.2f, ralenti, -%.1f PV ; derriere et a 11 blocs intacts",
                            tr, onde, rd.getDeltaMovement().x, rpv - rd.getHealth()));
            for (Zombie z : List.of(rd, rr, rl)) z.discard();
            d0.discard();
            e0.discard();

            // Contre le mur : la charge s'écrase, il reste sonné puis se remet.
            Grondecroc m0 = gro(n, sol.add(4, 0, 0), est, crees);
            // Three idle ticks come before the charge is forced with charger.
            for (int k = 0; k < 3; k++) m0.tick();
            int so0 = Grondecroc.sonnes;
            int tm = 0;
            m0.charger(new Vec3(1, 0, 0));
            while (m0.etat() == 2 && tm < 40) {
                tm++;
                m0.tick();
            }
            // The charge must end stunned, count one stun, and stop short of the wall.
            boolean sonne = m0.sonne() && Grondecroc.sonnes == so0 + 1 && m0.getX() < a0.getX() + 12.0;
            int ts = 0;
            // Ticks until recovery. Being stunned must last 78 to 81 ticks and end in state 0.
            while (m0.sonne() && ts < 200) {
                ts++;
                m0.tick();
            }
            CommandesAtelier.verif(sonne && ts >= 78 && ts <= 81 && m0.etat() == 0,
                    String.format(Locale.ROOT,
                            "t275 mur : la charge s'ecrase en %d tics (x %.2f, mur a %d), sonne (%s) "
                                    + "pendant %d tics puis se remet",
                            tm, m0.getX() - a0.getX(), 12, sonne, ts));

            // Un pieu paratonnerre proche lui vole sa charge ; loin, il reste survolté.
            Grondecroc q0 = gro(n, sol.add(0, 0, 2), est, crees);
            // The stake sits 3 blocks behind the grondecroc, at the same level, and is restored in
            // finally through mettre.
            BlockPos pieu = BlockPos.containing(q0.position()).offset(-3, 0, 0);
            mettre(n, pieu, FauneS13.PIEU.get().defaultBlockState(), remis, anciens);
            q0.survolter(400);
            // figer(1, 100) puts it into the scraping state, so the test also checks that scraping
            // is cut off.
            q0.figer(1, 100);
            int dc0 = Grondecroc.decharges;
            // Within 12 ticks the charge must be drained, one discharge counted, and the state
            // back to 0.
            for (int k = 0; k < 12; k++) q0.tick();
            boolean vole = q0.survolte() == 0 && Grondecroc.decharges == dc0 + 1 && q0.etat() == 0;
            // q1 stands 10 blocks from the stake (7 ahead, 3 behind), too far for the stake to
            // drain it.
            Grondecroc q1 = gro(n, sol.add(7, 0, 2), est, crees);
            q1.survolter(400);
            for (int k = 0; k < 12; k++) q1.tick();
            boolean loin = q1.survolte() > 0;
            CommandesAtelier.verif(vole && loin,
                    "t275 pieu paratonnerre : a 3 blocs il vole la charge (" + vole
                            + ", grattage coupe) ; a 10 blocs le grondecroc reste survolte (" + loin + ")");

            // Le croc fulgurant : un souffle devant le joueur, sans dégâts.
            j.moveTo(sol.x, sol.y, sol.z - 2.0, -90.0f, 0.0f);
            j.setYHeadRot(-90.0f);
            Zombie cz = TestsT270.zombieNu(n, j.position().add(4, 0, 0), crees);
            Zombie cb = TestsT270.zombieNu(n, j.position().add(-4, 0, 0), crees);
            float cpv = cz.getHealth();
            // One zombie is 4 ahead and one 4 behind. At least one must be hit, and the one ahead
            // must be pushed and slowed without losing health.
            int nc = CrocFulgurant.souffler(n, j);
            boolean souffle = nc >= 1 && cz.getDeltaMovement().x > 0.5
                    && cz.hasEffect(MobEffects.MOVEMENT_SLOWDOWN)
                    && cz.getHealth() == cpv && !cb.hasEffect(MobEffects.MOVEMENT_SLOWDOWN);
            CommandesAtelier.verif(souffle,
                    String.format(Locale.ROOT,
                            "t275 croc fulgurant : %d touche(s), zombie devant repousse %.2f et "
                                    + "ralenti, sans degats ; derriere intact (%s)",
                            nc, cz.getDeltaMovement().x, souffle));

            // Le butin sur 400 tirages : survolté ou non, en feu ou non, tué par un joueur ou non.
            Grondecroc bl = gro(n, sol.add(2, 0, -2), est, crees);
            LootTable table = s.reloadableRegistries().getLootTable(bl.getLootTable());
            int cru = 0, cuit = 0, pl = 0, pMin = 99, pMax = 0, crocS = 0, crocN = 0, crocZ = 0;
            // The pattern repeats every 8 rolls. i % 4 < 2 means charged, odd i means burning, and
            // i % 8 == 7 means no player. The rolls without a player therefore have i % 4 equal to
            // 3 and are never charged.
            for (int i = 0; i < 400; i++) {
                boolean sv = i % 4 < 2;
                boolean joueur = i % 8 != 7;
                // A huge charge keeps the state set for the whole loop; decharger(null) clears it
                // on the other rolls.
                if (sv) bl.survolter(100000);
                else bl.decharger(null);
                bl.setRemainingFireTicks(i % 2 == 0 ? 0 : 100);
                // THIS_ENTITY and ORIGIN are always set. Player kills also get the attacking
                // entity and the last damage player.
                LootParams.Builder lb = new LootParams.Builder(n)
                        .withParameter(LootContextParams.THIS_ENTITY, bl)
                        .withParameter(LootContextParams.ORIGIN, bl.position());
                if (joueur) {
                    lb.withParameter(LootContextParams.DAMAGE_SOURCE, n.damageSources().playerAttack(j))
                            .withParameter(LootContextParams.ATTACKING_ENTITY, j)
                            .withParameter(LootContextParams.LAST_DAMAGE_PLAYER, j);
                } else {
                    lb.withParameter(LootContextParams.DAMAGE_SOURCE, n.damageSources().generic());
                }
                int plaques = 0;
                for (ItemStack objet : table.getRandomItems(lb.create(LootContextParamSets.ENTITY))) {
                    if (objet.is(FauneS13.JARRET_GRONDECROC.get())) {
                        // A raw shank counts only on non-burning rolls and a grilled one only on
                        // burning rolls. 200 of each means every roll dropped the right form.
                        cru += i % 2 == 0 ? 1 : 0;
                    } else if (objet.is(FauneS13.JARRET_GRONDECROC_GRILLE.get())) {
                        cuit += i % 2 == 1 ? 1 : 0;
                    } else if (objet.is(FauneS13.PLAQUE_FULGURITE.get())) {
                        plaques += objet.getCount();
                    } else if (objet.is(FauneS13.CROC_FULGURANT.get())) {
                        if (!joueur) crocZ++;
                        else if (sv) crocS++;
                        else crocN++;
                    }
                }
                pl += plaques;
                // Plates are summed per roll, so pMin and pMax are the per-roll extremes.
                pMin = Math.min(pMin, plaques);
                pMax = Math.max(pMax, plaques);
            }
            bl.setRemainingFireTicks(0);
            int attendus = 0;
            // This works out to 200 rolls, those with i % 8 in {0, 1, 4, 5}. Every charged player
            // kill must drop the fang, and no other roll may.
            for (int i = 0; i < 400; i++) attendus += i % 4 < 2 && i % 8 != 7 ? 1 : 0;
            // Plates must range exactly from 1 to 3 across the 400 rolls.
            CommandesAtelier.verif(cru == 200 && cuit == 200 && pMin == 1 && pMax == 3
                            && crocS == attendus && crocN == 0 && crocZ == 0,
                    "t275 butin (400 tirages) : jarret cru " + cru + "/200, grille si en feu " + cuit
                            + "/200 ; plaques " + pMin + "-" + pMax + " (" + pl
                            + ") ; croc : survolte et tue par un joueur " + crocS + "/" + attendus
                            + ", pas survolte " + crocN + ", sans joueur " + crocZ);
        } finally {
            FoudreS13.suspendu = false;
            j.removeAllEffects();
            // Discards every entity in crees that is still present.
            for (Entity e : crees) if (!e.isRemoved()) e.discard();
            // Restores in reverse order, so a block written twice ends with the state it had
            // before the first write.
            for (int k = remis.size() - 1; k >= 0; k--) n.setBlock(remis.get(k), anciens.get(k), 3);
            // Releases each forced chunk by unpacking its x and z from the stored long.
            for (long l : forces) n.setChunkForced((int) (l >> 32), (int) l, false);
        }
    }
}
