/*
 * Checks the Lapinuage rally cycle in stratum 9 with two cows, a zombie and a CibleEssai player on
 * a slab. rallier must take only the peaceful mobs from the candidate list, and the allies must
 * hit the player during 41 essaiTic calls. A second rallier must fail right after, the rally must
 * end within 200 more ticks, and peutRallier must be true after 600 more. All four mobs are
 * created and checked before the try, so the finally block can discard each of them and clear the
 * zone.
 */
package com.fentetia.hole.atelier;

import com.mojang.authlib.GameProfile;
import com.fentetia.hole.faune.s9.FauneS9;
import com.fentetia.hole.faune.s9.Lapinuage;
import com.fentetia.hole.strate.Strates;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * t163 : faune S9, le lapinuage.
 * Cri de ralliement : les betes paisibles proches le rejoignent et frappent
 * le joueur ; le ralliement est temporaire et suivi d'une recharge.
 */
final class TestsT163 {
    private TestsT163() {}

    static final int X = 20400, Y = 170, Z = 20000;

    static void lancer(MinecraftServer serveur) {
        ServerLevel monde = serveur.getLevel(Strates.STRATE_9);
        if (monde == null) { CommandesAtelier.verif(false, "t163 : strate 9 absente"); return; }
        int y = ZoneS9.ciel(monde, X, Z, Y, 10);
        BlockPos b = new BlockPos(X, y, Z);
        ZoneS9 z = new ZoneS9(monde);

        Lapinuage l = FauneS9.LAPINUAGE.get().create(monde);
        Cow v1 = EntityType.COW.create(monde);        // deux vaches paisibles
        Cow v2 = EntityType.COW.create(monde);
        Zombie m = EntityType.ZOMBIE.create(monde);   // un meurtrier : hors ralliement
        if (l == null || v1 == null || v2 == null || m == null) {
            CommandesAtelier.verif(false, "t163 : creation"); return;
        }
        try {
            z.dalle(b, 6);
            l.moveTo(X + 0.5, y, Z + 0.5, 0, 0);
            l.finalizeSpawn(monde, monde.getCurrentDifficultyAt(b), MobSpawnType.SPAWN_EGG, null);
            // Le joueur vise par le ralliement.
            FakePlayer p = new CibleEssai(monde, new GameProfile(
                    UUID.fromString("5e8a0163-0000-4000-8000-000000000163"), "Lapin163"));
            // Survival mode and full health make any hit show up as a drop below pv.
            p.setGameMode(GameType.SURVIVAL);
            p.setHealth(p.getMaxHealth());
            p.moveTo(X + 3.5, y, Z + 0.5, 0, 0);

            // Trois betes a portee : les deux vaches paisibles rallient, le
            // zombie meurtrier ne repond PAS.
            v1.moveTo(X + 3.5, y, Z + 1.5, 0, 0);   // paisible
            // The player stands at X + 3.5, so v1 is one block away along z, v2 one block west of
            // the player and the zombie two blocks west.
            v2.moveTo(X + 2.5, y, Z + 0.5, 0, 0);   // paisible
            m.moveTo(X + 1.5, y, Z + 0.5, 0, 0);    // meurtrier
            CommandesAtelier.verif(Lapinuage.paisible(v1) && !Lapinuage.paisible(m),
                    "lapinuage : seules les betes paisibles repondent");

            // The zombie is in the candidate list too, so nbAllies() == 2 shows rallier left it
            // out rather than it being absent.
            List<PathfinderMob> c = List.of(v1, v2, m);
            CommandesAtelier.verif(l.rallier(p, c) && l.ralliement() && l.nbAllies() == 2,
                    "lapinuage : cri de ralliement, deux vaches rejoignent ("
                            + l.nbAllies() + ")");
            float pv = p.getHealth();
            // Les vaches ralliees frappent le joueur.
            int c0 = Lapinuage.coups;
            // invulnerableTime is reset after every tick so the player's hurt cooldown cannot
            // absorb the allies' later hits.
            for (int t = 0; t < 41; t++) { l.essaiTic(); p.invulnerableTime = 0; }
            boolean paix = monde.getDifficulty() == Difficulty.PEACEFUL;
            // On Peaceful the hit check is waived. Arguments evaluate left to right, so the health
            // comparison is settled before the message runs p.hurt with one point from v1; that
            // extra hit lands on every run.
            CommandesAtelier.verif(paix || (Lapinuage.coups > c0 && p.getHealth() < pv),
                    "lapinuage : les betes ralliees frappent le joueur (" + pv + " -> "
                            + p.getHealth() + ", coups " + (Lapinuage.coups - c0)
                            + ", ralliement " + l.ralliement() + ", allies " + l.nbAllies()
                            + ", d " + String.format("%.2f",
                                    Math.sqrt(v1.distanceToSqr(p)))
                            + ", inv " + p.isInvulnerable() + "/" + p.getAbilities().invulnerable
                            + ", " + p.getClass().getSimpleName()
                            + ", spawnInv " + CibleEssai.spawnInv(p)
                            + ", hurtDirect " + p.hurt(monde.damageSources().mobAttack(v1), 1)
                            + ")");
            // Pendant la recharge : pas de nouveau ralliement.
            CommandesAtelier.verif(!l.rallier(p, c), "lapinuage : pas de nouveau ralliement pendant la recharge");
            // Le ralliement se defait.
            for (int t = 0; t < 200; t++) { l.essaiTic(); p.invulnerableTime = 0; }
            // Together with the 41 earlier ticks this is 241 ticks after the rally began.
            CommandesAtelier.verif(!l.ralliement() && l.nbAllies() == 0,
                    "lapinuage : ralliement temporaire, les betes retournent au calme");
            // La recharge pleine : il peut rappeler un second ralliement.
            for (int t = 0; t < 600; t++) l.essaiTic();
            // 841 ticks in all since rallier succeeded.
            CommandesAtelier.verif(l.peutRallier(), "lapinuage : recharge terminee, il peut rappeler");
            // Health is restored after the allies' hits and the extra hit made while building the
            // message.
            p.setHealth(p.getMaxHealth());
        } finally {
            l.discard();
            v1.discard();
            v2.discard();
            m.discard();
            z.effacer();
        }
    }
}
