// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** How a template is placed: turned, mirrored, within which box, which blocks skipped. */
public class StructurePlaceSettings {
    private Mirror mirror = Mirror.NONE;
    private Rotation rotation = Rotation.NONE;
    private boolean ignoreEntities;
    private BoundingBox boundingBox;
    private LiquidSettings liquidSettings = LiquidSettings.APPLY_WATERLOGGING;
    private final List<BlockIgnoreProcessor> processors = new ArrayList<>();

    public StructurePlaceSettings setMirror(Mirror mirror) {
        this.mirror = mirror;
        return this;
    }

    public StructurePlaceSettings setRotation(Rotation rotation) {
        this.rotation = rotation;
        return this;
    }

    public StructurePlaceSettings setIgnoreEntities(boolean ignore) {
        this.ignoreEntities = ignore;
        return this;
    }

    public StructurePlaceSettings setBoundingBox(BoundingBox box) {
        this.boundingBox = box;
        return this;
    }

    public StructurePlaceSettings setLiquidSettings(LiquidSettings settings) {
        this.liquidSettings = settings;
        return this;
    }

    /**
     * This stub takes only BlockIgnoreProcessor; the game's method accepts any StructureProcessor.
     */
    public StructurePlaceSettings addProcessor(BlockIgnoreProcessor processor) {
        processors.add(processor);
        return this;
    }

    public Rotation getRotation() { return rotation; }

    public BoundingBox getBoundingBox() { return boundingBox; }
}
