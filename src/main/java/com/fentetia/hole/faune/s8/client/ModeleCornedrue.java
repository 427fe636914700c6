/*
 * Animates the Cornedrue over ModeleS6 on a 240-tick cycle that is offset per entity. While
 * standing still, the neck dips and rises in the first 50 ticks, and the tail swings harder in the
 * last 40.
 */
package com.fentetia.hole.faune.s8.client;

import com.fentetia.hole.faune.s6.client.ModeleS6;
import com.fentetia.hole.faune.s8.Cornedrue;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

public class ModeleCornedrue extends ModeleS6<Cornedrue> {
    private final ModelPart cou = p("cou"), queue = p("queue0");

    public ModeleCornedrue(ModelPart racine) {
        super(racine, GeometrieCornedrue.NOMS, GeometrieCornedrue.PARENTS, ClientS8.A_CORNEDRUE);
    }

    @Override
    protected float colere(Cornedrue e) { return 0f; }

    @Override
    public void setupAnim(Cornedrue e, float pas, float vitesse, float age, float lacet, float tangage) {
        super.setupAnim(e, pas, vitesse, age, lacet, tangage);
        // The offset of id × 37 keeps neighbouring entities out of step; id 2 at age 10 gives (10
        // + 74) % 240 = 84.
        float cycle = (age + e.getId() * 37) % 240f;
        // Only applies when nearly stopped (vitesse below 0.05). montee ramps from 0 to 1 over
        // ticks 0 to 10, and the last factor falls from 1 to 0 over ticks 40 to 50. At cycle 5 the
        // bend is 1.1 · sin(π/4) ≈ 0.78 rad.
        if (vitesse < 0.05f && cycle < 50f) {
            float montee = Math.min(1f, cycle / 10f); // à l'arrêt : cou baissé puis relevé
            cou.xRot += 1.1f * Mth.sin(montee * (float) Math.PI * 0.5f) * Math.min(1f, (50f - cycle) / 10f);
        }
        // The tail swings at a full 0.4 amplitude only for cycle values above 200, and at 0.08 rad
        // otherwise.
        queue.yRot += 0.4f * Mth.sin(age * 0.9f) * (cycle > 200f ? 1f : 0.2f); // queue plus agitée en fin de cycle
    }
}
