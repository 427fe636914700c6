/*
 * Piton hammer: a main-hand weapon with fixed attack modifiers that, when used on a piton or a
 * removable anchor, pulls it out on the server and takes one point of wear. Each hit on an entity
 * also takes one point of wear, and the tooltip shows the piton bend chance that torsion gives for
 * the hammer's rank.
 */
package com.fentetia.hole.escalade;

import com.fentetia.hole.corde.BlocPiton;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Marteau à pitons : arme en main (voir {@link #attributs()}). Sur un piton ou un ancrage
 * retirable, l'arrache.
 */
public class Marteau extends ObjetEscalade {

    public Marteau(Item.Properties p, int r) {
        super(p, r);
    }

    @Override
    public String famille() {
        return "hole_marteau_pitons";
    }

    /**
     * Adds 4 attack damage and -2.8 attack speed in the main hand, under the vanilla base modifier
     * ids, which are the ids the base attack values use.
     */
    static ItemAttributeModifiers attributs() {
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(
                        ResourceLocation.withDefaultNamespace("base_attack_damage"), 4,
                        AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(
                        ResourceLocation.withDefaultNamespace("base_attack_speed"), -2.8,
                        AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build();
    }

    /** Probabilité de torsion du piton selon le rang du marteau. */
    public static float torsion(int marteau) {
        // Below rank 0 a piton always bends, at rank 0 half the time, and from rank 1 never.
        return marteau < 0 ? 1.0F : marteau == 0 ? 0.5F : 0.0F;
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        BlockState etat = ctx.getLevel().getBlockState(ctx.getClickedPos());
        boolean piton = etat.getBlock() instanceof BlocPiton;
        // An anchor only counts when retirable() allows it; any other block passes so normal use
        // goes on.
        boolean ancrage = etat.getBlock() instanceof BlocAncrageB ancre && ancre.retirable();
        if (!piton && !ancrage) {
            return InteractionResult.PASS;
        }
        // Removal and wear run only on the server; the client returns SUCCESS to play the swing.
        if (ctx.getLevel() instanceof ServerLevel monde) {
            Player joueur = ctx.getPlayer();
            if (piton) {
                BlocPiton.retirer(monde, ctx.getClickedPos(), joueur, true);
            } else {
                BlocAncrageB.retirer(monde, ctx.getClickedPos(), joueur);
            }
            // With no player, as with a dispenser, the block is still removed but no wear is
            // applied.
            if (joueur != null) {
                ctx.getItemInHand().hurtAndBreak(1, joueur, LivingEntity.getSlotForHand(ctx.getHand()));
            }
            return InteractionResult.CONSUME;
        }
        return InteractionResult.SUCCESS;
    }

    // L'usure du coup est appliquée dans postHurtEnemy.
    @Override
    public boolean hurtEnemy(ItemStack s, LivingEntity cible, LivingEntity qui) {
        // Returns true with no wear here so a hit is not charged twice.
        return true;
    }

    public void postHurtEnemy(ItemStack s, LivingEntity cible, LivingEntity qui) {
        // Wear is always charged to the main hand, the only slot that holds the attack modifiers.
        s.hurtAndBreak(1, qui, EquipmentSlot.MAINHAND);
    }

    @Override
    protected void plus(ItemStack s, List<Component> t) {
        // The chance is shown as a whole percentage: rank 0 gives 0.5 × 100 = 50.
        t.add(Component.translatable("tooltip.fentetia_hole.marteau.torsion",
                Math.round(torsion(rang) * 100.0F)).withStyle(ChatFormatting.DARK_GRAY));
    }
}
