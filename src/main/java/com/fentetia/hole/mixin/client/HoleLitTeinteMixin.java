package com.fentetia.hole.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fentetia.hole.teinture.LitTrou;
import com.fentetia.hole.teinture.RenduTeinte;

import java.util.function.Function;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BedRenderer;
import net.minecraft.client.resources.model.Material;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BedBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Dessine un {@link LitTrou} avec sa propre texture : la texture du lit est posée avant le
 * dessin, chaque moitié du lit la prend au lieu de la texture de couleur, puis elle est oubliée.
 */
@Mixin(BedRenderer.class)
public class HoleLitTeinteMixin {

    @Inject(method = "render(Lnet/minecraft/world/level/block/entity/BedBlockEntity;FLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;II)V",
            at = @At("HEAD"))
    private void fentetia_hole$debut(BedBlockEntity lit, float pt, PoseStack p, MultiBufferSource b, int l, int o, CallbackInfo ci) {
        if (lit.getBlockState().getBlock() instanceof LitTrou x) {
            RenduTeinte.poserLit(x.texture());
        }
    }

    @Inject(method = "render(Lnet/minecraft/world/level/block/entity/BedBlockEntity;FLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;II)V",
            at = @At("RETURN"))
    private void fentetia_hole$fin(BedBlockEntity lit, float pt, PoseStack p, MultiBufferSource b, int l, int o, CallbackInfo ci) {
        // Runs on every return, so a texture never carries over to the next bed.
        RenduTeinte.oublierLit();
    }

    /** Chaque moitié du lit : la texture posée, sinon celle de la couleur. */
    @Redirect(method = "renderPiece", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/resources/model/Material;buffer(Lnet/minecraft/client/renderer/MultiBufferSource;Ljava/util/function/Function;)Lcom/mojang/blaze3d/vertex/VertexConsumer;"))
    private VertexConsumer fentetia_hole$texture(Material m, MultiBufferSource b, Function<ResourceLocation, RenderType> type) {
        ResourceLocation t = RenduTeinte.textureLit();
        return t != null ? b.getBuffer(RenderType.entitySolid(t)) : m.buffer(b, type);
    }
}
