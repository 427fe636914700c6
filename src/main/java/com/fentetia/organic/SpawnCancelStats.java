package com.fentetia.organic;

import java.util.concurrent.atomic.AtomicIntegerArray;

import net.minecraft.world.entity.MobCategory;

/** Nombre de spawns refusés par la limite de chunk, par catégorie, depuis le lancement. */
public final class SpawnCancelStats {

    private static final AtomicIntegerArray COUNTS = new AtomicIntegerArray(MobCategory.values().length);

    private SpawnCancelStats() {}

    public static void record(MobCategory category) {
        COUNTS.incrementAndGet(category.ordinal());
    }

    public static int count(MobCategory category) {
        return COUNTS.get(category.ordinal());
    }
}
