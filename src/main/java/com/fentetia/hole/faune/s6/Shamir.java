/*
 * A passive rock-gnawing mob. Every 100 ticks of its life it may break one strate-6 rock block
 * beside it, and this happens even while a cut is running. A player's click with a strate-6
 * crystal starts a 40-step cut: while it runs, the mob stops moving, and when it ends, two Shamir
 * dust items drop. The static counters rongees and tailles are shared by every instance and go up
 * once per bite and once per finished cut. Spawning goes through S6.apparition.
 */
package com.fentetia.hole.faune.s6;

import com.fentetia.hole.strate6.Strate6;
import com.fentetia.hole.succes.Succes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.neoforge.event.EventHooks;

/**
 * Rongeur passif de la strate 6. Il ronge la roche voisine ; un cristal tendu lance une taille
 * qui, a son terme, donne de la poussiere de Shamir.
 */
public class Shamir extends PathfinderMob {

    /**
     * ronger is tried whenever tickCount is a multiple of this, so every 100 ticks (5 seconds at
     * 20 ticks per second).
     */
    public static final int RONGE = 100;
    public static final int TAILLE = 40;

    /**
     * Static, so these count bites and finished cuts for all Shamir together; nothing in this
     * class resets them.
     */
    public static int rongees = 0;
    public static int tailles = 0;

    /**
     * Steps left in the current cut; zero or below means no cut is running.
     */
    private int taille;

    public Shamir(EntityType<? extends Shamir> type, Level niveau) {
        super(type, niveau);
        this.xpReward = 3;
    }

    public static AttributeSupplier.Builder attributs() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 14.0)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.15);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take priority: floating first, then fleeing at 1.5 speed after being hurt,
        // then wandering, then idle looking.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new PanicGoal(this, 1.5));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    /** Un des cristaux de la strate 6. */
    public static boolean cristal(ItemStack stack) {
        // Returns on the first matching crystal; an empty list gives false.
        for (var cristal : Strate6.O_CRISTAUX) {
            if (stack.is(cristal.get())) {
                return true;
            }
        }
        return false;
    }

    public boolean taille() {
        return taille > 0;
    }

    @Override
    protected InteractionResult mobInteract(Player joueur, InteractionHand main) {
        ItemStack tenu = joueur.getItemInHand(main);
        // A crystal starts a cut only when none is running; otherwise the click goes to the
        // default mob handling.
        if (cristal(tenu) && taille <= 0) {
            // The crystal is used up and the cut starts only on the server; the client just
            // reports success so the hand swings.
            if (!level().isClientSide) {
                if (!joueur.getAbilities().instabuild) {
                    tenu.shrink(1);
                }
                taille = TAILLE;
                if (joueur instanceof ServerPlayer serveur) {
                    Succes.declencher(serveur, "shamir_taille");
                }
                joueur.displayClientMessage(Component.translatable("message.fentetia_hole.hole.shamir_taille"), true);
                playSound(SoundEvents.GRINDSTONE_USE, 0.8F, 1.3F);
            }
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        return super.mobInteract(joueur, main);
    }

    /** Mord une roche de la strate 6 posee a cote de lui ; vrai s'il a rongé. */
    public boolean ronger() {
        if (!EventHooks.canEntityGrief(level(), this)) {
            return false;
        }
        // Checks the four horizontal neighbours at the mob's own height and stops at the first
        // rock, so one call breaks at most one block.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos cote = blockPosition().relative(direction);
            if (level().getBlockState(cote).is(Strate6.ROCHE.get())) {
                // Particles are sent before destroyBlock, while the position still holds the rock,
                // so they show its texture.
                if (level() instanceof ServerLevel serveur) {
                    serveur.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                            level().getBlockState(cote)), cote.getX() + 0.5, cote.getY() + 0.5, cote.getZ() + 0.5,
                            12, 0.3, 0.3, 0.3, 0.05);
                }
                // Passing false drops no item; the mob heals 1 point per bite instead.
                level().destroyBlock(cote, false, this);
                heal(1.0F);
                rongees++;
                return true;
            }
        }
        return false;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Navigation is stopped on every step of a cut so the mob stays put. Starting from 40, the
        // sound check runs before the decrement, so it plays at 40, 32, 24, 16 and 8. The drop
        // happens on the step that takes the count from 1 to 0, which makes 40 steps in all.
        if (taille > 0) {
            getNavigation().stop();
            if (taille % 8 == 0) {
                playSound(SoundEvents.GRINDSTONE_USE, 0.5F, 1.6F);
            }
            if (--taille == 0) {
                spawnAtLocation(new ItemStack(FauneS6.POUSSIERE_SHAMIR.get(), 2));
                tailles++;
            }
        }
        if (tickCount % RONGE == 0) {
            ronger();
        }
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SILVERFISH_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SILVERFISH_DEATH;
    }

    /** Au sol, quatre au plus dans un rayon de 40 blocs. */
    public static boolean peutApparaitre(EntityType<Shamir> type, ServerLevelAccessor niveau,
                                         MobSpawnType raison, BlockPos pos, RandomSource random) {
        // Not hostile, so it also spawns in peaceful; it needs solid ground and fewer than 4
        // Shamir within 40 blocks.
        return S6.apparition(niveau, raison, pos, Shamir.class, 4, false, true, 40.0);
    }
}
