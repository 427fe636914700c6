package com.fentetia.navire;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * À la déconnexion, un marin descend du navire, son départ est noté pour le
 * rembarquement et sa session de visée est fermée.
 */
@EventBusSubscriber(modid = "fentetia")
public final class EquipageNavire {

    private EquipageNavire() {
    }

    @SubscribeEvent
    public static void surDeconnexion(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer marin)) {
            return;
        }
        // The player is dismounted before the departure is noted, so they are no longer riding at
        // that point.
        if (marin.getVehicle() instanceof NavireEntity) {
            marin.stopRiding();
        }
        RembarquementNavire.noterAuDepart(marin);
        // Closing the session stops a ground cannon from being reported as taken by a player who
        // has left.
        CanonViseeSessions.quitter(marin);
    }
}
