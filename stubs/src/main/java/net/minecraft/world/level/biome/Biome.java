// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;

/** A biome: whether it rains, how warm it is, and which mobs spawn in it. */
public class Biome {
    public static final Codec<Holder<Biome>> CODEC = unread("biome");
    public static final Codec<HolderSet<Biome>> LIST_CODEC = unread("biome list");

    private final boolean hasPrecipitation;
    private final float baseTemperature;
    private final MobSpawnSettings mobSettings;

    public Biome(boolean hasPrecipitation, float baseTemperature, MobSpawnSettings mobSettings) {
        this.hasPrecipitation = hasPrecipitation;
        this.baseTemperature = baseTemperature;
        this.mobSettings = mobSettings;
    }

    public boolean hasPrecipitation() { return hasPrecipitation; }

    public float getBaseTemperature() { return baseTemperature; }

    public MobSpawnSettings getMobSettings() { return mobSettings; }

    /** A codec for worldgen data, which the stand-in does not read from files: it reports an error. */
    static <A> Codec<A> unread(String what) {
        return new Codec<>() {
            @Override
            public <T> com.mojang.serialization.DataResult<T> encodeStart(com.mojang.serialization.DynamicOps<T> ops, A value) {
                return com.mojang.serialization.DataResult.error(() -> "No " + what + " data in the stand-in");
            }

            @Override
            public <T> com.mojang.serialization.DataResult<com.mojang.datafixers.util.Pair<A, T>> decode(com.mojang.serialization.DynamicOps<T> ops, T input) {
                return com.mojang.serialization.DataResult.error(() -> "No " + what + " data in the stand-in");
            }
        };
    }
}
