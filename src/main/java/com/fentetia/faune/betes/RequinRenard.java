/*
 * Runs a server-side state machine for a water mob that cruises, hunts schooling fish, brakes,
 * strikes with a cone-shaped wave, bites, and now and then leaps from the water. Each server tick
 * aiStep calls penser, which dispatches on phase; phase and the tick counter etape then set
 * travel's speed and depth steering. publierAnim copies them into two synced bytes, which the
 * client turns into interpolated brake, slap and spin values in tick. The target lives in cible,
 * and interdit is checked again before every hit. Damage from a living attacker marks it as
 * provoking for 200 ticks, which widens the chase limits for players.
 */
package com.fentetia.faune.betes;

import com.fentetia.faune.butin.ButinOrque;

import java.util.function.Predicate;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cod;
import net.minecraft.world.entity.animal.Pufferfish;
import net.minecraft.world.entity.animal.Salmon;
import net.minecraft.world.entity.animal.Squid;
import net.minecraft.world.entity.animal.TropicalFish;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Requin renard : freine, frappe d'une onde de queue, puis mord la proie. */
public class RequinRenard extends WaterAnimal {
    /**
     * Visual pose code sent to clients; it is derived from phase but is not the same value.
     */
    private static final EntityDataAccessor<Byte> ANIM =
            SynchedEntityData.defineId(RequinRenard.class, EntityDataSerializers.BYTE);
    /**
     * The current etape, clamped to 0..40 so it fits in a byte, used by the client to time each
     * pose.
     */
    private static final EntityDataAccessor<Byte> ETAPE_ANIM =
            SynchedEntityData.defineId(RequinRenard.class, EntityDataSerializers.BYTE);

    /**
     * Phases of the state machine. Counted in calls to penser, FREIN lasts 11 ticks, CLAQUE 16,
     * COLLECTE 17, and SAUT at most 29.
     */
    private static final byte CROISIERE = 0, CHASSE = 1, FREIN = 2, CLAQUE = 3, COLLECTE = 4, SAUT = 5;
    /**
     * CROISIERE, CHASSE and COLLECTE all publish ANIM_REPOS.
     */
    private static final byte ANIM_REPOS = 0, ANIM_FREIN = 1, ANIM_CLAQUE = 2, ANIM_SAUT = 3;

    /**
     * Serves both as the distance that triggers the whip and as the wave's reach measured from the
     * snout.
     */
    private static final double PORTEE = 4.5;
    /**
     * Set when FREIN starts and counted down in aiStep, so it outlasts the 44-tick brake, slap and
     * collect sequence.
     */
    private static final int REPOS_FOUET = 140;
    private static final float DEGATS_ONDE = 16.0F, DEGATS_MORSURE = 12.0F;

    /**
     * Client-side values; each *O copy keeps the previous tick for interpolation between ticks.
     */
    private final AnimationNage animation = new AnimationNage(0.14F, 0.22F);
    private float freinVisuel, freinVisuelO, claqueVisuel, claqueVisuelO;
    private float vrilleVisuel, vrilleVisuelO;

    /**
     * memoireEau gives up to 10 ticks of swim steering after leaving water. ondeFaite and mordu
     * allow one wave per CLAQUE and one bite per COLLECTE. aQuitteLeau records that a leap has
     * cleared the water.
     */
    private byte phase = CROISIERE;
    private int etape, reposFouet, memoireEau, prochainCap = 20, prochainSaut = 180;
    private int chasseDepuis, provoqueJusqua;
    private boolean ondeFaite, mordu, aQuitteLeau;
    private float capVise;
    /**
     * NaN means no depth has been chosen yet; travel seeds it with the current Y.
     */
    private double profondeurVisee = Double.NaN;
    private LivingEntity cible;

    public RequinRenard(EntityType<? extends RequinRenard> type, Level level) {
        super(type, level);
    }

    /**
     * travel divides MOVEMENT_SPEED by 1.25, so this base value yields a multiplier of exactly 1.
     */
    public static AttributeSupplier.Builder attributs() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 70.0)
                .add(Attributes.MOVEMENT_SPEED, 1.25)
                .add(Attributes.ATTACK_DAMAGE, 12.0)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.55);
    }

    public AnimationNage animation() { return animation; }
    /**
     * partiel is the partial tick; 0 gives the previous tick's value and 1 the current one.
     */
    public float frein(float partiel) { return Mth.lerp(partiel, freinVisuelO, freinVisuel); }
    public float claque(float partiel) { return Mth.lerp(partiel, claqueVisuelO, claqueVisuel); }
    public float vrille(float partiel) { return Mth.lerp(partiel, vrilleVisuelO, vrilleVisuel); }

    @Override public int getMaxHeadYRot() { return 110; }
    @Override public int getMaxAirSupply() { return 4200; }
    @Override public boolean isPushedByFluid() { return false; }
    public boolean canBeLeashed() { return false; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The defaults match the cruising state before the server publishes anything.
        builder.define(ANIM, ANIM_REPOS).define(ETAPE_ANIM, (byte) 0);
    }

    /**
     * No goals are registered; penser drives all behaviour.
     */
    @Override
    protected void registerGoals() {}

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            animation.avancer(this);
            byte anim = entityData.get(ANIM);
            float moment = entityData.get(ETAPE_ANIM);
            // The old values are saved before recomputing, so frein, claque and vrille interpolate
            // across the change.
            freinVisuelO = freinVisuel;
            claqueVisuelO = claqueVisuel;
            vrilleVisuelO = vrilleVisuel;
            // Ramps over the first steps: moment 0 gives 0.25, 1 gives 0.5, 2 gives 0.75, and 3 or
            // more gives 1.
            freinVisuel = anim == ANIM_FREIN ? Mth.clamp((moment + 1.0F) / 4.0F, 0.0F, 1.0F) : 0.0F;
            // One half sine over the slap: moment 8 gives sin(8/15·π) ≈ 0.99, and 15 returns to 0.
            claqueVisuel = anim == ANIM_CLAQUE ? Mth.sin(moment / 15.0F * Mth.PI) : 0.0F;
            vrilleVisuel = anim == ANIM_SAUT ? 1.0F : 0.0F;
        }
    }

    @Override
    public void aiStep() {
        // Refreshed every tick in water, so the grace period counts from the last wet tick.
        if (isInWater()) memoireEau = 10;
        else if (memoireEau > 0) memoireEau--;
        if (!level().isClientSide) {
            if (reposFouet > 0) reposFouet--;
            // penser needs effective AI, but the animation is still published so clients stay in
            // sync.
            if (isEffectiveAi()) penser();
            publierAnim();
        }
        super.aiStep();
        // Body and head are forced to the yaw, so turning with setYRot alone orients the whole
        // model.
        yBodyRot = getYRot();
        yHeadRot = getYRot();
    }

    @Override
    public void travel(Vec3 demande) {
        // When ButinOrque.intercepte returns true, this method moves nothing at all this tick.
        if (ButinOrque.intercepte(this)) return;
        if (!isEffectiveAi()) { super.travel(demande); return; }
        if (phase == SAUT) { arc(); return; }
        // Once out of water past the grace period, vanilla travel (gravity, ground movement) takes
        // over.
        if (!isInWater() && memoireEau <= 0) { super.travel(demande); return; }

        float cap = getYRot() * Mth.DEG_TO_RAD;
        // A ratio to the base speed; with the base value of 1.25 it is 1.0.
        double vitesse = getAttributeValue(Attributes.MOVEMENT_SPEED) / 1.25;
        double allure = switch (phase) {
            case CHASSE -> 0.28;
            // FREIN lunges for its first 5 ticks, then nearly stops so the slap lands in place.
            case FREIN -> etape < 5 ? 0.46 : 0.069;
            case CLAQUE -> 0.02;
            case COLLECTE -> 0.34;
            default -> 0.18;
        };
        allure *= vitesse;
        if (Double.isNaN(profondeurVisee)) profondeurVisee = getY();
        // Proportional depth steering: a target 2 blocks above gives 0.28, clamped to 0.18; one
        // 0.5 below gives -0.07.
        double montee = Mth.clamp((profondeurVisee - getY()) * 0.14, -0.18, 0.18);
        if (phase == FREIN && etape >= 5) montee *= 0.15;
        // Velocity is replaced every tick, so outside impulses do not carry over while swimming.
        setDeltaMovement(-Mth.sin(cap) * allure, montee, Mth.cos(cap) * allure);
        move(MoverType.SELF, getDeltaMovement());
        calculateEntityAnimation(false);
    }

    /**
     * Ballistic flight for SAUT, with more drag and weaker gravity while still in water.
     */
    private void arc() {
        if (!isInWater()) aQuitteLeau = true;
        // Touching water again after having left it ends the leap.
        if (aQuitteLeau && isInWater()) { poserCroisiere(); return; }
        Vec3 v = getDeltaMovement();
        double frottement = isInWater() ? 0.94 : 0.985;
        double pesanteur = isInWater() ? 0.012 : 0.055;
        setDeltaMovement(v.x * frottement, v.y - pesanteur, v.z * frottement);
        move(MoverType.SELF, getDeltaMovement());
        calculateEntityAnimation(false);
    }

    private void penser() {
        // Drops a target that has become forbidden or has died. The phase resets only while
        // chasing, so a running strike sequence finishes.
        if (cible != null && interdit(cible)) { cible = null; if (phase == CHASSE) phase = CROISIERE; }
        if (cible != null && !cible.isAlive() && phase == CHASSE) { cible = null; phase = CROISIERE; }
        switch (phase) {
            case CROISIERE -> croiser();
            case CHASSE -> chasser();
            case FREIN -> freiner();
            case CLAQUE -> claquer();
            case COLLECTE -> collecter();
            case SAUT -> voler();
        }
    }

    /**
     * Runs every server tick after penser, so clients see the phase reached in this tick.
     */
    private void publierAnim() {
        byte anim = switch (phase) {
            case FREIN -> ANIM_FREIN;
            case CLAQUE -> ANIM_CLAQUE;
            case SAUT -> ANIM_SAUT;
            default -> ANIM_REPOS;
        };
        entityData.set(ANIM, anim);
        entityData.set(ETAPE_ANIM, (byte) Mth.clamp(etape, 0, 40));
    }

    private void croiser() {
        // A nearby player takes priority over schools, leaps and wandering.
        Player tropPres = joueurDans(PORTEE);
        if (tropPres != null) {
            // Joueur trop près : fouet si le repos est écoulé, sinon on s'en détourne.
            if (reposFouet <= 0) { cible = tropPres; entrerFrein(); }
            else { capVise = capVers(tropPres.getX(), tropPres.getZ()) + 180.0F; appliquerCap(6.0F); }
            return;
        }
        // Searches every 10 ticks; it may switch to CHASSE or FREIN, hence the phase check after
        // it.
        if (tickCount % 10 == 0) chercherBanc();
        if (phase != CROISIERE) return;
        // On the first tick travel has not yet set a depth, so the current heading is kept rather
        // than the default of 0.
        if (Double.isNaN(profondeurVisee)) capVise = getYRot();
        if (--prochainCap <= 0) {
            // A new heading every 45..104 ticks, within ±35° of the current one. Depth is drawn
            // 8..17 below sea level and kept between 3 above the floor and 3 below sea level; sea
            // 63 with a draw of 4 gives 51, raised to 53 over a floor at 50.
            prochainCap = 45 + random.nextInt(60);
            capVise = getYRot() + (random.nextFloat() - 0.5F) * 70.0F;
            int mer = level().getSeaLevel();
            int fond = plancher();
            profondeurVisee = Mth.clamp(mer - 8.0 - random.nextInt(10), fond + 3.0, mer - 3.0);
        }
        appliquerCap(3.2F);
        // The leap timer restarts even when the leap is refused, so a missed chance waits 200..419
        // ticks more.
        if (--prochainSaut <= 0) {
            prochainSaut = 200 + random.nextInt(220);
            if (presDeLaSurface() && joueurDans(8.0) == null) bondir();
        }
    }

    /**
     * Finds the nearest prey within 26 blocks horizontally; a swimming player near that school is
     * preferred as the target.
     */
    private void chercherBanc() {
        LivingEntity proie = plusProche(26.0, this::estProie);
        if (proie == null) return;
        Player dansLeBanc = joueurDansLeBanc(proie);
        cible = dansLeBanc != null ? dansLeBanc : proie;
        phase = CHASSE;
        etape = 0;
        chasseDepuis = 0;
        // A player already within reach is whipped at once instead of chased.
        if (cible instanceof Player && distanceTo(cible) <= PORTEE && reposFouet <= 0) entrerFrein();
    }

    private void chasser() {
        LivingEntity proie = cible;
        if (proie == null || interdit(proie) || !proie.isAlive()) { poserCroisiere(); return; }

        if (proie instanceof Player joueur && (joueur.isCreative() || joueur.isSpectator())) {
            poserCroisiere();
            return;
        }
        if (!EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(proie)) { poserCroisiere(); return; }
        // Every 5 ticks, checks whether a player has joined the school being chased.
        if (!(proie instanceof Player) && tickCount % 5 == 0) {
            Player dansLeBanc = joueurDansLeBanc(proie);
            if (dansLeBanc != null) { proie = dansLeBanc; cible = dansLeBanc; }
        }
        boolean provoque = proie instanceof Player && tickCount < provoqueJusqua;
        chasseDepuis++;
        // Provoked chases last up to 300 ticks and 40 blocks; otherwise the limits are 220 ticks
        // and 30 blocks.
        double abandon = provoque ? 40.0 : 30.0;
        if (chasseDepuis > (provoque ? 300 : 220) || distanceTo(proie) > abandon) { poserCroisiere(); return; }
        // Un joueur qui n'a pas provoqué le requin n'est pas suivi au-delà de 16 blocs.
        if (proie instanceof Player && !provoque && distanceTo(proie) > 16.0) { poserCroisiere(); return; }

        capVise = capVers(proie.getX(), proie.getZ());
        // Aims slightly above the prey's feet so the shark swims at its level.
        profondeurVisee = proie.getY() + 0.2;
        appliquerCap(9.0F);
        // Fouet en recharge : on s'écarte du joueur proche au lieu de le frôler.
        if (proie instanceof Player && !provoque && reposFouet > 0 && distanceTo(proie) <= PORTEE) {
            capVise = capVers(proie.getX(), proie.getZ()) + 180.0F;
            appliquerCap(8.0F);
            return;
        }
        // An unprovoked player farther than PORTEE is chased only while at least 3 prey are within
        // 8 blocks of the shark.
        if (proie instanceof Player && !provoque && distanceTo(proie) > PORTEE && bancAutour() < 3) {
            poserCroisiere();
            return;
        }
        // Only here, and in chercherBanc and hurt, does the cooldown gate entry into the strike.
        if (reposFouet <= 0 && distanceTo(proie) <= PORTEE) entrerFrein();
    }

    /**
     * Turns hard (14° per tick) toward the target during the lunge.
     */
    private void freiner() {
        viserCible(14.0F);
        if (++etape >= 11) { phase = CLAQUE; etape = 0; ondeFaite = false; }
    }

    private void claquer() {
        viserCible(8.0F);
        // The wave fires on the ninth CLAQUE tick, matching the middle of the client's slap arc.
        if (etape == 8 && !ondeFaite) { onde(); ondeFaite = true; }
        if (++etape >= 16) { phase = COLLECTE; etape = 0; mordu = false; }
    }

    private void collecter() {
        LivingEntity proie = cible;
        if (proie != null && !interdit(proie)) {
            capVise = capVers(proie.getX(), proie.getZ());
            profondeurVisee = proie.getY() + 0.15;
            appliquerCap(12.0F);
            // The bite needs the target within 3.1 blocks, closer than the wave's reach.
            if (!mordu && proie.isAlive() && distanceTo(proie) < 3.1) { mordre(proie); mordu = true; }
        }
        if (++etape > 16) {
            // La chasse ne reprend que sur une proie non joueur encore proche.
            if (cible != null && cible.isAlive() && !interdit(cible) && !(cible instanceof Player) && distanceTo(cible) < 24.0) {
                phase = CHASSE;
                chasseDepuis = 0;
                etape = 0;
            } else {
                poserCroisiere();
            }
        }
    }

    private void voler() {
        // Ends the leap after 29 ticks or on landing back in water, whichever comes first.
        if (++etape > 28 || (aQuitteLeau && isInWater())) poserCroisiere();
    }

    /**
     * Starts the 140-tick cooldown at the start of the sequence, so the next whip is possible
     * about 96 ticks after COLLECTE ends.
     */
    private void entrerFrein() {
        if (cible != null && interdit(cible)) { cible = null; phase = CROISIERE; return; }
        if (cible instanceof Player joueur && (joueur.isCreative() || joueur.isSpectator())) {
            cible = null;
            phase = CROISIERE;
            return;
        }
        phase = FREIN;
        etape = 0;
        reposFouet = REPOS_FOUET;
        ondeFaite = false;
    }

    /**
     * Pushes the leap timer to at least 160, so a leap never follows a chase right away.
     */
    private void poserCroisiere() {
        cible = null;
        phase = CROISIERE;
        etape = 0;
        aQuitteLeau = false;
        prochainSaut = Math.max(prochainSaut, 160);
    }

    private void bondir() {
        float cap = getYRot() * Mth.DEG_TO_RAD;
        // Launch: 0.48 forward and 0.78 up; arc then applies drag and gravity.
        setDeltaMovement(-Mth.sin(cap) * 0.48, 0.78, Mth.cos(cap) * 0.48);
        phase = SAUT;
        etape = 0;
        aQuitteLeau = false;
        playSound(SoundEvents.DOLPHIN_JUMP, 0.7F, 0.8F);
    }

    /** Onde de choc en cône devant le museau. */
    private void onde() {
        Vec3 avant = avant();
        // The snout point lies 1.8 blocks ahead of the position, at foot height.
        Vec3 museau = position().add(avant.scale(1.8));
        if (level() instanceof ServerLevel serveur) bulles(serveur, museau, avant);
        playSound(SoundEvents.GENERIC_EXPLODE.value(), 0.9F, 1.8F);
        playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 1.0F, 0.7F);

        // The box only gathers candidates; toucherOnde applies the exact distance and cone.
        AABB zone = new AABB(museau, museau).inflate(4.5);
        for (LivingEntity vivant : level().getEntitiesOfClass(LivingEntity.class, zone,
                v -> v != this && v.isAlive() && !(v instanceof ArmorStand))) {
            toucherOnde(vivant, museau, avant);
        }
    }

    private void toucherOnde(LivingEntity vivant, Vec3 museau, Vec3 avant) {
        if (interdit(vivant) || estRequin(vivant)) return;
        if (!EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(vivant)) return;
        if (vivant instanceof Player joueur && (joueur.isCreative() || joueur.isSpectator())) return;
        Vec3 vers = vivant.getEyePosition().subtract(museau);
        double distance = vers.length();
        if (distance > PORTEE || distance < 0.05) return;
        // The unit direction to the eyes must be within about 65° of forward (cos 65° ≈ 0.42); the
        // vertical offset counts, so targets well above or below fail.
        if (vers.scale(1.0 / distance).dot(avant) < 0.42) return;

        // Small fish take at least their health plus 8: with 12 health that is max(16, 20) = 20.
        float degats = petit(vivant) ? Math.max(DEGATS_ONDE, vivant.getHealth() + 8.0F) : DEGATS_ONDE;
        boolean touche = vivant.hurt(damageSources().mobAttack(this), degats);
        // No knockback or effects unless the damage landed.
        if (!touche || interdit(vivant)) return;

        // Horizontal push of 0.7 along the snout-to-eye direction, with a fixed lift of 0.28.
        // hurtMarked makes the server send the new velocity to the client.
        Vec3 poussee = vers.scale(0.7 / distance);
        vivant.setDeltaMovement(poussee.x, 0.28, poussee.z);
        vivant.hurtMarked = true;
        vivant.hasImpulse = true;
        // Les cibles plus grosses qui survivent sont étourdies.
        if (vivant.isAlive() && !petit(vivant) && !interdit(vivant)) {
            if (vivant instanceof Player autreJoueur && (autreJoueur.isCreative() || autreJoueur.isSpectator())) return;
            // Amplifier 5 is Slowness VI, for 60 ticks (3 seconds).
            vivant.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 5));
            vivant.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 60, 0));
            vivant.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, 0));
        }
    }

    /**
     * 17 rays from -52° to +52° around the yaw, with radii growing from 1.2 at the centre to 2.64
     * at the edges.
     */
    private void bulles(ServerLevel serveur, Vec3 museau, Vec3 avant) {
        float cap = getYRot();
        for (int i = -8; i <= 8; i++) {
            float angle = (cap + i * 6.5F) * Mth.DEG_TO_RAD;
            double x = museau.x - Mth.sin(angle) * (1.2 + Math.abs(i) * 0.18);
            double z = museau.z + Mth.cos(angle) * (1.2 + Math.abs(i) * 0.18);
            serveur.sendParticles(ParticleTypes.BUBBLE_POP, x, museau.y + 0.4, z, 4, 0.15, 0.2, 0.15, 0.02);
            serveur.sendParticles(ParticleTypes.BUBBLE_COLUMN_UP, x, museau.y, z, 1, 0.05, 0.15, 0.05, 0.01);
        }
        serveur.sendParticles(ParticleTypes.SONIC_BOOM, museau.x, museau.y + 0.5, museau.z, 1, 0.0, 0.0, 0.0, 0.0);
        serveur.sendParticles(ParticleTypes.SWEEP_ATTACK, museau.x + avant.x * 1.4, museau.y + 0.6, museau.z + avant.z * 1.4,
                1, 0.0, 0.0, 0.0, 0.0);
    }

    private void mordre(LivingEntity proie) {
        if (interdit(proie) || !proie.isAlive()) return;
        if (proie instanceof Player joueur && (joueur.isCreative() || joueur.isSpectator())) return;
        if (!EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(proie)) return;
        // Clearing the invulnerability window lets the bite land even right after the wave damaged
        // the same target.
        proie.invulnerableTime = 0;
        proie.hurt(damageSources().mobAttack(this), DEGATS_MORSURE);
        playSound(SoundEvents.PHANTOM_BITE, 0.8F, 0.6F);
    }

    private void viserCible(float vitesse) {
        LivingEntity proie = cible;
        if (proie == null || interdit(proie)) return;
        capVise = capVers(proie.getX(), proie.getZ());
        profondeurVisee = proie.getY() + 0.2;
        appliquerCap(vitesse);
    }

    /**
     * Only creatures in water count as prey; players and sharks never do.
     */
    private boolean estProie(LivingEntity vivant) {
        if (interdit(vivant) || vivant instanceof Player || estRequin(vivant) || !vivant.isInWater()) return false;
        return vivant instanceof Cod || vivant instanceof Salmon || vivant instanceof TropicalFish
                || vivant instanceof Pufferfish || vivant instanceof Squid
                || vivant instanceof PoissonLanterne || vivant instanceof Thon;
    }

    /**
     * Squid and Thon are prey but not small, so they get stunned rather than finished off by the
     * wave.
     */
    private boolean petit(LivingEntity vivant) {
        return vivant instanceof Cod || vivant instanceof Salmon || vivant instanceof TropicalFish
                || vivant instanceof Pufferfish || vivant instanceof PoissonLanterne;
    }

    private boolean estRequin(LivingEntity vivant) {
        return vivant instanceof RequinRenard || vivant instanceof RequinBlanc || vivant instanceof RequinMarteau;
    }

    /**
     * Starting mieux at rayon² rejects anything beyond rayon in 3D, even inside the taller box; on
     * a tie the first one found is kept.
     */
    private LivingEntity plusProche(double rayon, Predicate<LivingEntity> filtre) {
        AABB zone = getBoundingBox().inflate(rayon, 10.0, rayon);
        LivingEntity meilleur = null;
        double mieux = rayon * rayon;
        for (LivingEntity vivant : level().getEntitiesOfClass(LivingEntity.class, zone,
                v -> v != this && v.isAlive() && filtre.test(v))) {
            if (!EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(vivant)
                    || vivant instanceof Player joueur && (joueur.isCreative() || joueur.isSpectator())) continue;
            double distance = vivant.distanceToSqr(this);
            if (distance < mieux) { mieux = distance; meilleur = vivant; }
        }
        return meilleur;
    }

    /**
     * The nearest alive player that is not creative or spectator, within rayon, or null.
     */
    private Player joueurDans(double rayon) {
        Player meilleur = null;
        double mieux = rayon * rayon;
        for (Player joueur : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(rayon), LivingEntity::isAlive)) {
            if (!EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(joueur) || joueur.isCreative() || joueur.isSpectator()) continue;
            double distance = joueur.distanceToSqr(this);
            if (distance < mieux) { mieux = distance; meilleur = joueur; }
        }
        return meilleur;
    }

    /**
     * Counts prey within 8 blocks of the shark itself, not of the target.
     */
    private int bancAutour() {
        int banc = 0;
        for (LivingEntity voisin : level().getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(8.0), v -> v != this && estProie(v))) banc++;
        return banc;
    }

    /**
     * Needs a school of at least 3, then takes the nearest player swimming within 5 blocks of the
     * prey and 18 of the shark. Otherwise it falls back to any player within PORTEE, in water or
     * not.
     */
    private Player joueurDansLeBanc(LivingEntity proie) {
        if (proie == null || proie instanceof Player || bancAutour() < 3) return null;
        Player proche = null;
        double mieux = 18.0 * 18.0;
        AABB zone = proie.getBoundingBox().inflate(5.0);
        for (Player joueur : level().getEntitiesOfClass(Player.class, zone, LivingEntity::isAlive)) {
            if (!EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(joueur) || joueur.isCreative() || joueur.isSpectator()
                    || !joueur.isInWater() || joueur.distanceToSqr(this) > mieux) continue;
            mieux = joueur.distanceToSqr(this);
            proche = joueur;
        }
        return proche != null ? proche : joueurDans(PORTEE);
    }

    /**
     * The band runs from 3.2 below sea level to 0.6 above it.
     */
    private boolean presDeLaSurface() {
        if (!isInWater()) return false;
        int mer = level().getSeaLevel();
        return getY() > mer - 3.2 && getY() < mer + 0.6;
    }

    /**
     * Top of the ocean floor in this column, as given by the OCEAN_FLOOR heightmap.
     */
    private int plancher() {
        return level().getHeight(Heightmap.Types.OCEAN_FLOOR, getBlockX(), getBlockZ());
    }

    private Vec3 avant() {
        float cap = getYRot() * Mth.DEG_TO_RAD;
        return new Vec3(-Mth.sin(cap), 0.0, Mth.cos(cap));
    }

    /**
     * Converts to yaw, where 0 faces +Z: a target straight toward +Z gives atan2(1, 0) = 90°,
     * minus 90, which is 0.
     */
    private float capVers(double x, double z) {
        return (float) (Mth.atan2(z - getZ(), x - getX()) * Mth.RAD_TO_DEG) - 90.0F;
    }

    /**
     * Takes the shortest turn: a target of 170 from a yaw of -170 wraps to -20, then is clamped to
     * ±vitesse.
     */
    private void appliquerCap(float vitesse) {
        float ecart = Mth.wrapDegrees(capVise - getYRot());
        setYRot(getYRot() + Mth.clamp(ecart, -vitesse, vitesse));
    }

    /**
     * null counts as forbidden, so callers may pass a possibly empty target.
     */
    private boolean interdit(Entity entite) {
        if (entite == null) return true;
        if (!EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(entite)) return true;
        return entite instanceof Player joueur && (joueur.isCreative() || joueur.isSpectator());
    }

    /**
     * Forbidden entities are neither pushed by the shark nor pushing it.
     */
    @Override
    public void push(Entity entite) {
        if (interdit(entite)) return;
        super.push(entite);
    }

    @Override
    protected void doPush(Entity entite) {
        if (interdit(entite)) return;
        super.doPush(entite);
    }

    /**
     * Only damage that lands, on the server, from a living non-shark attacker causes provocation.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean touche = super.hurt(source, amount);
        if (!touche || level().isClientSide || !(source.getEntity() instanceof LivingEntity vivant)) return touche;
        if (interdit(vivant) || estRequin(vivant)) return touche;
        if (!EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(vivant)) return touche;
        if (vivant instanceof Player joueur && (joueur.isCreative() || joueur.isSpectator())) return touche;
        provoqueJusqua = tickCount + 200;
        cible = vivant;
        // While braking, slapping, collecting or leaping, the attacker becomes the target but the
        // running sequence is not cut short.
        if (phase == FREIN || phase == CLAQUE || phase == COLLECTE || phase == SAUT) return touche;
        if (reposFouet <= 0 && distanceTo(vivant) <= PORTEE) entrerFrein();
        else { phase = CHASSE; etape = 0; chasseDepuis = 0; }
        return touche;
    }

    @Override protected SoundEvent getAmbientSound() { return SoundEvents.DOLPHIN_AMBIENT; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.DOLPHIN_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.DOLPHIN_DEATH; }
    /**
     * Pitch falls between 0.7 and 0.78.
     */
    @Override public float getVoicePitch() { return 0.7F + random.nextFloat() * 0.08F; }
}
