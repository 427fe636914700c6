/*
 * Defines an item that stacks to 8 and is used by right-clicking a ship entity. The static handler
 * takes an entity-interact event, calls the ship's bow-reinforcement method for 12000 ticks, takes
 * one item unless the player can build instantly, and plays a wood sound.
 */
package com.fentetia.faune.butin;

import com.fentetia.navire.NavireEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Proue boréale — le renfort d'étrave. Appliquée sur un navire, elle en
 * renforce la proue pour une durée limitée.
 */
public class ProueBoreale extends Item {

    /** Durée du renfort après application (≈ 10 minutes). */
    public static final int DUREE = 12000;

    public ProueBoreale() {
        super(new Item.Properties().stacksTo(8));
    }

    /** Clic droit sur un navire : renforce sa proue. */
    public static void surNavire(PlayerInteractEvent.EntityInteract evenement) {
        // Returns early, leaving the event untouched, unless the target is a ship and the held
        // stack is this item.
        if (!(evenement.getTarget() instanceof NavireEntity navire)) return;
        ItemStack pile = evenement.getItemStack();
        if (!pile.is(ButinBoreal.PROUE.get())) return;
        // Ship state, stack count and sound change only on the server, while both sides still
        // cancel below so the click counts as handled.
        if (!evenement.getLevel().isClientSide()) {
            navire.renforceLaProue(DUREE);
            Player joueur = evenement.getEntity();
            if (!joueur.getAbilities().instabuild) pile.shrink(1);
            evenement.getLevel().playSound(null, navire.blockPosition(), SoundEvents.WOOD_PLACE,
                    SoundSource.PLAYERS, 0.8F, 0.6F);
        }
        evenement.setCancellationResult(InteractionResult.sidedSuccess(evenement.getLevel().isClientSide()));
        evenement.setCanceled(true);
    }

    @Override
    public void appendHoverText(ItemStack pile, Item.TooltipContext ctx, List<Component> lignes, TooltipFlag flag) {
        lignes.add(Component.translatable("tooltip.fentetia_faune.proue_boreale")
                .withStyle(ChatFormatting.GRAY));
    }
}
