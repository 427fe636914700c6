package com.fentetia.chimere;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;

/**
 * Échange en cours d'un joueur béni du Marchand ambulant avec un villageois. Ouvert à la création
 * du menu (ou de l'écran, côté client) et fermé à sa fermeture ; tant qu'il est ouvert, les offres
 * suivent les règles au compte de {@link MarchandAmbulantBlessingHandler}.
 *
 * <p>L'état est propre à chaque fil : le fil serveur et le fil client d'une même partie ont chacun
 * le leur. Il ne dit pas quel joueur paie une offre : les crochets de {@code MerchantOffer} n'en
 * reçoivent aucun.</p>
 */
public final class MarchandAmbulantTradeContext {
    private static final ThreadLocal<Player> JOUEUR = new ThreadLocal<>();

    private MarchandAmbulantTradeContext() {
    }

    public static void open(Player player) {
        JOUEUR.set(player);
    }

    public static void close() {
        JOUEUR.remove();
    }

    /** Ouvert tant que le joueur qui l'a ouvert a encore un menu d'échange devant lui. */
    public static boolean isActive() {
        Player joueur = JOUEUR.get();
        return joueur != null && joueur.containerMenu instanceof MerchantMenu;
    }
}
