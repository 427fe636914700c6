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
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * S12 : les meutes de ricanacides.
 * Toutes les 20 s, près de chaque joueur : s'il n'y a pas de ricanacide dans un
 * rayon de 64 blocs ni joueur à moins de 24, une meute de 2 à 4 individus
 * s'installe sur le fond dans ±4 × ±4 blocs autour d'un repère.
 */
@EventBusSubscriber(modid = "fentetia")
public final class MeutesS12 {

    private MeutesS12() {
    }

    /** Période de l'événement (20 s). */
    public static final int PERIODE = 400;

    /**
     * Fires where game time modulo 400 equals 173: 173, 573, 973 and so on.
     */
    public static final int DECALAGE = 173;

    /** Meute de 2 à 4 individus. */
    public static final int MIN = 2;
    public static final int MAX = 4;

    /** Distance « meute déjà là ». */
    public static final int ESPACE = 64;
    /**
     * At most 8 ricanacides counted within 96 blocks of the player. The sample point is drawn 32
     * to 72 blocks away.
     */
    public static final int AUTOUR = 96;
    public static final int PLAFOND = 8;
    public static final int DIST_MIN = 32;
    public static final int DIST_MAX = 72;
    /** Aucun joueur à moins de cette distance du repère. */
    public static final int LOIN_JOUEUR = 24;
    /** Demi-taille de l'étendue : ±4 blocs (carré 9×9). */
    public static final int ETENDUE = 4;

    /** Trois tailles (2, 3 ou 4 individus) et des poids : 3 est la plus fréquente. */
    private static final int[] TAILLES = {2, 3, 3, 4};

    /** Compteur des meutes installées. */
    public static int installees;

    /** Toutes les 20 s : tente une meute près de chaque joueur. */
    @SubscribeEvent
    public static void tic(final LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !Strates.estS12(level)
                || level.getGameTime() % PERIODE != DECALAGE) {
            return;
        }
        for (ServerPlayer joueur : level.players()) {
            if (joueur.isSpectator()) {
                continue;
            }
            RandomSource random = level.getRandom();
            double angle = random.nextDouble() * Math.PI * 2.0;
            double distance = DIST_MIN + random.nextDouble() * (DIST_MAX - DIST_MIN);
            int x = Mth.floor(joueur.getX() + Math.cos(angle) * distance);
            int z = Mth.floor(joueur.getZ() + Math.sin(angle) * distance);
            if (!zoneChargee(level, x, z)) {
                continue;
            }
            // Plafond atteint autour du joueur : pas de recherche de sol.
            if (level.getEntitiesOfClass(Ricanacide.class,
                    new AABB(joueur.blockPosition()).inflate(AUTOUR)).size() < PLAFOND) {
                placer(level, x, z, random);
            }
        }
    }

    /** Les quatre coins de l'étendue, couronne comprise, sont chargés. */
    private static boolean zoneChargee(final ServerLevel level, final int x, final int z) {
        int demi = ETENDUE;
        // Corners are taken one block beyond the ±4 square, giving an 11-block side. That is
        // narrower than a chunk, so the square touches at most 2×2 chunks and its four corners
        // reach them all.
        return level.hasChunkAt(new BlockPos(x - demi - 1, 0, z - demi - 1))
                && level.hasChunkAt(new BlockPos(x + demi + 1, 0, z + demi + 1))
                && level.hasChunkAt(new BlockPos(x - demi - 1, 0, z + demi + 1))
                && level.hasChunkAt(new BlockPos(x + demi + 1, 0, z - demi - 1));
    }

    /**
     * Place une meute de 2 à 4 ricanacides autour de (x, z). Renvoie la liste
     * placée (vide si zone occupée, joueur trop près ou surface introuvable).
     */
    public static List<Ricanacide> placer(final ServerLevel level, final int x, final int z,
                                           final RandomSource random) {
        List<Ricanacide> troupe = new ArrayList<>();
        // Null means no floor was found at (x, z).
        BlockPos repere = TroupeauxS12.fond(level, x, z, 40);
        if (repere == null
                || !level.getEntitiesOfClass(Ricanacide.class,
                new AABB(repere).inflate(ESPACE)).isEmpty()
                || level.getNearestPlayer(repere.getX() + 0.5, repere.getY(),
                repere.getZ() + 0.5, LOIN_JOUEUR, false) != null) {
            return troupe;
        }
        int taille = TAILLES[random.nextInt(TAILLES.length)];
        // Toute la meute partage les mêmes données de groupe.
        SpawnGroupData groupe = new Ricanacide.Meute(1 + random.nextInt(Integer.MAX_VALUE - 1),
                repere);
        // Le repère lui-même puis des cases tirées dans l'étendue (plafond d'essais).
        for (int essai = 0; essai < taille * 5 && troupe.size() < taille; essai++) {
            // The first try is the repere itself. Later tries land within ±4.
            int cx = repere.getX() + (essai == 0 ? 0 : random.nextInt(9) - ETENDUE);
            int cz = repere.getZ() + (essai == 0 ? 0 : random.nextInt(9) - ETENDUE);
            // The floor is searched from 3 above the repere and rejected when more than 3 blocks
            // off its height.
            BlockPos sol = TroupeauxS12.fond(level, cx, cz, repere.getY() + 3);
            if (sol == null || Math.abs(sol.getY() - repere.getY()) > 3) {
                continue;
            }
            Ricanacide ricanacide = FauneS12.RICANACIDE.get().create(level);
            if (ricanacide == null) {
                break;
            }
            // Posé au centre du bloc de sol.
            ricanacide.moveTo(sol.getX() + 0.5, sol.getY(), sol.getZ() + 0.5,
                    random.nextFloat() * 360.0F, 0.0F);
            // Place libre et hors liquide.
            if (!level.noCollision(ricanacide)
                    || level.containsAnyLiquid(ricanacide.getBoundingBox())) {
                // Never added to the world, so it is simply dropped.
                ricanacide.discard();
                continue;
            }
            // Each result is passed to the next member, so the group data carries through the
            // whole meute.
            groupe = ricanacide.finalizeSpawn(level, level.getCurrentDifficultyAt(sol),
                    MobSpawnType.NATURAL, groupe);
            troupe.add(ricanacide);
        }
        if (troupe.size() < 2) {
            // Moins de deux : pas de meute ; les entités jamais ajoutées au monde
            // sont abandonnées.
            troupe.clear();
            return troupe;
        }
        // Entities join the world only here, all at once, so a partial meute never appears.
        for (Ricanacide mob : troupe) {
            level.addFreshEntity(mob);
        }
        installees++;
        return troupe;
    }
}
