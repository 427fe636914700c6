package com.fentetia.client;

import com.fentetia.client.renderer.EpeeFeuItemRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * Point d'entree client de l'epee de feu : fournit le BEWLR custom. Le renderer est cree
 * paresseusement, au premier appel.
 */
public final class EpeeFeuClientExtensions implements IClientItemExtensions {

    /**
     * This is the one shared instance; the private constructor prevents others.
     */
    public static final EpeeFeuClientExtensions INSTANCE = new EpeeFeuClientExtensions();

    private EpeeFeuItemRenderer renderer;

    private EpeeFeuClientExtensions() {
    }

    @Override
    public BlockEntityWithoutLevelRenderer getCustomRenderer() {
        // The renderer is built on the first request from the client instance's dispatcher and
        // entity models, then reused by every later call.
        if (renderer == null) {
            Minecraft mc = Minecraft.getInstance();
            renderer = new EpeeFeuItemRenderer(mc.getBlockEntityRenderDispatcher(), mc.getEntityModels());
        }
        return renderer;
    }
}
