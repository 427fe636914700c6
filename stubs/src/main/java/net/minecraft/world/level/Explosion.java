// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level;

import net.minecraft.world.phys.Vec3;

/** An explosion: where it happens. */
public class Explosion {
    private final Vec3 centre;

    public Explosion(Vec3 centre) {
        this.centre = centre;
    }

    public Vec3 center() {
        return centre;
    }
}
