/*
 * Animates the Bisourcorne by building on the shared ModeleS6 pose. The parent's setupAnim runs
 * first, then the value of etat() picks an extra head and leg posture, and a running attack swings
 * the right foreleg.
 */
package com.fentetia.hole.faune.s8.client;

import com.fentetia.hole.faune.s6.client.ModeleS6;
import com.fentetia.hole.faune.s8.Bisourcorne;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

public class ModeleBisourcorne extends ModeleS6<Bisourcorne> {
    /**
     * These initialisers run right after the ModeleS6 constructor returns, so p() is only called
     * once the parent has the root and the name tables.
     */
    private final ModelPart corps = p("corps"), tete = p("tete"), patteD = p("patte_avd"), patteG = p("patte_avg");

    public ModeleBisourcorne(ModelPart racine) {
        super(racine, GeometrieBisourcorne.NOMS, GeometrieBisourcorne.PARENTS, ClientS8.A_BISOU);
    }

    @Override
    protected float colere(Bisourcorne e) { return e.isAggressive() ? 1f : 0f; }

    @Override
    public void setupAnim(Bisourcorne e, float pas, float vitesse, float age, float lacet, float tangage) {
        super.setupAnim(e, pas, vitesse, age, lacet, tangage);
        // Because this runs after super.setupAnim, the plain assignments replace the parent's head
        // rotation while the += steps add to it. Values other than 1, 2 and 3 leave the parent
        // pose as it is.
        switch (e.etat()) {
            case 1 -> { // tête baissée, patte avant qui gratte
                tete.xRot = 0.65f;
                tete.y += 1.5f;
                patteD.xRot = -0.5f + 0.5f * Mth.sin(age * 0.8f);
                corps.y += 0.6f;
            }
            case 2 -> { tete.xRot = 0.75f; tete.y += 1.5f; corps.xRot += 0.06f; } // tête basse
            case 3 -> { tete.xRot = 0.5f; tete.yRot = 0.25f * Mth.sin(age * 0.35f); tete.zRot = 0.2f * Mth.sin(age * 0.5f); } // tic de tête
            default -> {}
        }
        if (attackTime > 0f) { // coup de patte
            // c goes 0, 1, 0 as attackTime goes 0, 0.5, 1; at 0.5 the right foreleg gets xRot
            // -1.3. Since these are assignments, they override the pawing swing from state 1.
            float c = Mth.sin(attackTime * (float) Math.PI);
            patteD.xRot = -1.3f * c;
            patteD.zRot = -0.35f * c;
            patteG.xRot += 0.2f * c;
        }
    }
}
