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
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Apparition des fulgurophides dans la Strate 13 : tous les {@link #PERIODE}
 * ticks (au tick {@link #DECALAGE} du cycle), hors mode paisible, chaque
 * joueur non spectateur tente une installation entre {@link #DIST_MIN} et
 * {@link #DIST_MAX} blocs de lui, en l'air, sous la pluie, à l'écart des
 * autres fulgurophides.
 */
@EventBusSubscriber(modid = "fentetia")
public final class FulgurophidesS13 {

    //#region Constantes

    public static final int PERIODE = 1300;
    public static final int DECALAGE = 941;

    public static final int DIST_MIN = 24;
    public static final int DIST_MAX = 56;
    /** Hauteur au-dessus du sol adoptée à l'installation. */
    public static final double BAS = 4;
    public static final double HAUT = 12;

    /** Nombre de voisins au-delà duquel l'installation est refusée. */
    public static final int PLAFOND = 3;
    /** Rayon de recherche des voisins. */
    public static final int AUTOUR = 96;
    /** Distance min entre deux fulgurophides. */
    public static final int ESPACE = 32;
    //#endregion

    //#region Compteurs

    public static int essais;
    public static int installes;
    //#endregion

    //#region Cycle et installation

    private FulgurophidesS13() {
    }

    @SubscribeEvent
    public static void tic(LevelTickEvent.Post evenement) {
        if (!(evenement.getLevel() instanceof ServerLevel niveau) || !Strates.estS13(niveau)) {
            return;
        }
        // Runs once every 1300 ticks per level, on the tick where game time mod 1300 is 941.
        if (niveau.getGameTime() % PERIODE != DECALAGE || niveau.getDifficulty() == Difficulty.PEACEFUL) {
            return;
        }
        for (final ServerPlayer joueur : niveau.players()) {
            if (!joueur.isSpectator()) {
                // Every non-spectator player gets their own attempt, so several players mean
                // several attempts in one cycle.
                tour(niveau, joueur.position(), niveau.getRandom());
            }
        }
    }

    public static void tour(ServerLevel niveau, Vec3 pos, RandomSource aleatoire) {
        final double angle = aleatoire.nextDouble() * Math.PI * 2;
        // Distance is uniform between 24 and 56 blocks from the player, not uniform over the ring
        // area.
        final double distance = DIST_MIN + aleatoire.nextDouble() * (DIST_MAX - DIST_MIN);
        final int x = Mth.floor(pos.x + Math.cos(angle) * distance);
        final int z = Mth.floor(pos.z + Math.sin(angle) * distance);
        // Counted before any check, so essais includes attempts where place fails.
        essais++;
        final Vec3 point = place(niveau, x, z, aleatoire.nextDouble());
        if (point != null) {
            installer(niveau, point, aleatoire);
        }
    }

    /**
     * La position d'installation, ou {@code null} : pas de terrain de la
     * Strate 13, colonne d'arrivée, trop près de la nuée ou de la voûte,
     * chunk non chargé, place occupée ou hors de la pluie.
     */
    @Nullable
    public static Vec3 place(ServerLevel niveau, int x, int z, double fraction) {
        final TerrainStrate13 terrain = TerrainStrate13.actuel();
        if (terrain == null) {
            return null;
        }
        final Orage.Col col = terrain.orage.col(x, z);
        if (col.arrivee) {
            return null;
        }
        // For example, fraction 0.5 gives sol + 1 + 4 + 4, that is 9 blocks above the ground top.
        final double y = col.sol + 1 + BAS + fraction * (HAUT - BAS);
        // && binds before ||. The cloud limit only applies when nuee is not Integer.MAX_VALUE; the
        // vault limit always applies, both with a 4-block margin.
        if (col.nuee != Integer.MAX_VALUE && y > col.nuee - 4
                || y > col.voute - 4) {
            return null;
        }
        final Vec3 point = new Vec3(x + 0.5, y, z + 0.5);
        final BlockPos bloc = BlockPos.containing(point);
        // The point and the block below it must both be free, in a loaded chunk and under rain.
        if (!niveau.hasChunkAt(bloc) || !Nimbodrac.libre(niveau, point) || !Nimbodrac.libre(niveau, point.add(0, -1, 0))
                || !Fulgurophide.pluie(niveau, bloc)) {
            return null;
        }
        return point;
    }

    /** Refuse une place trop proche d'un autre ou trop entourée. */
    public static boolean permis(List<Vec3> autres, Vec3 centre) {
        // An empty list is allowed; any neighbour under 32 blocks refuses at once.
        int pres = 0;
        for (final Vec3 autre : autres) {
            final double d = autre.distanceTo(centre);
            if (d < ESPACE) {
                return false;
            }
            if (d < AUTOUR) {
                pres++;
            }
        }
        // A neighbour under 96 blocks counts as close; a third close one refuses the place.
        return pres < 3;
    }

    @Nullable
    public static Fulgurophide installer(ServerLevel niveau, Vec3 point, RandomSource aleatoire) {
        final List<Vec3> autres = new ArrayList<>();
        // The 96-block cube is searched; permis then measures true distances.
        for (final Fulgurophide existant : niveau.getEntitiesOfClass(Fulgurophide.class,
                new AABB(point, point).inflate(AUTOUR))) {
            autres.add(existant.position());
        }
        if (!permis(autres, point)) {
            return null;
        }
        final Fulgurophide nouveau = FauneS13.FULGUROPHIDE.get().create(niveau);
        if (nouveau == null) {
            return null;
        }
        nouveau.moveTo(point.x, point.y, point.z, aleatoire.nextFloat() * 360, 0);
        // Checked after moveTo, since the collision box follows the position; a blocked spot
        // creates nothing.
        if (!niveau.noCollision(nouveau)) {
            return null;
        }
        // Finalized as a natural spawn before being added to the level.
        nouveau.finalizeSpawn(niveau, niveau.getCurrentDifficultyAt(BlockPos.containing(point)),
                MobSpawnType.NATURAL, null);
        niveau.addFreshEntity(nouveau);
        installes++;
        return nouveau;
    }

    //#endregion
}
