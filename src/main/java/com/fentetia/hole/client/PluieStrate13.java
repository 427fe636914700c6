package com.fentetia.hole.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.fentetia.hole.oeuf.TempeteDesir;
import com.fentetia.hole.strate13.Strate13;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/**
 * Pluie de la strate 13 : rideau de gouttes autour de la caméra,
 * éclaboussures, gouttes sous les abris et son, à partir d'un cache
 * des colonnes voisines (sol mouillé ou toit).
 */
public final class PluieStrate13 {

	private PluieStrate13() {
	}

	static final ResourceLocation PLUIE =
			ResourceLocation.withDefaultNamespace("textures/environment/rain.png");

	/** Portée (en blocs) horizontale des gouttes autour du joueur. */
	static final int R = 10;
	/** Hauteur (en blocs) au-dessus du joueur d'où partent les gouttes. */
	static final int HAUT_RIDEAU = 12;
	/** Hauteur de sondage au-dessus du joueur pour trouver un toit. */
	static final int SONDE = 32;
	/** Colonne sèche, ou hors du cache. */
	static final int SEC = Integer.MIN_VALUE;

	// Le grid couvre un carré de 21×21 autour du joueur (+R).
	private static final int[] SOL = new int[(2 * R + 1) * (2 * R + 1)];
	private static final int[] TOIT = new int[(2 * R + 1) * (2 * R + 1)];
	private static int ox = Integer.MIN_VALUE;
	private static int oy;
	private static int oz;
	private static long calcule = Long.MIN_VALUE;
	private static int sonTemps;

	// tables de déflexion des gouttes, indexées par ((dz + 16) * 32 + dx + 16).
	private static final float[] TX = new float[32 * 32];
	private static final float[] TZ = new float[32 * 32];
	static {
		for (int i = 0; i < 32; i++) {
			for (int j = 0; j < 32; j++) {
				float a = j - 16.0F;
				float b = i - 16.0F;
				float d = Mth.sqrt(a * a + b * b);
				TX[(i << 5) | j] = -b / d;
				TZ[(i << 5) | j] = a / d;
			}
		}
	}

	/**
	 * Pluie active : la strate pèse assez à cette altitude et la tempête
	 * n'est pas calmée pour le joueur.
	 */
	static boolean active(double y) {
		return EffetsStrate13.poids(y) > 0.5F
				&& !TempeteDesir.calme(Minecraft.getInstance().player);
	}

	/** Les blocs qui bloquent également la pluie : murs, et liquides */
	static boolean arrete(BlockState b) {
		return !b.isAir()
				&& !b.is(Strate13.NUEE.get())
				&& ((b.blocksMotion() || !b.getFluidState().isEmpty()));
	}

	/**
	 * Recalcul du cache : toutes les 3 ticks ou au moindre déplacement d'un axe.
	 */
	static void colonnes(ClientLevel n, int cx, int cy, int cz) {
		long t = n.getGameTime();
		// Kept while the camera stays in one block for under 3 game ticks; ox starting at
		// Integer.MIN_VALUE forces the first pass.
		if (cx == ox && cy == oy && cz == oz && t - calcule < 3) {
			return;
		}
		ox = cx;
		oy = cy;
		oz = cz;
		calcule = t;
		// On sonde de haut en bas pour trouver le premier mur (on s'arrête au mur → relief stoppe)
		BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
		for (int dz = -R; dz <= R; dz++) {
			for (int dx = -R; dx <= R; dx++) {
				int k = (dz + R) * (2 * R + 1) + (dx + R);
				int sol = Integer.MIN_VALUE;
				int toit = Integer.MIN_VALUE;
				// Probes from 32 above to 12 below the camera; the first blocking block ends the
				// column, so a roof hides the ground beneath.
				for (int y = cy + SONDE; y >= cy - R - 2; y--) {
					if (arrete(n.getBlockState(m.set(cx + dx, y, cz + dz)))) {
						// A hit at cy + 12 or higher counts as a roof, lower as the ground.
						if (y > cy + HAUT_RIDEAU - 1) {
							toit = y;
						} else {
							sol = y;
						}
						break;
					}
				}
				// Sous un toit, la colonne reste sèche.
				SOL[k] = toit != Integer.MIN_VALUE ? SEC : (sol != Integer.MIN_VALUE ? sol : cy - R - 3);
				TOIT[k] = toit;
			}
		}
	}

	/**
	 * L'altitude où la pluie se plaque, ou {@link #SEC} si la colonne est sèche
	 * ou hors du cache.
	 */
	static int sol(int x, int z) {
		int dx = x - ox, dz = z - oz;
		if (ox == Integer.MIN_VALUE || Math.abs(dx) > R || Math.abs(dz) > R) {
			return SEC;
		}
		return SOL[(dz + R) * (2 * R + 1) + (dx + R)];
	}

	/**
	 * Le toit qui abrite la colonne, au-dessus de la caméra,
	 * ou {@link #SEC} s'il n'y en a pas.
	 */
	static int toit(int x, int z) {
		int dx = x - ox, dz = z - oz;
		if (ox == Integer.MIN_VALUE || Math.abs(dx) > R || Math.abs(dz) > R) {
			return SEC;
		}
		return TOIT[(dz + R) * (2 * R + 1) + (dx + R)];
	}

	/**
	 * Vrai si la pluie atteint la position : colonne mouillée et sol sous y.
	 */
	public static boolean mouille(double x, double y, double z) {
		int s = sol(Mth.floor(x), Mth.floor(z));
		return s != SEC && s < y;
	}

	static void rendre(ClientLevel n, int tics, float pt, LightTexture lumiere,
					   double camX, double camY, double camZ) {
		if (!active(camY)) {
			return;
		}
		int i = Mth.floor(camX), j = Mth.floor(camY), k = Mth.floor(camZ);
		colonnes(n, i, j, k);
		// Drawn radius 10 or 6, within R, so every drawn column is in the cache centred on the
		// camera block.
		int l = Minecraft.useFancyGraphics() ? 10 : 6;

		lumiere.turnOnLightLayer();
		Tesselator tess = Tesselator.getInstance();
		BufferBuilder bb = null;

		RenderSystem.disableCull();
		RenderSystem.enableBlend();
		RenderSystem.enableDepthTest();
		RenderSystem.depthMask(Minecraft.useShaderTransparency());
		RenderSystem.setShader(GameRenderer::getParticleShader);

		BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
		float eclat = AmbianceStrate13.eclat(pt);

		for (int z = k - l; z <= k + l; z++) {
			for (int x = i - l; x <= i + l; x++) {
				int s = sol(x, z);
				if (s == SEC) {
					continue;
				}
				// Rain spans from one above the ground, or l below the camera, to 12 above the
				// camera.
				int bas = Math.max(j - l, s + 1);
				int haut = j + HAUT_RIDEAU;
				if (bas >= haut) {
					continue;
				}
				// Begun only when a column is drawn, so buildOrThrow never gets an empty buffer.
				if (bb == null) {
					RenderSystem.setShaderTexture(0, PLUIE);
					bb = tess.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
				}
				int c = ((z - k) + 16) * 32 + (x - i) + 16;
				double d0 = TX[c] * 0.5;
				double d1 = TZ[c] * 0.5;
				// Seeded by column only, so each column keeps its fall speed across frames.
				RandomSource r = RandomSource.create(
						(long) (x * x * 3121 + x * 45238971) ^ (long) (z * z * 418711 + z * 13761));
				// Masked to 0..131071 to keep float precision; h is a per-column phase in 0..255.
				int t = tics & 131071;
				int h = (x * x * 3121 + x * 45238971 + z * z * 418711 + z * 13761) & 0xFF;
				float vitesse = 5.0F + 1.5F * r.nextFloat();
				// Example: t 100, h 28, pt 0, speed 5 gives -(128 / 32 * 5) % 32 = -20.
				float v = -(t + h + pt) / 32.0F * vitesse % 32.0F;
				double ex = (x + 0.5) - camX, ez = (z + 0.5) - camZ;
				float f6 = (float) Math.sqrt(ex * ex + ez * ez) / l;
				// Alpha 0.85 at the camera column, 0.425 where f6 reaches 1.
				float a = ((1.0F - f6 * f6) * 0.5F + 0.5F) * 0.85F;

				// Lumière de bloc relevée selon l'éclat de la strate
				m.set(x, Math.max(s + 1, j), z);
				int lc = LevelRenderer.getLightColor(n, m);
				// At least 5 with no glow, 13 at full glow, capped at 15; sky light kept.
				int bl = Math.max(LightTexture.block(lc), 5 + Math.round(8.0F * eclat));
				lc = LightTexture.pack(Math.min(15, bl), LightTexture.sky(lc));

				// Quad de la colonne de pluie
				float rr = 0.72F, vv = 0.78F, bbz = 0.95F;
				bb.addVertex((float) (x - camX - d0 + 0.5), (float) (haut - camY), (float) (z - camZ - d1 + 0.5))
						.setUv(0.0F, bas * 0.25F + v).setColor(rr, vv, bbz, a).setLight(lc);
				bb.addVertex((float) (x - camX + d0 + 0.5), (float) (haut - camY), (float) (z - camZ + d1 + 0.5))
						.setUv(1.0F, bas * 0.25F + v).setColor(rr, vv, bbz, a).setLight(lc);
				bb.addVertex((float) (x - camX + d0 + 0.5), (float) (bas - camY), (float) (z - camZ + d1 + 0.5))
						.setUv(1.0F, haut * 0.25F + v).setColor(rr, vv, bbz, a).setLight(lc);
				bb.addVertex((float) (x - camX - d0 + 0.5), (float) (bas - camY), (float) (z - camZ - d1 + 0.5))
						.setUv(0.0F, haut * 0.25F + v).setColor(rr, vv, bbz, a).setLight(lc);
			}
		}
		if (bb != null) {
			BufferUploader.drawWithShader(bb.buildOrThrow());
		}
		RenderSystem.enableCull();
		RenderSystem.disableBlend();
		lumiere.turnOffLightLayer();
	}

	static void tic(ClientLevel n, int tics, Camera camera) {
		Minecraft mc = Minecraft.getInstance();
		if (!active(camera.getPosition().y) || mc.isPaused()) {
			return;
		}
		BlockPos cam = camera.getBlockPosition();
		colonnes(n, cam.getX(), cam.getY(), cam.getZ());

		ParticleStatus ps = mc.options.particles().get();
		RandomSource r = RandomSource.create((long) tics * 312987231L);
		// No splashes with MINIMAL particles; the fallback below still finds a sound source.
		int nb = ps == ParticleStatus.ALL ? 90 : (ps == ParticleStatus.DECREASED ? 40 : 0);
		BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
		BlockPos dernier = null;
		for (int e = 0; e < nb; e++) {
			int x = cam.getX() + r.nextInt(2 * R + 1) - R;
			int z = cam.getZ() + r.nextInt(2 * R + 1) - R;
			int s = sol(x, z);
			if (s == SEC) {
				int t = toit(x, z);
				// Des gouttes d'abri
				if (t != SEC && t <= cam.getY() + 14 && r.nextInt(6) == 0
						&& (sol(x + 1, z) != SEC || sol(x - 1, z) != SEC || sol(x, z + 1) != SEC || sol(x, z - 1) != SEC)) {
					// Only roofs up to 14 above the camera drip, one try in six, beside a wet
					// column; t - 0.05 is just under the roof block.
					n.addParticle(ParticleTypes.DRIPPING_WATER, x + r.nextDouble(), t - 0.05, z + r.nextDouble(), 0.0, 0.0, 0.0);
				}
				continue;
			}
			// Éclaboussure sur le sol, s'il est assez proche en hauteur
			if (s < cam.getY() - R || s > cam.getY() + R) {
				continue;
			}
			m.set(x, s, z);
			BlockState b = n.getBlockState(m);
			FluidState f = n.getFluidState(m);
			double u = r.nextDouble();
			double w = r.nextDouble();
			// Top of the collision shape at (u, w) or the fluid surface, whichever is higher.
			double hy = Math.max(b.getCollisionShape(n, m).max(Direction.Axis.Y, u, w), f.getHeight(n, m));
			ParticleOptions p = !f.is(FluidTags.LAVA)
					&& !b.is(Blocks.MAGMA_BLOCK)
					&& !CampfireBlock.isLitCampfire(b)
					? ParticleTypes.RAIN
					: ParticleTypes.SMOKE;
			n.addParticle(p, x + u, s + hy, z + w, 0.0, 0.0, 0.0);
			// Copied because m is reused.
			dernier = m.immutable();
		}
		if (dernier == null) {
			for (int e = 0; e < 8 && dernier == null; e++) {
				int x = cam.getX() + r.nextInt(2 * R + 1) - R;
				int z = cam.getZ() + r.nextInt(2 * R + 1) - R;
				int s = sol(x, z);
				if (s != SEC && Math.abs(s - cam.getY()) <= R) {
					dernier = new BlockPos(x, s, z);
				}
			}
		}
		// Le son de pluie, espacé de quelques tics
		if (dernier != null && r.nextInt(3) < sonTemps++) {
			sonTemps = 0;
			// Under shelter, the quieter, lower rain-above sound.
			boolean abri = !mouille(camera.getPosition().x, camera.getPosition().y, camera.getPosition().z);
			if (abri) {
				n.playLocalSound(dernier, SoundEvents.WEATHER_RAIN_ABOVE, SoundSource.WEATHER, 0.12F, 0.5F, false);
			} else {
				n.playLocalSound(dernier, SoundEvents.WEATHER_RAIN, SoundSource.WEATHER, 0.3F, 0.85F + r.nextFloat() * 0.1F, false);
			}
		}
	}
}
