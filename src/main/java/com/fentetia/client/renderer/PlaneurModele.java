/*
 * Builds a glider model from quads in the caller's pose, with y as the long axis. dessiner always
 * draws the wooden lath and two end caps. When closed, it adds a rolled canvas bundle and a tie;
 * when open, it draws two mirrored wing polygons and two laths per side instead. Boxes go through
 * boite and face to reach sommet, while wings and laths call sommet directly. Every vertex is
 * opaque white with no overlay and goes to a single cutout buffer on the block atlas.
 */
package com.fentetia.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fentetia.ModMain;
import com.fentetia.client.vfx.Cadre;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

/**
 * Le planeur : latte centrale de bois, deux demi-ailes de toile, et des bouts
 * aux extrémités.
 */
public final class PlaneurModele {

    private static final ResourceLocation BOIS = ModMain.id("item/planeur_bois");
    private static final ResourceLocation TOILE = ModMain.id("item/planeur_toile");
    private static final ResourceLocation BOUT = ModMain.id("item/planeur_bout");

    /**
     * Only static helpers exist, so instances are never created.
     */
    private PlaneurModele() {
    }

    /**
     * Dessine le planeur dans la pose courante, l'axe d'allongement montant (y).
     *
     * @param ouvert false = rabattu, la toile roulée autour de la latte ;
     *               true = les ailes déployées.
     */
    public static void dessiner(PoseStack pose, MultiBufferSource tampons, int lumiere, boolean ouvert,
                                float longueur, float envergure) {
        TextureAtlasSprite bois = Cadre.sprite(BOIS);
        TextureAtlasSprite toile = Cadre.sprite(TOILE);
        TextureAtlasSprite bout = Cadre.sprite(BOUT);

        // The no-cull cutout type lets the one-sided wing quads show from behind as well.
        VertexConsumer vc = tampons.getBuffer(RenderType.entityCutoutNoCull(TextureAtlas.LOCATION_BLOCKS));
        PoseStack.Pose vue = pose.last();

        // The half-thickness scales with length but never drops below 60% of its base value.
        // Length 1.8 gives 0.035, length 0.9 is clamped to 0.021, and length 3.6 gives 0.07.
        float e = 0.035F * Math.max(0.6F, longueur / 1.8F); // demi-épaisseur de la latte

        // La latte centrale et ses deux bouts, en bas et en haut.
        boite(vue, vc, bois, -e, 0.0F, -e, e, longueur, e, lumiere);
        // The caps are 1.35× wider than the lath, so they stand proud of it; the lower one covers
        // the bottom 7% and the upper one the top 8%.
        boite(vue, vc, bout, -e * 1.35F, 0.0F, -e * 1.35F, e * 1.35F, longueur * 0.07F, e * 1.35F, lumiere);
        boite(vue, vc, bout, -e * 1.35F, longueur * 0.92F, -e * 1.35F, e * 1.35F, longueur, e * 1.35F, lumiere);

        // Closed state: the rolled canvas spans 50%–90% of the length, and the tie at 66%–70% is
        // slightly wider so it shows over the roll.
        if (!ouvert) {
            // Rabattu : la toile roulée et le lien qui la tient.
            boite(vue, vc, toile, -e * 2.2F, longueur * 0.5F, -e * 1.9F, e * 2.2F, longueur * 0.9F, e * 1.9F, lumiere);
            boite(vue, vc, bout, -e * 2.4F, longueur * 0.66F, -e * 2.1F, e * 2.4F, longueur * 0.7F, e * 2.1F, lumiere);
            // Returning here keeps the wings from being drawn over the rolled canvas.
            return;
        }

        float l = longueur;
        float s = envergure;
        // cote takes only the values -1 and +1, mirroring every x coordinate to build the left and
        // right halves.
        for (int cote = -1; cote <= 1; cote += 2) {
            // Deux polygones de toile : la grande aile et la petite aile de queue.
            aile(vue, vc, toile, lumiere, cote, 0.020F, l * 0.97F, 0.020F, l * 0.50F, 1.00F * s, l * 0.58F, 1.12F * s, l * 0.90F);
            aile(vue, vc, toile, lumiere, cote, 0.020F, l * 0.26F, 0.020F, l * 0.08F, 0.42F * s, l * 0.12F, 0.45F * s, l * 0.23F);
            // Deux lattes de bois posées sur la toile.
            latte(vue, vc, bois, lumiere, cote, 0.020F, l * 0.97F, 1.12F * s, l * 0.90F, e * 0.7F);
            latte(vue, vc, bois, lumiere, cote, 0.020F, l * 0.74F, 1.06F * s, l * 0.74F, e * 0.55F);
        }
    }

    /**
     * Un quadrilatère de toile dans le plan z=0, reflété en x selon le côté.
     */
    private static void aile(PoseStack.Pose vue, VertexConsumer vc, TextureAtlasSprite s, int lumiere, int cote,
                             float ax, float ay, float bx, float by, float cx, float cy, float dx, float dy) {
        // The whole sprite is stretched over the quadrilateral. The normal stays +z on both sides
        // even though mirroring reverses the winding.
        float u0 = s.getU0(), u1 = s.getU1(), v0 = s.getV0(), v1 = s.getV1();
        sommet(vue, vc, ax * cote, ay, 0.0F, u0, v0, lumiere, 0, 0, 1);
        sommet(vue, vc, bx * cote, by, 0.0F, u0, v1, lumiere, 0, 0, 1);
        sommet(vue, vc, cx * cote, cy, 0.0F, u1, v1, lumiere, 0, 0, 1);
        sommet(vue, vc, dx * cote, dy, 0.0F, u1, v0, lumiere, 0, 0, 1);
    }

    private static void latte(PoseStack.Pose vue, VertexConsumer vc, TextureAtlasSprite s, int lumiere, int cote,
                              float ax, float ay, float bx, float by, float epais) {
        // Only the top fifth of the sprite in V is used for the thin strip.
        float u0 = s.getU0(), u1 = s.getU1(), v0 = s.getV0(), v1 = s.getV(0.2F);
        // z=0.004 lifts the lath just above the canvas at z=0, so the two surfaces do not overlap
        // at the same depth.
        sommet(vue, vc, ax * cote, ay - epais, 0.004F, u0, v0, lumiere, 0, 0, 1);
        sommet(vue, vc, bx * cote, by - epais, 0.004F, u1, v0, lumiere, 0, 0, 1);
        sommet(vue, vc, bx * cote, by + epais, 0.004F, u1, v1, lumiere, 0, 0, 1);
        sommet(vue, vc, ax * cote, ay + epais, 0.004F, u0, v1, lumiere, 0, 0, 1);
    }

    /** Boîte alignée sur les axes, chaque face couverte par le sprite entier. */
    private static void boite(PoseStack.Pose vue, VertexConsumer vc, TextureAtlasSprite s,
                              float x0, float y0, float z0, float x1, float y1, float z1, int lumiere) {
        // One face per axis direction, each with its outward unit normal.
        float u0 = s.getU0(), u1 = s.getU1(), v0 = s.getV0(), v1 = s.getV1();
        face(vue, vc, u0, u1, v0, v1, lumiere, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, 0, 0, 1);
        face(vue, vc, u0, u1, v0, v1, lumiere, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0, 0, 0, -1);
        face(vue, vc, u0, u1, v0, v1, lumiere, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1, 1, 0, 0);
        face(vue, vc, u0, u1, v0, v1, lumiere, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, -1, 0, 0);
        face(vue, vc, u0, u1, v0, v1, lumiere, x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0, 0, 1, 0);
        face(vue, vc, u0, u1, v0, v1, lumiere, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, 0, -1, 0);
    }

    private static void face(PoseStack.Pose vue, VertexConsumer vc, float u0, float u1, float v0, float v1,
                             int lumiere, float x1, float y1, float z1, float x2, float y2, float z2,
                             float x3, float y3, float z3, float x4, float y4, float z4, float nx, float ny, float nz) {
        // The first two corners take the bottom of the sprite (v1) and the last two the top (v0),
        // so each face's texture is upright when listed bottom edge first.
        sommet(vue, vc, x1, y1, z1, u0, v1, lumiere, nx, ny, nz);
        sommet(vue, vc, x2, y2, z2, u1, v1, lumiere, nx, ny, nz);
        sommet(vue, vc, x3, y3, z3, u1, v0, lumiere, nx, ny, nz);
        sommet(vue, vc, x4, y4, z4, u0, v0, lumiere, nx, ny, nz);
    }

    private static void sommet(PoseStack.Pose vue, VertexConsumer vc, float x, float y, float z, float u, float v,
                               int lumiere, float nx, float ny, float nz) {
        // A color of -1 is opaque white in ARGB, leaving the sprite colors unchanged.
        vc.addVertex(vue, x, y, z).setColor(-1).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(lumiere).setNormal(vue, nx, ny, nz);
    }
}
