/*
 * Poses the crystal butterfly's four wings with one angle a, chosen by whether it has landed. The
 * right wings take -a and the left wings take +a so the two sides mirror each other, and the lower
 * pair moves at 90 percent.
 */
package com.fentetia.hole.faune.s8.client;

import com.fentetia.hole.faune.s6.client.ModeleS6;
import com.fentetia.hole.faune.s8.PapillonCristal;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/** Papillon de cristal — ailes battantes en vol ; posé, ailes relevées
 *  qui bougent lentement. */
public class ModelePapillonCristal extends ModeleS6<PapillonCristal> {
    private final ModelPart corps = p("corps");
    private final ModelPart hd = p("aile_hd");
    private final ModelPart hg = p("aile_hg");
    private final ModelPart bd = p("aile_bd");
    private final ModelPart bg = p("aile_bg");

    public ModelePapillonCristal(ModelPart r) {
        super(r, GeometriePapillonCristal.NOMS, GeometriePapillonCristal.PARENTS, ClientS8.A_PAPILLON);
    }

    @Override
    public void setupAnim(PapillonCristal e, float pas, float vitesse, float age, float lacet, float tangage) {
        super.setupAnim(e, pas, vitesse, age, lacet, tangage);
        float a;
        if (e.pose()) {
            // When landed, a stays between 1.05 and 1.45, so the wings stay raised and only drift
            // slowly.
            a = 1.25F + 0.20F * Mth.sin(age * 0.12F);
        } else {
            // In flight, a swings from -0.80 to 1.10 at a fast rate, and the body bob below runs
            // one radian ahead of it.
            a = 0.15F + 0.95F * Mth.sin(age * 1.7F); // battements vifs
            corps.y += 0.6F * Mth.sin(age * 1.7F + 1.0F);
        }
        hd.zRot -= a; bd.zRot -= a * 0.9F;
        hg.zRot += a; bg.zRot += a * 0.9F;
    }
}
