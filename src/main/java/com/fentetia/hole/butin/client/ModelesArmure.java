/*
 * Builds the client-side meshes for the mod's armour sets and registers them on the
 * layer-definition event. Each set gets a layer location, and enregistrer pairs that location with
 * a private builder. Each builder starts from the vanilla humanoid armour mesh, grown by a cube
 * deformation. It then fetches the standard parts by name and hangs extra boxes on them as
 * children, so the extras move with the head, body, arm or leg they belong to. Finally it wraps
 * the mesh in a 128 by 64 texture layer. The helpers c and p only shorten the CubeListBuilder and
 * PartPose calls used by every builder.
 */
package com.fentetia.hole.butin.client;

import com.fentetia.hole.HoleMod;

import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Modèles des armures : chaque pièce ajoute ses reliefs à la couche humanoïde
 *  de base. Intérieur et extérieur sont deux couches distinctes, la couche
 *  intérieure étant moins gonflée que l'extérieure. */
public final class ModelesArmure {

    /**
     * Holds only static members; the private constructor keeps it from being instantiated.
     */
    private ModelesArmure() {}

    /**
     * Prefixes the set name with "armure_" to form the id passed to HoleMod.id, and uses sorte as
     * the layer name. For example, couche("keraunite", "interieur") pairs the id built from
     * "armure_keraunite" with layer "interieur". KERAUNITE_EXT and KERAUNITE_INT differ only by
     * sorte, so that argument is what keeps them apart.
     */
    public static ModelLayerLocation couche(String nom, String sorte) {
        return new ModelLayerLocation(HoleMod.id("armure_" + nom), sorte);
    }

    /**
     * Each constant must be registered once in enregistrer with its own builder; a location that
     * is never registered has no layer definition behind it.
     */
    public static final ModelLayerLocation PLUMOBULLE_EXT = couche("plumobulle", "exterieur");
    public static final ModelLayerLocation GRIMPINETTE_EXT = couche("grimpinette", "exterieur");
    public static final ModelLayerLocation RODEUR_EXT = couche("rodeur", "exterieur");
    public static final ModelLayerLocation PIQUEMITE_EXT = couche("piquemite", "exterieur");
    public static final ModelLayerLocation GUETTEMARE_EXT = couche("guettemare", "exterieur");
    public static final ModelLayerLocation HAPPEVOILE_EXT = couche("happevoile", "exterieur");
    public static final ModelLayerLocation BOURREBOUCHE_EXT = couche("bourrebouche", "exterieur");
    /**
     * Single inner location under the name "peau", paired with the plain interieur builder rather
     * than with any one set's shapes.
     */
    public static final ModelLayerLocation INTERIEUR = couche("peau", "interieur");
    public static final ModelLayerLocation CARAPINCE_EXT = couche("carapince", "exterieur");
    public static final ModelLayerLocation SUCORAIL_EXT = couche("sucorail", "exterieur");
    public static final ModelLayerLocation FEUTREES_EXT = couche("feutrees", "exterieur");
    public static final ModelLayerLocation MILLE_GUEULE_EXT =
            couche("mille_gueule", "exterieur");
    public static final ModelLayerLocation MASQUE_VOILE_EXT =
            couche("masque_voile", "exterieur");
    public static final ModelLayerLocation MEMBRANE_EXT =
            couche("membrane", "exterieur");
    public static final ModelLayerLocation KERAUNITE_EXT =
            couche("keraunite", "exterieur");
    public static final ModelLayerLocation KERAUNITE_INT =
            couche("keraunite", "interieur");

    /**
     * Must run on the RegisterLayerDefinitions event. Each builder is passed as a method
     * reference, which acts as a supplier, so no mesh is built on this line itself. Each location
     * must be matched to its own builder: swapping two references would register one set's shapes
     * under another set's location.
     */
    public static void enregistrer(EntityRenderersEvent.RegisterLayerDefinitions e) {
        e.registerLayerDefinition(PLUMOBULLE_EXT, ModelesArmure::plumobulle);
        e.registerLayerDefinition(GRIMPINETTE_EXT, ModelesArmure::grimpinette);
        e.registerLayerDefinition(RODEUR_EXT, ModelesArmure::rodeur);
        e.registerLayerDefinition(PIQUEMITE_EXT, ModelesArmure::piquemite);
        e.registerLayerDefinition(GUETTEMARE_EXT, ModelesArmure::guettemare);
        e.registerLayerDefinition(HAPPEVOILE_EXT, ModelesArmure::happevoile);
        e.registerLayerDefinition(BOURREBOUCHE_EXT, ModelesArmure::bourrebouche);
        e.registerLayerDefinition(INTERIEUR, ModelesArmure::interieur);
        e.registerLayerDefinition(CARAPINCE_EXT, ModelesArmure::carapince);
        e.registerLayerDefinition(SUCORAIL_EXT, ModelesArmure::sucorail);
        e.registerLayerDefinition(FEUTREES_EXT, ModelesArmure::feutrees);
        e.registerLayerDefinition(MILLE_GUEULE_EXT, ModelesArmure::milleGueule);
        e.registerLayerDefinition(MASQUE_VOILE_EXT, ModelesArmure::masqueVoile);
        e.registerLayerDefinition(MEMBRANE_EXT, ModelesArmure::membrane);
        e.registerLayerDefinition(KERAUNITE_EXT, ModelesArmure::keraunite);
        // Keraunite is the one set here with its own inner builder instead of the shared
        // INTERIEUR.
        e.registerLayerDefinition(KERAUNITE_INT, ModelesArmure::kerauniteInterieur);
        // Forwards the same event so those other model classes can register their layers too;
        // dropping these calls would leave their layers unregistered.
        ModelesArmureGeneres.enregistrer(e);
        ModelesCasqueGrimpeur.enregistrer(e);
    }

    /**
     * Starts a fresh cube list whose texture origin is (u, v) in the 128 by 64 sheet. Every box
     * added to that builder reads its faces from that origin. Boxes that share (u, v) therefore
     * share texels, as the three 3-unit balls in plumobulle do with (64, 8).
     */
    private static CubeListBuilder c(int u, int v) {
        return CubeListBuilder.create().texOffs(u, v);
    }

    /**
     * Offset is measured from the parent's pivot, and the three rotations are in radians about x,
     * y and z. A child inherits every transform of its parent, so children of children stack their
     * poses.
     */
    private static PartPose p(float x, float y, float z, float rx, float ry, float rz) {
        return PartPose.offsetAndRotation(x, y, z, rx, ry, rz);
    }

    /**
     * No extra parts here, only the standard head, body, arm and leg boxes grown by 0.5 on every
     * side. For example, the 8-unit head cube becomes 9 units wide.
     */
    private static LayerDefinition interieur() {
        return LayerDefinition.create(
                HumanoidArmorModel.createBodyLayer(new CubeDeformation(0.5F)), 128, 64);
    }

    // ── Plumobulle : antennes à boules, boules aux épaules, au dos et aux chevilles ──
    private static LayerDefinition plumobulle() {
        // Inflation 1.0 grows the vanilla head cube, which spans y -8 to 0, to y -9 to 1, where
        // negative y is upward. The y offset -9.0 used throughout this class therefore lands on
        // the helmet's top face.
        MeshDefinition m = HumanoidArmorModel.createBodyLayer(new CubeDeformation(1.0F));
        PartDefinition r = m.getRoot();
        PartDefinition tete = r.getChild("head");
        // s takes only the values -1 and then 1. The value -1 is the right side (negative x in
        // model space, suffix _d) and 1 is the left (_g). Multiplying an x offset or a z roll by s
        // mirrors a part; for example, s * 2.2F gives x -2.2 for the right antenna and 2.2 for the
        // left.
        for (int s = -1; s <= 1; s += 2) {
            String n = s < 0 ? "_d" : "_g";
            // The suffix keeps the two names distinct. addOrReplaceChild replaces any child
            // already registered under the same name, so a repeated name would drop the earlier
            // part.
            PartDefinition ant = tete.addOrReplaceChild("antenne" + n,
                    c(64, 0).addBox(-0.4F, -5.0F, -0.4F, 0.8F, 5.0F, 0.8F),
                    p(s * 2.2F, -9.0F, -1.0F, -0.25F, 0.0F, s * 0.35F));
            // The ball is a child of the antenna, not of the head. Its offset y -5.0 is the top of
            // the 5-unit stalk, so the ball stays on the tip whatever the stalk's tilt.
            ant.addOrReplaceChild("boule" + n,
                    c(68, 0).addBox(-1.0F, -2.0F, -1.0F, 2.0F, 2.0F, 2.0F),
                    p(0.0F, -5.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        }
        // The arm boxes are off-centre from their pivots: the right arm spans x -3 to 1 and the
        // left -1 to 3, before inflation. That is why the balls sit at x -1.5 and 1.5. Their y
        // -3.2 is just above the inflated arm top at -3.
        r.getChild("right_arm").addOrReplaceChild("boule_epaule_d",
                c(64, 8).addBox(-1.5F, -1.5F, -1.5F, 3.0F, 3.0F, 3.0F),
                p(-1.5F, -3.2F, 0.0F, 0.0F, 0.0F, 0.0F));
        r.getChild("left_arm").addOrReplaceChild("boule_epaule_g",
                c(64, 8).addBox(-1.5F, -1.5F, -1.5F, 3.0F, 3.0F, 3.0F),
                p(1.5F, -3.2F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The box starts at local z 0 and is pushed to z 3, the back face of the inflated body
        // (depth -2 to 2, plus 1). The ball therefore grows out from the back instead of sinking
        // into it.
        r.getChild("body").addOrReplaceChild("boule_dos",
                c(64, 8).addBox(-1.5F, -1.5F, 0.0F, 3.0F, 3.0F, 3.0F),
                p(0.0F, 5.0F, 3.0F, 0.0F, 0.0F, 0.0F));
        // Leg pivots sit at the hip. y 9.5 is near the bottom of the 12-unit leg, and x -3.2 and
        // 3.2 lie just past the inflated leg sides at -3 and 3.
        r.getChild("right_leg").addOrReplaceChild("boule_cheville_d",
                c(68, 0).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 2.0F, 2.0F),
                p(-3.2F, 9.5F, 0.0F, 0.0F, 0.0F, 0.0F));
        r.getChild("left_leg").addOrReplaceChild("boule_cheville_g",
                c(68, 0).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 2.0F, 2.0F),
                p(3.2F, 9.5F, 0.0F, 0.0F, 0.0F, 0.0F));
        // All (u, v) offsets above were chosen against a 128 by 64 sheet, and every builder in
        // this class declares that same size.
        return LayerDefinition.create(m, 128, 64);
    }

    // ── Grimpinette : oreilles dressées, touffe sur le crâne, echarpe et pompons ────
    private static LayerDefinition grimpinette() {
        MeshDefinition m = HumanoidArmorModel.createBodyLayer(new CubeDeformation(1.0F));
        PartDefinition r = m.getRoot();
        PartDefinition tete = r.getChild("head");
        // Both ears use the same box. Only the x offset s * 3.6 and the roll s * 0.5 change sign,
        // giving -0.5 rad on the right and 0.5 on the left.
        for (int s = -1; s <= 1; s += 2) {
            tete.addOrReplaceChild(s < 0 ? "oreille_d" : "oreille_g",
                    c(64, 0).addBox(-1.5F, -3.0F, -0.5F, 3.0F, 3.0F, 1.0F),
                    p(s * 3.6F, -8.6F, 0.0F, 0.0F, 0.0F, s * 0.5F));
        }
        // The 4-unit depth starts at local z -2, so the tuft is centred on its z offset of -1.5.
        // It is then pitched 0.3 rad.
        tete.addOrReplaceChild("touffe",
                c(72, 0).addBox(-1.0F, -2.0F, -2.0F, 2.0F, 2.0F, 4.0F),
                p(0.0F, -9.0F, -1.5F, 0.3F, 0.0F, 0.0F));
        r.getChild("body").addOrReplaceChild("echarpe",
                c(64, 8).addBox(-4.8F, -0.6F, -2.8F, 9.6F, 2.0F, 5.6F),
                p(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // La queue d'echarpe pend sur le devant
        r.getChild("body").addOrReplaceChild("echarpe_pan",
                c(96, 8).addBox(-1.0F, 0.0F, -0.5F, 2.0F, 5.0F, 1.0F),
                p(2.0F, 1.0F, -3.0F, -0.15F, 0.0F, 0.1F));
        // Here s only picks the leg and the name. The offset is not mirrored, because leg boxes
        // are centred on their pivot. Both pompons sit at z -3.4, just past the inflated leg front
        // at -3.
        for (int s = -1; s <= 1; s += 2) {
            r.getChild(s < 0 ? "right_leg" : "left_leg").addOrReplaceChild(
                    s < 0 ? "pompon_d" : "pompon_g",
                    c(84, 0).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 2.0F, 2.0F),
                    p(0.0F, 9.0F, -3.4F, 0.0F, 0.0F, 0.0F));
        }
        return LayerDefinition.create(m, 128, 64);
    }

    // ── Rôdeur : ramures, griffes aux bras, orteils aux jambes et collet ─────────────
    private static LayerDefinition rodeur() {
        MeshDefinition m = HumanoidArmorModel.createBodyLayer(new CubeDeformation(1.0F));
        PartDefinition r = m.getRoot();
        PartDefinition tete = r.getChild("head");
        // One pass of this loop adds the right antler, claws and toes (s = -1), then the next pass
        // adds the left ones. Each name carries the side suffix n, so the two passes never replace
        // each other's parts.
        for (int s = -1; s <= 1; s += 2) {
            String n = s < 0 ? "_d" : "_g";
            PartDefinition bois = tete.addOrReplaceChild("ramure" + n,
                    c(64, 0).addBox(-0.6F, -7.0F, -0.6F, 1.2F, 7.0F, 1.2F),
                    p(s * 3.0F, -8.5F, 0.5F, -0.2F, 0.0F, s * 0.55F));
            // Both tines are children of the beam, placed at y -3 and -6 along its 7-unit length.
            // Their roll is -s times a value, opposite in sign to the beam's own s * 0.55, so each
            // tine angles back across the beam.
            bois.addOrReplaceChild("andouiller_a" + n,
                    c(70, 0).addBox(-0.5F, -3.5F, -0.5F, 1.0F, 3.5F, 1.0F),
                    p(0.0F, -3.0F, 0.0F, -0.5F, 0.0F, -s * 0.7F));
            bois.addOrReplaceChild("andouiller_b" + n,
                    c(70, 0).addBox(-0.5F, -3.0F, -0.5F, 1.0F, 3.0F, 1.0F),
                    p(0.0F, -6.0F, 0.0F, 0.4F, 0.0F, -s * 0.6F));
            PartDefinition bras = r.getChild(s < 0 ? "right_arm" : "left_arm");
            // The claw x is (s < 0 ? -1 : 1) - 1.2 + k * 1.2. For the right arm, k = 0..2 gives
            // -2.2, -1.0 and 0.2; for the left it gives -0.2, 1.0 and 2.2. Each row of three is
            // thus centred on its arm box centre at -1 or 1, at y 10.8 near the inflated hand end
            // at 11.
            for (int k = 0; k < 3; k++) {
                bras.addOrReplaceChild("griffe" + k + n,
                        c(76, 0).addBox(-0.35F, 0.0F, -0.35F, 0.7F, 2.2F, 0.7F),
                        p((s < 0 ? -1.0F : 1.0F) - 1.2F + k * 1.2F, 10.8F, -2.4F, -0.5F,
                                0.0F, 0.0F));
            }
            PartDefinition jambe = r.getChild(s < 0 ? "right_leg" : "left_leg");
            // Two toes per leg sit at x -1 and 1, at y 12.4 just below the leg box bottom at 12,
            // on the front face at z -3. Each box extends 2 units toward negative z, ahead of the
            // foot.
            for (int k = 0; k < 2; k++) {
                jambe.addOrReplaceChild("orteil" + k + n,
                        c(76, 0).addBox(-0.35F, -0.35F, -2.0F, 0.7F, 0.7F, 2.0F),
                        p(-1.0F + k * 2.0F, 12.4F, -3.0F, 0.3F, 0.0F, 0.0F));
            }
        }
        // The collar spans x -5.4 to 5.4 and z -3.4 to 3.4. It encloses the inflated body (x -5 to
        // 5, z -3 to 3) with 0.4 to spare on each side, and y -1.6 to 1.8 covers the neck edge.
        r.getChild("body").addOrReplaceChild("collet",
                c(64, 9).addBox(-5.4F, -1.6F, -3.4F, 10.8F, 3.4F, 6.8F),
                p(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        return LayerDefinition.create(m, 128, 64);
    }

    // ── Piquemite : piquants de crinière, d'échine et d'articulations ────────────────
    private static LayerDefinition piquemite() {
        MeshDefinition m = HumanoidArmorModel.createBodyLayer(new CubeDeformation(1.0F));
        PartDefinition r = m.getRoot();
        PartDefinition tete = r.getChild("head");
        // Five spines sit at x = -3 + k * 1.5, giving -3, -1.5, 0, 1.5 and 3. k % 2 alternates z
        // between -1 and 1 and the pitch between -0.35 and 0.35, staggering them front and back.
        // The roll x * 0.12 fans them from -0.36 to 0.36 rad.
        for (int k = 0; k < 5; k++) {
            float x = -3.0F + k * 1.5F;
            tete.addOrReplaceChild("piquant_tete" + k,
                    c(64, 0).addBox(-0.4F, -4.0F, -0.4F, 0.8F, 4.0F, 0.8F),
                    p(x, -9.0F, -1.0F + (k % 2) * 2.0F, -0.35F + (k % 2) * 0.7F, 0.0F,
                            x * 0.12F));
        }
        PartDefinition corps = r.getChild("body");
        // (k / 2) is integer division, done before the float multiply. So k = 0..5 gives rows 0,
        // 0, 1, 1, 2, 2 and y values 1.5, 1.5, 5.0, 5.0, 8.5, 8.5. k % 2 puts one spine of each
        // row at x -2 and the other at 2. Each spine starts on the back face at z 3 and is yawed
        // by x * 0.12.
        for (int k = 0; k < 6; k++) {
            float x = (k % 2 == 0) ? -2.0F : 2.0F;
            corps.addOrReplaceChild("piquant_dos" + k,
                    c(68, 0).addBox(-0.45F, -0.45F, 0.0F, 0.9F, 0.9F, 4.0F),
                    p(x, 1.5F + (k / 2) * 3.5F, 3.0F, 0.6F, x * 0.12F, 0.0F));
        }
        for (int s = -1; s <= 1; s += 2) {
            String n = s < 0 ? "_d" : "_g";
            PartDefinition bras = r.getChild(s < 0 ? "right_arm" : "left_arm");
            for (int k = 0; k < 2; k++) {
                // x is s * 1.0 plus another 1 of the same sign, so it is -2 on the right arm and 2
                // on the left. The two spines per shoulder sit at z -1 and 1 and share the roll s
                // * 0.6.
                bras.addOrReplaceChild("piquant_epaule" + k + n,
                        c(64, 0).addBox(-0.4F, -3.5F, -0.4F, 0.8F, 3.5F, 0.8F),
                        p(s * 1.0F + (s < 0 ? -1.0F : 1.0F), -3.0F, -1.0F + k * 2.0F,
                                0.0F, 0.0F, s * 0.6F));
            }
            // One rear spike per ankle. Its box runs 3 units along +z from the back of the
            // inflated leg at z 3, and it is pitched 0.5 rad.
            r.getChild(s < 0 ? "right_leg" : "left_leg").addOrReplaceChild(
                    "piquant_cheville" + n,
                    c(68, 0).addBox(-0.45F, -0.45F, 0.0F, 0.9F, 0.9F, 3.0F),
                    p(0.0F, 9.5F, 3.0F, 0.5F, 0.0F, 0.0F));
        }
        return LayerDefinition.create(m, 128, 64);
    }

    // ── Guettemare : crête sur la tête, plaques ventrales, épaulières et rabats ──────
    private static LayerDefinition guettemare() {
        MeshDefinition m = HumanoidArmorModel.createBodyLayer(new CubeDeformation(1.0F));
        PartDefinition r = m.getRoot();
        PartDefinition tete = r.getChild("head");
        // The ridge is 9 units deep, centred on z 0 (from -4.5), and 1.2 wide. It stands from y
        // -11.5 to -9 on the helmet top.
        tete.addOrReplaceChild("crete",
                c(64, 0).addBox(-0.6F, -2.5F, -4.5F, 1.2F, 2.5F, 9.0F),
                p(0.0F, -9.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition corps = r.getChild("body");
        // Each plate moves its left edge by k * 0.5 and loses k units of width, so it stays
        // centred. k = 0 spans x -4 to 4, k = 1 spans -3.5 to 3.5 and k = 2 spans -3 to 3. The
        // rows fall at y 1.5, 4.7 and 7.9, in front of the chest at z -3.3.
        for (int k = 0; k < 3; k++) {
            corps.addOrReplaceChild("plaque" + k,
                    c(64, 12).addBox(-4.0F + k * 0.5F, 0.0F, -0.6F, 8.0F - k, 3.0F, 1.2F),
                    p(0.0F, 1.5F + k * 3.2F, -3.3F, 0.18F, 0.0F, 0.0F));
        }
        for (int s = -1; s <= 1; s += 2) {
            String n = s < 0 ? "_d" : "_g";
            // Each shoulder plate is centred at s * 1.0, the centre of the off-pivot arm box, and
            // rolled s * 0.35, so the two sides mirror each other.
            r.getChild(s < 0 ? "right_arm" : "left_arm").addOrReplaceChild(
                    "epauliere" + n,
                    c(88, 12).addBox(-2.8F, -0.6F, -3.0F, 5.6F, 1.2F, 6.0F),
                    p(s * 1.0F, -2.8F, 0.0F, 0.0F, 0.0F, s * 0.35F));
            r.getChild(s < 0 ? "right_leg" : "left_leg").addOrReplaceChild("rabat" + n,
                    c(64, 20).addBox(-3.2F, 0.0F, -0.5F, 6.4F, 2.5F, 1.0F),
                    p(0.0F, 8.0F, -3.3F, -0.3F, 0.0F, 0.0F));
        }
        return LayerDefinition.create(m, 128, 64);
    }

    // ── Happévoile : cornes, ailerons aux bras, serres aux pieds, arête dans le dos ──
    private static LayerDefinition happevoile() {
        MeshDefinition m = HumanoidArmorModel.createBodyLayer(new CubeDeformation(1.0F));
        PartDefinition r = m.getRoot();
        PartDefinition tete = r.getChild("head");
        for (int s = -1; s <= 1; s += 2) {
            String n = s < 0 ? "_d" : "_g";
            // The tip is the horn's child at y -3.6 on the 4-unit horn. Its own -0.7 pitch adds to
            // the horn's -0.5, bending the tip further.
            PartDefinition corne = tete.addOrReplaceChild("corne" + n,
                    c(64, 0).addBox(-0.6F, -4.0F, -0.6F, 1.2F, 4.0F, 1.2F),
                    p(s * 3.2F, -8.5F, -1.0F, -0.5F, 0.0F, s * 0.35F));
            corne.addOrReplaceChild("pointe" + n,
                    c(70, 0).addBox(-0.4F, -3.0F, -0.4F, 0.8F, 3.0F, 0.8F),
                    p(0.0F, -3.6F, 0.0F, -0.7F, 0.0F, 0.0F));
            PartDefinition bras = r.getChild(s < 0 ? "right_arm" : "left_arm");
            // A box 0 units wide in x is a flat plane in y and z, so the 8 by 6 fin has no
            // thickness. At x -3.2 or 3.2 it lies just past the outer face of the inflated arm,
            // which spans -4 to 2 on the right and -2 to 4 on the left.
            bras.addOrReplaceChild("aileron" + n,
                    c(64, 16).addBox(0.0F, -1.0F, 0.0F, 0.0F, 8.0F, 6.0F),
                    p(s * 3.2F, -1.5F, 1.0F, 0.15F, s * 0.25F, 0.0F));
            PartDefinition jambe = r.getChild(s < 0 ? "right_leg" : "left_leg");
            // k runs -1, 0, 1, so the three talons sit at x -1.3, 0 and 1.3 and yaw -0.25, 0 and
            // 0.25, fanning apart. k also goes into the name, which gives names such as serre-1_d.
            for (int k = -1; k <= 1; k++) {
                jambe.addOrReplaceChild("serre" + k + n,
                        c(76, 0).addBox(-0.35F, -0.35F, -2.2F, 0.7F, 0.7F, 2.2F),
                        p(k * 1.3F, 11.6F, -3.0F, 0.35F, k * 0.25F, 0.0F));
            }
        }
        // The 1.6-unit depth starts at z 2.6, so 1.2 units stick out past the inflated back face
        // at z 3. The fin runs 10 units down from y 1.
        r.getChild("body").addOrReplaceChild("arete",
                c(80, 8).addBox(-0.6F, 0.0F, 0.0F, 1.2F, 10.0F, 1.6F),
                p(0.0F, 1.0F, 2.6F, 0.0F, 0.0F, 0.0F));
        return LayerDefinition.create(m, 128, 64);
    }

    // ── Bourrebouche : oreilles, manchettes, chaussons et col ────────────────────────
    private static LayerDefinition bourrebouche() {
        MeshDefinition m = HumanoidArmorModel.createBodyLayer(new CubeDeformation(1.0F));
        PartDefinition r = m.getRoot();
        PartDefinition tete = r.getChild("head");
        for (int s = -1; s <= 1; s += 2) {
            String n = s < 0 ? "_d" : "_g";
            tete.addOrReplaceChild("oreille" + n,
                    c(64, 0).addBox(-1.5F, -3.0F, -0.5F, 3.0F, 3.0F, 1.0F),
                    p(s * 3.5F, -9.0F, 0.0F, 0.0F, 0.0F, s * 0.3F));
            // Cuffs and slippers use the same 5.6 by 5.6 box and the same texture origin (64, 24),
            // so they show the same texels. Cuffs are centred at s * 1.0 to match the off-pivot
            // arm box; slippers use x 0 because leg boxes are centred.
            r.getChild(s < 0 ? "right_arm" : "left_arm").addOrReplaceChild("manchette" + n,
                    c(64, 24).addBox(-2.8F, 0.0F, -2.8F, 5.6F, 2.0F, 5.6F),
                    p(s * 1.0F, 7.0F, 0.0F, 0.0F, 0.0F, 0.0F));
            r.getChild(s < 0 ? "right_leg" : "left_leg").addOrReplaceChild("chausson" + n,
                    c(64, 24).addBox(-2.8F, 0.0F, -2.8F, 5.6F, 2.0F, 5.6F),
                    p(0.0F, 9.6F, 0.0F, 0.0F, 0.0F, 0.0F));
        }
        // Same x and z footprint as the rodeur collet, but 3.6 tall and moved down 0.6, so it
        // spans y -1.2 to 2.4.
        r.getChild("body").addOrReplaceChild("col",
                c(64, 8).addBox(-5.4F, -1.8F, -3.4F, 10.8F, 3.6F, 6.8F),
                p(0.0F, 0.6F, 0.0F, 0.0F, 0.0F, 0.0F));
        return LayerDefinition.create(m, 128, 64);
    }

    // ── Carapince : dôme dur, dards de nuque, cuirasse en plaques ────────────────────
    private static LayerDefinition carapince() {
        MeshDefinition m = HumanoidArmorModel.createBodyLayer(new CubeDeformation(1.0F));
        PartDefinition r = m.getRoot();
        PartDefinition tete = r.getChild("head");
        // The dome is 9 wide and 10 deep, moved 0.3 toward the back. Its box y -3 to 0 at offset
        // -8.2 spans y -11.2 to -8.2, reaching 0.8 into the helmet top at -9.
        tete.addOrReplaceChild("dome",
                c(64, 0).addBox(-4.5F, -3.0F, -5.0F, 9.0F, 3.0F, 10.0F),
                p(0.0F, -8.2F, 0.3F, 0.0F, 0.0F, 0.0F));
        for (int s = -1; s <= 1; s += 2) {
            // The nape darts sit at y -10, z 2.5 toward the back of the head. A -1.05 rad pitch
            // tips the 4-unit spike far from upright, and s * 0.2 splays the pair.
            tete.addOrReplaceChild(s < 0 ? "dard_d" : "dard_g",
                    c(104, 0).addBox(-0.5F, -4.0F, -0.5F, 1.0F, 4.0F, 1.0F),
                    p(s * 2.6F, -10.0F, 2.5F, -1.05F, 0.0F, s * 0.2F));
        }
        PartDefinition corps = r.getChild("body");
        // Same centring rule as the guettemare plates, one unit wider: x -4.5 to 4.5, -4 to 4 and
        // -3.5 to 3.5, at y 1.0, 4.3 and 7.6.
        for (int k = 0; k < 3; k++) {
            corps.addOrReplaceChild("segment" + k,
                    c(64, 14).addBox(-4.5F + k * 0.5F, 0.0F, -1.0F, 9.0F - k, 3.0F, 1.0F),
                    p(0.0F, 1.0F + k * 3.3F, -3.0F, 0.12F, 0.0F, 0.0F));
        }
        corps.addOrReplaceChild("crete_dos",
                c(88, 14).addBox(-1.0F, 0.0F, 0.0F, 2.0F, 9.0F, 1.0F),
                p(0.0F, 1.0F, 3.0F, 0.0F, 0.0F, 0.0F));
        for (int s = -1; s <= 1; s += 2) {
            String n = s < 0 ? "_d" : "_g";
            PartDefinition bras = r.getChild(s < 0 ? "right_arm" : "left_arm");
            // The plate is kept in ep so the shoulder dart can be its child and inherit the
            // plate's s * 0.3 roll.
            PartDefinition ep = bras.addOrReplaceChild("epauliere" + n,
                    c(64, 20).addBox(-3.0F, -1.0F, -3.0F, 6.0F, 2.0F, 6.0F),
                    p(s * 1.0F, -2.9F, 0.0F, 0.0F, 0.0F, s * 0.3F));
            // This offset is measured in the plate's rotated frame. The dart's own s * 0.5 roll
            // adds to the plate's s * 0.3, giving 0.8 rad in total on each side with mirrored
            // sign.
            ep.addOrReplaceChild("dard_epaule" + n,
                    c(104, 0).addBox(-0.5F, -4.0F, -0.5F, 1.0F, 4.0F, 1.0F),
                    p(s * 1.2F, -0.6F, 1.0F, -0.4F, 0.0F, s * 0.5F));
            // The spur is built along -y from its base, and a -2.1 rad pitch turns it more than a
            // quarter turn. It therefore no longer stands upright at the heel, at z 3.2 behind the
            // leg.
            r.getChild(s < 0 ? "right_leg" : "left_leg").addOrReplaceChild("eperon" + n,
                    c(104, 0).addBox(-0.5F, -4.0F, -0.5F, 1.0F, 4.0F, 1.0F),
                    p(0.0F, 11.0F, 3.2F, -2.1F, 0.0F, 0.0F));
        }
        return LayerDefinition.create(m, 128, 64);
    }

    // ── Sucorail : anneaux et ventouses ────────────────────────────────────────────
    private static LayerDefinition sucorail() {
        MeshDefinition m = HumanoidArmorModel.createBodyLayer(new CubeDeformation(1.0F));
        PartDefinition r = m.getRoot();
        PartDefinition tete = r.getChild("head");
        // This ring belongs to the head, not the body, so it turns with the head. Its 10 by 10
        // footprint matches the inflated head box, and at y -0.6 it wraps the helmet's lower edge.
        tete.addOrReplaceChild("col",
                c(64, 0).addBox(-5.0F, -1.5F, -5.0F, 10.0F, 3.0F, 10.0F),
                p(0.0F, -0.6F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The box z -1 to 0 at offset -4.8 spans z -5.8 to -4.8, so the sucker sits across the
        // helmet's front face at z -5, 6 units above the ring.
        tete.addOrReplaceChild("ventouse_front",
                c(104, 0).addBox(-2.0F, -2.0F, -1.0F, 4.0F, 4.0F, 1.0F),
                p(0.0F, -6.0F, -4.8F, 0.0F, 0.0F, 0.0F));
        PartDefinition corps = r.getChild("body");
        // Three rings sit at y 2.5, 5.9 and 9.3, each exactly the inflated body's 10 by 6
        // footprint.
        for (int k = 0; k < 3; k++) {
            corps.addOrReplaceChild("anneau" + k,
                    c(64, 14).addBox(-5.0F, 0.0F, -3.0F, 10.0F, 1.0F, 6.0F),
                    p(0.0F, 2.5F + k * 3.4F, 0.0F, 0.0F, 0.0F, 0.0F));
        }
        for (int s = -1; s <= 1; s += 2) {
            String n = s < 0 ? "_d" : "_g";
            PartDefinition bras = r.getChild(s < 0 ? "right_arm" : "left_arm");
            for (int k = 0; k < 2; k++) {
                // Arm rings sit at y 1.5 and 5.5, centred on the arm box at s * 1.0. The leg rings
                // below use x 0 because leg boxes are centred on their pivot, and sit at y 3 and
                // 8.
                bras.addOrReplaceChild("anneau_bras" + k + n,
                        c(64, 22).addBox(-2.5F, 0.0F, -2.5F, 5.0F, 1.0F, 5.0F),
                        p(s * 1.0F, 1.5F + k * 4.0F, 0.0F, 0.0F, 0.0F, 0.0F));
            }
            bras.addOrReplaceChild("ventouse_bras" + n,
                    c(104, 0).addBox(-2.0F, -2.0F, -1.0F, 4.0F, 4.0F, 1.0F),
                    p(s * 1.0F, 7.5F, -2.6F, 0.0F, 0.0F, 0.0F));
            PartDefinition jambe = r.getChild(s < 0 ? "right_leg" : "left_leg");
            for (int k = 0; k < 2; k++) {
                jambe.addOrReplaceChild("anneau_jambe" + k + n,
                        c(64, 22).addBox(-2.5F, 0.0F, -2.5F, 5.0F, 1.0F, 5.0F),
                        p(0.0F, 3.0F + k * 5.0F, 0.0F, 0.0F, 0.0F, 0.0F));
            }
        }
        return LayerDefinition.create(m, 128, 64);
    }

    // ── Feutrées : repliures et semelles de feutre ─────────────────────────────────
    private static LayerDefinition feutrees() {
        // Only the legs get extras; head, body and arms keep just their inflated boxes. Both
        // pieces are centred on the leg pivot, so s only picks the leg and the suffix.
        MeshDefinition m = HumanoidArmorModel.createBodyLayer(new CubeDeformation(1.0F));
        PartDefinition r = m.getRoot();
        for (int s = -1; s <= 1; s += 2) {
            String n = s < 0 ? "_d" : "_g";
            PartDefinition jambe = r.getChild(s < 0 ? "right_leg" : "left_leg");
            jambe.addOrReplaceChild("revers" + n,
                    c(64, 0).addBox(-3.0F, -1.5F, -3.0F, 6.0F, 3.0F, 6.0F),
                    p(0.0F, 7.5F, 0.0F, 0.0F, 0.0F, 0.0F));
            // The sole spans y 12.2 to 13.2, under the leg box bottom at 12. It runs from z -3.5
            // to 2.5, so it juts one unit further forward than back.
            jambe.addOrReplaceChild("semelle" + n,
                    c(64, 10).addBox(-2.5F, 0.0F, -3.5F, 5.0F, 1.0F, 6.0F),
                    p(0.0F, 12.2F, 0.0F, 0.0F, 0.0F, 0.0F));
        }
        return LayerDefinition.create(m, 128, 64);
    }

    // ── Mille-Gueule : plaques dentées, crochets, plaques d'écailles ─────────────────
    private static LayerDefinition milleGueule() {
        MeshDefinition m = HumanoidArmorModel.createBodyLayer(new CubeDeformation(1.0F));
        PartDefinition r = m.getRoot();
        PartDefinition tete = r.getChild("head");
        // Three head plates, overlapping like shingles: k = 0, 1, 2 moves them from z -2.8 through
        // 0 to 2.8, lowers each by 0.3 from y -8.4, and steps the pitch from -0.15 through 0 to
        // 0.15.
        for (int k = 0; k < 3; k++) tete.addOrReplaceChild("plaque_tete" + k,
                c(64, 0).addBox(-4.5F, -2.0F, -1.5F, 9.0F, 2.0F, 3.0F),
                p(0.0F, -8.4F + k * 0.3F, -2.8F + k * 2.8F, -0.15F + k * 0.15F, 0.0F, 0.0F));
        for (int s = -1; s <= 1; s += 2) {
            // Each fang hangs from y -2 at the front of the face (z -4.8). Its box grows 4 units
            // along +y, which is downward, and it is rolled s * 0.25.
            PartDefinition cr = tete.addOrReplaceChild(s < 0 ? "crochet_d" : "crochet_g",
                    c(104, 0).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 4.0F, 1.0F),
                    p(s * 3.2F, -2.0F, -4.8F, -0.35F, 0.0F, s * 0.25F));
            // The point is the fang's child at y 3.6, near the end of the 4-unit fang. It rolls -s
            // * 0.9, against the fang's own s * 0.25, which hooks it.
            cr.addOrReplaceChild(s < 0 ? "pointe_d" : "pointe_g",
                    c(104, 0).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 3.0F, 1.0F),
                    p(0.0F, 3.6F, 0.0F, 0.0F, 0.0F, -s * 0.9F));
        }
        PartDefinition corps = r.getChild("body");
        // Four back plates sit at y 0.6, 3.5, 6.4 and 9.3 on the back face at z 3, each pitched
        // 0.3. The three belly rings after them sit at y 4, 6.6 and 9.2 on the front at z -2.9.
        for (int k = 0; k < 4; k++) corps.addOrReplaceChild("plaque_dos" + k,
                c(64, 6).addBox(-4.5F, 0.0F, -1.0F, 9.0F, 2.0F, 2.0F),
                p(0.0F, 0.6F + k * 2.9F, 3.0F, 0.3F, 0.0F, 0.0F));
        for (int k = 0; k < 3; k++) corps.addOrReplaceChild("anneau_ventre" + k,
                c(64, 12).addBox(-4.5F, 0.0F, -0.5F, 9.0F, 1.0F, 1.0F),
                p(0.0F, 4.0F + k * 2.6F, -2.9F, 0.0F, 0.0F, 0.0F));
        for (int s = -1; s <= 1; s += 2) {
            String n = s < 0 ? "_d" : "_g";
            PartDefinition bras = r.getChild(s < 0 ? "right_arm" : "left_arm");
            // Two stacked shoulder plates per arm. k = 0 sits at y -2.6 with roll s * 0.35; k = 1
            // sits two units lower with roll s * 0.2, so the lower plate lies flatter.
            for (int k = 0; k < 2; k++) bras.addOrReplaceChild("epauliere" + k + n,
                    c(64, 16).addBox(-2.5F, -1.0F, -2.5F, 5.0F, 2.0F, 5.0F),
                    p(s * 1.0F, -2.6F + k * 2.0F, 0.0F, 0.0F, 0.0F, s * (0.35F - k * 0.15F)));
            // The ankle band reuses the shoulder plates' box and texture origin (64, 16), centred
            // on the leg at y 9.5.
            r.getChild(s < 0 ? "right_leg" : "left_leg").addOrReplaceChild("cheville" + n,
                    c(64, 16).addBox(-2.5F, -1.0F, -2.5F, 5.0F, 2.0F, 5.0F),
                    p(0.0F, 9.5F, 0.0F, 0.0F, 0.0F, 0.0F));
        }
        return LayerDefinition.create(m, 128, 64);
    }

    // ── Masque-Voile : filtre respiratoire, calotte et voiles ──────────────────────
    private static LayerDefinition masqueVoile() {
        MeshDefinition m = HumanoidArmorModel.createBodyLayer(new CubeDeformation(1.0F));
        // Every extra hangs from the head, so the whole mask follows head rotation. Body, arms and
        // legs keep only their inflated boxes.
        PartDefinition tete = m.getRoot().getChild("head");
        // The filter box spans z -6.3 to -4.3 once offset, so it crosses the helmet's front face
        // at z -5 on the lower face at y -2.2.
        tete.addOrReplaceChild("filtre",
                c(104, 0).addBox(-3.0F, -1.5F, -1.5F, 6.0F, 3.0F, 2.0F),
                p(0.0F, -2.2F, -4.8F, 0.0F, 0.0F, 0.0F));
        tete.addOrReplaceChild("calotte",
                c(64, 0).addBox(-3.5F, -2.0F, -3.5F, 7.0F, 2.0F, 7.0F),
                p(0.0F, -8.6F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The nape veil is 9 wide and 6 long, hanging from y -6 behind the head at z 4.6, and is
        // pitched 0.25 rad.
        tete.addOrReplaceChild("voile_nuque",
                c(64, 10).addBox(-4.5F, 0.0F, -0.5F, 9.0F, 6.0F, 1.0F),
                p(0.0F, -6.0F, 4.6F, 0.25F, 0.0F, 0.0F));
        for (int s = -1; s <= 1; s += 2) {
            // The side veils sit at x -4.7 and 4.7, so each 1-unit-thick box crosses a helmet side
            // face at -5 or 5. Each is rolled s * 0.18, in mirror.
            tete.addOrReplaceChild(s < 0 ? "voile_d" : "voile_g",
                    c(88, 10).addBox(-0.5F, 0.0F, -3.0F, 1.0F, 5.0F, 6.0F),
                    p(s * 4.7F, -5.0F, 0.5F, 0.0F, 0.0F, s * 0.18F));
        }
        return LayerDefinition.create(m, 128, 64);
    }

    // ── Membrane : ailerons et griffes aux pieds ───────────────────────────────────
    private static LayerDefinition membrane() {
        // Only the legs get extras. The fins sit at x -2.6 and 2.6, rolled s * 0.45 and pitched
        // 0.35. The claws sit at x -1.3, 0 and 1.3, y 12.3, at the toe front; they are not
        // mirrored because the leg box is centred.
        MeshDefinition m = HumanoidArmorModel.createBodyLayer(new CubeDeformation(1.0F));
        PartDefinition r = m.getRoot();
        for (int s = -1; s <= 1; s += 2) {
            String n = s < 0 ? "_d" : "_g";
            PartDefinition jambe = r.getChild(s < 0 ? "right_leg" : "left_leg");
            jambe.addOrReplaceChild("aileron" + n,
                    c(64, 0).addBox(-0.5F, -4.0F, -1.0F, 1.0F, 4.0F, 5.0F),
                    p(s * 2.6F, 11.0F, 0.0F, 0.35F, 0.0F, s * 0.45F));
            for (int k = 0; k < 3; k++) {
                jambe.addOrReplaceChild("griffe" + k + n,
                        c(80, 0).addBox(-0.5F, -0.5F, -2.0F, 1.0F, 1.0F, 2.0F),
                        p(-1.3F + k * 1.3F, 12.3F, -2.8F, 0.35F, 0.0F, 0.0F));
            }
        }
        return LayerDefinition.create(m, 128, 64);
    }

    // ── Kéraunite : l'orage mis en armure ──────────────────────────────────────────
    private static LayerDefinition keraunite() {
        // Each part is written out separately here, with no side loop. Every right-hand part (_d)
        // must be kept in step by hand with its left twin, whose x offset and z roll have the
        // opposite sign. For example, nuage0 is at x -1 with roll -0.25 on the right and x 1 with
        // roll 0.25 on the left.
        MeshDefinition m = HumanoidArmorModel.createBodyLayer(new CubeDeformation(1.0F));
        PartDefinition r = m.getRoot();
        r.getChild("head").addOrReplaceChild("ker_crete",
                c(64, 0).addBox(-1.0F, -3.0F, -5.0F, 2.0F, 3.0F, 10.0F),
                p(0.0F, -8.6F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The rod's box y -6 to 0 at offset -11.4 spans y -17.4 to -11.4. ker_pointe is placed at
        // y -17 on the same x and z, so the point sits on the rod's top.
        r.getChild("head").addOrReplaceChild("ker_paratonnerre",
                c(86, 41).addBox(-0.5F, -6.0F, -0.5F, 1.0F, 6.0F, 1.0F),
                p(0.0F, -11.4F, 1.0F, 0.0F, 0.0F, 0.0F));
        // The cube is rotated about both x and y, so it is shown tilted rather than face-on. Its
        // box spans y -19 to -17 above the top of the rod.
        r.getChild("head").addOrReplaceChild("ker_pointe",
                c(120, 41).addBox(-1.0F, -2.0F, -1.0F, 2.0F, 2.0F, 2.0F),
                p(0.0F, -17.0F, 1.0F, 0.6155F, 0.7854F, 0.0F));
        r.getChild("head").addOrReplaceChild("ker_paratonnerre_lat_d",
                c(112, 41).addBox(-0.5F, -4.0F, -0.5F, 1.0F, 4.0F, 1.0F),
                p(-4.3F, -8.4F, -1.0F, -0.2F, 0.0F, -0.55F));
        r.getChild("head").addOrReplaceChild("ker_paratonnerre_lat_g",
                c(112, 41).addBox(-0.5F, -4.0F, -0.5F, 1.0F, 4.0F, 1.0F),
                p(4.3F, -8.4F, -1.0F, -0.2F, 0.0F, 0.55F));
        // The visor bar is 10 wide across the face at y -5.3 and z -5.3, just in front of the
        // helmet face at -5. The cheek plates after it sit at x -5.1 and 5.1, just outside the
        // helmet sides, and the nape plate sits behind at z 5.3.
        r.getChild("head").addOrReplaceChild("ker_visiere",
                c(84, 49).addBox(-5.0F, -1.0F, -0.5F, 10.0F, 2.0F, 1.0F),
                p(0.0F, -5.3F, -5.3F, 0.0F, 0.0F, 0.0F));
        r.getChild("head").addOrReplaceChild("ker_joue_d",
                c(76, 13).addBox(-0.5F, 0.0F, -2.0F, 1.0F, 4.0F, 5.0F),
                p(-5.1F, -4.2F, -1.8F, 0.12F, 0.0F, 0.08F));
        r.getChild("head").addOrReplaceChild("ker_joue_g",
                c(76, 13).addBox(-0.5F, 0.0F, -2.0F, 1.0F, 4.0F, 5.0F),
                p(5.1F, -4.2F, -1.8F, 0.12F, 0.0F, -0.08F));
        r.getChild("head").addOrReplaceChild("ker_nuque",
                c(64, 49).addBox(-4.5F, 0.0F, -0.5F, 9.0F, 3.0F, 1.0F),
                p(0.0F, -2.6F, 5.3F, 0.35F, 0.0F, 0.0F));
        r.getChild("body").addOrReplaceChild("ker_pectoral",
                c(92, 32).addBox(-3.5F, 0.0F, -1.0F, 7.0F, 7.0F, 1.0F),
                p(0.0F, 1.6F, -3.0F, 0.06F, 0.0F, 0.0F));
        // Gorget and hem share an 11 by 8 footprint (x -5.5 to 5.5, z -4 to 4) that encloses the
        // inflated body (x -5 to 5, z -3 to 3). The gorget sits at y -0.7 and the hem at 10.7,
        // near the body's bottom.
        r.getChild("body").addOrReplaceChild("ker_gorgerin",
                c(88, 0).addBox(-5.5F, 0.0F, -4.0F, 11.0F, 2.0F, 8.0F),
                p(0.0F, -0.7F, 0.0F, 0.0F, 0.0F, 0.0F));
        r.getChild("body").addOrReplaceChild("ker_ourlet",
                c(88, 13).addBox(-5.5F, 0.0F, -4.0F, 11.0F, 1.0F, 8.0F),
                p(0.0F, 10.7F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The accumulator starts on the back face at z 3 and is 2 deep, spanning y 2.2 to 8.2. The
        // three coils at z 5.3 straddle its outer face at z 5, at y 2.8, 5.0 and 7.2, each with
        // its own texture origin.
        r.getChild("body").addOrReplaceChild("ker_accumulateur",
                c(108, 32).addBox(-2.0F, 0.0F, 0.0F, 4.0F, 6.0F, 2.0F),
                p(0.0F, 2.2F, 3.0F, 0.0F, 0.0F, 0.0F));
        r.getChild("body").addOrReplaceChild("ker_bobine0",
                c(64, 53).addBox(-3.5F, 0.0F, -0.5F, 7.0F, 1.0F, 1.0F),
                p(0.0F, 2.8F, 5.3F, 0.0F, 0.0F, 0.0F));
        r.getChild("body").addOrReplaceChild("ker_bobine1",
                c(80, 53).addBox(-3.5F, 0.0F, -0.5F, 7.0F, 1.0F, 1.0F),
                p(0.0F, 5.0F, 5.3F, 0.0F, 0.0F, 0.0F));
        r.getChild("body").addOrReplaceChild("ker_bobine2",
                c(96, 53).addBox(-3.5F, 0.0F, -0.5F, 7.0F, 1.0F, 1.0F),
                p(0.0F, 7.2F, 5.3F, 0.0F, 0.0F, 0.0F));
        // Three cloud pads per shoulder, smaller and higher each time: 7 by 7 at y -3, 5 by 6 at
        // -4.6, then 3 by 4 at -5.7. Each is pushed further out in x (1, 1.7, 2.7) and rolled
        // harder (0.25, 0.35, 0.5), with the sign flipped per side.
        r.getChild("right_arm").addOrReplaceChild("ker_nuage0_d",
                c(64, 23).addBox(-3.5F, -1.0F, -3.5F, 7.0F, 2.0F, 7.0F),
                p(-1.0F, -3.0F, 0.0F, 0.0F, 0.0F, -0.25F));
        r.getChild("left_arm").addOrReplaceChild("ker_nuage0_g",
                c(64, 23).addBox(-3.5F, -1.0F, -3.5F, 7.0F, 2.0F, 7.0F),
                p(1.0F, -3.0F, 0.0F, 0.0F, 0.0F, 0.25F));
        r.getChild("right_arm").addOrReplaceChild("ker_nuage1_d",
                c(64, 41).addBox(-2.5F, -1.0F, -3.0F, 5.0F, 2.0F, 6.0F),
                p(-1.7F, -4.6F, 0.3F, 0.0F, 0.0F, -0.35F));
        r.getChild("left_arm").addOrReplaceChild("ker_nuage1_g",
                c(64, 41).addBox(-2.5F, -1.0F, -3.0F, 5.0F, 2.0F, 6.0F),
                p(1.7F, -4.6F, 0.3F, 0.0F, 0.0F, 0.35F));
        r.getChild("right_arm").addOrReplaceChild("ker_nuage2_d",
                c(90, 41).addBox(-1.5F, -1.0F, -2.0F, 3.0F, 2.0F, 4.0F),
                p(-2.7F, -5.7F, -0.8F, 0.0F, 0.0F, -0.5F));
        r.getChild("left_arm").addOrReplaceChild("ker_nuage2_g",
                c(90, 41).addBox(-1.5F, -1.0F, -2.0F, 3.0F, 2.0F, 4.0F),
                p(2.7F, -5.7F, -0.8F, 0.0F, 0.0F, 0.5F));
        // The shoulder rods start at y -6.2, above the top cloud pad, at x -2.9 and 2.9. They are
        // pitched 0.25 and rolled -0.45 and 0.45 in mirror.
        r.getChild("right_arm").addOrReplaceChild("ker_paratonnerre_ep_d",
                c(116, 41).addBox(-0.5F, -4.0F, -0.5F, 1.0F, 4.0F, 1.0F),
                p(-2.9F, -6.2F, 1.4F, 0.25F, 0.0F, -0.45F));
        r.getChild("left_arm").addOrReplaceChild("ker_paratonnerre_ep_g",
                c(116, 41).addBox(-0.5F, -4.0F, -0.5F, 1.0F, 4.0F, 1.0F),
                p(2.9F, -6.2F, 1.4F, 0.25F, 0.0F, 0.45F));
        // The two bracers differ in box as well as offset: the right box spans local x -1 to 0 and
        // the left 0 to 1. With offsets -4 and 4 they cover x -5 to -4 and 4 to 5. Each lies just
        // outside the outer face of its inflated arm, which spans -4 to 2 on the right and -2 to 4
        // on the left.
        r.getChild("right_arm").addOrReplaceChild("ker_brassard_d",
                c(64, 13).addBox(-1.0F, 0.0F, -2.5F, 1.0F, 5.0F, 5.0F),
                p(-4.0F, 4.5F, 0.0F, 0.0F, 0.0F, 0.0F));
        r.getChild("left_arm").addOrReplaceChild("ker_brassard_g",
                c(64, 13).addBox(0.0F, 0.0F, -2.5F, 1.0F, 5.0F, 5.0F),
                p(4.0F, 4.5F, 0.0F, 0.0F, 0.0F, 0.0F));
        // Each 7 by 8 sole starts at y 12.2, below the leg bottom at 12. The cuffs after it sit at
        // y 8.6, the fins at x -3.3 and 3.3 outside the leg, and the toe caps at z -3.3, in front
        // of the inflated leg front at -3.
        r.getChild("right_leg").addOrReplaceChild("ker_semelle_d",
                c(92, 23).addBox(-3.5F, 0.0F, -4.0F, 7.0F, 1.0F, 8.0F),
                p(0.0F, 12.2F, 0.0F, 0.0F, 0.0F, 0.0F));
        r.getChild("left_leg").addOrReplaceChild("ker_semelle_g",
                c(92, 23).addBox(-3.5F, 0.0F, -4.0F, 7.0F, 1.0F, 8.0F),
                p(0.0F, 12.2F, 0.0F, 0.0F, 0.0F, 0.0F));
        r.getChild("right_leg").addOrReplaceChild("ker_revers_d",
                c(64, 32).addBox(-3.5F, -1.0F, -3.5F, 7.0F, 2.0F, 7.0F),
                p(0.0F, 8.6F, 0.0F, 0.0F, 0.0F, 0.0F));
        r.getChild("left_leg").addOrReplaceChild("ker_revers_g",
                c(64, 32).addBox(-3.5F, -1.0F, -3.5F, 7.0F, 2.0F, 7.0F),
                p(0.0F, 8.6F, 0.0F, 0.0F, 0.0F, 0.0F));
        r.getChild("right_leg").addOrReplaceChild("ker_aileron_d",
                c(104, 41).addBox(-0.5F, -1.0F, -1.0F, 1.0F, 3.0F, 3.0F),
                p(-3.3F, 10.2F, 0.6F, 0.0F, 0.0F, -0.3F));
        r.getChild("left_leg").addOrReplaceChild("ker_aileron_g",
                c(104, 41).addBox(-0.5F, -1.0F, -1.0F, 1.0F, 3.0F, 3.0F),
                p(3.3F, 10.2F, 0.6F, 0.0F, 0.0F, 0.3F));
        r.getChild("right_leg").addOrReplaceChild("ker_embout_d",
                c(106, 49).addBox(-2.5F, 0.0F, -1.0F, 5.0F, 2.0F, 1.0F),
                p(0.0F, 10.6F, -3.3F, 0.0F, 0.0F, 0.0F));
        r.getChild("left_leg").addOrReplaceChild("ker_embout_g",
                c(106, 49).addBox(-2.5F, 0.0F, -1.0F, 5.0F, 2.0F, 1.0F),
                p(0.0F, 10.6F, -3.3F, 0.0F, 0.0F, 0.0F));
        return LayerDefinition.create(m, 128, 64);
    }

    /**
     * Keraunite's own inner layer: the same 0.5 inflation as interieur, plus belt, buckle, tassets
     * and knee parts. It is registered under KERAUNITE_INT instead of the shared INTERIEUR.
     */
    private static LayerDefinition kerauniteInterieur() {
        MeshDefinition m = HumanoidArmorModel.createBodyLayer(new CubeDeformation(0.5F));
        PartDefinition r = m.getRoot();
        // The belt's 10 by 6 footprint encloses the body inflated by 0.5 (9 by 5) and spans y 10.2
        // to 12.2. The buckle after it, at z -3.2, straddles the belt's front face at z -3.
        r.getChild("body").addOrReplaceChild("ker_ceinture",
                c(64, 0).addBox(-5.0F, 0.0F, -3.0F, 10.0F, 2.0F, 6.0F),
                p(0.0F, 10.2F, 0.0F, 0.0F, 0.0F, 0.0F));
        r.getChild("body").addOrReplaceChild("ker_boucle",
                c(116, 0).addBox(-1.5F, 0.0F, -0.5F, 3.0F, 2.0F, 1.0F),
                p(0.0F, 10.4F, -3.2F, 0.0F, 0.0F, 0.0F));
        // The tassets hang from y 11.8 at x -2.4 and 2.4, pitched -0.15 and rolled 0.06 and -0.06
        // in mirror.
        r.getChild("body").addOrReplaceChild("ker_tassette_d",
                c(96, 0).addBox(-2.0F, 0.0F, -0.5F, 4.0F, 4.0F, 1.0F),
                p(-2.4F, 11.8F, -3.0F, -0.15F, 0.0F, 0.06F));
        r.getChild("body").addOrReplaceChild("ker_tassette_g",
                c(96, 0).addBox(-2.0F, 0.0F, -0.5F, 4.0F, 4.0F, 1.0F),
                p(2.4F, 11.8F, -3.0F, -0.15F, 0.0F, -0.06F));
        // The knee plates sit at y 5, 1.8 to 2.8 units in front of the leg pivot, so they cross
        // the 0.5-inflated front face at z -2.5. Each knee spike shares that y and spans z -5.4 to
        // -3.4, 2 units further forward.
        r.getChild("right_leg").addOrReplaceChild("ker_genouillere_d",
                c(106, 0).addBox(-2.0F, -1.5F, -1.0F, 4.0F, 3.0F, 1.0F),
                p(0.0F, 5.0F, -2.8F, 0.0F, 0.0F, 0.0F));
        r.getChild("left_leg").addOrReplaceChild("ker_genouillere_g",
                c(106, 0).addBox(-2.0F, -1.5F, -1.0F, 4.0F, 3.0F, 1.0F),
                p(0.0F, 5.0F, -2.8F, 0.0F, 0.0F, 0.0F));
        r.getChild("right_leg").addOrReplaceChild("ker_pic_genou_d",
                c(64, 8).addBox(-0.5F, -0.5F, -2.0F, 1.0F, 1.0F, 2.0F),
                p(0.0F, 5.0F, -3.4F, 0.0F, 0.0F, 0.0F));
        r.getChild("left_leg").addOrReplaceChild("ker_pic_genou_g",
                c(64, 8).addBox(-0.5F, -0.5F, -2.0F, 1.0F, 1.0F, 2.0F),
                p(0.0F, 5.0F, -3.4F, 0.0F, 0.0F, 0.0F));
        return LayerDefinition.create(m, 128, 64);
    }
}
