/*
 * Whistle item: each use plays a flute note, then on the server passes the player and the item's
 * rank to Reperes.siffler and fires the "sifflet" achievement before a cooldown is set. The
 * tooltip shows the range that Lumieres.PORTEE_SIFFLET holds for that rank.
 */
package com.fentetia.hole.escalade;

import com.fentetia.hole.succes.Succes;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** Le sifflet : signale les repères alentour, selon la portée du rang. */
public class ObjetSifflet extends ObjetEscalade {

    public ObjetSifflet(Properties p, int rang) { super(p, rang); }

    @Override
    public String famille() { return "hole_sifflet"; }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand main) {
        ItemStack sifflet = player.getItemInHand(main);
        // With a null player, the server sends the note to every nearby client, the user included,
        // while the client-side call plays nothing, so the note is heard once.
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.NOTE_BLOCK_FLUTE.value(), SoundSource.PLAYERS, 1.0F, 1.4F);
        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            Reperes.siffler(sp, rang);
            Succes.declencher(sp, "sifflet");
        }
        // The cooldown is set on both sides, so the client greys the item out at once without
        // waiting for the server.
        player.getCooldowns().addCooldown(this, Lumieres.REPOS_SIFFLET);
        return InteractionResultHolder.sidedSuccess(sifflet, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.translatable("tooltip.fentetia_hole.sifflet.portee",
                Lumieres.PORTEE_SIFFLET[rang]).withStyle(ChatFormatting.BLUE));
        super.appendHoverText(stack, ctx, lines, flag);
    }
}
