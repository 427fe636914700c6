/*
 * A gravity-free mob with no AI goals that drifts toward random targets in open air and freezes
 * living things it touches. On the server, each aiStep freezes entities overlapping a slightly
 * inflated bounding box, prunes the per-victim cooldown map, picks a new drift target when needed
 * and adds a pulsed impulse. travel then moves by the accumulated velocity and damps it. Being
 * pushed into or hit at close range also goes through geler, which applies the shared per-victim
 * cooldown.
 */
package com.fentetia.hole.faune.s8;

import com.fentetia.hole.strate8.GenerateurStrate8;
import com.fentetia.hole.succes.EvenementsS8;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class MeduseGivre extends PathfinderMob {
    /**
     * GEL is the effect duration in ticks, DELAI the cooldown in ticks before the same victim can
     * be frozen again, and VIDE the half-width checked by grandVide, so 3 gives 7 cells per side.
     */
    public static final int GEL = 50;
    public static final int DELAI = 100;
    public static final int VIDE = 3;

    /**
     * Shared by every instance and incremented on each successful freeze; nothing here resets it.
     */
    public static int gels;

    /**
     * Victim UUID to this jellyfish's tickCount at its last freeze; it belongs to each instance,
     * so two jellyfish keep separate cooldowns, and it is not saved.
     */
    private final Map<UUID, Integer> derniers = new HashMap<>();
    /**
     * Current drift target; null until the first server aiStep picks one, which happens before it
     * is read.
     */
    private Vec3 but;

    public MeduseGivre(EntityType<? extends MeduseGivre> type, Level niveau) {
        super(type, niveau);
        // Without gravity, vertical motion comes only from the impulses added in aiStep.
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder attributs() {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 10.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.05D).add(Attributes.FLYING_SPEED, 0.05D);
    }

    @Override
    protected void registerGoals() {
    }

    // Vrai si le cube de 7³ cases autour du centre est entièrement vide.
    public static boolean grandVide(Level niveau, BlockPos centre) {
        // Scans all 343 positions and stops at the first block that is not air.
        for (BlockPos p : BlockPos.betweenClosed(centre.offset(-VIDE, -VIDE, -VIDE),
                centre.offset(VIDE, VIDE, VIDE))) {
            if (!niveau.getBlockState(p).isAir()) return false;
        }
        return true;
    }

    public boolean geler(LivingEntity victime) {
        // The nearby-entity scan also returns the jellyfish itself, so this check keeps it from
        // freezing itself or its own kind.
        if (victime == this || victime instanceof MeduseGivre || !victime.isAlive()
                || victime.isSpectator()) {
            return false;
        }
        if (victime instanceof Player joueur && joueur.isCreative()) {
            return false;
        }
        Integer dernier = this.derniers.get(victime.getUUID());
        // Example: frozen at tick 400, a touch at tick 480 gives 80 < 100 and is refused, while at
        // tick 500 the difference is 100 and it goes through.
        if (dernier != null && this.tickCount - dernier < DELAI) {
            return false;
        }
        this.derniers.put(victime.getUUID(), this.tickCount);

        // Slowness amplifier 6 and Mining Fatigue amplifier 2, each for GEL ticks, with visible
        // particles and icon.
        victime.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, GEL, 6, false, true, true),
                this);
        victime.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, GEL, 2, false, true, true),
                this);
        // Le vrai gel : la victime scintille en blanc et devient givrée.
        victime.setTicksFrozen(Math.max(victime.getTicksFrozen(), victime.getTicksRequiredToFreeze() + 10));
        // Zeroing motion and setting hurtMarked makes the server send the stopped velocity to the
        // victim's client.
        victime.setDeltaMovement(Vec3.ZERO);
        victime.hurtMarked = true;
        this.level().playSound(null, victime.getX(), victime.getY(), victime.getZ(),
                SoundEvents.GLASS_BREAK, SoundSource.HOSTILE, 0.6F, 1.6F);
        gels++;
        EvenementsS8.pour(victime, "meduse_gel");
        return true;
    }

    // Entrée de test : un tic complet de l'IA.
    public void essaiTic() {
        this.aiStep();
    }

    @Override
    public void travel(Vec3 deplacement) {
        // The input vector is ignored; each tick the velocity is scaled by 0.94, so after the
        // 70-tick cycle about 0.94^70 ≈ 0.013 of an impulse remains.
        this.move(MoverType.SELF, this.getDeltaMovement());
        this.setDeltaMovement(this.getDeltaMovement().scale(0.94D));
    }

    // Ballottement pour le rendu (0..1).
    public float pulsation(float delta) {
        // The angular step of 0.09 per tick gives a period of about 70 ticks, mapped from -1..1 to
        // 0..1.
        return 0.5F + 0.5F * Mth.sin((this.tickCount + delta) * 0.09F);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // The client only spawns snowflakes, about one tick in six, then returns, so freezing and
        // movement run on the server alone.
        if (this.level().isClientSide) {
            if (this.random.nextInt(6) == 0) {
                this.level().addParticle(ParticleTypes.SNOWFLAKE,
                        this.getX() + (this.random.nextDouble() - 0.5D) * 0.8D,
                        this.getY() + this.random.nextDouble() * 0.6D,
                        this.getZ() + (this.random.nextDouble() - 0.5D) * 0.8D,
                        0.0D, -0.02D, 0.0D);
            }
            return;
        }

        // Le gel : toucher la méduse, ça colle.
        for (LivingEntity proche : this.level().getEntitiesOfClass(LivingEntity.class,
                this.getBoundingBox().inflate(0.15D))) {
            geler(proche);
        }

        if (this.tickCount % 200 == 0) {
            // Every 200 ticks, entries older than DELAI are dropped so departed victims do not
            // pile up; entries still on cooldown stay.
            this.derniers.values().removeIf(t -> this.tickCount - t > DELAI);
        }

        // Dérive lente, flottaison et but aléatoire : la méduse vit dans le vide.
        if (this.but == null || this.position().distanceToSqr(this.but) < 1.0D
                || this.random.nextInt(200) == 0 || this.horizontalCollision || this.verticalCollision) {
            Vec3 cible = this.position().add((this.random.nextDouble() - 0.5D) * 10.0D,
                    (this.random.nextDouble() - 0.5D) * 4.0D,
                    (this.random.nextDouble() - 0.5D) * 10.0D);
            // Reste dans le grand vide : pas trop près du sol.
            BlockPos sol = BlockPos.containing(cible);
            // Counts up to 4 air blocks under the target; with fewer than 2, ground is close, so
            // the target is raised by 2. Example: one air block then stone gives creux = 1 and a
            // lift.
            int creux = 0;
            while (creux < 4 && this.level().getBlockState(sol.below(creux + 1)).isAir()) creux++;
            if (creux < 2) cible = cible.add(0.0D, 2.0D, 0.0D);
            this.but = cible;
        }
        // At phase 0 of a 70-tick cycle it adds a 0.06 push toward the target plus 0.03 upward; at
        // phases 36 to 69 it sinks by 0.0015 per tick, 0.051 in total.
        if ((this.tickCount % 70) == 0) {
            Vec3 v = this.but.subtract(this.position());
            if (v.lengthSqr() > 1.0E-4D) {
                this.setDeltaMovement(this.getDeltaMovement().add(v.normalize().scale(0.06D))
                        .add(0.0D, 0.03D, 0.0D));
            }
        } else if ((this.tickCount % 70) > 35) {
            this.setDeltaMovement(this.getDeltaMovement().add(0.0D, -0.0015D, 0.0D));
        }
    }

    @Override
    public void push(Entity entite) {
        // Entities pushing into the jellyfish are frozen too, subject to the same cooldown.
        super.push(entite);
        if (!this.level().isClientSide && entite instanceof LivingEntity vif) {
            geler(vif);
        }
    }

    @Override
    public boolean hurt(DamageSource source, float degats) {
        // Only an accepted hit from a living direct attacker within 3 blocks (squared 9) freezes
        // it, so projectiles never trigger this.
        boolean ok = super.hurt(source, degats);
        if (ok && !this.level().isClientSide
                && source.getDirectEntity() instanceof LivingEntity attaquant
                && attaquant.distanceToSqr(this) < 9.0D) {
            geler(attaquant);
        }
        return ok;
    }

    @Override
    public boolean causeFallDamage(float distance, float mul, DamageSource source) {
        // Combined with the empty checkFallDamage, the jellyfish neither takes fall damage nor
        // tracks falls.
        return false;
    }

    @Override
    protected void checkFallDamage(double y, boolean ol, BlockState etat, BlockPos pos) {
    }

    @Override
    public boolean canFreeze() {
        return false;
    }

    @Override
    protected net.minecraft.sounds.SoundEvent getAmbientSound() {
        // Returns null two times in three, leaving those ambient turns silent.
        return this.random.nextInt(3) == 0 ? SoundEvents.AMETHYST_BLOCK_RESONATE : null;
    }

    @Override
    protected net.minecraft.sounds.SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.GLASS_HIT;
    }

    @Override
    protected net.minecraft.sounds.SoundEvent getDeathSound() {
        return SoundEvents.GLASS_BREAK;
    }

    @Override
    public float getVoicePitch() {
        return 0.6F + this.random.nextFloat() * 0.2F;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // It is never despawned by distance.
        return false;
    }

    // Elle ne naît que dans un vrai grand vide de la Strate 8, par petits groupes.
    public static boolean peutApparaitre(EntityType<MeduseGivre> type, ServerLevelAccessor niveau,
                                         MobSpawnType raison, BlockPos position, RandomSource hasard) {
        // Spawn eggs, commands and other non-natural causes always pass; only natural and
        // chunk-generation spawns face the void and crowd checks, which test the cube centred two
        // blocks above the position and cap the count at three within 24 blocks.
        if (raison != MobSpawnType.NATURAL && raison != MobSpawnType.CHUNK_GENERATION) {
            return true;
        }
        if (!(niveau.getLevel().getChunkSource().getGenerator() instanceof GenerateurStrate8)) {
            return false;
        }
        if (!grandVide(niveau.getLevel(), position.above(2))) {
            return false;
        }
        return niveau.getEntitiesOfClass(MeduseGivre.class, new AABB(position).inflate(24.0D)).size() < 3;
    }
}
