// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.server;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.Difficulty;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.storage.WorldData;

/** The stand-in server: its levels, players, commands, tick count and tasks for the main thread. */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> niveaux = new LinkedHashMap<>();
    private final PlayerList joueurs = new PlayerList();
    private final Commands commandes = new Commands();
    private final Deque<Runnable> taches = new ArrayDeque<>();
    private final Thread filPrincipal = Thread.currentThread();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();
    private final ServerTickRateManager tickRateManager = new ServerTickRateManager();
    private final ResourceManager resourceManager = new ResourceManager(PackType.SERVER_DATA);
    private final PackRepository packRepository = new PackRepository();
    private final WorldData worldData;
    private Difficulty difficulte = Difficulty.NORMAL;
    private PotionBrewing potionBrewing = new PotionBrewing.Builder().build();
    private boolean running = true;
    private int tickCount;

    public MinecraftServer(long seed) {
        WorldOptions options = new WorldOptions(seed, true, false);
        this.worldData = new WorldData() {
            @Override
            public WorldOptions worldGenOptions() {
                return options;
            }

            @Override
            public FeatureFlagSet enabledFeatures() {
                return FeatureFlags.VANILLA_SET;
            }
        };
    }
    private final net.minecraft.world.item.crafting.RecipeManager recipeManager = new net.minecraft.world.item.crafting.RecipeManager();
    private final net.minecraft.world.level.GameRules gameRules = new net.minecraft.world.level.GameRules();

    /** The game rules, one set that all the levels share. */
    public net.minecraft.world.level.GameRules getGameRules() {
        return gameRules;
    }

    /** Adds a level (called by the start). */
    public void addLevel(ResourceKey<Level> cle, ServerLevel niveau) {
        niveaux.put(cle, niveau);
    }

    public ServerLevel getLevel(ResourceKey<Level> cle) {
        return niveaux.get(cle);
    }

    public ServerLevel overworld() {
        return niveaux.get(Level.OVERWORLD);
    }

    public int getLevelCount() {
        return niveaux.size();
    }

    public Iterable<ServerLevel> getAllLevels() {
        return niveaux.values();
    }

    public PlayerList getPlayerList() {
        return joueurs;
    }

    public int getPlayerCount() {
        return joueurs.getPlayers().size();
    }

    public Commands getCommands() {
        return commandes;
    }

    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public RegistryAccess.Frozen registryAccess() {
        return RegistryAccess.ALL;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    public ServerTickRateManager tickRateManager() {
        return tickRateManager;
    }

    public WorldData getWorldData() {
        return worldData;
    }

    public PotionBrewing potionBrewing() {
        return potionBrewing;
    }

    /** Set by the start with the mixes that RegisterBrewingRecipesEvent gathered. */
    public void setPotionBrewing(PotionBrewing potionBrewing) {
        this.potionBrewing = potionBrewing;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public PackRepository getPackRepository() {
        return packRepository;
    }

    /** Reloads the data of the packs (the stand-in loads the data once, at the start: the packs are only found again). */
    public CompletableFuture<Void> reloadResources(Collection<String> packs) {
        packRepository.reload();
        return CompletableFuture.completedFuture(null);
    }

    /** The server's folder: the working folder of the start. */
    public Path getServerDirectory() {
        return Paths.get("").toAbsolutePath();
    }

    public boolean isRunning() {
        return running;
    }

    /** Called by the start when the server stops. */
    public void halt(boolean attendre) {
        running = false;
    }

    public void setDifficulty(Difficulty difficulte, boolean forcer) {
        this.difficulte = difficulte;
    }

    public int getTickCount() {
        return tickCount;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == filPrincipal;
    }

    /** Runs the task on the main thread: now when called from it, else at the next tick. */
    public void execute(Runnable tache) {
        if (isSameThread()) {
            tache.run();
        } else {
            tell(tache);
        }
    }

    /** Queues the task for the main thread; a TickTask waits for its tick. */
    public void tell(Runnable tache) {
        synchronized (taches) {
            taches.add(tache);
        }
    }

    /** One tick: the queued tasks that are due, then the count (called by the start's loop). */
    public void tickServer() {
        java.util.List<Runnable> dues = new java.util.ArrayList<>();
        synchronized (taches) {
            for (java.util.Iterator<Runnable> it = taches.iterator(); it.hasNext();) {
                Runnable r = it.next();
                if (!(r instanceof TickTask t) || t.getTick() <= tickCount) {
                    dues.add(r);
                    it.remove();
                }
            }
        }
        for (Runnable r : dues) {
            r.run();
        }
        tickCount++;
    }
}
