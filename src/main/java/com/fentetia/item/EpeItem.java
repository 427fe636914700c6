/*
 * Sword for the water master, with large attack damage, a knockback bonus and slower swings, all
 * applied through main-hand attribute modifiers. It never takes wear. Each inventory tick on the
 * server, an ephemeral copy is handed to EpeEauData, which decides whether and how it expires at
 * the holder's position.
 */
package com.fentetia.item;

import com.fentetia.ModMain;
import com.fentetia.faction.EpeEauData;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;

/**
 * ÉPÉE DU MAÎTRE DE L'EAU : dégâts ÉNORMES (+25) et un recul marqué.
 *
 * Indestructible ; si elle est éphémère, elle expire côté serveur.
 */
public class EpeItem extends SwordItem {

    /** Dégâts additionnels d'attaque et modificateur de vitesse d'attaque. */
    public static final float DEGATS_ATTAQUE = 25f;
    public static final float VITESSE_ATTAQUE = -0.8f;

    /** Bonus de recul. */
    public static final double RECUL_BLOCS = 2.0d;

    public EpeItem() {
        // The iron tier is passed to the sword constructor; the combat numbers come from the
        // modifiers below.
        super(Tiers.IRON, new Item.Properties().stacksTo(1).fireResistant()
                .attributes(attributsEpe()));
    }

    /**
     * Modifiers add to the player's base values. For example, with vanilla base attack damage 1
     * and attack speed 4, a hit deals 26 and the swing rate is 3.2 per second.
     */
    private static ItemAttributeModifiers attributsEpe() {
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE,
                        new AttributeModifier(ModMain.id("epe_attack_damage"),
                                (double) DEGATS_ATTAQUE, AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED,
                        new AttributeModifier(ModMain.id("epe_attack_speed"),
                                (double) VITESSE_ATTAQUE, AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_KNOCKBACK,
                        new AttributeModifier(ModMain.id("epe_knockback"),
                                RECUL_BLOCS, AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                .build();
    }

    /** Indestructible : elle ne s'use pas. */
    @Override
    public boolean isDamageable(ItemStack stack) {
        // Because of this, the durability from the tier is never used up.
        return false;
    }

    /** Côté serveur, fait expirer l'épée si elle est éphémère. */
    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        // Runs only on the server, so the client never removes the item itself. The whole check is
        // run for every slot that holds the sword, not just the selected one.
        if (!level.isClientSide() && EpeEauData.estEphemere(stack)) {
            EpeEauData.tryExpirer(stack, level, entity.getX(), entity.getY(), entity.getZ());
        }
    }
}
