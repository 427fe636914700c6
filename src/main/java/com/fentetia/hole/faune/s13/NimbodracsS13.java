package com.fentetia.hole.faune.s13;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate13.Orage;
import com.fentetia.hole.strate13.TerrainStrate13;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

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
 * Apparition des nimbodracs dans la strate 13 : le patron des grondécrocs (hasard +
 * permis + entité). Toutes les {@link #PERIODE} tics, pour chaque joueur, une colonne
 * est tirée autour de lui ; le nimbodrac est placé sous la nuée devinée par
 * {@link Orage}, dans une case libre ainsi que celles du dessus et du dessous.
 */
@EventBusSubscriber(modid = "fentetia")
public final class NimbodracsS13 {

    private NimbodracsS13() {}

    /** Période (tics) entre deux tentatives. */
    public static final int PERIODE = 1200;
    /** Décalage de phase dans la période. */
    public static final int DECALAGE = 977;

    /** Distance min / max au joueur dans le plan horizontal (en blocs). */
    public static final int DIST_MIN = 28;
    public static final int DIST_MAX = 64;

    /** Hauteur minimale au-dessus du sol. */
    public static final int AU_DESSUS = 12;
    /** Profondeur sous la nuée, entre ces deux bornes. */
    public static final double SOUS_MIN = 3.0;
    public static final double SOUS_MAX = 7.0;

    public static final int PLAFOND = 2;

    /** Permis d'installation : rayon de voisinage compté, et distance minimale à tout
     *  autre nimbodrac. */
    public static final int AUTOUR = 112;
    public static final int ESPACE = 48;

    /** Nimbodracs récemment posés, purgés des entités retirées à chaque installation. */
    static final List<Nimbodrac> RECENTS = new ArrayList<>();

    public static int essais = 0;
    public static int installes = 0;

    @SubscribeEvent
    public static void tic(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Fires on one tick in every PERIODE, when game time is 977, 2177, 3377 and so on.
        if (!(Strates.estS13(level) && level.getGameTime() % PERIODE == DECALAGE)) return;
        if (level.getDifficulty() == Difficulty.PEACEFUL) return;
        for (ServerPlayer joueur : level.players()) {
            if (joueur.isSpectator()) continue;
            tour(level, joueur.position(), level.getRandom());
        }
    }

    /** Une tentative par joueur : une colonne au hasard, une place sous sa nuée. */
    public static void tour(ServerLevel level, Vec3 ancrage, RandomSource random) {
        double angle = random.nextDouble() * 2.0 * Math.PI;
        // The distance is uniform in [28, 64).
        double distance = DIST_MIN + random.nextDouble() * (DIST_MAX - DIST_MIN);
        int col_x = Mth.floor(ancrage.x + Math.cos(angle) * distance);
        int col_z = Mth.floor(ancrage.z + Math.sin(angle) * distance);
        essais++;
        // A single draw in [0, 1) sets how deep under the cloud this attempt places the nimbodrac.
        Vec3 pos = place(level, col_x, col_z, random.nextDouble());
        if (pos == null) return;
        installer(level, pos, random);
    }

    /** Altitude sous la nuée de la colonne, entre {@link #SOUS_MIN} et {@link #SOUS_MAX}
     *  selon {@code moitie}. NaN si la colonne est une arrivée, sans nuée, ou si la place
     *  serait à moins de {@link #AU_DESSUS} blocs du sol. */
    public static double altitude(Orage orage, int col_x, int col_z, double moitie) {
        Orage.Col col = orage.col(col_x, col_z);
        // A nuee of Integer.MAX_VALUE marks a column with no cloud.
        if (col.arrivee || col.nuee == Integer.MAX_VALUE) return Double.NaN;
        // For example, nuee 150 and moitie 0.5 give 150 - 3 - 2 = 145. Moitie near 0 gives 3 below
        // the cloud; near 1, almost 7.
        double y = col.nuee - SOUS_MIN - moitie * (SOUS_MAX - SOUS_MIN);
        // With sol 135, the floor is 147, so y 145 is refused.
        if (y < col.sol + AU_DESSUS) return Double.NaN;
        return y;
    }

    /** La place d'une colonne : chunk chargé, case libre ainsi que celles du dessous et
     *  du dessus. */
    @Nullable
    public static Vec3 place(ServerLevel level, int col_x, int col_z, double moitie) {
        TerrainStrate13 terrain = TerrainStrate13.actuel();
        // With no current terrain there is no cloud to read, so nothing spawns.
        if (terrain == null) return null;
        double y = altitude(terrain.orage, col_x, col_z, moitie);
        if (Double.isNaN(y)) return null;

        Vec3 pos = new Vec3(col_x + 0.5, y, col_z + 0.5);
        BlockPos c = BlockPos.containing(pos);
        // Checked before the libre tests, which query the level at and around pos.
        if (!level.hasChunkAt(c)) return null;
        // The cell itself, the one below and the one above must all be free.
        if (!Nimbodrac.libre(level, pos)){
            return null;
        }
        if (!Nimbodrac.libre(level, pos.add(0, -1, 0))){
            return null;
        }
        if (!Nimbodrac.libre(level, pos.add(0, 1, 0))) {
            return null;
        }
        return pos;
    }

    /** Permis d'installation : aucun autre nimbodrac à moins de {@link #ESPACE}, et
     *  moins de deux dans {@link #AUTOUR}. */
    public static boolean permis(List<Vec3> autres, Vec3 pos) {
        int proches = 0;
        for (Vec3 autre : autres) {
            double d = autre.distanceTo(pos);
            if (d < ESPACE) return false;
            if (d < AUTOUR) proches++;
        }
        return proches < 2;
    }

    /** Un nimbodrac à la place trouvée — seulement si le permis tient. Le voisinage
     *  compte les entités trouvées autour et les {@link #RECENTS récemment posés}. */
    @Nullable
    public static Nimbodrac installer(ServerLevel level, Vec3 pos, RandomSource random) {
        List<Vec3> autres = new ArrayList<>();
        // Chaque entité ne compte qu'une fois, même présente à la fois autour et dans RECENTS.
        Set<Nimbodrac> vus = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Nimbodrac n : level.getEntitiesOfClass(Nimbodrac.class,
                new AABB(pos, pos).inflate(AUTOUR))) {
            autres.add(n.position());
            vus.add(n);
        }
        // Purging here is the only way RECENTS shrinks. Entries stay until their entity is
        // removed.
        RECENTS.removeIf(Nimbodrac::isRemoved);
        for (Nimbodrac n : RECENTS) {
            // RECENTS spans every level, so only entries in this level count. Entries the box
            // search already returned are skipped through vus, and only those within AUTOUR are
            // added.
            if (n.level() == level && !vus.contains(n) && n.position().distanceTo(pos) < AUTOUR) {
                autres.add(n.position());
            }
        }
        if (!permis(autres, pos)) return null;

        Nimbodrac drac = FauneS13.NIMBODRAC.get().create(level);
        if (drac == null) return null;
        drac.moveTo(pos.x, pos.y, pos.z, random.nextFloat() * 360f, 0f);
        // Tested after moveTo, because the collision test uses the entity's box at its current
        // position.
        if (!level.noCollision(drac)) return null;
        drac.finalizeSpawn(level, level.getCurrentDifficultyAt(BlockPos.containing(pos)),
                MobSpawnType.NATURAL, null);
        level.addFreshEntity(drac);
        // Recorded so later permits count it even if a box search does not return it.
        RECENTS.add(drac);
        installes++;
        return drac;
    }
}
