// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

/** Hands out a vertex consumer per render type. */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** Gives a fresh builder per render type; ending a batch drops what was built. */
    class BufferSource implements MultiBufferSource {
        private final java.util.Map<RenderType, BufferBuilder> builders = new java.util.HashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return builders.computeIfAbsent(type, t -> new BufferBuilder(t.mode(), t.format()));
        }

        public void endBatch(RenderType type) {
            builders.remove(type);
        }
    }
}
