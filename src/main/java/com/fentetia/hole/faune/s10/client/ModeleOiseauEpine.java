/*
 * A flying bird model using the ModeleVolS10 wing and leg animation, with amplitude 1.0, flap
 * frequency 1.5 and body bob 0.5.
 */
package com.fentetia.hole.faune.s10.client;

import com.fentetia.hole.faune.s10.OiseauEpine;

import net.minecraft.client.model.geom.ModelPart;

public class ModeleOiseauEpine extends ModeleVolS10<OiseauEpine> {

    public ModeleOiseauEpine(ModelPart racine) {
        super(racine, GeometrieOiseauEpine.NOMS, GeometrieOiseauEpine.PARENTS, ClientS10.A_OISEAU, 1.0f, 1.5f, 0.5f);
    }
}
