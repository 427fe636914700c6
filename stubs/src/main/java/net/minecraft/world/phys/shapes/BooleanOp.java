// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.phys.shapes;

/** How Shapes.join combines two shapes. */
public enum BooleanOp { ONLY_FIRST }
