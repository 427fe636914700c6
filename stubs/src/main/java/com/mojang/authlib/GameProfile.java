// Stand-in for Mojang authlib (host): only the members that the mod uses.
package com.mojang.authlib;

public class GameProfile {
}
