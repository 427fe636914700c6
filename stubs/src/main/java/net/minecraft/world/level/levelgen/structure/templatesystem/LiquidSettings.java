// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.levelgen.structure.templatesystem;

/** Whether placed blocks take the water they land in. */
public enum LiquidSettings { IGNORE_WATERLOGGING, APPLY_WATERLOGGING }
