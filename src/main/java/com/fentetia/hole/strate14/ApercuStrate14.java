/*
 * Renders six PNG views of stratum 14 for a world seed. `commande` checks that a terrain exists
 * and that its fulgurite is ok, then runs `ecrire` on a daemon thread and reports the summary back
 * on the server thread. `ecrire` renders and writes the images one after another. The two vertical
 * sections read through `Unifie`, which joins S13 columns above y -64 to S14 columns shifted by
 * 356 below. The plans read S13 or S14 columns directly. Each image maps blocks to colours through
 * `couleur` and draws one block as a square of pixels with `pave`, with a caption strip added at
 * the bottom.
 */
package com.fentetia.hole.strate14;

import com.fentetia.hole.HoleMod;
import com.fentetia.hole.strate13.ApercuStrate13;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Aperçu visuel de la strate 14 : dans un fil d'arrière-plan, écrit six images
 * PNG dans {@code apercu_strate14/<graine>/} (chemin relatif au dossier courant).
 *
 * <p>Pour les coupes à travers la ravine, les colonnes S13 (au-dessus de y -64)
 * et S14 (en dessous, décalées de 356) sont réunies en un seul terrain :
 *
 * <ol>
 *   <li>{@code s14_coupe_raccord.png} — coupe verticale dans l'axe de la grotte.</li>
 *   <li>{@code s14_coupe_raccord_travers.png} — même coupe, en travers.</li>
 *   <li>{@code s14_plan_bouche_s13.png} — plan de la bouche (S13), premier bloc
 *       plein vu d'en haut, ombré selon la profondeur.</li>
 *   <li>{@code s14_plan_grotte.png} — plan de la terrasse d'arrivée (tranche y 282).</li>
 *   <li>{@code s14_plan_estran.png} — plan de l'Estran autour du pied du puits.</li>
 *   <li>{@code s14_coupe_estran.png} — coupe de l'Estran le long de l'arrivée.</li>
 * </ol>
 */
public final class ApercuStrate14 {

    private ApercuStrate14() {
    }

    /* ================================================================ */
    /*  Commande                                                         */
    /* ================================================================ */

    static int commande(CommandSourceStack source) {
        // `actuel()` may return null; either that or a fulgurite that is not ok sends the failure
        // and returns 0.
        TerrainStrate14 terrain = TerrainStrate14.actuel();
        if (terrain == null || !terrain.fulgurite.ok) {
            source.sendFailure(Component.translatable("commands.fentetia_hole.strate14.apercu.absent"));
            return 0;
        }
        source.sendSuccess(() -> Component.translatable(
                "commands.fentetia_hole.strate14.apercu.debut"), false);
        // Rendering happens off the server thread, so the command returns 1 at once and the result
        // only arrives later as a chat message.
        Thread t = new Thread(() -> {
            String bilan;
            try {
                // One folder per fulgurite seed, relative to the process working directory.
                bilan = ecrire(terrain, Path.of("apercu_strate14",
                        Long.toString(terrain.fulgurite.graine)));
            } catch (Throwable e) {
                HoleMod.LOGGER.error("[Hole] strate 14 apercu", e);
                bilan = "[Hole] strate 14 apercu : ERREUR " + e;
            }
            // Copied into an effectively final local so the lambdas below can capture it.
            String fin = bilan;
            HoleMod.LOGGER.info(fin);
            // The feedback is queued through the server's `execute` rather than sent from the
            // worker thread.
            source.getServer().execute(() -> source.sendSuccess(
                    () -> Component.literal(fin), false));
        }, "fentetia_hole-strate14-apercu");
        // As a daemon the thread does not keep the JVM alive if the server stops mid-render.
        t.setDaemon(true);
        t.start();
        return 1;
    }

    /** Écrit les six images ; renvoie un petit bilan. */
    public static String ecrire(TerrainStrate14 terrain, Path dossier) throws IOException {
        // `createDirectories` does not fail when the folder already exists, so running again for
        // the same seed writes into the same place.
        Files.createDirectories(dossier);
        // The elapsed nanoseconds are divided by 1e9 for the summary, so 2 340 000 000 ns prints
        // as "2.3 s".
        long t0 = System.nanoTime();
        ImageIO.write(coupe(terrain, false), "png",
                dossier.resolve("s14_coupe_raccord.png").toFile());
        ImageIO.write(coupe(terrain, true), "png",
                dossier.resolve("s14_coupe_raccord_travers.png").toFile());
        ImageIO.write(planBouche(terrain), "png",
                dossier.resolve("s14_plan_bouche_s13.png").toFile());
        ImageIO.write(planGrotte(terrain), "png",
                dossier.resolve("s14_plan_grotte.png").toFile());
        ImageIO.write(planEstran(terrain), "png",
                dossier.resolve("s14_plan_estran.png").toFile());
        ImageIO.write(coupeEstran(terrain), "png",
                dossier.resolve("s14_coupe_estran.png").toFile());
        return String.format(Locale.ROOT,
                "[Hole] strate 14 apercu : 6 images dans %s (%.1f s)",
                dossier.toAbsolutePath(), (System.nanoTime() - t0) / 1e9);
    }

    /* ================================================================ */
    /*  Palette (blocs de S14, sinon celle d'ApercuStrate13)             */
    /* ================================================================ */

    static int couleur(BlockState s) {
        // The first matching test wins; a null state skips every test and goes straight to the S13
        // palette.
        if (s != null) {
            if (s.is(Strate14.PIERRE.get()))     return 0x928B79;
            if (s.is(Strate14.TREMPEE.get()))    return 0x3E4C4A;
            if (s.is(Strate14.LAISSE.get()))     return 0xD6D2C2;
            if (s.is(Strate14.TERRE.get()))      return 0x706452;
            if (s.is(Strate14.PRE.get()))        return 0x607E60;
            if (s.is(Strate14.VASE.get()))       return 0x38312B;
            if (s.is(Strate14.VASE_TASSEE.get())) return 0x786856;
            if (s.is(Blocks.TUFF))               return 0x5E5F58;
            if (s.is(Blocks.SMOOTH_BASALT))      return 0x3E3E44;
            if (s.is(Blocks.MUD))                return 0x3C3530;
            if (s.is(Blocks.PACKED_MUD))         return 0x8C6A4E;
            if (s.is(Blocks.GRAVEL))             return 0x7E7870;
            if (s.is(Blocks.GLOW_LICHEN))        return 0x9CD8B0;
        }
        return ApercuStrate13.couleur(s);
    }

    /* ================================================================ */
    /*  Terrain uni : S13 au-dessus de y -64, S14 en dessous (+356)      */
    /* ================================================================ */

    private static final class Unifie {
        /**
         * A fresh `Unifie` is built per section, so these caches last for one image and each
         * column is generated at most once per map.
         */
        final TerrainStrate14 terrain;
        final Map<Long, BlockState[]> c13 = new HashMap<>();
        final Map<Long, BlockState[]> c14 = new HashMap<>();

        Unifie(TerrainStrate14 terrain) {
            this.terrain = terrain;
        }

        /** Bloc du terrain unifié à (x, y, z) ; null sous le bas de la colonne S14. */
        BlockState bloc(int x, int y, int z) {
            // Packs x into the high 32 bits and z's low 32 bits into the low half; x 1, z -1 gives
            // key 0x1FFFFFFFF.
            long k = ((long) x << 32) ^ (z & 0xFFFFFFFFL);
            if (y >= -64) {
                BlockState[] c = c13.computeIfAbsent(k,
                        q -> terrain.t13.orage.colonne(x, z));
                // Array index 0 is y -64; y must stay below -64 plus the column length.
                return c[y - -64];
            }
            // S13 y -65 becomes S14 y 291, matching the labels drawn by `coupe`.
            int j = y + 356;
            // Below S13 y -420 there is no S14 block, and the null is coloured by the fallback
            // palette.
            if (j < -64) return null;
            return c14.computeIfAbsent(k, q -> terrain.colonne(x, z))[j - -64];
        }
    }

    /* ================================================================ */
    /*  Image 1-2 : coupes verticales à travers la ravine                */
    /* ================================================================ */

    private static Graphics2D texte(BufferedImage im) {
        Graphics2D g = im.createGraphics();
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 13));
        return g;
    }

    /**
     * Fills a `px` by `px` square at cell (col, ligne), dropping pixels outside the image so
     * partly visible cells are safe to draw.
     */
    private static void pave(BufferedImage im, int col, int ligne, int px, int rgb) {
        for (int i = 0; i < px; i++) {
            for (int j = 0; j < px; j++) {
                int x = col * px + i;
                int y = ligne * px + j;
                if (x >= 0 && y >= 0 && x < im.getWidth() && y < im.getHeight()) {
                    im.setRGB(x, y, rgb);
                }
            }
        }
    }

    /**
     * Each image column sits at distance s from the shaft axis, and that axis is re-evaluated with
     * `f.cx(y)` and `f.cz(y)` at every level, so the section follows a slanting axis. Columns run
     * along (ax, az), or along the perpendicular (-az, ax) when `travers` is set.
     */
    static BufferedImage coupe(TerrainStrate14 terrain, boolean travers) {
        Fulgurite14 f = terrain.fulgurite;
        Unifie u = new Unifie(terrain);
        int px = 6;
        // Rotating (ax, az) by a quarter turn gives the crosswise direction.
        double dx = travers ? -f.az : f.ax;
        double dz = travers ? f.ax : f.az;
        int s0 = -36;
        int s1 = travers ? 36 : 49;
        int uh = f.fsol + 22;   // haut visible : 22 blocs au-dessus du fond de la ravine
        int ub = -84;           // bas visible (unités S13)
        // Along the axis this spans 85 blocks, 510 px; across, 72 blocks, 432 px; the image gets
        // 40 extra rows for the caption.
        int w = (s1 - s0) * px;
        int h = (uh - ub) * px;
        BufferedImage im = new BufferedImage(w, h + 40, BufferedImage.TYPE_INT_RGB);

        for (int i = 0; i < s1 - s0; i++) {
            double s = s0 + i;
            for (int y = ub; y < uh; y++) {
                // `Mth.floor` rounds negative coordinates down, which a plain cast would not do.
                int x = Mth.floor(f.cx(y) + dx * s);
                int z = Mth.floor(f.cz(y) + dz * s);
                // Rows are flipped so that higher y is drawn higher; the top row is y `uh` - 1.
                pave(im, i, uh - 1 - y, px, couleur(u.bloc(x, y, z)));
            }
        }

        Graphics2D g = texte(im);
        // Paliers du raccord (unités S13 et S14).
        ligne(g, w, uh, px, f.fsol, new Color(0xFFD040),
                "fond de la ravine a la bouche (S13 y " + f.fsol + ")", -4);
        ligne(g, w, uh, px, -40, Color.WHITE,
                "haut du bouchon de nuage (S13 y ~-40)", -4);
        ligne(g, w, uh, px, -57, new Color(0x40A0FF),
                "bascule S13 -> S14 (S13 y -57 = S14 y 299, bande miroir S14 292..335)", -4);
        ligne(g, w, uh, px, -65, new Color(0x8080FF),
                "bas de l'Orage (S13 -64) / haut de l'Estran sous la bande (S14 291)", 14);
        ligne(g, w, uh, px, -66, new Color(0xC0C0C0),
                "bas du bouchon de nuage (S14 y 290, voute de la terrasse) : plus de nuage dessous", 30);
        ligne(g, w, uh, px, -76, new Color(0x60FF90),
                "sol d'arrivee S14 y 280 : chute courte amortie sous le nuage", 14);

        g.setColor(Color.WHITE);
        g.drawString(String.format(Locale.ROOT,
                "coupe %s, graine %d : bouche %.0f %.0f, ravine y %d, %d cotes vitrifiees"
                        + " (aide seulement dans le nuage), 1 bloc = %d px",
                travers ? "en travers" : "dans l'axe de la grotte",
                f.graine, f.fx, f.fz, f.fsol, f.coteY.length, px), 6, h + 24);
        g.dispose();
        return im;
    }

    /**
     * The line is drawn at the top edge of row y; `dy` shifts the caption, with negative values
     * placing it above the line.
     */
    private static void ligne(Graphics2D g, int w, int uh, int px, int y, Color c,
                              String texte, int dy) {
        int yy = (uh - 1 - y) * px;
        g.setColor(c);
        g.drawLine(0, yy, w, yy);
        g.drawString(texte, 6, yy + dy);
    }

    /* ================================================================ */
    /*  Image 3 : plan de la bouche S13 en coupe-plongée                  */
    /* ================================================================ */

    static BufferedImage planBouche(TerrainStrate14 terrain) {
        Fulgurite14 f = terrain.fulgurite;
        int px = 8;
        // An 80 by 80 block window around floor(fx), floor(fz), drawn as 640 px plus a 30 px
        // caption strip.
        int r = 40;
        BufferedImage im = new BufferedImage(2 * r * px, 2 * r * px + 30,
                BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 2 * r; i++) {
            for (int j = 0; j < 2 * r; j++) {
                int x = Mth.floor(f.fx) - r + i;
                int z = Mth.floor(f.fz) - r + j;
                BlockState[] col = terrain.t13.orage.colonne(x, z);
                int rgb = 0;
                // Scans down from 12 blocks above the ravine floor, or from the column top if that
                // is lower, to y -64; a column with no solid block stays black.
                for (int y = Math.min(f.fsol + 12, -64 + col.length - 1);
                     y >= -64; y--) {
                    BlockState s = col[y - -64];
                    if (s != null && !s.isAir()) {
                        int c = couleur(s);
                        // Depth shading gives 0.45 at 30 below the ravine floor and 0.25 at 40
                        // below; at 12 above it reaches 1.29, which is capped at 1.0.
                        double ombre = Mth.clamp(0.45 + (y - (f.fsol - 30)) / 50.0, 0.25, 1.0);
                        // Each channel is scaled on its own, then the three are packed back
                        // together.
                        rgb = ((int) (((c >> 16) & 0xFF) * ombre) << 16)
                                | ((int) (((c >> 8) & 0xFF) * ombre) << 8)
                                | (int) ((c & 0xFF) * ombre);
                        break;
                    }
                }
                pave(im, i, j, px, rgb);
            }
        }
        Graphics2D g = texte(im);
        g.setColor(Color.WHITE);
        g.drawString(String.format(Locale.ROOT,
                "plan de la bouche (S13), graine %d : centre %.0f %.0f, ravine y %d,"
                        + " 1 bloc = %d px, nord en haut",
                f.graine, f.fx, f.fz, f.fsol, px), 6, 2 * r * px + 20);
        g.dispose();
        return im;
    }

    /* ================================================================ */
    /*  Image 4 : plan de la terrasse au sol de la grotte (S14)           */
    /* ================================================================ */

    static BufferedImage planGrotte(TerrainStrate14 terrain) {
        Fulgurite14 f = terrain.fulgurite;
        int px = 10;
        int r = 30;
        // Centre : mi-chemin entre l'axe du puits à y -75 et (gx, gz).
        double cx = (f.cx(-75) + f.gx()) / 2.0;
        double cz = (f.cz(-75) + f.gz()) / 2.0;
        BufferedImage im = new BufferedImage(2 * r * px, 2 * r * px + 30,
                BufferedImage.TYPE_INT_RGB);
        // Row index 346 of the S14 column, since index 0 is y -64.
        int y = 282;   // tranche horizontale représentée (S14)
        for (int i = 0; i < 2 * r; i++) {
            for (int j = 0; j < 2 * r; j++) {
                int x = Mth.floor(cx) - r + i;
                int z = Mth.floor(cz) - r + j;
                BlockState[] c = terrain.colonne(x, z);
                BlockState sol = c[y - -64];
                int rgb = couleur(sol);
                // Tranche vide : on montre le bloc deux crans plus bas, assombri.
                if (sol == null || sol.isAir()) {
                    // The `0xFEFEFE` mask clears each channel's low bit so the shift cannot carry
                    // between channels; OR-ing `0x202020` then lifts the darkest tones. For
                    // example, 0x928B79 becomes 0x69653C.
                    rgb = (couleur(c[y - 2 - -64])
                            & 0xFEFEFE) >> 1 | 0x202020;
                }
                pave(im, i, j, px, rgb);
            }
        }
        Graphics2D g = texte(im);
        g.setColor(Color.WHITE);
        g.drawString(String.format(Locale.ROOT,
                "terrasse d'arrivee (S14, tranche y %d, sol en sombre), graine %d,"
                        + " 1 bloc = %d px",
                y, f.graine, px), 6, 2 * r * px + 20);
        g.dispose();
        return im;
    }

    /* ================================================================ */
    /*  Image 5 : plan de l'Estran (768x768)                              */
    /* ================================================================ */

    static BufferedImage planEstran(TerrainStrate14 terrain) {
        // One pixel per block over 768 by 768 columns centred on the point (px, pz).
        int r = 384;
        BufferedImage im = new BufferedImage(2 * r, 2 * r + 30, BufferedImage.TYPE_INT_RGB);
        int x0 = Mth.floor(terrain.px);
        int z0 = Mth.floor(terrain.pz);
        int[] n = new int[6];   // (0) massif, (1) galerie basse, (2) haute, (3) rampe, (4) pilier, (5) plaine
        for (int i = 0; i < 2 * r; i++) {
            for (int j = 0; j < 2 * r; j++) {
                TerrainStrate14.Col col = terrain.col(x0 - r + i, z0 - r + j);
                int rgb;
                // The branches are checked in order. A pillar only wins for columns with no holes,
                // and the plain gets columns that are neither massif nor pillar.
                if (col.massif && col.trous.isEmpty() && !col.pilier) {
                    // Massif plein : gris selon m.
                    int g = (int) Mth.clamp(70.0 + (col.m - 0.17) * 90.0, 50, 110);
                    rgb = (g << 16) | ((g - 4) << 8) | (g - 10);
                    n[0]++;
                } else if (col.massif && !col.trous.isEmpty()) {  // massif percé : type du premier trou
                    // Every type other than 0 and 1 is coloured and counted as a ramp.
                    int type = col.trous.get(0)[2];
                    rgb = type == 0 ? 0x2E7E8C : type == 1 ? 0xC89A50 : 0xE0D040;
                    n[type == 0 ? 1 : type == 1 ? 2 : 3]++;
                } else if (col.pilier) {
                    rgb = 0xB0A890;
                    n[4]++;
                } else {              // plaine
                    n[5]++;
                    if (col.sol < 253.4) rgb = 0x1E4E5A;                    // sous la basse mer
                    else if (col.sol < 266.0) {                             // entre basse et haute mer
                        // Linear position between the two tide levels: a ground at 259.7 gives t
                        // 0.5.
                        double t = (col.sol - 253.4) / (266.0 - 253.4);
                        rgb = mel(0x3E4A44, 0x8A8466, t);
                    } else rgb = 0x6E8C5A;                                  // au-dessus de la haute mer
                    // A bare column overrides the tide colour.
                    if (col.nu) rgb = 0xE8E4D8;
                }
                // Only pixels where i plus j is a multiple of 8 are repainted, which draws
                // diagonal hatching over the arrival zone.
                if (col.arrivee && ((i + j) & 7) == 0) rgb = 0xFF60A0;      // arrivée, en hachures
                im.setRGB(i, j, rgb);
            }
        }
        Graphics2D g = texte(im);
        g.setColor(Color.WHITE);
        g.drawString(String.format(Locale.ROOT,
                "Estran (S14) 768x768, pied du puits au centre ; plaine %d %%, massifs %d %%,"
                        + " galeries basses %d / hautes %d / rampes %d colonnes, piliers %d ; graine %d",
                n[5] * 100 / (4 * r * r), n[0] * 100 / (4 * r * r), n[1], n[2], n[3], n[4], terrain.graine),
                6, 2 * r + 20);
        g.setColor(Color.MAGENTA);
        // Marks the image centre, which is the shaft foot (x0, z0).
        g.fillOval(r - 3, r - 3, 7, 7);
        g.dispose();
        return im;
    }

    /* ================================================================ */
    /*  Image 6 : coupe de l'Estran le long de l'arrivée                  */
    /* ================================================================ */

    static BufferedImage coupeEstran(TerrainStrate14 terrain) {
        int px = 3;
        // 420 columns along (ax, az), starting 20 blocks behind the point (px, pz), showing y 236
        // to 291.
        int l = 420;
        int y0 = 236;
        int y1 = 292;
        BufferedImage im = new BufferedImage(l * px, (y1 - y0) * px + 30,
                BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < l; i++) {
            int x = Mth.floor(terrain.px + terrain.ax * (i - 20));
            int z = Mth.floor(terrain.pz + terrain.az * (i - 20));
            BlockState[] col = terrain.colonne(x, z);
            for (int y = y0; y < y1; y++) {
                BlockState s = col[y - -64];
                int rgb;
                // Vide : teinte selon le niveau (sous la basse mer, entre les mers, au-dessus).
                rgb = (s == null || s.isAir()) ? (y < 253.4 ? 0x1E4E5A : y < 266.0 ? 0x2C5560 : 0x141A1C)
                        : couleur(s);
                pave(im, i, y1 - 1 - y, px, rgb);
            }
        }
        Graphics2D g = texte(im);
        for (double d : new double[]{253.4, 266.0}) {
            g.setColor(d == 253.4 ? new Color(0x60C0E0) : new Color(0xA0F0FF));
            // For 253.4 the line lands at (292 - 253.4) × 3 = 115.8, cut to pixel row 115.
            int yy = (int) ((y1 - d) * px);
            g.drawLine(0, yy, l * px, yy);
        }
        g.setColor(Color.WHITE);
        g.drawString(String.format(Locale.ROOT,
                "coupe de l'Estran le long de l'arrivee (y %d..%d, 1 bloc = %d px) ;"
                        + " lignes : basse mer y %.1f, haute mer y %.1f ; laisse y %d",
                y0, y1, px, 253.4, 266.0, 265), 6, (y1 - y0) * px + 20);
        g.dispose();
        return im;
    }

    /**
     * Blends a and b channel by channel with t clamped to 0..1 and truncated; mel(0x3E4A44,
     * 0x8A8466, 0.5) gives red 62 + 76 × 0.5 = 100.
     */
    private static int mel(int a, int b, double t) {
        t = Mth.clamp(t, 0.0, 1.0);
        int r = (int) (((a >> 16) & 0xFF) + (((b >> 16) & 0xFF) - ((a >> 16) & 0xFF)) * t);
        int v = (int) (((a >> 8) & 0xFF) + (((b >> 8) & 0xFF) - ((a >> 8) & 0xFF)) * t);
        int k = (int) ((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * t);
        return (r << 16) | (v << 8) | k;
    }
}
