// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.multiplayer;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** The client's game mode: hands the player's actions on to the server's player (of this one process), who does them. */
public class MultiPlayerGameMode {
    /** The server's player's game mode, as the server tells it to its client. */
    public boolean hasInfiniteItems() {
        ServerPlayer joueur = Main.joueurServeur();
        return joueur != null && joueur.gameMode.isCreative();
    }

    /**
     * The client half of the use first (none for an item under cooldown; else RightClickItem for the client's player,
     * then, unless cancelled, the item's use by the client's player, in its level), then the server's.
     */
    public InteractionResult useItem(Player player, InteractionHand hand) {
        if (!player.getCooldowns().isOnCooldown(player.getItemInHand(hand).getItem())
                && !NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand)).isCanceled()) {
            player.getItemInHand(hand).use(player.level(), player, hand);
        }
        ServerPlayer joueur = Main.joueurServeur();
        return joueur.gameMode.useItem(joueur, joueur.level(), joueur.getItemInHand(hand), hand);
    }

    /** The client half of the use on the block face looked at first (by the client's player, in its level), then the server's. */
    public InteractionResult useItemOn(Player player, InteractionHand hand, BlockHitResult hit) {
        ServerPlayer joueur = Main.joueurServeur();
        joueur.gameMode.useItemOn(player, player.level(), player.getItemInHand(hand), hand, hit);
        return joueur.gameMode.useItemOn(joueur, joueur.level(), joueur.getItemInHand(hand), hand, hit);
    }

    /** The server's player right-clicks the entity of the same id in its level. */
    public InteractionResult interact(Player player, Entity target, InteractionHand hand) {
        ServerPlayer joueur = Main.joueurServeur();
        Entity cible = joueur.level().getEntity(target.getId());
        return cible == null ? InteractionResult.PASS : joueur.interactOn(cible, hand);
    }

    /** The server's player attacks the entity of the same id in its level. */
    public void attack(Player player, Entity target) {
        ServerPlayer joueur = Main.joueurServeur();
        Entity cible = joueur.level().getEntity(target.getId());
        if (cible != null) joueur.attack(cible);
    }

    /** The server's player starts hitting the block face looked at. */
    public void startDestroyBlock(BlockPos pos, Direction face) {
        ServerPlayer joueur = Main.joueurServeur();
        joueur.gameMode.startDestroyBlock(pos, face);
    }

    /** The attack button stays held on the block face looked at: the server's player goes on mining it. */
    public void continueDestroyBlock(BlockPos pos, Direction face) {
        Main.joueurServeur().gameMode.continueDestroyBlock(pos, face);
    }

    /** The attack button let go, or no block looked at: the server's player stops mining. */
    public void stopDestroyBlock() {
        Main.joueurServeur().gameMode.stopDestroyBlock();
    }

    /** The use button let go: the client's player, then the server's, stop using the item, which hears it. */
    public void releaseUsingItem(Player player) {
        player.releaseUsingItem();
        Main.joueurServeur().releaseUsingItem();
    }

    /** The click goes to the server's player's open menu, when it is the one clicked. */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type, Player player) {
        ServerPlayer joueur = Main.joueurServeur();
        if (joueur.containerMenu.containerId == containerId) joueur.containerMenu.clicked(slotId, button, type, joueur);
    }

    /** The button clicked in a menu's screen goes to the server's player's open menu, when it is the one clicked. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        ServerPlayer joueur = Main.joueurServeur();
        if (joueur.containerMenu.containerId == containerId) joueur.containerMenu.clickMenuButton(joueur, buttonId);
    }
}
