/*
 * Holds one player's faction data as an immutable record: faction id, level and XP, spendable stat
 * points, five weapon-skill unlock trackers, short-lived movement and parry timers, a stamina
 * buffer and a nested Tetrasomie elemental state. CODEC persists it, nesting the weapon-skill and
 * combat fields into sub-objects. STREAM_CODEC sends it over the network, writing every component
 * flat in one fixed order. No method mutates an instance: each with*, start*, decrement* and tick*
 * method either builds a new record through the positional constructor or the private copy
 * helpers, or returns this when nothing would change. The Tetrasomie accessors read either the
 * single stored element or, for a unique Tetrasomie, the per-element mastery picked by getElement.
 */
package com.fentetia.faction;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.EntityDimensions;

/**
 * Component order is the contract for every positional constructor call in this record, including
 * fromCodec and decode. Inserting or reordering a component means updating all of those calls.
 * Because most neighbouring components are int, a shifted argument still compiles and silently
 * stores values in the wrong fields.
 */
public record PlayerFaction(
        String faction,
        int factionLevel,
        int factionXP,
        int skillPoints,
        int strLevel,
        int vitLevel,
        int endLevel,
        int agiLevel,
        int staminaPoints,
        int oxygenPoints,
        int staminaBuffer,
        int dualBladesGrindCount,
        long lastGrindDay,
        boolean hasDualBlades,
        int bowGrindCount,
        long lastBowGrindDay,
        boolean hasBowSkill,
        int tridentGrindCount,
        long lastTridentGrindDay,
        boolean hasTridentSkill,
        int crossbowGrindCount,
        long lastCrossbowGrindDay,
        boolean hasFrancTireurSkill,
        int shurikenKillCount,
        long lastShurikenDay,
        boolean hasShurikenSkill,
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
        boolean sideStepLeft,
        TetrasomieState tetrasomieState
) {
    /**
     * Each stamina point adds 2 food to the base of 20 and each oxygen point adds 30 air to the
     * base of 300. For example, 3 stamina and 2 oxygen points give 26 food and 360 air.
     */
    public static final int BASE_FOOD_LEVEL = 20;
    public static final int STAMINA_FOOD_PER_POINT = 2;
    public static final int BASE_AIR_SUPPLY = 300;
    public static final int OXYGEN_AIR_PER_POINT = 30;
    /**
     * Values named *_TICKS count game ticks and are consumed one per call by the decrement and
     * tick methods below. ROLL_DURATION_TICKS is also the denominator in rollProgress.
     */
    public static final int ROLL_DURATION_TICKS = 16;
    public static final int ROLL_MIN_FOOD = 6;
    public static final float ROLL_HUNGER_EXHAUSTION = 1.0f;
    public static final double ROLL_PUSH_STRENGTH = 0.65;
    public static final float ROLL_BB_WIDTH = 0.55f;
    public static final float ROLL_BB_HEIGHT = 0.45f;
    public static final float ROLL_VISUAL_RADIUS = 0.34f;
    public static final float ROLL_VISUAL_SCALE = 0.72f;
    /**
     * startDash sets DASH_DURATION_TICKS and DASH_COOLDOWN_TICKS in the same step, so the cooldown
     * counts down during the dash. At 20 ticks per second the 600-tick cooldown ends 30 seconds
     * after the dash starts, which is 593 ticks after its 7 dash ticks end.
     */
    public static final int DASH_DURATION_TICKS = 7;
    public static final int DASH_COOLDOWN_TICKS = 600;
    public static final int DASH_MIN_FOOD = 4;
    public static final int DASH_FOOD_COST = 4;
    public static final int DASH_IFRAME_TICKS = 5;
    public static final double DASH_SPEED = 1.85;
    public static final int SWORD_PARRY_DURATION_TICKS = 10;
    /**
     * tickParryStates applies this when a parry runs its full SWORD_PARRY_DURATION_TICKS.
     * canAttemptSwordParry stays false until these 300 ticks have counted down.
     */
    public static final int SWORD_PARRY_FAIL_COOLDOWN_TICKS = 300;
    public static final int PERFECT_PARRY_SHIELD_MAX_TICKS = 8;
    public static final int COUNTER_ATTACK_WINDOW_TICKS = 30;
    public static final double COUNTER_ATTACK_RANGE = 4.0;
    public static final float COUNTER_CRIT_DAMAGE_MULTIPLIER = 1.5f;
    public static final int THROW_SWORD_ANIM_TICKS = 12;
    public static final int SIDE_STEP_COOLDOWN_TICKS = 20;
    public static final int SIDE_STEP_ANIM_TICKS = 8;
    public static final int SIDE_STEP_MIN_FOOD = 1;
    public static final int SIDE_STEP_FOOD_COST = 1;
    public static final double SIDE_STEP_IMPULSE = 0.28;
    public static final double SIDE_STEP_PUSH_Y = 0.05;
    /**
     * Thresholds for the per-weapon grind and kill counters. The counters and unlock flags are
     * stored in this record, but no method here compares a counter against these values.
     */
    public static final int DUAL_BLADES_GRIND_REQUIRED = 25;
    public static final double DUAL_BLADES_ATTACK_SPEED_BONUS = 0.5;
    public static final double DUAL_BLADES_THROW_SPREAD = 0.15;
    public static final int BOW_GRIND_REQUIRED = 100;
    public static final int TRIDENT_GRIND_REQUIRED = 100;
    public static final int CROSSBOW_GRIND_REQUIRED = 1000;
    public static final int SHURIKEN_KILLS_REQUIRED = 50;

    /**
     * Starts a fresh member of the given faction. The id goes through FactionIds.normalizeId;
     * every numeric stat, counter, timer and day is 0, every flag is false, and the nested state
     * is TetrasomieState.EMPTY. factionLevel starts at 0 here, whereas withFactionProgression
     * never stores a level below 1.
     */
    public PlayerFaction(String faction) {
        this(
                FactionIds.normalizeId(faction),
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0L, false,
                0, 0L, false,
                0, 0L, false,
                0, 0L, false,
                0, 0L, false,
                0, 0.0f, 0, 0, false,
                0, 0, 0, 0, 0, 0, false,
                TetrasomieState.EMPTY
        );
    }

    /**
     * A record for a player with no faction, using the id that isNone tests for.
     */
    public static PlayerFaction defaultValue() {
        return new PlayerFaction("NONE");
    }

    public static PlayerFaction frontalier() {
        return new PlayerFaction("FRONTALIER");
    }

    public static PlayerFaction chimere() {
        return new PlayerFaction("CHIMERE");
    }

    public static PlayerFaction tetrasomie() {
        return new PlayerFaction("TETRASOMIE");
    }

    /**
     * Persistent form of the record. A flat group would need 39 fields, more than the 16 that
     * RecordCodecBuilder.group accepts. The weapon-skill fields therefore travel inside a
     * "uniqueSkills" object and the roll, dash, parry and side-step fields inside a "combat"
     * object, each extracted by its from method. Only "faction" is required; any missing key
     * decodes as 0 or as the matching EMPTY value, so data lacking a key still loads with
     * defaults.
     */
    public static final Codec<PlayerFaction> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("faction").forGetter(PlayerFaction::faction),
            Codec.INT.optionalFieldOf("factionLevel", 0).forGetter(PlayerFaction::factionLevel),
            Codec.INT.optionalFieldOf("factionXP", 0).forGetter(PlayerFaction::factionXP),
            Codec.INT.optionalFieldOf("skillPoints", 0).forGetter(PlayerFaction::skillPoints),
            Codec.INT.optionalFieldOf("strLevel", 0).forGetter(PlayerFaction::strLevel),
            Codec.INT.optionalFieldOf("vitLevel", 0).forGetter(PlayerFaction::vitLevel),
            Codec.INT.optionalFieldOf("endLevel", 0).forGetter(PlayerFaction::endLevel),
            Codec.INT.optionalFieldOf("agiLevel", 0).forGetter(PlayerFaction::agiLevel),
            Codec.INT.optionalFieldOf("staminaPoints", 0).forGetter(PlayerFaction::staminaPoints),
            Codec.INT.optionalFieldOf("oxygenPoints", 0).forGetter(PlayerFaction::oxygenPoints),
            Codec.INT.optionalFieldOf("staminaBuffer", 0).forGetter(PlayerFaction::staminaBuffer),
            UniqueSkillsState.CODEC.optionalFieldOf("uniqueSkills", UniqueSkillsState.EMPTY).forGetter(UniqueSkillsState::from),
            CombatState.CODEC.optionalFieldOf("combat", CombatState.EMPTY).forGetter(CombatState::from),
            TetrasomieState.CODEC.optionalFieldOf("tetrasomie", TetrasomieState.EMPTY).forGetter(PlayerFaction::tetrasomieState)
    ).apply(instance, PlayerFaction::fromCodec));

    /**
     * Rebuilds the flat record from the decoded groups, unpacking each sub-object in component
     * order. The faction string is stored exactly as decoded, without the normalizeId call that
     * the one-argument constructor makes. A null tetrasomie group falls back to EMPTY.
     */
    private static PlayerFaction fromCodec(
            String faction,
            int factionLevel,
            int factionXP,
            int skillPoints,
            int strLevel,
            int vitLevel,
            int endLevel,
            int agiLevel,
            int staminaPoints,
            int oxygenPoints,
            int staminaBuffer,
            UniqueSkillsState uniqueSkills,
            CombatState combat,
            TetrasomieState tetrasomieState
    ) {
        return new PlayerFaction(
                faction,
                factionLevel,
                factionXP,
                skillPoints,
                strLevel,
                vitLevel,
                endLevel,
                agiLevel,
                staminaPoints,
                oxygenPoints,
                staminaBuffer,
                uniqueSkills.dualBladesGrindCount(),
                uniqueSkills.lastGrindDay(),
                uniqueSkills.hasDualBlades(),
                uniqueSkills.bowGrindCount(),
                uniqueSkills.lastBowGrindDay(),
                uniqueSkills.hasBowSkill(),
                uniqueSkills.tridentGrindCount(),
                uniqueSkills.lastTridentGrindDay(),
                uniqueSkills.hasTridentSkill(),
                uniqueSkills.crossbowGrindCount(),
                uniqueSkills.lastCrossbowGrindDay(),
                uniqueSkills.hasFrancTireurSkill(),
                uniqueSkills.shurikenKillCount(),
                uniqueSkills.lastShurikenDay(),
                uniqueSkills.hasShurikenSkill(),
                combat.rollTicks(),
                combat.rollYaw(),
                combat.dashTicks(),
                combat.dashCooldown(),
                combat.isProne(),
                combat.swordParryTicks(),
                combat.counterAttackTicks(),
                combat.swordParryCooldown(),
                combat.throwSwordTicks(),
                combat.sideStepCooldown(),
                combat.sideStepTicks(),
                combat.sideStepLeft(),
                tetrasomieState == null ? TetrasomieState.EMPTY : tetrasomieState
        );
    }

    /**
     * Network form, using a hand-written flat layout with no field names or tags. encode and
     * decode must write and read the same components, in the same order, with the same codecs. A
     * mismatch misaligns every later field instead of failing at the field that is wrong.
     */
    public static final StreamCodec<ByteBuf, PlayerFaction> STREAM_CODEC = StreamCodec.of(
            PlayerFaction::encode,
            PlayerFaction::decode
    );

    /**
     * Bounding box for a rolling player, built from ROLL_BB_WIDTH and ROLL_BB_HEIGHT. Scalable
     * dimensions are multiplied by the entity's scale.
     */
    public static final EntityDimensions ROLL_DIMENSIONS =
            EntityDimensions.scalable(ROLL_BB_WIDTH, ROLL_BB_HEIGHT);

    /**
     * Writes components in record order. Counts, levels and timers use VAR_INT, the day components
     * use VAR_LONG, rollYaw is a fixed-width FLOAT, and encodeTetrasomie writes the nested state
     * last.
     */
    private static void encode(ByteBuf buf, PlayerFaction f) {
        ByteBufCodecs.STRING_UTF8.encode(buf, f.faction);
        ByteBufCodecs.VAR_INT.encode(buf, f.factionLevel);
        ByteBufCodecs.VAR_INT.encode(buf, f.factionXP);
        ByteBufCodecs.VAR_INT.encode(buf, f.skillPoints);
        ByteBufCodecs.VAR_INT.encode(buf, f.strLevel);
        ByteBufCodecs.VAR_INT.encode(buf, f.vitLevel);
        ByteBufCodecs.VAR_INT.encode(buf, f.endLevel);
        ByteBufCodecs.VAR_INT.encode(buf, f.agiLevel);
        ByteBufCodecs.VAR_INT.encode(buf, f.staminaPoints);
        ByteBufCodecs.VAR_INT.encode(buf, f.oxygenPoints);
        ByteBufCodecs.VAR_INT.encode(buf, f.staminaBuffer);
        ByteBufCodecs.VAR_INT.encode(buf, f.dualBladesGrindCount);
        ByteBufCodecs.VAR_LONG.encode(buf, f.lastGrindDay);
        ByteBufCodecs.BOOL.encode(buf, f.hasDualBlades);
        ByteBufCodecs.VAR_INT.encode(buf, f.bowGrindCount);
        ByteBufCodecs.VAR_LONG.encode(buf, f.lastBowGrindDay);
        ByteBufCodecs.BOOL.encode(buf, f.hasBowSkill);
        ByteBufCodecs.VAR_INT.encode(buf, f.tridentGrindCount);
        ByteBufCodecs.VAR_LONG.encode(buf, f.lastTridentGrindDay);
        ByteBufCodecs.BOOL.encode(buf, f.hasTridentSkill);
        ByteBufCodecs.VAR_INT.encode(buf, f.crossbowGrindCount);
        ByteBufCodecs.VAR_LONG.encode(buf, f.lastCrossbowGrindDay);
        ByteBufCodecs.BOOL.encode(buf, f.hasFrancTireurSkill);
        ByteBufCodecs.VAR_INT.encode(buf, f.shurikenKillCount);
        ByteBufCodecs.VAR_LONG.encode(buf, f.lastShurikenDay);
        ByteBufCodecs.BOOL.encode(buf, f.hasShurikenSkill);
        ByteBufCodecs.VAR_INT.encode(buf, f.rollTicks);
        ByteBufCodecs.FLOAT.encode(buf, f.rollYaw);
        ByteBufCodecs.VAR_INT.encode(buf, f.dashTicks);
        ByteBufCodecs.VAR_INT.encode(buf, f.dashCooldown);
        ByteBufCodecs.BOOL.encode(buf, f.isProne);
        ByteBufCodecs.VAR_INT.encode(buf, f.swordParryTicks);
        ByteBufCodecs.VAR_INT.encode(buf, f.counterAttackTicks);
        ByteBufCodecs.VAR_INT.encode(buf, f.swordParryCooldown);
        ByteBufCodecs.VAR_INT.encode(buf, f.throwSwordTicks);
        ByteBufCodecs.VAR_INT.encode(buf, f.sideStepCooldown);
        ByteBufCodecs.VAR_INT.encode(buf, f.sideStepTicks);
        ByteBufCodecs.BOOL.encode(buf, f.sideStepLeft);
        encodeTetrasomie(buf, f.tetrasomieState());
    }

    /**
     * Writes the nested state in this order: element, level, and XP as a DOUBLE; then exactly
     * TetrasomieSpellSlots.COUNT slot strings; the two selected slot indices; eight cast or
     * cooldown times as VAR_LONG; and finally the mastery map.
     */
    private static void encodeTetrasomie(ByteBuf buf, TetrasomieState state) {
        ByteBufCodecs.STRING_UTF8.encode(buf, state.element());
        ByteBufCodecs.VAR_INT.encode(buf, state.elementLevel());
        ByteBufCodecs.DOUBLE.encode(buf, state.elementXp());
        // No slot count goes on the wire, so both sides must use the same
        // TetrasomieSpellSlots.COUNT. decodeTetrasomie reads that many strings back.
        for (int slot = 0; slot < TetrasomieSpellSlots.COUNT; slot++) {
            ByteBufCodecs.STRING_UTF8.encode(buf, state.equippedSpell(slot));
        }
        ByteBufCodecs.VAR_INT.encode(buf, state.primarySpellSlot());
        ByteBufCodecs.VAR_INT.encode(buf, state.secondarySpellSlot());
        ByteBufCodecs.VAR_LONG.encode(buf, state.lastWaterBallCastTime());
        ByteBufCodecs.VAR_LONG.encode(buf, state.lastIceSpikeCastTime());
        ByteBufCodecs.VAR_LONG.encode(buf, state.lastWaterCocoonCastTime());
        ByteBufCodecs.VAR_LONG.encode(buf, state.lastWaterHealAllyCastTime());
        ByteBufCodecs.VAR_LONG.encode(buf, state.lastGlissadeEauCastTime());
        ByteBufCodecs.VAR_LONG.encode(buf, state.lastMuretEauCastTime());
        ByteBufCodecs.VAR_LONG.encode(buf, state.primarySpellCooldownUntil());
        ByteBufCodecs.VAR_LONG.encode(buf, state.secondarySpellCooldownUntil());
        // The size goes first so the decoder knows how many key and mastery pairs follow. An empty
        // map is written as a single 0.
        ByteBufCodecs.VAR_INT.encode(buf, state.maitrises().size());
        for (Map.Entry<String, TetrasomieMaitrise> entree : state.maitrises().entrySet()) {
            ByteBufCodecs.STRING_UTF8.encode(buf, entree.getKey());
            TetrasomieMaitrise.STREAM_CODEC.encode(buf, entree.getValue());
        }
    }

    /**
     * Reads components in exactly the order encode writes them. The reads can sit inline as
     * constructor arguments because Java evaluates arguments left to right. Codec types must line
     * up too: the VAR_LONG reads fill the day components and the FLOAT read fills rollYaw.
     */
    private static PlayerFaction decode(ByteBuf buf) {
        return new PlayerFaction(
                ByteBufCodecs.STRING_UTF8.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_LONG.decode(buf),
                ByteBufCodecs.BOOL.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_LONG.decode(buf),
                ByteBufCodecs.BOOL.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_LONG.decode(buf),
                ByteBufCodecs.BOOL.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_LONG.decode(buf),
                ByteBufCodecs.BOOL.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_LONG.decode(buf),
                ByteBufCodecs.BOOL.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.FLOAT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.BOOL.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.BOOL.decode(buf),
                decodeTetrasomie(buf)
        );
    }

    /**
     * Mirror of encodeTetrasomie. The slot strings pass through TetrasomieSpellSlots.normalize
     * before being stored. Masteries go into a LinkedHashMap, so iteration follows the order in
     * which they arrived.
     */
    private static TetrasomieState decodeTetrasomie(ByteBuf buf) {
        String element = ByteBufCodecs.STRING_UTF8.decode(buf);
        int elementLevel = ByteBufCodecs.VAR_INT.decode(buf);
        double elementXp = ByteBufCodecs.DOUBLE.decode(buf);
        String[] equipped = new String[TetrasomieSpellSlots.COUNT];
        for (int slot = 0; slot < TetrasomieSpellSlots.COUNT; slot++) {
            equipped[slot] = ByteBufCodecs.STRING_UTF8.decode(buf);
        }
        int primarySpellSlot = ByteBufCodecs.VAR_INT.decode(buf);
        int secondarySpellSlot = ByteBufCodecs.VAR_INT.decode(buf);
        long lastWaterBallCastTime = ByteBufCodecs.VAR_LONG.decode(buf);
        long lastIceSpikeCastTime = ByteBufCodecs.VAR_LONG.decode(buf);
        long lastWaterCocoonCastTime = ByteBufCodecs.VAR_LONG.decode(buf);
        long lastWaterHealAllyCastTime = ByteBufCodecs.VAR_LONG.decode(buf);
        long lastGlissadeEauCastTime = ByteBufCodecs.VAR_LONG.decode(buf);
        long lastMuretEauCastTime = ByteBufCodecs.VAR_LONG.decode(buf);
        long primarySpellCooldownUntil = ByteBufCodecs.VAR_LONG.decode(buf);
        long secondarySpellCooldownUntil = ByteBufCodecs.VAR_LONG.decode(buf);
        // Size prefix written by encodeTetrasomie. A value of 0 leaves the map empty and reads
        // nothing more for it.
        int nombreMaitrises = ByteBufCodecs.VAR_INT.decode(buf);
        Map<String, TetrasomieMaitrise> maitrises = new LinkedHashMap<>();
        for (int i = 0; i < nombreMaitrises; i++) {
            String elementMaitrise = ByteBufCodecs.STRING_UTF8.decode(buf);
            maitrises.put(elementMaitrise, TetrasomieMaitrise.STREAM_CODEC.decode(buf));
        }
        return new TetrasomieState(
                element,
                elementLevel,
                elementXp,
                TetrasomieSpellSlots.normalize(List.of(equipped)),
                primarySpellSlot,
                secondarySpellSlot,
                lastWaterBallCastTime,
                lastIceSpikeCastTime,
                lastWaterCocoonCastTime,
                lastWaterHealAllyCastTime,
                lastGlissadeEauCastTime,
                lastMuretEauCastTime,
                primarySpellCooldownUntil,
                secondarySpellCooldownUntil,
                maitrises
        );
    }

    /**
     * XP needed to go from level to level + 1, in three linear bands. Level 5 needs 17, level 15
     * needs 37, level 16 jumps to 42, level 30 needs 112 and level 31 needs 121. Negative levels
     * can give 0 or less; for example, level -4 gives -1.
     */
    public static int getXpForNextLevel(int level) {
        if (level >= 31) {
            return 9 * level - 158;
        }
        if (level >= 16) {
            return 5 * level - 38;
        }
        return 2 * level + 7;
    }

    /**
     * Fraction of the way to the next level; for example, level 5 with 8 XP gives 8/17 ≈ 0.47. The
     * guard returns 0 instead of dividing when the requirement is not positive. XP above the
     * requirement yields a value over 1, since nothing here clamps it.
     */
    public float factionXpProgress() {
        int required = getXpForNextLevel(factionLevel);
        return required > 0 ? (float) factionXP / required : 0.0f;
    }

    public int maxFoodLevel() {
        return BASE_FOOD_LEVEL + staminaPoints * STAMINA_FOOD_PER_POINT;
    }

    /**
     * The buffer limit is the food above the base 20. For example, 3 stamina points give a food
     * cap of 26 and a buffer limit of 6; withStaminaBuffer clamps to this limit.
     */
    public int maxStaminaBuffer() {
        return maxFoodLevel() - BASE_FOOD_LEVEL;
    }

    public int maxAirSupply() {
        return BASE_AIR_SUPPLY + oxygenPoints * OXYGEN_AIR_PER_POINT;
    }

    public boolean isNone() {
        return "NONE".equals(faction);
    }

    /**
     * These checks pass the stored id through FactionIds.normalizeId before comparing. This
     * matters for ids read by CODEC, since fromCodec stores them as decoded.
     */
    public boolean isFrontalier() {
        return "FRONTALIER".equals(FactionIds.normalizeId(faction));
    }

    public boolean isChimere() {
        return "CHIMERE".equals(FactionIds.normalizeId(faction));
    }

    public boolean isTetrasomie() {
        return "TETRASOMIE".equals(FactionIds.normalizeId(faction));
    }

    /**
     * For a unique Tetrasomie, the element in use is the value from ElementEnCours.get() when that
     * is non-null, falling back to the stored element. Every other case returns the stored
     * element. The unique-path methods below key their mastery lookups on this result.
     */
    public String getElement() {
        if (estTetrasomieUnique()) {
            String enCours = ElementEnCours.get();
            return enCours != null ? enCours : tetrasomieState.element();
        }
        return tetrasomieState.element();
    }

    /**
     * The unique path goes through niveau. It therefore yields 0 when getElement() names an
     * element that TetrasomieElements.isValid rejects. Otherwise the single stored level is
     * returned.
     */
    public int elementLevel() {
        if (estTetrasomieUnique()) {
            return niveau(getElement());
        }
        return tetrasomieState.elementLevel();
    }

    /**
     * The unique path reads the current element's mastery straight from tetrasomieState. It skips
     * the possede check that niveau and maitrise apply.
     */
    public double elementXp() {
        if (estTetrasomieUnique()) {
            return tetrasomieState.maitrise(getElement()).xp();
        }
        return tetrasomieState.elementXp();
    }

    /**
     * Requires both the Tetrasomie faction and the unique flag of the nested state. A player of
     * another faction whose nested state carries the unique flag is still not unique.
     */
    public boolean estTetrasomieUnique() {
        return isTetrasomie() && tetrasomieState.estTetrasomieUnique();
    }

    /**
     * Ownership rules: a player of any faction other than Tetrasomie owns nothing. A unique
     * Tetrasomie owns every element that TetrasomieElements.isValid accepts. Any other Tetrasomie
     * owns only its stored element, and a null argument is not owned.
     */
    public boolean possede(String element) {
        if (!isTetrasomie()) {
            return false;
        }
        if (tetrasomieState.estTetrasomieUnique()) {
            return TetrasomieElements.isValid(element);
        }
        return element != null && element.equals(tetrasomieState.element());
    }

    /**
     * Level 0 stands for an unowned element, because maitrise returns null in that case.
     */
    public int niveau(String element) {
        TetrasomieMaitrise maitrise = maitrise(element);
        return maitrise == null ? 0 : maitrise.niveau();
    }

    /**
     * Returns null when the element is not owned, so callers must check before using the result,
     * as niveau does.
     */
    public TetrasomieMaitrise maitrise(String element) {
        return possede(element) ? tetrasomieState.maitrise(element) : null;
    }

    public List<String> equippedSpells() {
        return tetrasomieState.equippedSpells();
    }

    public int primarySpellSlot() {
        return tetrasomieState.primarySpellSlot();
    }

    public int secondarySpellSlot() {
        return tetrasomieState.secondarySpellSlot();
    }

    /**
     * Same split as elementXp: a unique Tetrasomie reads the current element's mastery, and every
     * other case reads the single-element progress of the nested state.
     */
    public float elementXpProgress() {
        if (estTetrasomieUnique()) {
            return tetrasomieState.maitrise(getElement()).progression();
        }
        return tetrasomieState.elementXpProgress();
    }

    /**
     * The unique path reads xpRequis from the current element's mastery; the other path asks the
     * nested state for its requirement.
     */
    public double elementXpRequiredForNextLevel() {
        if (estTetrasomieUnique()) {
            return tetrasomieState.maitrise(getElement()).xpRequis();
        }
        return tetrasomieState.xpRequiredForNextLevel();
    }

    public String equippedSpell(int slot) {
        return tetrasomieState.equippedSpell(slot);
    }

    /**
     * Central setter for the nested state; every Tetrasomie with* method below goes through it.
     * Returning this when the new state equals the current one lets callers detect an unchanged
     * result by reference.
     */
    public PlayerFaction withTetrasomieState(TetrasomieState state) {
        if (state.equals(tetrasomieState)) {
            return this;
        }
        return new PlayerFaction(
                faction,
                factionLevel,
                factionXP,
                skillPoints,
                strLevel,
                vitLevel,
                endLevel,
                agiLevel,
                staminaPoints,
                oxygenPoints,
                staminaBuffer,
                dualBladesGrindCount,
                lastGrindDay,
                hasDualBlades,
                bowGrindCount,
                lastBowGrindDay,
                hasBowSkill,
                tridentGrindCount,
                lastTridentGrindDay,
                hasTridentSkill,
                crossbowGrindCount,
                lastCrossbowGrindDay,
                hasFrancTireurSkill,
                shurikenKillCount,
                lastShurikenDay,
                hasShurikenSkill,
                rollTicks,
                rollYaw,
                dashTicks,
                dashCooldown,
                isProne,
                swordParryTicks,
                counterAttackTicks,
                swordParryCooldown,
                throwSwordTicks,
                sideStepCooldown,
                sideStepTicks,
                sideStepLeft,
                state
        );
    }

    /**
     * Clamps its inputs: level at least 1, XP and points at least 0. For example, (0, -5, 2)
     * stores level 1, XP 0 and 2 points. Nothing here checks the XP against getXpForNextLevel or
     * carries any excess over into the next level.
     */
    public PlayerFaction withFactionProgression(int level, int xp, int points) {
        return new PlayerFaction(
                faction,
                Math.max(1, level),
                Math.max(0, xp),
                Math.max(0, points),
                strLevel,
                vitLevel,
                endLevel,
                agiLevel,
                staminaPoints,
                oxygenPoints,
                staminaBuffer,
                dualBladesGrindCount,
                lastGrindDay,
                hasDualBlades,
                bowGrindCount,
                lastBowGrindDay,
                hasBowSkill,
                tridentGrindCount,
                lastTridentGrindDay,
                hasTridentSkill,
                crossbowGrindCount,
                lastCrossbowGrindDay,
                hasFrancTireurSkill,
                shurikenKillCount,
                lastShurikenDay,
                hasShurikenSkill,
                rollTicks,
                rollYaw,
                dashTicks,
                dashCooldown,
                isProne,
                swordParryTicks,
                counterAttackTicks,
                swordParryCooldown,
                throwSwordTicks,
                sideStepCooldown,
                sideStepTicks,
                sideStepLeft,
                tetrasomieState
        );
    }

    public PlayerFaction withElement(String element) {
        return withTetrasomieState(tetrasomieState.withElement(element));
    }

    /**
     * A unique Tetrasomie keeps progress per element, so this writes into the mastery of
     * getElement(). Otherwise the one stored level and XP are replaced.
     */
    public PlayerFaction withElementProgression(int level, double xp) {
        if (estTetrasomieUnique()) {
            return withMaitrise(getElement(), level, xp);
        }
        return withTetrasomieState(tetrasomieState.withProgression(level, xp));
    }

    public PlayerFaction withMaitrise(String element, int level, double xp) {
        return withTetrasomieState(tetrasomieState.withMaitrise(element, level, xp));
    }

    /**
     * Both switches replace only the nested state and leave the faction id unchanged.
     * estTetrasomieUnique() still also requires isTetrasomie() afterwards.
     */
    public PlayerFaction devenirTetrasomieUnique(String elementParDefaut) {
        return withTetrasomieState(tetrasomieState.devenirTetrasomieUnique(elementParDefaut));
    }

    public PlayerFaction redevenirTetrasome() {
        return withTetrasomieState(tetrasomieState.redevenirTetrasome());
    }

    public PlayerFaction withElementCourant(String element) {
        return withTetrasomieState(tetrasomieState.withElementCourant(element));
    }

    public PlayerFaction withEquippedSpell(int slot, String spellId) {
        return withTetrasomieState(tetrasomieState.withEquippedSpell(slot, spellId));
    }

    public PlayerFaction withSelectedSpellSlot(int slot, boolean secondary) {
        return withTetrasomieState(tetrasomieState.withSelectedSpellSlot(slot, secondary));
    }

    /**
     * Each cast-time setter stores the given game time in the nested state. Through
     * withTetrasomieState, it returns this when the new state equals the old one.
     */
    public PlayerFaction withLastWaterBallCastTime(long gameTime) {
        return withTetrasomieState(tetrasomieState.withLastWaterBallCastTime(gameTime));
    }

    public PlayerFaction withLastIceSpikeCastTime(long gameTime) {
        return withTetrasomieState(tetrasomieState.withLastIceSpikeCastTime(gameTime));
    }

    public PlayerFaction withLastWaterCocoonCastTime(long gameTime) {
        return withTetrasomieState(tetrasomieState.withLastWaterCocoonCastTime(gameTime));
    }

    public PlayerFaction withLastWaterHealAllyCastTime(long gameTime) {
        return withTetrasomieState(tetrasomieState.withLastWaterHealAllyCastTime(gameTime));
    }

    public PlayerFaction withLastGlissadeEauCastTime(long gameTime) {
        return withTetrasomieState(tetrasomieState.withLastGlissadeEauCastTime(gameTime));
    }

    public PlayerFaction withLastMuretEauCastTime(long gameTime) {
        return withTetrasomieState(tetrasomieState.withLastMuretEauCastTime(gameTime));
    }

    /**
     * These read-through accessors return the nested state's values so callers need not reach into
     * tetrasomieState.
     */
    public long lastWaterBallCastTime() {
        return tetrasomieState.lastWaterBallCastTime();
    }

    public long lastIceSpikeCastTime() {
        return tetrasomieState.lastIceSpikeCastTime();
    }

    public long lastWaterCocoonCastTime() {
        return tetrasomieState.lastWaterCocoonCastTime();
    }

    public long lastWaterHealAllyCastTime() {
        return tetrasomieState.lastWaterHealAllyCastTime();
    }

    public long lastGlissadeEauCastTime() {
        return tetrasomieState.lastGlissadeEauCastTime();
    }

    public long lastMuretEauCastTime() {
        return tetrasomieState.lastMuretEauCastTime();
    }

    public long primarySpellCooldownUntil() {
        return tetrasomieState.primarySpellCooldownUntil();
    }

    public long secondarySpellCooldownUntil() {
        return tetrasomieState.secondarySpellCooldownUntil();
    }

    /**
     * secondary selects which of the two cooldown times is written. primarySpellCooldownUntil and
     * secondarySpellCooldownUntil read them back.
     */
    public PlayerFaction withSpellCooldownUntil(boolean secondary, long gameTime) {
        return withTetrasomieState(tetrasomieState.withSpellCooldownUntil(secondary, gameTime));
    }

    /**
     * A unique Tetrasomie always counts as having an element. Otherwise the stored element must
     * pass TetrasomieElements.isValid, so a Tetrasomie with no valid element returns false.
     */
    public boolean hasTetrasomieElement() {
        return isTetrasomie() && (
                tetrasomieState.estTetrasomieUnique()
                || TetrasomieElements.isValid(tetrasomieState.element())
        );
    }

    /**
     * Each timer counts as active while it is above 0. The decrement and tick methods stop at 0,
     * so 0 means finished.
     */
    public boolean isRolling() {
        return rollTicks > 0;
    }

    public boolean isDashing() {
        return dashTicks > 0;
    }

    public boolean isSwordParrying() {
        return swordParryTicks > 0;
    }

    public boolean isThrowingSword() {
        return throwSwordTicks > 0;
    }

    public boolean isSideStepping() {
        return sideStepTicks > 0;
    }

    public boolean hasCounterAttackWindow() {
        return counterAttackTicks > 0;
    }

    /**
     * Blocked during a parry and while the cooldown from a full-length parry is still counting
     * down.
     */
    public boolean canAttemptSwordParry() {
        return swordParryCooldown <= 0 && !isSwordParrying();
    }

    /**
     * Dashing requires the Frontalier faction, no running dash cooldown, no dash in progress, and
     * not being prone. Unlike canSideStep, it does not check rolling.
     */
    public boolean canDash() {
        return isFrontalier()
                && dashCooldown <= 0
                && !isDashing()
                && !isProne;
    }

    /**
     * Side-stepping uses the same faction, cooldown and prone rules as dashing, but is also
     * blocked during a roll or a dash.
     */
    public boolean canSideStep() {
        return isFrontalier()
                && sideStepCooldown <= 0
                && !isSideStepping()
                && !isRolling()
                && !isDashing()
                && !isProne;
    }

    /**
     * Grind setters replace only that weapon's count and day and leave its unlock flag untouched.
     * To record a final count and also unlock the skill, a caller must pair this with the matching
     * withHas* method.
     */
    public PlayerFaction withDualBladesGrind(int grindCount, long grindDay) {
        return new PlayerFaction(faction, factionLevel, factionXP, skillPoints,
                strLevel, vitLevel, endLevel, agiLevel,
                staminaPoints, oxygenPoints, staminaBuffer,
                grindCount, grindDay, hasDualBlades,
                bowGrindCount, lastBowGrindDay, hasBowSkill,
                tridentGrindCount, lastTridentGrindDay, hasTridentSkill,
                crossbowGrindCount, lastCrossbowGrindDay, hasFrancTireurSkill,
                shurikenKillCount, lastShurikenDay, hasShurikenSkill,
                rollTicks, rollYaw, dashTicks, dashCooldown, isProne,
                swordParryTicks, counterAttackTicks, swordParryCooldown, throwSwordTicks,
                sideStepCooldown, sideStepTicks, sideStepLeft,
                tetrasomieState);
    }

    /**
     * Unlock setters change only the flag, leaving that weapon's counter and day as they were.
     */
    public PlayerFaction withHasDualBlades(boolean unlocked) {
        return new PlayerFaction(faction, factionLevel, factionXP, skillPoints,
                strLevel, vitLevel, endLevel, agiLevel,
                staminaPoints, oxygenPoints, staminaBuffer,
                dualBladesGrindCount, lastGrindDay, unlocked,
                bowGrindCount, lastBowGrindDay, hasBowSkill,
                tridentGrindCount, lastTridentGrindDay, hasTridentSkill,
                crossbowGrindCount, lastCrossbowGrindDay, hasFrancTireurSkill,
                shurikenKillCount, lastShurikenDay, hasShurikenSkill,
                rollTicks, rollYaw, dashTicks, dashCooldown, isProne,
                swordParryTicks, counterAttackTicks, swordParryCooldown, throwSwordTicks,
                sideStepCooldown, sideStepTicks, sideStepLeft,
                tetrasomieState);
    }

    public PlayerFaction withBowGrind(int grindCount, long grindDay) {
        return new PlayerFaction(faction, factionLevel, factionXP, skillPoints,
                strLevel, vitLevel, endLevel, agiLevel,
                staminaPoints, oxygenPoints, staminaBuffer,
                dualBladesGrindCount, lastGrindDay, hasDualBlades,
                grindCount, grindDay, hasBowSkill,
                tridentGrindCount, lastTridentGrindDay, hasTridentSkill,
                crossbowGrindCount, lastCrossbowGrindDay, hasFrancTireurSkill,
                shurikenKillCount, lastShurikenDay, hasShurikenSkill,
                rollTicks, rollYaw, dashTicks, dashCooldown, isProne,
                swordParryTicks, counterAttackTicks, swordParryCooldown, throwSwordTicks,
                sideStepCooldown, sideStepTicks, sideStepLeft,
                tetrasomieState);
    }

    public PlayerFaction withHasBowSkill(boolean unlocked) {
        return new PlayerFaction(faction, factionLevel, factionXP, skillPoints,
                strLevel, vitLevel, endLevel, agiLevel,
                staminaPoints, oxygenPoints, staminaBuffer,
                dualBladesGrindCount, lastGrindDay, hasDualBlades,
                bowGrindCount, lastBowGrindDay, unlocked,
                tridentGrindCount, lastTridentGrindDay, hasTridentSkill,
                crossbowGrindCount, lastCrossbowGrindDay, hasFrancTireurSkill,
                shurikenKillCount, lastShurikenDay, hasShurikenSkill,
                rollTicks, rollYaw, dashTicks, dashCooldown, isProne,
                swordParryTicks, counterAttackTicks, swordParryCooldown, throwSwordTicks,
                sideStepCooldown, sideStepTicks, sideStepLeft,
                tetrasomieState);
    }

    public PlayerFaction withTridentGrind(int grindCount, long grindDay) {
        return new PlayerFaction(faction, factionLevel, factionXP, skillPoints,
                strLevel, vitLevel, endLevel, agiLevel,
                staminaPoints, oxygenPoints, staminaBuffer,
                dualBladesGrindCount, lastGrindDay, hasDualBlades,
                bowGrindCount, lastBowGrindDay, hasBowSkill,
                grindCount, grindDay, hasTridentSkill,
                crossbowGrindCount, lastCrossbowGrindDay, hasFrancTireurSkill,
                shurikenKillCount, lastShurikenDay, hasShurikenSkill,
                rollTicks, rollYaw, dashTicks, dashCooldown, isProne,
                swordParryTicks, counterAttackTicks, swordParryCooldown, throwSwordTicks,
                sideStepCooldown, sideStepTicks, sideStepLeft,
                tetrasomieState);
    }

    public PlayerFaction withHasTridentSkill(boolean unlocked) {
        return new PlayerFaction(faction, factionLevel, factionXP, skillPoints,
                strLevel, vitLevel, endLevel, agiLevel,
                staminaPoints, oxygenPoints, staminaBuffer,
                dualBladesGrindCount, lastGrindDay, hasDualBlades,
                bowGrindCount, lastBowGrindDay, hasBowSkill,
                tridentGrindCount, lastTridentGrindDay, unlocked,
                crossbowGrindCount, lastCrossbowGrindDay, hasFrancTireurSkill,
                shurikenKillCount, lastShurikenDay, hasShurikenSkill,
                rollTicks, rollYaw, dashTicks, dashCooldown, isProne,
                swordParryTicks, counterAttackTicks, swordParryCooldown, throwSwordTicks,
                sideStepCooldown, sideStepTicks, sideStepLeft,
                tetrasomieState);
    }

    public PlayerFaction withCrossbowGrind(int grindCount, long grindDay) {
        return new PlayerFaction(faction, factionLevel, factionXP, skillPoints,
                strLevel, vitLevel, endLevel, agiLevel,
                staminaPoints, oxygenPoints, staminaBuffer,
                dualBladesGrindCount, lastGrindDay, hasDualBlades,
                bowGrindCount, lastBowGrindDay, hasBowSkill,
                tridentGrindCount, lastTridentGrindDay, hasTridentSkill,
                grindCount, grindDay, hasFrancTireurSkill,
                shurikenKillCount, lastShurikenDay, hasShurikenSkill,
                rollTicks, rollYaw, dashTicks, dashCooldown, isProne,
                swordParryTicks, counterAttackTicks, swordParryCooldown, throwSwordTicks,
                sideStepCooldown, sideStepTicks, sideStepLeft,
                tetrasomieState);
    }

    public PlayerFaction withHasFrancTireurSkill(boolean unlocked) {
        return new PlayerFaction(faction, factionLevel, factionXP, skillPoints,
                strLevel, vitLevel, endLevel, agiLevel,
                staminaPoints, oxygenPoints, staminaBuffer,
                dualBladesGrindCount, lastGrindDay, hasDualBlades,
                bowGrindCount, lastBowGrindDay, hasBowSkill,
                tridentGrindCount, lastTridentGrindDay, hasTridentSkill,
                crossbowGrindCount, lastCrossbowGrindDay, unlocked,
                shurikenKillCount, lastShurikenDay, hasShurikenSkill,
                rollTicks, rollYaw, dashTicks, dashCooldown, isProne,
                swordParryTicks, counterAttackTicks, swordParryCooldown, throwSwordTicks,
                sideStepCooldown, sideStepTicks, sideStepLeft,
                tetrasomieState);
    }

    /**
     * The shuriken tracker counts kills rather than grinds, but uses the same count, day and flag
     * layout as the other weapons.
     */
    public PlayerFaction withShurikenKillCount(int killCount, long killDay) {
        return new PlayerFaction(faction, factionLevel, factionXP, skillPoints,
                strLevel, vitLevel, endLevel, agiLevel,
                staminaPoints, oxygenPoints, staminaBuffer,
                dualBladesGrindCount, lastGrindDay, hasDualBlades,
                bowGrindCount, lastBowGrindDay, hasBowSkill,
                tridentGrindCount, lastTridentGrindDay, hasTridentSkill,
                crossbowGrindCount, lastCrossbowGrindDay, hasFrancTireurSkill,
                killCount, killDay, hasShurikenSkill,
                rollTicks, rollYaw, dashTicks, dashCooldown, isProne,
                swordParryTicks, counterAttackTicks, swordParryCooldown, throwSwordTicks,
                sideStepCooldown, sideStepTicks, sideStepLeft,
                tetrasomieState);
    }

    public PlayerFaction withHasShurikenSkill(boolean unlocked) {
        return new PlayerFaction(faction, factionLevel, factionXP, skillPoints,
                strLevel, vitLevel, endLevel, agiLevel,
                staminaPoints, oxygenPoints, staminaBuffer,
                dualBladesGrindCount, lastGrindDay, hasDualBlades,
                bowGrindCount, lastBowGrindDay, hasBowSkill,
                tridentGrindCount, lastTridentGrindDay, hasTridentSkill,
                crossbowGrindCount, lastCrossbowGrindDay, hasFrancTireurSkill,
                shurikenKillCount, lastShurikenDay, unlocked,
                rollTicks, rollYaw, dashTicks, dashCooldown, isProne,
                swordParryTicks, counterAttackTicks, swordParryCooldown, throwSwordTicks,
                sideStepCooldown, sideStepTicks, sideStepLeft,
                tetrasomieState);
    }

    /**
     * Maps the remaining roll ticks to the range 0..1, using partialTick to interpolate between
     * ticks. With 8 ticks left and partialTick 0.5, 7.5 ticks remain and progress is 1 - 7.5/16 ≈
     * 0.53. Math.max keeps the result at most 1 when partialTick exceeds the ticks left. A
     * finished roll returns 0, not 1.
     */
    public float rollProgress(float partialTick) {
        if (!isRolling()) {
            return 0.0f;
        }

        float ticksRemaining = Math.max(0.0f, rollTicks - partialTick);
        return 1.0f - (ticksRemaining / ROLL_DURATION_TICKS);
    }

    public PlayerFaction withRollTicks(int ticks) {
        return copy(ticks, rollYaw, dashTicks, dashCooldown, isProne,
                swordParryTicks, counterAttackTicks, swordParryCooldown, throwSwordTicks,
                sideStepCooldown, sideStepTicks, sideStepLeft, staminaBuffer);
    }

    /**
     * Starts a full-length roll facing yaw and clears prone. Other timers, including an ongoing
     * dash, carry over unchanged.
     */
    public PlayerFaction startRoll(float yaw) {
        return copy(ROLL_DURATION_TICKS, yaw, dashTicks, dashCooldown, false,
                swordParryTicks, counterAttackTicks, swordParryCooldown, throwSwordTicks,
                sideStepCooldown, sideStepTicks, sideStepLeft, staminaBuffer);
    }

    /**
     * Stops at 0 and returns this there, so per-tick calls after the roll ends keep returning the
     * same instance.
     */
    public PlayerFaction decrementRollTicks() {
        return rollTicks > 0 ? withRollTicks(rollTicks - 1) : this;
    }

    public PlayerFaction withDashTicks(int ticks) {
        return copy(rollTicks, rollYaw, ticks, dashCooldown, isProne,
                swordParryTicks, counterAttackTicks, swordParryCooldown, throwSwordTicks,
                sideStepCooldown, sideStepTicks, sideStepLeft, staminaBuffer);
    }

    public PlayerFaction withDashCooldown(int cooldown) {
        return copy(rollTicks, rollYaw, dashTicks, cooldown, isProne,
                swordParryTicks, counterAttackTicks, swordParryCooldown, throwSwordTicks,
                sideStepCooldown, sideStepTicks, sideStepLeft, staminaBuffer);
    }

    /**
     * Sets the dash duration and the dash cooldown in one step; see DASH_DURATION_TICKS for how
     * the two overlap.
     */
    public PlayerFaction startDash() {
        return copy(rollTicks, rollYaw, DASH_DURATION_TICKS, DASH_COOLDOWN_TICKS, isProne,
                swordParryTicks, counterAttackTicks, swordParryCooldown, throwSwordTicks,
                sideStepCooldown, sideStepTicks, sideStepLeft, staminaBuffer);
    }

    public PlayerFaction decrementDashTicks() {
        return dashTicks > 0 ? withDashTicks(dashTicks - 1) : this;
    }

    public PlayerFaction tickDashCooldown() {
        return dashCooldown > 0 ? withDashCooldown(dashCooldown - 1) : this;
    }

    public PlayerFaction withProne(boolean prone) {
        return copy(rollTicks, rollYaw, dashTicks, dashCooldown, prone,
                swordParryTicks, counterAttackTicks, swordParryCooldown, throwSwordTicks,
                sideStepCooldown, sideStepTicks, sideStepLeft, staminaBuffer);
    }

    public PlayerFaction toggleProne() {
        return withProne(!isProne);
    }

    public PlayerFaction withSwordParryTicks(int ticks) {
        return copy(rollTicks, rollYaw, dashTicks, dashCooldown, isProne,
                ticks, counterAttackTicks, swordParryCooldown, throwSwordTicks,
                sideStepCooldown, sideStepTicks, sideStepLeft, staminaBuffer);
    }

    /**
     * Opens a parry window of SWORD_PARRY_DURATION_TICKS. If tickParryStates counts it down to 0,
     * the failure cooldown starts.
     */
    public PlayerFaction startSwordParry() {
        return withSwordParryTicks(SWORD_PARRY_DURATION_TICKS);
    }

    public PlayerFaction withThrowSwordTicks(int ticks) {
        return copy(rollTicks, rollYaw, dashTicks, dashCooldown, isProne,
                swordParryTicks, counterAttackTicks, swordParryCooldown, ticks,
                sideStepCooldown, sideStepTicks, sideStepLeft, staminaBuffer);
    }

    public PlayerFaction startThrowSword() {
        return withThrowSwordTicks(THROW_SWORD_ANIM_TICKS);
    }

    /**
     * Throw animation ticks are counted down here only; tickParryStates passes throwSwordTicks
     * through unchanged.
     */
    public PlayerFaction decrementThrowSwordTicks() {
        return throwSwordTicks > 0 ? withThrowSwordTicks(throwSwordTicks - 1) : this;
    }

    public PlayerFaction withSideStepCooldown(int cooldown) {
        return copy(rollTicks, rollYaw, dashTicks, dashCooldown, isProne,
                swordParryTicks, counterAttackTicks, swordParryCooldown, throwSwordTicks,
                cooldown, sideStepTicks, sideStepLeft, staminaBuffer);
    }

    public PlayerFaction withSideStepTicks(int ticks) {
        return copy(rollTicks, rollYaw, dashTicks, dashCooldown, isProne,
                swordParryTicks, counterAttackTicks, swordParryCooldown, throwSwordTicks,
                sideStepCooldown, ticks, sideStepLeft, staminaBuffer);
    }

    /**
     * Sets the cooldown, the animation ticks and the direction together. If tickSideStepCooldown
     * and decrementSideStepTicks are both called each tick, the 20-tick cooldown runs alongside
     * the 8 animation ticks. The next side-step then becomes possible 12 ticks after this one
     * ends.
     */
    public PlayerFaction startSideStep(boolean left) {
        return copy(rollTicks, rollYaw, dashTicks, dashCooldown, isProne,
                swordParryTicks, counterAttackTicks, swordParryCooldown, throwSwordTicks,
                SIDE_STEP_COOLDOWN_TICKS, SIDE_STEP_ANIM_TICKS, left, staminaBuffer);
    }

    public PlayerFaction decrementSideStepTicks() {
        return sideStepTicks > 0 ? withSideStepTicks(sideStepTicks - 1) : this;
    }

    public PlayerFaction tickSideStepCooldown() {
        return sideStepCooldown > 0 ? withSideStepCooldown(sideStepCooldown - 1) : this;
    }

    public PlayerFaction withCounterAttackTicks(int ticks) {
        return copy(rollTicks, rollYaw, dashTicks, dashCooldown, isProne,
                swordParryTicks, ticks, swordParryCooldown, throwSwordTicks,
                sideStepCooldown, sideStepTicks, sideStepLeft, staminaBuffer);
    }

    public PlayerFaction withSwordParryCooldown(int cooldown) {
        return copy(rollTicks, rollYaw, dashTicks, dashCooldown, isProne,
                swordParryTicks, counterAttackTicks, cooldown, throwSwordTicks,
                sideStepCooldown, sideStepTicks, sideStepLeft, staminaBuffer);
    }

    /**
     * Clamps the buffer into the range 0..maxStaminaBuffer(). With 3 stamina points the limit is
     * 6, so 10 stores 6 and -3 stores 0.
     */
    public PlayerFaction withStaminaBuffer(int buffer) {
        int capped = Math.min(Math.max(0, buffer), maxStaminaBuffer());
        return copy(rollTicks, rollYaw, dashTicks, dashCooldown, isProne,
                swordParryTicks, counterAttackTicks, swordParryCooldown, throwSwordTicks,
                sideStepCooldown, sideStepTicks, sideStepLeft, capped);
    }

    /**
     * The counter-attack window lasts COUNTER_ATTACK_WINDOW_TICKS and tickParryStates counts it
     * down. clearCounterAttackWindow ends it at once.
     */
    public PlayerFaction openCounterAttackWindow() {
        return withCounterAttackTicks(COUNTER_ATTACK_WINDOW_TICKS);
    }

    public PlayerFaction clearCounterAttackWindow() {
        return withCounterAttackTicks(0);
    }

    /**
     * Advances the parry, counter-attack and parry-cooldown timers by one tick each, never taking
     * any of them below 0.
     */
    public PlayerFaction tickParryStates() {
        int nextParry = swordParryTicks > 0 ? swordParryTicks - 1 : 0;
        int nextCounter = counterAttackTicks > 0 ? counterAttackTicks - 1 : 0;
        int nextParryCooldown = swordParryCooldown > 0 ? swordParryCooldown - 1 : 0;
        // A parry that reaches its last tick here starts the 300-tick failure cooldown, replacing
        // the decremented value; setting the parry ticks straight to 0 skips this. Example: parry
        // 1, counter 0, cooldown 0 becomes parry 0, counter 0, cooldown 300.
        if (swordParryTicks == 1 && nextParry == 0) {
            nextParryCooldown = SWORD_PARRY_FAIL_COOLDOWN_TICKS;
        }
        // This holds only when all three timers are already 0. Idle ticks therefore return the
        // same instance, and callers can compare by reference to skip work.
        if (nextParry == swordParryTicks && nextCounter == counterAttackTicks && nextParryCooldown == swordParryCooldown) {
            return this;
        }
        return copy(rollTicks, rollYaw, dashTicks, dashCooldown, isProne,
                nextParry, nextCounter, nextParryCooldown, throwSwordTicks,
                sideStepCooldown, sideStepTicks, sideStepLeft, staminaBuffer);
    }

    /**
     * Moves one point into the chosen stat and takes one from skillPoints.
     */
    public PlayerFaction withSkillPointSpent(SkillStat stat) {
        return switch (stat) {
            case STR -> copyWithSkills(strLevel + 1, vitLevel, endLevel, agiLevel, staminaPoints, oxygenPoints, skillPoints - 1, staminaBuffer);
            case VIT -> copyWithSkills(strLevel, vitLevel + 1, endLevel, agiLevel, staminaPoints, oxygenPoints, skillPoints - 1, staminaBuffer);
            case END -> copyWithSkills(strLevel, vitLevel, endLevel + 1, agiLevel, staminaPoints, oxygenPoints, skillPoints - 1, staminaBuffer);
            case AGI -> copyWithSkills(strLevel, vitLevel, endLevel, agiLevel + 1, staminaPoints, oxygenPoints, skillPoints - 1, staminaBuffer);
            // A new stamina point also adds up to STAMINA_FOOD_PER_POINT to the buffer, capped at
            // the new limit. For example, 2 points with buffer 1 become 3 points with buffer 3,
            // and a full buffer of 4 becomes 6.
            case STAMINA -> {
                int newStaminaPoints = staminaPoints + 1;
                int newBuffer = Math.min(staminaBuffer + STAMINA_FOOD_PER_POINT, newStaminaPoints * STAMINA_FOOD_PER_POINT);
                yield copyWithSkills(strLevel, vitLevel, endLevel, agiLevel, newStaminaPoints, oxygenPoints, skillPoints - 1, newBuffer);
            }
            case OXYGEN -> copyWithSkills(strLevel, vitLevel, endLevel, agiLevel, staminaPoints, oxygenPoints + 1, skillPoints - 1, staminaBuffer);
        };
    }

    /**
     * Replaces the stat levels, skillPoints (from points) and staminaBuffer, keeping everything
     * else. The parameter order differs from the component order, so match arguments by name, not
     * by position.
     */
    private PlayerFaction copyWithSkills(
            int str, int vit, int end, int agi,
            int stamina, int oxygen, int points, int buffer
    ) {
        return new PlayerFaction(
                faction,
                factionLevel,
                factionXP,
                points,
                str,
                vit,
                end,
                agi,
                stamina,
                oxygen,
                buffer,
                dualBladesGrindCount,
                lastGrindDay,
                hasDualBlades,
                bowGrindCount,
                lastBowGrindDay,
                hasBowSkill,
                tridentGrindCount,
                lastTridentGrindDay,
                hasTridentSkill,
                crossbowGrindCount,
                lastCrossbowGrindDay,
                hasFrancTireurSkill,
                shurikenKillCount,
                lastShurikenDay,
                hasShurikenSkill,
                rollTicks,
                rollYaw,
                dashTicks,
                dashCooldown,
                isProne,
                swordParryTicks,
                counterAttackTicks,
                swordParryCooldown,
                throwSwordTicks,
                sideStepCooldown,
                sideStepTicks,
                sideStepLeft,
                tetrasomieState
        );
    }

    /**
     * Replaces the 12 roll, dash, prone, parry, throw and side-step components plus staminaBuffer,
     * and keeps the rest. buffer comes last in the parameter list but fills the staminaBuffer slot
     * ahead of the weapon-skill fields. Every timer setter passes all 13 values, so adding a timer
     * means extending this list and updating every caller.
     */
    private PlayerFaction copy(
            int ticks,
            float yaw,
            int dash,
            int cooldown,
            boolean prone,
            int parryTicks,
            int counterTicks,
            int parryCooldown,
            int throwTicks,
            int sideCooldown,
            int sideTicks,
            boolean sideLeft,
            int buffer
    ) {
        return new PlayerFaction(
                faction,
                factionLevel,
                factionXP,
                skillPoints,
                strLevel,
                vitLevel,
                endLevel,
                agiLevel,
                staminaPoints,
                oxygenPoints,
                buffer,
                dualBladesGrindCount,
                lastGrindDay,
                hasDualBlades,
                bowGrindCount,
                lastBowGrindDay,
                hasBowSkill,
                tridentGrindCount,
                lastTridentGrindDay,
                hasTridentSkill,
                crossbowGrindCount,
                lastCrossbowGrindDay,
                hasFrancTireurSkill,
                shurikenKillCount,
                lastShurikenDay,
                hasShurikenSkill,
                ticks,
                yaw,
                dash,
                cooldown,
                prone,
                parryTicks,
                counterTicks,
                parryCooldown,
                throwTicks,
                sideCooldown,
                sideTicks,
                sideLeft,
                tetrasomieState
        );
    }
}
