package com.fentetia.hole.faune.s12;

import com.fentetia.hole.strate.Strates;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Sème les Nénupizards de la S12 dans des bassins autour de chaque joueur, toutes les 20 s :
 * au plus {@link #PLAFOND} dans un rayon de {@link #AUTOUR} blocs, et deux placements jamais à
 * moins de {@link #ESPACE} blocs.
 */
@EventBusSubscriber(modid = "fentetia")
public final class BassinsS12 {

    private BassinsS12() {}

    /**
     * 400 ticks, or 20 s at 20 ticks per second.
     */
    public static final int PERIODE = 20 * 20;
    public static final int ESPACE = 20; // bloc : pas de Nénupizard collés
    public static final int AUTOUR = 80; // rayon sur lequel le plafond est compté
    public static final int PLAFOND = 5;
    public static final int DIST_MIN = 20;
    public static final int DIST_MAX = 56;

    public static int installes;

    /**
     * La surface d'une colonne : en descendant, le premier bloc non libre situé sous du vide,
     * s'il est un bassin ; sinon {@code null}.
     */
    @Nullable
    public static BlockPos surface(LevelReader level, int x, int z, int ceilY, int minY) {
        boolean vide = false;
        for (int y = Math.min(ceilY, level.getMaxBuildHeight() - 1); y >= Math.max(minY, level.getMinBuildHeight()); y--) {
            BlockPos p = new BlockPos(x, y, z);
            // A fluid block has no collision but does not count as free, so a water surface is the
            // first non-free block found.
            boolean air = level.getBlockState(p).getCollisionShape(level, p).isEmpty()
                    && level.getFluidState(p).isEmpty();
            if (air) {
                vide = true;
            } else if (vide) {
                return Nenupizard.bassin(level, p) ? p : null;
            }
        }
        return null;
    }

    @SubscribeEvent
    public static void tic(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !Strates.estS12(level)
                || level.getGameTime() % PERIODE != 211) return;
        for (ServerPlayer joueur : level.players()) {
            if (joueur.isSpectator()) continue;
            RandomSource r = level.getRandom();
            double angle = r.nextDouble() * Math.PI * 2;
            // Target distance lies in [20, 56) blocks from the player.
            double dist = DIST_MIN + r.nextDouble() * (DIST_MAX - DIST_MIN);
            int x = Mth.floor(joueur.getX() + Math.cos(angle) * dist);
            int z = Mth.floor(joueur.getZ() + Math.sin(angle) * dist);
            // Only the column's chunk matters here. An unloaded chunk is skipped rather than read,
            // so the probe never loads it.
            if (!level.hasChunkAt(new BlockPos(x, 0, z))) continue;
            // The cap is counted around the player, not around the target column, in a cube
            // reaching 80 blocks in every axis.
            if (level.getEntitiesOfClass(Nenupizard.class, new AABB(joueur.blockPosition()).inflate(AUTOUR)).size() >= PLAFOND)
                continue;
            // The search runs from 24 blocks above down to 48 blocks below the player's feet.
            BlockPos bassin = surface(level, x, z, joueur.getBlockY() + 24, joueur.getBlockY() - 48);
            if (bassin != null) placer(level, bassin, r);
        }
    }

    /** Sème un Nénupizard à {@code bassin} si c'est un bassin et qu'aucun autre n'est trop proche. */
    @Nullable
    public static Nenupizard placer(ServerLevel level, BlockPos bassin, RandomSource r) {
        // Both rules are checked again here, so a direct call to this public method still respects
        // the basin and the 20-block spacing.
        if (!Nenupizard.bassin(level, bassin)
                || !level.getEntitiesOfClass(Nenupizard.class, new AABB(bassin).inflate(ESPACE)).isEmpty()) return null;
        Nenupizard n = FauneS12.NENUPIZARD.get().create(level);
        // The entity type may return null; nothing is counted then.
        if (n == null) return null;
        n.moveTo(bassin.getX() + 0.5, bassin.getY() + 0.5, bassin.getZ() + 0.5, r.nextFloat() * 360, 0);
        n.finalizeSpawn(level, level.getCurrentDifficultyAt(bassin), MobSpawnType.NATURAL, null);
        level.addFreshEntity(n);
        installes++;
        return n;
    }
}
