package com.fentetia.hole.faune.s9.client;

import com.fentetia.hole.faune.s9.Papillor;

import net.minecraft.client.model.geom.ModelPart;

/** Papillor : papillon géant, deux grandes ailes (aile_d/aile_g), battement
 *  lent et ample. */
public class ModelePapillor extends ModeleAmbianceS9<Papillor> {
    /**
     * In flight the amplitude is 0.9 with period 2π/0.9 ≈ 7 age units, slower than the colibri's ≈
     * 2.4.
     */
    public ModelePapillor(ModelPart racine) {
        super(racine, GeometriePapillor.NOMS, GeometriePapillor.PARENTS,
                ClientS9.A_PAPILLOR, 0.9f, 0.9f);
    }
}
