// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.sounds;

/** The volume channels of sounds. */
public enum SoundSource {
    MASTER("master"), RECORDS("record"), WEATHER("weather"), BLOCKS("block"), HOSTILE("hostile"), NEUTRAL("neutral"), PLAYERS("player"),
    AMBIENT("ambient");

    private final String name;

    SoundSource(String name) { this.name = name; }

    public String getName() { return name; }
}
