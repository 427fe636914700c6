package com.fentetia.mixin.client;

import com.fentetia.faction.ModAttachments;
import com.fentetia.faction.PlayerFaction;
import com.fentetia.faction.RollMath;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Relève la position des yeux d'un joueur Frontalier, côté client uniquement :
 *
 * 1. Roulade : l'œil monte puis redescend selon la progression de la roulade.
 *
 * 2. Posture de nage hors de l'eau (sans être allongé) : l'œil est remonté
 *    à la hauteur des yeux debout.
 */
@Mixin(Entity.class)
public class EntityRollEyeMixin {

    /**
     * Runs at RETURN and changes only the Y of the vanilla result. X and Z are never touched.
     */
    @Inject(method = "getEyePosition(F)Lnet/minecraft/world/phys/Vec3;", at = @At("RETURN"), cancellable = true)
    private void fentetia$eyeLift(float partialTick, CallbackInfoReturnable<Vec3> cir) {
        Entity self = (Entity) (Object) this;
        // Non-players and server-side calls always get the vanilla eye position.
        if (!(self instanceof Player player) || !player.level().isClientSide()) {
            return;
        }

        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        if (!faction.isFrontalier()) {
            return;
        }

        Vec3 eyes = cir.getReturnValue();
        float lift = 0.0F;

        if (faction.isRolling()) {
            // Roulade : l'œil suit un arc selon la progression
            Minecraft minecraft = Minecraft.getInstance();
            // The partial tick comes from the client timer, not from the partialTick parameter.
            float tickDelta = minecraft.getTimer().getGameTimeDeltaPartialTick(true);
            float progress = RollMath.getRollProgress(faction, tickDelta);   // 0 → 1
            // progress 0 gives lift 0, 0.5 gives 1.15 blocks, and 1 gives about 0. At 1, float
            // sin(π) is a tiny negative value, which the lift > 0 test drops.
            lift = Mth.sin(progress * (float) Math.PI) * 1.15F;  // dôme au milieu de la roulade
        } else if (!faction.isProne() && !player.isInWater()
                && (player.getPose() == Pose.SWIMMING || player.getForcedPose() == Pose.SWIMMING)) {
            // Posture de nage hors de l'eau : relève les yeux au niveau debout.
            float standingEye = player.getEyeHeight(Pose.STANDING);
            float currentEye = player.getEyeHeight();
            // Never negative, so a pose with higher eyes is not lowered. With the usual 1.62
            // standing and 0.4 swimming heights, the lift is 1.22.
            lift = Math.max(0.0F, standingEye - currentEye);
        }

        // A zero lift leaves the vanilla return value as it is.
        if (lift > 0.0F) {
            cir.setReturnValue(eyes.add(0.0, lift, 0.0));
        }
    }
}
