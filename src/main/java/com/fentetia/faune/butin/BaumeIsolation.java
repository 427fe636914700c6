/*
 * Drinkable item that grants the polar insulation effect registered in ButinBaleine. A right-click
 * starts a drinking use. Once getUseDuration has elapsed, finishUsingItem applies the effect,
 * spends one balm and hands back a glass bottle.
 */
package com.fentetia.faune.butin;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * Baume d'isolation — se boit en 32 ticks et donne l'isolation polaire
 * pendant cinq minutes. La fiole vide est rendue.
 */
public class BaumeIsolation extends Item {
    /**
     * The value is in ticks, the unit MobEffectInstance expects, and amplifier 0 below makes it
     * level I.
     */
    private static final int DUREE = 6000; // cinq minutes

    public BaumeIsolation() {
        super(new Item.Properties().stacksTo(16));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level niveau, Player joueur, InteractionHand main) {
        // No condition is checked, so drinking can start at any time and in any game mode.
        joueur.startUsingItem(main);
        return InteractionResultHolder.consume(joueur.getItemInHand(main));
    }

    @Override
    public int getUseDuration(ItemStack pile, LivingEntity porteur) {
        return 32;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack pile) {
        return UseAnim.DRINK;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack pile, Level niveau, LivingEntity porteur) {
        // The effect goes to any living user, not only players, but a non-player keeps its stack
        // unshrunk and gets no bottle.
        porteur.addEffect(new MobEffectInstance(ButinBaleine.ISOLATION, DUREE, 0));
        // Creative players keep the balm and get no bottle.
        if (porteur instanceof Player joueur && !joueur.getAbilities().instabuild) {
            pile.shrink(1);
            ItemStack fiole = new ItemStack(Items.GLASS_BOTTLE);
            // When the inventory has no room, the bottle is dropped into the world instead of
            // being lost.
            if (!joueur.getInventory().add(fiole)) {
                joueur.drop(fiole, false);
            }
        }
        // Returning the shrunk stack lets the hand show the remaining count, or become empty at
        // zero.
        return pile;
    }

    @Override
    public void appendHoverText(ItemStack pile, TooltipContext contexte, List<Component> texte,
                                TooltipFlag drapeau) {
        texte.add(Component.translatable("tooltip.fentetia_faune.baume_isolation").withStyle(ChatFormatting.GRAY));
    }
}
