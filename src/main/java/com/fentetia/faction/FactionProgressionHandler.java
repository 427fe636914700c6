/*
 * Turns XP orb pickups into Frontalier faction levels and skill points, and counts daily kills of
 * hostile mobs toward the server-wide Shurikenjutsu unlock. A pickup adds the orb value to faction
 * XP, rolls over as many levels as the total covers, and rebuilds the attachment with every other
 * field copied. A death event finds a killer who is either the player or the owner of a thrown
 * sword, and filters out ineligible players and flagged kills. It then raises a per-day counter,
 * and once that counter reaches SHURIKEN_KILLS_REQUIRED the skill is claimed through
 * UniqueSkillsRegistry.
 */
package com.fentetia.faction;

import com.fentetia.entity.ThrownSwordEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;

/**
 * XP de faction (pickup XP) et grind de compétence unique Shurikenjutsu.
 */
@EventBusSubscriber(modid = "fentetia")
public final class FactionProgressionHandler {

    private static final Component LEVEL_UP_MESSAGE =
            Component.literal("§a[SYSTEM : LEVEL UP ! +1 POINT DE COMPÉTENCE]");
    private static final Component SHURIKEN_UNLOCK_MESSAGE =
            Component.literal("§b[SYSTEM : COMPÉTENCE UNIQUE DÉBLOQUÉE - SHURIKENJUTSU]");

    private FactionProgressionHandler() {}

    @SubscribeEvent
    public static void onPickupXp(PlayerXpEvent.PickupXp event) {
        Player player = event.getEntity();
        PlayerFaction current = player.getData(ModAttachments.PLAYER_FACTION);

        if (current.isFrontalier()) {
            applyFrontalierXp(player, current, event.getOrb().getValue());
        }
    }

    /**
     * Leftover XP carries into the next level. With thresholds of 100 then 150, a stored 40 plus a
     * gain of 220 makes 260, which ends two levels higher with 10 XP and two more skill points.
     * The loop needs each threshold to be positive to finish.
     */
    private static void applyFrontalierXp(Player player, PlayerFaction current, int xpGain) {
        int level = current.factionLevel();
        int xp = current.factionXP() + xpGain;
        int skillPoints = current.skillPoints();

        boolean leveledUp = false;
        while (xp >= PlayerFaction.getXpForNextLevel(level)) {
            xp -= PlayerFaction.getXpForNextLevel(level);
            level++;
            skillPoints++;
            leveledUp = true;
        }

        // Arguments follow the PlayerFaction constructor order, so any field added there must be
        // copied here too; the faction id is written as the literal FRONTALIER.
        player.setData(ModAttachments.PLAYER_FACTION, new PlayerFaction(
                "FRONTALIER", level, xp, skillPoints,
                current.strLevel(),
                current.vitLevel(),
                current.endLevel(),
                current.agiLevel(),
                current.staminaPoints(),
                current.oxygenPoints(),
                current.staminaBuffer(),
                current.dualBladesGrindCount(),
                current.lastGrindDay(),
                current.hasDualBlades(),
                current.bowGrindCount(),
                current.lastBowGrindDay(),
                current.hasBowSkill(),
                current.tridentGrindCount(),
                current.lastTridentGrindDay(),
                current.hasTridentSkill(),
                current.crossbowGrindCount(),
                current.lastCrossbowGrindDay(),
                current.hasFrancTireurSkill(),
                current.shurikenKillCount(),
                current.lastShurikenDay(),
                current.hasShurikenSkill(),
                current.rollTicks(),
                current.rollYaw(),
                current.dashTicks(),
                current.dashCooldown(),
                current.isProne(),
                current.swordParryTicks(),
                current.counterAttackTicks(),
                current.swordParryCooldown(),
                current.throwSwordTicks(),
                current.sideStepCooldown(),
                current.sideStepTicks(),
                current.sideStepLeft(),
                current.tetrasomieState()));

        // Only a server player receives the action-bar notice, and one notice covers several
        // levels gained at once.
        if (leveledUp && player instanceof ServerPlayer serverPlayer) {
            serverPlayer.displayClientMessage(LEVEL_UP_MESSAGE, true);
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Enemy is the marker interface for hostile mobs, so passive animals and players never
        // count.
        if (!(event.getEntity() instanceof Enemy)) {
            return;
        }

        LivingEntity enemy = event.getEntity();
        if (enemy.level().isClientSide()) {
            return;
        }

        ServerPlayer killer = resolveFrontalierKiller(event.getSource());
        if (killer == null) {
            return;
        }

        PlayerFaction faction = killer.getData(ModAttachments.PLAYER_FACTION);
        // Players who already own Shurikenjutsu stop gaining kills toward it.
        if (!faction.isFrontalier() || faction.hasShurikenSkill()) {
            return;
        }

        if (!UniqueSkillsHelper.canGrindShuriken(faction)) {
            return;
        }

        // Ignore les kills d'ennemis marqués comme ayant subi des dégâts impurs
        if (enemy.getPersistentData().getBoolean("fentetia_impure_damage")) {
            return;
        }

        processShurikenProgress(killer, faction);
    }

    /**
     * Accepts a direct player kill or a ThrownSwordEntity whose owner is a server player; any
     * other cause, including a sword with no such owner, gives null.
     */
    private static ServerPlayer resolveFrontalierKiller(DamageSource source) {
        Entity killer = source.getEntity();

        if (killer instanceof ServerPlayer player) {
            return player;
        }

        if (killer instanceof ThrownSwordEntity thrown
                && thrown.getOwner() instanceof ServerPlayer owner) {
            return owner;
        }

        return null;
    }

    private static void processShurikenProgress(ServerPlayer player, PlayerFaction faction) {
        // Same daily reset as Dual Blades: dayTime / 24000 gives the day index, and a kill on a
        // new day restarts the count at 1.
        long currentDay = player.level().getDayTime() / 24000L;
        int killCount = faction.shurikenKillCount();
        if (currentDay != faction.lastShurikenDay()) {
            killCount = 0;
        }
        killCount++;

        PlayerFaction updated = faction.withShurikenKillCount(killCount, currentDay);
        // Stored before the threshold test, so kills are kept even if the claim fails.
        player.setData(ModAttachments.PLAYER_FACTION, updated);

        if (killCount < PlayerFaction.SHURIKEN_KILLS_REQUIRED) {
            return;
        }

        UniqueSkillsRegistry registry = UniqueSkillsRegistry.get(player.server);
        if (registry.isShurikenTaken()) {
            return;
        }

        // A false result leaves the count saved and the skill locked.
        if (!registry.tryClaimShuriken(player.getUUID())) {
            return;
        }

        player.setData(ModAttachments.PLAYER_FACTION, updated.withHasShurikenSkill(true));

        // Runs only after the skill flag has been stored.
        DagueInfinieHelper.ensureOwnerHasSingleDague(player);

        player.displayClientMessage(SHURIKEN_UNLOCK_MESSAGE, false);
        // The winner gets a private chat message, then a system message goes to every player;
        // false keeps it out of the action bar.
        player.server.getPlayerList().broadcastSystemMessage(
                Component.literal(player.getName().getString() + " a maîtrisé le Shurikenjutsu.")
                        .withStyle(ChatFormatting.AQUA),
                false);
    }
}
