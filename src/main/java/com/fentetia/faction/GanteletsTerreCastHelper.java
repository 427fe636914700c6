/*
 * Earth gauntlets are a toggled buff kept entirely in two player attachments: a remaining-tick
 * counter and the registry id of the block they were made from. Casting while active removes them;
 * otherwise the block under the player must be non-air and manipulable for the faction before both
 * attachments are written and the cast cooldown starts. Other code reads that state through
 * estActif and getBlockState.
 */
package com.fentetia.faction;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class GanteletsTerreCastHelper {
    /**
     * 2400 ticks is two minutes at the standard 20 ticks per second.
     */
    public static final int DURATION_TICKS = 2400;
    public static final float BASE_BONUS_DAMAGE = 4.0F;
    public static final double BASE_KNOCKBACK = 2.0;

    private GanteletsTerreCastHelper() {
    }

    /**
     * Activates the gauntlets with the block the player is standing on. Casting
     * again while active de-equips them.
     */
    public static boolean lancer(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        long gameTime = level.getGameTime();
        // Deactivation runs before the cooldown check, so the gauntlets can always be removed,
        // even while the cooldown is running.
        if (estActif(player)) {
            desactiver(player, true);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.STONE_BREAK, SoundSource.PLAYERS, 0.8F, 0.8F);
            return true;
        }

        // The helper returns true, and presumably informs the player, when the cooldown is still
        // running. Activation then fails without changing any state.
        if (TetrasomieProgressionHelper.notifyGanteletsTerreCooldownIfActive(player, gameTime)) {
            return false;
        }

        BlockPos onPos = player.getOnPos();
        BlockState groundState = level.getBlockState(onPos);
        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        if (groundState.isAir() || !TetrasomieProgressionHelper.isManipulableEarthBlock(groundState, faction)) {
            player.displayClientMessage(
                    Component.translatable("faction.fentetia.tetrasomie.pilier_terre.unmanipulable")
                            .withStyle(ChatFormatting.RED),
                    true);
            return false;
        }

        // The block is kept as its id string, for example "minecraft:stone", and getBlockState
        // resolves it back later.
        String blockId = BuiltInRegistries.BLOCK.getKey(groundState.getBlock()).toString();
        player.setData(ModAttachments.GANTELETS_TERRE_TICKS_RESTANTS, DURATION_TICKS);
        player.setData(ModAttachments.GANTELETS_TERRE_BLOCK, blockId);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ARMOR_EQUIP_NETHERITE, SoundSource.PLAYERS, 1.0F, 0.8F);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.STONE_PLACE, SoundSource.PLAYERS, 1.0F, 0.9F);
        emitHandParticles(level, player, groundState);

        // The cooldown starts at activation, not at removal.
        TetrasomieProgressionHelper.markGanteletsTerreCast(player, gameTime);
        player.displayClientMessage(
                Component.translatable("faction.fentetia.tetrasomie.gantelets_terre.equip")
                        .withStyle(ChatFormatting.GOLD),
                true);
        return true;
    }

    /**
     * The remaining-tick counter alone decides whether the gauntlets are active. The stored block
     * id is not checked.
     */
    public static boolean estActif(LivingEntity entity) {
        return entity.getData(ModAttachments.GANTELETS_TERRE_TICKS_RESTANTS) > 0;
    }

    public static void desactiver(LivingEntity entity, boolean message) {
        // Calling this when inactive does nothing, so it is safe to call more than once.
        if (!estActif(entity)) {
            return;
        }

        entity.setData(ModAttachments.GANTELETS_TERRE_TICKS_RESTANTS, 0);
        // An empty id makes getBlockState fall back to dirt.
        entity.setData(ModAttachments.GANTELETS_TERRE_BLOCK, "");
        // Non-player entities are reset silently.
        if (message && entity instanceof ServerPlayer player) {
            player.displayClientMessage(
                    Component.translatable("faction.fentetia.tetrasomie.gantelets_terre.unequip")
                            .withStyle(ChatFormatting.GRAY),
                    true);
        }
    }

    /**
     * Dirt is returned when the id is empty, cannot be parsed, or is not a registered block. Only
     * the default state is rebuilt, so block properties from the original ground are lost.
     */
    public static BlockState getBlockState(LivingEntity entity) {
        String raw = entity.getData(ModAttachments.GANTELETS_TERRE_BLOCK);
        if (raw == null || raw.isEmpty()) {
            return Blocks.DIRT.defaultBlockState();
        }

        ResourceLocation loc = ResourceLocation.tryParse(raw);
        if (loc == null || !BuiltInRegistries.BLOCK.containsKey(loc)) {
            return Blocks.DIRT.defaultBlockState();
        }
        return BuiltInRegistries.BLOCK.get(loc).defaultBlockState();
    }

    static void emitHandParticles(ServerLevel level, ServerPlayer player, BlockState state) {
        // Converts yaw from degrees to radians (π/180). The (cos, sin) pair is a horizontal vector
        // to the side of the player. At yaw 0 it is (1, 0), so the hands sit at x ± 0.35.
        double yawRad = player.getYRot() * 0.017453292F;
        double sideX = Math.cos(yawRad);
        double sideZ = Math.sin(yawRad);
        for (int i = 0; i < 12; i++) {
            // Even and odd passes alternate between the two hands. That gives 6 bursts of 4 block
            // particles on each side.
            double handOffset = (i % 2 == 0) ? 0.35D : -0.35D;
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                    player.getX() + sideX * handOffset,
                    player.getY() + 1.1D,
                    player.getZ() + sideZ * handOffset,
                    4, 0.12D, 0.08D, 0.12D, 0.04D);
        }
        level.sendParticles(ParticleTypes.DUST_PLUME,
                player.getX(), player.getY() + 1.0D, player.getZ(),
                6, 0.25D, 0.1D, 0.25D, 0.02D);
    }
}
