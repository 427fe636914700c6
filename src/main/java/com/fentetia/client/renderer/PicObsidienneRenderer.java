/*
 * Draws an obsidian spike entity that grows out of the ground and then fades. render derives three
 * factors from the fractional age: pousse rises from 0 to 1 over ticks 0–8, vie falls from 1 to 0
 * between ages 20 and 26, and tremble shakes the rock after age 18. The shaken stone goes through
 * pointe: one main cone and four leaning side cones in a cutout buffer, plus a lava core in a
 * translucent buffer. After the pose is restored, the ground patch and the additive glows are
 * drawn through Cadre, scaled by braise.
 */
package com.fentetia.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.fentetia.client.vfx.Cadre;
import com.fentetia.entity.PicObsidienneEntity;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;

/**
 * Le pic d'obsidienne : une pointe qui pousse de la roche en huit ticks,
 * tremble un peu, puis s'éteint en six ticks.
 *
 * Suinte de lave au pied dès qu'elle est là.
 */
public class PicObsidienneRenderer extends EntityRenderer<PicObsidienneEntity> {

    private static final ResourceLocation OBSIDIENNE = ResourceLocation.withDefaultNamespace("block/obsidian");
    private static final int PIERRE = FastColor.ARGB32.color(255, 58, 40, 72);
    private static final int FEU = -1;

    public PicObsidienneRenderer(EntityRendererProvider.Context contexte) {
        super(contexte);
        // Shadow radius in blocks under the spike.
        this.shadowRadius = 0.45F;
    }

    @Override
    public void render(PicObsidienneEntity pic, float yaw, float partiel, PoseStack pose,
                       MultiBufferSource tampons, int lumiere) {
        // Adding the partial tick makes every animation factor below vary smoothly between game
        // ticks.
        float age = pic.tickCount + partiel;

        // Pousse : 0->1 en 8 ticks. Sort de scène : 1->0 passé l'âge 20.
        float pousse = Mth.clamp(age / 8.0F, 0.0F, 1.0F);
        // Worked values: age 20 gives 1, age 23 gives 0.5, age 26 and later give 0. The cone
        // height depends only on pousse, so the rock keeps its full height while vie fades only
        // the ground patch and the glows.
        float vie = Mth.clamp((26.0F - age) / 6.0F, 0.0F, 1.0F);
        // Shake of ±0.04 blocks along x only, starting two ticks before the fade begins.
        float tremble = age > 18.0F ? Mth.sin(age * 2.6F) * 0.04F : 0.0F;

        // Full height is 2.15 blocks; at age 4, pousse is 0.5, giving 1.075.
        float haut = 2.15F * pousse;
        Cadre c = Cadre.de(pose);
        TextureAtlasSprite pierre = Cadre.sprite(OBSIDIENNE);
        TextureAtlasSprite lave = Cadre.sprite(Cadre.LAVE);

        pose.pushPose();
        // The shake is applied inside this push, so the ground layers drawn after popPose stay
        // still.
        pose.translate(tremble, 0.0, 0.0);

        VertexConsumer corps = tampons.getBuffer(RenderType.entityCutoutNoCull(TextureAtlas.LOCATION_BLOCKS));
        pointe(pose.last(), corps, pierre, PIERRE, lumiere, haut, 0.28F, 5);

        // Quatre doigts de roche sortent un à un autour du pic.
        for (int k = 0; k < 4; k++) {
            // Finger k starts at age 1+k and is fully out at age 8+k; for example finger 3 appears
            // at age 4 and is complete at 11. Fingers not yet started are skipped rather than
            // drawn flat.
            float sort = Mth.clamp((age - 1.0F - k) / 7.0F, 0.0F, 1.0F);
            if (sort <= 0.0F) continue;
            // The angles 35, 125, 215 and 305 degrees spread the fingers evenly, offset from the
            // axes.
            float ang = k * 90.0F + 35.0F;
            pose.pushPose();
            // Each finger is placed 0.32 blocks out and slightly sunk. The Y rotation by -ang
            // turns local +X outward, and the Z rotation then tilts the cone's +Y toward it, so
            // the lean grows from 26 to 38 degrees.
            pose.translate(Mth.cos(ang * Mth.DEG_TO_RAD) * 0.32F, -0.05F,
                    Mth.sin(ang * Mth.DEG_TO_RAD) * 0.32F);
            pose.mulPose(Axis.YP.rotationDegrees(-ang));
            pose.mulPose(Axis.ZP.rotationDegrees(-26.0F - k * 4.0F));
            // Heights go from 0.80 to 1.34 and radii from 0.15 to 0.195 as k rises, each scaled by
            // that finger's own growth.
            pointe(pose.last(), corps, pierre, PIERRE, lumiere, (0.80F + 0.18F * k) * sort, 0.15F + 0.015F * k, 5);
            pose.popPose();
        }

        // Le noyau de lave qui luit au cœur de la roche.
        VertexConsumer feu = tampons.getBuffer(RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS));
        // The thinner four-sided core reaches 82% of the spike height and uses full brightness, so
        // it glows whatever the local light.
        pointe(pose.last(), feu, lave, FEU, LightTexture.FULL_BRIGHT, haut * 0.82F, 0.08F, 4);
        pose.popPose();

        // ---- Le sol : une tache de lave qui s'étale puis s'éteint.
        c.sol(feu, 0.0F, 0.02F, 0.0F, 0.75F * pousse * (0.6F + 0.4F * vie), age * 0.02F,
                FEU, lave.getU(0.1F), lave.getU(0.9F), lave.getV(0.1F), lave.getV(0.9F), LightTexture.FULL_BRIGHT);

        // ---- Lueurs additives : les fissures au sol, puis le halo.
        float braise = pousse * vie * (0.8F + 0.2F * Mth.sin(age * 1.1F));
        // braise is pousse × vie × a flicker between 0.6 and 1.0, so the cracks and halos vanish
        // both before growth and after age 26.
        VertexConsumer fissures = tampons.getBuffer(Cadre.lueur(Cadre.FISSURES));
        c.sol(fissures, 0.0F, 0.03F, 0.0F, 1.6F, 0.7F, braise, braise, braise);
        VertexConsumer halo = tampons.getBuffer(Cadre.lueur(Cadre.HALO));
        c.sol(halo, 0.0F, 0.04F, 0.0F, 1.9F, 0.0F, 0.50F * braise, 0.17F * braise, 0.03F * braise);
        c.lueur(halo, 0.0F, haut * 0.45F, 0.0F, 1.1F, 0.40F * braise, 0.14F * braise, 0.03F * braise);
    }

    /** Cône dans le repère local (base à y=0, pointe à y=haut). */
    private static void pointe(PoseStack.Pose vue, VertexConsumer tampon, TextureAtlasSprite sprite, int couleur,
                               int lumiere, float haut, float rayon, int pans) {
        // Each side is emitted as a quad whose last two vertices are the same apex, so the quad
        // buffer draws a triangle.
        for (int i = 0; i < pans; i++) {
            float a0 = (float) i / pans * Mth.TWO_PI;
            float a1 = (float) (i + 1) / pans * Mth.TWO_PI;

            // U is split evenly, so the sprite's full width wraps once around the cone.
            float u0 = sprite.getU((float) i / pans);
            float u1 = sprite.getU((float) (i + 1) / pans);
            float v0 = sprite.getV(0.1F);
            float v1 = sprite.getV(0.9F);

            // Normales de base un peu relevées : le flanc paraît bombé plutôt que plat.
            int overlay = OverlayTexture.NO_OVERLAY;
            tampon.addVertex(vue, Mth.cos(a0) * rayon, 0.0F, Mth.sin(a0) * rayon).setColor(couleur).setUv(u0, v1).setOverlay(overlay).setLight(lumiere).setNormal(vue, Mth.cos(a0), 0.4F, Mth.sin(a0));
            tampon.addVertex(vue, Mth.cos(a1) * rayon, 0.0F, Mth.sin(a1) * rayon).setColor(couleur).setUv(u1, v1).setOverlay(overlay).setLight(lumiere).setNormal(vue, Mth.cos(a1), 0.4F, Mth.sin(a1));
            tampon.addVertex(vue, 0.0F, haut, 0.0F).setColor(couleur).setUv((u0 + u1) * 0.5F, v0).setOverlay(overlay).setLight(lumiere).setNormal(vue, 0.0F, 1.0F, 0.0F);
            tampon.addVertex(vue, 0.0F, haut, 0.0F).setColor(couleur).setUv((u0 + u1) * 0.5F, v0).setOverlay(overlay).setLight(lumiere).setNormal(vue, 0.0F, 1.0F, 0.0F);
        }
    }

    /**
     * All sprites come from the block atlas, so the atlas itself is the texture.
     */
    @Override
    public ResourceLocation getTextureLocation(PicObsidienneEntity entite) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
