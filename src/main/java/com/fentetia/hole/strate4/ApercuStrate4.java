/*
 * Runs the strate 4 preview and self-test commands. Apercu and test run on a daemon worker thread,
 * and their text result goes back to the command source through the server's executor. Chunks are
 * generated off-world into ProtoChunks by the strate 3 or strate 4 generator and cached per chunk
 * in a Chunks instance. The top views, vertical sections and block checks read blocks through that
 * cache. ecrire renders PNG images, then calls tester and saves its report; tester alone runs the
 * checks and returns one report of failures followed by measured figures. foret computes the
 * forest statistics for tester, including how many caps reach the ground by chained jumps.
 */
package com.fentetia.hole.strate4;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.RacineCommande;
import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.faune.s4.TestFauneS4;
import com.fentetia.hole.oeuf.OeufsDesir;
import com.fentetia.hole.strate3.GenerateurStrate3;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;
import net.minecraft.world.level.material.MapColor;

/**
 * Aperçus et test automatique de la strate 4.
 *
 * /fentetia_hole hole strate4 apercu  écrit les images et le bilan dans
 *                                   apercu_strate4/<graine>/.
 * /fentetia_hole hole strate4 test    les mêmes vérifications, sans écrire
 *                                   de fichiers.
 * /fentetia_hole hole strate4 faune   voir {@link TestFauneS4}.
 */
public final class ApercuStrate4 {

    /**
     * Column bounds for the off-world chunks: MIN_Y plus HAUTEUR minus one gives the top y of 335
     * that the checks use as their upper limit.
     */
    private static final int MIN_Y = -64;
    private static final int HAUTEUR = 400; // sommet : 335
    /**
     * Height accessor given to each strate 4 ProtoChunk, covering y -64 to 335.
     */
    private static final LevelHeightAccessor HAUTEURS =
            LevelHeightAccessor.create(MIN_Y, HAUTEUR);
    /**
     * Accessor for strate 3 chunks, built with the same bounds; section 0 of tester maps strate 4
     * y 292..335 onto strate 3 y -64..-21 inside this range.
     */
    private static final LevelHeightAccessor HAUTEURS_S3 =
            LevelHeightAccessor.create(MIN_Y, HAUTEUR);

    // Saut vertical et écart horizontal maximaux entre deux chapeaux.
    static final int CHUTE = 22;
    /**
     * Both limits are package-visible and used by foret: CHUTE bounds the height drop of one jump,
     * and ECART bounds the horizontal gap measured edge to edge, i.e. centre distance minus both
     * cap radii.
     */
    static final double ECART = 3.5;

    /**
     * Private constructor: the class only offers static members.
     */
    private ApercuStrate4() {
    }

    /**
     * Adds the three leaves under fentetia_hole hole strate4; the permission level 2 requirement
     * sits on the hole node, so it gates all three subcommands.
     */
    public static void enregistrer(CommandDispatcher<CommandSourceStack> d) {
        RacineCommande.enregistrer(d,
                Commands.literal("fentetia_hole")
                        .then(Commands.literal("hole")
                                .requires(s -> s.hasPermission(2))
                                .then(Commands.literal("strate4")
                                        .then(Commands.literal("apercu")
                                                .executes(ctx -> lancer(ctx, true)))
                                        .then(Commands.literal("test")
                                                .executes(ctx -> lancer(ctx, false)))
                                        .then(Commands.literal("faune")
                                                .executes(ctx -> TestFauneS4.lancer(
                                                        ctx.getSource()))))));
    }

    /**
     * Returns 1 as soon as the worker thread starts, so the command succeeds before the work ends
     * and the real outcome arrives later as a chat message; returns 0 only when no current strate
     * 4 terrain exists.
     */
    private static int lancer(CommandContext<CommandSourceStack> ctx,
                              boolean apercu) {
        CommandSourceStack source = ctx.getSource();
        TerrainStrate4 t = TerrainStrate4.actuel();
        if (t == null) {
            source.sendFailure(Component.literal("[Hole] strate 4 : pas d'ile"));
            return 0;
        }
        // The biome registry is fetched here on the calling thread and captured by the worker,
        // which needs it to build ProtoChunks.
        Registry<Biome> biomes = source.getServer().registryAccess()
                .registryOrThrow(Registries.BIOME);
        String nom = apercu ? "apercu" : "test";
        source.sendSuccess(() -> Component.literal(
                "[Hole] strate 4 " + nom + " en cours..."), false);
        // The worker catches any Throwable, so a failure still produces a report line, logged with
        // its stack trace, instead of ending the thread silently.
        Thread fil = new Thread(() -> {
            String bilan;
            try {
                // Output folder is relative to the working directory and named after the island
                // seed; tester does not use it.
                Path dossier = Path.of("apercu_strate4",
                        Long.toString(t.ile.graine));
                bilan = apercu ? ecrire(t, biomes, dossier) : tester(t, biomes);
            } catch (Throwable e) {
                HoleMod.LOGGER.error("[Hole] strate 4 " + nom, e);
                bilan = "[Hole] strate 4 " + nom + " : ERREUR " + e;
            }
            // Copied into an effectively final local so the lambdas below can capture it.
            String l = bilan;
            HoleMod.LOGGER.info(l);
            // The message is sent from a task queued on the server executor, not from this worker
            // thread.
            source.getServer().execute(
                    () -> source.sendSuccess(() -> Component.literal(l), false));
        }, "fentetia_hole-strate4-" + nom);
        // Daemon thread, so a running preview does not keep the JVM alive at shutdown.
        fil.setDaemon(true);
        fil.start();
        return 1;
    }

    /** Chunks générés hors monde, gardés en cache. */
    private static final class Chunks {

        final Registry<Biome> biomes;
        final boolean s3;
        /**
         * Cache keyed by ChunkPos.asLong of the chunk coordinates; each chunk is generated once
         * until the cache is flushed.
         */
        final Map<Long, ProtoChunk> faits = new HashMap<>();

        /**
         * s3 selects the strate 3 generator and accessor instead of strate 4 for every chunk of
         * this cache.
         */
        Chunks(Registry<Biome> biomes, boolean s3) {
            this.biomes = biomes;
            this.s3 = s3;
        }

        /**
         * Returns the chunk holding block column (x, z), generating it on first use; the
         * arithmetic shift rounds toward minus infinity, so x = -1 maps to chunk -1 and x = 15 to
         * chunk 0.
         */
        ProtoChunk de(int x, int z) {
            int cx = x >> 4;
            int cz = z >> 4;
            long cle = ChunkPos.asLong(cx, cz);
            ProtoChunk deja = faits.get(cle);
            if (deja != null) {
                return deja;
            }
            // Memory bound: once more than 1200 chunks are held, the whole cache is dropped rather
            // than single entries, so later reads regenerate chunks.
            if (faits.size() > 1200) {
                faits.clear();
            }
            // Each new chunk gets the accessor of its strate and is filled by the matching
            // generator before being cached.
            ProtoChunk c = new ProtoChunk(new ChunkPos(cx, cz),
                    UpgradeData.EMPTY, s3 ? HAUTEURS_S3 : HAUTEURS, biomes, null);
            if (s3) {
                GenerateurStrate3.remplir(c);
            } else {
                GenerateurStrate4.remplir(c);
            }
            faits.put(cle, c);
            return c;
        }

        /**
         * Reads one block through the cached chunk; y is expected inside -64..335.
         */
        BlockState bloc(int x, int y, int z) {
            return de(x, z).getBlockState(new BlockPos(x, y, z));
        }
    }

    /**
     * Pixel colour of a block: water gets a fixed blue, a block whose map colour is NONE gets a
     * near-black, any other its map colour RGB.
     */
    private static int couleur(BlockState b) {
        if (b.is(Blocks.WATER)) {
            return 0x2A5A6A;
        }
        MapColor m = b.getBlock().defaultMapColor();
        return m == MapColor.NONE ? 0x101018 : m.col;
    }

    /**
     * Multiplies each RGB channel by f and clamps to 0..255, so f above 1 brightens; 0x804020 with
     * f = 0.5 gives 0x402010, and 0xC0C0C0 with f = 1.5 saturates to 0xFFFFFF.
     */
    private static int ombre(int c, double f) {
        int r = (int) Math.min(255, Math.max(0, ((c >> 16) & 0xFF) * f));
        int v = (int) Math.min(255, Math.max(0, ((c >> 8) & 0xFF) * f));
        int b = (int) Math.min(255, Math.max(0, (c & 0xFF) * f));
        return (r << 16) | (v << 8) | b;
    }

    /**
     * Blocks the top view looks through: air and the strate 4 filament block.
     */
    private static boolean transparent(BlockState b) {
        return b.isAir() || b.is(Strate4.FILAMENT.get());
    }

    /** Premier bloc non transparent en descendant depuis {@code depuis}. */
    private static int dessus(TerrainStrate4 t, Chunks c, int x, int z,
                              int depuis) {
        // Starts at depuis or one below the column's plafond, whichever is lower, then descends;
        // MIN_Y itself is never tested and is the fallback when only transparent blocks are found.
        var f = t.fond(x, z);
        int y0 = Math.min(depuis, f.plafond - 1);
        for (int y = y0; y > MIN_Y; y--) {
            if (!transparent(c.bloc(x, y, z))) {
                return y;
            }
        }
        return MIN_Y;
    }

    /** Vue du dessus avec ombrage de relief. */
    private static BufferedImage vue(TerrainStrate4 t, Chunks c,
                                     int x0, int z0, int n, int pas, int depuis) {
        // Top view of n by n pixels, one sample every pas blocks from (x0, z0); i runs along x and
        // j along z.
        BufferedImage im = new BufferedImage(n, n, BufferedImage.TYPE_INT_RGB);
        // Heights of the previous row, indexed by column, used for slope shading.
        int[] prec = new int[n];
        for (int j = 0; j < n; j++) {
            int z = z0 + j * pas;
            for (int i = 0; i < n; i++) {
                int x = x0 + i * pas;
                int y = dessus(t, c, x, z, depuis);
                int col = couleur(c.bloc(x, y, z));
                // Height shading: y = 10 gives 0.7 and y = 160 gives 1.2, so higher surfaces are
                // brighter.
                double f = 0.7 + 0.5 * (y - 10) / 150.0;
                if (j > 0) {
                    // Slope shading against the sample one row earlier (smaller z): the height
                    // step is clamped to ±4, so the factor changes by at most ±20 %; y 100 after
                    // 97 multiplies by 1.15. The first row has no previous row and skips it.
                    f *= 1 + 0.05 * Math.max(-4, Math.min(4, y - prec[i]));
                }
                prec[i] = y;
                // The final factor is clamped to 0.4..1.3 so extreme heights stay readable.
                im.setRGB(i, j, ombre(col,
                        Math.max(0.4, Math.min(1.3, f))));
            }
        }
        return im;
    }

    /** Carte 2D du fond : trous, parois, eau, hyphes et forêt. */
    private static BufferedImage carte(TerrainStrate4 t, int cote, int n) {
        // Map of the fond data centred on 0,0, cote blocks per side on n pixels; it only reads
        // t.fond and generates no chunks.
        BufferedImage im = new BufferedImage(n, n, BufferedImage.TYPE_INT_RGB);
        double pas = (double) cote / n;
        for (int j = 0; j < n; j++) {
            for (int i = 0; i < n; i++) {
                // Each pixel samples the centre of its cell: with cote 8000 and n 1000 the step is
                // 8 and pixel 0 samples x = floor(-4000 + 4) = -3996.
                int x = (int) Math.floor(-cote / 2.0 + (i + 0.5) * pas);
                int z = (int) Math.floor(-cote / 2.0 + (j + 0.5) * pas);
                var f = t.fond(x, z);
                int col;
                // Test order sets priority: trou5 columns stay black even near the entrance, then
                // a yellow disc of radius 30 around trou 4, then walls, water and ground.
                if (f.trou5) {
                    col = 0;
                } else if (Math.hypot(x - t.trouX, z - t.trouZ) < 30) {
                    col = 0xFFD040;
                } else if (f.paroi) {
                    col = 0x4A4A58;
                } else if (f.eau) {
                    col = 0x2A5A8A;
                } else {
                    col = f.hyphes ? 0xC4CAD6 : 0x3A4560;
                    if (f.foret > 0.6) {
                        // Forest above 0.6 darkens the colour to 80 % and adds a fixed tint;
                        // 0xC4CAD6 becomes 0x9CA1AB then 0xBCA9BB, and no channel passes 255 for
                        // either base colour.
                        col = ombre(col, 0.8) + 0x200810;
                    }
                }
                // Relief : le sol s'assombrit ou s'éclaircit avec l'altitude.
                double o = (f.eau || f.paroi || f.trou5)
                        ? 1.0 : 0.8 + 0.4 * (f.sol - 16) / 40.0;
                // Only dry ground that is not wall or trou5 gets relief: sol 16 gives 0.8, sol 56
                // gives 1.2, and the factor is clamped to 0.5..1.3.
                im.setRGB(i, j, ombre(col, Math.max(0.5, Math.min(1.3, o))));
            }
        }
        return im;
    }

    /** Coupe verticale le long de X à z fixe, sur toute la hauteur. */
    private static BufferedImage coupe(Chunks c, int x0, int n, int z) {
        // One pixel column per x from x0 to x0 + n - 1 and one row per block height; row = 335 -
        // y, so y 335 is row 0 and y -64 is row 399.
        BufferedImage im = new BufferedImage(n, HAUTEUR, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < n; i++) {
            for (int y = MIN_Y; y < HAUTEUR - 64; y++) {
                BlockState b = c.bloc(x0 + i, y, z);
                // Air below 292 is dark and air from 292 up light blue, the same 292 bound that
                // starts the band compared in tester.
                int col = b.isAir() ? (y < 292 ? 0x0C1418 : 0x8EC6FF)
                        : couleur(b);
                im.setRGB(i, HAUTEUR - 1 + MIN_Y - y, col);
            }
        }
        return im;
    }

    /** Le colosse (hors branches) le plus proche d'un point à 400 blocs
     * de l'entrée, du côté du centre. */
    private static TerrainStrate4.Champi geant(TerrainStrate4 t) {
        // Reference point 400 blocks from the entrance along x toward x = 0: trouX 1000 gives 600,
        // trouX -1000 gives -600, and trouX 0 gives 400.
        int x = t.trouX + (t.trouX > 0 ? -400 : 400);
        int z = t.trouZ;
        TerrainStrate4.Champi best = null;
        // Candidates come from a 300 by 300 square around that point; the nearest non-branch
        // COLOSSE by m.x/m.z distance wins, and null is returned when the square holds none.
        for (var m : t.champis(x - 150, z - 150, x + 150, z + 150)) {
            if (m.couche() == TerrainStrate4.Couche.COLOSSE && !m.branche()
                    && (best == null || Math.hypot(m.x() - x, m.z() - z)
                    < Math.hypot(best.x() - x, best.z() - z))) {
                best = m;
            }
        }
        return best;
    }

    /** Coupe verticale le long de X à z fixe, y de -10 à 272. */
    private static BufferedImage coupeForet(Chunks c, int x0, int n, int z) {
        // Fixed window y -10..271, i.e. 282 rows; row = 271 - y, so higher blocks appear nearer
        // the top.
        int y0 = -10;
        int y1 = 272;
        BufferedImage im = new BufferedImage(n, y1 - y0, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < n; i++) {
            for (int y = y0; y < y1; y++) {
                BlockState b = c.bloc(x0 + i, y, z);
                im.setRGB(i, y1 - 1 - y,
                        b.isAir() ? 0x0C1418 : couleur(b));
            }
        }
        return im;
    }

    private static String ecrire(TerrainStrate4 t, Registry<Biome> biomes,
                                 Path dossier) throws IOException {
        // Creates the seed folder if needed; files with the same names are overwritten by the
        // writes below.
        Files.createDirectories(dossier);
        long debut = System.currentTimeMillis();
        // One cache shared by the views and sections below, so overlapping images reuse generated
        // chunks.
        Chunks c = new Chunks(biomes, false);
        // Start height for most top views; the escalier view starts at 330 and sol_sous_entree at
        // 60 to look below upper layers.
        int haut = 262;
        ImageIO.write(carte(t, 8000, 1000), "png",
                dossier.resolve("carte.png").toFile());
        ImageIO.write(vue(t, c, t.trouX - 256, t.trouZ - 256, 512, 1, haut),
                "png", dossier.resolve("entree_dessus.png").toFile());
        ImageIO.write(vue(t, c, t.trouX - 64, t.trouZ - 64, 128, 1, 330),
                "png", dossier.resolve("escalier_dessus.png").toFile());
        // Le sol sous l'entrée.
        ImageIO.write(vue(t, c, t.trouX - 128, t.trouZ - 128, 256, 1, 60),
                "png", dossier.resolve("sol_sous_entree.png").toFile());
        ImageIO.write(coupe(c, t.trouX - 200, 400, t.trouZ), "png",
                dossier.resolve("coupe_entree.png").toFile());
        ImageIO.write(vue(t, c, t.trou5X - 96, t.trou5Z - 96, 192, 1, haut),
                "png", dossier.resolve("trou5.png").toFile());
        // The forest images are only written when geant finds a colossus; otherwise they are
        // skipped without error.
        var g = geant(t);
        if (g != null) {
            int gx = Mth.floor(g.cx());
            int gz = Mth.floor(g.cz());
            ImageIO.write(coupe(c, gx - 60, 120, gz), "png",
                    dossier.resolve("geant_coupe.png").toFile());
            ImageIO.write(vue(t, c, gx - 96, gz - 96, 192, 1, haut), "png",
                    dossier.resolve("foret.png").toFile());
            ImageIO.write(vue(t, c, gx - 256, gz - 256, 512, 1, haut), "png",
                    dossier.resolve("foret_large.png").toFile());
            // La canopée vue de côté.
            ImageIO.write(coupeForet(c, gx - 256, 512, gz), "png",
                    dossier.resolve("foret_coupe.png").toFile());
            // Three more top views starting at 150, 100 and 60, each file named after its start
            // height.
            for (int y : new int[]{150, 100, 60}) {
                ImageIO.write(vue(t, c, gx - 128, gz - 128, 256, 1, y),
                        "png", dossier.resolve("foret_sous_" + y + ".png").toFile());
            }
        }
        // Coupe à l'arrivée de l'escalier.
        ImageIO.write(coupeForet(c, t.trouX - 200, 400, t.trouZ), "png",
                dossier.resolve("arrivee_coupe.png").toFile());
        // tester builds its own caches, so chunks generated above are not reused; its report goes
        // only to bilan.txt, while the returned line gives folder, elapsed time including the
        // test, and both hole positions.
        String bilan = tester(t, biomes);
        Files.writeString(dossier.resolve("bilan.txt"), bilan + "\n");
        return "[Hole] strate 4 apercu : " + dossier.toAbsolutePath()
                + " (" + (System.currentTimeMillis() - debut) + " ms)"
                + " trou4 " + t.trouX + " " + t.trouZ
                + " trou5 " + t.trou5X + " " + t.trou5Z;
    }

    // ---- Vérifications --------------------------------------------------

    private static String id(BlockState b) {
        // Registry path of the block without namespace, used for prefix tests and report keys.
        return BuiltInRegistries.BLOCK.getKey(b.getBlock()).getPath();
    }

    /**
     * Builds the test report: a failing check appends a message to erreurs, and the first line
     * says OK only if none did. c reads strate 4 and c3 strate 3.
     */
    private static String tester(TerrainStrate4 t, Registry<Biome> biomes) {
        Chunks c = new Chunks(biomes, false);
        Chunks c3 = new Chunks(biomes, true);
        List<String> erreurs = new ArrayList<>();

        // 0. Bande de raccordement strate 3 / strate 4 : identique bloc
        //    par bloc.
        int bandeDiff = 0;
        int bandeVus = 0;
        String premierDiff = "";
        // Three 80 by 80 areas (entrance, 0/600, trou 5) sampled on every x and every third z for
        // y 292..335: 3 × 80 × 27 × 44 = 285120 comparisons. Strate 4 y maps to strate 3 y - 356,
        // so 292 meets -64 and 335 meets -21.
        int[][] centres = {{t.trouX, t.trouZ}, {0, 600}, {t.trou5X, t.trou5Z}};
        for (var o : centres) {
            for (int x = o[0] - 40; x < o[0] + 40; x++) {
                for (int z = o[1] - 40; z < o[1] + 40; z += 3) {
                    for (int y = 292; y <= 335; y++) {
                        BlockState a = c.bloc(x, y, z);
                        BlockState b = c3.bloc(x, y - 356, z);
                        bandeVus++;
                        // The post-increment lets only the first difference record its position
                        // and block ids; later ones are only counted. States are compared by
                        // reference.
                        if (a != b && bandeDiff++ == 0) {
                            premierDiff = x + " " + y + " " + z + " "
                                    + id(a) + "/" + id(b);
                        }
                    }
                }
            }
        }
        if (bandeDiff > 0) {
            erreurs.add("bande differente de la strate 3 : " + bandeDiff
                    + " blocs (" + premierDiff + ")");
        }

        // 1. Puits d'entrée au-dessus du trou 4 : seulement de l'air, du
        //    nuage, des champignons ou des filaments.
        var fc = t.fond(t.trouX, t.trouZ);
        int bouche = 0;
        Map<String, Integer> bouchon = new TreeMap<>();
        // Scans the entrance column from its plafond value up to the top y 335.
        for (int y = fc.plafond; y <= 335; y++) {
            BlockState b = c.bloc(t.trouX, y, t.trouZ);
            String n = id(b);
            if (!b.isAir() && !b.is(FentetiaHole.NUAGE.get())
                    && !n.startsWith("hole_chapeau") && !n.startsWith("hole_pied")
                    && !n.startsWith("hole_lamelles")
                    && !b.is(Strate4.FILAMENT.get())) {
                bouche++;
                // Offending blocks are grouped by id and 16-block band, so a block at y 300 counts
                // under id@288; the TreeMap keeps the report sorted.
                bouchon.merge(n + "@" + (y / 16 * 16), 1, Integer::sum);
            }
        }
        if (bouche > 0) {
            erreurs.add("puits d'entree bouche (" + bouche + " " + bouchon + ")");
        }
        // 1 bis. Pas d'air sous le sol autour de l'entrée.
        int sousTroue = 0;
        // Samples 21 × 21 = 441 columns every 3 blocks within 30 of the entrance; only columns
        // flagged entree and not water are checked.
        for (int dx = -30; dx <= 30; dx += 3) {
            for (int dz = -30; dz <= 30; dz += 3) {
                int x = t.trouX + dx;
                int z = t.trouZ + dz;
                var f = t.fond(x, z);
                if (!t.colonne(x, z).entree || f.eau) {
                    continue;
                }
                // The break counts a column once, at its first air block below its sol value.
                for (int y = MIN_Y + 1; y <= f.sol - 1; y++) {
                    if (c.bloc(x, y, z).isAir()) {
                        sousTroue++;
                        break;
                    }
                }
            }
        }
        if (sousTroue > 0) {
            erreurs.add(sousTroue + " colonnes creuses sous l'entree");
        }

        // 2. Escalier : une marche d'amadou sur chaque palier, sauts d'au
        //    plus 3. Au-dessus de 335, la marche est jugée via la strate 3.
        List<double[]> marches = t.marches();
        int posees = 0;
        int posees3 = 0;
        int dansS3 = 0;
        List<String> manquantes = new ArrayList<>();
        // Each step is read as x, z, y. Its amadou is searched along the direction from the step
        // toward the entrance centre, at distances 0.5 to 3.5 in steps of 0.5 (seven probes); the
        // loop ends early once strate 4 has amadou.
        for (double[] m : marches) {
            int y = (int) m[2];
            boolean ok = false;
            boolean ok3 = false;
            double vx = t.trouX + 0.5 - m[0];
            double vz = t.trouZ + 0.5 - m[1];
            double l = Math.hypot(vx, vz);
            for (double s = 0.5; s < 4 && !ok; s += 0.5) {
                int x = Mth.floor(m[0] + vx / l * s);
                int z = Mth.floor(m[1] + vz / l * s);
                if (y <= 335) {
                    ok = c.bloc(x, y, z).is(Strate4.AMADOU.get());
                }
                // Même colonne dans la strate 3.
                if (y - 356 >= MIN_Y) {
                    ok3 |= c3.bloc(x, y - 356, z).is(Strate4.AMADOU.get());
                }
            }
            // Steps above 335 lie outside strate 4, so the strate 3 probe alone decides them;
            // steps in 292..335 must agree in both strates or are also listed as bande entries.
            if (y > 335) {
                dansS3++;
                ok = ok3;
            } else if (y >= 292 && ok != ok3) {
                // Dans la bande, les deux strates doivent concorder.
                manquantes.add("bande " + y);
            }
            if (ok) {
                posees++;
            } else {
                manquantes.add(Integer.toString(y));
            }
            if (ok3) {
                posees3++;
            }
        }
        if (!manquantes.isEmpty()) {
            erreurs.add("marches manquantes " + manquantes);
        }
        // Largest drop between consecutive steps: heights 300, 297, 293 give 4; rises give
        // negative values and never raise the maximum.
        int sautMax = 0;
        for (int i = 1; i < marches.size(); i++) {
            sautMax = Math.max(sautMax, (int) (marches.get(i - 1)[2]
                    - marches.get(i)[2]));
        }
        if (sautMax > 3) {
            erreurs.add("saut d'escalier " + sautMax + " > 3");
        }
        // 2 bis. Colosse d'arrivée : chapeau posé à son sommet, premier
        //        saut court, dernière marche au-dessus du chapeau.
        List<TerrainStrate4.Champi> arr = t.arrivee();
        // The first arrival colossus is used; an empty list throws here and the worker reports
        // ERREUR.
        var ca = arr.get(0);
        double[] der = marches.get(marches.size() - 1);
        // Drop from the last step to the colossus top: step 180 over top 170 gives 10, within the
        // limit of 16.
        int premierSaut = (int) der[2] - ca.dessus();
        // The block at the colossus top centre must be the cap block of its sorte.
        boolean arriveePosee = c
                .bloc(Mth.floor(ca.cx()), ca.dessus(), Mth.floor(ca.cz()))
                .getBlock() == DecorStrate4.chapeau(ca.sorte()).getBlock();
        double dArr = Math.hypot(der[0] - ca.cx(), der[1] - ca.cz());
        // The last step must also lie horizontally within rc - 2 of the colossus centre; a radius
        // of 12 allows 10.
        if (!arriveePosee || premierSaut > 16 || dArr > ca.rc() - 2) {
            erreurs.add("colosse d'arrivee : pose " + arriveePosee
                    + ", saut " + premierSaut
                    + ", ecart " + String.format(Locale.ROOT, "%.1f", dArr));
        }

        // 3. Forêt : nombre de pieds et de colosses, et part des chapeaux
        //    d'où l'on redescend au sol par des sauts d'au plus CHUTE,
        //    à au plus ECART bord à bord.
        Foret fo = foret(t, t.trouX, t.trouZ, 600, ca);
        // Répartition : neuf carrés de 256 sur l'île doivent avoir un
        // peuplement du même ordre.
        int[] carres = new int[9];
        // Nine 256 by 256 squares (o to o + 255 inclusive) spread over the island; each count is
        // the size of the champis list for that square.
        int ix = 0;
        for (var o : new int[][]{{-1500, -1500}, {0, -1800}, {1500, -1500},
                {-1800, 0}, {0, 0}, {1800, 0},
                {-1500, 1500}, {0, 1800}, {1500, 1500}}) {
            carres[ix++] = t.champis(o[0], o[1], o[0] + 255, o[1] + 255).size();
        }
        int cmin = Integer.MAX_VALUE;
        int cmax = 0;
        for (int v : carres) {
            cmin = Math.min(cmin, v);
            cmax = Math.max(cmax, v);
        }
        // Thresholds: at least 1500 pieds and 40 colosses within 600, at least 85 % of caps
        // reaching the ground, the arrival reached, and the smallest square at least a third of
        // the largest by integer division, so a maximum of 900 needs 300.
        if (fo.pieds < 1500 || fo.colosses < 40 || fo.partSol < 0.85
                || !fo.arriveeSol || cmin < cmax / 3) {
            erreurs.add("foret : " + fo.pieds + " pieds, " + fo.colosses
                    + " colosses, " + String.format(Locale.ROOT, "%.0f",
                    fo.partSol * 100) + " % vers le sol, arrivee "
                    + fo.arriveeSol + ", carres " + cmin + ".." + cmax);
        }
        // 3 bis. Temps de génération par troncon.
        long t0 = System.nanoTime();
        int nchunks = 0;
        // Times 36 fresh uncached chunks in a 6 by 6 block starting at (trouX + 700) >> 4, since +
        // binds tighter than >>; the average must stay at or below 120 ms.
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 6; j++) {
                ProtoChunk pc = new ProtoChunk(
                        new ChunkPos((t.trouX + 700 >> 4) + i, (t.trouZ >> 4) + j),
                        UpgradeData.EMPTY, HAUTEURS, biomes, null);
                GenerateurStrate4.remplir(pc);
                nchunks++;
            }
        }
        double msChunk = (System.nanoTime() - t0) / 1e6 / nchunks;
        if (msChunk > 120) {
            erreurs.add("generation lente : "
                    + String.format(Locale.ROOT, "%.1f", msChunk)
                    + " ms par troncon");
        }

        // 4. Trou 5 : ouvert, nuage dessous, loin du trou 4.
        int vide5 = 0;
        // The trou 5 column from y -43 to 5 must be all air, with cloud at -44 and at -64, and
        // trou 5 must be at least 1400 from the entrance; d5, its distance from 0,0, is only
        // reported.
        for (int y = -43; y < 6; y++) {
            if (!c.bloc(t.trou5X, y, t.trou5Z).isAir()) {
                vide5++;
            }
        }
        boolean nuage5 = c.bloc(t.trou5X, -44, t.trou5Z).is(FentetiaHole.NUAGE.get())
                && c.bloc(t.trou5X, MIN_Y, t.trou5Z).is(FentetiaHole.NUAGE.get());
        double d5 = Math.hypot(t.trou5X, t.trou5Z);
        double d45 = Math.hypot(t.trou5X - t.trouX, t.trou5Z - t.trouZ);
        if (vide5 > 0 || !nuage5 || d45 < 1400) {
            erreurs.add("trou 5 : " + vide5 + " blocs dans le vide, nuage "
                    + nuage5 + " d " + (int) d45);
        }

        // 5. Échantillonnage autour de l'entrée : plafond, sol, eau et
        //    blocs du mod.
        Map<String, Integer> compte = new TreeMap<>();
        int solMin = Integer.MAX_VALUE;
        int solMax = Integer.MIN_VALUE;
        int eau = 0;
        int plafondTroue = 0;
        int colonnes = 0;
        // Samples a 384 by 384 square around the entrance every 2 blocks: 192 × 192 = 36864
        // columns.
        int r = 192;
        for (int x = t.trouX - r; x < t.trouX + r; x += 2) {
            for (int z = t.trouZ - r; z < t.trouZ + r; z += 2) {
                var k = t.colonne(x, z);
                var p = c.de(x, z);
                colonnes++;
                // Outside entrance and cheminee columns, any air from the plafond value up to 291
                // counts the column once as pierced.
                if (!k.entree && !k.cheminee) {
                    for (int y = k.f.plafond; y < 292; y++) {
                        if (p.getBlockState(new BlockPos(x, y, z)).isAir()) {
                            plafondTroue++;
                            break;
                        }
                    }
                }
                if (k.f.eau) {
                    eau++;
                } else if (!k.f.paroi) {
                    solMin = Math.min(solMin, k.f.sol);
                    solMax = Math.max(solMax, k.f.sol);
                }
                // Mod blocks from y -63 to 263 are tallied by id, minus the pierre_faille family
                // and roche_suintante; this tally also ends the report.
                for (int y = MIN_Y + 1; y < 264; y++) {
                    BlockState b = p.getBlockState(new BlockPos(x, y, z));
                    if (!b.isAir()) {
                        String n = id(b);
                        if (n.startsWith("hole_")
                                && !n.startsWith("hole_pierre_faille")
                                && !n.equals("hole_roche_suintante")) {
                            compte.merge(n, 1, Integer::sum);
                        }
                    }
                }
            }
        }
        if (plafondTroue > 0) {
            erreurs.add(plafondTroue + " colonnes au plafond troue");
        }
        // Each of these twelve ids must appear at least once in the sample.
        for (String n : new String[]{"hole_toile_poisseuse", "hole_cocon",
                "hole_chapeau_rebond", "hole_chapeau_glu", "hole_chapeau_veneneux",
                "hole_chapeau_souffleur", "hole_chapeau_luisant", "hole_chapeau_ocre",
                "hole_chapeau_duveteux", "hole_pied_mycete",
                "hole_lamelles_luisantes", "hole_filament_luisant"}) {
            if (compte.getOrDefault(n, 0) == 0) {
                erreurs.add("aucun " + n);
            }
        }

        // 6. Lacs : au plus 30 % des points d'une grille de 40 dans un
        //    disque de rayon 3400.
        int lacs = 0;
        int vus = 0;
        for (int x = -3400; x <= 3400; x += 40) {
            for (int z = -3400; z <= 3400; z += 40) {
                // Disc of radius 3400 on a 40-block grid, strict inequality; lakes may cover at
                // most 30 % of the points rounded down, so 1000 points allow 300.
                if (x * x + z * z < 3400L * 3400L) {
                    vus++;
                    if (t.fond(x, z).eau) {
                        lacs++;
                    }
                }
            }
        }
        if (lacs > vus * 3 / 10) {
            erreurs.add("trop de lacs " + lacs + "/" + vus);
        }

        // 7. Nids : oeuf, toiles et cocons autour des six premiers.
        List<int[]> nids = t.nids();
        int nidsVus = 0;
        int nidsOk = 0;
        int toilesNid = 0;
        // Fewer than 8 nests is an error on its own, yet up to six are still inspected.
        if (nids.size() < 8) {
            erreurs.add("seulement " + nids.size() + " nids");
        }
        for (int[] n : nids.subList(0, Math.min(6, nids.size()))) {
            nidsVus++;
            // A nest is read as x, z, y; the egg is expected two blocks above its y.
            boolean oeuf = c.bloc(n[0], n[2] + 2, n[1]).is(OeufsDesir.BLOC_4.get());
            int tl = 0;
            int cc = 0;
            // Counts toile and cocon blocks in a 19 × 19 × 13 box, y from -4 to +8 around the
            // nest; a nest passes with the egg, at least 40 toiles and 6 cocons.
            for (int dx = -9; dx <= 9; dx++) {
                for (int dz = -9; dz <= 9; dz++) {
                    for (int y = n[2] - 4; y <= n[2] + 8; y++) {
                        BlockState b = c.bloc(n[0] + dx, y, n[1] + dz);
                        tl += b.is(Strate4.TOILE.get()) ? 1 : 0;
                        cc += b.is(Strate4.COCON.get()) ? 1 : 0;
                    }
                }
            }
            toilesNid += tl;
            if (!oeuf || tl < 40 || cc < 6) {
                erreurs.add("nid " + n[0] + " " + n[1] + " : oeuf " + oeuf
                        + ", " + tl + " toiles, " + cc + " cocons");
            } else {
                nidsOk++;
            }
        }

        StringBuilder s = new StringBuilder("[Hole] strate 4 test : ");
        s.append(erreurs.isEmpty() ? "OK" : "ECHEC " + erreurs).append('\n');
        // Measured figures follow whether or not checks failed; %n ends the line, and
        // stripTrailing later removes the final newline after the block tally.
        s.append(String.format(Locale.ROOT,
                "  bande %d blocs compares, %d differents ; trou 4 %d %d ; "
                        + "marches %d (%d dans la plaine, %d posees, %d posees par la strate 3, saut max %d) ; "
                        + "colosse d'arrivee (saut %d, %s) ; "
                        + "foret r 600 : %d pieds (%d colosses, %d grands, %d moyens, %d petits, %d branches, %d chapeaux luisants), "
                        + "%.0f %% des chapeaux redescendent au sol de saut en saut "
                        + "(chute <= %d, ecart <= %.1f), arrivee -> sol %s en %d sauts, "
                        + "etages occupes %s ; carres 256 : %d..%d pieds ; %.1f ms par troncon ; "
                        + "trou 5 %d %d "
                        + "(d axe %.0f, d entree %.0f) ; sol %d..%d, eau %d/%d colonnes ; "
                        + "lacs %d/%d ; nids %d (%d/%d verifies avec oeuf, %d toiles)%n",
                bandeVus, bandeDiff, t.trouX, t.trouZ,
                marches.size(), dansS3, posees, posees3, sautMax,
                premierSaut, ca.sorte(),
                fo.pieds, fo.colosses, fo.grands, fo.moyens, fo.petits,
                fo.branches, fo.luisants,
                fo.partSol * 100, CHUTE, ECART, fo.arriveeSol,
                fo.sautsArrivee, fo.etages, cmin, cmax, msChunk,
                t.trou5X, t.trou5Z, d5, d45, solMin, solMax, eau, colonnes,
                lacs, vus, nids.size(), nidsOk, nidsVus, toilesNid));
        compte.forEach((k, v) -> s.append("  ").append(k).append(' ')
                .append(v).append('\n'));
        return s.toString().stripTrailing();
    }

    /** Statistiques de la forêt autour d'un point. */
    static final class Foret {
        /**
         * Non-branch caps; colosses, grands, moyens and petits split this count, any other couche
         * going to petits.
         */
        int pieds;
        int colosses;
        int grands;
        int moyens;
        int petits;
        int branches;
        int luisants;
        /**
         * Fraction 0..1 of all caps in the disc, branches included, that reach the ground.
         */
        double partSol;
        boolean arriveeSol;
        /**
         * Jump count of the arrival cap; stays -1 if that cap is not in the disc, and is also -1
         * when it is unreached.
         */
        int sautsArrivee = -1;
        String etages;
    }

    /** Compte les champignons dans un rayon r et, pour chacun, le nombre
     * minimal de sauts pour redescendre au sol. */
    static Foret foret(TerrainStrate4 t, int cx, int cz, int r,
                       TerrainStrate4.Champi arrivee) {
        Foret fo = new Foret();
        List<TerrainStrate4.Champi> l = new ArrayList<>();
        // The square query is narrowed to the disc of radius r around (cx, cz) using each champi's
        // centre.
        for (var m : t.champis(cx - r, cz - r, cx + r, cz + r)) {
            if (Math.hypot(m.cx() - cx, m.cz() - cz) <= r) {
                l.add(m);
            }
        }
        int[] etages = new int[6];
        for (var m : l) {
            if (m.branche()) {
                fo.branches++;
            } else {
                fo.pieds++;
                switch (m.couche()) {
                    case COLOSSE -> fo.colosses++;
                    case GRAND -> fo.grands++;
                    case MOYEN -> fo.moyens++;
                    default -> fo.petits++;
                }
            }
            // Luminous caps are counted whether or not they are branches.
            if (m.sorte() == TerrainStrate4.Sorte.LUISANT) {
                fo.luisants++;
            }
            // Height bands of 40 from y 20: dessus 150 gives 130 / 40 = 3; any top below 60 lands
            // in band 0 (truncation turns -10 / 40 into 0) and 220 or more in band 5.
            etages[Math.max(0, Math.min(5, (m.dessus() - 20) / 40))]++;
        }
        StringBuilder e = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            e.append(i == 0 ? "" : "/").append(etages[i]);
        }
        fo.etages = e + " (par 40 blocs depuis y 20)";

        // Sauts vers le sol, du chapeau le plus bas au plus haut : un
        // chapeau rejoint le sol s'il est à au plus CHUTE au-dessus, sinon
        // par un chapeau plus bas déjà relié, à au plus ECART bord à bord.
        // Les voisins sont cherchés dans une grille de cases de 32.
        int n = l.size();
        int[] sol = new int[n];
        Map<Long, List<Integer>> grille = new HashMap<>();
        for (int i = 0; i < n; i++) {
            var m = l.get(i);
            // The sol of each cap's column is read once; caps are bucketed in 32-block cells keyed
            // with ChunkPos.asLong so neighbours are found without comparing all pairs.
            sol[i] = t.fond(Mth.floor(m.cx()), Mth.floor(m.cz())).sol;
            grille.computeIfAbsent(ChunkPos.asLong(
                            Mth.floor(m.cx()) >> 5, Mth.floor(m.cz()) >> 5),
                    k -> new ArrayList<>()).add(i);
        }
        Integer[] ordre = new Integer[n];
        for (int i = 0; i < n; i++) {
            ordre[i] = i;
        }
        // Sorting by top height means every strictly lower cap has its jump count before a higher
        // cap looks at it; caps at equal height are excluded by dy >= 1.
        Arrays.sort(ordre, (a, b) -> Integer.compare(l.get(a).dessus(),
                l.get(b).dessus()));
        int[] sauts = new int[n];
        Arrays.fill(sauts, -1);
        int ok = 0;
        for (int o : ordre) {
            var m = l.get(o);
            // 0 jumps if the cap top is at most CHUTE above its own column's sol, else unreached
            // (-1) until a neighbour links it.
            int best = m.dessus() - sol[o] <= CHUTE ? 0 : -1;
            int gx = Mth.floor(m.cx()) >> 5;
            int gz = Mth.floor(m.cz()) >> 5;
            // Neighbours are only looked for within two 32-block cells of the cap's own cell along
            // each axis.
            for (int ax = -2; ax <= 2; ax++) {
                for (int az = -2; az <= 2; az++) {
                    for (int k : grille.getOrDefault(
                            ChunkPos.asLong(gx + ax, gz + az), List.of())) {
                        var b = l.get(k);
                        int dy = m.dessus() - b.dessus();
                        // A lower linked cap within CHUTE whose gap, centre distance minus both
                        // radii, is at most ECART offers its count + 1; centres 10 apart with
                        // radii 3 and 4 give 3, within 3.5. The smallest count is kept, and a cap
                        // at 0 keeps 0.
                        if (dy >= 1 && dy <= CHUTE && sauts[k] >= 0
                                && Math.hypot(m.cx() - b.cx(), m.cz() - b.cz())
                                - m.rc() - b.rc() <= ECART
                                && (best < 0 || sauts[k] + 1 < best)) {
                            best = sauts[k] + 1;
                        }
                    }
                }
            }
            sauts[o] = best;
            if (best >= 0) {
                ok++;
            }
            // The arrival cap is matched by reference, so it must be the same object that
            // t.champis returned.
            if (m == arrivee) {
                fo.arriveeSol = best >= 0;
                fo.sautsArrivee = best;
            }
        }
        // Share of caps with a path; an empty list gives 0 instead of dividing by zero.
        fo.partSol = n == 0 ? 0 : (double) ok / n;
        return fo;
    }
}
