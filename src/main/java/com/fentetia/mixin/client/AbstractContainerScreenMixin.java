package com.fentetia.mixin.client;

import com.fentetia.client.FrontalierContainerUi;
import com.fentetia.client.FrontalierInventoryScreen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Rend transparent l'arrière‑plan des écrans de conteneur tant que l'option
 * est active : seul le fond propre au conteneur est dessiné.
 * Les écrans {@link FrontalierInventoryScreen} gardent leur rendu normal.
 */

@Mixin(AbstractContainerScreen.class)
public abstract class AbstractContainerScreenMixin {

    @Shadow
    protected abstract void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    /**
     * Injected at HEAD and cancelled, so the rest of vanilla renderBackground never runs. With the
     * option off, or on a FrontalierInventoryScreen, it runs unchanged.
     */
    @Inject(method = "renderBackground", at = @At("HEAD"), cancellable = true)
    private void fentetia$renderTransparentContainerBackground(GuiGraphics graphics, int mouseX, int mouseY,
            float partialTick, CallbackInfo ci) {
        if (!FrontalierContainerUi.isEnabled()) {
            return;
        }

        if ((Object) this instanceof FrontalierInventoryScreen) {
            return; // laisse cet écran s'afficher normalement
        }

        // Cancelling also skips vanilla's own renderBg call, so it is made here. Otherwise the
        // container texture would vanish as well.
        renderBg(graphics, partialTick, mouseX, mouseY);
        ci.cancel();
    }
}
