/*
 * Injected on Entity, so this runs for every entity's getMaxAirSupply, and non-players return at
 * once. For a connected player whose PLAYER_FACTION attachment is Frontalier, the maximum comes
 * from FactionOxygenHandler instead of the original value.
 */
package com.fentetia.mixin;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Gives a Frontalier player the faction's effective maximum air supply.
 */
@Mixin(net.minecraft.world.entity.Entity.class)
public abstract class PlayerOxygenMixin {

    @org.spongepowered.asm.mixin.injection.Inject(method = "getMaxAirSupply",
            at = @org.spongepowered.asm.mixin.injection.At("HEAD"),
            cancellable = true)
    private void fentetia$frontalierMaxAir(
            org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable<Integer> cir) {
        net.minecraft.world.entity.Entity self = (net.minecraft.world.entity.Entity) (Object) this;
        if (!(self instanceof net.minecraft.world.entity.player.Player player)) {
            return;
        }
        // Server players without a connection keep the vanilla value.
        if (player instanceof net.minecraft.server.level.ServerPlayer serverPlayer
                && serverPlayer.connection == null) {
            return;
        }
        com.fentetia.faction.PlayerFaction faction =
                player.getData(com.fentetia.faction.ModAttachments.PLAYER_FACTION);
        // Non-Frontalier players, like non-players, fall through to the original getMaxAirSupply.
        if (faction.isFrontalier()) {
            cir.setReturnValue(com.fentetia.faction.FactionOxygenHandler.getEffectiveMaxAir(player, faction));
        }
    }
}
