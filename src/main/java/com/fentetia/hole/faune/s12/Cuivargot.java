package com.fentetia.hole.faune.s12;

import com.fentetia.hole.strate12.Acide;
import com.fentetia.hole.strate12.CosseBulle;
import com.fentetia.hole.strate12.RocheFriable;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Le Cuivargot de la strate 12 : petit brouteur à coquille qui vit sur les berges
 * de l'Acide, autour de son foyer. Nourri de cuivre brut, il porte ensuite des
 * dépôts que l'on récolte à la brosse (écailles et mucus).
 *
 * Un joueur qui sprinte tout près de lui, ou un coup, le fait se replier dans sa
 * coquille, qui atténue les coups physiques ; une fois ressorti, il fuit son
 * agresseur si celui-ci est encore proche.
 */
public class Cuivargot extends PathfinderMob implements GeoEntity {

    // Machine à états lue par le client via le SynchedEntityData.
    public static final int PAISIBLE = 0, BROUTE = 1, REPLI = 2, CACHE = 3, SORTIE = 4, FUITE = 5;

    /** Points de vie du Cuivargot. */
    public static final float PV = 16.0f;

    /** Facteur multiplicatif sur les dégâts subis quand la coquille protège (0.2 = −80%). */
    public static final float CACHE_FACTEUR = 0.2f;

    /** Bonus de dégâts d'une pioche quand la coquille est fermée. */
    public static final float PIOCHE_FACTEUR = 1.25f;

    /** Durée du repli, en ticks, avant d'être caché. */
    public static final int T_REPLI = 36;

    /** Ticks de sortie avant la décision de fuir ou de reprendre sa vie paisible. */
    public static final int T_SORTIE = 48;

    /** Ticks de calme requis avant de déplier. */
    public static final int T_CALME = 100;

    /** Durée max d'une fuite. */
    public static final int T_FUITE = 160;

    /** Durée d'une pâture, en ticks. */
    public static final int T_BROUTE_MIN = 80, T_BROUTE_MAX = 160;

    /** Hauteur de chute tolérée, en blocs. */
    public static final int CHUTE_MAX = 1;

    /** Malus de pathfinding sur l'eau et sur le "danger" (l'Acide, donc) : il reste au bord. */
    public static final int BORD = 4;

    /** Armure de sa coquille. */
    public static final int ECAILLES = 2;

    /** Délai avant que les dépôts soient prêts après avoir été nourri (≈10 min). */
    public static final long RECOLTE = 12000L;

    /** Rayon maximal de pâture autour du foyer (en blocs). */
    public static final double RAYON = 8.0;

    /** Distance maximale tolérée du foyer pour un déplacement. */
    public static final double LAISSE = 16.0;

    /** Rayon de déclenchement du repli : si un joueur sprintant entre dans ce rayon (et voit le Cuivargot),
     *  il s'enroule aussitôt dans sa coquille. */
    public static final double PEUR = 3.0;

    /** Rayon en deçà duquel un agresseur maintient le Cuivargot caché. */
    public static final double MENACE = 4.0;

    /** Vitesse de base (attribut) et allures de marche et de fuite. En fuite il file un peu plus vite. */
    public static final double VITESSE = 0.1, ALLURE = 1.0, ALLURE_FUITE = 1.5;

    /** Résistance au recul ajoutée quand la coquille est fermée. */
    public static final double KB_COQUILLE = 0.5;

    public static final ResourceLocation COQUILLE =
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "cuivargot_coquille");

    /** Observabilité : comptage des comportements caractéristiques. */
    public static int broutes, surPlace, replis, sorties, fuites, nourris, recoltes, refus, choix, sansChoix;

    private static final EntityDataAccessor<Integer> ETAT =
            SynchedEntityData.defineId(Cuivargot.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> PRETE =
            SynchedEntityData.defineId(Cuivargot.class, EntityDataSerializers.BOOLEAN);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** Horloge propre au Cuivargot : avance d'un tick à chaque pas d'IA serveur. */
    private long temps;
    private long debut, fin, prochainChoix, calme;
    private long pret = -1L;                 // temps de jeu où les dépôts sont prêts (-1 = pas nourri)
    @Nullable private BlockPos foyer, cible;
    @Nullable private UUID agresseur;
    @Nullable private LivingEntity temoin;   // dernière menace vue de près (rendue par agresseurEntite si son UUID concorde)

    public Cuivargot(EntityType<? extends Cuivargot> type, Level niveau) {
        super(type, niveau);
        this.xpReward = ECAILLES;
        this.setPathfindingMalus(PathType.WATER, BORD);
        this.setPathfindingMalus(PathType.DANGER_OTHER, BORD);  // l'Acide (classé dangereux)
    }

    /**
     * Base knockback resistance 0.5, plus KB_COQUILLE 0.5 while in REPLI, CACHE or SORTIE, gives
     * 1.0.
     */
    public static AttributeSupplier.Builder attributs() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, PV)
                .add(Attributes.MOVEMENT_SPEED, VITESSE)
                .add(Attributes.ARMOR, ECAILLES)
                .add(Attributes.FOLLOW_RANGE, 12.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.5);    // épaisse coquille
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder données) {
        super.defineSynchedData(données);
        données.define(ETAT, PAISIBLE);
        données.define(PRETE, false);
    }

    /** Pas d'objectifs : tout le comportement se gère au tick. */
    @Override
    protected void registerGoals() {
    }

    /* ———————————— État ———————————— */

    public int etat() {
        return entityData.get(ETAT);
    }

    /** Change d'état : remet l'horloge de la transition et pose/retire la résistance de la coquille.
     *  Le temps maître n'est pas touché (il n'avance qu'au tick). */
    private void etat(int nouvelEtat) {
        entityData.set(ETAT, nouvelEtat);
        // debut is read from the Cuivargot's own clock; repli() and antennes() measure elapsed
        // time from it.
        this.debut = temps;
        AttributeInstance kb = this.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        boolean dedans = nouvelEtat == REPLI || nouvelEtat == CACHE || nouvelEtat == SORTIE;
        if (kb != null) {
            // The hasModifier checks keep the same id from being added twice or removed when
            // absent. The modifier is transient, so it is not written to the save.
            if (dedans && !kb.hasModifier(COQUILLE)) {
                kb.addTransientModifier(new AttributeModifier(COQUILLE, KB_COQUILLE, AttributeModifier.Operation.ADD_VALUE));
            } else if (!dedans && kb.hasModifier(COQUILLE)) {
                kb.removeModifier(COQUILLE);
            }
        }
    }

    public boolean prete() {
        return entityData.get(PRETE);
    }

    public long pret() {
        return pret;
    }

    @Nullable public BlockPos foyer() {
        return foyer;
    }

    public void foyer(BlockPos pos) {
        this.foyer = pos.immutable();
    }

    @Nullable public BlockPos cible() {
        return cible;
    }

    /** La dernière menace vue de près, gardée pour qu'elle compte même si la recherche ne la trouve pas. */
    public void temoin(@Nullable LivingEntity menace) {
        this.temoin = menace;
    }

    /**
     * Avancement du repli de la coquille, 0 = déplié, 1 = fermé.
     *
     * <p>Le temps écoulé se lit depuis {@link #debut}, sur l'horloge propre du Cuivargot.
     */
    public float repli() {
        float ecoule = temps - this.debut;
        return switch (etat()) {
            // The shell stays open for the first 35% of the fold (12.6 of 36 ticks), then closes
            // linearly. At 24 ticks elapsed it is (24 − 12.6) / 23.4 ≈ 0.49. In SORTIE it reopens
            // over the first 60% of the phase (28.8 ticks).
            case REPLI -> ecoule < 0.35f * T_REPLI ? 0f : Math.min(1f, (ecoule - 0.35f * T_REPLI) / (0.65f * T_REPLI));
            case CACHE -> 1f;
            case SORTIE -> Math.max(0f, 1f - ecoule / (0.6f * T_SORTIE));
            default -> 0f;
        };
    }

    /**
     * Progression des antennes, de 0 au repos à 1 une fois caché. En sortie, elle reste à 1 pendant la
     * première moitié puis redescend à 0.
     */
    public float antennes() {
        float ecoule = temps - this.debut;
        return switch (etat()) {
            // The antennae are fully out at 0.45 × 36 = 16.2 ticks, well before the shell closes
            // at 36. In SORTIE they hold for 24 ticks, then fall to 0 at 48.
            case REPLI -> Math.min(1f, ecoule / (0.45f * T_REPLI));
            case CACHE -> 1f;
            case SORTIE -> ecoule < T_SORTIE * 0.5f ? 1f : Math.max(0f, 1f - (ecoule - T_SORTIE * 0.5f) / (T_SORTIE * 0.5f));
            default -> 0f;
        };
    }

    /* ———————————— Lieu de vie ———————————— */

    /**
     * Vrai si {@code pos} convient à un Cuivargot : un appui solide et sec juste dessous, la place libre
     * (ni bloc, ni fluide) pour sa boîte, et de l'Acide libre à moins de quatre blocs alentour.
     */
    public static boolean berge(LevelReader niveau, BlockPos pos) {
        BlockPos dessous = pos.below();
        // Loaded chunks from −5 to +5 horizontally and −5 to +2 vertically cover the acid scan
        // below, which goes four blocks out and four blocks down.
        if (!niveau.hasChunksAt(pos.offset(-5, -5, -5), pos.offset(5, 2, 5))) return false;
        BlockState sol = niveau.getBlockState(dessous);
        if (!sol.isFaceSturdy(niveau, dessous, Direction.UP)) return false;
        if (!niveau.getFluidState(dessous).isEmpty()) return false;
        // Ni roche friable, ni cosse, ni bloc à entité sous lui.
        if (sol.getBlock() instanceof RocheFriable || sol.getBlock() instanceof CosseBulle
                || sol.hasBlockEntity()) return false;
        if (!niveau.getBlockState(pos).getCollisionShape(niveau, pos).isEmpty()) return false;
        if (!niveau.getFluidState(pos).isEmpty()) return false;
        // La boîte du type, posée au centre du bloc, doit être libre.
        net.minecraft.world.phys.AABB boiteRendu = FauneS12.CUIVARGOT.get().getDimensions()
                .makeBoundingBox(pos.getX() + .5, pos.getY() + .01, pos.getZ() + .5);
        // The box sits 0.01 above the floor so that the floor itself does not count as a
        // collision.
        if (!niveau.noCollision(boiteRendu) || niveau.containsAnyLiquid(boiteRendu)) return false;
        // Layers from one to four blocks below pos, 9 × 9 columns each, up to 324 checks; the
        // first free acid found returns true.
        for (int hauteur = 0; hauteur >= -3; hauteur--) {
            for (int x = -4; x <= 4; x++) {
                for (int z = -4; z <= 4; z++) {
                    if (Nenupizard.libreSurAcide(niveau, pos.offset(x, hauteur - 1, z))) return true;
                }
            }
        }
        return false;
    }

    public boolean valide(Entity ent) {
        if (!(ent instanceof LivingEntity vivant) || ent == this || !vivant.isAlive()
                || ent instanceof Cuivargot || ent.isSpectator()) return false;
        return !(ent instanceof Player joueur) || !joueur.isCreative() && !joueur.isSpectator();
    }

    public boolean vue(Entity autre) {
        Vec3 œil = getEyePosition();
        // Two sight lines, to the eyes and to the box centre; either one being clear is enough.
        // Fluids are ignored, so a target across the acid can be seen.
        Vec3[] visees = { autre.getEyePosition(), autre.getBoundingBox().getCenter() };
        for (Vec3 point : visees) {
            if (level().clip(new ClipContext(œil, point, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS) return true;
        }
        return false;
    }

    /** Créatures valides dans le rayon, plus le témoin s'il est dans la zone sans avoir été trouvé par la
     *  recherche. */
    private List<LivingEntity> autour(double rayon) {
        AABB zone = getBoundingBox().inflate(rayon);
        List<LivingEntity> liste = new ArrayList<>(level().getEntitiesOfClass(LivingEntity.class, zone, this::valide));
        // The témoin is added only when it is valid, inside the zone and not already found, so it
        // is never counted twice.
        if (temoin != null && !liste.contains(temoin) && valide(temoin)
                && temoin.getBoundingBox().intersects(zone)) {
            liste.add(temoin);   // témoin valide que la recherche n'a pas ramassé
        }
        return liste;
    }

    /** Vrai si un joueur sprinte assez près et à vue pour le faire rentrer dans sa coquille. */
    public boolean effroi() {
        for (LivingEntity ent : autour(PEUR)) {
            // The search box is the Cuivargot's own box grown by 3. The feet-to-feet distance test
            // (at most 3.5) and line of sight narrow it down, and only sprinting players count.
            if (ent instanceof Player && ent.isSprinting()
                    && distanceTo(ent) <= PEUR + .5f && vue(ent)) return true;
        }
        return false;
    }

    /** L'agresseur : le témoin si l'UUID concorde, sinon cherché sur le serveur. */
    @Nullable private Entity agresseurEntite() {
        if (agresseur == null) return null;
        // On the client only the témoin can be returned, since the UUID lookup needs a
        // ServerLevel.
        if (temoin != null && temoin.getUUID().equals(agresseur)) return temoin;
        return level() instanceof ServerLevel serveur ? serveur.getEntity(agresseur) : null;
    }

    /** Vrai si l'agresseur est trop proche ou si un joueur l'effraie. */
    public boolean menace() {
        Entity source = agresseurEntite();
        // valide() rejects creative and spectator players, so such an attacker never keeps the
        // Cuivargot hidden.
        if (source != null && valide(source) && source.distanceTo(this) < MENACE) return true;
        return effroi();
    }

    /* ———————————— Comportement ———————————— */

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        temps++;
        // A Cuivargot without a saved foyer takes its current block on its first AI step.
        // choisir() and fuir() rely on foyer being set by then.
        if (foyer == null) {
            foyer = blockPosition();
        }
        // PRETE is refreshed every 20 ticks of the own clock, so the synced flag can lag up to 19
        // ticks behind pret.
        if (temps % 20 == 0) {
            entityData.set(PRETE, pret >= 0 && level().getGameTime() >= pret);
        }
        switch (etat()) {
            case PAISIBLE -> {
                if (effroi()) {
                    seRetirer();
                    return;
                }
                errer();
            }
            case BROUTE -> {
                if (effroi()) {
                    seRetirer();
                    return;
                }
                getNavigation().stop();
                // It looks at the centre of the block under the target, the ground it grazes.
                if (cible != null) getLookControl().setLookAt(cible.getX() + .5, cible.getY() - .5, cible.getZ() + .5);
                // Adding the entity id staggers the sound between individuals: one every 50 ticks,
                // at a pitch from 0.9 to 1.1.
                if ((temps + getId()) % 50 == 0) playSound(FauneS12.CUIV_BROUTE.get(), 0.35f, 0.9f + random.nextFloat() * 0.2f);
                if (temps >= fin) {
                    etat(PAISIBLE);
                    prochainChoix = temps + 40 + random.nextInt(80);
                    cible = null;
                }
            }
            case REPLI -> {
                immobile();
                if (temps - debut >= T_REPLI) {
                    etat(CACHE);
                    calme = 0;
                }
            }
            case CACHE -> {
                immobile();
                // calme counts consecutive calm ticks and any threatened tick resets it, so CACHE
                // lasts at least T_CALME = 100 ticks after the last threat.
                calme = menace() ? 0 : calme + 1;
                if (calme >= T_CALME) {
                    etat(SORTIE);
                    playSound(FauneS12.CUIV_SORTIE.get(), 0.5f, 1.0f);
                }
            }
            case SORTIE -> {
                immobile();
                if (effroi()) {
                    seRetirer();
                    return;
                }
                if (temps - debut >= T_SORTIE) {
                    // Si l'agresseur est encore en vie et à moins de 24 blocs, le Cuivargot fuit ;
                    // sinon il reprend sa vie paisible.
                    sorties++;
                    Entity source = agresseurEntite();
                    // Unlike menace(), this only checks that the attacker is alive and within 24
                    // blocks, not valide().
                    if (source != null && source.isAlive() && source.distanceTo(this) < 24) {
                        etat(FUITE);
                        fin = temps + T_FUITE;
                        fuites++;
                        cible = null;
                        playSound(FauneS12.CUIV_FUITE.get(), 0.5f, 1.0f);
                    } else {
                        // Once the attacker is forgotten, only sprinting players can keep a later
                        // CACHE phase going.
                        agresseur = null;
                        etat(PAISIBLE);
                        prochainChoix = temps + 20;
                    }
                }
            }
            case FUITE -> {
                if (effroi()) {
                    seRetirer();
                    return;
                }
                // fuir() must run before this timeout check. When the attacker is gone it pulls
                // fin down to the current tick, so the flight ends in this same tick.
                fuir();
                if (temps >= fin) {
                    agresseur = null;
                    getNavigation().stop();
                    etat(PAISIBLE);
                    prochainChoix = temps + 60;
                }
            }
            // Any unknown state value returns to PAISIBLE.
            default -> etat(PAISIBLE);
        }
    }

    /** Reste sur place : arrête la navigation et freine le glissement horizontal. */
    private void immobile() {
        getNavigation().stop();
        Vec3 mouv = getDeltaMovement();
        setDeltaMovement(mouv.x * 0.3, mouv.y, mouv.z * 0.3);
    }

    /* ———————————— Repli et déplacements ——————————————— */

    /** Replie la coquille si elle ne l'est pas déjà. */
    public void seRetirer() {
        // A new threat while folding or hidden only restarts the calm count. From any other state,
        // SORTIE included, the fold restarts from zero, so repli() drops back to 0 for its first
        // 12.6 ticks.
        if (etat() == REPLI || etat() == CACHE) {
            calme = 0;
            return;
        }
        etat(REPLI);
        getNavigation().stop();
        cible = null;
        replis++;
        playSound(FauneS12.CUIV_REPLI.get(), 0.7f, 1.0f);
    }

    /** Cherche une berge atteignable autour du foyer ; null si rien à portée. */
    @Nullable private BlockPos choisir() {
        for (int essai = 0; essai < 16; essai++) {
            double angle = random.nextDouble() * Math.PI * 2;
            double distance = random.nextDouble() * RAYON;
            int x = foyer.getX() + (int) Math.round(Math.cos(angle) * distance);
            int z = foyer.getZ() + (int) Math.round(Math.sin(angle) * distance);
            // Heights run from two above to three below the foyer, top first, so the highest bank
            // in each column wins.
            for (int y = 2; y >= -3; y--) {
                BlockPos bas = new BlockPos(x, foyer.getY() + y, z);
                double d = bas.distSqr(blockPosition());
                // distSqr < 1 only excludes the current block itself. Above 36 (6 squared), a
                // candidate is farther than 6 blocks from where the Cuivargot stands, even though
                // it lies within RAYON = 8 of the foyer. At most 16 × 6 = 96 calls to berge().
                if (d < 1.0 || d > 36.0) continue;
                if (berge(level(), bas)) return bas;
            }
        }
        return null;
    }

    /** S'avancer vers une berge choisie autour du foyer, puis brouter. */
    private void errer() {
        if (cible == null) {
            if (temps < prochainChoix) return;
            cible = choisir();
            // The next pick is rescheduled 60 to 139 ticks ahead whether or not one was found, so
            // a failed search is not retried every tick.
            prochainChoix = temps + 60 + random.nextInt(80);
            if (cible == null) {
                sansChoix++;
                return;
            }
            choix++;
            if (!getNavigation().moveTo(cible.getX() + .5, cible.getY(), cible.getZ() + .5, ALLURE)) {
                brouterIci();
                return;
            }
            // A walk gets 400 ticks to arrive before the target is dropped.
            fin = temps + 400;
        }
        // Arrival means within squared distance 1.2 (about 1.1 blocks). If the path finished
        // farther than √2.5 ≈ 1.58 blocks away, it grazes where it stands only if that spot is
        // itself a bank.
        if (position().distanceToSqr(Vec3.atBottomCenterOf(cible)) < 1.2 || getNavigation().isDone()) {
            // ≥ 2.5 : le chemin s'est arrêté avant la berge — brouter sur place si c'est possible.
            boolean arrive = position().distanceToSqr(Vec3.atBottomCenterOf(cible)) < 2.5;
            getNavigation().stop();
            if (arrive) brouter(); else brouterIci();
        } else if (temps >= fin) {
            getNavigation().stop();
            cible = null;
        }
    }

    private void brouter() {
        etat(BROUTE);
        // nextInt(81) gives 0 to 80, so a grazing lasts 80 to 160 ticks inclusive.
        fin = temps + T_BROUTE_MIN + random.nextInt(T_BROUTE_MAX - T_BROUTE_MIN + 1);
        broutes++;
    }

    /** Brouter là où l'on est, si l'on est au sol sur une berge ; sinon abandonner la cible. */
    private void brouterIci() {
        getNavigation().stop();
        if (onGround() && berge(level(), blockPosition())) {
            cible = blockPosition();
            surPlace++;
            brouter();
        } else {
            cible = null;
        }
    }

    /** Rampe à l'opposé de l'agresseur sans s'éloigner du foyer de plus de LAISSE ; sans agresseur, la fuite s'achève. */
    private void fuir() {
        Entity source = agresseurEntite();
        if (source == null || !source.isAlive()) {
            fin = Math.min(fin, temps);
            return;
        }
        // A new path is sought when the current one ends, or every 40 ticks since entering FUITE.
        // There are 8 tries at most 8 blocks across and 3 up or down. A point must raise the
        // attacker's squared distance by more than 1, stay within LAISSE = 16 of the foyer, and be
        // reachable; otherwise the current path is kept.
        if (getNavigation().isDone() || (temps - debut) % 40 == 0) {
            double dCible = source.distanceToSqr(this);
            for (int essai = 0; essai < 8; essai++) {
                Vec3 point = DefaultRandomPos.getPosAway(this, 8, 3, source.position());
                if (point != null && source.distanceToSqr(point) > dCible + 1.0
                        && point.distanceTo(Vec3.atBottomCenterOf(foyer)) <= LAISSE
                        && getNavigation().moveTo(point.x, point.y, point.z, ALLURE_FUITE)) return;
            }
        }
    }

    /* ———————————— Dégâts, interactions ———————————— */

    @Override
    public boolean hurt(DamageSource source, float montant) {
        // On the client the raw amount goes through unscaled. The shell factor is applied only on
        // the server, before the base class sees the damage.
        if (level().isClientSide) return super.hurt(source, montant);
        // La coquille atténue le coup selon facteur() ; ouverte, elle n'y change rien.
        boolean ok = super.hurt(source, montant * facteur(source));
        // Only a hit the base class accepted, on a Cuivargot still alive, records the attacker and
        // triggers a fold.
        if (ok && isAlive()) {
            // Retient l'auteur du coup, puis se replie.
            if (source.getEntity() instanceof LivingEntity vivant && vivant != this) {
                agresseur = vivant.getUUID();
            }
            seRetirer();
        }
        return ok;
    }

    /**
     * Facteur multiplicatif sur les dégâts selon le repli de la coquille : jusqu'à −80 % sur les
     * coups physiques, aucune atténuation pour le feu, les explosions, la magie, le gel ou ce qui
     * ignore l'invulnérabilité. Une pioche tenue en main frappe pleinement, et plus fort une fois caché.
     */
    public float facteur(DamageSource source) {
        float r = repli();
        if (r <= 0f) return 1f;                                       // déplié : dégâts pleins
        // The pickaxe test comes before the damage-type tags and needs the holder to strike
        // directly. Any other hit from a pickaxe holder falls through to the tests below. The 1.25
        // bonus applies only in CACHE; while folding or reopening, the pickaxe hits at 1.
        if (source.getEntity() instanceof LivingEntity vivant
                && vivant.getMainHandItem().is(ItemTags.PICKAXES) && source.getDirectEntity() == vivant) {
            // La pioche frappe pleinement, avec un bonus une fois caché.
            return etat() == CACHE ? PIOCHE_FACTEUR : 1f;
        }
        if (source.is(DamageTypeTags.IS_FIRE) || source.is(DamageTypeTags.IS_EXPLOSION)
                || source.is(DamageTypeTags.WITCH_RESISTANT_TO) || source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                || source.is(DamageTypeTags.IS_FREEZING)) return 1f;  // ces dégâts ne sont pas atténués par la coquille
        boolean physique = source.getDirectEntity() != null || source.is(DamageTypeTags.IS_PROJECTILE);
        // Only a hit with a direct entity, or one tagged as a projectile, counts as physical. At r
        // = 1 the factor is 1 − 0.8 = 0.2, and at r = 0.5 it is 0.6. Anything else, such as a
        // fall, passes unchanged.
        return physique ? 1f - 0.8f * r : 1f;
    }

    @Override
    protected InteractionResult mobInteract(Player joueur, InteractionHand main) {
        ItemStack objet = joueur.getItemInHand(main);
        // On the client both items return SUCCESS without changing anything. On the server a
        // refusal returns CONSUME.
        if (objet.is(Items.RAW_COPPER) || objet.is(Items.BRUSH)) {
            if (level().isClientSide) return InteractionResult.SUCCESS;
            // Réussite : SUCCESS ; refus : CONSUME.
            int résultat = objet.is(Items.RAW_COPPER) ? nourrir(joueur, objet) : brosser(joueur, objet, main);
            return résultat == 0 ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
        }
        return super.mobInteract(joueur, main);
    }

    /**
     * In these states both feeding and brushing are refused.
     */
    private boolean mefiant() {
        int etatActuel = etat();
        return etatActuel == REPLI || etatActuel == CACHE || etatActuel == SORTIE || etatActuel == FUITE;
    }

    /**
     * Le joueur nourrit le Cuivargot de cuivre brut ; ses dépôts seront prêts
     * {@link #RECOLTE} ticks plus tard. Méfiant ou déjà repu, il refuse.
     *
     * @return 0 = succès, 1 = méfiant (refus), 2 = déjà repu.
     */
    public int nourrir(Player joueur, ItemStack pile) {
        if (mefiant()) {
            refus++;
            joueur.displayClientMessage(Component.translatable("message.fentetia_hole.cuivargot.mefiant"), true);
            return 1;
        }
        // pret >= 0 covers both deposits still growing and deposits ready but not brushed, so it
        // cannot be fed again until harvested.
        if (pret >= 0) {
            refus++;
            joueur.displayClientMessage(Component.translatable("message.fentetia_hole.cuivargot.repu"), true);
            return 2;
        }
        if (!joueur.getAbilities().instabuild) pile.shrink(1);
        // 12000 ticks at 20 per second is ten minutes.
        pret = level().getGameTime() + RECOLTE;
        entityData.set(PRETE, false);
        nourris++;
        // petit son de satisfaction
        playSound(FauneS12.CUIV_NOURRI.get(), 0.7f, 1.0f);
        joueur.displayClientMessage(Component.translatable("message.fentetia_hole.cuivargot.nourri"), true);
        return 0;
    }

    /**
     * Le joueur brosse le Cuivargot. Si les dépôts sont prêts : 2 écailles
     * + 1 mucus, et un point d'usure sur la brosse. À défaut, l'animal ne
     * cède rien et le joueur en est prévenu.
     *
     * @param main la main qui tient la brosse (null : pas d'usure d'outil)
     * @return 0 = récolte, 1 = méfiant (refus), 2 = dépôts pas encore prêts, 3 = pas nourri.
     */
    public int brosser(Player joueur, ItemStack brosse, @Nullable InteractionHand main) {
        long now = level().getGameTime();
        if (mefiant()) {
            refus++;
            joueur.displayClientMessage(Component.translatable("message.fentetia_hole.cuivargot.mefiant"), true);
            return 1;
        }
        if (pret < 0) {
            refus++;
            joueur.displayClientMessage(Component.translatable("message.fentetia_hole.cuivargot.rien"), true);
            return 3;
        }
        if (now < pret) {
            refus++;
            // Remaining ticks are rounded up to whole minutes of 1200 ticks: 1 tick left shows 1,
            // 1201 shows 2.
            long min = Math.max(1, (pret - now + 1199) / 1200);
            joueur.displayClientMessage(Component.translatable(
                    "message.fentetia_hole.cuivargot.attente", min), true);
            return 2;
        }

        // The deposits are cleared before the loot is handed out.
        pret = -1L;
        entityData.set(PRETE, false);

        donner(joueur, new ItemStack(ButinS12.ECAILLE_CUIV.get(), 2));
        donner(joueur, new ItemStack(ButinS12.MUCUS_CUIV.get(), 1));

        // A null hand or a creative player means no wear on the brush.
        if (main != null && !joueur.getAbilities().instabuild) {
            brosse.hurtAndBreak(1, joueur, LivingEntity.getSlotForHand(main));
        }
        recoltes++;
        playSound(FauneS12.CUIV_RECOLTE.get(), 0.8f, 1.0f);
        joueur.displayClientMessage(Component.translatable("message.fentetia_hole.cuivargot.recolte"), true);
        return 0;
    }

    /** Rend ce que l'inventaire ne peut pas garder, aux pieds du joueur. */
    private static void donner(Player joueur, ItemStack résultat) {
        // Whatever the inventory cannot take is dropped at the player's feet.
        if (!joueur.getInventory().add(résultat)) {
            joueur.drop(résultat, false);
        }
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return source.is(Acide.DEGATS) || super.isInvulnerableTo(source);
    }

    @Override
    public boolean canBeAffected(net.minecraft.world.effect.MobEffectInstance effet) {
        return !effet.getEffect().equals(EffetsS12.ACIDE_RONGE) && super.canBeAffected(effet);
    }

    @Override
    public boolean canDrownInFluidType(net.neoforged.neoforge.fluids.FluidType type) {
        return false;                                                  // aucun fluide ne le noie
    }

    @Override
    public int getMaxFallDistance() {
        return CHUTE_MAX;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;                                              // ne disparaît pas au loin
    }

    @Override
    public boolean requiresCustomPersistence() {
        return true;                                               // toujours persistant
    }

    @Override
    public boolean canBeLeashed() {
        return false;                                              // rien ne le force à quitter son foyer
    }

    @Override
    public boolean isPushable() {
        // In SORTIE and FUITE it can still be pushed.
        return etat() != CACHE && etat() != REPLI;                 // replié ou caché, on ne le pousse pas
    }

    @Override
    public int getMaxSpawnClusterSize() {
        return ECAILLES;                                           // les colonies de strate restent petites
    }

    /* ———————————— Persistance ———————————— */

    @Override
    public void addAdditionalSaveData(CompoundTag nbt) {
        super.addAdditionalSaveData(nbt);
        if (foyer != null) {
            nbt.putInt("FoyerX", foyer.getX());
            nbt.putInt("FoyerY", foyer.getY());
            nbt.putInt("FoyerZ", foyer.getZ());
        }
        nbt.putLong("DepotsPrets", pret);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag nbt) {
        super.readAdditionalSaveData(nbt);
        // The three keys are written together, so the presence of FoyerX stands for all of them.
        if (nbt.contains("FoyerX")) {
            foyer = new BlockPos(nbt.getInt("FoyerX"), nbt.getInt("FoyerY"), nbt.getInt("FoyerZ"));
        }
        // A missing key means never fed (−1). PRETE is recomputed at load instead of waiting for
        // the next 20-tick refresh.
        pret = nbt.contains("DepotsPrets") ? nbt.getLong("DepotsPrets") : -1L;
        entityData.set(PRETE, pret >= 0 && level().getGameTime() >= pret);
        // Loading resets the state to PAISIBLE, which also removes the shell modifier. The
        // attacker and the own clock are not saved, so temps restarts at 0.
        etat(PAISIBLE);                                            // l'état ne se sauvegarde pas
    }

    /* ———————————— Sons ———————————— */

    @Override
    protected SoundEvent getAmbientSound() {
        // Pas de cri quand il est replié, caché, en sortie ou en fuite.
        return (etat() == PAISIBLE || etat() == BROUTE) ? FauneS12.CUIV_AMBIANT.get() : null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return FauneS12.CUIV_BLESSE.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return FauneS12.CUIV_MORT.get();
    }

    @Override
    public int getAmbientSoundInterval() {
        return 320;                                                // 16s entre les appels : rare
    }

    @Override
    protected float getSoundVolume() {
        return 0.5f;
    }

    @Override
    public net.minecraft.sounds.SoundSource getSoundSource() {
        return net.minecraft.sounds.SoundSource.NEUTRAL;
    }

    /* ———————————— Animation ———————————— */

    private static final String PREFIXE_ANIMATION = "animation.cuivargot.";

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop(PREFIXE_ANIMATION + "idle");
    private static final RawAnimation MARCHE = RawAnimation.begin().thenLoop(PREFIXE_ANIMATION + "marche");
    private static final RawAnimation BROUTE_A = RawAnimation.begin().thenLoop(PREFIXE_ANIMATION + "broute");
    private static final RawAnimation REPLI_A = RawAnimation.begin().thenPlayAndHold(PREFIXE_ANIMATION + "repli");
    private static final RawAnimation CACHE_A = RawAnimation.begin().thenLoop(PREFIXE_ANIMATION + "cache");
    private static final RawAnimation SORTIE_A = RawAnimation.begin().thenPlayAndHold(PREFIXE_ANIMATION + "sortie");
    private static final RawAnimation FUITE_A = RawAnimation.begin().thenLoop(PREFIXE_ANIMATION + "fuite");
    private static final RawAnimation MORT = RawAnimation.begin().thenPlayAndHold(PREFIXE_ANIMATION + "mort");
    private static final RawAnimation DEPOTS = RawAnimation.begin().thenLoop(PREFIXE_ANIMATION + "depots_prets");
    private static final RawAnimation SANS_DEPOTS = RawAnimation.begin().thenLoop(PREFIXE_ANIMATION + "depots_absents");

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar données) {
        // Death is checked before the state, and states switch with a 4-tick blend. The deposits
        // controller blends over 10 ticks.
        données.add(new AnimationController<>(this, "principal", 4, animation -> {
            if (isDeadOrDying()) return animation.setAndContinue(MORT);
            return animation.setAndContinue(switch (etat()) {
                case BROUTE -> BROUTE_A;
                case REPLI -> REPLI_A;
                case CACHE -> CACHE_A;
                case SORTIE -> SORTIE_A;
                case FUITE -> FUITE_A;
                default -> animation.isMoving() ? MARCHE : IDLE;
            });
        }));
        
        données.add(new AnimationController<>(this, "depots", 10, animation -> animation.setAndContinue(prete() ? DEPOTS : SANS_DEPOTS)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    public long horloge() {
        return temps;
    }
}
