// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level;

/** The vertical extent of a level or chunk: its lowest y and its height. */
public interface LevelHeightAccessor {
    int getHeight();

    int getMinBuildHeight();

    default int getMaxBuildHeight() { return getMinBuildHeight() + getHeight(); }

    default int getSectionsCount() { return getMaxSection() - getMinSection(); }

    default int getMinSection() { return getMinBuildHeight() >> 4; }

    default int getMaxSection() { return ((getMaxBuildHeight() - 1) >> 4) + 1; }

    default boolean isOutsideBuildHeight(int y) { return y < getMinBuildHeight() || y >= getMaxBuildHeight(); }

    default boolean isOutsideBuildHeight(net.minecraft.core.BlockPos pos) { return isOutsideBuildHeight(pos.getY()); }

    default int getSectionIndex(int y) { return (y >> 4) - getMinSection(); }

    default int getSectionYFromSectionIndex(int index) { return index + getMinSection(); }

    static LevelHeightAccessor create(int minY, int height) {
        return new LevelHeightAccessor() {
            @Override
            public int getHeight() { return height; }

            @Override
            public int getMinBuildHeight() { return minY; }
        };
    }
}
