// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.network.syncher;

/** What owns synced data and hears when a value of it changes (an entity). */
public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> accessor);
}
