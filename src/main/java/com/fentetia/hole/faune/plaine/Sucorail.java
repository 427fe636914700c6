package com.fentetia.hole.faune.plaine;

import com.fentetia.hole.faune.fond.OutilsFond;
import com.fentetia.hole.strate3.GenerateurStrate3;
import com.fentetia.hole.strate3.Strate3;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.SmoothSwimmingLookControl;
import net.minecraft.world.entity.ai.control.SmoothSwimmingMoveControl;
import net.minecraft.world.entity.ai.goal.RandomSwimmingGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidType;

import org.joml.Vector3f;

/**
 * <b>Sucorail</b> – mob aquatique des étangs. Il attend sur le fond, chasse les
 * proies immergées, s'y <b>accroche</b> et leur <b>suce le sang</b> ; une fois
 * repu, il ne cible plus rien pendant sa digestion.
 */
public class Sucorail extends Monster {

    // --- États (synchronisé côté client) ---------------------------------------
    /** Sur le fond, immobile — ou en balade dans l'étang. */
    public static final byte FOND = 0;
    /** Chasse active (nage vers la proie). */
    public static final byte CHASSE = 1;
    /** Accroché à la proie. */
    public static final byte ACCROCHE = 2;
    /** Repu : ne cible plus rien jusqu'à la fin de la digestion. */
    public static final byte REPUE = 3;

    public static final int GARDES = 3;
    /** Succions avant d'être repu. */
    private static final int SUCCIONS = 6;
    private static final EntityDataAccessor<Byte> ETAT =
            SynchedEntityData.defineId(Sucorail.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Integer> TIC_SUCCION =
            SynchedEntityData.defineId(Sucorail.class, EntityDataSerializers.INT);

    /** Sang pour les particules de succion. */
    private static final DustParticleOptions SANG =
            new DustParticleOptions(new Vector3f(0.55f, 0.08f, 0.10f), 1.0f);

    /** Ticks passés dans l'état courant (timeout de repu, etc.). */
    private int ticksEtat;
    /** Ticks consécutifs hors de l'eau (asphyxie). */
    private int horsEau;
    /** Ticks consécutifs où la proie est hors de l'eau (lâche sinon). */
    private int proieHorsEau;
    /** Succions réussies sur la proie courante (repu à {@link #SUCCIONS}). */
    private int succions;
    /** Angle fixe autour de la proie (face à celle-ci au moment de l'accroche). */
    private float angleAccroche;
    /** Proie à laquelle il s'est accroché. */
    @Nullable
    private LivingEntity proie;
    /** Centre de l'étang qu'il garde. */
    @Nullable
    private BlockPos etang;

    /** État d'animation local, côté client. */
    public float animAge = Float.NaN;
    public float animNage;
    public float animAccroche;

    public Sucorail(EntityType<? extends Sucorail> type, Level niveau) {
        super(type, niveau);
        this.xpReward = 8;
        this.moveControl = new SmoothSwimmingMoveControl(this, 85, 10, 0.12F, 0.1F, true);
        this.lookControl = new SmoothSwimmingLookControl(this, 10);
        // Aucun malus pour l'eau : il y navigue librement.
        this.setPathfindingMalus(PathType.WATER, 0f);
    }

    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 24d)
                .add(Attributes.ATTACK_DAMAGE, 2d)
                .add(Attributes.ARMOR, 2d)
                .add(Attributes.MOVEMENT_SPEED, 1.0d)
                .add(Attributes.FOLLOW_RANGE, 14d);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(ETAT, FOND);
        // Starts 100 ticks before game time 0, so no suck looks recent right after spawning.
        b.define(TIC_SUCCION, -100);
    }

    public byte etat() { return this.entityData.get(ETAT); }

    /** Tick de la dernière succion réussie. */
    public int ticSuccion() { return this.entityData.get(TIC_SUCCION); }

    /**
     * ticksEtat is reset only on a real change. Setting the same state again keeps the running
     * timer.
     */
    private void etat(byte e) {
        if (e != etat()) {
            this.entityData.set(ETAT, e);
            this.ticksEtat = 0;
        }
    }

    public void garder(BlockPos centre) {
        this.etang = centre;
        setPersistenceRequired(); // il garde son étang, ne se despawn jamais
    }

    @Nullable
    public BlockPos etang() { return etang; }

    /** Rester dans l'eau : navigation aquatique. */
    @Override
    protected PathNavigation createNavigation(Level niveau) {
        return new WaterBoundPathNavigation(this, niveau);
    }

    @Override
    protected void registerGoals() {
        // Nager librement (état FOND, dans l'eau).
        this.goalSelector.addGoal(6, new OutilsFond.Conditionnel(
                new RandomSwimmingGoal(this, 0.7, 80),
                () -> etat() == FOND && this.isInWater()));

        // Riposte contre l'agresseur, sauf quand il est repu.
        this.targetSelector.addGoal(1, new OutilsFond.Conditionnel(
                new HurtByTargetGoal(this), () -> etat() != REPUE));
        // Joueurs dans l'eau.
        this.targetSelector.addGoal(2, new OutilsFond.Conditionnel(
                new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                        Sucorail::proieImmergee),
                this::affame));
        // Autres créatures dans l'eau, hors monstres et congénères.
        this.targetSelector.addGoal(3, new OutilsFond.Conditionnel(
                new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
                        e -> !(e instanceof Player) && !(e instanceof Sucorail)
                                && !(e instanceof Monster) && proieImmergee(e)),
                this::affame));
    }

    /** Affamé = encore capable de chercher à mordre quelqu'un (jamais quand il est repu). */
    private boolean affame() { return etat() != REPUE; }

    /** Cible mordable : une proie valide selon {@link OutilsFond#proieValide}, ou un animal vivant. */
    static boolean cibleValide(@Nullable LivingEntity e) {
        return OutilsFond.proieValide(e)
                || e != null && e.isAlive() && e instanceof Animal;
    }

    /** Cible immergée — condition passée aux ciblages. */
    static boolean proieImmergee(@Nullable LivingEntity e) {
        return e != null && e.isInWater() && cibleValide(e);
    }

    /** Ne se noie jamais et n'est pas poussé par le courant. */
    @Override
    public boolean canDrownInFluidType(FluidType type) {
        return false;
    }

    @Override
    public boolean isPushedByFluid() {
        return false;
    }

    /** L'apparition n'est bloquée que par les collisions d'entités, pas par le fluide. */
    public boolean checkSpawnObstruction(LevelReader niveau) {
        return niveau.isUnobstructed(this);
    }

    @Override
    public void travel(Vec3 v) {
        // Only the side that simulates this entity applies the water physics. Velocity is damped
        // ×0.9 per tick; the sink adds -0.004 per tick.
        if (this.isControlledByLocalInstance() && this.isInWater()) {
            // Nage libre ; sans cible et non accroché, il coule doucement vers le fond.
            this.moveRelative(0.02F, v);
            this.move(MoverType.SELF, this.getDeltaMovement());
            this.setDeltaMovement(this.getDeltaMovement().scale(0.9d));
            if (this.getTarget() == null && etat() != ACCROCHE) {
                this.setDeltaMovement(this.getDeltaMovement().add(0d, -0.004d, 0d));
            }
            return;
        }
        super.travel(v);
    }

    @Override
    public float getWalkTargetValue(BlockPos pos, LevelReader niveau) {
        // Water positions score 10 and dry ones -10, so path choices stay in water.
        return niveau.getFluidState(pos).is(FluidTags.WATER) ? 10f : -10f;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        ticksEtat++;
        // Reset as soon as it is back in water. Damage starts at 120 ticks out of water, then 1
        // point every 20 ticks.
        horsEau = this.isInWater() ? 0 : horsEau + 1;

        LivingEntity cible = this.getTarget();
        switch (etat()) {
            case FOND -> {
                if (cible != null && cible.isAlive()) {
                    etat(CHASSE);
                } else {
                    // On le rappelle s'il s'éloigne trop de son étang.
                    if (etang != null && this.isInWater() && ticksEtat % 40 == 0
                            && this.distanceToSqr(etang.getCenter()) > 20d * 20d) {
                        this.getNavigation().moveTo(etang.getX() + 0.5, etang.getY(),
                                etang.getZ() + 0.5, 0.9);
                    }
                }
            }
            case CHASSE -> chasser(cible);
            case ACCROCHE -> sucer(cible);
            case REPUE -> {
                // Cleared every tick, because riposte goals could otherwise set a target during
                // digestion.
                this.setTarget(null);
                // 600 ticks is 30 seconds.
                if (ticksEtat > 600) etat(FOND); // fin de la digestion
            }
            default -> etat(FOND);
        }

        // Hors de l'eau : il se tortille pour regagner l'eau.
        if (!this.isInWater() && etat() != ACCROCHE) {
            seTortiller();
        }
        if (horsEau > 100 && horsEau % 20 == 0) {
            this.hurt(damageSources().dryOut(), 1f); // asphyxie hors de l'eau
        }
    }

    /** Poursuite active : nage vers la proie, accroche-toi dès que tu es à portée. */
    private void chasser(@Nullable LivingEntity cible) {
        if (cible == null || !cible.isAlive() || !cibleValide(cible)
                || (!cible.isInWater() && Math.abs(ticksEtat) > 40
                        && getLastHurtByMob() != cible)
                // Ne poursuit pas trop loin de son étang.
                || (etang != null && this.distanceToSqr(etang.getCenter()) > 32d * 32d)) {
            this.setTarget(null);
            etat(FOND);
            return;
        }
        this.getLookControl().setLookAt(cible, 30f, 30f);
        // Java's % keeps the sign, so for negative ticksEtat this is never 1. During the respite
        // the path is only refreshed when navigation is done.
        if (ticksEtat % 8 == 1 || this.getNavigation().isDone()) {
            this.getNavigation().moveTo(cible, 1.5d);
        }
        double d = this.distanceToSqr(cible);
        // Assez près, dans l'eau, et hors du répit après un lâcher : on s'accroche.
        if (d < 2.4d && this.isInWater() && ticksEtat >= 0) {
            // Angle from the prey to this mob. sucer puts it back on the same side with cos for x
            // and sin for z, so the atan2 arguments must stay (z, x).
            angleAccroche = (float) Mth.atan2(this.getZ() - cible.getZ(), this.getX() - cible.getX());
            proie = cible;
            succions = 0;
            proieHorsEau = 0;
            etat(ACCROCHE);
            this.playSound(SoundEvents.SLIME_ATTACK, 1f, 0.6f);
            this.getNavigation().stop();
        }
    }

    /** Accroché au corps de la proie, il lui aspire son sang à intervalles réguliers. */
    private void sucer(@Nullable LivingEntity cible) {
        if (cible == null || !cible.isAlive() || !cibleValide(cible) || cible != proie) {
            lacher(false);
            return;
        }
        // Une proie restée trop longtemps hors de l'eau lui échappe.
        proieHorsEau = cible.isInWater() ? 0 : proieHorsEau + 1;
        // The prey may stay out of water for up to 60 ticks (3 s) before the grip breaks.
        if (proieHorsEau > 60) {
            lacher(false);
            return;
        }
        // Radius from the prey's centre. For a prey 0.6 wide: 0.3 + 0.45 × own width.
        double r = cible.getBbWidth() * 0.5 + this.getBbWidth() * 0.45;
        double x = cible.getX() + Math.cos(angleAccroche) * r;
        double z = cible.getZ() + Math.sin(angleAccroche) * r;
        // Collé sur le flanc de la proie, vers le haut de son corps.
        double y = cible.getY() + cible.getBbHeight() * 0.3 - this.getBbHeight() * 0.5;

        // Without gravity the per-tick moveTo keeps it stuck to the prey. Every exit path (lacher,
        // die) must clear it again.
        this.setNoGravity(true);
        this.setDeltaMovement(Vec3.ZERO);
        this.moveTo(x, y, z,
                (float) (Mth.atan2(cible.getZ() - z, cible.getX() - x) * Mth.RAD_TO_DEG) - 90f, 0f);
        this.setYHeadRot(this.getYRot());
        this.setYBodyRot(this.getYRot());

        // Une succion par seconde : dégâts + soin.
        if (ticksEtat % 20 == 10) {
            // Velocity is saved before hurt() and restored after it, so the hit's knockback is
            // cancelled. Keep this order.
            Vec3 elan = cible.getDeltaMovement();
            boolean ok = cible.hurt(damageSources().mobAttack(this),
                    (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE));
            // Un sucoir ne projette pas sa proie : le knockback du coup est annulé.
            cible.setDeltaMovement(elan);
            // Marks the restored velocity so it is sent to clients; otherwise a player would still
            // see the knockback.
            cible.hurtMarked = true;
            if (ok) {
                this.heal(2f);
                succions++;
                this.entityData.set(TIC_SUCCION, (int) this.level().getGameTime());
                cible.addEffect(new MobEffectInstance(
                        Strate3.SAIGNEMENT, 80, 0), this);
                cible.addEffect(new MobEffectInstance(
                        MobEffects.MOVEMENT_SLOWDOWN, 40, 1), this);
                this.playSound(SoundEvents.HONEY_DRINK, 0.8f,
                        0.5f + this.getRandom().nextFloat() * 0.2f);
                if (this.level() instanceof ServerLevel sl) {
                    sl.sendParticles(SANG, x, y + this.getBbHeight() * 0.5, z, 6,
                            0.2, 0.2, 0.2, 0);
                }
            }
            // Checked even when the hit failed. Failed hits, such as during the prey's
            // invulnerability frames, do not count toward satiety.
            if (succions >= SUCCIONS) lacher(true);
        }
    }

    /** Se décroche avec un petit saut. {@code repue} = proie complète. */
    private void lacher(boolean repue) {
        this.setNoGravity(false);
        LivingEntity c = this.getTarget();
        if (c != null) {
            Vec3 v = this.position().subtract(c.position()).multiply(1d, 0d, 1d);
            // Avoids normalizing a near-zero vector when both positions coincide horizontally.
            if (v.lengthSqr() > 1.0E-4) {
                this.setDeltaMovement(v.normalize().scale(0.35).add(0d, 0.15, 0d));
            }
        }
        this.playSound(SoundEvents.SLIME_SQUISH, 1f, 0.7f);
        if (repue) {
            // Dropping the target here keeps the REPUE branch from seeing a stale one.
            this.setTarget(null);
            etat(REPUE);
        } else {
            etat(CHASSE);
            // Set after etat(CHASSE), which has just reset the counter to 0. The negative value is
            // a 40-tick respite: chasser only re-attaches once ticksEtat is back to 0 or more.
            ticksEtat = -40; // répit de deux secondes puis il repart à l'assaut
        }
    }

    /** Hors de l'eau, au sol, il saute de temps en temps vers l'eau la plus proche
     *  (au hasard s'il n'en trouve pas). */
    private void seTortiller() {
        // Only on the ground, with a 1-in-10 chance per tick.
        if (!this.onGround() || getRandom().nextInt(10) != 0) return;
        BlockPos ici = this.blockPosition();
        BlockPos meilleur = null;
        double d = Double.MAX_VALUE;
        // Scans 13×4×13 = 676 positions. betweenClosed reuses one mutable position, which is why
        // immutable() is needed when keeping it.
        for (BlockPos p : BlockPos.betweenClosed(ici.offset(-6, -2, -6), ici.offset(6, 1, 6))) {
            if (this.level().getFluidState(p).is(FluidTags.WATER)) {
                double dd = p.distSqr(ici);
                if (dd < d) { d = dd; meilleur = p.immutable(); }
            }
        }
        Vec3 dir = meilleur == null
                ? new Vec3(getRandom().nextFloat() - 0.5f, 0, getRandom().nextFloat() - 0.5f)
                : Vec3.atCenterOf(meilleur).subtract(this.position()).multiply(1, 0, 1);
        // A random direction can be near zero, so it is only normalized when long enough.
        if (dir.lengthSqr() > 1.0E-4) {
            dir = dir.normalize();
            this.setDeltaMovement(dir.x * 0.3, 0.38, dir.z * 0.3);
            this.setYRot((float) (Mth.atan2(dir.z, dir.x) * Mth.RAD_TO_DEG) - 90f);
            this.hasImpulse = true;
            this.playSound(SoundEvents.SLIME_SQUISH_SMALL, 0.8f, 0.6f);
        }
    }

    @Override
    public boolean hurt(DamageSource source, float degats) {
        boolean ok = super.hurt(source, degats);
        // State changes and alerts only run on the server.
        if (ok && !this.level().isClientSide) {
            // Il se décroche sous un gros coup ou le feu ; un petit coup ne l'arrache pas.
            if (etat() == ACCROCHE && (degats >= 5f || source.is(DamageTypeTags.IS_FIRE))) {
                lacher(false);
            }
            // Les congénères au repos à portée s'en prennent à l'agresseur
            // (sauf si celui qui est touché est repu).
            if (source.getEntity() instanceof LivingEntity agresseur && etat() != REPUE) {
                // Only congeners resting in FOND within 16 blocks react. Those chasing, attached
                // or sated keep their own target.
                List<Sucorail> autres = this.level().getEntitiesOfClass(Sucorail.class,
                        this.getBoundingBox().inflate(16d),
                        s -> s != this && s.etat() == FOND);
                for (Sucorail s : autres) {
                    // Agresseur immergé, ou à moins de 6 blocs de ce congénère.
                    if (proieImmergee(agresseur) || s.distanceToSqr(agresseur) < 36d) {
                        s.setTarget(agresseur);
                    }
                }
            }
        }
        return ok;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Bulles tant qu'il est accroché.
        if (this.level().isClientSide && etat() == ACCROCHE && this.tickCount % 4 == 0) {
            this.level().addParticle(ParticleTypes.BUBBLE,
                    this.getRandomX(0.5), this.getRandomY(), this.getRandomZ(0.5),
                    0, 0.05, 0);
        }
    }

    @Override
    public void die(DamageSource source) {
        // Restores gravity in case it dies while attached, so the body falls.
        this.setNoGravity(false);
        super.die(source);
    }

    // --- Son : guttural, visqueux, mouillé ------------------------------------

    @Override
    protected SoundEvent getAmbientSound() {
        return this.isInWater() ? SoundEvents.GUARDIAN_AMBIENT : SoundEvents.GUARDIAN_AMBIENT_LAND;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SLIME_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SLIME_DEATH;
    }

    @Override
    protected float getSoundVolume() { return 0.6F; }

    @Override
    public float getVoicePitch() {
        return 0.55f + this.getRandom().nextFloat() * 0.15f;
    }

    @Override
    public int getAmbientSoundInterval() {
        return 240;
    }

    // --- Sauvegarde -----------------------------------------------------------

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The attach angle and target are not saved, so a saved clinger comes back chasing.
        tag.putByte("Etat", etat() == ACCROCHE ? CHASSE : etat()); // pas d'accroche sauvée
        // The attach grip's no-gravity flag is not saved either.
        if (etat() == ACCROCHE) tag.putBoolean("NoGravity", false);
        if (etang != null) {
            tag.putIntArray("Etang", new int[]{etang.getX(), etang.getY(), etang.getZ()});
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing tag reads as 0, which is FOND. Unknown values fall into the default branch of
        // customServerAiStep and become FOND.
        etat(tag.getByte("Etat"));
        int[] e = tag.getIntArray("Etang");
        // A missing tag gives an empty array, so etang stays null.
        if (e.length == 3) etang = new BlockPos(e[0], e[1], e[2]);
    }

    // --- Apparition -----------------------------------------------------------

    /** Naturel / génération : seulement avec le générateur de la strate 3, dans l'eau
     *  profonde, sous y = 78, une fois sur trois. Ailleurs : toujours permis (hors paisible). */
    public static boolean peutApparaitre(EntityType<Sucorail> type, ServerLevelAccessor niveau,
                                         MobSpawnType raison, BlockPos pos, RandomSource r) {
        if (niveau.getDifficulty() == Difficulty.PEACEFUL) return false;
        // Spawn eggs, commands and spawners are always allowed outside peaceful.
        if (raison != MobSpawnType.NATURAL && raison != MobSpawnType.CHUNK_GENERATION) return true;
        if (!(niveau.getLevel().getChunkSource().getGenerator() instanceof GenerateurStrate3))
            return false;
        // Needs water at the position and the block above, below y 78, then a 1-in-3 roll.
        return niveau.getFluidState(pos).is(FluidTags.WATER) && niveau.getFluidState(pos.above()).is(FluidTags.WATER)
                && pos.getY() < 78 && r.nextInt(3) == 0;
    }

    /** Fond d'un étang : tire au hasard des colonnes autour du centre et descend
     *  dans l'eau jusqu'au fond, qui doit être recouvert d'au moins deux blocs d'eau. */
    @Nullable
    public static BlockPos fondEtang(ServerLevel niveau, int cx, int cz, RandomSource r) {
        // Up to 12 random columns, each 3 to 13 blocks from the centre.
        for (int essai = 0; essai < 12; essai++) {
            double a = r.nextDouble() * Math.PI * 2d;
            double d = 3d + r.nextDouble() * 10d;
            int x = cx + Mth.floor(Math.cos(a) * d);
            int z = cz + Mth.floor(Math.sin(a) * d);
            // Skips unloaded columns so the search never loads chunks.
            if (!niveau.hasChunkAt(new BlockPos(x, 0, z))) continue;
            // Descend dans la colonne : le dernier bloc d'eau avant le fond.
            for (int y = 77; y > 62; y--) {
                BlockPos p = new BlockPos(x, y, z);
                if (!niveau.getFluidState(p).is(FluidTags.WATER)) break;
                // Coming down through water, p.above() is water except at y 77. There, a bottom
                // without water at 78 ends the whole search with null instead of trying another
                // column.
                if (!niveau.getFluidState(p.below()).is(FluidTags.WATER)) {
                    // Fond atteint : on garde s'il y a encore de l'eau au-dessus.
                    return niveau.getFluidState(p.above()).is(FluidTags.WATER) ? p : null;
                }
            }
        }
        return null;
    }

    /** Boîte de l'étang autour du centre. */
    public static AABB zoneEtang(int cx, int cz) {
        // Extends 24 blocks each side of the centre horizontally, from y 54 to 86.
        return new AABB(cx - 24, 54, cz - 24, cx + 24, 86, cz + 24);
    }

    /** Vrai tant qu'il est accroché à cette entité. */
    public boolean estAccrocheeA(Entity e) {
        // Compares identity with the current target.
        return etat() == ACCROCHE && getTarget() == e;
    }
}
