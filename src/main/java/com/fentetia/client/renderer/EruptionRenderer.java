/*
 * Draws an eruption effect whose phases are driven only by the entity's age in ticks plus the
 * partial tick. The render method turns age into ramp values for the pool spread, the jet and the
 * fall. It then draws a lava pool, two spinning lava columns with a splash crown, glowing embers,
 * rising glows and a shock ring. The columns and the crown use colonne and couronne, which build
 * rings of quads through quad. quad scrolls the sprite coordinates so the lava texture appears to
 * flow.
 */
package com.fentetia.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.fentetia.client.vfx.Cadre;
import com.fentetia.entity.EruptionEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Rendu de l'Éruption : une flaque de lave s'étale, une colonne de lave jaillit,
 * retombe, puis les braises s'éteignent.
 */
public class EruptionRenderer extends EntityRenderer<EruptionEntity> {

    /**
     * Opaque white vertex colour, so the lava sprite is drawn with its own colours untinted.
     */
    private static final int BLANC = 0xFFFFFFFF;

    public EruptionRenderer(EntityRendererProvider.Context contexte) {
        super(contexte);
        // A zero radius means no ground shadow is drawn under the effect.
        this.shadowRadius = 0f;
    }

    @Override
    public void render(EruptionEntity entite, float yaw, float partiel,
                       PoseStack pose, MultiBufferSource tampons, int lumiere) {
        // Adding the partial tick makes every phase below animate smoothly between ticks.
        float age = entite.tickCount + partiel;
        // prepa ramps 0 to 1 over ages 0–10, jet over 9–13 and chute over 18–28, so the jet starts
        // one tick before the pool is fully spread.
        float prepa = Mth.clamp(age / 10f, 0f, 1f);
        float jet = Mth.clamp((age - 9f) / 4f, 0f, 1f);
        float chute = Mth.clamp((age - 18f) / 10f, 0f, 1f);
        float vie = 1f - chute;
        // The column peaks at 5.6 between ages 13 and 18, then sinks; at age 23 chute is 0.5,
        // giving 5.6 × (1 − 0.425) ≈ 3.22, and from age 28 it holds at 0.84.
        float hauteur = 5.6f * jet * (1f - chute * 0.85f);

        Cadre c = Cadre.de(pose);
        TextureAtlasSprite lave = Cadre.sprite(Cadre.LAVE);
        VertexConsumer nappe = tampons.getBuffer(Cadre.nappe());

        // Flaque de lave : s'étale au sol, se referme à la fin.
        float flaque = (0.30f + 0.95f * prepa) * (1f - chute * 0.6f);
        // The pool size grows from 0.30 at age 0 to 1.25 at age 10, then shrinks to 0.5 by age 28.
        c.sol(nappe, 0, 0.03f, 0, flaque, age * 0.02f, BLANC,
                lave.getU(0.08f), lave.getU(0.92f), lave.getV(0.08f), lave.getV(0.92f), 15728880);

        // Colonne(s) de lave
        if (jet > 0f) {
            // The pushed pose keeps the spin and the 40° offset on the jets only, so the ground
            // layers drawn after popPose stay unrotated.
            pose.pushPose();
            pose.mulPose(Axis.YP.rotationDegrees(age * 14f));
            // At full jet the radius pulses between 0.37 and 0.73; while the jet ramps in it
            // starts at 60% of that.
            float rayon = (0.55f + 0.18f * Mth.sin(age * 0.7f)) * (0.6f + 0.4f * jet);
            colonne(pose.last(), nappe, lave, age, hauteur, rayon, BLANC, 15728880);
            // Second jet décalé, plus fin et plus bas
            pose.mulPose(Axis.YP.rotationDegrees(40f));
            // The 40° turn adds to the spin already applied, and age × 1.3 makes this thinner jet
            // scroll and breathe faster than the main one.
            colonne(pose.last(), nappe, lave, age * 1.3f, hauteur * 0.72f, 0.28f, BLANC, 15728880);
            // Couronne d'éclaboussures au sommet
            couronne(pose.last(), nappe, lave, age, hauteur, 15728880);
            pose.popPose();
        }

        // Braises qui rougeoient au sol
        float braise = (0.35f + 0.65f * prepa) * vie * (0.85f + 0.15f * Mth.sin(age * 1.3f));
        // The ember brightness follows prepa and fades with vie, flickering by ±15%; it reaches
        // zero from age 28.
        VertexConsumer fissures = tampons.getBuffer(Cadre.lueur(Cadre.FISSURES));
        c.sol(fissures, 0, 0.04f, 0, 2.9f, 0.3f, braise, braise, braise);
        VertexConsumer halo = tampons.getBuffer(Cadre.lueur(Cadre.HALO));
        // The same brightness is scaled per channel to tint the wider halo orange.
        c.sol(halo, 0, 0.05f, 0, 3.5f, 0, 0.5f * braise, 0.17f * braise, 0.03f * braise);

        // Lueur qui monte dans la colonne
        if (jet > 0f) {
            // Five glows are spaced from 0.4 up to 0.4 + 0.8 × hauteur, and a larger one is added
            // at the top, so the light follows the column as it sinks.
            for (int k = 0; k < 5; k++) {
                c.lueur(halo, 0, k * hauteur / 5f + 0.4f, 0, 1.8f, 0.55f * vie, 0.22f * vie, 0.04f * vie);
            }
            c.lueur(halo, 0, hauteur, 0, 2.4f, 0.6f * vie, 0.3f * vie, 0.06f * vie);
        }

        // Onde d'impact à l'ignition
        if (age >= 10f && age < 18f) {
            // p runs 0 to 1 over ages 10–18, widening the ring from 0.8 to 5.0 while its colour
            // fades to black.
            float p = (age - 10f) / 8f;
            VertexConsumer onde = tampons.getBuffer(Cadre.lueur(Cadre.ANNEAU));
            c.sol(onde, 0, 0.06f, 0, 0.8f + p * 4.2f, 0, 0.9f * (1f - p), 0.4f * (1f - p), 0.1f * (1f - p));
        }
    }

    /** Colonne de lave : tronc circulaire qui se resserre vers le haut, ondule, défile. */
    private static void colonne(PoseStack.Pose vue, VertexConsumer tampon, TextureAtlasSprite sprite,
                                float age, float hauteur, float rayon, int couleur, int lumiere) {
        // Ten rings of sixteen sides give 160 quads per column.
        int anneaux = 10;
        int pans = 16;
        float defile = age * 0.08f;
        for (int r = 0; r < anneaux; r++) {
            float a = r / (float) anneaux;
            float b = (r + 1) / (float) anneaux;
            float y1 = a * hauteur;
            float y2 = b * hauteur;
            // Se resserre vers le haut, et chaque anneau respire à son rythme
            float r1 = rayon * (0.55f + 0.45f * (1f - a)) * (1f + 0.12f * Mth.sin(age * 0.9f + a * 8f));
            float r2 = rayon * (0.55f + 0.45f * (1f - b)) * (1f + 0.12f * Mth.sin(age * 0.9f + b * 8f));
            for (int i = 0; i < pans; i++) {
                float u0 = i / (float) pans;
                float u1 = (i + 1) / (float) pans;
                float ang0 = u0 * Mth.TWO_PI;
                float ang1 = u1 * Mth.TWO_PI;
                // Texture U spans the side's share of the circle and V spans the ring's share of
                // the height, both shifted by the shared scroll.
                quad(tampon, vue, sprite, couleur, lumiere, defile,
                        Mth.cos(ang0) * r1, y1, Mth.sin(ang0) * r1,
                        Mth.cos(ang1) * r1, y1, Mth.sin(ang1) * r1,
                        Mth.cos(ang1) * r2, y2, Mth.sin(ang1) * r2,
                        Mth.cos(ang0) * r2, y2, Mth.sin(ang0) * r2,
                        u0, u1, a, b);
            }
        }
    }

    /** Couronne d'éclaboussures de lave au sommet de la colonne. */
    private static void couronne(PoseStack.Pose vue, VertexConsumer tampon, TextureAtlasSprite sprite,
                                 float age, float hauteur, int lumiere) {
        int pans = 14;
        // eclat rises over ages 10–16 and falls over 20–28, so the crown exists only around the
        // jet's peak.
        float eclat = Mth.clamp((age - 10f) / 6f, 0f, 1f) * (1f - Mth.clamp((age - 20f) / 8f, 0f, 1f));
        // Near-zero eclat draws nothing, which skips the 14 quads outside the crown's window.
        if (eclat <= 0.02f) return;
        // At full eclat the outer edge reaches a radius of 2.2.
        float rayon = 0.40f + eclat * 1.8f;
        float y = hauteur * 0.92f;
        for (int i = 0; i < pans; i++) {
            float u0 = i / (float) pans;
            float u1 = (i + 1) / (float) pans;
            float ang0 = u0 * Mth.TWO_PI + age * 0.05f;
            float ang1 = u1 * Mth.TWO_PI + age * 0.05f;
            // sin(3 × angle) lifts the outer edge into three waves; at eclat 1 the lift ranges
            // from −0.2 to 0.9.
            float leve = 0.35f + 0.55f * eclat * Mth.sin(ang0 * 3f);
            // The inner edge is a fixed 0.2 ring just below the column top, and the whole crown
            // turns by age × 0.05 radians.
            quad(tampon, vue, sprite, BLANC, lumiere, age * 0.05f,
                    Mth.cos(ang0) * 0.2f, y, Mth.sin(ang0) * 0.2f,
                    Mth.cos(ang1) * 0.2f, y, Mth.sin(ang1) * 0.2f,
                    Mth.cos(ang1) * rayon, y + leve, Mth.sin(ang1) * rayon,
                    Mth.cos(ang0) * rayon, y + leve, Mth.sin(ang0) * rayon,
                    u0, u1, 0f, 1f);
        }
    }

    /** Quad avec UV défilantes, à normale verticale. */
    private static void quad(VertexConsumer tampon, PoseStack.Pose vue, TextureAtlasSprite sprite,
                             int couleur, int lumiere, float defile,
                             float x1, float y1, float z1, float x2, float y2, float z2,
                             float x3, float y3, float z3, float x4, float y4, float z4,
                             float u0, float u1, float v0, float v1) {
        // frac wraps the scrolled start into [0, 1); the end is clamped to 1, so with u0 = 0.875
        // and scroll 0.1 the start is 0.975 and the span shrinks from 0.0625 to 0.025.
        float a = Mth.frac(u0 + defile);
        float su0 = sprite.getU(a);
        float su1 = sprite.getU(Math.min(1f, a + (u1 - u0)));
        // V scrolls at half the U speed.
        float b = Mth.frac(v0 + defile * 0.5f);
        float sv0 = sprite.getV(b);
        float sv1 = sprite.getV(Math.min(1f, b + (v1 - v0)));
        int overlay = OverlayTexture.NO_OVERLAY;
        // Every vertex gets an upward normal whatever the quad's facing; the UVs go (u0,v0),
        // (u1,v0), (u1,v1), (u0,v1) in corner order.
        tampon.addVertex(vue, x1, y1, z1).setColor(couleur).setUv(su0, sv0)
              .setOverlay(overlay).setLight(lumiere).setNormal(0, 1, 0);
        tampon.addVertex(vue, x2, y2, z2).setColor(couleur).setUv(su1, sv0)
              .setOverlay(overlay).setLight(lumiere).setNormal(0, 1, 0);
        tampon.addVertex(vue, x3, y3, z3).setColor(couleur).setUv(su1, sv1)
              .setOverlay(overlay).setLight(lumiere).setNormal(0, 1, 0);
        tampon.addVertex(vue, x4, y4, z4).setColor(couleur).setUv(su0, sv1)
              .setOverlay(overlay).setLight(lumiere).setNormal(0, 1, 0);
    }

    @Override
    public ResourceLocation getTextureLocation(EruptionEntity entite) {
        // The block atlas is returned because the lava sprite is taken from it.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
