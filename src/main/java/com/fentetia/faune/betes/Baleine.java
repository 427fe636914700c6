package com.fentetia.faune.betes;

import com.fentetia.faune.FauneMod;
import com.fentetia.faune.butin.ButinBaleine;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cod;
import net.minecraft.world.entity.animal.Pufferfish;
import net.minecraft.world.entity.animal.Salmon;
import net.minecraft.world.entity.animal.TropicalFish;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * La baleine à bosse : elle croise en groupe, migre selon la saison (eaux froides l'été,
 * chaudes le reste du temps), chasse au filet de bulles ou à la claque de queue, saute,
 * se reproduit dans les eaux chaudes et défend ses baleineaux et les animaux protégés.
 */
public class Baleine extends WaterAnimal {

    /** Tag des animaux que la baleine protège automatiquement. */
    public static final TagKey<EntityType<?>> PROTEGE_MARIN = TagKey.create(
        Registries.ENTITY_TYPE, FauneMod.id("protege_marin"));

    private static final EntityDataAccessor<Boolean> BEBE = SynchedEntityData.defineId(Baleine.class, EntityDataSerializers.BOOLEAN);
    /** Ouverture de bouche en dixièmes (0 = fermée … 10 = gueule large). */
    private static final EntityDataAccessor<Byte> BOUCHE = SynchedEntityData.defineId(Baleine.class, EntityDataSerializers.BYTE);
    /** Roulis du saut : 0 = droite, 1 = gîte d'un côté (−75°), 2 = de l'autre (75°), 3 = renversée (dos). */
    private static final EntityDataAccessor<Byte> ROULIS = SynchedEntityData.defineId(Baleine.class, EntityDataSerializers.BYTE);
    /** Claque de queue (dixièmes) — soulèvement queue battante et coups de défense. */
    private static final EntityDataAccessor<Byte> CLAQUE = SynchedEntityData.defineId(Baleine.class, EntityDataSerializers.BYTE);
    /** Phase du vol du saut : 0 = aucun, 1 = montée, 2 = en l'air, 3 = chute dans l'eau, 4 = redressement. */
    private static final EntityDataAccessor<Byte> VOL = SynchedEntityData.defineId(Baleine.class, EntityDataSerializers.BYTE);
    /** Assiette du saut en degrés (signée, lissée côté client). */
    private static final EntityDataAccessor<Byte> PENTE = SynchedEntityData.defineId(Baleine.class, EntityDataSerializers.BYTE);

    /** Âge de départ d'un baleineau (croît jusqu'à 0, où il devient adulte). */
    private static final int AGE_BEBE = -720000;

    /** Rayon d'aide quand un baleineau est attaqué. */
    private static final int PORTEE_AIDE = 24;

    private enum Phase { CROISIERE, FILET, PLONGEE, GUEULE, QUEUE, SAUT, JOUTE, DEFENSE }

    // ---- État ----------------------------------------------------------------------
    private int memoireEau;
    private int capStable = 80, age, faim = 75, faimHorloge;
    private int reposChasse, reposNaissance, reposJoute, reposCoup, balanes, etape, chant;
    private boolean male = true, filet = true;
    private Phase phase = Phase.CROISIERE;
    /** Profondeur visée (Y), lue par [#travel]. */
    private double profondeurVisee;
    /** Cap visé (degrés), lissé par [#appliquerCap] — la trajectoire est courbe. */
    private float capVise;
    /** Centre de la chasse (le banc). */
    private double cx, cy, cz;
    /** La gerbe de ce saut est déjà posée. */
    private boolean gerbePosee;
    /** Roulis prévu pour le prochain saut (0 = laissé au hasard). */
    private int roulisVoulu;

    /** Arc parcouru autour du banc (le filet se ferme au tour entier). */
    private double arcParcouru, anglePrecedent;
    private boolean arcPret;
    /** Point de sortie de la gueule, de l'autre côté du centre. */
    private double sortieX, sortieZ;
    private UUID mereId;
    /** Celui que la baleine pourchasse ou défend ce coup-ci. */
    @Nullable
    private LivingEntity menace;

    // ---- Lissages d'animation ------------------------------------------------------
    private final AnimationNage animation = new AnimationNage(0.13F, 0.11F);
    private final AnimationNage.Canal boucheLisse = new AnimationNage.Canal(0.12F, 0.1F); // 0 clos … 1 gueule large
    private final AnimationNage.Canal claqueLisse = new AnimationNage.Canal(0.25F, 0.12F); // claque de queue
    /**
     * The target is degrees/180, so ±75 gives about ±0.42 and 180 gives 1. roulis() multiplies by
     * π.
     */
    private final AnimationNage.Canal roulisLisse = new AnimationNage.Canal(64F / 1440F, 28F / 1440F); // roulis en demi-tours
    /**
     * The target is degrees/40. Example: the jump's -28 and 34 give -0.7 and 0.85.
     */
    private final AnimationNage.Canal penteLisse = new AnimationNage.Canal(42F / 480F, 42F / 480F); // assiette du saut / 40°
    private final AnimationNage.Canal airLisse = new AnimationNage.Canal(0.12F, 0.08F);   // 1 en l'air, 0 sinon

    public Baleine(EntityType<? extends Baleine> type, Level niveau) {
        super(type, niveau);
        // Placeholders: finalizeSpawn, or the birth for a calf, takes the heading and depth from
        // where she is placed, so she neither turns nor dives on her first ticks.
        this.capVise = getYRot();
        this.profondeurVisee = getY();
    }

    /** L'animation de nage, lue par le rendu. */
    public AnimationNage animation() {
        return this.animation;
    }

    /** Ouverture de la gueule (0 = close … 1 = large), lissée. */
    public float ouverture(float tir) {
        return this.boucheLisse.valeur(tir);
    }

    /** Claque de queue, lissée. */
    public float claque(float tir) {
        return this.claqueLisse.valeur(tir);
    }

    /** L'angle de roulis du saut, en radians, lissé. */
    public float roulis(float tir) {
        return this.roulisLisse.valeur(tir) * (float) Math.PI;
    }

    /** Tend vers 1 quand elle est en l'air pendant un saut, vers 0 sinon. */
    public float enLair(float tir) {
        return this.airLisse.valeur(tir);
    }

    @Override
    public void tick() {
        super.tick();
        // Only clients smooth the synced values. The channels never move on the server.
        if (this.level().isClientSide) {
            this.animation.avancer(this);
            this.boucheLisse.vers(this.ouverture());
            this.claqueLisse.vers(this.claque());
            this.roulisLisse.vers(this.roulisDegres() / 180F);
            this.penteLisse.vers(this.penteDegres() / 40F);
            this.airLisse.vers(this.volSaut() == 2 ? 1F : 0F);
        }
    }

    // ---- Données / propriétés ---------------------------------------------------------

    /** Attributs de la baleine. */
    public static AttributeSupplier.Builder attributs() {
        return Mob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 60.0D)
            .add(Attributes.MOVEMENT_SPEED, 0.85D)
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.7D)
            .add(Attributes.FOLLOW_RANGE, 48.0D);
    }

    /** L'été : les 30 premiers jours de chaque cycle de 60 jours. */
    public static boolean ete(Level niveau) {
        // Day index from day time. floorMod keeps the cycle day in 0..59 even for negative time.
        // Example: day 75 gives 15, which is summer.
        long jour = niveau.getDayTime() / 24000L;
        return Math.floorMod(jour, 60) < 30;
    }

    /** Dans l'eau, ou sortie de l'eau depuis quelques ticks seulement. */
    public boolean nage() {
        return isInWater() || memoireEau > 0;
    }

    @Override
    public boolean isBaby() {
        return this.entityData.get(BEBE);
    }

    @Override
    public float getAgeScale() {
        return isBaby() ? 0.4F : 1.0F;
    }

    /** Ouverture de gueule (0..1). */
    public float ouverture() {
        return this.entityData.get(BOUCHE) / 10F;
    }

    /** Claque de queue (0..1). */
    public float claque() {
        return this.entityData.get(CLAQUE) / 10F;
    }

    /** Roulis du saut en degrés (0 plat, ±75 gîte, 180 renversée). */
    public float roulisDegres() {
        // Any code outside 1-3 reads as flat.
        return switch (this.entityData.get(ROULIS)) {
            case 1 -> -75F;
            case 2 -> 75F;
            case 3 -> 180F;
            default -> 0F;
        };
    }

    /** Phase du vol d'un saut (0 aucun / 1 montée / 2 en l'air / 3 chute / 4 redressement). */
    public int volSaut() {
        return this.entityData.get(VOL);
    }

    /** Le roulis en code brut (0 droit · 1 et 2 gîte · 3 renversé). */
    public int roulisCode() {
        return this.entityData.get(ROULIS);
    }

    /** L'assiette du saut en degrés (signée). */
    public int penteDegres() {
        return this.entityData.get(PENTE);
    }

    /** Pente signée du saut, en radians, lissée. */
    public float penteSaut(float tir) {
        return this.penteLisse.valeur(tir) * 40F * Mth.DEG_TO_RAD;
    }

    /** L'arc de filet déjà parcouru autour du banc (radians). */
    public double arcChasse() {
        return this.arcParcouru;
    }

    /** La phase en clair (diagnostic). */
    public String phaseNom() {
        return this.phase.name();
    }

    /** Prépare un roulis sur le dos pour le prochain saut (sans le déclencher). */
    public void preparerRoulisDos() {
        this.roulisVoulu = 3;
    }

    /** Déclenche un saut. */
    public void lancerSaut() {
        this.phase = Phase.SAUT;
        this.etape = 0;
        this.gerbePosee = false;
        this.capVise = getYRot();
        // VOL starts at 1, so saut() skips its own vol 0 set-up.
        this.entityData.set(VOL, (byte) 1);
        this.entityData.set(ROULIS, (byte) 0);
        this.entityData.set(PENTE, (byte) -28);
        this.profondeurVisee = level().getSeaLevel() + 8.0D;
    }

    /** Lance une chasse au filet autour du point donné. */
    public void lancerChasse(double x, double y, double z) {
        this.cx = x;
        this.cy = y;
        this.cz = z;
        this.phase = Phase.FILET;
        this.etape = 0;
        this.arcParcouru = 0.0D;
        this.arcPret = false;
        this.gerbePosee = false;
        this.entityData.set(VOL, (byte) 0);
        this.entityData.set(ROULIS, (byte) 0);
        this.entityData.set(PENTE, (byte) 0);
        this.entityData.set(BOUCHE, (byte) 0);
    }

    /** Le devant de la bouche dans le monde (là où elle gobe). */
    public Vec3 bouche() {
        float cap = getYRot() * Mth.DEG_TO_RAD;
        // Forward for a yaw is (-sin, cos): the mouth is 4.2 blocks ahead and 1.15 up.
        return position().add(-Mth.sin(cap) * 4.2, 1.15, Mth.cos(cap) * 4.2);
    }

    /** L'évent, au-dessus du dos, d'où partent les bulles du filet. */
    public Vec3 event() {
        float cap = getYRot() * Mth.DEG_TO_RAD;
        // Same forward vector, 2.4 blocks ahead and 1.7 up.
        return position().add(-Mth.sin(cap) * 2.4, 1.7, Mth.cos(cap) * 2.4);
    }

    @Override
    public int getMaxAirSupply() {
        // Réserve d'air de 4800 ticks (4 minutes).
        return 4800;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(BEBE, false);
        builder.define(BOUCHE, (byte) 0);
        builder.define(ROULIS, (byte) 0);
        builder.define(CLAQUE, (byte) 0);
        builder.define(VOL, (byte) 0);
        builder.define(PENTE, (byte) 0);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> cle) {
        super.onSyncedDataUpdated(cle);
        if (BEBE.equals(cle)) {
            refreshDimensions();
        }
    }

    @Override
    protected void registerGoals() {
        // Pas de goals : le comportement est dans penser().
    }

    /** Corps et tête suivent toujours le cap. */
    @Override
    protected float tickHeadTurn(float yRotD, float pas) {
        this.yBodyRot = getYRot();
        this.yHeadRot = getYRot();
        return pas;
    }

    // ---- IA ---------------------------------------------------------------------------

    @Override
    public void aiStep() {
        // Water memory is updated before thinking so nage() reflects this tick. It lasts 10 ticks
        // after leaving the water.
        if (isInWater()) {
            this.memoireEau = 10;
        } else if (this.memoireEau > 0) {
            this.memoireEau--;
        }

        if (!this.level().isClientSide) {
            tickServeur();
        }

        // Sur la rive, elle se démène comme un poisson — mais pas quand elle saute.
        if (!nage() && onGround() && verticalCollision && this.phase != Phase.SAUT) {
            setXRot(0.0F);
            setDeltaMovement(getDeltaMovement()
                .add((random.nextFloat() * 2F - 1F) * 0.03F, 0.28D, (random.nextFloat() * 2F - 1F) * 0.03F));
            setOnGround(false);
            this.hasImpulse = true;
            makeSound(SoundEvents.SALMON_FLOP);
        }

        // Thinking runs only in water or mid-jump. Turn rates in degrees per tick: 8 in the first
        // 12 lunge ticks, 6 in fights, 4.2 for the rest of the hunt, 2.6 otherwise.
        if (isEffectiveAi() && (nage() || this.phase == Phase.SAUT)) {
            penser();
            float virage = 2.6F;
            if (this.phase == Phase.DEFENSE || this.phase == Phase.JOUTE) {
                virage = 6.0F;
            } else if (this.phase == Phase.GUEULE && this.etape < 12) {
                virage = 8.0F; // elle tombe sur la proie
            } else if (this.phase == Phase.FILET || this.phase == Phase.GUEULE) {
                virage = 4.2F;
            }
            appliquerCap(virage);
        }

        // Heading is set before super.aiStep, which calls travel. Body and head are forced again
        // because super may have moved them.
        super.aiStep();

        this.yBodyRot = getYRot();
        this.yHeadRot = getYRot();
    }

    /** Nage : la baleine suit son cap et sa profondeur, l'allure dépend de la phase. */
    @Override
    public void travel(Vec3 demande) {
        int vol = this.entityData.get(VOL);
        // En l'air, la physique ordinaire (gravité comprise).
        if (isEffectiveAi() && this.phase == Phase.SAUT && vol == 2 && !isInWater()) {
            super.travel(demande);
            return;
        }
        // Chute dans l'eau après le saut : avance droite en plongeant.
        if (isEffectiveAi() && this.phase == Phase.SAUT && vol == 3) {
            float cap = getYRot() * Mth.DEG_TO_RAD;
            // Vertical speed is held between -0.42 and -0.32. Example: rising at 0.1 gives -0.32,
            // and falling at -0.5 gives -0.42.
            double vy = Math.min(getDeltaMovement().y, -0.32D);
            if (vy < -0.42D) {
                vy = -0.42D;
            }
            setDeltaMovement(-Mth.sin(cap) * 0.16D, vy, Mth.cos(cap) * 0.16D);
            move(MoverType.SELF, getDeltaMovement());
            return;
        }
        if (isEffectiveAi() && nage()) {
            float cap = getYRot() * Mth.DEG_TO_RAD;
            // At the default MOVEMENT_SPEED of 0.85 this is 0.13 blocks per tick, and attribute
            // modifiers scale it proportionally.
            double allure = 0.13D * getAttributeValue(Attributes.MOVEMENT_SPEED) / 0.85D;
            double ecart = this.profondeurVisee - getY();
            // The depth gain is 8% of the gap, capped at ±0.06. Example: 5 blocks too deep gives
            // 0.4, clamped to 0.06.
            double montee = Mth.clamp(ecart * 0.08D, -0.06D, 0.06D);
            switch (this.phase) {
                case FILET -> allure = 0.26D;
                case GUEULE -> {
                    float ecartCap = Math.abs(Mth.wrapDegrees(this.capVise - getYRot()));
                    // She creeps at 0.04 until she has spent 6 ticks lining up, is within 12° of
                    // the exit and within 0.45 blocks of the target depth. Only then does she
                    // lunge at 0.40, with depth correction capped at 0.08 so the lunge stays
                    // level.
                    boolean aligne = this.etape >= 6
                        && ecartCap < 12.0F
                        && Math.abs(this.profondeurVisee - getY()) < 0.45D;
                    allure = aligne ? 0.40D : 0.04D;
                    double plafond = aligne ? 0.08D : 0.30D;
                    montee = Mth.clamp((this.profondeurVisee - getY()) * 0.30D, -plafond, plafond);
                }
                case QUEUE -> {
                    // Presque sur place, elle remonte vers la surface.
                    allure = 0.04D;
                    montee = Mth.clamp((level().getSeaLevel() - 1.0D - getY()) * 0.25D, -0.04D, 0.22D);
                }
                case SAUT -> {
                    if (vol == 4) {
                        // Redressement : remontée douce.
                        allure = 0.16D;
                        montee = Mth.clamp((this.profondeurVisee - getY()) * 0.06D, -0.05D, 0.04D);
                    } else {
                        allure = 0.22D;
                        // This climb is written anew every tick until she is out of the water. It
                        // is what throws her clear of the surface.
                        montee = 0.92D; // l'élan vers la surface
                    }
                }
                case JOUTE, DEFENSE -> {
                    allure = 0.30D;
                    if (this.menace != null) {
                        montee = Mth.clamp((this.menace.getY() - getY()) * 0.15D, -0.2D, 0.2D);
                    }
                }
                default -> {
                }
            }
            // Velocity is replaced each tick, not added to, so in water she has no inertia. move()
            // still applies collisions.
            setDeltaMovement(-Mth.sin(cap) * allure, montee, Mth.cos(cap) * allure);
            move(MoverType.SELF, getDeltaMovement());
            return;
        }
        super.travel(demande);
    }

    // ---- Cervelle ----------------------------------------------------------------------

    private void tickServeur() {
        // Age only counts while negative and stops at 0, the adult stage.
        if (this.age < 0) {
            this.age++;
            if (this.age == 0) {
                this.entityData.set(BEBE, false);
                refreshDimensions();
            }
        }
        // One hunger point is lost every 120 ticks in summer, 280 otherwise. Example: 75 to the
        // summer threshold of 55 takes 2400 ticks. Babies never get hungrier.
        if (--this.faimHorloge <= 0) {
            this.faimHorloge = ete(level()) ? 120 : 280; // s'affame plus vite en été
            if (this.faim > 0 && !isBaby()) {
                this.faim--;
            }
        }
        if (this.reposChasse > 0) {
            this.reposChasse--;
        }
        if (this.reposNaissance > 0) {
            this.reposNaissance--;
        }
        if (this.reposJoute > 0) {
            this.reposJoute--;
        }
        if (this.balanes > 0) {
            this.balanes--;
        }
        // Hors gueule, la bouche se referme peu à peu.
        byte bouche = this.entityData.get(BOUCHE);
        // The mouth closes one tenth per tick. The 6 left by finirChasse fades in 6 ticks.
        if (bouche > 0 && this.phase != Phase.GUEULE) {
            this.entityData.set(BOUCHE, (byte) (bouche - 1));
        }
        // Idem la claque : elle s'éteint seule hors phase.
        byte claque = this.entityData.get(CLAQUE);
        // The 8 set by a defensive blow fades over 8 ticks.
        if (claque > 0 && this.phase != Phase.QUEUE) {
            this.entityData.set(CLAQUE, (byte) (claque - 1));
        }
    }

    private void penser() {
        // Babies skip the watch and every phase, and only follow their mother.
        if (isBaby()) {
            suivreMere();
            return;
        }
        // The watch runs before the phase, so a defence it starts takes over this very tick.
        veiller();
        switch (this.phase) {
            case FILET -> filet();
            case PLONGEE -> plongee();
            case GUEULE -> gueule();
            case QUEUE -> lobtail();
            case SAUT -> saut();
            case JOUTE -> joute();
            case DEFENSE -> defense();
            default -> croisiere();
        }
    }

    private void croisiere() {
        if (--this.capStable <= 0) {
            // The next change comes in 70..159 ticks. nextInt(12) puts the depth 6 to 17 blocks
            // below sea level.
            this.capStable = 70 + this.random.nextInt(90);
            // Nouveau cap, jusqu'à 20° de chaque côté.
            this.capVise += (this.random.nextFloat() - 0.5F) * 40F;
            // Nouvelle profondeur : de 6 à 17 blocs sous la surface.
            this.profondeurVisee = level().getSeaLevel() - 6.0D - this.random.nextInt(12);
        }
        // Migration runs first and the group blend afterwards, so the group adjusts the migration
        // heading.
        migrer();
        groupe();

        // La faim déclenche la chasse — plus tôt en été.
        if (this.reposChasse == 0 && aFaim() && this.tickCount % 40 == 0) {
            chercherProies();
        }
        // A hunt just started ends the tick, so no breeding or jump begins the same tick.
        if (this.phase != Phase.CROISIERE) {
            return;
        }

        if (!ete(level())) {
            saisonChaude();
        }

        // Le saut s'incruste de temps en temps, un peu moins en été.
        if (this.phase == Phase.CROISIERE && this.random.nextInt(ete(level()) ? 900 : 500) == 0) {
            lancerSaut();
        }

        // Hors de l'eau à sa position : elle vise plus bas.
        BlockPos ici = blockPosition();
        if (!level().getFluidState(ici).is(FluidTags.WATER)) {
            this.profondeurVisee = getY() - 2.0D;
        }
    }

    private boolean aFaim() {
        return ete(level()) ? this.faim < 55 : this.faim < 25;
    }

    /** Cherche un banc de crevettes ou de poissons et organise la chasse autour. */
    private void chercherProies() {
        // Un banc de crevettes mené par un leader passe avant les poissons : le plus proche est visé.
        List<Crevette> appats = level().getEntitiesOfClass(Crevette.class,
            getBoundingBox().inflate(32.0D, 10.0D, 32.0D), Crevette::estLeader);
        if (!appats.isEmpty()) {
            Crevette appat = appats.get(0);
            double mieux = distanceToSqr(appat);
            for (Crevette c : appats) {
                double d = distanceToSqr(c);
                if (d < mieux) {
                    mieux = d;
                    appat = c;
                }
            }
            this.cx = appat.getX();
            this.cy = appat.getY();
            this.cz = appat.getZ();
            this.etape = 0;
            this.filet = true;
            this.phase = Phase.FILET;
            // Les baleines affamées voisines se joignent au filet.
            for (Baleine b : baleines(22.0D)) {
                // Joiners must be adult, cruising and hungry. They share this centre and skip
                // their own search.
                if (!b.isBaby() && b.phase == Phase.CROISIERE && b.aFaim()) {
                    b.cx = this.cx;
                    b.cy = this.cy;
                    b.cz = this.cz;
                    b.etape = 0;
                    b.filet = true;
                    b.phase = Phase.FILET;
                }
            }
            return;
        }
        List<WaterAnimal> proies = proies(28.0D);
        // At least 3 fish within 28 blocks are needed. The net is centred on their average
        // position.
        if (proies.size() < 3) {
            return; // quelques poissons ne valent pas une chasse
        }
        Vec3 centre = Vec3.ZERO;
        for (WaterAnimal p : proies) {
            centre = centre.add(p.position());
        }
        centre = centre.scale(1.0D / proies.size());
        this.cx = centre.x;
        this.cy = centre.y;
        this.cz = centre.z;
        this.etape = 0;
        // Le filet l'emporte le plus souvent, surtout en été ; sinon, la claque de queue.
        this.filet = this.random.nextFloat() < (ete(level()) ? 0.9F : 0.8F);
        this.phase = this.filet ? Phase.FILET : Phase.QUEUE;
        // Les baleines affamées voisines se joignent au filet.
        if (this.filet) {
            for (Baleine b : baleines(22.0D)) {
                if (!b.isBaby() && b.phase == Phase.CROISIERE && b.aFaim()) {
                    b.cx = this.cx;
                    b.cy = this.cy;
                    b.cz = this.cz;
                    b.etape = 0;
                    b.filet = true;
                    b.phase = Phase.FILET;
                }
            }
        }
    }

    /**
     * Tourne autour du banc en profondeur en soufflant un rideau de bulles ; un tour
     * complet sur le cercle (ou trop d'attente) fait passer à la gueule.
     */
    private void filet() {
        this.etape++;
        double rayon = 7.5D;
        double dx = getX() - this.cx;
        double dz = getZ() - this.cz;
        double dist = Math.sqrt(dx * dx + dz * dz);
        double ang = Math.atan2(dz, dx);
        if (!this.arcPret) {
            this.anglePrecedent = ang;
            this.arcParcouru = 0.0D;
            this.arcPret = true;
        }
        // L'arc ne se compte que quand elle est sur le cercle (près du rayon)
        // et sous le banc.
        float delta = Mth.wrapDegrees((float) Math.toDegrees(ang - this.anglePrecedent));
        // The band is 5.3 to 9.7 blocks from the centre and at least one block below the shoal.
        // The target depth of cy - 3.8 satisfies the second condition.
        boolean surLeCercle = dist > rayon - 2.2D && dist < rayon + 2.2D && getY() < this.cy - 1.0D;
        if (surLeCercle) {
            this.arcParcouru += Math.abs(delta) * Mth.DEG_TO_RAD;
        }
        // The reference angle moves on every tick, even off the ring, so an arc swum off the
        // circle is never credited later.
        this.anglePrecedent = ang;

        // Loin du cercle, elle le rejoint ; dessus, elle vise un peu en avant pour tourner.
        double vise = dist > rayon + 1.2D ? ang : ang + 0.62D;
        double tx = this.cx + Math.cos(vise) * rayon;
        double tz = this.cz + Math.sin(vise) * rayon;
        this.capVise = capVers(tx, tz);
        this.profondeurVisee = this.cy - 3.8D; // sous le banc
        if (level() instanceof ServerLevel sl) {
            Vec3 s = event();
            sl.sendParticles(ParticleTypes.BUBBLE_COLUMN_UP, s.x, s.y, s.z, 5, 0.12D, 0.35D, 0.12D, 0.03D);
            sl.sendParticles(ParticleTypes.BUBBLE, s.x, s.y + 0.2D, s.z, 8, 0.18D, 0.25D, 0.18D, 0.02D);
        }
        // The && binds before the ||. The net closes on a full 2π turn made while on the ring, or
        // in any case after 360 ticks.
        if (this.arcParcouru >= Math.PI * 2.0D && surLeCercle || this.etape > 360) {
            entrerGueule();
        }
    }

    /** Le filet fermé : elle traverse le banc gueule ouverte vers un point de sortie opposé. */
    private void entrerGueule() {
        double dx = getX() - this.cx;
        double dz = getZ() - this.cz;
        double len = Math.sqrt(dx * dx + dz * dz);
        // Under 0.75 blocks the direction from the centre is unreliable, so her facing replaces
        // it. The facing vector already has length 1.
        if (len < 0.75D) {
            // Presque au centre : sortie dans la direction où elle regarde.
            float cap = getYRot() * Mth.DEG_TO_RAD;
            dx = -Mth.sin(cap);
            dz = Mth.cos(cap);
            len = 1.0D;
        }
        // Example: starting at centre + (7.5, 0), the exit is centre - (10, 0). Dividing by len
        // makes the distance 10 whatever her radius.
        this.sortieX = cx - dx / len * 10.0D; // 10 blocs au-delà du centre
        this.sortieZ = cz - dz / len * 10.0D;
        this.phase = Phase.GUEULE;
        this.etape = 0;
        this.arcPret = false;
        this.entityData.set(BOUCHE, (byte) 0);
    }

    /** Descente sous le banc avant de remonter gueule ouverte. */
    private void plongee() {
        this.etape++;
        this.capVise = capVers(this.cx, this.cz);
        this.profondeurVisee = this.cy - 7.0D;
        if (this.etape > 25 || getY() < this.cy - 5.0D) {
            // Assez bas : gueule grande ouverte.
            this.phase = Phase.GUEULE;
            this.etape = 0;
            this.entityData.set(BOUCHE, (byte) 10);
        }
    }

    /** La gueule : elle traverse le banc, gueule ouverte, et gobe les crevettes. */
    private void gueule() {
        this.etape++;
        // Elle vise le point de sortie, pas le centre, pour traverser le banc.
        this.capVise = capVers(this.sortieX, this.sortieZ);
        this.profondeurVisee = this.cy - 0.85D;
        // The mouth opens over ticks 1-5, stays open until 34, then closes over 8 ticks. Example:
        // tick 3 gives 0.6 and tick 38 gives 0.5.
        float ouvert = this.etape < 5 ? this.etape / 5F : 1F;
        if (this.etape > 34) {
            ouvert = Math.max(0F, 1F - (this.etape - 34) / 8F); // referme pour la suite
        }
        // The cast truncates, so 0.58 is stored as 5. goberCrevettes checks this stored value, and
        // 5 (0.5) does not pass its 0.55 test.
        this.entityData.set(BOUCHE, (byte) (int) (ouvert * 10F));

        if (ouvert > 0.55F) {
            goberCrevettes();
        }
        double dx = this.sortieX - getX();
        double dz = this.sortieZ - getZ();
        // After tick 28 the pass ends within 4 blocks of the exit (16 = 4²). It always ends after
        // tick 90.
        if (this.etape > 28 && dx * dx + dz * dz < 16.0D || this.etape > 90) {
            finirChasse();
        }
    }

    /** Le soulèvement queue battante : remontée, claque, les poissons proches sont étourdis et avalés. */
    private void lobtail() {
        this.etape++;
        this.capVise = capVers(this.cx, this.cz);
        this.profondeurVisee = level().getSeaLevel() - 1.2D; // presque en surface

        // The tail is raised from tick 14 to 32 and slaps at 18. Slowness III lasts 50 ticks.
        this.entityData.set(CLAQUE, (byte) (this.etape >= 14 && this.etape <= 32 ? 10 : 0));
        if (this.etape == 18) {
            // La claque : éclaboussures, puis les poissons proches sont ralentis et poussés vers elle.
            makeSound(SoundEvents.GENERIC_SPLASH);
            if (level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.SPLASH, getX(), level().getSeaLevel() + 0.2D, getZ(),
                    40, 1.4D, 0.3D, 1.4D, 0.1D);
                sl.sendParticles(ParticleTypes.BUBBLE, getX(), getY(), getZ(), 20, 1.0D, 0.4D, 1.0D, 0.05D);
            }
            for (WaterAnimal p : proies(8.0D)) {
                p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 50, 2, false, false));
                Vec3 vers = position().subtract(p.position());
                // A fish at her exact position would give a zero vector, which cannot be
                // normalised.
                if (vers.lengthSqr() > 1.0E-4D) {
                    p.setDeltaMovement(vers.normalize().scale(0.18D)); // vers la baleine
                }
            }
        }
        // From tick 29 she swallows every fish within 5 blocks each tick. The hunt ends after tick
        // 40.
        if (this.etape > 28) {
            engloutir(5.0D);
        }
        if (this.etape > 40) {
            finirChasse();
        }
    }

    /** Gobe les crevettes à moins de 2,4 blocs de la bouche ouverte. */
    private void goberCrevettes() {
        if (this.ouverture() < 0.55F || !(level() instanceof ServerLevel)) {
            return;
        }
        Vec3 bouche = bouche();
        AABB zone = new AABB(bouche, bouche).inflate(2.4D);
        for (Crevette c : level().getEntitiesOfClass(Crevette.class, zone, LivingEntity::isAlive)) {
            if (c.position().distanceTo(bouche) < 2.4D) {
                // Hunger rises only when the hit registers, capped at 100.
                if (c.hurt(damageSources().mobAttack(this), 40.0F)) {
                    this.faim = Math.min(100, this.faim + 12);
                }
            }
        }
    }

    /** Avale les proies dans un rayon autour d'elle. */
    private void engloutir(double rayon) {
        if (!(level() instanceof ServerLevel)) {
            return;
        }
        for (WaterAnimal p : proies(rayon)) {
            if (p.hurt(damageSources().mobAttack(this), 40.0F)) {
                this.faim = Math.min(100, this.faim + 22);
            }
        }
    }

    private void finirChasse() {
        this.phase = Phase.CROISIERE;
        this.etape = 0;
        // The cooldown is 200 ticks in summer, 500 otherwise. The mouth is left at 6 so it visibly
        // closes.
        this.reposChasse = ete(level()) ? 200 : 500;
        this.entityData.set(BOUCHE, (byte) 6);
        this.entityData.set(CLAQUE, (byte) 0);
    }

    // ---- Le saut ---------------------------------------------------------------------------

    /**
     * Le saut : montée vers la surface, passage en l'air avec un roulis, gerbe en
     * retombant, chute dans l'eau puis redressement avant de reprendre la croisière.
     */
    private void saut() {
        this.etape++;
        int vol = this.entityData.get(VOL);
        if (vol == 0) {
            // Début du saut : montée, le nez vers le haut.
            this.entityData.set(VOL, (byte) 1);
            this.entityData.set(PENTE, (byte) -28);
            this.gerbePosee = false;
            this.capVise = getYRot(); // le cap reste fixe pendant le saut
            vol = 1;
        }
        int mer = level().getSeaLevel();
        switch (vol) {
            case 1 -> { // montée
                this.entityData.set(PENTE, (byte) -28);
                this.profondeurVisee = mer + 8.0D;
                // Leaving the water above sea - 0.2 counts as airborne.
                if (!isInWater() && getY() > mer - 0.2D) {
                    prendreAir();
                }
            }
            case 2 -> { // en l'air : le nez bascule quand elle retombe
                // The nose tips down (34°) once falling faster than 0.02 per tick, and stays up
                // (-28°) while rising or at the apex.
                boolean tombe = getDeltaMovement().y < -0.02D;
                this.entityData.set(PENTE, (byte) (tombe ? 34 : -28));
                // A roll is drawn here too, in case vol 2 was reached without prendreAir.
                if (this.entityData.get(ROULIS) == 0) {
                    prendreAir();
                }
                // Splash only when back in water and moving down. etape restarts so vol 3 times
                // itself from the splash.
                if (isInWater() && getDeltaMovement().y < 0) { // retour à l'eau : la gerbe, puis la chute
                    gerbe();
                    this.entityData.set(VOL, (byte) 3);
                    this.entityData.set(PENTE, (byte) 34);
                    this.etape = 0;
                }
            }
            case 3 -> { // chute dans l'eau
                this.entityData.set(PENTE, (byte) 34);
                // Elle se redresse à 4,2 sous la surface, ou à 3 blocs au-dessus du fond.
                double cible = Math.max(mer - 4.2D, fondSous() + 3.0D);
                // Ou dès qu'elle touche quelque chose.
                boolean auFond = this.verticalCollision && this.etape > 3;
                if (getY() <= cible + 0.2D || auFond) {
                    redresser(mer);
                }
            }
            case 4 -> { // redressement : assiette et roulis à plat, remontée douce
                this.entityData.set(PENTE, (byte) 0);
                this.entityData.set(ROULIS, (byte) 0);
                this.profondeurVisee = Math.min(getY() + 0.3D, mer - 4.0D);
                // Le cap ne bouge pas.
                this.capVise = getYRot();
                if (this.etape > 48) {
                    finirSaut(mer);
                }
            }
            default -> finirSaut(mer);
        }
        // This is a guard against a stuck jump. Any stage before recovery lasting over 180 ticks
        // forces it. The count runs from the jump start or from the splash, since etape resets at
        // vol 3.
        if (vol < 4 && this.etape > 180) {
            redresser(mer);
        }
    }

    /** Sortie de l'eau : passe en vol et tire un roulis si aucun n'est encore posé. */
    private void prendreAir() {
        this.entityData.set(VOL, (byte) 2);
        if (this.entityData.get(ROULIS) == 0) {
            // Le roulis préparé, sinon au hasard parmi les trois.
            int choix = this.roulisVoulu != 0 ? this.roulisVoulu : 1 + this.random.nextInt(3);
            this.roulisVoulu = 0;
            this.entityData.set(ROULIS, (byte) choix);
        }
    }

    /** La gerbe en surface : une rangée d'éclaboussures le long de son corps, une seule fois par saut. */
    private void gerbe() {
        if (this.gerbePosee || !(level() instanceof ServerLevel sl)) {
            return;
        }
        this.gerbePosee = true;
        float cap = getYRot() * Mth.DEG_TO_RAD;
        // Direction du cap : les éclaboussures s'alignent le long de son corps.
        double fx = -Mth.sin(cap);
        double fz = Mth.cos(cap);
        double y = level().getSeaLevel() + 0.15D;
        // Ten points from 3.4 blocks behind to 4.25 ahead.
        for (int i = -4; i <= 5; i++) { // dix points espacés de 0,85 bloc
            double x = getX() + fx * (i * 0.85D);
            double z = getZ() + fz * (i * 0.85D);
            sl.sendParticles(ParticleTypes.SPLASH, x, y, z, 14, 0.35D, 0.2D, 0.35D, 0.12D);
            sl.sendParticles(ParticleTypes.BUBBLE_POP, x, y - 0.35D, z, 8, 0.3D, 0.25D, 0.3D, 0.02D);
        }
        sl.playSound(null, blockPosition(), SoundEvents.GENERIC_SPLASH, SoundSource.NEUTRAL, 1.8F, 0.5F);
    }

    /** Passe au redressement (vol 4), à plat et sans changer de cap. */
    private void redresser(int mer) {
        this.entityData.set(VOL, (byte) 4);
        this.entityData.set(PENTE, (byte) 0);
        this.entityData.set(ROULIS, (byte) 0);
        this.etape = 0;
        // Recovery never aims above 4 below sea level.
        this.profondeurVisee = Math.min(getY(), mer - 4.0D);
        this.capVise = getYRot();
    }

    /** Fin du saut : retour à la croisière. */
    private void finirSaut(int mer) {
        this.phase = Phase.CROISIERE;
        this.etape = 0;
        this.gerbePosee = false;
        this.entityData.set(VOL, (byte) 0);
        this.entityData.set(ROULIS, (byte) 0);
        this.entityData.set(PENTE, (byte) 0);
        this.profondeurVisee = mer - 8.0D;
    }

    /** Le Y au-dessus du premier bloc solide sous elle ; le bas du monde s'il n'y en a pas. */
    private double fondSous() {
        int x = getBlockX();
        int z = getBlockZ();
        int bas = level().getMinBuildHeight();
        for (int y = Mth.floor(getY()); y > bas; y--) {
            if (level().getBlockState(new BlockPos(x, y, z)).isSolid()) {
                return y + 1.0D;
            }
        }
        return bas;
    }

    // ---- Reproduction / joute / aide aux petits ----------------------------------------

    /** Hors été : les mâles chantent et joutent ; les femelles mettent bas. */
    private void saisonChaude() {
        // The male sings every 180..399 ticks. Every 30 ticks he looks for a joust, every 40 ticks
        // a fed female (over 40) tries to give birth.
        if (this.male) {
            // Le chant du mâle, avec bulles et note.
            if (--this.chant <= 0) {
                this.chant = 180 + this.random.nextInt(220);
                level().playSound(null, blockPosition(), SoundEvents.CONDUIT_AMBIENT,
                    SoundSource.NEUTRAL, 3.2F, 0.55F + this.random.nextFloat() * 0.25F);
                if (level() instanceof ServerLevel sl) {
                    sl.sendParticles(ParticleTypes.BUBBLE, getX(), getY() + 1.4D, getZ(), 8, 0.4D, 0.3D, 0.4D, 0.02D);
                    sl.sendParticles(ParticleTypes.NOTE, getX(), getY() + 2.0D, getZ(), 1, 0.2D, 0.2D, 0.2D, 1.0D);
                }
            }
            // Cherche un rival près d'une femelle.
            if (this.reposJoute == 0 && this.tickCount % 30 == 0) {
                chercherJoute();
            }
        } else if (this.reposNaissance == 0 && this.faim > 40 && this.tickCount % 40 == 0) {
            // Une femelle assez nourrie met bas si un mâle est proche.
            mettreBas();
        }
    }

    /** Joute : s'il y a une femelle à portée et un autre mâle libre près d'elle, duel. */
    private void chercherJoute() {
        // Une femelle adulte à portée.
        Baleine femelle = null;
        // The first adult female returned is used, not the nearest.
        for (Baleine b : baleines(24.0D)) {
            if (!b.male && !b.isBaby()) {
                femelle = b;
                break;
            }
        }
        if (femelle == null) {
            return;
        }
        // Le mâle adulte libre le plus proche de la femelle.
        Baleine rival = null;
        // The rival must be within 24 blocks of the female, and only cruising males qualify.
        double mieux = 24.0D * 24.0D;
        for (Baleine b : baleines(24.0D)) {
            if (b == this || !b.male || b.isBaby() || b.phase != Phase.CROISIERE) {
                continue;
            }
            double d = b.distanceToSqr(femelle);
            if (d < mieux) {
                mieux = d;
                rival = b;
            }
        }
        if (rival == null) {
            return;
        }
        // Each one points at the other so that both close in.
        this.menace = rival;
        this.phase = Phase.JOUTE;
        this.etape = 0;
        rival.menace = this;
        rival.phase = Phase.JOUTE;
        rival.etape = 0;
    }

    private void joute() {
        this.etape++;
        // The joust ends if the rival is gone or dead, or after 80 ticks, with a 300-tick
        // cooldown.
        if (!(this.menace instanceof Baleine rival) || !rival.isAlive() || this.etape > 80) {
            this.phase = Phase.CROISIERE;
            this.menace = null;
            this.reposJoute = 300;
            return;
        }
        this.capVise = capVers(rival.getX(), rival.getZ());
        this.profondeurVisee = rival.getY();
        // Contact is under about 4.5 blocks (20 squared). Only this whale leaves JOUTE here. The
        // rival keeps its own JOUTE and menace, so it may still strike back.
        if (distanceToSqr(rival) < 20.0D) {
            // Le choc, puis chacun reprend sa route.
            rival.knockback(1.15D, getX() - rival.getX(), getZ() - rival.getZ());
            rival.hurt(damageSources().mobAttack(this), 2.0F);
            makeSound(SoundEvents.IRON_GOLEM_DAMAGE);
            this.phase = Phase.CROISIERE;
            this.menace = null;
            this.reposJoute = 400;
        }
    }

    /** Mise bas d'un baleineau si un mâle adulte est proche. */
    private void mettreBas() {
        boolean malePres = false;
        for (Baleine b : baleines(18.0D)) {
            if (b.male && !b.isBaby()) {
                malePres = true;
                break;
            }
        }
        if (!malePres || !(level() instanceof ServerLevel sl)) {
            return;
        }
        // Un seul baleineau à la fois par mère.
        for (Baleine b : baleines(32.0D)) {
            if (b.isBaby() && getUUID().equals(b.mereId)) {
                return;
            }
        }
        Baleine petit = Baleines.TYPE.get().create(sl);
        if (petit == null) {
            return;
        }
        petit.moveTo(getX(), getY(), getZ(), getYRot(), 0.0F);
        petit.capVise = getYRot();
        petit.male = sl.getRandom().nextBoolean();
        petit.age = AGE_BEBE;
        petit.mereId = getUUID();
        petit.faim = 80;
        // The baby flag is set before the entity is added, so it is present when the entity is
        // first sent to clients.
        petit.getEntityData().set(BEBE, true);
        sl.addFreshEntity(petit);
        petit.refreshDimensions();
        // 24000 ticks is one in-game day.
        this.reposNaissance = 24_000; // ~1 jour avant le prochain baleineau
        this.faim = Math.max(20, this.faim - 15); // une naissance pèse sur la faim
    }

    /** Baleineau : suit sa mère et l'appelle à la défense quand elle est attaquée. */
    private void suivreMere() {
        Baleine mere = mere();
        if (mere == null) {
            // A motherless baby, or one whose mother is beyond 64 blocks, holds 4 below sea level.
            this.profondeurVisee = level().getSeaLevel() - 4.0D;
            return;
        }
        double distance = distanceTo(mere);
        if (distance > 6.0D) {
            this.capVise = capVers(mere.getX(), mere.getZ());
        }
        this.profondeurVisee = mere.getY();

        // Sa mère vient d'être blessée : elle se retourne contre l'agresseur.
        if (mere.hurtTime > 0 && mere.getLastHurtByMob() instanceof LivingEntity agresseur
            && !(agresseur instanceof Baleine)) {
            mere.defendre(agresseur);
        }
    }

    @Nullable
    private Baleine mere() {
        if (this.mereId == null) {
            return null;
        }
        for (Baleine b : baleines(64.0D)) {
            if (b.getUUID().equals(this.mereId)) {
                return b;
            }
        }
        return null;
    }

    /** Lance la défense contre un agresseur — appelé aussi pour la mère d'un baleineau blessé. */
    public void defendre(LivingEntity agresseur) {
        // Babies, dead targets, other whales and creative or spectator players are never taken on.
        if (isBaby() || !agresseur.isAlive() || agresseur instanceof Baleine || joueurIntouchable(agresseur)) {
            return;
        }
        boolean meme = this.phase == Phase.DEFENSE && this.menace == agresseur;
        this.menace = agresseur;
        this.phase = Phase.DEFENSE;
        this.arcPret = false;
        this.entityData.set(VOL, (byte) 0);
        this.entityData.set(ROULIS, (byte) 0);
        this.entityData.set(PENTE, (byte) 0);
        // Déjà en défense contre le même agresseur : le compteur est plafonné, pas remis à zéro.
        this.etape = meme ? Math.min(this.etape, 60) : 0;
    }

    /**
     * Poursuit l'agresseur : à portée, un coup qui le blesse, avec une claque de queue.
     * Abandonne s'il meurt, s'éloigne à plus de 32 blocs ou après 400 ticks.
     */
    private void defense() {
        this.etape++;
        if (this.reposCoup > 0) {
            this.reposCoup--;
        }
        // The chase is dropped on a dead or missing target, a creative or spectator player, a
        // distance over 32 blocks, or after 400 ticks.
        if (this.menace == null || !this.menace.isAlive() || joueurIntouchable(this.menace)
            || this.menace.distanceToSqr(this) > 32.0D * 32.0D || this.etape > 400) {
            this.phase = Phase.CROISIERE;
            this.menace = null;
            return;
        }
        this.capVise = capVers(this.menace.getX(), this.menace.getZ());
        this.profondeurVisee = this.menace.getY();
        // A blow lands under about 5.3 blocks (28 squared), at most once every 24 ticks.
        if (this.reposCoup <= 0 && distanceToSqr(this.menace) < 28.0D) {
            // Le coup : recul, dégâts, claque.
            this.menace.knockback(1.35D, getX() - this.menace.getX(), getZ() - this.menace.getZ());
            this.menace.hurt(damageSources().mobAttack(this), 4.0F);
            this.entityData.set(CLAQUE, (byte) 8);
            makeSound(SoundEvents.GENERIC_SPLASH);
            this.reposCoup = 24;
        }
    }

    /** Les joueurs en créatif ou spectateur ne sont jamais visés. */
    private boolean joueurIntouchable(LivingEntity entite) {
        return entite instanceof Player j && (j.isCreative() || j.isSpectator());
    }

    /** La baleine ne subit aucun recul. */
    @Override
    public void knockback(double force, double x, double z) {
        // Recul désactivé.
    }

    /**
     * La veille : déclenche la défense quand quelque chose attaque ce qu'elle protège
     * (un animal protégé à portée, ou un de ses baleineaux).
     */
    private void veiller() {
        // Checked every 10 ticks. A defence already running, or a lunge through the shoal, is not
        // interrupted.
        if (this.phase == Phase.DEFENSE || this.phase == Phase.GUEULE || this.tickCount % 10 != 0) {
            return;
        }
        AABB zone = getBoundingBox().inflate(24.0D, 12.0D, 24.0D);
        for (LivingEntity pupille : this.level().getEntitiesOfClass(LivingEntity.class, zone, this::estProtege)) {
            LivingEntity agresseur = pupille.getLastHurtByMob();
            if (agresseur != null && !(agresseur instanceof Baleine)
                && agresseur.isAlive() && pupille.tickCount - pupille.getLastHurtByMobTimestamp() <= 40) {
                defendre(agresseur);
                return;
            }
        }
        // Un de ses baleineaux vient d'être attaqué : elle vient en aide.
        if (!isBaby()) {
            // Mothers answer only for their own babies, matched by mereId.
            for (Baleine petit : baleines(PORTEE_AIDE)) {
                if (petit.isBaby() && getUUID().equals(petit.mereId)
                    && petit.getLastHurtByMob() instanceof LivingEntity agresseur
                    && petit.tickCount - petit.getLastHurtByMobTimestamp() < 50) {
                    defendre(agresseur);
                    return;
                }
            }
        }
    }

    /**
     * Animaux protégés : ceux du tag `protege_marin`, vivants et autres que des baleines ;
     * un joueur qui vient de la frapper n'est pas protégé.
     */
    private boolean estProtege(LivingEntity entite) {
        if (!entite.isAlive() || entite instanceof Baleine) {
            return false;
        }
        // A player who last hurt this whale never counts as a ward, whatever the tag says.
        if (entite instanceof Player && getLastHurtByMob() == entite) {
            return false;
        }
        return entite.getType().is(PROTEGE_MARIN);
    }

    // ---- Navigation / saison ------------------------------------------------------------

    /** Migration vers l'eau de saison (eaux froides l'été, chaudes sinon). */
    private void migrer() {
        if (biomeDeSaison(blockPosition())) {
            return;
        }
        BlockPos mieux = null;
        double meilleur = Double.MAX_VALUE;
        // Eight probes 45° apart on a 48-block ring at her current height. The nearest in-season
        // one sets the heading.
        for (int i = 0; i < 8; i++) {
            double angle = i * (Math.PI / 4.0D);
            BlockPos essai = BlockPos.containing(
                getX() + Math.cos(angle) * 48.0D, getY(), getZ() + Math.sin(angle) * 48.0D);
            if (biomeDeSaison(essai)) {
                double d = essai.distSqr(blockPosition());
                if (d < meilleur) {
                    meilleur = d;
                    mieux = essai;
                }
            }
        }
        if (mieux != null) {
            this.capVise = capVers(mieux.getX() + 0.5D, mieux.getZ() + 0.5D);
        } else if (this.tickCount % 100 == 0) {
            this.capVise += (this.random.nextFloat() - 0.5F) * 20F;
        }
    }

    private boolean biomeDeSaison(BlockPos pos) {
        Holder<Biome> biome = level().getBiome(pos);
        if (ete(level())) {
            return biome.is(Biomes.COLD_OCEAN) || biome.is(Biomes.DEEP_COLD_OCEAN)
                || biome.is(Biomes.FROZEN_OCEAN) || biome.is(Biomes.DEEP_FROZEN_OCEAN);
        }
        return biome.is(Biomes.WARM_OCEAN) || biome.is(Biomes.LUKEWARM_OCEAN)
            || biome.is(Biomes.DEEP_LUKEWARM_OCEAN);
    }

    /** Se rapproche de la baleine adulte la plus proche si elle est loin, s'en écarte si elle est trop près. */
    private void groupe() {
        Baleine voisine = null;
        double mieux = 48.0D * 48.0D;
        for (Baleine b : baleines(48.0D)) {
            if (b.isBaby()) {
                continue; // les baleineaux suivent leur mère
            }
            double d = distanceToSqr(b);
            if (d < mieux) {
                mieux = d;
                voisine = b;
            }
        }
        if (voisine == null) {
            return;
        }
        float vers = capVers(voisine.getX(), voisine.getZ());
        double distance = Math.sqrt(mieux);
        // Beyond 18 blocks she blends 4% toward her neighbour. Within 9 she blends 8% away.
        // Between 9 and 18 the heading is left alone.
        if (distance > 18.0D) {
            this.capVise = Mth.rotLerp(0.04F, this.capVise, vers);
        } else if (distance < 9.0D) {
            this.capVise = Mth.rotLerp(0.08F, this.capVise, vers + 180F);
        }
    }

    private float capVers(double x, double z) {
        // atan2 measures from +X, while yaw 0 faces +Z, hence the -90. Example: a target straight
        // along +Z gives 90 - 90 = 0.
        return (float) (Mth.atan2(z - getZ(), x - getX()) * Mth.RAD_TO_DEG) - 90F;
    }

    /**
     * The vertical reach is always 16 blocks. The list excludes this whale and the dead.
     */
    private List<Baleine> baleines(double rayon) {
        return level().getEntitiesOfClass(Baleine.class,
            getBoundingBox().inflate(rayon, 16.0D, rayon), b -> b != this && b.isAlive());
    }

    private List<WaterAnimal> proies(double rayon) {
        return level().getEntitiesOfClass(WaterAnimal.class,
            getBoundingBox().inflate(rayon, 8.0D, rayon), this::estProie);
    }

    /** Proies valables : les poissons vivants (morue, saumon, tropical, globe, lanterne). */
    private boolean estProie(Entity entite) {
        return entite.isAlive() && (entite instanceof Cod || entite instanceof Salmon
            || entite instanceof TropicalFish || entite instanceof Pufferfish
            || entite instanceof PoissonLanterne);
    }

    /** Tourne vers le cap visé, au plus de `vitesse` degrés par tick. */
    private void appliquerCap(float vitesse) {
        // wrapDegrees picks the shorter turn. Example: target 350, yaw 10 gives -20, so one tick
        // at 2.6 leaves yaw 7.4.
        float ecart = Mth.wrapDegrees(this.capVise - getYRot());
        setYRot(getYRot() + Mth.clamp(ecart, -vitesse, vitesse));
    }

    // ---- Interactions --------------------------------------------------------------------

    /** Les cisailles raclent les balanes d'une baleine adulte, puis il faut attendre qu'elles repoussent. */
    @Override
    public InteractionResult mobInteract(Player joueur, InteractionHand main) {
        ItemStack outil = joueur.getItemInHand(main);
        // Adults only. While the barnacles regrow (12000 ticks, 10 minutes) the click passes
        // through.
        if (outil.is(Items.SHEARS) && !isBaby()) {
            if (this.balanes > 0) {
                return InteractionResult.PASS;
            }
            if (!level().isClientSide) {
                int nombre = 1 + this.random.nextInt(3);
                spawnAtLocation(new ItemStack(ButinBaleine.BALANES.get(), nombre));
                this.balanes = 12_000; // ~10 min avant de regarnir
                outil.hurtAndBreak(1, joueur, LivingEntity.getSlotForHand(main));
                playSound(SoundEvents.BEEHIVE_SHEAR, 0.8F, 0.7F);
            }
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        return super.mobInteract(joueur, main);
    }

    /** Attaquée : le baleineau déclenche la défense de sa mère ; l'adulte se défend. */
    @Override
    public boolean hurt(DamageSource source, float montant) {
        boolean touche = super.hurt(source, montant);
        // Reaction only follows damage that super.hurt actually applied. Hits from other whales
        // never start a defence, which also keeps a joust from escalating.
        if (touche && source.getEntity() instanceof LivingEntity agresseur
            && !(agresseur instanceof Baleine)) {
            // Babies never fight back themselves. Their mother is called instead, and only if
            // found within 64 blocks.
            if (isBaby()) {
                Baleine mere = mere();
                if (mere != null) {
                    mere.defendre(agresseur);
                }
            } else {
                defendre(agresseur);
            }
        }
        return touche;
    }

    // ---- Spawn / persistance ---------------------------------------------------------------

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor niveau, DifficultyInstance difficulte,
                                        MobSpawnType raison, @Nullable SpawnGroupData data) {
        data = super.finalizeSpawn(niveau, difficulte, raison, data);
        this.capVise = getYRot();
        this.profondeurVisee = getY();
        this.male = niveau.getRandom().nextBoolean();
        // Starting hunger is 60..89.
        this.faim = 60 + niveau.getRandom().nextInt(30);
        return data;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Age", this.age);
        // The flag is derived from age, so a saved entity reloads with the same stage.
        tag.putBoolean("IsBaby", this.age < 0);
        tag.putBoolean("Male", this.male);
        tag.putInt("Faim", this.faim);
        tag.putInt("ReposNaissance", this.reposNaissance);
        tag.putInt("Balanes", this.balanes);
        if (this.mereId != null) {
            tag.putUUID("Mere", this.mereId);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.age = tag.getInt("Age");
        this.male = tag.getBoolean("Male");
        // A missing Faim key falls back to the field's initial 75.
        this.faim = tag.contains("Faim") ? tag.getInt("Faim") : 75;
        this.reposNaissance = tag.getInt("ReposNaissance");
        this.balanes = tag.getInt("Balanes");
        if (tag.hasUUID("Mere")) {
            this.mereId = tag.getUUID("Mere");
        }
        // Un drapeau bébé explicite (sous l'une de ces clés) l'emporte sur l'âge lu.
        Boolean demande = Veau.lire(tag, "IsBaby", "Bebe", "Baby");
        // An explicit baby flag on an adult age restarts the full baby age. An explicit false only
        // lifts a negative age to 0. Boolean.equals tolerates a null result.
        if (Boolean.TRUE.equals(demande) && this.age >= 0) {
            this.age = AGE_BEBE;
        }
        if (Boolean.FALSE.equals(demande)) {
            this.age = Math.max(0, this.age);
        }
        boolean bebe = this.age < 0;
        // The flag is pushed to clients, which resize through onSyncedDataUpdated. The server
        // resizes here.
        this.entityData.set(BEBE, bebe);
        if (bebe) {
            refreshDimensions();
        }
    }

    // ---- Sons ------------------------------------------------------------------------------

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.DOLPHIN_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.DOLPHIN_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState etat) {
        // Pas de bruit de pas.
    }
}
