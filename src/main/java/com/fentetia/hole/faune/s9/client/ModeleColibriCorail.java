package com.fentetia.hole.faune.s9.client;

import com.fentetia.hole.faune.s9.ColibriCorail;

import net.minecraft.client.model.geom.ModelPart;

/** Colibri de corail : battement d'ailes ample et rapide en vol. */
public class ModeleColibriCorail extends ModeleAmbianceS9<ColibriCorail> {
    /**
     * In flight the amplitude is 1.1 with period 2π/2.6 ≈ 2.4 age units. Off flight it is 0.05 and
     * about 31.
     */
    public ModeleColibriCorail(ModelPart racine) {
        super(racine, GeometrieColibriCorail.NOMS, GeometrieColibriCorail.PARENTS,
                ClientS9.A_COLIBRI_CORAIL, 1.1f, 2.6f);
    }
}
