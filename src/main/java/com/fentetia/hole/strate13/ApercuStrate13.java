/*
 * Renders PNG views of the S13 terrain and of the faille that links it to the Cuves floor of S12
 * above, plus a separate map of why placements fail around the Cuves. The chat command checks that
 * a terrain with a valid faille exists, then hands the five-image write to a daemon thread and
 * posts the summary back on the server thread. Every view samples block columns from the Cuves and
 * Orage generators and turns blocks into pixels through one shared palette, so colours match
 * between images. Unifie stacks both strata on one vertical axis for the lengthwise cut;
 * carteEchec and its classifier motif run on their own, outside the five-image write.
 */
package com.fentetia.hole.strate13;

import com.fentetia.hole.HoleMod;
import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.strate12.Acide;
import com.fentetia.hole.strate12.Cuves;
import com.fentetia.hole.strate12.Strate12;

import java.awt.BasicStroke;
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
 * Aperçu de l'Orage captif (S13) et de la faille qui y mène : cinq vues du terrain (carte du captif,
 * coupe de la faille depuis la bouche des Cuves, coupe de la caverne, bouche vue de dessus, arrivée
 * vue de dessus). PNG dans {@code apercu_strate13/<graine>/}.
 */
public final class ApercuStrate13 {

    private ApercuStrate13() {}

    /**
     * Returns 1 as soon as the worker starts and 0 when there is nothing to draw; the real outcome
     * arrives later as a second chat message. The terrain is read once here, so the images show
     * the terrain that was current when the command ran.
     */
    static int commande(CommandSourceStack source) {
        TerrainStrate13 t = TerrainStrate13.actuel();
        if (t == null || !t.faille.ok) {
            source.sendFailure(Component.literal("[Hole] strate 13 apercu : pas de terrain ou pas de faille"));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("[Hole] strate 13 apercu en cours..."), false);
        // Rendering runs off the server thread; any Throwable, not only IOException, is logged and
        // turned into an error line so the player always gets an answer.
        Thread fil = new Thread(() -> {
            String bilan;
            try {
                bilan = ApercuStrate13.ecrire(t, Path.of("apercu_strate13", Long.toString(t.faille.graine)));
            } catch (Throwable e) {
                HoleMod.LOGGER.error("[Hole] strate 13 apercu", e);
                bilan = "[Hole] strate 13 apercu : ERREUR " + e;
            }
            final String l = bilan;
            HoleMod.LOGGER.info(l);
            // The result goes back through the server's executor so sendSuccess runs on the server
            // thread.
            source.getServer().execute(() -> source.sendSuccess(() -> Component.literal(l), false));
        }, "fentetia_hole-strate13-apercu");
        // Daemon, so an unfinished render does not keep the JVM alive at shutdown.
        fil.setDaemon(true);
        fil.start();
        return 1;
    }

    /** Les cinq images. Retourne le bilan pour le chat. */
    public static String ecrire(TerrainStrate13 t, Path dossier) throws IOException {
        // Images are written one after another; if one write throws, the later ones are skipped
        // and the exception reaches commande. The elapsed time covers all five renders and writes.
        Files.createDirectories(dossier);
        long t0 = System.nanoTime();
        ImageIO.write(plan(t, 1000), "png", dossier.resolve("s13_plan.png").toFile());
        ImageIO.write(coupeFaille(t), "png", dossier.resolve("s13_coupe_faille.png").toFile());
        ImageIO.write(travers(t), "png", dossier.resolve("s13_coupe_caverne.png").toFile());
        ImageIO.write(bouche(t), "png", dossier.resolve("s13_bouche_s12.png").toFile());
        ImageIO.write(arrivee(t), "png", dossier.resolve("s13_arrivee.png").toFile());
        return String.format(Locale.ROOT, "[Hole] strate 13 apercu : 5 images dans %s (%.1f s)",
                dossier.toAbsolutePath(), (System.nanoTime() - t0) / 1e9);
    }

    /**
     * Couleur de pixel d'un bloc — partagée par les vues pour que la faille, la caverne et ses
     * blocs se lisent pareil d'une image à l'autre. Presque noir = le vide.
     */
    public static int couleur(BlockState b) {
        // Tests run in order and the first match wins; null counts as void, which is what Unifie
        // returns outside both strata, and any unlisted block falls back to the grey-green at the
        // end.
        if (b == null || b.isAir()) {
            return 0x0A0A12;
        }
        if (b.is(Strate13.NUEE.get())) {
            return 0x5A4E78;
        }
        if (b.is(FentetiaHole.NUAGE.get())) {
            return 0xE8E8F0;
        }
        if (b.is(Strate13.FER.get())) {
            return 0xB8C0CC;
        }
        if (b.is(Strate13.VITRIFIEE.get())) {
            return 0xB070E0;
        }
        if (b.is(Strate13.ROUILLEE.get())) {
            return 0x6E4630;
        }
        if (b.is(Strate13.ROCHE.get())) {
            return 0x34343C;
        }
        if (b.is(Acide.BLOC.get())) {
            return 0x9CE03A;
        }
        if (b.is(Strate12.BRIQUES.get())) {
            return 0xC09050;
        }
        if (b.is(Blocks.BEDROCK)) {
            return 0x181818;
        }
        return 0x4C6A64;
    }

    /**
     * S12 et S13 l'une sur l'autre en une seule coordonnée verticale : à partir de y -64 c'est la
     * colonne des Cuves, en dessous celle de l'Orage décalée de 356. Les colonnes sont gardées en cache.
     */
    private static final class Unifie {
        final TerrainStrate13 t;
        /**
         * One column cache per stratum, keyed by packed (x,z), so each column is generated at most
         * once per view even though every y of a pixel column asks for it.
         */
        final Map<Long, BlockState[]> c12 = new HashMap<>();
        final Map<Long, BlockState[]> c13 = new HashMap<>();

        Unifie(TerrainStrate13 t) {
            this.t = t;
        }

        /**
         * u is the unified height: from -64 to 291 it reads the Cuves column at index u+64; 292
         * and above, and anything that maps under the S13 floor, yield null, drawn as void.
         */
        BlockState bloc(int x, int u, int z) {
            // x fills the high 32 bits and z, masked to unsigned, the low 32, so a negative z
            // cannot overwrite x's bits.
            long k = ((long) x << 32) ^ (z & 0xffffffffL);
            if (u >= -64) {
                if (u >= 292) {
                    return null;
                }
                return c12.computeIfAbsent(k, q -> t.t12.cuves.colonne(x, z))[u + 64];
            }
            // Example: u = -65 gives S13 y 291, the top S13 row; u = -120 gives y 236, the arrival
            // plateau; any u below -420 falls under S13 y -64.
            int y13 = u + 356;
            if (y13 < -64) {
                return null; // sous le plancher de S13
            }
            return c13.computeIfAbsent(k, q -> t.orage.colonne(x, z))[y13 + 64];
        }
    }

    /**
     * Each view draws its legend through this 13-point sans-serif context and disposes it
     * afterwards.
     */
    private static Graphics2D texte(BufferedImage im) {
        Graphics2D g = im.createGraphics();
        g.setFont(new Font("SansSerif", Font.PLAIN, 13));
        return g;
    }

    // --- la carte du captif, vue de dessus ---

    static BufferedImage plan(TerrainStrate13 t, int taille) {
        Orage o = t.orage;
        Faille13 f = t.faille;
        // ech is blocks per pixel, so the square always spans 940 blocks centred on the storm;
        // with taille 1000 one pixel is 0.94 block.
        double ech = 940.0 / taille;
        BufferedImage im = new BufferedImage(taille, taille, BufferedImage.TYPE_INT_RGB);
        double x0 = o.cx - taille * ech / 2.0;
        double z0 = o.cz - taille * ech / 2.0;

        // Hauteur du sol, ou MIN_VALUE hors de la caverne.
        int[][] sol = new int[taille][taille];
        // The first pass stores every height so the second pass can read the west and north
        // neighbours for shading.
        for (int i = 0; i < taille; i++) {
            for (int j = 0; j < taille; j++) {
                int x = Mth.floor(x0 + i * ech);
                int z = Mth.floor(z0 + j * ech);
                Orage.Col c = o.col(x, z);
                sol[i][j] = c.r < c.rb ? c.sol : Integer.MIN_VALUE;
            }
        }
        for (int i = 0; i < taille; i++) {
            for (int j = 0; j < taille; j++) {
                int h = sol[i][j];
                int c;
                if (h == Integer.MIN_VALUE) {
                    c = 0x101014; // hors de la caverne
                } else {
                    // v maps ground height from -30..240 to 0..1; for example h 105 gives v 0.5,
                    // and with flat neighbours (shade 1) the pixel is r 115, g 91, b 89.
                    double v = Mth.clamp((h + 30.0) / 270.0, 0.0, 1.0);
                    // Ombrage selon la pente vers les voisins ouest et nord.
                    int gx = i > 0 && sol[i - 1][j] != Integer.MIN_VALUE ? h - sol[i - 1][j] : 0;
                    int gz = j > 0 && sol[i][j - 1] != Integer.MIN_VALUE ? h - sol[i][j - 1] : 0;
                    // Dividing by ech turns the per-pixel height step into a per-block slope, so
                    // shading strength does not depend on image size: a 5-block rise over the west
                    // neighbour at ech 0.94 gives about 1.21. Neighbours outside the cavern, or
                    // missing on the first row or column, count as flat.
                    double ombre = Mth.clamp(1.0 + (gx + gz) * 0.04 / ech, 0.45, 1.4);
                    int r = (int) Mth.clamp((40 + 150 * v) * ombre, 0, 255);
                    int gg = (int) Mth.clamp((36 + 110 * v) * ombre, 0, 255);
                    int b = (int) Mth.clamp((44 + 90 * v) * ombre, 0, 255);
                    c = (r << 16) | (gg << 8) | b;
                    // Ground below y 20 replaces the shaded tone with a flat dark violet, whatever
                    // its slope.
                    if (h < 20) {
                        c = 0x1A1430;
                    }
                }
                im.setRGB(i, j, c);
            }
        }

        Graphics2D g = texte(im);
        // Les pointes de fer, cherchées cellule par cellule.
        g.setColor(new Color(0xE0E8FF));
        int nb = 0;
        // Iron points are looked up per 22-block cell; the cell indexes cover every cell the
        // 940-block window touches, with floorDiv rounding negative coordinates down. A point
        // found in an edge cell is counted in nb even if it lies outside the window.
        int pas = 22;
        for (int i = Math.floorDiv(Mth.floor(x0), pas); i <= Math.floorDiv(Mth.floor(x0 + taille * ech), pas); i++) {
            for (int j = Math.floorDiv(Mth.floor(z0), pas); j <= Math.floorDiv(Mth.floor(z0 + taille * ech), pas); j++) {
                Orage.Pointe p = o.pointe(i, j);
                if (p != null) {
                    nb++;
                    g.fillOval((int) ((p.x() - x0) / ech) - 2, (int) ((p.z() - z0) / ech) - 2, 4, 4);
                }
            }
        }
        g.setColor(new Color(0xFF8A30));
        g.setStroke(new BasicStroke(2f));
        // The faille is drawn straight from (mx, mz) to (ex, ez), mapped through the same x0, z0
        // and ech as the pixels.
        g.drawLine((int) ((f.mx - x0) / ech), (int) ((f.mz - z0) / ech),
                (int) ((f.ex - x0) / ech), (int) ((f.ez - z0) / ech));
        // Le plateau d'arrivée.
        g.setColor(new Color(0x60FF90));
        // The plateau ring has a 24-block radius, converted here to pixels.
        double ra = 24.0 / ech;
        g.drawOval((int) ((o.px - x0) / ech - ra), (int) ((o.pz - z0) / ech - ra), (int) (2 * ra), (int) (2 * ra));
        g.setColor(Color.WHITE);
        g.drawString(String.format(Locale.ROOT,
                "S13 Orage captif - graine %d - rayon %.0f - %d pointes de fer - 1 px = %.2f bloc",
                f.graine, 400.0, nb, ech), 8, 16);
        g.drawString("orange : faille depuis la bouche S12 ; vert : plateau d'arrivee y 236"
                + " ; violet sombre : fond de ravine", 8, 32);
        g.dispose();
        return im;
    }

    // --- la faille, coupe longitudinale depuis le sol des Cuves jusqu'au plateau ---

    static BufferedImage coupeFaille(TerrainStrate13 t) {
        Faille13 f = t.faille;
        Unifie u = new Unifie(t);
        // Four pixels per block; the cut runs along the faille axis from 30 blocks before the
        // mouth to 60 past sFin, and vertically in unified heights from 30 above the Cuves floor
        // at the mouth down to -210, which is S13 y 146.
        int px = 4;
        double s0 = -30.0;
        double s1 = f.sFin + 60.0;
        int uh = f.u0 + 30; // au-dessus du sol des Cuves
        int ub = -210;
        // The image gets 40 extra rows under the cut for the caption.
        int w = (int) ((s1 - s0) * px);
        int h = (uh - ub) * px;
        BufferedImage im = new BufferedImage(w, h + 40, BufferedImage.TYPE_INT_RGB);
        // One column per block of distance s along the axis; each block fills a px by px square,
        // and rows count down from uh so higher blocks sit higher in the image.
        for (int i = 0; i < w / px; i++) {
            double s = s0 + i;
            int x = Mth.floor(f.mx + f.dx * s);
            int z = Mth.floor(f.mz + f.dz * s);
            for (int y = ub; y < uh; y++) {
                int c = couleur(u.bloc(x, y, z));
                for (int a = 0; a < px; a++) {
                    for (int b = 0; b < px; b++) {
                        im.setRGB(i * px + a, (uh - 1 - y) * px + b, c);
                    }
                }
            }
        }
        Graphics2D g = texte(im);
        // Le repère de bascule entre S12 et S13.
        int yb = (uh - 1 - -65) * px;
        g.setColor(new Color(0x40A0FF));
        g.drawLine(0, yb, w, yb);
        g.drawString("bascule S12 -> S13 (y unifie -64 = S13 y 292, bande miroir au-dessus)", 6, yb - 4);
        // Through the +356 offset, -71 is S13 y 285 and -120 further down is the plateau at y 236.
        int fin = -71; // l'aide du bouchon de nuage s'arrête à y 285 S13
        g.setColor(new Color(0xFF5050));
        g.drawLine(0, (uh - 1 - fin) * px, w, (uh - 1 - fin) * px);
        g.drawString("fin du bouchon de nuage et des eperons (S13 y " + (fin + 356)
                + ") : l'aide s'arrete ici", 6, (uh - 1 - fin) * px + 14);
        g.setColor(new Color(0x60FF90));
        int yp = (uh - 1 - -120) * px;
        g.drawLine(0, yp, w, yp);
        g.drawString("plateau d'arrivee S13 y 236", 6, yp + 14);
        g.setColor(new Color(0xFFD040));
        int y0 = (uh - 1 - f.u0) * px;
        g.drawLine(0, y0, w, y0);
        g.drawString("sol des Cuves a la bouche (S12 y " + f.u0 + ")", 6, y0 - 4);
        g.setColor(Color.WHITE);
        int yn = (uh - 1 - -40) * px;
        g.drawLine(0, yn, w, yn);
        g.drawString("haut du bouchon de nuage (S12 y -40)", 6, yn - 4);
        // Le premier et le dernier éperon, puis la sortie.
        int[] rep = new int[3];
        double sE0 = f.sEperon0();
        double sE1 = f.sEperon0() + 2.0 * (f.eperons() - 1);
        double[] ss = {sE0, sE1, f.sFin};
        String[] noms = {"1er eperon", "dernier eperon", "sortie : plateau"};
        Color[] cs = {new Color(0xFF9040), new Color(0xFF9040), new Color(0x60FF90)};
        for (int i = 0; i < 3; i++) {
            rep[i] = (int) ((ss[i] - s0) * px);
            g.setColor(cs[i]);
            g.drawLine(rep[i], 0, rep[i], h);
            g.drawString(noms[i] + String.format(Locale.ROOT, " (s %.0f)", ss[i]), rep[i] + 3, 14 + 14 * i);
        }
        // Le profil au sortir : quarante blocs après la sortie.
        Orage.Col pc = t.orage.col(Mth.floor(f.mx + f.dx * (f.sFin + 40)), Mth.floor(f.mz + f.dz * (f.sFin + 40)));
        // The caption below reports the Orage ground height sampled 40 blocks past sFin along the
        // axis.
        g.setColor(new Color(0xA0A0FF));
        g.drawString("40 blocs apres la sortie : sol S13 y " + pc.sol + " (falaise du plateau)", 6, h - 6);
        g.setColor(Color.WHITE);
        g.drawString(String.format(Locale.ROOT,
                "coupe dans l'axe de la faille, graine %d : bouche S12 sol %d, pente %.2f, longueur %.0f, %d eperons, 1 bloc = %d px",
                f.graine, f.u0, 1.15, f.sFin, f.eperons(), px), 6, h + 24);
        g.dispose();
        return im;
    }

    // --- une coupe à travers la caverne orientée comme la faille ---

    static BufferedImage travers(TerrainStrate13 t) {
        Orage o = t.orage;
        // 920 columns, one block per pixel both ways, covering heights -64..335.
        int w = 920;
        int y0 = -64;
        int y1 = 336;
        BufferedImage im = new BufferedImage(w, y1 - y0 + 40, BufferedImage.TYPE_INT_RGB);
        double dx = t.faille.dx;
        double dz = t.faille.dz;
        for (int i = 0; i < w; i++) {
            // s runs from -460 to 459; since x = cx - dx·s, the left edge lies 460 blocks from the
            // centre in the faille's (+dx, +dz) direction, where the caption puts the arrival.
            double s = i - w / 2.0;
            int x = Mth.floor(o.cx - dx * s);
            int z = Mth.floor(o.cz - dz * s);
            // Both columns are fetched for every pixel column: the Orage array fills y below 292
            // and the Cuves column, passed to t.bande, supplies the rows from 292 up.
            BlockState[] c = o.colonne(x, z);
            BlockState[] c12 = t.t12.cuves.colonne(x, z);
            for (int y = y0; y < y1; y++) {
                BlockState b;
                if (y >= 292) {
                    b = t.bande(c12, y);
                } else {
                    b = c[y + 64];
                }
                im.setRGB(i, (y1 - 1 - y), couleur(b));
            }
        }
        Graphics2D g = texte(im);
        g.setColor(Color.WHITE);
        g.drawString(String.format(Locale.ROOT,
                "coupe de l'Orage par son centre, dans l'axe de la faille (arrivee a gauche), y %d..%d, 1 px = 1 bloc",
                y0, y1), 6, y1 - y0 + 24);
        g.dispose();
        return im;
    }

    // --- la bouche S12 vue de dessus, sur le sol des Cuves ---

    static BufferedImage bouche(TerrainStrate13 t) {
        Faille13 f = t.faille;
        Cuves k = t.t12.cuves;
        // 70 by 70 blocks at 7 px each, centred six blocks down the axis from the mouth.
        int n = 70;
        int px = 7;
        BufferedImage im = new BufferedImage(n * px, n * px + 30, BufferedImage.TYPE_INT_RGB);
        int cx = Mth.floor(f.mx + f.dx * 6.0);
        int cz = Mth.floor(f.mz + f.dz * 6.0);
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                int x = cx - n / 2 + i;
                int z = cz - n / 2 + j;
                BlockState[] c = k.colonne(x, z);
                Cuves.Col cc = k.col(x, z);
                // The scan starts two blocks above the local floor, capped at the top of the
                // array, and walks down through air to the first non-air block; index 0 ends the
                // search.
                int y = Math.min(c.length - 1, cc.sol + 2 + 64); // on part de deux blocs au-dessus du sol
                while (y > 0 && c[y].isAir()) {
                    y--;
                }
                int col = couleur(c[y]);
                // Tops more than three blocks under the floor are darkened: v = (top - sol + 60) /
                // 60, floored at 0.15 from 51 blocks down; with sol 20 and a top at y 0, v is
                // 0.67. Each channel is scaled separately.
                if (y - 64 < cc.sol - 3) {
                    double v = Mth.clamp((y - 64 - (cc.sol - 60)) / 60.0, 0.15, 1.0);
                    col = (((int) (((col >> 16) & 255) * v)) << 16)
                            | (((int) (((col >> 8) & 255) * v)) << 8) | (int) ((col & 255) * v);
                }
                for (int a = 0; a < px; a++) {
                    for (int b = 0; b < px; b++) {
                        im.setRGB(i * px + a, j * px + b, col);
                    }
                }
            }
        }
        Graphics2D g = texte(im);
        g.setColor(Color.WHITE);
        g.drawString(String.format(Locale.ROOT,
                "bouche S12 vue de dessus (%d %d, sol %d) : brun = margelle, vert = acide, assombri = la pente",
                Mth.floor(f.mx), Mth.floor(f.mz), f.u0), 6, n * px + 20);
        g.dispose();
        return im;
    }

    // --- l'arrivée sur le plateau vue de dessus ---

    static BufferedImage arrivee(TerrainStrate13 t) {
        Orage o = t.orage;
        // 140 by 140 blocks at 5 px each, centred 40 blocks past the plateau centre (px, pz) along
        // the faille axis.
        int n = 140;
        int px = 5;
        BufferedImage im = new BufferedImage(n * px, n * px + 30, BufferedImage.TYPE_INT_RGB);
        int cx = Mth.floor(o.px + t.faille.dx * 40.0);
        int cz = Mth.floor(o.pz + t.faille.dz * 40.0);
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                int x = cx - n / 2 + i;
                int z = cz - n / 2 + j;
                BlockState[] c = o.colonne(x, z);
                Orage.Col cc = o.col(x, z);
                // The scan starts one block under the vault, never above S13 y 291, and skips air
                // and NUEE so the cloud does not hide the ground.
                int y = Math.min(c.length - 1, Math.min(cc.voute, 292) - 1 + 64);
                while (y > 0 && (c[y].isAir() || c[y].is(Strate13.NUEE.get()))) {
                    y--;
                }
                // Columns two or more blocks outside the cavern radius are marked outside with y =
                // 0, unless the faille corridor passes there, so the corridor stays visible
                // through the wall.
                if (cc.r >= cc.rb + 2 && !t.faille.dansCouloir(x, z)) {
                    y = 0;
                }
                int col = y != 0 ? couleur(c[y]) : 0x101014;
                // Brightness follows world height, v = (y + 20) / 260 clamped to 0.25..1.15; the
                // plateau at y 236 gives 0.98. As v can exceed 1, each channel is capped at 255;
                // the outside colour is scaled too, down to 0.25.
                double v = Mth.clamp((y - 64 + 20.0) / 260.0, 0.25, 1.15);
                col = (Math.min(255, (int) (((col >> 16) & 255) * v)) << 16)
                        | (Math.min(255, (int) (((col >> 8) & 255) * v)) << 8)
                        | Math.min(255, (int) ((col & 255) * v));
                for (int a = 0; a < px; a++) {
                    for (int b = 0; b < px; b++) {
                        im.setRGB(i * px + a, j * px + b, col);
                    }
                }
            }
        }
        Graphics2D g = texte(im);
        g.setColor(Color.WHITE);
        g.drawString("arrivee S13 vue de dessus (140 x 140 blocs) : plateau y 236"
                + ", falaise autour, pointes et vitrifie", 6, n * px + 20);
        g.dispose();
        return im;
    }

    // --- la carte des échecs de placement ---

    /**
     * Classe chaque point d'une grille autour du centre des Cuves selon la première raison qui y
     * empêche un placement, écrit la carte dans {@code s13_placement_echec.png} et retourne le décompte.
     */
    public static String carteEchec(Cuves k, long graine, Path dossier) throws IOException {
        Files.createDirectories(dossier);
        // The grid spans 340 blocks on each side of (ox, oz), sampled every 3 blocks, giving 226
        // pixels a side.
        final int R = 340;
        final int pas = 3;
        final int n = 2 * R / pas;
        BufferedImage im = new BufferedImage(n, n + 30, BufferedImage.TYPE_INT_RGB);
        // cpt and coul are both indexed by the motif code 0..9, so caption counts and colours line
        // up.
        int[] cpt = new int[10];
        int[] coul = {0x101018, 0x3050C0, 0x303030, 0x40D0D0, 0x808080, 0xE03030, 0xF0A020, 0xF0F040,
                0xC060C0, 0x40E040};
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                int x = Mth.floor(k.ox - R + i * pas);
                int z = Mth.floor(k.oz - R + j * pas);
                Cuves.Col c = k.col(x, z);
                int m = motif(k, x, z, c);
                cpt[m]++;
                im.setRGB(i, j, coul[m]);
            }
        }
        Graphics2D g = texte(im);
        g.setColor(Color.WHITE);
        String l = String.format(Locale.ROOT,
                "hors caverne %d, mare/sol bas-haut %d, paroi %d, flaque<6 %d, abords occupes/pente %d, "
                        + "pilier %d, bord cuve<6 %d, bec<18 %d, verrose %d, POSSIBLE %d",
                cpt[0], cpt[1], cpt[2], cpt[3], cpt[4], cpt[5], cpt[6], cpt[7], cpt[8], cpt[9]);
        g.drawString(l, 4, n + 20);
        g.dispose();
        ImageIO.write(im, "png", dossier.resolve("s13_placement_echec.png").toFile());
        // Returns the same caption line that is drawn under the map.
        return l;
    }

    /**
     * Première raison qui empêche un placement en (x,z).
     *
     * @return 0 hors caverne · 1 mare/sol bas-haut · 2 paroi · 3 flaque à moins de 6
     *         · 4 abords occupés/pente · 5 pilier · 6 bord de cuve
     *         · 7 bec à moins de 18 · 8 verrose · 9 POSSIBLE
     */
    private static int motif(Cuves k, int x, int z, Cuves.Col c) {
        // Checks run in code order and the first failure is returned, so a point counts only under
        // its earliest reason. A column with r equal to rb passes this first test.
        if (c.r > c.rb) return 0;
        if (c.sol < 7 || c.sol > 34) return 1;                                  // sol trop bas ou trop haut
        if (Math.hypot(x - k.bx, z - k.bz) < 110.0) return 2;                   // trop près du centre
        // Code 2 covers two cases: within 110 blocks of (bx, bz), or within 30 blocks of the wall
        // radius measured ten blocks above the local floor.
        if (c.r > k.rayon(c.a, c.rb, c.sol + 10) - 30.0) return 2;              // trop près de la paroi
        // Eight directions 45° apart times radii 0, 4 and 7 make 24 samples; the radius-0 sample
        // is the point itself, checked again in each direction. The first failing sample decides;
        // at each one the puddle test (code 3) runs before the floor test (code 4), which wants a
        // floor above 5, space above it and a height within 6 of the centre's floor.
        for (int d = 0; d < 8; d++) {                                           // les abords, sur trois rayons
            for (double rr : new double[]{0, 4, 7}) {
                int xx = Mth.floor(x + Math.cos(d * Math.PI / 4) * rr);
                int zz = Mth.floor(z + Math.sin(d * Math.PI / 4) * rr);
                Cuves.Col q = k.col(xx, zz);
                if (k.bordFlaque(xx, zz) < 6) return 3;
                if (q.sol <= 5 || !k.vide(q, q.sol + 1) || Math.abs(q.sol - c.sol) > 6) return 4;
            }
        }
        // Only cuves with pr above zero have a pillar; the clearance is pr plus 20.
        for (Cuves.Cuve q : k.cuves) {                                          // les piliers
            double d = Math.hypot(x - q.x(), z - q.z());
            if (q.pr() > 0 && d < q.pr() + 20) return 5;
        }
        // Codes 6 and 7 are tested cuve by cuve, so a point near one cuve's bec and another's rim
        // gets the code of whichever cuve comes first in the list. A rim counts only when fond
        // minus chapiteau is below the floor plus 40.
        for (Cuves.Cuve q : k.cuves) {                                          // le bord des cuves et leurs becs
            double d = Math.hypot(x - q.x(), z - q.z());
            if (d < q.r() + 6.0 && q.fond() - q.chapiteau() < c.sol + 40) return 6;
            for (int b = 0; b < q.becs().length; b++) {
                if (Math.hypot(x - q.bx(b), z - q.bz(b)) < 18.0) return 7;
            }
        }
        // Tiges are measured from their block centre (+0.5), with 14 blocks of clearance.
        for (Cuves.Tige g : k.tiges) {
            if (Math.hypot(x - g.x() - 0.5, z - g.z() - 0.5) < 14.0) return 8;
        }
        // Only a point that passes every test gets 9.
        return 9;
    }
}
