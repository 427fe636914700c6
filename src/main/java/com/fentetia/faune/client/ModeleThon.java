/*
 * Builds the tuna's part tree and texture layout once, then poses it on each animation call.
 * creer() hangs the body slices, fins and eyes under a corps part that is never turned. The
 * constructor fetches parts by the same child names. setupAnim picks one fin and eye set from the
 * species flags, then writes every rotation it drives. The tail is a nested chain arriere →
 * pedoncule → caudale whose yaw sines lag in phase and grow in gain, so each swing travels
 * backwards and adds up toward the tip.
 */
package com.fentetia.faune.client;

import com.fentetia.faune.FauneMod;
import com.fentetia.faune.betes.EspeceThon;
import com.fentetia.faune.betes.Thon;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * Modèle articulé du thon.
 *
 * <p>L'ossature est la même pour toutes les espèces ; l'espèce choisit seulement quelles
 * nageoires et quels yeux sont visibles.
 *
 * <pre>
 * racine
 * └─ corps                 flanc en tranches, dorsale, pectorales, yeux   (Y = 20)
 *    ├─ dorsale
 *    └─ arriere            première part de l'ondulation
 *       ├─ dorsale2        espèces sans faucilles
 *       ├─ anale           idem, sous le flanc
 *       ├─ faucille_d      espèces à faucilles
 *       ├─ faucille_a      idem, sous le flanc
 *       └─ pedoncule       l'ondulation s'amplifie
 *          └─ caudale      plus forte encore
 *             ├─ lobe_haut  -0.55 rad
 *             └─ lobe_bas   +0.55 rad
 * </pre>
 *
 * <p>Un plan vertical (nageoire vue de face) est un cube d'épaisseur nulle, voir
 * {@link #planVertical}.
 */
public class ModeleThon extends HierarchicalModel<Thon> {

    /**
     * Layer key with path "thon" and layer name "main". The part given to the constructor must be
     * baked from the definition creer() returns, since the constructor looks up its child names.
     */
    public static final ModelLayerLocation COUCHE =
            new ModelLayerLocation(FauneMod.id("thon"), "main");

    // Racine et ossature articulée
    private final ModelPart racine;

    // Corps : jamais tourné
    private final ModelPart corps;

    // Partie arrière remuée par l'ondulation
    private final ModelPart arriere;

    // Pédoncule caudal
    private final ModelPart pedoncule;

    // Queue : anime dans le repère de l'ondulation
    private final ModelPart caudale;

    // Dorsale principale, portée par le corps
    private final ModelPart dorsale;

    // Nageoires arrière : petites (dorsale2, anale) ou en faucille selon l'espèce
    private final ModelPart dorsale2;
    private final ModelPart anale;
    /**
     * The sickle pair is shown exactly when dorsale2 and anale are hidden, because setupAnim sets
     * both pairs from the same faucilles flag.
     */
    private final ModelPart faucilleD;
    private final ModelPart faucilleA;

    // Pectorales
    private final ModelPart pectoCourteG;
    /**
     * The medium pair shows only when the species flags neither long nor short fins; if both flags
     * are set, the long and short pairs show together.
     */
    private final ModelPart pectoCourteD;
    private final ModelPart pectoMoyG;
    private final ModelPart pectoMoyD;
    private final ModelPart pectoLongG;
    private final ModelPart pectoLongD;

    // Yeux
    private final ModelPart oeilG;
    private final ModelPart oeilD;
    private final ModelPart oeilGrosG;
    private final ModelPart oeilGrosD;

    /**
     * Fetches each driven part by the name creer() gave it, following the same nesting, so a
     * renamed or moved child makes getChild fail here. The two caudal lobes are not kept, because
     * they only follow caudale with their fixed pitch.
     */
    public ModeleThon(ModelPart racine) {
        this.racine = racine;
        this.corps = racine.getChild("corps");
        this.arriere = corps.getChild("arriere");
        this.pedoncule = arriere.getChild("pedoncule");
        this.caudale = pedoncule.getChild("caudale");
        this.dorsale = corps.getChild("dorsale");
        this.dorsale2 = arriere.getChild("dorsale2");
        this.anale = arriere.getChild("anale");
        this.faucilleD = arriere.getChild("faucille_d");
        this.faucilleA = arriere.getChild("faucille_a");
        this.pectoCourteG = corps.getChild("pecto_courte_g");
        this.pectoCourteD = corps.getChild("pecto_courte_d");
        this.pectoMoyG = corps.getChild("pecto_moy_g");
        this.pectoMoyD = corps.getChild("pecto_moy_d");
        this.pectoLongG = corps.getChild("pecto_long_g");
        this.pectoLongD = corps.getChild("pecto_long_d");
        this.oeilG = corps.getChild("oeil_g");
        this.oeilD = corps.getChild("oeil_d");
        this.oeilGrosG = corps.getChild("oeil_gros_g");
        this.oeilGrosD = corps.getChild("oeil_gros_d");
    }

    /**
     * Construit l'ossature et les cubes du thon (texture 256×256).
     *
     * <p>Carte : t = tranche du flanc, d/v = dos/ventre de la tranche.
     */
    public static LayerDefinition creer() {
        MeshDefinition maille = new MeshDefinition();
        PartDefinition racine = maille.getRoot();

        // Every slice, fin and eye is placed relative to this point, with the snout toward
        // negative z.
        PartDefinition corps = racine.addOrReplaceChild("corps", CubeListBuilder.create(),
                PartPose.offset(0.0F, 20.0F, 0.0F));
        // The bend pivots add up from corps: arriere at z 6, pedoncule at 6 + 8 = 14 and caudale
        // at 14 + 5 = 19. Each one sits where its parent's slices end.
        PartDefinition arriere = corps.addOrReplaceChild("arriere", CubeListBuilder.create(),
                PartPose.offset(0.0F, 0.0F, 6.0F));
        PartDefinition pedoncule = arriere.addOrReplaceChild("pedoncule", CubeListBuilder.create(),
                PartPose.offset(0.0F, 0.0F, 8.0F));
        // The fin pivots are empty parts, so the zero-pose sails hung under them turn about these
        // offsets rather than about the body origin.
        PartDefinition dorsale = corps.addOrReplaceChild("dorsale", CubeListBuilder.create(),
                PartPose.offset(0.0F, -4.3F, -6.5F));
        PartDefinition dorsale2 = arriere.addOrReplaceChild("dorsale2", CubeListBuilder.create(),
                PartPose.offset(0.0F, -2.2F, 2.4F));
        PartDefinition anale = arriere.addOrReplaceChild("anale", CubeListBuilder.create(),
                PartPose.offset(0.0F, 1.8F, 2.8F));
        PartDefinition faucille_d = arriere.addOrReplaceChild("faucille_d", CubeListBuilder.create(),
                PartPose.offset(0.0F, -2.0F, 2.2F));
        PartDefinition faucille_a = arriere.addOrReplaceChild("faucille_a", CubeListBuilder.create(),
                PartPose.offset(0.0F, 1.6F, 2.6F));
        PartDefinition caudale = pedoncule.addOrReplaceChild("caudale", CubeListBuilder.create(),
                PartPose.offset(0.0F, 0.0F, 5.0F));
        // The lobes share the caudale pivot, shifted 0.15 up or down, and are pitched −0.55 and
        // +0.55 rad. This opens the upper sail, drawn above its pivot, and the lower one, drawn
        // below it, into a fork.
        PartDefinition lobe_haut = caudale.addOrReplaceChild("lobe_haut", CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0F, -0.15F, 0.0F, -0.55F, 0.0F, 0.0F));
        PartDefinition lobe_bas = caudale.addOrReplaceChild("lobe_bas", CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0F, 0.15F, 0.0F, 0.55F, 0.0F, 0.0F));

        // corps : tranches du museau vers l'arrière
        cube(corps, "t0",     0,   0, -0.75f, -0.9f, -16f, 1.5f, 1.8f, 2.5f, 0, 0, 0);
        // Each t slice is 2.5 long and starts where the previous one ends (−16, −13.5, −11 … 1.5).
        // Its d strip sits on top and its v strip underneath: t1 spans y −1.57 to 1.58, d1 ends at
        // −2.27 + 0.7 = −1.57, and v1 starts at 1.57.
        cube(corps, "t1",     9,   0, -1.33f, -1.57f, -13.5f, 2.65f, 3.15f, 2.5f, 0, 0, 0);
        cube(corps, "d1",    21,   0, -0.82f, -2.27f, -13.5f, 1.64f, 0.7f, 2.5f, 0, 0, 0);
        cube(corps, "v1",    31,   0, -0.82f, 1.57f, -13.5f, 1.64f, 0.56f, 2.5f, 0, 0, 0);
        cube(corps, "t2",    41,   0, -1.88f, -2.22f, -11f, 3.75f, 4.45f, 2.5f, 0, 0, 0);
        cube(corps, "d2",    55,   0, -1.16f, -2.92f, -11f, 2.33f, 0.7f, 2.5f, 0, 0, 0);
        cube(corps, "v2",    66,   0, -1.16f, 2.22f, -11f, 2.33f, 0.56f, 2.5f, 0, 0, 0);
        cube(corps, "t3",    77,   0, -2.38f, -2.83f, -8.5f, 4.75f, 5.65f, 2.5f, 0, 0, 0);
        cube(corps, "d3",    93,   0, -1.47f, -3.53f, -8.5f, 2.94f, 0.7f, 2.5f, 0, 0, 0);
        cube(corps, "v3",   105,   0, -1.47f, 2.83f, -8.5f, 2.94f, 0.56f, 2.5f, 0, 0, 0);
        cube(corps, "t4",   117,   0, -2.78f, -3.3f, -6f, 5.55f, 6.6f, 2.5f, 0, 0, 0);
        cube(corps, "d4",   135,   0, -1.72f, -4.03f, -6f, 3.44f, 0.73f, 2.5f, 0, 0, 0);
        cube(corps, "v4",   148,   0, -1.72f, 3.3f, -6f, 3.44f, 0.58f, 2.5f, 0, 0, 0);
        cube(corps, "t5",   161,   0, -3.05f, -3.6f, -3.5f, 6.1f, 7.2f, 2.5f, 0, 0, 0);
        cube(corps, "d5",   180,   0, -1.89f, -4.39f, -3.5f, 3.78f, 0.79f, 2.5f, 0, 0, 0);
        cube(corps, "v5",   194,   0, -1.89f, 3.6f, -3.5f, 3.78f, 0.63f, 2.5f, 0, 0, 0);
        cube(corps, "t6",   208,   0, -3.05f, -3.6f, -1.0f, 6.1f, 7.2f, 2.5f, 0, 0, 0);
        cube(corps, "d6",   227,   0, -1.89f, -4.39f, -1.0f, 3.78f, 0.79f, 2.5f, 0, 0, 0);
        cube(corps, "v6",   241,   0, -1.89f, 3.6f, -1.0f, 3.78f, 0.63f, 2.5f, 0, 0, 0);
        cube(corps, "t7",     0,  11, -2.75f, -3.27f, 1.5f, 5.5f, 6.55f, 2.5f, 0, 0, 0);
        cube(corps, "d7",    17,  11, -1.71f, -4.0f, 1.5f, 3.41f, 0.72f, 2.5f, 0, 0, 0);
        cube(corps, "v7",    30,  11, -1.71f, 3.27f, 1.5f, 3.41f, 0.58f, 2.5f, 0, 0, 0);
        // t8 is only 2.0 long, so it ends at z 6, exactly on the arriere pivot, and the bend shows
        // no gap.
        cube(corps, "t8",    43,  11, -2.33f, -2.77f, 4f, 4.65f, 5.55f, 2.0f, 0, 0, 0);
        cube(corps, "d8",    58,  11, -1.44f, -3.47f, 4f, 2.88f, 0.7f, 2.0f, 0, 0, 0);
        cube(corps, "v8",    69,  11, -1.44f, 2.77f, 4f, 2.88f, 0.56f, 2.0f, 0, 0, 0);
        // arriere
        cube(arriere, "t9",      80,  11, -1.85f, -2.23f, 0.0f, 3.7f, 4.45f, 2.2f, 0, 0, 0);
        // In arriere space the slices run 0–2.2, 2.2–4.4, 4.4–6.4 and 6.4–8.0, so t12 ends on the
        // pedoncule pivot.
        cube(arriere, "d9",      93,  11, -1.15f, -2.92f, 0.0f, 2.29f, 0.7f, 2.2f, 0, 0, 0);
        cube(arriere, "v9",     103,  11, -1.15f, 2.23f, 0.0f, 2.29f, 0.56f, 2.2f, 0, 0, 0);
        cube(arriere, "t10",    113,  11, -1.38f, -1.7f, 2.2f, 2.75f, 3.4f, 2.2f, 0, 0, 0);
        cube(arriere, "d10",    124,  11, -0.85f, -2.4f, 2.2f, 1.71f, 0.7f, 2.2f, 0, 0, 0);
        cube(arriere, "v10",    133,  11, -0.85f, 1.7f, 2.2f, 1.71f, 0.56f, 2.2f, 0, 0, 0);
        cube(arriere, "t11",    142,  11, -1.0f, -1.25f, 4.4f, 2.0f, 2.5f, 2.0f, 0, 0, 0);
        cube(arriere, "t12",    151,  11, -0.71f, -0.89f, 6.4f, 1.43f, 1.77f, 1.6f, 0, 0, 0);
        // pedoncule
        cube(pedoncule, "t13",  159,  11, -0.54f, -0.67f, 0.0f, 1.08f, 1.34f, 5.0f, 0, 0, 0);

        // Voiles des nageoires impaires
        planVertical(dorsale, "dorsale_voile", 173,  11, 0.0f, -3.4f, 0.0f, 3.4f, 6.5f);
        // A sail with a negative y start and the same height hangs above its pivot, as dorsale2
        // does from −2.4 to 0. A zero start hangs it below, as anale does from 0 to 2.2.
        planVertical(dorsale2, "dorsale2_voile", 187,  11, 0.0f, -2.4f, 0.0f, 2.4f, 2.6f);
        planVertical(anale, "anale_voile", 194,  11, 0.0f, 0.0f, 0.0f, 2.2f, 2.4f);
        planVertical(faucille_d, "faucille_d_voile", 200,  11, 0.0f, -9.0f, 0.0f, 9.0f, 2.4f);
        planVertical(faucille_a, "faucille_a_voile", 206,  11, 0.0f, 0.0f, 0.0f, 8.0f, 2.2f);

        // Pectorales
        planHorizontal(corps, "pecto_courte_g", 212,  11, -8.4f, 0.0f, -8.0f, 5.2f, 3.2f, 0, 0, 0);
        // The short and medium pectorals mirror across x = 0. The short ones span −8.4 to −3.2 and
        // 3.2 to 8.4; the medium ones span −11 to −3.4 and 3.4 to 11.
        planHorizontal(corps, "pecto_courte_d", 230,  11,  3.2f, 0.0f, -8.0f, 5.2f, 3.2f, 0, 0, 0);
        planHorizontal(corps, "pecto_moy_g",     0,  24, -11.0f, 0.0f, -8.0f, 7.6f, 3.6f, 0, 0, 0);
        planHorizontal(corps, "pecto_moy_d",    24,  24,  3.4f, 0.0f, -8.0f, 7.6f, 3.6f, 0, 0, 0);
        // The long pectorals are built with cube and zero width, so they are vertical sheets at x
        // = ±3.3, 2.2 high and 13 long, rather than flat ones.
        cube(corps, "pecto_long_g",   48,  24, -3.3f, -0.6f, -8.5f, 0.0f, 2.2f, 13.0f, 0, 0, 0);
        cube(corps, "pecto_long_d",   75,  24,  3.3f, -0.6f, -8.5f, 0.0f, 2.2f, 13.0f, 0, 0, 0);

        // Lobes de la caudale et pinnules du pédoncule
        planVertical(lobe_haut, "lobe_haut", 102,  24, 0.0f, -8.2f, 0.0f, 8.2f, 2.6f);
        planVertical(lobe_bas, "lobe_bas", 109,  24, 0.0f, 0.0f, 0.0f, 7.6f, 2.6f);
        // Seven finlet pairs step back 0.7 from z 0.4 to 4.6. Each is 0.9 deep, so neighbours
        // overlap by 0.2. Dorsal finlets span y −1.7 to −0.2 and ventral ones 0.15 to 1.55, both
        // reaching into t13.
        planVertical(pedoncule, "finlet_d0", 116,  24, 0.0f, -1.7f, 0.4f, 1.5f, 0.9f);
        planVertical(pedoncule, "finlet_v0", 119,  24, 0.0f, 0.15f, 0.4f, 1.4f, 0.9f);
        planVertical(pedoncule, "finlet_d1", 122,  24, 0.0f, -1.7f, 1.1f, 1.5f, 0.9f);
        planVertical(pedoncule, "finlet_v1", 125,  24, 0.0f, 0.15f, 1.1f, 1.4f, 0.9f);
        planVertical(pedoncule, "finlet_d2", 128,  24, 0.0f, -1.7f, 1.8f, 1.5f, 0.9f);
        planVertical(pedoncule, "finlet_v2", 131,  24, 0.0f, 0.15f, 1.8f, 1.4f, 0.9f);
        planVertical(pedoncule, "finlet_d3", 134,  24, 0.0f, -1.7f, 2.5f, 1.5f, 0.9f);
        planVertical(pedoncule, "finlet_v3", 137,  24, 0.0f, 0.15f, 2.5f, 1.4f, 0.9f);
        planVertical(pedoncule, "finlet_d4", 140,  24, 0.0f, -1.7f, 3.2f, 1.5f, 0.9f);
        planVertical(pedoncule, "finlet_v4", 143,  24, 0.0f, 0.15f, 3.2f, 1.4f, 0.9f);
        planVertical(pedoncule, "finlet_d5", 146,  24, 0.0f, -1.7f, 3.9f, 1.5f, 0.9f);
        planVertical(pedoncule, "finlet_v5", 149,  24, 0.0f, 0.15f, 3.9f, 1.4f, 0.9f);
        planVertical(pedoncule, "finlet_d6", 152,  24, 0.0f, -1.7f, 4.6f, 1.5f, 0.9f);
        planVertical(pedoncule, "finlet_v6", 155,  24, 0.0f, 0.15f, 4.6f, 1.4f, 0.9f);

        // Yeux
        cube(corps, "oeil_g",    158,  24, -2.5f, -1.5f, -11.4f, 1.2f, 1.2f, 1.2f, 0, 0, 0);
        cube(corps, "oeil_d",    164,  24, 1.3f, -1.5f, -11.4f, 1.2f, 1.2f, 1.2f, 0, 0, 0);
        cube(corps, "oeil_gros_g", 170,  24, -3.1f, -2.0f, -11.6f, 2.1f, 2.1f, 2.1f, 0, 0, 0);
        cube(corps, "oeil_gros_d", 180,  24, 1.0f, -2.0f, -11.6f, 2.1f, 2.1f, 2.1f, 0, 0, 0);

        return LayerDefinition.create(maille, 256, 256);
    }

    @Override
    public ModelPart root() {
        return racine;
    }

    /**
     * The species flags are read on every call, so visibility follows the current thon.espece().
     * Of the float arguments, only age drives the motion.
     */
    @Override
    public void setupAnim(Thon thon, float pas, float amplitude,
                          float age, float lacet, float tangage) {
        EspeceThon espece = thon.espece();

        // Nageoires et yeux visibles selon l'espèce.
        boolean faucilles = espece.faucilles();
        faucilleD.visible = faucilles;
        faucilleA.visible = faucilles;
        dorsale2.visible = !faucilles;
        anale.visible = !faucilles;

        boolean longues = espece.pectoralesLongues();
        boolean courtes = espece.pectoralesCourtes();
        pectoLongG.visible = longues;
        pectoLongD.visible = longues;
        pectoCourteG.visible = courtes;
        pectoCourteD.visible = courtes;
        pectoMoyG.visible = !longues && !courtes;
        pectoMoyD.visible = !longues && !courtes;

        boolean grosOeil = espece.grosOeil();
        oeilGrosG.visible = grosOeil;
        oeilGrosD.visible = grosOeil;
        oeilG.visible = !grosOeil;
        oeilD.visible = !grosOeil;

        // L'ondulation monte le long de la queue et s'amplifie vers la caudale.
        float allure = Mth.clamp((float) thon.getDeltaMovement().horizontalDistance() * 4.0f, 0.0f, 1.0f);
        // allure is horizontal speed × 4, clamped to 0–1, so a speed of 0.1 gives 0.4 and anything
        // from 0.25 up gives 1. While nage() holds, the phase advances 0.45 to 0.8 per age unit
        // (0.59 at allure 0.4). Otherwise it advances a fixed 1.2.
        float onde = age * (thon.nage() ? 0.45f + allure * 0.35f : 1.2f);
        // The gain follows the same switch: 0.08 to 0.24 while swimming (0.144 at allure 0.4), and
        // a fixed 0.35 otherwise.
        float fouet = thon.nage() ? 0.08f + allure * 0.16f : 0.35f;

        // Every driven angle is written on each call, since a ModelPart keeps the last values set
        // and one model poses each tuna in turn.
        corps.xRot = 0.0f;
        corps.yRot = 0.0f;
        corps.zRot = 0.0f;

        arriere.xRot = 0.0f;
        // Amplitudes grow as fouet × 0.45, × 1.35 and × 2.1, and the phases lag by 0.4, 0.9 and
        // 1.35, so each segment peaks after the one before it. Since the parts are nested, caudale
        // turns by the sum of all three, at most 0.108 + 0.324 + 0.504 rad at fouet 0.24.
        arriere.yRot = Mth.sin(onde - 0.4f) * fouet * 0.45f;
        arriere.zRot = 0.0f;

        pedoncule.xRot = 0.0f;
        pedoncule.yRot = Mth.sin(onde - 0.9f) * fouet * 1.35f;
        pedoncule.zRot = 0.0f;

        caudale.xRot = 0.0f;
        caudale.yRot = Mth.sin(onde - 1.35f) * fouet * 2.1f;
        caudale.zRot = 0.0f;

        dorsale.xRot = -0.15f;
        dorsale.yRot = 0.0f;
        dorsale.zRot = 0.0f;
        // Les faucilles battent légèrement en opposition.
        dorsale2.xRot = -0.35f;
        anale.xRot = 0.35f;
        // vague stays within ±0.04 rad, so each sickle sweeps between 0.81 and 0.89 rad. The upper
        // one is pitched negative and the lower one positive by the same amount.
        float vague = Mth.sin(onde) * 0.04f;
        faucilleD.xRot = -0.85f + vague;
        faucilleD.yRot = 0.0f;
        faucilleD.zRot = 0.0f;
        faucilleA.xRot = 0.85f - vague;
        faucilleA.yRot = 0.0f;
        faucilleA.zRot = 0.0f;

        // Légère rame des pectorales, plus faible pour les longues.
        float rame = Mth.sin(onde) * 0.05f;
        // All three pairs are posed whether they are visible or not. A medium left fin rolls
        // between 0.65 and 0.75 rad, while the long ones swing only ±0.02.
        poserPecto(pectoCourteG, pectoCourteD, 0.55f, rame);
        poserPecto(pectoMoyG, pectoMoyD, 0.70f, rame);
        poserPecto(pectoLongG, pectoLongD, 0.25f, rame * 0.4f);
    }

    /**
     * Mirroring across x = 0 keeps the pitch and flips the sign of yaw and roll, so g and d get
     * equal xRot and opposite yRot and zRot.
     */
    private static void poserPecto(ModelPart g, ModelPart d, float etale, float rame) {
        g.xRot = 0.15f;
        d.xRot = 0.15f;
        g.yRot = 0.15f;
        d.yRot = -0.15f;
        g.zRot = etale + rame;
        d.zRot = -etale - rame;
    }

    /**
     * Every call here passes a zero offset, so each box pivots at its parent's origin.
     */
    private static PartDefinition cube(PartDefinition parent, String nom, int u, int v,
                                       float x, float y, float z, float dx, float dy, float dz,
                                       float px, float py, float pz) {
        return parent.addOrReplaceChild(nom,
                CubeListBuilder.create().texOffs(u, v).addBox(x, y, z, dx, dy, dz, CubeDeformation.NONE),
                PartPose.offset(px, py, pz));
    }

    /** Plan vertical (largeur nulle), sans décalage. */
    private static void planVertical(PartDefinition parent, String nom, int u, int v,
                                     float x, float y, float z, float hauteur, float profondeur) {
        // With zero X size and PartPose.ZERO, the sheet turns only with its parent, which is why
        // each sail hangs under its own fin part.
        parent.addOrReplaceChild(nom,
                CubeListBuilder.create().texOffs(u, v).addBox(x, y, z, 0.0f, hauteur, profondeur, CubeDeformation.NONE),
                PartPose.ZERO);
    }

    /** Plan horizontal (hauteur 0) décalé du point d'attache. */
    private static void planHorizontal(PartDefinition parent, String nom, int u, int v,
                                       float x, float y, float z, float largeur, float profondeur,
                                       float px, float py, float pz) {
        // Every call passes a zero offset, so the pectorals pivot at the corps origin and zRot
        // rolls each fin about the body's long axis, not about its root.
        parent.addOrReplaceChild(nom,
                CubeListBuilder.create().texOffs(u, v).addBox(x, y, z, largeur, 0.0f, profondeur, CubeDeformation.NONE),
                PartPose.offset(px, py, pz));
    }
}
