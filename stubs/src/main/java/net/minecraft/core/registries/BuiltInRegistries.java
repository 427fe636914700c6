// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.core.registries;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.material.Fluid;

/** The built-in registries, all of them listed in REGISTRY (by their keys, Registries.X). */
public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    public static final ResourceKey<Registry<Registry<?>>> ROOT_KEY = ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root"));
    /**
     * Made with new on Registry itself; in Minecraft, Registry is an interface, so this
     * construction has no counterpart there.
     */
    public static final Registry<Registry<?>> REGISTRY = new Registry<>(ROOT_KEY);
    public static final Registry<Attribute> ATTRIBUTE = Registry.ofKey(Registries.ATTRIBUTE);
    public static final Registry<MapCodec<? extends BiomeSource>> BIOME_SOURCE = Registry.ofKey(Registries.BIOME_SOURCE);
    public static final Registry<Block> BLOCK = Registry.defaulted(Registries.BLOCK, "air");
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = Registry.ofKey(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = Registry.ofKey(Registries.CREATIVE_MODE_TAB);
    public static final Registry<MapCodec<? extends DensityFunction>> DENSITY_FUNCTION_TYPE = Registry.ofKey(Registries.DENSITY_FUNCTION_TYPE);
    public static final Registry<EntityType<?>> ENTITY_TYPE = Registry.defaulted(Registries.ENTITY_TYPE, "pig");
    public static final Registry<Feature<?>> FEATURE = Registry.ofKey(Registries.FEATURE);
    /**
     * A plain keyed registry here, while Minecraft's fluid registry is defaulted, to "empty".
     */
    public static final Registry<Fluid> FLUID = Registry.ofKey(Registries.FLUID);
    public static final Registry<Item> ITEM = Registry.defaulted(Registries.ITEM, "air");
    public static final Registry<net.minecraft.world.item.alchemy.Potion> POTION = Registry.ofKey(Registries.POTION);
    public static final Registry<net.minecraft.world.item.ArmorMaterial> ARMOR_MATERIAL = Registry.ofKey(Registries.ARMOR_MATERIAL);
    public static final Registry<net.minecraft.core.component.DataComponentType<?>> DATA_COMPONENT_TYPE = Registry.ofKey(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<net.minecraft.world.item.crafting.RecipeType<?>> RECIPE_TYPE = Registry.ofKey(Registries.RECIPE_TYPE);
    public static final Registry<net.minecraft.world.item.crafting.RecipeSerializer<?>> RECIPE_SERIALIZER = Registry.ofKey(Registries.RECIPE_SERIALIZER);
    public static final Registry<MenuType<?>> MENU = Registry.ofKey(Registries.MENU);
    public static final Registry<MobEffect> MOB_EFFECT = Registry.ofKey(Registries.MOB_EFFECT);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = Registry.ofKey(Registries.PARTICLE_TYPE);
    public static final Registry<SoundEvent> SOUND_EVENT = Registry.ofKey(Registries.SOUND_EVENT);
    public static final Registry<VillagerProfession> VILLAGER_PROFESSION = Registry.ofKey(Registries.VILLAGER_PROFESSION);
    /**
     * Typed for Object; Minecraft's carver registry holds WorldCarver values.
     */
    public static final Registry<Object> CARVER = Registry.ofKey(Registries.CARVER);
    public static final Registry<net.minecraft.world.entity.npc.VillagerType> VILLAGER_TYPE = Registry.ofKey(Registries.VILLAGER_TYPE);

    /** Every registry named in Registries exists from the start (so that each one gets its RegisterEvent). */
    static {
        // Minecraft has no built-in registry for data-driven keys such as worldgen/biome or
        // damage_type; here each ResourceKey field of Registries, those included, goes to
        // Registry.ofKey.
        for (java.lang.reflect.Field f : Registries.class.getFields()) {
            if (f.getType() == ResourceKey.class) make(f);
        }
    }

    @SuppressWarnings("unchecked")
    private static void make(java.lang.reflect.Field f) {
        try {
            Registry.ofKey((ResourceKey<? extends Registry<Object>>) f.get(null));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
