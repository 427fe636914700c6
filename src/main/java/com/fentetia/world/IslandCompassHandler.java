/*
 * Turns the vanilla compass into an island finder in archipelago worlds. Using a compass on island
 * land starts a timed calibration, held per player in a static map. Each player tick advances it,
 * aborts it if the player has no compass or leaves island land, and shows a progress bar and
 * beeps. When the time runs out, the next target island is searched from the player's position. It
 * is written into the compass's custom data with a fixed origin and a progress distance, and bound
 * as a lodestone target so the needle points there. A new search is refused until the player
 * stands on the current target island.
 */
package com.fentetia.world;

import com.fentetia.worldgen.IslandField;
import com.fentetia.worldgen.IslandTier;
import com.fentetia.worldgen.IslandWorldType;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.LodestoneTracker;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "fentetia")
public final class IslandCompassHandler {
    /**
     * Keys of a compound nested under ROOT in the stack's custom data; completeCalibration
     * replaces that compound as a whole each time.
     */
    private static final String ROOT = "fentetia_island_compass";
    private static final String TARGET_X = "target_x";
    private static final String TARGET_Z = "target_z";
    private static final String HAS_TARGET = "has_target";
    private static final String ORIGIN_X = "origin_x";
    private static final String ORIGIN_Z = "origin_z";
    /**
     * The HAS_ flags exist because getInt returns 0 for an absent key, which cannot be told apart
     * from a real coordinate of 0.
     */
    private static final String HAS_ORIGIN = "has_origin";
    private static final String PROGRESS = "progress";

    // Calibration (« relevé ») before a new clue is found, scaled by the current island's size:
    // tiny islands take half a minute, huge ones a few minutes.
    private static final int CALIBRATION_MIN_TICKS = 600;
    /**
     * At 20 ticks per second, the bounds are 30 s and 3 min.
     */
    private static final int CALIBRATION_MAX_TICKS = 3600;
    /**
     * The bar repaints every 10 ticks (half a second), and the beep sounds every 40 ticks (2 s).
     */
    private static final int CALIBRATION_REFRESH_TICKS = 10;
    private static final int CALIBRATION_BEEP_TICKS = 40;
    private static final int CALIBRATION_BAR_WIDTH = 20;

    /**
     * One entry per player UUID at most. It is removed on completion, on interruption or at
     * logout. Records are immutable, so each tick puts a new one.
     */
    private static final Map<UUID, Calibration> CALIBRATIONS = new HashMap<>();

    private IslandCompassHandler() {
    }

    /** A compass used in an archipelago world starts a relevé. */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Fires only for a server player holding a compass in the used hand, and only in an island
        // world.
        if (event.getEntity() instanceof ServerPlayer player && isCompass(event.getItemStack())
                && IslandWorldType.isIslandWorld(player.serverLevel())) {
            selectNextIsland(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Runs for every server player on every tick; players with no entry return at once.
        if (event.getEntity() instanceof ServerPlayer player) {
            tickCalibration(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Removes the entry so a calibration left running is not resumed or kept after logout.
            cancelCalibration(player);
        }
    }

    public static boolean isCompass(ItemStack stack) {
        return stack.is(Items.COMPASS);
    }

    public static void selectNextIsland(ServerPlayer player) {
        ServerLevel level = player.serverLevel();

        Calibration running = CALIBRATIONS.get(player.getUUID());
        if (running != null) {
            // Adding 19 before dividing by 20 rounds up to whole seconds: 21 ticks left shows 2 s,
            // and 20 ticks shows 1 s.
            int remaining = (running.totalTicks() - running.elapsedTicks() + 19) / 20;
            player.displayClientMessage(Component.literal("Relevé en cours… encore "
                    + formatDuration(remaining) + ".").withStyle(ChatFormatting.GRAY), true);
            return;
        }

        // The running check comes first, so repeated clicks during a relevé only report the time
        // left.
        if (!IslandNavigationHelper.isPlayerOnIslandSurface(level, player)) {
            player.displayClientMessage(Component.literal(
                "Tu dois être sur la terre ferme d'une île pour utiliser la boussole !").withStyle(ChatFormatting.RED), true);
            return;
        }

        // The compass found here may not be the clicked stack: the main hand wins over the
        // offhand, then the main inventory.
        ItemStack stack = findCompassStack(player);
        if (stack.isEmpty()) {
            return;
        }

        // With no custom data or no ROOT key, this yields an empty compound, so a fresh compass
        // reads HAS_TARGET as false and passes the next check.
        CompoundTag root = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getCompound(ROOT);
        BlockPos playerPos = player.blockPosition();

        // Strict: as long as a target is set, the player cannot select the next one
        // until they have actually reached the target island.
        if (root.getBoolean(HAS_TARGET) && !IslandNavigationHelper.isPositionOnIsland(playerPos, root.getInt(TARGET_X), root.getInt(TARGET_Z))) {
            player.displayClientMessage(Component.literal(
                "Tu dois d'abord atteindre l'île ciblée en (" + root.getInt(TARGET_X) + ", " + root.getInt(TARGET_Z)
                    + ") avant de pouvoir en chercher une autre !").withStyle(ChatFormatting.RED), true);
            return;
        }

        // The island the player is on (or whose arrival zone encloses them) sets the calibration time.
        Optional<IslandField.IslandLocation> current = IslandNavigationHelper.currentIsland(playerPos);
        // This is empty only when the player is neither on an island nor within the edge margin of
        // any island nearby.
        if (current.isEmpty()) {
            player.displayClientMessage(Component.literal("Impossible de faire le point ici : avance vers l'intérieur de l'île.")
                .withStyle(ChatFormatting.RED), true);
            return;
        }

        // The duration is fixed at start from the current island's radius and never changes during
        // the run.
        int totalTicks = calibrationTicks(current.get().radius());
        CALIBRATIONS.put(player.getUUID(), new Calibration(totalTicks, 0));
        player.playNotifySound(SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.4F, 0.6F);
        // totalTicks / 20 truncates: 1234 ticks shows as 61 s, printed as "1 min 1 s".
        player.displayClientMessage(Component.literal("Relevé de l'île en cours ("
                + formatDuration(totalTicks / 20) + ") — ne quitte pas l'île.").withStyle(ChatFormatting.GRAY), true);
    }

    public static void tickCalibration(ServerPlayer player) {
        Calibration calibration = CALIBRATIONS.get(player.getUUID());
        if (calibration == null) {
            return;
        }

        // Checked every tick, so a relevé aborts as soon as no compass is left in either hand or
        // the main inventory.
        if (findCompassStack(player).isEmpty()) {
            CALIBRATIONS.remove(player.getUUID());
            player.displayClientMessage(Component.literal("Relevé interrompu : plus de boussole.").withStyle(ChatFormatting.RED), true);
            return;
        }

        // This only tests the land mask, which is looser than the start check. Standing in water
        // or below y 60 over land does not abort, and neither does moving onto another island.
        if (!IslandNavigationHelper.isWithinIslandLand(player.blockPosition())) {
            CALIBRATIONS.remove(player.getUUID());
            player.displayClientMessage(Component.literal("Relevé interrompu : tu as quitté l'île.").withStyle(ChatFormatting.RED), true);
            return;
        }

        // Completion fires on the tick where the count reaches the total: with 600, the 600th tick
        // completes, and the bar never draws full.
        int elapsed = calibration.elapsedTicks() + 1;
        if (elapsed >= calibration.totalTicks()) {
            // The entry goes before completing, so a search that finds nothing still ends the
            // relevé and lets a new one start.
            CALIBRATIONS.remove(player.getUUID());
            completeCalibration(player);
            return;
        }

        CALIBRATIONS.put(player.getUUID(), new Calibration(calibration.totalTicks(), elapsed));

        if (elapsed % CALIBRATION_REFRESH_TICKS == 0) {
            // Here elapsed is below the total, so the ratio stays in [0, 1).
            double ratio = elapsed / (double) calibration.totalTicks();
            int remaining = (calibration.totalTicks() - elapsed + 19) / 20;
            player.displayClientMessage(progressBar(ratio, remaining), true);
        }
        // A soft "calibration" beep, pitched up as the relevé progresses.
        if (elapsed % CALIBRATION_BEEP_TICKS == 0) {
            double ratio = elapsed / (double) calibration.totalTicks();
            // The pitch rises from 0.7 toward 1.4; halfway through it is 1.05.
            player.playNotifySound(SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.22F, (float) (0.7 + 0.7 * ratio));
        }
    }

    public static void cancelCalibration(ServerPlayer player) {
        CALIBRATIONS.remove(player.getUUID());
    }

    private static void completeCalibration(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // The compass is looked up again and may be a different stack than at the start if the
        // player swapped items.
        ItemStack stack = findCompassStack(player);
        if (stack.isEmpty()) {
            return;
        }

        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        CompoundTag root = tag.getCompound(ROOT);
        BlockPos playerPos = player.blockPosition();

        // Without stored keys these read 0. They are replaced below whenever HAS_ORIGIN is false.
        int originX = root.getInt(ORIGIN_X);
        int originZ = root.getInt(ORIGIN_Z);
        if (!root.getBoolean(HAS_ORIGIN)) {
            // On the first completion, the origin becomes the current island's center, or the
            // player's block if there is none. Later completions keep it, so progress is always
            // measured from the same start.
            IslandField.IslandLocation here = IslandNavigationHelper.currentIsland(playerPos).orElse(null);
            originX = here != null ? here.centerX() : playerPos.getX();
            originZ = here != null ? here.centerZ() : playerPos.getZ();
        }

        // PROGRESS is the rounded-up distance from the origin to the previous target. The search
        // first wants islands farther out than that, then falls back to any island.
        int progress = root.getInt(PROGRESS);
        Optional<IslandField.IslandLocation> nextIsland = IslandNavigationHelper.findNextTargetIsland(playerPos, originX, originZ, progress);
        // If no island is found, the compass keeps its old data and nothing is shown; the
        // calibration entry is already gone.
        if (nextIsland.isEmpty()) {
            return;
        }

        IslandField.IslandLocation target = nextIsland.get();
        // A new compound replaces the old one; other top-level keys of the custom data tag are
        // kept.
        CompoundTag newRoot = new CompoundTag();
        newRoot.putInt(TARGET_X, target.centerX());
        newRoot.putInt(TARGET_Z, target.centerZ());
        newRoot.putBoolean(HAS_TARGET, true);
        newRoot.putInt(ORIGIN_X, originX);
        newRoot.putInt(ORIGIN_Z, originZ);
        newRoot.putBoolean(HAS_ORIGIN, true);
        // For example, a target at (300, 400) with origin (0, 0) stores a progress of 500.
        newRoot.putInt(PROGRESS, IslandNavigationHelper.progressFrom(target, originX, originZ));
        tag.put(ROOT, newRoot);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

        // Bind a lodestone so the vanilla compass ARROW points at the target island.
        BlockPos surfacePos = IslandNavigationHelper.resolveSurface(level, target.centerX(), target.centerZ());
        // With tracked set to false, the target is not dropped when no lodestone block stands
        // there.
        stack.set(DataComponents.LODESTONE_TRACKER, new LodestoneTracker(Optional.of(new GlobalPos(level.dimension(), surfacePos)), false));
        // Sends the changed stack to the client right away, so the needle and data update without
        // waiting.
        player.inventoryMenu.broadcastChanges();
        player.playNotifySound(SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.6F, 1.4F);
        // This is the distance from the player's block at completion to the island center,
        // truncated to whole blocks.
        int distance = (int) Math.hypot(playerPos.getX() - target.centerX(), playerPos.getZ() - target.centerZ());
        player.displayClientMessage(Component.literal("Nouvelle île localisée en ("
                + target.centerX() + ", " + target.centerZ() + "), à " + distance + " blocs.").withStyle(ChatFormatting.AQUA), true);
    }

    private static int calibrationTicks(double radius) {
        double smallest = IslandTier.smallestRadius();
        double largest = IslandTier.largestRadius();
        // Maps the radius onto [0, 1] between the smallest and largest tier radii, clamping radii
        // outside that span.
        double normalized = Math.min(1.0, Math.max(0.0, (radius - smallest) / (largest - smallest)));
        // Square-root ease over the normalized radius.
        double eased = Math.sqrt(normalized);
        // For example, normalized 0.25 eases to 0.5, giving 600 + round(3000 × 0.5) = 2100 ticks,
        // or 105 s. The square root lifts mid-sized islands toward the maximum.
        return CALIBRATION_MIN_TICKS + (int) Math.round((CALIBRATION_MAX_TICKS - CALIBRATION_MIN_TICKS) * eased);
    }

    private static String formatDuration(int seconds) {
        // For example, 125 gives "2 min 5 s" and 120 gives "2 min".
        if (seconds < 60) {
            return seconds + " s";
        }
        int minutes = seconds / 60;
        int rest = seconds % 60;
        return rest == 0 ? minutes + " min" : minutes + " min " + rest + " s";
    }

    private static Component progressBar(double ratio, int remainingSeconds) {
        // For example, a ratio of 0.55 fills 11 of the 20 cells.
        int filled = (int) Math.round(CALIBRATION_BAR_WIDTH * ratio);
        StringBuilder bar = new StringBuilder("Relevé [");
        for (int i = 0; i < CALIBRATION_BAR_WIDTH; i++) {
            bar.append(i < filled ? '|' : '.');
        }
        bar.append("] ").append(formatDuration(remainingSeconds));
        return Component.literal(bar.toString()).withStyle(ChatFormatting.AQUA);
    }

    /**
     * Returns the live stack, not a copy, so set() in completeCalibration changes the player's
     * actual item; returns EMPTY when none is found.
     */
    private static ItemStack findCompassStack(ServerPlayer player) {
        ItemStack main = player.getMainHandItem();
        if (isCompass(main)) {
            return main;
        }
        ItemStack off = player.getOffhandItem();
        if (isCompass(off)) {
            return off;
        }
        for (ItemStack stack : player.getInventory().items) {
            if (isCompass(stack)) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * While stored, elapsedTicks stays below totalTicks; it reaches totalTicks only on the tick
     * the entry is removed.
     */
    private record Calibration(int totalTicks, int elapsedTicks) {
    }

}
