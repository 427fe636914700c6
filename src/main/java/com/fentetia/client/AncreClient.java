package com.fentetia.client;

import com.fentetia.navire.AncreNavire;
import com.fentetia.navire.NavireEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * Réception des sync d'ancre : trouve le navire par id, puis l'ancre du bossoir,
 * et la fixe à l'état reçu.
 */
public final class AncreClient {
    private AncreClient() {}

    public static void recevoir(int navireId, BlockPos bossoir, int etat, Vec3 bout, float longueur) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }
        if (minecraft.level.getEntity(navireId) instanceof NavireEntity navire) {
            AncreNavire ancre = navire.ancresDuBord().get(bossoir);
            AncreNavire.Etat[] etats = AncreNavire.Etat.values();
            // The state comes as an Etat ordinal, so reordering Etat changes what each number
            // means. An unknown winch or an out-of-range ordinal is ignored rather than throwing.
            if (ancre != null && etat >= 0 && etat < etats.length) {
                ancre.appliquer(etats[etat], bout, longueur);
            }
        }
    }
}
