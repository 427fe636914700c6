package com.fentetia.navire;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Sessions de visée des canons côté serveur : chaque joueur en visée est
 * associé à une culasse, sur un navire ou au sol.
 */
public final class CanonViseeSessions {

    private CanonViseeSessions() {
    }

    /** {@code navire} faux : canon au sol, {@code navireId} vaut -1. */
    public record Session(boolean navire, int navireId, BlockPos culasse, BlockPos dimensionAnchor) {
    }

    /**
     * One session per player UUID, shared across all levels. Entering again replaces the previous
     * session.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    /** Dimension of each ground cannon session, by player UUID. */
    private static final Map<UUID, ResourceKey<Level>> DIMENSIONS = new HashMap<>();

    /** Prend ou refait la session d'un canon de navire. */
    public static void entrer(ServerPlayer joueur, NavireEntity navire, BlockPos culasse) {
        // immutable() keeps a mutable position from the caller from changing the stored key later.
        // dimensionAnchor is always ZERO here.
        SESSIONS.put(joueur.getUUID(), new Session(true, navire.getId(), culasse.immutable(), BlockPos.ZERO));
        DIMENSIONS.remove(joueur.getUUID());
    }

    /** Prend ou refait la session d'un canon au sol. */
    public static void entrerBloc(ServerPlayer joueur, Level niveau, BlockPos culasse) {
        // A ground cannon has no ship; navireId is -1 and the position and dimension identify it.
        SESSIONS.put(joueur.getUUID(), new Session(false, -1, culasse.immutable(), BlockPos.ZERO));
        DIMENSIONS.put(joueur.getUUID(), niveau.dimension());
    }

    public static void quitter(ServerPlayer joueur) {
        SESSIONS.remove(joueur.getUUID());
        DIMENSIONS.remove(joueur.getUUID());
    }

    public static boolean estEnVisée(ServerPlayer joueur) {
        return SESSIONS.containsKey(joueur.getUUID());
    }

    public static boolean estEnVisée(ServerPlayer joueur, NavireEntity navire, BlockPos culasse) {
        Session s = SESSIONS.get(joueur.getUUID());
        // A ship session matches only on the same entity id and the same breech offset.
        return s != null && s.navire && s.navireId == navire.getId() && s.culasse.equals(culasse);
    }

    public static boolean estEnVisée(ServerPlayer joueur, Level niveau, BlockPos culasse) {
        Session s = SESSIONS.get(joueur.getUUID());
        return s != null && !s.navire && s.culasse.equals(culasse)
                && niveau.dimension().equals(DIMENSIONS.get(joueur.getUUID()));
    }

    /** Canon au sol déjà pris par quelqu'un d'autre. */
    public static boolean canonAuSolPris(ServerPlayer joueur, BlockPos culasse) {
        // Linear scan of all sessions. Ship cannons are never counted, and the player's own
        // session is ignored so they can re-enter their own cannon.
        for (Map.Entry<UUID, Session> e : SESSIONS.entrySet()) {
            Session s = e.getValue();
            if (!e.getKey().equals(joueur.getUUID()) && !s.navire && s.culasse.equals(culasse)
                    && joueur.level().dimension().equals(DIMENSIONS.get(e.getKey()))) {
                return true;
            }
        }
        return false;
    }

    public static @Nullable Session session(ServerPlayer joueur) {
        return SESSIONS.get(joueur.getUUID());
    }
}
