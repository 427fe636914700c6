/*
 * Turns presses of the down and up arrow keys into a sail order sent to the server, but only when
 * a player exists, no screen is open and the player is aboard a ship; down sends true, up sends
 * false.
 */
package com.fentetia.client;

import com.fentetia.navire.NavireEntity;
import com.fentetia.network.payload.ReglerVoilesPayload;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/** Côté client, lit le clavier pour régler les voiles. */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT)
public final class VoileClientHandler {

    private VoileClientHandler() {
    }

    @SubscribeEvent
    public static void surTouche(InputEvent.Key event) {
        // Key repeats and releases are ignored, so holding an arrow sends one order.
        if (event.getAction() != GLFW.GLFW_PRESS) {
            return;
        }
        final boolean deployer = event.getKey() == GLFW.GLFW_KEY_DOWN;
        final boolean affaler = event.getKey() == GLFW.GLFW_KEY_UP;
        if (!(deployer || affaler)) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        // Any open screen, chat included, blocks the keys so typing arrows never moves the sails.
        if (minecraft.player == null || minecraft.screen != null) {
            return;
        }
        // le joueur doit être à bord
        if (NavireEntity.porteurDe(minecraft.player) == null) {
            return;
        }
        PacketDistributor.sendToServer(new ReglerVoilesPayload(deployer));
    }
}
