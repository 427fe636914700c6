// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/** Holds the main camera and the shaders; draws nothing. */
public class GameRenderer {
    /**
     * These fixed shaders are never null here, unlike Minecraft, where the getters give null until
     * the shaders are loaded.
     */
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance();
    private static final ShaderInstance POSITION_TEX = new ShaderInstance();
    private static final ShaderInstance POSITION_TEX_COLOR = new ShaderInstance();
    private static final ShaderInstance PARTICLE = new ShaderInstance();

    private final Camera mainCamera = new Camera();
    private ItemStack itemActivation = ItemStack.EMPTY;
    private Entity postEffectEntity;

    public Camera getMainCamera() {
        return mainCamera;
    }

    public static ShaderInstance getPositionColorShader() {
        return POSITION_COLOR;
    }

    public static ShaderInstance getPositionTexShader() {
        return POSITION_TEX;
    }

    public static ShaderInstance getPositionTexColorShader() {
        return POSITION_TEX_COLOR;
    }

    public static ShaderInstance getParticleShader() {
        return PARTICLE;
    }

    public void displayItemActivation(ItemStack stack) {
        this.itemActivation = stack;
    }

    public void checkEntityPostEffect(Entity entity) {
        this.postEffectEntity = entity;
    }
}
