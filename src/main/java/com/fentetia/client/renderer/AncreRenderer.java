package com.fentetia.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fentetia.block.AncreBlock;
import com.fentetia.navire.AncreNavire;
import com.fentetia.navire.NavireEntity;

import java.util.Map;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Quaternionf;

/**
 * Le dessin des ancres d'un navire : à leur bossoir quand elles sont hissées, sinon au bout de
 * leur chaîne, dans le repère tourné du navire.
 */
final class AncreRenderer {
    /** Décalage vertical des deux bouts de la chaîne. */
    private static final double HAUTEUR_ORGANEAU = 1.0;

    private static final BlockState MAILLON = Blocks.CHAIN.defaultBlockState();

    private AncreRenderer() {}

    /** Les ancres hissées, dessinées à leur bossoir. */
    static void dessinerHissees(
            NavireEntity navire,
            PoseStack pose,
            MultiBufferSource buffer,
            BlockRenderDispatcher rendu,
            Vec3 oeil,
            double portee
    ) {
        for (Map.Entry<BlockPos, AncreNavire> entree : navire.ancresDuBord().entrySet()) {
            BlockPos bossoir = entree.getKey();
            // Only hoisted anchors within range are drawn here. The others are drawn by
            // dessinerAuLarge.
            if (entree.getValue().etat() != AncreNavire.Etat.HISSEE || loin(bossoir, oeil, portee)) {
                continue;
            }
            // The pose is in the ship's local block frame, but light is read at the matching world
            // position.
            int lumiere = LevelRenderer.getLightColor(navire.level(), navire.positionMonde(bossoir));
            pose.pushPose();
            pose.translate(bossoir.getX(), bossoir.getY(), bossoir.getZ());
            rendu.renderSingleBlock(
                    navire.structure().bloc(bossoir), pose, buffer, lumiere, OverlayTexture.NO_OVERLAY, ModelData.EMPTY, null
            );
            pose.popPose();
        }
    }

    /** Pour chaque ancre non hissée : la chaîne depuis le bord, puis l'ancre à son bout. */
    static void dessinerAuLarge(
            NavireEntity navire,
            PoseStack pose,
            MultiBufferSource buffer,
            BlockRenderDispatcher rendu,
            float partialTick,
            float capRadians,
            Vec3 oeil,
            double portee
    ) {
        Vec3 pivot = navire.getPosition(partialTick);
        for (Map.Entry<BlockPos, AncreNavire> entree : navire.ancresDuBord().entrySet()) {
            AncreNavire ancre = entree.getValue();
            BlockPos bossoir = entree.getKey();
            BlockState etat = navire.structure().bloc(bossoir);
            // Seuls les blocs d'ancre se dessinent au large.
            if (ancre.etat() == AncreNavire.Etat.HISSEE || !(etat.getBlock() instanceof AncreBlock) || loin(bossoir, oeil, portee)) {
                continue;
            }
            Vec3 accroche = navire.piedLocalDeLAncre(bossoir);
            // The world-space end point is moved into the rotated ship frame: offset from the
            // pivot, then turned by the heading.
            Vec3 pied = ancre.bout().subtract(pivot).yRot(capRadians);

            // Both ends are raised by the same height, so the chain keeps its slope.
            dessinerChaine(navire.level(), pose, buffer, rendu, accroche.add(0, HAUTEUR_ORGANEAU, 0), pied.add(0, HAUTEUR_ORGANEAU, 0), pivot, capRadians);

            // L'ancre est posée au bout, décalée horizontalement comme son pied l'est de son bossoir.
            Vec3 decalage = accroche.subtract(bossoir.getX(), bossoir.getY(), bossoir.getZ());
            int lumiere = LevelRenderer.getLightColor(navire.level(), BlockPos.containing(ancre.bout().add(0, 0.5, 0)));
            pose.pushPose();
            // Subtracts the foot's horizontal offset so the foot, not the block corner, lands on
            // the chain end. Y is not compensated.
            pose.translate(pied.x - decalage.x, pied.y, pied.z - decalage.z);
            rendu.renderSingleBlock(etat, pose, buffer, lumiere, OverlayTexture.NO_OVERLAY, ModelData.EMPTY, null);
            pose.popPose();
        }
    }

    /**
     * Une chaîne droite entre deux points du repère tourné du navire, faite de maillons d'un
     * bloc ; le dernier est raccourci.
     */
    private static void dessinerChaine(
            Level monde,
            PoseStack pose,
            MultiBufferSource buffer,
            BlockRenderDispatcher rendu,
            Vec3 haut,
            Vec3 bas,
            Vec3 pivot,
            float capRadians
    ) {
        Vec3 trajet = bas.subtract(haut);
        double longueur = trajet.length();
        if (longueur < 1.0e-3) {
            return;
        }
        Vec3 axe = trajet.scale(1.0 / longueur);
        // Le modèle de chaîne est vertical : on aligne son -Y sur l'axe de la chaîne.
        Quaternionf couchee = new Quaternionf().rotationTo(0f, -1f, 0f, (float) axe.x, (float) axe.y, (float) axe.z);
        // One-block links. The last one is shortened: a length of 3.4 gives 4 links, the last 0.4
        // long.
        int maillons = Mth.ceil(longueur);
        for (int i = 0; i < maillons; i++) {
            Vec3 debut = haut.add(axe.scale(i));
            double part = Math.min(1.0, longueur - i);
            Vec3 milieu = debut.add(axe.scale(part * 0.5));
            // Les points sont dans le repère tourné du navire : les ramener en espace monde
            // avant d'y lire la lumière.
            int lumiere = LevelRenderer.getLightColor(monde, BlockPos.containing(pivot.add(milieu.yRot(-capRadians))));

            pose.pushPose();
            pose.translate(debut.x, debut.y, debut.z);
            pose.mulPose(couchee);
            pose.scale(1.0f, (float) part, 1.0f);
            pose.translate(-0.5, -1.0, -0.5);
            rendu.renderSingleBlock(MAILLON, pose, buffer, lumiere, OverlayTexture.NO_OVERLAY, ModelData.EMPTY, null);
            pose.popPose();
        }
    }

    /**
     * Compares squared distances from the block centre, which avoids a square root.
     */
    private static boolean loin(BlockPos bossoir, Vec3 oeil, double portee) {
        double dx = bossoir.getX() + 0.5 - oeil.x;
        double dy = bossoir.getY() + 0.5 - oeil.y;
        double dz = bossoir.getZ() + 0.5 - oeil.z;
        return dx * dx + dy * dy + dz * dz > portee * portee;
    }
}
