/*
 * Registers the ermine armour material in its own register, and four armour pieces made from it in
 * NuageFluids.ITEMS. Each piece points to HERMINE. tenueComplete checks the four worn armour slots
 * against that same material value, so only these pieces count toward the full set.
 */
package com.fentetia.karman.compagnon;

import com.fentetia.karman.nuage.NuageFluids;

import java.util.EnumMap;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** L'armure d'hermine : une tenue légère de fourrure blanche. Portée en
 *  entier, elle donne le second saut (voir DeuxiemeSautMixin). */
public final class ArmureDHermine {
    private ArmureDHermine() {}

    public static final DeferredRegister<ArmorMaterial> MATERIAUX =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, "fentetia_karman");

    /** La défense du cuir : une tenue de voyage, pas de combat. */
    private static final EnumMap<ArmorItem.Type, Integer> DEFENSE = new EnumMap<>(ArmorItem.Type.class);

    static {
        // The full set gives 1 + 2 + 3 + 1 = 7 armour points.
        DEFENSE.put(ArmorItem.Type.BOOTS, 1);
        DEFENSE.put(ArmorItem.Type.LEGGINGS, 2);
        DEFENSE.put(ArmorItem.Type.CHESTPLATE, 3);
        DEFENSE.put(ArmorItem.Type.HELMET, 1);
    }

    /**
     * The arguments set enchantability 15, leather's equip sound, repair with white wool and a
     * single texture layer named hermine. Toughness and knockback resistance are both zero.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> HERMINE =
            MATERIAUX.register("hermine", () -> new ArmorMaterial(
                    DEFENSE,
                    15,
                    SoundEvents.ARMOR_EQUIP_LEATHER,
                    () -> Ingredient.of(Items.WHITE_WOOL),
                    List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("fentetia_karman", "hermine"))),
                    0.0f,
                    0.0f));

    public static final DeferredItem<ArmorItem> CAPUCHE = piece("capuche_d_hermine", ArmorItem.Type.HELMET);
    public static final DeferredItem<ArmorItem> MANTEAU = piece("manteau_d_hermine", ArmorItem.Type.CHESTPLATE);
    public static final DeferredItem<ArmorItem> CHAUSSES = piece("chausses_d_hermine", ArmorItem.Type.LEGGINGS);
    public static final DeferredItem<ArmorItem> BOTTES = piece("bottes_d_hermine", ArmorItem.Type.BOOTS);

    /** Vrai quand les quatre pièces d'hermine sont portées. */
    public static boolean tenueComplete(Player joueur) {
        for (EquipmentSlot emplacement : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
            ItemStack pile = joueur.getItemBySlot(emplacement);
            // An empty slot holds no ArmorItem, so it fails the instanceof test. Materials are
            // compared by identity with the registered value, so a set with a single iron piece
            // returns false.
            if (!(pile.getItem() instanceof ArmorItem piece) || piece.getMaterial().value() != HERMINE.get()) {
                return false;
            }
        }
        return true;
    }

    /** Charge la classe (et ses enregistrements) — appelé au câblage du module. */
    public static void preparer() {}

    private static DeferredItem<ArmorItem> piece(String nom, ArmorItem.Type type) {
        // getDurability(5) multiplies each type's base durability by 5. For example, boots get 13
        // × 5 = 65 and a chestplate 16 × 5 = 80.
        return NuageFluids.ITEMS.register(nom, () -> new ArmorItem(HERMINE, type,
                new Item.Properties().durability(type.getDurability(5))));
    }
}
