// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis: gives the quaternion of a turn about it. */
@FunctionalInterface
public interface Axis {
    Axis XP = angle -> new Quaternionf().rotationX(angle);
    Axis YP = angle -> new Quaternionf().rotationY(angle);
    Axis ZP = angle -> new Quaternionf().rotationZ(angle);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation(degrees * ((float) Math.PI / 180.0F));
    }
}
