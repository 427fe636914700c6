// Stand-in for GeckoLib 4 for 1.21.1 (host): only the members that the mod uses.
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;

/** Where an animatable's geometry, texture and animations are. */
public abstract class GeoModel<T extends GeoAnimatable> {
    private final BakedGeoModel bakedModel = new BakedGeoModel();

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public BakedGeoModel getBakedModel(ResourceLocation location) {
        return bakedModel;
    }
}
