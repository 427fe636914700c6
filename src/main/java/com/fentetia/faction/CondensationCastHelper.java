/*
 * Runs a timed water-condensation channel for server players and pays out water essence when the
 * channel ends. startChanneling picks a yield and a particle strength once. It checks in order:
 * nearby water or rain, then a humid biome, then any biome with precipitation. It stores the
 * result in a map keyed by player UUID, and dry biomes are refused with a message. Each server
 * tick, onPlayerTick draws particles converging on the player and counts down. At zero it removes
 * the entry and grants the item reward, element XP, the cast marker and sounds.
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

@EventBusSubscriber(modid = "fentetia")
public final class CondensationCastHelper {

    /** Durée du cast de canalisation (100 ticks = 5s). */
    public static final int DUREE_CANALISATION_TICKS = 100;

    /**
     * Half-sizes of the scan box: 8 blocks horizontally and 4 vertically, so 17 × 9 × 17 = 2601
     * positions are tested per start.
     */
    private static final int RAYON_SCAN_XZ = 8;
    private static final int RAYON_SCAN_Y = 4;
    /**
     * Added to the player's feet for the particle target, and to the water block for the particle
     * origin.
     */
    private static final double CIBLE_Y_OFFSET = 1.0;
    /**
     * Lower and upper bounds of the per-particle impulse, drawn uniformly between them.
     */
    private static final double IMPULSION_MIN = 0.10D;
    private static final double IMPULSION_MAX = 0.22D;
    private static final double MULTIPLICATEUR_VITESSE_PARTICULE = 0.12D;

    /**
     * An entry exists exactly while a player is channeling, which isChanneling relies on. Calling
     * startChanneling again replaces the entry, restarting the countdown with freshly drawn
     * values.
     */
    private static final Map<UUID, CondensationData> CANALISATIONS = new HashMap<>();

    private CondensationCastHelper() {
    }

    /**
     * Only ticksRestants changes after creation; yield, particle multiplier and water source are
     * fixed when the channel starts.
     */
    private static final class CondensationData {

        int ticksRestants;
        final int rendement;
        final int multiplicateurParticules;
        /**
         * Nearest water block found at start, or null. Null selects the ring particle pattern
         * instead of the stream from the water.
         */
        final BlockPos sourceEau;

        CondensationData(int ticksRestants, int rendement, int multiplicateurParticules, BlockPos sourceEau) {
            this.ticksRestants = ticksRestants;
            this.rendement = rendement;
            this.multiplicateurParticules = multiplicateurParticules;
            this.sourceEau = sourceEau;
        }
    }

    /**
     * Démarre la canalisation ; sans effet si une hyper-condensation est déjà en cours.
     */
    public static void startChanneling(ServerPlayer player) {
        // A running hyper-condensation blocks this cast, and nothing is stored or shown.
        if (HyperCondensationCastHelper.isChanneling(player)) {
            return;
        }

        ServerLevel niveau = player.serverLevel();
        BlockPos positionJoueur = player.blockPosition();
        BlockPos blocEau = trouverBlocEau(niveau, positionJoueur);
        boolean pluie = niveau.isRainingAt(positionJoueur);
        // Rain alone counts as a strong source, so blocEau can be null here. Strong sources always
        // yield 10 with multiplier 3, which gives 9 particles per tick.
        boolean superSource = pluie || blocEau != null;

        if (superSource) {
            CANALISATIONS.put(player.getUUID(), new CondensationData(
                    DUREE_CANALISATION_TICKS,
                    10,
                    3,
                    blocEau
            ));
            return;
        }

        // The precipitation check runs only after the strong-source check, so nearby water still
        // works in a dry biome.
        Biome biome = niveau.getBiome(positionJoueur).value();

        // The refusal goes to the action bar and creates no entry, so isChanneling stays false.
        if (!biome.hasPrecipitation()) {
            player.displayClientMessage(
                    Component.translatable("faction.fentetia.tetrasomie.condensation.dry_biome")
                            .withStyle(ChatFormatting.RED),
                    true
            );
            return;
        }

        // Humid biomes draw a yield of 3 to 7 with multiplier 2, which gives 6 particles per tick.
        if (estBiomeHumide(niveau, positionJoueur)) {
            int rendement = tirerRendementHumide(player.getRandom());
            CANALISATIONS.put(player.getUUID(), new CondensationData(
                    DUREE_CANALISATION_TICKS,
                    rendement,
                    2,
                    null
            ));
            return;
        }

        // Any other precipitating biome draws a yield of 1 to 3 with multiplier 1, which gives 3
        // particles per tick.
        int rendement = tirerRendementNormal(player.getRandom());
        CANALISATIONS.put(player.getUUID(), new CondensationData(
                DUREE_CANALISATION_TICKS,
                rendement,
                1,
                null
        ));
    }

    public static boolean isChanneling(ServerPlayer player) {
        return CANALISATIONS.containsKey(player.getUUID());
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        CondensationData donnees = CANALISATIONS.get(player.getUUID());
        if (donnees == null) {
            return;
        }

        // Particles are emitted before the decrement. A 100-tick channel therefore emits on 100
        // ticks and completes on the 100th tick after it starts.
        emettreParticulesConvergentes(player, donnees);
        donnees.ticksRestants--;

        if (donnees.ticksRestants <= 0) {
            // The entry is removed before the reward, so the player already counts as not
            // channeling while being rewarded.
            CANALISATIONS.remove(player.getUUID());
            terminerCanalisation(player, donnees.rendement);
        }
    }

    /**
     * Returns the water block nearest the centre by squared distance. Both source and flowing
     * water match, because they share the water block. On a tie the strict comparison keeps the
     * first position iterated. immutable() is required because betweenClosed reuses one mutable
     * position.
     */
    private static BlockPos trouverBlocEau(ServerLevel niveau, BlockPos centre) {
        BlockPos min = centre.offset(-RAYON_SCAN_XZ, -RAYON_SCAN_Y, -RAYON_SCAN_XZ);
        BlockPos max = centre.offset(RAYON_SCAN_XZ, RAYON_SCAN_Y, RAYON_SCAN_XZ);

        BlockPos meilleur = null;
        double meilleureDistance = Double.MAX_VALUE;

        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            if (!niveau.getBlockState(pos).is(Blocks.WATER)) {
                continue;
            }

            double distance = centre.distSqr(pos);
            if (distance < meilleureDistance) {
                meilleureDistance = distance;
                meilleur = pos.immutable();
            }
        }

        return meilleur;
    }

    /**
     * Jungle and ocean tags count as humid, and so does any biome key whose path contains swamp or
     * mangrove. A biome with no registry key is not humid.
     */
    private static boolean estBiomeHumide(ServerLevel niveau, BlockPos position) {
        Holder<Biome> biomeHolder = niveau.getBiome(position);

        if (biomeHolder.is(BiomeTags.IS_JUNGLE) || biomeHolder.is(BiomeTags.IS_OCEAN)) {
            return true;
        }

        return biomeHolder.unwrapKey()
                .map(cle -> cle.location().getPath())
                .map(chemin -> chemin.contains("swamp") || chemin.contains("mangrove"))
                .orElse(false);
    }

    /**
     * Roll 0–99: below 5 gives 7 (5%), below 15 gives 6 (10%), below 30 gives 5 (15%), below 60
     * gives 4 (30%), otherwise 3 (40%). The mean is 4.1.
     */
    private static int tirerRendementHumide(RandomSource aleatoire) {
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
     * Roll 0–99: below 10 gives 3 (10%), below 40 gives 2 (30%), otherwise 1 (60%). The mean is
     * 1.5.
     */
    private static int tirerRendementNormal(RandomSource aleatoire) {
        int tirage = aleatoire.nextInt(100);

        if (tirage < 10) {
            return 3;
        }
        if (tirage < 40) {
            return 2;
        }
        return 1;
    }

    private static void emettreParticulesConvergentes(ServerPlayer player, CondensationData donnees) {
        ServerLevel niveau = player.serverLevel();
        // 3, 6 or 9 particles per tick for multipliers 1, 2 and 3.
        int nombreParticules = 3 * donnees.multiplicateurParticules;
        RandomSource aleatoire = player.getRandom();
        double cibleX = player.getX();
        double cibleY = player.getY() + CIBLE_Y_OFFSET;
        double cibleZ = player.getZ();

        // Stream mode places each particle at a random fraction of the segment from the water
        // centre to the target. It adds ±0.175 of horizontal jitter and up to 0.25 of upward
        // offset.
        if (donnees.sourceEau != null) {
            BlockPos sourceEau = donnees.sourceEau;
            double origineX = sourceEau.getX() + 0.5D;
            double origineY = sourceEau.getY() + CIBLE_Y_OFFSET;
            double origineZ = sourceEau.getZ() + 0.5D;
            double vecteurX = cibleX - origineX;
            double vecteurY = cibleY - origineY;
            double vecteurZ = cibleZ - origineZ;

            for (int i = 0; i < nombreParticules; i++) {
                double progression = aleatoire.nextDouble();
                double jitter = 0.35D;
                double spawnX = origineX + vecteurX * progression + (aleatoire.nextDouble() - 0.5D) * jitter;
                double spawnY = origineY + vecteurY * progression + aleatoire.nextDouble() * 0.25D;
                double spawnZ = origineZ + vecteurZ * progression + (aleatoire.nextDouble() - 0.5D) * jitter;
                envoyerParticuleAspiree(niveau, aleatoire, spawnX, spawnY, spawnZ, cibleX, cibleY, cibleZ, true);
            }
            return;
        }

        // Ring mode spawns particles at a random angle, 2 to 3 blocks from the target, within ±1
        // block vertically.
        for (int i = 0; i < nombreParticules; i++) {
            double angle = aleatoire.nextDouble() * Math.PI * 2.0D;
            double rayon = 2.0D + aleatoire.nextDouble();
            double spawnX = cibleX + Math.cos(angle) * rayon;
            double spawnY = cibleY + (aleatoire.nextDouble() - 0.5D) * 2.0D;
            double spawnZ = cibleZ + Math.sin(angle) * rayon;
            envoyerParticuleAspiree(niveau, aleatoire, spawnX, spawnY, spawnZ, cibleX, cibleY, cibleZ, false);
        }
    }

    /**
     * Envoie une particule orientée vers la cible avec une impulsion aléatoire.
     */
    private static void envoyerParticuleAspiree(
            ServerLevel niveau,
            RandomSource aleatoire,
            double spawnX,
            double spawnY,
            double spawnZ,
            double cibleX,
            double cibleY,
            double cibleZ,
            boolean depuisSource
    ) {
        double dx = cibleX - spawnX;
        double dy = cibleY - spawnY;
        double dz = cibleZ - spawnZ;
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);

        // The clamp prevents division by zero when a particle spawns exactly on the target.
        if (distance < 1.0E-4D) {
            distance = 1.0E-4D;
        }

        double directionX = dx / distance;
        double directionY = dy / distance;
        double directionZ = dz / distance;
        // For example, a draw of 0.5 gives 0.10 + 0.5 × 0.12 = 0.16.
        double impulsion = IMPULSION_MIN + aleatoire.nextDouble() * (IMPULSION_MAX - IMPULSION_MIN);

        if (depuisSource) {
            // One particle in three, on average, is dripping water; the rest are fishing
            // particles.
            ParticleOptions type = aleatoire.nextInt(3) == 0
                    ? ParticleTypes.DRIPPING_WATER
                    : ParticleTypes.FISHING;

            // With a count of 0, the three deltas form a velocity toward the target, scaled by
            // 0.12.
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
            return;
        }

        // count == 0 : FISHING part vers les deltas fournis (parcours large vers le joueur)
        ParticleOptions type = ParticleTypes.FISHING;

        // Ring mode passes the unit direction with the impulse as speed, giving a velocity of 0.10
        // to 0.22. That is about 8 times the stream particles, which are scaled by 0.12.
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

    private static void terminerCanalisation(ServerPlayer player, int rendement) {
        // The stack size equals the yield, at most 10.
        ItemStack recompense = new ItemStack(ModRegistry.ESSENCE_EAU.get(), rendement);

        // If addItem cannot place the whole stack, whatever it could not place is dropped at the
        // player.
        if (!player.addItem(recompense)) {
            player.drop(recompense, false);
        }

        // 20 XP per essence: 200 for a strong source, and 20 to 140 otherwise.
        double xpGagne = rendement * 20.0D;
        TetrasomieProgressionHelper.grantElementXp(player, xpGagne, "eau");
        long gameTime = player.serverLevel().getGameTime();
        TetrasomieProgressionHelper.markCondensationCast(player, gameTime);

        ServerLevel niveau = player.serverLevel();
        // With a null player the sounds reach everyone nearby, the caster included; two sounds are
        // layered.
        niveau.playSound(
                null,
                player.getX(),
                player.getY(),
                player.getZ(),
                SoundEvents.BREWING_STAND_BREW,
                SoundSource.PLAYERS,
                0.9F,
                1.15F
        );
        niveau.playSound(
                null,
                player.getX(),
                player.getY(),
                player.getZ(),
                SoundEvents.PLAYER_SPLASH,
                SoundSource.PLAYERS,
                0.7F,
                1.2F
        );
    }
}
