/*
 * Defines a heavy, slow melee axe item. The constructor fixes durability, rarity and the main-hand
 * attack bonuses. Each hit on an enemy costs one point of durability and passes the target to
 * ScieCarapace.userArmure with a value of 2. The other overrides stop block breaking in creative,
 * set enchantability and name the repair material.
 */
package com.fentetia.faune.butin;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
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

/**
 * Hachette à scie.
 * +9 dégâts d'attaque, vitesse lente (-2.6).
 * Chaque coup use l'armure de la cible.
 */
public class HachetteScie extends Item {

    public HachetteScie() {
        // Counting the player's base attack damage of 1 and base speed of 4.0, the main hand gives
        // 1 + 9 = 10 damage and 4.0 - 2.6 = 1.4 swings per second.
        super(new Item.Properties()
                .durability(480)
                .rarity(Rarity.RARE)
                .attributes(ItemAttributeModifiers.builder()
                        .add(Attributes.ATTACK_DAMAGE,
                                new AttributeModifier(BASE_ATTACK_DAMAGE_ID, 9.0, AttributeModifier.Operation.ADD_VALUE),
                                EquipmentSlotGroup.MAINHAND)
                        .add(Attributes.ATTACK_SPEED,
                                new AttributeModifier(BASE_ATTACK_SPEED_ID, -2.6, AttributeModifier.Operation.ADD_VALUE),
                                EquipmentSlotGroup.MAINHAND)
                        .build()));
    }

    @Override
    public boolean hurtEnemy(ItemStack pile, LivingEntity cible, LivingEntity porteur) {
        pile.hurtAndBreak(1, porteur, EquipmentSlot.MAINHAND);
        // Use l'armure de la cible (2 points).
        ScieCarapace.userArmure(cible, 2);
        return true;
    }

    @Override
    public boolean canAttackBlock(BlockState bloc, Level niveau, BlockPos pos, Player joueur) {
        // False in creative mode, so swinging it there hurts entities but breaks no block.
        return !joueur.isCreative();
    }

    /**
     * Enchantability 12: a higher value tends to give better enchanting-table results.
     */
    @Override
    public int getEnchantmentValue() { return 12; }

    @Override
    public boolean isValidRepairItem(ItemStack pile, ItemStack reparation) {
        // Only ButinTigre.DENT repairs it in an anvil; any other item is refused.
        return reparation.is(ButinTigre.DENT.get());
    }

    @Override
    public void appendHoverText(ItemStack pile, Item.TooltipContext contexte, List<Component> texte, TooltipFlag drapeau) {
        texte.add(Component.translatable("tooltip.fentetia_faune.hachette_scie").withStyle(ChatFormatting.GRAY));
    }
}
