package com.fentetia.hole.faune.s4.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.fentetia.hole.faune.s4.Tisseuse;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Rendu de la tisseuse : texture {@code tisseuse.png} et couche de lueur
 * émissive {@code tisseuse_lueur.png}.
 *
 * <p>L'orientation de rampeur passe par {@link OrientationRampeur}. Suspendue,
 * elle bascule autour d'un pivot situé à {@link #PIVOT} blocs au-dessus de sa
 * base. Un brin de soie la relie à son ancre quand elle est suspendue, et un
 * second brin la relie à l'entité qu'elle lie.</p>
 *
 * <p>Le culling est ignoré tant qu'elle est liée ou suspendue, pour que les
 * brins restent visibles.</p>
 */
public class RenduTisseuse extends MobRenderer<Tisseuse, ModeleTisseuse> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fentetia_hole", "textures/entity/hole/tisseuse.png");
    private static final RenderType LUEUR = RenderType.eyes(ResourceLocation.fromNamespaceAndPath(
            "fentetia_hole", "textures/entity/hole/tisseuse_lueur.png"));
    /** Soie pâle (texture blanche, teintée par la couleur des sommets). */
    private static final RenderType SOIE = RenderType.entityCutoutNoCull(
            ResourceLocation.withDefaultNamespace("textures/block/white_concrete.png"));

    /** Hauteur (blocs) du pivot dans la pose suspendue. */
    static final float PIVOT = 0.6F;

    public RenduTisseuse(EntityRendererProvider.Context ctx) {
        super(ctx, new ModeleTisseuse(ctx.bakeLayer(ModeleTisseuse.COUCHE)), 0.9F);
        this.addLayer(new EyesLayer<>(this) {
            @Override
            public RenderType renderType() {
                return LUEUR;
            }
        });
    }

    @Override
    public ResourceLocation getTextureLocation(Tisseuse entite) {
        return TEXTURE;
    }

    @Override
    protected void setupRotations(Tisseuse entite, PoseStack pose, float bob,
                                  float lacetCorps, float partialTick, float echelle) {
        // When appliquer returns true, the vanilla rotations and the hanging tilt are both
        // skipped, and only the death roll is added.
        if (OrientationRampeur.appliquer(entite, pose, echelle)) {
            mort(entite, pose, partialTick);
            return;
        }
        super.setupRotations(entite, pose, bob, lacetCorps, partialTick, echelle);
        // Bascule progressive vers la pose suspendue, autour du pivot.
        float a = entite.animSusp;
        // Values at or below 0.001 skip the three pose operations entirely.
        if (a > 0.001F) {
            // Translate, rotate, translate back, so the tilt turns about a point PIVOT blocks up
            // rather than about the base. The angle is 90° × animSusp, so 0.5 gives 45°.
            pose.translate(0.0F, PIVOT, 0.0F);
            pose.mulPose(Axis.XP.rotationDegrees(90.0F * a));
            pose.translate(0.0F, -PIVOT, 0.0F);
        }
    }

    /**
     * Bascule sur le flanc à la mort, selon {@code deathTime} : rotation
     * autour de Z qui atteint 180° en suivant une courbe en racine carrée.
     */
    public static void mort(net.minecraft.world.entity.LivingEntity entite,
                            PoseStack pose, float partialTick) {
        // The guard keeps the square-root argument at zero or above, since deathTime is at least 1
        // and partialTick is never negative.
        if (entite.deathTime > 0) {
            // Example: deathTime 6 with partialTick 0 gives sqrt(5/20 × 1.6) ≈ 0.63, about 114°.
            // The roll reaches 180° once deathTime + partialTick ≥ 13.5.
            float progression = Math.min(1.0F, Mth.sqrt(
                    (entite.deathTime + partialTick - 1.0F) / 20.0F * 1.6F));
            pose.mulPose(Axis.ZP.rotationDegrees(progression * 180.0F));
        }
    }

    @Override
    protected float getFlipDegrees(Tisseuse entite) {
        // This only affects the vanilla death flip on the super.setupRotations path. It matches
        // the 180° that mort reaches.
        return 180.0F;
    }

    @Override
    public boolean shouldRender(Tisseuse entite, net.minecraft.client.renderer.culling.Frustum cadre,
                                double x, double y, double z) {
        // An entity outside the frustum is still drawn while bound or hanging, because a strand
        // can cross the view when the body does not.
        return super.shouldRender(entite, cadre, x, y, z) || entite.lieeId() >= 0 || entite.suspendue();
    }

    @Override
    public void render(Tisseuse entite, float rotYaw, float partialTick, PoseStack pose,
                       MultiBufferSource tampons, int lumiere) {
        // The strands are drawn after super returns, in the same pose-stack frame, whose origin is
        // the entity's interpolated position.
        super.render(entite, rotYaw, partialTick, pose, tampons, lumiere);

        // Position interpolée de l'entité : les brins sont exprimés relativement à elle.
        Vec3 origine = new Vec3(
                Mth.lerp(partialTick, entite.xo, entite.getX()),
                Mth.lerp(partialTick, entite.yo, entite.getY()),
                Mth.lerp(partialTick, entite.zo, entite.getZ()));
        // Every strand end is expressed relative to origine so it lines up with that frame.
        Vec3 filiere = entite.filiere(partialTick).subtract(origine);
        VertexConsumer vc = tampons.getBuffer(SOIE);

        // Soie vers l'ancre, au-dessus.
        float a = entite.animSusp;
        // The anchor strand only appears once the tilt animation is past 0.05.
        if (entite.suspendue() && a > 0.05F) {
            // The top end sits straight above the spinneret, at the anchor's height.
            Vec3 hautPose = new Vec3(filiere.x, entite.ancreY() - origine.y, filiere.z);
            // No strand is drawn if the anchor is at or below the spinneret.
            if (hautPose.y > filiere.y) {
                brin(pose, vc, filiere, hautPose, lumiere, 0.035F);
            }
        }

        // Second brin vers l'entité liée (à mi-hauteur), s'il y en a une.
        LivingEntity liee = entite.liee();
        if (liee != null) {
            // The end point is interpolated like origine so it does not jitter between ticks. It
            // is attached at 55% of the bound entity's height.
            Vec3 cible = new Vec3(
                    Mth.lerp(partialTick, liee.xo, liee.getX()),
                    Mth.lerp(partialTick, liee.yo, liee.getY()) + liee.getBbHeight() * 0.55,
                    Mth.lerp(partialTick, liee.zo, liee.getZ())).subtract(origine);
            brin(pose, vc, filiere, cible, lumiere, 0.03F);
        }
    }

    /** Deux bandes croisées de soie entre deux points, en coords de pose. */
    private static void brin(PoseStack pose, VertexConsumer vc, Vec3 debut, Vec3 fin,
                             int lumiere, float rayon) {
        Vec3 axe = fin.subtract(debut);
        // Strands shorter than 0.01 block (squared length 1e-4) are skipped, which also keeps
        // normalize away from a zero vector.
        if (axe.lengthSqr() < 1.0E-4) {
            return;
        }
        Vec3 u = axe.normalize();
        // Base orthonormée autour de l'axe (repli si l'axe est vertical).
        Vec3 ref = new Vec3(0.0, 1.0, 0.0);
        // The cross product with straight up vanishes when the strand is vertical. The X axis is
        // then perpendicular to it and is used instead.
        Vec3 a1 = u.cross(ref);
        if (a1.lengthSqr() < 1.0E-4) {
            a1 = new Vec3(1.0, 0.0, 0.0);
        } else {
            a1 = a1.normalize();
        }
        // a2 is perpendicular to both u and a1, so the two bands cross at right angles.
        Vec3 a2 = u.cross(a1).normalize();
        PoseStack.Pose p = pose.last();
        float len = (float) axe.length();
        // Each band is 2 × rayon wide, for example 0.07 block for the anchor strand. SOIE is a
        // no-cull type, so both faces show.
        for (Vec3 axeOff : new Vec3[]{a1.scale(rayon), a2.scale(rayon)}) {
            sommet(vc, p, debut.subtract(axeOff), 0.0F, 0.0F, lumiere);
            sommet(vc, p, debut.add(axeOff), 1.0F, 0.0F, lumiere);
            sommet(vc, p, fin.add(axeOff), 1.0F, len, lumiere);
            sommet(vc, p, fin.subtract(axeOff), 0.0F, len, lumiere);
        }
    }

    private static void sommet(VertexConsumer vc, PoseStack.Pose pose, Vec3 pos, float u, float v, int lumiere) {
        // A fixed tint with alpha 230 and a constant upward normal are used, so every strand is
        // shaded alike whatever its direction.
        vc.addVertex(pose, (float) pos.x, (float) pos.y, (float) pos.z)
                .setColor(225, 232, 238, 230)
                .setUv(u * 0.10F, v * 0.10F)   // motif répété tous les 10 blocs le long du brin
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(lumiere)
                .setNormal(pose, 0.0F, 1.0F, 0.0F);
    }
}
