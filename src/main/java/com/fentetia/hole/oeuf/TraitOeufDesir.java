package com.fentetia.hole.oeuf;

import com.mojang.serialization.Codec;
import com.fentetia.hole.ile.IleAbysse;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Pose les œufs du désir sur l'île de l'abysse : une grappe de sites tirés de
 * la graine de l'île, espacés d'au moins {@link #ECART} blocs, chacun posé par
 * le tronçon qui le contient.
 */
public class TraitOeufDesir extends Feature<NoneFeatureConfiguration> {

    /** Nombre de sites par île, bornes comprises. */
    static final int MIN = 6, MAX = 10;
    /** Écart minimal entre deux sites, en blocs. */
    static final double ECART = 220;

    public TraitOeufDesir(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    // Cache des sites de la dernière île calculée.
    private static volatile IleAbysse ileSites;
    private static volatile List<BlockPos> sites;

    static void oublier() { sites = null; ileSites = null; }

    /** Les sites de cette île, calculés une fois puis gardés en cache. */
    public static List<BlockPos> sites(IleAbysse ile) {
        List<BlockPos> s = sites;
        // The cache holds one island. Another island, compared by identity, forces a
        // recomputation.
        if (s != null && ileSites == ile) return s;

        // Graine propre aux œufs, dérivée de celle de l'île.
        RandomSource alea = new XoroshiroRandomSource(ile.graine ^ 0xEFDE517EL << 8);
        // This gives from 6 to 10 sites.
        int voulus = MIN + alea.nextInt(MAX - MIN + 1);
        List<BlockPos> l = new ArrayList<>();

        // After 600 tries the list can hold fewer sites than wanted, or none.
        for (int essai = 0; essai < 600 && l.size() < voulus; essai++) {
            double a = alea.nextDouble() * Math.PI * 2;
            // Anneau de 350 à 1260 blocs autour du centre de l'île.
            double r = 350 + alea.nextDouble() * 910;
            int x = ile.cx + (int) Math.round(Math.cos(a) * r);
            int z = ile.cz + (int) Math.round(Math.sin(a) * r);
            IleAbysse.Colonne c = ile.colonne(x, z);

            // Colonne retenue : s au plus 0.9, st au moins 1.2, hauteur au moins 66.
            if (c.s() > 0.9) continue;
            if (c.st() < 1.2) continue;
            if (c.hauteur() < 66.0) continue;

            // Assez loin de chaque site déjà retenu.
            boolean loin = true;
            for (BlockPos p : l) {
                double dx = p.getX() - x, dz = p.getZ() - z;
                if (dx * dx + dz * dz < ECART * ECART) { loin = false; break; }
            }
            // Y is unused here. poser finds the height from the heightmap.
            if (loin) l.add(new BlockPos(x, 0, z));
        }
        // The list is made immutable because it is shared by every caller of the cache.
        s = List.copyOf(l);
        sites = s;
        ileSites = ile;
        return s;
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> contexte) {
        IleAbysse ile = IleAbysse.actuelle();
        BlockPos o = contexte.origin();
        if (ile == null || !ile.proche(o.getX(), o.getZ(), 0)) return false;

        // Seul le tronçon qui contient un site le pose.
        int x0 = o.getX() & ~15, z0 = o.getZ() & ~15;
        WorldGenLevel niveau = contexte.level();
        boolean pose = false;

        for (BlockPos site : sites(ile)) {
            if ((site.getX() & ~15) != x0 || (site.getZ() & ~15) != z0) continue;
            // |= makes one placed site enough to report success.
            pose |= poser(niveau, site.getX(), site.getZ(), x0, z0);
        }
        return pose;
    }

    private static boolean poser(WorldGenLevel niveau, int x, int z, int x0, int z0) {
        BlockState oeuf = OeufsDesir.BLOC_0.get().defaultBlockState();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();

        // Anneaux croissants autour du site, jusqu'à 6 blocs, jusqu'à une place valable.
        for (int rayon = 0; rayon <= 6; rayon++) {
            for (int dx = -rayon; dx <= rayon; dx++) {
                for (int dz = -rayon; dz <= rayon; dz++) {
                    // Only the square ring at this Chebyshev distance is checked, so inner cells
                    // are not tested twice.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != rayon) continue;
                    // Bornée au tronçon courant.
                    int px = Math.min(x0 + 15, Math.max(x0, x + dx));
                    int pz = Math.min(z0 + 15, Math.max(z0, z + dz));
                    // Premier bloc au-dessus de la surface, feuilles ignorées.
                    int y = niveau.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, px, pz);
                    p.set(px, y, pz);
                    BlockState ici = niveau.getBlockState(p);
                    // The spot must be air or replaceable and must hold no fluid.
                    if (!ici.isAir() && !ici.canBeReplaced()) continue;
                    if (!ici.getFluidState().isEmpty()) continue;
                    if (!oeuf.canSurvive(niveau, p)) continue;
                    // UPDATE_CLIENTS sends the block to clients without neighbour updates.
                    niveau.setBlock(p, oeuf, Block.UPDATE_CLIENTS);
                    return true;
                }
            }
        }
        return false;
    }
}
