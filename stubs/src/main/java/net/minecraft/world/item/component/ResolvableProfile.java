// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.item.component;

import com.mojang.authlib.GameProfile;

/** The profile a player head shows. */
public record ResolvableProfile(GameProfile gameProfile) {
}
