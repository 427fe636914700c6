// Stand-in for GeckoLib 4 for 1.21.1 (host): only the members that the mod uses.
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.animatable.GeoAnimatable;

/** The default places of an entity's files: geo/entity/X.geo.json, textures/entity/X.png. */
public class DefaultedEntityGeoModel<T extends GeoAnimatable> extends GeoModel<T> {
    private final ResourceLocation assetSubpath;
    /**
     * Stored here but never read in this stub; GeckoLib's model uses it to turn the head bone with
     * the entity's look.
     */
    private final boolean turnsHead;

    public DefaultedEntityGeoModel(ResourceLocation assetSubpath) {
        this(assetSubpath, false);
    }

    public DefaultedEntityGeoModel(ResourceLocation assetSubpath, boolean turnsHead) {
        this.assetSubpath = assetSubpath;
        this.turnsHead = turnsHead;
    }

    private ResourceLocation path(String prefix, String suffix) {
        return ResourceLocation.fromNamespaceAndPath(assetSubpath.getNamespace(), prefix + assetSubpath.getPath() + suffix);
    }

    @Override
    public ResourceLocation getModelResource(T animatable) {
        return path("geo/entity/", ".geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(T animatable) {
        return path("textures/entity/", ".png");
    }
}
