/*
 * Draws the tidal water sheet of stratum 14 around the camera and provides the bubble particle
 * that rises through it. The mod-bus handlers register the bubble provider and, at client setup,
 * attach surface to the game event bus. Each frame, surface builds a light grid and emits two
 * translucent quads per 8-block tile within a circle around the camera, then updates the static
 * profiling counters. Each bubble climbs, slowed by damping, until it reaches the height given by
 * Maree14.hauteur, then pops.
 */
package com.fentetia.hole.strate14.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate14.Maree14;
import com.fentetia.hole.strate14.Strate14;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;

/**
 * Cote client de l'Estran (strate 14) : la nappe d'eau de la maree et les particules de bulles.
 */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ClientEstran {
    private ClientEstran() {}

    static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("fentetia_hole", "textures/environment/maree_estran.png");

    /** Cote d'un carreau de la grille, en blocs. */
    static final int CARREAU = 8;

    /** Blocs couverts par une repetition de la texture. */
    static final float TUILE = 4;

    /** Profilage : carreaux dessines a la derniere image. */
    public static int carreaux;

    /** Profilage : temps passe a composer et poser les nappes, cumule. */
    public static long nsTotal;
    /**
     * Frames that reached the end of surface; early returns are not counted, so nsTotal / images
     * is the average nanoseconds per drawn frame.
     */
    public static long images;

    @SubscribeEvent
    public static void particules(RegisterParticleProvidersEvent e) {
        // The provider receives the registered SpriteSet, so each bubble can pick its texture from
        // it.
        e.registerSpriteSet(Strate14.BULLE.get(), Fournisseur::new);
    }

    @SubscribeEvent
    public static void reglages(FMLClientSetupEvent e) {
        // The class annotation only subscribes it to mod-bus events, so the render-stage handler
        // is added by hand to the game event bus.
        NeoForge.EVENT_BUS.addListener(ClientEstran::surface);
    }

    // ========================================================= La nappe

    /**
     * Dessine la nappe d'eau de la maree autour de la camera, apres les blocs translucides.
     */
    static void surface(RenderLevelStageEvent e) {
        // The event fires once per stage; keeping only this stage draws the sheet once per frame,
        // over the translucent blocks.
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        ClientLevel n = mc.level;
        if (n == null || !Strates.estS14(n)) {
            return;
        }

        long t0 = System.nanoTime();
        float pt = e.getPartialTick().getGameTimeDeltaPartialTick(false);
        double h = Maree14.hauteurRendu(n, pt);

        Vec3 cam = e.getCamera().getPosition();
        // Trop loin de la surface : rien a dessiner.
        if (Math.abs(cam.y - h) > 160.0) {
            return;
        }

        // Rayon de dessin suivant la distance de rendu, borne entre 32 et 128 blocs.
        int rayon = Mth.clamp(mc.options.getEffectiveRenderDistance() * 16, 32, 128);
        // The grid is snapped to world multiples of 8 so tiles don't slide as the camera moves;
        // with cam.x = 100.3 and rayon = 64, floor(36.3 / 8) = 4 gives x0 = 32.
        int x0 = Mth.floor((cam.x - rayon) / CARREAU) * CARREAU;
        int z0 = Mth.floor((cam.z - rayon) / CARREAU) * CARREAU;
        // The extra 2 covers the part lost by flooring x0; with rayon 64 this gives 18 tiles,
        // spanning 32 to 176 and reaching past 164.3.
        int nb = (2 * rayon / CARREAU) + 2;

        // La lumiere, prise une fois par sommet de la grille et partagee par les deux nappes ;
        // la lumiere de bloc est bornee a 4 au moins.
        int yl = Mth.floor(h);
        // nb tiles need nb + 1 corners per axis; corner (i, j) is stored at i * (nb + 1) + j.
        int[] lum = new int[(nb + 1) * (nb + 1)];
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int i = 0; i <= nb; i++) {
            for (int j = 0; j <= nb; j++) {
                m.set(x0 + i * CARREAU, yl, z0 + j * CARREAU);
                // Light is read at floor(h) and one block above, each only if that block is air,
                // and the larger value is kept; if both are solid it is 0, and the block light is
                // then raised to 4 so the sheet never goes fully dark.
                int l = n.getBlockState(m).isAir() ? LevelRenderer.getLightColor(n, m) : 0;
                m.setY(yl + 1);
                l = Math.max(l, n.getBlockState(m).isAir() ? LevelRenderer.getLightColor(n, m) : 0);
                int bl = Math.max(LightTexture.block(l), 4);
                lum[i * (nb + 1) + j] = LightTexture.pack(bl, LightTexture.sky(l));
            }
        }

        PoseStack p = e.getPoseStack();
        p.pushPose();
        p.translate(-cam.x, -cam.y, -cam.z);
        Matrix4f mat = p.last().pose();
        MultiBufferSource.BufferSource buf = mc.renderBuffers().bufferSource();
        RenderType rt = RenderType.entityTranslucent(TEXTURE);
        VertexConsumer vc = buf.getBuffer(rt);

        // Game time modulo 24000, plus the partial tick, divided by 20 gives seconds in the range
        // 0 to 1200, which drive the texture drift.
        float temps = ((n.getGameTime() % 24000) + pt) / 20;
        int dessines = 0;
        for (int i = 0; i < nb; i++) {
            for (int j = 0; j < nb; j++) {
                float ax = x0 + i * CARREAU;
                float az = z0 + j * CARREAU;
                float bx = ax + CARREAU;
                float bz = az + CARREAU;
                // dx and dz are the distance from the camera to the nearest edge of the tile, 0
                // when the camera is over it; for a tile from 32 to 40 and cam.x = 100.3, dx =
                // 60.3.
                double dx = Math.max(Math.max(ax - cam.x, cam.x - bx), 0);
                double dz = Math.max(Math.max(az - cam.z, cam.z - bz), 0);
                // Tiles wholly outside the circle of radius rayon are skipped, so the square grid
                // is drawn as a disc.
                if (dx * dx + dz * dz > (double) rayon * rayon) {
                    continue;
                }
                int l00 = lum[i * (nb + 1) + j];
                int l10 = lum[(i + 1) * (nb + 1) + j];
                int l11 = lum[(i + 1) * (nb + 1) + j + 1];
                int l01 = lum[i * (nb + 1) + j + 1];
                // Deux nappes a des echelles et des derives differentes.
                quad(vc, mat, ax, az, bx, bz, (float) h, ax / TUILE + temps * 0.021f, az / TUILE + temps * 0.013f, 0x3A7F86, 0.66f, l00, l10, l11, l01);
                // The second sheet sits 0.015 higher, is paler with alpha 0.20, has its texture
                // scaled by 2.5 and drifts the other way in u.
                quad(vc, mat, ax, az, bx, bz, (float) h + 0.015f, ax / (TUILE * 2.5f) - temps * 0.011f, az / (TUILE * 2.5f) + temps * 0.017f, 0xB8E6E0, 0.20f, l00, l10, l11, l01);
                dessines++;
            }
        }
        // Only this render type is flushed, so the quads are drawn with the current pose before
        // popPose.
        buf.endBatch(rt);
        p.popPose();

        carreaux = dessines;
        nsTotal += System.nanoTime() - t0;
        images++;
    }


    /** Un carreau horizontal de nappe, a la hauteur y. */
    private static void quad(VertexConsumer vc, Matrix4f m, float ax, float az, float bx, float bz, float y,
                             float u, float v, int rgb, float a, int l00, int l10, int l11, int l01) {
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        // 0.66 gives alpha 168, and 0.20 gives 51.
        int al = (int) (a * 255);
        // With CARREAU 8 and TUILE 4, one tile spans 2 texture repeats.
        float du = (bx - ax) / TUILE;
        float dv = (bz - az) / TUILE;
        // La nappe la plus transparente a une texture plus etiree.
        if (a < 0.3f) {
            du /= 2.5f;
            dv /= 2.5f;
        }
        // Corners go (ax,az), (ax,bz), (bx,bz), (bx,az), each with the light sampled at that grid
        // corner.
        vc.addVertex(m, ax, y, az).setColor(r, g, b, al).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY).setLight(l00).setNormal(0, 1, 0);
        vc.addVertex(m, ax, y, bz).setColor(r, g, b, al).setUv(u, v + dv).setOverlay(OverlayTexture.NO_OVERLAY).setLight(l01).setNormal(0, 1, 0);
        vc.addVertex(m, bx, y, bz).setColor(r, g, b, al).setUv(u + du, v + dv).setOverlay(OverlayTexture.NO_OVERLAY).setLight(l11).setNormal(0, 1, 0);
        vc.addVertex(m, bx, y, az).setColor(r, g, b, al).setUv(u + du, v).setOverlay(OverlayTexture.NO_OVERLAY).setLight(l10).setNormal(0, 1, 0);
    }

    // ========================================================= Les bulles

    /** Bulle qui remonte vers la surface de la maree. */
    static final class Bulle extends TextureSheetParticle {
        Bulle(ClientLevel niveau, double x, double y, double z, double vx, double vy, double vz) {
            super(niveau, x, y, z);
            this.setSize(0.02f, 0.02f);
            // The particle scale is multiplied by a value from 0.2 to 0.8.
            this.quadSize *= this.random.nextFloat() * 0.6f + 0.2f;
            this.xd = vx * 0.2 + (this.random.nextDouble() - 0.5) * 0.02;
            this.yd = vy * 0.2 + 0.02 + this.random.nextDouble() * 0.02;
            this.zd = vz * 0.2 + (this.random.nextDouble() - 0.5) * 0.02;
            // The divisor lies between 0.2 and 1.0, so a bubble lives 40 to 200 ticks; a draw of
            // 0.5 gives 40 / 0.6 = 66.
            this.lifetime = (int) (40 / (this.random.nextDouble() * 0.8 + 0.2));
        }

        @Override
        public void tick() {
            // The old position is kept so rendering can interpolate between ticks.
            this.xo = x;
            this.yo = y;
            this.zo = z;
            // The post-decrement tests the value from before this tick.
            if (this.lifetime-- <= 0) {
                this.remove();
                return;
            }
            // The lift is added before the 0.85 damping, so vertical speed settles where v = (v +
            // 0.002) * 0.85, about 0.0113 blocks per tick.
            this.yd += 0.002;
            this.move(this.xd, this.yd, this.zd);
            this.xd *= 0.85;
            this.yd *= 0.85;
            this.zd *= 0.85;
            // La bulle eclate en atteignant la surface.
            if (this.y >= Maree14.hauteur(this.level)) {
                this.level.addParticle(ParticleTypes.BUBBLE_POP, this.x, this.y, this.z, 0, 0, 0);
                this.remove();
            }
        }

        @Override
        public ParticleRenderType getRenderType() {
            return ParticleRenderType.PARTICLE_SHEET_OPAQUE;
        }
    }

    record Fournisseur(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel niveau, double x,
                                       double y, double z, double vx, double vy, double vz) {
            Bulle b = new Bulle(niveau, x, y, z, vx, vy, vz);
            b.pickSprite(this.sprites);
            return b;
        }
    }
}
