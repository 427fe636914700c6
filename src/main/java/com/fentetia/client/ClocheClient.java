package com.fentetia.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BellBlockEntity;

/**
 * État client des cloches de navire : volées récentes par navire et par position de cloche,
 * utilisées pour piloter l'animation de balancement.
 */
public final class ClocheClient {

    /** Durée d'une volée, en ticks. */
    private static final int DUREE_VOLEE = 50;

    private record Volee(long debut, Direction sens) {
    }

    /**
     * Keyed by ship id, then by bell offset. An inner map is dropped once it is empty, so a ship
     * with no running swing has no entry.
     */
    private static final Map<Integer, Map<BlockPos, Volee>> VOLEES = new HashMap<>();

    private ClocheClient() {
    }

    /** Enregistre une volée et purge celles du navire qui sont terminées. */
    public static void sonner(int navireId, BlockPos offset, Direction sens) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }
        long maintenant = minecraft.level.getGameTime();
        Map<BlockPos, Volee> volees = VOLEES.computeIfAbsent(navireId, id -> new HashMap<>());
        // Finished swings are purged only when the same ship rings again. This catches bells that
        // are never rendered again and so never reach the removal in balancer.
        volees.values().removeIf(volee -> maintenant - volee.debut() >= DUREE_VOLEE);
        // The key is made immutable because a mutable BlockPos could change after insertion and no
        // longer be found.
        volees.put(offset.immutable(), new Volee(maintenant, sens));
    }

    /**
     * Recale l'état visuel d'une cloche du navire sur les volées connues ; une volée terminée
     * est retirée et la cloche remise au repos.
     */
    public static void balancer(int navireId, BlockPos offset, BellBlockEntity cloche) {
        Minecraft minecraft = Minecraft.getInstance();
        Map<BlockPos, Volee> volees = VOLEES.get(navireId);
        Volee volee = volees == null ? null : volees.get(offset);
        long ecoule = volee == null || minecraft.level == null
                ? DUREE_VOLEE : minecraft.level.getGameTime() - volee.debut();
        // A game time earlier than the recorded start counts as finished, like one of 50 ticks or
        // more. The bell returns to rest and its entry is removed.
        if (ecoule >= DUREE_VOLEE || ecoule < 0L) {
            cloche.shaking = false;
            cloche.ticks = 0;
            if (volee != null) {
                volees.remove(offset);
                if (volees.isEmpty()) {
                    VOLEES.remove(navireId);
                }
            }
            return;
        }
        cloche.shaking = true;
        // Here ecoule is between 0 and 49, so the cast never truncates.
        cloche.ticks = (int) ecoule;
        cloche.clickDirection = volee.sens();
    }
}
