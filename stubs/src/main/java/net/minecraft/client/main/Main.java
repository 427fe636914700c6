// Stand-in for Minecraft 1.21.1 (host): the start of the client (the host part only; nothing is drawn).
package net.minecraft.client.main;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerInputPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.IExtensionPoint;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * The same start as the server's with Dist.CLIENT, plus the client setup and the client
 * registration events, so that the client side's registrations are seen to be joined; then the
 * integrated server runs as the dedicated one does (same arguments), and the player who joins it is
 * this client's: it gets a client level and a LocalPlayer, and what the server sends it.
 */
public class Main {
    /** The server's player that this client plays, as it last joined. */
    private static ServerPlayer joueurServeur;
    /** The look of this client's player as last sent to the server (the game sends it when the player turns). */
    private static float yRotEnvoye, xRotEnvoye;
    /** The synced data of that player as last received, by attachment type: the bytes sent. */
    private static final Map<AttachmentType<?>, byte[]> RECU = new HashMap<>();

    /** The client registration events, posted in this order (each with its no-argument constructor). */
    private static final String[] EVENEMENTS_CLIENT = {
        "net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent",
        "net.neoforged.neoforge.client.event.EntityRenderersEvent$RegisterLayerDefinitions",
        "net.neoforged.neoforge.client.event.EntityRenderersEvent$RegisterRenderers",
        "net.neoforged.neoforge.client.event.EntityRenderersEvent$AddLayers",
        "net.neoforged.neoforge.client.event.RegisterMenuScreensEvent",
        "net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent",
        "net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent",
        "net.neoforged.neoforge.client.event.RegisterColorHandlersEvent$Block",
        "net.neoforged.neoforge.client.event.RegisterColorHandlersEvent$Item",
        "net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent",
        "net.neoforged.neoforge.client.event.RegisterGuiLayersEvent",
        "net.neoforged.neoforge.client.event.ModelEvent$RegisterAdditional",
        "net.neoforged.neoforge.client.event.ModelEvent$ModifyBakingResult",
        "net.neoforged.neoforge.client.event.RegisterDimensionTransitionScreenEvent",
    };

    public static void main(String[] args) throws Exception {
        net.minecraft.server.Main.executer(demarrer(args), args);
    }

    /** Loads the mod with Dist.CLIENT, posts the client events, and starts the integrated server (without its loop). */
    public static MinecraftServer demarrer(String[] args) throws Exception {
        net.minecraft.server.Main.charger(Dist.CLIENT);
        FMLClientSetupEvent setup = net.minecraft.server.Main.modBus.post(new FMLClientSetupEvent());
        setup.runEnqueuedWork();
        for (String nom : EVENEMENTS_CLIENT) {
            Class<?> c;
            try {
                c = Class.forName(nom);
            } catch (ClassNotFoundException e) {
                continue;
            }
            if (!Event.class.isAssignableFrom(c)) {
                continue;
            }
            try {
                Event e = (Event) c.getConstructor().newInstance();
                net.minecraft.server.Main.modBus.post(e);
                System.out.println("[start] " + c.getName().substring(c.getPackageName().length() + 1) + " poste");
            } catch (NoSuchMethodException e) {
                System.out.println("[start] " + c.getSimpleName() + " : pas de constructeur sans argument, non poste");
            }
        }
        MinecraftServer serveur = net.minecraft.server.Main.demarrer(args);
        ModList.get().getModContainerById("fentetia").ifPresent(c -> System.out.println("[start] ecran de configuration : "
                + (c.getCustomExtension(IExtensionPoint.class).isPresent() ? "enregistre" : "aucun")));
        return serveur;
    }

    /**
     * The player who joins through this client becomes its player; the screen shown until then
     * closes, and every creative tab's contents are rebuilt for the world joined (its features and
     * registries; this start's player is an operator, as its commands are).
     */
    public static void rejoindre(ServerPlayer joueur) {
        Minecraft.getInstance().setScreen(null);
        suivre(joueur);
        CreativeModeTab.ItemDisplayParameters parametres = new CreativeModeTab.ItemDisplayParameters(
                joueur.server.getWorldData().enabledFeatures(), true, Minecraft.getInstance().level.registryAccess());
        for (CreativeModeTab onglet : BuiltInRegistries.CREATIVE_MODE_TAB) {
            onglet.buildContents(parametres);
        }
    }

    /**
     * The client follows its player (at its login, its respawn, its change of dimension): a client
     * level for the player's dimension, and in it a LocalPlayer at the player's place, under the
     * player's id.
     */
    private static void suivre(ServerPlayer joueur) {
        ServerLevel niveau = joueur.serverLevel();
        ClientLevel monde = new ClientLevel(niveau.dimension(), niveau.dimensionType(), niveau.registryAccess());
        monde.getRecipeManager().replaceRecipes(niveau.getRecipeManager().getRecipes());
        LocalPlayer local = new LocalPlayer(monde, joueur.getGameProfile(), new ClientPacketListener(Main::envoyer));
        local.setId(joueur.getId());
        local.moveTo(joueur.getX(), joueur.getY(), joueur.getZ(), joueur.getYRot(), joueur.getXRot());
        local.setSprinting(joueur.isSprinting());
        monde.addEntity(local);
        Minecraft.getInstance().level = monde;
        Minecraft.getInstance().player = local;
        joueurServeur = joueur;
        yRotEnvoye = joueur.getYRot();
        xRotEnvoye = joueur.getXRot();
        PacketDistributor.localPlayer = joueur;
        RECU.clear();
    }

    /** The server's player that this client plays (its actions, from the client's game mode, go to it). */
    public static ServerPlayer joueurServeur() {
        return joueurServeur;
    }

    /**
     * A packet of the game that the client sends goes to its player's end of the connection on the
     * server, which handles it as the game's server does.
     */
    private static void envoyer(Packet<?> paquet) {
        if (joueurServeur != null && paquet instanceof ServerboundPlayerCommandPacket commande) {
            joueurServeur.connection.handlePlayerCommand(commande);
        } else if (joueurServeur != null && paquet instanceof ServerboundPlayerInputPacket entree) {
            joueurServeur.connection.handlePlayerInput(entree);
        } else if (joueurServeur != null && paquet instanceof ServerboundMovePlayerPacket mouvement) {
            joueurServeur.connection.handleMovePlayer(mouvement);
        }
    }

    /**
     * Takes in what the server has for this client: its player's new self or new level, the
     * player's place and what it rides, its inventory and the slots of its open menu, its item cooldowns,
     * its synced data, its effects and its synced attributes (base and modifiers, when they differ); then
     * the movement keys held make the player's input for this tick, sent to the server's player, with its
     * look when it has turned and its sprinting when it starts or stops.
     */
    public static void recevoir() {
        LocalPlayer local = Minecraft.getInstance().player;
        MinecraftServer serveur = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer joueur = local == null || serveur == null ? null : serveur.getPlayerList().getPlayer(local.getUUID());
        if (joueur == null) {
            return;
        }
        if (joueur != joueurServeur || joueur.level().dimension() != local.level().dimension()) {
            suivre(joueur);
            local = Minecraft.getInstance().player;
        }
        local.setPos(joueur.position());
        local.setOnGround(joueur.onGround());
        suivreMonture(joueur, local);
        for (int i = 0; i < joueur.getInventory().getContainerSize(); i++) {
            local.getInventory().setItem(i, joueur.getInventory().getItem(i).copy());
        }
        local.getInventory().selected = joueur.getInventory().selected;
        if (local.containerMenu != local.inventoryMenu && local.containerMenu.containerId == joueur.containerMenu.containerId) {
            for (int i = 0; i < local.containerMenu.slots.size(); i++) {
                ItemStack recu = joueur.containerMenu.getSlot(i).getItem(), ici = local.containerMenu.getSlot(i).getItem();
                if (recu.getCount() != ici.getCount() || !ItemStack.isSameItemSameComponents(recu, ici)) {
                    local.containerMenu.getSlot(i).set(recu.copy());
                }
            }
        }
        local.getCooldowns().copier(joueur.getCooldowns());
        AttachmentType.synchroniser(joueur, joueur, local, RECU);
        for (MobEffectInstance effet : List.copyOf(local.getActiveEffects())) {
            local.removeEffectNoUpdate(effet.getEffect());
        }
        for (MobEffectInstance effet : joueur.getActiveEffects()) {
            local.forceAddEffect(new MobEffectInstance(effet), null);
        }
        for (AttributeInstance recu : joueur.getAttributes().getSyncableAttributes()) {
            AttributeInstance ici = local.getAttribute(recu.getAttribute());
            if (ici != null && (ici.getBaseValue() != recu.getBaseValue()
                    || !Set.copyOf(ici.getModifiers()).equals(Set.copyOf(recu.getModifiers())))) {
                ici.setBaseValue(recu.getBaseValue());
                ici.removeModifiers();
                recu.getModifiers().forEach(ici::addTransientModifier);
            }
        }
        Options touches = Minecraft.getInstance().options;
        local.input.forwardImpulse = (touches.keyUp.isDown() ? 1 : 0) - (touches.keyDown.isDown() ? 1 : 0);
        local.input.leftImpulse = (touches.keyLeft.isDown() ? 1 : 0) - (touches.keyRight.isDown() ? 1 : 0);
        local.input.jumping = touches.keyJump.isDown();
        local.input.shiftKeyDown = touches.keyShift.isDown();
        local.connection.send(new ServerboundPlayerInputPacket(local.input.leftImpulse, local.input.forwardImpulse,
                local.input.jumping, local.input.shiftKeyDown));
        // Sprint key held, going forward, not sneaking nor riding: the player sprints, and the server is told when that changes.
        boolean course = touches.keySprint.isDown() && local.input.forwardImpulse > 0 && !local.input.shiftKeyDown && !local.isPassenger();
        if (course != local.isSprinting()) {
            local.setSprinting(course);
            local.connection.send(new ServerboundPlayerCommandPacket(local, course
                    ? ServerboundPlayerCommandPacket.Action.START_SPRINTING : ServerboundPlayerCommandPacket.Action.STOP_SPRINTING));
        }
        if (local.getYRot() != yRotEnvoye || local.getXRot() != xRotEnvoye) {
            yRotEnvoye = local.getYRot();
            xRotEnvoye = local.getXRot();
            local.connection.send(new ServerboundMovePlayerPacket.Rot(yRotEnvoye, xRotEnvoye));
        }
    }

    /**
     * What the server's player rides has its own copy on the client, made from its type under the
     * same id at the same place, with the client's player seated in it; the copy is dropped when the
     * player gets off.
     */
    private static void suivreMonture(ServerPlayer joueur, LocalPlayer local) {
        ClientLevel monde = Minecraft.getInstance().level;
        Entity monture = joueur.getVehicle();
        Entity copie = local.getVehicle();
        if (copie != null && (monture == null || copie.getId() != monture.getId())) {
            local.stopRiding();
            monde.removeEntity(copie.getId(), Entity.RemovalReason.DISCARDED);
            copie = null;
        }
        if (monture == null) {
            return;
        }
        if (copie == null) {
            copie = monture.getType().create(monde);
            copie.setId(monture.getId());
            monde.addEntity(copie);
            local.startRiding(copie, true);
        }
        copie.moveTo(monture.getX(), monture.getY(), monture.getZ(), monture.getYRot(), monture.getXRot());
    }

    /** The client leaves its world (at its stop): LoggingOut is posted, then it holds no level nor player. */
    public static void quitter() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return;
        }
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        minecraft.level = null;
        minecraft.player = null;
        joueurServeur = null;
        RECU.clear();
    }

    /** A menu that the server closes for this client's player closes here too, with its screen. */
    public static void fermerMenu(ServerPlayer joueur) {
        LocalPlayer local = Minecraft.getInstance().player;
        if (local != null && local.getUUID().equals(joueur.getUUID()) && local.containerMenu.containerId == joueur.containerMenu.containerId) {
            local.clientSideCloseContainer();
        }
    }

    /** A menu that the server opened for this client's player opens here too, from the extra data written for it. */
    public static void ouvrirMenu(ServerPlayer joueur, Component titre, Consumer<RegistryFriendlyByteBuf> donnees) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || !minecraft.player.getUUID().equals(joueur.getUUID())
                || joueur.containerMenu.getType() == null) {
            return;
        }
        RegistryFriendlyByteBuf tampon = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.ALL);
        donnees.accept(tampon);
        try {
            MenuScreens.create(joueur.containerMenu.getType(), minecraft, joueur.containerMenu.containerId, titre, tampon);
        } catch (RuntimeException ex) {
            // The client is another process in the game: its failure does not reach the server.
            System.out.println("[client] le menu " + joueur.containerMenu.getType() + " ne s'ouvre pas : " + ex);
        }
    }
}
