/*
 * Spawns herds of Lotaceratops on dry, solid ground in Strate 12 on a fixed tick schedule. For
 * each non-spectator player, tic picks a random column in a ring around them. placer then finds
 * the highest valid floor in that column with fond, which scans downward and tests each block with
 * sol. Every member is built and checked before any is added, so a herd appears with at least two
 * members or not at all. The static counter installes goes up once for each herd added.
 */
package com.fentetia.hole.faune.s12;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate12.Acide;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Lotaceratops en troupeaux au fond de la Strate 12.
 *
 * Ils apparaissent par troupeaux, jamais solitaires, sur un sol solide et sec trouvé
 * autour du joueur.
 */
@EventBusSubscriber(modid = "fentetia")
public final class TroupeauxS12 {

    public static final int PERIODE = 300;
    public static final int MIN = 2;
    public static final int MAX = 4;
    public static final int ESPACE = 48;
    public static final int AUTOUR = 96;
    /**
     * Cap on Lotaceratops counted within AUTOUR blocks of the player; tic checks it before calling
     * placer for that player.
     */
    public static final int PLAFOND = 12;

    public static final int DIST_MIN = 28;
    public static final int DIST_MAX = 64;
    public static final int SOL_MAX = 34;

    public static int installes;

    private TroupeauxS12() {
    }

    public static boolean sol(LevelReader level, BlockPos colonne) {
        // Accepts only Y in (-63, 35]; fond's scan, from at most 35 down to -62, stays inside that
        // range.
        if (colonne.getY() > 35 || colonne.getY() <= -63) {
            return false;
        }
        BlockPos en = colonne.below();
        var sol = level.getBlockState(en);
        // The block below must have a sturdy top face and hold no fluid or acid, and both the
        // column block and the one above must be passable and dry, which gives two blocks of
        // headroom.
        return sol.isFaceSturdy(level, en, Direction.UP)
                && level.getFluidState(en).isEmpty()
                && !Acide.acide(level.getFluidState(en))
                && level.getBlockState(colonne).getCollisionShape(level, colonne).isEmpty()
                && level.getFluidState(colonne).isEmpty()
                && level.getBlockState(colonne.above()).getCollisionShape(level, colonne.above()).isEmpty()
                && level.getFluidState(colonne.above()).isEmpty();
    }

    @Nullable
    public static BlockPos fond(LevelReader level, int x, int z, int depuisY) {
        // Scans top down from depuisY capped at 35, so the first hit is the highest floor;
        // placer's depuisY of 40 starts the scan at 35.
        for (int y = Math.min(depuisY, 35); y > -63; y--) {
            var pos = new BlockPos(x, y, z);
            if (sol(level, pos)) {
                return pos;
            }
        }
        return null;
    }

    @SubscribeEvent
    public static void tic(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Runs once every 300 game ticks, on the tick whose remainder is 37.
        if (!Strates.estS12(level) || level.getGameTime() % PERIODE != 37) {
            return;
        }
        for (ServerPlayer joueur : level.players()) {
            if (joueur.isSpectator()) {
                continue;
            }
            var rng = level.getRandom();
            double angle = rng.nextDouble() * Math.PI * 2.0;
            // The distance is uniform in [28, 64), so the chosen column lies in a ring around the
            // player.
            double distance = DIST_MIN + rng.nextDouble() * (DIST_MAX - DIST_MIN);
            int x = Mth.floor(joueur.getX() + Math.cos(angle) * distance);
            int z = Mth.floor(joueur.getZ() + Math.sin(angle) * distance);
            // Only the chunk that holds the target column is checked here.
            if (level.hasChunkAt(new BlockPos(x, 0, z))) {
                if (level.getEntitiesOfClass(Lotaceratops.class,
                        new AABB(joueur.blockPosition()).inflate(AUTOUR)).size() >= PLAFOND) {
                    continue;
                }
                placer(level, x, z, rng);
            }
        }
    }

    /**
     * Un troupeau complet autour du sol trouvé sous la colonne ; rien n'est ajouté si moins
     * de deux membres trouvent leur place.
     */
    public static List<Lotaceratops> placer(ServerLevel level, int x, int z, RandomSource rng) {
        List<Lotaceratops> troupeau = new ArrayList<>();
        BlockPos centre = fond(level, x, z, 40);
        if (centre == null
                || !level.getEntitiesOfClass(Lotaceratops.class,
                new AABB(centre).inflate(ESPACE)).isEmpty()) {
            return troupeau;
        }

        // Herd size is uniform between MIN and MAX inclusive: 2, 3 or 4.
        int tailleReelle = MIN + rng.nextInt(MAX - MIN + 1);
        // données de groupe partagées par tout le troupeau
        SpawnGroupData composition = new Lotaceratops.Troupeau(centre);
        // Gives four attempts per wanted member, e.g. 12 tries for a herd of 3; the first try uses
        // the centre itself, later ones use a random offset of -4 to 4 on each axis.
        for (int i = 0; i < tailleReelle * 4 && troupeau.size() < tailleReelle; i++) {
            int px = centre.getX() + (i == 0 ? 0 : rng.nextInt(9) - 4);
            int pz = centre.getZ() + (i == 0 ? 0 : rng.nextInt(9) - 4);
            BlockPos sol = fond(level, px, pz, centre.getY() + 3);
            // Floors are searched from three blocks above the centre and kept only within three
            // blocks of its height, which keeps the herd on one level.
            if (sol == null || Math.abs(sol.getY() - centre.getY()) > 3) {
                continue;
            }
            Lotaceratops ciseles = FauneS12.LOTACERATOPS.get().create(level);
            if (ciseles == null) {
                break;
            }
            ciseles.moveTo(sol.getX() + 0.5, sol.getY(), sol.getZ() + 0.5, rng.nextFloat() * 360.0F, 0.0F);
            // A member whose box collides or touches liquid is discarded, and that attempt is used
            // up.
            if (!level.noCollision(ciseles) || level.containsAnyLiquid(ciseles.getBoundingBox())) {
                ciseles.discard();
                continue;
            }
            // The group data returned by each finalizeSpawn is passed to the next one, so the
            // whole herd shares the Troupeau built around the centre.
            composition = ciseles.finalizeSpawn(level, level.getCurrentDifficultyAt(sol),
                    MobSpawnType.NATURAL, composition);
            troupeau.add(ciseles);
        }
        // No member has been added to the level before this check, so a failed herd places
        // nothing.
        if (troupeau.size() < 2) {
            troupeau.clear();
            return troupeau;
        }
        for (Lotaceratops ciseles : troupeau) {
            level.addFreshEntity(ciseles);
        }
        // Counts herds, not members.
        installes++;
        return troupeau;
    }
}
