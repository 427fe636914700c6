/*
 * Builds the Amasa model from the GeometrieAmasa name and parent tables and the ClientS9.A_AMASA
 * setting, leaving all posing to ModeleS6.
 */
package com.fentetia.hole.faune.s9.client;

import com.fentetia.hole.faune.s6.client.ModeleS6;
import com.fentetia.hole.faune.s9.Amasa;

import net.minecraft.client.model.geom.ModelPart;

/** Amasa : modèle générique sans animation propre. */
public class ModeleAmasa extends ModeleS6<Amasa> {
    public ModeleAmasa(ModelPart racine) {
        super(racine, GeometrieAmasa.NOMS, GeometrieAmasa.PARENTS,
                ClientS9.A_AMASA);
    }
}
