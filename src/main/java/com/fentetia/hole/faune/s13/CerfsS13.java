package com.fentetia.hole.faune.s13;

import com.fentetia.hole.strate.Strates;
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
 * Apparition de Cerfs Blancs dans S13, sur le modèle de {@link FaucheuxS13}. Toutes les 45 s, pour
 * chaque joueur non spectateur, on tire un noyau entre {@value #DIST_MIN} et {@value #DIST_MAX}
 * blocs ; chaque noyau pose une harde de 1-2 cerfs blancs, les suivants à au plus 3 blocs du
 * noyau.
 *
 * <p>Une harde n'est posée qu'à au moins {@value #ESPACE} blocs de tout autre cerf, et s'il y a
 * moins de {@value #PLAFOND} cerfs à moins de {@value #AUTOUR} blocs.
 */
@EventBusSubscriber(modid = "fentetia")
public final class CerfsS13 {

    /** Période des tentatives, en ticks. */
    public static final int PERIODE = 900;
    /** Décalage du contrôle périodique. */
    public static final int DECALAGE = 457;
    /** Distance minimale depuis le joueur, en blocs. */
    public static final int DIST_MIN = 28;
    /** Distance maximale depuis le joueur, en blocs. */
    public static final int DIST_MAX = 60;
    /** Taille maximale d'une harde. */
    public static final int HARDE_MAX = 2;
    /** Au plus trois cerfs dans un rayon {@link #AUTOUR} : au-delà, on ne pose pas. */
    public static final int PLAFOND = 3;
    /** Rayon de proximité autour d'un cerf qui « compte » pour le plafond. */
    public static final int AUTOUR = 96;
    /** Distance minimale à un autre cerf blanc pour poser un nouveau noyau. */
    public static final int ESPACE = 48;

    /** Compteurs de contrôle. */
    public static int essais;
    public static int installes;

    private CerfsS13() {
    }

    @SubscribeEvent
    public static void tic(LevelTickEvent.Post evenement) {
        // Runs only on server-side S13 levels.
        if (!(evenement.getLevel() instanceof ServerLevel niveau) || !Strates.estS13(niveau)) {
            return;
        }
        long t = niveau.getGameTime();
        // Fires once every 900 ticks (45 s), on the tick where game time mod 900 equals 457.
        if (t % PERIODE != DECALAGE) {
            return;
        }
        for (ServerPlayer joueur : niveau.players()) {
            if (!joueur.isSpectator()) {
                // One spawn attempt per non-spectator player, each drawing from the level's shared
                // random.
                tour(niveau, joueur.position(), niveau.getRandom());
            }
        }
    }

    /** Tirage aléatoire d'un noyau à 28-60 blocs du joueur. */
    public static void tour(ServerLevel niveau, Vec3 pos, RandomSource aleatoire) {
        double angle = aleatoire.nextDouble() * Math.PI * 2d;
        // The distance is uniform in [28, 60), which places draws more densely near the inner
        // ring. For example, angle 0 and distance 28 give x = floor(px + 28).
        double distance = DIST_MIN + aleatoire.nextDouble() * (DIST_MAX - DIST_MIN);
        int x = Mth.floor(pos.x + Math.cos(angle) * distance);
        int z = Mth.floor(pos.z + Math.sin(angle) * distance);
        // Counts every attempt, including ones that find no place.
        essais++;
        // The search runs from 24 blocks above the player's feet down to 48 blocks below.
        BlockPos noyau = place(niveau, x, z, Mth.floor(pos.y) + 24,
                Mth.floor(pos.y) - 48);
        if (noyau != null) {
            harde(niveau, noyau, aleatoire);
        }
    }

    /**
     * Place où poser un cerf blanc, refusée sur une colonne de ravine du terrain actuel. Délègue à
     * {@link FaucheuxS13#place}.
     */
    @Nullable
    public static BlockPos place(ServerLevel niveau, int x, int z, int yHaut, int yBas) {
        var climat = TerrainStrate13.actuel();
        // Without a current terrain, the ravine check is skipped.
        if (climat != null && climat.orage.col(x, z).ravine > 0d) {
            return null;
        }
        return FaucheuxS13.place(niveau, x, z, yHaut, yBas);
    }

    /**
     * Pur : une harde ne se pose qu'à bonne distance des autres cerfs, et sans dépasser le plafond.
     */
    public static boolean permis(List<Vec3> autres, BlockPos noyau) {
        Vec3 centre = Vec3.atBottomCenterOf(noyau);
        int autour = 0;
        for (Vec3 autre : autres) {
            // This is a true 3D distance. The AABB gathered in harde is a cube, and this test
            // trims it to a sphere.
            double distance = autre.distanceTo(centre);
            if (distance < ESPACE) {
                // Any cerf closer than 48 blocks rejects the herd outright.
                return false;
            }
            if (distance < AUTOUR) {
                autour++;
            }
        }
        // An empty list is allowed. Two nearby cerfs still allow a herd, but three do not.
        return autour < PLAFOND;
    }

    /** Pose une harde de 1-2 cerfs blancs autour du noyau, si les autres cerfs le permettent. */
    public static List<CerfBlanc> harde(ServerLevel niveau, BlockPos noyau,
                                        RandomSource aleatoire) {
        List<CerfBlanc> poses = new ArrayList<>();
        List<Vec3> autres = new ArrayList<>();
        for (CerfBlanc autre : niveau.getEntitiesOfClass(CerfBlanc.class,
                new AABB(noyau).inflate(AUTOUR))) {
            autres.add(autre.position());
        }
        if (!permis(autres, noyau)) {
            return poses;
        }
        // The herd size is 1 or 2.
        int taille = 1 + aleatoire.nextInt(HARDE_MAX);
        for (int i = 0; i < taille; i++) {
            // Followers are offset by -3..3 on x and z and searched within 4 blocks of the core's
            // height. They are not checked against permis.
            BlockPos cible = i == 0 ? noyau : place(niveau,
                    noyau.getX() + aleatoire.nextInt(7) - 3, noyau.getZ() + aleatoire.nextInt(7) - 3,
                    noyau.getY() + 4, noyau.getY() - 4);
            if (cible == null) {
                // A failed spot shrinks the herd. It is not retried.
                continue;
            }
            CerfBlanc cerf = FauneS13.CERF.get().create(niveau);
            if (cerf == null) {
                continue;
            }
            cerf.moveTo(cible.getX() + 0.5d, cible.getY(), cible.getZ() + 0.5d,
                    aleatoire.nextFloat() * 360f, 0f);
            // A cerf that would collide is dropped and never added.
            if (niveau.noCollision(cerf)) {
                cerf.finalizeSpawn(niveau, niveau.getCurrentDifficultyAt(cible),
                        MobSpawnType.NATURAL, null);
                niveau.addFreshEntity(cerf);
                poses.add(cerf);
                // Counts only cerfs actually added to the level.
                installes++;
            }
        }
        return poses;
    }
}
