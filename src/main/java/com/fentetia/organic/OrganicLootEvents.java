package com.fentetia.organic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/**
 * Adjusts the drops of mobs killed on the server.
 *
 * <p>{@link OrganicEquipment#restoreFragility} is re-applied to every drop first. When
 * {@link OrganicLootScaling#dropMultiplier} is above one, each non-empty drop is then copied
 * until the mob drops {@code multiplier} stacks of it, each copy sharing the original's
 * position and motion.
 */
@EventBusSubscriber(modid = "fentetia")
public final class OrganicLootEvents {
    private OrganicLootEvents() {
    }

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        // Only mobs dying on the server are adjusted. Players and other living entities keep their
        // drops untouched.
        if (!(event.getEntity() instanceof Mob mob) || mob.level().isClientSide()) {
            return;
        }
        Collection<ItemEntity> drops = event.getDrops();
        // Fragility is restored before the multiplier check, so it applies even when no copies are
        // made, and the copies below inherit the restored stack.
        for (ItemEntity drop : drops) {
            OrganicEquipment.restoreFragility(drop.getItem());
        }
        int multiplier = OrganicLootScaling.dropMultiplier(mob);
        if (multiplier <= 1) {
            return;
        }
        // Copies are gathered apart and added after the loop, so the loop never walks over copies
        // it has just made.
        List<ItemEntity> extras = new ArrayList<>();
        for (ItemEntity drop : drops) {
            ItemStack stack = drop.getItem();
            if (stack.isEmpty()) {
                continue;
            }
            // A multiplier of 3 makes two copies, which with the original gives three stacks.
            for (int copy = 1; copy < multiplier; copy++) {
                // Each copy gets its own stack, so changing one entity's item leaves the others
                // unchanged.
                ItemEntity extra = new ItemEntity(mob.level(), drop.getX(), drop.getY(), drop.getZ(), stack.copy());
                extra.setDeltaMovement(drop.getDeltaMovement());
                extra.setDefaultPickUpDelay();
                extras.add(extra);
            }
        }
        drops.addAll(extras);
    }
}
