/*
 * Client-side registration for the faune.s6 creatures: the mod event bus calls rendus to attach a
 * RenduS6 renderer to each entity type, and couches to supply each creature's mesh from its
 * Geometrie class. The two handlers meet through the static ModelLayerLocation constants. couches
 * registers a layer definition under a location, and the renderer built in rendus is given that
 * same location, together with a model built from the same NOMS and PARENTS arrays. Each creature
 * also has one Allure instance of four numbers, shared by every model its renderer factory
 * creates.
 */
package com.fentetia.hole.faune.s6.client;

import com.fentetia.hole.faune.s6.Carco;
import com.fentetia.hole.faune.s6.DragonCristal;
import com.fentetia.hole.faune.s6.FauneS6;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Enregistre les rendus et les couches de modèle des créatures de {@code faune.s6}.
 */
@EventBusSubscriber(modid = "fentetia", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientS6 {

    /**
     * Holds only constants and static event handlers, so it is never instantiated.
     */
    private ClientS6() {
    }

    /**
     * Every layer sits under the "fentetia_hole" namespace with layer name "main". The path must
     * differ per creature, since the location alone pairs a layer definition in couches with its
     * renderer in rendus.
     */
    static ModelLayerLocation couche(String nom) {
        // ResourceLocation rejects paths with characters other than lowercase letters, digits and
        // _ - . /, so nom must keep to those, as "hole_dragon_cristal" does.
        return new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fentetia_hole", nom), "main");
    }

    // --- Karkadann -----------------------------------------------------
    public static final ModeleS6.Allure A_KARKADANN = new ModeleS6.Allure(0.55f, 0.45f, 2.5f, 0.8f);
    /**
     * In rendus and couches, an unqualified KARKADANN means this layer location, while
     * FauneS6.KARKADANN is the entity type.
     */
    public static final ModelLayerLocation KARKADANN = couche("hole_karkadann");

    // --- Carco ---------------------------------------------------------
    public static final ModeleS6.Allure A_CARCO = new ModeleS6.Allure(0.30f, 0.30f, 2.0f, 0.4f);
    public static final ModelLayerLocation CARCO = couche("hole_carco");

    // --- Critter -------------------------------------------------------
    public static final ModeleS6.Allure A_CRITTER = new ModeleS6.Allure(0.80f, 0.90f, 3.5f, 0.6f);
    public static final ModelLayerLocation CRITTER = couche("hole_critter");

    // --- Digger --------------------------------------------------------
    public static final ModeleS6.Allure A_DIGGER = new ModeleS6.Allure(0.70f, 0.80f, 3.0f, 0.3f);
    public static final ModelLayerLocation DIGGER = couche("hole_digger");

    // --- Shamir --------------------------------------------------------
    public static final ModeleS6.Allure A_SHAMIR = new ModeleS6.Allure(0.40f, 0.60f, 2.0f, 0.2f);
    public static final ModelLayerLocation SHAMIR = couche("hole_shamir");

    // --- Tsuchinoko ----------------------------------------------------
    public static final ModeleS6.Allure A_TSUCHINOKO = new ModeleS6.Allure(0.50f, 0.70f, 3.0f, 0.5f);
    public static final ModelLayerLocation TSUCHINOKO = couche("hole_tsuchinoko");

    // --- Kobold --------------------------------------------------------
    public static final ModeleS6.Allure A_KOBOLD = new ModeleS6.Allure(0.80f, 0.90f, 3.2f, 0.4f);
    public static final ModelLayerLocation KOBOLD = couche("hole_kobold");

    // --- Dragon de cristal ---------------------------------------------
    public static final ModeleS6.Allure A_DRAGON = new ModeleS6.Allure(0.45f, 0.35f, 2.2f, 0.5f);
    public static final ModelLayerLocation DRAGON = couche("hole_dragon_cristal");

    /**
     * The class-level subscriber annotation puts these handlers on the mod bus and registers them
     * only when running on the client.
     */
    @SubscribeEvent
    public static void rendus(EntityRenderersEvent.RegisterRenderers e) {
        // The inner lambda builds the model with the same NOMS and PARENTS that couches gives
        // ModeleS6.creer for the KARKADANN layer. This keeps the renderer's parts matched by name
        // with the baked layer. Pairing another creature's arrays with this location would break
        // that match.
        e.registerEntityRenderer(FauneS6.KARKADANN.get(), ctx -> RenduS6.de(ctx,
                r -> new ModeleS6<>(r, GeometrieKarkadann.NOMS, GeometrieKarkadann.PARENTS, A_KARKADANN),
                KARKADANN, "karkadann", 1.2f, 1.0f));

        // Carco's last argument comes from Carco.ECHELLE instead of a literal, so the renderer
        // follows that entity-side constant. The other single-texture creatures all pass 1.0f.
        e.registerEntityRenderer(FauneS6.CARCO.get(), ctx -> RenduS6.de(ctx,
                r -> new ModeleS6<>(r, GeometrieCarco.NOMS, GeometrieCarco.PARENTS, A_CARCO),
                CARCO, "carco", 0.90f, Carco.ECHELLE));

        e.registerEntityRenderer(FauneS6.CRITTER.get(), ctx -> RenduS6.de(ctx,
                r -> new ModeleS6<>(r, GeometrieCritter.NOMS, GeometrieCritter.PARENTS, A_CRITTER),
                CRITTER, "critter", 0.30f, 1.0f));

        e.registerEntityRenderer(FauneS6.DIGGER.get(), ctx -> RenduS6.de(ctx,
                r -> new ModeleS6<>(r, GeometrieDigger.NOMS, GeometrieDigger.PARENTS, A_DIGGER),
                DIGGER, "digger", 0.40f, 1.0f));

        e.registerEntityRenderer(FauneS6.SHAMIR.get(), ctx -> RenduS6.de(ctx,
                r -> new ModeleS6<>(r, GeometrieShamir.NOMS, GeometrieShamir.PARENTS, A_SHAMIR),
                SHAMIR, "shamir", 0.40f, 1.0f));

        e.registerEntityRenderer(FauneS6.TSUCHINOKO.get(), ctx -> RenduS6.de(ctx,
                r -> new ModeleS6<>(r, GeometrieTsuchinoko.NOMS, GeometrieTsuchinoko.PARENTS, A_TSUCHINOKO),
                TSUCHINOKO, "tsuchinoko", 0.40f, 1.0f));

        e.registerEntityRenderer(FauneS6.KOBOLD.get(), ctx -> RenduS6.de(ctx,
                r -> new ModeleS6<>(r, GeometrieKobold.NOMS, GeometrieKobold.PARENTS, A_KOBOLD),
                KOBOLD, "kobold", 0.40f, 1.0f));

        // Dragon : autre texture quand il est agressif.
        e.registerEntityRenderer(FauneS6.DRAGON.get(), ctx -> new RenduS6<>(ctx,
                r -> new ModeleDragon(r, GeometrieDragonCristal.NOMS, GeometrieDragonCristal.PARENTS, A_DRAGON),
                DRAGON,
                d -> d.isAggressive() ? "dragon_cristal_colere" : "dragon_cristal",
                1.4f, DragonCristal.ECHELLE));
    }

    /**
     * The suppliers run only when layers are built, so the order of registration here does not
     * matter. The last two arguments are the texture width and height that the BOITES UVs are laid
     * out on. They must match the image. Most textures are 64, Karkadann is 128 and the dragon is
     * 256. Each size is read from its geometry's TEX_L and TEX_H, so it stays next to its geometry.
     */
    @SubscribeEvent
    public static void couches(EntityRenderersEvent.RegisterLayerDefinitions e) {
        // Unlike rendus, this also needs POSES, BOITES and the texture size, because the supplier
        // builds the whole mesh. The renderer's model only receives names, parent links and an
        // Allure.
        e.registerLayerDefinition(KARKADANN, () -> ModeleS6.creer(GeometrieKarkadann.NOMS,
                GeometrieKarkadann.PARENTS, GeometrieKarkadann.POSES, GeometrieKarkadann.BOITES,
                GeometrieKarkadann.TEX_L, GeometrieKarkadann.TEX_H));
        e.registerLayerDefinition(CARCO, () -> ModeleS6.creer(GeometrieCarco.NOMS,
                GeometrieCarco.PARENTS, GeometrieCarco.POSES, GeometrieCarco.BOITES,
                GeometrieCarco.TEX_L, GeometrieCarco.TEX_H));
        e.registerLayerDefinition(CRITTER, () -> ModeleS6.creer(GeometrieCritter.NOMS,
                GeometrieCritter.PARENTS, GeometrieCritter.POSES, GeometrieCritter.BOITES,
                GeometrieCritter.TEX_L, GeometrieCritter.TEX_H));
        e.registerLayerDefinition(DIGGER, () -> ModeleS6.creer(GeometrieDigger.NOMS,
                GeometrieDigger.PARENTS, GeometrieDigger.POSES, GeometrieDigger.BOITES,
                GeometrieDigger.TEX_L, GeometrieDigger.TEX_H));
        e.registerLayerDefinition(SHAMIR, () -> ModeleS6.creer(GeometrieShamir.NOMS,
                GeometrieShamir.PARENTS, GeometrieShamir.POSES, GeometrieShamir.BOITES,
                GeometrieShamir.TEX_L, GeometrieShamir.TEX_H));
        e.registerLayerDefinition(TSUCHINOKO, () -> ModeleS6.creer(GeometrieTsuchinoko.NOMS,
                GeometrieTsuchinoko.PARENTS, GeometrieTsuchinoko.POSES, GeometrieTsuchinoko.BOITES,
                GeometrieTsuchinoko.TEX_L, GeometrieTsuchinoko.TEX_H));
        // The dragon's mesh is built by the shared ModeleS6.creer even though its renderer uses
        // ModeleDragon. ModeleDragon therefore has to work with the part tree that creer builds
        // from these arrays.
        e.registerLayerDefinition(DRAGON, () -> ModeleS6.creer(GeometrieDragonCristal.NOMS,
                GeometrieDragonCristal.PARENTS, GeometrieDragonCristal.POSES, GeometrieDragonCristal.BOITES,
                GeometrieDragonCristal.TEX_L, GeometrieDragonCristal.TEX_H));
        e.registerLayerDefinition(KOBOLD, () -> ModeleS6.creer(GeometrieKobold.NOMS,
                GeometrieKobold.PARENTS, GeometrieKobold.POSES, GeometrieKobold.BOITES,
                GeometrieKobold.TEX_L, GeometrieKobold.TEX_H));
    }
}
