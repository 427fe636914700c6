package com.fentetia.hole.faune.s9;

import com.fentetia.hole.succes.EvenementsS9;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * Lézard des Feuilles — monstre d'embuscade. Au calme contre un mur, il se
 * camoufle et ne bouge plus ; un joueur qui passe à portée le voit bondir.
 */
public class LezardFeuille extends Monster {
    /**
     * Synced, so clients share the camouflaged state that drives isImmobile and the silent ambient
     * sound.
     */
    private static final EntityDataAccessor<Boolean> CAMOUFLE =
            SynchedEntityData.defineId(LezardFeuille.class, EntityDataSerializers.BOOLEAN);

    /** Portée de l'embuscade (blocs). */
    public static final double PORTEE = 4.0;
    /** Patience avant de se coller à un mur, en tics. */
    public static final int ATTENTE = 60;

    /** Embuscades lancées. */
    public static int embuscades = 0;

    /**
     * Consecutive calm ticks against a wall. Reset whenever that stops or the lizard reveals
     * itself.
     */
    private int calme;

    public LezardFeuille(EntityType<? extends LezardFeuille> type, Level niveau) {
        super(type, niveau);
        this.xpReward = 6;
    }

    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 14.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.ATTACK_DAMAGE, 4.0)
                .add(Attributes.FOLLOW_RANGE, 16.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(CAMOUFLE, false);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.4, false));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.7));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 6.0F));
    }

    /** Blotti contre un mur, aux aguets. */
    public boolean camoufle() {
        return this.entityData.get(CAMOUFLE);
    }

    /** Un mur plein contre le corps ? Il ne colle qu'à ça. */
    public boolean contreMur() {
        BlockPos p = this.blockPosition();
        // Any of the four horizontal neighbours counts if its face toward the lizard is sturdy.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos q = p.relative(d);
            if (this.level().getBlockState(q).isFaceSturdy(this.level(), q, d.getOpposite())) {
                return true;
            }
        }
        return false;
    }

    /** Se colle au mur. False s'il est déjà camouflé, a une cible ou n'a pas de mur. */
    public boolean camoufler() {
        // Also refuses while it has a target, so a lizard in a fight never camouflages.
        if (camoufle() || this.getTarget() != null || !contreMur()) return false;
        // il s'aligne sur le multiple de 45° le plus proche
        float cap = Math.round(this.getYRot() / 45.0F) * 45.0F;
        // Yaw snaps to the nearest 45°, e.g. 100° becomes 90° and -100° becomes -90°.
        this.setYRot(cap);
        this.setYHeadRot(cap);
        this.setYBodyRot(cap);
        this.getNavigation().stop();
        this.setDeltaMovement(Vec3.ZERO);
        this.entityData.set(CAMOUFLE, true);
        return true;
    }

    private void reveler() {
        this.entityData.set(CAMOUFLE, false);
        this.calme = 0;
    }

    /**
     * Bondit sur le joueur s'il est camouflé et que le joueur est à portée de guet.
     * True si l'embuscade part.
     */
    public boolean guetter(Player j) {
        // 16 is PORTEE squared (4 × 4), so the two must change together. Null is accepted because
        // the nearest-player lookup may find none.
        if (!camoufle() || j == null || !j.isAlive() || j.isCreative() || j.isSpectator()
                || distanceToSqr(j) > 16) return false;
        // Revealed before targeting, so the camouflage range filter in setTarget no longer
        // applies.
        reveler();
        this.setTarget(j);
        // bond horizontal vers le joueur
        Vec3 d = j.position().subtract(position());
        Vec3 h = new Vec3(d.x, 0.0, d.z);
        // If the player stands on the same spot, this falls back to a straight-up hop.
        h = h.lengthSqr() > 1.0e-4 ? h.normalize() : Vec3.ZERO;
        // The leap is 0.9 horizontally and 0.45 upward.
        this.setDeltaMovement(h.x * 0.9, 0.45, h.z * 0.9);
        this.playSound(SoundEvents.AZALEA_LEAVES_BREAK, 1.2F, 1.3F);
        // coup direct si le joueur est tout proche
        if (distanceToSqr(j) < 4.0) {
            // It hits at once only within 2 blocks (4 squared), measured before the leap moves it.
            this.doHurtTarget(j);
        }
        embuscades++;
        EvenementsS9.pour(j, "lezard_feuille_embuscade");
        return true;
    }

    /** Tic de décision, appelable directement. */
    public void essaiTic() {
        this.aiStep();
    }

    @Override
    protected boolean isImmobile() {
        return this.camoufle() || super.isImmobile();
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (this.level().isClientSide) return;

        if (this.camoufle()) {
            // Horizontal motion is cancelled each tick. Vertical speed is kept, so it still falls.
            this.setDeltaMovement(0.0, this.getDeltaMovement().y, 0.0);
            if (!contreMur()) {
                reveler(); // plus de mur : il se découvre
                return;
            }
            // guette le joueur le plus proche à portée
            guetter(this.level().getNearestPlayer(this, PORTEE));
            // Whether or not the ambush fires, the camouflaged tick ends here.
            return;
        }

        // cible morte ou trop loin : il l'oublie
        LivingEntity c = this.getTarget();
        // Forgets a target that died or is more than 16 blocks away (256 squared).
        if (c != null && (!c.isAlive() || distanceToSqr(c) > 16 * 16)) {
            this.setTarget(null);
            c = null;
        }

        // au calme contre un mur assez longtemps : il se camoufle
        if (c == null && onGround() && contreMur()) {
            // ATTENTE of 60 ticks must pass in a row on the ground, against a wall, with no
            // target.
            this.calme++;
            if (this.calme >= ATTENTE) camoufler();
        } else {
            this.calme = 0;
        }
    }

    @Override
    public void setTarget(LivingEntity target) {
        // camouflé, il ignore les cibles hors de portée
        if (target != null && camoufle() && distanceToSqr(target) > PORTEE * PORTEE) return;
        // Null always passes, so targets can be cleared while camouflaged.
        super.setTarget(target);
    }

    @Override
    public boolean hurt(DamageSource source, float montant) {
        boolean ok = super.hurt(source, montant);
        // Revealed before retaliating; otherwise setTarget would drop an attacker more than PORTEE
        // away.
        if (ok && !this.level().isClientSide && camoufle()) {
            // frappé en camouflage : il se découvre et riposte
            reveler();
            if (source.getEntity() instanceof LivingEntity l) {
                this.setTarget(l);
            }
        }
        return ok;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // silence à l'affût, froufrou sinon
        return camoufle() ? null : SoundEvents.AZALEA_LEAVES_STEP;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.AZALEA_LEAVES_BREAK;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.BIG_DRIPLEAF_BREAK;
    }

    public static boolean peutApparaitre(EntityType<LezardFeuille> type, ServerLevelAccessor niveau,
            MobSpawnType raison, BlockPos position, RandomSource hasard) {
        // Never spawns on Peaceful.
        return niveau.getDifficulty() != Difficulty.PEACEFUL
                && BeteS9.apparition(LezardFeuille.class, niveau, raison, position, 24.0, 3);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Camoufle", camoufle());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // calme is not saved, so a revealed lizard starts its 60-tick wait again after loading.
        this.entityData.set(CAMOUFLE, tag.getBoolean("Camoufle"));
    }
}
