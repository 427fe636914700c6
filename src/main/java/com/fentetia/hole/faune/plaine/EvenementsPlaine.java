package com.fentetia.hole.faune.plaine;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityMountEvent;

/** Les évènements de la plaine. */
@EventBusSubscriber(modid = "fentetia")
public final class EvenementsPlaine {

    private EvenementsPlaine() {
    }

    /** Côté serveur, une rubanelle qui retient son cavalier l'empêche de descendre. */
    @SubscribeEvent
    public static void monture(EntityMountEvent evt) {
        // Only dismounts decided on the server are cancelled. Mounting, and rubanelles that do not
        // hold their rider, are left unchanged.
        if (evt.isDismounting()
                && evt.getEntityBeingMounted() instanceof Rubanelle r
                && r.retient() && !evt.getEntityMounting().level().isClientSide) {
            evt.setCanceled(true);
        }
    }
}
