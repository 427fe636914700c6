/*
 * Builds and animates the sylvemousse's quadruped model from the GeometrieSylvemousse tables, in
 * the same way as the other table-driven models: creer turns names, parents, boxes and poses into
 * a 128×128 layer, and the constructor finds each baked part by name. prepareMobModel saves the
 * partial tick so that setupAnim can read the entity's smoothed graze, rear and spore values.
 * setupAnim then resets all poses, shows or hides the saddle and harness, and adds offsets to the
 * body, head, horns, legs, tail and ornaments.
 */
package com.fentetia.hole.faune.plaine.client;

import com.fentetia.hole.client.BoitesPlates;
import com.fentetia.hole.faune.plaine.Sylvemousse;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * La sylvemousse : corps + cou + tête + museau, cornes, quadrupède
 * ({@code cuisse→jambe→sabot}), queue en 3 segments, selle/harnais,
 * 4 épines dorsales et 5 touffes.
 * Animations : marche, dressage {@code stand}, broutage {@code eatAnim}, spores.
 */
public class ModeleSylvemousse extends HierarchicalModel<Sylvemousse> {
    /**
     * Layer key under which the mesh from creer is registered and baked for the constructor.
     */
    public static final ModelLayerLocation COUCHE = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_sylvemousse"), "main");
    /**
     * Leg suffixes; setupAnim relies on this order, with indices 0 and 1 as front legs and 0 and 3
     * sharing a phase.
     */
    private static final String[] PATTES = {"ad","ag","pd","pg"};

    private final ModelPart racine;
    private final ModelPart corps, cou, tete, museau, selle, harnais, harnaisCol, touffeQueue;
    private final ModelPart[] cornes = new ModelPart[2]; // d, g
    private final ModelPart[] pointes = new ModelPart[2];
    private final ModelPart[] cuisses = new ModelPart[4];
    private final ModelPart[] jambes = new ModelPart[4];
    private final ModelPart[] sabots = new ModelPart[4];
    private final ModelPart[] queue = new ModelPart[3];
    private final ModelPart[] epines = new ModelPart[4];
    private final ModelPart[] touffes = new ModelPart[5];
    /**
     * Partial tick kept between prepareMobModel and setupAnim, because setupAnim only gets the age
     * in ticks; the renderer must call prepareMobModel first each frame.
     */
    private float pt;

    /**
     * Parents must precede their children in NOMS, or the map lookup returns null and getChild
     * fails.
     */
    public ModeleSylvemousse(ModelPart racine) {
        super(RenderType::entityCutoutNoCull);
        this.racine = racine;
        Map<String, ModelPart> p = new HashMap<>();
        p.put("", racine);
        for (int i = 0; i < GeometrieSylvemousse.NOMS.length; i++)
            p.put(GeometrieSylvemousse.NOMS[i], p.get(GeometrieSylvemousse.PARENTS[i]).getChild(GeometrieSylvemousse.NOMS[i]));
        corps = p.get("corps"); cou = p.get("cou"); tete = p.get("tete"); museau = p.get("museau");
        selle = p.get("selle"); harnais = p.get("harnais"); harnaisCol = p.get("harnais_col");
        touffeQueue = p.get("touffe_queue");
        String[] c = {"d","g"};
        // Index 0 is the d side and 1 the g side; setupAnim mirrors motion with s = +1 and −1 to
        // match.
        for (int i = 0; i < 2; i++) { cornes[i] = p.get("corne_" + c[i]); pointes[i] = p.get("pointe_" + c[i]); }
        for (int i = 0; i < 4; i++) {
            cuisses[i] = p.get("cuisse_" + PATTES[i]); jambes[i] = p.get("jambe_" + PATTES[i]);
            sabots[i] = p.get("sabot_" + PATTES[i]); epines[i] = p.get("epine_" + i);
        }
        for (int k = 0; k < 3; k++) queue[k] = p.get("queue_" + k);
        for (int k = 0; k < 5; k++) touffes[k] = p.get("touffe_" + k);
    }

    public static LayerDefinition creer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        defs.put("", mesh.getRoot());
        for (int i = 0; i < GeometrieSylvemousse.NOMS.length; i++) {
            CubeListBuilder b = CubeListBuilder.create();
            BoitesPlates.ajouterTout(b, GeometrieSylvemousse.BOITES[i]);
            float[] o = GeometrieSylvemousse.POSES[i];
            defs.put(GeometrieSylvemousse.NOMS[i], defs.get(GeometrieSylvemousse.PARENTS[i])
                    .addOrReplaceChild(GeometrieSylvemousse.NOMS[i], b, PartPose.offsetAndRotation(
                            o[0], o[1], o[2], o[3], o[4], o[5])));
        }
        // Texture size 128×128; box UVs in BOITES must fit inside it.
        return LayerDefinition.create(mesh, 128, 128);
    }

    @Override public ModelPart root() { return racine; }

    /**
     * Only stores the partial tick; no pose is set here.
     */
    @Override public void prepareMobModel(Sylvemousse e, float pas, float ampl, float partialTick) { pt = partialTick; }

    @Override
    public void setupAnim(Sylvemousse e, float pas, float ampl, float t, float lacetTete, float tangageTete) {
        // Offsets below are added with +=, so poses are reset first to keep them from
        // accumulating.
        root().getAllParts().forEach(ModelPart::resetPose);
        // Visibility is set from entity state on every frame, since resetPose doesn't touch it.
        selle.visible = e.isSaddled();
        harnais.visible = e.harnachee();
        // The collar piece always follows the harness.
        harnaisCol.visible = harnais.visible;

        // Walk amplitude scaled and capped at 1, e.g. ampl 0.5 gives 0.8.
        float ma = Math.min(1f, ampl * 1.6f);
        float br = e.getEatAnim(pt);        // 0..1 broutage
        float ca = e.getStandAnim(pt);      // 0..1 se dresse
        float sp = e.spores(pt);            // 0..1 libère ses spores
        final float rad = (float) (Math.PI / 180d);
        float la = lacetTete * rad; float ta = tangageTete * rad;
        // Per-entity phase from the id, so idle motions of a herd don't line up.
        float tic = (e.getId() % 7) * .9f;
        // 1 only when neither grazing nor rearing, e.g. br = 0.5 and ca = 0 give 0.5; it fades out
        // head tracking and idle nods.
        float libre = (1f - br) * (1f - ca);

        // --- Corps : se cabre en se dressant, plonge au broutage ---
        corps.xRot += -.55f * ca + .25f * br;
        // Negative y raises the part in model space, up to 5.2 units when fully reared; the
        // walking bob uses twice the leg frequency, so it rises twice per stride.
        corps.y += -5.2f * ca - 1.6f * br + .25f * Mth.sin(pas * 1.3324f) * ma; // oscillation verticale en marche
        // cou : baisse la tête au broutage
        cou.xRot += 1.3f * br;
        // Sums grazing dip, damped look pitch with a slow nod, a rearing lift and a spore lift.
        tete.xRot += -.4f * br                      // arrache de l'herbe
                + (ta * .6f + .03f * Mth.sin(t * .06f + tic)) * libre
                - .3f * ca - .2f * sp;
        tete.yRot += la * .7f * libre;              // regard qui suit le joueur
        tete.zRot += .12f * Mth.sin(t * .2f) * br;  // arrache l'herbe à droite à gauche
        museau.xRot += .1f * Mth.sin(t * .35f) * br; // broute

        // --- Cornes : basculent vers l'extérieur aux spores ---
        for (int i = 0; i < 2; i++) {
            // Mirrors horn roll so both horns tilt away from the middle together.
            float s = i == 0 ? 1f : -1f;
            cornes[i].zRot += s * (.04f * Mth.sin(t * .05f + tic + s) + .15f * sp + .08f * ma);
            cornes[i].xRot += -.25f * sp;
            pointes[i].xRot += .05f * Mth.sin(t * .07f + s);
        }

        // --- Pattes : marche diagonale, se dressent au stand ---
        for (int i = 0; i < 4; i++) {
            // Indices 0 and 1 are the front legs.
            boolean av = i < 2;
            // ordre [ad,ag,pd,pg] : déphasage 0,π,π,0
            float ph = pas * .6662f + (i == 0 || i == 3 ? 0f : (float) Math.PI);
            // Thigh swing of up to 0.75 rad at full walk amplitude.
            float sw = Mth.cos(ph) * .75f * ma;
            cuisses[i].xRot += sw - .25f * br;      // rentre dans le corps au broutage
            // Only the positive half of the sine bends the knee, e.g. ph = π/2 gives flex = ma and
            // ph = 3π/2 gives 0.
            float flex = Math.max(0f, Mth.sin(ph)) * ma;
            // Front and rear shins bend in opposite directions, and the hoof turns against its
            // shin.
            jambes[i].xRot += av ? .55f * flex : -.6f * flex;
            sabots[i].xRot += av ? -.3f * flex : .35f * flex;
            if (av) { // ad/ag se dressent
                // Leg 0 lifts 1.6 times as much as leg 1, so the rearing pose is uneven.
                cuisses[i].xRot += .55f * ca * (i == 0 ? 1.6f : 1f); // cabré
                // The front shins paddle between 0 and −1.1·ca, 2 rad out of phase with each
                // other.
                jambes[i].xRot += -1.1f * ca * (.5f + .5f * Mth.sin(t * .5f + (i == 0 ? 0f : 2f)));
            } else {
                // Rear thighs get the same 0.55·ca, without the front legs' extra factor or
                // paddling.
                cuisses[i].xRot += .55f * ca; // pattes de derrière s'accroupissent
            }
        }

        // --- Queue : oscille au repos, se redresse aux spores ---
        float q = .22f * Mth.sin(t * .08f + tic) * (1f - ma * .5f) + .15f * Mth.sin(pas * .6662f) * ma;
        // Segment k gets 0.6, 1.0 or 1.4 times the sway, so the tip moves most; the idle part is
        // halved at full walk and a walking sway in step with the legs is added.
        for (int k = 0; k < 3; k++) {
            queue[k].yRot += q * (.6f + .4f * k);
            // Only the base segment is raised, by spores and walking.
            if (k == 0) queue[k].xRot += .2f * sp + .15f * ma;
        }
        // Tuft sway runs on time alone, even while walking or grazing.
        touffeQueue.zRot += .2f * Mth.sin(t * .1f + tic);

        // --- Parures : épines qui se dressent, touffes frémissantes ---
        for (int k = 0; k < 4; k++) epines[k].xRot += -.4f * sp;
        // Tufts lift by 0.6·sp times a factor of 0.5 to 1.5 that differs per tuft.
        for (int k = 0; k < 5; k++) touffes[k].y += -.6f * sp * (1f + .5f * Mth.sin(t * .9f + k));
    }
}
