/*
 * Provides debug commands for stratum 7, under a literal tree that requires permission level 2.
 * Every command first reads the current `TerrainStrate7` snapshot and fails when there is none.
 * `tp` and `chute` act at once on the live S6 or S7 level. `apercu` and `test` run on a daemon
 * thread and generate proto chunks offline through the `Chunks` cache; they either render PNGs or
 * run checks, then send a one-line report back through the server thread. The images come either
 * from `fond()` column summaries (the plan) or from generated block states (the cuts and iso
 * views), coloured by `couleur` and shaded by `ombre`.
 */
package com.fentetia.hole.strate7;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.RacineCommande;
import com.fentetia.hole.faune.s7.TestsS7;
import com.fentetia.hole.strate.PassageStrate;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate6.GenerateurStrate6;
import com.fentetia.hole.strate6.TerrainStrate6;
import com.fentetia.hole.strate7.flore.BoisS7;
import com.fentetia.hole.strate7.flore.BuissonIgnifuge;
import com.fentetia.hole.strate7.flore.DecorStrate7;
import com.fentetia.hole.strate7.flore.FloreS7;
import com.fentetia.hole.strate7.flore.PlanteS7;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;
import net.neoforged.neoforge.registries.DeferredBlock;

/**
 * Outils de mise au point de la strate 7, sous {@code hole strate7} :
 * <ul>
 *   <li>{@code apercu} -- images PNG (plan, coupes, vues iso) ecrites dans {@code apercu_strate7/<graine>/}.</li>
 *   <li>{@code test} -- controles du generateur, bilan dans le chat et le log.</li>
 *   <li>{@code chute} -- lache un socle dans le trou 7 de la S6.</li>
 *   <li>{@code faune} -- tests de la faune de la S7.</li>
 * </ul>
 * et {@code hole tp trou7|s7}. Apercu et test tournent sur un fil a part.
 */
public final class ApercuStrate7 {
    /** Bornes verticales des chunks generes ici. */
    private static final int MIN_Y = -64;
    /**
     * Top build level, inclusive.
     */
    private static final int MAX_Y = 335;
    /**
     * Counts the levels in the range, both ends included: 335 - (-64) + 1 = 400.
     */
    private static final int HAUTEUR = MAX_Y - MIN_Y + 1;
    /**
     * Passed to every ProtoChunk built here, so generated chunks span Y -64..335; `Chunks.bloc`
     * returns air outside these same bounds.
     */
    private static final LevelHeightAccessor HAUTEURS = LevelHeightAccessor.create(MIN_Y, HAUTEUR);

    private ApercuStrate7() {}

    /**
     * Builds the tree fentetia_hole > hole > (strate7 | tp) and gates it with a single permission
     * check. The `faune` branch gets its children from `TestsS7.ajouter`. The handlers return 1 on
     * success and 0 on failure.
     */
    public static void enregistrer(CommandDispatcher<CommandSourceStack> d) {
        RacineCommande.enregistrer(d, Commands.literal("fentetia_hole")
                .then(Commands.literal("hole").requires(src -> src.hasPermission(2))
                        .then(Commands.literal("strate7")
                                .then(Commands.literal("apercu").executes(ctx -> lancer(ctx.getSource(), true)))
                                .then(Commands.literal("test").executes(ctx -> lancer(ctx.getSource(), false)))
                                .then(Commands.literal("chute").executes(ctx -> chute(ctx.getSource())))
                                .then(TestsS7.ajouter(Commands.literal("faune"))))
                        .then(Commands.literal("tp")
                                .then(Commands.literal("trou7").executes(c -> tp(c, false)))
                                .then(Commands.literal("s7").executes(c -> tp(c, true))))));
    }

    /** Teleporte le joueur sur la levre du cratere (S7) ou au bord du trou 7 (S6). */
    private static int tp(CommandContext<CommandSourceStack> c, boolean s7) {
        CommandSourceStack s = c.getSource();
        ServerPlayer p = s.getPlayer();
        TerrainStrate7 t = TerrainStrate7.actuel();
        // The nested ternary yields null whenever there is no terrain, whatever `s7` is. Otherwise
        // it picks the S7 level for `s7` and the S6 level for `trou7`.
        ServerLevel n = t == null ? null : s7
                ? Strates.strate7(s.getServer())
                : Strates.strate6(s.getServer());
        // A source with no player, such as the console, also ends up here.
        if (p == null || n == null) {
            s.sendFailure(Component.literal("[Hole] tp : joueur, ile ou strate absent"));
            return 0;
        }
        // tour du cercle en partant du cote oppose au fleuve : premiere place qui convient, sinon la derniere essayee
        double x = 0;
        double y = 0;
        double z = 0;
        // Holds the first accepted spot; a non-null value ends the loop below.
        double[] al = null;
        // Takes 32 steps of pi/16 around the circle. k = 0 starts opposite the river (angleFleuve
        // + pi), and k = 16 comes back to the river's own direction.
        for (int k = 0; k < 32 && al == null; k++) {
            double a = t.angleFleuve + Math.PI + k * Math.PI / 16;
            // The radius is 14.25 blocks from the centre on S7, which aims at the crater lip, and
            // 21 blocks on S6.
            double r = s7 ? 14.25 : 21.0;
            int xx = Mth.floor(t.cx + Math.cos(a) * r);
            int zz = Mth.floor(t.cz + Math.sin(a) * r);
            // Adds 0.5 to centre the player in the block column.
            x = xx + 0.5;
            z = zz + 0.5;
            if (s7) {
                TerrainStrate7.Fond f = t.fond(xx, zz);
                // On S7, y is one block above the ground from `fond()`. The spot is accepted only
                // on a lip column with no vent.
                y = f.sol + 1;
                if (f.levre && f.event == 0) al = new double[]{x, y, z};
            } else {
                TerrainStrate6.Fond f = t.t6.fond(xx, zz);
                // On S6, y comes from a scan for two free blocks that starts just above the
                // ground. The spot is rejected inside hole 7 or on its wall.
                y = libre(n, xx, f.sol + 1, zz);
                if (!f.trou7 && !f.paroi) al = new double[]{x, y, z};
            }
        }
        // When no angle qualifies, x, y and z keep the values of the last angle tried (k = 31).
        if (al != null) { x = al[0]; y = al[1]; z = al[2]; }
        // Keeps the current yaw and sets the pitch to 30, so the player looks downward.
        p.teleportTo(n, x, y, z, p.getYRot(), 30);
        // Clears the fall distance already accumulated, so the teleport does not carry it into the
        // next landing.
        p.fallDistance = 0;
        String l = String.format(Locale.ROOT, "[Hole] tp %s : %.1f %.1f %.1f",
                s7 ? "s7" : "trou7", x, y, z);
        s.sendSuccess(() -> Component.literal(l), false);
        return 1;
    }

    /** Premier Y libre sur deux blocs de haut, cherche sur 40 blocs a partir de y0, sinon y0. */
    private static double libre(ServerLevel n, int x, int y0, int z) {
        // Scans y0 to y0 + 39 for a block whose collision shape is empty and whose block above is
        // empty too. Example: y0 = 100, solid at 100, free at 101 and 102, returns 101.
        for (int y = y0; y < y0 + 40; y++) {
            BlockPos p = new BlockPos(x, y, z);
            if (n.getBlockState(p).getCollisionShape(n, p).isEmpty()
                    && n.getBlockState(p.above()).getCollisionShape(n, p.above()).isEmpty()) return y;
        }
        // When no gap is found, returns the starting height unchanged.
        return y0;
    }

    /** Lache un socle invulnerable, marque comme test, dans le trou 7 de la S6 (Y -45). */
    private static int chute(CommandSourceStack s) {
        TerrainStrate7 t = TerrainStrate7.actuel();
        ServerLevel n6 = t == null
                ? null : Strates.strate6(s.getServer());
        if (n6 == null) {
            s.sendFailure(Component.literal("[Hole] chute : pas de strate 6"));
            return 0;
        }
        // Places the stand at the centre column of the volcano (+0.5) at the fixed height -45 in
        // the S6 level.
        ArmorStand e = new ArmorStand(n6, t.cx + 0.5, -45, t.cz + 0.5);
        e.setInvulnerable(true);
        n6.addFreshEntity(e);
        PassageStrate.marquerTest(e);
        // Logs only the first 8 characters of the UUID.
        HoleMod.LOGGER.info("[Hole] strate 7 chute : socle {} lache en {} -45 {} (S6)",
                e.getUUID().toString().substring(0, 8), t.cx, t.cz);
        s.sendSuccess(() -> Component.literal("[Hole] socle lache dans le trou 7"), false);
        return 1;
    }

    /**
     * Shared entry point for `apercu` (true) and `test` (false). The biome registry is fetched on
     * the calling thread, before the worker starts.
     */
    private static int lancer(CommandSourceStack s, boolean apercu) {
        TerrainStrate7 t = TerrainStrate7.actuel();
        if (t == null) {
            s.sendFailure(Component.literal("[Hole] strate 7 : pas d'ile"));
            return 0;
        }
        Registry<Biome> biomes = s.getServer().registryAccess().registryOrThrow(Registries.BIOME);
        String nom = apercu ? "apercu" : "test";
        s.sendSuccess(() -> Component.literal("[Hole] strate 7 " + nom + " en cours..."), false);
        // The worker thread captures the terrain snapshot `t` and the registry; it does no work on
        // the live level.
        Thread fil = new Thread(() -> {
            String bilan;
            try {
                // The output folder is relative to the server's working directory and is named
                // after the island seed.
                Path dossier = Path.of("apercu_strate7", Long.toString(t.ile.graine));
                bilan = apercu ? ecrire(t, biomes, dossier) : tester(t, biomes);
            } catch (Throwable e) {
                HoleMod.LOGGER.error("[Hole] strate 7 " + nom, e);
                bilan = "[Hole] strate 7 " + nom + " : ERREUR " + e;
            }
            String l = bilan;
            HoleMod.LOGGER.info(l);
            // Sends the chat message through `server.execute`, so it goes out on the server thread
            // and not on the worker.
            s.getServer().execute(() -> s.sendSuccess(() -> Component.literal(l), false));
        }, "fentetia_hole-strate7-" + nom);
        // Daemon thread, so a running preview does not keep the JVM alive at shutdown.
        fil.setDaemon(true);
        fil.start();
        return 1;
    }

    /** Cache de chunks proto generes hors du jeu, avec mesure du temps de generation. */
    private static final class Chunks {
        /**
         * Biome registry handed to every ProtoChunk built by this cache.
         */
        final Registry<Biome> biomes;
        // genere la S6 au lieu de la S7
        final boolean s6;
        /**
         * Generated chunks keyed by the packed ChunkPos long.
         */
        final Map<Long, ProtoChunk> faits = new HashMap<>();
        /**
         * Total generation time in nanoseconds; cache hits add nothing to it.
         */
        long nanos;
        /**
         * Number of chunks actually generated, including regenerations after the cache was
         * cleared.
         */
        int generes;

        Chunks(Registry<Biome> biomes, boolean s6) {
            this.biomes = biomes;
            this.s6 = s6;
        }

        /**
         * Returns the chunk that contains block column (x, z), generating it on a miss.
         */
        ProtoChunk de(int x, int z) {
            // The shift by 4 floors negative coordinates correctly: x = -1 falls in chunk -1, and
            // x = 16 falls in chunk 1.
            long cle = ChunkPos.asLong(x >> 4, z >> 4);
            ProtoChunk deja = faits.get(cle);
            if (deja != null) return deja;
            // Once the cache holds more than 1200 chunks it is emptied entirely; later requests
            // regenerate and count again in `generes` and `nanos`.
            if (faits.size() > 1200) faits.clear();    // borne la memoire du cache
            ProtoChunk c = new ProtoChunk(new ChunkPos(x >> 4, z >> 4), UpgradeData.EMPTY, HAUTEURS, biomes, null);
            long t0 = System.nanoTime();
            // Runs the S6 or the S7 filler according to the flag set at construction.
            if (s6) GenerateurStrate6.remplir(c);
            else GenerateurStrate7.remplir(c);
            nanos += System.nanoTime() - t0;
            generes++;
            faits.put(cle, c);
            return c;
        }

        BlockState bloc(int x, int y, int z) {
            // Outside -64..335 it returns air without generating anything.
            if (y < MIN_Y || y > MAX_Y) return Blocks.AIR.defaultBlockState();
            return de(x, z).getBlockState(new BlockPos(x, y, z));
        }

        /** Y du premier bloc non vide en descendant depuis yPlafond, sinon MIN_Y. */
        int dessus(int x, int yPlafond, int z) {
            // Steps down from yPlafond. MIN_Y itself is never tested, so an all-air column also
            // returns MIN_Y.
            for (int y = yPlafond; y > MIN_Y; y--) if (!bloc(x, y, z).isAir()) return y;
            return MIN_Y;
        }
    }

    /**
     * Maps a block state to a preview RGB colour. Tests run in order and the first match wins; any
     * other block falls back to its default map colour.
     */
    private static int couleur(BlockState b) {
        if (b.is(Blocks.LAVA)) return 0xF06A10;
        if (b.is(Blocks.MAGMA_BLOCK)) return 0xA8401A;
        if (b.is(Strate7.ROCHE.get())) return 0x4A4644;
        if (b.is(Strate7.CENDRE.get())) return 0x7A7670;
        if (b.is(Strate7.CENDRE_ROCHE.get())) return 0x8E8278;
        if (b.is(Strate7.EVENT.get())) return 0x60FFFF;
        if (b.is(TerrainStrate7.nuage().getBlock())) return 0x7A6A66;
        if (b.is(Blocks.BASALT)) return 0x3A3A3E;
        if (b.is(Blocks.SMOOTH_BASALT)) return 0x48484C;
        if (b.is(Blocks.BLACKSTONE) || b.is(Blocks.POLISHED_BLACKSTONE)) return 0x2A2428;
        if (b.is(Blocks.OBSIDIAN)) return 0x1A1028;
        if (b.is(Blocks.WATER)) return 0x2050C0;
        if (b.isAir()) return 0x0A0604;
        return b.getBlock().defaultMapColor().col;
    }

    /**
     * Scales each 8-bit channel by f and clamps it to 0..255. Example: 0x808080 at f = 1.5 gives
     * 0xC0C0C0, and at f = 3 gives 0xFFFFFF.
     */
    private static int ombre(int c, double f) {
        int r = (int) Math.min(255, Math.max(0, ((c >> 16) & 0xFF) * f));
        int v = (int) Math.min(255, Math.max(0, ((c >> 8) & 0xFF) * f));
        int b = (int) Math.min(255, Math.max(0, (c & 0xFF) * f));
        return (r << 16) | (v << 8) | b;
    }

    /**
     * Vue d'en haut tiree de {@code fond()} : paroi, bouches, lave, relief ombre selon l'altitude et la pente,
     * mailles de nuage par-dessus.
     */
    private static BufferedImage plan(TerrainStrate7 t, int cote, int n) {
        BufferedImage im = new BufferedImage(n, n, BufferedImage.TYPE_INT_RGB);
        // Blocks per pixel: 1400 blocks over 1000 pixels gives 1.4.
        double pas = (double) cote / n;
        // Centres the square on the volcano.
        int x0 = t.cx - cote / 2;
        int z0 = t.cz - cote / 2;
        // Ground height of the previous row for each column, used to shade slopes.
        int[] prec = new int[n];

        for (int j = 0; j < n; j++) {
            for (int i = 0; i < n; i++) {
                // Samples the block under the centre of the pixel.
                int x = Mth.floor(x0 + (i + 0.5) * pas);
                int z = Mth.floor(z0 + (j + 0.5) * pas);
                TerrainStrate7.Fond f = t.fond(x, z);
                int c;
                // Colour priority: wall, then vent, then lava standing above the ground, then
                // shaded relief.
                if (f.paroi) c = 0x140E0C;                          // paroi
                else if (f.event > 0) c = 0x60FFFF;                 // bouche de vent
                else if (f.lave > f.sol) c = ombre(0xFF7A18, 0.75 + 0.4 * Mth.clamp(f.lave / 200.0, 0, 1));
                else {
                    // Compares with the row above (smaller z). A rise of 5 gives 1 + 0.6 = 1.6,
                    // clamped to 1.4; the first row stays flat at 1.0.
                    double relief = j > 0 ? Mth.clamp(1.0 + (f.sol - prec[i]) * 0.12, 0.6, 1.4) : 1.0;
                    // Altitude shade runs from 0.45 at ground 20 to 1.25 at ground 200 and above,
                    // then is multiplied by the relief factor.
                    c = ombre(f.volcan ? 0x6A625C : 0x4E4844, (0.45 + 0.8 * Mth.clamp((f.sol - 20) / 180.0, 0, 1)) * relief);
                }
                // (i + j) & 3 == 0 draws diagonal lines one pixel in four.
                if (f.nuage && !f.paroi && ((i + j) & 3) == 0) c = 0xC8C0C0;   // les mailles de nuage
                // Updated for every pixel, including wall and lava pixels, so the next row
                // compares against them.
                prec[i] = f.sol;
                im.setRGB(i, j, c);
            }
        }
        return im;
    }

    /** Coupe verticale le long du segment (ax, az)-(bx, bz), de yBas a yHaut. */
    private static BufferedImage coupe(Chunks c, int ax, int az, int bx, int bz, int yBas, int yHaut) {
        // Image width is the segment length in blocks, truncated to an int.
        int n = (int) Math.hypot(bx - ax, bz - az);
        // One pixel row per Y level, yBas and yHaut included.
        BufferedImage im = new BufferedImage(n, yHaut - yBas + 1, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < n; i++) {
            // u runs from 0 to (n - 1)/n, so the end point (bx, bz) itself is never sampled.
            double u = (double) i / n;
            int x = Mth.floor(ax + (bx - ax) * u);
            int z = Mth.floor(az + (bz - az) * u);
            for (int y = yBas; y <= yHaut; y++) {
                // Row yHaut - y puts the highest level at the top of the image.
                im.setRGB(i, yHaut - y, couleur(c.bloc(x, y, z)));
            }
        }
        return im;
    }

    /**
     * Vue isometrique (2:1) d'un carre de {@code cote}x{@code cote} colonnes, entre yBas et yHaut, de quelques
     * blocs sous le sol jusqu'au plafond. {@code nuages} dit si le nuage est dessine.
     */
    private static BufferedImage iso(TerrainStrate7 t, Chunks c, int cx, int cz, int cote, int yBas, int yHaut, boolean nuages) {
        int x0 = cx - cote / 2;
        int z0 = cz - cote / 2;
        // Each column covers 4 pixels across, plus an 8-pixel margin.
        int w = cote * 4 + 8;
        // Height allows 2 pixels per step of dx + dz, 2 per Y level and a margin.
        int h = cote * 2 + (yHaut - yBas) * 2 + 8;
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // Fills the background with the same dark colour `couleur` uses for air.
        for (int j = 0; j < h; j++) for (int i = 0; i < w; i++) im.setRGB(i, j, 0x0A0604);
        // Walks the diagonals s = dx + dz from back to front, so nearer columns are painted later
        // and cover the farther ones.
        for (int s = 0; s <= 2 * (cote - 1); s++) for (int dx = Math.max(0, s - cote + 1); dx <= Math.min(cote - 1, s); dx++) {
            int dz = s - dx;
            int x = x0 + dx;
            int z = z0 + dz;
            TerrainStrate7.Fond f = t.fond(x, z);
            // Wall columns are drawn up to yHaut; other columns stop one block under their
            // ceiling, so the roof does not hide the floor.
            int haut = Math.min(yHaut, f.paroi ? yHaut : f.plafond - 1);
            // Starts six blocks under the ground, or at yBas if that is higher.
            for (int y = Math.max(yBas, f.sol - 6); y <= haut; y++) {
                BlockState b = c.bloc(x, y, z);
                // Skips air, and skips cloud blocks when `nuages` is false.
                if (b.isAir() || (b.is(TerrainStrate7.nuage().getBlock()) && !nuages)) continue;
                int col = couleur(b);
                // The top face is brighter when nothing is drawn directly above it.
                boolean dessusLibre = y + 1 > haut || c.bloc(x, y + 1, z).isAir();
                // Screen x is (dx - dz) * 2 plus an offset. Example: cote 90, dx = dz = 0 gives
                // 182.
                int sx = (dx - dz) * 2 + cote * 2 + 2;
                // Screen y grows with dx + dz and shrinks by 2 pixels for each level up.
                int sy = (dx + dz) + ((yHaut - y) * 2) + 2;
                // Depth light runs from 0.55 at yBas to 1.0 at yHaut.
                double lum = 0.55 + 0.45 * (y - yBas) / Math.max(1, yHaut - yBas);
                // Lava and vents are drawn at full light, as if self-lit.
                if (b.is(Blocks.LAVA) || b.is(Strate7.EVENT.get())) lum = 1.0;
                int top = ombre(col, (dessusLibre ? 1.15 : 0.9) * lum);
                int gauche = ombre(col, 0.72 * lum);
                int droite = ombre(col, 0.55 * lum);
                // Each block is a 4x4 tile: two rows of top colour over two rows split into a left
                // and a right face.
                for (int k = 0; k < 4; k++) {
                    put(im, sx + k, sy, top); put(im, sx + k, sy + 1, top);
                    put(im, sx + k, sy + 2, k < 2 ? gauche : droite); put(im, sx + k, sy + 3, k < 2 ? gauche : droite);
                }
            }
        }
        return im;
    }

    /**
     * Clips drawing to the image bounds, since tiles near the edges can fall outside.
     */
    private static void put(BufferedImage im, int x, int y, int c) {
        if (x >= 0 && y >= 0 && x < im.getWidth() && y < im.getHeight()) im.setRGB(x, y, c);
    }

    private static String ecrire(TerrainStrate7 t, Registry<Biome> biomes, Path dossier) throws IOException {
        // Writes every view into `dossier`, creating it first; IO errors reach the worker's catch.
        Files.createDirectories(dossier);
        // A single S7 cache is reused across views and cleared between the large ones.
        Chunks c = new Chunks(biomes, false);

        // The plan comes from `fond()` only and generates no chunk.
        ImageIO.write(plan(t, 1400, 1000), "png", dossier.resolve("plan.png").toFile());

        // coupe le long du fleuve, de part et d'autre du volcan
        double a = t.angleFleuve;
        // Half-length of the river cut: the segment runs 1320 blocks through the centre along the
        // river angle, over the full height.
        int lg = 660;
        ImageIO.write(coupe(c, Mth.floor(t.cx - Math.cos(a) * lg), Mth.floor(t.cz - Math.sin(a) * lg),
                Mth.floor(t.cx + Math.cos(a) * lg), Mth.floor(t.cz + Math.sin(a) * lg), MIN_Y, MAX_Y),
                "png", dossier.resolve("coupe_fleuve.png").toFile());

        // coupe est-ouest de l'arrivee
        ImageIO.write(coupe(c, t.cx - 60, t.cz, t.cx + 60, t.cz, 180, MAX_Y), "png",
                dossier.resolve("coupe_arrivee.png").toFile());
        // le cache est vide entre les vues pour contenir la memoire
        c.faits.clear();
        // le cratere avec puis sans le nuage
        ImageIO.write(iso(t, c, t.cx, t.cz, 90, 190, 266, true), "png",
                dossier.resolve("iso_arrivee_nuage.png").toFile());
        // Same crater frame as the previous view, with cloud blocks skipped.
        ImageIO.write(iso(t, c, t.cx, t.cz, 90, 190, 266, false), "png",
                dossier.resolve("iso_cratere.png").toFile());
        c.faits.clear();
        // A 360-column square from Y 10 to 266 covering the whole volcano.
        ImageIO.write(iso(t, c, t.cx, t.cz, 360, 10, 266, false), "png",
                dossier.resolve("iso_volcan.png").toFile());
        c.faits.clear();
        // le plus gros des petits volcans
        if (!t.cones.isEmpty()) {
            // Picks the cone with the largest radius; on a tie the earliest in the list is kept.
            TerrainStrate7.Cone o = t.cones.get(0);
            for (TerrainStrate7.Cone q : t.cones) if (q.r() > o.r()) o = q;
            // The square side is 2.6 radii. Example: r = 20 gives a 52-column view.
            ImageIO.write(iso(t, c, Mth.floor(o.x()), Mth.floor(o.z()), Mth.floor(o.r() * 2.6), 10,
                    140, false), "png", dossier.resolve("iso_petit_volcan.png").toFile());
        }

        // la plaine sur l'axe du fleuve, puis, s'ils existent, un bosquet d'oasis et un bord de lave
        int px = Mth.floor(t.cx + Math.cos(a) * 330);
        int pz = Mth.floor(t.cz + Math.sin(a) * 330);
        // The plain view is centred 330 blocks along the river direction, Y 10..120.
        ImageIO.write(iso(t, c, px, pz, 240, 10, 120, false), "png",
                dossier.resolve("iso_plaine.png").toFile());
        // Null when no oasis grove was found, in which case that view is skipped.
        int[] o = oasis(t);
        if (o != null) {
            c.faits.clear();
            TerrainStrate7.Fond fo = t.fond(o[0], o[1]);
            // Vertical range from 8 blocks under to 22 blocks above the ground at the found point.
            ImageIO.write(iso(t, c, o[0], o[1], 56, fo.sol - 8, fo.sol + 22, false), "png",
                    dossier.resolve("iso_flore_bosquet.png").toFile());
        }
        int[] b = bordLave(t);
        if (b != null) {
            c.faits.clear();
            TerrainStrate7.Fond fb = t.fond(b[0], b[1]);
            ImageIO.write(iso(t, c, b[0], b[1], 48, fb.sol - 8, fb.sol + 22, false), "png",
                    dossier.resolve("iso_flore_buvelave.png").toFile());
        }

        // Average ms per chunk over the chunks this cache really generated; Math.max(1, ...)
        // avoids a division by zero.
        return String.format(Locale.ROOT,
                "[Hole] strate 7 apercu : %s (volcan %d %d, %d petits volcans, %d bouches, fleuve %d points, %d chunks, %.1f ms/chunk)",
                dossier.toAbsolutePath(), t.cx, t.cz, t.cones.size(), t.events.size(), t.fleuve.size(),
                c.generes, c.nanos / 1e6 / Math.max(1, c.generes));
    }

    /**
     * Runs each check in turn, adds a failure text to `erreurs` when a check fails, and adds
     * summary lines to `notes`. The result is OK only when `erreurs` stays empty.
     */
    private static String tester(TerrainStrate7 t, Registry<Biome> biomes) {
        // One cache for S7 and one for S6, which are compared block for block.
        Chunks c7 = new Chunks(biomes, false);
        Chunks c6 = new Chunks(biomes, true);
        List<String> erreurs = new ArrayList<>();
        List<String> notes = new ArrayList<>();
        BlockState nuage = TerrainStrate7.nuage();

        // la bande haute de la S7 (292..335) doit reproduire le bas de la S6, 356 blocs plus bas
        int diff = 0; int vus = 0;
        // Picks 40 pseudo-random columns in a 100x100 square around the centre, drawn from the
        // seed by `TerrainStrate7.u`.
        for (int k = 0; k < 40; k++) {
            int x = t.cx - 50 + (int) (TerrainStrate7.u(t.graine ^ 0x7E57L, k) * 100);
            int z = t.cz - 50 + (int) (TerrainStrate7.u(t.graine ^ 0x7E58L, k) * 100);
            for (int y = 292; y <= MAX_Y; y++) {
                vus++;
                // Compares block types only, not states. S7 level y matches S6 level y - 356: 292
                // maps to -64 and 335 to -21, so 40 * 44 = 1760 blocks are seen.
                if (c7.bloc(x, y, z).getBlock() != c6.bloc(x, y - 356, z).getBlock()) diff++;
            }
        }
        if (diff > 0) erreurs.add("bande differente de la Cristalliere : " + diff + "/" + vus);
        // le fond du trou 7 de la S6 est du nuage
        if (!c6.bloc(t.cx, -64, t.cz).is(nuage.getBlock())
                || !c6.bloc(t.cx, -36, t.cz).is(nuage.getBlock()))
            erreurs.add("trou 7 de la Cristalliere non nuageux au fond");
        // la cheminee au centre n'est que du nuage de 320 a 246
        int bouche = 0;
        // Counts the non-cloud blocks on the centre column over the 75 levels from 320 down to
        // 246.
        for (int y = 320; y >= 246; y--) if (!c7.bloc(t.cx, y, t.cz).is(nuage.getBlock())) bouche++;
        if (bouche > 0) erreurs.add("cheminee du trou 7 coupee : " + bouche + " blocs");
        // sur la levre : la nappe finit a 246, 2 a 5 blocs au-dessus d'un sol porteur
        int bonnes = 0; int vues = 0; int gapMin = 99; int gapMax = -99;
        // Uses 48 angles in steps of pi/24 and radii 11, 13, 15, 17, so up to 192 samples.
        for (int k = 0; k < 48; k++) {
            double a = k * Math.PI / 24;
            for (double r = 11; r < 19; r += 2) {
                int x = Mth.floor(t.cx + Math.cos(a) * r);
                int z = Mth.floor(t.cz + Math.sin(a) * r);
                TerrainStrate7.Fond f = t.fond(x, z);
                // Vents and columns that are not lip are left out.
                if (f.event > 0 || !f.levre) continue;
                vues++;
                // From 252, moves down while the block below is cloud, so `bas` ends on the lowest
                // cloud block, or stays 252 if 251 is not cloud.
                int bas = 252;
                while (bas > 150 && c7.bloc(x, bas - 1, z).is(nuage.getBlock())) bas--;
                int sol = c7.dessus(x, bas - 1, z);
                // Gap between the cloud bottom and the ground. Example: bas 246, sol 242 gives 4,
                // which passes.
                int gap = bas - sol;
                gapMin = Math.min(gapMin, gap); gapMax = Math.max(gapMax, gap);
                // A sample passes only with the layer ending exactly at 246 and a supporting block
                // under the gap.
                if (gap >= 2 && gap <= 5 && bas == 246
                        && appui(c7.bloc(x, sol, z))) bonnes++;
            }
        }
        // Fails with fewer than 40 lip samples, or if any single sample is bad.
        if (vues < 40 || bonnes < vues)
            erreurs.add(String.format(Locale.ROOT, "levre : %d/%d bonnes (ecart nappe-levre %d..%d)",
                    bonnes, vues, gapMin, gapMax));
        notes.add(String.format(Locale.ROOT, "levre %d points, ecart %d..%d", vues, gapMin, gapMax));

        // nappe de nuages : rien sous 246, epaisseur bornee hors du trou 7, et flanc sans marches au-dela de 20.5
        int pendants = 0; int epMax = 0; int marches = 0;
        // Same 48 angles, sampled every block from radius 2 to 71.
        for (int k = 0; k < 48; k++) {
            double a = k * Math.PI / 24;
            // Reset for each ray, so steps are never measured across two rays.
            int avant = Integer.MIN_VALUE;
            for (double r = 2; r < 72; r += 1) {
                int x = Mth.floor(t.cx + Math.cos(a) * r);
                int z = Mth.floor(t.cz + Math.sin(a) * r);
                TerrainStrate7.Fond f = t.fond(x, z);
                int ep = 0;
                // Scans 140..291: cloud below 246 counts as hanging; cloud at 246 or above,
                // outside hole 7, adds to thickness.
                for (int y = 140; y < 292; y++) {
                    if (c7.bloc(x, y, z).is(nuage.getBlock())) {
                        if (y < 246) pendants++;
                        else if (!f.trou7) ep++;
                    }
                }
                epMax = Math.max(epMax, ep);
                // Only flank columns beyond 20.5 with no vent, flow or river count. Two accepted
                // samples in a row that differ by more than 6 make one step.
                if (r > 20.5 && f.event == 0 && !f.coulee && !f.fleuve) {
                    if (avant != Integer.MIN_VALUE && Math.abs(f.sol - avant) > 6) marches++;
                    avant = f.sol;
                } else {
                    // Any excluded column breaks the chain, so no step is measured across it.
                    avant = Integer.MIN_VALUE;
                }
            }
        }
        if (pendants > 0 || epMax > 24)
            erreurs.add("nappe non plate : " + pendants + " blocs sous la nappe, epaisseur max " + epMax);
        if (marches > 0) erreurs.add("flanc du volcan en marches : " + marches);
        notes.add("nappe plate : epaisseur max " + epMax + ", flanc " + marches + " marches");

        // sous l'ouverture du trou 7, on tombe dans la lave
        int sousTrou = 0; int dansLave = 0;
        // A 7x7 grid with step 2, kept only inside hole 7 and within radius 7.
        for (int dx = -6; dx <= 6; dx += 2) for (int dz = -6; dz <= 6; dz += 2) {
            if (!t.fond(t.cx + dx, t.cz + dz).trou7 || Math.hypot(dx, dz) > 7) continue;
            sousTrou++;
            // Falls from 245 through air. Success means landing on lava at y 227 or above.
            int y = 245;
            while (y > MIN_Y && c7.bloc(t.cx + dx, y, t.cz + dz).isAir()) y--;
            if (c7.bloc(t.cx + dx, y, t.cz + dz).is(Blocks.LAVA)
                    && y >= 227) dansLave++;
        }
        // At least 10 grid columns must lie under the hole, and every one must land in lava.
        if (sousTrou < 10 || dansLave < sousTrou)
            erreurs.add("sous le trou : " + dansLave + "/" + sousTrou + " colonnes tombent dans la lave");

        // le long de la paroi du trou 7 (vue de la S6), on tombe sur la levre solide
        int paroi = 0; int surLevre = 0; String pire = "";
        for (int k = 0; k < 48; k++) {
            double a = k * Math.PI / 24;
            double rb = 0;
            // Finds the outermost radius, in steps of 0.25, where S6 still reports hole 7; it
            // stays 0 if none does.
            for (double r = 4; r < 40; r += 0.25) {
                if (t.t6.fond(Mth.floor(t.cx + Math.cos(a) * r), Mth.floor(t.cz + Math.sin(a) * r)).trou7) rb = r;
            }
            // Tests 1, 2 and 3 blocks inside that rim, skipping points already outside the hole.
            for (int d = 1; d <= 3; d++) {
                int x = Mth.floor(t.cx + Math.cos(a) * (rb - d));
                int z = Mth.floor(t.cz + Math.sin(a) * (rb - d));
                if (!t.t6.fond(x, z).trou7) continue;
                paroi++;
                int y = 245;
                while (y > MIN_Y && c7.bloc(x, y, z).isAir()) y--;
                BlockState b = c7.bloc(x, y, z);
                // Success means a solid, non-lava block at y 239 or above after falling from 245.
                if (!b.is(Blocks.LAVA) && b.isSolid() && y >= 239) surLevre++;
                else if (pire.isEmpty()) pire = " (ex. r " + String.format("%.1f", rb - d) + " -> " + b.getBlock() + " y " + y + ")";
            }
        }
        // Up to 144 columns are possible; at least 100 are required, and all must pass.
        if (paroi < 100 || surLevre < paroi)
            erreurs.add("le long de la paroi : " + surLevre + "/" + paroi + " colonnes sur la levre" + pire);
        notes.add("paroi du trou -> levre : " + surLevre + "/" + paroi);

        // petits volcans : lave a l'air libre au sommet, et une coulee vue sur sa premiere direction
        int cones = t.cones.size();
        int sommets = 0; int coulees = 0;
        for (TerrainStrate7.Cone o : t.cones) {
            int x = Mth.floor(o.x()); int z = Mth.floor(o.z());
            TerrainStrate7.Fond f = t.fond(x, z);
            // A summit counts when lava sits at the `lave` height with air right above it.
            if (f.lave > f.sol && c7.bloc(x, f.lave, z).is(Blocks.LAVA) && c7.bloc(x, f.lave + 1, z).isAir()) sommets++;
            // Uses only the cone's first flow direction, sampled at half the radius with a small
            // angle shift of 0.15 * sin(r / 6).
            double a = o.coulees()[0];
            double r = o.r() * 0.5;
            // Tries x offsets -1..1 and counts the cone once at the first hit.
            for (int q = -1; q <= 1; q++) {
                int xx = Mth.floor(o.x() + Math.cos(a + 0.15 * Math.sin(r / 6)) * r) + q;
                int zz = Mth.floor(o.z() + Math.sin(a + 0.15 * Math.sin(r / 6)) * r);
                TerrainStrate7.Fond g = t.fond(xx, zz);
                if (g.coulee && g.lave > g.sol) { coulees++; break; }
            }
        }
        // Needs at least 20 cones, lava summits on 80 % of them and flows seen on 60 %.
        if (cones < 20 || sommets < cones * 0.8 || coulees < cones * 0.6)
            erreurs.add("petits volcans : " + cones + ", " + sommets + " sommets de lave, " + coulees + " coulees vues");
        notes.add(cones + " petits volcans (" + sommets + " sommets de lave, " + coulees + " coulees vues)");

        // fleuve : un point sur quatre, presque tous en lave, et assez loin du volcan
        int lave = 0;
        // Takes every fourth river point; a vent also counts as a hit.
        for (int i = 0; i < t.fleuve.size(); i += 4) {
            double[] p = t.fleuve.get(i);
            TerrainStrate7.Fond f = t.fond(Mth.floor(p[0]), Mth.floor(p[1]));
            if (f.lave > f.sol || f.event > 0) lave++;
        }
        // Reach is the distance of the last river point from the centre.
        double[] fin = t.fleuve.get(t.fleuve.size() - 1);
        double portee = Math.hypot(fin[0] - t.cx, fin[1] - t.cz);
        // (size + 3) / 4 is the number of sampled points. Example: 201 points gives 51 samples, so
        // 46 hits are needed, plus a reach of at least 434.
        if (lave < (t.fleuve.size() + 3) / 4 * 0.9 || portee < 434)
            erreurs.add(String.format(Locale.ROOT, "fleuve : %d/%d points de lave, portee %.0f",
                    lave, (t.fleuve.size() + 3) / 4, portee));
        notes.add(String.format(Locale.ROOT, "fleuve %d points, portee %.0f", t.fleuve.size(), portee));

        // bouches de vent : le bloc en place, deux blocs libres au-dessus
        int ev = 0;
        // Reads each vent array as x, z, y at indexes 0, 1, 2. It needs the vent block and two air
        // blocks above it.
        for (int[] e : t.events) if (c7.bloc(e[0], e[2], e[1]).is(Strate7.EVENT.get())
                && c7.bloc(e[0], e[2] + 1, e[1]).isAir() && c7.bloc(e[0], e[2] + 2, e[1]).isAir()) ev++;
        // Needs at least 30 vents, and every one must be complete.
        if (t.events.size() < 30 || ev < t.events.size())
            erreurs.add("bouches de vent : " + ev + "/" + t.events.size());

        // plaine : part de lave, pas d'eau, pas de voute basse
        int colonnes = 0; int enLave = 0; int eau = 0; int bas = 0;
        // Draws 600 seeded columns within 620 blocks of the centre and skips wall columns.
        for (int k = 0; k < 600; k++) {
            double a = TerrainStrate7.u(t.graine ^ 0x5A1L, k) * Math.PI * 2;
            double r = TerrainStrate7.u(t.graine ^ 0x5A2L, k) * 620;
            int x = Mth.floor(t.cx + Math.cos(a) * r);
            int z = Mth.floor(t.cz + Math.sin(a) * r);
            TerrainStrate7.Fond f = t.fond(x, z);
            if (f.paroi) continue;
            colonnes++;
            enLave += f.lave > f.sol ? 1 : 0;
            // A column counts as low when the ceiling is less than 4 blocks above the higher of
            // ground and lava.
            bas += f.plafond - Math.max(f.sol, f.lave) < 4 ? 1 : 0;
        }
        // l'eau se cherche dans les chunks deja generes
        for (ProtoChunk ch : c7.faits.values()) {
            // Searches for water only in the chunks `c7` holds at this point, sampling every 4
            // blocks across and every 2 levels below 292.
            for (int dx = 0; dx < 16; dx += 4) for (int dz = 0; dz < 16; dz += 4) for (int y = MIN_Y; y < 292; y += 2) {
                if (ch.getBlockState(new BlockPos(ch.getPos().getMinBlockX() + dx, y, ch.getPos().getMinBlockZ() + dz))
                        .is(Blocks.WATER)) eau++;
            }
        }
        double part = (double) enLave / Math.max(1, colonnes);
        // The lava share must lie between 8 % and 60 %, with no water and no low ceiling.
        if (part < 0.08 || part > 0.6 || eau > 0 || bas > 0)
            erreurs.add(String.format(Locale.ROOT, "plaine : lave %.0f %%, eau %d, voute basse %d",
                    100 * part, eau, bas));
        notes.add(String.format(Locale.ROOT, "lave %.0f %% des colonnes", 100 * part));

        // Adds its own errors and notes to the same lists.
        flore(t, biomes, erreurs, notes);

        // cout moyen de generation sur 64 chunks neufs
        Chunks chrono = new Chunks(biomes, false);
        for (int k = 0; k < 64; k++) chrono.de(t.cx + 200 + (k % 8) * 16, t.cz - 100 + (k / 8) * 16);
        double ms = chrono.nanos / 1e6 / Math.max(1, chrono.generes);
        // Fails above an average of 40 ms per chunk.
        if (ms > 40) erreurs.add(String.format(Locale.ROOT, "generation lente : %.1f ms/chunk", ms));

        String n = String.join(" ; ", notes);
        return erreurs.isEmpty()
                ? String.format(Locale.ROOT, "[Hole] strate 7 test : OK (volcan %d %d, %s, %.1f ms/chunk)",
                t.cx, t.cz, n, ms)
                : "[Hole] strate 7 test : ECHEC " + String.join(" | ", erreurs) + " (" + n + ")";
    }

    /** Premier point tire entre 270 et 590 blocs du volcan, bosquet dense en zone OASIS, sinon null. */
    private static int[] oasis(TerrainStrate7 t) {
        // Up to 4000 deterministic seeded draws in the ring between 270 and 590 blocks.
        for (int k = 0; k < 4000; k++) {
            double a = TerrainStrate7.u(t.graine ^ 0xA51L, k) * Math.PI * 2;
            double r = 270.0 + TerrainStrate7.u(t.graine ^ 0xA52L, k) * 320;
            int x = Mth.floor(t.cx + Math.cos(a) * r);
            int z = Mth.floor(t.cz + Math.sin(a) * r);
            // Needs grove density above 0.6 and the OASIS zone at the point.
            if (t.bosquet(x, z) > 0.6 && DecorStrate7.zone(t, t.fond(x, z))
                    == DecorStrate7.Zone.OASIS) return new int[]{x, z};
        }
        return null;
    }

    /** Un point de plaine sans bosquet, avec de la lave hors cratere cinq blocs a l'est, sinon null. */
    private static int[] bordLave(TerrainStrate7 t) {
        // Same ring and method as `oasis`, with other seed salts, so it draws different points.
        for (int k = 0; k < 4000; k++) {
            double a = TerrainStrate7.u(t.graine ^ 0xB51L, k) * Math.PI * 2;
            double r = 270.0 + TerrainStrate7.u(t.graine ^ 0xB52L, k) * 320;
            int x = Mth.floor(t.cx + Math.cos(a) * r);
            int z = Mth.floor(t.cz + Math.sin(a) * r);
            TerrainStrate7.Fond f = t.fond(x, z);
            TerrainStrate7.Fond g = t.fond(x + 5, z);
            // Needs plain at the point and, five blocks toward +x, lava above the ground outside
            // the crater, with grove density under 0.2.
            if (DecorStrate7.zone(t, f) == DecorStrate7.Zone.PLAINE && g.lave > g.sol && !g.cratere
                    && t.bosquet(x, z) < 0.2) return new int[]{x, z};
        }
        return null;
    }

    /**
     * Compte la flore bloc par bloc dans des groupes de 3x3 chunks : chaque bois a assez de buches et de
     * feuilles, chaque plante existe, et aucune plante ne pose sur la lave, le magma ou l'air.
     */
    private static void flore(TerrainStrate7 t, Registry<Biome> biomes, List<String> erreurs, List<String> notes) {
        // Uses its own cache, separate from the test caches.
        Chunks c = new Chunks(biomes, false);
        Map<Block, Integer> n = new HashMap<>();
        int surLave = 0; int enLair = 0;
        // 16 centres en couronne de 280 a 490 blocs, puis 8 a 120 blocs du volcan
        int[][] centres = new int[24][];
        // Sixteen centres at angles k * pi/8 + 0.3, with radius cycling 280, 350, 420, 490.
        for (int k = 0; k < 16; k++) {
            double a = k * Math.PI / 8 + 0.3;
            double r = 280 + (k % 4) * 70;
            centres[k] = new int[]{Mth.floor(t.cx + Math.cos(a) * r), Mth.floor(t.cz + Math.sin(a) * r)};
        }
        // Eight more centres at 120 blocks, at angles that are multiples of pi/4.
        for (int k = 16; k < 24; k++) {
            double a = k * Math.PI / 4;
            centres[k] = new int[]{Mth.floor(t.cx + Math.cos(a) * 120), Mth.floor(t.cz + Math.sin(a) * 120)};
        }
        int[] o = oasis(t);
        int[] b = bordLave(t);
        // The oasis and lava-edge points are added when they were found, up to 26 groups.
        List<int[]> tous = new ArrayList<>(List.of(centres));
        if (o != null) tous.add(o);
        if (b != null) tous.add(b);
        for (int[] p : tous) {
            // A 3x3 block of chunks starting at the point, so the point lies in the corner chunk.
            for (int dx = 0; dx < 3; dx++) for (int dz = 0; dz < 3; dz++) {
                ProtoChunk ch = c.de(p[0] + dx * 16, p[1] + dz * 16);
                int x0 = ch.getPos().getMinBlockX(); int z0 = ch.getPos().getMinBlockZ();
                // Reads every block from Y 0 to 291 in each chunk.
                for (int lx = 0; lx < 16; lx++) for (int lz = 0; lz < 16; lz++) for (int y = 0; y < 292; y++) {
                    BlockState s = ch.getBlockState(new BlockPos(x0 + lx, y, z0 + lz));
                    // Air and lava are not counted.
                    if (s.isAir() || s.is(Blocks.LAVA)) continue;
                    Block bl = s.getBlock();
                    n.merge(bl, 1, Integer::sum);
                    // For plants and fireproof bushes, checks the block below: lava or magma
                    // counts as on lava, air counts as in the air.
                    if (bl instanceof PlanteS7 || bl instanceof BuissonIgnifuge) {
                        BlockState d = ch.getBlockState(new BlockPos(x0 + lx, y - 1, z0 + lz));
                        if (d.is(Blocks.LAVA) || d.is(Blocks.MAGMA_BLOCK)) surLave++;
                        else if (d.isAir()) enLair++;
                    }
                }
            }
        }
        StringBuilder sb = new StringBuilder("flore");
        List<String> manque = new ArrayList<>();
        // Each wood needs at least 10 logs and 20 leaves in the count.
        for (BoisS7 bo : FloreS7.BOIS) {
            int bu = n.getOrDefault(bo.buche.get(), 0);
            int fe = n.getOrDefault(bo.feuilles.get(), 0);
            sb.append(' ').append(bo.nom).append(' ').append(bu).append('/').append(fe);
            if (bu < 10 || fe < 20) manque.add(bo.nom);
        }
        // Each of these seven plants must appear at least once.
        for (DeferredBlock<? extends Block> pl : List.of(
                FloreS7.FLEUR_BRAISE, FloreS7.HERBE_LUISANTE, FloreS7.BUISSON_CENDRE,
                FloreS7.HERBE_BAUME, FloreS7.FLEUR_LUMIERE, FloreS7.BUISSON_IGNIFUGE, FloreS7.COEUR_BUVELAVE)) {
            int q = n.getOrDefault(pl.get(), 0);
            // The summary shows the id path without its first five characters.
            sb.append(' ').append(pl.getId().getPath().substring(5)).append(' ').append(q);
            if (q < 1) manque.add(pl.getId().getPath());
        }
        sb.append(o == null ? " sans-oasis" : "").append(b == null ? " sans-bord" : "");
        // A missing oasis is an error, but a missing lava edge only shows up in the text.
        if (!manque.isEmpty() || surLave > 0 || enLair > 0 || o == null) erreurs.add(sb + " : manque " + manque
                + ", sur lave " + surLave + ", en l'air " + enLair);
        notes.add(sb.toString());
    }

    /** Bloc porteur : ni air, ni lave, ni nuage. */
    private static boolean appui(BlockState b) {
        // Used by the lip check to tell what can bear the gap under the cloud layer.
        return !b.isAir() && !b.is(Blocks.LAVA) && !b.is(TerrainStrate7.nuage().getBlock());
    }
}
