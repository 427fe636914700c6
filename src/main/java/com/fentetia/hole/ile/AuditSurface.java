/*
 * Samples the island surface on a coarse grid and counts covered ground against bare rock. Each
 * column is first classified from the terrain model, then checked against the block actually
 * standing on top in the loaded world. lancer walks the grid and filters columns through
 * categorie. For each kept column it passes a lambda to CommandesIle.tacheEn; that lambda uses
 * dessus and naturel and writes into arrays shared with the closing task given to
 * CommandesIle.tache. The closing task turns those arrays into a chat and log report plus a PNG
 * map, so its figures are complete only once every per-column lambda has run.
 */
package com.fentetia.hole.ile;

import com.fentetia.hole.HoleMod;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Audit de la surface de l'île, une colonne tous les {@value #PAS} blocs (carte
 * {@code hole_surface.png} : rouge = roche nue, vert = terre couverte, sable = plage ou fond marin
 * couvert, gris = hors échantillon).
 */
final class AuditSurface {

    /**
     * Spacing of the sampled columns in blocks, used both for the grid size and for the sample
     * coordinates in lancer.
     */
    static final int PAS = 32;

    private AuditSurface() {
    }

    static void lancer(IleAbysse ile, CommandSourceStack source, ServerLevel monde) {
        int demi = 504;
        // Samples per side: 1008 / 32 = 31 by integer division, plus one, giving 32. x then runs
        // from cx - 504 to cx + 488 in steps of 32, for 1024 columns in all.
        int n = 2 * demi / PAS + 1;
        // One cell per sample in row-major order (j * n + i). A cell stays 0 if its column is
        // never measured; otherwise 1 is covered land, 2 bare rock and 3 covered beach or seabed,
        // and the PNG colours follow these codes.
        int[] grille = new int[n * n];
        long[] bilan = new long[3]; // [0]=sol naturel, [1]=roche nue
        long[] categories = new long[6]; // terre, plage, fond marin : naturel puis roche nue
        long[] secteurs = new long[16]; // naturel puis roche nue, par secteur angulaire (huit secteurs, deux cases chacun)
        StringBuilder ex = new StringBuilder();
        for (int j = 0; j < n; j++) {
            for (int i = 0; i < n; i++) {
                final int x = ile.cx - demi + i * PAS;
                final int z = ile.cz - demi + j * PAS;
                IleAbysse.Colonne c = ile.colonne(x, z);
                // Columns with st above 1.8 are dropped before any world access, and categorie
                // keeps only st from 1.5 up, so audited columns lie in that band.
                if (c.st() > 1.8) {
                    continue;
                }
                final int cat = categorie(ile, c, x, z);
                if (cat < 0) {
                    continue;
                }
                final int indice = j * n + i;
                // The lambda captures final copies of x, z and indice. Each run writes only its
                // own grille cell but increments shared counters and appends to the shared example
                // buffer.
                CommandesIle.tacheEn(monde, x, z, () -> {
                    BlockState dessus = dessus(monde, x, z);
                    // Anything outside naturel counts as bare rock, including the air dessus
                    // returns when it reaches the bottom of the world.
                    boolean roche = !naturel(dessus);
                    grille[indice] = roche ? 2 : cat == 0 ? 1 : 3;
                    // Index 2 * cat + roche: a bare beach column (cat 1) increments categories[3],
                    // and a covered seabed column (cat 2) increments categories[4].
                    categories[2 * cat + (roche ? 1 : 0)]++;
                    bilan[roche ? 1 : 0]++;
                    // The angle from the centre is shifted from [-π, π] to [0, 2π] and cut into
                    // eighths. A point due east gives (0 + π) / (π/4) = 4, so sector 4; due west
                    // gives exactly 8, which & 7 folds into sector 0.
                    int secteur =
                        (int) Math.floor((Math.atan2(z - ile.cz, x - ile.cx) + Math.PI) / (Math.PI / 4)) & 7;
                    secteurs[2 * secteur + (roche ? 1 : 0)]++;
                    // Examples are appended while the buffer is under 400 characters, so the last
                    // one may run past that length.
                    if (roche && ex.length() < 400) {
                        ex.append(String.format(" [%d %d %s]", x, z, dessus.getBlock().getName().getString()));
                    }
                });
            }
        }
        // Reads the shared arrays; a column whose lambda has not run is missing from both the
        // counts and the map.
        CommandesIle.tache(() -> {
            StringBuilder parSecteur = new StringBuilder();
            for (int s = 0; s < 8; s++) {
                parSecteur.append(String.format(" %d:%d/%d", s, secteurs[2 * s + 1],
                    secteurs[2 * s] + secteurs[2 * s + 1]));
            }
            // The percentage divides by at least 1, so an audit with no measured column reports
            // 0.0 % instead of dividing by zero.
            String l = String.format(
                "[Hole] surface : %d colonnes, roche nue %d (%.1f %%) ; terre %d/%d, plage %d/%d, fond marin %d/%d ; par secteur (roche/total)%s%s",
                bilan[0] + bilan[1], bilan[1], 100d * bilan[1] / Math.max(1, bilan[0] + bilan[1]),
                categories[1], categories[0] + categories[1],
                categories[3], categories[2] + categories[3],
                categories[5], categories[4] + categories[5], parSecteur, ex);
            source.sendSuccess(() -> Component.literal(l), false);
            HoleMod.LOGGER.info(l);
            try {
                BufferedImage image = new BufferedImage(n, n, BufferedImage.TYPE_INT_RGB);
                for (int k = 0; k < n * n; k++) {
                    // Pixel k goes to image column k % n and row k / n, so x grows to the right
                    // and z downward.
                    image.setRGB(k % n, k / n,
                        grille[k] == 2 ? 0xE03020 // roche nue : à couvrir
                            : grille[k] == 1 ? 0x40B040 // terre couverte
                            : grille[k] == 3 ? 0xE0D080 // plage ou fond marin couvert
                            : 0x303030); // hors échantillon
                }
                Path fichier = source.getServer().getServerDirectory()
                    .resolve("hole_surface.png").toAbsolutePath();
                // A failure here is only logged; the chat and log report have already been sent.
                ImageIO.write(image, "png", fichier.toFile());
            } catch (Exception erreur) {
                HoleMod.LOGGER.error("[Hole] hole_surface.png impossible", erreur);
            }
        });
    }

    /** Catégorie d'une colonne : 0 terre, 1 plage, 2 fond marin, -1 hors audit. */
    static int categorie(IleAbysse ile, IleAbysse.Colonne c, int x, int z) {
        // Order matters: the st and s bounds are checked first, then any column below 62.5 is
        // seabed before biome or slope is consulted, so steep or rocky seabed still counts.
        if (c.st() < 1.5 || c.s() > 1.3) {
            return -1;
        }
        if (c.hauteur() < 62.5) {
            return 2;
        }
        ResourceKey<Biome> zone = BiomesIle.surface(ile, c, x, z);
        // Rocky biomes and slopes of about 0.75 or more are left out of the audit rather than
        // counted as rock.
        if (SurfaceIle.rocheux(zone) || SurfaceIle.pente(ile, x, z) >= 0.7499999999999999) {
            return -1;
        }
        // A non-beach column from 62.5 up to 64 is neither land nor seabed and returns -1.
        return zone == Biomes.BEACH ? 1 : c.hauteur() >= 64.0 ? 0 : -1;
    }

    /** Le bloc réellement foulé : on saute la végétation et les blocs sans collision. */
    static BlockState dessus(ServerLevel monde, int x, int z) {
        // Starts at the WORLD_SURFACE heightmap and walks down one block per pass, skipping every
        // kind listed below.
        BlockPos.MutableBlockPos m =
            new BlockPos.MutableBlockPos(x, monde.getHeight(Heightmap.Types.WORLD_SURFACE, x, z), z);
        BlockState precedent = Blocks.AIR.defaultBlockState();
        while (m.getY() > monde.getMinBuildHeight()) {
            BlockState b = monde.getBlockState(m);
            // Un tronc posé sur un bloc plein : c'est le tronc qui compte.
            if (precedent.is(BlockTags.LOGS) && !b.is(BlockTags.LOGS) && b.isSolidRender(monde, m)) {
                return precedent;
            }
            // precedent always holds the block just above the current one, skipped or not, so the
            // trunk rule fires only when a log rests directly on the solid block.
            precedent = b;
            if (b.isAir()
                || b.is(BlockTags.LEAVES)
                || b.is(BlockTags.LOGS)
                || b.is(BlockTags.REPLACEABLE)
                || b.is(Blocks.SNOW)
                || !b.getFluidState().isEmpty()
                || b.getCollisionShape(monde, m).isEmpty()
                || b.is(Blocks.COCOA)
                || b.is(Blocks.BAMBOO)
                || b.is(BlockTags.FLOWERS)) {
                m.move(0, -1, 0);
                continue;
            }
            return b;
        }
        // Reached only when the walk hits the minimum build height; air is not natural, so such a
        // column counts as rock.
        return Blocks.AIR.defaultBlockState();
    }

    /** Sol considéré comme naturel, et non comme roche nue. */
    static boolean naturel(BlockState b) {
        // Logs count as natural, in line with dessus returning a trunk that rests on solid ground.
        return b.is(BlockTags.DIRT)
            || b.is(Blocks.SAND)
            || b.is(Blocks.GRAVEL)
            || b.is(Blocks.SNOW_BLOCK)
            || b.is(Blocks.SANDSTONE)
            || b.is(Blocks.CLAY)
            || b.is(Blocks.MUD)
            || b.is(Blocks.MOSSY_COBBLESTONE)
            || b.is(Blocks.MOSS_CARPET)
            || b.is(Blocks.MOSS_BLOCK)
            || b.is(BlockTags.LOGS)
            || b.is(Blocks.MELON)
            || b.is(Blocks.PUMPKIN);
    }
}
