// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.advancements.critereon;

import com.mojang.serialization.Codec;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.server.level.ServerPlayer;

/** A criterion trigger whose instances are matched against a test when it fires. */
public abstract class SimpleCriterionTrigger<T extends SimpleCriterionTrigger.SimpleInstance> implements CriterionTrigger<T> {

    /** The codec of the trigger's instances, as read from advancement files. */
    public abstract Codec<T> codec();

    /** Fires for a player; the stand-in keeps no advancement progress, so nothing is granted. */
    protected void trigger(ServerPlayer player, Predicate<T> test) {
    }

    /** An instance of the trigger: the optional player condition. */
    public interface SimpleInstance {
        Optional<ContextAwarePredicate> player();
    }
}
