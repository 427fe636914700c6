/*
 * Reduces incoming damage for server-side players who hold the tortue blessing. The event's amount
 * goes through TortueBlessingHandler.applyShellDamageReduction, and whatever it returns replaces
 * the amount.
 */
package com.fentetia.chimere;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "fentetia")
public final class TortueBlessingCombatEvents {
    private TortueBlessingCombatEvents() {
    }

    @SubscribeEvent
    public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        // Non-player entities and client-side player instances leave the event untouched.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!ChimereBlessingService.hasBlessing(player, GodIds.TORTUE)) return;
        float reduced = TortueBlessingHandler.applyShellDamageReduction(player, event.getAmount());
        event.setAmount(reduced);
    }
}
