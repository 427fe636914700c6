// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerDataHolder;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.level.Level;

/** A zombie villager. */
public class ZombieVillager extends Zombie implements VillagerDataHolder {
    /**
     * The data sits in a plain field in this stub, while the game keeps it in entity data that is
     * synced to clients.
     */
    private VillagerData villagerData = new VillagerData(VillagerType.PLAINS, VillagerProfession.NONE, 1);

    public ZombieVillager(EntityType<? extends ZombieVillager> type, Level level) {
        super(type, level);
    }

    @Override
    public VillagerData getVillagerData() { return villagerData; }

    @Override
    public void setVillagerData(VillagerData data) { this.villagerData = data; }
}
