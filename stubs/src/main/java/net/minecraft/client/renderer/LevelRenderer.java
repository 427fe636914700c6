// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.AABB;
import org.joml.Matrix4f;

/** The client's world drawer: draws nothing; light is read from the level. */
public class LevelRenderer {
    private boolean outlineRequested;
    private boolean needsUpdate;

    public static int getLightColor(BlockAndTintGetter level, BlockPos pos) {
        int sky = level.getBrightness(LightLayer.SKY, pos);
        int block = level.getBrightness(LightLayer.BLOCK, pos);
        return LightTexture.pack(block, sky);
    }

    public static void renderLineBox(PoseStack poseStack, VertexConsumer consumer, AABB box, float r, float g, float b, float a) {
    }

    public void renderClouds(PoseStack poseStack, Matrix4f modelView, Matrix4f projection, float partialTick,
                             double camX, double camY, double camZ) {
    }

    /** Nothing is drawn, so no section waits to be compiled. */
    public boolean isSectionCompiled(BlockPos pos) {
        return true;
    }

    public void requestOutlineEffect() {
        outlineRequested = true;
    }

    public void needsUpdate() {
        needsUpdate = true;
    }
}
