// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

/** Where the client looks from: at its entity's eyes once set up, at the origin before. */
public class Camera {
    private Entity entity;
    private Vec3 position = Vec3.ZERO;
    private boolean initialized;

    /** Places the camera at the entity's eyes. */
    public void setup(Entity entity) {
        this.entity = entity;
        this.position = entity.getEyePosition();
        this.initialized = true;
    }

    public Entity getEntity() {
        return entity;
    }

    public Vec3 getPosition() {
        return position;
    }

    public BlockPos getBlockPosition() {
        return BlockPos.containing(position);
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** The fluid the camera is in, for fog. */
    public FogType getFluidInCamera() {
        if (!initialized || entity == null) return FogType.NONE;
        FluidState fluid = entity.level().getFluidState(getBlockPosition());
        if (fluid.is(FluidTags.WATER)) return FogType.WATER;
        if (fluid.is(FluidTags.LAVA)) return FogType.LAVA;
        return FogType.NONE;
    }
}
