package com.fentetia.hole.faune.s9.client;

import com.fentetia.hole.faune.s6.client.ModeleS6;
import com.fentetia.hole.faune.s9.Phenix;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/** Phénix : battement cyclique des ailes, ailes relevées quand agressif ;
 *  pose repliée au sol pendant les cendres. */
public class ModelePhenix extends ModeleS6<Phenix> {
    private final ModelPart corps = p("corps"), tete = p("tete");
    private final ModelPart ailD = p("aile_d"), ailG = p("aile_g");
    private final ModelPart mainD = p("main_d"), mainG = p("main_g");
    private final ModelPart patD = p("patte_d"), patG = p("patte_g");

    public ModelePhenix(ModelPart racine) {
        super(racine, GeometriePhenix.NOMS, GeometriePhenix.PARENTS, ClientS9.A_PHENIX);
    }

    @Override
    public void setupAnim(Phenix e, float pas, float vitesse, float age, float lacet, float tangage) {
        super.setupAnim(e, pas, vitesse, age, lacet, tangage);
        // Cendres : pose repliée.
        if (e.cendres() > 0) {
            // This is the folded pose. The return below skips the flap, the aggressive lift and
            // the leg fold.
            corps.y += 6.0f;                 // se replie contre le sol
            corps.xRot += 0.3f;
            // Ailes fermées.
            ailD.zRot += 1.3f;
            ailG.zRot -= 1.3f;
            mainD.zRot += 1.6f;
            mainG.zRot -= 1.6f;
            tete.xRot += 0.9f;               // tête basse
            return;
        }
        // Cycle de 120 ticks : battement ample pendant les premiers 35 %, puis lent.
        float cyc = (age % 120f) / 120f;
        // With age % 120 the flap is ample for 0–42 of each cycle (0.35 × 120 = 42) and slow for
        // the remaining 78.
        float b = cyc < 0.35f
                ? Mth.sin(age * 0.3f)          // battement ample
                : 0.08f * Mth.sin(age * 0.05f); // battement lent
        // Aggression is all or nothing, 0 or 1, with no blend.
        float couvaison = e.isAggressive() ? 1f : 0f;

        // Ailes relevées si agressif + battement.
        ailD.zRot += -0.7f * b + 0.9f * couvaison;
        // ailG gets the same amount with the opposite sign. Aggressive at b = 0 lifts each wing by
        // 0.9, and while ample b spans −1 to 1, adding up to ±0.7.
        ailG.zRot -= -0.7f * b + 0.9f * couvaison;
        mainD.zRot += -0.4f * b + 0.6f * couvaison;
        mainG.zRot -= -0.4f * b + 0.6f * couvaison;
        // Corps penché si agressif ; pattes toujours repliées.
        corps.xRot += 0.25f * couvaison;
        // Legs fold by 0.6 in every state except cendres, which returns earlier.
        patD.xRot += 0.6f;
        patG.xRot += 0.6f;
    }
}
