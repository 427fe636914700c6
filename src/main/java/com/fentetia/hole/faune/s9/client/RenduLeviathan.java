package com.fentetia.hole.faune.s9.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.fentetia.hole.faune.s6.client.RenduS6;
import com.fentetia.hole.faune.s9.AeroLeviathan;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Rendu client de l'Aéro-Léviathan : une colonne de 22 anneaux dont le dernier est la queue.
 *
 * <p>Chaque anneau est posé sur son point du corps, orienté vers le précédent, avec un joint
 * entre les deux et une <b>ondulation sinusoïdale le long du corps</b> hors de l'état 1.
 * Textures avec lueurs émissives. Les ailes {@code aile_d}/{@code aile_g} battent en miroir.</p>
 */
public class RenduLeviathan extends RenduS6<AeroLeviathan> {

    private static RenderType tex(String n) { return RenderType.entityCutoutNoCull(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "textures/entity/hole/" + n + ".png")); }
    private static RenderType lueur(String n) { return RenderType.eyes(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "textures/entity/hole/" + n + ".png")); }

    private static final RenderType ANNEAU = tex("aero_leviathan_anneau");
    private static final RenderType QUEUE = tex("aero_leviathan_queue");
    private static final RenderType ANNEAU_L = lueur("aero_leviathan_anneau_lueur");
    private static final RenderType QUEUE_L = lueur("aero_leviathan_queue_lueur");

    private final ModelPart anneau;
    private final ModelPart queue;
    /** Ailes des deux modèles : [anneau d, anneau g, queue d, queue g]. */
    private final ModelPart[] ailes;
    /**
     * Rest zRot of each wing, read once. Every ring sets zRot to base plus the wave, so offsets
     * never pile up across rings or frames.
     */
    private final float[] base;

    public RenduLeviathan(EntityRendererProvider.Context ctx) {
        super(ctx, ModeleLeviathan::new, ClientS9.LEVIATHAN, s -> "aero_leviathan", 1.0F, AeroLeviathan.ECHELLE);
        this.anneau = ctx.bakeLayer(ClientS9.ANNEAU);
        this.queue = ctx.bakeLayer(ClientS9.QUEUE);
        this.ailes = new ModelPart[] {
                anneau.getChild("corps").getChild("aile_d"), anneau.getChild("corps").getChild("aile_g"),
                queue.getChild("corps").getChild("aile_d"), queue.getChild("corps").getChild("aile_g")};
        this.base = new float[ailes.length];
        for (int i = 0; i < ailes.length; i++) base[i] = ailes[i].zRot;
    }

    /** Incline le corps selon le tangage, autour d'un pivot à 2,2 blocs de hauteur. */
    @Override
    protected void setupRotations(AeroLeviathan e, PoseStack pose, float bob, float lacetCorps, float pt, float echelle) {
        super.setupRotations(e, pose, bob, lacetCorps, pt, echelle);
        // Translate up, rotate, then translate back, so the pitch pivots 2.2 blocks above the
        // feet. Pitch is interpolated by partial ticks.
        pose.translate(0.0D, 2.2D, 0.0D);
        pose.mulPose(Axis.XP.rotationDegrees(-Mth.lerp(pt, e.xRotO, e.getXRot())));
        pose.translate(0.0D, -2.2D, 0.0D);
    }

    @Override
    public void render(AeroLeviathan e, float lacet, float pt, PoseStack pose, MultiBufferSource tampons, int lumiere) {
        super.render(e, lacet, pt, pose, tampons, lumiere);
        if (e.isInvisible()) return;

        // The entity's interpolated position. Every ring is placed relative to it, because the
        // pose is centred on the entity.
        double bx = Mth.lerp(pt, e.xo, e.getX()), by = Mth.lerp(pt, e.yo, e.getY()), bz = Mth.lerp(pt, e.zo, e.getZ());
        // The previous point starts at the entity itself, so ring 0 faces the entity and the joint
        // for ring 0 sits between them.
        double qx = bx, qy = by, qz = bz;
        int sur = LivingEntityRenderer.getOverlayCoords(e, 0.0F);
        boolean nage = e.etat() != 1;
        // Phase in ticks plus partial ticks, so the wave runs smoothly between ticks.
        float ondule = (e.tickCount + pt) * 0.08F;
        float s = AeroLeviathan.ECHELLE;
        int n = AeroLeviathan.ANNEAUX;

        for (int i = 0; i < n; i++) {
            double x = Mth.lerp(pt, e.px[i], e.ax[i]);
            double y = Mth.lerp(pt, e.py[i], e.ay[i]);
            double z = Mth.lerp(pt, e.pz[i], e.az[i]);
            double dx = qx - x, dy = qy - y, dz = qz - z;
            // Yaw is in degrees and pitch in radians, matching rotationDegrees and rotation below.
            float lac = (float) Math.toDegrees(Math.atan2(-dx, dz));
            float tan = (float) Math.atan2(dy, Math.sqrt(dx * dx + dz * dz));
            float k = AeroLeviathan.echelle(i) * s;
            boolean bout = i == n - 1;
            ModelPart m = bout ? queue : anneau;
            // Light is sampled per ring, 2 blocks above its point, so far rings are lit where they
            // are.
            int l = LevelRenderer.getLightColor(e.level(), BlockPos.containing(x, y + 2.0D, z));

            pose.pushPose();
            pose.translate(x - bx, y - by, z - bz);
            pose.mulPose(Axis.YP.rotationDegrees(180.0F - lac));
            pose.mulPose(Axis.XP.rotation(tan));
            // Ondulation latérale le long du corps, décalée d'un anneau à l'autre
            if (nage) pose.mulPose(Axis.ZP.rotation(0.05F * Mth.sin(ondule - i * 0.45F)));
            // Ailes : battement plus ample en nage, renforcé dans l'état 3
            float amp = (nage ? 0.16F : 0.03F) * (e.etat() == 3 ? 1.8F : 1.0F);
            float onde = amp * Mth.sin(ondule * 1.4F - i * 0.6F);
            // Even indices are right wings and odd indices are left wings, following the order of
            // ailes. These ModelParts are shared, so the wave must be set before each render.
            for (int a = 0; a < ailes.length; a++) ailes[a].zRot = base[a] + (a % 2 == 0 ? onde : -onde);
            pose.scale(k, k, k);
            // Same flip and offset as a living-entity model, so the ring sits on its point.
            pose.scale(-1.0F, -1.0F, 1.0F);
            pose.translate(0.0D, -1.501D, 0.0D);
            m.render(pose, tampons.getBuffer(bout ? QUEUE : ANNEAU), l, sur);
            // The glow layer uses a fixed light value, not the sampled one.
            m.render(pose, tampons.getBuffer(bout ? QUEUE_L : ANNEAU_L), 15728640, sur);
            pose.popPose();

            // Joint entre cet anneau et le précédent, à la plus petite des deux tailles
            float j = Math.min(k, (i == 0 ? 1.0F : AeroLeviathan.echelle(i - 1)) * s) * 0.85F;
            pose.pushPose();
            pose.translate((x + qx) * 0.5D - bx, (y + qy) * 0.5D - by, (z + qz) * 0.5D - bz);
            pose.mulPose(Axis.YP.rotationDegrees(180.0F - lac));
            pose.mulPose(Axis.XP.rotation(tan));
            // Flattened depth-wise, so the joint is thinner than the rings.
            pose.scale(j, j * 0.9F, j * 0.6F);
            pose.scale(-1.0F, -1.0F, 1.0F);
            pose.translate(0.0D, -1.501D, 0.0D);
            anneau.render(pose, tampons.getBuffer(ANNEAU), l, sur);
            pose.popPose();
            // This point becomes the previous one for the next ring.
            qx = x; qy = y; qz = z;
        }
    }
}
