/*
 * Counts down five per-action timers stored in a Frontalier player's faction value by one on each
 * server tick, skipping any already at zero. The attachment is written back only when at least one
 * timer changed, which the reference comparison on the updated value detects.
 */
package com.fentetia.faction;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "fentetia")
public final class FactionDashHandler {
    private FactionDashHandler() {}

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity().level().isClientSide()) return;

        Player player = event.getEntity();
        var faction = player.getData(ModAttachments.PLAYER_FACTION);

        if (!faction.isFrontalier()) return;

        PlayerFaction updated = faction;

        if (faction.dashCooldown() > 0) updated = updated.tickDashCooldown();
        if (faction.dashTicks() > 0) updated = updated.decrementDashTicks();
        if (faction.throwSwordTicks() > 0) updated = updated.decrementThrowSwordTicks();
        if (faction.sideStepCooldown() > 0) updated = updated.tickSideStepCooldown();
        if (faction.sideStepTicks() > 0) updated = updated.decrementSideStepTicks();

        if (updated != faction) {
            player.setData(ModAttachments.PLAYER_FACTION, updated);
        }
    }
}
