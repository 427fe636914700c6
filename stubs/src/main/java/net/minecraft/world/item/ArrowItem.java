// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.item;

import javax.annotation.Nullable;
import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class ArrowItem extends Item {
    public ArrowItem(Item.Properties properties) {
        super(properties);
    }

    /** The arrow this ammunition makes when shot by the shooter. */
    public AbstractArrow createArrow(Level level, ItemStack ammo, LivingEntity shooter, @Nullable ItemStack weapon) {
        return new Arrow(level, shooter, ammo.copyWithCount(1), weapon);
    }

    /** The arrow that a dispenser fires from this ammunition, placed at the given position. */
    public Projectile asProjectile(Level level, Position pos, ItemStack ammo, Direction direction) {
        Arrow arrow = new Arrow(EntityType.ARROW, level);
        arrow.setPos(pos.x(), pos.y(), pos.z());
        return arrow;
    }
}
