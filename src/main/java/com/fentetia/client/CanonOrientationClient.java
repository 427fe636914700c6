package com.fentetia.client;

import com.fentetia.navire.CanonNavire;
import com.fentetia.navire.NavireEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/** Réception du pointage d'un canon de navire : le canon du bord prend l'angle annoncé. */
public final class CanonOrientationClient {

    private CanonOrientationClient() {
    }

    public static void recevoirNavire(int navireId, BlockPos culasse, float traverse, float pitch) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }
        // Un navire inconnu, ou un canon qui n'est pas (encore) dans sa coque, est ignoré.
        if (minecraft.level.getEntity(navireId) instanceof NavireEntity navire) {
            CanonNavire canon = navire.canons().get(culasse);
            if (canon != null) {
                canon.definirVisée(traverse, pitch);
            }
        }
    }
}
