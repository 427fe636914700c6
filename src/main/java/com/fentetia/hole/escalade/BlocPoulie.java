package com.fentetia.hole.escalade;

import com.mojang.serialization.MapCodec;
import com.fentetia.hole.corde.Ancrage;
import com.fentetia.hole.corde.BlocPiton;
import com.fentetia.hole.corde.Cordes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Poulie : ancrage dont la capacite depend du rang ({@link Levage#POULIE_CORPS}).
 * Posee en appui dans sa direction, ou suspendue sous un porteur ou une face pleine.
 */
public class BlocPoulie extends BlocAncrageB {

    /**
     * The codec is built once and shared by every instance.
     */
    public static final MapCodec<BlocPoulie> CODEC = simpleCodec(BlocPoulie::new);

    /** Suspendue sous le bloc du dessus. */
    public static final BooleanProperty SUSPENDUE = BooleanProperty.create("suspendue");

    public BlocPoulie(BlockBehaviour.Properties proprietes) {
        super(proprietes);
        registerDefaultState(defaultBlockState().setValue(SUSPENDUE, false));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> constructeur) {
        super.createBlockStateDefinition(constructeur);
        constructeur.add(SUSPENDUE);
    }

    @Override
    public int famille() {
        return 4;
    }

    @Override
    public ItemStack objet(int rang) {
        // rang is clamped to 0..3 before the lookup: -1 gives the first pulley item and 5 gives
        // the fourth.
        return new ItemStack(Levage.POULIES.get(Math.max(0, Math.min(3, rang))).get());
    }

    @Override
    public int capacite(BlockState etat) {
        // Capacity looks up POULIE_CORPS with the RANG state value.
        return Levage.POULIE_CORPS[etat.getValue(RANG)];
    }

    /** Porteur d'une poulie suspendue : piton, ancrage autre qu'une poulie, ou ancre de corde. */
    public static boolean porteur(BlockState etat) {
        // Other pulleys are left out, so a pulley cannot hang under another pulley.
        return (etat.getBlock() instanceof BlocPiton)
                || (etat.getBlock() instanceof BlocAncrageB && !(etat.getBlock() instanceof BlocPoulie))
                || etat.is(Cordes.ANCRE.get());
    }

    @Override
    public boolean tient(LevelReader lecture, BlockPos pos, BlockState etat) {
        if (etat.getValue(SUSPENDUE)) {
            // suspendue : tient sous un porteur ou sous une face pleine
            BlockState dessus = lecture.getBlockState(pos.above());
            // The pulley holds under either a carrier block or any block whose bottom face is
            // sturdy.
            return porteur(dessus) || dessus.isFaceSturdy(lecture, pos.above(), Direction.DOWN);
        }
        // posee : appui dans la direction FACING
        return Ancrage.appui(lecture, pos, etat.getValue(FACING));
    }

    @Override
    protected VoxelShape forme(BlockState etat) {
        // The suspended shape is a 6x6 px column from y 3 up to the top face, where it meets the
        // block above.
        if (etat.getValue(SUSPENDUE)) {
            // colonne centree montant jusqu'au bloc du dessus
            return Block.box(5, 3, 5, 11, 16, 11);
        }
        // posee : forme orientee selon FACING
        return forme(etat.getValue(FACING), 4, 3, 0, 12, 15, 11);
    }

    @Override
    public int longueur(BlockState etat) {
        // Rope length is the same for every state and rang.
        return 32;
    }
}
