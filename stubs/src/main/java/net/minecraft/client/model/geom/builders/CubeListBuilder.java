// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Direction;

/** Collects the cubes of one part, each with the texture offset and mirror flag in force. */
public class CubeListBuilder {
    private static final Set<Direction> ALL = EnumSet.allOf(Direction.class);

    private final List<CubeDefinition> cubes = new ArrayList<>();
    private int xTexOffs;
    private int yTexOffs;
    private boolean mirror;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int x, int y) {
        this.xTexOffs = x;
        this.yTexOffs = y;
        return this;
    }

    public CubeListBuilder mirror() {
        this.mirror = true;
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d) {
        return add(x, y, z, w, h, d, CubeDeformation.NONE, mirror, ALL);
    }

    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d, CubeDeformation grow) {
        return add(x, y, z, w, h, d, grow, mirror, ALL);
    }

    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d, Set<Direction> faces) {
        return add(x, y, z, w, h, d, CubeDeformation.NONE, mirror, faces);
    }

    private CubeListBuilder add(float x, float y, float z, float w, float h, float d, CubeDeformation grow,
                                boolean mirror, Set<Direction> faces) {
        cubes.add(new CubeDefinition(xTexOffs, yTexOffs, x, y, z, w, h, d, grow, mirror, faces));
        return this;
    }

    public List<CubeDefinition> getCubes() {
        // This stub returns its own live list, which later addBox calls keep growing, unlike
        // Minecraft, which returns an immutable copy.
        return cubes;
    }
}
