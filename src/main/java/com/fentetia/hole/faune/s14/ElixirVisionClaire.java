/*
 * A drinkable item: using it starts the vanilla drinking use, and when the 32-tick use completes
 * the server applies two effects for DUREE ticks and fires an achievement. After that, one item is
 * consumed and a glass bottle is handed back, except for creative players, who keep the stack
 * unchanged.
 */
package com.fentetia.hole.faune.s14;

import com.fentetia.hole.succes.Succes;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * Elixir de vision claire : se boit comme une potion et donne vision claire + vision nocturne
 * pendant 3 min.
 */
public class ElixirVisionClaire extends Item {
    /**
     * 20 ticks per second times 180 gives 3600 ticks, which is three minutes.
     */
    public static final int DUREE = 20 * 180;

    public ElixirVisionClaire(Properties proprietes) {
        super(proprietes);
    }

    @Override
    public void appendHoverText(ItemStack pile, TooltipContext contexte, List<Component> lignes,
            TooltipFlag drapeau) {
        lignes.add(Component.translatable("tooltip.fentetia_hole.elixir_vision_claire")
                .withStyle(ChatFormatting.AQUA));
    }

    /** 1.6 s : se boit. */
    @Override
    public int getUseDuration(ItemStack pile, LivingEntity entite) {
        return 32;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack pile) {
        return UseAnim.DRINK;
    }

    @Override
    public SoundEvent getDrinkingSound() {
        return SoundEvents.GENERIC_DRINK;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level niveau, Player joueur, InteractionHand main) {
        // Starting the use right away means nothing happens on the click itself; finishUsingItem
        // runs only once the player has held use for getUseDuration ticks.
        return ItemUtils.startUsingInstantly(niveau, joueur, main);
    }

    /**
     * Both effects use amplifier 0, with ambient and particles off; the last flag shows an icon
     * for the clear-vision effect but hides it for night vision.
     */
    public static void boire(LivingEntity entite) {
        entite.addEffect(new MobEffectInstance(FauneS14.VISION_CLAIRE, DUREE, 0, false, false, true));
        entite.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, DUREE, 0, false, false, false));
    }

    @Override
    public ItemStack finishUsingItem(ItemStack pile, Level niveau, LivingEntity entite) {
        // Effects and the achievement happen only on the server, but the stack bookkeeping below
        // runs on both sides so client and server stay in step.
        if (!niveau.isClientSide) {
            boire(entite);
            if (entite instanceof ServerPlayer sp) {
                Succes.declencher(sp, "s14_vision_claire");
            }
        }
        // Creative players keep the full stack and receive no bottle.
        if (entite instanceof Player joueur && joueur.getAbilities().instabuild) return pile;
        pile.shrink(1);
        // When the last elixir is drunk, the bottle takes the stack's place in the hand.
        if (pile.isEmpty()) return new ItemStack(Items.GLASS_BOTTLE);
        // Otherwise the bottle goes into the inventory, or is dropped if the inventory is full;
        // non-player entities get no bottle in this case.
        if (entite instanceof Player joueur && !joueur.getInventory().add(new ItemStack(Items.GLASS_BOTTLE))) {
            joueur.drop(new ItemStack(Items.GLASS_BOTTLE), false);
        }
        return pile;
    }
}
