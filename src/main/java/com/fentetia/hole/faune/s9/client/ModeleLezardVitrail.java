/*
 * Lizard model on ModeleAmbianceS9 with zero amplitude, so a 0.05 wobble remains only when not
 * flying and only if the geometry names both aile_d and aile_g.
 */
package com.fentetia.hole.faune.s9.client;

import com.fentetia.hole.faune.s9.LezardVitrail;

import net.minecraft.client.model.geom.ModelPart;

/** Lézard Vitrail : sans battement d'ailes en vol. */
public class ModeleLezardVitrail extends ModeleAmbianceS9<LezardVitrail> {
    public ModeleLezardVitrail(ModelPart racine) {
        super(racine, GeometrieLezardVitrail.NOMS, GeometrieLezardVitrail.PARENTS,
                ClientS9.A_LEZARD_VITRAIL, 0f, 0f);
    }
}
