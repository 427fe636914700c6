package com.fentetia.hole.mixin.client;

import com.fentetia.hole.strate.Strates;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Dans la strate 3, apres l'application du frustum : si la camera est sous Y 240,
 * on retire des sections visibles toutes celles dont l'origine est a Y 240 ou plus.
 */
@Mixin(LevelRenderer.class)
public abstract class HoleCielStrate3Mixin {

    @Shadow @Final private ObjectArrayList<SectionRenderDispatcher.RenderSection> visibleSections;

    /**
     * At TAIL, visibleSections already holds this frame's frustum-culled list, so removing entries
     * here only skips drawing them this frame.
     */
    @Inject(method = "applyFrustum", at = @At("TAIL"))
    private void fentetia_hole$ciel(Frustum frustum, CallbackInfo ci) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.level.dimension() != Strates.STRATE_3) return;
        // At or above Y 240 nothing is removed, so sky sections render normally there.
        if (mc.gameRenderer.getMainCamera().getPosition().y >= 240.0) return;
        // Tests each section's origin, not its top edge.
        visibleSections.removeIf(s -> s.getOrigin().getY() >= 240);
    }
}
