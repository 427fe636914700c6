package com.fentetia.hole.faune.s8;

import com.fentetia.hole.faune.s7.S7;
import com.fentetia.hole.strate8.GenerateurStrate8;
import com.fentetia.hole.succes.EvenementsS8;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

/**
 * Serpent des neiges : hostile à corps segmenté de la strate 8.
 *
 * <ul>
 *   <li>Corps segmenté (14 {@link PartieSerpent}) qui suit la tête par attache à distance.</li>
 *   <li>États synchronisés : erre → dort (enroulé) → furie (plus rapide, après une blessure ou un réveil).</li>
 *   <li>Une morsure fait monter le gel de la cible et la ralentit.</li>
 *   <li>Régulation : un seul serpent par zone, suivi dans le {@link Registre} du monde ; les doublons naturels sont retirés.</li>
 * </ul>
 */
public class SerpentNeige extends Monster {

    public static final int ERRE = 0, DORT = 1, FURIE = 2;

    /** Nombre de sections du corps (en plus de la tête). */
    public static final int ANNEAUX = 14;
    /** Espacement cible entre anneaux, en blocs. */
    public static final double ESPACE = 1.25;
    /** Rayon de la zone réservée à un seul serpent. */
    public static final double RAYON_ZONE = 160;
    /** Demi-diamètre d'une « grande salle » pour le sommeil : 13×13 dégagés. */
    public static final double SALLE = 6;
    /** Durée d'erre avant d'aller dormir (≈2 min). */
    public static final int FATIGUE = 2400;
    /** Durée d'un sommeil (≈3–5 min). */
    public static final int SOMMEIL_MIN = 3600, SOMMEIL_MAX = 6000;
    /** Durée d'une colère avant de se calmer. */
    public static final int FURIE_TICS = 600;
    /** Gel ajouté à chaque morsure. */
    public static final int GEL = 200;

    private static final EntityDataAccessor<Integer> ETAT =
            SynchedEntityData.defineId(SerpentNeige.class, EntityDataSerializers.INT);
    private static final ResourceLocation VITE =
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "serpent_furie");

    // --- Corps segmenté -----------------------------------------------------

    private final PartieSerpent[] parties = new PartieSerpent[ANNEAUX];
    /** Positions actuelles des anneaux — lues par les parties. */
    public final double[] ax = new double[ANNEAUX], ay = new double[ANNEAUX], az = new double[ANNEAUX];
    /** Positions du tic précédent. */
    public final double[] px = new double[ANNEAUX], py = new double[ANNEAUX], pz = new double[ANNEAUX];
    private boolean places;

    // --- Comportement -------------------------------------------------------

    private int fatigue, sommeil, furie, cherche;
    private boolean naturel;
    private final ServerBossEvent barre = new ServerBossEvent(
            Component.translatable("entity.fentetia_hole.hole_serpent_neige.barre"),
            BossEvent.BossBarColor.WHITE, BossEvent.BossBarOverlay.NOTCHED_10);

    // --- Compteurs ----------------------------------------------------------

    public int reveils, morsures, doublons;

    public SerpentNeige(EntityType<? extends SerpentNeige> type, Level monde) {
        super(type, monde);
        this.xpReward = 80;
        for (int i = 0; i < ANNEAUX; i++) {
            float k = echelle(i);
            // Hitboxes follow the taper: 1.35×1.15 at the neck, about 0.51×0.44 at the tail.
            parties[i] = new PartieSerpent(this, i, 1.35f * k, 1.15f * k);
        }
        barre.setVisible(false); // cachée jusqu'au premier changement d'état
    }

    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 220)
                .add(Attributes.MOVEMENT_SPEED, 0.26)
                .add(Attributes.ATTACK_DAMAGE, 11)
                .add(Attributes.ARMOR, 10)
                .add(Attributes.ARMOR_TOUGHNESS, 4)
                .add(Attributes.FOLLOW_RANGE, 32)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1)
                .add(Attributes.SAFE_FALL_DISTANCE, 12)
                .add(Attributes.STEP_HEIGHT, 1.1);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder donnees) {
        super.defineSynchedData(donnees);
        donnees.define(ETAT, ERRE);
    }

    public int etat() {
        return entityData.get(ETAT);
    }

    public boolean dort() {
        return etat() == DORT;
    }

    private void etat(int nouvel) {
        entityData.set(ETAT, nouvel);
        AttributeInstance vitesse = getAttribute(Attributes.MOVEMENT_SPEED);
        if (vitesse != null) {
            vitesse.removeModifier(VITE);
            if (nouvel == FURIE) {
                // Removing first keeps a single modifier, since adding one whose id is already
                // present is rejected. With base speed 0.26, +35 % of base gives 0.351.
                vitesse.addTransientModifier(new AttributeModifier(VITE, 0.35, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }
        }
        // Barre cachée pendant le sommeil.
        barre.setVisible(nouvel != DORT);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Rien à faire quand on dort — la gestion d'état (cibles, navigation) a la main.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.15, true) {
            @Override public boolean canUse() { return !dort() && super.canUse(); }
            @Override public boolean canContinueToUse() { return !dort() && super.canContinueToUse(); }
        });
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.85) {
            @Override public boolean canUse() { return !dort() && super.canUse(); }
            @Override public boolean canContinueToUse() { return !dort() && super.canContinueToUse(); }
        });
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // A sleeping snake never selects a player. Selection also requires line of sight.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class,
                10, true, false, e -> !dort() && S7.proie(e)));
    }

    // --- Corps segmenté -----------------------------------------------------

    @Override
    public boolean isMultipartEntity() {
        return true;
    }

    @Override
    public PartEntity<?>[] getParts() {
        return parties;
    }

    public PartieSerpent[] parties() {
        return parties;
    }

    @Override
    public void setId(int id) {
        super.setId(id);
        for (int i = 0; i < parties.length; i++) {
            // Parts take the ids right after the head (id+1 to id+14), so each part can be matched
            // to its ring. The head's id must leave that range free.
            parties[i].setId(id + i + 1);
        }
    }

    /** Taille relative du segment i : 1 au cou, légère conicité vers la queue. */
    public static float echelle(int i) {
        // Example: i=0 gives 1, i=8 gives 0.904, i=9 gives 0.9, then steeply down to 0.38 at i=13.
        // The two pieces nearly meet between 8 and 9.
        return i < 9 ? 1f - 0.012f * i : 0.9f - 0.13f * (i - 9);
    }

    /** Écart entre le segment i-1 et i : moyenne des deux tailles, avec 15 % de marge. */
    public static double ecart(int i) {
        float avant = i == 0 ? 1f : echelle(i - 1);
        // Example: i=0 gives (1+1)×0.5×1.15 = 1.15; i=13 gives (0.51+0.38)×0.575 ≈ 0.51. The
        // fourteen gaps add up to about 13.9 blocks.
        return (avant + echelle(i)) * 0.5 * 1.15;
    }

    /** Étend toute la chaîne derrière la tête, à l'opposé du regard. */
    public void deplier() {
        // Pitch is forced to 0, so the unfolded chain lies flat at head height.
        Vec3 f = Vec3.directionFromRotation(0, getYRot()).scale(-1);
        double l = 0;
        for (int i = 0; i < ANNEAUX; i++) {
            l += ecart(i);
            ax[i] = px[i] = getX() + f.x * l;
            ay[i] = py[i] = getY();
            az[i] = pz[i] = getZ() + f.z * l;
        }
        places = true;
        caser();
    }

    /** Fait suivre la tête au corps. Appelé depuis {@link #aiStep}. */
    public void suivre() {
        // Ring positions are not saved, so a snake loaded from disk starts with places false and
        // is laid out straight behind the head on its first step.
        if (!places) deplier();
        for (int i = 0; i < ANNEAUX; i++) {
            // Previous positions are copied before any ring moves. Copying after would make
            // previous equal current and the parts would stop interpolating.
            px[i] = ax[i];
            py[i] = ay[i];
            pz[i] = az[i];
        }
        if (dort()) {
            // Enroulé en spirale autour de la tête.
            double a0 = Math.toRadians(yBodyRot);
            for (int i = 0; i < ANNEAUX; i++) {
                // Each ring advances 0.62 rad around the head and 0.17 blocks outward, starting
                // opposite the body's facing. Radius is 1.45 at the neck and 3.66 at the tail.
                double a = a0 + Math.PI + i * 0.62;
                double r = 1.45 + i * 0.17;
                double tx = getX() + Math.cos(a) * r;
                double tz = getZ() + Math.sin(a) * r;
                double ty = getY() + (i >= ANNEAUX - 4 ? 0.6 : 0); // la queue surélevée
                // Rings move 15 % of the remaining distance per tick, so the coil forms gradually
                // instead of snapping into place.
                ax[i] += (tx - ax[i]) * 0.15;
                ay[i] += (ty - ay[i]) * 0.15;
                az[i] += (tz - az[i]) * 0.15;
            }
        } else {
            // Chaîne d'attache : chaque segment colle à l'écart cible de son aîné.
            double qx = getX(), qy = getY(), qz = getZ();
            for (int i = 0; i < ANNEAUX; i++) {
                double dx = ax[i] - qx, dy = ay[i] - qy, dz = az[i] - qz;
                double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
                double e = ecart(i);
                // Keeps each ring between 0.7 and 1 times its gap from the one ahead. The 1e-4
                // guard avoids dividing by zero when a ring sits exactly on its predecessor; that
                // ring then stays put for the tick.
                if (d > 1e-4 && (d > e || d < e * 0.7)) {
                    // Trop loin : ramené à l'écart ; trop près : repoussé à 0,7 fois l'écart.
                    double k = (d > e ? e : e * 0.7) / d;
                    ax[i] = qx + dx * k;
                    ay[i] = qy + dy * k;
                    az[i] = qz + dz * k;
                }
                // Le corps ne s'enfonce pas dans la roche : un segment engagé dans un bloc est relevé au-dessus.
                BlockPos b = BlockPos.containing(ax[i], ay[i] + 0.2, az[i]);
                if (!level().getBlockState(b).getCollisionShape(level(), b).isEmpty()) {
                    // Lifted at most 0.25 per tick and never above the top of the blocking block,
                    // so climbing one full block takes four ticks.
                    ay[i] = Math.min(ay[i] + 0.25, b.getY() + 1.0);
                }
                qx = ax[i];
                qy = ay[i];
                qz = az[i];
            }
        }
        caser();
    }

    private void caser() {
        for (int i = 0; i < ANNEAUX; i++) {
            PartieSerpent p = parties[i];
            // Both old-position fields take last tick's ring position, so each part is
            // interpolated between two ticks rather than from a stale spot.
            p.xo = p.xOld = px[i];
            p.yo = p.yOld = py[i];
            p.zo = p.zOld = pz[i];
            p.setPos(ax[i], ay[i], az[i]);
        }
    }

    @Override
    public void aiStep() {
        super.aiStep();
        suivre();
    }

    /** Le culling doit couvrir toute la chaîne depuis la tête, pas la seule boîte de la tête. */
    @Override
    public AABB getBoundingBoxForCulling() {
        // 19.5 blocks covers the straight chain of about 13.9 blocks plus the tail hitboxes, with
        // margin.
        return getBoundingBox().inflate(19.5);
    }

    // --- Sommeil ------------------------------------------------------------

    /** Grande salle : sol de neige ou de glace, dégagé sur six blocs dans les huit directions et trois blocs de haut. */
    public static boolean grandeSalle(Level monde, BlockPos p) {
        BlockState sol = monde.getBlockState(p.below());
        String id = BuiltInRegistries.BLOCK.getKey(sol.getBlock()).getPath();
        // Matched on a substring of the registry path, so blocks of any namespace qualify.
        if (!(id.contains("ice") || id.contains("snow") || id.contains("glace") || id.contains("givre")
                || id.contains("neige") || id.contains("frost"))) return false;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // Only the eight straight and diagonal rays are probed, six steps each at three heights:
        // 144 positions, not the whole square.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;
                for (int k = 1; k <= SALLE; k++) {
                    for (int y = 0; y <= 2; y++) {
                        m.set(p.getX() + dx * k, p.getY() + y, p.getZ() + dz * k);
                        if (!monde.getBlockState(m).getCollisionShape(monde, m).isEmpty()) return false;
                    }
                }
            }
        }
        return true;
    }

    /** S'enroule et s'endort là où on est. */
    public void endormir() {
        getNavigation().stop();
        setTarget(null);
        setAggressive(false);
        // nextInt's bound is exclusive: 3600 to 5999 ticks.
        sommeil = SOMMEIL_MIN + random.nextInt(SOMMEIL_MAX - SOMMEIL_MIN);
        fatigue = 0;
        etat(DORT);
        playSound(SoundEvents.FOX_SLEEP, 1.5f, 0.4f);
    }

    /** Réveil brutal : prévient les joueurs proches, puis passe en furie contre le fautif. */
    public void reveiller(@Nullable LivingEntity par) {
        if (dort()) {
            reveils++;
            EvenementsS8.pour(par, "serpent_reveil");
            playSound(SoundEvents.RAVAGER_ROAR, 2.5f, 0.6f);
            for (Player j : S7.joueurs(this, 32, p -> true)) {
                j.displayClientMessage(Component.translatable("message.fentetia_hole.serpent_neige.reveil"), true);
            }
            if (level() instanceof ServerLevel n) {
                n.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.SNOW_BLOCK.defaultBlockState()),
                        getX(), getY() + 0.5, getZ(), 60, 3, 0.4, 3, 0.1);
            }
        }
        // Runs even when already awake, so every hit that lands restarts the 600-tick fury.
        furie = FURIE_TICS;
        etat(FURIE);
        // Parses as (par non-null and prey) or par is a Mob. Mobs are always targeted, players
        // only when S7.proie accepts them. With null the current target is kept.
        if (par != null && S7.proie(par) || par instanceof Mob) setTarget(par);
    }

    /** Le joueur qui réveille un serpent endormi : tout près, à moins de 7 blocs sans se baisser, ou en sprint. */
    @Nullable
    public Player gacheur() {
        for (Player p : S7.joueurs(this, 14, S7::proie)) {
            double d = p.distanceTo(this);
            // A sprinting player anywhere in the 14-block search wakes it. Within 3 blocks even
            // sneaking does.
            if (d < 3 || (d < 7 && !p.isShiftKeyDown()) || p.isSprinting()) return p;
        }
        return null;
    }

    /** Machine d'états (appelée par {@link #customServerAiStep}). */
    public void essaiTic() {
            switch (etat()) {
                case DORT -> {
                    getNavigation().stop();
                    setTarget(null);
                    // Sleep that runs out ends in ERRE, not fury. A nearby player is only checked
                    // on ticks where the remaining count is a multiple of five.
                    if (--sommeil <= 0) { etat(ERRE); break; }
                    if (sommeil % 5 == 0) { // vérifié tous les cinq tics
                        Player p = gacheur();
                        if (p != null) reveiller(p);
                    }
                }
                case FURIE -> {
                    // The fury countdown only runs while there is no target; a chase suspends it.
                    if (getTarget() == null && --furie <= 0) etat(ERRE);
                }
                default -> {
                    fatigue++;
                    // Fatigue grows every tick in ERRE and in any unknown state. Past 2400 the
                    // room test runs once a second, and only with no target.
                    if (getTarget() == null && fatigue >= FATIGUE && tickCount % 20 == 0) {
                        if (grandeSalle(level(), blockPosition())) { endormir(); break; }
                        // A new destination is picked on every fifth check (about five seconds) or
                        // as soon as the current path is done.
                        if (++cherche % 5 == 0 || getNavigation().isDone()) {
                            BlockPos salle = salleProche(24);
                            if (salle != null) getNavigation().moveTo(salle.getX() + 0.5, salle.getY(), salle.getZ() + 0.5, 0.9);
                        }
                    }
                }
            }
    }

    /** Cherche au hasard une grande salle dans un rayon r. */
    @Nullable
    public BlockPos salleProche(int r) {
        BlockPos c = blockPosition();
        for (int i = 0; i < 16; i++) {
            // Offsets fall in [-r, r] on both axes. At most 16 columns × 7 heights gives 112 room
            // tests.
            BlockPos q = c.offset(random.nextInt(2 * r + 1) - r, 0, random.nextInt(2 * r + 1) - r);
            for (int dy = 3; dy >= -3; dy--) { // de trois blocs au-dessus à trois au-dessous
                BlockPos s = q.above(dy);
                // grandeSalle never tests the centre column, so the air check here is the only
                // test of the block itself.
                if (level().getBlockState(s).isAir() && grandeSalle(level(), s)) return s;
            }
        }
        return null;
    }

    // --- Zone ---------------------------------------------------------------

    /** Met le serpent en état d'aller dormir dès que possible. */
    public void fatiguer() {
        fatigue = FATIGUE;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        essaiTic();
        barre.setProgress(getHealth() / getMaxHealth());
        if (dort() && tickCount % 30 == 0 && level() instanceof ServerLevel n) {
            n.sendParticles(ParticleTypes.SNOWFLAKE, getX(), getY() + 1.2, getZ(), 2, 0.4, 0.2, 0.4, 0);
        }
    }

    @Override
    public boolean hurt(DamageSource source, float degats) {
        boolean r = super.hurt(source, degats);
        // Reacts only to damage that landed, on the server, and not to the killing blow.
        if (r && !level().isClientSide && isAlive()) {
            reveiller(source.getEntity() instanceof LivingEntity l ? l : null);
        }
        return r;
    }

    @Override
    public boolean doHurtTarget(Entity cible) {
        boolean r = super.doHurtTarget(cible);
        if (r && cible instanceof LivingEntity l) {
            // The freeze gain is capped at the freeze threshold plus 100, so repeated bites do not
            // stack without bound. Amplifier 1 is Slowness II, for 80 ticks.
            morsures++;
            // Le gel monte vite, la lenteur suit.
            l.setTicksFrozen(Math.min(l.getTicksRequiredToFreeze() + 100, l.getTicksFrozen() + GEL));
            l.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 1), this);
            if (l instanceof Player p) {
                p.displayClientMessage(Component.translatable("message.fentetia_hole.serpent_neige.gel"), true);
            }
        }
        return r;
    }

    @Override
    public void tick() {
        super.tick();
        // Une fois par seconde : anti-doublon, puis mise à jour du registre.
        if (!level().isClientSide && isAlive() && tickCount % 20 == 1 && level() instanceof ServerLevel n) {
            Registre r = Registre.de(n);
            // The duplicate test must run before inscription. Once this UUID is in the registry,
            // doublon returns false, so inscribing first would let every natural duplicate
            // survive.
            if (doublon(n)) {
                doublons++;
                discard();
                return;
            }
            r.inscrire(getUUID(), blockPosition());
        }
    }

    /** Un serpent naturel pas encore inscrit est un doublon si un autre serpent vivant est inscrit dans sa zone. */
    public boolean doublon(ServerLevel n) {
        Registre r = Registre.de(n);
        // Only natural snakes are culled, and only before their first inscription; spawner, egg
        // and command snakes never are. A registered neighbour counts only if it is loaded and
        // alive, since getEntity finds loaded entities only.
        if (!naturel || r.vivants.containsKey(getUUID())) return false;
        for (var e : r.vivants.entrySet()) {
            // Squared 3D distance (160 blocks) here, while seulDansZone measures horizontally
            // only.
            if (BlockPos.of(e.getValue()).distSqr(blockPosition()) < RAYON_ZONE * RAYON_ZONE
                    && n.getEntity(e.getKey()) instanceof SerpentNeige a && a.isAlive()) {
                return true;
            }
        }
        return false;
    }

    /** Inscrit ce serpent dans le registre du monde. */
    public void inscrire() {
        if (level() instanceof ServerLevel n) Registre.de(n).inscrire(getUUID(), blockPosition());
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (level() instanceof ServerLevel n) Registre.de(n).oter(getUUID());
    }

    @Override
    public void remove(Entity.RemovalReason raison) {
        super.remove(raison);
        // Only removals that destroy the entity (killed, discarded) free the slot. Chunk unloading
        // keeps the entry, so the zone stays reserved while the snake is not loaded.
        if (raison.shouldDestroy() && level() instanceof ServerLevel n) Registre.de(n).oter(getUUID());
    }

    /** Boss bar montrée aux joueurs qui voient le serpent. */
    @Override
    public void startSeenByPlayer(ServerPlayer joueur) {
        super.startSeenByPlayer(joueur);
        barre.addPlayer(joueur);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer joueur) {
        super.stopSeenByPlayer(joueur);
        barre.removePlayer(joueur);
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor monde, DifficultyInstance difficulte, MobSpawnType raison, @Nullable SpawnGroupData donnees) {
        // Saved, so the duplicate rule still applies to this snake after a reload.
        naturel = raison == MobSpawnType.NATURAL || raison == MobSpawnType.CHUNK_GENERATION;
        setPersistenceRequired(); // un boss ne disparaît pas
        deplier();
        return super.finalizeSpawn(monde, difficulte, raison, donnees);
    }

    // --- Persistance --------------------------------------------------------

    @Override
    public void addAdditionalSaveData(CompoundTag racine) {
        super.addAdditionalSaveData(racine);
        racine.putByte("Etat", (byte) etat());
        racine.putInt("Sommeil", sommeil);
        racine.putInt("Fatigue", fatigue);
        racine.putBoolean("Naturel", naturel);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag racine) {
        super.readAdditionalSaveData(racine);
        // Going through etat reapplies the transient speed modifier, which is not saved. A missing
        // tag reads 0, that is ERRE. furie is not saved, so a snake saved in fury with no target
        // calms down on its first server step.
        etat(racine.getByte("Etat"));
        sommeil = racine.getInt("Sommeil");
        fatigue = racine.getInt("Fatigue");
        naturel = racine.getBoolean("Naturel");
        // The boss bar picks up a custom name only here, on load.
        if (hasCustomName()) barre.setName(getDisplayName());
    }

    // --- Ambiance -----------------------------------------------------------

    @Nullable @Override protected SoundEvent getAmbientSound() { return dort() ? SoundEvents.FOX_SLEEP : SoundEvents.CAT_HISS; }
    @Override public int getAmbientSoundInterval() { return dort() ? 160 : 120; }
    @Override public float getVoicePitch() { return 0.35f + random.nextFloat() * 0.1f; }
    @Nullable @Override protected SoundEvent getHurtSound(DamageSource s) { return SoundEvents.RAVAGER_HURT; }
    @Nullable @Override protected SoundEvent getDeathSound() { return SoundEvents.RAVAGER_DEATH; }
    @Override protected void playStepSound(BlockPos p, BlockState b) { playSound(SoundEvents.SNOW_STEP, 0.6f, 0.5f); }
    @Override protected float getSoundVolume() { return 1.6f; }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false; // on ne supprime pas un boss, même loin de tout joueur
    }

    // --- Régulation au monde ------------------------------------------------

    /** Marque le serpent comme apparu naturellement. */
    public void naturel(boolean v) {
        naturel = v;
    }

    /** Aucun autre serpent inscrit ou chargé dans la zone autour de p. */
    public static boolean seulDansZone(ServerLevel n, BlockPos p) {
        // Checks registered snakes by horizontal distance, including unloaded ones. It then also
        // rejects any loaded snake within 160 blocks horizontally and 64 vertically.
        for (long l : Registre.de(n).vivants.values()) {
            BlockPos b = BlockPos.of(l);
            double dx = b.getX() - p.getX(), dz = b.getZ() - p.getZ();
            if (dx * dx + dz * dz < RAYON_ZONE * RAYON_ZONE) return false;
        }
        return n.getEntitiesOfClass(SerpentNeige.class, new AABB(p).inflate(RAYON_ZONE, 64, RAYON_ZONE)).isEmpty();
    }

    /** Spawn naturel : strate 8 hors paisible, sol solide, colonne dégagée et zone libre. */
    public static boolean peutApparaitre(EntityType<SerpentNeige> t, ServerLevelAccessor monde, MobSpawnType raison, BlockPos p, RandomSource a) {
        // Any non-natural reason skips every check below.
        if (raison != MobSpawnType.NATURAL && raison != MobSpawnType.CHUNK_GENERATION) return true; // spawners/œufs libres
        if (monde.getDifficulty() == Difficulty.PEACEFUL) return false;
        if (!(monde.getLevel().getChunkSource().getGenerator() instanceof GenerateurStrate8)) return false;
        if (!monde.getBlockState(p.below()).isFaceSturdy(monde, p.below(), Direction.UP)) return false;
        // Colonne 3 × 3 dégagée sur trois blocs de haut.
        for (int yy = 0; yy < 3; yy++)
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos q = p.offset(dx, yy, dz);
                    if (!monde.getBlockState(q).getCollisionShape(monde, q).isEmpty()) return false;
                }
        return seulDansZone(monde.getLevel(), p);
    }

    /** Registre du monde : position de chaque serpent vivant, par UUID. */
    public static final class Registre extends SavedData {

        public final Map<UUID, Long> vivants = new HashMap<>();

        public static Registre de(ServerLevel monde) {
            return monde.getDataStorage().computeIfAbsent(new SavedData.Factory<>(Registre::new, Registre::lire, null), "fentetia_hole_serpents_neige");
        }

        static Registre lire(CompoundTag tag, HolderLookup.Provider piece) {
            Registre r = new Registre();
            // 10 is the NBT compound tag type, so the cast below holds.
            for (Tag t : tag.getList("Vivants", 10)) {
                CompoundTag c = (CompoundTag) t;
                r.vivants.put(c.getUUID("Id"), c.getLong("Pos"));
            }
            return r;
        }

        void inscrire(UUID u, BlockPos p) {
            Long ancienne = vivants.put(u, p.asLong());
            // Marks dirty only when the stored block position changes. An idle snake's
            // once-a-second update then does not rewrite the data.
            if (ancienne == null || ancienne != p.asLong()) setDirty();
        }

        void oter(UUID u) {
            if (vivants.remove(u) != null) setDirty();
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider piece) {
            ListTag liste = new ListTag();
            vivants.forEach((u, p) -> {
                CompoundTag c = new CompoundTag();
                c.putUUID("Id", u);
                c.putLong("Pos", p);
                liste.add(c);
            });
            tag.put("Vivants", liste);
            return tag;
        }
    }
}
