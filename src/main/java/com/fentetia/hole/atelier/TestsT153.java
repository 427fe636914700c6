/*
 * Checks stratum 9 content. The dimension must be loaded, and the five engraved marble blocks must
 * match the inscription and be registered in order. Marble must be harder than stone and
 * deepslate, and the stair, slab, wall and recipe sets must exist. The quay relic must appear in
 * at least four stratum 8 loot tables. The terrain must put the city square at the quay station,
 * the platform speed must ease at both ends, and the S8/S9 link must point the right way. Terrain
 * checks run only when TerrainStrate9.actuel and Quai9.station both return non-null.
 */
package com.fentetia.hole.atelier;

import com.fentetia.hole.strate.Raccord;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate9.PlateformeQuai;
import com.fentetia.hole.strate9.Quai9;
import com.fentetia.hole.strate9.Strate9;
import com.fentetia.hole.strate9.TerrainStrate9;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Blocks;

/** T153 : la strate 9. USAGE INTERNE. */
final class TestsT153 {
    private TestsT153() {}

    /**
     * Plain substring search in a fentetia_hole resource; a word anywhere in the file matches. A
     * missing resource or a read failure gives false.
     */
    private static boolean contient(MinecraftServer s, String chemin, String mot) {
        return s.getResourceManager()
                .getResource(ResourceLocation.fromNamespaceAndPath("fentetia_hole", chemin))
                .map(r -> {
                    try (InputStream in = r.open()) {
                        return new String(in.readAllBytes(), StandardCharsets.UTF_8)
                                .contains(mot);
                    } catch (IOException e) { return false; }
                }).orElse(false);
    }

    static void lancer(MinecraftServer s) {
        // --- la dimension est chargee ------------------------------------------
        CommandesAtelier.verif(Strates.strate9(s) != null, "S9 : dimension fentetia_hole:strate_9 chargee");

        // --- l'inscription et ses cinq blocs graves ------------------------------
        CommandesAtelier.verif(String.join(" ", Strate9.MOTS).equals("RANASA NUME NUMAKAMA UDAGAMA OTASUDA")
                        && Strate9.GRAVES.size() == 5,
                "S9 : inscription exacte, 5 blocs graves");
        boolean graves = true;
        for (int i = 0; i < 5; i++) {
            // Index i must map to the path hole_marbre_grave_(i+1), so 0 gives _1 and 4 gives _5.
            // estGrave must also accept each block's default state.
            graves &= BuiltInRegistries.BLOCK.getKey(Strate9.GRAVES.get(i).get()).getPath()
                    .equals("hole_marbre_grave_" + (i + 1))
                    && Strate9.estGrave(Strate9.GRAVES.get(i).get().defaultBlockState());
        }
        CommandesAtelier.verif(graves, "S9 : blocs graves enregistres dans l'ordre");

        // --- le marbre, plus dur que la pierre et l'ardoise ---------------------
        float dm = Strate9.MARBRE.get().defaultBlockState().getDestroySpeed(null, null);
        // Compares block hardness from the default states, with level and position passed as null.
        CommandesAtelier.verif(dm > Blocks.STONE.defaultBlockState().getDestroySpeed(null, null)
                        && dm > Blocks.DEEPSLATE.defaultBlockState().getDestroySpeed(null, null),
                "S9 : marbre plus dur que la pierre et l'ardoise (" + dm + ")");

        // --- escaliers, dalles et murets ----------------------------------------
        CommandesAtelier.verif(Strate9.ESCALIERS.size() == 3 && Strate9.DALLES.size() == 3
                        && Strate9.MURETS.size() == 3,
                "S9 : escaliers, dalles, murets pour marbre, poli, briques");

        // --- les recettes du marbre, au taille-pierre et a l'etabli -------------
        String[] recettes = {"hole_marbre_poli", "hole_briques_marbre", "hole_marbre_cisele",
                "hole_pilier_marbre", "hole_marbre_grave_1", "hole_marbre_grave_5",
                "hole_briques_marbre_escalier"};
        // rec stays true only if every listed id is the result of at least one recipe whose id
        // path starts with hole/s9/.
        boolean rec = true;
        for (String r : recettes) {
            rec &= s.getRecipeManager().getRecipes().stream()
                    .anyMatch(h -> h.id().getPath().startsWith("hole/s9/")
                            && h.value().getResultItem(s.registryAccess()).getItem()
                            == BuiltInRegistries.ITEM.get(
                            ResourceLocation.fromNamespaceAndPath("fentetia_hole", r)));
        }
        CommandesAtelier.verif(rec, "S9 : recettes du marbre (taille-pierre et etabli)");

        // --- la Relique du quai dans le butin des betes de S8 -------------------
        int relique = 0;
        // Five stratum 8 beasts are searched, and four matches out of five are enough to pass.
        for (String m : new String[]{"hole_tigre_givre", "hole_squamegivre",
                "hole_chouette_neiges", "hole_loup_givre", "hole_serpent_neige"})
            relique += contient(s, "loot_table/entities/" + m + ".json", "hole_relique_quai") ? 1 : 0;
        CommandesAtelier.verif(relique >= 4, "S9 : relique du quai dans le butin de " + relique + " betes de S8");

        // --- la place de la Cite au droit de la station du quai ------------------
        TerrainStrate9 t = TerrainStrate9.actuel();
        // The first two entries of the station array are used as horizontal coordinates.
        int[] q = Quai9.station();
        CommandesAtelier.verif(t != null && q != null, "S9 : terrain et station du quai");
        if (t != null && q != null) {
            // Three blocks along from the station, the ground must be at height 39, and the
            // station must lie less than 1.0 from the square.
            CommandesAtelier.verif(t.sol(q[0] + 3, q[1]) == 39 && t.distPlace(q[0], q[1]) < 1.0,
                    "S9 : place de la Cite au droit du quai (sol " + t.sol(q[0] + 3, q[1]) + ")");

            // --- des pics de marbre plus loin ---------------------------------
            int pics = 0;
            // Samples 400 points along a line from (q0+200, q1-300) to (q0+2993, q1+897), stepping
            // by (7,3), and counts the points where the peak height exceeds 10. More than 5 such
            // points are needed.
            for (int i = 0; i < 400; i++)
                pics += t.pic(q[0] + 200 + i * 7, q[1] - 300 + i * 3, false) > 10 ? 1 : 0;
            CommandesAtelier.verif(pics > 5, "S9 : pics de marbre (" + pics + "/400)");
        }

        // --- la plateforme part et arrive en douceur ----------------------------
        CommandesAtelier.verif(PlateformeQuai.vitesse(0, 300) < 0.1
                        && PlateformeQuai.vitesse(150, 150) == 0.3
                        && PlateformeQuai.vitesse(300, 0) < 0.1,
                "S9 : plateforme, depart et arrivee en douceur");

        // --- le raccord entre S8 et S9 -------------------------------------------
        CommandesAtelier.verif(Raccord.R89.haut == Strates.STRATE_8 && Raccord.R89.bas == Strates.STRATE_9,
                "S9 : raccord S8/S9");
    }
}
