/*
 * Adds a walk-driven ripple to the mantle, a sway to the tail and uneven twitches to both
 * antennae, on top of the pose left by super.setupAnim.
 */
package com.fentetia.hole.faune.s8.client;

import com.fentetia.hole.faune.s6.client.ModeleS6;
import com.fentetia.hole.faune.s8.Mousserelle;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/** Mousserelle — le manteau ondule à la marche, queue et antennes bougent doucement. */
public class ModeleMousserelle extends ModeleS6<Mousserelle> {
    /**
     * These initializers run only after the super constructor has returned, so the parts are
     * looked up once the base class is built.
     */
    private final ModelPart manteau = p("manteau");
    private final ModelPart antD = p("antenne_d");
    private final ModelPart antG = p("antenne_g");
    private final ModelPart queue = p("queue0");

    public ModeleMousserelle(ModelPart r) {
        super(r, GeometrieMousserelle.NOMS, GeometrieMousserelle.PARENTS, ClientS8.A_MOUSSE);
    }

    @Override
    public void setupAnim(Mousserelle e, float pas, float vitesse, float age, float lacet, float tangage) {
        super.setupAnim(e, pas, vitesse, age, lacet, tangage);
        // The speed factor reaches its cap of 1 from vitesse 1/3 upward; at 0.1 the ripple is 0.3
        // of full, and at rest it is zero.
        float o = Mth.sin(pas * 1.6F) * Math.min(1.0F, vitesse * 3.0F);
        manteau.y -= 0.6F * o;
        manteau.z += 0.5F * o;
        // Queue vaporeuse.
        queue.yRot += 0.15F * Mth.sin(pas * 0.8F + 1.0F);
        // Antennes palpitantes.
        antD.xRot += 0.12F * Mth.sin(age * 0.15F);
        // Each antenna axis has its own frequency and phase, so the four motions rarely line up.
        antD.zRot += 0.10F * Mth.sin(age * 0.11F + 1.3F);
        antG.xRot += 0.12F * Mth.sin(age * 0.13F + 2.0F);
        antG.zRot -= 0.10F * Mth.sin(age * 0.17F);
    }
}
