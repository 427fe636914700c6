/*
 * Air jellyfish model: the ambient base handles hiding with zero wing settings, and the animerPlus
 * hook pulses the body scale.
 */
package com.fentetia.hole.faune.s9.client;

import com.fentetia.hole.faune.s9.MeduseAir;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/** Méduse Aérienne : cloche qui pulse. */
public class ModeleMeduseAir extends ModeleAmbianceS9<MeduseAir> {
    public ModeleMeduseAir(ModelPart racine) {
        super(racine, GeometrieMeduseAir.NOMS, GeometrieMeduseAir.PARENTS,
                ClientS9.A_MEDUSE_AIR, 0f, 0f);
    }

    /**
     * Runs last in the base setupAnim; g swings from 0.88 to 1.12, so at 1.12 the width grows
     * while yScale drops to 0.88.
     */
    @Override
    protected void animerPlus(MeduseAir e, float age) {
        // La cloche s'élargit quand elle s'aplatit, et inversement.
        float g = 1f + 0.12f * Mth.sin(age * 0.16f);
        corps().xScale = g;
        corps().zScale = g;
        corps().yScale = 2f - g;
    }
}
