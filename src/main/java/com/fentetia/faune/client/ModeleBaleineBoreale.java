/*
 * Poses the bowhead whale model each frame from the entity's swim animation state. The constructor
 * caches the parts along the body-to-fluke chain. setupAnim resets every part, then adds offsets
 * built from one shared swim phase, a clamped thrust, the turn value and the entity's ram, strike
 * and filter amounts. Each tail segment reads the same phase with a larger lag and a larger gain,
 * so the wave runs back toward the flukes. Head scaling for calves comes last, after all
 * rotations.
 */
package com.fentetia.faune.client;

import com.fentetia.faune.FauneMod;
import com.fentetia.faune.betes.AnimationNage;
import com.fentetia.faune.betes.BaleineBoreale;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Baleine boréale, animée procéduralement selon {@code AnimationNage} :
 * ondulation de la colonne du corps jusqu'à la caudale.
 *
 * La <b>brise-glace</b> est une animation de frappe (couronne et tête basculées),
 * la <b>poche</b> une animation de filtrage (mâchoire qui s'ouvre), et
 * l'animation de <b>bélier</b> modifie le tangage.
 */
public class ModeleBaleineBoreale extends HierarchicalModel<BaleineBoreale> {

    public static final ModelLayerLocation COUCHE = new ModelLayerLocation(FauneMod.id("baleine_boreale"), "main");
    public static final ResourceLocation TEXTURE = FauneMod.id("textures/entity/baleine_boreale.png");
    public static final ResourceLocation TEXTURE_VEAU = FauneMod.id("textures/entity/baleine_boreale_veau.png");

    private final ModelPart racine;
    private final ModelPart corps;
    private final ModelPart tete;
    private final ModelPart couronne;
    private final ModelPart machoire;
    private final ModelPart arriere;
    private final ModelPart queue1;
    private final ModelPart queue2;
    private final ModelPart caudale;
    private final ModelPart lobeG;
    private final ModelPart lobeD;
    private final ModelPart pagaieG;
    private final ModelPart pagaieD;

    /**
     * Walks the part tree by name, so every name must match the geometry exactly;
     * ModelPart.getChild throws on a missing child, so a renamed part breaks construction rather
     * than animation.
     */
    public ModeleBaleineBoreale(ModelPart racine) {
        this.racine = racine;
        this.corps = racine.getChild("body_barrel");
        this.tete = corps.getChild("head_arch_base");
        this.couronne = tete.getChild("icebreaker_crown");
        this.machoire = tete.getChild("lower_jaw_scoop");
        this.arriere = corps.getChild("torso_rear");
        this.queue1 = arriere.getChild("tail_1");
        this.queue2 = queue1.getChild("tail_2");
        this.caudale = queue2.getChild("flukes");
        this.lobeG = caudale.getChild("fluke_left");
        this.lobeD = caudale.getChild("fluke_right");
        this.pagaieG = corps.getChild("left_paddle_fin");
        this.pagaieD = corps.getChild("right_paddle_fin");
    }

    /** Couche du modèle, fournie par {@link GeometrieBaleineBoreale}. */
    public static LayerDefinition creer() {
        return GeometrieBaleineBoreale.creer();
    }

    @Override
    public ModelPart root() {
        return racine;
    }

    @Override
    public void setupAnim(BaleineBoreale baleine, float posMembre, float vitesseMembre,
                          float ageAnim, float rotY, float rotX) {
        // Every later step adds to rotations and position or multiplies scale, so without this
        // reset the offsets of earlier frames would pile up.
        racine.getAllParts().forEach(ModelPart::resetPose);

        // ageAnim is normally tickCount plus the partial tick, so t is the fraction of a tick used
        // to sample the animation state between ticks.
        float t = ageAnim - baleine.tickCount;
        AnimationNage n = baleine.animation();

        float phase = n.phase(t);
        // Caps thrust at 1.6 so a hard push cannot blow up every amplitude below; with force 2.0
        // the body bob is 1.5 × 1.6 = 2.4 rather than 3.0.
        float pousse = Math.min(n.force(t), 1.6F);
        float virage = n.virage(t);
        float car = baleine.belier(t);

        /* ── Colonne : ondulation corps → queue (modulée) ── */
        corps.y += Mth.sin(phase) * 1.5F * pousse * (1F - car);
        // The factor (1 − car) fades swim pitch and sway as ramming rises, while −0.5 × car tips
        // the nose; at car = 1 only −0.5 rad remains, at car = 0.5 half the sway plus −0.25.
        corps.xRot += (n.tangage(t) + Mth.sin(phase) * 0.045F * pousse) * (1F - car) - 0.5F * car;
        corps.zRot += (-virage * 0.03F) + (Mth.sin(phase + 0.4F) * 0.01F * pousse);

        // Lags 0.8 rad behind the body, and queue1, queue2 and caudale follow at 1.6, 2.4 and 3.2
        // with gains 0.11, 0.18, 0.28 and 0.40, so each part bends later and harder the farther
        // back it is.
        arriere.xRot += Mth.sin(phase - 0.8F) * 0.11F * pousse;
        arriere.yRot += virage * 0.02F;

        queue1.xRot += Mth.sin(phase - 1.6F) * 0.18F * pousse;
        queue1.yRot += virage * 0.028F;

        queue2.xRot += Mth.sin(phase - 2.4F) * 0.28F * pousse;
        queue2.yRot += virage * 0.034F;

        caudale.xRot += Mth.sin(phase - 3.2F) * 0.40F * pousse;
        caudale.zRot += virage * 0.014F;

        // Opposite signs on the two lobes spread and close them symmetrically, 0.2 rad behind the
        // flukes' own beat.
        float ouv = Mth.sin(phase - 3.4F) * 0.12F * pousse;
        lobeG.zRot += ouv;
        lobeD.zRot -= ouv;
        lobeG.xRot += Mth.sin(phase - 3.2F) * 0.07F * pousse;
        lobeD.xRot += Mth.sin(phase - 3.2F) * 0.07F * pousse;

        /* ── Nageoires : aviron + écartement en bélier ── */
        float ramee = Mth.sin(phase + 0.35F);
        // The stroke term is mirrored between fins while the turn term has the same sign on both,
        // so they bank together in a turn; car adds +0.25 left and −0.25 right, splaying them
        // apart during a ram.
        pagaieG.zRot += ramee * 0.12F * pousse - virage * 0.014F + car * 0.25F;
        pagaieD.zRot += -ramee * 0.12F * pousse - virage * 0.014F - car * 0.25F;
        pagaieG.xRot += Mth.cos(phase + 0.35F) * 0.08F * pousse;
        pagaieD.xRot += Mth.cos(phase + 0.35F) * 0.08F * pousse;

        /* ── Animations internes ── */
        // Brise-glace : la couronne et la tête basculent pendant la frappe.
        couronne.xRot += -0.30F * baleine.frappe(t);
        tete.xRot += -0.08F * baleine.frappe(t);
        // Poche de filtrage : la mâchoire s'ouvre.
        machoire.xRot += 0.35F * baleine.filtre(t);

        // Enlarges only the calf's head, 20% wider, 16% higher and 8% longer, on top of the posed
        // rotations.
        if (baleine.isBaby()) {
            tete.xScale *= 1.20F;
            tete.yScale *= 1.16F;
            tete.zScale *= 1.08F;
        }
    }
}
