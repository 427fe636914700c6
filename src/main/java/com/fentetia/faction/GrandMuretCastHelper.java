package com.fentetia.faction;

import com.fentetia.ModRegistry;
import com.fentetia.entity.WaterPillarEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

/**
 * Logique d'invocation du Grand Mur d'Eau.
 *
 * Barre 6 piliers lourds (variante {@link WaterPillarEntity#setHeavyVariant()})
 * placés en ligne à +2.5 blocs devant le joueur, perpendiculaire au regard.
 * Coût : 3 seaux dans l'inventaire.
 */
public final class GrandMuretCastHelper {

    /** Coût en seaux d'eau dans l'inventaire. */
    public static final int INVENTORY_WATER_COST = 3;

    /** Décalage perpendiculaire des 6 piliers en blocs par rapport au centre. */
    private static final double[] PERP_OFFSETS = {-2.5, -1.5, -0.5, 0.5, 1.5, 2.5};

    private GrandMuretCastHelper() {}

    /** Résout le coût en eau du sort (3 seaux). */
    public static boolean resolveWaterCost(
            net.minecraft.server.level.ServerPlayer joueur, net.minecraft.server.level.ServerLevel level) {
        // The 3-bucket cost is delegated to the water ball cost logic.
        return WaterBallCastHelper.resolveWaterCost(joueur, level, INVENTORY_WATER_COST, 8);
    }

    /** Spawn 6 piliers lourds en ligne à +2.5 blocs devant le joueur. */
    public static void spawnGrandRow(ServerLevel level, ServerPlayer caster) {
        Vec3 look = caster.getLookAngle();
        Vec3 lookHorizontal = new Vec3(look.x, 0.0, look.z);
        // When looking straight up or down, the horizontal part of the look vector is near zero.
        // The facing then falls back to yaw so the row keeps a direction.
        if (lookHorizontal.lengthSqr() < 1.0e-6) {
            float yawRad = caster.getYRot() * Mth.DEG_TO_RAD;
            // Yaw 0 gives (0, 0, 1), which is +Z.
            lookHorizontal = new Vec3(-Mth.sin(yawRad), 0.0, Mth.cos(yawRad));
        } else {
            lookHorizontal = lookHorizontal.normalize();
        }
        // This is the look vector rotated 90° horizontally. For example, a look of (0, 0, 1) gives
        // a perp of (-1, 0, 0).
        Vec3 perp = new Vec3(-lookHorizontal.z, 0.0, lookHorizontal.x).normalize();

        Vec3 base = caster.position().add(lookHorizontal.scale(2.5));

        // The offsets are symmetric and one block apart, so the row spans 5 blocks between its
        // outer pillar centres.
        for (double offset : PERP_OFFSETS) {
            Vec3 horizontal = base.add(perp.scale(offset));
            // Each pillar is anchored to the ground on its own, so the row follows uneven terrain.
            Vec3 anchored = MuretEauCastHelper.ancrerAuSolLocal(level, caster, horizontal);
            invoquerPilierLourd(level, caster, anchored);
        }
    }

    private static void invoquerPilierLourd(ServerLevel level, ServerPlayer caster, Vec3 position) {
        WaterPillarEntity pillar = new WaterPillarEntity((EntityType) ModRegistry.WATER_PILLAR.get(), level);
        pillar.setPos(position.x, position.y, position.z);
        pillar.setYRot(caster.getYRot());
        pillar.setOwner(caster.getUUID());
        pillar.setHeavyVariant();
        pillar.markSpawned(level);
        level.addFreshEntity(pillar);
    }
}
