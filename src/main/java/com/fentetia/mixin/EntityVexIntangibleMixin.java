package com.fentetia.mixin;

import com.fentetia.chimere.PoissonArgentBlessingHandler;
import com.fentetia.chimere.VexBlessingHandler;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Permet au joueur intangible (Bénédiction du Vex) ou enfoui (Poisson d’argent)
 * de traverser les blocs, comme un fantôme.
 */
@Mixin(Entity.class)
public abstract class EntityVexIntangibleMixin {

    /**
     * Either blessing is enough. Every hook below uses this one test, so they agree on who passes
     * through.
     */
    private static boolean shouldPassThroughBlocks(Player player) {
        return VexBlessingHandler.isIntangible(player)
            || PoissonArgentBlessingHandler.isBurrowed(player);
    }

    /** Active juste avant {@code move} : bypass de la géométrie pour collision / chute. */
    @Inject(method = "move", at = @At("HEAD"))
    private void fentetia$intangibleBeforeMove(MoverType type, Vec3 pos, CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        if (!(self instanceof Player player)) {
            return;
        }
        if (!shouldPassThroughBlocks(player)) {
            return;
        }

        // Ground and collision flags are cleared so vanilla does not treat the player as landed or
        // blocked inside blocks. A zero fall distance means no damage on leaving them.
        player.noPhysics = true;
        player.fallDistance = 0F;
        player.setOnGround(false);
        player.horizontalCollision = false;
        player.verticalCollision = false;
        player.verticalCollisionBelow = false;
    }

    /** Traverse les murs en ignorant entièrement la collision du déplacement. */
    @Inject(method = "collide", at = @At("HEAD"), cancellable = true)
    private void fentetia$intangibleSkipCollide(Vec3 movement, CallbackInfoReturnable<Vec3> cir) {
        Entity self = (Entity) (Object) this;
        if (self instanceof Player player && shouldPassThroughBlocks(player)) {
            // The requested movement is returned unchanged, with no clipping at all. Cancelling at
            // HEAD also skips RETURN hooks on collide, so ship hulls do not stop the player
            // either.
            cir.setReturnValue(movement);
        }
    }

    /** Garde une voie de repli si un chemin secondaire appelle encore la collision blocs. */
    @Inject(
        method = "collideBoundingBox",
        at = @At("HEAD"),
        cancellable = true
    )
    private static void fentetia$intangibleSkipBlockCollide(@Nullable Entity entity, Vec3 vec, AABB collisionBox,
                                                          Level level, List<VoxelShape> potentialHits,
                                                          CallbackInfoReturnable<Vec3> cir) {
        // Static hook. A null entity fails the instanceof test and gets vanilla behaviour.
        if (entity instanceof Player player && shouldPassThroughBlocks(player)) {
            cir.setReturnValue(vec);
        }
    }
}
