/*
 * Serves two operator commands for the second stratum: one renders PNG previews, the other checks
 * the generated terrain and reports OK or ECHEC with details. Both start in lancer, which takes
 * the current TerrainStrate2, hands the work to a background thread and posts the resulting line
 * back to the command source on the server thread. Block-level reads go through Chunks, a small
 * cache of ProtoChunks filled off-world by the Strate 1 or Strate 2 generator. The plan image and
 * the radius figures query TerrainStrate2 and its tunnels directly.
 */
package com.fentetia.hole.strate2;

import com.mojang.brigadier.CommandDispatcher;
import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.RacineCommande;
import com.fentetia.hole.strate1.GenerateurStrate1;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;

/**
 * Strate 2 : apercu PNG (plan du puits foreur et coupe) et validation automatisee : bande
 * reprise de la Strate 1, puits ouvert jusqu'au coussin de nuage, galeries et ponts.
 */
public final class ApercuStrate2 {

    private ApercuStrate2() {
    }

    public static void enregistrer(CommandDispatcher<CommandSourceStack> d) {
        // Adds the apercu and test literals under fentetia_hole hole strate2, both needing
        // permission level 2; apercu passes true to lancer, test passes false.
        RacineCommande.enregistrer(d, Commands.literal("fentetia_hole")
            .then(Commands.literal("hole")
                .requires(s -> s.hasPermission(2))
                .then(Commands.literal("strate2")
                    .then(Commands.literal("apercu").executes(ctx -> lancer(ctx.getSource(), true)))
                    .then(Commands.literal("test").executes(ctx -> lancer(ctx.getSource(), false)))
                )
            ));
    }

    /**
     * Returns 0 without starting anything when no island is current, and otherwise returns 1 at
     * once; the real outcome arrives later as a separate chat line.
     */
    private static int lancer(CommandSourceStack source, boolean apercu) {
        TerrainStrate2 t = TerrainStrate2.actuel();
        if (t == null) {
            source.sendFailure(Component.literal("[Hole] strate 2 : pas d'ile"));
            return 0;
        }
        // The biome registry is read here, on the calling thread, and captured by the worker,
        // which needs it to build every ProtoChunk.
        Registry<Biome> biomes = source.getServer().registryAccess().registryOrThrow(Registries.BIOME);
        String nom = apercu ? "apercu" : "test";
        source.sendSuccess(() -> Component.literal("[Hole] strate 2 " + nom + " en cours..."), false);
        // The work runs on its own daemon thread so that generating chunks does not stall the
        // server tick.
        Thread fil = new Thread(() -> {
            String bilan;
            try {
                // Previews are written under apercu_strate2 in a subfolder named after
                // t.ile.graine, resolved against the working directory, so a rerun for the same
                // value overwrites the same two files.
                bilan = apercu ? ecrire(t, biomes, Path.of("apercu_strate2", Long.toString(t.ile.graine)))
                    : tester(t, biomes);
            } catch (Throwable e) {
                HoleMod.LOGGER.error("[Hole] strate 2 " + nom, e);
                bilan = "[Hole] strate 2 " + nom + " : ERREUR " + e;
            }
            // This final copy of bilan is needed because the lambdas below can only capture
            // effectively final variables.
            String l = bilan;
            HoleMod.LOGGER.info(l);
            // The reply is queued onto the server thread with execute rather than sent from this
            // worker thread.
            source.getServer().execute(() -> source.sendSuccess(() -> Component.literal(l), false));
        }, "fentetia_hole-strate2-" + nom);
        fil.setDaemon(true);
        fil.start();
        return 1;
    }

    /** Cache de ProtoChunk generes hors monde. */
    static final class Chunks {
        /**
         * Chunks span y -64 to 335, from the minimum of -64 with a height of 400; bloc relies on
         * the same bounds.
         */
        private static final LevelHeightAccessor HAUTEURS = LevelHeightAccessor.create(-64, 400);
        final Registry<Biome> biomes;
        final Consumer<ChunkAccess> remplir;
        /**
         * Keys are packed chunk coordinates, and x >> 4 floors, so x = -1 maps to chunk -1 and x =
         * 17 to chunk 1.
         */
        final Map<Long, ProtoChunk> faits = new HashMap<>();

        Chunks(Registry<Biome> biomes, boolean s1) {
            this.biomes = biomes;
            this.remplir = s1 ? GenerateurStrate1::remplir : GenerateurStrate2::remplir;
        }

        /**
         * Returns the chunk holding column (x, z), generating and caching it on a miss. Single
         * entries are never evicted: once the cache holds more than 600 chunks, the next miss
         * drops them all, so at most 601 are kept.
         */
        ProtoChunk de(int x, int z) {
            long cle = ChunkPos.asLong(x >> 4, z >> 4);
            ProtoChunk deja = faits.get(cle);
            if (deja != null) {
                return deja;
            }
            if (faits.size() > 600) {
                faits.clear();
            }
            ProtoChunk c = new ProtoChunk(new ChunkPos(x >> 4, z >> 4), UpgradeData.EMPTY, HAUTEURS, biomes, null);
            // The generator fills the chunk before it is cached, so a later lookup gets a complete
            // chunk.
            remplir.accept(c);
            faits.put(cle, c);
            return c;
        }

        BlockState bloc(int x, int y, int z) {
            // Heights outside -64..335 read as air and never reach the ProtoChunk.
            return y < -64 || y > 335 ? Blocks.AIR.defaultBlockState() : de(x, z).getBlockState(new BlockPos(x, y, z));
        }
    }

    /** Couleur d'un bloc dans les coupes. */
    private static int couleur(BlockState b) {
        if (b.isAir()) {
            return 0x0A0E14;
        }
        if (b.is(FentetiaHole.NUAGE.get())) {
            return 0xE8ECF4;
        }
        if (b.is(Strate2.PIERRE.get())) {
            return 0x6A6A70;
        }
        // A map colour of 0 belongs to a block with no map colour; it is replaced by mid grey so
        // such blocks stay visible against the dark air.
        int c = b.getBlock().defaultMapColor().col;
        return c == 0 ? 0x808080 : c;
    }

    private static String ecrire(TerrainStrate2 t, Registry<Biome> biomes, Path dossier) throws Exception {
        Files.createDirectories(dossier);
        // Plan : le puits en sombre, la roche en gris, les galeries en ocre, les bouches en rouge.
        int demi = 400;
        TunnelsStrate2 r = t.tunnels();
        BufferedImage plan = new BufferedImage(demi, demi, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < demi; i++) {
            for (int k = 0; k < demi; k++) {
                // Each pixel samples every second block, so the 400-pixel image covers x and z
                // from -400 to 398; pixel 200 is x = 0.
                int x = -demi + i * 2;
                int z = -demi + k * 2;
                TerrainStrate2.Colonne c = t.colonne(x, z);
                int rgb = c.puits ? 0x141A24 : 0x5A5A60;
                if (!c.puits) {
                    // Rock columns are probed every 6 blocks from HAUT_GALERIES down to just above
                    // MIN_Y, and the first probe inside a tunnel paints the pixel ochre.
                    for (int y = TerrainStrate2.HAUT_GALERIES; y > TerrainStrate2.MIN_Y; y -= 6) {
                        if (r.contient(x, y, z)) {
                            rgb = 0xB08850;
                            break;
                        }
                    }
                }
                plan.setRGB(i, k, rgb);
            }
        }
        for (double[] b : r.bouches) {
            // A mouth at x = 10 lands on pixel floor(410 / 2) = 205, and its 5x5 red square is
            // clipped at the image edges.
            int i = Mth.floor((b[0] + demi) / 2), k = Mth.floor((b[2] + demi) / 2);
            for (int a = -2; a <= 2; a++) for (int c = -2; c <= 2; c++)
                if (i + a >= 0 && i + a < demi && k + c >= 0 && k + c < demi) plan.setRGB(i + a, k + c, 0xFF4040);
        }
        ImageIO.write(plan, "png", dossier.resolve("plan.png").toFile());

        Chunks c2 = new Chunks(biomes, false);
        // La coupe traverse le puits d'un bord a l'autre, a z = 0.
        int l = (int) (t.rayonPuits(0) + t.rayonPuits(Math.PI)) + 80;
        // The section width is the radius toward +x plus the radius toward -x plus 40 blocks of
        // margin on each side; x0 starts the image 40 blocks beyond the well edge at angle pi.
        int x0 = -(int) t.rayonPuits(Math.PI) - 40;
        BufferedImage coupe = new BufferedImage(l, 400, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < l; i++) {
            for (int y = -64; y <= 335; y++) {
                // Row 335 - y puts y = 335 on the top row 0 and y = -64 on the bottom row 399,
                // which fills the 400-row image exactly.
                coupe.setRGB(i, 335 - y, couleur(c2.bloc(x0 + i, y, 0)));
            }
        }
        ImageIO.write(coupe, "png", dossier.resolve("coupe_puits.png").toFile());
        return String.format(Locale.ROOT,
            "[Hole] strate 2 apercu : %s (puits de rayon %.0f..%.0f, %d galeries, %d bouches, %d ponts)",
            dossier.toAbsolutePath(), rayonMin(t), rayonMax(t), r.liens.size(), r.bouches.size(),
            t.ponts().extremites.size());
    }

    /**
     * Both extremes sample the well radius only at the 360 whole degrees, so they describe the
     * shape at those angles and not between them.
     */
    private static double rayonMin(TerrainStrate2 t) {
        double m = Double.MAX_VALUE;
        for (int k = 0; k < 360; k++) m = Math.min(m, t.rayonPuits(Math.toRadians(k)));
        return m;
    }

    private static double rayonMax(TerrainStrate2 t) {
        double m = 0;
        for (int k = 0; k < 360; k++) m = Math.max(m, t.rayonPuits(Math.toRadians(k)));
        return m;
    }

    /** Validation automatisee. Retourne un OK one-line ou un ECHEC detaille. */
    static String tester(TerrainStrate2 t, Registry<Biome> biomes) {
        // There is one cache per generator, so the same column can be read both as Strate 2 and as
        // Strate 1.
        Chunks c2 = new Chunks(biomes, false);
        Chunks c1 = new Chunks(biomes, true);
        List<String> erreurs = new ArrayList<>();

        /* la bande haute reproduit celle de la Strate 1 */
        int diff = 0;
        int vus = 0;
        for (int k = 0; k < 48; k++) {
            double a = k * Math.PI / 24;
            // This gives 48 directions 7.5 degrees apart, and k % 3 cycles each sample 30 blocks
            // inside the well radius, on it, or 30 blocks outside it.
            double rho = t.rayonPuits(a) + (k % 3 - 1) * 30;
            int x = Mth.floor(Math.cos(a) * rho), z = Mth.floor(Math.sin(a) * rho);
            // Each Strate 2 block at y 292..335 is matched with the Strate 1 block 356 lower, so
            // 292 pairs with -64 and 335 with -21. Only the Block is compared, not its state, and
            // 48 directions times 44 levels give vus = 2112.
            for (int y = 292; y <= 335; y++) {
                vus++;
                if (c2.bloc(x, y, z).getBlock() != c1.bloc(x, y - 356, z).getBlock()) {
                    diff++;
                }
            }
        }
        if (diff > 0) {
            erreurs.add("bande differente de la Strate 1 : " + diff + "/" + vus);
        }

        /* le puits est ouvert jusqu'au coussin de nuage, et le coussin est au fond */
        int bouches = 0;
        int ouverts = 0;
        int coussins = 0;
        for (int k = 0; k < 16; k++) {
            double a = k * Math.PI / 8;
            // This gives 16 directions 22.5 degrees apart, sampled at half the radius; a sample
            // that falls outside the well is skipped and not counted in bouches.
            double rho = t.rayonPuits(a) * 0.5;
            int x = Mth.floor(Math.cos(a) * rho), z = Mth.floor(Math.sin(a) * rho);
            TerrainStrate2.Colonne c = t.colonne(x, z);
            if (!c.puits) continue;
            bouches++;
            boolean ouvert = true;
            // A column counts as open only if every block from 291 down to just above fond is air
            // or part of a bridge.
            for (int y = 291; y > c.fond; y--) {
                ouvert &= c2.bloc(x, y, z).isAir() || t.ponts().contient(x, y, z);
            }
            ouverts += ouvert ? 1 : 0;
            // The cushion counts only if both the fond block and the MIN_Y block are cloud.
            coussins += c2.bloc(x, c.fond, z).is(FentetiaHole.NUAGE.get())
                    && c2.bloc(x, TerrainStrate2.MIN_Y, z).is(FentetiaHole.NUAGE.get()) ? 1 : 0;
        }
        // The check fails if fewer than 12 of the 16 samples fall in the well, or if any sampled
        // well column is blocked or lacks its cushion.
        if (bouches < 12 || ouverts < bouches || coussins < bouches) {
            erreurs.add(String.format(Locale.ROOT, "puits : %d/16 colonnes dans le puits, %d ouvertes, %d sur le nuage",
                    bouches, ouverts, coussins));
        }

        /* des galeries et des ponts */
        TunnelsStrate2 r = t.tunnels();
        // Galleries need at least one link and one mouth; an empty bridge list is reported as a
        // separate error.
        if (r.liens.isEmpty() || r.bouches.isEmpty()) {
            erreurs.add("aucune galerie (" + r.liens.size() + " liens, " + r.bouches.size() + " bouches)");
        }
        if (t.ponts().extremites.isEmpty()) {
            erreurs.add("aucun pont");
        }
        String resume = String.format(Locale.ROOT, "bande %d cases, puits %d/16, %d galeries, %d bouches, %d extremites de ponts",
                vus, bouches, r.liens.size(), r.bouches.size(), t.ponts().extremites.size());
        // Errors are joined with " ; " and placed before the summary, which is appended whether
        // the test passes or fails.
        return erreurs.isEmpty() ? "[Hole] strate 2 test : OK (" + resume + ")"
                : "[Hole] strate 2 test : ECHEC " + String.join(" ; ", erreurs) + " (" + resume + ")";
    }
}
