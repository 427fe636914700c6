package com.fentetia.hole.faune.s13;

import com.fentetia.hole.strate.Strates;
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
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * L'installation périodique des éclairvols en s13, autour de chaque joueur.
 *
 * Le jet tombe à distance du joueur, sur la LÈVRE d'une ravine : jamais dans son cœur,
 * jamais loin de tout bord. Un nid ne s'installe pas trop près d'un autre, et pas là où
 * il y en a déjà trop alentour.
 */
@EventBusSubscriber(modid = "fentetia")
public final class EclairvolsS13 {

    /** Une chance toutes les 40 s. */
    public static final int PERIODE = 800;
    /**
     * It fires once per 800 ticks, when game time modulo 800 is 611.
     */
    public static final int DECALAGE = 611;
    /** Distance au joueur, en blocs. */
    public static final int DIST_MIN = 26;
    /**
     * The distance is uniform between 26 and 58 blocks.
     */
    public static final int DIST_MAX = 58;
    /** Rayon de recherche du bord de ravine. */
    public static final int BORD = 12;
    /** Densité : moins de {@value} nids déjà présents dans un rayon de {@link #AUTOUR} blocs. */
    public static final int PLAFOND = 2;
    public static final int AUTOUR = 96;
    /** Un nid ne s'installe pas à moins de {@value} blocs d'un autre. */
    public static final int ESPACE = 56;

    // =================== Compteurs ===================
    public static int essais;
    public static int installes;

    private EclairvolsS13() {}

    @SubscribeEvent
    public static void tic(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!Strates.estS13(level) || level.getGameTime() % PERIODE != DECALAGE) return;
        if (level.getDifficulty() == Difficulty.PEACEFUL) return;
        for (ServerPlayer joueur : level.players()) {
            // Each non-spectator player rolls on their own, so players close together each get an
            // attempt.
            if (!joueur.isSpectator()) tour(level, joueur.position(), level.getRandom());
        }
    }

    /** Un jet : un point au hasard autour de la position, puis une tentative d'installation. */
    public static void tour(ServerLevel level, Vec3 pres, RandomSource random) {
        double angle = random.nextDouble() * Math.PI * 2.0D;
        double distance = DIST_MIN + random.nextDouble() * (DIST_MAX - DIST_MIN);
        int x = Mth.floor(pres.x + Math.cos(angle) * distance);
        int z = Mth.floor(pres.z + Math.sin(angle) * distance);
        // essais counts every roll, including rejected ones, while installes counts only spawns.
        essais++;
        // The ground is searched from 24 blocks above the player down to 48 below.
        BlockPos sol = place(level, x, z, Mth.floor(pres.y) + 24, Mth.floor(pres.y) - 48);
        if (sol != null) installer(level, sol, random);
    }

    /** Vrai si une ravine marquée se trouve à au plus {@link #BORD} blocs, sur 16 directions. */
    public static boolean auBord(Orage orage, int x, int z) {
        for (int i = 0; i < 16; i++) {
            double a = i * Math.PI / 8.0D;
            // This probes 3, 6, 9 and 12 blocks out along 16 directions 22.5° apart: 64 columns in
            // all.
            for (int b = 3; b <= BORD; b += 3) {
                int xx = Mth.floor(x + Math.cos(a) * b);
                int zz = Mth.floor(z + Math.sin(a) * b);
                // A neighbour counts as ravine only above 0.3. The spot itself must be exactly 0,
                // so faint ravine edges are neither a site nor a border.
                if (orage.col(xx, zz).ravine > 0.3D) return true;
            }
        }
        return false;
    }

    /** Le sol d'installation, ou rien : hors ravine, mais au bord de l'une. */
    @Nullable
    public static BlockPos place(ServerLevel level, int x, int z, int yHaut, int yBas) {
        TerrainStrate13 t = TerrainStrate13.actuel();
        if (t == null) return null;
        if (t.orage.col(x, z).ravine > 0.0D) return null;
        if (!auBord(t.orage, x, z)) return null;
        return FaucheuxS13.place(level, x, z, yHaut, yBas);
    }

    /** La loi d'espacement : loin des nids voisins, et pas trop de nids alentour. */
    public static boolean permis(List<Vec3> tetes, BlockPos bloc) {
        Vec3 ou = Vec3.atBottomCenterOf(bloc);
        int compagnons = 0;
        for (Vec3 tete : tetes) {
            double distance = tete.distanceTo(ou);
            // Any nest closer than 56 vetoes. With PLAFOND 2, at most one other nest may sit 56 to
            // 96 blocks away.
            if (distance < ESPACE) return false;
            if (distance < AUTOUR) compagnons++;
        }
        return compagnons < PLAFOND;
    }

    @Nullable
    public static Eclairvol installer(ServerLevel level, BlockPos bloc, RandomSource random) {
        List<Vec3> tetes = new ArrayList<>();
        // The box is a cube. permis then filters by true distance.
        for (Eclairvol e : level.getEntitiesOfClass(Eclairvol.class, new AABB(bloc).inflate(AUTOUR))) {
            tetes.add(e.position());
        }
        if (!permis(tetes, bloc)) return null;
        Eclairvol eclairvol = (Eclairvol) ((EntityType<?>) FauneS13.ECLAIRVOL.get()).create(level);
        if (eclairvol == null) return null;
        eclairvol.moveTo(bloc.getX() + 0.5D, bloc.getY(), bloc.getZ() + 0.5D,
            random.nextFloat() * 360.0F, 0.0F);
        // Collision is checked before finalizeSpawn and addFreshEntity, so a blocked spot adds
        // nothing and counts nothing.
        if (!level.noCollision(eclairvol)) return null;
        eclairvol.finalizeSpawn(level, level.getCurrentDifficultyAt(bloc), MobSpawnType.NATURAL, null);
        level.addFreshEntity(eclairvol);
        installes++;
        return eclairvol;
    }
}
