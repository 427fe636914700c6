/*
 * Registers the stratum-4 fauna: seven mob types and a thread entity, with a spawn egg, raw and
 * grilled meat, and two loot items per mob. On the mod bus it gives each mob its attributes and
 * spawn placement rules. During play, two game-bus handlers take over: monture stops riders from
 * leaving a Griffaile, and garder keeps each nest near a player stocked with Tisseuse guards.
 * garder reads nest coordinates from TerrainStrate4 and passes them to repeupler. repeupler counts
 * the guards inside zoneNid, sends away any extras, and places new ones on spots found by sol.
 * init() must be called for the two game handlers to run.
 */
package com.fentetia.hole.faune.s4;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.strate4.GenerateurStrate4;
import com.fentetia.hole.strate4.TerrainStrate4;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.EntityMountEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

@EventBusSubscriber(modid = "fentetia", bus = EventBusSubscriber.Bus.MOD)
public final class FauneS4 {

    /** Nombre de tisseuses gardiennes tenu autour d'un nid. */
    public static final int GARDES_NID = 3;

    // =====================================================================
    // LA TISSEUSE
    // =====================================================================

    public static final DeferredHolder<EntityType<?>, EntityType<Tisseuse>> TISSEUSE =
            FentetiaHole.ENTITES.register("hole_tisseuse", () -> EntityType.Builder
                    .of(Tisseuse::new, MobCategory.MONSTER)
                    .sized(1.4F, 0.9F)
                    .eyeHeight(0.6F)
                    .clientTrackingRange(10)
                    .build("hole_tisseuse"));

    /** Le fil lancé par la tisseuse. */
    public static final DeferredHolder<EntityType<?>, EntityType<FilTisseuse>> FIL =
            FentetiaHole.ENTITES.register("hole_fil_tisseuse", () -> EntityType.Builder
                    .<FilTisseuse>of(FilTisseuse::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F)
                    .clientTrackingRange(6)
                    .updateInterval(5)
                    .build("hole_fil_tisseuse"));

    /**
     * Spawn egg bound to the deferred TISSEUSE holder; the two hex values are the egg's base and
     * spot colours.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_TISSEUSE =
            FentetiaHole.OBJETS.register("hole_tisseuse_spawn_egg", () -> new DeferredSpawnEggItem(
                    TISSEUSE, 0x1E1626, 0x58E6F0, new Item.Properties()));

    public static final DeferredItem<Item> PATTE_TISSEUSE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_patte_tisseuse",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.2F)
                    .effect(() -> new MobEffectInstance(MobEffects.POISON, 80, 0), 0.4F).build()));

    /**
     * The grilled leg drops the poison and raises nutrition from 2 to 6 and the modifier from 0.2
     * to 0.7.
     */
    public static final DeferredItem<Item> PATTE_TISSEUSE_GRILLEE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_patte_tisseuse_grillee",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(6).saturationModifier(0.7F).build()));

    /**
     * Plain item with default properties; it is neither food nor rare.
     */
    public static final DeferredItem<Item> SOIE_TISSEUSE = FentetiaHole.OBJETS.registerSimpleItem("hole_soie_tisseuse");

    /**
     * UNCOMMON rarity only changes how the item name is coloured; it does not affect drops.
     */
    public static final DeferredItem<Item> GLANDE_TISSEUSE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_glande_tisseuse", new Item.Properties().rarity(Rarity.UNCOMMON));

    // =====================================================================
    // LE GRIFFAILE
    // =====================================================================

    public static final DeferredHolder<EntityType<?>, EntityType<Griffaile>> GRIFFAILE =
            FentetiaHole.ENTITES.register("hole_griffaile", () -> EntityType.Builder
                    .of(Griffaile::new, MobCategory.MONSTER)
                    .sized(1.4F, 0.9F)
                    .eyeHeight(0.55F)
                    .clientTrackingRange(10)
                    .build("hole_griffaile"));

    /**
     * Spawn egg bound to the deferred GRIFFAILE holder, with its own base and spot colours.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_GRIFFAILE =
            FentetiaHole.OBJETS.register("hole_griffaile_spawn_egg", () -> new DeferredSpawnEggItem(
                    GRIFFAILE, 0x2A201B, 0xF07828, new Item.Properties()));

    public static final DeferredItem<Item> CHAIR_GRIFFAILE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_chair_griffaile",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(3).saturationModifier(0.3F)
                    .effect(() -> new MobEffectInstance(MobEffects.HUNGER, 300, 0), 0.3F).build()));

    /**
     * Grilling takes nutrition from 3 to 7 and the modifier from 0.3 to 0.8, and removes the
     * hunger effect.
     */
    public static final DeferredItem<Item> CHAIR_GRIFFAILE_GRILLEE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_chair_griffaile_grillee",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(7).saturationModifier(0.8F).build()));

    /**
     * Plain item registered with default properties.
     */
    public static final DeferredItem<Item> MEMBRANE_GRIFFAILE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_membrane_griffaile");

    /**
     * Rarer loot item marked UNCOMMON, like the other second drops in this file.
     */
    public static final DeferredItem<Item> GRIFFE_GRIFFAILE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_griffe_griffaile", new Item.Properties().rarity(Rarity.UNCOMMON));

    // =====================================================================
    // LE MILLE-GUEULE
    // =====================================================================

    public static final DeferredHolder<EntityType<?>, EntityType<MilleGueule>> MILLE_GUEULE =
            FentetiaHole.ENTITES.register("hole_mille_gueule", () -> EntityType.Builder
                    .of(MilleGueule::new, MobCategory.MONSTER)
                    .sized(1.2F, 0.6F)
                    .eyeHeight(0.4F)
                    .clientTrackingRange(10)
                    .build("hole_mille_gueule"));

    /**
     * Spawn egg bound to the deferred MILLE_GUEULE holder.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_MILLE_GUEULE =
            FentetiaHole.OBJETS.register("hole_mille_gueule_spawn_egg", () -> new DeferredSpawnEggItem(
                    MILLE_GUEULE, 0x2A1A33, 0xAAFF50, new Item.Properties()));

    /**
     * Raw segment: 40% chance of Nausea I (CONFUSION) for 200 ticks, which is 10 seconds.
     */
    public static final DeferredItem<Item> TRONCON_MILLE_GUEULE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_troncon_mille_gueule",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(3).saturationModifier(0.3F)
                    .effect(() -> new MobEffectInstance(MobEffects.CONFUSION, 200, 0), 0.4F).build()));

    /**
     * The grilled segment has no effect and gives 7 nutrition with a 0.7 modifier.
     */
    public static final DeferredItem<Item> TRONCON_MILLE_GUEULE_GRILLE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_troncon_mille_gueule_grille",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(7).saturationModifier(0.7F).build()));

    /**
     * Plain item registered with default properties.
     */
    public static final DeferredItem<Item> PLAQUE_MILLE_GUEULE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_plaque_mille_gueule");

    /**
     * Rarer loot item marked UNCOMMON.
     */
    public static final DeferredItem<Item> CROCHET_MILLE_GUEULE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_crochet_mille_gueule", new Item.Properties().rarity(Rarity.UNCOMMON));

    // =====================================================================
    // LA COCONNELLE
    // =====================================================================

    public static final DeferredHolder<EntityType<?>, EntityType<Coconnelle>> COCONNELLE =
            FentetiaHole.ENTITES.register("hole_coconnelle", () -> EntityType.Builder
                    .of(Coconnelle::new, MobCategory.MONSTER)
                    .sized(0.7F, 0.5F)
                    .eyeHeight(0.3F)
                    .clientTrackingRange(8)
                    .build("hole_coconnelle"));

    /**
     * Spawn egg bound to the deferred COCONNELLE holder.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_COCONNELLE =
            FentetiaHole.OBJETS.register("hole_coconnelle_spawn_egg", () -> new DeferredSpawnEggItem(
                    COCONNELLE, 0xA82A2E, 0xDDD5C4, new Item.Properties()));

    /**
     * The only raw meat here besides the Luisargot's that carries no effect: 2 nutrition with a
     * 0.2 modifier.
     */
    public static final DeferredItem<Item> CHAIR_COCONNELLE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_chair_coconnelle",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.2F).build()));

    /**
     * Grilled version: 5 nutrition with a 0.6 modifier.
     */
    public static final DeferredItem<Item> CHAIR_COCONNELLE_GRILLEE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_chair_coconnelle_grillee",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(5).saturationModifier(0.6F).build()));

    /**
     * Plain item registered with default properties.
     */
    public static final DeferredItem<Item> ELYTRE_COCONNELLE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_elytre_coconnelle");

    /**
     * Rarer loot item marked UNCOMMON.
     */
    public static final DeferredItem<Item> SOIE_COCONNELLE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_soie_coconnelle", new Item.Properties().rarity(Rarity.UNCOMMON));

    // =====================================================================
    // LE LUISARGOT
    // =====================================================================

    public static final DeferredHolder<EntityType<?>, EntityType<Luisargot>> LUISARGOT =
            FentetiaHole.ENTITES.register("hole_luisargot", () -> EntityType.Builder
                    .of(Luisargot::new, MobCategory.CREATURE)
                    .sized(0.6F, 0.45F)
                    .eyeHeight(0.35F)
                    .clientTrackingRange(8)
                    .build("hole_luisargot"));

    /**
     * Spawn egg bound to the deferred LUISARGOT holder, which is the only mob here in the CREATURE
     * category rather than MONSTER.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_LUISARGOT =
            FentetiaHole.OBJETS.register("hole_luisargot_spawn_egg", () -> new DeferredSpawnEggItem(
                    LUISARGOT, 0x1C2A5A, 0x5AF0FF, new Item.Properties()));

    /**
     * Raw meat with the lowest modifier in the file (0.1) and no effect.
     */
    public static final DeferredItem<Item> CHAIR_LUISARGOT = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_chair_luisargot",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.1F).build()));

    /**
     * Grilled version: 5 nutrition with a 0.5 modifier.
     */
    public static final DeferredItem<Item> CHAIR_LUISARGOT_GRILLEE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_chair_luisargot_grillee",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(5).saturationModifier(0.5F).build()));

    /**
     * Plain item registered with default properties.
     */
    public static final DeferredItem<Item> BAVE_LUISANTE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_bave_luisante");

    /**
     * Rarer loot item marked UNCOMMON.
     */
    public static final DeferredItem<Item> GLANDE_LUISARGOT = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_glande_luisargot", new Item.Properties().rarity(Rarity.UNCOMMON));

    // =====================================================================
    // LA SPORELLE
    // =====================================================================

    public static final DeferredHolder<EntityType<?>, EntityType<Sporelle>> SPORELLE =
            FentetiaHole.ENTITES.register("hole_sporelle", () -> EntityType.Builder
                    .of(Sporelle::new, MobCategory.MONSTER)
                    .sized(0.75F, 1.0F)
                    .eyeHeight(0.7F)
                    .clientTrackingRange(8)
                    .build("hole_sporelle"));

    /**
     * Spawn egg bound to the deferred SPORELLE holder.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_SPORELLE =
            FentetiaHole.OBJETS.register("hole_sporelle_spawn_egg", () -> new DeferredSpawnEggItem(
                    SPORELLE, 0xBCA878, 0x8E74A8, new Item.Properties()));

    public static final DeferredItem<Item> GELEE_SPORELLE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_gelee_sporelle",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.2F)
                    .effect(() -> new MobEffectInstance(MobEffects.CONFUSION, 160, 0), 0.3F).build()));

    /**
     * Plain item registered with default properties.
     */
    public static final DeferredItem<Item> VOILE_SPORELLE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_voile_sporelle");

    /**
     * Rarer loot item marked UNCOMMON.
     */
    public static final DeferredItem<Item> SPORES_SPORELLE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_spores_sporelle", new Item.Properties().rarity(Rarity.UNCOMMON));

    // =====================================================================
    // LE MIMICHAMPI
    // =====================================================================

    public static final DeferredHolder<EntityType<?>, EntityType<Mimichampi>> MIMICHAMPI =
            FentetiaHole.ENTITES.register("hole_mimichampi", () -> EntityType.Builder
                    .of(Mimichampi::new, MobCategory.MONSTER)
                    .sized(1.1F, 1.8F)
                    .eyeHeight(1.3F)
                    .clientTrackingRange(8)
                    .build("hole_mimichampi"));

    /**
     * Spawn egg bound to the deferred MIMICHAMPI holder, which is the tallest mob here at 1.8
     * blocks.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_MIMICHAMPI =
            FentetiaHole.OBJETS.register("hole_mimichampi_spawn_egg", () -> new DeferredSpawnEggItem(
                    MIMICHAMPI, 0x40204E, 0xC02434, new Item.Properties()));

    public static final DeferredItem<Item> CHAIR_MIMICHAMPI = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_chair_mimichampi",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(3).saturationModifier(0.3F)
                    .effect(() -> new MobEffectInstance(MobEffects.HUNGER, 300, 0), 0.4F).build()));

    /**
     * Grilled version: 7 nutrition with a 0.7 modifier and no effect.
     */
    public static final DeferredItem<Item> CHAIR_MIMICHAMPI_GRILLEE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_chair_mimichampi_grillee",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(7).saturationModifier(0.7F).build()));

    /**
     * Plain item registered with default properties.
     */
    public static final DeferredItem<Item> LAMELLE_MIMICHAMPI = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_lamelle_mimichampi");

    /**
     * Rarer loot item marked UNCOMMON.
     */
    public static final DeferredItem<Item> VRILLE_MIMICHAMPI = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_vrille_mimichampi", new Item.Properties().rarity(Rarity.UNCOMMON));

    /**
     * The class only holds static registrations and handlers, so no instance is ever made.
     */
    private FauneS4() {
    }

    /**
     * Must be called once during setup; without it, neither nest upkeep nor the dismount lock ever
     * runs.
     */
    public static void init() {
        // Addresses the game bus, not the mod bus; the listener type comes from the method's
        // parameter, LevelTickEvent.Post.
        NeoForge.EVENT_BUS.addListener(FauneS4::garder);
        // Listens to EntityMountEvent on the same game bus.
        NeoForge.EVENT_BUS.addListener(FauneS4::monture);
    }

    /**
     * Attribute sets go only to the seven mobs; FIL gets no entry here.
     */
    @SubscribeEvent
    public static void attributs(EntityAttributeCreationEvent e) {
        // Each mob class supplies its own attributs() builder, which is built here into the final
        // attribute set.
        e.put(TISSEUSE.get(), Tisseuse.attributs().build());
        e.put(GRIFFAILE.get(), Griffaile.attributs().build());
        e.put(MILLE_GUEULE.get(), MilleGueule.attributs().build());
        e.put(COCONNELLE.get(), Coconnelle.attributs().build());
        e.put(LUISARGOT.get(), Luisargot.attributs().build());
        e.put(SPORELLE.get(), Sporelle.attributs().build());
        e.put(MIMICHAMPI.get(), Mimichampi.attributs().build());
    }

    // Règles d'apparition : au sol pour toutes, sauf la Sporelle qui n'a
    // pas de contrainte ; la hauteur ignore les feuillages.

    @SubscribeEvent
    public static void placements(RegisterSpawnPlacementsEvent e) {
        // REPLACE overrides any placement already registered for the type; the heightmap and the
        // peutApparaitre check come from the mob class.
        e.register(TISSEUSE.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Tisseuse::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        e.register(GRIFFAILE.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Griffaile::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        e.register(MILLE_GUEULE.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, MilleGueule::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        e.register(COCONNELLE.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Coconnelle::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        e.register(LUISARGOT.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Luisargot::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // NO_RESTRICTIONS lets the natural spawner try positions that are not on a solid floor;
        // the heightmap and check stay the same as the others.
        e.register(SPORELLE.get(), SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Sporelle::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        e.register(MIMICHAMPI.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mimichampi::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    /**
     * Côté serveur, empêche de descendre d'un Griffaile tant qu'il retient
     * sa monture.
     */
    static void monture(EntityMountEvent e) {
        // Four conditions must all hold: a dismount, from a Griffaile, whose retient() is true,
        // and on the server side; mounting is never blocked.
        if (e.isDismounting() && e.getEntityBeingMounted() instanceof Griffaile g
                && g.retient() && !e.getEntityMounting().level().isClientSide) {
            // Cancelling keeps the rider seated; client-side events are left alone, so only the
            // server decides.
            e.setCanceled(true);
        }
    }

    /**
     * Toutes les 100 ticks, sur un monde de la strate 4 hors mode paisible,
     * repeuple d'une tisseuse le nid proche de chaque joueur qui s'en trouve
     * à 48 blocs au plus.
     */
    static void garder(LevelTickEvent.Post ev) {
        // Client levels are skipped; only a ServerLevel can spawn entities.
        if (!(ev.getLevel() instanceof ServerLevel niveau)) {
            return;
        }
        // The remainder check passes once every 100 ticks, at game times 37, 137, 237 and so on;
        // peaceful worlds get no new guards.
        if (niveau.getGameTime() % 100L != 37L
                || niveau.getDifficulty() == Difficulty.PEACEFUL) {
            return;
        }
        // The generator type marks a stratum-4 level; every other dimension returns here.
        if (!(niveau.getChunkSource().getGenerator() instanceof GenerateurStrate4)) {
            return;
        }
        // The nest lookup needs the current terrain; when actuel() returns null, the whole pass is
        // skipped.
        TerrainStrate4 t = TerrainStrate4.actuel();
        if (t == null) {
            return;
        }
        // Each player is handled on their own, so two players near the same nest each trigger a
        // separate repeupler call, and the second call recounts.
        for (ServerPlayer j : niveau.players()) {
            if (j.isSpectator()) {
                continue;
            }
            // nidPres returns the nest's x, z and ground height in that order, or null when there
            // is no nest.
            int[] e = t.nidPres(j.getBlockX(), j.getBlockZ());
            // The distance is horizontal only, from the player to the nest centre; a player 30
            // blocks east and 40 blocks north is exactly 50 away, so they are skipped.
            if (e == null || Math.hypot(j.getX() - e[0], j.getZ() - e[1]) > 48.0) {
                continue;
            }
            // Passing max 1 adds at most one guard per player per pass, so a nest refills
            // gradually over several 100-tick cycles.
            repeupler(niveau, e[0], e[1], e[2], 1);
        }
    }

    /** La zone qui appartient à un nid. */
    public static AABB zoneNid(int x, int z, int sol) {
        // Spans 41 blocks in x and z, and from 12 below to 60 above the ground; the +21 upper
        // bound includes the block at +20. For x=100, z=-50, sol=40, that is x 80–121, y 28–100, z
        // -70–-29.
        return new AABB(x - 20, sol - 12, z - 20, x + 21, sol + 60, z + 21);
    }

    /**
     * Ramène à trois les gardiennes du nid : renvoie celles en surnombre qui
     * n'ont pas de cible, en appelle d'autres si besoin (au plus {@code max})
     * et leur donne le nid à garder. Ne fait rien si les chunks autour du nid
     * ne sont pas tous actifs.
     *
     * @return le nombre de tisseuses appelées
     */
    public static int repeupler(ServerLevel niveau, int x, int z, int sol, int max) {
        // Samples the centre and the eight points 16 blocks away, one per neighbouring chunk, at
        // ground height; if any one is not ticking entities, the method returns before counting or
        // discarding anything.
        for (int dx = -16; dx <= 16; dx += 16) {
            for (int dz = -16; dz <= 16; dz += 16) {
                if (!niveau.isPositionEntityTicking(new BlockPos(x + dx, sol, z + dz))) {
                    return 0;
                }
            }
        }
        // Only Tisseuses for which estGardien is true count toward the three; any others in the
        // zone are ignored.
        List<Tisseuse> la = niveau.getEntitiesOfClass(Tisseuse.class,
                zoneNid(x, z, sol), Tisseuse::estGardien);
        // Les gardiennes en surnombre repartent, sauf celles qui ont une cible.
        for (int i = GARDES_NID; i < la.size(); i++) {
            // A surplus guard with a target stays, so the nest can hold more than three for a
            // while; the list order decides which ones are the surplus.
            if (la.get(i).getTarget() == null) {
                la.get(i).discard();
            }
        }
        // Counting surplus guards that survive as three means nothing new is added while they
        // remain.
        int n = Math.min(la.size(), GARDES_NID);
        int ajout = 0;
        BlockPos centre = new BlockPos(x, sol, z);
        // Stops after 12 attempts even if the nest is still short, because every rejected spot
        // uses up one attempt.
        for (int essai = 0; n < GARDES_NID && ajout < max && essai < 12; essai++) {
            // The angle is uniform over a full turn and the radius lies between 4 and 10 blocks,
            // so new guards appear in a ring around the centre.
            double a = niveau.random.nextDouble() * Math.PI * 2;
            double r = 4.0 + niveau.random.nextDouble() * 6.0;
            // floor rounds toward negative infinity; with a=0 and r=7.5, px is x+7 and pz is z.
            int px = x + (int) Math.floor(Math.cos(a) * r);
            int pz = z + (int) Math.floor(Math.sin(a) * r);
            // The nest ground height is the starting point; sol searches 6 blocks above and below
            // it for standing room.
            BlockPos p = sol(niveau, px, sol, pz);
            // Spots without a floor, and spots within 10 blocks of a player, are rejected so
            // guards do not appear in view next to someone.
            if (p == null || niveau.getNearestPlayer(p.getX(), p.getY(), p.getZ(), 10, false) != null) {
                continue;
            }
            Tisseuse s = TISSEUSE.get().create(niveau);
            // A failed create ends the whole call, and the count so far is returned.
            if (s == null) {
                return ajout;
            }
            // Centres the guard on the block with a random facing; pitch starts level.
            s.moveTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, niveau.random.nextFloat() * 360.0F, 0.0F);
            // EVENT marks this as a scripted spawn, not natural or egg spawning.
            s.finalizeSpawn(niveau, niveau.getCurrentDifficultyAt(p), MobSpawnType.EVENT, null);
            // The nest is assigned before the entity enters the world, so it is already set at its
            // first tick.
            s.garder(centre);
            // If the level refuses the entity, the call stops and does not retry.
            if (!niveau.addFreshEntity(s)) {
                return ajout;
            }
            n++;
            ajout++;
        }
        // The return value counts only guards actually added, from 0 up to max.
        return ajout;
    }

    /** Une case libre sur deux blocs de haut, posée sur un sol plein, à 6 blocs au plus de y ; sinon null. */
    static BlockPos sol(ServerLevel niveau, int x, int y, int z) {
        // Searches from 6 above down to 6 below, 13 heights in all, and returns the highest fit;
        // for y=40 with a floor at 43, the first fit is 44.
        for (int dy = 6; dy >= -6; dy--) {
            BlockPos p = new BlockPos(x, y + dy, z);
            // The floor must be a full opaque block; the feet and head blocks must have no
            // collision shape, so plants pass but slabs or fences do not.
            if (niveau.getBlockState(p.below()).isSolidRender(niveau, p.below())
                    && niveau.getBlockState(p).getCollisionShape(niveau, p).isEmpty()
                    && niveau.getBlockState(p.above()).getCollisionShape(niveau, p.above()).isEmpty()) {
                return p;
            }
        }
        // Returning null makes repeupler reject that spot and spend one attempt.
        return null;
    }
}
