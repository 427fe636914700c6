package com.fentetia.hole.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fentetia.hole.teinture.BanniereMurTrou;
import com.fentetia.hole.teinture.BanniereTrou;
import com.fentetia.hole.teinture.RenduTeinte;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BannerRenderer;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BannerBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Donne au fond d'une {@link BanniereTrou} (ou {@link BanniereMurTrou}) posée sa couleur ARGB :
 * la teinte est posée avant le dessin, et la première couche dessinée, le fond, la prend au lieu
 * de la couleur de teinture. L'objet bannière passe par HoleObjetTeinteMixin, qui la pose de même.
 */
@Mixin(BannerRenderer.class)
public class HoleBanniereTeinteMixin {

    @Inject(method = "render(Lnet/minecraft/world/level/block/entity/BannerBlockEntity;FLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;II)V",
            at = @At("HEAD"))
    private void fentetia_hole$debut(BannerBlockEntity banniere, float pt, PoseStack p, MultiBufferSource b, int l, int o, CallbackInfo ci) {
        Block x = banniere.getBlockState().getBlock();
        if (x instanceof BanniereTrou t) RenduTeinte.poser(t.teinteArgb());
        else if (x instanceof BanniereMurTrou t) RenduTeinte.poser(t.teinteArgb());
    }

    @Inject(method = "render(Lnet/minecraft/world/level/block/entity/BannerBlockEntity;FLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;II)V",
            at = @At("RETURN"))
    private void fentetia_hole$fin(BannerBlockEntity banniere, float pt, PoseStack p, MultiBufferSource b, int l, int o, CallbackInfo ci) {
        RenduTeinte.oublier();
    }

    /** La couleur d'une couche : la teinte posée pour la première (le fond), sinon la teinture. */
    @Redirect(method = "renderPatternLayer", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/item/DyeColor;getTextureDiffuseColor()I"))
    private static int fentetia_hole$fond(DyeColor couleur) {
        // prendreFond clears the tint on read, so only the base layer takes it.
        Integer fond = RenduTeinte.prendreFond();
        return fond != null ? fond : couleur.getTextureDiffuseColor();
    }
}
