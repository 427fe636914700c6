/*
 * Builds a slab and a pillar in stratum 9 and spawns a Hibouchat on the slab, then walks it
 * through its perch cycle. It must have no target and not be perched at first, find the pillar top
 * with chercherPerchoir, and stay put there for 40 essaiTic calls. It must leave the perch after
 * one point of player attack damage from a fake player. The finally block discards the entity and
 * calls effacer on the ZoneS9 that placed the blocks.
 */
package com.fentetia.hole.atelier;

import com.mojang.authlib.GameProfile;
import com.fentetia.hole.faune.s9.FauneS9;
import com.fentetia.hole.faune.s9.Hibouchat;
import com.fentetia.hole.strate.Strates;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobSpawnType;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/**
 * t162 : faune S9, le hibouchat.
 * Passif au sol, il repere un perchoir en haut d'un pilier, s'y pose et
 * n'en bouge plus ; frappe, il quitte son perchoir.
 */
final class TestsT162 {
    private TestsT162() {}

    static final int X = 20300, Y = 170, Z = 20000;

    static void lancer(MinecraftServer serveur) {
        ServerLevel monde = serveur.getLevel(Strates.STRATE_9);
        if (monde == null) { CommandesAtelier.verif(false, "t162 : strate 9 absente"); return; }
        int y = ZoneS9.ciel(monde, X, Z, Y, 14);
        BlockPos b = new BlockPos(X, y, Z);
        ZoneS9 z = new ZoneS9(monde);

        Hibouchat h = FauneS9.HIBOUCHAT.get().create(monde);
        if (h == null) { CommandesAtelier.verif(false, "t162 : creation"); return; }
        try {
            // Une dalle et un pilier a quatre blocs de la.
            z.dalle(b, 6);
            // The pillar base sits four blocks east of b, and the next check expects the perch at
            // b.offset(4, 4, 0), four blocks above that base.
            z.pilier(b.offset(4, 0, 0), 4);

            h.moveTo(X + 0.5, y, Z + 0.5, 0, 0);
            h.finalizeSpawn(monde, monde.getCurrentDifficultyAt(b), MobSpawnType.SPAWN_EGG, null);

            CommandesAtelier.verif(h.getTarget() == null && !h.perche(),
                    "hibouchat : passif, au sol au depart");
            BlockPos q = h.chercherPerchoir();
            CommandesAtelier.verif(b.offset(4, 4, 0).equals(q),
                    "hibouchat : repere le haut du pilier comme perchoir (" + q + ")");
            // A wrong or null perch has already been recorded as failed; returning on null keeps
            // percher from receiving it, and finally still clears the zone.
            if (q == null) return;

            // S'y pose et y reste.
            h.percher(q);
            for (int t = 0; t < 40; t++) h.essaiTic();
            // Perched means both perche() and a block position still equal to q after the 40
            // ticks.
            CommandesAtelier.verif(h.perche() && h.blockPosition().equals(q),
                    "hibouchat : perche, il ne bouge plus (" + h.blockPosition() + ")");

            // Frappe : il quitte son perchoir.
            FakePlayer p = FakePlayerFactory.get(monde, new GameProfile(
                    UUID.fromString("5e8a0162-0000-4000-8000-000000000162"), "Hibou162"));
            h.hurt(monde.damageSources().playerAttack(p), 1);
            CommandesAtelier.verif(!h.perche(), "hibouchat : frappe, il quitte son perchoir");
        } finally {
            h.discard();
            z.effacer();
        }
    }
}
