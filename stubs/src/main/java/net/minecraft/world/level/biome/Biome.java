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
    /**
     * A biome by id, from the biome registry; a game's own id that no data defines gets a plain biome (rain, mild,
     * no spawns), another namespace's is refused.
     */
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

    /**
     * The registered biome of that id. A biome not registered yet is read from its data file
     * (data/NS/worldgen/biome/PATH.json on the class path: precipitation, temperature, spawners).
     * Without such a file, a minecraft: id is a plain biome (rain, mild, no spawns); any other id is
     * refused, as the game refuses a biome that no data defines.
     */
    static synchronized Holder<Biome> byId(String id) {
        ResourceLocation loc = ResourceLocation.parse(id);
        Registry<Biome> reg = Registry.ofKey(Registries.BIOME);
        return reg.getHolder(loc).<Holder<Biome>>map(h -> h)
                .orElseGet(() -> reg.register(ResourceKey.create(Registries.BIOME, loc), read(loc)));
    }

    private static Biome read(ResourceLocation loc) {
        String file = "data/" + loc.getNamespace() + "/worldgen/biome/" + loc.getPath() + ".json";
        try (java.io.InputStream in = Biome.class.getClassLoader().getResourceAsStream(file)) {
            if (in == null) {
                if (!loc.getNamespace().equals("minecraft")) throw new IllegalStateException("no file " + file);
                return new Biome(true, 0.8F, MobSpawnSettings.EMPTY);
            }
            com.google.gson.JsonObject o = com.google.gson.JsonParser.parseReader(
                    new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
            java.util.Map<net.minecraft.world.entity.MobCategory, net.minecraft.util.random.WeightedRandomList<MobSpawnSettings.SpawnerData>> spawners =
                    new java.util.EnumMap<>(net.minecraft.world.entity.MobCategory.class);
            if (o.has("spawners")) {
                for (java.util.Map.Entry<String, com.google.gson.JsonElement> e : o.getAsJsonObject("spawners").entrySet()) {
                    java.util.List<MobSpawnSettings.SpawnerData> list = new java.util.ArrayList<>();
                    for (com.google.gson.JsonElement el : e.getValue().getAsJsonArray()) {
                        com.google.gson.JsonObject d = el.getAsJsonObject();
                        net.minecraft.world.entity.EntityType<?> type =
                                net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.parse(d.get("type").getAsString())).orElse(null);
                        if (type != null) list.add(new MobSpawnSettings.SpawnerData(type, d.get("weight").getAsInt(),
                                d.get("minCount").getAsInt(), d.get("maxCount").getAsInt()));
                    }
                    spawners.put(net.minecraft.world.entity.MobCategory.valueOf(e.getKey().toUpperCase(java.util.Locale.ROOT)),
                            net.minecraft.util.random.WeightedRandomList.create(list));
                }
            }
            boolean rain = !o.has("has_precipitation") || o.get("has_precipitation").getAsBoolean();
            float temperature = o.has("temperature") ? o.get("temperature").getAsFloat() : 0.8F;
            return new Biome(rain, temperature, new MobSpawnSettings(spawners));
        } catch (java.io.IOException | RuntimeException ex) {
            throw new IllegalStateException("Biome " + loc + " unreadable: " + ex, ex);
        }
    }
}
