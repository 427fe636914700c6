package com.fentetia.hole.faune.s7;

import com.fentetia.hole.succes.Succes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;

/**
 * <h2>KASHA — le chat voleur</h2>
 *
 * <p>Monstre de corps à corps qui enflamme ce qu'il mord. Il ramasse les
 * objets tombés au sol (jusqu'à {@value #SAC}) et les garde dans sa bourse ;
 * tant qu'elle n'est pas vide, il fuit sa cible au lieu de l'attaquer.
 * À sa mort, le contenu de la bourse tombe au sol.</p>
 */
public class Kasha extends Monster {

    /** Capacité de la bourse du Kasha. */
    public static final int SAC = 8;

    /** <b>Bilan</b> — nombre d'objets raflés (tous Kasha). */
    public static int vols = 0;

    /** <b>Bilan</b> — nombre de retraites (fuite loin de la cible). */
    public static int fuites = 0;

    /** Contenu réel de la bourse ; lâché à la mort. */
    private final List<ItemStack> sac = new ArrayList<>();

    public Kasha(final EntityType<? extends Kasha> type, final Level niveau) {
        super(type, niveau);
        this.xpReward = 12;
        this.setPathfindingMalus(PathType.DANGER_FIRE, 0.0F);
        this.setPathfindingMalus(PathType.DAMAGE_FIRE, 0.0F);
    }

    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 28.0)
            .add(Attributes.ARMOR, 4.0) // un peu de fourrure grasse
            .add(Attributes.ATTACK_DAMAGE, 7.0)
            .add(Attributes.MOVEMENT_SPEED, 0.34)
            .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    /**
     * This is the live list, not a copy: changes made through it affect the death drop and the
     * save.
     */
    public List<ItemStack> sac() {
        return this.sac;
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // corps à corps, suspendu pendant la fuite
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.3, true) {
            @Override
            public boolean canUse() {
                return !Kasha.this.fuit() && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                return !Kasha.this.fuit() && super.canContinueToUse();
            }
        });
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * Vrai quand la bourse n'est pas vide et que la cible est à plus de
     * 3 blocs : le Kasha protège son butin au lieu d'attaquer.
     */
    public boolean fuit() {
        LivingEntity cible = this.getTarget();
        // Squared distance, so 9.0 means farther than 3 blocks; with an empty purse or no target
        // it never flees.
        return !this.sac.isEmpty() && cible != null && this.distanceToSqr(cible) > 9.0;
    }

    /** Rafle un objet au sol ; vrai si réussi. */
    public boolean voler(final ItemEntity sarrasin) {
        // A dead item entity, a full purse or an empty stack is refused, and the item on the
        // ground stays untouched.
        if (!sarrasin.isAlive() || this.sac.size() >= SAC || sarrasin.getItem().isEmpty()) {
            return false;
        }
        // The copy is taken before discard() removes the entity from the world.
        this.sac.add(sarrasin.getItem().copy());
        sarrasin.discard();
        // Shared by every Kasha and bumped only on a successful theft.
        vols++;
        this.playSound(SoundEvents.CAT_HISS, 0.8F, 0.8F);
        // The predicate accepts every candidate; only ServerPlayer instances get the message and
        // the success.
        for (final Player joueur : S7.joueurs(this, 20.0, autre -> true)) {
            if (joueur instanceof ServerPlayer sp) {
                sp.displayClientMessage(Component.translatable("message.fentetia_hole.hole.kasha_vol"), true);
                Succes.declencher(sp, "kasha_vol");
            }
        }
        return true;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        LivingEntity cible = this.getTarget();
        // abandonne les cibles qui ne sont pas des proies
        if (cible != null && !S7.proie(cible)) {
            this.setTarget(null);
            cible = null;
        }

        // retraite loin de la cible, relancée tous les 10 ticks tant qu'elle
        // dure (le MeleeAttackGoal est désactivé dans ce cas, sinon il
        // reprendrait la poursuite)
        if (this.fuit() && this.tickCount % 10 == 0) {
            // cible cannot be null here because fuit() requires a target. When getPosAway finds no
            // spot within 16 horizontally and 7 vertically, the Kasha does not move this round.
            Vec3 refuge = DefaultRandomPos.getPosAway(this, 16, 7, cible.position());
            if (refuge != null) {
                this.getNavigation().moveTo(refuge.x, refuge.y, refuge.z, 1.4);
                // This runs only on ticks that are multiples of 40 and only when a refuge was
                // found, so it counts retreat time, not retreats. For example, a retreat running
                // from tick 0 to 100 adds 3.
                if (this.tickCount % 40 == 0) {
                    fuites++;
                }
            }
        }

        // rafle des objets au sol tous les 5 ticks ; il ne s'en approche ni
        // en fuite ni quand sa cible est à moins de 4 blocs
        if (this.sac.size() < SAC && this.tickCount % 5 == 0) {
            // The box reaches 10 blocks horizontally and 4 vertically; items still under a pickup
            // delay are skipped.
            final List<ItemEntity> au_sol = this.level().getEntitiesOfClass(
                ItemEntity.class, this.getBoundingBox().inflate(10.0, 4.0, 10.0),
                i -> i.isAlive() && !i.hasPickUpDelay());
            ItemEntity plus_proche = null;
            for (final ItemEntity i : au_sol) {
                // On equal distance the first item found is kept.
                if (plus_proche == null || this.distanceToSqr(i) < this.distanceToSqr(plus_proche)) {
                    plus_proche = i;
                }
            }
            if (plus_proche != null) {
                // The distances are squared. An item is stolen within about 1.73 blocks (3.0).
                // Otherwise the Kasha walks to it only when it is not fleeing and its target is
                // absent or beyond 4 blocks (16.0).
                if (this.distanceToSqr(plus_proche) < 3.0) {
                    this.voler(plus_proche);
                } else if (!this.fuit() && (cible == null || this.distanceToSqr(cible) > 16.0)) {
                    this.getNavigation().moveTo(plus_proche, 1.35);
                }
            }
        }
    }

    @Override
    public boolean doHurtTarget(final Entity cible) {
        final boolean ok = super.doHurtTarget(cible);
        if (ok) {
            // Fire is applied only when the bite actually hit.
            S7.enflammer(cible, 5); // mâchoires de feu
        }
        return ok;
    }

    @Override
    protected void dropCustomDeathLoot(final ServerLevel niveau, final DamageSource source,
                                       final boolean joueurTireur) {
        super.dropCustomDeathLoot(niveau, source, joueurTireur);
        // le contenu de la bourse tombe à la mort
        for (final ItemStack perle : this.sac) {
            this.spawnAtLocation(perle);
        }
        // Clearing the purse means a second call drops nothing more.
        this.sac.clear();
    }

    @Override
    public void addAdditionalSaveData(final CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        final ListTag l = new ListTag();
        for (final ItemStack perle : this.sac) {
            l.add(perle.save(this.registryAccess()));
        }
        // The key "Sac" must match the one read in readAdditionalSaveData.
        tag.put("Sac", l);
    }

    @Override
    public void readAdditionalSaveData(final CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Clearing first stops a reload from appending to the current purse. Stacks that fail to
        // parse are dropped silently. The SAC limit is not checked here, only in voler.
        this.sac.clear();
        for (final Tag t : tag.getList("Sac", Tag.TAG_COMPOUND)) {
            ItemStack.parse(this.registryAccess(), t).ifPresent(this.sac::add);
        }
    }

    // petits miaulements sifflants, très grave
    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.CAT_STRAY_AMBIENT;
    }

    @Override
    public float getVoicePitch() {
        return 0.6F;
    }

    @Override
    protected SoundEvent getHurtSound(final DamageSource source) {
        return SoundEvents.CAT_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.CAT_DEATH;
    }

    public static boolean peutApparaitre(final EntityType<Kasha> type, final ServerLevelAccessor niveau,
                                         final MobSpawnType raison, final BlockPos pos,
                                         final RandomSource rng) {
        // The Kasha is only allowed to spawn when S7.apparition accepts this position and reason.
        return S7.apparition(niveau, raison, pos, Kasha.class, 2, true, false, 48.0);
    }
}
