/*
 * Registers one armor material, armure_glace, in a deferred register that ModMain attaches to the
 * mod event bus, and exposes it as a holder for the ice armor items. A static block placed before
 * the registration fills the per-piece defense map, so the map is complete by the time the
 * material supplier runs at registration.
 */
package com.fentetia;

import java.util.EnumMap;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Matériaux d'armure Fentetia. */
public final class ModArmorMaterials {

    public static final DeferredRegister<ArmorMaterial> ARMOR_MATERIALS =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, ModMain.MODID);

    /** Défense de l'armure de glace par pièce. */
    private static final EnumMap<ArmorItem.Type, Integer> DEFENSE_GLACE = new EnumMap<>(ArmorItem.Type.class);

    static {
        // A full set gives 6 + 12 + 16 + 6 = 40 defense points, and the chestplate carries the
        // most.
        DEFENSE_GLACE.put(ArmorItem.Type.BOOTS, 6);
        DEFENSE_GLACE.put(ArmorItem.Type.LEGGINGS, 12);
        DEFENSE_GLACE.put(ArmorItem.Type.CHESTPLATE, 16);
        DEFENSE_GLACE.put(ArmorItem.Type.HELMET, 6);
    }

    /**
     * The arguments are: defense per piece, enchantability 10, equip sound, repair ingredient blue
     * ice, texture layer fentetia:armure_glace, toughness 2.0, knockback resistance 0.0.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> ARMURE_GLACE =
            ARMOR_MATERIALS.register("armure_glace", () -> new ArmorMaterial(
                    DEFENSE_GLACE,
                    10,
                    SoundEvents.ARMOR_EQUIP_DIAMOND,
                    () -> Ingredient.of(Items.BLUE_ICE),
                    List.of(new ArmorMaterial.Layer(ModMain.id("armure_glace"))),
                    2.0f,
                    0.0f));

    /**
     * Returns the deferred holder under its Holder type. Its value resolves only once the armor
     * material registry has been filled.
     */
    public static Holder<ArmorMaterial> armureGlace() {
        return ARMURE_GLACE;
    }

    private ModArmorMaterials() {
    }
}
