// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.renderer.entity;

import java.util.Map;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

/** Finds the renderer of each entity; the renderers are made from the registered providers on first need. */
public class EntityRenderDispatcher {
    private final java.util.function.Supplier<EntityRendererProvider.Context> context;
    private Map<EntityType<?>, EntityRenderer<?>> renderers;
    private Map<PlayerSkin.Model, EntityRenderer<? extends Player>> playerRenderers;

    public EntityRenderDispatcher(java.util.function.Supplier<EntityRendererProvider.Context> context) {
        this.context = context;
    }

    /**
     * Builds the renderers lazily on the first lookup, whereas the game's dispatcher builds them
     * when resources reload.
     */
    private void bake() {
        if (renderers == null) {
            EntityRendererProvider.Context c = context.get();
            renderers = EntityRenderers.createEntityRenderers(c);
            playerRenderers = EntityRenderers.createPlayerRenderers(c);
        }
    }

    public Map<EntityType<?>, EntityRenderer<?>> getRenderers() {
        bake();
        return renderers;
    }

    public Map<PlayerSkin.Model, EntityRenderer<? extends Player>> getSkinMap() {
        bake();
        return playerRenderers;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        bake();
        if (entity instanceof AbstractClientPlayer player) {
            return (EntityRenderer<? super T>) playerRenderers.get(player.getSkin().model());
        }
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }
}
