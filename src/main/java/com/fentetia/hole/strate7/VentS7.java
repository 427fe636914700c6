package com.fentetia.hole.strate7;

import com.fentetia.hole.strate.Strates;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Le vent de S7. Tant que le joueur est dans un courant ascendant ({@link TerrainStrate7#souffle}) :
 * <ul>
 *   <li>s'il tient le voile ({@code Strate7.VOILE}, main principale ou secondaire), il monte doucement, avec une
 *       vitesse ascendante bornée, et le voile s'use d'un point tous les vingt ticks (côté serveur) ;</li>
 *   <li>sans le voile, la chute est seulement freinée.</li>
 * </ul>
 * Dans les deux cas, la distance de chute est remise à zéro.
 */
public final class VentS7 {
	/** Vitesse ascendante max sous le voile (bloc/tick). */
	public static final double MONTEE = 0.7;

	private VentS7() {
	}

	@SubscribeEvent
	public static void tic(PlayerTickEvent.Post e) {
		Player joueur = e.getEntity();
		// Other dimensions, spectators, players flying by ability and positions outside an updraft
		// are left untouched, including their fall distance.
		if (joueur.level().dimension() != Strates.STRATE_7 || joueur.isSpectator() || joueur.getAbilities().flying
				|| !TerrainStrate7.souffle(joueur.level(), joueur.getX(), joueur.getY(), joueur.getZ()))
			return;

		Vec3 v = joueur.getDeltaMovement();
		InteractionHand main = null;
		// The main hand is checked first, so when both hands hold a veil, only the main-hand one
		// wears.
		if (joueur.getMainHandItem().is(Strate7.VOILE.get())) main = InteractionHand.MAIN_HAND;
		else if (joueur.getOffhandItem().is(Strate7.VOILE.get())) main = InteractionHand.OFF_HAND;

		if (main != null) {
			// le voile porte : montée douce, usure lente du voile
			joueur.setDeltaMovement(v.x, Math.min(MONTEE, v.y + 0.14), v.z);
			// Wear runs on the server only, on ticks where tickCount is a multiple of 20, so the
			// first point may come before a full twenty ticks in the updraft.
			if (!joueur.level().isClientSide && joueur.tickCount % 20 == 0) {
				ItemStack voile = joueur.getItemInHand(main);
				voile.hurtAndBreak(1, joueur, main == InteractionHand.MAIN_HAND
						? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
			}
		} else if (v.y < -0.12) {
			// sans voile, le souffle freine seulement la chute
			joueur.setDeltaMovement(v.x, -0.12, v.z);
		}
		// Runs on every tick spent in an updraft, with or without the veil, so fall damage built
		// up before entering is cancelled.
		joueur.resetFallDistance();
	}
}
