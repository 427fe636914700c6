/*
 * Shared flight animation for winged ambience creatures. After the base pose, it derives blend
 * factors from the entity's velocity and ground state: force for flapping, pique for diving and
 * repos for perching. These drive wing beats, hand folding, body bob and tilt, and leg tuck or
 * walking. Subclasses supply the geometry and three tuning constants.
 */
package com.fentetia.hole.faune.s10.client;

import com.fentetia.hole.faune.s6.client.ModeleS6;
import com.fentetia.hole.faune.s9.AmbianceS9;
import com.fentetia.hole.faune.s9.client.ModeleAmbianceS9;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class ModeleVolS10<T extends AmbianceS9> extends ModeleAmbianceS9<T> {

    private final ModelPart corps = p("corps");
    private final ModelPart cou = p("cou");
    private final ModelPart tete = p("tete");
    private final ModelPart ailD = p("aile_d");
    private final ModelPart ailG = p("aile_g");
    private final ModelPart mainD = p("main_d");
    private final ModelPart mainG = p("main_g");
    private final ModelPart cuD = p("cuisse_d");
    private final ModelPart cuG = p("cuisse_g");
    private final ModelPart taD = p("tarse_d");
    private final ModelPart taG = p("tarse_g");
    private final ModelPart seD = p("serre_d");
    private final ModelPart seG = p("serre_g");

    /**
     * The wing beat amplitude, the phase speed per unit of age and the vertical body bob, each set
     * per species by the subclasses.
     */
    private final float ampl;
    private final float freq;
    private final float rebond;

    public ModeleVolS10(ModelPart racine, String[] noms, String[] parents, ModeleS6.Allure a,
            float ampl, float freq, float rebond) {
        super(racine, noms, parents, a, 0.0f, 0.0f);
        this.ampl = ampl;
        this.freq = freq;
        this.rebond = rebond;
    }

    @Override
    public void setupAnim(T e, float pas, float vit, float age, float loin, float tangage) {
        super.setupAnim(e, pas, vit, age, loin, tangage);
        // A hidden entity keeps only the base pose.
        if (e.cachee()) {
            return;
        }
        Vec3 v = e.getDeltaMovement();
        float dy = (float) v.y;
        // Horizontal speed scaled by 4 and capped: 0.1 gives 0.4, and 0.25 or more gives 1.
        float h = Mth.clamp((float) v.horizontalDistance() * 4f, 0f, 1f);
        boolean pose = e.onGround();
        // The dive factor: a dy of -0.2 gives 0.5, -0.3 or lower gives 1, and anything above -0.1
        // gives 0.
        float pique = pose ? 0f : Mth.clamp(-dy * 5f - 0.5f, 0f, 1f);
        // Flap strength in the air. Level flight with no horizontal speed gives 0.55. At a dy of
        // -0.2 it clamps to 0.3 and is then halved by a pique of 0.5, giving 0.15. A full dive
        // stops flapping.
        float force = pose ? 0f : Mth.clamp(0.55f + dy * 6f + 0.25f * h, 0.3f, 1f) * (1f - pique);
        // The id term offsets each entity's phase so that neighbours do not flap in step.
        float ph = age * freq + e.getId() * 1.7f;
        float s = Mth.sin(ph);
        float b = ampl * force * s;
        // On the ground, the wings rest with a zRot of 0.3 and a yRot of 0.9, and the hands bend
        // by 1.4. The left side takes mirrored signs.
        float repos = pose ? 1f : 0f;
        ailD.zRot += b - 0.15f * force + repos * 0.3f;
        ailG.zRot -= b - 0.15f * force + repos * 0.3f;
        ailD.yRot += -repos * 0.9f - pique * 0.9f;
        ailG.yRot += repos * 0.9f + pique * 0.9f;
        float m = 0.6f * ampl * force * Mth.sin(ph - 0.8f);
        float pli = force * 0.35f * Math.max(0f, -Mth.cos(ph)) + repos * 1.4f + pique * 0.8f;
        mainD.zRot += m;
        mainG.zRot -= m;
        mainD.yRot += pli;
        mainG.yRot -= pli;
        // With a force of 1, the body rises and falls by up to rebond, for example 1.2 for the
        // raptor.
        corps.y += -rebond * force * Mth.cos(ph);
        corps.xRot += 0.08f * force * s - 0.15f * h + 0.55f * pique - 0.25f * Mth.clamp(dy * 5f, 0f, 1f);
        corps.zRot += 0.06f * Mth.sin(age * 0.05f) * (1f - force * 0.5f);
        cou.xRot += -0.12f * force * s - 0.3f * pique;
        tete.xRot += 0.06f * force * s - 0.25f * pique;
        // The walking swing applies only on the ground and reaches full strength at a vit of 0.5.
        // The two legs take opposite signs, and each tarse bends only while its own thigh term is
        // negative.
        float ma = Mth.clamp(vit * 2f, 0f, 1f);
        float marche = pose ? 0.7f * Mth.sin(pas * 1.2f) * ma : 0f;
        float tire = pose ? 0f : (1f - pique);
        float flotte = pose ? 0f : 0.05f;
        cuD.xRot += marche + tire * 0.9f - pique * 1.1f + flotte * Mth.sin(ph * 0.5f);
        cuG.xRot += -marche + tire * 0.9f - pique * 1.1f + flotte * Mth.sin(ph * 0.5f + 1f);
        taD.xRot += tire * 0.8f + pique * 0.6f + Math.max(0f, -marche) * 0.8f;
        taG.xRot += tire * 0.8f + pique * 0.6f + Math.max(0f, marche) * 0.8f;
        // Above a pique of 0.2 the talons take -0.6. Otherwise they follow tire: 0.9 in level
        // flight and 0 on the ground.
        float serre = pique > 0.2f ? -0.6f : (tire * 0.9f);
        seD.xRot += serre;
        seG.xRot += serre;
    }
}
