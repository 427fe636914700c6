package com.fentetia.faune.betes;

import com.fentetia.entity.FormeFeuEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Bucketable;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Anguille électrique — bête aquatique, {@link Bucketable capturable au seau}.
 *
 * <p>Son déplacement est piloté directement dans {@code travel()} : elle
 * patrouille en ligne droite, change de cap et de profondeur de temps en
 * temps, et se tourne vers l'eau la plus proche quand elle sautille sur la
 * terre ferme. Elle se défend : les monstres proches sont blessés, ralentis
 * et reliés à elle par un arc ({@link FormeFeuEntity#arc}).
 */
public class Anguille extends WaterAnimal implements Bucketable {

    /** Rayon de la portée de l'éclair de défense (en blocs). */
    private static final double PORTEE = 5.0D;

    /** Tics pendant lesquels elle nage encore après être sortie de l'eau. */
    private int memoireEau;
    /** Tics de croisière avant de relever le cap et la profondeur. */
    private int capStable = 24;
    /** Tics d'attente avant la prochaine décharge de défense. */
    private int repos;
    /** Hauteur (Y) visée pendant la nage. */
    private double profondeurVisee;
    /** Cap (degrés, convention Minecraft) vers lequel elle tourne. */
    private float capVise;
    private boolean duSeau;

    public Anguille(EntityType<? extends Anguille> type, Level niveau) {
        super(type, niveau);
        this.profondeurVisee = Double.NaN;
    }

    /**
     * Swimming in travel() uses a fixed 0.08 blocks per tic. This speed only applies when travel()
     * falls back to the parent, for example when hurt or once out of the water.
     */
    public static AttributeSupplier.Builder attributs() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 24.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.8D);
    }

    // --- Seau : données, persistance, interaction --------------------------

    /** Nage pour de vrai, ou encore mouillée d'un saut hors de l'eau. */
    public boolean nage() {
        // Stays true for up to 8 tics after leaving the water, as counted down in aiStep().
        return isInWater() || memoireEau > 0;
    }

    @Override
    public boolean fromBucket() {
        return duSeau;
    }

    @Override
    public void setFromBucket(boolean seau) {
        // Setting the flag to false does not undo persistence set earlier. readAdditionalSaveData
        // also comes through here, so a saved bucket flag restores persistence on load.
        this.duSeau = seau;
        if (seau) {
            // Capturée = persistante.
            setPersistenceRequired();
        }
    }

    @Override
    public boolean requiresCustomPersistence() {
        return duSeau || super.requiresCustomPersistence();
    }

    @Override
    public void saveToBucketTag(ItemStack seau) {
        Bucketable.saveDefaultDataToBucketTag(this, seau);
    }

    @Override
    public void loadFromBucketTag(CompoundTag etiquette) {
        Bucketable.loadDefaultDataFromBucketTag(this, etiquette);
        // Marked after the default data is read, so an eel poured from a bucket stays persistent.
        setFromBucket(true);
    }

    @Override
    public ItemStack getBucketItemStack() {
        return new ItemStack(Anguilles.SEAU.get());
    }

    @Override
    public SoundEvent getPickupSound() {
        return SoundEvents.BUCKET_FILL_FISH;
    }

    @Override
    protected InteractionResult mobInteract(Player joueur, InteractionHand main) {
        // When the pickup does not apply (the Optional is empty), normal interaction runs.
        return Bucketable.bucketMobPickup(joueur, main, this).orElse(super.mobInteract(joueur, main));
    }

    // --- Comportement -------------------------------------------------------

    @Override
    protected void registerGoals() {
        // Le mouvement est entièrement piloté par aiStep()/travel() ci-dessous.
    }

    /**
     * Returning the input unchanged skips the parent's gradual body turning; body and head snap to
     * the heading instead.
     */
    @Override
    protected float tickHeadTurn(float basRot, float vitesse) {
        // La tête et le corps suivent le cap.
        this.yBodyRot = getYRot();
        this.yHeadRot = getYRot();
        return vitesse;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag etiquette) {
        super.addAdditionalSaveData(etiquette);
        etiquette.putBoolean("DuSeau", duSeau);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag etiquette) {
        super.readAdditionalSaveData(etiquette);
        setFromBucket(etiquette.getBoolean("DuSeau"));
    }

    @Override
    public void aiStep() {
        // Hors de l'eau, elle garde quelques tics de nage avant de sautiller.
        if (isInWater()) {
            // Refilled every tic in water, so swimming mode lasts 8 more tics once out of it.
            this.memoireEau = 8;
        } else if (this.memoireEau > 0) {
            this.memoireEau--;
        }
        // Hops only once those 8 tics are spent and it rests on the ground. The hop is a 0.28
        // upward push plus up to ±0.03 sideways on each axis.
        if (!nage() && onGround() && this.verticalCollision) {
            // Petit saut aléatoire sur la terre ferme.
            setXRot(0);
            setDeltaMovement(
                    getDeltaMovement().add((random.nextFloat() * 2F - 1F) * 0.03F,
                            0.28D,
                            (random.nextFloat() * 2F - 1F) * 0.03F));
            // Marked airborne with an impulse so the jump velocity is used this tic.
            setOnGround(false);
            this.hasImpulse = true;
            makeSound(SoundEvents.COD_FLOP);
            // Se tourne vers l'eau la plus proche.
            viserEau();
        }
        // Steering and discharges run only where isEffectiveAi() is true.
        if (isEffectiveAi() && nage()) {
            if (this.repos > 0) {
                this.repos--;
            } else if (this.tickCount % 8 == 0) {
                defense(); // tous les 8 tics, foudroyer les monstres trop proches
            }
            croisiere();
            // At most 7° a tic, so the largest heading change from croisiere (60°) takes about 9
            // tics.
            appliquerCap(7.0F);
        }
        // Re-applied after super.aiStep(), which runs travel(), so body and head match the final
        // heading.
        super.aiStep();
        // La tête et le corps suivent le cap.
        this.yBodyRot = getYRot();
        this.yHeadRot = getYRot();
    }

    @Override
    public void travel(Vec3 entree) {
        // The branch below overwrites the velocity every tic, so without the hurtTime exit,
        // knockback would be cancelled at once.
        if (isEffectiveAi() && nage()) {
            // Touchée, elle laisse la physique normale s'appliquer.
            if (this.hurtTime > 0) {
                super.travel(entree);
                return;
            }
            // 0.08 blocks per tic is about 1.6 blocks per second. With yaw 0 it swims toward +Z,
            // and with yaw 90 toward -X.
            double vitesse = 0.08D;
            float cap = getYRot() * Mth.DEG_TO_RAD;
            // Monte ou descend vers la profondeur de croisière.
            double pas = this.profondeurVisee - getY();
            // Since 0.25 × 0.3 already exceeds 0.06, vertical speed is always 0 or ±0.06. For
            // example, a target 1.0 block up gives 0.06, and 0.2 gives 0.
            double montee = Math.abs(pas) < 0.25D ? 0.0D : Mth.clamp(pas * 0.3D, -0.06D, 0.06D);
            setDeltaMovement(-Mth.sin(cap) * vitesse, montee, Mth.cos(cap) * vitesse);
            setXRot(0);
            // move() applies collisions; this branch adds no gravity or drag.
            move(MoverType.SELF, getDeltaMovement());
            calculateEntityAnimation(false);
            return;
        }
        super.travel(entree);
    }

    /** Blesse et ralentit les monstres proches, en traçant un arc vers chacun. */
    private void defense() {
        // Damage, effects and arcs are produced only on the server.
        if (!(level() instanceof ServerLevel niveau)) {
            return;
        }
        // A monster must touch a box reaching 5 blocks out sideways and 2 up and down, then lie
        // within 5 blocks of this position (25 squared).
        AABB zone = getBoundingBox().inflate(PORTEE, 2.0D, PORTEE);
        List<Monster> cibles = niveau.getEntitiesOfClass(Monster.class, zone,
                monstre -> monstre.isAlive() && monstre.distanceToSqr(this) < PORTEE * PORTEE);
        if (cibles.isEmpty()) {
            return;
        }
        // The list is non-empty here; among equally near monsters, the loop keeps the first.
        Monster proche = cibles.getFirst();
        double mieux = proche.distanceToSqr(this);
        for (Monster monstre : cibles) {
            double distance = monstre.distanceToSqr(this);
            if (distance < mieux) {
                mieux = distance;
                proche = monstre;
            }
        }
        // Se tourne vers le monstre le plus proche.
        double dx = proche.getX() - getX();
        double dz = proche.getZ() - getZ();
        // The atan2 angle minus 90 gives Minecraft yaw: a monster straight at +Z (dx 0, dz 1)
        // gives 0. Only the target heading changes here; appliquerCap does the turning.
        this.capVise = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
        // Un arc depuis le flanc de l'anguille jusqu'à chaque cible.
        Vec3 depart = position().add(0.0D, getBbHeight() * 0.55D, 0.0D);
        for (Monster monstre : cibles) {
            monstre.hurt(damageSources().mobAttack(this), 4.0F);
            monstre.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 50, 0), this);
            Vec3 arrivee = monstre.position().add(0.0D, monstre.getBbHeight() * 0.55D, 0.0D);
            FormeFeuEntity.arc(niveau, depart, arrivee);
        }
        playSound(SoundEvents.LIGHTNING_BOLT_IMPACT, 0.4F, 1.8F);
        this.repos = 35; // ~1,75 s avant la prochaine décharge
    }

    /** Patrouille : change de cap et de profondeur de temps en temps ou quand la voie est bloquée. */
    private void croisiere() {
        if (Double.isNaN(this.profondeurVisee)) {
            this.capVise = getYRot();
            this.profondeurVisee = getY();
        }
        bornerProfondeur();
        // A blocked way forces a new pick every tic until water lies ahead, resetting capStable
        // each time. The new heading is relative to the current yaw, not to capVise.
        if (--this.capStable <= 0 || bloque()) {
            // Nouveau cap (±60°) et nouvelle profondeur (±0,75 bloc).
            this.capVise = getYRot() + (random.nextFloat() - 0.5F) * 120.0F;
            this.profondeurVisee = getY() + (random.nextDouble() - 0.5D) * 1.5D;
            this.capStable = 30 + random.nextInt(40); // ~1,5 à 3,5 s sur chaque nouveau cap
            bornerProfondeur();
        }
    }

    /**
     * Garde la profondeur visée dans l'eau : remonte s'il n'y a pas d'eau
     * dessous, redescend s'il n'y a pas d'eau dessus.
     */
    private void bornerProfondeur() {
        // For example, at Y 62.3 with no water below, the target rises to at least 62.9. With
        // water neither below nor above, the second rule wins and the eel aims 0.2 below its Y.
        BlockPos dessous = BlockPos.containing(getX(), getY() - 0.5D, getZ());
        if (!level().getFluidState(dessous).is(FluidTags.WATER)) {
            this.profondeurVisee = Math.max(this.profondeurVisee, getY() + 0.6D);
        }
        if (!level().getFluidState(blockPosition().above()).is(FluidTags.WATER)) {
            this.profondeurVisee = Math.min(this.profondeurVisee, getY() - 0.2D);
        }
    }

    /** Tourne vers le cap visé, d'au plus {@code viragePas} degrés par tic. */
    private void appliquerCap(float viragePas) {
        // wrapDegrees takes the shorter way. A target of 170 with yaw -170 gives -20, so it turns
        // by 7 a tic through ±180 rather than 340 degrees the other way.
        float ecart = Mth.wrapDegrees(this.capVise - getYRot());
        float cap = getYRot() + Mth.clamp(ecart, -viragePas, viragePas);
        setYRot(cap);
        setXRot(0F);
        this.yBodyRot = cap;
        this.yHeadRot = cap;
    }

    /** Vrai s'il n'y a pas d'eau juste devant elle. */
    private boolean bloque() {
        Vec3 regard = getLookAngle();
        // Only one block is tested, 0.9 ahead along the horizontal look direction and at foot
        // height.
        BlockPos devant = BlockPos.containing(getX() + regard.x * 0.9D, getY(), getZ() + regard.z * 0.9D);
        return !level().getFluidState(devant).is(FluidTags.WATER);
    }

    /**
     * Tourne l'anguille vers l'eau la plus proche dans un périmètre serré
     * (±5 horizontalement, ±2 verticalement).
     */
    private void viserEau() {
        BlockPos ici = blockPosition();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        BlockPos meilleur = null;
        // Only water closer than √48 ≈ 6.9 blocks counts, so the box corners (5, 5, 2 gives 54)
        // are left out. Ties keep the first found, scanning from the lowest layer up.
        double mieux = 48.0D; // distance carrée maximale retenue
        for (int dy = -2; dy <= 2; dy++) {
            for (int dx = -5; dx <= 5; dx++) {
                for (int dz = -5; dz <= 5; dz++) {
                    m.set(ici.getX() + dx, ici.getY() + dy, ici.getZ() + dz);
                    if (level().getFluidState(m).is(FluidTags.WATER)) {
                        double d = (double) dx * dx + (double) dy * dy + (double) dz * dz;
                        if (d < mieux) {
                            mieux = d;
                            // m is reused, so the kept position must be a copy.
                            meilleur = m.immutable();
                        }
                    }
                }
            }
        }
        if (meilleur != null) {
            double dx = meilleur.getX() + 0.5D - getX();
            double dz = meilleur.getZ() + 0.5D - getZ();
            // Yaw is set directly rather than eased, since appliquerCap only runs while swimming.
            setYRot((float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F);
            this.yBodyRot = getYRot();
            this.yHeadRot = getYRot();
        }
    }

    /** Pas de bruit de pas. */
    @Override
    protected void playStepSound(BlockPos pos, BlockState bloc) {}

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.COD_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.COD_DEATH;
    }

    @Override
    protected SoundEvent getSwimSound() {
        return SoundEvents.FISH_SWIM;
    }
}
