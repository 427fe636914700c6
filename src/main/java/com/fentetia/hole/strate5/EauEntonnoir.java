/*
 * Registers a water-like fluid: its FluidType, source and flowing fluids, liquid block and bucket,
 * all built lazily through deferred registers. init must receive the mod event bus, which
 * registers the fluid type and fluids, and it also hooks a damage listener on the game bus. The
 * block and bucket go through FentetiaHole's registers instead. The listener limits fall damage
 * taken in this fluid so the entity keeps at least RESTE health plus absorption. dedans, baigne
 * and nappe let other code test whether an entity is in this fluid or water.
 */
package com.fentetia.hole.strate5;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.succes.Succes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.PathType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.SoundActions;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Eau de l'entonnoir : fluide qui se comporte comme l'eau, sans nouvelles
 * sources ; une chute dans la nappe ne peut pas tuer.
 */
public final class EauEntonnoir {
    private EauEntonnoir() {}

    public static final String NOM = "hole_eau_entonnoir";

    /** Points de vie laissés au minimum après une chute dans la nappe. */
    public static final float RESTE = 1.0F;

    public static final DeferredRegister<FluidType> TYPES = DeferredRegister.create(
            NeoForgeRegistries.Keys.FLUID_TYPES, "fentetia_hole");
    public static final DeferredRegister<Fluid> FLUIDES = DeferredRegister.create(Registries.FLUID, "fentetia_hole");

    /**
     * canConvertToSource(false) stops flowing fluid from forming new sources the way water does
     * between two sources.
     */
    public static final DeferredHolder<FluidType, FluidType> TYPE = TYPES.register(NOM, () -> new FluidType(
            FluidType.Properties.create()
                    .descriptionId("block.fentetia_hole." + NOM)
                    .canSwim(true)
                    .canDrown(true)
                    .canExtinguish(true)
                    .canPushEntity(true)
                    .supportsBoating(true)
                    .canConvertToSource(false)
                    .canHydrate(true)
                    .fallDistanceModifier(1.0F)
                    .pathType(PathType.WATER)
                    .adjacentPathType(PathType.WATER_BORDER)
                    .density(1000)
                    .viscosity(1000)
                    .temperature(290)
                    .sound(SoundActions.BUCKET_FILL, SoundEvents.BUCKET_FILL)
                    .sound(SoundActions.BUCKET_EMPTY, SoundEvents.BUCKET_EMPTY)
                    .sound(SoundActions.FLUID_VAPORIZE, SoundEvents.FIRE_EXTINGUISH)));

    /**
     * Source and flowing each call proprietes() for their own Properties; the suppliers run only
     * at registration, so the holders they point to can refer to one another.
     */
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> SOURCE =
            FLUIDES.register(NOM, () -> new BaseFlowingFluid.Source(proprietes()));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> FLUANTE =
            FLUIDES.register(NOM + "_flowing", () -> new BaseFlowingFluid.Flowing(proprietes()));

    /**
     * Non-solid, replaceable and destroyed when pushed by a piston, with no loot, so breaking it
     * drops nothing.
     */
    public static final DeferredBlock<LiquidBlock> BLOC = FentetiaHole.BLOCS.register(NOM,
            () -> new LiquidBlock(SOURCE.get(), BlockBehaviour.Properties.of().mapColor(MapColor.WATER)
                    .replaceable().noCollission().strength(100.0F).pushReaction(PushReaction.DESTROY)
                    .noLootTable().liquid().sound(SoundType.EMPTY)));

    /**
     * Stacks to one and leaves an empty bucket when used in crafting.
     */
    public static final DeferredItem<BucketItem> SEAU = FentetiaHole.OBJETS.register(NOM + "_bucket",
            () -> new BucketItem(SOURCE.get(), new Item.Properties().craftRemainder(Items.BUCKET).stacksTo(1)));

    private static BaseFlowingFluid.Properties proprietes() {
        // Spread distance 4, level loss 1 per block and a 5-tick delay, the same flow values as
        // vanilla water.
        return new BaseFlowingFluid.Properties(TYPE, SOURCE, FLUANTE)
                .bucket(SEAU).block(BLOC)
                .slopeFindDistance(4)
                .levelDecreasePerBlock(1)
                .tickRate(5)
                .explosionResistance(100.0F);
    }

    public static void init(IEventBus bus) {
        TYPES.register(bus);
        FLUIDES.register(bus);
        // The damage listener goes on the game bus, because damage events are not posted on the
        // mod bus passed in.
        NeoForge.EVENT_BUS.addListener(EauEntonnoir::amortir);
    }

    /** Vrai si l'entité est dans l'eau, dans ce fluide, ou sur une case de nappe. */
    public static boolean dedans(Entity e) {
        // Also true for an entity whose block cell holds this fluid even when the engine has not
        // yet marked it as inside it.
        return e.isInWater() || e.isInFluidType(TYPE.value()) || nappe(e.level(), e.blockPosition());
    }

    /** Vrai si l'entité est dans l'eau ou dans ce fluide. */
    public static boolean baigne(Entity e) {
        return e.isInWater() || e.isInFluidType(TYPE.value());
    }

    /* Teste directement le fluide présent à la position donnée. */
    static boolean nappe(Level level, BlockPos pos) {
        // Compares the fluid type at that single block position.
        return level.getFluidState(pos).getFluidType() == TYPE.value();
    }

    /** Plafonne les dégâts de chute dans la nappe pour laisser au moins RESTE points de vie. */
    static void amortir(LivingIncomingDamageEvent ev) {
        LivingEntity e = ev.getEntity();
        // Only fall damage is touched, and only inside this fluid or on a cell holding it;
        // everything else passes unchanged.
        if (!ev.getSource().is(DamageTypeTags.IS_FALL)
                || (!e.isInFluidType(TYPE.value()) && !nappe(e.level(), e.blockPosition()))) return;
        // Damage still allowed. Example: health 6, absorption 2, RESTE 1 gives 7, so a fall worth
        // 10 becomes 7 and leaves 1.
        float reste = e.getHealth() + e.getAbsorptionAmount() - RESTE;
        // The achievement fires only for a server player whose fall would have gone past the
        // limit.
        if (ev.getAmount() > reste && e instanceof ServerPlayer sp) {
            Succes.declencher(sp, "nappe_sauve");
        }
        // If health plus absorption is already at or below RESTE, the limit is negative and the
        // damage becomes 0.
        ev.setAmount(Math.max(0, Math.min(ev.getAmount(), reste)));
    }
}
