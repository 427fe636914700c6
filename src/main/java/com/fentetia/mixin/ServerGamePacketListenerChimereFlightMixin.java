/*
 * Wraps the server's handling of the abilities packet on both sides. Before the original runs,
 * mayfly is granted to a player who asks to fly and may start chimere flight, so the original
 * handling sees mayfly already set. After it returns, the resulting flying state decides whether
 * the chimere flying speed is applied.
 */
package com.fentetia.mixin;

import com.fentetia.chimere.ChimereFlightHelper;

import net.minecraft.network.protocol.game.ServerboundPlayerAbilitiesPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * For players in neither creative nor spectator mode: grants mayfly before a
 * flying request from a player who may start chimere flight, and applies the
 * chimere flying speed once the abilities are handled.
 */
@Mixin(ServerGamePacketListenerImpl.class)
public class ServerGamePacketListenerChimereFlightMixin {

    /**
     * The listener's own player, shared by both injections.
     */
    @Shadow
    public ServerPlayer player;

    @Inject(method = "handlePlayerAbilities", at = @At("HEAD"))
    private void fentetia$grantChimereMayflyBeforeAbilities(
            ServerboundPlayerAbilitiesPacket packet,
            CallbackInfo ci) {
        // Packet handlers can be entered first off the server thread; acting only on the server
        // thread keeps the grant there.
        if (!player.getServer().isSameThread()) {
            return;
        }
        if (player.isCreative() || player.isSpectator()) {
            return;
        }
        // The grant happens only when the client asks to fly, never when it stops flying.
        if (packet.isFlying() && ChimereFlightHelper.canStartFlight(player)) {
            ChimereFlightHelper.grantMayfly(player);
        }
    }

    @Inject(method = "handlePlayerAbilities", at = @At("RETURN"))
    private void fentetia$applyChimereFlightSpeed(
            ServerboundPlayerAbilitiesPacket packet,
            CallbackInfo ci) {
        if (player.isCreative() || player.isSpectator()) {
            return;
        }
        // Reads the state the original handling left. A player now flying with a flight blessing
        // gets the helper's speed, and fallDistance is cleared so the drop before takeoff does not
        // count as a fall.
        if (player.getAbilities().flying && ChimereFlightHelper.hasFlightBlessing(player)) {
            player.getAbilities().setFlyingSpeed(ChimereFlightHelper.getChimereFlyingSpeed(player));
            player.fallDistance = 0.0F;
        }
    }
}
