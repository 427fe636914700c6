/*
 * A flying hostile mob runs its behaviour on the server from aiStep, through pilote, once per
 * tick. Each tick pilote picks one state: torpor, flight, dispersal, chase, gnawing or wandering.
 * It then writes the velocity directly, and travel only applies that velocity. The state byte is
 * synced through ETAT_D, and the client tick eases its animation values toward a target for each
 * state. Biting rusts ferrous armour, and gnawing a NoeudBE through AncresRouille eventually
 * releases it, heals the swarm and sets repu. Damage passes through facteur, and direct hits or
 * lightning start a dispersal timer.
 */
package com.fentetia.hole.faune.s13;

import com.fentetia.hole.escalade.Bivouac;
import com.fentetia.hole.pont.NoeudBE;
import com.fentetia.hole.succes.Succes;

import java.util.List;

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
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Essaim Rouille — un nuage d'acariens qui vole sous la pluie. Chasse les joueurs (plus loin s'ils portent
 * du fer), mord et rouille l'armure ferreuse, ronge les ancres, se disperse quand on le frappe ou que la
 * foudre le touche, tombe en torpeur hors de la pluie et fuit la Paratonnelle qui le mange.
 */
public class EssaimRouille extends Monster {
    public static final double PV = 24.0;
    public static final double V_ERRE = 0.1;
    public static final double V_CHASSE = 0.2;
    public static final double ACCEL = 0.025;
    public static final double ACCEL_CHASSE = 0.04;
    /**
     * Full-health mite count; acariens() scales it by health, and ronger uses acariens()/ACARIENS
     * as its rust chance.
     */
    public static final int ACARIENS = 20;
    public static final int CHASSE_R = 10;          // proie sans fer
    public static final int FER_R = 16;             // proie portant du fer
    public static final int ANCRE_R = 20;           // rayon de recherche d'une ancre à ronger
    public static final int PERDU_R = 24;           // au-delà, la proie est perdue
    public static final int FUIT_R = 5;             // rayon de détection de la Paratonnelle
    public static final int MORD_T = 20;
    public static final int RONGE_T = 8;            // ronge une fois tous les 8 ticks
    public static final int DISPERSE_T = 30;
    public static final int REPU_T = 1200;
    public static final int CHERCHE_T = 40;
    /**
     * A bite adds GORGE / 2, which is 1 by integer division, and a released anchor adds the full
     * 3.
     */
    public static final int GORGE = 3;
    public static final float MORSURE = 1.5f;
    public static final float VULNERABLE = 1.5f;
    public static final float FEU = 2.0f;
    public static final int ROUILLE_ARMURE = 4;
    public static final int FOUDRE_R = 8;
    /**
     * Used twice: as 60 ticks of dispersal and as a percentage of max health, so with 24 max
     * health lightning deals 14.4.
     */
    public static final int FOUDRE_PART = 60;
    public static final double MANGE_R = 2.2;
    public static final float MANGE = 2f;

    // États (sync → animation).
    public static final byte ERRE = 0, CHASSE = 1, RONGE = 2, DISPERSE = 3, TORPEUR = 4, FUITE = 5;
    /**
     * Synced state byte holding one of the six constants above; the client tick reads it to choose
     * animation targets.
     */
    static final EntityDataAccessor<Byte> ETAT_D =
            SynchedEntityData.defineId(EssaimRouille.class, EntityDataSerializers.BYTE);

    /**
     * Custom entity event ids sent by broadcastEntityEvent and decoded in handleEntityEvent on the
     * client.
     */
    static final byte EV_MORD = 85, EV_FOUDRE = 86, EV_RONGE = 87;

    /**
     * Static tallies, so they sum over every swarm loaded in the JVM rather than per entity.
     */
    public static int morsures, armures, rouilles, ancres, foudroyes, mangees,
            dispersions, torpeurs, refus;

    // Timers
    int mordT, disperseT, repu, cherche;
    /**
     * Incremented by bites and anchor releases; only saved and exposed through gorge(), with no
     * decrease in this class.
     */
    int gorge;                 // jauge de fer avalé
    /**
     * While positive, pilote only damps velocity and returns, so every other timer pauses too.
     */
    int figeT;
    /**
     * Cooldown between Paratonnelle bites; set to 20 so feeding costs MANGE (2 HP) per second.
     */
    int mangeT;
    /**
     * Position of the anchor being approached or gnawed; cleared when a target appears, when the
     * anchor is released or when it is no longer mangeable.
     */
    @Nullable BlockPos ancre;
    @Nullable Vec3 but;
    /**
     * Ticks since but was picked; past 160 a new goal is chosen.
     */
    int butT;
    /**
     * Set by entity events on the client and counted down in tick; mordC narrows the cloud while
     * positive.
     */
    public int mordC, foudreC;     // anim/particules client : ticks restants
    /**
     * Each field with the O suffix holds the value from before the current tick's easing step.
     */
    public float largeur = 1f, largeurO = 1f, accroche, accrocheO, pose, poseO; // pose : torpeur au sol

    public EssaimRouille(EntityType<? extends EssaimRouille> type, Level level) {
        super(type, level);
        this.xpReward = 10;
        // Gravity is off because pilote computes vertical speed itself, including the slow descent
        // in torpor.
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, PV)
                .add(Attributes.MOVEMENT_SPEED, V_CHASSE)
                .add(Attributes.FLYING_SPEED, V_CHASSE)
                .add(Attributes.ATTACK_DAMAGE, 1.5)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ETAT_D, ERRE);
    }

    @Override
    protected void registerGoals() {
        // Riposte à qui le frappe, sauf à la Paratonnelle qui le mange : il la fuit.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, Paratonnelle.class));
        // Proie : tout joueur non Reine à portée ; portée étendue s'il porte du fer.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class,
                CHASSE_R, false, false, this::proie));
    }

    // ---- État ----

    public byte etat() { return this.entityData.get(ETAT_D); }

    /**
     * Writes only on change, so calling it every tick does not mark the synced value dirty.
     */
    void etat(byte e) { if (etat() != e) this.entityData.set(ETAT_D, e); }

    // ---- Boucle IA (hors Goal) ----

    public void figer(byte etat, int ticks) {
        // Pilote does nothing but damp velocity until ticks have elapsed, so the given state stays
        // displayed.
        etat(etat);
        figeT = ticks;
    }

    /** Acariens restants, proportionnels aux PV : 20 au plein, au moins 1. */
    public int acariens() {
        // Example: at 7 of 24 health, 20 * 7 / 24 = 5.83, which rounds up to 6; at near-zero
        // health the max keeps it at 1.
        return Math.max(1, Mth.ceil(ACARIENS * this.getHealth() / this.getMaxHealth()));
    }

    public int gorge() { return gorge; }

    public void gorge(int v) { gorge = v; }

    public int repu() {
        return repu;
    }

    public void repu(int v) {
        repu = v;
    }

    @Nullable public BlockPos ancre() { return ancre; }

    public void ancre(@Nullable BlockPos b) { ancre = b; }

    public int disperse() {
        return disperseT;
    }

    /** Centre de la masse. */
    public Vec3 centre() { return position().add(0, getBbHeight() * 0.5, 0); }

    /** Pièce d'armure en fer ou en mailles ? */
    public static boolean ferreux(ItemStack st) {
        // Only ArmorItem stacks whose material is iron or chain count; empty stacks and other
        // items are rejected first.
        return !st.isEmpty() && st.getItem() instanceof ArmorItem a && (a.getMaterial().is(ArmorMaterials.IRON.unwrapKey().get())
                || a.getMaterial().is(ArmorMaterials.CHAIN.unwrapKey().get()));
    }

    static final EquipmentSlot[] ARMURE = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    /** Nombre de pièces ferreuses portées (0..4). La graisse y échappe. */
    public static int fer(LivingEntity e) {
        // When Bivouac.graisse is true the wearer counts as carrying no iron at all, so proie uses
        // the shorter radius.
        if (Bivouac.graisse(e)) return 0;
        int n = 0;
        for (EquipmentSlot s : ARMURE) n += ferreux(e.getItemBySlot(s)) ? 1 : 0;
        return n;
    }

    /** Porte-t-il la Reine Rouille dans une main ? */
    public static boolean reine(LivingEntity e) {
        return e.getMainHandItem().is(FauneS13.REINE_ROUILLE.get())
                || e.getOffhandItem().is(FauneS13.REINE_ROUILLE.get());
    }

    /** Proie : joueur ni créatif ni spectateur, sans Reine, sous la pluie, à portée. */
    public boolean proie(LivingEntity e) {
        // Each check can reject on its own; the rain test uses the player's block, not the
        // swarm's.
        if (!(e instanceof Player p)) return false;
        if (p.isCreative() || p.isSpectator()) return false;
        if (reine(p)) return false;
        if (!Fulgurophide.pluie(level(), e.blockPosition())) return false;
        // Example: a player 12 blocks away is prey with one iron piece (144 < 256) but not bare
        // (144 >= 100).
        double r = fer(e) > 0 ? FER_R : CHASSE_R;
        return e.distanceToSqr(this) < r * r;
    }

    // ---- Mord ----

    /** Mord : 1,5 dégâts ; chaque pièce ferreuse perd 4 de durabilité (sauf graisse), gorge et soigne l'essaim. */
    public int mordre(LivingEntity cible) {
        int morts = 0;
        // Pieces are counted even when graisse spares them from wear, so a greased target still
        // feeds and heals the swarm.
        for (EquipmentSlot s : ARMURE) {
            ItemStack st = cible.getItemBySlot(s);
            if (!ferreux(st)) continue;
            if (!Bivouac.graisse(cible)) st.hurtAndBreak(ROUILLE_ARMURE, cible, s);
            morts++;
        }
        // The damage uses a fixed MORSURE and ignores the ATTACK_DAMAGE attribute.
        cible.hurt(damageSources().mobAttack(this), MORSURE);
        morsures++;
        mordT = MORD_T;
        if (morts > 0) {
            armures += morts;
            gorge += GORGE / 2;
            // Heals 1 health per ferrous piece, so at most 4 per bite.
            heal(morts);
            playSound(SoundEvents.GRINDSTONE_USE, 0.6f, 1.7f);
        }
        level().broadcastEntityEvent(this, EV_MORD); // animation de morsure côté client
        return morts;
    }

    // ---- Ronge ----

    /** Ronge l'ancre ; à 100 de rouille elle lâche, l'essaim se gorge, guérit et devient repu. */
    public int ronger(ServerLevel level, NoeudBE n) {
        // Storing the old value lets the release below fire only on the call that crosses 100, not
        // on later calls.
        int avant = n.rouille;
        // Chance de rouiller : proportion d'acariens restants
        if (random.nextFloat() < acariens() / (float) ACARIENS) {
            AncresRouille.rouiller(level, n, 1);
            rouilles++;
        }
        // Pilote calls this only when tickCount % 8 == 0, so this test always passes there, and
        // the % 24 test below passes on every third call.
        if (tickCount % 4 == 0) {
            Vec3 c = Vec3.atCenterOf(n.getBlockPos());
            level.sendParticles(new DustParticleOptions(new Vector3f(0.62f, 0.30f, 0.10f), 0.9f),
                    c.x, c.y, c.z, 3, 0.25, 0.25, 0.25, 0.0);   // sable rouille
        }
        if (tickCount % 24 == 0) level.playSound(null, n.getBlockPos(),
                SoundEvents.GRINDSTONE_USE, SoundSource.HOSTILE, 0.35f, 1.9f); // grignotis
        if (n.rouille >= 100 && avant < 100) {
            AncresRouille.lacher(level, n);
            ancres++;
            gorge += GORGE;
            // Releasing an anchor restores full health and makes the swarm repu for REPU_T ticks,
            // which blocks anchor searches in pilote.
            setHealth(getMaxHealth());
            repu = REPU_T;
            ancre = null;
            etat(ERRE);
        }
        return n.rouille;
    }

    /** Foudroie tous les essaims vivants à moins de FOUDRE_R du point d'impact ; renvoie leur nombre. */
    public static int eclairAutour(ServerLevel level, Vec3 centre) {
        int touches = 0;
        // The box is a cube extending FOUDRE_R from the point; the distance test on centre() trims
        // it to a sphere, and a distance of exactly 8 still counts.
        for (EssaimRouille e : level.getEntitiesOfClass(EssaimRouille.class,
                new net.minecraft.world.phys.AABB(centre, centre).inflate(FOUDRE_R))) {
            if (e.isAlive() && !(e.centre().distanceTo(centre) > FOUDRE_R)) {
                e.foudroyer();
                touches++;
            }
        }
        return touches;
    }

    /** Foudre : étincelles côté client, disperse 3 s, 60 % des PV max. */
    public void foudroyer() {
        foudroyes++;
        disperseT = FOUDRE_PART;
        level().broadcastEntityEvent(this, EV_FOUDRE); // éclats d'étincelles
        if (level() instanceof ServerLevel sl) for (ServerPlayer p : sl.players())
            if (p.distanceTo(this) < 32) Succes.declencher(p, "s13_essaim_foudroye");
        // Calls super.hurt, which skips facteur and the dispersion counting in this class's hurt;
        // disperseT is set directly above instead.
        super.hurt(damageSources().lightningBolt(), (float) (getMaxHealth() * FOUDRE_PART / 100.0));
    }

    /** Facteur de dégâts reçus (feu/explosion 2.0, torpeur 1.5). */
    public float facteur(DamageSource src) {
        float f = 1f;
        // Factors multiply: fire damage during torpor gives 2.0 * 1.5 = 3.0.
        if (src.is(DamageTypeTags.IS_FIRE) || src.is(DamageTypeTags.IS_EXPLOSION)) f *= FEU;
        if (etat() == TORPEUR) f *= VULNERABLE;
        return f;
    }

    @Override
    public boolean hurt(DamageSource src, float amount) {
        // On the client, or against an invulnerable source, the raw amount goes straight to the
        // parent.
        if (!level().isClientSide && !this.isInvulnerableTo(src)) {
            boolean ok = super.hurt(src, amount * facteur(src));
            // Frappé directement par une entité vivante → se disperse.
            if (ok && src.getDirectEntity() instanceof LivingEntity && this.isAlive()) {
                disperseT = DISPERSE_T;
                dispersions++;
            }
            return ok;
        }
        return super.hurt(src, amount);
    }

    @Override
    public void die(DamageSource src) {
        if (!level().isClientSide && src.getEntity() instanceof ServerPlayer p)
            Succes.declencher(p, "s13_essaim_tue");
        super.die(src);
    }

    // Nuage : vol géré par le code.

    @Override
    public void travel(Vec3 v) {
        // The input vector is ignored and no drag is applied here, so velocity lasts until pilote
        // scales or replaces it.
        if (this.isControlledByLocalInstance()) this.move(MoverType.SELF, this.getDeltaMovement());
        this.calculateEntityAnimation(false);
    }

    @Override
    public boolean causeFallDamage(float d, float m, DamageSource s) {
        // Falls never hurt it, since torpor lowers it to the ground under its own control.
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean onClimbable() {
        return false;
    }

    /** Hauteur du premier sol solide sous p (16 blocs au plus), NaN sinon. */
    double sol(Vec3 p) {
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // Scans 17 cells downward from p; example: from y 70.3 with a solid block at 67, it
        // returns 68, the top face.
        for (int dy = 0; dy <= 16; dy++) {
            m.set(Mth.floor(p.x), Mth.floor(p.y) - dy, Mth.floor(p.z));
            if (!level().getBlockState(m).getCollisionShape(level(), m).isEmpty())
                return m.getY() + 1;
        }
        return Double.NaN;
    }

    /** Choisit un but d'errance libre et sous la pluie, à 4-12 m, entre 1 et 4 m au-dessus du sol. */
    void choisirBut() {
        // Up to ten random tries; a candidate must pass both Nimbodrac.libre and the rain test.
        for (int t = 0; t < 10; t++) {
            double a = random.nextDouble() * Math.PI * 2;
            double r = 4 + random.nextDouble() * 8;
            double x = getX() + Math.cos(a) * r, z = getZ() + Math.sin(a) * r;
            // Probing from 4 above the current height lets slightly higher ground be found.
            double sol = sol(new Vec3(x, getY() + 4, z));
            // With no ground within reach, the goal keeps the current height.
            double y = Double.isNaN(sol) ? getY() : sol + 1 + random.nextDouble() * 3;
            Vec3 c = new Vec3(x, y, z);
            if (Nimbodrac.libre(level(), c) && Fulgurophide.pluie(level(), BlockPos.containing(c))) {
                but = c;
                butT = 0;
                return;
            }
        }
        but = position(); // rien trouvé : erre sur place
        butT = 0;
    }

    /** La Paratonnelle vivante la plus proche à moins de 5 m, sinon null. */
    @Nullable
    Paratonnelle predateur() {
        Paratonnelle best = null;
        // 25 is FUIT_R squared; the search box grows from the bounding box, so candidates inside
        // it but more than 5 blocks away are rejected.
        double bestD = 25;
        for (Paratonnelle p : level().getEntitiesOfClass(Paratonnelle.class, getBoundingBox().inflate(FUIT_R))) {
            double d = p.distanceToSqr(this);
            if (p.isAlive() && d < bestD) {
                bestD = d;
                best = p;
            }
        }
        return best;
    }

    @Override
    public void aiStep() {
        // Pilote runs before super.aiStep so the velocity it sets is the one travel applies on
        // this tick.
        if (!level().isClientSide && !this.isNoAi()) pilote();
        super.aiStep();
    }

    /** La boucle d'états, côté serveur. */
    void pilote() {
        if (!(level() instanceof ServerLevel sl)) return;

        // Figé
        if (figeT > 0) {
            figeT--;
            this.setDeltaMovement(this.getDeltaMovement().scale(0.7));
            return;
        }
        if (mordT > 0) mordT--;
        if (disperseT > 0) disperseT--;
        if (repu > 0) repu--;

        // Rain is also checked one block up, so a swarm sitting low counts as being in rain.
        boolean pluie = Fulgurophide.pluie(sl, blockPosition()) || Fulgurophide.pluie(sl, blockPosition().above());
        Vec3 vel = getDeltaMovement();
        Vec3 ici = centre();
        Paratonnelle pred = predateur();

        // La Paratonnelle au contact mange l'essaim : elle se soigne, l'essaim perd 2 PV par seconde.
        if (mangeT > 0) mangeT--;
        // The distance is measured from 0.6 above the predator's feet to the swarm centre.
        if (pred != null && pred.position().add(0, 0.6, 0).distanceTo(ici) < MANGE_R && mangeT <= 0) {
            mangeT = 20;
            mangees++;
            pred.heal(1f);
            pred.playSound(SoundEvents.GENERIC_EAT, 0.7f, 1.6f);
            for (ServerPlayer p : sl.players())
                if (p.distanceTo(this) < 16)
                    Succes.declencher(p, "s13_essaim_paratonnelle");
            // Uses super.hurt, so the fire factor and dispersal do not apply; if the bite kills
            // the swarm, the rest of the tick is skipped.
            super.hurt(damageSources().mobAttack(pred), MANGE);
            if (!isAlive()) return;
        }
        LivingEntity cible = getTarget();
        // A target is dropped when it is dead, beyond PERDU_R, creative, spectator or holding the
        // Reine; only the Reine case adds to refus.
        if (cible != null && (!cible.isAlive() || cible.distanceTo(this) > PERDU_R
                || (cible instanceof Player p && (p.isCreative() || p.isSpectator() || reine(p))))) {
            if (cible instanceof Player p && reine(p)) refus++;
            setTarget(null);
            cible = null;
        }

        // TORPEUR hors de la pluie : freine à l'horizontale et descend doucement vers le sol.
        if (!pluie) {
            if (etat() != TORPEUR) torpeurs++;
            etat(TORPEUR);
            double sol = sol(ici);
            // Example: ground at 64 and y at 66 gives (64.05 - 66) * 0.1 = -0.195, clamped to
            // -0.04; at y 64.1 it gives -0.005. With no ground found it sinks at 0.02 per tick.
            double dy = Double.isNaN(sol) ? -0.02 : Mth.clamp((sol + 0.05 - getY()) * 0.1, -0.04, 0.01);
            this.setDeltaMovement(vel.multiply(0.6, 0, 0.6).add(0, dy, 0));
            return;
        }

        // Priorité sous la pluie : FUITE > DISPERSE > CHASSE > RONGE > ERRE
        Vec3 desir;
        if (pred != null) {
            etat(FUITE);
            // Flight is horizontal, with a goal 4 blocks away and 0.5 up; directly above the
            // predator the zero vector is replaced by +x.
            Vec3 away = ici.subtract(pred.position()).multiply(1, 0, 1);
            away = away.lengthSqr() < 1e-6 ? new Vec3(1, 0, 0) : away.normalize();
            Vec3 cap = Nimbodrac.eviter(sl, ici, ici.add(away.scale(4)).add(0, 0.5, 0));
            vel = Nimbodrac.piloter(vel, ici, cap, V_CHASSE, ACCEL_CHASSE);
        } else if (disperseT > 0) {
            etat(DISPERSE);
            // No steering during dispersal; speed decays by 15 percent per tick.
            vel = vel.scale(0.85); // inertie
        } else if (cible != null) {
            etat(CHASSE);
            ancre = null; // la proie prime
            // Aims at 55 percent of the target's height.
            Vec3 cap = Nimbodrac.eviter(sl, ici, cible.position().add(0, cible.getBbHeight() * 0.55, 0));
            vel = Nimbodrac.piloter(vel, ici, cap, V_CHASSE, ACCEL_CHASSE);
            // Contact is tested with the swarm's box grown by 0.3, and mordT limits bites to one
            // per 20 ticks.
            if (mordT <= 0 && getBoundingBox().inflate(0.3).intersects(cible.getBoundingBox()))
                mordre(cible);
        } else {
            // RONGE : cherche une ancre toutes les 40 ticks quand il n'est pas repu.
            if (ancre == null && repu <= 0 && --cherche <= 0) {
                cherche = CHERCHE_T;
                NoeudBE nb = AncresRouille.choisir(sl, ici, ANCRE_R);
                ancre = nb == null ? null : nb.getBlockPos();
            }
            NoeudBE n = ancre == null ? null : AncresRouille.noeud(sl, ancre);
            // A remembered anchor is dropped once it is not mangeable or while the swarm is repu.
            if (n != null && (!AncresRouille.mangeable(sl, n) || repu > 0)) {
                n = null;
                ancre = null; // plus rien à ronger
            }
            if (n != null) {
                Vec3 centreBloc = Vec3.atCenterOf(ancre);
                // Within 1.2 of the block centre the swarm gnaws; farther out it steers there at
                // wandering acceleration but chase speed.
                if (centreBloc.distanceTo(ici) < 1.2) {
                    etat(RONGE);
                    // Halves velocity and pulls 5 percent of the offset toward the block centre
                    // each tick.
                    vel = vel.scale(0.5).add(centreBloc.subtract(ici).scale(0.05)); // se pose, colle
                    if (tickCount % RONGE_T == 0) ronger(sl, n);
                } else {
                    etat(ERRE);
                    Vec3 cap = Nimbodrac.eviter(sl, ici, centreBloc);
                    vel = Nimbodrac.piloter(vel, ici, cap, V_CHASSE, ACCEL);
                }
            } else {
                etat(ERRE);
                // A new goal is chosen when none exists, after 160 ticks, or once within 1.5 of
                // the current one.
                if (but == null || ++butT > 160 || but.distanceTo(ici) < 1.5) choisirBut();
                desir = Nimbodrac.eviter(sl, ici, but);
                vel = Nimbodrac.piloter(vel, ici, desir, V_ERRE, ACCEL);
            }
        }

        setDeltaMovement(vel);
        if (vel.horizontalDistanceSqr() > 1e-5) {
            // Example: velocity along +z gives atan2 = 90 degrees, minus 90, so a yaw of 0, which
            // faces +z.
            float y = (float) (Mth.atan2(vel.z, vel.x) * 57.29578f) - 90f;
            setYRot(y);
            yBodyRot = y;
            yHeadRot = y;
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Everything below is visual and runs only on the client.
        if (!level().isClientSide) return;
        largeurO = largeur;
        accrocheO = accroche;
        poseO = pose;
        byte e = etat();
        // Width targets: dispersal 2.1, chase 0.85 (0.6 while biting), flight 1.3, otherwise 1.
        float cible = e == DISPERSE ? 2.1f : e == CHASSE ? (mordC > 0 ? 0.6f : 0.85f) : e == FUITE ? 1.3f : 1f;
        // Eases 12 percent of the gap each tick; from 1 toward 2.1, the first tick reaches 1.132.
        largeur += (cible - largeur) * 0.12f;
        accroche += ((e == RONGE ? 1f : 0f) - accroche) * 0.1f;
        pose += ((e == TORPEUR ? 1f : 0f) - pose) * 0.08f;
        if (mordC > 0) mordC--;
        if (foudreC > 0) foudreC--;

        // Aura particulaire : poussière rouille flottante (élargie en dispersion).
        if (random.nextInt(3) == 0) {
            Vec3 c = centre();
            double r = etat() == DISPERSE ? 1.4 : 0.7;
            level().addParticle(new DustParticleOptions(
                            new Vector3f(0.55f + random.nextFloat() * 0.15f, 0.25f, 0.08f), 0.6f),
                    c.x + (random.nextDouble() - 0.5) * r * 2, c.y + (random.nextDouble() - 0.5) * r,
                    c.z + (random.nextDouble() - 0.5) * r * 2, 0, -0.02, 0);
        }
        // The sparks last as long as foudreC, which EV_FOUDRE sets to 30 ticks.
        if (foudreC > 0 && random.nextInt(2) == 0) {
            Vec3 c = centre();
            level().addParticle(ParticleTypes.ELECTRIC_SPARK, c.x + random.nextGaussian() * 0.5,
                    c.y + random.nextGaussian() * 0.4, c.z + random.nextGaussian() * 0.5, 0, 0, 0);
        }
    }

    @Override
    public void handleEntityEvent(byte id) {
        switch (id) {
            // On EV_MORD the client narrows the cloud for 8 ticks.
            case EV_MORD -> mordC = 8;     // ~0.4 s à 20 t/s
            case EV_FOUDRE -> foudreC = 30;
            default -> super.handleEntityEvent(id);
        }
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.BEEHIVE_WORK; // bourdonnement d'acariens
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource s) {
        return SoundEvents.SILVERFISH_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SILVERFISH_DEATH;
    }

    @Override
    public float getVoicePitch() {
        return 1.3f + random.nextFloat() * 0.3f;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("gorge", gorge);
        tag.putInt("repu", repu);
        // The flag is gorge >= 3, computed from the counter when saving.
        tag.putBoolean("gorgee", gorge >= GORGE);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Only gorge and repu are restored; the other timers, the anchor and the wander goal start
        // fresh after a reload.
        gorge = tag.getInt("gorge");
        repu = tag.getInt("repu");
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // Inflated by 2 blocks on each side, so the entity stays eligible for rendering when its
        // box is just off-screen.
        return getBoundingBox().inflate(2.0);
    }

    public static List<EssaimRouille> autour(Level level, Vec3 centre, double r) {
        // A cube search with no distance trim, unlike eclairAutour.
        return level.getEntitiesOfClass(EssaimRouille.class, new AABB(centre, centre).inflate(r));
    }
}
