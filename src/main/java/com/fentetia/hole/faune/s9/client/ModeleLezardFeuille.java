/*
 * Animates the leaf lizard: while camouflaged, the base animation is skipped and a fixed flattened
 * pose is set; otherwise the base runs and the wings undulate.
 */
package com.fentetia.hole.faune.s9.client;

import com.fentetia.hole.faune.s6.client.ModeleS6;
import com.fentetia.hole.faune.s9.LezardFeuille;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/** Lézard Feuille : pose figée quand `camoufle`, sinon aile-feuille qui
 *  ondule. */
public class ModeleLezardFeuille extends ModeleS6<LezardFeuille> {
    private final ModelPart corps = p("corps");
    private final ModelPart ailD = p("aile_d"), ailG = p("aile_g");
    private final ModelPart tete = p("tete");

    public ModeleLezardFeuille(ModelPart racine) {
        super(racine, GeometrieLezardFeuille.NOMS, GeometrieLezardFeuille.PARENTS,
                ClientS9.A_LEZARD_FEUILLE);
    }

    @Override
    public void setupAnim(LezardFeuille e, float pas, float vitesse, float age, float lacet, float tangage) {
        // This branch calls reinit instead of super.setupAnim, so no walk or head motion applies,
        // and corps.y is changed relative to what reinit leaves.
        if (e.camoufle()) {
            // Pose figée : corps incliné, ailes à plat, tête basse.
            reinit();
            corps.xRot = -0.7853982f;        // -45°
            corps.y -= 3f;
            ailD.zRot = -0.05f;
            ailG.zRot = 0.05f;
            // 0.3926991 is pi/8, a 22.5 degree head tilt.
            tete.xRot = 0.3926991f;
            return;
        }
        super.setupAnim(e, pas, vitesse, age, lacet, tangage);
        // Aile-feuille qui ondule (jamais figée).
        float b = 0.12f * Mth.sin(age * 0.3f);
        // Mirrored, so ±0.12 is added on the right and subtracted on the left.
        ailD.zRot += b;
        ailG.zRot -= b;
    }
}
