/*
 * Registers operator commands that preview or self-test the fifth-layer island generator without
 * touching the live world. The preview and test subcommands go through lancer, which reads the
 * current island and biome registry on the calling thread and then does the heavy work on a daemon
 * thread. That thread either writes PNG views (a plan, vertical cuts and isometric slices) into a
 * folder named after the island seed, or runs numbered checks and builds a one-line report. Blocks
 * come from ProtoChunks filled on demand by the layer 5 or layer 4 generator and held in a per-run
 * Chunks cache that also times generation. The result string is logged and sent back to the
 * command source through the server's task queue.
 */
package com.fentetia.hole.strate5;

import com.mojang.brigadier.CommandDispatcher;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.RacineCommande;
import com.fentetia.hole.faune.s5.FauneS5;
import com.fentetia.hole.faune.s5.TestBetesS5;
import com.fentetia.hole.faune.s5.TestFauneS5;
import com.fentetia.hole.oeuf.EffetsDesir;
import com.fentetia.hole.oeuf.OeufsDesir;
import com.fentetia.hole.oeuf.Palier;
import com.fentetia.hole.strate4.TerrainStrate4;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import javax.imageio.ImageIO;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;

/**
 * Apercus et tests de la strate 5 (/fentetia_hole hole strate5 apercu,
 * ...test). Le generateur se lance dans des ProtoChunk, jamais dans le
 * monde vivant.
 */
public final class ApercuStrate5 {
    /**
     * Lowest y of every ProtoChunk built here; with HAUTEUR the columns span y -64 to 335 (-64 +
     * 400 - 1), the ranges the cuts and checks below scan.
     */
    private static final int MIN_Y = -64;
    private static final int HAUTEUR = 400;
    /**
     * Shared height bounds handed to every ProtoChunk created by Chunks.de.
     */
    private static final LevelHeightAccessor HAUTEURS = LevelHeightAccessor.create(MIN_Y, HAUTEUR);

    /**
     * Static helpers only; never instantiated.
     */
    private ApercuStrate5() {
    }

    /**
     * Builds the tree fentetia_hole hole strate5 with four leaves: apercu, test, faune and betes.
     * The permission-level-2 requirement sits on the hole node, so it gates all four leaves.
     */
    public static void enregistrer(
            CommandDispatcher<CommandSourceStack> d) {
        RacineCommande.enregistrer(d, Commands.literal("fentetia_hole").then(
                Commands.literal("hole").requires(s -> s.hasPermission(2))
                        .then(Commands.literal("strate5").then(Commands
                                .literal("apercu")
                                .executes(ctx -> lancer(ctx.getSource(), true)))
                                .then(Commands.literal("test")
                                        .executes(ctx -> lancer(ctx.getSource(),
                                                false)))
                                .then(Commands.literal("faune")
                                        .executes(ctx -> TestFauneS5.lancer(
                                                ctx.getSource())))
                                .then(Commands.literal("betes")
                                        .executes(ctx -> TestBetesS5.lancer(
                                                ctx.getSource())))))
        );
    }

    /**
     * Returns 0 when there is no island and 1 as soon as the worker starts. The 1 does not mean
     * the preview or test succeeded; that outcome only arrives later as a chat message.
     */
    private static int lancer(CommandSourceStack source, boolean apercu) {
        TerrainStrate5 t = TerrainStrate5.actuel();
        if (t == null) {
            source.sendFailure(Component.literal("[Hole] strate 5 : pas d'ile"));
            return 0;
        }
        // The biome registry is fetched here, before the worker starts, so the worker gets a ready
        // registry for building ProtoChunks.
        Registry<net.minecraft.world.level.biome.Biome> biomes = source
                .getServer().registryAccess()
                .registryOrThrow(Registries.BIOME);
        String nom = apercu ? "apercu" : "test";
        source.sendSuccess(() -> Component.literal(
                "[Hole] strate 5 " + nom + " en cours..."), false);
        // The worker holds t and biomes captured above. Each run builds its own Chunks caches, so
        // runs share no chunk state.
        Thread fil = new Thread(() -> {
            String bilan;
            try {
                // Relative path, so it resolves against the server's working directory. A rerun on
                // the same seed writes the same file names into the same folder.
                Path dossier = Path.of("apercu_strate5",
                        Long.toString(t.ile.graine));
                bilan = apercu ? ecrire(t, biomes, dossier)
                        : tester(t, biomes);
            } catch (Throwable e) {
                // Throwable is caught so that any failure, errors included, still ends as a report
                // line instead of a silent thread death.
                HoleMod.LOGGER.error("[Hole] strate 5 " + nom, e);
                bilan = "[Hole] strate 5 " + nom + " : ERREUR " + e;
            }
            // Copied into an effectively final local because bilan is assigned on two branches and
            // the lambdas below must capture it.
            String l = bilan;
            HoleMod.LOGGER.info(l);
            // The chat reply is queued on the server thread rather than sent from the worker.
            source.getServer().execute(() -> source.sendSuccess(
                    () -> Component.literal(l), false));
        }, "fentetia_hole-strate5-" + nom);
        // Daemon, so an unfinished preview does not keep the JVM alive at shutdown.
        fil.setDaemon(true);
        fil.start();
        return 1;
    }

    /**
     * Cache de chunks generes a la demande (coupes, iso, tests). S4 optionnel
     * pour les comparaisons de la bande.
     */
    private static final class Chunks {
        final Registry<net.minecraft.world.level.biome.Biome> biomes;
        /**
         * Chooses the generator: true fills chunks with the layer 4 generator, false with the
         * layer 5 one. It lets the band test compare both layers on the same coordinates.
         */
        final boolean s4;
        /**
         * Keyed by ChunkPos.asLong of the chunk coordinates, so every block lookup in one chunk
         * reuses one ProtoChunk.
         */
        final java.util.Map<Long, ProtoChunk> faits = new java.util.HashMap<>();
        /**
         * Sum of generation time, in nanoseconds, for newly generated chunks only; cache hits add
         * nothing. Together with generes it gives the ms/chunk figures.
         */
        long nanos;
        int generes;

        Chunks(Registry<net.minecraft.world.level.biome.Biome> biomes,
               boolean s4) {
            this.biomes = biomes;
            this.s4 = s4;
        }

        /**
         * Takes block coordinates, not chunk coordinates. The arithmetic shift floors, so x = -1
         * gives cx = -1 and x = 16 gives cx = 1.
         */
        ProtoChunk de(int x, int z) {
            int cx = x >> 4, cz = z >> 4;
            long cle = net.minecraft.world.level.ChunkPos.asLong(cx, cz);
            ProtoChunk deja = faits.get(cle);
            if (deja != null) {
                return deja;
            }
            // Once more than 900 chunks are held, the whole cache is dropped at once to bound
            // memory. Later lookups regenerate chunks and count them again in generes and nanos.
            if (faits.size() > 900) {
                faits.clear();
            }
            ProtoChunk c = new ProtoChunk(
                    new net.minecraft.world.level.ChunkPos(cx, cz),
                    UpgradeData.EMPTY, HAUTEURS, biomes, null);
            // Only the fill call is timed, not the ProtoChunk allocation.
            long t0 = System.nanoTime();
            if (s4) {
                com.fentetia.hole.strate4.GenerateurStrate4.remplir(c);
            } else {
                GenerateurStrate5.remplir(c);
            }
            nanos += System.nanoTime() - t0;
            generes++;
            faits.put(cle, c);
            return c;
        }

        /**
         * Lazily generates the containing chunk before reading the state.
         */
        BlockState bloc(int x, int y, int z) {
            return de(x, z).getBlockState(new BlockPos(x, y, z));
        }
    }

    /**
     * Recognizes the four root-like blocks; chevelu is not one of them, which lets the checks
     * treat hanging chevelu separately from the lacis.
     */
    private static boolean racine(BlockState b) {
        return b.is(Strate5.RACINE.get())
                || b.is(Strate5.RACINE_LUISANTE.get())
                || b.is(Strate5.NOEUD.get())
                || b.is(Strate5.FILAMENT.get());
    }

    /**
     * Checks run in order and the first match wins. Air gets a fixed dark colour; any other block
     * falls back to its default map colour.
     */
    private static int couleur(BlockState b) {
        if (b.is(Strate5.RACINE.get())) return 0x7a6a58;
        if (b.is(Strate5.RACINE_LUISANTE.get())) return 0x8fe6f0;
        if (b.is(Strate5.NOEUD.get())) return 0x5e4632;
        if (b.is(Strate5.FILAMENT.get())) return 0xe6dfcf;
        if (b.is(Strate5.CHEVELU.get())) return 0xc2b48e;
        if (b.is(Strate5.HUMUS.get())) return 0x2e2620;
        if (b.is(TerrainStrate5.nuage().getBlock())) return 0xf0f0f4;
        if (b.is(net.minecraft.world.level.block.Blocks.WATER)
                || b.is(EauEntonnoir.BLOC.get())) return 0x2a5a6a;
        if (b.is(EquipementS5.MINERAI.get())) return 0x7fd0b0;
        if (b.is(TerrainStrate5.pierre().getBlock())) return 0x45434c;
        return b.isAir() ? 0x08080c : b.getBlock().defaultMapColor().col;
    }

    /**
     * Scales each RGB channel by f, clamps it to 0..255 and truncates it. For example, 0x5a6e8a
     * with f = 0.5 gives channels 45, 55 and 69, which is 0x2d3745.
     */
    private static int ombre(int c, double f) {
        int r = (int) Math.min(255, Math.max(0, ((c >> 16) & 0xff) * f));
        int v = (int) Math.min(255, Math.max(0, ((c >> 8) & 0xff) * f));
        int b = (int) Math.min(255, Math.max(0, (c & 0xff) * f));
        return (r << 16) | (v << 8) | b;
    }

    // =====================================================================
    // PLAN de l'ile avec le champ de segments
    // =====================================================================

    private static BufferedImage plan(TerrainStrate5 t, int cote, int n) {
        // Produces an n-by-n image of the cote-by-cote block square centred on the island. pas is
        // blocks per pixel, so 1300 and 1300 gives one block per pixel.
        BufferedImage im = new BufferedImage(n, n, BufferedImage.TYPE_INT_RGB);
        double pas = (double) cote / n;
        int x0 = t.centreX - cote / 2, z0 = t.centreZ - cote / 2;
        for (int j = 0; j < n; j++) {
            for (int i = 0; i < n; i++) {
                // Samples the block at the pixel's centre; the half-pixel offset keeps the sample
                // from landing on a pixel edge.
                int x = Mth.floor(x0 + (i + 0.5) * pas);
                int z = Mth.floor(z0 + (j + 0.5) * pas);
                TerrainStrate5.Fond f = t.fond(x, z);
                int col;
                // Flags are tested in priority order, so a chimney column shows as chimney even if
                // it is also hole 6 or wall. Other columns are shaded by floor height: sol 55
                // gives factor 0.35 + 0.9 × 75/150 = 0.8, and the clamp caps the factor at 1.25
                // from sol 130 up.
                if (f.cheminee) col = 0xffffff;
                else if (f.trou6) col = 0x000000;
                else if (f.paroi) col = 0x3a3a44;
                else if (f.ruisseau) col = 0x3fa8e0;
                else if (f.nappe) col = 0x2e7fb0;
                else col = ombre(0x5a6e8a,
                        0.35 + 0.9 * Mth.clamp((f.sol + 20) / 150.0, 0, 1));
                im.setRGB(i, j, col);
            }
        }
        // Les segments passent par-dessus le terrain, par cellules autour
        // de la zone affichee seulement.
        int ci0 = Math.floorDiv(x0, 64);
        int cj0 = Math.floorDiv(z0, 64);
        // Segment cells are 64 blocks wide. For cote 1300, nc = 21 and the loops visit 22 cells
        // per axis (1408 blocks), enough to cover the square even when x0 is not cell-aligned.
        int nc = cote / 64 + 1;
        java.util.List<DecorStrate5.Seg> tout = new java.util.ArrayList<>();
        for (int i = ci0; i <= ci0 + nc; i++) {
            for (int j = cj0; j <= cj0 + nc; j++) {
                tout.addAll(DecorStrate5.cellule(t, i, j));
            }
        }
        // Arrival and edge segments are added after the cell segments, so they are drawn last and
        // cover them where they overlap. bord gets 356 here, the same value as the layer 4 shift
        // in the band test, while test 3b passes 0.
        DecorStrate5.arrivee(t, tout);
        DecorStrate5.bord(t, tout, 356);
        for (DecorStrate5.Seg s : tout) {
            // Colour per segment kind 1, 2 and 3, with a fourth colour for any other kind.
            int c = s.sorte == 1 ? 0xe6dfcf : s.sorte == 2 ? 0xb08050
                    : s.sorte == 3 ? 0xc2b48e : 0xa08a70;
            // Length is floored at 1 so the step 0.5 / lg stays at most 0.5. Segments are sampled
            // about every half block; a 10-block segment takes 21 samples.
            double lg = Math.max(1, Math.hypot(s.bx - s.ax, s.bz - s.az));
            for (double u = 0; u <= 1.0; u += 0.5 / lg) {
                double x = s.ax + (s.bx - s.ax) * u;
                double y = s.ay + (s.by - s.ay) * u;
                double z = s.az + (s.bz - s.az) * u;
                // Segment radius converted to pixels. Any radius under one pixel gives rp = 0, a
                // single-pixel stroke.
                int rp = Math.max(0, (int) (s.r / pas));
                // Brightness follows the sample's height: y = -20 gives 0.55 and y = 260 or above
                // gives 1.15.
                double f = 0.55
                        + 0.6 * Mth.clamp((y + 20) / 280.0, 0, 1);
                for (int di = -rp; di <= rp; di++) {
                    for (int dj = -rp; dj <= rp; dj++) {
                        int i = (int) ((x - x0) / pas) + di;
                        int j = (int) ((z - z0) / pas) + dj;
                        // Stamps outside the image are skipped, so segments from the extra border
                        // cells can be collected without range errors.
                        if (i >= 0 && j >= 0 && i < n && j < n) {
                            im.setRGB(i, j, ombre(c, f));
                        }
                    }
                }
            }
        }
        return im;
    }

    // =====================================================================
    // COUPES verticales (axe du bord au centre, a travers l'arrivee)
    // =====================================================================

    private static BufferedImage coupe(Chunks c, int ax, int az, int bx,
                                       int bz, int pas) {
        // n = lg / pas columns, one every pas blocks. n must be at least 1, since BufferedImage
        // rejects a zero width.
        int lg = (int) Math.hypot(bx - ax, bz - az);
        int n = lg / pas;
        BufferedImage im = new BufferedImage(n, HAUTEUR,
                BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < n; i++) {
            // u runs from 0 to (n - 1) / n, so the last column stops just short of the end point
            // b.
            double u = (double) i / n;
            int x = Mth.floor(ax + (bx - ax) * u);
            int z = Mth.floor(az + (bz - az) * u);
            for (int y = MIN_Y; y <= MIN_Y + HAUTEUR - 1; y++) {
                // The row index is flipped so the top of the image is y = 335 and the bottom row,
                // 399, is y = -64.
                im.setRGB(i, MIN_Y + HAUTEUR - 1 - y, couleur(c.bloc(x, y, z)));
            }
        }
        return im;
    }

    // =====================================================================
    // ILLUSTRATIONS iso : la tranche suit les colonnes du terrain
    // =====================================================================

    private static BufferedImage iso(TerrainStrate5 t, Chunks c, int cx,
                                     int cz, int cote, int yBas, int yHaut) {
        // The image size fits every block sprite. For cote 120 over y 20..335, w = 488 and h = 240
        // + 630 + 8 = 878.
        int x0 = cx - cote / 2, z0 = cz - cote / 2;
        int w = cote * 4 + 8, h = cote * 2 + (yHaut - yBas) * 2 + 8;
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // Fills the background first, since only non-skipped blocks are painted.
        int[] fondCol = {0x06060a};
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                im.setRGB(i, j, fondCol[0]);
            }
        }
        // Columns are drawn in order of the diagonal s = dx + dz, from back to front, so nearer
        // columns paint over farther ones. Inside a column, y ascends so higher blocks overlap the
        // ones under them.
        for (int s = 0; s <= 2 * (cote - 1); s++) {
            // Bounds keep dz = s - dx within 0..cote-1. For cote 3 and s = 3, dx runs 1..2, which
            // gives dz 2..1.
            for (int dx = Math.max(0, s - cote + 1);
                 dx <= Math.min(cote - 1, s); dx++) {
                int dz = s - dx;
                int x = x0 + dx, z = z0 + dz;
                TerrainStrate5.Fond f = t.fond(x, z);
                // Each column is drawn only from one below its floor up to its ceiling, clipped to
                // the yBas..yHaut slice, so buried rock is never visited.
                for (int y = Math.max(yBas, f.sol - 1);
                     y <= Math.min(yHaut, f.plafond); y++) {
                    BlockState b = c.bloc(x, y, z);
                    if (b.isAir()) continue;
                    // At or above the ceiling, only root blocks are drawn, so the cap stays out of
                    // the way unless the lacis reaches it.
                    boolean plafond = y >= f.plafond;
                    boolean ils = racine(b);
                    if (plafond && !ils) continue;
                    // La roche et le minerai ne sont dessines qu'au sol et en dessous.
                    if ((b.is(TerrainStrate5.pierre().getBlock())
                            || b.is(EquipementS5.MINERAI.get()))
                            && y > f.sol) {
                        continue;
                    }
                    int col = couleur(b);
                    // The top face is brightened (1.15) when the block above is air or lies
                    // outside the slice; otherwise it is dimmed (0.90).
                    boolean dessusLibre = y + 1 > yHaut
                            || c.bloc(x, y + 1, z).isAir();
                    // The dx - dz term spans ±(cote - 1), and the offset cote × 2 + 2 puts the
                    // leftmost sprite at x = 4 and the rightmost ending at 4 × cote + 3, inside w.
                    int sx = (dx - dz) * 2 + cote * 2 + 2;
                    // Each dx or dz step moves down one pixel and each block of height moves up
                    // two, so y = yHaut at dx = dz = 0 lands on row 2.
                    int sy = (dx + dz) + (yHaut - y) * 2 + 2;
                    // Brightness rises linearly from 0.55 at yBas to 1.0 at yHaut; callers must
                    // pass yHaut greater than yBas.
                    double lum = 0.55
                            + 0.45 * (y - yBas) / (yHaut - yBas);
                    int top = ombre(col, (dessusLibre ? 1.15 : 0.90) * lum);
                    int gauche = ombre(col, 0.70 * lum);
                    int droite = ombre(col, 0.55 * lum);
                    // Each block is a 4×4 sprite: two rows of top face, then two rows split into a
                    // left half and a darker right half.
                    for (int k = 0; k < 4; k++) {
                        put(im, sx + k, sy, top);
                        put(im, sx + k, sy + 1, top);
                    }
                    put(im, sx, sy + 2, gauche);
                    put(im, sx + 1, sy + 2, gauche);
                    put(im, sx + 2, sy + 2, droite);
                    put(im, sx + 3, sy + 2, droite);
                    put(im, sx, sy + 3, gauche);
                    put(im, sx + 1, sy + 3, gauche);
                    put(im, sx + 2, sy + 3, droite);
                    put(im, sx + 3, sy + 3, droite);
                }
            }
        }
        return im;
    }

    /**
     * Drops pixels outside the image instead of throwing.
     */
    private static void put(BufferedImage im, int x, int y, int c) {
        if (x >= 0 && y >= 0 && x < im.getWidth() && y < im.getHeight()) {
            im.setRGB(x, y, c);
        }
    }

    // =====================================================================
    // ECRITURE du dossier d'apercu
    // =====================================================================

    private static String ecrire(TerrainStrate5 t, Registry<net.minecraft.world.level.biome.Biome> biomes,
                                 Path dossier) throws IOException {
        // Succeeds when the folder already exists, so reruns overwrite the images.
        Files.createDirectories(dossier);
        // A single cache serves every image, so overlapping cuts and isometric views reuse chunks,
        // and the summary reports the total generated.
        Chunks c = new Chunks(biomes, false);
        int x5 = t.t4.trou5X, z5 = t.t4.trou5Z;
        ImageIO.write(plan(t, 1300, 1300), "png", dossier.resolve("plan.png")
                .toFile());
        // Coupe dans l'axe centre -> trou 5, d'une paroi a l'autre.
        double a = Math.atan2(t.centreZ - z5, t.centreX - x5);
        // a points from hole 5 toward the centre. The end e lies 40 blocks past the wall on the
        // far side and the start s 40 blocks past the wall on hole 5's side, so the cut crosses
        // both walls and the centre.
        double ra = t.rayon(a);
        int ex = Mth.floor(t.centreX + Math.cos(a) * (ra + 40));
        int ez = Mth.floor(t.centreZ + Math.sin(a) * (ra + 40));
        double b = a + Math.PI;
        double rb = t.rayon(b);
        int sx = Mth.floor(t.centreX + Math.cos(b) * (rb + 40));
        int sz = Mth.floor(t.centreZ + Math.sin(b) * (rb + 40));
        // Step 1 gives one image column per block, about ra + rb + 80 pixels wide.
        ImageIO.write(coupe(c, sx, sz, ex, ez, 1), "png",
                dossier.resolve("coupe_axe.png").toFile());
        // Coupe transversale de l'arrivee (est-ouest).
        ImageIO.write(coupe(c, x5 - 90, z5, x5 + 90, z5, 1), "png",
                dossier.resolve("coupe_arrivee.png").toFile());
        // Iso de l'arrivee.
        ImageIO.write(iso(t, c, x5, z5, 120, 20, 335), "png",
                dossier.resolve("iso_arrivee.png").toFile());
        // Iso du lacis, a cote de l'axe centre -> trou 5.
        int mx = (t.centreX + x5) / 2 + (int) (Math.sin(a) * 160);
        // The centre is the midpoint between the island centre and hole 5, moved 160 blocks along
        // (sin a, -cos a), which is perpendicular to the axis. Integer division truncates the
        // midpoint.
        int mz = (t.centreZ + z5) / 2 - (int) (Math.cos(a) * 160);
        ImageIO.write(iso(t, c, mx, mz, 160, -30, 262), "png",
                dossier.resolve("iso_lacis.png").toFile());
        // Iso du trou 6.
        ImageIO.write(iso(t, c, t.centreX, t.centreZ, 150, -64, 262), "png",
                dossier.resolve("iso_trou6.png").toFile());
        // Iso et coupe du premier autel.
        java.util.List<net.minecraft.core.BlockPos> autels =
                AutelsStrate5.sites(t);
        // Without altar sites the two altar images are skipped. Otherwise only the first site is
        // drawn: a 24-block isometric slice from 8 below to 12 above it, and a 48-block east-west
        // cut.
        if (!autels.isEmpty()) {
            net.minecraft.core.BlockPos o = autels.get(0);
            ImageIO.write(iso(t, c, o.getX(), o.getZ(), 24, o.getY() - 8,
                            o.getY() + 12), "png",
                    dossier.resolve("iso_autel.png").toFile());
            ImageIO.write(coupe(c, o.getX() - 24, o.getZ(), o.getX() + 24,
                    o.getZ(), 1), "png",
                    dossier.resolve("coupe_autel.png").toFile());
        }
        // Locale.ROOT fixes the decimal point. The Math.max guard keeps the ms/chunk figure finite
        // when no chunk was generated.
        return String.format(Locale.ROOT,
                "[Hole] strate 5 apercu : %s (centre %d %d, trou 5 %d %d, "
                        + "%d chunks, %.1f ms/chunk)",
                dossier.toAbsolutePath(), t.centreX, t.centreZ, x5, z5,
                c.generes, c.nanos / 1.0e6 / Math.max(1, c.generes));
    }

    // =====================================================================
    // TESTS automatiques
    // =====================================================================

    private static String tester(TerrainStrate5 t,
                                 Registry<net.minecraft.world.level.biome.Biome> biomes) {
        // c5 reads the layer 5 generator and c4 the layer 4 generator for the same block columns.
        // Entries in erreurs turn the result into ECHEC; notes are only reported.
        Chunks c5 = new Chunks(biomes, false), c4 = new Chunks(biomes, true);
        java.util.List<String> erreurs = new java.util.ArrayList<>();
        java.util.List<String> notes = new java.util.ArrayList<>();
        int x5 = t.t4.trou5X, z5 = t.t4.trou5Z;

        // (1) Bande de soudure : blocs identiques avec S4 decale de 356.
        int diff = 0, vus = 0;
        // The grid has 29 × 29 columns every 5 blocks around hole 5, each checked over y 292..335
        // (44 levels), so vus = 37004. A layer 5 block at y is compared with the layer 4 block 356
        // lower, for example y 300 against y -56.
        for (int dx = -70; dx <= 70; dx += 5) {
            for (int dz = -70; dz <= 70; dz += 5) {
                int x = x5 + dx, z = z5 + dz;
                for (int y = 292; y <= 335; y++) {
                    BlockState b5 = c5.bloc(x, y, z);
                    BlockState b4 = c4.bloc(x, y - 356, z);
                    vus++;
                    // diff++ runs only for differing states and counts all of them, but only the
                    // first three get a detailed note.
                    if (b5 != b4 && diff++ < 3) {
                        notes.add("bande " + x + " " + y + " " + z
                                + " : " + b5 + " / " + b4);
                    }
                }
            }
        }
        if (diff > 0) erreurs.add("bande : " + diff + " blocs differents sur "
                + vus);

        // (2) Rien de plein dans la cheminee, hors nuage et chevelu.
        int pleins = 0;
        // Nine probe columns: hole 5 itself (k = 0) and eight points 12 blocks around it, at
        // angles k × 0.785 for k = 1..8.
        for (int k = 0; k < 9; k++) {
            int x = x5 + (k == 0 ? 0 : (int) (Math.cos(k * 0.785) * 12));
            int z = z5 + (k == 0 ? 0 : (int) (Math.sin(k * 0.785) * 12));
            for (int y = 335; y > t.noeudHaut; y--) {
                BlockState b = c5.bloc(x, y, z);
                if (!b.isAir() && !b.is(TerrainStrate5.nuage().getBlock())
                        && !b.is(Strate5.CHEVELU.get())) pleins++;
            }
            // et chez S4, sous le sol de surface, rien non plus
            TerrainStrate4.Fond f4 = t.t4.fond(x, z);
            // The same x and z are checked in layer 4, from one above its surface floor down to
            // MIN_Y + 1. Anything but air, cloud or chevelu counts as solid.
            for (int y = f4.sol + 1; y > MIN_Y; y--) {
                BlockState b = c4.bloc(x, y, z);
                if (!b.isAir() && !b.is(TerrainStrate5.nuage().getBlock())
                        && !b.is(Strate5.CHEVELU.get())) pleins++;
            }
        }
        if (pleins > 0) erreurs.add("cheminee : " + pleins + " blocs pleins");

        // (3) Noeud et arrivee.
        int noeud = 0;
        // Scans the 8 blocks from noeudHaut down in hole 5's column; a single root block there is
        // enough to pass.
        for (int y = t.noeudHaut; y > t.noeudHaut - 8; y--) {
            if (racine(c5.bloc(x5, y, z5))) noeud++;
        }
        if (noeud == 0) erreurs.add("pas de noeud d'arrivee sous la cheminee"
                + " (y " + t.noeudHaut + ")");

        // (3b) Les colonnes du bord : chevelu continu chez S4 et chez S5.
        java.util.List<DecorStrate5.Seg> segs = new java.util.ArrayList<>();
        // Edge segments of kind 3 each describe one hanging column, tested from the segment's
        // start point.
        DecorStrate5.bord(t, segs, 0);
        int bandesBord = 0, okBord4 = 0, okBord5 = 0;
        for (DecorStrate5.Seg s : segs) {
            if (s.sorte != 3) continue;
            bandesBord++;
            int x = Mth.floor(s.ax), z = Mth.floor(s.az), trous = 0;
            int y0 = Mth.floor(s.ay);
            // On descend jusqu'au premier bloc de chevelu.
            while (y0 > MIN_Y && !c4.bloc(x, y0, z).is(Strate5.CHEVELU.get())) {
                y0--;
            }
            if (y0 == MIN_Y) trous++;
            // From the first chevelu down to MIN_Y + 1, every non-chevelu block is a hole, so a
            // broken strand fails even if it starts correctly.
            for (int y = y0; y > MIN_Y; y--) {
                if (!c4.bloc(x, y, z).is(Strate5.CHEVELU.get())) trous++;
            }
            okBord4 += trous == 0 ? 1 : 0;
            if (trous > 0) notes.add("bord S4 " + x + " " + z + " : "
                    + trous + " trous");
            trous = 0;
            // In layer 5, the whole span from y 335 down to one above the node must be chevelu.
            for (int y = 335; y >= t.noeudHaut + 1; y--) {
                if (!c5.bloc(x, y, z).is(Strate5.CHEVELU.get())) trous++;
            }
            okBord5 += trous == 0 ? 1 : 0;
            if (trous > 0) notes.add("bord S5 " + x + " " + z + " : "
                    + trous + " trous");
        }
        if (okBord4 < bandesBord || okBord5 < bandesBord) {
            erreurs.add("chevelu du bord : " + okBord4 + "/" + bandesBord
                    + " continus en S4, " + okBord5 + " en S5");
        }

        // (4) Sous l'arrivee : pas de descente toute tracee (chevelu continu
        // de moins de 32 blocs), un fond d'eau et du lacis sous le noeud.
        int pendantes = 3, okPend = 0;
        int bas = 0, eauArrivee = 0, fondsArrivee = 0, racinesArrivee = 0;
        int chevMax = 0;
        // Columns every 2 blocks within ±40, restricted to the disc of radius 40 around hole 5.
        for (int dx = -40; dx <= 40; dx += 2) {
            for (int dz = -40; dz <= 40; dz += 2) {
                if (dx * dx + dz * dz > 40 * 40) continue;
                int x = x5 + dx, z = z5 + dz;
                TerrainStrate5.Fond f = t.fond(x, z);
                // Only floor columns count toward the water ratio; wall and hole 6 columns are
                // left out. Each counted column must have the funnel water block at its floor
                // height.
                if (!f.paroi && !f.trou6) {
                    fondsArrivee++;
                    if (c5.bloc(x, f.sol, z).is(EauEntonnoir.BLOC.get())) {
                        eauArrivee++;
                    }
                }
                // La plus longue serie de chevelu sous le noeud, et les blocs
                // de racine a plus de 12 blocs sous lui.
                int run = 0;
                // Scans from 4 below the node down to just above the floor. run resets on any
                // non-chevelu block, so chevMax is the longest unbroken vertical strand, and root
                // blocks count only more than 12 below the node.
                for (int y = t.noeudHaut - 4; y > f.sol; y--) {
                    BlockState b = c5.bloc(x, y, z);
                    if (b.is(Strate5.CHEVELU.get())) {
                        run++;
                        chevMax = Math.max(chevMax, run);
                    } else {
                        run = 0;
                    }
                    if (racine(b) && y < t.noeudHaut - 12) {
                        racinesArrivee++;
                    }
                }
            }
        }
        // Le brin d'arrivee le plus bas, mesure depuis le sol.
        segs.clear();
        DecorStrate5.arrivee(t, segs);
        double plusBas = Double.MAX_VALUE;
        for (DecorStrate5.Seg s : segs) {
            // Only kind-0 segments whose end b lies within 40 blocks of hole 5 horizontally are
            // kept. Height is measured from the lower end's y to the floor under end b.
            if (s.sorte == 0
                    && Math.hypot(s.bx - x5, s.bz - z5) < 40) {
                plusBas = Math.min(plusBas,
                        Math.min(s.ay, s.by) - t.fond(
                                Mth.floor(s.bx), Mth.floor(s.bz)).sol);
            }
        }
        // With no matching segment, plusBas stays at Double.MAX_VALUE and the cast gives
        // Integer.MAX_VALUE; bas is only reported.
        bas = (int) plusBas;
        okPend = chevMax < 32 ? pendantes : 0;
        notes.add("arrivee : eau " + eauArrivee + "/" + fondsArrivee
                + " fonds, chevelu continu max " + chevMax
                + ", racine la plus basse a " + bas + " du sol, "
                + racinesArrivee + " blocs de racine sous le noeud");
        if (okPend < pendantes) {
            erreurs.add("descente toute tracee sous l'arrivee : chevelu"
                    + " continu " + chevMax + ", racine a " + bas
                    + " du sol");
        }
        // At least 90% of floor columns need water; with 400 floor columns, 360 are required. With
        // no floor columns, the check passes.
        if (eauArrivee < 0.9 * fondsArrivee) {
            erreurs.add("fond sec sous l'arrivee : eau " + eauArrivee + "/"
                    + fondsArrivee);
        }
        if (racinesArrivee < 200) {
            erreurs.add("lacis absent sous l'arrivee : " + racinesArrivee
                    + " blocs de racine");
        }

        // (5) L'entonnoir descend du bord au centre (tests par rayons).
        int nonMonotone = 0;
        // Floor height 30 blocks south of hole 5, used only in the summary.
        double solArrivee = t.fond(x5, z5 + 30).sol;
        for (int k = 0; k < 16; k++) {
            double a = k * Math.PI / 8.0;
            double ra2 = t.rayon(a);
            double prec = -1e9;
            // Samples 16 rays, every 60 blocks from 40 out to 30 short of the wall. prec holds the
            // highest floor seen so far, so the floors 10, 30, 24 count one dip (24 < 30 - 4).
            // More than three dips over all rays fail.
            for (double d = 40; d < ra2 - 30; d += 60) {
                int s = t.fond(Mth.floor(t.centreX + Math.cos(a) * d),
                        Mth.floor(t.centreZ + Math.sin(a) * d)).sol;
                if (s < prec - 4) nonMonotone++;
                prec = Math.max(prec, s);
            }
        }
        if (nonMonotone > 3) {
            erreurs.add("entonnoir : " + nonMonotone
                    + " descentes en remontant vers la paroi");
        }

        // (6) Trou 6 entierement nuage, parois au-dela du rayon.
        int trou6 = 0, paroi = 0;
        // The centre column from y -44 down to -64 (21 blocks) must be cloud everywhere.
        for (int y = -44; y >= MIN_Y; y--) {
            if (!c5.bloc(t.centreX, y, t.centreZ).is(
                    TerrainStrate5.nuage().getBlock())) trou6++;
        }
        if (trou6 > 0) erreurs.add("trou 6 : " + trou6 + " blocs non nuage");
        for (int k = 0; k < 16; k++) {
            // The rays are turned by 0.1 rad from the 16 angles of test 5. Each ray probes 45
            // blocks beyond the radius, every 4 blocks from y 0 to 288. The radius is read at the
            // angle the terrain gives the column (atan2's, -π to π).
            double a = k * Math.PI / 8.0 + 0.1;
            double d = t.rayon(Math.atan2(Math.sin(a), Math.cos(a))) + 45;
            int x = Mth.floor(t.centreX + Math.cos(a) * d);
            int z = Mth.floor(t.centreZ + Math.sin(a) * d);
            // Across all 16 rays that makes 1168 samples, and a single air block among them fails
            // the check.
            for (int y = 0; y < 292; y += 4) {
                if (c5.bloc(x, y, z).isAir()) paroi++;
            }
        }
        if (paroi > 0) erreurs.add("parois : " + paroi
                + " blocs d'air au-dela du rayon");

        // (7) Chiffres du lacis sur 48 chunks repartis en couronne.
        Chunks cl = new Chunks(biomes, false);
        long racines = 0, filaments = 0, chevelu = 0;
        int colonnes = 0, vides = 0;
        long eau = 0, radicelles = 0, vesses = 0, minerai = 0;
        for (int k = 0; k < 48; k++) {
            double a = TerrainStrate5.u(t.graine ^ 0x7e57, 2 * k)
                    * Math.PI * 2;
            double d = 60 + TerrainStrate5.u(t.graine ^ 0x7e57, 2 * k + 1)
                    * 400;
            // Clearing the low four bits snaps to the chunk's origin block, for negatives too: -5
            // & ~15 = -16.
            int x0 = Mth.floor(t.centreX + Math.cos(a) * d) & ~15;
            int z0 = Mth.floor(t.centreZ + Math.sin(a) * d) & ~15;
            ProtoChunk ch = cl.de(x0, z0);
            boolean vu = false;
            for (int lx = 0; lx < 16; lx++) {
                for (int lz = 0; lz < 16; lz++) {
                    boolean col = false;
                    // Scans y -64 to 291 in each of the chunk's 256 columns.
                    for (int y = MIN_Y; y < 292; y++) {
                        BlockState b = ch.getBlockState(
                                new BlockPos(x0 + lx, y, z0 + lz));
                        // Filament is tested before racine() because racine() also matches
                        // filament, so filaments are never added to racines. Only filament or root
                        // blocks mark a column; chevelu does not.
                        if (b.is(Strate5.FILAMENT.get())) {
                            filaments++;
                            col = true;
                        } else if (racine(b)) {
                            racines++;
                            col = true;
                        } else if (b.is(Strate5.CHEVELU.get())) {
                            chevelu++;
                        } else if (b.is(net.minecraft.world
                                .level.block.Blocks.WATER)
                                || b.is(EauEntonnoir.BLOC.get())) {
                            eau++;
                        } else if (b.is(Strate5.RADICELLES.get())) {
                            radicelles++;
                        } else if (b.is(Strate5.VESSE.get())) {
                            vesses++;
                        } else if (b.is(EquipementS5.MINERAI.get())) {
                            minerai++;
                        }
                    }
                    if (col) colonnes++;
                    vu |= col;
                }
            }
            // A chunk with no marked column counts as empty.
            if (!vu) vides++;
        }
        // Timing is taken here, so chunks generated later by the altar checks through cl are not
        // included.
        double ms = cl.nanos / 1.0e6 / Math.max(1, cl.generes);
        // There are 12288 sampled columns in all, so at least 4915 (40%) must be marked.
        if (colonnes < (int) (16 * 16 * 48 * 0.4)) {
            erreurs.add(String.format(Locale.ROOT,
                    "lacis trop clair : %.0f %% des colonnes",
                    100.0 * colonnes / (16 * 16 * 48)));
        }
        // Thresholds are per-chunk averages times 48: 96000 root blocks and 4800 water blocks.
        // Radicelles need 96 in total, while vesses need only 10 in total.
        if (racines < 2000L * 48) {
            erreurs.add("lacis trop leger : " + racines / 48
                    + " blocs de racine/chunk");
        }
        if (eau < 100L * 48) {
            erreurs.add("nappe absente : " + eau + " blocs d'eau /48 chunks");
        }
        if (radicelles < 2L * 48 || vesses < 10L) {
            erreurs.add("vegetation trop rare : " + radicelles
                    + " radicelles, " + vesses + " vesses /48 chunks");
        }
        // (equipement) La rhizorite doit etre presente mais rare.
        if (minerai < 2L * 48 || minerai > 400L * 48) {
            erreurs.add("rhizorite : " + minerai
                    + " blocs de minerai /48 chunks (attendu 96..19200)");
        }
        // (equipement+autels) Objets enregistres, sites d'autel valides.
        if (EquipementS5.EPEE.get() == null
                || EquipementS5.HACHE.get() == null
                || EquipementS5.PELLE.get() == null
                || EquipementS5.HOUE.get() == null
                || EquipementS5.SEVE.get() == null
                || !EquipementS5.HALLUCINATIONS.isBound()) {
            erreurs.add("equipement de la strate 5 non enregistre");
        }
        // (palier+effets) Quantite 64, 6 creatures, rayon 10, voeu d'effet
        // strate 5 et refus strate 4.
        Palier p5 = Palier.STRATE_5;
        // The expected layer 5 tier values: quantity 64, at most 6 creatures, alteration radius
        // 10, and the EFFETS power, which the layer 4 tier must lack.
        if (p5.quantite() != 64 || p5.creaturesMax() != 6
                || p5.rayonAlteration() != 10
                || !p5.a(Palier.Pouvoir.EFFETS)
                || Palier.STRATE_4.a(Palier.Pouvoir.EFFETS)) {
            erreurs.add("palier 5 : " + p5);
        }
        EffetsDesir.Voeu v1 = EffetsDesir.lire("give me speed", p5, null);
        EffetsDesir.Voeu v2 = EffetsDesir.lire("a potion of speed", p5, null);
        EffetsDesir.Voeu v3 = EffetsDesir.lire("je veux la force 2", p5, null);
        EffetsDesir.Voeu v4 = EffetsDesir.lire("give me speed",
                Palier.STRATE_4, null);
        // Expected outcomes: the first wish is granted, the second yields no wish, the third is
        // read as arrogance, and the same first wish at the layer 4 tier yields nothing.
        if (v1 == null || v1.genre() != EffetsDesir.Genre.ACCORDE
                || v2 != null || v3 == null
                || v3.genre() != EffetsDesir.Genre.ARROGANCE
                || v4 != null) {
            erreurs.add("voeux d'effet : " + v1 + " / " + v2 + " / "
                    + v3 + " / " + v4);
        }
        java.util.List<net.minecraft.core.BlockPos> autels =
                AutelsStrate5.sites(t);
        int autelsOk = 0;
        // A site passes with the layer 5 egg block at the site, a node block under it, and air two
        // blocks above. The block one above is not checked.
        for (net.minecraft.core.BlockPos o : autels) {
            if (cl.bloc(o.getX(), o.getY(), o.getZ()).is(OeufsDesir.BLOC_5.get())
                    && cl.bloc(o.getX(), o.getY() - 1, o.getZ())
                    .is(Strate5.NOEUD.get())
                    && cl.bloc(o.getX(), o.getY() + 2, o.getZ()).isAir()) {
                autelsOk++;
            }
        }
        // At least four sites are required, and every one of them must pass.
        if (autels.size() < 4 || autelsOk < autels.size()) {
            erreurs.add("autels : " + autelsOk + "/" + autels.size()
                    + " " + autels);
        }
        // Le coeur du lacis est enregistre.
        if (FauneS5.COEUR.get() == null
                || FauneS5.NOYAU_COEUR.get() == null) {
            erreurs.add("coeur du lacis non enregistre");
        }
        notes.add("autels " + autelsOk + "/" + autels.size() + " " + autels);
        // The 120 ms limit applies to the lacis sample's average only.
        if (ms > 120) {
            erreurs.add(String.format(Locale.ROOT,
                    "generation lente : %.1f ms/chunk", ms));
        }

        // The band figure printed here is vus, the number of blocks compared, not the difference
        // count. Per-chunk figures use integer division by 48.
        String bilan = String.format(Locale.ROOT,
                "centre %d %d (a %.0f du trou 5 %d %d), noeud y %d ; bande %d"
                        + " blocs ; bord %d/%d S4 %d S5 ; pendantes"
                        + " %d/%d ; sol arrivee %.0f ; lacis : %.0f %% colonnes,"
                        + " %d racine/chunk, %d filament/chunk, %d chevelu/chunk,"
                        + " %d chunks vides /48, %.1f ms/chunk ; eau %d/chunk,"
                        + " radicelles %d/chunk, vesses %d/chunk ; rhizorite %d/chunk",
                t.centreX, t.centreZ,
                Math.hypot(t.centreX - x5, t.centreZ - z5), x5, z5,
                t.noeudHaut, vus, okBord4, bandesBord, okBord5, okPend,
                pendantes, solArrivee, 100.0 * colonnes / (16 * 16 * 48),
                racines / 48, filaments / 48, chevelu / 48, vides, ms,
                eau / 48, radicelles / 48, vesses / 48, minerai / 48);
        // Starts with OK or ECHEC followed by the errors, then the summary, then the notes when
        // there are any.
        return "[Hole] strate 5 test : "
                + (erreurs.isEmpty() ? "OK"
                : "ECHEC " + String.join(" ; ", erreurs))
                + " ; " + bilan
                + (notes.isEmpty() ? ""
                : " ; notes : " + String.join(" | ", notes));
    }
}
