/*
 * Builds the main-hand attack damage and attack speed modifiers for a weapon item.
 */
package com.fentetia.hole.escalade;

import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.ItemAttributeModifiers;

final class Armes {
    private Armes() {}

    /** Les modificateurs de dégâts et de vitesse d'attaque en main principale. */
    static ItemAttributeModifiers attributs(float degats, float vitesse) {
        // Players have a base attack damage of 1, so degats is the total: degats 6 adds 5. vitesse
        // is added to the base speed of 4, so -2.8 gives 1.2.
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID,
                        degats - 1f, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(Item.BASE_ATTACK_SPEED_ID,
                        vitesse, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build();
    }
}
