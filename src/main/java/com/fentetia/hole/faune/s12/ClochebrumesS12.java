/*
 * Periodically spawns small groups of Clochebrume above pools in Strate 12, around each player. On
 * the server tick, tic picks a random point 24 to 64 blocks from every non-spectator player and
 * checks that the chunks are loaded and the local cap is not reached. It then hands the surface
 * found by BassinsS12.surface to placer, which checks spacing and the cap again and tries random
 * floating spots that niche must accept. The static counters groupes and installees are shared by
 * all calls and only grow.
 */
package com.fentetia.hole.faune.s12;

import com.fentetia.hole.strate.Strates;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Installation périodique des Clochebrumes au-dessus des bassins de la
 * Strate 12, autour des joueurs, avec un plafond local.
 */
@EventBusSubscriber(modid = "fentetia")
public final class ClochebrumesS12 {

    private ClochebrumesS12() {}

    /**
     * tic acts only when game time mod 900 equals 557. The 900 here and CuivargotsS12's 1200 share
     * a gcd of 300, and 557 and 701 leave 257 and 101 modulo 300, so the two spawners never run on
     * the same tick.
     */
    public static final int PERIODE = 900;
    public static final int DECALAGE = 557;
    public static final int ESPACE = 64;
    public static final int AUTOUR = 96;
    public static final int PLAFOND = 5;
    public static final int MIN = 2, MAX = 3;
    public static final int DIST_MIN = 24, DIST_MAX = 64;
    public static final int H_MIN = 4, H_MAX = 7;
    public static final int HAUT = 10;

    /**
     * Group size is drawn uniformly from this table: two with probability 2/3 and three with 1/3,
     * before the cap cuts it down.
     */
    private static final int[] TAILLES = { 2, 2, 3 };

    /** Position libre dont le premier bloc plein en dessous est un bassin, entre 3 et 11 blocs plus bas. */
    public static boolean niche(LevelReader level, BlockPos p) {
        if (!level.getBlockState(p).getCollisionShape(level, p).isEmpty()
                || !level.getFluidState(p).isEmpty())
            return false;
        for (int dy = 1; dy <= HAUT + 1; dy++) {
            BlockPos pp = p.below(dy);
            if (!level.hasChunkAt(pp)) return false;
            boolean libre = level.getBlockState(pp).getCollisionShape(level, pp).isEmpty()
                    && level.getFluidState(pp).isEmpty();
            // Requiring dy >= 3 leaves at least two free blocks between spot and floor. A floor at
            // dy 2 fails even if it is a bassin, and a floor at dy 7 passes only if
            // Nenupizard.bassin accepts it.
            if (!libre)
                return dy >= 3 && Nenupizard.bassin(level, pp);
        }
        return false;
    }

    @SubscribeEvent
    public static void tic(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!Strates.estS12(level) || level.getGameTime() % PERIODE != DECALAGE) return;
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) continue;
            RandomSource rng = level.getRandom();
            double a = rng.nextDouble() * Math.PI * 2.0;
            // The offset is polar, with the angle in [0, 2π) and the radius in [24, 64). For
            // example, angle 0 with radius 40 puts the point 40 blocks toward +x from the player.
            double r = DIST_MIN + rng.nextDouble() * (DIST_MAX - DIST_MIN);
            int x = Mth.floor(player.getX() + Math.cos(a) * r);
            int z = Mth.floor(player.getZ() + Math.sin(a) * r);
            if (!level.hasChunksAt(new BlockPos(x - 20, 0, z - 20), new BlockPos(x + 20, 0, z + 20)))
                continue;
            // Plafond local autour du joueur.
            if (level.getEntitiesOfClass(Clochebrume.class, new AABB(player.blockPosition())
                    .inflate(AUTOUR)).size() >= PLAFOND)
                continue;
            BlockPos s = BassinsS12.surface(level, x, z, player.getBlockY() + 32, player.getBlockY() - 48);
            if (s != null) placer(level, s, rng);
        }
    }

    public static int groupes;
    public static int installees;

    /**
     * This public entry checks every condition itself, so it can be called directly with any
     * surface. It returns only the mobs actually added, and the list is empty on any rejection.
     */
    public static List<Clochebrume> placer(ServerLevel level, BlockPos surface, RandomSource rng) {
        List<Clochebrume> placees = new ArrayList<>();
        if (!level.hasChunksAt(surface.offset(-20, 0, -20), surface.offset(20, 0, 20))) return placees;
        // Pas de nouveau groupe trop près d'un autre.
        if (!Nenupizard.bassin(level, surface)
                || !level.getEntitiesOfClass(Clochebrume.class, new AABB(surface)
                        .inflate(ESPACE)).isEmpty())
            return placees;
        int existants = level.getEntitiesOfClass(Clochebrume.class, new AABB(surface)
                .inflate(AUTOUR)).size();
        if (existants >= PLAFOND) return placees;
        // Example: with four already present and a drawn size of 3, min(3, 5 - 4) gives a single
        // mob.
        int cible = Math.min(TAILLES[rng.nextInt(TAILLES.length)], PLAFOND - existants);
        for (int i = 0; i < cible; i++) {
            Clochebrume miasme = FauneS12.CLOCHEBRUME.get().create(level);
            if (miasme == null) break;
            // Each mob gets up to 16 attempts. If all of them fail, the created entity is never
            // added and the loop goes on to the next one.
            for (int essai = 0; essai < 16; essai++) {
                Vec3 c = new Vec3(surface.getX() + 0.5 + rng.nextInt(9) - 4,
                        surface.getY() + 1 + H_MIN + rng.nextDouble() * (H_MAX - H_MIN),
                        surface.getZ() + 0.5 + rng.nextInt(9) - 4);
                BlockPos cb = BlockPos.containing(c);
                boolean prox = false;
                // A squared distance below 4 keeps each new mob at least 2 blocks from those
                // already placed in this call.
                for (Clochebrume o : placees) prox |= o.position().distanceToSqr(c) < 4;
                if (prox || !miasme.libre(c) || !niche(level, cb)) continue;
                miasme.moveTo(c.x, c.y, c.z, rng.nextFloat() * 360, 0);
                miasme.foyer(cb);
                miasme.finalizeSpawn(level, level.getCurrentDifficultyAt(cb), MobSpawnType.NATURAL, null);
                level.addFreshEntity(miasme);
                placees.add(miasme);
                installees++;
                break;
            }
        }
        if (!placees.isEmpty()) groupes++;
        return placees;
    }
}
