/*
 * Animates the frost hedgehog in two poses. While it is rolled up, colere returns 1, the head and
 * legs are hidden, the body drops and tilts, and the sixteen spikes fold down. Otherwise the head
 * nods.
 */
package com.fentetia.hole.faune.s8.client;

import com.fentetia.hole.faune.s6.client.ModeleS6;
import com.fentetia.hole.faune.s8.PiqueGivre;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/** Pique de givre — roulé en boule, tête et pattes cachées, piquants
 *  rabattus ; sinon la tête hoche doucement. */
public class ModelePiqueGivre extends ModeleS6<PiqueGivre> {
    private final ModelPart corps;
    private final ModelPart tete;
    private final ModelPart[] pattes = new ModelPart[4];
    /**
     * The spikes are found as "piq0" to "piq15", and the loop in setupAnim depends on exactly this
     * count.
     */
    private final ModelPart[] piquants = new ModelPart[16];

    public ModelePiqueGivre(ModelPart r) {
        super(r, GeometriePiqueGivre.NOMS, GeometriePiqueGivre.PARENTS, ClientS8.A_PIQUE);
        corps = p("corps");
        tete = p("tete");
        String[] n = {"patte_avd", "patte_avg", "patte_ard", "patte_arg"};
        for (int i = 0; i < 4; i++) pattes[i] = p(n[i]);
        for (int i = 0; i < 16; i++) piquants[i] = p("piq" + i);
    }

    @Override protected float colere(PiqueGivre e) { return e.roule() ? 1.0F : 0.0F; }

    @Override
    public void setupAnim(PiqueGivre e, float pas, float vitesse, float age, float lacet, float tangage) {
        super.setupAnim(e, pas, vitesse, age, lacet, tangage);

        boolean b = e.roule();
        // Visibility is set on every frame in both cases, so the head and legs come back as soon
        // as roule() turns false.
        tete.visible = !b;
        for (ModelPart m : pattes) m.visible = !b;
        if (b) {
            corps.y += 2.0F;
            corps.xRot += 0.35F;
            // Piquants rabattus.
            for (int i = 0; i < 16; i++) piquants[i].xRot -= 0.6F + 0.05F * Mth.sin(age * 1.3F + i);
        } else {
            tete.xRot += 0.06F * Mth.sin(age * 0.6F);
        }
    }
}
