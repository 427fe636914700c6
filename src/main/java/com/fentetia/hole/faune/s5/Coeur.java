package com.fentetia.hole.faune.s5;

import com.fentetia.hole.oeuf.OeufsDesir;
import com.fentetia.hole.strate5.Strate5;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Gardien du cœur — mini-boss immobile de la Strate 5, lié à un œuf
 * ({@link #garder}).
 *
 * <p>Il abandonne toute cible au-delà de {@value #PORTEE} blocs. Vaincu, le
 * nœud sous son œuf devient une racine luisante.</p>
 *
 * <p>Attaques :<ul>
 *   <li><b>Épines</b> : crocs d'évocateur sous la cible et autour d'elle</li>
 *   <li><b>Pulsar</b> : onde qui blesse et repousse les joueurs proches</li>
 * </ul>
 * Sous la moitié de ses PV, il s'emballe : cadence et dégâts augmentent.</p>
 */
public class Coeur extends Monster {

    /**
     * Compared with distanceTo, which is the straight-line distance between the two entities.
     */
    public static final double PORTEE = 24.0;
    public static final double PULSE_RAYON = 6.0;

    /**
     * Ticks left of the spine animation, set to 20 by epines.
     */
    private static final EntityDataAccessor<Integer> FRAPPE =
            SynchedEntityData.defineId(Coeur.class, EntityDataSerializers.INT);
    /** Ticks restants de l'animation du pulsar. */
    private static final EntityDataAccessor<Integer> PULSE =
            SynchedEntityData.defineId(Coeur.class, EntityDataSerializers.INT);
    /** Vrai sous la moitié des PV. */
    private static final EntityDataAccessor<Boolean> EMBALLE =
            SynchedEntityData.defineId(Coeur.class, EntityDataSerializers.BOOLEAN);
    /** État d'animation côté client. */
    public float animAge = Float.NaN, animFrappe, animPulse;

    /** Barre de vie du boss. */
    private final ServerBossEvent barre = new ServerBossEvent(
            Component.translatable("entity.fentetia_hole.hole_coeur"),
            BossEvent.BossBarColor.GREEN, BossEvent.BossBarOverlay.NOTCHED_10);

    /** Position de l'œuf que ce gardien garde. */
    @Nullable
    private BlockPos oeuf;
    /** Compte à rebours des épines, en ticks. */
    private int recharge = 40;
    /** Compte à rebours du pulsar, en ticks. */
    private int rechargePulse = 60;

    public Coeur(EntityType<? extends Coeur> type, Level level) {
        super(type, level);
        this.xpReward = 120;
        // Together with removeWhenFarAway returning false, the gardien is never despawned.
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
                // Immobile : vitesse de déplacement nulle.
                .add(Attributes.MAX_HEALTH, 300.0)
                .add(Attributes.ARMOR, 10.0)
                .add(Attributes.ARMOR_TOUGHNESS, 4.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.ATTACK_DAMAGE, 8.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(FRAPPE, 0);
        builder.define(PULSE, 0);
        builder.define(EMBALLE, false);
    }

    @Override
    protected void registerGoals() {
        // Seulement des goals de ciblage : les attaques sont pilotées par aiStep.
        this.targetSelector.addGoal(1, new net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal(this));
        // false means no line of sight is needed to pick a player.
        this.targetSelector.addGoal(2, new net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal<>(
                this, Player.class, false));
    }

    /** Lie le gardien à son œuf. */
    public void garder(BlockPos noeud) {
        // Stored as an immutable copy, so a mutable position passed in cannot change it later.
        this.oeuf = noeud.immutable();
    }

    @Nullable
    public BlockPos oeuf() {
        return oeuf;
    }

    public boolean frappe() {
        return entityData.get(FRAPPE) > 0;
    }

    public boolean pulse() {
        return entityData.get(PULSE) > 0;
    }

    /**
     * Sous la moitié des PV : battement plus rapide, épines plus nombreuses et
     * plus fréquentes, pulsar plus fort (6 → 9).
     */
    public boolean emballe() {
        return entityData.get(EMBALLE);
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean isPushedByFluid() {
        return false;
    }

    @Override
    public void knockback(double force, double x, double z) {
        // Planté : aucun recul.
    }

    /** Aucun déplacement propre : seul un mouvement nul est appliqué. */
    @Override
    public void travel(Vec3 input) {
        // Physics still runs with zero input, so gravity applies. aiStep then cancels any
        // horizontal or upward motion.
        super.travel(Vec3.ZERO);
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    /** Le gardien ne change jamais de dimension. */
    public boolean canChangeDimensions(Level niveauActuel, Level niveauVise) {
        return false;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Aucun mouvement horizontal ni vers le haut.
        setDeltaMovement(0, Math.min(0.0, getDeltaMovement().y), 0);

        // Everything below runs on the server. Clients only see the synced FRAPPE, PULSE and
        // EMBALLE values.
        if (level().isClientSide()) {
            return;
        }
        ServerLevel serveur = (ServerLevel) level();

        // Décompte des animations synchronisées.
        for (EntityDataAccessor<Integer> timer : List.of(FRAPPE, PULSE)) {
            if (entityData.get(timer) > 0) {
                entityData.set(timer, entityData.get(timer) - 1);
            }
        }
        // Sous la moitié des PV, il s'emballe ; le battement s'accélère.
        boolean embale = getHealth() < getMaxHealth() * 0.5f;
        entityData.set(EMBALLE, embale);
        // A heartbeat every 12 ticks when enraged and every 20 otherwise, with a higher pitch when
        // enraged.
        int cadence = embale ? 12 : 20;
        if (tickCount % cadence == 0) {
            serveur.playSound(null, blockPosition(), SoundEvents.WARDEN_HEARTBEAT,
                    SoundSource.HOSTILE, 2.0f, embale ? 0.75f : 0.55f);
        }

        // Abandonne une cible morte, trop lointaine, créative ou spectatrice.
        LivingEntity cible = getTarget();
        if (cible != null && (!cible.isAlive() || distanceTo(cible) > PORTEE
                || (cible instanceof Player p && (p.isCreative() || p.isSpectator())))) {
            setTarget(null);
            cible = null;
        }
        if (cible == null) {
            // Sans cible, il se régénère.
            if (tickCount % 20 == 0 && getHealth() < getMaxHealth()) {
                heal(2.0f);
            }
            return;
        }

        getLookControl().setLookAt(cible);

        // Both countdowns only tick while there is a target, so they pause without one. The first
        // spines come 40 ticks into the first fight, with 3 rows normally and 5 when enraged.
        if (--recharge <= 0) {
            recharge = embale ? 34 : 50;
            epines(serveur, cible, embale ? 5 : 3);
        }
        if (--rechargePulse <= 0) {
            // Pulsar seulement si des joueurs sont à portée ; sinon nouvel essai bientôt.
            List<Player> buee = serveur.getEntitiesOfClass(Player.class,
                    getBoundingBox().inflate(PULSE_RAYON), p -> !p.isSpectator() && !p.isCreative());
            if (!buee.isEmpty()) {
                rechargePulse = embale ? 50 : 80;
                pulsation(serveur, buee);
            } else {
                // Retried after 10 ticks rather than waiting a full cycle.
                rechargePulse = 10;
            }
        }
    }

    /** Épines : crocs d'évocateur vers {@code cible}. */
    void epines(ServerLevel serveur, LivingEntity cible, int rangees) {
        entityData.set(FRAPPE, 20);
        Block racine = Strate5.RACINE.get();
        BlockParticleOption part = new BlockParticleOption(ParticleTypes.BLOCK,
                racine.defaultBlockState());
        for (int i = 0; i < rangees; i++) {
            // première épine droit dans la cible, les suivantes autour.
            double angle = i == 0 ? 0 : getRandom().nextDouble() * Math.PI * 2;
            double portee = i == 0 ? 0 : 1.2 + getRandom().nextDouble() * 1.8;
            double x = cible.getX() + Math.cos(angle) * portee;
            double z = cible.getZ() + Math.sin(angle) * portee;
            double sol = cible.getY();
            // Cherche un sol solide proche de la hauteur de la cible.
            for (int dy = 2; dy >= -3; dy--) {
                BlockPos test = BlockPos.containing(x, cible.getY() + dy, z);
                if (serveur.getBlockState(test.below()).isFaceSturdy(serveur, test.below(), Direction.UP)
                        && serveur.getBlockState(test).getCollisionShape(serveur, test).isEmpty()) {
                    sol = test.getY();
                    break;
                }
            }
            // The warm-up delay grows by 2 ticks per row (6, 8, 10, …), so the fangs erupt one
            // after another.
            serveur.addFreshEntity(new EvokerFangs(serveur, x, sol, z, (float) angle, 6 + i * 2, this));
            serveur.sendParticles(part, x, sol + 0.2, z, 12, 0.3, 0.1, 0.3, 0.1);
        }
        serveur.playSound(null, cible.blockPosition(), SoundEvents.ROOTED_DIRT_BREAK,
                SoundSource.HOSTILE, 1.5f, 0.6f);
    }

    /** Pulsar : blesse et repousse les joueurs proches. */
    void pulsation(ServerLevel serveur, List<Player> buee) {
        entityData.set(PULSE, 15);
        serveur.playSound(null, blockPosition(), SoundEvents.WARDEN_SONIC_BOOM,
                SoundSource.HOSTILE, 1.0f, 1.6f);
        serveur.sendParticles(ParticleTypes.SONIC_BOOM, getX(), getY() + 1.3, getZ(), 1, 0, 0, 0, 0);
        serveur.sendParticles(ParticleTypes.DAMAGE_INDICATOR, getX(), getY() + 1.3, getZ(),
                20, 1.2, 0.8, 1.2, 0.2);
        for (Player joueur : buee) {
            // Horizontal push away from the gardien. A player on the same column is pushed toward
            // +X.
            Vec3 sens = joueur.position().subtract(position()).multiply(1, 0, 1);
            if (sens.lengthSqr() < 0.0001) {
                sens = new Vec3(1, 0, 0);
            } else {
                sens = sens.normalize();
            }
            joueur.hurt(damageSources().mobAttack(this), emballe() ? 9.0f : 6.0f);
            joueur.push(sens.x * 2.2, 0.6, sens.z * 2.2);
            // Marks the player so the new velocity is sent to the client.
            joueur.hurtMarked = true;
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Insensible à ses propres crocs d'épine.
        if (source.getDirectEntity() instanceof EvokerFangs) {
            return false;
        }
        return super.hurt(source, amount);
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        // Only on the server, and only if the gardien was bound to an egg.
        if (level() instanceof ServerLevel serveur && oeuf != null) {
            // Le nœud sous l'œuf devient une racine luisante.
            BlockPos noeud = oeuf.below();
            // Converted only if the block under the egg is still a node.
            if (serveur.getBlockState(noeud).is(Strate5.NOEUD.get())) {
                serveur.setBlockAndUpdate(noeud,
                        Strate5.RACINE_LUISANTE.get().defaultBlockState());
            }
            serveur.sendParticles(ParticleTypes.END_ROD, oeuf.getX() + 0.5, oeuf.getY() + 0.5,
                    oeuf.getZ() + 0.5, 40, 0.4, 0.6, 0.4, 0.05);
            // Every player within 40 blocks of the egg, in a box, gets the message.
            for (ServerPlayer joueur : serveur.getEntitiesOfClass(ServerPlayer.class,
                    new AABB(oeuf).inflate(40.0))) {
                joueur.displayClientMessage(
                        Component.translatable("message.fentetia_hole.hole_coeur.vaincu"), false);
            }
        }
    }

    // --- Barre de vie ---

    @Override
    public void startSeenByPlayer(ServerPlayer joueur) {
        super.startSeenByPlayer(joueur);
        // The bar is shown exactly to the players currently tracking this entity.
        barre.addPlayer(joueur);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer joueur) {
        super.stopSeenByPlayer(joueur);
        barre.removePlayer(joueur);
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Progress runs from 0 to 1 and is refreshed on each server AI step.
        barre.setProgress(getHealth() / getMaxHealth());
    }

    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.ROOTED_DIRT_HIT;
    }

    protected SoundEvent getDeathSound() {
        return SoundEvents.WARDEN_DEATH;
    }

    // --- Persistance ---

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The key is absent when unbound, so a reloaded gardien stays unbound.
        if (oeuf != null) {
            tag.put("Oeuf", NbtUtils.writeBlockPos(oeuf));
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        NbtUtils.readBlockPos(tag, "Oeuf").ifPresent(this::garder);
        // A custom name replaces the bar's default title after loading.
        if (hasCustomName()) {
            barre.setName(getDisplayName());
        }
    }

    /** Vrai si un gardien vivant est proche et que {@code noeud} porte l'œuf. */
    public static boolean garde(Level niveau, BlockPos noeud) {
        // Any living gardien within 20 blocks counts, not only the one bound to this egg.
        return !niveau.getEntitiesOfClass(Coeur.class, new AABB(noeud).inflate(20.0),
                Entity::isAlive).isEmpty()
                && niveau.getBlockState(noeud).is(OeufsDesir.BLOC_5.get());
    }

    /** Gardé depuis la position donnée ou celle juste au-dessus. */
    public static boolean socle(Level niveau, BlockPos p) {
        return garde(niveau, p) || garde(niveau, p.above());
    }

    /** Borne à [0,1]. */
    static float lisse(float v) {
        return Mth.clamp(v, 0f, 1f);
    }
}
