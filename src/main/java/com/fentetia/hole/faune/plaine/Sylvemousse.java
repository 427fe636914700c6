/*
 * A horse-like mount that eats moss, berries and apples, breeds only with its own kind, and
 * answers damage from a living attacker with a burst of spores on the server. That burst poisons a
 * nearby attacker, may leave a shrinking poison cloud no more often than every 40 ticks, and shows
 * particles. The tick of the burst is kept in synced entity data, so the client-side spores method
 * can turn the ticks since then into an animation curve. Natural spawning is limited to forest or
 * light-wood columns of one terrain generator, and the mount itself cannot be poisoned.
 */
package com.fentetia.hole.faune.plaine;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowParentGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStandGoal;
import net.minecraft.world.entity.ai.goal.RunAroundLikeCrazyGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.gameevent.GameEvent;

/**
 * Le sylvemousse, monture couverte de mousse. Frappé, il riposte par une volée
 * de spores : poison sur l'agresseur proche et nuage empoisonné au sol.
 */
public class Sylvemousse extends AbstractHorse {

    /**
     * Game tick of the last retaliation, synced so clients can animate it; spores() measures
     * elapsed time from this value.
     */
    private static final EntityDataAccessor<Integer> TIC_SPORES = SynchedEntityData.defineId(
            Sylvemousse.class, EntityDataSerializers.INT);

    /** Durée (tics) de la volée de spores. */
    public static final int SPORES = 30;

    /**
     * Goes up once per retaliation, whether or not a cloud was spawned.
     */
    public int ripostes;

    public float animAge = Float.NaN;

    /** Tic de jeu à partir duquel un nouveau nuage de spores peut apparaître. */
    private long prochainNuage;

    public Sylvemousse(EntityType<? extends Sylvemousse> type, Level level) {
        super(type, level);
    }

    /**
     * Defaults only for health, speed and jump, since randomizeAttributes overwrites those three
     * base values per individual.
     */
    public static AttributeSupplier.Builder attributs() {
        return createBaseHorseAttributes()
                .add(Attributes.MAX_HEALTH, 44.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.21D)
                .add(Attributes.JUMP_STRENGTH, 0.62D)
                .add(Attributes.STEP_HEIGHT, 1.1D)
                .add(Attributes.ARMOR, 4.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.4D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Starts far in the past, so spores() falls outside its window and returns 0 until the
        // first hit.
        builder.define(TIC_SPORES, -1000);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take precedence when goals compete; floating comes first so it does not
        // drown, and the bucking goal outranks breeding and tempting.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new RunAroundLikeCrazyGoal(this, 1.1D));
        this.goalSelector.addGoal(2, new BreedGoal(this, 1.0D, Sylvemousse.class));
        // Lures with the same isFood test that feeding uses; false stops a moving player from
        // scaring it off.
        this.goalSelector.addGoal(3, new TemptGoal(this, 1.1D, this::isFood, false));
        this.goalSelector.addGoal(4, new FollowParentGoal(this, 1.0D));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6D, 0.004F));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        this.goalSelector.addGoal(9, new RandomStandGoal(this));
    }

    @Override
    protected void randomizeAttributes(RandomSource random) {
        // Health 40 to 48 (nextInt(9) gives 0..8), speed 0.20 to 0.23, jump 0.58 to 0.68, around
        // the defaults of 44, 0.21 and 0.62.
        this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(40.0D + random.nextInt(9));
        this.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.2D + random.nextDouble() * 0.03D);
        this.getAttribute(Attributes.JUMP_STRENGTH).setBaseValue(0.58D + random.nextDouble() * 0.1D);
    }

    // ------------------------------------------------------------------
    //  Régime
    // ------------------------------------------------------------------

    /** Mousse, baies et pommes. */
    public boolean isFood(ItemStack stack) {
        return stack.is(Items.MOSS_BLOCK) || stack.is(Items.MOSS_CARPET)
                || stack.is(Items.SWEET_BERRIES) || stack.is(Items.GLOW_BERRIES)
                || stack.is(Items.APPLE);
    }

    @Override
    protected net.minecraft.world.InteractionResult mobInteract(Player joueur, net.minecraft.world.InteractionHand main) {
        // Grown and unridden, it eats its food from the hand before any other use of the click.
        ItemStack stack = joueur.getItemInHand(main);
        // fedFood is the inherited feeding path that leads to handleEating; babies, ridden mounts
        // and non-food items fall through to normal horse handling.
        return !isVehicle() && !isBaby() && isFood(stack) ? fedFood(joueur, stack) : super.mobInteract(joueur, main);
    }

    @Override
    protected boolean handleEating(Player joueur, ItemStack stack) {
        float soin;
        int age;
        int humeur;
        // Moss blocks heal and age the most, glow berries raise temper the most, and the three
        // minor foods share the smallest values.
        if (stack.is(Items.MOSS_BLOCK)) {
            soin = 6.0F;
            age = 120;
            humeur = 6;
        } else if (stack.is(Items.GLOW_BERRIES)) {
            soin = 3.0F;
            age = 60;
            humeur = 8;
        } else if (stack.is(Items.SWEET_BERRIES) || stack.is(Items.MOSS_CARPET) || stack.is(Items.APPLE)) {
            soin = 2.0F;
            age = 40;
            humeur = 3;
        } else {
            // Items outside these groups are judged by the inherited horse rules.
            return super.handleEating(joueur, stack);
        }

        // Becomes true if any effect below applies; the return value reports whether the item did
        // anything.
        boolean mange = false;
        if (getHealth() < getMaxHealth()) {
            heal(soin);
            mange = true;
        }
        if (isBaby()) {
            this.ageUp(age);
            mange = true;
        }
        // Temper drives taming, so it only rises on the server, while untamed and below the
        // maximum.
        if (!isTamed() && getTemper() < getMaxTemper() && !level().isClientSide) {
            modifyTemper(humeur);
            mange = true;
        }
        // Glow berries are the breeding food: tamed, age 0 (adult and off breeding cooldown) and
        // not already in love. A full-health tamed adult therefore still eats them here.
        if (stack.is(Items.GLOW_BERRIES) && isTamed() && getAge() == 0 && !isInLove() && !level().isClientSide) {
            setInLove(joueur);
            mange = true;
        }
        if (mange) {
            gameEvent(GameEvent.EAT);
            if (!isSilent()) {
                level().playSound(null, getX(), getY(), getZ(),
                        SoundEvents.MOSS_PLACE, getSoundSource(), 1.0F, 0.7F);
            }
        }
        return mange;
    }

    @Override
    public boolean canMate(Animal autre) {
        // Both partners must be Sylvemousse and pass canParent, so it never pairs with another
        // horse type.
        return autre != this && autre instanceof Sylvemousse sylvemousse
                && canParent() && sylvemousse.canParent();
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel niveau, AgeableMob autre) {
        // create may return null; the method then returns null and no foal appears.
        Sylvemousse petit = FaunePlaine.SYLVEMOUSSE.get().create(niveau);
        if (petit != null) {
            setOffspringAttributes(autre, petit);
        }
        return petit;
    }

    // ------------------------------------------------------------------
    //  Ripostes : les spores
    // ------------------------------------------------------------------

    @Override
    public boolean hurt(DamageSource source, float degats) {
        // Damage is applied first; retaliation needs a hit that succeeded, server side, caused by
        // a living entity other than itself or its rider. Because getEntity is the responsible
        // entity, an arrow hit targets the archer, and environmental damage triggers nothing.
        boolean ok = super.hurt(source, degats);
        if (ok && !level().isClientSide && source.getEntity() instanceof LivingEntity agresseur
                && agresseur != this && !hasPassenger(agresseur)) {
            riposter(agresseur);
        }
        return ok;
    }

    private void riposter(LivingEntity agresseur) {
        ServerLevel niveau = (ServerLevel) level();
        // Stored as an int tick; spores() casts the current tick the same way before subtracting.
        entityData.set(TIC_SPORES, (int) niveau.getGameTime());
        // 64 is 8 squared, so only an attacker within 8 blocks gets Poison II (amplifier 1) for
        // 120 ticks; a farther one meets only the cloud.
        if (distanceToSqr(agresseur) < 64.0D) {
            agresseur.addEffect(new MobEffectInstance(MobEffects.POISON, 120, 1), this);
        }
        ripostes++;

        // au plus un nuage toutes les 40 tics
        if (niveau.getGameTime() >= prochainNuage) {
            // Example: a hit at tick 1000 spawns a cloud and sets 1040, hits from 1001 to 1039 get
            // poison and particles but no cloud, and a hit at 1040 spawns another.
            prochainNuage = niveau.getGameTime() + 40L;
            AreaEffectCloud nuage = new AreaEffectCloud(niveau, getX(), getY() + 0.2D, getZ());
            nuage.setOwner(this);
            nuage.addTag("fentetia_hole_nuage_spores");
            nuage.setRadius(2.6F);
            // Each time the cloud applies its effect to an entity, its radius shrinks by 0.2.
            nuage.setRadiusOnUse(-0.2F);
            // The cloud waits 4 ticks before applying its effect.
            nuage.setWaitTime(4);
            nuage.setDuration(80);
            // Must follow setRadius and setDuration, since it reads both: 2.6 / 80 = 0.0325 per
            // tick, so the radius reaches zero by the end of its 80 ticks even if nothing enters
            // it.
            nuage.setRadiusPerTick(-nuage.getRadius() / nuage.getDuration());
            nuage.setParticle(ParticleTypes.SPORE_BLOSSOM_AIR);
            nuage.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 0));
            niveau.addFreshEntity(nuage);
        }

        // la volée, tout de suite : un jet de spores autour de lui
        niveau.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR,
                getX(), getY() + 1.6D, getZ(), 40, 1.0D, 0.8D, 1.0D, 0.02D);
        // A second, higher layer of falling spores, with no spread speed.
        niveau.sendParticles(ParticleTypes.FALLING_SPORE_BLOSSOM,
                getX(), getY() + 2.2D, getZ(), 20, 1.0D, 0.4D, 1.0D, 0.0D);
        playSound(SoundEvents.AZALEA_LEAVES_BREAK, 1.2F, 0.6F);
    }

    @Override
    public boolean canBeAffected(MobEffectInstance effect) {
        // Refuses every poison instance from any source, and leaves all other effects to the
        // inherited check.
        return !effect.is(MobEffects.POISON) && super.canBeAffected(effect);
    }

    /** Progression du geste des spores, pour l'animation. */
    public float spores(float partialTick) {
        // Example: retaliation at tick 500, now 515 with partialTick 0.5, gives 15.5 / 30 ≈ 0.52
        // and sin ≈ 1.0, the peak. At tick 530 progress is 1 and sin π ≈ 0; before the stored tick
        // or after 30 ticks, the method returns 0.
        float progress = (((int) level().getGameTime() - entityData.get(TIC_SPORES)) + partialTick) / (float) SPORES;
        if (progress < 0.0F || progress > 1.0F) {
            return 0.0F;
        }
        return (float) Math.sin(progress * Math.PI);
    }

    // ------------------------------------------------------------------
    //  Sons : ceux du chameau, en plus grave
    // ------------------------------------------------------------------

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.CAMEL_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.CAMEL_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.CAMEL_DEATH;
    }

    @Nullable
    @Override
    protected SoundEvent getEatingSound() {
        return SoundEvents.CAMEL_EAT;
    }

    @Override
    protected SoundEvent getAngrySound() {
        return SoundEvents.CAMEL_HURT;
    }

    @Override
    public float getVoicePitch() {
        // Lowers the borrowed camel sounds to three quarters of the inherited pitch.
        return super.getVoicePitch() * 0.75F;
    }

    @Override
    protected void playStepSound(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        playSound(SoundEvents.MOSS_STEP, 0.6F, 0.7F);
        // While carrying a rider, one step in four adds a wood step layer.
        if (isVehicle() && random.nextInt(4) == 0) {
            playSound(SoundEvents.WOOD_STEP, 0.3F, 0.6F);
        }
    }

    @Override
    protected void playGallopSound(SoundType type) {
        playSound(SoundEvents.MOSS_STEP, 0.8F, 0.6F);
    }

    // ------------------------------------------------------------------
    //  Apparition naturelle : forêt et bois clair
    // ------------------------------------------------------------------

    public static boolean peutApparaitre(EntityType<Sylvemousse> type, ServerLevelAccessor niveau,
                                         MobSpawnType raison, BlockPos pos, RandomSource random) {
        // Spawn eggs, breeding, commands and every other non-natural reason are accepted without
        // checks.
        if (raison != MobSpawnType.NATURAL && raison != MobSpawnType.CHUNK_GENERATION) {
            return true;
        }
        // Natural spawns fail in any level whose generator is not GenerateurStrate3.
        if (!(niveau.getLevel().getChunkSource().getGenerator() instanceof com.fentetia.hole.strate3.GenerateurStrate3)) {
            return false;
        }
        com.fentetia.hole.strate3.TerrainStrate3 terrain =
                com.fentetia.hole.strate3.TerrainStrate3.actuel();
        // Refuses when no current terrain is available, when there is water at the spot or below
        // it, or when the ground below is not solid.
        if (terrain == null
                || niveau.getFluidState(pos).is(FluidTags.WATER)
                || niveau.getFluidState(pos.below()).is(FluidTags.WATER)
                || !niveau.getBlockState(pos.below()).isSolid()) {
            return false;
        }
        com.fentetia.hole.strate3.TerrainStrate3.Colonne colonne =
                terrain.colonne(pos.getX(), pos.getZ());
        // The column must be dry, not a shore, and in FORET or BOIS_CLAIR; a surviving spot then
        // passes only one roll in three.
        if (colonne.eau || colonne.rive
                || (colonne.zone != com.fentetia.hole.strate3.TerrainStrate3.Zone.FORET
                    && colonne.zone != com.fentetia.hole.strate3.TerrainStrate3.Zone.BOIS_CLAIR)
                || random.nextInt(3) != 0) {
            return false;
        }
        // Counts Sylvemousse in the block's box grown by 40 on every side, about 81 blocks across;
        // a spawn is allowed only when none or one is already there.
        return niveau.getEntitiesOfClass(Sylvemousse.class,
                new net.minecraft.world.phys.AABB(pos).inflate(40.0D)).size() < 2;
    }

    // ------------------------------------------------------------------
    //  Armure corporelle — le harnais
    // ------------------------------------------------------------------

    @Override
    public boolean canUseSlot(EquipmentSlot slot) {
        // Accepts every slot, body included, so the harness can be worn.
        return true;
    }

    @Override
    public boolean isBodyArmorItem(ItemStack stack) {
        return stack.is(EquipementS3.HARNAIS_SYLVEMOUSSE.get());
    }

    /**
     * True when the body slot holds the harness, using the same test as isBodyArmorItem.
     */
    public boolean harnachee() {
        return isBodyArmorItem(getBodyArmorItem());
    }
}
