/*
 * Builds two creative tabs and places some mod items in vanilla tabs. Both tabs are registered
 * through one deferred register that ModMain attaches to the mod bus. Their content lambdas run
 * only when the game builds tab contents, so every registry holder they read is already filled.
 * The main tab lists fixed items, enum-driven variants and all catalog spawn eggs. The second tab
 * lists table and bench variants, the bag and one die per block in an item tag. addToVanillaTabs
 * is a separate listener, also added by ModMain, that puts a subset of the same items into four
 * vanilla tabs.
 */
package com.fentetia;

import com.fentetia.astrede.AstreDe;
import com.fentetia.astrede.MatiereDe;
import com.fentetia.catalog.CatalogMobRegistry;
import com.fentetia.catalog.CatalogMobSpawnEggItem;
import com.fentetia.faction.MateriauxAbysse;
import com.fentetia.item.EpeeTerreVariant;
import com.fentetia.item.MarteauVariant;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Onglets créatifs Fentetia (onglet principal et onglet « .de »), plus l'ajout d'items du mod dans les onglets vanilla.
 */
public final class ModCreativeTabs {

    /**
     * Tab ids take the ModMain.MODID namespace, so the main tab's id is fentetia:fentetia. The
     * second tab rebuilds that key by hand to sit after it, and both must change together.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, ModMain.MODID);

    /**
     * Onglet principal : matières d'abysse, œufs, Dague Infinie et le reste du mod.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> FENTETIA_TAB =
            CREATIVE_TABS.register("fentetia", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.fentetia"))
                    .icon(() -> new ItemStack(ModRegistry.DAGUE_INFINIE.get()))
                    .displayItems((params, output) -> {
                        // Items appear in the order they are accepted, so moving a line here
                        // reorders the tab.
                        output.accept(ModRegistry.DAGUE_INFINIE.get());
                        output.accept(ModRegistry.ESSENCE_EAU.get());
                        output.accept(ModRegistry.ESSENCE_LAVE.get());
                        output.accept(ModRegistry.ESSENCE_FEU.get());
                        output.accept(ModRegistry.EPEE_FEU.get());
                        output.accept(ModRegistry.BATON_PLANEUR.get());
                        output.accept(ModRegistry.ESSENCE_GIVRER.get());
                        output.accept(ModRegistry.ESSENCE_GLACE.get());
                        output.accept(ModRegistry.SANG.get());
                        output.accept(ModRegistry.EPE.get());
                        output.accept(ModRegistry.ARC_INFINIE.get());
                        output.accept(ModRegistry.FLECHE_LENTEUR.get());
                        output.accept(ModRegistry.FLECHE_EMPOISONNEE.get());
                        output.accept(ModRegistry.FLECHE_PILLARD.get());
                        output.accept(ModRegistry.HACHE_PIGLIN_BRUTE.get());
                        // One sword per EpeeTerreVariant constant, in declaration order. Adding a
                        // constant adds it here and in the combat tab with no other edit.
                        for (EpeeTerreVariant variant : EpeeTerreVariant.values()) {
                            output.accept(ModRegistry.epeeTerre(variant).get());
                        }
                        // Hands output::accept to MateriauxAbysse.pourChaque, so the abyss items
                        // placed here are chosen in that class, not in this list.
                        MateriauxAbysse.pourChaque(output::accept);
                        // The ice armor is listed helmet to boots, head to feet.
                        output.accept(ModRegistry.ARMURE_GLACE_HELMET.get());
                        output.accept(ModRegistry.ARMURE_GLACE_CHESTPLATE.get());
                        output.accept(ModRegistry.ARMURE_GLACE_LEGGINGS.get());
                        output.accept(ModRegistry.ARMURE_GLACE_BOOTS.get());
                        // Each item from GOUVERNAIL_ITEM to SARGASSUM_ITEM also goes to one
                        // vanilla tab through addToVanillaTabs.
                        output.accept(ModRegistry.GOUVERNAIL_ITEM.get());
                        output.accept(ModRegistry.SAFRAN_ITEM.get());
                        output.accept(ModRegistry.CANON_ITEM.get());
                        output.accept(ModRegistry.POUDRE_CANON.get());
                        output.accept(ModRegistry.ANCRE.get());
                        output.accept(ModRegistry.ANCRE_NAVIRE_ITEM.get());
                        output.accept(ModRegistry.ANNEAU_AMARRAGE_ITEM.get());
                        output.accept(ModRegistry.CORDE_AMARRAGE.get());
                        output.accept(ModRegistry.CHAINE_ENROULEE.get());
                        output.accept(ModRegistry.BLACK_SMOKER_ITEM.get());
                        output.accept(ModRegistry.BRINE_BUCKET.get());
                        output.accept(ModRegistry.SARGASSUM_ITEM.get());
                        for (MarteauVariant variant : MarteauVariant.values()) {
                            output.accept(ModRegistry.marteau(variant).get());
                        }
                        // Only the egg items are used and the string keys are ignored. Eggs show
                        // in the iteration order of CatalogMobRegistry.eggs().
                        for (Map.Entry<String, DeferredHolder<Item, CatalogMobSpawnEggItem>> egg
                                : CatalogMobRegistry.eggs()) {
                            output.accept(egg.getValue().get());
                        }
                    })
                    .build());

    /**
     * Onglet « .de » : tables et bancs d'objet, sac et dés de matières.
     * Positionné après l'onglet Fentetia.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> ASTRE_TAB =
            CREATIVE_TABS.register("astre_de", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.fentetia.astre_de"))
                    .icon(() -> new ItemStack(AstreDe.TABLE_OBJET.get()))
                    .withTabsBefore(ResourceKey.create(
                            Registries.CREATIVE_MODE_TAB,
                            ResourceLocation.fromNamespaceAndPath(ModMain.MODID, "fentetia")))
                    .displayItems((params, output) -> {
                        // Table, then bench, for each variant, so each pair sits side by side in
                        // the tab.
                        for (AstreDe.Variante v : AstreDe.VARIANTES) {
                            output.accept(v.tableObjet().get());
                            output.accept(v.bancObjet().get());
                        }
                        // The bag comes after all tables and benches and before the dice.
                        output.accept(AstreDe.SAC.get());
                        // Un dé par bloc du tag item fentetia:matiere_de.
                        TagKey<Item> tag = TagKey.create(
                                Registries.ITEM,
                                ResourceLocation.fromNamespaceAndPath(
                                        ModMain.MODID, "matiere_de"));
                        // If the item registry lookup or the tag is absent, the Optional chain
                        // ends empty and no dice are added, without an error.
                        params.holders().lookup(Registries.ITEM)
                                .flatMap(lookup -> lookup.get(tag))
                                .ifPresent(liste -> {
                                    for (Holder<Item> h : liste) {
                                        Item item = h.value();
                                        // Tag entries that are not block items are skipped, since
                                        // a die records a block id.
                                        if (item instanceof BlockItem blockItem) {
                                            ItemStack dice = new ItemStack(AstreDe.DE.get());
                                            // Each die is the same item, with its matter stored
                                            // under the MatiereDe.TYPE component as the block's
                                            // registry id string, for example minecraft:blue_ice.
                                            dice.set(MatiereDe.TYPE.get(), BuiltInRegistries.BLOCK.getKey(
                                                    blockItem.getBlock()).toString());
                                            output.accept(dice);
                                        }
                                    }
                                });
                    })
                    .build());

    /**
     * Never instantiated. The class holds only static registrations and the listener.
     */
    private ModCreativeTabs() {
    }

    /** Ajoute des items du mod dans les onglets vanilla. */
    public static void addToVanillaTabs(BuildCreativeModeTabContentsEvent event) {
        // The event fires once per tab. Each block below handles one vanilla tab. These items also
        // stay in the Fentetia tab. The keys are compared with ==, which works because ResourceKey
        // instances are interned.
        if (event.getTabKey() == CreativeModeTabs.COMBAT) {
            // Only DAGUE_INFINIE, EPE, the EpeeTerreVariant swords and the ice armor go to combat.
            // EPEE_FEU, ARC_INFINIE, the three arrows and HACHE_PIGLIN_BRUTE appear in the
            // Fentetia tab alone.
            event.accept(ModRegistry.DAGUE_INFINIE.get());
            event.accept(ModRegistry.EPE.get());
            for (EpeeTerreVariant variant : EpeeTerreVariant.values()) {
                event.accept(ModRegistry.epeeTerre(variant).get());
            }
            event.accept(ModRegistry.ARMURE_GLACE_HELMET.get());
            event.accept(ModRegistry.ARMURE_GLACE_CHESTPLATE.get());
            event.accept(ModRegistry.ARMURE_GLACE_LEGGINGS.get());
            event.accept(ModRegistry.ARMURE_GLACE_BOOTS.get());
        }
        if (event.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS) {
            // Same sequence as the Fentetia tab from GOUVERNAIL_ITEM to BLACK_SMOKER_ITEM, minus
            // CORDE_AMARRAGE and CHAINE_ENROULEE, which go to tools below.
            event.accept(ModRegistry.GOUVERNAIL_ITEM.get());
            event.accept(ModRegistry.SAFRAN_ITEM.get());
            event.accept(ModRegistry.CANON_ITEM.get());
            event.accept(ModRegistry.POUDRE_CANON.get());
            event.accept(ModRegistry.ANCRE.get());
            event.accept(ModRegistry.ANCRE_NAVIRE_ITEM.get());
            event.accept(ModRegistry.ANNEAU_AMARRAGE_ITEM.get());
            event.accept(ModRegistry.BLACK_SMOKER_ITEM.get());
        }
        if (event.getTabKey() == CreativeModeTabs.NATURAL_BLOCKS) {
            // Sargassum is the only item added to natural blocks.
            event.accept(ModRegistry.SARGASSUM_ITEM.get());
        }
        if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            // BRINE_BUCKET and the two mooring items are joined by every MarteauVariant hammer, in
            // enum order.
            event.accept(ModRegistry.BRINE_BUCKET.get());
            event.accept(ModRegistry.CORDE_AMARRAGE.get());
            event.accept(ModRegistry.CHAINE_ENROULEE.get());
            for (MarteauVariant variant : MarteauVariant.values()) {
                event.accept(ModRegistry.marteau(variant).get());
            }
        }
    }
}
