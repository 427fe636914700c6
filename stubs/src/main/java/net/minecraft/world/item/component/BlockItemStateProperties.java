// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** Block-state property values carried by a block item, by property name. */
public record BlockItemStateProperties(Map<String, String> properties) {
    public static final BlockItemStateProperties EMPTY = new BlockItemStateProperties(Map.of());
    public static final Codec<BlockItemStateProperties> CODEC = Codec.unboundedMap(Codec.STRING, Codec.STRING)
            .xmap(BlockItemStateProperties::new, BlockItemStateProperties::properties);

    public <T extends Comparable<T>> BlockItemStateProperties with(Property<T> property, T value) {
        Map<String, String> m = new HashMap<>(properties);
        m.put(property.getName(), property.getName(value));
        return new BlockItemStateProperties(Map.copyOf(m));
    }

    @Nullable
    public <T extends Comparable<T>> T get(Property<T> property) {
        String s = properties.get(property.getName());
        return s == null ? null : property.getValue(s).orElse(null);
    }

    /** The state with each stored value that the block has set on it. */
    public BlockState apply(BlockState state) {
        for (Property<?> p : state.getProperties()) {
            state = applyOne(state, p);
        }
        return state;
    }

    private <T extends Comparable<T>> BlockState applyOne(BlockState state, Property<T> property) {
        T v = get(property);
        return v == null ? state : state.setValue(property, v);
    }
}
