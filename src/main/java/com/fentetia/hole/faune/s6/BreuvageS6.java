/*
 * Makes an item that is either drunk (fiole) or swallowed. Using it starts straight away, and
 * finishUsingItem runs once the use duration ends. On the server that method applies the effects,
 * then counts the use for a server player, and for a non-creative player takes one item, with a
 * fiole giving back a glass bottle.
 */
package com.fentetia.hole.faune.s6;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.stats.Stats;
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
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/** Un breuvage a boire (fiole, rend une bouteille vide) ou a avaler : il applique ses effets,
 *  et l'anti-poison retire d'abord le poison. */
public class BreuvageS6 extends Item {
    private final boolean fiole;
    private final boolean antipoison;
    private final Supplier<List<MobEffectInstance>> effets;

    public BreuvageS6(Properties props, boolean fiole, boolean antipoison, Supplier<List<MobEffectInstance>> effets) {
        super(props);
        this.fiole = fiole;
        this.antipoison = antipoison;
        this.effets = effets;
    }

    /** le contenu du breuvage sur une cible */
    public void appliquer(LivingEntity cible) {
        // Poison is removed first, so effects from the list are added after the removal. Each
        // listed effect is copied before it is added, and the supplier is called again on every
        // use.
        if (antipoison) cible.removeEffect(MobEffects.POISON);
        for (MobEffectInstance effet : effets.get()) cible.addEffect(new MobEffectInstance(effet));
    }

    @Override
    public ItemStack finishUsingItem(ItemStack pile, Level level, LivingEntity user) {
        if (!level.isClientSide) appliquer(user);
        if (user instanceof ServerPlayer joueur) joueur.awardStat(Stats.ITEM_USED.get(this));
        // Creative players keep the whole stack and get no bottle.
        if (user instanceof Player j && !j.getAbilities().instabuild) {
            pile.shrink(1);
            if (fiole) {
                // On the last item the bottle replaces the stack in hand. Otherwise it goes into
                // the inventory, or is dropped if the inventory has no room.
                if (pile.isEmpty()) return new ItemStack(Items.GLASS_BOTTLE);
                if (!j.getInventory().add(new ItemStack(Items.GLASS_BOTTLE))) j.drop(new ItemStack(Items.GLASS_BOTTLE), false);
            }
        }
        return pile;
    }

    @Override
    public int getUseDuration(ItemStack pile, LivingEntity user) {
        // Ticks of use: 32 for a fiole, 24 when swallowed.
        return fiole ? 32 : 24;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack pile) {
        return fiole ? UseAnim.DRINK : UseAnim.EAT;
    }

    @Override
    public SoundEvent getDrinkingSound() {
        return SoundEvents.GENERIC_DRINK;
    }

    @Override
    public SoundEvent getEatingSound() {
        return SoundEvents.HONEY_DRINK;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Use starts at once, and finishUsingItem runs when the duration above runs out.
        return ItemUtils.startUsingInstantly(level, player, hand);
    }
}
