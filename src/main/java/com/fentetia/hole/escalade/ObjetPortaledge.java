/*
 * Turns a click on an anchor block into a two-block BlocPortaledge bed on the open side of that
 * anchor. useOn reads the wall direction from Bivouac, takes the cell in front as the foot, looks
 * for a free head cell on either side, and only on the server writes both halves, fires the
 * achievement and uses the item.
 */
package com.fentetia.hole.escalade;

import com.fentetia.hole.succes.Succes;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;

/**
 * La portaledge. Posée sur un ancrage, elle se déplie en BlocPortaledge de deux
 * cases contre la paroi. Consommée sauf en créatif.
 */
public class ObjetPortaledge extends BlockItem implements Famille {

    /**
     * Index into Bivouac.PORTALEDGES for the placed block; rang 0 also switches the tooltip to the
     * family key.
     */
    public final int rang;

    public ObjetPortaledge(BlocPortaledge bloc, Properties props, int rang) {
        super(bloc, props);
        this.rang = rang;
    }

    @Override
    public String famille() {
        return "hole_portaledge";
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level n = ctx.getLevel();
        BlockPos a = ctx.getClickedPos();
        // Both sides refuse here, but only the server sends the action-bar message, so it appears
        // once.
        if (!Bivouac.ancrage(n.getBlockState(a))) {
            // message dans la barre d'action
            if (ctx.getPlayer() != null && !n.isClientSide) {
                ctx.getPlayer().displayClientMessage(
                        Component.translatable("message.fentetia_hole.portaledge.ancrage"), true);
            }
            return InteractionResult.FAIL;
        }
        // le lit se pose côté vide, face à l'ancrage, d'un côté ou de l'autre
        Direction versMur = Bivouac.versParoi(n.getBlockState(a));
        Direction vide = versMur.getOpposite();
        BlockPos pied = a.relative(vide);
        // Example: if the open side is north, its clockwise turn is east, so the head goes one
        // block east of the foot; west is tried next.
        BlockPos tete = pied.relative(vide.getClockWise());
        if (!libre(n, pied) || !libre(n, tete)) {
            tete = pied.relative(vide.getCounterClockWise());
        }
        // The foot cell never moves, so if it is blocked the counter-clockwise retry cannot help
        // and this refusal follows.
        if (!libre(n, pied) || !libre(n, tete)) {
            if (ctx.getPlayer() != null && !n.isClientSide) {
                ctx.getPlayer().displayClientMessage(
                        Component.translatable("message.fentetia_hole.portaledge.place"), true);
            }
            return InteractionResult.FAIL;
        }
        // The client stops after the same checks; only the server edits the world.
        if (n.isClientSide) return InteractionResult.SUCCESS;
        // Facing points from foot to head: in the east example dx = 1 and dz = 0 give EAST, and
        // both halves get the same facing.
        Direction face = Direction.getNearest(tete.getX() - pied.getX(), 0,
                tete.getZ() - pied.getZ());
        if (face.getAxis() == Direction.Axis.Y) face = vide.getClockWise(); // secours
        n.setBlock(pied, Bivouac.PORTALEDGES.get(rang).get().defaultBlockState()
                .setValue(BlocPortaledge.FACING, face)
                .setValue(BlocPortaledge.PART, BedPart.FOOT), 3);
        n.setBlock(tete, Bivouac.PORTALEDGES.get(rang).get().defaultBlockState()
                .setValue(BlocPortaledge.FACING, face)
                .setValue(BlocPortaledge.PART, BedPart.HEAD), 3);
        // The achievement and the item use both need a server player; with no player the stack is
        // left untouched, and creative players keep it.
        if (ctx.getPlayer() instanceof ServerPlayer sp) {
            Succes.declencher(sp, "portaledge");
            if (!sp.getAbilities().instabuild) ctx.getItemInHand().shrink(1);
        }
        return InteractionResult.CONSUME;
    }

    /** Case librement posable (air, ou bloc remplaçable). */
    static boolean libre(Level n, BlockPos p) {
        return n.getBlockState(p).canBeReplaced()
                || n.getBlockState(p).is(Blocks.AIR);
    }

    @Override
    public void appendHoverText(ItemStack s, TooltipContext ctx,
                                List<Component> t, TooltipFlag f) {
        // Rang 0 shows the family key in gray; higher rangs show a key built from the item's
        // registry path, in dark aqua.
        String id = BuiltInRegistries.ITEM.getKey(this).getPath();
        t.add(Component.translatable("tooltip.fentetia_hole."
                + (rang == 0 ? famille() : id))
                .withStyle(rang == 0 ? ChatFormatting.GRAY : ChatFormatting.DARK_AQUA));
        super.appendHoverText(s, ctx, t, f);
    }
}
