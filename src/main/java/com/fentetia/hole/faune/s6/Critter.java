/*
 * Critter is a passive, breedable animal that is tempted by and bred with one item, flees players
 * who don't hold it, and periodically drinks from nearby water. faim counts down every server
 * tick; once it reaches zero the Lecher goal finds the nearest water surface through rive, walks
 * there, drinks for 40 ticks, heals and resets faim to 400–799. effrayer starts a flight from
 * outside, and effroiTics keeps the Critter re-pathing away for 60 ticks while also blocking and
 * interrupting Lecher.
 */
package com.fentetia.hole.faune.s6;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * Critter — petite bête craintive (s6).
 * Mécaniques : LÈCHAGE (va boire à l'eau proche, se soigne un peu),
 * EFFROI (fuite quand un joueur approche sans nourriture en main),
 * reproduction avec le sel de critter.
 */
public class Critter extends Animal {

    /**
     * Horizontal search radius: the box is 25 × 6 × 25, about 3750 positions per water search.
     */
    public static final int MARE = 12;
    public static final double PEUR = 8;

    public static int lechages, fuites;

    /**
     * The first drinking attempt comes after 100 ticks.
     */
    private int faim = 100;
    /**
     * Ticks spent drinking within reach; cleared by a flight and when the drinking goal stops.
     */
    private int lecher;
    @Nullable
    private Player effroi;
    private int effroiTics;

    public Critter(EntityType<? extends Critter> type, Level niveau) {
        super(type, niveau);
    }

    public static AttributeSupplier.Builder attributs() {
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 8)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.FOLLOW_RANGE, 16);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new PanicGoal(this, 1.8));
        this.goalSelector.addGoal(2, new BreedGoal(this, 1.0));
        this.goalSelector.addGoal(3, new TemptGoal(this, 1.0, Ingredient.of(FauneS6.SEL_CRITTER.get()), false));
        // Flees players within 8 blocks unless they are creative, spectating or holding the food
        // in the main hand; 1.3 when walking, 1.7 when sprinting.
        this.goalSelector.addGoal(4, new AvoidEntityGoal<>(this, Player.class, (float) PEUR, 1.3, 1.7,
                p -> p instanceof Player q && !q.isCreative() && !q.isSpectator() && !isFood(q.getMainHandItem())));
        this.goalSelector.addGoal(5, new Lecher());
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    @Override
    public boolean isFood(ItemStack pile) {
        return pile.is(FauneS6.SEL_CRITTER.get());
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel niveau, AgeableMob autre) {
        return FauneS6.CRITTER.get().create(niveau);
    }

    public int lecher() { return lecher; }

    /** EFFROI : détale vers un point éloigné. True si la fuite est engagée. */
    public boolean effrayer(@Nullable Player p) {
        // Same exclusions as the avoid goal's predicate.
        if (p == null || !p.isAlive() || p.isCreative() || p.isSpectator() || isFood(p.getMainHandItem())) {
            return false;
        }
        if (p.distanceToSqr(this) > PEUR * PEUR) return false;
        // Target is 10 blocks away along the horizontal direction pointing away from the player.
        Vec3 loin = this.position().add(this.position().subtract(p.position())
                .multiply(1, 0, 1).normalize().scale(10));
        // When no path exists, a small hop of 0.5 horizontally and 0.3 upward stands in for
        // navigation.
        if (!this.getNavigation().moveTo(loin.x, loin.y, loin.z, 1.7)) {
            // Repli vectoriel si pathfinding impossible.
            Vec3 v = this.position().subtract(p.position()).multiply(1, 0, 1).normalize().scale(0.5);
            this.setDeltaMovement(v.x, 0.3, v.z);
        }
        effroi = p;
        effroiTics = 60;
        // Resetting lecher means an interrupted drink starts over from zero next time.
        lecher = 0;
        fuites++;
        this.playSound(SoundEvents.RABBIT_HURT, 0.6f, 1.6f);
        return true;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Thirst keeps counting down even during a flight.
        if (faim > 0) faim--;
        if (effroiTics > 0) {
            effroiTics--;
            // Persiste à fuir si le navigateur s'arrête alors que le danger persiste.
            if (effroi != null && effroi.isAlive() && this.getNavigation().isDone()
                    && effroi.distanceToSqr(this) < PEUR * PEUR) {
                Vec3 loin = this.position().add(this.position().subtract(effroi.position())
                        .multiply(1, 0, 1).normalize().scale(10));
                this.getNavigation().moveTo(loin.x, loin.y, loin.z, 1.7);
            }
            // The player reference is dropped when the timer reaches 0.
            if (effroiTics == 0) effroi = null;
        }
    }

    @Nullable
    private BlockPos rive() {
        BlockPos c = this.blockPosition();
        BlockPos m = null;
        double best = Double.MAX_VALUE;
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-MARE, -3, -MARE), c.offset(MARE, 2, MARE))) {
            if (level().getFluidState(p).is(FluidTags.WATER) && level().getBlockState(p.above()).isAir()) {
                double d = p.distSqr(c);
                if (d < best) { best = d; m = p.immutable(); }
            }
        }
        return m;
    }

    /** LÈCHAGE : va boire à l'eau la plus proche quand il a soif. */
    class Lecher extends Goal {
        private BlockPos eau;
        private int duree;

        /**
         * MOVE and LOOK stop it from running alongside other movement or look goals.
         */
        Lecher() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Babies skip about half the checks at random; with no water nearby faim becomes 200,
            // so the costly scan is retried after 200 ticks instead of every tick.
            if (faim > 0 || effroiTics > 0 || (isBaby() && random.nextBoolean())) return false;
            eau = rive();
            if (eau == null) { faim = 200; return false; }
            return true;
        }

        @Override
        public void start() {
            // Gives the walk and drink at most 200 ticks.
            duree = 200;
            getNavigation().moveTo(eau.getX() + 0.5, eau.getY() + 1, eau.getZ() + 0.5, 1.0);
        }

        @Override
        public boolean canContinueToUse() {
            // Ends when time runs out or a flight begins.
            return duree > 0 && effroiTics == 0 && eau != null;
        }

        @Override
        public void tick() {
            duree--;
            getLookControl().setLookAt(eau.getX() + 0.5, eau.getY() + 0.8, eau.getZ() + 0.5);
            // Within reach means within about 1.79 blocks (square root of 3.2) of the water
            // block's center.
            if (Vec3.atCenterOf(eau).distanceToSqr(position()) < 3.2) {
                getNavigation().stop();
                lecher++;
                // Sound and splash every 10 drinking ticks, so four times before the drink
                // finishes at 40.
                if (lecher % 10 == 0) {
                    playSound(SoundEvents.GENERIC_DRINK, 0.4f, 1.6f);
                    if (level() instanceof ServerLevel niveauServeur) {
                        niveauServeur.sendParticles(ParticleTypes.SPLASH, eau.getX() + 0.5, eau.getY() + 1,
                                eau.getZ() + 0.5, 3, 0.2, 0.0, 0.2, 0.0);
                    }
                }
                // Heals 1 health point, and zeroing duree lets canContinueToUse end the goal.
                if (lecher >= 40) {
                    // Bonne gorgée : soigne un peu et termine.
                    lechages++;
                    heal(1);
                    duree = 0;
                }
            } else if (getNavigation().isDone()) {
                // Re-paths if the navigator finished without reaching the water.
                getNavigation().moveTo(eau.getX() + 0.5, eau.getY() + 1, eau.getZ() + 0.5, 1.0);
            }
        }

        @Override
        public void stop() {
            lecher = 0;
            // Runs on any stop, whether the drink finished, timed out or was cut short by a
            // flight, so thirst returns after 400 to 799 ticks.
            faim = 400 + random.nextInt(400);
        }
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.RABBIT_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.RABBIT_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.RABBIT_DEATH;
    }

    public static boolean peutApparaitre(EntityType<Critter> type, ServerLevelAccessor niveau,
                                         MobSpawnType raison, BlockPos pos, RandomSource aleatoire) {
        return S6.apparition(niveau, raison, pos, Critter.class, 6, false, true, 32);
    }
}
