/*
 * Registers the climbing lights and markers, one item per rank, together with their data
 * components, three crafting recipe serializers, the carried-light block, the placed-stick block,
 * the flag blocks, their block entities and the flare entity type. The static block fills the
 * per-rank lists; init then attaches the tick, unload and right-click handlers to the NeoForge
 * game bus. On each server player tick, the worn lamp and any lit stick in hand request light
 * through LumierePortee. The server tick burns down dropped sticks and then calls
 * LumierePortee.appliquer. Paquet carries the overlay state to the client, where Reperes.recevoir
 * handles it.
 */
package com.fentetia.hole.escalade;

import com.mojang.serialization.Codec;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.succes.Succes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Les lumières et repères d'escalade : enregistrements des objets, blocs,
 * entités et composants, tics de la lampe et du bâton lumineux, recharge de
 * la frontale, et paquet réseau de l'overlay (Reperes).
 */
public final class Lumieres {

    /**
     * Holds only static registrations and helpers, so it is never instantiated.
     */
    private Lumieres() {}

    // ====================================================================
    // TABLE D'ENREGISTREMENTS
    // ====================================================================

    /** Lampe : portée sur la tête ou montée dans un casque. Seule la frontale
     *  (rang 0) consomme du carburant ; les rangs 0 à 2 craignent l'eau et la pluie. */
    public static final String[] V_LAMPE = {"hole_lampe_frontale", "hole_lampe_bulbe",
            "hole_lampe_luisargot", "hole_lampe_plasma"};
    /**
     * One entry per rank, index-aligned with V_LAMPE, like the other per-rank arrays below.
     */
    public static final int[] S_LAMPE = {0, 3, 4, 13};
    /** Carburant ajouté par poussière de pierre lumineuse. */
    public static final int COMBUSTIBLE = 12000;
    /** Halo porté (niveaux de lumière) par rang. */
    public static final int[] LUM_LAMPE = {12, 12, 12, 15};
    /** Longueur du faisceau devant le regard par rang ; 0 = halo seul. */
    public static final int[] FAISCEAU = {0, 0, 16, 16};

    /** Fusée éclairante, par rang. */
    public static final String[] V_FUSEE = {"hole_fusee_eclairante", "hole_fusee_braise",
            "hole_fusee_etoile", "hole_fusee_plasma"};
    /**
     * Each per-rank flare array below is indexed by the same rank as V_FUSEE.
     */
    public static final int[] S_FUSEE = {0, 7, 9, 13};
    /**
     * Rank 1 lasts 1200 ticks, twice as long as the other three ranks.
     */
    public static final int[] DUREE_FUSEE = {600, 1200, 600, 600};
    public static final double CHUTE_FUSEE = 0.1;
    public static final int PORTEE_FUSEE = 96;
    public static final int LUM_FUSEE = 15;
    public static final int ECLAT_MOBS = 12;
    /** Rayon où une fusée allumée de rang 3 sert de leurre (leurreEclair). */
    public static final int LEURRE = 16;

    /** Bâton lumineux : éclaire tant qu'il est allumé, en main ou lâché, puis
     *  se consume ; durée par rang (ticks). */
    public static final String[] V_BATON = {"hole_baton_lumineux", "hole_baton_luisargot",
            "hole_baton_givre"};
    /**
     * The three stick arrays are index-aligned with V_BATON. A rank r stick uses LUM_BATON[r] in
     * both the hand tick and the dropped-stick tick.
     */
    public static final int[] S_BATON = {0, 4, 8};
    /**
     * Each rank lasts twice as long as the one before it: 6000, 12000, 24000.
     */
    public static final int[] DUREE_BATON = {6000, 12000, 24000};
    public static final int[] LUM_BATON = {12, 12, 14};

    /** Altimètre. */
    public static final String[] V_ALTI = {"hole_altimetre", "hole_altimetre_rhizorite",
            "hole_altimetre_keraunite"};
    /**
     * One entry per altimeter rank, aligned with V_ALTI.
     */
    public static final int[] S_ALTI = {0, 5, 13};
    public static final int VIDE_MAX = 64;
    public static final int PREAVIS = 20;

    /** Topo. */
    public static final String[] V_TOPO = {"hole_topo", "hole_topo_arpenteur", "hole_topo_vitrail"};
    /**
     * One entry per topo rank, aligned with V_TOPO and POINTS_TOPO.
     */
    public static final int[] S_TOPO = {0, 3, 9};
    /** Nombre de points du topo par rang. */
    public static final int[] POINTS_TOPO = {16, 32, 32};
    public static final int VUE_TOPO = 48;

    /** Balise. */
    public static final String[] V_BALISE = {"hole_balise_cordee", "hole_balise_carbunclo",
            "hole_balise_chauvoeil"};
    /**
     * One entry per beacon rank, aligned with V_BALISE.
     */
    public static final int[] S_BALISE = {0, 6, 11};
    public static final int PORTEE_BALISE = 128;
    /** Fanion : un bloc et un objet par rang. */
    public static final String[] V_FANION = {"hole_fanion", "hole_fanion_cone",
            "hole_fanion_lucilose"};
    public static final int[] S_FANION = {0, 1, 12};
    /**
     * The static block copies this value into each flag block's fixed light level, so the rank 0
     * flag gives no light and ranks 1 and 2 give level 7 in every block state.
     */
    public static final int[] LUM_FANION = {0, 7, 7};
    public static final int CONTOUR_FANION = 64;

    /** Longue-vue. */
    public static final String[] V_LUNETTE = {"hole_longue_vue_prismite", "hole_longue_vue_chauvoeil",
            "hole_longue_vue_ocelle"};
    /**
     * One entry per spyglass rank, aligned with V_LUNETTE.
     */
    public static final int[] S_LUNETTE = {6, 11, 13};
    public static final int VISEE = 40;
    public static final int SURBRILLANCE = 600;

    /** Sifflet. */
    public static final String[] V_SIFFLET = {"hole_sifflet", "hole_sifflet_carillonnet",
            "hole_sifflet_syrinx", "hole_sifflet_vertebre"};
    /**
     * The whistle arrays are aligned with V_SIFFLET. PORTEE_SIFFLET gives rank 0 a range of 64 and
     * every higher rank 128.
     */
    public static final int[] S_SIFFLET = {0, 3, 5, 10};
    public static final int[] PORTEE_SIFFLET = {64, 128, 128, 128};
    public static final int REPOS_SIFFLET = 40;
    public static final int FUITES = 8;
    public static final int LEURRE_HOSTILE = 16;
    public static final int LEURRE_JET = 12;
    public static final int LEURRE_TICS = 100;
    public static final int FUITE_CHAROGNARD = 16;
    public static final int FUITE_CHAROGNARD_TICS = 200;
    public static final int FLECHE_SIFFLET = 100;

    // ====================================================================
    // COMPOSANTS — l'état porté par les objets.
    // ====================================================================

    /** Lampe montée dans un casque. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ItemContainerContents>> LAMPE_MONTEE =
            Escalade.COMPOSANTS.register("hole_lampe_montee", () -> DataComponentType
                    .<ItemContainerContents>builder()
                    .persistent(ItemContainerContents.CODEC)
                    .networkSynchronized(ItemContainerContents.STREAM_CODEC)
                    .cacheEncoding()
                    .build());

    /** Carburant restant de la lampe. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> CARBURANT =
            Escalade.COMPOSANTS.register("hole_carburant", () -> DataComponentType
                    .<Integer>builder()
                    .persistent(Codec.INT)
                    .networkSynchronized(ByteBufCodecs.VAR_INT)
                    .build());

    /** Vie restante d'un bâton allumé (ticks). */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> ALLUME =
            Escalade.COMPOSANTS.register("hole_allume", () -> DataComponentType
                    .<Integer>builder()
                    .persistent(Codec.INT)
                    .networkSynchronized(ByteBufCodecs.VAR_INT)
                    .build());

    /** Points du topo. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<Integer>>> POINTS =
            Escalade.COMPOSANTS.register("hole_topo_points", () -> DataComponentType
                    .<List<Integer>>builder()
                    .persistent(Codec.INT.listOf())
                    .networkSynchronized(ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()))
                    .build());

    // ====================================================================
    // RECETTES
    // ====================================================================

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<RecetteLampe>> R_LAMPE =
            Escalade.RECETTES.register("lampe", () -> new SimpleCraftingRecipeSerializer<>(RecetteLampe::new));

    /**
     * A crafting recipe for the lamp, separate from the right-click refuelling that recharger does
     * with glowstone dust.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<RecetteRechargeLampe>> R_RECHARGE =
            Escalade.RECETTES.register("recharge_lampe", () -> new SimpleCraftingRecipeSerializer<>(RecetteRechargeLampe::new));

    /**
     * As with the other two serializers, SimpleCraftingRecipeSerializer builds the recipe from its
     * crafting category alone through the constructor reference.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<RecetteCopieTopo>> R_COPIE =
            Escalade.RECETTES.register("copie_topo", () -> new SimpleCraftingRecipeSerializer<>(RecetteCopieTopo::new));

    // ====================================================================
    // LE BLOC-LUMIÈRE — sans collision, remplaçable, sans butin ; son niveau
    // de lumière vient de NIVEAU.
    // ====================================================================
    public static final DeferredBlock<BlocLumierePortee> LUMIERE =
            FentetiaHole.BLOCS.register("hole_lumiere_portee", () -> new BlocLumierePortee(BlockBehaviour.Properties
                    .of()
                    .noCollission()
                    .noOcclusion()
                    .replaceable()
                    .noLootTable()
                    .strength(0.0f)
                    .pushReaction(PushReaction.DESTROY)
                    .lightLevel(s -> s.getValue(BlocLumierePortee.NIVEAU))
                    .isSuffocating((s, n, p) -> false)
                    .isViewBlocking((s, n, p) -> false)
                    .isRedstoneConductor((s, n, p) -> false)
                    .isValidSpawn((s, n, p, t) -> false)));

    // ====================================================================
    // ENREGISTREMENTS RANGÉS — un par rang, remplis plus bas.
    // ====================================================================

    public static final List<DeferredItem<ObjetLampe>> LAMPES = new ArrayList<>();
    /**
     * Each of these lists is filled by the static block below, so the list index equals the rank
     * used in the matching V_ array.
     */
    public static final List<DeferredItem<ObjetFusee>> FUSEES = new ArrayList<>();
    public static final List<DeferredItem<ObjetBatonLumineux>> BATONS = new ArrayList<>();
    public static final List<DeferredItem<ObjetAltimetre>> ALTIMETRES = new ArrayList<>();
    public static final List<DeferredItem<ObjetTopo>> TOPOS = new ArrayList<>();
    public static final List<DeferredItem<ObjetBalise>> BALISES = new ArrayList<>();
    /**
     * FANION_BE's supplier reads this list when the block entity type is built. It must therefore
     * already hold every flag block by then, which the static block ensures at class load.
     */
    public static final List<DeferredBlock<BlocFanion>> FANIONS = new ArrayList<>();
    /**
     * Parallel to FANIONS: the object at index r places the block at index r.
     */
    public static final List<DeferredItem<ObjetFanion>> FANIONS_O = new ArrayList<>();
    public static final List<DeferredItem<ObjetLongueVue>> LUNETTES = new ArrayList<>();
    public static final List<DeferredItem<ObjetSifflet>> SIFFLETS = new ArrayList<>();

    // ====================================================================
    // ENTITÉ — la fusée éclairante.
    // ====================================================================
    @SuppressWarnings("unchecked")
    public static final DeferredHolder<EntityType<?>, EntityType<FuseeEclairante>> FUSEE_E =
            FentetiaHole.ENTITES.register("hole_fusee_eclairante", () -> (EntityType<FuseeEclairante>)
                    (EntityType<?>) EntityType.Builder.<FuseeEclairante>of(FuseeEclairante::new, MobCategory.MISC)
                            .sized(0.25f, 0.25f).clientTrackingRange(16).updateInterval(1)
                            .build("hole_fusee_eclairante"));

    // ====================================================================
    // LE BÂTON POSÉ ET LES ENTITÉS DE BLOC
    // ====================================================================

    /** Le bâton posé : sa lumière vient de BlocBatonLumineux::lumiere. */
    public static final DeferredBlock<BlocBatonLumineux> BATON_B =
            FentetiaHole.BLOCS.registerBlock("hole_baton_b",
                    p -> new BlocBatonLumineux(p),
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_LIGHT_GREEN)
                            .noOcclusion()
                            .strength(0.1f)
                            .sound(SoundType.GLASS)
                            .lightLevel(BlocBatonLumineux::lumiere)
                            .noLootTable()
                            .pushReaction(PushReaction.DESTROY)
                            .isViewBlocking((s, n, p) -> false)
                            .isSuffocating((s, n, p) -> false));

    /**
     * BATON_B.get() is called inside the supplier, at block entity registration, after the block
     * registry has been filled; this entity type is valid only on the placed stick block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BatonBE>> BATON_BE =
            FentetiaHole.BLOCS_ENTITES.register("hole_baton_b", () -> BlockEntityType.Builder
                    .of(BatonBE::new, BATON_B.get()).build(null));

    /** Une seule entité de bloc pour tous les fanions. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FanionBE>> FANION_BE =
            FentetiaHole.BLOCS_ENTITES.register("hole_fanion", () -> BlockEntityType.Builder.of(FanionBE::new,
                            FANIONS.stream().map(DeferredHolder::get).toArray(Block[]::new))
                    .build(null));

    // Compteurs d'usage.
    public static int lampes;
    /**
     * recharges goes up once for each glowstone dust that recharger spends, in either of its
     * branches. lampes goes up once per lit lamp tick in tic.
     */
    public static int recharges;
    public static int fusees;
    public static int batons;
    public static int sifflets;
    public static int topos;
    public static int fanions;
    public static int visees;
    /** Players who have already lit a lamp during this server run. */
    private static final Set<UUID> ECLAIREURS = new HashSet<>();

    static {
        // rr is a per-iteration copy because the registration supplier is a lambda that runs later
        // and may only capture effectively final locals; r itself keeps changing.
        for (int r = 0; r < V_LAMPE.length; r++) {
            int rr = r;
            // Lamps do not stack, so each one carries its own CARBURANT value.
            LAMPES.add(FentetiaHole.OBJETS.register(V_LAMPE[r], () -> new ObjetLampe(Escalade.prop(rr).stacksTo(1), rr)));
        }
        for (int r = 0; r < V_FUSEE.length; r++) {
            int rr = r;
            // Flares stack to 16.
            FUSEES.add(FentetiaHole.OBJETS.register(V_FUSEE[r], () -> new ObjetFusee(Escalade.prop(rr).stacksTo(16), rr)));
        }
        for (int r = 0; r < V_BATON.length; r++) {
            int rr = r;
            // Sticks stack to 16. Because ALLUME sits on the whole stack, a stack of lit sticks
            // counts down as a single timer.
            BATONS.add(FentetiaHole.OBJETS.register(V_BATON[r],
                    () -> new ObjetBatonLumineux(Escalade.prop(rr).stacksTo(16), rr)));
        }
        for (int r = 0; r < V_ALTI.length; r++) {
            int rr = r;
            ALTIMETRES.add(FentetiaHole.OBJETS.register(V_ALTI[r],
                    () -> new ObjetAltimetre(Escalade.prop(rr).stacksTo(1), rr)));
        }
        for (int r = 0; r < V_TOPO.length; r++) {
            int rr = r;
            TOPOS.add(FentetiaHole.OBJETS.register(V_TOPO[r], () -> new ObjetTopo(Escalade.prop(rr).stacksTo(1), rr)));
        }
        for (int r = 0; r < V_BALISE.length; r++) {
            int rr = r;
            // Beacons start with a white DYED_COLOR whose tooltip flag is true.
            BALISES.add(FentetiaHole.OBJETS.register(V_BALISE[r],
                    () -> new ObjetBalise(Escalade.prop(rr).stacksTo(1)
                            .component(DataComponents.DYED_COLOR, new DyedItemColor(0xFFFFFF, true)), rr)));
        }
        for (int r = 0; r < V_FANION.length; r++) {
            int rr = r;
            // Read once here so the lightLevel lambda returns a constant for every state of this
            // flag block.
            int lum = LUM_FANION[rr];
            // The block is registered first; the object's supplier calls b.get() only when items
            // are registered, after blocks, so the holder is bound by then.
            DeferredBlock<BlocFanion> b = FentetiaHole.BLOCS.registerBlock(V_FANION[r], p -> new BlocFanion(p, rr),
                    BlockBehaviour.Properties.of().mapColor(MapColor.WOOL).noOcclusion().strength(0.2f)
                            .sound(SoundType.WOOL).lightLevel(s -> lum).pushReaction(PushReaction.DESTROY)
                            .isViewBlocking((s, n, p) -> false).isSuffocating((s, n, p) -> false));
            FANIONS.add(b);
            // Flag objects also start with a white dye component and stack to 16.
            FANIONS_O.add(FentetiaHole.OBJETS.register(V_FANION[r],
                    () -> new ObjetFanion(b.get(),
                            Escalade.prop(rr).stacksTo(16)
                                    .component(DataComponents.DYED_COLOR, new DyedItemColor(0xFFFFFF, true)), rr)));
        }
        for (int r = 0; r < V_LUNETTE.length; r++) {
            int rr = r;
            LUNETTES.add(FentetiaHole.OBJETS.register(V_LUNETTE[r],
                    () -> new ObjetLongueVue(Escalade.prop(rr).stacksTo(1), rr)));
        }
        for (int r = 0; r < V_SIFFLET.length; r++) {
            int rr = r;
            SIFFLETS.add(FentetiaHole.OBJETS.register(V_SIFFLET[r],
                    () -> new ObjetSifflet(Escalade.prop(rr).stacksTo(1), rr)));
        }
    }

    /**
     * Adds five listeners to the NeoForge game bus: player tick, server tick,
     * LumierePortee.decharger, glowstone right-click and Reperes.tic. Calling init more than once
     * would add each listener again, so the frontale would, for example, burn two units per tick.
     */
    public static void init(IEventBus bus) {
        NeoForge.EVENT_BUS.addListener(Lumieres::ticJoueur);
        NeoForge.EVENT_BUS.addListener(Lumieres::ticServeur);
        NeoForge.EVENT_BUS.addListener(LumierePortee::decharger);
        NeoForge.EVENT_BUS.addListener(Lumieres::recharger);
        NeoForge.EVENT_BUS.addListener(Reperes::tic);
    }

// ====================================================================
    // LAMPE ET CASQUE
    // ====================================================================

    public static boolean casque(ItemStack s) {
        // True only for armour whose slot is the head. A non-armour item worn on the head counts
        // as no helmet.
        return s.getItem() instanceof ArmorItem a && a.getEquipmentSlot() == EquipmentSlot.HEAD;
    }

    /** La lampe montée dans un casque (EMPTY sinon). */
    public static ItemStack lampeDe(ItemStack casque) {
        // A missing component or an empty container both mean no mounted lamp.
        var c = casque.get(LAMPE_MONTEE.get());
        if (c == null || c.getSlots() == 0) return ItemStack.EMPTY;
        ItemStack s = c.getStackInSlot(0);
        // Only slot 0 is read, and anything there that is not an ObjetLampe is treated as empty.
        return s.getItem() instanceof ObjetLampe ? s : ItemStack.EMPTY;
    }

    /** La lampe portée : la lampe posée sur la tête, sinon celle montée dans
     *  le casque (EMPTY sinon). */
    public static ItemStack lampePortee(LivingEntity e) {
        // A lamp worn directly on the head takes priority over any helmet check.
        ItemStack tete = e.getItemBySlot(EquipmentSlot.HEAD);
        if (tete.getItem() instanceof ObjetLampe) return tete;
        // If the head item is not a helmet, it has no LAMPE_MONTEE component and this returns
        // EMPTY.
        return lampeDe(tete);
    }

    /** Remet la lampe sur la tête, ou la remonte dans le casque porté. */
    public static void poserLampe(LivingEntity e, ItemStack lampe) {
        // The head slot is read again here, so the lamp goes back to wherever lampePortee found it
        // in the same tick. If the head holds neither a lamp nor a helmet, nothing is written.
        ItemStack tete = e.getItemBySlot(EquipmentSlot.HEAD);
        // For a helmet, RecetteLampe.monter builds the helmet stack that holds the new lamp, and
        // that stack replaces the worn helmet.
        if (tete.getItem() instanceof ObjetLampe) e.setItemSlot(EquipmentSlot.HEAD, lampe);
        else if (casque(tete)) e.setItemSlot(EquipmentSlot.HEAD, RecetteLampe.monter(tete, lampe));
    }

    /** Craint l'eau et la pluie : rangs 0 à 2. */
    public static boolean craintEau(int rang) {
        // Ranks 0, 1 and 2 go out in water or rain; rank 3, the plasma lamp, does not.
        return rang < 3;
    }

    /**
     * Any of the three checks on the player is enough: in water, under water, or rain falling on
     * the block the player stands in.
     */
    public static boolean mouille(Player j) {
        if (j.isInWater() || j.isUnderWater() || j.level().isRainingAt(j.blockPosition())) return true;
        // Les yeux peuvent être sous une nappe dont les pieds ne baignent pas
        // encore : même eau, donc même extinction.
        Level n = j.level();
        BlockPos pieds = j.blockPosition();
        BlockPos yeux = BlockPos.containing(j.getEyePosition());
        // FluidState.is(Fluids.WATER) compares the fluid type, so these two checks match still
        // water only; flowing water has to be caught by isInWater or isUnderWater above.
        return n.getFluidState(pieds).is(Fluids.WATER)
                || n.getFluidState(yeux).is(Fluids.WATER);
    }

// ====================================================================
    // LE TIC JOUEUR — lampe portée et bâton en main.
    // ====================================================================

    static void ticJoueur(PlayerTickEvent.Post event) {
        // Only server players go on. Client-side copies of the tick are dropped here.
        if (!(event.getEntity() instanceof ServerPlayer j) || j.level().isClientSide()) return;
        tic(j);
    }

    /**
     * Public so it can be driven from outside the event. The cast below holds because client
     * levels return early.
     */
    public static void tic(ServerPlayer j) {
        if (j.level().isClientSide()) return;
        ServerLevel n = (ServerLevel) j.level();

        // ---- la lampe portée ------------------------------------------------
        ItemStack lampe = lampePortee(j);
        if (lampe.getItem() instanceof ObjetLampe o) {
            // The && short-circuits, so mouille is never called for a rank 3 lamp.
            boolean wet = craintEau(o.rang) && mouille(j);
            // Ranks 1 to 3 always count as fuelled; only the frontale reads CARBURANT. A frontale
            // with 1 unit lights once more, drops to 0, and is dark from the next tick on.
            boolean fuel = o.rang > 0 || carburant(lampe) > 0;
            // A wet or empty lamp skips this whole block, so it burns no fuel, gives no light and
            // does not count towards lampes.
            if (fuel && !wet) {
                int lum = LUM_LAMPE[o.rang];
                LumierePortee.eclairer(n, j.getEyePosition(), lum);
                // Only ranks 2 and 3 have a beam. It is 16 long along the look vector and starts
                // from the same eye position as the halo.
                if (FAISCEAU[o.rang] > 0)
                    LumierePortee.faisceau(n, j.getEyePosition(), j.getLookAngle(), FAISCEAU[o.rang], lum);
                if (o.rang == 0) { // la frontale brûle une unité par tic
                    // The decremented copy goes back through poserLampe, so a lamp mounted in a
                    // helmet is mounted again through RecetteLampe.monter. For example, 12000 fuel
                    // becomes 11999, and a full dust lasts 12000 lit ticks, ten minutes at 20
                    // ticks per second.
                    ItemStack nv = lampe.copy();
                    nv.set(CARBURANT.get(), carburant(nv) - 1);
                    poserLampe(j, nv); // la copie remplace la lampe portée
                }
                // lampes counts lit ticks for all players together and is never reset here.
                // declencher runs once per player, on that player's first lit tick of this server run.
                lampes++;
                if (ECLAIREURS.add(j.getUUID())) Succes.declencher(j, "lampe_frontale");
            }
        }

        // ---- le bâton en main : se consume d'un tic et éclaire -------------
        for (ItemStack s : new ItemStack[]{j.getMainHandItem(), j.getOffhandItem()}) {
            // Skips anything that is not a stick, and sticks whose ALLUME is missing or 0, which
            // means unlit.
            if (!(s.getItem() instanceof ObjetBatonLumineux b) || allume(s) <= 0) continue;
            ItemStack nv = s.copy();
            // For example, ALLUME 1 gives r = 0: a stack of three lit sticks becomes two unlit
            // ones, and no light is given this tick.
            int r = allume(nv) - 1;
            // When the last tick is spent, one item of the stack is removed and the rest are left unlit.
            if (r <= 0) { nv.shrink(1); nv.remove(ALLUME.get()); } // consumé
            else nv.set(ALLUME.get(), r);
            // The identity test works because s was taken from getMainHandItem when the array was
            // built, and that hand has not been written to before its own iteration.
            if (s == j.getMainHandItem()) j.setItemInHand(InteractionHand.MAIN_HAND, nv);
            else j.setItemInHand(InteractionHand.OFF_HAND, nv);
            // A stick that burnt out on this tick does not light.
            if (r > 0) LumierePortee.eclairer(n, j.getEyePosition(), LUM_BATON[b.rang]);
        }

    }

    /**
     * A server tick without a server does nothing, not even the appliquer call.
     */
    static void ticServeur(ServerTickEvent.Post event) {
        if (event.getServer() == null) return;
        // vus holds every dropped entity seen this tick, so one stick near several players is
        // burnt down only once.
        Set<ItemEntity> vus = new HashSet<>();
        for (ServerPlayer j : event.getServer().getPlayerList().getPlayers()) {
            if (!(j.level() instanceof ServerLevel n)) continue;
            // ---- un bâton lâché près d'un joueur éclaire et se consume ----
            for (ItemEntity it : n.getEntitiesOfClass(ItemEntity.class, j.getBoundingBox().inflate(64))) {
                // Each dropped stick is handled once per tick, however many players are near it.
                if (!vus.add(it)) continue;
                ItemStack s = it.getItem();
                if (!(s.getItem() instanceof ObjetBatonLumineux b) || allume(s) <= 0) continue;
                int r = allume(s) - 1;
                // Unlike a stick in hand, which loses one item, the whole dropped entity is
                // discarded when its timer runs out, whatever the stack size.
                if (r <= 0) { it.discard(); continue; } // consumé
                // The stack is changed in place and then handed back to the entity with setItem.
                s.set(ALLUME.get(), r);
                it.setItem(s);
                LumierePortee.eclairer(n, it.position(), LUM_BATON[b.rang]);
            }
        }
        // Called after the dropped-stick loop, so the lights requested by sticks on this tick are
        // included.
        LumierePortee.appliquer(event);
    }

// ====================================================================
    // LA RECHARGE — la poussière de pierre lumineuse recharge la frontale,
    // portée ou tenue dans l'autre main (clic droit).
    // ====================================================================

    static void recharger(PlayerInteractEvent.RightClickItem event) {
        // Runs on the server only and only for server players. Any item other than glowstone dust
        // leaves the event untouched.
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer j)) return;
        ItemStack held = event.getItemStack();
        if (!held.is(Items.GLOWSTONE_DUST)) return;

        // la frontale portée
        ItemStack lampe = lampePortee(j);
        // The worn frontale comes first. If it is rank 0, a frontale held in the other hand is not
        // refuelled by this click.
        if (lampe.getItem() instanceof ObjetLampe o && o.rang == 0) {
            ItemStack nv = lampe.copy();
            // Each dust adds COMBUSTIBLE to what is left, so 500 becomes 12500.
            nv.set(CARBURANT.get(), carburant(nv) + COMBUSTIBLE);
            poserLampe(j, nv);
            // One dust is taken from the clicked stack. Cancelling the event stops the dust's
            // normal use.
            held.shrink(1);
            recharges++;
            event.setCanceled(true);
            return;
        }

        // sinon la frontale tenue dans l'autre main
        ItemStack main = j.getItemInHand(
                event.getHand() == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
        // The lamp is looked for in the hand opposite the one holding the dust. Unlike the worn
        // case, it is changed in place, since there is no helmet to rebuild.
        if (main.getItem() instanceof ObjetLampe l && l.rang == 0) {
            main.set(CARBURANT.get(), carburant(main) + COMBUSTIBLE);
            held.shrink(1);
            recharges++;
            event.setCanceled(true);
        }
    }

// ====================================================================
    // OUTILS — lecture des composants (défaut 0), strate courante, leurre.
    // ====================================================================

    public static int carburant(ItemStack s) {
        // Returns 0 when the component is missing, so a new frontale reads as empty.
        Integer v = s.get(CARBURANT.get());
        return v == null ? 0 : v;
    }

    /**
     * Returns 0 when the component is missing; every caller here treats 0 as unlit.
     */
    public static int allume(ItemStack s) {
        Integer v = s.get(ALLUME.get());
        return v == null ? 0 : v;
    }

    public static List<Integer> points(ItemStack s) {
        List<Integer> p = s.get(POINTS.get());
        // When the topo has no points, this returns an immutable empty list, so callers must not
        // add to it.
        return p == null ? List.of() : p;
    }

    /** La strate d'un monde d'après sa dimension : 0 pour la surface ou une
     *  dimension inconnue, 1 à 13 pour les strates. */
    public static int strate(Level n) {
        // The dimension key is compared by reference against each known key in turn. Any other
        // dimension, such as the Nether or the End, gives 0, the same as the overworld.
        ResourceKey<Level> d = n.dimension();
        if (d == Level.OVERWORLD) return 0;
        if (d == Strates.STRATE_1) return 1;
        if (d == Strates.STRATE_2) return 2;
        if (d == Strates.STRATE_3) return 3;
        if (d == Strates.STRATE_4) return 4;
        if (d == Strates.STRATE_5) return 5;
        if (d == Strates.STRATE_6) return 6;
        if (d == Strates.STRATE_7) return 7;
        if (d == Strates.STRATE_8) return 8;
        if (d == Strates.STRATE_9) return 9;
        if (d == Strates.STRATE_10) return 10;
        if (d == Strates.STRATE_11) return 11;
        if (d == Strates.STRATE_12) return 12;
        if (d == Strates.STRATE_13) return 13;
        return 0;
    }

    /** La position de la fusée allumée de rang 3 la plus proche, à LEURRE blocs
     *  au plus du point visé ; null s'il n'y en a pas. */
    public static BlockPos leurreEclair(ServerLevel n, BlockPos vise) {
        FuseeEclairante proche = null;
        // The start value is just above LEURRE, so the first flare within range always takes the
        // lead.
        double best = LEURRE + 0.01;
        for (FuseeEclairante f : n.getEntitiesOfClass(FuseeEclairante.class,
                new AABB(vise).inflate(LEURRE))) {
            if (f.rang() != 3 || !f.allumee()) continue;
            double d = f.position().distanceTo(Vec3.atCenterOf(vise));
            // With flares at 10 and 14 blocks, the one at 10 wins. On a tie the strict < keeps the
            // first one found.
            if (d <= LEURRE && d < best) {
                best = d;
                proche = f;
            }
        }
        // The flare's own block is returned, not the target block.
        return proche == null ? null : proche.blockPosition();
    }

    /**
     * Sends the payload to this one player only.
     */
    public static void envoyer(ServerPlayer j, Paquet p) {
        PacketDistributor.sendToPlayer(j, p);
    }

    public static Item item(String id) {
        // HoleMod.id turns the name into a mod-namespaced id. The item registry is a defaulted
        // registry, so an unknown name gives the default item rather than null.
        return BuiltInRegistries.ITEM.get(HoleMod.id(id));
    }

    public static UUID id(Object o) {
        // Anything that is not an entity gets a new random UUID on every call, so two calls with
        // the same object never match.
        return o instanceof Entity e ? e.getUUID() : UUID.randomUUID();
    }

    // ====================================================================
    // LE PAQUET RÉSEAU — tout l'état de l'overlay en un seul payload.
    // ====================================================================

    public record Mal(int strate, float intensite) {

        /**
         * Encoded as strate as a VarInt and then intensite as a float, in that order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Mal> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Mal::strate,
                ByteBufCodecs.FLOAT, Mal::intensite,
                Mal::new);
    }

    public record Fleche(float yaw, float dist, int couleur, int strate, byte genre, int x, int y, int z) {

        /**
         * The fields are written in declaration order and read back in the same order; Java
         * evaluates constructor arguments left to right, so the reads line up with the writes.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Fleche> CODEC = StreamCodec.of(
                (b, f) -> {
                    b.writeFloat(f.yaw);
                    b.writeFloat(f.dist);
                    b.writeVarInt(f.couleur);
                    b.writeVarInt(f.strate);
                    b.writeByte(f.genre);
                    // The coordinates are VarInts, so a negative value such as y = -40 takes five
                    // bytes on the wire.
                    b.writeVarInt(f.x);
                    b.writeVarInt(f.y);
                    b.writeVarInt(f.z);
                },
                b -> new Fleche(b.readFloat(), b.readFloat(), b.readVarInt(), b.readVarInt(),
                        b.readByte(), b.readVarInt(), b.readVarInt(), b.readVarInt()));
    }

    /**
     * Holds the whole overlay state for one player: the altimeter fields, the lamp fuel and rank,
     * one Mal per strate and the arrows.
     */
    public record Paquet(int vide, float montee, boolean bip, boolean vibre,
                         int carburant, int rangLampe, List<Mal> maux, List<Fleche> fleches)
            implements CustomPacketPayload {

        public static final Type<Paquet> TYPE = new Type<>(HoleMod.id("hole_reperes"));

        /**
         * The six scalars come first, then each list, which ByteBufCodecs.list() prefixes with its
         * length. The decoder reads them in exactly this order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Paquet> CODEC = StreamCodec.of(
                (b, p) -> {
                    b.writeVarInt(p.vide);
                    b.writeFloat(p.montee);
                    b.writeBoolean(p.bip);
                    b.writeBoolean(p.vibre);
                    b.writeVarInt(p.carburant);
                    b.writeVarInt(p.rangLampe);
                    // The list codecs are built again on each encode and decode call.
                    Mal.CODEC.apply(ByteBufCodecs.list()).encode(b, p.maux);
                    Fleche.CODEC.apply(ByteBufCodecs.list()).encode(b, p.fleches);
                },
                b -> new Paquet(b.readVarInt(), b.readFloat(), b.readBoolean(), b.readBoolean(),
                        b.readVarInt(), b.readVarInt(),
                        Mal.CODEC.apply(ByteBufCodecs.list()).decode(b),
                        Fleche.CODEC.apply(ByteBufCodecs.list()).decode(b)));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            // TYPE's id, hole_reperes, is what ties an incoming payload to this codec.
            return TYPE;
        }

        public static void recu(Paquet p, IPayloadContext ctx) {
            // Network handlers run off the main thread, so enqueueWork moves Reperes.recevoir onto
            // the client's main thread.
            ctx.enqueueWork(() -> Reperes.recevoir(p));
        }
    }
}
