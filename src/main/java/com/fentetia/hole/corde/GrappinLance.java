/*
 * A thrown grappling hook that a player throws and that lives only until it settles. On the server
 * it ends in one of three ways. When it strikes a block, it asks Ancrage.accrocher to hang a rope
 * from the struck face, oriented horizontally toward the thrower. If that returns an anchor, it
 * triggers the grappin achievements for a player thrower and vanishes. If hooking fails, it hits
 * an entity, flies longer than VOL_MAX ticks, or falls more than 8 blocks below the build floor,
 * rendre drops one copy of its item, unless the thrower is a creative player, and removes it.
 */
package com.fentetia.hole.corde;

import com.fentetia.hole.succes.Succes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Le grappin en vol : il s'accroche au bloc touché, sinon il est rendu.
 */
public class GrappinLance extends ThrowableItemProjectile {

    /**
     * Used by the entity type registered as LANCE when the game creates the entity itself.
     */
    public GrappinLance(EntityType<? extends GrappinLance> type, Level level) {
        super(type, level);
    }

    /**
     * The thrower becomes the owner, which onHitBlock uses for the facing direction and rendre
     * uses for the creative check.
     */
    public GrappinLance(Level level, LivingEntity lanceur) {
        super(Cordes.LANCE.get(), lanceur, level);
    }

    @Override
    protected Item getDefaultItem() {
        return Cordes.GRAPPIN.get();
    }

    /**
     * Durée de vol maximale, en ticks ; au-delà, le grappin est rendu.
     */
    private static final int VOL_MAX = 80;

    @Override
    public void tick() {
        super.tick();
        // The isAlive test keeps a grappin already discarded by a hit during super.tick() from
        // being dropped a second time.
        if (!this.level().isClientSide && this.isAlive()
                && (this.tickCount > VOL_MAX || this.getY() < this.level().getMinBuildHeight() - 8)) {
            rendre();
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult resultat) {
        super.onHitBlock(resultat);
        // Skipped on the client, and for a grappin already removed earlier in the tick.
        if (!(this.level() instanceof ServerLevel level) || !this.isAlive()) {
            return;
        }
        Vec3 vitesse = this.getDeltaMovement();
        // Direction horizontale vers le lanceur, à défaut à rebours du vol.
        Entity tireur = this.getOwner();
        Vec3 versTireur = tireur != null
                ? tireur.position().subtract(this.position())
                : vitesse.reverse();
        // The y component is zeroed, so only a horizontal direction is sought; the vertical check
        // below still forces north as a fallback.
        Direction devant = Direction.getNearest(versTireur.x, 0.0D, versTireur.z);
        if (devant.getAxis().isVertical()) {
            devant = Direction.NORTH;
        }
        // The face that was struck is the face the rope is hooked on. The last argument is true
        // only when the thrown item is the horn grappin.
        BlockPos ancre = Ancrage.accrocher(level, resultat.getBlockPos(), resultat.getDirection(), devant, true,
                // Grappin à la corne.
                this.getItem().is(Cordes.GRAPPIN_CORNE.get()));
        if (ancre != null) {
            if (tireur instanceof ServerPlayer joueur) {
                Succes.declencher(joueur, "grappin");
                if (this.getItem().is(Cordes.GRAPPIN_CORNE.get())) {
                    Succes.declencher(joueur, "grappin_corne");
                }
            }
            // Accroché : la lance disparaît.
            this.discard();
        } else {
            rendre();
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult resultat) {
        super.onHitEntity(resultat);
        // Une entité touchée rend le grappin.
        if (!this.level().isClientSide) {
            rendre();
        }
    }

    /** Lâche le grappin sur place, sauf en créatif, et retire la lance. */
    private void rendre() {
        // The item drops when there is no player owner, or when that player is not in creative
        // mode.
        if (!(this.getOwner() instanceof Player joueur) || !joueur.getAbilities().instabuild) {
            this.spawnAtLocation(this.getItem().copyWithCount(1));
        }
        this.discard();
    }
}
