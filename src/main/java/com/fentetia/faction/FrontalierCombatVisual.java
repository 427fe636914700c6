/*
 * Captures a player's combat animation state (roll, dash, side-step and sword-throw timers, plus
 * roll yaw and side-step direction) as an immutable record that can be compared and sent over the
 * network. from() builds it from a PlayerFaction, and STREAM_CODEC writes and reads it through
 * encode and decode.
 */
package com.fentetia.faction;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record FrontalierCombatVisual(
    boolean frontalier,
    int rollTicks,
    float rollYaw,
    int dashTicks,
    int sideStepTicks,
    boolean sideStepLeft,
    int throwSwordTicks
) {
    /**
     * All flags false and all counters zero, so every is... query returns false; from() returns it
     * for any non-frontalier faction.
     */
    public static final FrontalierCombatVisual EMPTY = new FrontalierCombatVisual(false, 0, 0F, 0, 0, false, 0);

    public static final StreamCodec<ByteBuf, FrontalierCombatVisual> STREAM_CODEC = StreamCodec.of(
        FrontalierCombatVisual::encode,
        FrontalierCombatVisual::decode
    );

    /**
     * Field order here must match decode exactly (BOOL, VAR_INT, FLOAT, VAR_INT, VAR_INT, BOOL,
     * VAR_INT); swapping one side misreads every later field.
     */
    private static void encode(ByteBuf buf, FrontalierCombatVisual visual) {
        ByteBufCodecs.BOOL.encode(buf, visual.frontalier());
        ByteBufCodecs.VAR_INT.encode(buf, visual.rollTicks());
        ByteBufCodecs.FLOAT.encode(buf, visual.rollYaw());
        ByteBufCodecs.VAR_INT.encode(buf, visual.dashTicks());
        ByteBufCodecs.VAR_INT.encode(buf, visual.sideStepTicks());
        ByteBufCodecs.BOOL.encode(buf, visual.sideStepLeft());
        ByteBufCodecs.VAR_INT.encode(buf, visual.throwSwordTicks());
    }

    private static FrontalierCombatVisual decode(ByteBuf buf) {
        return new FrontalierCombatVisual(
            ByteBufCodecs.BOOL.decode(buf),
            ByteBufCodecs.VAR_INT.decode(buf),
            ByteBufCodecs.FLOAT.decode(buf),
            ByteBufCodecs.VAR_INT.decode(buf),
            ByteBufCodecs.VAR_INT.decode(buf),
            ByteBufCodecs.BOOL.decode(buf),
            ByteBufCodecs.VAR_INT.decode(buf)
        );
    }

    /**
     * The faction must not be null, since isFrontalier() is called on it directly.
     */
    public static FrontalierCombatVisual from(PlayerFaction faction) {
        if (!faction.isFrontalier()) return EMPTY;
        return new FrontalierCombatVisual(
            true,
            faction.rollTicks(),
            faction.rollYaw(),
            faction.dashTicks(),
            faction.sideStepTicks(),
            faction.sideStepLeft(),
            faction.throwSwordTicks()
        );
    }

    /**
     * Counters mean active only while strictly positive; zero or negative reads as idle.
     */
    public boolean isRolling() {
        return rollTicks > 0;
    }

    public boolean isDashing() {
        return dashTicks > 0;
    }

    public boolean isSideStepping() {
        return sideStepTicks > 0;
    }

    public boolean isThrowingSword() {
        return throwSwordTicks > 0;
    }
}
