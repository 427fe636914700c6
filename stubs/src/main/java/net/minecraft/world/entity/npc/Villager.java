// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A villager. */
public class Villager extends AgeableMob implements VillagerDataHolder {
    private VillagerData villagerData = new VillagerData(VillagerType.PLAINS, VillagerProfession.NONE, 1);

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    @Override
    public VillagerData getVillagerData() { return villagerData; }

    @Override
    public void setVillagerData(VillagerData data) { this.villagerData = data; }

    /**
     * This is always false in this stub, while the game's villager counts as trading whenever a
     * player is trading with it.
     */
    public boolean isTrading() { return false; }

    @Override
    public AgeableMob getBreedOffspring(net.minecraft.server.level.ServerLevel level, AgeableMob partner) {
        return (AgeableMob) getType().create(level);
    }
}
