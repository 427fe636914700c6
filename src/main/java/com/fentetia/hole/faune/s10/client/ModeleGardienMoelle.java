/*
 * Animates a six-ring segmented body whose posture follows the entity's dresse value. After the
 * base ModeleS6 animation, each ring gets a travelling sway, the head dips, and the mandibles open
 * in proportion to how raised the body is. A tremor is added while the entity is in state 2.
 */
package com.fentetia.hole.faune.s10.client;

import com.fentetia.hole.faune.s10.GardienMoelle;
import com.fentetia.hole.faune.s6.client.ModeleS6;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

public class ModeleGardienMoelle extends ModeleS6<GardienMoelle> {

    private final ModelPart tete;
    /**
     * Filled in the constructor from the parts named anneau0 to anneau5.
     */
    private final ModelPart[] anneaux = new ModelPart[6];
    private final ModelPart mandD;
    private final ModelPart mandG;

    public ModeleGardienMoelle(ModelPart racine) {
        super(racine, GeometrieGardienMoelle.NOMS, GeometrieGardienMoelle.PARENTS, ClientS10.A_GARDIEN);
        for (int i = 0; i < anneaux.length; i++) {
            anneaux[i] = p("anneau" + i);
        }
        mandD = p("mandibule_d");
        mandG = p("mandibule_g");
        tete = p("tete");
    }

    @Override
    public void setupAnim(GardienMoelle e, float pas, float vit, float age, float loin, float tangage) {
        super.setupAnim(e, pas, vit, age, loin, tangage);
        float pt = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);
        // Blends the previous and current dresse values by the frame's partial tick, so the
        // posture moves smoothly between ticks instead of jumping once per tick.
        float d = Mth.lerp(pt, e.dresseAvant, e.dresse);
        // A tremor of ±0.04, applied only while etat() returns 2.
        float tremble = e.etat() == 2 ? 0.04f * Mth.sin(age * 2.3f) : 0f;
        for (int i = 0; i < anneaux.length; i++) {
            ModelPart a = anneaux[i];
            // At d = 0 each ring leans an extra 0.32; at d = 1 it leans none. The phase lag of i *
            // 0.6 makes the sway run ring by ring along the body.
            a.xRot += (1f - d) * 0.32f + 0.06f * Mth.sin(age * 0.07f - i * 0.6f) + tremble;
            a.zRot += (0.05f + 0.1f * d) * Mth.sin(age * 0.09f - i * 0.8f);
        }
        // The head drops by 0.6 when d is 0 and not at all when d is 1.
        tete.xRot -= (1f - d) * 0.6f;
        // The mandible opening scales with d. At d = 1 it ranges from 0.05 to 0.45, and at d = 0
        // no yaw is added. The two sides get opposite signs.
        float ouvre = d * (0.25f + 0.2f * Mth.sin(age * 0.3f));
        mandD.yRot -= ouvre;
        mandG.yRot += ouvre;
    }
}
