/*
 * Hooks two points of player movement for the arpenteur lava walk. At the head of each aiStep the
 * handler prepares the lava surface before travel. After a normal ground jump, a player who can
 * stand on lava is given a fixed upward speed.
 */
package com.fentetia.mixin;

import com.fentetia.chimere.ArpenteurBlessingHandler;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
public abstract class PlayerArpenteurMixin {

    @Inject(method = "aiStep", at = @At("HEAD"))
    private void fentetia$prepareArpenteurLavaWalk(CallbackInfo ci) {
        ArpenteurBlessingHandler.prepareLavaSurfaceBeforeTravel((Player) (Object) this);
    }

    @Inject(method = "jumpFromGround", at = @At("RETURN"))
    private void fentetia$arpenteurLavaJump(CallbackInfo ci) {
        Player player = (Player) (Object) this;
        if (!ArpenteurBlessingHandler.canStandOnLava(player)) {
            return;
        }

        Vec3 motion = player.getDeltaMovement();
        // Keeps the horizontal motion and replaces whatever vertical speed the jump produced with
        // 0.42; on a server player, hurtMarked flags the velocity change so it is sent to the
        // client.
        player.setDeltaMovement(motion.x, 0.42D, motion.z);
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.hurtMarked = true;
        }
    }
}
