package com.fentetia.hole.outils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractCandleBlock;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.RedStoneOreBlock;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.RedstoneTorchBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * La perche : un long bâton qui allume ou éteint à distance le bloc visé.
 */
public class Perche extends ObjetAide {

    /** Portée de la perche, en blocs. */
    public static final double PORTEE = 6.0;

    public Perche(Item.Properties props) {
        super(props);
    }

    /**
     * Vrai si un bloc peut s'allumer/s'éteindre à distance à la perche :
     *  - le bloc doit avoir la propriété {@link BlockStateProperties#LIT} ;
     *  - fours, lampes, torches et minerai de redstone sont exclus ;
     *  - feux de camp et bougies sont acceptés ;
     *  - les autres blocs ne sont acceptés que s'ils viennent du mod.
     */
    public static boolean allumable(BlockState etat) {
        // Without LIT there is nothing to toggle, and basculer later reads LIT directly, so this
        // check must come first.
        if (!etat.hasProperty(BlockStateProperties.LIT)) return false;
        var bloc = etat.getBlock();
        if (bloc instanceof AbstractFurnaceBlock) return false;
        if (bloc instanceof RedstoneLampBlock) return false;
        if (bloc instanceof RedstoneTorchBlock) return false;
        if (bloc instanceof RedStoneOreBlock) return false;
        // Campfires and candles are accepted whatever their namespace, so vanilla ones qualify
        // too.
        if (bloc instanceof CampfireBlock) return true;
        if (bloc instanceof AbstractCandleBlock) return true;
        // Périmètre : les blocs du mod (fentetia_hole).
        return "fentetia_hole".equals(BuiltInRegistries.BLOCK
                .getKey(etat.getBlock()).getNamespace());
    }

    /**
     * Allume ou éteint le bloc visé (côté serveur uniquement).
     * Retourne le code d'action :
     *   0 → rien (pas allumable, ou gorgé d'eau) ; -1 → éteint ; +1 → allumé.
     */
    public static int basculer(ServerLevel level, BlockPos pos, Player player) {
        BlockState etat = level.getBlockState(pos);
        // The check is repeated because this public method can be called with any position, not
        // only one already checked by use.
        if (!allumable(etat)) return 0;
        boolean lit = etat.getValue(BlockStateProperties.LIT);
        if (lit) {
            // Les bougies ont leur propre extinction vanilla.
            if (etat.getBlock() instanceof AbstractCandleBlock) {
                // The candle branch returns here, so the setBlock and sound below are never
                // applied to candles.
                AbstractCandleBlock.extinguish(
                        player, etat, level, pos);
                return -1;
            }
            // Un feu de camp passe par dowse avant de perdre LIT.
            if (etat.getBlock() instanceof CampfireBlock) {
                // dowse runs on the still-lit state, and execution then continues to the shared
                // setBlock that clears LIT.
                CampfireBlock.dowse(
                        player, level, pos, etat);
            }
            level.setBlock(pos, etat.setValue(BlockStateProperties.LIT, false),
                    Block.UPDATE_ALL_IMMEDIATE);
            level.playSound(null, pos, SoundEvents.FIRE_EXTINGUISH,
                    SoundSource.BLOCKS, 0.5F, 1.6F);
            return -1;
        }
        // Un bloc gorgé d'eau ne s'allume pas.
        if (etat.hasProperty(BlockStateProperties.WATERLOGGED)
                && etat.getValue(BlockStateProperties.WATERLOGGED)) return 0;
        level.setBlock(pos, etat.setValue(BlockStateProperties.LIT, true),
                Block.UPDATE_ALL_IMMEDIATE);
        level.playSound(null, pos, SoundEvents.FLINTANDSTEEL_USE,
                SoundSource.BLOCKS, 0.8F, 1.2F);
        return 1;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player joueur, InteractionHand hand) {
        ItemStack stack = joueur.getItemInHand(hand);

        // Rayon depuis les yeux jusqu'à PORTEE blocs dans la direction du regard.
        BlockHitResult hr = level.clip(new ClipContext(joueur.getEyePosition(),
                joueur.getEyePosition().add(joueur.getLookAngle().scale(PORTEE)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, joueur));
        // The same test runs on both sides, so the client also reports success while only the
        // server changes the block.
        if (hr.getType() == HitResult.Type.BLOCK && allumable(level.getBlockState(hr.getBlockPos()))) {
            // Seul l'allumage use la perche.
            if (level instanceof ServerLevel serverLevel
                    && basculer(serverLevel, hr.getBlockPos(), joueur) == 1) {
                stack.hurtAndBreak(1, joueur, LivingEntity.getSlotForHand(hand));
            }
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }
        // Pass when nothing is hit or the block does not qualify, so other handlers can react.
        return InteractionResultHolder.pass(stack);
    }
}
