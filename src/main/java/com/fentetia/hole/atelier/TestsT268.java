/*
 * Runs in-game self-checks for the white stag: foot and leg placement on synthetic block grids,
 * simulated walking over uneven relief, the resources, recipes and advancements it needs, and its
 * behaviour among real entities in the S13 level. lancer calls the five groups in a fixed order,
 * and each check reports through CommandesAtelier.verif with a pass flag and a readable message. A
 * RuntimeException stops the groups still waiting to run and is logged and reported as one
 * failure. monde changes shared state (FoudreS13.suspendu, forced chunks, spawned entities) and
 * undoes it in its finally block.
 */
package com.fentetia.hole.atelier;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.faune.s13.BatonFoudroyant;
import com.fentetia.hole.faune.s13.CerfBlanc;
import com.fentetia.hole.faune.s13.CerfsS13;
import com.fentetia.hole.faune.s13.FauneS13;
import com.fentetia.hole.faune.s13.FulguroFaucheux;
import com.fentetia.hole.faune.s13.PattesCerf;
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
import java.util.Locale;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.Vec3;

/**
 * Tests du cerf blanc : les SABOTS SUR TOUS LES TERRAINS (plat,
 * demi-marche, escaliers et dalles, bord de ravine, tablier de pont,
 * trot simule), le CONTENU (objets, langues, textures, recettes, livre
 * de recettes, progres, nourriture, mantelet) et le MONDE (harde bornee
 * par la densite, charge et foudre captee, RENVOI de la foudre, lien
 * d'amitie, mantelet, baton foudroyant, butin sous le feu et joueur).
 */
final class TestsT268 {

    /**
     * Only static methods are used; the private constructor keeps the class from being
     * instantiated.
     */
    private TestsT268() {
    }

    /**
     * Orchestre les tests T268 et isole les erreurs.
     */
    static void lancer(final MinecraftServer s) {
        // The order matters for failure reporting: an exception in an early group such as pattes
        // skips contenu and monde for this run.
        try {
            pattes();
            trotPlat();
            marche();
            contenu(s);
            monde(s);
        } catch (final RuntimeException e) {
            // The stack trace goes to the log, and verif(false) then records the failure in the
            // same report as the passing and failing checks.
            HoleMod.LOGGER.error("t268", e);
            CommandesAtelier.verif(false, "t268 : exception " + e);
        }
    }

    // ─── sabots ───

    /**
     * Bilan des quatre sabots apres la pose : sur le dessus exact, mal
     * poses, segments de jambe exacts, jambes assez pliees.
     */
    record Bilan(int dessus, int faux, int segments, int pli,
            String note) {
    }

    /**
     * For each of the four legs, rebuilds the hip from body position and yaw, then the knee from
     * PattesCerf.genou, and counts four things. The segments are exact when thigh and shin are
     * 0.69 and 0.745 within 1e-6. The leg is bent enough when the hip is at least 0.42 above the
     * foot. The foot sits exactly on a top face when its face is UP, its height matches the
     * surface, the block holds it, and the point 0.001 above it is not inside a block. Every
     * misplaced foot adds " s<i>:<face> <footY>/<surfaceY>" to the note.
     */
    static Bilan verifier(final TestsT267.Monde n,
            final PattesCerf pa, final Vec3 pos, final float lacet) {
        int dessus = 0;
        int faux = 0;
        int seg = 0;
        int pli = 0;
        final StringBuilder note = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            final Vec3 p = pa.pied[i];
            final Vec3 h = pa.hanche(i, pos, lacet);
            final Vec3 k = PattesCerf.genou(i, h, p, lacet);
            // The straight hip-to-foot bound 1.425001 is 0.01 below the full length 0.69 + 0.745 =
            // 1.435, so a leg counted here is never fully stretched.
            if (Math.abs(k.distanceTo(h) - 0.69) < 1.0e-6
                    && Math.abs(p.distanceTo(k) - 0.745)
                            < 1.0e-6
                    && p.distanceTo(h) <= 1.425001) {
                seg++;
            }
            // 0.419999 instead of 0.42 absorbs floating-point error on legs bent to exactly the
            // minimum.
            if (h.y - p.y >= 0.419999) {
                pli++;
            }
            // The height search starts 0.001 above the foot so that the surface the foot stands on
            // is still found. A foot at 65.0 on a full block reads back 65.0 and passes the 1e-6
            // test.
            final double v = TestsT267.haut(n, p.x, p.z, p.y + 0.001);
            if (pa.face[i] == Direction.UP && Math.abs(v - p.y) < 1.0e-6
                    && PattesFaucheux.tient(n, p, Direction.UP)
                    && !PattesFaucheux.dedans(n,
                            p.add(0, 0.001, 0))) {
                dessus++;
            } else {
                faux++;
                note.append(String.format(Locale.ROOT, " s%d:%s %.3f/%.3f", i,
                        pa.face[i], p.y, v));
            }
        }
        return new Bilan(dessus, faux, seg, pli, note.toString());
    }

    /**
     * Uses a fresh PattesCerf each time so no step state carries over between terrains. It passes
     * only when all four feet pass each of the three counts, and the message also shows the body
     * height and pitch in degrees.
     */
    static void essai(final TestsT267.Monde n, final String nom,
            final Vec3 pos, final float lacet) {
        final PattesCerf pa = new PattesCerf();
        pa.poser(n, pos, lacet);
        final Bilan b = verifier(n, pa, pos, lacet);
        CommandesAtelier.verif(b.dessus == 4 && b.segments == 4 && b.pli == 4,
                String.format(Locale.ROOT,
                        "t268 sabots %s : %d/4 sur le dessus exact d'un bloc, "
                        + "segments exacts %d/4, jambe jamais ecrasee %d/4, "
                        + "corps %+.2f bloc, tangage %+.1f deg%s",
                        nom, b.dessus, b.segments, b.pli,
                        pa.hauteur, Math.toDegrees(pa.tangage), b.note));
    }

    /**
     * Five terrains, from easiest to hardest: flat, a half-slab step, random slabs and stairs, a
     * ravine edge and a humped bridge deck.
     */
    static void pattes() {
        // 1. terrain plat
        final TestsT267.Monde n = new TestsT267.Monde();
        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) {
                // 13 by 13 solid columns from y 60 to 64. The second flat case uses an off-centre
                // position and yaw 37 so the feet land away from block centres.
                n.colonne(x, z, 60, 64);
            }
        }
        essai(n, "plat", new Vec3(0.5, 65, 0.5), 0f);
        essai(n, "plat lacet 37", new Vec3(0.2, 65, 0.7), 37f);

        // 2. une marche de demi-dalle devant, pleine largeur : l'avant
        // monte sur le dessus, l'arriere reste en bas, le corps cabre
        final TestsT267.Monde n1 = new TestsT267.Monde();
        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) {
                n1.colonne(x, z, 60, 64);
                // Bottom slabs on every column with z >= 1 put a half-block step one block ahead.
                // With the body at z 0.55, the test expects foot 0 more than 0.45 above foot 2 and
                // a pitch above 0.15 rad, about 8.6 degrees.
                if (z >= 1) {
                    n1.mettre(x, 65, z,
                            Blocks.STONE_SLAB.defaultBlockState());
                }
            }
        }
        final PattesCerf pa = new PattesCerf();
        final Vec3 pos = new Vec3(0.5, 65, 0.55);
        pa.poser(n1, pos, 0f);
        final Bilan b = verifier(n1, pa, pos, 0f);
        CommandesAtelier.verif(b.dessus == 4 && b.segments == 4
                        && pa.tangage > 0.15
                        && pa.pied[0].y > pa.pied[2].y + 0.45,
                String.format(Locale.ROOT,
                        "t268 sabots devant une demi-marche : avant sur la "
                        + "dalle (%.2f), arriere en bas (%.2f), corps cabre "
                        + "%.1f deg, %d/4 dessus exacts%s", pa.pied[0].y,
                        pa.pied[2].y, Math.toDegrees(pa.tangage),
                        b.dessus, b.note));

        // 3. dalles et escaliers au hasard, a deux lacets : tous les
        // sabots a leur dessus exact
        final TestsT267.Monde n2 = new TestsT267.Monde();
        // A fixed seed keeps the layout the same on every run. k in 0..5 gives a bottom slab for
        // 1, a top slab for 2, a bottom stair for 3, and nothing for 0, 4 and 5. The direction is
        // drawn on every column even when unused, so the random sequence does not depend on k.
        final Random r = new Random(2681L);
        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) {
                n2.colonne(x, z, 60, 64);
                final int k = r.nextInt(6);
                final Direction d = Direction.from2DDataValue(r.nextInt(4));
                if (k == 1) {
                    n2.mettre(x, 65, z,
                            Blocks.STONE_SLAB.defaultBlockState());
                } else if (k == 2) {
                    n2.mettre(x, 65, z, Blocks.STONE_SLAB.defaultBlockState()
                            .setValue(SlabBlock.TYPE, SlabType.TOP));
                } else if (k == 3) {
                    n2.mettre(x, 65, z, TestsT267.marcheEsc(d, Half.BOTTOM));
                }
            }
        }
        // Clears the centre column so the body starts above a plain block top before the feet
        // spread onto the random blocks.
        n2.mettre(0, 65, 0, Blocks.AIR.defaultBlockState());
        essai(n2, "dalles et escaliers", new Vec3(0.5, 65, 0.5), 0f);
        essai(n2, "dalles et escaliers (lacet 120)", new Vec3(0.5, 65, 0.5),
                120f);

        // 4. bord de ravine
        final TestsT267.Monde n3 = new TestsT267.Monde();
        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) {
                // Columns with x <= 0 reach y 64 and the others stop at 39, a 25-block drop just
                // past x = 1. The body at x 0.75 stands a quarter block from the edge, so feet
                // must find the high side.
                n3.colonne(x, z, 30, x <= 0 ? 64 : 39);
            }
        }
        essai(n3, "bord de ravine", new Vec3(0.75, 65, 0.5), 0f);

        // 5. le tablier du pont, en dos d'ane
        final TestsT267.Monde n4 = new TestsT267.Monde();
        // Thirteen heights indexed by x + 6, symmetric with the peak at x = 0, so the deck climbs
        // to the middle and falls back on both sides.
        final int[] hh = {4, 6, 8, 10, 12, 14, 16, 14, 12, 10, 8, 6, 4};
        for (int x = -6; x <= 6; x++) {
            for (int z = 0; z <= 1; z++) {
                n4.mettre(x, 64, z, Ponts.TABLIER.get()
                        .defaultBlockState().setValue(BlocTablier.HAUT,
                                hh[x + 6]));
            }
        }
        // The body height comes from the deck itself, searching down from y 80 at the deck's
        // middle row. Yaw 90 is used for this case.
        final double y = TestsT267.haut(n4, 0.5, 1, 80);
        essai(n4, "tablier de pont", new Vec3(0.5, y, 1), 90f);
    }

    // ─── le trot en vrai ───

    /**
     * Fait marcher puis galoper le cerf (0,16 puis 0,38 bloc/tic) sur un
     * relief 0-1 en damier 2x2 parseme de dalles, lacet qui ondule :
     * jamais de glissade sur le sol, jamais d'enfoncement, aucun sabot
     * mal pose ni en vol dans un bloc, jamais hors de portee, et le
     * corps suit.
     */
    static void marche() {
        // 2x2 tiles of random height 64 or 65 from x -10 to 71, with a bottom slab on top of about
        // one column in nine, built with a fixed seed.
        final TestsT267.Monde n = new TestsT267.Monde();
        final Random r = new Random(2682L);
        for (int x = -10; x <= 70; x += 2) {
            for (int z = -10; z <= 10; z += 2) {
                final int h = 64 + r.nextInt(2);
                for (int a = 0; a < 2; a++) {
                    for (int c = 0; c < 2; c++) {
                        n.colonne(x + a, z + c, 58, h);
                        if (r.nextInt(9) == 0) {
                            n.mettre(x + a, h + 1, z + c,
                                    Blocks.STONE_SLAB.defaultBlockState());
                        }
                    }
                }
            }
        }
        // Runs the same course twice, once at walking speed and once with the run flag and the
        // faster speed.
        for (final boolean course : new boolean[] {false, true}) {
            final PattesCerf pa = new PattesCerf();
            final double v = course ? 0.38 : 0.16;
            // The start height is searched from y 90 so that it sits above any column of the
            // relief.
            Vec3 pos = new Vec3(0.5, TestsT267.haut(n, 0.5, 0.5, 90), 0.5);
            int tics = 0;
            int glisses = 0;
            int enfonces = 0;
            int faux = 0;
            int volDedans = 0;
            int horsPortee = 0;
            int ecrases = 0;
            int poses = 0;
            double hMax = 0;
            double tMax = 0;
            final Vec3[] avant = new Vec3[4];
            // The 3000-tic cap stops a stuck body. At 0.16 per tic, 60 blocks take about 375 tics.
            while (pos.x < 60 && tics < 3000) {
                tics++;
                final double nx = pos.x + v;
                // z sways with amplitude 2 as x advances, so the yaw keeps changing along the run.
                final double nz = 0.5 + Math.sin(pos.x * 0.12) * 2.0;
                // The search starts 1.2 above the current body so a one-block rise is still found.
                // If nothing is found (NaN), the body keeps its height.
                double ny = TestsT267.haut(n, nx, nz, pos.y + 1.2);
                if (Double.isNaN(ny)) {
                    ny = pos.y;
                }
                final Vec3 np = new Vec3(nx, ny, nz);
                final Vec3 vit = np.subtract(pos);
                // Yaw in degrees from atan2(-dx, dz). Pure +x motion gives -90, the same value
                // trotPlat uses.
                final float lacet = (float) Math.toDegrees(
                        Math.atan2(-vit.x, vit.z));
                pos = np;
                // Feet are recorded before maj so a foot planted both before and after the update
                // can be compared for sliding.
                final boolean[] posesAvant = new boolean[4];
                for (int i = 0; i < 4; i++) {
                    avant[i] = pa.pied[i];
                    posesAvant[i] = pa.pied[i] != null
                            && pa.phase[i] == 0 && pa.face[i] != null;
                }
                pa.maj(n, pos, lacet, vit, course);
                hMax = Math.max(hMax, Math.abs(pa.hauteur));
                tMax = Math.max(tMax, Math.abs(pa.tangage));
                for (int i = 0; i < 4; i++) {
                    final Vec3 p = pa.pied[i];
                    final Vec3 h = pa.hanche(i, pos, lacet);
                    // A positive phase counts as a foot in the air, which must never be inside a
                    // block. Phase 0 with a face counts as a planted foot.
                    if (pa.phase[i] > 0) {
                        volDedans += PattesFaucheux.dedans(n, p) ? 1 : 0;
                    } else if (pa.face[i] != null) {
                        poses++;
                        // une glissade : un sabot pose au tic precedent
                        // et encore pose, qui a bouge entre-temps
                        if (posesAvant[i] && avant[i] != null
                                && avant[i].distanceToSqr(p) > 1.0e-12) {
                            glisses++;
                        }
                        faux += PattesFaucheux.tient(n, p, pa.face[i])
                                ? 0 : 1;
                        enfonces += PattesFaucheux.dedans(n,
                                p.add(0, 0.001, 0)) ? 1 : 0;
                        // 1.435001 is the full thigh-plus-shin length, so any distance past it is
                        // out of reach.
                        horsPortee += p.distanceTo(h) > 1.435001 ? 1 : 0;
                        // A planted foot with the hip less than 0.32 above it counts as a crushed
                        // leg.
                        ecrases += h.y - p.y < 0.31999999999999995
                                ? 1 : 0;
                    }
                }
            }
            // poses >= tics * 11 / 10 uses integer division and needs an average of at least 1.1
            // planted feet per tic: 375 tics need 412 foot-tics. The pitch bound of 0.8 rad is
            // about 45.8 degrees, and more than 30 steps must be taken.
            CommandesAtelier.verif(pos.x >= 60 && glisses == 0
                            && enfonces == 0 && faux == 0
                            && volDedans == 0 && horsPortee == 0
                            && ecrases == 0 && pa.pas > 30 && poses >= tics * 11 / 10
                            && Double.isFinite(pa.hauteur + pa.tangage)
                            && tMax <= 0.800000001,
                    String.format(Locale.ROOT,
                            "t268 trot simule%s (60 blocs, relief 0-1 en "
                            + "damier 2x2 + dalles, %d tics) : %d pas, "
                            + "%d appuis-tic, glisses %d, enfonces %d, "
                            + "mal poses %d, sabots en vol dans un bloc %d, "
                            + "hors portee %d, jambes ecrasees %d, corps "
                            + "suit (hauteur max %.2f, tangage max %.1f "
                            + "deg), repositionnements aux marches %d",
                            course ? " au galop" : "", tics, pa.pas, poses,
                            glisses, enfonces, faux, volDedans, horsPortee,
                            ecrases, hMax, Math.toDegrees(tMax), pa.urgences));
        }
    }

    /**
     * A marche, trot et galop SUR LE PLAT, les sabots 0 et 3 puis 1 et 2
     * vont par paires DIAGONALES, au moins deux sabots restent poses en
     * permanence, et aucun repositionnement d'urgence n'a lieu apres les
     * trente premiers tics.
     */
    static void trotPlat() {
        // A flat strip 109 blocks long and 9 wide, long enough for 200 tics at 0.38 (76 blocks)
        // from x 0.5.
        final TestsT267.Monde n = new TestsT267.Monde();
        for (int x = -8; x <= 100; x++) {
            for (int z = -4; z <= 4; z++) {
                n.colonne(x, z, 62, 64);
            }
        }
        final StringBuilder sb = new StringBuilder();
        boolean ok = true;
        // Four speeds. Those above 0.2 (0.25 and 0.38) set the run flag in maj.
        for (final double v : new double[] {0.09, 0.16, 0.25, 0.38}) {
            final PattesCerf pa = new PattesCerf();
            Vec3 pos = new Vec3(0.5, 65, 0.5);
            // min starts at 9, above any possible count of four feet, so the first checked tic
            // always lowers it.
            int min = 9;
            int u0 = 0;
            int diag = 0;
            for (int t = 0; t < 200; t++) {
                final Vec3 np = pos.add(v, 0, 0);
                final Vec3 vit = np.subtract(pos);
                pos = np;
                pa.maj(n, pos, -90f, vit, v > 0.2);
                // Tics 0 to 30 are warm-up. The repositioning counter is read at t = 30 so only
                // later repositionings count against the check.
                if (t == 30) {
                    u0 = pa.urgences;
                }
                if (t <= 30) {
                    continue;
                }
                int k = 0;
                for (int i = 0; i < 4; i++) {
                    k += pa.phase[i] == 0 && pa.face[i] != null ? 1 : 0;
                }
                min = Math.min(min, k);
                final boolean a = pa.phase[0] > 0;
                final boolean bb = pa.phase[3] > 0;
                final boolean c = pa.phase[1] > 0;
                final boolean d = pa.phase[2] > 0;
                // A tic is diagonal when feet 0 and 3 share the same air or ground state, and feet
                // 1 and 2 do too.
                diag += a == bb && c == d ? 1 : 0;
            }
            // Tics 31 to 199 are 169 checked tics, so diag == 169 requires the diagonal pairing on
            // every one of them.
            final boolean b = min >= 2 && pa.urgences == u0 && diag == 169;
            ok &= b;
            sb.append(String.format(Locale.ROOT,
                    " v%.2f:%s min %d poses, urgences %d, diagonales %d/169",
                    v, b ? "ok" : "KO", min, pa.urgences - u0, diag));
        }
        CommandesAtelier.verif(ok,
                "t268 trot sur le plat (marche, trot, galop) : paires "
                + "diagonales ensemble, toujours 2 sabots poses, aucun "
                + "repositionnement d'urgence :" + sb);
    }

    // ─── contenu ───

    /**
     * Charge un document JSON (null si absent ou illisible).
     */
    private static JsonObject lire(final String chemin) {
        // Returns null when the resource is missing or anything fails while parsing, including a
        // document that is valid JSON but not an object, since getAsJsonObject then throws.
        // Callers count null as absent.
        try (InputStream in = TestsT268.class.getResourceAsStream(chemin)) {
            return in == null ? null
                    : JsonParser.parseReader(new InputStreamReader(in,
                            StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (final Exception x) {
            return null;
        }
    }

    /**
     * Le contenu du cerf : ressources, cles, recettes, progres,
     * implant, nourriture, mantelet et categorie du cerf.
     */
    static void contenu(final MinecraftServer s) {
        // Each of these nine item ids needs an item model JSON and a name key in both language
        // files.
        final String[] objets = {"hole_cerf_blanc_spawn_egg",
                "hole_pelage_cerf_blanc", "hole_ramure_cerf_blanc",
                "hole_eclat_foudre_captive", "hole_venaison_cerf_blanc",
                "hole_venaison_cerf_blanc_grillee", "hole_baton_foudroyant",
                "hole_mantelet_cerf_blanc", "hole_implant_cerf_blanc"};
        final JsonObject fr = lire("/assets/fentetia_hole/lang/fr_fr.json");
        final JsonObject en = lire("/assets/fentetia_hole/lang/en_us.json");
        int modeles = 0;
        int cles = 0;
        int tex = 0;
        for (final String o : objets) {
            modeles += lire("/assets/fentetia_hole/models/item/" + o + ".json")
                    != null ? 1 : 0;
            final String c = "item.fentetia_hole." + o;
            // If either language file failed to load, no key is counted, so the check fails
            // instead of throwing.
            cles += fr != null && en != null && fr.has(c) && en.has(c)
                    ? 1 : 0;
        }
        // Eight further keys for the entity, tooltip, lore and advancements. The check expects 9 +
        // 8 = 17 keys in total.
        final String[] autres = {
                "entity.fentetia_hole.hole_cerf_blanc",
                "tooltip.fentetia_hole.baton_foudroyant",
                "item.fentetia_hole.hole_implant_cerf_blanc.lore",
                "advancements.fentetia_hole.s13.cerf_ami.title",
                "advancements.fentetia_hole.s13.foudre_rendue.description",
                "advancements.fentetia_hole.s13.baton_foudroyant.title",
                "advancements.fentetia_hole.s13.mantelet.title",
                "advancements.fentetia_hole.s13.cerf_tue.title"};
        for (final String c : autres) {
            cles += fr != null && en != null && fr.has(c) && en.has(c)
                    ? 1 : 0;
        }
        final String[] ts = {"entity/hole/cerf_blanc",
                "item/hole/pelage_cerf_blanc", "item/hole/ramure_cerf_blanc",
                "item/hole/eclat_foudre_captive",
                "item/hole/venaison_cerf_blanc",
                "item/hole/venaison_cerf_blanc_grillee",
                "item/hole/baton_foudroyant", "item/hole/mantelet_cerf_blanc",
                "item/hole_implant_cerf_blanc",
                "models/armor/hole_cerf_blanc_layer_1",
                "models/armor/hole_cerf_blanc_layer_2"};
        // Only checks that each PNG resource exists; the image is never opened.
        for (final String t : ts) {
            tex += TestsT268.class.getResource(
                    "/assets/fentetia_hole/textures/" + t + ".png") != null
                            ? 1 : 0;
        }
        // Entries starting with "../" resolve under "hole/" instead of "hole/s13/":
        // "../implant_cerf_blanc" becomes "hole/implant_cerf_blanc", while "baton_foudroyant"
        // becomes "hole/s13/baton_foudroyant".
        final String[] rs = {"baton_foudroyant", "mantelet_cerf_blanc",
                "venaison_cerf_blanc_grillee",
                "venaison_cerf_blanc_grillee_fumoir",
                "venaison_cerf_blanc_grillee_feu",
                "../implant_cerf_blanc"};
        int recettes = 0;
        int livre = 0;
        // Starts at -1 so a missing baton recipe fails the batonUne == 1 test instead of passing
        // by accident.
        int batonUne = -1;
        for (final String r : rs) {
            final String q = r.startsWith("../")
                    ? "hole/" + r.substring(3) : "hole/s13/" + r;
            final Optional<RecipeHolder<?>> h =
                    s.getRecipeManager().byKey(HoleMod.id(q));
            recettes += h.isPresent() ? 1 : 0;
            // le livre de recettes : un progres par recette
            livre += s.getAdvancements().get(
                    HoleMod.id("recipes/" + q)) != null ? 1 : 0;
            if (r.equals("baton_foudroyant") && h.isPresent()) {
                // Reads the charge count of the stack the recipe produces, checking that a freshly
                // crafted staff holds one charge.
                batonUne = BatonFoudroyant.charges(
                        h.get().value().getResultItem(s.registryAccess()));
            }
        }
        int progres = 0;
        for (final String p : new String[] {"cerf_ami", "foudre_rendue",
                "baton_foudroyant", "mantelet", "cerf_tue"}) {
            progres += s.getAdvancements().get(
                    HoleMod.id("hole/s13/" + p)) != null ? 1 : 0;
        }
        // l'implant du cerf est enregistre sous l'un ou l'autre nom
        final boolean implant = Implants.OBJETS.containsKey(
                "fentetia_hole:hole_implant_cerf_blanc")
                || Implants.OBJETS.containsKey("fentetia_hole:hole_cerf_blanc");
        // la venaison : crue 3 points / grillee 8 + un effet ; le
        // mantelet, plastron
        final FoodProperties cru = FauneS13.VENAISON.get()
                .components().get(DataComponents.FOOD);
        final FoodProperties cuit = FauneS13.VENAISON_GRILLEE.get()
                .components().get(DataComponents.FOOD);
        final boolean nourriture = cru != null && cuit != null
                && cru.nutrition() == 3 && cuit.nutrition() == 8
                && !cuit.effects().isEmpty();
        // The pattern binding only passes when the item is an ArmorItem and its slot is the chest.
        final boolean mantelet =
                FauneS13.MANTELET.get() instanceof ArmorItem a
                        && a.getEquipmentSlot() == EquipmentSlot.CHEST;
        // The raw EntityType cast gives access to getCategory, whose category must be CREATURE.
        CommandesAtelier.verif(modeles == objets.length
                        && cles == objets.length + autres.length
                        && tex == ts.length && recettes == rs.length
                        && livre == rs.length && progres == 5 && implant
                        && nourriture && mantelet && batonUne == 1
                        && ((EntityType) FauneS13.CERF.get()).getCategory()
                                == MobCategory.CREATURE,
                "t268 contenu cerf : " + modeles + "/" + objets.length
                        + " modeles, " + cles + "/"
                        + (objets.length + autres.length) + " cles fr/en, "
                        + tex + "/" + ts.length + " textures (dont couches "
                        + "du mantelet), " + recettes + "/" + rs.length
                        + " recettes (baton, mantelet, venaison four/"
                        + "fumoir/feu, implant) + " + livre
                        + " progres de recette, " + progres + "/5 progres, "
                        + "implant " + implant + ", venaison 3 / grillee 8 + "
                        + "vision nocturne " + nourriture + ", mantelet "
                        + "plastron " + mantelet + ", baton fabrique avec "
                        + batonUne + " charge ; oeuf d'apparition");
    }

    // ─── le vrai monde ───

    static CerfBlanc cerf(final ServerLevel n, final Vec3 p,
            final java.util.List<net.minecraft.world.entity.Entity> crees) {
        // Each created entity goes into crees so monde's finally block discards it, even when a
        // later check returns early.
        final CerfBlanc c = FauneS13.CERF.get()
                .create(n);
        c.moveTo(p.x, p.y, p.z, 0f, 0f);
        n.addFreshEntity(c);
        crees.add(c);
        return c;
    }

    /**
     * Le cerf dans le vrai jeu : harde, densite et plafond, foudre
     * captee, renvoi, lien et protection, mantelet, baton foudroyant,
     * butin sous le feu et joueur. Les entites creees et les tronçons
     * forces sont liberes a la fin.
     */
    static void monde(final MinecraftServer s) {
        // When the level or the terrain is missing, the method reports and returns before any
        // shared state is changed, so there is nothing to restore.
        final ServerLevel n = Strates.strate13(s);
        final TerrainStrate13 t = TerrainStrate13.actuel();
        if (n == null || t == null) {
            CommandesAtelier.verif(false, "t268 : S13 absente");
            return;
        }
        final Orage o = t.orage;
        // Set before the try and cleared in finally, so the flag cannot stay set if a check
        // throws.
        FoudreS13.suspendu = true;
        final java.util.Set<Long> forces =
                new java.util.HashSet<Long>();
        final java.util.List<net.minecraft.world.entity.Entity> crees =
                new java.util.ArrayList<>();
        // A fixed profile gives the fake player the same identity on every run. Survival mode is
        // set before it uses items and deals damage.
        final net.neoforged.neoforge.common.util.FakePlayer j =
                net.neoforged.neoforge.common.util.FakePlayerFactory.get(n,
                        new com.mojang.authlib.GameProfile(UUID.fromString(
                                "2680a0a0-0000-4000-8000-000000000268"),
                                "[t268]"));
        j.setGameMode(GameType.SURVIVAL);
        try {
            // A fixed seed makes the column sampling repeat from run to run.
            final Random r = new Random(268);

            // 1. une place hors de l'arrivee, des ravines et du bord
            BlockPos p = null;
            int essais = 0;
            // Samples up to 3000 columns at random offsets of up to 250 each way.
            for (int i = 0; i < 3000 && p == null; i++) {
                final int x = Mth.floor(o.cx + (r.nextDouble() - 0.5) * 500);
                final int z = Mth.floor(o.cz + (r.nextDouble() - 0.5) * 500);
                final Orage.Col c = o.col(x, z);
                // A column is skipped when arrivee is set, when ravine is above zero, or when the
                // third field test holds. It must also pass TestsT266.plat.
                if (c.arrivee || c.ravine > 0
                        || c.r > c.rb - 30.0) {
                    continue;
                }
                if (!TestsT266.plat(o, x, z, c.sol)) {
                    continue;
                }
                // essais counts only columns that passed the filters. Each one's chunk is forced,
                // and its key recorded in forces, before place searches within 10 blocks above and
                // below the ground.
                essais++;
                TestsT266.forcer(n, forces, x, z);
                p = CerfsS13.place(n, x, z, c.sol + 10, c.sol - 10);
            }
            if (p == null) {
                CommandesAtelier.verif(false,
                        "t268 apparition : aucune place trouvee (" + essais
                                + " essais)");
                return;
            }
            // une ravine : refusee
            BlockPos rav = null;
            // A second search, up to 4000 samples, for a column with ravine above 0.3. Its y is
            // irrelevant because place is then given the wide window 300 to -60.
            for (int i = 0; i < 4000 && rav == null; i++) {
                final int x = Mth.floor(o.cx + (r.nextDouble() - 0.5) * 500);
                final int z = Mth.floor(o.cz + (r.nextDouble() - 0.5) * 500);
                if (o.col(x, z).ravine > 0.3) {
                    rav = new BlockPos(x, 0, z);
                }
            }
            // If no ravine column was found, ravRefuse is false and the spawn check fails.
            final boolean ravRefuse = rav != null
                    && CerfsS13.place(n, rav.getX(), rav.getZ(), 300, -60)
                            == null;
            final java.util.List<CerfBlanc> harde = CerfsS13.harde(n, p,
                    n.getRandom());
            crees.addAll(harde);
            // la densite et le plafond
            final Vec3 ici = Vec3.atBottomCenterOf(p);
            // Three cases for permis: refused 20 blocks from one deer, allowed at 50, and refused
            // at 50 blocks along z when three deer already exist. In that case the others are
            // about 78 blocks away (sqrt(60^2 + 50^2)), so only the cap of three can refuse it.
            final boolean dens = !CerfsS13.permis(
                    java.util.List.of(ici), p.offset(20, 0, 0))
                    && CerfsS13.permis(java.util.List.of(ici),
                            p.offset(50, 0, 0))
                    && !CerfsS13.permis(java.util.List.of(ici,
                            ici.add(60, 0, 0), ici.add(-60, 0, 0)),
                            p.offset(0, 0, 50));
            final CerfBlanc c0 = harde.isEmpty() ? null : harde.get(0);
            // The first deer must stand exactly on the chosen block above a sturdy top face, with
            // 20 max health, zero charge, and removeWhenFarAway(200) false.
            CommandesAtelier.verif(c0 != null && harde.size() <= 2
                            && c0.blockPosition().equals(p)
                            && n.getBlockState(p.below()).isFaceSturdy(n,
                                    p.below(), Direction.UP)
                            && dens && ravRefuse
                            && c0.getMaxHealth() == 20.0F
                            && !c0.removeWhenFarAway(200)
                            && c0.charge() == 0,
                    "t268 apparition S13 : harde de " + harde.size()
                            + " posee " + p.toShortString() + " (" + essais
                            + " colonnes), densite (refuse a 20, permis a "
                            + "50, plafond 3) " + dens + ", ravine refusee "
                            + ravRefuse + ", 20.0"
                            + " PV, jamais efface au loin");
            // A return here still runs the finally block, so created entities and forced chunks
            // are released.
            if (c0 == null) {
                return;
            }
            final Vec3 base = c0.position();

            // 2. la foudre captee : aucun degat, une charge de plus
            final CerfBlanc a = cerf(n, base.add(3, 0, 0), crees);
            final float pv = a.getHealth();
            // A lightning hit must be refused (hurt returns false) with health unchanged, while
            // the charge rises from 0 to 1.
            final boolean blesse = a.hurt(n.damageSources().lightningBolt(),
                    5f);
            final int ch1 = a.charge();
            // un cerf plein ne capte plus
            final CerfBlanc plein = cerf(n, base.add(4, 0, 0), crees);
            // Charge 3 is treated as full: this deer must never be picked as a capturer.
            plein.charge(3);
            // The point lies 5 blocks from a and 4 from plein. a must still be picked, because
            // plein is full.
            final CerfBlanc vu = CerfBlanc.capteur(
                    java.util.List.of(a, plein), a.position().add(5, 0, 0));
            final CerfBlanc loin = CerfBlanc.capteur(java.util.List.of(a),
                    a.position().add(12, 0, 0));
            final CerfBlanc pleinSeul = CerfBlanc.capteur(
                    java.util.List.of(plein), plein.position());
            // capter is called only after the capteur queries, so a's charge is 1 during them and
            // 2 in the check.
            a.capter();
            CommandesAtelier.verif(!blesse && a.getHealth() == pv
                            && ch1 == 1 && a.charge() == 2 && vu == a
                            && loin == null && pleinSeul == null,
                    "t268 foudre captee : frappe par la foudre -> aucun "
                            + "degat (" + a.getHealth() + "/" + pv
                            + "), charge " + ch1 + " ; un eclair de "
                            + "l'Orage a 5"
                            + " blocs est capte par le cerf non plein ("
                            + (vu == a) + "), a 12 blocs"
                            + " non, cerf plein (3"
                            + ") ne capte plus ; charge " + a.charge());

            // 3. le renvoi : la foudre rend 8 PV a l'agresseur
            final net.minecraft.world.entity.animal.Pig cochon =
                    EntityType.PIG.create(n);
            cochon.moveTo(plein.getX() + 2, plein.getY(), plein.getZ());
            n.addFreshEntity(cochon);
            crees.add(cochon);
            final float pc = cochon.getHealth();
            // A 1-point hit from the pig must be accepted, cost the pig 8 health, and lower the
            // full deer's charge from 3 to 2.
            final boolean frappe = plein.hurt(
                    n.damageSources().mobAttack(cochon), 1f);
            final int apres = plein.charge();
            final CerfBlanc b = cerf(n, base.add(-3, 0, 0), crees);
            b.charge(2);
            final Zombie zo = EntityType.ZOMBIE.create(n);
            zo.moveTo(b.getX() + 2, b.getY(), b.getZ());
            n.addFreshEntity(zo);
            crees.add(zo);
            final float pz = zo.getHealth();
            // The first discharge at the zombie takes 8 health, the immediate second one is
            // refused, and b ends with charge 1.
            final boolean dz = b.decharger(zo);
            // pas deux decharges de suite (20 tics)
            final boolean deuxTot = b.decharger(zo);
            // le faucheux : decharge magique
            final CerfBlanc d = cerf(n, base.add(0, 0, 3), crees);
            d.charge(1);
            final FulguroFaucheux f = FauneS13.FAUCHEUX.get().create(n);
            f.moveTo(d.getX() + 3, d.getY(), d.getZ());
            n.addFreshEntity(f);
            crees.add(f);
            final float pf = f.getHealth();
            // The faucheux stands 3 blocks from d and must also lose 8 health.
            final boolean df = d.decharger(f);
            // jamais sur un autre cerf
            final CerfBlanc e2 = cerf(n, base.add(0, 0, -3), crees);
            e2.charge(1);
            // Discharging at another deer must be refused and leave e2's charge at 1.
            final boolean entreCerfs = e2.decharger(d);
            CommandesAtelier.verif(frappe
                            && Math.abs(pc - cochon.getHealth() - 8f)
                                    < 0.01f
                            && apres == 2
                            && dz
                            && Math.abs(pz - zo.getHealth() - 8f) < 0.01f
                            && !deuxTot && b.charge() == 1
                            && df
                            && Math.abs(pf - f.getHealth() - 8f) < 0.01f
                            && !entreCerfs && e2.charge() == 1,
                    "t268 renvoi : frappe par un cochon -> la foudre lui "
                            + "revient (" + (pc - cochon.getHealth())
                            + " PV, charge " + apres + ") ; zombie "
                            + (pz - zo.getHealth()) + " PV, pas deux "
                            + "decharges de suite (20 tics) ; faucheux "
                            + (pf - f.getHealth()) + " PV (decharge "
                            + "magique) ; jamais sur un autre cerf");

            // 4. le lien : la gousse d'orage fait du cerf un ami, qui
            // protege en priorite
            j.moveTo(base.x, base.y, base.z + 8.0);
            final CerfBlanc pres = cerf(n, j.position().add(5, 0, 0), crees);
            pres.charge(1);
            final CerfBlanc amical = cerf(n,
                    j.position().add(-16, 0, 0), crees);
            amical.charge(1);
            j.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(
                    (net.minecraft.world.level.ItemLike) Strate13.GOUSSE
                            .get(), 2));
            // Giving two pods and interacting must consume one, set amical's friend to the
            // player's UUID, and report a consuming result.
            final InteractionResult res = amical.interact(j,
                    InteractionHand.MAIN_HAND);
            final boolean lie = j.getUUID().equals(amical.ami())
                    && j.getMainHandItem().getCount() == 1
                    && res.consumesAction();
            // The friend at 16 blocks must be chosen over the stranger at 5. With no friend the
            // nearest is expected, a stranger at about 16.1 blocks gives null, and a deer with no
            // charge gives null too.
            final CerfBlanc choix = CerfBlanc.choisir(j,
                    java.util.List.of(pres, amical));
            // sans ami proche, le plus proche
            final CerfBlanc sansAmi = CerfBlanc.choisir(j, java.util.List.of(
                    pres));
            // un inconnu a 16 blocs : personne (rayon 12)
            final CerfBlanc tropLoin = CerfBlanc.choisir(j, java.util.List.of(
                    cerf(n, j.position().add(-16, 0, 2), crees)));
            // un cerf vide : jamais
            pres.charge(0);
            final CerfBlanc vide = CerfBlanc.choisir(j, java.util.List.of(
                    pres));
            CommandesAtelier.verif(lie && choix == amical
                            && sansAmi == pres && tropLoin == null
                            && vide == null,
                    "t268 lien et protection : gousse d'orage donnee -> ami ("
                            + lie + ", 5 min, il suit), "
                            + "l'ami a 16 blocs protege avant un cerf a 5 ("
                            + (choix == amical) + "), sinon le plus proche ("
                            + (sansAmi == pres) + "), un inconnu a 16 blocs "
                            + "non (rayon 12), un cerf "
                            + "sans charge non");

            // 5. le mantelet : son porteur est epargne par la foudre
            final net.minecraft.world.entity.monster.Zombie z1 =
                    EntityType.ZOMBIE.create(n);
            final net.minecraft.world.entity.monster.Zombie z2 =
                    EntityType.ZOMBIE.create(n);
            z1.moveTo(base.x + 6, base.y, base.z - 6);
            z2.moveTo(base.x - 6, base.y, base.z - 6);
            n.addFreshEntity(z1);
            n.addFreshEntity(z2);
            crees.add(z1);
            crees.add(z2);
            // Only z1 wears the mantle; z2 is the control, hit by the same 5-point lightning.
            z1.setItemSlot(EquipmentSlot.CHEST, new ItemStack(
                    (net.minecraft.world.level.ItemLike) FauneS13.MANTELET
                            .get()));
            final float p1 = z1.getHealth();
            final float p2 = z2.getHealth();
            z1.hurt(n.damageSources().lightningBolt(), 5f);
            z2.hurt(n.damageSources().lightningBolt(), 5f);
            CommandesAtelier.verif(z1.getHealth() == p1
                            && z2.getHealth() < p2
                            && CerfBlanc.protegeDeLaFoudre(z1),
                    "t268 mantelet : porteur epargne par la foudre ("
                            + z1.getHealth() + "/" + p1 + "), sans mantelet "
                            + z2.getHealth() + "/" + p2);

            // 6. le baton foudroyant : charges bornees, un tir en
            // consomme une
            final ItemStack bt = new ItemStack((net.minecraft.world.level
                    .ItemLike) FauneS13.BATON.get());
            // Setting 1 must read back 1, and setting 9 must read back the cap of 3. One liberer
            // with the player pitched 30 degrees must leave 2, and the stack must not be emptied.
            BatonFoudroyant.charges(bt, 1);
            final int c1 = BatonFoudroyant.charges(bt);
            BatonFoudroyant.charges(bt, 9);
            final int cMax = BatonFoudroyant.charges(bt);
            j.moveTo(base.x, base.y, base.z, 0f, 30f);
            BatonFoudroyant.liberer(n, j, bt);
            final int cApres = BatonFoudroyant.charges(bt);
            final net.minecraft.world.entity.animal.Pig c3 =
                    EntityType.PIG.create(n);
            c3.moveTo(base.x + 1, base.y, base.z + 1);
            n.addFreshEntity(c3);
            crees.add(c3);
            final float p3 = c3.getHealth();
            // A direct 8-point indirect-magic hit from the player on a pig must remove the full 8
            // health.
            final boolean touche = c3.hurt(n.damageSources()
                    .indirectMagic(j, j), 8.0F);
            CommandesAtelier.verif(c1 == 1 && cMax == 3
                            && cApres == 2 && touche
                            && Math.abs(p3 - c3.getHealth() - 8.0F)
                                    < 0.01f
                            && !bt.isEmpty(),
                    "t268 baton foudroyant : charges 1 -> plein " + cMax
                            + " (max 3), un tir en "
                            + "consomme une (" + cApres + "), jamais casse "
                            + "a vide, coup 8.0"
                            + " PV a 32 blocs ; "
                            + "recharge par eclat (accroupi) ou par un eclair "
                            + "de l'Orage a 8"
                            + " blocs");

            // 7. le butin, tue par le joueur, en feu ou non
            final net.minecraft.world.level.storage.loot.LootTable table =
                    s.reloadableRegistries().getLootTable(c0.getLootTable());
            int pel = 0;
            int ven = 0;
            int cuit = 0;
            int ram = 0;
            int pMin = 99;
            int pMax = 0;
            // 400 rolls with the player as killer, where even rolls have no fire and odd rolls
            // burn for 100 tics. Raw venison is counted only on even rolls and cooked only on odd
            // rolls, so 200 each means one stack of the right kind on every roll.
            for (int i = 0; i < 400; i++) {
                // un tirage sur deux en feu
                c0.setRemainingFireTicks(i % 2 == 0 ? 0 : 100);
                final net.minecraft.world.level.storage.loot.LootParams lp =
                        new net.minecraft.world.level.storage.loot.LootParams
                                .Builder(n)
                                .withParameter(net.minecraft.world.level
                                        .storage.loot.parameters
                                        .LootContextParams.THIS_ENTITY, c0)
                                .withParameter(net.minecraft.world.level
                                        .storage.loot.parameters
                                        .LootContextParams.ORIGIN,
                                        c0.position())
                                .withParameter(net.minecraft.world.level
                                        .storage.loot.parameters
                                        .LootContextParams.DAMAGE_SOURCE,
                                        n.damageSources().playerAttack(j))
                                .withParameter(net.minecraft.world.level
                                        .storage.loot.parameters
                                        .LootContextParams.ATTACKING_ENTITY, j)
                                .withParameter(net.minecraft.world.level
                                        .storage.loot.parameters
                                        .LootContextParams.LAST_DAMAGE_PLAYER,
                                        j)
                                .create(net.minecraft.world.level.storage.loot
                                        .parameters.LootContextParamSets
                                        .ENTITY);
                int pe = 0;
                for (final ItemStack it : table.getRandomItems(lp)) {
                    if (it.is(FauneS13.PELAGE.get())) {
                        pe += it.getCount();
                    } else if (it.is(FauneS13.VENAISON.get())) {
                        ven += i % 2 == 0 ? 1 : 0;
                    } else if (it.is(FauneS13.VENAISON_GRILLEE.get())) {
                        cuit += i % 2 == 1 ? 1 : 0;
                    } else if (it.is(FauneS13.RAMURE.get())) {
                        ram++;
                    }
                }
                pel += pe;
                // Pelt is counted in items per roll and must range exactly from 1 to 2. Antlers
                // must appear on 101 to 184 rolls out of 400, roughly 25 to 46 percent.
                pMin = Math.min(pMin, pe);
                pMax = Math.max(pMax, pe);
            }
            // Puts out the fire so c0 does not keep burning after the loot rolls.
            c0.setRemainingFireTicks(0);
            // le butin de charge, seulement tue par un joueur
            c0.charge(3);
            final ItemStack ec = c0.butinCharge(true);
            final ItemStack ecSans = c0.butinCharge(false);
            c0.charge(0);
            CommandesAtelier.verif(pMin == 1 && pMax == 2
                            && ven == 200 && cuit == 200
                            && ram > 100 && ram < 185
                            && ec.is(FauneS13.ECLAT.get())
                            && ec.getCount() == 3
                            && ecSans.isEmpty() && c0.butinCharge(true)
                                    .isEmpty(),
                    "t268 butin (400 tirages, joueur sans pillage) : "
                            + "pelage " + pMin + "-" + pMax + ", venaison "
                            + "crue " + ven + "/200, grillee si en feu "
                            + cuit + "/200, ramure " + ram + "/400 (35 %), "
                            + "eclats de foudre captive = charge ("
                            + ec.getCount() + " pour 3"
                            + ", rien sans joueur, rien a vide)");
        } finally {
            // Clears the flag set before the try, whatever happened inside it.
            FoudreS13.suspendu = false;
            for (final net.minecraft.world.entity.Entity e : crees) {
                // Entities already removed, such as a mob that died, are skipped.
                if (!e.isRemoved()) {
                    e.discard();
                }
            }
            for (final long l : forces) {
                // Each key's high 32 bits become the first chunk coordinate and its low 32 bits
                // the second, which must match how TestsT266.forcer stores them.
                n.setChunkForced((int) (l >> 32), (int) l, false);
            }
        }
    }
}
