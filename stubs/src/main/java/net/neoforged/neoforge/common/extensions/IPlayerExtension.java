// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.common.extensions;

import net.minecraft.world.entity.player.Player;

/** NeoForge's additions to Player. */
public interface IPlayerExtension {
    /** Whether the player may fly (its abilities say so). */
    default boolean mayFly() {
        return ((Player) this).getAbilities().mayfly;
    }
}
