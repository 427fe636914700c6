/*
 * Finds the living entity the caster looks at within 8 blocks, for an ally heal. The look ray is
 * first clipped at the first solid block. Entities crossing the segment from the eyes to that
 * point are then searched, and the nearest match is returned, or null.
 */
package com.fentetia.faction;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Ciblage pour soin allié (raycast dans la direction du regard).
 */
public final class WaterHealAllyCastHelper {
    private WaterHealAllyCastHelper() {
    }

    @Nullable
    public static LivingEntity findTarget(ServerPlayer caster) {
        // Used both as the ray length and, squared to 64, as the distance limit passed to
        // getEntityHitResult.
        double range = 8.0;
        Vec3 eye = caster.getEyePosition(1.0F);
        Vec3 look = caster.getViewVector(1.0F);
        Vec3 end = caster.serverLevel().clip(new ClipContext(eye, eye.add(look.scale(range)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster)).getLocation();
        AABB searchBox = caster.getBoundingBox()
                .expandTowards(look.scale(range))
                .inflate(1.0);

        EntityHitResult hit = ProjectileUtil.getEntityHitResult(
                caster,
                eye,
                end,
                searchBox,
                e -> e instanceof LivingEntity living
                        && living != caster
                        && living.isAlive()
                        && !living.isSpectator()
                        && e.isPickable(),
                range * range
        );

        if (hit != null && hit.getEntity() instanceof LivingEntity living) {
            return living;
        }
        return null;
    }
}
