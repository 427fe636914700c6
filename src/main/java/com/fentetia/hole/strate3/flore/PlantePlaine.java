package com.fentetia.hole.strate3.flore;

import com.mojang.serialization.MapCodec;
import com.fentetia.hole.strate3.Strate3;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Plante basse de prairie, posée uniquement sur un sol de plaine.
 */
public class PlantePlaine extends BushBlock {

    /**
     * Decoded blocks get a 13-pixel height, whatever height the registered instance was built
     * with.
     */
    public static final MapCodec<PlantePlaine> CODEC = simpleCodec(props -> new PlantePlaine(props, 13.0));

    private final VoxelShape forme;

    /**
     * @param hauteur hauteur de la forme en pixels
     */
    public PlantePlaine(BlockBehaviour.Properties props, double hauteur) {
        super(props);
        // 10 pixels wide and centred; hauteur 13 gives a shape 13/16 of a block high.
        this.forme = Block.box(3.0, 0.0, 3.0, 13.0, hauteur, 13.0);
    }

    @Override
    protected MapCodec<? extends BushBlock> codec() {
        return CODEC;
    }

    /** Sol de plaine accepté, partagé avec les autres plantes de la strate. */
    public static boolean sol(BlockState etat) {
        // Any block in the vanilla dirt tag also counts, besides the four stratum blocks.
        return etat.is(Strate3.HERBE.get()) || etat.is(Strate3.TERRE.get())
                || etat.is(Strate3.SABLE.get()) || etat.is(Strate3.LIMON.get())
                || etat.is(BlockTags.DIRT);
    }

    @Override
    protected boolean mayPlaceOn(BlockState etat, BlockGetter niveau, BlockPos pos) {
        return sol(etat);
    }

    @Override
    protected VoxelShape getShape(
            BlockState etat, BlockGetter niveau, BlockPos pos, CollisionContext contexte) {
        // La forme suit le décalage aléatoire du bloc.
        Vec3 decalage = etat.getOffset(niveau, pos);
        // getOffset is zero unless the block's properties set an offset type.
        return forme.move(decalage.x, decalage.y, decalage.z);
    }
}
