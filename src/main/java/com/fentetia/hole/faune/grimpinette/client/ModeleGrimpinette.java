/*
 * Builds the grimpinette model in code and animates it every frame. creer defines the part tree:
 * the body sits at y = 24 and carries the head (eyelids, two ears), a two-segment tail and four
 * legs, on a 32×32 texture. The constructor fetches the parts by those same names, so any renamed
 * child must change in both places. setupAnim first resets every pose, then derives a speed from
 * the tick-to-tick movement. That speed drives the walk cycle, body roll and tail lift, while
 * ears, tail and blinking run continuously. Finally, e.anim() selects a pose that overrides part
 * of the result.
 */
package com.fentetia.hole.faune.grimpinette.client;

import com.fentetia.hole.HoleMod;
import com.fentetia.hole.faune.grimpinette.Grimpinette;

import java.util.EnumSet;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;

/**
 * Modèle défini dans le code, dans le repère local d'accrochage : la tête regarde vers −Z,
 * {@code corps.y = 24} est la face d'appui. Les poses sont remises à zéro avant chaque animation.
 */
public class ModeleGrimpinette extends HierarchicalModel<Grimpinette> {

    /**
     * Layer key that RenduGrimpinette bakes through ctx.bakeLayer; its mesh comes from creer.
     */
    public static final ModelLayerLocation COUCHE =
            new ModelLayerLocation(HoleMod.id("hole_grimpinette"), "main");

    private final ModelPart racine;
    private final ModelPart corps;
    private final ModelPart tete;
    private final ModelPart paupieres;
    private final ModelPart oreilleG, oreilleD;
    private final ModelPart queue1, queue2;
    /**
     * The order matches noms in creer. Even indices (ag, rg) are the positive-x legs, odd indices
     * the negative-x ones, and setupAnim relies on this parity for signs.
     */
    private final ModelPart[] pattes; // ag, ad, rg, rd

    public ModeleGrimpinette(ModelPart racine) {
        this.racine = racine;
        // Each name must match a child added in creer, otherwise the lookup fails when the model
        // is built.
        this.corps = racine.getChild("corps");
        this.tete = corps.getChild("tete");
        this.paupieres = tete.getChild("paupieres");
        this.oreilleG = tete.getChild("oreille_g");
        this.oreilleD = tete.getChild("oreille_d");
        this.queue1 = corps.getChild("queue1");
        this.queue2 = queue1.getChild("queue2");
        this.pattes = new ModelPart[]{
                corps.getChild("patte_ag"), corps.getChild("patte_ad"),
                corps.getChild("patte_rg"), corps.getChild("patte_rd")};
    }

    public static LayerDefinition creer() {
        MeshDefinition m = new MeshDefinition();
        PartDefinition r = m.getRoot();

        // Corps posé sur la face d'appui.
        PartDefinition corps = r.addOrReplaceChild("corps", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-2, -3.5f, -3, 4, 3, 6), PartPose.offset(0, 24, 0));

        // The head box runs from z = −4 to 0 around a pivot at z = −2.5, so it sticks out ahead of
        // the body toward −Z.
        PartDefinition tete = corps.addOrReplaceChild("tete", CubeListBuilder.create()
                .texOffs(0, 9).addBox(-2.5f, -2.5f, -4, 5, 4, 4), PartPose.offset(0, -2, -2.5f));

        // Paupières fermées = plan sur la face avant (visible au clignement).
        tete.addOrReplaceChild("paupieres", CubeListBuilder.create()
                .texOffs(20, 7).addBox(-2.5f, -1.5f, -4.05f, 5, 2, 0, EnumSet.of(Direction.NORTH)),
                PartPose.ZERO);

        // Oreilles, légèrement écartées.
        tete.addOrReplaceChild("oreille_g", CubeListBuilder.create()
                .texOffs(20, 0).addBox(-0.5f, -2, -0.5f, 1, 2, 1),
                PartPose.offsetAndRotation(1.6f, -2.4f, -1.5f, 0, 0, 0.35f));
        // Right ear: mirrored texture, negated x offset and opposite roll of the left ear.
        tete.addOrReplaceChild("oreille_d", CubeListBuilder.create()
                .texOffs(20, 0).mirror().addBox(-0.5f, -2, -0.5f, 1, 2, 1),
                PartPose.offsetAndRotation(-1.6f, -2.4f, -1.5f, 0, 0, -0.35f));

        // Queue en deux segments, partant vers l'arrière.
        PartDefinition q1 = corps.addOrReplaceChild("queue1", CubeListBuilder.create()
                .texOffs(0, 17).addBox(-1, -1, 0, 2, 2, 4),
                PartPose.offsetAndRotation(0, -2.5f, 2.8f, 0.75f, 0, 0));
        // Attached at z = 3.7, near the end of the 4-long first segment, and pitched further down
        // at 1.2 rad.
        q1.addOrReplaceChild("queue2", CubeListBuilder.create()
                .texOffs(12, 17).addBox(-0.5f, -0.5f, 0, 1, 1, 3),
                PartPose.offsetAndRotation(0, 0, 3.7f, 1.2f, 0, 0));

        // Pattes sur les côtés du corps ; celles de droite sont en miroir.
        float[][] p = {{1.8f, -2.0f}, {-1.8f, -2.0f}, {1.8f, 2.0f}, {-1.8f, 2.0f}};
        // Names pair row by row with p: front rows at z = −2, rear rows at z = +2.
        String[] noms = {"patte_ag", "patte_ad", "patte_rg", "patte_rd"};
        for (int i = 0; i < 4; i++) {
            // Positive x marks the legs on the g side (ag, rg).
            boolean g = p[i][0] > 0;
            CubeListBuilder c = CubeListBuilder.create().texOffs(20, 4);
            // Mirrors the texture for negative-x legs, whose box then spans x −2 to 0 so the leg
            // points outward.
            if (!g) c.mirror();
            // The x offset is scaled to sit at the body's side: 1.8 × 0.55 = 0.99.
            corps.addOrReplaceChild(noms[i], c.addBox(g ? 0 : -2, 0, -0.5f, 2, 1, 1),
                    PartPose.offset(p[i][0] * 0.55f, -1f, p[i][1]));
        }
        return LayerDefinition.create(m, 32, 32);
    }

    @Override
    public ModelPart root() {
        return racine;
    }

    @Override
    public void setupAnim(Grimpinette e, float swing, float swingAmt, float age, float yawTete, float pitchTete) {
        // Needed because several rotations below use += or -=; without the reset they would build
        // up from frame to frame.
        root().getAllParts().forEach(ModelPart::resetPose);

        double dx = e.getX() - e.xo, dy = e.getY() - e.yo, dz = e.getZ() - e.zo;
        // xo/yo/zo hold the previous tick position, so speed is distance per tick × 9, capped at
        // 1. For example, 0.05 blocks per tick gives 0.45, and standing still gives 0, which
        // freezes the legs.
        float speed = (float) Math.min(1.0, Math.sqrt(dx * dx + dy * dy + dz * dz) * 9.0);

        // Amplitude du pivot des pattes.
        final float PANTE = 0.7f;

        // Cycle de marche : diagonales ensemble. Les pattes soulevées se replient (zRot)
        // et pivotent avec l'avance.
        float ph = age * 1.6f;
        for (int i = 0; i < 4; i++) {
            // Legs 0 and 3 (front g, rear d) share phase 0, and legs 1 and 2 share π, so diagonal
            // pairs move together.
            float off = (i == 0 || i == 3) ? 0f : (float) Math.PI;
            float s = Mth.sin(ph + off) * speed;
            pattes[i].yRot = (i % 2 == 0 ? -1 : 1) * s * PANTE;
            // zRot is non-zero only while s is negative, so each leg folds during half of its
            // cycle; the sign flips by side.
            pattes[i].zRot = (i % 2 == 0 ? 1 : -1) * Math.max(0f, -s) * 0.5f;
        }
        corps.zRot = Mth.sin(ph) * 0.06f * speed; // léger roulis à la marche

        // Queue : ondulation continue, relevée avec la vitesse.
        queue1.xRot += Mth.sin(age * 0.11f) * 0.12f + speed * 0.25f;
        // Adding the entity id shifts the tail's phase, so neighbours do not sway in step.
        queue1.yRot = Mth.sin(age * 0.07f + e.getId()) * 0.3f;
        queue2.xRot += Mth.sin(age * 0.13f + 1f) * 0.15f;

        // Oreilles battent doucement.
        oreilleG.zRot += Mth.sin(age * 0.09f) * 0.08f;
        oreilleD.zRot -= Mth.sin(age * 0.09f) * 0.08f;

        // Clignement de paupières ponctuel — phase décalée par l'id.
        int id = e.getId();
        // Eyes close for 3 out of every 90 age units, with the phase shifted by id × 37. For
        // example, id 1 at age 53 gives 90 % 90 = 0, so the eyes are closed.
        boolean ferme = (((int) age + id * 37) % 90) < 3;
        paupieres.visible = ferme;

        // Cases that assign (=) replace the walk, tail and blink values computed above, while +=
        // and -= add to them.
        switch (e.anim()) {
            case 1 -> {
                float sw = Mth.sin(age * 0.12f);
                tete.yRot = sw * 0.7f;                    // balaye du regard
                tete.xRot = -0.15f + Mth.sin(age * 0.05f) * 0.1f;
                oreilleG.zRot += 0.2f;                    // oreilles dressées, en alerte
                oreilleD.zRot -= 0.2f;
            }
            case 2 -> {
                // Tête penchée, patte avant levée, yeux fermés.
                tete.xRot = 0.55f;
                tete.yRot = 0.35f;
                tete.zRot = Mth.sin(age * 0.9f) * 0.15f;
                pattes[0].yRot = -1.1f;
                pattes[0].zRot = 0.6f + Mth.sin(age * 0.9f) * 0.3f;
                paupieres.visible = true;
            }
            case 3 -> {
                // t oscillates between 0 and 1, so the stretch eases in and out.
                float t = (Mth.sin(age * 0.18f) + 1f) * 0.5f;
                // In model space +y points down, so raising corps.y lowers the body toward the
                // support face.
                corps.y += 0.5f * t;
                pattes[0].yRot = -0.9f * t; pattes[1].yRot = 0.9f * t;
                pattes[2].yRot = 0.6f * t;  pattes[3].yRot = -0.6f * t;
                tete.xRot = -0.4f * t;          // tête en arrière
                queue1.xRot -= 0.5f * t;
                // Eyes stay closed only through the top 40 % of the stretch.
                paupieres.visible = t > 0.6f;
            }
            case 4 -> {
                corps.y += 0.6f;                // accroupie
                tete.xRot = 0.25f;
                float br = 1f + Mth.sin(age * 0.12f) * 0.04f; // respiration
                // X and Y scale vary by ±4 % to show breathing.
                corps.xScale = br;
                corps.yScale = br;
                queue1.xRot = 0.2f;
                queue1.yRot = 0.9f;
                queue2.xRot = 0.4f;
                paupieres.visible = true;       // yeux fermés
                oreilleG.zRot += 0.5f;
                oreilleD.zRot -= 0.5f;
            }
            // With no special pose, the head follows 30 % of the requested yaw, e.g. 60° becomes
            // about 0.31 rad.
            default -> tete.yRot = yawTete * Mth.DEG_TO_RAD * 0.3f;
        }
    }
}
