// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity;

import java.util.EnumSet;
import java.util.Set;

/** Which parts of a teleport are relative to the current position. */
public enum RelativeMovement {
    X, Y, Z, Y_ROT, X_ROT;

    public static final Set<RelativeMovement> ROTATION = Set.copyOf(EnumSet.of(X_ROT, Y_ROT));
}
