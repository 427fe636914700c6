package com.fentetia.world;

import net.minecraft.world.level.GameRules;

/** Les règles de jeu du mod. */
public final class ModGameRules {

    /** Chaque nouveau joueur reçoit sa propre île de départ (désactivée par défaut). */
    public static final GameRules.Key<GameRules.BooleanValue> PER_PLAYER_ISLAND_SPAWN =
            GameRules.register("fentetiaPerPlayerIslandSpawn", GameRules.Category.SPAWNING, GameRules.BooleanValue.create(false));

    private ModGameRules() {
    }
}
