package com.fentetia.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.fentetia.client.vfx.Cadre;
import com.fentetia.entity.LanceObsidienneEntity;

import net.minecraft.client.Minecraft;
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
 * La lance d'obsidienne : hampe froide, pointe noire, et le filet de lave qui
 * descend le long du fer.
 */
public class LanceObsidienneRenderer extends EntityRenderer<LanceObsidienneEntity> {

    private static final ResourceLocation OBSIDIENNE = ResourceLocation.withDefaultNamespace("block/obsidian");
    private static final ResourceLocation LAVE = ResourceLocation.withDefaultNamespace("block/lava_still");
    private static final int PIERRE = FastColor.ARGB32.color(255, 42, 28, 51);
    /**
     * -1 is opaque white in ARGB, so the lava sprite is drawn untinted.
     */
    private static final int LAVE_COULEUR = -1;

    public LanceObsidienneRenderer(EntityRendererProvider.Context contexte) {
        super(contexte);
    }

    @Override
    public void render(LanceObsidienneEntity lance, float yawEntite, float partiel, PoseStack pose,
                       MultiBufferSource tampons, int lumiere) {
        float age = lance.tickCount + partiel;
        Cadre monde = Cadre.de(pose);

        // La tête dessinée et la vraie portée regardent la même direction :
        // cap + pente dictent le trait lumineux, la rotation ne fait que tourner la hampe.
        float yaw = lance.cap() * Mth.DEG_TO_RAD;
        float pitch = lance.pente() * Mth.DEG_TO_RAD;
        // This is a unit vector along the flight direction. For example, cap 90 and pente 0 give
        // (-1, 0, 0).
        float dx = -Mth.sin(yaw) * Mth.cos(pitch);
        float dy = -Mth.sin(pitch);
        float dz = Mth.cos(yaw) * Mth.cos(pitch);

        // ---- La lance elle-même, en repère local (origine = le poing).
        pose.pushPose();
        // The -90 turns local +X, the axis fuseau builds along, onto +Z. So at cap 0 and pente 0
        // the shaft points along (0, 0, 1), the vector dx, dy, dz give. The Z turn then tips it
        // down by pente, as dy = -sin(pente) does.
        pose.mulPose(Axis.YP.rotationDegrees(-lance.cap() - 90.0F));
        pose.mulPose(Axis.ZP.rotationDegrees(-lance.pente()));
        // This roll is about the shaft's own axis, so it never moves the tip. At 20° per tick it
        // makes one full turn every 18 ticks.
        pose.mulPose(Axis.XP.rotationDegrees(age * 20.0F)); // elle tourne sur elle-même en vol

        TextureAtlasSprite pierre = Minecraft.getInstance()
                .getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(OBSIDIENNE);
        TextureAtlasSprite lave = Minecraft.getInstance()
                .getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(LAVE);

        VertexConsumer corps = tampons.getBuffer(RenderType.entityCutoutNoCull(TextureAtlas.LOCATION_BLOCKS));
        hampe(pose.last(), corps, pierre, lumiere);
        fer(pose.last(), corps, pierre, lumiere);

        // Le filet de lave qui s'échappe du fer : la texture défile vers le bout.
        VertexConsumer feu = tampons.getBuffer(RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS));
        // Full brightness keeps the lava glowing whatever the light level at the entity.
        filet(pose.last(), feu, lave, LightTexture.FULL_BRIGHT, age);
        pose.popPose();

        // ---- Magie par-dessus : lueur au poing et trait de lave dans le vent.
        float pouls = 0.85F + 0.15F * Mth.sin(age * 0.8F);
        VertexConsumer halo = tampons.getBuffer(Cadre.lueur(Cadre.HALO));
        // The glows sit on the flight vector, outside the pushed pose, so the roll does not carry
        // them. The one at 1.2 is near the bulb's widest ring at 1.15, and the one at 1.75 is near
        // the tip at 1.85.
        monde.lueur(halo, dx * 1.75F, dy * 1.75F, dz * 1.75F, 0.5F, 0.85F * pouls, 0.42F * pouls, 0.1F * pouls);
        monde.lueur(halo, dx * 1.2F, dy * 1.2F, dz * 1.2F, 0.9F, 0.45F * pouls, 0.15F * pouls, 0.03F * pouls);

        // Le trait part du poing, dans l'axe exact de la portée.
        VertexConsumer trait = tampons.getBuffer(Cadre.lueur(Cadre.TRAIT));
        // There are two xyz points: 0.1 ahead of the origin and 3.2 behind it, opposite the flight
        // direction.
        float[] traine = {dx * 0.1F, dy * 0.1F, dz * 0.1F, -dx * 3.2F, -dy * 3.2F, -dz * 3.2F};
        monde.ruban(trait, traine, 2, 0.32F, 0.04F, 1.0F, 0.34F, 0.06F, 0.55F, 0.0F);
    }

    // ---- La hampe : octogone de pierre froide, de la queue au fer.
    private static void hampe(PoseStack.Pose vue, VertexConsumer tampon, TextureAtlasSprite sprite, int lumiere) {
        fuseau(vue, tampon, sprite, PIERRE, lumiere, 0.0F, 0.72F, 0.055F, 0.055F, 8);
    }

    // ---- Le fer : bulbe renflé qui s'amincit en pointe.
    private static void fer(PoseStack.Pose vue, VertexConsumer tampon, TextureAtlasSprite sprite, int lumiere) {
        // The bulb starts at 0.62, inside the shaft's last 0.1, so no gap shows where they meet.
        // It ends on radius 0.16, the radius the tip starts from.
        fuseau(vue, tampon, sprite, PIERRE, lumiere, 0.62F, 1.15F, 0.05F, 0.16F, 6);
        fuseau(vue, tampon, sprite, PIERRE, lumiere, 1.15F, 1.85F, 0.16F, 0.0F, 6);
    }

    private static void filet(PoseStack.Pose vue, VertexConsumer tampon, TextureAtlasSprite sprite,
                              int lumiere, float age) {
        // At 0.12 per tick the lava slides through one full sprite width about every 8.3 ticks.
        float defile = age * 0.12F;
        // Plus fin que le fer : le filet suit la pointe.
        fuseau(vue, tampon, sprite, LAVE_COULEUR, lumiere, 0.70F, 1.72F, 0.045F, 0.020F, 4, 0.07F, defile);
    }

    /**
     * Un cône/fuseau entre deux sections sur l'axe local (+X d'abord, puis
     * aligné sur l'axe du projectile par les poses).
     */
    private static void fuseau(PoseStack.Pose vue, VertexConsumer tampon, TextureAtlasSprite sprite, int couleur,
                               int lumiere, float x0, float x1, float r0, float r1, int pans) {
        fuseau(vue, tampon, sprite, couleur, lumiere, x0, x1, r0, r1, pans, 0.0F, 0.0F);
    }

    /**
     * @param defile décalage U de la texture - donne le défilement de lave.
     */
    private static void fuseau(PoseStack.Pose vue, VertexConsumer tampon, TextureAtlasSprite sprite, int couleur,
                               int lumiere, float x0, float x1, float r0, float r1, int pans,
                               float leve, float defile) {
        for (int i = 0; i < pans; i++) {
            float a0 = (float) i / pans * Mth.TWO_PI;
            float a1 = (float) (i + 1) / pans * Mth.TWO_PI;

            // leve lifts the near ring by its full amount and the far ring by 30%. With 0.07 the
            // lava runs 0.07 off the axis at x0 and 0.021 at x1.
            float y0a = Mth.cos(a0) * r0 + leve, z0a = Mth.sin(a0) * r0;
            float y0b = Mth.cos(a1) * r0 + leve, z0b = Mth.sin(a1) * r0;
            float y1a = Mth.cos(a0) * r1 + leve * 0.3F, z1a = Mth.sin(a0) * r1;
            float y1b = Mth.cos(a1) * r1 + leve * 0.3F, z1b = Mth.sin(a1) * r1;

            // Mth.frac wraps the shifted U back into [0, 1), and a panel that would run past 1 is
            // slid back so its slice stays whole, so getU stays inside the lava sprite instead of
            // reading its atlas neighbours.
            float debut = Math.min(Mth.frac((float) i / pans + defile), 1.0F - 1.0F / pans);
            float u0 = sprite.getU(debut);
            float u1 = sprite.getU(debut + 1.0F / pans);
            float v0 = sprite.getV(0.15F);
            float v1 = sprite.getV(0.85F);

            int overlay = OverlayTexture.NO_OVERLAY;
            tampon.addVertex(vue, x0, y0a, z0a).setColor(couleur).setUv(u0, v0).setOverlay(overlay).setLight(lumiere).setNormal(vue, 1.0F, 0.0F, 0.0F);
            tampon.addVertex(vue, x0, y0b, z0b).setColor(couleur).setUv(u1, v0).setOverlay(overlay).setLight(lumiere).setNormal(vue, 1.0F, 0.0F, 0.0F);
            tampon.addVertex(vue, x1, y1b, z1b).setColor(couleur).setUv(u1, v1).setOverlay(overlay).setLight(lumiere).setNormal(vue, 1.0F, 0.0F, 0.0F);
            tampon.addVertex(vue, x1, y1a, z1a).setColor(couleur).setUv(u0, v1).setOverlay(overlay).setLight(lumiere).setNormal(vue, 1.0F, 0.0F, 0.0F);
        }
    }

    @Override
    public ResourceLocation getTextureLocation(LanceObsidienneEntity entite) {
        // Every sprite used here comes from the block atlas, the same texture the buffers above
        // bind.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
