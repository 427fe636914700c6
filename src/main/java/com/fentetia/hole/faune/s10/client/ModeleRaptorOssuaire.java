/*
 * A raptor on the same flight animation, flapping far slower (0.32 against the bird's 1.5) with a
 * larger bob of 1.2, built from GeometrieRaptorOssuaire.
 */
package com.fentetia.hole.faune.s10.client;

import com.fentetia.hole.faune.s10.RaptorOssuaire;

import net.minecraft.client.model.geom.ModelPart;

public class ModeleRaptorOssuaire extends ModeleVolS10<RaptorOssuaire> {

    public ModeleRaptorOssuaire(ModelPart racine) {
        super(racine, GeometrieRaptorOssuaire.NOMS, GeometrieRaptorOssuaire.PARENTS, ClientS10.A_RAPTOR,
                0.85f, 0.32f, 1.2f);
    }
}
