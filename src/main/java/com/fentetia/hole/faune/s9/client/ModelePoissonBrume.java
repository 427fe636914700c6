/*
 * Mist fish model whose fins turn in flight by 0.3·sin(age·0.45), added on aile_d and subtracted
 * on aile_g so they move as mirrors.
 */
package com.fentetia.hole.faune.s9.client;

import com.fentetia.hole.faune.s9.PoissonBrume;

import net.minecraft.client.model.geom.ModelPart;

/** Poisson de Brume : nageoires latérales (aile_d/aile_g) qui battent. */
public class ModelePoissonBrume extends ModeleAmbianceS9<PoissonBrume> {
    public ModelePoissonBrume(ModelPart racine) {
        super(racine, GeometriePoissonBrume.NOMS, GeometriePoissonBrume.PARENTS,
                ClientS9.A_POISSON_BRUME, 0.3f, 0.45f);
    }
}
