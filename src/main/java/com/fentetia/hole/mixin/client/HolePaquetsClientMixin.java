package com.fentetia.hole.mixin.client;

import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;
import com.fentetia.hole.client.PassageClient;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundRespawnPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Ecoute des paquets de respawn et de position cote client pour PassageClient :
 *  - avant handleRespawn : l'etat pre-respawn est encore valide ici ;
 *  - condition musique : la musique n'est pas arretee pendant un passage en cours.
 */
@Mixin(ClientPacketListener.class)
public abstract class HolePaquetsClientMixin {
    @Inject(method = "handleRespawn", at = @At("HEAD"))
    private void fentetia_hole$avantRespawn(ClientboundRespawnPacket paquet, CallbackInfo ci) {
        // Runs before the rest of handleRespawn, so whatever this records is in place before the
        // music stop below is checked.
        PassageClient.avantRespawn(paquet);
    }

    /**
     * Wraps the stopPlaying call in handleRespawn; returning false skips only that call, and the
     * rest of the respawn handling still runs.
     */
    @WrapWithCondition(method = "handleRespawn",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/sounds/MusicManager;stopPlaying()V"))
    private boolean fentetia_hole$musique(MusicManager musique) {
        return !PassageClient.enCours();
    }

    /** Previent PassageClient une fois la position du joueur appliquee par le serveur. */
    @Inject(method = "handleMovePlayer", at = @At("RETURN"))
    private void fentetia_hole$apresPosition(ClientboundPlayerPositionPacket paquet, CallbackInfo ci) {
        PassageClient.apresPosition();
    }
}
