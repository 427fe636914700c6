/*
 * Places a dyeable flag block. When the placement succeeds, a server player gets the "fanion"
 * achievement. The tooltip adds a dye hint line before the inherited block tooltip.
 */
package com.fentetia.hole.escalade;

import com.fentetia.hole.succes.Succes;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;

/** Fanion : bloc à poser, teintable ; la pose déclenche le succès « fanion ». */
public class ObjetFanion extends BlockItem implements Famille {

    /**
     * This class extends BlockItem rather than ObjetEscalade, so it stores its own rank and
     * exposes it through rang().
     */
    public final int rang;

    public ObjetFanion(Block b, Properties props, int rang) {
        super(b, props);
        this.rang = rang;
    }

    @Override
    public String famille() { return "hole_fanion"; }

    public int rang() { return rang; }

    @Override
    protected boolean placeBlock(BlockPlaceContext ctx, net.minecraft.world.level.block.state.BlockState s) {
        // Only a placement that succeeds, made by a server player, triggers the achievement. The
        // result is returned unchanged, so BlockItem's placement flow still sees a failure as a
        // failure.
        boolean ok = super.placeBlock(ctx, s);
        if (ok && ctx.getPlayer() instanceof net.minecraft.server.level.ServerPlayer sp)
            Succes.declencher(sp, "fanion");
        return ok;
    }

    @Override
    public void appendHoverText(ItemStack s, TooltipContext ctx, java.util.List<Component> t, TooltipFlag f) {
        DyeColor.byId(DyedItemColor.getOrDefault(s, DyeColor.WHITE.getTextureDiffuseColor())
                == DyeColor.WHITE.getTextureDiffuseColor() ? 0 : 0);
        // This hint comes before the lines that BlockItem adds.
        t.add(Component.translatable("tooltip.fentetia_hole.fanion.teinte").withStyle(ChatFormatting.GRAY));
        super.appendHoverText(s, ctx, t, f);
    }
}
