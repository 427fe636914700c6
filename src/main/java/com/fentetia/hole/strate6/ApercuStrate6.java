package com.fentetia.hole.strate6;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.RacineCommande;
import com.fentetia.hole.faune.s6.TestCarbunclo;
import com.fentetia.hole.faune.s6.TestsS6;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate5.GenerateurStrate5;
import com.fentetia.hole.strate5.TerrainStrate5;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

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
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;

/**
 * Le banc de contrôle de la strate 6, sous {@code /fentetia_hole hole strate6 ...} : {@code apercu} écrit des
 * PNG (plan, coupe le long de l'axe trou 6 → centre, vues ISO de l'arrivée, de la descente, du centre et du
 * trou 7) ; {@code test} vérifie les invariants et cherche une route de descente à pied ; {@code pont}
 * repose le pont d'entrée ; {@code /fentetia_hole hole tp} téléporte pour essayer sans descendre. Les calculs
 * lourds tournent hors du thread serveur.
 */
public final class ApercuStrate6 {
    private ApercuStrate6() {}

    /** Hauteurs de la strate 6, pour générer les chunks hors du monde. */
    private static final int MIN_Y = -64, MAX_Y = 335, HAUTEUR = MAX_Y - MIN_Y + 1;
    /**
     * 400 levels starting at y -64. The off-world ProtoChunks use this range, and bloc relies on
     * the same bounds.
     */
    private static final LevelHeightAccessor HAUTEURS = LevelHeightAccessor.create(MIN_Y, HAUTEUR);

    /** Chute maximale admise par la recherche de route à pied. */
    static final int CHUTE = 10;

    /**
     * {@code pont} : repose les blocs du pont d'entrée, sans rebâtir : dans le Lacis pour la partie à
     * partir de y 292 (translatée de -356), et dans la strate 6 jusqu'à y 335. Seuls les blocs différents
     * sont réécrits.
     */
    static int reposerPont(CommandSourceStack s) {
        TerrainStrate6 t = TerrainStrate6.actuel();
        ServerLevel s5 = s.getServer().getLevel(Strates.STRATE_5);
        ServerLevel s6 = s.getServer().getLevel(Strates.STRATE_6);
        if (t == null || s5 == null || s6 == null) { s.sendFailure(Component.literal("pas d'ile / de strate")); return 0; }
        int ec5 = 0, ec6 = 0;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (TerrainStrate6.Cristal f : t.descente) {
            for (int xx = f.x0; xx <= f.x1; xx++) for (int zz = f.z0; zz <= f.z1; zz++) for (int yy = f.y0; yy <= f.y1; yy++) {
                BlockState bb = f.poser(xx, yy, zz, Blocks.AIR.defaultBlockState());
                if (bb == null) continue;
                // Stratum 6 at y 292 lines up with y -64, the floor of stratum 5, and y 335 maps
                // to -21. Only the part at y >= 292 has a stratum 5 counterpart.
                int y5 = yy - 356;
                // S5 : la partie du pont dans la bande (y >= 292), translatée dans le Lacis.
                if (yy >= 292 && y5 < s5.getMaxBuildHeight() && y5 >= s5.getMinBuildHeight() && !s5.getBlockState(p.set(xx, y5, zz)).is(bb.getBlock())) {
                    // Flag 2 sends the change to clients without neighbour updates.
                    s5.setBlock(p, bb, 2); ec5++;
                }
                // S6 : tout le pont jusqu'au haut de la strate, là où le bloc diffère.
                if (yy <= MAX_Y && yy >= s6.getMinBuildHeight() && !s6.getBlockState(p.set(xx, yy, zz)).is(bb.getBlock())) {
                    s6.setBlock(p, bb, 2); ec6++;
                }
            }
        }
        // Effectively final copies for the message lambda.
        final int a5 = ec5, a6 = ec6;
        HoleMod.LOGGER.info("[Hole] pont d'entree repose : {} blocs dans le Lacis, {} en S6", a5, a6);
        s.sendSuccess(() -> Component.literal("pont repose : " + a5 + " blocs S5, " + a6 + " blocs S6"), true);
        return 1;
    }

    // ────────────────────────────────────────────────────────────────────────────────────────────────────
    //  Enregistrement
    // ────────────────────────────────────────────────────────────────────────────────────────────────────

    public static void enregistrer(CommandDispatcher<CommandSourceStack> d) {
        // The permission level 2 requirement covers the whole hole subtree, tp included.
        RacineCommande.enregistrer(d, Commands.literal("fentetia_hole").then(Commands.literal("hole")
                .requires(s -> s.hasPermission(2))
                .then(TestsS6.ajouter(Commands.literal("strate6"))
                        .then(Commands.literal("apercu").executes(c -> lancer(c.getSource(), true)))
                        .then(Commands.literal("test").executes(c -> lancer(c.getSource(), false)))
                        // Repose les blocs du pont d'entrée dans les deux strates.
                        .then(Commands.literal("pont").executes(c -> reposerPont(c.getSource())))
                        .then(Commands.literal("carbunclo").executes(c -> TestCarbunclo.lancer(c.getSource()))))
                // Téléportation de banc, dans l'une ou l'autre strate.
                .then(Commands.literal("tp")
                        .then(Commands.literal("trou6").executes(c -> tp(c, false)))
                        .then(Commands.literal("s6").executes(c -> tp(c, true))))));
    }

    /**
     * {@code tp trou6} pose le joueur près du trou 6, dans la strate 5, et {@code tp s6} sur la corniche de
     * la strate 6, à 14 blocs du trou vers le centre. L'angle vient de la géométrie de l'île ; le joueur
     * est tourné vers le centre.
     */
    private static int tp(CommandContext<CommandSourceStack> c, boolean s6) {
        CommandSourceStack s = c.getSource();
        ServerPlayer p = s.getPlayer();
        TerrainStrate6 t = TerrainStrate6.actuel();
        if (p == null || t == null) { s.sendFailure(Component.literal("[Hole] tp : joueur ou ile absent")); return 0; }
        ServerLevel n = s6 ? Strates.strate6(s.getServer()) : Strates.strate5(s.getServer());
        if (n == null) { s.sendFailure(Component.literal("[Hole] tp : strate absente")); return 0; }
        double a = Math.atan2(t.centreZ - t.trouZ, t.centreX - t.trouX);
        double x, y, z;
        if (!s6) {
            // À 27 blocs du trou 6, on cherche la colonne hors trou et hors paroi la plus proche de l'axe
            // (24 pas de 15°, alternés des deux côtés) ; à défaut, le centre du trou.
            x = t.trouX + 0.5; z = t.trouZ + 0.5; y = t.corniche;
            for (int k = 0; k < 24; k++) {
                // Offsets alternate around the axis: k 0 gives 0°, k 1 gives -15°, k 2 gives +15°,
                // k 3 gives -30°, up to k 23 at -180°. The first usable column wins.
                double b = a + (k % 2 == 0 ? 1 : -1) * ((k + 1) / 2) * Math.PI / 12;
                // Mth.floor rather than a cast, so negative coordinates round down.
                int xx = Mth.floor(t.trouX + Math.cos(b) * 27), zz = Mth.floor(t.trouZ + Math.sin(b) * 27);
                TerrainStrate5.Fond f = t.t5.fond(xx, zz);
                if (f.trou6 || f.paroi) continue;
                x = xx + 0.5; z = zz + 0.5; y = libre(n, xx, f.sol + 1, zz);
                break;
            }
        } else {
            // Sur la corniche, à 14 blocs du trou vers le centre.
            x = t.trouX + Math.cos(a) * 14 + 0.5; z = t.trouZ + Math.sin(a) * 14 + 0.5;
            y = libre(n, Mth.floor(x), t.corniche + 1, Mth.floor(z));
        }
        // Minecraft yaw 0 faces +Z and -90 faces +X, so this turns the player along (cos a, sin
        // a). With the centre due +X of the hole, a is 0 and yaw is -90. The pitch of 20 looks
        // slightly down.
        float yaw = (float) Math.toDegrees(Math.atan2(-Math.cos(a), Math.sin(a)));
        p.teleportTo(n, x, y, z, yaw, 20);
        p.fallDistance = 0; // pas de dégâts de chute hérités
        String l = String.format(Locale.ROOT, "[Hole] tp %s : %.1f %.1f %.1f", s6 ? "s6" : "trou6", x, y, z);
        s.sendSuccess(() -> Component.literal(l), false);
        return 1;
    }

    /** Le premier y, à partir de y0 et sur 40 blocs, où deux blocs superposés n'ont pas de collision ;
     *  y0 sinon. */
    private static double libre(ServerLevel n, int x, int y0, int z) {
        for (int y = y0; y < y0 + 40; y++)
            if (n.getBlockState(new BlockPos(x, y, z)).getCollisionShape(n, new BlockPos(x, y, z)).isEmpty()
                    && n.getBlockState(new BlockPos(x, y + 1, z)).getCollisionShape(n, new BlockPos(x, y + 1, z)).isEmpty())
                return y;
        return y0;
    }

    private static int lancer(CommandSourceStack source, boolean apercu) {
        TerrainStrate6 t = TerrainStrate6.actuel();
        if (t == null) { source.sendFailure(Component.literal("[Hole] strate 6 : pas d'ile")); return 0; }
        // Fetched on the calling thread and captured by the worker.
        Registry<Biome> biomes = source.getServer().registryAccess().registryOrThrow(Registries.BIOME);
        String nom = apercu ? "apercu" : "test";
        source.sendSuccess(() -> Component.literal("[Hole] strate 6 " + nom + " en cours..."), false);
        Thread fil = new Thread(() -> {
            String bilan;
            try {
                // One folder per island seed, relative to the server's working directory.
                Path dossier = Path.of("apercu_strate6", Long.toString(t.ile.graine));
                bilan = apercu ? ecrire(t, biomes, dossier) : tester(t, biomes);
            } catch (Throwable e) {
                HoleMod.LOGGER.error("[Hole] strate 6 " + nom, e);
                bilan = "[Hole] strate 6 " + nom + " : ERREUR " + e;
            }
            String l = bilan;
            HoleMod.LOGGER.info(l);
            // The reply is handed back to the server thread.
            source.getServer().execute(() -> source.sendSuccess(() -> Component.literal(l), false));
        }, "fentetia_hole-strate6-" + nom);
        // A daemon thread, so an unfinished run does not hold the JVM open at shutdown.
        fil.setDaemon(true);
        fil.start();
        return 1;
    }

    // ────────────────────────────────────────────────────────────────────────────────────────────────────
    //  Chunks générés à la demande, hors du monde
    // ────────────────────────────────────────────────────────────────────────────────────────────────────

    private static final class Chunks {
        /**
         * A per-run cache filled by the stratum 5 or stratum 6 generator. It is a HashMap without
         * locking, and each instance is used by a single worker thread.
         */
        final Registry<Biome> biomes;
        final boolean s5;
        final Map<Long, ProtoChunk> faits = new HashMap<>();
        long nanos;
        int generes;
        Chunks(Registry<Biome> biomes, boolean s5) { this.biomes = biomes; this.s5 = s5; }

        /** N'importe quelle colonne demandée tombe dans son chunk, généré au besoin. */
        ProtoChunk de(int x, int z) {
            // The shift floors negative coordinates too: x -1 and x -16 fall in chunk -1, and x
            // -17 falls in chunk -2.
            long cle = ChunkPos.asLong(x >> 4, z >> 4);
            ProtoChunk deja = faits.get(cle);
            if (deja != null) return deja;
            // Cache borné : vidé en entier au-delà de 1500 chunks.
            if (faits.size() > 1500) faits.clear();
            ProtoChunk c = new ProtoChunk(new ChunkPos(x >> 4, z >> 4), UpgradeData.EMPTY, HAUTEURS, biomes, null);
            long t0 = System.nanoTime();
            if (s5) GenerateurStrate5.remplir(c); else GenerateurStrate6.remplir(c);
            nanos += System.nanoTime() - t0; generes++;
            faits.put(cle, c);
            return c;
        }

        BlockState bloc(int x, int y, int z) {
            // Outside -64..335 everything reads as air.
            if (y < MIN_Y || y > MAX_Y) return Blocks.AIR.defaultBlockState();
            return de(x, z).getBlockState(new BlockPos(x, y, z));
        }
    }

    // ────────────────────────────────────────────────────────────────────────────────────────────────────
    //  Rendu
    // ────────────────────────────────────────────────────────────────────────────────────────────────────

    private static int couleur(BlockState b) {
        // Crystals are matched first so that they keep their own tint. Unmatched blocks fall back
        // to their map colour, and air to near black.
        if (b.getBlock() instanceof CristalS6 c) return c.teinte;
        if (b.is(Strate6.ROCHE.get())) return 0x34313A;
        if (b.is(Blocks.COBBLED_DEEPSLATE)) return 0x44414A;
        if (b.is(Strate6.GOUTTELETTES.get())) return 0xC4C8D0;
        if (b.is(TerrainStrate6.nuage().getBlock())) return 0x55536A;
        if (b.is(Blocks.BEDROCK)) return 0x101010;
        if (b.is(Blocks.RAW_IRON_BLOCK)) return 0xC09A80;
        if (b.is(Blocks.RAW_COPPER_BLOCK)) return 0xB0643A;
        if (b.is(Blocks.RAW_GOLD_BLOCK)) return 0xE0B030;
        if (b.is(Blocks.WATER)) return 0x2050C0;
        return b.isAir() ? 0x07060A : b.getBlock().defaultMapColor().col;
    }

    /**
     * Scales each channel by f and clamps it to 0..255. For example, 0x6A6470 at 0.5 gives
     * 0x353238. Factors above 1 brighten until a channel saturates.
     */
    private static int ombre(int c, double f) {
        int r = (int) Math.min(255, Math.max(0, ((c >> 16) & 0xff) * f));
        int v = (int) Math.min(255, Math.max(0, ((c >> 8) & 0xff) * f));
        int b = (int) Math.min(255, Math.max(0, (c & 0xff) * f));
        return (r << 16) | (v << 8) | b;
    }

    private static BufferedImage plan(TerrainStrate6 t, int cote, int n) {
        BufferedImage im = new BufferedImage(n, n, BufferedImage.TYPE_INT_RGB);
        // Blocks per pixel, sampled at pixel centres. plan(t, 1000, 1000) maps one block to each
        // pixel.
        double pas = cote / (double) n;
        int x0 = t.centreX - cote / 2, z0 = t.centreZ - cote / 2;
        for (int j = 0; j < n; j++) for (int i = 0; i < n; i++) {
            TerrainStrate6.Fond f = t.fond(Mth.floor(x0 + (i + 0.5) * pas), Mth.floor(z0 + (j + 0.5) * pas));
            int col;
            if (f.cheminee) col = 0x8080A0;
            else if (f.trou7) col = 0x000000;
            else if (f.paroi) col = 0x1A181E;
            else {
                // Brightness follows ground height: sol -10 gives 0.3, sol 100 gives 0.75, and sol
                // 210 or more gives 1.2.
                double k = 0.3 + 0.9 * Mth.clamp((f.sol + 10) / 220.0, 0, 1);
                col = ombre(f.palier ? 0x8A7A9A : 0x6A6470, k);
            }
            im.setRGB(i, j, col);
        }
        // Les cristaux par-dessus, en couleur franche (blanc pour les marches).
        for (TerrainStrate6.Forme fo : t.formes) if (fo instanceof TerrainStrate6.Cristal c) {
            int col = c.marche ? 0xFFFFFF : Strate6.TEINTES[c.couleur];
            // Takes about two samples per block of crystal length. max(1, lg) caps the step at 0.5
            // for short crystals.
            for (double u = 0; u <= 1; u += 0.5 / Math.max(1, c.lg)) {
                int i = (int) ((c.ax + (c.bx - c.ax) * u - x0) / pas);
                int j = (int) ((c.az + (c.bz - c.az) * u - z0) / pas);
                if (i >= 0 && j >= 0 && i < n && j < n) im.setRGB(i, j, col);
            }
        }
        return im;
    }

    private static BufferedImage coupe(Chunks c, int ax, int az, int bx, int bz) {
        // One pixel per block along the line, with row 0 being MAX_Y. Endpoints less than one
        // block apart give width 0, which BufferedImage rejects with an exception caught by the
        // worker.
        int n = (int) Math.hypot(bx - ax, bz - az);
        BufferedImage im = new BufferedImage(n, HAUTEUR, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < n; i++) {
            double u = i / (double) n;
            int x = Mth.floor(ax + (bx - ax) * u);
            int z = Mth.floor(az + (bz - az) * u);
            for (int y = MIN_Y; y <= MAX_Y; y++) im.setRGB(i, MAX_Y - y, couleur(c.bloc(x, y, z)));
        }
        return im;
    }

    private static BufferedImage iso(TerrainStrate6 t, Chunks c, int cx, int cz, int cote, int yBas, int yHaut) {
        int x0 = cx - cote / 2, z0 = cz - cote / 2;
        // For the hole 7 view (cote 60, y -64 to 120) this gives 248 by 496 pixels.
        int w = 4 * cote + 8, h = 2 * cote + 2 * (yHaut - yBas) + 8;
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int j = 0; j < h; j++) for (int i = 0; i < w; i++) im.setRGB(i, j, 0x06050A);
        // Algorithme du peintre : de l'arrière (x + z petit) vers l'avant, chaque colonne de bas en haut.
        for (int s = 0; s <= 2 * (cote - 1); s++) for (int dx = Math.max(0, s - cote + 1); dx <= Math.min(cote - 1, s); dx++) {
            int dz = s - dx;
            int x = x0 + dx, z = z0 + dz;
            TerrainStrate6.Fond f = t.fond(x, z);
            // Starts no lower than yBas and skips deeply buried rock, beginning at the lower of
            // sol - 1 and plafond - 40.
            int yMin = Math.max(yBas, Math.min(f.sol - 1, f.plafond - 40));
            for (int y = yMin; y <= yHaut; y++) {
                BlockState b = c.bloc(x, y, z);
                if (b.isAir()) continue;
                boolean speciale = b.getBlock() instanceof CristalS6 || b.is(Strate6.GOUTTELETTES.get()) || b.is(TerrainStrate6.nuage().getBlock());
                // Coupe au plafond : au-dessus, seuls les cristaux, les gouttelettes et le nuage (celui-ci
                // jusqu'à noeudHaut + 6) restent dessinés.
                if (!speciale && y >= f.plafond) continue;
                if (y >= f.plafond && b.is(TerrainStrate6.nuage().getBlock()) && y > t.noeudHaut + 6) continue;
                int col = couleur(b);
                boolean dessusLibre = y + 1 > yHaut || c.bloc(x, y + 1, z).isAir();
                // dx - dz spans -(cote-1)..cote-1, so sx runs from 4 to 4·cote. With the 4-pixel
                // diamond it stays under w. sy peaks at 2·cote + 2·(yHaut - yBas), and with 3 more
                // rows it stays under h.
                int sx = (dx - dz) * 2 + 2 * cote + 2;
                int sy = (dx + dz) + (yHaut - y) * 2 + 2;
                // Runs from 0.5 at yBas to 1.0 at yHaut. max(1, ...) avoids dividing by zero when
                // both are equal.
                double lum = 0.5 + 0.5 * (y - yBas) / Math.max(1, yHaut - yBas); // la hauteur se lit
                // Crystals stay at full brightness whatever their height.
                if (b.getBlock() instanceof CristalS6) lum = 1.0;
                int top = ombre(col, (dessusLibre ? 1.15 : 0.9) * lum);
                int gauche = ombre(col, 0.72 * lum);
                int droite = ombre(col, 0.55 * lum);
                // Losange 4 de large : 2 lignes de dessus, 2 lignes de côtés.
                for (int k = 0; k < 4; k++) {
                    put(im, sx + k, sy, top);
                    put(im, sx + k, sy + 1, top);
                    put(im, sx + k, sy + 2, k < 2 ? gauche : droite);
                    put(im, sx + k, sy + 3, k < 2 ? gauche : droite);
                }
            }
        }
        return im;
    }

    private static void put(BufferedImage im, int x, int y, int c) {
        if (x < 0 || y < 0 || x >= im.getWidth() || y >= im.getHeight()) return;
        im.setRGB(x, y, c);
    }

    private static String ecrire(TerrainStrate6 t, Registry<Biome> biomes, Path dossier) throws IOException {
        Files.createDirectories(dossier);
        Chunks c = new Chunks(biomes, false);
        ImageIO.write(plan(t, 1000, 1000), "png", dossier.resolve("plan.png").toFile());
        // Coupe le long de l'axe trou 6 → centre, de 120 blocs avant le trou à 30 blocs au-delà du bord.
        double a = Math.atan2(t.centreZ - t.trouZ, t.centreX - t.trouX);
        // The far end lies past the island edge on the side opposite the hole, rayon(a) + 30 from
        // the centre along a.
        int ex = Mth.floor(t.centreX + Math.cos(a) * (t.rayon(a) + 30));
        int ez = Mth.floor(t.centreZ + Math.sin(a) * (t.rayon(a) + 30));
        int sx = Mth.floor(t.trouX - Math.cos(a) * 120), sz = Mth.floor(t.trouZ - Math.sin(a) * 120);
        ImageIO.write(coupe(c, sx, sz, ex, ez), "png", dossier.resolve("coupe_axe.png").toFile());
        ImageIO.write(iso(t, c, t.trouX, t.trouZ, 120, t.corniche - 110, 295), "png", dossier.resolve("iso_arrivee.png").toFile());
        // Vue de la descente, au tiers du chemin du trou 6 vers le centre.
        TerrainStrate6.Palier m = new TerrainStrate6.Palier((t.trouX * 2 + t.centreX) / 3.0, (t.trouZ * 2 + t.centreZ) / 3.0, 80, 0);
        ImageIO.write(iso(t, c, Mth.floor(m.x()), Mth.floor(m.z()), 200, -2, t.corniche + 30), "png", dossier.resolve("iso_descente.png").toFile());
        ImageIO.write(iso(t, c, t.centreX, t.centreZ, 200, -20, 240), "png", dossier.resolve("iso_centre.png").toFile());
        // Le trou 7, en carré serré, du bas de la strate jusqu'à y 120.
        ImageIO.write(iso(t, c, t.trou7X, t.trou7Z, 60, -64, 120), "png", dossier.resolve("iso_trou7.png").toFile());
        return String.format(Locale.ROOT,
                "[Hole] strate 6 apercu : %s (centre %d %d, trou 6 %d %d, corniche %d, trou 7 %d %d, %d paliers, %d chunks, %.1f ms/chunk)",
                dossier.toAbsolutePath(), t.centreX, t.centreZ, t.trouX, t.trouZ, t.corniche, t.trou7X, t.trou7Z,
                t.paliers.size(), c.generes, c.nanos / 1e6 / Math.max(1, c.generes));
    }

    // ────────────────────────────────────────────────────────────────────────────────────────────────────
    //  Le test
    // ────────────────────────────────────────────────────────────────────────────────────────────────────

    private static boolean passable(BlockState b) { return b.isAir() || b.is(Strate6.GOUTTELETTES.get()); }
    /**
     * Cloud and water are neither passable nor a support.
     */
    private static boolean appui(BlockState b) { return !passable(b) && !b.is(TerrainStrate6.nuage().getBlock()) && !b.is(Blocks.WATER); }

    private static String tester(TerrainStrate6 t, Registry<Biome> biomes) {
        Chunks c6 = new Chunks(biomes, false);
        Chunks c5 = new Chunks(biomes, true);
        List<String> erreurs = new ArrayList<>();
        List<String> notes = new ArrayList<>();

        // 1. La bande y 292..335 autour du trou 6 reproduit le Lacis translaté de -356.
        int diff = 0, vus = 0;
        for (int k = 0; k < 40; k++) {
            // Columns come from u with two different xor'd seeds for x and z. Each column compares
            // 44 levels, so vus ends at 1760.
            int x = t.trouX - 60 + (int) (TerrainStrate6.u(t.graine ^ 0x7e57L, k) * 120);
            int z = t.trouZ - 60 + (int) (TerrainStrate6.u(t.graine ^ 0x7e58L, k) * 120);
            for (int y = 292; y <= 335; y++) {
                vus++;
                // Compared by block, so differing states of the same block pass.
                if (c6.bloc(x, y, z).getBlock() != c5.bloc(x, y - 356, z).getBlock()) diff++;
            }
        }
        if (diff > 0) erreurs.add("bande differente du Lacis : " + diff + "/" + vus);

        // 2. La cheminée du trou 6 n'est encombrée que de nuage ou de cristaux.
        int bouche = 0;
        for (int y = 291; y > t.noeudHaut; y--) {
            BlockState b = c6.bloc(t.trouX, y, t.trouZ);
            if (!b.isAir() && !b.is(TerrainStrate6.nuage().getBlock()) && !(b.getBlock() instanceof CristalS6)) bouche++;
        }
        if (bouche > 0) erreurs.add("cheminee bouchee : " + bouche);
        // Le trou 6 du Lacis est du nuage au bas de la strate 5.
        if (!c5.bloc(t.trouX, MIN_Y, t.trouZ).is(TerrainStrate6.nuage().getBlock()))
            erreurs.add("trou 6 du Lacis non nuageux a MIN_Y : " + c5.bloc(t.trouX, MIN_Y, t.trouZ));

        // 3. La corniche fait le tour entier (un anneau d'appuis).
        int pleine = 0;
        // 16 points, one every 22.5°, at radius 20 on the ledge level. Up to two may miss a
        // support.
        for (int k = 0; k < 16; k++) {
            double a = k * Math.PI / 8;
            if (appui(c6.bloc(Mth.floor(t.trouX + Math.cos(a) * 20), t.corniche, Mth.floor(t.trouZ + Math.sin(a) * 20)))) pleine++;
        }
        if (pleine < 14) erreurs.add("corniche trouee : " + pleine + "/16");

        // 4. Recherche d'une route à pied depuis la corniche ; le résultat n'est qu'une note.
        int[] fin = descendre(t, c6);
        if (fin == null) notes.add("pas de route a pied trouvee (chute <= " + CHUTE + ") : a chacun sa solution");
        else notes.add(String.format(Locale.ROOT, "descente jusqu'a %d %d %d (%d cases)", fin[0], fin[1], fin[2], fin[3]));

        // 5. Pas d'eau sous la bande dans les chunks générés (une colonne sur trois dans chaque sens).
        int eau = 0;
        // Only chunks still in the cache are scanned, so any dropped by a clear past 1500 are
        // skipped. dx and dz take 0, 3, ..., 15, six values each, giving 36 columns per chunk from
        // y -64 up to 291.
        for (ProtoChunk ch : c6.faits.values()) {
            int x0 = ch.getPos().getMinBlockX(), z0 = ch.getPos().getMinBlockZ();
            for (int dx = 0; dx < 16; dx += 3) for (int dz = 0; dz < 16; dz += 3) for (int y = MIN_Y; y < 292; y++)
                if (ch.getBlockState(new BlockPos(x0 + dx, y, z0 + dz)).is(Blocks.WATER)) eau++;
        }
        if (eau > 0) erreurs.add("eau sous la bande : " + eau);

        // 5 bis. Le trou 7 : nuage à y -64 et -36, air à y 8.
        if (!c6.bloc(t.trou7X, -64, t.trou7Z).is(TerrainStrate6.nuage().getBlock())
                || !c6.bloc(t.trou7X, -36, t.trou7Z).is(TerrainStrate6.nuage().getBlock())
                || !c6.bloc(t.trou7X, 8, t.trou7Z).isAir())
            erreurs.add("trou 7 absent ou mal bouche");

        // 6. Les cristaux : six couleurs, aucun pendu droit, pente des marches.
        Set<Integer> couleurs = new HashSet<>();
        int pendus = 0; double penteMax = 0;
        int nCristaux = 0;
        for (TerrainStrate6.Forme fo : t.formes) if (fo instanceof TerrainStrate6.Cristal c) {
            nCristaux++;
            couleurs.add(c.couleur);
            if (c.by < c.ay && c.inclinaison() < 25) pendus++; // pointe en bas, presque verticale
            // Drop divided by horizontal length, with the length floored at 1. The 1.05 limit is
            // about 46°.
            if (c.marche) penteMax = Math.max(penteMax, (c.ay - c.by) / Math.max(1, Math.hypot(c.bx - c.ax, c.bz - c.az)));
        }
        // Le pont d'entrée : au moins deux tronçons, montant jusqu'à y 337 au moins.
        double hautPont = 0;
        for (TerrainStrate6.Cristal c : t.descente) hautPont = Math.max(hautPont, c.ay);
        if (t.descente.size() < 2 || hautPont < 337) erreurs.add(String.format(Locale.ROOT, "pont d'entree : %d troncon(s), haut %.0f", t.descente.size(), hautPont));
        // Points du pont : au-dessus de la bande, cristal dans le Lacis ; dans la bande, cristal en S5 et
        // en S6 ; en dessous, jusqu'à noeudHaut, cristal en S6.
        int communs = 0, manque = 0, auDessus = 0;
        for (TerrainStrate6.Cristal c : t.descente) {
            // Nine points at eighths of the segment. On a pointe, the tip (f = 1) is left out, and on
            // the top segment its upper end (f = 0, at hautPont): no segment overlaps that flat end, so
            // the block holding it is crystal only when the block's centre falls inside the end.
            for (int q = c.ay == hautPont ? 1 : 0; q <= (c.pointe ? 7 : 8); q++) {
                double f = q / 8.0;
                int x = Mth.floor(c.ax + (c.bx - c.ax) * f), y = Mth.floor(c.ay + (c.by - c.ay) * f), z = Mth.floor(c.az + (c.bz - c.az) * f);
                boolean dans5 = c5.bloc(x, y - 356, z).getBlock() instanceof CristalS6;
                if (y > 335) {
                    auDessus += dans5 ? 1 : 0; manque += dans5 ? 0 : 1;
                } else if (y >= 292) {
                    boolean dans6 = c6.bloc(x, y, z).getBlock() instanceof CristalS6;
                    if (dans5 && dans6) communs++; else manque++;
                } else if (y > t.noeudHaut && !(c6.bloc(x, y, z).getBlock() instanceof CristalS6)) manque++;
            }
        }
        if (communs < 10 || auDessus < 3 || manque > 0)
            erreurs.add("pont S5/S6 discontinu : " + communs + " communs, " + auDessus + " dans le Lacis, " + manque + " manquants");
        // L'aiguille doit émerger du nuage du Lacis : des points cristal au-dessus de y5 -42, un sommet
        // au moins à -14.
        int emerge = 0, sommet5 = Integer.MIN_VALUE;
        // 41 samples per segment. A y5 above -42 counts as out of the Lacis cloud.
        for (TerrainStrate6.Cristal c : t.descente) for (int q = 0; q <= 40; q++) {
            double f = q / 40.0;
            int x = Mth.floor(c.ax + (c.bx - c.ax) * f), y5 = Mth.floor(c.ay + (c.by - c.ay) * f) - 356, z = Mth.floor(c.az + (c.bz - c.az) * f);
            if (y5 > -42 && c5.bloc(x, y5, z).getBlock() instanceof CristalS6) { emerge++; sommet5 = Math.max(sommet5, y5); }
        }
        if (emerge < 15 || sommet5 < -14) erreurs.add("aiguille invisible depuis le Lacis : " + emerge + " points hors nuage, sommet S5 y " + sommet5);
        notes.add("aiguille dans le Lacis : " + emerge + " points hors du nuage, sommet S5 y " + sommet5);
        notes.add("pont S5/S6 : " + communs + " points communs, " + auDessus + " au-dessus de la bande");
        // Pas de nuage sous la voûte autour du trou 6 (sondé tous les 2 blocs, 30 blocs autour).
        int mur = 0;
        // 31 by 31 columns, every other block within 30 of the hole. Each is scanned from sol + 1
        // to 14 below the ceiling, and never reaches 292.
        for (int dx = -30; dx <= 30; dx += 2) for (int dz = -30; dz <= 30; dz += 2) {
            TerrainStrate6.Fond fo = t.fond(t.trouX + dx, t.trouZ + dz);
            for (int y = fo.sol + 1; y < Math.min(fo.plafond - 14, 292); y++)
                if (c6.bloc(t.trouX + dx, y, t.trouZ + dz).is(TerrainStrate6.nuage().getBlock())) mur++;
        }
        if (mur > 0) erreurs.add("nuage descendu sous la voute (mur) : " + mur);
        // Une seule chaîne de paliers attendue.
        if (t.paliers.size() != 1) erreurs.add("chaine de paliers posee : " + t.paliers.size());
        if (couleurs.size() < 6) erreurs.add("couleurs : " + couleurs.size() + "/6");
        if (pendus > 0) erreurs.add("cristaux pendus droit : " + pendus);
        if (penteMax > 1.05) erreurs.add(String.format(Locale.ROOT, "descente trop raide : pente %.2f", penteMax));
        notes.add(String.format(Locale.ROOT, "pente max %.2f (%.0f deg), %d paliers, %d cristaux, %d formes",
                penteMax, Math.toDegrees(Math.atan(penteMax)), t.paliers.size(), nCristaux, t.formes.size()));

        // 7. Temps moyen de génération d'un chunk, au plus 400 ms.
        double ms = c6.nanos / 1e6 / Math.max(1, c6.generes);
        notes.add(String.format(Locale.ROOT, "%.1f ms/chunk (%d chunks)", ms, c6.generes));
        if (ms > 400) erreurs.add(String.format(Locale.ROOT, "generation lente : %.1f ms/chunk", ms));

        // Errors appear as a bracketed list, and the notes follow in both cases.
        return (erreurs.isEmpty() ? "[Hole] strate 6 test OK : " : "[Hole] strate 6 test ECHEC : " + erreurs + " ; ")
                + String.join(", ", notes);
    }

    /** Recherche en meilleur d'abord (le y le plus bas d'abord) parmi les positions debout du joueur
     *  (pas, sauts de 2 à 4, chute ≤ {@link #CHUTE}), depuis la corniche jusqu'au sol hors palier.
     *  Retourne {x, y, z, positions explorées} ou null. */
    private static int[] descendre(TerrainStrate6 t, Chunks c) {
        int sx = t.trouX, sz = t.trouZ;
        double a = Math.atan2(t.centreZ - t.trouZ, t.centreX - t.trouX);
        sx += (int) (Math.cos(a) * 14); sz += (int) (Math.sin(a) * 14); // à 14 blocs du trou, vers le centre
        int sy = t.corniche + 1;
        while (sy < t.corniche + 30 && !(passable(c.bloc(sx, sy, sz)) && passable(c.bloc(sx, sy + 1, sz)) && appui(c.bloc(sx, sy - 1, sz)))) sy++;
        // The lowest y is polled first, so the search drives downward greedily. The first arrival
        // found need not be the shortest route.
        PriorityQueue<long[]> file = new PriorityQueue<>((p, q) -> Long.compare(p[1], q[1]));
        Set<Long> vus = new HashSet<>();
        file.add(new long[] {sx, sy, sz});
        // A position enters the queue at most once, because it is recorded when queued, not when
        // polled.
        vus.add(BlockPos.asLong(sx, sy, sz));
        int[][] dirs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        int n = 0;
        // Gives up after 3,000,000 polled positions and returns null, as when the queue empties.
        while (!file.isEmpty() && n < 3_000_000) {
            long[] p = file.poll();
            n++;
            int x = (int) p[0], y = (int) p[1], z = (int) p[2];
            TerrainStrate6.Fond f = t.fond(x, z);
            // Arrivée : hors palier, au niveau du sol, sous y 100.
            if (!f.palier && y - 1 <= f.sol + 1 && y < 100) return new int[] {x, y, z, n};
            for (int[] d : dirs) {
                // Place libre au-dessus de la tête : nécessaire pour monter ou sauter.
                boolean tete = passable(c.bloc(x, y + 2, z));
                // Pas d'un bloc d'abord, puis sauts de 2 à 4.
                for (int saut = 1; saut <= 4; saut++) {
                    int nx = x + d[0] * saut, nz = z + d[1] * saut;
                    // Un saut de 2+ traverse le vide : le corps et la tête doivent passer libres.
                    if (saut > 1) {
                        // Only the column just before the landing is checked here. Nearer columns
                        // were checked by the shorter jumps, and a blocked one has already ended
                        // the loop.
                        int mx = x + d[0] * (saut - 1), mz = z + d[1] * (saut - 1);
                        if (!tete || !passable(c.bloc(mx, y, mz)) || !passable(c.bloc(mx, y + 1, mz)) || !passable(c.bloc(mx, y + 2, mz))) break;
                    }
                    // La case d'arrivée, du plus haut (montée d'un bloc pour les pas et sauts courts) au
                    // plus bas, jusqu'à CHUTE blocs sous le départ.
                    boolean pose = false;
                    // Steps and 2-block jumps may land one block higher; 3- and 4-block jumps land
                    // level or lower.
                    for (int dy = (saut <= 2 ? 1 : 0); dy >= -CHUTE; dy--) {
                        int ny = y + dy;
                        if (!passable(c.bloc(nx, ny + 1, nz))) { if (dy == 1) continue; break; } // tête bloquée
                        if (passable(c.bloc(nx, ny, nz)) && appui(c.bloc(nx, ny - 1, nz))
                                && (dy < 1 || tete)) { // monter demande la tête libre
                            if (vus.add(BlockPos.asLong(nx, ny, nz))) file.add(new long[] {nx, ny, nz});
                            pose = true; break;
                        }
                        if (dy == 1 && !passable(c.bloc(nx, ny, nz))) continue; // marche impossible, on essaie plus bas
                        if (dy <= 0 && !passable(c.bloc(nx, ny, nz))) break; // corps dans le sol
                    }
                    // Longer jumps are tried only where a single step fails. A landed 2-block jump
                    // still lets 3 and 4 be tried.
                    if (pose && saut == 1) break; // un simple pas suffit dans cette direction
                }
            }
        }
        return null;
    }
}
