/*
 * Checks the bourrasquin creature step by step, and every step reports one pass or fail line
 * through CommandesAtelier.verif. The first five steps need no server. They drive
 * PattesBourrasquin leg placement over in-memory TestsT267.Monde terrains and measure hoof
 * contact, segment lengths, gait pairing and slipping. contenu inspects bundled resources and the
 * server's recipe and advancement registries. monde spawns real entities in the stratum-13 level
 * and tests spawning, behaviour, items and loot. lancer runs the steps in a fixed order, and monde
 * releases everything it created in a finally block.
 */
package com.fentetia.hole.atelier;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.faune.s13.Bourrasquin;
import com.fentetia.hole.faune.s13.BourrasquinsS13;
import com.fentetia.hole.faune.s13.Eclairvol;
import com.fentetia.hole.faune.s13.FauneS13;
import com.fentetia.hole.faune.s13.FlecheElectrique;
import com.fentetia.hole.faune.s13.FulguroFaucheux;
import com.fentetia.hole.faune.s13.Isolation;
import com.fentetia.hole.faune.s13.PattesBourrasquin;
import com.fentetia.hole.faune.s13.PattesFaucheux;
import com.fentetia.hole.implant.Implants;
import com.fentetia.hole.pont.BlocTablier;
import com.fentetia.hole.pont.Ponts;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate13.FoudreS13;
import com.fentetia.hole.strate13.Orage;
import com.fentetia.hole.strate13.Strate13;
import com.fentetia.hole.strate13.TerrainStrate13;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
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
 * T-270 : le bourrasquin - pose des sabots sur le vrai sol (dalles, escaliers,
 * bord de ravine, tablier de pont), allures au pas et au galop, parcours
 * accidente avec sauts, envol, escalade a sabots magnetiques, contenu
 * (modeles, cles, textures, recettes, progres), puis essais dans la strate 13 :
 * apparition, refuge, presage, parachute, alerte, tonte et amitie, foudre,
 * doublure d'ozone, bottes de repulsion, fulgurine et butin.
 */
final class TestsT270 {

    /**
     * Holds only static members, so it is never instantiated.
     */
    private TestsT270() {}

    /** Lance tous les essais ; une exception fait echouer le banc. */
    static void lancer(MinecraftServer s) {
        // The steps share one try block. If one step throws, every later step is skipped, and only
        // a single failed check is reported for the whole bench.
        try {
            pattes();
            allures();
            marche();
            envol();
            paroi();
            contenu(s);
            monde(s);
        } catch (RuntimeException e) {
            // Logs the full stack trace, because the verif message below only carries the
            // exception's toString.
            HoleMod.LOGGER.error("t270", e);
            CommandesAtelier.verif(false, "t270 : exception " + e);
        }
    }

    /** Bilan d'une pose : sabots sur un dessus exact, faux appuis, segments exacts, jambes non ecrasees. */
    record Bilan(int dessus, int faux, int segments, int pli, String note) {}

    /**
     * Bilan de la pose d'un bourrasquin : chaque sabot sur le dessus exact
     * d'un bloc sans y entrer, chaque jambe a ses deux segments de la bonne
     * longueur et dans sa portee, et la hanche assez haut au-dessus du sabot.
     */
    static Bilan verifier(TestsT267.Monde n, PattesBourrasquin pa, Vec3 pos, float lacet) {
        // Each leg adds one to exactly one of dessus or faux, so the two always sum to 4. seg and
        // pli are independent tallies over the same four legs.
        int dessus = 0;
        int faux = 0;
        int seg = 0;
        int pli = 0;
        StringBuilder note = new StringBuilder();
        // Legs are indexed 0 to 3. The other checks treat 0 and 1 as the front pair and 2 and 3 as
        // the rear pair.
        for (int i = 0; i < 4; i++) {
            Vec3 p = pa.pied[i];
            Vec3 h = pa.hanche(i, pos, lacet);
            Vec3 k = PattesBourrasquin.genou(i, h, p, lacet);
            // The hip-to-knee segment must be 0.33 and the knee-to-hoof segment 0.34, both within
            // 1e-6. The hoof must also lie within 0.66 of the hip, with about 1e-6 of slack for
            // rounding.
            if (Math.abs(k.distanceTo(h) - 0.33) < 1e-6
                    && Math.abs(p.distanceTo(k) - 0.34) < 1e-6
                    && p.distanceTo(h) <= 0.6600010000000001) {
                seg++;
            }
            // A leg counts as not crushed when the hip is at least about 0.22 above the hoof. The
            // bound 0.219999 still accepts an exact 0.22 after floating-point error.
            if (h.y - p.y >= 0.219999) {
                pli++;
            }
            // Asks TestsT267.haut for the surface under the hoof's column, starting 0.001 above
            // the hoof, so that it can be compared with the hoof's own height.
            double v = TestsT267.haut(n, p.x, p.z, p.y + 0.001);
            // A hoof is exact only if all four tests pass: its face is UP, its y matches the
            // surface within 1e-6, PattesFaucheux.tient accepts the support, and a point 0.001
            // above it is not inside a block. Any other hoof, including one with a null face, is a
            // false support. It is logged in the note as index, face, hoof y and surface y.
            if (pa.face[i] == Direction.UP && Math.abs(v - p.y) < 1e-6
                    && PattesFaucheux.tient(n, p, Direction.UP) && !PattesFaucheux.dedans(n, p.add(0, 0.001, 0))) {
                dessus++;
            } else {
                faux++;
                note.append(String.format(Locale.ROOT, " s%d:%s %.3f/%.3f", i, pa.face[i], p.y, v));
            }
        }
        // Each note entry begins with a space, so the string can be appended straight onto a check
        // message.
        return new Bilan(dessus, faux, seg, pli, note.toString());
    }

    /** Pose au repos, un bilan, et une verification franche. */
    static void essai(TestsT267.Monde n, String nom, Vec3 pos, float lacet) {
        // Uses a fresh PattesBourrasquin every time, so no placement state carries over from a
        // previous essai.
        PattesBourrasquin pa = new PattesBourrasquin();
        pa.poser(n, pos, lacet);
        Bilan b = verifier(n, pa, pos, lacet);
        // Passes only when dessus, segments and pli are all 4. faux needs no separate check,
        // because dessus == 4 forces it to 0. The message also shows body height and pitch in
        // degrees, to help diagnose a failure.
        CommandesAtelier.verif(b.dessus == 4 && b.segments == 4 && b.pli == 4,
                String.format(Locale.ROOT,
                        "t270 sabots %s : %d/4 sur le dessus exact d'un bloc, segments exacts %d/4, "
                                + "jambe jamais ecrasee %d/4, corps %+.2f bloc, tangage %+.1f deg%s",
                        nom, b.dessus, b.segments, b.pli, pa.hauteur,
                        Math.toDegrees(pa.tangage), b.note));
    }

    /** Pose au repos sur plusieurs terrains : plat, demi-marche, dalles et escaliers, ravine, pont. */
    static void pattes() {
        // Terrain plat : les quatre sabots sur le dessus.
        TestsT267.Monde n = new TestsT267.Monde();
        // Builds a 13 by 13 flat area of columns. The slabs placed at y 65 in later terrains sit
        // directly on such columns, which is why the body heights below use 65.0.
        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) {
                n.colonne(x, z, 60, 64);
            }
        }
        essai(n, "plat", new Vec3(0.5, 65.0, 0.5), 0f);
        // The off-centre position and a 37 degree yaw put the hooves at arbitrary points inside
        // blocks, not on a symmetric layout.
        essai(n, "plat lacet 37", new Vec3(0.2, 65.0, 0.7), 37f);

        // Devant une demi-marche : sabots avant sur la dalle, arriere en bas,
        // corps cabre.
        TestsT267.Monde n1 = new TestsT267.Monde();
        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) {
                n1.colonne(x, z, 60, 64);
                // Every cell with z of 1 or more gets a bottom slab, a half-block step just ahead
                // of a body at z 0.8. The check then expects the front hooves more than 0.45 above
                // the rear ones and a pitch above 0.15 rad, about 8.6 degrees.
                if (z >= 1) {
                    n1.mettre(x, 65, z, Blocks.STONE_SLAB.defaultBlockState());
                }
            }
        }
        PattesBourrasquin pa = new PattesBourrasquin();
        // The body starts at y 65.5, the top of the slab.
        Vec3 pos = new Vec3(0.5, 65.5, 0.8);
        pa.poser(n1, pos, 0f);
        Bilan b = verifier(n1, pa, pos, 0f);
        CommandesAtelier.verif(b.dessus == 4 && b.segments == 4
                        && pa.tangage > 0.15 && pa.pied[0].y > pa.pied[2].y + 0.45,
                String.format(Locale.ROOT,
                        "t270 sabots devant une demi-marche : avant sur la dalle (%.2f), arriere en bas "
                                + "(%.2f), corps cabre %.1f deg, %d/4 dessus exacts%s",
                        pa.pied[0].y, pa.pied[2].y, Math.toDegrees(pa.tangage), b.dessus, b.note));

        // Damier aleatoire : dalles basses et hautes, marches d'escalier.
        TestsT267.Monde n2 = new TestsT267.Monde();
        // The fixed seed 2701 makes the random checkerboard the same on every run.
        Random r = new Random(2701L);
        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) {
                n2.colonne(x, z, 60, 64);
                // k is drawn from 0 to 5. 1 gives a bottom slab, 2 a top slab, and 3 a bottom
                // stair with a random facing. 0, 4 and 5 leave the cell bare, so about half the
                // cells stay flat.
                int k = r.nextInt(6);
                Direction d = Direction.from2DDataValue(r.nextInt(4));
                if (k == 1) {
                    n2.mettre(x, 65, z, Blocks.STONE_SLAB.defaultBlockState());
                } else if (k == 2) {
                    n2.mettre(x, 65, z,
                            Blocks.STONE_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP));
                } else if (k == 3) {
                    n2.mettre(x, 65, z, TestsT267.marcheEsc(d, Half.BOTTOM));
                }
            }
        }
        // Clears the body's own cell at y 65 whatever the random draw put there, so the body at
        // (0.5, 65.0, 0.5) does not start inside a block.
        n2.mettre(0, 65, 0, Blocks.AIR.defaultBlockState());
        essai(n2, "dalles et escaliers", new Vec3(0.5, 65.0, 0.5), 0f);
        essai(n2, "dalles et escaliers (lacet 120)", new Vec3(0.5, 65.0, 0.5), 120f);

        // Bord de ravine : le corps au bord d'un a-pic.
        TestsT267.Monde n3 = new TestsT267.Monde();
        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) {
                // Columns with x of 0 or less top out at 64 and those with x above 0 top out at
                // 39, a drop of 25 blocks. The body at x 0.75 stands in the last high column, 0.25
                // from the edge, and all four hooves must still find exact tops.
                n3.colonne(x, z, 30, x <= 0 ? 64 : 39);
            }
        }
        essai(n3, "bord de ravine", new Vec3(0.75, 65.0, 0.5), 0f);

        // Tablier de pont : hauteurs de dessus variables d'un bloc a l'autre.
        TestsT267.Monde n4 = new TestsT267.Monde();
        // The HAUT value of each deck block comes from hh at index x + 6. It rises from 4 at x -6
        // to 16 at x 0 and falls back symmetrically, so neighbouring blocks have different top
        // heights.
        int[] hh = {4, 6, 8, 10, 12, 14, 16, 14, 12, 10, 8, 6, 4};
        for (int x = -6; x <= 6; x++) {
            for (int z = 0; z <= 1; z++) {
                n4.mettre(x, 64, z, Ponts.TABLIER.get().defaultBlockState()
                        .setValue(BlocTablier.HAUT, hh[x + 6]));
            }
        }
        // Takes the body height from the deck surface at (0.5, 1.0), probing down from 80. z 1.0
        // is the seam between the two deck rows at z 0 and z 1, and a yaw of 90 sets the body
        // lengthwise along x, across the changing heights.
        double y = TestsT267.haut(n4, 0.5, 1.0, 80f);
        essai(n4, "tablier de pont", new Vec3(0.5, y, 1.0), 90f);
    }

    /** Allures au plat, pas et galop : paires synchrones, toujours 2 sabots poses, aucun glissement. */
    static void allures() {
        // The strip runs from x -8 to 110, so 200 ticks at the fastest speed of 0.32 (64 blocks)
        // stay on flat ground.
        TestsT267.Monde n = new TestsT267.Monde();
        for (int x = -8; x <= 110; x++) {
            for (int z = -4; z <= 4; z++) {
                n.colonne(x, z, 62, 64);
            }
        }
        StringBuilder sb = new StringBuilder();
        boolean ok = true;
        // course is true above 0.16. The speeds 0.06, 0.10 and 0.15 therefore test the walk, and
        // 0.20, 0.26 and 0.32 test the gallop.
        for (double v : new double[]{0.06, 0.10, 0.15, 0.20, 0.26, 0.32}) {
            boolean course = v > 0.16;
            PattesBourrasquin pa = new PattesBourrasquin();
            Vec3 pos = new Vec3(0.5, 65.0, 0.5);
            // min starts at 9, above the largest possible count of 4, so the first sampled tick
            // always lowers it.
            int min = 9;
            int u0 = 0;
            int paires = 0;
            int glisses = 0;
            Vec3[] avant = new Vec3[4];
            // Each tick moves the body v along +x and passes that same displacement to maj as the
            // velocity. A yaw of -90 faces the body along +x.
            for (int t = 0; t < 200; t++) {
                Vec3 np = pos.add(v, 0, 0);
                Vec3 vit = np.subtract(pos);
                pos = np;
                // Un sabot pose ne doit pas glisser : on compare chaque tic.
                boolean[] pose = new boolean[4];
                // Before the update, a hoof counts as planted only if it exists, its phase is 0
                // and it has a face. Only those hooves are compared after maj.
                for (int i = 0; i < 4; i++) {
                    avant[i] = pa.pied[i];
                    pose[i] = pa.pied[i] != null && pa.phase[i] == 0 && pa.face[i] != null;
                }
                pa.maj(n, pos, -90f, vit, course);
                for (int i = 0; i < 4; i++) {
                    // A slip is a hoof that was planted before maj, is still in phase 0 after it,
                    // and has moved by a squared distance above 1e-12, about 1e-6 in distance. A
                    // hoof that lifts during this tick is not counted.
                    if (pose[i] && pa.phase[i] == 0
                            && avant[i].distanceToSqr(pa.pied[i]) > 1e-12) {
                        glisses++;
                    }
                }
                // Snapshots urgences at tick 30, so emergency repositioning during the start-up
                // from rest is ignored. The pass condition allows no new ones after that.
                if (t == 30) {
                    u0 = pa.urgences;
                }
                // Ticks 31 to 199 are sampled, exactly 169 ticks. That is why paires must reach
                // 169: every sampled tick must show the expected pairing.
                if (t > 30) {
                    int k = 0;
                    for (int i = 0; i < 4; i++) {
                        k += pa.phase[i] == 0 && pa.face[i] != null ? 1 : 0;
                    }
                    min = Math.min(min, k);
                    // l marks lifted legs (phase above 0). The pairing compares lifted states
                    // only, so a tick with all four planted also counts as paired.
                    boolean[] l = new boolean[4];
                    for (int i = 0; i < 4; i++) {
                        l[i] = pa.phase[i] > 0;
                    }
                    // Pas : diagonales (0,3) et (1,2) ensemble. Galop : paire
                    // avant (0,1) et paire arriere (2,3) ensemble.
                    paires += course
                            ? (l[0] == l[1] && l[2] == l[3] ? 1 : 0)
                            : (l[0] == l[3] && l[1] == l[2] ? 1 : 0);
                }
            }
            // The pass condition requires at least two planted hooves on every sampled tick, no
            // new emergency, perfect pairing and zero slips.
            boolean b = min >= 2 && pa.urgences == u0 && paires == 169 && glisses == 0;
            // ok is the AND over all six speeds, so one failing speed fails the whole check. sb
            // still records each speed's own verdict and counts.
            ok &= b;
            sb.append(String.format(Locale.ROOT,
                    " v%.2f %s:%s min %d poses, urgences %d, paires %d/169, glisses %d",
                    v, course ? "galop" : "pas", b ? "ok" : "KO",
                    min, pa.urgences - u0, paires, glisses));
        }
        CommandesAtelier.verif(ok, "t270 allures sur le plat : pas en diagonales, galop de cabri "
                + "(paire avant puis paire arriere, pas de 3 tics, 2 au-dela de 0.3 b/t), "
                + "toujours 2 sabots poses, aucune urgence :" + sb);
    }

    /**
     * Parcours accidente de soixante blocs : damier de hauteurs 64-65 avec
     * des dalles, trajectoire qui serpente, sauts de marche. Au pas puis au
     * galop : aucun sabot pose qui glisse, s'enfonce, tient mal ou sort de
     * sa portee, aucun sabot en vol dans un bloc, et des atterrissages.
     */
    static void marche() {
        TestsT267.Monde n = new TestsT267.Monde();
        // The fixed seed 2702 reproduces the same course on every run.
        Random r = new Random(2702L);
        // Steps by 2 in x from -10 to 70 and in z from -10 to 10. Each 2 by 2 square gets one
        // height, 64 or 65, so neighbouring squares differ by zero or one full block.
        for (int x = -10; x <= 70; x += 2) {
            for (int z = -10; z <= 10; z += 2) {
                // Carres de 2x2 colonnes a la meme hauteur, et de temps en
                // temps une dalle par-dessus.
                int h = 64 + r.nextInt(2);
                for (int a = 0; a < 2; a++) {
                    for (int c = 0; c < 2; c++) {
                        n.colonne(x + a, z + c, 58, h);
                        // Each cell has a 1 in 9 chance of a bottom slab on top, which adds
                        // half-block steps.
                        if (r.nextInt(9) == 0) {
                            n.mettre(x + a, h + 1, z + c, Blocks.STONE_SLAB.defaultBlockState());
                        }
                    }
                }
            }
        }

        // Runs the course twice with new legs each time: a walk at 0.12 blocks per tick, then a
        // gallop at 0.26.
        for (boolean course : new boolean[]{false, true}) {
            PattesBourrasquin pa = new PattesBourrasquin();
            double v = course ? 0.26 : 0.12;
            // The start height is the surface at the origin, probing down from 90.
            Vec3 pos = new Vec3(0.5, TestsT267.haut(n, 0.5, 0.5, 90f), 0.5);
            int tics = 0;
            int glisses = 0;
            int enfonces = 0;
            int faux = 0;
            int volDedans = 0;
            int horsPortee = 0;
            int ecrases = 0;
            int poses = 0;
            int sol = 0;
            int saut = 0;
            double yDep = 0;
            double yArr = 0;
            Vec3[] avant = new Vec3[4];
            // The loop ends when x reaches 60 or after 3000 ticks. The pass condition still
            // demands x of at least 60, so the cap only bounds the run time. A walk at 0.12 needs
            // about 496 ticks to cover the 59.5 blocks.
            while (pos.x < 60 && tics < 3000) {
                tics++;
                // Trajectoire qui serpente en z.
                double nx = pos.x + v;
                // z follows 0.5 + 2 sin(0.12 x). It swings between -1.5 and 2.5 with a period of
                // about 52.4 blocks (2π / 0.12).
                double nz = 0.5 + Math.sin(pos.x * 0.12) * 2.0;
                double ny;
                if (saut > 0) {
                    // Pendant un saut : interpolation de la hauteur, avec un arc de 0.6.
                    saut--;
                    // t steps through 0.25, 0.5, 0.75 and 1.0 over the four jump ticks. The arc
                    // adds 0.6 sin(πt), which peaks at 0.6 when t is 0.5. The last tick snaps to
                    // yArr because sin(π) is not exactly zero in doubles.
                    double t = (4 - saut) / 4.0;
                    ny = Mth.lerp(t, yDep, yArr) + 0.6 * Math.sin(Math.PI * t);
                    if (saut == 0) {
                        ny = yArr;
                    }
                } else {
                    // Au sol, on suit la hauteur du terrain ; au-dela de 0.6
                    // de denivele, on saute sur quatre tics.
                    ny = TestsT267.haut(n, nx, nz, pos.y + 1.2);
                    // haut gives NaN when it finds no surface. The body then keeps its current
                    // height instead of propagating NaN.
                    if (Double.isNaN(ny)) {
                        ny = pos.y;
                    }
                    // For example, from 65.0 with ground at 66.0 ahead, the gap of 1.0 exceeds 0.6
                    // and starts a jump. This tick rises to 65.3, and the next four ticks give
                    // about 65.67, 66.1, 66.17 and finally 66. A slab step of 0.5 is walked
                    // without a jump.
                    if (Math.abs(ny - pos.y) > 0.6) {
                        yDep = pos.y;
                        yArr = ny;
                        saut = 4;
                        ny = pos.y + 0.3;
                    }
                }
                Vec3 np = new Vec3(nx, ny, nz);
                Vec3 vit = np.subtract(pos);
                // The yaw comes from the velocity as atan2(-x, z) in degrees, so motion along +x
                // gives -90, the same yaw used in allures.
                float lacet = (float) Math.toDegrees(Math.atan2(-vit.x, vit.z));
                pos = np;
                // auSol is false on the tick that starts a jump and on the next three. The fourth
                // tick brings saut back to 0 and counts as a ground tick, the landing.
                boolean auSol = saut == 0;
                // Sabots poses avant la mise a jour, pour reperer un glissement.
                boolean[] posesAvant = new boolean[4];
                for (int i = 0; i < 4; i++) {
                    avant[i] = pa.pied[i];
                    posesAvant[i] = pa.pied[i] != null && pa.phase[i] == 0 && pa.face[i] != null;
                }
                // This overload of maj also receives auSol, so the legs can switch between
                // standing and flight.
                pa.maj(n, pos, lacet, vit, course, auSol);
                for (int i = 0; i < 4; i++) {
                    Vec3 p = pa.pied[i];
                    Vec3 h = pa.hanche(i, pos, lacet);
                    // In flight, or for a lifted leg, the only rule is that the hoof must not be
                    // inside a block. A violation is logged with body, hip and phase details for
                    // diagnosis.
                    if (pa.envol || pa.phase[i] > 0) {
                        // En vol ou pied leve : jamais dans un bloc.
                        if (PattesFaucheux.dedans(n, p)) {
                            volDedans++;
                            HoleMod.LOGGER.info("t270 diag pied {} {} dans un bloc, corps {}"
                                            + " (dedans {}), hanche {} envol {} phase {}",
                                    i, p, pos, PattesFaucheux.dedans(n, pos.add(0, 0.5, 0)),
                                    h, pa.envol, pa.phase[i]);
                        }
                        continue;
                    }
                    // A leg in phase 0 with no face has no support and is skipped without being
                    // counted as a pose.
                    if (pa.face[i] == null) {
                        continue;
                    }
                    // For each planted hoof the code tallies a slip (only if it was already
                    // planted before the tick), a poor hold per tient, sinking 0.001 above the
                    // hoof, a reach beyond 0.67 plus about 1e-6, and a hip less than 0.12 above
                    // the hoof.
                    poses++;
                    if (posesAvant[i] && avant[i] != null && avant[i].distanceToSqr(p) > 1e-12) {
                        glisses++;
                    }
                    faux += PattesFaucheux.tient(n, p, pa.face[i]) ? 0 : 1;
                    enfonces += PattesFaucheux.dedans(n, p.add(0, 0.001, 0)) ? 1 : 0;
                    horsPortee += p.distanceTo(h) > 0.6700010000000001 ? 1 : 0;
                    ecrases += h.y - p.y < 0.12 ? 1 : 0;
                }
                // sol counts ticks on the ground with the legs not in flight. poses must reach sol
                // × 11 / 10 in integer arithmetic, for example 550 when sol is 500, so ground
                // ticks average at least 1.1 planted hooves.
                if (auSol && !pa.envol) {
                    sol++;
                }
            }
            // The check also requires at least five landings, and hauteur + tangage must be
            // finite, so a NaN or infinite value in either fails.
            CommandesAtelier.verif(pos.x >= 60 && glisses == 0 && enfonces == 0 && faux == 0
                            && volDedans == 0 && horsPortee == 0
                            && pa.atterrissages >= 5 && poses >= sol * 11 / 10
                            && Double.isFinite(pa.hauteur + pa.tangage),
                    String.format(Locale.ROOT,
                            "t270 parcours accidente%s (60 blocs, damier 0-1 + dalles, sauts de marche,"
                                    + " %d tics) : %d pas, %d sauts (pose d'envol puis atterrissage),"
                                    + " %d appuis-tic sur %d tics au sol, glisses %d, enfonces %d,"
                                    + " mal poses %d, en vol dans un bloc %d, hors portee %d,"
                                    + " repliees %d, repositionnements %d",
                            course ? " au galop" : "", tics, pa.pas, pa.atterrissages,
                            poses, sol, glisses, enfonces, faux, volDedans, horsPortee,
                            ecrases, pa.urgences));
        }
    }

    /**
     * Le saut : pattes avant repliees sous le poitrail, arriere sous le
     * ventre, jamais dans un bloc tant qu'il vole, et a l'atterrissage les
     * quatre sabots sur les dessus exacts.
     */
    static void envol() {
        TestsT267.Monde n = new TestsT267.Monde();
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                n.colonne(x, z, 60, 64);
                // Des dalles en diagonale, pour des hauteurs d'appui differentes.
                if ((x + z) % 3 == 0) {
                    n.mettre(x, 65, z, Blocks.STONE_SLAB.defaultBlockState());
                }
            }
        }
        PattesBourrasquin pa = new PattesBourrasquin();
        // Ground height at the origin comes from a probe down from 70. The airborne body is placed
        // 1.5 above it.
        Vec3 sol = new Vec3(0.5, TestsT267.haut(n, 0.5, 0.5, 70f), 0.5);
        Vec3 pos = sol.add(0, 1.5, 0);
        // The legs start at rest on the ground, so flight begins from a real stance.
        pa.poser(n, sol, 0f);
        // Quatre tics en l'air, en montee.
        for (int t = 0; t < 4; t++) {
            // Four ticks with auSol false, rising 0.30 and moving 0.5 along z, with a yaw of 0.
            // The envol flag is read right after, while the body is still airborne.
            pa.maj(n, pos, 0f, new Vec3(0, 0.30, 0.5), true, false);
        }
        boolean pose = pa.envol;
        int devant = 0;
        int derriere = 0;
        int dedans = 0;
        for (int i = 0; i < 4; i++) {
            Vec3 h = pa.hanche(i, pos, 0f);
            // dz is hoof z minus hip z. Front legs (0 and 1) must sit less than 0.25 behind their
            // hips, and rear legs (2 and 3) less than 0.25 ahead, so both pairs are tucked toward
            // the belly.
            double dz = pa.pied[i].z - h.z;
            if (i < 2 && dz < 0 && dz > -0.25) {
                devant++;
            }
            if (i >= 2 && dz > 0 && dz < 0.25) {
                derriere++;
            }
            dedans += PattesFaucheux.dedans(n, pa.pied[i]) ? 1 : 0;
        }
        // Atterrissage au sol.
        pa.maj(n, sol, 0f, new Vec3(0, -0.30, 0.2), true, true);
        // After the landing tick, verifier at ground level must find four exact tops.
        // atterrissages must be exactly 1, counting only this landing.
        Bilan b = verifier(n, pa, sol, 0f);
        CommandesAtelier.verif(pose && devant == 2 && derriere == 2 && dedans == 0
                        && !pa.envol && b.dessus() == 4 && pa.atterrissages == 1,
                "t270 envol (t287) : en l'air, pattes avant repliees sous le poitrail ("
                        + devant + "/2), arriere sous le ventre (" + derriere + "/2), aucune dans un"
                        + " bloc ; a l'atterrissage les 4 sabots se posent sur les dessus exacts ("
                        + b.dessus() + "/4)" + b.note());
    }

    /**
     * La paroi : un mur de douze blocs. En montant, au moins deux sabots sur
     * la face exacte du mur, jamais dans un bloc ni hors de portee, le corps
     * dresse ; en haut, les quatre sabots reviennent sur un vrai dessus.
     */
    static void paroi() {
        TestsT267.Monde n = new TestsT267.Monde();
        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) {
                n.colonne(x, z, 60, 64);
                // Cells with z of 2 or more get a second column from 65 to 76. This makes a wall
                // whose face lies at z 2.0 and whose top is at 77. The body at z 1.575 stands
                // 0.425 from it.
                if (z >= 2) {
                    n.colonne(x, z, 65, 76);
                }
            }
        }
        PattesBourrasquin pa = new PattesBourrasquin();
        Vec3 pos = new Vec3(0.5, 65.0, 1.575);
        pa.poser(n, pos, 0f);
        int surMur = 0;
        int tics = 0;
        int dedans = 0;
        int hors = 0;
        int faux = 0;
        int arriere = 0;
        int min = 9;
        // Forty ticks of 0.10 each raise the body by 4 blocks. This overload of maj takes a wall
        // direction, SOUTH here, with auSol false.
        for (int t = 0; t < 40; t++) {
            pos = pos.add(0, 0.10, 0);
            // Montee le long du mur, paroi au sud.
            pa.maj(n, pos, 0f, new Vec3(0, 0.10, 0), false, false, Direction.SOUTH);
            int k = 0;
            for (int i = 0; i < 4; i++) {
                Vec3 p = pa.pied[i];
                dedans += PattesFaucheux.dedans(n, p) ? 1 : 0;
                if (pa.face[i] != null) {
                    Vec3 h = pa.hanche(i, pos, 0f);
                    // A supported hoof is correct only if its face is NORTH, the wall side facing
                    // the body, tient accepts it, and its z is exactly 2.0 within 1e-9. Any
                    // supported hoof failing this adds to faux.
                    faux += (pa.face[i] == Direction.NORTH && PattesFaucheux.tient(n, p, Direction.NORTH)
                            && Math.abs(p.z - 2.0) < 1e-9) ? 0 : 1;
                    hors += p.distanceTo(h) > 0.6600010000000001 ? 1 : 0;
                    k++;
                    // arriere counts rear-hoof contacts over all 40 ticks. It must be positive, so
                    // the hind legs also grip the wall.
                    arriere += i >= 2 ? 1 : 0;
                }
            }
            // The first 10 ticks are a transition. The remaining 30 are sampled, and every one of
            // them must have at least two hooves on the wall.
            if (t >= 10) {
                tics++;
                surMur += k >= 2 ? 1 : 0;
                min = Math.min(min, k);
            }
        }
        // Corps dresse contre la paroi.
        boolean dresse = pa.paroi && pa.tangage > 0.9;
        double dressage = pa.tangage;
        // The summit point is on the wall top at y 77, 0.6 past the face. A null wall direction
        // and auSol true must clear pa.paroi and put all four hooves on exact tops.
        Vec3 sommet = new Vec3(0.5, 77.0, 2.6);
        pa.maj(n, sommet, 0f, new Vec3(0, 0, 0.10), false, true, null);
        Bilan b = verifier(n, pa, sommet, 0f);
        CommandesAtelier.verif(surMur == tics && dedans == 0 && hors == 0 && faux == 0
                        && arriere > 0 && dresse && !pa.paroi && b.dessus() == 4,
                "t270 escalade (sabots magnetiques) : " + surMur + "/" + tics
                        + " tics avec au moins 2 sabots sur la face exacte du mur (min " + min
                        + "), sabots arriere poses " + arriere + " fois, dans un bloc " + dedans
                        + ", hors portee " + hors + ", mal poses " + faux
                        + ", corps dresse " + String.format(Locale.ROOT, "%.0f", Math.toDegrees(dressage))
                        + " deg ; en haut, les 4 sabots sur le dessus (" + b.dessus() + "/4)" + b.note());
    }

    private static JsonObject lire(String chemin) {
        // Returns null if the resource is missing, or if parsing fails or the root is not an
        // object. Those cases throw and are caught below, so callers count null as absent.
        try (InputStream in = TestsT270.class.getResourceAsStream(chemin)) {
            return in == null ? null
                    : JsonParser.parseReader(new InputStreamReader(
                            in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception x) {
            return null;
        }
    }

    /**
     * Le contenu : modeles des objets, cles fr et en, textures, recettes et
     * leurs progres, progres S13, implant, nourriture, bottes et categorie
     * de la creature.
     */
    static void contenu(MinecraftServer s) {
        String[] objets = {
                "hole_bourrasquin_spawn_egg", "hole_laine_ozone", "hole_corne_ambree",
                "hole_cotelette_bourrasquin", "hole_cotelette_bourrasquin_grillee",
                "hole_doublure_ozone", "hole_bottes_repulsion", "hole_implant_bourrasquin"};
        // Both language files are read once. If either is null, no key is counted at all.
        var fr = lire("/assets/fentetia_hole/lang/fr_fr.json");
        var en = lire("/assets/fentetia_hole/lang/en_us.json");
        int modeles = 0;
        int cles = 0;
        int tex = 0;
        // Each object needs a model JSON, and the key item.fentetia_hole.<name> must appear in
        // both languages.
        for (String o : objets) {
            modeles += lire("/assets/fentetia_hole/models/item/" + o + ".json") != null ? 1 : 0;
            String c = "item.fentetia_hole." + o;
            cles += fr != null && en != null && fr.has(c) && en.has(c) ? 1 : 0;
        }
        List<String> autres = new ArrayList<>(List.of(
                "entity.fentetia_hole.hole_bourrasquin",
                "item.fentetia_hole.hole_implant_bourrasquin.lore",
                "tooltip.fentetia_hole.doublure_ozone",
                "tooltip.fentetia_hole.doublure_ozone.mode",
                "message.fentetia_hole.doublure.cousue",
                "message.fentetia_hole.doublure.deja",
                "message.fentetia_hole.doublure.mantelet",
                "message.fentetia_hole.doublure.sans",
                "message.fentetia_hole.bourrasquin.presage",
                "message.fentetia_hole.bourrasquin.charge"));
        // Titres et descriptions des progres S13, en fr et en en.
        String[] progresNoms = {"barometre", "laine_ozone", "bourrasquin_ami",
                "doublure_ozone", "bottes_repulsion", "coussin_statique"};
        // Six progress names times a title and a description add 12 keys. autres then holds 22
        // entries, so 30 keys are expected in total with the 8 object keys.
        for (String p : progresNoms) {
            autres.add("advancements.fentetia_hole.s13." + p + ".title");
            autres.add("advancements.fentetia_hole.s13." + p + ".description");
        }
        for (String c : autres) {
            cles += fr != null && en != null && fr.has(c) && en.has(c) ? 1 : 0;
        }
        String[] ts = {
                "entity/hole/bourrasquin", "item/hole/laine_ozone", "item/hole/corne_ambree",
                "item/hole/cotelette_bourrasquin", "item/hole/cotelette_bourrasquin_grillee",
                "item/hole/doublure_ozone", "item/hole/bottes_repulsion",
                "item/hole_implant_bourrasquin",
                "models/armor/hole_bourrasquin_layer_1", "models/armor/hole_bourrasquin_layer_2"};
        // getResource only tests that each PNG exists. Its contents are not read.
        for (String t : ts) {
            tex += TestsT270.class.getResource("/assets/fentetia_hole/textures/" + t + ".png") != null ? 1 : 0;
        }
        // Recettes sous hole/s13 ; un prefixe "../" les place directement sous hole.
        String[] rs = {"doublure_ozone", "bottes_repulsion", "cotelette_bourrasquin_grillee",
                "cotelette_bourrasquin_grillee_fumoir", "cotelette_bourrasquin_grillee_feu",
                "../implant_bourrasquin"};
        int recettes = 0;
        int livre = 0;
        for (String r : rs) {
            // For example, "../implant_bourrasquin" becomes hole/implant_bourrasquin and
            // "doublure_ozone" becomes hole/s13/doublure_ozone. The matching recipe-book progress
            // is looked up as recipes/ plus that path.
            String q = r.startsWith("../") ? "hole/" + r.substring(3) : "hole/s13/" + r;
            recettes += s.getRecipeManager().byKey(HoleMod.id(q)).isPresent() ? 1 : 0;
            livre += s.getAdvancements().get(HoleMod.id("recipes/" + q)) != null ? 1 : 0;
        }
        int progres = 0;
        for (String p : progresNoms) {
            progres += s.getAdvancements().get(HoleMod.id("hole/s13/" + p)) != null ? 1 : 0;
        }
        // The implant is accepted under either of the two ids.
        boolean implant = Implants.OBJETS.containsKey("fentetia_hole:hole_implant_bourrasquin")
                || Implants.OBJETS.containsKey("fentetia_hole:hole_bourrasquin");
        var cru = FauneS13.COTELETTE.get().components().get(DataComponents.FOOD);
        var cuit = FauneS13.COTELETTE_GRILLEE.get().components().get(DataComponents.FOOD);
        // The raw chop must give 2 nutrition. The grilled one must give 6 with slow falling as its
        // first effect. A missing FOOD component on either fails.
        boolean nourriture = cru != null && cuit != null
                && cru.nutrition() == 2 && cuit.nutrition() == 6
                && !cuit.effects().isEmpty()
                && cuit.effects().get(0).effect().getEffect().equals(MobEffects.SLOW_FALLING);
        boolean bottes = FauneS13.BOTTES_REPULSION.get().getType() == ArmorItem.Type.BOOTS;
        // Every count must equal the length of its own list, and the creature's category must be
        // CREATURE.
        CommandesAtelier.verif(modeles == objets.length && cles == objets.length + autres.size()
                        && tex == ts.length && recettes == rs.length && livre == rs.length
                        && progres == progresNoms.length && implant && nourriture && bottes
                        && FauneS13.BOURRASQUIN.get().getCategory() == MobCategory.CREATURE,
                "t270 contenu bourrasquin : " + modeles + "/" + objets.length + " modeles, "
                        + cles + "/" + (objets.length + autres.size()) + " cles fr/en, "
                        + tex + "/" + ts.length + " textures (dont couches des bottes), "
                        + recettes + "/" + rs.length + " recettes (doublure, bottes, cotelette"
                        + " four/fumoir/feu, implant) + " + livre + " progres de recette, "
                        + progres + "/" + progresNoms.length + " progres, implant " + implant
                        + ", cotelette 2 / grillee 6 + chute lente " + nourriture
                        + " ; oeuf d'apparition, creature passive");
    }

    /**
     * Creates an entity of the given type, places it with yaw and pitch 0, adds it to the level
     * and records it in crees, so that monde's finally block can discard it.
     */
    static <T extends Entity> T poser(ServerLevel n, EntityType<T> type, Vec3 p, List<Entity> crees) {
        T e = type.create(n);
        e.moveTo(p.x, p.y, p.z, 0, 0);
        n.addFreshEntity(e);
        crees.add(e);
        return e;
    }

    /** Un zombie sans armure de base, pour que seul l'equipement compte. */
    static Zombie zombieNu(ServerLevel n, Vec3 p, List<Entity> crees) {
        Zombie z = poser(n, EntityType.ZOMBIE, p, crees);
        // Sets the base armor to zero, so the damage comparisons reflect only the equipped items.
        z.getAttribute(Attributes.ARMOR).setBaseValue(0.0);
        return z;
    }

    /**
     * Runs the in-world checks in stratum 13, using the current TerrainStrate13 storm layout and a
     * fake survival player. Every entity it spawns and every chunk it forces is released in the
     * finally block, even after an early return.
     */
    static void monde(MinecraftServer s) {
        ServerLevel n = Strates.strate13(s);
        TerrainStrate13 t = TerrainStrate13.actuel();
        // Without the level or its terrain, the whole section reports one failed check and stops.
        if (n == null || t == null) {
            CommandesAtelier.verif(false, "t270 : S13 absente");
            return;
        }
        Orage o = t.orage;
        // Suspends FoudreS13 while the checks run. The finally block sets it back to false.
        FoudreS13.suspendu = true;
        // forces collects packed chunk coordinates, so they can be unforced at the end.
        Set<Long> forces = new HashSet<>();
        List<Entity> crees = new ArrayList<>();
        // A fake player with a fixed profile acts as shearer, feeder, attacker and wearer.
        // Survival mode makes it take damage and use items like a real player.
        FakePlayer j = FakePlayerFactory.get(n, new GameProfile(
                UUID.fromString("2700a0a0-0000-4000-8000-000000000270"), "[t270]"));
        j.setGameMode(GameType.SURVIVAL);
        try {
            // The seed 270 makes the column sampling reproducible. The herd itself is generated
            // from the level's own random.
            Random r = new Random(270L);

            // Apparition : une colonne de plateau pres d'une ravine, et une
            // harde qui y nait.
            List<Bourrasquin> harde = List.of();
            BlockPos p = null;
            int essais = 0;
            int places = 0;
            // Samples up to 6000 columns within 250 blocks of the storm centre (cx, cz), stopping
            // at the first herd. A column is skipped if it is marked arrivee, lies in a ravine,
            // has r above rb - 30, or is not within 16 blocks of a ravine per pres.
            for (int i = 0; i < 6000 && harde.isEmpty(); i++) {
                int x = Mth.floor(o.cx + (r.nextDouble() - 0.5) * 500.0);
                int z = Mth.floor(o.cz + (r.nextDouble() - 0.5) * 500.0);
                Orage.Col c = o.col(x, z);
                if (c.arrivee || c.ravine > 0 || c.r > c.rb - 30 || !BourrasquinsS13.pres(o, x, z, 16)) {
                    continue;
                }
                essais++;
                // Forces the nine points 16 blocks apart around the column through
                // TestsT266.forcer. They share the forces set, so they can be released at the end.
                for (int dx = -16; dx <= 16; dx += 16) {
                    for (int dz = -16; dz <= 16; dz += 16) {
                        TestsT266.forcer(n, forces, x + dx, z + dz);
                    }
                }
                // place searches from 10 above to 10 below the column's ground height.
                BlockPos q = BourrasquinsS13.place(n, x, z, c.sol + 10, c.sol - 10);
                if (q != null) {
                    places++;
                    harde = BourrasquinsS13.harde(n, q, n.getRandom());
                    crees.addAll(harde);
                    p = q;
                }
            }
            if (harde.isEmpty()) {
                CommandesAtelier.verif(false, "t270 apparition : aucune harde au bord d'"
                        + "une ravine (" + essais + " colonnes, " + places + " places)");
                return;
            }
            // ecart is the farthest member's distance from the spawn point and must stay under 5
            // blocks.
            double ecart = 0;
            for (Bourrasquin b : harde) {
                ecart = Math.max(ecart, b.position().distanceTo(Vec3.atBottomCenterOf(p)));
            }
            // Refus : une colonne loin des ravines, et une au fond d'une ravine.
            BlockPos loin = null;
            BlockPos dans = null;
            // A second sampling looks for one column away from any ravine and one with a ravine
            // depth above 0.3. place, given a wide range from 300 down to -60, must reject both.
            for (int i = 0; i < 6000 && (loin == null || dans == null); i++) {
                int x = Mth.floor(o.cx + (r.nextDouble() - 0.5) * 500.0);
                int z = Mth.floor(o.cz + (r.nextDouble() - 0.5) * 500.0);
                Orage.Col c = o.col(x, z);
                if (loin == null && c.ravine == 0 && !c.arrivee
                        && !BourrasquinsS13.pres(o, x, z, 16)) {
                    loin = new BlockPos(x, c.sol, z);
                } else if (dans == null && c.ravine > 0.3) {
                    dans = new BlockPos(x, c.sol, z);
                }
            }
            boolean refus = loin != null && dans != null
                    && BourrasquinsS13.place(n, loin.getX(), loin.getZ(), 300, -60) == null
                    && BourrasquinsS13.place(n, dans.getX(), dans.getZ(), 300, -60) == null;
            // Densite : refusee a 30 blocs d'une harde, permise a 60, refusee
            // au milieu de plusieurs hardes.
            Vec3 ici = Vec3.atBottomCenterOf(p);
            // At (45, 0, 45) the five herds lie about 63.6, 45.3, 45.3, 63.6 and 63.6 blocks away,
            // yet together they must still be refused.
            boolean dens = !BourrasquinsS13.permis(List.of(ici), p.offset(30, 0, 0))
                    && BourrasquinsS13.permis(List.of(ici), p.offset(60, 0, 0))
                    && !BourrasquinsS13.permis(List.of(ici,
                            ici.add(50, 0, 0), ici.add(0, 0, 50),
                            ici.add(90, 0, 0), ici.add(0, 0, 90)),
                            p.offset(45, 0, 45));
            // The herd must have 2 or 3 members, 14 max health, and removeWhenFarAway(200) must be
            // false.
            CommandesAtelier.verif(harde.size() >= 2 && harde.size() <= 3 && ecart < 5.0
                            && refus && dens
                            && harde.get(0).getMaxHealth() == 14f && !harde.get(0).removeWhenFarAway(200),
                    "t270 apparition S13 : harde de " + harde.size() + " bourrasquins en "
                            + p.toShortString() + " (a " + String.format(Locale.ROOT, "%.1f", ecart)
                            + " blocs au plus), plateau a moins de 16 blocs d'une ravine (" + essais
                            + " colonnes, " + places + " places) ; refuse loin des ravines et au fond ("
                            + refus + "), densite " + dens + " ; "
                            + harde.get(0).getMaxHealth() + " PV, ne disparait pas au loin");

            // Refuge : bord de plateau au-dessus de la ravine la plus proche,
            // et point de retombee dans la ravine.
            Bourrasquin b0 = harde.get(0);
            Vec3 base = b0.position();
            // The shelter is searched within 28 blocks of the first member. Its edge point (bx,
            // bz) must be plateau, with a ravine depth below 0.1, and its landing point (rx, rz)
            // must be inside a ravine.
            Bourrasquin.Abri a = Bourrasquin.abri(o, base.x, base.z, 28);
            boolean refugeOk = a != null && o.col(a.bx(), a.bz()).ravine < 0.1
                    && Bourrasquin.enRavine(o, a.rx() + 0.5, a.rz() + 0.5)
                    && a.distance() <= 28;
            // Toward a point 3, 4 horizontally and 5 lower, the leap must have a horizontal length
            // of exactly 0.34 and a vertical speed of exactly 0.42, with both x and z positive.
            Vec3 el = Bourrasquin.elan(base, base.add(3, -5, 4));
            boolean elanOk = Math.abs(el.horizontalDistance() - 0.34) < 1e-9
                    && el.y == 0.42 && el.x > 0 && el.z > 0;
            // La harde elle-meme n'est pas dans la ravine.
            CommandesAtelier.verif(refugeOk && elanOk && !Bourrasquin.enRavine(o, base.x, base.z),
                    "t270 refuge : " + (a == null ? "aucun" : String.format(Locale.ROOT,
                                    "ravine a %.0f blocs, bord de plateau %d,%d (profondeur %.2f) "
                                            + "-> retombee %d,%d (profondeur %.2f)",
                                    a.distance(), a.bx(), a.bz(), o.col(a.bx(), a.bz()).ravine,
                                    a.rx(), a.rz(), o.col(a.rx(), a.rz()).ravine))
                            + " ; elan du saut "
                            + String.format(Locale.ROOT, "%.2f + %.2f", el.horizontalDistance(), el.y));

            // Presage : ceux assez proches du point vise ou du joueur vise se herissent.
            Bourrasquin p1 = FauneS13.BOURRASQUIN.get().create(n);
            Bourrasquin p2 = FauneS13.BOURRASQUIN.get().create(n);
            Bourrasquin p3 = FauneS13.BOURRASQUIN.get().create(n);
            p1.moveTo(base.add(3, 0, 0));
            p2.moveTo(base.add(-30, 0, 0));
            p3.moveTo(base.add(0, 0, -40));
            // The aimed point is 20 blocks from p1 and the aimed player position is 10 blocks from
            // p2. Only those two must bristle, p1 for exactly 160 ticks, and p3 must stay calm.
            int nbP = Bourrasquin.presage(List.of(p1, p2, p3),
                    p1.position().add(20, 0, 0), p2.position().add(0, 0, 10));
            boolean presOk = nbP == 2 && p1.herisse() == 160
                    && p2.herisse() > 0 && p3.herisse() == 0;
            CommandesAtelier.verif(presOk, "t270 presage : " + nbP
                    + "/2 herisses (a 20 blocs du point vise ; a 10 blocs du joueur vise ;"
                    + " pas celui a plus de 32/24), 75 tics avant l'impact (3.75 s)");

            // Le parachute, sur la vraie creature en l'air pendant 12 tics.
            Vec3 ciel = new Vec3(base.x,
                    o.col(Mth.floor(base.x), Mth.floor(base.z)).sol + 30, base.z);
            Bourrasquin ph = poser(n, FauneS13.BOURRASQUIN.get(), ciel, crees);
            Bourrasquin pn = poser(n, FauneS13.BOURRASQUIN.get(), ciel.add(4, 0, 0), crees);
            ph.herisser(160);
            double vMin = 0;
            double vNu = 0;
            boolean chuteNulle = true;
            for (int k = 0; k < 12; k++) {
                ph.aiStep();
                pn.aiStep();
                vMin = Math.min(vMin, ph.getDeltaMovement().y);
                vNu = Math.min(vNu, pn.getDeltaMovement().y);
                chuteNulle &= ph.fallDistance == 0.0f;
            }
            float pv0 = ph.getHealth();
            float pvN = pn.getHealth();
            // While bristled, causeFallDamage over 20 blocks must return false and leave health
            // unchanged. The calm one must lose health from a 10-block fall.
            boolean sansMal = !ph.causeFallDamage(20.0f, 1.0f, n.damageSources().fall())
                    && ph.getHealth() == pv0;
            pn.causeFallDamage(10.0f, 1.0f, n.damageSources().fall());
            // The bristled descent may not go below -0.12 (with 1e-6 slack), and the calm one must
            // pass -0.4. parachute itself must clamp -0.8 to -0.12 only when bristled.
            CommandesAtelier.verif(vMin >= -0.120001 && vNu < -0.4
                            && chuteNulle && sansMal && pn.getHealth() < pvN
                            && Bourrasquin.parachute(-0.8, true) == -0.12
                            && Bourrasquin.parachute(-0.8, false) == -0.8,
                    String.format(Locale.ROOT, "t270 parachute statique (vraie creature, 12 tics"
                                    + " en l'air) : herisse, descente au plus %.2f b/t (min %.3f), chute"
                                    + " comptee 0, 20 blocs sans mal ; calme : %.2f b/t et une chute de"
                                    + " 10 blocs le blesse (%.0f -> %.0f)",
                            0.12, vMin, vNu, pvN, pn.getHealth()));

            // Alerte : le faucheux le plus proche a moins de 16 blocs, poils
            // dresses et pointes vers lui.
            FulguroFaucheux f = poser(n, FauneS13.FAUCHEUX.get(), base.add(9, 0, 5), crees);
            FulguroFaucheux f2 = poser(n, FauneS13.FAUCHEUX.get(), base.add(-14, 0, 9), crees);
            f.setNoAi(true);
            f2.setNoAi(true);
            Bourrasquin al = poser(n, FauneS13.BOURRASQUIN.get(), base.add(1, 0, 1), crees);
            FulguroFaucheux proche = Bourrasquin.plusProche(
                    List.of(f2, f), al.position(), 16.0);
            FulguroFaucheux aucun = Bourrasquin.plusProche(
                    List.of(f2, f), al.position().add(60, 0, 0), 16.0);
            // The first alert on f must return true and the repeat must return false, leaving
            // alerte at 30 and the threat set to f.
            boolean nouveau = al.alerter(f);
            boolean deux = al.alerter(f);
            // The bristle direction from yaw pointe with pitch 0 is compared with the horizontal
            // direction to f. A dot product above 0.999 means within about 2.6 degrees.
            Vec3 vise = Vec3.directionFromRotation(0, al.pointe());
            double alignement = vise.dot(f.position().subtract(al.position())
                    .multiply(1, 0, 1).normalize());
            CommandesAtelier.verif(proche == f && aucun == null && nouveau && !deux
                            && al.alerte() == 30 && al.menace() == f
                            && alignement > 0.999,
                    String.format(Locale.ROOT, "t270 alerte faucheux : le plus proche a moins de %d"
                                    + " blocs reconnu, aucun au loin ; poils dresses %d tics,"
                                    + " pointes vers lui (alignement %.4f), puis fuite au galop",
                            16, al.alerte(), alignement));

            // Tonte : calme -> laine, deja tondu -> rien, herisse -> pas de laine.
            ItemStack ciseaux = new ItemStack(Items.SHEARS);
            Bourrasquin tc = poser(n, FauneS13.BOURRASQUIN.get(), base.add(2, 0, -2), crees);
            // Calls tondre twice on a calm creature: the first call must give wool and the second
            // nothing. The bristled creature below must give nothing.
            ItemStack l1 = tc.tondre(j, ciseaux, InteractionHand.MAIN_HAND);
            ItemStack l2 = tc.tondre(j, ciseaux, InteractionHand.MAIN_HAND);
            Bourrasquin th = poser(n, FauneS13.BOURRASQUIN.get(), base.add(-2, 0, -2), crees);
            th.herisser(160);
            ItemStack lh = th.tondre(j, ciseaux, InteractionHand.MAIN_HAND);
            // Amitie : au plus trois fulgurines donnees, puis plus de laine.
            Bourrasquin am = poser(n, FauneS13.BOURRASQUIN.get(), base.add(0, 0, -3), crees);
            ItemStack pousses = new ItemStack(Strate13.FULGURINE.get(), 5);
            int donnees = 0;
            // Feeds one creature until ami is set, trying at most five times. The stack of five
            // must shrink by exactly the number of tries.
            while (am.ami() == null && donnees < 5) {
                am.nourrir(j, pousses);
                donnees++;
            }
            ItemStack la = am.tondre(j, ciseaux, InteractionHand.MAIN_HAND);
            // The shears must have lost exactly 2 durability over the four tondre calls, matching
            // the two shearings that yield wool. The befriended creature's wool regrows in 2400
            // ticks instead of 4800.
            boolean tonteOk = l1.is(FauneS13.LAINE.get()) && l1.getCount() >= 1 && l1.getCount() <= 2
                    && l2.isEmpty() && tc.tondu() && tc.repousse() == 4800
                    && lh.isEmpty() && !th.tondu()
                    && j.getUUID().equals(am.ami()) && donnees <= 3
                    && pousses.getCount() == 5 - donnees
                    && la.getCount() >= 2
                    && la.getCount() <= 3
                    && am.repousse() == 2400
                    && ciseaux.getDamageValue() == 2;
            CommandesAtelier.verif(tonteOk, "t270 tonte et amitie : calme -> " + l1.getCount()
                            + " laine(s) d'ozone (repousse " + tc.repousse() + " tics), deja tondu ->"
                            + " rien ; herisse -> decharge sur le tondeur, pas de laine ; ami apres "
                            + donnees + " fulgurine(s) (au plus 3) ->"
                            + " " + la.getCount() + " laines, repousse " + am.repousse()
                            + " tics ; ciseaux uses " + ciseaux.getDamageValue());

            // Foudre : un eclair de 8 ne fait que 4, et il se herisse.
            Bourrasquin fo = poser(n, FauneS13.BOURRASQUIN.get(), base.add(3, 0, 3), crees);
            float pf = fo.getHealth();
            // An 8-damage lightning bolt must take exactly 4 health, within 0.01, and leave the
            // creature bristled.
            fo.hurt(n.damageSources().lightningBolt(), 8.0f);
            Eclairvol ev = poser(n, FauneS13.ECLAIRVOL.get(), base.add(-3, 0, 3), crees);
            // Pique d'eclairvol : sur un herisse, 4 PV et l'eclairvol court-circuite ;
            // sur un calme, 8 PV.
            Bourrasquin eh = poser(n, FauneS13.BOURRASQUIN.get(), base.add(-4, 0, 4), crees);
            Bourrasquin ec = poser(n, FauneS13.BOURRASQUIN.get(), base.add(-4, 0, -4), crees);
            eh.herisser(160);
            float peh = eh.getHealth();
            float pec = ec.getHealth();
            // Eclairvol.courts is a static counter, so the check compares it before and after the
            // dive on the bristled creature. The eclairvol must also be stunned for 50 ticks.
            int courts = Eclairvol.courts;
            ev.frapperPique(eh, false);
            boolean cc = Eclairvol.courts == courts + 1
                    && ev.etourdi() == 50;
            // Clears the invulnerability window before the second dive, so the hit on the calm
            // creature is not absorbed.
            ec.invulnerableTime = 0;
            ev.frapperPique(ec, false);
            CommandesAtelier.verif(Math.abs(pf - fo.getHealth() - 4f) < 0.01f
                            && fo.herisse() > 0 && cc
                            && Math.abs(peh - eh.getHealth() - 4f) < 0.01f
                            && Math.abs(pec - ec.getHealth() - 8f) < 0.01f,
                    "t270 foudre et eclairvol : eclair de 8 -> " + (pf - fo.getHealth())
                            + " PV (cornes et laine isolantes), il se herisse ; pique d'eclairvol"
                            + " sur un herisse : " + (peh - eh.getHealth()) + " PV et l'eclairvol"
                            + " court-circuite (" + ev.etourdi() + " tics) ; sur un calme : "
                            + (pec - ec.getHealth()) + " PV");

            // Doublure d'ozone : cousue une fois dans un plastron de fer,
            // refusee sur le mantelet et un casque. Sur des zombies nus,
            // l'eclair blesse au plus moitie moins et la fleche electrique
            // n'engourdit pas le porteur ; la prise de terre du faucheux ne
            // cloue pas le joueur qui la porte.
            ItemStack fer = new ItemStack(Items.IRON_CHESTPLATE);
            // A plain iron chestplate must accept the lining. After doubler it must be lined and
            // refuse a second lining, and the mantelet and a helmet must refuse one too.
            boolean avant = Isolation.doublable(fer) && !Isolation.doublee(fer);
            Isolation.doubler(fer);
            boolean apres = Isolation.doublee(fer) && !Isolation.doublable(fer)
                    && !Isolation.doublable(new ItemStack(FauneS13.MANTELET.get()))
                    && !Isolation.doublable(new ItemStack(Items.IRON_HELMET));
            Zombie zd = zombieNu(n, base.add(5, 0, -5), crees);
            Zombie zs = zombieNu(n, base.add(-5, 0, -5), crees);
            // Each zombie gets its own chestplate: zd a copy of the lined one, zs a plain iron
            // one.
            zd.setItemSlot(EquipmentSlot.CHEST, fer.copy());
            zs.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
            float pd = zd.getHealth();
            float pz = zs.getHealth();
            zd.hurt(n.damageSources().lightningBolt(), 8.0f);
            zs.hurt(n.damageSources().lightningBolt(), 8.0f);
            // dd and ds are the health lost to the same 8-damage bolt. The check requires dd to be
            // at most half of ds plus 0.01.
            float dd = pd - zd.getHealth();
            float ds = pz - zs.getHealth();
            // Clears the invulnerability window left by the lightning, so the electric discharge
            // that follows is applied.
            zd.invulnerableTime = 0;
            zs.invulnerableTime = 0;
            FlecheElectrique.decharger(zd);
            FlecheElectrique.decharger(zs);
            boolean engourdi = zs.hasEffect(MobEffects.MOVEMENT_SLOWDOWN)
                    && !zd.hasEffect(MobEffects.MOVEMENT_SLOWDOWN);
            // The player wears a copy of the lined plate during the ground clamp. It must not be
            // held, and FoudreS13.delai must be negative. The player is then released and the
            // chestplate removed, so later steps see an unequipped player.
            j.setItemSlot(EquipmentSlot.CHEST, fer.copy());
            FulguroFaucheux fp = poser(n, FauneS13.FAUCHEUX.get(), base.add(6, 0, 6), crees);
            fp.setNoAi(true);
            fp.priseDeTerre(j);
            boolean pasCloue = !FulguroFaucheux.cloue(j) && FoudreS13.delai(n, j) < 0;
            FulguroFaucheux.liberer(j);
            j.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
            CommandesAtelier.verif(avant && apres && ds > 0 && dd > 0
                            && dd <= ds * 0.5f + 0.01f && engourdi && pasCloue,
                    "t270 doublure d'ozone : cousue dans un plastron de fer (il garde sa protection),"
                            + " refusee sur le mantelet, un casque ou deux fois ; eclair " + ds
                            + " PV sans doublure -> " + dd + " PV avec (moitie avant armure) ;"
                            + " fleche electrique : engourdi sans, pas avec ; prise de terre du"
                            + " faucheux : pas clouee (" + pasCloue + ")");

            // Bottes de repulsion : chute de 16 blocs sans mal, comparee aux
            // bottes de bond et a l'absence de bottes.
            Zombie zr = zombieNu(n, base.add(0, 0, 6), crees);
            Zombie zb = zombieNu(n, base.add(2, 0, 6), crees);
            Zombie zn = zombieNu(n, base.add(-2, 0, 6), crees);
            zr.setItemSlot(EquipmentSlot.FEET, new ItemStack(FauneS13.BOTTES_REPULSION.get()));
            zb.setItemSlot(EquipmentSlot.FEET, new ItemStack(FauneS13.BOTTES.get()));
            float prr = zr.getHealth();
            float pbb = zb.getHealth();
            float pnn = zn.getHealth();
            zr.causeFallDamage(16.0f, 1.0f, n.damageSources().fall());
            zb.causeFallDamage(16.0f, 1.0f, n.damageSources().fall());
            zn.causeFallDamage(16.0f, 1.0f, n.damageSources().fall());
            int usure = zr.getItemBySlot(EquipmentSlot.FEET).getDamageValue();
            // Frein en chute : apres 6 blocs de chute la vitesse est ramenee a
            // -0.7, apres 2 blocs rien ne change.
            zr.setOnGround(false);
            zr.fallDistance = 6.0f;
            zr.setDeltaMovement(0, -1.2, 0);
            boolean frein = Isolation.freiner(zr) && Math.abs(zr.getDeltaMovement().y + 0.7) < 1e-9;
            zr.fallDistance = 2.0f;
            zr.setDeltaMovement(0, -1.2, 0);
            boolean pasFrein = !Isolation.freiner(zr);
            // Resets the fall distance, so the test values cause no later fall damage.
            zr.fallDistance = 0.0f;
            // The other boots must lose more than 6 health, and no boots must lose more than the
            // other boots.
            CommandesAtelier.verif(zr.getHealth() == prr && usure == 3
                            && pbb - zb.getHealth() > 6.0f && pnn - zn.getHealth() > pbb - zb.getHealth()
                            && frein && pasFrein,
                    "t270 bottes de repulsion : chute de 16 blocs sans mal (usure " + usure
                            + "), bottes de bond " + (pbb - zb.getHealth()) + " PV, sans bottes "
                            + (pnn - zn.getHealth()) + " PV ; frein a 0.7 b/t au-dela de 4.0 blocs de chute");

            // La fulgurine la plus proche, et les blocs ferreux pour les
            // sabots magnetiques.
            TestsT267.Monde m = new TestsT267.Monde();
            m.mettre(3, 65, 2, Strate13.FULGURINE.get().defaultBlockState());
            m.mettre(-6, 66, 1, Strate13.FULGURINE.get().defaultBlockState());
            BlockPos fu = Bourrasquin.fulgurine(m, new BlockPos(0, 65, 0), 8);
            CommandesAtelier.verif(fu != null && fu.equals(new BlockPos(3, 65, 2))
                            && Bourrasquin.ferreuse(Strate13.ROCHE.get().defaultBlockState())
                            && Bourrasquin.ferreuse(Strate13.VITRIFIEE.get().defaultBlockState())
                            && !Bourrasquin.ferreuse(Blocks.STONE.defaultBlockState()),
                    "t270 fulgurine la plus proche trouvee (" + fu + ") ; sabots magnetiques :"
                            + " roche ferreuse et vitrifiee oui, pierre non");

            // Le butin, tue par un joueur : laine 1-2 sauf sur un tondu,
            // cotelette crue ou grillee selon le feu, corne environ une fois
            // sur quatre.
            Bourrasquin bl = poser(n, FauneS13.BOURRASQUIN.get(), base.add(1, 0, -1), crees);
            // The loot table is looked up through the server's reloadable registries, using the
            // creature's own table id.
            LootTable table = s.reloadableRegistries().getLootTable(bl.getLootTable());
            int laineN = 0;
            int laineT = 0;
            int cru = 0;
            int cuit = 0;
            int cornes = 0;
            int lMin = 99;
            int lMax = 0;
            // Un tirage sur quatre sur un bourrasquin tondu.
            Bourrasquin tondu = poser(n, FauneS13.BOURRASQUIN.get(), base.add(-1, 0, 1), crees);
            // Shears the second creature once, so its draws test the no-wool rule.
            tondu.tondre(j, new ItemStack(Items.SHEARS), InteractionHand.MAIN_HAND);
            // Of 400 draws, the 100 with i % 4 == 3 use the shorn creature. The 200 with odd i set
            // it on fire, so every shorn draw is also a burning one.
            for (int i = 0; i < 400; i++) {
                Bourrasquin cible = (i % 4 == 3) ? tondu : bl;
                // 100 fire ticks mark the creature as burning for the odd draws, and 0 clears it
                // for the even ones.
                cible.setRemainingFireTicks(i % 2 == 0 ? 0 : 100); // un tirage sur deux en feu
                LootParams lp = new LootParams.Builder(n)
                        .withParameter(LootContextParams.THIS_ENTITY, cible)
                        .withParameter(LootContextParams.ORIGIN, cible.position())
                        .withParameter(LootContextParams.DAMAGE_SOURCE,
                                n.damageSources().playerAttack(j))
                        .withParameter(LootContextParams.ATTACKING_ENTITY, j)
                        .withParameter(LootContextParams.LAST_DAMAGE_PLAYER, j)
                        .create(LootContextParamSets.ENTITY);
                int le = 0;
                for (ItemStack it : table.getRandomItems(lp)) {
                    if (it.is(FauneS13.LAINE.get())) {
                        le += it.getCount();
                    } else if (it.is(FauneS13.COTELETTE.get())) {
                        // A raw chop counts only on unburnt draws and a grilled chop only on
                        // burning ones. Each total must be exactly 200, one chop of the right kind
                        // per draw.
                        cru += i % 2 == 0 ? 1 : 0;
                    } else if (it.is(FauneS13.COTELETTE_GRILLEE.get())) {
                        cuit += i % 2 == 1 ? 1 : 0;
                    } else if (it.is(FauneS13.CORNE.get())) {
                        cornes++;
                    }
                }
                if (cible == tondu) {
                    laineT += le;
                } else {
                    laineN += le;
                    // lMin and lMax cover only the 300 unshorn draws, which must each give between
                    // 1 and 2 wool.
                    lMin = Math.min(lMin, le);
                    lMax = Math.max(lMax, le);
                }
            }
            // Puts out both creatures before they are discarded in the finally block.
            bl.setRemainingFireTicks(0);
            tondu.setRemainingFireTicks(0);
            // The 400 draws must yield between 61 and 144 horns, a window around the expected 100.
            CommandesAtelier.verif(lMin == 1 && lMax == 2 && laineT == 0
                            && cru == 200 && cuit == 200 && cornes > 60 && cornes < 145,
                    "t270 butin (400 tirages, joueur sans pillage) : laine d'ozone " + lMin + "-"
                            + lMax + " (" + laineN + "), tondu : " + laineT + " ; cotelette crue "
                            + cru + "/200, grillee si en feu " + cuit + "/200 ; corne ambree "
                            + cornes + "/400 (25 %)");
        } finally {
            // Runs on every exit, including the early returns: lightning resumes, spawned entities
            // go, and forced chunks are released.
            FoudreS13.suspendu = false;
            for (Entity e : crees) {
                // Skips entities that are already removed, for example ones killed during a check.
                if (!e.isRemoved()) {
                    e.discard();
                }
            }
            for (long l : forces) {
                // Unpacks each long as chunk x in the high 32 bits and chunk z in the low 32 bits,
                // then stops forcing that chunk.
                n.setChunkForced((int) (l >> 32), (int) l, false);
            }
        }
    }
}
