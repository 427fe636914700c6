// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;

/** An entity that may have an owner, known by UUID. */
public interface OwnableEntity {
    @Nullable
    UUID getOwnerUUID();
}
