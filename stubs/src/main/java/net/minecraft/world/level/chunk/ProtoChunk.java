// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.blending.BlendingData;

/** A chunk being generated; it keeps the entities to add once it is loaded. */
public class ProtoChunk extends ChunkAccess {
    private final List<CompoundTag> entities = new ArrayList<>();

    public ProtoChunk(ChunkPos pos, UpgradeData upgrade, LevelHeightAccessor height, Registry<Biome> biomes, BlendingData blending) {
        this(pos, upgrade, null, height, biomes, blending);
    }

    public ProtoChunk(ChunkPos pos, UpgradeData upgrade, LevelChunkSection[] sections, LevelHeightAccessor height, Registry<Biome> biomes, BlendingData blending) {
        super(pos, upgrade, height, biomes, 0L, sections, blending);
    }

    public void addEntity(CompoundTag tag) { entities.add(tag.copy()); }

    public List<CompoundTag> getEntities() { return entities; }
}
