package com.fentetia.hole.faune.s6.client;

import com.fentetia.hole.faune.s4.client.ModeleS4;
import com.fentetia.hole.faune.s6.Carbunclo;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Carbunclo (S6) — couche 64×64 {@link #COUCHE}.
 *
 * <p>
 * Un seul modèle, deux expressions par visibilité des segments : furieux et
 * calme. Le passage de l'un à l'autre est lissé via {@code Carbunclo.animRage},
 * qui module la démarche, la tête, les oreilles et la queue.
 */
public class ModeleCarbunclo extends ModeleS4<Carbunclo> {

    public static final ModelLayerLocation COUCHE = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_carbunclo"), "main");

    /** Segments de l'expression furieuse / calme (voir GeometrieCarbunclo). */
    private static final String[] FURIEUX = { "herisse", "collerette", "gemme_grande",
            "queue_herisse", "griffe_avd", "griffe_avg", "griffe_ard", "griffe_arg" };
    private static final String[] CALME = { "gemme", "queue_douce" };
    /** Pattes dans l'ordre avd, arg, avg, ard (paires croisées) + signe du déphasage. */
    private static final String[] PATTES = { "avd", "arg", "avg", "ard" };
    /**
     * avd and arg swing with +1, avg and ard with -1, so the diagonal pairs move together as in a
     * trot.
     */
    private static final float[] SENS = { 1f, 1f, -1f, -1f };

    private final ModelPart corps, tete, queue;
    private final ModelPart[] oreille = new ModelPart[2];
    private final ModelPart[] patte = new ModelPart[4];
    private final ModelPart[] furieux = new ModelPart[FURIEUX.length];
    private final ModelPart[] calme = new ModelPart[CALME.length];

    public ModeleCarbunclo(ModelPart racine) {
        super(racine, GeometrieCarbunclo.NOMS, GeometrieCarbunclo.PARENTS, null,
                RenderType::entityCutoutNoCull);
        this.corps = p("corps");
        this.tete = p("tete");
        this.queue = p("queue");
        oreille[0] = p("oreille_d");
        oreille[1] = p("oreille_g");
        for (int i = 0; i < 4; i++)
            patte[i] = p("patte_" + PATTES[i]);
        for (int i = 0; i < FURIEUX.length; i++)
            furieux[i] = p(FURIEUX[i]);
        for (int i = 0; i < CALME.length; i++)
            calme[i] = p(CALME[i]);
    }

    public static LayerDefinition creer() {
        return creer(GeometrieCarbunclo.NOMS, GeometrieCarbunclo.PARENTS,
                GeometrieCarbunclo.POSES, GeometrieCarbunclo.BOITES, GeometrieCarbunclo.TEX_L, GeometrieCarbunclo.TEX_H);
    }

    @Override
    public void setupAnim(Carbunclo e, float pas, float vitesse, float age, float lacetTete, float tangage) {
        // Every adjustment below uses +=, so each frame must start from the reset pose.
        reinit();
        // A NaN animAge gives a step of 100. Otherwise the elapsed ticks are clamped to 0..5, so a
        // long pause or time running backwards cannot make a huge or negative step.
        float dt = Float.isNaN(e.animAge) ? 100f : Mth.clamp(age - e.animAge, 0f, 5f);
        e.animAge = age;
        // transition lissée calme → furieux
        e.animRage = lisser(e.animRage, e.furieux() ? 1f : 0f, dt, 0.75f);

        // Visibility follows furieux() directly, so the expression swaps at once while the motion
        // blends through animRage.
        boolean fur = e.furieux();
        for (ModelPart m : furieux)
            m.visible = fur;
        for (ModelPart m : calme)
            m.visible = !fur;

        float t = age;
        // A speed of 0.4 or more gives full amplitude, 0.2 gives half, and 0 stops the legs.
        float ma = Mth.clamp(vitesse * 2.5f, 0f, 1f); // retombe à l'arrêt
        float ra = e.animRage, ca = 1f - ra; // facteurs rage / calme

        // trot : plus rapide en rage
        float ph = pas * (0.9f + 0.5f * ra) * 1.4f;
        // The stride rate is 1.26×pas when calm and 1.96×pas in full rage.
        for (int i = 0; i < 4; i++)
            patte[i].xRot += SENS[i] * 0.9f * Mth.sin(ph) * ma;
        // corps abaissé en rage, léger rebond au pas en calme
        corps.y += 1.2f * ra - 0.4f * Math.abs(Mth.sin(ph)) * ma * ca;
        corps.xRot += 0.12f * ra; // penché vers l'avant en rage

        // tête : suit le regard ; oscillation lente en calme, relevée en rage
        tete.xRot += -0.12f * ra + 0.05f * Mth.sin(t * 0.10f) * ca + tangage * Mth.DEG_TO_RAD * 0.6f;
        tete.yRot += lacetTete * Mth.DEG_TO_RAD * 0.7f;

        // oreilles : frémissement déphasé par oreille en calme, rabattues en rage
        for (int i = 0; i < 2; i++) {
            // s mirrors the right (+1) and left (-1) ear: their flicks are 2 rad out of phase and
            // their z rotations are opposite.
            float s = (i == 0) ? 1f : -1f;
            oreille[i].xRot += 0.08f * Mth.sin(t * 0.13f + s) * ca + 0.9f * ra;
            oreille[i].zRot += s * (0.06f * Mth.sin(t * 0.21f + s) * ca + 0.35f * ra);
        }

        // queue : balancement lent en calme, relevée et agitée vite en rage
        queue.xRot += 0.5f * ra;
        queue.yRot += 0.35f * Mth.sin(t * 0.25f) * ca + 0.12f * Mth.sin(t * 1.2f) * ra;
    }
}
