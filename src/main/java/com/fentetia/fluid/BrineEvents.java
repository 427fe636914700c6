package com.fentetia.fluid;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Dégât de saumure : tout joueur ou mob immergé dans la saumure prend
 * {@code 1} point de dégât toutes les secondes, côté serveur.
 */
@EventBusSubscriber(modid = "fentetia")
public final class BrineEvents {
    private BrineEvents() {
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // Only living entities can take damage, so everything else leaves at once.
        if (!(event.getEntity() instanceof LivingEntity living)) return;
        if (living.level().isClientSide()
                || living.isSpectator()
                || living.isDeadOrDying()) return;
        // Living entities that are neither players nor mobs are never hurt.
        if (!(living instanceof Player || living instanceof Mob)) return;
        // 20 ticks = 1 seconde.
        if (living.tickCount % 20 != 0) return;
        if (!living.isInFluidType(BrineFluids.TYPE.get())) return;

        // One point is half a heart.
        living.hurt(living.damageSources().source(BrineFluids.DAMAGE), 1.0f);
    }
}
