package com.fentetia.astrede;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Le support invisible sur lequel un joueur s'assoit, a une table ou sur un banc.
 *
 * Elle se detruit toute seule si le bloc disparait ou si le joueur descend, ce qui
 * libere la place dans la table.
 */
public class SiegeAstreDe extends Entity {

    /** Le passager doit-il etre rendu assis ? */
    private static final EntityDataAccessor<Boolean> ASSIS =
            SynchedEntityData.defineId(SiegeAstreDe.class, EntityDataSerializers.BOOLEAN);

    /** Le bloc tenu pour ancre : la table, ou le banc. */
    private BlockPos table = BlockPos.ZERO;
    /** Place du joueur dans la table, ou negative pour un banc. */
    private int place;

    /**
     * The seat stays where it is placed, so the seat itself has no collision.
     */
    public SiegeAstreDe(EntityType<? extends SiegeAstreDe> type, Level niveau) {
        super(type, niveau);
        noPhysics = true;
    }

    /**
     * Call this before the first tick; until then the anchor is BlockPos.ZERO and place 0, which
     * counts as a table seat.
     */
    public void preparer(BlockPos table, int place, boolean assis) {
        this.table = table;
        this.place = place;
        // The flag is synced data, so the client poses the rider to match.
        entityData.set(ASSIS, assis);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder donnees) {
        donnees.define(ASSIS, false);
    }

    /** Le bloc auquel ce siege est rattache. */
    public BlockPos ancre() {
        return table;
    }

    public int place() {
        return place;
    }

    /** Une partie est-elle deja lancee a la table de cette place ; jamais pour un banc. */
    public boolean partieEnCours() {
        // A negative place is a bench, which never belongs to a game.
        if (place < 0) {
            return false;
        }
        // This is false when the anchor no longer holds a table block entity.
        return level().getBlockEntity(table) instanceof TableAstreDeBlockEntity bloc && bloc.partie().commencee();
    }

    @Override
    public void tick() {
        super.tick();
        // Removal is decided on the server only; the client copy follows the discard.
        if (level().isClientSide) {
            return;
        }
        // The place sign picks the expected block: a bench for a negative place, a table
        // otherwise.
        boolean ancre = place < 0
                ? AstreDe.estBanc(level().getBlockState(table))
                : AstreDe.estTable(level().getBlockState(table));
        if (getPassengers().isEmpty() || !ancre) {
            // The table seat is freed before discard so that it does not stay taken; the seat
            // passes its own id.
            if (place >= 0 && level().getBlockEntity(table) instanceof TableAstreDeBlockEntity bloc) {
                bloc.liberer(place, getId());
            }
            discard();
        }
    }

    @Override
    public boolean shouldRiderSit() {
        return entityData.get(ASSIS);
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    /**
     * The seat cannot be targeted or shoved off its anchor.
     */
    @Override
    public boolean isPushable() {
        return false;
    }

    /**
     * The anchor and the place are saved, so that the table finds its reloaded seat again.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        table = BlockPos.of(tag.getLong("Table"));
        place = tag.getInt("Place");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putLong("Table", table.asLong());
        tag.putInt("Place", place);
    }
}
