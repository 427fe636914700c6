package com.fentetia.hole.faune.s10;

import com.fentetia.hole.faune.s9.AmbianceS9;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;

/**
 * LE VER PERCE-OS : créature terrestre d'ambiance qui se terre quand on
 * l'agresse ou qu'un joueur s'approche sans se baisser.
 */
public class VerPerceOs extends AmbianceS9 {

	public VerPerceOs(EntityType<? extends VerPerceOs> type, Level level) {
		super(type, level);
	}

	/**
	 * Radius in blocks within which a standing player makes it burrow.
	 */
	public static final double ALERTE = 4.0;
	public static AttributeSupplier.Builder attributs() { return base(6, 0.12); }

	public static int forages; // compteur public des forages

	public static boolean peutApparaitre(EntityType<VerPerceOs> type, ServerLevelAccessor ssa,
	                                     MobSpawnType raison, BlockPos pos, RandomSource rand) {
		return BeteS10.apparition(VerPerceOs.class, ssa, raison, pos, 12, 6);
	}

	@Override
	public boolean volant() { return false; }

	/** Se cache sous le sol pendant le temps voulu. */
	public void forer(int ticks) {
		// Counted only when it goes from visible to hidden, so new triggers while it is already
		// underground do not add to the count.
		if (!cachee()) forages++;
		cacher(ticks);
	}

	/** Agressé : il se terre. */
	@Override
	protected void reagir(LivingEntity attaquant) { forer(160); }

	@Override
	protected void serveur() {
		Player p = joueurProche(ALERTE);
		// 100 ticks is 5 seconds. A sneaking player can come close without triggering it.
		if (p != null && !p.isShiftKeyDown()) forer(100); // se terre si un joueur approche sans se baisser
	}

	@Override
	protected void client() {
		// Particles are client-side only, at a 1-in-8 chance per call, spread within 0.2 blocks of
		// the centre.
		if (cachee() && random.nextInt(8) == 0) {
			level().addParticle(
					new BlockParticleOption(
							ParticleTypes.BLOCK,
							Blocks.BONE_BLOCK.defaultBlockState()),
					getX() + (random.nextDouble() - 0.5) * 0.4, getY() + 0.1,
					getZ() + (random.nextDouble() - 0.5) * 0.4, 0, 0.05, 0);
		}
	}
}
