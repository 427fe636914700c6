package com.fentetia.mixin.client;

import com.fentetia.chimere.ChimereFlightHelper;
import com.fentetia.faction.ModAttachments;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundPlayerAbilitiesPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Un paquet de capacités envoyé par le serveur peut écraser l'état de vol de Chimère côté client.
 * On mémorise donc si le joueur volait avant le paquet, puis on rétablit son vol juste après.
 */

@Mixin(ClientPacketListener.class)
public class ClientPacketListenerChimereMayflyMixin {

	/**
	 * Carries state from HEAD to TAIL of the same handlePlayerAbilities call. Every HEAD rewrites
	 * it, so no value from an earlier packet reaches TAIL.
	 */
	@Unique
	private boolean fentetia$wasFlyingBeforeAbilitiesPacket;

	// Avant le traitement du paquet
	@Inject(method = "handlePlayerAbilities", at = @At("HEAD"))
	private void fentetia$captureFlyingBeforeAbilities(ClientboundPlayerAbilitiesPacket packet, CallbackInfo ci) {
		Minecraft minecraft = Minecraft.getInstance();

		if (minecraft.player == null) {
			fentetia$wasFlyingBeforeAbilitiesPacket = false;
			return;
		}

		// Creative and spectator players are skipped at both HEAD and TAIL, so the packet's
		// abilities stand exactly as sent.
		if (minecraft.player.isCreative() || minecraft.player.isSpectator()) {
			fentetia$wasFlyingBeforeAbilitiesPacket = false;
			return;
		}

		// Any one source is enough: the vanilla flying flag, the Chimere flight mode, or the
		// attachment recorded last tick.
		fentetia$wasFlyingBeforeAbilitiesPacket =
				minecraft.player.getAbilities().flying
						|| ChimereFlightHelper.isFlightModeActive(minecraft.player)
						|| minecraft.player.getData(ModAttachments.CHIMERE_WAS_FLYING_LAST_TICK);
	}

	// Après le traitement du paquet
	@Inject(method = "handlePlayerAbilities", at = @At("TAIL"))
	private void fentetia$restoreChimereMayfly(ClientboundPlayerAbilitiesPacket packet, CallbackInfo ci) {
		Minecraft minecraft = Minecraft.getInstance();

		if (minecraft.player == null) {
			return;
		}

		if (minecraft.player.isCreative() || minecraft.player.isSpectator()) {
			return;
		}

		// TAIL runs after vanilla has applied the packet, so this call has the last word over the
		// server's flying state.
		ChimereFlightHelper.restoreClientFlightAfterAbilitiesSync(
				minecraft.player,
				fentetia$wasFlyingBeforeAbilitiesPacket
		);
	}
}
