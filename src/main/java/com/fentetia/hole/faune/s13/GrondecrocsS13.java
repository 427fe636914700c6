package com.fentetia.hole.faune.s13;

import com.fentetia.hole.strate.Strates;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Apparition des grondécrocs dans la strate 13 (cf. {@link Grondecroc}).
 *
 * <p>Le même patron que les brumivores (cf. {@link BrumivoresS13}) : toutes les
 * {@link #PERIODE} tics, pour chaque joueur, une colonne est tirée autour de lui et
 * une place y est cherchée. Une tentative par joueur et par période, écartée si le
 * permis ne tient pas.
 */
@EventBusSubscriber(modid = "fentetia")
public final class GrondecrocsS13 {

    private GrondecrocsS13() {}

    /** Période (tics) entre deux tentatives. */
    public static final int PERIODE = 1500;
    /** Décalage de phase dans la période. */
    public static final int DECALAGE = 917;

    /** Distance min / max au joueur dans le plan horizontal (en blocs). */
    public static final int DIST_MIN = 28;
    public static final int DIST_MAX = 60;

    /** Nombre maximal de grondécrocs déjà présents dans {@link #AUTOUR} (exclu). */
    public static final int PLAFOND = 2;

    /** Permis d'installation : rayon de voisinage compté, et distance minimale à tout
     *  autre grondécroc. */
    public static final int AUTOUR = 112;
    public static final int ESPACE = 48;

    public static int essais = 0;
    public static int installes = 0;

    @SubscribeEvent
    public static void tic(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Fires on one tick in every PERIODE, when game time is 917, 2417, 3917 and so on.
        if (!(Strates.estS13(level) && level.getGameTime() % PERIODE == DECALAGE)) return;
        if (level.getDifficulty() == Difficulty.PEACEFUL) return;
        for (ServerPlayer joueur : level.players()) {
            if (joueur.isSpectator()) continue;
            tour(level, joueur.position(), level.getRandom());
        }
    }

    /** Une tentative par joueur : une colonne au hasard autour de lui, cherchée de 24
     *  blocs au-dessus à 48 blocs en dessous. */
    public static void tour(ServerLevel level, Vec3 ancrage, RandomSource random) {
        double angle = random.nextDouble() * 2.0 * Math.PI;
        // The distance is uniform in [28, 60). For example, a draw of 0.5 gives 44 blocks from the
        // player.
        double distance = DIST_MIN + random.nextDouble() * (DIST_MAX - DIST_MIN);
        int col_x = Mth.floor(ancrage.x + Math.cos(angle) * distance);
        int col_z = Mth.floor(ancrage.z + Math.sin(angle) * distance);
        // Counts every attempt, including those that find no place, fail the permit or collide.
        essais++;

        // The search runs from 24 blocks above the player's block height to 48 below it. A player
        // at y 10.7 gives haut 34 and bas -38.
        int haut = Mth.floor(ancrage.y) + 24;
        int bas =  Mth.floor(ancrage.y) - 48;
        BlockPos recherche = place(level, col_x, col_z, haut, bas);
        if (recherche == null) return;
        BlockPos troue = recherche;

        installer(level, troue, random);
    }

    /** Place dans la colonne entre {@code bas} et {@code haut} : même recherche que les
     *  brumivores (cf. {@link BrumivoresS13#place}). */
    @Nullable
    public static BlockPos place(ServerLevel level, int col_x, int col_z, int haut, int bas) {
        return BrumivoresS13.place(level, col_x, col_z, haut, bas);
    }

    /** Permis d'installation : aucun autre grondécroc à moins de {@link #ESPACE}, et
     *  moins de {@link #PLAFOND} dans {@link #AUTOUR}. */
    public static boolean permis(List<Vec3> autres, BlockPos c) {
        // Distances are measured from the bottom centre of the block, the same point where
        // installer puts the entity.
        Vec3 centre = Vec3.atBottomCenterOf(c);
        int proches = 0;
        for (Vec3 autre : autres) {
            double d = autre.distanceTo(centre);
            // A single neighbour closer than ESPACE rejects the place outright. Since ESPACE is
            // below AUTOUR, any farther neighbour inside AUTOUR is counted instead.
            if (d < ESPACE) return false;
            if (d < AUTOUR) proches++;
        }
        return proches < 2;
    }

    /** Un grondécroc à la place trouvée — seulement si le permis tient et que la place
     *  est libre. */
    @Nullable
    public static Grondecroc installer(ServerLevel level, BlockPos c, RandomSource random) {
        List<Vec3> autres = new ArrayList<>();
        // The box is the block grown by AUTOUR on every side, so its corners reach past AUTOUR.
        // permis only counts true distances.
        for (Grondecroc g : level.getEntitiesOfClass(Grondecroc.class,
                new AABB(c).inflate(AUTOUR))) {
            autres.add(g.position());
        }
        if (!permis(autres, c)) return null;

        Grondecroc g = FauneS13.GRONDECROC.get().create(level);
        if (g == null) return null;
        g.moveTo(c.getX() + 0.5, c.getY(), c.getZ() + 0.5, random.nextFloat() * 360f, 0f);
        // Tested after moveTo, because the collision test uses the bounding box at the entity's
        // current position.
        if (!level.noCollision(g)) return null;
        g.finalizeSpawn(level, level.getCurrentDifficultyAt(c), MobSpawnType.NATURAL, null);
        level.addFreshEntity(g);
        // Counts only entities actually added to the level.
        installes++;
        return g;
    }
}
