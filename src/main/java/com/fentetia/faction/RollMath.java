/*
 * Derives a player's horizontal roll direction and roll progress. The direction comes from
 * movement input rotated by the yaw; if there is no input, from horizontal velocity; if that is
 * zero, from the horizontal look; as a last resort, +Z. getMovementYaw converts that direction to
 * degrees, and getRollProgress maps the faction's remaining roll ticks to a fraction between 0 and
 * 1.
 */
package com.fentetia.faction;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class RollMath {
    private RollMath() {
    }

    public static float getMovementYaw(Player player) {
        Vec3 movementDirection = getMovementDirection(player);
        // With atan2(-x, z), direction (0, 0, 1) gives 0° and (-1, 0, 0) gives 90°.
        return (float) Math.toDegrees(Math.atan2(-movementDirection.x, movementDirection.z));
    }

    public static boolean hasMovementInput(Player player) {
        return Math.abs(player.zza) > 1.0E-4F || Math.abs(player.xxa) > 1.0E-4F;
    }

    public static boolean isMoving(Player player) {
        if (hasMovementInput(player)) {
            return true;
        }

        // The velocity fallback counts horizontal speed above 0.01 blocks per tick.
        return player.getDeltaMovement().horizontalDistanceSqr() > 1.0E-4;
    }

    public static Vec3 getMovementDirection(Player player) {
        float forward = player.zza;
        float strafe = player.xxa;
        if (Math.abs(forward) > 1.0E-4F || Math.abs(strafe) > 1.0E-4F) {
            float yawRadians = player.getYRot() * ((float) Math.PI / 180F);
            float sin = Mth.sin(yawRadians);
            float cos = Mth.cos(yawRadians);
            // This rotates strafe/forward input by the yaw. At yaw 90 with forward 1, sin is 1 and
            // cos is 0, giving (-1, 0); that maps back to 90° in getMovementYaw.
            double x = strafe * cos - forward * sin;
            double z = forward * cos + strafe * sin;
            // Normalizing gives diagonal input the same unit length as straight input.
            return new Vec3(x, 0.0, z).normalize();
        }

        Vec3 movement = player.getDeltaMovement();
        Vec3 horizontal = new Vec3(movement.x, 0.0, movement.z);
        if (horizontal.lengthSqr() > 1.0E-4) {
            return horizontal.normalize();
        }

        Vec3 look = player.getLookAngle();
        Vec3 lookHorizontal = new Vec3(look.x, 0.0, look.z);
        return lookHorizontal.lengthSqr() > 1.0E-6 ? lookHorizontal.normalize() : new Vec3(0.0, 0.0, 1.0);
    }

    public static float getRollProgress(PlayerFaction faction, float partialTick) {
        float remaining = Math.max(0.0F, faction.rollTicks() - partialTick);
        // Subtracting partialTick smooths progress between ticks. Progress is 0 when rollTicks
        // equals the full duration at partialTick 0, and 1 once rollTicks reaches 0.
        return Mth.clamp(1.0F - (remaining / PlayerFaction.ROLL_DURATION_TICKS), 0.0F, 1.0F);
    }
}
