package com.fentetia.hole.faune.s12;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate12.Cuves;
import com.fentetia.hole.strate12.TerrainStrate12;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Les piliers d'arcade de la strate 12, dérivés des cuves de genre 0 :
 * même axe, même rayon.
 *
 * <p>Un pilier n'existe que si la hauteur utile entre le sol et le chapiteau
 * atteint au moins quatre blocs.
 */
@EventBusSubscriber(modid = "fentetia")
public final class PiliersS12 {

    /** Période de tentative d'installation, en ticks. */
    public static final int PERIODE = 400;
    /** Rayon autour du joueur où l'on compte les hérissacides présents. */
    public static final int AUTOUR = 80;
    /** Aucune installation si ce nombre d'hérissacides rôde déjà autour. */
    public static final int PLAFOND = 4;

    /** Écart horizontal mini et maxi entre le joueur et le pilier retenu. */
    public static final int DIST_MIN = 20, DIST_MAX = 72;
    /** Marge en Y au-dessus du sol et sous le chapiteau, en blocs. */
    public static final int AU_DESSUS_SOL = 2, SOUS_CHAPITEAU = 2;
    /** Au-delà de cette hauteur habitable, deux hérissacides par pilier au lieu d'un. */
    public static final int HAUT_DOUBLE = 30;
    /** Décalage radial. */
    public static final double DECALE = 0.6;

    /**
     * Only placer increments these counters, and nothing here resets them.
     */
    public static int installes;
    public static int refus;

    private PiliersS12() {
    }

    /**
     * Géométrie d'un pilier d'arcade.
     */
    public record Pilier(double x, double z, int bas, int haut, double pr) {
        /** La hauteur y est-elle dans la fenêtre du pilier. */
        public boolean dansFenetre(double y) {
            // The 0.01 tolerance lets integer bounds pass despite rounding.
            return y >= bas - 0.01 && y <= haut + 0.01;
        }

        /** Ramène y dans la fenêtre du pilier. */
        public double clampY(double y) {
            return Mth.clamp(y, bas, haut);
        }

        /** Distance horizontale depuis l'axe de la cuve. */
        public double axe(double px, double pz) {
            return Math.hypot(px - x, pz - z);
        }
    }

    private static List<Pilier> liste = List.of();
    private static TerrainStrate12 vu;

    /** Les piliers du terrain courant, mis en cache sur sa référence. */
    public static synchronized List<Pilier> piliers() {
        TerrainStrate12 t = TerrainStrate12.actuel();
        if (t == null) return List.of();
        // The cache is keyed on the terrain object's identity: it is rebuilt only when actuel()
        // returns a different instance, not when the same terrain changes.
        if (t != vu) {
            List<Pilier> vus = new ArrayList<>();
            for (Cuves.Cuve c : t.cuves.cuves) {
                if (c.genre() != 0 || c.pr() <= 0) continue;
                // le sol est lu à l'axe et sur seize directions autour du fût
                int bas = t.cuves.col(Mth.floor(c.x()), Mth.floor(c.z())).sol;
                // The floor is the highest ground over sixteen directions π/8 apart, sampled at
                // pr+1, pr+2.5 and pr+4. With pr=3 that is 4, 5.5 and 7 blocks from the axis.
                for (int i = 0; i < 16; i++) {
                    double a = i * Math.PI / 8, d = c.pr() + 1;
                    while (d <= c.pr() + 4) {
                        bas = Math.max(bas, t.cuves.col(Mth.floor(c.x() + Math.cos(a) * d),
                                Mth.floor(c.z() + Math.sin(a) * d)).sol);
                        d += 1.5;
                    }
                }
                bas += AU_DESSUS_SOL;
                // A pillar is kept only with at least four blocks between bas and haut, and bas
                // already includes the AU_DESSUS_SOL margin.
                int haut = c.fond() - c.chapiteau() - SOUS_CHAPITEAU;
                if (haut - bas >= 4) vus.add(new Pilier(c.x(), c.z(), bas, haut, c.pr()));
            }
            // The cached list is immutable, so callers cannot alter it.
            liste = List.copyOf(vus);
            vu = t;
        }
        return liste;
    }

    /** Le pilier le plus proche dont le flanc est à portée. */
    public static @Nullable Pilier pres(double x, double y, double z, double encore) {
        Pilier trouve = null;
        double mieux = Double.MAX_VALUE;
        for (Pilier p : piliers()) {
            // dr is the distance to the shaft's surface, not to its axis; it is negative inside
            // the shaft.
            double dr = p.axe(x, z) - p.pr();
            if (dr < encore + 3 && dr < mieux && y > p.bas() - 2 && y < p.haut() + 2) {
                trouve = p;
                mieux = dr;
            }
        }
        return trouve;
    }

    /** Un bloc est plein s'il a une forme de collision. */
    private static boolean plein(BlockGetter niveau, int x, int y, int z) {
        BlockPos p = new BlockPos(x, y, z);
        return !niveau.getBlockState(p).getCollisionShape(niveau, p).isEmpty();
    }

    /** Rayon atteignable du fût à cette hauteur pour cet angle, trois colonnes voisines comprises. */
    public static double rayon(BlockGetter niveau, Pilier p, double angle, double y) {
        // Two rows are probed when y has a fractional part of at least 0.05. y=10.2 gives rows 10
        // and 11, while y=10.0 gives row 10 only.
        int yb = Mth.floor(y), yh = Mth.floor(y + 0.95);
        // NaN means no surface; every caller treats it as not being on the pillar.
        if (!plein(niveau, Mth.floor(p.x()), yb, Mth.floor(p.z()))) return Double.NaN; // axe vide
        // The side rays are offset by about 0.55 block of arc at radius pr+1. With pr=3, da is
        // 0.1375 rad.
        double da = 0.55 / (p.pr() + 1);
        double max = 0, hors = p.pr() + 9;
        // les deux rangs couverts par la hauteur sont sondés
        for (int yi = yb; yi <= yh; yi++) for (int i = -1; i <= 1; i++) {
            double ca = Math.cos(angle + i * da), sa = Math.sin(angle + i * da), d = 0;
            while (d < hors && plein(niveau, Mth.floor(p.x() + ca * d), yi, Mth.floor(p.z() + sa * d))) d += 0.25;
            // A ray still solid at pr+9 has no edge to report, so the whole probe gives up.
            if (d >= hors) return Double.NaN;
            max = Math.max(max, d);
        }
        return max;
    }

    /** Le bloc se trouve-t-il sur le flanc d'un pilier. */
    public static boolean surFlanc(BlockGetter niveau, BlockPos pos) {
        double x = pos.getX() + 0.5, z = pos.getZ() + 0.5;
        for (Pilier p : piliers()) {
            double dr = p.axe(x, z);
            if (dr > p.pr() + 12 || !p.dansFenetre(pos.getY())) continue;
            double r = rayon(niveau, p, Math.atan2(z - p.z(), x - p.x()), pos.getY());
            // The block centre must lie from 0.1 inside to 1.5 outside the measured surface.
            if (!Double.isNaN(r) && dr >= r - 0.1 && dr <= r + 1.5) return true;
        }
        return false;
    }

    @SubscribeEvent
    public static void tic(LevelTickEvent.Post evt) {
        if (!(evt.getLevel() instanceof ServerLevel niveau) || !Strates.estS12(niveau)
                || niveau.getGameTime() % PERIODE != 307) return;
        for (ServerPlayer joueur : niveau.players()) {
            if (joueur.isSpectator()) continue;
            RandomSource r = niveau.getRandom();
            List<Pilier> ok = new ArrayList<>();
            for (Pilier p : piliers()) {
                double dx = p.axe(joueur.getX(), joueur.getZ());
                if (dx >= DIST_MIN && dx <= DIST_MAX) ok.add(p);
            }
            if (ok.isEmpty()) continue;
            int vus = niveau.getEntitiesOfClass(Herissacide.class,
                    new AABB(joueur.blockPosition()).inflate(AUTOUR)).size();
            if (vus >= PLAFOND) continue;
            Pilier p = ok.get(r.nextInt(ok.size()));
            placer(niveau, p, r.nextDouble() * Math.PI * 2,
                    p.bas() + r.nextDouble() * (p.haut() - p.bas()), r);
        }
    }

    /** Combien d'hérissacides sont accrochés à ce pilier. */
    public static int sur(ServerLevel niveau, Pilier p) {
        double e = p.pr() + 12;
        return niveau.getEntitiesOfClass(Herissacide.class,
                new AABB(p.x() - e, p.bas() - 4, p.z() - e, p.x() + e, p.haut() + 4, p.z() + e),
                h -> h.pilier() != null && h.pilier().equals(p)).size();
    }

    /**
     * Pose un hérissacide sur le flanc du pilier, s'il reste de la place et
     * qu'il parvient à s'y accrocher.
     */
    public static @Nullable Herissacide placer(ServerLevel niveau, Pilier p, double angle, double y,
                                               RandomSource r) {
        y = p.clampY(y);
        double x = p.x() + Math.cos(angle) * (p.pr() + 2.0);
        double z = p.z() + Math.sin(angle) * (p.pr() + 2.0);
        // Both the spawn point and the pillar axis must be in loaded chunks.
        if (!niveau.hasChunkAt(BlockPos.containing(x, y, z))
                || !niveau.hasChunkAt(BlockPos.containing(p.x(), y, p.z()))
                || sur(niveau, p) >= (p.haut() - p.bas() > HAUT_DOUBLE ? 2 : 1)) {
            refus++;
            return null;
        }
        Herissacide h = FauneS12.HERISSACIDE.get().create(niveau);
        // A failed create returns without counting a refusal.
        if (h == null) return null;
        h.moveTo(x, y, z, r.nextFloat() * 360, 0);
        h.accrocher(p, angle, y, r.nextBoolean() ? 1 : -1);
        if (!h.accroche()) { // accrochage impossible
            refus++;
            return null;
        }
        h.finalizeSpawn(niveau, niveau.getCurrentDifficultyAt(h.blockPosition()), MobSpawnType.NATURAL, null);
        niveau.addFreshEntity(h);
        installes++;
        return h;
    }
}
