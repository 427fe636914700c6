package com.fentetia.hole.ile;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;

/**
 * Carte PNG de l'île, vue de dessus, avec une carte d'élévation brute à côté.
 */
public final class CarteIle {

    /** Teinte de chaque biome de surface. */
    private static final Map<ResourceKey<Biome>, Integer> COULEURS = Map.ofEntries(
        Map.entry(Biomes.BEACH, 0xE8D9A0),
        Map.entry(Biomes.STONY_SHORE, 0x9C9C94),
        Map.entry(Biomes.PLAINS, 0x86B85A),
        Map.entry(Biomes.SUNFLOWER_PLAINS, 0x9CC25A),
        Map.entry(Biomes.FOREST, 0x4F8A3A),
        Map.entry(Biomes.FLOWER_FOREST, 0x6FA84A),
        Map.entry(BiomesIle.PRAIRIE, 0x93C873),
        Map.entry(BiomesIle.MONTAGNE_TAIGA, 0x3E6E45),
        Map.entry(BiomesIle.MONTAGNE_FORET, 0x2E5232),
        Map.entry(BiomesIle.BOSQUET, 0xCFE0DA),
        Map.entry(BiomesIle.PENTES_NEIGE, 0xF4F8F8),
        Map.entry(BiomesIle.JUNGLE_EXTERIEURE, 0x2F8A22),
        Map.entry(BiomesIle.JUNGLE_INTERIEURE, 0x1F7A1A));

    private CarteIle() {
    }

    /**
     * Carte des biomes de l'île (vue de dessus) en PNG. Chaque pixel prend le biome choisi par
     * {@link BiomesIle}, ombré selon la pente et marqué de lignes de niveau.
     */
    public static void ecrire(IleAbysse ile, Path fichier, int taille) throws IOException {
        // emprise is the half-width in blocks, so a pixel covers 6720 / taille blocks. For
        // example, taille 1344 gives 5 blocks per pixel.
        double emprise = 3360.0;
        double pas = 2 * emprise / taille;
        BufferedImage image = new BufferedImage(taille, taille, BufferedImage.TYPE_INT_RGB);
        // Holds the previous row's heights, so each pixel can compare with its northern neighbour
        // for contour lines.
        double[] precedente = new double[taille];
        short[] hauteurs = new short[taille * taille];
        for (int j = 0; j < taille; j++) {
            double z = ile.cz - emprise + j * pas;
            for (int i = 0; i < taille; i++) {
                double x = ile.cx - emprise + i * pas;
                IleAbysse.Colonne c = ile.colonne(x, z);
                double h = c.hauteur();
                int couleur;
                if (c.st() < 1.0) {
                    // Le cœur : plus il est évidé, plus il est noir.
                    double vide = IleAbysse.lisse(1.0, 0.2, c.st());
                    // The grey runs from 60 when vide is 0 down to 5 when vide is 1.
                    couleur = gris((int) (60 - 55 * vide));
                } else if (c.s() > IleAbysse.RACCORD) {
                    // Le lointain se fond dans le gris.
                    couleur = melange(0x15306A, 0x707070, 0.5 * IleAbysse.lisse(IleAbysse.RACCORD, IleAbysse.LIMITE, c.s()));
                } else if (h < IleAbysse.MER) {
                    // Mer : plus claire près du rivage.
                    double proche = IleAbysse.lisse(IleAbysse.MER, 28, h);
                    couleur = melange(0x3F8FD0, 0x15306A, proche);
                } else {
                    // Biome de surface : la carte montre ce que le joueur voit.
                    ResourceKey<Biome> biome = BiomesIle.surface(ile, c, (int) x, (int) z);
                    couleur = COULEURS.getOrDefault(biome, 0x888888);
                    // Ombrage selon la pente vers l'est.
                    double est = ile.colonne(x + pas, z).hauteur();
                    // The slope is the rise to the column one pixel east, divided by the pixel
                    // size in blocks.
                    double pente = (est - h) / pas;
                    // Pente raide : teinte de roche.
                    if (Math.abs(pente) > 1.15) {
                        couleur = melange(couleur, 0x8A8A86, 0.7);
                    }
                    // The brightness factor is held between 0.65 and 1.35. A slope of 1 gives
                    // 1.25.
                    couleur = eclairer(couleur, 1 + Math.max(-0.35, Math.min(0.35, pente * 0.25)));
                    // Lignes de niveau tous les 20 blocs : lisibilité du relief.
                    double nord = j > 0 ? precedente[i] : h;
                    // A contour is drawn where the 20-block band changes from the pixel to the
                    // north. For example, 139 against 141 crosses the 140 line.
                    if ((int) (h / 20) != (int) (nord / 20)) {
                        couleur = eclairer(couleur, 0.8);
                    }
                }
                // Written for every pixel, including core and sea pixels, so the next row always
                // compares with real heights.
                precedente[i] = h;
                // Hauteur arrondie, -1 au cœur.
                hauteurs[j * taille + i] = (short) (c.st() < 1.0 ? -1 : Math.round(h));
                image.setRGB(i, j, couleur);
            }
        }
        ImageIO.write(image, "png", fichier.toFile());
        // Carte d'élévation brute (i16 big-endian, ligne par ligne, cœur = -1), sans lignes de
        // niveau ni ombrage.
        ByteBuffer octets = ByteBuffer.allocate(hauteurs.length * 2);
        octets.asShortBuffer().put(hauteurs);
        Files.write(fichier.resolveSibling("hole_hauteurs.bin"), octets.array());
    }

    private static int gris(int v) {
        v = Math.max(0, Math.min(255, v));
        return v << 16 | v << 8 | v;
    }

    private static int melange(int a, int b, double t) {
        int r = (int) ((a >> 16 & 0xFF) * (1 - t) + (b >> 16 & 0xFF) * t);
        int g = (int) ((a >> 8 & 0xFF) * (1 - t) + (b >> 8 & 0xFF) * t);
        int bl = (int) ((a & 0xFF) * (1 - t) + (b & 0xFF) * t);
        return r << 16 | g << 8 | bl;
    }

    private static int eclairer(int c, double f) {
        // Only the top is clamped. A factor below 1 can never take a channel below 0.
        int r = (int) Math.min(255, (c >> 16 & 0xFF) * f);
        int g = (int) Math.min(255, (c >> 8 & 0xFF) * f);
        int b = (int) Math.min(255, (c & 0xFF) * f);
        return r << 16 | g << 8 | b;
    }

}
