/*
 * Gives the strate 5 dimension its client-side look through three handlers that NeoForge calls
 * itself: one tints the fog, one shortens the fog distances, and one spawns particles on each
 * client tick. Outside the dimension, each handler does nothing. Both fog handlers blend between
 * two sets of values by the weight EffetsStrate5.poidsLacis returns for the camera height, and the
 * distances also tighten with depth. AmbianceStrate6 starts its own blend from LOIN and PRES, so
 * they stay package-visible.
 */
package com.fentetia.hole.client;

import com.fentetia.hole.strate.Strates;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.material.FogType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Ambiance client de la strate 5, bornée à la dimension : 1) teinte la brume vers
 * un bleu sombre ; 2) resserre la visibilité ; 3) voile léger de particules
 * (lueurs, cendre blanche, mycélium), fumée au sol et gouttes du plafond.
 */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT)
public final class AmbianceStrate5 {

	private AmbianceStrate5() {}

	/**
	 * Tint reached at weight 1; AmbianceStrate6 starts its blend from these same three values, so
	 * the colour carries on across the change.
	 */
	static final float BRUME_R = 0.07F;
	static final float BRUME_V = 0.08F;
	static final float BRUME_B = 0.10F;

	/**
	 * LOIN is the far distance at weight 1 above y = 60, and PRES is the near distance at weight
	 * 1.
	 */
	static final float LOIN = 140.0F;
	static final float PRES = 4.0F;

	private static boolean enStrate5() {
		Minecraft mc = Minecraft.getInstance();
		return mc.level != null && mc.level.dimension() == Strates.STRATE_5;
	}

	@SubscribeEvent(priority = EventPriority.HIGH)
	public static void couleur(ViewportEvent.ComputeFogColor event) {
		// A camera inside a fluid keeps the game's own water, lava or powder snow fog colour.
		if (!enStrate5() || event.getCamera().getFluidInCamera() != FogType.NONE) return;
		float p = EffetsStrate5.poidsLacis(event.getCamera().getPosition().y);
		// Weight 0 gives (0.09, 0.15, 0.19) and weight 1 gives BRUME; for example, p = 0.5 gives
		// red 0.08.
		event.setRed(Mth.lerp(p, 0.09F, BRUME_R));
		event.setGreen(Mth.lerp(p, 0.15F, BRUME_V));
		event.setBlue(Mth.lerp(p, 0.19F, BRUME_B));
	}

	/**
	 * LOW priority with receiveCanceled lets this run after other handlers, even if one already
	 * cancelled the event, so these distances are the ones kept.
	 */
	@SubscribeEvent(priority = EventPriority.LOW, receiveCanceled = true)
	public static void distances(ViewportEvent.RenderFog event) {
		if (!enStrate5() || event.getType() != FogType.NONE) return;
		double py = event.getCamera().getPosition().y;
		float p = EffetsStrate5.poidsLacis(py);
		// Plus on descend sous y = 60, plus la visibilité se resserre.
		float basProf = (float) Mth.clamp((60.0 - py) / 80.0, 0.0, 1.0);
		// Example: at y = 20, basProf is 0.5 and loin is 106; at y = 60 or above it stays 140, and
		// at y = -20 or below it reaches 72.
		float loin = Mth.lerp(basProf, LOIN, 72.0F);
		// The weight then blends from 220 to that depth value, and the result never exceeds the
		// far distance the game already set.
		loin = Math.min(event.getFarPlaneDistance(), Mth.lerp(p, 220.0F, loin));
		event.setFarPlaneDistance(loin);
		// The near plane goes from 12 to PRES with the weight and stays at least one block under
		// the far plane, even when the far plane is very short.
		event.setNearPlaneDistance(Math.min(Mth.lerp(p, 12.0F, PRES), loin - 1.0F));
		// Cancelling RenderFog is what makes the changed plane distances apply.
		event.setCanceled(true);
	}

	@SubscribeEvent
	public static void tic(ClientTickEvent.Post event) {
		Minecraft mc = Minecraft.getInstance();
		LocalPlayer joueur = mc.player;
		// enStrate5 also guarantees that mc.level is non-null, which the block lookups below rely
		// on.
		if (joueur == null || mc.isPaused() || !enStrate5()) return;
		if (joueur.getY() > 300.0) return; // au-dessus de y = 300 : aucune particule.
		RandomSource aleat = joueur.getRandom();
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		// Four tries per tick, at random points up to 18 blocks sideways and 11 vertically from
		// the player; a try that lands in a solid block is dropped, not retried.
		for (int i = 0; i < 4; i++) {
			double x = joueur.getX() + (aleat.nextDouble() - 0.5) * 36.0;
			double y = joueur.getY() + (aleat.nextDouble() - 0.5) * 22.0;
			double z = joueur.getZ() + (aleat.nextDouble() - 0.5) * 36.0;
			pos.set(x, y, z);
			if (!mc.level.getBlockState(pos).isAir()) continue;
			// Particules dans l'air : lueur rare, cendre blanche ou mycélium.
			int k = aleat.nextInt(6);
			// nextInt(6) gives 0 to 5: 0 gives a glow (1 in 6), 1 and 2 give white ash (2 in 6),
			// and 3 to 5 give mycelium (3 in 6).
			if (k == 0) {
				mc.level.addParticle(ParticleTypes.GLOW, x, y, z,
						(aleat.nextDouble() - 0.5) * 0.015, 0.004,
						(aleat.nextDouble() - 0.5) * 0.015);
			} else if (k < 3) {
				mc.level.addParticle(ParticleTypes.WHITE_ASH, x, y, z, 0.0, 0.0, 0.0);
			} else {
				mc.level.addParticle(ParticleTypes.MYCELIUM, x, y, z, 0.0, 0.0, 0.0);
			}
		}
		// Fumée lente au-dessus du premier bloc solide sous quelques colonnes voisines.
		for (int i = 0; i < 2; i++) {
			int bx = net.minecraft.util.Mth.floor(joueur.getX()) + aleat.nextInt(29) - 14;
			int bz = net.minecraft.util.Mth.floor(joueur.getZ()) + aleat.nextInt(29) - 14;
			int by0 = net.minecraft.util.Mth.floor(joueur.getY()) + 6;
			// Scans 24 blocks downward, starting 6 above the player, in a column picked up to 14
			// blocks away; the first non-air block ends the scan.
			for (int by = by0; by > by0 - 24; by--) {
				pos.set(bx, by, bz);
				if (!mc.level.getBlockState(pos).isAir()) {
					// Smoke rises only from a surface with air on top; a covered block still stops
					// the scan, so that column gets no smoke.
					if (mc.level.getBlockState(pos.above()).isAir()) {
						mc.level.addParticle(net.minecraft.core.particles.ParticleTypes.CAMPFIRE_COSY_SMOKE,
								bx + aleat.nextDouble(), by + 1.1, bz + aleat.nextDouble(),
								(aleat.nextDouble() - 0.5) * 0.01, 0.0015, (aleat.nextDouble() - 0.5) * 0.01);
					}
					break;
				}
			}
		}
		// Gouttes tombant du premier bloc solide au-dessus du joueur.
		if (aleat.nextInt(3) == 0) {
			// About one tick in three, a column up to 12 blocks away is probed upward for 39
			// blocks, starting just above the player's feet.
			int cx = net.minecraft.util.Mth.floor(joueur.getX()) + aleat.nextInt(25) - 12;
			int cz = net.minecraft.util.Mth.floor(joueur.getZ()) + aleat.nextInt(25) - 12;
			for (int cy = net.minecraft.util.Mth.floor(joueur.getY()) + 1;
				 cy < net.minecraft.util.Mth.floor(joueur.getY()) + 40; cy++) {
				pos.set(cx, cy, cz);
				if (!mc.level.getBlockState(pos).isAir()) {
					// The drop spawns 0.05 below the block found, just under its bottom face; if
					// no block is found in range, nothing drips.
					mc.level.addParticle(net.minecraft.core.particles.ParticleTypes.DRIPPING_DRIPSTONE_WATER,
							cx + aleat.nextDouble(), cy - 0.05, cz + aleat.nextDouble(), 0.0, 0.0, 0.0);
					break;
				}
			}
		}
	}
}
