/*
 * A worm model that wires GeometrieVerPerceOs names and parents into ModeleAmbianceS9, with both
 * extra arguments set to zero and no added animation.
 */
package com.fentetia.hole.faune.s10.client;

import com.fentetia.hole.faune.s10.VerPerceOs;
import com.fentetia.hole.faune.s9.client.ModeleAmbianceS9;

import net.minecraft.client.model.geom.ModelPart;

public class ModeleVerPerceOs extends ModeleAmbianceS9<VerPerceOs> {

    public ModeleVerPerceOs(ModelPart racine) {
        super(racine, GeometrieVerPerceOs.NOMS, GeometrieVerPerceOs.PARENTS, ClientS10.A_VER, 0.0f, 0.0f);
    }
}
