package com.fentetia.hole.faune.s6;

import com.fentetia.hole.strate6.Strate6;
import com.fentetia.hole.succes.Succes;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

/**
 * Digger Strate 6.
 *
 * <p>Il ne s'en prend qu'à ce qui le frappe. L'<b>appel de colonie</b> : quand on le frappe, tous les
 * Diggers dans {@value #COLONIE} blocs se fâchent contre le même agresseur. Et il <b>creuse</b> : s'il
 * reste bloqué devant sa cible, il perce la roche / la terre / le sable devant lui au lieu de
 * piétiner sur place. */
public class Digger extends Monster {

    /** Rayon horizontal (blocs) de l'appel de colonie. */
    public static final double COLONIE = 20.0D;
    /** Patience (ticks : 600 = 30 s) après laquelle il lâche sa cible. */
    public static final int COLERE = 600;
    /** Nombre d'appels de colonie ayant rameuté au moins un Digger. */
    public static int alertes = 0;
    /** Nombre total de blocs percés par les Diggers. */
    public static int creuses = 0;

    /** Ticks restants de colère vis-à-vis de la cible (0 = indifférent). */
    private int colere;
    /** Échantillons consécutifs bloqués devant la cible (pour déclencher le creusage). */
    private int bloque;
    /** Dernière position (échantillonnage du blocage). */
    private Vec3 avant = Vec3.ZERO;

    public Digger(EntityType<? extends Digger> type, Level level) {
        super(type, level);
        this.xpReward = 4;
    }

    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 12.0D)
                .add(Attributes.ARMOR, 2.0D)
                .add(Attributes.ATTACK_DAMAGE, 3.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.30D)
                .add(Attributes.FOLLOW_RANGE, 24.0D);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Passing true keeps chasing the target even when it is out of sight.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2D, true));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // PAS de NearestAttackableTarget : la cible ne se pose que via {@link #fache}.
    }

    /** Patience restante vis-à-vis de la cible. */
    public int colere() {
        return this.colere;
    }

    /** Pose / renouvelle la colère : cible + patience au plafond. Ne s'enflamme pas contre un autre
     *  Digger ni contre un joueur créatif ou spectateur. */
    public void fache(@Nullable LivingEntity poussier) {
        // Null, dead or Digger sources never become targets, so Diggers do not turn on each other.
        if (poussier == null || !poussier.isAlive() || poussier instanceof Digger) {
            return;
        }
        if (poussier instanceof Player joueur && (joueur.isCreative() || joueur.isSpectator())) {
            return;
        }
        this.setTarget(poussier);
        this.setLastHurtByMob(poussier);
        // Every new hit or alert resets patience to the full 600 ticks.
        this.colere = COLERE;
    }

    /**
     * <b>Appel de colonie</b> : tous les Diggers du rayon {@value #COLONIE} qui n'ont pas déjà
     * {@code poussier} pour cible se fâchent contre lui. Incrémente {@link #alertes} si au moins un
     * Digger a été rameuté. Renvoie le nombre de Diggers rameutés.
     */
    public int alerter(@Nullable LivingEntity poussier) {
        if (poussier == null || poussier instanceof Digger) {
            return 0;
        }
        int recrues = 0;
        for (Digger sosie : this.level().getEntitiesOfClass(Digger.class,
                this.getBoundingBox().inflate(COLONIE, 8.0D, COLONIE))) {
            // The search box includes this Digger itself. Diggers already targeting the attacker
            // are skipped and not counted.
            if (sosie.getTarget() != poussier) {
                sosie.fache(poussier);
                if (sosie.getTarget() == poussier) {
                    recrues++;
                }
            }
        }
        // The alert counter, the roar and the message only happen when at least one Digger joined
        // in.
        if (recrues > 0) {
            alertes++;
            this.playSound(SoundEvents.RAVAGER_ROAR, 0.6F, 2.0F); // le cri de la colonie
            if (poussier instanceof ServerPlayer joueur) {
                joueur.displayClientMessage(Component.translatable("message.fentetia_hole.hole.digger_colonie"), true);
                Succes.declencher(joueur, "digger_colonie");
            }
        }
        return recrues;
    }

    /** Quand on le frappe, il prend l'agresseur pour cible et ameute la colonie. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean colon = super.hurt(source, amount);
        // Only damage that was actually applied, on the server side, by a living attacker triggers
        // the anger.
        if (colon && !this.level().isClientSide && source.getEntity() instanceof LivingEntity agresseur) {
            // fache runs before alerter, so this Digger already has the attacker as target and is
            // not counted among the recruits.
            this.fache(agresseur);
            this.alerter(agresseur);
        }
        return colon;
    }

    /** Blocs grignotables : roche de la strate, pierre de base, terre et sable. */
    public static boolean creusable(BlockState etat) {
        return etat.is(Strate6.ROCHE.get())
                || etat.is(BlockTags.BASE_STONE_OVERWORLD)
                || etat.is(BlockTags.DIRT)
                || etat.is(BlockTags.SAND);
    }

    /** Perce les blocs devant le Digger en direction de la cible (2 blocs de haut, plus le bloc
     *  au-dessus ou en dessous de lui si la cible est plus haut ou plus bas), seulement s'ils sont
     *  creusables et que la mobGriefing l'autorise. Les blocs cassés ne lâchent rien. Renvoie le
     *  nombre de blocs percés. */
    public int creuser(@Nullable LivingEntity cible) {
        if (cible == null || !EventHooks.canEntityGrief(this.level(), this)) {
            return 0;
        }
        Vec3 d = cible.position().subtract(this.position());
        // The vertical part is zeroed, so the direction is always one of the four horizontal ones.
        Direction sens = Direction.getNearest(d.x, 0.0D, d.z);
        BlockPos front = this.blockPosition().relative(sens);
        // Example: Digger at y=10 and target at y=12 gives 1, so it digs one block higher. A
        // target between y=8.5 and y=11.5 gives 0.
        int niveau = cible.getY() > this.getY() + 1.5D ? 1 : (cible.getY() < this.getY() - 1.5D ? -1 : 0);
        int perces = 0;
        // Two blocks high in front, shifted by niveau. The third and fourth entries are the block
        // above or below its own position, and they are null when the target is level.
        for (BlockPos pos : new BlockPos[]{front.above(niveau), front.above(niveau + 1),
                niveau > 0 ? this.blockPosition().above(1) : null, niveau < 0 ? this.blockPosition().below() : null}) {
            if (pos == null) continue;
            BlockState etat = this.level().getBlockState(pos);
            // Passing false breaks the block without drops. A block only counts if destroyBlock
            // reports it was actually removed.
            if (creusable(etat) && this.level().destroyBlock(pos, false, this)) {
                perces++;
            }
        }
        if (perces > 0) {
            // Static counter shared by all Diggers, summed over every successful dig.
            creuses += perces;
            this.playSound(SoundEvents.GRAVEL_BREAK, 0.8F, 0.8F);
            this.swing(InteractionHand.MAIN_HAND);
        }
        return perces;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        LivingEntity cible = this.getTarget();
        // Cible morte, dans un autre monde, ou joueur créatif / spectateur : il la lâche.
        if (cible != null && (!cible.isAlive() || cible.level() != this.level()
                || (cible instanceof Player joueur && (joueur.isCreative() || joueur.isSpectator())))) {
            cible = null;
            this.setTarget(null);
        }
        // La patience s'use ; épuisée, il lâche sa cible.
        if (this.colere > 0 && --this.colere == 0) {
            this.setTarget(null);
            cible = null;
        }
        if (cible == null) {
            this.bloque = 0;
            this.setAggressive(false);
            return;
        }
        this.setAggressive(true);
        // Détection de blocage : toutes les 10 t, s'il n'a pas bougé alors que la cible est à plus de 2 blocs.
        if (this.tickCount % 10 == 0) {
            // Squared distance, so 0.04 means it moved less than 0.2 blocks since the previous
            // sample ten ticks earlier.
            boolean immobile = this.position().distanceToSqr(this.avant) < 0.04D; // <0.2 blocs
            this.avant = this.position();
            // Also squared, so 4.0 means the target is more than 2 blocks away. Any movement, or a
            // target within reach, resets the count to zero.
            this.bloque = immobile && this.distanceToSqr(cible) > 4.0D ? this.bloque + 1 : 0;
            // Two blocked samples in a row, about 20 ticks. After digging, the path is requested
            // again so the navigation uses the opened gap.
            if (this.bloque >= 2) { // ~1 s bloqué devant lui
                this.creuser(cible);
                this.getNavigation().moveTo(cible, 1.2D);
            }
        }
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.SILVERFISH_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SILVERFISH_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SILVERFISH_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        this.playSound(SoundEvents.SILVERFISH_STEP, 0.15F, 1.0F);
    }

    /** Apparition naturelle du Digger (cf. {@link S6#apparition}). */
    public static boolean peutApparaitre(EntityType<Digger> typeEntite, ServerLevelAccessor world,
                                         MobSpawnType raison, BlockPos pos, RandomSource random) {
        return S6.apparition(world, raison, pos, Digger.class, 8, true, true, 40.0D);
    }
}
