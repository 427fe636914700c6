package com.fentetia.hole.faune.s6.client;

import com.fentetia.hole.faune.s6.DragonCristal;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/**
 * Dragon (S6) — {@link ModeleS6} générique + ajustement des 4 pattes au sol.
 * Les parties nommées de chaque patte (cuisse, jambe, pied) sont récupérées pour
 * allonger ou replier la patte selon l'écart au sol.
 *
 * <p>
 * Repli non linéaire dans {@link #setupAnim}.
 */
public class ModeleDragon extends ModeleS6<DragonCristal> {
    // ordre AV (indices 0,1) puis AR — cf. DragonCristal.ecartsPattes.
    static final String[] PATTES = DragonCristal.PATTES;
    // longueur de référence du segment jambe.
    static final float LONGUEUR = 12f;

    private final ModelPart[] cuisse = new ModelPart[4];
    private final ModelPart[] jambe = new ModelPart[4];
    private final ModelPart[] pied = new ModelPart[4];

    public ModeleDragon(ModelPart racine, String[] names, String[] parents, Allure allure) {
        super(racine, names, parents, allure);
        // Each name in PATTES needs matching _jambe_x and _pied_x segments. Only the first 4 names
        // are used.
        for (int i = 0; i < 4; i++) {
            cuisse[i] = p(PATTES[i]);
            jambe[i] = p(PATTES[i] + "_jambe_x");
            pied[i] = p(PATTES[i] + "_pied_x");
        }
    }

    @Override
    public void setupAnim(DragonCristal e, float lb, float la, float t, float ry, float rx) {
        super.setupAnim(e, lb, la, t, ry, rx);
        // When dead or not placed in a level, the model keeps the parent pose and ikVue is left
        // untouched.
        if (e.level() == null || e.isDeadOrDying())
            return; // mort : pose par défaut
        float[] cible = DragonCristal.ecartsPattes(e);
        for (int i = 0; i < 4; i++) {
            // lissage de l’écart vers la cible.
            e.ikVue[i] += (cible[i] - e.ikVue[i]) * 0.35f;
            float d = e.ikVue[i];
            if (d >= 0) {
                cuisse[i].y += d; // allongement.
            } else {
                // repli : la cuisse et le pied pivotent d'un angle th, le genou de 2·th.
                // th = acos du rapport de longueur : non linéaire (doux au début,
                // plus vif à mesure que la patte se replie).
                float c = Mth.clamp((LONGUEUR + d) / LONGUEUR, 0.2f, 1.0f);
                float th = (float) Math.acos(c); // angle de repli (0→~1.37 rad)
                // Front legs (i < 2) bend one way and rear legs the other.
                float s = (i < 2) ? 1f : -1f;
                cuisse[i].xRot += -s * th; // la cuisse pivote
                jambe[i].xRot += s * 2.0f * th; // le genou se plie
                // The three rotations sum to zero (-th + 2·th - th), so the foot keeps its
                // orientation relative to the body.
                pied[i].xRot += -s * th; // le pied garde le sol
            }
        }
    }
}
