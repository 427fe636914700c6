// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.fluids.FluidType;

/** NeoForge's own registries, listed in BuiltInRegistries.REGISTRY like the built-in ones. */
public class NeoForgeRegistries {
    public static final Registry<FluidType> FLUID_TYPES = Registry.ofKey(Keys.FLUID_TYPES);
    public static final Registry<AttachmentType<?>> ATTACHMENT_TYPES = Registry.ofKey(Keys.ATTACHMENT_TYPES);

    public static final class Keys {
        public static final ResourceKey<Registry<FluidType>> FLUID_TYPES = ResourceKey.createRegistryKey(
                ResourceLocation.fromNamespaceAndPath("neoforge", "fluid_type"));
        public static final ResourceKey<Registry<AttachmentType<?>>> ATTACHMENT_TYPES = ResourceKey.createRegistryKey(
                ResourceLocation.fromNamespaceAndPath("neoforge", "attachment_types"));
    }
}
