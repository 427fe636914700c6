package com.fentetia.client;

import com.fentetia.navire.NavireEntity;
import com.fentetia.navire.VoileNavire;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/** Réception de l'état d'une voile : la voile du navire, repérée par son ancre, le prend. */
public final class VoileClient {

    private VoileClient() {
    }

    public static void recevoir(int navireId, BlockPos ancre, float deploiement, float cible) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }
        if (minecraft.level.getEntity(navireId) instanceof NavireEntity navire) {
            VoileNavire voile = navire.voiles().get(ancre);
            if (voile != null) {
                voile.recevoir(deploiement, cible);
            }
        }
    }
}
