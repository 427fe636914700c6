/*
 * Winch item: using it on a block face asks poser to place a winch block in the neighbouring
 * position, facing the player's horizontal direction and carrying the item's rank. Only the server
 * places the block. On refusal the player gets an action-bar message and nothing is used up.
 * Otherwise the achievement fires and one item is consumed unless the player is in creative.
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

/** Le treuil : se pose comme bloc contre la face cliquée. */
public class ObjetTreuil extends ObjetEscalade {

    public ObjetTreuil(Properties p, int rang) { super(p, rang); }

    @Override
    public String famille() { return "hole_treuil"; }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Player joueur = ctx.getPlayer();
        if (ctx.getLevel() instanceof ServerLevel niveau) {
            BlockPos place = ctx.getClickedPos().relative(ctx.getClickedFace());
            if (poser(niveau, place, ctx.getHorizontalDirection(), rang) == null) {
                if (joueur != null) {
                    joueur.displayClientMessage(Component.translatable("message.fentetia_hole.treuil.refuse"), true);
                }
                return InteractionResult.FAIL;
            }
            if (joueur instanceof ServerPlayer sp) {
                Succes.declencher(sp, "treuil_pose");
            }
            if (joueur == null || !joueur.getAbilities().instabuild) {
                ctx.getItemInHand().shrink(1);
            }
            return InteractionResult.CONSUME;
        }
        // On the client, success lets the hand swing while the server does the placing.
        return InteractionResult.SUCCESS;
    }

    /** Pose du treuil en {@code pos}, orienté {@code facing}. null si la pose est impossible. */
    public static BlockPos poser(ServerLevel niveau, BlockPos pos, Direction facing, int rang) {
        BlockState etat = Levage.TREUIL_B.get().defaultBlockState()
                .setValue(BlocTreuil.FACING, facing)
                .setValue(BlocTreuil.RANG, rang);
        // The spot must be loaded, free according to Ancrage.libre, and a place where the built
        // state can survive; any failure returns null and leaves the level untouched.
        if (!niveau.isLoaded(pos) || !Ancrage.libre(niveau, pos) || !etat.canSurvive(niveau, pos)) {
            return null;
        }
        // Flag 3 both notifies neighbouring blocks and sends the change to clients.
        niveau.setBlock(pos, etat, 3);
        niveau.playSound(null, pos, SoundEvents.WOOD_PLACE, SoundSource.BLOCKS, 1.0F, 0.8F);
        return pos;
    }

    @Override
    protected void plus(ItemStack stack, List<Component> lignes) {
        // Shows TREUIL_PLACES at the rank times 32, and TREUIL_V times 20 with one decimal; for
        // example, 0.25 becomes "5.0". Locale.ROOT keeps the decimal separator a dot.
        lignes.add(Component.translatable("tooltip.fentetia_hole.treuil.chiffres",
                Levage.TREUIL_PLACES[rang] * 32,
                String.format(Locale.ROOT, "%.1f", Levage.TREUIL_V[rang] * 20))
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
