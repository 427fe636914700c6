/*
 * Builds operator commands that inspect the first stratum's island without touching the world: two
 * text queries (egg sites near a point, the column and nearest inverted fir at a point) and a full
 * export. The export runs on its own thread, regenerates chunks into detached ProtoChunks through
 * GenerateurStrate1, maps each block to a small class code and writes flat binary volumes,
 * cross-sections, a column map, a fir CSV and a stats file. Every volume shares one layout (Y
 * outermost, then Z, then X), and stats.txt records each file's origin and size so the binaries
 * can be read back.
 */
package com.fentetia.hole.strate1;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.RacineCommande;
import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.butin.MousseLuisante;
import com.fentetia.hole.oeuf.OeufsDesir;
import com.fentetia.hole.strate.Strates;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;

/**
 * L'inspecteur de la strate 1 : exporte l'île en volumes binaires plats, ainsi qu'une carte des colonnes,
 * la liste des sapins et un fichier de statistiques.
 *
 * <p>Les voxels viennent de {@link ProtoChunk} remplis à la volée par le générateur, sans toucher au
 * monde.</p>
 *
 * <p>Réservé aux opérateurs (niveau de permission 2).</p>
 */
public final class ApercuStrate1 {

    /**
     * Together with HAUTEUR this fixes the exported vertical range at y -64 to 335; since -64 is a
     * multiple of 16, a row offset y maps to section-local y with a plain y & 15.
     */
    private static final int MIN_Y = -64;
    /**
     * 400 is 25 sections of 16, so every exported row falls inside a whole section.
     */
    private static final int HAUTEUR = 400;
    private static final LevelHeightAccessor HAUTEURS = LevelHeightAccessor.create(MIN_Y, HAUTEUR);

    private ApercuStrate1() {}

    public static void enregistrer(CommandDispatcher<CommandSourceStack> d) {
        // The permission check sits on the "hole" node, so every strate1 subcommand below it,
        // route included, needs level 2.
        RacineCommande.enregistrer(d, (LiteralArgumentBuilder) Commands.literal("fentetia_hole")
                .then(Commands.literal("hole").requires(s -> s.hasPermission(2))
                        .then(Commands.literal("strate1")
                                .then(Commands.literal("apercu").executes(ApercuStrate1::apercu))
                                .then(Commands.literal("route").executes(RouteStrates::route))
                                .then(Commands.literal("oeufs").then(Commands.argument("x", IntegerArgumentType.integer())
                                        .then(Commands.argument("z", IntegerArgumentType.integer())
                                                .executes(c -> oeufs(c, IntegerArgumentType.getInteger(c, "x"),
                                                        IntegerArgumentType.getInteger(c, "z"))))))
                                .then(Commands.literal("sapin").then(Commands.argument("x", IntegerArgumentType.integer())
                                        .then(Commands.argument("z", IntegerArgumentType.integer())
                                                .executes(c -> sapin(c, IntegerArgumentType.getInteger(c, "x"),
                                                        IntegerArgumentType.getInteger(c, "z")))))))));
    }

    /** {@code /fentetia_hole hole strate1 oeufs x z} : les sites d'oeufs autour du point, du plus proche au plus loin. */
    private static int oeufs(CommandContext<CommandSourceStack> c, int x, int z) {
        // A null terrain means no island exists for stratum 1; the command fails and returns 0.
        TerrainStrate1 t = TerrainStrate1.actuel();
        if (t == null) {
            c.getSource().sendFailure(Component.literal("[Hole] strate 1 : pas d'ile"));
            return 0;
        }
        // Copied into a fresh list so it can be sorted in place by horizontal distance to (x, z);
        // 700 is passed through to the site search unchanged.
        List<BlockPos> sites = new ArrayList<>(OeufsStrate1.sites(t, x, z, 700));
        sites.sort(Comparator.comparingDouble(s -> Math.hypot(s.getX() - x, s.getZ() - z)));
        StringBuilder msg = new StringBuilder("[Hole] oeufs strate 1 (" + sites.size() + ") :");
        for (BlockPos s : sites) {
            // A site whose Y field is 1 is labelled a bridge site, any other Y a ground site; the
            // distance is rounded to whole blocks.
            msg.append(String.format(Locale.ROOT, " (%d, %d)%s %.0f", s.getX(), s.getZ(),
                    s.getY() == 1 ? " pont" : " sol", Math.hypot(s.getX() - x, s.getZ() - z)));
            // Si le chunk du site est chargé, on y cherche l'oeuf posé.
            ServerLevel monde = c.getSource().getServer().getLevel(Strates.STRATE_1);
            // hasChunk only reports chunks already loaded, so the following getChunk reads an
            // existing chunk rather than loading or generating one; unloaded sites get no
            // bracketed status.
            if (monde != null && monde.hasChunk(s.getX() >> 4, s.getZ() >> 4)) {
                LevelChunk chunk = monde.getChunk(s.getX() >> 4, s.getZ() >> 4);
                String etat = " [charge, pas d'oeuf]";
                BlockPos.MutableBlockPos curseur = new BlockPos.MutableBlockPos();
                // Scans the chunk column by column over the whole build height and stops at the
                // first egg block found, so at most one egg is reported per site.
                scan:
                for (int dx = 0; dx < 16; dx++) {
                    for (int dz = 0; dz < 16; dz++) {
                        for (int y = monde.getMinBuildHeight(); y < monde.getMaxBuildHeight(); y++) {
                            curseur.set(chunk.getPos().getMinBlockX() + dx, y, chunk.getPos().getMinBlockZ() + dz);
                            if (chunk.getBlockState(curseur).is(OeufsDesir.BLOC_1.get())) {
                                etat = " [oeuf en " + curseur.toShortString() + "]";
                                break scan;
                            }
                        }
                    }
                }
                msg.append(etat);
            }
        }
        String mot = msg.toString();
        c.getSource().sendSuccess(() -> Component.literal(mot), false);
        // The command result is the number of sites listed, zero included.
        return sites.size();
    }

    /** {@code /fentetia_hole hole strate1 sapin x z} : la colonne au point et le sapin le plus proche. */
    private static int sapin(CommandContext<CommandSourceStack> c, int x, int z) {
        TerrainStrate1 t = TerrainStrate1.actuel();
        if (t == null) {
            c.getSource().sendFailure(Component.literal("[Hole] strate 1 : pas d'ile"));
            return 0;
        }
        // The column's ceiling, floor, rn value, pit flag and well presence go into the message; a
        // non-null puits is only shown as the word "puits".
        TerrainStrate1.Colonne k = t.colonne(x, z);
        // A null fir, meaning none was found, is printed as "aucun".
        SapinsRenverses.Sapin s = SapinsRenverses.plusProche(t, x, z);
        String msg = String.format(Locale.ROOT,
                "[Hole] strate1 (%d, %d) : plafond %d sol %d rn %.2f%s%s ; sapin %s", x, z,
                k.plafond, k.sol, k.rn, k.fosse ? " fosse" : "", k.puits != null ? " puits" : "",
                s == null ? "aucun" : String.format(Locale.ROOT,
                        "(%d, %d) pied %d pointe %d longueur %d etages %d",
                        s.x, s.z, s.racine, s.pointe(), s.longueur, s.etages()));
        c.getSource().sendSuccess(() -> Component.literal(msg), false);
        return 1;
    }

    /**
     * Lance l'apercu dans un fil à part et rend tout de suite la main au serveur.
     *
     * <p>Le bilan est journalisé, puis renvoyé à la source de la commande depuis le fil du serveur.</p>
     */
    private static int apercu(CommandContext<CommandSourceStack> c) {
        CommandSourceStack source = c.getSource();
        TerrainStrate1 t = TerrainStrate1.actuel();
        if (t == null) {
            source.sendFailure(Component.literal("[Hole] strate 1 : pas d'ile"));
            return 0;
        }
        // The biome registry is read here on the server thread and captured by the worker, which
        // needs it to build each ProtoChunk.
        Registry<Biome> biomes = source.getServer().registryAccess().registryOrThrow(Registries.BIOME);
        source.sendSuccess(() -> Component.literal("[Hole] apercu strate 1 en cours..."), false);
        Thread fil = new Thread(() -> {
            String bilan;
            try {
                // Output lands in apercu_strate1/<island seed> relative to the server's working
                // directory, so re-running for the same seed overwrites the same files.
                bilan = ecrire(t, biomes, Path.of("apercu_strate1", Long.toString(t.ile.graine)));
            } catch (Exception e) {
                // Any exception is logged and turned into the reply text, so the sender always
                // gets a final message.
                HoleMod.LOGGER.error("[Hole] apercu strate 1", e);
                bilan = "[Hole] apercu strate 1 : erreur " + e;
            }
            String resultat = bilan;
            HoleMod.LOGGER.info(resultat);
            // The reply is handed back to the server thread through execute instead of being sent
            // from the worker.
            source.getServer().execute(() -> source.sendSuccess(() -> Component.literal(resultat), false));
        }, "fentetia_hole-apercu-strate1");
        // As a daemon the worker does not keep the JVM alive if the server stops mid-export.
        fil.setDaemon(true);
        fil.start();
        return 1;
    }

    /**
     * Classes des voxels : 0 air, 1 pierre, 2 minerai, 3 bedrock, 4 bûche, 5 aiguilles, 6 cône, 7 nuage,
     * 8 terre et mousse, 9 tapis de mousse et racines pendantes, 10 lichen et mousse luisante,
     * 11 tuf et calcite, 12 racines de palétuvier.
     */
    static int classe(BlockState b) {
        // Order matters: mod blocks and bedrock are tested first, and the mangrove roots are
        // tested before the dirt tag, so a root block that also carries that tag still gets 12.
        if (b.isAir()) {
            return 0;
        }
        if (b.is(Strate1.BUCHE.get())) {
            return 4;
        }
        if (b.is(Strate1.AIGUILLES.get())) {
            return 5;
        }
        if (b.is(Strate1.CONE.get())) {
            return 6;
        }
        if (b.is(FentetiaHole.NUAGE.get())) {
            return 7;
        }
        if (b.is(Blocks.BEDROCK)) {
            return 3;
        }
        if (b.is(Blocks.MANGROVE_ROOTS) || b.is(Blocks.MUDDY_MANGROVE_ROOTS)) {
            return 12;
        }
        if (b.is(Blocks.MOSS_BLOCK) || b.is(Blocks.PODZOL) || b.is(BlockTags.DIRT)) {
            return 8;
        }
        if (b.is(Blocks.GLOW_LICHEN) || b.is(MousseLuisante.MOUSSE.get())) {
            return 10;
        }
        if (b.is(Blocks.MOSS_CARPET) || b.is(Blocks.HANGING_ROOTS)) {
            return 9;
        }
        if (b.is(BlockTags.COAL_ORES) || b.is(BlockTags.IRON_ORES) || b.is(BlockTags.GOLD_ORES)
                || b.is(BlockTags.COPPER_ORES) || b.is(BlockTags.REDSTONE_ORES)
                || b.is(BlockTags.DIAMOND_ORES) || b.is(BlockTags.LAPIS_ORES)) {
            return 2;
        }
        if (b.is(Blocks.TUFF) || b.is(Blocks.CALCITE)) {
            return 11;
        }
        // Any block not matched above, including stone, fluids and unlisted plants, falls into
        // class 1; all codes stay under 128, so the byte cast keeps them intact.
        return 1;
    }

    /** Le chunk (cx, cz) rempli par le générateur, sans toucher au monde. */
    private static ProtoChunk chunk(Registry<Biome> biomes, int cx, int cz) {
        // The ProtoChunk uses the fixed -64..335 height accessor rather than the level's, so the
        // export always has the same 400 rows.
        ProtoChunk c = new ProtoChunk(new ChunkPos(cx, cz), UpgradeData.EMPTY, HAUTEURS, biomes, null);
        // Filling is done purely by the stratum 1 generator; nothing is saved or attached to a
        // level.
        GenerateurStrate1.remplir(c);
        return c;
    }

    /** Volume de nx x nz chunks à partir du coin (x0, z0), en octets, axes 16 x nx * 16 x nz * HAUTEUR. */
    private static void voxels(Registry<Biome> biomes, int x0, int z0, int nx, int nz, Path f) throws IOException {
        // One byte per block; a 10 x 10 chunk volume is 160 * 160 * 400 = 10,240,000 bytes, and 12
        // x 12 is 14,745,600.
        byte[] v = new byte[16 * nx * 16 * nz * HAUTEUR];
        int lx = 16 * nx;
        int lz = 16 * nz;
        for (int i = 0; i < nx; i++) {
            for (int j = 0; j < nz; j++) {
                // x0 and z0 are shifted down to chunk indices, so callers align them to multiples
                // of 16 first or the volume starts at the enclosing chunk.
                ProtoChunk c = chunk(biomes, (x0 >> 4) + i, (z0 >> 4) + j);
                for (int y = 0; y < HAUTEUR; y++) {
                    LevelChunkSection section = c.getSection(c.getSectionIndex(MIN_Y + y));
                    // Arrays start zeroed, and 0 is the air class, so skipping an all-air section
                    // leaves its rows correct.
                    if (section.hasOnlyAir()) {
                        continue;
                    }
                    for (int z = 0; z < 16; z++) {
                        for (int x = 0; x < 16; x++) {
                            // Index is (y * lz + z) * lx + x with X fastest; for chunk i = 1, j =
                            // 2, local (3, 5) at row 10 it is (10 * lz + 37) * lx + 19.
                            v[(y * lz + (j * 16 + z)) * lx + i * 16 + x] =
                                    (byte) classe(section.getBlockState(x, y & 15, z));
                        }
                    }
                }
            }
        }
        Files.write(f, v);
    }

    /** Volume limité en hauteur à ya..yb, rangé dans le même ordre YZX que {@link #voxels}. */
    private static void voxelsY(Registry<Biome> biomes, int x0, int z0, int nx, int nz, int ya, int yb, Path f)
            throws IOException {
        // Both bounds are inclusive, so ya = 100, yb = 274 gives 175 rows.
        int hy = yb - ya + 1;
        byte[] v = new byte[16 * nx * 16 * nz * hy];
        int lx = 16 * nx;
        int lz = 16 * nz;
        for (int i = 0; i < nx; i++) {
            for (int j = 0; j < nz; j++) {
                ProtoChunk c = chunk(biomes, (x0 >> 4) + i, (z0 >> 4) + j);
                for (int y = ya; y <= yb; y++) {
                    // Here y is an absolute height, and y & 15 still yields the local row for
                    // negative heights because Java's and works on two's complement.
                    LevelChunkSection section = c.getSection(c.getSectionIndex(y));
                    if (section.hasOnlyAir()) {
                        continue;
                    }
                    for (int z = 0; z < 16; z++) {
                        for (int x = 0; x < 16; x++) {
                            v[((y - ya) * lz + (j * 16 + z)) * lx + i * 16 + x] =
                                    (byte) classe(section.getBlockState(x, y & 15, z));
                        }
                    }
                }
            }
        }
        Files.write(f, v);
    }

    /** Coupe verticale à z fixe, x ∈ [xa, xb], format YX, un octet par case. */
    private static void coupeX(Registry<Biome> biomes, int xa, int xb, int z, Path f) throws IOException {
        // The section spans whole chunks: for xa = -1312, xb = 1312 this is chunks -82 to 82, so w
        // = 165 * 16 = 2640 columns and 1,056,000 bytes.
        int ca = xa >> 4;
        int cb = xb >> 4;
        int w = (cb - ca + 1) * 16;
        byte[] v = new byte[w * HAUTEUR];
        for (int c = ca; c <= cb; c++) {
            // Only the single chunk row containing z is generated per chunk, and z & 15 picks the
            // slice inside it.
            ProtoChunk p = chunk(biomes, c, z >> 4);
            for (int y = 0; y < HAUTEUR; y++) {
                LevelChunkSection section = p.getSection(p.getSectionIndex(MIN_Y + y));
                for (int x = 0; x < 16; x++) {
                    v[y * w + (c - ca) * 16 + x] = (byte) classe(section.getBlockState(x, y & 15, z & 15));
                }
            }
        }
        Files.write(f, v);
    }

    private static String ecrire(TerrainStrate1 t, Registry<Biome> biomes, Path dossier) throws IOException {
        Files.createDirectories(dossier);
        long debut = System.currentTimeMillis();
        // Carte des colonnes au pas de 4 : plafond, sol et drapeaux (fosse, puits, rn >= 1).
        int r = 1312;
        // A 2624-block square sampled every 4 blocks gives n = 657 samples per side, endpoints
        // included.
        int n = 2 * r / 4 + 1;
        try (DataOutputStream o = new DataOutputStream(new BufferedOutputStream(
                Files.newOutputStream(dossier.resolve("carte.bin"))))) {
            for (int j = 0; j < n; j++) {
                for (int i = 0; i < n; i++) {
                    // j is the Z index and i the X index, so the map is stored row by row along X,
                    // 5 bytes per sample.
                    TerrainStrate1.Colonne k = t.colonne(-r + 4 * i, -r + 4 * j);
                    o.writeShort(k.plafond);
                    // Floors are clamped at -200 so the short never carries an extreme sentinel
                    // depth.
                    o.writeShort(Math.max(k.sol, -200));
                    // Bit 1 marks a pit, bit 2 a well, bit 4 an rn of at least 1.
                    o.writeByte((k.fosse ? 1 : 0) | (k.puits != null ? 2 : 0) | (k.rn >= 1.0 ? 4 : 0));
                }
            }
        }
        // Les sapins renversés de la carte, en CSV, avec les bornes de leurs longueurs.
        List<SapinsRenverses.Sapin> sapins = SapinsRenverses.autour(t, -r, -r, r, r);
        // These only move when a fir exists; with none, stats.txt shows min as Integer.MAX_VALUE,
        // max 0 and mean 0.0.
        int lmin = Integer.MAX_VALUE;
        int lmax = 0;
        long lsom = 0;
        try (PrintWriter csv = new PrintWriter(Files.newBufferedWriter(dossier.resolve("sapins.csv")))) {
            csv.println("x,z,pied,pointe,longueur,etages,portee");
            for (SapinsRenverses.Sapin s : sapins) {
                csv.printf(Locale.ROOT, "%d,%d,%d,%d,%d,%d,%.1f%n", s.x, s.z, s.racine, s.pointe(),
                        s.longueur, s.etages(), s.portee);
                lmin = Math.min(lmin, s.longueur);
                lmax = Math.max(lmax, s.longueur);
                lsom += s.longueur;
            }
        }
        // Le sapin le plus proche de (520, 260), vu en volume, avec le trou et une vue de la forêt.
        SapinsRenverses.Sapin type = SapinsRenverses.plusProche(t, 520, 260);
        // Without any fir the sample view falls back to (520, 260) itself.
        int tx = type == null ? 520 : type.x;
        int tz = type == null ? 260 : type.z;
        // Moves the corner 80 blocks back and floors it to a chunk boundary, so the 160-block view
        // roughly centres the fir; tx = 520 gives (440 >> 4) << 4 = 432.
        int vx = ((tx - 80) >> 4) << 4;
        int vz = ((tz - 80) >> 4) << 4;
        voxels(biomes, vx, vz, 10, 10, dossier.resolve("voxels_sapin.bin"));
        // A 192-block view whose corner is -96, centred on the origin.
        voxels(biomes, -96, -96, 12, 12, dossier.resolve("voxels_trou.bin"));
        int vbx = 704;
        // The forest view is the same 192-block square shifted to centre on x = 704.
        voxels(biomes, vbx - 96, -96, 12, 12, dossier.resolve("voxels_foret.bin"));
        // Les liens vers les autres strates, vus en volume.
        List<String> liens = new ArrayList<>();
        for (LienStrates.Lien l : t.lien().liens) {
            // Empty slots in the link array are skipped and produce no file or stats line.
            if (l == null) {
                continue;
            }
            // The view is centred on the midpoint between the link's start and arrival points, 96
            // back then aligned to a chunk, matching the 12-chunk width.
            int lx = (((int) Math.floor((l.ex + l.ax) / 2.0)) - 96) >> 4 << 4;
            int lz = (((int) Math.floor((l.ez + l.az) / 2.0)) - 96) >> 4 << 4;
            // One file per link, named after its spiral number.
            voxels(biomes, lx, lz, 12, 12, dossier.resolve("voxels_lien_" + l.spirale + ".bin"));
            liens.add(String.format(Locale.ROOT, "voxels_lien_%d %d %d 192 192 E %.1f %d %.1f arrivee %.1f %d %.1f sapin %d %d",
                    l.spirale, lx, lz, l.ex, l.ey, l.ez, l.ax, l.ay, l.az, l.arbre.x, l.arbre.z));
        }
        // Le centre : les branches autour du nœud, en volume limité en hauteur.
        BranchesCentre bc = t.centre();
        // 48 chunks make 768 blocks, so subtracting 384 centres the view on the node's x and z
        // before chunk alignment.
        int cx0 = ((Mth.floor(bc.hx) - 384) >> 4) << 4;
        int cz0 = ((Mth.floor(bc.hz) - 384) >> 4) << 4;
        // The vertical window runs from 30 below the node's height up to the fixed 274.
        int cya = bc.yc - 30;
        int cyb = 274;
        voxelsY(biomes, cx0, cz0, 48, 48, cya, cyb, dossier.resolve("voxels_centre.bin"));
        // A full-width cut through the sample fir's z, across the same span as the column map.
        coupeX(biomes, -r, r, tz, dossier.resolve("coupe_x.bin"));
        // A 128-block cut around the fir, widened by coupeX to whole chunks.
        coupeX(biomes, tx - 64, tx + 63, tz, dossier.resolve("coupe_sapin.bin"));

        try (PrintWriter p = new PrintWriter(Files.newBufferedWriter(dossier.resolve("stats.txt")))) {
            p.printf(Locale.ROOT, "graine %d%n", t.ile.graine);
            p.printf(Locale.ROOT, "min_y %d hauteur %d%n", MIN_Y, HAUTEUR);
            p.printf(Locale.ROOT, "carte %d %d pas 4 origine %d%n", n, n, -r);
            p.printf(Locale.ROOT, "sapins %d longueur min %d max %d moyenne %.1f%n", sapins.size(),
                    lmin, lmax, sapins.isEmpty() ? 0.0 : (double) lsom / sapins.size());
            p.printf(Locale.ROOT, "sapin_type %d %d%n", tx, tz);
            p.printf(Locale.ROOT, "voxels_sapin %d %d 160 160%n", vx, vz);
            p.printf(Locale.ROOT, "voxels_trou %d %d 192 192%n", -96, -96);
            p.printf(Locale.ROOT, "voxels_foret %d %d 192 192%n", vbx - 96, -96);
            // Prints the chunk-aligned bounds coupeX actually wrote, not the requested ones: -1312
            // to 1327 here.
            p.printf(Locale.ROOT, "coupe_x %d %d z %d%n", (-r >> 4) << 4, (((r >> 4) << 4) + 15), tz);
            // Same widening for the fir cut; tx = 520 gives 448 to 591.
            p.printf(Locale.ROOT, "coupe_sapin %d %d z %d%n", (((tx - 64) >> 4) << 4), (((((tx + 63) >> 4) << 4) + 15)), tz);
            p.printf(Locale.ROOT, "voxels_centre %d %d 768 768 y %d %d noeud %.1f %d %.1f%n", cx0, cz0, cya, cyb, bc.hx, bc.yc, bc.hz);
            liens.forEach(p::println);
            // Both journals are written as lines starting with "#", keeping them apart from the
            // data lines above.
            bc.journal.forEach(l -> p.println("# " + l));
            t.lien().journal.forEach(l -> p.println("# " + l));
            p.printf(Locale.ROOT, "duree_ms %d%n", System.currentTimeMillis() - debut);
        }
        // The reported duration is measured again here, so it can differ slightly from the one
        // written to stats.txt.
        return String.format(Locale.ROOT, "[Hole] apercu strate 1 : %d sapins (longueur %d-%d), ecrit dans %s en %d ms",
                sapins.size(), lmin, lmax, dossier.toAbsolutePath(), System.currentTimeMillis() - debut);
    }
}
