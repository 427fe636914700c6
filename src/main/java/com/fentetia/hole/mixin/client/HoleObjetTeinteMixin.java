/*
 * Sets a tint around each item drawn by the item renderer whose block is a BanniereTrou: the
 * block's ARGB tint goes to RenduTeinte at the start of renderByItem and is cleared when it
 * returns, so the tint lasts for that one draw.
 */
package com.fentetia.hole.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fentetia.hole.teinture.BanniereTrou;
import com.fentetia.hole.teinture.RenduTeinte;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Teinte les objets dessines par {@link BlockEntityWithoutLevelRenderer} : si l'objet est le
 * bloc d'une BanniereTrou, sa teinte est posee avant le dessin et oubliee apres.
 */
@Mixin(BlockEntityWithoutLevelRenderer.class)
public class HoleObjetTeinteMixin {
    @Inject(method = "renderByItem", at = @At("HEAD"))
    private void fentetia_hole$debut(ItemStack s, ItemDisplayContext c, PoseStack p, MultiBufferSource b, int l, int o, CallbackInfo ci) {
        // Only block items whose block is a BanniereTrou set a tint; any other stack draws without
        // one, since the previous draw cleared it.
        if (s.getItem() instanceof BlockItem bi && (Object) bi.getBlock() instanceof BanniereTrou x) {
            RenduTeinte.poser(x.teinteArgb());
        }
    }

    @Inject(method = "renderByItem", at = @At("RETURN"))
    private void fentetia_hole$fin(ItemStack s, ItemDisplayContext c, PoseStack p, MultiBufferSource b, int l, int o, CallbackInfo ci) {
        // This runs on every return, even when no tint was set, so a tint never carries over into
        // the next item drawn.
        RenduTeinte.oublier();
    }
}
