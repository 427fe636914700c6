package com.fentetia.item;

import com.fentetia.ModMain;
import com.fentetia.faction.EpeEauData;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;

/** ÉPÉE DU MAÎTRE DU FEU : un coup embrase la cible pendant 100 ticks. */
public class EpeeFeuItem extends SwordItem {

    public EpeeFeuItem() {
        // Durability is fixed at 250 here, separately from the tier.
        super(Tiers.DIAMOND, new Item.Properties().stacksTo(1).durability(250).attributes(attributs()));
    }

    /** Main principale : +7 dégâts, -2.2 vitesse d'attaque. */
    private static ItemAttributeModifiers attributs() {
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
        // This sets the burn time rather than adding to it, so a longer fire on the target is cut
        // to 100 ticks.
        cible.setRemainingFireTicks(100); // ~5 s
        return super.hurtEnemy(pile, cible, attaquant);
    }

    /** Côté serveur, fait expirer l'épée si elle est éphémère. */
    @Override
    public void inventoryTick(ItemStack pile, Level niveau, Entity entite, int slot, boolean selectionnee) {
        // Uses the same ephemeral expiry rule as the water sword, through EpeEauData.
        if (!niveau.isClientSide() && EpeEauData.estEphemere(pile)) {
            EpeEauData.tryExpirer(pile, niveau, entite.getX(), entite.getY(), entite.getZ());
        }
    }
}
