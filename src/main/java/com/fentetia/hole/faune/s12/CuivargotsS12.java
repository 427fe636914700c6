/*
 * Periodically spawns one or two Cuivargot on the banks of Strate 12 pools around each player. tic
 * fires when game time mod 1200 equals 701 and picks a point 24 to 64 blocks from each
 * non-spectator player. It checks loaded chunks and a cap of four inside a 96-block box, then
 * passes the surface from BassinsS12.surface to placer. placer gathers bank blocks accepted by
 * Cuivargot.berge around that surface, places mobs on random ones and tallies the shared counters.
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
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Installation périodique des Cuivargots sur les berges des bassins de la
 * Strate 12, autour des joueurs, avec un plafond local.
 */
@EventBusSubscriber(modid = "fentetia")
public final class CuivargotsS12 {

    private CuivargotsS12() {}

    public static final int PERIODE = 1200;
    public static final int DECALAGE = 701;
    public static final int ESPACE = 48;
    public static final int AUTOUR = 96;
    public static final int PLAFOND = 4;
    public static final int MIN = 1, MAX = 2;
    public static final int DIST_MIN = 24, DIST_MAX = 64;
    /**
     * PRES = 6 makes the bank search a 13-by-13 square of columns centred on the surface.
     */
    public static final int PRES = 6;

    /**
     * Group size is one with probability 2/3 and two with 1/3, then limited by PLAFOND minus the
     * mobs already nearby.
     */
    private static final int[] TAILLES = { 1, 1, 2 };

    @SubscribeEvent
    public static void tic(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!Strates.estS12(level) || level.getGameTime() % PERIODE != DECALAGE) return;
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) continue;
            RandomSource rng = level.getRandom();
            double a = rng.nextDouble() * Math.PI * 2.0;
            double r = DIST_MIN + rng.nextDouble() * (DIST_MAX - DIST_MIN);
            int x = Mth.floor(player.getX() + Math.cos(a) * r);
            int z = Mth.floor(player.getZ() + Math.sin(a) * r);
            if (!level.hasChunksAt(new BlockPos(x - 20, 0, z - 20), new BlockPos(x + 20, 0, z + 20)))
                continue;
            if (level.getEntitiesOfClass(Cuivargot.class, new AABB(player.blockPosition())
                    .inflate(AUTOUR)).size() >= PLAFOND)
                continue;
            BlockPos s = BassinsS12.surface(level, x, z, player.getBlockY() + 32, player.getBlockY() - 48);
            if (s != null) placer(level, s, rng);
        }
    }

    public static int groupes;
    public static int installes;

    public static List<Cuivargot> placer(ServerLevel level, BlockPos surface, RandomSource rng) {
        List<Cuivargot> places = new ArrayList<>();
        if (!level.hasChunksAt(surface.offset(-20, 0, -20), surface.offset(20, 0, 20))) return places;
        // A surface is rejected if Nenupizard.bassin refuses it or if a Cuivargot is already
        // inside the ESPACE box, which keeps groups apart.
        if (!Nenupizard.bassin(level, surface)
                || !level.getEntitiesOfClass(Cuivargot.class, new AABB(surface)
                        .inflate((double) ESPACE)).isEmpty())
            return places;
        int existants = level.getEntitiesOfClass(Cuivargot.class, new AABB(surface)
                .inflate(AUTOUR)).size();
        if (existants >= PLAFOND) return places;
        int cible = Math.min(TAILLES[rng.nextInt(TAILLES.length)], PLAFOND - existants);
        List<BlockPos> rivages = new ArrayList<>();
        // Each column is scanned from 4 above to 2 below the surface, keeping only the highest
        // block berge accepts, so each column adds at most one candidate.
        for (int ox = -PRES; ox <= PRES; ox++)
            for (int oz = -PRES; oz <= PRES; oz++)
                for (int oy = 4; oy >= -2; oy--) {
                    BlockPos b = surface.offset(ox, oy, oz);
                    if (Cuivargot.berge(level, b)) { rivages.add(b); break; }
                }
        for (int i = 0; i < cible && !rivages.isEmpty(); i++) {
            Cuivargot fondeur = FauneS12.CUIVARGOT.get().create(level);
            if (fondeur == null) break;
            List<BlockPos> permis = new ArrayList<>();
            for (BlockPos b : rivages) {
                boolean prox = false;
                // A bank is excluded when its distSqr to a placed mob is below 4. A bank
                // diagonally adjacent (distSqr 2) is refused, while one two blocks away in a
                // straight line (distSqr 4) is kept.
                for (Cuivargot o : places) prox |= o.blockPosition().distSqr(b) < 4;
                if (!prox) permis.add(b);
            }
            // If every bank is too close, the rest of the target count is abandoned.
            if (permis.isEmpty()) break;
            BlockPos on = permis.get(rng.nextInt(permis.size()));
            // The mob stands at the block's centre at that block's own y, so the chosen bank is
            // the block it occupies.
            fondeur.moveTo(on.getX() + 0.5, on.getY(), on.getZ() + 0.5, rng.nextFloat() * 360, 0);
            fondeur.foyer(on);
            fondeur.finalizeSpawn(level, level.getCurrentDifficultyAt(on), MobSpawnType.NATURAL, null);
            level.addFreshEntity(fondeur);
            places.add(fondeur);
            installes++;
        }
        // groupes counts only the calls that placed at least one mob.
        if (!places.isEmpty()) groupes++;
        return places;
    }
}
