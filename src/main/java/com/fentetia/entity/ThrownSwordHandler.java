/*
 * On each server-side death of a living entity, finds thrown swords within 3 blocks of its
 * bounding box that are stuck in that entity and drops them. This runs alongside the sword's own
 * tick check on its target.
 */
package com.fentetia.entity;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

@EventBusSubscriber(modid = "fentetia")
public final class ThrownSwordHandler {

    private ThrownSwordHandler() {
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) {
            return;
        }

        for (ThrownSwordEntity sword : entity.level().getEntitiesOfClass(ThrownSwordEntity.class,
                entity.getBoundingBox().inflate(3.0))) {
            if (sword.isStuckInEntity() && sword.getStuckEntityId() == entity.getId()) {
                sword.fallFromDeadEntity();
            }
        }
    }
}
