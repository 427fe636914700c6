/*
 * Animates the winged rabbit over ModeleS6. enVol() chooses between flight, with flapping wings,
 * raised ears and hind legs and a body bob, and rest, with folded wings that breathe and ears that
 * twitch.
 */
package com.fentetia.hole.faune.s8.client;

import com.fentetia.hole.faune.s6.client.ModeleS6;
import com.fentetia.hole.faune.s8.LapinAile;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

public class ModeleLapinAile extends ModeleS6<LapinAile> {
    private final ModelPart corps = p("corps");
    private final ModelPart aileD = p("aile_d"), aileG = p("aile_g"), oreilleD = p("oreille_d"), oreilleG = p("oreille_g");
    private final ModelPart patteArD = p("patte_ard"), patteArG = p("patte_arg");

    public ModeleLapinAile(ModelPart racine) {
        super(racine, GeometrieLapinAile.NOMS, GeometrieLapinAile.PARENTS, ClientS8.A_LAPIN);
    }

    @Override
    public void setupAnim(LapinAile e, float pas, float vitesse, float age, float lacet, float tangage) {
        super.setupAnim(e, pas, vitesse, age, lacet, tangage);
        if (e.enVol()) {
            // Each wing angle is 0.2 + 0.9 · sin, so it ranges from -0.7 to 1.1 rad, mirrored on
            // the left.
            float battement = Mth.sin(age * 0.9f);
            aileD.zRot += 0.2f + 0.9f * battement;
            aileG.zRot -= 0.2f + 0.9f * battement;
            oreilleD.xRot += 0.9f; oreilleG.xRot += 0.9f;
            patteArD.xRot += 0.8f; patteArG.xRot += 0.8f;
            // The bob uses the flap's rate but runs 1.2 rad later in phase, with an amplitude of
            // 0.5.
            corps.y += Mth.sin(age * 0.9f + 1.2f) * 0.5f;
        } else {
            // At rest the wings fold by 0.25 minus a breathing term of ±0.04, which keeps them
            // between 0.21 and 0.29 rad.
            float respiration = 0.04f * Mth.sin(age * 0.3f);
            aileD.zRot -= 0.25f - respiration; aileG.zRot += 0.25f - respiration;
            oreilleD.xRot += 0.08f * Mth.sin(age * 0.07f);
            // The ear phases differ by 1 rad, so the two ears twitch out of step.
            oreilleG.xRot += 0.08f * Mth.sin(age * 0.07f + 1f);
        }
    }
}
