package com.fentetia.hole.faune.plaine;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowParentGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * <b>Floracaille</b> — bête douce et <b>lente</b> des landes de la strate 3, qui broute de temps à autre
 * et se nourrit de <b>petites fleurs</b>. Elle <b>se replie en boule</b> quand un JOUEUR s'approche
 * trop près ou qu'on l'attaque ; elle attend, puis se redéplie. Repliée, elle ne bouge plus, ne subit
 * pas de recul et n'encaisse qu'une part des dégâts (sauf FEU, NOYADE et ce qui ignore l'armure ou
 * l'invulnérabilité). Apparition naturelle dans les landes et les fleurs de la strate 3 ([GenerateurStrate3]).
 */
public class Floracaille extends Animal implements FauneDouceS3 {

    /** « Repliée en boule » — synchronisé pour le rendu. */
    private static final EntityDataAccessor<Boolean> CACHE =
            SynchedEntityData.defineId(Floracaille.class, EntityDataSerializers.BOOLEAN);

    // ---- Réglages ----
    /** Distance (blocs) sous laquelle le JOUEUR déclenche le repli. */
    public static final double VUE = 4.0;
    /** Idem quand le joueur est ACCROUPI (furtif). */
    public static final double VUE_ACCROUPI = 2.0;
    /** Part des dégâts protégeables retenue au repli (la boule encaisse). */
    public static final float PROTECTION = 0.2f;

    /** Event client : l'animation de broutage (entityEvent → le rendu baisse la tête ~4 s). */
    private static final byte EV_BROUTE = 10;

    private int dureeCache;               // ticks passés repliés (pour la durée mini)
    private int calme;                    // ticks écoulés sans menace (pour le dépli)
    /**
     * Starts far in the past so that tickCount - menaceDepuis is at least 1000 at spawn, and the
     * "attacked recently" test (< 100) stays false until a real hit.
     */
    private int menaceDepuis = -1000;     // dernier tick d'agression par une entité vivante (repli-menace)
    private boolean joueurProche;        // joueur assez proche (→ repli)
    @Nullable private net.minecraft.world.entity.LivingEntity agresseur; // qui l'attaque
    private int broute;                   // ticks restants de la tête baissée en train de BROUTER

    private float cacheC;                 // 0 (déplié) → 1 (replié), client
    private float cachePrec;              // idem, tick précédent (client, lerp de rendu)

    public Floracaille(EntityType<? extends Floracaille> type, Level niveau) {
        super(type, niveau);
    }

    public static AttributeSupplier.Builder attributs() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.12)     // LENTE
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.4);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(CACHE, false);
    }

    public boolean cachee() {
        return entityData.get(CACHE);
    }

    /** Se replie en boule (idempotent ; remet le calme à zéro). Le repli fige la bête. */
    private void cacher() {
        calme = 0;
        if (!cachee()) {
            entityData.set(CACHE, true);
            // Reset only on a NEW fold. Hits taken while already folded reset calme but do not
            // lengthen the minimum duration.
            dureeCache = 0;
            getNavigation().stop();
            playSound(SoundEvents.ARMADILLO_ROLL, 0.8f, 0.8f);
        }
    }

    @Override
    protected void registerGoals() {
        // Priority 0 and holding MOVE, LOOK and JUMP, so while folded it blocks every lower goal
        // that needs those flags, FloatGoal included.
        goalSelector.addGoal(0, new Rentree());                          // replié : reste sur place
        goalSelector.addGoal(1, new FloatGoal(this));                    // sinon : nage
        goalSelector.addGoal(2, new BreedGoal(this, 1.0));
        goalSelector.addGoal(3, new TemptGoal(this, 1.1, this::isFood, false));
        goalSelector.addGoal(4, new FollowParentGoal(this, 1.1));           // le petit suit ses parents
        goalSelector.addGoal(5, new Brouter());                          // broute de temps à autre
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 1.0));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 6.0f));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    /** Nourriture (tentation, reproduction) : les petites fleurs. */
    public boolean isFood(ItemStack s) {
        return s.is(ItemTags.SMALL_FLOWERS);
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel niveau, AgeableMob autre) {
        return FaunePlaine.FLORACAILLE.get().create(niveau);
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Le JOUEUR s'approche → repli. La distance de détection tombe quand il est ACCROUPI (furtif).
        if (tickCount % 4 == 0) {
            joueurProche = level().getNearestPlayer(getX(), getY(), getZ(), VUE,
                    (java.util.function.Predicate<net.minecraft.world.entity.Entity>) (e -> {
                        if (!(e instanceof net.minecraft.world.entity.player.Player j)) return false;
                        if (j.isCreative() || j.isSpectator()) return false;
                        // A crouching player must come within 2 blocks (squared distance < 4). The
                        // scan itself already stops at VUE, 4 blocks.
                        return !j.isCrouching() || j.distanceToSqr(this) < VUE_ACCROUPI * VUE_ACCROUPI;
                    })) != null;
        }
        // Repli si le joueur approche OU si une entité l'a attaquée il y a peu ET qu'elle est encore proche.
        boolean menace = joueurProche
                || (agresseur != null && agresseur.isAlive()
                        && tickCount - menaceDepuis < 100 && distanceToSqr(agresseur) < 64d);
        if (menace) cacher();
        if (cachee()) {
            dureeCache++;
            calme = menace ? 0 : calme + 1;
            // Se redéplie quand le danger s'écarte ET après une durée mini (évite le clignotement).
            if (dureeCache > 60 && calme > 40) entityData.set(CACHE, false);
        }
    }

    @Override
    public boolean hurt(net.minecraft.world.damagesource.DamageSource s, float d) {
        // The client passes damage through untouched. Reduction and the threat memory live on the
        // server only.
        if (level().isClientSide) return super.hurt(s, d);
        // Repliée, les dégâts sont réduits, sauf le FEU, la NOYADE et ce qui ignore l'armure ou l'invulnérabilité.
        boolean protege = cachee()
                && !s.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)
                && !s.is(net.minecraft.tags.DamageTypeTags.BYPASSES_ARMOR)
                && !s.is(net.minecraft.tags.DamageTypeTags.IS_FIRE)
                && !s.is(net.minecraft.tags.DamageTypeTags.IS_DROWNING);
        // The reduction comes before vanilla armor. 10 protectable damage becomes 2 when folded.
        boolean r = super.hurt(s, protege ? d * PROTECTION : d);
        // Mémorise l'AGRESSEUR (toute entité vivante autre qu'elle-même) → menace, donc repli.
        if (r && s.getEntity() instanceof net.minecraft.world.entity.LivingEntity a && a != this) {
            agresseur = a;
            menaceDepuis = tickCount;
        }
        // Any damage that lands folds it, including fire and drowning, which are not reduced.
        if (r) cacher();
        return r;
    }

    /** Repliée, une Floracaille ne subit pas de recul. */
    @Override
    public void knockback(double force, double x, double z) {
        if (!cachee()) super.knockback(force, x, z);
    }

    @Override
    public boolean isPushable() {
        return !cachee() && super.isPushable();
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            cachePrec = cacheC;
            // Avance linéaire vers la cible (replié → 1, déplié → 0) : repli rapide, dépli plus lent.
            cacheC = Mth.clamp(cacheC + (cachee() ? 0.34f : -0.08f), 0f, 1f);
            if (broute > 0) broute--;
        } else if (cachee()) {
            // Horizontal motion is zeroed and upward motion is capped at 0, so a folded ball can
            // fall but never rise or slide.
            setDeltaMovement(0, Math.min(0, getDeltaMovement().y), 0);   // ne bouge plus, sauf pour tomber
        }
    }

    /** Event de broutage : la bête baisse la tête vers le sol pour brouter. */
    @Override
    public void handleEntityEvent(byte id) {
        // 80 must match t = 80 in Brouter.start, or the head moves out of step with the goal.
        if (id == EV_BROUTE) broute = 80;
        else super.handleEntityEvent(id);
    }

    /** 0 (déplié) → 1 (replié) interpolé par tick partiel — pour le rendu. */
    public float cache(float pt) {
        return Mth.lerp(pt, cachePrec, cacheC);
    }

    /**
     * Amplitude de l'inclinaison pour brouter (0 = levée, 1 = tête baissée) à l'instant partiel {@code pt},
     * avec une montée/descente lissées sur 10 ticks.
     */
    public float broute(float pt) {
        // Counts down from 80. Examples: b = 75 → min(75, 5) / 10 = 0.5; b = 40 → 4 → clamped to
        // 1; b = 5 → 0.5. The head eases down in the first 10 ticks and back up in the last 10.
        float b = broute - pt;
        if (b <= 0f) return 0f;
        float ramp = 10f;                              // transition adoucie (baisse / remonte la tête)
        return Mth.clamp(Math.min(b, 80f - b) / ramp, 0f, 1f);
    }

    // ---- Sons : pas de cri ambiant ----
    protected SoundEvent getAmbientSound() {
        return null;
    }

    @Override
    protected SoundEvent getHurtSound(net.minecraft.world.damagesource.DamageSource s) {
        return cachee() ? SoundEvents.TURTLE_SHAMBLE : SoundEvents.TURTLE_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.TURTLE_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState b) {
        playSound(SoundEvents.TURTLE_SHAMBLE, 0.15f, 1.0f);
    }

    // ================= IA =================

    /** Repliée : reste sur place tant qu'elle est en boule. */
    private class Rentree extends Goal {
        Rentree() {
            setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            return cachee();
        }

        @Override
        public void start() {
            getNavigation().stop();
        }

        @Override
        public void tick() {
            getNavigation().stop();
        }
    }

    /** Elle s'arrête et broute de temps à autre. */
    private class Brouter extends Goal {
        private int t;

        Brouter() {
            setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            // Rare (1 chance sur 300 par essai).
            return !cachee() && onGround() && getRandom().nextInt(300) == 0;
        }

        @Override
        public void start() {
            t = 80;   // 4 s — durée de l'animation de broutage côté client
            getNavigation().stop();
            level().broadcastEntityEvent(Floracaille.this, EV_BROUTE);
        }

        @Override
        public boolean canContinueToUse() {
            // Folding cuts the graze short. The client animation still runs its full 80 ticks.
            return t > 0 && !cachee();
        }

        @Override
        public void tick() {
            t--;
        }
    }

    // ================= Apparition naturelle =================

    /** <b>Naturelle</b> seulement sous [GenerateurStrate3], sur terre ferme dans les landes ou les fleurs,
     *  hors eau et rives, et s'il y a moins de 2 Floracailles à 48 blocs ; les autres raisons sont libres. */
    public static boolean peutApparaitre(net.minecraft.world.entity.EntityType<Floracaille> type,
                                         net.minecraft.world.level.ServerLevelAccessor niveau,
                                         MobSpawnType raison, BlockPos pos, net.minecraft.util.RandomSource r) {
        // Spawn eggs, spawners, breeding and every other non-natural reason always succeed.
        if (raison != MobSpawnType.NATURAL && raison != MobSpawnType.CHUNK_GENERATION) return true;
        if (!(niveau.getLevel().getChunkSource().getGenerator() instanceof com.fentetia.hole.strate3.GenerateurStrate3))
            return false;
        com.fentetia.hole.strate3.TerrainStrate3 t = com.fentetia.hole.strate3.TerrainStrate3.actuel();
        // With no current terrain, natural spawning is refused.
        if (t == null) return false;
        if (niveau.getFluidState(pos).is(net.minecraft.tags.FluidTags.WATER)) return false;   // sur la terre ferme
        // Needs solid ground under the feet. Water at the position was already refused above.
        if (!niveau.getBlockState(pos.below()).isSolid()) return false;
        var col = t.colonne(pos.getX(), pos.getZ());
        if (col.eau || col.rive) return false;
        if (col.zone != com.fentetia.hole.strate3.TerrainStrate3.Zone.LANDE
                && col.zone != com.fentetia.hole.strate3.TerrainStrate3.Zone.FLEURS) return false;
        // The box spans 97 blocks on each axis around pos. Spawning is allowed while 0 or 1
        // Floracaille is inside, so natural spawns stop at 2 per area.
        return niveau.getEntitiesOfClass(Floracaille.class, new AABB(pos).inflate(48.0)).size() < 2;
    }
}
