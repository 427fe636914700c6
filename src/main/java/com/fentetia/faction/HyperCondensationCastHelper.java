/*
 * Runs a fixed 100-tick water-essence channel per player. startChanneling picks a yield tier from
 * the surroundings and stores it in a shared map keyed by UUID. onPlayerTick advances each stored
 * entry once per server tick and emits converging particles; when the count reaches zero it drops
 * the entry and pays the reward. The tier comes from rain or a nearby water block first, then a
 * refusal in biomes without precipitation, then weighted draws for humid and ordinary biomes. The
 * payout doubles the yield into water essence, grants XP, records the cast time and may add one
 * ice essence in cold biomes.
 */
package com.fentetia.faction;

import com.fentetia.ModRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Hyper-condensation (Tétrasomie Eau) : canalisation de 5 secondes avec particules convergentes.
 * Rendement selon l'environnement (pluie ou eau à proximité, biome humide, biome normal).
 */
@EventBusSubscriber(modid = "fentetia")
public final class HyperCondensationCastHelper {

    /** Durée fixe en ticks (5 secondes). */
    public static final int DUREE_CANALISATION_TICKS = 100;

    /** Multiplicateur de rendement pour essence d'eau. */
    public static final int COEFFICIENT_RENDEMENT = 2;

    /**
     * Half-width of the water search box in X and Z; with RAYON_SCAN_Y each cast scans 17 × 9 × 17
     * = 2601 block positions around the player.
     */
    private static final int RAYON_SCAN_XZ = 8;

    private static final int RAYON_SCAN_Y = 4;
    private static final double CIBLE_Y_OFFSET = 1.0D;
    private static final double IMPULSION_MIN = 0.2D;
    private static final double IMPULSION_MAX = 0.44D;
    /** Vitesse transmise à sendParticles pour les particules issues d'une source d'eau. */
    private static final double MULTIPLICATEUR_VITESSE_PARTICULE = 0.24D;
    /** 15% de chance de générer une essence de glace supplémentaire. */
    private static final float CHANCE_ESSENCE_GLACE = 0.15F;
    /** Température de biome considérée comme "froide" pour générer de la glace. */
    private static final float TEMPERATURE_BIOME_FROID = 0.15F;
    /**
     * Holds one entry per channelling player and is shared by startChanneling and onPlayerTick; an
     * entry lasts from the start of a cast to its final tick, which is what isChanneling reports.
     */
    private static final Map<UUID, HyperCondensationData> CANALISATIONS = new HashMap<>();

    private HyperCondensationCastHelper() {
    }

    /**
     * Per-cast state in which only ticksRestants changes, counted down once per tick; the yield,
     * the particle multiplier and the optional water source stay fixed for the whole cast.
     */
    private static final class HyperCondensationData {

        int ticksRestants;
        final int rendement;
        final int multiplicateurParticules;
        /**
         * Null when no water block was found, even under rain; when set, it selects the
         * stream-from-source particle path instead of the ring path.
         */
        final BlockPos sourceEau;

        HyperCondensationData(int ticksRestants, int rendement, int multiplicateurParticules, BlockPos sourceEau) {
            this.ticksRestants = ticksRestants;
            this.rendement = rendement;
            this.multiplicateurParticules = multiplicateurParticules;
            this.sourceEau = sourceEau;
        }
    }

    /**
     * Lance la canalisation de 5 secondes.
     * Pluie ou bloc d'eau à proximité : rendement 10 (particules x6) ; biome sans précipitations : refus ;
     * biome humide : tirage 3 à 7 (particules x4) ; sinon tirage 1 à 3 (particules x2).
     */
    public static void startChanneling(ServerPlayer joueur) {
        // Only the basic condensation channel is checked here; a repeat call while this helper
        // already holds an entry replaces it through put, restarting the 100-tick count with a
        // fresh yield.
        if (CondensationCastHelper.isChanneling(joueur)) {
            return;
        }
        ServerLevel niveau = joueur.serverLevel();
        BlockPos positionJoueur = joueur.blockPosition();
        // The water scan runs before the biome checks, so a water block in range gives the top
        // tier even in a biome without precipitation, where the dry-biome refusal would otherwise
        // apply.
        BlockPos blocEau = trouverBlocEau(niveau, positionJoueur);
        boolean pluie = niveau.isRainingAt(positionJoueur);
        boolean superSource = pluie || blocEau != null;
        if (superSource) {
            // Top tier has a fixed yield of 10 and 6 × 3 = 18 particles per tick; at the end it
            // pays 20 water essence and 800 XP.
            CANALISATIONS.put(joueur.getUUID(), new HyperCondensationData(DUREE_CANALISATION_TICKS, 10, 6, blocEau));
            return;
        }
        Biome biome = niveau.getBiome(positionJoueur).value();
        // A refusal leaves no map entry, so no ticks run and no reward follows.
        if (!biome.hasPrecipitation()) {
            joueur.displayClientMessage(
                    Component.translatable("faction.fentetia.tetrasomie.condensation.dry_biome")
                            .withStyle(ChatFormatting.RED),
                    true
            );
            return;
        }
        // Humid biomes draw 3 to 7 with 12 particles per tick; any other biome with precipitation
        // draws 1 to 3 with 6 particles per tick.
        if (estBiomeHumide(niveau, positionJoueur)) {
            int rendement = tirerRendementHumide(joueur.getRandom());
            CANALISATIONS.put(joueur.getUUID(), new HyperCondensationData(DUREE_CANALISATION_TICKS, rendement, 4, null));
            return;
        }
        int rendement = tirerRendementNormal(joueur.getRandom());
        CANALISATIONS.put(joueur.getUUID(), new HyperCondensationData(DUREE_CANALISATION_TICKS, rendement, 2, null));
    }

    public static boolean isChanneling(ServerPlayer joueur) {
        return CANALISATIONS.containsKey(joueur.getUUID());
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer joueur)) {
            return;
        }
        // Players without an entry leave here, so the handler costs a single map lookup for
        // everyone else.
        HyperCondensationData donnees = CANALISATIONS.get(joueur.getUUID());
        if (donnees == null) {
            return;
        }
        emettreParticulesConvergentes(joueur, donnees);
        // Particles are emitted before the decrement, so a cast makes exactly 100 bursts:
        // ticksRestants goes from 100 to 0 over 100 ticks, and the entry ends on the tick it
        // reaches 0.
        donnees.ticksRestants--;
        if (donnees.ticksRestants <= 0) {
            // The entry is removed before the payout, so isChanneling already returns false while
            // the reward, XP and cast timestamp are applied.
            CANALISATIONS.remove(joueur.getUUID());
            terminerCanalisation(joueur, donnees.rendement);
        }
    }

    /**
     * Bloc d'eau le plus proche du joueur dans un volume autour de lui (min distance²).
     */
    private static BlockPos trouverBlocEau(ServerLevel niveau, BlockPos centre) {
        // The box includes both corners, hence 2 × 8 + 1 = 17 positions along X and Z.
        BlockPos min = centre.offset(-RAYON_SCAN_XZ, -RAYON_SCAN_Y, -RAYON_SCAN_XZ);
        BlockPos max = centre.offset(RAYON_SCAN_XZ, RAYON_SCAN_Y, RAYON_SCAN_XZ);
        BlockPos meilleur = null;
        double meilleureDistance = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            if (!niveau.getBlockState(pos).is(Blocks.WATER)) {
                continue;
            }
            double distance = centre.distSqr(pos);
            // The strict comparison keeps the first position found among equally near water
            // blocks.
            if (distance < meilleureDistance) {
                meilleureDistance = distance;
                // betweenClosed reuses one mutable position across iterations, so the kept result
                // must be copied with immutable(); otherwise it would keep changing as the loop
                // continues.
                meilleur = pos.immutable();
            }
        }
        return meilleur;
    }

    private static boolean estBiomeHumide(ServerLevel niveau, BlockPos position) {
        Holder<Biome> biomeHolder = niveau.getBiome(position);
        // Jungle and ocean tags count as humid; otherwise the registry path is matched for swamp
        // or mangrove, and a biome with no key yields false.
        if (biomeHolder.is(BiomeTags.IS_JUNGLE)) {
            return true;
        }
        if (biomeHolder.is(BiomeTags.IS_OCEAN)) {
            return true;
        }
        return biomeHolder.unwrapKey()
                .map(cle -> cle.location().getPath())
                .map(chemin -> chemin.contains("swamp") || chemin.contains("mangrove"))
                .orElse(false);
    }

    /**
     * Détecte un biome froid via sa température ou le chemin de son identifiant.
     */
    private static boolean estBiomeFroid(ServerLevel niveau, BlockPos position) {
        Holder<Biome> biomeHolder = niveau.getBiome(position);
        Biome biome = biomeHolder.value();
        // A base temperature below 0.15 counts as cold on its own; warmer biomes still qualify
        // when their registry path contains snow, ice, frozen or cold.
        if (biome.getBaseTemperature() < TEMPERATURE_BIOME_FROID) {
            return true;
        }
        return biomeHolder.unwrapKey()
                .map(cle -> cle.location().getPath())
                .map(chemin -> chemin.contains("snow")
                        || chemin.contains("ice")
                        || chemin.contains("frozen")
                        || chemin.contains("cold"))
                .orElse(false);
    }

    /**
     * Biome humide : tirage pondéré 3 à 7.
     */
    private static int tirerRendementHumide(RandomSource aleatoire) {
        // Maps a draw in 0..99 onto cumulative bands: 0–4 gives 7 (5%), 5–14 gives 6 (10%), 15–29
        // gives 5 (15%), 30–59 gives 4 (30%) and 60–99 gives 3 (40%); for example, a draw of 42
        // gives 4.
        int tirage = aleatoire.nextInt(100);
        if (tirage < 5) {
            return 7;
        }
        if (tirage < 15) {
            return 6;
        }
        if (tirage < 30) {
            return 5;
        }
        if (tirage < 60) {
            return 4;
        }
        return 3;
    }

    /**
     * Biome normal : tirage pondéré 1/2/3.
     */
    private static int tirerRendementNormal(RandomSource aleatoire) {
        // 0–9 gives 3 (10%), 10–39 gives 2 (30%) and 40–99 gives 1 (60%), for an expected yield of
        // 1.5, which doubles to 3 water essence.
        int tirage = aleatoire.nextInt(100);
        if (tirage < 10) {
            return 3;
        }
        if (tirage < 40) {
            return 2;
        }
        return 1;
    }

    private static void emettreParticulesConvergentes(ServerPlayer joueur, HyperCondensationData donnees) {
        ServerLevel niveau = joueur.serverLevel();
        // Burst size scales with the tier: 18, 12 or 6 particles per tick for multipliers 6, 4 and
        // 2.
        int nombreParticules = 3 * donnees.multiplicateurParticules;
        RandomSource aleatoire = joueur.getRandom();
        double cibleX = joueur.getX();
        double cibleY = joueur.getY() + CIBLE_Y_OFFSET;
        double cibleZ = joueur.getZ();
        if (donnees.sourceEau != null) {
            BlockPos sourceEau = donnees.sourceEau;
            // The origin is the centre of the water block's top face, so particles start on the
            // surface rather than inside the block.
            double origineX = sourceEau.getX() + 0.5D;
            double origineY = sourceEau.getY() + 1.0D;
            double origineZ = sourceEau.getZ() + 0.5D;
            double vecteurX = cibleX - origineX;
            double vecteurY = cibleY - origineY;
            double vecteurZ = cibleZ - origineZ;
            for (int i = 0; i < nombreParticules; i++) {
                // Each particle sits at a random fraction of the segment from the water to the
                // player, so over a cast they fill the whole path; X and Z jitter by up to ±0.175,
                // and Y shifts only upward, by up to 0.25.
                double progression = aleatoire.nextDouble();
                double jitter = 0.35D;
                double spawnX = origineX + vecteurX * progression + (aleatoire.nextDouble() - 0.5D) * jitter;
                double spawnY = origineY + vecteurY * progression + aleatoire.nextDouble() * 0.25D;
                double spawnZ = origineZ + vecteurZ * progression + (aleatoire.nextDouble() - 0.5D) * jitter;
                envoyerParticuleAspiree(niveau, aleatoire, spawnX, spawnY, spawnZ, cibleX, cibleY, cibleZ, true);
            }
            return;
        }
        for (int i = 0; i < nombreParticules; i++) {
            // Without a water source, particles spawn on a horizontal ring 2 to 3 blocks from the
            // target, within one block above or below it, and are all pushed inward.
            double angle = aleatoire.nextDouble() * Math.PI * 2.0D;
            double rayon = 2.0D + aleatoire.nextDouble();
            double spawnX = cibleX + Math.cos(angle) * rayon;
            double spawnY = cibleY + (aleatoire.nextDouble() - 0.5D) * 2.0D;
            double spawnZ = cibleZ + Math.sin(angle) * rayon;
            envoyerParticuleAspiree(niveau, aleatoire, spawnX, spawnY, spawnZ, cibleX, cibleY, cibleZ, false);
        }
    }

    /**
     * Émet une particule aspirée vers la cible (centre du joueur).
     */
    private static void envoyerParticuleAspiree(ServerLevel niveau, RandomSource aleatoire,
                                                double spawnX, double spawnY, double spawnZ,
                                                double cibleX, double cibleY, double cibleZ, boolean depuisSource) {
        double dx = cibleX - spawnX;
        double dy = cibleY - spawnY;
        double dz = cibleZ - spawnZ;
        // The distance is floored at 0.0001 so that a particle spawned exactly on the target does
        // not divide by zero during normalising.
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (distance < 0.0001D) {
            distance = 0.0001D;
        }
        double directionX = dx / distance;
        double directionY = dy / distance;
        double directionZ = dz / distance;
        // Gives a speed factor in [0.2, 0.44).
        double impulsion = IMPULSION_MIN + aleatoire.nextDouble() * 0.24D;
        if (depuisSource) {
            // Source-stream particles are dripping water one time in three and fishing particles
            // otherwise; their direction is scaled first by impulsion and then by 0.24, for an
            // effective speed of about 0.048 to 0.106, slower than the ring particles' 0.2 to
            // 0.44.
            ParticleOptions type = aleatoire.nextInt(3) == 0
                    ? ParticleTypes.DRIPPING_WATER
                    : ParticleTypes.FISHING;
            // With count 0, as in the other branch, the three vector values form a direction
            // scaled by the last argument.
            niveau.sendParticles(
                    type,
                    spawnX,
                    spawnY,
                    spawnZ,
                    0,
                    directionX * impulsion,
                    directionY * impulsion,
                    directionZ * impulsion,
                    MULTIPLICATEUR_VITESSE_PARTICULE
            );
        } else {
            ParticleOptions type = ParticleTypes.FISHING;
            niveau.sendParticles(
                    type,
                    spawnX,
                    spawnY,
                    spawnZ,
                    0,
                    directionX,
                    directionY,
                    directionZ,
                    impulsion
            );
        }
    }

    private static void terminerCanalisation(ServerPlayer joueur, int rendementBase) {
        // Water essence is twice the base yield, and XP is 40 per essence; for example, a humid
        // draw of 5 pays 10 essence and 400 XP.
        int rendementEau = rendementBase * COEFFICIENT_RENDEMENT;
        ItemStack recompenseEau = new ItemStack(ModRegistry.ESSENCE_EAU.get(), rendementEau);
        // When addItem reports failure, the stack is dropped at the player rather than lost.
        if (!joueur.addItem(recompenseEau)) {
            joueur.drop(recompenseEau, false);
        }
        double xpGagne = rendementEau * 40.0D;
        TetrasomieProgressionHelper.grantElementXp(joueur, xpGagne, "eau");
        long gameTime = joueur.serverLevel().getGameTime();
        // The cast time is recorded when the channel completes, not when it starts.
        TetrasomieProgressionHelper.markHyperCondensationCast(joueur, gameTime);
        ServerLevel niveau = joueur.serverLevel();
        // The ice roll happens before the success sounds, so its chime plays on the same tick as
        // they do.
        tenterExtractionEssenceGlace(joueur, niveau);
        // Succès : mélange en fond + éclaboussure marquée.
        niveau.playSound(null, joueur.getX(), joueur.getY(), joueur.getZ(),
                SoundEvents.BREWING_STAND_BREW, SoundSource.PLAYERS, 0.9F, 1.25F);
        niveau.playSound(null, joueur.getX(), joueur.getY(), joueur.getZ(),
                SoundEvents.PLAYER_SPLASH, SoundSource.PLAYERS, 0.8F, 1.35F);
    }

    /**
     * 15% de chance de donner 1 essence de glace si le joueur est dans un biome froid.
     */
    private static void tenterExtractionEssenceGlace(ServerPlayer joueur, ServerLevel niveau) {
        BlockPos position = joueur.blockPosition();
        if (!estBiomeFroid(niveau, position)) {
            return;
        }
        // The 15% roll passes for nextFloat values below 0.15, and it uses the level's random
        // source rather than the player's.
        if (niveau.random.nextFloat() >= CHANCE_ESSENCE_GLACE) {
            return;
        }
        ItemStack essenceGlace = new ItemStack(ModRegistry.ESSENCE_GLACE.get(), 1);
        if (!joueur.addItem(essenceGlace)) {
            joueur.drop(essenceGlace, false);
        }
        niveau.playSound(null, joueur.getX(), joueur.getY(), joueur.getZ(),
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.85F, 1.5F);
    }
}
