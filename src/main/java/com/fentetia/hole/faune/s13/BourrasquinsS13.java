package com.fentetia.hole.faune.s13;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate13.Orage;
import com.fentetia.hole.strate13.TerrainStrate13;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Apparition des bourrasquins en strate 13 : tous les 1000 ticks (phase 733), une tentative par joueur,
 * a 24-56 blocs, par hardes de 2 a 3, pres d'une ravine mais jamais dessus ni sur une arrivee.
 */
@EventBusSubscriber(modid = "fentetia")
public final class BourrasquinsS13 {
    private BourrasquinsS13() {}

    public static final int PERIODE = 1000;
    public static final int DECALAGE = 733;
    public static final int DIST_MIN = 24;
    public static final int DIST_MAX = 56;
    public static final int BORD = 16;
    /** Taille d'une harde. */
    public static final int HARDE_MIN = 2;
    public static final int HARDE_MAX = 3;
    /** Bourrasquins vivants max dans le rayon AUTOUR. */
    public static final int PLAFOND = 6;
    public static final int AUTOUR = 96;
    /** Distance minimale a un bourrasquin vivant. */
    public static final int ESPACE = 40;
    /** Rayon dans lequel aucun FulguroFaucheux ne doit se trouver. */
    public static final int SANS_FAUCHEUX = 16;

    /** Compteurs : tentatives et bourrasquins installes. */
    public static int essais;
    public static int installes;

    @SubscribeEvent
    public static void tic(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel sl) || !Strates.estS13(sl)) return;
        // This runs once every 1000 game ticks, on the tick whose remainder is 733.
        if (sl.getGameTime() % PERIODE != DECALAGE) return;
        for (ServerPlayer sp : sl.players()) {
            if (sp.isSpectator()) continue;
            tour(sl, sp.position(), sl.getRandom());
        }
    }

    /** Un tour : une tentative par joueur, sans nouvel essai. */
    public static void tour(ServerLevel sl, Vec3 centre, RandomSource r) {
        double angle = r.nextDouble() * Math.PI * 2;
        // The distance is uniform in [24, 56) blocks from the player.
        double dist = DIST_MIN + r.nextDouble() * (DIST_MAX - DIST_MIN);
        int x = net.minecraft.util.Mth.floor(centre.x + Math.cos(angle) * dist);
        int z = net.minecraft.util.Mth.floor(centre.z + Math.sin(angle) * dist);
        essais++;
        // The ground search spans from 24 blocks above to 48 below the player's block Y.
        BlockPos pos = place(sl, x, z, net.minecraft.util.Mth.floor(centre.y) + 24, net.minecraft.util.Mth.floor(centre.y) - 48);
        if (pos != null) harde(sl, pos, r);
    }

    /** Une ravine marquee (>= 0.35) se trouve-t-elle dans la portee, sur seize directions. */
    public static boolean pres(Orage o, int x, int z, int porte) {
        // There are 16 rays 22.5 degrees apart, sampled every 2 blocks from 2 to porte. With porte
        // 16 that is 8 samples per ray, 128 lookups in all.
        for (int i = 0; i < 16; i++) {
            double a = i * Math.PI / 8;
            for (int d = 2; d <= porte; d += 2) {
                if (o.col(net.minecraft.util.Mth.floor(x + Math.cos(a) * d),
                        net.minecraft.util.Mth.floor(z + Math.sin(a) * d)).ravine >= 0.35) return true;
            }
        }
        return false;
    }

    /** La colonne admet-elle un bourrasquin : ni arrivee ni ravine, une ravine proche, un sol trouve par FaucheuxS13.place et aucun FulguroFaucheux autour. */
    @Nullable
    public static BlockPos place(ServerLevel sl, int x, int z, int yHaut, int yBas) {
        TerrainStrate13 actif = TerrainStrate13.actuel();
        // Without active terrain, no bourrasquin ever spawns.
        if (actif == null) return null;
        Orage.Col col = actif.orage.col(x, z);
        // The column itself must have a ravine value of exactly 0, while a sample within 16 blocks
        // must reach 0.35 or more.
        if (col.arrivee || col.ravine > 0.0) return null;
        // il faut une ravine a 16 blocs au plus.
        if (!pres(actif.orage, x, z, 16)) return null;
        BlockPos ancre = FaucheuxS13.place(sl, x, z, yHaut, yBas);
        // A null ground is returned as is. The reaper check only runs on a found ground.
        if (ancre != null && !FulguroFaucheux.autour(sl, net.minecraft.world.phys.Vec3.atBottomCenterOf(ancre), SANS_FAUCHEUX).isEmpty()) return null;
        return ancre;
    }

    /**
     * Refus si un bourrasquin vivant est a moins d'ESPACE, ou si la harde ferait depasser PLAFOND dans le rayon AUTOUR.
     */
    public static boolean permis(java.util.List<net.minecraft.world.phys.Vec3> autres, BlockPos ou) {
        net.minecraft.world.phys.Vec3 p = net.minecraft.world.phys.Vec3.atBottomCenterOf(ou);
        int proches = 0;
        for (net.minecraft.world.phys.Vec3 o : autres) {
            double d = o.distanceTo(p);
            // Any living bourrasquin closer than ESPACE (40) refuses at once, whatever the count.
            if (d < ESPACE) return false;
            if (d < AUTOUR) proches++;
        }
        // Room is checked for HARDE_MIN (2) newcomers, so at most 4 others may lie within AUTOUR.
        return proches + 2 <= PLAFOND;
    }

    /** Installe une harde au lieu trouve : 2 a 3 bourrasquins a 3 blocs au plus de l'ancre (aucun si l'aire refuse). */
    public static java.util.List<Bourrasquin> harde(ServerLevel sl, BlockPos ancre, RandomSource r) {
        java.util.List<Bourrasquin> nes = new java.util.ArrayList<>();
        java.util.List<net.minecraft.world.phys.Vec3> autres = new java.util.ArrayList<>();
        // The cube of half-size AUTOUR is only a prefilter. Permis keeps just those within AUTOUR
        // as a true distance.
        for (Bourrasquin o : sl.getEntitiesOfClass(Bourrasquin.class, new AABB(ancre).inflate(AUTOUR))) autres.add(o.position());
        if (!permis(autres, ancre)) return nes;
        int nombre = HARDE_MIN + r.nextInt(HARDE_MAX - HARDE_MIN + 1);
        int proches = 0;
        for (Vec3 o : autres) if (o.distanceTo(Vec3.atBottomCenterOf(ancre)) < AUTOUR) proches++;
        nombre = Math.min(nombre, PLAFOND - proches);
        // There are at most 12 attempts in all. The first uses the anchor already validated by
        // place.
        for (int essai = 0; essai < 12 && nes.size() < nombre; essai++) {
            BlockPos pos = nes.isEmpty() ? ancre
                    : place(sl, ancre.getX() + r.nextInt(7) - 3, ancre.getZ() + r.nextInt(7) - 3, ancre.getY() + 3, ancre.getY() - 3);
            // If the anchor itself fails, the whole harde is abandoned. A failed later spot just
            // moves on to the next attempt.
            if (pos == null) { if (nes.isEmpty()) return nes; continue; }
            Bourrasquin b = FauneS13.BOURRASQUIN.get().create(sl);
            if (b == null) continue;
            b.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, r.nextFloat() * 360f, 0f);
            // The collision test must follow moveTo, because it uses the entity's box at its new
            // position.
            if (!sl.noCollision(b)) { if (nes.isEmpty()) return nes; continue; }
            b.finalizeSpawn(sl, sl.getCurrentDifficultyAt(pos), MobSpawnType.NATURAL, null);
            sl.addFreshEntity(b);
            nes.add(b);
            installes++;
        }
        return nes;
    }
}
