/*
 * Handles a blessing-wheel roll result on the client. A wheel screen that is waiting is spun in
 * place, otherwise a new wheel screen is opened with the payload.
 */
package com.fentetia.client;

import com.fentetia.chimere.BlessingWheelSlots;
import com.fentetia.client.screen.ChimereBlessingWheelScreen;
import com.fentetia.network.payload.ChimereBlessingRollPayload;

import net.minecraft.client.Minecraft;

public final class ChimereBlessingRollClientHandler {
    private ChimereBlessingRollClientHandler() {
    }

    public static void onRollResult(ChimereBlessingRollPayload payload) {
        // When the remaining counts add up to no slots, nothing is opened or animated.
        if (BlessingWheelSlots.totalSlots(payload.remainingCounts()) <= 0) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        // Only an already open wheel that is still waiting is reused. Any other screen, including
        // a wheel that is not waiting, is replaced by a fresh wheel.
        if (minecraft.screen instanceof ChimereBlessingWheelScreen wheel
                && wheel.isWaiting()) {
            wheel.startSpin(payload);
            return;
        }
        minecraft.setScreen(new ChimereBlessingWheelScreen(payload));
    }
}
