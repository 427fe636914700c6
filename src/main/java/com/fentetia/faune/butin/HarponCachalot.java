/*
 * Defines a throwable harpoon item. On use it checks its cooldown and plays a throw sound. On the
 * server only, it spawns a HarponCachalotEntite from the player's view and wears the stack by one.
 * The cooldown is then set on both sides.
 */
package com.fentetia.faune.butin;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Harpon de cachalot : lance un harpon qui inflige de lourds dégâts,
 * et ralentit et entraîne vers le fond une cible dans l'eau.
 * Cooldown 0,8 s par tir.
 */
public class HarponCachalot extends Item {

    public HarponCachalot() {
        super(new Item.Properties().stacksTo(1).durability(192));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level niveau, Player joueur, InteractionHand main) {
        ItemStack pile = joueur.getItemInHand(main);
        // While the 16-tick cooldown runs, use fails and no sound or projectile is made.
        if (joueur.getCooldowns().isOnCooldown(this)) return InteractionResultHolder.fail(pile);
        niveau.playSound(null, joueur.blockPosition(), SoundEvents.TRIDENT_THROW.value(),
                SoundSource.PLAYERS, 0.9f, 0.7f);
        if (!niveau.isClientSide) {
            HarponCachalotEntite harpon = new HarponCachalotEntite(niveau, joueur);
            // Aimed along the player's pitch and yaw, with zero roll offset, speed 1.7 and
            // inaccuracy 0.8.
            harpon.shootFromRotation(joueur, joueur.getXRot(), joueur.getYRot(), 0.0f, 1.7f, 0.8f);
            niveau.addFreshEntity(harpon);
            // The slot follows the hand used, so an offhand harpoon wears correctly.
            pile.hurtAndBreak(1, joueur, LivingEntity.getSlotForHand(main));
        }
        joueur.getCooldowns().addCooldown(this, 16); // 0,8 s
        // Success on the client so the arm swings, consume on the server.
        return InteractionResultHolder.sidedSuccess(pile, niveau.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack pile, Item.TooltipContext contexte, List<Component> texte, TooltipFlag drapeau) {
        texte.add(Component.translatable("tooltip.fentetia_faune.harpon_cachalot").withStyle(ChatFormatting.GRAY));
    }
}
