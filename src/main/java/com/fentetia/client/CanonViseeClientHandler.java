package com.fentetia.client;

import com.fentetia.network.payload.SyncViseeCanonPayload;

import net.minecraft.core.BlockPos;

/**
 * État local de la visée au canon, tel que le serveur l'annonce : tant qu'il est actif, la souris
 * pointe le canon (voir {@link KeyInputHandler}). {@code navireId} vaut -1 pour un canon au sol.
 */
public final class CanonViseeClientHandler {

    private static boolean actif;
    private static int navireId = -1;
    private static BlockPos culasse = BlockPos.ZERO;

    private CanonViseeClientHandler() {
    }

    public static void recevoir(SyncViseeCanonPayload payload) {
        actif = payload.actif();
        navireId = payload.navireId();
        culasse = new BlockPos(payload.culasseX(), payload.culasseY(), payload.culasseZ());
    }

    public static boolean enVisée() {
        return actif;
    }

    /** Le navire du canon visé, ou -1 pour un canon au sol. */
    public static int navireId() {
        return navireId;
    }

    public static BlockPos culasse() {
        return culasse;
    }

    /** Oublie la visée, par exemple en quittant le monde. */
    public static void oublier() {
        actif = false;
        navireId = -1;
        culasse = BlockPos.ZERO;
    }
}
