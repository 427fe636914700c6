package com.fentetia.hole.escalade;

import com.fentetia.hole.corde.Ancrage;
import com.fentetia.hole.corde.BlocPiton;
import com.fentetia.hole.outils.CordeAlpiniste;
import com.fentetia.hole.succes.Succes;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Corde statique (posable) ou dynamique. Au rang 2, la corde statique est vivante : son usure se
 * résorbe peu à peu.
 */
public class ObjetCorde extends CordeAlpiniste implements Famille {
    public final int rang;
    public final boolean statique;

    public ObjetCorde(Item.Properties p, int rang, boolean statique) {
        super(p);
        this.rang = rang;
        this.statique = statique;
    }

    @Override public String famille() { return statique ? "hole_corde_statique" : "hole_corde_dynamique"; }

    /**
     * A dynamic rope has length 0. A static rope takes its length from the table by rank.
     */
    public int longueur() { return statique ? Levage.L_STATIQUE[rang] : 0; }
    public double longCordee() { return statique ? 8.0 : 10.0; }
    /**
     * The breaking value is 14 for a static rope. A dynamic rope gets 18 at rank 0 and 22 from
     * rank 1.
     */
    public double rupture() { return statique ? 14.0 : (rang >= 1 ? 22.0 : 18.0); }
    /** Sorte de corde transmise à l'ancrage : 1 + rang en statique, 5 + rang en dynamique. */
    public int sorte() { return statique ? 1 + rang : 5 + rang; }
    public boolean vivante() { return statique && rang >= 2; }

    /** Une corde vivante regagne un point d'usure. */
    public static void vivre(ItemStack pile) {
        // Healing stops at zero damage. Items that are not living ropes are left alone.
        if (pile.getItem() instanceof ObjetCorde c && c.vivante() && pile.getDamageValue() > 0) {
            pile.setDamageValue(pile.getDamageValue() - 1);
        }
    }

    @Override
    public void inventoryTick(ItemStack pile, Level niveau, Entity entite, int fente, boolean choisi) {
        // Game time is shared, so every stack heals on the same tick, once every 1200 ticks (one
        // minute). A rope with 30 damage is whole again after 30 minutes.
        if (!niveau.isClientSide && niveau.getGameTime() % 1200L == 0) {
            vivre(pile);
        }
    }

    /** Corde statique : clic droit pour la poser depuis le point visé ; avec shift sur un point cordé, l'enrouler. */
    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        if (!statique) return InteractionResult.PASS;
        Player joueur = ctx.getPlayer();
        // The client returns SUCCESS without checking anything. Placing is decided only on the
        // server.
        if (!(ctx.getLevel() instanceof ServerLevel niveau)) return InteractionResult.SUCCESS;
        BlockPos pos = ctx.getClickedPos();
        BlockState etat = niveau.getBlockState(pos);
        // Shift + clic droit sur un point qui porte déjà une corde : l'enrouler.
        if (Ancrage.porte(etat) && joueur != null && joueur.isSecondaryUseActive()) {
            return Ancrage.enrouler(niveau, pos, joueur)
                    ? InteractionResult.CONSUME : InteractionResult.FAIL;
        }
        // poser returns null when no point could take the rope.
        BlockPos haut = poser(niveau, pos, ctx.getClickedFace(), ctx.getHorizontalDirection(), ctx.getItemInHand());
        if (haut == null) {
            if (joueur != null) {
                joueur.displayClientMessage(Component.translatable("message.fentetia_hole.corde.pas_de_prise"), true);
            }
            return InteractionResult.FAIL;
        }
        if (joueur instanceof ServerPlayer sp) {
            Succes.declencher(sp, "corde_statique");
        }
        // When there is no player, one rope is still used up. Only instabuild players keep it.
        if (joueur == null || !joueur.getAbilities().instabuild) {
            ctx.getItemInHand().shrink(1);
        }
        return InteractionResult.CONSUME;
    }

    /** Pose la corde depuis un ancrage, un piton ou un nouveau point accroché au bloc ; renvoie le point
     *  d'accroche, ou null si la corde n'a pas pu être posée. */
    public BlockPos poser(ServerLevel niveau, BlockPos pos, Direction face, Direction regard, ItemStack pile) {
        BlockState etat = niveau.getBlockState(pos);
        BlockPos haut = null;
        // La sorte de corde est transmise à Ancrage le temps de la pose.
        int avant = Ancrage.sortePose;
        Ancrage.sortePose = sorte();
        try {
        if (etat.getBlock() instanceof BlocAncrageB) {
            // An anchor that is already roped is skipped. corder must return more than 0 for the
            // placement to count.
            if (!etat.getValue(BlocAncrageB.CORDEE) && ((BlocAncrageB) etat.getBlock()).corder(niveau, pos, longueur()) > 0) {
                haut = pos;
            }
        } else if (etat.getBlock() instanceof BlocPiton) {
            if (!Ancrage.porte(etat)) {
                // A piton that already carries a rope is left as it is and the placement fails.
                if (BlocPiton.corder(niveau, pos, longueur()) > 0) haut = pos;
            }
        } else if (!Ancrage.porte(etat)) {
            // Sinon, accrocher un nouveau point sur la face cliquée.
            haut = Ancrage.accrocher(niveau, pos, face, regard, longueur());
        }
        } finally { Ancrage.sortePose = avant; }
        // Mémorise la corde posée à son point d'accroche.
        if (haut != null) {
            // The recorded stack is a single-item copy taken before useOn shrinks the hand, so it
            // keeps the rope's wear and components.
            CordesPosees.de(niveau.getServer())
                    .poser(GlobalPos.of(niveau.dimension(), haut), pile.copyWithCount(1));
        }
        return haut;
    }

    @Override
    public void appendHoverText(ItemStack p, Item.TooltipContext ctx, List<Component> l, TooltipFlag f) {
        String id = BuiltInRegistries.ITEM.getKey(this).getPath();
        if (statique) {
            l.add(Component.translatable("tooltip.fentetia_hole.hole_corde_statique.usage", longueur()).withStyle(ChatFormatting.GRAY));
        } else {
            l.add(Component.translatable("tooltip.fentetia_hole.hole_corde_dynamique.usage",
                    (int) longCordee(), (int) rupture()).withStyle(ChatFormatting.GRAY));
        }
        if (rang > 0) l.add(Component.translatable("tooltip.fentetia_hole." + id).withStyle(ChatFormatting.DARK_AQUA));
        // This shows what is left over the maximum. For example, max 200 with 50 damage shows
        // "150/200". Locale.ROOT keeps the digits and format fixed.
        l.add(Component.translatable("tooltip.fentetia_hole.corde.usure",
                String.format(Locale.ROOT, "%d/%d", p.getMaxDamage() - p.getDamageValue(), p.getMaxDamage()))
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
