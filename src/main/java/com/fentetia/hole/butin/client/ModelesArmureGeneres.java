package com.fentetia.hole.butin.client;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Couches générées des armures de l'atelier : une couche extérieure et une intérieure par
 * matériau {@code fentetia_hole:hole_<nom>}, clés sans le préfixe {@code hole_}. Chaque couche est
 * la coque humanoïde, gonflée comme celles de {@link ModelesArmure}.
 */
public final class ModelesArmureGeneres {
    private ModelesArmureGeneres() {}

    /** Les matériaux des armures de l'atelier ({@code atelier.Atelier}). */
    public static final String[] NOMS = {"mimoroche", "arpenteur", "rubanelle", "cornelanterne", "floracaille",
            "coconnelle", "jaillisseur", "racinon", "sangsue", "grimpe", "luciole", "belette", "renard_feu",
            "cerf_feu", "salamandre", "scorpion", "solcite", "mycorite"};

    public static final Map<String, ModelLayerLocation> EXT = new LinkedHashMap<>();
    public static final Map<String, ModelLayerLocation> INT = new LinkedHashMap<>();

    static {
        for (String n : NOMS) {
            EXT.put(n, ModelesArmure.couche(n, "exterieur"));
            INT.put(n, ModelesArmure.couche(n, "interieur"));
        }
    }

    /** Une définition par couche déclarée dans EXT et INT. */
    public static void enregistrer(EntityRenderersEvent.RegisterLayerDefinitions e) {
        for (String n : NOMS) {
            e.registerLayerDefinition(EXT.get(n), () -> coque(1.0F));
            e.registerLayerDefinition(INT.get(n), () -> coque(0.5F));
        }
    }

    /** La coque humanoïde, sur la texture d'armure 64 × 32. */
    private static LayerDefinition coque(float gonflement) {
        return LayerDefinition.create(HumanoidArmorModel.createBodyLayer(new CubeDeformation(gonflement)), 64, 32);
    }
}
