/*
 * Fire master sword built on a diamond-like tier whose uses are set to 250, with main-hand damage
 * and attack-speed modifiers. Every hit the sword deals sets the target's remaining fire time
 * before the normal sword hit handling runs. Each inventory tick on the server, ephemeral copies
 * go through the same expiry path, EpeEauData, as the water master's sword.
 */
package com.fentetia.item;

import com.fentetia.ModMain;
import com.fentetia.faction.EpeEauData;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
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

/** ÉPÉE DU MAÎTRE DU FEU : un coup embrase la cible pendant 100 ticks. */
public class EpeeFeuItem extends SwordItem {

    public EpeeFeuItem() {
        // Durability is fixed at 250 through the tier, which otherwise matches diamond.
        super(palier(), new Item.Properties().stacksTo(1).durability(250).attributes(attributs()));
    }

    /** Palier diamant, avec une durabilité de 250. */
    private static Tier palier() {
        // Every value except the use count comes from the diamond tier, so speed, enchantability,
        // repair item and drop rules match diamond.
        return new Tier() {
            @Override public int getUses() { return 250; }
            @Override public float getSpeed() { return Tiers.DIAMOND.getSpeed(); }
            @Override public float getAttackDamageBonus() { return Tiers.DIAMOND.getAttackDamageBonus(); }
            @Override public TagKey<Block> getIncorrectBlocksForDrops() { return Tiers.DIAMOND.getIncorrectBlocksForDrops(); }
            @Override public int getEnchantmentValue() { return Tiers.DIAMOND.getEnchantmentValue(); }
            @Override public Ingredient getRepairIngredient() { return Tiers.DIAMOND.getRepairIngredient(); }
        };
    }

    /** Main principale : +7 dégâts, -2.2 vitesse d'attaque. */
    private static ItemAttributeModifiers attributs() {
        // With vanilla base values of 1 damage and 4 attack speed, a hit deals 8 and the swing
        // rate is 1.8 per second.
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE,
                        new AttributeModifier(ModMain.id("epee_feu_damage"), 7D,
                                AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED,
                        new AttributeModifier(ModMain.id("epee_feu_speed"), -2.2F,
                                AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                .build();
    }

    @Override
    public boolean hurtEnemy(ItemStack pile, LivingEntity cible, LivingEntity attaquant) {
        // The fire time is set, not added, so repeated hits reset it to 100 ticks rather than
        // stacking.
        cible.setRemainingFireTicks(100); // ~5 s
        // The parent call still runs after ignition, so the sword's normal hit handling is kept.
        return super.hurtEnemy(pile, cible, attaquant);
    }

    /** Côté serveur, fait expirer l'épée si elle est éphémère. */
    @Override
    public void inventoryTick(ItemStack pile, Level niveau, Entity entite, int slot, boolean selectionnee) {
        // Expiry is checked only on the server, through the same helper as the water master's
        // sword, and the helper gets the holder's position.
        if (!niveau.isClientSide() && EpeEauData.estEphemere(pile)) {
            EpeEauData.tryExpirer(pile, niveau, entite.getX(), entite.getY(), entite.getZ());
        }
    }
}
