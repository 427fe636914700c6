/*
 * Builds two vertical sections through the island centre, one along X at cz and one along Z at cx,
 * from y = -64 to 160. lire fills one column of a section's pixel buffer from the blocks in the
 * loaded world. ecrire then stacks both buffers into one scaled PNG. Any column not read before
 * writing stays black, since its pixels keep their zero default.
 */
package com.fentetia.hole.ile;

import com.fentetia.hole.FentetiaHole;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;

/**
 * Coupe verticale du trou selon l'axe X puis l'axe Z passant par le centre de l'île, de
 * {@link #BAS} à {@link #HAUT}.
 */
final class CoupeTrou {

    static final int BAS = -64;
    static final int HAUT = 160;
    static final int ECHELLE = 2;

    final IleAbysse ile;
    final int largeur;
    final int demi;
    /** Les deux coupes, ligne 0 en haut (y = HAUT). */
    final int[][] pixels;

    CoupeTrou(IleAbysse ile) {
        this.ile = ile;
        this.demi = 448;
        // 2 * 448 + 1 = 897 columns, centred on the island axis.
        this.largeur = 2 * demi + 1;
        // 225 rows per section (160 - (-64) + 1), indexed (HAUT - y) * largeur + i.
        this.pixels = new int[2][largeur * (HAUT - BAS + 1)];
    }

    int x(int axe, int i) {
        // Axis 0 varies x across the width at cz; axis 1 keeps x at cx while z() varies z.
        return axe == 0 ? ile.cx - demi + i : ile.cx;
    }

    int z(int axe, int i) {
        return axe == 0 ? ile.cz : ile.cz - demi + i;
    }

    /** Lit une colonne de la coupe dans le monde. */
    void lire(ServerLevel monde, int axe, int col) {
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int i = col; i <= col; i++) {
            int x = x(axe, i);
            int z = z(axe, i);
            for (int y = BAS; y <= HAUT; y++) {
                BlockState b = monde.getBlockState(m.set(x, y, z));
                int c;
                if (b.isAir()) {
                    // Air shades from dark at BAS to pale at HAUT along t²: at y = 48, t = 112 /
                    // 224 = 0.5 and the blend weight is 0.25.
                    double t = (y - BAS) / (double) (HAUT - BAS);
                    c = melange(0x14161C, 0xCFE3F5, t * t);
                } else if (b.is(FentetiaHole.NUAGE.get())) {
                    c = 0xFFFFFF; // le nuage en blanc
                } else {
                    MapColor couleur = b.getMapColor(monde, m);
                    // Blocks with no map colour show as magenta.
                    c = couleur == MapColor.NONE ? 0xFF00FF : couleur.col;
                }
                pixels[axe][(HAUT - y) * largeur + i] = c;
            }
        }
    }

    /** Image agrandie ×{@link #ECHELLE}, niveau 63 et tous les 50 blocs marqués en rouge. */
    void ecrire(Path fichier) throws IOException {
        int h = HAUT - BAS + 1;
        // Width 897 × 2 = 1794 px and height (2 × 225 + 8) × 2 = 916 px: the two sections with an
        // 8-row gap between them, left black.
        BufferedImage image = new BufferedImage(largeur * ECHELLE, (2 * h + 8) * ECHELLE,
            BufferedImage.TYPE_INT_RGB);
        for (int axe = 0; axe < 2; axe++) {
            for (int j = 0; j < h; j++) {
                for (int i = 0; i < largeur; i++) {
                    int c = pixels[axe][j * largeur + i];
                    int y = HAUT - j;
                    // Sea level is marked across the full width, while multiples of 50 (including
                    // 0 and -50) are marked only on every fourth column, which gives dashed lines.
                    if (y == IleAbysse.MER || (y % 50 == 0 && i % 4 == 0)) {
                        c = melange(c, 0xFF3030, 0.5);
                    }
                    // Axis 1 starts h + 8 rows lower, below the gap.
                    int oy = (axe * (h + 8) + j) * ECHELLE;
                    for (int a = 0; a < ECHELLE; a++) {
                        for (int b = 0; b < ECHELLE; b++) {
                            image.setRGB(i * ECHELLE + a, oy + b, c);
                        }
                    }
                }
            }
        }
        ImageIO.write(image, "png", fichier.toFile());
    }

    private static int melange(int a, int b, double t) {
        int r = (int) ((a >> 16 & 0xFF) * (1 - t) + (b >> 16 & 0xFF) * t);
        int g = (int) ((a >> 8 & 0xFF) * (1 - t) + (b >> 8 & 0xFF) * t);
        int bl = (int) ((a & 0xFF) * (1 - t) + (b & 0xFF) * t);
        return r << 16 | g << 8 | bl;
    }
}
