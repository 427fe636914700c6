// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;

/**
 * A lingering cloud: after its wait time, every 5 ticks it gives its effects to the living entities
 * inside its radius; the radius changes by radiusPerTick and it ends after its duration.
 */
public class AreaEffectCloud extends Entity {
    private final List<MobEffectInstance> effects = new ArrayList<>();
    private float radius = 3.0F;
    private float radiusPerTick;
    private float radiusOnUse;
    private int duration = 600;
    private int waitTime = 20;
    @Nullable
    private ParticleOptions particle;
    @Nullable
    private PotionContents potionContents;
    @Nullable
    private LivingEntity owner;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) {
        super(type, level);
        noPhysics = true;
    }

    public AreaEffectCloud(Level level, double x, double y, double z) {
        this(EntityType.AREA_EFFECT_CLOUD, level);
        setPos(x, y, z);
    }

    public float getRadius() { return radius; }
    public void setRadius(float radius) { this.radius = radius; }
    public void setRadiusPerTick(float perTick) { this.radiusPerTick = perTick; }
    public void setRadiusOnUse(float onUse) { this.radiusOnUse = onUse; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public void setWaitTime(int waitTime) { this.waitTime = waitTime; }
    public void setParticle(ParticleOptions particle) { this.particle = particle; }
    public void setPotionContents(PotionContents contents) { this.potionContents = contents; }
    public void addEffect(MobEffectInstance effect) { effects.add(effect); }
    public void setOwner(@Nullable LivingEntity owner) { this.owner = owner; }
    @Nullable
    public LivingEntity getOwner() { return owner; }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        if (tickCount >= waitTime + duration) {
            discard();
            return;
        }
        if (tickCount < waitTime) return;
        radius += radiusPerTick;
        if (radius < 0.5F) {
            discard();
            return;
        }
        // Only effects given through addEffect are applied here, so the potion contents set on the
        // cloud have no effect, unlike in Minecraft. Every entity in range is dosed every 5 ticks,
        // whereas Minecraft skips entities it reached within its reapplication delay.
        if (tickCount % 5 != 0 || effects.isEmpty()) return;
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(radius, 0.5, radius))) {
            double dx = e.getX() - getX(), dz = e.getZ() - getZ();
            if (dx * dx + dz * dz > radius * radius) continue;
            for (MobEffectInstance m : effects) e.addEffect(new MobEffectInstance(m), this);
            if (radiusOnUse != 0.0F) radius += radiusOnUse;
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Only radius, duration and wait time are saved and read here. Effects, owner, potion
        // contents and the radius rates are lost on reload, unlike in Minecraft.
        radius = tag.getFloat("Radius");
        duration = tag.getInt("Duration");
        waitTime = tag.getInt("WaitTime");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Radius", radius);
        tag.putInt("Duration", duration);
        tag.putInt("WaitTime", waitTime);
    }
}
