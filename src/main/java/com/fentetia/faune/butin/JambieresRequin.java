package com.fentetia.faune.butin;

import com.fentetia.faune.FauneMod;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/** Jambières en peau de requin : +25 % de vitesse de nage (slot jambières).
 *  Abrasion (thorns 2 dmg) ne s'active que si l'attaquant frappe directement (pas de projectile). */
public class JambieresRequin extends ArmorItem {

    public JambieresRequin() {
        // Leather armour values with a custom durability of 165.
        super(ArmorMaterials.LEATHER, ArmorItem.Type.LEGGINGS, new Item.Properties().durability(165));
    }

    @Override
    public ItemAttributeModifiers getDefaultAttributeModifiers() {
        // The parent's modifiers are copied first. A bare builder would drop the leggings' armour
        // points.
        ItemAttributeModifiers base = super.getDefaultAttributeModifiers();
        ItemAttributeModifiers.Builder construit = ItemAttributeModifiers.builder();
        base.modifiers().forEach(m -> construit.add(m.attribute(), m.modifier(), m.slot()));
        // Vitesse de nage +25 % de la base.
        construit.add(NeoForgeMod.SWIM_SPEED,
                new AttributeModifier(FauneMod.id("peau_requin_nage"), 0.25, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                EquipmentSlotGroup.LEGS);
        return construit.build();
    }

    @Override
    public void appendHoverText(ItemStack pile, Item.TooltipContext contexte, List<Component> texte, TooltipFlag drapeau) {
        texte.add(Component.translatable("tooltip.fentetia_faune.jambieres_requin").withStyle(ChatFormatting.GRAY));
    }

    /** Abrasion : un attaquant direct prend 2 dégâts. Exclut les « thorns » pour éviter
     *  la boucle de renvoi mutuel (attaquant portant lui-même une armure à épines). */
    public static void abrasion(LivingIncomingDamageEvent evenement) {
        if (evenement.getSource().is(DamageTypes.THORNS)) return;
        // Direct and credited entity must be the same, so projectiles are excluded. Damage with no
        // entity passes here but stops at the check below.
        if (evenement.getSource().getDirectEntity() != evenement.getSource().getEntity()) return; // pas un projectile
        LivingEntity porteur = evenement.getEntity();
        // Applies only while the leggings are worn in the legs slot.
        if (!porteur.getItemBySlot(EquipmentSlot.LEGS).is(ButinRequin.JAMBIERES.get())) return;
        // Self-inflicted damage is ignored.
        if (!(evenement.getSource().getEntity() instanceof LivingEntity agresseur) || agresseur == porteur) return;
        // Dealt as thorns damage, so the check above stops it from bouncing back off an attacker
        // wearing the same leggings.
        agresseur.hurt(porteur.damageSources().thorns(porteur), 2.0f);
    }
}
