package com.fentetia.hole.faune.plumobulle;

import com.fentetia.hole.ile.IleAbysse;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Régulateur de population des plumobulles autour de l'île de l'Abysse : toutes les
 * 100 ticks, si un joueur est à portée et que le puits compte moins de QUOTA
 * plumobulles, en fait apparaître une dans la colonne du puits.
 */
@EventBusSubscriber(modid = "fentetia")
public final class PopulationPlumobulle {

    public static final int QUOTA = 4;
    /** Coupe les apparitions. */
    public static boolean actif = true;

    private PopulationPlumobulle() {}

    @SubscribeEvent
    public static void tick(LevelTickEvent.Post e) {
        if (!actif) return;
        if (!(e.getLevel() instanceof ServerLevel sl)) return;
        // Runs once every 100 game ticks, and only in the overworld.
        if (sl.dimension() != Level.OVERWORLD || sl.getGameTime() % 100 != 0) return;
        IleAbysse ile = IleAbysse.actuelle();
        if (ile == null) return;

        // Quelqu'un descend ?
        double portee = 448.0;
        // Only horizontal distance counts, compared as squares: a player at any height within 448
        // blocks of the centre qualifies.
        boolean joueur = sl.players().stream().anyMatch(p ->
            Mth.square(p.getX() - ile.cx) + Mth.square(p.getZ() - ile.cz) < portee * portee);
        if (!joueur) return;

        // Combien déjà en orbite ?
        AABB puits = new AABB(ile.cx - 280, -64, ile.cz - 280,
                ile.cx + 280, 103, ile.cz + 280);
        // Every plumobulle in the 560-block-wide box counts toward the quota. Each run adds at
        // most one.
        if (sl.getEntities(Plumobulles.TYPE.get(), puits, x -> true).size() >= QUOTA) return;

        RandomSource r = sl.random;
        // Jusqu'à six tentatives dans la colonne, sur un anneau autour du centre,
        // entre y=-16 et y=43.
        for (int essai = 0; essai < 6; essai++) {
            double angle = r.nextDouble() * (float) (Math.PI * 2);
            // The radius runs from 75 to 160 and y from -16 to 43, so every candidate falls inside
            // the counting box above.
            double rayon = 75 + r.nextDouble() * 85;
            double x = ile.cx + Math.cos(angle) * rayon;
            double z = ile.cz + Math.sin(angle) * rayon;
            double y = -16 + r.nextDouble() * 59;
            BlockPos pos = BlockPos.containing(x, y, z);
            // Unloaded chunks are skipped rather than loaded, and the skipped try still counts
            // toward the six.
            if (!sl.hasChunkAt(pos)) continue;
            Plumobulle p = Plumobulles.TYPE.get().create(sl);
            if (p == null) return;
            p.moveTo(x, y, z, r.nextFloat() * 360f, 0);
            // The spot needs two blocks of free space around the hitbox. A rejected entity is
            // discarded and never added.
            if (sl.noCollision(p, p.getBoundingBox().inflate(2))) {
                p.finalizeSpawn(sl, sl.getCurrentDifficultyAt(pos), MobSpawnType.EVENT, null);
                sl.addFreshEntity(p);
                return;
            }
            p.discard();
        }
    }
}
