// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.renderer.item;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** The angle of a compass needle towards the target its function gives (0 when there is none). */
public class CompassItemPropertyFunction implements ClampedItemPropertyFunction {
    private final CompassTarget compassTarget;

    public CompassItemPropertyFunction(CompassTarget compassTarget) {
        this.compassTarget = compassTarget;
    }

    @Override
    public float unclampedCall(ItemStack stack, ClientLevel level, LivingEntity entity, int seed) {
        if (entity == null || level == null) return 0.0F;
        GlobalPos target = compassTarget.getPos(level, stack, entity);
        if (target == null || !target.dimension().equals(level.dimension())) return 0.0F;
        double dx = target.pos().getX() + 0.5 - entity.getX();
        double dz = target.pos().getZ() + 0.5 - entity.getZ();
        double angle = Math.atan2(dz, dx) / (Math.PI * 2.0) - entity.getYRot() / 360.0;
        return (float) (angle - Math.floor(angle));
    }

    @FunctionalInterface
    public interface CompassTarget {
        GlobalPos getPos(ClientLevel level, ItemStack stack, Entity entity);
    }
}
