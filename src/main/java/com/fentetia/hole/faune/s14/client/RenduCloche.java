package com.fentetia.hole.faune.s14.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fentetia.hole.faune.s14.ClocheMiroir;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;
import software.bernie.geckolib.util.Color;

/** Rendu de la cloche : coque translucide GeckoLib, plus un miroir d'eau
 *  peint (disques horizontaux texturés qui défilent) quand {@code miroir()}
 *  est non nul. */
public class RenduCloche extends GeoEntityRenderer<ClocheMiroir> {

    static final ResourceLocation MAREE = ResourceLocation.fromNamespaceAndPath(
            "fentetia_hole", "textures/environment/maree_estran.png");

    /** Taille en blocs d'une répétition de la texture, avant échelle de couche. */
    static final float TUILE = 4.0F;
    /** Segments du disque. */
    static final int SEG = 24;
    /** Nombre total d'appels au dessin du miroir. */
    public static int disques;

    public RenduCloche(EntityRendererProvider.Context ctx) {
        super(ctx, new DefaultedEntityGeoModel<>(ResourceLocation.fromNamespaceAndPath(
                "fentetia_hole", "hole/cloche_miroir"), false));
        addRenderLayer(new AutoGlowingGeoLayer<>(this) {
            @Override
            public void render(PoseStack ps, ClocheMiroir a, BakedGeoModel model,
                               RenderType type, MultiBufferSource b, VertexConsumer vc,
                               float pt, int lumiere, int overlay) {
                RenderType g = getRenderType(a);
                if (g == null) return;
                // State 3 dims the glow to a quarter; every other state uses three quarters.
                float k = a.etat() == 3 ? 0.25F : 0.75F;
                GeoRenderer<ClocheMiroir> re = getRenderer();
                // This uses full-bright packed light, and alpha is scaled by k along with the
                // colour.
                re.reRender(model, ps, b, a, g, b.getBuffer(g), pt,
                        15728880, overlay, Color.ofRGBA(k, k, k, k).argbInt());
            }
        });
    }

    @Override
    public RenderType getRenderType(ClocheMiroir a, ResourceLocation texture,
                                    @Nullable MultiBufferSource b, float pt) {
        return RenderType.entityTranslucent(texture);
    }

    @Override
    public Color getRenderColor(ClocheMiroir a, float pt, int lumiere) {
        int e = a.etat();
        // States 3 and 4 tint the shell grey and make it slightly see-through. WHITE leaves the
        // texture colours unchanged.
        if (e == 3 || e == 4) return Color.ofRGBA(0.70F, 0.72F, 0.74F, 0.90F);
        return Color.WHITE;
    }

    @Override
    public void render(ClocheMiroir a, float lacet, float pt, PoseStack ps,
                       MultiBufferSource b, int lumiere) {
        // miroir dessiné avant la coque
        float m = a.miroir();
        // Below 0.01 the layers would be nearly invisible, so nothing is queued.
        if (m > 0.01F && !a.isDeadOrDying()) {
            miroir(a, m, pt, ps, b, lumiere);
        }
        super.render(a, lacet, pt, ps, b, lumiere);
    }

    // ------------- miroir ------------------------------------------------

    /** Miroir d'eau en trois couches superposées (décalées en hauteur pour
     *  éviter le z-fight), chacune avec sa propre échelle, vitesse de
     *  défilement, teinte et opacité. */
    static void miroir(ClocheMiroir a, float m, float pt,
                       PoseStack ps, MultiBufferSource b, int lumiere) {
        double wx = Mth.lerp(pt, a.xo, a.getX());
        double wz = Mth.lerp(pt, a.zo, a.getZ());
        float y = a.getBbHeight() - 0.45F; // un peu sous l'embouchure
        // Wrapping at 24000 ticks keeps the value small, so the float keeps sub-tick precision.
        // For example, tick 48010 with pt 0.5 gives (10 + 0.5) / 20 = 0.525 seconds.
        float temps = (a.level().getGameTime() % 24_000L + pt) / 20.0F;
        // plancher de lumière de bloc à 4 pour que le miroir reste lisible dans le noir
        int l = LightTexture.pack(Math.max(LightTexture.block(lumiere), 4),
                                   LightTexture.sky(lumiere));
        // All three layers share this buffer and the current pose, so they are placed in
        // entity-local space.
        VertexConsumer vc = b.getBuffer(RenderType.entityTranslucent(MAREE));
        PoseStack.Pose p = ps.last();
        // Each layer sits 0.008 above the previous one and scrolls in its own direction. Opacity
        // scales with m; at m = 1 the three layers have 0.66, 0.2 and 0.08.
        couche(vc, p, wx, wz, y, 1.0F, temps * 0.021F, temps * 0.013F, 0x3A7F86, 0.66F * m, l);
        couche(vc, p, wx, wz, y + 0.008F, 2.5F, -temps * 0.011F, temps * 0.017F, 0xB8E6E0, 0.2F * m, l);
        couche(vc, p, wx, wz, y + 0.016F, 1.6F, temps * 0.006F, -temps * 0.009F, 0xE8F2F4, 0.08F * m, l);
        // This counts mirrors, not layers: it rises by one per call.
        disques++;
    }

    /** Un disque : cœur plein jusqu'à {@code ri}, puis un anneau dont l'alpha
     *  tombe à zéro au bord {@code R}. Les UV suivent la position monde. */
    static void couche(VertexConsumer vc, PoseStack.Pose p, double wx, double wz, float y, float ech,
                       float du, float dv, int rgb, float al, int l) {
        int r = rgb >> 16 & 0xff;
        int g = rgb >> 8 & 0xff;
        int bl = rgb & 0xff;
        // Alpha is converted to a byte, so 0.66 becomes 168.
        int a = (int) (al * 255.0F);
        float R = 0.78F;
        // The solid core reaches 0.624 blocks, and the fade ring runs from there to 0.78.
        float ri = 0.8F * R;
        float t = TUILE * ech;
        // There are 24 segments of 15 degrees with 8 vertices each, giving 192 vertices per layer.
        for (int i = 0; i < SEG; i++) {
            float a0 = (float) (2.0 * Math.PI * i / SEG);
            float a1 = (float) (2.0 * Math.PI * (i + 1) / SEG);
            float c0 = Mth.cos(a0);
            float s0 = Mth.sin(a0);
            float c1 = Mth.cos(a1);
            float s1 = Mth.sin(a1);
            // secteur intérieur (quad dégénéré en triangle)
            v(vc, p, 0.0F, y, 0.0F, wx, wz, t, du, dv, r, g, bl, a, l);
            v(vc, p, ri * c0, y, ri * s0, wx, wz, t, du, dv, r, g, bl, a, l);
            v(vc, p, ri * c1, y, ri * s1, wx, wz, t, du, dv, r, g, bl, a, l);
            // Repeating the centre vertex keeps four vertices per primitive, as the quad buffer of
            // entityTranslucent expects.
            v(vc, p, 0.0F, y, 0.0F, wx, wz, t, du, dv, r, g, bl, a, l);
            // anneau de fondu
            v(vc, p, ri * c0, y, ri * s0, wx, wz, t, du, dv, r, g, bl, a, l);
            // Outer vertices carry alpha 0, so opacity fades linearly across the ring.
            v(vc, p, R * c0, y, R * s0, wx, wz, t, du, dv, r, g, bl, 0, l);
            v(vc, p, R * c1, y, R * s1, wx, wz, t, du, dv, r, g, bl, 0, l);
            v(vc, p, ri * c1, y, ri * s1, wx, wz, t, du, dv, r, g, bl, a, l);
        }
    }

    static void v(VertexConsumer vc, PoseStack.Pose p, float x, float y, float z, double wx, double wz,
                  float t, float du, float dv, int r, int g, int b, int a, int l) {
        // UVs are world position divided by the tile size, so the pattern stays fixed in the world
        // while the entity moves. For example, wx 10, x 0.78 and t 4 give u = 2.695 + du.
        float u = (float) ((wx + x) / t) + du;
        float w = (float) ((wz + z) / t) + dv;
        vc.addVertex(p, x, y, z).setColor(r, g, b, a).setUv(u, w).setOverlay(OverlayTexture.NO_OVERLAY).setLight(l)
                .setNormal(p, 0.0F, 1.0F, 0.0F);
    }
}
