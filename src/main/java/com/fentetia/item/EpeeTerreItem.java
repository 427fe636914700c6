/*
 * Builds a single-stack sword whose total attack damage and durability both come from 6 times a
 * multiplier. The multiplier and id come from an EpeeTerreVariant or are passed in directly. The
 * private constructor feeds that figure to a stone-based tier, to the item durability and to
 * main-hand attribute modifiers named after the id. On the server, each inventory tick sends
 * stacks that EpeEauData marks as ephemeral to its expiry check, along with the holder's position.
 */
package com.fentetia.item;

import com.fentetia.ModMain;
import com.fentetia.faction.EpeEauData;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class EpeeTerreItem extends SwordItem {

    /** Variante associee, null quand l'epee est construite par id et multiplicateur. */
    private final EpeeTerreVariant variant;

    public EpeeTerreItem(EpeeTerreVariant variant) {
        this(variant.getId(), variant.getMultiplier(), variant);
    }

    public EpeeTerreItem(String id, float multiplicateur) {
        this(id, multiplicateur, null);
    }

    private EpeeTerreItem(String id, float multiplicateur, EpeeTerreVariant variant) {
        // Durability is 6 times the multiplier, rounded and floored at 1, and is set in both the
        // tier and the properties. For example, 1.5 gives 9, and 0.05 gives round(0.3) = 0, lifted
        // to 1. EpeeTerreVariant.getMaxDurability uses the same formula, so the two must change
        // together.
        super(tierEpee(Math.max(1, Math.round(6.0f * multiplicateur))), new Item.Properties()
            .stacksTo(1)
            .durability(Math.max(1, Math.round(6.0f * multiplicateur)))
            .attributes(attributsEpee(id, 6.0f * multiplicateur))
        );
        // Stays null for swords built from an id and multiplier, so callers of getVariant must
        // handle null.
        this.variant = variant;
    }

    public EpeeTerreVariant getVariant() {
        return variant;
    }

    /**
     * Stone tier with the sword's own durability.
     */
    private static Tier tierEpee(int durabilite) {
        // Only getUses differs from stone; speed, damage bonus, drop tags, enchantability and
        // repair ingredient all defer to Tiers.STONE.
        return new Tier() {
            @Override public int getUses() { return durabilite; }
            @Override public float getSpeed() { return Tiers.STONE.getSpeed(); }
            @Override public float getAttackDamageBonus() { return Tiers.STONE.getAttackDamageBonus(); }
            @Override public TagKey<Block> getIncorrectBlocksForDrops() { return Tiers.STONE.getIncorrectBlocksForDrops(); }
            @Override public int getEnchantmentValue() { return Tiers.STONE.getEnchantmentValue(); }
            @Override public Ingredient getRepairIngredient() { return Tiers.STONE.getRepairIngredient(); }
        };
    }

    /**
     * Attack damage et attack speed de l'epee, en main principale.
     */
    private static ItemAttributeModifiers attributsEpee(String id, float degatsTotaux) {
        // For example, a total of 9 (multiplier 1.5) gives a modifier of 8.
        float bonusDegats = degatsTotaux - 1.0f; // le joueur a deja 1 de degats de base
        // Modifier ids include the sword id, so each sword gets its own pair. The -2.4 speed takes
        // the player's base attack speed of 4 down to 1.6.
        return ItemAttributeModifiers.builder()
            .add(
                Attributes.ATTACK_DAMAGE,
                new AttributeModifier(
                    ModMain.id("epee_terre_damage_" + id),
                    bonusDegats,
                    AttributeModifier.Operation.ADD_VALUE
                ),
                EquipmentSlotGroup.MAINHAND
            )
            .add(
                Attributes.ATTACK_SPEED,
                new AttributeModifier(
                    ModMain.id("epee_terre_speed_" + id),
                    -2.4f,
                    AttributeModifier.Operation.ADD_VALUE
                ),
                EquipmentSlotGroup.MAINHAND
            )
            .build();
    }

    // Les epees ne se reparent pas a l'enclume
    @Override
    public boolean isRepairable(ItemStack stack) {
        return false;
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        // Expiry runs only on the server, and only for stacks that EpeEauData flags as ephemeral.
        if (!level.isClientSide() && EpeEauData.estEphemere(stack)) {
            EpeEauData.tryExpirer(stack, level, entity.getX(), entity.getY(), entity.getZ());
        }
    }
}
