/*
 * Holds the tuning values and helper logic for the Tetrasomie faction's elemental spells. It turns
 * a PlayerFaction's per-element levels into ranges, damage, cooldowns and unlock checks, and it
 * sorts blocks for earth manipulation and gives them a damage multiplier. Water ball and ice spike
 * values first get their own awakening changes, then pass through getAdjustedDamage or
 * getAdjustedCooldown, which add the level 57 and level 78 earth bonuses. Per-spell cooldowns live
 * in static maps keyed by player UUID that hold the tick of the last cast or deactivation; each
 * per-spell notify method reads one map and defers to notifySpellCooldownIfActive, and each mark
 * method writes it. grantElementXp adds XP, rolls levels over through TetrasomieXpMath, stores the
 * new faction back on the player, and sends level-up and milestone messages.
 */
package com.fentetia.faction;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.Tags;

public final class TetrasomieProgressionHelper {

  /**
   * The water ball reach grows from this base by one block per LEVELS_PER_WATER_RANGE_BONUS water
   * levels and is capped at WATER_BALL_MAX_RANGE, so the 10-block cap is reached at water level
   * 25.
   */
  public static final double WATER_BALL_BASE_RANGE = 5.0D;
  public static final double WATER_BALL_MAX_RANGE = 10.0D;
  /**
   * Integer divisor for the range bonus. getWaterBallMaxRange and getEarthBlockMaxRange both
   * divide by it, and grantElementXp shows the range message whenever a new water level is a
   * multiple of it.
   */
  public static final int LEVELS_PER_WATER_RANGE_BONUS = 5;
  public static final double WATER_BALL_HIT_XP = 5.0D;
  public static final double WATER_SHIELD_ABSORB_XP = 1.0D;
  public static final double ICE_SPIKE_HIT_XP = 15.0D;
  /**
   * Base ticks for the ice spike and also the starting value in getWaterBallCooldownTicks. Both
   * methods halve it (40 to 20) at their awakening level before getAdjustedCooldown runs.
   */
  public static final int ICE_SPIKE_COOLDOWN_TICKS = 40;
  public static final double COCON_EAU_HEAL_XP = 2.0D;
  public static final int WATER_COCOON_COOLDOWN_TICKS = 100;
  public static final double ICE_SPIKE_BASE_RANGE = 8.0D;
  public static final double ICE_SPIKE_MAX_RANGE = 14.0D;
  /**
   * Below this water level getIceSpikeMaxRange stays at the base range, and the range bonus is
   * counted from this level rather than from zero.
   */
  public static final int ICE_SPIKE_UNLOCK_LEVEL = 15;
  public static final int LEVELS_PER_ICE_SPIKE_RANGE_BONUS = 5;
  public static final float ICE_SPIKE_BASE_DAMAGE = 8.0F;
  /**
   * Water level at which hasIceSpikeAwakening turns true, doubling ice spike damage and halving
   * its base cooldown.
   */
  public static final int ICE_SPIKE_AWAKENING_LEVEL = 47;
  public static final float ICE_SPIKE_AWAKENING_DAMAGE_MULTIPLIER = 2.0F;
  /**
   * getWaterScanRadius returns this value until the water level reaches
   * WATER_SCAN_RADIUS_UNLOCK_LEVEL and returns the extended value after that; players without the
   * water element always get the base.
   */
  public static final int WATER_SCAN_RADIUS_BASE = 5;
  public static final int WATER_SCAN_RADIUS_EXTENDED = 8;
  public static final int WATER_SCAN_RADIUS_UNLOCK_LEVEL = 18;
  public static final double WATER_HEAL_ALLY_RANGE = 8.0D;
  public static final int WATER_HEAL_ALLY_COOLDOWN_TICKS = 400;
  public static final double WATER_HEAL_ALLY_XP_PER_HEAL = 3.0D;
  public static final int WATER_SLIDE_DURATION_TICKS = 1200;
  public static final int SURF_TERRE_DURATION_TICKS = 600;
  public static final int SURF_TERRE_COOLDOWN_TICKS = 1800;
  public static final double SURF_TERRE_CAST_XP = 50.0D;
  public static final double SURF_TERRE_HIT_XP = 40.0D;
  public static final int SABLES_MOUVANTS_COOLDOWN_TICKS = 900;
  public static final double SABLES_MOUVANTS_CAST_XP = 30.0D;
  public static final int GANTELETS_TERRE_COOLDOWN_TICKS = 4800;
  public static final int METEORE_TELLURIQUE_COOLDOWN_TICKS = 900;
  public static final double METEORE_TELLURIQUE_KILL_XP = 140.0D;
  public static final int RAMPE_TELLURIQUE_COOLDOWN_TICKS = 1000;
  public static final double RAMPE_TELLURIQUE_CAST_XP = 25.0D;
  public static final int GOLEM_ARMOR_COOLDOWN_TICKS = 1200;
  public static final double GOLEM_ARMOR_CAST_XP = 50.0D;
  public static final double GOLEM_ARMOR_BREAK_XP = 200.0D;
  public static final int DISQUE_TELLURIQUE_COOLDOWN_TICKS = 200;
  public static final double DISQUE_TELLURIQUE_HIT_XP = 50.0D;
  public static final int LAME_SISMIQUE_COOLDOWN_TICKS = 100;
  public static final double LAME_SISMIQUE_CAST_XP = 50.0D;
  public static final double LAME_SISMIQUE_HIT_XP = 150.0D;
  public static final int FUSION_LAVE_COOLDOWN_TICKS = 700;
  public static final double FUSION_LAVE_XP_PER_ESSENCE = 20.0D;
  public static final int BOULE_LAVE_COOLDOWN_TICKS = 20;
  public static final double BOULE_LAVE_HIT_XP = 55.0D;
  public static final double BOULE_LAVE_KILL_XP = 110.0D;
  public static final double GANTELETS_TERRE_HIT_XP = 25.0D;
  public static final int GLISSADE_EAU_COOLDOWN_TICKS = 2400;
  public static final double GLISSADE_EAU_CAST_XP = 5.0D;
  public static final int MURET_EAU_COOLDOWN_TICKS = 600;
  public static final int GRAND_MURET_EAU_COOLDOWN_TICKS = 700;
  public static final int PROPULSION_EAU_COOLDOWN_TICKS = 100;
  public static final double PROPULSION_EAU_CAST_XP = 5.0D;
  public static final int PRISON_GLACE_COOLDOWN_TICKS = 300;
  public static final double PRISON_GLACE_SUCCESS_XP = 20.0D;
  public static final int GEYSER_OFFENSIF_COOLDOWN_TICKS = 500;
  public static final double GEYSER_OFFENSIF_CAST_XP = 20.0D;
  public static final int ICE_CRUSH_COOLDOWN_TICKS = 200;
  public static final double ICE_CRUSH_CAST_XP = 40.0D;
  public static final int CONDENSATION_COOLDOWN_TICKS = 700;
  public static final double CONDENSATION_XP_PER_ESSENCE = 20.0D;
  public static final int HYPER_CONDENSATION_COOLDOWN_TICKS = 700;
  public static final double HYPER_CONDENSATION_XP_PER_ESSENCE = 40.0D;
  public static final int ARMURE_GLACE_FORGE_LEVEL = 42;
  public static final double ARMURE_GLACE_CRAFT_XP = 100.0D;
  public static final int MEGA_PIC_COOLDOWN_TICKS = 600;
  public static final double MEGA_PIC_HIT_XP = 40.0D;
  public static final double MEGA_PIC_KILL_XP = 80.0D;
  public static final double ARMURE_EAU_HIT_XP = 50.0D;
  public static final int ARMURE_EAU_ALLIE_COOLDOWN_TICKS = 1200;
  public static final int EPEE_EAU_COOLDOWN_TICKS = 1200;
  public static final double EPEE_EAU_HIT_XP = 40.0D;
  public static final double EPEE_EAU_KILL_XP = 80.0D;
  public static final int SPHERE_DILATABLE_COOLDOWN_TICKS = 800;
  public static final double SPHERE_DILATABLE_HIT_XP = 100.0D;
  public static final int NUAGE_VAPEUR_COOLDOWN_TICKS = 1200;
  public static final double NUAGE_VAPEUR_XP_PER_HIT = 15.0D;
  public static final int LAME_PRESSION_COOLDOWN_TICKS = 200;
  public static final double LAME_PRESSION_XP_PER_HIT = 25.0D;
  public static final float LAME_PRESSION_DAMAGE = 28.0F;
  public static final double LAME_PRESSION_MAX_RANGE = 15.0D;
  public static final double SIPHON_EAU_XP_PER_TARGET = 45.0D;
  public static final float SIPHON_EAU_TICK_DAMAGE = 5.0F;
  public static final float SIPHON_EAU_FINAL_DAMAGE = 10.0F;
  public static final int SIPHON_EAU_COOLDOWN_TICKS = 700;
  public static final int SIPHON_SANG_COOLDOWN_TICKS = 700;
  public static final float SIPHON_SANG_TICK_DAMAGE = 10.0F;
  public static final float SIPHON_SANG_FINAL_DAMAGE = 20.0F;
  public static final double SIPHON_SANG_XP_PER_TARGET = 100.0D;
  public static final int VAGUE_EAU_COOLDOWN_TICKS = 200;
  public static final double VAGUE_EAU_XP_PER_HIT = 100.0D;
  public static final int VAGUE_GLACE_COOLDOWN_TICKS = 240;
  public static final float VAGUE_GLACE_BASE_DAMAGE = 10.0F;
  public static final double VAGUE_GLACE_XP_PER_HIT = 110.0D;
  public static final double EXTRACTION_SANG_XP = 250.0D;
  public static final double BOULE_SANG_XP_PER_HIT = 150.0D;
  public static final int EXTRACTION_SANG_COOLDOWN_TICKS = 200;
  public static final int BOULE_SANG_COOLDOWN_TICKS = 20;
  public static final int ARMURE_SANG_COOLDOWN_TICKS = 900;
  public static final double ARMURE_SANG_XP = 250.0D;
  public static final int ARMURE_SANG_ALLIE_COOLDOWN_TICKS = 1200;
  public static final int PIC_SANG_COOLDOWN_TICKS = 20;
  public static final float PIC_SANG_BASE_DAMAGE = 16.0F;
  public static final double PIC_SANG_HIT_XP = 500.0D;
  public static final int TOURNADE_SANG_COOLDOWN_TICKS = 120;
  public static final double TOURNADE_SANG_XP_PER_HIT = 250.0D;
  public static final int LAME_SANG_COOLDOWN_TICKS = 200;
  public static final float LAME_SANG_DAMAGE = 56.0F;
  public static final double LAME_SANG_MAX_RANGE = 15.0D;
  public static final double LAME_SANG_XP_PER_HIT = 250.0D;
  public static final int MARIONNETTE_SANG_COOLDOWN_TICKS = 900;
  public static final double MARIONNETTE_SANG_XP_PER_PUPPET = 300.0D;
  public static final double LEVITATION_TERRE_HIT_XP = 5.0D;
  public static final double EPEE_TERRE_HIT_XP = 5.0D;
  public static final int LEVITATION_TERRE_COOLDOWN_TICKS = 100;
  public static final int MUR_TERRE_COOLDOWN_TICKS = 400;
  public static final double MUR_TERRE_CAST_XP = 20.0D;
  public static final int ECRASEMENT_TERRE_COOLDOWN_TICKS = 400;
  public static final double ECRASEMENT_TERRE_CAST_XP = 25.0D;
  public static final int PILIER_TERRE_COOLDOWN_TICKS = 400;
  public static final double PILIER_TERRE_CAST_XP = 25.0D;
  public static final int ARMURE_TERRE_COOLDOWN_TICKS = 600;
  public static final int ARMURE_TERRE_ALLIE_COOLDOWN_TICKS = 1200;
  public static final int EPEE_TERRE_COOLDOWN_TICKS = 1200;
  public static final int FAILLE_TERRE_COOLDOWN_TICKS = 500;
  public static final double FAILLE_TERRE_CAST_XP = 30.0D;
  public static final int GROS_PIC_TERRE_COOLDOWN_TICKS = 600;
  public static final double GROS_PIC_TERRE_HIT_XP = 20.0D;
  public static final double GROS_PIC_TERRE_KILL_XP = 40.0D;
  public static final int SENS_SISMIQUE_COOLDOWN_TICKS = 2400;
  public static final double SENS_SISMIQUE_CAST_XP = 55.0D;
  public static final int SENS_MINERAIS_COOLDOWN_TICKS = 1800;
  public static final double SENS_MINERAIS_CAST_XP = 75.0D;
  public static final double ARMURE_TERRE_BREAK_XP = 50.0D;
  public static final double EARTH_BLOCK_BASE_RANGE = 5.0D;
  public static final double EARTH_BLOCK_MAX_RANGE = 10.0D;

  /**
   * Terre level from which isManipulableEarthBlock also accepts stone and ore blocks; dirt and
   * sand need no level at all.
   */
  public static final int STONE_MANIPULATION_UNLOCK_LEVEL = 15;
  public static final int WATER_PILLAR_DURATION_TICKS = 600;

  public static final float WATER_BALL_BASE_DAMAGE = 4.0F;
  /**
   * At this water level hasWaterBallAwakening turns true, which doubles water ball damage and
   * halves its base cooldown.
   */
  public static final int WATER_BALL_AWAKENING_LEVEL = 26;
  public static final float WATER_BALL_AWAKENING_DAMAGE_MULTIPLIER = 2.0F;
  /**
   * Minimum water level checked by canExtractAmbientHumidity before any biome lookup.
   */
  public static final int WATER_MASTER_LEVEL = 50;
  /**
   * hasWaterSupremeAwakening compares the raw water level against this value, with no Tetrasomie
   * or possession check.
   */
  public static final int WATER_SUPREME_AWAKENING_LEVEL = 70;

  /* Palier élémentaire 57 : bonus de dégâts et de recharge des sorts. */
  public static final int LEVEL_57_PASSIVE_UNLOCK = 57;
  /**
   * getAdjustedDamage multiplies by this when hasLevel57Passive(faction) holds, and the
   * per-element getAdjustedDamageForCaster applies the same factor based on that element's own
   * level.
   */
  public static final float LEVEL_57_DAMAGE_MULTIPLIER = 2.0F;
  /**
   * Applied in getAdjustedCooldown before rounding up, so a 40-tick base becomes 20 ticks and a
   * 1-tick base still stays at 1.
   */
  public static final float LEVEL_57_COOLDOWN_MULTIPLIER = 0.5F;

  /**
   * Terre level for hasEarthMagmaAwakening. It doubles the lava source search radii and, for a
   * faction whose element is terre, halves cooldowns again.
   */
  public static final int EARTH_MAGMA_AWAKENING_LEVEL = 78;
  /**
   * Stacks with the level 57 factor in getAdjustedCooldown, so a faction with both bonuses gets a
   * quarter of the base, for example 1800 ticks become 450.
   */
  public static final float EARTH_ATTACK_COOLDOWN_MULTIPLIER = 0.5F;

  /**
   * Default horizontal and vertical radii returned by lavaSourceRadiusXz and lavaSourceRadiusY.
   * The magma awakening replaces them with 16 and 8.
   */
  public static final int LAVA_SOURCE_RADIUS_XZ = 8;
  public static final int LAVA_SOURCE_RADIUS_Y = 4;

  /**
   * Each map below holds, per player UUID, the game tick that one spell's cooldown counts from.
   * Entries live only in memory and are written by the matching mark method, and no method in this
   * class removes them.
   */
  private static final Map<UUID, Long> PROPULSION_EAU_LAST_CAST_TICK = new ConcurrentHashMap<>();
  private static final Map<UUID, Long> PRISON_GLACE_LAST_CAST_TICK = new ConcurrentHashMap<>();
  private static final Map<UUID, Long> GEYSER_OFFENSIF_LAST_CAST_TICK = new ConcurrentHashMap<>();
  private static final Map<UUID, Long> ICE_CRUSH_LAST_CAST_TICK = new ConcurrentHashMap<>();
  private static final Map<UUID, Long> GRAND_MURET_EAU_LAST_CAST_TICK = new ConcurrentHashMap<>();
  private static final Map<UUID, Long> CONDENSATION_LAST_CAST_TICK = new ConcurrentHashMap<>();
  private static final Map<UUID, Long> MEGA_PIC_LAST_CAST_TICK = new ConcurrentHashMap<>();
  private static final Map<UUID, Long> EPEE_EAU_LAST_CAST_TICK = new ConcurrentHashMap<>();
  private static final Map<UUID, Long> HYPER_CONDENSATION_LAST_CAST_TICK = new ConcurrentHashMap<>();
  private static final Map<UUID, Long> SPHERE_DILATABLE_LAST_CAST_TICK = new ConcurrentHashMap<>();
  private static final Map<UUID, Long> ARMURE_EAU_ALLIE_LAST_CAST_TICK = new ConcurrentHashMap<>();
  private static final Map<UUID, Long> NUAGE_VAPEUR_LAST_CAST_TICK = new ConcurrentHashMap<>();
  private static final Map<UUID, Long> LAME_PRESSION_LAST_CAST_TICK = new ConcurrentHashMap<>();
  private static final Map<UUID, Long> SIPHON_EAU_LAST_CAST_TICK = new ConcurrentHashMap<>();
  private static final Map<UUID, Long> SIPHON_SANG_LAST_CAST_TICK = new ConcurrentHashMap<>();
  private static final Map<UUID, Long> EXTRACTION_SANG_LAST_CAST_TICK = new ConcurrentHashMap<>();
  private static final Map<UUID, Long> BOULE_SANG_LAST_CAST_TICK = new ConcurrentHashMap<>();
  private static final Map<UUID, Long> ARMURE_SANG_LAST_CAST_TICK = new ConcurrentHashMap<>();
  private static final Map<UUID, Long> ARMURE_SANG_ALLIE_LAST_CAST_TICK = new ConcurrentHashMap<>();
  private static final Map<UUID, Long> PIC_SANG_LAST_CAST_TICK = new ConcurrentHashMap<>();
  private static final Map<UUID, Long> VAGUE_EAU_LAST_CAST_TICK = new ConcurrentHashMap<>();
  private static final Map<UUID, Long> VAGUE_GLACE_LAST_CAST_TICK = new ConcurrentHashMap<>();
  private static final Map<UUID, Long> TOURNADE_SANG_LAST_CAST_TICK = new ConcurrentHashMap<>();
  private static final Map<UUID, Long> LAME_SANG_LAST_CAST_TICK = new ConcurrentHashMap<>();
  private static final Map<UUID, Long> MARIONNETTE_SANG_LAST_CAST_TICK = new ConcurrentHashMap<>();

  private static final Map<UUID, Long> LEVITATION_TERRE_LAST_CAST_TICK = new ConcurrentHashMap<>();
  private static final Map<UUID, Long> MUR_TERRE_LAST_CAST_TICK = new ConcurrentHashMap<>();
  private static final Map<UUID, Long> ECRASEMENT_TERRE_LAST_CAST_TICK = new ConcurrentHashMap<>();
  private static final Map<UUID, Long> PILIER_TERRE_LAST_CAST_TICK = new ConcurrentHashMap<>();
  /**
   * This map and GOLEM_ARMOR_LAST_DEACTIVATED_TICK are filled by "Deactivated" mark methods, so
   * their cooldown runs from the moment the armour ends rather than from the cast.
   */
  private static final Map<UUID, Long> ARMURE_TERRE_LAST_DEACTIVATED_TICK = new ConcurrentHashMap<>();
  private static final Map<UUID, Long> ARMURE_TERRE_ALLIE_LAST_CAST_TICK = new ConcurrentHashMap<>();
  private static final Map<UUID, Long> EPEE_TERRE_LAST_CAST_TICK = new ConcurrentHashMap<>();
  private static final Map<UUID, Long> FAILLE_TERRE_LAST_CAST_TICK = new ConcurrentHashMap<>();
  private static final Map<UUID, Long> GROS_PIC_TERRE_LAST_CAST_TICK = new ConcurrentHashMap<>();
  private static final Map<UUID, Long> SENS_SISMIQUE_LAST_CAST_TICK = new ConcurrentHashMap<>();
  private static final Map<UUID, Long> SENS_MINERAIS_LAST_CAST_TICK = new ConcurrentHashMap<>();
  private static final Map<UUID, Long> SURF_TERRE_LAST_CAST_TICK = new ConcurrentHashMap<>();
  private static final Map<UUID, Long> SABLES_MOUVANTS_LAST_CAST_TICK = new ConcurrentHashMap<>();
  private static final Map<UUID, Long> GANTELETS_TERRE_LAST_CAST_TICK = new ConcurrentHashMap<>();
  private static final Map<UUID, Long> METEORE_TELLURIQUE_LAST_CAST_TICK = new ConcurrentHashMap<>();
  private static final Map<UUID, Long> RAMPE_TELLURIQUE_LAST_CAST_TICK = new ConcurrentHashMap<>();
  private static final Map<UUID, Long> GOLEM_ARMOR_LAST_DEACTIVATED_TICK = new ConcurrentHashMap<>();
  private static final Map<UUID, Long> DISQUE_TELLURIQUE_LAST_CAST_TICK = new ConcurrentHashMap<>();
  private static final Map<UUID, Long> LAME_SISMIQUE_LAST_CAST_TICK = new ConcurrentHashMap<>();

  /** Dernier lancement des sorts de lave, par joueur. */
  private static final Map<UUID, Long> FUSION_LAVE_LAST_CAST_TICK = new ConcurrentHashMap<>();
  /**
   * Read by notifyBouleLaveCooldownIfActive against a 20-tick base, which the level 57 passive can
   * bring down to 10.
   */
  private static final Map<UUID, Long> BOULE_LAVE_LAST_CAST_TICK = new ConcurrentHashMap<>();

  /**
   * Private constructor: the class exposes only static constants, state and helpers and is not
   * instantiated.
   */
  private TetrasomieProgressionHelper() {
  }

  /**
   * Water holders reach the extended radius at water level 18 or above, so level 17 gives 5 and
   * level 18 gives 8. Without water the level is never read.
   */
  public static int getWaterScanRadius(PlayerFaction faction) {
    if (faction.possede("eau")) {
      return faction.niveau("eau") >= WATER_SCAN_RADIUS_UNLOCK_LEVEL
          ? WATER_SCAN_RADIUS_EXTENDED
          : WATER_SCAN_RADIUS_BASE;
    } else {
      return WATER_SCAN_RADIUS_BASE;
    }
  }

  /**
   * Needs a non-null faction. Adds one block per five whole water levels through integer division:
   * level 23 gives 23 / 5 = 4, so 5 + 4 = 9 blocks, and every level from 25 up is capped at 10.
   */
  public static double getWaterBallMaxRange(PlayerFaction faction) {
    if (!faction.possede("eau")) {
      return WATER_BALL_BASE_RANGE;
    }
    int rangeBonus = faction.niveau("eau") / LEVELS_PER_WATER_RANGE_BONUS;
    return Math.min(WATER_BALL_MAX_RANGE, WATER_BALL_BASE_RANGE + rangeBonus);
  }

  /**
   * Same shape as the water ball range but keyed on the terre element and the earth block limits.
   * It reuses LEVELS_PER_WATER_RANGE_BONUS, so terre level 12 gives 5 + 2 = 7 blocks and level 25
   * reaches the 10-block cap.
   */
  public static double getEarthBlockMaxRange(PlayerFaction faction) {
    if (!faction.possede("terre")) {
      return EARTH_BLOCK_BASE_RANGE;
    }
    int rangeBonus = faction.niveau("terre") / LEVELS_PER_WATER_RANGE_BONUS;
    return Math.min(EARTH_BLOCK_MAX_RANGE, EARTH_BLOCK_BASE_RANGE + rangeBonus);
  }

  /**
   * Dirt and sand-like blocks pass at any level. Stone and ores pass only from terre level 15, and
   * that level is read through niveau("terre") with no possede check.
   */
  public static boolean isManipulableEarthBlock(BlockState state, PlayerFaction faction) {
    if (isBaseDirtOrSand(state)) {
      return true;
    }
    if (faction.niveau("terre") >= STONE_MANIPULATION_UNLOCK_LEVEL) {
      return isStoneOrOreBlock(state);
    }
    return false;
  }

  /**
   * MateriauxAbysse.estSol is checked first, so its soil blocks count even if they carry none of
   * the vanilla tags below.
   */
  public static boolean isBaseDirtOrSand(BlockState state) {
    if (MateriauxAbysse.estSol(state.getBlock())) {
      return true;
    }
    // Tag checks cover every block in the vanilla dirt and sand tags; clay, soul soil and moss
    // block are added by identity.
    return state.is(BlockTags.DIRT) || state.is(BlockTags.SAND)
        || state.is(Blocks.CLAY) || state.is(Blocks.SOUL_SOIL) || state.is(Blocks.MOSS_BLOCK);
  }

  /**
   * Returns true on the first match. MateriauxAbysse rock and ore checks come first, then vanilla
   * base-stone and ore-replaceable tags, then an explicit block list, then isOreBlock.
   */
  public static boolean isStoneOrOreBlock(BlockState state) {
    if (MateriauxAbysse.estRoche(state.getBlock()) || MateriauxAbysse.estMinerai(state.getBlock())) {
      return true;
    }
    // The explicit list also takes in gravel, sandstone, obsidian, ancient debris and every
    // terracotta, so these count as stone for isManipulableEarthBlock and for the 1.5 damage tier
    // unless an earlier rule catches them.
    return state.is(BlockTags.BASE_STONE_OVERWORLD) || state.is(BlockTags.BASE_STONE_NETHER)
        || state.is(BlockTags.STONE_ORE_REPLACEABLES) || state.is(BlockTags.DEEPSLATE_ORE_REPLACEABLES)
        || state.is(Blocks.STONE) || state.is(Blocks.COBBLESTONE) || state.is(Blocks.SMOOTH_STONE)
        || state.is(Blocks.STONE_BRICKS) || state.is(Blocks.DEEPSLATE) || state.is(Blocks.COBBLED_DEEPSLATE)
        || state.is(Blocks.DEEPSLATE_BRICKS) || state.is(Blocks.DIORITE) || state.is(Blocks.ANDESITE)
        || state.is(Blocks.GRANITE) || state.is(Blocks.TUFF) || state.is(Blocks.CALCITE)
        || state.is(Blocks.BLACKSTONE) || state.is(Blocks.BASALT) || state.is(Blocks.NETHERRACK)
        || state.is(Blocks.END_STONE) || state.is(Blocks.SANDSTONE) || state.is(Blocks.RED_SANDSTONE)
        || state.is(Blocks.OBSIDIAN) || state.is(Blocks.ANCIENT_DEBRIS) || state.is(Blocks.TERRACOTTA)
        || state.is(BlockTags.TERRACOTTA) || state.is(Tags.Blocks.GLAZED_TERRACOTTAS)
        || state.is(Blocks.GRAVEL) || state.is(Blocks.MOSSY_COBBLESTONE) || state.is(Blocks.MOSSY_STONE_BRICKS)
        || isOreBlock(state);
  }

  /**
   * Tag-based, so any block in a vanilla ore tag counts, deepslate variants included.
   * MateriauxAbysse ores are accepted before any tag is looked at.
   */
  public static boolean isOreBlock(BlockState state) {
    if (MateriauxAbysse.estMinerai(state.getBlock())) {
      return true;
    }
    // Only the eight metal and gem ore tags are tested, so blocks outside them, such as nether
    // quartz ore, are not treated as ores here.
    return state.is(BlockTags.COAL_ORES) || state.is(BlockTags.IRON_ORES)
        || state.is(BlockTags.COPPER_ORES) || state.is(BlockTags.GOLD_ORES)
        || state.is(BlockTags.REDSTONE_ORES) || state.is(BlockTags.LAPIS_ORES)
        || state.is(BlockTags.DIAMOND_ORES) || state.is(BlockTags.EMERALD_ORES);
  }

  /**
   * Tries the fixed identity table first. A negative result means the block is not in that table,
   * and the tag rules are then applied to its default state.
   */
  public static float getMaterialDamageMultiplier(Block block) {
    float fromIdentity = getMaterialDamageMultiplierFromBlockIdentity(block);
    if (fromIdentity >= 0.0F) {
      return fromIdentity;
    }
    return getMaterialDamageMultiplier(block.defaultBlockState());
  }

  /**
   * Returns 2.5 for the hardest materials, 2.0 for other ores, 1.5 for stone-like blocks, and 1.0
   * for gravel, soils and everything else. The order of the checks decides the tier.
   */
  public static float getMaterialDamageMultiplier(BlockState state) {
    float fromIdentity = getMaterialDamageMultiplierFromBlockIdentity(state.getBlock());
    if (fromIdentity >= 0.0F) {
      return fromIdentity;
    }
    // Checked before isOreBlock because diamond and emerald ores also pass that test and would
    // otherwise get only 2.0.
    if (state.is(Blocks.OBSIDIAN) || state.is(Blocks.ANCIENT_DEBRIS) || state.is(Blocks.NETHERITE_BLOCK)
        || state.is(BlockTags.DIAMOND_ORES) || state.is(BlockTags.EMERALD_ORES)) {
      return 2.5F;
    }
    if (isOreBlock(state)) {
      return 2.0F;
    }
    // Gravel has to be caught here, because isStoneOrOreBlock accepts gravel and would give it 1.5
    // instead of 1.0.
    if (state.is(Blocks.GRAVEL)) {
      return 1.0F;
    }
    if (isStoneOrOreBlock(state)) {
      return 1.5F;
    }
    // Blocks that match nothing above, including dirt and sand reached through tags, fall through
    // to 1.0.
    return 1.0F;
  }

  /**
   * Compares by reference against vanilla block instances, so tags play no part here, and it uses
   * the same tiers as the tag-based overload. It returns -1 as a marker for "not listed", which
   * callers detect with their >= 0 test.
   */
  private static float getMaterialDamageMultiplierFromBlockIdentity(Block block) {
    // Deepslate ore variants are listed one by one because this path does not look at tags.
    if (block == Blocks.OBSIDIAN || block == Blocks.ANCIENT_DEBRIS || block == Blocks.NETHERITE_BLOCK
        || block == Blocks.DIAMOND_ORE || block == Blocks.DEEPSLATE_DIAMOND_ORE
        || block == Blocks.EMERALD_ORE || block == Blocks.DEEPSLATE_EMERALD_ORE) {
      return 2.5F;
    }
    // Every vanilla overworld ore except diamond and emerald, in stone and deepslate forms, gets
    // the ore tier.
    if (block == Blocks.COAL_ORE || block == Blocks.DEEPSLATE_COAL_ORE
        || block == Blocks.IRON_ORE || block == Blocks.DEEPSLATE_IRON_ORE
        || block == Blocks.COPPER_ORE || block == Blocks.DEEPSLATE_COPPER_ORE
        || block == Blocks.GOLD_ORE || block == Blocks.DEEPSLATE_GOLD_ORE
        || block == Blocks.REDSTONE_ORE || block == Blocks.DEEPSLATE_REDSTONE_ORE
        || block == Blocks.LAPIS_ORE || block == Blocks.DEEPSLATE_LAPIS_ORE) {
      return 2.0F;
    }
    if (block == Blocks.GRAVEL) {
      return 1.0F;
    }
    // Plain and glazed terracotta of all sixteen colours are listed one by one, along with the
    // natural and crafted stones, all at 1.5.
    if (block == Blocks.STONE || block == Blocks.COBBLESTONE || block == Blocks.SMOOTH_STONE
        || block == Blocks.STONE_BRICKS || block == Blocks.DEEPSLATE
        || block == Blocks.COBBLED_DEEPSLATE || block == Blocks.DEEPSLATE_BRICKS
        || block == Blocks.GRANITE || block == Blocks.DIORITE || block == Blocks.ANDESITE
        || block == Blocks.TUFF || block == Blocks.CALCITE || block == Blocks.BLACKSTONE
        || block == Blocks.BASALT || block == Blocks.NETHERRACK || block == Blocks.END_STONE
        || block == Blocks.SANDSTONE || block == Blocks.RED_SANDSTONE || block == Blocks.TERRACOTTA
        || block == Blocks.MOSSY_COBBLESTONE || block == Blocks.MOSSY_STONE_BRICKS
        || block == Blocks.WHITE_TERRACOTTA || block == Blocks.ORANGE_TERRACOTTA
        || block == Blocks.MAGENTA_TERRACOTTA || block == Blocks.LIGHT_BLUE_TERRACOTTA
        || block == Blocks.YELLOW_TERRACOTTA || block == Blocks.LIME_TERRACOTTA
        || block == Blocks.PINK_TERRACOTTA || block == Blocks.GRAY_TERRACOTTA
        || block == Blocks.LIGHT_GRAY_TERRACOTTA || block == Blocks.CYAN_TERRACOTTA
        || block == Blocks.PURPLE_TERRACOTTA || block == Blocks.BLUE_TERRACOTTA
        || block == Blocks.BROWN_TERRACOTTA || block == Blocks.GREEN_TERRACOTTA
        || block == Blocks.RED_TERRACOTTA || block == Blocks.BLACK_TERRACOTTA
        || block == Blocks.WHITE_GLAZED_TERRACOTTA || block == Blocks.ORANGE_GLAZED_TERRACOTTA
        || block == Blocks.MAGENTA_GLAZED_TERRACOTTA || block == Blocks.LIGHT_BLUE_GLAZED_TERRACOTTA
        || block == Blocks.YELLOW_GLAZED_TERRACOTTA || block == Blocks.LIME_GLAZED_TERRACOTTA
        || block == Blocks.PINK_GLAZED_TERRACOTTA || block == Blocks.GRAY_GLAZED_TERRACOTTA
        || block == Blocks.LIGHT_GRAY_GLAZED_TERRACOTTA || block == Blocks.CYAN_GLAZED_TERRACOTTA
        || block == Blocks.PURPLE_GLAZED_TERRACOTTA || block == Blocks.BLUE_GLAZED_TERRACOTTA
        || block == Blocks.BROWN_GLAZED_TERRACOTTA || block == Blocks.GREEN_GLAZED_TERRACOTTA
        || block == Blocks.RED_GLAZED_TERRACOTTA || block == Blocks.BLACK_GLAZED_TERRACOTTA) {
      return 1.5F;
    }
    // Soils are listed at 1.0 so they return here directly without going through the tag checks.
    if (block == Blocks.DIRT || block == Blocks.GRASS_BLOCK || block == Blocks.PODZOL
        || block == Blocks.COARSE_DIRT || block == Blocks.ROOTED_DIRT || block == Blocks.SAND
        || block == Blocks.RED_SAND || block == Blocks.CLAY || block == Blocks.SOUL_SOIL
        || block == Blocks.MOSS_BLOCK) {
      return 1.0F;
    }
    return -1.0F;
  }

  /**
   * Base 4 damage, doubled at water level 26, then passed to getAdjustedDamage, which doubles it
   * again under the level 57 passive: 4 × 2 × 2 = 16.
   */
  public static float getWaterBallImpactDamage(PlayerFaction faction) {
    float damage = WATER_BALL_BASE_DAMAGE;
    if (hasWaterBallAwakening(faction)) {
      damage *= WATER_BALL_AWAKENING_DAMAGE_MULTIPLIER;
    }
    return getAdjustedDamage(faction, damage);
  }

  public static boolean hasWaterSupremeAwakening(PlayerFaction faction) {
    return faction.niveau("eau") >= WATER_SUPREME_AWAKENING_LEVEL;
  }

  /**
   * Bonus passif palier 57 (dégâts ×2, recharge des sorts ×0,5).
   */
  public static boolean hasLevel57Passive(PlayerFaction faction) {
    // Returns false for a null faction. It is true only for a Tetrasomie faction whose
    // elementLevel reaches 57; the per-element overload below instead reads one named element's
    // level and does not check isTetrasomie.
    return faction != null && faction.isTetrasomie()
        && faction.elementLevel() >= LEVEL_57_PASSIVE_UNLOCK;
  }

  /**
   * A null faction yields false. For a non-null faction only niveau(element) is compared with 57.
   */
  public static boolean hasLevel57Passive(PlayerFaction faction, String element) {
    return faction != null && faction.niveau(element) >= LEVEL_57_PASSIVE_UNLOCK;
  }

  /**
   * Reads the player's faction attachment and hands it to the faction check; a null player yields
   * false instead of failing.
   */
  public static boolean hasLevel57Passive(ServerPlayer player) {
    if (player == null) {
      return false;
    }
    return hasLevel57Passive(player.getData(ModAttachments.PLAYER_FACTION));
  }

  /**
   * Per-element form of the player check. It short-circuits on a null player before reading the
   * attachment.
   */
  public static boolean hasLevel57Passive(ServerPlayer player, String element) {
    return player != null && hasLevel57Passive(player.getData(ModAttachments.PLAYER_FACTION), element);
  }

  /**
   * Returns false for a null faction; otherwise true from terre level 78, whatever the faction's
   * main element is.
   */
  public static boolean hasEarthMagmaAwakening(PlayerFaction faction) {
    return faction != null && faction.niveau("terre") >= EARTH_MAGMA_AWAKENING_LEVEL;
  }

  /**
   * 16 blocks horizontally instead of 8 once the magma awakening is reached.
   */
  public static int lavaSourceRadiusXz(PlayerFaction faction) {
    return hasEarthMagmaAwakening(faction) ? 16 : LAVA_SOURCE_RADIUS_XZ;
  }

  /**
   * 8 blocks vertically instead of 4 under the same awakening.
   */
  public static int lavaSourceRadiusY(PlayerFaction faction) {
    return hasEarthMagmaAwakening(faction) ? 8 : LAVA_SOURCE_RADIUS_Y;
  }

  /**
   * A base of 0 or less means no cooldown and returns 0 without reading the faction. Otherwise the
   * factor starts at 1, halves under the level 57 passive, and halves again when the magma
   * awakening holds and the element is terre. The product is rounded up and kept at least 1: base
   * 900 with both bonuses gives 225, and base 1 with one bonus gives ceil(0.5) = 1.
   */
  public static int getAdjustedCooldown(PlayerFaction faction, int baseCooldownTicks) {
    if (baseCooldownTicks <= 0) {
      return 0;
    }
    float multiplier = 1.0F;
    if (hasLevel57Passive(faction)) {
      multiplier *= LEVEL_57_COOLDOWN_MULTIPLIER;
    }
    if (hasEarthMagmaAwakening(faction)
        && "terre".equals(faction.getElement())) {
      multiplier *= EARTH_ATTACK_COOLDOWN_MULTIPLIER;
    }
    return Math.max(1, Mth.ceil(baseCooldownTicks * multiplier));
  }

  /**
   * Only the level 57 passive, measured on elementLevel, changes damage here. A null or
   * non-Tetrasomie faction gets the base value back unchanged.
   */
  public static float getAdjustedDamage(PlayerFaction faction, float baseDamage) {
    float damage = baseDamage;
    if (hasLevel57Passive(faction)) {
      damage *= LEVEL_57_DAMAGE_MULTIPLIER;
    }
    return damage;
  }

  /**
   * A null caster gets the unmodified base. Otherwise the caster's faction attachment goes through
   * getAdjustedDamage.
   */
  public static float getAdjustedDamageForCaster(ServerPlayer lanceur, float baseDamage) {
    if (lanceur == null) {
      return baseDamage;
    }
    return getAdjustedDamage(lanceur.getData(ModAttachments.PLAYER_FACTION), baseDamage);
  }

  /**
   * Per-element variant: the doubling depends on the caster's level in the given element, so the
   * same player can have it for one element and not for another.
   */
  public static float getAdjustedDamageForCaster(
      ServerPlayer lanceur, float baseDamage, String element) {
    if (lanceur == null) {
      return baseDamage;
    }
    return hasLevel57Passive(lanceur.getData(ModAttachments.PLAYER_FACTION), element)
        ? baseDamage * LEVEL_57_DAMAGE_MULTIPLIER
        : baseDamage;
  }

  /**
   * Starts from ICE_SPIKE_COOLDOWN_TICKS (40), halves to 20 at water level 26, then applies
   * getAdjustedCooldown; with the level 57 passive as well the result is 10 ticks.
   */
  public static int getWaterBallCooldownTicks(PlayerFaction faction) {
    int cooldown = ICE_SPIKE_COOLDOWN_TICKS;
    if (hasWaterBallAwakening(faction)) {
      cooldown /= 2;
    }
    return getAdjustedCooldown(faction, cooldown);
  }

  /**
   * Dereferences the faction, so callers must pass a non-null one.
   */
  private static boolean hasWaterBallAwakening(PlayerFaction faction) {
    return faction.niveau("eau") >= WATER_BALL_AWAKENING_LEVEL;
  }

  /**
   * Stays at 8 blocks without water or below water level 15. After that it adds one block per five
   * levels past 15, so level 30 gives 8 + 3 = 11, and from level 45 on the range is capped at 14.
   */
  public static double getIceSpikeMaxRange(PlayerFaction faction) {
    if (!faction.possede("eau")) {
      return ICE_SPIKE_BASE_RANGE;
    }
    int level = faction.niveau("eau");
    if (level < ICE_SPIKE_UNLOCK_LEVEL) {
      return ICE_SPIKE_BASE_RANGE;
    }
    int rangeBonus = (level - ICE_SPIKE_UNLOCK_LEVEL) / LEVELS_PER_ICE_SPIKE_RANGE_BONUS;
    return Math.min(ICE_SPIKE_MAX_RANGE, ICE_SPIKE_BASE_RANGE + rangeBonus);
  }

  /**
   * 8 base damage, 16 from water level 47, and getAdjustedDamage can then double it to 32.
   */
  public static float getIceSpikeImpactDamage(PlayerFaction faction) {
    float damage = ICE_SPIKE_BASE_DAMAGE;
    if (hasIceSpikeAwakening(faction)) {
      damage *= ICE_SPIKE_AWAKENING_DAMAGE_MULTIPLIER;
    }
    return getAdjustedDamage(faction, damage);
  }

  /**
   * Same halving pattern as the water ball but keyed on the ice spike awakening at water level 47:
   * 40 ticks become 20 before the general adjustment.
   */
  public static int getIceSpikeCooldownTicks(PlayerFaction faction) {
    int cooldown = ICE_SPIKE_COOLDOWN_TICKS;
    if (hasIceSpikeAwakening(faction)) {
      cooldown /= 2;
    }
    return getAdjustedCooldown(faction, cooldown);
  }

  /**
   * Like hasWaterBallAwakening, it reads the water level directly and needs a non-null faction.
   */
  private static boolean hasIceSpikeAwakening(PlayerFaction faction) {
    return faction.niveau("eau") >= ICE_SPIKE_AWAKENING_LEVEL;
  }

  /**
   * Needs water level 50 or more and a biome with precipitation at pos. The level is checked
   * first, so the biome is looked up only for players at that level.
   */
  public static boolean canExtractAmbientHumidity(ServerLevel level, BlockPos pos, PlayerFaction faction) {
    if (faction.niveau("eau") < WATER_MASTER_LEVEL) {
      return false;
    }
    return level.getBiome(pos).value().hasPrecipitation();
  }

  /**
   * Reads the player's attachment. Non-Tetrasomie factions report 0 instead of any stored element
   * level.
   */
  public static int getElementLevel(Player player) {
    PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
    if (!faction.isTetrasomie()) {
      return 0;
    }
    return faction.elementLevel();
  }

  /**
   * True from water level 42. The attachment is read without a null check.
   */
  public static boolean peutForgerArmureGlace(net.minecraft.server.level.ServerPlayer joueur) {
    PlayerFaction faction = joueur.getData(ModAttachments.PLAYER_FACTION);
    return faction.niveau("eau") >= ARMURE_GLACE_FORGE_LEVEL;
  }

  /**
   * Does nothing for non-server players, invalid element names, or elements the faction has no
   * mastery for. XP carries over between levels: while the total covers the requirement for the
   * current level, that requirement is subtracted and the level rises, so one large gain can add
   * several levels. With 80 stored XP, a gain of 50 and a requirement of 100, the loop runs once
   * and leaves the next level with 30 XP.
   */
  public static void grantElementXp(Player player, double xpGain, String element) {
    if (!(player instanceof ServerPlayer serverPlayer) || !TetrasomieElements.isValid(element)) {
      return;
    }
    PlayerFaction current = player.getData(ModAttachments.PLAYER_FACTION);
    TetrasomieMaitrise maitrise = current.maitrise(element);
    if (maitrise == null) {
      return;
    }

    int previousLevel = maitrise.niveau();
    int level = previousLevel;
    // The gain is added to the XP already stored for this element before any level-up test, so
    // leftover progress from earlier calls counts.
    double xp = maitrise.xp() + xpGain;
    while (xp >= TetrasomieXpMath.getXpRequiredForNextLevel(level)) {
      xp -= TetrasomieXpMath.getXpRequiredForNextLevel(level);
      level++;
    }

    // A single-element Tetrasomie stores progress on the named element through withMaitrise. Other
    // factions store it through withElementProgression, which takes no element name.
    PlayerFaction updated = current.estTetrasomieUnique()
        ? current.withMaitrise(element, level, xp)
        : current.withElementProgression(level, xp);
    // The attachment is written before the level-up test, so XP is saved on every call whether or
    // not a level was gained.
    player.setData(ModAttachments.PLAYER_FACTION, updated);

    // Everything below only sends messages; if no level was gained, none are sent.
    if (level <= previousLevel) {
      return;
    }

    // The element's display name is a translation key built from the element string, so each valid
    // element needs a matching entry.
    Component nom = Component.translatable("faction.fentetia.tetrasomie.element." + element);
    // The true flag shows this in the action bar; the milestone messages below pass false and go
    // to chat.
    serverPlayer.displayClientMessage(
        Component.translatable("faction.fentetia.tetrasomie.level_up_element", nom, level)
            .withStyle(ChatFormatting.AQUA), true);

    /* Palier 57 : annoncé d'après le niveau de l'élément qui vient de progresser. */
    if (previousLevel < LEVEL_57_PASSIVE_UNLOCK && level >= LEVEL_57_PASSIVE_UNLOCK) {
      serverPlayer.displayClientMessage(
          Component.translatable("faction.fentetia.tetrasomie.level_57_passive.title").withStyle(
              ChatFormatting.GOLD, ChatFormatting.BOLD).append(
              Component.translatable("faction.fentetia.tetrasomie.level_57_passive.body").withStyle(
                  ChatFormatting.YELLOW)),
          false);
    }

    // Each milestone test has the form previousLevel < threshold <= level. A gain that jumps past
    // the threshold still announces it once, and later gains above it do not repeat it.
    if ("terre".equals(element)
        && previousLevel < EARTH_MAGMA_AWAKENING_LEVEL
        && level >= EARTH_MAGMA_AWAKENING_LEVEL) {
      serverPlayer.displayClientMessage(
          Component.translatable("faction.fentetia.tetrasomie.earth_78.title").withStyle(
              ChatFormatting.GOLD, ChatFormatting.BOLD).append(
              Component.translatable("faction.fentetia.tetrasomie.earth_78.body").withStyle(
                  ChatFormatting.YELLOW)),
          false);
    }

    // The fire and air milestones compare against 75 written inline rather than a named constant.
    if ("feu".equals(element)
        && previousLevel < 75
        && level >= 75) {
      serverPlayer.displayClientMessage(
          Component.translatable("faction.fentetia.tetrasomie.fire_75.title").withStyle(
              ChatFormatting.GOLD, ChatFormatting.BOLD).append(
              Component.translatable("faction.fentetia.tetrasomie.fire_75.body").withStyle(
                  ChatFormatting.YELLOW)),
          false);
    }

    if ("air".equals(element)
        && previousLevel < 75
        && level >= 75) {
      serverPlayer.displayClientMessage(
          Component.translatable("faction.fentetia.tetrasomie.air_75.title").withStyle(
              ChatFormatting.AQUA, ChatFormatting.BOLD).append(
              Component.translatable("faction.fentetia.tetrasomie.air_75.body").withStyle(
                  ChatFormatting.WHITE)),
          false);
    }

    // Only the final level is tested, so a gain that lands on level 25 shows the message but one
    // that jumps from 24 to 26 does not. The value comes from the updated faction: level 15
    // reports 8 blocks, and levels past 25 keep reporting the capped 10.
    if ("eau".equals(element) && level % LEVELS_PER_WATER_RANGE_BONUS == 0) {
      serverPlayer.displayClientMessage(
          Component.translatable("faction.fentetia.tetrasomie.water_ball.range_up",
              (int) getWaterBallMaxRange(updated)).withStyle(ChatFormatting.AQUA), true);
    }
  }

  /**
   * Grants XP only to Tetrasomie factions holding water; grantElementXp then runs its own element
   * and mastery checks.
   */
  public static void grantWaterBallHitXp(ServerPlayer player) {
    PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
    if (!faction.isTetrasomie() || !faction.possede("eau")) {
      return;
    }
    grantElementXp(player, WATER_BALL_HIT_XP, "eau");
  }

  /**
   * Each absorb is worth 1 XP, the smallest water reward here, behind the same Tetrasomie and
   * water guard.
   */
  public static void grantWaterShieldAbsorbXp(ServerPlayer player) {
    PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
    if (!faction.isTetrasomie() || !faction.possede("eau")) {
      return;
    }
    grantElementXp(player, WATER_SHIELD_ABSORB_XP, "eau");
  }

  /**
   * An ice spike hit gives 15 water XP, three times a water ball hit.
   */
  public static void grantIceSpikeHitXp(ServerPlayer player) {
    PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
    if (!faction.isTetrasomie() || !faction.possede("eau")) {
      return;
    }
    grantElementXp(player, ICE_SPIKE_HIT_XP, "eau");
  }

  /**
   * 2 water XP per cocoon heal, behind the same guard.
   */
  public static void grantWaterCocoonHealXp(ServerPlayer player) {
    PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
    if (!faction.isTetrasomie() || !faction.possede("eau")) {
      return;
    }
    grantElementXp(player, COCON_EAU_HEAL_XP, "eau");
  }

  /**
   * 3 XP per ally heal. The guard checks the caster's faction, not the ally's.
   */
  public static void grantWaterHealAllyXp(ServerPlayer player) {
    PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
    if (!faction.isTetrasomie() || !faction.possede("eau")) {
      return;
    }
    grantElementXp(player, WATER_HEAL_ALLY_XP_PER_HEAL, "eau");
  }

  /**
   * Returns true and shows the remaining time in whole seconds while the cooldown runs, or false
   * when the spell may be cast. The effective cooldown is recomputed from the current faction, so
   * gaining the level 57 passive mid-cooldown shortens the wait at once. Example: base 200 with
   * the passive gives 100 ticks; a cast at tick 5000 checked at 5030 leaves 70 ticks, shown as
   * ceil(3.5) = 4 seconds.
   */
  public static boolean notifySpellCooldownIfActive(
      ServerPlayer player, long gameTime, long lastCastTime, int baseCooldownTicks) {
    PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
    int effectiveCooldown = getAdjustedCooldown(faction, baseCooldownTicks);
    // A player with no recorded cast is read as tick 0 and is never recharging.
    if (lastCastTime == 0L) {
      return false;
    }
    long elapsed = gameTime - lastCastTime;
    if (elapsed >= effectiveCooldown) {
      return false;
    }
    // 20 ticks per second. Rounding up shows 1 rather than 0 during the last second.
    int remainingSeconds = (int) Math.ceil((effectiveCooldown - elapsed) / 20.0D);
    player.displayClientMessage(
        Component.translatable("faction.fentetia.tetrasomie.spell.cooldown", remainingSeconds)
            .withStyle(ChatFormatting.RED), true);
    return true;
  }

  /**
   * The per-spell notify methods below all share this shape: look up the player's entry in one
   * map, read 0 for players with no record, and pass the spell's base cooldown to
   * notifySpellCooldownIfActive.
   */
  public static boolean notifyPropulsionEauCooldownIfActive(ServerPlayer player, long gameTime) {
    return notifySpellCooldownIfActive(
        player,
        gameTime,
        PROPULSION_EAU_LAST_CAST_TICK.getOrDefault(player.getUUID(), 0L),
        PROPULSION_EAU_COOLDOWN_TICKS);
  }

  /**
   * Each mark method overwrites the player's previous tick, and the cooldown is measured from the
   * latest stored value.
   */
  public static void markPropulsionEauCast(ServerPlayer player, long gameTime) {
    PROPULSION_EAU_LAST_CAST_TICK.put(player.getUUID(), gameTime);
  }

  public static boolean notifyPrisonGlaceCooldownIfActive(ServerPlayer player, long gameTime) {
    return notifySpellCooldownIfActive(
        player,
        gameTime,
        PRISON_GLACE_LAST_CAST_TICK.getOrDefault(player.getUUID(), 0L),
        PRISON_GLACE_COOLDOWN_TICKS);
  }

  public static void markPrisonGlaceCast(ServerPlayer player, long gameTime) {
    PRISON_GLACE_LAST_CAST_TICK.put(player.getUUID(), gameTime);
  }

  public static boolean notifyGeyserOffensifCooldownIfActive(ServerPlayer player, long gameTime) {
    return notifySpellCooldownIfActive(
        player,
        gameTime,
        GEYSER_OFFENSIF_LAST_CAST_TICK.getOrDefault(player.getUUID(), 0L),
        GEYSER_OFFENSIF_COOLDOWN_TICKS);
  }

  public static void markGeyserOffensifCast(ServerPlayer player, long gameTime) {
    GEYSER_OFFENSIF_LAST_CAST_TICK.put(player.getUUID(), gameTime);
  }

  public static boolean notifyIceCrushCooldownIfActive(ServerPlayer player, long gameTime) {
    return notifySpellCooldownIfActive(
        player,
        gameTime,
        ICE_CRUSH_LAST_CAST_TICK.getOrDefault(player.getUUID(), 0L),
        ICE_CRUSH_COOLDOWN_TICKS);
  }

  public static void markIceCrushCast(ServerPlayer player, long gameTime) {
    ICE_CRUSH_LAST_CAST_TICK.put(player.getUUID(), gameTime);
  }

  /**
   * Has its own map and base cooldown, so it recharges independently of the other water wall
   * constant, which no map here uses.
   */
  public static boolean notifyGrandMuretEauCooldownIfActive(ServerPlayer joueur, long gameTime) {
    return notifySpellCooldownIfActive(
        joueur,
        gameTime,
        GRAND_MURET_EAU_LAST_CAST_TICK.getOrDefault(joueur.getUUID(), 0L),
        GRAND_MURET_EAU_COOLDOWN_TICKS);
  }

  public static void markGrandMuretEauCast(ServerPlayer joueur, long gameTime) {
    GRAND_MURET_EAU_LAST_CAST_TICK.put(joueur.getUUID(), gameTime);
  }

  public static boolean notifyCondensationCooldownIfActive(ServerPlayer joueur, long gameTime) {
    return notifySpellCooldownIfActive(
        joueur,
        gameTime,
        CONDENSATION_LAST_CAST_TICK.getOrDefault(joueur.getUUID(), 0L),
        CONDENSATION_COOLDOWN_TICKS);
  }

  public static void markCondensationCast(ServerPlayer joueur, long gameTime) {
    CONDENSATION_LAST_CAST_TICK.put(joueur.getUUID(), gameTime);
  }

  /**
   * The method names say MegaPicGlace while the map and cooldown constant use MEGA_PIC; both refer
   * to the same entry.
   */
  public static boolean notifyMegaPicGlaceCooldownIfActive(ServerPlayer joueur, long gameTime) {
    return notifySpellCooldownIfActive(
        joueur,
        gameTime,
        MEGA_PIC_LAST_CAST_TICK.getOrDefault(joueur.getUUID(), 0L),
        MEGA_PIC_COOLDOWN_TICKS);
  }

  public static void markMegaPicGlaceCast(ServerPlayer joueur, long gameTime) {
    MEGA_PIC_LAST_CAST_TICK.put(joueur.getUUID(), gameTime);
  }

  public static boolean notifyEpeeEauCooldownIfActive(ServerPlayer joueur, long gameTime) {
    return notifySpellCooldownIfActive(
        joueur,
        gameTime,
        EPEE_EAU_LAST_CAST_TICK.getOrDefault(joueur.getUUID(), 0L),
        EPEE_EAU_COOLDOWN_TICKS);
  }

  public static void markEpeeEauCast(ServerPlayer joueur, long gameTime) {
    EPEE_EAU_LAST_CAST_TICK.put(joueur.getUUID(), gameTime);
  }

  /**
   * Same 700-tick base as plain condensation but a separate map, so the two spells recharge
   * independently.
   */
  public static boolean notifyHyperCondensationCooldownIfActive(ServerPlayer joueur, long gameTime) {
    return notifySpellCooldownIfActive(
        joueur,
        gameTime,
        HYPER_CONDENSATION_LAST_CAST_TICK.getOrDefault(joueur.getUUID(), 0L),
        HYPER_CONDENSATION_COOLDOWN_TICKS);
  }

  public static void markHyperCondensationCast(ServerPlayer joueur, long gameTime) {
    HYPER_CONDENSATION_LAST_CAST_TICK.put(joueur.getUUID(), gameTime);
  }

  public static boolean notifySphereDilatableCooldownIfActive(ServerPlayer joueur, long gameTime) {
    return notifySpellCooldownIfActive(
        joueur,
        gameTime,
        SPHERE_DILATABLE_LAST_CAST_TICK.getOrDefault(joueur.getUUID(), 0L),
        SPHERE_DILATABLE_COOLDOWN_TICKS);
  }

  public static void markSphereDilatableCast(ServerPlayer joueur, long gameTime) {
    SPHERE_DILATABLE_LAST_CAST_TICK.put(joueur.getUUID(), gameTime);
  }

  /**
   * The ally water armour has its own 1200-tick map, separate from every other armour cooldown.
   */
  public static boolean notifyArmureEauAllieCooldownIfActive(ServerPlayer joueur, long gameTime) {
    return notifySpellCooldownIfActive(
        joueur,
        gameTime,
        ARMURE_EAU_ALLIE_LAST_CAST_TICK.getOrDefault(joueur.getUUID(), 0L),
        ARMURE_EAU_ALLIE_COOLDOWN_TICKS);
  }

  public static void markArmureEauAllieCast(ServerPlayer joueur, long gameTime) {
    ARMURE_EAU_ALLIE_LAST_CAST_TICK.put(joueur.getUUID(), gameTime);
  }

  public static boolean notifyNuageVapeurCooldownIfActive(ServerPlayer joueur, long gameTime) {
    return notifySpellCooldownIfActive(
        joueur,
        gameTime,
        NUAGE_VAPEUR_LAST_CAST_TICK.getOrDefault(joueur.getUUID(), 0L),
        NUAGE_VAPEUR_COOLDOWN_TICKS);
  }

  public static void markNuageVapeurCast(ServerPlayer joueur, long gameTime) {
    NUAGE_VAPEUR_LAST_CAST_TICK.put(joueur.getUUID(), gameTime);
  }

  public static boolean notifyLamePressionCooldownIfActive(ServerPlayer joueur, long gameTime) {
    return notifySpellCooldownIfActive(
        joueur,
        gameTime,
        LAME_PRESSION_LAST_CAST_TICK.getOrDefault(joueur.getUUID(), 0L),
        LAME_PRESSION_COOLDOWN_TICKS);
  }

  public static void markLamePressionCast(ServerPlayer joueur, long gameTime) {
    LAME_PRESSION_LAST_CAST_TICK.put(joueur.getUUID(), gameTime);
  }

  public static boolean notifySiphonEauCooldownIfActive(ServerPlayer joueur, long gameTime) {
    return notifySpellCooldownIfActive(
        joueur,
        gameTime,
        SIPHON_EAU_LAST_CAST_TICK.getOrDefault(joueur.getUUID(), 0L),
        SIPHON_EAU_COOLDOWN_TICKS);
  }

  public static void markSiphonEauCast(ServerPlayer joueur, long gameTime) {
    SIPHON_EAU_LAST_CAST_TICK.put(joueur.getUUID(), gameTime);
  }

  /**
   * Kept apart from the water siphon map, so both siphons can recharge in parallel even though
   * both have a 700-tick base.
   */
  public static boolean notifySiphonSangCooldownIfActive(ServerPlayer joueur, long gameTime) {
    return notifySpellCooldownIfActive(
        joueur,
        gameTime,
        SIPHON_SANG_LAST_CAST_TICK.getOrDefault(joueur.getUUID(), 0L),
        SIPHON_SANG_COOLDOWN_TICKS);
  }

  public static void markSiphonSangCast(ServerPlayer joueur, long gameTime) {
    SIPHON_SANG_LAST_CAST_TICK.put(joueur.getUUID(), gameTime);
  }

  public static boolean notifyExtractionSangCooldownIfActive(ServerPlayer joueur, long gameTime) {
    return notifySpellCooldownIfActive(
        joueur,
        gameTime,
        EXTRACTION_SANG_LAST_CAST_TICK.getOrDefault(joueur.getUUID(), 0L),
        EXTRACTION_SANG_COOLDOWN_TICKS);
  }

  public static void markExtractionSangCast(ServerPlayer joueur, long gameTime) {
    EXTRACTION_SANG_LAST_CAST_TICK.put(joueur.getUUID(), gameTime);
  }

  /**
   * Only 20 ticks of base cooldown, halved to 10 by the level 57 passive.
   */
  public static boolean notifyBouleSangCooldownIfActive(ServerPlayer player, long gameTime) {
    return notifySpellCooldownIfActive(
        player,
        gameTime,
        BOULE_SANG_LAST_CAST_TICK.getOrDefault(player.getUUID(), 0L),
        BOULE_SANG_COOLDOWN_TICKS);
  }

  public static void markBouleSangCast(ServerPlayer player, long gameTime) {
    BOULE_SANG_LAST_CAST_TICK.put(player.getUUID(), gameTime);
  }

  /**
   * The map is named after casting, but markArmureSangDeactivated is what fills it, so this
   * cooldown counts from when the blood armour ends.
   */
  public static boolean notifyArmureSangCooldownIfActive(ServerPlayer player, long gameTime) {
    return notifySpellCooldownIfActive(
        player,
        gameTime,
        ARMURE_SANG_LAST_CAST_TICK.getOrDefault(player.getUUID(), 0L),
        ARMURE_SANG_COOLDOWN_TICKS);
  }

  /**
   * Store the end tick here, not the activation tick; storing the activation tick would let the
   * wait run out while the armour is still up.
   */
  public static void markArmureSangDeactivated(ServerPlayer player, long gameTime) {
    ARMURE_SANG_LAST_CAST_TICK.put(player.getUUID(), gameTime);
  }

  public static boolean notifyArmureSangAllieCooldownIfActive(ServerPlayer joueur, long gameTime) {
    return notifySpellCooldownIfActive(
        joueur,
        gameTime,
        ARMURE_SANG_ALLIE_LAST_CAST_TICK.getOrDefault(joueur.getUUID(), 0L),
        ARMURE_SANG_ALLIE_COOLDOWN_TICKS);
  }

  public static void markArmureSangAllieCast(ServerPlayer joueur, long gameTime) {
    ARMURE_SANG_ALLIE_LAST_CAST_TICK.put(joueur.getUUID(), gameTime);
  }

  /**
   * A 20-tick base like the blood ball; the hit constant for this spell is the largest single XP
   * reward in the class.
   */
  public static boolean notifyPicSangCooldownIfActive(ServerPlayer player, long gameTime) {
    return notifySpellCooldownIfActive(
        player,
        gameTime,
        PIC_SANG_LAST_CAST_TICK.getOrDefault(player.getUUID(), 0L),
        PIC_SANG_COOLDOWN_TICKS);
  }

  public static void markPicSangCast(ServerPlayer player, long gameTime) {
    PIC_SANG_LAST_CAST_TICK.put(player.getUUID(), gameTime);
  }

  public static boolean notifyVagueEauCooldownIfActive(ServerPlayer player, long gameTime) {
    return notifySpellCooldownIfActive(
        player,
        gameTime,
        VAGUE_EAU_LAST_CAST_TICK.getOrDefault(player.getUUID(), 0L),
        VAGUE_EAU_COOLDOWN_TICKS);
  }

  public static void markVagueEauCast(ServerPlayer player, long gameTime) {
    VAGUE_EAU_LAST_CAST_TICK.put(player.getUUID(), gameTime);
  }

  public static boolean notifyVagueGlaceCooldownIfActive(ServerPlayer player, long gameTime) {
    return notifySpellCooldownIfActive(
        player,
        gameTime,
        VAGUE_GLACE_LAST_CAST_TICK.getOrDefault(player.getUUID(), 0L),
        VAGUE_GLACE_COOLDOWN_TICKS);
  }

  public static void markVagueGlaceCast(ServerPlayer player, long gameTime) {
    VAGUE_GLACE_LAST_CAST_TICK.put(player.getUUID(), gameTime);
  }

  /**
   * 120 ticks of base cooldown, which becomes 60 under the level 57 passive.
   */
  public static boolean notifyTournadeSangCooldownIfActive(ServerPlayer player, long gameTime) {
    return notifySpellCooldownIfActive(
        player,
        gameTime,
        TOURNADE_SANG_LAST_CAST_TICK.getOrDefault(player.getUUID(), 0L),
        TOURNADE_SANG_COOLDOWN_TICKS);
  }

  public static void markTournadeSangCast(ServerPlayer player, long gameTime) {
    TOURNADE_SANG_LAST_CAST_TICK.put(player.getUUID(), gameTime);
  }

  public static boolean notifyLameSangCooldownIfActive(ServerPlayer player, long gameTime) {
    return notifySpellCooldownIfActive(
        player,
        gameTime,
        LAME_SANG_LAST_CAST_TICK.getOrDefault(player.getUUID(), 0L),
        LAME_SANG_COOLDOWN_TICKS);
  }

  public static void markLameSangCast(ServerPlayer player, long gameTime) {
    LAME_SANG_LAST_CAST_TICK.put(player.getUUID(), gameTime);
  }

  public static boolean notifyMarionnetteSangCooldownIfActive(ServerPlayer player, long gameTime) {
    return notifySpellCooldownIfActive(
        player,
        gameTime,
        MARIONNETTE_SANG_LAST_CAST_TICK.getOrDefault(player.getUUID(), 0L),
        MARIONNETTE_SANG_COOLDOWN_TICKS);
  }

  public static void markMarionnetteSangCast(ServerPlayer player, long gameTime) {
    MARIONNETTE_SANG_LAST_CAST_TICK.put(player.getUUID(), gameTime);
  }

  public static boolean notifyLevitationTerreCooldownIfActive(ServerPlayer player, long gameTime) {
    return notifySpellCooldownIfActive(
        player,
        gameTime,
        LEVITATION_TERRE_LAST_CAST_TICK.getOrDefault(player.getUUID(), 0L),
        LEVITATION_TERRE_COOLDOWN_TICKS);
  }

  public static void markLevitationTerreCast(ServerPlayer player, long gameTime) {
    LEVITATION_TERRE_LAST_CAST_TICK.put(player.getUUID(), gameTime);
  }

  public static boolean notifyMurTerreCooldownIfActive(ServerPlayer player, long gameTime) {
    return notifySpellCooldownIfActive(
        player,
        gameTime,
        MUR_TERRE_LAST_CAST_TICK.getOrDefault(player.getUUID(), 0L),
        MUR_TERRE_COOLDOWN_TICKS);
  }

  public static void markMurTerreCast(ServerPlayer player, long gameTime) {
    MUR_TERRE_LAST_CAST_TICK.put(player.getUUID(), gameTime);
  }

  public static boolean notifyEcrasementTerreCooldownIfActive(ServerPlayer player, long gameTime) {
    return notifySpellCooldownIfActive(
        player,
        gameTime,
        ECRASEMENT_TERRE_LAST_CAST_TICK.getOrDefault(player.getUUID(), 0L),
        ECRASEMENT_TERRE_COOLDOWN_TICKS);
  }

  public static void markEcrasementTerreCast(ServerPlayer player, long gameTime) {
    ECRASEMENT_TERRE_LAST_CAST_TICK.put(player.getUUID(), gameTime);
  }

  public static boolean notifyPilierTerreCooldownIfActive(ServerPlayer player, long gameTime) {
    return notifySpellCooldownIfActive(
        player,
        gameTime,
        PILIER_TERRE_LAST_CAST_TICK.getOrDefault(player.getUUID(), 0L),
        PILIER_TERRE_COOLDOWN_TICKS);
  }

  public static void markPilierTerreCast(ServerPlayer player, long gameTime) {
    PILIER_TERRE_LAST_CAST_TICK.put(player.getUUID(), gameTime);
  }

  /**
   * Reads the deactivation map, so the earth armour's 600-tick wait starts when the armour drops,
   * not when it was raised.
   */
  public static boolean notifyArmureTerreCooldownIfActive(ServerPlayer player, long gameTime) {
    return notifySpellCooldownIfActive(
        player,
        gameTime,
        ARMURE_TERRE_LAST_DEACTIVATED_TICK.getOrDefault(player.getUUID(), 0L),
        ARMURE_TERRE_COOLDOWN_TICKS);
  }

  /**
   * Fills the earth armour cooldown from the tick the armour ends; the ally version has its own
   * map filled at cast time.
   */
  public static void markArmureTerreDeactivated(ServerPlayer player, long gameTime) {
    ARMURE_TERRE_LAST_DEACTIVATED_TICK.put(player.getUUID(), gameTime);
  }

  public static boolean notifyArmureTerreAllieCooldownIfActive(ServerPlayer player, long gameTime) {
    return notifySpellCooldownIfActive(
        player,
        gameTime,
        ARMURE_TERRE_ALLIE_LAST_CAST_TICK.getOrDefault(player.getUUID(), 0L),
        ARMURE_TERRE_ALLIE_COOLDOWN_TICKS);
  }

  public static void markArmureTerreAllieCast(ServerPlayer player, long gameTime) {
    ARMURE_TERRE_ALLIE_LAST_CAST_TICK.put(player.getUUID(), gameTime);
  }

  public static boolean notifyEpeeTerreCooldownIfActive(ServerPlayer player, long gameTime) {
    return notifySpellCooldownIfActive(
        player,
        gameTime,
        EPEE_TERRE_LAST_CAST_TICK.getOrDefault(player.getUUID(), 0L),
        EPEE_TERRE_COOLDOWN_TICKS);
  }

  public static void markEpeeTerreCast(ServerPlayer player, long gameTime) {
    EPEE_TERRE_LAST_CAST_TICK.put(player.getUUID(), gameTime);
  }

  public static boolean notifyFailleTerreCooldownIfActive(ServerPlayer player, long gameTime) {
    return notifySpellCooldownIfActive(
        player,
        gameTime,
        FAILLE_TERRE_LAST_CAST_TICK.getOrDefault(player.getUUID(), 0L),
        FAILLE_TERRE_COOLDOWN_TICKS);
  }

  public static void markFailleTerreCast(ServerPlayer player, long gameTime) {
    FAILLE_TERRE_LAST_CAST_TICK.put(player.getUUID(), gameTime);
  }

  public static boolean notifyGrosPicTerreCooldownIfActive(ServerPlayer player, long gameTime) {
    return notifySpellCooldownIfActive(
        player,
        gameTime,
        GROS_PIC_TERRE_LAST_CAST_TICK.getOrDefault(player.getUUID(), 0L),
        GROS_PIC_TERRE_COOLDOWN_TICKS);
  }

  public static void markGrosPicTerreCast(ServerPlayer player, long gameTime) {
    GROS_PIC_TERRE_LAST_CAST_TICK.put(player.getUUID(), gameTime);
  }

  public static boolean notifySensSismiqueCooldownIfActive(ServerPlayer player, long gameTime) {
    return notifySpellCooldownIfActive(
        player,
        gameTime,
        SENS_SISMIQUE_LAST_CAST_TICK.getOrDefault(player.getUUID(), 0L),
        SENS_SISMIQUE_COOLDOWN_TICKS);
  }

  public static void markSensSismiqueCast(ServerPlayer player, long gameTime) {
    SENS_SISMIQUE_LAST_CAST_TICK.put(player.getUUID(), gameTime);
  }

  public static boolean notifySensMineraisCooldownIfActive(ServerPlayer player, long gameTime) {
    return notifySpellCooldownIfActive(
        player,
        gameTime,
        SENS_MINERAIS_LAST_CAST_TICK.getOrDefault(player.getUUID(), 0L),
        SENS_MINERAIS_COOLDOWN_TICKS);
  }

  public static void markSensMineraisCast(ServerPlayer player, long gameTime) {
    SENS_MINERAIS_LAST_CAST_TICK.put(player.getUUID(), gameTime);
  }

  public static boolean notifySurfTerreCooldownIfActive(ServerPlayer player, long gameTime) {
    return notifySpellCooldownIfActive(
        player,
        gameTime,
        SURF_TERRE_LAST_CAST_TICK.getOrDefault(player.getUUID(), 0L),
        SURF_TERRE_COOLDOWN_TICKS);
  }

  public static void markSurfTerreCast(ServerPlayer player, long gameTime) {
    SURF_TERRE_LAST_CAST_TICK.put(player.getUUID(), gameTime);
  }

  public static boolean notifySablesMouvantsCooldownIfActive(ServerPlayer player, long gameTime) {
    return notifySpellCooldownIfActive(
        player,
        gameTime,
        SABLES_MOUVANTS_LAST_CAST_TICK.getOrDefault(player.getUUID(), 0L),
        SABLES_MOUVANTS_COOLDOWN_TICKS);
  }

  public static void markSablesMouvantsCast(ServerPlayer player, long gameTime) {
    SABLES_MOUVANTS_LAST_CAST_TICK.put(player.getUUID(), gameTime);
  }

  /**
   * The longest base cooldown here at 4800 ticks. With both the level 57 passive and the terre
   * magma bonus it becomes 4800 × 0.5 × 0.5 = 1200.
   */
  public static boolean notifyGanteletsTerreCooldownIfActive(ServerPlayer player, long gameTime) {
    return notifySpellCooldownIfActive(
        player,
        gameTime,
        GANTELETS_TERRE_LAST_CAST_TICK.getOrDefault(player.getUUID(), 0L),
        GANTELETS_TERRE_COOLDOWN_TICKS);
  }

  public static void markGanteletsTerreCast(ServerPlayer player, long gameTime) {
    GANTELETS_TERRE_LAST_CAST_TICK.put(player.getUUID(), gameTime);
  }

  public static boolean notifyMeteoreTelluriqueCooldownIfActive(ServerPlayer player, long gameTime) {
    return notifySpellCooldownIfActive(
        player,
        gameTime,
        METEORE_TELLURIQUE_LAST_CAST_TICK.getOrDefault(player.getUUID(), 0L),
        METEORE_TELLURIQUE_COOLDOWN_TICKS);
  }

  public static void markMeteoreTelluriqueCast(ServerPlayer player, long gameTime) {
    METEORE_TELLURIQUE_LAST_CAST_TICK.put(player.getUUID(), gameTime);
  }

  public static boolean notifyRampeTelluriqueCooldownIfActive(ServerPlayer player, long gameTime) {
    return notifySpellCooldownIfActive(
        player,
        gameTime,
        RAMPE_TELLURIQUE_LAST_CAST_TICK.getOrDefault(player.getUUID(), 0L),
        RAMPE_TELLURIQUE_COOLDOWN_TICKS);
  }

  public static void markRampeTelluriqueCast(ServerPlayer player, long gameTime) {
    RAMPE_TELLURIQUE_LAST_CAST_TICK.put(player.getUUID(), gameTime);
  }

  /**
   * Counts from the golem armour's deactivation tick, which markGolemArmorDeactivated stores.
   */
  public static boolean notifyGolemArmorCooldownIfActive(ServerPlayer player, long gameTime) {
    return notifySpellCooldownIfActive(
        player,
        gameTime,
        GOLEM_ARMOR_LAST_DEACTIVATED_TICK.getOrDefault(player.getUUID(), 0L),
        GOLEM_ARMOR_COOLDOWN_TICKS);
  }

  public static void markGolemArmorDeactivated(ServerPlayer player, long gameTime) {
    GOLEM_ARMOR_LAST_DEACTIVATED_TICK.put(player.getUUID(), gameTime);
  }

  public static boolean notifyDisqueTelluriqueCooldownIfActive(ServerPlayer player, long gameTime) {
    return notifySpellCooldownIfActive(
        player,
        gameTime,
        DISQUE_TELLURIQUE_LAST_CAST_TICK.getOrDefault(player.getUUID(), 0L),
        DISQUE_TELLURIQUE_COOLDOWN_TICKS);
  }

  public static void markDisqueTelluriqueCast(ServerPlayer player, long gameTime) {
    DISQUE_TELLURIQUE_LAST_CAST_TICK.put(player.getUUID(), gameTime);
  }

  public static boolean notifyLameSismiqueCooldownIfActive(ServerPlayer player, long gameTime) {
    return notifySpellCooldownIfActive(
        player,
        gameTime,
        LAME_SISMIQUE_LAST_CAST_TICK.getOrDefault(player.getUUID(), 0L),
        LAME_SISMIQUE_COOLDOWN_TICKS);
  }

  public static void markLameSismiqueCast(ServerPlayer player, long gameTime) {
    LAME_SISMIQUE_LAST_CAST_TICK.put(player.getUUID(), gameTime);
  }

  /**
   * 700 base ticks; a terre faction with both bonuses waits 175.
   */
  public static boolean notifyFusionLaveCooldownIfActive(ServerPlayer player, long gameTime) {
    return notifySpellCooldownIfActive(
        player,
        gameTime,
        FUSION_LAVE_LAST_CAST_TICK.getOrDefault(player.getUUID(), 0L),
        FUSION_LAVE_COOLDOWN_TICKS);
  }

  public static void markFusionLaveCast(ServerPlayer player, long gameTime) {
    FUSION_LAVE_LAST_CAST_TICK.put(player.getUUID(), gameTime);
  }

  /**
   * Shares the 20-tick base of the blood ball but uses its own map.
   */
  public static boolean notifyBouleLaveCooldownIfActive(ServerPlayer player, long gameTime) {
    return notifySpellCooldownIfActive(
        player,
        gameTime,
        BOULE_LAVE_LAST_CAST_TICK.getOrDefault(player.getUUID(), 0L),
        BOULE_LAVE_COOLDOWN_TICKS);
  }

  public static void markBouleLaveCast(ServerPlayer player, long gameTime) {
    BOULE_LAVE_LAST_CAST_TICK.put(player.getUUID(), gameTime);
  }

  /**
   * Unlike the map-based checks, the end tick is stored on the faction itself as an absolute game
   * time, and no level adjustment happens here; secondary picks which slot is read. Example: a
   * slot ending at tick 1000 checked at tick 975 has 25 ticks left, shown as ceil(1.25) = 2
   * seconds.
   */
  public static boolean notifyChamberCooldownIfActive(
      ServerPlayer player, PlayerFaction faction, boolean secondary, long gameTime) {
    long cooldownUntil = secondary
        ? faction.secondarySpellCooldownUntil()
        : faction.primarySpellCooldownUntil();
    // At or after the stored end tick the slot is ready and nothing is shown.
    if (gameTime >= cooldownUntil) {
      return false;
    }
    int remainingSeconds = (int) Math.ceil((cooldownUntil - gameTime) / 20.0D);
    player.displayClientMessage(
        Component.translatable("faction.fentetia.tetrasomie.spell.cooldown", remainingSeconds)
            .withStyle(ChatFormatting.RED), true);
    return true;
  }
}
