/*
 * Creates the mod's deferred registers for blocks, items, entity types and creative tabs, all
 * keyed to the fentetia_faune namespace, and builds one creative tab listing every item held in
 * OBJETS. enregistrer attaches everything to the mod event bus. It adds the data-component and
 * status-effect registers first. Next come the per-creature init calls, whose classes add their
 * entity types and items to ENTITES and OBJETS through static fields and hook their own event
 * listeners. Then come meat, loot and weapon setup. The four shared registers are attached last.
 */
package com.fentetia.faune;

import com.fentetia.faune.betes.Anguilles;
import com.fentetia.faune.betes.Baleines;
import com.fentetia.faune.betes.BaleinesBleues;
import com.fentetia.faune.betes.Boreales;
import com.fentetia.faune.betes.Cachalots;
import com.fentetia.faune.betes.Calmars;
import com.fentetia.faune.betes.Crabes;
import com.fentetia.faune.betes.Crevettes;
import com.fentetia.faune.betes.Espadons;
import com.fentetia.faune.betes.Grises;
import com.fentetia.faune.betes.Hippocampes;
import com.fentetia.faune.betes.Homards;
import com.fentetia.faune.betes.Marteaux;
import com.fentetia.faune.betes.Morses;
import com.fentetia.faune.betes.Orques;
import com.fentetia.faune.betes.PoissonLanternes;
import com.fentetia.faune.betes.Raies;
import com.fentetia.faune.betes.Renards;
import com.fentetia.faune.betes.Requins;
import com.fentetia.faune.betes.Thons;
import com.fentetia.faune.betes.Tigres;
import com.fentetia.faune.butin.ButinBaleine;
import com.fentetia.faune.butin.ButinBaleineBleue;
import com.fentetia.faune.butin.ButinBoreal;
import com.fentetia.faune.butin.ButinCachalot;
import com.fentetia.faune.butin.ButinCalmar;
import com.fentetia.faune.butin.ButinEspadon;
import com.fentetia.faune.butin.ButinGrise;
import com.fentetia.faune.butin.ButinMarteau;
import com.fentetia.faune.butin.ButinMorse;
import com.fentetia.faune.butin.ButinOrque;
import com.fentetia.faune.butin.ButinRenard;
import com.fentetia.faune.butin.ButinRequin;
import com.fentetia.faune.butin.ButinTigre;
import com.fentetia.faune.craft.ArmesEspadon;
import com.fentetia.faune.viande.ComposantsFaune;
import com.fentetia.faune.viande.Viandes;
import com.fentetia.hole.Onglets;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Façade d'enregistrement du mod {@code fentetia_faune} — registres de blocs,
 * d'objets, de types d'entités, onglet créatif. Les bêtes elles-mêmes sont
 * déclarées à part (cf. le paquet {@code betes}) et enregistrées une par une
 * depuis {@link #enregistrer}.
 */
public final class FentetiaFaune {

    public static final DeferredRegister.Blocks BLOCS = DeferredRegister.createBlocks(FauneMod.NS);

    /**
     * Anything added here also shows up in the faune tab, because the tab's display list walks
     * every entry of this register.
     */
    public static final DeferredRegister.Items OBJETS =
            DeferredRegister.createItems(FauneMod.NS);

    /** Registre des types d'entités du mod. */
    public static final DeferredRegister<EntityType<?>> ENTITES =
            DeferredRegister.create(Registries.ENTITY_TYPE, FauneMod.NS);

    /**
     * Holds only ONGLET; the tab takes the faune path, giving fentetia_faune:faune.
     */
    public static final DeferredRegister<CreativeModeTab> ONGLETS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, FauneMod.NS);

    /**
     * The tab sits after fentetia_karman:mer_de_karman and before the first name from
     * Onglets.noms(), which must hold at least one entry when the tab is built.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> ONGLET =
            ONGLETS.register("faune", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.fentetia_faune.faune"))
                    .icon(() -> new ItemStack((ItemLike) Espadons.OEUF.get()))
                    // Après l'onglet mer de Karman.
                    .withTabsBefore(ResourceLocation.fromNamespaceAndPath("fentetia_karman", "mer_de_karman"))
                    // Avant le premier onglet Hole.
                    .withTabsAfter(ResourceLocation.fromNamespaceAndPath("fentetia_hole", Onglets.noms().get(0)))
                    .displayItems((params, sortie) -> {
                        // Runs when the tab contents are built, after registration, so get()
                        // resolves on each entry, including eggs and buckets added by the creature
                        // classes.
                        for (DeferredHolder<Item, ? extends Item> objet : OBJETS.getEntries()) {
                            sortie.accept((ItemLike) objet.get());
                        }
                    })
                    .build());

    private FentetiaFaune() {}

    /**
     * The bus passed in must fire the registry, attribute and spawn-placement events, since the
     * init calls below attach their listeners to it and the shared registers are tied to it at the
     * end.
     */
    public static void enregistrer(IEventBus bus) {
        // Composants de données des viandes de bête.
        ComposantsFaune.COMPOSANTS.register(bus);
        // Effets de statut des butins.
        ButinBaleine.EFFETS.register(bus);
        // Registers loot status effects; the loot init calls come later, after the creatures.
        ButinBaleineBleue.EFFETS.register(bus);
        ButinCachalot.EFFETS.register(bus);
        ButinRequin.EFFETS.register(bus);
        ButinMarteau.EFFETS.register(bus);
        ButinTigre.EFFETS.register(bus);
        ButinOrque.EFFETS.register(bus);

        // Chaque bête s'enregistre une par une.
        Espadons.init(bus);
        // Each init call loads its class first, so its static fields add their entity type and
        // items to ENTITES and OBJETS before those registers are attached below; for example,
        // Anguilles adds anguille_electrique plus its egg and bucket.
        Thons.init(bus);
        Raies.init(bus);
        PoissonLanternes.init(bus);
        Anguilles.init(bus);
        Hippocampes.init(bus);
        Homards.init(bus);
        Crabes.init(bus);
        Baleines.init(bus);
        BaleinesBleues.init(bus);
        Cachalots.init(bus);
        Boreales.init(bus);
        Grises.init(bus);
        Requins.init(bus);
        Marteaux.init(bus);
        Renards.init(bus);
        Tigres.init(bus);
        Orques.init(bus);
        Calmars.init(bus);
        Crevettes.init(bus);
        Morses.init(bus);

        // Les viandes de bête, puis les butins et les armes.
        Viandes.init();
        // Loot setup runs after the creatures whose entries it may refer to.
        ButinEspadon.init();
        ButinBaleine.init();
        ButinCachalot.init();
        ButinBoreal.init();
        ButinGrise.init();
        ButinRequin.init();
        ButinMarteau.init();
        ButinRenard.init();
        ButinTigre.init();
        ButinCalmar.init();
        ButinMorse.init();
        ArmesEspadon.init();

        // Tied to the bus only after every class above has added its entries, so the registration
        // events see the full set.
        BLOCS.register(bus);
        OBJETS.register(bus);
        ENTITES.register(bus);
        ONGLETS.register(bus);
    }
}
