// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

/** Finds templates by id (the stand-in loads no template files, so none is found). */
public class StructureTemplateManager {
    public Optional<StructureTemplate> get(ResourceLocation id) { return Optional.empty(); }
}
