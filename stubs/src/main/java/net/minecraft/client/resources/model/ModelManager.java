// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

/** The baked models by location; an unknown location gives the shared missing model. */
public class ModelManager {
    private final BakedModel missingModel = new SimpleBakedModel(new TextureAtlasSprite(
            new SpriteContents(ResourceLocation.withDefaultNamespace("missingno"), 16, 16), 0.0F, 0.0F, 1.0F, 1.0F));
    private final Map<ModelResourceLocation, BakedModel> models = new HashMap<>();

    public BakedModel getModel(ModelResourceLocation location) {
        return models.getOrDefault(location, missingModel);
    }

    public BakedModel getMissingModel() {
        return missingModel;
    }

    /** Loads an extra model: the stand-in bakes a blank one. */
    public void register(ModelResourceLocation location) {
        models.putIfAbsent(location, new SimpleBakedModel(missingModel.getParticleIcon()));
    }

    /** The baked models, as the baking events hand them to the mod. */
    public Map<ModelResourceLocation, BakedModel> getModels() {
        return models;
    }
}
