// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.multiplayer;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.level.GameType;

/** The client's game mode: hands the player's actions on to the game. */
public class MultiPlayerGameMode {
    private GameType localPlayerMode = GameType.SURVIVAL;

    public boolean hasInfiniteItems() {
        return localPlayerMode == GameType.CREATIVE;
    }

    public InteractionResult useItem(Player player, InteractionHand hand) {
        return player.getItemInHand(hand).use(player.level(), player, hand).getResult();
    }

    public void attack(Player player, Entity target) {
        target.hurt(player.damageSources().playerAttack(player), (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type, Player player) {
        if (player.containerMenu.containerId == containerId) player.containerMenu.clicked(slotId, button, type, player);
    }
}
