/*
 * Applies the bone ailments of stratum 10 through mob effects stored on each entity. A fall in an
 * S10 level, handled by chute, scales a player's fall damage by 2, or by 4 under os fragiles, and
 * calls fracturer past a distance threshold. maudire places or strengthens os fragiles, and
 * ressouder steps fracture back down one level. The Ossature effect makes maudire, fracturer and
 * chute return early, and while it lasts it also strips both ailments once a second. Fracture and
 * os fragiles declare no cures, so only removeEffect calls clear them early.
 */
package com.fentetia.hole.strate10;

import com.fentetia.hole.escalade.Chutes;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.succes.Succes;

import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;

/** Les maux S10 : «os fragiles», fractures et chute doublée. */
@EventBusSubscriber(modid = "fentetia")
public final class OsFragiles {
    private OsFragiles() {
    }

    /** Renouvellement quand l'effet tombe sous cette durée. */
    static final int RENOUVELLEMENT = 200;

    /** @return L'entité est-elle sous l'effet «Ossature». */
    public static boolean ossature(LivingEntity entite) {
        return entite.hasEffect(Strate10.OSSATURE);
    }

    /** Le mal de remontée : pose ou renforce «os fragiles», sauf sous l'Ossature. */
    public static void maudire(net.minecraft.server.level.ServerPlayer joueur, double exces, double attenuation) {
        if (ossature(joueur)) return;
        // An excess under 10 gives level I (amplifier 0), and 10 or more gives level II, e.g.
        // exces 12.5 yields 1.
        int niveau = exces < 10 ? 0 : 1;
        MobEffectInstance actuel = joueur.getEffect(Strate10.OS_FRAGILES);
        boolean nouveau = actuel == null;
        // La durée est atténuée, sans descendre sous 220 ticks.
        if (actuel == null || actuel.getDuration() < RENOUVELLEMENT || actuel.getAmplifier() < niveau) {
            // Reapplied only when the effect is absent, nearly expired or weaker than the new
            // level. The amplifier is never lowered: with amplifier 1 present and niveau 0, max
            // keeps 1. For duration, attenuation 0.5 gives round(400 × 0.5) = 200, which is raised
            // to 220.
            joueur.addEffect(new MobEffectInstance(Strate10.OS_FRAGILES,
                    Math.max(220, (int) Math.round(OsFragiles.DUREE_FRAGILES * attenuation)),
                    actuel == null ? niveau : Math.max(niveau, actuel.getAmplifier()), false, false, true));
        }
        // The message shows only when the effect was absent before this call, while the successes
        // below fire on every call, even when the effect was not refreshed.
        if (nouveau) joueur.displayClientMessage(
                Component.translatable("message.fentetia_hole.hole.mal_remontee_s10"), true);
        Succes.declencher(joueur, "mal_s10");
        if (niveau >= 1) Succes.declencher(joueur, "mal_s10_fort");
    }

    /** Fracture — empilable jusqu'à III (amplifier 0..2). */
    public static void fracturer(LivingEntity entite) {
        // L'Ossature et l'amorti de la moelle empêchent la casse.
        if (ossature(entite)) return;
        if (Chutes.amortiMoelle()) return;
        MobEffectInstance actuel = entite.getEffect(Strate10.FRACTURE);
        // The first break gives amplifier 0 and each further break adds one, capped at 2. A fourth
        // break at amplifier 2 stays at 2 but still resets the duration to DUREE_FRACTURE.
        int niveau = actuel == null ? 0 : Math.min(2, actuel.getAmplifier() + 1);
        entite.addEffect(new MobEffectInstance(Strate10.FRACTURE, DUREE_FRACTURE, niveau, false, true, true));
        // «fracture» à chaque casse, «fracture_trois» au 3e niveau.
        com.fentetia.hole.succes.EvenementsS9.pour(entite, "fracture");
        if (niveau >= 2) com.fentetia.hole.succes.EvenementsS9.pour(entite, "fracture_trois");
        // Only players get the action-bar text; its argument is the displayed level, 1 to 3.
        if (entite instanceof net.minecraft.world.entity.player.Player joueur) {
            joueur.displayClientMessage(
                    Component.translatable("message.fentetia_hole.hole.fracture", niveau + 1), true);
        }
    }

    /** Allège la fracture d'un cran. */
    public static void ressouder(LivingEntity entite) {
        MobEffectInstance actuel = entite.getEffect(Strate10.FRACTURE);
        if (actuel == null) return;
        // The old instance is removed first because addEffect would keep an existing higher
        // amplifier rather than replace it with a lower one. The lower level keeps the remaining
        // duration, and at amplifier 0 the effect is simply gone.
        entite.removeEffect(Strate10.FRACTURE);
        if (actuel.getAmplifier() > 0) {
            entite.addEffect(new MobEffectInstance(Strate10.FRACTURE, actuel.getDuration(),
                    actuel.getAmplifier() - 1, false, true, true));
        }
    }

    /** La chute : ×2 dans l'ossuaire (×4 sous «os fragiles»), fracture au-delà du seuil. */
    @SubscribeEvent
    public static void chute(LivingFallEvent evenement) {
        LivingEntity entite = evenement.getEntity();
        // Runs only server-side in an S10 level and only for players; other entities fall
        // normally.
        if (entite.level().isClientSide || !Strates.estS10(entite.level())) return;
        if (!(entite instanceof net.minecraft.world.entity.player.Player)) return;
        // Ossature and the marrow cushion cancel both the damage scaling and the fracture.
        if (ossature(entite)) return;
        if (Chutes.amortiMoelle()) return;
        boolean fragile = entite.hasEffect(Strate10.OS_FRAGILES);
        // ×4 sous «os fragiles», ×2 sinon.
        evenement.setDamageMultiplier(evenement.getDamageMultiplier() * (fragile ? 4f : 2f));
        // A fracture needs strictly more than the threshold: a 3-block fall fractures a fragile
        // player (over 2.5) but not a sound one (under 4).
        float seuil = fragile ? CHUTE_FRAGILE : CHUTE;
        if (evenement.getDistance() > seuil && !entite.isInWater()
                && !com.fentetia.hole.faune.s10.ButinS10.vertebre(entite)
                && !com.fentetia.hole.escalade.Grimpe.sansFracture(entite)) {
            fracturer(entite);
        }
    }

    /** Fracture : vitesse et saut réduits, sans remède. */
    public static final class Fracture extends MobEffect {
        public Fracture() {
            super(MobEffectCategory.HARMFUL, 0xE8DCC0);
            // Vanilla scales each modifier amount by amplifier + 1, so at amplifier 2 the amounts
            // become -0.36 and -0.30, multiplying final speed by 0.64 and jump strength by 0.70.
            addAttributeModifier(Attributes.MOVEMENT_SPEED,
                    com.fentetia.hole.HoleMod.id("fracture_vitesse"), -0.12, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            addAttributeModifier(Attributes.JUMP_STRENGTH,
                    com.fentetia.hole.HoleMod.id("fracture_saut"), -0.10, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        }

        /**
         * An empty cure set means no cure, milk included, removes this effect.
         */
        @Override
        public void fillEffectCures(java.util.Set<net.neoforged.neoforge.common.EffectCure> cures, MobEffectInstance instance) {
        }
    }

    /** Ossature : purge la fracture et les os fragiles. */
    public static final class Ossature extends MobEffect {
        public Ossature() {
            super(MobEffectCategory.BENEFICIAL, 0xF0D890);
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duree, int niveau) {
            // True once every 20 ticks of remaining duration, so the purge below runs about once a
            // second.
            return duree % 20 == 0;
        }

        @Override
        public boolean applyEffectTick(LivingEntity entite, int niveau) {
            // Purge les maux des os.
            entite.removeEffect(Strate10.FRACTURE);
            entite.removeEffect(Strate10.OS_FRAGILES);
            // Returning true keeps Ossature active after each purge.
            return true;
        }
    }

    /** Os fragiles : des dégâts toutes les 80 ticks, sans remède. */
    public static final class Fragiles extends MobEffect {
        public Fragiles() {
            super(MobEffectCategory.HARMFUL, 0xBFAF8A);
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duree, int niveau) {
            // Damage lands on remaining durations divisible by 80, every 4 seconds.
            return duree % 80 == 0;
        }

        @Override
        public boolean applyEffectTick(LivingEntity entite, int niveau) {
            // Amplifier 0 deals 1 damage and amplifier 1 deals 2, through the DEGATS_OS damage
            // type.
            entite.hurt(entite.level().damageSources()
                    .source(Strate10.DEGATS_OS), 1.0f + niveau);
            return true;
        }

        /**
         * No cures either, so os fragiles runs its full duration unless Ossature purges it.
         */
        @Override
        public void fillEffectCures(java.util.Set<net.neoforged.neoforge.common.EffectCure> cures, MobEffectInstance instance) {
        }
    }

    /** Seuils de chute (blocs) et durées des effets (ticks). */
    public static final float CHUTE = 4.0f;
    /**
     * Fragile bones break from a shorter fall than CHUTE.
     */
    public static final float CHUTE_FRAGILE = 2.5f;
    /**
     * 400 ticks is 20 seconds, before maudire scales it and applies its floor.
     */
    public static final int DUREE_FRAGILES = 400;
    /**
     * 6000 ticks, five minutes, reset by each new fracture.
     */
    public static final int DUREE_FRACTURE = 6000;
}
