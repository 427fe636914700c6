/*
 * Binds the crab's geometry names and parents to the generic ModeleAmbianceS9 animation, with both
 * extra arguments set to 0 and no behaviour of its own.
 */
package com.fentetia.hole.faune.s10.client;

import com.fentetia.hole.faune.s10.CrabeVertebre;
import com.fentetia.hole.faune.s9.client.ModeleAmbianceS9;

import net.minecraft.client.model.geom.ModelPart;

public class ModeleCrabeVertebre extends ModeleAmbianceS9<CrabeVertebre> {

    public ModeleCrabeVertebre(ModelPart racine) {
        super(racine, GeometrieCrabeVertebre.NOMS, GeometrieCrabeVertebre.PARENTS, ClientS10.A_CRABE, 0.0f, 0.0f);
    }
}
