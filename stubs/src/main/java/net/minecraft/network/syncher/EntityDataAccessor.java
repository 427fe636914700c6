// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.network.syncher;

/** The key of one synced value of an entity class. */
public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
