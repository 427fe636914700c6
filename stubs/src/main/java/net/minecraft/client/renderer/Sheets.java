// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.renderer;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.world.level.block.state.properties.WoodType;

/** The sheet render types, and the wood types whose sign materials are known. */
public class Sheets {
    private static final RenderType TRANSLUCENT_CULL_BLOCK = RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS);
    private static final Set<WoodType> WOOD_TYPES = new HashSet<>();

    public static RenderType translucentCullBlockSheet() {
        return TRANSLUCENT_CULL_BLOCK;
    }

    public static void addWoodType(WoodType type) {
        WOOD_TYPES.add(type);
    }
}
