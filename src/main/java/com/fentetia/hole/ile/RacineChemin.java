package com.fentetia.hole.ile;

import com.fentetia.hole.strate1.Strate1;

import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Les racines du chemin : racines de mangrove, terre enracinée et bûches qui remplacent la matière
 * du trou sous {@link #HAUT}, selon un tirage déterministe par position.
 */
public final class RacineChemin {

	private RacineChemin() {}

	/** Hauteur maximale (incluse) des racines. */
	public static final int HAUT = -38;

	/** Sous le haut du chemin ? Voir {@link #bloc}. */
	public static boolean dedans(int y0) {
		// The limit is inclusive: y = -38 has roots, y = -37 does not.
		return y0 <= HAUT;
	}

	/**
	 * Le bloc de racine à la cellule {@code (x0, y0, z0)} selon la matière, ou {@code null} au-dessus
	 * de {@link #HAUT} ou pour une matière sans racine.
	 */
	@Nullable
	public static BlockState bloc(TrouAbysse.Matiere matiere, int x0, int y0, int z0) {
		if (!dedans(y0)) return null;
		// Tirage stable sur 0..63 à partir de la position.
		int seuil = (int) (Mth.getSeed(x0, y0, z0) >>> 16 & 63L);
		return switch (matiere) {
			case RACINE, ROCHE
				-> seuil < 22 ? Blocks.MANGROVE_ROOTS.defaultBlockState()
				  : seuil < 30 ? Blocks.MUDDY_MANGROVE_ROOTS.defaultBlockState() : buche(seuil);
			case TERRE -> seuil < 16 ? Blocks.MUDDY_MANGROVE_ROOTS.defaultBlockState()
				  : seuil < 24 ? Blocks.ROOTED_DIRT.defaultBlockState() : buche(seuil);
			case LEVRE -> seuil < 40 ? Blocks.MANGROVE_ROOTS.defaultBlockState()
				  : buche(seuil);
			case CHEMIN -> seuil < 2 ? Blocks.MOSS_BLOCK.defaultBlockState()
				  : seuil < 14 ? Blocks.MUDDY_MANGROVE_ROOTS.defaultBlockState()
				  : seuil < 22 ? Blocks.ROOTED_DIRT.defaultBlockState() : buche(seuil);
			default -> null; // matière sans racine
		};
	}

	/** Une bûche couchée, orientée selon X ou Z d'après la parité du tirage. */
	private static BlockState buche(int seuil) {
		// An even draw lies along X and an odd one along Z. Since the parity comes from the same
		// draw, a cell's log axis is stable too.
		Direction.Axis axe = (seuil & 1) == 0 ? Direction.Axis.X : Direction.Axis.Z;
		return Strate1.BUCHE.get().defaultBlockState().setValue(RotatedPillarBlock.AXIS, axe);
	}
}
