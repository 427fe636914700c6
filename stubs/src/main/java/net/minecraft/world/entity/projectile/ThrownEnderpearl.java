// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

/** A thrown ender pearl: its owner is moved to where it lands. */
public class ThrownEnderpearl extends ThrowableItemProjectile {
    public ThrownEnderpearl(EntityType<? extends ThrownEnderpearl> type, Level level) {
        super(type, level);
    }

    @Override
    protected Item getDefaultItem() { return Items.ENDER_PEARL; }

    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        if (level().isClientSide() || isRemoved()) return;
        Entity owner = getOwner();
        if (owner != null && owner.level() == level()) {
            owner.teleportTo(getX(), getY(), getZ());
            owner.resetFallDistance();
        }
        discard();
    }
}
