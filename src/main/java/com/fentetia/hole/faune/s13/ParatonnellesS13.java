package com.fentetia.hole.faune.s13;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate13.FoudreS13;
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Each server level tick on the S13 level can start one round; the round runs only once every
 * PERIODE ticks (below).
 */
@EventBusSubscriber(modid = "fentetia")
public final class ParatonnellesS13 {

    /** Une tentative d'installation toutes les 55 secondes (× les joueurs). */
    public static final int     PERIODE      = 1100;
    public static final int     DECALAGE     = 521;

    public static final int     DIST_MIN   = 20;
    public static final int     DIST_MAX   = 52;
    /** Au plus 2 paratonnelles par groupe. */
    public static final int     GROUPE_MAX   = 2;
    /** Au plus 4 paratonnelles dans un rayon de AUTOUR. */
    public static final int     PLAFOND      = 4;
    public static final int     AUTOUR       = 96;
    /** Distance minimale entre une nouvelle place et une paratonnelle existante. */
    public static final int     ESPACE       = 32;

    /**
     * Counters that are only incremented here: one per attempt, one per spawned entity.
     */
    public static int essais, installes;

    private ParatonnellesS13() {}

    @SubscribeEvent
    public static void tic(LevelTickEvent.Post ev) {
        if (!(ev.getLevel() instanceof ServerLevel sl) || !Strates.estS13(sl)) return;
            // Runs once every 1100 ticks (55 s at 20 ticks per second), on the tick where game
            // time modulo 1100 equals 521. Each non-spectator player then gets one attempt.
            if ((sl.getGameTime() % PERIODE) != DECALAGE) return;
            for (ServerPlayer sp : sl.players()) if (!sp.isSpectator()) tour(sl, sp.position(), sl.getRandom());
    }

    /** Une tentative : un point pris au hasard à 20-52 blocs du joueur ; si
     *  une place y convient, on y installe un groupe. Sinon : rien. */
    public static void tour(ServerLevel sl, Vec3 centre, RandomSource rnd) {
        double a = rnd.nextDouble() * Math.PI * 2;
        // The distance is uniform in [20, 52) blocks, at a uniform angle.
        double d = DIST_MIN + rnd.nextDouble() * (DIST_MAX - DIST_MIN);
        int x = Mth.floor(centre.x + Math.cos(a) * d);
        int z = Mth.floor(centre.z + Math.sin(a) * d);
        essais++;
        // Ground is searched from 24 blocks above down to 48 blocks below the player's feet.
        BlockPos haut = place(sl, x, z, Mth.floor(centre.y) + 24, Mth.floor(centre.y) - 48);
        if (haut == null) return;
        groupe(sl, haut, rnd);
    }

    /** Place pour une paratonnelle : hors de l'arrivée d'un orage et des
     *  ravines, au sol trouvé par FaucheuxS13 entre yHaut et yBas, exposée
     *  et sans abri. */
    @Nullable
    public static BlockPos place(ServerLevel sl, int x, int z, int yHaut, int yBas) {
        var te = TerrainStrate13.actuel();
            if (te != null) {
                var cel = te.orage.col(x, z);
                // A cell where a storm arrives, or a ravine value above 0.2, never hosts one.
                if (cel.arrivee || cel.ravine > 0.2) return null;
            }
            BlockPos p = FaucheuxS13.place(sl, x, z, yHaut, yBas);
        return p == null ? null : (FoudreS13.expose(sl, p) && !FoudreS13.abri(sl, p) ? p : null);
    }

    /** Aucune paratonnelle à moins de ESPACE blocs, et pas plus de PLAFOND
     *  (la nouvelle comprise) dans un rayon de AUTOUR blocs. */
    public static boolean permis(List<Vec3> existantes, BlockPos p) {
        Vec3 c = Vec3.atBottomCenterOf(p);
        int meme = 0;
        for (Vec3 o : existantes) {
            double d = o.distanceTo(c);
            if (d < ESPACE) return false;
            if (d < AUTOUR) meme++;
        }
        // Example: three existing within AUTOUR give 3 + 1 = 4, still allowed. A fourth refuses
        // any new one.
        return meme + 1 <= PLAFOND;
    }

    /** De 1 à 2 paratonnelles autour de la place (moins s'il y en a déjà
     *  assez autour) ; la première va sur la place elle-même. */
    public static List<Paratonnelle> groupe(ServerLevel sl, BlockPos haut, RandomSource rnd) {
        var poses = new ArrayList<Paratonnelle>();
            var existants = new ArrayList<Vec3>();
            // The box reaches AUTOUR along each axis, so its corners lie farther away. permis and
            // the count below filter by true distance.
            for (Paratonnelle p : sl.getEntitiesOfClass(Paratonnelle.class,
                    new AABB(haut).inflate(AUTOUR))) existants.add(p.position());
            if (!permis(existants, haut)) return poses;
            // Since permis passed, at most 3 are nearby, so the goal is at least 1.
            int objectif = Math.min(1 + rnd.nextInt(GROUPE_MAX),
                    PLAFOND - (int) existants.stream()
                            .filter(o -> o.distanceTo(Vec3.atBottomCenterOf(haut)) < AUTOUR).count());
            for (int essai = 0; essai < 8 && poses.size() < objectif; essai++) {
                // Later members sit within ±3 blocks of the first, searched 3 blocks up or down.
                // They are not checked by permis.
                BlockPos p = poses.isEmpty() ? haut
                        : place(sl, haut.getX() + rnd.nextInt(7) - 3, haut.getZ() + rnd.nextInt(7) - 3,
                                haut.getY() + 3, haut.getY() - 3);
                        // A failing first spot abandons the whole group. A failing later spot only
                        // uses up one of the 8 tries.
                        if (p == null) { if (poses.isEmpty()) return poses; continue; }
                        Paratonnelle pe = FauneS13.PARATONNELLE.get().create(sl);
                if (pe == null) continue;
                pe.moveTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, rnd.nextFloat() * 360f, 0f);
                if (!sl.noCollision(pe)) { if (poses.isEmpty()) return poses; continue; }
                pe.finalizeSpawn(sl, sl.getCurrentDifficultyAt(p), MobSpawnType.NATURAL, null);
                sl.addFreshEntity(pe);
                poses.add(pe);
                installes++;
        }
        return poses;
    }

}
