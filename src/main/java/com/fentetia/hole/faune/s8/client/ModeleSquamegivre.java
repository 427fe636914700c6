/*
 * Gives the frost lizard a separate pose for each of states 1, 2, 3 and 5, all laid over the pose
 * from super.setupAnim. Afterwards a front-paw strike driven by attackTime is applied over
 * whichever pose was chosen.
 */
package com.fentetia.hole.faune.s8.client;

import com.fentetia.hole.faune.s6.client.ModeleS6;
import com.fentetia.hole.faune.s8.Squamegivre;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/** Squamégivre — une pose propre à chaque état (1, 2, 3, 5) et un coup
 *  de patte avant à l'attaque. */
public class ModeleSquamegivre extends ModeleS6<Squamegivre> {
    private final ModelPart corps = p("corps");
    private final ModelPart tete = p("tete");
    private final ModelPart queue0 = p("queue0");
    private final ModelPart queue1 = p("queue1");
    private final ModelPart patteAvD = p("patte_avd"), patteAvG = p("patte_avg");
    private final ModelPart patteArD = p("patte_ard"), patteArG = p("patte_arg");

    public ModeleSquamegivre(ModelPart r) {
        super(r, GeometrieSquamegivre.NOMS, GeometrieSquamegivre.PARENTS, ClientS8.A_SQUAME);
    }

    @Override protected float colere(Squamegivre e) {
        // Returns 1 while the lizard is aggressive or in state 2 or 3, and 0 otherwise.
        return (e.isAggressive() || e.etat() == 2 || e.etat() == 3) ? 1.0F : 0.0F;
    }

    @Override
    public void setupAnim(Squamegivre e, float pas, float vitesse, float age, float lacet, float tangage) {
        super.setupAnim(e, pas, vitesse, age, lacet, tangage);

        // Cases that use = replace the value outright, whatever super.setupAnim set. Cases that
        // use += only shift it.
        switch (e.etat()) {
            case 1 -> {
                queue0.yRot += 0.5F;
                queue1.yRot += 0.6F;
                tete.xRot += 0.15F * Mth.sin(age * 0.05F);
            }
            case 2 -> {
                corps.y += 1.0F;
                // In state 2 the body shakes sideways by up to 0.25 units at a fast rate, while
                // the head and legs are held rigid.
                corps.x += 0.25F * Mth.sin(age * 2.5F);
                tete.xRot = 0.6F;
                patteAvD.xRot = patteAvG.xRot = -0.4F;
                patteArD.xRot = patteArG.xRot = 0.4F;
            }
            case 3 -> {
                // State 3 splays all four legs outward: the front legs go forward, the back legs
                // go backward, and right and left get opposite zRot.
                patteAvD.xRot = patteAvG.xRot = -1.2F;
                patteArD.xRot = patteArG.xRot = 1.0F;
                patteAvD.zRot = patteArD.zRot = -0.6F;
                patteAvG.zRot = patteArG.zRot = 0.6F;
                tete.xRot = -0.3F;
                queue0.xRot += 0.6F;
            }
            case 5 -> {
                tete.xRot = 0.45F;
                tete.yRot = 0.3F * Mth.sin(age * 0.35F);
                tete.zRot = 0.25F * Mth.sin(age * 0.5F);
                corps.y += 1.2F;
            }
            default -> { /* autres états : pose de la classe de base */ }
        }

        // Coup de patte avant à l'attaque.
        if (this.attackTime > 0.0F) {
            // Over the range 0 to 1 of attackTime, a rises from 0 to a peak of 1 at 0.5, then
            // falls back; at 0.25, a is about 0.71 and the paw's xRot is about -0.99.
            float a = Mth.sin(this.attackTime * Mth.PI);
            // Only the right front paw strikes, and it overwrites whatever pose the state gave it.
            patteAvD.xRot = -1.4F * a;
            patteAvD.zRot = -0.3F * a;
            tete.xRot -= 0.3F * a;
        }
    }
}
