// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.function.Function;

/** A piece of a template pool: a template id and how it sits on the ground. */
public class StructurePoolElement {
    private final String location;
    private final StructureTemplatePool.Projection projection;

    protected StructurePoolElement(String location, StructureTemplatePool.Projection projection) {
        this.location = location;
        this.projection = projection;
    }

    public static Function<StructureTemplatePool.Projection, StructurePoolElement> single(String id) {
        return projection -> new StructurePoolElement(id, projection);
    }

    @Override
    public String toString() { return "Single[" + location + "]"; }
}
