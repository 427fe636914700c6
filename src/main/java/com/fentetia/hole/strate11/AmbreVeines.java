/*
 * Registers a harmful effect that deals damage on every tick while it lasts. applyEffectTick gets
 * its per-tick amount from degatsParTic, which returns zero under the Abri and scales the rest by
 * the level-11 implant reduction. maudire is the entry point that applies the effect, shows a
 * message and fires the "mal_s11" success, unless a guard stops it. init must register EFFETS on
 * the mod bus before EFFET can resolve.
 */
package com.fentetia.hole.strate11;

import com.fentetia.hole.implant.Implants;
import com.fentetia.hole.oeuf.AbriDesir;
import com.fentetia.hole.succes.Succes;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.EffectCure;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * « L'Ambre dans les veines » : effet nocif qui inflige {@link #TOTAL} points de
 * dégâts en {@link #DUREE} ticks. L'implant de la strate 11 réduit ces dégâts,
 * l'Abri les annule.
 */
public final class AmbreVeines {

	private AmbreVeines() {}

	public static final int DUREE = 100; // 5 s
	public static final float TOTAL = 60.0F; // 30 cœurs
	/**
	 * 60 / 100 = 0.6 damage per tick, so an unreduced run deals exactly TOTAL over DUREE ticks.
	 */
	public static final float PAR_TIC = TOTAL / DUREE;

	/**
	 * Resolved through the level's damage sources at hurt time, so a damage type with this id must
	 * exist in the damage type registry.
	 */
	public static final ResourceKey<DamageType> DEGATS = ResourceKey.create(Registries.DAMAGE_TYPE,
			ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_ambre_veines"));

	// ---- Effet ----
	public static final DeferredRegister<MobEffect> EFFETS =
			DeferredRegister.create(Registries.MOB_EFFECT, "fentetia_hole");

	/**
	 * Holder for the effect; it resolves only after init has registered EFFETS on the bus.
	 */
	public static final DeferredHolder<MobEffect, MobEffect> EFFET =
			EFFETS.register("hole_ambre_veines", Effet::new);

	public static final class Effet extends MobEffect {
		public Effet() {
			// Harmful category with a fixed display colour.
			super(MobEffectCategory.HARMFUL, 0xE08A1E);
		}

		@Override
		public boolean shouldApplyEffectTickThisTick(int duree, int amplis) {
			// True on every tick, so damage is spread evenly: 100 ticks × 0.6 = 60.
			return true;
		}

		@Override
		public boolean applyEffectTick(LivingEntity le, int amplis) {
			// A per-tick amount of zero or less (Abri, or a reduction of 1 or more) skips hurt
			// entirely rather than dealing a zero-damage hit.
			float d = degatsParTic(le);
			if (d > 0)
				le.hurt(le.level().damageSources().source(DEGATS), d);
			// Returning true keeps the effect running until its duration expires.
			return true;
		}

		/**
		 * Adds no cure at all, so cures that remove other effects, such as milk, leave this one in
		 * place.
		 */
		@Override public void fillEffectCures(Set<EffectCure> cures, MobEffectInstance eff) {}
	}

	/** Dégâts/tic : zéro sous l'Abri, sinon réduits selon l'implant de la strate 11. */
	public static float degatsParTic(LivingEntity le) {
		// Only server players are checked against the Abri; other entities skip that test.
		if (le instanceof ServerPlayer sp && AbriDesir.protege(sp)) return 0.0F;
		// Only players get an implant reduction; any other living entity takes the full 0.6 per
		// tick.
		double r = le instanceof Player pl ? Implants.reduction(pl, 11) : 0.0;
		// Example: with r = 0.25 this gives 0.6 × 0.75 = 0.45 per tick, 45 over the whole effect.
		return (float) (PAR_TIC * (1.0 - r));
	}

	/** Inflige l'effet si le joueur ne l'a pas déjà et que rien ne le protège. */
	public static void maudire(ServerPlayer joueur) {
		// An effect already running is never refreshed. A reduction of 1 or more, or Abri cover,
		// skips everything, including the message and the success.
		if (joueur.hasEffect(EFFET)
				|| Implants.reduction(joueur, 11) >= 1.0
				|| AbriDesir.protege(joueur))
			return;
		// Amplifier 0, not ambient, particles and icon both shown.
		joueur.addEffect(new MobEffectInstance(EFFET, DUREE, 0, false, true, true));
		// The true flag shows the message in the action bar instead of the chat.
		joueur.displayClientMessage(Component.translatable("message.fentetia_hole.hole.mal_remontee_s11"), true);
		Succes.declencher(joueur, "mal_s11");
	}

	/**
	 * Must run on the mod event bus during setup so that EFFET resolves.
	 */
	public static void init(IEventBus bus) {
		EFFETS.register(bus);
	}
}
