/*
 * Gathers the Karman module's registers: a creative tab filled from several item sources, and
 * init, which loads each content class and then attaches the deferred registers and listeners. The
 * tab lists the NuageFluids items other than tiered tools, then the tools in
 * OutilsDeNuageCompresse's order, then the abyss clouds, then the tinted glass blocks followed by
 * the tinted panes. In init, the preparer calls must come before the register calls. One listener
 * goes to the game bus instead of the mod bus.
 */
package com.fentetia.karman;

import com.fentetia.karman.bois.BoisDeSaule;
import com.fentetia.karman.bois.BoisDesNues;
import com.fentetia.karman.compagnon.ArmureDHermine;
import com.fentetia.karman.coquillage.CoquillageBraiseItem;
import com.fentetia.karman.coquillage.Coquillages;
import com.fentetia.karman.dimension.GenerateurDesNues;
import com.fentetia.karman.habitant.HabitantsDesNues;
import com.fentetia.karman.nuage.LegumesCelestes;
import com.fentetia.karman.nuage.NuageCompresse;
import com.fentetia.karman.nuage.NuageFluids;
import com.fentetia.karman.nuage.NuagesDeColorant;
import com.fentetia.karman.nuage.NuagesDeLAbysse;
import com.fentetia.karman.nuage.OutilsDeNuageCompresse;
import com.fentetia.karman.nuage.VerresDeNuage;
import com.fentetia.karman.plante.PlantesDesNuees;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TieredItem;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** La ligne de Karman : branche les registres du module sur le bus du mod. */
public final class KarmanModule {
    private KarmanModule() {}

    /**
     * Tabs are registered under the fentetia_karman namespace, so this one becomes
     * fentetia_karman:mer_de_karman.
     */
    public static final DeferredRegister<CreativeModeTab> ONGLETS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "fentetia_karman");

    /** L'onglet de la mer de Karman : tous les objets du module. */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MER_DE_KARMAN =
            ONGLETS.register("mer_de_karman", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.fentetia_karman.mer_de_karman"))
                    .icon(() -> new ItemStack(NuageCompresse.BLOC_ITEM.get()))
                    .displayItems((parametres, sortie) -> {
                        // Tools come through OutilsDeNuageCompresse.ajouter, in its own order.
                        for (DeferredHolder<Item, ? extends Item> objet : NuageFluids.ITEMS.getEntries()) {
                            // Skipping every TieredItem here keeps each tool from being listed
                            // twice, since the call below adds them again.
                            if (!(objet.get() instanceof TieredItem)) {
                                sortie.accept(objet.get());
                            }
                        }
                        OutilsDeNuageCompresse.ajouter(sortie);
                        NuagesDeLAbysse.ajouterNuages(sortie);
                        // All tinted glass blocks come first, then all the panes, each group in
                        // the order of its list.
                        for (DeferredItem<BlockItem> verre : VerresDeNuage.VERRES_TEINTES_OBJETS) {
                            sortie.accept(verre.get());
                        }
                        for (DeferredItem<BlockItem> vitre : VerresDeNuage.VITRES_TEINTES_OBJETS) {
                            sortie.accept(vitre.get());
                        }
                    })
                    .build());

    /**
     * Every class that adds entries to the registers is loaded before the registers are
     * attached, so all its entries exist when the registry events fire.
     */
    public static void init(IEventBus bus) {
        // preparer() is an empty method, as BoisDeSaule shows; calling it makes the JVM initialise
        // the class, which runs its static field registrations.
        NuageCompresse.preparer();
        OutilsDeNuageCompresse.preparer();
        VerresDeNuage.preparer();
        NuagesDeColorant.preparer();
        LegumesCelestes.preparer();
        BoisDesNues.preparer();
        BoisDeSaule.preparer();
        PlantesDesNuees.preparer();
        Coquillages.preparer();
        ArmureDHermine.preparer();

        // Attaching a register hooks it into the mod bus's registry events, so a register holding
        // entries declared in these classes must be attached here or those entries are never
        // created.
        NuageFluids.FLUID_TYPES.register(bus);
        NuageFluids.FLUIDS.register(bus);
        NuageFluids.BLOCKS.register(bus);
        NuageFluids.ITEMS.register(bus);
        NuageCompresse.ENTITES.register(bus);
        NuageCompresse.MENUS.register(bus);
        HabitantsDesNues.ENTITES.register(bus);
        ArmureDHermine.MATERIAUX.register(bus);
        GenerateurDesNues.GENERATEURS.register(bus);
        ONGLETS.register(bus);

        // The HabitantsDesNues attribute listener sits on the mod bus, alongside the registers.
        bus.addListener(HabitantsDesNues::attributs);
        // La parade des coquillages se joue sur le bus du jeu.
        NeoForge.EVENT_BUS.addListener(CoquillageBraiseItem::parer);
    }
}
