/*
 * Runs a channelled cast in which a caster locks onto a living entity and, after a fixed number of
 * its own ticks, damages it and receives a reward. demarrer finds the target with a block-limited
 * ray, records the cast time with the progression helper, and stores an entry in the map keyed by
 * the caster's UUID. Each server post-tick of that caster, onPlayerTick advances the entry, draws
 * the particle stream, and ends the channel early if the target is gone, dead or too far away. The
 * cast time is recorded before the channel starts, so a channel broken later still keeps that
 * record.
 */
package com.fentetia.faction;

import com.fentetia.ModRegistry;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "fentetia")
public final class ExtractionSangCastHelper {
    /**
     * Used as the ray length, as the length of the entity search box and, squared, as the maximum
     * hit distance; a running channel only breaks beyond PORTEE + 2.0, which is 12 blocks.
     */
    public static final double PORTEE = 10.0;
    /**
     * Counted in the caster's post-ticks, so one increment per tick; damage lands on the tick
     * where the counter reaches this value.
     */
    public static final int DUREE_CANALISATION_TICKS = 100; // 5 secondes
    public static final float DEGATS_FINAUX = 2.0F;

    private static final DustParticleOptions BLOOD_PARTICLE = new DustParticleOptions(new Vector3f(0.85F, 0.02F, 0.05F), 1.2F);

    /** UUID du lanceur → (id de l'entité ciblée, ticks écoulés) */
    private static final Map<UUID, CanalisationData> CANALISATIONS = new ConcurrentHashMap<>();

    private ExtractionSangCastHelper() {}

    /**
     * Keeps the target as an entity id, looked up only in the caster's own level, so a target in
     * another level ends the channel on the next tick; the record is immutable and is replaced on
     * each tick.
     */
    private record CanalisationData(int targetId, int ticksEcoules) {}

    /**
     * Démarre la canalisation d'Extraction de Sang.
     *
     * @return true si le cast a été lancé (cooldown consommé), false si le cooldown est encore actif ou sans cible
     */
    public static boolean demarrer(ServerPlayer lanceur) {
        ServerLevel level = lanceur.serverLevel();
        long gameTime = level.getGameTime();

        // When the helper returns true, no target search is done and no cast time is recorded.
        if (TetrasomieProgressionHelper.notifyExtractionSangCooldownIfActive(lanceur, gameTime)) {
            return false;
        }

        // A null result sends the red message to the action bar, because the last argument of
        // displayClientMessage is true.
        LivingEntity cible = trouverCible(lanceur);
        if (cible == null) {
            lanceur.displayClientMessage(
                    Component.translatable("faction.fentetia.tetrasomie.extraction_sang.no_target")
                            .withStyle(ChatFormatting.RED),
                    true);
            return false;
        }

        // Recording the time comes before the map entry; calling demarrer again while a channel
        // runs and the check passes overwrites the entry and starts the counter again from 0.
        TetrasomieProgressionHelper.markExtractionSangCast(lanceur, gameTime);
        CANALISATIONS.put(lanceur.getUUID(), new CanalisationData(cible.getId(), 0));

        // A null player argument means every nearby client hears the sound, the caster included.
        level.playSound(null,
                lanceur.getX(), lanceur.getY(), lanceur.getZ(),
                SoundEvents.BREWING_STAND_BREW, SoundSource.PLAYERS,
                1.0F, 0.7F);

        return true;
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity().level().isClientSide()) return;
        // Only server-side players can have an entry, because demarrer takes a ServerPlayer.
        if (!(event.getEntity() instanceof ServerPlayer lanceur)) return;
        CanalisationData data = CANALISATIONS.get(lanceur.getUUID());
        if (data == null) return;

        ServerLevel level = lanceur.serverLevel();
        Entity entiteCible = level.getEntity(data.targetId());

        // Distance is measured between the two entity positions, giving the 2-block margin above
        // PORTEE.
        if (!(entiteCible instanceof LivingEntity cible) || !cible.isAlive()
                || lanceur.distanceTo(cible) > PORTEE + 2.0) {
            CANALISATIONS.remove(lanceur.getUUID());
            return;
        }

        // Example: after demarrer the counter is 0, so the first tick gives 1 and the 100th tick
        // gives 100, which meets DUREE_CANALISATION_TICKS; particles are drawn on that final tick
        // as well.
        int ticks = data.ticksEcoules() + 1;
        emettreFluxParticulesSang(level, cible, lanceur);

        if (ticks >= DUREE_CANALISATION_TICKS) {
            // The entry is removed before the damage and the reward, so each finished channel pays
            // out once.
            CANALISATIONS.remove(lanceur.getUUID());
            // The base of 2.0 goes through the progression helper before it is applied as magic
            // damage.
            float degatsAdjustes = TetrasomieProgressionHelper.getAdjustedDamageForCaster(lanceur, DEGATS_FINAUX);
            cible.hurt(level.damageSources().magic(), degatsAdjustes);
            donnerRecompenseSang(lanceur);
        } else {
            // The record is immutable, so storing a new one is the only way to keep the count.
            CANALISATIONS.put(lanceur.getUUID(), new CanalisationData(data.targetId(), ticks));
        }
    }

    /**
     * Dessine un flux de particules de sang continu de l'entité vers le lanceur.
     * Les particules sont émises depuis plusieurs points le long du trajet et se déplacent
     * toutes vers le lanceur, donnant l'illusion d'un flux continu.
     */
    private static void emettreFluxParticulesSang(ServerLevel level, LivingEntity cible, ServerPlayer lanceur) {
        RandomSource aleatoire = level.getRandom();

        double origineX = cible.getX();
        // Both ends of the stream sit 0.2 below eye height, on the target and on the caster.
        double origineY = cible.getEyeY() - 0.2;
        double origineZ = cible.getZ();

        double cibleX = lanceur.getX();
        double cibleY = lanceur.getEyeY() - 0.2;
        double cibleZ = lanceur.getZ();

        double vecteurX = cibleX - origineX;
        double vecteurY = cibleY - origineY;
        double vecteurZ = cibleZ - origineZ;

        // Twelve particles per tick gives 1200 over a full 100-tick channel.
        int nombreParticules = 12;
        for (int i = 0; i < nombreParticules; i++) {
            // Reparti uniformément le long du trajet pour simuler un flux continu
            double progression = aleatoire.nextDouble();
            // Each axis is then offset by (random - 0.5) * 0.35, which means up to ±0.175 blocks.
            double jitter = 0.35;
            double spawnX = origineX + vecteurX * progression + (aleatoire.nextDouble() - 0.5) * jitter;
            double spawnY = origineY + vecteurY * progression + (aleatoire.nextDouble() - 0.5) * jitter;
            double spawnZ = origineZ + vecteurZ * progression + (aleatoire.nextDouble() - 0.5) * jitter;

            // Direction vers le lanceur depuis chaque point de spawn
            double dx = cibleX - spawnX;
            double dy = cibleY - spawnY;
            double dz = cibleZ - spawnZ;
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // The floor keeps the division below finite when a spawn point falls exactly on the
            // caster's end point.
            if (distance < 0.0001) distance = 0.0001;
            double directionX = dx / distance;
            double directionY = dy / distance;
            double directionZ = dz / distance;

            // Vitesse de dérive vers le lanceur
            double impulsion = 0.15 + aleatoire.nextDouble() * 0.15;
            // With a count of 0, sendParticles spawns one particle and treats the three offset
            // arguments as a motion vector scaled by the last argument, 0.12.
            level.sendParticles(BLOOD_PARTICLE, spawnX, spawnY, spawnZ, 0,
                    directionX * impulsion, directionY * impulsion, directionZ * impulsion, 0.12);
        }
    }

    private static void donnerRecompenseSang(ServerPlayer lanceur) {
        ItemStack itemSang = new ItemStack(ModRegistry.SANG.get(), 1);
        // If the inventory cannot take the stack, it is dropped at the player instead of being
        // lost.
        if (!lanceur.getInventory().add(itemSang)) {
            lanceur.drop(itemSang, false);
        }
        // Each finished channel also gives 250 experience to the "eau" element through the
        // progression helper.
        TetrasomieProgressionHelper.grantElementXp(lanceur, 250.0, "eau");
        lanceur.serverLevel().playSound(null,
                lanceur.getX(), lanceur.getY(), lanceur.getZ(),
                SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 1.0F, 1.0F);
        lanceur.displayClientMessage(Component.translatable("faction.fentetia.tetrasomie.extraction_sang.success")
                .withStyle(ChatFormatting.RED), true);
    }

    /**
     * First clips a ray of PORTEE blocks from the eyes against block colliders, ignoring fluids,
     * so walls shorten the reach. It then searches the caster's box, swept along the view and
     * inflated by 1, for the nearest alive, non-spectator living entity other than the caster that
     * the eye-to-hit segment crosses.
     */
    private static LivingEntity trouverCible(ServerPlayer lanceur) {
        Vec3 yeux = lanceur.getEyePosition(1.0F);
        Vec3 regard = lanceur.getViewVector(1.0F);
        Vec3 fin = lanceur.serverLevel().clip(new ClipContext(yeux, yeux.add(regard.scale(PORTEE)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, lanceur)).getLocation();
        var zone = lanceur.getBoundingBox().expandTowards(regard.scale(PORTEE)).inflate(1.0);

        EntityHitResult impact = ProjectileUtil.getEntityHitResult(
                lanceur, yeux, fin, zone,
                e -> e instanceof LivingEntity vivante && vivante != lanceur
                        && vivante.isAlive() && !vivante.isSpectator(),
                PORTEE * PORTEE);

        return impact != null && impact.getEntity() instanceof LivingEntity cible ? cible : null;
    }
}
