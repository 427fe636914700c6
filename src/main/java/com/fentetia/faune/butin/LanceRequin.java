/*
 * A one-handed shark spear whose main-hand attribute bonuses set its damage, speed and reach. Each
 * melee hit costs one durability in postHurtEnemy. A hit that passes the critical-hit test in
 * critique also gives a surviving target the SAIGNEMENT effect from ButinRequin. ButinRequin.DENT
 * repairs it.
 */
package com.fentetia.faune.butin;

import com.fentetia.faune.FauneMod;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class LanceRequin extends Item {

    public LanceRequin() {
        // These modifiers apply only in the main hand. A player's base values are 1 damage, 4
        // attacks per second and 3 blocks of reach, so the spear gives 8 damage, 2 attacks per
        // second and 3.5 blocks.
        super(new Properties()
                .durability(400)
                .rarity(Rarity.UNCOMMON)
                .attributes(ItemAttributeModifiers.builder()
                        .add(Attributes.ATTACK_DAMAGE,
                                new AttributeModifier(BASE_ATTACK_DAMAGE_ID, 7.0D,
                                        AttributeModifier.Operation.ADD_VALUE),
                                EquipmentSlotGroup.MAINHAND)
                        .add(Attributes.ATTACK_SPEED,
                                new AttributeModifier(BASE_ATTACK_SPEED_ID, -2.0D,
                                        AttributeModifier.Operation.ADD_VALUE),
                                EquipmentSlotGroup.MAINHAND)
                        .add(Attributes.ENTITY_INTERACTION_RANGE,
                                new AttributeModifier(FauneMod.id("lance_requin_portee"), 0.5D,
                                        AttributeModifier.Operation.ADD_VALUE),
                                EquipmentSlotGroup.MAINHAND)
                        .build()));
    }

    @Override
    public boolean hurtEnemy(ItemStack pile, LivingEntity cible, LivingEntity porteur) {
        // Reports the hit as made with this weapon; the wear and the bleed are handled in
        // postHurtEnemy.
        return true;
    }

    @Override
    public void postHurtEnemy(ItemStack pile, LivingEntity cible, LivingEntity porteur) {
        pile.hurtAndBreak(1, porteur, EquipmentSlot.MAINHAND);
        // The bleed needs a player wielder, a critical swing and a target that survived the hit,
        // so a killing blow adds no effect.
        if (porteur instanceof Player joueur && critique(joueur) && cible.isAlive()) {
            cible.addEffect(new MobEffectInstance(ButinRequin.SAIGNEMENT, 80, 0));
        }
    }

    /** Conditions d'un coup critique vanilla. */
    private static boolean critique(Player joueur) {
        // All seven tests must hold: a positive fall distance, off the ground, not on a ladder or
        // vine, not in water, not blinded, not riding and not sprinting.
        return joueur.fallDistance > 0.0F
                && !joueur.onGround()
                && !joueur.onClimbable()
                && !joueur.isInWater()
                && !joueur.hasEffect(MobEffects.BLINDNESS)
                && !joueur.isPassenger()
                && !joueur.isSprinting();
    }

    @Override
    public boolean canAttackBlock(BlockState bloc, Level niveau, BlockPos pos, Player joueur) {
        // Creative players cannot break blocks while holding the spear.
        return !joueur.isCreative();
    }

    @Override
    public int getEnchantmentValue() {
        // Enchantability used by the enchanting table; a higher value gives better offers.
        return 12;
    }

    @Override
    public boolean isValidRepairItem(ItemStack pile, ItemStack reparation) {
        return reparation.is(ButinRequin.DENT.get());
    }

    @Override
    public void appendHoverText(ItemStack pile, TooltipContext contexte, List<Component> texte,
                                TooltipFlag drapeau) {
        texte.add(Component.translatable("tooltip.fentetia_faune.lance_requin").withStyle(ChatFormatting.GRAY));
    }
}
