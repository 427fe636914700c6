// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.state.BlockState;

/** The block entity of a banner: base colour, patterns and name. */
public class BannerBlockEntity extends BlockEntity {
    private final DyeColor baseColor;
    private BannerPatternLayers patterns = BannerPatternLayers.EMPTY;
    private Component name;

    public BannerBlockEntity(BlockPos pos, BlockState state) {
        this(pos, state, state.getBlock() instanceof BannerBlock b ? b.getColor() : DyeColor.WHITE);
    }

    public BannerBlockEntity(BlockPos pos, BlockState state, DyeColor color) {
        super(BlockEntityType.BANNER, pos, state);
        this.baseColor = color;
    }

    /** Takes the patterns and name of the banner item. */
    public void fromItem(net.minecraft.world.item.ItemStack stack, DyeColor color) {
        this.patterns = stack.getOrDefault(net.minecraft.core.component.DataComponents.BANNER_PATTERNS, BannerPatternLayers.EMPTY);
        this.name = stack.get(net.minecraft.core.component.DataComponents.CUSTOM_NAME);
    }

    public BannerPatternLayers getPatterns() { return patterns; }

    public Component getCustomName() { return name; }

    public void setCustomName(Component name) { this.name = name; }
}
