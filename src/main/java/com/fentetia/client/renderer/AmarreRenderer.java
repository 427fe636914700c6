package com.fentetia.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.fentetia.block.AnneauBlock;
import com.fentetia.navire.AmarreNavire;
import com.fentetia.navire.NavireEntity;

import java.util.List;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Le dessin des amarres d'un navire : une corde ou une chaîne entre un anneau du bord et
 * l'autre bout, tenu par un autre navire, un quai ou un joueur.
 */
final class AmarreRenderer {
    private static final BlockState MAILLON = Blocks.CHAIN.defaultBlockState();
    private static final float DEMI_EPAISSEUR = 0.045f;
    private static final float ROUGE = 0.66f;
    private static final float VERT = 0.53f;
    private static final float BLEU = 0.34f;
    private static final double CREUX_EN_MAIN = 0.12;

    private AmarreRenderer() {}

    /** Dessine les amarres dont cette coque tient un bout. */
    static void dessiner(
            NavireEntity navire,
            float partialTick,
            PoseStack pose,
            MultiBufferSource buffer,
            BlockRenderDispatcher rendu
    ) {
        List<AmarreNavire.Vue> vues = navire.amarresVues();
        if (vues.isEmpty()) {
            return;
        }
        Level monde = navire.level();
        // Both ends are made relative to origine, the frame the pose draws in. origine is added
        // back only to sample light.
        Vec3 origine = navire.getPosition(partialTick);

        for (AmarreNavire.Vue vue : vues) {
            Vec3 depart = accrocheDessinee(navire, vue.anneau(), partialTick);
            Vec3 arrivee = autreBout(monde, vue, partialTick);
            // A mooring with a missing end is skipped: the block has no hook, or the holder is
            // gone.
            if (depart == null || arrivee == null) {
                continue;
            }

            double distance = depart.distanceTo(arrivee);
            // Type 2 is a player, as in autreBout. Other types sag according to their slack.
            double creux = vue.genre() == 2
                    // Tenue en main : le creux suit la distance.
                    ? distance * CREUX_EN_MAIN
                    : creux(distance, vue.longueur());
            Vec3 haut = depart.subtract(origine);
            Vec3 bas = arrivee.subtract(origine);

            if (vue.filin() == AmarreNavire.Filin.CHAINE.ordinal()) {
                dessinerChaine(monde, pose, buffer, rendu, origine, haut, bas, creux);
            } else {
                dessinerCorde(monde, pose, buffer, origine, haut, bas, creux);
            }
        }
    }

    /**
     * Le creux d'une corde de longueur donnée sur une portée, tiré de l'approximation
     * parabolique L ≈ c + 8 f² / (3 c). Borné à la moitié de la longueur.
     */
    private static double creux(double distance, double longueur) {
        // A taut or overstretched line is drawn straight. For example, length 10 over a span of 8
        // gives √6 ≈ 2.45, capped at 5.
        double mou = longueur - distance;
        if (mou <= 0.0) {
            return 0.0;
        }
        return Math.min(longueur * 0.5, Math.sqrt(3.0 * distance * mou / 8.0));
    }

    /**
     * Position monde de l'accroche d'un anneau du navire, en suivant son cap et son inclinaison
     * interpolés ; null si le bloc n'offre pas d'accroche.
     */
    @Nullable
    private static Vec3 accrocheDessinee(NavireEntity navire, BlockPos anneau, float partialTick) {
        Vec3 local = AnneauBlock.accrocheLocale(navire.structure().bloc(anneau), anneau);
        if (local == null) {
            return null;
        }

        PoseStack repere = new PoseStack();
        // Same interpolated heading and tilt as the ship, so the hook follows the hull between
        // ticks.
        repere.mulPose(Axis.YP.rotationDegrees(-Mth.lerp(partialTick, navire.yRotO, navire.getYRot())));
        NavireRenderer.incliner(navire, repere, partialTick);
        Vector3f point = repere.last().pose()
                .transformPosition((float) local.x, (float) local.y, (float) local.z, new Vector3f());
        return navire.getPosition(partialTick).add(point.x(), point.y(), point.z());
    }

    /** Le point où l'autre bout de l'amarre est tenu, ou null s'il n'est plus tenu nulle part. */
    @Nullable
    private static Vec3 autreBout(Level monde, AmarreNavire.Vue vue, float partialTick) {
        // 0 is another ship's ring, 1 a dock block, 2 a player. Any other code yields null and the
        // mooring is not drawn.
        return switch (vue.genre()) {
            case 0 -> monde.getEntity(vue.autreId()) instanceof NavireEntity autre
                    ? accrocheDessinee(autre, vue.autre(), partialTick)
                    : null;
            case 1 -> AnneauBlock.accrocheDuQuai(monde.getBlockState(vue.autre()), vue.autre());
            case 2 ->
                monde.getEntity(vue.autreId()) instanceof Player marin
                        ? marin.getRopeHoldPosition(partialTick)
                        : null;
            default -> null;
        };
    }

    /**
     * Le point de la courbe à la fraction t : la droite entre les bouts, abaissée d'une parabole
     * de profondeur creux au milieu. Partagé par la corde et la chaîne.
     */
    private static Vec3 pointDeLAmarre(Vec3 haut, Vec3 bas, double creux, double t) {
        return new Vec3(
                Mth.lerp(t, haut.x, bas.x),
                Mth.lerp(t, haut.y, bas.y) - 4.0 * creux * t * (1.0 - t),
                Mth.lerp(t, haut.z, bas.z)
        );
    }

    /** Une corde en deux rubans le long de la courbe. */
    private static void dessinerCorde(
            Level monde,
            PoseStack pose,
            MultiBufferSource buffer,
            Vec3 origine,
            Vec3 haut,
            Vec3 bas,
            double creux
    ) {
        Vec3 trajet = bas.subtract(haut);
        // Two segments per block of span, kept within 8 to 64. For example, 10 blocks give 20.
        int segments = Mth.clamp(Mth.ceil(trajet.length() * 2.0), 8, 64);

        // Lumière échantillonnée aux deux bouts, puis interpolée le long de la corde.
        int lumiereHaut = LevelRenderer.getLightColor(monde, BlockPos.containing(origine.add(haut)));
        int lumiereBas = LevelRenderer.getLightColor(monde, BlockPos.containing(origine.add(bas)));

        double horizontale = Math.sqrt(trajet.x * trajet.x + trajet.z * trajet.z);
        float largeurX, largeurZ;
        // A nearly vertical rope has no horizontal direction, so the width falls back to the X
        // axis.
        if (horizontale < 1.0e-4) {
            largeurX = DEMI_EPAISSEUR;
            largeurZ = 0.0f;
        } else {
            // Largeur horizontale, perpendiculaire à la corde.
            largeurX = (float) (trajet.z / horizontale) * DEMI_EPAISSEUR;
            largeurZ = (float) (-trajet.x / horizontale) * DEMI_EPAISSEUR;
        }

        // Un ruban horizontal à l'aller, un ruban vertical au retour.
        VertexConsumer trace = buffer.getBuffer(RenderType.leash());
        Matrix4f matrice = pose.last().pose();
        for (int i = 0; i <= segments; i++) {
            sommets(trace, matrice, haut, bas, creux, i, segments, largeurX, 0.0f, largeurZ,
                    lumiereHaut, lumiereBas, false);
        }
        for (int i = segments; i >= 0; i--) {
            sommets(trace, matrice, haut, bas, creux, i, segments, 0.0f, DEMI_EPAISSEUR, 0.0f,
                    lumiereHaut, lumiereBas, true);
        }
    }

    /**
     * Les deux sommets du point i : lumière interpolée entre les bouts, teinte alternée d'un
     * segment à l'autre.
     */
    private static void sommets(
            VertexConsumer trace,
            Matrix4f matrice,
            Vec3 haut,
            Vec3 bas,
            double creux,
            int i,
            int segments,
            float largeurX,
            float largeurY,
            float largeurZ,
            int lumiereHaut,
            int lumiereBas,
            boolean retour
    ) {
        float t = (float) i / segments;
        Vec3 point = pointDeLAmarre(haut, bas, creux, t);
        // Block light and sky light are interpolated separately and then repacked. Lerping the
        // packed int would mix the two channels.
        int bloc = (int) Mth.lerp(t, LightTexture.block(lumiereHaut), LightTexture.block(lumiereBas));
        int ciel = (int) Mth.lerp(t, LightTexture.sky(lumiereHaut), LightTexture.sky(lumiereBas));
        int lumiere = LightTexture.pack(bloc, ciel);

        // Parity is flipped on the return pass, so the two ribbons' stripes are offset.
        float teinte = (i % 2 == (retour ? 1 : 0)) ? 0.7f : 1.0f;
        float r = ROUGE * teinte;
        float g = VERT * teinte;
        float b = BLEU * teinte;
        float x = (float) point.x;
        float y = (float) point.y;
        float z = (float) point.z;

        trace.addVertex(matrice, x - largeurX, y - largeurY, z - largeurZ).setColor(r, g, b, 1.0f).setLight(lumiere);
        trace.addVertex(matrice, x + largeurX, y + largeurY, z + largeurZ).setColor(r, g, b, 1.0f).setLight(lumiere);
    }

    /** Une chaîne de maillons le long de la même courbe que la corde. */
    private static void dessinerChaine(
            Level monde,
            PoseStack pose,
            MultiBufferSource buffer,
            BlockRenderDispatcher rendu,
            Vec3 origine,
            Vec3 haut,
            Vec3 bas,
            double creux
    ) {
        // Span plus sag gives a rough arc length, one link per block, at least one. For example,
        // span 6 and sag 1.5 give 8 links.
        int maillons = Math.max(1, Mth.ceil(haut.distanceTo(bas) + creux));
        Vec3 precedent = haut;
        for (int i = 1; i <= maillons; i++) {
            Vec3 suivant = pointDeLAmarre(haut, bas, creux, (double) i / maillons);
            maillon(monde, pose, buffer, rendu, origine, precedent, suivant);
            precedent = suivant;
        }
    }

    /** Un maillon de chaîne étiré entre ses deux points. */
    private static void maillon(
            Level monde,
            PoseStack pose,
            MultiBufferSource buffer,
            BlockRenderDispatcher rendu,
            Vec3 origine,
            Vec3 debut,
            Vec3 fin
    ) {
        Vec3 trajet = fin.subtract(debut);
        double longueur = trajet.length();
        // A degenerate link is skipped, which also avoids dividing by zero below.
        if (longueur < 1.0e-3) {
            return;
        }
        Vec3 axe = trajet.scale(1.0 / longueur);
        // The chain model is vertical. This aligns its −Y with the link's axis.
        Quaternionf couchee = new Quaternionf().rotationTo(0f, -1f, 0f, (float) axe.x, (float) axe.y, (float) axe.z);
        // La lumière prise au milieu du maillon.
        int lumiere = LevelRenderer.getLightColor(monde, BlockPos.containing(origine.add(debut.add(fin).scale(0.5))));

        pose.pushPose();
        pose.translate(debut.x, debut.y, debut.z);
        pose.mulPose(couchee);
        // Étiré selon l'axe du maillon.
        pose.scale(1.0f, (float) longueur, 1.0f);
        // Puts the block's top centre on debut, so the model hangs along −Y, which is now the link
        // axis.
        pose.translate(-0.5, -1.0, -0.5);
        rendu.renderSingleBlock(MAILLON, pose, buffer, lumiere, OverlayTexture.NO_OVERLAY, ModelData.EMPTY, null);
        pose.popPose();
    }
}
