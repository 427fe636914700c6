package com.fentetia.hole.faune.s14;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate14.CheminsMaree14;
import com.fentetia.hole.strate14.TerrainStrate14;
import com.fentetia.hole.strate14.TerrainStrate14.Galerie;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Apparition des Dracs siphons en Strate 14 : a intervalle fixe, pour chaque joueur tire au sort, on
 * cherche les coudes des galeries siphons dans un anneau autour de lui et on place un Drac au premier
 * coude libre.
 */
@EventBusSubscriber(modid = "fentetia")
public final class DracsS14 {
    private DracsS14() {
    }

    /** Un tour tous les 1200 ticks, decale de 613 ; un joueur sur CHANCE y participe. */
    public static final int PERIODE = 1200;
    public static final int DECALAGE = 613;
    public static final int CHANCE = 2;
    /** Rayon des coudes candidats autour du joueur ; le 12 garde le Drac a bonne distance. */
    public static final int DIST_MIN = 12;
    public static final int DIST_MAX = 72;
    /** Pas de nouveau Drac a moins de 40 blocs d'un Drac existant. */
    public static final int ESPACE = 40;
    /** Rayon autour du joueur dans lequel on compte les Dracs deja presents. */
    public static final int AUTOUR = 96;
    public static final int PLAFOND = 2;
    public static final int VOLUME = 36;
    /** Profil de galerie des siphons. */
    public static final int LARGE = 3;

    /** Compteurs de diagnostic : vivent avec le processus. */
    public static int essais;
    public static int coudes;
    public static int installes;

    @SubscribeEvent
    public static void tic(LevelTickEvent.Post evenement) {
        if (!(evenement.getLevel() instanceof ServerLevel monde) || !Strates.estS14(monde)) return;
        // Runs one tick in every PERIODE, at game times 613, 1813, 3013 and so on. At 20 ticks per
        // second that is once a minute.
        if (monde.getGameTime() % PERIODE != DECALAGE) return;
        // No round on peaceful, or when the doMobSpawning game rule is off.
        if (monde.getDifficulty() == Difficulty.PEACEFUL
                || !monde.getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING)) return;
        for (ServerPlayer joueur : monde.players()) {
            if (joueur.isSpectator()) continue;
            // Each non-spectator player is drawn on their own, with a 1 in CHANCE chance, so half
            // of them on average.
            if (monde.getRandom().nextInt(CHANCE) != 0) continue;
            tour(monde, joueur.position(), monde.getRandom());
        }
    }

    /** Un tour sur une position : le Drac place, ou null. */
    @Nullable
    public static DracSiphons tour(ServerLevel monde, Vec3 pos, RandomSource alea) {
        // Counted before any early return, so essais also counts rounds that place nothing.
        essais++;
        // Deja deux Dracs autour de la position : rien a faire.
        if (monde.getEntitiesOfClass(DracSiphons.class,
                new AABB(BlockPos.containing(pos)).inflate(AUTOUR)).size() >= 2) return null;
        List<BlockPos> candidats = coudes(monde, pos.x, pos.z, DIST_MIN, DIST_MAX);
        // The shuffle is seeded from the level's RandomSource, so the first free bend changes from
        // round to round.
        Collections.shuffle(candidats, new Random(alea.nextLong()));
        for (BlockPos candidat : candidats) {
            // The first candidate with no Drac within ESPACE is placed. If placer returns null, no
            // other candidate is tried.
            if (!monde.getEntitiesOfClass(DracSiphons.class,
                    new AABB(candidat).inflate(ESPACE)).isEmpty()) continue;
            return placer(monde, candidat, alea);
        }
        return null;
    }

    /** Les galeries siphons dont un coude tombe dans l'anneau [dmin, dmax] autour de (x, z). */
    public static List<Galerie> siphons(double x, double z, double dmin, double dmax) {
        TerrainStrate14 terrain = TerrainStrate14.actuel();
        List<Galerie> out = new ArrayList<>();
        if (terrain == null) return out;
        // On parcourt les cellules couvrant le disque avec une cellule de marge ; la table d'identite
        // rend chaque galerie une seule fois.
        Map<Galerie, Boolean> vus = new IdentityHashMap<>();
        List<Galerie> liste = new ArrayList<>();
        final int cellule = 160;
        // floorDiv rounds negatives down, plus one cell of margin on each side. For example, x =
        // -10 and dmax = 72 give floorDiv(-82, 160) - 1 = -2.
        int min0 = Math.floorDiv((int) (x - dmax), cellule) - 1;
        int max0 = Math.floorDiv((int) (x + dmax), cellule) + 1;
        int min1 = Math.floorDiv((int) (z - dmax), cellule) - 1;
        int max1 = Math.floorDiv((int) (z + dmax), cellule) + 1;
        for (int i = min0; i <= max0; i++)
            for (int j = min1; j <= max1; j++) for (Galerie g : terrain.galeries(i, j)) liste.add(g);
        // Les liens des zones voisines comptent aussi.
        for (TerrainStrate14.Zone z6 : terrain.zonesDans(x - dmax - 400, z - dmax - 400,
                x + dmax + 400, z + dmax + 400)) liste.addAll(z6.liens);
        for (Galerie g : liste) {
            // Only LARGE galleries with a non-negative creux0 are kept.
            if (g.profil != LARGE || g.creux0 < 0) continue;
            // put returns the previous value, so a gallery reached through both cells and zones is
            // kept once. The check uses identity, not equals.
            if (vus.put(g, Boolean.TRUE) != null) continue;
            // The bend is the midpoint between creux0 and creux1. Its horizontal distance must
            // fall inside [dmin, dmax], both ends included.
            double[] centre = CheminsMaree14.at(g, (g.creux0 + g.creux1) / 2.0);
            double dist = Math.hypot(centre[0] - x, centre[1] - z);
            if (dist >= dmin && dist <= dmax) out.add(g);
        }
        return out;
    }

    /** Les coudes d'eau (point bas) des siphons qui tombent dans l'anneau [dmin, dmax] autour de (x, z). */
    public static List<BlockPos> coudes(LevelReader niveau, double x, double z, double dmin, double dmax) {
        List<BlockPos> out = new ArrayList<>();
        for (Galerie g : siphons(x, z, dmin, dmax)) {
            double[] centre = CheminsMaree14.at(g, (g.creux0 + g.creux1) / 2.0);
            // A gallery whose bend has no place for a Drac is dropped. The coudes counter only
            // counts bends that were found.
            BlockPos coude = coude(niveau, Mth.floor(centre[0]), Mth.floor(centre[1]));
            if (coude != null) {
                out.add(coude);
                coudes++;
            }
        }
        return out;
    }

    /** La premiere position ou tient un Drac, par anneaux autour de (cx, cz), en montant. */
    @Nullable
    public static BlockPos coude(LevelReader niveau, int cx, int cz) {
        // Checks Chebyshev rings 0 to 2 (1 + 8 + 16 = 25 columns), nearest first. Each column is
        // tried from y 244 upward, up to 225 checks in all.
        for (int rayon = 0; rayon <= 2; rayon++) {
            for (int dx = -rayon; dx <= rayon; dx++) {
                for (int dz = -rayon; dz <= rayon; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != rayon) continue; // anneaux : du plus pres
                    // On cherche l'eau entre y = 244 et y = 252.
                    for (int y = 244; y <= 252; y++) {
                        BlockPos pos = new BlockPos(cx + dx, y, cz + dz);
                        if (place(niveau, pos)) return pos;
                    }
                }
            }
        }
        return null;
    }

    /** Tient-on ici ? Chunks charges, corps immerge, et autour assez de blocs permanents. */
    public static boolean place(LevelReader niveau, BlockPos pos) {
        // Requires the whole 7×7×7 cube around pos to be loaded before any block is read.
        if (!niveau.hasChunksAt(pos.offset(-3, -3, -3), pos.offset(3, 3, 3))) return false;
        // The box matches the one placer gives the entity (block centre, y + 0.05), so the check
        // applies to where it actually stands.
        AABB sol = FauneS14.DRAC.get()
                .getDimensions().makeBoundingBox(pos.getX() + 0.5,
                        pos.getY() + 0.05, pos.getZ() + 0.5);
        if (!DracSiphons.immerge(niveau, sol)) return false;
        int plein = 0;
        // With PLAFOND 2 the box is 7 × 5 × 7 = 245 blocks, and at least VOLUME (36) of them must
        // be permanent.
        for (BlockPos voisin : BlockPos.betweenClosed(pos.offset(-3, -2, -3),
                pos.offset(3, PLAFOND, 3))) {
            if (DracSiphons.permanente(niveau, voisin)) plein++;
        }
        return plein >= VOLUME;
    }

    public static DracSiphons placer(ServerLevel monde, BlockPos cible, RandomSource alea) {
        DracSiphons siphon = FauneS14.DRAC.get().create(monde);
        // If create fails, null is returned and installes is left unchanged.
        if (siphon == null) return null;
        siphon.moveTo(cible.getX() + 0.5, cible.getY() + 0.05,
                cible.getZ() + 0.5, alea.nextFloat() * 360f, 0f);
        // The home is set before finalizeSpawn and before the entity is added to the level.
        siphon.foyer(cible);
        siphon.finalizeSpawn(monde, monde.getCurrentDifficultyAt(cible),
                MobSpawnType.NATURAL, null);
        monde.addFreshEntity(siphon);
        installes++;
        return siphon;
    }
}
