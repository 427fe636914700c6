/*
 * A harmless fire-eating mob that wanders with plain stroll and look goals. On the server, every
 * fifth tick, it picks the first burning player that S7.joueurs returns within FLAIR and walks
 * toward them. Once within two blocks it puts out their fire. Eating heals it, raises the shared
 * feuxManges count, plays a drink sound, shows flame particles and triggers a success for that
 * player. Whether it may spawn is decided by S7.apparition through peutApparaitre.
 */
package com.fentetia.hole.faune.s7;

import com.fentetia.hole.succes.Succes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;

/**
 * <h2>SALAMANDRE — la mangeuse de feu</h2>
 *
 * <p>Petite et inoffensive : elle n'attaque jamais. Elle court vers le joueur
 * en flammes le plus proche et mange son feu, qui s'éteint.</p>
 */
public class Salamandre extends PathfinderMob {

    /** Rayon dans lequel elle sent un joueur qui brûle. */
    public static final double FLAIR = 12.0;

    /** <b>Bilan</b> — nombre de feux mangés (toutes salamandres). */
    public static int feuxManges = 0;

    /**
     * A malus of 0 for both fire path types lets its path finding cross and skirt fire at no extra
     * cost, so it can reach a player standing in flames.
     */
    public Salamandre(final EntityType<? extends Salamandre> type, final Level niveau) {
        super(type, niveau);
        this.xpReward = 2;
        this.setPathfindingMalus(PathType.DANGER_FIRE, 0.0F);
        this.setPathfindingMalus(PathType.DAMAGE_FIRE, 0.0F);
    }

    public static AttributeSupplier.Builder attributs() {
        return PathfinderMob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 10.0)
            .add(Attributes.MOVEMENT_SPEED, 0.3);
    }

    /**
     * No target goals are registered. Lower numbers win, so floating at 0 takes precedence over
     * the stroll at 6.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // jamais de cible : elle ne se bat pas
        if (this.getTarget() != null) this.setTarget(null);
        // Every 5 ticks it looks for the nearest burning prey and runs to it.
        if (this.tickCount % 5 != 0) return;
        // Only players that pass both S7.proie and isOnFire within FLAIR blocks are kept. When
        // none is found the method returns and leaves movement to the goals.
        List<Player> brulants = S7.joueurs(this, FLAIR, p -> S7.proie(p) && p.isOnFire());
        if (brulants.isEmpty()) return;
        Player p = brulants.get(0);
        // distanceToSqr gives the squared distance, so 4.0 means within 2 blocks. At 1.9 blocks
        // the square is 3.61 and the fire is eaten; at 2.5 it is 6.25 and the mob runs instead.
        if (this.distanceToSqr(p) < 4.0) {
            // À portée : elle mange le feu.
            p.clearFire();
            // The counter is static, so one count is shared by every salamandre.
            feuxManges++;
            this.heal(2.0F);
            this.playSound(SoundEvents.GENERIC_DRINK, 1.0F, 1.4F);
            if (this.level() instanceof ServerLevel sl) S7.particules(sl, ParticleTypes.FLAME, this, 8, 0.02);
            // Only a ServerPlayer gets the success; any other Player still loses its fire.
            if (p instanceof ServerPlayer sp) Succes.declencher(sp, "salamandre_feu");
        } else {
            // The speed factor is 1.4 over the base. The path is reissued every fifth tick, so it
            // follows a moving player.
            this.getNavigation().moveTo(p, 1.4);
        }
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.FROG_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(final DamageSource source) {
        return SoundEvents.FROG_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.FROG_DEATH;
    }

    public static boolean peutApparaitre(final EntityType<Salamandre> type, final ServerLevelAccessor niveau,
                                         final MobSpawnType raison, final BlockPos pos,
                                         final RandomSource rng) {
        return S7.apparition(niveau, raison, pos, Salamandre.class, 6, false, false, 32.0);
    }
}
