package com.fentetia.navire;

import com.fentetia.network.payload.AttenteNavirePayload;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Le retour à bord : un marin qui se déconnecte sur un navire est noté avec sa place sur le
 * pont. À sa reconnexion, il attend sur place que son navire soit chargé, puis y est remis.
 */
@EventBusSubscriber(modid = "fentetia")
public final class RembarquementNavire {
    /** Au-delà de cette attente (en ticks), le marin reste où il est. */
    private static final int ATTENTE_MAX = 600;

    private record Depart(UUID navire, Vec3 place) {
    }

    private static final Map<UUID, Depart> DEPARTS = new HashMap<>();
    private static final Map<UUID, Integer> ATTENTES = new HashMap<>();

    private RembarquementNavire() {
    }

    /** Note le navire et la place d'un marin qui s'en va ; rien s'il n'est pas à bord. */
    public static void noterAuDepart(ServerPlayer marin) {
        NavireEntity navire = NavireEntity.porteurDe(marin);
        if (navire == null) {
            DEPARTS.remove(marin.getUUID());
            return;
        }
        DEPARTS.put(marin.getUUID(), new Depart(navire.getUUID(), navire.versLocal(marin.position())));
    }

    @SubscribeEvent
    public static void surConnexion(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer marin)) return;
        Depart depart = DEPARTS.get(marin.getUUID());
        if (depart == null) return;
        ATTENTES.put(marin.getUUID(), 0);
        PacketDistributor.sendToPlayer(marin, new AttenteNavirePayload(depart.navire(), true));
    }

    @SubscribeEvent
    public static void surTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer marin)) return;
        Integer attente = ATTENTES.get(marin.getUUID());
        if (attente == null) return;
        Depart depart = DEPARTS.get(marin.getUUID());
        NavireEntity navire = depart == null ? null : RegistreNavires.parUuid(marin.level(), depart.navire());
        if (navire == null && attente < ATTENTE_MAX) {
            // Le marin ne tombe pas à la mer en attendant son navire.
            ATTENTES.put(marin.getUUID(), attente + 1);
            marin.setDeltaMovement(Vec3.ZERO);
            marin.fallDistance = 0.0F;
            return;
        }
        ATTENTES.remove(marin.getUUID());
        DEPARTS.remove(marin.getUUID());
        if (navire != null) {
            Vec3 place = navire.pointMonde(depart.place());
            marin.teleportTo(place.x, place.y, place.z);
        }
        PacketDistributor.sendToPlayer(marin, new AttenteNavirePayload(
                depart == null ? marin.getUUID() : depart.navire(), false));
    }

    /** Côté client : le joueur est tenu immobile tant que son navire n'est pas là. */
    public static void attendre(UUID navire, boolean attendre) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.player == null) return;
        var joueur = minecraft.player;
        joueur.setNoGravity(attendre);
        if (attendre) joueur.setDeltaMovement(Vec3.ZERO);
    }
}
