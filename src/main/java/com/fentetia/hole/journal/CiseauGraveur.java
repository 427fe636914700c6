/*
 * Edits engraved blocks as a tool. On the server, using it on a GraveLocal moves the block's MOT
 * value up by one, or down while sneaking, and wraps within Inscriptions.MAX_MOTS. It then sets
 * the new state, plays a grinding sound and shows the word with its meaning in the action bar. It
 * grants an event in strate 10 and wears itself by one. Any other block returns PASS, so normal
 * use continues.
 */
package com.fentetia.hole.journal;

import com.fentetia.hole.succes.EvenementsS9;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Utilisé sur un bloc gravé, le ciseau fait avancer d'un cran (ou reculer, accroupi)
 *  le mot de ce bloc. */
public class CiseauGraveur extends Item {
    public CiseauGraveur(Properties proprietes) {
        super(proprietes);
    }

    @Override
    public InteractionResult useOn(UseOnContext contexte) {
        Level niveau = contexte.getLevel();
        BlockPos pos = contexte.getClickedPos();
        BlockState etat = niveau.getBlockState(pos);
        // Any block that is not engraved is left to the game's other interactions.
        if (!(etat.getBlock() instanceof GraveLocal grave)) return InteractionResult.PASS;
        Player joueur = contexte.getPlayer();
        if (!niveau.isClientSide) {
            int max = Inscriptions.MAX_MOTS;
            // floorMod keeps the result between 0 and MAX_MOTS−1. From 0 while sneaking, -1 wraps
            // to MAX_MOTS−1, whereas % would give -1, which the MOT property rejects.
            int mot = Math.floorMod(etat.getValue(GraveLocal.MOT)
                    + (joueur != null && joueur.isShiftKeyDown() ? -1 : 1), max);
            // Flag 3 updates neighbours and sends the change to clients.
            niveau.setBlock(pos, etat.setValue(GraveLocal.MOT, mot), 3);
            niveau.playSound(null, pos, SoundEvents.GRINDSTONE_USE, SoundSource.BLOCKS, 0.5F, 1.6F);
            if (joueur != null) {
                // The word comes from this block's strate order, so that list needs an entry for
                // every MOT value. The word must also appear in Lexique.MOTS for its meaning to be
                // found.
                String nom = Inscriptions.ordre(grave.strate()).get(mot);
                joueur.displayClientMessage(Component.translatable("hole_grave.mot", nom,
                        Lexique.SENS.get(Lexique.MOTS.indexOf(nom))), true);
                if (grave.strate() == 10) EvenementsS9.pour(joueur, "grave_ivoire");
                // Wear applies only when a player used it, and the slot of the hand used decides
                // which slot breaks.
                contexte.getItemInHand().hurtAndBreak(1, joueur,
                        LivingEntity.getSlotForHand(contexte.getHand()));
            }
        }
        return InteractionResult.sidedSuccess(niveau.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack pile, TooltipContext contexte, List<Component> lignes, TooltipFlag drapeau) {
        lignes.add(Component.translatable("item.fentetia_hole.hole_ciseau_graveur.tip").withStyle(ChatFormatting.GRAY));
    }
}
