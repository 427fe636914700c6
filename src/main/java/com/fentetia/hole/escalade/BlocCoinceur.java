package com.fentetia.hole.escalade;

import com.mojang.serialization.MapCodec;
import com.fentetia.hole.strate12.Acide;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Coinceur : ancrage qui tient sur une face solide, ou dans un bloc mou des le rang 1. */
public class BlocCoinceur extends BlocAncrageB {

    public static final net.minecraft.world.level.block.state.properties.BooleanProperty HAUT =
            net.minecraft.world.level.block.state.properties.BooleanProperty.create("haut");
    /** Compteur de coinceurs dissous par l'acide. */
    public static int dissous = 0;

    public BlocCoinceur(Properties props) {
        super(props);
        // Starting from defaultBlockState() keeps the defaults already set by the parent and only
        // adds HAUT.
        registerDefaultState(defaultBlockState().setValue(HAUT, true));
    }

    @Override protected MapCodec<? extends Block> codec() { return CODEC; }
    public static final MapCodec<BlocCoinceur> CODEC = simpleCodec(BlocCoinceur::new);

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) { super.createBlockStateDefinition(b); b.add(HAUT); }

    @Override public int famille() { return 1; }
    /** Rang 2 et plus : capacite 3. */
    @Override public int capacite(BlockState st) { return st.getValue(RANG) >= 2 ? 3 : 1; }

    @Override
    public boolean tient(LevelReader lvl, BlockPos pos, BlockState st) {
        // FACING points from the anchor toward the wall it grips.
        BlockPos mur = pos.relative(st.getValue(FACING));
        BlockState sur = lvl.getBlockState(mur);
        // Air never holds, even for a rank that accepts soft blocks.
        if (sur.isAir()) return false;
        if (sur.isFaceSturdy(lvl, mur, st.getValue(FACING).getOpposite())) return true; // prise sur face solide
        return st.getValue(RANG) >= 1
                && Ancrages.mou(sur); // rang 1 et plus : coince dans un bloc mou
    }

    @Override
    protected VoxelShape forme(BlockState st) {
        // HAUT : forme remontee jusqu'au haut du bloc ; sinon posee en bas.
        return st.getValue(HAUT)
                ? forme(st.getValue(FACING), 5, 3, 0, 11, 16, 4)
                : forme(st.getValue(FACING), 5, 0, 0, 11, 12, 4);
    }

    /** Rongement : un coinceur de rang inferieur a 3 au contact d'un fluide acide est dissous et rend son butin. */
    @Override
    protected void randomTick(BlockState etat, net.minecraft.server.level.ServerLevel level, BlockPos pos, net.minecraft.util.RandomSource random) {
        ronger(level, pos);
    }

    public static boolean ronger(net.minecraft.server.level.ServerLevel level, BlockPos pos) {
        BlockState etat = level.getBlockState(pos);
        // The state is read again here because this is also called statically. Another block, or
        // rank 3 and above, is left alone.
        if (!(etat.getBlock() instanceof BlocCoinceur) || etat.getValue(RANG) >= 3) return false;
        for (net.minecraft.core.Direction d : net.minecraft.core.Direction.values()) {
            // All six neighbours are checked, and the first acid fluid found triggers the
            // dissolution.
            if (Acide.acide(
                    level.getFluidState(pos.relative(d)))) {
                // lire le butin avant de casser le bloc
                java.util.List<ItemStack> drops = ((BlocCoinceur) etat.getBlock()).butin(etat, false);
                // silence is true only during the removal and is reset in finally even if
                // removeBlock throws.
                silence = true;
                try { level.removeBlock(pos, false); } finally { silence = false; }
                // The drops are handed over with no player.
                donner(level, pos, null, drops);
                level.playSound(null, pos, net.minecraft.sounds.SoundEvents.LAVA_EXTINGUISH,
                        net.minecraft.sounds.SoundSource.BLOCKS, 0.6f, 1.4f);
                // A single static counter, shared by every level.
                dissous++;
                return true;
            }
        }
        return false;
    }
}
