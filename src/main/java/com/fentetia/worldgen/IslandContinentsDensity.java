package com.fentetia.worldgen;

import com.mojang.serialization.MapCodec;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.DensityFunction;

/**
 * Continentalité de l'archipel : positive sur les îles, négative en mer, la plus basse au large.
 */
public record IslandContinentsDensity() implements DensityFunction {
    public static final MapCodec<IslandContinentsDensity> DATA_CODEC = MapCodec.unit(new IslandContinentsDensity());
    public static final KeyDispatchDataCodec<IslandContinentsDensity> CODEC = KeyDispatchDataCodec.of(DATA_CODEC);

    @Override
    public double compute(FunctionContext context) {
        // La hauteur de surface, ramenée au niveau de la mer : +1 à 40 blocs au-dessus, -1.2 au fond du large.
        double surface = IslandField.column(context.blockX(), context.blockZ()).surfaceY();
        double relative = surface - IslandTerrainModel.SEA_LEVEL;
        if (relative >= 0.0) {
            return Mth.clamp(0.05 + relative / 40.0, 0.0, 1.0);
        }
        double depth = Math.max(1.0, IslandTerrainModel.SEA_LEVEL - IslandTerrainModel.deepFloor());
        return Mth.clamp(relative / depth * 1.2, -1.2, 0.0);
    }

    @Override
    public void fillArray(double[] values, ContextProvider provider) {
        provider.fillAllDirectly(values, this);
    }

    @Override
    public DensityFunction mapAll(Visitor visitor) {
        return this;
    }

    @Override
    public double minValue() {
        return -1.2;
    }

    @Override
    public double maxValue() {
        return 1.0;
    }

    @Override
    public KeyDispatchDataCodec<? extends DensityFunction> codec() {
        return CODEC;
    }
}
