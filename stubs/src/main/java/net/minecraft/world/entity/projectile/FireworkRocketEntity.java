// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A firework rocket: it rises for a while, then bursts (goes). */
public class FireworkRocketEntity extends Projectile implements ItemSupplier {
    private ItemStack item = ItemStack.EMPTY;
    private int life;
    /**
     * Fixed here; Minecraft derives the lifetime from the stack's flight duration plus a random
     * part.
     */
    private int lifetime = 30;

    public FireworkRocketEntity(EntityType<? extends FireworkRocketEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Unlike Minecraft, this constructor does not attach the rocket to the shooter for an elytra
     * boost.
     */
    public FireworkRocketEntity(Level level, ItemStack stack, LivingEntity shooter) {
        this(EntityType.FIREWORK_ROCKET, level);
        setOwner(shooter);
        setPos(shooter.getX(), shooter.getY(), shooter.getZ());
        this.item = stack.copy();
        setDeltaMovement(random.nextGaussian() * 0.001, 0.05, random.nextGaussian() * 0.001);
    }

    @Override
    public ItemStack getItem() { return item; }

    @Override
    public void tick() {
        super.tick();
        setDeltaMovement(getDeltaMovement().multiply(1.15, 1.0, 1.15).add(0.0, 0.04, 0.0));
        move(MoverType.SELF, getDeltaMovement());
        if (++life > lifetime && !level().isClientSide()) discard();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Life", life);
        tag.putInt("LifeTime", lifetime);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        life = tag.getInt("Life");
        lifetime = tag.getInt("LifeTime");
    }
}
