/*
 * Ant model built on ModeleAmbianceS9, where passing 0 for amplitude and rhythm cancels any
 * in-flight wing beat.
 */
package com.fentetia.hole.faune.s9.client;

import com.fentetia.hole.faune.s9.FourmiSel;

import net.minecraft.client.model.geom.ModelPart;

/** Fourmi Sel : sans battement d'ailes. */
public class ModeleFourmiSel extends ModeleAmbianceS9<FourmiSel> {
    public ModeleFourmiSel(ModelPart racine) {
        super(racine, GeometrieFourmiSel.NOMS, GeometrieFourmiSel.PARENTS,
                ClientS9.A_FOURMI_SEL, 0f, 0f);
    }
}
