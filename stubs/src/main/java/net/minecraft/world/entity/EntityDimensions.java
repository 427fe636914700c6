// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity;

/** An entity's width, height and eye height; scalable ones grow with scale(). */
public record EntityDimensions(float width, float height, float eyeHeight, boolean fixed) {
    /**
     * Unlike Minecraft's record, this one holds no attachment points, so scaling changes only
     * width, height and eye height.
     */
    public static EntityDimensions scalable(float width, float height) { return new EntityDimensions(width, height, height * 0.85F, false); }

    public static EntityDimensions fixed(float width, float height) { return new EntityDimensions(width, height, height * 0.85F, true); }

    public EntityDimensions scale(float factor) { return scale(factor, factor); }

    public EntityDimensions scale(float w, float h) {
        return fixed || w == 1.0F && h == 1.0F ? this : new EntityDimensions(width * w, height * h, eyeHeight * h, false);
    }

    public net.minecraft.world.phys.AABB makeBoundingBox(net.minecraft.world.phys.Vec3 pos) { return makeBoundingBox(pos.x, pos.y, pos.z); }

    public net.minecraft.world.phys.AABB makeBoundingBox(double x, double y, double z) {
        float w = width / 2.0F;
        return new net.minecraft.world.phys.AABB(x - w, y, z - w, x + w, y + height, z + w);
    }

    public EntityDimensions withEyeHeight(float eyeHeight) { return new EntityDimensions(width, height, eyeHeight, fixed); }
}
