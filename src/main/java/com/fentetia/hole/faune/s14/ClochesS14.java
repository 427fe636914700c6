package com.fentetia.hole.faune.s14;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate14.CheminsMaree14;
import com.fentetia.hole.strate14.TerrainStrate14;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Spawner des Clochés Miroirs en S14. {@code RULE_DOMOBSPAWNING} est exigé côté code,
 * ainsi qu'une difficulté autre que paisible.
 *
 * <p>À chaque période, chaque joueur non spectateur a une chance sur {@link #CHANCE}
 * de déclencher une tentative : des colonnes sont tirées sur l'anneau
 * {@code [DIST_MIN, DIST_MAX]} autour de lui, et la cloche est posée sous la première
 * voûte installable trouvée.
 */
@EventBusSubscriber(modid = "fentetia")
public final class ClochesS14 {
    /** Périodicité des tentatives, en ticks. */
    public static final int PERIODE = 1200;
    /** Décalage dans la période. */
    public static final int DECALAGE = 917;
    /** Chance de tirer un joueur (1 sur N). */
    public static final int CHANCE = 2;
    /** Anneau de recherche. */
    public static final int DIST_MIN = 12;
    public static final int DIST_MAX = 64;
    /** Espacement minimal avec toute cloche existante. */
    public static final int ESPACE = 12;
    /** Plafond de cloches autour du joueur. */
    public static final int AUTOUR = 64;
    public static final int PLAFOND = 3;
    /** Hauteur d'air exigée sous la voûte. */
    public static final int VIDE = 3;
    /** Jets uniformes par zone. */
    public static final int TIRAGES = 24;

    /**
     * These counters only ever increase here and are shared across all levels.
     */
    public static int essais;
    public static int voutes;
    public static int installes;

    private ClochesS14() {
    }

    @SubscribeEvent
    public static void tic(LevelTickEvent.Post evenement) {
        if (!(evenement.getLevel() instanceof ServerLevel level) || !Strates.estS14(level)) {
            return;
        }
        // Attempts fire once every 1200 ticks, when game time modulo 1200 equals 917.
        if (level.getGameTime() % PERIODE != DECALAGE || level.getDifficulty() == Difficulty.PEACEFUL
            || !level.getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING)) {
            return;
        }
        for (ServerPlayer joueur : level.players()) {
            if (joueur.isSpectator() || level.getRandom().nextInt(CHANCE) != 0) {
                continue;
            }
            tour(level, joueur.position(), level.getRandom());
        }
    }

    /**
     * Une tentative autour d'un point : plafond de cloches, puis le premier site
     * installable parmi les colonnes tirées.
     *
     * @return la cloche installée — ou {@code null} sur échec muet
     */
    @Nullable
    public static ClocheMiroir tour(ServerLevel level, Vec3 autour, RandomSource random) {
        essais++;
        // The box is the player's block grown by 64 on every axis, a cube 129 blocks wide, not a
        // sphere.
        int nombre = level.getEntitiesOfClass(ClocheMiroir.class, new AABB(BlockPos.containing(autour)).inflate(AUTOUR)).size();
        if (nombre >= PLAFOND) {
            return null;
        }
        for (double[] colonne : colonnes(autour.x, autour.z, DIST_MIN, DIST_MAX, random)) {
            BlockPos voute = voute(level, Mth.floor(colonne[0]), Mth.floor(colonne[1]));
            if (voute == null) {
                continue;
            }
            // This rejects a vault with any existing bell within ESPACE blocks, so bells keep
            // their spacing.
            if (!level.getEntitiesOfClass(ClocheMiroir.class, new AABB(voute).inflate(ESPACE)).isEmpty()) {
                continue;
            }
            return placer(level, voute, random);
        }
        return null;
    }

    /**
     * Colonnes candidates sur l'anneau : tirages dans les zones de type 1 et 3, puis
     * points le long des galeries de profil 1. Les deux listes sont mélangées, les
     * colonnes des zones éclairées venant en tête.
     *
     * @return des couples {@code {x, z}} ; vide sans terrain
     */
    public static List<double[]> colonnes(double tx, double tz, double distMin, double distMax, RandomSource random) {
        TerrainStrate14 terrain = TerrainStrate14.actuel();
        List<double[]> positions = new ArrayList<>();
        List<double[]> aBasse = new ArrayList<>();
        if (terrain == null) {
            return positions;
        }
        // Zones are queried with 60 blocks of margin beyond distMax on every side, so zones
        // centred outside the search square can still supply samples inside the ring.
        List<TerrainStrate14.Zone> zones = terrain.zonesDans(
            tx - distMax - 60.0, tz - distMax - 60.0, tx + distMax + 60.0, tz + distMax + 60.0);
        for (TerrainStrate14.Zone zone : zones) {
            if (zone.type == 1 || zone.type == 3) {
                // Samples fall in a square of half-side max(rx, rz) around the zone centre. Only
                // points where zone.e is below lim and inside the ring are kept.
                double env = Math.max(zone.rx, zone.rz);
                // Seuil de l'écorce selon le type de zone.
                double lim = zone.type == 1 ? 0.85 : 1.05;
                for (int i = 0; i < TIRAGES; i++) {
                    double x = zone.cx + (random.nextDouble() * 2 - 1) * env;
                    double z = zone.cz + (random.nextDouble() * 2 - 1) * env;
                    double dst = Math.hypot(x - tx, z - tz);
                    if (dst < distMin || dst > distMax || zone.e(x, z) >= lim) {
                        continue;
                    }
                    (zone.type == 1 && zone.eclairee ? positions : aBasse).add(new double[]{x, z});
                }
            }
            // Points tirés le long de la polyligne des galeries, puis filtrés à l'anneau.
            for (TerrainStrate14.Galerie galerie : zone.liens) {
                if (galerie.profil != 1) {
                    continue;
                }
                double[] abs = galerie.abscisses();
                // The last abscissa is the total length, so each draw is uniform along the whole
                // polyline.
                double longueur = abs[abs.length - 1];
                for (int i = 0; i < 6; i++) {
                    double[] pt = CheminsMaree14.at(galerie, random.nextDouble() * longueur);
                    double dst = Math.hypot(pt[0] - tx, pt[1] - tz);
                    if (dst < distMin || dst > distMax) {
                        continue;
                    }
                    aBasse.add(new double[]{pt[0], pt[1]});
                }
            }
        }
        // Les colonnes éclairées devant, les autres ensuite.
        Random rnd = new Random(random.nextLong());
        Collections.shuffle(positions, rnd);
        Collections.shuffle(aBasse, rnd);
        positions.addAll(aBasse);
        return positions;
    }

    /**
     * Le bloc de voûte au-dessus d'un vide d'air, cherché dans les 3 × 3 colonnes
     * autour — ou {@code null}.
     */
    @Nullable
    public static BlockPos voute(LevelReader level, int x, int z) {
        for (int rayon = 0; rayon <= 1; rayon++) {
            for (int dx = -rayon; dx <= rayon; dx++) {
                for (int dz = -rayon; dz <= rayon; dz++) {
                    // Only the ring at distance rayon is visited, so the centre column is tried
                    // before its eight neighbours.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != rayon) {
                        continue;
                    }
                    BlockPos trouve = voute1(level, x + dx, z + dz);
                    if (trouve != null) {
                        voutes++;
                        return trouve;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Une seule colonne : non chargé ⇒ {@code null}.
     */
    @Nullable
    static BlockPos voute1(LevelReader level, int x, int z) {
        // The check covers two blocks around the column on each side over the scanned heights. An
        // unloaded area yields null, so the search never reads blocks outside loaded chunks.
        if (!level.hasChunksAt(new BlockPos(x - 2, 247, z - 2),
            new BlockPos(x + 2, 267, z + 2))) {
            return null;
        }
        int air = 0;
        // The scan runs upward from 247 to 267, so the lowest qualifying vault wins.
        for (int y = 247; y <= 267; y++) {
            BlockPos pos = new BlockPos(x, y, z);
            if (ClocheMiroir.libre(level, pos)) {
                air++;
                continue;
            }
            // The first solid block with at least VIDE free blocks directly below it, inside the
            // anchoring band and accepted by place, is returned. Any other solid block resets the
            // air run.
            if (air >= VIDE && bande(y) && ClocheMiroir.place(level, pos)) {
                return pos;
            }
            air = 0;
        }
        return null;
    }

    /** Dans la bande d'ancrage de S14. */
    public static boolean bande(int y) {
        // For integer y this keeps 255 through 266 only: y - 1 >= 253.4 needs y >= 254.4, so 254
        // fails and 255 passes.
        return y <= 266.0 && y - 1 >= 253.4;
    }

    /**
     * Pose une cloche sous la voûte donnée : {@code finalizeSpawn} avant
     * {@code addFreshEntity}, {@code MobSpawnType.NATURAL}.
     */
    @Nullable
    public static ClocheMiroir placer(ServerLevel level, BlockPos corps, RandomSource random) {
        ClocheMiroir cloche = FauneS14.CLOCHE.get().create(level);
        if (cloche == null) {
            return null;
        }
        Vec3 contre = cloche.sous(corps);
        // The yaw is random over 0 to 360 degrees, and the pitch is always level.
        cloche.moveTo(contre.x, contre.y, contre.z, random.nextFloat() * 360f, 0f);
        cloche.ancre(corps);
        cloche.finalizeSpawn(level, level.getCurrentDifficultyAt(corps), MobSpawnType.NATURAL, null);
        level.addFreshEntity(cloche);
        installes++;
        return cloche;
    }
}
