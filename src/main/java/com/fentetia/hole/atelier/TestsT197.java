/*
 * Checks the two Strate 10 raptors and reports each result through CommandesAtelier.verif. It
 * starts with their spawn entries in the ossuary biome and their loot tables. It then tests
 * behaviour on entities created but not added to the level. One zombie is the target for both the
 * raptor and the bird, and it is discarded only after both blocks have run. Static counters on
 * RaptorOssuaire and OiseauEpine are read before each action, so every check expects exactly one
 * increment. The file ends by looking up three recipes by id.
 */
package com.fentetia.hole.atelier;

import com.fentetia.hole.faune.s10.ButinS10;
import com.fentetia.hole.faune.s10.FauneS10;
import com.fentetia.hole.faune.s10.OiseauEpine;
import com.fentetia.hole.faune.s10.RaptorOssuaire;
import com.fentetia.hole.strate.Strates;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.storage.loot.LootTable;

/** Tests des rapaces de la Strate 10 (T197). */
final class TestsT197 {

    private TestsT197() {}

    static void lancer(MinecraftServer serveur) {
        ServerLevel niveau = serveur.getLevel(Strates.STRATE_10);
        if (niveau == null) {
            CommandesAtelier.verif(false, "S10 rapaces : dimension absente");
            return;
        }
        Biome osO = serveur.registryAccess().registryOrThrow(Registries.BIOME).get(
                ResourceLocation.fromNamespaceAndPath("fentetia_hole", "strate10_ossuaire"));

        // A missing biome makes osO null, and both spawn checks then fail through the guard
        // instead of throwing.
        CommandesAtelier.verif(osO != null
                        && osO.getMobSettings().getMobs(MobCategory.MONSTER).unwrap().stream()
                        .anyMatch(s -> s.type == FauneS10.RAPTOR.get()),
                "S10 : le raptor d'os apparait (monstre)");
        CommandesAtelier.verif(osO != null
                        && osO.getMobSettings().getMobs(MobCategory.AMBIENT).unwrap().stream()
                        .anyMatch(s -> s.type == FauneS10.OISEAU.get()),
                "S10 : l'oiseau-epine apparait (ambiance)");

        for (EntityType<?> type : new EntityType[]{FauneS10.RAPTOR.get(), FauneS10.OISEAU.get()}) {
            // An unresolved loot table comes back as LootTable.EMPTY, which the check rejects; the
            // entity key names the failing creature.
            CommandesAtelier.verif(serveur.reloadableRegistries().getLootTable(type.getDefaultLootTable())
                            != LootTable.EMPTY,
                    "S10 rapaces : table de butin " + EntityType.getKey(type));
        }

        Zombie proie = EntityType.ZOMBIE.create(niveau);
        RaptorOssuaire raptor = FauneS10.RAPTOR.get().create(niveau);
        if (proie != null && raptor != null) {
            // proieVolante is probed through the ground flag alone: the same healthy zombie must
            // be rejected on the ground and accepted once setOnGround(false).
            proie.setOnGround(true);
            CommandesAtelier.verif(!RaptorOssuaire.proieVolante(proie), "raptor : une bete saine au sol n'est pas visee");
            proie.setOnGround(false);
            CommandesAtelier.verif(RaptorOssuaire.proieVolante(proie), "raptor : un grimpeur en l'air est vise");

            CommandesAtelier.verif(raptor.volant(), "raptor : il vole");
            // Health and the static piques counter are read before serrer, so the check needs both
            // a health drop and exactly one more strike.
            float pv = proie.getHealth();
            int piques = com.fentetia.hole.faune.s10.RaptorOssuaire.piques;
            raptor.serrer(proie);
            CommandesAtelier.verif(proie.getHealth() < pv
                            && com.fentetia.hole.faune.s10.RaptorOssuaire.piques == piques + 1,
                    "raptor : le coup de serre blesse");

            // The zombie is still off the ground from above, yet vole must return false for it
            // while returning true for the raptor.
            CommandesAtelier.verif(ButinS10.vole(raptor) && !ButinS10.vole(proie),
                    "dague de serre : reconnait ce qui vole");
            raptor.discard();
        }

        // L'oiseau : frappe de près = piques.
        OiseauEpine oiseau = FauneS10.OISEAU.get().create(niveau);
        if (proie != null && oiseau != null) {
            // The zombie may already be hurt by the raptor's strike, so health is reset to full
            // and invulnerableTime cleared; otherwise the post-hit immunity window could absorb
            // the quill damage and the health check would fail.
            proie.setHealth(proie.getMaxHealth());
            proie.invulnerableTime = 0;
            // herissements is static, so the check compares against this snapshot plus one.
            int herisse = com.fentetia.hole.faune.s10.OiseauEpine.herissements;
            oiseau.alerter(proie);
            CommandesAtelier.verif(com.fentetia.hole.faune.s10.OiseauEpine.herissements == herisse + 1
                            && proie.getHealth() < proie.getMaxHealth(),
                    "oiseau-epine : frappe de pres, il plante ses piquants");
            oiseau.discard();
        }
        // Discarded here rather than inside a block because both the raptor and bird tests use it.
        if (proie != null) proie.discard();

        // Les recettes de la dague, des flèches et de la membrane.
        for (String id : new String[]{"hole_dague_serre", "hole_fleches_epine", "hole_membrane_raptor_fantome"}) {
            // Recipes are looked up under the fentetia_hole namespace with a hole/ prefix, so
            // renaming or moving a recipe breaks its check.
            CommandesAtelier.verif(serveur.getRecipeManager()
                            .byKey(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/" + id))
                            .isPresent(),
                    "S10 rapaces : recette " + id);
        }
    }
}
