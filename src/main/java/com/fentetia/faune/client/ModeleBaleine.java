package com.fentetia.faune.client;

import com.fentetia.faune.FauneMod;
import com.fentetia.faune.betes.AnimationNage;
import com.fentetia.faune.betes.Baleine;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Rendu de la baleine à bosse. La géométrie est produite dans GeometrieBaleine ; ce fichier
 * ne porte que l'animation au tick de rendu, du mouvement doux sur la pose entière :
 * ondulation du corps, fouet de la queue, aviron des pectorales et ouverture de la mâchoire.
 */
public class ModeleBaleine extends HierarchicalModel<Baleine> {
    public static final ModelLayerLocation COUCHE = new ModelLayerLocation(FauneMod.id("baleine_bosse"), "main");
    public static final ResourceLocation TEXTURE = FauneMod.id("textures/entity/baleine_bosse.png");
    public static final ResourceLocation TEXTURE_VEAU = FauneMod.id("textures/entity/baleine_bosse_veau.png");

    private final ModelPart racine;
    private final ModelPart corps;
    private final ModelPart tete;
    private final ModelPart machoire;
    private final ModelPart pectoG;
    private final ModelPart pectoD;
    private final ModelPart arriere;
    private final ModelPart queue1;
    private final ModelPart queue2;
    private final ModelPart caudale;
    private final ModelPart lobeG;
    private final ModelPart lobeD;

    public ModeleBaleine(ModelPart racine) {
        this.racine = racine;
        this.corps = racine.getChild("corps");
        this.tete = corps.getChild("tete");
        this.machoire = tete.getChild("machoire");
        this.pectoG = corps.getChild("pecto_g");
        this.pectoD = corps.getChild("pecto_d");
        this.arriere = corps.getChild("arriere");
        this.queue1 = arriere.getChild("queue1");
        this.queue2 = queue1.getChild("queue2");
        this.caudale = queue2.getChild("caudale");
        this.lobeG = caudale.getChild("lobe_g");
        this.lobeD = caudale.getChild("lobe_d");
    }

    /** Délègue à GeometrieBaleine. */
    public static LayerDefinition creer() {
        return GeometrieBaleine.creer();
    }

    @Override
    public ModelPart root() {
        return racine;
    }

    @Override
    public void setupAnim(Baleine baleine, float pas, float amplitude, float age, float lacet, float tangage) {
        // Every rotation and offset below is added with +=, so the pose is reset each frame or it
        // would build up.
        racine.getAllParts().forEach(ModelPart::resetPose);

        // age includes the partial tick, so subtracting tickCount leaves the fraction used to
        // interpolate.
        float partiel = age - baleine.tickCount;
        AnimationNage nage = baleine.animation();
        // Kept within 0.2..1.4, so the whale always moves a little and never over-swings.
        float force = Mth.clamp(nage.force(partiel), 0.2f, 1.4f);
        float phase = nage.phase(partiel);
        float virage = nage.virage(partiel);
        float ouvert = baleine.ouverture(partiel);
        float claque = baleine.claque(partiel);
        float roulis = baleine.roulis(partiel);
        float air = baleine.enLair(partiel);
        int vol = baleine.volSaut();
        // L'onde de nage s'éteint pendant la claque et hors de l'eau, et faiblit pendant un saut.
        float onde = force * (1.0f - claque) * (1.0f - air) * (vol == 0 ? 1.0f : 0.25f);
        // This runs independently of the swim phase and drives the claque's tail flick at 2.6 rad
        // per tick.
        float fouet = age * 2.6f;

        // Ondulation verticale du corps au rythme de la nage.
        corps.y += Mth.sin(phase) * 1.2f * onde;
        // During a jump, the body pitch takes the jump slope in place of the swim pitch.
        if (vol != 0) {
            // Pendant un saut, le tangage suit la pente du saut.
            corps.xRot += baleine.penteSaut(partiel);
        } else {
            corps.xRot += nage.tangage(partiel) + Mth.sin(phase) * 0.035f * onde;
        }
        // Turning leans the body, but not in the air: at air = 1 only roulis remains.
        corps.zRot += roulis - virage * 0.03f * (1.0f - air);

        tete.xRot += -Mth.sin(phase) * 0.03f * onde;

        // Le fouet : chaque segment reprend l'onde un peu en retard, plus ample au bout.
        // Hors de l'eau, la queue se plie davantage ; la claque y ajoute un coup de fouet.
        arriere.xRot += Mth.sin(phase - 0.8f) * 0.10f * onde + 0.12f * air;
        // Yaw from turning grows down the tail: 0.020, 0.026, 0.032.
        arriere.yRot += virage * 0.020f;
        // Pitch lags 0.8 rad per segment with amplitude 0.10, 0.16, 0.24, 0.36. The airborne bend
        // adds 0.12 to 0.35, and the claque flick 0.35 to 0.90.
        queue1.xRot += Mth.sin(phase - 1.6f) * 0.16f * onde + 0.22f * air + Mth.sin(fouet) * claque * 0.35f;
        queue1.yRot += virage * 0.026f;
        queue2.xRot += Mth.sin(phase - 2.4f) * 0.24f * onde + 0.28f * air + Mth.sin(fouet - 0.35f) * claque * 0.60f;
        queue2.yRot += virage * 0.032f;
        caudale.xRot += Mth.sin(phase - 3.2f) * 0.36f * onde + 0.35f * air + Mth.sin(fouet - 0.7f) * claque * 0.90f;
        caudale.zRot += virage * 0.012f;
        // Les lobes se creusent en sens opposés et battent avec la claque.
        float coupe = Mth.sin(phase - 3.4f) * 0.10f * onde;
        // bout moves both lobes with the same sign, unlike coupe.
        float bout = Mth.sin(fouet - 1.2f) * claque * 0.6f + Mth.sin(phase - 3.2f) * 0.06f * onde;
        lobeG.zRot += coupe;
        lobeD.zRot -= coupe;
        lobeG.xRot += bout;
        lobeD.xRot += bout;

        // Les pectorales écopent l'eau alternativement : l'aviron de la baleine.
        float aviron = Mth.sin(phase + 0.35f);
        float balaye = Mth.cos(phase + 0.35f) * 0.05f * onde;
        // Left and right take opposite signs so the fins mirror each other; in the air they fold
        // by 0.35 rad of roll and 0.30 rad of yaw.
        pectoG.zRot += -aviron * 0.07f * onde + 0.35f * air;
        pectoD.zRot += aviron * 0.07f * onde - 0.35f * air;
        pectoG.yRot += balaye - 0.30f * air;
        pectoD.yRot += -balaye + 0.30f * air;

        // La mâchoire s'ouvre, descend et s'élargit.
        machoire.xRot += ouvert * 1.25f;
        machoire.y += ouvert * 1.6f;
        // Scale is assigned, not added, so it cannot build up across frames. ouvert 1 gives 1.32
        // in width and height, and depth is left alone.
        float gonfle = 1.0f + ouvert * 0.32f;
        machoire.xScale = gonfle;
        machoire.yScale = gonfle;
    }
}
