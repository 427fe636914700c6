// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

/** The sixteen rotation steps of a standing sign or skull. */
public class RotationSegment {
    public static int convertToSegment(Direction direction) {
        return switch (direction) {
            case NORTH -> 8;
            case EAST -> 12;
            case WEST -> 4;
            default -> 0;
        };
    }

    public static int convertToSegment(float degrees) { return Math.round(degrees / 22.5F) & 15; }

    public static float convertToDegrees(int segment) { return segment * 22.5F; }
}
