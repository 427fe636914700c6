package com.fentetia.hole.faune.s4.client;

import com.fentetia.hole.faune.s4.Coconnelle;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** Modèle de la Coconnelle : six pattes (cuisse, pied), tête à mandibules et antennes, deux élytres
 *  et deux moitiés de cocon. L'animation lit les champs transitoires de Coconnelle : les élytres
 *  s'ouvrent pendant la morsure et à la sortie du cocon ; en cocon, les pattes et antennes se replient,
 *  les moitiés du cocon se referment et la tête, les pattes et les antennes sont masquées une fois enfermée. */
public class ModeleCoconnelle extends ModeleS4<Coconnelle> {

    public static final ModelLayerLocation COUCHE = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_coconnelle"), "main");

    private final ModelPart corps, tete;
    private final ModelPart[][] cuisse = new ModelPart[3][2], pied = new ModelPart[3][2];
    private final ModelPart[] elytre = new ModelPart[2], mandibule = new ModelPart[2],
            antenne = new ModelPart[2], cocon = new ModelPart[2];

    public ModeleCoconnelle(ModelPart racine) {
        super(racine, GeometrieCoconnelle.NOMS, GeometrieCoconnelle.PARENTS,
                null, RenderType::entityCutoutNoCull);
        corps = p("corps");
        tete = p("tete");
        // For index s, 0 is "d" and 1 is "g". The sg factor in setupAnim uses the same order, with
        // +1 for "d".
        String[] c = {"d", "g"};
        for (int s = 0; s < 2; s++) {
            for (int i = 0; i < 3; i++) {
                cuisse[i][s] = p("cuisse" + i + "_" + c[s]);
                pied[i][s] = p("pied" + i + "_" + c[s]);
            }
            elytre[s] = p("elytre_" + c[s]);
            mandibule[s] = p("mandibule_" + c[s]);
            antenne[s] = p("antenne_" + c[s]);
            cocon[s] = p("cocon_" + c[s]);
        }
    }

    public static LayerDefinition creer() {
        return creer(GeometrieCoconnelle.NOMS, GeometrieCoconnelle.PARENTS,
                GeometrieCoconnelle.POSES, GeometrieCoconnelle.BOITES,
                GeometrieCoconnelle.TEX_L, GeometrieCoconnelle.TEX_H);
    }

    @Override
    public void setupAnim(Coconnelle e, float anim, float vitesse,
                          float age, float amplY, float amplX) {
        // Every pose change below uses +=, so each one builds on what this call leaves.
        reinit();
        // --- Lissage d'état ---
        // dt borné entre 0 et 5 ; 100 au premier appel.
        float dt = Float.isNaN(e.animAge) ? 100f : Mth.clamp(age - e.animAge, 0f, 5f);
        e.animAge = age;
        // This counts ticks since the bite, plus the partial tick taken from age. A negative
        // value, or 8 and over, gives mo = 0.
        float depuis = (int) e.level().getGameTime() - e.tickMorsure() + (age - (int) age);
        // This is a half sine over 8 ticks. At depuis 4 it peaks at sin(π/2) = 1.
        float mo = (depuis >= 0 && depuis < 8) ? Mth.sin((depuis / 8f) * Mth.PI) : 0f;
        // Entering and leaving the cocoon use different factors, 0.96 and 0.80.
        e.animCocon = lisser(e.animCocon, e.enCocon() ? 1f : 0f, dt, e.enCocon() ? 0.96f : 0.80f);
        // Élytres ouverts pendant la morsure et à la sortie du cocon, fermés sinon.
        float dy = !(mo > 0) && !(e.animCocon > 0.05f && !e.enCocon()) ? 0f : 1f;
        // dy is a step target of 0 or 1. The eased animElytres drives the opening, not dy itself.
        e.animElytres = lisser(e.animElytres, dy, dt, 0.80f);
        float t = age;
        float co = e.animCocon;
        // This sets stride strength. A vitesse of 1/3 or more gives full stride, and 0.2 gives
        // 0.6.
        float ma = Mth.clamp(vitesse * 3f, 0f, 1f);
        float el = e.animElytres;
        // --- Corps : s'abaisse et oscille en cocon ---
        corps.y += 1.2f * co + 0.15f * Mth.sin(t * 0.25f) * co;
        // --- Pattes : trois par flanc, foulée en marche, repliées en cocon ---
        for (int i = 0; i < 3; i++) {
            for (int s = 0; s < 2; s++) {
                float sg = s == 0 ? 1f : -1f;
                // Each leg pair is offset by 2.1 rad and the left side by π, so opposite legs
                // alternate.
                float rb = t * 1.6f + i * 2.1f + (s == 0 ? 0f : Mth.PI);
                ModelPart ch = cuisse[i][s];
                // The (1 - co) factor fades the stride out as the cocoon closes, while the co-only
                // terms fold the leg in.
                ch.yRot += 0.45f * Mth.sin(rb) * ma * (1 - co);
                // Because of max(0, cos), this term changes zRot during only half of each cycle.
                ch.zRot += -sg * 0.30f * Math.max(0f, Mth.cos(rb)) * ma * (1 - co);
                ch.zRot += -sg * 0.9f * co;
                pied[i][s].zRot += sg * 0.7f * co;
            }
        }
        // --- Tête : reculée et baissée en cocon, relevée pendant la morsure ---
        tete.z += 1.5f * co;
        tete.xRot += 0.5f * co - 0.25f * mo;
        // --- Élytres, mandibules, antennes, cocons ---
        for (int s = 0; s < 2; s++) {
            float sg = s == 0 ? 1f : -1f;
            elytre[s].zRot += sg * 0.45f * el;
            elytre[s].yRot += -sg * 0.30f * el;
            elytre[s].xRot += -0.25f * el; // relevés
            mandibule[s].yRot += -sg * 0.5f * mo;  // s'écartent pendant la morsure
            // Antennes : oscillent dehors, couchées en cocon.
            antenne[s].xRot += 0.15f * Mth.sin(t * 0.3f + sg) * (1 - co) + 0.6f * co;
            antenne[s].yRot += sg * 0.6f * co;
            // Cocons : ouverts au repos, se referment à mesure que co monte.
            cocon[s].zRot += sg * 1.75f * (float) Math.pow(1 - co, 0.7f);
        }
        // Cocon visible dès l'amorce ; tête, pattes, mandibules et antennes masquées une fois enfermée (co > 0.85).
        boolean coconVisible = co >= 0.02f;
        // Between co 0.02 and 0.85, the cocoon and the creature show together. Corps and elytres
        // are never hidden here.
        boolean dedans = co > 0.85f;
        for (int s = 0; s < 2; s++) {
            cocon[s].visible = coconVisible;
            mandibule[s].visible = !dedans;
            antenne[s].visible = !dedans;
            for (int i = 0; i < 3; i++) {
                cuisse[i][s].visible = !dedans;
                pied[i][s].visible = !dedans;
            }
        }
        tete.visible = !dedans;
    }
}
