/*
 * Runs a short-lived entity with no physics that stands for one of nineteen air shapes, chosen by
 * the synced FORME id. That id drives both a server routine each tick and a matching particle
 * routine on the client. The static poser builds and spawns a shape, storing its direction twice:
 * as a server-only unit vector, and as synced yaw and pitch that sens() turns back into a vector
 * for the client. On the server, tick sends each shape to its own routine, which moves the entity
 * with setPos, finds nearby living entities or items, and deals damage, pushes, effects or air
 * loss through frapper and helpers from other classes. Every shape is discarded once tickCount
 * passes the synced duration, several end themselves sooner, and explosive shapes spawn a separate
 * ECLAT shape to show the burst.
 */
package com.fentetia.entity;

import com.fentetia.ModRegistry;
import com.fentetia.faction.TetrasomieProgressionHelper;
import com.fentetia.faction.VentEtat;
import com.fentetia.faction.VolcanCoup;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileDeflection;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The plain fields below are set only on the server, by poser and the tick routines, and the save
 * hooks keep none of them; the client draws every effect from the seven synced values alone.
 */
public class FormeVentEntity extends Entity {

    /**
     * Shape ids stored in FORME. Both tick and effetsClient switch on them; BOURRASQUE, SAUT,
     * ECLAT, ASPIRATION, SOUFFLE and ONDE have no server case, so they only show particles until
     * their duration runs out.
     */
    public static final int BOURRASQUE = 0;
    public static final int SAUT = 1;
    public static final int POING = 2;
    public static final int ECLAT = 3;
    public static final int MUR = 4;
    public static final int ASPIRATION = 5;
    public static final int LAME = 6;
    public static final int COURANT = 7;
    public static final int TORNADE = 8;
    public static final int SOUFFLE = 9;
    public static final int ONDE = 10;
    public static final int ANNEAU = 11;
    public static final int BULLE_VIDE = 12;
    public static final int OURAGAN = 13;
    public static final int PRISON = 14;
    public static final int SOUFFLE_VOLE = 15;
    public static final int ASPHYXIE = 16;
    public static final int AURA = 17;
    /** Suit la source et disparaît quand elle touche le sol. */
    public static final int PIQUE = 18;

    /** Largeur du mur d'air en blocs. */
    public static final float LARGEUR_MUR = 7.0F;
    /** Hauteur du mur. */
    public static final float HAUTEUR_MUR = 4.2F;
    /** Rayon de la zone asphyxiée autour du lanceur. */
    public static final float RAYON_ASPHYXIE = 8.0F;
    /** Rayon de la colonne d'air. */
    public static final float RAYON_COURANT = 1.6F;
    /** Hauteur de la colonne. */
    public static final float HAUTEUR_COURANT = 16.0F;

    /**
     * Synced values read on both sides: the shape id, yaw and pitch in degrees, the entity ids of
     * the target (CIBLE) and of the caster (SOURCE), with -1 meaning none, a size (MESURE), and
     * the lifetime in ticks (DUREE).
     */
    private static final EntityDataAccessor<Integer> FORME =
            SynchedEntityData.defineId(FormeVentEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> YAW =
            SynchedEntityData.defineId(FormeVentEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> PITCH =
            SynchedEntityData.defineId(FormeVentEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> CIBLE =
            SynchedEntityData.defineId(FormeVentEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> SOURCE =
            SynchedEntityData.defineId(FormeVentEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> MESURE =
            SynchedEntityData.defineId(FormeVentEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> DUREE =
            SynchedEntityData.defineId(FormeVentEntity.class, EntityDataSerializers.INT);

    /**
     * UUID of the casting player, or null; lanceurJoueur resolves it to the online player on each
     * use instead of keeping a reference.
     */
    private UUID lanceur;
    /**
     * Unit travel direction used on the server by POING, LAME, ANNEAU and BULLE_VIDE; it defaults
     * to +Z until poser replaces it with the normalised direction.
     */
    private Vec3 sens = new Vec3(0.0D, 0.0D, 1.0D);
    /**
     * Distance already travelled, added to in step with each setPos so the moving shapes can stop
     * at their range (24, 16, 14 or 18 blocks).
     */
    private double parcouru;
    /**
     * 0 while ANNEAU or BULLE_VIDE is travelling out; 1 once the ring turns back or the bubble has
     * burst.
     */
    private int phase;
    /** Multiplicateur des dégâts et des poussées. */
    private float force = 1.0F;
    /**
     * Entity ids already struck by this blade or ring, so each one takes damage at most once per
     * pass; add returns false for an id seen before.
     */
    private final Set<Integer> touches = new HashSet<>();
    /** Ce que la tornade a éjecté, et jusqu'à quel tick chaque entité reste ignorée. */
    private final Map<Integer, Integer> ejectes = new HashMap<>();
    /** Position où la prison retient sa cible. */
    @Nullable
    private Vec3 tenue;
    /** L'IA telle qu'on l'a trouvée, pour la rendre intacte en partant. */
    private boolean sansIa;
    /**
     * True only while a Mob is frozen by PRISON; relacherPrison clears it as it restores the AI.
     */
    private boolean tenueMob;
    /** Le mob tenu, gardé tel quel : au déchargement, il peut quitter le niveau avant la forme. */
    @Nullable
    private Mob tenu;

    /**
     * No physics and no gravity: the entity moves only through the setPos calls of the tick
     * routines, never by velocity.
     */
    public FormeVentEntity(final EntityType<? extends FormeVentEntity> type, final Level niveau) {
        super(type, niveau);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /** Pousse une forme dans l'air depuis un point précis. */
    public static FormeVentEntity poser(final ServerLevel niveau, @Nullable final ServerPlayer joueur,
                                        final int forme, final Vec3 pos, final Vec3 direction,
                                        final int cible, final float mesure, final int duree,
                                        final float force) {
        // Builds the shape, stores its direction, power and caster, writes the synced values and
        // adds it to the level; the returned entity is already spawned.
        final FormeVentEntity vent = new FormeVentEntity(ModRegistry.FORME_VENT.get(), niveau);
        // A direction of near-zero length cannot be normalised, so it falls back to +Z; any other
        // vector becomes unit length.
        final Vec3 dir = direction.lengthSqr() < 1.0E-4D
                ? new Vec3(0.0D, 0.0D, 1.0D)
                : direction.normalize();
        vent.setPos(pos);
        vent.lanceur = joueur == null ? null : joueur.getUUID();
        vent.sens = dir;
        vent.force = force;

        // Horizontal length of the unit direction; when it is near zero the direction is straight
        // up or down and atan2 gives no usable yaw.
        final double horiz = Math.sqrt(dir.x * dir.x + dir.z * dir.z);
        final float yaw;
        final float pitch;
        // For a vertical direction the caster's own yaw is kept, or 0 without a caster; the pitch
        // is 90 for down and -90 for up, so sens() rebuilds y = -sin(pitch) = -1 or +1.
        if (horiz < 1.0E-4D) {
            yaw = joueur == null ? 0.0F : joueur.getYRot();
            pitch = dir.y < 0.0D ? 90.0F : -90.0F;
        } else {
            // Radians to degrees in the same convention sens() reverses: direction (1, 0, 0) gives
            // yaw atan2(-1, 0) = -90, and sens() returns (-sin(-90), 0, cos(-90)) = (1, 0, 0).
            yaw = (float) (Mth.atan2(-dir.x, dir.z) * 57.2957763671875D);
            pitch = (float) (Mth.atan2(-dir.y, horiz) * 57.2957763671875D);
        }

        // Synced values are written before addFreshEntity, so they are in place when the entity
        // first reaches clients.
        vent.entityData.set(FORME, forme);
        vent.entityData.set(YAW, yaw);
        vent.entityData.set(PITCH, pitch);
        vent.entityData.set(CIBLE, cible);
        vent.entityData.set(SOURCE, joueur == null ? -1 : joueur.getId());
        vent.entityData.set(MESURE, mesure);
        vent.entityData.set(DUREE, duree);
        niveau.addFreshEntity(vent);
        return vent;
    }

    public int forme() {
        return this.entityData.get(FORME);
    }

    public float cap() {
        return this.entityData.get(YAW);
    }

    public float pente() {
        return this.entityData.get(PITCH);
    }

    public int cible() {
        return this.entityData.get(CIBLE);
    }

    public int source() {
        return this.entityData.get(SOURCE);
    }

    public float mesure() {
        return this.entityData.get(MESURE);
    }

    public int duree() {
        return this.entityData.get(DUREE);
    }

    /**
     * Rebuilds a unit vector from the synced yaw and pitch; the client depends on it because the
     * server-side sens field is never synced.
     */
    public Vec3 sens() {
        final float yaw = cap() * (float) (Math.PI / 180.0D);
        final float pitch = pente() * (float) (Math.PI / 180.0D);
        final float c = Mth.cos(pitch);
        return new Vec3(-Mth.sin(yaw) * c, -Mth.sin(pitch), Mth.cos(yaw) * c);
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // Widens the render box so particles spread far from the entity are not culled; a
        // BOURRASQUE with mesure 6 gets r = 7 and a height of min(7, 8) = 7 blocks.
        final double r = switch (forme()) {
            case BOURRASQUE, SOUFFLE -> Math.max(4.0D, mesure() + 1.0D);
            case ECLAT, ONDE -> Math.max(3.0D, mesure() + 1.0D);
            case MUR -> 5.0D;
            case ASPIRATION, SOUFFLE_VOLE -> 20.0D;
            case COURANT -> 3.0D;
            case TORNADE -> 5.0D;
            case BULLE_VIDE -> 6.0D;
            case OURAGAN -> 8.0D;
            case ASPHYXIE -> RAYON_ASPHYXIE + 1.0D;
            default -> 3.0D;
        };
        // The current column and the hurricane reach higher than their radius, so they get fixed
        // heights of 16 and 13 blocks; other shapes use r capped at 8.
        final double haut = forme() == COURANT
                ? HAUTEUR_COURANT
                : forme() == OURAGAN ? 13.0D : Math.min(r, 8.0D);
        return this.getBoundingBox().inflate(r, 1.0D, r).expandTowards(0.0D, haut, 0.0D);
    }

    @Override
    protected void defineSynchedData(final SynchedEntityData.Builder builder) {
        // Defaults apply to an entity created without poser: a BOURRASQUE with no target or source
        // that lives 20 ticks.
        builder.define(FORME, BOURRASQUE);
        builder.define(YAW, 0.0F);
        builder.define(PITCH, 0.0F);
        builder.define(CIBLE, -1);
        builder.define(SOURCE, -1);
        builder.define(MESURE, 0.0F);
        builder.define(DUREE, 20);
    }

    @Override
    public void tick() {
        // The client only draws particles; every movement, damage and block change runs on the
        // server branch below.
        super.tick();
        if (this.level().isClientSide()) {
            effetsClient();
            return;
        }
        if (!(this.level() instanceof ServerLevel niveau)) {
            return;
        }
        switch (forme()) {
            case POING -> poing(niveau);
            case MUR -> mur(niveau);
            case LAME -> lame(niveau);
            case COURANT -> courant(niveau);
            case TORNADE -> tornade(niveau, 3.5D, 7.0D, 0.12D, 1.4D, 1.0F);
            case ANNEAU -> anneau(niveau);
            case BULLE_VIDE -> bulleVide(niveau);
            case OURAGAN -> ouragan(niveau);
            case PRISON -> prison(niveau);
            case SOUFFLE_VOLE -> souffleVole(niveau);
            case ASPHYXIE -> asphyxie(niveau);
            // AURA sticks to the target's position and ends when the target is gone or dead.
            case AURA -> suivre(niveau.getEntity(cible()));
            case PIQUE -> {
                final Entity porteur = niveau.getEntity(source());
                suivre(porteur);
                // The tickCount > 3 guard keeps the shape alive for its first ticks, while the
                // carrier may still be on the ground where the cast began.
                if (porteur != null && porteur.onGround() && tickCount > 3) {
                    discard();
                }
            }
            default -> {
            }
        }
        // The isRemoved check skips the lifetime discard for shapes that already discarded
        // themselves this tick.
        if (!isRemoved() && tickCount > duree()) {
            discard();
        }
    }

    /**
     * Copies the followed entity's feet position each tick; a missing or dead entity ends the
     * shape.
     */
    private void suivre(@Nullable final Entity cible) {
        if (cible == null || !cible.isAlive()) {
            discard();
            return;
        }
        setPos(cible.getX(), cible.getY(), cible.getZ());
    }

    /**
     * Moves the fist 1.6 blocks per tick along sens, bursting on the nearest living entity in the
     * swept segment, on the first block hit, or at the end of its range.
     */
    private void poing(final ServerLevel niveau) {
        final Vec3 pas = sens.scale(1.6D);
        final BlockHitResult bloc = niveau.clip(new ClipContext(position(), position().add(pas),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        final Vec3 fin = bloc.getType() == HitResult.Type.BLOCK ? bloc.getLocation() : position().add(pas);

        // A living hit takes precedence over a block hit on the same tick, because premier only
        // searches up to the block contact point fin.
        final LivingEntity touche = premier(niveau, position(), fin, 0.35D, lanceurJoueur(niveau));
        if (touche != null) {
            eclater(niveau, touche.position().add(0.0D, touche.getBbHeight() * 0.5D, 0.0D), 2.6D, 6.0F, 1.2D);
            return;
        }
        if (bloc.getType() == HitResult.Type.BLOCK) {
            eclater(niveau, bloc.getLocation(), 2.6D, 6.0F, 1.2D);
            return;
        }
        // Nothing was hit, so the fist advances the full step.
        setPos(fin);
        parcouru += 1.6D;
        // At 1.6 blocks per tick the range passes 24 after about fifteen ticks, and the fist then
        // bursts in mid-air.
        if (parcouru > 24.0D) {
            eclater(niveau, position(), 2.6D, 6.0F, 1.2D);
        }
    }

    /**
     * Pushes every living entity within rayon of point, spawns the ECLAT visual and removes this
     * shape; POING always calls it with radius 2.6, 6 damage and push 1.2.
     */
    private void eclater(final ServerLevel niveau, final Vec3 point, final double rayon,
                         final float degats, final double elan) {
        final ServerPlayer joueur = lanceurJoueur(niveau);
        for (final LivingEntity vivant : niveau.getEntitiesOfClass(LivingEntity.class,
                new AABB(point, point).inflate(rayon), LivingEntity::isAlive)) {
            final Vec3 centre = vivant.position().add(0.0D, vivant.getBbHeight() * 0.5D, 0.0D);
            final Vec3 dehors = centre.subtract(point);
            final double d = dehors.length();
            // The AABB query is a cube, so its corners are cut here to leave a sphere measured to
            // each entity's mid-height.
            if (d > rayon) {
                continue;
            }
            // An entity nearly at the centre has no stable outward direction and is thrown
            // straight up instead.
            final Vec3 dir = d < 0.2D ? new Vec3(0.0D, 1.0D, 0.0D) : dehors.scale(1.0D / d);
            // Push falls from full strength at the centre to half at the edge: with elan 1.2,
            // force 1, rayon 2.6 and d 1.3 it is 1.2 × (1 - 0.25) = 0.9, plus 0.55 upward.
            final double puissance = elan * force * (1.0D - (d / rayon) * 0.5D);
            final Vec3 poussee = dir.scale(puissance).add(0.0D, 0.55D * force, 0.0D);
            // The caster takes no damage and is pushed 1.1 times as hard, with VentEtat.sansChute
            // called for 80.
            if (vivant == joueur) {
                VentEtat.pousser(vivant, poussee.scale(1.1D));
                VentEtat.sansChute(joueur, 80);
            } else {
                frapper(niveau, vivant, degats, poussee);
            }
        }
        // The burst visual is a separate ECLAT shape whose mesure is the radius, so the client
        // picks the large emitter once the radius is above 2; it lives 12 ticks.
        poser(niveau, joueur, ECLAT, point, new Vec3(0.0D, 1.0D, 0.0D), -1, (float) rayon, 12, force);
        niveau.playSound(null, point.x, point.y, point.z, SoundEvents.WIND_CHARGE_BURST.value(),
                SoundSource.PLAYERS, 1.0F, 0.9F);
        // Discarding here ends the fist on the same tick as its burst.
        discard();
    }

    /**
     * Moves the blade 1.2 blocks per tick; it ends once it has gone past 16 blocks or the next
     * step would enter a block.
     */
    private void lame(final ServerLevel niveau) {
        final Vec3 pas = sens.scale(1.2D);
        if (parcouru > 16.0D || chocBloc(niveau, pas)) {
            discard();
            return;
        }
        // Axe latéral de la lame, pour faucher de part et d'autre.
        final Vec3 droite = new Vec3(-sens.z, 0.0D, sens.x);
        // Box swept by this tick's step, widened 1.4 sideways and 0.6 vertically so the blade
        // catches entities beside its path.
        final AABB zone = new AABB(position(), position().add(pas)).inflate(1.4D, 0.6D, 1.4D);
        for (final LivingEntity vivant : niveau.getEntitiesOfClass(LivingEntity.class, zone, LivingEntity::isAlive)) {
            // Each entity is struck once per blade; the caster's id also enters touches, but
            // frapper returns before any damage to it.
            if (touches.add(vivant.getId())) {
                frapper(niveau, vivant, 8.0F, sens.scale(0.6D * force).add(0.0D, 0.25D, 0.0D));
            }
        }
        // Vegetation is cut at the current position before moving, so the first block column is
        // cleared as well.
        faucher(niveau, droite);
        setPos(position().add(pas));
        parcouru += 1.2D;
    }

    /** Rase la végétation dans le sillon. */
    private void faucher(final ServerLevel niveau, final Vec3 droite) {
        // Five lateral offsets (-1.4, -0.7, 0, 0.7, 1.4; the 1.41 bound allows for rounding) at
        // two heights, ten blocks a tick, breaking matching blocks with their drops.
        for (double o = -1.4D; o <= 1.41D; o += 0.7D) {
            for (double h = 0.0D; h <= 1.0D; h += 1.0D) {
                final BlockPos pos = BlockPos.containing(getX() + droite.x * o, getY() + h, getZ() + droite.z * o);
                final BlockState etat = niveau.getBlockState(pos);
                // Only blocks in these three tags are broken; any other block is left in place.
                if (etat.is(BlockTags.REPLACEABLE_BY_TREES)
                        || etat.is(BlockTags.FLOWERS)
                        || etat.is(BlockTags.LEAVES)) {
                    niveau.destroyBlock(pos, true, this);
                }
            }
        }
    }

    /**
     * Holds a vertical sheet of air across the facing direction; it reverses projectiles moving
     * into it and pushes living entities out of it.
     */
    private void mur(final ServerLevel niveau) {
        final ServerPlayer joueur = lanceurJoueur(niveau);
        final float yaw = cap() * (float) (Math.PI / 180.0D);
        // droite runs along the wall and normale is the horizontal facing; both come from the
        // synced yaw so they match the client's particle layout.
        final Vec3 droite = new Vec3(Mth.cos(yaw), 0.0D, Mth.sin(yaw));
        final Vec3 normale = new Vec3(-Mth.sin(yaw), 0.0D, Mth.cos(yaw));
        // Half-length of the wall used for the exact hit test on both projectiles and living
        // entities.
        final double demi = 3.8D;
        // L'AABB qui sert au filtrage grossier : tout ce qui y entre passe
        // ensuite à la géométrie exacte du mur.
        final AABB zone = new AABB(position(), position()).inflate(1.4D, 0.0D, 1.4D)
                .expandTowards(droite.x * demi, HAUTEUR_MUR, droite.z * demi)
                .expandTowards(-droite.x * demi, 0.0D, -droite.z * demi);

        for (final Projectile p : niveau.getEntitiesOfClass(Projectile.class, zone)) {
            final Vec3 rel = p.position().subtract(position());
            final double cote = rel.dot(normale);
            // Exact wall test in wall coordinates: within demi along its length and 1.4 blocks of
            // thickness on either face.
            if (Math.abs(rel.dot(droite)) > demi || Math.abs(cote) > 1.4D) {
                continue;
            }
            // Seuls les projectiles qui vont vers le mur sont renvoyés.
            if (p.getDeltaMovement().dot(normale) * cote < 0.0D) {
                // The test above keeps a projectile only when its velocity along the normal has
                // the opposite sign to its side: at cote = +1 with velocity -0.5 along the normal
                // the product is -0.5, so it is moving into the wall and gets reversed.
                p.deflect(ProjectileDeflection.REVERSE, this, joueur, false);
                niveau.playSound(null, p.blockPosition(), SoundEvents.BREEZE_DEFLECT,
                        SoundSource.PLAYERS, 1.0F, 1.0F);
            }
        }
        // Repousse les vivants hors du mur, du côté où ils se trouvent.
        if (tickCount % 3 == 0) {
            // Living entities are handled every third tick and use a thinner band of 1.2; the
            // caster is never pushed.
            for (final LivingEntity vivant : niveau.getEntitiesOfClass(LivingEntity.class, zone, LivingEntity::isAlive)) {
                if (vivant == joueur) {
                    continue;
                }
                final Vec3 rel = vivant.position().subtract(position());
                final double cote = rel.dot(normale);
                if (Math.abs(rel.dot(droite)) > demi || Math.abs(cote) > 1.2D) {
                    continue;
                }
                // Push along the normal on the entity's own side; an entity exactly on the plane
                // (cote 0) goes to the positive side.
                final Vec3 dehors = normale.scale(cote >= 0.0D ? 1.0D : -1.0D);
                VentEtat.pousser(vivant, dehors.scale(0.7D * force).add(0.0D, 0.2D, 0.0D));
            }
        }
        // Ambient sound once a second at the 20-tick rate.
        if (tickCount % 20 == 0) {
            niveau.playSound(null, getX(), getY(), getZ(), SoundEvents.BREEZE_IDLE_AIR,
                    SoundSource.PLAYERS, 1.0F, 0.8F);
        }
    }

    /**
     * Lifts living entities and items inside an upward column 16 blocks high, reaching one block
     * below the entity.
     */
    private void courant(final ServerLevel niveau) {
        // Colonne verticale qui soulève vivants et objets.
        final AABB zone = new AABB(position(), position()).inflate(RAYON_COURANT, 0.0D, RAYON_COURANT)
                .expandTowards(0.0D, HAUTEUR_COURANT, 0.0D)
                .expandTowards(0.0D, -1.0D, 0.0D);
        // getEntities excludes this entity itself; only living entities and dropped items are
        // affected.
        for (final Entity e : niveau.getEntities(this, zone,
                c -> c instanceof LivingEntity || c instanceof ItemEntity)) {
            final double dx = e.getX() - getX();
            final double dz = e.getZ() - getZ();
            // The box is square, so corners are cut by squared horizontal distance: dx 1.7 gives
            // 2.89 and stays in, dx 1.9 gives 3.61 and is skipped.
            if (dx * dx + dz * dz > 3.240000085830689D) {
                continue;
            }
            if (e instanceof LivingEntity vivant) {
                // A gliding entity gets 0.22 more vertical speed per tick, capped at 1.3, instead
                // of effects; hurtMarked makes the server send the new velocity to the client.
                if (vivant.isFallFlying()) {
                    final Vec3 v = vivant.getDeltaMovement();
                    vivant.setDeltaMovement(v.x, Math.min(1.3D, v.y + 0.22D), v.z);
                    vivant.hurtMarked = true;
                } else {
                    // Effet court, renouvelé tant qu'on est dans la colonne.
                    vivant.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 6, 4, false, false, false));
                    // Slow falling lasts 80 ticks, well after the 6-tick levitation, so entities
                    // that leave the column come down gently.
                    vivant.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 80, 0, false, false, true));
                }
                // Fall distance is cleared every tick in the column, so falls that began inside it
                // do no damage.
                vivant.resetFallDistance();
            } else {
                // Items have their vertical speed set to 0.35 and horizontal speed damped by 0.8,
                // keeping them rising near the column.
                e.setDeltaMovement(e.getDeltaMovement().x * 0.8D, 0.35D, e.getDeltaMovement().z * 0.8D);
            }
        }
        if (tickCount % 20 == 0) {
            niveau.playSound(null, getX(), getY(), getZ(), SoundEvents.BREEZE_IDLE_AIR,
                    SoundSource.PLAYERS, 1.0F, 1.2F);
        }
    }

    /**
     * Shared vortex: entities inside rayon circle and climb until three quarters of hauteur, then
     * are thrown outward and ignored for 40 ticks; TORNADE calls it with fixed sizes, OURAGAN with
     * larger ones.
     */
    private void tornade(final ServerLevel niveau, final double rayon, final double hauteur,
                         final double monte, final double ejecte, final float degats) {
        final ServerPlayer joueur = lanceurJoueur(niveau);
        final AABB zone = new AABB(position(), position()).inflate(rayon + 0.5D, 0.0D, rayon + 0.5D)
                .expandTowards(0.0D, hauteur, 0.0D)
                .expandTowards(0.0D, -1.0D, 0.0D);
        // Vivants et objets au sol.
        for (final Entity e : niveau.getEntities(this, zone, c -> (c instanceof LivingEntity l && l.isAlive())
                || c instanceof ItemEntity)) {
            // The caster is never caught in its own vortex.
            if (e == joueur) {
                continue;
            }
            // An entity thrown out is skipped until the tick stored in ejectes, so it clears the
            // funnel instead of being caught again at once.
            final Integer repos = ejectes.get(e.getId());
            if (repos != null && repos > tickCount) {
                continue;
            }
            final double dx = e.getX() - getX();
            final double dz = e.getZ() - getZ();
            // Horizontal distance from the axis, compared with rayon to cut the corners of the
            // square query box.
            final double d = Math.sqrt(dx * dx + dz * dz);
            if (d > rayon) {
                continue;
            }
            // Tangente + aspiration vers l'axe : l'entité tourne autour du centre.
            final Vec3 radial = d > 0.05D ? new Vec3(dx / d, 0.0D, dz / d) : new Vec3(1.0D, 0.0D, 0.0D);
            // Unit tangent at 90 degrees to the outward direction, which makes caught entities
            // orbit the axis.
            final Vec3 tangente = new Vec3(-radial.z, 0.0D, radial.x);
            final double h = e.getY() - getY();
            // Height threshold: for TORNADE 7 × 0.75 = 5.25 blocks above the entity, for OURAGAN
            // 12 × 0.75 = 9.
            if (h < hauteur * 0.75D) {
                // Sous les trois quarts de la hauteur : elle tournoie et monte.
                final Vec3 v = tangente.scale(0.42D)
                        .add(radial.scale(-0.18D * (d / rayon) - 0.04D))
                        .add(0.0D, monte + 0.04D, 0.0D);
                // Velocity is replaced each tick: 0.42 along the tangent, inward pull from 0.04 at
                // the axis up to 0.22 at the rim, and climb monte + 0.04; for TORNADE at d = 3.5
                // that is an inward pull of 0.18 + 0.04.
                e.setDeltaMovement(v);
                // hurtMarked sends the new velocity to clients, which player movement needs in
                // order to follow it.
                e.hurtMarked = true;
                e.resetFallDistance();
                // Adding the entity id staggers damage so caught entities are hit once every 20
                // ticks, each on a different tick.
                if (e instanceof LivingEntity vivant && (tickCount + e.getId()) % 20 == 0) {
                    frapper(niveau, vivant, degats, null);
                }
            } else {
                // En haut : éjectée vers l'extérieur.
                e.setDeltaMovement(radial.scale(ejecte * force).add(0.0D, 0.55D, 0.0D));
                e.hurtMarked = true;
                // Cooldown ends 40 ticks after the throw, matched by the check against ejectes
                // above.
                ejectes.put(e.getId(), tickCount + 40);
                if (e instanceof LivingEntity vivant) {
                    // Only living ejections call VentEtat.projete and grant 15 air experience, and
                    // the experience needs an online caster.
                    VentEtat.projete(vivant, ejecte * force);
                    if (joueur != null) {
                        TetrasomieProgressionHelper.grantElementXp(joueur, 15.0D, "air");
                    }
                }
            }
        }
        // Whirl sound at the 15-tick rate.
        if (tickCount % 15 == 0) {
            niveau.playSound(null, getX(), getY(), getZ(), SoundEvents.BREEZE_WHIRL, SoundSource.PLAYERS, 1.4F, 0.6F);
        }
    }

    /**
     * Larger vortex that drifts toward the point the caster is looking at; without an online
     * caster it stays in place but still spins.
     */
    private void ouragan(final ServerLevel niveau) {
        final ServerPlayer joueur = lanceurJoueur(niveau);
        if (joueur != null) {
            // Suit le point visé par le lanceur.
            final Vec3 yeux = joueur.getEyePosition();
            // Ray up to 40 blocks from the caster's eyes; when it hits nothing, getLocation is the
            // far end of the ray, so the storm still has a goal.
            final BlockHitResult visee = niveau.clip(new ClipContext(yeux,
                    yeux.add(joueur.getLookAngle().scale(40.0D)), ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, joueur));
            final Vec3 but = visee.getLocation();
            final Vec3 vers = new Vec3(but.x - getX(), 0.0D, but.z - getZ());
            // Moves 0.22 blocks per tick horizontally and stops within 0.5 blocks of the goal
            // (squared length 0.25), so it does not jitter around it.
            if (vers.lengthSqr() > 0.25D) {
                final Vec3 pas = vers.normalize().scale(0.22D);
                setPos(getX() + pas.x, getY(), getZ() + pas.z);
            }
            if (tickCount % 5 == 0) {
                // Every five ticks a ray from 3 above to 6 below snaps the height to the ground it
                // finds, with fluids counted as ground; over deeper drops the height stays as it
                // was.
                final BlockHitResult sol = niveau.clip(new ClipContext(position().add(0.0D, 3.0D, 0.0D),
                        position().add(0.0D, -6.0D, 0.0D), ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.ANY, this));
                if (sol.getType() == HitResult.Type.BLOCK) {
                    setPos(getX(), sol.getLocation().y, getZ());
                }
            }
        }
        // Same vortex as TORNADE with radius 5, height 12, faster climb, stronger throw and 2
        // damage, values the client particle code repeats.
        tornade(niveau, 5.0D, 12.0D, 0.16D, 1.8D, 2.0F);
    }

    /**
     * Ring that flies out 1 block per tick, then homes back at 1.2 per tick toward the caster's
     * chest, striking once per pass.
     */
    private void anneau(final ServerLevel niveau) {
        final ServerPlayer joueur = lanceurJoueur(niveau);
        Vec3 pas;
        if (phase == 0) {
            pas = sens.scale(1.0D);
            if (parcouru > 14.0D || chocBloc(niveau, pas)) {
                // Turning back costs a tick with no movement and no hits.
                phase = 1;
                // Clearing touches lets the return pass strike the same entities again.
                touches.clear();
                return;
            }
            parcouru += 1.0D;
        } else {
            if (joueur == null) {
                discard();
                return;
            }
            // Homing target is 1.1 above the caster's feet; the ring ends within 1.3 blocks of it,
            // or at once when the caster is not online.
            final Vec3 vers = joueur.position().add(0.0D, 1.1D, 0.0D).subtract(position());
            if (vers.length() < 1.3D) {
                discard();
                return;
            }
            pas = vers.normalize().scale(1.2D);
        }
        // Box swept by this tick's step, widened 0.9 on every side.
        final AABB zone = new AABB(position(), position().add(pas)).inflate(0.9D);
        for (final LivingEntity vivant : niveau.getEntitiesOfClass(LivingEntity.class, zone, LivingEntity::isAlive)) {
            // The caster is excluded here as well, so its id never enters touches.
            if (vivant != joueur && touches.add(vivant.getId())) {
                frapper(niveau, vivant, 7.0F, pas.normalize().scale(0.5D * force).add(0.0D, 0.2D, 0.0D));
            }
        }
        setPos(position().add(pas));
    }

    /**
     * Bubble that travels 0.7 blocks per tick until it meets an entity, a block or 18 blocks; then
     * it pulls nearby entities in for 12 ticks and bursts outward.
     */
    private void bulleVide(final ServerLevel niveau) {
        final ServerPlayer joueur = lanceurJoueur(niveau);
        if (phase == 0) {
            final Vec3 pas = sens.scale(0.7D);
            final LivingEntity touche = premier(niveau, position(), position().add(pas), 0.4D, joueur);
            if (touche != null || chocBloc(niveau, pas) || parcouru > 18.0D) {
                phase = 1;
                // The burst tick is stored in the synced MESURE, which both times the collapse
                // below and tells the client to switch to the inward-pull particles.
                entityData.set(MESURE, (float) tickCount);
                niveau.playSound(null, getX(), getY(), getZ(), SoundEvents.BREEZE_INHALE,
                        SoundSource.PLAYERS, 1.4F, 0.6F);
                return;
            }
            setPos(position().add(pas));
            parcouru += 0.7D;
            return;
        }

        // Ticks since the burst began, recovered from the float stored in MESURE.
        final int depuis = tickCount - (int) mesure();
        for (final LivingEntity vivant : niveau.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(5.0D), LivingEntity::isAlive)) {
            if (vivant == joueur) {
                continue;
            }
            final Vec3 vers = position().subtract(vivant.position().add(0.0D, vivant.getBbHeight() * 0.5D, 0.0D));
            final double d = vers.length();
            if (d > 5.0D) {
                continue;
            }
            // For the first 12 ticks each entity within 5 blocks gets a velocity of 0.45 toward
            // the centre; entities within 0.3 are left alone to avoid dividing by a tiny distance.
            if (depuis < 12) {
                if (d > 0.3D) {
                    vivant.setDeltaMovement(vers.scale(0.45D / d));
                    vivant.hurtMarked = true;
                }
            } else {
                // On the bursting tick entities are struck for 12 and pushed outward at 1.6 ×
                // force plus 0.5 upward, or straight up when at the centre.
                final Vec3 dehors = d < 0.2D ? new Vec3(0.0D, 1.0D, 0.0D) : vers.scale(-1.0D / d);
                frapper(niveau, vivant, 12.0F, dehors.scale(1.6D * force).add(0.0D, 0.5D, 0.0D));
            }
        }
        // The burst ends the bubble after a single damage pass and spawns a 12-tick ECLAT of
        // radius 3 to show it.
        if (depuis >= 12) {
            poser(niveau, joueur, ECLAT, position(), new Vec3(0.0D, 1.0D, 0.0D), -1, 3.0F, 12, force);
            niveau.playSound(null, getX(), getY(), getZ(), SoundEvents.BREEZE_WIND_CHARGE_BURST.value(),
                    SoundSource.PLAYERS, 1.6F, 0.7F);
            discard();
        }
    }

    /** Immobilise la cible tant que la forme dure. */
    private void prison(final ServerLevel niveau) {
        // Holds the target at the point captured on the first tick; the shape ends when the target
        // is gone or dead, and the lifetime check in tick ends it otherwise.
        final Entity brute = niveau.getEntity(cible());
        if (!(brute instanceof LivingEntity vivant) || !vivant.isAlive()) {
            discard();
            return;
        }
        // The hold point is taken once, 0.6 above the target's feet, and kept until the shape is
        // removed.
        if (tenue == null) {
            tenue = vivant.position().add(0.0D, 0.6D, 0.0D);
            if (vivant instanceof Mob mob) {
                tenueMob = true;
                tenu = mob;
                // The mob's own no-AI flag is kept so release restores exactly that value, not
                // simply AI on.
                sansIa = mob.isNoAi();
                mob.setNoAi(true);
            }
        }
        // Velocity and fall distance are cleared every tick so the target neither drifts nor takes
        // fall damage when released.
        vivant.setDeltaMovement(Vec3.ZERO);
        vivant.resetFallDistance();
        // Un joueur se déplace côté client : il faut le téléporter pour que
        // son client le remette en place.
        if (vivant instanceof ServerPlayer prisonnier) {
            // Rotation is passed as relative, so the held player can still look around while
            // position stays fixed.
            prisonnier.connection.teleport(tenue.x, tenue.y, tenue.z, 0.0F, 0.0F,
                    RelativeMovement.ROTATION);
        } else {
            vivant.setPos(tenue.x, tenue.y, tenue.z);
        }
        // The shape sits on the hold point so its particles appear around the target.
        setPos(tenue.x, tenue.y, tenue.z);
    }

    /** Vole l'air de la cible et soigne le lanceur quand elle suffoque. */
    private void souffleVole(final ServerLevel niveau) {
        // Stops the shape when the caster is offline, the target is gone or dead, or the two are
        // more than 24 blocks apart, compared as squared distance 576.
        final ServerPlayer joueur = lanceurJoueur(niveau);
        final Entity brute = niveau.getEntity(cible());
        if (joueur == null || !(brute instanceof LivingEntity vivant) || !vivant.isAlive()
                || vivant.distanceToSqr(joueur) > 24.0D * 24.0D) {
            discard();
            return;
        }
        setPos(vivant.getX(), vivant.getY(), vivant.getZ());
        // Undead targets are still followed, so the particles show, but lose no air.
        if (vivant.getType().is(EntityTypeTags.UNDEAD)) {
            return;
        }
        // Takes 35 air per tick with a floor of -20: from 10 air the result is max(-20, -25) =
        // -20.
        vivant.setAirSupply(Math.max(-20, vivant.getAirSupply() - 35));
        // Once out of air the target takes 3 damage, scaled by force in frapper, and the caster
        // heals 1.5, every 10 ticks.
        if (vivant.getAirSupply() <= 0 && tickCount % 10 == 0) {
            frapper(niveau, vivant, 3.0F, null);
            joueur.heal(1.5F);
        }
    }

    /** Retire l'air autour du lanceur et éteint les feux proches. */
    private void asphyxie(final ServerLevel niveau) {
        // Keeps the shape on the caster and ends it as soon as the caster is offline or dead.
        final ServerPlayer joueur = lanceurJoueur(niveau);
        if (joueur == null || !joueur.isAlive()) {
            discard();
            return;
        }
        setPos(joueur.getX(), joueur.getY(), joueur.getZ());
        // Distance is measured from 1 block above the caster's feet to each entity's mid-height,
        // giving a sphere of RAYON_ASPHYXIE.
        final Vec3 coeur = joueur.position().add(0.0D, 1.0D, 0.0D);
        for (final LivingEntity vivant : niveau.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(RAYON_ASPHYXIE), LivingEntity::isAlive)) {
            if (vivant == joueur || vivant.getType().is(EntityTypeTags.UNDEAD)) {
                continue;
            }
            // Cuts the corners of the square query box to that sphere.
            if (vivant.position().add(0.0D, vivant.getBbHeight() * 0.5D, 0.0D).distanceTo(coeur) > RAYON_ASPHYXIE) {
                continue;
            }
            // Takes 40 air per tick from each entity, floored at -20, and puts out any fire on it.
            vivant.setAirSupply(Math.max(-20, vivant.getAirSupply() - 40));
            vivant.clearFire();
            // Out-of-air entities take 4 damage every 10 ticks, staggered by entity id so they are
            // not all hit on the same tick.
            if (vivant.getAirSupply() <= 0 && (tickCount + vivant.getId()) % 10 == 0) {
                frapper(niveau, vivant, 4.0F, null);
            }
        }
        if (tickCount % 4 == 0) {
            // Every fourth tick a 17 × 9 × 17 block cube, 2601 positions, around the caster is
            // scanned for fire and soul fire, which are removed without drops.
            final int r = (int) RAYON_ASPHYXIE;
            final BlockPos centre = joueur.blockPosition();
            for (final BlockPos pos : BlockPos.betweenClosed(centre.offset(-r, -4, -r), centre.offset(r, 4, r))) {
                final BlockState etat = niveau.getBlockState(pos);
                if (etat.is(Blocks.FIRE) || etat.is(Blocks.SOUL_FIRE)) {
                    niveau.removeBlock(pos, false);
                }
            }
            // Fire shapes of FormeFeuEntity inside the square area are also discarded.
            for (final FormeFeuEntity flamme : niveau.getEntitiesOfClass(FormeFeuEntity.class,
                    getBoundingBox().inflate(RAYON_ASPHYXIE))) {
                flamme.discard();
            }
        }
        if (tickCount % 20 == 0) {
            niveau.playSound(null, getX(), getY(), getZ(), SoundEvents.BREEZE_INHALE,
                    SoundSource.PLAYERS, 1.2F, 0.5F);
        }
    }

    /**
     * Runs on every removal, lifetime end, discard or unload alike: an unload passes through
     * onRemovedFromLevel alone, before the held mob is saved. The flag makes the restore happen
     * once, and only for a mob that was held.
     */
    private void relacherPrison() {
        // tenu is always set together with tenueMob in prison, so it is non-null whenever the flag
        // passes this check.
        if (!tenueMob || !(level() instanceof ServerLevel)) {
            return;
        }
        tenueMob = false;
        tenu.setNoAi(sansIa);
    }

    @Override
    public void remove(final RemovalReason raison) {
        relacherPrison();
        super.remove(raison);
    }

    @Override
    public void onRemovedFromLevel() {
        relacherPrison();
        super.onRemovedFromLevel();
    }

    /**
     * True when the segment from the current position along pas meets a block collider; fluids are
     * ignored.
     */
    private boolean chocBloc(final ServerLevel niveau, final Vec3 pas) {
        final BlockHitResult impact = niveau.clip(new ClipContext(position(), position().add(pas),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        return impact.getType() == HitResult.Type.BLOCK;
    }

    @Nullable
    private LivingEntity premier(final ServerLevel niveau, final Vec3 depuis, final Vec3 vers,
                                 final double marge, @Nullable final ServerPlayer joueur) {
        // Returns the living entity, other than joueur, whose box inflated by marge is crossed
        // first by the segment, by squared distance to its start, or null when none is crossed.
        LivingEntity meilleur = null;
        double proche = Double.MAX_VALUE;
        for (final LivingEntity cible : niveau.getEntitiesOfClass(LivingEntity.class,
                new AABB(depuis, vers).inflate(marge + 1.0D), LivingEntity::isAlive)) {
            if (cible == joueur) {
                continue;
            }
            // The query box is padded by one block more than marge so large entities whose centres
            // lie outside the segment box are still tested.
            final Optional<Vec3> touche = cible.getBoundingBox().inflate(marge).clip(depuis, vers);
            if (touche.isPresent()) {
                final double d = touche.get().distanceToSqr(depuis);
                if (d < proche) {
                    proche = d;
                    meilleur = cible;
                }
            }
        }
        return meilleur;
    }

    /**
     * Hits a target for the caller's damage scaled by force, optionally pushes it, and rewards the
     * caster; the caster itself is never hit.
     */
    private void frapper(final ServerLevel niveau, final LivingEntity cible, final float degats, @Nullable final Vec3 poussee) {
        final ServerPlayer joueur = lanceurJoueur(niveau);
        if (joueur != null && cible == joueur) {
            return;
        }
        // force multiplies the damage: a blade's 8 at force 1.5 deals 12.
        VolcanCoup.frapper(niveau, joueur, cible, degats * force, 0, null);
        if (poussee != null) {
            VentEtat.pousser(cible, poussee);
        }
        if (joueur != null) {
            // Every call that reaches this point grants 12 air experience when the caster is
            // online, whatever VolcanCoup.frapper did.
            TetrasomieProgressionHelper.grantElementXp(joueur, 12.0D, "air");
        }
    }

    @Nullable
    private ServerPlayer lanceurJoueur(final ServerLevel niveau) {
        // Resolves the stored caster UUID to an online ServerPlayer through VolcanCoup.joueur;
        // callers treat null as a caster who is not online.
        return VolcanCoup.joueur(niveau, lanceur);
    }

    /**
     * Client-only particle effects for each shape, built from the synced values alone; shapes
     * checked for t == 1 emit a single burst on their first tick.
     */
    private void effetsClient() {
        final Level niveau = level();
        final RandomSource r = random;
        // The direction comes from the synced yaw and pitch, since the server field sens never
        // reaches the client.
        final Vec3 s = sens();
        final int t = tickCount;
        switch (forme()) {
            case BOURRASQUE, SOUFFLE -> {
                if (t == 1) {
                    // The gust is drawn at least 3 blocks long; SOUFFLE uses 16 particles and
                    // BOURRASQUE 9.
                    final double longueur = Math.max(3.0D, mesure());
                    final int n = forme() == SOUFFLE ? 16 : 9;
                    for (int i = 0; i < n; i++) {
                        final double f = r.nextDouble();
                        // Spread grows with distance along the gust: a particle 4 blocks out may
                        // drift up to 1.8 blocks on each axis, drawing a cone.
                        final Vec3 p = position().add(s.scale(f * longueur)).add(ecart(r, f * longueur * 0.45D));
                        niveau.addParticle(ParticleTypes.GUST, p.x, p.y, p.z, 0.0D, 0.0D, 0.0D);
                    }
                    // Le vent arrache le sol où il passe : particules du bloc sous
                    // les pieds, tirées le long du souffle.
                    poussiereSous(niveau, r, position().add(s.scale(longueur * 0.6D)), longueur * 0.4D, 12, s.scale(0.25D));
                }
                // Small gusts near the origin for the first five ticks.
                if (t < 6) {
                    final Vec3 p = position().add(s.scale(r.nextDouble() * 2.0D));
                    niveau.addParticle(ParticleTypes.SMALL_GUST, p.x, p.y, p.z, 0.0D, 0.0D, 0.0D);
                }
            }
            case SAUT -> {
                if (t == 1) {
                    // Small emitter just above the feet, with a 16-particle ring of dust spread
                    // from a 1.2 radius.
                    niveau.addParticle(ParticleTypes.GUST_EMITTER_SMALL, getX(), getY() + 0.1D, getZ(), 0.0D, 0.0D, 0.0D);
                    poussiereAnneau(niveau, r, position(), 1.2D, 16);
                }
            }
            case POING, ANNEAU -> {
                // Trail drawn 0.4 blocks behind the moving fist or ring.
                niveau.addParticle(ParticleTypes.SMALL_GUST, getX() - s.x * 0.4D, getY() - s.y * 0.4D, getZ() - s.z * 0.4D, 0.0D, 0.0D, 0.0D);
            }
            case ECLAT -> {
                if (t == 1) {
                    // A large emitter for bursts whose mesure is over 2, such as the fist's 2.6
                    // and the bubble's 3.
                    niveau.addParticle(mesure() > 2.0F ? ParticleTypes.GUST_EMITTER_LARGE : ParticleTypes.GUST_EMITTER_SMALL,
                            getX(), getY(), getZ(), 0.0D, 0.0D, 0.0D);
                    for (int i = 0; i < 10; i++) {
                        final Vec3 v = ecart(r, 0.35D);
                        niveau.addParticle(ParticleTypes.POOF, getX(), getY(), getZ(), v.x, v.y, v.z);
                    }
                }
            }
            case MUR -> {
                final float yaw = cap() * (float) (Math.PI / 180.0D);
                // Random point along the wall's width, ±3.5 blocks on the same axis the server
                // uses for the wall.
                final double o = (r.nextDouble() - 0.5D) * LARGEUR_MUR;
                final double x = getX() + Mth.cos(yaw) * o;
                final double z = getZ() + Mth.sin(yaw) * o;
                if (t % 2 == 0) {
                    niveau.addParticle(ParticleTypes.SMALL_GUST, x, getY() + r.nextDouble() * HAUTEUR_MUR, z, 0.0D, 0.0D, 0.0D);
                }
                // Poussière soulevée au pied du mur.
                poussiere(niveau, r, x, getY(), z, new Vec3(0.0D, 0.25D, 0.0D));
            }
            // Stream of clouds from the target toward 80 percent of the source's height, drawn
            // every other tick while both entities are known to the client.
            case ASPIRATION, SOUFFLE_VOLE -> {
                final Entity cible = niveau.getEntity(cible());
                final Entity source = niveau.getEntity(source());
                if (cible != null && source != null && t % 2 == 0) {
                    // Pour le souffle volé, le départ est à hauteur de tête.
                    final Vec3 depart = cible.position().add(0.0D, cible.getBbHeight()
                            * (forme() == SOUFFLE_VOLE ? 0.85D : 0.5D), 0.0D);
                    // Clouds move at 0.35 along the line, and SOUFFLE_VOLE adds bubbles at the
                    // target's head.
                    final Vec3 arrivee = source.position().add(0.0D, source.getBbHeight() * 0.8D, 0.0D);
                    final Vec3 vers = arrivee.subtract(depart);
                    final Vec3 p = depart.add(vers.scale(r.nextDouble()));
                    final Vec3 v = vers.normalize().scale(0.35D);
                    niveau.addParticle(ParticleTypes.CLOUD, p.x, p.y, p.z, v.x, v.y, v.z);
                    if (forme() == SOUFFLE_VOLE) {
                        niveau.addParticle(ParticleTypes.BUBBLE_POP, depart.x + (r.nextDouble() - 0.5D) * 0.4D,
                                depart.y + 0.2D, depart.z + (r.nextDouble() - 0.5D) * 0.4D, 0.0D, 0.02D, 0.0D);
                    }
                }
            }
            case LAME -> {
                if (t % 3 == 0) {
                    niveau.addParticle(ParticleTypes.SWEEP_ATTACK, getX(), getY() + 0.4D, getZ(), 0.0D, 0.0D, 0.0D);
                }
                niveau.addParticle(ParticleTypes.SMALL_GUST, getX(), getY() + 0.3D, getZ(), 0.0D, 0.0D, 0.0D);
            }
            case COURANT -> {
                for (int i = 0; i < 2; i++) {
                    final double a = r.nextDouble() * Math.PI * 2.0D;
                    final double d = r.nextDouble() * RAYON_COURANT;
                    niveau.addParticle(i == 0 ? ParticleTypes.CLOUD : ParticleTypes.SMALL_GUST,
                            getX() + Math.cos(a) * d, getY() + r.nextDouble() * 3.0D, getZ() + Math.sin(a) * d,
                            0.0D, 0.25D + r.nextDouble() * 0.2D, 0.0D);
                }
                poussiere(niveau, r, getX() + (r.nextDouble() - 0.5D) * 2.0D, getY(), getZ() + (r.nextDouble() - 0.5D) * 2.0D,
                        new Vec3(0.0D, 0.5D, 0.0D));
            }
            case TORNADE, OURAGAN -> {
                final double rayon = forme() == OURAGAN ? 5.0D : 3.5D;
                final double hauteur = forme() == OURAGAN ? 12.0D : 7.0D;
                // Radius and height repeat the values tick passes to tornade for each form; the
                // hurricane draws four particles per tick, the tornado two.
                for (int i = 0; i < (forme() == OURAGAN ? 4 : 2); i++) {
                    final double f = r.nextDouble();
                    final double a = r.nextDouble() * Math.PI * 2.0D;
                    // Particles sit between 0.4 and 1.2 times the radius, and their velocity is
                    // tangent to that circle, so they appear to swirl.
                    final double d = (0.4D + f * 0.8D) * rayon;
                    final double x = getX() + Math.cos(a) * d;
                    final double z = getZ() + Math.sin(a) * d;
                    final double vx = -Math.sin(a) * 0.35D;
                    final double vz = Math.cos(a) * 0.35D;
                    // Débris du sol pris dans l'entonnoir.
                    final BlockState sol = level().getBlockState(BlockPos.containing(getX(), getY() - 0.5D, getZ()));
                    // Debris uses the block under the centre, sampled once per particle, and is
                    // skipped over air.
                    if (!sol.isAir()) {
                        niveau.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, sol),
                                x, getY() + f * hauteur, z, vx, 0.15D, vz);
                    }
                    niveau.addParticle(ParticleTypes.SMALL_GUST, x, getY() + f * hauteur, z, 0.0D, 0.0D, 0.0D);
                }
                // Every other tick a cloud circles at 60 percent of the radius near the ground.
                if (t % 2 == 0) {
                    final double a = r.nextDouble() * Math.PI * 2.0D;
                    niveau.addParticle(ParticleTypes.CLOUD, getX() + Math.cos(a) * rayon * 0.6D, getY() + 0.1D,
                            getZ() + Math.sin(a) * rayon * 0.6D, -Math.sin(a) * 0.2D, 0.05D, Math.cos(a) * 0.2D);
                }
            }
            case PIQUE -> {
                niveau.addParticle(ParticleTypes.CLOUD, getX(), getY() + 1.0D, getZ(), 0.0D, 0.05D, 0.0D);
            }
            case ONDE -> {
                if (t == 1) {
                    niveau.addParticle(ParticleTypes.GUST_EMITTER_LARGE, getX(), getY() + 0.2D, getZ(), 0.0D, 0.0D, 0.0D);
                    // Ground ring of 28 dust particles, at least 2 wide and otherwise half of
                    // mesure.
                    poussiereAnneau(niveau, r, position(), Math.max(2.0D, mesure() * 0.5D), 28);
                }
            }
            case BULLE_VIDE -> {
                // MESURE stays 0 while the bubble travels and holds the burst tick afterwards, so
                // a positive value switches to clouds drawn in from 4.5 blocks at 0.4 speed.
                if (mesure() <= 0.0F) {
                    niveau.addParticle(ParticleTypes.SMALL_GUST, getX(), getY(), getZ(), 0.0D, 0.0D, 0.0D);
                } else {
                    for (int i = 0; i < 4; i++) {
                        final Vec3 dir = ecart(r, 1.0D).normalize();
                        final Vec3 p = position().add(dir.scale(4.5D));
                        final Vec3 v = dir.scale(-0.4D);
                        niveau.addParticle(ParticleTypes.CLOUD, p.x, p.y, p.z, v.x, v.y, v.z);
                    }
                }
            }
            case PRISON -> {
                if (t % 3 == 0) {
                    final Vec3 p = position().add(ecart(r, 1.2D));
                    niveau.addParticle(ParticleTypes.SMALL_GUST, p.x, p.y, p.z, 0.0D, 0.0D, 0.0D);
                }
            }
            case ASPHYXIE -> {
                asphyxieClient(niveau, r);
            }
            case AURA -> {
                // Spiral around the target: the angle grows 0.6 radians per tick and the height
                // climbs 0.1 per tick, resetting every 20 ticks.
                final double a = t * 0.6D;
                niveau.addParticle(ParticleTypes.SMALL_GUST, getX() + Math.cos(a) * 0.8D, getY() + (t % 20) * 0.1D,
                        getZ() + Math.sin(a) * 0.8D, 0.0D, 0.0D, 0.0D);
            }
            default -> {
            }
        }
    }

    /** Nuages autour du lanceur et bulles au-dessus des vivants proches. */
    private void asphyxieClient(final Level niveau, final RandomSource r) {
        // Effects centre on the source entity, the caster; nothing is drawn when the client does
        // not know it.
        final Entity source = niveau.getEntity(source());
        if (source == null) {
            return;
        }
        final Vec3 coeur = source.position().add(0.0D, 1.0D, 0.0D);
        for (int i = 0; i < 3; i++) {
            final Vec3 dir = ecart(r, 1.0D).normalize();
            final Vec3 p = coeur.add(dir.scale(1.0D + r.nextDouble() * 2.0D));
            final Vec3 v = dir.scale(0.5D);
            niveau.addParticle(ParticleTypes.CLOUD, p.x, p.y, p.z, v.x, v.y * 0.3D, v.z);
        }
        if (tickCount % 3 == 0) {
            // Every third tick, bubbles over each living entity inside the source's box widened by
            // RAYON_ASPHYXIE, other than the source; this client test uses a box and does not skip
            // undead.
            for (final LivingEntity vivant : niveau.getEntitiesOfClass(LivingEntity.class,
                    source.getBoundingBox().inflate(RAYON_ASPHYXIE), c -> c != source && c.isAlive())) {
                niveau.addParticle(ParticleTypes.BUBBLE_POP,
                        vivant.getX() + (r.nextDouble() - 0.5D) * 0.4D, vivant.getY() + vivant.getBbHeight() + 0.2D,
                        vivant.getZ() + (r.nextDouble() - 0.5D) * 0.4D, 0.0D, 0.03D, 0.0D);
            }
        }
        final double a = r.nextDouble() * Math.PI * 2.0D;
        // Dust at 90 percent of the radius, pushed outward along the same angle, marks the edge of
        // the zone.
        poussiere(niveau, r, source.getX() + Math.cos(a) * RAYON_ASPHYXIE * 0.9D, source.getY(),
                source.getZ() + Math.sin(a) * RAYON_ASPHYXIE * 0.9D,
                new Vec3(Math.cos(a) * 0.3D, 0.1D, Math.sin(a) * 0.3D));
    }

    private static Vec3 ecart(final RandomSource r, final double ampleur) {
        // Random offset with each axis uniform in [-ampleur, ampleur).
        return new Vec3((r.nextDouble() - 0.5D) * 2.0D * ampleur,
                (r.nextDouble() - 0.5D) * 2.0D * ampleur,
                (r.nextDouble() - 0.5D) * 2.0D * ampleur);
    }

    /**
     * Particule de poussière prise du bloc au sol, ou panache de poussière quand
     * le sol est de l'air ou invisible.
     */
    private void poussiere(final Level niveau, final RandomSource r, final double x, final double y,
                           final double z, final Vec3 vitesse) {
        // The ground block is sampled 0.4 below the point; air or a block with no model gives a
        // generic dust plume, and any other block gives its own particles with ±0.05 horizontal
        // jitter.
        final BlockState sol = niveau.getBlockState(BlockPos.containing(x, y - 0.4D, z));
        if (sol.isAir() || sol.getRenderShape() == RenderShape.INVISIBLE) {
            niveau.addParticle(ParticleTypes.DUST_PLUME, x, y + 0.1D, z, vitesse.x, vitesse.y, vitesse.z);
        } else {
            niveau.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, sol),
                    x, y + 0.1D, z, vitesse.x + (r.nextDouble() - 0.5D) * 0.1D, vitesse.y,
                    vitesse.z + (r.nextDouble() - 0.5D) * 0.1D);
        }
    }

    /** Poussière éparse autour d'un centre, posée sur le sol juste en dessous. */
    private void poussiereSous(final Level niveau, final RandomSource r, final Vec3 centre,
                               final double etendue, final int nombre, final Vec3 vitesse) {
        // Scatters points over a square of half-side etendue around centre, each dropped to the
        // ground before the dust is emitted.
        for (int i = 0; i < nombre; i++) {
            final double x = centre.x + (r.nextDouble() - 0.5D) * 2.0D * etendue;
            final double z = centre.z + (r.nextDouble() - 0.5D) * 2.0D * etendue;
            // On descend jusqu'au premier sol, sur quatre blocs au plus.
            BlockPos pos = BlockPos.containing(x, centre.y, z);
            // Steps down while the block below is air, at most four times, so dust over deep drops
            // stays in the air.
            for (int k = 0; k < 4 && niveau.getBlockState(pos.below()).isAir(); k++) {
                pos = pos.below();
            }
            poussiere(niveau, r, x, pos.getY(), z, vitesse);
        }
    }

    /** Anneau de poussière à plat, pour le saut et l'onde. */
    private void poussiereAnneau(final Level niveau, final RandomSource r, final Vec3 centre,
                                 final double rayon, final int nombre) {
        for (int i = 0; i < nombre; i++) {
            // Angles are evenly spaced, so 16 particles are 22.5 degrees apart.
            final double a = i * Math.PI * 2.0D / nombre;
            // The ring actually sits at 0.4 of rayon: a radius of 5 draws it 2 blocks from the
            // centre, and the outward speed of 0.35 carries it further.
            final double x = centre.x + Math.cos(a) * rayon * 0.4D;
            final double z = centre.z + Math.sin(a) * rayon * 0.4D;
            poussiere(niveau, r, x, centre.y, z, new Vec3(Math.cos(a) * 0.35D, 0.08D, Math.sin(a) * 0.35D));
        }
    }

    /**
     * Reads nothing from save data, so every plain field starts from its declared value when the
     * entity is loaded.
     */
    @Override
    protected void readAdditionalSaveData(final CompoundTag tag) {
    }

    /**
     * Writes nothing beyond what the Entity base class saves.
     */
    @Override
    protected void addAdditionalSaveData(final CompoundTag tag) {
    }
}
