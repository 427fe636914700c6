package com.fentetia.mixin.client;

import com.fentetia.chimere.MarchandAmbulantBlessingHandler;
import com.fentetia.chimere.MarchandAmbulantTradeContext;

import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MerchantMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * À l'ouverture d'un {@link MerchantScreen} qui n'est pas celui du marchand ambulant,
 * ouvre le contexte d'échange du Marchand Ambulant côté client si sa bénédiction est active.
 */
@Mixin(MerchantScreen.class)
public class MerchantScreenMixin {
    /**
     * Runs once per constructed screen, after vanilla setup. Wandering-trader screens are
     * recognized only by their title. Any other merchant screen opens the context while the
     * blessing is active.
     */
    @Inject(method = "<init>", at = @At("TAIL"))
    private void fentetia$openClientTrade(MerchantMenu menu, Inventory playerInventory, Component title, CallbackInfo ci) {
        if (MarchandAmbulantBlessingHandler.isActive(playerInventory.player)
                && !MarchandAmbulantBlessingHandler.isWanderingTraderTitle(title)) {
            MarchandAmbulantTradeContext.open(playerInventory.player);
        }
    }
}
