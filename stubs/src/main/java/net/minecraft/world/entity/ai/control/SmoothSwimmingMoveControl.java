// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Move control of a swimming mob. */
public class SmoothSwimmingMoveControl extends MoveControl {
    private final int maxTurnX;
    private final int maxTurnY;
    private final float inWaterSpeedModifier;
    private final float outsideWaterSpeedModifier;
    private final boolean applyGravity;

    public SmoothSwimmingMoveControl(Mob mob, int maxTurnX, int maxTurnY, float inWaterSpeedModifier,
                                     float outsideWaterSpeedModifier, boolean applyGravity) {
        super(mob);
        this.maxTurnX = maxTurnX;
        this.maxTurnY = maxTurnY;
        this.inWaterSpeedModifier = inWaterSpeedModifier;
        this.outsideWaterSpeedModifier = outsideWaterSpeedModifier;
        this.applyGravity = applyGravity;
    }

    /**
     * In water, straight toward the wanted place (up or down too) at its speed times the in-water
     * modifier; out of water, forward at its speed times the outside modifier. Else it stops.
     */
    @Override
    public void tick() {
        if (operation != Operation.MOVE_TO) {
            mob.setSpeed(0.0F);
            mob.setYya(0.0F);
            mob.setZza(0.0F);
            return;
        }
        operation = Operation.WAIT;
        double dx = wantedX - mob.getX(), dy = wantedY - mob.getY(), dz = wantedZ - mob.getZ();
        if (dx * dx + dy * dy + dz * dz < 2.5E-7) {
            mob.setZza(0.0F);
            return;
        }
        mob.setYRot(rotlerp(mob.getYRot(), (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F, maxTurnY));
        float speed = (float) (speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
        if (mob.isInWater()) {
            double pitch = Math.atan2(dy, Math.sqrt(dx * dx + dz * dz));
            mob.setSpeed(speed * inWaterSpeedModifier);
            mob.setZza((float) (Math.cos(pitch) * mob.getSpeed()));
            mob.setYya((float) (Math.sin(pitch) * mob.getSpeed()));
        } else {
            mob.setSpeed(speed * outsideWaterSpeedModifier);
            mob.setZza(mob.getSpeed());
            mob.setYya(0.0F);
        }
    }
}
