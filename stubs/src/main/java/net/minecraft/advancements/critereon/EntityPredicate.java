// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.advancements.critereon;

import com.mojang.serialization.Codec;

import java.util.List;

/** Entity conditions of advancements. */
public class EntityPredicate {
    /** The player condition of a criterion; its content is read and dropped. */
    public static final Codec<ContextAwarePredicate> ADVANCEMENT_CODEC =
            Codec.STRING.listOf().xmap(l -> new ContextAwarePredicate(), p -> List.of());
}
