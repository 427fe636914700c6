/*
 * Ties two players together with a rope through Encordement, acting only on the server.
 * Right-clicking another player toggles the rope segment between the two: an existing segment is
 * undone, otherwise a new one is attempted. If the attempt fails, the reason is shown in red on
 * the action bar. Sneak-using the item in the air undoes all of the user's ropes.
 */
package com.fentetia.hole.outils;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** Corde d'alpiniste — objet vivant. Sert UNIQUEMENT à s'encorder avec un autre joueur. */
public class CordeAlpiniste extends ObjetAide {

    public CordeAlpiniste(Item.Properties p) {
        super(p);
    }

    /** Clic droit sur un joueur avec la corde : s'encorde avec lui (ou défait le lien). Serveur uniquement. */
    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player j, LivingEntity cible, InteractionHand main) {
        // Passing lets any other entity interaction proceed normally.
        if (!(cible instanceof Player)) return InteractionResult.PASS;
        // The client reports success so the swing plays at once, and the server does the real
        // work.
        if (j.level().isClientSide) return InteractionResult.SUCCESS;
        if (j instanceof ServerPlayer sp && cible instanceof ServerPlayer autre) {
            // If these two players are already roped together, the same click undoes that link
            // rather than adding a second one.
            Encordement.Segment deja = Encordement.segment(sp.getServer(), sp.getUUID(), autre.getUUID());
            if (deja != null) { // déjà encordés : on défait ce segment
                Encordement.defaire(sp, deja);
                return InteractionResult.CONSUME;
            }
            String res = Encordement.encorder(sp, autre, stack);
            // encorder returns "ok" or a reason word that is appended to the refusal key, so each
            // reason needs its own translation entry.
            if (!res.equals("ok")) {
                // The value 8 is a format argument, the same one the tooltip's second line
                // receives.
                sp.displayClientMessage(Component.translatable("message.fentetia_hole.cordee.refus." + res, 8)
                        .withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.CONSUME;
        }
        // Reached on the server only if either side is not a ServerPlayer.
        return InteractionResult.PASS;
    }

    /** Clic droit à vide (accroupi) : défait TOUTES les cordées du joueur. Serveur uniquement. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player j, InteractionHand main) {
        ItemStack stack = j.getItemInHand(main);
        // Without sneaking, a plain use does nothing, so the rope is never spent by accident.
        if (!j.isShiftKeyDown()) return InteractionResultHolder.pass(stack); // pas accroupi → ignoré
        if (j instanceof ServerPlayer sp) {
            int n = Encordement.defaireTout(sp);
            // defaireTout returns how many ropes it undid; with 0 the use passes as if nothing
            // happened.
            if (n == 0) return InteractionResultHolder.pass(stack); // aucune cordée : ignoré
            return InteractionResultHolder.consume(stack);
        }
        // Reached on the client, where sidedSuccess gives success so the hand animates.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext contexte, List<Component> lignes, TooltipFlag flag) {
        // Three lines built from the item's base key: the key itself, then ".2" with the argument
        // 8, then ".3".
        lignes.add(Component.translatable(cle()).withStyle(ChatFormatting.GRAY));
        lignes.add(Component.translatable(cle() + ".2", 8).withStyle(ChatFormatting.DARK_GRAY));
        lignes.add(Component.translatable(cle() + ".3").withStyle(ChatFormatting.DARK_GRAY));
    }
}
