package com.fentetia.hole.escalade;

import com.fentetia.hole.corde.Ancrage;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

/** L'anneau de rappel, posé sur un ancrage qui l'accepte. */
public class AnneauRappel extends ObjetEscalade {
    /** Part rendue au retour, par rang. */
    public static final float[] RETOUR = {0f, 0.5f, 1f};

    /**
     * The rank indexes RETOUR, so it runs from 0 to 2.
     */
    public AnneauRappel(Item.Properties props, int rang) {
        super(props, rang);
    }

    @Override
    public String famille() {
        return "hole_anneau_rappel";
    }

    public boolean double_() {
        // Ranks 0 and 1 are double, rank 2 is single.
        return rang < 2; // double aux deux premiers rangs
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        if (!Ancrage.ancrageAnneau(ctx.getLevel().getBlockState(ctx.getClickedPos()))) {
            return InteractionResult.PASS; // pas un ancrage qui prend un anneau
        }
        if (ctx.getLevel() instanceof ServerLevel niveau) {
            Player joueur = ctx.getPlayer();
            // Ring levels run from 1 to 3, one above the item's rank. objet() maps them back.
            String motif = Ancrage.poserAnneau(niveau, ctx.getClickedPos(), rang + 1);
            if (joueur != null) {
                joueur.displayClientMessage(Component.translatable("message.fentetia_hole.anneau." + motif), true);
            }
            // The message is shown whatever the outcome. Its key ends with the returned reason.
            if (!"pose".equals(motif)) {
                return InteractionResult.FAIL;
            }
            // Creative players keep the ring. Without a player, it is always consumed.
            if (joueur == null || !joueur.getAbilities().instabuild) {
                ctx.getItemInHand().shrink(1);
            }
            return InteractionResult.CONSUME;
        }
        return InteractionResult.SUCCESS; // on laisse la main au serveur
    }

    @Override
    protected void plus(ItemStack pile, List<Component> lignes) {
        // Shown as a percentage, for example 0.5 gives 50.
        lignes.add(Component.translatable("tooltip.fentetia_hole.anneau.retour",
                Math.round(RETOUR[rang] * 100)).withStyle(ChatFormatting.BLUE));
    }

    /** L'anneau du rang donné (ramené entre 1 et 3), dans l'ordre du registre. */
    public static ItemStack objet(int anneau) {
        // Clamped, then shifted to an index: 0 gives index 0, 5 gives index 2.
        return new ItemStack(Escalade.ANNEAUX.get(Math.max(1, Math.min(3, anneau)) - 1).get());
    }
}
