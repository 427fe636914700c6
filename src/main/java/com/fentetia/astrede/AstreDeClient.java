/*
 * Client-side receiving of game state and the seated villager pose. recevoir rebuilds a
 * PartieAstreDe from the payload and applies it to the open menu, along with names, gains, face
 * and the other fields. It does so only if the local player's menu belongs to that same table.
 * assis lowers villagers that ride a seat which says its rider sits.
 */
package com.fentetia.astrede;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

/** Côté client : état de partie reçu pour le menu ouvert, et pose assise des villageois. */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT)
public final class AstreDeClient {

    private AstreDeClient() {}

    public static void recevoir(EtatAstreDePayload payload) {
        // State for another table, or sent when no menu is open, is dropped and not kept for
        // later.
        if (Minecraft.getInstance().player != null
                && Minecraft.getInstance().player.containerMenu instanceof MenuAstreDe menu
                && menu.table().equals(payload.table())) {
            menu.appliquer(PartieAstreDe.restaurer(payload.mode(), payload.duel(), payload.pnj(),
                    payload.actif(), payload.lancers(), payload.des(),
                    payload.verrous(), payload.feuille0(), payload.feuille1()),
                    payload.nom0(), payload.nom1(), payload.gain0(), payload.gain1(), payload.face(),
                    payload.enRoute(), payload.candidats(), payload.matiere0(), payload.matiere1());
        }
    }

    /** Abaisse le villageois assis sur un siège d'astre dé. */
    @SubscribeEvent
    public static void assis(net.neoforged.neoforge.client.event.RenderLivingEvent.Pre<?, ?> evenement) {
        // Only renderers with a villager model are affected; every other entity renders as usual.
        if (!(evenement.getRenderer().getModel()
                instanceof net.minecraft.client.model.VillagerModel)) return;
        if (evenement.getEntity().getVehicle() instanceof SiegeAstreDe siege && siege.shouldRiderSit()) {
            // The shift applies only to this render pass's pose stack; the entity's real position
            // does not move.
            evenement.getPoseStack().translate(0, -0.25, 0);
        }
    }
}
