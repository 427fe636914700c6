// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/** A named piece of render state. Nothing is set up or cleared, since nothing is drawn. */
public abstract class RenderStateShard {
    /**
     * Bare names whose set-up and clear do nothing, unlike Minecraft, whose shards set shader,
     * blending, culling and masks.
     */
    protected static final RenderStateShard RENDERTYPE_ENTITY_TRANSLUCENT_SHADER = new Named("rendertype_entity_translucent");
    protected static final RenderStateShard TRANSLUCENT_TRANSPARENCY = new Named("translucent_transparency");
    protected static final RenderStateShard NO_CULL = new Named("no_cull");
    protected static final RenderStateShard LIGHTMAP = new Named("lightmap");
    protected static final RenderStateShard OVERLAY = new Named("overlay");
    protected static final RenderStateShard COLOR_WRITE = new Named("color_write");

    protected final String name;
    private final Runnable setupState;
    private final Runnable clearState;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    @Override
    public String toString() {
        return name;
    }

    private static final class Named extends RenderStateShard {
        Named(String name) {
            super(name, () -> {}, () -> {});
        }
    }

    /** The texture a render type binds. */
    protected static class TextureStateShard extends RenderStateShard {
        private final ResourceLocation texture;

        /**
         * Blur and mipmap are ignored; Minecraft sets texture filtering from them.
         */
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super("texture", () -> {}, () -> {});
            this.texture = texture;
        }

        @Override
        public String toString() {
            return name + "[" + texture + "]";
        }
    }
}
