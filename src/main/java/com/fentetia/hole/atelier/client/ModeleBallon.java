/*
 * Builds and animates a hot-air balloon model on a 128x64 texture. couche() defines two groups
 * under the root: the balloon itself (envelope with six coloured patches, burner, four lines,
 * basket) and a separate mooring group (two ropes with stakes). The constructor looks the parts up
 * by the same child names, so a name changed in one place and not the other breaks the lookup.
 * Each frame setupAnim sets visibility and sway from the entity before renderToBuffer draws the
 * whole tree.
 */
package com.fentetia.hole.atelier.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fentetia.hole.atelier.BallonColis;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** Le ballon colore + son panier + bruleur + suspentes + amarres. */
public class ModeleBallon extends EntityModel<BallonColis> {

    /**
     * The renderer bakes this layer to get the part tree passed to the constructor.
     */
    public static final ModelLayerLocation COUCHE = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_ballon_colis"), "main");

    /**
     * Bounds both the patch children built in couche() and the visibility loop in setupAnim.
     */
    public static final int PIECES = 6;

    /**
     * Rendered whole; hidden children are skipped by ModelPart rendering.
     */
    private final ModelPart racine;
    /**
     * Swayed as one unit, so the patches, burner, lines and basket move together.
     */
    private final ModelPart ballon;
    private final ModelPart amarres;
    /**
     * Cached so setupAnim can toggle each patch without a name lookup every frame.
     */
    private final ModelPart[] pieces = new ModelPart[PIECES];

    public ModeleBallon(ModelPart r) {
        this.racine = r;
        this.ballon = r.getChild("ballon");
        this.amarres = r.getChild("amarres");
        ModelPart env = ballon.getChild("enveloppe");
        // Children piece0 to piece5, matching the names created in couche().
        for (int i = 0; i < PIECES; i++) pieces[i] = env.getChild("piece" + i);
    }

    /** Texture 128x64. */
    public static LayerDefinition couche() {
        MeshDefinition m = new MeshDefinition();
        PartDefinition r = m.getRoot();

        // === Ballon
        PartDefinition b = r.addOrReplaceChild("ballon", CubeListBuilder.create(),
                PartPose.offset(0, 24, 0));

        // The boxes stack from the top at -26 down to the burner seat at -13..-12, all relative to
        // the balloon's offset of 24.
        PartDefinition env = b.addOrReplaceChild("enveloppe", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-7, -23, -7, 14, 7, 14)   // bombement
                .texOffs(0, 21).addBox(-6, -16, -6, 12, 3, 12)  // col
                .texOffs(0, 36).addBox(-6, -25, -6, 12, 2, 12)  // haut
                .texOffs(0, 50).addBox(-4, -26, -4, 8, 1, 8)    // petit chapeau
                .texOffs(32, 50).addBox(-3, -13, -3, 6, 1, 6),  // sous le bruleur
                PartPose.ZERO);

        // 6 pieces de bandes colorees (tournees par quarts de tour autour du bombement)
        for (int i = 0; i < PIECES; i++) {
            // Patches 0-3 sit high at x -4.5..-1.5, y -21.5; patches 4 and 5 sit lower and to the
            // right at x 1..4, y -19. With the quarter-turn rotation, patch 4 shares patch 0's
            // face and patch 5 shares patch 1's. z -7.6 places them just outside the face at z -7.
            float x = i < 4 ? -4.5f : 1.0f;
            float y = i < 4 ? -21.5f : -19.0f;
            env.addOrReplaceChild("piece" + i, CubeListBuilder.create()
                    .texOffs(64, 30).addBox(x, y, -7.6f, 3, 3, 1, new CubeDeformation(-0.2f)),
                    PartPose.rotation(0, (i % 4) * Mth.HALF_PI, 0));
        }

        // bruleur
        b.addOrReplaceChild("bruleur", CubeListBuilder.create()
                .texOffs(72, 20).addBox(-1, -12, -1, 2, 1, 2), PartPose.ZERO);
        // 4 suspentes
        PartDefinition s = b.addOrReplaceChild("suspentes", CubeListBuilder.create(), PartPose.ZERO);
        // Bit 0 of i picks x and bit 1 picks z: i=0 (-2.5,-2.5), 1 (1.5,-2.5), 2 (-2.5,1.5), 3
        // (1.5,1.5). These are symmetric 1-wide corners running from y -12 to -5, the basket's
        // top.
        for (int i = 0; i < 4; i++) {
            float sx = (i & 1) == 0 ? -2.5f : 1.5f;
            float sz = (i & 2) == 0 ? -2.5f : 1.5f;
            s.addOrReplaceChild("s" + i, CubeListBuilder.create()
                    .texOffs(64, 20).addBox(sx, -12, sz, 1, 7, 1), PartPose.ZERO);
        }
        // panier
        b.addOrReplaceChild("nacelle", CubeListBuilder.create()
                .texOffs(64, 0).addBox(-3, -5, -3, 6, 5, 6)
                .texOffs(64, 11).addBox(-3.5f, -5.5f, -3.5f, 7, 1, 7, new CubeDeformation(-0.25f)),
                PartPose.ZERO);

        // === Amarres (invisibles en vol) au sol -> remontant au ballon
        PartDefinition a = r.addOrReplaceChild("amarres", CubeListBuilder.create(),
                PartPose.offset(0, 24, 0));
        // sg mirrors the pair: rope and stake 0 go to the (-,-) corner and 1 to the (+,+) corner,
        // each rope tilted 0.9 rad on x and z toward its stake at ±7.6.
        for (int i = 0; i < 2; i++) {
            float sg = i == 0 ? -1f : 1f;
            a.addOrReplaceChild("corde" + i, CubeListBuilder.create()
                    .texOffs(88, 20).addBox(-0.5f, 0, -0.5f, 1, 9, 1, new CubeDeformation(-0.25f)),
                    PartPose.offsetAndRotation(sg * 3.2f, -4.5f, sg * 3.2f, sg * 0.9f, 0, -sg * 0.9f));
            a.addOrReplaceChild("piquet" + i, CubeListBuilder.create()
                    .texOffs(80, 20).addBox(-0.5f, -1.5f, -0.5f, 1, 2, 1),
                    PartPose.offset(sg * 7.6f, 0.4f, sg * 7.6f));
        }
        // These dimensions must match the texture image so the texOffs coordinates map correctly.
        return LayerDefinition.create(m, 128, 64);
    }

    @Override
    public void setupAnim(BallonColis e, float pas, float vit, float age, float yaw, float pitch) {
        // The moorings show only while moored; the same flag picks the sway amplitude below.
        boolean amarre = e.amarreClient();
        amarres.visible = amarre;
        // Clamped so, for example, a count of 9 shows all 6 patches, while 0 or less shows none.
        int n = Math.min(PIECES, e.odeursClient());
        for (int i = 0; i < PIECES; i++) pieces[i].visible = i < n;
        // le ballon ondule doucement quand il vole, moins quand il est amarre
        float f = amarre ? 0.02f : 0.05f;
        // Amplitude f is in radians (0.02 ≈ 1.1°, 0.05 ≈ 2.9°). The different frequencies keep the
        // x and z tilts out of step; sin(age*0.05) repeats every ≈126 ticks.
        ballon.xRot = Mth.sin(age * 0.05f) * f;
        ballon.zRot = Mth.cos(age * 0.043f) * f;
    }

    @Override
    public void renderToBuffer(PoseStack p, VertexConsumer v, int light, int ov, int col) {
        // Draws both groups from the root.
        racine.render(p, v, light, ov, col);
    }
}
