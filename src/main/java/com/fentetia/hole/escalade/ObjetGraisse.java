/*
 * Greases the user at the item's rank through Bivouac.graisser. When the item is used on a block,
 * AncresRouille.utiliser gets the first chance to treat it as a rusted anchor. Greasing oneself
 * consumes one item unless the player is in creative mode, plays a wax sound and grants the
 * "graisse" achievement.
 */
package com.fentetia.hole.escalade;

import com.fentetia.hole.succes.Succes;

import net.minecraft.world.item.ItemStack;

/** Graisse : s'applique sur soi, ou sur une ancre rouillée quand on la vise. Consommée. */
public class ObjetGraisse extends ObjetEscalade {

    public ObjetGraisse(Properties props, int rang) { super(props, rang); }

    @Override
    public String famille() { return "hole_graisse"; }

    @Override
    public net.minecraft.world.InteractionResultHolder<ItemStack> use(net.minecraft.world.level.Level n,
            net.minecraft.world.entity.player.Player j, net.minecraft.world.InteractionHand main) {
        ItemStack s = j.getItemInHand(main);
        // The client reports success without applying anything; only the server greases the player
        // and consumes the item.
        if (n.isClientSide) return net.minecraft.world.InteractionResultHolder.success(s);
        Bivouac.graisser(j, rang);
        if (!j.getAbilities().instabuild) s.shrink(1);
        n.playSound(null, j.getX(), j.getY(), j.getZ(), net.minecraft.sounds.SoundEvents.HONEYCOMB_WAX_ON,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.8F, 1.3F);
        if (j instanceof net.minecraft.server.level.ServerPlayer sp)
            Succes.declencher(sp, "graisse");
        return net.minecraft.world.InteractionResultHolder.consume(s);
    }

    @Override
    public net.minecraft.world.InteractionResult useOn(net.minecraft.world.item.context.UseOnContext ctx) {
        var ancre = com.fentetia.hole.faune.s13.AncresRouille.utiliser(ctx.getItemInHand(), ctx.getLevel(),
                ctx.getClickedPos(), ctx.getPlayer(), ctx.getHand());
        // A non-null result means the clicked block was handled as an anchor, and that result is
        // returned.
        if (ancre != null) return ancre.result();
        // Otherwise the block click falls back to greasing oneself.
        return use(ctx.getLevel(), ctx.getPlayer(), ctx.getHand()).getResult();
    }
}
