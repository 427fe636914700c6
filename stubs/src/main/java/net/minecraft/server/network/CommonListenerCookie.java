// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.server.network;

import com.mojang.authlib.GameProfile;

/** What a connection knows of its player when it starts. */
public record CommonListenerCookie(GameProfile gameProfile, int latency, boolean transferred) {
    public static CommonListenerCookie createInitial(GameProfile profil, boolean transferred) {
        return new CommonListenerCookie(profil, 0, transferred);
    }
}
