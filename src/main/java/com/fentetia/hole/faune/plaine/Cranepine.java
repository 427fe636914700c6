/*
 * Implements a hostile mob that hunts by hearing rather than sight. Every four server ticks it
 * compares nearby players' positions with the previous sample, turns each movement into a noise
 * radius, and keeps the player whose noise reaches furthest beyond their distance. A heard sound
 * stores a position, a horizontal velocity and a game time. The synced state machine uses these:
 * tracking walks toward the sound, firing sends a four-spike volley at a point led by that
 * velocity, and stale sounds drop it back to listening and then to rest. Damage from a living
 * attacker also counts as a sound, and melee attackers take thorns and poison in return.
 */
package com.fentetia.hole.faune.plaine;

import com.fentetia.hole.outils.Outils;
import com.fentetia.hole.strate3.GenerateurStrate3;
import com.fentetia.hole.strate3.TerrainStrate3;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Cranepine — porc-épic de la plaine. Il ne te voit pas. Il t'ENTEND.
 *
 * <p>Tout ce qui bouge produit un bruit, et le bruit a une PORTÉE.
 * Marcher à l'accroupi : 3,5 blocs. Marcher normalement : 14. Courir : 26.
 * En l'air : au moins 8,4. Des bottes pas-silencieux sèches réduisent la portée.
 *
 * <p>S'il t'entend, il se hérisse et traque le son ; à portée, il tire une
 * salve de piquants vers l'endroit où il pense que tu seras.
 */
public class Cranepine extends Monster {

    // ── États ──
    public static final int REPOS = 0;
    /**
     * States are ordered so that comparisons like etat() < TRAQUE mean "rest or listening", which
     * lets a new sound raise the state without cutting short a volley.
     */
    public static final int ECOUTE = 1;
    public static final int TRAQUE = 2;
    public static final int TIR = 3;

    // ── L'ouïe, en blocs ──
    public static final double OUIE_ACCROUPI = 3.5;
    public static final double OUIE_MARCHE = 14.0;
    public static final double OUIE_COURSE = 26.0;
    /**
     * Multiplies the radius when dry boots tagged PAS_SILENCIEUX are worn, so a walk at 14 blocks
     * becomes 4.9.
     */
    public static final double FACTEUR_SILENCE = 0.35;

    /**
     * Beyond this distance from the sound the mob walks instead of shooting.
     */
    public static final double PORTEE_TIR = 15.0;
    public static final int SALVE = 4;
    public static final float VITESSE_PIQUANT = 1.7F;
    /**
     * Entity event id sent to clients on each shot and caught in handleEntityEvent.
     */
    public static final byte EV_TIR = (byte) 62;
    /**
     * Melee needs both the sound point and the heard entity within this distance.
     */
    public static final double CONTACT = 3.0;

    public static final TagKey<Item> PAS_SILENCIEUX = TagKey.create(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "pas_silencieux"));
    /**
     * The state is synced so the client-side animation and ambient sound can read it.
     */
    private static final EntityDataAccessor<Integer> ETAT = SynchedEntityData.defineId(Cranepine.class,
            EntityDataSerializers.INT);

    /**
     * Last sampled position per entity UUID, used to turn two scans four ticks apart into a speed.
     */
    private final Map<UUID, Vec3> derniers = new HashMap<>();
    @Nullable private LivingEntity entendu;
    @Nullable private Vec3 posSon;
    /**
     * Horizontal per-tick velocity of the heard entity, used to lead shots in visee().
     */
    @Nullable private Vec3 vitSon;
    /**
     * Game time of the last sound, from which both staleness and lead time are measured.
     */
    private long ticSon;
    private int etatAge;
    /**
     * Ticks until the next melee hit or volley; starting at 20 delays any attack for the first
     * second.
     */
    private int recharge = 20;
    private int tirs;
    /**
     * When set, only this entity is scanned, and its radius is simply walking range whenever its
     * horizontal step reaches 0.03, ignoring sneaking, air and boots.
     */
    @Nullable public LivingEntity cibleEssai;
    public int piquantsTires;
    /**
     * Starts well in the past so a freshly loaded entity shows no recent shot.
     */
    public int tirTic = -100;

    /**
     * Current and previous-tick values of the two client animation blends, each moving toward a
     * target set by the state.
     */
    public float animHerisse, animEcoute, animHerisseO, animEcouteO;

    public Cranepine(EntityType<? extends Cranepine> type, Level niveau) {
        super(type, niveau);
        this.xpReward = 10;
    }

    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 40.0)
                .add(Attributes.ATTACK_DAMAGE, 5.0)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.MOVEMENT_SPEED, 0.24)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6)
                .add(Attributes.STEP_HEIGHT, 1.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(ETAT, REPOS);
    }

    public int etat() {
        return this.entityData.get(ETAT);
    }

    /**
     * Resets etatAge only on a real change, so re-entering the same state does not restart its
     * timers.
     */
    private void etat(int nouvelEtat) {
        if (etat() != nouvelEtat) {
            this.entityData.set(ETAT, nouvelEtat);
            this.etatAge = 0;
        }
    }

    @Override
    protected void registerGoals() {
        // Only floating is a goal; all hearing, moving and shooting run in customServerAiStep.
        this.goalSelector.addGoal(0, new FloatGoal(this));
    }

    /** Portée de bruit d'une entité selon son déplacement, en blocs. */
    public static double rayonBruit(LivingEntity entite, double vitesse) {
        // Below 0.03 blocks per tick the entity makes no noise at all.
        if (vitesse < 0.03) {
            return 0.0;
        }
        // Sneaking takes priority over sprinting, so sneak-sprinting counts as 3.5.
        double r = entite.isShiftKeyDown() ? OUIE_ACCROUPI : entite.isSprinting() ? OUIE_COURSE : OUIE_MARCHE;
        // En l'air (saut, chute) : portée minimale relevée
        if (!entite.onGround() && !entite.isInWater()) {
            // The airborne floor is applied before the boot factor, so a sneaking jump with dry
            // silent boots gives 8.4 × 0.35 = 2.94.
            r = Math.max(r, 8.4);
        }
        if (entite.getItemBySlot(EquipmentSlot.FEET).is(PAS_SILENCIEUX)
                && !Outils.mouillee(entite.getItemBySlot(EquipmentSlot.FEET))) {
            r *= FACTEUR_SILENCE;
        }
        return r;
    }

    /** Écoute : scan des joueurs sur 26 blocs, garde le bruit le mieux entendu. */
    private void ecouter() {
        // The scan box uses sprint range, the largest radius rayonBruit can return.
        double max = OUIE_COURSE;
        LivingEntity meilleur = null;
        double meilleurMarge = 0;
        Vec3 vitesse = Vec3.ZERO;
        Iterable<? extends LivingEntity> qui = this.cibleEssai != null
                ? List.of(this.cibleEssai)
                : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(max));
        for (LivingEntity quelqu : qui) {
            if (!quelqu.isAlive() || (quelqu instanceof Player joueur && (joueur.isCreative() || joueur.isSpectator()))) {
                continue;
            }
            // Stores the new position and gets the old one in one call; an entity's first sighting
            // only seeds the map.
            Vec3 avant = this.derniers.put(quelqu.getUUID(), quelqu.position());
            if (avant == null) {
                continue; // première vue : pas de vitesse encore
            }
            Vec3 d = quelqu.position().subtract(avant).scale(0.25); // déplacement sur 4 ticks → par tick
            double r = quelqu == this.cibleEssai
                    ? (d.horizontalDistance() < 0.03 ? 0 : OUIE_MARCHE)
                    : rayonBruit(quelqu, d.length());
            // Margin is how far the noise reaches past the listener. A walker at 10 blocks gives
            // 14 − 10 = 4, while a sprinter at 20 gives 26 − 20 = 6 and wins. Only positive
            // margins count.
            double marge = r - distanceTo(quelqu);
            if (marge > meilleurMarge) {
                meilleurMarge = marge;
                meilleur = quelqu;
                vitesse = d;
            }
        }
        // Past 16 remembered entities the whole map is cleared, so every entity starts over with a
        // seeding scan.
        if (this.derniers.size() > 16) {
            this.derniers.clear();
        }
        if (meilleur != null) {
            entendre(meilleur, meilleur.position(), vitesse);
        }
    }

    private void entendre(LivingEntity quelqu, Vec3 pos, Vec3 vitesse) {
        // A sound counts as new if the source changed, nothing was heard before, or the last sound
        // is over 60 ticks old.
        boolean nouveau = this.entendu != quelqu || this.posSon == null
                || level().getGameTime() - this.ticSon > 60;
        this.entendu = quelqu;
        this.posSon = pos;
        // Vertical motion is dropped so the shot lead stays horizontal.
        this.vitSon = new Vec3(vitesse.x, 0, vitesse.z);
        this.ticSon = level().getGameTime();
        // From TRAQUE or TIR the sound data is refreshed without a state change, so a volley in
        // progress keeps its aim updated.
        if (nouveau && etat() < TRAQUE) {
            playSound(SoundEvents.SNIFFER_SNIFFING, 1.0F, 0.6F);
            herisser();
            etat(TRAQUE);
        }
    }

    /** Point de visée : le lieu du son + le trajet de la cible pendant le vol + mi-hauteur du corps. */
    @Nullable
    public Vec3 visee() {
        if (this.posSon == null || this.entendu == null) {
            return null;
        }
        // Lead time is ticks since the sound plus the spike's flight time, capped at 40. Heard 8
        // ticks ago at 17 blocks gives 8 + 17 / 1.7 = 18 ticks of velocity added to the sound
        // position.
        double age = level().getGameTime() - this.ticSon;
        double vol = this.posSon.distanceTo(position()) / VITESSE_PIQUANT;
        return this.posSon.add(this.vitSon.scale(Math.min(40, age + vol))).add(0, this.entendu.getBbHeight() * 0.5, 0);
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        this.etatAge++;
        if (this.recharge > 0) {
            this.recharge--;
        }
        // Scanning every fourth tick matches the 0.25 scale that turns a scan-to-scan displacement
        // into a per-tick speed.
        if (this.tickCount % 4 == 0) {
            ecouter();
        }

        // With no sound, the age is set to 1000 so every staleness test below fails at once.
        long ageSon = this.posSon == null ? 1000 : level().getGameTime() - this.ticSon;
        // A dead or removed source clears the sound, which sends TRAQUE back to listening on this
        // same tick.
        if (this.entendu != null && (!this.entendu.isAlive() || this.entendu.isRemoved())) {
            this.entendu = null;
            this.posSon = null;
            ageSon = 1000;
        }

        switch (etat()) {
            case ECOUTE -> {
                // Immobile aux aguets, puis retour au repos
                getNavigation().stop();
                if (this.etatAge > 80) {
                    etat(REPOS);
                }
            }
            case TRAQUE -> {
                // After the age check, posSon and entendu are non-null here, which visee() and the
                // distance below rely on.
                if (ageSon > 70) {
                    // Plus rien entendu depuis trop longtemps : il se remet à l'écoute
                    getNavigation().stop();
                    etat(ECOUTE);
                    break;
                }
                Vec3 v = visee();
                double d = this.posSon.distanceTo(position());
                getLookControl().setLookAt(v.x, v.y, v.z, 20f, 30f);
                // Contact range stops movement and bites every 20 ticks, without passing through
                // the TIR state.
                if (d < CONTACT && this.entendu != null && this.entendu.distanceTo(this) < CONTACT) {
                    getNavigation().stop();
                    if (this.recharge <= 0) {
                        doHurtTarget(this.entendu);
                        this.recharge = 20;
                    }
                } else if (d > PORTEE_TIR || (this.recharge > 0 && d > 5)) {
                    // Trop loin, ou en recharge : il se rapproche du son
                    if (this.tickCount % 10 == 0 || getNavigation().isDone()) {
                        // Repaths every 10 ticks or when idle, since the sound point moves with
                        // each scan. It moves faster when out of range than when closing in during
                        // a reload.
                        getNavigation().moveTo(this.posSon.x, this.posSon.y, this.posSon.z, d > PORTEE_TIR ? 1.15 : 0.8);
                    }
                } else if (this.recharge <= 0) {
                    getNavigation().stop();
                    etat(TIR);
                    // The shot counter is reset on entering TIR because etatAge alone cannot tell
                    // how many spikes have left.
                    this.tirs = 0;
                }
            }
            case TIR -> {
                getNavigation().stop();
                Vec3 v = visee();
                if (v != null) {
                    getLookControl().setLookAt(v.x, v.y, v.z, 30f, 30f);
                    // Il pivote vers la visée
                    setYRot(Mth.approachDegrees(getYRot(),
                            (float) (Mth.atan2(v.z - getZ(), v.x - getX()) * (180 / Math.PI)) - 90f, 15f));
                    this.yBodyRot = getYRot();
                }
                // Shots fall at etatAge 12, 16, 20 and 24. A shot with no aim point still counts
                // toward SALVE.
                if (this.etatAge >= 12 && (this.etatAge - 12) % 4 == 0 && this.tirs < SALVE) {
                    if (v != null) {
                        tirer(v);
                    }
                    this.tirs++;
                }
                // The state ends from etatAge 35, giving a short pause after the last spike. It
                // then reloads for 50–79 ticks.
                if (this.tirs >= SALVE && this.etatAge > 34) {
                    this.recharge = 50 + this.random.nextInt(30);
                    // It returns to tracking only while the sound is younger than the 70-tick
                    // limit used by TRAQUE.
                    etat(this.posSon != null && ageSon < 70 ? TRAQUE : ECOUTE);
                }
            }
            default -> {
                // Au repos : il fouille les alentours
                if (getNavigation().isDone() && this.random.nextInt(120) == 0) {
                    Vec3 b = position().add(this.random.nextGaussian() * 6, 0, this.random.nextGaussian() * 6);
                    getNavigation().moveTo(b.x, getY(), b.z, 0.55);
                }
            }
        }
    }

    private void herisser() {
        playSound(SoundEvents.PUFFER_FISH_BLOW_UP, 1.0F, 0.55F);
        playSound(SoundEvents.ARMOR_EQUIP_TURTLE.value(), 0.9F, 0.8F);
    }

    private void tirer(Vec3 cible) {
        EpineCranepine epine = new EpineCranepine(level(), this);
        // Spikes leave from 95% of body height, which is the back rather than the head.
        Vec3 dos = position().add(0, getBbHeight() * 0.95, 0);
        epine.setPos(dos.x, dos.y, dos.z);
        double dx = cible.x - dos.x;
        double dy = cible.y - dos.y;
        double dz = cible.z - dos.z;
        double h = Math.sqrt(dx * dx + dz * dz);
        // Visée relevée selon la distance pour compenser la chute du piquant
        epine.shoot(dx, dy + h * 0.12, dz, VITESSE_PIQUANT, 2.5F);
        level().addFreshEntity(epine);
        this.piquantsTires++;
        playSound(SoundEvents.ARROW_SHOOT, 0.8F, 1.5F + this.random.nextFloat() * 0.3F);
        playSound(SoundEvents.ARMOR_EQUIP_TURTLE.value(), 0.6F, 1.6F);
        // This lets clients record the shot tick in handleEntityEvent.
        level().broadcastEntityEvent(this, EV_TIR);
    }

    /**
     * Reaction happens only when damage actually landed, on the server, from a living source other
     * than itself.
     */
    @Override
    public boolean hurt(DamageSource source, float montant) {
        boolean touche = super.hurt(source, montant);
        if (touche && !level().isClientSide && source.getEntity() instanceof LivingEntity attaquant && attaquant != this) {
            entendre(attaquant, attaquant.position(), attaquant.getDeltaMovement()); // un coup s'entend forcément
            // Thorns apply only when the attacker is also the direct source, so projectiles do not
            // trigger them. The attacker must be within 3.5 blocks.
            if (source.getDirectEntity() == attaquant && attaquant.distanceTo(this) < CONTACT + 0.5) {
                // Le cactus vivant : qui frappe au corps-à-corps reçoit ses piquants
                attaquant.hurt(damageSources().thorns(this), 3f);
                attaquant.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 0), this);
            }
            // This repeats the raise already done in entendre and covers the case where that call
            // saw the sound as not new.
            if (etat() < TRAQUE) {
                herisser();
                etat(TRAQUE);
            }
        }
        return touche;
    }

    /**
     * Its own bites add 100 ticks of level-one poison on a successful hit.
     */
    @Override
    public boolean doHurtTarget(Entity entite) {
        boolean touche = super.doHurtTarget(entite);
        if (touche && entite instanceof LivingEntity cible) {
            cible.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 0), this);
        }
        return touche;
    }

    /**
     * Blocking poison also keeps the mob unaffected by poison effects from others of its kind.
     */
    @Override
    public boolean canBeAffected(MobEffectInstance effet) {
        // Immunisé au poison
        return effet.getEffect() != MobEffects.POISON && super.canBeAffected(effet);
    }

    /**
     * Clients record the tick of the latest spike; all other events follow the default handling.
     */
    @Override
    public void handleEntityEvent(byte evenement) {
        if (evenement == EV_TIR) {
            this.tirTic = this.tickCount;
        } else {
            super.handleEntityEvent(evenement);
        }
    }

    /**
     * On the client, bristling aims for 1 while tracking or firing, 0.55 while listening and 0 at
     * rest. It closes 25% of the gap per tick when rising and 6% when falling, so it bristles fast
     * and settles slowly.
     */
    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            this.animHerisseO = this.animHerisse;
            this.animEcouteO = this.animEcoute;
            int etat = etat();
            float but = (etat == TIR || etat == TRAQUE) ? 1f : etat == ECOUTE ? 0.55f : 0f;
            this.animHerisse += (but - this.animHerisse) * (but > this.animHerisse ? 0.25f : 0.06f);
            this.animEcoute += ((etat == ECOUTE || etat == TRAQUE ? 1f : 0f) - this.animEcoute) * 0.12f;
        }
    }

    // ── Sons : au repos, il renifle ──

    @Override
    protected SoundEvent getAmbientSound() {
        // Returning null outside rest keeps the mob silent while it listens or hunts.
        return etat() == REPOS ? SoundEvents.SNIFFER_SNIFFING : null;
    }

    @Override
    public int getAmbientSoundInterval() {
        return 160; // ≈ 8 s
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.HOGLIN_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.HOGLIN_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState bloc) {
        playSound(SoundEvents.SHEEP_STEP, 0.25F, 0.7F);
    }

    @Override
    public float getVoicePitch() {
        return 0.7F + this.random.nextFloat() * 0.1F;
    }

    /** Conditions de spawn : Strate 3, sol solide hors de l'eau, ni forêt ni rive, aucun autre Cranepine à 48 blocs. */
    public static boolean peutApparaitre(EntityType<Cranepine> type, ServerLevelAccessor niveau,
                                         MobSpawnType raison, BlockPos pos, RandomSource aleatoire) {
        // Spawns from eggs, commands or other non-natural causes skip every check.
        if (raison != MobSpawnType.NATURAL && raison != MobSpawnType.CHUNK_GENERATION) {
            return true;
        }
        // Natural spawns need the Strate 3 generator and a non-peaceful difficulty.
        if (!(niveau.getLevel().getChunkSource().getGenerator() instanceof GenerateurStrate3)
                || niveau.getDifficulty() == Difficulty.PEACEFUL) {
            return false;
        }
        TerrainStrate3 terrain = TerrainStrate3.actuel();
        if (terrain == null || niveau.getFluidState(pos).is(FluidTags.WATER) || !niveau.getBlockState(pos.below()).isSolid()) {
            return false;
        }
        TerrainStrate3.Colonne colonne = terrain.colonne(pos.getX(), pos.getZ());
        // Even on a valid column, half of the attempts are rejected at random.
        if (colonne.eau || colonne.rive || colonne.zone == TerrainStrate3.Zone.FORET || aleatoire.nextInt(2) != 0) {
            return false;
        }
        // Un seul Cranepine par secteur
        return niveau.getEntitiesOfClass(Cranepine.class, new AABB(pos).inflate(48)).isEmpty();
    }
}
