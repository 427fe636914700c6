package com.fentetia.hole.atelier;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate7.TerrainStrate7;
import com.fentetia.hole.strate8.Entree8;
import com.fentetia.hole.strate8.NuageEntree8;
import com.fentetia.hole.strate8.TerrainStrate8;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * T133 — Le nuage de l'entree 8.
 *
 * <p>Le nuage est genere au fond du puits 8 cote strate 7, il se repose dans un chunk
 * existant d'ou on l'a retire, un second passage ne pose plus rien, et aucun coussin de
 * nuage ne reste au pied de l'escalier de la strate 8.
 */
final class TestsT133 {

    private TestsT133() {
    }

    /**
     * Stops with a failed check when strate 7 or its terrain is unavailable, since every step
     * needs both.
     */
    static void lancer(MinecraftServer s) {
        ServerLevel n = s.getLevel(Strates.STRATE_7);
        TerrainStrate7 t = TerrainStrate7.actuel();
        if (n == null || t == null) {
            CommandesAtelier.verif(false, "t133 : strate 7 indisponible");
            return;
        }

        // 1) Le generateur place le nuage au fond du puits 8, cote S7.
        int y = -40;
        int gen = 0;
        // Eight samples 45 degrees apart round the shaft 8 centre, read from the generator's
        // columns rather than the world. Six of 8 must be cloud, so two may miss.
        for (int i = 0; i < 8; i++) {
            double a = i * Math.PI / 4.0;
            // The radius is Entree8.pic at y + 356, so pic(316) for y = -40, plus 6.
            double r = Entree8.pic(y + 356) + 4.5 + 1.5;
            int x = (int) Math.floor(t.trou8X + Math.cos(a) * r);
            int z = (int) Math.floor(t.trou8Z + Math.sin(a) * r);
            if (t.bloc(t.colonne(x, z), y).is(TerrainStrate7.nuage().getBlock())) {
                gen++;
            }
        }
        CommandesAtelier.verif(gen >= 6, "t133 : nuage genere au fond du puits 8 cote S7 : "
            + gen + "/8");

        // 2) On retire le nuage d'un chunk du puits (y -64..-36), puis on le repose deux fois :
        //    le premier passage doit poser des blocs, le second aucun.
        BlockPos c0 = BlockPos.containing(
            t.trou8X + Entree8.pic(320.0) + 3.0, 0.0, t.trou8Z);
        // The chunk holding the point pic(320) + 3 east of the shaft centre.
        LevelChunk c = n.getChunkAt(c0);
        int vide = 0;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                // Only y -64 to -36 is cleared. vide counts the removed blocks and is shown beside
                // the count placed back.
                for (int yy = -64; yy <= -36; yy++) {
                    m.set(c.getPos().getMinBlockX() + lx, yy, c.getPos().getMinBlockZ() + lz);
                    if (n.getBlockState(m).is(TerrainStrate7.nuage().getBlock())) {
                        n.setBlock(m, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                        vide++;
                    }
                }
            }
        }
        // The first repair must place blocks and the second none, so running it again on the same
        // chunk adds nothing.
        int pose = NuageEntree8.reparer(n, t, c);
        int encore = NuageEntree8.reparer(n, t, c);
        CommandesAtelier.verif(pose > 0 && encore == 0,
            "t133 : nuage du puits repose dans un monde existant : " + pose + "/" + vide
                + " (2e passage " + encore + ")");

        // 3) Dans le vrai monde : le nuage est present au fond du puits cote S7, et absent
        //    au pied de l'escalier S8 (y 174).
        ServerLevel n8 = s.getLevel(Strates.STRATE_8);
        TerrainStrate8 t8 = TerrainStrate8.actuel();
        int vu7 = 0;
        int vu8 = 0;
        for (int i = 0; i < 8; i++) {
            // Angles are shifted by 0.2 radians so these samples fall between the step 1 points.
            double a = i * Math.PI / 4.0 + 0.2;
            double r7 = Entree8.pic(y + 356) + 4.5 + 1.5;
            if (n.getBlockState(BlockPos.containing(
                    t.trou8X + Math.cos(a) * r7, y, t.trou8Z + Math.sin(a) * r7))
                .is(TerrainStrate7.nuage().getBlock())) {
                vu7++;
            }
            // When strate 8 or its terrain is missing, vu8 stays 0 and the last check passes.
            if (n8 != null && t8 != null) {
                // Ring at pic(174) + 7 around the strate 8 entrance, at y 174.
                double r8 = Entree8.pic(174.0) + 4.5 + 2.5;
                if (n8.getBlockState(BlockPos.containing(
                        t8.ex + Math.cos(a) * r8, 174.0, t8.ez + Math.sin(a) * r8))
                    .is(TerrainStrate7.nuage().getBlock())) {
                    vu8++;
                }
            }
        }
        CommandesAtelier.verif(vu7 >= 6, "t133 : nuage pose dans le vrai monde, fond du puits"
            + " S7 : " + vu7 + "/8");
        CommandesAtelier.verif(vu8 == 0,
            "t237 : plus de coussin de nuage au pied de l'escalier S8 (y 174) : "
                + vu8 + "/8");
    }
}
