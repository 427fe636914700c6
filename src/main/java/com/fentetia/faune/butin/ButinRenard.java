package com.fentetia.faune.butin;

import com.fentetia.faune.FentetiaFaune;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredItem;

/** Butin du requin-renard : tendon, nageoire, viande, fouet et ailerons de freinage. */
public final class ButinRenard {
    public static final DeferredItem<Item> TENDON = FentetiaFaune.OBJETS.registerSimpleItem("thresher_whip_tendon", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final DeferredItem<Item> NAGEOIRE = FentetiaFaune.OBJETS.registerSimpleItem("thresher_falcate_fin", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final DeferredItem<Item> PAVE_CRU = FentetiaFaune.OBJETS.registerSimpleItem("raw_thresher_steak", new Item.Properties().food(new FoodProperties.Builder().nutrition(4).saturationModifier(0.4F).build()));
    public static final DeferredItem<Item> PAVE_CUIT = FentetiaFaune.OBJETS.registerSimpleItem("cooked_thresher_steak", new Item.Properties().food(new FoodProperties.Builder().nutrition(8).saturationModifier(0.9F).build()));
    public static final DeferredItem<FouetCavitation> FOUET = FentetiaFaune.OBJETS.register("cavitation_tail_whip", FouetCavitation::new);
    public static final DeferredItem<AileronsPelagiques> AILERONS = FentetiaFaune.OBJETS.register("pelagic_brake_fins", AileronsPelagiques::new);

    private ButinRenard() {
    }

    /**
     * The static fields add their items to FentetiaFaune.OBJETS when this class first loads, which
     * calling init triggers. Call it once: each call adds the brake and blow strength listeners again.
     */
    public static void init() {
        NeoForge.EVENT_BUS.addListener(AileronsPelagiques::freinage);
        NeoForge.EVENT_BUS.addListener(FouetCavitation::noterForce);
    }
}
