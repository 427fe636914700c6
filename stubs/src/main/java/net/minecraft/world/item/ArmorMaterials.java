// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.crafting.Ingredient;

/** The vanilla armour materials that the mod names, registered under their minecraft: ids. */
public class ArmorMaterials {
    public static final Holder<ArmorMaterial> LEATHER = register("leather", 1, 2, 3, 1, 3, 15,
            SoundEvents.ARMOR_EQUIP_LEATHER, 0.0F, 0.0F, () -> Ingredient.of(Items.LEATHER));
    public static final Holder<ArmorMaterial> CHAIN = register("chainmail", 1, 4, 5, 2, 4, 12,
            SoundEvents.ARMOR_EQUIP_CHAIN, 0.0F, 0.0F, () -> Ingredient.of(Items.IRON_INGOT));
    public static final Holder<ArmorMaterial> IRON = register("iron", 2, 5, 6, 2, 5, 9,
            SoundEvents.ARMOR_EQUIP_IRON, 0.0F, 0.0F, () -> Ingredient.of(Items.IRON_INGOT));
    public static final Holder<ArmorMaterial> GOLD = register("gold", 1, 3, 5, 2, 7, 25,
            SoundEvents.ARMOR_EQUIP_GOLD, 0.0F, 0.0F, () -> Ingredient.of(Items.GOLD_INGOT));
    public static final Holder<ArmorMaterial> DIAMOND = register("diamond", 3, 6, 8, 3, 11, 10,
            SoundEvents.ARMOR_EQUIP_DIAMOND, 2.0F, 0.0F, () -> Ingredient.of(Items.DIAMOND));
    /**
     * Minecraft repairs netherite armour with a netherite ingot; this stub accepts a diamond
     * instead.
     */
    public static final Holder<ArmorMaterial> NETHERITE = register("netherite", 3, 6, 8, 3, 11, 15,
            SoundEvents.ARMOR_EQUIP_NETHERITE, 3.0F, 0.1F, () -> Ingredient.of(Items.DIAMOND));

    private static Holder<ArmorMaterial> register(String id, int boots, int leggings, int chestplate, int helmet,
            int body, int enchantmentValue, Holder<SoundEvent> sound, float toughness, float knockbackResistance,
            Supplier<Ingredient> repair) {
        Map<ArmorItem.Type, Integer> defense = new EnumMap<>(ArmorItem.Type.class);
        defense.put(ArmorItem.Type.BOOTS, boots);
        defense.put(ArmorItem.Type.LEGGINGS, leggings);
        defense.put(ArmorItem.Type.CHESTPLATE, chestplate);
        defense.put(ArmorItem.Type.HELMET, helmet);
        defense.put(ArmorItem.Type.BODY, body);
        ResourceLocation rl = ResourceLocation.withDefaultNamespace(id);
        // Each material here gets a single layer named after its id, while Minecraft gives leather
        // a dyeable base layer and an overlay layer.
        ArmorMaterial m = Registry.register(BuiltInRegistries.ARMOR_MATERIAL, rl, new ArmorMaterial(defense,
                enchantmentValue, sound, repair, List.of(new ArmorMaterial.Layer(rl)), toughness, knockbackResistance));
        return BuiltInRegistries.ARMOR_MATERIAL.wrapAsHolder(m);
    }
}
