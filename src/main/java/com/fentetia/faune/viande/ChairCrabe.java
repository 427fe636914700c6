package com.fentetia.faune.viande;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Freshness of crab meat. The raw stack carries the crab's death time, and the cooked stack
 * carries a healthy flag fixed when it was cooked.
 */
public final class ChairCrabe {

    // 72 000 ticks = 3 Minecraft days. After this delay, raw flesh is spoiled.
    public static final long HEURE = 72_000L;
    // Poison duration (ticks) for those who eat spoiled meat.
    private static final int POISON = 200;

    private ChairCrabe() {}

    /** Stamps raw crab with the game time at which the crab died. */
    public static void marquerMort(ItemStack cru, long temps) {
        if (cru.is(Viandes.CRABE_CRU.get())) cru.set(ComposantsFaune.MORT_CRABE.get(), temps);
    }

    /** Marks cooked crab as healthy. */
    public static void marquerCuiteATemps(ItemStack cuite) {
        if (cuite.is(Viandes.CRABE.get())) cuite.set(ComposantsFaune.CRABE_SAIN.get(), true);
    }

    /** Cooked crab takes its health from the raw crab it was cooked from. */
    public static ItemStack cuire(ItemStack resultat, ItemStack cru, Level niveau) {
        // A missing level, a result other than cooked crab, or an input other than raw crab leaves
        // the result untouched, and so healthy by default.
        if (niveau == null || !resultat.is(Viandes.CRABE.get()) || !cru.is(Viandes.CRABE_CRU.get())) return resultat;
        // The result is copied so the stack passed in is not modified.
        ItemStack copie = resultat.copy();
        copie.set(ComposantsFaune.CRABE_SAIN.get(), !avariee(cru, niveau));
        return copie;
    }

    /** True once more than HEURE ticks have passed since the crab died. */
    public static boolean avariee(ItemStack cru, Level niveau) {
        Long debut = cru.get(ComposantsFaune.MORT_CRABE.get());
        if (debut == null) return false;          // unmarked meat counts as fresh
        // The comparison is strict, so at exactly HEURE ticks the meat is still fresh. A crab dead
        // at 1 000 is spoiled from game time 73 001.
        return niveau.getGameTime() - debut > HEURE;
    }

    /** Whether cooked crab is healthy (healthy by default). */
    public static boolean cuiteSaine(ItemStack cuite) {
        return cuite.getOrDefault(ComposantsFaune.CRABE_SAIN.get(), true);
    }

    /** Poisons the eater, shared by both forms, server side only. */
    private static void empoisonner(ItemStack pile, Level niveau, LivingEntity vivant) {
        // Level 0 poison lasting POISON ticks, which is 10 seconds at 20 ticks per second.
        if (!niveau.isClientSide()) vivant.addEffect(new MobEffectInstance(MobEffects.POISON, POISON, 0));
    }

    /** Freshness tooltip line, shared by the raw and cooked tooltips. */
    private static void fraicheur(ItemStack pile, Level niveau, List<Component> texte, boolean cuite) {
        if (cuite) {
            if (cuiteSaine(pile)) {
                texte.add(Component.translatable("tooltip.fentetia_faune.crabe_saine").withStyle(ChatFormatting.GRAY));
            } else {
                texte.add(Component.translatable("tooltip.fentetia_faune.crabe_cuite_avarie").withStyle(ChatFormatting.DARK_GREEN));
            }
            return;
        }
        Long debut = pile.get(ComposantsFaune.MORT_CRABE.get());
        if (debut == null) {
            texte.add(Component.translatable("tooltip.fentetia_faune.crabe_fraiche_inconnue").withStyle(ChatFormatting.GRAY)); // chair non marquee
            return;
        }
        // Ticks left before spoiling. A death at 0 read at game time 70 000 leaves 2 000 ticks.
        long reste = debut + HEURE - niveau.getGameTime();
        if (reste > 0) {
            // Integer division rounds down, so 2 000 ticks shows 1 minute. The max keeps a fresh
            // stack from reading 0 minutes.
            long minutes = Math.max(1, reste / 1_200L); // 1200 ticks par minute
            texte.add(Component.translatable("tooltip.fentetia_faune.crabe_fraiche", minutes).withStyle(ChatFormatting.GRAY));
        } else {
            texte.add(Component.translatable("tooltip.fentetia_faune.crabe_avarie").withStyle(ChatFormatting.DARK_GREEN));
        }
    }

    /** Raw crab meat: poisons the eater once spoiled. */
    public static final class Crue extends Item {
        public Crue() {
            super(new Item.Properties().food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.1f).build()));
        }

        @Override
        public ItemStack finishUsingItem(ItemStack pile, Level niveau, LivingEntity vivant) {
            // Read before super, which consumes the eaten item, so the check sees the stack as it
            // was when eaten.
            boolean malade = avariee(pile, niveau);
            ItemStack reste = super.finishUsingItem(pile, niveau, vivant);
            if (malade) empoisonner(pile, niveau, vivant);
            return reste;
        }

        @Override
        public void appendHoverText(ItemStack pile, TooltipContext contexte, List<Component> texte, TooltipFlag atouts) {
            Level niveau = contexte.level();
            // A tooltip can be built without a level, and then no freshness line is added.
            if (niveau != null) fraicheur(pile, niveau, texte, false);
        }
    }

    /** Cooked crab meat: poisons the eater if it was cooked from spoiled meat. */
    public static final class Cuite extends Item {
        public Cuite() {
            super(new Item.Properties().food(new FoodProperties.Builder().nutrition(6).saturationModifier(0.8f).build()));
        }

        @Override
        public ItemStack finishUsingItem(ItemStack pile, Level niveau, LivingEntity vivant) {
            // Read before super consumes the item, like the spoilage check on the raw form.
            boolean malade = !cuiteSaine(pile);
            ItemStack reste = super.finishUsingItem(pile, niveau, vivant);
            if (malade) empoisonner(pile, niveau, vivant);
            return reste;
        }

        @Override
        public void appendHoverText(ItemStack pile, TooltipContext contexte, List<Component> texte, TooltipFlag atouts) {
            Level niveau = contexte.level();
            if (niveau != null) fraicheur(pile, niveau, texte, true);
        }
    }
}
