/*
 * Holds an immutable snapshot of a player's combat timers and flags, with EMPTY as the zeroed
 * state, a codec for saving it and a copy from PlayerFaction.
 */
package com.fentetia.faction;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record CombatState(
        int rollTicks,
        float rollYaw,
        int dashTicks,
        int dashCooldown,
        boolean isProne,
        int swordParryTicks,
        int counterAttackTicks,
        int swordParryCooldown,
        int throwSwordTicks,
        int sideStepCooldown,
        int sideStepTicks,
        boolean sideStepLeft
) {
    /**
     * All counters are 0 and both flags false, matching the codec defaults, so decoding an empty
     * map yields a value equal to EMPTY.
     */
    public static final CombatState EMPTY = new CombatState(
            0, 0f, 0, 0, false, 0, 0, 0, 0, 0, 0, false);

    /**
     * Every field is optional with the same default as EMPTY, so data missing any key still
     * decodes. The group order must match the record component order for CombatState::new to
     * receive each value in the right slot.
     */
    public static final Codec<CombatState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.optionalFieldOf("rollTicks", 0).forGetter(CombatState::rollTicks),
            Codec.FLOAT.optionalFieldOf("rollYaw", 0f).forGetter(CombatState::rollYaw),
            Codec.INT.optionalFieldOf("dashTicks", 0).forGetter(CombatState::dashTicks),
            Codec.INT.optionalFieldOf("dashCooldown", 0).forGetter(CombatState::dashCooldown),
            Codec.BOOL.optionalFieldOf("isProne", false).forGetter(CombatState::isProne),
            Codec.INT.optionalFieldOf("swordParryTicks", 0).forGetter(CombatState::swordParryTicks),
            Codec.INT.optionalFieldOf("counterAttackTicks", 0).forGetter(CombatState::counterAttackTicks),
            Codec.INT.optionalFieldOf("swordParryCooldown", 0).forGetter(CombatState::swordParryCooldown),
            Codec.INT.optionalFieldOf("throwSwordTicks", 0).forGetter(CombatState::throwSwordTicks),
            Codec.INT.optionalFieldOf("sideStepCooldown", 0).forGetter(CombatState::sideStepCooldown),
            Codec.INT.optionalFieldOf("sideStepTicks", 0).forGetter(CombatState::sideStepTicks),
            Codec.BOOL.optionalFieldOf("sideStepLeft", false).forGetter(CombatState::sideStepLeft)
    ).apply(instance, CombatState::new));

    /**
     * Copies the twelve matching values from a PlayerFaction in component order; a new field has
     * to be added here, in the record, in EMPTY and in CODEC together.
     */
    public static CombatState from(PlayerFaction faction) {
        return new CombatState(
                faction.rollTicks(), faction.rollYaw(), faction.dashTicks(), faction.dashCooldown(), faction.isProne(),
                faction.swordParryTicks(), faction.counterAttackTicks(), faction.swordParryCooldown(),
                faction.throwSwordTicks(), faction.sideStepCooldown(), faction.sideStepTicks(), faction.sideStepLeft()
        );
    }
}
