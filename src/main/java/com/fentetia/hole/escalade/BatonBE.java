package com.fentetia.hole.escalade;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Compte à rebours du bâton lumineux : le bloc disparaît quand il arrive à zéro,
 * et éclaire d'ici là selon son rang.
 */
public class BatonBE extends BlockEntity {

    public int reste; // ticks avant l'extinction

    public int rang; // rang d'origine, repris de l'état du bloc

    public BatonBE(BlockPos p, BlockState s) {
        super(Lumieres.BATON_BE.get(), p, s);
        // Stays 0 when the state has no RANG property, until loadAdditional sets it.
        if (s.hasProperty(BlocBatonLumineux.RANG)) rang = s.getValue(BlocBatonLumineux.RANG);
    }

    public void tic() {
        if (level == null || level.isClientSide) return;
        // Decremented before the test, so a stored reste of 0 or 1 removes the block on the next
        // server tick. Flag 3 updates neighbours and clients.
        if (--reste <= 0) {
            level.setBlock(worldPosition, Blocks.AIR.defaultBlockState(), 3);
            return;
        }
        if (level instanceof ServerLevel n) {
            // rang de l'état du bloc, sinon le rang mémorisé ; borné à la table de lumière
            int r = getBlockState().hasProperty(BlocBatonLumineux.RANG)
                    ? getBlockState().getValue(BlocBatonLumineux.RANG) : rang;
            // Clamp so a rang outside the table, for example one read from a save, never indexes
            // LUM_BATON out of bounds.
            r = Math.max(0, Math.min(Lumieres.LUM_BATON.length - 1, r));
            LumierePortee.eclairer(n, worldPosition, Lumieres.LUM_BATON[r]);
        }
        // Marks the entity dirty so the lowered reste is saved.
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag t, HolderLookup.Provider r) {
        super.saveAdditional(t, r);
        t.putInt("Reste", reste);
        t.putInt("Rang", rang);
    }

    @Override
    protected void loadAdditional(CompoundTag t, HolderLookup.Provider r) {
        super.loadAdditional(t, r);
        reste = t.getInt("Reste");
        rang = t.getInt("Rang");
    }
}
