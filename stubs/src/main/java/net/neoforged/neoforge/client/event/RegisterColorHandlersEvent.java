// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.client.event;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.color.block.BlockColor;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus to register block and item tints. */
public abstract class RegisterColorHandlersEvent extends Event implements IModBusEvent {
    /** The block tints registered so far. */
    public static final Map<net.minecraft.world.level.block.Block, BlockColor> BLOCK_COLORS = new HashMap<>();
    /** The item tints registered so far. */
    public static final Map<net.minecraft.world.item.Item, ItemColor> ITEM_COLORS = new HashMap<>();

    public static class Block extends RegisterColorHandlersEvent {
        public void register(BlockColor color, net.minecraft.world.level.block.Block... blocks) {
            for (net.minecraft.world.level.block.Block b : blocks) BLOCK_COLORS.put(b, color);
        }
    }

    public static class Item extends RegisterColorHandlersEvent {
        public void register(ItemColor color, ItemLike... items) {
            for (ItemLike i : items) ITEM_COLORS.put(i.asItem(), color);
        }
    }
}
