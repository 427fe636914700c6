/*
 * Adds an aggressive pose on top of the shared ModeleS6 animation. While the entity reports
 * isAggressive, both ears tilt back by 0.5 and the jaw chatters.
 */
package com.fentetia.hole.faune.s10.client;

import com.fentetia.hole.faune.s10.CharognardMoelle;
import com.fentetia.hole.faune.s6.client.ModeleS6;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

public class ModeleCharognardMoelle extends ModeleS6<CharognardMoelle> {

    /**
     * Field initializers run after the ModeleS6 constructor has returned, so these lookups happen
     * once that constructor is finished.
     */
    private final ModelPart machoire = p("machoire");
    private final ModelPart oreilleD = p("oreille_d");
    private final ModelPart oreilleG = p("oreille_g");

    public ModeleCharognardMoelle(ModelPart racine) {
        super(racine, GeometrieCharognardMoelle.NOMS, GeometrieCharognardMoelle.PARENTS, ClientS10.A_CHAROGNARD);
    }

    @Override
    public void setupAnim(CharognardMoelle e, float pas, float vit, float age, float loin, float tete) {
        // The base animation runs first, and the adjustments below are added to the rotations it
        // left.
        super.setupAnim(e, pas, vit, age, loin, tete);
        if (e.isAggressive()) {
            oreilleD.xRot -= 0.5f;
            oreilleG.xRot -= 0.5f;
            // The jaw swings by ±0.1 with a period of about 7 in age (2π/0.9 ≈ 6.98).
            machoire.xRot += 0.1f * Mth.sin(age * 0.9f);
        }
    }
}
