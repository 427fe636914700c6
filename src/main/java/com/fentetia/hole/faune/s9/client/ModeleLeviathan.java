package com.fentetia.hole.faune.s9.client;

import com.fentetia.hole.faune.s6.client.ModeleS6;
import com.fentetia.hole.faune.s9.AeroLeviathan;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/** Aéro-Léviathan : tête qui oscille et mâchoire qui s'ouvre selon l'état ;
 *  colère à l'état 3. */
public class ModeleLeviathan extends ModeleS6<AeroLeviathan> {
    private final ModelPart tete = p("tete"), machoire = p("machoire");

    public ModeleLeviathan(ModelPart racine) {
        super(racine, GeometrieAeroLeviathan.NOMS, GeometrieAeroLeviathan.PARENTS,
                ClientS9.A_LEVIATHAN);
    }

    @Override
    protected float colere(AeroLeviathan e) {
        // Only state 3 counts as anger; every other state gives 0.
        return e.etat() == 3 ? 1.0f : 0.0f;
    }

    @Override
    public void setupAnim(AeroLeviathan e, float pas, float vitesse, float age, float lacet, float tangage) {
        super.setupAnim(e, pas, vitesse, age, lacet, tangage);
        int etat = e.etat();

        // State 1 sets the jaw to 0 and returns before any head sway.
        if (etat == 1) {
            // Mâchoire fermée, pas d'animation.
            machoire.xRot = 0f;
            return;
        }
        // Oscillation très lente de la tête.
        tete.yRot += 0.06f * Mth.sin(age * 0.05f);

        // The jaw adds 0.15 to 0.55 to the base, so it never returns to the base value. States
        // other than 1, 2 and 3 get only the sway.
        if (etat == 3) {
            // Mâchoire qui s'ouvre et se ferme.
            machoire.xRot += 0.35f + 0.2f * Mth.sin(age * 0.3f);
        } else if (etat == 2) {
            // Léger hochement de tête.
            tete.xRot += 0.08f * Mth.sin(age * 0.12f);
        }
    }
}
