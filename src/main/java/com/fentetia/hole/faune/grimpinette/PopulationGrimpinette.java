/*
 * Spawns grimpinettes around players at regular intervals. On each post-tick of the server
 * overworld, every 200 game ticks, each non-spectator player is checked against their column of
 * the current IleAbysse. If the column qualifies, peupler tries to place one grimpinette near that
 * player. peupler counts the existing ones in a box around the player and picks random points 10
 * to 32 blocks away. For each point, chercher samples nearby free cells for one with a usable
 * support face, returning the cell through a one-slot array. poser then creates the entity,
 * attaches it to that face and adds it to the level.
 */
package com.fentetia.hole.faune.grimpinette;

import com.fentetia.hole.ile.IleAbysse;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber(modid = "fentetia")
public final class PopulationGrimpinette {

    private PopulationGrimpinette() {}

    /** Nombre maximal de grimpinettes dans la zone autour d'un joueur. */
    public static final int QUOTA = 5;
    /**
     * Public mutable switch checked first in tick; clearing it stops the periodic spawning, but
     * peupler can still be called directly.
     */
    public static boolean actif = true;

    @SubscribeEvent
    public static void tick(LevelTickEvent.Post e) {
        if (!actif) return;
        if (!(e.getLevel() instanceof ServerLevel level)) return;
        // 200 ticks is 10 seconds at the standard 20 ticks per second.
        if (level.dimension() != Level.OVERWORLD || level.getGameTime() % 200 != 0) return; // toutes les 10 s
        IleAbysse ile = IleAbysse.actuelle();
        if (ile == null) return;
        for (ServerPlayer p : level.players()) {
            if (p.isSpectator()) continue;
            IleAbysse.Colonne c = ile.colonne(p.getX(), p.getZ());
            // A column with c.st() below 1.45 counts as hole. Otherwise the player is handled only
            // if c.s() is below 0.95. For example, st 2.0 and s 0.5 gives a non-hole spawn, while
            // st 2.0 and s 1.0 skips the player.
            boolean trou = c.st() < 1.45;
            if (!trou && !(c.s() < 0.95)) continue;
            // Asking for n = 1 means at most one grimpinette per player per pass.
            peupler(level, p.blockPosition(), trou, 1);
        }
    }

    /**
     * Place jusqu'à {@code n} grimpinettes autour de {@code centre} en respectant le quota.
     * Renvoie le nombre posé.
     */
    public static int peupler(ServerLevel level, BlockPos centre, boolean trou, int n) {
        // A single-block box inflated by 48 on every side gives a 97-block cube centred on the
        // player.
        AABB zone = new AABB(centre).inflate(48);
        int existantes = level.getEntities(Grimpinettes.TYPE.get(), zone, x -> true).size();
        int poses = 0;
        RandomSource r = level.random;
        // Stops at 24 attempts, at n placed, or when the count reaches QUOTA. For example, with 4
        // already present and n = 3, only one can be placed.
        for (int essai = 0; essai < 24 && poses < n && existantes + poses < QUOTA; essai++) {
            // The horizontal distance d lies in [10, 32). The int casts truncate toward zero, and
            // the vertical offset is −12 to +12.
            double a = r.nextDouble() * Math.PI * 2, d = 10 + r.nextDouble() * 22;
            BlockPos p = centre.offset((int) (Math.cos(a) * d), r.nextInt(25) - 12, (int) (Math.sin(a) * d));
            if (!level.hasChunkAt(p)) continue;
            // Rejects points within 8 blocks of a player, so nothing appears right beside anyone.
            if (level.getNearestPlayer(p.getX(), p.getY(), p.getZ(), 8, false) != null) continue;
            // One-slot array used as an out-parameter; chercher writes the chosen cell into it.
            BlockPos[] cellule = new BlockPos[1];
            Direction appui = chercher(level, p, trou, r, cellule);
            if (appui != null && poser(level, cellule[0], appui, MobSpawnType.EVENT) != null) poses++;
        }
        return poses;
    }

    /**
     * Cherche une cellule libre à portée + une face d'appui. Hors trou, le sol passe d'abord ;
     * dans le trou, le sol ne sert qu'en dernier recours.
     */
    @Nullable
    public static Direction chercher(ServerLevel level, BlockPos p, boolean trou, RandomSource r, BlockPos[] sortie) {
        // First downward-support cell seen while in the hole. It is returned only if all 60
        // samples find nothing better.
        Direction cast = null;
        BlockPos cellCast = null;
        for (int v = 0; v < 60; v++) {
            // Each axis offset ranges from −4 to 4, giving a 9×9×9 sampling cube around p.
            BlockPos q = p.offset(r.nextInt(9) - 4, r.nextInt(9) - 4, r.nextInt(9) - 4);
            if (!level.hasChunkAt(q) || !Grimpinette.libre(level, q) || level.getBlockState(q).liquid()) continue;
            // In the hole, a random horizontal face is tried first, then UP, then DOWN. Outside
            // it, DOWN comes first.
            Direction[] ordre = trou
                    ? new Direction[]{Direction.from2DDataValue(r.nextInt(4)), Direction.UP, Direction.DOWN}
                    : new Direction[]{Direction.DOWN, Direction.from2DDataValue(r.nextInt(4)), Direction.UP};
            for (Direction d : ordre) {
                if (!Grimpinette.appuiOk(level, q, d)) continue;
                if (d == Direction.DOWN && trou) {
                    if (cast == null) { cast = d; cellCast = q; }
                    continue;
                }
                sortie[0] = q;
                return d;
            }
        }
        // If no cell was found, sortie[0] is null and null is returned; peupler checks appui
        // before using the cell.
        sortie[0] = cellCast;
        return cast;
    }

    /** Pose une grimpinette accrochée à {@code appui} à la cellule {@code cell}. */
    @Nullable
    public static Grimpinette poser(ServerLevel level, BlockPos cell, Direction appui, MobSpawnType type) {
        Grimpinette g = Grimpinettes.TYPE.get().create(level);
        // create can return null, in which case nothing is placed and peupler does not count it.
        if (g == null) return null;
        // Keeps cap perpendicular to appui. A vertical appui gets a random horizontal cap; a
        // horizontal appui gets UP or its clockwise neighbour, e.g. NORTH gives EAST.
        Direction cap = appui.getAxis() == Direction.Axis.Y
                ? Direction.from2DDataValue(level.random.nextInt(4))
                : (level.random.nextBoolean() ? Direction.UP : appui.getClockWise());
        // Centred on the cell in X and Z, standing at the cell's floor, with a random yaw.
        g.moveTo(cell.getX() + 0.5, cell.getY(), cell.getZ() + 0.5, level.random.nextFloat() * 360F, 0F);
        g.finalizeSpawn(level, level.getCurrentDifficultyAt(cell), type, null);
        g.accrocher(cell, appui, cap);
        // The entity joins the level only after being positioned, finalized and attached.
        level.addFreshEntity(g);
        return g;
    }
}
