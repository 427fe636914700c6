package com.fentetia.karman;

/**
 * Un chasseur des Nues : une créature qui traque dans les nuages. Elle compte
 * pour hostile même quand sa catégorie ne l'est pas et qu'elle n'est pas un
 * {@link net.minecraft.world.entity.monster.Enemy}.
 */
public interface ChasseurDesNues {
}
