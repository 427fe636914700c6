// Stand-in for GeckoLib 4 for 1.21.1 (host): only the members that the mod uses.
package software.bernie.geckolib.cache.object;

/** A baked GeckoLib model: the stand-in loads no geometry, so it holds no bones. */
public record BakedGeoModel() {
}
