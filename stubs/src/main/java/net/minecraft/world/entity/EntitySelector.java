// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity;

import java.util.function.Predicate;
import net.minecraft.world.entity.player.Player;

/** Common entity filters. */
public final class EntitySelector {
    public static final Predicate<Entity> NO_CREATIVE_OR_SPECTATOR =
            e -> !(e instanceof Player p) || !p.isSpectator() && !p.isCreative();

    private EntitySelector() {}
}
