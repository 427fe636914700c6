/*
 * Defines a halberd item whose hits can freeze aquatic targets. The hit handler reads the blow
 * strength that FouetCavitation.noterForce stored for the attacking player, so that event handler
 * must run before hurtEnemy for the freeze to trigger. For a non-player wielder or a weak blow,
 * the hit is plain damage plus one point of wear.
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
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Hallebarde d'orque : +10 dégâts d'attaque, vitesse lente (-2.8).
 *  - Frapper une cible aquatique d'un coup à pleine force la fige 40 ticks.
 *    Sinon, c'est un coup standard.
 */
public class HallebardeOrque extends Item {

    public HallebardeOrque() {
        // With base attack damage 1 and base speed 4.0, the main hand yields 1 + 10 = 11 damage
        // and 4.0 - 2.8 = 1.2 swings per second.
        super(new Item.Properties()
                .durability(520)
                .rarity(Rarity.RARE)
                .attributes(ItemAttributeModifiers.builder()
                        .add(Attributes.ATTACK_DAMAGE,
                                new AttributeModifier(BASE_ATTACK_DAMAGE_ID, 10.0, AttributeModifier.Operation.ADD_VALUE),
                                EquipmentSlotGroup.MAINHAND)
                        .add(Attributes.ATTACK_SPEED,
                                new AttributeModifier(BASE_ATTACK_SPEED_ID, -2.8, AttributeModifier.Operation.ADD_VALUE),
                                EquipmentSlotGroup.MAINHAND)
                        .build()));
    }

    @Override
    public boolean hurtEnemy(ItemStack pile, LivingEntity cible, LivingEntity porteur) {
        pile.hurtAndBreak(1, porteur, EquipmentSlot.MAINHAND);
        // The comparison is strict: a stored strength of exactly 0.9 does not freeze, and a player
        // with no stored blow reads 0 and never freezes.
        if (porteur instanceof Player joueur && FouetCavitation.forceDuCoup(joueur) > 0.9f && aquatique(cible)
                && !ButinOrque.protege(cible)) {
            // 40 ticks is two seconds at the normal 20 ticks per second.
            ButinOrque.figer(cible, 40);
        }
        return true;
    }

    /** Cible aquatique : entité dans l'eau, animal aquatique ou requin. */
    private boolean aquatique(LivingEntity cible) {
        // Any one of the three tests is enough, so a land mob standing in water counts, and so
        // does a water animal on land.
        return cible.isInWater() || cible instanceof WaterAnimal || ButinOrque.estRequin(cible);
    }

    @Override
    public boolean canAttackBlock(BlockState bloc, Level niveau, BlockPos pos, Player joueur) {
        return !joueur.isCreative();
    }

    @Override
    public int getEnchantmentValue() { return 10; }

    @Override
    public boolean isValidRepairItem(ItemStack pile, ItemStack reparation) {
        return reparation.is(ButinOrque.DENT.get());
    }

    @Override
    public void appendHoverText(ItemStack pile, Item.TooltipContext contexte, List<Component> texte, TooltipFlag drapeau) {
        texte.add(Component.translatable("tooltip.fentetia_faune.hallebarde_orque").withStyle(ChatFormatting.GRAY));
    }
}
