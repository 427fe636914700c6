/*
 * Animates the crystal lizard over ModeleS6. A tail wave is tied to both time and walking, the
 * head turns in steps, the body and head shift while fleeing, and tail visibility follows aQueue()
 * every frame.
 */
package com.fentetia.hole.faune.s8.client;

import com.fentetia.hole.faune.s6.client.ModeleS6;
import com.fentetia.hole.faune.s8.LezardCristal;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

public class ModeleLezardCristal extends ModeleS6<LezardCristal> {
    private final ModelPart corps = p("corps"), tete = p("tete");
    private final ModelPart queue0 = p("queue0"), queue1 = p("queue1"), queue2 = p("queue2"), queue3 = p("queue3");

    public ModeleLezardCristal(ModelPart racine) {
        super(racine, GeometrieLezardCristal.NOMS, GeometrieLezardCristal.PARENTS, ClientS8.A_LEZARD);
    }

    @Override
    protected float colere(LezardCristal e) { return e.enFuite() ? 1f : 0f; }

    @Override
    public void setupAnim(LezardCristal e, float pas, float vitesse, float age, float lacet, float tangage) {
        super.setupAnim(e, pas, vitesse, age, lacet, tangage);
        // phasée sur la marche : ondulation déphasée d'un segment à l'autre
        float ondulation = Mth.sin(age * 0.12f + pas * 0.8f);
        // Amplitude grows down the tail (0.25, 0.3, 0.35), and each segment lags the one before by
        // 0.8 rad, which makes a travelling wave; queue3 gets no swing.
        queue0.yRot += 0.25f * ondulation;
        queue1.yRot += 0.3f * Mth.sin(age * 0.12f + pas * 0.8f - 0.8f);
        queue2.yRot += 0.35f * Mth.sin(age * 0.12f + pas * 0.8f - 1.6f);
        // la tête change d'orientation par à-coups toutes les 18 ticks
        float ticSynchro = Mth.floor(age / 18f);
        // floor(age / 18) stays constant for 18 ticks, so the head holds one heading and then
        // jumps. Ticks 0 to 17 give 0, and ticks 18 to 35 give 0.35 · sin(2.3) ≈ 0.26 rad.
        tete.yRot += 0.35f * Mth.sin(ticSynchro * 2.3f);
        if (e.enFuite()) {
            corps.y += 0.6f;
            tete.xRot -= 0.15f;
        }
        // Visibility is set every frame: the three outer segments follow aQueue(), while queue0 is
        // set visible again so it shows even without the rest.
        queue1.visible = queue2.visible = queue3.visible = e.aQueue();
        queue0.visible = true;
    }
}
