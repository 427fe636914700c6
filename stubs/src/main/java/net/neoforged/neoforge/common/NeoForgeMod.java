// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** NeoForge's own content (namespace neoforge), registered like a mod's by the start. */
public class NeoForgeMod {
    private static final DeferredRegister<Attribute> ATTRIBUTES = DeferredRegister.create(Registries.ATTRIBUTE, "neoforge");
    private static final DeferredRegister<FluidType> FLUID_TYPES = DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES,
            "neoforge");

    public static final DeferredHolder<Attribute, Attribute> SWIM_SPEED = ATTRIBUTES.register("swim_speed",
            () -> new Attribute("neoforge.swim_speed", 1.0, 0.0, 1024.0));

    public static final DeferredHolder<FluidType, FluidType> EMPTY_TYPE = FLUID_TYPES.register("empty",
            () -> new FluidType(FluidType.Properties.create().descriptionId("block.minecraft.air").canSwim(false)
                    .canPushEntity(false).canHydrate(false).motionScale(1.0)));
    /**
     * Water and lava get no sounds in this stub, unlike NeoForge's types, which set bucket fill
     * and bucket empty sounds.
     */
    public static final DeferredHolder<FluidType, FluidType> WATER_TYPE = FLUID_TYPES.register("water",
            () -> new FluidType(FluidType.Properties.create().descriptionId("block.minecraft.water").canSwim(true)
                    .canDrown(true).canExtinguish(true).canConvertToSource(true).supportsBoating(true).canHydrate(true)
                    .fallDistanceModifier(0.0F)));
    public static final DeferredHolder<FluidType, FluidType> LAVA_TYPE = FLUID_TYPES.register("lava",
            () -> new FluidType(FluidType.Properties.create().descriptionId("block.minecraft.lava").canSwim(false)
                    .canDrown(false).lightLevel(15).density(3000).viscosity(6000).temperature(1300)
                    .motionScale(0.0023333333333333335)));

    /** Attaches NeoForge's registers to the mod bus (called by the start). */
    public NeoForgeMod(IEventBus modBus) {
        ATTRIBUTES.register(modBus);
        FLUID_TYPES.register(modBus);
    }
}
