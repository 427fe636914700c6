package com.fentetia.client;

import com.fentetia.client.screen.FactionSelectionScreen;

import net.minecraft.client.Minecraft;

/** Événements reçus du serveur qui ouvrent un écran côté client. */
public final class ClientEvents {

    private ClientEvents() {
    }

    /**
     * Après la mort, la faction a été remise à zéro : l'écran de choix de faction s'ouvre de
     * nouveau. Sans joueur ni monde chargé, rien ne s'ouvre.
     */
    public static void requestFactionScreenAfterDeath() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null) {
            return;
        }
        minecraft.setScreen(new FactionSelectionScreen());
    }
}
