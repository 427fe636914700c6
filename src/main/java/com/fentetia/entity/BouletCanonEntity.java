package com.fentetia.entity;

import com.fentetia.ModRegistry;
import com.fentetia.navire.MunitionCanon;
import com.fentetia.navire.NavireEntity;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Le boulet vu du monde : une masse lancée par un canon de la flotte.
 *
 * <p>Elle voyage sans physique vanilla ({@code noPhysics}) : à chaque tick, on regarde si le
 * segment couvert par son déplacement rencontre une hitbox de navire, une entité
 * ou un bloc du décor. Au-delà de 400 ticks de vol, le boulet disparaît.</p>
 *
 * <p>La pile de munition est gardée dans une donnée synchronisée, pour que le client
 * la connaisse aussi; le profil (gravité, traînée, dégâts…) est recalculé à partir de
 * cette pile à chaque changement.</p>
 *
 * <p>Côté client, {@link #tick} se borne à {@link #tickVisuel}. Tout l'effet en monde
 * (dégâts, explosion, cratère, dépôt de la munition, particules serveur) s'exécute
 * côté serveur.</p>
 *
 * <p>NBT : la pile {@code munition}, l'âge {@code vol} et le navire tireur
 * {@code navire_source}.</p>
 */
public class BouletCanonEntity extends Projectile {

    /**
     * Synced so the client knows the stack too; onSyncedDataUpdated re-derives the profile from it
     * there.
     */
    private static final EntityDataAccessor<ItemStack> MUNITION = SynchedEntityData.defineId(
            BouletCanonEntity.class, EntityDataSerializers.ITEM_STACK);

    private static final String CLE_MUNITION = "munition";
    private static final String CLE_VOL = "vol";
    private static final String CLE_NAVIRE_SOURCE = "navire_source";

    /** Limite de vol : au-delà, le boulet se dissipe. */
    private static final int TICKS_VOL_MAX = 400;

    /** Pas d'échantillonnage du parcours pour la détection de contact avec un navire. */
    private static final double PAS_DE_TRAJET = 0.35;

    /** Traînée dans l'eau : le boulet y freine fort. */
    private static final double TRAINEE_EAU = 0.72;

    /** Le navire tireur ne peut pas être touché dans les {@code N} premiers ticks de vol. */
    private static final int TICKS_FRANCHISE_SOURCE = 3;

    /** Rayon d'incendie des voiles quand un obus explosif touche un navire. */
    private static final double PORTEE_INCENDIE = 8.0;

    /** Déplacement (bl/tick) sous lequel un boulet ne percute rien : il meurt au sol. */
    private static final double VITESSE_MORTE = 0.08;

    /** Gonflement de la boîte de balayage pour attraper les coques voisines du tracé. */
    private static final double MARGE_NAVIRES = 2.0;

    /** Profil dont chaque capacité de vol et d'impact est lue. */
    private MunitionCanon profil = MunitionCanon.pour(ItemStack.EMPTY);

    /** Âge en ticks, pour la limite de vol. */
    private int ticksDeVol;

    /** Navire tireur ignoré au départ (-1 : aucun). */
    private int navireSource = -1;

    /** Type + monde. */
    public BouletCanonEntity(EntityType<? extends BouletCanonEntity> type, Level niveau) {
        // Vanilla motion and gravity are off: mouvementDuTick is the only source of movement, and
        // tick moves the entity with setPos.
        super(type, niveau);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /** Départ : position bouche de feu, munition au canon. */
    public BouletCanonEntity(Level niveau, Vec3 depart, ItemStack munition) {
        this(ModRegistry.BOULET_CANON.get(), niveau);
        this.setPos(depart.x, depart.y, depart.z);
        definirMunition(munition);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(MUNITION, ItemStack.EMPTY);
    }

    public ItemStack munition() {
        return this.entityData.get(MUNITION);
    }

    public MunitionCanon profil() {
        return this.profil;
    }

    /** Définit la munition (une copie à 1, jamais la pile du joueur) et re-dérive le profil. */
    public void definirMunition(ItemStack munition) {
        ItemStack copie = munition.copyWithCount(1);
        this.entityData.set(MUNITION, copie);
        this.profil = MunitionCanon.pour(copie);
    }

    /** Courtoisie de tir : ce navire n'est pas touché par ce boulet au départ. */
    public void ignorerNavire(@Nullable NavireEntity navire) {
        this.navireSource = navire == null ? -1 : navire.getId();
    }

    /** Le canon donne l'impulsion : vitesse du profil le long de la direction donnée. */
    public void lancer(Vec3 direction) {
        // The direction is normalized, so only its heading counts; the speed always comes from the
        // profile.
        Vec3 vitesse = direction.normalize().scale(this.profil.vitesse());
        this.setDeltaMovement(vitesse);
        this.hasImpulse = true;
        orienterSurLaRoute(vitesse);
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) {
            tickVisuel();
            return;
        }
        // Age only advances on the server, and the limit is checked before moving, so the ball is
        // discarded on its 401st server tick.
        this.ticksDeVol++;

        if (this.ticksDeVol > TICKS_VOL_MAX) {
            this.discard();
            return;
        }

        Vec3 mouvement = mouvementDuTick();
        // Checked after drag, so a ball slowed this tick stops here instead of making one more
        // short step.
        if (mouvement.length() < VITESSE_MORTE) {
            // Le boulet n'a plus d'élan : il tombe là où il est.
            toucherLeDecor(this.position(), null);
            return;
        }

        // The whole step is tested as a segment from the current position, so a fast ball cannot
        // skip over a thin target between two ticks.
        Vec3 depart = this.position();
        Vec3 arrivee = depart.add(mouvement);

        // Décor : raycast dédié plutôt que l'onHit général; il borne le segment testé ensuite.
        BlockHitResult impact = this.level().clip(new ClipContext(
                depart, arrivee, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        Vec3 fin = impact.getType() != HitResult.Type.MISS ? impact.getLocation() : arrivee;

        // Les navires d'abord, puis les entités, puis le décor.
        NavireEntity navire = premierNavireSurLaRoute(depart, fin);
        if (navire != null) {
            frapperNavire(navire, depart, fin);
            return;
        }

        Entity cible = premiereEntiteSurLaRoute(depart, fin.subtract(depart));
        if (cible != null) {
            frapperEntite(cible);
            return;
        }

        if (impact.getType() != HitResult.Type.MISS) {
            toucherLeDecor(impact.getLocation(), impact);
            return;
        }

        // Reached only when nothing was hit; every hit path discards the ball and returns first.
        this.setPos(arrivee.x, arrivee.y, arrivee.z);
        orienterSurLaRoute(mouvement);
        laisserUneTrainee();
    }

    /**
     * Un tick de vol : gravité du profil, puis traînée (celle de l'eau si le boulet y est),
     * et la vitesse obtenue est gardée pour le tick suivant.
     */
    private Vec3 mouvementDuTick() {
        // Gravity is added before drag, so drag scales it too. Example: at rest with gravity 0.05
        // and drag 0.99, the first step is -0.0495 downward. In water, 0.72 applies twice gives
        // 0.52, so speed halves in about two ticks.
        Vec3 mouvement = this.getDeltaMovement().add(0, -this.profil.gravite(), 0);
        double trainee = this.isInWater() ? TRAINEE_EAU : this.profil.trainee();
        mouvement = mouvement.scale(trainee);
        this.setDeltaMovement(mouvement);
        return mouvement;
    }

    /** Cale le regard du projectile sur la trajectoire. */
    private void orienterSurLaRoute(Vec3 mouvement) {
        // Below a length of 0.001 the angles are meaningless, so the previous rotation is kept.
        if (mouvement.lengthSqr() < 1.0e-6) return;
        // Yaw comes from atan2(x, z) and pitch from the vertical against the horizontal distance,
        // both in degrees.
        this.setYRot((float) (Mth.atan2(mouvement.x, mouvement.z) * Mth.RAD_TO_DEG));
        this.setXRot((float) (Mth.atan2(mouvement.y, mouvement.horizontalDistance()) * Mth.RAD_TO_DEG));
    }

    // ---- Rencontres serveur : navire, entité, décor -------------------------------------

    /** Le navire le plus proche, s'il y en a un, dont la structure croise le segment de vol. */
    @Nullable
    private NavireEntity premierNavireSurLaRoute(Vec3 depart, Vec3 arrivee) {
        // Ships with an empty structure are filtered out, and the box is widened by 2 blocks so a
        // hull whose entity position lies off the segment is still tested.
        List<NavireEntity> voisins = this.level().getEntitiesOfClass(
                NavireEntity.class, new AABB(depart, arrivee).inflate(MARGE_NAVIRES),
                candidat -> !candidat.structure().estVide());
        if (voisins.isEmpty()) return null;
        // Ordered by the distance from the ship's position to the start of the step, not by where
        // contact falls along the segment.
        voisins.sort(Comparator.comparingDouble(candidat -> candidat.distanceToSqr(depart)));
        for (NavireEntity navire : voisins) {
            if (navire.getId() == this.navireSource) {
                // Le navire tireur est ignoré pendant les premiers ticks et tant que le
                // boulet est dans son volume; ensuite, la protection est levée.
                if (this.ticksDeVol <= TICKS_FRANCHISE_SOURCE || navire.contientPointMonde(depart)) continue;
                // Once the shooter has been cleared, the protection is dropped for good, so the
                // ship can be hit normally even if the ball comes back into its volume.
                this.navireSource = -1;
            }
            if (navire.premierContact(depart, arrivee, PAS_DE_TRAJET) != null) {
                return navire;
            }
        }
        return null;
    }

    private void frapperNavire(NavireEntity navire, Vec3 depart, Vec3 arrivee) {
        // Contact is looked up again on the same segment. If it comes back null, the ball stays
        // where it is this tick and is not discarded.
        Vec3 contact = navire.premierContact(depart, arrivee, PAS_DE_TRAJET);
        if (contact == null) return;
        this.setPos(contact.x, contact.y, contact.z);
        // Le navire encaisse les dégâts de coque au point touché, avec la vitesse du boulet.
        navire.encaisserTirDeCanon(contact, this.profil.degatsCoque(), this.getDeltaMovement());
        if (this.level() instanceof ServerLevel monde) {
            // The explosion comes after the hull damage, and the ignition comes before it.
            if (this.profil.explose()) {
                // Obus explosif : les voiles proches du point d'impact s'enflamment.
                navire.enflammerVoilesPres(contact, PORTEE_INCENDIE);
                detoner(monde, contact);
            }
            bruitEtEclats(monde, contact, SoundEvents.WOOD_BREAK, 1.6f);
        }
        this.discard();
    }

    /** Entité touchable la plus proche sur le segment de vol (un autre boulet ne compte pas). */
    @Nullable
    private Entity premiereEntiteSurLaRoute(Vec3 depart, Vec3 mouvement) {
        // The box covers this tick's whole move plus 0.3 on every side. The nearest entity is
        // chosen by its position relative to the start.
        // Only entities whose hitbox (widened by 0.3) is crossed by the segment are kept.
        AABB balayage = this.getBoundingBox().expandTowards(mouvement).inflate(0.3);
        Vec3 arrivee = depart.add(mouvement);
        List<Entity> touchables = this.level().getEntities(this, balayage, entite -> {
            AABB boite = entite.getBoundingBox().inflate(0.3);
            return peutEtreTouchee(entite)
                    && (boite.contains(depart) || boite.clip(depart, arrivee).isPresent());
        });
        if (touchables.isEmpty()) return null;
        touchables.sort(Comparator.comparingDouble(entite -> entite.distanceToSqr(depart)));
        return touchables.get(0);
    }

    private boolean peutEtreTouchee(Entity entite) {
        // Ships are left out because they were already handled on the ship pass; the owner is
        // never hit by its own ball.
        if (!entite.isAlive() || entite == this.getOwner() || entite instanceof NavireEntity) return false;
        if (entite instanceof BouletCanonEntity) return false;
        return entite.isPickable() && !entite.isSpectator();
    }

    private void frapperEntite(Entity cible) {
        // The impact is placed at mid-height of the target, which is also where the explosion and
        // particles go.
        Vec3 impact = cible.position().add(0, cible.getBbHeight() * 0.5, 0);
        this.setPos(impact.x, impact.y, impact.z);
        // La source de dégât attribue le coup au propriétaire du boulet.
        DamageSource source = this.damageSources().thrown(this, this.getOwner());
        cible.hurt(source, this.profil.degatsEntite());
        if (cible instanceof LivingEntity vivant) {
            // Le souffle de l'impact : la victime poussée dans le sens du tir.
            Vec3 poussee = this.getDeltaMovement().normalize().scale(0.45);
            vivant.push(poussee.x, Math.max(0.15, poussee.y), poussee.z);
            vivant.hurtMarked = true; // applique l'impulsion au client
        }
        if (this.level() instanceof ServerLevel monde) {
            if (this.profil.explose()) detoner(monde, impact);
            bruitEtEclats(monde, impact, SoundEvents.PLAYER_ATTACK_CRIT, 1.0f);
        }
        this.discard();
    }

    private void toucherLeDecor(Vec3 point, @Nullable BlockHitResult impact) {
        // Only reached on the server since tick returns early on the client; the check still
        // discards without any world effect.
        if (!(this.level() instanceof ServerLevel monde)) {
            this.discard();
            return;
        }
        this.setPos(point.x, point.y, point.z);
        // An explosive round only explodes: no crater, no placed round, no impact sound.
        if (this.profil.explose()) {
            detoner(monde, point);
            this.discard();
            return;
        }
        if (this.profil.creuseLeTerrain()) {
            creuserUnCratere(monde, point);
        }
        if (this.profil.sePose()) {
            // Posée après le cratère, contre la face touchée ou au point d'arrêt.
            deposerLaMunition(monde, impact == null ? BlockPos.containing(point)
                    : impact.getBlockPos().relative(impact.getDirection()));
        }
        bruitEtEclats(monde, point, SoundEvents.GENERIC_EXPLODE.value(), 0.9f);
        this.discard();
    }

    /** Casse les blocs du rayon, sous un plafond de dureté qui croît avec le rayon. */
    private void creuserUnCratere(ServerLevel monde, Vec3 point) {
        float rayon = this.profil.rayonTerrain();
        // plafond : 1 à rayon 0, +6 par bloc de rayon.
        double dureteMax = 1.0 + rayon * 6.0;
        BlockPos centre = BlockPos.containing(point);
        int portee = Mth.ceil(rayon);
        for (int dx = -portee; dx <= portee; dx++) {
            for (int dy = -portee; dy <= portee; dy++) {
                for (int dz = -portee; dz <= portee; dz++) {
                    BlockPos cible = centre.offset(dx, dy, dz);
                    if (cible.distToCenterSqr(point.x, point.y, point.z) > rayon * rayon) continue;
                    BlockState etat = monde.getBlockState(cible);
                    // Air and any block holding a fluid are skipped, so water and waterlogged
                    // blocks are never broken.
                    if (etat.isAir() || !etat.getFluidState().isEmpty()) continue;
                    float durete = etat.getDestroySpeed(monde, cible);
                    if (durete < 0 || durete > dureteMax) continue; // indestructible ou trop dur : on laisse
                    // Passing false means the broken blocks drop nothing.
                    monde.destroyBlock(cible, false);
                }
            }
        }
    }

    /** La munition se pose en bloc à la place voulue, ou tombe en item si la place manque. */
    private void deposerLaMunition(ServerLevel monde, BlockPos cible) {
        BlockState pose = MunitionCanon.etatPose(munition());
        // A round with no block form leaves nothing behind, neither block nor item.
        if (pose == null) return;
        // The block is placed only if the spot can be replaced and the placed state can survive
        // there; otherwise one item is dropped at the centre of that spot.
        if (monde.getBlockState(cible).canBeReplaced() && pose.canSurvive(monde, cible)) {
            monde.setBlockAndUpdate(cible, pose);
        } else {
            Vec3 chute = cible.getCenter();
            monde.addFreshEntity(new ItemEntity(monde, chute.x, chute.y, chute.z, munition().copyWithCount(1)));
        }
    }

    /** Explosion en monde (interaction TNT), dimensionnée par la munition. */
    private void detoner(ServerLevel monde, Vec3 point) {
        monde.explode(this, point.x, point.y, point.z, this.profil.explosion(), Level.ExplosionInteraction.TNT);
    }

    private void bruitEtEclats(ServerLevel monde, Vec3 point, SoundEvent son, float hauteur) {
        monde.playSound(null, point.x, point.y, point.z, son,
                SoundSource.BLOCKS, 1.1f, hauteur);
        BlockState eclats = MunitionCanon.etatPose(munition());
        // The debris takes the look of the round's block form, or stone when it has none.
        monde.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                        eclats == null ? Blocks.STONE.defaultBlockState() : eclats),
                point.x, point.y, point.z, 18, 0.35, 0.35, 0.35, 0.12);
    }

    // ---- Rendu & sauvegarde -------------------------------------------------------------

    /** Client : un filet de fumée sur le vol, dirigé contre le sens du déplacement. */
    private void tickVisuel() {
        // The client never runs mouvementDuTick, so this is the last synced velocity. Below a
        // speed of 0.01 no smoke is made.
        Vec3 mouvement = this.getDeltaMovement();
        if (mouvement.lengthSqr() < 1.0e-4) return;
        this.level().addParticle(ParticleTypes.SMOKE, this.getX(), this.getY(), this.getZ(),
                -mouvement.x * 0.08, -mouvement.y * 0.08, -mouvement.z * 0.08);
    }

    /** Serveur : queue de fumée, 1 tick sur 2. */
    private void laisserUneTrainee() {
        // Only on even ages, so the server sends smoke every other tick.
        if (this.level() instanceof ServerLevel monde && this.ticksDeVol % 2 == 0) {
            monde.sendParticles(ParticleTypes.SMOKE, this.getX(), this.getY(), this.getZ(),
                    1, 0.02, 0.02, 0.02, 0.0);
        }
    }

    @Override
    protected void onHit(HitResult resultat) {
        // L'impact est géré explicitement dans tick().
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Drawn only within 128 blocks.
        return distance < 128D * 128D;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // An empty stack is not written; on load the key is then missing and the default empty
        // stack is kept.
        if (!munition().isEmpty()) {
            tag.put(CLE_MUNITION, munition().save(this.registryAccess()));
        }
        tag.putInt(CLE_VOL, this.ticksDeVol);
        tag.putInt(CLE_NAVIRE_SOURCE, this.navireSource);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains(CLE_MUNITION)) {
            // Goes through definirMunition so the profile is re-derived on load. A stack that
            // cannot be parsed becomes empty.
            definirMunition(ItemStack.parse(this.registryAccess(), tag.getCompound(CLE_MUNITION))
                    .orElse(ItemStack.EMPTY));
        }
        this.ticksDeVol = tag.getInt(CLE_VOL);
        // A missing key means no protected shooter.
        this.navireSource = tag.contains(CLE_NAVIRE_SOURCE) ? tag.getInt(CLE_NAVIRE_SOURCE) : -1;
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> cle) {
        super.onSyncedDataUpdated(cle);
        if (MUNITION.equals(cle)) this.profil = MunitionCanon.pour(munition());
    }
}
