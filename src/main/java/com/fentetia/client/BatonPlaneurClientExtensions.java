/*
 * Supplies the 3D item renderer for the bâton planeur through a single shared
 * IClientItemExtensions instance. The renderer is built once, on first request, and then reused.
 */
package com.fentetia.client;

import com.fentetia.client.renderer.BatonPlaneurItemRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/** Extensions client du bâton planeur : son renderer 3D. */
public final class BatonPlaneurClientExtensions implements IClientItemExtensions {

    /**
     * One shared instance, so every caller sees the same cached renderer.
     */
    public static final BatonPlaneurClientExtensions INSTANCE = new BatonPlaneurClientExtensions();

    private BatonPlaneurItemRenderer renderer;

    private BatonPlaneurClientExtensions() {
    }

    @Override
    public BlockEntityWithoutLevelRenderer getCustomRenderer() {
        // The renderer is created on first request rather than at class load, so Minecraft's block
        // entity dispatcher and entity models are read only when the client first asks for it.
        if (this.renderer == null) {
            Minecraft mc = Minecraft.getInstance();
            this.renderer = new BatonPlaneurItemRenderer(
                    mc.getBlockEntityRenderDispatcher(), mc.getEntityModels());
        }
        return this.renderer;
    }
}
