package com.fentetia.hole.faune.s9.client;

import com.fentetia.hole.faune.s6.client.ModeleS6;
import com.fentetia.hole.faune.s9.AmbianceS9;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/** Base des créatures d'ambiance (Zone 9). Animation par défaut : battement
 *  d'ailes si les nœuds aile_d/aile_g existent. */
public class ModeleAmbianceS9<T extends AmbianceS9> extends ModeleS6<T> {
    /** Nœuds masqués quand la créature est cachée (tous sauf corps et coquille*). */
    private final List<ModelPart> cachables = new ArrayList<>();
    /**
     * Wing parts are null unless both names exist, and flapping runs only when both are present.
     */
    private final ModelPart ailD, ailG, corps;
    private final float battement, frequence;

    /** @param battement amplitude en vol (aile_d/aile_g) ; @param frequence rythme en vol */
    public ModeleAmbianceS9(ModelPart racine, String[] noms, String[] parents,
                            ModeleS6.Allure allure, float battement, float frequence) {
        super(racine, noms, parents, allure);
        // Every part except corps and names starting with coquille is hidden while the creature is
        // cachee.
        for (String n : noms) {
            if (!n.equals("corps") && !n.startsWith("coquille")) cachables.add(p(n));
        }
        this.ailD = has(noms, "aile_d") ? p("aile_d") : null;
        this.ailG = has(noms, "aile_g") ? p("aile_g") : null;
        this.corps = p("corps");
        this.battement = battement;
        this.frequence = frequence;
    }

    private static boolean has(String[] t, String n) {
        for (String s : t) if (s.equals(n)) return true;
        return false;
    }

    @Override
    public void setupAnim(T e, float pas, float vitesse, float age, float lacet, float tangage) {
        super.setupAnim(e, pas, vitesse, age, lacet, tangage);
        // Visibility is rewritten every frame, so parts reappear as soon as cachee() turns false.
        boolean cachee = e.cachee();
        // Cachée : seuls le corps et la coquille restent visibles.
        for (ModelPart m : cachables) m.visible = !cachee;
        // Off flight, amplitude 0.05 and rate 0.2 ignore the constructor values. In flight a
        // battement of 0 keeps the wings still, since 0 × sin(…) = 0.
        if (ailD != null && ailG != null) {
            // Toujours un petit battement (jamais figé) ; grand en vol.
            float b = (e.volant() ? battement : 0.05f) * Mth.sin(age * (e.volant() ? frequence : 0.2f));
            ailD.zRot += b;
            ailG.zRot -= b;
        }
        // Runs last, so overrides see the flap and visibility already applied.
        animerPlus(e, age);
    }

    /** Hook : animation spécifique (méduse…) par-dessus la base. */
    protected void animerPlus(T e, float age) {
    }

    protected ModelPart corps() {
        return corps;
    }
}
