package com.fentetia.structure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/**
 * Réglages des monts sous-marins : seuil de tirage d'une cellule (plus il est haut, plus les monts
 * sont rares) et profondeur d'eau minimale sous laquelle un mont peut naître.
 */
public record SeamountConfiguration(float passThreshold, int minWaterDepth) implements FeatureConfiguration {

    /** Les réglages par défaut, aussi ceux qu'emploient les autres champs pour s'écarter des monts. */
    public static final SeamountConfiguration DEFAULT = new SeamountConfiguration(0.82F, 14);

    public static final Codec<SeamountConfiguration> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.FLOAT.optionalFieldOf("pass_threshold", DEFAULT.passThreshold())
                    .forGetter(SeamountConfiguration::passThreshold),
            Codec.INT.optionalFieldOf("min_water_depth", DEFAULT.minWaterDepth())
                    .forGetter(SeamountConfiguration::minWaterDepth)
    ).apply(instance, SeamountConfiguration::new));
}
