/*
 * Creates armour materials and armour pieces through two factories. materiau lazily builds an
 * ArmorMaterial inside the MATERIAUX register. piece registers an ArmorItem in
 * FentetiaHole.OBJETS, bound to a material holder. The Guettemare material and its boots are
 * declared here so that the damage handler in Butins and the set built in Peaux can use the same
 * objects. init must receive the mod event bus, or none of the materials in MATERIAUX are created.
 */
package com.fentetia.hole.butin;

import com.fentetia.hole.HoleMod;
import com.fentetia.hole.FentetiaHole;

import java.util.EnumMap;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Les matières et pièces d'armure du Hole.
 */
public final class Armures {

    private Armures() {}

    /**
     * Entries only come into being once init attaches this register to the bus. Before that, the
     * returned holders cannot be resolved.
     */
    public static final DeferredRegister<ArmorMaterial> MATERIAUX =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, "fentetia_hole");

    /** Une matière d'armure du Hole : défenses par pièce (bottes, jambières, plastron,
     *  casque), enchantabilité, durcissement, matière de réparation ; sans résistance au knockback. */
    public static DeferredHolder<ArmorMaterial, ArmorMaterial> materiau(
            String nom, int bottes, int jambieres, int plastron, int casque,
            int enchantability, float durcissement, Supplier<? extends ItemLike> reparation) {
        // Passes 0f as knockback resistance, so the two overloads differ only in that value.
        return materiau(nom, bottes, jambieres, plastron, casque, enchantability, durcissement, 0f, reparation);
    }

    /** Idem, avec résistance au knockback. Le corps (BODY) reprend la défense du plastron. */
    public static DeferredHolder<ArmorMaterial, ArmorMaterial> materiau(
            String nom, int bottes, int jambieres, int plastron, int casque,
            int enchantability, float durcissement, float knockback, Supplier<? extends ItemLike> reparation) {
        // The lambda runs at registration time, not when materiau is called. reparation.get() is
        // deferred even further, into the repair-ingredient supplier, so a repair item such as
        // Butins.ECAILLE need not be resolved yet.
        return MATERIAUX.register(nom, () -> {
            EnumMap<ArmorItem.Type, Integer> defenses = new EnumMap<>(ArmorItem.Type.class);
            defenses.put(ArmorItem.Type.BOOTS, bottes);
            defenses.put(ArmorItem.Type.LEGGINGS, jambieres);
            defenses.put(ArmorItem.Type.CHESTPLATE, plastron);
            defenses.put(ArmorItem.Type.HELMET, casque);
            // The BODY slot takes the chestplate value, so GUETTEMARE gets 6 there.
            defenses.put(ArmorItem.Type.BODY, plastron);
            // Every material uses the leather equip sound and one texture layer named after nom.
            // The last two arguments are toughness and knockback resistance.
            return new ArmorMaterial(defenses,
                    enchantability,
                    SoundEvents.ARMOR_EQUIP_LEATHER,
                    () -> Ingredient.of(reparation.get()),
                    List.of(new ArmorMaterial.Layer(HoleMod.id(nom))),
                    durcissement, knockback);
        });
    }

    /** Une pièce d'armure du Hole (sa matière, son type, son multiplicateur de durabilité). */
    public static DeferredItem<ArmorItem> piece(String nom, Holder<ArmorMaterial> materiau,
                                               ArmorItem.Type type, int solidite) {
        // Durability is the vanilla base for the slot times solidite. For BOTTES_GUETTEMARE that
        // is 13 × 13 = 169.
        return FentetiaHole.OBJETS.register(nom, () -> new ArmorItem(materiau, type,
                new Item.Properties().durability(type.getDurability(solidite))));
    }

    // --- peau GUETTEMARE ---

    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> GUETTEMARE =
            materiau("hole_guettemare", 2, 5, 6, 2, 11, 0.5f, Butins.ECAILLE);

    /**
     * Must come after GUETTEMARE, because static fields initialise in source order and piece would
     * otherwise capture a null material. Peaux reuses this same item for its Guettemare set
     * instead of registering a second pair of boots.
     */
    public static final DeferredItem<ArmorItem> BOTTES_GUETTEMARE =
            piece("hole_bottes_guettemare", GUETTEMARE, ArmorItem.Type.BOOTS, 13);

    /** Câble le registre des matières au bus d'événements MOD. */
    public static void init(IEventBus bus) {
        MATERIAUX.register(bus);
    }
}
