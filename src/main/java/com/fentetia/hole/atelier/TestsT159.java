package com.fentetia.hole.atelier;

import com.mojang.authlib.GameProfile;
import com.fentetia.hole.faune.s9.AeroLeviathan;
import com.fentetia.hole.faune.s9.FauneS9;
import com.fentetia.hole.strate.Strates;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/** t159 : l'aeroleviathan, titan volant en anneaux de la strate 9 : sa chaine, sa
 *  neutralite, sa colere et son unicite. */
final class TestsT159 {
    private TestsT159() {}

    /**
     * 20000.5 is the centre of a block, in chunk 20000 / 16 = 1250.
     */
    static final double X = 20000.5, Y = 150.0, Z = 20000.5;

    static void lancer(MinecraftServer s) {
        ServerLevel n = s.getLevel(Strates.STRATE_9);
        if (n == null) { CommandesAtelier.verif(false, "t159 : strate 9 absente"); return; }
        // Loads the chunk holding X and Z before the entity is placed there.
        n.getChunk(1250, 1250);
        FakePlayer p = FakePlayerFactory.get(n, new GameProfile(UUID.fromString(
                "5e8a0159-0000-4000-8000-000000000159"), "Leviathan159"));
        p.setGameMode(GameType.SURVIVAL);

        AeroLeviathan a = FauneS9.LEVIATHAN.get().create(n);
        if (a == null) { CommandesAtelier.verif(false, "t159 : creation"); return; }
        try {
            a.moveTo(X, Y, Z, 0f, 0f);
            a.finalizeSpawn(n, n.getCurrentDifficultyAt(a.blockPosition()), MobSpawnType.NATURAL, null);
            // 22 rings is the count the loops below rely on.
            CommandesAtelier.verif(a.getMaxHealth() >= 500f && a.isMultipartEntity() && a.getParts().length == 22
                    && a.isNoGravity(), "leviathan : titan volant multipart (" + a.getParts().length + " anneaux)");
            // Longueur totale de la chaine d'anneaux.
            double longueur = 0;
            // The sum of the 22 spacings must exceed 60 blocks.
            for (int i = 0; i < 22; i++) longueur += AeroLeviathan.ecart(i);
            CommandesAtelier.verif(longueur > 60, "leviathan : immense (" + (int) longueur + " blocs)");

            chaine(a);
            neutre(a, p);
            colere(a, p);
            unicite(n, a);
        } finally {
            a.discard();
        }
    }

    /** Chaque anneau suit celui de devant en gardant son ecart, sur tout le corps, pendant
     *  que la tete suit une trajectoire lisse. */
    static void chaine(AeroLeviathan a) {
        a.deplier();
        double pire = 0, min = 99;
        for (int t = 0; t < 400; t++) {
            // Trajectoire lisse, amplitude verticale modeste.
            double ang = t * 0.05;
            // The head circles with a radius of 20 in x and z, rising and falling by 6.
            a.setPos(X + Math.cos(ang) * 20, Y + Math.sin(t * 0.13) * 6, Z + Math.sin(ang * 1.7) * 20);
            a.suivre();
            Vec3 q = a.position();
            for (int i = 0; i < 22; i++) {
                Vec3 r = a.anneau(i);
                // Ratio of the actual to the expected spacing, 1.0 being exact. Ring 0 is measured
                // from the head, and each later ring from the ring before it.
                double d = r.distanceTo(q) / AeroLeviathan.ecart(i);
                pire = Math.max(pire, d);
                min = Math.min(min, d);
                q = r;
            }
        }
        // Rings may stretch by at most 1 % and compress by at most 21 %.
        CommandesAtelier.verif(pire <= 1.01 && min >= 0.79,
                String.format(Locale.ROOT, "leviathan : chaine continue jusqu'au bout de la queue (ecart %.2f..%.2f)", min, pire));
        // La boite de la queue suit l'anneau 21.
        CommandesAtelier.verif(a.getParts()[21].position().distanceTo(a.anneau(21)) < 1e-6,
                "leviathan : boite de la queue suit l'anneau");
    }

    /** Neutre : il ne prend pas de cible ; accroupi on n'est pas percu, la course l'est ;
     *  derange trop souvent, il s'enrage. */
    static void neutre(AeroLeviathan a, FakePlayer p) {
        a.apaiser();
        p.moveTo(X + 10, Y, Z);
        // Neutrality: a target set from outside must be refused.
        a.setTarget(p);
        CommandesAtelier.verif(a.getTarget() == null && a.etat() != 3,
                "leviathan : neutre, ne prend pas de cible");
        // Vibration d'un joueur accroupi a 10 blocs, puis en course a 30 blocs.
        p.setSprinting(false); p.setShiftKeyDown(true); p.setDeltaMovement(0.1, 0, 0);
        // percu takes a vibration and a distance: sneaking at 10 must stay under 0.12, sprinting
        // at 30 must exceed 0.3.
        float sneak = AeroLeviathan.percu(AeroLeviathan.vibration(p), 10), court;
        p.setShiftKeyDown(false); p.setSprinting(true);
        court = AeroLeviathan.percu(AeroLeviathan.vibration(p), 30);
        p.setSprinting(false); p.setDeltaMovement(Vec3.ZERO);
        CommandesAtelier.verif(sneak < 0.12f && court > 0.3f,
                "leviathan : accroupi a 10 blocs inaudible, course a 30 percue (" + sneak + " / " + court + ")");
        // Une vibration le rend curieux, sans cible...
        a.ressentir(p, court);
        // State 2 is curious, state 3 is enraged and state 0 is calm, as these checks expect.
        CommandesAtelier.verif(a.etat() == 2 && a.getTarget() == null,
                "leviathan : une vibration le rend curieux");
        // ... mais derange encore et encore, il s'enrage.
        for (int k = 0; k < 30 && a.etat() != 3; k++) a.ressentir(p, 1f);
        CommandesAtelier.verif(a.etat() == 3 && a.getTarget() == p,
                "leviathan : derange encore et encore, il s'enrage");
        a.apaiser();
        CommandesAtelier.verif(a.getTarget() == null && a.etat() == 0,
                "leviathan : la colere retombe");
    }

    /** Un coup ne l'enrage pas, frapper un anneau blesse la bete, et trop de coups le
     *  retournent contre le fautif. */
    static void colere(AeroLeviathan a, FakePlayer p) {
        a.apaiser();
        a.setHealth(a.getMaxHealth());
        // Clears the damage cooldown so every hit below registers.
        a.invulnerableTime = 0;
        a.hurt(a.damageSources().playerAttack(p), 4f);
        // One direct hit only increments the counter.
        CommandesAtelier.verif(a.etat() != 3 && a.coups() == 1,
                "leviathan : un coup ne suffit pas a l'enrager");
        float avant = a.getHealth();
        // Un anneau touche blesse le corps entier.
        a.invulnerableTime = 0;
        a.getParts()[10].hurt(a.damageSources().playerAttack(p), 4f);
        CommandesAtelier.verif(a.getHealth() < avant, "leviathan : frapper un anneau blesse la bete");
        a.invulnerableTime = 0;
        // The next direct hit must enrage it against the attacker.
        a.hurt(a.damageSources().playerAttack(p), 4f);
        CommandesAtelier.verif(a.etat() == 3 && a.getTarget() == p,
                "leviathan : trop de coups, colere contre le fautif");
        a.apaiser();
    }

    /** Un seul leviathan naturel par strate : un second naturel, meme loin, est un doublon. */
    static void unicite(ServerLevel n, AeroLeviathan a) {
        a.naturel(true);
        n.addFreshEntity(a);
        // Only after inscription does the strate registry see it.
        a.inscrire();
        CommandesAtelier.verif(!AeroLeviathan.aucun(n), "leviathan : inscrit au registre de la strate");
        AeroLeviathan b = FauneS9.LEVIATHAN.get().create(n);
        // The second beast is 500 blocks away and is never added to the world, yet it still counts
        // as a duplicate.
        b.moveTo(X + 500, Y, Z);
        b.naturel(true);
        CommandesAtelier.verif(b.doublon(n) && !a.doublon(n),
                "leviathan : un second naturel, meme loin, est un doublon (un seul en S9)");
        b.discard();
        a.discard();
        // Discarding the first beast must free the registry.
        CommandesAtelier.verif(AeroLeviathan.aucun(n), "leviathan : registre libere a sa disparition");
    }
}
