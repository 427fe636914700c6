/*
 * On every server-side player tick, rebuilds the combat snapshot from the player's faction
 * attachment. The result is stored in the visual attachment only when it differs from the stored
 * value.
 */
package com.fentetia.faction;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "fentetia")
public final class FrontalierCombatVisualSync {
    private FrontalierCombatVisualSync() {}

    public static void publish(Player player) {
        if (player.level().isClientSide()) return;
        FrontalierCombatVisual next = FrontalierCombatVisual.from(player.getData(ModAttachments.PLAYER_FACTION));
        FrontalierCombatVisual current = player.getData(ModAttachments.FRONTALIER_COMBAT_VISUAL);
        // Record equality compares all seven components, so any timer change triggers a write.
        if (!next.equals(current)) {
            player.setData(ModAttachments.FRONTALIER_COMBAT_VISUAL, next);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity().level().isClientSide()) return;
        publish(event.getEntity());
    }
}
