// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;

/** A biome: whether it rains, how warm it is, and which mobs spawn in it. */
public class Biome {
    /** A biome by id, from the biome registry; an id that no data defines gets a plain biome (rain, mild, no spawns). */
    public static final Codec<Holder<Biome>> CODEC = Codec.STRING.xmap(Biome::byId,
            h -> h.unwrapKey().map(k -> k.location().toString()).orElse("minecraft:plains"));
    public static final Codec<HolderSet<Biome>> LIST_CODEC = CODEC.listOf().xmap(l -> {
        List<Holder<Biome>> copy = List.copyOf(l);
        return (HolderSet<Biome>) () -> copy;
    }, HolderSet::contents);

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

    /** The registered biome of that id, registered as a plain biome when there is none yet. */
    static synchronized Holder<Biome> byId(String id) {
        ResourceLocation loc = ResourceLocation.parse(id);
        Registry<Biome> reg = Registry.ofKey(Registries.BIOME);
        return reg.getHolder(loc).<Holder<Biome>>map(h -> h)
                .orElseGet(() -> reg.register(ResourceKey.create(Registries.BIOME, loc), new Biome(true, 0.8F, MobSpawnSettings.EMPTY)));
    }
}
