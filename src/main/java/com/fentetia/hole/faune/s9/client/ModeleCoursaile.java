/*
 * Animates the Coursaile on top of ModeleS6: after the base pose runs, a gliding flag picks
 * between spread wings with tucked legs and a running pose scaled by speed.
 */
package com.fentetia.hole.faune.s9.client;

import com.fentetia.hole.faune.s6.client.ModeleS6;
import com.fentetia.hole.faune.s9.Coursaile;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/** Coursaile : pose de vol plané quand `plane`, sinon allure de course. */
public class ModeleCoursaile extends ModeleS6<Coursaile> {
    /**
     * Parts are looked up by name in field initializers, which Java runs after the ModeleS6
     * constructor returns.
     */
    private final ModelPart cou = p("cou"), tete = p("tete");
    private final ModelPart ailD = p("aile_d"), ailG = p("aile_g");
    private final ModelPart jamD = p("jambe_d"), jamG = p("jambe_g");

    public ModeleCoursaile(ModelPart racine) {
        super(racine, GeometrieCoursaile.NOMS, GeometrieCoursaile.PARENTS,
                ClientS9.A_COURSAILE);
    }

    @Override
    public void setupAnim(Coursaile e, float pas, float vitesse, float age, float lacet, float tangage) {
        super.setupAnim(e, pas, vitesse, age, lacet, tangage);
        if (e.plane()) {
            // Vol plané : ailes déployées, jambes repliées.
            float o = 0.05f * Mth.sin(age * 0.15f);
            ailD.zRot += -1.45f + o;
            ailG.zRot -= -1.45f + o;
            // Assigned rather than added, so the leg angle from the base pose is replaced while
            // gliding.
            jamD.xRot = 1.1f;
            jamG.xRot = 1.1f;
            cou.xRot += 0.7f;
            tete.xRot -= 0.6f;
        } else {
            // Course : cou tendu selon la vitesse, ailes légèrement ouvertes.
            float v = Math.min(1f, vitesse);
            // Speed is capped at 1, so at vitesse 0.5 the neck tilts by 0.25 plus a stride bob of
            // up to 0.04.
            cou.xRot += 0.5f * v + 0.08f * Mth.sin(pas * 0.9f) * v;
            ailD.zRot += -0.35f * v;
            ailG.zRot -= -0.35f * v;
        }
    }
}
