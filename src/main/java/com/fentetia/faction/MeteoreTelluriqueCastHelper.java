/*
 * Runs the earth meteor power in two modes, chosen by whether the player already owns unlaunched
 * meteors near them. With none, it checks the cooldown and gathers 24 earth block states, nearest
 * ground blocks first and the rest from the inventory. It then clears those ground blocks and
 * spawns three meteors in orbit. With some, each call launches the lowest-indexed one toward the
 * aimed block or living entity and renumbers the rest. Faction and level are checked in both
 * modes, the cooldown only when summoning.
 */
package com.fentetia.faction;

import com.fentetia.ModRegistry;
import com.fentetia.entity.MeteoreTelluriqueEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Puissance Terre : invoque 3 météores en orbite autour du joueur, chacun formé
 * de 8 blocs terre prélevés au sol autour de lui, complétés par l'inventaire.
 *
 * <p>Tant que des météores sont en orbite, {@link #cast} lance le prochain vers
 * le point visé (bloc ou entité dans la ligne de mire).</p>
 */
public final class MeteoreTelluriqueCastHelper {

    /**
     * Minimum element level a Tetrasomie member needs for either mode.
     */
    public static final int REQUIRED_LEVEL = 60;
    public static final int METEORS_COUNT = 3;
    public static final int BLOCKS_PER_METEOR = 8;

    /**
     * Half-width of the square scan around the block under the player: 6 gives 13 by 13 columns.
     */
    public static final int SCAN_RADIUS_XZ = 6;
    /**
     * Layers scanned downward per column, counting the anchor layer: 7 layers, so at most 1183
     * positions.
     */
    public static final int SCAN_DEPTH_Y = 6;
    private static final double AIM_RANGE = 64.0D;

    private MeteoreTelluriqueCastHelper() {
    }

    public static boolean cast(ServerPlayer player) {
        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        // A player with no faction data, another faction or a level below 60 all get the same
        // message.
        if (faction == null || !faction.isTetrasomie() || faction.elementLevel() < REQUIRED_LEVEL) {
            player.displayClientMessage(
                Component.translatable("faction.fentetia.tetrasomie.meteore_tellurique.level_required")
                    .withStyle(ChatFormatting.RED),
                true
            );
            return false;
        }

        ServerLevel level = player.serverLevel();

        List<MeteoreTelluriqueEntity> enOrbite = getActiveUnlaunchedMeteors(player, level);
        if (!enOrbite.isEmpty()) {
            return lancerProchain(player, level, enOrbite);
        }

        return invoquerMeteores(player, level, faction);
    }

    private static boolean lancerProchain(ServerPlayer player, ServerLevel level, List<MeteoreTelluriqueEntity> enOrbite) {
        MeteoreTelluriqueEntity aLancer = enOrbite.get(0);
        Vec3 aimPoint = computeAimPoint(player);
        Vec3 direction = aimPoint.subtract(aLancer.position());
        // A squared length under 0.0001 means the aim point is within 0.01 block of the meteor,
        // which gives no usable heading, so the look direction is used.
        if (direction.lengthSqr() < 0.0001D) {
            direction = player.getLookAngle();
        }
        aLancer.launch(direction);

        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.WIND_CHARGE_BURST.value(), SoundSource.PLAYERS, 1.2f, 0.8f);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.STONE_PLACE, SoundSource.PLAYERS, 1.5f, 1.2f);

        // The remaining meteors are renumbered from 0 over the new count; e.g. indices 1 and 2
        // become 0 and 1 of 2, so the next cast launches the former index 1.
        List<MeteoreTelluriqueEntity> restants = enOrbite.subList(1, enOrbite.size());
        for (int i = 0; i < restants.size(); i++) {
            restants.get(i).setOrbit(i, restants.size());
        }
        return true;
    }

    private static boolean invoquerMeteores(ServerPlayer player, ServerLevel level, PlayerFaction faction) {
        long gameTime = level.getGameTime();
        if (TetrasomieProgressionHelper.notifyMeteoreTelluriqueCooldownIfActive(player, gameTime)) {
            return false;
        }

        // 3 meteors × 8 blocks = 24 block states in all.
        int totalNeeded = METEORS_COUNT * BLOCKS_PER_METEOR;

        List<BlockPos> groundPositions = new ArrayList<>();
        List<BlockState> groundStates = new ArrayList<>();
        collectGroundBlocks(player, level, faction, totalNeeded, groundPositions, groundStates);
        int fromGround = groundStates.size();

        int fromInventory = countEarthItems(player, faction);
        int totalAvailable = fromGround + fromInventory;

        // Checked before anything is removed, so a player short of blocks loses neither ground nor
        // items; e.g. 10 ground + 9 inventory = 19 < 24 fails.
        if (totalAvailable < totalNeeded) {
            player.displayClientMessage(
                Component.translatable("faction.fentetia.tetrasomie.meteore_tellurique.insufficient",
                        fromGround, fromInventory, totalNeeded)
                    .withStyle(ChatFormatting.RED),
                true
            );
            return false;
        }

        // Ground states stay at the front of groundStates in nearest-first order; inventory states
        // are appended after them.
        for (int i = 0; i < groundPositions.size(); i++) {
            BlockPos pos = groundPositions.get(i);
            BlockState state = groundStates.get(i);
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            level.sendParticles(
                new BlockParticleOption(ParticleTypes.BLOCK, state),
                pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D,
                12, 0.3D, 0.3D, 0.3D, 0.1D
            );
        }

        // Only the missing amount comes from the inventory; e.g. 10 ground blocks leave a
        // shortfall of 14.
        int shortfall = totalNeeded - fromGround;
        if (shortfall > 0) {
            consumeEarthItems(player, faction, shortfall, groundStates);
        }

        // Guards the fixed indexes read below, which need all 24 states present.
        if (groundStates.size() < totalNeeded) {
            player.displayClientMessage(
                Component.translatable("faction.fentetia.tetrasomie.meteore_tellurique.insufficient",
                        fromGround, fromInventory, totalNeeded)
                    .withStyle(ChatFormatting.RED),
                true
            );
            return false;
        }

        for (int m = 0; m < METEORS_COUNT; m++) {
            // Each meteor shows the first state of its group of 8, at indexes 0, 8 and 16. With 10
            // ground blocks, meteors 0 and 1 show ground blocks and meteor 2 shows the first
            // inventory block.
            BlockState representative = groundStates.get(m * BLOCKS_PER_METEOR);
            MeteoreTelluriqueEntity meteor = new MeteoreTelluriqueEntity(
                ModRegistry.METEORE_TELLURIQUE.get(), level);
            meteor.setOwner(player);
            meteor.setBlockState(representative);
            meteor.setOrbit(m, METEORS_COUNT);
            // All three spawn at the same point, 1.7 blocks above the player's eyes.
            meteor.setPos(player.getX(), player.getY() + player.getEyeHeight() + 1.7D, player.getZ());
            level.addFreshEntity(meteor);
        }

        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.ROOTED_DIRT_BREAK, SoundSource.PLAYERS, 2.0f, 0.7f);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.STONE_BREAK, SoundSource.PLAYERS, 2.0f, 0.5f);
        player.displayClientMessage(
            Component.translatable("faction.fentetia.tetrasomie.meteore_tellurique.ready", METEORS_COUNT)
                .withStyle(ChatFormatting.GOLD),
            true
        );
        // The cooldown starts only after a successful summon; launches never set it.
        TetrasomieProgressionHelper.markMeteoreTelluriqueCast(player, gameTime);
        return true;
    }

    /**
     * Collecte au plus {@code maxBlocks} blocs terre manipulables autour du joueur,
     * les plus proches du bloc sous lui en premier.
     */
    private static void collectGroundBlocks(ServerPlayer player, ServerLevel level, PlayerFaction faction,
                                             int maxBlocks, List<BlockPos> outPositions, List<BlockState> outStates) {
        // The block the player stands on is the center of the scan and of the distance sort.
        BlockPos anchor = player.getOnPos();
        List<BlockPos> candidates = new ArrayList<>();
        for (int dx = -SCAN_RADIUS_XZ; dx <= SCAN_RADIUS_XZ; dx++) {
            for (int dz = -SCAN_RADIUS_XZ; dz <= SCAN_RADIUS_XZ; dz++) {
                BlockPos column = anchor.offset(dx, 0, dz);
                for (int yOff = 0; yOff <= SCAN_DEPTH_Y; yOff++) {
                    BlockPos pos = column.below(yOff);
                    BlockState state = level.getBlockState(pos);
                    if (state.isAir()) {
                        continue;
                    }
                    if (TetrasomieProgressionHelper.isManipulableEarthBlock(state, faction)) {
                        candidates.add(pos.immutable());
                    }
                }
            }
        }
        // The nearest blocks by squared distance to the anchor go first. List.sort is stable, so
        // equal distances keep scan order: dx, then dz, then depth.
        candidates.sort(Comparator.comparingDouble(pos -> pos.distSqr(anchor)));

        for (BlockPos pos : candidates) {
            if (outPositions.size() >= maxBlocks) {
                break;
            }
            outPositions.add(pos);
            // The state is added at the same index as its position, so the two lists stay aligned.
            outStates.add(level.getBlockState(pos));
        }
    }

    private static boolean isEarthItem(ItemStack stack, PlayerFaction faction) {
        // Only block items count, and only when their block's default state passes the same earth
        // test as ground blocks.
        if (stack.isEmpty() || !(stack.getItem() instanceof BlockItem blockItem)) {
            return false;
        }
        return TetrasomieProgressionHelper.isManipulableEarthBlock(blockItem.getBlock().defaultBlockState(), faction);
    }

    private static int countEarthItems(ServerPlayer player, PlayerFaction faction) {
        int total = 0;
        // Every slot up to getContainerSize is counted, the same slots consumeEarthItems walks.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (isEarthItem(stack, faction)) {
                total += stack.getCount();
            }
        }
        return total;
    }

    private static void consumeEarthItems(ServerPlayer player, PlayerFaction faction, int amount,
                                           List<BlockState> outStates) {
        int remaining = amount;
        // Slots are drained in index order until the amount is met. E.g. needing 14, with 10 dirt
        // in slot 2 and 64 stone in slot 5, takes all the dirt, then 4 stone.
        for (int slot = 0; slot < player.getInventory().getContainerSize() && remaining > 0; slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!isEarthItem(stack, faction)) {
                continue;
            }
            Block block = ((BlockItem) stack.getItem()).getBlock();
            int take = Math.min(stack.getCount(), remaining);
            for (int i = 0; i < take; i++) {
                // One default state per item taken, appended after the ground states.
                outStates.add(block.defaultBlockState());
            }
            stack.shrink(take);
            remaining -= take;
        }
        // Sends the shrunk stacks to the client's inventory view.
        player.inventoryMenu.broadcastChanges();
    }

    private static Vec3 computeAimPoint(ServerPlayer player) {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(AIM_RANGE));
        HitResult blockHit = player.level().clip(new ClipContext(
            eye,
            end,
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE,
            player
        ));
        // A miss uses the ray's end, 64 blocks ahead, as the aim point.
        Vec3 blockPoint = blockHit.getType() == HitResult.Type.MISS ? end : blockHit.getLocation();

        AABB searchBox = player.getBoundingBox()
            .expandTowards(player.getLookAngle().scale(AIM_RANGE))
            .inflate(1.0D);
        // The entity search runs only from the eye to the block point, so an entity behind the hit
        // block is never chosen. The box covers the whole look path, grown by one block.
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(
            player.level(), player, eye, blockPoint, searchBox,
            e -> e instanceof LivingEntity && e != player && e.isAlive() && e.isPickable()
        );
        if (entityHit != null) {
            Entity target = entityHit.getEntity();
            // Aims at the middle of the target's height rather than its feet.
            return target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D);
        }
        return blockPoint;
    }

    private static List<MeteoreTelluriqueEntity> getActiveUnlaunchedMeteors(ServerPlayer player, ServerLevel level) {
        // Meteors beyond 12 blocks of the player's box are not found, so they count as not in
        // orbit and a new summon can start, cooldown permitting.
        AABB scanBox = player.getBoundingBox().inflate(12.0D);
        List<MeteoreTelluriqueEntity> list = level.getEntitiesOfClass(
            MeteoreTelluriqueEntity.class,
            scanBox,
            e -> e.isAlive() && !e.isLaunched() && e.getOwner() == player
        );
        // Sorted by orbit index so that index 0 is launched first.
        list.sort(Comparator.comparingInt(MeteoreTelluriqueEntity::getOrbitIndex));
        return list;
    }
}
