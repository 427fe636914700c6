package com.fentetia.faction;

import com.fentetia.ModRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Service de canalisation de la Fusion de lave (Tétrasomie).
 *
 * <p>Pendant les {@value #DUREE_CANALISATION_TICKS} ticks de canalisation,
 * des particules de lave sont émises à chaque tick depuis le bloc de lave
 * le plus proche dans le rayon de la faction, et convergent vers la position
 * du joueur. Au bout de la durée, le joueur reçoit des essences de lave et
 * gagne 20 XP Terre par essence produite.</p>
 */
@EventBusSubscriber(modid = "fentetia")
public final class FusionLaveCastHelper {
    /** Durée de la canalisation en ticks (5 secondes). */
    public static final int DUREE_CANALISATION_TICKS = 100;

    /** Décalage Y de la cible de convergence (centre du torse du joueur). */
    private static final double CIBLE_Y_OFFSET = 1.0;

    /** Impulsion minimale des particules (vers la cible). */
    private static final double IMPULSION_MIN = 0.10;
    /**
     * Each particle's impulse is drawn uniformly in [MIN, MAX), i.e. 0.10 + r × 0.12.
     */
    private static final double IMPULSION_MAX = 0.22;

    /** Multiplicateur de la vélocité dynamique envoyée à chaque particule. */
    private static final double MULTIPLICATEUR_VITESSE_PARTICULE = 0.12;

    /** Canalisations en cours, indexées par UUID du joueur. */
    private static final Map<UUID, FusionLaveData> CANALISATIONS = new HashMap<>();

    private FusionLaveCastHelper() {
    }

    /**
     * Per-player channel state. Only the countdown changes after creation.
     */
    private static final class FusionLaveData {
        int ticksRestants;
        final int rendement;
        final int multiplicateurParticules;
        final BlockPos sourceLave;

        FusionLaveData(int ticksRestants, int rendement, int multiplicateurParticules, BlockPos sourceLave) {
            this.ticksRestants = ticksRestants;
            this.rendement = rendement;
            this.multiplicateurParticules = multiplicateurParticules;
            this.sourceLave = sourceLave;
        }
    }

    /**
     * Démarre la canalisation pour le joueur fourni. Le cooldown n'est PAS
     * posé ici : il est consommé à la fin via
     * {@link TetrasomieProgressionHelper#markFusionLaveCast}.
     *
     * @param player joueur serveur cible.
     */
    public static void startChanneling(ServerPlayer player) {
        ServerLevel niveau = player.serverLevel();
        BlockPos positionJoueur = player.blockPosition();

        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        BlockPos blocLave = trouverBlocLave(niveau, positionJoueur, faction);
        if (blocLave == null) {
            player.displayClientMessage(Component.translatable("faction.fentetia.tetrasomie.fusion_lave.no_lava")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }

        // Yield 10 and particle multiplier 3 are fixed here. A second call for the same player
        // replaces the running entry and restarts the countdown. The lava source is chosen once
        // and kept even if the player moves.
        CANALISATIONS.put(player.getUUID(),
                new FusionLaveData(DUREE_CANALISATION_TICKS,
                        10,
                        3,
                        blocLave));
    }

    /**
     * Indique si le joueur est actuellement en canalisation Fusion de lave.
     *
     * @param player joueur à interroger.
     * @return {@code true} si une canalisation est en cours.
     */
    public static boolean isChanneling(ServerPlayer player) {
        return CANALISATIONS.containsKey(player.getUUID());
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Channels are only counted down and completed on the server.
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        FusionLaveData donnees = CANALISATIONS.get(player.getUUID());
        if (donnees == null) {
            return;
        }

        // Particles are emitted before the decrement, so a 100-tick channel emits on exactly 100
        // ticks and finishes on the 100th.
        emettreParticulesConvergentes(player, donnees);

        donnees.ticksRestants--;

        if (donnees.ticksRestants <= 0) {
            // The entry is removed before the reward is given, so isChanneling is already false
            // inside terminerCanalisation and the reward cannot be granted twice for one channel.
            CANALISATIONS.remove(player.getUUID());
            terminerCanalisation(player, donnees.rendement);
        }
    }

    /**
     * Scans every block in a box of (2·rayonXz+1)² × (2·rayonY+1) positions, e.g. radii 8 and 4
     * give 17·17·9 = 2601 lookups. Returns the lava block nearest by squared distance, or null
     * when there is none. Because the comparison is strict, ties keep the first block in iteration
     * order.
     */
    private static BlockPos trouverBlocLave(ServerLevel niveau, BlockPos centre, PlayerFaction faction) {
        int rayonXz = TetrasomieProgressionHelper.lavaSourceRadiusXz(faction);
        int rayonY = TetrasomieProgressionHelper.lavaSourceRadiusY(faction);
        BlockPos min = centre.offset(-rayonXz, -rayonY, -rayonXz);
        BlockPos max = centre.offset(rayonXz, rayonY, rayonXz);

        BlockPos meilleur = null;
        double meilleureDistance = Double.MAX_VALUE;

        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            if (!niveau.getBlockState(pos).is(Blocks.LAVA)) {
                continue;
            }
            double distance = centre.distSqr(pos);
            if (distance < meilleureDistance) {
                meilleureDistance = distance;
                // The positions yielded by betweenClosed are reused between iterations, so the
                // winner must be copied before the loop moves on.
                meilleur = pos.immutable();
            }
        }
        return meilleur;
    }

    private static void emettreParticulesConvergentes(ServerPlayer player, FusionLaveData donnees) {
        ServerLevel niveau = player.serverLevel();
        // 3 × 3 = 9 particles per tick, so 900 over the full channel.
        int nombreParticules = 3 * donnees.multiplicateurParticules;
        RandomSource aleatoire = player.getRandom();

        double cibleX = player.getX();
        double cibleY = player.getY() + CIBLE_Y_OFFSET;
        double cibleZ = player.getZ();

        BlockPos sourceLave = donnees.sourceLave;
        double origineX = sourceLave.getX() + 0.5;
        double origineY = sourceLave.getY() + 0.5;
        double origineZ = sourceLave.getZ() + 0.5;

        double vecteurX = cibleX - origineX;
        double vecteurY = cibleY - origineY;
        double vecteurZ = cibleZ - origineZ;

        for (int i = 0; i < nombreParticules; i++) {
            // Picks a random point on the segment from the centre of the lava block to the torso.
            // Jitter spreads it ±0.175 horizontally and 0 to 0.25 upward.
            double progression = aleatoire.nextDouble();
            double jitter = 0.35;
            double spawnX = origineX + vecteurX * progression + (aleatoire.nextDouble() - 0.5) * jitter;
            double spawnY = origineY + vecteurY * progression + aleatoire.nextDouble() * 0.25;
            double spawnZ = origineZ + vecteurZ * progression + (aleatoire.nextDouble() - 0.5) * jitter;

            envoyerParticuleAspiree(niveau, aleatoire, spawnX, spawnY, spawnZ, cibleX, cibleY, cibleZ);
        }
    }

    private static void envoyerParticuleAspiree(ServerLevel niveau, RandomSource aleatoire,
                                                double spawnX, double spawnY, double spawnZ,
                                                double cibleX, double cibleY, double cibleZ) {
        double dx = cibleX - spawnX;
        double dy = cibleY - spawnY;
        double dz = cibleZ - spawnZ;
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Clamped so the division below cannot be by zero when the spawn point coincides with the
        // target.
        if (distance < 1.0e-4) {
            distance = 1.0e-4;
        }
        double directionX = dx / distance;
        double directionY = dy / distance;
        double directionZ = dz / distance;

        double impulsion = IMPULSION_MIN + aleatoire.nextDouble() * (IMPULSION_MAX - IMPULSION_MIN);
        // About one particle in three is dripping lava.
        ParticleOptions type = aleatoire.nextInt(3) == 0
                ? ParticleTypes.DRIPPING_LAVA
                : ParticleTypes.LAVA;

        niveau.sendParticles(type,
                spawnX, spawnY, spawnZ, 0,
                directionX * impulsion, directionY * impulsion, directionZ * impulsion,
                MULTIPLICATEUR_VITESSE_PARTICULE);

        // About one in four also gets a flame, at half the impulse.
        if (aleatoire.nextInt(4) == 0) {
            niveau.sendParticles(ParticleTypes.FLAME,
                    spawnX, spawnY, spawnZ, 0,
                    directionX * impulsion * 0.5,
                    directionY * impulsion * 0.5,
                    directionZ * impulsion * 0.5,
                    0.02D);
        }
    }

    private static void terminerCanalisation(ServerPlayer player, int rendement) {
        // With yield 10 this gives 10 essences and, below, 200 Terre XP. If the stack cannot be
        // added to the inventory, it is dropped at the player.
        ItemStack recompense = new ItemStack(ModRegistry.ESSENCE_LAVE.get(), rendement);
        if (!player.addItem(recompense)) {
            player.drop(recompense, false);
        }

        // 20 XP par essence produite, comptabilisé sur l'élément Terre.
        double xpGagne = rendement * 20D;
        TetrasomieProgressionHelper.grantElementXp(player, xpGagne, "terre");

        // Cooldown posé à la fin de la canalisation.
        long gameTime = player.serverLevel().getGameTime();
        // The cooldown starts when the channel ends, not when it begins.
        TetrasomieProgressionHelper.markFusionLaveCast(player, gameTime);

        ServerLevel niveau = player.serverLevel();
        niveau.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.BUCKET_FILL_LAVA, SoundSource.PLAYERS, 0.9F, 1.0F);
        niveau.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.LAVA_POP, SoundSource.PLAYERS, 0.8F, 0.85F);
    }
}
