/*
 * Implements a ray as a water mob whose behaviour is written by hand and runs each tick instead of
 * through goals. aiStep() counts down the water memory, the attack cooldown and the flee timer. It
 * re-measures the floor every eight ticks, then lets conduite() choose a target depth, a heading
 * and whether to bury. On the server it runs defense(), then turns the body toward capVise before
 * the vanilla step calls travel(), which pushes the ray straight along its yaw toward
 * profondeurVisee. The species and buried flag are synced entity data: the species sets the width,
 * the maximum health, the speed and the defence, and it is saved as the "Espece" byte.
 */
package com.fentetia.faune.betes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Une raie, d'eau douce ou de mer. Le corps reste toujours droit,
 * aligné sur le cap. La pastenague s'enfouit dans le sable ;
 * certaines espèces piquent, d'autres électrisent.
 */
public class Raie extends WaterAnimal {

    // ------------------------------------------------------ données

    private static final EntityDataAccessor<Byte> ESPECE =
            SynchedEntityData.defineId(Raie.class, EntityDataSerializers.BYTE);
    /** Non nul quand la raie est enfouie dans le sable. */
    private static final EntityDataAccessor<Byte> ENFOUI =
            SynchedEntityData.defineId(Raie.class, EntityDataSerializers.BYTE);

    // ----------------------------------------------------- variables

    private int memoireEau;
    /**
     * Ticks left before conduite() redraws the heading. Each swimming tick decrements it, and it
     * is reset to a random span when it runs out.
     */
    private int capStable = 30;
    /** Décompte avant un nouveau coup défensif. */
    private int reposAttaque;
    /** Tant qu'il est positif, la raie fuit à plein train. */
    private int fuite;
    /** Altitude mesurée du fond, rafraîchie régulièrement. */
    private double fond = 40;
    /** Altitude visée par la nage. */
    private double profondeurVisee;
    /**
     * Taken from the real yaw on the first swimming tick; conduite() or fuir() replaces it later.
     */
    private float capVise = Float.NaN;
    /**
     * Set by definirEspece(), so finalizeSpawn() keeps a species that was already chosen instead
     * of drawing one from the biome.
     */
    private boolean especePosee;

    // -------------------------------------------------- construction

    public Raie(EntityType<? extends Raie> type, Level niveau) {
        super(type, niveau);
        // Seeds the target depth from the current height; conduite() overwrites it on swimming
        // ticks.
        this.profondeurVisee = getY();
    }

    /**
     * The maximum health of 16 is only a starting value, because definirEspece() replaces the base
     * health per species.
     */
    public static AttributeSupplier.Builder attributs() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 16)
                .add(Attributes.MOVEMENT_SPEED, 1.0D);
    }

    public EspeceRaie espece() {
        return EspeceRaie.parId(this.entityData.get(ESPECE));
    }

    public boolean enfouie() {
        return this.entityData.get(ENFOUI) != 0;
    }

    public void definirEspece(EspeceRaie espece) {
        // The species is stored as its ordinal byte, the same encoding that the save data and the
        // spawn-egg data use.
        this.entityData.set(ESPECE, (byte) espece.ordinal());
        this.especePosee = true;
        // The width depends on the species, so the hitbox is rebuilt here once the entity is in a
        // level. Clients do the same in onSyncedDataUpdated().
        if (this.isAddedToLevel()) {
            refreshDimensions();
        }
        AttributeInstance sante = getAttribute(Attributes.MAX_HEALTH);
        if (sante != null) {
            // Sets the base value only: MANTA 36, AIGLE 20, every other species 14. Current health
            // is not raised here; finalizeSpawn() fills it afterwards.
            sante.setBaseValue(switch (espece) {
                case MANTA -> 36;
                case AIGLE -> 20;
                default -> 14;
            });
        }
    }

    private void definirEnfoui(boolean enfoui) {
        byte valeur = (byte) (enfoui ? 1 : 0);
        // Called every tick from conduite(), so it writes only on a change and avoids resyncing an
        // unchanged byte.
        if (this.entityData.get(ENFOUI) != valeur) {
            this.entityData.set(ENFOUI, valeur);
        }
    }

    /** Dans l'eau, ou hors de l'eau mais dedans il y a peu. */
    public boolean nage() {
        // aiStep() sets memoireEau to 8 on each tick in water and decrements it before this check,
        // so after the last wet tick the ray still counts as swimming for 7 ticks.
        return this.isInWater() || this.memoireEau > 0;
    }

    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        // Width comes from the species, and the height stays at 0.28 to match the size the type is
        // built with.
        return EntityDimensions.scalable(espece().largeur(), 0.28F);
    }

    /** Le nom affiché dépend de l'espèce. */
    @Override
    public Component getTypeName() {
        return Component.translatable("entity.fentetia_faune.raie."
                + espece().id());
    }

    // --------------------------------------------------- synchronisé

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Every ray starts as SKATE until definirEspece() runs.
        builder.define(ESPECE, (byte) EspeceRaie.SKATE.ordinal());
        builder.define(ENFOUI, (byte) 0);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> cle) {
        // Rebuilds the hitbox on clients when the species byte arrives, so the width matches the
        // server.
        if (ESPECE.equals(cle)) {
            refreshDimensions();
        }
        super.onSyncedDataUpdated(cle);
    }

    // ----------------------------------------------------- naissance

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor niveau,
            DifficultyInstance difficulte,
            MobSpawnType raison,
            SpawnGroupData donnees) {
        // A species set earlier from saved or egg data wins; otherwise one is drawn from the biome
        // at the spawn block.
        if (!this.especePosee) {
            definirEspece(EspeceRaie.pourLieu(
                    niveau.getBiome(blockPosition()), this.random));
        }
        // Needed because definirEspece() may have changed the maximum health after the entity was
        // created with 16.
        setHealth(getMaxHealth());
        return super.finalizeSpawn(niveau, difficulte, raison, donnees);
    }

    // ---------------------------------------------------- sauvegarde

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putByte("Espece", (byte) espece().ordinal());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Without the tag the ray keeps its current species, and especePosee stays false.
        if (tag.contains("Espece")) {
            definirEspece(EspeceRaie.parId(tag.getByte("Espece")));
        }
    }

    // ------------------------------------------------ l'IA, à la main

    /**
     * Pas d'objectifs : l'instinct de la raie tient en quelques
     * actions per-tick contrôlées par des compteurs.
     */
    @Override
    protected void registerGoals() {
    }

    /** La tête et le corps restent alignés sur le cap. */
    @Override
    protected float tickHeadTurn(float yRot, float pas) {
        // Copies the yaw into body and head on each call, so neither ever lags behind the heading.
        this.yBodyRot = getYRot();
        this.yHeadRot = getYRot();
        return pas;
    }

    /** Blessée : elle se défend si elle en a les moyens et file. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Reacts only when damage landed, on the server, and when the cause is a living entity
        // that is not another ray.
        boolean touche = super.hurt(source, amount);
        if (touche && !this.level().isClientSide
                && source.getEntity() instanceof LivingEntity attaquant
                && !(attaquant instanceof Raie)) {
            if (espece().venimeuse()) {
                // Stings only in melee: a projectile's direct entity differs from its shooter.
                if (source.getDirectEntity() == attaquant) {
                    piquer(attaquant);
                }
            } else if (espece().electrique()) {
                choquer();
            }
            // Flees after any such hit. The reaction ignores reposAttaque, which only defense()
            // checks.
            fuir(attaquant);
        }
        return touche;
    }

    @Override
    public void aiStep() {
        // Each tick in water refills the eight-tick grace period used by nage().
        if (this.isInWater()) {
            this.memoireEau = 8;
        } else if (this.memoireEau > 0) {
            memoireEau--;
        }
        if (this.reposAttaque > 0) {
            reposAttaque--;
        }
        if (this.fuite > 0) {
            fuite--;
        }

        // Échouée : elle sautille sur place.
        if (!nage() && onGround() && this.verticalCollision) {
            definirEnfoui(false);
            setDeltaMovement(getDeltaMovement().add(0, 0.28, 0));
            setOnGround(false);
            this.hasImpulse = true;
        }

        if (isEffectiveAi() && nage()) {
            // The floor scan is costly, so it runs on one tick in eight.
            if (this.tickCount % 8 == 0) {
                this.fond = chercherFond();
            }
            // capVise starts as NaN, and the first swimming tick seeds it with the real yaw so the
            // ray does not turn toward 0.
            if (Float.isNaN(this.capVise)) {
                this.capVise = getYRot();
            }
            conduite();
            if (!this.level().isClientSide) {
                defense();
            }
            if (!enfouie()) {
                // A buried ray keeps its heading. Pelagic species turn at most 3.5° per tick and
                // bottom species 6°.
                appliquerCap(espece().pelagique() ? 3.5F : 6.0F);
            }
        }

        // The vanilla step is what calls travel() with the heading just set.
        super.aiStep();

        // Le corps suit le cap, sans jamais se courber.
        this.yBodyRot = getYRot();
        this.yHeadRot = getYRot();
    }

    /** Nage droit devant, vers la profondeur visée. */
    @Override
    public void travel(Vec3 demande) {
        // Out of water, or when the AI is not run locally, vanilla physics applies, including
        // gravity.
        if (!isEffectiveAi() || !nage()) {
            super.travel(demande);
            return;
        }
        // While hurt, vanilla movement runs so the knockback is not overwritten by the swim push.
        if (this.hurtTime > 0) {
            super.travel(demande);
            return;
        }
        // A buried ray is pinned in place: motion is zeroed, then moved by nothing.
        if (enfouie()) {
            setDeltaMovement(0, 0, 0);
            move(MoverType.SELF, getDeltaMovement());
            return;
        }

        double allure = switch (espece()) {
            case MANTA -> 0.20;
            case AIGLE -> 0.18;
            case TORPILLE -> 0.06;
            default -> 0.10;
        };
        // A fleeing ray goes 1.8 times faster: the default 0.10 becomes 0.18.
        if (this.fuite > 0) {
            allure *= 1.8;
        }
        // The yaw becomes a unit vector (-sin, cos). At yaw 0 the ray moves along +z.
        float cap = getYRot() * Mth.DEG_TO_RAD;
        double ecart = this.profondeurVisee - getY();
        // A gap under 0.2 gives no vertical speed; otherwise it is 0.35 of the gap, clamped to
        // ±0.12. A gap of 2 gives 0.7, clamped to 0.12, and a gap of 0.3 gives 0.105.
        double montee = Math.abs(ecart) < 0.2 ? 0
                : Mth.clamp(ecart * 0.35, -0.12, 0.12);
        setDeltaMovement(-Mth.sin(cap) * allure, montee,
                Mth.cos(cap) * allure);
        // The pitch is held at zero, so the body stays flat.
        setXRot(0);
        move(MoverType.SELF, getDeltaMovement());
        // Drives the limb animation from the movement just made.
        calculateEntityAnimation(false);
    }

    /** Conduite selon l'espèce : élévation, cap, enfouissement. */
    private void conduite() {
        EspeceRaie espece = espece();

        // Pelagic species cruise five blocks above the floor. That height is kept at least 8 above
        // the bottom of the world and at most 2 below sea level.
        if (espece.pelagique()) {
            definirEnfoui(false);
            double plafond = this.level().getSeaLevel() - 2;
            double visee = Mth.clamp(this.fond + 5,
                    this.level().getMinBuildHeight() + 8, plafond);
            // When the timer runs out, the heading moves by up to ±25°, the depth by ±2 around the
            // cruise height, and the next redraw comes in 90 to 169 ticks.
            if (--this.capStable <= 0) {
                this.capVise = getYRot()
                        + (this.random.nextFloat() - 0.5F) * 50.0F;
                this.profondeurVisee = visee
                        + (this.random.nextDouble() - 0.5) * 4.0;
                this.capStable = 90 + this.random.nextInt(80);
            }
            // Une pélagique reste au-dessus du fond.
            this.profondeurVisee = Mth.clamp(
                    this.profondeurVisee, this.fond + 3, plafond);
            return;
        }

        // Raies de fond : elles nagent juste au-dessus du fond.
        if (this.fuite <= 0) {
            // When not fleeing, bottom species hug the floor: SKATE 0.7 above it, the others 0.12.
            // fuir() sets the depth itself while the ray flees.
            this.profondeurVisee = this.fond
                    + (espece == EspeceRaie.SKATE ? 0.7 : 0.12);
        }
        // La pastenague ne se dégage que quand elle fuit.
        if (espece != EspeceRaie.PASTENAGUE || this.fuite > 0) {
            definirEnfoui(false);
        }

        if (this.fuite > 0) {
            return;                  // trajectoire imposée par la peur
        }

        // PASTENAGUE buries only over sand and within 0.45 of its target depth. Burying skips the
        // heading update, so the ray stops turning too.
        if (espece == EspeceRaie.PASTENAGUE && surSable()
                && Math.abs(getY() - this.profondeurVisee) < 0.45) {
            definirEnfoui(true);     // le fond de sable convient
            return;
        }
        // A blocked path forces an early redraw of ±40°. TORPILLE then holds the heading for 140
        // ticks, and the others for 70 to 119.
        if (--this.capStable <= 0 || bloque()) {
            this.capVise = getYRot()
                    + (this.random.nextFloat() - 0.5F) * 80.0F;
            this.capStable = espece == EspeceRaie.TORPILLE
                    ? 140 : 70 + this.random.nextInt(50);
        }
    }

    // ----------------------------------------------------- défense

    /** Le danger rapproché, espèce par espèce. */
    private void defense() {
        // Shared cooldown: after a sting or a shock, no species checks its surroundings until
        // reposAttaque reaches zero.
        if (this.reposAttaque > 0) {
            return;
        }
        EspeceRaie espece = espece();
        if (espece.venimeuse()) {
            // Le dard ne porte qu'au contact, un peu plus loin
            // quand elle est enfouie.
            LivingEntity cible = proche(enfouie() ? 0.7 : 0.45);
            if (cible != null) {
                piquer(cible);
                fuir(cible);
            }
        } else if (espece.electrique()) {
            // Le champ électrique porte plus loin.
            LivingEntity cible = proche(2.4);
            if (cible != null) {
                choquer();
            }
        } else if (espece == EspeceRaie.SKATE) {
            // Le skate ne se bat pas : il s'éloigne des joueurs.
            LivingEntity cible = proche(1.6);
            if (cible instanceof Player) {
                fuir(cible);
            }
        }
    }

    /** Coup de queue : dommage plus poison. */
    private void piquer(LivingEntity cible) {
        // 3 damage, then Poison at amplifier 0 for 160 ticks, with an 80-tick cooldown.
        cible.hurt(damageSources().mobAttack(this), 3F);
        cible.addEffect(new MobEffectInstance(
                MobEffects.POISON, 160, 0), this);
        playSound(SoundEvents.PUFFER_FISH_STING, 0.8F, 0.9F);
        this.reposAttaque = 80;
        definirEnfoui(false);
    }

    /** Secousse électrique : tout ce qui s'approche la sent passer. */
    private void choquer() {
        // Entity queries and particle sending need the server level, so client calls do nothing.
        if (!(this.level() instanceof ServerLevel niveau)) {
            return;
        }
        // The box is widened 2.4 blocks horizontally and 1 vertically. Each living non-ray inside
        // takes 5 damage and 40 ticks of Slowness.
        AABB zone = this.getBoundingBox().inflate(2.4, 1.0, 2.4);
        for (LivingEntity cible : niveau.getEntitiesOfClass(
                LivingEntity.class, zone,
                entite -> entite != this && entite.isAlive()
                        && !(entite instanceof Raie))) {
            cible.hurt(damageSources().mobAttack(this), 5F);
            cible.addEffect(new MobEffectInstance(
                    MobEffects.MOVEMENT_SLOWDOWN, 40, 0), this);
        }
        niveau.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                getX(), getY() + 0.2, getZ(),
                18, 1.1, 0.15, 1.1, 0.02);
        playSound(SoundEvents.LIGHTNING_BOLT_IMPACT, 0.35F, 1.7F);
        // The cooldown is 50 ticks; it is set here for calls from hurt() as well.
        this.reposAttaque = 50;
    }

    private void fuir(LivingEntity cible) {
        double dx = getX() - cible.getX();
        double dz = getZ() - cible.getZ();
        // Points the yaw straight away from the threat. The -90 turns the atan2 angle into the
        // game's yaw. If the ray is 1 block toward +z of the threat, atan2(1, 0) is 90°, giving
        // yaw 0, which travel() moves along +z.
        this.capVise = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90;
        // 90 ticks of full-speed flight, during which conduite() leaves the heading alone.
        this.fuite = 90;
        definirEnfoui(false);
        if (!espece().pelagique()) {
            // Bottom species rise 1.2 blocks to leave the floor. conduite() stops resetting the
            // depth while fuite is positive.
            this.profondeurVisee = getY() + 1.2;
        }
    }

    /** Première vivante dans la zone, hors des raies. */
    private LivingEntity proche(double rayon) {
        // The box is a coarse filter (the radius horizontally, 0.8 vertically). The squared
        // distance, taken from the entities' positions, then must stay under (radius + 0.4)
        // squared.
        List<LivingEntity> liste = this.level().getEntitiesOfClass(
                LivingEntity.class,
                getBoundingBox().inflate(rayon, 0.8, rayon),
                entite -> entite != this && entite.isAlive()
                        && !(entite instanceof Raie)
                        && entite.distanceToSqr(this)
                        < (rayon + 0.4) * (rayon + 0.4));
        // Returns the first match in the list; the list is not sorted by distance here.
        return liste.isEmpty() ? null : liste.getFirst();
    }

    // ----------------------------------------------------- détails

    /** Le bloc juste sous le fond mesuré est-il du sable ? */
    private boolean surSable() {
        // fond is the top face of the floor block, so 0.2 below it lands inside that block.
        BlockPos dessous = BlockPos.containing(
                getX(), this.fond - 0.2, getZ());
        return this.level().getBlockState(dessous).is(BlockTags.SAND);
    }

    /**
     * Le dessus du premier bloc hors de l'eau sous la raie, cherché
     * sur vingt blocs ; sinon six blocs plus bas.
     */
    private double chercherFond() {
        // Scans down from the ray's own block. The first non-water block gives its top face: a ray
        // at y 50.3 over water down to 45, with sand at 44, gets 45.
        int x = Mth.floor(getX());
        int z = Mth.floor(getZ());
        int y = Mth.floor(getY());
        BlockPos.MutableBlockPos curseur = new BlockPos.MutableBlockPos();
        for (int i = 0; i < 20; i++) {
            curseur.set(x, y - i, z);
            if (!this.level().getFluidState(curseur).is(FluidTags.WATER)) {
                return curseur.getY() + 1;
            }
        }
        // With no floor within 20 blocks, the floor is assumed 6 blocks under the ray.
        return getY() - 6;
    }

    /** Vire doucement vers le cap visé, corps toujours droit. */
    private void appliquerCap(float maxVirage) {
        // wrapDegrees gives the shortest signed turn. With a target of 350 and a yaw of 10, the
        // raw gap of 340 wraps to -20, is clamped to -6, and the yaw becomes 4.
        float ecart = Mth.wrapDegrees(this.capVise - getYRot());
        float cap = getYRot() + Mth.clamp(ecart, -maxVirage, maxVirage);
        setYRot(cap);
        setXRot(0);
        this.yBodyRot = cap;
        this.yHeadRot = cap;
    }

    private boolean bloque() {
        // Probes one block 1.4 ahead at body height. Air counts as blocked as much as a solid
        // block does, since only water passes.
        Vec3 regard = getLookAngle();
        BlockPos devant = BlockPos.containing(
                getX() + regard.x * 1.4, getY(), getZ() + regard.z * 1.4);
        return !this.level().getFluidState(devant).is(FluidTags.WATER);
    }

    // -------------------------------------------------------- sons

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SALMON_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SALMON_DEATH;
    }

    @Override
    protected SoundEvent getSwimSound() {
        return SoundEvents.FISH_SWIM;
    }

    /**
     * Left empty, so the ray makes no step sounds.
     */
    @Override
    protected void playStepSound(BlockPos pos, BlockState bloc) {
    }
}
