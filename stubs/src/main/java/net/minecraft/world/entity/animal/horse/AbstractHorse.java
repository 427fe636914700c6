// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.animal.horse;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;

/** A horse-like animal: tamed by raising its temper, saddled, with body armor in its BODY slot. */
public abstract class AbstractHorse extends Animal {
    private boolean tamed;
    private boolean saddled;
    private int temper;
    @Nullable
    private UUID ownerUUID;
    private float eatAnim;
    private float standAnim;
    private float playerJumpPendingScale;

    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createBaseHorseAttributes() {
        return createMobAttributes().add(Attributes.JUMP_STRENGTH, 0.7).add(Attributes.MAX_HEALTH, 53.0)
                .add(Attributes.MOVEMENT_SPEED, 0.225).add(Attributes.STEP_HEIGHT, 1.0)
                .add(Attributes.SAFE_FALL_DISTANCE, 6.0).add(Attributes.FALL_DAMAGE_MULTIPLIER, 0.5);
    }

    protected void randomizeAttributes(RandomSource random) {}

    public boolean isTamed() { return tamed; }
    public void setTamed(boolean tamed) { this.tamed = tamed; }
    public int getTemper() { return temper; }
    public int getMaxTemper() { return 100; }
    public int modifyTemper(int amount) {
        temper = Math.max(0, Math.min(getMaxTemper(), temper + amount));
        return temper;
    }

    @Nullable
    public UUID getOwnerUUID() { return ownerUUID; }

    public boolean tameWithName(Player player) {
        ownerUUID = player.getUUID();
        setTamed(true);
        return true;
    }

    /** Makes it angry: it gives its angry sound. */
    public void makeMad() {
        SoundEvent sound = getAngrySound();
        if (sound != null) playSound(sound, getSoundVolume(), getVoicePitch());
    }

    /**
     * A click on a grown horse that nobody rides seats the player on it, unless the held item acts on it
     * first or is body armor it takes and lacks, which it then wears (the horse's inventory, on a sneaking
     * click when tamed, is not held here); a baby or a ridden one answers as any animal.
     */
    @Override
    protected net.minecraft.world.InteractionResult mobInteract(Player player, net.minecraft.world.InteractionHand hand) {
        if (isVehicle() || isBaby() || isTamed() && player.isSecondaryUseActive()) return super.mobInteract(player, hand);
        ItemStack stack = player.getItemInHand(hand);
        if (!stack.isEmpty()) {
            net.minecraft.world.InteractionResult r = stack.getItem().interactLivingEntity(stack, player, this, hand);
            if (r.consumesAction()) return r;
            if (canUseSlot(EquipmentSlot.BODY) && isBodyArmorItem(stack) && !isWearingBodyArmor()) {
                setItemSlot(EquipmentSlot.BODY, stack.copyWithCount(1));
                stack.consume(1, player);
                return net.minecraft.world.InteractionResult.sidedSuccess(level().isClientSide);
            }
        }
        if (!level().isClientSide) player.startRiding(this);
        return net.minecraft.world.InteractionResult.sidedSuccess(level().isClientSide);
    }

    public boolean isSaddled() { return saddled; }
    public void equipSaddle(ItemStack stack, @Nullable SoundSource source) { saddled = true; }

    /** Saddled, the player who rides it steers it. */
    @Override
    @Nullable
    public net.minecraft.world.entity.LivingEntity getControllingPassenger() {
        return isSaddled() && getFirstPassenger() instanceof Player rider ? rider : super.getControllingPassenger();
    }

    /** The rider asks a jump (power 0 to 100; from 90 the whole jump strength), made when it next stands on the ground. */
    public void onPlayerJump(int power) {
        playerJumpPendingScale = power >= 90 ? 1.0F : 0.4F + 0.4F * Math.max(0, power) / 90.0F;
    }

    /**
     * Steered by its rider, it turns to the rider's look and goes by the rider's keys at its movement speed (sideways
     * at half, backward at a quarter); on the ground it jumps as asked at its jump strength.
     */
    @Override
    public void travel(net.minecraft.world.phys.Vec3 input) {
        if (isAlive() && getControllingPassenger() instanceof Player rider) {
            setYRot(rider.getYRot());
            setXRot(rider.getXRot() * 0.5F);
            setYBodyRot(getYRot());
            setYHeadRot(getYRot());
            if (onGround() && playerJumpPendingScale > 0.0F) {
                setDeltaMovement(getDeltaMovement().x, getAttributeValue(Attributes.JUMP_STRENGTH) * playerJumpPendingScale, getDeltaMovement().z);
                hasImpulse = true;
                playerJumpPendingScale = 0.0F;
            }
            setSpeed((float) getAttributeValue(Attributes.MOVEMENT_SPEED));
            input = new net.minecraft.world.phys.Vec3(rider.xxa * 0.5F, 0.0, rider.zza <= 0.0F ? rider.zza * 0.25F : rider.zza);
        }
        super.travel(input);
    }

    public boolean canParent() { return !isVehicle() && !isPassenger() && isTamed() && !isBaby() && getHealth() >= getMaxHealth() && isInLove(); }

    /** The foal gets the mean of its parents' health, jump and speed. */
    protected void setOffspringAttributes(AgeableMob partner, AbstractHorse foal) {
        for (var a : java.util.List.of(Attributes.MAX_HEALTH, Attributes.JUMP_STRENGTH, Attributes.MOVEMENT_SPEED)) {
            var i = foal.getAttribute(a);
            if (i != null) i.setBaseValue((getAttributeBaseValue(a) + partner.getAttributeBaseValue(a)) / 2.0);
        }
    }

    /** Feeds the horse: if it eats, one of the stack is used (not in creative). */
    public net.minecraft.world.InteractionResult fedFood(Player player, ItemStack stack) {
        boolean ate = handleEating(player, stack);
        if (ate && !player.hasInfiniteMaterials()) stack.shrink(1);
        return ate ? net.minecraft.world.InteractionResult.SUCCESS : net.minecraft.world.InteractionResult.PASS;
    }

    protected boolean handleEating(Player player, ItemStack stack) {
        if (getHealth() < getMaxHealth()) {
            heal(2.0F);
            return true;
        }
        return false;
    }

    @Override
    public boolean isFood(ItemStack stack) { return false; }

    @Nullable
    protected SoundEvent getEatingSound() { return null; }
    @Nullable
    protected SoundEvent getAngrySound() { return null; }
    protected void playGallopSound(SoundType type) {}

    public boolean canUseSlot(EquipmentSlot slot) { return slot != EquipmentSlot.BODY || isBodyArmorItem(getBodyArmorItem()); }
    public boolean isBodyArmorItem(ItemStack stack) { return false; }
    public ItemStack getBodyArmorItem() { return getItemBySlot(EquipmentSlot.BODY); }
    public boolean isWearingBodyArmor() { return !getBodyArmorItem().isEmpty(); }

    public float getEatAnim(float partialTick) { return eatAnim; }
    public float getStandAnim(float partialTick) { return standAnim; }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Tame", tamed);
        tag.putInt("Temper", temper);
        if (ownerUUID != null) tag.putUUID("Owner", ownerUUID);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        tamed = tag.getBoolean("Tame");
        temper = tag.getInt("Temper");
        ownerUUID = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
    }
}
