/*
 * Drives the channelled water shield. startShield spawns a WaterShieldEntity for the player,
 * stopShield discards it, and applyBreakCooldown stores a cooldown end tick on the faction data.
 * startShield does nothing when the faction lacks "eau", when the player's shield is already found
 * nearby, or when a chamber cooldown is reported. It shows a message when neither ambient water
 * nor a water item is available. The primary and secondary slots keep separate end ticks, chosen
 * by the secondary flag.
 */
package com.fentetia.faction;

import com.fentetia.entity.WaterShieldEntity;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Lifecycle du Bouclier canalisé (relâchement clic, rompu, cooldown).
 */
public final class WaterShieldChannelHelper {
    public static final int COOLDOWN_TICKS = 40;

    private WaterShieldChannelHelper() {
    }

    public static boolean isOnCooldown(PlayerFaction faction, boolean secondary, long gameTime) {
        long until = secondary ? faction.secondarySpellCooldownUntil() : faction.primarySpellCooldownUntil();
        // Strict comparison: at the tick equal to until, the spell is usable again.
        return gameTime < until;
    }

    public static void startShield(ServerPlayer player, PlayerFaction faction, boolean secondary) {
        if (!faction.possede("eau")) {
            return;
        }
        // Blocks a second shield while one owned by the player lies within findActiveShield's
        // 12-block search.
        if (findActiveShield(player) != null) {
            return;
        }
        long gameTime = player.serverLevel().getGameTime();
        if (TetrasomieProgressionHelper.notifyChamberCooldownIfActive(player, faction, secondary, gameTime)) {
            return;
        }
        // Ambient water is tested first, and the short-circuit && runs consumeWaterItem only when
        // there is none, so an item is taken only then.
        if (!WaterShieldResourceHelper.hasAmbientWater(player)
                && !WaterShieldResourceHelper.consumeWaterItem(player)) {
            player.displayClientMessage(Component.translatable(
                            "faction.fentetia.tetrasomie.water_shield.no_source")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        WaterShieldEntity.spawn(player.serverLevel(), player, secondary);
    }

    public static void stopShield(ServerPlayer player, PlayerFaction faction, boolean secondary) {
        WaterShieldEntity shield = findActiveShield(player);
        if (shield == null) {
            return;
        }
        shield.discard();
    }

    public static void applyBreakCooldown(ServerPlayer player, PlayerFaction faction, boolean secondary) {
        long gameTime = player.serverLevel().getGameTime();
        // The base of 40 ticks goes through getAdjustedCooldown, and the end tick is gameTime plus
        // the result, e.g. 1000 + 40 = 1040.
        int cd = TetrasomieProgressionHelper.getAdjustedCooldown(faction, COOLDOWN_TICKS);
        // The value returned by withSpellCooldownUntil is written back with setData; this is how
        // the new end tick reaches the stored faction.
        player.setData(ModAttachments.PLAYER_FACTION, faction.withSpellCooldownUntil(
                secondary, gameTime + cd));
    }

    public static WaterShieldEntity findActiveShield(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        UUID ownerId = player.getUUID();
        // The search is limited to the player's box grown by 12 blocks on each side. A shield
        // owned by the player but farther away is not found.
        for (WaterShieldEntity e : level.getEntitiesOfClass(WaterShieldEntity.class,
                player.getBoundingBox().inflate(12.0))) {
            if (ownerId.equals(e.getOwnerUuid())) {
                return e;
            }
        }
        return null;
    }

    public static boolean isChanneledSpell(String spellId) {
        return "water_shield".equals(spellId);
    }
}
