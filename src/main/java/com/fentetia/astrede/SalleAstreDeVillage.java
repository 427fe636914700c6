package com.fentetia.astrede;

import com.mojang.datafixers.util.Pair;
import com.fentetia.ModMain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.util.ObfuscationReflectionHelper;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

/**
 * Place la salle de table des astres dans les villages.
 *
 * On retouche les groupes de maisons ("village/plains/houses" etc.) juste avant
 * le lancement du serveur, et on y ajoute notre gabarit avec le poids {@link #POIDS}.
 */
@EventBusSubscriber(modid = "fentetia")
public final class SalleAstreDeVillage {

    /** Les types de village accueillant la salle. */
    private static final List<String> VILLAGES = List.of("plains", "desert", "savanna", "taiga", "snowy");

    /** Poids du gabarit dans chaque groupe de maisons. */
    private static final int POIDS = 20;

    /**
     * Holds only the static event handler and is never instantiated.
     */
    private SalleAstreDeVillage() {
    }

    @SubscribeEvent
    public static void avantDemarrage(ServerAboutToStartEvent evenement) {
        // Template pools are read from the running server's registries; registryOrThrow aborts
        // startup if that registry is absent.
        Registry<StructureTemplatePool> groupes =
                evenement.getServer().registryAccess().registryOrThrow(Registries.TEMPLATE_POOL);
        for (String village : VILLAGES) {
            // Pool ids are in the vanilla namespace and templates in ours; for "desert" that is
            // village/desert/houses and village/desert/salle_astre_de.
            ajouter(groupes, ResourceLocation.withDefaultNamespace("village/" + village + "/houses"),
                    ModMain.id("village/" + village + "/salle_astre_de").toString());
        }
    }

    private static void ajouter(Registry<StructureTemplatePool> groupes, ResourceLocation idGroupe, String gabarit) {
        StructureTemplatePool groupe = groupes.get(idGroupe);
        // A missing pool is only logged, and the remaining village types are still processed.
        if (groupe == null) {
            ModMain.LOGGER.warn("Groupe de village introuvable : {}", idGroupe);
            return;
        }
        // One element per pool is built and shared, so both lists below refer to the same object.
        StructurePoolElement element = StructurePoolElement
                .single(gabarit)
                .apply(StructureTemplatePool.Projection.RIGID);

        // La liste de tirage contient chaque element autant de fois que son poids.
        List<StructurePoolElement> tirage =
                ObfuscationReflectionHelper.getPrivateValue(StructureTemplatePool.class, groupe, "templates");
        // The draw list is changed in place, and the element is appended POIDS (20) times so it
        // carries its weight.
        for (int i = 0; i < POIDS; i++) {
            tirage.add(element);
        }

        // The weighted list is copied into a new ArrayList and the copy replaces the stored one,
        // so the stored collection is never changed in place.
        List<Pair<StructurePoolElement, Integer>> brut =
                new ArrayList<>((Collection<Pair<StructurePoolElement, Integer>>) ObfuscationReflectionHelper.getPrivateValue(StructureTemplatePool.class, groupe, "rawTemplates"));
        // This keeps the weighted list in step with the 20 copies added above.
        brut.add(Pair.of(element, POIDS));
        ObfuscationReflectionHelper.setPrivateValue(StructureTemplatePool.class, groupe, brut, "rawTemplates");
    }
}
