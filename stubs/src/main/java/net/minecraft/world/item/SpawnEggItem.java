// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.item;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

/** A spawn egg: the creature it makes and its two colours. */
public class SpawnEggItem extends Item {
    @Nullable
    private final EntityType<?> defaultType;
    private final int backgroundColor;
    private final int highlightColor;

    public SpawnEggItem(@Nullable EntityType<? extends Mob> defaultType, int backgroundColor, int highlightColor,
            Item.Properties properties) {
        super(properties);
        this.defaultType = defaultType;
        this.backgroundColor = backgroundColor;
        this.highlightColor = highlightColor;
    }

    /** The background colour for tint 0, the spots' colour otherwise. */
    public int getColor(int tintIndex) {
        return tintIndex == 0 ? backgroundColor : highlightColor;
    }

    /** The creature the egg makes. */
    @Nullable
    public EntityType<?> getType(ItemStack stack) {
        return defaultType;
    }

    /**
     * Spawns the creature in the clicked block if it is open, else against the clicked face, with the entity data
     * the egg carries read over its own. A mob is finalized as from an egg once FinalizeSpawnEvent lets it (a
     * cancelled spawn keeps it out and the egg); one egg is used.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        EntityType<?> type = getType(context.getItemInHand());
        if (!(context.getLevel() instanceof ServerLevel level) || type == null) return InteractionResult.PASS;
        BlockPos pos = context.getClickedPos();
        if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) pos = pos.relative(context.getClickedFace());
        Entity entity = type.create(level);
        if (entity == null) return InteractionResult.FAIL;
        entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.random.nextFloat() * 360.0F, 0.0F);
        CustomData data = context.getItemInHand().get(DataComponents.ENTITY_DATA);
        if (data != null) {
            CompoundTag tag = entity.saveWithoutId(new CompoundTag()), extra = data.copyTag();
            for (String key : extra.getAllKeys()) tag.put(key, extra.get(key));
            entity.load(tag);
        }
        if (entity instanceof Mob mob) {
            FinalizeSpawnEvent event = NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob, level, mob.getX(), mob.getY(), mob.getZ(),
                    MobSpawnType.SPAWN_EGG));
            if (event.isSpawnCancelled()) return InteractionResult.CONSUME;
            if (!event.isCanceled()) mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.SPAWN_EGG, null);
        }
        level.addFreshEntity(entity);
        context.getItemInHand().consume(1, context.getPlayer());
        return InteractionResult.CONSUME;
    }

    /** Used in the air: the creature is spawned on the liquid source that the player looks at, if any. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        BlockHitResult hit = getPlayerPOVHitResult(level, player, ClipContext.Fluid.SOURCE_ONLY);
        if (hit.getType() != HitResult.Type.BLOCK || !(level.getBlockState(hit.getBlockPos()).getBlock() instanceof LiquidBlock)) {
            return InteractionResultHolder.pass(stack);
        }
        return new InteractionResultHolder<>(useOn(new UseOnContext(player, hand, hit)), stack);
    }
}
