/*
 * Scripts a capture series in stratum S14 as a chain of steps handed to VraiUsage.e, each followed
 * by VraiUsage.sync. serie checks that the series is selected, then in one step loads the
 * fulgurite, terrain and level into static fields, fixes the tide at 0.5 and builds a hand-made
 * scene through scene. Later steps switch the algae state with algues and shoot views through cam
 * and sequence at tide phases 0.5 and 0, then bande shoots along the fulgurite's path on the S13
 * and S14 sides. Camera points are passed as suppliers, so they are read from the static fields
 * only inside the steps, and a null fulgurite makes cam, sequence and algues skip their work.
 */
package com.fentetia.hole.faune.s13.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.fentetia.hole.client.PassageClient;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate13.FoudreS13;
import com.fentetia.hole.strate14.AlgueRuban;
import com.fentetia.hole.strate14.Fulgurite14;
import com.fentetia.hole.strate14.Maree14;
import com.fentetia.hole.strate14.Strate14;
import com.fentetia.hole.strate14.TerrainStrate14;
import com.fentetia.hole.strate14.Trou13;

import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Serie t298 en S14 : une scene posee a la main (vase, deux marches, varechs,
 * algues) vue a maree haute puis a maree basse, le varech et l'algue naturels
 * du monde, puis le voile nuageux autour de la fulgurite.
 */
final class VraiUsageAlguesS14 {
    private VraiUsageAlguesS14() {}

    /**
     * Every capture name starts with this, e.g. t298_vrai_varech_cote_haute.
     */
    static final String PREFIXE = "t298_vrai_";

    /**
     * Null before the series starts and after a failed start; cam, sequence and algues test it
     * first and then do nothing.
     */
    static Fulgurite14 fulgurite;
    static TerrainStrate14 terrain;
    static ServerLevel niveau;
    /**
     * Scene corner set by scene on the ground column found eight blocks from the plain; sol holds
     * its y.
     */
    static BlockPos origine;
    static int sol;
    static BlockPos marche;
    static BlockPos varechMarche;
    static BlockPos varechSol;
    /**
     * Five algae positions filled by scene; entries stay null until it has run, and algues writes
     * a block at each.
     */
    static BlockPos[] algues = new BlockPos[5];
    /**
     * Natural kelp and alga found by chercherFlore; either may be null when none was found.
     */
    static BlockPos varechNat;
    static BlockPos algueNat;

    /**
     * Offsets go on origine's x and z but on sol for y: with origine (104, 62, -7), point(0, 1, 0)
     * is (104, 63, -7), a block corner, not a centre.
     */
    static Vec3 point(double dx, double dy, double dz) {
        return new Vec3(origine.getX() + dx, sol + dy, origine.getZ() + dz);
    }

    /**
     * Null in gives null out, so a supplier that returns it directly makes cam skip the shot.
     */
    static Vec3 centre(BlockPos p, double hauteur) {
        return p == null ? null : new Vec3(p.getX() + 0.5, p.getY() + hauteur, p.getZ() + 0.5);
    }

    /**
     * One shot in synced steps: teleport the player as a spectator, an empty step carrying only
     * prog, hand eye and target to poserCam on the client queue, capture, then give the camera
     * back to the player.
     */
    static void cam(String nom, boolean s14, Supplier<Vec3> pos, Supplier<Vec3> vise, int prog) {
        VraiUsage.e(1, s -> {
            if (fulgurite == null || pos.get() == null) {
                return;
            }
            ServerPlayer j = VraiUsage.J(s);
            Vec3 o = pos.get();
            j.setGameMode(GameType.SPECTATOR);
            // The feet go 1.62 below o, the standing eye height, so the eye lands on o; s14 picks
            // the stratum level that receives the teleport.
            j.teleportTo(s14 ? Strates.strate14(s) : Strates.strate13(s), o.x, o.y - 1.62, o.z,
                    j.getYRot(), j.getXRot());
        });
        VraiUsage.sync();
        // No work here; only the count prog differs between shots: 60 or 80 for the first shot of
        // a run, 10 to 40 for the others.
        VraiUsage.e(prog, s -> {
        });
        VraiUsage.sync();
        VraiUsage.e(1, s -> {
            // vise is read only in this step, so its null check sits here.
            if (fulgurite == null || pos.get() == null || vise.get() == null) {
                return;
            }
            Vec3 o = pos.get();
            Vec3 v = vise.get();
            // o and v are read in this server step and captured as values before the client task
            // is queued.
            VraiUsage.CLIENT.add(() -> VraiUsageCarnetsS13.poserCam(o, v));
        });
        VraiUsage.sync();
        CaptureS13.etape(PREFIXE + nom, 8, null);
        if (nom.startsWith("nuage")) {
            // On note ou est l'oeil et ce que dit le moteur (brouillard,
            // bascule du passage, temps de jeu).
            VraiUsage.e(1, s -> VraiUsage.CLIENT.add(() -> {
                Minecraft m = Minecraft.getInstance();
                Vec3 e = m.gameRenderer.getMainCamera().getPosition();
                // BlockPos.containing floors the eye coordinates, so the logged block state is the
                // block the eye is inside.
                CaptureS13.journal(String.format(Locale.ROOT,
                        "[vrai] t298 %s : oeil %.1f %.1f %.1f dans %s ; brouillard %.1f..%.1f ; bascule en cours %b ; temps %d",
                        nom, e.x, e.y, e.z,
                        m.level.getBlockState(BlockPos.containing(e)),
                        RenderSystem.getShaderFogStart(),
                        RenderSystem.getShaderFogEnd(),
                        PassageClient.enCours(), m.level.getGameTime()));
            }));
            VraiUsage.sync();
        }
        // The camera entity goes back to the local player after each shot, so the next shot starts
        // from the player's own view.
        VraiUsage.e(1, s -> VraiUsage.CLIENT.add(
                () -> Minecraft.getInstance()
                        .setCameraEntity(Minecraft.getInstance().player)));
        VraiUsage.sync();
    }

    /**
     * Fixed camera for a run of frames: after poserCam, one unnamed capture step with 10, then
     * images named frames with 3 each. Unlike cam it does not teleport the player, and only
     * fulgurite is checked before pos and vise are read.
     */
    static void sequence(String nom, Supplier<Vec3> pos, Supplier<Vec3> vise, int images) {
        VraiUsage.e(1, s -> {
            if (fulgurite == null) {
                return;
            }
            Vec3 o = pos.get();
            Vec3 v = vise.get();
            VraiUsage.CLIENT.add(() -> VraiUsageCarnetsS13.poserCam(o, v));
        });
        VraiUsage.sync();
        CaptureS13.etape(null, 10, null);
        for (int i = 0; i < images; i++) {
            // %02d pads the index: frame 7 of ondulation_haute is t298_vrai_ondulation_haute_07,
            // and 16 images give _00 to _15.
            CaptureS13.etape(PREFIXE + nom + String.format(Locale.ROOT, "_%02d", i), 3, null);
        }
        VraiUsage.e(1, s -> VraiUsage.CLIENT.add(
                () -> Minecraft.getInstance()
                        .setCameraEntity(Minecraft.getInstance().player)));
        VraiUsage.sync();
    }

    /** Pose l'etat exact du ruban, immerge ou non, sur chaque algue de la scene. */
    static void algues(boolean immergees) {
        VraiUsage.e(1, s -> {
            if (fulgurite == null) {
                return;
            }
            // All five positions must have been set by scene; each block is replaced from the
            // default state, so any other property of the alga returns to its default.
            for (BlockPos p : algues) {
                // UPDATE_CLIENTS sends the change to clients and UPDATE_KNOWN_SHAPE skips
                // neighbour shape updates, so the blocks around are not reshaped.
                niveau.setBlock(p, Strate14.ALGUE.get().defaultBlockState()
                        .setValue(AlgueRuban.IMMERGEE, immergees), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            }
        });
        VraiUsage.sync();
    }

    /** Chunks, sol, varechs ; les naturels sont cherches par chercherFlore. */
    static void scene(MinecraftServer s) {
        // VraiUsageS14's helpers are given these fields before reperes runs; plaine is cleared
        // first so a plain from an earlier run cannot be read back.
        VraiUsageS14.fulgurite = fulgurite;
        VraiUsageS14.terrain = terrain;
        VraiUsageS14.niveau = niveau;
        VraiUsageS14.plaine = null;
        VraiUsageS14.reperes(s);
        Vec3 p = VraiUsageS14.plaine;
        // Loads the 7 by 7 chunks around the plain; floor and then >> 4 give the chunk, rounding
        // negatives down: x -20.3 floors to -21, and -21 >> 4 is -2.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                niveau.getChunk((Mth.floor(p.x) >> 4) + dx, (Mth.floor(p.z) >> 4) + dz);
            }
        }

        // Les naturels : le varech en flore[6], l'algue en flore[5].
        VraiUsageS14.flore = new BlockPos[8];
        // The array set just above is fresh, so nothing from an earlier search is kept; slots
        // still null are logged as -.
        VraiUsageS14.chercherFlore(niveau, p);
        varechNat = VraiUsageS14.flore[6];
        algueNat = VraiUsageS14.flore[5];

        // La parcelle de la scene : a huit blocs de la plaine, le long de
        // l'axe de la fulgurite.
        int ox = Mth.floor(p.x + fulgurite.ax * 8.0);
        // Example: plain x 100.2 and fulgurite.ax 0.6 give 100.2 + 4.8 = 105.0, so ox is 105.
        int oz = Mth.floor(p.z + fulgurite.az * 8.0);
        TerrainStrate14.Col c = terrain.col(ox, oz);
        // origine sits at the ground height itself, and the scene floor is rewritten at that y.
        sol = c.sol;
        origine = new BlockPos(ox, sol, oz);
        // Covers dx and dz from -3 to 9, one block past the -2..8 area built below.
        for (int dx = -3; dx <= 9; dx++) {
            for (int dz = -3; dz <= 9; dz++) {
                niveau.getChunk((ox + dx) >> 4, (oz + dz) >> 4);
            }
        }

        // La scene : vase par terre parsemee de trempee, deux marches.
        BlockState vase = Strate14.VASE.get().defaultBlockState();
        BlockState eau = Strate14.TREMPEE.get().defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();
        final int flag = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;
        for (int dx = -2; dx <= 8; dx++) {
            for (int dz = -2; dz <= 8; dz++) {
                // Six layers of air above the floor clear what the terrain had there, so steps and
                // plants stand in open space.
                for (int y = sol + 1; y <= sol + 6; y++) {
                    niveau.setBlock(new BlockPos(ox + dx, y, oz + dz), air, flag);
                }
                // + binds tighter than &, so the test is (dx + 3*dz) & 3, zero when the sum is a
                // multiple of four, negatives included: dx 1, dz 1 gives 4 and trempee; dx 2, dz 0
                // gives 2 and vase; dx -2, dz 2 gives 4 and trempee.
                niveau.setBlock(new BlockPos(ox + dx, sol, oz + dz), (dx + dz * 3 & 3) == 0 ? eau : vase, flag);
                niveau.setBlock(new BlockPos(ox + dx, sol - 1, oz + dz), vase, flag);
            }
        }
        // Premiere marche : varech dessus, a l'ouest au sol et au sud.
        marche = new BlockPos(ox + 3, sol + 1, oz + 3);
        niveau.setBlock(marche, eau, flag);
        // The block east of the step is two high, so the step has a taller neighbour.
        niveau.setBlock(marche.east(), eau, flag);
        niveau.setBlock(marche.east().above(), eau, flag);
        varechMarche = marche.above();
        varechSol = marche.west();
        niveau.setBlock(varechMarche, Strate14.VARECH.get().defaultBlockState(), flag);
        niveau.setBlock(varechSol, Strate14.VARECH.get().defaultBlockState(), flag);
        // The third kelp, south of the step, is kept in no field, so no camera aims at it by name.
        niveau.setBlock(marche.south(), Strate14.VARECH.get().defaultBlockState(), flag);
        // Seconde marche au fond, deux blocs de haut, varech au sommet.
        BlockPos sombre = new BlockPos(ox + 6, sol + 1, oz + 6);
        niveau.setBlock(sombre, eau, flag);
        niveau.setBlock(sombre.above(), eau, flag);
        niveau.setBlock(sombre.above().above(), Strate14.VARECH.get().defaultBlockState(), flag);
        // Les positions des algues ; la derniere contre la marche du fond.
        for (int i = 0; i < algues.length; i++) {
            // i & 1 alternates z between oz + 6 and oz + 5: i 0 at (ox+1, oz+6), i 1 at (ox+2,
            // oz+5), i 2 at (ox+3, oz+6), all at sol + 1.
            algues[i] = new BlockPos(ox + 1 + i, sol + 1, oz + 6 - (i & 1));
        }
        // Overwrites the fifth slot, which the loop placed at (ox+5, oz+6), with (ox+5, oz+5),
        // diagonally beside the back step.
        algues[algues.length - 1] = sombre.west().north();

        // Only the first alga is logged; a natural position missing from the search shows as -.
        CaptureS13.journal(String.format(Locale.ROOT,
                "[vrai] t298 scene : sol y %d en %d %d ; marche %s, varech %s / %s ; algues %s"
                        + ".. ; naturels : varech %s, algue %s",
                sol, ox, oz, marche.toShortString(), varechMarche.toShortString(),
                varechSol.toShortString(), algues[0].toShortString(),
                varechNat == null ? "-" : varechNat.toShortString(),
                algueNat == null ? "-" : algueNat.toShortString()));
    }

    /** Sept plans de la scene, a la phase courante de la maree. */
    static void vuesScene(String cycle) {
        // The first shot carries 60 and the six others 20; each eye is an offset from a block
        // centre aimed at a point on the same block, e.g. varech_dessus looks down from 3.2 above.
        cam("varech_plongee_" + cycle, true, () -> centre(varechMarche, 0).add(-1.6, 2.3, -1.3),
                () -> centre(varechMarche, -0.3), 60);
        cam("varech_cote_" + cycle, true, () -> centre(varechMarche, 0).add(-2.6, 0.6, 1.9),
                () -> centre(varechMarche, -0.4), 20);
        cam("varech_rasant_" + cycle, true, () -> centre(varechSol, 0).add(-2.4, 0.15, -0.9),
                () -> centre(varechSol, 0).add(1.0, -0.1, 0.3), 20);
        cam("varech_dessus_" + cycle, true, () -> centre(varechMarche, 0).add(0.2, 3.2, 0.3),
                () -> centre(varechMarche, -0.5), 20);
        cam("algues_34_" + cycle, true, () -> centre(algues[2], 0).add(-2.2, 1.4, -3.0),
                () -> centre(algues[2], 0.4), 20);
        cam("algues_bloc_sombre_" + cycle, true, () -> centre(algues[4], 0).add(-1.8, 1.9, -1.6),
                () -> centre(algues[4], 0.2).add(0.6, 0, 0.6), 20);
        cam("algues_contre_plongee_" + cycle, true, () -> centre(algues[2], 0).add(-1.6, 0.2, -1.4),
                () -> centre(algues[2], 0.9), 20);
    }

    /** Le varech et l'algue naturels trouves par chercherFlore. */
    static void vuesNaturelles(String cycle) {
        // Eyes come from VraiUsageS14.pres on the natural block; when the block was not found,
        // centre makes the target null and cam skips its camera step.
        cam("varech_naturel_" + cycle, true, () -> VraiUsageS14.pres(varechNat, 2.4, 50.0),
                () -> centre(varechNat, 0), 40);
        cam("algue_naturelle_" + cycle, true, () -> VraiUsageS14.pres(algueNat, 2.4, 25.0),
                () -> centre(algueNat, 0.4), 40);
    }

    /**
     * La prise du parcours de la fulgurite la plus proche de la hauteur k,
     * en laissant de cote les prises de type 2.
     */
    static int[] prise(int k) {
        // Linear scan kept by strict <, so the earlier entry wins a tie; entries are read as x, y,
        // z, type. For k -48, heights -50 and -47 give distances 2 and 1, so -47 is chosen. Null
        // results when parcours is empty or all entries are type 2.
        int[] bonne = null;
        for (int[] p : fulgurite.parcours) {
            if (p[3] == 2) {
                continue;
            }
            if (bonne == null || Math.abs(p[1] - k) < Math.abs(bonne[1] - k)) {
                bonne = p;
            }
        }
        return bonne;
    }

    /** Un oeil pres de la prise, deplace de recul vers l'axe de la fulgurite, a la hauteur donnee. */
    static Vec3 enFace(int[] p, double recul, double hauteur) {
        // Horizontal vector from the block centre to the axis at that height; a squared length
        // under 1e-4 (0.01 blocks) means the centre is on the axis, and +x is used. Block (10,
        // -48, 4) with axis (12.5, 4.5), recul 1.7, hauteur 0.9: dir (1, 0, 0), eye (12.2, -47.1,
        // 4.5).
        double ax = fulgurite.cx(p[1]);
        double az = fulgurite.cz(p[1]);
        Vec3 dir = new Vec3(ax - (p[0] + 0.5), 0, az - (p[2] + 0.5));
        dir = dir.lengthSqr() < 1e-4 ? new Vec3(1, 0, 0) : dir.normalize();
        return new Vec3(p[0] + 0.5 + dir.x * recul, p[1] + hauteur, p[2] + 0.5 + dir.z * recul);
    }

    /** Le centre de la prise, decale vers S14 au besoin. */
    static Vec3 cq(int[] p, double profondeur, boolean s14) {
        // profondeur is added to the block's bottom y; 356 is the same shift that s14 applies.
        return new Vec3(p[0] + 0.5, p[1] + profondeur + (s14 ? 356 : 0), p[2] + 0.5);
    }

    /** Le voile nuageux, cote S13 puis cote S14, avec et sans vision nocturne. */
    static void bande() {
        // Every name here starts with nuage, so cam logs fog and passage state for all eight
        // shots. S14 eyes are computed on parcours coordinates and shifted by s14, and their
        // targets by cq with true.
        VraiUsagePassageS14.fulgurite = fulgurite;
        VraiUsagePassageS14.nv(true);
        cam("nuage_s13_dedans_nv", false, () -> enFace(prise(-48), 1.7, 0.9), () -> cq(prise(-48), 0.5, false), 60);
        cam("nuage_s13_racine_contre_nv", false, () -> enFace(prise(-46), 0.9, 0.4), () -> cq(prise(-46), 1.6, false), 10);
        // The eye uses the entry nearest -40, raised by 4, while the target uses the one nearest
        // -43, so the view looks down the path.
        cam("nuage_s13_bord_haut_nv", false, () -> enFace(prise(-40), 2.0, 4.0), () -> cq(prise(-43), 0, false), 10);
        VraiUsagePassageS14.nv(false);
        cam("nuage_s13_dedans", false, () -> enFace(prise(-48), 1.7, 0.9), () -> cq(prise(-48), 0.5, false), 10);

        VraiUsagePassageS14.nv(true);
        cam("nuage_s14_dedans_nv", true, () -> s14(enFace(prise(-61), 1.7, 0.9)), () -> cq(prise(-61), 0.5, true), 80);
        cam("nuage_s14_racine_contre_nv", true, () -> s14(enFace(prise(-63), 0.9, 0.4)), () -> cq(prise(-63), 1.6, true), 10);
        // The eye sits 3.5 below the entry nearest -67 and aims at the one nearest -64, so the
        // shot looks up.
        cam("nuage_s14_dessous_nv", true, () -> s14(enFace(prise(-67), 1.2, -3.5)), () -> cq(prise(-64), 0.5, true), 10);
        VraiUsagePassageS14.nv(false);
        cam("nuage_s14_dedans", true, () -> s14(enFace(prise(-61), 1.7, 0.9)), () -> cq(prise(-61), 0.5, true), 10);
    }

    /** Le decalage S13 -> S14 d'un point. */
    static Vec3 s14(Vec3 v) {
        return v.add(0, 356.0, 0);
    }

    static void serie() {
        // Nothing is queued unless CaptureS13.SEUL is non-empty and retenue accepts t298_vrai.
        if (CaptureS13.SEUL.isEmpty() || !CaptureS13.retenue("t298_vrai")) {
            return;
        }
        VraiUsage.e(40, s -> {
            CaptureS13.vider();
            CaptureS13.grimpeursVider();
            // Pas d'eclairs pendant la serie.
            FoudreS13.suspendu = true;
            fulgurite = Trou13.fulgurite();
            terrain = TerrainStrate14.actuel();
            niveau = Strates.strate14(s);
            // Clearing fulgurite here makes each later cam, sequence and algues step return at
            // once.
            if (fulgurite == null || !fulgurite.ok || terrain == null || niveau == null) {
                CaptureS13.journal("[vrai] t298 : pas de fulgurite ou de S14, serie annulee");
                fulgurite = null;
                return;
            }
            // VraiUsage.N points at S14 for the series and back at S13 in the last step.
            VraiUsage.N = niveau;
            ServerPlayer j = VraiUsage.J(s);
            j.setGameMode(GameType.SPECTATOR);
            j.removeAllEffects();
            // On part a maree haute ; le mode survie revient a la fin.
            Maree14.fixerPhase(s, 0.5);
            scene(s);
            // The player starts three blocks above the first step's centre, facing yaw 0, pitch
            // 30.
            Vec3 d = centre(marche, 3);
            j.teleportTo(niveau, d.x, d.y, d.z, 0f, 30f);
        });
        VraiUsage.sync();
        // Empty step whose count of 200 separates the build from the first shots.
        VraiUsage.e(200, s -> {
        });
        VraiUsage.sync();

        algues(true);
        // The logged water height can be set against sol to tell whether the scene is under water
        // at phase 0.5.
        VraiUsage.e(100, s -> CaptureS13.journal(String.format(Locale.ROOT,
                "[vrai] t298 maree haute : eau a y %.2f (sol de la scene %d)",
                Maree14.hauteur(niveau), sol)));
        VraiUsage.sync();
        vuesScene("haute");
        sequence("ondulation_haute", () -> centre(algues[2], 0).add(-1.5, 0.7, -1.9),
                () -> centre(algues[2], 0.5), 16);
        vuesNaturelles("haute");
        // Same views again between nv(true) and nv(false), with names ending in _nv.
        VraiUsageS14.nv(true);
        vuesScene("haute_nv");
        sequence("ondulation_haute_nv", () -> centre(algues[1], 0).add(-0.9, 0.6, -1.4),
                () -> centre(algues[1], 0.55), 16);
        VraiUsageS14.nv(false);

        // Maree basse : les memes vues, algues hors de l'eau.
        VraiUsage.e(1, s -> Maree14.fixerPhase(s, 0));
        VraiUsage.sync();
        // Empty hold of 100 after the phase change, before the algae are set dry.
        VraiUsage.e(100, s -> {
        });
        VraiUsage.sync();
        algues(false);
        vuesScene("basse");
        VraiUsageS14.nv(true);
        vuesScene("basse_nv");
        vuesNaturelles("basse_nv");
        VraiUsageS14.nv(false);

        // Algues remises a l'etat immerge alors que la maree reste basse.
        algues(true);
        // Eight frames from the same eye and target as ondulation_haute, with wet-state algae at
        // low tide.
        sequence("ondulation_air", () -> centre(algues[2], 0).add(-1.5, 0.7, -1.9),
                () -> centre(algues[2], 0.5), 8);

        bande();

        // fulgurite is not checked here, so this reset runs even after a failed start.
        VraiUsage.e(2, s -> {
            VraiUsage.N = Strates.strate13(s);
            VraiUsage.J(s).setGameMode(GameType.SURVIVAL);
            CaptureS13.journal("[vrai] t298 : fini");
        });
        VraiUsage.sync();
    }
}
