package com.fentetia.navire;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Les navires de chaque monde, tenus à jour à l'arrivée et au départ de
 * leur entité.
 *
 * <p>Les mondes sont tenus par des références faibles, pour ne jamais
 * retenir un monde déchargé.
 */
@EventBusSubscriber(modid = "fentetia")
public final class RegistreNavires {

    /**
     * The sets are concurrent key sets, so a navire can be removed while a set is being iterated.
     */
    private static final Map<Level, Set<NavireEntity>> PAR_MONDE =
            Collections.synchronizedMap(new WeakHashMap<>());

    private RegistreNavires() {}

    /** Enregistre un navire qui rejoint un monde. */
    @SubscribeEvent
    public static void surArrivee(EntityJoinLevelEvent event) {
        if (event.getEntity() instanceof NavireEntity navire) {
            // Creating the set is synchronized through the map, and adding the same ship twice has
            // no effect.
            PAR_MONDE.computeIfAbsent(event.getLevel(), niveau -> ConcurrentHashMap.newKeySet())
                    .add(navire);
        }
    }

    /** Oublie un navire qui quitte son monde. */
    @SubscribeEvent
    public static void surDepart(EntityLeaveLevelEvent event) {
        if (event.getEntity() instanceof NavireEntity navire) {
            // A lookup is used here, so a departure never creates an entry for a world.
            Set<NavireEntity> navires = PAR_MONDE.get(event.getLevel());
            if (navires != null) {
                navires.remove(navire);
            }
        }
    }

    /** Les navires vivants du monde donné. */
    public static List<NavireEntity> tous(Level monde) {
        Set<NavireEntity> navires = PAR_MONDE.get(monde);
        if (navires == null || navires.isEmpty()) {
            // The empty result is immutable. A non-empty result is a new list built on every call.
            return List.of();
        }

        List<NavireEntity> vivants = new ArrayList<>(navires.size());
        for (NavireEntity navire : navires) {
            // Dead ships are skipped here but are only removed by the dans method.
            if (navire.isAlive()) {
                vivants.add(navire);
            }
        }
        return vivants;
    }

    /** Le navire vivant du monde qui porte cet UUID, ou {@code null}. */
    @Nullable
    public static NavireEntity parUuid(Level monde, UUID uuid) {
        Set<NavireEntity> navires = PAR_MONDE.get(monde);
        if (navires == null) {
            return null;
        }
        for (NavireEntity navire : navires) {
            if (navire.isAlive() && navire.getUUID().equals(uuid)) {
                return navire;
            }
        }
        return null;
    }

    /**
     * Les navires vivants du monde qui chevauchent la zone donnée ; les
     * navires morts rencontrés sont retirés au passage.
     */
    public static List<NavireEntity> dans(Level monde, AABB zone) {
        Set<NavireEntity> navires = PAR_MONDE.get(monde);
        if (navires == null || navires.isEmpty()) {
            return List.of();
        }

        List<NavireEntity> touches = null;
        for (NavireEntity navire : navires) {
            if (!navire.isAlive()) {
                // Removing from a concurrent key set while iterating over it does not throw.
                navires.remove(navire);
                continue;
            }
            if (navire.getBoundingBox().intersects(zone)) {
                if (touches == null) {
                    touches = new ArrayList<>(2);
                }
                touches.add(navire);
            }
        }
        return touches == null ? List.of() : touches;
    }
}
