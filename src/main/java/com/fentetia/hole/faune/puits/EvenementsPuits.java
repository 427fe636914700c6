/*
 * Subscribes a server-side handler to mount events that cancels dismounting from a Happevoile
 * while it is holding its rider.
 */
package com.fentetia.hole.faune.puits;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityMountEvent;

@EventBusSubscriber(modid = "fentetia")
public final class EvenementsPuits {

    private EvenementsPuits() {}

    /** Côté serveur, empêche de descendre d'une Happevoile qui retient son passager. */
    @SubscribeEvent
    public static void monture(EntityMountEvent e) {
        // Only dismount events are cancelled, only when the mount holds its rider, and only on the
        // logical server.
        if (e.isDismounting()
                && e.getEntityBeingMounted() instanceof Happevoile h
                && h.retient() && !e.getEntityMounting().level().isClientSide)
            e.setCanceled(true);
    }
}
