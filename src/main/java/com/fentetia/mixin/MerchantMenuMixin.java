/*
 * Brackets a merchant screen with MarchandAmbulantTradeContext. The context is opened when a
 * player with the active blessing opens a villager trade menu, and closed when any merchant menu
 * is removed. While it is open, MerchantOfferMixin replaces how offers are matched and paid.
 */
package com.fentetia.mixin;

import com.fentetia.chimere.MarchandAmbulantBlessingHandler;
import com.fentetia.chimere.MarchandAmbulantTradeContext;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.Merchant;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MerchantMenu.class)
public abstract class MerchantMenuMixin {

    @Shadow
    private Merchant trader;

    /**
     * TAIL: the context opens only after the menu is fully built.
     */
    @Inject(method = "<init>(ILnet/minecraft/world/entity/player/Inventory;Lnet/minecraft/world/item/trading/Merchant;)V", at = @At("TAIL"))
    private void fentetia$openVillagerTrade(int containerId, Inventory playerInventory, Merchant merchant, CallbackInfo ci) {
        Player player = playerInventory.player;
        if (MarchandAmbulantBlessingHandler.isActive(player)
            && MarchandAmbulantBlessingHandler.isVillagerTrade(merchant)) {
            MarchandAmbulantTradeContext.open(player);
        }
    }

    /**
     * close takes no player and runs on every removal, even when open was never called for this
     * menu.
     */
    @Inject(method = "removed", at = @At("HEAD"))
    private void fentetia$closeTrade(Player player, CallbackInfo ci) {
        MarchandAmbulantTradeContext.close();
    }
}
