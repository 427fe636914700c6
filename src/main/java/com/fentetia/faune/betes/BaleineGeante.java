package com.fentetia.faune.betes;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Base des grandes baleines : une entite par partie (boites servant de hitbox).
 * Les parties recoivent des ids contigus a la suite du corps via `setId`.
 *
 * Gabarit par partie, en blocs : {avance, largeur, hauteur, decalage vertical}.
 */
public abstract class BaleineGeante extends WaterAnimal {

    private static final EntityDataAccessor<Boolean> BEBE =
            SynchedEntityData.defineId(BaleineGeante.class, EntityDataSerializers.BOOLEAN);

    private final float[][] gabarit;
    private final PartieBaleine[] parties;
    private final float axe;
    private final float portee;
    private final AnimationNage animation;

    private float vitesseVirage;
    private int memoireEau;
    /** Age du veau en ticks : negatif tant qu'il grandit. */
    private int ageVeau;
    /** Vrai si l'etat bebe vient explicitement de la sauvegarde. */
    private boolean bebeFixe;

    /**
     * @param gabarit  {avance, largeur, hauteur, decalage vertical} par partie.
     * @param axe      Hauteur de l'axe du corps au-dessus de l'origine.
     * @param portee   Rayon dont la boite de culling est gonflee.
     * @param frequence / {@code croisiere} Nage procedurale ({@link AnimationNage}).
     */
    protected BaleineGeante(EntityType<? extends BaleineGeante> type, Level niveau,
                            float[][] gabarit, float axe, float portee,
                            float frequence, float croisiere) {
        super(type, niveau);
        this.gabarit = gabarit;
        this.axe = axe;
        this.portee = portee;
        this.animation = new AnimationNage(frequence, croisiere);
        // Parts must exist before the constructor's final setId, since the override assigns their
        // ids.
        this.parties = new PartieBaleine[gabarit.length];
        for (int i = 0; i < gabarit.length; i++) {
            parties[i] = new PartieBaleine(this, gabarit[i][1], gabarit[i][2]);
        }
        // Reserve un bloc d'IDs contigus : un pour le corps, un par partie.
        setId(ENTITY_COUNTER.getAndAdd(parties.length + 1) + 1);
    }

    /** Vrai pour les entites creatives ou spectatrices, exclues des poussees. */
    public static boolean estProtege(Entity entite) {
        if (!EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(entite)) {
            return true;
        }
        return entite instanceof Player joueur && (joueur.isCreative() || joueur.isSpectator());
    }

    public AnimationNage animation() {
        return animation;
    }

    /** Hauteur de l'axe du corps, mise a l'echelle du veau. */
    public float axe() {
        return axe * echelleCorps();
    }

    @Override
    public boolean isBaby() {
        return this.entityData.get(BEBE);
    }

    /** Taille du veau relativement a l'adulte. */
    protected float facteurVeau() {
        return 0.34F;
    }

    public void definirBebe(boolean bebe) {
        this.entityData.set(BEBE, bebe);
        // An age that is already negative is kept, so a growing calf does not restart its 24000
        // ticks.
        if (bebe && ageVeau >= 0) this.ageVeau = -24000;
        if (!bebe) this.ageVeau = 0;
        this.refreshDimensions();
    }

    /** Echelle en vigueur : facteur du veau, sinon 1. */
    protected float echelleCorps() {
        return isBaby() ? facteurVeau() : 1.0F;
    }

    /** Vrai si l'animal est dans l'eau ou l'etait il y a peu. */
    public boolean nage() {
        return this.isInWater() || memoireEau > 0;
    }

    // -------------------------- Integration multi-parties -------------------

    @Override
    public void setId(int id) {
        super.setId(id);
        for (int i = 0; i < parties.length; i++) {
            // Must stay within the block reserved in the constructor, or parts would share ids
            // with other entities.
            parties[i].setId(id + i + 1); // ids a la suite du corps
        }
    }

    public boolean isMultipartEntity() {
        return true;
    }

    public PartEntity<?>[] getParts() {
        return this.parties;
    }

    /**
     * Boite de culling gonflee selon la portee : le corps rendu deborde
     * largement de la boite de base.
     */
    @Override
    public AABB getBoundingBoxForCulling() {
        float r = portee * echelleCorps();
        // Vertical inflation is 40% of the horizontal. With portee 20 an adult gets 20, 8, 20, and
        // a calf 6.8, 2.72, 6.8.
        return getBoundingBox().inflate(r, r * 0.4F, r);
    }

    @Override
    public boolean isPushedByFluid() {
        return false;
    }

    public boolean canBeLeashed() {
        return false;
    }

    // -------------------------- Synchronisation ----------------------------

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder constructeur) {
        super.defineSynchedData(constructeur);
        constructeur.define(BEBE, false);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> cle) {
        super.onSyncedDataUpdated(cle);
        // Clients resize when the calf flag arrives, since definirBebe runs only on the side that
        // sets it.
        if (BEBE.equals(cle)) this.refreshDimensions();
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor niveau, DifficultyInstance difficulte,
                                        MobSpawnType type, @Nullable SpawnGroupData data) {
        data = super.finalizeSpawn(niveau, difficulte, type, data);
        // Only natural or structure-like spawns can roll a calf, at 18%. Explicit spawns, and a
        // state loaded from a save, are left as they are.
        if (!bebeFixe && type != MobSpawnType.SPAWN_EGG && type != MobSpawnType.COMMAND
                && type != MobSpawnType.DISPENSER && type != MobSpawnType.MOB_SUMMONED
                && niveau.getRandom().nextFloat() < 0.18F) {
            definirBebe(true);
        }
        return data;
    }

    // -------------------------- Interactions -------------------------------

    /** Le corps ne subit aucun recul. */
    @Override
    public void knockback(double force, double x, double z) {
        // volontairement vide
    }

    @Override
    public void push(Entity entite) {
        // Part entities are excluded so the body is not pushed by its own parts.
        if (estProtege(entite) || entite instanceof PartEntity) return;
        super.push(entite);
    }

    @Override
    protected void doPush(Entity entite) {
        if (estProtege(entite) || entite instanceof PartEntity) return;
        super.doPush(entite);
    }

    protected float tickHeadTurn(float yRot, float pas) {
        // Head and body stay locked to the heading whatever turn is requested.
        yBodyRot = getYRot();
        yHeadRot = getYRot();
        return pas;
    }

    // -------------------------- Cycle de vie -------------------------------

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            animation.avancer(this);
            animerClient();
        }
    }

    /** Animation cote client supplementaire a la nage procedurale. */
    protected void animerClient() {
        // par defaut : rien de plus que la nage procedurale
    }

    @Override
    public void aiStep() {
        if (this.isInWater()) {
            // Keeps the animal counted as swimming for 12 ticks after leaving water.
            memoireEau = 12;
        } else if (memoireEau > 0) {
            memoireEau--;
        }
        // Le veau grandit jusqu'a ce que son age atteigne zero.
        if (!level().isClientSide() && isBaby()) {
            // Runs on the server only, once per tick, so a new calf becomes adult after 24000
            // ticks.
            if (++ageVeau >= 0) definirBebe(false);
        }
        super.aiStep();
        // Applied after the inherited AI so the parts are placed along the final heading.
        yBodyRot = getYRot();
        yHeadRot = getYRot();
        placerParties();
    }

    /** Place chaque partie le long du corps, inclinee suivant la trajectoire reelle. */
    private void placerParties() {
        float cap = yBodyRot * Mth.DEG_TO_RAD;
        double fx = -Mth.sin(cap);
        double fz = Mth.cos(cap);

        // Pente reelle du deplacement : les parties suivent l'inclinaison du corps.
        double dx = getX() - this.xo;
        double dy = getY() - this.yo;
        double dz = getZ() - this.zo;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // The slope comes from this tick's actual movement. Below 0.01 blocks on every axis it is
        // treated as level, so a resting body does not jitter. The 0.05 horizontal floor stops
        // near-vertical motion from giving a full right angle: straight up by 0.2 gives atan2(0.2,
        // 0.05) of about 1.33 rad, clamped to 0.6.
        double pente = (horizontal > 0.01 || Math.abs(dy) > 0.01)
                ? Math.atan2(dy, Math.max(horizontal, 0.05)) : 0.0;
        double sinus = Math.sin(Mth.clamp(pente, -0.6, 0.6));

        float e = echelleCorps();
        for (int i = 0; i < parties.length; i++) {
            PartieBaleine partie = parties[i];
            float[] g = gabarit[i];
            partie.redimensionner(e);
            // Anciennes positions conservees pour l'interpolation.
            double ancienX = partie.getX();
            double ancienY = partie.getY();
            double ancienZ = partie.getZ();
            double avance = g[0] * e;
            // Centre la partie verticalement sur l'axe plus son decalage.
            double y = getY() + (axe + g[3]) * e + avance * sinus - g[2] * e / 2.0;
            partie.setPos(getX() + fx * avance, y, getZ() + fz * avance);
            // Resetting old positions after setPos makes the client interpolate from last tick's
            // place instead of snapping.
            partie.xo = ancienX;
            partie.yo = ancienY;
            partie.zo = ancienZ;
            partie.xOld = ancienX;
            partie.yOld = ancienY;
            partie.zOld = ancienZ;
        }
    }

    /** Virage lisse borne par tick, propage au corps et a la tete. */
    protected void tourner(float capVise, float maxVirage, float souplesse) {
        float ecart = Mth.wrapDegrees(capVise - getYRot());
        // The turn rate is 7% of the remaining angle, capped at maxVirage. At 90 degrees off that
        // gives 6.3 per tick. souplesse then eases the actual rate toward it.
        float voulu = Mth.clamp(ecart * 0.07F, -maxVirage, maxVirage);
        vitesseVirage += (voulu - vitesseVirage) * souplesse;
        setYRot(getYRot() + vitesseVirage);
        yBodyRot = getYRot();
        yHeadRot = getYRot();
    }

    /** Propulsion courante : avance dans le cap, composante verticale donnee. */
    protected void propulser(double allure, double montee, double inertie) {
        float cap = getYRot() * Mth.DEG_TO_RAD;
        Vec3 voulu = new Vec3(-Mth.sin(cap) * allure, montee, Mth.cos(cap) * allure);
        Vec3 actuelle = getDeltaMovement();
        // inertie is the fraction of the gap to the wanted velocity closed per tick: 1 jumps to
        // it, 0 keeps the current velocity.
        setDeltaMovement(actuelle.add(voulu.subtract(actuelle).scale(inertie)));
        move(MoverType.SELF, getDeltaMovement());
    }

    /** Distance libre devant dans le cap donne, sondage a hauteur de l'axe. */
    protected double libre(float cap, double portee) {
        double dx = -Mth.sin(cap * Mth.DEG_TO_RAD);
        double dz = Mth.cos(cap * Mth.DEG_TO_RAD);
        double centre = getY() + axe();
        double demi = getBbHeight() * 0.42;
        BlockPos.MutableBlockPos curseur = new BlockPos.MutableBlockPos();
        // Samples every 1.5 blocks from 2 blocks out, at three heights around the axis. If portee
        // is below 2, nothing is tested and the way counts as clear. The heading is in degrees.
        for (double d = 2.0; d <= portee; d += 1.5) {
            double x = getX() + dx * d;
            double z = getZ() + dz * d;
            for (int k = -1; k <= 1; k++) {
                curseur.set(x, centre + k * demi, z);
                // An unloaded block counts as an obstacle, so the animal never steers into
                // unloaded chunks.
                if (!level().isLoaded(curseur)) return d; // bord de chunk : halte
                BlockState etat = level().getBlockState(curseur);
                if (!etat.getCollisionShape(level(), curseur).isEmpty()) return d;
            }
        }
        return portee;
    }

    /**
     * Cap d'evitement : teste le cap voulu puis les deviations croissantes, garde
     * la plus degagee.
     */
    protected float degager(float capVoulu, double portee) {
        float meilleur = capVoulu;
        // Starting below zero makes sure the first heading tested is always a candidate.
        double plusLibre = -1.0;
        int[] ecarts = {0, 25, -25, 50, -50, 80, -80, 115, -115, 150, -150, 180};
        for (int ecart : ecarts) {
            float cap = capVoulu + ecart;
            double d = libre(cap, portee);
            // Offsets alternate sides with growing size, so the first fully clear heading is the
            // one nearest the wanted heading. Otherwise the most open heading wins, and on ties
            // the earlier, smaller offset is kept.
            if (d >= portee - 0.01) return cap; // premier cap entierement libre
            if (d > plusLibre) {
                plusLibre = d;
                meilleur = cap;
            }
        }
        return meilleur;
    }

    /** Borne la hauteur visee entre le fond reel et la surface. */
    protected double bornerProfondeur(double viseY, boolean surface) {
        int fond = level().getHeight(Heightmap.Types.OCEAN_FLOOR, getBlockX(), getBlockZ());
        double plancher = fond + 1.0; // garde un bloc d'eau avec le lit
        double plafond = surface
                ? level().getSeaLevel() - axe() - 0.2 // la crete effleure la surface
                : level().getSeaLevel() - getBbHeight() - 1.5; // reste immergee sous la surface
        // In water too shallow for both bounds, the floor bound wins.
        if (plafond < plancher) return plancher; // petits fonds : reste au plancher
        return Mth.clamp(viseY, plancher, plafond);
    }

    /** Poussee verticale bornee vers une cible : l'inertie de l'animal la lisse. */
    protected double monteeVers(double viseY, double maxi) {
        // At 10 blocks below the target this gives 0.5, capped at maxi.
        return Mth.clamp((viseY - getY()) * 0.05, -maxi, maxi);
    }

    /** Autonomie de nage : IA active et dans l'eau (ou l'etait il y a peu). */
    protected boolean nageAutonome() {
        return this.isEffectiveAi() && this.nage();
    }

    // -------------------------- Son ----------------------------------------

    @Override
    public float getVoicePitch() {
        // Adults pitch between 0.45 and 0.55; calves between 0.80 and 0.90.
        float voix = 0.45F + this.random.nextFloat() * 0.1F;
        return isBaby() ? voix + 0.35F : voix;
    }

    protected float getSoundVolume() {
        return 2.5F; // chant porte loin
    }

    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.DOLPHIN_HURT;
    }

    protected SoundEvent getDeathSound() {
        return SoundEvents.DOLPHIN_DEATH;
    }

    protected void playStepSound(BlockPos position, BlockState etat) {
        // pas de son de marche : c'est une baleine
    }

    // -------------------------- Donnees persistantes -----------------------

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("IsBaby", isBaby());
        tag.putInt("AgeVeau", ageVeau);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        Boolean demande = Veau.lire(tag, "IsBaby", "Bebe", "Baby");
        if (tag.contains("AgeVeau")) ageVeau = tag.getInt("AgeVeau");
        // The saved age is read before definirBebe, so a negative age is kept rather than reset to
        // -24000.
        if (demande != null) {
            definirBebe(demande);
            bebeFixe = true; // etat explicite : l'age ne decide plus
        } else if (ageVeau < 0) {
            definirBebe(true); // veau pre-age : croissance en cours
        }
    }

    @Override
    protected void dropAllDeathLoot(ServerLevel niveau, DamageSource source) {
        if (isBaby()) return; // pas de butin sur le veau
        super.dropAllDeathLoot(niveau, source);
    }

}
