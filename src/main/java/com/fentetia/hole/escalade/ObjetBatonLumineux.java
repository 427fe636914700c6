/*
 * Glow-stick item with two states on its stack: unlit when Lumieres.allume gives zero, lit
 * otherwise. Using an unlit stick in the air lights a single stick by storing the rank's duration
 * on it. Using a lit stick on the top face of a block places a glowing block whose block entity
 * carries the duration and rank. Any other use falls through to ObjetEscalade.
 */
package com.fentetia.hole.escalade;

import com.fentetia.hole.succes.Succes;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Bâton lumineux : clic droit pour le casser et l'allumer ; une fois allumé, il se pose sur le dessus d'un bloc. */
public class ObjetBatonLumineux extends ObjetEscalade {
    public ObjetBatonLumineux(Item.Properties p, int rang) { super(p, rang); }
    @Override public String famille() { return "hole_baton_lumineux"; }

    /**
     * A positive stored value means lit; zero means unlit.
     */
    boolean casse(ItemStack pile) { return Lumieres.allume(pile) > 0; }

    @Override
    public InteractionResultHolder<ItemStack> use(Level niveau, Player joueur, InteractionHand main) {
        ItemStack pile = joueur.getItemInHand(main);
        if (!casse(pile)) {
            if (!niveau.isClientSide) {
                // Un seul bâton de la pile s'allume ; le reste retourne à l'inventaire.
                if (pile.getCount() > 1) {
                    ItemStack reste = pile.copy();
                    reste.shrink(1);
                    pile.setCount(1);
                    if (!joueur.getInventory().add(reste)) {
                        joueur.drop(reste, false);
                    }
                }
                // rang indexes DUREE_BATON, so it must lie within that array.
                pile.set(Lumieres.ALLUME.get(), Lumieres.DUREE_BATON[rang]);
                niveau.playSound(null, joueur.getX(), joueur.getY(), joueur.getZ(),
                        SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.PLAYERS, 0.5F, 1.8F);
                if (joueur instanceof ServerPlayer sp) Succes.declencher(sp, "baton_lumineux");
            }
            return InteractionResultHolder.sidedSuccess(pile, niveau.isClientSide());
        }
        // A lit stick used in the air gets the parent behaviour.
        return super.use(niveau, joueur, main);
    }

    /** Un bâton allumé se pose sur le dessus d'un bloc, si la case au-dessus est remplaçable. */
    @Override
    public InteractionResult useOn(UseOnContext contexte) {
        ItemStack pile = contexte.getItemInHand();
        if (casse(pile) && contexte.getClickedFace() == Direction.UP) {
            Level niveau = contexte.getLevel();
            BlockPos pos = contexte.getClickedPos().above();
            // Fails on both sides when the space above is occupied, so nothing is placed or spent.
            if (!niveau.getBlockState(pos).canBeReplaced()) return InteractionResult.FAIL;
            if (!niveau.isClientSide) {
                // The block's RANG property must accept this rank value.
                BlockState st = Lumieres.BATON_B.get()
                        .defaultBlockState().setValue(BlocBatonLumineux.RANG, rang);
                // Flag 3 updates neighbours and sends the change to clients.
                niveau.setBlock(pos, st, 3);
                // L'entité de bloc reçoit la durée et le rang du bâton.
                BlockEntity be = niveau.getBlockEntity(pos);
                if (be instanceof BatonBE bat) {
                    // The block entity gets the full duration for the rank, not what remains on
                    // the stack; setChanged marks it to be saved.
                    bat.reste = Lumieres.DUREE_BATON[rang];
                    bat.rang = this.rang;
                    bat.setChanged();
                }
                // One lit stick leaves the stack, creative or not.
                pile.shrink(1);
            }
            return InteractionResult.sidedSuccess(niveau.isClientSide());
        }
        return InteractionResult.PASS;
    }

    @Override
    public void appendHoverText(ItemStack p, Item.TooltipContext ctx, List<Component> l, TooltipFlag f) {
        // Dividing ticks by 1200 gives whole minutes: 6000 ticks shows 5, and anything under 1200
        // shows 0.
        l.add(Component.translatable("tooltip.fentetia_hole.baton.duree", Lumieres.DUREE_BATON[rang] / 1200)
                .withStyle(ChatFormatting.BLUE));
        if (casse(p)) l.add(Component.translatable("tooltip.fentetia_hole.baton.casse").withStyle(ChatFormatting.GREEN));
        super.appendHoverText(p, ctx, l, f);
    }
}
