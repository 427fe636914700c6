/*
 * Registers the bivouac gear (portaledge, hammock and stove blocks; ration, first-aid kit, splint,
 * survival blanket, climbing-helmet and grease items), plus helmet armor materials and two data
 * components, and reacts to game events with it. The static block fills per-rank holder lists in
 * the order of the V_* name arrays, so list index, array index and the rank given to each
 * constructor always match. Per-entity effects live in static UUID-keyed maps: grease expiry in
 * server game time, and blanket windows in the entity's own tickCount. The event handlers hooked
 * up by init read those maps together with the blocks around the entity. They scale or cancel
 * damage and knockback, handle regeneration, freezing and sleep while the player is on hammocks
 * and portaledges, and stop mobs from spawning near portaledges.
 */
package com.fentetia.hole.escalade;

import com.mojang.serialization.Codec;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.butin.Butins;
import com.fentetia.hole.corde.BlocPiton;
import com.fentetia.hole.strate5.EquipementS5;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Bivouac : portaledges, hamacs, rechauds, rations, trousses de secours,
 * attelles de gouffre, couvertures de survie, casques grimpeur et graisse.
 */
public final class Bivouac {

    /**
     * Private constructor: everything here is static, so the class cannot be instantiated from
     * outside.
     */
    private Bivouac() {
    }

    // ---------------------------------------------------------------
    // Portaleges (blocs) - 4 variantes : mat, soie, cornedrue, keraunite
    // ---------------------------------------------------------------
    public static final String[] V_PORTA = {"hole_portaledge", "hole_portaledge_soie", "hole_portaledge_cornedrue", "hole_portaledge_keraunite"};
    /**
     * One value per portaledge rank, in V_PORTA order; like every per-rank array here it is read
     * by rank index, so adding a variant means extending each parallel array together.
     */
    public static final int[] S_PORTA = {0, 3 + 1, 7 + 1, 12 + 1};
    /**
     * Filled by the static block in rank order, so PORTALEDGES.get(r) and PORTALEDGES_O.get(r) are
     * the block and the item of rank r.
     */
    public static final List<DeferredBlock<BlocPortaledge>> PORTALEDGES = new ArrayList<>();
    public static final List<DeferredItem<ObjetPortaledge>> PORTALEDGES_O = new ArrayList<>();

    // ---------------------------------------------------------------
    // Hamacs (blocs) - 3 variantes : mat, ruban, sporale
    // ---------------------------------------------------------------
    public static final String[] V_HAMAC = {"hole_hamac", "hole_hamac_ruban", "hole_hamac_sporale"};
    /**
     * One value per hammock rank, in V_HAMAC order.
     */
    public static final int[] S_HAMAC = {0, 3 + 0, 3 + 2};
    public static final int[] PORTEE_HAMAC = {4, 6, 6}; // rayon d'ancrage
    /**
     * Index r holds the hammock of rank r, matching the rang value that rangHamac returns.
     */
    public static final List<DeferredBlock<BlocHamac>> HAMACS = new ArrayList<>();
    public static final List<DeferredItem<ObjetHamac>> HAMACS_O = new ArrayList<>();

    // ---------------------------------------------------------------
    // Rechauds (blocs) - 3 variantes : metal, braise, plasma
    // ---------------------------------------------------------------
    public static final String[] V_RECHAUD = {"hole_rechaud", "hole_rechaud_braise", "hole_rechaud_plasma"};
    /**
     * One value per stove rank, in V_RECHAUD order; CUISSON and COMBUSTIBLE below follow the same
     * indexing.
     */
    public static final int[] S_RECHAUD = {0, 3 + 4, 7 + 6};
    public static final int[] CUISSON = {100, 100, 40};
    public static final int[] COMBUSTIBLE = {8, 64, 0};
    /**
     * RECHAUD_BE builds its valid-block array from this list inside a supplier, which runs at
     * registration time after the static block has filled it; reading the list while fields are
     * being initialized would give an empty array.
     */
    public static final List<DeferredBlock<BlocRechaud>> RECHAUDS = new ArrayList<>();
    public static final List<DeferredItem<ObjetRechaud>> RECHAUDS_O = new ArrayList<>();

    // --- Rations (items) ---
    public static final String[] V_RATIONS = {"hole_rations", "hole_rations_baiecrete", "hole_rations_tubercule", "hole_rations_miel"};
    /**
     * One value per ration rank, in V_RATIONS order.
     */
    public static final int[] S_RATIONS = {0, 3 + 0, 5 + 0, 11 + 0};
    public static final int MANGER = 8;
    public static final List<DeferredItem<ObjetRations>> RATIONS = new ArrayList<>();

    // --- Trousses de secours (items) ---
    public static final String[] V_TROUSSE = {"hole_trousse", "hole_trousse_charognard", "hole_trousse_lucilose"};
    /**
     * One value per kit rank, in V_TROUSSE order, as are SLOTS_TROUSSE and POSE_TROUSSE.
     */
    public static final int[] S_TROUSSE = {0, 3 + 7, 7 + 5};
    public static final int[] SLOTS_TROUSSE = {9, 18, 18};
    public static final int[] POSE_TROUSSE = {12, 6, 6};
    public static final List<DeferredItem<ObjetTrousse>> TROUSSES = new ArrayList<>();

    // --- Attelles de gouffre (items) ---
    public static final String[] V_ATTELLE = {"hole_attelle_solcite", "hole_attelle_medullite"};
    /**
     * One value per splint rank, in V_ATTELLE order.
     */
    public static final int[] S_ATTELLE = {0 + 3 + 0, 7 + 3};
    /**
     * 20 * 6 * 20 = 2400 ticks, which is 120 seconds at 20 ticks per second.
     */
    public static final int ATTELLE_S3 = 20 * 6 * 20;
    /**
     * Durability given only to the medullite splint (rank 1), which also stacks to 1; the solcite
     * splint gets no durability and stacks to 16.
     */
    public static final int USAGES_MEDULLITE = 8;
    public static final List<DeferredItem<ObjetAttelleGouffre>> ATTELLES = new ArrayList<>();

    // --- Couvertures survie (items) ---
    public static final String[] V_COUV = {"hole_couverture_survie", "hole_couverture_salamandre", "hole_couverture_bisourcorne", "hole_couverture_ozone"};
    /**
     * One value per blanket rank, in V_COUV order.
     */
    public static final int[] S_COUV = {0, 7 + 0, 3 + 5, 12 + 1};
    public static final int ENVELOPPE = 20 * 30;     // 30 s d'enveloppe thermique
    /**
     * Read by abriFoudre(LivingEntity): an ozone blanket shields from lightning only during the
     * first 200 ticks (10 s) after wrapping, even though the envelope itself lasts 600 ticks.
     */
    public static final int OZONE_ABRI = 200;        // periode de mesure foudre
    /**
     * Durability per blanket rank, read by rank inside the item supplier, so its length must match
     * V_COUV.
     */
    public static final int[] USAGES_COUV = {5, 5, 15, 15};
    public static final List<DeferredItem<ObjetCouverture>> COUVERTURES = new ArrayList<>();

    // --- Casques grimpeur (items) ---
    public static final String[] V_CASQUE = {"hole_casque_grimpeur", "hole_casque_grimpeur_solcite", "hole_casque_grimpeur_prismite", "hole_casque_grimpeur_keraunite"};
    /**
     * One value per helmet rank, in V_CASQUE order.
     */
    public static final int[] S_CASQUE = {0, 3, 6, 12 + 1};
    /**
     * Helmet defense per rank; the static block reads it by index as soon as the class loads, so
     * an array shorter than V_CASQUE would fail class initialization.
     */
    public static final int[] ARMURE_CASQUE = {2, 3, 4, 5};
    /**
     * Light level passed to LumierePortee.eclairer each server tick for helmets of rank 1 and
     * above.
     */
    public static final int LUMIERE_SOLCITE = 10;
    /**
     * Armor material register for the helmets; init attaches it to the mod bus.
     */
    public static final DeferredRegister<ArmorMaterial> MATERIAUX = DeferredRegister.create(Registries.ARMOR_MATERIAL,
            "fentetia_hole");
    /**
     * Holders in rank order: the helmet of rank r is built with MAT_CASQUE.get(r).
     */
    public static final List<DeferredHolder<ArmorMaterial, ArmorMaterial>> MAT_CASQUE = new ArrayList<>();
    public static final List<DeferredItem<CasqueGrimpeur>> CASQUES = new ArrayList<>();

    // --- Graisse locale (items) ---
    public static final String[] V_GRAISSE = {"hole_graisse", "hole_graisse_perce_os", "hole_graisse_cire", "hole_graisse_cuivargot"};
    /**
     * One value per grease rank, in V_GRAISSE order.
     */
    public static final int[] S_GRAISSE = {0, 3 + 7, 3 + 8, 3 + 9};
    /**
     * 20 * 60 * 20 = 24000 ticks for rank 0 and 20 * 60 * 60 = 72000 ticks for the others;
     * graisser clamps the rank so that any rank above 3 uses the last entry.
     */
    public static final int[] GRAISSE_T = {20 * 60 * 20, 20 * 60 * 60, 20 * 60 * 60, 20 * 60 * 60}; // 20 min / 1 h
    /**
     * 20 * 5 * 60 = 6000 ticks; graisser only sets it for ranks 3 and above.
     */
    public static final int ACIDE_T = 20 * 5 * 60;                // 5 min locales acides
    /**
     * Index r holds the grease of rank r.
     */
    public static final List<DeferredItem<ObjetGraisse>> GRAISSES = new ArrayList<>();

    // --- Composants ---
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ItemContainerContents>> CONTENU_TROUSSE =
            Escalade.COMPOSANTS.register("hole_trousse_contenu", () -> DataComponentType.<ItemContainerContents>builder()
                    .persistent(ItemContainerContents.CODEC)
                    .networkSynchronized(ItemContainerContents.STREAM_CODEC).build());
    /**
     * The disk codec (Codec.INT.listOf) and the network codec (a list of var-ints) must describe
     * the same List<Integer>, or saved and synchronized values would disagree.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<Integer>>> POINT_HAMAC =
            Escalade.COMPOSANTS.register("hole_point_hamac", () -> DataComponentType.<List<Integer>>builder()
                    .persistent(Codec.INT.listOf())
                    .networkSynchronized(ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list())).build());

    // --- Entite bloc du rechaud ---
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RechaudBE>> RECHAUD_BE =
            FentetiaHole.BLOCS_ENTITES.register("hole_rechaud", () -> BlockEntityType.Builder.of(RechaudBE::new,
                    RECHAUDS.stream().map(DeferredHolder::get).toArray(Block[]::new)).build(null));

    // --- Etat en memoire ---
    public static final Map<UUID, long[]> GRAISSE = new HashMap<>();      // [gameTime graisse, gameTime graisse acide]
    /**
     * Times are the entity's own tickCount, not game time, so they are only comparable with that
     * same entity's counter; a counter below debutTick is treated as stale by every reader.
     */
    public static final Map<UUID, int[]> ENVELOPPE_J = new HashMap<>();   // [finTick, rang, debutTick]
    public static final Map<UUID, BlockPos> HAMAC_POINT = new HashMap<>();

    /**
     * Resolved once when the class loads; null if the lookup failed, in which case ticJoueur
     * simply skips the sleep-counter reset.
     */
    private static final Field COMPTEUR_SOMMEIL = compteurSommeil();

    /**
     * Looks up Player's private sleepCounter field by name and makes it writable; a
     * ReflectiveOperationException yields null rather than breaking class initialization.
     */
    private static Field compteurSommeil() {
        try {
            Field f = Player.class.getDeclaredField("sleepCounter");
            f.setAccessible(true);
            return f;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------
    // Initialisation / enregistrement
    // ---------------------------------------------------------------
    static {
        // Materiaux d'armure du casque grimpeur
        for (int r = 0; r < V_CASQUE.length; r++) {
            // Per-iteration copies are needed because the lambda cannot capture the changing loop
            // variable; def is read now, while the material itself is only built when the registry
            // fires.
            final int rr = r;
            final int def = ARMURE_CASQUE[r];
            MAT_CASQUE.add(MATERIAUX.register(V_CASQUE[r], () -> {
                // Only the helmet slot gets defense; every other armor type is set to 0, so the
                // material only makes sense on a helmet.
                EnumMap<ArmorItem.Type, Integer> d = new EnumMap<>(ArmorItem.Type.class);
                d.put(ArmorItem.Type.BOOTS, 0);
                d.put(ArmorItem.Type.LEGGINGS, 0);
                d.put(ArmorItem.Type.CHESTPLATE, 0);
                d.put(ArmorItem.Type.HELMET, def);
                d.put(ArmorItem.Type.BODY, 0);
                // Enchantment value 9, iron equip sound, repaired with iron ingots, one texture
                // layer named after the variant id, and zero toughness and knockback resistance.
                return new ArmorMaterial(d,
                        9, SoundEvents.ARMOR_EQUIP_IRON, () -> Ingredient.of(Items.IRON_INGOT),
                        List.of(new ArmorMaterial.Layer(HoleMod.id(V_CASQUE[rr]))), 0f, 0f);
            }));
        }

        // Portaleges
        for (int r = 0; r < V_PORTA.length; r++) {
            final int rr = r;
            // Soft, wool-sounding block with no occlusion that neither blocks the view nor
            // suffocates, so a player can occupy its space; pistons destroy it and lava can ignite
            // it.
            DeferredBlock<BlocPortaledge> b = FentetiaHole.BLOCS.registerBlock(V_PORTA[r],
                    props -> new BlocPortaledge(props, rr),
                    BlockBehaviour.Properties.of()
                            .mapColor(rr == 0 ? MapColor.WOOL : rr == 1 ? MapColor.SAND : rr == 2 ? MapColor.COLOR_BROWN : MapColor.COLOR_LIGHT_BLUE)
                            .strength(0.5f).sound(SoundType.WOOL).noOcclusion().ignitedByLava()
                            .pushReaction(PushReaction.DESTROY).isViewBlocking((s, gg, p) -> false)
                            .isSuffocating((s, gg, p) -> false));
            PORTALEDGES.add(b);
            // The item wraps the block through b.get() inside its supplier, so the block must be
            // registered before the item is created.
            PORTALEDGES_O.add(FentetiaHole.OBJETS.register(V_PORTA[r],
                    () -> new ObjetPortaledge(b.get(), Escalade.prop(rr).stacksTo(1), rr)));
        }

        // Hamacs
        for (int r = 0; r < V_HAMAC.length; r++) {
            final int rr = r;
            // Same as the portaledge but also without collision, so the player stands inside the
            // block; this is why surHamac probes the feet, the block above and a point just below
            // the feet.
            DeferredBlock<BlocHamac> b = FentetiaHole.BLOCS.registerBlock(V_HAMAC[r],
                    props -> new BlocHamac(props, rr),
                    BlockBehaviour.Properties.of()
                            .mapColor(rr == 0 ? MapColor.WOOL : rr == 1 ? MapColor.COLOR_RED : MapColor.COLOR_GREEN)
                            .strength(0.3f).sound(SoundType.WOOL).noOcclusion().noCollission().ignitedByLava()
                            .pushReaction(PushReaction.DESTROY).isViewBlocking((s, gg, p) -> false)
                            .isSuffocating((s, gg, p) -> false));
            HAMACS.add(b);
            HAMACS_O.add(FentetiaHole.OBJETS.register(V_HAMAC[r],
                    () -> new ObjetHamac(b.get(), Escalade.prop(rr).stacksTo(1), rr)));
        }

        // Rechauds
        for (int r = 0; r < V_RECHAUD.length; r++) {
            final int rr = r;
            // Harder metal block whose light level depends on the LIT state.
            DeferredBlock<BlocRechaud> b = FentetiaHole.BLOCS.registerBlock(V_RECHAUD[r],
                    props -> new BlocRechaud(props, rr),
                    BlockBehaviour.Properties.of()
                            .mapColor(rr == 0 ? MapColor.METAL : rr == 1 ? MapColor.COLOR_ORANGE : MapColor.COLOR_PURPLE)
                            .strength(2.0f).sound(SoundType.METAL)
                            .lightLevel(s -> s.getValue(BlockStateProperties.LIT) ? (rr == 2 ? 12 : 8) : 0)
                            .noOcclusion());
            RECHAUDS.add(b);
            RECHAUDS_O.add(FentetiaHole.OBJETS.register(V_RECHAUD[r],
                    () -> new ObjetRechaud(b.get(), Escalade.prop(rr).stacksTo(1), rr)));
        }

        // Rations
        for (int r = 0; r < V_RATIONS.length; r++) {
            final int rr = r;
            // 3 nutrition times modifier times 2 gives 4 saturation for most ranks and 8 for the
            // tubercule ration (rank 2), since the modifier there is 4/3 instead of 2/3.
            float sat = rr == 2 ? 4f / 3f : 2f / 3f;
            // Built once per iteration and captured by the supplier; alwaysEdible lets the ration
            // be eaten at full hunger, and fast shortens the eating time.
            FoodProperties nourriture = new FoodProperties.Builder()
                    .nutrition(3).saturationModifier(sat).alwaysEdible().fast().build();
            RATIONS.add(FentetiaHole.OBJETS.register(V_RATIONS[r],
                    () -> new ObjetRations(Escalade.prop(rr).stacksTo(16).food(nourriture), rr)));
        }

        // Trousses
        for (int r = 0; r < V_TROUSSE.length; r++) {
            final int rr = r;
            TROUSSES.add(FentetiaHole.OBJETS.register(V_TROUSSE[r],
                    () -> new ObjetTrousse(Escalade.prop(rr).stacksTo(1), rr)));
        }

        // Attelles
        for (int r = 0; r < V_ATTELLE.length; r++) {
            final int rr = r;
            // The properties object is built now, outside the supplier, and shared with the item
            // once the registry creates it.
            Item.Properties props = rr == 1
                    ? Escalade.prop(rr).stacksTo(1).durability(USAGES_MEDULLITE)
                    : Escalade.prop(rr).stacksTo(16);
            ATTELLES.add(FentetiaHole.OBJETS.register(V_ATTELLE[r],
                    () -> new ObjetAttelleGouffre(props, rr)));
        }

        // Couvertures
        for (int r = 0; r < V_COUV.length; r++) {
            final int rr = r;
            // Blankets stack to 1 and wear out after USAGES_COUV[rr] uses: 5 for the first two
            // ranks and 15 for the others.
            COUVERTURES.add(FentetiaHole.OBJETS.register(V_COUV[r],
                    () -> new ObjetCouverture(Escalade.prop(rr).stacksTo(1).durability(USAGES_COUV[rr]), rr)));
        }

        // Casques
        for (int r = 0; r < V_CASQUE.length; r++) {
            final int rr = r;
            // Durability is computed at class load from base 165 and the rank's S_CASQUE value.
            int dur = Escalade.durabilite(165, S_CASQUE[rr]);
            // Helmets use a fresh Item.Properties instead of Escalade.prop, and their rarity goes
            // by rank: 0 common, 1 and 2 uncommon, 3 rare.
            CASQUES.add(FentetiaHole.OBJETS.register(V_CASQUE[r],
                    () -> new CasqueGrimpeur(MAT_CASQUE.get(rr),
                            new Item.Properties().durability(dur)
                                    .rarity(rr == 0 ? Rarity.COMMON : rr < 3 ? Rarity.UNCOMMON : Rarity.RARE), rr)));
        }

        // Graisses
        for (int r = 0; r < V_GRAISSE.length; r++) {
            final int rr = r;
            GRAISSES.add(FentetiaHole.OBJETS.register(V_GRAISSE[r],
                    () -> new ObjetGraisse(Escalade.prop(rr).stacksTo(16), rr)));
        }
    }

    /**
     * Calling init first runs the static initializer, so every material, block and item is already
     * queued before MATERIAUX is attached to the mod bus; the five handlers go on the NeoForge
     * game bus.
     */
    public static void init(IEventBus bus) {
        MATERIAUX.register(bus);
        NeoForge.EVENT_BUS.addListener(Bivouac::degats);
        NeoForge.EVENT_BUS.addListener(Bivouac::recul);
        NeoForge.EVENT_BUS.addListener(Bivouac::ticJoueur);
        NeoForge.EVENT_BUS.addListener(Bivouac::ticEntite);
        NeoForge.EVENT_BUS.addListener(Bivouac::spawn);
    }

    // ---------------------------------------------------------------
    // Ancrages
    // ---------------------------------------------------------------

    /** Vrai si le bloc sert d'ancrage (piton, spit, relais). */
    public static boolean ancrage(BlockState s) {
        // True for pitons, spits and relays of any state.
        return s.getBlock() instanceof BlocPiton || s.getBlock() instanceof BlocSpit
                || s.getBlock() instanceof BlocRelais;
    }

    /**
     * HORIZONTAL_FACING is checked before BlocPiton.FACING, so a block with both uses the
     * horizontal one.
     */
    public static Direction versParoi(BlockState s) {
        if (s.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            return s.getValue(BlockStateProperties.HORIZONTAL_FACING);
        }
        if (s.hasProperty(BlocPiton.FACING)) {
            return s.getValue(BlocPiton.FACING);
        }
        // Fallback when the state has neither facing property, for example a block that is not an
        // anchor.
        return Direction.NORTH;
    }

    // ---------------------------------------------------------------
    // Harnais
    // ---------------------------------------------------------------

    /** Harnais actif si un baudrier est porte. */
    public static boolean porteBaudrier(LivingEntity e) {
        // Any positive harness level from Baudriers counts as worn.
        return Baudriers.niveau(e) > 0;
    }

    // ---------------------------------------------------------------
    // Casque grimpeur
    // ---------------------------------------------------------------

    public static int rangCasque(LivingEntity e) {
        ItemStack s = e.getItemBySlot(EquipmentSlot.HEAD);
        // -1 means no climbing helmet, so callers test >= 0 for any helmet and higher thresholds
        // for better ones.
        return s.getItem() instanceof CasqueGrimpeur c ? c.rang : -1;
    }

    public static boolean casqueKeraunite(LivingEntity e) {
        // Only the keraunite helmet, rank 3, passes.
        return rangCasque(e) >= 3;
    }

    // ---------------------------------------------------------------
    // Abri contre la foudre (portaledge keraunite OU couverture ozone)
    // ---------------------------------------------------------------

    public static boolean abriFoudre(Level n, BlockPos pied) {
        // Scans a 5x5 area over 4 layers, from the feet up to 3 blocks above, which is 100 block
        // lookups; only a keraunite portaledge (rank 3 or above) counts, and the first one found
        // ends the scan.
        for (int dy = 0; dy <= 3; dy++) {
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    BlockState s = n.getBlockState(pied.offset(dx, dy, dz));
                    if (s.getBlock() instanceof BlocPortaledge p && p.rang >= 3) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean abriFoudre(LivingEntity e) {
        // A nearby portaledge is checked first; the blanket entry is only consulted when none is
        // found.
        if (abriFoudre(e.level(), e.blockPosition())) {
            return true;
        }
        int[] env = ENVELOPPE_J.get(e.getUUID());
        if (env == null) {
            return false;
        }
        // Example: wrapped at tick 1000 gives [1600, 3, 1000]; at tick 1150 reste is 450 and
        // depuis is 150, so the entity is sheltered, while at tick 1250 depuis is 250 > 200 and
        // the shelter has ended.
        int reste = env[0] - e.tickCount;
        int depuis = e.tickCount - env[2];
        return env[1] >= 3 && reste > 0 && depuis >= 0 && depuis <= OZONE_ABRI;
    }

    // ---------------------------------------------------------------
    // Graisse locale
    // ---------------------------------------------------------------

    /** Vrai tant que la graisse appliquee n'a pas expire. */
    public static boolean graisse(LivingEntity e) {
        long[] g = GRAISSE.get(e.getUUID());
        // Compares against the server's game time, so on the client, where the level is not a
        // ServerLevel, the result is always false.
        return g != null && e.level() instanceof ServerLevel sl && sl.getGameTime() < g[0];
    }

    public static boolean graisseAcide(LivingEntity e) {
        long[] g = GRAISSE.get(e.getUUID());
        // The length check guards arrays shorter than two; graisser always stores two values.
        return g != null && g.length > 1 && e.level() instanceof ServerLevel sl && sl.getGameTime() < g[1];
    }

    public static void graisser(LivingEntity e, int rang) {
        if (e.level() instanceof ServerLevel sl) {
            long t = sl.getGameTime();
            // Math.min clamps the index, so rank 5 reads GRAISSE_T[3]; at game time 1000, rank 0
            // expires at 25000.
            long jusqua = t + GRAISSE_T[Math.min(rang, GRAISSE_T.length - 1)];
            // Ranks below 3 store 0, which game time never falls below, so graisseAcide stays
            // false; each call overwrites both earlier timers.
            long acide = rang >= 3 ? t + ACIDE_T : 0;
            GRAISSE.put(e.getUUID(), new long[]{jusqua, acide});
        }
    }

    // ---------------------------------------------------------------
    // Couvertures de survie
    // ---------------------------------------------------------------

    public static void envelopper(Player j, int rang) {
        // Layout [end, rank, start]; a new wrap replaces any running envelope, and ranks 1 and
        // above also get fire resistance for the same 600 ticks, not shown as particles but with
        // an icon.
        ENVELOPPE_J.put(j.getUUID(), new int[]{j.tickCount + ENVELOPPE, rang, j.tickCount});
        if (rang >= 1) {
            j.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, ENVELOPPE, 0, false, false, true));
        }
    }

    public static boolean enveloppe(LivingEntity e) {
        int[] env = ENVELOPPE_J.get(e.getUUID());
        // Active only within [start, end); a counter that restarted below start makes the entry
        // inactive.
        return env != null && e.tickCount < env[0] && e.tickCount >= env[2];
    }

    public static int rangEnveloppe(LivingEntity e) {
        int[] env = ENVELOPPE_J.get(e.getUUID());
        // Returns the blanket rank while active and -1 otherwise, so callers compare against
        // thresholds such as >= 0 or >= 2.
        return env != null && e.tickCount < env[0] && e.tickCount >= env[2] ? env[1] : -1;
    }

    // ---------------------------------------------------------------
    // Hamacs
    // ---------------------------------------------------------------

    public static boolean surHamac(LivingEntity e) {
        // Probes the feet block, the block above, and the block 0.2 below the feet, so a player
        // standing in or just on top of a hammock counts.
        return e.level().getBlockState(e.blockPosition()).getBlock() instanceof BlocHamac
                || e.level().getBlockState(e.blockPosition().above()).getBlock() instanceof BlocHamac
                || e.level().getBlockState(BlockPos.containing(e.getX(), e.getY() - 0.2, e.getZ())).getBlock() instanceof BlocHamac;
    }

    /**
     * Same three probes in the same order; the first hammock found gives the rank.
     */
    public static int rangHamac(LivingEntity e) {
        for (BlockPos p : new BlockPos[]{e.blockPosition(), e.blockPosition().above(),
                BlockPos.containing(e.getX(), e.getY() - 0.2, e.getZ())}) {
            if (e.level().getBlockState(p).getBlock() instanceof BlocHamac h) {
                return h.rang;
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------
    // Portaledges
    // ---------------------------------------------------------------

    public static boolean surPortaledge(LivingEntity e) {
        // The feet block or the block directly below, so both standing inside and standing on top
        // count.
        return e.level().getBlockState(e.blockPosition()).getBlock() instanceof BlocPortaledge
                || e.level().getBlockState(e.blockPosition().below()).getBlock() instanceof BlocPortaledge;
    }

    public static int rangPortaledge(LivingEntity e) {
        for (BlockPos p : new BlockPos[]{e.blockPosition(), e.blockPosition().below()}) {
            if (e.level().getBlockState(p).getBlock() instanceof BlocPortaledge b) {
                return b.rang;
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------
    // Evenements de combat / degats
    // ---------------------------------------------------------------

    public static void degats(LivingIncomingDamageEvent e) {
        // The checks run in order (helmet, lightning, freeze), and every cancellation returns at
        // once, so later reductions never apply to a cancelled hit.
        LivingEntity v = e.getEntity();
        DamageSource src = e.getSource();

        // Casque grimpeur : chutes de blocs et attaques venues d'en haut
        if (rangCasque(v) >= 0) {
            // Falling blocks, anvils and stalactites count as blows from above.
            boolean dessus = src.is(DamageTypes.FALLING_BLOCK)
                    || src.is(DamageTypes.FALLING_ANVIL) || src.is(DamageTypes.FALLING_STALACTITE);
            // An attacker also counts as above when it is higher than the victim's mid-height and
            // has fallen more than one block.
            if (!dessus && src.getEntity() instanceof LivingEntity assaillant
                    && assaillant.getY() > v.getY() + v.getBbHeight() * 0.5 && assaillant.fallDistance > 1f) {
                dessus = true;
            }
            if (dessus) {
                // casque prismite et plus : eclats de cristal annules
                if (rangCasque(v) >= 2 && eclatCristal(src)) {
                    e.setCanceled(true);
                    return;
                }
                // Sinon le casque amortit les trois quarts des degats
                e.setAmount(e.getAmount() * 0.25f);
            }

            // chocs au plafond / fly into wall
            if (src.is(DamageTypes.FLY_INTO_WALL) || (Grimpe.plafond(v instanceof Player p ? p : null)
                    && v.getDeltaMovement().y > 0.05 && src.is(DamageTypeTags.IS_FALL))) {
                // annules si le joueur progresse au plafond en montant
                if (v instanceof Player p && Grimpe.plafond(p) && v.getDeltaMovement().y > 0) {
                    e.setCanceled(true);
                    return;
                }
            }
        }

        // Keraunite : reduit les degats de foudre
        if (casqueKeraunite(v) && src.is(DamageTypes.LIGHTNING_BOLT)) {
            // Multiplies whatever amount is left, so 10 lightning damage becomes 6.
            e.setAmount(e.getAmount() * 0.6f);
        }

        // Couverture : degats de gel reduits / annules
        int env = rangEnveloppe(v);
        // An active blanket of rank 2 or above cancels freeze damage; ranks 0 and 1 halve it, for
        // example 4 to 2.
        if (env >= 0 && src.is(DamageTypes.FREEZE)) {
            if (env >= 2) {
                e.setCanceled(true);
                return;
            }
            e.setAmount(e.getAmount() * 0.5f);
        }
    }

    public static boolean eclatCristal(DamageSource src) {
        // Matches when the damage type's key path or the source entity's encode id contains
        // "cristal"; both null cases fall through to false.
        Optional<ResourceKey<DamageType>> t = src.typeHolder().unwrapKey();
        if (t.isPresent() && t.get().location().getPath().contains("cristal")) {
            return true;
        }
        return src.getEntity() != null && src.getEntity().getEncodeId() != null
                && src.getEntity().getEncodeId().contains("cristal");
    }

    /** Recul reduit de moitie sous couverture de survie. */
    static void recul(LivingKnockBackEvent e) {
        // Any active blanket rank halves the knockback strength.
        if (rangEnveloppe(e.getEntity()) >= 0) {
            e.setStrength(e.getStrength() * 0.5f);
        }
    }

    // ---------------------------------------------------------------
    // Tick par joueur : lumiere, hamac, portaledge, enveloppe, rechaud
    // ---------------------------------------------------------------

    static void ticJoueur(PlayerTickEvent.Post ev) {
        Player j = ev.getEntity();
        // All effects and state maps are handled on the server only.
        if (j.level().isClientSide) {
            return;
        }
        int rc = rangCasque(j);

        // Casque solcite et plus : lumiere portee
        if (rc >= 1 && j.level() instanceof ServerLevel sl) {
            // Light is placed 1.6 blocks above the feet, roughly at head height.
            LumierePortee.eclairer(sl, j.position().add(0, 1.6, 0), LUMIERE_SOLCITE);
        }

        // Hamac : la reserve remonte de 3 par tick, plafonnee par les gants
        if (surHamac(j) && j.hasData(Butins.RESTE)) {
            // Example: cap 100 and reserve 99 gives 100; a reserve already above the cap is
            // lowered to the cap by Math.min.
            int max = Grimpe.reserveGants(j);
            int r = Butins.reste(j);
            j.setData(Butins.RESTE, Math.min(max, r + 3));
        }

        // Hamac : repos sur l'ancrage avec effets selon rang
        int rh = rangHamac(j);
        // Only applies while the player sleeps or is posed as sleeping on a hammock.
        if (rh >= 0 && (j.isSleeping() || j.getPose() == Pose.SLEEPING)) {
            int amp = rh >= 1 ? 1 : 0; // ruban et sporale : regeneration accrue
            // Re-applied only when absent or weaker, so a 40-tick effect is refreshed as it runs
            // out without resetting a stronger one.
            if (!j.hasEffect(MobEffects.REGENERATION) || j.getEffect(MobEffects.REGENERATION).getAmplifier() < amp) {
                j.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 40, amp, false, false, true));
            }
            if (rh >= 2) { // sporale : dissipe les hallucinations apres 200 ticks
                // The per-player tick counter is kept in persistent data; from tick 200 on,
                // hallucinations are removed on every tick while sleeping continues.
                Integer t = j.getPersistentData().contains("hole_hamac_calme")
                        ? j.getPersistentData().getInt("hole_hamac_calme") : 0;
                t++;
                j.getPersistentData().putInt("hole_hamac_calme", t);
                if (t >= 200) {
                    j.removeEffect(EquipementS5.HALLUCINATIONS);
                }
            }
        } else if (j.getPersistentData().contains("hole_hamac_calme") && !surHamac(j)) {
            // Cleared only once the player is off every hammock probe; waking while still on the
            // hammock keeps the count for the next sleep.
            j.getPersistentData().remove("hole_hamac_calme");
        }
        // Sommeil sur hamac : accroupi pour se lever, sinon le compteur de sommeil reste a zero
        if (surHamac(j) && j.isSleeping()) {
            // Sneaking wakes the player and clears any forced pose; otherwise the counter is
            // written back to 0 each tick, so it never advances while on a hammock.
            if (j.isShiftKeyDown()) {
                j.stopSleeping();
                j.setForcedPose(null);
            } else if (COMPTEUR_SOMMEIL != null) {
                try {
                    // Written every tick by reflection; an access failure is ignored and the
                    // counter simply advances as usual.
                    COMPTEUR_SOMMEIL.setInt(j, 0);
                } catch (IllegalAccessException ignored) {
                }
            }
        }

        // Portaledge : regeneration en paroi (rang 2+)
        int rp = rangPortaledge(j);
        // Portaledges of rank 2 and above heal a sleeping player 2 health (one heart) every 200
        // ticks.
        if (rp >= 2 && j.isSleeping() && j.tickCount % 200 == 0) {
            j.heal(2.0f);
        }

        // Gel : couverture rang 2+ neutralise, sinon degel progressif
        int env = rangEnveloppe(j);
        // Rank 2 and above clears freezing outright; lower active ranks remove one extra frozen
        // tick per tick.
        if (env >= 2) {
            j.setTicksFrozen(0);
        } else if (env >= 0 && j.getTicksFrozen() > 0) {
            j.setTicksFrozen(Math.max(0, j.getTicksFrozen() - 1));
        }
        // Rechaud actif a portee : neutralise le gel
        if (j.getTicksFrozen() > 0 && j.level() instanceof ServerLevel serveur) {
            BlockPos p = j.blockPosition();
            // Scans a 9x5x9 box (405 positions), but only lit braise or plasma stoves within
            // Manhattan distance 4 count: offset (2,1,1) has distance 4 and counts, while (3,0,2)
            // has distance 5 and does not.
            for (BlockPos q : BlockPos.betweenClosed(p.offset(-4, -2, -4), p.offset(4, 2, 4))) {
                if (serveur.getBlockState(q).getBlock() instanceof BlocRechaud b
                        && b.rang >= 1 && serveur.getBlockState(q).getValue(BlockStateProperties.LIT)
                        && q.distManhattan(p) <= 4) {
                    j.setTicksFrozen(0);
                    break;
                }
            }
        }

        // Expiration de l'enveloppe (nettoyage)
        int[] envT = ENVELOPPE_J.get(j.getUUID());
        // Removes an expired entry, or one whose start lies after the current counter, so the map
        // does not keep dead envelopes for online players.
        if (envT != null && (j.tickCount >= envT[0] || j.tickCount < envT[2])) {
            ENVELOPPE_J.remove(j.getUUID());
        }
    }

    static void ticEntite(EntityTickEvent.Post e) {
    }

    /** Les portaledges bloquent l'apparition de monstres a proximite. */
    static void spawn(MobSpawnEvent.PositionCheck e) {
        // Any portaledge rank within a 5x3x5 box (75 positions) around the spawn point makes the
        // position check fail.
        BlockPos p = BlockPos.containing(e.getX(), e.getY(), e.getZ());
        ServerLevelAccessor n = e.getLevel();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -2; dz <= 2; dz++) {
                    if (n.getBlockState(p.offset(dx, dy, dz)).getBlock() instanceof BlocPortaledge) {
                        e.setResult(MobSpawnEvent.PositionCheck.Result.FAIL);
                        return;
                    }
                }
            }
        }
    }
}
