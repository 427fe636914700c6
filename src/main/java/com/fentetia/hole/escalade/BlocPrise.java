/*
 * Defines a climbing hold that behaves as a ladder, with a visual variant from 0 to 3 fixed at
 * placement. The variant comes from a hash of the placement position, so the same spot always gets
 * the same look. A player placing a hold directly above two other holds triggers the "prises"
 * achievement.
 */
package com.fentetia.hole.escalade;

import com.mojang.serialization.MapCodec;
import com.fentetia.hole.succes.Succes;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Prise d'escalade : se grimpe comme une echelle.
 */
public class BlocPrise extends LadderBlock {

    /** variante visuelle, fixee a la pose d'apres la position */
    public static final IntegerProperty VARIANTE = IntegerProperty.create("variante", 0, 3);

    /** rang de la prise */
    public final int rang;

    public BlocPrise(BlockBehaviour.Properties proprietes, int rang) {
        super(proprietes);
        this.rang = rang;
        registerDefaultState(defaultBlockState().setValue(VARIANTE, 0));
    }

    @Override
    public MapCodec<LadderBlock> codec() {
        // Blocks rebuilt through this codec always get rank 0.
        return simpleCodec(p -> new BlocPrise(p, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> constructeur) {
        super.createBlockStateDefinition(constructeur);
        constructeur.add(VARIANTE);
    }

    /** variante tiree des 2 bits hauts d'un hachage de la position */
    public static int variante(BlockPos pos) {
        // Multiplies the packed position by a fixed constant, then keeps bits 61 and 62 of the
        // product, which gives 0 to 3 to fit VARIANTE. For example, position 0, 0, 0 packs to 0
        // and gets variant 0.
        long h = pos.asLong() * -7046029254386353131L;
        return (int) ((h >>> 61) & 3L);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext contexte) {
        BlockState etat = super.getStateForPlacement(contexte);
        // A null state from the ladder logic means there is no face to hang on, and returning it
        // refuses the placement.
        if (etat == null) {
            return null;
        }
        return etat.setValue(VARIANTE, variante(contexte.getClickedPos()));
    }

    @Override
    public void setPlacedBy(Level niveau, BlockPos pos, BlockState etat, LivingEntity entite, ItemStack pile) {
        // succes : un joueur pose une prise au-dessus de deux autres
        if (entite instanceof ServerPlayer joueur
                && niveau.getBlockState(pos.below()).getBlock() instanceof BlocPrise
                && niveau.getBlockState(pos.below(2)).getBlock() instanceof BlocPrise) {
            Succes.declencher(joueur, "prises");
        }
    }

    static boolean joueur(Object o) {
        // False for null, as instanceof always is.
        return o instanceof Player;
    }
}
