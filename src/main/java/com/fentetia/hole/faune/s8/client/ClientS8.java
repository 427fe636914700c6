/*
 * Wires the S8 creatures into the client on the mod event bus through two static handlers. couches
 * registers one mesh supplier per ModelLayerLocation constant. Each supplier builds its mesh with
 * ModeleS6.creer from the NOMS, PARENTS, POSES, BOITES, TEX_L and TEX_H arrays of one Geometrie
 * class. rendus maps each FauneS8 entity type to a renderer factory, most of them RenduS6
 * instances that take a model constructor, a layer key and a texture name. The layer constants are
 * the shared link: a key handed to a renderer needs a matching definition in couches, so a new
 * creature needs a constant, a definition and a renderer.
 */
package com.fentetia.hole.faune.s8.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fentetia.hole.faune.s6.client.ModeleS6;
import com.fentetia.hole.faune.s6.client.RenduS6;
import com.fentetia.hole.faune.s8.FauneS8;
import com.fentetia.hole.faune.s8.LezardCristal;
import com.fentetia.hole.faune.s8.LoupGivre;
import com.fentetia.hole.faune.s8.Squamegivre;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(modid = "fentetia", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientS8 {
    /**
     * Holds only static constants and handlers; never instantiated.
     */
    private ClientS8() {}

    /**
     * Every layer uses the "fentetia_hole" namespace and the layer name "main". The same
     * ModelLayerLocation object is the key in both rendus and couches, so one constant per
     * creature keeps the two in step.
     */
    static ModelLayerLocation couche(String nom) {
        return new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fentetia_hole", nom), "main");
    }

    /**
     * Each creature gets a ModeleS6.Allure of four floats beside its layer key; the values are per
     * creature, for example LOUP and RENARDE share 0.8, 3.0 and 0.50 but differ in the second
     * value (0.85 against 0.8).
     */
    static final ModeleS6.Allure A_LOUP = new ModeleS6.Allure(0.8F, 0.85F, 3.0F, 0.50F);
    static final ModelLayerLocation LOUP = couche("hole_loup_givre");
    static final ModeleS6.Allure A_BISOU = new ModeleS6.Allure(0.5F, 0.55F, 2.0F, 0.30F);
    static final ModelLayerLocation BISOU = couche("hole_bisourcorne");
    static final ModeleS6.Allure A_SQUAME = new ModeleS6.Allure(0.55F, 0.7F, 2.2F, 0.15F);
    static final ModelLayerLocation SQUAME = couche("hole_squamegivre");
    static final ModeleS6.Allure A_LEZARD = new ModeleS6.Allure(0.5F, 0.9F, 2.6F, 0.10F);
    static final ModelLayerLocation LEZARD = couche("hole_lezard_cristal");
    static final ModeleS6.Allure A_LAPIN = new ModeleS6.Allure(0.5F, 1.0F, 2.2F, 0.10F);
    static final ModelLayerLocation LAPIN = couche("hole_lapin_aile");
    static final ModeleS6.Allure A_RENARDE = new ModeleS6.Allure(0.8F, 0.8F, 3.0F, 0.50F);
    static final ModelLayerLocation RENARDE = couche("hole_renarde_glacee");
    static final ModeleS6.Allure A_CORNEDRUE = new ModeleS6.Allure(0.7F, 0.8F, 2.6F, 0.40F);
    static final ModelLayerLocation CORNEDRUE = couche("hole_cornedrue");
    /**
     * HIRONDELLE, MEDUSE, CHOUETTE and PAPILLON give all four Allure values as zero.
     */
    static final ModeleS6.Allure A_HIRONDELLE = new ModeleS6.Allure(0, 0, 0, 0);
    static final ModelLayerLocation HIRONDELLE = couche("hole_hirondelle_glace");
    static final ModeleS6.Allure A_MEDUSE = new ModeleS6.Allure(0, 0, 0, 0);
    static final ModelLayerLocation MEDUSE = couche("hole_meduse_givre");
    static final ModeleS6.Allure A_CHOUETTE = new ModeleS6.Allure(0, 0, 0, 0);
    static final ModelLayerLocation CHOUETTE = couche("hole_chouette_neiges");
    static final ModeleS6.Allure A_PAPILLON = new ModeleS6.Allure(0, 0, 0, 0);
    static final ModelLayerLocation PAPILLON = couche("hole_papillon_cristal");
    static final ModeleS6.Allure A_MOUSSE = new ModeleS6.Allure(0.3F, 0.6F, 0.8F, 0.05F);
    static final ModelLayerLocation MOUSSE = couche("hole_mousserelle");
    static final ModeleS6.Allure A_PIQUE = new ModeleS6.Allure(0.5F, 1.6F, 2.0F, 0.20F);
    static final ModelLayerLocation PIQUE = couche("hole_pique_givre");
    static final ModeleS6.Allure A_TIGRE = new ModeleS6.Allure(0.9F, 0.7F, 2.4F, 0.35F);
    static final ModelLayerLocation TIGRE = couche("hole_tigre_givre");
    /**
     * Apart from the all-zero ones, SERPENT is the only Allure whose fourth value is 0.0.
     */
    static final ModeleS6.Allure A_SERPENT = new ModeleS6.Allure(0.5F, 0.5F, 1.6F, 0.0F);
    static final ModelLayerLocation SERPENT = couche("hole_serpent_neige");
    /**
     * A second snake layer with its own geometry, GeometrieSerpentAnneau; no lambda in rendus
     * names it.
     */
    static final ModelLayerLocation ANNEAU = couche("hole_serpent_neige_anneau");

    /**
     * Each call reads the entity type from its FauneS8 holder with get(). The RenduS6 arguments
     * are the context, the model constructor, a layer key from above, a function from entity to
     * texture name, and two floats. Every texture function here ignores its entity and returns one
     * fixed name, so the texture never changes with the creature's state.
     */
    @SubscribeEvent
    public static void rendus(EntityRenderersEvent.RegisterRenderers e) {
        // Overrides scale without calling super, so any scaling RenduS6 does is replaced for this
        // type: a baby is drawn at 0.55 on every axis, and an adult gets no scaling at all.
        e.registerEntityRenderer(FauneS8.LOUP.get(), ctx -> new RenduS6<LoupGivre>(ctx,
                ModeleLoup::new, LOUP, l -> "loup_givre", 0.5F, 1.0F) {
            @Override
            protected void scale(LoupGivre l, PoseStack pose, float pt) {
                if (l.isBaby()) {
                    pose.scale(0.55F, 0.55F, 0.55F);
                }
            }
        });
        e.registerEntityRenderer(FauneS8.BISOURCORNE.get(), ctx -> new RenduS6<>(ctx,
                ModeleBisourcorne::new, BISOU, b -> "bisourcorne", 2.0F, 1.9F));
        e.registerEntityRenderer(FauneS8.SQUAMEGIVRE.get(), ctx -> new RenduS6<Squamegivre>(ctx,
                ModeleSquamegivre::new, SQUAME, q -> "squamegivre", 0.5F, 1.0F) {
            @Override
            protected float getShadowRadius(Squamegivre q) {
                // Hides the shadow while the creature clings to a face other than the one below
                // it: accroche() true with appui() NORTH gives 0.0, while accroche() true with
                // DOWN, or accroche() false, falls back to the radius RenduS6 computes.
                return q.accroche() && q.appui() != Direction.DOWN ? 0.0F : super.getShadowRadius(q);
            }
        });
        e.registerEntityRenderer(FauneS8.TIGRE.get(), ctx -> new RenduS6<>(ctx,
                ModeleTigre::new, TIGRE, t -> "tigre_givre", 0.9F, 1.0F));
        // The snake uses its own renderer class rather than a RenduS6.
        e.registerEntityRenderer(FauneS8.SERPENT.get(), RenduSerpent::new);
        e.registerEntityRenderer(FauneS8.LEZARD.get(), ctx -> new RenduS6<LezardCristal>(ctx,
                ModeleLezardCristal::new, LEZARD, l -> "lezard_cristal", 0.3F, 1.0F) {
            @Override
            protected float getShadowRadius(LezardCristal l) {
                return l.accroche() && l.appui() != Direction.DOWN ? 0.0F : super.getShadowRadius(l);
            }

            @Override
            protected int getBlockLightLevel(LezardCristal l, BlockPos p) {
                // Raises block light to at least 7 of the 0–15 range: in darkness super returns 0
                // and 7 is used, next to a light of 14 the 14 stands. The shadow rule above
                // matches the one for Squamegivre.
                return Math.max(7, super.getBlockLightLevel(l, p));
            }
        });
        e.registerEntityRenderer(FauneS8.LAPIN.get(), ctx -> new RenduS6<>(ctx,
                ModeleLapinAile::new, LAPIN, l -> "lapin_aile", 0.3F, 1.0F));
        e.registerEntityRenderer(FauneS8.RENARDE.get(), ctx -> new RenduS6<>(ctx,
                ModeleRenardeGlacee::new, RENARDE, r -> "renarde_glacee", 0.4F, 1.0F));
        e.registerEntityRenderer(FauneS8.CORNEDRUE.get(), ctx -> new RenduS6<>(ctx,
                ModeleCornedrue::new, CORNEDRUE, r -> "cornedrue", 0.6F, 1.0F));
        e.registerEntityRenderer(FauneS8.HIRONDELLE.get(), ctx -> new RenduS6<>(ctx,
                ModeleHirondelleGlace::new, HIRONDELLE, r -> "hirondelle_glace", 0.15F, 1.0F));
        e.registerEntityRenderer(FauneS8.MEDUSE.get(), ctx -> new RenduS6<>(ctx,
                ModeleMeduseGivre::new, MEDUSE, r -> "meduse_givre", 0.5F, 1.0F));
        e.registerEntityRenderer(FauneS8.CHOUETTE.get(), ctx -> new RenduS6<>(ctx,
                ModeleChouetteNeiges::new, CHOUETTE, r -> "chouette_neiges", 0.4F, 1.0F));
        e.registerEntityRenderer(FauneS8.PAPILLON.get(), ctx -> new RenduS6<>(ctx,
                ModelePapillonCristal::new, PAPILLON, r -> "papillon_cristal", 0.15F, 1.0F));
        e.registerEntityRenderer(FauneS8.MOUSSE.get(), ctx -> new RenduS6<>(ctx,
                ModeleMousserelle::new, MOUSSE, r -> "mousserelle", 0.6F, 1.0F));
        e.registerEntityRenderer(FauneS8.PIQUE.get(), ctx -> new RenduS6<>(ctx,
                ModelePiqueGivre::new, PIQUE, r -> "pique_givre", 0.35F, 1.0F));
        // FLECHE_GIVRE_ENTITE is drawn by RenduFlecheGivre rather than a RenduS6, and couches
        // registers no layer under a matching constant.
        e.registerEntityRenderer(FauneS8.FLECHE_GIVRE_ENTITE.get(), RenduFlecheGivre::new);
    }

    /**
     * Registers sixteen suppliers, one for each layer constant, none twice; they are stored by the
     * event and built later, not during this call. Each key must be paired with the Geometrie
     * class of the same creature, or the renderer for that key gets another creature's parts.
     */
    @SubscribeEvent
    public static void couches(EntityRenderersEvent.RegisterLayerDefinitions e) {
        e.registerLayerDefinition(LOUP, () -> ModeleS6.creer(GeometrieLoup.NOMS,
                GeometrieLoup.PARENTS, GeometrieLoup.POSES, GeometrieLoup.BOITES, GeometrieLoup.TEX_L, GeometrieLoup.TEX_H));
        e.registerLayerDefinition(BISOU, () -> ModeleS6.creer(GeometrieBisourcorne.NOMS,
                GeometrieBisourcorne.PARENTS, GeometrieBisourcorne.POSES, GeometrieBisourcorne.BOITES, GeometrieBisourcorne.TEX_L, GeometrieBisourcorne.TEX_H));
        e.registerLayerDefinition(SQUAME, () -> ModeleS6.creer(GeometrieSquamegivre.NOMS,
                GeometrieSquamegivre.PARENTS, GeometrieSquamegivre.POSES, GeometrieSquamegivre.BOITES, GeometrieSquamegivre.TEX_L, GeometrieSquamegivre.TEX_H));
        e.registerLayerDefinition(TIGRE, () -> ModeleS6.creer(GeometrieTigreGivre.NOMS,
                GeometrieTigreGivre.PARENTS, GeometrieTigreGivre.POSES, GeometrieTigreGivre.BOITES, GeometrieTigreGivre.TEX_L, GeometrieTigreGivre.TEX_H));
        e.registerLayerDefinition(SERPENT, () -> ModeleS6.creer(GeometrieSerpentNeige.NOMS,
                GeometrieSerpentNeige.PARENTS, GeometrieSerpentNeige.POSES, GeometrieSerpentNeige.BOITES, GeometrieSerpentNeige.TEX_L, GeometrieSerpentNeige.TEX_H));
        // ANNEAU takes its parts from GeometrieSerpentAnneau, separate from the SERPENT body
        // geometry.
        e.registerLayerDefinition(ANNEAU, () -> ModeleS6.creer(GeometrieSerpentAnneau.NOMS,
                GeometrieSerpentAnneau.PARENTS, GeometrieSerpentAnneau.POSES, GeometrieSerpentAnneau.BOITES, GeometrieSerpentAnneau.TEX_L, GeometrieSerpentAnneau.TEX_H));
        e.registerLayerDefinition(LEZARD, () -> ModeleS6.creer(GeometrieLezardCristal.NOMS,
                GeometrieLezardCristal.PARENTS, GeometrieLezardCristal.POSES, GeometrieLezardCristal.BOITES, GeometrieLezardCristal.TEX_L, GeometrieLezardCristal.TEX_H));
        e.registerLayerDefinition(LAPIN, () -> ModeleS6.creer(GeometrieLapinAile.NOMS,
                GeometrieLapinAile.PARENTS, GeometrieLapinAile.POSES, GeometrieLapinAile.BOITES, GeometrieLapinAile.TEX_L, GeometrieLapinAile.TEX_H));
        e.registerLayerDefinition(RENARDE, () -> ModeleS6.creer(GeometrieRenardeGlacee.NOMS,
                GeometrieRenardeGlacee.PARENTS, GeometrieRenardeGlacee.POSES, GeometrieRenardeGlacee.BOITES, GeometrieRenardeGlacee.TEX_L, GeometrieRenardeGlacee.TEX_H));
        e.registerLayerDefinition(CORNEDRUE, () -> ModeleS6.creer(GeometrieCornedrue.NOMS,
                GeometrieCornedrue.PARENTS, GeometrieCornedrue.POSES, GeometrieCornedrue.BOITES, GeometrieCornedrue.TEX_L, GeometrieCornedrue.TEX_H));
        e.registerLayerDefinition(HIRONDELLE, () -> ModeleS6.creer(GeometrieHirondelleGlace.NOMS,
                GeometrieHirondelleGlace.PARENTS, GeometrieHirondelleGlace.POSES, GeometrieHirondelleGlace.BOITES, GeometrieHirondelleGlace.TEX_L, GeometrieHirondelleGlace.TEX_H));
        e.registerLayerDefinition(MEDUSE, () -> ModeleS6.creer(GeometrieMeduseGivre.NOMS,
                GeometrieMeduseGivre.PARENTS, GeometrieMeduseGivre.POSES, GeometrieMeduseGivre.BOITES, GeometrieMeduseGivre.TEX_L, GeometrieMeduseGivre.TEX_H));
        e.registerLayerDefinition(CHOUETTE, () -> ModeleS6.creer(GeometrieChouetteNeiges.NOMS,
                GeometrieChouetteNeiges.PARENTS, GeometrieChouetteNeiges.POSES, GeometrieChouetteNeiges.BOITES, GeometrieChouetteNeiges.TEX_L, GeometrieChouetteNeiges.TEX_H));
        e.registerLayerDefinition(PAPILLON, () -> ModeleS6.creer(GeometriePapillonCristal.NOMS,
                GeometriePapillonCristal.PARENTS, GeometriePapillonCristal.POSES, GeometriePapillonCristal.BOITES, GeometriePapillonCristal.TEX_L, GeometriePapillonCristal.TEX_H));
        e.registerLayerDefinition(MOUSSE, () -> ModeleS6.creer(GeometrieMousserelle.NOMS,
                GeometrieMousserelle.PARENTS, GeometrieMousserelle.POSES, GeometrieMousserelle.BOITES, GeometrieMousserelle.TEX_L, GeometrieMousserelle.TEX_H));
        e.registerLayerDefinition(PIQUE, () -> ModeleS6.creer(GeometriePiqueGivre.NOMS,
                GeometriePiqueGivre.PARENTS, GeometriePiqueGivre.POSES, GeometriePiqueGivre.BOITES, GeometriePiqueGivre.TEX_L, GeometriePiqueGivre.TEX_H));
    }
}
