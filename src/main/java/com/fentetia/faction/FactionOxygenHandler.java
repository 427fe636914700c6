/*
 * Holds each Frontalier's air supply to a faction-specific maximum on every player tick. The
 * maximum doubles while a trident is held by someone with the trident skill. Under water, air is
 * only capped; out of water it jumps to the maximum once the normal refill reaches 300, and it is
 * capped when above the maximum.
 */
package com.fentetia.faction;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.TridentItem;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "fentetia")
public final class FactionOxygenHandler {

    private FactionOxygenHandler() {
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        if (!faction.isFrontalier()) {
            return;
        }

        syncAirSupply(player);
    }

    /**
     * For example, maxAirSupply 400 with the trident skill and a trident in either hand gives 800.
     */
    public static int getEffectiveMaxAir(Player player, PlayerFaction faction) {
        int maxAir = faction.maxAirSupply();
        if (faction.hasTridentSkill()) {
            boolean holdingTrident = player.getMainHandItem().getItem() instanceof TridentItem
                    || player.getOffhandItem().getItem() instanceof TridentItem;
            if (holdingTrident) {
                maxAir *= 2;
            }
        }
        return maxAir;
    }

    public static void syncAirSupply(Player player) {
        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        if (!faction.isFrontalier()) {
            return;
        }

        int maxAir = getEffectiveMaxAir(player, faction);

        // Under water the value is only lowered, so normal drowning drain still runs from the
        // raised maximum.
        if (player.isUnderWater()) {
            if (player.getAirSupply() > maxAir) {
                player.setAirSupply(maxAir);
            }
            return;
        }

        int currentAir = player.getAirSupply();
        // 300 is the normal full air. With a maximum of 600, air refilling to 300 is set straight
        // to 600, while air above the maximum is cut down to it.
        if (currentAir >= 300 && currentAir < maxAir) {
            player.setAirSupply(maxAir);
        } else if (currentAir > maxAir) {
            player.setAirSupply(maxAir);
        }
    }
}
