/*
 * Immutable evolution state attached to a mob. CODEC handles saving, and data missing a field
 * decodes as level 1, experience 0, persistent true. STREAM_CODEC syncs to clients. The with
 * methods copy the record with one field changed.
 */
package com.fentetia.organic;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * État d'évolution d'un mob géré : niveau, expérience accumulée et
 * persistance.
 */
public record OrganicEvolutionData(int level, double experience, boolean persistent) {

    public static final int DEFAULT_LEVEL = 1;
    public static final double DEFAULT_EXPERIENCE = 0D;

    public static final OrganicEvolutionData DEFAULT =
            new OrganicEvolutionData(DEFAULT_LEVEL, DEFAULT_EXPERIENCE, true);

    public static final Codec<OrganicEvolutionData> CODEC = RecordCodecBuilder.create(instance -> instance
            .group(
                    Codec.INT.optionalFieldOf("level", DEFAULT_LEVEL).forGetter(OrganicEvolutionData::level),
                    Codec.DOUBLE.optionalFieldOf("experience", DEFAULT_EXPERIENCE).forGetter(OrganicEvolutionData::experience),
                    Codec.BOOL.optionalFieldOf("persistent", true).forGetter(OrganicEvolutionData::persistent))
            .apply(instance, OrganicEvolutionData::new));

    /**
     * Fields are written in the order level, experience, persistent, and both sides must read them
     * in that order. VAR_INT keeps small levels to one byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OrganicEvolutionData> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, OrganicEvolutionData::level,
            ByteBufCodecs.DOUBLE, OrganicEvolutionData::experience,
            ByteBufCodecs.BOOL, OrganicEvolutionData::persistent,
            OrganicEvolutionData::new);

    /**
     * The record is left as is; callers must store the returned copy, for example back into the
     * attachment, for the change to count.
     */
    public OrganicEvolutionData withLevel(int level) {
        return new OrganicEvolutionData(level, experience, persistent);
    }

    public OrganicEvolutionData withExperience(double experience) {
        return new OrganicEvolutionData(level, experience, persistent);
    }

    public OrganicEvolutionData withPersistent(boolean persistent) {
        return new OrganicEvolutionData(level, experience, persistent);
    }
}
