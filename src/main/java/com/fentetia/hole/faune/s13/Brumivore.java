/*
 * A flying mob that lives on a synced mist level from 0 to MAX. The level rises when it sits next
 * to cloud blocks, when it absorbs nearby area-effect clouds, when it clears blindness or darkness
 * from creatures around it, and when it is fed sugar. It falls through digestion, defensive puffs
 * and bottling. Server state is held in plain tick countdowns that aiStep decrements and that the
 * nested goal classes read, and those goals steer the bird through voler and the Vol move control.
 * The server broadcasts event bytes that handleEntityEvent turns into client countdowns, which
 * tick uses together with the synced flags to animate the bird.
 */
package com.fentetia.hole.faune.s13;

import com.fentetia.hole.strate13.Strate13;
import com.fentetia.hole.succes.Succes;

import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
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
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Le Brumivore — petit oiseau de la Strate 13 qui se nourrit de brume.
 *
 * Il broute les nuées, aspire les nuages d'effets proches et lève la cécité
 * ou les ténèbres des êtres alentour. Frappé de près, il lâche une bouffée
 * aveuglante et s'enfuit. Le présage le fait s'abriter, la lumière l'attire
 * et, de trop près, l'éblouit. Une fiole vide se remplit de sa brume ; le
 * sucre le soigne.
 */
public class Brumivore extends PathfinderMob {

    // ── Réglages ────────────────────────────────────────────────────────
    public static final double PV = 10.0;
    /**
     * VITESSE and VOL feed the walking and flying speed attributes in attributs.
     */
    public static final double VITESSE = 0.25;
    public static final double VOL = 0.55;

    /** Brume maximum (rassasié) */
    public static final int MAX = 8;
    /** Ticks passés dans une nuée pour une bouchée */
    public static final int BROUTE = 40;
    /** Digestion : ticks pour perdre un point de brume */
    public static final int DIGERE = 1200;
    /** Rayon d'aspiration des nuages d'effets */
    public static final int NUAGE_R = 6;

    /**
     * Event codes sent by broadcastEntityEvent on the server and matched in handleEntityEvent on
     * the client. They are tested before the call to super, so a value that equals one the parent
     * handles would shadow that parent behaviour.
     */
    static final byte BOUFFEE = 80, BROUTEE = 81, EBLOUIT = 82, RASSASIE = 83;

    /** Rayon de dissipation de la cécité et des ténèbres */
    public static final int DISSIPE_R = 5;
    /** Bouffée fumigène : brume minimale requise, et son coût */
    public static final int BOUFFEE_MIN = 2;
    /**
     * Ticks of blindness that bouffee puts on the attacker: 80 ticks is 4 seconds at 20 ticks per
     * second.
     */
    public static final int AVEUGLE = 80;
    /**
     * Ticks of invisibility the bird gives itself when it puffs.
     */
    public static final int INVISIBLE = 60;
    /** Fuite après un coup */
    public static final int FUITE = 100;

    /** Brume prélevée par fiole */
    public static final int FIOLE = 3;

    /** Présage : portée */
    public static final int PRESAGE_R = 24;
    /** Présage : durée de l'abri */
    public static final int ABRI = 200;
    /** Attraction par la lumière : portée et durée */
    public static final int ATTIRE_R = 16;
    /**
     * Ticks the light attraction lasts once eclairer sets it. aiStep counts it down, and the Lampe
     * goal runs only while it is above zero.
     */
    public static final int ATTIRE = 160;
    /**
     * Distance at or under which eclairer also dazzles the bird, on top of attracting it.
     */
    public static final int EBLOUI_R = 4;
    /** Durée de l'éblouissement */
    public static final int EBLOUI = 60;
    public static final int SEJOUR = 300;
    public static final int REPOS = 300;
    public static final int NUEE_HAUT = 48;
    /** Rayon retiré à un nuage à chaque aspiration */
    public static final float ASPIRE = 0.75F;


    // ── Données synchrones ───────────────────────────────────────────────
    static final EntityDataAccessor<Integer> BRUME_D =
            SynchedEntityData.defineId(Brumivore.class, EntityDataSerializers.INT);
    /**
     * Perched flag, synced so the client tick can pick the leg pose and wing opening. While it is
     * true, Vol stops steering and gravity applies.
     */
    static final EntityDataAccessor<Boolean> PERCHE_D =
            SynchedEntityData.defineId(Brumivore.class, EntityDataSerializers.BOOLEAN);
    /** Abrité (ailes repliées côté client) */
    static final EntityDataAccessor<Boolean> ABRI_D =
            SynchedEntityData.defineId(Brumivore.class, EntityDataSerializers.BOOLEAN);

    // ── Animation (client) ───────────────────────────────────────────────
    public final PattesBrumivore pattes = new PattesBrumivore();
    /** Halo de vapeur blanche, de 0 (sans brume) à 1 (plein) */
    public float halo, haloO;
    /** Ouverture des ailes (0-1) et leur battement */
    public float ailes, ailesO;
    /**
     * At the start of each client tick, haloO, ailesO and battementO are copied from their
     * partners before those partners move. battement is a phase that only grows.
     */
    public float battement, battementO;
    /** Comptes à rebours des animations déclenchées par événement */
    public int bouffeeC, brouteC, eblouiC;

    // ── État serveur ─────────────────────────────────────────────────────
    int broute, digere;
    /**
     * Server countdowns in ticks, where a value above zero means the state is active. aiStep
     * lowers fuite, attire and ebloui by one per tick, and lowers abri, clearing ABRI_D at the
     * moment it reaches zero.
     */
    int fuite, abri, attire, ebloui;
    /**
     * atterrir sets sejour and decoller sets repos, each to 150–449 ticks. sejour runs down only
     * while the bird is perched on the ground and unsheltered. repos runs down every tick and
     * blocks Percher while it is positive.
     */
    int sejour, repos;
    /**
     * Tick counter in aiStep that groups the feeding and scanning work into one pass every 20
     * ticks.
     */
    int verif;
    /**
     * loinDe is the point to flee from. hurt sets it and Fuir reads it.
     */
    @Nullable
    Vec3 loinDe;
    /**
     * eclairer sets lumiere together with attire and never clears it, so attire() relies on the
     * countdown to end the attraction.
     */
    @Nullable
    Vec3 lumiere; // lumière qui l'attire
    /**
     * Brouter.canUse writes nueeVue and Brouter.stop clears it. It is only non-null while grazing
     * is being tried.
     */
    @Nullable
    BlockPos nueeVue; // cible de broutage mémorisée

    // ── Compteurs (décompte global) ──────────────────────────────────────
    public static int bouchees, digerees, aspirations, dissipes, bouffees;
    /**
     * Static tallies shared by every instance in the running game. Each one is bumped when its
     * event happens, and nothing in this class resets them.
     */
    public static int abrites;
    public static int attirees, eblouis, fioles;

    // ── Décompte (vol, animation) ────────────────────────────────────────
    public static int atterrissages, envols;

    /**
     * Installs Vol as the move control so that a perched bird stops steering. The flying path
     * navigation comes from createNavigation.
     */
    public Brumivore(EntityType<? extends Brumivore> type, Level niveau) {
        super(type, niveau);
        this.xpReward = 2;
        this.moveControl = new Vol(this);
    }

    /**
     * Attribute set for registering the entity type. Follow range equals PRESAGE_R, 24 blocks,
     * which bounds how far the navigation plans.
     */
    public static AttributeSupplier.Builder attributs() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, PV)
                .add(Attributes.MOVEMENT_SPEED, VITESSE)
                .add(Attributes.FLYING_SPEED, VOL)
                .add(Attributes.FOLLOW_RANGE, (double) PRESAGE_R);
    }

    @Override
    protected PathNavigation createNavigation(Level niveau) {
        // Flying navigation plans through air. It may path through water and pass through open
        // doorways, but it never opens doors.
        FlyingPathNavigation nav = new FlyingPathNavigation(this, niveau);
        nav.setCanOpenDoors(false);
        nav.setCanFloat(true);
        nav.setCanPassDoors(true);
        return nav;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder donnees) {
        super.defineSynchedData(donnees);
        // Defaults are no mist, flying and not sheltered. These ids must be defined here before
        // entityData can get or set them.
        donnees.define(BRUME_D, 0);
        donnees.define(PERCHE_D, false);
        donnees.define(ABRI_D, false);
    }

    @Override
    protected void registerGoals() {
        // A lower number means a higher priority: flee, then light, sugar lure, grazing, perching
        // and wandering. The custom goals all claim MOVE, so a higher one pre-empts a lower one.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new Fuir(this));
        goalSelector.addGoal(2, new Lampe(this));
        goalSelector.addGoal(3, new TemptGoal(this, 1.0,
                Ingredient.of(Items.SUGAR), false));
        goalSelector.addGoal(4, new Brouter(this));
        goalSelector.addGoal(5, new Percher(this));
        goalSelector.addGoal(6, new Errer(this));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8f));
    }

    // ── Brume ────────────────────────────────────────────────────────────

    public int brume() {
        // Reads the synced value, so it is valid on both client and server.
        return entityData.get(BRUME_D);
    }

    public void brume(int valeur) {
        // Clamps into 0..MAX. For example, 7 plus 3 stores 8 and 0 minus 2 stores 0. The success
        // and RASSASIE event fire only on the step from below MAX up to MAX, so adding while
        // already full does not repeat them. On the client, level() is not a ServerLevel, so
        // nothing is sent.
        int av = brume();
        entityData.set(BRUME_D, Mth.clamp(valeur, 0, MAX));
        // Succès : un brumivore rassasié, pour tous les joueurs à moins de 16 blocs
        if (av < MAX && brume() == MAX && level() instanceof ServerLevel s) {
            s.broadcastEntityEvent(this, RASSASIE);
            // Every player in this server level within 16 blocks of the bird receives the success.
            // Players farther away receive nothing.
            for (ServerPlayer p : s.players())
                if (p.distanceTo(this) < 16) Succes.declencher(p, "s13_brumivore_rassasie");
        }
    }

    public boolean rassasie() {
        // The setter clamps, so this is true only when brume equals MAX.
        return brume() >= MAX;
    }

    public boolean perche() {
        return entityData.get(PERCHE_D);
    }
    public boolean abrite() {
        // True while the countdown started by abriter or abriter(int) has ticks left. hurt zeroes
        // it.
        return abri > 0;
    }

    public boolean fuit() {
        return fuite > 0;
    }

    public boolean ebloui() {
        return ebloui > 0;
    }

    /** Attiré par une lumière connue */
    public boolean attire() {
        // Both values are set together in eclairer. Because lumiere is never reset, the countdown
        // alone decides when the attraction ends.
        return attire > 0 && lumiere != null;
    }

    @Nullable
    public Vec3 lumiere() {
        return lumiere;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // Returning false means distance never despawns the bird, so its mist and timers persist.
        return false;
    }

    // ── Vol ──────────────────────────────────────────────────────────────

    /** Se pose : gravité rétablie, navigation arrêtée. */
    public void atterrir() {
        // The guard makes repeat calls harmless and keeps atterrissages counting only real
        // landings.
        if (perche()) return;
        entityData.set(PERCHE_D, true);
        setNoGravity(false);
        getNavigation().stop();
        // The bird stays 150–449 ticks on the ground before aiStep makes it take off by itself.
        this.sejour = 150 + random.nextInt(300);
        atterrissages++;
    }

    /** Reprend son vol avec une petite impulsion vers le haut. */
    public void decoller() {
        // No-op when already flying, so envols counts only real take-offs.
        if (!perche()) return;
        entityData.set(PERCHE_D, false);
        setNoGravity(true);
        // A 0.22 upward kick. hasImpulse marks the velocity change so the engine sends it out.
        setDeltaMovement(getDeltaMovement().add(0, 0.22, 0));
        hasImpulse = true;
        // For 150–449 ticks after take-off, Percher will not start.
        this.repos = 150 + random.nextInt(300);
        envols++;
    }

    /** Un nuage à distance de Chebyshev {@code r} ? */
    public static boolean nuee(BlockGetter lecteur, BlockPos pos, int r) {
        // Scans a cube of side 2r+1 and stops at the first cloud block. aiStep passes r = 1, which
        // means up to 27 lookups. A single mutable position is reused for every lookup.
        BlockPos.MutableBlockPos c = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++)
            for (int dy = -r; dy <= r; dy++)
                for (int dz = -r; dz <= r; dz++)
                    if (lecteur.getBlockState(c.set(pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz))
                            .is(Strate13.NUEE.get()))
                        return true;
        return false;
    }

    /** Le nuage le plus proche AU-DESSUS (colonne verticale), ou null. */
    @Nullable
    public static BlockPos nueeAuDessus(BlockGetter lecteur, BlockPos pos, int hauteur) {
        BlockPos.MutableBlockPos c = new BlockPos.MutableBlockPos();
        // Walks straight up from one block above pos. The cloud test comes before the collision
        // test, so a cloud block is found even if it has a collision shape. Any other solid block
        // ends the search with null. The result is copied with immutable() because c is reused.
        for (int dy = 1; dy <= hauteur; dy++) {
            BlockState etat = lecteur.getBlockState(c.set(pos.getX(), pos.getY() + dy, pos.getZ()));
            if (etat.is(Strate13.NUEE.get())) return c.immutable();
            // Un bloc solide bouche la vue
            if (!etat.getCollisionShape(lecteur, c).isEmpty()) return null;
        }
        return null;
    }

    // ── Nourriture (serveur) ──────────────────────────────────────────────

    /** Broute : {@code dansNuee} remplit la brume, la digestion la vide tout le temps. */
    public void nourrir(int ticks, boolean dansNuee) {
        // Accumulates ticks into two counters. aiStep calls this with 20 every 20 ticks, so inside
        // a cloud broute goes 20, then 40, and one bite is taken, which gives one point per 40
        // ticks. Bites taken while full still use up the accumulator but add nothing.
        if (dansNuee) {
            broute += ticks;
            while (broute >= BROUTE) {
                broute -= BROUTE;
                if (brume() < MAX) {
                    brume(brume() + 1);
                    bouchees++;
                    if (level() instanceof ServerLevel s) s.broadcastEntityEvent(this, BROUTEE);
                }
            }
        } else broute = 0; // hors nuée : la bouchée en cours est perdue
        // Digestion runs whether or not the bird is in a cloud: one point is lost per 1200 ticks,
        // which is 60 calls of 20. Inside a cloud that gives about 30 bites for each point
        // digested.
        digere += ticks;
        while (digere >= DIGERE) {
            digere -= DIGERE;
            if (brume() > 0) {
                brume(brume() - 1);
                digerees++;
            }
        }
    }

    /** Aspire les nuages proches : -0.75 de rayon chacun, rayon épuisé = nuage retiré. */
    public int aspirer(List<AreaEffectCloud> nuages) {
        // Each live cloud whose centre is within 6 blocks loses 0.75 of radius and gives one mist
        // point, clamped at MAX. For example, a radius of 2.0 goes to 1.25, then 0.5, then
        // discard, because the next value of -0.25 is under 0.5. A radius of 1.0 is discarded at
        // once, since 0.25 is under 0.5.
        int aspires = 0;
        for (AreaEffectCloud nuage : nuages) {
            if (!nuage.isAlive()) continue;
            double d = nuage.position().distanceTo(position());
            if (d > 6.0) continue;
            float r = nuage.getRadius() - 0.75F;
            if (r < 0.5F) nuage.discard();
            else nuage.setRadius(r);
            brume(brume() + 1);
            aspirations++;
            aspires++;
            if (level() instanceof ServerLevel s) {
                // Six CLOUD particles are drawn along the line from the cloud to the bird's body,
                // at fractions 0/6 to 5/6 of the way.
                Vec3 sens = position().add(0, 0.3, 0).subtract(nuage.position());
                for (int i = 0; i < 6; i++) {
                    Vec3 p = nuage.position().add(sens.scale(i / 6.0));
                    s.sendParticles(ParticleTypes.CLOUD, p.x, p.y + 0.3, p.z, 1, 0.1, 0.1, 0.1, 0);
                }
            }
        }
        return aspires;
    }

    /** Dissipation : lève la cécité et les ténèbres des êtres proches. Retourne leur nombre. */
    public int dissiper(List<? extends LivingEntity> proches) {
        // Skips itself, dead entities, anything beyond DISSIPE_R, and anything with neither
        // effect. The query box from aiStep is square, so the distance test trims its corners.
        // Each creature cleared adds one mist point, clamped at MAX.
        int essuyes = 0;
        for (LivingEntity e : proches) {
            if (e == this || !e.isAlive()) continue;
            if (e.distanceTo(this) > DISSIPE_R) continue;
            if (!(e.hasEffect(MobEffects.BLINDNESS) || e.hasEffect(MobEffects.DARKNESS))) continue;
            e.removeEffect(MobEffects.BLINDNESS);
            e.removeEffect(MobEffects.DARKNESS);
            brume(brume() + 1); // prix du service
            essuyes++;
            dissipes++;
            if (level() instanceof ServerLevel s) {
                s.sendParticles(ParticleTypes.CLOUD, e.getX(), e.getEyeY(), e.getZ(),
                        10, 0.25, 0.2, 0.25, 0.01);
                s.broadcastEntityEvent(this, BROUTEE);
            }
            // Only server players receive the success. Mobs are cleared but get nothing else.
            if (e instanceof ServerPlayer joueur) {
                Succes.declencher(joueur, "s13_brumivore_dissipe");
            }
        }
        return essuyes;
    }

    // ── Effets de zone : présage, lampe, bouffée ─────────────────────────

    /** S'abrite pour {@value #ABRI} ticks. */
    public void abriter() {
        abriter(ABRI);
    }

    public void abriter(int ticks) {
        // Restarts the countdown at the given value rather than adding to it. ABRI_D lets the
        // client fold the wings.
        this.abri = ticks;
        abrites++;
        entityData.set(ABRI_D, true);
        // If the bird is flying it lands, which also sets sejour, and loses most of its horizontal
        // speed. If it is already perched, only the countdown and flag change.
        if (!perche()) {
            atterrir();
            // freine net et se laisse descendre
            setDeltaMovement(getDeltaMovement().multiply(0.3, 0, 0.3).add(0, -0.1, 0));
        }
        playSound(SoundEvents.PHANTOM_FLAP, 0.6F, 1.8F);
    }

    /** Les brumivores dans {@value #PRESAGE_R} blocs s'abritent. */
    public static int presage(List<Brumivore> goules, Vec3 centre) {
        // Returns how many birds were sheltered. The caller's list can come from a box query, so
        // the distance test keeps only those within the sphere.
        int s = 0;
        for (Brumivore g : goules) {
            if (!g.isAlive() || g.position().distanceTo(centre) > PRESAGE_R) continue;
            g.abriter();
            s++;
        }
        return s;
    }

    public static int presageAutour(ServerLevel s, Vec3 centre) {
        // The box reaches PRESAGE_R on every side of the centre, a cube 48 blocks wide, and
        // presage then trims it to the sphere.
        return presage(s.getEntitiesOfClass(Brumivore.class,
                new AABB(centre, centre).inflate(PRESAGE_R)), centre);
    }

    /** Attiré par une lumière à portée, ébloui s'il en est trop près */
    public void eclairer(Vec3 feu) {
        // For example, at distance 10 the bird is only attracted, while at 3 it is also dazzled.
        // Beyond 16 nothing changes. A bird already attracted has its light and countdown
        // replaced, and it is counted again.
        double d = position().distanceTo(feu);
        if (d > ATTIRE_R) return;
        lumiere = feu;
        attire = ATTIRE;
        attirees++;
        if (d <= EBLOUI_R) {
            ebloui = EBLOUI;
            eblouis++;
            if (level() instanceof ServerLevel s) s.broadcastEntityEvent(this, EBLOUIT);
        }
    }

    /** Les brumivores dans {@value #ATTIRE_R} blocs sont attirés par la lumière. */
    public static int eclair(List<Brumivore> goules, Vec3 centre) {
        // Same pattern as presage: filter by distance to the centre, then apply eclairer to each
        // bird that is alive and in range.
        int s = 0;
        for (Brumivore g : goules) {
            if (!g.isAlive() || g.position().distanceTo(centre) > ATTIRE_R) continue;
            g.eclairer(centre);
            s++;
        }
        return s;
    }

    public static int eclairAutour(ServerLevel s, Vec3 centre) {
        // A cube reaching ATTIRE_R on each side, trimmed to the sphere by eclair.
        return eclair(s.getEntitiesOfClass(Brumivore.class,
                new AABB(centre, centre).inflate(ATTIRE_R)), centre);
    }

    /** Lâche une bouffée sur l'attaquant — coûte 2 de brume, se dissout lui aussi */
    public boolean bouffee(LivingEntity cible) {
        // Needs at least 2 mist. For example, 5 becomes 3, while 1 does nothing and returns false.
        // The blindness names this bird as its source.
        if (brume() < BOUFFEE_MIN) return false;
        bouffees++;
        cible.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, AVEUGLE, 0), this);
        addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, INVISIBLE, 0));
        brume(brume() - BOUFFEE_MIN);
        if (level() instanceof ServerLevel s) {
            s.broadcastEntityEvent(this, BOUFFEE);
            s.sendParticles(ParticleTypes.CLOUD, cible.getX(), cible.getEyeY(), cible.getZ(),
                    40, 0.4, 0.3, 0.4, 0.02);
            s.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 0.3, getZ(),
                    60, 0.6, 0.4, 0.6, 0.03);
            s.playSound(null, blockPosition(), SoundEvents.BREEZE_INHALE, SoundSource.NEUTRAL, 0.8F, 1.6F);
            if (cible instanceof ServerPlayer joueur)
                Succes.declencher(joueur, "s13_brumivore_bouffee");
        }
        return true;
    }

    // ── Dégâts ───────────────────────────────────────────────────────────

    @Override
    public boolean hurt(DamageSource source, float montant) {
        // On the client or for damage it is immune to, it goes straight to super, so there is no
        // puff and no flight.
        if (level().isClientSide || isInvulnerableTo(source)) return super.hurt(source, montant);
        Entity attaquant = source.getEntity();
        // The puff fires before the damage is applied, whenever a living attacker other than
        // itself is within 6 blocks, even if the hit then does no damage.
        if (attaquant instanceof LivingEntity agresseur && agresseur != this
                && agresseur.distanceTo(this) < 6) {
            bouffee(agresseur);
        }
        boolean touche = super.hurt(source, montant);
        // Fleeing starts only when damage landed and the bird survived. Any shelter is cancelled
        // so that Fuir and take-off can proceed.
        if (touche && isAlive()) {
            fuite = FUITE;
            abri = 0; // abri troublé : il déguerpit
            entityData.set(ABRI_D, false);
            // With no attacker entity, a random Gaussian offset around itself gives Fuir a
            // direction to flee from.
            loinDe = attaquant != null ? attaquant.position()
                    : position().add(random.nextGaussian(), 0, random.nextGaussian());
            decoller();
        }
        return touche;
    }

    @Override
    public boolean causeFallDamage(float hauteur, float multiplicateur, DamageSource source) {
        // Together with the empty checkFallDamage below, falls never hurt the bird and run no
        // landing checks.
        return false; // il vole : pas de dégâts de chute
    }

    @Override
    protected void checkFallDamage(double ordonnee, boolean auSol, BlockState etat, BlockPos pos) {
    }

    // ── Interaction ──────────────────────────────────────────────────────

    @Override
    public InteractionResult mobInteract(Player joueur, InteractionHand main) {
        // Bottling needs at least 3 mist and removes 3. The client changes nothing and only
        // reports the outcome. sidedSuccess gives success on the client and consume on the server.
        ItemStack stack = joueur.getItemInHand(main);
        if (stack.is(Items.GLASS_BOTTLE) && brume() >= FIOLE) {
            if (!level().isClientSide) {
                brume(brume() - FIOLE);
                // createFilledResult takes one bottle from the stack and hands back the filled
                // vial.
                joueur.setItemInHand(main, ItemUtils.createFilledResult(stack, joueur,
                        new ItemStack(FauneS13.FIOLE_BRUME.get())));
                fioles++;
                playSound(SoundEvents.BOTTLE_FILL, 1, 1.3F);
                if (level() instanceof ServerLevel s)
                    s.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 0.3, getZ(),
                            16, 0.3, 0.2, 0.3, 0.01);
            }
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        // Sugar heals 3 and adds one mist point even at full health or full mist. The same item
        // lures the bird through TemptGoal.
        if (stack.is(Items.SUGAR)) {
            if (!level().isClientSide) {
                stack.consume(1, joueur);
                heal(3);
                brume(brume() + 1);
                playSound(SoundEvents.GENERIC_EAT, 0.6f, 1.6f);
                if (level() instanceof ServerLevel s)
                    s.sendParticles(ParticleTypes.HEART, getX(), getY() + 0.6, getZ(),
                            3, 0.3, 0.2, 0.3, 0);
            }
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        return super.mobInteract(joueur, main);
    }

    // ── Tick ─────────────────────────────────────────────────────────────

    @Override
    public void tick() {
        // Animation only runs on the client. On the server this adds nothing beyond super.
        super.tick();
        if (level().isClientSide) {
            boolean pose = perche() && onGround();
            pattes.maj(level(), position(), this.yBodyRot, pose);
            haloO = halo;
            ailesO = ailes;
            battementO = battement;
            // Eases 8% of the gap per tick toward brume/MAX. For example, with brume 4 the target
            // is 0.5, so halo goes 0, then 0.04, then about 0.078.
            halo += (brume() / (float) MAX - halo) * 0.08F;
            // abrité : repliées ; posé : mi-ouvertes ; en vol : dépliées
            float cible = entityData.get(ABRI_D) ? 0f : pose ? 0.45f : 1f;
            // The wings ease 15% per tick toward 0 when sheltered, 0.45 when sitting, or 1 when
            // flying. Sheltered wins over sitting.
            ailes += (cible - ailes) * 0.15F;
            // The phase advances 0.06 per tick when sitting, 0.75 in flight, and 1.1 while the
            // dazzle animation runs.
            battement += pose ? 0.06F : eblouiC > 0 ? 1.1F : 0.75F;
            if (bouffeeC > 0) bouffeeC--;
            if (brouteC > 0) brouteC--;
            if (eblouiC > 0) eblouiC--;
            // Particules de brume (plus la brume se densifie, plus il en sème)
            if (brume() > 0 && random.nextInt(Math.max(2, 12 - brume())) == 0) {
                double rayon = 0.4 + 0.05 * brume();
                level().addParticle(ParticleTypes.WHITE_ASH,
                        getX() + (random.nextDouble() - 0.5) * rayon * 2,
                        getY() + 0.3 + (random.nextDouble() - 0.5) * rayon,
                        getZ() + (random.nextDouble() - 0.5) * rayon * 2, 0, 0, 0);
            }
        }
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Everything below runs only on the server.
        if (level().isClientSide) return;
        // Scan groupé toutes les 20 ticks
        if (++verif >= 20) {
            // Every 20 ticks nourrir receives 20, so its thresholds stay in ticks. It counts as in
            // a cloud when a cloud block lies within one block.
            verif = 0;
            nourrir(20, nuee(level(), blockPosition(), 1));
            AABB zone = getBoundingBox().inflate(NUAGE_R); // rayon d'aspiration des nuages
            aspirer(level().getEntitiesOfClass(AreaEffectCloud.class, zone));
            dissiper(level().getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox().inflate(DISSIPE_R)));
        }
        // Countdowns advance once per server tick.
        if (fuite > 0) fuite--;
        if (attire > 0) attire--;
        // While dazzled and flying, a random Gaussian velocity nudge is added every sixth tick.
        if (ebloui > 0) {
            ebloui--;
            // ébloui : vol erratique
            if (!perche() && ebloui % 6 == 0)
                setDeltaMovement(getDeltaMovement().add(
                        random.nextGaussian() * 0.12, random.nextGaussian() * 0.08,
                        random.nextGaussian() * 0.12));
        }
        if (repos > 0) repos--;
        // ABRI_D is cleared exactly when the countdown reaches zero, not before.
        if (abri > 0 && --abri == 0) entityData.set(ABRI_D, false);

        // While perched in the air, the fall is capped at 0.12 per tick and horizontal speed is
        // damped. On the ground and unsheltered, sejour counts down to a take-off.
        if (perche()) {
            if (!onGround()) {
                // chute freinée
                Vec3 vel = getDeltaMovement();
                if (vel.y < -0.12) setDeltaMovement(vel.x * 0.8, -0.12, vel.z * 0.8);
            } else if (abri <= 0 && --sejour <= 0) {
                decoller(); // reprendra sa route
            }
            // A non-sneaking, non-spectator player within 2.5 blocks whose squared horizontal move
            // since last tick exceeds 0.01 (more than 0.1 block) flushes it, unless it is
            // sheltered.
            Player proche = level().getNearestPlayer(this, 2.5);
            if (proche != null && abri <= 0 && !proche.isShiftKeyDown() && !proche.isSpectator()
                    && Mth.lengthSquared(proche.getX() - proche.xo, proche.getZ() - proche.zo) > 0.01)
                decoller(); // un joueur qui passe sans s'accroupir le fait s'envoler
        }
    }

    @Override
    public void handleEntityEvent(byte evenement) {
        // Client side: these set the countdowns that tick reads. A puff also cuts the halo to 60%,
        // and the easing in tick refills it.
        if (evenement == BOUFFEE) {
            bouffeeC = 20;
            halo *= 0.6F;
        } else if (evenement == BROUTEE) {
            brouteC = 12;
        } else if (evenement == EBLOUIT) {
            eblouiC = 60;
        } else if (evenement == RASSASIE)
            brouteC = 30;
        else super.handleEntityEvent(evenement);
    }

    // ── Sons ─────────────────────────────────────────────────────────────

    @Override
    protected void playStepSound(BlockPos pos, BlockState etat) {
    }

    /**
     * A null ambient sound means a perched bird stays silent.
     */
    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        // Perché : silencieux
        return perche() ? null : SoundEvents.BEE_LOOP;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.PHANTOM_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.PHANTOM_DEATH;
    }

    @Override
    protected float getSoundVolume() {
        return 0.3F;
    }

    @Override
    public float getVoicePitch() {
        // Pitch is drawn from 1.7 to 1.9 on each call.
        return 1.7F + random.nextFloat() * 0.2F;
    }

    @Override
    public int getAmbientSoundInterval() {
        return 240;
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // Enlarged by 1.2 horizontally and 0.8 vertically so the bird is kept for rendering while
        // only the area around its hitbox is on screen.
        return getBoundingBox().inflate(1.2, 0.8, 1.2);
    }

    // ── Sauvegarde ───────────────────────────────────────────────────────

    @Override
    public void addAdditionalSaveData(CompoundTag etiquette) {
        // rassasie is written alongside brume. On load it is recomputed from brume rather than
        // read back.
        super.addAdditionalSaveData(etiquette);
        etiquette.putInt("brume", brume());
        etiquette.putBoolean("perche", perche());
        etiquette.putBoolean("rassasie", rassasie());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag etiquette) {
        super.readAdditionalSaveData(etiquette);
        // Writes entityData directly instead of going through brume(int), so loading a full bird
        // does not fire the success. Gravity is then matched to the perched flag.
        entityData.set(BRUME_D, Mth.clamp(etiquette.getInt("brume"), 0, MAX));
        entityData.set(PERCHE_D, etiquette.getBoolean("perche"));
        setNoGravity(!perche());
    }

    @Override
    public void onAddedToLevel() {
        super.onAddedToLevel();
        // A newly spawned server bird is not perched, so it starts without gravity.
        if (!level().isClientSide) setNoGravity(!perche());
    }

    // ── IA de vol ────────────────────────────────────────────────────────

    static final class Vol extends FlyingMoveControl {
        final Brumivore brumivore;

        Vol(Brumivore brumivore) {
            // When perched, Vol stops all steering input and restores gravity every tick.
            // Otherwise the parent flying control runs and gravity is kept off.
            super(brumivore, 12, true); // virage max 12°, vol stationnaire possible
            this.brumivore = brumivore;
        }

        @Override
        public void tick() {
            if (brumivore.perche()) {
                operation = Operation.WAIT;
                brumivore.setNoGravity(false);
                brumivore.setYya(0);
                brumivore.setZza(0);
                brumivore.setXxa(0);
                return;
            }
            super.tick();
            brumivore.setNoGravity(true);
        }
    }

    /**
     * Sets the move target that Vol pursues. While perched, Vol ignores it.
     */
    void voler(Vec3 cible, double vitesse) {
        getMoveControl().setWantedPosition(cible.x, cible.y, cible.z, vitesse);
    }

    /** Premier appui sous {@code pos}, jusqu'à {@code profondeur} blocs plus bas, ou null. */
    @Nullable
    public static Vec3 solSous(BlockGetter lecteur, Vec3 pos, int profondeur) {
        // Passes the column at pos.x, pos.z and the height span from pos.y down to pos.y −
        // profondeur. A null result means no support was found.
        PattesFaucheux.Appui appui = PattesFaucheux.dessus(
                lecteur, pos.x, pos.z, pos.y, pos.y - profondeur);
        return appui == null ? null : appui.point();
    }

    /** Fuite : s'éloigne de l'attaquant en prenant de la hauteur. */
    static final class Fuir extends Goal {
        final Brumivore brumivore;

        Fuir(Brumivore brumivore) {
            this.brumivore = brumivore;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // There is no canContinueToUse override, so the goal keeps running as long as these
            // conditions hold.
            return brumivore.fuite > 0 && brumivore.loinDe != null && !brumivore.perche();
        }

        @Override
        public void tick() {
            // Retargets only when fuite is a multiple of 10. The direction is horizontal and away
            // from loinDe, and it falls back to +x when the two points coincide. For example,
            // fleeing from (7,64,4) at (10,64,0) gives direction (0.6,0,−0.8) and target
            // (14.8,66.5,−6.4).
            if (brumivore.fuite % 10 != 0 || brumivore.loinDe == null) return;
            Vec3 sens = brumivore.position().subtract(brumivore.loinDe).multiply(1, 0, 1);
            sens = sens.lengthSqr() < 1.0E-4 ? new Vec3(1, 0, 0) : sens.normalize();
            // un point à 8 blocs dans le sens de la fuite, 2,5 plus haut
            brumivore.voler(brumivore.position().add(sens.scale(8)).add(0, 2.5, 0), 1.4);
        }
    }

    /** Vol captif autour de la lumière. */
    static final class Lampe extends Goal {
        final Brumivore brumivore;

        Lampe(Brumivore brumivore) {
            this.brumivore = brumivore;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // fuite is checked here as well, so the light cannot hold the bird during the first
            // tick of a flight.
            return brumivore.attire() && !brumivore.perche() && brumivore.fuite <= 0;
        }

        @Override
        public void tick() {
            Vec3 feu = brumivore.lumiere;
            // orbite papillon autour du feu, en ondulant
            double angle = brumivore.tickCount * 0.12;
            Vec3 orbite = feu.add(Math.cos(angle) * 2.2,
                    2.0 + 0.6 * Math.sin(angle * 0.7), Math.sin(angle) * 2.2);
            brumivore.voler(orbite, 1.1);
        }
    }

    /** Broutage : monte tourner sous une nuée repérée au-dessus de lui. */
    static final class Brouter extends Goal {
        final Brumivore brumivore;
        int essai, ticks;

        Brouter(Brumivore brumivore) {
            this.brumivore = brumivore;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // Stops at 7 mist or more. Once these checks pass, essai throttles the upward scan to
            // one try per 100 calls.
            if (brumivore.perche() || brumivore.fuite > 0) return false;
            if (brumivore.brume() >= MAX - 1) return false; // presque rassasié
            if (--essai > 0) return false;
            essai = 100; // le scan de la nuée ne se refait pas à chaque tick

            brumivore.nueeVue = nueeAuDessus(brumivore.level(), brumivore.blockPosition(), 48);
            return brumivore.nueeVue != null;
        }

        @Override
        public boolean canContinueToUse() {
            // Gives up after 600 ticks, or when the bird is full, perches or starts fleeing.
            return brumivore.nueeVue != null && !brumivore.perche() && brumivore.fuite <= 0
                    && brumivore.brume() < MAX && ticks < 600; // 30 s
        }

        @Override
        public void start() {
            ticks = 0;
        }

        @Override
        public void tick() {
            ticks++;
            Vec3 centre = Vec3.atCenterOf(brumivore.nueeVue);
            // petit cercle lent autour du centre de la nuée
            if (ticks % 10 == 0) {
                Vec3 cible = centre.add(Math.sin(ticks * 0.05) * 1.5, 0, Math.cos(ticks * 0.05) * 1.5);
                brumivore.voler(cible, 1.0);
            }
        }

        @Override
        public void stop() {
            // Clearing the target ends canContinueToUse, and the next canUse looks for a fresh
            // cloud.
            brumivore.nueeVue = null;
        }
    }

    /** Descend se poser sur le sol en dessous ; plus souvent s'il est rassasié. */
    static final class Percher extends Goal {
        final Brumivore brumivore;
        @Nullable
        Vec3 but;
        int ticks;

        Percher(Brumivore brumivore) {
            this.brumivore = brumivore;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // Each check has a 1 in 20 chance when the bird is full and 1 in 80 otherwise. The
            // support search covers 12 blocks below.
            if (brumivore.perche() || brumivore.fuite > 0 || brumivore.attire() || brumivore.repos > 0) return false;
            if (brumivore.random.nextInt(brumivore.rassasie() ? 20 : 80) != 0) return false;
            but = solSous(brumivore.level(), brumivore.position(), 12);
            return but != null;
        }

        @Override
        public boolean canContinueToUse() {
            // Abandons after 200 ticks if it never landed.
            return but != null && !brumivore.perche() && brumivore.fuite <= 0 && ticks < 200;
        }

        @Override
        public void start() {
            ticks = 0;
        }

        @Override
        public void tick() {
            ticks++;
            // Aims 0.1 above the support. It lands once within 0.9 blocks, or when it touches the
            // ground after more than 10 ticks.
            brumivore.voler(but.add(0, 0.1, 0), 0.8);
            if (brumivore.position().distanceTo(but) < 0.9
                    || (brumivore.onGround() && ticks > 10)) {
                brumivore.atterrir();
            }
        }
    }

    /** Vol au hasard, de 1,5 à 5 blocs au-dessus du sol trouvé. */
    static final class Errer extends Goal {
        final Brumivore brumivore;
        int ticks;

        Errer(Brumivore brumivore) {
            this.brumivore = brumivore;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // A 1 in 30 chance per check. The flight lasts at most 80 ticks or until it perches.
            return !brumivore.perche() && brumivore.random.nextInt(30) == 0;
        }

        @Override
        public boolean canContinueToUse() {
            return !brumivore.perche() && ticks < 80;
        }

        @Override
        public void start() {
            ticks = 0;
            // The target is set once, at a Gaussian horizontal offset with a spread of 6. The
            // ground is searched from 4 blocks above that point down through 16 blocks, and the
            // flight height is 1.5 to 5 above what is found.
            Vec3 limite = brumivore.position()
                    .add(brumivore.random.nextGaussian() * 6, 0, brumivore.random.nextGaussian() * 6);
            Vec3 sol = solSous(brumivore.level(), limite.add(0, 4, 0), 16);
            double haute = sol != null ? sol.y + 1.5 + brumivore.random.nextDouble() * 3.5
                    : brumivore.getY(); // pas de sol trouvé : il garde son altitude
            brumivore.voler(new Vec3(limite.x, haute, limite.z), 0.7);
        }

        @Override
        public void tick() {
            ticks++;
        }
    }
}
