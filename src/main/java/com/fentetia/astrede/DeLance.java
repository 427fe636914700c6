/*
 * A thrown die that moves with its own drag and gravity, bounces off entities and blocks while
 * counting bounces, and finally lands by choosing a random face from 1 to 12. Hits and landing are
 * decided on the server; the face and bounce count are synced entity data that the renderer reads
 * and that are written to and read from save data. A die lands once it has stayed slow on the
 * ground for six ticks, settles on a top face, slows after a bounce, or reaches 160 ticks. A
 * landed die stays frozen, is picked up when a player interacts with it, and drops as an item once
 * its tick count passes 600.
 */
package com.fentetia.astrede;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class DeLance extends ThrowableItemProjectile {
    /**
     * 0 while in flight; 1 to 12 is the face chosen on landing.
     */
    private static final EntityDataAccessor<Integer> FACE =
            SynchedEntityData.defineId(DeLance.class, EntityDataSerializers.INT);
    /**
     * Number of bounces so far; the renderer spins faster as it grows.
     */
    private static final EntityDataAccessor<Integer> REBONDS =
            SynchedEntityData.defineId(DeLance.class, EntityDataSerializers.INT);

    /**
     * Id of the last entity bounced off, skipped until tickCount reaches immunite; -1 before any
     * entity hit.
     */
    private int ignore = -1;
    private int immunite;
    /**
     * Consecutive slow ticks on the ground or against a vertical collision.
     */
    private int calme;

    public DeLance(EntityType<? extends DeLance> type, Level niveau) {
        super(type, niveau);
    }

    public DeLance(Level niveau, LivingEntity lanceur, ItemStack pile) {
        super(AstreDe.DE_LANCE.get(), lanceur, niveau);
        setItem(pile.copyWithCount(1));
    }

    public int face() {
        return entityData.get(FACE);
    }

    public int rebonds() {
        return entityData.get(REBONDS);
    }

    public boolean posee() {
        return face() > 0;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(FACE, 0);
        builder.define(REBONDS, 0);
    }

    @Override
    protected Item getDefaultItem() {
        return AstreDe.DE.get();
    }

    @Override
    public void tick() {
        // A landed die only ticks its base state; tickCount counts from spawn, not from landing,
        // so the 600-tick drop may come soon after landing.
        if (posee()) {
            setDeltaMovement(Vec3.ZERO);
            baseTick();
            if (!level().isClientSide && tickCount > 600) {
                spawnAtLocation(getItem().copy());
                discard();
            }
            return;
        }

        // Freeing the die from blocks it overlaps comes before the ray test, so the test starts
        // from open space.
        degager();
        Vec3 vitesse = getDeltaMovement();
        HitResult coup = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        // Only the server reacts to hits, and the hit handlers set the new position; otherwise the
        // die moves by its velocity.
        if (coup.getType() != HitResult.Type.MISS && !level().isClientSide) {
            onHit(coup);
        } else {
            setPos(getX() + vitesse.x, getY() + vitesse.y, getZ() + vitesse.z);
            // Horizontal drag of 0.99 and gravity of 0.04 per tick, e.g. a vertical speed of 0.10
            // becomes 0.06.
            setDeltaMovement(vitesse.x * 0.99D, vitesse.y - 0.04D, vitesse.z * 0.99D);
        }

        baseTick();

        if (!level().isClientSide && !posee()) {
            Vec3 maintenant = getDeltaMovement();
            // A squared speed under 0.012 means a speed under about 0.11; six such ticks in a row
            // (calme above 5) land the die, and 160 ticks land it whatever its speed.
            if (maintenant.lengthSqr() < 0.012D && (onGround() || verticalCollision)) {
                calme++;
                if (calme > 5 || tickCount > 160) {
                    poser();
                }
            } else if (tickCount > 160) {
                poser();
            } else {
                calme = 0;
            }
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult coup) {
        Entity cible = coup.getEntity();
        // The bounce goes horizontally away from the target; if the die is straight above it, the
        // target's reversed look direction is used, and if that is vertical too, +X.
        Vec3 ecart = position().subtract(cible.position());
        Vec3 plat = new Vec3(ecart.x, 0.0D, ecart.z);
        if (plat.lengthSqr() < 0.0001D) {
            plat = new Vec3(-cible.getLookAngle().x, 0.0D, -cible.getLookAngle().z);
        }
        if (plat.lengthSqr() < 0.0001D) {
            plat = new Vec3(1.0D, 0.0D, 0.0D);
        }
        plat = plat.normalize();
        // Horizontal speed is 92% of the incoming speed but at least 0.42, plus 0.32 upward; e.g.
        // an incoming speed of 1.0 gives 0.92.
        double vitesse = Math.max(0.42D, getDeltaMovement().length() * 0.92D);
        setDeltaMovement(plat.scale(vitesse).add(0.0D, 0.32D, 0.0D));
        // Moved 0.35 out from the hit and 0.1 up, and the target is skipped for 8 ticks, so the
        // next tick does not hit it again.
        setPos(coup.getLocation().add(plat.scale(0.35D)).add(0.0D, 0.1D, 0.0D));
        entityData.set(REBONDS, rebonds() + 1);
        ignore = cible.getId();
        immunite = tickCount + 8;
        calme = 0;
        level().playSound(null, blockPosition(), SoundEvents.AMETHYST_BLOCK_HIT,
                SoundSource.PLAYERS, 0.7F, 1.35F);
    }

    @Override
    protected void onHitBlock(BlockHitResult coup) {
        Direction face = coup.getDirection();
        Vec3 normale = new Vec3(face.getStepX(), face.getStepY(), face.getStepZ());
        Vec3 vitesse = getDeltaMovement();
        // When moving into the face, velocity is reflected as v minus 2(v·n)n; e.g. falling at
        // -0.5 onto an UP face gives +0.5, then 0.25 after damping.
        double approche = vitesse.dot(normale);
        if (approche < 0.0D) {
            vitesse = vitesse.subtract(normale.scale(2.0D * approche));
        }
        // Each bounce keeps 62% of horizontal speed and 50% of vertical speed.
        vitesse = vitesse.multiply(0.62D, 0.50D, 0.62D);
        if (face == Direction.UP) {
            vitesse = new Vec3(vitesse.x, Math.abs(vitesse.y), vitesse.z);
        }
        if (face == Direction.DOWN) {
            // Hitting a ceiling always sends the die down at 0.20 or faster.
            vitesse = new Vec3(vitesse.x, -Math.max(0.20D, Math.abs(vitesse.y)), vitesse.z);
        }
        // On a top face with little horizontal speed and a vertical speed under 0.18, the die
        // lands just above the hit point instead of bouncing.
        if (face == Direction.UP && vitesse.horizontalDistanceSqr() < 0.020D && Math.abs(vitesse.y) < 0.18D) {
            setDeltaMovement(Vec3.ZERO);
            setPos(coup.getLocation().add(0.0D, 0.02D, 0.0D));
            poser();
            return;
        }
        setDeltaMovement(vitesse);
        // Pushed 0.28 out along the face normal so it starts the next tick outside the block.
        setPos(coup.getLocation().add(normale.scale(0.28D)));
        entityData.set(REBONDS, rebonds() + 1);
        level().playSound(null, blockPosition(), SoundEvents.AMETHYST_BLOCK_STEP,
                SoundSource.PLAYERS, 0.45F, 1.20F);
        if (vitesse.lengthSqr() < 0.020D) {
            poser();
        }
    }

    /**
     * Calls after landing do nothing, so the face is chosen only once.
     */
    private void poser() {
        if (posee()) {
            return;
        }
        // nextInt(12) gives 0 to 11, so the face is 1 to 12.
        entityData.set(FACE, 1 + random.nextInt(12));
        setDeltaMovement(Vec3.ZERO);
        setNoGravity(true);
        if (level() instanceof ServerLevel) {
            level().playSound(null, blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                    SoundSource.PLAYERS, 0.8F, 1.50F);
        }
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    /**
     * Being pickable with a 0.45 radius lets players aim at the die to interact with it.
     */
    @Override
    public float getPickRadius() {
        return 0.45F;
    }

    @Override
    public InteractionResult interact(Player joueur, InteractionHand main) {
        // The pickup runs only on the server; the client just reports success.
        if (!level().isClientSide) {
            ramasser(joueur);
        }
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    private void ramasser(Player joueur) {
        // An empty stored item is replaced by a fresh die stack.
        ItemStack pile = getItem().copy();
        if (pile.isEmpty()) {
            pile = new ItemStack(AstreDe.DE.get());
        }
        // An empty main hand receives the die; otherwise it goes to the inventory, and if that is
        // full it is dropped at the player.
        if (joueur.getMainHandItem().isEmpty()) {
            joueur.setItemInHand(InteractionHand.MAIN_HAND, pile);
        } else if (!joueur.getInventory().add(pile)) {
            joueur.drop(pile, false);
        }
        discard();
    }

    private void degager() {
        // The box shrunk by 0.06 on each side ignores touching contact; only real overlap with a
        // collision triggers the escape.
        AABB serre = getBoundingBox().inflate(-0.06D);
        if (serre.getXsize() <= 0.0D || level().noCollision(this, serre)) {
            return;
        }

        BlockPos ici = blockPosition();
        // Neighbours are tried in Direction.values() order (DOWN, UP, NORTH, SOUTH, WEST, EAST);
        // the first without a collision shape is used, and if none is free the die stays put.
        for (Direction sens : Direction.values()) {
            BlockPos voisin = ici.relative(sens);
            if (!level().getBlockState(voisin).getCollisionShape(level(), voisin).isEmpty()) {
                continue;
            }
            // Moving down puts it 0.05 above that block's floor and forces a downward speed of at
            // least 0.20; other moves go 0.20 above the floor.
            double y = sens == Direction.DOWN
                    ? voisin.getY() + 0.05D
                    : voisin.getY() + 0.20D;
            setPos(voisin.getX() + 0.5D, y, voisin.getZ() + 0.5D);
            if (sens == Direction.DOWN) {
                Vec3 v = getDeltaMovement();
                setDeltaMovement(v.x, -Math.max(0.20D, Math.abs(v.y)), v.z);
            }
            return;
        }
    }

    @Override
    protected boolean canHitEntity(Entity entite) {
        // During its immunity the last entity bounced off cannot be hit again.
        if (entite.getId() == ignore && tickCount < immunite) {
            return false;
        }
        return super.canHitEntity(entite);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Face", face());
        tag.putInt("Rebonds", rebonds());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        entityData.set(FACE, tag.getInt("Face"));
        entityData.set(REBONDS, tag.getInt("Rebonds"));
        // A landed die read back from save data is again left without gravity.
        if (posee()) {
            setNoGravity(true);
        }
    }
}
