package com.fentetia.chimere;

import net.minecraft.server.level.ServerPlayer;

/**
 * Bénédiction de la Tortue : la carapace amortit les coups, et bien plus quand le joueur s'y
 * rentre (accroupi).
 */
public final class TortueBlessingHandler {
    /** Part des dégâts qui passe la carapace. */
    private static final float FACTEUR_CARAPACE = 0.85F;
    /** Part des dégâts qui passe quand le joueur est rentré dans sa carapace. */
    private static final float FACTEUR_RENTRE = 0.4F;

    private TortueBlessingHandler() {
    }

    public static float applyShellDamageReduction(ServerPlayer player, float amount) {
        if (amount <= 0.0F) {
            return amount;
        }
        return amount * (player.isShiftKeyDown() ? FACTEUR_RENTRE : FACTEUR_CARAPACE);
    }
}
