// Stand-in for GeckoLib 4 for 1.21.1 (host): only the members that the mod uses.
package software.bernie.geckolib.util;

/** An ARGB colour. */
public record Color(int argbInt) {
    public static final Color WHITE = new Color(0xFFFFFFFF);

    public static Color ofRGBA(float red, float green, float blue, float alpha) {
        return new Color(component(alpha) << 24 | component(red) << 16 | component(green) << 8 | component(blue));
    }

    private static int component(float value) {
        return Math.round(Math.max(0.0F, Math.min(1.0F, value)) * 255.0F);
    }
}
