/*
 * Adds Gouttelin entities near players, on post ticks of levels that Strates.estS13 accepts. Once
 * per PERIODE, tic sends each non-spectator player to tour, which picks a random point 20 to 52
 * blocks away horizontally and asks place for a standing spot. If place finds one, groupe counts
 * the Gouttelins already nearby, asks permis for spacing and the cap, and spawns up to three
 * around that spot. The shared static counters essais and installes record every attempt and every
 * entity added.
 */
package com.fentetia.hole.faune.s13;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate13.FoudreS13;
import com.fentetia.hole.strate13.Orage;
import com.fentetia.hole.strate13.TerrainStrate13;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * INSTALLATEUR DE GOUTTELINS — à intervalle fixe, tente de poser un petit
 * groupe (jusqu'à GROUPE_MAX) de Gouttelins autour de chaque joueur de la
 * strate 13, sur une roche exposée au ciel dans une ravine.
 * Au plus PLAFOND Gouttelins dans AUTOUR blocs, jamais à moins de ESPACE
 * blocs d'un Gouttelin déjà là.
 */
@EventBusSubscriber(modid = "fentetia")
public final class GouttelinsS13 {
    private GouttelinsS13() {}

    /**
     * 45 * 20 = 900 ticks between rounds.
     */
    public static final int PERIODE = 45 * 20;
    /**
     * The remainder that fires a round: with game time 1337, 1337 % 900 = 437, so it runs.
     */
    public static final int DECALAGE = 437;
    public static final int DIST_MIN = 20;
    public static final int DIST_MAX = 52;
    public static final int GROUPE_MAX = 3;
    public static final int PLAFOND = 6;
    public static final int AUTOUR = 96;
    public static final int ESPACE = 28; // distance minimale à un Gouttelin existant

    /**
     * Static and shared by every level, never reset here; essais grows once per tour and installes
     * once per entity added.
     */
    public static int essais;
    public static int installes;

    @SubscribeEvent
    public static void tic(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !Strates.estS13(level)) return;
        if (level.getGameTime() % PERIODE != DECALAGE) return;
        for (ServerPlayer joueur : level.players()) {
            if (joueur.isSpectator()) continue;
            tour(level, joueur.position(), level.getRandom());
        }
    }

    public static void tour(ServerLevel level, Vec3 centre, RandomSource random) {
        double angle = random.nextDouble() * Math.PI * 2.0;
        // The distance is uniform between DIST_MIN and DIST_MAX, so the spot is never right beside
        // the player.
        double distance = DIST_MIN + random.nextDouble() * (DIST_MAX - DIST_MIN);
        int x = Mth.floor(centre.x + Math.cos(angle) * distance);
        int z = Mth.floor(centre.z + Math.sin(angle) * distance);
        essais++;

        // The column is scanned from 24 blocks above the player's feet down toward 48 below.
        BlockPos site = place(level, x, z, Mth.floor(centre.y) + 24, Mth.floor(centre.y) - 48);
        if (site == null) return;
        groupe(level, site, random);
    }

    /** Le site : la première roche en descendant, DEGAGE blocs libres sans
        fluide dessus, exposée au ciel, dans une ravine assez marquée. */
    @Nullable
    public static BlockPos place(ServerLevel level, int x, int z, int hHaut, int hBas) {
        // Columns whose surrounding chunks are not loaded are rejected rather than loaded.
        if (!level.hasChunksAt(new BlockPos(x - 8, 0, z - 8), new BlockPos(x + 8, 0, z + 8))) return null;
        TerrainStrate13 terre = TerrainStrate13.actuel();
        // With no current TerrainStrate13, the arrivee and ravine checks are skipped entirely.
        if (terre != null) {
            Orage.Col c = terre.orage.col(x, z);
            if (c.arrivee || c.ravine < RAVINE_MIN) return null;
        }

        BlockPos.MutableBlockPos cur = new BlockPos.MutableBlockPos();
        // The top is capped at 290, and the strict comparison means the lower bound itself is
        // never examined.
        for (int y = Math.min(hHaut, 290); y > Math.max(hBas, level.getMinBuildHeight()); y--) {
            BlockState sol = level.getBlockState(cur.set(x, y, z));
            if (!FaucheuxS13.roche(sol)) {
                // un bloc solide qui n'est pas de la roche bloque la colonne
                if (!sol.getCollisionShape(level, cur).isEmpty()) return null;
                continue;
            }
            boolean libre = true;
            // Each of the DEGAGE blocks above the rock must have no collision shape and no fluid;
            // the first failure ends the check.
            for (int etage = 1; etage <= DEGAGE && libre; etage++) {
                BlockState dess = level.getBlockState(cur.set(x, y + etage, z));
                libre = dess.getCollisionShape(level, cur).isEmpty() && dess.getFluidState().isEmpty();
            }
            BlockPos pied = new BlockPos(x, y + 1, z);
            // Only the first rock found is considered; if it fails, no deeper rock is tried.
            return libre && FoudreS13.expose(level, pied) ? pied : null;
        }
        return null;
    }

    public static final double RAVINE_MIN = 0.15;
    public static final int DEGAGE = 2;

    /**
     * Any Gouttelin closer than ESPACE rejects the site; those within AUTOUR are counted, and the
     * site is allowed while count + 1 <= PLAFOND, so 5 nearby passes and 6 fail.
     */
    public static boolean permis(List<Vec3> autres, BlockPos site) {
        Vec3 pos = Vec3.atBottomCenterOf(site);
        int proches = 0;
        for (Vec3 autre : autres) {
            double dist = autre.distanceTo(pos);
            if (dist < ESPACE) return false;
            if (dist < AUTOUR) proches++;
        }
        return proches + 1 <= PLAFOND;
    }

    public static List<Gouttelin> groupe(ServerLevel level, BlockPos centre, RandomSource random) {
        List<Gouttelin> poses = new ArrayList<>();
        List<Vec3> autres = new ArrayList<>();
        // The search box is a cube, so entities in its corners beyond AUTOUR still count for
        // spacing but not for the cap.
        for (Gouttelin e : level.getEntitiesOfClass(Gouttelin.class, new AABB(centre).inflate(AUTOUR))) {
            autres.add(e.position());
        }
        if (!permis(autres, centre)) return poses;
        // Rolls 1 to GROUPE_MAX and caps it at the room left under PLAFOND: with 4 nearby and a
        // roll of 3, only 2 are placed. permis already guarantees room for at least one.
        int nombre = Math.min(1 + random.nextInt(GROUPE_MAX),
                PLAFOND - (int) autres.stream().filter(v -> v.distanceTo(Vec3.atBottomCenterOf(centre)) < AUTOUR).count());
        // At most 8 attempts, so failed sites can leave the group short.
        for (int i = 0; i < 8 && poses.size() < nombre; i++) {
            // The first member uses the already validated centre; later ones try offsets of -3 to
            // 3 in x and z, searched 4 blocks above to 4 below, and are not spaced against each
            // other.
            BlockPos site = poses.isEmpty() ? centre
                    : place(level, centre.getX() + random.nextInt(7) - 3,
                            centre.getZ() + random.nextInt(7) - 3,
                            centre.getY() + 4, centre.getY() - 4);
            // A failure before anything is placed abandons the group; after that, a failure only
            // uses up an attempt.
            if (site == null) { if (poses.isEmpty()) break; continue; }
            Gouttelin e = FauneS13.GOUTTELIN.get().create(level);
            if (e == null) continue;
            e.moveTo(site.getX() + 0.5, site.getY(), site.getZ() + 0.5, random.nextFloat() * 360f, 0f);
            // The entity is positioned before this check so its bounding box is tested at the real
            // site.
            if (!level.noCollision(e)) { if (poses.isEmpty()) break; continue; }
            e.finalizeSpawn(level, level.getCurrentDifficultyAt(site), MobSpawnType.NATURAL, null);
            // eau receives a random value from 1 to 6.
            e.eau(1 + random.nextInt(6));
            level.addFreshEntity(e);
            poses.add(e);
            installes++;
        }
        return poses;
    }
}
