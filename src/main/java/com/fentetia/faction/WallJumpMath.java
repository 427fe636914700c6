package com.fentetia.faction;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Pure math utilities for the wall-jump system.
 * <p>
 * All methods are pure (no side effects) and operate solely on the player's
 * current state to determine wall contact geometry and push vectors.
 * <p>
 * Only the body hitbox (the player AABB without its bottom 30%) is tested for
 * wall contact. Velocity-independent — the player is pushed horizontally away
 * from the touched wall(s).
 */
public final class WallJumpMath {

    /** Horizontal push strength in blocks/tick. */
    public static final double HORIZONTAL_PUSH = 0.32;

    /** Vertical push strength in blocks/tick. */
    public static final double VERTICAL_PUSH = 0.42;

    /** Minimum food level required to perform a wall jump. */
    public static final int MIN_FOOD = 1;

    /** Minimum number of airborne ticks required. */
    public static final int MIN_AIR_TICKS = 2;

    /** Minimum ground clearance distance for airborne detection. */
    public static final double MIN_GROUND_CLEARANCE = 0.35;

    /** Offset distance from wall to probe for contact. */
    private static final double WALL_PROBE = 0.05;

    /** Fraction of the body height excluded from the bottom of the wall-contact hitbox. */
    private static final double BODY_HEIGHT_RATIO = 0.3;

    private WallJumpMath() {}

    // ── Public helpers ────────────────────────────────────────────────────────

    /**
     * Computes the wall-jump push vector for a player airborne and touching a wall.
     * The direction is pure geometry: away from the wall along the horizontal plane.
     * <p>
     * This function assumes the player already satisfies all conditions for a
     * wall-jump (airborne, touching wall, enough food, etc.) — it only determines
     * the correct push vector.
     *
     * @param player the player performing the wall-jump
     * @return the push vector (horizontal + upward), or {@code null} if no wall is touched
     */
    public static Vec3 computeWallPush(Player player) {
        Vec3 awayDir = findWallEscapeDirection(player);
        if (awayDir == null) {
            return null; // no wall touched
        }

        // Horizontal push along the escape direction
        double horizX = awayDir.x;
        double horizZ = awayDir.z;
        Vec3 horizontal = new Vec3(horizX, 0, horizZ);

        // awayDir has Y = 0 and is already normalised, so its length is 1 whenever it is non-null.
        if (horizontal.lengthSqr() < 1.0e-6) {
            return null; // safety: no horizontal component
        }

        // The push ignores current velocity. A wall to the north gives (0, 0.42, 0.32). Walls
        // north and east give (−0.226, 0.42, 0.226).
        horizontal = horizontal.normalize().scale(HORIZONTAL_PUSH);

        // Vertical jump boost
        return new Vec3(horizontal.x, VERTICAL_PUSH, horizontal.z);
    }

    /**
     * Checks if the player is truly airborne by testing ground clearance.
     * <p>
     * This complements {@code Player.onGround()} by also requiring empty space
     * just below the player.
     *
     * @param player the player to check
     * @return true if the player has sufficient clearance from the ground
     */
    public static boolean isTrulyAirborne(Player player) {
        if (player.onGround()) {
            return false;
        }
        return hasGroundClearance(player);
    }

    /**
     * Tests whether there is sufficient clearance beneath the player to determine
     * true airborne state.
     *
     * @param player the player to test
     * @return true if the player is truly airborne (empty space below)
     */
    public static boolean hasGroundClearance(Player player) {
        AABB box = player.getBoundingBox();
        // Test progressively further below the feet
        for (double dist = WALL_PROBE; dist <= MIN_GROUND_CLEARANCE; dist += WALL_PROBE) {
            AABB testBox = box.move(0, -dist, 0);
            if (!player.level().noCollision(player, testBox)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Detects the escape direction (horizontal vector pointing away from the wall
     * the player is touching) <b>without any velocity dependency</b>.
     * <p>
     * Uses only the body hitbox (the player AABB without its bottom 30%).
     * Only checks the four horizontal directions (N/S/E/W).
     *
     * @param player the player to test
     * @return the normalised escape direction vector, or {@code null} if no wall is touched
     */
    public static Vec3 findWallEscapeDirection(Player player) {
        AABB bodyBox = bodyHitbox(player.getBoundingBox());
        Vec3 escapeDir = Vec3.ZERO;

        // Each touched side adds its opposite unit step. Opposite walls cancel to zero and yield
        // null, while adjacent walls yield a diagonal.
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            if (!touchesWall(player, bodyBox, dir)) {
                continue;
            }
            // Wall in this direction → escape is the opposite axis
            escapeDir = escapeDir.add(-dir.getStepX(), 0.0, -dir.getStepZ());
        }

        if (escapeDir.lengthSqr() < 1.0e-6) {
            return null;
        }
        return escapeDir.normalize();
    }

    // ── Internal helpers ──────────────────────────────────────────────────────

    /**
     * Computes a reduced hitbox for the player's body: the full box with its
     * bottom 30% removed, so blocks touching only the feet or lower legs are ignored.
     */
    private static AABB bodyHitbox(AABB fullBox) {
        // For a 1.8-high box, the torso starts 0.54 above the feet, so a slab or step at foot
        // level is not a wall.
        double torsoMinY = fullBox.minY + fullBox.getYsize() * BODY_HEIGHT_RATIO;
        double torsoMaxY = fullBox.maxY;
        return new AABB(fullBox.minX, torsoMinY, fullBox.minZ, fullBox.maxX, torsoMaxY, fullBox.maxZ);
    }

    /**
     * Tests whether the given body hitbox would collide with any block when moved
     * 0.05 blocks in the given horizontal direction.
     */
    private static boolean touchesWall(Player player, AABB bodyBox, Direction dir) {
        double dx = dir.getStepX() * WALL_PROBE;
        double dz = dir.getStepZ() * WALL_PROBE;
        // Anything noCollision reports inside the box shifted 0.05 toward the side counts as
        // contact.
        AABB testBox = bodyBox.move(dx, 0, dz);
        return !player.level().noCollision(player, testBox);
    }
}
