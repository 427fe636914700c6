// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** Fangs that snap after a warmup, hurting the living entities on them, then go. */
public class EvokerFangs extends Entity {
    private int warmupDelayTicks;
    private int lifeTicks = 22;
    @Nullable
    private LivingEntity owner;

    public EvokerFangs(EntityType<? extends EvokerFangs> type, Level level) {
        super(type, level);
    }

    public EvokerFangs(Level level, double x, double y, double z, float yRot, int warmupDelay, @Nullable LivingEntity owner) {
        this(EntityType.EVOKER_FANGS, level);
        this.warmupDelayTicks = warmupDelay;
        this.owner = owner;
        setYRot(yRot * (180.0F / (float) Math.PI));
        setPos(x, y, z);
    }

    @Nullable
    public LivingEntity getOwner() { return owner; }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        if (--warmupDelayTicks == -8) {
            for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(0.2, 0.0, 0.2))) {
                // Unlike Minecraft, allies of the owner are hurt too, and a bite with no owner
                // still deals indirect magic damage rather than plain magic.
                if (e.isAlive() && !e.isInvulnerable() && e != owner) {
                    e.hurt(damageSources().indirectMagic(this, owner), 6.0F);
                }
            }
        }
        if (warmupDelayTicks < 0 && --lifeTicks < 0) discard();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) { warmupDelayTicks = tag.getInt("Warmup"); }

    /**
     * Minecraft also saves the owner's UUID; this stub loses the owner on reload.
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) { tag.putInt("Warmup", warmupDelayTicks); }
}
