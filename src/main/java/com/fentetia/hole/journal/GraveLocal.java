/*
 * Engraved block for one strate. The strate is fixed per block instance, and the MOT state names
 * the word within that strate's order. Pick-block copies MOT onto the item so that a copy placed
 * again keeps the word.
 */
package com.fentetia.hole.journal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Bloc gravé d'une strate : sa propriété MOT désigne le mot inscrit, dans l'ordre propre à cette strate. */
public class GraveLocal extends Block {
    /**
     * The range ends at MAX_MOTS−1, which matches the wrap in CiseauGraveur, so its results always
     * fit.
     */
    public static final IntegerProperty MOT =
            IntegerProperty.create("mot", 0, Inscriptions.MAX_MOTS - 1);

    private final int strate;

    public GraveLocal(int strate, BlockBehaviour.Properties proprietes) {
        super(proprietes);
        this.strate = strate;
        registerDefaultState(stateDefinition.any().setValue(MOT, 0));
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader monde, BlockPos pos, BlockState etat) {
        // The plain item from super has its block-state component replaced by one holding only
        // this MOT.
        return GraveObjet.avecMot(super.getCloneItemStack(monde, pos, etat), MOT, etat.getValue(MOT));
    }

    public int strate() {
        return strate;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> constructeur) {
        constructeur.add(MOT);
    }
}
