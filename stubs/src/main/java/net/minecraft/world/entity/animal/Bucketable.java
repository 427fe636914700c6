// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.animal;

import java.util.Optional;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** A mob that a water bucket can scoop up; its data goes with the bucket. */
public interface Bucketable {
    boolean fromBucket();

    void setFromBucket(boolean fromBucket);

    void saveToBucketTag(ItemStack stack);

    void loadFromBucketTag(CompoundTag tag);

    ItemStack getBucketItemStack();

    SoundEvent getPickupSound();

    /** Writes the mob's name, health and flags into the bucket's entity data. */
    static void saveDefaultDataToBucketTag(Mob mob, ItemStack bucket) {
        CompoundTag tag = new CompoundTag();
        if (mob.hasCustomName()) bucket.set(net.minecraft.core.component.DataComponents.CUSTOM_NAME, mob.getCustomName());
        if (mob.isNoAi()) tag.putBoolean("NoAI", true);
        if (mob.isSilent()) tag.putBoolean("Silent", true);
        if (mob.isNoGravity()) tag.putBoolean("NoGravity", true);
        if (mob.isInvulnerable()) tag.putBoolean("Invulnerable", true);
        tag.putFloat("Health", mob.getHealth());
        bucket.set(net.minecraft.core.component.DataComponents.BUCKET_ENTITY_DATA, net.minecraft.world.item.component.CustomData.of(tag));
    }

    static void loadDefaultDataFromBucketTag(Mob mob, CompoundTag tag) {
        if (tag.contains("NoAI")) mob.setNoAi(tag.getBoolean("NoAI"));
        if (tag.contains("Silent")) mob.setSilent(tag.getBoolean("Silent"));
        if (tag.contains("NoGravity")) mob.setNoGravity(tag.getBoolean("NoGravity"));
        if (tag.contains("Invulnerable")) mob.setInvulnerable(tag.getBoolean("Invulnerable"));
        if (tag.contains("Health")) mob.setHealth(tag.getFloat("Health"));
    }

    /** With a water bucket in hand: puts the mob in the bucket, gives the bucket, removes the mob. */
    static <T extends LivingEntity & Bucketable> Optional<InteractionResult> bucketMobPickup(Player player, InteractionHand hand, T entity) {
        ItemStack held = player.getItemInHand(hand);
        if (!held.is(Items.WATER_BUCKET) || !entity.isAlive()) return Optional.empty();
        entity.playSound(entity.getPickupSound(), 1.0F, 1.0F);
        ItemStack bucket = entity.getBucketItemStack();
        entity.saveToBucketTag(bucket);
        if (!player.hasInfiniteMaterials()) held.shrink(1);
        if (held.isEmpty()) player.setItemInHand(hand, bucket);
        else if (!player.getInventory().add(bucket)) player.drop(bucket, false);
        entity.discard();
        return Optional.of(InteractionResult.SUCCESS);
    }
}
