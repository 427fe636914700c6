package com.fentetia.hole.outils;

import com.fentetia.hole.strate3.Strate3;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * Soin à appliquer sur soi. Deux versions : le soin direct retire le saignement
 * et donne de la régénération ; l'attelle retire la lenteur et pose l'effet
 * ATTELLE.
 */
public class Soins extends ObjetAide {

    /** Durées en ticks. */
    public static final int REGEN = 100;      // 5 s de régénération
    public static final int ATTELLE = 1200;   // 1 min d'attelle
    /** Durée du geste en ticks (24 ticks ≈ 1,2 s). */
    public static final int POSE = 24;

    /** true = attelle, false = soin direct par régénération. */
    final boolean attelle;

    public Soins(Item.Properties props, boolean attelle) {
        super(props);
        this.attelle = attelle;
    }

    /** Applique le soin ou l'attelle. Retourne vrai si c'était utile.
     *  Attelle : retire la lenteur puis pose l'effet ATTELLE.
     *  Soin : retire le saignement puis pose la régénération. */
    public static boolean appliquer(LivingEntity entity, boolean attelle) {
        if (attelle) {
            // Useful when slowness is present or no splint is active. A second splint with no
            // slowness reports false but still restarts the 1200-tick timer.
            boolean utile = entity.hasEffect(MobEffects.MOVEMENT_SLOWDOWN)
                    || !entity.hasEffect(Outils.ATTELLE);
            entity.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
            // Amplifier 0, no particles, icon shown.
            entity.addEffect(new MobEffectInstance(Outils.ATTELLE, ATTELLE, 0, false, false, true));
            return utile;
        }
        Holder<MobEffect> saignement = Strate3.SAIGNEMENT;
        // Regeneration is applied even when this is false, for example at full health with no
        // bleeding.
        boolean utile = entity.hasEffect(saignement) || entity.getHealth() < entity.getMaxHealth();
        entity.removeEffect(saignement);
        entity.addEffect(new MobEffectInstance(MobEffects.REGENERATION, REGEN, 0));
        return utile;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player joueur, InteractionHand hand) {
        // This only starts the gesture. The effect comes in finishUsingItem after POSE ticks.
        joueur.startUsingItem(hand);
        return InteractionResultHolder.consume(joueur.getItemInHand(hand));
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return POSE;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (!level.isClientSide) {
            // The result is ignored, so the item is used up even when the care was not useful.
            appliquer(entity, attelle);
            SoundEvent son = attelle ? SoundEvents.WOOD_PLACE : SoundEvents.WOOL_PLACE;
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), son,
                    SoundSource.PLAYERS, 0.8f, 1.1f);
            // Creative players keep the item. Entities other than players always consume one.
            if (!(entity instanceof Player p) || !p.getAbilities().instabuild) stack.shrink(1);
            // 1 s de recharge (20 ticks).
            if (entity instanceof Player p) p.getCooldowns().addCooldown(this, 20);
        }
        // The same stack is returned, and it may now be empty.
        return stack;
    }
}
