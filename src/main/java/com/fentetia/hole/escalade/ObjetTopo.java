/*
 * Topo item that records positions on its own stack. Each server-side use appends four integers to
 * the POINTS component: the level's strate from Lumieres.strate, then the block x, y and z. This
 * stops once the count that Lumieres.POINTS_TOPO allows for the rank is reached. Both the
 * action-bar message and the tooltip divide the list length by four to get the number of points.
 */
package com.fentetia.hole.escalade;

import com.fentetia.hole.succes.Succes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** Le topo : note la strate et la position du joueur, jusqu'au maximum du rang. */
public class ObjetTopo extends ObjetEscalade {

    public ObjetTopo(Properties p, int rang) { super(p, rang); }

    @Override
    public String famille() { return "hole_topo"; }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand main) {
        ItemStack topo = player.getItemInHand(main);
        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            // A new list is filled and then set back on the stack, so the stored component is
            // replaced rather than edited in place.
            List<Integer> pts = new ArrayList<>(Lumieres.points(topo));
            int max = Lumieres.POINTS_TOPO[rang];
            // The list holds four integers per point, so with a maximum of 3 points it is full at
            // 12 entries.
            if (pts.size() >= max * 4) {
                sp.displayClientMessage(Component.translatable("message.fentetia_hole.topo.plein", max), true);
            } else {
                BlockPos pos = player.blockPosition();
                int strate = Lumieres.strate(level);
                pts.add(strate);
                pts.add(pos.getX());
                pts.add(pos.getY());
                pts.add(pos.getZ());
                topo.set(Lumieres.POINTS.get(), pts);
                sp.displayClientMessage(Component.translatable("message.fentetia_hole.topo.note",
                        pts.size() / 4, max), true);
                Succes.declencher(sp, "topo");
            }
        }
        return InteractionResultHolder.sidedSuccess(topo, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> lines, TooltipFlag flag) {
        int notees = Lumieres.points(stack).size() / 4;
        lines.add(Component.translatable("tooltip.fentetia_hole.topo.points",
                notees, Lumieres.POINTS_TOPO[rang]).withStyle(ChatFormatting.GRAY));
        super.appendHoverText(stack, ctx, lines, flag);
    }
}
