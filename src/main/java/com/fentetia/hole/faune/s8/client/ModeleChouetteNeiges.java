/*
 * Poses the snowy owl on top of ModeleS6. After the parent's animation the head follows look yaw
 * and pitch, and perchee() chooses between a flapping flight pose and a perched pose with a slow
 * head sway.
 */
package com.fentetia.hole.faune.s8.client;

import com.fentetia.hole.faune.s6.client.ModeleS6;
import com.fentetia.hole.faune.s8.ChouetteNeiges;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

public class ModeleChouetteNeiges extends ModeleS6<ChouetteNeiges> {
    private final ModelPart corps = p("corps"), tete = p("tete");
    private final ModelPart ailD = p("aile_d"), ailG = p("aile_g"), patD = p("patte_d"), patG = p("patte_g");

    public ModeleChouetteNeiges(ModelPart racine) {
        super(racine, GeometrieChouetteNeiges.NOMS, GeometrieChouetteNeiges.PARENTS, ClientS8.A_CHOUETTE);
    }

    @Override
    public void setupAnim(ChouetteNeiges e, float pas, float vitesse, float age, float lacet, float tangage) {
        super.setupAnim(e, pas, vitesse, age, lacet, tangage);
        // suivi du regard : la tête pivote jusqu'à 170°
        tete.yRot = Mth.clamp(lacet, -170f, 170f) * Mth.DEG_TO_RAD;
        // Pitch is scaled to 60%, so a look pitch of 30° gives about 0.31 rad.
        tete.xRot = tangage * Mth.DEG_TO_RAD * 0.6f;
        // In flight corps tips forward by 0.9 and tete.xRot drops by the same 0.9. Each wing's
        // angle is 1.2 plus or minus 0.8, so it swings between 0.4 and 2.0 rad.
        if (!e.perchee()) {
            float vol = Mth.sin(age * 0.9f);
            corps.xRot += 0.9f;
            ailD.zRot -= 1.2f + 0.8f * vol;
            ailG.zRot += 1.2f + 0.8f * vol;
            patD.xRot += 1.2f; patG.xRot += 1.2f;
            tete.xRot -= 0.9f;
        } else {
            // Two slow sines at different rates multiply, so the sway drifts instead of repeating
            // on a short cycle, and it stays within ±0.15 rad.
            tete.zRot += 0.15f * Mth.sin(age * 0.05f) * Mth.sin(age * 0.013f); // lent balancement de la tête
        }
    }
}
