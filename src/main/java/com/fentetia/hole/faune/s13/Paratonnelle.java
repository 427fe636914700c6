/*
 * A pathfinding mob that captures lightning as charges (0 to MAX), spends them on attackers and on
 * a lightning baton, and grazes rust in the background. The static capteur and paratonnerre
 * lookups pick the entity nearest a strike point or a player. capter then adds a charge, or
 * vitrifies the ground when full. hurt fires dechargerSur at a close melee attacker and folds the
 * mob through rentrer, while mobInteract moves charges into a BatonFoudroyant stack via recharger.
 * Server-side countdowns (rentre, appel, fuite) are mirrored into synched data that the client
 * tick reads to ease the dome and the glow. The Rentree, Brouter, BrouterAncre and ChercherCiel
 * goals read those fields to hold still, graze or walk toward open sky.
 */
package com.fentetia.hole.faune.s13;

import com.fentetia.hole.pont.NoeudBE;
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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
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
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Paratonnelle — automate paratonnerre sur patins (la semelle).
 *
 * Elle capte les éclairs qui tombent près d'elle et les stocke (jusqu'à 3
 * charges). Frappée en mêlée, elle se rentre et décharge une charge sur
 * l'agresseur proche. Un bâton foudroyant peut puiser ses charges. Sans
 * nouvelle charge pendant un moment, elle en perd une.
 *
 * Activité de fond : elle broute les blocs Rouillés (qui redeviennent de
 * la Roche, ce qui la soigne) et les ancres rouillées voisines.
 */
public class Paratonnelle extends PathfinderMob {

    public static final double PV = 20.0;
    public static final double VITESSE = 0.11;
    public static final double ARMURE = 8.0;
    /** Charges max. */
    public static final int MAX = 3;
    public static final int ATTIRE = 14;
    /** Durée du REPLI après un coup (ticks immobile, nuque serrée). */
    public static final int RENTRE = 80;
    /** Une charge se perd après ce temps sans nouvelle charge. */
    public static final int FUITE = 1_200;
    /** Durée du broutage d'un bloc de Rouille (ticks ancrée). */
    public static final int BROUTE = 60;
    /** Durée de l'appel (ticks). */
    public static final int APPEL = 80;
    /** Rayon horizontal dans lequel un éclair est capté. */
    public static final double CAPTE = 2.5;
    /** Facteur de dégâts quand elle est déjà rentrée. */
    public static final float BLINDAGE = 0.2f;
    /** Dégâts de base de la décharge, auxquels s'ajoutent les charges. */
    public static final float ZAP = 2.0f;
    /** Hauteur du dôme par rapport aux pieds. */
    public static final double SPIRE = 1.85;

    /**
     * Synced charge count, kept in 0..MAX by charge(int) and the loader; the client reads it for
     * glow, sparks and dust.
     */
    static final EntityDataAccessor<Integer> CHARGE_D =
            SynchedEntityData.defineId(Paratonnelle.class, EntityDataSerializers.INT);
    /**
     * Mirrors the server-only rentre countdown so rentree() also works on the client.
     */
    static final EntityDataAccessor<Integer> RENTRE_D =
            SynchedEntityData.defineId(Paratonnelle.class, EntityDataSerializers.INT);
    /**
     * Mirrors appel for the client's glow and spark rate.
     */
    static final EntityDataAccessor<Integer> APPEL_D =
            SynchedEntityData.defineId(Paratonnelle.class, EntityDataSerializers.INT);
    /**
     * True only while a grazing goal is at its target; each grazing goal's stop resets it.
     */
    static final EntityDataAccessor<Boolean> BROUTE_D =
            SynchedEntityData.defineId(Paratonnelle.class, EntityDataSerializers.BOOLEAN);

    /**
     * Event ids broadcast by capter and dechargerSur; any other byte falls through to
     * super.handleEntityEvent, so these must not reuse an id the superclasses handle.
     */
    static final byte ECLAT = 73; // 'I'
    static final byte DECHARGE = 74; // 'J'

    /** Patins : pas persistés. */
    public final SemelleParatonnelle semelle = new SemelleParatonnelle();
    /** Rétraction du dôme (0 = déployé, 1 = replié) — client, lissée. */
    public float rentreC;
    /**
     * rentreC as it was before this client tick's update, giving a previous and a current value
     * per tick.
     */
    public float rentreCO;
    /** Palpitation du plateau — client, lissée. */
    public float lueur;
    /**
     * lueur as it was before this client tick's update.
     */
    public float lueurO;
    /**
     * Client flash countdown in ticks: 12 after ECLAT, 6 after DECHARGE, minus one per client
     * tick, and it adds 1 to the glow target while positive.
     */
    public int eclat;

    /**
     * Server-only ticks left folded; every change is copied to RENTRE_D.
     */
    int rentre;
    /**
     * Server-only ticks left in the calling state; capter clears it.
     */
    int appel;
    /**
     * Ticks until one charge leaks away; every charge(int) call resets it to FUITE, decreases
     * included.
     */
    int fuite;
    /**
     * Ticks spent grazing at the current rust block; Brouter.start and manger reset it.
     */
    int broute;
    /** Bloc Rouillé visé par le broutage en cours. */
    @Nullable
    BlockPos rouille;

    // --- Compteurs ---
    public static int captures;
    public static int surplus; // capturées à 3 chargées → sol vitrifié
    /**
     * These tallies are static, so they sum over every instance in every level, and nothing here
     * resets them.
     */
    public static int decharges;
    public static int recharges;
    public static int broutes;
    public static int rentrees;
    public static int appels;
    /** Rayon de recherche des ancres à brouter. */
    public static final int ANCRE_R = 8;
    /**
     * Incremented by BrouterAncre each time AncresRouille.brouter reports success.
     */
    public static int ancresBroutees;

    public Paratonnelle(EntityType<? extends Paratonnelle> type, Level niveau) {
        super(type, niveau);
        this.xpReward = 3;
    }

    /**
     * KNOCKBACK_RESISTANCE 0.8 stacks with the 0.3 factor in knockback: a push of force 0.4
     * becomes 0.12 and then, after the 80% resistance, about 0.024.
     */
    public static AttributeSupplier.Builder attributs() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, PV)
                .add(Attributes.MOVEMENT_SPEED, VITESSE)
                .add(Attributes.ARMOR, ARMURE)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8)
                // Patins : un bloc s'enjambe sans sauter.
                .add(Attributes.STEP_HEIGHT, 1.0)
                .add(Attributes.FOLLOW_RANGE, 16.0);
    }

    /**
     * All four accessors need a default here; get or set on an undefined accessor would fail.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(CHARGE_D, 0);
        b.define(RENTRE_D, 0);
        b.define(APPEL_D, 0);
        b.define(BROUTE_D, false);
    }

    /**
     * Lower numbers win. Rentree at 1 holds MOVE, LOOK and JUMP, so while folded it suspends
     * tempting, grazing, sky-seeking and strolling. The two grazing goals share priority 4 and
     * both need MOVE, so neither can pre-empt the other once started.
     */
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new Rentree(this));
        goalSelector.addGoal(3, new TemptGoal(this, 1.3, Ingredient.of(Items.IRON_NUGGET), false));
        // Broutage des blocs Rouillés.
        goalSelector.addGoal(4, new Brouter(this));
        // Broutage des ancres rouillées, à priorité égale au broutage des blocs.
        goalSelector.addGoal(4, new BrouterAncre(this));
        goalSelector.addGoal(5, new ChercherCiel(this));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8, 0.02f));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 5.0f));
    }

    /* ---------------- Charge ---------------- */

    public int charge() {
        return entityData.get(CHARGE_D);
    }

    /**
     * Because fuite restarts on every call, a full mob left alone drops 3→2 after 1200 ticks, 2→1
     * after 2400 and 1→0 after 3600.
     */
    public void charge(int c) {
        entityData.set(CHARGE_D, Mth.clamp(c, 0, MAX));
        fuite = FUITE;
    }

    public int rentre() {
        return entityData.get(RENTRE_D);
    }

    /**
     * Reads the synced value rather than the field, so it gives the same answer on both sides.
     */
    public boolean rentree() {
        return rentre() > 0;
    }

    public int appel() {
        return entityData.get(APPEL_D);
    }

    public boolean broute() {
        return entityData.get(BROUTE_D);
    }

    /** Le bout du dôme en espace monde. */
    public Vec3 pointe() {
        return position().add(0, SPIRE, 0);
    }

    /** Jamais retirée à distance, elle garde ses charges. */
    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    /** Se replie pendant au moins {@code t} ticks. */
    public void rentrer(int t) {
        // Sound and count happen only when a fold begins, not when a running fold is extended.
        if (rentre <= 0) {
            rentrees++;
            playSound(SoundEvents.IRON_TRAPDOOR_CLOSE, 0.7f, 1.5f);
        }
        // Taking the maximum keeps a call from shortening a fold: rentrer(40) with 70 ticks left
        // keeps 70.
        rentre = Math.max(rentre, t);
        entityData.set(RENTRE_D, rentre);
        getNavigation().stop();
    }

    /**
     * Each call restarts the 80-tick call, but appels only counts calls made while not already
     * calling.
     */
    public void appeler() {
        if (appel <= 0) appels++;
        appel = APPEL;
        entityData.set(APPEL_D, appel);
    }

    /* ---------------- Exposition / capteur ---------------- */

    /** Exposée au ciel et pas à l'abri (toujours vrai hors serveur). */
    public boolean expose() {
        return !(level() instanceof ServerLevel niveau)
                || (FoudreS13.expose(niveau, blockPosition())
                && !FoudreS13.abri(niveau, blockPosition()));
    }

    /** Paratonnelle exposée la plus proche du joueur, sinon null. */
    @Nullable
    public static Paratonnelle paratonnerre(ServerLevel niveau, Vec3 joueur, int rayon) {
        // The cube of half-size rayon only narrows the search; the list overload then applies the
        // true spherical radius.
        return paratonnerre(niveau.getEntitiesOfClass(Paratonnelle.class,
                new AABB(joueur, joueur).inflate(rayon)), joueur, rayon);
    }

    /** Idem sur une liste déjà scannée. */
    @Nullable
    public static Paratonnelle paratonnerre(List<Paratonnelle> liste, Vec3 joueur, int rayon) {
        Paratonnelle best = null;
        // bd starts at rayon squared and shrinks to each accepted distance, so the closest wins;
        // with rayon 10, candidates at squared distances 49 and 25 give the one at 25, and a tie
        // goes to the later one.
        double bd = (double) rayon * rayon;
        for (Paratonnelle candidat : liste) {
            double d = candidat.distanceToSqr(joueur);
            // Dead candidates, those beyond the current best and those under cover are skipped;
            // the exposure test runs last.
            if (!candidat.isAlive() || d > bd || !candidat.expose()) continue;
            bd = d;
            best = candidat;
        }
        return best;
    }

    /** La paratonnelle qui capte un éclair frappant ce point, sinon null. */
    @Nullable
    public static Paratonnelle capteur(ServerLevel niveau, Vec3 centre) {
        // The box reaches CAPTE sideways and 4 blocks up and down; the list overload applies the
        // exact limits.
        return capteur(niveau.getEntitiesOfClass(Paratonnelle.class,
                new AABB(centre, centre).inflate(CAPTE, 4.0, CAPTE)), centre);
    }

    @Nullable
    public static Paratonnelle capteur(List<Paratonnelle> liste, Vec3 centre) {
        Paratonnelle best = null;
        // Only horizontal distance is ranked, within a circle of radius CAPTE.
        double bd = CAPTE * CAPTE;
        for (Paratonnelle candidat : liste) {
            double dx = candidat.getX() - centre.x;
            double dz = candidat.getZ() - centre.z;
            double d = dx * dx + dz * dz;
            // A vertical window also applies. For a strike at y 64, feet at 62 put the tip at
            // 63.85, which is not below 63.5, so it counts. Feet at 61.5 (tip 63.35) are too low,
            // and feet at 67.5 are above 67.
            if (!candidat.isAlive() || d > bd
                    || candidat.getY() + SPIRE < centre.y - 0.5
                    || candidat.getY() > centre.y + 3.0) continue;
            bd = d;
            best = candidat;
        }
        return best;
    }

    /**
     * Elle absorbe un éclair tombé sur elle.
     * @return {@code true} si le plateau était plein (sol vitrifié)
     */
    public boolean capter() {
        captures++;
        // A strike ends any call, and APPEL_D is cleared at once so the client stops showing it.
        appel = 0;
        entityData.set(APPEL_D, 0);
        boolean plein = charge() >= MAX;
        if (plein) {
            surplus++;
            // The full branch never calls charge(int), so the leak timer is restarted here
            // directly.
            fuite = FUITE;
            // Le surplus qu'elle n'a pas retenu vitrifie le sol.
            BlockPos dessous = blockPosition().below();
            BlockState etat = level().getBlockState(dessous);
            // Only Roche or Rouillée directly below turns Vitrifiée; any other block is left as
            // is.
            if (etat.is(Strate13.ROCHE.get()) || etat.is(Strate13.ROUILLEE.get())) {
                level().setBlockAndUpdate(dessous, Strate13.VITRIFIEE.get().defaultBlockState());
            }
        } else {
            charge(charge() + 1);
        }
        // Every capture folds the mob for at least 40 ticks, full or not.
        rentrer(40);
        if (level() instanceof ServerLevel niveau) {
            // Clients set eclat to 12 on this event, which flashes the glow.
            niveau.broadcastEntityEvent(this, ECLAT);
            // Gerbe au bout du dôme + crépitement du socle.
            Vec3 point = pointe();
            niveau.sendParticles(ParticleTypes.ELECTRIC_SPARK, point.x, point.y, point.z,
                    30, 0.2, 0.6, 0.2, 0.2);
            niveau.sendParticles(ParticleTypes.ELECTRIC_SPARK, getX(), getY() + 0.05, getZ(),
                    plein ? 40 : 12, 0.8, 0.02, 0.8, 0.15);
            niveau.playSound(null, blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE,
                    SoundSource.NEUTRAL, 2.0f, 0.5f);
            // Succès pour les joueurs proches.
            for (ServerPlayer joueur : niveau.players()) {
                // The achievement goes to every player in this level within 16 blocks of the mob.
                if (joueur.distanceTo(this) < 16.0) {
                    Succes.declencher(joueur, "s13_paratonnelle_foudre");
                }
            }
        }
        return plein;
    }

    /* ---------------- Dégâts / décharge ---------------- */

    @Override
    public boolean hurt(DamageSource source, float degats) {
        // La foudre ne la blesse jamais.
        if (source.is(DamageTypeTags.IS_LIGHTNING)) return false;
        // On the client, or for a source it is immune to, damage goes straight to super with no
        // counter-charge, folding or armor bonus.
        if (level().isClientSide || isInvulnerableTo(source)) {
            return super.hurt(source, degats);
        }
        // Read before rentrer below, so only hits that land during an existing fold are reduced;
        // the first hit deals full damage.
        boolean dejaRentree = rentre > 0;
        Entity directe = source.getDirectEntity();
        // Contre-charge sur un agresseur proche en mêlée directe.
        if (directe instanceof LivingEntity cible && cible != this && directe == source.getEntity()
                && charge() > 0 && cible.distanceTo(this) < 4.0) {
            dechargerSur(cible);
        }
        // Déjà rentrée : les dégâts non perforants sont amortis.
        if (!source.is(DamageTypeTags.BYPASSES_ARMOR) && dejaRentree) {
            // For example, 10 damage while already folded becomes 2 before the normal armor step.
            degats *= BLINDAGE;
        }
        // This runs before super.hurt, so the fold starts or extends whatever super.hurt then
        // returns.
        rentrer(RENTRE);
        return super.hurt(source, degats);
    }

    /** Décharge une charge sur la cible et la repousse. */
    public void dechargerSur(LivingEntity cible) {
        // The count before spending sets the damage: with 3 charges the target takes 2 + 3 = 5 and
        // 2 charges remain.
        int charges = charge();
        // Nothing happens on the client or with no charge, and no charge is spent.
        if (charges <= 0 || !(level() instanceof ServerLevel niveau)) {
            return;
        }
        decharges++;
        charge(charges - 1);
        cible.hurt(niveau.damageSources().lightningBolt(), ZAP + charges);
        // The push direction is horizontal only; y is zeroed before normalizing.
        Vec3 dir = cible.position().subtract(position()).multiply(1, 0, 1).normalize();
        cible.push(dir.x * 0.5, 0.25, dir.z * 0.5);
        // Marks the target's velocity as changed so the push reaches the client.
        cible.hurtMarked = true;
        niveau.broadcastEntityEvent(this, DECHARGE);
        // Rai de foudre du plateau jusqu'à la cible.
        Vec3 depart = position().add(0, 0.7, 0);
        Vec3 arrivee = cible.position().add(0, cible.getBbHeight() * 0.5, 0);
        // Eleven points, k from 0 to 10, run from the mob's body to the target's mid-height, with
        // two sparks each.
        for (int k = 0; k <= 10; k++) {
            Vec3 m = depart.lerp(arrivee, k / 10.0);
            niveau.sendParticles(ParticleTypes.ELECTRIC_SPARK, m.x, m.y, m.z,
                    2, 0.05, 0.05, 0.05, 0.02);
        }
        niveau.playSound(null, blockPosition(), SoundEvents.LIGHTNING_BOLT_IMPACT,
                SoundSource.NEUTRAL, 0.6f, 1.8f);
        if (cible instanceof ServerPlayer joueur) {
            Succes.declencher(joueur, "s13_paratonnelle_decharge");
        }
    }

    /* ---------------- Recharge au bâton ---------------- */

    @Override
    public InteractionResult mobInteract(Player joueur, InteractionHand main) {
        ItemStack pile = joueur.getItemInHand(main);
        // Bâton foudroyant pas plein → il puise dans son plateau.
        if (pile.getItem() instanceof BatonFoudroyant) {
            // PASS when there is nothing to give or the baton already holds 3, so other handling
            // can take the click.
            if (charge() <= 0 || BatonFoudroyant.charges(pile) >= 3) {
                return InteractionResult.PASS;
            }
            // The transfer runs only on the server, but both sides report success.
            if (!level().isClientSide) recharger(joueur, pile);
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        // Pépite → elle se soigne.
        if (pile.is(Items.IRON_NUGGET)) {
            if (!level().isClientSide) {
                // The nugget is consumed and healing applied only on the server; the client just
                // reports success.
                pile.consume(1, joueur);
                heal(4.0f);
                playSound(SoundEvents.HONEY_DRINK, 1.0f, 0.6f);
                if (level() instanceof ServerLevel niveau) {
                    niveau.sendParticles(ParticleTypes.HEART, getX(), getY() + 1.0, getZ(),
                            3, 0.3, 0.2, 0.3, 0.0);
                }
            }
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        return super.mobInteract(joueur, main);
    }

    /** Transfert charges plateau → bâton (clamp). */
    public int recharger(Player joueur, ItemStack baton) {
        // The baton cap of 3 matches the check in mobInteract. With 2 charges and a baton at 2, c
        // = min(2, 1) = 1, leaving the baton at 3 and the mob at 1.
        int c = Math.min(charge(), 3 - BatonFoudroyant.charges(baton));
        if (c <= 0) return 0;
        BatonFoudroyant.charges(baton, BatonFoudroyant.charges(baton) + c);
        charge(charge() - c);
        recharges++;
        if (level() instanceof ServerLevel niveau) {
            niveau.sendParticles(ParticleTypes.ELECTRIC_SPARK, getX(), getY() + 1.2, getZ(),
                    20, 0.3, 0.5, 0.3, 0.1);
            niveau.playSound(null, blockPosition(), SoundEvents.BEACON_POWER_SELECT,
                    SoundSource.PLAYERS, 0.8f, 1.6f);
        }
        if (joueur instanceof ServerPlayer sp) {
            Succes.declencher(sp, "s13_baton_escargot");
        }
        return c;
    }

    /* ---------------- Tick ---------------- */

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            // The skate model is updated from position and body yaw on every client tick.
            semelle.maj(level(), position(), yBodyRot);
            rentreCO = rentreC;
            lueurO = lueur;
            // Repli/déploiement du dôme — serrage vif, déploiement doux.
            rentreC += ((rentree() ? 1f : 0f) - rentreC) * (rentree() ? 0.35f : 0.08f);
            // Glow target is charge/MAX plus 0.5 while calling plus 1 during a flash; 2 charges
            // while calling gives about 1.17, and lueur eases 20% toward it each tick.
            float cible = charge() / (float) MAX + (appel() > 0 ? 0.5f : 0f)
                    + (eclat > 0 ? 1f : 0f);
            lueur += (cible - lueur) * 0.2f;
            if (eclat > 0) eclat--;
            // Parasites de la pointe — plus denses chargée et en appel.
            if ((charge() > 0 && random.nextInt(14 - charge() * 3) == 0)
                    || (appel() > 0 && random.nextInt(2) == 0)) {
                Vec3 point = pointe();
                level().addParticle(ParticleTypes.ELECTRIC_SPARK,
                        point.x + (random.nextDouble() - 0.5) * 0.2,
                        point.y - random.nextDouble() * 0.6,
                        point.z + (random.nextDouble() - 0.5) * 0.2, 0, 0.03, 0);
            }
            // Poussière violette autour du corps quand elle est chargée.
            if (charge() > 0 && random.nextInt(10) == 0) {
                level().addParticle(new DustParticleOptions(new Vector3f(0.7f, 0.45f, 1f), 0.6f),
                        getX() + (random.nextDouble() - 0.5) * 0.7,
                        getY() + 0.4 + random.nextDouble() * 0.6,
                        getZ() + (random.nextDouble() - 0.5) * 0.7, 0, 0, 0);
            }
        }
    }

    @Override
    public void aiStep() {
        // Horizontal velocity and movement input are cleared before super.aiStep, so no sideways
        // motion is applied this tick while folded.
        if (!level().isClientSide && rentre > 0) {
            // Repliée : immobile.
            Vec3 v = getDeltaMovement();
            setDeltaMovement(0, v.y, 0);
            xxa = 0f;
            zza = 0f;
        }
        super.aiStep();
        // The countdowns below run only on the server, and every change is copied to synched data.
        if (level().isClientSide) return;
        if (rentre > 0) {
            rentre--;
            entityData.set(RENTRE_D, rentre);
            Vec3 v = getDeltaMovement();
            // Horizontal velocity is cleared again after movement has been applied.
            setDeltaMovement(0, v.y, 0);
        }
        if (appel > 0) {
            appel--;
            entityData.set(APPEL_D, appel);
        }
        // The short-circuit means fuite only counts down while charged, so the timer pauses at
        // zero. A loaded fuite of 0 with charges present leaks one on the first tick.
        if (charge() > 0 && --fuite <= 0) {
            charge(charge() - 1); // décharge lente sans nouvelle charge
        }
    }

    @Override
    public void handleEntityEvent(byte evenement) {
        // Runs on the client when the server broadcasts these bytes.
        if (evenement == ECLAT) {
            eclat = 12;
        } else if (evenement == DECHARGE) {
            eclat = 6;
        } else {
            super.handleEntityEvent(evenement);
        }
    }

    /** Ses patins tiennent : recul réduit, nul si rentrée. */
    @Override
    public void knockback(double force, double dirX, double dirZ) {
        // Knockback force is cut to 30% before vanilla resistance applies, and folded it is
        // dropped entirely.
        if (!rentree()) super.knockback(force * 0.3, dirX, dirZ);
    }

    @Override
    public boolean isPushable() {
        // Folded, other entities cannot push it.
        return !rentree() && super.isPushable();
    }

    /** Crissement de patins, un pas sur trois ticks. */
    @Override
    protected void playStepSound(BlockPos pos, BlockState etat) {
        // The slide sound plays only when a step lands on a tick divisible by 3, which thins it
        // out.
        if (tickCount % 3 == 0) {
            playSound(SoundEvents.HONEY_BLOCK_SLIDE, 0.12f, 0.7f);
        }
    }

    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        // Returning null keeps an uncharged mob silent between the 240-tick ambient checks.
        return charge() > 0 ? SoundEvents.AMETHYST_BLOCK_CHIME : null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.IRON_GOLEM_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.IRON_GOLEM_DEATH;
    }

    @Override
    public float getVoicePitch() {
        // Pitch falls between 1.6 and 1.8.
        return 1.6f + random.nextFloat() * 0.2f;
    }

    @Override
    public int getAmbientSoundInterval() {
        return 240;
    }

    /** Le dôme dépasse la boîte de collision. */
    @Override
    public AABB getBoundingBoxForCulling() {
        // Grows the box by 0.5 on each side horizontally and 1.2 vertically.
        return getBoundingBox().inflate(0.5, 1.2, 0.5);
    }

    /* ---------------- Sérialisation ---------------- */

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("charge", charge());
        tag.putBoolean("chargee", charge() > 0);
        tag.putInt("fuite", fuite);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Sets the synched value directly instead of calling charge(int), so the saved fuite read
        // next is not overwritten with FUITE; out-of-range saved values are clamped.
        entityData.set(CHARGE_D, Mth.clamp(tag.getInt("charge"), 0, MAX));
        // A missing key reads as 0.
        fuite = tag.getInt("fuite");
    }

    /* ---------------- IA ---------------- */

    /** La repliée tient son immobilité. */
    static final class Rentree extends Goal {
        final Paratonnelle mob;

        Rentree(Paratonnelle mob) {
            this.mob = mob;
            // Claiming JUMP along with MOVE and LOOK also keeps lower-priority goals from making
            // it jump while folded.
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            // The goal stays active exactly while rentre is positive, since continuation falls
            // back to this same test.
            return mob.rentre > 0;
        }

        @Override
        public void start() {
            mob.getNavigation().stop();
        }
    }

    /**
     * Va jusqu'à un bloc Rouillé proche et le broute jusqu'à le changer
     * en Roche, ce qui la soigne.
     */
    static final class Brouter extends Goal {
        final Paratonnelle mob;
        /**
         * Ticks since start, whether walking or grazing; the goal gives up at BROUTE + 200 = 260.
         */
        int temps;
        /**
         * Scan cooldown counted in canUse calls. It starts at 0 so the first call scans, then it
         * is set to 40–99; it only counts down while the mob is not folded.
         */
        int essai;

        Brouter(Paratonnelle mob) {
            this.mob = mob;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            if (mob.rentre > 0 || --essai > 0) return false;
            essai = 40 + mob.random.nextInt(60);
            // The target is stored on the mob itself; stop clears it.
            mob.rouille = rouille(mob.level(), mob.blockPosition(), 4);
            return mob.rouille != null;
        }

        @Override
        public boolean canContinueToUse() {
            // Also ends when the block is no longer Rouillée, for example after manger turns it to
            // Roche.
            return mob.rouille != null && mob.rentre <= 0 && temps < BROUTE + 200
                    && mob.level().getBlockState(mob.rouille).is(Strate13.ROUILLEE.get());
        }

        @Override
        public void start() {
            temps = 0;
            mob.broute = 0;
            // Aims at the top centre of the block, where the mob stands to graze.
            mob.getNavigation().moveTo(mob.rouille.getX() + 0.5,
                    mob.rouille.getY() + 1.0, mob.rouille.getZ() + 0.5, 1.0);
        }

        @Override
        public void stop() {
            mob.entityData.set(BROUTE_D, false);
            mob.rouille = null;
        }

        @Override
        public void tick() {
            temps++;
            BlockPos cible = mob.rouille;
            double d = mob.position().distanceToSqr(cible.getX() + 0.5,
                    cible.getY() + 1.0, cible.getZ() + 0.5);
            mob.getLookControl().setLookAt(cible.getX() + 0.5, cible.getY() + 1.0, cible.getZ() + 0.5);
            // Grazing needs a squared distance of at most 1.7, about 1.3 blocks; farther away it
            // re-paths only once the last path has finished.
            if (d > 1.7) {
                if (mob.getNavigation().isDone()) {
                    mob.getNavigation().moveTo(cible.getX() + 0.5, cible.getY() + 1.0,
                            cible.getZ() + 0.5, 1.0);
                }
                return;
            }
            mob.getNavigation().stop();
            mob.entityData.set(BROUTE_D, true);
            // broute grows only while in range, with rust dust and a grind sound every 15th tick.
            if (++mob.broute % 15 == 0 && mob.level() instanceof ServerLevel niveau) {
                // Des éclats de rouille s'arrachent au bloc.
                niveau.sendParticles(new DustParticleOptions(new Vector3f(0.6f, 0.3f, 0.12f), 0.8f),
                        cible.getX() + 0.5, cible.getY() + 1.02, cible.getZ() + 0.5,
                        4, 0.25, 0.02, 0.25, 0);
                mob.playSound(SoundEvents.GRINDSTONE_USE, 0.25f, 1.8f);
            }
            // After 60 ticks in range the block is eaten; clearing rouille ends the goal at its
            // next check.
            if (mob.broute >= BROUTE) {
                manger(mob, cible);
                mob.rouille = null;
            }
        }
    }

    /** Va jusqu'à une ancre rouillée proche et la broute. */
    static final class BrouterAncre extends Goal {
        final Paratonnelle mob;
        @Nullable
        BlockPos ancre;
        int temps;
        int essai;

        BrouterAncre(Paratonnelle mob) {
            this.mob = mob;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            if (mob.rentre > 0 || --essai > 0) return false;
            // Rescans every 30–69 canUse calls within ANCRE_R blocks.
            essai = 30 + mob.random.nextInt(40);
            NoeudBE noeud = AncresRouille.aBrouter(mob.level(), mob.position(), ANCRE_R);
            ancre = noeud == null ? null : noeud.getBlockPos();
            return ancre != null;
        }

        @Override
        public boolean canContinueToUse() {
            NoeudBE noeud = ancre == null ? null : AncresRouille.noeud(mob.level(), ancre);
            // Continues while the anchor's node still exists and has rust left, the mob is
            // unfolded and fewer than 900 ticks have passed.
            return noeud != null && noeud.rouille > 0 && mob.rentre <= 0
                    && temps < 900;
        }

        @Override
        public void start() {
            temps = 0;
            // Unlike the rust block goal, it walks to the anchor's own Y level, not one above.
            mob.getNavigation().moveTo(ancre.getX() + 0.5, ancre.getY(), ancre.getZ() + 0.5, 1.0);
        }

        @Override
        public void stop() {
            mob.entityData.set(BROUTE_D, false);
            ancre = null;
        }

        @Override
        public void tick() {
            temps++;
            double d = mob.position().distanceToSqr(ancre.getX() + 0.5, ancre.getY(), ancre.getZ() + 0.5);
            mob.getLookControl().setLookAt(ancre.getX() + 0.5, ancre.getY() + 0.4, ancre.getZ() + 0.5);
            // Grazing range here is a squared distance of 2.6, about 1.6 blocks.
            if (d > 2.6) {
                if (mob.getNavigation().isDone()) {
                    mob.getNavigation().moveTo(ancre.getX() + 0.5, ancre.getY(), ancre.getZ() + 0.5, 1.0);
                }
                return;
            }
            mob.getNavigation().stop();
            mob.entityData.set(BROUTE_D, true);
            NoeudBE noeud = AncresRouille.noeud(mob.level(), ancre);
            // A bite is tried when temps, counted from start rather than from arrival, is a
            // multiple of 15; on success clearing ancre ends the goal.
            if (noeud != null && temps % 15 == 0 && mob.level() instanceof ServerLevel niveau
                    && AncresRouille.brouter(niveau, mob, noeud)) {
                ancresBroutees++;
                ancre = null;
            }
        }
    }

    /** Une bouchée : Rouille → Roche, elle se soigne. */
    public static void manger(Paratonnelle mob, BlockPos cible) {
        // Also clears broute so the next target starts from zero.
        mob.level().setBlockAndUpdate(cible, Strate13.ROCHE.get().defaultBlockState());
        mob.heal(3.0f);
        mob.broute = 0;
        broutes++;
        if (mob.level() instanceof ServerLevel niveau) {
            for (ServerPlayer joueur : niveau.players()) {
                // The achievement goes to every player in this level within 12 blocks of the mob.
                if (joueur.distanceTo(mob) < 12.0) {
                    Succes.declencher(joueur, "s13_rouille_mangee");
                }
            }
        }
    }

    /**
     * Rouille la plus proche, de deux blocs sous ses pieds à un au-dessus,
     * avec deux blocs libres au-dessus pour son dôme.
     */
    @Nullable
    public static BlockPos rouille(BlockGetter acces, BlockPos origine, int rayon) {
        BlockPos best = null;
        double bd = Double.MAX_VALUE;
        BlockPos.MutableBlockPos curseur = new BlockPos.MutableBlockPos();
        // Four layers, dy from −2 to 1, each a square of side 2×rayon+1; with rayon 4 that is 324
        // positions.
        for (int dy = -2; dy <= 1; dy++) {
            for (int dx = -rayon; dx <= rayon; dx++) {
                for (int dz = -rayon; dz <= rayon; dz++) {
                    curseur.set(origine.getX() + dx, origine.getY() + dy, origine.getZ() + dz);
                    if (!acces.getBlockState(curseur).is(Strate13.ROUILLEE.get())) continue;
                    // Both blocks above must have an empty collision shape so the dome fits.
                    if (!acces.getBlockState(curseur.above()).getCollisionShape(acces, curseur.above()).isEmpty()
                            || !acces.getBlockState(curseur.above(2)).getCollisionShape(acces, curseur.above(2)).isEmpty()) {
                        continue;
                    }
                    double d = curseur.distSqr(origine);
                    // The strict comparison keeps the first of equally near blocks, in dy, dx, dz
                    // order.
                    if (d < bd) {
                        bd = d;
                        // A copy is stored because the cursor keeps moving.
                        best = curseur.immutable();
                    }
                }
            }
        }
        return best;
    }

    /** À l'abri, elle cherche un point proche exposé au ciel. */
    static final class ChercherCiel extends Goal {
        final Paratonnelle mob;
        @Nullable
        Vec3 but;
        int essai;

        ChercherCiel(Paratonnelle mob) {
            this.mob = mob;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // Checks at most once every 100 canUse calls while unfolded, and does nothing if
            // already exposed.
            if (mob.rentre > 0 || --essai > 0) return false;
            essai = 100;
            if (mob.expose()) return false; // déjà exposée
            for (int k = 0; k < 10; k++) {
                // Up to ten random spots within 8 blocks sideways and 3 up or down; null results
                // are skipped, and a spot must pass the same sky test as expose.
                Vec3 point = DefaultRandomPos.getPos(mob, 8, 3);
                if (point == null) continue;
                if (mob.level() instanceof ServerLevel niveau
                        && FoudreS13.expose(niveau, BlockPos.containing(point))
                        && !FoudreS13.abri(niveau, BlockPos.containing(point))) {
                    but = point;
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean canContinueToUse() {
            // Stops once the path ends or the mob folds.
            return but != null && mob.rentre <= 0 && !mob.getNavigation().isDone();
        }

        @Override
        public void start() {
            mob.getNavigation().moveTo(but.x, but.y, but.z, 1.0);
        }
    }
}
