// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.pipeline.RenderTarget;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/** A chain of post-processing passes: keeps its uniforms and size; draws nothing. */
public class PostChain {
    private final ResourceLocation name;
    private final Map<String, Float> uniforms = new HashMap<>();
    private int width;
    private int height;

    public PostChain(TextureManager textureManager, ResourceManager resourceManager, RenderTarget screenTarget, ResourceLocation name) {
        this.name = name;
        this.width = screenTarget.width;
        this.height = screenTarget.height;
    }

    public void setUniform(String uniform, float value) {
        uniforms.put(uniform, value);
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void process(float partialTick) {
    }
}
