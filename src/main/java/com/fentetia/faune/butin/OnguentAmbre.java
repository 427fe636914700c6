/*
 * A drinkable that takes 32 ticks to drink and then gives its user the FLUIDE effect from
 * ButinCachalot for DUREE ticks. use only starts the drinking. finishUsingItem applies the effect
 * and, for a non-creative player, uses up one onguent and hands back an empty glass bottle.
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
 * Onguent d'ambre à boire : confère l'effet Fluide du cachalot.
 */
public class OnguentAmbre extends Item {

    /** Trois minutes. */
    public static final int DUREE = 20 * 60 * 3;

    public OnguentAmbre() {
        super(new Properties().stacksTo(16));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level niveau, Player joueur, InteractionHand main) {
        joueur.startUsingItem(main);
        return InteractionResultHolder.consume(joueur.getItemInHand(main));
    }

    @Override
    public int getUseDuration(ItemStack pile, LivingEntity porteur) {
        // 32 ticks, 1.6 seconds, the same drinking time as a vanilla potion.
        return 32;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack pile) {
        return UseAnim.DRINK;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack pile, Level niveau, LivingEntity porteur) {
        // The effect goes to any living user; only players pay for it.
        porteur.addEffect(new MobEffectInstance(ButinCachalot.FLUIDE, DUREE, 0));
        if (porteur instanceof Player joueur) {
            // Creative players keep the onguent and get no bottle.
            if (!joueur.getAbilities().instabuild) {
                pile.shrink(1);
                // La fiole vide va dans l'inventaire, ou tombe au sol s'il est plein.
                ItemStack fiole = new ItemStack(Items.GLASS_BOTTLE);
                if (!joueur.getInventory().add(fiole)) {
                    joueur.drop(fiole, false);
                }
            }
        }
        // Returning the same, shrunk stack leaves the remaining onguents in hand.
        return pile;
    }

    @Override
    public void appendHoverText(ItemStack pile, TooltipContext contexte, List<Component> texte,
                                TooltipFlag drapeau) {
        texte.add(Component.translatable("tooltip.fentetia_faune.onguent_ambre").withStyle(ChatFormatting.GRAY));
    }
}
