package com.fentetia.mixin;

import com.fentetia.organic.OrganicMobCapRules;
import com.fentetia.organic.OrganicSpawnCount;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.NaturalSpawner;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Organic mobs live long, so those far from every player would fill the vanilla mob cap and stop
 * all spawning near players. The entities that the cap counts are filtered before the count:
 * mobs out of player reach ({@link OrganicSpawnCount}) and monsters far from any player
 * ({@link OrganicMobCapRules}) leave it.
 */
@Mixin(NaturalSpawner.class)
public abstract class NaturalSpawnerOrganicCapMixin {

    @ModifyVariable(method = "createState", at = @At("HEAD"), argsOnly = true)
    private static Iterable<Entity> fentetia$dropFarMobsFromCap(Iterable<Entity> entities) {
        List<Entity> counted = new ArrayList<>();
        for (Entity entity : entities) {
            if (OrganicSpawnCount.isOutOfPlayerReach(entity)) continue;
            if (entity instanceof Mob mob && OrganicMobCapRules.isMonsterFarFromAnyPlayer(mob)) continue;
            counted.add(entity);
        }
        return counted;
    }
}
