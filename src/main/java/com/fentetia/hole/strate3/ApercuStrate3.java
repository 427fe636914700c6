/*
 * Provides four admin diagnostics for the third stratum: image previews, a terrain check, an
 * egg-wish check and a plain-fauna check handed off to TestFaunePlaine. The preview and terrain
 * check read the current TerrainStrate3 on the command thread. They then work on a daemon thread,
 * generating ProtoChunks in memory through a Chunks cache that GenerateurStrate3.remplir fills,
 * and post their report back through the server's executor. The preview writes PNG files into a
 * folder named after the island seed, then runs the same checks as the test and saves that text
 * beside the images. The egg check runs directly on the command thread: it parses sample wishes
 * with CreationDesir, then spawns two cows and one echo and discards them.
 */
package com.fentetia.hole.strate3;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.RacineCommande;
import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.faune.plaine.TestFaunePlaine;
import com.fentetia.hole.oeuf.CreationDesir;
import com.fentetia.hole.oeuf.EchoOrgueil;
import com.fentetia.hole.oeuf.OeufsDesir;
import com.fentetia.hole.oeuf.Palier;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate3.flore.ArbresPlaine;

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
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Outils de la strate 3 : {@code /fentetia_hole hole strate3 apercu} ecrit des images PNG
 * (dessus, carte, trou 4, etang, coupe, colossier, lande, bois clair) et un bilan,
 * {@code /fentetia_hole hole strate3 test} verifie le terrain genere en memoire,
 * {@code oeuf} les souhaits et les naissances de l'oeuf, {@code faune} la faune de la plaine.
 *
 * <p>Les chunks sont generes en memoire et les calculs tournent sur un fil a part.
 */
public final class ApercuStrate3 {

    /** Hauteurs des chunks generes en memoire : a partir de -64, sur 400 blocs. */
    private static final int MIN_Y = -64;
    private static final int HAUTEUR = 400;
    /**
     * Shared by every in-memory ProtoChunk, so valid block heights run from -64 to 335; coupe
     * draws exactly HAUTEUR rows to match.
     */
    private static final LevelHeightAccessor HAUTEURS = LevelHeightAccessor.create(MIN_Y, HAUTEUR);

    /**
     * Only static members, so the class is never instantiated.
     */
    private ApercuStrate3() {
    }

    /**
     * The permission-level-2 requirement sits on the "hole" node, so all four strate3 subcommands
     * inherit it. apercu and test share lancer and differ only in its boolean flag.
     */
    public static void enregistrer(CommandDispatcher<CommandSourceStack> d) {
        RacineCommande.enregistrer(d, Commands.literal("fentetia_hole")
                .then(Commands.literal("hole").requires(s -> s.hasPermission(2))
                        .then(Commands.literal("strate3")
                                .then(Commands.literal("apercu").executes(ctx -> lancer(ctx, true)))
                                .then(Commands.literal("test").executes(ctx -> lancer(ctx, false)))
                                .then(Commands.literal("oeuf").executes(ApercuStrate3::testerOeuf))
                                .then(Commands.literal("faune").executes(
                                        ctx -> TestFaunePlaine.lancer(ctx.getSource()))))));
    }

    /** Diagnostic des souhaits et des naissances de l'oeuf a la strate 3. */
    private static int testerOeuf(CommandContext<CommandSourceStack> ctx) {
        // Throwable is caught so that any error, including one raised while spawning entities,
        // becomes a failure message and a return of 0 instead of escaping the dispatcher.
        try {
            return testerOeufSur(ctx);
        } catch (Throwable e) {
            HoleMod.LOGGER.error("[Hole] strate 3 oeuf", e);
            ctx.getSource().sendFailure(Component.literal("[Hole] strate 3 oeuf : ERREUR " + e));
            return 0;
        }
    }

    /**
     * Returns 1 only when every wish matched its expected prefix, stratum 2 refused the cow, and
     * both births checked out.
     */
    private static int testerOeufSur(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        // Les souhaits se lisent dans la strate 3 (a defaut, dans le monde de la source).
        ServerLevel s3 = source.getServer().getLevel(Strates.STRATE_3);
        // If the stratum 3 level is not loaded, wishes are read in the source's level, and the
        // births below happen there too.
        ServerLevel n = s3 != null ? s3 : source.getLevel();
        Palier p3 = Palier.STRATE_3;
        // Resultat attendu de chaque souhait : null (sans effet) ou le debut du resume de la decision.
        String[][] cas = {
                {"soigne moi", "soin"},
                {"arrete mon saignement", "soin"},
                {"heal me please", "soin"},
                {"une potion de soin", "null"},
                {"une vache", "creature minecraft:cow"},
                {"trois moutons", "creature minecraft:sheep x3"},
                {"two cats", "creature minecraft:cat x2"},
                {"un loup apprivoise", "creature minecraft:wolf"},
                {"un zombie", "creature minecraft:zombie"},
                {"un mimoroche", "creature fentetia_hole:hole_mimoroche"},
                {"cinq poulets", "avidite"},
                {"le dragon de l ender", "arrogance"},
                {"un wither", "arrogance"},
                {"the warden", "arrogance"},
                {"un golem de fer", "arrogance"},
                {"un ravageur", "arrogance"},
                {"un zombie pacifique", "arrogance"},
                {"a friendly creeper", "arrogance"},
                {"un mouton feroce", "arrogance"},
                {"une vache geante", "arrogance"},
                {"l arpenteur", "arrogance"},
                // les objets et matieres tires d'une creature ne donnent rien
                {"du cuir de vache", "null"},
                {"un oeuf d apparition de vache", "null"},
                {"de la viande de mouton", "null"},
                {"un diamant", "null"},
                // une transformation du terrain ne donne rien
                {"change la pierre en herbe", "null"},
        };
        // Each failure keeps the wish, the actual summary and the expected prefix, so the final
        // message shows exactly which cases diverged.
        List<String> err = new ArrayList<>();
        int ok = 0;
        for (String[] c : cas) {
            // A null decision is turned into the literal "null", so wishes that should have no
            // effect go through the same prefix comparison.
            var d = CreationDesir.lire(c[0], p3, n);
            String r = d == null ? "null" : d.resume();
            // The comparison is by prefix, so "creature minecraft:cow" also accepts a summary that
            // continues past it, for example one with a count suffix.
            if (r.startsWith(c[1])) {
                ok++;
            } else {
                err.add("\"" + c[0] + "\" -> " + r + " (attendu " + c[1] + ")");
            }
        }
        // au palier 2, une vache ne doit pas naitre
        if (CreationDesir.lire("une vache", Palier.STRATE_2, n) != null) {
            // The same wish that succeeds at stratum 3 must give no decision at stratum 2. That is
            // the only check on tier gating here.
            err.add("palier 2 fait naitre une vache");
        }
        // naissance : 2 vaches et un echo qui apparaissent (et sont retires aussitot)
        Vec3 o = source.getPosition();
        // Births are moved to the first kept pond only when stratum 3 is loaded and the terrain
        // has ponds. Otherwise they happen at the source's position.
        TerrainStrate3 t3 = TerrainStrate3.actuel();
        if (s3 != null && t3 != null && !t3.etangs().isEmpty()) {
            int[] e = t3.etangs().get(0);
            // Loads the chunk first so the height lookup below reads real terrain. The shift turns
            // block coordinates into chunk coordinates with flooring, e.g. -17 >> 4 = -2.
            n.getChunk(e[0] >> 4, e[1] >> 4);
            // The spawn point is the surface height at the pond's column, ignoring leaves, centred
            // on the block with +0.5.
            int y = n.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, e[0], e[1]);
            o = new Vec3(e[0] + 0.5, y, e[1] + 0.5);
        }
        List<Mob> vaches = CreationDesir.creer(n, EntityType.COW, 2, o, null);
        List<EchoOrgueil> echos = CreationDesir.echos(n, 1, o, null);
        // Success means exactly two living cows and exactly one living echo whose maximum health
        // is 50.
        boolean vOk = vaches.size() == 2 && vaches.stream().allMatch(Entity::isAlive);
        boolean eOk = echos.size() == 1 && echos.get(0).isAlive() && echos.get(0).getMaxHealth() == 50f;
        if (!vOk) {
            err.add("naissance des vaches : " + vaches.size());
        }
        if (!eOk) {
            err.add("naissance de l'echo : " + echos.size());
        }
        // Entities are discarded whether or not the checks passed, so the diagnostic leaves
        // nothing in the world.
        vaches.forEach(Entity::discard);
        echos.forEach(Entity::discard);
        // Locale.ROOT keeps the formatting independent of the server's locale. Errors are appended
        // joined by " | " only when there are some.
        String m = String.format(Locale.ROOT,
                "[Hole] strate 3 oeuf : %s ; souhaits %d/%d ; naissances vaches %s echo %s%s",
                err.isEmpty() ? "OK" : "ERREURS", ok, cas.length,
                vOk ? "ok" : "KO", eOk ? "ok" : "KO",
                err.isEmpty() ? "" : " ; " + String.join(" | ", err));
        HoleMod.LOGGER.info(m);
        source.sendSuccess(() -> Component.literal(m), false);
        return err.isEmpty() ? 1 : 0;
    }

    /**
     * The terrain snapshot and biome registry are read here, on the command thread, and captured
     * by the worker. The command returns 1 as soon as the thread starts, before any result exists.
     */
    private static int lancer(CommandContext<CommandSourceStack> ctx, boolean apercu) {
        CommandSourceStack source = ctx.getSource();
        TerrainStrate3 t = TerrainStrate3.actuel();
        // Without a current terrain there is nothing to generate, so the command fails at once and
        // starts no thread.
        if (t == null) {
            source.sendFailure(Component.literal("[Hole] strate 3 : pas d'ile"));
            return 0;
        }
        Registry<Biome> biomes = source.getServer().registryAccess().registryOrThrow(Registries.BIOME);
        String nom = apercu ? "apercu" : "test";
        source.sendSuccess(() -> Component.literal("[Hole] strate 3 " + nom + " en cours..."),
                false);
        Thread fil = new Thread(() -> {
            String bilan;
            try {
                // Relative to the server's working directory, one folder per island seed, so
                // rerunning on the same seed overwrites the earlier files.
                Path dossier = Path.of("apercu_strate3", Long.toString(t.ile.graine));
                bilan = apercu ? ecrire(t, biomes, dossier) : tester(t, biomes);
            } catch (Throwable e) {
                HoleMod.LOGGER.error("[Hole] strate 3 " + nom, e);
                bilan = "[Hole] strate 3 " + nom + " : ERREUR " + e;
            }
            String l = bilan;
            HoleMod.LOGGER.info(l);
            // Chat messages are posted back to the server thread through execute instead of being
            // sent from the worker thread.
            source.getServer().execute(() -> source.sendSuccess(() -> Component.literal(l), false));
        }, "fentetia_hole-strate3-" + nom);
        // Daemon, so a long preview does not keep the JVM alive at shutdown.
        fil.setDaemon(true);
        fil.start();
        return 1;
    }

    // ---------- images ----------

    /** Chunks generes en memoire, gardes en cache (vide au-dela de 1500 chunks). */
    private static final class Chunks {
        /**
         * Passed to each new ProtoChunk as its biome registry.
         */
        final Registry<Biome> biomes;
        /**
         * Keyed by ChunkPos.asLong. The map is not synchronized, and each run builds its own
         * instance on its own thread.
         */
        final Map<Long, ProtoChunk> faits = new HashMap<>();

        Chunks(Registry<Biome> biomes) {
            this.biomes = biomes;
        }

        /**
         * Takes block coordinates. The arithmetic shift floors for negatives, so x = -1 falls in
         * chunk -1, not 0.
         */
        ProtoChunk de(int x, int z) {
            int cx = x >> 4;
            int cz = z >> 4;
            long cle = ChunkPos.asLong(cx, cz);
            ProtoChunk deja = faits.get(cle);
            if (deja != null) {
                return deja;
            }
            // When the cache passes 1500 entries it is emptied all at once before the new chunk is
            // added. Evicted chunks are simply regenerated if asked for again.
            if (faits.size() > 1500) {
                faits.clear();
            }
            ProtoChunk c = new ProtoChunk(new ChunkPos(cx, cz), UpgradeData.EMPTY, HAUTEURS, biomes, null);
            // Fills the chunk with stratum 3 terrain entirely in memory. Nothing is attached to a
            // level.
            GenerateurStrate3.remplir(c);
            faits.put(cle, c);
            return c;
        }

        BlockState bloc(int x, int y, int z) {
            // Uses world block coordinates directly. The chunk is found from x and z.
            return de(x, z).getBlockState(new BlockPos(x, y, z));
        }
    }

    /**
     * Water gets a fixed blue. Blocks whose map colour is NONE, such as air, become near-black
     * 0x101018.
     */
    private static int couleur(BlockState b) {
        if (b.is(Blocks.WATER)) {
            return 0x3F8FC0;
        }
        MapColor m = b.getBlock().defaultMapColor();
        return m == MapColor.NONE ? 0x101018 : m.col;
    }

    /**
     * Scales each RGB channel by f and clamps it to 0..255. Example: 0x7DB850 with f = 1.2 gives R
     * 150, G 220 (220.8 truncated), B 96.
     */
    private static int ombre(int c, double f) {
        int r = (int) Math.min(255, Math.max(0, ((c >> 16) & 0xFF) * f));
        int v = (int) Math.min(255, Math.max(0, ((c >> 8) & 0xFF) * f));
        int b = (int) Math.min(255, Math.max(0, (c & 0xFF) * f));
        return (r << 16) | (v << 8) | b;
    }

    /** Y du premier bloc plein sous le plafond de la colonne, lianes ignorees. */
    private static int dessus(TerrainStrate3 t, Chunks c, int x, int z) {
        TerrainStrate3.Colonne k = t.colonne(x, z);
        int y0 = Math.min(239, k.plafond - 1);
        for (int y = y0; y > MIN_Y; y--) {
            BlockState b = c.bloc(x, y, z);
            if (!b.isAir() && !b.is(Strate3.LIANE.get())) {
                return y;
            }
        }
        return MIN_Y;
    }

    /**
     * Vue du dessus avec eclairage de pente (une colonne plus haute que sa voisine au nord est
     * plus claire, plus basse plus sombre), comme une carte de relief.
     */
    private static BufferedImage vue(TerrainStrate3 t, Chunks c, int x0, int z0, int n, int pas) {
        // Draws n by n pixels, each sampling one column every pas blocks from (x0, z0). Row j is
        // z, so the previous row is the northern neighbour.
        BufferedImage im = new BufferedImage(n, n, BufferedImage.TYPE_INT_RGB);
        int[] hautPrec = new int[n];
        for (int j = 0; j < n; j++) {
            int z = z0 + j * pas;
            for (int i = 0; i < n; i++) {
                int x = x0 + i * pas;
                int y = dessus(t, c, x, z);
                int col = couleur(c.bloc(x, y, z));
                // The base brightness grows with height: y = 60 gives 0.78 and y = 120 gives 1.0.
                double f = 0.78 + 0.22 * (y - 60) / 60.0;
                if (j > 0) {
                    // The height difference with the pixel above is clamped to plus or minus 4,
                    // which shifts brightness by at most 24 %. Example: y = 90 with a north
                    // neighbour at 87 gives 0.89 × 1.18 ≈ 1.05.
                    f *= 1.0 + 0.06 * Math.max(-4, Math.min(4, y - hautPrec[i]));
                }
                // Remembers this row's heights for the next row. The first row has no neighbour
                // and gets no slope factor.
                hautPrec[i] = y;
                // The final factor is clamped to 0.45..1.25 before shading.
                im.setRGB(i, j, ombre(col, Math.max(0.45, Math.min(1.25, f))));
            }
        }
        return im;
    }

    /** Carte des colonnes du terrain sur un carre de cote {@code cote} centre sur l'axe. */
    private static BufferedImage carte(TerrainStrate3 t, int cote, int n) {
        // Works only from the column model, without generating chunks, so it can cover far more
        // ground than the block views.
        BufferedImage im = new BufferedImage(n, n, BufferedImage.TYPE_INT_RGB);
        double pas = (double) cote / n;
        for (int j = 0; j < n; j++) {
            for (int i = 0; i < n; i++) {
                // Samples each pixel's centre. With cote 8000 and n 1000, pas is 8 and pixel 0
                // maps to x = floor(-4000 + 4) = -3996.
                int x = (int) Math.floor(-cote / 2.0 + (i + 0.5) * pas);
                int z = (int) Math.floor(-cote / 2.0 + (j + 0.5) * pas);
                TerrainStrate3.Colonne k = t.colonne(x, z);
                int col;
                // Precedence runs puits, trou4, paroi, eau, rive, then the zone colour. A column
                // matching several flags takes the first.
                if (k.puits) {
                    col = 0x202028;
                } else if (k.trou4) {
                    col = 0x000000;
                } else if (k.paroi) {
                    col = 0x6E6A78;
                } else if (k.eau) {
                    col = 0x3F8FC0;
                } else if (k.rive) {
                    col = 0xE6DDB8;
                } else {
                    col = switch (k.zone) {
                        case FORET -> 0x4E8A3A;
                        case FLEURS -> 0x9AC860;
                        case LANDE -> 0xA89A6A;
                        case BOIS_CLAIR -> 0xB8D8B0;
                        default -> 0x7DB850;
                    };
                }
                // Only land is shaded by ground height: sol 78 gives 0.8 and sol 138 gives 1.2,
                // clamped to 0.5..1.3.
                double f = (k.eau || k.paroi || k.puits || k.trou4) ? 1.0
                        : 0.8 + 0.4 * (k.sol - 78) / 60.0;
                im.setRGB(i, j, ombre(col, Math.max(0.5, Math.min(1.3, f))));
            }
        }
        return im;
    }

    /** Coupe verticale (-64 en bas, 335 en haut) le long d'une ligne {@code (x0, z) -> (x0+n, z)}. */
    private static BufferedImage coupe(Chunks c, int x0, int n, int z) {
        // Each pixel is one block. The row is flipped, so y = 335 is the top row 0 and y = -64 the
        // bottom row 399.
        BufferedImage im = new BufferedImage(n, HAUTEUR, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < n; i++) {
            for (int y = MIN_Y; y < MIN_Y + HAUTEUR; y++) {
                BlockState b = c.bloc(x0 + i, y, z);
                // Air below y 262 is drawn sky blue and air above it near-black, which separates
                // open air from the space above.
                int col = b.isAir()
                        ? (y < 262 ? 0x8EC6FF : 0x101018)
                        : couleur(b);
                im.setRGB(i, (MIN_Y + HAUTEUR - 1) - y, col);
            }
        }
        return im;
    }

    /** Le premier etang trouve en partant du centre, a moins de 6 mailles. */
    @Nullable
    static int[] premierEtang(TerrainStrate3 t) {
        // Visits the cell indices in square rings of Chebyshev radius 0 to 5. The max test skips
        // each ring's interior, so every cell is tried once, and the first pond found in ring
        // order wins.
        for (int r = 0; r < 6; r++) {
            for (int i = -r; i <= r; i++) {
                for (int j = -r; j <= r; j++) {
                    if (Math.max(Math.abs(i), Math.abs(j)) != r) {
                        continue;
                    }
                    int[] e = t.etang(i, j);
                    if (e != null) {
                        return e;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same ring search as premierEtang, out to ring 19, asking DecorStrate3.colosse about each
     * cell.
     */
    private static int[] premierColosse(TerrainStrate3 t) {
        for (int d = 0; d < 20; d++) {
            for (int i = -d; i <= d; i++) {
                for (int j = -d; j <= d; j++) {
                    if (Math.max(Math.abs(i), Math.abs(j)) != d) {
                        continue;
                    }
                    int[] k = DecorStrate3.colosse(t, i, j);
                    if (k != null) {
                        return k;
                    }
                }
            }
        }
        return null;
    }

    /** Position d'une colonne dense de la zone demandee, cherchee en anneaux a partir de l'anneau 20. */
    private static int[] zoneDense(TerrainStrate3 t, TerrainStrate3.Zone zone) {
        // Samples one column every 32 blocks, starting at ring 20, which is 640 blocks from the
        // axis in Chebyshev distance, out to ring 99. It needs the requested zone, density above
        // 0.6 and no water.
        for (int d = 20; d < 100; d++) {
            for (int i = -d; i <= d; i++) {
                for (int j = -d; j <= d; j++) {
                    if (Math.max(Math.abs(i), Math.abs(j)) != d) {
                        continue;
                    }
                    TerrainStrate3.Colonne k = t.colonne(i * 32, j * 32);
                    if (k.zone == zone && k.densite > 0.6 && !k.eau) {
                        return new int[]{i * 32, j * 32};
                    }
                }
            }
        }
        return null;
    }

    // ---------- apercu ----------

    private static String ecrire(TerrainStrate3 t, Registry<Biome> biomes, Path dossier) throws IOException {
        // All block views share one chunk cache, so overlapping areas are generated once. The
        // carte uses only the column model. tester builds its own cache.
        Files.createDirectories(dossier);
        long debut = System.currentTimeMillis();
        Chunks c = new Chunks(biomes);
        // l'ile : 1024 blocs autour de l'axe
        ImageIO.write(vue(t, c, -512, -512, 1024, 1), "png", dossier.resolve("dessus.png").toFile());
        // 8000 blocks across at 8 blocks per pixel.
        ImageIO.write(carte(t, 8000, 1000),
                "png", dossier.resolve("carte.png").toFile());
        // le trou 4, puis le premier etang
        ImageIO.write(vue(t, c, t.trouX - 128, t.trouZ - 128, 256, 1),
                "png", dossier.resolve("trou4.png").toFile());
        // The pond and colossier images are skipped when no candidate is found, so those files can
        // be missing from the folder.
        int[] e = premierEtang(t);
        if (e != null) {
            ImageIO.write(vue(t, c, e[0] - 64, e[1] - 64, 128, 1),
                    "png", dossier.resolve("etang.png").toFile());
        }
        // une coupe le long de z = 0
        ImageIO.write(coupe(c, -400, 800, 0), "png", dossier.resolve("coupe_z0.png").toFile());
        // le premier colossier, vu du dessus et en coupe
        int[] k = premierColosse(t);
        if (k != null) {
            ImageIO.write(vue(t, c, k[0] - 40, k[1] - 40, 80, 1),
                    "png", dossier.resolve("colossier.png").toFile());
            ImageIO.write(coupe(c, k[0] - 40, 80, k[1]),
                    "png", dossier.resolve("colossier_coupe.png").toFile());
        }
        // les zones demandees : la lande et le bois clair
        for (TerrainStrate3.Zone zone : new TerrainStrate3.Zone[]{
                TerrainStrate3.Zone.LANDE, TerrainStrate3.Zone.BOIS_CLAIR}) {
            // One file per zone found, named after the lowercase enum name, e.g. lande.png.
            int[] z = zoneDense(t, zone);
            if (z != null) {
                ImageIO.write(vue(t, c, z[0] - 96, z[1] - 96, 192, 1),
                        "png", dossier.resolve(zone.name().toLowerCase(Locale.ROOT) + ".png").toFile());
            }
        }
        // The checks run only after every image is written, so an exception while writing images
        // means no bilan.txt.
        String bilan = tester(t, biomes);
        // bilan.txt : le texte du test
        Files.writeString(dossier.resolve("bilan.txt"), bilan + "\n");
        // The summary gives the absolute folder, the elapsed milliseconds, the hole position and,
        // when found, the pond position.
        return "[Hole] strate 3 apercu : " + dossier.toAbsolutePath()
                + " (" + (System.currentTimeMillis() - debut) + " ms)"
                + " trou4 " + t.trouX + " " + t.trouZ
                + (e == null ? "" : " etang " + e[0] + " " + e[1]);
    }

    // ---------- test ----------

    private static String tester(TerrainStrate3 t, Registry<Biome> biomes) {
        Chunks c = new Chunks(biomes);
        List<String> erreurs = new ArrayList<>();
        Map<String, Integer> compte = new TreeMap<>();
        // Indices match ArbresPlaine.buche(sp). Index 2 (colossier) is left out of the species
        // count below.
        int[] pieds = new int[6]; // ombrelier, pleurnacre, colossier, fuselier, tordelier, ciergier
        int colonnesLiane = 0;
        int lianesAuSol = 0;
        int lianesHorsAnneau = 0;
        int pierres = 0;
        int plafondsTroues = 0;
        int solMin = Integer.MAX_VALUE;
        int solMax = Integer.MIN_VALUE;

        // un carre de 512 x 512 centre en (0, 560)
        int r = 256;
        int cz = 560;
        for (int x = -r; x < r; x++) {
            for (int z = cz - r; z < cz + r; z++) {
                TerrainStrate3.Colonne k = t.colonne(x, z);
                ProtoChunk ch = c.de(x, z);
                // hors du puits, le plafond ne doit pas etre perce
                if (!k.puits && k.plafond < 292
                        && ch.getBlockState(new BlockPos(x, k.plafond + 1, z)).isAir()) {
                    plafondsTroues++;
                }
                boolean liane = false;
                // Scans y from -63 to 269, skipping air.
                for (int y = MIN_Y + 1; y < 270; y++) {
                    BlockState b = ch.getBlockState(new BlockPos(x, y, z));
                    if (b.isAir()) {
                        continue;
                    }
                    String id = BuiltInRegistries.BLOCK.getKey(b.getBlock()).getPath();
                    // Faille stone is tallied separately as the denominator for the solcite share.
                    // Ids without the hole_ prefix are not counted.
                    if (id.startsWith("hole_") && !id.startsWith("hole_pierre_faille")) {
                        compte.merge(id, 1, Integer::sum);
                    } else if (id.startsWith("hole_pierre_faille")) {
                        pierres++;
                    }
                    if (b.is(Strate3.LIANE.get())) {
                        // A column counts once, at its lowest liane. Its ring distance r - rp must
                        // lie between about 1.5 and 9 outside the well.
                        if (!liane) {
                            colonnesLiane++;
                            liane = true;
                            // les lianes doivent rester dans l'anneau autour de la bouche
                            double d = k.r - k.rp;
                            if (k.puits || d < 1.49 || d > 9.01) {
                                lianesHorsAnneau++;
                            }
                        }
                        // Counted per liane block resting on something other than air or liane,
                        // not per column. It is only reported, never an error.
                        BlockState sous = ch.getBlockState(new BlockPos(x, y - 1, z));
                        if (!sous.isAir() && !sous.is(Strate3.LIANE.get())) {
                            lianesAuSol++;
                        }
                    }
                    // une buche posee sur terre, herbe, sable ou roche : le pied d'un arbre
                    for (int sp = 0; sp < 6; sp++) {
                        if (b.is(ArbresPlaine.buche(sp))) {
                            BlockState sous = ch.getBlockState(new BlockPos(x, y - 1, z));
                            if (sous.is(Strate3.TERRE.get()) || sous.is(Strate3.HERBE.get())
                                    || sous.is(Strate3.SABLE.get()) || sous.is(Strate3.ROCHE.get())) {
                                pieds[sp]++;
                            }
                        }
                    }
                }
                // Ground height range excludes well and water columns.
                if (!k.puits && !k.eau) {
                    solMin = Math.min(solMin, k.sol);
                    solMax = Math.max(solMax, k.sol);
                }
            }
        }

        // la bouche : l'axe doit rester libre au-dessus du sol (eau et nuage admis)
        TerrainStrate3.Colonne axe = t.colonne(0, 0);
        int bouche = 0;
        Map<String, Integer> bouchon = new TreeMap<>();
        // From two above the axis ground up to 291, any block other than air, water or cloud
        // blocks the mouth.
        for (int y = axe.sol + 2; y < 292; y++) {
            BlockState b = c.bloc(0, y, 0);
            if (!b.isAir() && !b.is(Blocks.WATER) && !b.is(FentetiaHole.NUAGE.get())) {
                bouche++;
                // Grouped by id and 16-block band: y 70 becomes "@64".
                bouchon.merge(BuiltInRegistries.BLOCK.getKey(b.getBlock()).getPath() + "@" + y / 16 * 16, 1, Integer::sum);
            }
        }
        // sous l'ouverture, l'eau ne doit venir que des lacs de la graine
        int sousOuv = 0;
        int eauImposee = 0;
        // Samples every 4 blocks over -400..400, 201 × 201 columns, counting those under the
        // opening (r < rp).
        for (int x = -400; x <= 400; x += 4) {
            for (int z = -400; z <= 400; z += 4) {
                TerrainStrate3.Colonne k = t.colonne(x, z);
                if (k.r < k.rp) {
                    sousOuv++;
                    if (k.eau && !k.lac) {
                        eauImposee++;
                    }
                }
            }
        }
        // Fails when more than 10 % are water outside seed lakes. Example: 51 of 500 gives 510 >
        // 500, so it fails.
        if (sousOuv > 0 && eauImposee * 10 > sousOuv) {
            erreurs.add("lac central sous l'ouverture (" + eauImposee + "/" + sousOuv
                    + " colonnes d'eau hors lacs de la graine)");
        }
        if (!axe.puits) {
            erreurs.add("l'axe n'est pas dans le puits");
        }
        if (bouche > 0) {
            erreurs.add("puits bouche a l'axe (" + bouche + " blocs, sol " + axe.sol + " " + bouchon + ")");
        }
        if (plafondsTroues > 0) {
            erreurs.add(plafondsTroues + " colonnes au plafond troue");
        }

        // le trou 4 : vide au-dessus du nuage, nuage juste en dessous
        int vide4 = 0;
        // Every block from y -43 to 71 must be air, and y -44 must be cloud.
        for (int y = MIN_Y + 21; y < 72; y++) {
            if (!c.bloc(t.trouX, y, t.trouZ).isAir()) {
                vide4++;
            }
        }
        boolean nuage4 = c.bloc(t.trouX, MIN_Y + 20, t.trouZ).is(FentetiaHole.NUAGE.get());
        if (vide4 > 0 || !nuage4) {
            erreurs.add("trou 4 : " + vide4 + " blocs dans le vide, nuage " + nuage4);
        }
        // Horizontal distance of the hole from the axis, reported only.
        double d4 = Math.sqrt((double) t.trouX * t.trouX + (double) t.trouZ * t.trouZ);

        // le premier etang : ilot au centre, eau a 9 blocs, oeuf sur l'ilot
        int[] e = premierEtang(t);
        String etang = "aucun";
        if (e != null) {
            int yi = dessus(t, c, e[0], e[1]);
            // The centre's top block must be above 77 and not water.
            boolean ilot = yi > 77
                    && !c.bloc(e[0], yi, e[1]).is(Blocks.WATER);
            // Water is expected 9 blocks east of the centre at y 77.
            boolean eau = c.bloc(e[0] + 9, 77, e[1]).is(Blocks.WATER);
            // l'oeuf juste au-dessus du sol du centre
            int ys = t.colonne(e[0], e[1]).sol + 1;
            boolean oeuf = c.bloc(e[0], ys, e[1])
                    .is(OeufsDesir.BLOC_3.get());
            etang = e[0] + " " + e[1] + (ilot ? " ilot ok" : " PAS D'ILOT")
                    + (eau ? " eau ok" : " PAS D'EAU")
                    + (oeuf ? " oeuf ok" : " PAS D'OEUF")
                    + " (" + t.etangs().size() + " etangs gardes)";
            if (!ilot || !eau || !oeuf) {
                erreurs.add("etang " + etang);
            }
        }

        // les cuvettes des etangs : sur 48 rayons autour de chaque etang, le plus gros pas de
        // hauteur entre deux colonnes voisines au niveau de l'eau ou au-dessus
        int marcheEtang = 0;
        int marcheProche = 0;
        int profEtang = 0;
        String ouMarche = "";
        for (int[] q : t.etangs()) {
            for (int k = 0; k < 48; k++) {
                double a = k * Math.PI * 2 / 48;
                int prev = Integer.MIN_VALUE;
                for (int d = 15; d < 115; d++) {
                    TerrainStrate3.Colonne cq = t.colonne(q[0] + Mth.floor(Math.cos(a) * d),
                            q[1] + Mth.floor(Math.sin(a) * d));
                    // une paroi, le trou 4 ou le puits arretent le rayon
                    if (cq.paroi || cq.trou4 || cq.puits) {
                        break;
                    }
                    // pres de l'eau : a moins de 65 blocs du centre
                    if (prev != Integer.MIN_VALUE && d < 65
                            && Math.max(prev, cq.sol) >= 78) {
                        marcheProche = Math.max(marcheProche, Math.abs(cq.sol - prev));
                    }
                    if (prev != Integer.MIN_VALUE
                            && Math.max(prev, cq.sol) >= 78
                            && Math.abs(cq.sol - prev) > marcheEtang) {
                        marcheEtang = Math.abs(cq.sol - prev);
                        ouMarche = q[0] + " " + q[1] + " d " + d + " (" + prev + " -> " + cq.sol + ")";
                    }
                    prev = cq.sol;
                    // Highest bank above 78 among all sampled columns, never below 0.
                    profEtang = Math.max(profEtang, cq.sol - 78);
                }
            }
        }
        etang += " ; cuvettes : marche max " + marcheEtang + " (etang " + ouMarche + "), berge jusqu'a +" + profEtang;
        // Fails on a near step above 10 or any step above 16.
        if (marcheProche > 10 || marcheEtang > 16) {
            erreurs.add("cuvette d'etang a parois droites : marche " + marcheEtang + ", pres de l'eau " + marcheProche);
        }

        // au moins cinq especes, hors colossier (compte a part), ont des pieds
        int arbresO = pieds[0];
        int arbresP = pieds[1];
        int especes = 0;
        // With index 2 skipped, five remaining species means every one of them needs at least one
        // foot.
        for (int sp = 0; sp < 6; sp++) {
            if (sp != 2 && pieds[sp] > 0) {
                especes++;
            }
        }
        if (especes < 5) {
            erreurs.add("especes d'arbres manquantes " + Arrays.toString(pieds));
        }

        // entre 20 et 400 colossiers dans les mailles de -20 a 20
        int colosses = 0;
        // 41 × 41 = 1681 cells, of which 20 to 400 must hold a colossier.
        int n = 20;
        for (int i = -n; i <= n; i++) {
            for (int j = -n; j <= n; j++) {
                if (DecorStrate3.colosse(t, i, j) != null) {
                    colosses++;
                }
            }
        }
        if (colosses < 20 || colosses > 400) {
            erreurs.add("colossiers " + colosses);
        }

        int roches = compte.getOrDefault("hole_roche_plaine", 0)
                + compte.getOrDefault("hole_roche_moussue", 0);
        if (roches == 0) {
            erreurs.add("aucun rocher");
        }
        if (colonnesLiane == 0) {
            erreurs.add("aucune liane");
        }
        if (lianesHorsAnneau > 0) {
            erreurs.add(lianesHorsAnneau + " colonnes de lianes hors de l'anneau de la bouche");
        }
        // le minerai de solcite doit exister mais rester rare (au plus 0,12 % de la pierre)
        int solcite = compte.getOrDefault("hole_minerai_solcite", 0);
        // Max with 1 avoids division by zero. Example: 12 solcite and 9988 stone is exactly 0.12
        // %, which passes.
        double partSolcite = 100.0 * solcite / Math.max(1, solcite + pierres);
        if (solcite == 0) {
            erreurs.add("aucun minerai de solcite");
        } else if (partSolcite > 0.12) {
            erreurs.add(String.format(Locale.ROOT, "solcite trop commune (%.3f %%)", partSolcite));
        }

        var s = new StringBuilder();
        s.append("[Hole] strate 3 test (512x512 en 0 560 + axe, trou 4, etang) : ");
        s.append(erreurs.isEmpty() ? "OK" : "ECHEC " + erreurs).append('\n');
        s.append(String.format(Locale.ROOT,
                "  sol %d..%d, arbres (pieds) ombrelier %d / pleurnacre %d / colossier %d / fuselier %d / tordelier %d / ciergier %d, colossiers sur la plaine %d, lianes %d colonnes (%d au sol, %d hors anneau), solcite %d (%.3f %% de la pierre), trou 4 a %d %d (d=%.0f), etang %s%n",
                solMin, solMax, arbresO, arbresP, pieds[2] / 4, pieds[3], pieds[4], pieds[5],
                colosses, colonnesLiane, lianesAuSol, lianesHorsAnneau, solcite, partSolcite,
                t.trouX, t.trouZ, d4, etang));
        // The TreeMap lists the ids alphabetically.
        compte.forEach((k, v) -> s.append("  ").append(k).append(' ').append(v).append('\n'));
        // Strips the final newline left by the last line.
        return s.toString().stripTrailing();
    }
}
