package com.fentetia.hole.faune.s13;

import com.fentetia.hole.escalade.Grimpe;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate13.ChardonOrage;
import com.fentetia.hole.strate13.FoudreS13;
import com.fentetia.hole.strate13.Strate13;
import com.fentetia.hole.succes.Succes;

import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Le Gouttelin : grenouille de S13 qui se gorge d'eau de pluie dans sa bulle ventrale (0 à {@link #MAX}).
 * Elle se remplit sous la pluie ou dans l'eau et sèche ailleurs. La foudre la charge ({@link #fulgure}),
 * elle éteint les feux, arrose les chardons, fuit quand on la frappe et éclate si on la frappe de près.
 * Les joueurs peuvent puiser son eau au seau, à la bouteille ou à la gourde.
 */
public class Gouttelin extends PathfinderMob {

    static final net.minecraft.network.syncher.EntityDataAccessor<Integer> EAU_D =
            net.minecraft.network.syncher.SynchedEntityData.defineId(Gouttelin.class,
                    net.minecraft.network.syncher.EntityDataSerializers.INT);
    static final net.minecraft.network.syncher.EntityDataAccessor<Integer> FULGURE_D =
            net.minecraft.network.syncher.SynchedEntityData.defineId(Gouttelin.class,
                    net.minecraft.network.syncher.EntityDataSerializers.INT);

    public static final double PV = 14.0;
    public static final double VITESSE = 0.17;
    /** Réservoir : gouttes-pluie gorgées (0 = sec, MAX = gorgé → bulle pleine). */
    public static final int MAX = 6;
    /** Ticks pour GAGNER une goutte sous la pluie (quatre fois plus vite dans l'eau). */
    public static final int REMPLIT = 60;
    /** Ticks sec au soleil pour PERDRE une goutte (vide). */
    public static final int SECHE = 600;
    /** Durée de la charge électrique après un coup de foudre (ticks). */
    public static final int FULGURE = 2400;
    /** Rayon dans lequel les Gouttelins entendent l'alerte et bondissent à l'opposé. */
    public static final int ALERTE = 10;
    /** Rayon de recherche des feux à éteindre. */
    public static final int FEU_R = 6;

    /** Eau minimale pour ÉCLATER quand on le frappe de près. */
    public static final int ECLATE_MIN = 2;
    /** Durée de la lenteur infligée à celui qui le fait éclater (ticks). */
    public static final int LENTEUR = 100;
    /** Ticks de FUITE après un coup reçu. */
    public static final int FUITE = 80;
    /** Coût en eau pour remplir un SEAU vide (4 gorgées → seau d'eau). */
    public static final int SEAU = 4;
    /** Ticks de pause après un jet avant le suivant. */
    public static final int CRACHE_PAUSE = 25;

    /** Rayon autour d'un éclair dans lequel les Gouttelins se chargent. */
    public static final double FULGURE_R = 8.0;
    /** Portée / allonge du jet (spray court). */
    public static final double CRACHE = 3.5;
    /** Dégât électrique de l'éclatement d'un Gouttelin chargé. */
    public static final float ZAP = 3.0f;

    /** Octets : éclatement (bulle repliée), coassement d'alerte, coups de jet, étincelles d'éclair. */
    static final byte ECLATE = 75;
    static final byte COASSE = 76;
    static final byte CRACHAT = 77;
    static final byte ELECTRISE = 78;

    /** Animation des pattes (côté client). */
    public final PattesGouttelin pattes = new PattesGouttelin();

    /**
     * Client-only animation state. The eclat, crachat and eclatee timers are set by entity events.
     */
    public float bulleC, bulleCO, gorge, gorgeO;
    public int eclat, crachat, eclatee;

    /**
     * Server timers: remplit and seche accumulate ticks toward a drop, while fuite, alerte and
     * pause count down each tick.
     */
    int remplit;
    int seche;
    int fuite;
    int alerte;
    int pause;
    int verif;
    @Nullable Vec3 loinDe;

    /**
     * Counters shared by all Gouttelins, incremented on each event.
     */
    public static int gorgees, evaporees, fulgurations, alertes, eteints, arrosages, eclatements, puisages;

    public Gouttelin(EntityType<? extends Gouttelin> type, Level level) {
        super(type, level);
        this.xpReward = 2;
    }

    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder attributs() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, PV)
                .add(Attributes.MOVEMENT_SPEED, VITESSE)
                .add(Attributes.STEP_HEIGHT, 1.0)
                .add(Attributes.FOLLOW_RANGE, 16.0);
    }

    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(EAU_D, 0);
        builder.define(FULGURE_D, 0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this)); // flotte dans l'eau
        goalSelector.addGoal(1, new Fuir(this));
        goalSelector.addGoal(2, new Pompier(this));
        goalSelector.addGoal(3, new TemptGoal(this, 1.2, Ingredient.of(Strate13.GOUSSE.get()), false));
        goalSelector.addGoal(4, new Arroser(this));
        goalSelector.addGoal(5, new ChercherPluie(this));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8, 0.02f));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 6.0f));
    }

    // === CORPS ===

    public int eau() {
        return entityData.get(EAU_D);
    }

    /**
     * Every write is clamped to 0..MAX, so eau(-3) gives 0 and eau(9) gives 6. Reaching 0 always
     * clears the charge. Any path that drains the last drop therefore discharges.
     */
    public void eau(int na) {
        entityData.set(EAU_D, Mth.clamp(na, 0, MAX));
        if (eau() == 0) {
            fulgure(0); // vidée, l'éclair se décharge (sans éclat)
        }
    }

    /** Charge électrique (ticks restants ; &gt; 0 = chargé). */
    public int fulgure() {
        return entityData.get(FULGURE_D);
    }

    /** Il FULGURE s'il est CHARGÉ et pas à sec. */
    public boolean fulguree() {
        return fulgure() > 0 && eau() > 0;
    }

    void fulgure(int t) {
        entityData.set(FULGURE_D, Math.max(0, t));
    }

    public boolean fuit() {
        return fuite > 0;
    }

    /** Est-il sous la pluie (exposition de S13 dans S13, pluie ordinaire ailleurs ; toujours vrai côté client). */
    public boolean sousLaPluie() {
        // The client always gets true. The fill logic and the rain-seeking goal only use this on
        // the server.
        if (!(level() instanceof ServerLevel sl)) {
            return true;
        }
        return Strates.estS13(sl)
                ? FoudreS13.expose(sl, blockPosition())
                : sl.isRainingAt(blockPosition().above());
    }

    /** Le Gouttelin ne disparaît jamais quand on s'éloigne. */
    @Override
    public boolean removeWhenFarAway(double distSqr) {
        return false;
    }

    /** Position de la bouche, un demi-bloc devant le corps. */
    public Vec3 bouche() {
        // Degrees to radians. At yaw 0 this gives position + (0, 0.3, 0.5), half a block toward
        // +Z.
        float yrp = yBodyRot * ((float) Math.PI / 180F);
        return position().add(-Mth.sin(yrp) * 0.5, 0.3, Mth.cos(yrp) * 0.5);
    }

    // === ÉCOPE — boit par tous ses pores ===

    /**
     * Gagne de l'eau sous la pluie ou dans l'eau (x4 dans l'eau), en perd lentement au sec.
     */
    public void bulle(int ticks, boolean sousPluie, boolean aEau) {
        // Water or rain wins over drying. Switching between the two resets the other counter, so
        // partial progress is lost. aiStep calls this with 20 ticks. In rain that gives one drop
        // every 3 calls (60 ticks). In water it gives 80 per call: one drop, with 20 carried over.
        if (aEau || sousPluie) {
            seche = 0;
            remplit += aEau ? ticks * 4 : ticks;
            // The loop absorbs ticks larger than one step. At MAX the surplus is still used up, so
            // remplit stays below REMPLIT without adding water.
            while (remplit >= REMPLIT) {
                remplit -= REMPLIT;
                if (eau() < MAX) {
                    eau(eau() + 1);
                    gorgees++;
                }
            }
        } else {
            remplit = 0;
            seche += ticks;
            // Drying takes 600 ticks per drop, so 30 calls of 20 ticks. A full bubble of 6 empties
            // after 3600 ticks away from rain and water.
            while (seche >= SECHE) {
                seche -= SECHE;
                if (eau() > 0) {
                    eau(eau() - 1);
                    evaporees++;
                }
            }
        }
    }

    // === ÉLECTRICITÉ — la foudre le charge ===

    /** Il se CHARGE à la foudre (binaire : chargé ou pas, compteur réarmé). */
    public boolean electriser() {
        if (eau() <= 0) {
            return false; // un Gouttelin SEC ne charge pas
        }
        fulgurations++;
        fulgure(FULGURE);
        if (level() instanceof ServerLevel sl) {
            sl.broadcastEntityEvent(this, ELECTRISE);
            sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, getX(), getY() + 0.7, getZ(),
                    24, 0.3, 0.3, 0.3, 0.1);
            sl.playSound(null, blockPosition(), SoundEvents.BUBBLE_COLUMN_UPWARDS_INSIDE,
                    SoundSource.NEUTRAL, 1.2f, 1.6f);
            for (ServerPlayer p : sl.players()) {
                if (p.distanceTo(this) < 16.0) {
                    Succes.declencher(p, "s13_eau_fulguree");
                }
            }
        }
        return true;
    }

    /** Un éclair charge les Gouttelins vivants à portée ; renvoie combien se sont chargés. */
    public static int eclair(List<Gouttelin> nimbe, Vec3 impact) {
        int n = 0;
        for (Gouttelin g : nimbe) {
            // The box query returns a cube of side 2R, whose corners are farther than R. This
            // check keeps a true sphere. electriser() runs only for Gouttelins in range, and a dry
            // one is not counted.
            if (g.isAlive() && g.position().distanceTo(impact) <= FULGURE_R && g.electriser()) {
                n++;
            }
        }
        return n;
    }

    /** Helper serveur : charge tous les Gouttelins autour d'un impact de foudre. */
    public static int eclairAutour(ServerLevel level, Vec3 impact) {
        return eclair(level.getEntitiesOfClass(Gouttelin.class,
                AABB.ofSize(impact, FULGURE_R * 2, FULGURE_R * 2, FULGURE_R * 2)), impact);
    }

    // === ALERTE — l'effroi se répand, ils se dispersent ===

    /** Effrayé par un point : coasse et bondit à l'opposé. */
    public void alerter(Vec3 d) {
        alertes++;
        // Set to 40 so that aiStep's countdown makes a second jump when it reaches 20, i.e. 20
        // ticks after this one.
        alerte = 40;
        loinDe = d;
        if (level() instanceof ServerLevel sl) {
            sl.broadcastEntityEvent(this, COASSE);
        }
        playSound(SoundEvents.FROG_AMBIENT, 1.6f, 0.7f);
        bondLoinDe(d);
    }

    /** Alerte tous les Gouttelins vivants proches du point ; renvoie leur nombre. */
    public static int presage(List<Gouttelin> voisins, Vec3 d) {
        int n = 0;
        for (Gouttelin g : voisins) {
            // Same sphere filter as for lightning, on the ALERTE cube.
            if (g.isAlive() && g.position().distanceTo(d) <= ALERTE) {
                g.alerter(d);
                n++;
            }
        }
        return n;
    }

    /** Helper serveur : alerte les Gouttelins autour d'un point. */
    public static int presageAutour(ServerLevel level, Vec3 d) {
        return presage(level.getEntitiesOfClass(Gouttelin.class,
                AABB.ofSize(d, ALERTE * 2, ALERTE * 2, ALERTE * 2)), d);
    }

    /** Bondit du sol à l'opposé de {@code d} ; renvoie faux s'il n'est pas au sol. */
    public boolean bondLoinDe(Vec3 d) {
        if (!onGround()) {
            return false;
        }
        // Only horizontal distance counts. When it stands within 0.01 block of the point, a random
        // direction replaces the near-zero vector so normalize() gets a usable length.
        Vec3 dir = position().subtract(d).multiply(1, 0, 1);
        if (dir.lengthSqr() < 1e-4) {
            float a = random.nextFloat() * (float) Math.PI * 2f;
            dir = new Vec3(Mth.cos(a), 0, Mth.sin(a));
        }
        dir = dir.normalize();
        // Yaw uses the same convention as bouche(): atan2(-x, z) in degrees, so the body faces the
        // jump.
        setYRot((float) (Mth.atan2(-dir.x, dir.z) * (180F / (float) Math.PI)));
        yBodyRot = getYRot();
        // Fixed impulse: 0.42 horizontal, 0.48 up. hasImpulse makes the new velocity get sent.
        // Stopping navigation keeps the current path from overriding the jump.
        setDeltaMovement(dir.x * 0.42, 0.48, dir.z * 0.42);
        hasImpulse = true;
        getNavigation().stop();
        return true;
    }

    // === POMPIER & ARROSEUR ===

    /** Le bloc de feu le plus proche autour de {@code centre}. */
    @Nullable
    public static BlockPos feu(BlockGetter level, BlockPos centre, int rayon) {
        BlockPos meilleur = null;
        double d2 = Double.MAX_VALUE;
        BlockPos.MutableBlockPos cur = new BlockPos.MutableBlockPos();
        // Rows from -2 to +3 around the centre. With FEU_R 6 that is 13 × 13 × 6 = 1014 block
        // reads. On equal distance the first block in scan order wins. immutable() is needed
        // because cur is reused.
        for (int dy = -2; dy <= 3; dy++) {
            for (int dx = -rayon; dx <= rayon; dx++) {
                for (int dz = -rayon; dz <= rayon; dz++) {
                    cur.set(centre.getX() + dx, centre.getY() + dy, centre.getZ() + dz);
                    if (level.getBlockState(cur).getBlock() instanceof BaseFireBlock) {
                        double cand = cur.distSqr(centre);
                        if (cand < d2) {
                            d2 = cand;
                            meilleur = cur.immutable();
                        }
                    }
                }
            }
        }
        return meilleur;
    }

    /** L'entité en feu la plus proche (à moins de 6 blocs) dans la liste. */
    @Nullable
    public static LivingEntity enFeu(List<? extends LivingEntity> candidats, Gouttelin pompier) {
        LivingEntity meilleur = null;
        // 36 is the squared radius of 6 blocks, and the comparison is strict. The pompier itself,
        // dead and fire-immune entities are skipped.
        double d2 = 36.0;
        for (LivingEntity c : candidats) {
            if (c != pompier && c.isAlive() && c.isOnFire() && !c.fireImmune()
                    && c.distanceToSqr(pompier) < d2) {
                d2 = c.distanceToSqr(pompier);
                meilleur = c;
            }
        }
        return meilleur;
    }

    /** JET D'EAU : arc de gouttes vers {@code cible}, regarde la cible et arme la pause. */
    void jet(Vec3 cible) {
        // The pause is armed before anything else. aiStep counts it down, and both goals wait for
        // it to reach 0, giving at most one jet every 25 ticks.
        pause = CRACHE_PAUSE;
        getLookControl().setLookAt(cible);
        if (level() instanceof ServerLevel sl) {
            sl.broadcastEntityEvent(this, CRACHAT);
            Vec3 b = bouche();
            for (int i = 0; i <= 12; i++) {
                // 13 points from mouth to target, lifted on a sine arc. At i = 6, sin(π/2) = 1, so
                // the midpoint is 0.6 higher. When charged, sparks appear at i = 0, 3, 6, 9, 12.
                Vec3 p = b.lerp(cible, i / 12.0).add(0, Math.sin(Math.PI * i / 12) * 0.6, 0);
                sl.sendParticles(ParticleTypes.SPLASH, p.x, p.y, p.z, 3, 0.05, 0.05, 0.05, 0);
                if (fulguree() && i % 3 == 0) {
                    sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, p.x, p.y, p.z, 1, 0.02, 0.02, 0.02, 0);
                }
            }
            sl.sendParticles(ParticleTypes.FALLING_WATER, cible.x, cible.y + 0.3, cible.z, 12,
                    0.3, 0.2, 0.3, 0);
            sl.playSound(null, blockPosition(), SoundEvents.FROG_TONGUE, SoundSource.NEUTRAL, 1.0f, 0.8f);
        }
    }

    /** Le POMPIER : éteint un bloc de feu d'un jet (une goutte). */
    public boolean eteindre(BlockPos feu) {
        // The block is checked again at call time because the goal's target may have burned out.
        // Each success costs one drop, and the last drop also discharges.
        if (eau() <= 0 || !(level().getBlockState(feu).getBlock() instanceof BaseFireBlock)) {
            return false;
        }
        jet(Vec3.atBottomCenterOf(feu));
        level().removeBlock(feu, false);
        level().playSound(null, feu, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.8f, 1.2f);
        eau(eau() - 1);
        eteints++;
        return true;
    }

    /** Le POMPIER sur une entité en feu (un joueur éteint obtient le succès et est mouillé). */
    public boolean eteindre(LivingEntity cible) {
        if (eau() <= 0 || !cible.isOnFire()) {
            return false;
        }
        jet(cible.position().add(0, cible.getBbHeight() * 0.6, 0));
        cible.clearFire();
        cible.playSound(SoundEvents.FIRE_EXTINGUISH, 0.8f, 1.2f);
        eau(eau() - 1);
        eteints++;
        if (cible instanceof ServerPlayer sp) {
            Succes.declencher(sp, "s13_gouttelin_pompier");
            Grimpe.mouiller(sp);
        }
        return true;
    }

    /** Le chardon pas encore mûr (âge &lt; 3) le plus proche. */
    @Nullable
    public static BlockPos chardon(BlockGetter level, BlockPos centre, int rayon) {
        BlockPos meilleur = null;
        double d2 = Double.MAX_VALUE;
        BlockPos.MutableBlockPos cur = new BlockPos.MutableBlockPos();
        for (int dy = -2; dy <= 2; dy++) {
            for (int dx = -rayon; dx <= rayon; dx++) {
                for (int dz = -rayon; dz <= rayon; dz++) {
                    cur.set(centre.getX() + dx, centre.getY() + dy, centre.getZ() + dz);
                    BlockState s = level.getBlockState(cur);
                    // Only ages below 3 are picked, and arroser adds one, so a watered thistle
                    // never goes past 3.
                    if (s.is(Strate13.CHARDON.get()) && s.getValue(ChardonOrage.AGE) < 3) {
                        double cand = cur.distSqr(centre);
                        if (cand < d2) {
                            d2 = cand;
                            meilleur = cur.immutable();
                        }
                    }
                }
            }
        }
        return meilleur;
    }

    /** L'ARROSEUR : fait pousser le chardon d'un âge (une goutte). */
    public boolean arroser(BlockPos feuille) {
        BlockState s = level().getBlockState(feuille);
        if (eau() <= 0 || !s.is(Strate13.CHARDON.get()) || s.getValue(ChardonOrage.AGE) >= 3) {
            return false;
        }
        jet(Vec3.atBottomCenterOf(feuille));
        // Flag 2 sends the change to clients without updating neighbours.
        level().setBlock(feuille, s.setValue(ChardonOrage.AGE, s.getValue(ChardonOrage.AGE) + 1), 2);
        eau(eau() - 1);
        arrosages++;
        return true;
    }

    // === DÉGÂTS & ÉCLATEMENT ===

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // La foudre ne le blesse pas : elle le charge s'il ne l'est pas déjà.
        if (source.is(DamageTypeTags.IS_LIGHTNING)) {
            // Lightning never damages it. While it is still charged, further lightning leaves the
            // timer running down instead of resetting it and re-broadcasting.
            if (!level().isClientSide && fulgure() <= 0) {
                electriser();
            }
            return false;
        }
        // On the client, or when invulnerable to this source, it takes the plain path with no
        // burst and no flight.
        if (level().isClientSide || isInvulnerableTo(source)) {
            return super.hurt(source, amount);
        }
        // Frappé de près (moins de 4 blocs) directement par l'attaquant, il ÉCLATE s'il a assez d'eau.
        // Un projectile le blesse normalement, sans éclater.
        var direct = source.getDirectEntity();
        // Only a direct hit from a living attacker bursts it. Requiring the direct entity to equal
        // the source entity rules out arrows and other projectiles, whose direct entity is the
        // projectile, not its shooter.
        if (direct instanceof LivingEntity frappeur && frappeur != this && direct == source.getEntity()
                && frappeur.distanceTo(this) < 4.0 && eau() >= ECLATE_MIN) {
            // The burst runs before super.hurt and does not depend on whether the damage then
            // lands. Because it empties the water to 0, a second hit right after cannot burst it
            // again.
            eclater(frappeur);
        }

        boolean blesse = super.hurt(source, amount);
        // Flight starts only if the hit landed and it survived.
        if (blesse && isAlive()) {
            fuite = FUITE;
            var src = source.getEntity();
            // With no source entity, it flees from a random point near itself.
            loinDe = src != null ? src.position() : position().add(random.nextGaussian(), 0, random.nextGaussian());
        }
        return blesse;
    }

    /**
     * L'ÉCLATEMENT : la bulle crève. La cible est ralentie, éteinte et repoussée ; si le Gouttelin est
     * chargé, elle est aussi électrocutée. Le Gouttelin se retrouve vide et déchargé.
     */
    public void eclater(LivingEntity cible) {
        // The charge is read first because eau(0) at the end discharges. If the target is another
        // Gouttelin, the lightning damage charges it instead of hurting it.
        boolean chargé = fulguree();
        eclatements++;
        // Amplifier 1 means Slowness II, for 100 ticks.
        cible.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, LENTEUR, 1), this);
        cible.clearFire();
        Vec3 poussee = cible.position().subtract(position()).multiply(1, 0, 1);
        // If both stand at the same spot, the push goes along +X.
        poussee = poussee.lengthSqr() < 1e-6 ? new Vec3(1, 0, 0) : poussee.normalize();
        cible.push(poussee.x * 0.6, 0.2, poussee.z * 0.6);
        // Marks the target so the push is sent to its client.
        cible.hurtMarked = true;
        // LE GOUTTELIN CHARGÉ QUI ÉCLATE LIBÈRE SON ARC sur la cible.
        if (level() instanceof ServerLevel sl) {
            if (chargé) {
                cible.hurt(sl.damageSources().lightningBolt(), ZAP);
                sl.playSound(null, blockPosition(), SoundEvents.LIGHTNING_BOLT_IMPACT,
                        SoundSource.NEUTRAL, 0.5f, 2.0f);
                sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, cible.getX(), cible.getY() + 1, cible.getZ(),
                        30, 0.4, 0.6, 0.4, 0.2);
            }
            sl.broadcastEntityEvent(this, ECLATE);
            sl.sendParticles(ParticleTypes.SPLASH, getX(), getY() + 0.7, getZ(), 60,
                    0.6, 0.4, 0.6, 0.3);
            sl.sendParticles(ParticleTypes.FALLING_WATER, cible.getX(), cible.getY() + 1.2, cible.getZ(),
                    30, 0.4, 0.4, 0.4, 0);
            sl.playSound(null, blockPosition(), SoundEvents.PLAYER_SPLASH_HIGH_SPEED,
                    SoundSource.NEUTRAL, 1.0f, 1.4f);
            if (cible instanceof ServerPlayer sp) {
                Succes.declencher(sp, "s13_gouttelin_eclate");
                Grimpe.mouiller(sp);
            }
        }
        eau(0);
        fulgure(0);
    }

    // === PUISAGE À LA MAIN — seau, bouteille, gourde ; la gousse le soigne ===

    @Override
    public InteractionResult mobInteract(Player p, InteractionHand main) {
        ItemStack tenu = p.getItemInHand(main);
        // Below 4 water the bucket does nothing here and falls through to the other checks.
        if (tenu.is(Items.BUCKET) && eau() >= SEAU) {
            if (!level().isClientSide) {
                eau(eau() - SEAU);
                p.setItemInHand(main, net.minecraft.world.item.ItemUtils.createFilledResult(
                        tenu, p, new ItemStack(Items.WATER_BUCKET)));
                puise(p, SoundEvents.BUCKET_FILL);
            }
            // Success is reported on both sides, but only the server changes water and items.
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        if (tenu.is(Items.GLASS_BOTTLE) && eau() >= 1) {
            if (!level().isClientSide) {
                eau(eau() - 1);
                p.setItemInHand(main, net.minecraft.world.item.ItemUtils.createFilledResult(
                        tenu, p, PotionContents.createItemStack(Items.POTION, Potions.WATER)));
                puise(p, SoundEvents.BOTTLE_FILL);
            }
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        // PUISAGE À LA GOURDE : la gourde de pluie prend autant d'eau que possible (8 gorgées au plus).
        if (tenu.getItem() instanceof GourdePluie) {
            // The gourd holds 8 sips at most. With 6 water and a gourd at 5, it takes 3 and leaves
            // 3. PASS when the gourd is full or the frog is dry.
            int plein = Math.min(eau(), 8 - GourdePluie.gorgees(tenu));
            if (plein <= 0) {
                return InteractionResult.PASS;
            }
            if (!level().isClientSide) {
                eau(eau() - plein);
                GourdePluie.gorgees(tenu, GourdePluie.gorgees(tenu) + plein);
                puise(p, SoundEvents.BOTTLE_FILL);
            }
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        if (tenu.is(Strate13.GOUSSE.get())) {
            if (!level().isClientSide) {
                // The pod is used up and heals 4 even at full health.
                tenu.consume(1, p);
                heal(4.0f);
                playSound(SoundEvents.FROG_EAT, 1.0f, 0.8f);
                if (level() instanceof ServerLevel sl) {
                    sl.sendParticles(ParticleTypes.HEART, getX(), getY() + 0.8, getZ(), 3, 0.3, 0.2, 0.3, 0);
                }
            }
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        return super.mobInteract(p, main);
    }

    void puise(Player p, SoundEvent son) {
        puisages++;
        playSound(son, 1.0f, 1.0f);
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.SPLASH, getX(), getY() + 0.8, getZ(),
                    12, 0.25, 0.2, 0.25, 0);
        }
        if (p instanceof ServerPlayer sp) {
            Succes.declencher(sp, "s13_gouttelin_bulle");
        }
    }

    // === LOCOMOTION & ANIMATION ===

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            Vec3 dep = position().subtract(xo, yo, zo);
            // Walking animation counts as moving above 0.12 block per tick.
            pattes.maj(level(), position(), yBodyRot, dep, dep.horizontalDistance() > 0.12,
                    onGround() || isInWater());

            bulleCO = bulleC;
            gorgeO = gorge;
            // Eases 10% per tick toward the fill fraction. With 3 water the target is 0.5.
            bulleC += (eau() / (float) MAX - bulleC) * 0.1f;
            // The throat stays full while 0 < eclat < 30, otherwise it breathes between 0.02 and
            // 0.22. It eases 30% per tick. COASSE (40) and ELECTRISE (60) reach the full phase
            // after 10 and 30 ticks.
            gorge += ((eclat > 0 && eclat < 30 ? 1.0f : 0.12f + 0.1f * Mth.sin(tickCount * 0.21f))
                    - gorge) * 0.3f;
            if (eclat > 0) {
                eclat--;
            }
            if (crachat > 0) {
                crachat--;
            }
            if (eclatee > 0) {
                eclatee--;
            }

            // LA CHARGE ÉLECTRIQUE : étincelles autour quand il fulgure.
            if (fulguree() && random.nextInt(5) == 0) {
                level().addParticle(ParticleTypes.ELECTRIC_SPARK,
                        getX() + (random.nextDouble() - 0.5) * 0.6, getY() + 0.5 + random.nextDouble() * 0.5,
                        getZ() + (random.nextDouble() - 0.5) * 0.6, 0, 0.02, 0);
            }
            // Il goutte tant qu'il lui reste de l'eau.
            if (eau() > 0 && random.nextInt(18) == 0) {
                level().addParticle(ParticleTypes.DRIPPING_WATER,
                        getX() + (random.nextDouble() - 0.5) * 0.5, getY() + 0.4,
                        getZ() + (random.nextDouble() - 0.5) * 0.5, 0, 0, 0);
            }
            // Paillettes violettes quand il est chargé.
            if (fulguree() && random.nextInt(9) == 0) {
                level().addParticle(new DustParticleOptions(new Vector3f(0.72f, 0.5f, 1.0f), 0.5f),
                        getX() + (random.nextDouble() - 0.5) * 0.6, getY() + 0.5 + random.nextDouble() * 0.4,
                        getZ() + (random.nextDouble() - 0.5) * 0.6, 0, 0, 0);
            }
        }
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (level().isClientSide) {
            return;
        }
        // Fill and drying are handled once every 20 ticks, with 20 ticks credited.
        if (++verif >= 20) {
            verif = 0;
            bulle(20, sousLaPluie(), isInWater());
        }
        // The charge drops by one each server tick. FULGURE 2400 lasts 120 s at 20 ticks per
        // second.
        int fu = fulgure();
        if (fu > 0) {
            fulgure(fu - 1);
        }
        if (pause > 0) {
            pause--;
        }
        if (alerte > 0) {
            alerte--;
            if (alerte == 20 && loinDe != null) {
                bondLoinDe(loinDe); // second bond de panique
            }
        }
        if (fuite > 0) {
            fuite--;
            // Jumps again every 12 ticks while grounded. With FUITE 80, the tested values are 72,
            // 60, 48, 36, 24, 12, 0: up to 7 jumps.
            if (loinDe != null && onGround() && fuite % 12 == 0) {
                bondLoinDe(loinDe);
            }
        }
    }

    @Override
    public void handleEntityEvent(byte id) {
        // These ids must match the bytes broadcast by the server methods. Any other id goes to
        // super.
        if (id == ECLATE) {
            eclatee = 10;
            bulleC = 0;
        } else if (id == COASSE) {
            eclat = 40;
        } else if (id == CRACHAT) {
            crachat = 8;
        } else if (id == ELECTRISE) {
            eclat = 60;
        } else {
            super.handleEntityEvent(id);
        }
    }

    /** Son de pas seulement un tick sur quatre. */
    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        if (tickCount % 4 == 0) {
            playSound(SoundEvents.FROG_STEP, 0.3f, 0.8f);
        }
    }

    // === SONS & ANNONCES ===

    /** Chutes amorties : trois blocs sans dégât, puis dégâts réduits de moitié. */
    @Override
    public boolean causeFallDamage(float hauteur, float mul, DamageSource source) {
        // A 5-block fall counts as 2 blocks, with the multiplier halved.
        return super.causeFallDamage(Math.max(0.0f, hauteur - 3.0f), mul * 0.5f, source);
    }

    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.FROG_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.FROG_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.FROG_DEATH;
    }

    @Override
    public float getVoicePitch() {
        // Pitch between 0.65 and 0.80.
        return 0.65f + random.nextFloat() * 0.15f;
    }

    @Override
    public int getAmbientSoundInterval() {
        return 200;
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // Boîte de rendu élargie autour de la hitbox.
        return getBoundingBox().inflate(0.6, 0.5, 0.6);
    }

    // === PERSISTANCE ===

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("eau", eau());
        tag.putInt("fulgure", fulgure());
        tag.putBoolean("fulguree", fulguree());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Loading writes the synced value directly instead of calling eau(). A saved charge with 0
        // water is kept, though fulguree() stays false because it also requires water.
        entityData.set(EAU_D, Mth.clamp(tag.getInt("eau"), 0, MAX));
        entityData.set(FULGURE_D, Math.max(0, tag.getInt("fulgure")));
    }

    // === IA ===

    /** FUIR : après un coup reçu, s'éloigne à l'opposé de la source du coup. */
    static final class Fuir extends Goal {
        final Gouttelin g;

        Fuir(Gouttelin g) {
            this.g = g;
            setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            return g.fuite > 0 && g.loinDe != null;
        }

        @Override
        public void tick() {
            // Picks a new point only when the path is done: 6 blocks away from loinDe
            // horizontally, along +X if it stands on it.
            if (g.getNavigation().isDone() && g.loinDe != null) {
                Vec3 dir = g.position().subtract(g.loinDe).multiply(1, 0, 1);
                dir = dir.lengthSqr() < 1e-4 ? new Vec3(1, 0, 0) : dir.normalize();
                Vec3 cible = g.position().add(dir.scale(6.0));
                g.getNavigation().moveTo(cible.x, cible.y, cible.z, 1.4);
            }
        }

        @Override
        public void stop() {
            g.getNavigation().stop();
        }
    }

    /** POMPIER : une entité en feu ou un bloc de feu à portée → approcher, tirer le jet, éteindre. */
    static final class Pompier extends Goal {
        final Gouttelin g;
        @Nullable BlockPos bloc;
        @Nullable LivingEntity cible;
        int essai;
        int temps;

        Pompier(Gouttelin g) {
            this.g = g;
            setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            if (g.eau() <= 0 || g.fuite > 0) {
                return false;
            }
            // essai starts at 0, so the first call searches. After that it searches once every 10
            // calls.
            if (--essai > 0) {
                return false;
            }
            essai = 10;
            cible = enFeu(g.level().getEntitiesOfClass(LivingEntity.class,
                    g.getBoundingBox().inflate(FEU_R)), g);
            // A burning entity takes precedence. Blocks are only searched when none is found.
            bloc = cible == null ? Gouttelin.feu(g.level(), g.blockPosition(), FEU_R) : null;
            return cible != null || bloc != null;
        }

        @Override
        public boolean canContinueToUse() {
            // Gives up after 200 ticks on one target.
            if (g.eau() <= 0 || temps >= 200) {
                return false;
            }
            return cible != null ? (cible.isAlive() && cible.isOnFire())
                    : (bloc != null && g.level().getBlockState(bloc).getBlock() instanceof BaseFireBlock);
        }

        @Override
        public void start() {
            temps = 0;
        }

        @Override
        public void stop() {
            cible = null;
            bloc = null;
            g.getNavigation().stop();
        }

        @Override
        public void tick() {
            temps++;
            // bloc is non-null here whenever cible is null, as canUse and canContinueToUse require
            // one of them.
            Vec3 vise = cible != null ? cible.position() : Vec3.atBottomCenterOf(bloc);
            g.getLookControl().setLookAt(vise.x, vise.y + 0.3, vise.z);
            if (g.position().distanceTo(vise) > CRACHE) {
                // Re-paths every 20 ticks as well, to follow a moving target.
                if (g.getNavigation().isDone() || temps % 20 == 0) {
                    g.getNavigation().moveTo(vise.x, vise.y, vise.z, 1.3);
                }
                return;
            }
            g.getNavigation().stop();
            if (g.pause > 0) {
                return;
            }
            if (cible != null) {
                g.eteindre(cible);
            } else {
                g.eteindre(bloc);
            }
        }
    }

    /** ARROSEUR : un CHARDON moins mûr à portée → approcher, le pousser (jet, +1). */
    static final class Arroser extends Goal {
        final Gouttelin g;
        @Nullable BlockPos bloc;
        int essai;
        int temps;

        Arroser(Gouttelin g) {
            this.g = g;
            setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Needs 2 drops to start but keeps going down to 1. Searches are spaced 200 to 399
            // calls apart.
            if (g.eau() < 2 || g.fuite > 0) {
                return false;
            }
            if (--essai > 0) {
                return false;
            }
            essai = 200 + g.random.nextInt(200);
            bloc = Gouttelin.chardon(g.level(), g.blockPosition(), 4);
            return bloc != null;
        }

        @Override
        public boolean canContinueToUse() {
            return bloc != null && temps < 160 && g.eau() > 0;
        }

        @Override
        public void start() {
            temps = 0;
        }

        @Override
        public void tick() {
            temps++;
            Vec3 vise = Vec3.atBottomCenterOf(bloc);
            g.getLookControl().setLookAt(vise);
            // Stops 2.5 blocks away, closer than for fires.
            if (g.position().distanceTo(vise) > CRACHE - 1.0) {
                if (g.getNavigation().isDone()) {
                    g.getNavigation().moveTo(vise.x, vise.y, vise.z, 1.0);
                }
                return;
            }
            g.getNavigation().stop();
            if (g.pause <= 0) {
                g.arroser(bloc);
                // Only one watering per run. Clearing bloc ends the goal even if arroser refused.
                bloc = null;
            }
        }
    }

    /** CHERCHER LA PLUIE : au sec, va vers un point proche exposé à la pluie. */
    static final class ChercherPluie extends Goal {
        final Gouttelin g;
        @Nullable Vec3 but;
        int essai;

        ChercherPluie(Gouttelin g) {
            this.g = g;
            setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            if (g.fuite > 0) {
                return false;
            }
            if (--essai > 0) {
                return false;
            }
            essai = 100;
            // Only looks for rain once every 100 calls, and only when it is dry.
            if (g.sousLaPluie() || !(g.level() instanceof ServerLevel sl)) {
                return false;
            }
            // Jusqu'à dix points au hasard : le premier exposé à la pluie devient le but.
            for (int i = 0; i < 10; i++) {
                // Random points within 10 blocks horizontally and 4 vertically.
                Vec3 p = DefaultRandomPos.getPos(g, 10, 4);
                if (p != null && (Strates.estS13(sl) ? FoudreS13.expose(sl, BlockPos.containing(p))
                        : sl.isRainingAt(BlockPos.containing(p).above()))) {
                    but = p;
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean canContinueToUse() {
            // Ends on arrival or as soon as flight starts.
            return but != null && g.fuite <= 0 && !g.getNavigation().isDone();
        }

        @Override
        public void start() {
            g.getNavigation().moveTo(but.x, but.y, but.z, 1.1);
        }
    }
}
