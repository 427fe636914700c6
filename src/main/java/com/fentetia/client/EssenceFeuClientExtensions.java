package com.fentetia.client;

import com.fentetia.client.renderer.EssenceFeuItemRenderer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * Point d'entree client de la fiole : fournit le BEWLR custom. {@link #bindRenderer} permet
 * d'attacher un renderer precis ; a defaut, l'instance partagee est utilisee.
 */
public final class EssenceFeuClientExtensions implements IClientItemExtensions {

    public static final EssenceFeuClientExtensions INSTANCE = new EssenceFeuClientExtensions();

    private EssenceFeuItemRenderer renderer;

    private EssenceFeuClientExtensions() {
    }

    /**
     * The renderer bound here replaces whatever getCustomRenderer returned before, including a
     * fallback that was already cached.
     */
    public void bindRenderer(EssenceFeuItemRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public BlockEntityWithoutLevelRenderer getCustomRenderer() {
        // The fallback is cached, so only a later bindRenderer call changes what is returned.
        if (renderer == null) {
            // Repli si aucun renderer n'a ete attache.
            renderer = EssenceFeuItemRenderer.getInstance();
        }
        return renderer;
    }
}
