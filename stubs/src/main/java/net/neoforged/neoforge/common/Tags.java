// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** The common tags (namespace c). */
public class Tags {
    public static class Blocks {
        public static final TagKey<Block> GLASS_BLOCKS = tag("glass_blocks");
        public static final TagKey<Block> GLAZED_TERRACOTTAS = tag("glazed_terracottas");

        private static TagKey<Block> tag(String nom) {
            return TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("c", nom));
        }
    }

    public static class Items {
        public static final TagKey<Item> TOOLS_SHEAR = TagKey.create(Registries.ITEM,
                ResourceLocation.fromNamespaceAndPath("c", "tools/shear"));
    }
}
