/*
 * Registers an acid fluid (fluid type, still and flowing fluids, liquid block, bucket and vial
 * item) and two game-bus handlers that give it effects. `init` must be called with the mod event
 * bus so the two deferred registers fill in; the block and items go through `FentetiaHole`'s
 * registers instead. On each server entity tick, `ronger` dissolves dropped items and hurts living
 * entities standing in acid, wearing down their armour unless `ButinS12`, `Grimpe` or `Bivouac`
 * report protection. `remplirFiole` turns a glass bottle aimed at an acid source into a vial.
 */
package com.fentetia.hole.strate12;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.escalade.Bivouac;
import com.fentetia.hole.escalade.Grimpe;
import com.fentetia.hole.faune.s12.ButinS12;
import com.fentetia.hole.succes.Succes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.SoundActions;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * L'acide : un liquide épais et lumineux qui dissout les objets tombés dedans et blesse
 * les êtres vivants qui s'y baignent, en usant leur armure.
 */
public final class Acide {

    private Acide() {}

    public static final String NOM = "hole_acide";

    /** Les dégâts infligés à chaque coup au contact. */
    public static final float DEGATS_PAR_COUP = 4F;
    /**
     * At the usual 20 ticks per second this means two hits per second, so up to 8 damage per
     * second before any reduction.
     */
    public static final int INTERVALLE = 10; // ticks entre deux coups

    /** L'usure infligée à chaque pièce d'armure par coup. */
    public static final int USURE_ARMURE = 3;

    /** Le type de dégâts dédié à l'acide. */
    public static final ResourceKey<DamageType> DEGATS = ResourceKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", NOM));

    /**
     * Nothing registered here exists until `init` attaches this register to the mod bus.
     */
    public static final DeferredRegister<FluidType> TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES, "fentetia_hole");
    public static final DeferredRegister<Fluid> FLUIDES =
            DeferredRegister.create(Registries.FLUID, "fentetia_hole");

    public static final DeferredHolder<FluidType, FluidType> TYPE = TYPES.register(NOM,
            () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("block.fentetia_hole." + NOM)
                    .canSwim(true).canDrown(true).canExtinguish(true).canPushEntity(true)
                    .supportsBoating(false).canConvertToSource(false).canHydrate(false)
                    .lightLevel(12).fallDistanceModifier(0F).motionScale(0.008D)
                    .pathType(PathType.LAVA).adjacentPathType(PathType.DANGER_OTHER)
                    .density(1100).viscosity(1600)
                    .temperature(310)
                    .sound(SoundActions.BUCKET_FILL, SoundEvents.BUCKET_FILL)
                    .sound(SoundActions.BUCKET_EMPTY, SoundEvents.BUCKET_EMPTY)));

    /**
     * The suppliers run only at registration, which lets `SOURCE`, `FLUANTE`, `TYPE`, `SEAU` and
     * `BLOC` point at one another even though they are declared in sequence.
     */
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> SOURCE = FLUIDES.register(NOM,
            () -> new BaseFlowingFluid.Source(proprietes()));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> FLUANTE = FLUIDES.register(NOM + "_flowing",
            () -> new BaseFlowingFluid.Flowing(proprietes()));

    /**
     * The block's light level 12 matches the fluid type's `lightLevel(12)`.
     */
    public static final DeferredBlock<LiquidBlock> BLOC = FentetiaHole.BLOCS.register(NOM,
            () -> new LiquidBlock(SOURCE.get(), BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_CYAN).replaceable().noCollission()
                    .strength(100F).pushReaction(PushReaction.DESTROY).noLootTable().liquid()
                    .lightLevel(s -> 12).sound(SoundType.EMPTY)));

    public static final DeferredItem<BucketItem> SEAU = FentetiaHole.OBJETS.register(NOM + "_bucket",
            () -> new BucketItem(SOURCE.get(),
                    new Item.Properties().craftRemainder(Items.BUCKET).stacksTo(1)));

    /** La fiole d'acide, remplie depuis une source avec une bouteille vide. */
    public static final DeferredItem<Item> FIOLE = FentetiaHole.OBJETS.register("hole_fiole_acide",
            () -> new Item(new Item.Properties().craftRemainder(Items.GLASS_BOTTLE).stacksTo(16)));

    /**
     * Called once per fluid, so the still and flowing forms each get their own properties object,
     * both linked to the same holders. With a level drop of 2 per block, spreading fluid goes 8,
     * 6, 4, 2, so it reaches three blocks sideways; it updates every 10 ticks.
     */
    private static BaseFlowingFluid.Properties proprietes() {
        // Lien vers le seau et le bloc, plus l'écoulement du fluide.
        return new BaseFlowingFluid.Properties(TYPE, SOURCE, FLUANTE)
                .bucket(SEAU).block(BLOC)
                .slopeFindDistance(3).levelDecreasePerBlock(2).tickRate(10)
                .explosionResistance(100F);
    }

    /**
     * The listeners go on the game bus (`NeoForge.EVENT_BUS`), not on the mod bus that was passed
     * in.
     */
    static void init(IEventBus bus) {
        TYPES.register(bus);
        FLUIDES.register(bus);
        NeoForge.EVENT_BUS.addListener(Acide::ronger);
        NeoForge.EVENT_BUS.addListener(Acide::remplirFiole);
        Reaction.init(bus);
    }

    /** L'état du bloc d'acide au niveau 8, celui d'un acide qui tombe. */
    public static BlockState chute() {
        // Only usable after registration, because `BLOC.get()` needs the registered block.
        return BLOC.get().defaultBlockState().setValue(LiquidBlock.LEVEL, 8);
    }

    /** Vrai si cet état de fluide est de l'acide. */
    public static boolean acide(FluidState f) {
        // Compares against the registered type, so still and flowing acid both match.
        return f.getFluidType() == TYPE.value();
    }

    static void ronger(EntityTickEvent.Post e) {
        // Runs on the server only, so damage, wear and discards happen once rather than once per
        // side.
        if (e.getEntity().level().isClientSide) return;
        if (!e.getEntity().isInFluidType(TYPE.value())) {
            // Hors de l'acide : on ne prévient Grimpe que s'il suit des entités.
            if (!Grimpe.ACIDE.isEmpty() && e.getEntity() instanceof LivingEntity liv) Grimpe.hors(liv);
            // Non-living entities outside acid get no further handling.
            return;
        }
        // Items always return from this branch and never reach the damage code.
        if (e.getEntity() instanceof ItemEntity o) {
            // Seaux et bouteilles, vides ou pleins, résistent ; tout autre objet se dissout,
            // testé toutes les 20 ticks.
            if (o.tickCount % 20 == 0 && !o.getItem().is(SEAU.get()) && !o.getItem().is(FIOLE.get())
                    && !o.getItem().is(Items.BUCKET) && !o.getItem().is(Items.GLASS_BOTTLE)) {
                // A null player means every nearby client hears it. `discard` then removes the
                // whole stack, whatever its count.
                o.level().playSound(null, o.blockPosition(), SoundEvents.FIRE_EXTINGUISH,
                        SoundSource.BLOCKS, 0.4F, 1.6F);
                o.discard();
            }
            return;
        }
        if (e.getEntity() instanceof LivingEntity v) {
            boolean epargne = Grimpe.acideEpargne(v);
            // `tickCount` is the entity's own age, so each entity is hit on its own schedule. For
            // example, an entity with `tickCount` 37 is next hit at 40.
            if (v.tickCount % INTERVALLE == 0 && !epargne) {
                // Creative and spectator players take no damage, wear or sound.
                if (v instanceof Player p && (p.isCreative() || p.isSpectator())) return;
                // `hurt` returns false when no damage lands, for example during invulnerability
                // frames; in that case the armour is not worn.
                if (v.hurt(v.damageSources().source(DEGATS), DEGATS_PAR_COUP)) {
                    // L'armure s'use à chaque coup, sauf protection : la peau protège tout,
                    // les crampons ne protègent que les bottes, la graisse protège tout.
                    boolean peau = ButinS12.leopacide(v);
                    boolean crampons = Grimpe.acideBottes(v);
                    // Only the four armour slots are worn; held items are not touched.
                    for (EquipmentSlot s : new EquipmentSlot[]{
                            EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                            EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                        ItemStack a = v.getItemBySlot(s);
                        // Example: with crampons and no skin or grease, the boots are skipped and
                        // the helmet, chestplate and leggings each lose 3 durability.
                        if (!peau && !(crampons && s == EquipmentSlot.FEET) && !a.isEmpty() && a.isDamageableItem()
                                && !Bivouac.graisseAcide(v))
                            a.hurtAndBreak(USURE_ARMURE, v, s);
                    }
                    v.level().playSound(null, v.blockPosition(), SoundEvents.LAVA_EXTINGUISH,
                            SoundSource.PLAYERS, 0.5F, 1.8F);
                    // Triggered on every hit that lands, not only the first.
                    if (v instanceof ServerPlayer j) Succes.declencher(j, "s12_acide");
                }
            }
        }
    }

    /** Une bouteille vide visant une source d'acide se remplit en fiole. Seules les
     *  sources comptent. */
    static void remplirFiole(PlayerInteractEvent.RightClickItem e) {
        ItemStack s = e.getItemStack();
        if (!s.is(Items.GLASS_BOTTLE)) return;
        Player p = e.getEntity();
        Vec3 oeil = p.getEyePosition();
        // The ray runs from the eye along the view direction for the player's block reach.
        Vec3 fin = oeil.add(p.getViewVector(1.0F).scale(p.blockInteractionRange()));
        BlockHitResult h = p.level().clip(new ClipContext(oeil, fin, ClipContext.Block.OUTLINE,
                ClipContext.Fluid.SOURCE_ONLY, p));
        // A miss returns without cancelling, which leaves the vanilla bottle behaviour in place.
        if (h.getType() != HitResult.Type.BLOCK) return;
        BlockPos b = h.getBlockPos();
        FluidState f = p.level().getFluidState(b);
        if (!acide(f) || !f.isSource()) return;
        // Cancelling on both sides stops vanilla bottle filling from also running. `sidedSuccess`
        // gives success on the client and consume on the server.
        e.setCanceled(true);
        e.setCancellationResult(InteractionResult.sidedSuccess(p.level().isClientSide));
        // Played on both sides; passing `p` keeps the server from sending the sound back to that
        // player, who already hears the client's copy.
        p.level().playSound(p, p.getX(), p.getY(), p.getZ(), SoundEvents.BOTTLE_FILL,
                SoundSource.NEUTRAL, 1.0F, 1.0F);
        if (!p.level().isClientSide) {
            // `createFilledResult` takes one bottle and gives the vial. From a stack of 5 bottles,
            // 4 stay in hand and the vial goes to the inventory. In creative mode, the bottles are
            // kept.
            p.setItemInHand(e.getHand(), ItemUtils.createFilledResult(s, p,
                    new ItemStack(FIOLE.get())));
            if (p instanceof ServerPlayer j) Succes.declencher(j, "s12_fiole");
        }
    }

}
