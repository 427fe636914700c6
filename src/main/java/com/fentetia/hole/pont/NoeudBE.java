/*
 * Block entity of a node. It stores its bridge id, its index in that bridge, rouille, cire and a
 * compound snapshot of the bridge, which is decoded lazily into vue. maj replaces the snapshot,
 * marks the entity changed and, on the server, sends a block update. Clients receive the full
 * saved data through getUpdateTag and getUpdatePacket. On server load, onLoad hands the node to
 * ActionsPont.verifierNoeud.
 */
package com.fentetia.hole.pont;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * État porté par le bloc de nœud : son pont, son index et un instantané du pont
 * envoyé au client.
 */
public class NoeudBE extends BlockEntity {
    /**
     * Both fields stay at -1 until regler sets them.
     */
    public int pont = -1;
    public int index = -1;
    public int rouille;
    public long cire;
    private CompoundTag instantane = new CompoundTag();
    /**
     * This is a decoded cache of instantane. Every path that changes the snapshot resets it to
     * null.
     */
    private Pont vue;

    public NoeudBE(BlockPos position, BlockState etat) {
        super(Ponts.NOEUD_BE.get(), position, etat);
    }

    public void regler(int idPont, int index, Pont pont) {
        this.pont = idPont;
        this.index = index;
        maj(pont);
    }

    public void maj(Pont pont) {
        // A null bridge leaves an empty snapshot, so vue() returns null afterwards.
        instantane = pont == null ? new CompoundTag() : pont.ecrire(false);
        vue = null;
        setChanged();
        // sendBlockUpdated makes the server send getUpdatePacket to clients watching this block.
        if (level != null && !level.isClientSide) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    /** Rafraîchit l'instantané sans marquer le bloc ni envoyer de mise à jour. */
    public void majSilencieuse(Pont pont) {
        // Unlike maj, this requires a non-null bridge.
        instantane = pont.ecrire(false);
        vue = null;
    }

    public Pont vue() {
        // The snapshot is decoded only when it holds an "id", and only once until the next reset;
        // otherwise this returns null.
        if (vue == null && instantane.contains("id")) vue = Pont.lire(instantane);
        return vue;
    }

    @Override
    protected void saveAdditional(CompoundTag etiquette, HolderLookup.Provider acces) {
        super.saveAdditional(etiquette, acces);
        etiquette.putInt("pont", pont);
        etiquette.putInt("index", index);
        etiquette.put("instantane", instantane);
        etiquette.putInt("rouille", rouille);
        etiquette.putLong("cire", cire);
    }

    @Override
    protected void loadAdditional(CompoundTag etiquette, HolderLookup.Provider acces) {
        super.loadAdditional(etiquette, acces);
        pont = etiquette.getInt("pont");
        index = etiquette.getInt("index");
        instantane = etiquette.getCompound("instantane");
        rouille = etiquette.getInt("rouille");
        cire = etiquette.getLong("cire");
        vue = null;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider acces) {
        CompoundTag etiquette = new CompoundTag();
        // The update tag reuses saveAdditional, so the client gets the snapshot, rouille and cire
        // as well.
        saveAdditional(etiquette, acces);
        return etiquette;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Au chargement, vérifie que le nœud est toujours cohérent avec son pont.
        if (level instanceof ServerLevel serveur) ActionsPont.verifierNoeud(serveur, worldPosition, this);
    }
}
