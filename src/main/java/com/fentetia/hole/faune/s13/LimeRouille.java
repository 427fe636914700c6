/*
 * Turns a clicked rusted block back into bare rock, drops one rust dust item just above it, and
 * wears the held file by one point when a player used it. Clicks on any other block pass. The
 * block change, sound, drop and wear happen only on the server, while both sides return the same
 * success result.
 */
package com.fentetia.hole.faune.s13;

import com.fentetia.hole.strate13.Strate13;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * LIME DE ROUILLE : utilisée sur une roche ROUILLÉE, elle la rend à la roche nue et
 * en tire une poussière de rouille, au prix d'un point d'usure.
 */
public class LimeRouille extends Item {

    public static final int USAGES = 32;

    public LimeRouille(Properties props) {
        super(props);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        // Returning PASS on any other block leaves the click free for other interactions, so
        // nothing is changed or worn there.
        if (!level.getBlockState(pos).is(Strate13.ROUILLEE.get())) return InteractionResult.PASS;
        if (level instanceof ServerLevel serveur) {
            serveur.setBlockAndUpdate(pos, Strate13.ROCHE.get().defaultBlockState());
            serveur.playSound(null, pos, SoundEvents.GRINDSTONE_USE, SoundSource.BLOCKS, 0.8f, 1.6f);
            // The dust is spawned 1.1 blocks up, above the top face of the block just restored
            // rather than inside it.
            ItemEntity tas = new ItemEntity(serveur,
                    pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5,
                    new ItemStack(FauneS13.POUSSIERE_ROUILLE.get()));
            serveur.addFreshEntity(tas);
            // Wear needs a player because hurtAndBreak takes the holder; with no player the block
            // still changes and the dust still drops.
            if (ctx.getPlayer() != null) {
                // The slot follows the hand used, so an off-hand file is worn and broken in the
                // off-hand slot.
                ctx.getItemInHand().hurtAndBreak(1, ctx.getPlayer(),
                        ctx.getHand() == InteractionHand.MAIN_HAND
                                ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
            }
        }
        // sidedSuccess gives the swing on the client and a consumed result on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip,
                                TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.fentetia_hole.lime_rouille")
                .withStyle(ChatFormatting.GRAY));
    }
}
