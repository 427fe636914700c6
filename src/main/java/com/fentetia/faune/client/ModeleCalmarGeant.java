package com.fentetia.faune.client;

import com.fentetia.faune.FauneMod;
import com.fentetia.faune.betes.CalmarGeant;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Pose le calmar géant: le manteau, les bras et les tentacules suivent le cap et la pente
 * observés derrière la tête, lissés d'un rendu à l'autre.
 */
public class ModeleCalmarGeant extends HierarchicalModel<CalmarGeant>
{
    public static final ModelLayerLocation COUCHE =
            new ModelLayerLocation(FauneMod.id("calmar_geant"), "main");

    public static final ResourceLocation TEXTURE = FauneMod.id("textures/entity/giant_squid.png");

    /** Orientation de repos des pivots des bras et des tentacules. */
    private static final float AXE = -Mth.HALF_PI;

    /** Distances derrière la tête où la pointe, le milieu et la base du manteau lisent leur cap. */
    private static final double POINTE = 0.45;
    private static final double MILIEU = 2.3;
    private static final double BASE = 4.0;

    /** Distances d'échantillonnage des segments des bras: base, milieu puis pointe. */
    private static final double[] BRAS = { 5.0, 6.9, 8.6 };

    /** Distances d'échantillonnage des segments des tentacules, jusqu'à la massue. */
    private static final double[] TENT = { 5.1, 7.4, 9.5, 11.6, 13.5 };

    private final ModelPart racine, manteauBase, manteauMilieu, manteauPointe;
    private final ModelPart[] nageoireGauche = new ModelPart[3];
    private final ModelPart[] nageoireDroite = new ModelPart[3];
    private final ModelPart siphon, becBas;
    private final ModelPart[] bras = new ModelPart[8];
    private final ModelPart[][] segments = new ModelPart[8][3];
    private final ModelPart[] tentacules = new ModelPart[2];
    private final ModelPart[][] chaines = new ModelPart[2][5];

    /** Angles lissés, une case par appel à {@link #lisser} au cours d'un rendu. */
    private final float[] memoire = new float[80];
    private boolean memoirePrete;
    private int memoireIndex;
    private float ageVu = Float.NaN;
    private float pasTemps;

    /** Angles, âge vu et état prêt propres à chaque calmar, le modèle étant partagé entre eux. */
    private final Map<CalmarGeant, float[]> etats = new WeakHashMap<>();

    public ModeleCalmarGeant(ModelPart racine)
    {
        // Child names must match the layer built by creer, because the whole part tree is resolved
        // once here.
        this.racine = racine;
        ModelPart base  = racine.getChild("mantle_base");
        ModelPart milieu = base.getChild("mantle_mid");
        ModelPart pointe = milieu.getChild("mantle_tip");
        manteauBase = base;
        manteauMilieu = milieu;
        manteauPointe = pointe;
        nageoireGauche[0] = pointe.getChild("fin_left");
        nageoireGauche[1] = nageoireGauche[0].getChild("fin_left_b");
        nageoireGauche[2] = nageoireGauche[1].getChild("fin_left_c");
        nageoireDroite[0] = pointe.getChild("fin_right");
        nageoireDroite[1] = nageoireDroite[0].getChild("fin_right_b");
        nageoireDroite[2] = nageoireDroite[1].getChild("fin_right_c");

        ModelPart tete = base.getChild("head_section");
        siphon = tete.getChild("propulsion_siphon");
        becBas = tete.getChild("lower_beak");
        for (int i = 0; i < bras.length; i++) {
            ModelPart pivot = tete.getChild("arm_" + (i + 1));
            bras[i] = pivot;
            ModelPart depart = pivot.getChild("arm_" + (i + 1) + "_base");
            ModelPart milieuBras = depart.getChild("arm_" + (i + 1) + "_mid");
            segments[i][0] = depart;
            segments[i][1] = milieuBras;
            segments[i][2] = milieuBras.getChild("arm_" + (i + 1) + "_tip");
        }
        String[] cotes = { "tentacle_left", "tentacle_right" };
        for (int i = 0; i < cotes.length; i++) {
            ModelPart pivot = tete.getChild(cotes[i]);
            tentacules[i] = pivot;
            chaines[i][0] = pivot.getChild("tent_1");
            chaines[i][1] = chaines[i][0].getChild("tent_2");
            chaines[i][2] = chaines[i][1].getChild("tent_3");
            chaines[i][3] = chaines[i][2].getChild("tent_4");
            chaines[i][4] = chaines[i][3].getChild("tentacle_club");
        }
    }

    public static LayerDefinition creer()
    {
        return GeometrieCalmarGeant.creer();
    }

    @Override
    public ModelPart root()
    {
        return racine;
    }

    @Override
    public void setupAnim(CalmarGeant calmar, float pas, float amplitude,
            float age, float lacet, float tangage)
    {
        // This is the fraction of the tick being rendered, clamped to 0..1.
        float partiel = Mth.clamp(age - calmar.tickCount, 0, 1);
        float[] etat = etats.get(calmar);
        if (etat == null) {
            etat = new float[memoire.length + 2];
            etat[memoire.length] = Float.NaN;
            etats.put(calmar, etat);
        }
        System.arraycopy(etat, 0, memoire, 0, memoire.length);
        ageVu = etat[memoire.length];
        memoirePrete = etat[memoire.length + 1] != 0.0F;
        float ecoule = age - ageVu;
        // A first render, or a gap of more than a quarter second (5 ticks; a frame at 60 fps is a
        // third of a tick), uses a fixed 0.05-tick step so smoothing cannot jump. A negative
        // elapsed time gives a step of 0, which freezes the smoothing.
        pasTemps = Float.isNaN(ageVu) || ecoule > 5.0F
                ? 0.05F : Math.max(0, ecoule);
        ageVu = age;
        boolean eau = calmar.nage();
        float tete = Mth.rotLerp(partiel, calmar.yRotO, calmar.getYRot());
        float onde = age * (eau ? 0.16F : 0.05F);

        // Vitesse tirée du déplacement depuis le tick précédent.
        double dx = calmar.getX() - calmar.xo;
        double dy = calmar.getY() - calmar.yo;
        double dz = calmar.getZ() - calmar.zo;
        float allure = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Speed is in blocks per tick. Multiplied by 3.2 and clamped, a still squid in water keeps
        // an effort of 0.45.
        float effort = eau ? Mth.clamp(allure * 3.2F, 0.45F, 1.15F) : 0.22F;

        float capBase = Mth.wrapDegrees(calmar.capDerriere(BASE, partiel) - tete);
        float penteBase = calmar.penteDerriere(BASE, partiel);
        float capMilieu = Mth.wrapDegrees(calmar.capDerriere(MILIEU, partiel) - tete);
        float penteMilieu = calmar.penteDerriere(MILIEU, partiel);
        float capPointe = Mth.wrapDegrees(calmar.capDerriere(POINTE, partiel) - tete);
        float pentePointe = calmar.penteDerriere(POINTE, partiel);

        memoireIndex = 0;
        // Chaque partie du manteau prend l'écart de cap et de pente par rapport à sa parente.
        manteauBase.yRot = lisser(Mth.clamp(capBase * Mth.DEG_TO_RAD, -0.9F, 0.9F));
        manteauBase.xRot = lisser(Mth.clamp(penteBase * Mth.DEG_TO_RAD, -0.8F, 0.8F));
        manteauBase.zRot = 0.0F;
        // Mantle parts are nested, so each one takes only the difference from its parent. Heading
        // differences are wrapped to stay inside ±180°.
        manteauMilieu.yRot = lisser(Mth.clamp(
                Mth.wrapDegrees(capMilieu - capBase) * Mth.DEG_TO_RAD, -0.45F, 0.45F));
        manteauMilieu.xRot = lisser(Mth.clamp(
                (penteMilieu - penteBase) * Mth.DEG_TO_RAD, -0.45F, 0.45F));
        manteauMilieu.zRot = 0.0F;
        manteauPointe.yRot = lisser(Mth.clamp(
                Mth.wrapDegrees(capPointe - capMilieu) * Mth.DEG_TO_RAD, -0.45F, 0.45F));
        manteauPointe.xRot = lisser(Mth.clamp(
                (pentePointe - penteMilieu) * Mth.DEG_TO_RAD, -0.45F, 0.45F));
        manteauPointe.zRot = 0.0F;
        onduler(nageoireGauche, onde, effort, 1.0F);
        onduler(nageoireDroite, onde, effort, -1.0F);
        siphon.xRot = 0.28F + Mth.sin(onde * 1.15F) * 0.10F * effort;
        siphon.yRot = 0.0F;
        siphon.zRot = 0.0F;
        becBas.xRot = 0.05F + Mth.sin(onde * 0.45F) * 0.08F + (calmar.hurtTime > 0 ? 0.4F : 0.0F);
        becBas.yRot = 0.0F; becBas.zRot = 0.0F;
        // The parts keep their state between renders, so the scale must be reset here or the ink
        // swell would stick.
        manteauBase.xScale = manteauBase.yScale = manteauBase.zScale = 1.0F;

        int fouet = calmar.fouet();
        int morsure = calmar.morsure();
        int encre = calmar.encre();
        if (encre > 0) {
            // Le manteau gonfle puis se vide pendant le jet d'encre.
            float t = 1.0F - encre / 25.0F;
            float gonfle = t < 0.35F ? t / 0.35F : Math.max(0.0F, (1.0F - t) / 0.65F);
            float echelle = 1.0F + gonfle * 0.28F;
            manteauBase.xScale = manteauBase.yScale = manteauBase.zScale = echelle;
            siphon.xRot = 0.2F + gonfle * 1.1F;
        }

        // A whip takes priority over a bite. Either one replaces the swim pose of all arms and
        // tentacles.
        if (fouet > 0) {
            fouet(calmar, fouet);
        } else if (morsure > 0) {
            morsure(calmar, morsure);
        } else {
            for (int i = 0; i < bras.length; i++) {
                bras[i].yRot = AXE; bras[i].xRot = 0.0F; bras[i].zRot = 0.0F;
                suivre(calmar, partiel, tete, segments[i], BRAS, capBase, penteBase,
                        eau, onde, i, false);
            }
            for (int i = 0; i < tentacules.length; i++) {
                tentacules[i].yRot = AXE; tentacules[i].xRot = 0.0F; tentacules[i].zRot = 0.0F;
                suivre(calmar, partiel, tete, chaines[i], TENT, capBase, penteBase,
                        eau, onde, i, true);
            }
        }
        memoirePrete = true;
        System.arraycopy(memoire, 0, etat, 0, memoire.length);
        etat[memoire.length] = ageVu;
        etat[memoire.length + 1] = 1.0F;
    }

    private void fouet(CalmarGeant calmar, int ticks)
    {
        float ouvert = Mth.clamp((15 - ticks) / 15.0F, 0, 1);
        poseAttaque(ouvert, 0.0F);
    }

    private void morsure(CalmarGeant calmar, int ticks)
    {
        float ferme = Mth.clamp((20 - ticks) / 20.0F, 0, 1);
        // The snap runs only from tick 12 down to tick 7. It is 0 at both ends and peaks near tick
        // 10 at sin(0.4π), about 0.95. This overrides the beak angle set during the swim pose.
        float claque = ticks <= 12 && ticks >= 7
                ? Mth.sin(((12 - ticks) / 5.0F) * Mth.PI) : 0.0F;
        becBas.xRot = 0.08F + claque * 0.95F;
        poseAttaque(1.0F, ferme);
    }

    /** Ouvre les bras en couronne et replie les segments distaux selon {@code pli}. */
    private void poseAttaque(float ouvert, float pli)
    {
        float base = 0.70F * ouvert, milieu = -0.95F * pli, pointe = -0.75F * pli;
        for (int i = 0; i < bras.length; i++) {
            // Arms sit 45° apart, so each bend is split into yRot and zRot by cos and sin to fan
            // them out radially.
            float angle = i * Mth.PI / 4.0F;
            float ct = Mth.cos(angle), sn = Mth.sin(angle);
            bras[i].yRot = AXE; bras[i].xRot = 0.0F; bras[i].zRot = 0.0F;
            segments[i][0].xRot = 0.0F; segments[i][0].yRot = ct * base; segments[i][0].zRot = sn * base;
            segments[i][1].xRot = 0.0F; segments[i][1].yRot = ct * milieu; segments[i][1].zRot = sn * milieu;
            segments[i][2].xRot = 0.0F; segments[i][2].yRot = ct * pointe; segments[i][2].zRot = sn * pointe;
        }
        for (int i = 0; i < tentacules.length; i++) {
            float sens = i == 0 ? 1.0F : -1.0F;
            tentacules[i].yRot = AXE; tentacules[i].xRot = 0.0F; tentacules[i].zRot = 0.0F;
            for (int k = 0; k < chaines[i].length; k++) {
                float part = (k + 1) / 5.0F;
                chaines[i][k].xRot = 0.0F;
                chaines[i][k].yRot = sens * 0.55F * pli * part;
                chaines[i][k].zRot = sens * 0.15F * ouvert * part;
            }
        }
    }

    private void onduler(ModelPart[] pans, float onde, float effort, float sens)
    {
        float cadence = onde * 1.15F;
        for (int k = 0; k < pans.length; k++) {
            // The phase lags 0.65 rad per segment, so the wave travels outward. Amplitude grows
            // with effort and depth, for example 0.229 for the tip at effort 1.15.
            float vague = Mth.sin(cadence - k * 0.65F) * (0.10F + 0.06F * effort + k * 0.03F);
            pans[k].xRot = 0.0F;
            pans[k].yRot = sens * 0.06F;
            pans[k].zRot = sens * vague;
        }
    }

    /** Rapproche l'angle mémorisé de la cible, d'un pas borné par le temps écoulé. */
    private float lisser(float cible)
    {
        int id = memoireIndex++;
        // On the very first render each slot takes its target directly, so nothing swings in from
        // zero.
        if (!memoirePrete) {
            memoire[id] = cible;
            return cible;
        }
        // Wrapping through degrees takes the short way round. For example, target 3.0 and memory
        // -3.0 differ by 6.0 rad, which is 343.8°, and that wraps to -16.2°, or -0.283 rad.
        float ecart = Mth.wrapDegrees((cible - memoire[id]) * Mth.RAD_TO_DEG)
                * Mth.DEG_TO_RAD;
        // The maximum turn is 0.28 rad per tick, so a 0.05-tick step allows 0.014 rad.
        float pas = 0.28F * pasTemps;
        memoire[id] += Mth.clamp(ecart, -pas, pas);
        return memoire[id];
    }

    /** Oriente chaque segment d'après l'écart de cap et de pente avec le segment précédent. */
    private void suivre(CalmarGeant calmar, float partiel, float tete,
            ModelPart[] morceaux, double[] loin, float capParent,
            float penteParent, boolean eau, float onde, int indice, boolean tentacule)
    {
        float dejaCap = capParent;
        float dejaPente = penteParent;
        // The side alternates with index parity, so neighbouring arms, and the two tentacles, sway
        // in opposite senses.
        float cote = indice % 2 == 0 ? 1.0F : -1.0F;
        for (int k = 0; k < morceaux.length; k++) {
            // Distances in loin index the segments one to one, so BRAS and TENT must match the
            // chain lengths.
            float cap = Mth.wrapDegrees(calmar.capDerriere(loin[k], partiel) - tete);
            float pente = calmar.penteDerriere(loin[k], partiel);
            // Hors de l'eau, les segments suivent à peine la trajectoire.
            float suivi = eau ? 1.0F : 0.15F;
            float dCap = Mth.wrapDegrees(cap - dejaCap) * Mth.DEG_TO_RAD * suivi;
            float dPente = (dejaPente - pente) * Mth.DEG_TO_RAD * suivi;
            // The droop grows with depth: 0.12, 0.24 and then 0.36 rad before the 0.70 clamp.
            if (!eau) dPente += 0.12F * (k + 1); // Les queues s'affaissent sur la terre.
            // Dans l'eau, les tentacules ondulent avec une amplitude croissante vers la pointe.
            float vague = 0.0F;
            if (tentacule && eau) {
                vague = Mth.sin(onde * 0.85F - k * 0.55F) * (0.030F + 0.018F * k);
            }
            morceaux[k].xRot = 0.0F;
            // Targets are clamped before smoothing, so memory only holds clamped angles. The wave
            // is added afterwards so it is not slowed by smoothing.
            morceaux[k].yRot = lisser(Mth.clamp(dCap, -0.70F, 0.70F)) + cote * vague;
            morceaux[k].zRot = lisser(Mth.clamp(dPente, -0.70F, 0.70F));
            dejaCap = cap;
            dejaPente = pente;
        }
    }
}
