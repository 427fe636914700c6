// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.resources;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;

/** Codec helpers that read entries of the game's registries while data is decoded. */
public final class RegistryOps {
    private RegistryOps() {}

    /** A record field that reads no data: the registry entry of that key, written back as nothing. */
    public static <E, O> RecordCodecBuilder<O, Holder.Reference<E>> retrieveElement(ResourceKey<E> key) {
        return RecordCodecBuilder.of(o -> null, new MapCodec<Holder.Reference<E>>() {
            @Override public <T> DataResult<Map<String, T>> encode(Holder.Reference<E> value, DynamicOps<T> ops, Map<String, T> out) {
                return DataResult.success(out);
            }
            @Override public <T> DataResult<Holder.Reference<E>> decode(DynamicOps<T> ops, Map<String, T> input) {
                return Registry.ofKey(key.registryKey()).getHolder(key).map(DataResult::success)
                        .orElseGet(() -> DataResult.error(() -> "Can't find element " + key));
            }
        });
    }
}
