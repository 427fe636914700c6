/*
 * Builds the element roulette for a player. There is one bucket of PLACES_ELEMENT slots per
 * starting element, plus a smaller unique bucket when placeUnique is set. The slots are shuffled
 * with a fresh random seed, a winning slot is picked inside the bucket matching the result, and
 * the result, seed, slot and bucket sizes are sent to the client.
 */
package com.fentetia.faction;

import com.fentetia.chimere.BlessingWheelSlots;
import com.fentetia.network.payload.TetrasomieElementRollPayload;

import java.util.Arrays;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Roulette des elements (+ element unique) : tirage envoye au client pour l'affichage.
 */
public final class TetrasomieElementWheel {
    public static final int PLACES_ELEMENT = 9000;
    public static final int PLACES_UNIQUE = 4000;

    private TetrasomieElementWheel() {
    }

    public static void send(ServerPlayer player, String resultat, boolean placeUnique) {
        // Bucket i holds starting element i; when placeUnique is true, the extra last bucket is
        // the unique one.
        int size = TetrasomieElements.STARTING.size() + (placeUnique ? 1 : 0);
        int[] counts = new int[size];
        Arrays.fill(counts, PLACES_ELEMENT);
        if (placeUnique) {
            counts[counts.length - 1] = PLACES_UNIQUE;
        }
        long seed = player.getRandom().nextLong();
        byte[] slots = BlessingWheelSlots.buildAndShuffle(counts, seed);
        // A unique result maps to the last bucket index, which exists only when placeUnique is
        // true; other results use their position in STARTING.
        int index = TetrasomieElements.estUnique(resultat)
                ? TetrasomieElements.STARTING.size()
                : TetrasomieElements.STARTING.indexOf(resultat);
        int winningSlot = BlessingWheelSlots.pickWinIndex(slots, index, player.getRandom());
        // The unique bucket size is sent as 0 when there is no unique bucket.
        PacketDistributor.sendToPlayer(player, new TetrasomieElementRollPayload(
                resultat, seed, winningSlot, PLACES_ELEMENT, placeUnique ? PLACES_UNIQUE : 0));
    }
}
