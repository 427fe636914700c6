// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.util;

import com.mojang.serialization.MapCodec;

/** The codec of one kind in a dispatch by type (e.g. density functions). */
public record KeyDispatchDataCodec<A>(MapCodec<A> codec) {
    public static <A> KeyDispatchDataCodec<A> of(MapCodec<A> codec) { return new KeyDispatchDataCodec<>(codec); }
}
