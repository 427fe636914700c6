// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.npc;

/** A villager's type, profession and level. */
public record VillagerData(VillagerType type, VillagerProfession profession, int level) {
    public VillagerType getType() { return type; }
    public VillagerProfession getProfession() { return profession; }
    public int getLevel() { return level; }
    public VillagerData setProfession(VillagerProfession p) { return new VillagerData(type, p, level); }
}
