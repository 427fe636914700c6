// Stand-in for Minecraft 1.21.1 (host): the start of the dedicated server (the host part only).
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.Holder;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent;
import net.neoforged.neoforge.event.BlockEntityTypeAddBlocksEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Does the host's part: finds and constructs the mod, registers its subscribers, loads its configs,
 * fills the registries, posts the setup events, then runs as a server (a tick loop and a console).
 * Arguments: [--player NAME] [--ticks N] [--seed S] [--level-type NS:ID] (N: stop after N ticks, or at
 * "stop"; without it the server runs until "stop" or the end of standard input; S: the world seed, 0
 * by default; NS:ID: the world preset whose overworld the server builds, a plain overworld without it).
 */
public class Main {
    /** The mod bus of the loaded mod. */
    public static IEventBus modBus;

    public static void main(String[] args) throws Exception {
        charger(Dist.DEDICATED_SERVER);
        executer(demarrer(args), args);
    }

    /** Loads the mod for the given side: construction, subscribers, configs, registries, setup events. */
    public static void charger(Dist dist) throws Exception {
        // The log goes to the console from INFO on, as the game's own log configuration has it.
        if (System.getProperty("org.apache.logging.log4j.level") == null) {
            System.setProperty("org.apache.logging.log4j.level", "INFO");
        }
        FMLEnvironment.dist = dist;
        Files.createDirectories(FMLPaths.CONFIGDIR.get());
        amorcer();
        modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        new NeoForgeMod(modBus);
        List<String> classes = classesDuMod();

        // The mod: its @Mod class, constructed with the mod bus and its container.
        ModContainer conteneur = null;
        for (String nom : classes) {
            Class<?> c = Class.forName(nom, false, Main.class.getClassLoader());
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null) {
                conteneur = new ModContainer(mod.value(), mod.value(), modBus);
                ModList.get().addContainer(conteneur);
                c.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, conteneur);
                System.out.println("[start] mod " + mod.value() + " construit (" + nom + ")");
            }
        }
        if (conteneur == null) {
            throw new IllegalStateException("Aucune classe @Mod sur le class path");
        }

        // The @EventBusSubscriber classes of the mod, for this side.
        int abonnes = 0;
        for (String nom : classes) {
            Class<?> c = Class.forName(nom, false, Main.class.getClassLoader());
            EventBusSubscriber a = c.getAnnotation(EventBusSubscriber.class);
            if (a != null && (a.modid().isEmpty() || ModList.get().isLoaded(a.modid()))
                    && Arrays.asList(a.value()).contains(dist)) {
                abonner(c);
                abonnes++;
            }
        }
        System.out.println("[start] " + abonnes + " classes abonnees");

        // The configs, read from their files under config/ (written with their defaults when absent).
        for (ModConfig config : conteneur.getConfigs()) {
            config.getSpec().load(FMLPaths.CONFIGDIR.get().resolve(config.getFileName()));
        }

        // The registries, each filled by its RegisterEvent.
        remplirRegistres();

        // The setup events of the mod bus.
        EntityAttributeCreationEvent attributs = modBus.post(new EntityAttributeCreationEvent());
        attributs.getAttributes().forEach(DefaultAttributes::put);
        modBus.post(new RegisterSpawnPlacementsEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new BlockEntityTypeAddBlocksEvent());
        FMLCommonSetupEvent setup = modBus.post(new FMLCommonSetupEvent());
        setup.runEnqueuedWork();
    }

    /** Starts the server (without running its loop): its levels, then the server events. */
    public static MinecraftServer demarrer(String[] args) throws Exception {
        String graine = option(args, "--seed");
        MinecraftServer serveur = new MinecraftServer(graine == null ? 0L : Long.parseLong(graine));
        ServerLifecycleHooks.setCurrentServer(serveur);
        modBus.post(new AddPackFindersEvent(PackType.SERVER_DATA, serveur.getPackRepository()::addSource));
        serveur.getPackRepository().reload();
        chargerDonnees(serveur);
        creerNiveaux(serveur, graine == null ? 0L : Long.parseLong(graine), option(args, "--level-type"));
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(serveur));
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent());
        PotionBrewing.Builder brassage = new PotionBrewing.Builder();
        NeoForge.EVENT_BUS.post(new RegisterBrewingRecipesEvent(brassage));
        serveur.setPotionBrewing(brassage.build());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(serveur.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(serveur));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(serveur));
        System.out.println("[start] serveur demarre, " + serveur.getCommands().getDispatcher().getRoot().getChildren().size()
                + " commandes");
        return serveur;
    }

    /** The classes whose constants are the vanilla entries, registered under their minecraft: ids first. */
    private static final String[] VANILLA = {
        "net.minecraft.sounds.SoundEvents", "net.minecraft.world.level.material.Fluids",
        "net.minecraft.world.effect.MobEffects", "net.minecraft.world.level.block.Blocks",
        "net.minecraft.world.entity.EntityType", "net.minecraft.world.item.ArmorMaterials",
        "net.minecraft.core.component.DataComponents", "net.minecraft.world.item.Items",
        "net.minecraft.world.item.alchemy.Potions", "net.minecraft.world.level.block.entity.BlockEntityType",
        "net.minecraft.world.inventory.MenuType", "net.minecraft.world.entity.ai.attributes.Attributes",
        "net.minecraft.world.item.crafting.RecipeType", "net.minecraft.world.item.crafting.RecipeSerializer",
        "net.minecraft.world.entity.npc.VillagerType", "net.minecraft.world.entity.npc.VillagerProfession",
        "net.minecraft.core.particles.ParticleTypes", "net.minecraft.world.item.CreativeModeTabs",
        "net.minecraft.world.level.block.entity.BannerPatterns",
        "net.minecraft.world.level.levelgen.DensityFunctions", "net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator",
        "net.minecraft.world.level.levelgen.feature.Feature",
    };

    /** Registers the vanilla entries, as the game's bootstrap does. */
    private static void amorcer() {
        for (String nom : VANILLA) {
            try {
                Class.forName(nom, true, Main.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                // No such constants in the stand-in.
            }
        }
    }

    /**
     * The levels: the overworld, and one for each dimension file (data/NS/dimension/NAME.json) on the
     * class path, with the generator that the file names, made by that generator's codec. With a
     * level type, the overworld is the world preset's (data/NS/worldgen/world_preset/ID.json). The
     * biome files (data/NS/worldgen/biome) are loaded first. The game's own Nether and End are there
     * too, with their types' height, ceiling, sky light and heat, and empty chunks (no vanilla terrain).
     */
    private static void creerNiveaux(MinecraftServer serveur, long graine, String typeDeMonde) throws IOException {
        for (ResourceLocation biome : fichiersDeDonnees("worldgen/biome").keySet()) {
            Biome.CODEC.parse(JsonOps.INSTANCE, new com.google.gson.JsonPrimitive(biome.toString())).getOrThrow();
        }
        Map<ResourceLocation, JsonObject> dimensions = fichiersDeDonnees("dimension");
        if (typeDeMonde != null) {
            JsonObject preset = fichiersDeDonnees("worldgen/world_preset").get(ResourceLocation.parse(typeDeMonde));
            if (preset == null) {
                throw new IllegalArgumentException("Type de monde inconnu : " + typeDeMonde);
            }
            dimensions.put(Level.OVERWORLD.location(), preset.getAsJsonObject("dimensions").getAsJsonObject(Level.OVERWORLD.location().toString()));
        }
        if (!dimensions.containsKey(Level.OVERWORLD.location())) {
            ajouterNiveau(serveur, Level.OVERWORLD, new DimensionType(-64, 384, true, false, false, true),
                    generateurVide(new Biome(true, 0.8F, MobSpawnSettings.EMPTY)), graine);
        }
        Map<ResourceLocation, JsonObject> types = fichiersDeDonnees("dimension_type");
        for (Map.Entry<ResourceLocation, JsonObject> e : dimensions.entrySet()) {
            ResourceKey<Level> cle = ResourceKey.create(Registries.DIMENSION, e.getKey());
            try {
                JsonObject gen = e.getValue().getAsJsonObject("generator");
                MapCodec<? extends ChunkGenerator> codec = Registry.ofKey(Registries.CHUNK_GENERATOR).get(
                        ResourceLocation.parse(gen.get("type").getAsString()));
                if (codec == null) {
                    throw new IllegalStateException("generateur inconnu " + gen.get("type").getAsString());
                }
                ChunkGenerator generateur = codec.codec().parse(JsonOps.INSTANCE, gen).getOrThrow();
                JsonObject t = types.get(ResourceLocation.parse(e.getValue().get("type").getAsString()));
                DimensionType type = t == null ? new DimensionType(-64, 384, true, false, false, true)
                        : new DimensionType(t.get("min_y").getAsInt(), t.get("height").getAsInt(),
                                t.get("has_skylight").getAsBoolean(), t.get("has_ceiling").getAsBoolean(),
                                t.get("ultrawarm").getAsBoolean(), t.get("natural").getAsBoolean());
                ajouterNiveau(serveur, cle, type, generateur, graine);
            } catch (RuntimeException ex) {
                System.out.println("[start] dimension " + e.getKey() + " non chargee : " + ex);
            }
        }
        if (serveur.getLevel(Level.NETHER) == null) {
            ajouterNiveau(serveur, Level.NETHER, new DimensionType(0, 256, false, true, true, false),
                    generateurVide(new Biome(false, 2.0F, MobSpawnSettings.EMPTY)), graine);
        }
        if (serveur.getLevel(Level.END) == null) {
            ajouterNiveau(serveur, Level.END, new DimensionType(0, 256, false, false, false, false),
                    generateurVide(new Biome(false, 0.5F, MobSpawnSettings.EMPTY)), graine);
        }
        System.out.println("[start] " + serveur.getLevelCount() + " niveaux");
    }

    /** A noise generator without terrain (its chunks stay empty) whose one biome is the given one. */
    private static ChunkGenerator generateurVide(Biome biome) {
        Holder<Biome> seul = Holder.direct(biome);
        BiomeSource source = new BiomeSource() {
            @Override
            protected MapCodec<? extends BiomeSource> codec() {
                return MapCodec.unit(this);
            }

            @Override
            protected Stream<Holder<Biome>> collectPossibleBiomes() {
                return Stream.of(seul);
            }

            @Override
            public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
                return seul;
            }
        };
        return new NoiseBasedChunkGenerator(source, Holder.direct(new NoiseGeneratorSettings(63)));
    }

    /** Makes the level, and lists its dimension (type and generator) in the LEVEL_STEM registry. */
    private static void ajouterNiveau(MinecraftServer serveur, ResourceKey<Level> cle, DimensionType type, ChunkGenerator generateur,
            long graine) {
        Registry.register(Registry.ofKey(Registries.LEVEL_STEM), cle.location(), new LevelStem(Holder.direct(type), generateur));
        serveur.addLevel(cle, new ServerLevel(serveur, cle, type, generateur, graine, serveur.getGameRules()));
    }

    /**
     * The data packs' files that the server loads as the game does: the damage types
     * (data/NS/damage_type), the loot tables (data/NS/loot_table), the recipes (data/NS/recipe, each
     * read by the codec of the serializer that its "type" names) and the configured features
     * (data/NS/worldgen/configured_feature, each read by its feature's codec). A file that can't be
     * read is left out, as the game leaves it out.
     */
    public static void chargerDonnees(MinecraftServer serveur) throws IOException {
        Registry<DamageType> types = Registry.ofKey(Registries.DAMAGE_TYPE);
        for (Map.Entry<ResourceLocation, JsonObject> e : fichiersDeDonnees("damage_type").entrySet()) {
            if (!types.containsKey(e.getKey())) {
                Registry.register(types, e.getKey(), new DamageType(e.getValue().get("message_id").getAsString(),
                        e.getValue().get("exhaustion").getAsFloat()));
            }
        }
        for (Map.Entry<ResourceLocation, JsonObject> e : fichiersDeDonnees("loot_table").entrySet()) {
            try {
                serveur.reloadableRegistries().addLootTable(ResourceKey.create(Registries.LOOT_TABLE, e.getKey()),
                        LootTable.read(e.getValue()));
            } catch (RuntimeException ex) {
                System.out.println("[start] table de butin " + e.getKey() + " non chargee : " + ex);
            }
        }
        List<RecipeHolder<?>> recettes = new ArrayList<>();
        for (Map.Entry<ResourceLocation, JsonObject> e : fichiersDeDonnees("recipe").entrySet()) {
            try {
                RecipeSerializer<?> s = BuiltInRegistries.RECIPE_SERIALIZER.get(
                        ResourceLocation.parse(e.getValue().get("type").getAsString()));
                if (s == null) {
                    throw new IllegalStateException("type inconnu " + e.getValue().get("type"));
                }
                recettes.add(new RecipeHolder<>(e.getKey(), s.codec().codec().parse(JsonOps.INSTANCE, e.getValue()).getOrThrow()));
            } catch (RuntimeException ex) {
                System.out.println("[start] recette " + e.getKey() + " non chargee : " + ex);
            }
        }
        serveur.getRecipeManager().replaceRecipes(recettes);
        Registry<ConfiguredFeature<?, ?>> traits = Registry.ofKey(Registries.CONFIGURED_FEATURE);
        for (Map.Entry<ResourceLocation, JsonObject> e : fichiersDeDonnees("worldgen/configured_feature").entrySet()) {
            try {
                Feature<?> trait = BuiltInRegistries.FEATURE.get(ResourceLocation.parse(e.getValue().get("type").getAsString()));
                if (trait == null) {
                    throw new IllegalStateException("type inconnu " + e.getValue().get("type"));
                }
                if (!traits.containsKey(e.getKey())) {
                    Registry.register(traits, e.getKey(), trait.configuredCodec().codec().parse(JsonOps.INSTANCE, e.getValue()).getOrThrow());
                }
            } catch (RuntimeException ex) {
                System.out.println("[start] trait configure " + e.getKey() + " non charge : " + ex);
            }
        }
    }

    /**
     * The JSON files data/NS/FOLDER/NAME.json of the class path (FOLDER may hold a '/', NAME folders), by
     * NS:NAME.
     */
    public static Map<ResourceLocation, JsonObject> fichiersDeDonnees(String dossier) throws IOException {
        Map<ResourceLocation, JsonObject> fichiers = new LinkedHashMap<>();
        for (String entree : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
            Path racine = Paths.get(entree);
            if (!Files.isDirectory(racine) || !Files.isDirectory(racine.resolve("data"))) {
                continue;
            }
            try (Stream<Path> s = Files.walk(racine.resolve("data"))) {
                for (Path f : (Iterable<Path>) s::iterator) {
                    String[] p = racine.resolve("data").relativize(f).toString().replace(java.io.File.separatorChar, '/').split("/", 2);
                    if (p.length == 2 && p[1].startsWith(dossier + "/") && p[1].endsWith(".json")) {
                        fichiers.put(ResourceLocation.fromNamespaceAndPath(p[0], p[1].substring(dossier.length() + 1, p[1].length() - 5)),
                                JsonParser.parseString(Files.readString(f)).getAsJsonObject());
                    }
                }
            }
        }
        return fichiers;
    }

    /** The named player joins the overworld at its spawn. */
    private static ServerPlayer connecter(MinecraftServer serveur, String nom) {
        return connecter(serveur, new ServerPlayer(serveur, serveur.overworld(),
                new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + nom).getBytes(StandardCharsets.UTF_8)), nom)));
    }

    /**
     * The player joins its level through this process's client, whose player it becomes (on
     * Dist.CLIENT, the client gets its level and player first, as the login gives them).
     */
    public static ServerPlayer connecter(MinecraftServer serveur, ServerPlayer joueur) {
        ServerLevel monde = joueur.serverLevel();
        joueur.connection = new ServerGamePacketListenerImpl(serveur, new Connection(PacketFlow.CLIENTBOUND), joueur,
                CommonListenerCookie.createInitial(joueur.getGameProfile(), false));
        serveur.getPlayerList().getPlayers().add(joueur);
        PacketDistributor.localPlayer = joueur;
        if (FMLEnvironment.dist == Dist.CLIENT) {
            net.minecraft.client.main.Main.rejoindre(joueur);
        }
        monde.addFreshEntity(joueur);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(joueur));
        System.out.println("[start] " + joueur.getGameProfile().getName() + " rejoint " + monde.dimension().location());
        return joueur;
    }

    /** Registers each static @SubscribeEvent method on the bus of its event type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void abonner(Class<?> classe) {
        for (Method m : classe.getDeclaredMethods()) {
            SubscribeEvent s = m.getAnnotation(SubscribeEvent.class);
            if (s == null || !Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                continue;
            }
            Class<? extends Event> type = (Class<? extends Event>) m.getParameterTypes()[0];
            IEventBus bus = IModBusEvent.class.isAssignableFrom(type) ? modBus : NeoForge.EVENT_BUS;
            m.setAccessible(true);
            Consumer<Event> appel = e -> {
                try {
                    m.invoke(null, e);
                } catch (ReflectiveOperationException ex) {
                    Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
                    if (cause instanceof RuntimeException r) {
                        throw r;
                    }
                    throw new IllegalStateException(cause);
                }
            };
            bus.addListener(s.priority(), s.receiveCanceled(), (Class) type, (Consumer) appel);
        }
    }

    /** Posts RegisterEvent for every registry: blocks and fluids before items, entity types before spawn eggs. */
    private static void remplirRegistres() {
        List<ResourceKey<?>> ordre = List.of(NeoForgeRegistries.Keys.FLUID_TYPES, NeoForgeRegistries.Keys.ATTACHMENT_TYPES,
                Registries.SOUND_EVENT, Registries.DATA_COMPONENT_TYPE, Registries.FLUID, Registries.MOB_EFFECT,
                Registries.BLOCK, Registries.ENTITY_TYPE, Registries.ARMOR_MATERIAL, Registries.ITEM, Registries.POTION);
        Set<Registry<?>> registres = new LinkedHashSet<>();
        for (ResourceKey<?> cle : ordre) {
            registres.add(BuiltInRegistries.REGISTRY.get(cle.location()));
        }
        BuiltInRegistries.REGISTRY.stream().forEach(registres::add);
        registres.remove(null);
        for (Registry<?> r : registres) {
            modBus.post(new RegisterEvent(r));
        }
        System.out.println("[start] registres remplis : " + BuiltInRegistries.BLOCK.keySet().size() + " blocs, "
                + BuiltInRegistries.ITEM.keySet().size() + " objets, " + BuiltInRegistries.ENTITY_TYPE.keySet().size()
                + " types d'entites");
    }

    /**
     * The classes of the class path's folders and jars (not the libraries of the local Maven
     * repository) that carry @Mod or @EventBusSubscriber, by name; read without loading the others.
     */
    private static List<String> classesDuMod() throws IOException {
        byte[][] marques = {"Lnet/neoforged/fml/common/Mod;".getBytes(StandardCharsets.UTF_8),
                "Lnet/neoforged/fml/common/EventBusSubscriber;".getBytes(StandardCharsets.UTF_8)};
        String depot = Paths.get(System.getProperty("user.home"), ".m2", "repository").toString();
        List<String> noms = new ArrayList<>();
        for (String entree : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
            Path p = Paths.get(entree).toAbsolutePath();
            if (Files.isDirectory(p)) {
                try (Stream<Path> s = Files.walk(p)) {
                    for (Path f : (Iterable<Path>) s::iterator) {
                        String rel = p.relativize(f).toString().replace(java.io.File.separatorChar, '/');
                        if (rel.endsWith(".class") && marquee(Files.readAllBytes(f), marques)) {
                            noms.add(rel.substring(0, rel.length() - 6).replace('/', '.'));
                        }
                    }
                }
            } else if (entree.endsWith(".jar") && Files.isRegularFile(p) && !p.toString().startsWith(depot)) {
                try (JarFile jar = new JarFile(p.toFile())) {
                    Enumeration<JarEntry> e = jar.entries();
                    while (e.hasMoreElements()) {
                        JarEntry je = e.nextElement();
                        String rel = je.getName();
                        if (rel.endsWith(".class")) {
                            try (InputStream in = jar.getInputStream(je)) {
                                if (marquee(in.readAllBytes(), marques)) {
                                    noms.add(rel.substring(0, rel.length() - 6).replace('/', '.'));
                                }
                            }
                        }
                    }
                }
            }
        }
        // Mixins are not applied by the stand-in: their classes are left alone.
        noms.removeIf(n -> n.contains(".mixin."));
        return noms;
    }

    /** Whether the class file names one of the annotations. */
    private static boolean marquee(byte[] octets, byte[][] marques) {
        for (byte[] m : marques) {
            suivant:
            for (int i = 0; i + m.length <= octets.length; i++) {
                for (int j = 0; j < m.length; j++) {
                    if (octets[i + j] != m[j]) {
                        continue suivant;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /** Runs the server: 20 ticks a second, and the console's commands between ticks. */
    public static void executer(MinecraftServer serveur, String[] args) throws InterruptedException {
        String nomJoueur = option(args, "--player");
        if (nomJoueur != null) {
            connecter(serveur, nomJoueur);
        }
        long ticksMax = option(args, "--ticks") == null ? Long.MAX_VALUE : Long.parseLong(option(args, "--ticks"));
        LinkedBlockingQueue<String> lignes = new LinkedBlockingQueue<>();
        boolean arretEnFin = ticksMax == Long.MAX_VALUE;
        Thread console = new Thread(() -> lireConsole(System.in, lignes, arretEnFin), "console");
        console.setDaemon(true);
        console.start();

        boolean fin = false;
        for (long tick = 0; !fin && tick < ticksMax; tick++) {
            long debut = System.nanoTime();
            tick(serveur);
            String ligne;
            while (!fin && (ligne = lignes.poll()) != null) {
                fin = commande(serveur, ligne, nomJoueur);
            }
            long reste = 50_000_000L - (System.nanoTime() - debut);
            if (reste > 0 && !fin) {
                String l = lignes.poll(reste, TimeUnit.NANOSECONDS);
                if (l != null) {
                    fin = commande(serveur, l, nomJoueur);
                }
            }
        }
        // On Dist.CLIENT the client leaves its world before its integrated server stops.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            net.minecraft.client.main.Main.quitter();
        }
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(serveur));
        // The players still connected leave the stopping server.
        for (ServerPlayer j : new ArrayList<>(serveur.getPlayerList().getPlayers())) {
            serveur.getPlayerList().remove(j);
        }
        serveur.halt(false);
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(serveur));
        System.out.println("[start] arret apres " + serveur.getTickCount() + " ticks");
    }

    private static void lireConsole(InputStream in, LinkedBlockingQueue<String> lignes, boolean arretEnFin) {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String l;
            while ((l = r.readLine()) != null) {
                lignes.add(l);
            }
        } catch (IOException e) {
            // The console is closed.
        }
        // Without a tick count, the end of standard input stops the server, as "stop" would.
        if (arretEnFin) {
            lignes.add("stop");
        }
    }

    /**
     * One tick: the server, level and player tick events; on Dist.CLIENT, the client's tick around
     * it, once the client has taken in what the server sent it.
     */
    public static void tick(MinecraftServer serveur) {
        boolean client = FMLEnvironment.dist == Dist.CLIENT;
        if (client) {
            net.minecraft.client.main.Main.recevoir();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
            net.minecraft.client.Minecraft.getInstance().tick();
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(() -> true, serveur));
        boolean niveauxActifs = serveur.tickRateManager().runsNormally();
        for (ServerLevel niveau : niveauxActifs ? serveur.getAllLevels() : List.<ServerLevel>of()) {
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(() -> true, niveau));
            niveau.tick(() -> true);
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(() -> true, niveau));
        }
        for (ServerPlayer j : new ArrayList<>(serveur.getPlayerList().getPlayers())) {
            // A dead player's client asks to come back once the death animation is over.
            if (j.isDeadOrDying() && j.deathTime >= 20) {
                serveur.getPlayerList().respawn(j, false);
                continue;
            }
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(j));
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(j));
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(() -> true, serveur));
        serveur.tickServer();
        if (client) {
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
    }

    /** Runs a console line as the named player (when on the server) or as the console; true on "stop". */
    private static boolean commande(MinecraftServer serveur, String ligne, String nomJoueur) {
        // "? debut" lists the completions of what follows the "?", trailing space included.
        String complement = ligne.stripLeading().startsWith("?") ? ligne.stripLeading().substring(1).stripLeading() : null;
        ligne = ligne.strip();
        if (ligne.startsWith("/")) {
            ligne = ligne.substring(1);
        }
        if (ligne.isEmpty()) {
            return false;
        }
        if (ligne.equals("stop")) {
            return true;
        }
        ServerPlayer joueur = nomJoueur == null ? null : serveur.getPlayerList().getPlayerByName(nomJoueur);
        Consumer<Component> sortie = c -> System.out.println(c.getString());
        CommandSourceStack source = joueur != null
                ? new CommandSourceStack(serveur, joueur.serverLevel(), joueur.position(), joueur, 4,
                        nomJoueur, sortie)
                : new CommandSourceStack(serveur, serveur.overworld(), Vec3.ZERO, null, 4, "Server", sortie);
        if (complement != null) {
            System.out.println(serveur.getCommands().getDispatcher().getCompletionSuggestions(complement, source));
            return false;
        }
        try {
            int r = serveur.getCommands().getDispatcher().execute(ligne, source);
            System.out.println("[commande] " + ligne + " -> " + r);
        } catch (CommandSyntaxException e) {
            System.out.println("[erreur] " + e.getMessage());
        } catch (RuntimeException e) {
            System.out.println("[exception] " + e);
            e.printStackTrace(System.out);
        }
        return false;
    }

    private static String option(String[] args, String nom) {
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals(nom)) {
                return args[i + 1];
            }
        }
        return null;
    }
}
