/*
 * Checks the S9 nearby-village search and landing, then counts long S9 journal stories, reporting
 * each through verif. The search runs on the current TerrainStrate9 from the S9 centre, the
 * landing point comes from atterrissage and is tested with sur, and the story count runs even when
 * S9 is absent.
 */
package com.fentetia.hole.atelier;

import static com.fentetia.hole.atelier.CommandesAtelier.verif;

import com.fentetia.hole.HoleMod;
import com.fentetia.hole.journal.HistoiresJournaux;
import com.fentetia.hole.strate9.TerrainStrate9;
import com.fentetia.hole.strate9.VillageProche;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/**
 * Tests du village proche en S9 : la recherche, la pose sure au bord du
 * village, le rayon respecte, et la longueur des carnets de S9.
 */
final class TestsT186 {

    private TestsT186() {
    }

    static void lancer(MinecraftServer s) {
        ServerLevel n = s.getLevel(TestsT180.NIVEAUX.get(9));
        TerrainStrate9 t = TerrainStrate9.actuel();
        // Needs both the S9 level and current terrain; otherwise a single failure is reported.
        if (n != null && t != null) {
            int[] c = TestsT180.centre(9);
            long t0 = System.nanoTime();
            // Search within 2000 blocks of the S9 centre; a found village must have at least five
            // buildings.
            VillageProche.Village v = VillageProche.chercher(t, c[0], c[1], 2000);
            long ms = (System.nanoTime() - t0) / 1_000_000;
            verif(v != null && v.batisses() >= 5,
                    "village proche : un village trouve en S9 (" + (v == null ? "rien" : v.batisses() + " batisses")
                            + ", " + ms + " ms)");
            // La recherche ne charge aucun troncon : elle doit rester rapide.
            verif(ms < 2000, "village proche : recherche sans charger de troncon (" + ms + " ms)");
            if (v != null) {
                BlockPos p = VillageProche.atterrissage(n, t, v);
                // Only horizontal distance from the village point is measured.
                double d = Math.hypot(p.getX() - v.x(), p.getZ() - v.z());
                verif(VillageProche.sur(n, p),
                        "village proche : pose sure (sol porteur, 2 blocs d'air) en " + p.toShortString());
                // The landing may lie up to 40 blocks beyond the village core radius.
                verif(d < v.coeur().rayon + 40,
                        "village proche : pose au bord du village (" + (int) d + " blocs)");
                HoleMod.LOGGER.info("[village] {} batisses, pose {}", v.batisses(), p.toShortString());
            }
            // A 16-block search must find nothing or a village within 17 blocks, leaving one block
            // of slack.
            VillageProche.Village loin = VillageProche.chercher(t, c[0], c[1], 16);
            verif(loin == null || Math.hypot(loin.x() - c[0], loin.z() - c[1]) <= 17,
                    "village proche : le rayon est respecte");
        } else {
            verif(false, "village proche : S9 absente");
        }
        // Counts S9 stories with twenty pages or more.
        long longs = HistoiresJournaux.PAR_STRATE.get(9).stream()
                .filter(h -> h.pages().size() >= 20).count();
        verif(longs >= 8, "carnets S9 : au moins 8 recits de 20 pages ou plus (" + longs + ")");
    }

}
