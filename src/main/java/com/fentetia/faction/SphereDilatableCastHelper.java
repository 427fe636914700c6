/*
 * Tracks one charging WaterBallEntity per player, keyed by UUID, across a press-and-release cast.
 * demarrerCharge spawns the sphere, and relacherCharge fires it, or discards it if it never
 * charged. annulerCharge discards it. A server-side player tick drops entries whose sphere has
 * died or stopped charging, so estEnCharge tracks a charge still in progress.
 */
package com.fentetia.faction;

import com.fentetia.entity.WaterBallEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "fentetia")
public final class SphereDilatableCastHelper {
    public static final int RAYON_SCAN_EAU = 8;

    /**
     * An entry exists only between a started charge and its release, its cancel, or its cleanup by
     * onPlayerTick.
     */
    private static final Map<UUID, WaterBallEntity> SPHERES_EN_CHARGE = new HashMap<>();

    private SphereDilatableCastHelper() {
    }

    public static void demarrerCharge(ServerPlayer joueur) {
        // Only one sphere per player. A second start while charging does nothing.
        if (estEnCharge(joueur)) {
            return;
        }
        // A charge is refused while either condensation channel is active for this player.
        if (CondensationCastHelper.isChanneling(joueur) || HyperCondensationCastHelper.isChanneling(joueur)) {
            return;
        }
        long now = joueur.serverLevel().getGameTime();
        if (TetrasomieProgressionHelper.notifySphereDilatableCooldownIfActive(joueur, now)) {
            return;
        }
        WaterBallEntity sphere = WaterBallEntity.creerSphereEnCharge(joueur);
        joueur.serverLevel().addFreshEntity(sphere);
        SPHERES_EN_CHARGE.put(joueur.getUUID(), sphere);
    }

    public static void relacherCharge(ServerPlayer joueur) {
        // The entry is removed before any check, so a repeated release finds nothing and returns.
        WaterBallEntity sphere = SPHERES_EN_CHARGE.remove(joueur.getUUID());
        if (sphere == null || !sphere.isAlive()) {
            return;
        }
        // Releasing with zero charge ticks discards the sphere instead of firing it.
        if (sphere.getChargeTicks() <= 0) {
            sphere.discard();
            return;
        }
        sphere.relacherTir();
    }

    public static void annulerCharge(ServerPlayer joueur) {
        WaterBallEntity sphere = SPHERES_EN_CHARGE.remove(joueur.getUUID());
        if (sphere != null && sphere.isAlive()) {
            sphere.discard();
        }
    }

    public static boolean estEnCharge(ServerPlayer joueur) {
        return SPHERES_EN_CHARGE.containsKey(joueur.getUUID());
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Client ticks are ignored; the map is filled only from calls that take a ServerPlayer.
        if (event.getEntity().level().isClientSide() || !(event.getEntity() instanceof ServerPlayer joueur)) {
            return;
        }
        WaterBallEntity sphere = SPHERES_EN_CHARGE.get(joueur.getUUID());
        if (sphere == null) {
            return;
        }
        // This removes the map entry but does not discard the entity; the sphere's own state is
        // left as it is.
        if (!sphere.isAlive() || !sphere.isCharging()) {
            SPHERES_EN_CHARGE.remove(joueur.getUUID());
        }
    }
}
