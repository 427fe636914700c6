package com.fentetia.hole.ile;

import com.fentetia.hole.FentetiaHole;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Modèle le relief de l'île : chaque colonne est ramenée à la hauteur de l'île, raccordée
 * au sol vanilla vers le bord, et les puits du trou sont creusés selon leur matière.
 */
public final class TerrainIle {
    private TerrainIle() {}

    private static final BlockState PIERRE= Blocks.STONE.defaultBlockState();
    private static final BlockState ARDOISE= Blocks.DEEPSLATE.defaultBlockState();
    private static final BlockState EAU= Blocks.WATER.defaultBlockState();

    private static final BlockState AIR= Blocks.AIR.defaultBlockState();

    /** Profondeur de remplissage sous le sol, quand le raccord est nul. */
    private static final int REMPLISSAGE_RACCORD= 120;

    /** Hauteur du sol : celle de l'île, fondue vers le fond vanilla au bord de l'île. */
    static int sol(final IleAbysse.Colonne c, final int fondVanilla, final int bas, final int haut) {
        // raccord 0 keeps the island height and 1 reaches the vanilla floor. Height 90, floor 50,
        // raccord 0.5 gives 70.
        final double raccord= IleAbysse.lisse(1.85, 2.25, c.s());
        final int cible= (int) Math.round(c.hauteur() + (fondVanilla - c.hauteur()) * raccord);
        // Never lower than six blocks above the build floor.
        return Mth.clamp(cible, bas + 6, haut - 1);
    }

    /** Hauteur du sol, raccordée à la spirale près du trou ; dans un puits, jamais plus haute
     *  que le sol non raccordé. */
    static int sol(final IleAbysse ile, final IleAbysse.Colonne c,
            final int x, final int z, final int fondVanilla, final int bas, final int haut) {
        final int s= sol(c, fondVanilla, bas, haut);
        if (c.st() >= 3.0) return s; // loin du trou : pas de raccord
        final int r= ile.trou.spirale.raccorder(x, z, s);
        // Inside a well the spiral may only lower the ground.
        return TrouAbysse.dansPuits(c) ? Math.min(s, r) : r;
    }

    /** Perce, taille et comble le tronçon. */
    public static void relief(final ChunkAccess troncon, final IleAbysse ile) {
        final ChunkPos pos= troncon.getPos();
        if (!ile.proche(pos.getMiddleBlockX(), pos.getMiddleBlockZ(), 16)) return;
        final int bas= troncon.getMinBuildHeight(), haut= troncon.getMaxBuildHeight() - 1;
        // Haut de la plus haute section non vide du tronçon.
        final int plafond= Math.min(haut, troncon.getHighestSectionPosition() + 15);
        final var m= new BlockPos.MutableBlockPos();
        boolean change= false;
        for (int lx= 0; lx < 16; lx++) for (int lz= 0; lz < 16; lz++) {
            final int x= pos.getMinBlockX() + lx, z= pos.getMinBlockZ() + lz;
            final IleAbysse.Colonne c= ile.colonne(x, z);
            if (c.s() >= 2.25) continue; // hors de l'île
            // Heightmaps are rebuilt only if some column was on the island.
            change= true;
            // Heightmaps give the first free y; minus one gives the top block.
            final int fondVanilla= troncon.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, lx, lz) - 1;
            final int dessusVanilla= troncon.getHeight(Heightmap.Types.WORLD_SURFACE_WG, lx, lz) - 1;
            final double raccord= IleAbysse.lisse(1.85, 2.25, c.s());
            final int sol= sol(ile, c, x, z, fondVanilla, bas, haut);
            // Sans raccord, la colonne est comblée jusqu'en bas ; vers le bord, de moins en moins.
            final int remplir= raccord <= 0.0 ? Integer.MAX_VALUE / 2 : (int) ((1.0 - raccord) * REMPLISSAGE_RACCORD);
            // At least sea level 63 and above the old surface and the highest section, so
            // everything above the new ground gets cleared.
            int sommet= Math.min(haut, Math.max(Math.max(sol, Math.max(dessusVanilla, plafond)), 63));
            final TrouAbysse.Puits puits= TrouAbysse.dansPuits(c) ? ile.trou.puits(x, z) : null;
            // Wells are reworked from the build floor up.
            final int depart= puits != null ? bas : Math.max(bas, sol - remplir + 1);
            // Low clouds reach 67, so wells always go at least that high.
            if (puits != null) sommet= Math.max(sommet, 67);
            for (int y= depart; y <= sommet; y++) {
                m.set(x, y, z);
                var actuel= troncon.getBlockState(m);
                BlockState voulu;
                if (puits == null) {
                    // Above the ground: water below 63, air from 63 up.
                    voulu= y > sol ? (y < 63 ? EAU : AIR) : plein(actuel, x, y, z);
                } else {
                    final var mat= ile.trou.matiere(c, puits, x, y, z);
                    if (y > sol && mat != TrouAbysse.Matiere.CHEMIN
                            && mat != TrouAbysse.Matiere.TERRE
                            && (y > 67 || mat != TrouAbysse.Matiere.NUAGE)) {
                        voulu= AIR; // au-dessus du sol, seuls chemins, terre et nuages bas restent
                    } else {
                        // A block from RacineChemin takes precedence over the material switch.
                        final BlockState pousse= RacineChemin.bloc(mat, x, y, z);
                        if (pousse != null) {
                            voulu= pousse;
                        } else voulu= switch (mat) {
                            case VIDE, PASSAGE -> AIR;
                            case ROCHE, RACINE -> actuel.is(Blocks.BEDROCK)
                                    ? ARDOISE : plein(actuel, x, y, z);
                            case CHEMIN, LEVRE -> SurfaceIle.chemin(ile, x, y, z);
                            case TERRE -> Blocks.DIRT.defaultBlockState();
                            case NUAGE -> FentetiaHole.NUAGE.get().defaultBlockState();
                        };
                    }
                }
                // Block states are shared instances, so the reference test skips writes that
                // change nothing.
                if (actuel != voulu) troncon.setBlockState(m, voulu, false);
            }
        }
        if (change) Heightmap.primeHeightmaps(troncon,
                EnumSet.of(Heightmap.Types.OCEAN_FLOOR_WG, Heightmap.Types.WORLD_SURFACE_WG));
    }

    /** Bloc plein : garde un bloc solide existant, sinon ardoise en profondeur, pierre au-dessus. */
    private static BlockState plein(final BlockState actuel, final int x, final int y, final int z) {
        // Existing solid blocks are kept; air and fluids are filled.
        if (!actuel.isAir() && actuel.getFluidState().isEmpty()) return actuel;
        if (y < 0) return ARDOISE;
        if (y < 8) // transition : de moins en moins d'ardoise en montant
                return (Mth.getSeed(x, y, z) & 7) < 8 - y ? ARDOISE : PIERRE;
        return PIERRE;
    }
}
