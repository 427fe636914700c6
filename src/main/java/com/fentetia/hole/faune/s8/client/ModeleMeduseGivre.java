/*
 * Animates the frost jellyfish by adding offsets on top of the pose each part holds after
 * super.setupAnim. One sine of age bobs the bell and swells the skirt, a lagged wave bends the
 * eight two-segment tentacles, and a slower wave turns the four arms.
 */
package com.fentetia.hole.faune.s8.client;

import com.fentetia.hole.faune.s6.client.ModeleS6;
import com.fentetia.hole.faune.s8.MeduseGivre;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/** Méduse de givre — cloche pulsante, 8 tentacules en deux segments et 4 bras. */
public class ModeleMeduseGivre extends ModeleS6<MeduseGivre> {
    private final ModelPart corps;
    private final ModelPart jupe;
    private final ModelPart[] ta = new ModelPart[8];
    private final ModelPart[] tb = new ModelPart[8];
    private final ModelPart[] bras = new ModelPart[4];

    public ModeleMeduseGivre(ModelPart r) {
        super(r, GeometrieMeduseGivre.NOMS, GeometrieMeduseGivre.PARENTS, ClientS8.A_MEDUSE);
        corps = p("corps");
        jupe = p("jupe");
        // Index i has to name the same tentacle in ta and tb, because the loop in setupAnim bends
        // both segments with the same angle.
        for (int i = 0; i < 8; i++) { ta[i] = p("tentacule_" + i); tb[i] = p("tentacule_" + i + "_b"); }
        for (int i = 0; i < 4; i++) bras[i] = p("bras_" + i);
    }

    @Override
    public void setupAnim(MeduseGivre e, float pas, float vitesse, float age, float lacet, float tangage) {
        super.setupAnim(e, pas, vitesse, age, lacet, tangage);
        float c = Mth.sin(age * 0.09F);
        corps.y += 0.8F * c;
        // Because c stays between -1 and 1, the skirt's width swings between 0.88 and 1.12 while
        // its height stays unscaled.
        jupe.xScale = jupe.zScale = 1.0F + 0.12F * c;
        for (int i = 0; i < 8; i++) {
            // Tentacle i tilts along the direction i*45 degrees; at i=2, sin is 1 and cos is 0, so
            // only xRot changes.
            double a = i * Math.PI / 4.0;
            // Amplitude o runs from 0.02 to 0.22; the -1.2 makes it lag the bell and i*0.7
            // staggers neighbouring tentacles.
            float o = 0.12F + 0.10F * Mth.sin(age * 0.09F - 1.2F + i * 0.7F);
            ta[i].xRot += (float) (Math.sin(a) * o);
            ta[i].zRot -= (float) (Math.cos(a) * o);
            tb[i].xRot += (float) (Math.sin(a) * o * 0.8F);
            tb[i].zRot -= (float) (Math.cos(a) * o * 0.8F);
        }
        for (int i = 0; i < 4; i++) bras[i].yRot += 0.15F * Mth.sin(age * 0.05F + i);
    }
}
