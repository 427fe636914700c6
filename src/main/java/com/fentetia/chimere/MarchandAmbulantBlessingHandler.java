package com.fentetia.chimere;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;

/**
 * Bénédiction du Marchand ambulant : les villageois traitent le joueur comme le marchand ambulant
 * traite ses clients. Une offre se paie au prix de base, sans remise ni surcoût de réputation ou
 * de demande, et seuls l'objet et le compte sont regardés.
 */
public final class MarchandAmbulantBlessingHandler {
    private MarchandAmbulantBlessingHandler() {
    }

    public static boolean isActive(Player player) {
        return ChimereBlessingService.hasBlessing(player, GodIds.MARCHAND_AMBULANT);
    }

    /** Seuls les villageois ; le marchand ambulant garde ses propres règles. */
    public static boolean isVillagerTrade(Merchant merchant) {
        return merchant instanceof Villager;
    }

    /** L'écran du marchand ambulant porte son nom d'entité pour titre. */
    public static boolean isWanderingTraderTitle(Component title) {
        return title != null
                && title.getString().equals(Component.translatable("entity.minecraft.wandering_trader").getString());
    }

    public static boolean satisfiedByCount(MerchantOffer offer, ItemStack playerOfferA, ItemStack playerOfferB) {
        return couvre(playerOfferA, offer.getBaseCostA()) && couvre(playerOfferB, offer.getCostB());
    }

    /** Prélève le prix au compte ; refuse sans rien prendre si l'offre n'est pas couverte. */
    public static boolean takeCount(MerchantOffer offer, ItemStack playerOfferA, ItemStack playerOfferB) {
        if (!satisfiedByCount(offer, playerOfferA, playerOfferB)) {
            return false;
        }
        playerOfferA.shrink(offer.getBaseCostA().getCount());
        if (!offer.getCostB().isEmpty()) {
            playerOfferB.shrink(offer.getCostB().getCount());
        }
        return true;
    }

    /** Un coût vide est toujours couvert ; sinon il faut le même objet en nombre suffisant. */
    private static boolean couvre(ItemStack offert, ItemStack cout) {
        if (cout.isEmpty()) {
            return true;
        }
        return offert.is(cout.getItem()) && offert.getCount() >= cout.getCount();
    }
}
