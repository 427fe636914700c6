// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.phys;

/** What a ray met: a block, an entity or nothing, and where. */
public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) { this.location = location; }

    public Vec3 getLocation() { return location; }

    public abstract Type getType();

    public enum Type { MISS, BLOCK, ENTITY }
}
