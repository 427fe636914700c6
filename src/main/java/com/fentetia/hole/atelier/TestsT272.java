/*
 * Runs in-game checks for the paratonnelle creature and its content, reporting each one through
 * CommandesAtelier.verif with a readable summary. lancer runs four stages in order: sole placement
 * on hand-built TestsT267.Monde grids, a crawl across a stepped profile, an inventory of
 * registered content and resource files, and live scenarios in the strata-13 level. The placement
 * stages go through verifier and essai, which score each of the seven rings of a
 * SemelleParatonnelle. The live stage records every entity it spawns, every block it overwrites
 * and every chunk it forces, and its finally block undoes all of them.
 */
package com.fentetia.hole.atelier;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.faune.s13.BatonFoudroyant;
import com.fentetia.hole.faune.s13.FauneS13;
import com.fentetia.hole.faune.s13.Paratonnelle;
import com.fentetia.hole.faune.s13.ParatonnellesS13;
import com.fentetia.hole.faune.s13.PattesFaucheux;
import com.fentetia.hole.faune.s13.SemelleParatonnelle;
import com.fentetia.hole.implant.Implants;
import com.fentetia.hole.pont.BlocTablier;
import com.fentetia.hole.pont.Ponts;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate13.FoudreS13;
import com.fentetia.hole.strate13.Orage;
import com.fentetia.hole.strate13.Strate13;
import com.fentetia.hole.strate13.TerrainStrate13;
import com.fentetia.hole.succes.Succes;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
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
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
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
 * Tests T272 : la paratonnelle de la strate 13. La pose de la sole (plat, dalles, marche, escaliers,
 * bord de ravine, tablier de pont), la reptation sur un profil de marches, le contenu enregistré
 * (modèles, langue, textures, recettes, progrès, succès, nourriture, casque) et, dans la strate,
 * l'apparition, la foudre captée, la coquille, le bâton, la rouille, le casque paratonnerre et le butin.
 */
final class TestsT272 {

    /**
     * Private constructor: the class only holds static test stages.
     */
    private TestsT272() {
    }

    static void lancer(MinecraftServer s) {
        // The stages run in this fixed order and do not use each other's results. A
        // RuntimeException in any stage skips all the stages after it, so an early failure hides
        // the later results.
        try {
            sole();
            reptation();
            contenu(s);
            monde(s);
        } catch (RuntimeException e) {
            // The stack trace goes to the log, and the next line also records a failed check, so
            // the run's summary shows the crash.
            HoleMod.LOGGER.error("t272", e);
            CommandesAtelier.verif(false, "t272 : exception " + e);
        }
    }

    /** Bilan d'une pose de sole. */
    record Bilan(int poses, int exacts, int libresOk, int dedans, int horsBoite, String note) {
    }

    /**
     * Vérifie une pose de sole anneau par anneau : un anneau posé doit sortir sur un dessus (et, si
     * `exige`, sur le plus haut dessus sous toute sa largeur), un anneau libre ne doit rien trouver
     * dessous à portée ; aucun point dans un bloc, aucun point hors de la boîte de la position.
     */
    static Bilan verifier(TestsT267.Monde n, SemelleParatonnelle so, Vec3 pos, float lacet, boolean exige) {
        // poses and exacts count placed rings, and libresOk counts accepted free rings. dedans and
        // hors count individual probe points over every ring and width, so these two can go above
        // 7.
        int poses = 0, exacts = 0, libresOk = 0, dedans = 0, hors = 0;
        StringBuilder note = new StringBuilder();
        // Seven rings per sole. The slab tests read so.y[6] as the head and so.y[0] as the tail.
        for (int i = 0; i < 7; i++) {
            // best stays NaN until a point under the ring finds a top within reach. From then on
            // it holds the highest such top.
            double best = Double.NaN;
            for (int k = 0; k < SemelleParatonnelle.LARGES.length; k++) {
                Vec3 p = SemelleParatonnelle.point(i, k, pos, lacet);
                // Hors de la boîte : plus d'un demi-bloc de la position en x ou en z.
                if (Math.abs(p.x - pos.x) > 0.500000001 || Math.abs(p.z - pos.z) > 0.500000001) {
                    hors++;
                }
                // The probe starts 1.05 above the position, and a top counts only if it is no
                // lower than pos.y - 1.1. With the position at y 65, that floor is 63.9, the same
                // bound the ravine test asserts for a hanging head.
                double v = TestsT267.haut(n, p.x, p.z, pos.y + 1.05);
                if (!Double.isNaN(v) && v >= pos.y - 1.1 - 1.0E-9) {
                    best = Double.isNaN(best) ? v : Math.max(best, v);
                }
                // Jamais dedans, au ras comme un peu au-dessus.
                if (PattesFaucheux.dedans(n, new Vec3(p.x, so.y[i] + 0.001, p.z))
                        || PattesFaucheux.dedans(n, new Vec3(p.x, so.y[i] + 0.05, p.z))) {
                    dedans++;
                    // Each note names the ring and width index as a<i>.<k>, so a failure message
                    // points at the exact probe.
                    note.append(String.format(Locale.ROOT, " a%d.%d dans un bloc %.3f", i, k, so.y[i]));
                }
            }
            // Pose exacte : au moins un point de l'anneau repose sur un dessus à sa hauteur.
            boolean surUnDessus = false;
            for (int k = 0; k < SemelleParatonnelle.LARGES.length; k++) {
                Vec3 p = SemelleParatonnelle.point(i, k, pos, lacet);
                // This probe starts a hair above the ring's own height. It matches when at least
                // one point across the width has a top equal to so.y[i] within 1e-6.
                surUnDessus |= Math.abs(TestsT267.haut(n, p.x, p.z, so.y[i] + 1.0E-9) - so.y[i]) < 1.0E-6;
            }
            // A placed ring is exact when it rests on a top and, if exige is set, also equals
            // best, the highest top under its whole width. When exige is false, a placed ring that
            // rests on no top is counted as not exact but adds no note.
            if (!so.libre[i]) {
                poses++;
                if (surUnDessus && (!exige || (!Double.isNaN(best) && Math.abs(best - so.y[i]) < 1.0E-6))) {
                    exacts++;
                } else if (exige) {
                    note.append(String.format(Locale.ROOT, " a%d %.3f/%.3f", i, so.y[i], best));
                }
            } else if (Double.isNaN(best) && so.y[i] >= pos.y - 1.1 - 1.0E-9) {
                libresOk++;
            } else {
                note.append(String.format(Locale.ROOT, " a%d libre %.3f/%.3f", i, so.y[i], best));
            }
        }
        return new Bilan(poses, exacts, libresOk, dedans, hors, note.toString());
    }

    /** Pose une sole sur la position, vérifie en bloc qu'elle sort par le dessus, et la renvoie. */
    static SemelleParatonnelle essai(TestsT267.Monde n, String nom, Vec3 pos, float lacet, int posesMin) {
        // By default every placed ring must reach the highest top under its width.
        return essai(n, nom, pos, lacet, posesMin, true);
    }

    /**
     * Pose une sole et vérifie son bilan ; `exige` demande en plus que chaque anneau posé sorte sur le
     * plus haut dessus sous toute sa largeur (faux sur un sol mêlé de dalles et d'escaliers).
     */
    static SemelleParatonnelle essai(TestsT267.Monde n, String nom, Vec3 pos, float lacet, int posesMin, boolean exige) {
        // Each call starts a fresh sole, so poser places it from nothing. verifier then scores the
        // result against the same position and yaw.
        SemelleParatonnelle so = new SemelleParatonnelle();
        so.poser(n, pos, lacet);
        Bilan b = verifier(n, so, pos, lacet, exige);
        // The check passes only if at least posesMin rings are placed, every placed ring is exact,
        // every free ring is accepted (so placed plus accepted free equals 7), no point lies
        // inside a block and no point lies outside the box. tangage goes through Math.toDegrees,
        // so it is held in radians.
        CommandesAtelier.verif(b.poses >= posesMin && b.exacts == b.poses
                        && b.poses + b.libresOk == 7 && b.dedans == 0 && b.horsBoite == 0,
                String.format(Locale.ROOT, "t272 sole %s : %d/%d anneaux poses, %d sur le dessus exact"
                                + " (le plus haut sous toute la largeur), %d libres hors de tout bloc,"
                                + " %d points dans un bloc, %d hors de la boite ; tangage %+.1f deg%s",
                        nom, b.poses, 7, b.exacts, b.libresOk,
                        b.dedans, b.horsBoite, Math.toDegrees(so.tangage), b.note));
        return so;
    }

    static void sole() {
        // Sol plat : la sole se pose à plat.
        TestsT267.Monde n = new TestsT267.Monde();
        // A nine by nine flat floor. The sole sits at y 65 on a block centre and must place all
        // seven rings.
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                n.colonne(x, z, 60, 64);
            }
        }
        SemelleParatonnelle so = essai(n, "plat", new Vec3(0.5, 65, 0.5), 0, 7);
        // On flat ground the pitch must be zero within 1e-9.
        CommandesAtelier.verif(Math.abs(so.tangage) < 1.0E-9, "t272 sole a plat : coquille droite ("
                + so.tangage + ")");
        // An off-centre position with yaw 37, then yaw 135: the box check in verifier confirms
        // that rotated ring points stay within half a block of the position.
        essai(n, "plat lacet 37", new Vec3(0.2, 65, 0.7), 37, 7);
        essai(n, "plat lacet 135", new Vec3(0.5, 65, 0.5), 135, 7);

        // Des dalles devant : l'avant monte dessus et la coquille cabre ; en demi-tour, elle pique.
        TestsT267.Monde n1 = new TestsT267.Monde();
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                n1.colonne(x, z, 60, 64);
                // Bottom slabs cover rows z 1 and beyond at y 65. The position at z 0.75, y 65.5
                // straddles the slab edge.
                if (z >= 1) {
                    n1.mettre(x, 65, z, Blocks.STONE_SLAB.defaultBlockState());
                }
            }
        }
        Vec3 pos = new Vec3(0.5, 65.5, 0.75);
        SemelleParatonnelle so1 = essai(n1, "a cheval sur une dalle (avant dessus)", pos, 0, 7);
        SemelleParatonnelle so2 = essai(n1, "descente de dalle (arriere dessus)", pos, 180, 7);
        // With yaw 0, the head must end more than 0.45 above the tail and the pitch must exceed
        // 0.2 rad (about 11.5 degrees). Turning 180 degrees at the same spot must pitch below -0.2
        // rad.
        CommandesAtelier.verif(so1.tangage > 0.2 && so1.y[6] > so1.y[0] + 0.45
                        && so2.tangage < -0.2,
                String.format(Locale.ROOT, "t272 sole sur la dalle : tete %.2f / queue %.2f, coquille cabree"
                                + " %+.1f deg ; demi-tour : %+.1f deg", so1.y[6],
                        so1.y[0], Math.toDegrees(so1.tangage), Math.toDegrees(so2.tangage)));

        // En haut d'une marche : la queue drape sur le bas (y = 65), la tête sur le haut (y = 66).
        TestsT267.Monde n2 = new TestsT267.Monde();
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                // Rows z >= 0 are one block taller, so the position at z 0.3 sits just past the
                // step edge.
                n2.colonne(x, z, 60, z >= 0 ? 65 : 64);
            }
        }
        Vec3 pos1 = new Vec3(0.5, 66, 0.3);
        SemelleParatonnelle so3 = essai(n2, "en haut d'une marche (queue en bas)", pos1, 0, 7);
        // Exact equality on doubles is expected here because placed rings land exactly on block
        // tops.
        CommandesAtelier.verif(so3.y[0] == 65 && so3.y[6] == 66,
                "t272 sole drapee sur une marche : queue " + so3.y[0]
                        + ", tete " + so3.y[6]);

        // Dalles et escaliers au hasard : chaque anneau posé sort sur un dessus, sans exiger le plus haut.
        TestsT267.Monde n3 = new TestsT267.Monde();
        // The fixed seed makes the random slab and stair layout the same on every run.
        Random r = new Random(2721);
        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) {
                n3.colonne(x, z, 60, 64);
                // k is uniform over 0..5: 1 lays a bottom slab, 2 a top slab and 3 a bottom-half
                // stair facing d. 0, 4 and 5 leave the plain floor, so about half the columns stay
                // flat. d is drawn on every column, even when it is unused, which keeps the random
                // sequence aligned.
                int k = r.nextInt(6);
                Direction d = Direction.from2DDataValue(r.nextInt(4));
                if (k == 1) {
                    n3.mettre(x, 65, z, Blocks.STONE_SLAB.defaultBlockState());
                } else if (k == 2) {
                    n3.mettre(x, 65, z, Blocks.STONE_SLAB.defaultBlockState()
                            .setValue(SlabBlock.TYPE, SlabType.TOP));
                } else if (k == 3) {
                    n3.mettre(x, 65, z, TestsT267.marcheEsc(d, Half.BOTTOM));
                }
            }
        }
        // Three spots, each with yaw 50 times its x: 0, 100 and -100 degrees. The height is probed
        // at the block centre from y 66. exige is false and only 4 placed rings are required,
        // because a slab and a stair under one ring give different tops.
        for (int[] c : new int[][]{{0, 0}, {2, -1}, {-2, 3}}) {
            BlockPos b = new BlockPos(c[0], 65, c[1]);
            double y = TestsT267.haut(n3, c[0] + 0.5, c[1] + 0.5, 66);
            essai(n3, "dalles et escaliers " + b.toShortString(),
                    new Vec3(c[0] + 0.5, y, c[1] + 0.5), 50f * c[0], 4, false);
        }

        // Bord de ravine : la tête pend au-dessus du vide, libre, mais jamais sous 63,9.
        TestsT267.Monde n4 = new TestsT267.Monde();
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                // The floor runs from 30 to 64 for z <= 0 and stops at 39 beyond, a 25-block drop.
                // The position at z 0.95 puts the head past the edge.
                n4.colonne(x, z, 30, z <= 0 ? 64 : 39);
            }
        }
        SemelleParatonnelle so5 = essai(n4, "bord de ravine (tete au-dessus du vide)", new Vec3(0.5, 65, 0.95), 0,
                4);
        // The head must be free and hang below 65 but not under 63.9, which is pos.y - 1.1, the
        // reach floor used in verifier. The tail must be placed.
        CommandesAtelier.verif(so5.libre[6] && !so5.libre[0]
                        && so5.y[6] < 65 && so5.y[6] >= 63.9,
                String.format(Locale.ROOT, "t272 sole au bord de la ravine : %d anneaux poses, tete libre"
                                + " a %.2f (pend, jamais sous %.2f)", so5.poses(), so5.y[6], 63.9));

        // Un tablier de pont : la paratonnelle à cheval sur deux plaques.
        TestsT267.Monde n5 = new TestsT267.Monde();
        // Deck heights climb by 2 from 4 to 16 at x 0 and fall back. hh[x + 6] maps x -6..6 onto
        // indices 0..12, on two rows z 0 and 1 at y 64.
        int[] hh = {4, 6, 8, 10, 12, 14, 16, 14, 12, 10, 8, 6, 4};
        for (int x = -6; x <= 6; x++) {
            for (int z = 0; z <= 1; z++) {
                n5.mettre(x, 64, z, Ponts.TABLIER.get().defaultBlockState().setValue(BlocTablier.HAUT, hh[x + 6]));
            }
        }
        // Probing at x 3, z 1 from 80 puts the position on the corner shared by the x 2 and x 3
        // plates, heights hh[8] = 12 and hh[9] = 10. The sole therefore spans two deck heights.
        double y = TestsT267.haut(n5, 3, 1, 80);
        essai(n5, "tablier de pont (a cheval sur deux plaques)", new Vec3(3, y, 1), 90, 7);
    }

    static void reptation() {
        // Une traversée sur un profil de marches, dalles et escaliers. À chaque tic : aucun point de sole
        // dans un bloc, aucun anneau posé sous son dessus, un tangage borné ; la tête doit gravir des
        // marches en chemin.
        TestsT267.Monde n = new TestsT267.Monde();
        // The fixed seed keeps the step profile the same on every run.
        Random r = new Random(2722);
        int[] marche = new int[60];
        for (int z = 0; z < 60; z++) {
            // The first six rows stay at level 0. After that, each row moves one step up or down
            // with chance 1/5, either way equally, clamped to 0..6. Example: 0 0 0 0 0 0 1 2 if
            // rows 6 and 7 both draw a rise, and a drop drawn at level 0 stays at 0.
            marche[z] = z < 6 ? 0 : Math.max(0, Math.min(6, marche[z - 1] + (r.nextInt(5) == 0 ? (r.nextBoolean() ? 1 : -1) : 0)));
        }
        for (int x = -3; x <= 3; x++) {
            for (int z = -4; z < 60; z++) {
                // Rows before z 0 take level 0, so the ground under the start is flat.
                int hz = z < 0 ? 0 : marche[z];
                n.colonne(x, z, 50, 60 + hz);
                // Slabs go on rows 3, 10, 17 and so on, and stairs on rows 5, 16, 27 and so on
                // away from the centre line x 0. On row 38 both apply, and the stair written
                // second replaces the slab everywhere except at x 0.
                if (z > 0 && z % 7 == 3) {
                    n.mettre(x, 61 + hz, z, Blocks.STONE_SLAB.defaultBlockState());
                }
                if (z > 0 && z % 11 == 5 && x != 0) {
                    n.mettre(x, 61 + hz, z, TestsT267.marcheEsc(Direction.SOUTH, Half.BOTTOM));
                }
            }
        }
        // One sole is reused for the whole crawl, so maj carries its pose from one tic to the
        // next.
        SemelleParatonnelle so = new SemelleParatonnelle();
        int tics = 0, dedans = 0, sous = 0, montees = 0;
        double tmax = 0;
        StringBuilder note = new StringBuilder();
        // Steps of 0.04 blocks from z 0.5 to just under 55, about 1360 tics. The ground height is
        // probed again at x 0.5 on each tic.
        for (double z = 0.5; z < 55; z += 0.04) {
            double y = TestsT267.haut(n, 0.5, z, 75);
            Vec3 pos = new Vec3(0.5, y, z);
            // Before the first maj the sole has no pose, so the previous head height is taken as
            // the ground height. A head rise of more than 0.3 in a single tic counts as a climbed
            // step.
            double avant = so.pose ? so.y[6] : y;
            so.maj(n, pos, 0);
            tics++;
            if (so.y[6] > avant + 0.3) {
                montees++;
            }
            tmax = Math.max(tmax, Math.abs(so.tangage));
            for (int i = 0; i < 7; i++) {
                // cible gives the target height of ring i at this position. A placed ring more
                // than 1e-9 below it counts as sunk.
                double c = SemelleParatonnelle.cible(n, i, pos, 0);
                if (!so.libre[i] && so.y[i] < c - 1.0E-9) {
                    sous++;
                }
                for (int k = 0; k < SemelleParatonnelle.LARGES.length; k++) {
                    Vec3 p = SemelleParatonnelle.point(i, k, pos, 0);
                    // Only the probe just above the ring is used here, unlike the two heights
                    // tried in verifier.
                    if (PattesFaucheux.dedans(n, new Vec3(p.x, so.y[i] + 0.001, p.z))) {
                        dedans++;
                        // The note stops growing at about 200 characters, so a bad run does not
                        // flood the message.
                        if (note.length() < 200) {
                            note.append(String.format(Locale.ROOT, " z%.2f a%d", z, i));
                        }
                    }
                }
            }
        }
        // The crawl must have no point inside a block, no sunk ring and at least four head jumps.
        // tmax is in radians, and 0.8 rad is about 45.8 degrees.
        CommandesAtelier.verif(dedans == 0 && sous == 0 && montees > 3
                        && tmax <= 0.800000001,
                String.format(Locale.ROOT, "t272 reptation (%d tics sur 55 blocs de marches, dalles,"
                                + " escaliers) : %d points de sole dans un bloc, %d anneaux poses sous"
                                + " leur dessus, %d marches gravies (la tete monte d'un coup),"
                                + " tangage max %.1f deg%s", tics, dedans, sous, montees,
                        Math.toDegrees(tmax), note));
    }

    private static JsonObject lire(String chemin) {
        // The stream closes through try-with-resources. A missing resource gives null, and so does
        // any exception during parsing or a JSON value that is not an object. Callers treat null
        // as absent.
        try (InputStream in = TestsT272.class.getResourceAsStream(chemin)) {
            return in == null ? null : JsonParser.parseReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    static void contenu(MinecraftServer s) {
        // --- Modèles, langue, textures : tous les objets de la bête.
        String[] objets = {"hole_paratonnelle_spawn_egg", "hole_eclat_coquille", "hole_spire_paratonnerre",
                "hole_chair_paratonnelle", "hole_chair_paratonnelle_grillee", "hole_casque_paratonnerre",
                "hole_implant_paratonnelle"};
        // Both language files are read once. If either is null, no key counts, so the key check
        // fails as a whole.
        JsonObject fr = lire("/assets/fentetia_hole/lang/fr_fr.json");
        JsonObject en = lire("/assets/fentetia_hole/lang/en_us.json");
        int modeles = 0, cles = 0, tex = 0;
        for (String o : objets) {
            modeles += lire("/assets/fentetia_hole/models/item/" + o + ".json") != null ? 1 : 0;
            String c = "item.fentetia_hole." + o;
            // A key counts only when it is present in both the French and the English file.
            cles += fr != null && en != null && fr.has(c) && en.has(c) ? 1 : 0;
        }
        // This is a mutable copy because the progress keys are added below. The expected key total
        // is 7 item keys + 5 listed keys + 12 progress keys = 24.
        List<String> autres = new java.util.ArrayList<>(List.of("entity.fentetia_hole.hole_paratonnelle",
                "item.fentetia_hole.hole_implant_paratonnelle.lore",
                "tooltip.fentetia_hole.casque_paratonnerre", "tooltip.fentetia_hole.spire_paratonnerre",
                "tooltip.fentetia_hole.eclat_coquille"));
        String[] progresNoms = {"paratonnelle_foudre", "paratonnelle_decharge", "baton_escargot",
                "rouille_mangee", "casque_paratonnerre", "casque_foudre"};
        // Each progress name contributes a title key and a description key.
        for (String p : progresNoms) {
            autres.add("advancements.fentetia_hole.s13." + p + ".title");
            autres.add("advancements.fentetia_hole.s13." + p + ".description");
        }
        for (String c : autres) {
            cles += fr != null && en != null && fr.has(c) && en.has(c) ? 1 : 0;
        }
        String[] ts = {"entity/hole/paratonnelle", "item/hole/eclat_coquille", "item/hole/spire_paratonnerre",
                "item/hole/chair_paratonnelle", "item/hole/chair_paratonnelle_grillee",
                "item/hole/casque_paratonnerre", "item/hole_implant_paratonnelle",
                "models/armor/hole_paratonnelle_layer_1", "models/armor/hole_paratonnelle_layer_2"};
        for (String t : ts) {
            // Only the existence of each PNG on the classpath is checked.
            tex += TestsT272.class.getResource("/assets/fentetia_hole/textures/" + t + ".png") != null ? 1 : 0;
        }

        // --- Recettes : le casque, le lingot, le pieu, les trois cuissons de la chair, l'implant.
        String[] rs = {"casque_paratonnerre", "lingot_coquille", "pieu_spire", "chair_paratonnelle_grillee",
                "chair_paratonnelle_grillee_fumoir", "chair_paratonnelle_grillee_feu", "../implant_paratonnelle"};
        int recettes = 0, livre = 0;
        for (String r : rs) {
            // A leading ../ leaves the s13 folder: ../implant_paratonnelle becomes
            // hole/implant_paratonnelle, and every other name becomes hole/s13/<name>. The
            // recipe-book advancement is looked up as recipes/ plus that same path.
            String q = r.startsWith("../") ? "hole/" + r.substring(3) : "hole/s13/" + r;
            recettes += s.getRecipeManager().byKey(HoleMod.id(q)).isPresent() ? 1 : 0;
            livre += s.getAdvancements().get(HoleMod.id("recipes/" + q)) != null ? 1 : 0;
        }

        // --- Progrès et succès.
        int progres = 0, connus = 0;
        for (String p : progresNoms) {
            // Progress entries live under hole/s13/. There are six names, and the check requires
            // all of them.
            progres += s.getAdvancements().get(HoleMod.id("hole/s13/" + p)) != null ? 1 : 0;
        }
        for (String ev : new String[]{"s13_paratonnelle_foudre", "s13_paratonnelle_decharge",
                "s13_baton_escargot", "s13_rouille_mangee", "s13_casque_foudre"}) {
            // Five event ids must be in Succes.CONNUS, compared against the literal 5 below.
            connus += Succes.CONNUS.contains(ev) ? 1 : 0;
        }

        // --- Implant, nourriture, casque : l'implant est enregistré, la chair nourrit, le casque est
        //     un vrai casque.
        boolean implant = Implants.OBJETS.containsKey("fentetia_hole:hole_paratonnelle");
        FoodProperties cru = FauneS13.CHAIR_PARATONNELLE.get().components().get(DataComponents.FOOD);
        FoodProperties cuit = FauneS13.CHAIR_PARATONNELLE_GRILLEE.get().components().get(DataComponents.FOOD);
        // Raw meat must give 2 nutrition and grilled meat 6. Only the first effect of the grilled
        // meat is inspected, and it must be resistance.
        boolean nourriture = cru != null && cuit != null && cru.nutrition() == 2 && cuit.nutrition() == 6
                && !cuit.effects().isEmpty()
                && cuit.effects().get(0).effect().getEffect().equals(MobEffects.DAMAGE_RESISTANCE);
        boolean casque = FauneS13.CASQUE_PARATONNERRE.get().getType()
                == ArmorItem.Type.HELMET;

        // La recette du lingot donne bien un lingot de fer.
        Optional<RecipeHolder<?>> lingot = s.getRecipeManager().byKey(HoleMod.id("hole/s13/lingot_coquille"));
        // The ingot recipe must exist and its result must be an iron ingot.
        boolean lingotOk = lingot.isPresent()
                && lingot.get().value().getResultItem(s.registryAccess()).is(Items.IRON_INGOT);
        // Every count must be complete, all flags must be true and the creature must be registered
        // in the CREATURE category.
        CommandesAtelier.verif(modeles == objets.length && cles == objets.length + autres.size()
                        && tex == ts.length && recettes == rs.length && livre == rs.length
                        && progres == progresNoms.length && connus == 5 && implant && nourriture && casque
                        && lingotOk
                        && FauneS13.PARATONNELLE.get().getCategory() == MobCategory.CREATURE,
                "t272 contenu paratonnelle : " + modeles + "/" + objets.length + " modeles, " + cles + "/"
                        + (objets.length + autres.size()) + " cles fr/en, " + tex + "/" + ts.length
                        + " textures (dont couches du casque), " + recettes + "/" + rs.length
                        + " recettes (casque, 4 eclats -> lingot " + lingotOk
                        + ", spire -> 2 pieux, chair four/fumoir/feu, implant) + " + livre
                        + " progres de recette, " + progres + "/" + progresNoms.length + " progres, "
                        + connus + "/5 evenements connus, implant " + implant + ", chair 2 / grillee 6"
                        + " + resistance " + nourriture + ", casque " + casque + " ; oeuf, creature passive");
    }

    /** Pose une paratonnelle en vie et la range parmi les entités créées. */
    static Paratonnelle para(ServerLevel n, Vec3 p, List<Entity> crees) {
        // Spawning goes through TestsT270.poser with the given list, so the entity is discarded
        // when the live stage ends.
        return TestsT270.poser(n, FauneS13.PARATONNELLE.get(), p, crees);
    }

    static void monde(MinecraftServer s) {
        ServerLevel n = Strates.strate13(s);
        TerrainStrate13 t = TerrainStrate13.actuel();
        // With no strata-13 level or terrain, the stage fails and returns before suspendu is set
        // or anything is changed, so there is nothing to undo.
        if (n == null || t == null) {
            CommandesAtelier.verif(false, "t272 : S13 absente");
            return;
        }
        Orage o = t.orage;
        // suspendu stays true for the whole live stage and is cleared first in the finally block.
        FoudreS13.suspendu = true;
        // forces collects packed chunk keys from TestsT266.forcer. The finally block reads x from
        // the high 32 bits and z from the low 32 bits.
        Set<Long> forces = new HashSet<>();
        List<Entity> crees = new ArrayList<>();
        // remis and anciens are parallel lists: each overwritten position is stored next to its
        // prior state, and both are always appended before the write.
        List<BlockPos> remis = new ArrayList<>();
        List<BlockState> anciens = new ArrayList<>();
        // A fixed profile gives this stage the same fake player identity on every run. It is set
        // to survival before use as attacker and interactor.
        FakePlayer j = FakePlayerFactory.get(n, new GameProfile(UUID.fromString("2720a0a0-0000-4000-8000-000000000272"), "[t272]"));
        j.setGameMode(GameType.SURVIVAL);
        try {
            // --- Apparition : à ciel ouvert, hors des ravines, limitée par la densité, et sans
            //     disparaître au loin.
            Random r = new Random(272);
            List<Paratonnelle> groupe = List.of();
            BlockPos p = null;
            int essais = 0, places = 0;
            // Up to 6000 draws in a 500-block square around o.cx, o.cz. The loop stops at the
            // first draw that yields a non-empty group.
            for (int i = 0; i < 6000 && groupe.isEmpty(); i++) {
                int x = Mth.floor(o.cx + (r.nextDouble() - 0.5) * 500);
                int z = Mth.floor(o.cz + (r.nextDouble() - 0.5) * 500);
                Orage.Col c = o.col(x, z);
                // Columns rejected here are not counted in essais.
                if (c.arrivee || c.ravine > 0 || c.r > c.rb - 30) {
                    continue;
                }
                essais++;
                // Forces the chunk of the column and its eight neighbours (offsets -16, 0 and 16),
                // so the blocks around the spot are loaded.
                for (int dx = -16; dx <= 16; dx += 16) {
                    for (int dz = -16; dz <= 16; dz += 16) {
                        TestsT266.forcer(n, forces, x + dx, z + dz);
                    }
                }
                // Searches for a spot from 10 above to 10 below the column's sol. p keeps the last
                // successful spot. places can exceed 1 when a spot yields an empty group.
                BlockPos q = ParatonnellesS13.place(n, x, z, c.sol + 10, c.sol - 10);
                if (q != null) {
                    places++;
                    p = q;
                    groupe = ParatonnellesS13.groupe(n, q, n.getRandom());
                    crees.addAll(groupe);
                }
            }
            // With no group, the stage fails and returns. The finally block still undoes the
            // forced chunks.
            if (groupe.isEmpty()) {
                CommandesAtelier.verif(false, "t272 apparition : aucune paratonnelle posee ("
                        + essais + " colonnes, " + places + " places)");
                return;
            }
            // Un fond de ravine, pour tester le refus.
            BlockPos dans = null;
            // Continues the same seeded stream, so these draws follow the spawn draws. The first
            // column with ravine above 0.3 is taken.
            for (int i = 0; i < 6000 && dans == null; i++) {
                int x = Mth.floor(o.cx + (r.nextDouble() - 0.5) * 500);
                int z = Mth.floor(o.cz + (r.nextDouble() - 0.5) * 500);
                if (o.col(x, z).ravine > 0.3) {
                    dans = new BlockPos(x, o.col(x, z).sol, z);
                }
            }
            // place is given the range 300 down to -60 and must return null. If no ravine column
            // was found, refus stays false and the check fails.
            boolean refus = dans != null && ParatonnellesS13.place(n, dans.getX(), dans.getZ(), 300, -60) == null;
            // La densité, directement : une voisine à 20 blocs refuse, à 40 permet ; entourée de
            // plusieurs à 40 blocs, refusée.
            Vec3 ici = Vec3.atBottomCenterOf(p);
            // From p, a neighbour 20 blocks east refuses and one 40 east allows. At p offset by
            // (-40, -40), the four listed neighbours lie about 57, 40, 89 and 89 blocks away, and
            // the spot must be refused.
            boolean dens = !ParatonnellesS13.permis(List.of(ici), p.offset(20, 0, 0))
                    && ParatonnellesS13.permis(List.of(ici), p.offset(40, 0, 0))
                    && !ParatonnellesS13.permis(List.of(ici, ici.add(40, 0, 0), ici.add(0, 0, 40),
                    ici.add(-40, 0, 0)), p.offset(-40, 0, -40));
            Paratonnelle g0 = groupe.get(0);
            // The group must hold 1 or 2. The first one must be exposed, have 20 max health and
            // armour of at least 8, and removeWhenFarAway(200) must be false.
            CommandesAtelier.verif(groupe.size() >= 1 && groupe.size() <= 2 && refus && dens
                            && g0.expose() && g0.getMaxHealth() == 20 && g0.getArmorValue() >= 8
                            && !g0.removeWhenFarAway(200),
                    "t272 apparition S13 : " + groupe.size() + " paratonnelle(s) en " + p.toShortString()
                            + " a ciel ouvert (" + essais + " colonnes, " + places
                            + " places) ; refusee au fond d'une ravine (" + refus + "), densite "
                            + dens + " ; " + g0.getMaxHealth() + " PV, armure " + g0.getArmorValue()
                            + ", ne disparait pas au loin");

            // On garde la première, les autres s'en vont.
            Vec3 base = g0.position();
            // Extra members are discarded. They stay in crees, and the finally block skips
            // entities that are already removed.
            for (int k = 1; k < groupe.size(); k++) {
                groupe.get(k).discard();
            }

            // --- Le paratonnerre du joueur : l'éclair va à la paratonnelle à 14 blocs au plus, à rien
            //     si aucune n'est à portée ; appelée, elle dresse sa spire.
            Vec3 jp = new Vec3(base.x + 6, base.y + 0.5, base.z);
            Paratonnelle loin = para(n, base.add(0, 0, 30), crees);
            Paratonnelle choisie = Paratonnelle.paratonnerre(List.of(loin, g0), jp, 14);
            Paratonnelle aucune = Paratonnelle.paratonnerre(List.of(loin, g0), base.add(0, 0, -20), 14);
            // The static counter is snapshotted, so only the increment from this one call is
            // checked.
            int appels0 = Paratonnelle.appels;
            g0.appeler();
            // After appeler, g0 must report an appel of 80 and the static counter must have risen
            // by exactly one.
            boolean vise = choisie == g0 && aucune == null && g0.appel() == 80
                    && Paratonnelle.appels == appels0 + 1;
            CommandesAtelier.verif(vise, "t272 paratonnerre vivant : l'eclair du joueur a 6 blocs est"
                            + " pour la paratonnelle (" + (choisie == g0) + "), aucune a plus de 14"
                            + " blocs (" + (aucune == null) + ") ; spire dressee " + g0.appel()
                            + " tics (presage + annonce : 75)");

            // --- L'éclair bu par la spire : capté à moins de 2,5 blocs, pas à 3 ; sans dégât, la
            //     charge monte, elle rentre et rabaisse sa spire.
            Vec3 centre = Vec3.atBottomCenterOf(g0.blockPosition());
            // Measured from the bottom centre of g0's block: there it must catch, 3 blocks east
            // nothing must. loin is 30 blocks away and never in reach.
            Paratonnelle cap = Paratonnelle.capteur(List.of(g0, loin), centre);
            Paratonnelle cap3 = Paratonnelle.capteur(List.of(g0, loin), centre.add(3, 0, 0));
            float pp = g0.getHealth();
            int cap0 = Paratonnelle.captures;
            // Not yet full, so capter returns false. Health stays the same, charge becomes 1,
            // captures rises by one, appel drops to 0 and g0 withdraws.
            boolean plein1 = g0.capter();
            boolean bu = cap == g0 && cap3 == null && !plein1 && g0.getHealth() == pp && g0.charge() == 1
                    && Paratonnelle.captures == cap0 + 1 && g0.appel() == 0 && g0.rentree();
            // A second capture must bring the charge to 2.
            g0.capter();
            boolean deux = g0.charge() == 2;
            CommandesAtelier.verif(bu && deux, "t272 eclair bu par la spire : capte a moins de 2.5 blocs"
                    + " (" + (cap == g0) + "), pas a 3 (" + (cap3 == null) + "), paratonnelle " + pp + " ->"
                    + " " + g0.getHealth() + " PV, charge " + g0.charge() + "/3"
                    + " apres deux eclairs, rentree " + g0.rentree() + ", spire rabaissee");

            // --- Pleine : le surplus part dans le sol et vitrifie la roche sous elle.
            BlockPos sous = g0.blockPosition().below();
            // The block under g0 is saved before it is set to ROCHE, so the check can see whether
            // it turned to VITRIFIEE.
            remis.add(sous);
            anciens.add(n.getBlockState(sous));
            n.setBlockAndUpdate(sous, Strate13.ROCHE.get().defaultBlockState());
            // With a full charge of 3, capter returns true, the charge stays at 3 and the surplus
            // counter rises by one.
            g0.charge(3);
            int surplus0 = Paratonnelle.surplus;
            boolean plein = g0.capter();
            CommandesAtelier.verif(plein && g0.charge() == 3
                            && Paratonnelle.surplus == surplus0 + 1
                            && n.getBlockState(sous).is(Strate13.VITRIFIEE.get()),
                    "t272 pleine : le surplus part dans le sol (roche vitrifiee sous elle "
                            + n.getBlockState(sous).is(Strate13.VITRIFIEE.get()) + "), charge " + g0.charge());

            // --- Abritée sous un toit à 3 blocs, elle n'est pas exposée et n'attire pas l'éclair.
            Paratonnelle ab = para(n, base.add(0, 0, 36), crees);
            // The roof is 3 blocks above ab's block position. ab is 36 blocks south, away from the
            // earlier creatures.
            BlockPos toit = BlockPos.containing(ab.position()).above(3);
            remis.add(toit);
            anciens.add(n.getBlockState(toit));
            n.setBlockAndUpdate(toit, Blocks.STONE.defaultBlockState());
            // The query point is 5 blocks away, inside the range of 14, so only the lack of
            // exposure can explain a null result.
            Paratonnelle viseeAbri = Paratonnelle.paratonnerre(List.of(ab), ab.position().add(5, 0, 0), 14);
            CommandesAtelier.verif(!ab.expose() && viseeAbri == null, "t272 abritee (toit 3 blocs au-dessus)"
                    + " : n'attire pas l'eclair (" + (viseeAbri == null ? "aucune" : "elle") + ")");

            // --- La coquille : chargée, elle se décharge sur son agresseur et rentre ; rentrée, la
            //     coquille blinde les coups ; la foudre ne l'entame pas.
            Paratonnelle c0 = para(n, base.add(0, 0, -6), crees);
            // c0 starts at charge 2, with the unarmoured zombie 1.2 blocks away as the attacker.
            c0.charge(2);
            Zombie za = TestsT270.zombieNu(n, base.add(1.2, 0, -6), crees);
            float zav = za.getHealth();
            float c1 = c0.getHealth();
            int dech0 = Paratonnelle.decharges;
            // A 4-damage hit must trigger one discharge, drop the charge from 2 to 1, cost the
            // zombie at least 3.99 health and set rentre to 80.
            c0.hurt(n.damageSources().mobAttack(za), 4);
            float perte1 = c1 - c0.getHealth();
            boolean decharge = Paratonnelle.decharges == dech0 + 1 && c0.charge() == 1
                    && zav - za.getHealth() >= 3.99F && c0.rentre() == 80;
            // Clears the invulnerability window left by the previous hit, so the next hurt call is
            // not ignored.
            c0.invulnerableTime = 0;
            float c2 = c0.getHealth();
            j.moveTo(c0.getX() + 5, c0.getY(), c0.getZ(), 0, 0);
            c0.hurt(n.damageSources().playerAttack(j), 10);
            // A 10-damage player hit on the withdrawn shell must cost more than 0 and less than
            // 2.5 health.
            float perte2 = c2 - c0.getHealth();
            c0.invulnerableTime = 0;
            float c3 = c0.getHealth();
            // La foudre n'entame rien.
            boolean foudre = !c0.hurt(n.damageSources().lightningBolt(), 8) && c0.getHealth() == c3;
            CommandesAtelier.verif(decharge && perte2 < 2.5F && perte2 > 0 && foudre
                            && perte1 > 0,
                    String.format(Locale.ROOT, "t272 coquille : 1er coup %.1f PV, decharge sur le zombie"
                                    + " %.1f PV (charge 2 -> %d), rentree %d tics ; 2e coup de 10 dans"
                                    + " la coquille : %.2f PV (blindage x%.1f + armure) ; foudre : rien",
                            perte1, zav - za.getHealth(), c0.charge(), 80, perte2, 0.2F));

            // --- Rentrée : immobile, qu'on la pousse ou pas.
            Vec3 avant = c0.position();
            // A push of 0.3 per axis over 5 aiStep calls must move it less than 1e-6 horizontally,
            // and it must still be withdrawn.
            c0.setDeltaMovement(0.3, 0, 0.3);
            for (int k = 0; k < 5; k++) {
                c0.aiStep();
            }
            double bouge = c0.position().subtract(avant).horizontalDistance();
            CommandesAtelier.verif(bouge < 1.0E-6 && c0.rentree(),
                    "t272 rentree : immobile dans la coquille (" + bouge + " bloc en 5 tics)");

            // --- Le bâton boit les charges de la paratonnelle ; vide, elle ne lui donne rien.
            Paratonnelle rb = para(n, base.add(-6, 0, 0), crees);
            // rb is 6 blocks west with charge 2, and the staff starts empty. recharger returns the
            // number of charges moved, which must be 2.
            rb.charge(2);
            ItemStack baton = new ItemStack(FauneS13.BATON.get());
            BatonFoudroyant.charges(baton, 0);
            int rec = rb.recharger(j, baton);
            // The staff is held only for the mobInteract call. With rb now empty, the call must
            // return PASS, and the hand is emptied again afterwards.
            j.setItemInHand(InteractionHand.MAIN_HAND, baton);
            InteractionResult vide = rb.mobInteract(j, InteractionHand.MAIN_HAND);
            j.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            CommandesAtelier.verif(rec == 2 && BatonFoudroyant.charges(baton) == 2
                            && rb.charge() == 0 && vide == InteractionResult.PASS,
                    "t272 baton foudroyant : " + rec + " charges bues (baton " + BatonFoudroyant.charges(baton)
                            + "/3, paratonnelle " + rb.charge() + ") ; vide,"
                            + " le baton ne prend rien (" + vide + ")");

            // --- La charge retombe d'elle-même avec le temps.
            rb.charge(1);
            for (int k = 0; k < 1202; k++) {
                rb.aiStep();
            }
            CommandesAtelier.verif(rb.charge() == 0, "t272 la charge retombe en "
                    + 1200 + " tics (" + rb.charge() + ")");

            // --- La rouille : la plus proche *à ciel ouvert*, jamais une couverte ; broutée, elle
            //     redevient roche nue et soigne la paratonnelle.
            TestsT267.Monde m = new TestsT267.Monde();
            m.mettre(3, 64, 1, Strate13.ROUILLEE.get().defaultBlockState());        // à ciel ouvert, plus loin
            m.mettre(1, 64, 1, Strate13.ROUILLEE.get().defaultBlockState());        // couverte (toit à 65)
            m.mettre(1, 65, 1, Blocks.STONE.defaultBlockState());
            BlockPos ro = Paratonnelle.rouille(m, new BlockPos(0, 65, 0), 4);
            // Un bloc de rouille à côté d'elle, à brouter.
            BlockPos rr = BlockPos.containing(rb.position()).below().offset(1, 0, 0);
            remis.add(rr);
            anciens.add(n.getBlockState(rr));
            n.setBlockAndUpdate(rr, Strate13.ROUILLEE.get().defaultBlockState());
            // A 3-damage generic hit first lowers rb's health, so healing from grazing can be
            // measured.
            rb.hurt(n.damageSources().generic(), 3);
            float avantR = rb.getHealth();
            int br0 = Paratonnelle.broutes;
            // Grazing must turn the block back to ROCHE, raise rb's health and add one to the
            // grazing counter.
            Paratonnelle.manger(rb, rr);
            CommandesAtelier.verif(ro != null && ro.equals(new BlockPos(3, 64, 1))
                            && n.getBlockState(rr).is(Strate13.ROCHE.get())
                            && rb.getHealth() > avantR && Paratonnelle.broutes == br0 + 1,
                    "t272 rouille : la plus proche a ciel ouvert " + ro + " (la couverte ignoree) ;"
                            + " broutee -> roche nue, soignee " + avantR + " -> " + rb.getHealth());

            // --- Le casque paratonnerre : le porteur frappé par la foudre n'est pas blessé, il est
            //     survolté et le casque s'use ; son voisin sans casque prend le coup.
            Vec3 pc = base.add(0, 0, 60);
            // The helmet wearer stands 60 blocks south, with the bare zombie 0.6 blocks east of
            // it.
            Zombie porteur = TestsT270.zombieNu(n, pc, crees);
            Zombie seul = TestsT270.zombieNu(n, pc.add(0.6, 0, 0), crees);
            porteur.setItemSlot(EquipmentSlot.HEAD, new ItemStack(FauneS13.CASQUE_PARATONNERRE.get()));
            float hc = porteur.getHealth();
            float hs = seul.getHealth();
            // blesser must report exactly one hurt entity. The wearer keeps its health and gains
            // speed and strength, the helmet takes 2 damage, and the bare zombie loses at least
            // 7.99.
            int nb = FoudreS13.blesser(n, pc, List.of(porteur, seul));
            ItemStack cq = porteur.getItemBySlot(EquipmentSlot.HEAD);
            CommandesAtelier.verif(nb == 1 && porteur.getHealth() == hc && hs - seul.getHealth() >= 7.99F
                            && porteur.hasEffect(MobEffects.MOVEMENT_SPEED) && porteur.hasEffect(MobEffects.DAMAGE_BOOST)
                            && cq.getDamageValue() == 2,
                    "t272 casque paratonnerre : porteur " + hc + " -> " + porteur.getHealth() + " PV,"
                            + " survolte (vitesse + force), usure " + cq.getDamageValue() + " ; sans casque "
                            + hs + " -> " + seul.getHealth());

            // --- Le butin : table réelle, tué par le joueur, chargée une fois sur deux, en feu une
            //     fois sur deux.
            Paratonnelle bl = para(n, base.add(3, 0, 3), crees);
            // The real loot table for the entity, rolled with the fake player as killer.
            LootTable table = s.reloadableRegistries().getLootTable(bl.getLootTable());
            int cru = 0, cuit = 0, eclats = 0, eMin = 99, eMax = 0, spiresC = 0, spiresV = 0;
            for (int i = 0; i < 400; i++) {
                // i % 4 gives four equal cases over 400 draws: 0 is charged and unburnt, 1 charged
                // and burning, 2 uncharged and unburnt, 3 uncharged and burning. That makes 200
                // charged draws and 200 burning draws.
                bl.charge(i % 4 < 2 ? 1 : 0);
                bl.setRemainingFireTicks(i % 2 == 0 ? 0 : 100);
                LootParams lp = new LootParams.Builder(n)
                        .withParameter(LootContextParams.THIS_ENTITY, bl)
                        .withParameter(LootContextParams.ORIGIN, bl.position())
                        .withParameter(LootContextParams.DAMAGE_SOURCE, n.damageSources().playerAttack(j))
                        .withParameter(LootContextParams.ATTACKING_ENTITY, j)
                        .withParameter(LootContextParams.LAST_DAMAGE_PLAYER, j)
                        .create(LootContextParamSets.ENTITY);
                int e = 0;
                for (ItemStack it : table.getRandomItems(lp)) {
                    if (it.is(FauneS13.CHAIR_PARATONNELLE.get())) {
                        // Raw meat counts only on unburnt draws and grilled meat only on burning
                        // ones. Both count stacks, so 200 means one stack on each draw of that
                        // kind.
                        cru += i % 2 == 0 ? 1 : 0;
                    } else if (it.is(FauneS13.CHAIR_PARATONNELLE_GRILLEE.get())) {
                        cuit += i % 2 == 1 ? 1 : 0;
                    } else if (it.is(FauneS13.ECLAT_COQUILLE.get())) {
                        // Shards add up item counts within a draw. Across all draws, the smallest
                        // count must be 1 and the largest 3.
                        e += it.getCount();
                    } else if (it.is(FauneS13.SPIRE.get())) {
                        // Each of the 200 charged draws must drop one spire, and the uncharged
                        // draws must drop none.
                        if (i % 4 < 2) {
                            spiresC++;
                        } else {
                            spiresV++;
                        }
                    }
                }
                eclats += e;
                eMin = Math.min(eMin, e);
                eMax = Math.max(eMax, e);
            }
            // Fire ticks are cleared so bl is not left burning before the finally block discards
            // it.
            bl.setRemainingFireTicks(0);
            CommandesAtelier.verif(cru == 200 && cuit == 200 && eMin == 1 && eMax == 3 && spiresC == 200
                            && spiresV == 0,
                    "t272 butin (400 tirages, joueur) : chair crue " + cru + "/200, grillee si en feu "
                            + cuit + "/200 ; eclats de coquille " + eMin + "-" + eMax + " (" + eclats
                            + ") ; spire paratonnerre : chargee " + spiresC + "/200, dechargee " + spiresV);
        } finally {
            // suspendu is cleared first, then live entities are discarded, overwritten blocks
            // restored and forced chunks released.
            FoudreS13.suspendu = false;
            for (Entity e : crees) {
                if (!e.isRemoved()) {
                    e.discard();
                }
            }
            // Restoring in reverse means a position written twice ends with the first state saved
            // for it.
            for (int k = remis.size() - 1; k >= 0; k--) {
                n.setBlockAndUpdate(remis.get(k), anciens.get(k));
            }
            for (long k : forces) {
                // Unpacks the chunk key: x from the high 32 bits, z from the low 32 bits.
                n.setChunkForced((int) (k >> 32), (int) k, false);
            }
        }
    }
}
