package com.fentetia.hole.faune.s14;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate14.Maree14;
import com.fentetia.hole.succes.Succes;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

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
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidType;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * DRAC_SIPHONS — prédateur nageur des fosses permanentes. Il traque les
 * joueurs en apnée, s'enroule autour d'eux et **pompe leur air**.
 *
 * <h3>Machine d'état</h3>
 * Quatre états internes, synchronisés (SynchedEntityData INT) pour
 * l'animation GeckoLib :
 * <ul>
 *   <li>{@link #AFFUT} — errance lente autour du foyer, recherche de proie.</li>
 *   <li>{@link #TRAQUE} — poursuite d'une proie visible.</li>
 *   <li>{@link #ENROULE} — accroché à la proie, morsures régulières.</li>
 *   <li>{@link #RECUL} — recul après avoir lâché prise, puis recharge.</li>
 * </ul>
 *
 * <h3>Dense &amp; hors d'eau</h3>
 * Dans le dense : {@code noGravity}, mouvement filtré axe par axe pour ne
 * jamais en sortir. Hors du dense : gravité active, le drac se dessèche et
 * bondit vers l'eau permanente la plus proche.
 */
public class DracSiphons extends PathfinderMob implements GeoEntity {

    // === États internes (id sync) ===
    public static final int AFFUT = 0;
    public static final int TRAQUE = 1;
    public static final int ENROULE = 2;
    public static final int RECUL = 3;

    // === Carac ===
    /** Points de vie. */
    public static final float PV = 18.0F;
    /** Dégâts directs à chaque morsure (le levier principal reste l'air). */
    public static final float MORSURE = 2.0F;
    /** Dégâts subis pendant l'étreinte au-delà desquels le drac lâche prise. */
    public static final float LACHE_PV = 5.0F;
    public static final int BULLES = 3;
    /** Siphon d'air : ticks d'air vidés par morsure. */
    public static final int AIR_VOLE = 90;
    /** Cadence de morsure pendant l'étreinte (30 t = 1.5 s). */
    public static final int T_MORSURE = 30;
    /** Temps d'accroche avant la 1re morsure (10 t = 0.5 s). */
    public static final int T_PREMIERE = 10;
    /** Durée d'étreinte max avant relâche auto (200 t = 10 s). */
    public static final int T_ETREINTE = 200;
    /** Durée du recul (50 t = 2.5 s). */
    public static final int T_RECUL = 50;
    /** Recharge après le recul (100 t = 5 s). */
    public static final int T_RECHARGE = 100;
    /** Durée d'oubli d'une proie relâchée ou abandonnée (80 t = 4 s). */
    public static final int T_OUBLI = 80;

    /** Réserve d'air du drac hors du dense (300 t = 15 s). */
    public static final int AIR_SEC = 300;
    public static final int RECHERCHE = 6;

    /**
     * This is the base wait for wandering. A new point gets RALENTI * 6 = 240 t to be reached, and
     * a failed pick waits RALENTI = 40 t.
     */
    public static final int RALENTI = 40;

    /** Rayon de recherche & de traque (blocs). */
    public static final double PORTEE = 12.0;
    /** Rayon d'errance autour du foyer. */
    public static final double RAYON = 9.0;

    // === Vitesses (b/t) ===
    /** Nage calme d'affût. */
    public static final double V_AFFUT = 0.045;
    /** Poursuite. */
    public static final double V_TRAQUE = 0.19;
    public static final double V_RECUL = 0.16;

    /** Distance au point visé du joueur à partir de laquelle on le « tient »
     *  (s'ajoute à la demi-largeur de la proie). */
    public static final double CONTACT = 0.9;
    /** Laisse : au-delà de cette distance du foyer, on abandonne la traque. */
    public static final double LAISSE = PORTEE * 2.0;
    public static final double RALENTISSEMENT = 0.4;

    // === Mesure in-game (compteurs agrégés serveur) ===
    public static int traques;
    public static int etreintes;
    public static int morsures;
    public static int laches;
    public static int abandons;
    public static int flops;
    /** PV & air retirés par la morsure la plus récente. */
    public static float dernierePV;
    public static int dernierAir;
    /**
     * ETAT holds AFFUT..RECUL and is read client-side by the animation controller. ECLAT is stored
     * as 0..100 and divided by 100 in eclat().
     */
    private static final EntityDataAccessor<Integer> ETAT = SynchedEntityData.defineId(
            DracSiphons.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ECLAT = SynchedEntityData.defineId(
            DracSiphons.class, EntityDataSerializers.INT);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // === État serveur ===
    private long t;
    /** Tick de la dernière bascule d'état. */
    private long debut;
    /** Avant ce tick : pas de recherche de proie. */
    private long recharge;
    /** Avant ce tick : la proie ignorée n'est pas reprise pour cible. */
    private long oubli;
    private long finCible;
    /** Tick de la prochaine morsure. */
    private long prochaine;
    /**
     * Full at spawn. Outside the dense it drops by 1 per tick; inside, it refills by 4 per tick,
     * from 0 to 300 in 75 t.
     */
    private int air = AIR_SEC;
    /** Dégât reçu PENDANT l'étreinte. S'il atteint {@link #LACHE_PV}, le drac lâche. */
    private float subis;
    @Nullable private BlockPos foyer;
    @Nullable private Vec3 cible;
    @Nullable private UUID proie;
    /** Proie qu'on vient de lâcher et qu'on ne reprend pas avant {@code oubli}. */
    @Nullable private UUID ignore;
    /** Entité fournie de l'extérieur, considérée en plus des joueurs du niveau. */
    @Nullable private LivingEntity temoin;

    private static final String A = "animation.drac_siphons.";
    private static final RawAnimation AFFUT_A = RawAnimation.begin().thenLoop(A + "affut");
    private static final RawAnimation NAGE_A = RawAnimation.begin().thenLoop(A + "nage");
    private static final RawAnimation ETREINTE_A = RawAnimation.begin()
            .thenPlay(A + "enroulement").thenLoop(A + "etreinte");

    public DracSiphons(EntityType<? extends DracSiphons> t, Level n) {
        super(t, n);
        this.xpReward = 8;
    }

    /**
     * Swimming speed comes from the V_ constants; MOVEMENT_SPEED only acts through super.travel
     * outside the dense. FOLLOW_RANGE stays 4 blocks above PORTEE.
     */
    public static AttributeSupplier.Builder attributs() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, PV)
                .add(Attributes.MOVEMENT_SPEED, 0.10)
                .add(Attributes.FOLLOW_RANGE, PORTEE + 4.0)
                .add(Attributes.ATTACK_DAMAGE, MORSURE);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(ETAT, AFFUT);
        b.define(ECLAT, 0);
    }

    // Comportement piloté à la main dans customServerAiStep : aucun goal.
    @Override
    protected void registerGoals() {
    }

    // ---- État & accesseurs ----
    public int etat() {
        return this.entityData.get(ETAT);
    }

    /**
     * Every call also stamps debut with the current tick, even when the state does not change. The
     * T_ETREINTE and T_RECUL limits are measured from this stamp.
     */
    private void etat(int e) {
        this.entityData.set(ETAT, e);
        this.debut = t;
    }

    /**
     * The value is written only when it changes, so the synced field is not marked dirty every
     * tick.
     */
    private void eclat(int k) {
        if (this.entityData.get(ECLAT) != k) this.entityData.set(ECLAT, k);
    }

    /** Éclat 0..1, entretenu par le serveur et lu aussi sur le client. */
    public float eclat() {
        return this.entityData.get(ECLAT) / 100.0F;
    }

    /** Visibilité 0..1 selon la lumière ; jamais sous 0.12, et l'éclat propre
     *  la relève. */
    public static float visibilite(int lumiere, float eclat) {
        // Light 0 gives 0.12 and light 15 gives 1.0. Light 7 gives about 0.38, raised to 0.45 when
        // the glow is full (eclat = 1).
        float l = net.minecraft.util.Mth.clamp(lumiere / 15.0F, 0.0F, 1.0F);
        float v = 0.12F + 0.88F * (float) Math.pow(l, 1.6);
        return net.minecraft.util.Mth.clamp(Math.max(v, 0.45F * eclat), 0.0F, 1.0F);
    }

    /** Intensité 0..1 de la lueur propre. */
    public static float lueur(float eclat) {
        // Glow 0 gives 0.18; glow 1 or more gives 1.0.
        return 0.18F + 0.82F * net.minecraft.util.Mth.clamp(eclat, 0.0F, 1.0F);
    }

    @Nullable
    public BlockPos foyer() {
        return this.foyer;
    }

    public void foyer(BlockPos p) {
        // Stored as an immutable copy, so a mutable position passed in cannot move the home later.
        this.foyer = p.immutable();
    }

    @Nullable
    public UUID proie() {
        return this.proie;
    }

    /** Horloge serveur du drac (0 avant le premier tick). */
    public long horloge() {
        return this.t;
    }

    /** Air restant (0..{@link #AIR_SEC}). */
    public int air() {
        return this.air;
    }

    /** Entité à considérer comme proie possible en plus des joueurs trouvés. */
    public void temoin(@Nullable LivingEntity j) {
        this.temoin = j;
    }

    /**
     * Le drac abandonne toute traque, oublie ses recharges et retourne à l'affût.
     */
    public void calmer() {
        this.proie = null;
        this.ignore = null;
        this.recharge = 0L;
        this.oubli = 0L;
        this.cible = null;
        etat(AFFUT);
    }

    // ==========================================================
    // Immersion & hit-test
    // ==========================================================

    /**
     * Case « dense » pour le drac : sans collision, et en S14 sous le plan
     * 253.4 ; ailleurs, eau DE SOURCE.
     */
    public static boolean permanente(LevelReader n, BlockPos p) {
        // A cell with any collision shape is never dense, even if it holds water.
        if (!n.getBlockState(p).getCollisionShape(n, p).isEmpty()) return false;
        // In S14 the fluid state is never checked. Any open cell whose top is at or below 253.4
        // counts, so y = 252 qualifies (252 + 1 = 253) and y = 253 does not (254 > 253.4).
        if (n instanceof Level l && Strates.estS14(l)) {
            return p.getY() + 1.0 <= 253.4;
        }
        FluidState f = n.getFluidState(p);
        // Only source water counts; flowing water does not.
        return f.is(FluidTags.WATER) && f.isSource();
    }

    /** Corps entièrement dans le dense (hors S14, marge de 0.6 au-dessus). */
    public static boolean immerge(LevelReader n, AABB b) {
        boolean s14 = n instanceof Level l && Strates.estS14(l);
        int x0 = Mth.floor(b.minX), y0 = Mth.floor(b.minY), z0 = Mth.floor(b.minZ);
        // The upper bounds subtract 1.0E-7 so a box ending exactly on a block edge does not claim
        // the next block. Outside S14 the top bound reaches 0.6 above the box: with maxY = 64.5,
        // the cell at y = 65 must be dense too.
        int x1 = Mth.floor(b.maxX - 1.0E-7), y1 = Mth.floor(b.maxY + (s14 ? -1.0E-7 : 0.6)), z1 = Mth.floor(b.maxZ - 1.0E-7);
        // corps crevant le plan S14 : jamais permis
        if (s14 && b.maxY > 253.4) return false;
        // Jamais d'accès non chargé.
        if (!n.hasChunksAt(new BlockPos(x0, y0, z0), new BlockPos(x1, y1, z1))) return false;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++)
                    if (!permanente(n, m.set(x, y, z))) return false;
        return true;
    }

    public boolean immerge(Vec3 pieds) {
        return immerge(level(), this.getDimensions(this.getPose())
                .makeBoundingBox(pieds.x, pieds.y, pieds.z));
    }

    public boolean immerge() {
        return immerge(level(), this.getBoundingBox());
    }

    /** La ligne entière traverse bien du dense, échantillon tous les 0.4 b. */
    public boolean ligne(Vec3 c) {
        Vec3 a = position();
        // Samples start at i = 1, so the current position itself is not tested. A 2.0-block line
        // gives k = 5, checking at 0.4 b steps up to the end point; a zero-length line checks only
        // the end point.
        int k = Math.max(1, (int) Math.ceil(a.distanceTo(c) / 0.4));
        for (int i = 1; i <= k; i++)
            if (!immerge(a.lerp(c, i / (double) k))) return false;
        return true;
    }

    /**
     * Mouvement vérifié axe par axe : on ne garde que les axes qui laissent le
     * corps dans le dense, l'entité glisse donc le long des bords.
     */
    public Vec3 permis(Vec3 v) {
        // Axes are tried in the order X, Z, Y. Each axis is tested together with the axes already
        // accepted, so an axis is dropped only if it would push the body out. The result is zero
        // when no axis fits.
        AABB b = getBoundingBox();
        if (immerge(level(), b.move(v))) return v;
        Vec3 r = Vec3.ZERO;
        for (Vec3 axe : new Vec3[] { new Vec3(v.x, 0, 0), new Vec3(0, 0, v.z), new Vec3(0, v.y, 0) }) {
            if (axe.lengthSqr() > 1.0E-8 && immerge(level(), b.move(r.add(axe))))
                r = r.add(axe);
        }
        return r;
    }

    /** La tête est sous l'eau (ou sous la marée en S14). */
    public static boolean apnee(LivingEntity e) {
        return e.isEyeInFluid(FluidTags.WATER)
                || (e.level() != null && Strates.estS14(e.level())
                        && Maree14.sous(e.level(), e.getEyeY()));
    }

    /** L'entité est-elle dans une case dense (chargée) ? */
    public static boolean dansPermanente(LivingEntity e) {
        // Sampling 0.1 above the feet reads the cell the body stands in rather than the block
        // below it. Unloaded cells count as not dense.
        BlockPos b = BlockPos.containing(e.getX(), e.getY() + 0.1, e.getZ());
        return e.level().hasChunkAt(b) && permanente(e.level(), b);
    }

    /** Cible légitime : joueur vivant, en survie, hors difficulté paisible,
     *  en apnée et dans le dense. */
    public boolean valide(LivingEntity v) {
        if (!(v instanceof Player p) || !v.isAlive() || p.isCreative() || p.isSpectator()
                || level().getDifficulty() == Difficulty.PEACEFUL) return false;
        return apnee(v) && dansPermanente(v);
    }

    /** Point visé sur l'entité : le haut du corps. */
    public static Vec3 point(LivingEntity e) {
        // For a 1.8-tall player this is 0.9 above the feet; shorter entities are aimed at half
        // their height.
        return e.position().add(0, Math.min(CONTACT, e.getBbHeight() * 0.5), 0);
    }

    /**
     * Ligne de vue : à portée, et aucun bloc solide entre le centre du drac et
     * le point visé.
     */
    public boolean visible(LivingEntity e) {
        Vec3 a = getBoundingBox().getCenter();
        Vec3 b = point(e);
        if (a.distanceTo(b) > PORTEE) return false;
        // Fluids are ignored, so water never blocks sight; only colliding blocks do.
        return level().clip(new ClipContext(a, b, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    @Nullable
    public LivingEntity proieEntite() {
        if (proie == null) return null;
        // The témoin is matched by UUID first. Otherwise the lookup only works on a ServerLevel
        // and yields null on the client.
        if (temoin != null && temoin.getUUID().equals(proie)) return temoin;
        return level() instanceof ServerLevel n
                && n.getEntity(proie) instanceof LivingEntity v
                ? v : null;
    }

    @Nullable
    private LivingEntity chercher() {
        LivingEntity m = null;
        double best = Double.MAX_VALUE;
        AABB z = getBoundingBox().inflate(PORTEE);
        List<LivingEntity> l = new ArrayList<>(
                level().getEntitiesOfClass(Player.class, z, this::valide));
        if (temoin != null && !l.contains(temoin) && valide(temoin)
                && temoin.getBoundingBox().intersects(z)) l.add(temoin);
        for (LivingEntity v : l) {
            // The released prey is skipped until oubli, then becomes eligible again.
            if (ignore != null && v.getUUID().equals(ignore) && t < oubli) continue;
            double d = distanceToSqr(v);
            // Strict comparison keeps the first candidate on equal distance. Visibility is tested
            // only for candidates nearer than the current best.
            if (d >= best || !visible(v)) continue;
            best = d;
            m = v;
        }
        return m;
    }

    // ==========================================================
    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        t += 1;
        // On the first tick without a saved home, the current block becomes the home.
        if (foyer == null) foyer = blockPosition();

        int e = etat();
        // Pendant l'étreinte, le drac reste en mode nage même hors du dense.
        boolean dedans = (e == ENROULE) || immerge();
        this.setNoGravity(dedans);

        if (!dedans) {
            hors();
            eclat(0);
            return;
        }

        // Air du drac : se recharge dans le dense.
        air = Math.min(AIR_SEC, air + 4);

        switch (e) {
            case AFFUT -> {
                eclat(Math.max(0, entityData.get(ECLAT) - 2));
                // Recherche une fois tous les 5 ticks, décalée par l'id de l'entité.
                if (t >= recharge && (t + getId()) % 5L == 0L) {
                    LivingEntity v = chercher();
                    if (v != null) {
                        proie = v.getUUID();
                        etat(TRAQUE);
                        traques++;
                        // Skips errer() on the tick a prey is found.
                        break;
                    }
                }
                errer();
            }
            case TRAQUE -> {
                eclat(Math.min(45, entityData.get(ECLAT) + 3));
                LivingEntity v = proieEntite();
                // The leash is measured from the home's centre: (12 × 2)² = 576, the same distance
                // as LAISSE.
                if (v == null || !valide(v) || !visible(v)
                        || foyer.distToCenterSqr(position()) > (PORTEE * 2) * (PORTEE * 2)) {
                    abandonner();
                    return;
                }
                Vec3 c = point(v);
                tourner(c, 30);
                Vec3 d = c.subtract(getBoundingBox().getCenter());
                // For a 0.6-wide player, the hold begins when the centre is within 0.9 + 0.3 = 1.2
                // blocks of the aimed point.
                if (d.length() <= CONTACT + v.getBbWidth() * 0.5) {
                    etat(ENROULE);
                    subis = 0f;
                    prochaine = t + T_PREMIERE;
                    etreintes++;
                    playSound(SoundEvents.GUARDIAN_ATTACK, 0.8F, 1.6F);
                } else {
                    // The step is capped at the remaining distance so the drac does not overshoot.
                    nager(d.normalize().scale(Math.min(V_TRAQUE, d.length())));
                }
            }
            case ENROULE -> {
                eclat(100);
                LivingEntity v = proieEntite();
                // Lâche si la proie n'est plus valide, si trop de dégâts subis ou
                // si l'étreinte a trop duré.
                if (v == null || !valide(v) || subis >= LACHE_PV || t - debut >= T_ETREINTE) {
                    lacher(v);
                    return;
                }
                // Position is forced onto the victim, 0.35 above its feet, bypassing permis().
                Vec3 c = new Vec3(v.getX(), v.getY() + 0.35, v.getZ());
                setPos(c.x, c.y, c.z);
                setDeltaMovement(v.getDeltaMovement());
                // Vrille lente : le drac tourne sur la victime.
                setYRot(getYRot() + 4);
                yBodyRot = getYRot();
                yHeadRot = getYRot();
                // Bites land 10 t after contact and then every 30 t. T_ETREINTE is checked first,
                // so a full 200 t embrace bites at most 7 times (offsets 10 to 190), draining up
                // to 630 air.
                if (t >= prochaine) {
                    mordre(v);
                    prochaine = t + T_MORSURE;
                }
            }
            case RECUL -> {
                eclat(Math.max(0, entityData.get(ECLAT) - 3));
                LivingEntity v = proieEntite();
                // Recul à l'opposé de la proie.
                if (v != null && !immerge()) {
                    nager(Vec3.ZERO);
                } else if (v != null) {
                    Vec3 d = getBoundingBox().getCenter().subtract(point(v));
                    // The look direction stands in when the centre sits on the aimed point and no
                    // direction can be derived.
                    d = d.lengthSqr() < 1.0E-4 ? getLookAngle() : d.normalize();
                    tourner(position().add(d), 25);
                    nager(d.scale(V_RECUL));
                } else {
                    nager(getDeltaMovement().scale(0.6));
                }
                // After 50 t of recoil, searching stays off for another 100 t.
                if (t - debut >= T_RECUL) {
                    proie = null;
                    etat(AFFUT);
                    recharge = t + T_RECHARGE;
                    cible = null;
                }
            }
            default -> etat(AFFUT);
        }
    }

    // ---- Étreinte ----
    public void mordre(LivingEntity v) {
        // Health and air are read before the hit, so dernierePV reflects armour and absorption.
        // dernierAir is below AIR_VOLE when the victim had less than 90 air left.
        float h = v.getHealth();
        int a = v.getAirSupply();
        v.hurt(damageSources().mobAttack(this), MORSURE);
        v.setAirSupply(Math.max(0, a - AIR_VOLE));
        // Effet de morsure rafraîchi à chaque coup.
        v.addEffect(new MobEffectInstance(
                FauneS14.MORSURE_DRAC, 40, 0, false, true, true), this);
        // The 40 t effect is renewed every 30 t bite, so it never lapses during a full embrace.
        dernierePV = h - v.getHealth();
        dernierAir = a - v.getAirSupply();
        morsures++;
        triggerAnim("morsure", "morsure");
        playSound(SoundEvents.GUARDIAN_ATTACK, 1.0F, 1.9F);
        if (level() instanceof ServerLevel n) {
            n.sendParticles(ParticleTypes.BUBBLE, v.getX(), v.getEyeY() - 0.1,
                    v.getZ(), 9, 0.25, 0.15, 0.25, 0.05);
        }
        if (v instanceof ServerPlayer sp) {
            Succes.declencher(sp, "s14_drac_morsure");
        }
    }

    private void lacher(@Nullable LivingEntity v) {
        laches++;
        etat(RECUL);
        // La dernière proie n'est pas reprise tout de suite.
        ignore = proie;
        oubli = horloge() + T_OUBLI;
        // A release outside the dense drops the drac. On the next tick it is no longer in the
        // dense, so hors() resets it to AFFUT.
        if (immerge()) {
            setNoGravity(true);
        } else {
            // Hors du dense : il tombe.
            Vec3 p = position();
            setDeltaMovement(0, -0.2, 0);
            setPos(p.x, p.y - 0.05, p.z);
        }
    }

    /** Proie perdue : retour à l'affût, recharge de 30 t. */
    private void abandonner() {
        if (proie != null) {
            ignore = proie;
            oubli = horloge() + T_OUBLI;
        }
        proie = null;
        etat(AFFUT);
        // Searching resumes after 30 t (1.5 s).
        recharge = t + 30L;
        cible = null;
        abandons++;
    }

    @Override
    public boolean hurt(DamageSource s, float d) {
        float h = getHealth();
        // Only health actually lost is counted, after armour and absorption, and only when
        // super.hurt reports a hit. Once the total reaches LACHE_PV (5), the next AI tick releases
        // the prey.
        boolean r = super.hurt(s, d);
        // Ne compte le dégât que pendant l'étreinte (seuil de lâchage).
        if (r && etat() == ENROULE) subis += Math.max(0f, h - getHealth());
        return r;
    }

    private void nager(Vec3 v) {
        // With gravity on, vertical velocity is kept and horizontal velocity is halved, so the
        // drac cannot swim through air.
        if (!this.isNoGravity()) {
            Vec3 c = getDeltaMovement();
            setDeltaMovement(c.x * 0.5, c.y, c.z * 0.5);
            return;
        }
        setDeltaMovement(v);
    }

    @Override
    public void tick() {
        super.tick();
        // Gravity is restored on death so the body falls.
        if (!this.isAlive() && this.isNoGravity()) this.setNoGravity(false);
    }

    private void tourner(Vec3 c, float max) {
        Vec3 d = c.subtract(getBoundingBox().getCenter());
        if (d.horizontalDistanceSqr() < 1.0E-4) return;
        // Subtracting 90° fits Minecraft's yaw, where 0 faces +Z.
        float y = (float) (Mth.atan2(d.z, d.x) * Mth.RAD_TO_DEG) - 90F;
        setYRot(Mth.approachDegrees(getYRot(), y, max));
        yBodyRot = getYRot();
        yHeadRot = getYRot();
        // Assiette : pique vers une cible plus basse, cabre vers une plus haute.
        float p = (float) -(Mth.atan2(d.y, Math.sqrt(d.horizontalDistanceSqr())) * Mth.RAD_TO_DEG);
        // A negative pitch looks up. The pitch is capped at ±40° and turns at the same per-tick
        // limit as the yaw.
        setXRot(Mth.approachDegrees(getXRot(), Mth.clamp(p, -40F, 40F), max));
    }

    /** Choisit un point d'errance dans le dense autour du foyer, joignable en
     *  ligne droite ; null si aucun des essais ne convient. */
    @Nullable
    private Vec3 choisir() {
        // 14 tries. The point lies 1..10 blocks from the home's centre and 2 below to 2 above its
        // level, must be 1..10 from the drac, and must be reachable in a straight dense line.
        for (int k = 0; k < 14; k++) {
            double a = random.nextDouble() * Math.PI * 2.0;
            double r = 1.0 + random.nextDouble() * RAYON;
            Vec3 c = new Vec3(foyer.getX() + 0.5 + Math.cos(a) * r,
                    foyer.getY() + random.nextInt(5) - 2 + 0.05,
                    foyer.getZ() + 0.5 + Math.sin(a) * r);
            if (c.distanceTo(position()) < 1.0) continue;
            if (c.distanceTo(position()) > 10.0) continue;
            if (immerge(c) && ligne(c)) return c;
        }
        return null;
    }

    private void errer() {
        if (cible == null || t >= finCible
                || position().distanceToSqr(cible) < 0.25) {
            // Point atteint : pause avant de repartir.
            if (cible != null && position().distanceToSqr(cible) < 0.25) {
                cible = null;
                // On arrival, the drac pauses for 30 to 89 t.
                finCible = t + 30L + random.nextInt(60);
            }
            // During the pause it keeps 70 % of its velocity each tick.
            if (t < finCible && cible == null) {
                nager(getDeltaMovement().scale(0.7));
                return;
            }
            cible = choisir();
            // Gives up on an unreached point after 240 t.
            finCible = t + RALENTI * 6;
            if (cible == null) {
                finCible = t + RALENTI;
                nager(Vec3.ZERO);
                return;
            }
        }
        Vec3 d = cible.subtract(position());
        // Aims at the body's mid-height at the target, because tourner() compares against the box
        // centre.
        tourner(cible.add(0, getBbHeight() / 2F, 0), 10);
        nager(d.length() < V_AFFUT ? d : d.normalize().scale(V_AFFUT));
    }

    private void hors() {
        // Hors du dense, aucun état de chasse ne survit.
        if (etat() != AFFUT) {
            proie = null;
            etat(AFFUT);
        }
        cible = null;
        // Se dessèche ; une fois l'air épuisé, dégâts toutes les 20 t.
        air--;
        // Air keeps falling below zero. Once it is out, 2 damage every 20 t; back in the dense it
        // refills from wherever it reached.
        if (air <= 0 && t % 20L == 0L) hurt(damageSources().dryOut(), 2F);
        // Leaps only from the ground or water.
        if (!onGround() && !isInWater()) return;
        // Bond toutes les 12 t vers le dense le plus proche, au hasard sinon.
        if (t % 12L != 0L) return;
        // The search runs only on ticks that are multiples of 12, since it scans up to 1,183
        // cells.
        BlockPos a = eauProche();
        Vec3 v;
        if (a != null) {
            Vec3 d = Vec3.atBottomCenterOf(a).subtract(position());
            Vec3 h = new Vec3(d.x, 0, d.z);
            // 0.22 b/t horizontally toward the water, rising 0.3 unless the water is more than 0.5
            // below, in which case it drops 0.1.
            v = (h.lengthSqr() < 1.0E-4 ? Vec3.ZERO : h.normalize().scale(0.22))
                    .add(0, d.y < -0.5 ? -0.1 : 0.3, 0);
        } else {
            v = new Vec3((random.nextDouble() - 0.5) * 0.2, 0.3, (random.nextDouble() - 0.5) * 0.2);
        }
        setDeltaMovement(v);
        // Marks the velocity as changed so it is sent to clients.
        hasImpulse = true;
        flops++;
        playSound(SoundEvents.COD_FLOP, 0.6F, 0.7F);
    }

    /** Case dense la plus proche dans une boîte de ±6 b à l'horizontale,
     *  -4..+2 b en hauteur ; null si rien ou si la zone n'est pas chargée. */
    @Nullable
    public BlockPos eauProche() {
        BlockPos o = blockPosition();
        BlockPos m = null;
        double best = Double.MAX_VALUE;
        // Either the whole 13 × 7 × 13 box is loaded, or nothing is scanned.
        if (!level().hasChunksAt(o.offset(-6, -4, -6), o.offset(6, 2, 6))) return null;
        for (BlockPos p : BlockPos.betweenClosed(o.offset(-6, -4, -6), o.offset(6, 2, 6))) {
            if (!permanente(level(), p)) continue;
            // Distances are measured between block corners. On a tie, the first cell in scan order
            // wins.
            double d = p.distSqr(o);
            if (d < best) { best = d; m = p.immutable(); }
        }
        return m;
    }

    // ==========================================================
    // Mouvement & animation
    // ==========================================================

    @Override
    public void travel(Vec3 in) {
        // En nage, le mouvement est appliqué à la main, filtré par permis().
        if (this.isAlive() && this.isNoGravity()) {
            // Only the side that owns this entity's movement applies the filtered step. The
            // filtered velocity is written back so rejected components do not build up from tick
            // to tick.
            if (this.isControlledByLocalInstance()) {
                // Étreinte : collé à la proie — aucun glissement.
                if (etat() == ENROULE) this.setDeltaMovement(Vec3.ZERO);
                else {
                    Vec3 ok = permis(getDeltaMovement());
                    this.move(MoverType.SELF, ok);
                    this.setDeltaMovement(ok);
                }
            }
            this.calculateEntityAnimation(false);
            return;
        }
        super.travel(in);
    }

    @Override
    public boolean canDrownInFluidType(FluidType t) {
        return false;
    }

    // L'eau ne le pousse pas.
    @Override
    public boolean isPushedByFluid(FluidType t) {
        return false;
    }

    // Pendant l'étreinte, ni poussé ni poussant.
    @Override
    public boolean isPushable() {
        return etat() != ENROULE && super.isPushable();
    }

    @Override
    protected void doPush(Entity e) {
        if (etat() != ENROULE) super.doPush(e);
    }

    /** Ne pas disparaître d'une fosse parce que le joueur s'en va. */
    @Override
    public boolean removeWhenFarAway(double d) {
        return false;
    }

    @Override
    public boolean requiresCustomPersistence() {
        return true;
    }

    public boolean canBeLeashed() {
        return false;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the home and the drac's air are saved. State, prey and timers are absolute ticks of
        // a counter that restarts at 0, so they are deliberately not stored.
        if (foyer != null) {
            tag.putInt("FoyerX", foyer.getX());
            tag.putInt("FoyerY", foyer.getY());
            tag.putInt("FoyerZ", foyer.getZ());
        }
        // Air can be saved negative after a long drying spell.
        tag.putInt("AirSec", air);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("FoyerX")) {
            foyer = new BlockPos(tag.getInt("FoyerX"), tag.getInt("FoyerY"), tag.getInt("FoyerZ"));
        }
        // Missing air data falls back to a full 300.
        air = tag.contains("AirSec") ? tag.getInt("AirSec") : AIR_SEC;
        // L'état de chasse n'est pas restauré.
        etat(AFFUT);
    }

    // Son : pas d'ambiance.
    @Override
    protected SoundEvent getAmbientSound() {
        return null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource s) {
        return SoundEvents.GUARDIAN_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.GUARDIAN_DEATH;
    }

    @Override
    protected float getSoundVolume() {
        return 0.6F;
    }

    @Override
    public float getVoicePitch() {
        return 1.5F;
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.HOSTILE;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar r) {
        r.add(new AnimationController<>(this, "principal", 4, s -> {
            int e = etat();
            // Une fois mort, l'étreinte ne boucle plus.
            if (e == ENROULE && !isDeadOrDying()) return s.setAndContinue(ETREINTE_A);
            // The 0.004 threshold on squared speed is about 0.063 b/t. Calm wandering at V_AFFUT
            // (0.045) stays under it and keeps the affût loop.
            return s.setAndContinue(e == TRAQUE || e == RECUL
                    || getDeltaMovement().lengthSqr() > 0.004
                    ? NAGE_A : AFFUT_A);
        }));
        // Morsure : animation déclenchée à la volée (triggerAnim("morsure", "morsure")).
        AnimationController<DracSiphons> m = new AnimationController<>(this, "morsure", 0,
                s -> PlayState.STOP);
        // This only plays when triggered. The controller and animation names must match
        // triggerAnim("morsure", "morsure") in mordre().
        m.triggerableAnim("morsure", RawAnimation.begin().thenPlay(A + "morsure_tete"));
        r.add(m);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
