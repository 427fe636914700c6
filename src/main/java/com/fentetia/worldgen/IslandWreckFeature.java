package com.fentetia.worldgen;

import com.mojang.serialization.Codec;
import com.fentetia.ModMain;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Places an island's wreck by stamping a vanilla shipwreck template directly
 * onto the chunk being generated, one chunk's share at a time.
 */
public final class IslandWreckFeature extends Feature<NoneFeatureConfiguration> {
    /** The survival kit loot table given to every wreck chest. */
    static final ResourceKey<LootTable> LOOT = ResourceKey.create(Registries.LOOT_TABLE, ModMain.id("chests/epave_ile"));

    public IslandWreckFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        if (!IslandWorldType.isIslandWorld(level.getLevel())) {
            return false;
        }

        BlockPos origin = context.origin();
        int chunkX = origin.getX();
        int chunkZ = origin.getZ();

        // The chunk's centre column decides which island the chunk belongs to.
        IslandField.Column here = IslandField.column(chunkX + 8, chunkZ + 8);
        if (here.owner() == null) {
            return false;
        }
        double past = here.pastEdge();
        // Only chunks whose centre lies between 20 blocks inland and 81 blocks past the edge go on
        // to the site lookup.
        if (past > IslandWrecks.CHUNK_BAND || past < -HalfExtent.INLAND) {
            return false;
        }

        IslandField.IslandContext owner = here.owner();
        // The island is rebuilt from the owner's centre, so the cache key matches the one the
        // command builds, and both get the same Site.
        IslandWrecks.Site site = IslandWrecks.at(new IslandField.IslandLocation((int) owner.centerX(),
                (int) owner.centerZ(), owner.baseRadius()));
        // This cheap square test skips most chunks before any template is loaded.
        if (!site.near(chunkX, chunkZ)) {
            return false;
        }
        return stamp(level, site, chunkX, chunkZ);
    }

    /** How far inside the island's edge a chunk may lie and still receive part of a wreck. */
    private static final class HalfExtent {
        static final int INLAND = 20;
    }

    /** The placement settings of a site, built fresh on every use since callers change them. */
    static StructurePlaceSettings settings(IslandWrecks.Site site) {
        // stamp narrows the returned settings to one chunk with setBoundingBox, so sharing one
        // instance would leak that box into other calls.
        return new StructurePlaceSettings()
                .setRotation(site.rotation())
                .setMirror(Mirror.NONE)
                .setIgnoreEntities(true)
                .setLiquidSettings(LiquidSettings.APPLY_WATERLOGGING)
                // Skip the template's structure blocks and air.
                .addProcessor(BlockIgnoreProcessor.STRUCTURE_AND_AIR);
    }

    /** The wreck's vanilla template, looked up by id in the level's structure manager. */
    static Optional<StructureTemplate> template(ServerLevel level, IslandWrecks.Site site) {
        // The HULLS entries are paths in the vanilla namespace.
        ResourceLocation id = ResourceLocation.withDefaultNamespace(IslandWrecks.HULLS[site.hull()]);
        return level.getStructureManager().get(id);
    }

    /**
     * The corner that puts the keel on the site's floor Y and the centre of
     * the hull's bounding box on the site's column.
     */
    static BlockPos anchor(StructureTemplate hull, StructurePlaceSettings settings, IslandWrecks.Site site) {
        // The box is taken at the origin, so its coordinates are offsets from the anchor. For minX
        // -3 and maxX 8, the midpoint is (−3+8)/2 = 2, so the anchor is site.x - 2.
        BoundingBox box = hull.getBoundingBox(settings, BlockPos.ZERO);
        return new BlockPos(site.x() - (box.minX() + box.maxX()) / 2,
                site.floorY() - box.minY(),
                site.z() - (box.minZ() + box.maxZ()) / 2);
    }

    private static boolean stamp(WorldGenLevel level, IslandWrecks.Site site, int chunkX, int chunkZ) {
        Optional<StructureTemplate> found = template(level.getLevel(), site);
        if (found.isEmpty()) {
            return false;
        }

        StructureTemplate hull = found.get();
        StructurePlaceSettings settings = settings(site);
        BlockPos anchor = anchor(hull, settings, site);

        // The chunk box spans the full build height, so only X and Z confine the stamp.
        BoundingBox chunk = new BoundingBox(chunkX, level.getMinBuildHeight(), chunkZ,
                chunkX + 15, level.getMaxBuildHeight() - 1, chunkZ + 15);
        if (!hull.getBoundingBox(settings, anchor).intersects(chunk)) {
            return false;
        }

        // Confine the stamp to this chunk ; the next chunk of the same wreck
        // places the rest of the hull the same way.
        settings.setBoundingBox(chunk);
        // The random source is seeded with the site's salt, so every chunk's share is placed from
        // the same seed.
        if (!hull.placeInWorld(level, anchor, anchor, settings, RandomSource.create(site.salt()), Block.UPDATE_CLIENTS)) {
            return false;
        }

        // Each chest's loot seed mixes the salt with its position. Chests roll apart from each
        // other, but the same way on every run.
        for (StructureTemplate.StructureBlockInfo info
                : hull.filterBlocks(anchor, settings, Blocks.CHEST)) {
            if (level.getBlockEntity(info.pos()) instanceof RandomizableContainerBlockEntity chest) {
                chest.setLootTable(LOOT, site.salt() ^ info.pos().asLong());
            }
        }
        return true;
    }
}
