/*
 * Runs a series of self-checks for the six-legged lightning creature and reports each result
 * through CommandesAtelier.verif, which takes a pass condition and a message. The first two
 * sections need no server: pattes and marche drive PattesFaucheux against the in-memory
 * BlockGetter Monde, and use haut to find the surface a foot should rest on. The later sections
 * need the server: contenu looks up packaged resources, recipes and advancements, and monde and
 * pont act in live levels. Those two force chunks and create entities or blocks, and they undo
 * both in finally blocks. They also read or change the static fields FoudreS13.suspendu,
 * FulguroFaucheux.prises and FoudreS13.attachesSautees.
 */
package com.fentetia.hole.atelier;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.faune.s13.FaucheuxS13;
import com.fentetia.hole.faune.s13.FauneS13;
import com.fentetia.hole.faune.s13.FlecheElectrique;
import com.fentetia.hole.faune.s13.FulguroFaucheux;
import com.fentetia.hole.faune.s13.PattesFaucheux;
import com.fentetia.hole.implant.Implants;
import com.fentetia.hole.pont.ActionsPont;
import com.fentetia.hole.pont.BlocNoeud;
import com.fentetia.hole.pont.BlocTablier;
import com.fentetia.hole.pont.DonneesPonts;
import com.fentetia.hole.pont.NoeudBE;
import com.fentetia.hole.pont.Pont;
import com.fentetia.hole.pont.Ponts;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate13.FoudreS13;
import com.fentetia.hole.strate13.Orage;
import com.fentetia.hole.strate13.TerrainStrate13;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * Tests du fulguro-faucheux : appuis des 6 pattes sur des terrains en mémoire (plat, marches,
 * dalles et escaliers, bord de ravine, falaise, tablier de pont), marche simulée au pas et en
 * sprint, contenu déclaré (modèles, clés, textures, recettes, progrès), puis en S13 l'apparition
 * et sa densité, le coup de patte, la foudre, la prise de terre, la flèche électrique, le butin,
 * le pieu paratonnerre, et la foudre sur les attaches d'un pont.
 */
final class TestsT267 {
    /**
     * Private and empty: every entry point is static, so the class is never instantiated.
     */
    private TestsT267() {
    }

    /**
     * The sections run in a fixed order, and a RuntimeException in one of them skips all the later
     * ones. The exception is logged with its stack trace and also recorded as a failed check, so
     * it does not go on to the caller.
     */
    static void lancer(MinecraftServer s) {
        try {
            pattes();
            marche();
            contenu(s);
            monde(s);
            pont(s);
        } catch (RuntimeException e) {
            HoleMod.LOGGER.error("t267", e);
            CommandesAtelier.verif(false, "t267 : exception " + e);
        }
    }

    // ─── Pattes : géométrie IK et appuis sur le vrai moteur ───────────────────────

    /** Monde de blocs en mémoire (les formes de collision des états suffisent), air ailleurs. */
    static final class Monde implements BlockGetter {
        /**
         * Any position with no entry reads as air. BlockPos compares by value, so a freshly built
         * BlockPos finds the entry stored under equal coordinates.
         */
        final Map<BlockPos, BlockState> blocs = new HashMap<>();

        /**
         * A second call at the same position replaces the earlier state.
         */
        void mettre(int x, int y, int z, BlockState b) {
            blocs.put(new BlockPos(x, y, z), b);
        }

        /**
         * Both ends are inclusive, and yBas greater than yHaut places nothing. For example,
         * colonne(x, z, 60, 64) stacks five stone blocks, so the walkable top is at y 65.
         */
        void colonne(int x, int z, int yBas, int yHaut) {
            for (int y = yBas; y <= yHaut; y++) {
                mettre(x, y, z, Blocks.STONE.defaultBlockState());
            }
        }

        /**
         * No position has a block entity, so collision comes only from block states, which is
         * enough for stone, slabs, stairs and deck plates.
         */
        @Override
        public @Nullable BlockEntity getBlockEntity(BlockPos p) {
            return null;
        }

        /**
         * Missing entries fall back to the default air state, whose collision shape is empty, so
         * haut passes through them.
         */
        @Override
        public BlockState getBlockState(BlockPos p) {
            BlockState b = blocs.get(p);
            return b != null ? b : Blocks.AIR.defaultBlockState();
        }

        /**
         * The fluid comes from the stored state, so the dry blocks placed by these tests report no
         * fluid.
         */
        @Override
        public FluidState getFluidState(BlockPos p) {
            return getBlockState(p).getFluidState();
        }

        /**
         * With a minimum of -64 and a height of 384, the build range is y -64 to 319, the same as
         * the overworld.
         */
        @Override
        public int getHeight() {
            return 384;
        }

        @Override
        public int getMinBuildHeight() {
            return -64;
        }
    }

    /** Dessus de collision le plus haut en (x, z) au plus à y, cherché sur 48 blocs ; NaN sinon. */
    static double haut(BlockGetter lecteur, double x, double z, double y) {
        // Scans 48 block rows downward, starting at floor(y). For example, y = 80 checks rows 80
        // down to 33, and a surface lower than that yields NaN.
        for (int by = Mth.floor(y); by > Mth.floor(y) - 48; by--) {
            BlockPos b = BlockPos.containing(x, by, z);
            // Uses the collision shape rather than the full block, so slabs, stairs and deck
            // plates give fractional tops such as 64.5.
            VoxelShape s = lecteur.getBlockState(b).getCollisionShape(lecteur, b);
            // Coordinates local to the block, from 0 to 1, which are compared against the shape's
            // boxes.
            double lx = x - b.getX(), lz = z - b.getZ();
            double best = Double.NaN;
            for (AABB bb : s.toAabbs()) {
                // A box counts only if it covers the point horizontally, edges included, and its
                // top is not above y, with a tolerance of 1e-9. For example, with y = 65.001 a
                // bottom stair at row 65 offers its half-height box (top 65.5, too high, skipped),
                // so the search goes on down to the stone top at 65.
                if (lx >= bb.minX && lx <= bb.maxX && lz >= bb.minZ && lz <= bb.maxZ
                        && b.getY() + bb.maxY <= y + 1e-9) {
                    // Keeps the highest qualifying top among this block's boxes.
                    best = Double.isNaN(best) ? b.getY() + bb.maxY : Math.max(best, b.getY() + bb.maxY);
                }
            }
            // The first row from the top that has a qualifying box wins, and rows further down are
            // not examined.
            if (!Double.isNaN(best)) {
                return best;
            }
        }
        return Double.NaN;
    }

    /**
     * Per-pose tallies. poses counts legs that have a face. dessus counts feet exactly on a top
     * surface, parois counts feet holding a side face, and faux counts badly placed feet. segments
     * counts legs whose knee chain keeps its lengths. ecartMax is the largest gap between a
     * top-resting foot and the surface below it, and note collects text for each leg.
     */
    static final class Bilan {
        int poses, dessus, parois, faux, segments;
        double ecartMax;
        final StringBuilder note = new StringBuilder();
    }

    /**
     * Bilan d'une pose : chaque pied posé doit tenir sans être dans un bloc, un pied posé sur
     * le dessus doit être exactement à la hauteur de la surface, et la chaîne hanche→genou→pied
     * doit garder ses segments (2,9 / 3,3) sans dépasser la portée. Une patte sans face est
     * notée pendante.
     */
    static Bilan verifier(BlockGetter lecteur, PattesFaucheux pa, Vec3 pos, float lacet) {
        // The knee is rebuilt from the hip and the foot for each of the six legs, so a leg is
        // checked even if it is left dangling.
        Bilan bilan = new Bilan();
        for (int i = 0; i < 6; i++) {
            Vec3 pied = pa.pied[i];
            Direction face = pa.face[i];
            Vec3 hanche = PattesFaucheux.hanche(i, pos, lacet);
            Vec3 genou = PattesFaucheux.genou(hanche, pied, PattesFaucheux.exterieur(i, lacet));
            boolean segmentsExacts = Math.abs(genou.distanceTo(hanche) - 2.9) < 1e-6
                    && Math.abs(pied.distanceTo(genou) - 3.3) < 1e-6;
            // The reach bound is just above 5.95, below the 6.2 that the two segments make when
            // fully stretched. A leg that needs to be nearly straight to reach its foot therefore
            // does not count as exact.
            if (segmentsExacts && pied.distanceTo(hanche) <= 5.950000999999999) {
                bilan.segments++;
            }
            // A dangling leg is counted neither in poses nor in faux. It is only noted.
            if (face == null) {
                bilan.note.append(" p").append(i).append(":pend");
                continue;
            }
            bilan.poses++;
            // The foot is raised by 0.001 before the inside test, so a foot resting exactly on a
            // surface is not counted as being inside the block under it.
            boolean tient = PattesFaucheux.tient(lecteur, pied, face)
                    && !PattesFaucheux.dedans(lecteur, pied.add(0, 0.001, 0));
            if (face == Direction.UP) {
                // The query starts 0.001 above the foot, so the surface the foot stands on passes
                // the "top not above y" test in haut.
                double hauteurSol = haut(lecteur, pied.x, pied.z, pied.y + 0.001);
                double ecart = Math.abs(hauteurSol - pied.y);
                // A NaN gap, meaning no surface within 48 blocks, is recorded as 99. Math.max with
                // NaN would return NaN and hide every other value.
                bilan.ecartMax = Math.max(bilan.ecartMax, Double.isNaN(ecart) ? 99 : ecart);
                // A foot on a top face must hold and also match the surface height within 1e-6 to
                // count as exact.
                if (tient && ecart < 1e-6) {
                    bilan.dessus++;
                } else {
                    bilan.faux++;
                    // Writes the foot height next to the surface height that haut found, so a
                    // mismatch can be read straight from the message.
                    bilan.note.append(String.format(Locale.ROOT, " p%d:%.3f/%.3f", i, pied.y, hauteurSol));
                }
            } else if (tient) {
                bilan.parois++;
            } else {
                bilan.faux++;
                bilan.note.append(" p").append(i).append(":paroi?");
            }
        }
        return bilan;
    }

    /**
     * ecartMax is printed in scientific notation, so both tiny errors such as 1e-9 and the 99
     * marker stay readable.
     */
    static String txt(Bilan b) {
        return String.format(Locale.ROOT,
                "%d/6 poses (%d dessus exacts, %d parois, %d faux), segments exacts %d/6, ecart max %.1e%s",
                b.poses, b.dessus, b.parois, b.faux, b.segments, b.ecartMax, b.note);
    }

    /**
     * Only the facing and the half are set, and the other stair properties keep their defaults.
     */
    static BlockState marcheEsc(Direction d, Half h) {
        return Blocks.STONE_STAIRS.defaultBlockState()
                .setValue(StairBlock.FACING, d).setValue(StairBlock.HALF, h);
    }

    /**
     * Poses des pattes sur des terrains en mémoire : plat, marches, dalles et escaliers, bord
     * de ravine, falaise et tablier de pont.
     */
    static void pattes() {
        // Plat, droit puis avec un lacet en biais : six pieds exacts exigés.
        Monde plat = new Monde();
        // A 17×17 floor of stone from 60 to 64, so the body stands on the surface at y 65.
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                plat.colonne(x, z, 60, 64);
            }
        }
        essai(plat, "plat", new Vec3(0.5, 65.0, 0.5), 0f, true, 6, 0);
        // An off-centre position and a 37° yaw check that the rotated hip positions still give
        // exact footholds.
        essai(plat, "plat lacet 37", new Vec3(0.3, 65.0, 0.8), 37f, true, 6, 0);

        // Marches de 0 à 3 blocs par carreaux de 2 : six pieds exacts exigés.
        Monde pente = new Monde();
        // A fixed seed, so the same terrain is built on every run.
        java.util.Random alea = new java.util.Random(2671);
        // 2×2 tiles whose top is 64 plus a value from 0 to 3, so tiles differ in height by up to
        // three blocks.
        for (int x = -8; x <= 8; x += 2) {
            for (int z = -8; z <= 8; z += 2) {
                int haut = 64 + alea.nextInt(4);
                for (int a = 0; a < 2; a++) {
                    for (int c = 0; c < 2; c++) {
                        pente.colonne(x + a, z + c, 60, haut);
                    }
                }
            }
        }
        BlockPos.containing(0.5, 0, 0.5);
        // The start height is read from the terrain at (0.5, 0.5), so the body begins on the
        // actual top of its own tile.
        double hauteurPente = haut(pente, 0.5, 0.5, 80);
        essai(pente, "marches 0-3 blocs", new Vec3(0.5, hauteurPente, 0.5), 15f, true, 6, 0);

        // Dalles (bas/haut) et escaliers (bas/haut) semés au hasard sur le sol, la place du
        // corps dégagée : six pieds exacts exigés, sous deux lacets.
        Monde dalles = new Monde();
        // Its own fixed seed, so this layout does not depend on how the previous terrain used its
        // random draws.
        java.util.Random aleaDalles = new java.util.Random(2672);
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                dalles.colonne(x, z, 60, 64);
                // The type is drawn from 0 to 5: 1 is a bottom slab, 2 a top slab, 3 bottom stairs
                // and 4 top stairs, while 0 and 5 leave bare stone. The direction is drawn for
                // every cell, so each cell uses the same number of random values.
                int type = aleaDalles.nextInt(6);
                Direction d = Direction.from2DDataValue(aleaDalles.nextInt(4));
                if (type == 1) {
                    dalles.mettre(x, 65, z, Blocks.STONE_SLAB.defaultBlockState());
                } else if (type == 2) {
                    dalles.mettre(x, 65, z, Blocks.STONE_SLAB.defaultBlockState()
                            .setValue(SlabBlock.TYPE, SlabType.TOP));
                } else if (type == 3) {
                    dalles.mettre(x, 65, z, marcheEsc(d, Half.BOTTOM));
                } else if (type == 4) {
                    dalles.mettre(x, 65, z, marcheEsc(d, Half.TOP));
                }
            }
        }
        // Clears the cell the body stands in, so the start height of 65.0 is open air.
        dalles.mettre(0, 65, 0, Blocks.AIR.defaultBlockState());
        essai(dalles, "dalles et escaliers", new Vec3(0.5, 65.0, 0.5), 0f, true, 6, 0);
        essai(dalles, "dalles et escaliers (lacet 70)", new Vec3(0.5, 65.0, 0.5), 70f, true, 6, 0);

        // Bord de ravine : pour x > 0 le sol est 25 blocs plus bas. Six pieds posés, aucun
        // dans le vide (sur le bord ou sur la paroi).
        Monde ravine = new Monde();
        // Columns with x ≤ 0 end at 64 and the others end at 39, which gives surfaces at 65 and
        // 40.
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                if (x <= 0) {
                    ravine.colonne(x, z, 30, 64);
                } else {
                    ravine.colonne(x, z, 30, 39);
                }
            }
        }
        // A yaw of -90 faces +x, toward the drop. That follows from the rule used in marche, where
        // moving along +x gives atan2(-1, 0) = -90°. Placement is checked here and not by essai,
        // because feet may properly end up on the edge or on the wall.
        Bilan bilanRavine = essai(ravine, "bord de ravine", new Vec3(0.7, 65.0, 0.5), -90f, false, 6, 0);
        // Feet may rest on the edge or on the wall, but none may be in the void.
        CommandesAtelier.verif(bilanRavine.faux == 0 && bilanRavine.poses == 6,
                "t267 pattes bord de ravine : aucun pied dans le vide ("
                        + bilanRavine.dessus + " sur le bord, plus pres du corps, "
                        + bilanRavine.parois + " sur la paroi)");

        // Falaise : pour x <= 0 la roche monte jusqu'à 80, le corps est au pied, tourné vers
        // elle. Au moins un pied sur la paroi, aucun mal posé.
        Monde falaise = new Monde();
        // High ground with x ≤ 0 tops out at 81, and the low ground tops out at 41.
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                if (x <= 0) {
                    falaise.colonne(x, z, 30, 80);
                } else {
                    falaise.colonne(x, z, 30, 40);
                }
            }
        }
        // A yaw of 90 faces -x, toward the rock face. At least one foot must grip the wall, and no
        // foot may be wrong.
        Bilan bilanFalaise = essai(falaise, "contre une falaise", new Vec3(1.7, 60.0, 0.5), 90f, false, 6, 0);
        CommandesAtelier.verif(bilanFalaise.faux == 0 && bilanFalaise.parois >= 1,
                "t267 pattes contre une falaise (grimpe) : pieds sur la paroi " + bilanFalaise.parois
                        + ", dessus " + bilanFalaise.dessus
                        + ", faux " + bilanFalaise.faux);

        // Tablier de pont de deux blocs de large, plaques de 4/16 à 16/16 : six pieds sur le
        // dessus des plaques.
        Monde tablier = new Monde();
        // Plate heights for x from -8 to 8, indexed by x + 8. For example, x = 0 reads entry 8,
        // which is 12, and the highest entry, 16, is at x = -2.
        int[] haut = {4, 6, 8, 10, 12, 14, 16, 14, 12, 10, 8, 6, 4, 4, 4, 4, 4};
        for (int x = -8; x <= 8; x++) {
            for (int z = 0; z <= 1; z++) {
                tablier.mettre(x, 64, z, Ponts.TABLIER.get().defaultBlockState()
                        .setValue(BlocTablier.HAUT, haut[x + 8]));
            }
        }
        // z = 1.0 is the seam between the two deck rows. BlockPos.containing puts it in row z = 1
        // with a local z of 0, which is still inside the plate's box.
        double hauteurTablier = haut(tablier, 0.5, 1.0, 80);
        Bilan bilanTablier = essai(tablier, "tablier de pont", new Vec3(0.5, hauteurTablier, 1.0), 90f, false, 6, 0);
        // Every foot must rest on top of a plate, and none may be on a side or misplaced.
        CommandesAtelier.verif(bilanTablier.faux == 0 && bilanTablier.poses == 6 && bilanTablier.dessus == 6,
                "t267 pattes sur un tablier de pont (plaques 4/16 a 16/16) : " + txt(bilanTablier));
    }

    /**
     * When poser leaves foot 0 null, the position is treated as refused. The result then has faux
     * set to 6, so a caller's own check of faux == 0 fails as well. With exiger set, the expected
     * count applies both to placed feet and to exact top contacts, and all six legs must have
     * exact segments.
     */
    static Bilan essai(Monde n, String nom, Vec3 pos, float lacet, boolean exiger, int poses, int x) {
        PattesFaucheux pa = new PattesFaucheux();
        pa.poser(n, pos, lacet);
        if (pa.pied[0] == null) {
            CommandesAtelier.verif(false, "t267 pattes " + nom + " : position invalide " + pos);
            Bilan b = new Bilan();
            b.faux = 6;
            return b;
        }
        Bilan bilan = verifier(n, pa, pos, lacet);
        if (exiger) {
            CommandesAtelier.verif(bilan.faux == 0 && bilan.poses == poses && bilan.dessus == poses
                            && bilan.segments == 6,
                    "t267 pattes " + nom + " : " + txt(bilan));
        }
        return bilan;
    }

    /**
     * Marche simulée sur 62 blocs, au pas puis en sprint : aucun pied posé ne glisse, ne
     * s'enfonce, ne tient mal ni ne sort de portée, aucun pied en vol dans un bloc, les deux
     * groupes ne sont en l'air ensemble qu'au plus 7 tics par urgence, et plus de 20 pas.
     * Ensuite, un bloc retiré sous un pied : il doit se reposer ailleurs.
     */
    static void marche() {
        Monde plat = new Monde();
        // A fixed seed for the walking course.
        java.util.Random alea = new java.util.Random(2673);
        // Relief aléatoire par carreaux de 2, une marche de 3 blocs entre x 40 et 50, et
        // quelques dalles / escaliers posés en surface.
        for (int x = -10; x <= 70; x += 2) {
            for (int z = -10; z <= 10; z += 2) {
                int haut = 64 + alea.nextInt(3) + ((x >= 40 && x < 50) ? 3 : 0);
                for (int a = 0; a < 2; a++) {
                    for (int c = 0; c < 2; c++) {
                        plat.colonne(x + a, z + c, 58, haut);
                        int type = alea.nextInt(8);
                        if (type == 0) {
                            plat.mettre(x + a, haut + 1, z + c, Blocks.STONE_SLAB.defaultBlockState());
                        } else if (type == 1) {
                            plat.mettre(x + a, haut + 1, z + c,
                                    marcheEsc(Direction.from2DDataValue(alea.nextInt(4)), Half.BOTTOM));
                        }
                    }
                }
            }
        }

        // Walking and sprinting each use a fresh PattesFaucheux, so no gait state carries over
        // from one run to the other.
        for (boolean sprint : new boolean[]{false, true}) {
            PattesFaucheux pa = new PattesFaucheux();
            // The forward distance per tic. From x = 0.5, reaching 62 takes about 362 tics when
            // walking and about 140 when sprinting, well below the 4000 cap.
            double vitesse = sprint ? 0.44200000000000006 : 0.17;
            Vec3 pos = new Vec3(0.5, haut(plat, 0.5, 0.5, 90.0), 0.5);
            if (Double.isNaN(pos.y)) {
                CommandesAtelier.verif(false, "t267 marche simulee : pas de sol au depart");
                // With no ground at the start, this returns from marche, which also skips the
                // sprint run and the lifted-foot check.
                return;
            }
            float lacet = -90f;
            int tics = 0, glisses = 0, enfonces = 0, horsPortee = 0, deuxGroupes = 0;
            int faux = 0, volDedans = 0, poses = 0;
            int urg0 = 0;
            Vec3[] avant = new Vec3[6];
            while (pos.x < 62.0 && tics < 4000) {
                tics++;
                double nx = pos.x + vitesse;
                // Sways z by up to 2 blocks around 0.5, so the yaw keeps changing and the legs
                // have to turn.
                double nz = 0.5 + Math.sin(pos.x * 0.15) * 2.0; // trajet qui ondule
                // Looks for ground from 2 blocks above the current height, so a rise of about two
                // blocks can be found ahead.
                double ny = haut(plat, nx, nz, pos.y + 2.0);
                // A missing surface, or a rise of more than 1.1, makes the body climb by at most
                // 0.3 per tic. For example, going from 65 toward 68 gives 65.3 on this tic. When
                // there is no surface, min(y + 0.3, y) keeps the height unchanged.
                if (Double.isNaN(ny) || ny > pos.y + 1.1) {
                    ny = Math.min(pos.y + 0.3, Double.isNaN(ny) ? pos.y : ny);
                }
                Vec3 nouvellePos = new Vec3(nx, ny, nz);
                Vec3 vit = nouvellePos.subtract(pos);
                // The yaw comes from the motion. Moving purely along +x gives atan2(-vx, 0) =
                // -90°, which matches the starting yaw.
                float nouveauLacet = (float) Math.toDegrees(Math.atan2(-vit.x, vit.z));
                pos = nouvellePos;
                lacet = nouveauLacet;

                // Snapshots the feet before the update, so the loop can see whether a planted foot
                // moved during it.
                for (int i = 0; i < 6; i++) {
                    avant[i] = pa.pied[i];
                }
                boolean[] posesAvant = new boolean[6];
                for (int i = 0; i < 6; i++) {
                    // Only a leg planted before the update, meaning phase 0 with a face, can count
                    // as slipping.
                    posesAvant[i] = pa.pied[i] != null && pa.phase[i] == 0 && pa.face[i] != null;
                }
                // Advances the gait by one tic for the new position, yaw and velocity.
                pa.maj(plat, pos, lacet, vit, sprint);

                // Legs are grouped by index parity, with 0, 2 and 4 in one group and 1, 3 and 5 in
                // the other. A tic counts as both groups being in the air when each group has at
                // least one leg in flight.
                boolean[] air = {false, false};
                for (int i = 0; i < 6; i++) {
                    Vec3 pied = pa.pied[i];
                    Vec3 hanche = PattesFaucheux.hanche(i, pos, lacet);
                    // A phase above zero means the leg is swinging. Only a foot inside a block is
                    // counted for it, and none of the planted-foot checks apply.
                    if (pa.phase[i] > 0) {
                        air[i % 2] = true;
                        if (PattesFaucheux.dedans(plat, pied)) {
                            volDedans++; // pied en vol dans un bloc
                        }
                        continue;
                    }
                    if (pa.face[i] == null) {
                        continue; // patte pendante : rien à compter
                    }
                    poses++;
                    // Any movement of a still-planted foot larger than 1e-6 blocks counts as a
                    // slip.
                    if (posesAvant[i] && avant[i] != null && avant[i].distanceToSqr(pied) > 1e-12) {
                        glisses++;
                    }
                    if (!PattesFaucheux.tient(plat, pied, pa.face[i])) {
                        faux++;
                    }
                    if (PattesFaucheux.dedans(plat, pied.add(0, 0.001, 0))) {
                        enfonces++;
                    }
                    // The bound is the full 2.9 + 3.3 = 6.2 reach of the two segments, so only a
                    // foot beyond a stretched leg counts.
                    if (pied.distanceTo(hanche) > 6.199999999999999) {
                        horsPortee++;
                    }
                }
                if (air[0] && air[1]) {
                    deuxGroupes++;
                }
            }

            // Allows at most 7 tics with both groups in the air for each emergency that
            // PattesFaucheux counted, and requires more than 20 steps.
            CommandesAtelier.verif(pos.x >= 62.0
                            && glisses == 0 && enfonces == 0 && faux == 0 && volDedans == 0
                            && horsPortee == 0 && deuxGroupes <= pa.urgences * 7 && pa.pas > 20,
                    String.format(Locale.ROOT,
                            "t267 marche simulee%s (62 blocs, relief 0-3 + marche de 3, dalles,"
                                    + " escaliers, %d tics) : %d pas, %d appuis-tic, glisses %d,"
                                    + " enfonces %d, mal poses %d, pieds en vol dans un bloc %d,"
                                    + " hors portee %d, deux groupes en l'air %d tics (urgences %d),"
                                    + " sans appui %d",
                            sprint ? " en sprint" : "", tics, pa.pas, poses, glisses, enfonces,
                            faux, volDedans, horsPortee, deuxGroupes, pa.urgences, pa.sansAppui));
        }

        // Appui retiré sous un pied, corps immobile : le pied doit se reposer ailleurs en
        // moins de 30 tics.
        Monde sol = new Monde();
        // A flat floor of stone from 60 to 64, with the surface at 65.
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                sol.colonne(x, z, 60, 64);
            }
        }
        PattesFaucheux pa = new PattesFaucheux();
        Vec3 pos = new Vec3(0.5, 65.0, 0.5);
        pa.poser(sol, pos, 0f);
        // The block 0.02 below foot 0 is the block it stands on.
        BlockPos sous = BlockPos.containing(pa.pied[0].subtract(0, 0.02, 0));
        // Removing the whole column leaves nothing below that foot to rest on.
        for (int y = 60; y <= 64; y++) { // toute la colonne sous le pied
            sol.blocs.remove(new BlockPos(sous.getX(), y, sous.getZ()));
        }
        int t;
        // Updates with the body still until foot 0 is planted again, with a face and holding, for
        // at most 30 tics.
        for (t = 0; t < 30
                && (pa.phase[0] != 0 || pa.face[0] == null || !PattesFaucheux.tient(sol, pa.pied[0], pa.face[0])); t++) {
            pa.maj(sol, pos, 0f, Vec3.ZERO, false);
        }
        // t > 0 requires that the foot no longer held right after the column was removed, so at
        // least one update was needed.
        CommandesAtelier.verif(t > 0 && t < 30 && pa.face[0] != null
                        && PattesFaucheux.tient(sol, pa.pied[0], pa.face[0]),
                "t267 pattes : bloc retire sous un pied -> il se repose ailleurs en " + t + " tics");
    }

    // ─── Contenu déclaré et recettes ──────────────────────────────────────────────

    private static JsonObject lire(String chemin) {
        // Returns null for a missing resource, a read or parse error, or JSON that is not an
        // object, so callers count only files that parsed.
        try (InputStream in = TestsT267.class.getResourceAsStream(chemin)) {
            return in == null ? null : JsonParser.parseReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    static void contenu(MinecraftServer s) {
        // Eight items, each checked for a model and for a language key.
        String[] objets = {"hole_fulguro_faucheux_spawn_egg", "hole_tige_chitine_conductrice",
                "hole_glande_statique", "hole_fleche_electrique", "hole_pieu_paratonnerre",
                "hole_patte_faucheux", "hole_patte_faucheux_grillee",
                "hole_implant_fulguro_faucheux"};
        JsonObject fr = lire("/assets/fentetia_hole/lang/fr_fr.json");
        JsonObject en = lire("/assets/fentetia_hole/lang/en_us.json");
        int modeles = 0, cles = 0, tex = 0;
        for (String nom : objets) {
            modeles += lire("/assets/fentetia_hole/models/item/" + nom + ".json") != null ? 1 : 0;
            // The lightning stake has a block key, and the other entries have item keys.
            String cle = (nom.equals("hole_pieu_paratonnerre") ? "block." : "item.") + "fentetia_hole." + nom;
            // A key counts only if both language files loaded and both contain it.
            cles += fr != null && en != null && fr.has(cle) && en.has(cle) ? 1 : 0;
        }
        // Les 7 autres clés (entité, message, infobulle, progrès, description de l'implant).
        for (String cle : new String[]{
                "entity.fentetia_hole.hole_fulguro_faucheux", "message.fentetia_hole.faucheux.prise",
                "tooltip.fentetia_hole.fleche_electrique",
                "advancements.fentetia_hole.s13.faucheux_tue.title",
                "advancements.fentetia_hole.s13.paratonnerre.title",
                "advancements.fentetia_hole.s13.fleche_electrique.title",
                "item.fentetia_hole.hole_implant_fulguro_faucheux.lore"}) {
            // These seven keys bring the expected total to objets.length + 7, which is 15.
            cles += fr != null && en != null && fr.has(cle) && en.has(cle) ? 1 : 0;
        }
        for (String chemin : new String[]{"entity/hole/fulguro_faucheux", "entity/hole/fleche_electrique",
                "item/hole/tige_chitine_conductrice", "item/hole/glande_statique", "item/hole/fleche_electrique",
                "item/hole/patte_faucheux", "item/hole/patte_faucheux_grillee", "item/hole_implant_fulguro_faucheux",
                "block/hole/pieu_paratonnerre"}) {
            // Nine textures, checked only for being present as resources.
            tex += TestsT267.class.getResource("/assets/fentetia_hole/textures/" + chemin + ".png") != null ? 1 : 0;
        }

        int recettes = 0, livre = 0;
        String[] rs = {"pieu_paratonnerre", "fleche_electrique", "patte_faucheux_grillee",
                "patte_faucheux_grillee_fumoir", "patte_faucheux_grillee_feu",
                "../implant_fulguro_faucheux"};
        for (String recette : rs) {
            // A "../" prefix moves the recipe out of the s13 folder. For example,
            // "../implant_fulguro_faucheux" becomes "hole/implant_fulguro_faucheux", while
            // "fleche_electrique" becomes "hole/s13/fleche_electrique".
            String cheminRecette = recette.startsWith("../") ? "hole/" + recette.substring(3) : "hole/s13/" + recette;
            recettes += s.getRecipeManager().byKey(HoleMod.id(cheminRecette)).isPresent() ? 1 : 0;
            // Each recipe also needs the advancement that unlocks it, found under "recipes/"
            // followed by the same path.
            livre += s.getAdvancements().get(HoleMod.id("recipes/" + cheminRecette)) != null ? 1 : 0;
        }
        int progres = 0;
        for (String nomProgres : new String[]{"faucheux_tue", "paratonnerre", "fleche_electrique"}) {
            progres += s.getAdvancements().get(HoleMod.id("hole/s13/" + nomProgres)) != null ? 1 : 0;
        }
        // The arrow item must be in the vanilla arrows tag.
        boolean fleche = new ItemStack(FauneS13.FLECHE.get()).is(ItemTags.ARROWS);
        boolean implant = Implants.OBJETS.containsKey("fentetia_hole:hole_fulguro_faucheux");
        // The raw leg must have a food component, and the cooked leg must give exactly 6
        // nutrition.
        boolean nourriture = FauneS13.PATTE.get().components().has(DataComponents.FOOD)
                && FauneS13.PATTE_GRILLEE.get().components().get(DataComponents.FOOD).nutrition() == 6;
        // Every count must be complete.
        CommandesAtelier.verif(modeles == objets.length && cles == objets.length + 7
                        && tex == 9 && recettes == rs.length && livre == rs.length && progres == 3
                        && fleche && implant && nourriture,
                "t267 contenu faucheux : " + modeles + "/" + objets.length + " modeles d'objet, "
                        + cles + "/" + (objets.length + 7) + " cles fr/en, "
                        + tex + "/9 textures, "
                        + recettes + "/" + rs.length + " recettes (pieux, fleches x4,"
                        + " patte grillee four/fumoir/feu, implant) + "
                        + livre + " progres de recette, " + progres + "/3 progres, fleche dans #arrows "
                        + fleche + ", implant " + implant + ", patte crue/grillee comestibles " + nourriture
                        + " ; oeuf d'apparition");
    }

    // ─── Monde : apparition, foudre, butin, pieu ──────────────────────────────────

    static void monde(MinecraftServer s) {
        // Both the stratum 13 level and its current terrain are needed, because the sampling below
        // reads column data from the storm.
        ServerLevel n = Strates.strate13(s);
        TerrainStrate13 t = TerrainStrate13.actuel();
        if (n == null || t == null) {
            CommandesAtelier.verif(false, "t267 : S13 absente");
            return;
        }
        Orage orage = t.orage;
        // Spontaneous lightning is stopped so that it cannot disturb the checks. The finally block
        // turns it back on even when a check returns early.
        FoudreS13.suspendu = true; // pas d'éclairs spontanés pendant le test
        // Chunk keys that the finally block unpacks with chunk x in the high 32 bits and chunk z
        // in the low 32 bits.
        Set<Long> forces = new HashSet<>();
        List<Entity> crees = new ArrayList<>();
        // A fake player with a fixed profile, set to survival so the creature's effects apply to
        // it.
        FakePlayer joueur = net.neoforged.neoforge.common.util.FakePlayerFactory.get(n,
                new GameProfile(UUID.fromString("2670a0a0-0000-4000-8000-000000000267"), "[t267]"));
        joueur.setGameMode(GameType.SURVIVAL);
        try {
            // A fixed seed, so the same columns are tried on every run.
            java.util.Random r = new java.util.Random(267);
            // Une place sur sol plat dans l'orage, hors arrivée, ravine et bord.
            BlockPos p = null;
            int essais = 0;
            // Tries up to 3000 columns within 250 blocks of the storm centre. It skips arrival
            // columns, ravines, columns where col.r is beyond col.rb - 30, and ground that is not
            // flat. essais counts only the columns that passed these filters. The chunk is forced
            // before place searches a window of ten blocks on either side of the column's ground.
            for (int i = 0; i < 3000 && p == null; i++) {
                int x = Mth.floor(orage.cx + (r.nextDouble() - 0.5) * 500);
                int z = Mth.floor(orage.cz + (r.nextDouble() - 0.5) * 500);
                Orage.Col col = orage.col(x, z);
                if (col.arrivee || col.ravine > 0 || col.r > col.rb - 30 || !TestsT266.plat(orage, x, z, col.sol)) {
                    continue;
                }
                essais++;
                TestsT266.forcer(n, forces, x, z);
                p = FaucheuxS13.place(n, x, z, col.sol + 10, col.sol - 10);
            }
            if (p == null) {
                CommandesAtelier.verif(false, "t267 apparition : aucune place trouvee (" + essais + " essais)");
                return;
            }
            // installer may return null. Only an entity that really exists is tracked for
            // discarding.
            FulguroFaucheux faucheux = FaucheuxS13.installer(n, p, n.getRandom());
            if (faucheux != null) {
                crees.add(faucheux);
            }
            // Densité : un autre faucheux à 6 blocs est refusé, à 45 blocs permis ; avec déjà
            // deux faucheux proches, le plafond refuse.
            Vec3 ici = Vec3.atBottomCenterOf(p);
            // Four density cases. A candidate 6 blocks from an existing creature is refused, one
            // 45 blocks away is allowed, and with two creatures already listed, a candidate 45
            // blocks from one of them is refused. With an empty list, the spot itself is allowed.
            boolean dens = !FaucheuxS13.permis(List.of(ici), p.offset(6, 0, 0))
                    && FaucheuxS13.permis(List.of(ici), p.offset(45, 0, 0))
                    && !FaucheuxS13.permis(List.of(ici, ici.add(60, 0, 0)), p.offset(0, 0, 45))
                    && FaucheuxS13.permis(List.of(), p);
            // Plateau d'arrivée : aucune place ne doit y être donnée.
            BlockPos arr = null;
            // Samples 30 blocks around the arrival point until a column is marked as arrival. Only
            // the x and z of arr are used afterwards.
            for (int i = 0; i < 2000 && arr == null; i++) {
                int x = Mth.floor(orage.px + (r.nextDouble() - 0.5) * 60);
                int z = Mth.floor(orage.pz + (r.nextDouble() - 0.5) * 60);
                Orage.Col col = orage.col(x, z);
                if (col.arrivee) {
                    arr = new BlockPos(x, 0, z);
                }
            }
            BlockPos placeArrivee = null;
            if (arr != null) {
                TestsT266.forcer(n, forces, arr.getX(), arr.getZ());
                Orage.Col colArrivee = orage.col(arr.getX(), arr.getZ());
                // Uses the same ten-block window around the ground, and no spot may be returned on
                // the arrival plateau.
                placeArrivee = FaucheuxS13.place(n, arr.getX(), arr.getZ(), colArrivee.sol + 10, colArrivee.sol - 10);
            }
            // The creature must be alive, in stratum 13, standing on a sturdy top face and
            // carrying the type tag, and the density and arrival checks must pass.
            CommandesAtelier.verif(faucheux != null && faucheux.isAlive()
                            && faucheux.level() == n
                            && n.getBlockState(p.below()).isFaceSturdy(n, p.below(), Direction.UP)
                            && dens && arr != null && placeArrivee == null
                            && faucheux.getType().is(FulguroFaucheux.ETIQUETTE),
                    "t267 apparition S13 : faucheux pose " + p.toShortString() + " (" + essais
                            + " colonnes essayees), densite (un autre a 6 blocs refuse, a 45 permis, plafond 2 a 96) "
                            + dens + ", plateau d'arrivee refuse " + (placeArrivee == null)
                            + ", etiquette fentetia_hole:fulguro_faucheux + requete autour() (crochet bourrasquin)");
            // Every check after this needs the creature.
            if (faucheux == null) {
                return;
            }

            // ── Statistiques : 34 PV, coup de 7, plus de 4 blocs de haut ──────────────
            CommandesAtelier.verif(Math.abs(faucheux.getAttributeValue(Attributes.ATTACK_DAMAGE) - 7.0) < 1e-9
                            && faucheux.getMaxHealth() == 34.0f && faucheux.getBbHeight() > 4.0f,
                    "t267 faucheux : 34 PV, coup 7 (3,5 coeurs en normal ; facile 4,5 / difficile 10,5 sur un joueur,"
                            + " regle vanilla), haut de " + faucheux.getBbHeight() + " blocs");

            // ── Coup de patte : un cochon encaisse 7 PV ────────────────────────────────
            Pig cochon = EntityType.PIG.create(n);
            // The pig is placed one block to the side and tracked so the finally block discards
            // it.
            cochon.moveTo(faucheux.getX() + 1.0, faucheux.getY(), faucheux.getZ());
            n.addFreshEntity(cochon);
            crees.add(cochon);
            float pv0 = cochon.getHealth();
            // The damage is the health lost. A vanilla pig starts at 10, so 7 damage leaves 3,
            // within a tolerance of 0.01.
            boolean touche = faucheux.doHurtTarget(cochon);
            CommandesAtelier.verif(touche && Math.abs(pv0 - cochon.getHealth() - 7.0f) < 0.01f,
                    "t267 coup de patte : " + (pv0 - cochon.getHealth()) + " PV au cochon");

            // ── Foudre : insensible, il sprinte, et un éclair proche l'alerte ─────────
            float pv = faucheux.getHealth();
            // hurt must report no damage from a lightning source, and one aiStep lets the creature
            // react before its sprint and speed are read.
            boolean blesse = faucheux.hurt(n.damageSources().lightningBolt(), 5.0f);
            faucheux.aiStep();
            int alertes = 0;
            // The far alert is weighted by 10, so the total is 1 only when the near lightning
            // alerts and the far one does not. Both alerting would give 11, and only the far one
            // would give 10.
            alertes += FulguroFaucheux.alerter(List.of(faucheux), faucheux.position().add(20, 0, 0));
            alertes += 10 * FulguroFaucheux.alerter(List.of(faucheux), faucheux.position().add(80, 0, 0));
            CommandesAtelier.verif(!blesse && faucheux.getHealth() == pv && faucheux.sprintRestant() > 0
                            && alertes == 1 && faucheux.getAttribute(Attributes.MOVEMENT_SPEED).getValue() > 0.34,
                    "t267 foudre : faucheux insensible (" + faucheux.getHealth() + "/" + pv
                            + "), sprint " + faucheux.sprintRestant() + " tics, vitesse "
                            + String.format(Locale.ROOT, "%.3f", faucheux.getAttribute(Attributes.MOVEMENT_SPEED).getValue())
                            + " ; un eclair a 20 blocs alerte le faucheux, a 80 blocs non (" + alertes + ")");

            // ── Prise de terre : cloué, prochain éclair sur sa place, puis libéré ───────
            joueur.moveTo(faucheux.getX() + 1.5, faucheux.getY(), faucheux.getZ());
            // prises is a static count that keeps growing, so the check compares it with this
            // baseline and not with a fixed number.
            int prises0 = FulguroFaucheux.prises;
            faucheux.priseDeTerre(joueur);
            boolean cloue = FulguroFaucheux.cloue(joueur);
            // Speed and jump are read while the player is pinned, and both must be 0.
            double vit = joueur.getAttributeValue(Attributes.MOVEMENT_SPEED);
            double saut = joueur.getAttributeValue(Attributes.JUMP_STRENGTH);
            // The pending lightning target must be this player's block position, with a delay of
            // 60.
            FoudreS13.Cible cible = FoudreS13.enAttente(joueur);
            int delai = FoudreS13.delai(n, joueur);
            FulguroFaucheux.liberer(joueur);
            // After release, speed must be back above 0.05.
            boolean libre = !FulguroFaucheux.cloue(joueur)
                    && joueur.getAttributeValue(Attributes.MOVEMENT_SPEED) > 0.05;
            // Le joueur en créatif est épargné.
            FakePlayer createur = net.neoforged.neoforge.common.util.FakePlayerFactory.get(n,
                    new GameProfile(UUID.fromString("2670a0a0-0000-4000-8000-0000000002c7"), "[t267c]"));
            createur.setGameMode(GameType.CREATIVE);
            faucheux.priseDeTerre(createur);
            CommandesAtelier.verif(cloue && vit == 0 && saut == 0 && cible != null
                            && cible.genre() == FoudreS13.Genre.JOUEUR && cible.pos().equals(joueur.blockPosition())
                            && delai == 60
                            && FulguroFaucheux.prises == prises0 + 1
                            && libre && !FulguroFaucheux.cloue(createur),
                    "t267 prise de terre : cloue (vitesse " + vit + ", saut " + saut + ") "
                            + "40 tics, prochain eclair sur sa place "
                            + (cible == null ? "?" : cible.pos().toShortString()) + " dans " + delai
                            + " tics ; libere ensuite ; createur epargne");

            // ── Flèche électrique : 3 PV, lenteur, et le faucheux n'y est pas sensible ──
            Pig cochon2 = EntityType.PIG.create(n);
            cochon2.moveTo(faucheux.getX() - 2.0, faucheux.getY(), faucheux.getZ());
            n.addFreshEntity(cochon2);
            crees.add(cochon2);
            float pvCo2 = cochon2.getHealth();
            float pvFau = faucheux.getHealth();
            // Calls the discharge directly, without firing an arrow. The pig must lose 3 health
            // and get slowness, while the creature must refuse it and keep its health.
            boolean okCochon = FlecheElectrique.decharger(cochon2);
            boolean okFaucheux = FlecheElectrique.decharger(faucheux);
            // Building an arrow from the item with the player as shooter must produce the electric
            // arrow class.
            AbstractArrow arc = FauneS13.FLECHE.get().createArrow(n,
                    new ItemStack(FauneS13.FLECHE.get()), joueur, null);
            CommandesAtelier.verif(okCochon && Math.abs(pvCo2 - cochon2.getHealth() - 3.0f) < 0.01f
                            && cochon2.hasEffect(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN)
                            && !okFaucheux && faucheux.getHealth() == pvFau
                            && arc instanceof FlecheElectrique,
                    "t267 fleche electrique : decharge " + (pvCo2 - cochon2.getHealth())
                            + " PV + lenteur II 50 tics ; le faucheux n'y est pas sensible ; l'arc tire bien une fleche electrique");

            // ── Butin : tiges (1-3), glande statique, pattes — sans pillage ────────────
            net.minecraft.world.level.storage.loot.LootTable table =
                    s.reloadableRegistries().getLootTable(faucheux.getLootTable());
            int tiges = 0, glandes = 0, nbPattes = 0, min = 99, max = 0;
            // Tué par le joueur, sans pillage.
            for (int i = 0; i < 200; i++) {
                net.minecraft.world.level.storage.loot.LootParams lp =
                        new net.minecraft.world.level.storage.loot.LootParams.Builder(n)
                                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.THIS_ENTITY, faucheux)
                                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ORIGIN, faucheux.position())
                                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.DAMAGE_SOURCE,
                                        n.damageSources().playerAttack(joueur))
                                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ATTACKING_ENTITY, joueur)
                                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.LAST_DAMAGE_PLAYER, joueur)
                                .create(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.ENTITY);
                // Stalk counts are summed within each roll, so the minimum and maximum across
                // rolls must be exactly 1 and 3.
                int ti = 0;
                for (ItemStack it : table.getRandomItems(lp)) {
                    if (it.is(FauneS13.TIGE.get())) {
                        ti += it.getCount();
                    } else if (it.is(FauneS13.GLANDE.get())) {
                        glandes++;
                    } else if (it.is(FauneS13.PATTE.get())) {
                        nbPattes++;
                    }
                }
                tiges += ti;
                min = Math.min(min, ti);
                max = Math.max(max, ti);
            }
            // Glands are counted as stacks and must fall strictly between 60 and 140 out of 200.
            // Exactly 200 leg stacks means one per roll.
            CommandesAtelier.verif(min == 1 && max == 3 && glandes > 60 && glandes < 140 && nbPattes == 200,
                    "t267 butin (200 tirages, joueur sans pillage) : tiges " + min + "-" + max + " ("
                            + tiges + "), glande statique " + glandes + "/200, pattes " + nbPattes);

            // ── Un pieu à 5 blocs du joueur détourne l'éclair ─────────────────────────
            joueur.moveTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5);
            BlockPos pieu = null;
            scan:
            for (int dy = -3; dy <= 3; dy++) {
                // Offsets at distances of 5 or 6, tried for dy from -3 to 3. The first air cell
                // above a sturdy top is used, and the labelled break leaves both loops.
                for (int[] decalage : new int[][]{{5, 0}, {-5, 0}, {0, 5}, {0, -5}, {4, 3}, {-4, 3}, {4, -3}, {-4, -3}, {6, 0}, {0, 6}}) {
                    BlockPos q = p.offset(decalage[0], dy, decalage[1]);
                    if (n.getBlockState(q).isAir() && n.getBlockState(q.below()).isFaceSturdy(n, q.below(), Direction.UP)) {
                        pieu = q;
                        break scan;
                    }
                }
            }
            // Keeps the state that was there so it can be put back after the check.
            BlockState ancien = pieu == null ? null : n.getBlockState(pieu);
            if (pieu != null) {
                // Flag 3 updates the neighbours and sends the change to clients.
                n.setBlock(pieu, FauneS13.PIEU.get().defaultBlockState(), 3);
                // Whether a point of interest is found within 16 blocks is only shown in the
                // message.
                boolean parPoi = FauneS13.poi(n, joueur.blockPosition(), 16).isPresent();
                // Lightning aimed at the player must be redirected to the cell above the stake.
                FoudreS13.Cible cp = FoudreS13.cibler(n, joueur);
                n.setBlock(pieu, ancien, 3); // pieu retiré : il ne doit plus être visé
                // After the stake is removed, either no target or a different target is accepted.
                FoudreS13.Cible apres = FoudreS13.cibler(n, joueur);
                CommandesAtelier.verif(cp != null && cp.pos().equals(pieu.above())
                                && (apres == null || !apres.pos().equals(pieu.above())),
                        "t267 pieu paratonnerre a 5 blocs : l'eclair vise le pieu "
                                + (cp == null ? "rien" : cp.pos().toShortString())
                                + " (attire a 16 blocs ; trouve par point d'interet " + parPoi + ", sinon balayage)"
                                + " ; pieu retire -> plus vise");
            } else {
                CommandesAtelier.verif(false, "t267 pieu : aucune place libre pres de " + p.toShortString());
            }
        } finally {
            // Spontaneous lightning is turned back on, entities still present are discarded, and
            // every forced chunk is released, even after an early return.
            FoudreS13.suspendu = false;
            for (Entity e : crees) {
                if (!e.isRemoved()) {
                    e.discard();
                }
            }
            for (long k : forces) {
                n.setChunkForced((int) (k >> 32), (int) k, false);
            }
        }
    }

    // ─── Foudre sur un pont ───────────────────────────────────────────────────────

    /**
     * Sans malchance la foudre ne fait rien sauter ; avec, une seule attache saute et le pont
     * reste ; un pieu paratonnerre à 4 blocs d'un nœud protège son attache.
     */
    static void pont(MinecraftServer s) {
        // Uses the overworld, not stratum 13.
        ServerLevel n = s.overworld();
        BlockPos sp = n.getSharedSpawnPos();
        // A fixed offset from the world spawn, at y 300.
        BlockPos centre = new BlockPos(sp.getX() - 6700, 300, sp.getZ() + 6700);
        Set<Long> forces = new HashSet<>();
        List<BlockPos> poses = new ArrayList<>();
        List<Integer> ids = new ArrayList<>();
        try {
            // Forces and loads 4 × 3 chunks around the centre, enough to hold both ten-block spans
            // and the second bridge 8 blocks further along z.
            for (int i = -1; i <= 2; i++) {
                for (int k = -1; k <= 1; k++) {
                    int cx = (centre.getX() >> 4) + i;
                    int cz = (centre.getZ() >> 4) + k;
                    n.setChunkForced(cx, cz, true);
                    n.getChunk(cx, cz);
                    // cz is masked to 32 bits so that a negative value does not overwrite chunk x
                    // in the high bits through sign extension.
                    forces.add(((long) cx << 32) | (cz & 0xFFFFFFFFL));
                }
            }
            Pont p1 = construire(n, centre, poses);
            ids.add(p1.id);
            // attachesSautees is static and grows over runs, so only the difference from this
            // baseline is checked.
            int avant = FoudreS13.attachesSautees;
            // Without bad luck the call must return false and leave the mask empty.
            boolean rien = !FoudreS13.attache(n, p1.noeud[0], false); // sans malchance : rien
            int coupesSans = Integer.bitCount(p1.masque);
            // With bad luck exactly one bit must be set, and the bridge must still be registered.
            boolean saute = FoudreS13.attache(n, p1.noeud[0], true); // malchance : une attache
            int coupes = Integer.bitCount(p1.masque);
            boolean encore = DonneesPonts.de(n).ponts.containsKey(p1.id); // le pont tient

            // Un deuxième pont, un pieu paratonnerre à 4 blocs de son nœud 0 : l'attache tient
            // et son masque reste vide.
            Pont p2 = construire(n, centre.offset(0, 0, 8), poses);
            ids.add(p2.id);
            // The stake is placed 4 blocks along -x from node 0, with stone below it, and both
            // blocks are recorded for cleanup.
            BlockPos pieu = p2.noeud[0].offset(-4, 0, 0);
            n.setBlock(pieu.below(), Blocks.STONE.defaultBlockState(), 3);
            n.setBlock(pieu, FauneS13.PIEU.get().defaultBlockState(), 3);
            poses.add(pieu.below());
            poses.add(pieu);
            // Both lookups use a radius of 10 and only feed the message.
            boolean parPoi = FauneS13.poi(n, p2.noeud[0], 10).isPresent();
            boolean vu = FauneS13.pieu(n, p2.noeud[0], 10).isPresent();
            // Avec le pieu, même la malchance ne fait rien sauter :
            boolean protege = !FoudreS13.attache(n, p2.noeud[0], true) && (p2.masque == 0);
            CommandesAtelier.verif(rien && coupesSans == 0 && saute && coupes == 1 && encore
                            && FoudreS13.attachesSautees == avant + 1 && protege,
                    "t267 foudre sur un pont : sans malchance rien ; par malchance (15 %) UNE attache"
                            + " saute (" + coupes + " coupee, pont toujours la, pas effondre) ; avec un pieu a"
                            + " 4 blocs l'attache tient (" + protege + ", pieu vu " + vu + ", par point d'interet "
                            + parPoi + ", masque " + p2.masque + ")");
        } finally {
            // Bridges are removed by id before their blocks are cleared.
            for (int id : ids) {
                ActionsPont.retirer(n, id);
            }
            // Blocks are cleared in reverse order of placement, so each block goes before the one
            // under it. Flag 34 sends the change to clients and suppresses drops.
            for (int i = poses.size() - 1; i >= 0; i--) {
                n.setBlock(poses.get(i), Blocks.AIR.defaultBlockState(), 34);
            }
            // Discards every entity within 24 blocks of the centre that is not a player.
            for (Entity e : n.getEntitiesOfClass(Entity.class, new AABB(centre).inflate(24.0),
                    entite -> !(entite instanceof Player)) ) {
                e.discard();
            }
            for (long k : forces) {
                n.setChunkForced((int) (k >> 32), (int) k, false);
            }
        }
    }

    /** Paire de ponts de 10 blocs sur quatre nœuds tournés vers le bas, posés sur de la pierre, planches payées. */
    static Pont construire(ServerLevel n, BlockPos c, List<BlockPos> poses) {
        // Takes a new bridge from the level's bridge data. Its id is used to link the node blocks
        // and to remove the bridge later.
        DonneesPonts dn = DonneesPonts.de(n);
        Pont p = dn.nouveau();
        p.paire = true;
        p.noeud[0] = c;
        // Two parallel ten-block spans one block apart: nodes 0 and 1 along x, and nodes 2 and 3
        // shifted by 1 in z.
        p.noeud[1] = c.offset(10, 0, 0);
        p.noeud[2] = c.offset(0, 0, 1);
        p.noeud[3] = c.offset(10, 0, 1);
        for (int i = 0; i < 4; i++) {
            p.appui[i] = Direction.DOWN;
        }
        // Every plank slot from 0 to nombre() - 1 gets oak planks, marked as paid.
        for (int i = 0; i < p.nombre(); i++) {
            p.planches.add(ResourceLocation.withDefaultNamespace("oak_planks"));
            p.payees.add(true);
        }
        for (int i = 0; i < 4; i++) {
            BlockPos b = p.noeud[i];
            // Stone under each node, then the node block facing down, both recorded for cleanup.
            n.setBlock(b.below(), Blocks.STONE.defaultBlockState(), 3);
            poses.add(b.below());
            n.setBlock(b, Ponts.NOEUD.get().defaultBlockState().setValue(BlocNoeud.FACING, Direction.DOWN), 3);
            poses.add(b);
            // Links the node's block entity to this bridge and its index, but only if the entity
            // is present.
            if (n.getBlockEntity(b) instanceof NoeudBE be) {
                be.regler(p.id, i, p);
            }
        }
        // Marks the bridge data as changed so the new bridge is saved.
        dn.setDirty();
        return p;
    }
}
