/*
 * An entity renderer for the thrown die that draws the same mesh and numbers as the item renderer,
 * at scale 0.28 and lifted 0.16. While the die is in flight it spins on three axes at a rate that
 * grows with each bounce; once landed, MailleDe orients it by the chosen face. The body texture is
 * the material block's particle icon with the bone block side as fallback, and the numbers use the
 * bone texture tinted by the material's ink. The shadow radius is 0.15.
 */
package com.fentetia.astrede;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class DeLanceRendu extends EntityRenderer<DeLance> {
    private static final ResourceLocation OS =
            ResourceLocation.withDefaultNamespace("block/bone_block_side");

    public DeLanceRendu(EntityRendererProvider.Context contexte) {
        super(contexte);
        this.shadowRadius = 0.15F;
    }

    @Override
    public void render(DeLance de, float yaw, float partiel, PoseStack pose,
            MultiBufferSource tampon, int lumiere) {
        pose.pushPose();
        pose.translate(0.0F, 0.16F, 0.0F);
        // The partial tick makes the spin smooth between ticks.
        float temps = de.tickCount + partiel;
        // Each bounce adds 40% to the spin rate, e.g. 2 bounces give 1.8, so the X spin is 19 ×
        // 1.8 = 34.2 degrees per tick.
        float vigueur = 1.0F + de.rebonds() * 0.40F;
        // A face of 0 means the die is still in flight; a landed face fixes the orientation
        // instead of spinning.
        if (de.face() <= 0) {
            pose.mulPose(Axis.XP.rotationDegrees(temps * 19.0F * vigueur));
            pose.mulPose(Axis.YP.rotationDegrees(temps * 27.0F * vigueur));
            pose.mulPose(Axis.ZP.rotationDegrees(temps * 11.0F * vigueur));
        } else {
            MailleDe.orienterValeurVersLeHaut(pose, de.face());
        }
        pose.scale(0.28F, 0.28F, 0.28F);

        TextureAtlasSprite sprite = sprite(de);
        TextureAtlasSprite os = Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
                .apply(OS);
        // One block-atlas buffer serves both the body and the number sprites.
        VertexConsumer sommets = tampon.getBuffer(RenderType.entityCutoutNoCull(TextureAtlas.LOCATION_BLOCKS));
        MailleDe.dessiner(sommets, pose.last(), sprite, lumiere);
        MailleDe.dessinerTousLesNombres(
                sommets,
                pose.last(),
                os,
                StyleDe.encre(MatiereDe.lire(de.getItem())),
                lumiere
        );
        pose.popPose();
        // Called after the pop so the base renderer works with the caller's pose, not the die's
        // transforms.
        super.render(de, yaw, partiel, pose, tampon, lumiere);
    }

    /**
     * The material block's particle icon when there is a block with an icon, else the bone block
     * side.
     */
    private static TextureAtlasSprite sprite(DeLance de) {
        Minecraft client = Minecraft.getInstance();
        Block bloc = MatiereDe.bloc(MatiereDe.lire(de.getItem()));
        if (bloc != null) {
            TextureAtlasSprite icone = client.getBlockRenderer()
                    .getBlockModel(bloc.defaultBlockState())
                    .getParticleIcon();
            if (icone != null) {
                return icone;
            }
        }
        return client.getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(OS);
    }

    @Override
    public ResourceLocation getTextureLocation(DeLance de) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
