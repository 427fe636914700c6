// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import javax.annotation.Nullable;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.material.MapColor;

public enum DyeColor implements StringRepresentable {
    WHITE("white", 0xF9FFFE, MapColor.SNOW),
    ORANGE("orange", 0xF9801D, MapColor.COLOR_ORANGE),
    MAGENTA("magenta", 0xC74EBD, MapColor.COLOR_MAGENTA),
    LIGHT_BLUE("light_blue", 0x3AB3DA, MapColor.COLOR_LIGHT_BLUE),
    YELLOW("yellow", 0xFED83D, MapColor.COLOR_YELLOW),
    LIME("lime", 0x80C71F, MapColor.COLOR_LIGHT_GREEN),
    PINK("pink", 0xF38BAA, MapColor.COLOR_PINK),
    GRAY("gray", 0x474F52, MapColor.COLOR_GRAY),
    LIGHT_GRAY("light_gray", 0x9D9D97, MapColor.COLOR_LIGHT_GRAY),
    CYAN("cyan", 0x169C9C, MapColor.COLOR_CYAN),
    PURPLE("purple", 0x8932B8, MapColor.COLOR_PURPLE),
    BLUE("blue", 0x3C44AA, MapColor.COLOR_BLUE),
    BROWN("brown", 0x835432, MapColor.COLOR_BROWN),
    GREEN("green", 0x5E7C16, MapColor.COLOR_GREEN),
    RED("red", 0xB02E26, MapColor.COLOR_RED),
    BLACK("black", 0x1D1D21, MapColor.COLOR_BLACK);

    /**
     * An unknown name decodes to WHITE in this stub, unlike the game's codec built by
     * StringRepresentable.fromEnum, which fails on it.
     */
    public static final Codec<DyeColor> CODEC = Codec.STRING.xmap(n -> byName(n, WHITE), DyeColor::getSerializedName);

    private final String name;
    private final int textureDiffuseColor;
    private final MapColor mapColor;

    DyeColor(String name, int rgb, MapColor mapColor) {
        this.name = name;
        this.textureDiffuseColor = 0xFF000000 | rgb;
        this.mapColor = mapColor;
    }

    /** The colour as ARGB, alpha full. */
    public int getTextureDiffuseColor() {
        return textureDiffuseColor;
    }

    public MapColor getMapColor() {
        return mapColor;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    /** The colour of that id; WHITE for an id out of range. */
    public static DyeColor byId(int id) {
        return id >= 0 && id < values().length ? values()[id] : WHITE;
    }

    @Nullable
    public static DyeColor byName(String name, @Nullable DyeColor fallback) {
        for (DyeColor c : values()) {
            if (c.name.equals(name)) return c;
        }
        return fallback;
    }
}
