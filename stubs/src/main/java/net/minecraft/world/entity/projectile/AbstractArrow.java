// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.event.EventHooks;

/**
 * An arrow-like projectile: it hurts what it hits by its speed times its base damage, sticks in the
 * blocks it hits and can then be picked up (per its pickup rule).
 */
public abstract class AbstractArrow extends Projectile {
    public Pickup pickup = Pickup.DISALLOWED;
    protected boolean inGround;
    protected int inGroundTime;
    private double baseDamage = 2.0;
    private boolean critArrow;
    private boolean noPhysicsFlag;
    private ItemStack pickupItemStack;
    @Nullable
    private ItemStack firedFromWeapon;
    private int life;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
        this.pickupItemStack = getDefaultPickupItem();
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level,
                            ItemStack pickupItemStack, @Nullable ItemStack firedFromWeapon) {
        this(type, level);
        this.pickupItemStack = pickupItemStack.copy();
        this.firedFromWeapon = firedFromWeapon == null ? null : firedFromWeapon.copy();
        setPos(x, y, z);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level,
                            ItemStack pickupItemStack, @Nullable ItemStack firedFromWeapon) {
        this(type, owner.getX(), owner.getEyeY() - 0.1, owner.getZ(), level, pickupItemStack, firedFromWeapon);
        setOwner(owner);
        if (owner instanceof Player) pickup = Pickup.ALLOWED;
    }

    protected abstract ItemStack getDefaultPickupItem();

    protected ItemStack getPickupItem() { return pickupItemStack.copy(); }

    @Nullable
    public ItemStack getWeaponItem() { return firedFromWeapon; }

    public void setBaseDamage(double damage) { this.baseDamage = damage; }
    public double getBaseDamage() { return baseDamage; }
    public void setCritArrow(boolean crit) { this.critArrow = crit; }
    public void setNoPhysics(boolean noPhysics) { this.noPhysicsFlag = noPhysics; this.noPhysics = noPhysics; }

    @Override
    protected double getDefaultGravity() { return 0.05; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    public void tick() {
        super.tick();
        if (inGround) {
            inGroundTime++;
            tickDespawn();
            return;
        }
        inGroundTime = 0;
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (hit.getType() != HitResult.Type.MISS && !noPhysicsFlag && !level().isClientSide()
                && !EventHooks.onProjectileImpact(this, hit)) hitTargetOrDeflectSelf(hit);
        if (isRemoved() || inGround) return;
        move(MoverType.SELF, getDeltaMovement());
        updateRotation();
        setDeltaMovement(getDeltaMovement().scale(isInWater() ? 0.6 : 0.99));
        applyGravity();
    }

    protected void tickDespawn() {
        if (++life >= 1200) discard();
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        Entity target = hit.getEntity();
        int damage = (int) Math.ceil(Math.max(getDeltaMovement().length() * baseDamage, 0.0));
        if (critArrow) damage += random.nextInt(damage / 2 + 2);
        Entity owner = getOwner();
        DamageSource source = damageSources().arrow(this, owner != null ? owner : this);
        if (owner instanceof LivingEntity living) living.setLastHurtMob(target);
        // A burning arrow sets its target alight in the game and a piercing arrow passes through,
        // but this stub does neither.
        if (target.hurt(source, damage)) {
            if (target instanceof LivingEntity living) {
                doKnockback(living, source);
                doPostHurtEffects(living);
            }
            discard();
        } else {
            // In this stub a turned-back arrow stays however slow it gets, while the game drops or
            // removes one that has nearly stopped.
            setDeltaMovement(getDeltaMovement().scale(-0.1));
            setYRot(getYRot() + 180.0F);
        }
    }

    /**
     * This is empty here, so arrows push nothing back; the game pushes the target by the knockback
     * that the firing weapon's enchantments give.
     */
    protected void doKnockback(LivingEntity target, DamageSource source) {}

    protected void doPostHurtEffects(LivingEntity target) {}

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        setPos(hit.getLocation());
        setDeltaMovement(0.0, 0.0, 0.0);
        inGround = true;
        critArrow = false;
    }

    /** A player touching an arrow stuck in the ground picks it up when allowed. */
    @Override
    public void playerTouch(Player player) {
        if (level().isClientSide() || !inGround && !noPhysicsFlag) return;
        boolean taken = switch (pickup) {
            case ALLOWED -> player.getInventory().add(getPickupItem());
            case CREATIVE_ONLY -> player.hasInfiniteMaterials();
            default -> false;
        };
        if (taken) {
            player.take(this, 1);
            discard();
        }
    }

    /**
     * Neither the pickup stack nor the weapon is saved in this stub, unlike the game, so a
     * reloaded arrow gives its default pickup item.
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putShort("life", (short) life);
        tag.putBoolean("inGround", inGround);
        tag.putByte("pickup", (byte) pickup.ordinal());
        tag.putDouble("damage", baseDamage);
        tag.putBoolean("crit", critArrow);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        life = tag.getShort("life");
        inGround = tag.getBoolean("inGround");
        pickup = Pickup.values()[Math.max(0, Math.min(2, tag.getByte("pickup")))];
        if (tag.contains("damage")) baseDamage = tag.getDouble("damage");
        critArrow = tag.getBoolean("crit");
    }

    /** Who may pick the arrow up. */
    public enum Pickup { DISALLOWED, ALLOWED, CREATIVE_ONLY }
}
