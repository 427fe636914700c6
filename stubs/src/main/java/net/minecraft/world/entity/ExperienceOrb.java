// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;

/** An experience orb: the player who touches it gains its value, unless PlayerXpEvent.PickupXp is cancelled. */
public class ExperienceOrb extends Entity {
    private int value;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.EXPERIENCE_ORB, level);
        setPos(x, y, z);
        this.value = value;
    }

    public int getValue() { return value; }

    @Override
    public void playerTouch(Player player) {
        // This stub picks the orb up at once, with no pickup delay and no Mending repair, unlike
        // Minecraft, which waits out the player's takeXpDelay and repairs first.
        if (level().isClientSide() || NeoForge.EVENT_BUS.post(new PlayerXpEvent.PickupXp(player, this)).isCanceled()) return;
        player.take(this, 1);
        player.giveExperiencePoints(value);
        discard();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) { value = tag.getInt("Value"); }
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) { tag.putInt("Value", value); }
}
