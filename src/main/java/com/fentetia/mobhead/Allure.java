package com.fentetia.mobhead;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.FlyingAnimal;

/** Jugements d'allure : ce mob vole-t-il ? */
public final class Allure {
    private Allure() {}

    public static boolean vole(LivingEntity vivant) {
        // The name fallback is a substring match on the registry path, so any id containing one of
        // these fragments, in any namespace, counts as flying (wither skeletons excepted).
        if (vivant instanceof FlyingMob || vivant instanceof FlyingAnimal) return true;
        // Sinon, reconnaissance par le nom du type d'entité.
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(vivant.getType());
        String chemin = id.getPath();
        return chemin.contains("bat") || chemin.contains("bee") || chemin.contains("parrot")
                || chemin.contains("perroquet") || chemin.contains("blaze") || chemin.contains("ghast")
                || chemin.contains("phantom") || chemin.contains("allay") || chemin.contains("vex")
                || (chemin.contains("wither") && !chemin.contains("skeleton")) || chemin.contains("dragon");
    }
}
