/*
 * Spawns single Virecuviers in large open voids of Strate 12 on a fixed tick schedule, except on
 * Peaceful difficulty. For each non-spectator player under the local cap, tic picks a random
 * column in a ring around them. chercher walks down that column testing each point with espace,
 * and placer checks espace again along with the spacing and cap rules before creating the entity
 * with that point as its home. perche and chercherPerchoir form a separate pair that picks a
 * random solid perch around a centre. The static counters essais and installes count searches and
 * placed entities.
 */
package com.fentetia.hole.faune.s12;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate12.CosseBulle;
import com.fentetia.hole.strate12.RocheFriable;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Virecuviers dans les grands vides de la Strate 12.
 *
 * Un espace assez grand pour tenir le vol est cherché d'abord (dégagé, vide en dessous,
 * des parois à portée), puis le virecuvier y est installé avec ce point pour foyer.
 *
 * Plafond par joueur ; chaque recherche et chaque installation sont comptées.
 */
@EventBusSubscriber(modid = "fentetia")
public final class VirecuviersS12 {

    public static final int PERIODE = 800;
    public static final int DECALAGE = 431;
    public static final int ESPACE = 64;
    public static final int AUTOUR = 128;
    /**
     * Cap on Virecuviers within AUTOUR blocks, checked both around the player in tic and around
     * the chosen point in placer.
     */
    public static final int PLAFOND = 2;

    public static final int DIST_MIN = 32;
    public static final int DIST_MAX = 72;
    /** Profondeur libre minimale sous le point. */
    public static final int VIDE = 5;
    /** Recul horizontal cherché pour trouver le mur. */
    public static final int MURS = 24;
    /** Rayon horizontal de recherche d'un perchoir. */
    public static final int PERCHE_R = 16;

    public static int essais;
    public static int installes;

    private VirecuviersS12() {
    }

    /** Un point assez vaste et dégagé pour tenir le vol, avec au moins deux parois à portée. */
    public static boolean espace(LevelReader level, BlockPos colonne) {
        // Chunks must be loaded 25 blocks around the column, which covers the wall probes that
        // reach out to 24 blocks.
        if (colonne.getY() + 3 > 280 || !level.hasChunksAt(colonne.offset(-25, 0, -25), colonne.offset(25, 0, 25))) {
            return false;
        }
        // This box spans 9 by 5 by 9 blocks around the column's block, and it must have no
        // collision and no liquid.
        AABB boite = new AABB(colonne).inflate(4.0D, 2.0D, 4.0D);
        if (!level.noCollision(boite) || level.containsAnyLiquid(boite)) {
            return false;
        }
        // Holds the free depth below the point as the distance to the first solid or fluid block;
        // it stays -1 when nothing is hit within 40 blocks, so a drop deeper than 40 is rejected
        // as well.
        int plafond = -1;
        for (int dy = 1; dy <= 40; dy++) {
            BlockPos p = colonne.below(dy);
            if (!level.getBlockState(p).getCollisionShape(level, p).isEmpty()
                    || !level.getFluidState(p).isEmpty()) {
                plafond = dy;
                break;
            }
        }
        // Requires at least VIDE blocks of clearance below; the box check has already cleared the
        // first two.
        if (plafond < VIDE) {
            return false;
        }
        int murs = 0;
        // Probes eight directions 45 degrees apart at radii 6, 8, ... 24, counting each direction
        // at most once at its first solid block, so a wall at 6 and another at 20 in the same
        // direction count as one.
        for (int d = 0; d < 8; d++) {
            double angle = d * Math.PI / 4.0D;
            for (int r = 6; r <= MURS; r += 2) {
                BlockPos p = BlockPos.containing(colonne.getX() + 0.5D + Math.cos(angle) * r,
                        colonne.getY(), colonne.getZ() + 0.5D + Math.sin(angle) * r);
                if (!level.getBlockState(p).getCollisionShape(level, p).isEmpty()) {
                    murs++;
                    break;
                }
            }
        }
        return murs >= 2;
    }

    public static boolean perche(LevelReader level, BlockPos n) {
        BlockPos support = n.below();
        // The loaded area covers the support, the body box and the raised box checked below.
        if (!level.hasChunksAt(n.offset(-3, -3, -3), n.offset(3, 4, 3))) {
            return false;
        }
        BlockState sol = level.getBlockState(support);
        // The support must have a sturdy top face, hold no fluid, be neither RocheFriable nor
        // CosseBulle, and have no block entity.
        if (!sol.isFaceSturdy(level, support, Direction.UP) || !level.getFluidState(support).isEmpty()
                || sol.getBlock() instanceof RocheFriable
                || sol.getBlock() instanceof CosseBulle
                || sol.hasBlockEntity()) {
            return false;
        }
        AABB corps = FauneS12.VIRECUVIER.get().getDimensions()
                .makeBoundingBox(n.getX() + 0.5D, n.getY() + 0.01D, n.getZ() + 0.5D);
        // The body, widened by 0.1, must be free, with no liquid from its base to one block under
        // it; the same box raised by 1.5 and widened by 0.3 must also be free and dry, which
        // leaves room above the perch.
        if (!level.noCollision(corps.inflate(0.1D, 0.0D, 0.1D)) || level.containsAnyLiquid(corps.expandTowards(0.0D, -1.0D, 0.0D))
                || !level.noCollision(corps.move(0.0D, 1.5D, 0.0D).inflate(0.3D))
                || level.containsAnyLiquid(corps.move(0.0D, 1.5D, 0.0D))) {
            return false;
        }
        // le support doit border au moins un côté ouvert
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos ouvert = support.relative(d);
            if (level.getBlockState(ouvert).getCollisionShape(level, ouvert).isEmpty() && level.getFluidState(ouvert).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public static @Nullable BlockPos chercherPerchoir(LevelReader level, BlockPos centre, RandomSource rng) {
        List<BlockPos> possibles = new java.util.ArrayList<>();
        for (int dx = -PERCHE_R; dx <= PERCHE_R; dx++) {
            for (int dz = -PERCHE_R; dz <= PERCHE_R; dz++) {
                // Keeps only columns inside the disc of radius PERCHE_R, that is, with dx² + dz²
                // of at most 256.
                if (dx * dx + dz * dz > PERCHE_R * PERCHE_R) {
                    continue;
                }
                BlockPos colonne = centre.offset(dx, 0, dz);
                if (!level.hasChunkAt(colonne)) {
                    continue;
                }
                // Scans from 8 above to 8 below and stops at the first perch found, so each column
                // adds at most one candidate, its highest.
                for (int dy = 8; dy >= -8; dy--) {
                    BlockPos n = colonne.above(dy);
                    if (level.getBlockState(n).isAir() && !level.getBlockState(n.below()).isAir() && perche(level, n)) {
                        possibles.add(n.immutable());
                        break;
                    }
                }
            }
        }
        // Picks uniformly among all candidates and returns null when none was found.
        return possibles.isEmpty() ? null : possibles.get(rng.nextInt(possibles.size()));
    }

    @SubscribeEvent
    public static void tic(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Runs once every 800 ticks, at remainder 431, and never on Peaceful.
        if (!Strates.estS12(level) || level.getGameTime() % PERIODE != DECALAGE
                || level.getDifficulty() == Difficulty.PEACEFUL) {
            return;
        }
        for (ServerPlayer joueur : level.players()) {
            if (joueur.isSpectator()) {
                continue;
            }
            var rng = level.getRandom();
            // The cap is checked before any search, so a capped player causes no chercher call and
            // no increase of essais.
            if (level.getEntitiesOfClass(Virecuvier.class,
                    new AABB(joueur.blockPosition()).inflate(AUTOUR)).size() >= PLAFOND) {
                continue;
            }
            double angle = rng.nextDouble() * Math.PI * 2.0D;
            double distance = DIST_MIN + rng.nextDouble() * (DIST_MAX - DIST_MIN);
            int x = Mth.floor(joueur.getX() + Math.cos(angle) * distance);
            int z = Mth.floor(joueur.getZ() + Math.sin(angle) * distance);
            // Searches from 24 blocks above to 24 below the player's Y; at Y 100 that means 124
            // down to 76, 25 candidates in steps of two.
            BlockPos cible = chercher(level, x, z, joueur.getBlockY() + 24, joueur.getBlockY() - 24);
            if (cible != null) {
                placer(level, cible, rng);
            }
        }
    }

    /** Une descente de haut en bas, par pas de deux : le premier point spacieux convenant. */
    public static @Nullable BlockPos chercher(LevelReader level, int x, int z, int apogee, int abaisse) {
        // Counts calls, not candidate positions.
        essais++;
        // The start is capped at 276 so that the first candidate passes espace's limit on Y + 3
        // (276 + 3 = 279, within 280).
        for (int y = Math.min(apogee, 276); y >= abaisse; y -= 2) {
            BlockPos candidat = new BlockPos(x, y, z);
            if (espace(level, candidat)) {
                return candidat;
            }
        }
        return null;
    }

    public static @Nullable Virecuvier placer(ServerLevel level, BlockPos pied, RandomSource rng) {
        // espace is rechecked here, so a point from any caller must pass the same test as in
        // chercher; after that, no Virecuvier may be within ESPACE blocks and fewer than PLAFOND
        // may be within AUTOUR.
        if (!espace(level, pied)
                || !level.getEntitiesOfClass(Virecuvier.class, new AABB(pied).inflate(ESPACE)).isEmpty()
                || level.getEntitiesOfClass(Virecuvier.class, new AABB(pied).inflate(AUTOUR)).size() >= PLAFOND) {
            return null;
        }
        Virecuvier virecuvier = FauneS12.VIRECUVIER.get().create(level);
        if (virecuvier == null) {
            return null;
        }
        // The home is the block position itself, while the entity stands at the block's horizontal
        // centre and at its exact Y.
        virecuvier.foyer(pied);
        virecuvier.moveTo(pied.getX() + 0.5D, pied.getY(), pied.getZ() + 0.5D,
                rng.nextFloat() * 360.0F, 0.0F);
        virecuvier.finalizeSpawn(level, level.getCurrentDifficultyAt(pied), MobSpawnType.NATURAL, null);
        level.addFreshEntity(virecuvier);
        // Counts placed entities; a null return leaves it unchanged.
        installes++;
        return virecuvier;
    }
}
