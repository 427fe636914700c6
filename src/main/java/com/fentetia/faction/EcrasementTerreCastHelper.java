/*
 * Casts an earth-crush skill against a target. After the cooldown check and target lookup, it
 * picks a size tier from the target's bounding box and chooses two points beside the target,
 * perpendicular to its facing. For each side it builds a tier-cubed grid of block states taken
 * from the ground, from inventory blocks, or by repeating the first one found. If neither side
 * yields a block the cast fails with a message; otherwise the cast time is recorded, the crush
 * entity gets both grids, and the main hand swings.
 */
package com.fentetia.faction;

import com.fentetia.entity.EarthCrushEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class EcrasementTerreCastHelper {

    public static final double MAX_GROUND_DISTANCE = 10.0;

    private EcrasementTerreCastHelper() {
    }

    public static boolean lancer(final ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        long gameTime = level.getGameTime();

        if (TetrasomieProgressionHelper.notifyEcrasementTerreCooldownIfActive(player, gameTime)) {
            return false;
        }

        LivingEntity target = IcePrisonCastHelper.trouverCible(player);
        if (target == null) {
            player.displayClientMessage(
                    Component.translatable("faction.fentetia.tetrasomie.ecrasement_terre.no_target")
                            .withStyle(ChatFormatting.RED),
                    true
            );
            return false;
        }

        double distance = player.distanceTo(target);
        float width = target.getBbWidth();
        float height = target.getBbHeight();
        int tier = 1;

        // Either dimension can raise the tier: width 0.6 and height 1.8 give tier 2 through the
        // height, and width 2.0 gives tier 3 whatever the height.
        if (width >= 1.8F || height >= 2.8F) {
            tier = 3;
        } else if (width >= 0.8F || height >= 1.5F) {
            tier = 2;
        }

        // Blocks needed per side; tier 2 needs 8, and the failure message reports both sides
        // together, 16.
        int blocksPerSide = tier * tier * tier;

        // Converts the target's yaw from degrees to radians; perp turns forward by 90 degrees in
        // the horizontal plane, giving the left-right axis.
        float yawRad = target.getYRot() * 0.017453292F;
        Vec3 forward = new Vec3(-Mth.sin(yawRad), 0.0D, Mth.cos(yawRad)).normalize();
        Vec3 perp = new Vec3(-forward.z, 0.0D, forward.x).normalize();

        // Clears half the target's width, half the grid's width and a margin: width 0.6 at tier 2
        // gives 0.3 + 1.0 + 0.5 = 1.8 blocks from the target's position.
        float sideOffset = (target.getBbWidth() * 0.5F) + (tier * 0.5F) + 0.5F;
        Vec3 leftCenter = target.position().add(perp.scale(-sideOffset));
        Vec3 rightCenter = target.position().add(perp.scale(sideOffset));

        BlockPos leftGround = BlockPos.containing(leftCenter);
        BlockPos rightGround = BlockPos.containing(rightCenter);

        // Blocks are pulled from the ground only when the target is within 10 blocks; farther
        // casts draw on inventory blocks alone.
        boolean isNearGround = distance <= MAX_GROUND_DISTANCE;

        BlockState[] leftGrid = extractSideGrid(level, player, leftGround, tier, isNearGround);
        BlockState[] rightGrid = extractSideGrid(level, player, rightGround, tier, isNearGround);

        // A side that extracted nothing comes back null, which isEmptyGrid treats as empty, so the
        // cast fails only when both sides found nothing.
        if (isEmptyGrid(leftGrid) && isEmptyGrid(rightGrid)) {
            player.displayClientMessage(
                    Component.translatable("faction.fentetia.tetrasomie.ecrasement_terre.need_inventory_blocks", blocksPerSide * 2)
                            .withStyle(ChatFormatting.RED),
                    true
            );
            return false;
        }

        // The cooldown starts only once at least one side has blocks.
        TetrasomieProgressionHelper.markEcrasementTerreCast(player, gameTime);
        EarthCrushEntity.ecraser(level, player, target, leftGrid, rightGrid, tier);
        player.swing(InteractionHand.MAIN_HAND, true);
        return true;
    }

    /**
     * Fills tier-cubed cells in depth, then y, then z order. Each cell tries the ground block
     * under the surface, then one inventory block, then a copy of the first state extracted. World
     * blocks are destroyed as they are taken, even if the cast later fails because the other side
     * is empty.
     */
    private static BlockState[] extractSideGrid(
            ServerLevel level,
            ServerPlayer player,
            BlockPos centerPos,
            int tier,
            boolean tryGround
    ) {
        int total = tier * tier * tier;
        BlockState[] grid = new BlockState[total];
        int idx = 0;
        BlockState primaryExtracted = null;

        // Centers the offsets on the chosen point: tier 3 gives -1, 0, 1, while tier 2 gives
        // Math.round(-0.5) = 0 and Math.round(0.5) = 1, so 0 and 1.
        float halfTier = (tier - 1) / 2.0f;
        BlockPos[][] surfaceMap = new BlockPos[tier][tier];

        if (tryGround) {
            for (int y = 0; y < tier; y++) {
                // The y index is applied along X, so the surface map spans an X-Z square around
                // the center point.
                int yOff = Math.round(y - halfTier);
                for (int z = 0; z < tier; z++) {
                    int zOff = Math.round(z - halfTier);
                    BlockPos checkStart = centerPos.offset(yOff, 0, zOff);
                    surfaceMap[y][z] = findTopSolidAtOffset(level, checkStart);
                }
            }
        }

        for (int depth = 0; depth < tier; depth++) {
            for (int y = 0; y < tier; y++) {
                for (int z = 0; z < tier; z++) {
                    BlockState stateToUse = null;

                    if (tryGround) {
                        BlockPos surfacePos = surfaceMap[y][z];
                        // depth counts downward from each column's surface block.
                        BlockPos targetPos = surfacePos.below(depth);
                        BlockState state = level.getBlockState(targetPos);

                        if (TetrasomieProgressionHelper.isManipulableEarthBlock(state, player.getData(ModAttachments.PLAYER_FACTION))) {
                            stateToUse = state;
                            // Removes the block with no item drop; its state is kept in the grid
                            // instead.
                            level.destroyBlock(targetPos, false, player);
                            if (primaryExtracted == null) {
                                primaryExtracted = state;
                            }
                        }
                    }

                    if (stateToUse == null) {
                        stateToUse = consommerUnBlocTerreInventaire(player);
                        if (stateToUse != null && primaryExtracted == null) {
                            primaryExtracted = stateToUse;
                        }
                    }

                    // Once any state has been found, remaining cells copy it instead of consuming
                    // more inventory.
                    if (stateToUse == null && primaryExtracted != null) {
                        stateToUse = primaryExtracted;
                    }

                    // Dirt fills only cells that came before the first successful extraction; with
                    // no extraction at all the grid is discarded below.
                    grid[idx++] = (stateToUse != null) ? stateToUse : Blocks.DIRT.defaultBlockState();
                }
            }
        }

        return (primaryExtracted != null) ? grid : null;
    }

    /**
     * Scans 8 positions from two blocks above the start down to five below it and returns the
     * first with a non-empty collision shape, falling back to the start itself.
     */
    private static BlockPos findTopSolidAtOffset(ServerLevel level, BlockPos startPos) {
        BlockPos.MutableBlockPos pos = startPos.above(2).mutable();
        for (int i = 0; i < 8; i++) {
            if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) {
                return pos.immutable();
            }
            pos.move(Direction.DOWN);
        }
        return startPos;
    }

    /**
     * Null grids, null cells and air all count as empty.
     */
    private static boolean isEmptyGrid(BlockState[] grid) {
        if (grid == null) {
            return true;
        }

        for (BlockState st : grid) {
            if (st != null && !st.isAir()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Takes one item from the first inventory slot whose block item places a manipulable earth
     * block and returns that block's default state, or null if there is none.
     */
    private static BlockState consommerUnBlocTerreInventaire(ServerPlayer player) {
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.isEmpty() || !(stack.getItem() instanceof BlockItem blockItem)) {
                continue;
            }

            BlockState state = blockItem.getBlock().defaultBlockState();
            if (TetrasomieProgressionHelper.isManipulableEarthBlock(state, player.getData(ModAttachments.PLAYER_FACTION))) {
                stack.shrink(1);
                return state;
            }
        }
        return null;
    }
}
