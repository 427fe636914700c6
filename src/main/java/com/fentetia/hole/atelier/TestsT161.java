/*
 * Spawns a Coursaile in stratum 9 at the height ZoneS9.ciel returns, then runs three groups of
 * checks through CommandesAtelier.verif. The first needs gravity on and movement speed above 0.3.
 * The second needs an upward jump from decoller. The third needs gliding after 20 essaiTic calls
 * from a forced fall. The entity is discarded in finally whatever a check or exception does, and a
 * missing level or failed creation records a failed check and returns first.
 */
package com.fentetia.hole.atelier;

import com.fentetia.hole.faune.s9.Coursaile;
import com.fentetia.hole.faune.s9.FauneS9;
import com.fentetia.hole.strate.Strates;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * t161 : faune S9, la coursaile.
 * On verifie la coureuse rapide, le bond d'envol et le plane qui freine
 * les chutes (sans degat).
 */
final class TestsT161 {
    private TestsT161() {}

    static final double X = 20200.5, Y = 170, Z = 20000.5;

    static void lancer(MinecraftServer serveur) {
        ServerLevel monde = serveur.getLevel(Strates.STRATE_9);
        if (monde == null) { CommandesAtelier.verif(false, "t161 : strate 9 absente"); return; }
        double y = ZoneS9.ciel(monde, 20200, 20000, 170, 24);

        Coursaile c = (Coursaile) ((EntityType) FauneS9.COURSAILE.get()).create(monde);
        if (c == null) { CommandesAtelier.verif(false, "t161 : creation"); return; }
        try {
            c.moveTo(X, y, Z, 0, 0);
            c.finalizeSpawn(monde, monde.getCurrentDifficultyAt(c.blockPosition()), MobSpawnType.SPAWN_EGG, null);

            CommandesAtelier.verif(!c.isNoGravity() && c.getAttributeValue(Attributes.MOVEMENT_SPEED) > 0.3,
                    "coursaile : coureuse rapide (vitesse " + c.getAttributeValue(Attributes.MOVEMENT_SPEED) + ")");

            // Decollage : bond d'envol.
            int e0 = Coursaile.envols;
            // envols is read on the class, not the entity, so the check compares against the value
            // just before decoller and needs exactly one more launch, whatever earlier runs
            // counted.
            c.decoller();
            CommandesAtelier.verif(c.getDeltaMovement().y > 0.5 && Coursaile.envols == e0 + 1,
                    "coursaile : bond d'envol");

            // Plane : chute rapide, vitesse clampee, degats neutralises.
            c.setDeltaMovement(0, -0.5, 0);
            // Starting from vy -0.5 and a fall of 10, the 20 ticks must bring vy to -0.18 or above
            // and fallDistance below 1.
            c.fallDistance = 10;
            for (int t = 0; t < 20; t++) c.essaiTic();
            CommandesAtelier.verif(c.plane() && c.getDeltaMovement().y >= -0.18 && c.fallDistance < 1,
                    "coursaile : plane, chute freinee (vy " + c.getDeltaMovement().y + ")");
            CommandesAtelier.verif(!c.causeFallDamage(30, 1, monde.damageSources().fall()),
                    "coursaile : aucun degat de chute");
        } finally { c.discard(); }
    }
}
