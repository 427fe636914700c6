package com.fentetia.client;

import com.fentetia.faction.ModAttachments;

import net.minecraft.client.Minecraft;

/**
 * Option d'interface du Frontalier : les écrans de conteneur perdent leur fond assombri et ne
 * gardent que leur propre texture (voir AbstractContainerScreenMixin). Elle ne vaut que pour un
 * joueur Frontalier et se bascule depuis {@link FrontalierInventoryScreen}.
 */
public final class FrontalierContainerUi {

    /** Choix du joueur, actif par défaut ; il dure le temps de la session. */
    private static boolean active = true;

    private FrontalierContainerUi() {
    }

    public static boolean isEnabled() {
        Minecraft minecraft = Minecraft.getInstance();
        return active && minecraft.player != null
                && minecraft.player.getData(ModAttachments.PLAYER_FACTION).isFrontalier();
    }

    /** Inverse l'option et rend la nouvelle valeur. */
    public static boolean basculer() {
        active = !active;
        return active;
    }
}
