/*
 * Golem armor is a toggled defensive form for Tetrasomie players at level 64 or above. Its whole
 * state lives in the GOLEM_ARMOR attachment: active flag, current and max hit points, source
 * block, and start tick. A movement-speed modifier runs alongside it. cast checks the level, then
 * turns the armor off if it is active. Otherwise it checks the cooldown, picks the ground block,
 * sizes the armor's hit points from that block, and applies the slowdown. formProgress and
 * isForming read the start tick to time the first 22 ticks of the forming animation.
 */
package com.fentetia.faction;

import com.fentetia.ModMain;
import com.fentetia.attachment.GolemArmorData;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

public final class GolemArmorCastHelper {
    public static final int REQUIRED_LEVEL = 64;
    public static final float BASE_DIRT_HP = 55F;
    public static final int FORM_TICKS = 22;
    /**
     * With ADD_MULTIPLIED_TOTAL, -0.5 halves the final movement speed.
     */
    public static final double SPEED_MULTIPLIER = -0.50D;
    public static final float DAMAGE_MULTIPLIER = 2.00F;

    private static final ResourceLocation SPEED_ID =
            ModMain.id("golem_armor_speed");

    private GolemArmorCastHelper() {
    }

    public static boolean cast(ServerPlayer player) {
        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        // The level check also applies when turning the armor off, so a player below level 64
        // cannot deactivate it through cast.
        if (faction == null || !faction.isTetrasomie() || faction.elementLevel() < REQUIRED_LEVEL) {
            player.displayClientMessage(
                    Component.translatable("faction.fentetia.tetrasomie.golem_armor.level_required")
                            .withStyle(ChatFormatting.RED),
                    true);
            return false;
        }

        ServerLevel level = player.serverLevel();
        long gameTime = level.getGameTime();
        if (isActive(player)) {
            deactivate(player, gameTime);
            return true;
        }
        // The cooldown only blocks activation. Deactivating above is never delayed.
        if (TetrasomieProgressionHelper.notifyGolemArmorCooldownIfActive(player, gameTime)) {
            return false;
        }

        BlockPos feetPos = player.blockPosition();
        // The block under the feet is tried first, then the block the feet are in. Only the last
        // candidate is tested a second time.
        BlockState groundState = level.getBlockState(feetPos.below());
        if (!TetrasomieProgressionHelper.isManipulableEarthBlock(groundState, faction)) {
            groundState = level.getBlockState(feetPos);
        }
        if (!TetrasomieProgressionHelper.isManipulableEarthBlock(groundState, faction)) {
            player.displayClientMessage(
                    Component.translatable("faction.fentetia.tetrasomie.golem_armor.no_ground")
                            .withStyle(ChatFormatting.RED),
                    true);
            return false;
        }

        float matMultiplier = TetrasomieProgressionHelper.getMaterialDamageMultiplier(groundState);
        // For example, a material multiplier of 2.0 gives 55 × 2.0 = 110 armor hit points. Current
        // and max hit points both start at this value.
        float totalArmorHp = BASE_DIRT_HP * matMultiplier;

        player.setData(ModAttachments.GOLEM_ARMOR,
                new GolemArmorData(true, totalArmorHp, totalArmorHp, groundState.getBlock(), gameTime));
        applyModifiers(player);

        level.sendParticles(
                new BlockParticleOption(ParticleTypes.BLOCK, groundState),
                player.getX(), player.getY() + 0.1D, player.getZ(),
                70, 0.9D, 0.15D, 0.9D, 0.25D);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.IRON_GOLEM_REPAIR, SoundSource.PLAYERS, 2.0F, 0.7F);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.STONE_PLACE, SoundSource.PLAYERS, 2.5F, 0.5F);
        player.displayClientMessage(
                Component.translatable("faction.fentetia.tetrasomie.golem_armor.activated",
                        String.format("%.1f", totalArmorHp)).withStyle(ChatFormatting.GOLD),
                true);
        // Experience is granted on each activation. Deactivation grants none.
        TetrasomieProgressionHelper.grantElementXp(player, TetrasomieProgressionHelper.GOLEM_ARMOR_CAST_XP, "terre");
        return true;
    }

    public static void deactivate(ServerPlayer player, long gameTime) {
        // The block has to be read before clear, because clear swaps the data for EMPTY and the
        // debris particles need the armor's material.
        BlockState state = getBlockState(player);
        clear(player);
        // The cooldown is marked when the armor is removed, so it counts from the end of use.
        TetrasomieProgressionHelper.markGolemArmorDeactivated(player, gameTime);

        ServerLevel level = player.serverLevel();
        level.sendParticles(
                new BlockParticleOption(ParticleTypes.BLOCK, state),
                player.getX(), player.getY() + 1.0D, player.getZ(),
                40, 0.7D, 1.0D, 0.7D, 0.12D);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.STONE_BREAK, SoundSource.PLAYERS, 1.4F, 0.7F);
        player.displayClientMessage(
                Component.translatable("faction.fentetia.tetrasomie.golem_armor.deactivated")
                        .withStyle(ChatFormatting.GRAY),
                true);
    }

    public static boolean isActive(Player player) {
        return player.getData(ModAttachments.GOLEM_ARMOR).isActive();
    }

    public static BlockState getBlockState(Player player) {
        return player.getData(ModAttachments.GOLEM_ARMOR).getBlockState();
    }

    public static void clear(Player player) {
        // Resetting the data and removing the modifier together keeps the active flag and the
        // slowdown in step.
        player.setData(ModAttachments.GOLEM_ARMOR, GolemArmorData.EMPTY);
        removeModifiers(player);
    }

    public static void applyModifiers(Player player) {
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        // The hasModifier guard makes this idempotent, so a second call never adds a second copy
        // of the same modifier id.
        if (speed != null && !speed.hasModifier(SPEED_ID)) {
            speed.addTransientModifier(new AttributeModifier(
                    SPEED_ID,
                    SPEED_MULTIPLIER,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    public static void removeModifiers(Player player) {
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null && speed.hasModifier(SPEED_ID)) {
            speed.removeModifier(SPEED_ID);
        }
    }

    public static float formProgress(Player player, float partialTick) {
        var armor = player.getData(ModAttachments.GOLEM_ARMOR);
        if (!armor.isActive()) {
            return 0F;
        }
        // Adding partialTick smooths the animation between ticks. For example, 11 ticks after the
        // start with partialTick 0.5 gives 11.5 / 22 ≈ 0.52.
        float elapsed = player.level().getGameTime() - armor.startTick() + partialTick;
        // Clamping keeps the value within 0 to 1: it stays at 1 once formed, and a start tick in
        // the future reads as 0.
        return Mth.clamp(elapsed / FORM_TICKS, 0F, 1F);
    }

    public static boolean isForming(Player player) {
        var armor = player.getData(ModAttachments.GOLEM_ARMOR);
        if (!armor.isActive()) {
            return false;
        }
        // Forming is true only for the first FORM_TICKS (22) ticks after activation.
        return player.level().getGameTime() - armor.startTick() < FORM_TICKS;
    }
}
