/*
 * Runs a hostile mob as a four-state machine (idle, head lowered, charging, stunned). The state is
 * stored in synced entity data, and customServerAiStep advances it once per server tick. While
 * idle it keeps its target, or every 10 ticks picks the nearest visible player under 16 blocks.
 * When that target is 5 to 16 blocks away and in sight, it lowers its head for 24 ticks on a
 * heading fixed at that moment, then runs along it for up to 30 ticks. A charge ends when it hits
 * living things, when time runs out, or on a wall, where it either clears ice and snow or stays
 * stunned for 60 ticks. Static counters are shared by every instance, and natural spawns need a
 * specific generator, non-peaceful difficulty, firm ground and no other one within 48 blocks.
 */
package com.fentetia.hole.faune.s8;

import com.fentetia.hole.strate8.GenerateurStrate8;
import com.fentetia.hole.succes.EvenementsS8;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * <b>Le Bisourcorne</b> : repère une proie isolée, baisse la tête sur place, puis fonce en ligne
 * droite. Le choc projette tout ce qu'il touche ; contre une paroi, il brise la glace et la neige
 * ou reste étourdi.
 */
public class Bisourcorne extends Monster
{
    /** Distance de détection des proies. */
    public static final int VUE = 16;
    /** Ticks "tête baissée" sur place. */
    public static final int BAISSE = 24;
    /** Ticks de charge maximum. */
    public static final int CHARGE = 30;
    /** Ticks d'étourdissement après un choc contre une paroi. */
    public static final int ETOURDI = 60;
    /** Entracte entre deux charges (5 s). */
    public static final int RECHARGE = 100;
    /** Dégâts du choc. */
    public static final float DEGATS_CHARGE = 10.0F;
    /** Vitesse de charge. */
    public static final double VITESSE_CHARGE = 0.68;
    /** Force de projection au choc. */
    public static final double PROJECTION = 2.6;
    /** Rayon de solitude requis pour le spawn. */
    public static final double SOLITUDE = 48.0;

    /** Charges lancées. */
    public static int chargesLancees;
    /** Coups de "tête" portés. */
    public static int coupsDeTete;
    /** Fois où il s'est enfoncé dans une paroi. */
    public static int etourdissements;
    /** Glaces pulvérisées à coup de tête. */
    public static int glacesBrisees;
    /** Coups de corne corps-à-corps portés. */
    public static int griffes;

    /**
     * Holds the current state as a byte so the client sees it; it only ever takes the four values
     * declared below.
     */
    private static final EntityDataAccessor<Byte> ETAT = SynchedEntityData.defineId(
            Bisourcorne.class, EntityDataSerializers.BYTE);

    /** États de la machine, synchronisés avec le client. */
    private static final int IDLE = 0, CHARGE_BAISSER = 1, CHARGE_FONCER = 2, ETOURDI_ETAT = 3;

    /**
     * Phase countdown, reused by each phase: set to BAISSE when the head goes down, CHARGE for the
     * run, ETOURDI for the stun, and decremented once per server step in that phase.
     */
    private int minuterie;
    /**
     * Cooldown in ticks, lowered by one every server step whatever the state; a new head-lowering
     * can only start when it is exactly 0.
     */
    private int recharge;
    /**
     * Horizontal unit heading chosen in baisserTete and kept for the whole charge; the facing, the
     * run velocity, the hit zone, ice breaking and the frontal damage reduction all use it.
     */
    private Vec3 cap = Vec3.ZERO;

    public Bisourcorne(EntityType<? extends Bisourcorne> type, Level niveau)
    {
        super(type, niveau);
        this.xpReward = 22;
    }

    /** PV 70, armure 6, dégâts 8, vitesse 0.25. */
    public static AttributeSupplier.Builder attributs()
    {
        // A step height above one block lets it walk onto one-block rises, and 0.9 knockback
        // resistance cancels most knockback it takes.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 70.0D)
                .add(Attributes.ARMOR, 6.0D)
                .add(Attributes.STEP_HEIGHT, 1.1D)
                .add(Attributes.ATTACK_DAMAGE, 8.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.25D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.9D)
                .add(Attributes.FOLLOW_RANGE, 24.0D)
                .add(Attributes.ATTACK_KNOCKBACK, 1.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b)
    {
        super.defineSynchedData(b);
        // Every new entity starts idle.
        b.define(ETAT, (byte) IDLE);
    }

    public int etat()
    {
        // Converts the byte back to an int; the values 0 to 3 are not affected by the byte's sign.
        return entityData.get(ETAT);
    }

    private void etat(int valeur)
    {
        entityData.set(ETAT, (byte) valeur);
    }

    @Override
    protected void registerGoals()
    {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Combat rapproché, seulement hors charge.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2D, true)
        {
            @Override
            public boolean canUse()
            {
                // Gating on IDLE keeps the melee goal from steering navigation while it lowers its
                // head, charges or is stunned.
                return etat() == IDLE && super.canUse();
            }

            @Override
            public boolean canContinueToUse()
            {
                // Also stops an attack already under way as soon as the state leaves IDLE.
                return etat() == IDLE && super.canContinueToUse();
            }
        });
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.6D)
        {
            @Override
            public boolean canUse()
            {
                // Only the start is gated; a stroll under way when a charge begins is not cut by
                // the goal, but every non-idle step stops navigation itself.
                return etat() == IDLE && super.canUse();
            }
        });
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 14.0F));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));

        // Retaliation is the only target goal; other targets come from surveiller, called in the
        // server step.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
    }

    /**
     * Cible actuelle si elle reste valable : vivante, dans le même monde, à moins de 28 blocs,
     * ni en créatif ni spectatrice.
     */
    @Nullable
    private LivingEntity cibleValide()
    {
        LivingEntity cible = getTarget();
        // Distances are compared squared (28 × 28 = 784). A target picked inside the 16-block view
        // is therefore kept until it is more than 28 blocks away.
        if (cible == null || !cible.isAlive() || cible.level() != level()
                || cible.distanceToSqr(this) > 28.0D * 28.0D)
        {
            return null;
        }
        if (cible instanceof Player joueur && (joueur.isCreative() || joueur.isSpectator()))
        {
            return null;
        }
        return cible;
    }

    /** Joueur vivant, hors créatif et spectateur, à moins de 16 blocs et en vue directe. */
    public boolean estProie(@Nullable Player joueur)
    {
        // The strict check on the squared distance (16 × 16 = 256) rejects a player exactly 16
        // blocks away. Line of sight is checked last.
        return joueur != null && joueur.isAlive() && !joueur.isCreative() && !joueur.isSpectator()
                && joueur.level() == level() && joueur.distanceToSqr(this) < VUE * VUE
                && hasLineOfSight(joueur);
    }

    /** Cible ce joueur précis (rugissement) si aucune cible n'est déjà prise. */
    public boolean surveiller(@Nullable Player joueur)
    {
        // An existing target is never replaced, and the roar only plays when a target is newly
        // taken.
        if (getTarget() != null || !estProie(joueur))
        {
            return false;
        }
        setTarget(joueur);
        playSound(SoundEvents.RAVAGER_ROAR, 1.0F, 0.55F);
        return true;
    }

    /** Proie valable la plus proche. */
    @Nullable
    private Player proie()
    {
        Player meilleur = null;
        // Starting the best distance at VUE squared means only players strictly closer than 16
        // blocks can win. The search box grows only 5 blocks vertically, so players far above or
        // below are not scanned.
        double meilleureDistance = VUE * VUE;
        for (Player joueur : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(VUE, 5.0D, VUE)))
        {
            double distance = joueur.distanceToSqr(this);
            // estProie only runs for players closer than the best found so far.
            if (distance < meilleureDistance && estProie(joueur))
            {
                meilleureDistance = distance;
                meilleur = joueur;
            }
        }
        return meilleur;
    }

    // --- transitions ---

    /** Première phase : fixe le cap vers la cible et baisse la tête sur place. */
    public void baisserTete(LivingEntity cible)
    {
        if (cible == null)
        {
            return;
        }
        etat(CHARGE_BAISSER);
        minuterie = BAISSE;
        // Zeroing y keeps the charge level. For example, a target offset by (3, 2, 4) gives (3, 0,
        // 4), which normalizes to (0.6, 0, 0.8).
        Vec3 direction = cible.position().subtract(position()).multiply(1.0D, 0.0D, 1.0D);
        // When the target is almost straight above or below (horizontal length squared under
        // 1e-4), normalizing would be unstable, so the current yaw is used instead.
        cap = direction.lengthSqr() < 1.0E-4D
                ? Vec3.directionFromRotation(0.0F, getYRot()) : direction.normalize();
        getNavigation().stop();
        playSound(SoundEvents.GOAT_SCREAMING_PREPARE_RAM, 1.6F, 0.55F);
        // Only server-side players receive the warning, shown in the action bar.
        if (cible instanceof ServerPlayer joueurServeur)
        {
            joueurServeur.displayClientMessage(Component.translatable("message.fentetia_hole.bisourcorne.tete"), true);
        }
    }

    /** Deuxième phase : la charge est lancée. */
    public void lacher()
    {
        // The same countdown now measures the run; the counter rises once per charge launched.
        etat(CHARGE_FONCER);
        minuterie = CHARGE;
        chargesLancees++;
        playSound(SoundEvents.GOAT_RAM_IMPACT, 1.2F, 0.5F);
    }

    @Override
    protected void customServerAiStep()
    {
        super.customServerAiStep();
        // Counts down in every state. It is only set back to 100 when a charge or a stun ends.
        if (recharge > 0)
        {
            recharge--;
        }

        // Clearing an invalid target here means the rest of the step, and the goals, see no
        // target.
        LivingEntity cible = cibleValide();
        if (cible == null && getTarget() != null)
        {
            setTarget(null);
        }
        // Sans cible, cherche une proie tous les 10 ticks.
        if (cible == null && tickCount % 10 == 0)
        {
            Player joueur = proie();
            if (joueur != null && surveiller(joueur))
            {
                cible = joueur;
            }
        }
        // Stays aggressive through a whole run even if the target was lost mid-charge.
        setAggressive(cible != null || etat() == CHARGE_FONCER);

        switch (etat())
        {
            case CHARGE_BAISSER ->
            {
                getNavigation().stop();
                // The heading is not updated while the head is down, so a target that moves during
                // these 24 ticks is not followed.
                orienter();
                // Il gratte le sol : particules du bloc sous ses pieds.
                if (level() instanceof ServerLevel monde && tickCount % 4 == 0)
                {
                    BlockState sol = level().getBlockState(blockPosition().below());
                    monde.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, sol),
                            getX(), getY() + 0.1D, getZ(), 8, 0.7D, 0.05D, 0.7D, 0.1D);
                }
                // Pre-decrement: starting from 24, the 24th tick spent here launches the charge.
                if (--minuterie <= 0)
                {
                    lacher();
                }
            }
            // The run continues without a target, since foncer does not need one.
            case CHARGE_FONCER -> foncer();
            case ETOURDI_ETAT ->
            {
                getNavigation().stop();
                // After 60 ticks it goes idle with a 100-tick cooldown, so about 160 ticks pass
                // before it can lower its head again.
                if (--minuterie <= 0)
                {
                    etat(IDLE);
                    recharge = RECHARGE;
                }
            }
            default ->
            {
                // A charge starts only on the ground, with no cooldown, and with the target
                // between 5 and 16 blocks inclusive and in sight. A target 4 blocks away is left
                // to the melee goal.
                if (cible != null && recharge == 0 && onGround())
                {
                    double distance = distanceTo(cible);
                    if (distance >= 5.0D && distance <= VUE && hasLineOfSight(cible))
                    {
                        baisserTete(cible);
                    }
                }
            }
        }
    }

    /** Oriente le corps sur son cap, tête de bélier en avant. */
    private void orienter()
    {
        // Converts the heading to degrees and subtracts 90 to get the game's yaw, where 0 faces
        // +z. For example, cap (0, 0, 1) gives atan2(1, 0) = 90°, and 90 − 90 = 0.
        float lacet = (float) (Mth.atan2(cap.z, cap.x) * 57.295776F) - 90.0F;
        setYRot(lacet);
        yBodyRot = lacet;
        yHeadRot = lacet;
    }

    /** La charge proprement dite : ligne droite jusqu'au choc. */
    public void foncer()
    {
        getNavigation().stop();
        orienter();
        Vec3 vitesse = getDeltaMovement();
        // Horizontal speed is forced to 0.68 along the heading every tick, while vertical speed is
        // kept so gravity still acts.
        setDeltaMovement(cap.x * VITESSE_CHARGE, vitesse.y, cap.z * VITESSE_CHARGE);

        if (level() instanceof ServerLevel monde && tickCount % 2 == 0)
        {
            monde.sendParticles(ParticleTypes.SNOWFLAKE, getX(), getY() + 0.3D, getZ(),
                    3, 0.5D, 0.2D, 0.5D, 0.02D);
        }

        // Balayage : tout ce qui vit dans la zone devant lui.
        AABB zone = getBoundingBox().inflate(0.6D).move(cap.scale(0.6D));
        // The zone is its box grown 0.6 on every side and moved 0.6 forward, so it reaches about
        // 1.2 blocks past its front face. The filter leaves out itself, other Bisourcornes, and
        // creative or spectator players.
        List<LivingEntity> touches = new ArrayList<>(level().getEntitiesOfClass(LivingEntity.class, zone,
                entite -> entite != this && entite.isAlive() && !(entite instanceof Bisourcorne)
                        && !(entite instanceof Player joueur && (joueur.isCreative() || joueur.isSpectator()))));
        LivingEntity cible = cibleValide();
        // A valid target that the filter rejected, such as another Bisourcorne, is still hit if
        // its box overlaps the zone.
        if (cible != null && !touches.contains(cible) && cible.getBoundingBox().intersects(zone))
        {
            touches.add(cible);
        }
        if (!touches.isEmpty())
        {
            // Everything caught in the same tick is hit, and then the charge ends once. knockback
            // pushes away from the vector it is given, so passing minus the heading throws the
            // victim along the heading, scaled down by the victim's own resistance.
            for (LivingEntity victime : touches)
            {
                coupsDeTete++;
                victime.hurt(damageSources().mobAttack(this), DEGATS_CHARGE);
                victime.knockback(PROJECTION, -cap.x, -cap.z);
                victime.push(0.0D, 0.55D, 0.0D);
                // Marking the victim sends its new velocity to clients.
                victime.hurtMarked = true;
            }
            playSound(SoundEvents.GOAT_RAM_IMPACT, 1.6F, 0.6F);
            finCharge();
            return;
        }

        // Contre une paroi : il brise la glace et poursuit, ou reste étourdi.
        if (horizontalCollision)
        {
            // When the way is cleared, it returns before the countdown, so breaking ice does not
            // use up a tick of the run.
            if (briserGlace())
            {
                return;
            }
            // Reuses the countdown for the stun; the cooldown is only set when the stun ends.
            etat(ETOURDI_ETAT);
            minuterie = ETOURDI;
            etourdissements++;
            EvenementsS8.pour(getTarget(), "bisourcorne_etourdi");
            playSound(SoundEvents.GOAT_HORN_BREAK, 1.0F, 0.6F);
            if (level() instanceof ServerLevel monde)
            {
                monde.sendParticles(ParticleTypes.CRIT, getX(), getEyeY() + 0.6D, getZ(),
                        14, 0.6D, 0.3D, 0.6D, 0.1D);
            }
            // Zeroing its speed stops the charge in place against the wall.
            setDeltaMovement(Vec3.ZERO);
            return;
        }

        // With no hit or wall, the run lasts 30 ticks, covering at most about 30 × 0.68 ≈ 20.4
        // blocks.
        if (--minuterie <= 0)
        {
            finCharge();
        }
    }

    /** Blocs de glace ou de neige qu'une charge peut briser. */
    private static boolean fragile(BlockState bloc)
    {
        return bloc.is(Blocks.ICE) || bloc.is(Blocks.FROSTED_ICE)
                || bloc.is(Blocks.SNOW_BLOCK) || bloc.is(Blocks.POWDER_SNOW);
    }

    /**
     * Brise les blocs solides devant lui (trois de large, deux de haut) s'ils sont tous de glace
     * ou de neige et que la règle mobGriefing l'autorise.
     *
     * @return {@code true} si le passage a été dégagé.
     */
    private boolean briserGlace()
    {
        // Blocks are only broken on the server, and only when the mobGriefing rule is on.
        if (!(level() instanceof ServerLevel monde)
                || !monde.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING))
        {
            return false;
        }
        // Checks the block 1.4 blocks ahead along the heading, at foot height.
        BlockPos devant = BlockPos.containing(getX() + cap.x * 1.4D, getY(), getZ() + cap.z * 1.4D);
        List<BlockPos> obst = new ArrayList<>();
        for (int dy = 0; dy < 2; dy++)
        {
            for (int dl = -1; dl <= 1; dl++)
            {
                // Steps sideways, at right angles to the heading. For cap (0.6, 0, 0.8), dl = 1
                // gives the offset (round(-0.8), round(0.6)) = (-1, 1), so on a diagonal heading
                // the row of three runs diagonally.
                BlockPos q = devant.offset((int) Math.round(-cap.z * dl), dy, (int) Math.round(cap.x * dl));
                BlockState bloc = monde.getBlockState(q);
                // Blocks with no collision, such as air, are ignored.
                if (bloc.getCollisionShape(monde, q).isEmpty())
                {
                    continue;
                }
                // A single solid block that is not ice or snow cancels the whole break. Nothing is
                // destroyed before the scan finishes.
                if (!fragile(bloc))
                {
                    return false;
                }
                obst.add(q);
            }
        }
        // A collision with nothing solid in the 3 × 2 area cannot be cleared, so it leads to a
        // stun.
        if (obst.isEmpty())
        {
            return false;
        }
        for (BlockPos q : obst)
        {
            // Destroyed without drops.
            monde.destroyBlock(q, false, this);
            glacesBrisees++;
        }
        horizontalCollision = false;
        return true;
    }

    /** Fin de charge : retour à l'état de base, en récupération. */
    private void finCharge()
    {
        etat(IDLE);
        recharge = RECHARGE;
        // Keeps 20 % of its horizontal speed so it slides to a stop: 0.68 becomes 0.136.
        setDeltaMovement(getDeltaMovement().multiply(0.2D, 1.0D, 0.2D));
    }

    // --- corps-à-corps ---

    @Override
    public boolean doHurtTarget(Entity cible)
    {
        // Counted on every swing, even when super.doHurtTarget fails.
        griffes++;
        boolean ok = super.doHurtTarget(cible);
        Vec3 av = cible.position().subtract(position()).multiply(1.0D, 0.0D, 1.0D);
        // Horizontal direction from it to the target, with its yaw used when they are stacked
        // vertically.
        Vec3 d = av.lengthSqr() > 1.0E-4D ? av.normalize() : Vec3.directionFromRotation(0.0F, getYRot());
        if (cible instanceof LivingEntity cibleVivante)
        {
            // Applied whether or not the hit landed. The push goes along (d.x − 0.6·d.z, d.z +
            // 0.6·d.x): for d = (0, 0, 1) that is (−0.6, 1), mostly away and turned to one side.
            cibleVivante.knockback(0.8D, -d.x + d.z * 0.6D, -d.z - d.x * 0.6D);
            cibleVivante.hurtMarked = true;
        }
        // Coup de corne en balayage : demi-dégâts à ceux qui se tiennent devant lui.
        float degats = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.5F;
        // Every other living entity in a box grown 1.6 blocks sideways and 0.5 vertically, then
        // moved 1.2 forward, takes half the attack damage (8 × 0.5 = 4). This also happens when
        // the main hit failed.
        for (LivingEntity victime : level().getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(1.6D, 0.5D, 1.6D).move(d.scale(1.2D)),
                entite -> entite != this && entite != cible && entite.isAlive()
                        && !(entite instanceof Bisourcorne)
                        && !(entite instanceof Player joueur && (joueur.isCreative() || joueur.isSpectator()))))
        {
            victime.hurt(damageSources().mobAttack(this), degats);
        }
        playSound(SoundEvents.POLAR_BEAR_WARNING, 1.0F, 0.6F);
        return ok;
    }

    @Override
    public boolean hurt(DamageSource src, float montant)
    {
        // Pendant la charge, les coups venus de face sont réduits de moitié.
        if (etat() == CHARGE_FONCER && src.getSourcePosition() != null)
        {
            // The source position is flattened and compared with the heading. A dot product above
            // 0.6 means within about 53° of straight ahead. Damage that has no source position is
            // never reduced.
            Vec3 vecteur = src.getSourcePosition().subtract(position()).multiply(1.0D, 0.0D, 1.0D);
            if (vecteur.lengthSqr() > 1.0E-4D && vecteur.normalize().dot(cap) > 0.6D)
            {
                montant *= 0.5F;
            }
        }
        return super.hurt(src, montant);
    }

    @Override
    public boolean canFreeze()
    {
        // Makes it immune to freezing in powder snow.
        return false;
    }

    @Override
    public boolean causeFallDamage(float dist, float mult, DamageSource src)
    {
        // Removes 3 blocks from every fall: a 5-block fall counts as 2, and falls of 3 or less
        // count as 0.
        return super.causeFallDamage(Math.max(0.0F, dist - 3.0F), mult, src);
    }

    // --- sons ---

    @Override
    protected SoundEvent getAmbientSound()
    {
        return SoundEvents.RAVAGER_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource src)
    {
        return SoundEvents.GOAT_SCREAMING_HURT;
    }

    @Override
    protected SoundEvent getDeathSound()
    {
        return SoundEvents.RAVAGER_DEATH;
    }

    @Override
    public int getAmbientSoundInterval()
    {
        // At most one ambient sound about every 220 ticks.
        return 220;
    }

    @Override
    public float getVoicePitch()
    {
        // Gives a pitch between 0.55 and 0.65.
        return 0.55F + this.random.nextFloat() * 0.1F;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState bloc)
    {
        this.playSound(SoundEvents.RAVAGER_STEP, 0.45F, 0.75F);
    }

    // --- apparition ---

    /** Aucun autre Bisourcorne dans un rayon de {@link #SOLITUDE} blocs. */
    public static boolean seul(LevelAccessor monde, BlockPos position)
    {
        // The search box is the block at the position grown 48 blocks in every direction,
        // vertically too.
        return monde.getEntitiesOfClass(Bisourcorne.class,
                new AABB(position).inflate(SOLITUDE)).isEmpty();
    }

    public static boolean peutApparaitre(EntityType<Bisourcorne> type, ServerLevelAccessor monde,
                                         MobSpawnType raison, BlockPos position, RandomSource aleatoire)
    {
        // Any other spawn reason, such as a spawn egg or a command, is always allowed.
        if (raison != MobSpawnType.NATURAL && raison != MobSpawnType.CHUNK_GENERATION)
        {
            return true;
        }
        // Natural spawns also fail on peaceful and in any dimension whose chunk generator is not
        // GenerateurStrate8.
        if (monde.getDifficulty() == Difficulty.PEACEFUL
                || !(monde.getLevel().getChunkSource().getGenerator() instanceof GenerateurStrate8))
        {
            return false;
        }
        // Needs a block below with a sturdy top face and no other Bisourcorne nearby.
        return monde.getBlockState(position.below()).isFaceSturdy(monde, position.below(), Direction.UP)
                && seul(monde, position);
    }
}
