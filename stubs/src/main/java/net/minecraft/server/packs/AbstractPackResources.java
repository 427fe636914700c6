// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.server.packs;

/** A pack that knows where it comes from. */
public abstract class AbstractPackResources implements PackResources {
    private final PackLocationInfo location;

    protected AbstractPackResources(PackLocationInfo location) {
        this.location = location;
    }

    @Override
    public PackLocationInfo location() {
        return location;
    }
}
