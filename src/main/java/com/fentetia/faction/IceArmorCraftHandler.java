package com.fentetia.faction;

import com.fentetia.ModRegistry;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Bloque la fabrication de l'Armure de Glace tant que le joueur n'a pas le niveau eau requis.
 * L'écoute sur l'événement NeoForge annule le craft, retire la pièce et rembourse l'essence de glace.
 */
@EventBusSubscriber(modid = "fentetia")
public final class IceArmorCraftHandler {

    /**
     * The level in this message is fixed text and is not read from the check made by
     * peutForgerArmureGlace.
     */
    private static final Component MESSAGE_NIVEAU_REQUIS = Component.literal(
            "Niveau 42 Tétrasomie Eau requis pour fabriquer l'Armure de Glace !"
    ).withStyle(ChatFormatting.RED);

    private IceArmorCraftHandler() {
    }

    @SubscribeEvent
    public static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        // Crafting is only judged on the logical server.
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer joueur)) {
            return;
        }
        ItemStack resultat = event.getCrafting();
        if (!estPieceArmureGlace(resultat)) {
            return;
        }
        // An allowed craft gives 100 water XP per event and plays a chime.
        if (TetrasomieProgressionHelper.peutForgerArmureGlace(joueur)) {
            // Bonus d'XP eau + son de réussite.
            TetrasomieProgressionHelper.grantElementXp(joueur, 100.0D, "eau");
            joueur.serverLevel().playSound(null, joueur.getX(), joueur.getY(), joueur.getZ(),
                    SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.9F, 1.35F);
            return;
        }
        annulerForge(joueur, event, resultat);
    }

    private static void annulerForge(ServerPlayer joueur,
                                     PlayerEvent.ItemCraftedEvent event,
                                     ItemStack resultat) {
        Item piece = resultat.getItem();
        // Stoppe le craft : on retire la pièce du curseur ou de l'inventaire, puis on force le résultat à vide.
        // Removes exactly one matching piece, first from the cursor, otherwise from the first
        // inventory slot holding that item. Any copy of the item qualifies, not necessarily the
        // one just crafted.
        retirerPieceFabriquee(joueur, piece);
        event.getCrafting().setCount(0);
        // On rend les essences de glace consommées par la pièce.
        rembourserEssenceGlace(joueur, coûtEssenceGlace(piece));
        joueur.displayClientMessage(MESSAGE_NIVEAU_REQUIS, false);
    }

    private static boolean estPieceArmureGlace(ItemStack pile) {
        return pile.is(ModRegistry.ARMURE_GLACE_HELMET.get())
                || pile.is(ModRegistry.ARMURE_GLACE_CHESTPLATE.get())
                || pile.is(ModRegistry.ARMURE_GLACE_LEGGINGS.get())
                || pile.is(ModRegistry.ARMURE_GLACE_BOOTS.get());
    }

    /**
     * Refund per piece: helmet 5, chestplate 8, leggings 7, boots 4. Any other item gives 0, which
     * rembourserEssenceGlace ignores.
     */
    private static int coûtEssenceGlace(Item item) {
        if (item == ModRegistry.ARMURE_GLACE_HELMET.get()) {
            return 5;
        }
        if (item == ModRegistry.ARMURE_GLACE_CHESTPLATE.get()) {
            return 8;
        }
        if (item == ModRegistry.ARMURE_GLACE_LEGGINGS.get()) {
            return 7;
        }
        if (item == ModRegistry.ARMURE_GLACE_BOOTS.get()) {
            return 4;
        }
        return 0;
    }

    private static void retirerPieceFabriquee(ServerPlayer joueur, Item piece) {
        // Cas le plus fréquent : la pièce encore sur le curseur de souris (craft en cours).
        ItemStack curseur = joueur.containerMenu.getCarried();
        // Only one piece is taken, even if the cursor holds a stack.
        if (curseur.is(piece)) {
            curseur.shrink(1);
            if (curseur.isEmpty()) {
                // Clears the carried slot once the stack is used up.
                joueur.containerMenu.setCarried(ItemStack.EMPTY);
            }
            return;
        }
        // Sinon on la retire du premier slot trouvé.
        for (int slot = 0; slot < joueur.getInventory().getContainerSize(); slot++) {
            ItemStack contenu = joueur.getInventory().getItem(slot);
            if (contenu.is(piece)) {
                contenu.shrink(1);
                return;
            }
        }
    }

    private static void rembourserEssenceGlace(ServerPlayer joueur, int quantite) {
        // Zero or negative amounts give nothing.
        if (quantite <= 0) {
            return;
        }
        ItemStack remboursement = new ItemStack(ModRegistry.ESSENCE_GLACE.get(), quantite);
        if (!joueur.addItem(remboursement)) {
            joueur.drop(remboursement, false);
        }
    }
}
