package com.fentetia.fluid;

import com.fentetia.ModRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.pathfinder.PathType;
import net.neoforged.neoforge.common.SoundActions;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * La saumure : une eau lourde et sursalée, qui ne devient jamais source d'elle-même et blesse
 * ce qui s'y baigne (voir {@link BrineEvents}). Son bloc et son seau sont dans {@link ModRegistry}.
 */
public final class BrineFluids {

    /** Le type de dégâts de la saumure. */
    public static final ResourceKey<DamageType> DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("fentetia", "brine"));

    public static final DeferredRegister<FluidType> FLUID_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES, "fentetia");
    public static final DeferredRegister<Fluid> FLUIDS =
            DeferredRegister.create(Registries.FLUID, "fentetia");

    /** Plus dense et plus visqueuse que l'eau ; les mobs l'évitent. */
    public static final DeferredHolder<FluidType, FluidType> TYPE = FLUID_TYPES.register("brine",
            () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("block.fentetia.brine")
                    .canSwim(true).canDrown(true).canExtinguish(true).canPushEntity(true)
                    .supportsBoating(true).canConvertToSource(false).canHydrate(false)
                    .motionScale(0.010D)
                    .pathType(PathType.DANGER_OTHER).adjacentPathType(PathType.DANGER_OTHER)
                    .density(1200).viscosity(1400)
                    .sound(SoundActions.BUCKET_FILL, SoundEvents.BUCKET_FILL)
                    .sound(SoundActions.BUCKET_EMPTY, SoundEvents.BUCKET_EMPTY)));

    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> SOURCE = FLUIDS.register("brine",
            () -> new BaseFlowingFluid.Source(properties()));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> FLOWING = FLUIDS.register("brine_flowing",
            () -> new BaseFlowingFluid.Flowing(properties()));

    private BrineFluids() {
    }

    private static BaseFlowingFluid.Properties properties() {
        return new BaseFlowingFluid.Properties(TYPE, SOURCE, FLOWING)
                .bucket(ModRegistry.BRINE_BUCKET).block(ModRegistry.BRINE)
                .slopeFindDistance(2).levelDecreasePerBlock(2).tickRate(15)
                .explosionResistance(100F);
    }

    /**
     * Un distributeur vide le seau de saumure devant lui, si la place est libre, et garde le seau
     * vide ; sinon le seau reste dedans.
     */
    public static void registerDispenser() {
        DispenserBlock.registerBehavior(ModRegistry.BRINE_BUCKET.get(), (source, stack) -> {
            BlockPos target = source.pos().relative(source.state().getValue(DispenserBlock.FACING));
            if (!source.level().getBlockState(target).canBeReplaced()) {
                return stack;
            }
            source.level().setBlock(target, ModRegistry.BRINE.get().defaultBlockState(), 11);
            return new ItemStack(Items.BUCKET);
        });
    }
}
