package com.fentetia.hole.atelier;

import com.mojang.authlib.GameProfile;
import com.fentetia.hole.faune.s9.FauneS9;
import com.fentetia.hole.faune.s9.Phenix;
import com.fentetia.hole.strate.Strates;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/** t160 : le phenix de la strate 9, volant et ignifuge. Un coup mortel le reduit en
 *  cendres d'ou il renait en pleine sante ; un second coup mortel pendant la recharge
 *  l'acheve. */
final class TestsT160 {
    private TestsT160() {}

    /**
     * 20100.5 / 16 gives chunk 1256, and 20000.5 / 16 gives chunk 1250.
     */
    static final double X = 20100.5, Y = 160.0, Z = 20000.5;

    static void lancer(MinecraftServer s) {
        ServerLevel n = s.getLevel(Strates.STRATE_9);
        if (n == null) { CommandesAtelier.verif(false, "t160 : strate 9 absente"); return; }
        n.getChunk(1256, 1250);
        FakePlayer p = FakePlayerFactory.get(n, new GameProfile(UUID.fromString(
                "5e8a0160-0000-4000-8000-000000000160"), "Phenix160"));
        p.setGameMode(GameType.SURVIVAL);
        // The attacker stands 3 blocks from the phoenix.
        p.moveTo(X + 3, Y, Z, 0f, 0f);

        Phenix f = FauneS9.PHENIX.get().create(n);
        if (f == null) { CommandesAtelier.verif(false, "t160 : creation"); return; }
        try {
            f.moveTo(X, Y, Z, 0f, 0f);
            f.finalizeSpawn(n, n.getCurrentDifficultyAt(f.blockPosition()), MobSpawnType.NATURAL, null);
            CommandesAtelier.verif(f.fireImmune() && f.isNoGravity() && !f.isAggressive(),
                    "phenix : volant, ignifuge, neutre au depart");

            // Le joueur le frappe : il se retourne contre lui.
            f.hurt(n.damageSources().playerAttack(p), 2f);
            CommandesAtelier.verif(f.isAggressive(), "phenix : frappe, il se retourne contre l'agresseur");

            // COUP MORTEL : il ne MEURT pas, il s'endort en cendres.
            int r0 = Phenix.renaissances;
            // 1000 is far beyond its health, so the hit is lethal.
            f.hurt(n.damageSources().playerAttack(p), 1000f);
            CommandesAtelier.verif(f.isAlive() && f.cendres() > 0 && f.getHealth() > 0f,
                    "phenix : coup mortel -> cendres (pas de mort)");
            // En cendres, invulnerable : un second coup ne fait rien.
            CommandesAtelier.verif(!f.hurt(n.damageSources().playerAttack(p), 5f),
                    "phenix : invulnerable en cendres");
            // Le temps des cendres passe, et il RENAIT en pleine sante.
            for (int t = 0; t < 102; t++) f.essaiTic();
            CommandesAtelier.verif(f.cendres() == 0 && Phenix.renaissances == r0 + 1
                    && f.getHealth() >= f.getMaxHealth() - 0.01f,
                    "phenix : renait des cendres en pleine sante");
            CommandesAtelier.verif(!f.peutRenaitre(), "phenix : une seule renaissance par recharge");

            // Deuxieme coup mortel PENDANT la recharge : cette fois c'est la bonne.
            f.hurt(n.damageSources().playerAttack(p), 1000f);
            // Either removed, or still present but dying.
            CommandesAtelier.verif(!f.isAlive() || f.isDeadOrDying(),
                    "phenix : deuxieme coup mortel pendant la recharge -> mort");
        } finally {
            f.discard();
        }
    }
}
