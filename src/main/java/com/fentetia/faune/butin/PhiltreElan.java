/*
 * A drinkable that, after 32 ticks of drinking, gives Speed II and Dolphin's Grace for 900 ticks
 * each. It follows the same use, finish and bottle-return path as OnguentAmbre. use starts the
 * drinking, and finishUsingItem applies the effects and, for a non-creative player, spends one
 * philtre and returns an empty glass bottle.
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

/** Philtre à boire : Vitesse II et grâce du dauphin. */
public class PhiltreElan extends Item {

    /** Quarante-cinq secondes. */
    private static final int DUREE = 900;

    public PhiltreElan() {
        super(new Properties().stacksTo(16));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level niveau, Player joueur, InteractionHand main) {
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
        // Amplifier 1 is level II of Speed, while Dolphin's Grace below stays at level I.
        porteur.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, DUREE, 1));
        porteur.addEffect(new MobEffectInstance(MobEffects.DOLPHINS_GRACE, DUREE, 0));
        // Any living user gets the effects; only a non-creative player loses a philtre and gains a
        // bottle.
        if (porteur instanceof Player joueur) {
            if (!joueur.getAbilities().instabuild) {
                pile.shrink(1);
                // La fiole vide va dans l'inventaire, ou tombe au sol s'il est plein.
                ItemStack fiole = new ItemStack(Items.GLASS_BOTTLE);
                if (!joueur.getInventory().add(fiole)) {
                    joueur.drop(fiole, false);
                }
            }
        }
        // The same, shrunk stack is handed back, so any remaining philtres stay in hand.
        return pile;
    }

    @Override
    public void appendHoverText(ItemStack pile, TooltipContext contexte, List<Component> texte,
                                TooltipFlag drapeau) {
        texte.add(Component.translatable("tooltip.fentetia_faune.philtre_elan").withStyle(ChatFormatting.GRAY));
    }
}
