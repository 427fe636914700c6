/*
 * Exercises stratum 9 around TestsT180.centre(9). It checks village completeness and empty
 * squares, that VillageProche returns only real villages, the campfire of the nearest village, the
 * Trou9 radius and centre, and four registered command paths. It stops after one failed check if
 * the level or terrain is missing.
 */
package com.fentetia.hole.atelier;

import com.mojang.brigadier.CommandDispatcher;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.strate9.TerrainStrate9;
import com.fentetia.hole.strate9.Trou9;
import com.fentetia.hole.strate9.VillageProche;
import com.fentetia.hole.strate9.Villages9;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

/**
 * Lot 204 : les villages de la strate 9, la recherche du village proche, le puits d'os (Trou9)
 * et les commandes associees.
 */
final class TestsT204 {
    private TestsT204() {}

    static void lancer(MinecraftServer s) {
        ServerLevel n = s.getLevel(TestsT180.NIVEAUX.get(9));
        TerrainStrate9 t = TerrainStrate9.actuel();
        if (n == null || t == null) {
            CommandesAtelier.verif(false, "t204 : S9 absente");
            return;
        }
        int[] c = TestsT180.centre(9);
        List<Villages9.Village> vs = Villages9.pres(t, c[0], c[1], 1500);
        CommandesAtelier.verif(vs.size() >= 3, "villages S9 : " + vs.size() + " vrais villages a moins de 1500 blocs");
        int mauvais = 0;
        int ruines = 0;
        for (Villages9.Village v : vs) {
            // A village is incomplete if it has fewer than 5 houses, 4 to 8 inhabitants is not
            // met, it has no stalls, or it has fewer than 3 mats.
            if (v.maisons.size() < 5 || v.habitants < 4 || v.habitants > 8 || v.etals.isEmpty()
                    || v.mats.size() < 3) {
                mauvais++;
            }
            // La place est faite pour etre habitee : aucune ruine ordinaire dessus.
            for (TerrainStrate9.Bat b : t.bats(v.x - 28, v.z - 28, v.x + 28, v.z + 28)) {
                // Floating, island and ceiling buildings are not ground ruins, so they never count
                // against the square.
                boolean sol = b.mode != TerrainStrate9.Mode.FLOTTANT && b.mode != TerrainStrate9.Mode.ILE
                        && b.mode != TerrainStrate9.Mode.PLAFOND;
                if (sol && !v.maisons.contains(b) && v.dist(b.ox, b.oz) < 36) {
                    ruines++;
                }
            }
        }
        CommandesAtelier.verif(mauvais == 0, "villages S9 : 5+ maisons, 4 a 8 Amasa, etals et fanions (" + mauvais + " incomplets)");
        CommandesAtelier.verif(ruines == 0, "villages S9 : aucune ruine ordinaire sur la place (" + ruines + ")");
        // VillageProche ne doit renvoyer que de vrais villages.
        int faux = 0;
        for (int k = 0; k < 40; k++) {
            // Forty probes step along a diagonal, x from −700 to +743 and z from −450 to +447
            // around the centre, each searching within 40 blocks.
            double x = c[0] + 37.0 * k - 700;
            double z = c[1] + 23.0 * k - 450;
            VillageProche.Village v = VillageProche.chercher(t, x, z, 40);
            // A result counts as false when Villages9.dans finds no village at its coordinates.
            if (v != null && Villages9.dans(t, v.x(), v.z()) == null) {
                faux++;
            }
        }
        CommandesAtelier.verif(faux == 0, "village proche : seulement de vrais villages (" + faux + " faux)");
        // Le village le plus proche du centre : feu de camp au centre de sa place.
        VillageProche.Village pv = VillageProche.chercher(t, c[0], c[1], 2000);
        if (pv != null) {
            BlockPos f = pv.vrai().feu();
            // The chunk is loaded first, so getBlockState reads the generated block.
            n.getChunk(f.getX() >> 4, f.getZ() >> 4);
            CommandesAtelier.verif(n.getBlockState(f).is(Blocks.CAMPFIRE),
                  "village S9 : feu de camp au centre de la place en " + f.toShortString()
                          + " (" + n.getBlockState(f) + ")");
            HoleMod.LOGGER.info("[t204] village {} maisons, {} Amasa, feu {}",
                    pv.batisses(), pv.vrai().habitants, f.toShortString());
        }
        // Rayon du puits d'os au sol de la Cite, et son centre dans la zone du puits.
        int[] tc = Trou9.centre(t);
        // The radius must lie strictly between 15 and 60.
        double r = Trou9.bord(t, 0);
        CommandesAtelier.verif(r > 15 && r < 60, "trou9 : rayon du puits d'os au sol de la Cite " + (int) r);
        CommandesAtelier.verif(t.ossuaire.zoneS9(tc[0], tc[1]) != null,
              "trou9 : le centre " + tc[0] + " " + tc[1] + " est dans le puits");
        CommandDispatcher<CommandSourceStack> d = s.getCommands().getDispatcher();
        int cmd = 0;
        for (List<String> ch : List.of(
                List.of("fentetia_hole", "tp", "trou9"),
                List.of("fentetia_hole", "tp", "s10"),
                List.of("fentetia_hole", "trou9", "proche"),
                List.of("fentetia_hole", "village", "proche"))) {
            // Each path of literal names must resolve to a node in the dispatcher. All four must
            // exist.
            cmd += d.findNode(ch) != null ? 1 : 0;
        }
        CommandesAtelier.verif(cmd == 4, "commandes t204 : tp trou9, tp s10, trou9 proche, village proche (" + cmd + "/4)");
    }
}
