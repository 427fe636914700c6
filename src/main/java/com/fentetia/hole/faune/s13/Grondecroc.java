package com.fentetia.hole.faune.s13;

import com.fentetia.hole.succes.Succes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Le Grondecroc — monstre chargeur.
 *
 * Une machine d'états à minuteur {@code etat} :
 *
 *   CALME — mêlée vanilla ; rechargements (charge, rugissement).
 *   GRATTE — s'arrête et prépare la charge (seulement s'il est survolté).
 *   CHARGE — fonce en ligne droite ; percute et repousse ce qu'il touche.
 *     S'il heurte un mur, il est étourdi.
 *   SONNE — immobile, dégâts reçus ×ETOURDI_X.
 *   RUGIT — rugissement puis ONDE frontale qui repousse et ralentit.
 *
 * Hors étourdissement, les dégâts dépendent de l'angle : ×FACE de face,
 * ×DOS de dos. La foudre ne le blesse pas : elle le soigne et le survolte ;
 * un pieu proche décharge la survolte.
 */
public class Grondecroc extends Monster {

    // ───── Réglages ─────
    public static final double PV = 60.0;
    public static final double COUP = 9.0;
    public static final double VITESSE = 0.21;
    public static final double ARMURE = 10.0;
    /** Vitesse imposée pendant la CHARGE (blocs/tick). */
    public static final double CHARGE_VIT = 0.62;
    /** Dégâts + poussée du choc sur ce qu'il percute. */
    public static final double CHOC = 14.0;
    public static final double CHOC_POUSSEE = 1.6;
    /** Distances min/max à la cible pour déclencher une charge. */
    public static final double CHARGE_MIN = 5.0;
    public static final double CHARGE_LOIN = 18.0;
    /** Rayon dans lequel un éclair survolte les Grondecroc. */
    public static final int ALERTE = 32;
    /** Durée de la survolte donnée par un éclair (ticks). */
    public static final int SURVOLTE = 400;
    /** Durée de la préparation de la charge (ticks). */
    public static final int ELAN = 24;
    /** Maximum de la CHARGE (la charge s'arrête plus tôt à un mur). */
    public static final int CHARGE_T = 36;
    /** Recharge entre deux charges (ticks). */
    public static final int RECHARGE = 120;
    /** État étourdi après un mur (ticks) + multiplicateur de dégâts reçus. */
    public static final int ETOURDI = 80;
    public static final double ETOURDI_X = 2.0;
    /** Facteurs de l'angle : face au frontal / dos. */
    public static final double FACE = 0.5;
    public static final double DOS = 1.5;
    /** Onde du rugissement : portée, cône, poussée, dégâts, ralentissement. */
    public static final double RUGIR_R = 8.0;
    public static final double RUGIR_CONE = 0.45;
    public static final double RUGIR_POUSSEE = 1.3;
    public static final double RUGIR_DEGATS = 3.0;
    public static final int RUGIR_LENT = 60;
    /** Durée du rugissement (ticks) + valeur du minuteur où l'onde part. */
    public static final int RUGIR_T = 26;
    public static final int RUGIR_ONDE = 16;
    /** Recharge du rugissement. */
    public static final int RUGIR_RECHARGE = 220;
    /** Rayon de recherche d'un pieu qui le décharge. */
    public static final int PIEU_R = 4;
    /** PV rendus par un éclair (qui ne le blesse pas). */
    public static final float SOIN_FOUDRE = 10.0F;

    // Machine d'états.
    public static final int CALME = 0;
    public static final int GRATTE = 1;
    public static final int CHARGE = 2;
    public static final int SONNE = 3;
    public static final int RUGIT = 4;

    /**
     * State and survolte are synced so the client can animate them. The timers are not synced.
     */
    static final EntityDataAccessor<Integer> SURV_D =
            SynchedEntityData.defineId(Grondecroc.class, EntityDataSerializers.INT);
    static final EntityDataAccessor<Integer> ETAT_D =
            SynchedEntityData.defineId(Grondecroc.class, EntityDataSerializers.INT);

    static final byte EV_RUGIT = 90;
    static final byte EV_CHOC = 91;
    static final byte EV_SONNE = 92;
    static final byte EV_DECHARGE = 93;
    static final byte EV_SURVOLTE = 94;
    static final byte EV_GRATTE = 95;

    public final PattesGrondecroc pattes = new PattesGrondecroc();

    int minuteur;          // minuteur de l'état courant (ticks)
    int recharge;          // délai avant la prochaine CHARGE (ticks)
    int rugirR;            // délai avant le prochain rugissement (ticks)
    int verif;             // compteur pour la vérification des pieux
    Vec3 cap = new Vec3(0.0, 0.0, 1.0);

    final Set<UUID> touches = new HashSet<>(); // cibles déjà percutées par cette charge

    // Anim (client, interpolée) — mâchoire + lueur + baisse.
    public float machoire, machoireO;   // ouverture de la gueule
    public float lueur = 0.3F, lueurO = 0.3F; // lueur (plus forte survolté)
    public float baisse, baisseO;       // corps abaissé (gratte/charge) ou relevé
    public int rugitC, chocC, dechargeC;

    // Compteurs de dev / succès.
    public static int charges, chocs, sonnes, rugissements, decharges, survoltes, devies, foudres;

    public Grondecroc(EntityType<? extends Grondecroc> type, Level n) {
        super(type, n);
        this.xpReward = 20;
    }

    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, PV)
                .add(Attributes.MOVEMENT_SPEED, VITESSE)
                .add(Attributes.ATTACK_DAMAGE, COUP)
                .add(Attributes.ARMOR, ARMURE)
                .add(Attributes.ARMOR_TOUGHNESS, 4.0)
                .add(Attributes.FOLLOW_RANGE, 28.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.9)
                .add(Attributes.STEP_HEIGHT, 1.1)
                .add(Attributes.ATTACK_KNOCKBACK, 1.2);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(SURV_D, 0);
        b.define(ETAT_D, CALME);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, true));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Ne prend pour cible que les joueurs à moins de 20 blocs.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class,
                10, true, false, p -> p.distanceToSqr(this) < 400.0));
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        return getBoundingBox().inflate(2.2, 1.4, 2.2); // géométrie plus large que la taille
    }

    // ───── État derrière la machine ─────
    public int survolte() { return entityData.get(SURV_D); }

    /**
     * Negative values are stored as 0.
     */
    void survolte(int t) { entityData.set(SURV_D, Math.max(0, t)); }

    public int etat() { return entityData.get(ETAT_D); }

    void etat(int e) { entityData.set(ETAT_D, e); }

    public int minuteur() { return minuteur; }

    public int recharge() { return recharge; }

    public Vec3 cap() { return cap; }

    public Vec3 avant() { return Vec3.directionFromRotation(0.0F, yBodyRot); }

    static float lacet(Vec3 d) {
        // The factor turns atan2's radians into degrees. Subtracting 90 gives the entity yaw: cap
        // (0,0,1) gives 90 − 90 = 0, which avant() maps back to +Z.
        return (float) (Mth.atan2(d.z, d.x) * 57.2957763671875) - 90.0F;
    }

    @Override
    protected boolean isImmobile() {
        // Hors CALME, pas de déplacement piloté par l'IA.
        return super.isImmobile() || etat() != CALME;
    }

    // ───── Survolte (donnée par les éclairs) ─────
    public void survolter(int t) {
        if (survolte() <= 0 && level() instanceof ServerLevel n) {
            n.broadcastEntityEvent(this, EV_SURVOLTE);
            n.playSound(null, blockPosition(), SoundEvents.TRIDENT_THUNDER.value(),
                    SoundSource.HOSTILE, 0.6F, 1.6F);
        }
        // Math.max means a shorter new duration never cuts a longer survolte that is already
        // running. Only the change from 0 broadcasts the flash and sound.
        survolte(Math.max(survolte(), t));
        // This counts every call, including ones that only extend an existing survolte.
        survoltes++;
    }

    /** Sur la liste donnée, les Grondecroc en vie à moins de {@code ALERTE}
     * blocs du centre sont survoltés. Renvoie leur nombre. */
    public static int eclair(List<Grondecroc> l, Vec3 centre) {
        int c = 0;
        for (Grondecroc g : l) {
            // distanceTo gives a sphere of radius ALERTE, which trims the corners of the cube
            // queried in eclairAutour.
            if (g.isAlive() && g.position().distanceTo(centre) <= ALERTE) {
                g.survolter(SURVOLTE);
                c++;
            }
        }
        return c;
    }

    /** Côté serveur — survolte tous les Grondecroc autour du point de l'éclair. */
    public static int eclairAutour(ServerLevel n, Vec3 centre) {
        List<Grondecroc> l = n.getEntitiesOfClass(Grondecroc.class,
                new AABB(centre, centre).inflate(ALERTE));
        return eclair(l, centre);
    }

    /** Décharge la survolte (vers le pieu s'il est donné). Interrompt une
     * préparation ou une charge en cours et relance la recharge.
     * Renvoie false s'il n'était pas survolté. */
    public boolean decharger(@Nullable BlockPos pieu) {
        // If the mob is not survolted, nothing is sent or played.
        if (survolte() <= 0) return false;
        survolte(0);
        // SONNE and RUGIT continue. Only a prepared or running charge is cancelled.
        if (etat() == GRATTE || etat() == CHARGE) {
            etat(CALME);
            recharge = RECHARGE;
        }
        decharges++;
        if (level() instanceof ServerLevel n) {
            n.broadcastEntityEvent(this, EV_DECHARGE);
            n.playSound(null, blockPosition(), SoundEvents.LIGHTNING_BOLT_IMPACT,
                    SoundSource.HOSTILE, 0.7F, 0.6F);
            if (pieu != null) {
                Vec3 a = position().add(0, 1, 0);
                Vec3 b = Vec3.atCenterOf(pieu);
                // There are 13 points from k = 0 to 12, so both the body and the pieu get sparks.
                for (int k = 0; k <= 12; k++) {
                    Vec3 p = a.lerp(b, k / 12.0);
                    n.sendParticles(ParticleTypes.ELECTRIC_SPARK, p.x, p.y, p.z,
                            2, 0.05, 0.05, 0.05, 0.0);
                }
            }
            for (ServerPlayer j : n.players()) {
                if (j.distanceTo(this) < 16.0) {
                    Succes.declencher(j, "s13_grondecroc_decharge");
                }
            }
        }
        return true;
    }

    // ═════════════ La machine d'états ═════════════

    /** Calme → préparation de la charge ; s'arrête sur place. */
    public void gratter() {
        etat(GRATTE);
        minuteur = ELAN;
        getNavigation().stop();
        if (level() instanceof ServerLevel n) {
            n.broadcastEntityEvent(this, EV_GRATTE);
            n.playSound(null, blockPosition(), SoundEvents.RAVAGER_AMBIENT,
                    SoundSource.HOSTILE, 1.4F, 0.55F);
        }
    }

    /** Préparation finie → CHARGE dans la direction donnée (horizontale). */
    public void charger(Vec3 direction) {
        Vec3 h = new Vec3(direction.x, 0, direction.z);
        // A horizontal direction that is close to zero, such as a target straight above, falls
        // back to the current facing.
        cap = h.lengthSqr() < 1e-8 ? avant() : h.normalize();
        float l = lacet(cap);
        setYRot(l);
        yBodyRot = l;
        yHeadRot = l;
        etat(CHARGE);
        minuteur = CHARGE_T;
        touches.clear();
        charges++;
        playSound(SoundEvents.RAVAGER_ROAR, 1.6F, 0.8F);
    }

    void finCharge() {
        etat(CALME);
        recharge = RECHARGE;
        // Horizontal momentum is kept at 20% and vertical is kept in full.
        setDeltaMovement(getDeltaMovement().multiply(0.2, 1, 0.2));
    }

    /** Pendant la CHARGE : coup de tête à tout ce qui chevauche le Grondecroc.
     *  Chaque cible ne se prend qu'une fois ; un choc met fin à la charge. */
    public int percuter(List<? extends LivingEntity> l) {
        int c = 0;
        for (LivingEntity e : l) {
            if (e == this || !e.isAlive() || e instanceof Grondecroc) continue;
            // Each UUID is hit at most once per charge. charger clears the set.
            if (touches.contains(e.getUUID())) continue;
            // The candidate list comes from a 0.6 inflate, but only boxes within 0.4 of this one
            // are hit.
            if (e.getBoundingBox().intersects(getBoundingBox().inflate(0.4))) {
                touches.add(e.getUUID());
                e.hurt(damageSources().mobAttack(this), (float) CHOC);
                e.setDeltaMovement(e.getDeltaMovement().add(cap.x * CHOC_POUSSEE, 0.55, cap.z * CHOC_POUSSEE));
                e.hurtMarked = true;
                chocs++;
                c++;
            }
        }
        // Any hit ends the charge at once, and the charge cooldown then applies.
        if (c > 0 && level() instanceof ServerLevel n) {
            n.broadcastEntityEvent(this, EV_CHOC);
            n.playSound(null, blockPosition(), SoundEvents.RAVAGER_ATTACK, SoundSource.HOSTILE, 1.4F, 0.7F);
            finCharge();
        }
        return c;
    }

    /** La charge est arrêtée par le décor → ÉTOURDI (dégâts reçus ×ETOURDI_X). */
    public void sonner() {
        etat(SONNE);
        minuteur = ETOURDI;
        recharge = RECHARGE;
        sonnes++;
        // This replaces the current motion with a bounce of 0.3 back along the charge and 0.2 up.
        setDeltaMovement(-cap.x * 0.3, 0.2, -cap.z * 0.3); // recul du choc contre le mur
        if (level() instanceof ServerLevel n) {
            n.broadcastEntityEvent(this, EV_SONNE);
            n.playSound(null, blockPosition(), SoundEvents.RAVAGER_STUNNED, SoundSource.HOSTILE, 1.6F, 0.7F);
            n.playSound(null, blockPosition(), SoundEvents.ANVIL_LAND, SoundSource.HOSTILE, 0.6F, 0.5F);
            for (ServerPlayer j : n.players()) {
                if (j.distanceTo(this) < 20.0) {
                    Succes.declencher(j, "s13_grondecroc_etourdi");
                }
            }
        }
    }

    /** Place le Grondecroc dans l'état donné pour {@code duree} ticks. */
    public void figer(int etatCible, int duree) {
        etat(etatCible);
        minuteur = duree;
    }

    public boolean sonne() {
        return etat() == SONNE;
    }

    /** Lance le rugissement ; l'onde part quand le minuteur atteint RUGIR_ONDE. */
    public void rugir() {
        etat(RUGIT);
        minuteur = RUGIR_T;
        rugirR = RUGIR_RECHARGE;
        getNavigation().stop();
        if (level() instanceof ServerLevel n) {
            n.broadcastEntityEvent(this, EV_RUGIT);
            n.playSound(null, blockPosition(), SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 2.0F, 0.6F);
        }
    }

    /** Onde : tout ce qui est dans le CÔNE frontal
     * (distance {@code portee}, cône {@code cone}, à moins de 3 blocs de haut)
     * prend {@code degats}, est REPOUSSÉ (impulsion facteur 1.0→0.5 selon la
     * distance — le bord est moins poussé) et ralenti {@code lentDur} ticks.
     * Renvoie le nombre touché. Un Grondecroc source ne touche pas les autres
     * Grondecroc. */
    public static int onde(LivingEntity src, Vec3 dir, List<? extends LivingEntity> l,
                           double portee, double cone, double poussee, float degats, int lentDur) {
        Vec3 dh = new Vec3(dir.x, 0, dir.z);
        // If dir has no horizontal part, the cone is aimed along +Z.
        dh = dh.lengthSqr() < 1e-8 ? new Vec3(0, 0, 1) : dh.normalize();
        int c = 0;
        for (LivingEntity e : l) {
            if (e == src || !e.isAlive()) continue;
            // A Grondecroc's wave leaves the other Grondecroc untouched.
            if (src instanceof Grondecroc && e instanceof Grondecroc) continue;
            Vec3 d = e.position().subtract(src.position());
            Vec3 h = new Vec3(d.x, 0, d.z);
            double dist = h.length();
            // The height band is ±3 blocks measured between the feet.
            if (dist > portee || Math.abs(d.y) > 3.0) continue;
            // Tout près (≤ 0.6), l'angle est ignoré : la cible reste dans l'onde.
            if (dist > 0.6 && h.normalize().dot(dh) < cone) continue;
            // A target at the source's position cannot be normalized, so it is pushed along the
            // cone axis.
            Vec3 p = dist < 1e-3 ? dh : h.normalize();
            // The push shrinks linearly with horizontal distance. With poussee 1.3 and portee 8, a
            // target at 0 gets 1.3, at 4 gets 0.975 and at the edge gets 0.65.
            double f = poussee * (1.0 - 0.5 * dist / portee);
            if (degats > 0.0F) {
                e.hurt(src.damageSources().mobAttack(src), degats);
            }
            e.setDeltaMovement(e.getDeltaMovement().add(p.x * f, 0.35, p.z * f));
            e.hurtMarked = true;
            // Amplifier 1 is Slowness II.
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, lentDur, 1), src);
            // The achievement is given only to players hit by a Grondecroc's wave.
            if (src instanceof Grondecroc && e instanceof ServerPlayer j) {
                Succes.declencher(j, "s13_grondecroc_rugissement");
            }
            c++;
        }
        return c;
    }

    /** L'onde du rugissement avec les réglages RUGIR_* — cf. {@link #onde(LivingEntity, Vec3,
     * List, double, double, double, float, int)}. */
    public int onde(List<? extends LivingEntity> l) {
        rugissements++;
        if (level() instanceof ServerLevel n) {
            // Souffle de poussière devant la gueule.
            Vec3 a = avant();
            for (int k = 1; k <= 7; k++) {
                Vec3 p = position().add(0, 1, 0).add(a.scale(k));
                n.sendParticles(new DustParticleOptions(new Vector3f(0.7F, 0.45F, 1.0F), 1.6F),
                        p.x, p.y, p.z, 6, 0.25 * k * 0.3, 0.2 * k * 0.3, 0.25 * k * 0.3, 0.0);
            }
        }
        return onde(this, avant(), l, RUGIR_R, RUGIR_CONE, RUGIR_POUSSEE, (float) RUGIR_DEGATS, RUGIR_LENT);
    }

    /** Facteur de dégâts reçus selon l'angle (vecteur Grondecroc→source
     * contre FRONTAL) : ×0.5 de face (> 0.35), ×1.5 de dos (< −0.35), ×1
     * de côté. Étourdi → toujours ×ETOURDI_X. Source inconnue → ×1. */
    public double facteur(DamageSource s) {
        // A stun overrides the angle, so even a frontal hit is doubled: 10 damage becomes 20.
        if (sonne()) return ETOURDI_X;
        Vec3 src = s.getSourcePosition();
        if (src == null) return 1.0;
        Vec3 d = src.subtract(position());
        Vec3 h = new Vec3(d.x, 0, d.z);
        // A source straight above or below has no horizontal direction, so it counts as ×1.
        if (h.lengthSqr() < 1e-6) return 1.0;
        double c = h.normalize().dot(avant());
        // 0.35 is about 70° on either side. Inside the front sector damage is halved, inside the
        // rear sector it is ×1.5, and the two flanks in between stay at ×1.
        return c > 0.35 ? FACE : (c < -0.35 ? DOS : 1.0);
    }

    @Override
    public boolean hurt(DamageSource s, float d) {
        // Lightning always returns false. The heal and survolte happen on the server only.
        if (s.is(DamageTypeTags.IS_LIGHTNING)) {
            // La foudre ne le blesse pas : elle le soigne et le survolte.
            if (!level().isClientSide) {
                foudres++;
                heal(SOIN_FOUDRE);
                survolter(SURVOLTE);
            }
            return false;
        }
        // Skipping invulnerable sources keeps the deflect sound and counter from firing on damage
        // that will be ignored. The angle factor is applied only on the server.
        if (!level().isClientSide && !isInvulnerableTo(s)) {
            double f = facteur(s);
            // f is below 1 only for FACE, so the deflect sound plays only for frontal hits.
            if (f < 1.0) {
                devies++;
                // Son de coup dévié.
                playSound(SoundEvents.SHIELD_BLOCK, 0.9F, 0.6F);
            }
            return super.hurt(s, (float) (d * f));
        }
        return super.hurt(s, d);
    }

    @Override
    public void die(DamageSource s) {
        if (!level().isClientSide && s.getEntity() instanceof ServerPlayer j) {
            Succes.declencher(j, "s13_grondecroc_tue");
        }
        super.die(s);
    }

    // ═════════════════════════ Tick client ═════════════════════════

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide) return;

        // Animation des pattes ; en CHARGE elles courent même sans déplacement mesuré.
        Vec3 v = position().subtract(xo, yo, zo);
        int et = etat();
        // During CHARGE the legs count as running even when the measured displacement is small.
        pattes.maj(level(), position(), yBodyRot, v, et == CHARGE || v.horizontalDistance() > 0.2,
                onGround() || isInWater());

        machoireO = machoire;
        lueurO = lueur;
        baisseO = baisse;
        float mc = et == RUGIT ? 1.0F : (et == GRATTE ? 0.5F : (et == CHARGE ? 0.3F
                : (et == SONNE ? 0.6F : 0.07F + 0.05F * Mth.sin(tickCount * 0.08F))));
        // Each tick closes 35% of the gap to the target opening.
        machoire += (mc - machoire) * 0.35F;
        // The target glow is 1.0 when survolted, 0.3 otherwise, plus 0.25 in CHARGE. The 1.6 flash
        // from EV_SURVOLTE decays from there by 15% per tick.
        lueur += ((survolte() > 0 ? 1.0F : 0.3F) + (et == CHARGE ? 0.25F : 0.0F) - lueur) * 0.15F;
        float bc = (et == GRATTE || et == CHARGE) ? 1.0F
                : (et == SONNE ? -0.5F : (et == RUGIT ? -0.3F : 0.0F));
        baisse += (bc - baisse) * 0.25F;
        if (rugitC > 0) rugitC--;
        if (chocC > 0) chocC--;
        if (dechargeC > 0) dechargeC--;

        // Survolte : étincelles autour du corps.
        if (survolte() > 0 && random.nextInt(3) == 0) {
            level().addParticle(ParticleTypes.ELECTRIC_SPARK,
                    getX() + (random.nextDouble() - 0.5) * 1.4,
                    getY() + 0.8 + random.nextDouble() * 0.8,
                    getZ() + (random.nextDouble() - 0.5) * 1.4, 0, 0.03, 0);
        }
        // GRATTE : poussière devant lui (il prépare la charge)
        if (et == GRATTE && random.nextInt(2) == 0) {
            Vec3 a = avant();
            level().addParticle(ParticleTypes.CLOUD,
                    getX() + a.x * 0.9, getY() + 0.1, getZ() + a.z * 0.9,
                    -a.x * 0.08, 0.03, -a.z * 0.08);
        }
        // SONNE : étoiles qui tournent au-dessus de la tête
        if (et == SONNE && tickCount % 4 == 0) {
            // The angle advances 0.3 per tick, and one crit appears every 4 ticks, so about 1.2
            // radians apart.
            double a = tickCount * 0.3;
            level().addParticle(ParticleTypes.CRIT,
                    getX() + Math.cos(a) * 0.5, getY() + 1.7, getZ() + Math.sin(a) * 0.5, 0, 0, 0);
        }
    }

    // ═════════════════════════ La logique (serveur) ═════════════════════════

    @Override
    public void aiStep() {
        if (!level().isClientSide) {
            int et = etat();
            Vec3 m = getDeltaMovement();
            if (et == CHARGE) {
                // Horizontal speed is set before super.aiStep on every tick, so the movement step
                // uses this velocity and the charge stays straight. y is kept so gravity still
                // applies.
                setDeltaMovement(cap.x * CHARGE_VIT, m.y, cap.z * CHARGE_VIT);
                float l = lacet(cap);
                setYRot(l);
                yBodyRot = l;
                yHeadRot = l;
            } else if (et != CALME) {
                // GRATTE, SONNE and RUGIT lose half their horizontal speed each tick, so leftover
                // knockback dies out quickly.
                setDeltaMovement(m.x * 0.5, m.y, m.z * 0.5); // transitions amorties
            }
        }
        super.aiStep(); // mêlée vanilla en CALME, knockback, gravité
        if (level().isClientSide) return;

        if (survolte() > 0) {
            survolte(survolte() - 1);
        }
        // Décharge par un pieu proche (toutes les 10 ticks)
        if (++verif >= 10) {
            verif = 0;
            if (survolte() > 0 && level() instanceof ServerLevel n) {
                Optional<BlockPos> pieu = FauneS13.pieu(n, blockPosition(), PIEU_R);
                pieu.ifPresent(this::decharger);
            }
        }

        LivingEntity c = getTarget();
        // etat() is read again because the pieu check above may have just discharged the mob and
        // cancelled GRATTE or CHARGE.
        switch (etat()) {
            case GRATTE -> {
                // Reste sur place et se tourne vers sa cible ; charge quand le minuteur s'achève.
                if (c != null) {
                    getLookControl().setLookAt(c, 30.0F, 30.0F);
                    Vec3 d = c.position().subtract(position());
                    float l = lacet(d);
                    // The mob turns at most 12° per tick while preparing.
                    setYRot(Mth.approachDegrees(getYRot(), l, 12.0F));
                    yBodyRot = getYRot();
                    yHeadRot = getYRot();
                }
                if (--minuteur <= 0) {
                    // If the target is lost, the charge goes along the current facing.
                    charger(c != null ? c.position().subtract(position()) : avant());
                }
            }
            case CHARGE -> {
                percuter(level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(0.6)));
                // percuter may already have called finCharge. Checking again here keeps that tick
                // from also stunning or counting down a charge that has ended.
                if (etat() == CHARGE) { // pas déjà arrêté par le choc
                    // Un mur heurté dès le premier tick de charge n'étourdit pas.
                    if (horizontalCollision && --minuteur < CHARGE_T - 1) {
                        sonner();
                    } else if (!horizontalCollision && --minuteur <= 0) {
                        finCharge();
                    }
                }
            }
            case SONNE -> {
                // The stun lasts ETOURDI (80) ticks. Because sonner also set recharge, another
                // RECHARGE (120) CALME ticks must pass before a new charge.
                if (--minuteur <= 0) {
                    etat(CALME);
                }
            }
            case RUGIT -> {
                if (c != null) {
                    getLookControl().setLookAt(c, 30.0F, 30.0F);
                }
                // This is an equality test, so the wave fires only once: 26 → 16 on the tenth tick
                // of the roar. If figer sets RUGIT with a timer already below RUGIR_ONDE, the wave
                // never fires.
                if (--minuteur == RUGIR_ONDE) { // l'onde part
                    // The query box (RUGIR_R wide, 3 high) matches the limits onde applies, so
                    // nothing it could hit is left out.
                    onde(level().getEntitiesOfClass(LivingEntity.class,
                            getBoundingBox().inflate(RUGIR_R, 3.0, RUGIR_R)));
                }
                if (minuteur <= 0) {
                    etat(CALME);
                }
            }
            default -> { // CALME
                // Both cooldowns count down only in CALME. Time spent preparing, charging, stunned
                // or roaring does not reduce them.
                if (recharge > 0) recharge--;
                if (rugirR > 0) rugirR--;
                if (c == null || !c.isAlive()
                        || (c instanceof Player p && (p.isCreative() || p.isSpectator()))) {
                    return;
                }
                double d = distanceTo(c);
                // Charge : seulement survolté, au sol, à distance moyenne et en vue.
                if (survolte() > 0 && recharge <= 0 && onGround()
                        && d >= CHARGE_MIN && d <= CHARGE_LOIN && hasLineOfSight(c)) {
                    gratter();
                    return;
                }
                // Rugissement à courte portée.
                if (rugirR <= 0 && d <= 6.0 && hasLineOfSight(c)) {
                    rugir();
                }
            }
        }
    }

    @Override
    public void handleEntityEvent(byte b) {
        if (b == EV_RUGIT) {
            rugitC = 30;
        } else if (b == EV_CHOC) {
            chocC = 10;
        } else if (b == EV_DECHARGE) {
            dechargeC = 20;
            lueur = 0.0F; // la lueur s'éteint d'un coup
        } else if (b == EV_SURVOLTE) {
            lueur = 1.6F; // flash de lueur
        } else if (b != EV_SONNE && b != EV_GRATTE) {
            super.handleEntityEvent(b);
        }
    }

    @Override
    protected SoundEvent getAmbientSound() { return SoundEvents.RAVAGER_AMBIENT; }

    @Override
    protected SoundEvent getHurtSound(DamageSource s) { return SoundEvents.RAVAGER_HURT; }

    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.RAVAGER_DEATH; }

    @Override
    protected void playStepSound(BlockPos p, BlockState b) {
        // Pas lourd.
        playSound(SoundEvents.RAVAGER_STEP, 0.6F, 0.8F);
    }

    @Override
    public float getVoicePitch() {
        return 0.75F + random.nextFloat() * 0.1F; // voix grave
    }

    // ───── Persistance ─────
    @Override
    public void addAdditionalSaveData(CompoundTag t) {
        super.addAdditionalSaveData(t);
        t.putInt("survolteT", survolte());
        t.putBoolean("survolte", survolte() > 0);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag t) {
        super.readAdditionalSaveData(t);
        // Only the survolte timer is restored. The state, timers and cap start from their defaults
        // on load.
        survolte(t.getInt("survolteT"));
    }

    // ───── Requêtes ─────
    /** Grondecroc en vie dans le rayon autour d'un point. */
    public static List<Grondecroc> autour(Level n, Vec3 ou, double r) {
        // The predicate trims the cube query to a sphere of radius r.
        return new ArrayList<>(n.getEntitiesOfClass(Grondecroc.class,
                new AABB(ou, ou).inflate(r), g -> g.isAlive() && g.distanceToSqr(ou) <= r * r));
    }
}
