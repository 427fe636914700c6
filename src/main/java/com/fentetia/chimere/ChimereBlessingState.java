package com.fentetia.chimere;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * État de la bénédiction de la Chimère : la fin de recharge (tick de game-time) de chacune des
 * trois capacités du dieu, et la fin des illusions de l'Illusionniste. {@code 0} = libre.
 */
public record ChimereBlessingState(
        long primaryCooldownUntil,
        long secondaryCooldownUntil,
        long tertiaryCooldownUntil,
        long illusionUntil
) {

    public static final ChimereBlessingState DEFAULT = new ChimereBlessingState(0L, 0L, 0L, 0L);

    public static final Codec<ChimereBlessingState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.LONG.optionalFieldOf("primary_cooldown_until", 0L).forGetter(ChimereBlessingState::primaryCooldownUntil),
            Codec.LONG.optionalFieldOf("secondary_cooldown_until", 0L).forGetter(ChimereBlessingState::secondaryCooldownUntil),
            Codec.LONG.optionalFieldOf("tertiary_cooldown_until", 0L).forGetter(ChimereBlessingState::tertiaryCooldownUntil),
            Codec.LONG.optionalFieldOf("illusion_until", 0L).forGetter(ChimereBlessingState::illusionUntil))
            .apply(instance, ChimereBlessingState::new));

    /** L'ordre des champs fait le format réseau des deux côtés. */
    public static final StreamCodec<ByteBuf, ChimereBlessingState> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, ChimereBlessingState::primaryCooldownUntil,
            ByteBufCodecs.VAR_LONG, ChimereBlessingState::secondaryCooldownUntil,
            ByteBufCodecs.VAR_LONG, ChimereBlessingState::tertiaryCooldownUntil,
            ByteBufCodecs.VAR_LONG, ChimereBlessingState::illusionUntil,
            ChimereBlessingState::new);

    /** Fin de recharge de la capacité {@code 0} (principale), {@code 1} (secondaire) ou {@code 2} (tertiaire). */
    public long cooldownUntil(int capacite) {
        return switch (capacite) {
            case 0 -> primaryCooldownUntil;
            case 1 -> secondaryCooldownUntil;
            default -> tertiaryCooldownUntil;
        };
    }

    public ChimereBlessingState withCooldownUntil(int capacite, long until) {
        return switch (capacite) {
            case 0 -> new ChimereBlessingState(until, secondaryCooldownUntil, tertiaryCooldownUntil, illusionUntil);
            case 1 -> new ChimereBlessingState(primaryCooldownUntil, until, tertiaryCooldownUntil, illusionUntil);
            default -> new ChimereBlessingState(primaryCooldownUntil, secondaryCooldownUntil, until, illusionUntil);
        };
    }

    public ChimereBlessingState withIllusionUntil(long until) {
        return new ChimereBlessingState(primaryCooldownUntil, secondaryCooldownUntil, tertiaryCooldownUntil, until);
    }
}
