package com.fentetia.hole.strate9;

import com.fentetia.hole.journal.GraveObjet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Bloc glyphe : son etat porte le mot, indice dans Strate9.GLYPHES.
 */
public class GlypheS9 extends Block {

    /**
     * The range is fixed from GLYPHES.size() when the class loads. Changing the list changes the
     * block states. IntegerProperty needs max > min, so at least two words are required.
     */
    public static final IntegerProperty MOT = IntegerProperty.create("mot", 0, Strate9.GLYPHES.size() - 1);

    public GlypheS9(BlockBehaviour.Properties p) {
        super(p);
        registerDefaultState(stateDefinition.any().setValue(MOT, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(MOT);
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader n, BlockPos p, BlockState e) {
        // Pick-block keeps the word on the item.
        return GraveObjet.avecMot(super.getCloneItemStack(n, p, e), MOT, e.getValue(MOT));
    }

    /** Construit l'etat portant ce mot ; exception si le mot n'est pas un glyphe. */
    public static BlockState de(String mot) {
        // indexOf returns the first match, so a duplicated word always maps to its first index.
        int i = Strate9.GLYPHES.indexOf(mot);
        if (i < 0)
            throw new IllegalArgumentException("glyphe absent : " + mot);
        return Strate9.GLYPHE.get().defaultBlockState().setValue(MOT, i);
    }

    /** Le mot du glyphe, ou null si l'etat n'est pas un glyphe. */
    public static String mot(BlockState e) {
        return e.getBlock() instanceof GlypheS9 ? Strate9.GLYPHES.get(e.getValue(MOT)) : null;
    }
}
