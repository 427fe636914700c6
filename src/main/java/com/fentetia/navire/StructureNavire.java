package com.fentetia.navire;

import io.netty.buffer.Unpooled;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Les blocs d'un navire, rangés par leur position dans le repère du navire (le bloc de la
 * barre est à l'origine). Ce qui n'y figure pas est de l'air.
 */
public final class StructureNavire {

    /** Un bloc de la structure, vu lors d'un parcours. */
    @FunctionalInterface
    public interface Visiteur {
        void voir(int x, int y, int z, BlockState etat);
    }

    private final Map<BlockPos, BlockState> blocs = new LinkedHashMap<>();

    /** L'état au point donné du repère du navire ; de l'air hors de la coque. */
    public BlockState bloc(BlockPos offset) {
        BlockState etat = blocs.get(offset);
        return etat == null ? Blocks.AIR.defaultBlockState() : etat;
    }

    /** Pose un état ; de l'air retire le bloc. */
    public void poser(BlockPos offset, BlockState etat) {
        if (etat.isAir()) {
            blocs.remove(offset);
        } else {
            blocs.put(offset.immutable(), etat);
        }
    }

    public void parcourir(Visiteur visiteur) {
        for (Map.Entry<BlockPos, BlockState> entree : blocs.entrySet()) {
            BlockPos pos = entree.getKey();
            visiteur.voir(pos.getX(), pos.getY(), pos.getZ(), entree.getValue());
        }
    }

    public Set<BlockPos> positions() {
        return Collections.unmodifiableSet(blocs.keySet());
    }

    public int taille() {
        return blocs.size();
    }

    public boolean estVide() {
        return blocs.isEmpty();
    }

    // --- persistance : états nommés, pour survivre à un autre jeu d'identifiants

    public ListTag versNbt() {
        ListTag liste = new ListTag();
        for (Map.Entry<BlockPos, BlockState> entree : blocs.entrySet()) {
            CompoundTag ligne = new CompoundTag();
            ligne.putLong("pos", entree.getKey().asLong());
            ligne.put("etat", NbtUtils.writeBlockState(entree.getValue()));
            liste.add(ligne);
        }
        return liste;
    }

    public static StructureNavire depuisNbt(ListTag liste) {
        StructureNavire structure = new StructureNavire();
        for (int i = 0; i < liste.size(); i++) {
            CompoundTag ligne = liste.getCompound(i);
            structure.poser(BlockPos.of(ligne.getLong("pos")),
                    NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), ligne.getCompound("etat")));
        }
        return structure;
    }

    // --- réseau : identifiants d'états, partagés par le serveur et ses clients

    public byte[] versOctets() {
        FriendlyByteBuf tampon = new FriendlyByteBuf(Unpooled.buffer());
        tampon.writeVarInt(blocs.size());
        for (Map.Entry<BlockPos, BlockState> entree : blocs.entrySet()) {
            tampon.writeLong(entree.getKey().asLong());
            tampon.writeVarInt(Block.getId(entree.getValue()));
        }
        byte[] octets = new byte[tampon.readableBytes()];
        tampon.readBytes(octets);
        return octets;
    }

    public static StructureNavire depuisOctets(byte[] octets) {
        FriendlyByteBuf tampon = new FriendlyByteBuf(Unpooled.wrappedBuffer(octets));
        StructureNavire structure = new StructureNavire();
        int nombre = tampon.readVarInt();
        for (int i = 0; i < nombre; i++) {
            BlockPos pos = BlockPos.of(tampon.readLong());
            structure.poser(pos, Block.stateById(tampon.readVarInt()));
        }
        return structure;
    }
}
