/*
 * Registers client-side GeckoLib renderers for two S14 entities when the mod bus fires the
 * renderer registration event. The drac renderer draws a translucent skin whose alpha depends on
 * light and glow, pitches the body around its mid-height, and adds a full-bright emissive layer
 * scaled by glow. The cloche renderer is built by RenduCloche's constructor. Skin RenderTypes are
 * created once per texture and kept in one static map that all drac renderer instances share.
 */
package com.fentetia.hole.faune.s14.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;
import com.fentetia.hole.faune.s14.DracSiphons;
import com.fentetia.hole.faune.s14.FauneS14;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;
import software.bernie.geckolib.util.Color;

/** Rendu client (GeckoLib) des entités S14, limité à {@link Dist#CLIENT}. */
@EventBusSubscriber(modid = "fentetia", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientS14 {

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private ClientS14() {}

    @SubscribeEvent
    public static void rendus(EntityRenderersEvent.RegisterRenderers e) {
        // The factory lambda builds a new anonymous renderer each time the game asks for one, and
        // every such renderer gets its own glow layer.
        e.registerEntityRenderer(FauneS14.DRAC.get(), ctx -> {
            GeoEntityRenderer<DracSiphons> r = new GeoEntityRenderer<>(ctx,
                    new DefaultedEntityGeoModel<>(
                            ResourceLocation.fromNamespaceAndPath("fentetia_hole",
                                    "hole/drac_siphons"), false)) {

                /** Peau translucide ; le RenderType est mis en cache par texture. */
                @Override
                public RenderType getRenderType(DracSiphons a, ResourceLocation texture,
                        @Nullable MultiBufferSource b, float pt) {
                    // Repeated calls with the same texture return the same cached RenderType
                    // instance.
                    return Peau.peau(texture);
                }

                @Override
                public Color getRenderColor(DracSiphons a, float pt, int lumiere) {
                    // alpha tiré de la lumière la plus forte (bloc ou ciel) et de l'éclat
                    int l = Math.max(LightTexture.block(lumiere), LightTexture.sky(lumiere));
                    // RGB stays at 1 so texture colours are unchanged, and only the alpha varies.
                    // The light passed in is the brighter of block and sky light, in the range 0
                    // to 15.
                    return Color.ofRGBA(1f, 1f, 1f, DracSiphons.visibilite(l, a.eclat()));
                }

                // Hors mort et état 2, le corps suit le tangage (pitch) autour de son centre.
                @Override
                protected void applyRotations(DracSiphons a, PoseStack ps, float age, float lacet, float pt, float echelle) {
                    super.applyRotations(a, ps, age, lacet, pt, echelle);
                    // Vanilla rotations still apply first, so dying entities and those in state 2
                    // keep only the yaw and death rotation.
                    if (a.isDeadOrDying() || a.etat() == 2) return;
                    // Translating up, rotating, then translating back makes the pivot the body's
                    // centre. For example, a 2-block-tall body pitches around a point 1 block
                    // above its feet.
                    float h = a.getBbHeight() * 0.5F;
                    ps.translate(0f, h, 0f);
                    // The pitch is interpolated between the previous and current tick and negated
                    // before use.
                    ps.mulPose(Axis.XP.rotationDegrees(-Mth.lerp(pt, a.xRotO, a.getXRot())));
                    ps.translate(0f, -h, 0f);
                }
            };
            // Couche émissive, intensité réglée par l'éclat.
            r.addRenderLayer(new AutoGlowingGeoLayer<>(r) {
                @Override
                public void render(PoseStack ps, DracSiphons a, BakedGeoModel model,
                                   RenderType type, MultiBufferSource b, VertexConsumer vc,
                                   float pt, int lumiere, int overlay) {
                    RenderType g = getRenderType(a);
                    // With no glow RenderType, the layer draws nothing.
                    if (g == null) return;
                    float k = DracSiphons.lueur(a.eclat());
                    GeoRenderer<DracSiphons> re = getRenderer();
                    re.reRender(model, ps, b, a, g, b.getBuffer(g), pt,
                            15728880, overlay, Color.ofRGBA(k, k, k, k).argbInt());
                }
            });
            r.withScale(1.0F);
            return r;
        });
        e.registerEntityRenderer(FauneS14.CLOCHE.get(),
                RenduCloche::new);
    }

    /** Cache des RenderType de la peau (un par texture) — évite de recréer le
     *  RenderType à chaque frame. */
    static final class Peau extends RenderType {

        /**
         * Entries are only ever added, through computeIfAbsent, so the map grows by one per
         * distinct texture.
         */
        private static final Map<ResourceLocation, RenderType> CACHE = new HashMap<>();

        private Peau(String n, VertexFormat f, VertexFormat.Mode m, int t, boolean c, boolean s, Runnable a, Runnable b) {
            super(n, f, m, t, c, s, a, b);
        }

        static RenderType peau(ResourceLocation tex) {
            // Every texture shares one RenderType name. Writing colour but not depth keeps the
            // translucent skin from hiding what lies behind it, and NO_CULL draws the back faces
            // too.
            return CACHE.computeIfAbsent(tex, t -> create("fentetia_hole_drac_peau",
                    DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, true, true,
                    CompositeState.builder()
                            .setShaderState(RENDERTYPE_ENTITY_TRANSLUCENT_SHADER)
                            .setTextureState(new TextureStateShard(t, false, false))
                            .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                            .setCullState(NO_CULL)
                            .setLightmapState(LIGHTMAP)
                            .setOverlayState(OVERLAY)
                            .setWriteMaskState(COLOR_WRITE)
                            .createCompositeState(true)));
        }
    }
}
