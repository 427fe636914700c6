/*
 * Applies a ship's mooring views sent to the client by handing the list to the matching
 * NavireEntity in the loaded world.
 */
package com.fentetia.client;

import com.fentetia.navire.AmarreNavire;
import com.fentetia.navire.NavireEntity;

import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * Réception côté client des amarres d'un navire.
 */
public final class AmarresClient {
    private AmarresClient() {}

    public static void recevoir(int navireId, List<AmarreNavire.Vue> amarres) {
        Minecraft minecraft = Minecraft.getInstance();
        // The update is dropped when no world is loaded or when the id does not resolve to a
        // NavireEntity in it.
        if (minecraft.level == null
                || !(minecraft.level.getEntity(navireId) instanceof NavireEntity navire)) {
            return;
        }
        navire.recevoirAmarres(amarres);
    }
}
