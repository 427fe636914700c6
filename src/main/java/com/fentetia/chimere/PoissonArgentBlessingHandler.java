package com.fentetia.chimere;

import com.fentetia.faction.ModAttachments;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

/**
 * Bénédiction du Poisson d'argent : le joueur s'enfouit et se déplace à travers les blocs ; un
 * second appel le fait ressortir.
 */
public final class PoissonArgentBlessingHandler {
    private PoissonArgentBlessingHandler() {
    }

    public static boolean isBurrowed(Player player) {
        return player.getData(ModAttachments.POISSON_ARGENT_BURROWED);
    }

    /** Bascule l'enfouissement. */
    public static boolean toggle(ServerPlayer player) {
        boolean enfoui = !isBurrowed(player);
        player.setData(ModAttachments.POISSON_ARGENT_BURROWED, enfoui);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                enfoui ? SoundEvents.SILVERFISH_AMBIENT : SoundEvents.SILVERFISH_STEP,
                SoundSource.PLAYERS, 1.0F, 1.0F);
        return true;
    }

    /** Fait ressortir le joueur s'il est enfoui. */
    public static void unburrow(Player player) {
        if (isBurrowed(player)) {
            player.setData(ModAttachments.POISSON_ARGENT_BURROWED, false);
        }
    }
}
