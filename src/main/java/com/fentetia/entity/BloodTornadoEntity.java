/*
 * Blood-tornado projectile that sweeps horizontally along the caster's facing, hugs the ground and
 * flings nearby living entities upward. shoot fixes the heading from the player's yaw and stores
 * that yaw in synced entity data, and every tick on both sides resets the entity's yaw from it. On
 * the client a tick only spawns swirling particles. On the server it sets the velocity, eases the
 * height toward the ground found by ajusterHauteurAuSol and pulls or launches entities in
 * aspirerEtPropulserEntites. Hits are ignored; the tornado ends at MAX_RANGE, when its owner is
 * removed, or in an unloaded chunk.
 */
package com.fentetia.entity;

import com.fentetia.ModRegistry;
import com.fentetia.faction.TetrasomieProgressionHelper;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.windcharge.AbstractWindCharge;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class BloodTornadoEntity extends AbstractWindCharge {
    public static final double SPEED = 0.60D;
    /**
     * At 0.6 blocks per server tick the tornado lasts about 25 ticks before reaching this range.
     */
    public static final double MAX_RANGE = 15.0D;
    public static final float BASE_DAMAGE = 5.0F;

    /**
     * Synced so the client can read the launch heading through getFixedYaw.
     */
    private static final EntityDataAccessor<Float> DATA_YAW =
            SynchedEntityData.defineId(BloodTornadoEntity.class, EntityDataSerializers.FLOAT);

    private static final DustParticleOptions BLOOD_PARTICLE =
            new DustParticleOptions(new Vector3f(0.95F, 0.01F, 0.05F), 1.8F);

    private Vec3 flightDirection = Vec3.ZERO;
    private double distanceTraveled = 0.0D;
    /**
     * Entity ids, never cleared, so an entity launched once is also no longer pulled by this
     * tornado.
     */
    private final Set<Integer> launchedEntities = new HashSet<>();   // ne projette qu'une fois

    public BloodTornadoEntity(EntityType<? extends BloodTornadoEntity> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
        this.noPhysics = true; // suit le terrain sans se bloquer
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_YAW, 0.0F);
    }

    public float getFixedYaw() {
        return this.entityData.get(DATA_YAW);
    }

    /**
     * Yaw 0 gives direction (0, 0, 1) and yaw 90 gives (-1, 0, 0). The tornado starts 1.5 blocks
     * ahead of the player's feet and is moved 35% of the way to the ground at once; it is returned
     * without being added to the level.
     */
    public static BloodTornadoEntity shoot(ServerPlayer player) {
        float yawDegrees = player.getYRot();
        float yawRad = yawDegrees * (float) (Math.PI / 180.0D);
        Vec3 horizontal = new Vec3(-Mth.sin(yawRad), 0.0D, Mth.cos(yawRad)).normalize();
        Vec3 spawn = player.position().add(horizontal.scale(1.5D));

        BloodTornadoEntity tornado = new BloodTornadoEntity(ModRegistry.BLOOD_TORNADO.get(), player.serverLevel());
        tornado.setOwner(player);
        tornado.setPos(spawn.x, spawn.y, spawn.z);
        tornado.flightDirection = horizontal;
        tornado.setDeltaMovement(horizontal.scale(SPEED));
        tornado.entityData.set(DATA_YAW, yawDegrees);
        tornado.setYRot(yawDegrees);
        tornado.yRotO = yawDegrees;
        tornado.ajusterHauteurAuSol();
        return tornado;
    }

    @Override
    public void tick() {
        // The inherited tick runs first on both sides; the yaw is then forced back to the synced
        // value so it cannot drift from the launch heading.
        super.tick();

        float yawFixed = this.getFixedYaw();
        this.setYRot(yawFixed);
        this.yRotO = yawFixed;

        if (this.level().isClientSide()) {
            // Particules côté client
            float age = this.tickCount;
            // Six particles per tick. heightFrac picks a height up to 4 blocks, and the radius
            // grows with its square from 0.4 to 2.6 (0.95 at half height). The angle advances 0.4
            // rad per tick of age so the funnel turns, and each particle gets a tangential
            // velocity of 0.1.
            for (int i = 0; i < 6; i++) {
                double heightFrac = this.random.nextDouble();
                double radius = 0.4D + heightFrac * heightFrac * 2.2D;
                double angle  = age * 0.4D + heightFrac * 6.0D + this.random.nextDouble() * 0.5D;
                double yOffset = heightFrac * 4.0D;
                double px = this.getX() + Math.cos(angle) * radius;
                double py = this.getY() + yOffset;
                double pz = this.getZ() + Math.sin(angle) * radius;
                this.level().addParticle(BLOOD_PARTICLE, px, py, pz,
                        -Math.sin(angle) * 0.1, 0.05D, Math.cos(angle) * 0.1);
            }
            return;
        }

        // --- Logique serveur ---
        Entity owner = this.getOwner();
        // A removed owner or an unloaded chunk discards the tornado; a null owner does not.
        if ((owner != null && owner.isRemoved()) || !this.level().hasChunkAt(this.blockPosition())) {
            this.discard();
            return;
        }

        this.tickCount++;

        // Avance horizontalement, ignore les blocs
        if (this.flightDirection.lengthSqr() < 1.0E-6D) {
            float yaw = this.getFixedYaw();
            float rad = yaw * (float) (Math.PI / 180.0D);
            this.flightDirection = new Vec3(-Mth.sin(rad), 0.0D, Mth.cos(rad)).normalize();
        }

        // Déplacement sans collision de blocs : le tick hérité avance de cette vitesse
        Vec3 motion = this.flightDirection.scale(SPEED);
        this.setDeltaMovement(motion);

        // Distance is counted at full speed each tick, whatever the terrain or the actual move.
        this.distanceTraveled += SPEED;

        // Suit le terrain (la tornade se rapproche de la hauteur du sol)
        this.ajusterHauteurAuSol();

        // Aspire les entités proches et les propulse en l'air une seule fois
        this.aspirerEtPropulserEntites();

        // The range check comes after the entity pass, so the last tick still pulls and launches.
        if (this.distanceTraveled >= MAX_RANGE) {
            this.discard();
        }
    }

    /** Rapproche doucement la tornade de la hauteur du sol le plus proche */
    private void ajusterHauteurAuSol() {
        // Checks the block below pos, starting at floor(y + 1.5) - 1 and going down at most 8
        // blocks. The first block with a collision shape or water sets the ground to its top face.
        // E.g. at y 64.0 over air at 64 and stone at 63, the target is 64.
        net.minecraft.world.level.Level level = this.level();
        double currentX = this.getX();
        double currentZ = this.getZ();
        double currentY = this.getY();

        // Cherche le premier bloc solide ou d'eau en descendant depuis un peu au-dessus
        net.minecraft.core.BlockPos.MutableBlockPos pos =
                new net.minecraft.core.BlockPos.MutableBlockPos(
                        net.minecraft.util.Mth.floor(currentX),
                        net.minecraft.util.Mth.floor(currentY + 1.5),
                        net.minecraft.util.Mth.floor(currentZ)
                );
        double targetGroundY = currentY;
        boolean foundGround = false;
        for (int i = 0; i < 8; i++) {
            net.minecraft.core.BlockPos below = pos.below();
            net.minecraft.world.level.block.state.BlockState stateBelow =
                    level.getBlockState(below);
            if (!stateBelow.getCollisionShape(level, below).isEmpty()
                    || stateBelow.getFluidState().is(net.minecraft.tags.FluidTags.WATER)) {
                targetGroundY = pos.getY();
                foundGround = true;
                break;
            }
            pos.move(net.minecraft.core.Direction.DOWN);
        }

        // With no ground in range the height stays as it is; otherwise Y closes 35% of the gap
        // each tick, e.g. from 64 toward 62 it goes to 63.3.
        if (foundGround) {
            // Transition douce vers la hauteur du sol (lerp 35%)
            double newY = net.minecraft.util.Mth.lerp(0.35D, currentY, targetGroundY);
            this.setPos(currentX, newY, currentZ);
        }
    }

    private void aspirerEtPropulserEntites() {
        // The box spans 5.2 blocks across and starts at the tornado's own Y, so entities below its
        // base are not caught.
        double radius = 2.6D;    // zone d'attraction
        double height = 4.5D;    // de haut en bas

        AABB zone = new AABB(
                this.getX() - radius, this.getY(),        this.getZ() - radius,
                this.getX() + radius, this.getY() + height, this.getZ() + radius
        );

        Entity owner = this.getOwner();
        ServerPlayer caster = (owner instanceof ServerPlayer sp) ? sp : null;

        for (LivingEntity target : this.level().getEntitiesOfClass(LivingEntity.class, zone)) {
            // Owner, dead, spectator and already launched entities are skipped.
            if (target == owner || !target.isAlive() || target.isSpectator()) continue;
            if (launchedEntities.contains(target.getId())) continue;

            // Vecteur vers le centre de la tornade (horizontal)
            Vec3 toCenter = new Vec3(
                    this.getX() - target.getX(),
                    0.0D,
                    this.getZ() - target.getZ()
            );
            double distCenter = toCenter.length();

            // An entity farther than 1 block horizontally has its velocity replaced each tick by a
            // 0.35 pull toward the axis plus a 0.22 lift, and is flagged so the change reaches
            // clients.
            if (distCenter > 1.0D) {
                // Attraction : tire l'entité vers le centre
                Vec3 pullDir = toCenter.normalize().scale(0.35D);
                target.setDeltaMovement(pullDir.x, 0.22D, pullDir.z);
                target.hasImpulse = true;
                target.hurtMarked = true;
            } else {
                // Centre atteint : projection unique sur l'axe Y
                launchedEntities.add(target.getId());
                // Petite variation horizontale aléatoire pour que visuellement
                // chaque entité parte dans une direction légèrement différente
                double randomAngle = this.random.nextDouble() * Math.PI * 2.0D;
                // The launch is 1.4 upward with 0.25 sideways in a random direction.
                double horizontalSpeed = 0.25D;
                double verticalSpeed = 1.4D;
                double pushX = Math.cos(randomAngle) * horizontalSpeed;
                double pushZ = Math.sin(randomAngle) * horizontalSpeed;

                // Dégâts
                float damage = BASE_DAMAGE;
                if (caster != null) {
                    damage = TetrasomieProgressionHelper.getAdjustedDamageForCaster(caster, damage);
                }
                // Unlike the spike, the launch and XP follow whether or not hurt applies the
                // damage.
                target.hurt(this.damageSources().magic(), damage);

                // Projection vers le haut et légèrement en arc
                target.setDeltaMovement(pushX, verticalSpeed, pushZ);
                target.hasImpulse = true;
                target.hurtMarked = true;
                target.fallDistance = 0.0F; // pas de dégâts de chute immédiats

                if (target instanceof ServerPlayer serverPlayer) {
                    // Players get the new velocity sent directly because their client drives their
                    // own movement.
                    serverPlayer.connection.send(new ClientboundSetEntityMotionPacket(target));
                }

                if (caster != null) {
                    // 250 XP for each entity launched.
                    TetrasomieProgressionHelper.grantElementXp(caster, 250.0D, "eau");
                }

                this.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                        SoundEvents.WIND_CHARGE_BURST, SoundSource.PLAYERS, 1.2F, 0.6F);
            }
        }
    }

    @Override
    protected void onHit(HitResult result) {
        // Ne se détruit pas sur impact
    }

    @Override
    protected void explode(Vec3 pos) {
        if (!this.level().isClientSide()) this.discard();
    }

    @Override
    protected double getDefaultGravity() {
        // No gravity; height changes only through ajusterHauteurAuSol.
        return 0.0D;
    }

    @Override
    protected ParticleOptions getTrailParticle() {
        // No inherited trail; the client particles in tick replace it.
        return null;
    }
}
