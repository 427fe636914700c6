/*
 * Changes hunger for Frontalier faction players in two places. needsFood answers true even with a
 * full vanilla bar while the effective food level is below the faction maximum, so the player can
 * still eat. In tick, the Math.max call that lowers the food level is redirected. On the server,
 * while the faction stamina buffer is positive, that call spends one buffer point and keeps the
 * food level instead.
 */
package com.fentetia.mixin;

import com.fentetia.faction.FactionStaminaHelper;
import com.fentetia.faction.ModAttachments;
import com.fentetia.faction.PlayerFaction;
import com.fentetia.faction.FentetiaFoodContext;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Faction hunger override: Frontalier players keep needing food until their
 * effective food level reaches the faction maximum, and spend their stamina
 * buffer before losing MC food bars.
 */
@Mixin(FoodData.class)
public abstract class FoodDataMixin {

    @Shadow private int foodLevel;

    @Inject(method = "needsFood", at = @At("HEAD"), cancellable = true)
    private void fentetia$needsFood(CallbackInfoReturnable<Boolean> cir) {
        // Below 20, vanilla already reports hunger, so only a full vanilla bar needs the faction
        // check.
        if (this.foodLevel < 20) return;
        Player player = FentetiaFoodContext.getPlayer((FoodData) (Object) this);
        // FentetiaFoodContext may not know the owner of this FoodData; then the vanilla answer
        // stands.
        if (player == null) return;
        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        if (!faction.isFrontalier()) return;
        // Example: effective level 22 against a faction maximum of 30 gives true, so food is still
        // accepted.
        if (FactionStaminaHelper.getEffectiveFoodLevel(player) < faction.maxFoodLevel()) {
            cir.setReturnValue(true);
        }
    }

    @Redirect(
        method = "tick",
        at = @At(value = "INVOKE", target = "Ljava/lang/Math;max(II)I")
    )
    private int fentetia$drainStaminaBufferBeforeFood(int first, int second, Player player) {
        // The client always takes the vanilla value; only the server edits the faction attachment.
        if (!player.level().isClientSide()) {
            PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
            if (faction.isFrontalier() && faction.staminaBuffer() > 0) {
                player.setData(ModAttachments.PLAYER_FACTION,
                    faction.withStaminaBuffer(faction.staminaBuffer() - 1));
                // Returning the current level cancels the one-point drop. Example: buffer 3, food
                // 20 gives buffer 2, food still 20.
                return this.foodLevel;
            }
        }
        // With no buffer left, or for other factions, this is exactly the vanilla computation.
        return Math.max(first, second);
    }
}
