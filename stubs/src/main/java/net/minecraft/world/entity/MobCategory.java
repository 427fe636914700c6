// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity;

/** The spawn categories, with how many of each a chunk may hold. */
public enum MobCategory {
    MONSTER("monster", 70),
    CREATURE("creature", 10),
    AMBIENT("ambient", 15),
    UNDERGROUND_WATER_CREATURE("underground_water_creature", 5),
    AXOLOTLS("axolotls", 5),
    WATER_CREATURE("water_creature", 5),
    WATER_AMBIENT("water_ambient", 20),
    MISC("misc", -1);

    private final String name;
    private final int max;

    MobCategory(String name, int max) {
        this.name = name;
        this.max = max;
    }

    public String getName() { return name; }
    public int getMaxInstancesPerChunk() { return max; }
    public int getDespawnDistance() { return 128; }
}
