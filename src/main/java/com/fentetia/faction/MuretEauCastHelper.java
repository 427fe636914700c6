package com.fentetia.faction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Constantes et helpers partagés pour le lancement du muret d'eau.
 */
public final class MuretEauCastHelper {

	/** Rayon du scan transmis au prélèvement d'eau. */
	public static final int DRY_SCAN_RADIUS = 8;

	/** Coût en eau prélevé pour lancer le muret. */
	public static final int INVENTORY_WATER_COST = 2;

	/**
	 * Descent limit shared by trouverSolLocal and trouverSolAbsolu.
	 */
	private static final int SOL_RECHERCHE_MAX_BLOCS = 5;

	private MuretEauCastHelper() {}

	/**
	 * Ancre une position horizontale au sol local ; voir
	 * {@link #trouverSolLocal(ServerLevel, ServerPlayer, double, double)} pour le calcul du Y.
	 */
	public static Vec3 ancrerAuSolLocal(ServerLevel level, ServerPlayer joueur, Vec3 horizontal) {
		double y = trouverSolLocal(level, joueur, horizontal.x, horizontal.z);
		return new Vec3(horizontal.x, y, horizontal.z);
	}

	/**
	 * Trouve le Y du sol à partir de la hauteur du joueur, avec une descente limitée à
	 * {@link #SOL_RECHERCHE_MAX_BLOCS} blocs. Si rien n'est trouvé dans cette profondeur,
	 * retombe sur le Y du joueur.
	 *
	 * <p>Important : le Y retourné correspond à la couche juste AU-DESSUS du bloc solide,
	 * là où le mur doit exister, pas à la couche solide elle-même.</p>
	 */
	public static double trouverSolLocal(ServerLevel level, ServerPlayer joueur, double targetX, double targetZ) {
		double defaultY = joueur.getY();

		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(
			Mth.floor(targetX),
			Mth.floor(joueur.getY() + 1.0),
			Mth.floor(targetZ)
		);

		// Each step tests the block under the candidate and returns the candidate's Y, which is
		// the layer the wall occupies. Example: player at Y=64.0 with the first solid block at
		// Y=62 gives 63. When nothing is found, the fallback is the player's Y without rounding
		// down, so it may not be a whole number.
		for (int i = 0; i < SOL_RECHERCHE_MAX_BLOCS; ++i) {
			BlockPos below = pos.below();
			if (!level.getBlockState(below).getCollisionShape(level, below).isEmpty()) {
				return pos.getY();
			}

			pos.move(Direction.DOWN);
		}
		return defaultY;
	}

	/**
	 * Détecte le sol depuis une cote de référence absolue plutôt que depuis le
	 * joueur. Retombe sur {@code referenceY} si aucun sol n'est trouvé.
	 */
	public static double trouverSolAbsolu(ServerLevel level, double targetX, double targetZ, double referenceY) {
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(
			Mth.floor(targetX),
			Mth.floor(referenceY + 1.0),
			Mth.floor(targetZ)
		);

		for (int i = 0; i < SOL_RECHERCHE_MAX_BLOCS; ++i) {
			BlockPos below = pos.below();
			// Same search as trouverSolLocal, but it starts one block above referenceY. When
			// nothing is found within SOL_RECHERCHE_MAX_BLOCS, the fallback is referenceY without
			// rounding down.
			if (!level.getBlockState(below).getCollisionShape(level, below).isEmpty()) {
				return pos.getY();
			}

			pos.move(Direction.DOWN);
		}

		return referenceY;
	}

	/**
	 * Prélève le coût en eau du muret via {@link WaterBallCastHelper#resolveWaterCost}.
	 *
	 * @param player joueur lanceur
	 * @param level niveau serveur actuel
	 * @return {@code true} si l'eau a été prélevée, {@code false} sinon
	 */
	public static boolean resolveWaterCost(ServerPlayer player, ServerLevel level) {
		return WaterBallCastHelper.resolveWaterCost(player, level, INVENTORY_WATER_COST, DRY_SCAN_RADIUS);
	}
}
