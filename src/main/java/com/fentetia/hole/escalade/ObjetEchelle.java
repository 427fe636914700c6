/*
 * Places a rope ladder from the item. The click picks a face, and on the server
 * BlocEchelleCorde.derouler unrolls the ladder and returns how many pieces it placed. A success
 * rewards the player and uses up one item. The static poser takes the rank as an argument, so it
 * can run with a rank other than the item's own. The tooltip adds the rung count for the item's
 * rank.
 */
package com.fentetia.hole.escalade;

import com.fentetia.hole.succes.Succes;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

/** Échelle-corde : se déroule depuis la face cliquée. Consommée. */
public class ObjetEchelle extends ObjetEscalade {

    public ObjetEchelle(Properties props, int rang) { super(props, rang); }

    @Override
    public String famille() { return "echelle_corde"; }

    public static InteractionResult poser(UseOnContext ctx, int rang) {
        Direction face = ctx.getClickedFace();
        // A click on a top face unrolls toward the player's horizontal facing instead, so the face
        // can only stay vertical after a bottom-face click.
        if (face == Direction.UP) face = ctx.getHorizontalDirection();
        if (ctx.getLevel().isClientSide) {
            // The client only predicts the result: a bottom-face click passes, and any other face
            // reports success while the server decides.
            return face.getAxis().isVertical() ? InteractionResult.PASS : InteractionResult.SUCCESS;
        }
        int posees = BlocEchelleCorde.derouler(ctx.getLevel(), ctx.getClickedPos(), face, rang, ctx.getPlayer());
        // If nothing was unrolled, the use fails and the item is kept.
        if (posees == 0) return InteractionResult.FAIL;
        if (ctx.getPlayer() instanceof net.minecraft.server.level.ServerPlayer sp) {
            Succes.declencher(sp, "echelle_corde");
            sp.displayClientMessage(net.minecraft.network.chat.Component
                    .translatable("message.fentetia_hole.echelle.posee", posees), true);
        }
        ctx.getItemInHand().consume(1, ctx.getPlayer());
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) { return poser(ctx, rang); }

    @Override
    protected void plus(ItemStack s, java.util.List<Component> t) {
        t.add(Component.translatable("tooltip.fentetia_hole.barreaux", Grimpe.ECHELLE_L[rang])
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
