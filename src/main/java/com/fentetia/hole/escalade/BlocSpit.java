package com.fentetia.hole.escalade;

import com.mojang.serialization.MapCodec;
import com.fentetia.hole.corde.Ancrage;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * <b>Spit.</b> Ancrage planté dans la roche, qui ne se retire pas à la main. Cassé à la
 * <b>pioche</b> (hors créatif), il rend une <b>pépite de fer</b>. Dès le rang 2, il se pose
 * <b>sans fracturer</b> la roche.
 */
public class BlocSpit extends BlocAncrageB {
    public static final MapCodec<BlocSpit> CODEC = simpleCodec(BlocSpit::new);

    /** Pépites de fer rendues par les spits cassés à la pioche. */
    public static int pepites = 0;

    public BlocSpit(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public int famille() {
        return 2;
    }

    @Override
    public int capacite(BlockState etat) {
        // Capacity is 4 at every rang.
        return 4;
    }

    @Override
    public boolean retirable() {
        // Ne se retire pas à la main : on le casse à la pioche.
        return false;
    }

    @Override
    public boolean sansFracture(BlockState etat) {
        // Sets without fracturing from rang 2.
        return etat.getValue(RANG) >= 2;
    }

    @Override
    public boolean tient(LevelReader level, BlockPos pos, BlockState etat) {
        BlockPos m = pos.relative(etat.getValue(FACING));
        // Same support rule as the relais: the faced block is not air and Ancrage.appui agrees.
        return !level.getBlockState(m).isAir() && Ancrage.appui(level, pos, etat.getValue(FACING));
    }

    @Override
    protected VoxelShape forme(BlockState etat) {
        return forme(etat.getValue(FACING), 5, 3, 0, 11, 13, 3);
    }

    /** À la <b>pioche</b>, hors créatif : le spit cassé rend une pépite de fer. */
    @Override
    public void playerDestroy(Level level, Player joueur, BlockPos pos, BlockState etat,
                              @Nullable BlockEntity be, ItemStack outil) {
        // The normal destruction and drops run first; the nugget is added on top.
        super.playerDestroy(level, joueur, pos, etat, be, outil);
        // Server only, with a pickaxe-tagged tool, outside creative. pepites is static, so one
        // count is shared by every spit in every level.
        if (!level.isClientSide && outil.is(ItemTags.PICKAXES) && !joueur.getAbilities().instabuild) {
            pepites++;
            // Spawns at the centre of the broken block.
            level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5,
                    pos.getZ() + 0.5, new ItemStack(Items.IRON_NUGGET)));
        }
    }
}
