package com.fentetia.hole.strate1;

import com.fentetia.hole.oeuf.OeufsDesir;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;

/**
 * Les Œufs du Désir de la Strate 1.
 *
 * Placement : grille de régions fixe ; chaque région reçoit au plus un œuf, tiré d'un
 * générateur dont la graine dépend de la graine du terrain et des coordonnées de la région.
 */
public final class OeufsStrate1 {

    /**
     * Region side in blocks. The site keeps 16 blocks from each edge, so it falls in a 192-block
     * inner square.
     */
    static final int REGION = 224;
    static final double PROBA = 0.45D;

    private OeufsStrate1() {
    }

    /**
     * Le site d'une région, ou null si elle n'a pas d'œuf.
     */
    public static BlockPos site(TerrainStrate1 terrain, int regionX, int regionZ) {
        // The seed depends only on the terrain seed and region coordinates, so every call for a
        // region returns the same site.
        Random generateur = new Random(SapinsRenverses.hash(terrain.ile.graine ^ 0xef51L, regionX, regionZ));
        // About 45% of regions get an egg.
        if (generateur.nextDouble() > PROBA) {
            return null;
        }
        // Example: regionX 2 gives x from 464 to 655.
        int x = regionX * REGION + 16 + generateur.nextInt(REGION - 32);
        int z = regionZ * REGION + 16 + generateur.nextInt(REGION - 32);
        // Le Y ne sert que de drapeau : 1 = œuf posé de préférence sur un pont, 0 = au sol.
        return new BlockPos(x, generateur.nextDouble() < 0.7D ? 1 : 0, z);
    }

    /**
     * Les sites d'œuf des régions couvrant le carré de demi-côté {@code rayon} autour de (x, z).
     */
    public static List<BlockPos> sites(TerrainStrate1 terrain, int x, int z, int rayon) {
        List<BlockPos> liste = new ArrayList<>();
        // floorDiv maps negative coordinates to the right region: x -1 is in region -1.
        for (int i = Math.floorDiv(x - rayon, REGION); i <= Math.floorDiv(x + rayon, REGION); i++) {
            for (int j = Math.floorDiv(z - rayon, REGION); j <= Math.floorDiv(z + rayon, REGION); j++) {
                BlockPos site = site(terrain, i, j);
                if (site != null) {
                    liste.add(site);
                }
            }
        }
        return liste;
    }

    /**
     * Pose l'œuf si le site de la région tombe dans ce chunk.
     */
    public static void dessiner(TerrainStrate1 terrain, ChunkAccess chunk) {
        int x0 = chunk.getPos().getMinBlockX();
        int z0 = chunk.getPos().getMinBlockZ();
        BlockPos site = site(terrain, Math.floorDiv(x0, REGION), Math.floorDiv(z0, REGION));
        // Only the chunk holding the site places the egg; & ~15 rounds down to the chunk's minimum
        // block, negatives included.
        if (site == null || (site.getX() & ~15) != x0 || (site.getZ() & ~15) != z0) {
            return;
        }
        // Searches up to 7 blocks from the site, with ground allowed as a fallback.
        int[] emplacement = choisir(terrain, chunk, site, site.getY() == 1, true, 7);
        if (emplacement != null) {
            set(chunk, emplacement[0], emplacement[1], emplacement[2], OeufsDesir.BLOC_1.get().defaultBlockState());
        }
    }

    /**
     * L'emplacement de l'œuf dans le chunk (x local, y au-dessus de l'appui, z local).
     * Cherche en carrés concentriques autour du site un appui de mousse ou de bûche au-dessus
     * du sol (pont) et le premier sol solide, chacun avec deux blocs libres au-dessus.
     * Si pontPrefere, le tablier de pont le plus proche du site l'emporte. Sans solPermis,
     * seul un pont au-dessus du plancher de la colonne est accepté. Null si rien ne convient.
     */
    public static int[] choisir(TerrainStrate1 terrain, ChunkAccess chunk, BlockPos site,
                                boolean pontPrefere, boolean solPermis, int rayonMax) {
        int x0c = chunk.getPos().getMinBlockX();
        int z0c = chunk.getPos().getMinBlockZ();
        int lx = Math.floorMod(site.getX(), 16);
        int lz = Math.floorMod(site.getZ(), 16);
        int meilleurPont = Integer.MIN_VALUE;
        int[] pont = null;
        int[] sol = null;
        // Tablier du pont le plus proche, s'il est au-dessus du plancher quand le sol est interdit.
        if (pontPrefere) {
            int[] pontSur = surPont(terrain, chunk, site);
            // pontSur[1] - 1 is the supporting block; with no ground allowed it must sit at least
            // 4 above sol + pic + pointe of its column.
            if (pontSur != null && (solPermis
                    || pontSur[1] - 1 >= terrain.colonne(x0c + pontSur[0], z0c + pontSur[2]).sol
                    + terrain.colonne(x0c + pontSur[0], z0c + pontSur[2]).pic
                    + terrain.colonne(x0c + pontSur[0], z0c + pontSur[2]).pointe + 4)) {
                pont = pontSur;
            }
        }
        // Rings widen until both a bridge and a ground spot are found, or rayonMax is passed.
        for (int rayon = 0; rayon <= rayonMax && (pont == null || sol == null); rayon++) {
            for (int dx = -rayon; dx <= rayon; dx++) {
                for (int dz = -rayon; dz <= rayon; dz++) {
                    // Only cells on the ring's border (Chebyshev distance rayon); inner cells were
                    // covered at smaller radii.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != rayon) continue;
                    int x = lx + dx;
                    int z = lz + dz;                    if (x < 0 || x > 15 || z < 0 || z > 15) continue;
                    // Sans sol permis : pas de fosse, et l'appui doit dépasser le relief de la colonne.
                    int plancher = Integer.MIN_VALUE;
                    if (!solPermis) {
                        TerrainStrate1.Colonne colonne = terrain.colonne(x0c + x, z0c + z);
                        if (colonne.fosse) continue;
                        plancher = colonne.sol + colonne.pic + colonne.pointe + 4;
                    }
                    boolean vuSol = false;
                    // Scans upward. The first solid block with two free blocks above is ground;
                    // moss or log found above it counts as a bridge.
                    for (int y = chunk.getMinBuildHeight() + 1; y < 258; y++) {
                        BlockState etat = get(chunk, x, y, z);
                        // Appui avec deux blocs libres au-dessus.
                        if (etat != null && libre(get(chunk, x, y + 1, z)) && libre(get(chunk, x, y + 2, z))) {
                            boolean bois = etat.is(Blocks.MOSS_BLOCK) || etat.is(Strate1.BUCHE.get());
                            if (bois && vuSol && pont == null && y > meilleurPont && y >= plancher) {
                                pont = new int[]{x, y + 1, z};
                                meilleurPont = y;
                            } else if (!vuSol && !etat.isAir() && etat.isSolidRender(chunk, BlockPos.ZERO)) {
                                vuSol = true;
                                if (sol == null) sol = new int[]{x, y + 1, z};
                            }
                        }
                    }
                }
            }
        }
        if (!solPermis) return pont;
        // The bridge wins only when preferred; otherwise ground, with the bridge as fallback.
        return pontPrefere && pont != null ? pont : (sol != null ? sol : pont);
    }

    private static boolean libre(BlockState etat) {
        // Replaceable blocks count as free headroom.
        return etat.isAir() || etat.canBeReplaced();
    }

    /**
     * La case de pont du chunk la plus proche du site dont le tablier peut porter un œuf.
     */
    private static int[] surPont(TerrainStrate1 terrain, ChunkAccess chunk, BlockPos site) {
        int x0 = chunk.getPos().getMinBlockX();
        int z0 = chunk.getPos().getMinBlockZ();
        double meilleur = Double.MAX_VALUE;
        int[] res = null;
        for (PontsSapins.Pont pont : PontsSapins.autour(terrain, x0, z0, x0 + 15, z0 + 15)) {
            for (int k = 0; k < pont.px.length; k++) {
                int x = (int) Math.floor(pont.px[k]) - x0;
                // Bridge points outside this chunk are skipped.
                int z = (int) Math.floor(pont.pz[k]) - z0;                if (x < 0 || x > 15 || z < 0 || z > 15) continue;
                double distance = Math.hypot(x + x0 - site.getX(), z + z0 - site.getZ());
                if (distance >= meilleur) continue;
                int yc = (int) Math.floor(pont.py[k]);                // de yc+5 à yc-1 : mousse ou bûche avec deux blocs libres au-dessus
                // Scans from 5 above to 1 below the path point and keeps the highest deck block
                // with headroom.
                for (int y = yc + 5; y >= yc - 1; y--) {
                    BlockState etat = get(chunk, x, y, z);
                    if ((etat.is(Blocks.MOSS_BLOCK) || etat.is(Strate1.BUCHE.get()))
                            && libre(get(chunk, x, y + 1, z)) && libre(get(chunk, x, y + 2, z))) {
                        meilleur = distance;
                        res = new int[]{x, y + 1, z};
                        break;
                    }
                }
            }
        }
        return res;
    }

    private static BlockState get(ChunkAccess chunk, int x, int y, int z) {
        int index = chunk.getSectionIndex(y);
        // Heights outside the chunk's sections read as air, so scans may run past the build
        // limits.
        if (index < 0 || index >= chunk.getSectionsCount()) {
            return Blocks.AIR.defaultBlockState();
        }
        return chunk.getSection(index).getBlockState(x, y & 15, z);
    }

    private static void set(ChunkAccess chunk, int x, int y, int z, BlockState etat) {
        LevelChunkSection section = chunk.getSection(chunk.getSectionIndex(y));
        // y & 15 is the height inside the section.
        section.setBlockState(x, y & 15, z, etat, false);
    }
}
