package com.fentetia.hole.faune.s8.client;

import com.fentetia.hole.faune.s6.client.ModeleS6;
import com.fentetia.hole.faune.s8.RenardeGlacee;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/** Renarde glacée — corps bas, queue en guidon, oreilles pointues.
 *  Le magot n'apparaît que si elle emporte quelque chose ; en fuite
 *  elle baisse le corps, couche les oreilles et relève la queue. */
public class ModeleRenardeGlacee extends ModeleS6<RenardeGlacee> {
    private final ModelPart corps = p("corps");
    private final ModelPart tete = p("tete");
    private final ModelPart magot = p("magot");
    private final ModelPart queue0 = p("queue0");
    private final ModelPart queue1 = p("queue1");
    private final ModelPart oreilleD = p("oreille_d");
    private final ModelPart oreilleG = p("oreille_g");

    public ModeleRenardeGlacee(ModelPart r) {
        super(r, GeometrieRenardeGlacee.NOMS, GeometrieRenardeGlacee.PARENTS, ClientS8.A_RENARDE);
    }

    /**
     * Fleeing counts as full anger, and anything else as none.
     */
    @Override protected float colere(RenardeGlacee e) { return e.enFuite() ? 1.0F : 0.0F; }

    @Override
    public void setupAnim(RenardeGlacee e, float pas, float vitesse, float age, float lacet, float tangage) {
        super.setupAnim(e, pas, vitesse, age, lacet, tangage);

        // Guidon qui frétille.
        queue0.yRot += 0.3F * Mth.sin(age * 0.1F);
        // The second tail segment trails the first by 0.7 rad, so the tail whips as a wave.
        queue1.yRot += 0.25F * Mth.sin(age * 0.1F - 0.7F);
        // Oreilles qui s'inquiètent.
        float s = Mth.floor(age / 25.0F);
        oreilleD.zRot += 0.15F * Mth.sin(s * 1.7F);
        oreilleG.zRot -= 0.15F * Mth.sin(s * 2.3F);

        // The flight pose is added on top of the wag and the ear steps, not in place of them.
        if (e.enFuite()) {
            corps.y += 1.0F;
            oreilleD.xRot += 0.7F;
            oreilleG.xRot += 0.7F;
            queue0.xRot += 0.5F;
            tete.xRot += 0.1F;
        }

        // This is set every frame, so the loot hides again once it carries nothing.
        magot.visible = e.porte();
    }
}
