/*
 * Bernard des Ruines model on the ambient base with zero amplitude and rhythm, so flight adds no
 * wing beat while the hiding and ground-wobble rules still apply.
 */
package com.fentetia.hole.faune.s9.client;

import com.fentetia.hole.faune.s9.BernardRuine;

import net.minecraft.client.model.geom.ModelPart;

/** Bernard des Ruines : sans battement d'ailes. */
public class ModeleBernardRuine extends ModeleAmbianceS9<BernardRuine> {
    public ModeleBernardRuine(ModelPart racine) {
        super(racine, GeometrieBernardRuine.NOMS, GeometrieBernardRuine.PARENTS,
                ClientS9.A_BERNARD_RUINE, 0f, 0f);
    }
}
