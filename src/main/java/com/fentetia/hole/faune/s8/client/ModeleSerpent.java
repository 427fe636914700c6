package com.fentetia.hole.faune.s8.client;

import com.fentetia.hole.faune.s6.client.ModeleS6;
import com.fentetia.hole.faune.s8.SerpentNeige;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/** Corps fixe ; la tête bouge (déambulation, ouverture « tube » à l'attaque,
 *  repos pelotonné). Les 14 anneaux flottants sont ceux de
 *  {@link ClientS8#ANNEAU}, rendus par le RenduSerpent. */
public class ModeleSerpent extends ModeleS6<SerpentNeige> {
    private final ModelPart corps = p("corps");
    private final ModelPart tete = p("tete");
    private final ModelPart machoire = p("machoire");

    public ModeleSerpent(ModelPart r) {
        super(r, GeometrieSerpentNeige.NOMS, GeometrieSerpentNeige.PARENTS, ClientS8.A_SERPENT);
    }

    @Override protected float colere(SerpentNeige e) {
        // State 2 or aggression counts as full anger.
        return (e.etat() == 2 || e.isAggressive()) ? 1.0F : 0.0F;
    }

    @Override
    public void setupAnim(SerpentNeige e, float pas, float vitesse, float age, float lacet, float tangage) {
        super.setupAnim(e, pas, vitesse, age, lacet, tangage);

        // Returning early skips the walking sway and the state-2 jaw while it sleeps.
        if (e.dort()) {
            // Pelotonné : tête au repos, mâchoire fermée, respire lentement.
            corps.y += 2.0F;
            tete.xRot += 0.2F;
            // Assigning here, rather than adding, forces the jaw shut over whatever
            // super.setupAnim left.
            machoire.xRot = 0.0F;
            tete.yRot += 0.05F * Mth.sin(age * 0.03F);
            return;
        }

        // Balancement de la tête à la marche.
        tete.yRot += 0.12F * Mth.sin(pas * 0.6F) * Math.min(1.0F, vitesse * 2.0F);

        // État 2 : tube bien ouvert, tête légèrement relevée.
        if (e.etat() == 2) {
            tete.xRot -= 0.15F;
            // The jaw opens between 0.10 and 0.40 rad, breathing with age.
            machoire.xRot += 0.25F + 0.15F * Mth.sin(age * 0.4F);
        }
    }
}
