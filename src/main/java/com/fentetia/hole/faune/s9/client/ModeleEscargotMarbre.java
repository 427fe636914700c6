/*
 * Snail model on ModeleAmbianceS9 with zero beat settings, so flight adds nothing; when hidden,
 * only corps and coquille parts show.
 */
package com.fentetia.hole.faune.s9.client;

import com.fentetia.hole.faune.s9.EscargotMarbre;

import net.minecraft.client.model.geom.ModelPart;

/** Escargot Marbre : sans battement d'ailes. */
public class ModeleEscargotMarbre extends ModeleAmbianceS9<EscargotMarbre> {
    public ModeleEscargotMarbre(ModelPart racine) {
        super(racine, GeometrieEscargotMarbre.NOMS, GeometrieEscargotMarbre.PARENTS,
                ClientS9.A_ESCARGOT_MARBRE, 0f, 0f);
    }
}
