/*
 * A consumable that, when used from the hand, rolls one of five reward stacks on the server. It
 * gives the reward to the player or drops it at their feet, and uses up one limon unless the
 * player is in creative mode.
 */
package com.fentetia.faune.butin;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Limon filtré : à l'usage, donne un petit trésor aléatoire parmi cinq possibles.
 */
public class LimonFiltre extends Item {

    public LimonFiltre() {
        super(new Properties().stacksTo(64));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level niveau, Player joueur, InteractionHand main) {
        ItemStack pile = joueur.getItemInHand(main);
        // Only the server rolls and hands out loot; the client just returns success so the arm
        // swings.
        if (!niveau.isClientSide) {
            ItemStack butin = tresor(joueur);
            // Inventaire plein : le butin tombe aux pieds du joueur.
            if (!joueur.getInventory().add(butin)) {
                // Inventory.add keeps in butin whatever did not fit, so only that remainder is
                // dropped.
                niveau.addFreshEntity(new ItemEntity(
                        niveau, joueur.getX(), joueur.getY(), joueur.getZ(), butin));
            }
            if (!joueur.getAbilities().instabuild) {
                pile.shrink(1);
            }
        }
        // The null player makes the server send the sound to everyone nearby, the user included.
        niveau.playSound(null, joueur.blockPosition(),
                SoundEvents.SAND_BREAK, SoundSource.PLAYERS, 0.7F, 1.1F);
        return InteractionResultHolder.sidedSuccess(pile, niveau.isClientSide);
    }

    private static ItemStack tresor(Player joueur) {
        // nextInt(5) gives 0 to 4 with equal odds, so each reward has a one-in-five chance;
        // default covers 4.
        return switch (joueur.getRandom().nextInt(5)) {
            case 0 -> new ItemStack(Items.RAW_IRON);
            case 1 -> new ItemStack(Items.RAW_GOLD);
            case 2 -> new ItemStack(Items.PRISMARINE_SHARD, 2);
            case 3 -> new ItemStack(Items.CLAY_BALL, 4);
            default -> new ItemStack(Items.NAUTILUS_SHELL);
        };
    }

    @Override
    public void appendHoverText(ItemStack pile, TooltipContext contexte, List<Component> texte,
                                TooltipFlag drapeau) {
        texte.add(Component.translatable("tooltip.fentetia_faune.limon_filtre").withStyle(ChatFormatting.GRAY));
    }
}
