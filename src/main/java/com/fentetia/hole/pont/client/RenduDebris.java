/*
 * Draws a bridge debris entity that tumbles as it falls. It turns to the entity's heading, then
 * rotates about X and Z at a rate set by its spin value and its age. A block item is squashed into
 * a thin, long slab, and any other item is drawn as it would lie on the ground. The age includes
 * the partial tick, so the rotation moves smoothly between ticks.
 */
package com.fentetia.hole.pont.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.fentetia.hole.pont.DebrisPont;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Débris du pont : bloc aplati (ou objet au sol), en rotation pendant sa chute. */
public class RenduDebris extends EntityRenderer<DebrisPont> {

    public RenduDebris(EntityRendererProvider.Context c) {
        super(c);
        this.shadowRadius = 0.3F;
    }

    @Override
    public void render(DebrisPont d, float yaw, float pt, PoseStack ps, MultiBufferSource buf, int l) {
        ItemStack s = d.objet();
        // An empty stack returns early, so nothing is drawn, not even what super.render would add.
        if (s.isEmpty()) return;
        // For example, with spin 10, tickCount 20 and pt 0.5, the X rotation is 205 degrees and
        // the Z rotation is 123 degrees.
        float t = d.tickCount + pt;
        ps.pushPose();
        // The value of cap() is negated and taken in radians, while the two spin rotations below
        // are in degrees.
        ps.mulPose(Axis.YP.rotation(-d.cap()));
        ps.mulPose(Axis.XP.rotationDegrees(t * d.spin));
        ps.mulPose(Axis.ZP.rotationDegrees(t * d.spin * 0.6F));
        if (s.getItem() instanceof BlockItem bi) {
            // The block becomes 0.94 wide, 0.12 tall and 2 long. The translation comes after the
            // scale, so it acts in scaled units and centres the unit block on the entity.
            ps.scale(0.94F, 0.12F, 2.0F);
            ps.translate(-0.5F, -0.5F, -0.5F);
            Minecraft.getInstance().getBlockRenderer()
                    .renderSingleBlock(bi.getBlock().defaultBlockState(), ps, buf, l, OverlayTexture.NO_OVERLAY);
        } else {
            Minecraft.getInstance().getItemRenderer()
                    .renderStatic(s, ItemDisplayContext.GROUND, l, OverlayTexture.NO_OVERLAY,
                            ps, buf, d.level(), d.getId());
        }
        // The pose is popped before super.render, so anything the base renderer draws is not
        // rotated.
        ps.popPose();
        super.render(d, yaw, pt, ps, buf, l);
    }

    @Override
    public ResourceLocation getTextureLocation(DebrisPont d) {
        // Returns the block atlas, since the block and item renderers pick the actual textures.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
