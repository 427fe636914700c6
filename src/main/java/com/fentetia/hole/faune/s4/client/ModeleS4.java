package com.fentetia.hole.faune.s4.client;

import com.fentetia.hole.client.BoitesPlates;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Base des modèles « plaques ». Les parties sont créées depuis des tables plates
 * ({@code Geometrie*} + {@link BoitesPlates}) et se saisissent par nom.
 */
public abstract class ModeleS4<T extends Entity> extends HierarchicalModel<T> {

    protected final ModelPart racine;
    private final Map<String, ModelPart> parties = new HashMap<>();
    private final ModelPart[] ordre;
    @Nullable
    private final float[][] echelles;

    protected ModeleS4(ModelPart racine, String[] noms, String[] parents,
            @Nullable float[][] echelles, Function<ResourceLocation, RenderType> type) {
        super(type);
        this.racine = racine;
        this.echelles = echelles;
        parties.put("", racine);
        this.ordre = new ModelPart[noms.length];
        for (int i = 0; i < noms.length; i++) {
            ordre[i] = parties.get(parents[i]).getChild(noms[i]);
            parties.put(noms[i], ordre[i]);
        }
    }

    /** Accès par nom ; lève si la géométrie et le modèle ont divergé (au lieu d'un déport muet). */
    protected ModelPart p(String nom) {
        ModelPart p = parties.get(nom);
        if (p == null) {
            throw new IllegalArgumentException(nom);
        }
        return p;
    }

    /**
     * Construit un {@link LayerDefinition} depuis la géométrie plate.
     */
    public static LayerDefinition creer(String[] noms, String[] parents, float[][] poses, float[][][] boites,
            int l, int h) {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        defs.put("", mesh.getRoot());
        for (int i = 0; i < noms.length; i++) {
            CubeListBuilder b = CubeListBuilder.create();
            BoitesPlates.ajouterTout(b, boites[i]);
            float[] o = poses[i];
            defs.put(noms[i], defs.get(parents[i]).addOrReplaceChild(noms[i], b,
                    PartPose.offsetAndRotation(o[0], o[1], o[2], o[3], o[4], o[5])));
        }
        return LayerDefinition.create(mesh, l, h);
    }

    @Override
    public ModelPart root() {
        return racine;
    }

    /**
     * À appeler en tête de {@link #setupAnim}. Remet aussi les échelles de repos, si le modèle en a.
     */
    protected void reinit() {
        racine.getAllParts().forEach(ModelPart::resetPose);
        if (echelles != null) {
            for (int i = 0; i < ordre.length; i++) {
                ordre[i].xScale = echelles[i][0];
                ordre[i].yScale = echelles[i][1];
                ordre[i].zScale = echelles[i][2];
            }
        }
    }

    /** Lissage exponentiel dépendant de dt vers la cible ; {@code taux} est la part restante par tick. */
    public static float lisser(float courant, float cible, float dt, float taux) {
        return courant + (cible - courant) * (1f - (float) Math.pow(taux, dt));
    }
}
