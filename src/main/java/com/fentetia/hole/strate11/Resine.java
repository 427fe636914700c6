/*
 * Registers the resin fluid type and its source and flowing fluids, and ties them to a liquid
 * block and a bucket held in FentetiaHole's registers. proprietes() links the type, both fluids,
 * the bucket and the block through their deferred holders, so they can refer to each other before
 * any of them exists. init registers the fluid registers on the given bus and adds a game-bus tick
 * listener. resine and dedans detect resin at or above a position, and engluer slows living
 * entities in resin and deals drowning damage when their eyes are under it.
 */
package com.fentetia.hole.strate11;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.escalade.Grimpe;
import com.fentetia.hole.faune.s11.ButinS11;
import com.fentetia.hole.faune.s11.NageurResine;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.PathType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.SoundActions;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * RÉSINE DE HOLE : un liquide visqueux et lumineux. On s'y enlise, et on s'y
 * noie si la tête y plonge ; les {@link NageurResine} y échappent.
 */
public final class Resine {

    private Resine() {
    }

    /**
     * Shared registry path of the fluid type, the source fluid and the block; the flowing fluid
     * and the bucket add suffixes to it.
     */
    public static final String NOM = "hole_resine";

    public static final DeferredRegister<FluidType> TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES, "fentetia_hole");
    public static final DeferredRegister<Fluid> FLUIDES =
            DeferredRegister.create(Registries.FLUID, "fentetia_hole");

    /**
     * Light level 10 matches the block's light level below. canConvertToSource(false) stops new
     * sources from forming between existing ones.
     */
    public static final DeferredHolder<FluidType, FluidType> TYPE =
            TYPES.register(NOM, () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("block.fentetia_hole." + NOM)
                    .canSwim(true)
                    .canDrown(true)
                    .canExtinguish(true)
                    .canPushEntity(true)
                    .supportsBoating(false)
                    .canConvertToSource(false)
                    .canHydrate(false)
                    .lightLevel(10)
                    .fallDistanceModifier(1f)
                    // visqueuse et dense : le mouvement y est très freiné
                    .motionScale(0.004)
                    .pathType(PathType.WATER)
                    .adjacentPathType(PathType.WATER_BORDER)
                    .density(1400)
                    .viscosity(4000)
                    .temperature(300)
                    .sound(SoundActions.BUCKET_FILL, SoundEvents.BUCKET_FILL)
                    .sound(SoundActions.BUCKET_EMPTY, SoundEvents.BUCKET_EMPTY)));

    /**
     * Each fluid gets its own Properties from proprietes(); both point to the same holders and
     * resolve them lazily.
     */
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> SOURCE =
            FLUIDES.register(NOM, () -> new BaseFlowingFluid.Source(proprietes()));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> FLUANTE =
            FLUIDES.register(NOM + "_flowing", () -> new BaseFlowingFluid.Flowing(proprietes()));

    /**
     * Strength 100 with no collision and PushReaction.DESTROY: pistons destroy it, and it drops
     * nothing.
     */
    public static final DeferredBlock<LiquidBlock> BLOC = FentetiaHole.BLOCS.register(NOM,
            () -> new LiquidBlock((FlowingFluid) SOURCE.get(), BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_ORANGE)
                    .replaceable()
                    .noCollission()
                    .strength(100f)
                    .pushReaction(PushReaction.DESTROY)
                    .noLootTable()
                    .liquid()
                    .lightLevel(state -> 10)
                    .sound(SoundType.EMPTY)));

    /**
     * A filled bucket does not stack and leaves an empty bucket when used as a crafting
     * ingredient.
     */
    public static final DeferredItem<BucketItem> SEAU = FentetiaHole.OBJETS.register(NOM + "_bucket",
            () -> new BucketItem((FlowingFluid) SOURCE.get(), new Item.Properties()
                    .craftRemainder(Items.BUCKET)
                    .stacksTo(1)));

    private static BaseFlowingFluid.Properties proprietes() {
        // Each block of flow loses 2 of the 8 fluid levels, so a flow reaches about three blocks
        // from its source. It updates every 30 ticks, which makes it spread slowly.
        return new BaseFlowingFluid.Properties(TYPE, SOURCE, FLUANTE)
                .bucket(SEAU)
                .block(BLOC)
                .slopeFindDistance(2)
                .levelDecreasePerBlock(2)
                .tickRate(30)
                // résiste aux explosions, comme la lave
                .explosionResistance(100f);
    }

    /**
     * BLOC and SEAU belong to FentetiaHole's registers, so only the fluid types and fluids are
     * registered here.
     */
    static void init(IEventBus bus) {
        TYPES.register(bus);
        FLUIDES.register(bus);
        // The listener goes on the NeoForge game bus, not on the mod bus passed in.
        NeoForge.EVENT_BUS.addListener(Resine::engluer);
    }

    /**
     * Vrai si de la résine occupe le point ou l'un des 4 blocs au-dessus.
     */
    public static boolean resine(Level l, BlockPos p) {
        // Checks five positions, p and the four above it; for p at y = 10 that is y = 10 through
        // 14.
        for (int i = 0; i <= 4; i++) {
            if (l.getFluidState(p.above(i)).getFluidType() == TYPE.value()) return true;
        }
        return false;
    }

    public static boolean dedans(Entity e) {
        // Also true for an entity that is not itself in the fluid but has resin within four blocks
        // above its block position.
        return e.isInFluidType(TYPE.value()) || resine(e.level(), e.blockPosition());
    }

    /**
     * Côté serveur, un vivant dans la résine s'y enlise (lenteur et fatigue de
     * minage) et subit des dégâts de noyade si sa tête y est plongée.
     */
    static void engluer(EntityTickEvent.Post e) {
        if (!(e.getEntity() instanceof LivingEntity v)) return;
        // Effects and damage are applied only on the server, and only while the entity is actually
        // in resin.
        if (v.level().isClientSide || !v.isInFluidType(TYPE.value())) return;
        // les nageurs et les ambres figés n'y sont pas englués
        if (v instanceof NageurResine || ButinS11.ambreFige(v)) return;
        // When Grimpe.resinePieds reports true, no effect is applied.
        if (Grimpe.resinePieds(v)) return;
        // The 60-tick effects are renewed on every tick spent in resin, so they last three seconds
        // after leaving it. Amplifier 3 gives Slowness IV and amplifier 2 gives Mining Fatigue
        // III.
        v.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 3));
        v.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 60, 2));
        // la tête dedans : dégâts de noyade toutes les 20 ticks
        if (v.isEyeInFluidType(TYPE.value()) && v.tickCount % 20 == 0) {
            // 2 damage every 20 ticks is one heart per second.
            v.hurt(v.damageSources().drown(), 2f);
        }
    }

}
