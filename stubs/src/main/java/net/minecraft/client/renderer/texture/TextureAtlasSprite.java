// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.renderer.texture;

/** A sprite placed in an atlas: its contents and its UV bounds. Its pixels are blank. */
public class TextureAtlasSprite {
    private final SpriteContents contents;
    private final float u0;
    private final float u1;
    private final float v0;
    private final float v1;

    public TextureAtlasSprite(SpriteContents contents, float u0, float v0, float u1, float v1) {
        this.contents = contents;
        this.u0 = u0;
        this.v0 = v0;
        this.u1 = u1;
        this.v1 = v1;
    }

    public SpriteContents contents() {
        return contents;
    }

    public float getU0() {
        return u0;
    }

    public float getU1() {
        return u1;
    }

    public float getV0() {
        return v0;
    }

    public float getV1() {
        return v1;
    }

    /** The U at a fraction (0..1) of the sprite's width. */
    public float getU(float fraction) {
        return u0 + (u1 - u0) * fraction;
    }

    /** The V at a fraction (0..1) of the sprite's height. */
    public float getV(float fraction) {
        return v0 + (v1 - v0) * fraction;
    }

    /** The stand-in loads no images: every pixel is transparent. */
    public int getPixelRGBA(int frame, int x, int y) {
        return 0;
    }
}
