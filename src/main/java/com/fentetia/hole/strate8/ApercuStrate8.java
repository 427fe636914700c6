/*
 * Registers the operator-only "fentetia_hole hole" commands: a Strate 8 preview, a Strate 8
 * self-test and two teleports. Preview and test both read the current TerrainStrate8 and run on a
 * daemon thread. Their one-line result is sent back to the command source through the server's
 * task queue. The preview draws a top-down plan from the terrain's shape functions and vertical
 * cross-sections from chunks filled off-world. The test fills chunks with both the Strate 8 and
 * the Strate 7 generators. It checks them together with the terrain's room, tunnel and tree lists,
 * and collects every failed check into a single ECHEC line.
 */
package com.fentetia.hole.strate8;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.RacineCommande;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate7.GenerateurStrate7;
import com.fentetia.hole.strate7.TerrainStrate7;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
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
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;

/**
 * Strate 8 : apercu PNG (plan et coupes) et validation automatisee : bande echangee avec la
 * Strate 7, puits de l'entree, connexite du reseau, diversite, flore, givrelles, temps de generation.
 */
public final class ApercuStrate8 {

    private ApercuStrate8() {
    }

    /**
     * Permission level 2 is required on the "hole" node, so it covers both the strate8 and tp
     * branches; apercu and test share lancer and differ only by its boolean.
     */
    public static void enregistrer(CommandDispatcher<CommandSourceStack> d) {
        RacineCommande.enregistrer(d, Commands.literal("fentetia_hole")
            .then(Commands.literal("hole")
                .requires(s -> s.hasPermission(2))
                .then(Commands.literal("strate8")
                    .then(Commands.literal("apercu").executes(ctx -> lancer(ctx.getSource(), true)))
                    .then(Commands.literal("test").executes(ctx -> lancer(ctx.getSource(), false)))
                )
                .then(Commands.literal("tp")
                    .then(Commands.literal("trou8").executes(c -> tp(c, false)))
                    .then(Commands.literal("s8").executes(c -> tp(c, true)))
                )
            ));
    }

    /**
     * With s8 set, the player lands in the Strate 8 level beside the central peak; otherwise the
     * player lands in the Strate 7 level beside the trou8 shaft floor. Both spots lie on the +x
     * side of the entrance centre.
     */
    private static int tp(CommandContext<CommandSourceStack> c, boolean s8) {
        CommandSourceStack s = c.getSource();
        ServerPlayer p = s.getPlayer();
        TerrainStrate8 t = TerrainStrate8.actuel();
        // When there is no current terrain, the level lookup is skipped and n stays null, so the
        // check below reports the failure.
        ServerLevel n = t == null ? null : s8 ? Strates.strate8(s.getServer()) : Strates.strate7(s.getServer());
        if (p == null || n == null) {
            s.sendFailure(Component.literal("[Hole] tp : joueur, ile ou strate absent"));
            return 0;
        }
        double x;
        double z;
        double y;
        if (s8) {
            /* pied du pic central, decentre */
            double r = Entree8.pic(174.0) + 4.5 + 16.0;
            x = t.ex + r + 0.5;
            z = t.ez + 0.5;
            y = libre(n, Mth.floor(x), 174, Mth.floor(z));
        } else {
            // Here the offset is Entree8.puitsSol of the shaft floor height plus 6, and the search
            // for a free cell starts one block above that floor.
            double r = Entree8.puitsSol(t.t7.trou8Sol) + 6.0;
            x = t.ex + r + 0.5;
            z = t.ez + 0.5;
            y = libre(n, Mth.floor(x), t.t7.trou8Sol + 1, Mth.floor(z));
        }
        // Yaw 90 and pitch 10 set the facing on arrival; fallDistance is cleared so that any fall
        // built up before the jump is not applied on landing.
        p.teleportTo(n, x, y, z, 90.0F, 10.0F);
        p.fallDistance = 0.0F;
        String l = String.format(Locale.ROOT, "[Hole] tp %s : %.1f %.1f %.1f",
            s8 ? "s8" : "trou8", x, y, z);
        s.sendSuccess(() -> Component.literal(l), false);
        return 1;
    }

    /** Premiere cellule libre au-dessus du sol donne. */
    private static double libre(ServerLevel n, int x, int y0, int z) {
        // Scans at most 60 cells upward for a two-block-high gap with no collision above a block
        // that has one, i.e. room to stand on a floor. If none is found, y0 is returned unchanged.
        for (int y = y0; y < y0 + 60; y++) {
            BlockPos a = new BlockPos(x, y, z);
            if (n.getBlockState(a).getCollisionShape(n, a).isEmpty()
                && n.getBlockState(a.above()).getCollisionShape(n, a.above()).isEmpty()
                && !n.getBlockState(a.below()).getCollisionShape(n, a.below()).isEmpty()) {
                return y;
            }
        }
        return y0;
    }

    /**
     * Returns 1 as soon as the worker starts, before any result exists. The biome registry is
     * fetched here on the command thread and handed to the worker. Any Throwable from the work
     * becomes an ERREUR line instead of killing the thread silently.
     */
    private static int lancer(CommandSourceStack source, boolean apercu) {
        TerrainStrate8 t = TerrainStrate8.actuel();
        if (t == null) {
            source.sendFailure(Component.literal("[Hole] strate 8 : pas d'ile"));
            return 0;
        }
        Registry<Biome> biomes = source.getServer().registryAccess().registryOrThrow(Registries.BIOME);
        String nom = apercu ? "apercu" : "test";
        source.sendSuccess(() -> Component.literal("[Hole] strate 8 " + nom + " en cours..."), false);
        Thread fil = new Thread(() -> {
            String bilan;
            try {
                // Preview images go to apercu_strate8/<graine> under the working directory, so
                // each seed gets its own folder.
                bilan = apercu ? ecrire(t, biomes, Path.of("apercu_strate8", Long.toString(t.graine)))
                    : tester(t, biomes);
            } catch (Throwable e) {
                HoleMod.LOGGER.error("[Hole] strate 8 " + nom, e);
                bilan = "[Hole] strate 8 " + nom + " : ERREUR " + e;
            }
            // The bilan variable is reassigned in the catch block, so it is copied into a final
            // local for the lambdas.
            String l = bilan;
            HoleMod.LOGGER.info(l);
            // The chat message is posted through server.execute so that sendSuccess runs on the
            // server thread rather than the worker.
            source.getServer().execute(() -> source.sendSuccess(() -> Component.literal(l), false));
        }, "fentetia_hole-strate8-" + nom);
        // A daemon thread does not keep the JVM alive if the server stops mid-run.
        fil.setDaemon(true);
        fil.start();
        return 1;
    }

    /** Cache de ProtoChunk generes hors monde, avec chronometre de generation. */
    static final class Chunks {
        /**
         * Minimum y -64 and height 400 give y -64 to 335, the same range that bloc treats as
         * inside the world.
         */
        private static final LevelHeightAccessor HAUTEURS = LevelHeightAccessor.create(-64, 400);
        final Registry<Biome> biomes;
        /**
         * Chosen once in the constructor: GenerateurStrate7::remplir when s7 is true, otherwise
         * GenerateurStrate8::remplir.
         */
        final Consumer<ChunkAccess> remplir;
        final Map<Long, ProtoChunk> faits = new HashMap<>();
        /**
         * Only time spent inside remplir is added here, and generes counts those fills; cache hits
         * add to neither.
         */
        long nanos;
        int generes;

        Chunks(Registry<Biome> biomes, boolean s7) {
            this.biomes = biomes;
            this.remplir = s7 ? GenerateurStrate7::remplir : GenerateurStrate8::remplir;
        }

        /**
         * Keys by chunk coordinates; the arithmetic shift floors negatives, so x = -1 maps to
         * chunk -1, not 0.
         */
        ProtoChunk de(int x, int z) {
            long cle = ChunkPos.asLong(x >> 4, z >> 4);
            ProtoChunk deja = faits.get(cle);
            if (deja != null) {
                return deja;
            }
            // Past 600 cached chunks the whole map is dropped to bound memory. Later lookups
            // refill and time those chunks again.
            if (faits.size() > 600) {
                faits.clear();
            }
            ProtoChunk c = new ProtoChunk(new ChunkPos(x >> 4, z >> 4), UpgradeData.EMPTY, HAUTEURS, biomes, null);
            long t0 = System.nanoTime();
            remplir.accept(c);
            nanos += System.nanoTime() - t0;
            generes++;
            faits.put(cle, c);
            return c;
        }

        BlockState bloc(int x, int y, int z) {
            // Heights outside -64..335 answer air without generating a chunk.
            return y < -64 || y > 335 ? Blocks.AIR.defaultBlockState() : de(x, z).getBlockState(new BlockPos(x, y, z));
        }
    }

    /** Couleur d'un bloc dans les coupes. */
    private static int couleur(BlockState b) {
        // Fixed colours are used for air, glowing ice, moss and water. Every other block takes its
        // map colour, and a map colour of 0 becomes mid grey so it still shows against the dark
        // air.
        if (b.isAir()) {
            return 0x0A0E14;
        }
        if (b.is(Strate8.GLACE_LUISANTE.get())) {
            return 0xBFF6FF;
        }
        if (b.is(Strate8.MOUSSE.get())) {
            return 0x6FB8C8;
        }
        if (b.is(Blocks.WATER)) {
            return 0x2A4C9A;
        }
        int c = b.getBlock().defaultMapColor().col;
        return c == 0 ? 0x808080 : c;
    }

    /**
     * The plan is 760 by 760 pixels, one pixel every 2 blocks, so it covers x from ex-760 to
     * ex+758 and the same in z. Each column is probed from y 255 down to -43 in steps of 2 and
     * stops at the first nonzero espace code. Codes 1 and 2 take a height shade, with 2 drawn as
     * water blue, and any other nonzero code is drawn pale. Columns with no shapes keep the
     * background.
     */
    private static String ecrire(TerrainStrate8 t, Registry<Biome> biomes, Path dossier) throws Exception {
        Files.createDirectories(dossier);
        int demi = 760;
        BufferedImage plan = new BufferedImage(demi, demi, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < demi; i++) {
            for (int k = 0; k < demi; k++) {
                int x = t.ex - demi + i * 2;
                int z = t.ez - demi + k * 2;
                List<TerrainStrate8.Forme> col = t.colonne(t.formes(x, z, x, z), x, z);
                int c = 0x101418;
                for (int y = 255; y > -45; y -= 2) {
                    if (col.isEmpty()) {
                        break;
                    }
                    byte v = t.espace(x, y, z, col);
                    if (v == 1 || v == 2) {
                        // f runs 0 to 1 over y -45..255. For example y = 105 gives f = 0.5 and g =
                        // 150, so the pixel is red 75, green 150, blue 190.
                        double f = (y - -45) / 300.0;
                        int g = 60 + (int) (f * 180);
                        c = v == 2 ? 0x2A4C9A : g / 2 << 16 | g << 8 | Math.min(255, g + 40);
                        break;
                    }
                    if (v != 0) {
                        c = 0xE0F0FF;
                        break;
                    }
                }
                // A red disc of radius 4 blocks marks the entrance centre.
                if (Math.hypot(x - t.ex, z - t.ez) < 4) {
                    c = 0xFF4040;
                }
                plan.setRGB(i, k, c);
            }
        }
        ImageIO.write(plan, "png", dossier.resolve("plan.png").toFile());

        Chunks c8 = new Chunks(biomes, false);
        // The entrance section is 220 blocks wide, centred on ex along z = ez; all sections share
        // the c8 cache.
        ImageIO.write(coupe(c8, t.ex - 110, t.ez, 220), "png", dossier.resolve("coupe_entree.png").toFile());
        for (TerrainStrate8.Salle s : t.salles) {
            // Only the first lake room with a non-NaN ca value gets a section, spanning its
            // diameter plus 20 blocks on each side.
            if (s.lac && !Double.isNaN(s.ca)) {
                ImageIO.write(coupe(c8, Mth.floor(s.x - s.r - 20), Mth.floor(s.z), (int) (s.r * 2 + 40)),
                    "png", dossier.resolve("coupe_lac.png").toFile());
                break;
            }
        }
        return String.format(Locale.ROOT,
            "[Hole] strate 8 apercu : %s (entree %d %d, %d salles, %d tunnels, %d pics, %d givrelles)",
            dossier.toAbsolutePath(), t.ex, t.ez, t.salles.size(), t.tubes.size(), t.pics.size(), t.arbres.size());
    }

    /** Coupe verticale le long de x, a z fixe. */
    private static BufferedImage coupe(Chunks c, int x0, int z, int l) {
        // One pixel row per height: y 335 is row 0 and y -64 is row 399, so up is up in the image.
        BufferedImage im = new BufferedImage(l, 400, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < l; i++) {
            for (int y = -64; y <= 335; y++) {
                im.setRGB(i, 335 - y, couleur(c.bloc(x0 + i, y, z)));
            }
        }
        return im;
    }

    /** Validation automatisee. Retourne un OK one-line ou un ECHEC detaille. */
    static String tester(TerrainStrate8 t, Registry<Biome> biomes) {
        // Strate 8 and Strate 7 chunks are kept in separate caches because the two generators fill
        // the same chunk positions differently.
        Chunks c8 = new Chunks(biomes, false);
        Chunks c7 = new Chunks(biomes, true);
        List<String> erreurs = new ArrayList<>();
        List<String> notes = new ArrayList<>();

        /* la bande haute reproduit celle de la Strate 7 */
        Block nuage = TerrainStrate7.nuage().getBlock();
        int diff = 0;
        int vus = 0;
        // There are 48 sample columns, offset from the entrance by Entree8.u(...) * 140 - 70. Each
        // column compares Strate 8 heights 292..335 with Strate 7 heights 356 lower, i.e.
        // -64..-21. That makes vus = 48 * 44 = 2112, and a single mismatch fails the check.
        for (int k = 0; k < 48; k++) {
            int x = t.ex - 70 + (int) (Entree8.u(k, 1, 139) * 140);
            int z = t.ez - 70 + (int) (Entree8.u(k, 2, 140) * 140);
            for (int y = 292; y <= 335; y++) {
                vus++;
                if (c8.bloc(x, y, z).getBlock() != c7.bloc(x, y - 356, z).getBlock()) {
                    diff++;
                }
            }
        }
        if (diff > 0) {
            erreurs.add("bande differente de la Fournaise : " + diff + "/" + vus);
        }

        /* le puits de l'entree est ouvert et debouche sur le coussin de nuage */
        int bouche = 0;
        List<String> bouches = new ArrayList<>();
        int marches = 0;
        int coussin = 0;
        // Probes 8 directions 45 degrees apart at radius pic(y) + 6, from y 312 down to 174.
        // Heights 175 and 174 give 2 * 8 = 16 cushion probes. Above those, a cell is counted as a
        // ramp step when rampe is positive. Otherwise, any non-air, non-cloud block below sol8
        // counts as blocked, and only the first 6 are named.
        for (int k = 0; k < 8; k++) {
            double a = k * Math.PI / 4;
            for (int y = 312; y >= 174; y--) {
                double rho = Entree8.pic(y) + 4.5 + 1.5;
                int x = Mth.floor(t.ex + Math.cos(a) * rho);
                int z = Mth.floor(t.ez + Math.sin(a) * rho);
                BlockState b = c8.bloc(x, y, z);
                // Radius and angle are recomputed from the floored block coordinates, so rampe
                // judges the same cell that was read.
                double rr = Math.hypot(x - t.ex, z - t.ez);
                double aa = Math.atan2(z - t.ez, x - t.ex);
                if (y <= 175) {
                    if (b.is(nuage)) {
                        coussin++;
                    }
                } else if (Entree8.rampe(y, rr, aa, t.sol8) > 0) {
                    marches++;
                } else if (!b.isAir() && !b.is(nuage) && y < t.sol8) {
                    bouche++;
                    if (bouches.size() < 6) {
                        bouches.add(BuiltInRegistries.BLOCK.getKey(b.getBlock()).getPath() + "@" + y);
                    }
                }
            }
        }
        if (bouche > 0) {
            erreurs.add("puits de l'entree bouche : " + bouche + " blocs " + bouches);
        }
        // Unless the cushion is removed, at least 12 of the 16 cushion probes must be cloud.
        if (!Entree8.COUSSIN_RETIRE && coussin < 12) {
            erreurs.add("coussin de nuage absent : " + coussin + "/16");
        }
        notes.add("puits ouvert, rampe " + marches + " blocs vus, coussin " + coussin + "/16");

        /* le reseau de salles est connexe et les tunnels sont ouverts */
        Set<TerrainStrate8.Salle> vues = new HashSet<>();
        ArrayDeque<TerrainStrate8.Salle> file = new ArrayDeque<>();
        TerrainStrate8.Salle e0 = t.salles.get(0);
        file.add(e0);
        vues.add(e0);
        while (!file.isEmpty()) {
            TerrainStrate8.Salle s = file.poll();
            for (TerrainStrate8.Tube u : t.tubes) {
                TerrainStrate8.Salle o = u.a == s ? u.b : u.b == s ? u.a : null;
                if (o != null && vues.add(o)) {
                    file.add(o);
                }
            }
        }
        if (vues.size() != t.salles.size()) {
            erreurs.add("reseau non connexe : " + vues.size() + "/" + t.salles.size() + " salles");
        }
        int ouverts = 0;
        int axes = 0;
        // Each tunnel segment is probed at its rounded midpoint, and a nonzero t.code counts as
        // open. At least 97 percent must be open, e.g. 200 axes need 194. Zero axes also fails.
        for (TerrainStrate8.Tube u : t.tubes) {
            for (TerrainStrate8.Segment g : u.segments) {
                axes++;
                int x = Mth.floor((g.ax + g.bx) / 2), y = Mth.floor((g.ay + g.by) / 2), z = Mth.floor((g.az + g.bz) / 2);
                if (t.code(x, y, z) != 0) {
                    ouverts++;
                }
            }
        }
        if (axes == 0 || ouverts < axes * 0.97) {
            erreurs.add("tunnels bouches : " + ouverts + "/" + axes + " axes ouverts");
        }

        /* diversite du reseau */
        long lacs = t.salles.stream().filter(s -> s.lac).count();
        long cascades = t.salles.stream().filter(s -> !Double.isNaN(s.ca)).count();
        long grands = t.tubes.stream().filter(u -> u.grand).count();
        // Any one of these minimums failing (30 rooms, 3 lakes, 3 waterfalls, 40 peaks, 4 large
        // tubes, 20 trees) produces a single combined error.
        if (t.salles.size() < 30 || lacs < 3 || cascades < 3 || t.pics.size() < 40 || grands < 4 || t.arbres.size() < 20) {
            erreurs.add(String.format(Locale.ROOT,
                "reseau maigre : %d salles, %d lacs, %d cascades, %d pics, %d grands, %d givrelles",
                t.salles.size(), lacs, cascades, t.pics.size(), grands, t.arbres.size()));
        }
        notes.add(String.format(Locale.ROOT,
            "%d salles, %d tunnels (%d grands), %d lacs, %d cascades, %d pics, %d givrelles, axes %d/%d",
            t.salles.size(), t.tubes.size(), grands, lacs, cascades, t.pics.size(), t.arbres.size(), ouverts, axes));

        /* flore presente, sans lave, lumiere moderee, rien en l'air */
        Map<Block, Integer> compte = new HashMap<>();
        int lave = 0;
        int trop = 0;
        int enLair = 0;
        Chunks cf = new Chunks(biomes, false);
        int pris = 0;
        for (TerrainStrate8.Salle s : t.salles) {
            // The post-increment lets rooms 0 to 13 through and breaks on the fifteenth.
            if (pris++ >= 14) {
                break;
            }
            int cx = Mth.floor(s.x) >> 4, cz = Mth.floor(s.z) >> 4;
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    ProtoChunk p = cf.de((cx + dx) << 4, (cz + dz) << 4);
                    BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
                    for (int lx = 0; lx < 16; lx++) {
                        for (int lz = 0; lz < 16; lz++) {
                            for (int y = -64; y < 292; y++) {
                                BlockState b = p.getBlockState(m.set(lx, y, lz));
                                if (b.isAir() || b.is(Strate8.GIVRINE.get())) {
                                    continue;
                                }
                                compte.merge(b.getBlock(), 1, Integer::sum);
                                if (b.is(Blocks.LAVA) || b.is(Blocks.MAGMA_BLOCK)) {
                                    lave++;
                                }
                                if (b.getLightEmission() > 10) {
                                    trop++;
                                }
                                if (b.getBlock() instanceof PlanteS8 || b.is(Strate8.GIVRELLE_POUSSE.get())) {
                                    if (p.getBlockState(m.set(lx, y - 1, lz)).isAir()) {
                                        enLair++;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The line lists all 16 required blocks with "hole_" stripped from their names; any with a
        // count of 0 is listed with its full path as missing. The cap count is reported but not
        // required.
        StringBuilder sb = new StringBuilder("flore");
        List<String> manque = new ArrayList<>();
        for (Block b : List.of(Strate8.FLEUR.get(), Strate8.CLOCHETTE.get(), Strate8.HERBE.get(), Strate8.CHAMPIGNON.get(),
            Strate8.LIANE.get(), Strate8.LIANE_CORPS.get(), Strate8.LICHEN.get(), Strate8.CRISTAUX.get(),
            Strate8.MOUSSE.get(), Strate8.TAPIS_MOUSSE.get(), Strate8.GLACE_LUISANTE.get(), Strate8.GIVREE.get(),
            Blocks.SNOW, Blocks.PACKED_ICE, Blocks.BLUE_ICE, Blocks.ICE)) {
            int v = compte.getOrDefault(b, 0);
            sb.append(' ').append(b.builtInRegistryHolder().key().location().getPath().replace("hole_", ""))
                .append('=').append(v);
            if (v == 0) {
                manque.add(b.builtInRegistryHolder().key().location().getPath());
            }
        }
        int chapeaux = compte.getOrDefault(Strate8.GIVRELLE_CHAPEAU.get(), 0);
        sb.append(" chapeau=").append(chapeaux);
        if (!manque.isEmpty() || lave > 0 || trop > 0 || enLair > 0) {
            erreurs.add(sb + " : manque " + manque + ", lave " + lave + ", lumiere>10 " + trop + ", en l'air " + enLair);
        }
        notes.add(sb.toString());

        /* les givrelles ont leur chapeau dans le monde genere */
        int gChap = 0;
        // At most the first 6 trees are checked, each over the 14 blocks from its base at x and
        // x+1. One cap found is enough, and an empty tree list never fails.
        for (int i = 0; i < Math.min(6, t.arbres.size()); i++) {
            TerrainStrate8.Arbre a = t.arbres.get(i);
            for (int y = a.y(); y < a.y() + 14; y++) {
                if (c8.bloc(a.x(), y, a.z()).is(Strate8.GIVRELLE_CHAPEAU.get())
                    || c8.bloc(a.x() + 1, y, a.z()).is(Strate8.GIVRELLE_CHAPEAU.get())) {
                    gChap++;
                    break;
                }
            }
        }
        if (t.arbres.size() > 0 && gChap == 0) {
            erreurs.add("givrelles absentes du monde");
        }

        /* temps de generation de 64 chunks autour d'une salle */
        Chunks chrono = new Chunks(biomes, false);
        TerrainStrate8.Salle s1 = t.salles.get(t.salles.size() / 2);
        for (int k = 0; k < 64; k++) {
            chrono.de(Mth.floor(s1.x) - 64 + (k % 8) * 16, Mth.floor(s1.z) - 64 + (k / 8) * 16);
        }
        // Gives the mean fill time per chunk, e.g. 1.6e9 ns over 64 chunks is 25 ms; Math.max
        // avoids dividing by zero.
        double ms = (chrono.nanos / 1.0e6) / Math.max(1, chrono.generes);
        if (ms > 40.0) {
            erreurs.add(String.format(Locale.ROOT, "generation lente : %.1f ms/chunk", ms));
        }

        String n = String.join(" ; ", notes);
        // With no errors the result is one OK line with entrance, notes and timing; otherwise the
        // errors are joined by " | " and the notes follow in parentheses.
        return erreurs.isEmpty()
            ? String.format(Locale.ROOT, "[Hole] strate 8 test : OK (entree %d %d, %s, %.1f ms/chunk)",
                t.ex, t.ez, n, ms)
            : "[Hole] strate 8 test : ECHEC " + String.join(" | ", erreurs) + " (" + n + ")";
    }
}
