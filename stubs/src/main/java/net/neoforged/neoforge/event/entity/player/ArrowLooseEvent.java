// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.ICancellableEvent;

/** A player releases a drawn bow; cancelling shoots nothing. */
public class ArrowLooseEvent extends PlayerEvent implements ICancellableEvent {
    private final ItemStack bow;
    private final Level level;
    private int charge;

    public ArrowLooseEvent(Player player, ItemStack bow, Level level, int charge) {
        super(player);
        this.bow = bow;
        this.level = level;
        this.charge = charge;
    }

    public int getCharge() { return charge; }
}
