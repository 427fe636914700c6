/*
 * Builds the outer armor meshes for four climber-helmet variants and registers them with
 * NeoForge's layer-definition event. The static initializer maps each name in NOMS to a
 * ModelLayerLocation in EXT as soon as the class loads, so EXT is filled before enregistrer reads
 * it. enregistrer binds each location to the factory that builds its mesh. Each factory starts
 * from the vanilla humanoid armor mesh, empties the hat part, replaces the head with a custom
 * shell, attaches child boxes to it and returns a layer with a 128×64 texture.
 */
package com.fentetia.hole.butin.client;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

public final class ModelesCasqueGrimpeur {
    private ModelesCasqueGrimpeur() {}

    public static final String[] NOMS = {"casque_grimpeur", "casque_grimpeur_solcite", "casque_grimpeur_prismite", "casque_grimpeur_keraunite"};
    /**
     * A LinkedHashMap keeps iteration in NOMS order.
     */
    public static final Map<String, ModelLayerLocation> EXT = new LinkedHashMap<>();
    static { for (String n : NOMS) EXT.put(n, ModelesArmure.couche(n, "exterieur")); }

    /**
     * The literal keys must match NOMS entries exactly. A name added to NOMS gets a location in
     * EXT but no mesh until a matching line is added here.
     */
    public static void enregistrer(EntityRenderersEvent.RegisterLayerDefinitions e) {
        e.registerLayerDefinition(EXT.get("casque_grimpeur"), ModelesCasqueGrimpeur::casque_grimpeurExt);
        e.registerLayerDefinition(EXT.get("casque_grimpeur_solcite"), ModelesCasqueGrimpeur::casque_grimpeur_solciteExt);
        e.registerLayerDefinition(EXT.get("casque_grimpeur_prismite"), ModelesCasqueGrimpeur::casque_grimpeur_prismiteExt);
        e.registerLayerDefinition(EXT.get("casque_grimpeur_keraunite"), ModelesCasqueGrimpeur::casque_grimpeur_kerauniteExt);
    }
    /**
     * u and v are pixel offsets on the 128×64 sheet. A box of size w,h,d uses a UV region 2(d+w)
     * wide and d+h tall. For the solcite lamp at c(114, 0) with size 4.4×4.4×1.4, that region is
     * 11.6 wide and ends at u 125.6, inside 128.
     */
    private static CubeListBuilder c(int u, int v) { return CubeListBuilder.create().texOffs(u, v); }
    /**
     * Offsets are relative to the parent's pivot, and rotations are in radians.
     */
    private static PartPose p(float x, float y, float z, float rx, float ry, float rz) { return PartPose.offsetAndRotation(x, y, z, rx, ry, rz); }

    /** Casque de grimpeur : calotte, bord et visière avant, bourrelet, évents latéraux,
     *  arête sommitale, protège-nuque et jugulaire. */
    static LayerDefinition casque_grimpeurExt() {
        // The 1.0 inflation stays only on the parts this method leaves alone (body, arms, legs).
        // The boxes added below use addBox without a deformation, so they are not inflated.
        MeshDefinition m = HumanoidArmorModel.createBodyLayer(new CubeDeformation(1.0f));
        PartDefinition r = m.getRoot();
        // Replacing hat with an empty builder removes its cube, so only the custom head geometry
        // is drawn.
        r.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);
        // Replacing head drops the vanilla head cube. Every child below is placed in head space.
        // Here the shell spans y -9.2 to -3.6 and x, z -5 to 5.
        PartDefinition tete = r.addOrReplaceChild("head", c(64, 0).addBox(-5, -9.2f, -5, 10, 5.6f, 10), PartPose.offset(0, 0, 0));
        // Child boxes are positioned by pose plus box corner. For the brim, z runs from -5.2-2.2 =
        // -7.4 to -5.2+0.4 = -4.8, so it juts 2.4 past the shell front at z -5. Its y runs from
        // -4.4 to -3.4, just under the shell bottom.
        tete.addOrReplaceChild("bord", c(64, 36).addBox(-5.6f, -0.6f, -2.2f, 11.2f, 1.0f, 2.6f), p(0, -3.8f, -5.2f, 0, 0, 0));
        tete.addOrReplaceChild("vis", c(80, 29).addBox(-4.6f, -1.4f, -0.7f, 9.2f, 2.4f, 1.2f), p(0, -4.6f, -5.5f, 0, 0, 0));
        tete.addOrReplaceChild("lain", c(64, 16).addBox(-5.2f, -0.5f, -5.2f, 10.4f, 1.1f, 10.4f), p(0, -3.5f, 0, 0, 0, 0));

        // Left and right parts are mirrored. The _d part sits at negative x with its box extending
        // toward -x, and the _g part mirrors it on +x, so each stays flush against the outer face
        // of the shell.
        tete.addOrReplaceChild("evt_d", c(68, 29).addBox(-1.3f, -1.2f, -1.6f, 1.3f, 2.0f, 3.2f), p(-5.3f, -7.0f, 0.2f, 0, 0, 0));
        tete.addOrReplaceChild("evt_g", c(68, 29).addBox(0.0f, -1.2f, -1.6f, 1.3f, 2.0f, 3.2f), p(5.3f, -7.0f, 0.2f, 0, 0, 0));
        tete.addOrReplaceChild("rid", c(108, 16).addBox(-1.2f, -1.4f, -3.2f, 2.4f, 1.4f, 6.4f), p(0, -9.4f, 0.2f, 0, 0, 0));
        tete.addOrReplaceChild("nuq", c(94, 36).addBox(-3.5f, -0.7f, 0.0f, 7.0f, 2.0f, 1.6f), p(0, -3.6f, 5.2f, 0, 0, 0));
        // Both straps tilt 0.4 rad about X, and their Z angles have opposite signs (-0.12 and
        // 0.12), which keeps the pair symmetric.
        tete.addOrReplaceChild("jg_d", c(64, 29).addBox(-0.4f, 0.0f, -0.4f, 0.8f, 5.2f, 0.8f), p(-4.4f, -3.2f, 0.6f, 0.4f, 0, -0.12f));
        tete.addOrReplaceChild("jg_g", c(64, 29).addBox(-0.4f, 0.0f, -0.4f, 0.8f, 5.2f, 0.8f), p(4.4f, -3.2f, 0.6f, 0.4f, 0, 0.12f));
        // The buckle sits at y 2.2, below the head origin and near the straps' lower ends.
        // Untilted, those ends would be at -3.2 + 5.2 = 2.0.
        tete.addOrReplaceChild("jb", c(112, 36).addBox(-1.1f, 0.0f, -0.45f, 2.2f, 0.9f, 0.9f), p(0, 2.2f, 1.1f, 0, 0, 0));
        return LayerDefinition.create(m, 128, 64);
    }

    /** Variante solcite : calotte plus haute, lampe frontale avec boîtier arrière,
     *  nervures latérales et jugulaire. */
    static LayerDefinition casque_grimpeur_solciteExt() {
        MeshDefinition m = HumanoidArmorModel.createBodyLayer(new CubeDeformation(1.0f));
        PartDefinition r = m.getRoot();
        r.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);
        // This shell is taller and wider, spanning y -9.8 to -3.6 and x, z -5.2 to 5.2.
        PartDefinition tete = r.addOrReplaceChild("head", c(64, 0).addBox(-5.2f, -9.8f, -5.2f, 10.4f, 6.2f, 10.4f), PartPose.offset(0, 0, 0));
        tete.addOrReplaceChild("bord", c(80, 18).addBox(-5.6f, -0.7f, -2.4f, 11.2f, 1.1f, 2.8f), p(0, -3.7f, -5.3f, 0, 0, 0));
        tete.addOrReplaceChild("vis", c(64, 25).addBox(-4.8f, -1.6f, -0.8f, 9.6f, 2.8f, 1.3f), p(0, -4.8f, -5.6f, 0, 0, 0));
        // lampe frontale
        tete.addOrReplaceChild("lc", c(114, 0).addBox(-2.2f, -2.2f, -0.6f, 4.4f, 4.4f, 1.4f), p(0, -6.8f, -5.6f, 0, 0, 0));
        // The lens spans z -7.5 to -6.2 and the housing spans z -6.2 to -4.8, so the lens sits
        // directly on the housing's front face.
        tete.addOrReplaceChild("lp", c(68, 18).addBox(-1.6f, -1.6f, -1.1f, 3.2f, 3.2f, 1.3f), p(0, -6.8f, -6.4f, 0, 0, 0));
        tete.addOrReplaceChild("lb", c(100, 25).addBox(-1.1f, -0.7f, -0.6f, 2.2f, 1.2f, 1.2f), p(0, -9.4f, -5.4f, 0, 0, 0));

        // Each rib's box runs from 0 to -5.2 above its pose, covering y -14.0 to -8.8. The four
        // ribs differ only in the sign of x and in z at ±2.2.
        tete.addOrReplaceChild("nr_d", c(108, 0).addBox(-0.9f, -5.2f, -0.55f, 0.9f, 5.2f, 1.1f), p(-5.5f, -8.8f, -2.2f, 0, 0, 0));
        tete.addOrReplaceChild("nr_g", c(108, 0).addBox(0.0f, -5.2f, -0.55f, 0.9f, 5.2f, 1.1f), p(5.5f, -8.8f, -2.2f, 0, 0, 0));
        tete.addOrReplaceChild("nr2_d", c(108, 0).addBox(-0.9f, -5.2f, -0.55f, 0.9f, 5.2f, 1.1f), p(-5.5f, -8.8f, 2.2f, 0, 0, 0));
        tete.addOrReplaceChild("nr2_g", c(108, 0).addBox(0.0f, -5.2f, -0.55f, 0.9f, 5.2f, 1.1f), p(5.5f, -8.8f, 2.2f, 0, 0, 0));
        // This box sits behind the shell (z from 5.4) at lamp height, opposite the front lamp.
        tete.addOrReplaceChild("bat", c(88, 25).addBox(-1.8f, -1.5f, 0.0f, 3.6f, 2.4f, 1.6f), p(0, -7.2f, 5.4f, 0, 0, 0));
        tete.addOrReplaceChild("jg_d", c(64, 18).addBox(-0.4f, 0.0f, -0.4f, 0.8f, 5.4f, 0.8f), p(-4.6f, -3.4f, 0.6f, 0.42f, 0, -0.1f));
        tete.addOrReplaceChild("jg_g", c(64, 18).addBox(-0.4f, 0.0f, -0.4f, 0.8f, 5.4f, 0.8f), p(4.6f, -3.4f, 0.6f, 0.42f, 0, 0.1f));
        tete.addOrReplaceChild("jb", c(110, 25).addBox(-1.1f, 0.0f, -0.45f, 2.2f, 0.9f, 0.9f), p(0, 2.3f, 1.1f, 0, 0, 0));
        // Each of the four factories returns the same 128×64 texture size, so all variants share
        // one UV layout size.
        return LayerDefinition.create(m, 128, 64);
    }

    /** Variante prismite : crête étagée sur le crâne, double visière, protections
     *  latérales, protège-nuque et jugulaire. */
    static LayerDefinition casque_grimpeur_prismiteExt() {
        MeshDefinition m = HumanoidArmorModel.createBodyLayer(new CubeDeformation(1.0f));
        PartDefinition r = m.getRoot();
        r.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);
        PartDefinition tete = r.addOrReplaceChild("head", c(64, 0).addBox(-5, -9.4f, -5, 10, 5.6f, 10), PartPose.offset(0, 0, 0));
        // crête étagée sur le dessus du crâne
        tete.addOrReplaceChild("c1", c(104, 0).addBox(-1.1f, -3.6f, -4.0f, 2.2f, 3.6f, 8.0f), p(0, -9.5f, 0.2f, 0, 0, 0));
        tete.addOrReplaceChild("c2", c(80, 16).addBox(-1.6f, -2.2f, -2.2f, 3.2f, 2.2f, 4.4f), p(0, -13.0f, 0.2f, 0, 0, 0));
        tete.addOrReplaceChild("c3", c(90, 28).addBox(-0.7f, -1.6f, -1.2f, 1.4f, 1.6f, 2.4f), p(0, -15.0f, 0.2f, 0, 0, 0));

        tete.addOrReplaceChild("vis", c(102, 16).addBox(-4.8f, -2.0f, -1.6f, 9.6f, 3.4f, 1.9f), p(0, -5.8f, -5.7f, 0, 0, 0));
        // The second visor sits 1.1 further forward (z -6.8) and is smaller than vis, giving a
        // stepped front.
        tete.addOrReplaceChild("vis2", c(100, 28).addBox(-3.6f, -1.2f, -0.8f, 7.2f, 2.2f, 1.0f), p(0, -5.6f, -6.8f, 0, 0, 0));
        // oreillères
        tete.addOrReplaceChild("df_d", c(64, 16).addBox(-1.8f, -4.6f, -3.0f, 1.8f, 5.2f, 6.0f), p(-5.5f, -8.2f, 0.0f, 0, 0, 0));
        tete.addOrReplaceChild("df_g", c(64, 16).addBox(0.0f, -4.6f, -3.0f, 1.8f, 5.2f, 6.0f), p(5.5f, -8.2f, 0.0f, 0, 0, 0));
        tete.addOrReplaceChild("dfb_d", c(64, 28).addBox(-0.8f, -2.0f, -1.2f, 0.8f, 2.4f, 2.4f), p(-7.0f, -7.6f, 0.0f, 0, 0, 0));
        tete.addOrReplaceChild("dfb_g", c(64, 28).addBox(0.0f, -2.0f, -1.2f, 0.8f, 2.4f, 2.4f), p(7.0f, -7.6f, 0.0f, 0, 0, 0));
        tete.addOrReplaceChild("nuq", c(72, 28).addBox(-3.2f, -0.8f, 0.0f, 6.4f, 2.2f, 1.5f), p(0, -3.8f, 5.3f, 0, 0, 0));
        tete.addOrReplaceChild("jg_d", c(98, 16).addBox(-0.4f, 0.0f, -0.4f, 0.8f, 5.3f, 0.8f), p(-4.5f, -3.3f, 0.6f, 0.4f, 0, -0.12f));
        tete.addOrReplaceChild("jg_g", c(98, 16).addBox(-0.4f, 0.0f, -0.4f, 0.8f, 5.3f, 0.8f), p(4.5f, -3.3f, 0.6f, 0.4f, 0, 0.12f));
        tete.addOrReplaceChild("jb", c(118, 28).addBox(-1.1f, 0.0f, -0.45f, 2.2f, 0.9f, 0.9f), p(0, 2.2f, 1.1f, 0, 0, 0));
        return LayerDefinition.create(m, 128, 64);
    }

    /** Variante keraunite : calotte large avec bourrelet, double visière, protections
     *  latérales, arête sommitale, protège-nuque et jugulaire. */
    static LayerDefinition casque_grimpeur_kerauniteExt() {
        MeshDefinition m = HumanoidArmorModel.createBodyLayer(new CubeDeformation(1.0f));
        PartDefinition r = m.getRoot();
        r.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);
        // This is the widest shell of the four, spanning x and z from -5.6 to 5.6.
        PartDefinition tete = r.addOrReplaceChild("head", c(64, 0).addBox(-5.6f, -9.6f, -5.6f, 11.2f, 6.4f, 11.2f), PartPose.offset(0, 0, 0));
        // The rim is 12.4 square, so it overhangs the 11.2 shell by 0.6 on every side at y -4.7 to
        // -2.5.
        tete.addOrReplaceChild("bo", c(64, 19).addBox(-6.2f, -1.3f, -6.2f, 12.4f, 2.2f, 12.4f), p(0, -3.4f, 0, 0, 0, 0));
        tete.addOrReplaceChild("vis", c(98, 35).addBox(-5.0f, -2.0f, -1.3f, 10.0f, 3.4f, 1.7f), p(0, -5.6f, -5.8f, 0, 0, 0));
        tete.addOrReplaceChild("vis2", c(84, 44).addBox(-3.8f, -1.3f, -0.7f, 7.6f, 2.4f, 1.0f), p(0, -5.4f, -6.7f, 0, 0, 0));
        tete.addOrReplaceChild("is_d", c(64, 35).addBox(-1.6f, -3.4f, -2.2f, 1.6f, 4.0f, 4.4f), p(-5.8f, -7.0f, 0, 0, 0, 0));
        tete.addOrReplaceChild("is_g", c(64, 35).addBox(0.0f, -3.4f, -2.2f, 1.6f, 4.0f, 4.4f), p(5.8f, -7.0f, 0, 0, 0, 0));
        tete.addOrReplaceChild("rd", c(78, 35).addBox(-1.4f, -2.0f, -2.4f, 2.8f, 2.0f, 4.8f), p(0, -9.8f, 0, 0, 0, 0));
        tete.addOrReplaceChild("nuq", c(64, 44).addBox(-4.0f, -1.0f, 0.0f, 8.0f, 2.6f, 1.8f), p(0, -3.6f, 5.6f, 0, 0, 0));
        // These straps are slightly thicker (0.9) and tilt less (0.38 rad) than in the other
        // variants. Their Z angles still mirror each other.
        tete.addOrReplaceChild("jg_d", c(94, 35).addBox(-0.45f, 0.0f, -0.45f, 0.9f, 5.4f, 0.9f), p(-4.8f, -3.0f, 0.6f, 0.38f, 0, -0.1f));
        tete.addOrReplaceChild("jg_g", c(94, 35).addBox(-0.45f, 0.0f, -0.45f, 0.9f, 5.4f, 0.9f), p(4.8f, -3.0f, 0.6f, 0.38f, 0, 0.1f));
        tete.addOrReplaceChild("jb", c(102, 44).addBox(-1.2f, 0.0f, -0.5f, 2.4f, 1.0f, 1.0f), p(0, 2.5f, 1.2f, 0, 0, 0));
        return LayerDefinition.create(m, 128, 64);
    }

}
