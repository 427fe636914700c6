/*
 * Places a BlocRechaud like any block item and fires the rechaud achievement for the player who
 * placed it; rang only changes the tooltip key and colour.
 */
package com.fentetia.hole.escalade;

import com.fentetia.hole.succes.Succes;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Le réchaud : objet qui pose un BlocRechaud ; la pose déclenche le succès
 * « rechaud ».
 */
public class ObjetRechaud extends BlockItem implements Famille {

    public final int rang;

    public ObjetRechaud(BlocRechaud bloc, Properties props, int rang) {
        super(bloc, props);
        this.rang = rang;
    }

    @Override
    public String famille() {
        return "hole_rechaud";
    }

    @Override
    protected boolean placeBlock(BlockPlaceContext ctx, BlockState be) {
        // The achievement fires only when the vanilla placement succeeded and the placer is a
        // server player, so client calls and failed placements trigger nothing.
        boolean ok = super.placeBlock(ctx, be);
        if (ok && ctx.getPlayer() instanceof ServerPlayer sp) {
            Succes.declencher(sp, "rechaud");
        }
        return ok;
    }

    @Override
    public void appendHoverText(ItemStack s, TooltipContext ctx,
                                List<Component> t, TooltipFlag f) {
        // Rang 0 shows the gray family line; other rangs show a dark aqua line keyed by the item's
        // registry path.
        String id = BuiltInRegistries.ITEM.getKey(this).getPath();
        t.add(Component.translatable("tooltip.fentetia_hole."
                + (rang == 0 ? famille() : id))
                .withStyle(rang == 0 ? ChatFormatting.GRAY : ChatFormatting.DARK_AQUA));
        super.appendHoverText(s, ctx, t, f);
    }
}
