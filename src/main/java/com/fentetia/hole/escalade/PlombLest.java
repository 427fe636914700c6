/*
 * Probe entity that ignores physics and is moved only on the server. lancer places it at a start
 * height, works out a per-tick drop toward a target height, and records the launcher and a
 * message. Each tick lowers it until it reaches the target. There, arriver counts the arrival,
 * stores the message in the static fields and sends it to the launcher; the probe then lingers 30
 * ticks before being discarded. Origin, rank and start height are synced entity data, so clients
 * can read them.
 */
package com.fentetia.hole.escalade;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Sonde lestée. Pas de physique : elle descend de {@code vitesse} par tick jusqu'au fond, puis disparaît
 * après 30 ticks.
 */
public class PlombLest extends Entity {

    static final EntityDataAccessor<BlockPos> ORIGINE = SynchedEntityData.defineId(PlombLest.class,
            EntityDataSerializers.BLOCK_POS);
    static final EntityDataAccessor<Integer> RANG = SynchedEntityData.defineId(PlombLest.class,
            EntityDataSerializers.INT);
    static final EntityDataAccessor<Float> HAUT = SynchedEntityData.defineId(PlombLest.class,
            EntityDataSerializers.FLOAT);

    /**
     * These hold the target height, the drop per tick, and the linger countdown, where -1 means
     * the probe is still descending.
     */
    double cible;
    double vitesse;
    int reste = -1;
    @Nullable
    UUID lanceur;
    @Nullable
    Component message;

    /** Nombre de sondes arrivées au fond, et le message de la dernière. */
    public static int sondes;
    @Nullable
    public static Component dernier;

    public PlombLest(EntityType<? extends PlombLest> e, Level l) {
        super(e, l);
        this.noPhysics = true;
    }

    /** Lance la sonde : descend de {@code haut} vers {@code fond} en {@code ticks} ticks. */
    public static PlombLest lancer(ServerLevel niveau, double x, double haut, double z, double fond,
                                   int ticks, int rang, @Nullable Player joueur, Component message) {
        PlombLest s = new PlombLest(Levage.PLOMB.get(), niveau);
        s.setPos(x, haut, z);
        s.cible = fond;
        // Example: going from 64 down to 10 in 40 ticks gives 1.35 per tick. A tick count below 1
        // counts as 1, and a drop under 0.05 per tick, including a start below the target, is
        // raised to 0.05.
        s.vitesse = Math.max(0.05, (haut - fond) / Math.max(1, ticks));
        s.lanceur = joueur == null ? null : joueur.getUUID();
        s.message = message;
        s.entityData.set(ORIGINE, BlockPos.containing(x, haut, z));
        s.entityData.set(RANG, rang);
        s.entityData.set(HAUT, (float) haut);
        niveau.addFreshEntity(s);
        return s;
    }

    public BlockPos origine() {
        return entityData.get(ORIGINE);
    }

    public int rang() {
        return entityData.get(RANG);
    }

    public float haut() {
        return entityData.get(HAUT);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        b.define(ORIGINE, BlockPos.ZERO);
        b.define(RANG, 0);
        b.define(HAUT, 0F);
    }

    @Override
    public void tick() {
        super.tick();
        // Clients never move the probe; they show the positions the server sends.
        if (level().isClientSide) {
            return;
        }
        if (reste < 0) {
            double y = getY() - vitesse;
            if (y <= cible) {
                // The height is clamped to the target. arriver runs before setPos, so its sound
                // plays at the previous height.
                y = cible;
                arriver();
            }
            setPos(getX(), y, getZ());
        } else if (--reste <= 0) {
            discard();
        }
    }

    /** Touche le fond : le message est envoyé au lanceur. */
    public void arriver() {
        reste = 30;
        sondes++;
        dernier = message;
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.35F, 1.7F);
        // getPlayerByUUID looks in this level only, so a launcher who is elsewhere or offline gets
        // no message.
        Player j = lanceur == null ? null : level().getPlayerByUUID(lanceur);
        if (j != null && message != null) {
            j.displayClientMessage(message, false);
            level().playSound(null, j.getX(), j.getY(), j.getZ(),
                    SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.PLAYERS, 0.6F, 1.4F);
        }
    }

    /**
     * Neither save method reads or writes anything, so the target, speed, countdown, launcher and
     * message exist only in memory.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag c) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag c) {
    }
}
