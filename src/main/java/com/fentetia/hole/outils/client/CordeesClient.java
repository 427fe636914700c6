package com.fentetia.hole.outils.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fentetia.hole.escalade.Levage;
import com.fentetia.hole.outils.Encordement;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Côté client des cordées : rendu des cordes entre les entités reliées et
 * montée à la corde du joueur local.
 *
 * {@link Encordement#CLIENT} contient les identifiants d'entités par paires
 * (deux entrées consécutives = une cordée) ; chaque cordée a sa sorte
 * ({@link Encordement#sorteClient}), qui choisit texture et longueur.
 */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT)
public final class CordeesClient {

    private CordeesClient() {}

    /** Texture par défaut de la corde. */
    public static final ResourceLocation CORDE =
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "textures/entity/pont_corde.png");
    /** largeur du ruban. */
    private static final double EPAISSEUR = 0.075D;
    /** points calculés par cordée. */
    private static final int POINTS = 16;

    /** Texture d'une sorte de corde : sortes 1 à 8 ont la leur, sinon la corde par défaut. */
    public static ResourceLocation texture(int sorte) {
        // Sorte 0, negative values and values above 8 use CORDE. For example, sorte 3 gives
        // cordee_3.png.
        if (sorte <= 0 || sorte > 8) return CORDE;
        return ResourceLocation.fromNamespaceAndPath("fentetia_hole",
                "textures/entity/cordee_" + sorte + ".png");
    }

    @SubscribeEvent
    public static void rendu(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        var mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        List<Integer> cordees = Encordement.CLIENT;
        if (level == null || cordees.isEmpty()) return;
        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);

        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // Shifting by minus the camera position lets world coordinates be sent to the vertices
        // directly.
        pose.translate(-cam.x, -cam.y, -cam.z);
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        // Chaque RenderType utilisé est retenu pour être vidé après la boucle.
        Set<RenderType> faits = new LinkedHashSet<>();
        // The test i + 1 < size ignores a trailing id that has no partner. i / 2 is the rope
        // index, so i = 4 means rope 2.
        for (int i = 0; i + 1 < cordees.size(); i += 2) {
            int sorte = Encordement.sorteClient(i / 2);
            RenderType type = RenderType.entityCutoutNoCull(texture(sorte));
            faits.add(type);
            VertexConsumer out = buffers.getBuffer(type);
            {
                Entity a = level.getEntity(cordees.get(i));
                Entity b = level.getEntity(cordees.get(i + 1));
                // An end that is not loaded on this client skips only this rope.
                if (a == null || b == null) continue;
                Vec3 pa = Encordement.accroche(a, pt);
                Vec3 pb = Encordement.accroche(b, pt);
                // En première personne, l'accroche du joueur local est abaissée.
                if (a == mc.player && mc.options.getCameraType().isFirstPerson()) pa = pa.add(0, -0.25D, 0);
                if (b == mc.player && mc.options.getCameraType().isFirstPerson()) pb = pb.add(0, -0.25D, 0);
                corde(out, pose.last(), level, Encordement.forme(level, pa, pb, POINTS, Levage.longSorte(sorte)));
            }
        }
        // Vertices are already transformed when added, so popping before the flush does not move
        // them.
        pose.popPose();
        // Each type is flushed once, in order of first use, because the set keeps insertion order.
        for (RenderType type : faits) buffers.endBatch(type);
    }

    /**
     * Dessine la polyligne : pour chaque segment, deux rubans croisés
     * perpendiculaires au segment (axe X si le segment est quasi vertical).
     */
    static void corde(VertexConsumer out, PoseStack.Pose pose, ClientLevel level, Vec3[] pts) {
        for (int k = 0; k + 1 < pts.length; k++) {
            Vec3 p1 = pts[k], p2 = pts[k + 1];
            Vec3 dv = p2.subtract(p1);
            double len = dv.length();
            // Segments shorter than 1.0E-4 are skipped, which avoids dividing by a near-zero
            // length.
            if (len < 1.0E-4D) continue;                 // segment dégénéré
            Vec3 d = dv.scale(1.0D / len);
            // For a nearly vertical segment (|d.y| > 0.9), crossing with the Y axis would give an
            // almost zero vector, so X is used instead.
            Vec3 ref = Math.abs(d.y) > 0.9D ? new Vec3(1, 0, 0) : d.cross(new Vec3(0, 1, 0)).normalize();
            Vec3 up = d.cross(ref).normalize();
            // Light is sampled at each end and blended along the quad.
            int l1 = LevelRenderer.getLightColor(level, BlockPos.containing(p1));
            int l2 = LevelRenderer.getLightColor(level, BlockPos.containing(p2));
            // V suit la longueur du segment, bornée entre 0,25 et 1.
            double v2 = Math.max(0.25D, Math.min(1.0D, len));
            // The two ribbons are at right angles, each using the other's offset as its normal, so
            // the rope shows width from every side.
            ruban(out, pose, p1, p2, ref.scale(EPAISSEUR / 2), up, v2, l1, l2);
            ruban(out, pose, p1, p2, up.scale(EPAISSEUR / 2), ref, v2, l1, l2);
        }
    }

    /** Un quad du ruban : deux bords ±{@code dec} autour du segment, normale imposée. */
    private static void ruban(VertexConsumer out, PoseStack.Pose pose,
                              Vec3 p1, Vec3 p2, Vec3 dec, Vec3 nrm, double v2, int l1, int l2) {
        float nx = (float) nrm.x, ny = (float) nrm.y, nz = (float) nrm.z;
        // The order p1−, p1+, p2+, p2− forms one quad, with U spanning 0 to 1 across the width.
        point(out, pose, p1.subtract(dec), 0f, 0f, l1, nx, ny, nz);
        point(out, pose, p1.add(dec), 1f, 0f, l1, nx, ny, nz);
        point(out, pose, p2.add(dec), 1f, (float) v2, l2, nx, ny, nz);
        point(out, pose, p2.subtract(dec), 0f, (float) v2, l2, nx, ny, nz);
    }

    private static void point(VertexConsumer out, PoseStack.Pose pose, Vec3 at,
                              float u, float v, int light, float nx, float ny, float nz) {
        out.addVertex(pose, (float) at.x, (float) at.y, (float) at.z)
                .setColor(0xFF, 0xFF, 0xFF, 0xFF)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, nx, ny, nz);
    }

    /**
     * Saut maintenu en l'air : si une cordée du joueur local est presque tendue
     * et mène plus haut que lui, il grimpe vers le point le plus haut.
     */
    @SubscribeEvent
    public static void tic(ClientTickEvent.Post event) {
        var mc = Minecraft.getInstance();
        LocalPlayer joueur = mc.player;
        List<Integer> cordees = Encordement.CLIENT;
        if (joueur == null || mc.level == null || cordees.isEmpty()) return;
        // Climbing acts only while airborne, with jump held, and not flying.
        if (!joueur.onGround() && mc.options.keyJump.isDown()
                && !joueur.getAbilities().flying) {
            Vec3 mp = Encordement.accroche(joueur);
            Vec3 meilleur = null;
            for (int i = 0; i + 1 < cordees.size(); i += 2) {
                // cible is -1 when this pair does not involve the local player, and the pair is
                // then skipped.
                int cible = cordees.get(i) == joueur.getId() ? cordees.get(i + 1)
                        : cordees.get(i + 1) == joueur.getId() ? cordees.get(i) : -1;
                Entity o = cible < 0 ? null : mc.level.getEntity(cible);
                if (o == null) continue;
                Vec3 op = Encordement.accroche(o);
                Vec3 arete = Encordement.arete(mc.level, mp, op);
                // If an edge lies between the two ends, the climb aims at it. Otherwise it aims at
                // the other end.
                Vec3 pied = arete != null ? arete : op;
                double longueur = Encordement.longueur(mc.level, mp, op);
                double longSorte = Levage.longSorte(Encordement.sorteClient(i / 2));
                // For example, a longSorte of 10 counts as nearly taut from 8.5 blocks of measured
                // length.
                double autonomie = longSorte - 1.5D;
                // Corde presque tendue et point d'appui au-dessus du joueur.
                if (pied.y > mp.y + 0.5D && longueur >= autonomie
                        && (meilleur == null || pied.y > meilleur.y)) meilleur = pied;
            }
            if (meilleur != null) {
                joueur.setDeltaMovement(Encordement.grimper(mp, meilleur, joueur.getDeltaMovement()));
                // Resetting the fall distance each climbing tick discards the fall built up before
                // the climb.
                joueur.resetFallDistance();
            }
        }
    }
}
