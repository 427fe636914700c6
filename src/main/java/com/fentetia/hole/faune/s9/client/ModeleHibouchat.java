/*
 * Poses the Hibouchat: ModeleS6 runs first, and only while the creature is perched are body, head,
 * legs and tail overridden into an upright sitting shape.
 */
package com.fentetia.hole.faune.s9.client;

import com.fentetia.hole.faune.s6.client.ModeleS6;
import com.fentetia.hole.faune.s9.Hibouchat;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/** Hibouchat : hybride hibou-chat. Perché, silhouette dressée et queue qui
 *  remue. */
public class ModeleHibouchat extends ModeleS6<Hibouchat> {
    private final ModelPart corps = p("corps"), tete = p("tete");
    private final ModelPart avD = p("patte_av_d"), avG = p("patte_av_g");
    private final ModelPart arD = p("patte_ar_d"), arG = p("patte_ar_g");
    private final ModelPart q0 = p("queue0"), q1 = p("queue1"), q2 = p("queue2");

    public ModeleHibouchat(ModelPart racine) {
        super(racine, GeometrieHibouchat.NOMS, GeometrieHibouchat.PARENTS, ClientS9.A_HIBOUCHAT);
    }

    @Override
    public void setupAnim(Hibouchat e, float pas, float vitesse, float age, float lacet, float tangage) {
        super.setupAnim(e, pas, vitesse, age, lacet, tangage);
        // When not perched, the base animation stays untouched.
        if (!e.perche()) return;
        // Pose perchée : corps redressé, tête haute, pattes repliées, queue enroulée.
        corps.xRot -= 0.5f;
        corps.y += 2.0f;
        tete.xRot += 0.5f;
        // Legs and tail use assignment, discarding any walk swing from the base, while body and
        // head shift by offsets.
        arD.xRot = 1.0f;
        arG.xRot = 1.0f;
        avD.xRot = 0.5f;
        avG.xRot = 0.5f;
        q0.xRot = 0.9f;
        q0.yRot = 0.6f;
        q1.yRot = 0.7f;
        // The last tail segment sways between 0.6 and 0.8 around its curl.
        q2.yRot = 0.7f + 0.1f * Mth.sin(age * 0.1f);
    }
}
