// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.model.geom.builders;

import java.util.Set;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.core.Direction;

/** One cube as declared in a CubeListBuilder, baked into a ModelPart.Cube. */
public record CubeDefinition(int texU, int texV, float x, float y, float z, float w, float h, float d,
                             CubeDeformation grow, boolean mirror, Set<Direction> faces) {
    public ModelPart.Cube bake(int texWidth, int texHeight) {
        return new ModelPart.Cube(texU, texV, x, y, z, w, h, d, grow.growX, grow.growY, grow.growZ, mirror,
                texWidth, texHeight, faces);
    }
}
