package com.fentetia.hole.faune.s12;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate12.Acide;

import javax.annotation.Nullable;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidType;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * L'HÉRISSACIDE — mini-boss à cinq états : patrouille, chasse, annonce,
 * épines, repli, décidés à chaque tick par {@code etatTick}.
 *
 * <p>Au sol, il erre comme un mob vanilla ; accroché à un pilier, le serveur
 * place lui-même sa position autour de la pierre.
 */
public class Herissacide extends Monster implements GeoEntity {

    // -- États (entitéData ETAT) -----------------------------------------------

    /** Patrouille au sol (vanilla) ou sur un pilier (déplacement manuel). */
    public static final int PATROUILLE = 0;
    /** Poursuite active : navigation au sol / déplacement sur le pilier vers sa cible. */
    public static final int CHASSE = 1;
    /** Annonce des épines, avant leur activation. */
    public static final int ANNONCE = 2;
    /** Épines actives : coups de contact réduits et renvoyés. */
    public static final int EPINES = 3;
    /** Repli après les épines : dégâts reçus augmentés. */
    public static final int REPLI = 4;

    public static final int ANNONCE_DUREE = 24;      // 1,2 s
    public static final int EPINES_DUREE = 70;    // 3,5 s
    public static final int REPLI_DUREE = 50;    // 2,5 s
    public static final int CHASSE_AVANT = 80;    // délai avant une annonce (4 s)
    /**
     * In ticks, 3 s.
     */
    public static final int ABANDON = 60;    // cible hors portée → patrouille
    /**
     * Ticks between two bites, 1.1 s.
     */
    public static final int RECHARGE_COUP = 22;

    public static final double   VISION = 12.0;  // portée de détection
    public static final double   CONTACT = 4.0;   // distance max d'un coup de contact
    public static final double   ALLONGE = 2.2;   // portée de la morsure
    public static final double   VITESSE_PATROUILLE = 0.75;
    public static final double   VITESSE_CHASSE = 1.2;
    // Pas par tick le long du pilier (déplacement manuel).
    public static final double   PAS_PATROUILLE = 0.07;
    public static final double   PAS_CHASSE = 0.13;
    public static final double   PAS_VERTICAL = 0.06;

    // Facteurs appliqués aux dégâts reçus : épines contre un coup de contact,
    // épines contre un projectile, repli.
    public static final float    EPINES_CORPS = 0.35F;
    public static final float    EPINES_TIR = 0.75F;
    public static final float    VULNERABLE = 1.3F;

    /** Renvoi proportionnel : base + part du coup reçu, plafonné. */
    public static final float RENVOI_BASE = 2.0F;
    public static final float    RENVOI_PART = 0.5F;
    public static final float    RENVOI_MAX = 7.0F;

    /** Type des dégâts renvoyés par les épines ; exclu de {@link #contact}
     *  pour qu'un renvoi n'en déclenche jamais un autre. */
    public static final ResourceKey<DamageType> EPINES_ACIDE = ResourceKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_epines_acide"));

    // -- Télémétrie ------------------------------------------------------------

    public static int annonces, activations, replis;
    /**
     * These counters are static, shared by every instance and never reset here.
     */
    public static int renvois, refusRenvoi;          // renvoi / garde anti-récursion
    public static int accroches, lachers;           // accroches / lâchers du pilier
    public static int coups, bloques;             // morsures / déplacements bloqués

    // -- Synchro & état serveur ------------------------------------------------

    private static final EntityDataAccessor<Integer>  ETAT    = SynchedEntityData.defineId(Herissacide.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> ACCROCHE = SynchedEntityData.defineId(Herissacide.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DROITE   = SynchedEntityData.defineId(Herissacide.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> MARCHE   = SynchedEntityData.defineId(Herissacide.class, EntityDataSerializers.BOOLEAN);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private @Nullable PiliersS12.Pilier pilier;    // null ⇒ au sol
    private double ang;               // angle courant autour du pilier
    private double angCible = Double.NaN; // NaN ⇒ pas de cible de patrouille
    private double yCible;
    private int sens = 1;               // +1/−1 : sens de déplacement autour du pilier
    private int minuterie;             // minuterie de l'état courant
    private int pause;                 // temporisation de patrouille
    private int recharge;              // délai entre deux morsures
    private int horsPortee;              // ticks avec la cible hors d'atteinte
    private boolean heurte;             // dernier déplacement bloqué → demi-tour

    public Herissacide(EntityType<? extends Herissacide> type, Level world) {
        super(type, world);
        this.xpReward = 10;
    }

    public static AttributeSupplier.Builder attributs() {
        // Follow range is VISION + 4, which is 16 blocks.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 30.0)
                .add(Attributes.MOVEMENT_SPEED, 0.22)
                .add(Attributes.ATTACK_DAMAGE, 5.0)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.FOLLOW_RANGE, VISION + 4.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.75)
                .add(Attributes.STEP_HEIGHT, 0.6);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(ETAT, PATROUILLE)
                .define(ACCROCHE, false)
                .define(DROITE, true)
                .define(MARCHE, false);
    }

    public int etat() {
        return entityData.get(ETAT);
    }

    public void etat(int etat) {
        entityData.set(ETAT, etat);
    }

    public boolean epinesActives() {
        return etat() == EPINES;
    }

    public boolean accroche() {
        return entityData.get(ACCROCHE);
    }

    public boolean pilierADroite() {
        return entityData.get(DROITE);
    }

    public @Nullable PiliersS12.Pilier pilier() {
        return pilier;
    }

    public double angle() {
        return ang;
    }

    public int sens() {
        return sens;
    }

    @Override
    protected void registerGoals() {
        // Errance vanilla au sol seulement, et seulement en patrouille.
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, VITESSE_PATROUILLE) {
            @Override
            public boolean canUse() {
                // Both checks are repeated in canContinueToUse, so a wander stops as soon as the
                // entity grips a pillar or leaves patrol.
                return pilier == null && etat() == PATROUILLE && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                return pilier == null && etat() == PATROUILLE && super.canContinueToUse();
            }
        });
    }

    // -------------------------------------------------------------------------
    // ACCROCHE & DÉPLACEMENT (position manuelle sur le pilier)
    // -------------------------------------------------------------------------

    /** S'accroche à {@code pil} à l'angle {@code angle}, dans le sens {@code sensDonne} +1/−1. */
    public void accrocher(PiliersS12.Pilier pil, double angle, double y, int sensDonne) {
        pilier = pil;
        ang = angle;
        sens = sensDonne >= 0 ? 1 : -1;
        // Any patrol target left from an earlier pillar is dropped.
        angCible = Double.NaN;
        // The height is clamped to the pillar first. If no free spot exists, placer releases the
        // pillar, so pilier is null again and only lachers grows.
        if (placer(pil.clampY(y))) accroches++;
    }

    private void lacher() {
        pilier = null;
        entityData.set(ACCROCHE, false);
        entityData.set(MARCHE, false);
        setNoGravity(false);
        lachers++;
    }

    private boolean placer(double y) {
        // Se place à l'angle courant ; sans place libre, lâche le pilier.
        if (essayer(ang, y)) return true;
        lacher();
        return false;
    }

    /**
     * Last refusal reason from essayer. It is static, so whichever instance failed last overwrites
     * it.
     */
    public static String refus = "";

    /**
     * Needs a non-null pilier. On failure, position and angle are left unchanged.
     */
    private boolean essayer(double angle, double y) {
        PiliersS12.Pilier pil = pilier;
        double rayon = PiliersS12.rayon(level(), pil, angle, y);
        // A NaN radius means there is no stone at that angle and height.
        if (Double.isNaN(rayon)) { refus = String.format(java.util.Locale.ROOT, "pierre absente a (%.2f rad, y %.2f)", angle, y); return false; }
        double c = Math.cos(angle), s = Math.sin(angle);
        // A negative direction turns the body 180° from the radial angle and sets DROITE false,
        // which selects the left clasp posture.
        int secours = sens;
        // À l'angle donné, profondeurs croissantes hors de la pierre : la
        // première position sans collision l'emporte.
        float degres = (float) Math.toDegrees(angle) + (secours > 0 ? 0f : 180f);
        // Depths from 0.6 to 1.6 blocks beyond the stone surface are tried in 0.1 steps, eleven
        // tries, nearest first. The entity is moved only on success.
        for (double r = 0.6; r < 1.65; r += 0.1) {
            double x = pil.x() + c * (rayon + r), z = pil.z() + s * (rayon + r);
            if (level().noCollision(this, getDimensions(getPose()).makeBoundingBox(x, y, z))) {
                ang = angle;
                setPos(x, y, z);
                setDeltaMovement(Vec3.ZERO);
                setYRot(degres);
                yBodyRot = degres;
                yHeadRot = degres;
                setXRot(0);
                resetFallDistance();
                setNoGravity(true);
                entityData.set(ACCROCHE, true);
                entityData.set(DROITE, secours > 0);
                return true;
            }
        }
        refus = String.format(java.util.Locale.ROOT, "place prise a (%.2f rad, y %.2f, r %.2f)", angle, y, rayon);
        return false;
    }

    /**
     * Avance vers {@code (angCible,yCible)} d'au plus {@code pas} blocs par tick,
     * la distance étant mesurée le long de l'arc. Arrivée à moins de 0,05 bloc.
     * {@code true} ⇒ arrivée, ou déplacement bloqué (demi-tour au prochain choix).
     */
    private boolean aller(double angCible, double yCible, double pas) {
        PiliersS12.Pilier pil = pilier;
        // The radius is kept at 1 or more, so turning the arc step back into an angle never
        // divides by a near-zero distance to the axis.
        double rayon = Math.max(1, pil.axe(getX(), getZ()));
        // Wrapping the angle difference to ±180° takes the shortest way around the pillar: a
        // target 350° ahead becomes 10° back.
        double dAng = Mth.wrapDegrees(Math.toDegrees(angCible - ang)) * Math.PI / 180.0;
        double dArc = dAng * rayon;
        double dY = pil.clampY(yCible) - getY();
        double longueur = Math.hypot(dArc, dY);
        // Within 0.05 block, the whole remaining distance is taken in one step, subject to the
        // vertical clamp.
        boolean arrivee = longueur < 0.05;
        // k scales the step so the combined arc and vertical move is at most pas; the vertical
        // part is then clamped on its own. Example: 1 block of arc with no height change at
        // PAS_CHASSE gives a 0.13-block step, that is 0.13/rayon radians.
        double k = arrivee ? 1.0 : Math.min(1.0, pas / longueur);
        double marcheAng = dArc * k, marcheY = Mth.clamp(dY * k, -PAS_VERTICAL, PAS_VERTICAL);
        int secours = sens;
        // The direction follows the step only when the arc part exceeds 0.01 block, so nearly
        // vertical moves keep the previous side.
        if (Math.abs(marcheAng) > 0.01) sens = marcheAng > 0 ? 1 : -1;
        double ancienY = getY();
        if (!essayer(ang + marcheAng / rayon, pil.clampY(ancienY + marcheY))) {
            sens = secours;     // déplacement refusé : le sens ne change pas
            entityData.set(MARCHE, false);
            bloques++;
            heurte = true;
            // Re-placing at the current spot releases the pillar if that spot has become occupied
            // too.
            tenir();
            return true;        // bloqué : compte comme arrivé
        }
        // MARCHE only drives the walk animation while gripped. Steps under 0.005 block on both
        // axes show idle.
        entityData.set(MARCHE, Math.abs(marcheAng) > 0.005 || Math.abs(marcheY) > 0.005);
        return arrivee;
    }

    private void tenir() {
        entityData.set(MARCHE, false);
        placer(getY());
    }

    private void arreter() {
        getNavigation().stop();
        setZza(0);
        setXxa(0);
    }

    // Accroché, ni poussée, ni courant, ni recul : la position est tenue sur le pilier.

    @Override
    public boolean isPushable() {
        return !accroche() && super.isPushable();
    }

    @Override
    public boolean isPushedByFluid() {
        return !accroche() && super.isPushedByFluid();
    }

    @Override
    public void knockback(double force, double x, double z) {
        if (!accroche()) super.knockback(force, x, z);
    }

    @Override
    public int getMaxFallDistance() {
        // Pathfinding accepts drops of one block at most.
        return 1;
    }

    // -------------------------------------------------------------------------
    // IA serveur
    // -------------------------------------------------------------------------

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        etatTick();
    }

    /**
     * La mécanique visible, à chaque tick : détection, chasse, annonce,
     * épines, repli, retour à la patrouille.
     */
    public void etatTick() {
        // recharge counts down in every state, so the bite can be ready when the chase resumes.
        if (recharge > 0) recharge--;

        LivingEntity cible = getTarget();
        // A dead, creative or spectator target is dropped first, so every state below sees null
        // for it.
        if (cible != null && (!cible.isAlive() || cible instanceof Player p && (p.isCreative() || p.isSpectator()))) {
            setTarget(null);
            cible = null;
        }

        // Recherche d'un pilier toutes les 20 t, en strate 12 seulement.
        if (pilier == null && tickCount % 20 == 0 && Strates.estS12(level())) chercherPilier();

        switch (etat()) {
            case PATROUILLE -> {
                if (tickCount % 10 == 0) {
                    LivingEntity proie = detecter();
                    if (proie != null) {
                        setTarget(proie);
                        etat(CHASSE);
                        minuterie = 0;
                        horsPortee = 0;
                        // Returning skips patrouiller on the tick the chase starts.
                        return;
                    }
                }
                patrouiller();
            }
            case CHASSE -> chasser(cible);
            case ANNONCE -> {
                immobile(cible);
                if (--minuterie <= 0) activer();
            }
            case EPINES -> {
                immobile(cible);
                if (--minuterie <= 0) replier();
            }
            case REPLI -> {
                immobile(null);
                if (--minuterie <= 0) {
                    // The retreat ends in chase only if the target survived the checks above.
                    etat(cible != null ? CHASSE : PATROUILLE);
                    minuterie = 0;
                }
            }
            // Any unknown state value falls back to patrol.
            default -> etat(PATROUILLE);
        }
    }

    /** Gel complet pour les mécaniques (annonce / épines / repli). */
    private void immobile(@Nullable LivingEntity cible) {
        arreter();
        if (pilier != null) tenir();
        else if (cible != null) getLookControl().setLookAt(cible, 30f, 30f);
    }

    /**
     * S'accroche au pilier proche si l'entité est à sa hauteur et à moins
     * de 1,5 bloc de la pierre.
     */
    private void chercherPilier() {
        PiliersS12.Pilier pil = PiliersS12.pres(getX(), getY(), getZ(), 1.5);
        if (pil == null || !pil.dansFenetre(getY())) return;
        double angle = Math.atan2(getZ() - pil.z(), getX() - pil.x());
        double rayon = PiliersS12.rayon(level(), pil, angle, getY());
        // Besides the window and the 1.5-block search, the entity must be within 1.5 blocks of the
        // stone surface at its own angle and height.
        if (Double.isNaN(rayon) || pil.axe(getX(), getZ()) >= rayon + 1.5) return;
        getNavigation().stop();
        accrocher(pil, angle, getY(), random.nextBoolean() ? 1 : -1);
        // accrocher may fail and release at once; the grip animation and sound play only if it
        // held.
        if (accroche()) {
            triggerAnim("principal", "agrippe");
            playSound(FauneS12.HERI_GRIFFES.get(), 0.8f, 1f);
        }
    }

    /**
     * Patrouille sur le pilier : une pause, puis un pas vers un angle et une
     * hauteur tirés au hasard, le plus souvent dans le même sens ; demi-tour
     * après un blocage.
     */
    private void patrouiller() {
        if (pilier == null) return; // au sol, l'errance vanilla s'en charge
        if (pause > 0) {
            pause--;
            tenir();
            return;
        }
        if (Double.isNaN(angCible)) {
            // After a blocked leg the direction is always reversed; otherwise it is kept three
            // times out of four.
            double glisse = heurte ? -sens : (random.nextFloat() < 0.75f ? sens : -sens);
            heurte = false;
            // The next target lies 0.8 to 2.4 radians around the pillar and up to 6 blocks up or
            // down, clamped to the pillar.
            angCible = ang + glisse * (0.8 + random.nextDouble() * 1.6);
            yCible = pilier.clampY(getY() + (random.nextDouble() * 2 - 1) * 6);
        }
        if (aller(angCible, yCible, PAS_PATROUILLE)) {
            angCible = Double.NaN;
            // heurte was cleared when the target was chosen, so it is true here only if this leg
            // ended blocked. The pause is then 10 to 29 ticks instead of 40 to 139.
            pause = heurte ? 10 + random.nextInt(20) : 40 + random.nextInt(100);
        }
    }

    /**
     * Détecte le joueur le plus proche dans VISION, ligne de vue exigée.
     * {@link Player#getVisibilityPercent} gère accroupi / invisible / armure.
     */
    @Nullable
    public LivingEntity detecter() {
        Player meilleur = null;
        double plusProche = Double.MAX_VALUE;
        for (Player joueur : level().players()) {
            if (!joueur.isAlive() || joueur.isCreative() || joueur.isSpectator()) continue;
            double d = distanceTo(joueur);
            // Visibility scales the range: at 0.5, a player is seen only within 6 blocks.
            if (d < VISION * joueur.getVisibilityPercent(this) && d < plusProche
                    && atteignable(joueur) && hasLineOfSight(joueur)) {
                meilleur = joueur;
                plusProche = d;
            }
        }
        return meilleur;
    }

    /** La cible est-elle atteignable ? Au sol : à moins de 16 blocs. Sur le
     *  pilier : pas plus loin de l'axe que soi + 3 blocs, et entre le bas
     *  du pilier − 2,5 et son haut + 1,5. */
    public boolean atteignable(LivingEntity cible) {
        if (pilier == null) return distanceTo(cible) < 16.0;
        // On the pillar, reach compares distances to the axis, not to the entity. A target at most
        // 3 blocks farther out than itself counts, whatever its angle.
        return pilier.axe(cible.getX(), cible.getZ()) < pilier.axe(getX(), getZ()) + 3.0
                && cible.getY() > pilier.bas() - 2.5 && cible.getY() < pilier.haut() + 1.5;
    }

    /** Chasse d'un pas (pilier) ou par navigation (sol) ; mord à portée, et
     *  annonce les épines après CHASSE_AVANT ticks à moins de 8 blocs. */
    private void chasser(@Nullable LivingEntity cible) {
        if (cible == null) {
            etat(PATROUILLE);
            angCible = Double.NaN;
            return;
        }
        // The timer also counts ticks spent out of reach, so waiting does not delay the announce.
        minuterie++;
        if (!atteignable(cible)) {
            // Hors d'atteinte : immobile, puis abandon après ABANDON ticks.
            arreter();
            if (pilier != null) tenir();
            // Abandon comes on the 61st consecutive tick out of reach; any tick within reach
            // resets the count.
            if (++horsPortee > ABANDON) {
                setTarget(null);
                etat(PATROUILLE);
                angCible = Double.NaN;
            }
            return;
        }
        horsPortee = 0;
        double d = distanceTo(cible);
        if (pilier != null) {
            double angleCible = Math.atan2(cible.getZ() - pilier.z(), cible.getX() - pilier.x());
            aller(angleCible, cible.getY(), PAS_CHASSE);
        } else {
            getLookControl().setLookAt(cible, 30f, 30f);
            getNavigation().moveTo(cible, VITESSE_CHASSE);
        }
        // d was measured before this tick's move. Against a target 0.6 wide, the bite reaches 2.5
        // blocks; recharge then holds it for 22 ticks.
        if (d < ALLONGE + cible.getBbWidth() * 0.5 && recharge == 0) {
            doHurtTarget(cible);
            recharge = RECHARGE_COUP;
        }
        // Past 80 ticks, the announce still waits until the target is within 8 blocks.
        if (minuterie >= CHASSE_AVANT && d < 8.0) annoncer();
    }

    // -------------------------------------------------------------------------
    // MÉCANIQUES ÉPINES
    // -------------------------------------------------------------------------

    /** L'annonce : ANNONCE_DUREE ticks d'immobilité, puis {@link #activer}. */
    public void annoncer() {
        etat(ANNONCE);
        minuterie = ANNONCE_DUREE;
        annonces++;
        arreter();
        playSound(FauneS12.HERI_HERISSE.get(), 1f, 0.95f + random.nextFloat() * 0.1f);
    }

    public void activer() {
        etat(EPINES);
        minuterie = EPINES_DUREE;
        activations++;
        playSound(FauneS12.HERI_EPINES.get(), 1f, 1f);
    }

    public void replier() {
        etat(REPLI);
        minuterie = REPLI_DUREE;
        replis++;
        playSound(FauneS12.HERI_REPLI.get(), 0.9f, 1f);
    }

    public int minuterie() {
        return minuterie;
    }

    /**
     * Est-ce un coup de contact ? Un attaquant vivant qui frappe directement
     * ({@code directEntity == attaquant}), ni projectile ni explosion, à
     * {@link #CONTACT} blocs au plus, et qui n'est pas un autre hérissacide.
     */
    public static boolean contact(DamageSource source, LivingEntity victime) {
        // Requiring the direct entity to be the attacker excludes arrows and other launched
        // entities even when a living entity caused them. Excluding other hedgehogs keeps two
        // spined ones from returning damage to each other.
        return source.getEntity() instanceof LivingEntity attaquant
                && attaquant != victime
                && source.getDirectEntity() == attaquant
                && !(attaquant instanceof Herissacide)
                && !source.is(DamageTypeTags.IS_PROJECTILE)
                && !source.is(DamageTypeTags.IS_EXPLOSION)
                && !source.is(DamageTypes.THORNS)
                // Un renvoi d'épines ne compte jamais comme contact.
                && !source.is(EPINES_ACIDE)
                && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                && attaquant.distanceTo(victime) <= CONTACT;
    }

    /**
     * Renvoie des dégâts sur l'attaquant par {@code hurt}, avec le type
     * {@link #EPINES_ACIDE}.
     *
     * <p>Anti-récursion : {@link #renvoiEnCours} refuse tout renvoi imbriqué,
     * et le type {@link #EPINES_ACIDE} n'est jamais classé comme contact.
     *
     * @return vrai si le renvoi a touché
     */
    public static boolean renvoyer(LivingEntity source, LivingEntity cible, float montant) {
        // The flag is static, so it is shared by every instance. A return that would start while
        // another is still being applied is refused and counted in refusRenvoi.
        if (renvoiEnCours) { refusRenvoi++; return false; }
        renvoiEnCours = true;
        try {
            boolean atteint = cible.hurt(source.damageSources().source(EPINES_ACIDE, source), montant);
            if (atteint) renvois++;
            return atteint;
        } finally {
            // Cleared in finally, so an exception inside hurt cannot leave every later return
            // refused.
            renvoiEnCours = false;
        }
    }

    private static boolean renvoiEnCours;

    /** Part du coup renvoyée (cf. {@link #RENVOI_BASE}). */
    public static float renvoi(float recu) {
        // Example: a hit of 0 returns 2, a hit of 4 returns 4, and any hit of 10 or more returns
        // the cap of 7.
        return Math.min(RENVOI_MAX, RENVOI_BASE + RENVOI_PART * recu);
    }

    /**
     * Point d'entrée de tous les coups, côté serveur :
     * <ul>
     *   <li><b>épines + contact</b> → {@link #EPINES_CORPS} (×0,35), puis renvoi ;</li>
     *   <li><b>épines + projectile</b> → {@link #EPINES_TIR} (×0,75), sans renvoi ;</li>
     *   <li><b>repli</b> → {@link #VULNERABLE} (×1,3).</li>
     * </ul>
     * Le renvoi se calcule sur le {@code montant} brut.
     */
    @Override
    public boolean hurt(DamageSource source, float montant) {
        // Client-side calls and immune sources go to vanilla unchanged, with no factor, no return
        // and no retargeting.
        if (level().isClientSide || isInvulnerableTo(source)) return super.hurt(source, montant);
        // The state is read once, before super.hurt, so the damage factor and the reaction below
        // both follow the state the hit landed in.
        int etatAvant = etat();
        boolean mele = contact(source, this);
        float facteur = 1f;
        // During spines a contact hit is scaled by 0.35 and a projectile by 0.75. Any other
        // source, and every hit outside EPINES and REPLI, keeps factor 1. Example: a 10-point hit
        // becomes 3.5 by contact, 7.5 by arrow, and 13 during the retreat.
        if (etatAvant == EPINES) facteur = mele ? EPINES_CORPS : source.is(DamageTypeTags.IS_PROJECTILE) ? EPINES_TIR : 1f;
        else if (etatAvant == REPLI) facteur = VULNERABLE;
        boolean touche = super.hurt(source, montant * facteur);
        // Frappé en patrouille ou en chasse : vise l'attaquant ; un coup de
        // contact rapproche l'annonce, un coup à distance la déclenche aussitôt.
        if (touche && isAlive()) {
            if (etatAvant == EPINES && mele) {
                playSound(FauneS12.HERI_RENVOI.get(), 1f, 0.9f + random.nextFloat() * 0.2f);
                // The cast holds because contact already proved the source entity is a
                // LivingEntity. The returned amount uses the raw hit, so a 10-point hit returns 7
                // while the hedgehog itself took only 3.5.
                renvoyer(this, (LivingEntity) source.getEntity(), renvoi(montant));
            } else if (etatAvant == PATROUILLE || etatAvant == CHASSE) {
                if (source.getEntity() instanceof LivingEntity cause && cause != this && !(cause instanceof Herissacide)) {
                    setTarget(cause);
                    // Only a hit in patrol starts the chase timer at zero; a hit already in chase
                    // keeps the elapsed time.
                    if (etatAvant == PATROUILLE) { etat(CHASSE); minuterie = 0; }
                    // A contact hit raises the chase timer to at least 68. The announce then comes
                    // within 12 chase ticks if the target is within 8 blocks. A ranged hit
                    // announces at once.
                    if (mele) minuterie = Math.max(minuterie, CHASSE_AVANT - 12);
                    else annoncer();
                }
            }
        }
        return touche;
    }

    // -------------------------------------------------------------------------
    // ATTAQUE
    // -------------------------------------------------------------------------

    @Override
    public boolean doHurtTarget(Entity cible) {
        boolean touche = super.doHurtTarget(cible);
        triggerAnim("principal", "attaque");
        playSound(FauneS12.HERI_ATTAQUE.get(), 1f, 1f);
        if (touche) coups++;
        return touche;
    }

    /** Immunisé aux dégâts d'acide. */
    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return source.is(Acide.DEGATS) || super.isInvulnerableTo(source);
    }

    /** Immunisé à l'effet {@link EffetsS12#ACIDE_RONGE}. */
    @Override
    public boolean canBeAffected(MobEffectInstance effet) {
        return !effet.getEffect().equals(EffetsS12.ACIDE_RONGE) && super.canBeAffected(effet);
    }

    /** Ne se noie pas dans l'acide de S12. */
    @Override
    public boolean canDrownInFluidType(FluidType type) {
        return type != Acide.TYPE.value() && super.canDrownInFluidType(type);
    }

    // -------------------------------------------------------------------------
    // VIE DE MOB
    // -------------------------------------------------------------------------

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor accesseur, DifficultyInstance difficulte,
                                        MobSpawnType raison, @Nullable SpawnGroupData donnees) {
        SpawnGroupData retour = super.finalizeSpawn(accesseur, difficulte, raison, donnees);
        // En S12, s'accroche dès le spawn à un pilier proche, sans attendre la
        // recherche des 20 t.
        if (pilier == null && Strates.estS12(accesseur.getLevel())) {
            // At spawn the search radius is 6 blocks, wider than the 1.5 of the periodic search.
            PiliersS12.Pilier pil = PiliersS12.pres(getX(), getY(), getZ(), 6.0);
            if (pil != null) {
                accrocher(pil, Math.atan2(getZ() - pil.z(), getX() - pil.x()), getY(),
                        random.nextBoolean() ? 1 : -1);
            }
        }
        // Spawn always starts in patrol, whether or not the grip succeeded.
        etat(PATROUILLE);
        return retour;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // The distance passed in is squared, so this despawns beyond 64 blocks.
        return distance > 64.0 * 64.0;
    }

    @Override
    public int getMaxSpawnClusterSize() {
        return 1;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (pilier != null) {
            CompoundTag p = new CompoundTag();
            p.putDouble("X", pilier.x());
            p.putDouble("Z", pilier.z());
            p.putInt("Bas", pilier.bas());
            p.putInt("Haut", pilier.haut());
            p.putDouble("Pr", pilier.pr());
            p.putDouble("Angle", ang);
            p.putInt("Sens", sens);
            tag.put("Pilier", p);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("Pilier")) {
            CompoundTag p = tag.getCompound("Pilier");
            // Only the pillar shape, angle and direction are restored. The saved position is kept
            // as is, and no free spot is checked until the next placement.
            pilier = new PiliersS12.Pilier(p.getDouble("X"), p.getDouble("Z"), p.getInt("Bas"),
                    p.getInt("Haut"), p.getDouble("Pr"));
            ang = p.getDouble("Angle");
            sens = p.getInt("Sens") >= 0 ? 1 : -1;
            setNoGravity(true);
            entityData.set(ACCROCHE, true);
            entityData.set(DROITE, sens > 0);
        }
        // State timers are not saved, so a reload always resumes in patrol.
        etat(PATROUILLE);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return etat() == PATROUILLE ? FauneS12.HERI_AMBIANT.get() : null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return FauneS12.HERI_BLESSE.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return FauneS12.HERI_MORT.get();
    }

    @Override
    public int getAmbientSoundInterval() {
        return 160;
    }

    // -------------------------------------------------------------------------
    // PARTICULES CLIENT : lueur pendant l'annonce et les épines
    // -------------------------------------------------------------------------

    private static final DustParticleOptions LUEUR = new DustParticleOptions(new Vector3f(0.78f, 0.95f, 0.18f), 0.8f);

    @Override
    public void aiStep() {
        super.aiStep();
        if (!level().isClientSide) return;
        int etat = etat();
        // The announce emits a particle every client tick and the spines one tick in four on
        // average; other states emit none.
        int probabilite = etat == ANNONCE ? 1 : etat == EPINES ? 4 : 0;
        if (probabilite > 0 && random.nextInt(probabilite) == 0) {
            double angle = random.nextDouble() * Math.PI * 2;
            level().addParticle(LUEUR, getX() + Math.cos(angle) * 0.45, getY() + 0.3 + random.nextDouble() * 0.6,
                    getZ() + Math.sin(angle) * 0.45, 0, 0.02, 0);
        }
    }

    // -------------------------------------------------------------------------
    // GECKOLIB
    // -------------------------------------------------------------------------

    private static final String A = "animation.herissacide.";

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop(A + "idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop(A + "walk");
    /**
     * Plays the bristling once, then loops the spines until the state changes.
     */
    private static final RawAnimation HERISSE = RawAnimation.begin().thenPlay(A + "herisse").thenLoop(A + "epines");
    private static final RawAnimation EPINEUX = RawAnimation.begin().thenLoop(A + "epines");
    private static final RawAnimation REPLIE = RawAnimation.begin().thenPlay(A + "replie").thenLoop(A + "halete");
    private static final RawAnimation MORT = RawAnimation.begin().thenPlayAndHold(A + "mort");
    private static final RawAnimation ENLACE_D = RawAnimation.begin().thenLoop(A + "enlace_d");
    private static final RawAnimation ENLACE_G = RawAnimation.begin().thenLoop(A + "enlace_g");
    private static final RawAnimation SOL = RawAnimation.begin().thenLoop(A + "sol");

    /** Noms des animations du modèle. */
    public static final java.util.List<String> ANIMATIONS =
            java.util.List.of("idle", "walk", "herisse", "epines", "replie", "halete", "attaque", "agrippe", "mort", "enlace_d", "enlace_g", "sol");

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar registry) {
        // Transition length in ticks: 3 here, 6 for the posture controller below.
        AnimationController<Herissacide> principal = new AnimationController<>(this, "principal", 3, etat -> {
            if (isDeadOrDying()) return etat.setAndContinue(MORT);
            // Accroché, MARCHE (synchronisé par le serveur) dit si l'entité
            // bouge ; au sol, la vélocité suffit.
            boolean bouge = accroche() ? entityData.get(MARCHE) : etat.isMoving();
            // Announce, spines and retreat override walk and idle whatever the movement.
            return etat.setAndContinue(switch (etat()) {
                case ANNONCE -> HERISSE;
                case EPINES -> EPINEUX;
                case REPLI -> REPLIE;
                default -> bouge ? WALK : IDLE;
            });
        });
        principal.triggerableAnim("attaque", RawAnimation.begin().thenPlay(A + "attaque"));
        principal.triggerableAnim("agrippe", RawAnimation.begin().thenPlay(A + "agrippe"));
        registry.add(principal);
        // Contrôleur séparé pour la posture : au sol, ou enlacé à droite /
        // à gauche du pilier.
        registry.add(new software.bernie.geckolib.animation.AnimationController<>(this, "prise", 6,
                etat -> etat.setAndContinue(!accroche() ? SOL : pilierADroite() ? ENLACE_D : ENLACE_G)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
