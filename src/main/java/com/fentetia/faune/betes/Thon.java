/*
 * Defines a tuna entity that stores one of several species in a synced byte and steers itself
 * without AI goals. Each tick, aiStep keeps a short memory of being in water. A stranded fish hops
 * and turns toward nearby water. While swimming, croisiere picks a heading and a target depth, and
 * appliquerCap turns the fish toward that heading a few degrees at a time. travel then turns the
 * current yaw and target depth into a fixed-speed velocity, unless ButinOrque takes over or the
 * fish was just hurt. The species sets the scale, the display name and the saved data, and
 * finalizeSpawn rolls one from the biome only when none was set before.
 */
package com.fentetia.faune.betes;

import com.fentetia.faune.butin.ButinOrque;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * THON - poisson de haute mer.
 *
 * Pas de goals : la nage (cap, profondeur, vitesse) est gérée directement dans
 * aiStep et travel.
 */
public class Thon extends WaterAnimal {

    /**
     * Species ordinal, synced to clients so their scale and name match the server. It is cast to a
     * byte, so the species enum must stay within byte range.
     */
    private static final EntityDataAccessor<Byte> ESPECE =
            SynchedEntityData.defineId(Thon.class, EntityDataSerializers.BYTE);

    /** Ticks pendant lesquels le thon nage encore après être sorti de l'eau. */
    private int memoireEau;
    /**
     * Ticks left before croisiere picks a new heading and depth. It starts at 40 and is later
     * reset to between 70 and 149.
     */
    private int capStable = 40;
    /**
     * Target Y for swimming. NaN means croisiere has not run yet.
     */
    private double profondeurVisee;
    /**
     * Yaw in degrees that the fish turns toward, at most 6 degrees per tick.
     */
    private float capVise;
    /**
     * Set once definirEspece has run, so that finalizeSpawn keeps that species instead of rolling
     * one from the biome.
     */
    private boolean especePosee;

    public Thon(EntityType<? extends Thon> type, Level niveau) {
        super(type, niveau);
        // Heading and depth targets are taken from the real position on the first swimming tick.
        profondeurVisee = Double.NaN;
    }

    /**
     * The 1.35 base speed is also the divisor in travel, so at this value the cruise speed is
     * exactly 0.26 blocks per tick.
     */
    public static AttributeSupplier.Builder attributs() {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 20.0).add(Attributes.MOVEMENT_SPEED, 1.35);
    }

    public EspeceThon espece() {
        // Decodes the synced byte, so client and server get the same species.
        return EspeceThon.parId(entityData.get(ESPECE));
    }

    @Override
    public Component getTypeName() {
        return Component.translatable("entity.fentetia_faune.thon." + espece().id());
    }

    /** Fixe l'espèce et recalcule la taille si l'entité est déjà dans le monde. */
    public void definirEspece(EspeceThon espece) {
        entityData.set(ESPECE, (byte) espece.ordinal());
        especePosee = true;
        if (isAddedToLevel()) refreshDimensions();
    }

    public boolean nage() {
        return isInWater() || memoireEau > 0;
    }

    @Override
    public float getScale() { return espece().echelle(); }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder donnees) {
        super.defineSynchedData(donnees);
        donnees.define(ESPECE, (byte) EspeceThon.ALBACORE.ordinal());
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> cle) {
        // Clients learn the species through this callback rather than through definirEspece, so
        // this is where their hitbox follows the new scale.
        if (ESPECE.equals(cle)) refreshDimensions();
        super.onSyncedDataUpdated(cle);
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor niveau, DifficultyInstance difficulte,
            MobSpawnType raison, SpawnGroupData donnees) {
        // A species that came from an egg or from saved data is kept; otherwise one is chosen for
        // the biome at the spawn position.
        if (!especePosee) {
            definirEspece(EspeceThon.pourLieu(niveau.getBiome(blockPosition()), random));
        }
        return super.finalizeSpawn(niveau, difficulte, raison, donnees);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Saved as the ordinal byte under "Espece", the same key and encoding the spawn eggs in
        // Thons put in their entity data.
        tag.putByte("Espece", (byte) espece().ordinal());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Without the key, the default ALBACORE stays and especePosee stays false, so a later
        // finalizeSpawn may still choose a species by biome.
        if (tag.contains("Espece")) definirEspece(EspeceThon.parId(tag.getByte("Espece")));
    }

    @Override
    protected void registerGoals() {
        // Aucun goal : la nage est gérée dans aiStep et travel.
    }

    @Override
    protected float tickHeadTurn(float yRot, float pas) {
        // Body and head are pinned to the yaw so the model always faces its swimming direction;
        // the turn amount is returned unchanged.
        this.yBodyRot = getYRot();
        this.yHeadRot = getYRot();
        return pas;
    }

    @Override
    public void aiStep() {
        if (isInWater()) {
            // Refreshed on every tick in water, so nage() stays true for 8 ticks after the fish
            // leaves it, and a leap above the surface keeps its swim steering.
            memoireEau = 8;
        } else if (memoireEau > 0) {
            memoireEau--;
        }

        // Sur la terre ferme, il rebondit et se tourne vers l'eau la plus proche.
        if (!nage() && onGround() && verticalCollision) {
            setXRot(0.0F);
            setDeltaMovement(getDeltaMovement().add(
                    (random.nextFloat() * 2.0F - 1.0F) * 0.04F,
                    0.32D,
                    (random.nextFloat() * 2.0F - 1.0F) * 0.04F));
            setOnGround(false);
            this.hasImpulse = true;
            makeSound(SoundEvents.SALMON_FLOP);
            viserEau();
        }

        // Steering runs only where the AI is effective, and heading changes are capped at 6
        // degrees per tick.
        if (isEffectiveAi() && nage()) {
            croisiere();
            appliquerCap(6.0F);
        }
        super.aiStep();
        // Pinned again because super.aiStep may have changed the body and head rotation.
        this.yBodyRot = getYRot();
        this.yHeadRot = getYRot();
    }

    @Override
    public void travel(Vec3 demande) {
        // Quand ButinOrque prend le déplacement en charge, pas de nage propre.
        if (ButinOrque.intercepte(this)) return;

        if (isEffectiveAi() && nage()) {
            // While a hurt animation is running, vanilla travel handles movement so knockback is
            // not overwritten by the fixed swim velocity.
            if (hurtTime > 0) {
                super.travel(demande);
                return;
            }
            // Speed scales with the speed attribute relative to its 1.35 base: at 1.35 it is 0.26
            // blocks per tick, and at 2.7 it would be 0.52.
            double allure = 0.26D
                    * getAttributeValue(Attributes.MOVEMENT_SPEED) / 1.35D;
            float cap = getYRot() * Mth.DEG_TO_RAD;
            double ecart = profondeurVisee - getY();
            // Vertical speed is zero within 0.35 blocks of the target depth; otherwise it is 45%
            // of the gap, capped at ±0.24. A gap of 0.4 gives 0.18, and a gap of -3 gives -0.24.
            double montee = Math.abs(ecart) < 0.35D ? 0.0D : Mth.clamp(ecart * 0.45D, -0.24D, 0.24D);
            // The velocity is replaced each tick, not added to, so the fish never drifts. -sin and
            // cos of the yaw give the horizontal direction it faces.
            setDeltaMovement(-Mth.sin(cap) * allure, montee, Mth.cos(cap) * allure);
            setXRot(0.0F);
            move(MoverType.SELF, getDeltaMovement());
            calculateEntityAnimation(false);
            return;
        }
        super.travel(demande);
    }

    private void croisiere() {
        // On the first swimming tick, the current yaw and Y become the targets, so the fish starts
        // by holding its course.
        if (Double.isNaN(profondeurVisee)) {
            capVise = getYRot();
            profondeurVisee = getY();
        }
        bornerProfondeur();
        capStable--;
        // The current targets are kept until the countdown ends, unless the water ahead runs out.
        if (capStable > 0 && !bloque()) return;
        // The new heading is within ±35 degrees of the current yaw and the new depth within ±9
        // blocks. They are held for 70 to 149 ticks, then kept clear of the bottom again.
        capVise = getYRot() + (random.nextFloat() - 0.5F) * 70.0F;
        profondeurVisee = getY() + (random.nextDouble() - 0.5D) * 18.0D;
        capStable = 70 + random.nextInt(80);
        bornerProfondeur();
    }

    /**
     * S'il n'y a plus d'eau sous le thon, la profondeur visée remonte d'au moins
     * 4 blocs au-dessus de sa position.
     */
    private void bornerProfondeur() {
        // Probes 1.4 blocks below the fish. For example, at Y 50 with a target of 47 and no water
        // below, the target becomes 54.
        BlockPos dessous = BlockPos.containing(getX(), getY() - 1.4D, getZ());
        if (!level().getFluidState(dessous).is(FluidTags.WATER)) {
            profondeurVisee = Math.max(profondeurVisee, getY() + 4.0D);
        }
    }

    private void appliquerCap(float maxVirage) {
        // wrapDegrees picks the shorter turn. A target of 350 with a yaw of 10 gives -20, which is
        // clamped to -6, so the yaw becomes 4.
        float ecart = Mth.wrapDegrees(capVise - getYRot());
        float cap = getYRot() + Mth.clamp(ecart, -maxVirage, maxVirage);
        setYRot(cap);
        setXRot(0.0F);
        this.yBodyRot = cap;
        this.yHeadRot = cap;
    }

    private boolean bloque() {
        Vec3 regard = getLookAngle();
        // Looks 1.6 blocks ahead along the view direction at the fish's own height. Anything other
        // than water there counts as blocked and makes croisiere roll new targets at once.
        BlockPos devant = BlockPos.containing(getX() + regard.x * 1.6D, getY(), getZ() + regard.z * 1.6D);
        return !level().getFluidState(devant).is(FluidTags.WATER);
    }

    /** Sur la terre, tourne le thon vers l'eau la plus proche. */
    private void viserEau() {
        BlockPos ici = blockPosition();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        BlockPos meilleur = null;
        // The starting bound of 80 keeps only water at a squared distance under 80, about 8.9
        // blocks, so the far corners of the box (up to 102) never count. On a tie, the first water
        // found is kept.
        double mieux = 80.0D;
        for (int dy = -2; dy <= 2; dy++) {
            for (int dx = -7; dx <= 7; dx++) {
                for (int dz = -7; dz <= 7; dz++) {
                    m.set(ici.getX() + dx, ici.getY() + dy, ici.getZ() + dz);
                    if (!level().getFluidState(m).is(FluidTags.WATER)) continue;
                    double d = dx * (double) dx + dy * (double) dy + dz * (double) dz;
                    if (d < mieux) {
                        mieux = d;
                        meilleur = m.immutable();
                    }
                }
            }
        }
        if (meilleur != null) {
            double dx = meilleur.getX() + 0.5D - getX();
            double dz = meilleur.getZ() + 0.5D - getZ();
            // atan2 gives the angle from +X in the XZ plane, and subtracting 90 turns it into a
            // yaw. Water straight along +X gives -90, which the -sin and cos in travel turn into
            // motion along +X.
            setYRot((float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F);
            this.yBodyRot = getYRot();
            this.yHeadRot = getYRot();
        }
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.SALMON_HURT; }
    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.SALMON_DEATH; }
    @Override
    protected SoundEvent getSwimSound() { return SoundEvents.FISH_SWIM; }
    /**
     * No footstep sound while the fish slides or hops on land.
     */
    @Override
    protected void playStepSound(BlockPos pos, BlockState bloc) {}
}
