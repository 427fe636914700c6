// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client;

import java.io.File;
import java.util.function.Function;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/** The client: holds its state (level, player, options, screen, renderers). Nothing is drawn. */
public class Minecraft {
    public static final boolean ON_OSX = System.getProperty("os.name", "").toLowerCase(java.util.Locale.ROOT).contains("mac");
    private static final Minecraft INSTANCE = new Minecraft();

    public final File gameDirectory = new File(".");
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final LevelRenderer levelRenderer = new LevelRenderer();
    public final ParticleEngine particleEngine = new ParticleEngine();
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public ClientLevel level;
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode = new MultiPlayerGameMode();
    public Screen screen;
    public HitResult hitResult;
    private Entity cameraEntity;
    private boolean running = true;
    private final DeltaTracker.Timer timer = new DeltaTracker.Timer();
    private final Window window = new Window(427, 240);
    private final RenderTarget mainRenderTarget = new TextureTarget(854, 480, true, ON_OSX);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final TextureManager textureManager = new TextureManager();
    private final ResourceManager resourceManager = new ResourceManager(PackType.CLIENT_RESOURCES);
    private final ModelManager modelManager = new ModelManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final SoundManager soundManager = new SoundManager();
    private final LevelStorageSource levelSource = new LevelStorageSource();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher(modelManager);
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher(
            () -> new BlockEntityRendererProvider.Context(blockRenderer, entityModels));
    private final ItemRenderer itemRenderer = new ItemRenderer(new BlockEntityWithoutLevelRenderer(blockEntityRenderDispatcher, entityModels));
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(
            () -> new EntityRendererProvider.Context(getEntityRenderDispatcher(), itemRenderer, blockRenderer, entityModels));
    private IntegratedServer singleplayerServer;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /**
     * The stub always returns true, while Minecraft reads the graphics option and is true only for
     * fancy or fabulous.
     */
    public static boolean useFancyGraphics() {
        return true;
    }

    /**
     * The stub always returns false, while Minecraft follows the fabulous graphics setting.
     */
    public static boolean useShaderTransparency() {
        return false;
    }

    /** Opens a screen (null closes it), as the host does: the opening can be cancelled or redirected. */
    public void setScreen(Screen newScreen) {
        // A null screen stays null here, while Minecraft opens the title screen when no level is
        // loaded, or the death screen for a dead player.
        ScreenEvent.Opening opening = NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(screen, newScreen));
        if (opening.isCanceled()) return;
        Screen old = screen;
        if (old != null && old != opening.getNewScreen()) old.removed();
        screen = opening.getNewScreen();
        if (screen == null) return;
        // The keys held let go: with a screen open the player no longer walks, mines or uses.
        KeyMapping.releaseAll();
        screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /**
     * The client's tick, in the game's order: what the player looks at is picked, then, with no screen
     * open, the drop key drops from the selected stack (all of it with Control), an item in use is let go
     * with the use button, each press of attack and use acts on it, and the attack button held goes on
     * mining the block looked at.
     */
    public void tick() {
        if (player == null || level == null) return;
        pick();
        if (screen != null) return;
        while (options.keyDrop.consumeClick()) {
            if (!player.isSpectator() && player.drop(Screen.hasControlDown())) player.swing(InteractionHand.MAIN_HAND);
        }
        // Attack and use presses still act below while an item is in use, while Minecraft drops
        // them. A held use key also doesn't repeat every four ticks as it does in Minecraft.
        if (player.isUsingItem() && !options.keyUse.isDown()) gameMode.releaseUsingItem(player);
        while (options.keyAttack.consumeClick()) startAttack();
        while (options.keyUse.consumeClick()) startUseItem();
        if (options.keyAttack.isDown() && hitResult instanceof BlockHitResult bloc && bloc.getType() == HitResult.Type.BLOCK
                && !level.getBlockState(bloc.getBlockPos()).isAir()) gameMode.continueDestroyBlock(bloc.getBlockPos(), bloc.getDirection());
        else gameMode.stopDestroyBlock();
    }

    /** From the eyes: the nearest entity box within the entity reach, else the block within the block reach, else a miss. */
    private void pick() {
        Entity camera = getCameraEntity();
        double blocs = player.blockInteractionRange(), entites = player.entityInteractionRange();
        double portee = Math.max(blocs, entites);
        Vec3 oeil = camera.getEyePosition();
        Vec3 regard = camera.getViewVector(1.0F);
        Vec3 fin = oeil.add(regard.scale(portee));
        BlockHitResult bloc = level.clip(new ClipContext(oeil, fin, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, camera));
        double max = bloc.getType() == HitResult.Type.MISS ? portee * portee : oeil.distanceToSqr(bloc.getLocation());
        EntityHitResult entite = ProjectileUtil.getEntityHitResult(camera, oeil, fin,
                camera.getBoundingBox().expandTowards(regard.scale(portee)).inflate(1.0), e -> !e.isSpectator() && e.isPickable(), max);
        if (entite != null && oeil.distanceToSqr(entite.getLocation()) <= entites * entites) {
            hitResult = entite;
        } else if (bloc.getType() != HitResult.Type.MISS && oeil.distanceToSqr(bloc.getLocation()) <= blocs * blocs) {
            hitResult = bloc;
        } else {
            hitResult = BlockHitResult.miss(fin, bloc.getDirection(), BlockPos.containing(fin));
        }
    }

    /**
     * The attack press: the event may cancel it; else an entity looked at is attacked, or the block looked at
     * starts being hit. The main hand swings unless told not to.
     */
    private void startAttack() {
        // A miss starts no attack cooldown here and posts no PlayerInteractEvent.LeftClickEmpty,
        // unlike Minecraft.
        var clic = NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(0, options.keyAttack, InteractionHand.MAIN_HAND));
        if (!clic.isCanceled() && hitResult instanceof EntityHitResult visee) gameMode.attack(player, visee.getEntity());
        else if (!clic.isCanceled() && hitResult instanceof BlockHitResult bloc && bloc.getType() == HitResult.Type.BLOCK
                && !level.getBlockState(bloc.getBlockPos()).isAir()) gameMode.startDestroyBlock(bloc.getBlockPos(), bloc.getDirection());
        if (clic.shouldSwingHand()) player.swing(InteractionHand.MAIN_HAND);
    }

    /**
     * The use press, hand by hand until one acts: the event may cancel it; else the entity or the block
     * looked at is used, then the held item (in the air).
     */
    private void startUseItem() {
        for (InteractionHand main : InteractionHand.values()) {
            var clic = NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(1, options.keyUse, main));
            if (clic.isCanceled()) {
                if (clic.shouldSwingHand()) player.swing(main);
                return;
            }
            InteractionResult r = InteractionResult.PASS;
            // Only interact is tried on an entity, while Minecraft first tries interactAt with the
            // hit point.
            if (hitResult instanceof EntityHitResult visee) {
                r = gameMode.interact(player, visee.getEntity(), main);
            } else if (hitResult instanceof BlockHitResult bloc && bloc.getType() == HitResult.Type.BLOCK) {
                r = gameMode.useItemOn(player, main, bloc);
                if (r == InteractionResult.FAIL) return;
            }
            if (!r.consumesAction() && !player.getItemInHand(main).isEmpty()) r = gameMode.useItem(player, main);
            if (r.consumesAction()) {
                // The swing depends on the event alone, while Minecraft also needs the interaction
                // result to call for a swing.
                if (clic.shouldSwingHand()) player.swing(main);
                return;
            }
        }
    }

    /**
     * Any pause screen pauses the stub, while Minecraft pauses only in single player on a world
     * that isn't published.
     */
    public boolean isPaused() {
        return screen != null && screen.isPauseScreen();
    }

    public boolean isSameThread() {
        return true;
    }

    /** The stand-in client has one thread: the task runs now. */
    public void execute(Runnable task) {
        task.run();
    }

    public void stop() {
        running = false;
    }

    public void setCameraEntity(Entity entity) {
        this.cameraEntity = entity;
    }

    public Entity getCameraEntity() {
        return cameraEntity != null ? cameraEntity : player;
    }

    public DeltaTracker getTimer() {
        return timer;
    }

    /**
     * The stub always returns 0, while Minecraft reports the frames drawn in the last second.
     */
    public int getFps() {
        return 0;
    }

    public Window getWindow() {
        return window;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation location) {
        return textureManager.getAtlas(location)::getSprite;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public LevelStorageSource getLevelSource() {
        return levelSource;
    }

    public WorldOpenFlows createWorldOpenFlows() {
        return new WorldOpenFlows(this);
    }

    /** The connection of the local player, or null when no world is joined. */
    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    /**
     * The field is never assigned here, so this is null even in single player.
     */
    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }
}
