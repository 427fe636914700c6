// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.item;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.material.Fluid;

/** A bucket holding a fluid and a creature. */
public class MobBucketItem extends BucketItem {
    private final EntityType<? extends Mob> type;
    private final SoundEvent emptySound;

    public MobBucketItem(EntityType<? extends Mob> type, Fluid content, SoundEvent emptySound, Item.Properties properties) {
        super(content, properties);
        this.type = type;
        this.emptySound = emptySound;
    }

    /** The creature comes out with the bucket's data, marked as from a bucket. */
    @Override
    public void checkExtraContent(net.minecraft.world.entity.player.Player player, net.minecraft.world.level.Level level,
                                  ItemStack stack, net.minecraft.core.BlockPos pos) {
        if (!(level instanceof net.minecraft.server.level.ServerLevel server)) return;
        Mob mob = type.create(server);
        if (mob == null) return;
        mob.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.0F, 0.0F);
        if (mob instanceof net.minecraft.world.entity.animal.Bucketable seau) {
            seau.loadFromBucketTag(stack.getOrDefault(net.minecraft.core.component.DataComponents.BUCKET_ENTITY_DATA,
                    net.minecraft.world.item.component.CustomData.EMPTY).copyTag());
            seau.setFromBucket(true);
        }
        server.addFreshEntity(mob);
    }
}
