package com.fentetia.hole.faune.s13;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate13.Orage;
import com.fentetia.hole.strate13.Strate13;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Apparition périodique de faucheux autour des joueurs de la strate 13.
 *
 * <p>Toutes les {@link #PERIODE} ticks (décalées de {@link #DECALAGE}), un essai
 * par joueur non spectateur, hors difficulté paisible.
 *
 * <p>Placement : colonne tirée dans un anneau {@link #DIST_MIN}–{@link #DIST_MAX}
 * autour du joueur, chunks voisins chargés ({@link ServerLevel#hasChunksAt}),
 * puis descente jusqu'à un socle de roche (roche, rouillée ou vitrifiée) dont les
 * {@link #DEGAGE} blocs au-dessus sont libres. Le placement lit le terrain strate
 * 13 ({@link TerrainStrate13#actuel()} → {@link Orage#col}) et refuse la
 * vitrification active, les ravines et les colonnes proches du bord.
 */
@EventBusSubscriber(modid = "fentetia")
public final class FaucheuxS13 {

    /** Métronome gameTime (~30 s à 20 tps). */
    public static final int PERIODE = 600;
    /** Décalage dans la période. */
    public static final int DECALAGE = 313;

    /** Distance horizontale de départ. */
    public static final int DIST_MIN = 24;
    public static final int DIST_MAX = 56;
    /** Hauteur libre exigée au-dessus du socle. */
    public static final int DEGAGE = 6;
    /** Nombre de voisins dans {@link #AUTOUR} à partir duquel on n'installe plus. */
    public static final int PLAFOND = 2;
    /** Rayon de comptage des faucheux voisins. */
    public static final int AUTOUR = 96;
    /** Écart minimal à un faucheux existant. */
    public static final int ESPACE = 40;

    // Compteurs de diagnostic.
    public static int essais, installes;

    private FaucheuxS13() {}

    @SubscribeEvent
    public static void tic(LevelTickEvent.Post evt) {
        // Ce métronome parcourt les joueurs lui-même.
        if (!(evt.getLevel() instanceof ServerLevel sl)) return;
        // Fires when gameTime % 600 == 313, e.g. at ticks 313, 913 and 1513.
        if (!Strates.estS13(sl) || sl.getGameTime() % PERIODE != DECALAGE) return;
        if (sl.getDifficulty() == Difficulty.PEACEFUL) return;

        for (ServerPlayer joueur : sl.players()) {
            // Unlike EssaimsS13, this goes through tour, which draws the column itself.
            if (!joueur.isSpectator()) tour(sl, joueur.position(), sl.getRandom());
        }
    }

    /** Un essai autour d'une position. */
    public static void tour(ServerLevel sl, Vec3 pos, RandomSource rnd) {
        double angle = rnd.nextDouble() * Math.PI * 2;
        // Uniform in [24, 56) blocks.
        double dist = DIST_MIN + rnd.nextDouble() * (DIST_MAX - DIST_MIN);
        int x = Mth.floor(pos.x + Math.cos(angle) * dist);
        int z = Mth.floor(pos.z + Math.sin(angle) * dist);
        int sourceY = Mth.floor(pos.y);
        essais++;
        // Searches from 24 above the player's feet down to 48 below. A player at y = 100 gives 124
        // down to 52.
        BlockPos depart = place(sl, x, z, sourceY + 24,
                sourceY - 48);
        if (depart != null) installer(sl, depart, rnd);
    }

    /** Roche que le faucheux accepte pour sol : roche, rouillée ou vitrifiée. */
    static boolean roche(BlockState bs) {
        return bs.is(Strate13.ROCHE.get()) || bs.is(Strate13.ROUILLEE.get())
                || bs.is(Strate13.VITRIFIEE.get());
    }

    /** Premier point d'assise en redescendant de {@code yHaut} (borné à 290) vers
     *  {@code yBas} : socle de roche sous {@value #DEGAGE} blocs sans collision ni
     *  fluide. Un socle dont le bloc juste au-dessus n'est pas de l'air arrête la
     *  recherche. */
    @Nullable
    public static BlockPos place(ServerLevel sl, int x, int z, int yHaut, int yBas) {
        // Every chunk touching the square x±8, z±8 must be loaded.
        if (!sl.hasChunksAt(new BlockPos(x - 8,
                0, z - 8),
                new BlockPos(x + 8,
                        0, z + 8))) return null;
        TerrainStrate13 ts = TerrainStrate13.actuel();
        // With no current terrain, the column checks are skipped and only the block search
        // applies. EssaimsS13 refuses in that case.
        if (ts != null) {
            Orage.Col col = ts.orage.col(x, z);
            if (col.arrivee || col.ravine > 0.6) return null;   // vitrification active ou ravine
            if (col.r > col.rb - 8.0) return null;          // trop près du bord
        }
        yHaut = Math.min(yHaut, 290);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // yBas itself is never tested. The scan also stops above the world's minimum build height.
        for (int y = yHaut; y > Math.max(yBas, sl.getMinBuildHeight()); y--) {
            if (!roche(sl.getBlockState(p.set(x, y, z)))) continue;               // cherche le socle
            boolean libre = true;
            // Each of the 6 blocks above the ledge must have no collision shape and no fluid.
            for (int d = 1; d <= DEGAGE && libre; d++) {                      // tête + corps
                BlockState bs = sl.getBlockState(p.set(x, y + d, z));
                libre = bs.getCollisionShape(sl, p).isEmpty() && bs.getFluidState().isEmpty();
            }
            // The block above the rock, where the feet go.
            if (libre) return new BlockPos(x, y + 1, z);                      // le faucheux se tient dessus
            // A ledge with air right above but blocked higher up lets the scan continue downward.
            // Anything else there ends the search.
            if (!sl.getBlockState(p.set(x, y + 1, z)).isAir()) return null;   // face de falaise / plafond
        }                                                                          // vide : tour suivante
        return null;
    }

    /** Plafond + anti-agglutination. Pur → testable. */
    public static boolean permis(List<Vec3> existants, BlockPos pos) {
        // Distances are measured from the block's bottom centre, the same point installer uses.
        Vec3 v = Vec3.atBottomCenterOf(pos);
        // 40² = 1600 and 96² = 9216.
        double proche = (double) ESPACE * ESPACE;
        double alentour = (double) AUTOUR * AUTOUR;
        int n = 0;
        for (Vec3 e : existants) {
            double d = e.distanceToSqr(v);
            if (d < proche) return false;
            if (d < alentour) n++;
        }
        // An empty list permits. One neighbour within 96 still permits; a second refuses.
        return n < PLAFOND;
    }

    @Nullable
    public static FulguroFaucheux installer(ServerLevel sl, BlockPos pos, RandomSource rnd) {
        List<Vec3> existants = new ArrayList<>();
        for (FulguroFaucheux f : sl.getEntitiesOfClass(FulguroFaucheux.class,
                new AABB(pos).inflate(AUTOUR))) existants.add(f.position());
        if (!permis(existants, pos)) return null;
        FulguroFaucheux f = FauneS13.FAUCHEUX.get().create(sl);
        if (f == null) return null;
        f.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, rnd.nextFloat() * 360f, 0);
        if (!sl.noCollision(f)) return null; // corps occupé
        f.finalizeSpawn(sl, sl.getCurrentDifficultyAt(pos), MobSpawnType.NATURAL, null);
        sl.addFreshEntity(f);
        // Counted once addFreshEntity is called, whatever it returned.
        installes++;
        return f;
    }
}
