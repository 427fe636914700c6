package com.fentetia.navire;

import com.fentetia.network.payload.SyncVoilePayload;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** Annonce l'état des voiles d'un navire aux joueurs qui le suivent. */
public final class GreementReseau {

    private GreementReseau() {
    }

    public static void diffuser(NavireEntity navire, BlockPos ancre, VoileNavire voile) {
        if (navire.level().isClientSide()) return;
        PacketDistributor.sendToPlayersTrackingEntity(navire, avis(navire, ancre, voile));
    }

    /** Toutes les voiles, à un joueur qui commence à suivre le navire. */
    static void offrirA(ServerPlayer joueur, NavireEntity navire) {
        for (VoileNavire voile : navire.voiles().values()) {
            PacketDistributor.sendToPlayer(joueur, avis(navire, voile.ancre(), voile));
        }
    }

    private static SyncVoilePayload avis(NavireEntity navire, BlockPos ancre, VoileNavire voile) {
        return new SyncVoilePayload(navire.getId(), ancre.getX(), ancre.getY(), ancre.getZ(),
                voile.deploiement(), voile.cible());
    }
}
