/*
 * Bends the frost tiger into a crouch when tapi() is true, or into a leap with open jaw and
 * stretched legs when enBond() is true. The crouch branch returns early, so when both are true the
 * crouch wins.
 */
package com.fentetia.hole.faune.s8.client;

import com.fentetia.hole.faune.s6.client.ModeleS6;
import com.fentetia.hole.faune.s8.TigreGivre;

import net.minecraft.client.model.geom.ModelPart;

/** Tigre givré — tapi, corps abaissé et pattes repliées.
 *  Machoire large en bond pour signaler la morsure. */
public class ModeleTigre extends ModeleS6<TigreGivre> {
    private final ModelPart corps = p("corps");
    private final ModelPart tete = p("tete");
    private final ModelPart machoire = p("machoire");
    private final ModelPart queue = p("queue0");
    private final ModelPart[] avant = new ModelPart[]{p("patte_avd"), p("patte_avg")};
    /**
     * The legs are grouped by front and back because each pair gets the same rotation with the
     * opposite sign.
     */
    private final ModelPart[] arriere = new ModelPart[]{p("patte_ard"), p("patte_arg")};

    public ModeleTigre(ModelPart r) {
        super(r, GeometrieTigreGivre.NOMS, GeometrieTigreGivre.PARENTS, ClientS8.A_TIGRE);
    }

    @Override protected float colere(TigreGivre e) {
        // Returns 1 while the tiger is aggressive or leaping, and 0 otherwise.
        return (e.isAggressive() || e.enBond()) ? 1.0F : 0.0F;
    }

    @Override
    public void setupAnim(TigreGivre e, float pas, float vitesse, float age, float lacet, float tangage) {
        super.setupAnim(e, pas, vitesse, age, lacet, tangage);

        if (e.tapi()) {
            corps.y += 4.0F;
            tete.y += 0.5F;
            tete.xRot += 0.15F;
            queue.xRot += 0.35F;
            // Halving first damps the walking swing; a front xRot of 0.4 becomes 0.2, then -0.4
            // after the -0.6 shift.
            for (ModelPart p : avant) { p.xRot *= 0.5F; p.xRot -= 0.6F; p.y -= 2.5F; }
            for (ModelPart p : arriere) { p.xRot *= 0.5F; p.xRot += 0.6F; p.y -= 2.5F; }
            return;
        }

        if (e.enBond()) {
            machoire.xRot += 0.9F;
            tete.xRot -= 0.2F;
            // Pattes de devant lancées vers l'avant, celles de derrière tendues.
            for (ModelPart p : avant) p.xRot = -1.2F;
            // The leap sets fixed angles, which erases any walking swing the legs had.
            for (ModelPart p : arriere) p.xRot = 1.1F;
        }
    }
}
