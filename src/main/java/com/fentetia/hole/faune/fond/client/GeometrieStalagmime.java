package com.fentetia.hole.faune.fond.client;

/**
 * Géométrie du stalagmime : noms, parents, poses, échelles et volumes de chaque partie,
 * en pixels de modèle.
 */
final class GeometrieStalagmime {
	/**
	 * Holds constants only. NOMS, PARENTS, POSES, ECHELLES and BOITES are parallel arrays of 18
	 * entries, and index i is the same part in all five. Add or remove a part at the same position
	 * in each, with its parent listed earlier. corne and pointe have no boxes and only act as
	 * pivots for their _a/_b planes. Those planes are crossed at ±0.785398 ≈ π/4. Each tibia's
	 * roll offsets its thigh's, so −0.45 + 0.45 = 0 net.
	 */
	private GeometrieStalagmime() {}

	/**
	 * Texture size in pixels. Every u, v in BOITES must fall inside 128 × 64. Boxes with depth 0
	 * are flat 16 × 16 planes.
	 */
	static final int TEX_L = 128;
	static final int TEX_H = 64;

	/** Noms des parties ; chaque parent précède ses enfants. */
	static final String[] NOMS = {
			"corps", "dos", "corne", "corne_a", "corne_b", "pointe",
			"pointe_a", "pointe_b", "tete", "machoire",
			"cuisse_av_d", "tibia_av_d", "cuisse_ar_d", "tibia_ar_d",
			"cuisse_av_g", "tibia_av_g", "cuisse_ar_g", "tibia_ar_g" };
	/** Parent de chaque partie ; "" = racine. */
	static final String[] PARENTS = {
			"", "corps", "corps", "corne", "corne", "corne",
			"pointe", "pointe", "corps", "tete",
			"corps", "cuisse_av_d", "corps", "cuisse_ar_d",
			"corps", "cuisse_av_g", "corps", "cuisse_ar_g" };

	/** Poses au repos : {x, y, z, pitch, yaw, roll} par partie. */
	static final float[][] POSES = {
			{0, 16, 0, 0, 0, 0}, {0, -8, 0, 0, 0, 0}, {0, -8, 0, -0.55f, 0, 0},
			{0, 0, 0, 0, 0.785398f, 0}, {0, 0, 0, 0, -0.785398f, 0}, {0, -16, 0, 0, 0, 0},
			{0, 0, 0, 0, 0.785398f, 0}, {0, 0, 0, 0, -0.785398f, 0}, {0, -3, -7, 0, 0, 0},
			{0, 2, -0.5f, 0, 0, 0},
			{5, -0.5f, -4.5f, 0, 0, -0.45f}, {0, 5, 0, 0, 0, 0.45f},
			{5, -0.5f, 4.5f, 0, 0, -0.45f}, {0, 5, 0, 0, 0, 0.45f},
			{-5, -0.5f, -4.5f, 0, 0, 0.45f}, {0, 5, 0, 0, 0, -0.45f},
			{-5, -0.5f, 4.5f, 0, 0, 0.45f}, {0, 5, 0, 0, 0, -0.45f}
	};

	/** Échelles {x, y, z} par partie. */
	static final float[][] ECHELLES = {
			{1, 1, 1}, {1, 1, 1}, {1, 1, 1}, {1.2728f, 1, 1}, {1.2728f, 1, 1},
			{1, 1, 1}, {1.2728f, 1, 1}, {1.2728f, 1, 1}, {1, 1, 1}, {1, 1, 1},
			{1, 1, 1}, {1, 1, 1}, {1, 1, 1}, {1, 1, 1}, {1, 1, 1}, {1, 1, 1}, {1, 1, 1}, {1, 1, 1}
	};

	/** Volumes {u, v, x, y, z, L, H, P, extrusion} par partie. */
	static final float[][][] BOITES = {
			// corps
			{{0, 0, -6, -8, -7, 12, 8, 14, 0}, {64, 22, -5, 0, -6, 10, 2, 12, 0}},
			// dos
			{{76, 38, -3, -1, -3, 6, 1, 6, 0}, {20, 56, -5, -2, -6, 2, 2, 2, 0},
			{28, 56, 3, -2, -5, 2, 2, 2, 0}, {112, 50, -5, -3, 3, 2, 3, 2, 0},
			{36, 56, 3, -2, 4, 2, 2, 2, 0}, {44, 56, -1, -2, 5, 2, 2, 2, 0}},
			// corne
			new float[0][],
			// corne_a
			{{52, 0, -8, -16, 0, 16, 16, 0, 0}},
			// corne_b
			{{84, 0, -8, -16, 0, 16, 16, 0, 0}},
			// pointe
			new float[0][],
			// pointe_a
			{{0, 22, -8, -16, 0, 16, 16, 0, 0}},
			// pointe_b
			{{32, 22, -8, -16, 0, 16, 16, 0, 0}},
			// tete
			{{0, 38, -4, -4, -6, 8, 6, 6, 0}, {0, 56, -4, -5, -5, 2, 1, 3, 0},
			{10, 56, 2, -5, -5, 2, 1, 3, 0}, {52, 56, -3.5f, 2, -5.6f, 1, 1, 1, 0},
			{56, 56, -1.5f, 2, -5.6f, 1, 1, 1, 0}, {60, 56, 0.5f, 2, -5.6f, 1, 1, 1, 0},
			{64, 56, 2.5f, 2, -5.6f, 1, 1, 1, 0}},
			// machoire
			{{100, 38, -3.5f, 0, -5, 7, 2, 5, 0}, {68, 56, -3, -1, -4.6f, 1, 1, 1, 0},
			{72, 56, 2, -1, -4.6f, 1, 1, 1, 0}},
			// cuisse_av_d
			{{28, 38, -1.5f, 0, -1.5f, 3, 5, 3, 0}},
			// tibia_av_d
			{{0, 50, -1.5f, 0, -1.5f, 3, 3, 3, 0}, {48, 50, -2, 3, -2.5f, 4, 1, 4, 0}},
			// cuisse_ar_d
			{{40, 38, -1.5f, 0, -1.5f, 3, 5, 3, 0}},
			// tibia_ar_d
			{{12, 50, -1.5f, 0, -1.5f, 3, 3, 3, 0}, {64, 50, -2, 3, -2.5f, 4, 1, 4, 0}},
			// cuisse_av_g
			{{52, 38, -1.5f, 0, -1.5f, 3, 5, 3, 0}},
			// tibia_av_g
			{{24, 50, -1.5f, 0, -1.5f, 3, 3, 3, 0}, {80, 50, -2, 3, -2.5f, 4, 1, 4, 0}},
			// cuisse_ar_g
			{{64, 38, -1.5f, 0, -1.5f, 3, 5, 3, 0}},
			// tibia_ar_g
			{{36, 50, -1.5f, 0, -1.5f, 3, 3, 3, 0}, {96, 50, -2, 3, -2.5f, 4, 1, 4, 0}}
	};
}
