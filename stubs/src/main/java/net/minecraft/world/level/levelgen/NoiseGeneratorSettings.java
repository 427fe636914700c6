// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.levelgen;

import com.google.gson.JsonParser;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The settings of the noise generator that the stand-in reads: the sea level, the default block and
 * fluid, and the router's final density (null for the plain overworld, whose chunks stay empty).
 */
public record NoiseGeneratorSettings(int seaLevel, BlockState defaultBlock, BlockState defaultFluid, DensityFunction finalDensity) {
    /** The settings as data writes them (the fields that the stand-in does not read are left alone). */
    public static final Codec<NoiseGeneratorSettings> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("sea_level").forGetter(NoiseGeneratorSettings::seaLevel),
            BlockState.CODEC.fieldOf("default_block").forGetter(NoiseGeneratorSettings::defaultBlock),
            BlockState.CODEC.fieldOf("default_fluid").forGetter(NoiseGeneratorSettings::defaultFluid),
            DensityFunction.DIRECT_CODEC.fieldOf("final_density").codec().fieldOf("noise_router")
                    .forGetter(NoiseGeneratorSettings::finalDensity)
    ).apply(i, NoiseGeneratorSettings::new));

    /** Settings by id, read from data/NS/worldgen/noise_settings/PATH.json on the class path. */
    public static final Codec<Holder<NoiseGeneratorSettings>> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Holder<NoiseGeneratorSettings> value) {
            return DataResult.error(() -> "Noise settings are only read");
        }

        @Override
        public <T> DataResult<Pair<Holder<NoiseGeneratorSettings>, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input).flatMap(id -> read(ResourceLocation.parse(id)))
                    .map(s -> Pair.of(Holder.direct(s), input));
        }
    };

    /** The plain overworld's settings: no terrain. */
    public NoiseGeneratorSettings(int seaLevel) {
        this(seaLevel, Blocks.STONE.defaultBlockState(), Blocks.WATER.defaultBlockState(), null);
    }

    private static DataResult<NoiseGeneratorSettings> read(ResourceLocation id) {
        String file = "data/" + id.getNamespace() + "/worldgen/noise_settings/" + id.getPath() + ".json";
        try (InputStream in = NoiseGeneratorSettings.class.getClassLoader().getResourceAsStream(file)) {
            if (in == null) return DataResult.error(() -> "No noise settings " + id);
            return DIRECT_CODEC.parse(JsonOps.INSTANCE, JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
        } catch (IOException e) {
            return DataResult.error(() -> "Noise settings " + id + " unreadable: " + e);
        }
    }
}
