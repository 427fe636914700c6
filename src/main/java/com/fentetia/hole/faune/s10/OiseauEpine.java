/*
 * Defines a flying ambient creature that strikes back at close-range attackers with thorn damage.
 * Spawn checks go through BeteS10.apparition, flight comes from AmbianceS9 via the volant and
 * vmaxVol overrides, and reagir handles the retaliation.
 */
package com.fentetia.hole.faune.s10;

import com.fentetia.hole.faune.s9.AmbianceS9;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * L'OISEAU ÉPINE : créature volante d'ambiance. Agressé à bout portant, il
 * blesse l'attaquant de ses épines.
 */
public class OiseauEpine extends AmbianceS9 {

	public OiseauEpine(EntityType<? extends OiseauEpine> type, Level level) {
		super(type, level);
	}

	/**
	 * PIQUANTS is a radius in blocks, which reagir compares to a squared distance (3 * 3 = 9), so
	 * an attacker at 3.1 blocks (9.61) is spared.
	 */
	public static final double PIQUANTS = 3;
	public static final float DEGATS = 2.0f;
	public static AttributeSupplier.Builder attributs() { return base(5, 0.3); }

	/**
	 * Static, so it is shared by every bird, and it only counts hits that actually landed.
	 */
	public static int herissements; // compteur public des hérissements

	public static boolean peutApparaitre(EntityType<OiseauEpine> type, ServerLevelAccessor ssa,
	                                      MobSpawnType raison, BlockPos pos, RandomSource rand) {
		return BeteS10.apparition(OiseauEpine.class, ssa, raison, pos, 16, 8);
	}

	@Override
	public boolean volant() { return true; }

	@Override
	protected double vmaxVol() { return 0.3; }

	/** Agressé : verse les épines sur l'attaquant à bout portant. */
	@Override
	protected void reagir(LivingEntity attaquant) {
		if (attaquant == null || attaquant == this || distanceToSqr(attaquant) > PIQUANTS * PIQUANTS) return;
		// hurt returns false when the damage is refused, so neither the counter nor the message
		// fire then.
		if (attaquant.hurt(damageSources().thorns(this), DEGATS)) {
			herissements++;
			if (attaquant instanceof Player joueur) {
				joueur.displayClientMessage(Component.translatable("message.fentetia_hole.oiseau.epines"), true);
			}
		}
	}
}
