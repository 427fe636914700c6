package com.fentetia.hole.strate14;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Le PRE-ESTRAN : le tick aleatoire l'epand sur la terre voisine non couverte
 * et le fait redevenir terre des qu'il a un toit.
 */
public class PreEstran extends Block {

    public static final MapCodec<PreEstran> CODEC = simpleCodec(PreEstran::new);

    public PreEstran(BlockBehaviour.Properties p) {
        super(p);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    /** Couvert : le bloc au-dessus a une face inferieure pleine et occultante. */
    static boolean couvert(ServerLevel w, BlockPos pos) {
        BlockState dessus = w.getBlockState(pos.above());
        // Both checks are needed. A block with a sturdy bottom face that does not occlude does not
        // count as a roof.
        return dessus.isFaceSturdy(w, pos.above(), Direction.DOWN) && dessus.canOcclude();
    }

    @Override
    protected void randomTick(BlockState etat, ServerLevel w, BlockPos pos, RandomSource r) {
        /* Toit pose dessus : le substrat redevient terre nue. */
        if (couvert(w, pos)) {
            w.setBlockAndUpdate(pos, Strate14.TERRE.get().defaultBlockState());
            return;
        }
        /* Une fois sur quatre, gagne un bloc de terre voisin charge et non couvert. */
        if (r.nextInt(4) != 0) return;
        // Offsets of -1..1 on each axis pick one of 27 cells, including the block itself, which is
        // not TERRE, so nothing happens then. isLoaded keeps the spread from reading unloaded
        // chunks.
        BlockPos voisin = pos.offset(r.nextInt(3) - 1, r.nextInt(3) - 1, r.nextInt(3) - 1);
        if (w.isLoaded(voisin) && w.getBlockState(voisin).is(Strate14.TERRE.get()) && !couvert(w, voisin))
            w.setBlockAndUpdate(voisin, defaultBlockState());
    }
}
