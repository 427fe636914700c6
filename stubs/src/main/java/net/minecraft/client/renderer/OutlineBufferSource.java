// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.renderer;

/** The buffers of outlined entities, with the outline colour. */
public class OutlineBufferSource extends MultiBufferSource.BufferSource {
    private int r = 255;
    private int g = 255;
    private int b = 255;
    private int a = 255;

    public void setColor(int r, int g, int b, int a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }
}
