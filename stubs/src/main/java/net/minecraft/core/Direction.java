// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.core;

import io.netty.buffer.ByteBuf;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;

/** The six block faces. 3D order: down, up, north, south, west, east; 2D order: south, west, north, east. */
public enum Direction implements StringRepresentable {
    DOWN("down", 1, -1, Axis.Y, AxisDirection.NEGATIVE, 0, -1, 0),
    UP("up", 0, -1, Axis.Y, AxisDirection.POSITIVE, 0, 1, 0),
    NORTH("north", 3, 2, Axis.Z, AxisDirection.NEGATIVE, 0, 0, -1),
    SOUTH("south", 2, 0, Axis.Z, AxisDirection.POSITIVE, 0, 0, 1),
    WEST("west", 5, 1, Axis.X, AxisDirection.NEGATIVE, -1, 0, 0),
    EAST("east", 4, 3, Axis.X, AxisDirection.POSITIVE, 1, 0, 0);

    public static final StreamCodec<ByteBuf, Direction> STREAM_CODEC =
            ByteBufCodecs.VAR_INT.map(Direction::from3DDataValue, Direction::get3DDataValue);
    private static final Direction[] HORIZONTALS = {SOUTH, WEST, NORTH, EAST};

    private final String name;
    private final int opposite;
    private final int data2d;
    private final Axis axis;
    private final AxisDirection axisDirection;
    private final Vec3i normal;

    Direction(String name, int opposite, int data2d, Axis axis, AxisDirection axisDirection, int x, int y, int z) {
        this.name = name;
        this.opposite = opposite;
        this.data2d = data2d;
        this.axis = axis;
        this.axisDirection = axisDirection;
        this.normal = new Vec3i(x, y, z);
    }

    public int get3DDataValue() { return ordinal(); }
    public int get2DDataValue() { return data2d; }
    public Axis getAxis() { return axis; }
    public AxisDirection getAxisDirection() { return axisDirection; }
    public Direction getOpposite() { return values()[opposite]; }
    public int getStepX() { return normal.getX(); }
    public int getStepY() { return normal.getY(); }
    public int getStepZ() { return normal.getZ(); }
    public Vec3i getNormal() { return normal; }
    public String getName() { return name; }
    @Override public String getSerializedName() { return name; }
    /** Printed by its lower-case name, like the host. */
    @Override public String toString() { return name; }
    public float toYRot() { return (data2d & 3) * 90.0F; }

    /** Turns a horizontal direction a quarter turn clockwise seen from above (north, east, south, west). */
    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    public Direction getCounterClockWise() { return getClockWise().getOpposite(); }

    public static Direction from3DDataValue(int v) { return values()[Math.abs(v % 6)]; }
    public static Direction from2DDataValue(int v) { return HORIZONTALS[Math.abs(v % 4)]; }
    public static Direction fromYRot(double yRot) { return from2DDataValue((int) Math.floor(yRot / 90.0 + 0.5) & 3); }

    public static Direction byName(String name) {
        for (Direction d : values()) if (d.name.equals(name)) return d;
        return null;
    }

    public static Direction fromAxisAndDirection(Axis axis, AxisDirection dir) {
        for (Direction d : values()) if (d.axis == axis && d.axisDirection == dir) return d;
        throw new IllegalArgumentException("No such direction: " + axis + " " + dir);
    }

    /** The face whose unit step is exactly (dx, dy, dz), or null. */
    public static Direction fromDelta(int dx, int dy, int dz) {
        for (Direction d : values()) if (d.getStepX() == dx && d.getStepY() == dy && d.getStepZ() == dz) return d;
        return null;
    }

    /** The face whose normal points most along (x, y, z). */
    public static Direction getNearest(double x, double y, double z) {
        Direction best = NORTH;
        // Starting below every dot product, the zero vector gives DOWN here, the first face tried;
        // the host starts at the smallest positive float and gives NORTH for it.
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction d : values()) {
            double dot = x * d.getStepX() + y * d.getStepY() + z * d.getStepZ();
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    public static Direction getRandom(RandomSource random) { return values()[random.nextInt(6)]; }

    /** The three axes. */
    public enum Axis implements StringRepresentable, Predicate<Direction> {
        X("x"), Y("y"), Z("z");

        private final String name;
        Axis(String name) { this.name = name; }
        public String getName() { return name; }
        @Override public String getSerializedName() { return name; }
        public boolean isVertical() { return this == Y; }
        public boolean isHorizontal() { return this != Y; }
        @Override public boolean test(Direction d) { return d != null && d.getAxis() == this; }
    }

    /** Which way along an axis a face points. */
    public enum AxisDirection {
        POSITIVE, NEGATIVE
    }

    /** The horizontal and vertical sets of faces. */
    public enum Plane implements Iterable<Direction>, Predicate<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST);

        private final List<Direction> faces;
        Plane(Direction... faces) { this.faces = List.of(faces); }
        public Direction getRandomDirection(RandomSource random) { return faces.get(random.nextInt(faces.size())); }
        @Override public boolean test(Direction d) { return faces.contains(d); }
        @Override public Iterator<Direction> iterator() { return faces.iterator(); }
    }
}
