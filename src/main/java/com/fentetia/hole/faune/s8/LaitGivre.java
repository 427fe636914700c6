/*
 * Drinkable item in two variants, picked by the constructor flag. Use starts at once, plays the
 * drink animation for 32 ticks, then `finishUsingItem` applies the variant's effects on the server
 * only. A player is handed a glass bottle; any other entity just loses one item. The tooltip key
 * gains "_chaud" for the hot variant.
 */
package com.fentetia.hole.faune.s8;

import com.fentetia.hole.faune.s6.EffetsS6;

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
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

// Lait de givre, en deux variantes : chaud, il dégèle et régénère ; froid, il donne le sang-givre
// au prix d'un court ralentissement.
public class LaitGivre extends Item {

    public static final int SANG = 3600;  // 3 min
    public static final int FRISSON = 60; // 3 s
    public static final int REGEN = 100;  // 5 s
    private final boolean chaud;

    public LaitGivre(boolean chaud, Properties p) { super(p); this.chaud = chaud; }

    public boolean chaud() { return chaud; }

    /** Applique l'effet de la gorgée selon la variante. */
    public void boire(LivingEntity e) {
        // Both branches reset frozen ticks. The cold branch adds slowness at amplifier 1, which is
        // level II.
        if (chaud) { e.setTicksFrozen(0); e.addEffect(new MobEffectInstance(MobEffects.REGENERATION, REGEN, 0)); }
        else { e.addEffect(new MobEffectInstance(EffetsS6.SANG_GIVRE, SANG, 0)); e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, FRISSON, 1)); e.setTicksFrozen(0); }
    }

    @Override
    public ItemStack finishUsingItem(ItemStack s, Level n, LivingEntity e) {
        // Effects are applied only on the server. The client still runs the stack handling below,
        // so both sides agree on the returned stack.
        if (!n.isClientSide) boire(e);
        // Through `ItemUtils.createFilledResult`, the drink is swapped for an empty glass bottle.
        if (e instanceof Player j) return ItemUtils.createFilledResult(s, j, new ItemStack(Items.GLASS_BOTTLE), false);
        s.shrink(1);
        return s;
    }

    /**
     * This is the 32-tick hold before `finishUsingItem` is called.
     */
    @Override public int getUseDuration(ItemStack s, LivingEntity e) { return 32; }
    @Override public UseAnim getUseAnimation(ItemStack s) { return UseAnim.DRINK; }

    @Override
    public InteractionResultHolder<ItemStack> use(Level n, Player j, InteractionHand m) {
        return ItemUtils.startUsingInstantly(n, j, m);
    }

    @Override
    public void appendHoverText(ItemStack s, TooltipContext c, List<Component> l, TooltipFlag f) {
        // The cold variant uses the bare key, the hot one the same key ending in "_chaud".
        l.add(Component.translatable("tooltip.fentetia_hole.lait_givre" + (chaud ? "_chaud" : "")).withStyle(ChatFormatting.GRAY));
    }
}
