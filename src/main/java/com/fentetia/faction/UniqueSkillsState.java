/*
 * Holds a player's unique-skill progress as five groups of three values: a counter, a last day and
 * an obtained flag, for dual blades, bow, trident, Franc-Tireur and shuriken in that order. EMPTY
 * is the starting value, CODEC converts it to and from saved data, and from copies the current
 * values out of a PlayerFaction.
 */
package com.fentetia.faction;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Compteurs de grinding pour les compétences uniques.
 * Chaque compétence a un compteur, le jour du dernier grind et un indicateur d'obtention.
 */
public record UniqueSkillsState(
        // Doubles lames
        int dualBladesGrindCount,
        long lastGrindDay,
        boolean hasDualBlades,

        // Arc
        int bowGrindCount,
        long lastBowGrindDay,
        boolean hasBowSkill,

        // Trident
        int tridentGrindCount,
        long lastTridentGrindDay,
        boolean hasTridentSkill,

        // Franc-Tireur
        int crossbowGrindCount,
        long lastCrossbowGrindDay,
        boolean hasFrancTireurSkill,

        // Shuriken
        int shurikenKillCount,
        long lastShurikenDay,
        boolean hasShurikenSkill
) {
    /**
     * All counters and days at zero and no skill obtained; these match the CODEC defaults, so
     * decoding an empty map gives a value equal to this.
     */
    public static final UniqueSkillsState EMPTY = new UniqueSkillsState(
            0, 0L, false,
            0, 0L, false,
            0, 0L, false,
            0, 0L, false,
            0, 0L, false
    );

    /**
     * Every field is optional with a default, so data missing some keys still decodes, with those
     * fields at zero or false. The getters in group must follow the constructor's parameter order,
     * because apply passes the decoded values to UniqueSkillsState::new by position. Fifteen
     * fields is close to the sixteen a single group accepts.
     */
    public static final Codec<UniqueSkillsState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.optionalFieldOf("dualBladesGrindCount", 0).forGetter(UniqueSkillsState::dualBladesGrindCount),
            Codec.LONG.optionalFieldOf("lastGrindDay", 0L).forGetter(UniqueSkillsState::lastGrindDay),
            Codec.BOOL.optionalFieldOf("hasDualBlades", false).forGetter(UniqueSkillsState::hasDualBlades),

            Codec.INT.optionalFieldOf("bowGrindCount", 0).forGetter(UniqueSkillsState::bowGrindCount),
            Codec.LONG.optionalFieldOf("lastBowGrindDay", 0L).forGetter(UniqueSkillsState::lastBowGrindDay),
            Codec.BOOL.optionalFieldOf("hasBowSkill", false).forGetter(UniqueSkillsState::hasBowSkill),

            Codec.INT.optionalFieldOf("tridentGrindCount", 0).forGetter(UniqueSkillsState::tridentGrindCount),
            Codec.LONG.optionalFieldOf("lastTridentGrindDay", 0L).forGetter(UniqueSkillsState::lastTridentGrindDay),
            Codec.BOOL.optionalFieldOf("hasTridentSkill", false).forGetter(UniqueSkillsState::hasTridentSkill),

            Codec.INT.optionalFieldOf("crossbowGrindCount", 0).forGetter(UniqueSkillsState::crossbowGrindCount),
            Codec.LONG.optionalFieldOf("lastCrossbowGrindDay", 0L).forGetter(UniqueSkillsState::lastCrossbowGrindDay),
            Codec.BOOL.optionalFieldOf("hasFrancTireurSkill", false).forGetter(UniqueSkillsState::hasFrancTireurSkill),

            Codec.INT.optionalFieldOf("shurikenKillCount", 0).forGetter(UniqueSkillsState::shurikenKillCount),
            Codec.LONG.optionalFieldOf("lastShurikenDay", 0L).forGetter(UniqueSkillsState::lastShurikenDay),
            Codec.BOOL.optionalFieldOf("hasShurikenSkill", false).forGetter(UniqueSkillsState::hasShurikenSkill)
    ).apply(instance, UniqueSkillsState::new));

    /**
     * Snapshot of the fifteen values, passed in the same positional order as the record
     * components.
     */
    public static UniqueSkillsState from(PlayerFaction faction) {
        return new UniqueSkillsState(
                faction.dualBladesGrindCount(), faction.lastGrindDay(), faction.hasDualBlades(),
                faction.bowGrindCount(), faction.lastBowGrindDay(), faction.hasBowSkill(),
                faction.tridentGrindCount(), faction.lastTridentGrindDay(), faction.hasTridentSkill(),
                faction.crossbowGrindCount(), faction.lastCrossbowGrindDay(), faction.hasFrancTireurSkill(),
                faction.shurikenKillCount(), faction.lastShurikenDay(), faction.hasShurikenSkill()
        );
    }
}
