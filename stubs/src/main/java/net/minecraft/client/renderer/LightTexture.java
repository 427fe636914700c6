// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.renderer;

/** Packs block and sky light (0..15 each) into one int, and back. */
public class LightTexture {
    public static final int FULL_BRIGHT = 15728880;

    public static int pack(int block, int sky) {
        return block << 4 | sky << 20;
    }

    public static int block(int packed) {
        return (packed & 0xFFFF) >> 4;
    }

    public static int sky(int packed) {
        return packed >> 20 & 0xF;
    }

    public void turnOnLightLayer() {
    }

    public void turnOffLightLayer() {
    }
}
