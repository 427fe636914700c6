package com.fentetia.hole.faune.s13;

import com.fentetia.hole.pont.NoeudBE;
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Apparition périodique d'essaims de rouille autour des joueurs de la strate 13.
 *
 * <p>Toutes les {@link #PERIODE} ticks (décalées de {@link #DECALAGE}), un essai
 * par joueur non spectateur, hors difficulté paisible.
 *
 * <p>Une fois sur deux, si des ancres ({@link AncresRouille#ancres}) se trouvent
 * dans un rayon de {@link #ANCRES_R} autour du joueur, l'essaim naît près de
 * l'une d'elles. Sinon, ou si ce placement échoue, il naît dans un anneau
 * {@link #DIST_MIN}–{@link #DIST_MAX} autour du joueur, sur la croûte rouillée.
 *
 * <p>Le placement lit le terrain strate 13 ({@link TerrainStrate13#actuel()} →
 * {@link Orage#col}) et refuse les colonnes en vitrification active.
 */
@EventBusSubscriber(modid = "fentetia")
public final class EssaimsS13 {

    /** Métronome gameTime (~75 s à 20 tps). */
    public static final int PERIODE = 1500;
    /** Décalage dans la période. */
    public static final int DECALAGE = 613;

    /** Anneau de départ autour du joueur. */
    public static final int DIST_MIN = 20;
    public static final int DIST_MAX = 48;

    /** Rayon autour du joueur dans lequel une ancre peut accueillir un nouvel
     *  essaim. */
    public static final int ANCRES_R = 64;
    /** Distance maximale de départ autour d'une ancre. */
    public static final int PRES_ANCRE = 10;

    /** Hauteur de naissance au-dessus du sol. */
    public static final double HAUT = 1.5;
    /** Nombre de voisins dans {@link #AUTOUR} à partir duquel on n'installe plus. */
    public static final int PLAFOND = 3;
    /** Rayon de comptage des essaims voisins. */
    public static final int AUTOUR = 96;
    /** Écart minimal à un essaim voisin. */
    public static final int ESPACE = 24;

    // Compteurs de diagnostic.
    public static int essais, installes, presAncre;

    private EssaimsS13() {}

    @SubscribeEvent
    public static void tic(LevelTickEvent.Post evt) {
        // Ce métronome parcourt les joueurs lui-même.
        if (!(evt.getLevel() instanceof ServerLevel sl)) return;
        // Fires only when gameTime % 1500 == 613, e.g. at ticks 613, 2113 and 3613. The faucheux
        // metronome (600, 313) lands on the same tick once every 3000 ticks, e.g. at 2113.
        if (!Strates.estS13(sl) || sl.getGameTime() % PERIODE != DECALAGE) return;
        if (sl.getDifficulty() == Difficulty.PEACEFUL) return;

        for (ServerPlayer joueur : sl.players()) {
            // Each non-spectator player gets its own attempt, so players standing together can
            // each add a swarm, held back only by permis.
            if (!joueur.isSpectator()) essayer(sl, joueur.position(), sl.getRandom());
        }
    }

    /** Un essai autour d'une position. */
    public static void tour(ServerLevel sl, Vec3 pos, RandomSource rnd) {
        // The swarm or null returned by essayer is dropped here, but the counters still move.
        essayer(sl, pos, rnd);
    }

    /** Tentative unique ; renvoie l'essaim installé ou null. */
    @Nullable
    public static EssaimRouille essayer(ServerLevel sl, Vec3 pos, RandomSource rnd) {
        // Counts every call, including calls from tour and attempts that place nothing.
        essais++;
        Vec3 c = null;
        boolean ancre = false;
        // Environ une fois sur deux près d'une ancre, s'il y en a à portée.
        List<NoeudBE> ancres = AncresRouille.ancres(sl, pos, ANCRES_R);
        // The coin is drawn only when anchors exist, so with none in range every attempt goes
        // straight to the ring.
        if (!ancres.isEmpty() && rnd.nextBoolean()) {
            NoeudBE a = ancres.get(rnd.nextInt(ancres.size()));
            BlockPos ap = a.getBlockPos();
            double angle = rnd.nextDouble() * Math.PI * 2;
            double d = 4 + rnd.nextDouble() * 6; // départ à 4–10 blocs de l'ancre
            // Near an anchor the ground need not be rusted crust.
            c = place(sl, Mth.floor(ap.getX() + Math.cos(angle) * d),
                    Mth.floor(ap.getZ() + Math.sin(angle) * d), false);
            // Stays true only if this placement succeeded. presAncre also needs the install to
            // succeed.
            ancre = c != null;
        }
        // The ring is a fallback only for a failed placement. A spot found near an anchor but
        // refused by installer is not retried in the ring.
        if (c == null) {
            double angle = rnd.nextDouble() * Math.PI * 2;
            // Uniform in [20, 48) blocks, e.g. a draw of 0.5 gives 34.
            double d = DIST_MIN + rnd.nextDouble() * (DIST_MAX - DIST_MIN);
            // départ libre = sur la croûte rouillée
            c = place(sl, Mth.floor(pos.x + Math.cos(angle) * d),
                    Mth.floor(pos.z + Math.sin(angle) * d), true);
        }
        if (c == null) return null;
        EssaimRouille ent = installer(sl, c, rnd);
        if (ent != null && ancre) presAncre++;
        return ent;
    }

    /** Colonne (x,z) capable de recevoir un essaim : sol solide à ±6 blocs du
     *  sol du terrain, place libre au point de naissance, hors vitrification
     *  active, pluie au point. {@code rouillee} exige en plus que le sol soit
     *  de la croûte rouillée. @return position de naissance ou null. */
    @Nullable
    public static Vec3 place(ServerLevel sl, int x, int z, boolean rouillee) {
        TerrainStrate13 ts = TerrainStrate13.actuel();
        // Without current terrain no swarm can be placed.
        if (ts == null) return null;
        Orage.Col col = ts.orage.col(x, z);
        if (col.arrivee) return null;                                           // vitrification active

        BlockPos sol = null;
        // Scans 13 levels top first, so the highest solid block wins.
        for (int iy = col.sol + 6; iy >= col.sol - 6; iy--) {             // première marche solide
            BlockPos b = new BlockPos(x, iy, z);
            // Blocks in unloaded chunks are skipped, not read, so an unloaded column yields null.
            if (sl.hasChunkAt(b) && !sl.getBlockState(b).getCollisionShape(sl, b).isEmpty()) {
                sol = b;
                break;
            }
        }
        if (sol == null) return null;
        if (rouillee && !sl.getBlockState(sol).is(Strate13.ROUILLEE.get())) return null;

        // The point is centred in the block and 2.5 above the solid block's y. Ground at y = 70
        // gives y = 72.5.
        Vec3 p = new Vec3(x + 0.5, sol.getY() + 1 + HAUT, z + 0.5);
        // Both that point and 0.8 higher (73.3 in the example) must pass.
        if (!Nimbodrac.libre(sl, p) || !Nimbodrac.libre(sl, p.add(0, 0.8, 0))) return null;
        // Condition de pluie au point de naissance.
        if (!Fulgurophide.pluie(sl, BlockPos.containing(p))) return null;
        return p;
    }

    /** Plafond + anti-agglutination. Pur → testable. */
    public static boolean permis(List<Vec3> existantes, Vec3 pos) {
        // Squared thresholds avoid square roots: 24² = 576 and 96² = 9216.
        double proche = (double) ESPACE * ESPACE;
        double alentour = (double) AUTOUR * AUTOUR;
        int n = 0;
        for (Vec3 e : existantes) {
            double d = e.distanceToSqr(pos);
            // A neighbour closer than 24 refuses at once, whatever the count. Exactly 24 is
            // allowed.
            if (d < proche) return false;
            if (d < alentour) n++;
        }
        // An empty list always permits. Two neighbours within 96 still permit; three refuse.
        return n < PLAFOND;
    }

    @Nullable
    public static EssaimRouille installer(ServerLevel sl, Vec3 pos, RandomSource rnd) {
        List<Vec3> existants = new ArrayList<>();
        // The box is a cube of half-side 96. permis then counts only neighbours inside the 96
        // sphere.
        for (EssaimRouille e : sl.getEntitiesOfClass(EssaimRouille.class,
                new AABB(pos, pos).inflate(AUTOUR))) existants.add(e.position());
        if (!permis(existants, pos)) return null;
        EssaimRouille ent = FauneS13.ESSAIM_ROUILLE.get().create(sl);
        if (ent == null) return null;
        ent.moveTo(pos.x, pos.y, pos.z, rnd.nextFloat() * 360f, 0);
        // Checked after moveTo because the test uses the entity's box at its new position.
        if (!sl.noCollision(ent)) return null;
        ent.finalizeSpawn(sl, sl.getCurrentDifficultyAt(BlockPos.containing(pos)),
                MobSpawnType.NATURAL, null);
        sl.addFreshEntity(ent);
        // Counted once addFreshEntity is called, whatever it returned.
        installes++;
        return ent;
    }
}
