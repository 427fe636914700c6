/*
 * Checks that each implantable species has a natural source in the running server. It first
 * collects every fentetia_hole spawn entry with a positive weight from the biomes that each
 * level's generator can produce. It then falls back on MECANISMES, a fixed table of species that
 * are placed by other code. Each species in Implants.OBJETS is logged with its source, or AUCUNE
 * if it has none, and must have at least one. Each MECANISMES key must itself be an implantable
 * species. The amber whale must spawn by biome, and the stratum-11 pillars must hold as many
 * prisoner kinds as FauneS11.AMBRES lists.
 */
package com.fentetia.hole.atelier;

import com.fentetia.hole.HoleMod;
import com.fentetia.hole.faune.s11.FauneS11;
import com.fentetia.hole.implant.Implants;
import com.fentetia.hole.strate11.TerrainStrate11;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;

/** Les sources naturelles des implants (T216). */
final class TestsT216 {
    private TestsT216() {}

    /** Les especes implantables hors biome, et le mecanisme qui les porte. */
    static final Map<String, String> MECANISMES = new LinkedHashMap<>();
    static {
        MECANISMES.put("hole_aero_leviathan", "PeuplementS9 : survol de la Cite (S9), un a la fois");
        MECANISMES.put("hole_bourrebouche", "PopulationPuits : Puits Foreur (S2)");
        MECANISMES.put("hole_happevoile", "PopulationPuits : Puits Foreur (S2)");
        MECANISMES.put("hole_mimoroche", "PopulationPuits : Puits Foreur (S2)");
        MECANISMES.put("hole_grimpinette", "PopulationGrimpinette : parois du Trou");
        MECANISMES.put("hole_plumobulle", "PopulationPlumobulle : ciel du Trou");
        MECANISMES.put("hole_coeur", "FauneS5.maintenir : autels du Lacis (S5)");
        MECANISMES.put("hole_gardien_moelle", "GardienMoelle.installer : nid de l'Ossuaire (S10), boss");
        MECANISMES.put("hole_baleineau", "BaleineAmbre.finalizeSpawn : nait avec chaque baleine (S11)");
        MECANISMES.put("hole_charognard_moelle_ambre", "pilier d'ambre de Yanatara (S11), libere en cassant l'ambre");
        MECANISMES.put("hole_crabe_vertebre_ambre", "pilier d'ambre de Yanatara (S11), libere en cassant l'ambre");
        MECANISMES.put("hole_ver_perce_os_ambre", "pilier d'ambre de Yanatara (S11), libere en cassant l'ambre");
        MECANISMES.put("hole_raptor_ossuaire_ambre", "pilier d'ambre de Yanatara (S11), libere en cassant l'ambre");
        MECANISMES.put("hole_oiseau_epine_ambre", "pilier d'ambre de Yanatara (S11), libere en cassant l'ambre");
        MECANISMES.put("hole_nimbodrac", "NimbodracsS13 : en vol sous le plafond de nuee de l'Orage captif (S13)");
        MECANISMES.put("hole_gouttelin", "GouttelinsS13 : sous la pluie dans les ravines de l'Orage captif (S13)");
        MECANISMES.put("hole_essaim_rouille",
                "EssaimsS13 : sous la pluie de l'Orage captif (S13), pres des ancres de pont ou sur la roche rouillee, rien en paisible");
        MECANISMES.put("hole_fulgurophide",
                "FulgurophidesS13 : en l'air dans les rideaux de pluie de l'Orage captif (S13), rien en paisible");
        MECANISMES.put("hole_grondecroc",
                "GrondecrocsS13 : sur la roche a ciel ouvert de l'Orage captif (S13), rien en paisible");
        MECANISMES.put("hole_brumivore", "BrumivoresS13 : poses sur la roche a ciel ouvert de l'Orage captif (S13)");
        MECANISMES.put("hole_paratonnelle", "ParatonnellesS13 : sur la roche a ciel ouvert de l'Orage captif (S13)");
        MECANISMES.put("hole_bourrasquin",
                "BourrasquinsS13 : hardes de 2 a 3 sur les plateaux au bord des ravines de l'Orage captif (S13)");
        MECANISMES.put("hole_eclairvol",
                "EclairvolsS13 : apparition reglee au bord des ravines de l'Orage captif (S13)");
        MECANISMES.put("hole_cerf_blanc",
                "CerfsS13 : hardes reglees sur les plateaux de l'Orage captif (S13)");
        MECANISMES.put("hole_fulguro_faucheux",
                "FaucheuxS13 : apparition reglee sur les plateaux de l'Orage captif (S13)");
        MECANISMES.put("hole_nenupizard",
                "BassinsS12 : a l'affut sur les bassins d'acide des Cuves (S12)");
        MECANISMES.put("hole_herissacide",
                "PiliersS12 : accroche au flanc des piliers verticaux des Cuves (S12)");
        MECANISMES.put("hole_ricanacide",
                "MeutesS12 : petites meutes sur le fond sec des Cuves (S12)");
        MECANISMES.put("hole_lucilose",
                "LucilosesS12 : petits groupes en vol au-dessus des bassins des Cuves (S12)");
        MECANISMES.put("hole_virecuvier",
                "VirecuviersS12 : solitaire dans les grands espaces d'air entre les cuves (S12)");
        MECANISMES.put("hole_clochebrume",
                "ClochebrumesS12 : petits groupes tres espaces au-dessus des bassins des Cuves (S12)");
        MECANISMES.put("hole_cuivargot",
                "CuivargotsS12 : seul ou par deux sur les berges seches des bassins des Cuves (S12)");
        MECANISMES.put("hole_rubanacide",
                "RubanacidesS12 : seul ou par deux au fond des bassins d'acide profonds des Cuves (S12)");
        MECANISMES.put("hole_drac_siphons",
                "DracsS14 : seul, au coude des siphons de l'Estran (eau permanente sous la basse mer, S14), rien en paisible");
        MECANISMES.put("hole_cloche_miroir",
                "ClochesS14 : sous les voutes de la bande de maree de l'Estran (salles englouties, gues, boyaux, S14), rien en paisible");
    }

    static void lancer(MinecraftServer serveur) {
        // Les apparitions par biome de chaque espece du mod, dimension par dimension.
        Map<String, List<String>> biome = new TreeMap<>();
        // A biome that several dimensions can produce adds one entry per dimension.
        for (ServerLevel monde : serveur.getAllLevels()) {
            String dim = monde.dimension().location().getPath();
            for (Holder<Biome> holder
                    : monde.getChunkSource().getGenerator().getBiomeSource().possibleBiomes()) {
                // A biome holder without a registry key is written as "?".
                String bid = holder.unwrapKey().map(k -> k.location().getPath()).orElse("?");
                for (MobCategory categorie : MobCategory.values()) {
                    for (MobSpawnSettings.SpawnerData spawn
                            : holder.value().getMobSettings().getMobs(categorie).unwrap()) {
                        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(spawn.type);
                        // Entries from other namespaces and entries with zero weight are ignored,
                        // so a species with zero weight has no biome source.
                        if (!"fentetia_hole".equals(id.getNamespace()) || spawn.getWeight().asInt() <= 0) continue;
                        biome.computeIfAbsent(id.getPath(), k -> new ArrayList<>())
                                .add(dim + "/" + bid + " " + categorie.getName()
                                        + " " + spawn.getWeight().asInt()
                                        + " (" + spawn.minCount + "-" + spawn.maxCount + ")");
                    }
                }
            }
        }

        // Chaque espece implantable doit avoir une source : un biome ou un mecanisme.
        List<String> sans = new ArrayList<>();
        int parBiome = 0;
        int parMeca = 0;
        for (String cle : Implants.OBJETS.keySet()) {
            // Drops the namespace after the first colon; if a key had no colon, indexOf gives -1,
            // the start becomes 0 and the whole key is kept.
            String chemin = cle.substring(cle.indexOf(':') + 1);
            boolean biomeTrouve = biome.containsKey(chemin);
            boolean mecaTrouve = MECANISMES.containsKey(chemin);
            parBiome += biomeTrouve ? 1 : 0;
            // A mechanism counts only when no biome was found, so each species lands in exactly
            // one of parBiome, parMeca or sans.
            parMeca += (!biomeTrouve && mecaTrouve) ? 1 : 0;
            if (!biomeTrouve && !mecaTrouve) sans.add(chemin);
            // The chosen source is logged for every species, biome entries first, whether or not
            // the check passes.
            HoleMod.LOGGER.info("[atelier] t216 source {} : {}", chemin,
                    biomeTrouve ? String.join(" ; ", biome.get(chemin))
                            : mecaTrouve ? MECANISMES.get(chemin) : "AUCUNE");
        }
        CommandesAtelier.verif(sans.isEmpty() && parBiome + parMeca == Implants.OBJETS.size(),
                "t216 : chaque espece implantable a une source naturelle ("
                        + parBiome + " par biome, " + parMeca + " par mecanisme, sur "
                        + Implants.OBJETS.size() + ") ; sans : " + sans);

        // Chaque mecanisme doit viser une espece implantable.
        List<String> faux = new ArrayList<>();
        // Reverse check: a MECANISMES key whose full id is missing from OBJETS is listed as false.
        for (String m : MECANISMES.keySet()) {
            if (!Implants.OBJETS.containsKey("fentetia_hole:" + m)) faux.add(m);
        }
        CommandesAtelier.verif(faux.isEmpty(), "t216 : mecanismes rattaches a des especes implantables " + faux);

        // La baleine apparait par biome ; les betes d'ambre sont placees dans les piliers.
        CommandesAtelier.verif(biome.containsKey("hole_baleine_ambre"),
                "t216 : la baleine (mere des baleineaux) apparait par biome");
        TerrainStrate11 terrain = TerrainStrate11.actuel();
        Set<Integer> sortes = new HashSet<>();
        // With no current terrain the set stays empty, so the check below fails unless
        // FauneS11.AMBRES is empty too.
        if (terrain != null) {
            // Only distinct kinds (index 3 of each prisoner array) count here, however many
            // prisoners share a kind.
            for (int[] p : terrain.yanatara.tousPrisonniers()) sortes.add(p[3]);
        }
        CommandesAtelier.verif(sortes.size() == FauneS11.AMBRES.size(),
                "t216 : les 5 betes d'ambre sont placees dans les piliers ("
                        + sortes.size() + ")");
    }
}
