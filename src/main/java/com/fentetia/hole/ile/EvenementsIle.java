/*
 * Sets up the island before the server starts and tears it down when it stops. Before start, it
 * reads the Overworld's noise generator, rebuilds the world-gen random state from the seed, and
 * samples biomes to pick the island centre. It then stores that generator and biome source and
 * publishes a new IleAbysse, which pour hands only to those two exact objects. After start, the
 * Hole is recorded at the centre, and stopping clears the island and both references. Ticks and
 * command registration are forwarded to other classes.
 */
package com.fentetia.hole.ile;

import com.fentetia.hole.HoleMod;
import com.fentetia.hole.strate4.TerrainStrate4;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Installe l'île au démarrage du serveur.
 */
@EventBusSubscriber(modid = "fentetia")
public final class EvenementsIle {

    /**
     * Written on the server thread at start and stop; volatile, so any thread calling pour sees
     * the latest reference.
     */
    @Nullable private static volatile ChunkGenerator generateur;
    @Nullable private static volatile BiomeSource sourceBiomes;

    private EvenementsIle() {}

    /**
     * Rend l'île active seulement pour le générateur ou la source de biomes de l'Overworld
     * retenus au démarrage ; tout autre appelant reçoit null.
     */
    @Nullable
    public static IleAbysse pour(Object generateurOuSource) {
        IleAbysse ile = IleAbysse.actuelle();
        // Identity comparison, not equals: any other generator or biome source gets null even
        // while an island exists.
        return ile != null && (generateurOuSource == generateur || generateurOuSource == sourceBiomes)
                ? ile : null;
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void avantDemarrage(ServerAboutToStartEvent evenement) {
        MinecraftServer serveur = evenement.getServer();
        // Clears any island left by a previous server, so an early return below leaves none
        // active; stale generator fields are then harmless, because pour also needs a non-null
        // island.
        IleAbysse.definir(null);

        Registry<LevelStem> dimensions = serveur.registryAccess().registryOrThrow(Registries.LEVEL_STEM);
        LevelStem overworld = dimensions.get(LevelStem.OVERWORLD);
        // A missing Overworld, or a generator that is not a NoiseBasedChunkGenerator, means no
        // island.
        if (overworld == null || !(overworld.generator() instanceof NoiseBasedChunkGenerator bruite)) {
            HoleMod.LOGGER.info("[Hole] Overworld sans générateur de bruit : pas d'île de l'Abysse.");
            return;
        }
        BiomeSource source = bruite.getBiomeSource();
        long graine = serveur.getWorldData().worldGenOptions().seed();
        RandomState etat = RandomState.create(
                bruite.generatorSettings().value(),
                serveur.registryAccess().lookupOrThrow(Registries.NOISE),
                graine);
        int[] centre = choisirCentre(graine, source, etat.sampler());
        BiomesIle.charger(serveur.registryAccess().lookupOrThrow(Registries.BIOME));
        // The generator and biome source are stored before the island is published, so once pour
        // can see the island, the references it compares against are already set.
        generateur = bruite;
        sourceBiomes = source;
        IleAbysse.definir(new IleAbysse(graine, centre[0], centre[1]));

        // préchauffe les terrains des strates et mesure la durée
        long t0 = System.nanoTime();
        // The return value is discarded; the call only forces the work up front, with the island
        // already published. Elapsed nanoseconds divided by one million log whole milliseconds.
        TerrainStrate4.actuel();
        HoleMod.LOGGER.info("[Hole] terrains des strates prechauffes en {} ms",
                (System.nanoTime() - t0) / 1_000_000L);

        // Called after the island is set, so this generator refreshes its per-step features with
        // the island present.
        bruite.refreshFeaturesPerStep();
        HoleMod.LOGGER.info("[Hole] Île de l'Abysse en {} {}", centre[0], centre[1]);
    }

    @SubscribeEvent
    public static void demarre(ServerStartedEvent evenement) {
        IleAbysse ile = IleAbysse.actuelle();
        // Only when avantDemarrage published an island. The Hole runs down the centre column from
        // y 63 (the island's sea level) to y -56.
        if (ile != null) {
            // le Trou s'ouvre au centre de l'île
            DonneesTrou.de(evenement.getServer().overworld())
                    .definir(new BlockPos(ile.cx, 63, ile.cz), new BlockPos(ile.cx, -56, ile.cz));
        }
    }

    @SubscribeEvent
    public static void arrete(ServerStoppedEvent evenement) {
        // Makes pour return null from now on; the next start recomputes everything from the new
        // seed.
        IleAbysse.definir(null);
        generateur = null;
        sourceBiomes = null;
    }

    @SubscribeEvent
    public static void tic(ServerTickEvent.Post evenement) {
        CommandesIle.tic(evenement.getServer());
    }

    @SubscribeEvent
    public static void commandes(RegisterCommandsEvent evenement) {
        CommandesIle.enregistrer(evenement.getDispatcher());
        com.fentetia.hole.oeuf.CommandeOeuf.enregistrer(evenement.getDispatcher());
        com.fentetia.hole.oeuf.RegistreOeufs.enregistrer(evenement.getDispatcher());
        com.fentetia.hole.corde.CommandesCorde.enregistrer(evenement.getDispatcher());
        com.fentetia.hole.strate1.ApercuStrate1.enregistrer(evenement.getDispatcher());
        com.fentetia.hole.strate2.ApercuStrate2.enregistrer(evenement.getDispatcher());
        com.fentetia.hole.strate3.ApercuStrate3.enregistrer(evenement.getDispatcher());
        com.fentetia.hole.strate4.ApercuStrate4.enregistrer(evenement.getDispatcher());
        com.fentetia.hole.strate5.ApercuStrate5.enregistrer(evenement.getDispatcher());
        com.fentetia.hole.strate6.ApercuStrate6.enregistrer(evenement.getDispatcher());
        com.fentetia.hole.strate7.ApercuStrate7.enregistrer(evenement.getDispatcher());
        com.fentetia.hole.strate8.ApercuStrate8.enregistrer(evenement.getDispatcher());
        com.fentetia.hole.strate9.ApercuStrate9.enregistrer(evenement.getDispatcher());
        com.fentetia.hole.strate4.CommandesTrous.enregistrer(evenement.getDispatcher());
        com.fentetia.hole.strate.CommandesStrate.enregistrer(evenement.getDispatcher());
        com.fentetia.hole.journal.GravureProche.enregistrer(evenement.getDispatcher());
        com.fentetia.hole.strate9.VillageProche.enregistrer(evenement.getDispatcher());
        com.fentetia.hole.strate9.Trou9.enregistrer(evenement.getDispatcher());
        com.fentetia.hole.strate12.Trou11.enregistrer(evenement.getDispatcher());
        com.fentetia.hole.strate13.Trou12.enregistrer(evenement.getDispatcher());
        com.fentetia.hole.strate14.Trou13.enregistrer(evenement.getDispatcher());
        com.fentetia.hole.strate11.Trou10.enregistrer(evenement.getDispatcher());
        com.fentetia.hole.faune.rodeur.CommandesRodeur.enregistrer(evenement.getDispatcher());
        com.fentetia.hole.faune.grimpinette.CommandesGrimpinette.enregistrer(evenement.getDispatcher());
        com.fentetia.hole.faune.fond.CommandesFond.enregistrer(evenement.getDispatcher());
        com.fentetia.hole.butin.CommandesButins.enregistrer(evenement.getDispatcher());
        com.fentetia.hole.faune.puits.CommandesPuits.enregistrer(evenement.getDispatcher());
        com.fentetia.hole.atelier.CommandesAtelier.enregistrer(evenement.getDispatcher());
        com.fentetia.hole.details.CommandeDetails.enregistrer(evenement.getDispatcher());
        com.fentetia.hole.details.CommandeScenes.enregistrer(evenement.getDispatcher());
    }

    /**
     * Choisit l'emplacement de l'île : sur quatre anneaux entre DISTANCE_MIN et DISTANCE_MAX,
     * le point le plus entouré d'océan, avec un cap de départ tiré de la seed.
     */
    private static int[] choisirCentre(long graine, BiomeSource source, Climate.Sampler echantillon) {
        // The low 16 bits of the seed set the starting heading as a fraction of a full turn, so
        // different seeds rotate the search; for example, 0x4000 gives a quarter turn, about 1.571
        // radians.
        double cap = (graine & 0xffffL) / 65536.0 * 6.2831855f;
        int[] meilleur = null;
        int meilleurScore = Integer.MIN_VALUE;

        // Four rings, each (DISTANCE_MAX - DISTANCE_MIN) / 3 further out: 10500, 11500, 12500 and
        // 13500 blocks. Each ring holds 32 candidates 2π/32 apart, 128 in all.
        for (int d = 0; d < 4; d++) {
            double distance = IleAbysse.DISTANCE_MIN
                    + d * (IleAbysse.DISTANCE_MAX - IleAbysse.DISTANCE_MIN) / 3.0;
            for (int a = 0; a < 32; a++) {
                double angle = cap + a * 6.2831855f / 32.0;
                int x = (int) Math.round(Math.cos(angle) * distance);
                int z = (int) Math.round(Math.sin(angle) * distance);
                int score = 0;
                // cercles de sondage autour du centre : l'océan profond compte le plus, la terre pénalise
                for (double f : new double[] {0.0, 0.6, 1.2, 1.7, 2.2}) {
                    // Circles at 0, 0.6, 1.2, 1.7 and 2.2 times RAYON (0, 840, 1680, 2380 and 3080
                    // blocks), with 8 points each. That gives 40 samples, so a score runs from
                    // -120 (all land) to 80 (all deep ocean). On the zero circle all eight points
                    // coincide, so the candidate itself counts eight times.
                    for (int k = 0; k < 8; k++) {
                        double b = k * 6.2831855f / 8.0;
                        int px = x + (int) (Math.cos(b) * f * (IleAbysse.RAYON * 1.0));
                        int pz = z + (int) (Math.sin(b) * f * (IleAbysse.RAYON * 1.0));
                        // getNoiseBiome takes quarter coordinates, hence the shifts by 2; y 15
                        // samples at block height 60.
                        Holder<Biome> biome = source.getNoiseBiome(px >> 2, 15, pz >> 2, echantillon);
                        score += biome.is(BiomeTags.IS_DEEP_OCEAN) ? 2
                                : biome.is(BiomeTags.IS_OCEAN) ? 1 : -3;
                    }
                }
                // The strict comparison keeps the first candidate reaching the best score, so ties
                // favour nearer rings and earlier headings. Any score beats Integer.MIN_VALUE, so
                // the result is never null.
                if (score > meilleurScore) {
                    meilleurScore = score;
                    meilleur = new int[] {x, z};
                }
            }
        }
        return meilleur;
    }
}
