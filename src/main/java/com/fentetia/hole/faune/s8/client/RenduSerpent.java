package com.fentetia.hole.faune.s8.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.fentetia.hole.faune.s6.client.RenduS6;
import com.fentetia.hole.faune.s8.SerpentNeige;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** Rendu du SerpentNeige : 14 anneaux de cristal, chaque anneau posé sur
 *  son maillon de la chaîne, orienté vers le maillon précédent, rétréci
 *  selon sa place — et un anneau intermédiaire entre deux maillons, pour
 *  que le corps ne ressemble jamais à des perles isolées. */
public class RenduSerpent extends RenduS6<SerpentNeige> {

    private static final ResourceLocation TEX =
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "textures/entity/hole/serpent_neige_anneau.png");
    /** Couche lumineuse des anneaux. */
    private static final RenderType LUEUR = RenderType.eyes(ResourceLocation.fromNamespaceAndPath(
            "fentetia_hole", "textures/entity/hole/serpent_neige_anneau_lueur.png"));

    private final ModelPart anneau;

    public RenduSerpent(EntityRendererProvider.Context ctx) {
        super(ctx, ModeleSerpent::new, ClientS8.SERPENT, s -> "serpent_neige", 1.0F, 1.0F);
        this.anneau = ctx.bakeLayer(ClientS8.ANNEAU);
    }

    @Override
    public void render(SerpentNeige e, float yaw, float pt, PoseStack pose,
                       MultiBufferSource tampons, int lumiere) {
        super.render(e, yaw, pt, pose, tampons, lumiere);
        // Rings are skipped for an invisible snake even though super.render has already run.
        if (e.isInvisible()) return;

        // Tout se dessine relativement à la position interpolée de l'entité.
        double bx = Mth.lerp(pt, e.xo, e.getX());
        double by = Mth.lerp(pt, e.yo, e.getY());
        double bz = Mth.lerp(pt, e.zo, e.getZ());
        // q holds the previous link. It starts at the entity, so ring 0 faces the body.
        double qx = bx, qy = by, qz = bz;
        // The second argument is fixed at 0, so the overlay depends on the entity's own state
        // only.
        int sur = LivingEntityRenderer.getOverlayCoords(e, 0.0F);
        float ondule = (e.tickCount + pt) * 0.25F;

        for (int i = 0; i < SerpentNeige.ANNEAUX; i++) {
            // Each ring is interpolated by pt, like the entity. The px/ax arrays must hold at
            // least 14 entries.
            double x = Mth.lerp(pt, e.px[i], e.ax[i]);
            double y = Mth.lerp(pt, e.py[i], e.ay[i]);
            double z = Mth.lerp(pt, e.pz[i], e.az[i]);

            // Orientation : l'anneau regarde en direction du voisin précédent.
            double dx = qx - x, dy = qy - y, dz = qz - z;
            // Yaw is in degrees, from atan2(-dx, dz). For a neighbour straight along +z, lac = 0
            // and the Y rotation is 180°.
            float lac = (float) Math.toDegrees(Math.atan2(-dx, dz));
            // Pitch stays in radians, unlike lac. It must go through rotation() and not
            // rotationDegrees().
            float tan = (float) Math.atan2(dy, Math.sqrt(dx * dx + dz * dz));
            float k = SerpentNeige.echelle(i);

            pose.pushPose();
            pose.translate(x - bx, y - by, z - bz);
            pose.mulPose(Axis.YP.rotationDegrees(180.0F - lac));
            pose.mulPose(Axis.XP.rotation(tan));
            // Asleep, the rings stay still. Awake, each rolls ±0.06 rad, 0.7 rad behind the
            // previous ring.
            if (!e.dort()) {
                pose.mulPose(Axis.ZP.rotation(0.06F * Mth.sin(ondule - i * 0.7F)));
            }
            // k is applied before the flip and offset, so the -1.501 shift is scaled too. With k =
            // 0.5 it moves 0.75 blocks.
            pose.scale(k, k, k);
            // Modèle entité natif : Y vers le haut (retourné), -1.5 = le sol.
            pose.scale(-1.0F, -1.0F, 1.0F);
            pose.translate(0.0, -1.501, 0.0);

            // Light is sampled half a block above each ring, so rings in shadow darken
            // individually.
            int l = LevelRenderer.getLightColor(e.level(), BlockPos.containing(x, y + 0.5, z));
            anneau.render(pose, tampons.getBuffer(RenderType.entityCutoutNoCull(TEX)), l, sur);
            // The glow layer uses a fixed light value instead of l, so it does not dim with its
            // surroundings.
            anneau.render(pose, tampons.getBuffer(LUEUR), 15728640, sur);
            pose.popPose();

            // Anneau intermédiaire entre les deux maillons (lien fluide).
            if (i > 0) {
                // The connecting ring is 82 % of the smaller neighbour. With k = 1.0 and a
                // previous k of 0.8, j = 0.656.
                float j = Math.min(k, SerpentNeige.echelle(i - 1)) * 0.82F;
                pose.pushPose();
                // It sits at the midpoint between this link and the previous one.
                pose.translate((x + qx) * 0.5 - bx, (y + qy) * 0.5 - by, (z + qz) * 0.5 - bz);
                // It reuses this ring's orientation and light, but has no wobble and no glow
                // layer.
                pose.mulPose(Axis.YP.rotationDegrees(180.0F - lac));
                pose.mulPose(Axis.XP.rotation(tan));
                // It is flattened to 90 % in y and 60 % in z so it fills the gap without bulging.
                pose.scale(j, j * 0.9F, j * 0.6F);
                pose.scale(-1.0F, -1.0F, 1.0F);
                pose.translate(0.0, -1.501, 0.0);
                anneau.render(pose, tampons.getBuffer(RenderType.entityCutoutNoCull(TEX)), l, sur);
                pose.popPose();
            }
            // q moves forward only after both rings are drawn, so the midpoint above uses the
            // previous link.
            qx = x; qy = y; qz = z;
        }
    }
}
