package com.fentetia.hole.escalade;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Descendeur : contrôleur de descente dont la vitesse dépend du rang et, à partir du rang 2, du cran réglé.
 */
public class Descendeur extends ObjetEscalade {

	/** Vitesses fixes des rangs 0 et 1. */
	public static final double BASE = 5.0, SOLCITE = 6.0;
	/** Vitesses des trois crans (rangs 2 et 3). */
	public static final double[] CRANS = { 3.0, 6.0, 9.0 };
	/** Vitesses des trois crans en KÉRAUNITE : le dernier cran passe à 10. */
	public static final double[] CRANS_KERAUNITE = { 3.0, 6.0, 10.0 };

	public Descendeur(Item.Properties p, int rang) {
		super(p, rang);
	}

	@Override
	public String famille() {
		return "hole_descendeur";
	}

	/** Vrai au rang 0. */
	public boolean chauffe() {
		return rang == 0;
	}

	/** Rang 2 et au-delà : crans réglables. */
	public boolean crans() {
		return rang >= 2;
	}

	/** Rang 3 et au-delà : frein. */
	public boolean frein() {
		return rang >= 3;
	}

	/** Rang 4 (KÉRAUNITE) : isolé, ne compte pas comme métal tenu. */
	public boolean isole() {
		return rang >= 4;
	}

	/**
	 * A missing component reads as the middle cran 1, and stored values are clamped to 0–2 (for
	 * example 7 becomes 2 and -3 becomes 0), so the index into CRANS is always valid.
	 */
	public static int cran(ItemStack pile) {
		Integer v = pile.get(Escalade.CRAN.get());
		return v == null ? 1 : Math.max(0, Math.min(2, v));
	}

	/** Vitesse selon le rang — et, sur crans, selon le cran réglé. */
	public double vitesse(ItemStack pile) {
		if (rang == 0) return BASE;
		if (rang == 1) return SOLCITE;
		// Rank 4 and above (isolated) use CRANS_KERAUNITE and ranks 2–3 use CRANS. At cran 2, rank
		// 3 gives 9 and rank 4 gives 10.
		final double[] c = isole() ? CRANS_KERAUNITE : CRANS;
		return c[cran(pile)];
	}

	/** Sur crans, un balancement (clic) fait passer au cran suivant. */
	@Override
	public boolean onEntitySwing(ItemStack pile, LivingEntity porteur, InteractionHand main) {
		// Only the server changes the setting. The component is synced, so clients see the new
		// value.
		if (crans() && porteur instanceof Player joueur && !joueur.level().isClientSide) {
			if (joueur.getCooldowns().isOnCooldown(this)) return false; // anti-spam : un cran à la fois
			changerCran(joueur, pile);
		}
		return false; // ne bloque pas le balancement
	}

	/** Fait pivoter le réglage d'un CRAN et le signale au grimpeur (barre d'action + déclic), avec un court cooldown. */
	public void changerCran(Player joueur, ItemStack pile) {
		// Cycles 0 → 1 → 2 → 0 from the clamped value. A fresh stack with no component goes from 1
		// to 2 on its first click.
		final int suivant = (cran(pile) + 1) % 3;
		pile.set(Escalade.CRAN.get(), suivant);
		joueur.getCooldowns().addCooldown(this, 6); // ~0,3 s
		// The pitch rises with the new cran: 0.9, 1.15 and 1.4.
		joueur.level().playSound(null, joueur.blockPosition(), SoundEvents.CHAIN_STEP, SoundSource.PLAYERS, 0.7f,
			0.9f + 0.25f * suivant);
		// The cran is shown 1-based. The speed is read after the set, so it reflects the new cran,
		// rounded to a whole number.
		joueur.displayClientMessage(Component.translatable("message.fentetia_hole.descendeur.cran",
			suivant + 1, String.format(Locale.ROOT, "%.0f", vitesse(pile))), true);
	}

	@Override
	protected void plus(ItemStack pile, List<Component> t) {
		t.add(Component.translatable("tooltip.fentetia_hole.descendeur.vitesse",
			String.format(Locale.ROOT, "%.0f", vitesse(pile))).withStyle(ChatFormatting.BLUE));
	}
}
