// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.model;

import net.minecraft.client.renderer.RenderType;

/** The model of a mob head block. */
public abstract class SkullModelBase extends Model {
    public SkullModelBase() {
        super(RenderType::entityTranslucent);
    }

    public abstract void setupAnim(float mouthAnimation, float yRot, float xRot);
}
