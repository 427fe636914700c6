package com.fentetia.navire;

import com.fentetia.network.payload.TirCanonPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Annonce aux clients qu'un canon vient de tirer.
 */
public final class CanonReseau {

    private CanonReseau() {
    }

    /**
     * Annonce le tir aux joueurs qui suivent le navire — ou, pour un canon
     * au sol, à ceux dans un rayon de 96 blocs autour de la culasse.
     */
    public static void annoncerTir(Level niveau, @Nullable NavireEntity navire, BlockPos culasse) {
        // On the client this does nothing; only the server announces.
        if (!(niveau instanceof ServerLevel)) {
            return;
        }
        TirCanonPayload avis = new TirCanonPayload(
                navire == null ? -1 : navire.getId(), culasse.getX(), culasse.getY(), culasse.getZ());
        if (navire != null) {
            PacketDistributor.sendToPlayersTrackingEntity(navire, avis, new CustomPacketPayload[0]);
        } else {
            // The radius is centred on the middle of the breech block. A null player means nobody
            // in range is left out, including the shooter.
            PacketDistributor.sendToPlayersNear((ServerLevel) niveau, null,
                    culasse.getX() + 0.5, culasse.getY() + 0.5, culasse.getZ() + 0.5, 96.0, avis,
                    new CustomPacketPayload[0]);
        }
    }
}
