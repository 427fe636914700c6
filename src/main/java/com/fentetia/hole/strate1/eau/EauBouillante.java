package com.fentetia.hole.strate1.eau;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.faune.fond.Guettemare;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.common.SoundActions;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidInteractionRegistry;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * L'eau bouillante Hole : type de fluide, fluides source et coulant, bloc, seau et type de dégâts,
 * plus la brûlure et la chute lente des vivants qui y baignent.
 */
public final class EauBouillante {
    /**
     * Only static holders and helpers; never instantiated.
     */
    private EauBouillante() {}

    public static final String NOM = "hole_eau_bouillante";

    /** Registre des types de fluide. */
    public static final DeferredRegister<FluidType> TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES, "fentetia_hole");
    /** Registre des fluides (source + coulant). */
    public static final DeferredRegister<Fluid> FLUIDES =
            DeferredRegister.create(Registries.FLUID, "fentetia_hole");

    /**
     * fallDistanceModifier(0f) cancels accumulated fall damage on entry. canConvertToSource(false)
     * means two sources never create a third, unlike vanilla water.
     */
    public static final DeferredHolder<FluidType, FluidType> TYPE =
            TYPES.register(NOM, () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("block.fentetia_hole." + NOM)
                    .canSwim(true).canDrown(true).canExtinguish(true).canPushEntity(true)
                    .supportsBoating(true)
                    .canConvertToSource(false).canHydrate(false).fallDistanceModifier(0f)
                    .pathType(PathType.WATER).adjacentPathType(PathType.WATER_BORDER)
                    .density(1000).viscosity(1000).temperature(370)
                    .sound(SoundActions.BUCKET_FILL, SoundEvents.BUCKET_FILL)
                    .sound(SoundActions.BUCKET_EMPTY, SoundEvents.BUCKET_EMPTY)
                    .sound(SoundActions.FLUID_VAPORIZE, SoundEvents.FIRE_EXTINGUISH)) {

                /** S'évapore à la pose dans les dimensions ultra-chaudes (Nether). */
                @Override
                public boolean isVaporizedOnPlacement(Level level, BlockPos pos, FluidStack stack) {
                    // Placing it in an ultraWarm dimension vaporizes it and plays the
                    // FLUID_VAPORIZE sound, here the fire-extinguish sound.
                    return level.dimensionType().ultraWarm();
                }
            });

    // Les suppliers ne s'exécutent qu'à l'enregistrement, une fois tous les holders construits :
    // proprietes() peut donc lire les champs sans échec.
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> SOURCE =
            FLUIDES.register(NOM, () -> new BaseFlowingFluid.Source(proprietes()));
    /**
     * Source and flowing each build their own proprietes(), and both point at the same TYPE,
     * SOURCE, FLUANTE, SEAU and BLOC holders.
     */
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> FLUANTE =
            FLUIDES.register(NOM + "_flowing", () -> new BaseFlowingFluid.Flowing(proprietes()));

    /**
     * BLOC and SEAU go through FentetiaHole's registers, which init does not attach to the bus.
     */
    public static final DeferredBlock<BlocEauBouillante> BLOC =
            FentetiaHole.BLOCS.register(NOM, () -> new BlocEauBouillante(SOURCE.get(),
                    BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_ORANGE)
                            .replaceable().noCollission().strength(100f)
                            .pushReaction(PushReaction.DESTROY).noLootTable()
                            .liquid().sound(SoundType.EMPTY)));

    /**
     * Emptying it into a recipe leaves a vanilla empty bucket. It does not stack.
     */
    public static final DeferredItem<BucketItem> SEAU =
            FentetiaHole.OBJETS.register(NOM + "_bucket", () -> new BucketItem(SOURCE.get(),
                    new Item.Properties().craftRemainder(Items.BUCKET).stacksTo(1)));

    /**
     * tickRate(5) spreads once every 5 ticks. levelDecreasePerBlock(1) lets a flow run about 7
     * blocks from a source, as with vanilla water.
     */
    private static BaseFlowingFluid.Properties proprietes() {
        return new BaseFlowingFluid.Properties(TYPE, SOURCE, FLUANTE)
                .bucket(SEAU).block(BLOC)
                .slopeFindDistance(4).levelDecreasePerBlock(1).tickRate(5)
                .explosionResistance(100f);
    }

    /** Branche les registres et la mise en place sur le bus du mod. */
    public static void init(IEventBus bus) {
        // Both registers must be attached before the registry events fire, otherwise every get()
        // on these holders fails.
        TYPES.register(bus);
        FLUIDES.register(bus);
        bus.addListener(EauBouillante::installation);
    }

    /** Lave au contact de l'eau bouillante : obsidienne si source, pierre taillée sinon. */
    private static void installation(FMLCommonSetupEvent evenement) {
        // enqueueWork defers this to the main thread, because common setup runs in parallel. The
        // state tested is the lava's: a lava source turns to obsidian and flowing lava to
        // cobblestone. The cast selects the Function overload of InteractionInformation.
        evenement.enqueueWork(() -> FluidInteractionRegistry.addInteraction(NeoForgeMod.LAVA_TYPE.value(),
                new FluidInteractionRegistry.InteractionInformation(TYPE.value(),
                        (Function<FluidState, BlockState>) fluide -> fluide.isSource()
                                ? Blocks.OBSIDIAN.defaultBlockState()
                                : Blocks.COBBLESTONE.defaultBlockState())));
    }

    /** Eau au sens large : eau vanilla ou eau bouillante. */
    public static boolean mare(FluidState fluide) {
        // Vanilla water is matched by tag, this fluid by its fluid type.
        return fluide.is(FluidTags.WATER) || fluide.getFluidType() == TYPE.value();
    }

    /** Vrai si l'entité est dans l'eau vanilla ou dans l'eau bouillante. */
    public static boolean dedans(Entity entite) {
        return entite.isInWater() || entite.isInFluidType(TYPE.value());
    }

    // --- Dommages ---

    public static final ResourceKey<DamageType> DEGATS =
            ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("fentetia_hole", NOM));

    /** Dégâts par impulsion : 2.0F = 1 coeur. */
    public static final float DEGAT = 2.0F;

    /** Période minimale entre deux impulsions de dégâts (tics de jeu). */
    public static final int PERIODE = 20;

    /** Chute douce (blocs/tic) ajoutée tant qu'une entité baigne dans l'eau bouillante. */
    public static final double TIRAGE = 0.005;

    /** Dernier tickCount où le tirage a été traité, par vivant : au plus une fois par tic. Weak : pas de fuite. */
    private static final Map<LivingEntity, Integer> TIRE = Collections.synchronizedMap(new WeakHashMap<>());

    // Dernier tic de jeu où des dégâts ont été infligés, par vivant (serveur seul).
    private static final Map<LivingEntity, Long> DERNIERE = new WeakHashMap<>();

    /** Source des dommages de bouillon, liée au niveau. */
    public static DamageSource source(Level niveau) {
        return niveau.damageSources().source(DEGATS);
    }

    /**
     * Dégâts de bouillon, côté serveur et sur un vivant seulement : au plus un DEGAT par PERIODE
     * tics de jeu. Un temps de jeu revenu en arrière relance la cadence.
     */
    public static boolean ebouillanter(LivingEntity vivant) {
        Level niveau = vivant.level();
        // Client calls and dead entities return before the map is touched, so they never start a
        // cooldown.
        if (niveau.isClientSide || !vivant.isAlive()) return false;
        long tics = niveau.getGameTime();
        Long derniere = DERNIERE.get(vivant);
        // Suppose a hit landed at tick 100. Ticks 101 to 119 are refused and tick 120 hits. If
        // game time went backwards (tics < derniere), the hit goes through at once.
        if (derniere != null && tics - derniere < PERIODE && tics >= derniere) return false;
        // The time is stored before hurt, so the cooldown starts even if hurt refuses the damage.
        DERNIERE.put(vivant, tics);
        return vivant.hurt(source(niveau), DEGAT);
    }

    /**
     * Le bain d'un vivant dans l'eau bouillante : dégâts côté serveur, puis une légère chute
     * (TIRAGE) appliquée une seule fois par tic.
     */
    static void baigner(LivingEntity vivant, BlockPos dedans) {
        // entityInside can fire while only the bounding box touches the block, so this checks the
        // fluid type itself.
        if (!vivant.isInFluidType(TYPE.value())) return;
        if (!vivant.level().isClientSide) EauBouillante.ebouillanter(vivant);
        // entityInside runs once per touched block. Without this per-tick key, an entity spanning
        // four blocks would sink four times as fast. Damage above is not deduplicated here because
        // ebouillanter has its own cadence.
        Integer prec = TIRE.put(vivant, vivant.tickCount);
        // The map is synchronized because both the client and server sides reach this line.
        if (prec != null && prec == vivant.tickCount) return;     // déjà traité ce tic
        // Exemptés : le Guettemare, les entités sans gravité et les joueurs en vol.
        if (vivant instanceof Guettemare) return;
        if (vivant.isNoGravity()) return;
        if (vivant instanceof Player joueur && joueur.getAbilities().flying) return;
        Vec3 mv = vivant.getDeltaMovement();
        // Before the fluid's own drag, 20 ticks of bathing add 0.1 blocks/tick of downward speed.
        vivant.setDeltaMovement(mv.x, mv.y - TIRAGE, mv.z);
    }
}
