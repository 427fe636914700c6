package com.fentetia.chimere;

import com.fentetia.faction.ModAttachments;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

/**
 * Bénédiction du Vex : le joueur devient intangible pendant {@link #DUREE_TICKS} et traverse les
 * blocs comme un vex.
 */
public final class VexBlessingHandler {
    /** Durée de l'intangibilité : 5 s. */
    public static final int DUREE_TICKS = 100;

    private VexBlessingHandler() {
    }

    public static boolean isIntangible(Player player) {
        return player.getData(ModAttachments.VEX_INTANGIBLE_UNTIL) > player.level().getGameTime();
    }

    public static boolean activate(ServerPlayer player) {
        player.setData(ModAttachments.VEX_INTANGIBLE_UNTIL, player.level().getGameTime() + DUREE_TICKS);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.VEX_CHARGE, SoundSource.PLAYERS, 1.0F, 1.0F);
        return true;
    }
}
