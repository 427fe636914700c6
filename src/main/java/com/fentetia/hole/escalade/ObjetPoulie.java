/*
 * Places a pulley block from the item. useOn does nothing on the client, asks poser for a spot on
 * the server, then fires the achievement and uses one item. poser is static and takes rang as a
 * parameter, so it needs no item context.
 */
package com.fentetia.hole.escalade;

import com.fentetia.hole.corde.Ancrage;
import com.fentetia.hole.succes.Succes;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Poulie. Clic droit sur un bloc : suspendue sous un porteur ou sous un bloc
 * solide, ou fixée sur une face latérale solide. Consommée sauf en créatif.
 */
public class ObjetPoulie extends ObjetEscalade {

    public ObjetPoulie(Properties props, int rang) {
        super(props, rang);
    }

    @Override
    public String famille() {
        return "hole_poulie";
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Player j = ctx.getPlayer();
        // The client reports success without placing anything; all checks run on the server.
        if (!(ctx.getLevel() instanceof ServerLevel sn)) return InteractionResult.SUCCESS;
        BlockPos p = poser(sn, ctx.getClickedPos(), ctx.getClickedFace(), rang);
        if (p == null) {
            if (j != null)
                j.displayClientMessage(Component.translatable("message.fentetia_hole.poulie.refuse"), true);
            return InteractionResult.FAIL;
        }
        if (j instanceof ServerPlayer sp) Succes.declencher(sp, "poulie_posee");
        // Without a player the stack is always shrunk; creative players keep it.
        if (j == null || !j.getAbilities().instabuild) ctx.getItemInHand().shrink(1);
        return InteractionResult.CONSUME;
    }

    /** Pose la poulie contre le bloc touché et renvoie sa position, ou null si
     *  aucune pose n'est possible. */
    public static BlockPos poser(ServerLevel n, BlockPos touche, Direction face, int rang) {
        BlockState b = n.getBlockState(touche);
        BlockPos p;
        // The state starts with the item's rang, then gets either the hanging flag or a facing
        // below.
        BlockState e = Levage.POULIE_B.get().defaultBlockState()
                .setValue(BlocAncrageB.RANG, rang);
        // A porteur block wins whatever face was clicked, so clicking its side still hangs the
        // pulley underneath.
        if (BlocPoulie.porteur(b)
                || (face == Direction.DOWN && b.isFaceSturdy(n, touche, Direction.DOWN))) {
            // sous un porteur (ou le dessous d'un bloc) : suspendue
            p = touche.below();
            e = e.setValue(BlocPoulie.SUSPENDUE, true);
        } else if (face.getAxis().isHorizontal() && b.isFaceSturdy(n, touche, face)) {
            // fixée sur une face latérale solide
            p = touche.relative(face);
            // The facing points back at the support: clicking an east face places the pulley to
            // the east, facing west.
            e = e.setValue(BlocAncrageB.FACING, face.getOpposite());
        } else {
            return null;
        }
        // A valid support is still refused if the target cell is unloaded, not free for Ancrage,
        // or the state cannot survive there.
        if (!n.isLoaded(p) || !Ancrage.libre(n, p) || !e.canSurvive(n, p)) return null;
        n.setBlock(p, e, 3);
        // Pitch rises with rang: rang 0 gives 1.1, rang 2 gives 1.3.
        n.playSound(null, p, SoundEvents.CHAIN_PLACE, SoundSource.BLOCKS,
                0.9f, 1.1f + 0.1f * rang);
        return p;
    }

    @Override
    protected void plus(ItemStack s, List<Component> t) {
        // Times 20 ticks per second turns the per-tick value into a per-second one; Locale.ROOT
        // keeps a dot decimal, so 0.05 prints as 1.0.
        String v = String.format(Locale.ROOT, "%.1f", Levage.POULIE_V[rang] * 20.0);
        t.add(Component.translatable("tooltip.fentetia_hole.poulie.chiffres",
                v, Levage.POULIE_CORPS[rang]).withStyle(ChatFormatting.DARK_GRAY));
    }
}
