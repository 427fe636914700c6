package com.fentetia.hole.details;

import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Un écrit gravé laissé dans une strate 3..13 : sa propriété MOT désigne le mot, indice dans
 * {@link DonneesLaisses#ecrits(int)} de sa strate (comme {@code journal.GraveLocal}).
 */
public class BlocEcrit extends HorizontalDirectionalBlock {

    /** Assez d'indices pour la plus longue liste d'écrits des strates 3..13. */
    public static final IntegerProperty MOT = IntegerProperty.create("mot", 0,
            Math.max(1, IntStream.rangeClosed(3, 13).map(s -> DonneesLaisses.ecrits(s).size()).max().orElse(1)) - 1);

    private final int strate;

    public BlocEcrit(int strate, BlockBehaviour.Properties props) {
        super(props);
        this.strate = strate;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(MOT, 0));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return simpleCodec(p -> new BlocEcrit(strate, p));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(FACING, MOT);
    }

    /** Le mot gravé, « #indice » hors de la liste de la strate. */
    public String nom(BlockState state) {
        List<String> l = DonneesLaisses.ecrits(strate);
        int i = state.getValue(MOT);
        return i < l.size() ? l.get(i) : "#" + i;
    }
}
