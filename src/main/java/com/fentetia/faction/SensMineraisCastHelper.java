/*
 * Casts a server-side ore sense that scans the 3x3 chunks around the player across 24 blocks above
 * and below their Y, clamped to the build limits. The cast needs the cooldown to be over and a
 * faction-manipulable earth block under the player. Every matching ore block's position and
 * registry id are sent only to the caster, along with a highlight duration. Sounds, a count
 * message, the cooldown mark and 75 earth XP follow only when at least one ore is found.
 */
package com.fentetia.faction;

import com.fentetia.network.payload.SensMineraisSyncPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Tetrasomie : Sens des minerais — scan des 3×3 chunks autour du joueur (±24 blocs en Y).
 * Envoie la liste des filons trouves au client pour une surbrillance temporaire.
 */
public final class SensMineraisCastHelper {

    /**
     * How long clients keep the highlight, in ticks; it is sent in the payload.
     */
    public static final int DUREE_SURBRILLANCE_TICKS = 200;
    /**
     * Scans 49 layers: the player's Y plus 24 above and 24 below, before clamping.
     */
    public static final int HALF_RANGE_Y = 24;
    /**
     * A radius of 1 covers the player's chunk and its eight neighbours, an area of 48 by 48
     * blocks.
     */
    public static final int CHUNK_RADIUS = 1;

    private SensMineraisCastHelper() {
    }

    public static boolean lancer(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        long gameTime = level.getGameTime();

        if (TetrasomieProgressionHelper.notifySensMineraisCooldownIfActive(player, gameTime)) {
            return false;
        }

        // A missing ground block and a non-manipulable one give the same message.
        BlockPos solPos = ArmureTerreCastHelper.trouverSolSous(level, player.blockPosition());
        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        if (solPos == null || !TetrasomieProgressionHelper.isManipulableEarthBlock(
                level.getBlockState(solPos), faction)) {
            player.displayClientMessage(Component.translatable(
                    "faction.fentetia.tetrasomie.pilier_terre.no_ground").withStyle(ChatFormatting.RED), true);
            return false;
        }

        List<SensMineraisSyncPayload.OreEntry> filons = scannerMineraisZone(level, player);
        // When no ore is found, the cast fails without sounds, cooldown or XP.
        if (filons.isEmpty()) {
            player.displayClientMessage(Component.translatable(
                    "faction.fentetia.tetrasomie.sens_minerais.no_ores").withStyle(ChatFormatting.RED), true);
            return false;
        }

        jouerEchoTellurique(level, player);
        // Only the caster receives the ore list.
        PacketDistributor.sendToPlayer(player,
                new SensMineraisSyncPayload(filons, DUREE_SURBRILLANCE_TICKS));
        player.displayClientMessage(Component.translatable(
                "faction.fentetia.tetrasomie.sens_minerais.found", filons.size()).withStyle(ChatFormatting.GOLD), true);

        TetrasomieProgressionHelper.markSensMineraisCast(player, gameTime);
        TetrasomieProgressionHelper.grantElementXp(player, 75.0D, "terre");
        return true;
    }

    private static List<SensMineraisSyncPayload.OreEntry> scannerMineraisZone(
            ServerLevel level, ServerPlayer player) {
        ChunkPos origin = new ChunkPos(player.blockPosition());
        // The maximum build height is exclusive, hence the −1. Unclamped, a scan reads 48 × 48 ×
        // 49 = 112,896 block states.
        int minY = Math.max(level.getMinBuildHeight(), player.getBlockY() - HALF_RANGE_Y);
        int maxY = Math.min(level.getMaxBuildHeight() - 1, player.getBlockY() + HALF_RANGE_Y);
        List<SensMineraisSyncPayload.OreEntry> filons = new ArrayList<>();

        for (int chunkX = origin.x - CHUNK_RADIUS; chunkX <= origin.x + CHUNK_RADIUS; chunkX++) {
            for (int chunkZ = origin.z - CHUNK_RADIUS; chunkZ <= origin.z + CHUNK_RADIUS; chunkZ++) {
                ChunkPos chunk = new ChunkPos(chunkX, chunkZ);
                int minX = chunk.getMinBlockX();
                int maxX = chunk.getMaxBlockX();
                int minZ = chunk.getMinBlockZ();
                int maxZ = chunk.getMaxBlockZ();

                for (int x = minX; x <= maxX; x++) {
                    for (int z = minZ; z <= maxZ; z++) {
                        for (int y = minY; y <= maxY; y++) {
                            BlockPos pos = new BlockPos(x, y, z);
                            BlockState state = level.getBlockState(pos);
                            if (isScannableOre(state)) {
                                Block block = state.getBlock();
                                int blockId = BuiltInRegistries.BLOCK.getId(block);
                                // The entry keeps each position along with its block's numeric
                                // registry id for the client.
                                filons.add(new SensMineraisSyncPayload.OreEntry(pos, blockId));
                            }
                        }
                    }
                }
            }
        }
        return filons;
    }

    private static boolean isScannableOre(BlockState state) {
        // Accepts anything `isOreBlock` accepts, plus three Nether blocks checked by hand.
        return TetrasomieProgressionHelper.isOreBlock(state)
                || state.is(Blocks.ANCIENT_DEBRIS)
                || state.is(Blocks.NETHER_GOLD_ORE)
                || state.is(Blocks.NETHER_QUARTZ_ORE);
    }

    private static void jouerEchoTellurique(ServerLevel level, ServerPlayer player) {
        // A null player argument means everyone nearby hears both sounds, the caster included.
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.2F, 0.6F);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.WARDEN_HEARTBEAT, SoundSource.PLAYERS, 0.85F, 0.7F);
    }
}
