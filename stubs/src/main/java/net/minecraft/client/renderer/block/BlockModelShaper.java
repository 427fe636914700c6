// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.renderer.block;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** Names the model of each block state: the block's id, with "name=value" of each property as variant. */
public class BlockModelShaper {
    public static ModelResourceLocation stateToModelLocation(BlockState state) {
        List<String> parts = new ArrayList<>();
        for (Map.Entry<Property<?>, Comparable<?>> e : state.getValues().entrySet()) {
            parts.add(e.getKey().getName() + "=" + valueName(e.getKey(), e.getValue()));
        }
        parts.sort(null);
        return new ModelResourceLocation(BuiltInRegistries.BLOCK.getKey(state.getBlock()), String.join(",", parts));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }
}
