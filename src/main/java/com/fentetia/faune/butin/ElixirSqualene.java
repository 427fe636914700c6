/*
 * Drinkable item that, after a 32-tick drink, gives 4800 ticks of FLOTTABILITE and water
 * breathing. use starts drinking with no cooldown or condition, and finishUsingItem does the work.
 * For a non-creative player, finishUsingItem also removes one item from the stack and hands back a
 * glass bottle.
 */
package com.fentetia.faune.butin;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * ÉLIXIR de SQUALÈNE — se boit : accorde 4 min de FLOTTABILITÉ et de RESPIRATION AQUATIQUE.
 * Hors mode créatif, la fiole vide revient dans l’inventaire, ou tombe au sol s’il est plein.
 */
public class ElixirSqualene extends Item {

    private static final int DUREE = 4800; // 4 min

    public ElixirSqualene() {
        super(new Properties().stacksTo(16));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level niveau, Player joueur, InteractionHand main) {
        joueur.startUsingItem(main);
        return InteractionResultHolder.consume(joueur.getItemInHand(main));
    }

    @Override
    public int getUseDuration(ItemStack pile, LivingEntity porteur) {
        // 32 ticks, 1.6 s, must pass before finishUsingItem applies the effects.
        return 32;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack pile) {
        return UseAnim.DRINK;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack pile, Level niveau, LivingEntity porteur) {
        porteur.addEffect(new MobEffectInstance(ButinRequin.FLOTTABILITE, DUREE, 0));
        porteur.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, DUREE, 0));
        // Creative players (instabuild) keep the stack and get no bottle; a non-player drinker
        // also keeps it.
        if (porteur instanceof Player joueur && !joueur.getAbilities().instabuild) {
            pile.shrink(1);
            ItemStack fiole = new ItemStack(Items.GLASS_BOTTLE);
            // With no room in the inventory, the bottle is dropped at the player rather than lost.
            if (!joueur.getInventory().add(fiole)) {
                joueur.drop(fiole, false);
            }
        }
        // The returned stack replaces the held one; once shrink empties it the hand is empty, and
        // the bottle sits elsewhere in the inventory.
        return pile;
    }

    @Override
    public void appendHoverText(ItemStack pile, Item.TooltipContext contexte,
                                List<Component> texte, TooltipFlag drapeau) {
        texte.add(Component.translatable("tooltip.fentetia_faune.elixir_squalene").withStyle(ChatFormatting.GRAY));
    }
}
