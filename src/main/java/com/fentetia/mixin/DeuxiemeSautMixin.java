/*
 * Gives a client player one extra jump in mid-air, either with the full ermine outfit or in
 * detachment. The hook runs in aiStep just before travel, reads the jump key and compares it with
 * the previous tick's state, so only a new press triggers. A used flag blocks more air jumps until
 * the player is back on the ground. The server is told through DeuxiemeSautPayload, and in
 * detachment a gust particle and breeze sound play locally.
 */
package com.fentetia.mixin;

import com.fentetia.faction.VentEtat;
import com.fentetia.karman.compagnon.ArmureDHermine;
import com.fentetia.network.payload.DeuxiemeSautPayload;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Deuxième saut en l’air, côté client, avec la tenue d’hermine complète ou en détachement
 * ({@link VentEtat#detachement}) ; en détachement, le saut s’accompagne d’une rafale.
 */
@Mixin(LivingEntity.class)
public abstract class DeuxiemeSautMixin {

    @Shadow
    protected boolean jumping;

    /**
     * Jump key state from the previous tick; a press counts only on a false-to-true change, so
     * holding the key does not fire every tick.
     */
    private boolean fentetia$sautait;

    /**
     * True once the air jump is spent; cleared when the player touches the ground.
     */
    private boolean fentetia$utilise;

    @Inject(method = "aiStep", at = @At(value = "INVOKE",
        target = "Lnet/minecraft/world/entity/LivingEntity;travel(Lnet/minecraft/world/phys/Vec3;)V"))
    private void fentetia$deuxiemeSaut(CallbackInfo ci) {
        LivingEntity soi = (LivingEntity) (Object) this;
        boolean presse = this.jumping;
        if (soi.level().isClientSide() && soi instanceof Player joueur) {
            if (!ArmureDHermine.tenueComplete(joueur) && !VentEtat.detachement(joueur)) {
                // The key state is still recorded while the ability is off, so gaining it with
                // jump held does not fire at once.
                this.fentetia$sautait = presse;
                return;
            }
            // Landing resets the flag before any jump test, so the first press after leaving the
            // ground is the air jump.
            if (joueur.onGround()) {
                this.fentetia$utilise = false;
            } else if (presse && !this.fentetia$sautait && !this.fentetia$utilise
                && !joueur.isFallFlying() && !joueur.getAbilities().flying
                && !joueur.isPassenger() && !joueur.isSwimming()) {
                // Reuses the ground jump in mid-air. The fall distance restarts here, on the server
                // too, so a landing counts only the drop after the second jump.
                joueur.jumpFromGround();
                joueur.resetFallDistance();
                PacketDistributor.sendToServer(new DeuxiemeSautPayload());
                this.fentetia$utilise = true;
                // In detachment, the gust particle and the breeze sound play only on this client,
                // at the player's feet position.
                if (VentEtat.detachement(joueur)) {
                    joueur.level().addParticle(ParticleTypes.GUST_EMITTER_SMALL,
                        joueur.getX(), joueur.getY(), joueur.getZ(), 0.0, 0.0, 0.0);
                    joueur.level().playLocalSound(joueur.getX(), joueur.getY(), joueur.getZ(),
                        SoundEvents.BREEZE_JUMP, SoundSource.PLAYERS, 0.7F, 1.4F, false);
                }
            }
        }
        // Stored after the test, so on the next tick this tick's press counts as already held.
        this.fentetia$sautait = presse;
    }
}
