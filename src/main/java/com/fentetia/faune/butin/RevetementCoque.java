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
import net.minecraft.world.item.context.UseOnContext;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Revêtement de coque — une graisse de cachalot. Appliquée sur un navire,
 * elle en enduit la coque pour une durée limitée. Elle ne s'applique pas
 * sur les blocs.
 */
public class RevetementCoque extends Item {

    /** Durée de l'enduit sur le navire après application (≈ 10 minutes). */
    public static final int DUREE = 12000;

    /**
     * Stacks up to 16.
     */
    public RevetementCoque() {
        super(new Item.Properties().stacksTo(16));
    }

    /** Clic droit sur un navire : enduit la coque. */
    public static void surNavire(PlayerInteractEvent.EntityInteract evenement) {
        // Only ship targets are handled. Other entities keep their default interaction.
        if (!(evenement.getTarget() instanceof NavireEntity navire)) {
            return;
        }
        ItemStack pile = evenement.getItemStack();
        // Any other held item leaves the event unchanged.
        if (!pile.is(ButinCachalot.REVETEMENT.get())) {
            return;
        }
        if (!evenement.getLevel().isClientSide()) {
            // 12000 ticks at 20 per second is 10 minutes of coating.
            navire.enduireDeGraisse(DUREE);
            Player joueur = evenement.getEntity();
            // Creative players keep the item.
            if (!joueur.getAbilities().instabuild) {
                pile.shrink(1);
            }
            // A null player means everyone nearby hears the sound, the user included.
            evenement.getLevel().playSound(null, navire.blockPosition(), SoundEvents.HONEY_BLOCK_SLIDE,
                    SoundSource.PLAYERS, 0.8F, 0.7F);
        }
        // Cancelling on both sides stops the ship's own right-click action. Success makes the hand
        // swing.
        evenement.setCancellationResult(InteractionResult.sidedSuccess(evenement.getLevel().isClientSide()));
        evenement.setCanceled(true);
    }

    /**
     * Returning pass lets the block's own interaction proceed.
     */
    @Override
    public InteractionResult useOn(UseOnContext contexte) {
        // Le revêtement refuse les blocs : c'est sur les navires qu'il s'applique.
        return InteractionResult.PASS;
    }

    @Override
    public void appendHoverText(ItemStack pile, Item.TooltipContext ctx, List<Component> lignes, TooltipFlag flag) {
        lignes.add(Component.translatable("tooltip.fentetia_faune.revetement_coque")
                .withStyle(ChatFormatting.GRAY));
    }
}
