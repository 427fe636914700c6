/*
 * While MarchandAmbulantTradeContext is active, two offer checks are handed to
 * MarchandAmbulantBlessingHandler's count-based versions: whether the payment slots satisfy the
 * offer, and how the payment is taken. Otherwise vanilla logic runs. MerchantMenuMixin opens and
 * closes the context.
 */
package com.fentetia.mixin;

import com.fentetia.chimere.MarchandAmbulantBlessingHandler;
import com.fentetia.chimere.MarchandAmbulantTradeContext;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MerchantOffer.class)
public class MerchantOfferMixin {

    @Inject(method = "satisfiedBy", at = @At("HEAD"), cancellable = true)
    private void fentetia$countOnlySatisfied(
        ItemStack playerOfferA,
        ItemStack playerOfferB,
        CallbackInfoReturnable<Boolean> cir
    ) {
        if (!MarchandAmbulantTradeContext.isActive()) {
            return;
        }
        MerchantOffer offer = (MerchantOffer) (Object) this;
        // The vanilla body is skipped entirely; the handler's answer is final.
        cir.setReturnValue(MarchandAmbulantBlessingHandler.satisfiedByCount(offer, playerOfferA, playerOfferB));
    }

    @Inject(method = "take", at = @At("HEAD"), cancellable = true)
    private void fentetia$countOnlyTake(
        ItemStack playerOfferA,
        ItemStack playerOfferB,
        CallbackInfoReturnable<Boolean> cir
    ) {
        if (!MarchandAmbulantTradeContext.isActive()) {
            return;
        }
        MerchantOffer offer = (MerchantOffer) (Object) this;
        // The handler performs the payment and supplies take's boolean result; the vanilla take
        // does not run.
        cir.setReturnValue(MarchandAmbulantBlessingHandler.takeCount(offer, playerOfferA, playerOfferB));
    }
}
