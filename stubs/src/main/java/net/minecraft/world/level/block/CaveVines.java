// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** Cave vines, which may bear glow berries. */
public interface CaveVines {
    BooleanProperty BERRIES = BlockStateProperties.BERRIES;
}
