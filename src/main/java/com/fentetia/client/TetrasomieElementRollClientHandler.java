/*
 * Checks a roll result from the server and shows it on the element wheel. A result is ignored if
 * its element is neither valid nor unique, if its slot count is not positive, or if it is a unique
 * element with no places left. A wheel that is already open and waiting for a result spins with
 * it; otherwise a new wheel opens with the payload.
 */
package com.fentetia.client;

import com.fentetia.client.screen.TetrasomieElementWheelScreen;
import com.fentetia.faction.TetrasomieElements;
import com.fentetia.network.payload.TetrasomieElementRollPayload;

import net.minecraft.client.Minecraft;

/** Reçoit le résultat d'un tirage d'élément Tétrasomie et l'affiche sur la roue. */
public final class TetrasomieElementRollClientHandler {

    private TetrasomieElementRollClientHandler() {
    }

    public static void onRollResult(TetrasomieElementRollPayload payload) {
        boolean connu = TetrasomieElements.isValid(payload.element())
                || TetrasomieElements.estUnique(payload.element());
        if (payload.slotsPerElement() <= 0 || !connu) {
            return;
        }
        if (TetrasomieElements.estUnique(payload.element()) && payload.placesUnique() <= 0) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        // Reusing the waiting wheel puts the result on the screen the player already sees rather
        // than replacing that screen.
        if (minecraft.screen instanceof TetrasomieElementWheelScreen wheel && wheel.isWaiting()) {
            wheel.startSpin(payload);
            return;
        }

        // Aucune roue en attente : on en ouvre une nouvelle.
        minecraft.setScreen(new TetrasomieElementWheelScreen(payload));
    }
}
