/*
 * Registers the client renderers for the S11 creatures when the mod bus fires the
 * renderer-registration event. Each creature goes through reg, which hands the game a provider
 * from geo. That provider builds a GeckoLib renderer from the default model, texture and animation
 * paths under "hole/<nom>", sets its shadow radius, adds a glowing layer and applies the scale.
 * The acid spit gets the vanilla thrown-item renderer instead.
 */
package com.fentetia.hole.faune.s11.client;

import com.fentetia.hole.faune.s11.FauneS11;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/**
 * Rendu client de la faune S11 (GeckoLib). Chaque entité reçoit son modèle et son échelle ;
 * la box de collision n'est pas touchée.
 */
@EventBusSubscriber(modid = "fentetia", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientS11 {

    /** Échelle de la Baleine, dont dérive celle du Baleineau. */
    public static final float BALEINE = 1.4F;

    private ClientS11() {}

    /** Engin GeckoLib générique : modèle, texture et animations par défaut, couche lumineuse. */
    static <T extends Entity & GeoEntity> EntityRendererProvider<T> geo(String nom, float echelle, float ombre) {
        // The lambda builds a new renderer each time the game calls the provider, so renderers
        // never share state.
        return ctx -> {
            GeoEntityRenderer<T> engin = new GeoEntityRenderer<T>(ctx,
                    new DefaultedEntityGeoModel<>(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/" + nom), true)) {
                {
                    // shadowRadius is a protected field, so it is set from an instance initializer
                    // of an anonymous subclass.
                    this.shadowRadius = ombre;
                }
            };
            engin.addRenderLayer(new AutoGlowingGeoLayer<>(engin));
            engin.withScale(echelle);
            return engin;
        };
    }

    static <T extends Entity & GeoEntity> void reg(EntityRenderersEvent.RegisterRenderers event,
            EntityType<T> type, String nom, float echelle, float ombre) {
        event.registerEntityRenderer(type, geo(nom, echelle, ombre));
    }

    @SubscribeEvent
    public static void rendus(EntityRenderersEvent.RegisterRenderers event) {
        // The third argument only scales drawing; the fourth is the shadow radius in blocks.
        reg(event, FauneS11.FIGE.get(), "fige", 1.0F, 0.6F);
        reg(event, FauneS11.MOUCHE.get(), "mouche_larme", 1.0F, 0.3F);
        reg(event, FauneS11.RAMPE.get(), "rampe_seve", 1.0F, 0.6F);
        reg(event, FauneS11.APICULTEUR.get(), "apiculteur", 1.0F, 0.5F);
        reg(event, FauneS11.CHAUVOEIL.get(), "chauvoeil", 1.0F, 0.3F);
        reg(event, FauneS11.AILERINE.get(), "ailerine", 1.0F, 0.3F);
        reg(event, FauneS11.BALEINE.get(), "baleine_ambre", BALEINE, 2.5F);
        // The calf reuses the whale model at 11/20 of its scale: 1.4 × 11 / 20 = 0.77, with a
        // smaller shadow.
        reg(event, FauneS11.BALEINEAU.get(), "baleine_ambre", BALEINE * 11 / 20, 1.0F);
        // Crachat d'acide : projectile = item projeté, sans entité à modéliser.
        event.registerEntityRenderer(FauneS11.CRACHAT.get(),
                ctx -> new ThrownItemRenderer<>(ctx, 1.2F, true));
    }
}
