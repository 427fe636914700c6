/*
 * Holds a mastery level and its accumulated experience, clamped on construction, with one codec
 * for saved data and one for network sync; progress figures are computed by TetrasomieXpMath from
 * the same two values.
 */
package com.fentetia.faction;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record TetrasomieMaitrise(int niveau, double xp) {
    public static final TetrasomieMaitrise DEBUT = new TetrasomieMaitrise(1, 0.0);

    /**
     * Missing fields decode as level 1 and 0 xp, the same values as DEBUT, and decoded values
     * still pass through the clamping constructor.
     */
    public static final Codec<TetrasomieMaitrise> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.optionalFieldOf("niveau", 1).forGetter(TetrasomieMaitrise::niveau),
            Codec.DOUBLE.optionalFieldOf("xp", 0D).forGetter(TetrasomieMaitrise::xp)
    ).apply(instance, TetrasomieMaitrise::new));

    public static final StreamCodec<ByteBuf, TetrasomieMaitrise> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, TetrasomieMaitrise::niveau,
            ByteBufCodecs.DOUBLE, TetrasomieMaitrise::xp,
            TetrasomieMaitrise::new
    );

    /**
     * Clamps out-of-range input, so (0, -5.0) becomes (1, 0.0) and every instance has level at
     * least 1 and non-negative xp.
     */
    public TetrasomieMaitrise {
        niveau = Math.max(1, niveau);
        xp = Math.max(0D, xp);
    }

    public float progression() {
        return TetrasomieXpMath.progressRatio(xp, niveau);
    }

    public double xpRequis() {
        return TetrasomieXpMath.getXpRequiredForNextLevel(niveau);
    }
}
