// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The vanilla potions that the mod names, registered under their minecraft: ids (their effects are not modelled). */
public class Potions {
    public static final Holder<Potion> WATER = register("water");
    public static final Holder<Potion> AWKWARD = register("awkward");
    public static final Holder<Potion> NIGHT_VISION = register("night_vision");
    public static final Holder<Potion> INVISIBILITY = register("invisibility");
    public static final Holder<Potion> LEAPING = register("leaping");
    public static final Holder<Potion> SLOWNESS = register("slowness");
    public static final Holder<Potion> TURTLE_MASTER = register("turtle_master");
    public static final Holder<Potion> STRENGTH = register("strength");
    public static final Holder<Potion> POISON = register("poison");
    public static final Holder<Potion> SLOW_FALLING = register("slow_falling");

    private static Holder<Potion> register(String id) {
        Potion p = Registry.register(BuiltInRegistries.POTION, ResourceLocation.withDefaultNamespace(id), new Potion(id));
        return BuiltInRegistries.POTION.wrapAsHolder(p);
    }
}
