package com.fentetia.hole.faune.s9.client;

import com.fentetia.hole.faune.s6.client.ModeleS6;
import com.fentetia.hole.faune.s9.Lapinuage;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/** Lapinuage : lapin ailé. Les ailes frémissent, la queue-pompon pulse, les
 *  oreilles dodelinent. */
public class ModeleLapinuage extends ModeleS6<Lapinuage> {
    private final ModelPart ailD = p("aile_d"), ailG = p("aile_g");
    private final ModelPart queue = p("queue0");
    private final ModelPart orD = p("oreille_d"), orG = p("oreille_g");

    public ModeleLapinuage(ModelPart racine) {
        super(racine, GeometrieLapinuage.NOMS, GeometrieLapinuage.PARENTS, ClientS9.A_LAPINUAGE);
    }

    @Override
    public void setupAnim(Lapinuage e, float pas, float vitesse, float age, float lacet, float tangage) {
        super.setupAnim(e, pas, vitesse, age, lacet, tangage);
        // Petit frémissement d'ailes au sol ; en l'air, battement ample et rapide.
        float b = e.onGround()
                ? 0.08f * Mth.sin(age * 0.4f)
                : 0.6f * Mth.sin(age * 0.9f);
        // Opposite signs keep the two wings symmetric. Amplitude is 0.08 on the ground and 0.6 in
        // the air.
        ailD.zRot += b;
        ailG.zRot -= b;
        // Pulsation de la queue-pompon.
        float g = 1.0f + 0.06f * Mth.sin(age * 0.12f);
        // Scale is assigned each frame, so it stays between 0.94 and 1.06 and never accumulates.
        queue.xScale = g;
        queue.yScale = g;
        queue.zScale = g;
        // Oreilles qui dodelinent.
        orD.xRot -= 0.1f * Mth.sin(age * 0.07f);
        // Both ears use the same sign, with a phase offset of 1 so they do not move in unison.
        orG.xRot -= 0.1f * Mth.sin(age * 0.07f + 1f);
    }
}
