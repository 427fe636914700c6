// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;

/** A named way of drawing; each factory gives a type named after its texture. Nothing is drawn. */
public abstract class RenderType extends RenderStateShard {
    /**
     * All five share the entity vertex format and quads, unlike Minecraft, where lines draws lines
     * with normals, leash a triangle strip, and translucent and cutout use the block format.
     */
    private static final RenderType TRANSLUCENT = plain("translucent");
    private static final RenderType CUTOUT = plain("cutout");
    private static final RenderType LINES = plain("lines");
    private static final RenderType LEASH = plain("leash");
    private static final RenderType GUI = plain("gui");
    private static final java.util.Map<String, RenderType> TEXTURED = new java.util.concurrent.ConcurrentHashMap<>();

    private final VertexFormat format;
    private final VertexFormat.Mode mode;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    private static RenderType plain(String name) {
        return new Composite(name, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, CompositeState.builder().createCompositeState(false));
    }

    /** One type per name and texture, made on first use. */
    private static RenderType textured(String name, ResourceLocation texture) {
        return TEXTURED.computeIfAbsent(name + "[" + texture + "]", key -> new Composite(key, DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS,
                CompositeState.builder().setTextureState(new TextureStateShard(texture, false, false)).createCompositeState(false)));
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                    boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        // The buffer size, crumbling and sorting flags are dropped; Composite passes 1536 and
        // false instead.
        return new Composite(name, format, mode, state);
    }

    public static RenderType translucent() {
        return TRANSLUCENT;
    }

    public static RenderType cutout() {
        return CUTOUT;
    }

    public static RenderType lines() {
        return LINES;
    }

    public static RenderType leash() {
        return LEASH;
    }

    public static RenderType gui() {
        return GUI;
    }

    public static RenderType entityCutout(ResourceLocation texture) {
        return textured("entity_cutout", texture);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return textured("entity_cutout_no_cull", texture);
    }

    public static RenderType entitySolid(ResourceLocation texture) {
        return textured("entity_solid", texture);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return textured("entity_translucent", texture);
    }

    public static RenderType eyes(ResourceLocation texture) {
        return textured("eyes", texture);
    }

    /**
     * u and v are ignored, so all offsets share one type; Minecraft shifts the texture by them.
     */
    public static RenderType energySwirl(ResourceLocation texture, float u, float v) {
        return textured("energy_swirl", texture);
    }

    public static RenderType breezeWind(ResourceLocation texture, float u, float v) {
        return textured("breeze_wind", texture);
    }

    private static final class Composite extends RenderType {
        private final CompositeState state;

        Composite(String name, VertexFormat format, VertexFormat.Mode mode, CompositeState state) {
            super(name, format, mode, 1536, false, false, () -> {}, () -> {});
            this.state = state;
        }

        @Override
        public String toString() {
            return name + state.shards;
        }
    }

    /** The shards a composite render type is made of. */
    public static final class CompositeState {
        final List<RenderStateShard> shards;

        private CompositeState(List<RenderStateShard> shards) {
            this.shards = shards;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private final List<RenderStateShard> shards = new ArrayList<>();

            /**
             * Setters append, so setting one state twice keeps both shards; Minecraft replaces the
             * earlier one.
             */
            private Builder add(RenderStateShard shard) {
                shards.add(shard);
                return this;
            }

            public Builder setShaderState(RenderStateShard shard) {
                return add(shard);
            }

            public Builder setTextureState(RenderStateShard shard) {
                return add(shard);
            }

            public Builder setTransparencyState(RenderStateShard shard) {
                return add(shard);
            }

            public Builder setCullState(RenderStateShard shard) {
                return add(shard);
            }

            public Builder setLightmapState(RenderStateShard shard) {
                return add(shard);
            }

            public Builder setOverlayState(RenderStateShard shard) {
                return add(shard);
            }

            public Builder setWriteMaskState(RenderStateShard shard) {
                return add(shard);
            }

            /**
             * The outline flag is ignored, unlike Minecraft.
             */
            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState(List.copyOf(shards));
            }
        }
    }
}
