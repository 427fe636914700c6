/*
 * Animates the frost wolf over ModeleS6. The breath flag opens the jaw, the sitting pose folds the
 * body and legs, and rage adds a tremor. These checks are independent, so they can stack.
 */
package com.fentetia.hole.faune.s8.client;

import com.fentetia.hole.faune.s6.client.ModeleS6;
import com.fentetia.hole.faune.s8.LoupGivre;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

public class ModeleLoup extends ModeleS6<LoupGivre> {
    private final ModelPart corps = p("corps"), machoire = p("machoire"), tete = p("tete");
    /**
     * The legs are grouped as pairs so the sitting pose can set each pair in one loop.
     */
    private final ModelPart[] avant = {p("patte_avd"), p("patte_avg")};
    private final ModelPart[] arriere = {p("patte_ard"), p("patte_arg")};

    public ModeleLoup(ModelPart racine) {
        super(racine, GeometrieLoup.NOMS, GeometrieLoup.PARENTS, ClientS8.A_LOUP);
    }

    @Override
    protected float colere(LoupGivre e) { return (e.isAggressive() || e.enRage()) ? 1f : 0f; }

    @Override
    public void setupAnim(LoupGivre e, float pas, float vitesse, float age, float lacet, float tangage) {
        super.setupAnim(e, pas, vitesse, age, lacet, tangage);
        // These steps add to the parent's pose, so the open jaw also shows while sitting.
        if (e.souffle()) { machoire.xRot += 0.75f; tete.xRot -= 0.15f; } // gueule ouverte pendant le souffle
        if (e.isInSittingPose()) {
            corps.xRot -= 0.55f; corps.y += 3.5f;
            // The legs are assigned, not added, so sitting replaces any walking swing from the
            // parent; the hind legs are also raised by 1.5.
            for (ModelPart p : avant) { p.xRot = 0.55f; }
            for (ModelPart p : arriere) { p.xRot = -0.9f; p.y -= 1.5f; }
            tete.xRot += 0.45f;
        }
        // A tremor of ±0.25 on corps.y, added on top of any sitting offset.
        if (e.enRage()) corps.y += 0.25f * Mth.sin(age * 0.9f); // tremblement de rage
    }
}
