/*
 * Drives a running game client and its integrated test server together. Tests connect players
 * through JoueurDeTest, build small block setups at separate coordinates of a shared overworld,
 * press keys and mouse buttons through the client's keyboard and mouse handlers, and then check
 * the server-side player, entities and blocks. The tests cover renderer and screen registration,
 * the faction choice and movement keys, containers and crafting grids, weapons, armour and mining,
 * the ship, the balloon, the sled, and teleports into the strates. Helpers aim and hit (frapper,
 * frapperAuxTouches), mine (miner), pick up drops (ramasser), and seat a player at the test raft's
 * helm once the client's copy of the ship has its hull (aLaBarre).
 */
package com.fentetia.client;

import static com.fentetia.ServeurDeTest.bouton;
import static com.fentetia.ServeurDeTest.boutonAccroupi;
import static com.fentetia.ServeurDeTest.tenir;
import static com.fentetia.ServeurDeTest.tick;
import static com.fentetia.ServeurDeTest.touche;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.astrede.AstreDe;
import com.fentetia.astrede.EcranAstreDe;
import com.fentetia.astrede.SiegeAstreDe;
import com.fentetia.astrede.SystemeElo;
import com.fentetia.astrede.TableAstreDeBlock;
import com.fentetia.client.screen.FactionSelectionScreen;
import com.fentetia.faction.DagueInfinieHelper;
import com.fentetia.faction.DualBladesComboState;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.faction.ModAttachments;
import com.fentetia.faction.PlayerFaction;
import com.fentetia.faction.TetrasomieSpellCatalog;
import com.fentetia.faction.TetrasomieSpellSlots;
import com.fentetia.faction.WallJumpMath;
import com.fentetia.faune.butin.ButinMarteau;
import com.fentetia.faune.butin.ButinOrque;
import com.fentetia.faune.butin.ButinRenard;
import com.fentetia.faune.butin.ButinRequin;
import com.fentetia.faune.craft.ArmesEspadon;
import com.fentetia.hole.atelier.Atelier;
import com.fentetia.hole.atelier.BallonColis;
import com.fentetia.hole.details.Details;
import com.fentetia.hole.escalade.Chutes;
import com.fentetia.hole.escalade.Grimpe;
import com.fentetia.hole.faune.fond.FauneFond;
import com.fentetia.hole.faune.s13.FauneS13;
import com.fentetia.hole.faune.s6.FauneS6;
import com.fentetia.hole.oeuf.OeufsDesir;
import com.fentetia.hole.oeuf.client.EcranOeuf;
import com.fentetia.hole.outils.Outils;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate12.EquipementS12;
import com.fentetia.hole.strate13.EquipementS13;
import com.fentetia.hole.strate9.PlateformeQuai;
import com.fentetia.hole.strate9.Quai9;
import com.fentetia.hole.strate9.Strate9;
import com.fentetia.item.BatonPlaneurItem;
import com.fentetia.mobhead.HeadCatalog;
import com.fentetia.mobhead.MobHeadData;
import com.fentetia.mobhead.MobHeads;
import com.fentetia.navire.ChantierNaval;
import com.fentetia.navire.ManoeuvresVoiles;
import com.fentetia.navire.NavireEntity;
import com.fentetia.navire.NavireMenu;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * Le démarrage du client : ses enregistrements (rendus, écrans), puis le joueur qui s'y connecte,
 * ses touches, ses écrans et ce que le serveur lui envoie.
 */
class DemarrageClientTest {

    /**
     * The one client instance whose player, level, screens and input handlers every test drives.
     */
    private static final Minecraft MC = Minecraft.getInstance();

    @BeforeAll
    static void demarrer() {
        // Runs once before the class's tests, which all need MC to be a running client.
        ServeurDeTest.client();
    }

    private static boolean duMod(String espace) {
        // fentetia, and any namespace that begins with it, counts as the mod's.
        return espace.startsWith("fentetia");
    }

    @Test
    void chaqueEntiteAUnRenduEtChaqueMenuUnEcran() {
        // The renderer map is keyed by entity type. The ship is checked first, then every entity
        // type registered under a mod namespace, and the message names the one that lacks a
        // renderer.
        var rendus = MC.getEntityRenderDispatcher().getRenderers();
        assertTrue(rendus.containsKey(com.fentetia.ModRegistry.NAVIRE.get()));
        for (var e : BuiltInRegistries.ENTITY_TYPE.entrySet()) {
            if (duMod(e.getKey().location().getNamespace())) {
                assertTrue(rendus.containsKey(e.getValue()), "pas de rendu pour " + e.getKey().location());
            }
        }
        // A menu type without a screen factory could not be shown on the client; the same check
        // runs for each menu type of the mod.
        assertTrue(MenuScreens.getScreenFactory(com.fentetia.ModRegistry.NAVIRE_MENU.get()).isPresent());
        for (var e : BuiltInRegistries.MENU.entrySet()) {
            if (duMod(e.getKey().location().getNamespace())) {
                assertTrue(MenuScreens.getScreenFactory(e.getValue()).isPresent(), "pas d'écran pour " + e.getKey().location());
            }
        }
    }

    @Test
    void leBoutonDuChoixDonneLeFrontalierQueLaToucheXCouche() {
        ServerPlayer joueur = JoueurDeTest.connecter("Touches");
        // Sans faction, l'appui sur X ne sert à rien et ne part pas plus tard.
        touche(GLFW.GLFW_KEY_X);
        // J is also pressed before any faction is chosen. choisirFrontalier then still needs the
        // choice screen to be open.
        touche(GLFW.GLFW_KEY_J);
        choisirFrontalier();
        // The click closes the choice screen at once.
        assertNull(MC.screen);
        // One tick for the faction to reach the client player's attachment; the server's copy is
        // read directly through JoueurDeTest.
        tick();
        assertTrue(MC.player.getData(ModAttachments.PLAYER_FACTION).isFrontalier());
        // The X pressed before choosing was not kept for later: the player is not prone once he
        // has a faction.
        assertFalse(JoueurDeTest.faction(joueur).isProne());

        touche(GLFW.GLFW_KEY_X);
        assertTrue(JoueurDeTest.faction(joueur).isProne());
        // Couché, il prend la pose forcée et sa boîte de 0,6 de haut.
        tick();
        // 0.6 is the prone box height. It is checked after a tick, since the pose shows up on the
        // next tick.
        assertEquals(0.6F, joueur.getBoundingBox().getYsize(), 1.0E-6);
    }

    /** Le clic sur le bouton du Frontalier de l'écran du choix de faction. */
    private static void choisirFrontalier() {
        FactionSelectionScreen ecran = assertInstanceOf(FactionSelectionScreen.class, MC.screen);
        // Buttons are told apart by translation key. Every child of the screen must therefore be
        // an AbstractButton with translatable text, or the cast fails; orElseThrow fails the test
        // when no frontalier button exists.
        AbstractButton frontalier = ecran.children().stream().map(AbstractButton.class::cast)
                .filter(b -> ((TranslatableContents) b.getMessage().getContents()).getKey().equals("faction.fentetia.frontalier"))
                .findFirst().orElseThrow();
        // One pixel inside the button's top-left corner, with button 0, the left one; mouseClicked
        // returns true when a widget took the click.
        assertTrue(ecran.mouseClicked(frontalier.getX() + 1, frontalier.getY() + 1, 0));
    }

    @Test
    void laToucheEspaceFaitSauterEtLeveLeFrontalierCouche() {
        ServerPlayer joueur = JoueurDeTest.connecter("Sauteur");
        // The faction is set on the server attachment directly, skipping the choice screen.
        joueur.setData(ModAttachments.PLAYER_FACTION, PlayerFaction.frontalier());
        joueur.serverLevel().setBlock(new BlockPos(120, 99, 120), Blocks.STONE.defaultBlockState(), 3);
        // Stone under him at y 99, so he stands at y 100 before going prone and jumping.
        joueur.moveTo(120.5, 100, 120.5, 0f, 0f);
        tick();
        touche(GLFW.GLFW_KEY_X);
        assertTrue(JoueurDeTest.faction(joueur).isProne());

        tenir(GLFW.GLFW_KEY_SPACE);
        // Above 100.3 after the held space shows a real jump, and the jump also ends the prone
        // state.
        assertTrue(joueur.getY() > 100.3, "y " + joueur.getY());
        assertFalse(JoueurDeTest.faction(joueur).isProne());
    }

    @Test
    void marcherSurUnTapisYMonte() {
        ServerPlayer joueur = JoueurDeTest.connecter("Promeneur");
        // A ten-block stone path south from z 140, with moss carpet on it from z 143 on.
        for (int z = 140; z < 150; z++) {
            joueur.serverLevel().setBlock(new BlockPos(140, 99, z), Blocks.STONE.defaultBlockState(), 3);
            if (z >= 143) joueur.serverLevel().setBlock(new BlockPos(140, 100, z), Blocks.MOSS_CARPET.defaultBlockState(), 3);
        }
        joueur.moveTo(140.5, 100, 140.5, 0f, 0f);
        tick();
        // W tenue, il marche vers le sud, jusque sur le tapis.
        MC.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_W, 0, GLFW.GLFW_PRESS, 0);
        // Twenty ticks of walking: enough to reach past z 144, where the carpet is.
        for (int i = 0; i < 20; i++) tick();
        MC.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_W, 0, GLFW.GLFW_RELEASE, 0);
        assertTrue(joueur.getZ() > 144, "z " + joueur.getZ());
        // A moss carpet is 1/16 of a block tall, so standing on it puts the feet at 100.0625.
        assertEquals(100 + 1 / 16.0, joueur.getY(), 1.0E-6);
    }

    @Test
    void wTenueNeTraverseNiUnMurToucheNiLeFondDUnTunnelOuIlSaute() {
        ServerPlayer joueur = JoueurDeTest.connecter("Emmure");
        // Un mur d'un bloc en z = 225 ; à côté, en x = 232, un tunnel de deux blocs de haut fermé en z = 225.
        for (int z = 218; z <= 225; z++) {
            // A floor under x 220 to 233, from z 218 to 225.
            for (int x = 220; x <= 233; x++) joueur.serverLevel().setBlock(new BlockPos(x, 99, z), Blocks.STONE.defaultBlockState(), 3);
            for (int y = 100; y <= 102; y++) {
                if (z == 225) joueur.serverLevel().setBlock(new BlockPos(220, y, z), Blocks.STONE.defaultBlockState(), 3);
                for (int x = 231; x <= 233; x++) {
                    // Around x 232 the stone leaves a one-wide corridor two blocks high (y 100 and
                    // 101), with a roof at y 102 and an end wall at z 225; columns 231 and 233 are
                    // solid at every height.
                    if (x != 232 || y == 102 || z == 225) joueur.serverLevel().setBlock(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState(), 3);
                }
            }
        }
        // Collé au mur (sa boîte y entre de 1.0E-8), W tenue vers le sud.
        joueur.moveTo(220.5, 100, 225 - 0.3 + 1.0E-8, 0f, 0f);
        tick();
        MC.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_W, 0, GLFW.GLFW_PRESS, 0);
        for (int i = 0; i < 20; i++) tick();
        // After 20 ticks of W, the player is still north of the wall face at z 225.
        assertTrue(joueur.getZ() < 225, "z " + joueur.getZ());

        // Dans le tunnel, W et Espace tenues : la tête reste sous le plafond, le joueur devant le fond.
        joueur.moveTo(232.5, 100, 219.5, 0f, 0f);
        MC.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_SPACE, 0, GLFW.GLFW_PRESS, 0);
        for (int i = 0; i < 30; i++) {
            tick();
            // Checked on every tick: the top of the box never goes above the roof's underside at y
            // 102 while jumping.
            assertTrue(joueur.getBoundingBox().maxY <= 102, "tete " + joueur.getBoundingBox().maxY);
        }
        MC.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_SPACE, 0, GLFW.GLFW_RELEASE, 0);
        MC.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_W, 0, GLFW.GLFW_RELEASE, 0);
        // Between 224 and 225: he walked up to the end wall and did not pass it.
        assertTrue(joueur.getZ() < 225 && joueur.getZ() > 224, "z " + joueur.getZ());
    }

    @Test
    void ctrlGaucheEtWFontCourirPlusLoinJusquaMajOuWLachee() {
        // Connected straight into the tetrasomie faction through the two-argument connecter.
        ServerPlayer joueur = JoueurDeTest.connecter("Coureur", PlayerFaction.tetrasomie());
        for (int z = 160; z < 200; z++) joueur.serverLevel().setBlock(new BlockPos(160, 99, z), Blocks.STONE.defaultBlockState(), 3);
        joueur.moveTo(160.5, 100, 160.5, 0f, 0f);
        tick();
        // Two ticks to settle on the ground before the start position is read.
        tick();
        // Posé au sol, vingt tics W seule, puis (à l'arrêt) vingt tics W avec Ctrl gauche.
        double depart = joueur.getZ();
        MC.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_W, 0, GLFW.GLFW_PRESS, 0);
        for (int i = 0; i < 20; i++) tick();
        MC.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_W, 0, GLFW.GLFW_RELEASE, 0);
        // The walking distance over 20 ticks, the reference for the sprint ratio below.
        double marche = joueur.getZ() - depart;
        assertFalse(joueur.isSprinting());
        // Twenty idle ticks so the player is at rest before the sprint run, as he was before the
        // walk.
        for (int i = 0; i < 20; i++) tick();
        depart = joueur.getZ();
        MC.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_LEFT_CONTROL, 0, GLFW.GLFW_PRESS, 0);
        MC.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_W, 0, GLFW.GLFW_PRESS, 0);
        for (int i = 0; i < 20; i++) tick();
        // The sprint covers 1.3 times the walking distance over the same 20 ticks, within 0.01.
        assertEquals(1.3, (joueur.getZ() - depart) / marche, 0.01);
        assertTrue(joueur.isSprinting() && MC.player.isSprinting());
        // Maj l'arrête, et W lâchée aussi.
        tenir(GLFW.GLFW_KEY_LEFT_SHIFT);
        // Holding shift stops the sprint on both the server and the client copy right away.
        assertFalse(joueur.isSprinting() || MC.player.isSprinting());
        tick();
        // One tick later, with shift no longer held and W and Ctrl still down, the server has him
        // sprinting again.
        assertTrue(joueur.isSprinting());
        MC.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_W, 0, GLFW.GLFW_RELEASE, 0);
        tick();
        MC.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_LEFT_CONTROL, 0, GLFW.GLFW_RELEASE, 0);
        // W was released before Ctrl, and the checks show neither side sprinting once both are up.
        assertFalse(joueur.isSprinting() || MC.player.isSprinting());
    }

    @Test
    void leFrontalierCoucheQuiCourtSeLeve() {
        ServerPlayer joueur = JoueurDeTest.connecter("Sprinteur", PlayerFaction.frontalier());
        joueur.serverLevel().setBlock(new BlockPos(125, 99, 125), Blocks.STONE.defaultBlockState(), 3);
        joueur.moveTo(125.5, 100, 125.5, 0f, 0f);
        tick();
        touche(GLFW.GLFW_KEY_X);
        assertTrue(JoueurDeTest.faction(joueur).isProne());

        // Ctrl is held while tenir holds W. Starting a sprint must lift the prone frontalier.
        MC.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_LEFT_CONTROL, 0, GLFW.GLFW_PRESS, 0);
        tenir(GLFW.GLFW_KEY_W);
        MC.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_LEFT_CONTROL, 0, GLFW.GLFW_RELEASE, 0);
        assertFalse(JoueurDeTest.faction(joueur).isProne());
    }

    @Test
    void ctrlEtWNeFontCourirNiALaBarreNiSurLaLugeNiACheval() {
        ServerPlayer joueur = JoueurDeTest.connecter("Cavalier");
        // At the test raft's helm, Ctrl and W must not start a sprint.
        aLaBarre(joueur);
        assertFalse(court(joueur));
        joueur.stopRiding();
        // La luge et le cheval, montés au bouton d'utiliser.
        for (int z = 620; z < 630; z++) joueur.serverLevel().setBlock(new BlockPos(620, 99, z), Blocks.STONE.defaultBlockState(), 3);
        // The sled, then a horse, each spawned three blocks south facing north and mounted with a
        // right click. Each one is checked, then dismounted and discarded, so the next starts from
        // an empty spot.
        for (EntityType<?> type : List.<EntityType<?>>of(Chutes.TOBOGGAN.get(), EntityType.HORSE)) {
            joueur.moveTo(620.5, 100, 620.5, 0f, 0f);
            var monture = type.create(joueur.serverLevel());
            monture.moveTo(620.5, 100, 623.5, 180f, 0f);
            joueur.serverLevel().addFreshEntity(monture);
            tick();
            MC.player.lookAt(EntityAnchorArgument.Anchor.EYES, monture.getBoundingBox().getCenter());
            bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
            // assertSame: the right click mounted this very entity, not some other.
            assertSame(monture, joueur.getVehicle());
            assertFalse(court(joueur));
            joueur.stopRiding();
            monture.discard();
        }
    }

    /** Ctrl gauche et W tenues cinq tics puis lâchées : le joueur a-t-il couru, chez le serveur ou chez le client ? */
    private static boolean court(ServerPlayer joueur) {
        MC.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_LEFT_CONTROL, 0, GLFW.GLFW_PRESS, 0);
        MC.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_W, 0, GLFW.GLFW_PRESS, 0);
        for (int i = 0; i < 5; i++) tick();
        // Read after five held ticks; sprinting on either side counts.
        boolean court = joueur.isSprinting() || MC.player.isSprinting();
        MC.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_W, 0, GLFW.GLFW_RELEASE, 0);
        MC.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_LEFT_CONTROL, 0, GLFW.GLFW_RELEASE, 0);
        // A tick after release so the next check starts from rest.
        tick();
        return court;
    }

    @Test
    void lacherLesTouchesAuPassageEnStrate9ArreteLaCourse() throws CommandSyntaxException {
        ServerPlayer joueur = JoueurDeTest.connecter("Passeur");
        for (int z = 640; z < 670; z++) joueur.serverLevel().setBlock(new BlockPos(640, 99, z), Blocks.STONE.defaultBlockState(), 3);
        joueur.moveTo(640.5, 100, 640.5, 0f, 0f);
        tick();
        MC.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_LEFT_CONTROL, 0, GLFW.GLFW_PRESS, 0);
        MC.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_W, 0, GLFW.GLFW_PRESS, 0);
        // Ten ticks of Ctrl and W to be sprinting before the command.
        for (int i = 0; i < 10; i++) tick();
        assertTrue(joueur.isSprinting());
        // Les touches lâchées au tic où la commande tapée l'envoie en strate 9.
        MC.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_W, 0, GLFW.GLFW_RELEASE, 0);
        MC.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_LEFT_CONTROL, 0, GLFW.GLFW_RELEASE, 0);
        MinecraftServer serveur = ServeurDeTest.serveur();
        // Runs the mod command as the player, with permission level 4 and an output sink that
        // drops all feedback.
        serveur.getCommands().getDispatcher().execute("fentetia_hole tp trou9",
                new CommandSourceStack(serveur, joueur.serverLevel(), joueur.position(), joueur, 4, "Passeur", c -> {}));
        tick();
        // After the tick, the player's level is no longer the overworld.
        assertNotSame(serveur.overworld(), joueur.level());
        assertFalse(joueur.isSprinting() || MC.player.isSprinting());
        // W seule y fait la distance de la marche.
        BlockPos sol = joueur.blockPosition().above(40);
        for (int z = 0; z < 10; z++) joueur.serverLevel().setBlock(sol.south(z), Blocks.STONE.defaultBlockState(), 3);
        joueur.moveTo(sol.getX() + 0.5, sol.getY() + 1, sol.getZ() + 0.5, 0f, 0f);
        // The client player's yaw is also set to 0, facing south along the path, alongside the
        // server's moveTo.
        MC.player.setYRot(0f);
        for (int i = 0; i < 5; i++) tick();
        double depart = joueur.getZ();
        MC.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_W, 0, GLFW.GLFW_PRESS, 0);
        for (int i = 0; i < 20; i++) tick();
        MC.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_W, 0, GLFW.GLFW_RELEASE, 0);
        // 4.14 blocks in 20 ticks is a walk, not a sprint, so no sprint carried over through the
        // teleport.
        assertEquals(4.14, joueur.getZ() - depart, 0.01);
    }

    @Test
    void laToucheMajAccroupitLeJoueur() {
        ServerPlayer joueur = JoueurDeTest.connecter("Accroupi");
        tenir(GLFW.GLFW_KEY_LEFT_SHIFT);
        // Crouching shows on the server while shift is held; a tick after the release it is gone.
        assertTrue(joueur.isCrouching());
        tick();
        assertFalse(joueur.isCrouching());
    }

    @Test
    void sauterEnLAirContreUnMurFaitRebondirLeFrontalier() {
        ServerPlayer joueur = JoueurDeTest.connecter("Grimpeur");
        joueur.setData(ModAttachments.PLAYER_FACTION, PlayerFaction.frontalier());
        // A stone column at z 41, from y 90 to 109: the wall just south of the player.
        for (int y = 90; y < 110; y++) {
            joueur.serverLevel().setBlock(new BlockPos(40, y, 41), Blocks.STONE.defaultBlockState(), 3);
        }
        // En l'air, il marche (W tenu) vers le mur au sud.
        joueur.moveTo(40.5, 104, 40.5, 0f, 0f);
        MC.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_W, 0, GLFW.GLFW_PRESS, 0);
        // Eight ticks of falling while walking south, enough to meet the column.
        for (int i = 0; i < 8; i++) tick();

        tenir(GLFW.GLFW_KEY_SPACE);
        MC.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_W, 0, GLFW.GLFW_RELEASE, 0);
        // The vertical speed equals WallJumpMath.VERTICAL_PUSH exactly, and the z speed is
        // negative: the push goes north, away from the wall.
        assertEquals(WallJumpMath.VERTICAL_PUSH, joueur.getDeltaMovement().y);
        assertTrue(joueur.getDeltaMovement().z < 0);
    }

    @Test
    void sauterEnLAirPlaneurOuvertLanceLeVolPlane() {
        ServerPlayer joueur = JoueurDeTest.connecter("Aeronaute");
        // Air element tetrasomie, with the glider staff opened and in hand, 150 blocks up with
        // nothing below.
        joueur.setData(ModAttachments.PLAYER_FACTION, PlayerFaction.tetrasomie().withElement("air"));
        ItemStack baton = new ItemStack(com.fentetia.ModRegistry.BATON_PLANEUR.get());
        BatonPlaneurItem.ouvrir(baton, true);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, baton);
        joueur.moveTo(60.5, 150, 60.5, 0f, 0f);
        tick();

        tenir(GLFW.GLFW_KEY_SPACE);
        // A jump in mid-air puts the player in the fall-flying state.
        assertTrue(joueur.isFallFlying());
    }

    @Test
    void quitterOublieLesParachutesVus() {
        ServerPlayer joueur = JoueurDeTest.connecter("Parachutiste");
        // The first parachute of Chutes.PARACHUTES goes in slot 0, 200 blocks up with a fall
        // distance of 30; after a tick, Chutes.VOILES has an entry under the player's entity id.
        joueur.getInventory().setItem(0, new ItemStack(Chutes.PARACHUTES.get(0).get()));
        joueur.moveTo(80.5, 200, 80.5, 0f, 0f);
        joueur.fallDistance = 30;
        tick();
        assertTrue(Chutes.VOILES.containsKey(joueur.getId()));

        // Quitting through the client's main class must empty VOILES and leave no client player.
        net.minecraft.client.main.Main.quitter();
        assertTrue(Chutes.VOILES.isEmpty());
        assertNull(MC.player);
    }

    @Test
    void mourirRouvreLeChoixDeFaction() {
        ServerPlayer joueur = JoueurDeTest.connecter("Mortel");
        joueur.setData(ModAttachments.PLAYER_FACTION, PlayerFaction.frontalier());
        tick();
        // Generic damage of Float.MAX_VALUE kills. The loop then waits up to 30 ticks for the
        // client copy to lose the frontalier faction.
        joueur.hurt(joueur.damageSources().generic(), Float.MAX_VALUE);
        for (int i = 0; i < 30 && MC.player.getData(ModAttachments.PLAYER_FACTION).isFrontalier(); i++) tick();

        // After death the client's faction is none and the choice screen is open again.
        assertInstanceOf(FactionSelectionScreen.class, MC.screen);
        assertTrue(MC.player.getData(ModAttachments.PLAYER_FACTION).isNone());
    }

    @Test
    void laToucheDEquipementPasseAuSortDebloqueSuivantEnBouclant() {
        // Water tetrasomie at progression 30, which must unlock more than one spell for the
        // wrap-around below to mean anything.
        PlayerFaction tetrasome = PlayerFaction.tetrasomie().withElement("eau").withElementProgression(30, 0);
        List<String> debloques = TetrasomieSpellCatalog.getUnlockedSpellIds(tetrasome);
        assertTrue(debloques.size() > 1, debloques.toString());
        // La faction donnée par le serveur après la connexion (celle-ci tire au sort le titre unique).
        ServerPlayer joueur = JoueurDeTest.connecter("Sorcier");
        // Slot 0 holds the last unlocked spell, so one press of M must wrap round to the first.
        joueur.setData(ModAttachments.PLAYER_FACTION, tetrasome.withEquippedSpell(0, debloques.get(debloques.size() - 1)));

        touche(GLFW.GLFW_KEY_M);
        assertEquals(debloques.get(0), JoueurDeTest.faction(joueur).equippedSpell(0));
    }

    @Test
    void majEtNChoisitLEmplacementDuSortSecondaire() {
        // La faction donnée après la connexion, qui tire au sort le titre unique d'un Tétrasome déjà connu.
        ServerPlayer joueur = JoueurDeTest.connecter("Sorciere");
        joueur.setData(ModAttachments.PLAYER_FACTION, PlayerFaction.tetrasomie().withElement("feu"));
        // Both slots are read before the key, so any change can be compared.
        int principal = JoueurDeTest.faction(joueur).primarySpellSlot();
        int secondaire = JoueurDeTest.faction(joueur).secondarySpellSlot();

        MC.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_LEFT_SHIFT, 0, GLFW.GLFW_PRESS, 0);
        touche(GLFW.GLFW_KEY_N);
        MC.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_LEFT_SHIFT, 0, GLFW.GLFW_RELEASE, 0);
        // Shift+N moves only the secondary slot by one, modulo TetrasomieSpellSlots.COUNT; for
        // example 3 with a count of 4 wraps to 0. The primary slot is untouched.
        assertEquals((secondaire + 1) % TetrasomieSpellSlots.COUNT, JoueurDeTest.faction(joueur).secondarySpellSlot());
        assertEquals(principal, JoueurDeTest.faction(joueur).primarySpellSlot());
    }

    @Test
    void aLaTableDAstreDeLEcranSOuvreSurLEtatQueLeServeurEnvoie() {
        ServerPlayer joueur = JoueurDeTest.connecter("Joueuse");
        BlockPos pos = new BlockPos(8, 100, 8);
        // An Astre Dé table facing north. The player stands 2.5 blocks north of it with yaw 0,
        // facing it.
        joueur.serverLevel().setBlock(pos, AstreDe.TABLE.get().defaultBlockState()
                .setValue(TableAstreDeBlock.FACING, Direction.NORTH), 3);
        joueur.moveTo(8.5, 100, 5.5, 0f, 0f);
        // The table is used through the server game mode directly, not through a client click.
        joueur.gameMode.useItemOn(joueur, joueur.level(), ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));

        EcranAstreDe ecran = assertInstanceOf(EcranAstreDe.class, MC.screen);
        // The screen's menu is the one the client player has open, and its containerId matches the
        // server's menu rather than the inventory's.
        assertSame(ecran.getMenu(), MC.player.containerMenu);
        assertEquals(pos, ecran.getMenu().table());
        // Seat 0 of the table's menu shows this player's name as SystemeElo gives it.
        assertEquals(SystemeElo.joueur(joueur), ecran.getMenu().nom(0));
        assertEquals(joueur.containerMenu.containerId, ecran.getMenu().containerId);
        assertNotEquals(MC.player.inventoryMenu.containerId, ecran.getMenu().containerId);

        // Échap ferme l'écran et le menu du serveur : la table n'envoie plus rien à ce joueur.
        touche(GLFW.GLFW_KEY_ESCAPE);
        assertNull(MC.screen);
        // The server player is back on his inventory menu, so the server-side menu was closed too.
        assertSame(joueur.inventoryMenu, joueur.containerMenu);
    }

    @Test
    void loinDeLaTableDAstreDeSonMenuSeFerme() {
        ServerPlayer joueur = JoueurDeTest.connecter("Distraite");
        BlockPos pos = new BlockPos(30, 100, 8);
        joueur.serverLevel().setBlock(pos, AstreDe.TABLE.get().defaultBlockState()
                .setValue(TableAstreDeBlock.FACING, Direction.NORTH), 3);
        // Stone under (30, 99, 5), so the player stands on ground in front of the table.
        joueur.serverLevel().setBlock(new BlockPos(30, 99, 5), Blocks.STONE.defaultBlockState(), 3);
        joueur.moveTo(30.5, 100, 5.5, 0f, 0f);
        tick();
        // Le plateau de la table, dont le bord est à 14/16 de haut.
        MC.player.lookAt(EntityAnchorArgument.Anchor.EYES, new Vec3(30.5, 100.95, 8.5));
        bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertInstanceOf(EcranAstreDe.class, MC.screen);

        // Levée de son siège et emportée à 20 blocs de la table (l'écran ouvert, elle ne marche pas) : le menu
        // se ferme, son écran aussi, et la table ne lui envoie plus son état.
        joueur.stopRiding();
        joueur.moveTo(30.5, 100, -14.5, 0f, 0f);
        tick();
        assertNull(MC.screen);
        // Both the server and the client player are back on their inventory menus.
        assertSame(joueur.inventoryMenu, joueur.containerMenu);
        assertSame(MC.player.inventoryMenu, MC.player.containerMenu);
    }

    @Test
    void aLEtabliUnClicMajFaitDeuxBlocsEtLaisseAuxPiedsCeQuiNeTientPas() {
        ServerPlayer joueur = JoueurDeTest.connecter("Forgeronne");
        BlockPos table = new BlockPos(180, 100, 180);
        // Stone two blocks north of the table's base, where the player stands at z 178.5 facing
        // it.
        joueur.serverLevel().setBlock(table.below().north(2), Blocks.STONE.defaultBlockState(), 3);
        joueur.serverLevel().setBlock(table, Blocks.CRAFTING_TABLE.defaultBlockState(), 3);
        // 18 ingots in hotbar slot 1: two for each of the nine grid cells.
        joueur.getInventory().setItem(1, new ItemStack(EquipementS12.LINGOT.get(), 18));
        joueur.moveTo(180.5, 100, 178.5, 0f, 0f);
        tick();
        MC.player.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(table));
        bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        // The containerId of the crafting menu the client opened; every click below is sent to it.
        int etabli = assertInstanceOf(CraftingScreen.class, MC.screen).getMenu().containerId;

        // Les lingots pris de la barre d'action (case 38), deux posés par case de la grille au clic droit, puis
        // un clic maj sur le résultat : deux blocs (dans la dernière case de la barre, 45).
        MC.gameMode.handleInventoryMouseClick(etabli, 38, 0, ClickType.PICKUP, MC.player);
        // Button 1 (a right click) drops one item of the carried stack. Two per cell puts 2 in
        // each of the nine cells, enough for two crafts.
        for (int c = 1; c <= 9; c++) {
            MC.gameMode.handleInventoryMouseClick(etabli, c, 1, ClickType.PICKUP, MC.player);
            MC.gameMode.handleInventoryMouseClick(etabli, c, 1, ClickType.PICKUP, MC.player);
        }
        // QUICK_MOVE on result slot 0 crafts as many as the grid allows: here two blocks, both
        // into the inventory.
        MC.gameMode.handleInventoryMouseClick(etabli, 0, 0, ClickType.QUICK_MOVE, MC.player);
        assertEquals(2, joueur.getInventory().countItem(EquipementS12.O_BLOC.get()));

        // L'inventaire plein, sauf 4 places sur 60 lingots : un bloc défait en neuf lingots au clic maj, 4 y
        // vont et les 5 autres tombent à ses pieds.
        for (int i = 0; i < 36; i++) {
            // Fills every empty slot of the 36 with dirt, so the only room left is on the ingot
            // stack in slot 1: 60 of 64, four places.
            if (joueur.getInventory().getItem(i).isEmpty()) joueur.getInventory().setItem(i, new ItemStack(Items.DIRT, 64));
        }
        joueur.getInventory().setItem(1, new ItemStack(EquipementS12.LINGOT.get(), 60));
        // Picks up the two blocks from slot 45, drops one into grid cell 1 with a right click, and
        // puts the other back in slot 45.
        MC.gameMode.handleInventoryMouseClick(etabli, 45, 0, ClickType.PICKUP, MC.player);
        MC.gameMode.handleInventoryMouseClick(etabli, 1, 1, ClickType.PICKUP, MC.player);
        MC.gameMode.handleInventoryMouseClick(etabli, 45, 0, ClickType.PICKUP, MC.player);
        // Shift-click on the result: one block gives nine ingots; four fill slot 1 to 64 and the
        // other five are dropped.
        MC.gameMode.handleInventoryMouseClick(etabli, 0, 0, ClickType.QUICK_MOVE, MC.player);
        assertEquals(64, joueur.getInventory().countItem(EquipementS12.LINGOT.get()));
        assertEquals(1, joueur.getInventory().countItem(EquipementS12.O_BLOC.get()));
        // Sums the counts of ingot item entities within two blocks of the player's box.
        assertEquals(5, joueur.level().getEntitiesOfClass(ItemEntity.class, joueur.getBoundingBox().inflate(2)).stream()
                .filter(e -> e.getItem().is(EquipementS12.LINGOT.get())).mapToInt(e -> e.getItem().getCount()).sum());
    }

    @Test
    void lEtabliRendLesLingotsDeSaGrilleAEchapEtLoinOuCasse() {
        // A second player, connected first, who breaks the table at the end; the client plays the
        // one connected last.
        ServerPlayer voisine = JoueurDeTest.connecter("Voisine");
        ServerPlayer joueur = JoueurDeTest.connecter("Ouvriere");
        BlockPos table = new BlockPos(190, 100, 180);
        // Two standing spots: z 178 in front of the table, and z 171 for the distance check.
        joueur.serverLevel().setBlock(new BlockPos(190, 99, 178), Blocks.STONE.defaultBlockState(), 3);
        joueur.serverLevel().setBlock(new BlockPos(190, 99, 171), Blocks.STONE.defaultBlockState(), 3);
        joueur.serverLevel().setBlock(table, Blocks.CRAFTING_TABLE.defaultBlockState(), 3);
        joueur.getInventory().setItem(0, new ItemStack(EquipementS12.LINGOT.get(), 9));
        // Le clic droit sur l'établi ouvre son écran ; les neuf lingots (case 37, où ils reviennent) posés un par
        // case de la grille.
        Runnable poser = () -> {
            // Each run puts the player back in front of the table before opening it again.
            joueur.moveTo(190.5, 100, 178.5, 0f, 0f);
            tick();
            MC.player.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(table));
            bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
            int etabli = assertInstanceOf(CraftingScreen.class, MC.screen).getMenu().containerId;
            // Picks up the whole stack of nine from slot 37 (hotbar slot 0) and drops one per grid
            // cell with right clicks.
            MC.gameMode.handleInventoryMouseClick(etabli, 37, 0, ClickType.PICKUP, MC.player);
            for (int c = 1; c <= 9; c++) MC.gameMode.handleInventoryMouseClick(etabli, c, 1, ClickType.PICKUP, MC.player);
            assertEquals(0, joueur.getInventory().countItem(EquipementS12.LINGOT.get()));
        };
        // Échap, puis E, ferment l'écran et le menu : les lingots reviennent.
        for (int cle : new int[] {GLFW.GLFW_KEY_ESCAPE, GLFW.GLFW_KEY_E}) {
            poser.run();
            // Each run ends with the screen shut, the server back on the inventory menu, and all
            // nine ingots back in the inventory.
            touche(cle);
            assertNull(MC.screen);
            assertSame(joueur.inventoryMenu, joueur.containerMenu);
            assertEquals(9, joueur.getInventory().countItem(EquipementS12.LINGOT.get()));
        }

        // S tenue quand l'écran s'ouvre ne la fait plus reculer. Emportée à 8,3 blocs (à la portée plus 4 des yeux,
        // mais à plus de 8 des pieds au centre), l'établi reste ouvert ; à 10 blocs il se ferme et rend les lingots.
        MC.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_S, 0, GLFW.GLFW_PRESS, 0);
        poser.run();
        double z = joueur.getZ();
        for (int i = 0; i < 20; i++) tick();
        MC.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_S, 0, GLFW.GLFW_RELEASE, 0);
        // Within 0.3 of where the screen opened: the held S did not move her while the screen was
        // up.
        assertEquals(z, joueur.getZ(), 0.3);
        joueur.moveTo(190.5, 100, 171.7, 0f, 0f);
        tick();
        assertInstanceOf(CraftingScreen.class, MC.screen);
        joueur.moveTo(190.5, 100, 170.5, 0f, 0f);
        tick();
        assertNull(MC.screen);
        assertEquals(9, joueur.getInventory().countItem(EquipementS12.LINGOT.get()));

        // Cassé par une autre joueuse, l'établi se ferme et rend les lingots.
        poser.run();
        // The other player's game mode breaks the table directly on the server.
        voisine.gameMode.destroyBlock(table);
        tick();
        assertNull(MC.screen);
        assertEquals(9, joueur.getInventory().countItem(EquipementS12.LINGOT.get()));
    }

    @Test
    void laGrilleDeLInventaireRendSesLingotsQuandEFerme() {
        ServerPlayer joueur = JoueurDeTest.connecter("Apprentie");
        joueur.getInventory().setItem(1, new ItemStack(EquipementS12.LINGOT.get(), 4));
        tick();
        touche(GLFW.GLFW_KEY_E);
        // E opens the player's own inventory screen, whose 2x2 crafting grid is slots 1 to 4.
        int inventaire = assertInstanceOf(InventoryScreen.class, MC.screen).getMenu().containerId;
        // Les lingots pris de la barre d'action (case 37), un posé par case de la grille 2x2.
        MC.gameMode.handleInventoryMouseClick(inventaire, 37, 0, ClickType.PICKUP, MC.player);
        for (int c = 1; c <= 4; c++) MC.gameMode.handleInventoryMouseClick(inventaire, c, 1, ClickType.PICKUP, MC.player);
        assertEquals(0, joueur.getInventory().countItem(EquipementS12.LINGOT.get()));
        // Closing the inventory with E again puts all four ingots back.
        touche(GLFW.GLFW_KEY_E);
        assertNull(MC.screen);
        assertEquals(4, joueur.getInventory().countItem(EquipementS12.LINGOT.get()));
    }

    @Test
    void leSacADosOuvreSonEcranQueEchapFerme() {
        ServerPlayer joueur = JoueurDeTest.connecter("Randonneuse");
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Details.SAC.get()));
        joueur.moveTo(200.5, 100, 200.5, 0f, 0f);
        tick();
        // Looking straight up, so the right click hits no block and uses the backpack held in
        // hand.
        MC.player.setXRot(-90f);
        bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        ContainerScreen ecran = assertInstanceOf(ContainerScreen.class, MC.screen);
        // The open screen's menu is the server's current menu for the player.
        assertEquals(joueur.containerMenu.containerId, ecran.getMenu().containerId);

        touche(GLFW.GLFW_KEY_ESCAPE);
        assertNull(MC.screen);
        assertSame(joueur.inventoryMenu, joueur.containerMenu);
    }

    @Test
    void lOeufDeDesirOuvreLEcranDuVoeuQuiEstExauce() {
        ServerPlayer joueur = JoueurDeTest.connecter("Souhaiteuse");
        ItemStack oeuf = new ItemStack(OeufsDesir.OEUF_0.get());
        joueur.setItemInHand(InteractionHand.MAIN_HAND, oeuf);
        tick();

        // Uses the egg through the client's game mode, as a right click in the air would.
        MC.gameMode.useItem(MC.player, InteractionHand.MAIN_HAND);
        assertInstanceOf(EcranOeuf.class, MC.screen);
        "je veux un diamant".chars().forEach(c -> MC.keyboardHandler.charTyped(0L, c, 0));
        // Each character of the wish is typed into the egg's screen, and Enter sends it.
        touche(GLFW.GLFW_KEY_ENTER);
        assertNull(MC.screen);
        // The egg stack is used up and a diamond is added to the inventory.
        assertTrue(oeuf.isEmpty());
        assertEquals(1, joueur.getInventory().countItem(Items.DIAMOND));
    }

    @Test
    void aBordLesFlechesReglentLaVoileQueLeNavireDuClientMontre() {
        NavireEntity navire = aLaBarre("Marin");

        // The down arrow sets the main sail's target to 1 on the client copy; the up arrow sets it
        // back to 0.
        touche(GLFW.GLFW_KEY_DOWN);
        // La copie du client, où son joueur est assis, remplie par la coque qu'il a demandée.
        NavireEntity vu = assertInstanceOf(NavireEntity.class, MC.level.getEntity(navire.getId()));
        // The client entity is a separate object with the same id as the server's ship, and the
        // client player rides it.
        assertNotSame(navire, vu);
        assertSame(vu, MC.player.getVehicle());
        assertEquals(1.0F, ManoeuvresVoiles.grandVoile(vu).cible());
        touche(GLFW.GLFW_KEY_UP);
        assertEquals(0.0F, ManoeuvresVoiles.grandVoile(vu).cible());
    }

    @Test
    void leBoutonDUtiliserSurLeCoffreDuNavireOuvreLaSoute() {
        BlockPos coin = ChantierNaval.mer();
        BlockPos barre = ChantierNaval.radeau(coin);
        BlockPos coffre = coin.offset(1, 1, 1);
        BlockPos tonneau = coin.offset(3, 1, 1);
        // Flag 2 sends the change to clients without neighbour updates.
        ChantierNaval.serveur().overworld().setBlock(coffre, Blocks.CHEST.defaultBlockState(), 2);
        ChantierNaval.serveur().overworld().setBlock(tonneau, Blocks.BARREL.defaultBlockState(), 2);
        ServerPlayer marin = JoueurDeTest.connecter("Gabier");
        // Five and three calcite in hotbar slots 0 and 1: eight in all are expected in the hold.
        marin.getInventory().setItem(0, new ItemStack(Items.CALCITE, 5));
        marin.getInventory().setItem(1, new ItemStack(Items.CALCITE, 3));
        marin.moveTo(barre.getX() + 0.5, barre.getY(), barre.getZ() - 0.5, 0f, 0f);
        tick();
        // A quai, le bouton sur le coffre du pont, puis sur le tonneau, ouvre leur écran ; un clic maj y met la calcite
        // de la case 0 de la barre d'action (case 54 du menu), puis de la case 1.
        for (int i = 0; i < 2; i++) {
            MC.player.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(i == 0 ? coffre : tonneau));
            bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
            int menu = assertInstanceOf(ContainerScreen.class, MC.screen).getMenu().containerId;
            // With a 27-slot container, slots 27 to 53 are the main inventory and 54 on are the
            // hotbar, so 54 + i is hotbar slot i.
            MC.gameMode.handleInventoryMouseClick(menu, 54 + i, 0, ClickType.QUICK_MOVE, MC.player);
            touche(GLFW.GLFW_KEY_ESCAPE);
        }
        // All eight went into the deck's chest and barrel.
        assertEquals(0, marin.getInventory().countItem(Items.CALCITE));
        // Le bouton sur la barre met le navire à l'eau et le marin à la barre ; de là, sur le coffre du bord.
        MC.player.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(barre));
        // Using the helm puts the ship in the water and seats the player.
        bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertInstanceOf(NavireEntity.class, marin.getVehicle());
        // Waits until the client copy of the ship has its hull before aiming at the chest.
        attendreLaCoque();
        MC.player.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(coffre));
        bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        // La soute porte la calcite des deux.
        var soute = assertInstanceOf(NavireMenu.class, marin.containerMenu).getContainer();
        // Sums the calcite counts over every hold slot.
        assertEquals(8, java.util.stream.IntStream.range(0, soute.getContainerSize())
                .filter(i -> soute.getItem(i).is(Items.CALCITE)).map(i -> soute.getItem(i).getCount()).sum());
    }

    @Test
    void leBallonEmporteLeCoffreQueLeJoueurARempli() {
        ServerPlayer joueur = JoueurDeTest.connecter("Aerostiere");
        BlockPos coffre = new BlockPos(300, 100, 302);
        joueur.serverLevel().setBlock(new BlockPos(300, 99, 300), Blocks.STONE.defaultBlockState(), 3);
        // Chest two blocks south of the player, balloon in hotbar slot 0 (held) and calcite in
        // slot 1.
        joueur.serverLevel().setBlock(coffre, Blocks.CHEST.defaultBlockState(), 3);
        joueur.getInventory().setItem(0, new ItemStack(Atelier.BALLON.get()));
        joueur.getInventory().setItem(1, new ItemStack(Items.CALCITE, 5));
        joueur.moveTo(300.5, 100, 300.5, 0f, 0f);
        tick();
        MC.player.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(coffre));
        // Le bouton d'utiliser, ballon en main, ouvre le coffre ; un clic maj y met la calcite (case 55 du menu).
        bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        int menu = assertInstanceOf(ContainerScreen.class, MC.screen).getMenu().containerId;
        // Slot 55 is hotbar slot 1 in a 27-slot container menu.
        MC.gameMode.handleInventoryMouseClick(menu, 55, 0, ClickType.QUICK_MOVE, MC.player);
        touche(GLFW.GLFW_KEY_ESCAPE);
        // Accroupi, le ballon emporte le coffre et sa calcite.
        boutonAccroupi(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        // The chest block is removed from the world and its contents move to the balloon's charge
        // list: one stack of five calcite.
        assertTrue(joueur.serverLevel().getBlockState(coffre).isAir());
        BallonColis ballon = joueur.serverLevel().getEntitiesOfClass(BallonColis.class, new AABB(coffre).inflate(1)).get(0);
        assertEquals(1, ballon.charge.size());
        assertTrue(ballon.charge.get(0).is(Items.CALCITE));
        assertEquals(5, ballon.charge.get(0).getCount());
    }

    @Test
    void leBallonLanceSansFretSeReplieEnRendantSonCoffre() {
        ServerPlayer joueur = JoueurDeTest.connecter("Replieur");
        BlockPos coffre = new BlockPos(340, 100, 342);
        joueur.serverLevel().setBlock(new BlockPos(340, 99, 340), Blocks.STONE.defaultBlockState(), 3);
        joueur.serverLevel().setBlock(coffre, Blocks.CHEST.defaultBlockState(), 3);
        joueur.getInventory().setItem(0, new ItemStack(Atelier.BALLON.get()));
        joueur.moveTo(340.5, 100, 340.5, 0f, 0f);
        tick();
        // Accroupi, le ballon emporte le coffre vide ; accroupi encore, l'amarre est tranchée.
        MC.player.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(coffre));
        boutonAccroupi(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        // The balloon entity found within a block of where the chest stood.
        BallonColis ballon = joueur.serverLevel().getEntitiesOfClass(BallonColis.class, new AABB(coffre).inflate(1)).get(0);
        MC.player.lookAt(EntityAnchorArgument.Anchor.EYES, ballon.getBoundingBox().getCenter());
        boutonAccroupi(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        // The second crouching click, on the balloon, cuts its mooring: ancre turns false.
        assertFalse(ballon.ancre);
        // Un clic droit sur la nacelle vide le replie : le ballon et le coffre reviennent au joueur.
        MC.player.lookAt(EntityAnchorArgument.Anchor.EYES, ballon.getBoundingBox().getCenter());
        bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        // The balloon entity is removed, and the balloon item and a chest are back in the
        // inventory.
        assertTrue(ballon.isRemoved());
        assertEquals(1, joueur.getInventory().countItem(Atelier.BALLON.get()));
        assertEquals(1, joueur.getInventory().countItem(Items.CHEST));
    }

    @Test
    void leBoutonDAttaqueADeuxLamesFrappeUnCoupSurDeuxDeLaMainGauche() {
        ServerPlayer bretteur = JoueurDeTest.connecter("Bretteur");
        // Frontalier with dual blades and an iron sword in each hand.
        bretteur.setData(ModAttachments.PLAYER_FACTION, PlayerFaction.frontalier().withHasDualBlades(true));
        bretteur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        bretteur.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.IRON_SWORD));
        for (int z = 100; z < 103; z++) {
            bretteur.serverLevel().setBlock(new BlockPos(100, 99, z), Blocks.STONE.defaultBlockState(), 3);
        }
        bretteur.moveTo(100.5, 100, 100.5, 0f, 0f);
        Zombie cible = EntityType.ZOMBIE.create(bretteur.serverLevel());
        cible.setNoAi(true);
        // Assez de vie pour six coups.
        cible.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0);
        cible.setHealth(100.0F);
        cible.moveTo(100.5, 100, 102.5, 180f, 0f);
        bretteur.serverLevel().addFreshEntity(cible);
        tick();
        // Aimed at the zombie's eyes, so each left click lands on it.
        MC.player.lookAt(EntityAnchorArgument.Anchor.EYES, cible.getEyePosition());

        // Six appuis : droite, gauche, croix finale, puis de nouveau ; la main gauche frappe aux étapes 1.
        int[] etapes = new int[6];
        for (int i = 0; i < 6; i++) {
            // The combo step is read before each press, from the client player's UUID.
            etapes[i] = DualBladesComboState.peekNextStep(MC.player.getUUID());
            float vie = cible.getHealth();
            bouton(GLFW.GLFW_MOUSE_BUTTON_LEFT);
            assertTrue(cible.getHealth() < vie, "coup " + i);
            // Offhand sword damage: 0 after the first hit, 1 after the second to fourth, 2 after
            // the fifth and sixth. So the off hand strikes at the step-1 presses, i = 1 and i = 4.
            assertEquals(i < 1 ? 0 : i < 4 ? 1 : 2, bretteur.getOffhandItem().getDamageValue());
            // On the second press, the client swings the off hand.
            if (i == 1) assertEquals(InteractionHand.OFF_HAND, MC.player.swingingArm);
            for (int t = 0; t < 10; t++) tick();
        }
        assertArrayEquals(new int[] {0, 1, 2, 0, 1, 2}, etapes);
    }

    @Test
    void leBoutonDAttaqueTenuMineLeBlocViseAuRythmeDeLOutil() {
        ServerPlayer joueur = JoueurDeTest.connecter("Mineuse", PlayerFaction.frontalier());
        BlockPos bloc = new BlockPos(220, 100, 222);
        joueur.serverLevel().setBlock(new BlockPos(220, 99, 220), Blocks.STONE.defaultBlockState(), 3);
        joueur.moveTo(220.5, 100, 220.5, 0f, 0f);
        tick();
        MC.player.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(bloc));

        // La pioche de fer : 6 / 1,5 / 30 par tic, la pierre cède au 8e tic et tombe.
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
        joueur.serverLevel().setBlock(bloc, Blocks.STONE.defaultBlockState(), 3);
        MC.mouseHandler.onPress(0L, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS, 0);
        for (int i = 0; i < 3; i++) tick();
        // Relâché au 3e tic, la pierre reste, et l'avancée est perdue : il faut de nouveau 8 tics.
        MC.mouseHandler.onPress(0L, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE, 0);
        for (int i = 0; i < 5; i++) tick();
        assertTrue(joueur.serverLevel().getBlockState(bloc).is(Blocks.STONE));
        // miner puts stone back and counts again: eight ticks, since the earlier three were lost.
        assertEquals(8, miner(bloc, Blocks.STONE, 200));
        // The iron pickaxe drops something from stone; ramasser also clears the drop so later
        // counts start clean.
        assertFalse(ramasser(bloc).isEmpty());
        // Une vitesse de casse doublée (block_break_speed 2) : 4 tics.
        joueur.getAttribute(Attributes.BLOCK_BREAK_SPEED).setBaseValue(2.0);
        assertEquals(4, miner(bloc, Blocks.STONE, 200));
        joueur.getAttribute(Attributes.BLOCK_BREAK_SPEED).setBaseValue(1.0);
        ramasser(bloc);
        // Chaque pierre minée l'a usée d'un point.
        assertEquals(2, joueur.getMainHandItem().getDamageValue());

        // A main nue : 1 / 1,5 / 100 par tic, quelque 150 tics, et rien ne tombe.
        joueur.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Within one tick of 150.
        assertEquals(150, miner(bloc, Blocks.STONE, 200), 1);
        assertTrue(ramasser(bloc).isEmpty());

        // Le piolet casse la glace trois fois plus vite que la main.
        int nue = miner(bloc, Blocks.ICE, 100);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Grimpe.PIOLETS.get(0).get()));
        int piolet = miner(bloc, Blocks.ICE, 100);
        assertTrue(piolet * 2 < nue, piolet + " contre " + nue);
        assertEquals(1, joueur.getMainHandItem().getDamageValue());

        // Le couteau à soie tranche la toile : un fil de plus qu'à main nue, un point d'usure.
        joueur.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Bare-handed cobweb with up to 500 ticks; the string it drops is the count the knife must
        // beat by one.
        miner(bloc, Blocks.COBWEB, 500);
        int fils = ramasser(bloc).stream().filter(s -> s.is(Items.STRING)).mapToInt(ItemStack::getCount).sum();
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Outils.COUTEAU.get()));
        miner(bloc, Blocks.COBWEB, 100);
        assertEquals(fils + 1, ramasser(bloc).stream().filter(s -> s.is(Items.STRING)).mapToInt(ItemStack::getCount).sum());
        assertEquals(1, joueur.getMainHandItem().getDamageValue());
    }

    /** Le bloc posé en pos, le bouton d'attaque tenu dessus : les tics qu'il lui faut pour céder (au plus max). */
    private static int miner(BlockPos pos, Block bloc, int max) {
        ServerLevel monde = ServeurDeTest.serveur().overworld();
        monde.setBlock(pos, bloc.defaultBlockState(), 3);
        MC.mouseHandler.onPress(0L, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS, 0);
        int tics = 0;
        while (tics < max && !monde.getBlockState(pos).isAir()) {
            tick();
            tics++;
        }
        MC.mouseHandler.onPress(0L, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE, 0);
        return tics;
    }

    /** Les objets tombés autour de pos, ramassés (retirés du monde). */
    private static List<ItemStack> ramasser(BlockPos pos) {
        // Item entities within a one-block margin around pos. Discarding them keeps later calls
        // from counting the same drops.
        List<ItemEntity> sol = ServeurDeTest.serveur().overworld().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1));
        sol.forEach(ItemEntity::discard);
        // The stacks are still readable after discard, so they are returned to the caller.
        return sol.stream().map(ItemEntity::getItem).toList();
    }

    @Test
    void leMarteauChargeAuBoutonDUtiliserFrappeAuRelachement() {
        ServerPlayer joueur = JoueurDeTest.connecter("Marteleuse", PlayerFaction.frontalier());
        joueur.serverLevel().setBlock(new BlockPos(230, 99, 230), Blocks.STONE.defaultBlockState(), 3);
        joueur.moveTo(230.5, 100, 230.5, 0f, 0f);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ButinMarteau.MARTEAU.get()));
        Zombie cible = EntityType.ZOMBIE.create(joueur.serverLevel());
        cible.setNoAi(true);
        cible.moveTo(230.5, 100, 232.5, 180f, 0f);
        joueur.serverLevel().addFreshEntity(cible);
        tick();
        MC.player.lookAt(EntityAnchorArgument.Anchor.EYES, cible.getEyePosition());

        // Tenu 20 tics (la charge en demande 16) : rien encore ; relâché, le marteau plaque le zombie.
        MC.mouseHandler.onPress(0L, GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_PRESS, 0);
        for (int i = 0; i < 20; i++) tick();
        // Still using the item after 20 ticks, and the zombie is unharmed: the hammer strikes only
        // on release.
        assertTrue(joueur.isUsingItem());
        assertEquals(cible.getMaxHealth(), cible.getHealth());
        MC.mouseHandler.onPress(0L, GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_RELEASE, 0);
        tick();
        assertFalse(joueur.isUsingItem());
        // On release: 8 damage, the EPINGLE effect, and two points of wear.
        assertEquals(cible.getMaxHealth() - 8, cible.getHealth(), 1.0E-4);
        assertTrue(cible.hasEffect(ButinMarteau.EPINGLE));
        assertEquals(2, joueur.getMainHandItem().getDamageValue());
    }

    /** Une bête du type posée deux blocs devant le joueur, frappée au bouton d'attaque : les points de vie ôtés. */
    private static float frapper(ServerPlayer joueur, EntityType<? extends LivingEntity> type) {
        // Two blocks south of the player, the usual distance.
        return frapper(joueur, type, 2);
    }

    /**
     * Spawns the target facing north toward the player, ticks once, aims at the centre of its box
     * and left-clicks. The target is discarded before its health is read, which still gives the
     * value after the hit.
     */
    private static float frapper(ServerPlayer joueur, EntityType<? extends LivingEntity> type, double devant) {
        LivingEntity cible = type.create(joueur.serverLevel());
        cible.moveTo(joueur.getX(), joueur.getY(), joueur.getZ() + devant, 180f, 0f);
        joueur.serverLevel().addFreshEntity(cible);
        tick();
        MC.player.lookAt(EntityAnchorArgument.Anchor.EYES, cible.getBoundingBox().getCenter());
        bouton(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        cible.discard();
        // Max minus current health: 0 on a miss.
        return cible.getMaxHealth() - cible.getHealth();
    }

    @Test
    void leBoutonDAttaqueFrappeDeLEpeeEnMainEtDeLaForceDuVoeu() {
        ServerPlayer joueur = JoueurDeTest.connecter("Fortiche");
        for (int z = 250; z < 253; z++) joueur.serverLevel().setBlock(new BlockPos(250, 99, z), Blocks.STONE.defaultBlockState(), 3);
        joueur.moveTo(250.5, 100, 250.5, 0f, 0f);
        // Un zombie sans armure : 1 à mains nues, 7 à l'épée de diamant, 1 de nouveau l'épée reposée.
        assertEquals(1f, frapper(joueur, EntityType.ZOMBIE), 1e-6);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_SWORD));
        assertEquals(7f, frapper(joueur, EntityType.ZOMBIE), 1e-6);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertEquals(1f, frapper(joueur, EntityType.ZOMBIE), 1e-6);
        // La force souhaitée à l'œuf de la strate 7, par son écran : l'épée frappe 10.
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(OeufsDesir.OEUF_7.get()));
        tick();
        MC.gameMode.useItem(MC.player, InteractionHand.MAIN_HAND);
        "donne moi la force".chars().forEach(c -> MC.keyboardHandler.charTyped(0L, c, 0));
        touche(GLFW.GLFW_KEY_ENTER);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_SWORD));
        assertEquals(10f, frapper(joueur, EntityType.ZOMBIE), 1e-6);
    }

    /**
     * Un zombie immobile posé à tant de blocs devant le joueur ; les touches tenues huit tics (Espace : il saute et
     * retombe ; Ctrl gauche et W : il court), puis le bouton d'attaque sur le zombie ; les touches lâchées, le
     * joueur reposé au sol : ce zombie.
     */
    private static Zombie frapperAuxTouches(ServerPlayer joueur, double devant, int... touches) {
        Zombie cible = EntityType.ZOMBIE.create(joueur.serverLevel());
        cible.setNoAi(true);
        // y fixed at 100, the floor height the callers build on, so the target stands on the stone
        // whatever height the player is at.
        cible.moveTo(joueur.getX(), 100, joueur.getZ() + devant, 180f, 0f);
        joueur.serverLevel().addFreshEntity(cible);
        for (int touche : touches) MC.keyboardHandler.keyPress(0L, touche, 0, GLFW.GLFW_PRESS, 0);
        for (int i = 0; i < 8; i++) tick();
        MC.player.lookAt(EntityAnchorArgument.Anchor.EYES, cible.getBoundingBox().getCenter());
        bouton(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        for (int touche : touches) MC.keyboardHandler.keyPress(0L, touche, 0, GLFW.GLFW_RELEASE, 0);
        for (int i = 0; i < 12; i++) tick();
        // The zombie is discarded but still returned, so callers can read its health and effects.
        cible.discard();
        return cible;
    }

    @Test
    void laLanceDeRequinFaitSaignerAuCoupCritiqueEtSUseACHaqueCoupCommeLeMarteau() {
        ServerPlayer joueur = JoueurDeTest.connecter("Harponneur");
        for (int z = 500; z < 530; z++) joueur.serverLevel().setBlock(new BlockPos(500, 99, z), Blocks.STONE.defaultBlockState(), 3);
        joueur.moveTo(500.5, 100, 500.5, 0f, 0f);
        tick();
        // Un coup en retombant d'un saut : 8 fois 1,5, le zombie saigne, la lance s'use d'un point.
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ButinRequin.LANCE.get()));
        Zombie cible = frapperAuxTouches(joueur, 2, GLFW.GLFW_KEY_SPACE);
        assertEquals(12f, cible.getMaxHealth() - cible.getHealth(), 1e-4);
        assertTrue(cible.hasEffect(ButinRequin.SAIGNEMENT));
        assertEquals(1, joueur.getMainHandItem().getDamageValue());
        // Au sol : l'usure sans saignement.
        cible = frapperAuxTouches(joueur, 2);
        assertEquals(8f, cible.getMaxHealth() - cible.getHealth(), 1e-4);
        assertFalse(cible.hasEffect(ButinRequin.SAIGNEMENT));
        assertEquals(2, joueur.getMainHandItem().getDamageValue());
        // En sautant dans sa course (le zombie plus loin) : ni critique ni saignement.
        cible = frapperAuxTouches(joueur, 4, GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_W, GLFW.GLFW_KEY_SPACE);
        assertEquals(8f, cible.getMaxHealth() - cible.getHealth(), 1e-4);
        assertFalse(cible.hasEffect(ButinRequin.SAIGNEMENT));
        // Each spear hit adds one point of wear: 1, then 2, then 3.
        assertEquals(3, joueur.getMainHandItem().getDamageValue());
        // Le marteau Céphalofoil s'use d'un point au coup.
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ButinMarteau.MARTEAU.get()));
        frapperAuxTouches(joueur, 2);
        assertEquals(1, joueur.getMainHandItem().getDamageValue());
    }

    @Test
    void leCoupAPleineForceDuFouetDeCavitationLanceSaBulle() {
        ServerPlayer joueur = JoueurDeTest.connecter("Fouetteuse");
        for (int z = 660; z < 666; z++) joueur.serverLevel().setBlock(new BlockPos(660, 99, z), Blocks.STONE.defaultBlockState(), 3);
        joueur.moveTo(660.5, 100, 660.5, 0f, 0f);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ButinRenard.FOUET.get()));
        // Twenty ticks of rest before the hit, so the whip strikes at full strength.
        for (int i = 0; i < 20; i++) tick();
        // Le zombie à 4 blocs est pris dans la bulle au bout du fouet : lenteur, et le fouet s'use de 2.
        Zombie cible = frapperAuxTouches(joueur, 4);
        assertTrue(cible.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertEquals(2, joueur.getMainHandItem().getDamageValue());
    }

    @Test
    void laHallebardeDOrqueFigeAPleineForceUnZombieDansLEau() {
        ServerPlayer joueur = JoueurDeTest.connecter("Orquiere");
        for (int z = 680; z < 684; z++) joueur.serverLevel().setBlock(new BlockPos(680, 99, z), Blocks.STONE.defaultBlockState(), 3);
        // Water in the block where the zombie will stand, two blocks south.
        joueur.serverLevel().setBlock(new BlockPos(680, 100, 682), Blocks.WATER.defaultBlockState(), 3);
        joueur.moveTo(680.5, 100, 680.5, 0f, 0f);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ButinOrque.HALLEBARDE.get()));
        // Twenty ticks again, for a full-strength hit.
        for (int i = 0; i < 20; i++) tick();
        assertTrue(frapperAuxTouches(joueur, 2).hasEffect(ButinOrque.TONIQUE));
    }

    @Test
    void aveugleParLePlastronCarcoLeJoueurNeFrappePlusDeCoupCritique() {
        ServerPlayer joueur = JoueurDeTest.connecter("Aveugle");
        for (int z = 540; z < 570; z++) joueur.serverLevel().setBlock(new BlockPos(540, 99, z), Blocks.STONE.defaultBlockState(), 3);
        joueur.moveTo(540.5, 100, 540.5, 0f, 0f);
        // Un zombie qui porte le plastron-carco, frappé : le joueur est aveuglé trois secondes.
        Zombie carco = EntityType.ZOMBIE.create(joueur.serverLevel());
        carco.setNoAi(true);
        // The carco chestplate on the zombie is what blinds the attacker.
        carco.setItemSlot(EquipmentSlot.CHEST, new ItemStack(FauneS6.PLASTRON_CARCO.get()));
        carco.moveTo(540.5, 100, 542.5, 180f, 0f);
        joueur.serverLevel().addFreshEntity(carco);
        tick();
        MC.player.lookAt(EntityAnchorArgument.Anchor.EYES, carco.getBoundingBox().getCenter());
        bouton(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        carco.discard();
        assertTrue(joueur.hasEffect(MobEffects.BLINDNESS));
        // Aveugle, le coup en retombant d'un saut n'est pas critique : 1 à mains nues, 8 à la lance, sans saignement.
        Zombie cible = frapperAuxTouches(joueur, 2, GLFW.GLFW_KEY_SPACE);
        assertEquals(1f, cible.getMaxHealth() - cible.getHealth(), 1e-4);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ButinRequin.LANCE.get()));
        cible = frapperAuxTouches(joueur, 2, GLFW.GLFW_KEY_SPACE);
        assertEquals(8f, cible.getMaxHealth() - cible.getHealth(), 1e-4);
        assertFalse(cible.hasEffect(ButinRequin.SAIGNEMENT));
        // L'aveuglement passé, le coup sauté en marchant reste critique.
        for (int i = 0; i < 60 && joueur.hasEffect(MobEffects.BLINDNESS); i++) tick();
        cible = frapperAuxTouches(joueur, 3, GLFW.GLFW_KEY_W, GLFW.GLFW_KEY_SPACE);
        // 12 damage and bleeding again: 8 × 1.5, the same critical as before the blindness.
        assertEquals(12f, cible.getMaxHealth() - cible.getHealth(), 1e-4);
        assertTrue(cible.hasEffect(ButinRequin.SAIGNEMENT));
    }

    @Test
    void leBoutonDAttaqueFrappeDesModificateursDeLArmeEtLArmureDuMonstreAmortit() {
        ServerPlayer joueur = JoueurDeTest.connecter("Escrimeuse");
        for (int z = 260; z < 263; z++) joueur.serverLevel().setBlock(new BlockPos(260, 99, z), Blocks.STONE.defaultBlockState(), 3);
        joueur.moveTo(260.5, 100, 260.5, 0f, 0f);
        // La dague d'espadon : 1 à mains nues, plus ses modificateurs (1, et 2 du fer).
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ArmesEspadon.DAGUE.get()));
        assertEquals(4f, frapper(joueur, EntityType.ZOMBIE), 1e-6);
        // L'épée de diamant (7 sur un zombie sans armure) sur une stalagmime d'armure 10 : 7 x (1 - (10 - 7 / 2) / 25).
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_SWORD));
        // For example, with armour 10 and damage 7: 7 × (1 − (10 − 3.5) / 25) = 7 × 0.74 = 5.18.
        assertEquals(7f * (1f - 6.5f / 25f), frapper(joueur, FauneFond.STALAGMIME.get()), 1e-4);
    }

    @Test
    void laLanceDEspadonAtteintPlusLoinEtLEpeeDeKerauniteFrappePlusFortSousLaPluie() {
        ServerPlayer joueur = JoueurDeTest.connecter("Lancier");
        for (int z = 470; z < 475; z++) joueur.serverLevel().setBlock(new BlockPos(470, 99, z), Blocks.STONE.defaultBlockState(), 3);
        joueur.moveTo(470.5, 100, 470.5, 0f, 0f);
        // Un zombie dont la face est à 3,6 blocs devant : touché à la lance (portée 3 + 1), manqué à mains nues.
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ArmesEspadon.LANCE.get()));
        assertTrue(frapper(joueur, EntityType.ZOMBIE, 3.9) > 0f);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Exactly 0: the bare hand missed at that distance.
        assertEquals(0f, frapper(joueur, EntityType.ZOMBIE, 3.9));
        // L'épée de keraunite : 1 de plus sous la pluie, mise comme le fait la commande du temps.
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(EquipementS13.EPEE.get()));
        // clearTime 12000 and no rain, then rain for 12000 ticks, then clear again, so later tests
        // run in dry weather.
        joueur.serverLevel().setWeatherParameters(12000, 0, false, false);
        float sec = frapper(joueur, EntityType.ZOMBIE);
        joueur.serverLevel().setWeatherParameters(0, 12000, true, false);
        float mouille = frapper(joueur, EntityType.ZOMBIE);
        joueur.serverLevel().setWeatherParameters(12000, 0, false, false);
        // The keraunite sword hits exactly 1 harder under rain.
        assertEquals(sec + 1f, mouille, 1e-5);
    }

    @Test
    void lArmureDeFerEnfileeAmortitLeCoupDuZombieSelonLaRegleMaisPasLaChute() {
        // Two frontaliers three blocks apart, each on his own stone.
        ServerPlayer nu = JoueurDeTest.connecter("SansArmure", PlayerFaction.frontalier());
        ServerPlayer arme = JoueurDeTest.connecter("EnArmure", PlayerFaction.frontalier());
        nu.serverLevel().setBlock(new BlockPos(280, 99, 280), Blocks.STONE.defaultBlockState(), 3);
        nu.serverLevel().setBlock(new BlockPos(283, 99, 280), Blocks.STONE.defaultBlockState(), 3);
        nu.moveTo(280.5, 100, 280.5, 0f, 0f);
        arme.moveTo(283.5, 100, 280.5, 0f, 0f);
        // Chaque pièce en main, enfilée au bouton d'utiliser (regard au ciel).
        MC.player.setXRot(-90f);
        for (var piece : List.of(Items.IRON_HELMET, Items.IRON_CHESTPLATE, Items.IRON_LEGGINGS, Items.IRON_BOOTS)) {
            arme.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(piece));
            bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        }
        // Iron helmet 2, chestplate 6, leggings 5 and boots 2: 15 in all.
        assertEquals(15, arme.getArmorValue());

        // Le coup d'un zombie : entier sans armure ; armure 15 : coup x (1 - (15 - coup / 2) / 25).
        Zombie zombie = EntityType.ZOMBIE.create(nu.serverLevel());
        // The zombie's attack damage is read from its attribute rather than written in.
        float coup = (float) zombie.getAttributeValue(Attributes.ATTACK_DAMAGE);
        zombie.doHurtTarget(nu);
        zombie.doHurtTarget(arme);
        assertEquals(nu.getMaxHealth() - coup, nu.getHealth(), 1e-4);
        // For example, a 3-point hit: 3 × (1 − (15 − 1.5) / 25) = 3 × 0.46 = 1.38.
        assertEquals(arme.getMaxHealth() - coup * (1f - (15f - coup / 2f) / 25f), arme.getHealth(), 1e-4);

        // Dix blocs de chute, une fois le coup oublié : l'armure n'en retient rien.
        for (int i = 0; i < 20; i++) tick();
        float[] avant = {nu.getHealth(), arme.getHealth()};
        nu.moveTo(280.5, 110, 280.5, 0f, 0f);
        arme.moveTo(283.5, 110, 280.5, 0f, 0f);
        // Forty ticks to fall ten blocks and land.
        for (int i = 0; i < 40; i++) tick();
        assertTrue(avant[0] - nu.getHealth() >= 7f, "chute : " + nu.getHealth());
        // Both lose the same health from the fall: the armour held none of it back.
        assertEquals(avant[0] - nu.getHealth(), avant[1] - arme.getHealth(), 1e-4);
    }

    /** Les tics qu'il faut pour que la copie du navire chez le client ait sa coque (redemandée au plus toutes les deux secondes). */
    private static void attendreLaCoque() {
        // Up to 50 ticks, stopping as soon as the client player rides a NavireEntity whose
        // structure is not empty; after 50 it returns anyway.
        for (int i = 0; i < 50 && !(MC.player.getVehicle() instanceof NavireEntity vu && !vu.structure().estVide()); i++) {
            tick();
        }
    }

    /**
     * Le marin du radeau d'essai, à sa barre, quand la copie du navire chez le client a sa coque
     * (le client la redemande au plus toutes les deux secondes).
     */
    private static NavireEntity aLaBarre(String nom) {
        return aLaBarre(JoueurDeTest.connecter(nom));
    }

    /**
     * Puts the player half a block north of the helm, uses the helm through the server game mode,
     * then waits for the hull on the client. The assertion fails if the player is not riding a
     * ship.
     */
    private static NavireEntity aLaBarre(ServerPlayer marin) {
        BlockPos barre = ChantierNaval.radeau(ChantierNaval.mer());
        marin.moveTo(barre.getX() + 0.5, barre.getY(), barre.getZ() - 0.5, 0f, 0f);
        marin.gameMode.useItemOn(marin, marin.level(), ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(barre), Direction.UP, barre, false));
        attendreLaCoque();
        return assertInstanceOf(NavireEntity.class, marin.getVehicle());
    }

    @Test
    void laToucheATenueALaBarreFaitVenirLeCapAGaucheMemeApresUneMort() {
        // Le barreur meurt et revient : ses touches vont à son nouveau joueur.
        ServerPlayer mort = JoueurDeTest.connecter("Barreur", PlayerFaction.frontalier());
        tick();
        mort.hurt(mort.damageSources().generic(), Float.MAX_VALUE);
        // Ticks, at most 30, until the player list holds a new ServerPlayer for the same UUID.
        for (int i = 0; i < 30 && ServeurDeTest.serveur().getPlayerList().getPlayer(mort.getUUID()) == mort; i++) tick();
        ServerPlayer revenu = ServeurDeTest.serveur().getPlayerList().getPlayer(mort.getUUID());
        assertNotSame(mort, revenu);
        // The returning player goes through the faction choice again, as after any death.
        choisirFrontalier();
        NavireEntity navire = aLaBarre(revenu);
        MC.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_A, 0, GLFW.GLFW_PRESS, 0);
        for (int i = 0; i < 10; i++) tick();
        MC.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_A, 0, GLFW.GLFW_RELEASE, 0);
        // Ten ticks of A turn the ship past −5 degrees of yaw.
        assertTrue(navire.getYRot() < -5.0F, "cap " + navire.getYRot());
        // A lâchée, le cap tient.
        float cap = navire.getYRot();
        for (int i = 0; i < 5; i++) tick();
        // Exact equality: the heading does not drift once A is up.
        assertEquals(cap, navire.getYRot());
    }

    @Test
    void laToucheCALaBarreAllumeLaCameraDeBarre() {
        aLaBarre("Vigie");
        touche(GLFW.GLFW_KEY_C);
        // The camera description starts with its helm text, and the view is third person from
        // behind.
        assertTrue(CameraBarreClient.description().startsWith("caméra de barre à"), CameraBarreClient.description());
        assertEquals(CameraType.THIRD_PERSON_BACK, MC.options.getCameraType());
    }

    @Test
    void surLeBancDAstreDeEspaceNeSautePasEtMajLeve() {
        ServerPlayer joueur = JoueurDeTest.connecter("Assis");
        BlockPos banc = new BlockPos(20, 100, 8);
        // The first variant's bench, 1.5 blocks south of the player standing on stone at z 6.5.
        joueur.serverLevel().setBlock(banc, AstreDe.VARIANTES.getFirst().banc().get().defaultBlockState(), 3);
        joueur.serverLevel().setBlock(new BlockPos(20, 99, 6), Blocks.STONE.defaultBlockState(), 3);
        joueur.moveTo(20.5, 100, 6.5, 0f, 0f);
        tick();
        tick();
        // Two ticks so the player is on the ground before he sits.
        assertTrue(joueur.onGround());
        joueur.gameMode.useItemOn(joueur, joueur.level(), ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(banc), Direction.UP, banc, false));
        tick();
        assertInstanceOf(SiegeAstreDe.class, MC.player.getVehicle());

        // Assis, Espace tenu ne fait pas sauter.
        int[] sauts = {0};
        // Counts jump events for this player only.
        NeoForge.EVENT_BUS.addListener(LivingEvent.LivingJumpEvent.class, e -> { if (e.getEntity() == joueur) sauts[0]++; });
        tenir(GLFW.GLFW_KEY_SPACE);
        assertEquals(0, sauts[0]);

        // Shift gets the player off the bench on the server at once; the client sees it a tick
        // later.
        tenir(GLFW.GLFW_KEY_LEFT_SHIFT);
        assertFalse(joueur.isPassenger());
        tick();
        assertNull(MC.player.getVehicle());
    }

    @Test
    void leLitCliqueDeJourDitSonRefusEtDeNuitCouche() {
        List<String> barre = new java.util.ArrayList<>();
        MinecraftServer serveur = ServeurDeTest.serveur();
        // Connects a ServerPlayer subclass whose displayClientMessage records the translation key
        // of each action-bar message, so the bed's refusal can be read. The UUID is derived as for
        // an offline player of that name.
        ServerPlayer dormeur = net.minecraft.server.Main.connecter(serveur, new ServerPlayer(serveur, serveur.overworld(),
                new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Dormeur".getBytes(StandardCharsets.UTF_8)), "Dormeur")) {
            @Override
            public void displayClientMessage(Component message, boolean barreAction) {
                if (barreAction) barre.add(((TranslatableContents) message.getContents()).getKey());
            }
        });
        BlockPos lit = new BlockPos(240, 100, 240);
        // Stone two blocks north of the bed's foot, under the sleeper.
        dormeur.serverLevel().setBlock(lit.below().north(2), Blocks.STONE.defaultBlockState(), 3);
        // The foot at lit and the head one block south, both facing south.
        dormeur.serverLevel().setBlock(lit, Blocks.WHITE_BED.defaultBlockState().setValue(BedBlock.FACING, Direction.SOUTH), 3);
        dormeur.serverLevel().setBlock(lit.south(), Blocks.WHITE_BED.defaultBlockState()
                .setValue(BedBlock.FACING, Direction.SOUTH).setValue(BedBlock.PART, BedPart.HEAD), 3);
        dormeur.moveTo(240.5, 100, 238.5, 0f, 0f);
        tick();
        MC.player.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(lit));

        bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertFalse(dormeur.isSleeping());
        // Exactly one action-bar message, the no_sleep key, since it is day.
        assertEquals(List.of("block.minecraft.bed.no_sleep"), barre);
        // La nuit, à un bloc et demi devant le pied, il se couche ; le jour revenu le réveille.
        long jour = dormeur.serverLevel().getDayTime();
        // 14000 is night in the day cycle. The earlier time is restored after, so later tests run
        // in daytime.
        dormeur.serverLevel().setDayTime(14000);
        bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertTrue(dormeur.isSleeping());
        dormeur.serverLevel().setDayTime(jour);
        tick();
    }

    @Test
    void leLevierCliqueAllumeLaLampeVoisine() {
        ServerPlayer joueur = JoueurDeTest.connecter("Allumeur");
        BlockPos levier = new BlockPos(160, 100, 160);
        joueur.serverLevel().setBlock(levier.below(), Blocks.STONE.defaultBlockState(), 3);
        joueur.serverLevel().setBlock(levier.below().north(2), Blocks.STONE.defaultBlockState(), 3);
        // A floor lever with a redstone lamp east of it.
        joueur.serverLevel().setBlock(levier, Blocks.LEVER.defaultBlockState().setValue(LeverBlock.FACE, AttachFace.FLOOR), 3);
        joueur.serverLevel().setBlock(levier.east(), Blocks.REDSTONE_LAMP.defaultBlockState(), 3);
        joueur.moveTo(160.5, 100, 158.5, 0f, 0f);
        tick();
        MC.player.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(levier));

        // The first click turns the lever on and lights the lamp; the second turns both off.
        bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertTrue(joueur.serverLevel().getBlockState(levier.east()).getValue(RedstoneLampBlock.LIT));
        bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertFalse(joueur.serverLevel().getBlockState(levier.east()).getValue(RedstoneLampBlock.LIT));
    }

    @Test
    void rejoindreUnMondeRemplitLOngletDesTetesDeSonCatalogue() {
        JoueurDeTest.connecter("Collectionneur");

        List<String> attendues = new java.util.ArrayList<>();
        // Builds the expected order from HeadCatalog for the client level: each entity id with
        // each of its variants, or with one empty variant when it has none.
        for (HeadCatalog.Entry entree : HeadCatalog.discover(MC.level).entries()) {
            for (String variante : entree.variants().isEmpty() ? List.of("") : entree.variants()) {
                attendues.add(entree.entityId() + "/" + variante);
            }
        }
        assertTrue(attendues.contains("minecraft:zombie/"), attendues.toString());
        // Le plateau que l'onglet liste lui-même, puis les têtes.
        List<ItemStack> onglet = List.copyOf(MobHeads.MOB_HEADS_TAB.get().getDisplayItems());
        assertTrue(onglet.get(0).is(MobHeads.PLATEAU_ITEM.get()));
        assertEquals(attendues, onglet.subList(1, onglet.size()).stream()
                .map(tete -> MobHeadData.entityId(tete) + "/" + MobHeadData.variant(tete)).toList());
    }

    @Test
    void qJetteUnObjetCtrlQLeTasEtLaDagueInfinieNeTombePas() {
        ServerPlayer joueur = JoueurDeTest.connecter("Lanceuse");
        joueur.serverLevel().setBlock(new BlockPos(320, 99, 320), Blocks.STONE.defaultBlockState(), 3);
        joueur.moveTo(320.5, 100, 320.5, 0f, 0f);
        joueur.getInventory().setItem(0, new ItemStack(Items.ARROW, 5));
        // Sums the counts of one item's dropped entities within 8 blocks of the player.
        java.util.function.Function<net.minecraft.world.item.Item, Integer> auSol = item -> joueur.level()
                .getEntitiesOfClass(ItemEntity.class, joueur.getBoundingBox().inflate(8)).stream()
                .filter(e -> e.getItem().is(item)).mapToInt(e -> e.getItem().getCount()).sum();
        // Q alone drops one arrow of five.
        touche(GLFW.GLFW_KEY_Q);
        assertEquals(4, joueur.getInventory().getItem(0).getCount());
        MC.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_LEFT_CONTROL, 0, GLFW.GLFW_PRESS, 0);
        // Ctrl+Q drops the rest, so five lie on the ground in all.
        touche(GLFW.GLFW_KEY_Q);
        MC.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_LEFT_CONTROL, 0, GLFW.GLFW_RELEASE, 0);
        assertTrue(joueur.getInventory().getItem(0).isEmpty());
        assertEquals(5, auSol.apply(Items.ARROW));

        ItemStack dague = DagueInfinieHelper.createDagueStack();
        joueur.getInventory().setItem(0, dague);
        touche(GLFW.GLFW_KEY_Q);
        // No dagger is found on the ground after Q.
        assertEquals(0, auSol.apply(dague.getItem()));
    }

    @Test
    void laTerreVisantLeSolSousLesPiedsChezUnZombieOuDansLePilierResteEnMainLaTorcheAuxPiedsSePose() {
        ServerPlayer joueur = JoueurDeTest.connecter("Macon");
        // Earth tetrasomie at progression 23, with pilier_terre in spell slot 0.
        joueur.setData(ModAttachments.PLAYER_FACTION, PlayerFaction.tetrasomie().withElement("terre")
                .withElementProgression(23, 0).withEquippedSpell(0, "pilier_terre"));
        ServerLevel monde = joueur.serverLevel();
        for (int x = 557; x < 564; x++) monde.setBlock(new BlockPos(x, 99, 560), Blocks.DIRT.defaultBlockState(), 3);
        // Yaw −90 faces east, along the dirt row.
        joueur.moveTo(560.5, 100, 560.5, -90f, 0f);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIRT, 3));
        // Chaque fois le dessus du sol visé au centre, la terre irait dans la place du joueur, du zombie, du pilier.
        java.util.function.IntPredicate poseEn = x -> {
            // Aims at the top centre of the dirt at x, right-clicks, and reports whether y 100
            // above it is no longer air.
            MC.player.lookAt(EntityAnchorArgument.Anchor.EYES, new Vec3(x + 0.5, 100, 560.5));
            bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
            return !monde.getBlockState(new BlockPos(x, 100, 560)).isAir();
        };
        tick();
        // x 560 is the player's own column: the dirt is not placed.
        assertFalse(poseEn.test(560));
        Zombie zombie = EntityType.ZOMBIE.create(monde);
        zombie.setNoAi(true);
        // Zombie at x 562.9, its box over the 562 column.
        zombie.moveTo(562.9, 100, 560.5, 0f, 0f);
        monde.addFreshEntity(zombie);
        assertFalse(poseEn.test(562));
        zombie.discard();
        // Le pilier de terre, dans le premier emplacement choisi à la touche N, levé à la touche R (sa recharge passée) ;
        // le joueur éjecté à son sommet, puis posé à l'ouest.
        touche(GLFW.GLFW_KEY_N);
        while (monde.getGameTime() < com.fentetia.faction.TetrasomieProgressionHelper.PILIER_TERRE_COOLDOWN_TICKS) tick();
        // R casts the pillar once game time is past the cooldown; thirty ticks let it rise.
        tenir(GLFW.GLFW_KEY_R);
        for (int i = 0; i < 30; i++) tick();
        joueur.moveTo(557.5, 100, 560.5, -90f, 0f);
        tick();
        assertFalse(poseEn.test(559));
        // The dirt aimed at 559 was not placed, and all three are still in hand.
        assertEquals(3, joueur.getMainHandItem().getCount());
        // La torche n'a pas de forme de collision : elle se pose aux pieds du joueur.
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.TORCH));
        // The torch is placed even in the player's own column, 557.
        assertTrue(poseEn.test(557));
    }

    @Test
    void leBouclierCarcoLeveFaceAuCoupNePerdRienEtAveugleDeDosIlPerd() {
        // The parer has a faction, so hits can reach him.
        ServerPlayer pareur = JoueurDeTest.connecter("Pareur", PlayerFaction.tetrasomie());
        ServerPlayer joueur = JoueurDeTest.connecter("Assaillant");
        ServerLevel monde = joueur.serverLevel();
        for (int z = 600; z < 603; z++) monde.setBlock(new BlockPos(600, 99, z), Blocks.STONE.defaultBlockState(), 3);
        joueur.moveTo(600.5, 100, 600.5, 0f, 0f);
        // Un zombie qui lève le bouclier-carco vers le joueur : le coup ne lui ôte rien et aveugle le joueur ; de dos, il porte.
        Zombie carco = EntityType.ZOMBIE.create(monde);
        carco.setNoAi(true);
        carco.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(FauneS6.BOUCLIER_CARCO.get()));
        // The shield is raised before the zombie is added to the world.
        carco.startUsingItem(InteractionHand.OFF_HAND);
        carco.moveTo(600.5, 100, 602.5, 180f, 0f);
        monde.addFreshEntity(carco);
        tick();
        MC.player.lookAt(EntityAnchorArgument.Anchor.EYES, carco.getBoundingBox().getCenter());
        bouton(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        // Full health after the hit from the front, and the attacker is blinded.
        assertEquals(carco.getMaxHealth(), carco.getHealth());
        assertTrue(joueur.hasEffect(MobEffects.BLINDNESS));
        // Yaw 0 turns the zombie south, its back to the attacker north of it; the next hit deals
        // 1.
        carco.setYRot(0f);
        bouton(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        carco.discard();
        assertEquals(carco.getMaxHealth() - 1f, carco.getHealth(), 1e-4);
        // Un second joueur (d'une faction : sans, nul coup ne le touche) qui lève un bouclier vers le coup, par le serveur
        // comme au paquet d'usage : il ne perd rien.
        pareur.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.SHIELD));
        pareur.moveTo(600.5, 100, 602.5, 180f, 0f);
        pareur.gameMode.useItem(pareur, monde, pareur.getOffhandItem(), InteractionHand.OFF_HAND);
        tick();
        MC.player.lookAt(EntityAnchorArgument.Anchor.EYES, pareur.getBoundingBox().getCenter());
        bouton(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        // Blocking, with full health: the shield took the whole hit.
        assertTrue(pareur.isBlocking());
        assertEquals(pareur.getMaxHealth(), pareur.getHealth());
    }

    @Test
    void enStrate8WMonteSurLaNeigeSansSauter() throws CommandSyntaxException {
        ServerPlayer joueur = JoueurDeTest.connecter("Skieur");
        MinecraftServer serveur = ServeurDeTest.serveur();
        serveur.getCommands().getDispatcher().execute("fentetia_hole tp s8",
                new CommandSourceStack(serveur, joueur.serverLevel(), joueur.position(), joueur, 4, "Skieur", c -> {}));
        tick();
        // Au pied du pic, sur le sol nu (173) en x -286, vers le sud : deux couches de neige du décor en z -1818 à -1816.
        joueur.moveTo(-285.5, 174, -1820.5, 0f, 0f);
        MC.player.setYRot(0f);
        for (int i = 0; i < 5; i++) tick();
        MC.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_W, 0, GLFW.GLFW_PRESS, 0);
        for (int i = 0; i < 20; i++) tick();
        MC.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_W, 0, GLFW.GLFW_RELEASE, 0);
        // Past z −1817 after 20 ticks and 2/16 above the bare ground at 174: on top of the two
        // layers.
        assertTrue(joueur.getZ() > -1817, "z " + joueur.getZ());
        assertEquals(174 + 2 / 16.0, joueur.getY(), 1.0E-6);
    }

    @Test
    void uneCoucheDeNeigeSePoseAuxPiedsEtLaTerreChezUnSpectateur() {
        ServerPlayer fantome = JoueurDeTest.connecter("Fantome");
        // A spectator standing at x 572, where the dirt is aimed later.
        fantome.setGameMode(net.minecraft.world.level.GameType.SPECTATOR);
        fantome.moveTo(572.5, 100, 580.5, 0f, 0f);
        ServerPlayer joueur = JoueurDeTest.connecter("Neigeur");
        ServerLevel monde = joueur.serverLevel();
        for (int x = 569; x < 574; x++) monde.setBlock(new BlockPos(x, 99, 580), Blocks.DIRT.defaultBlockState(), 3);
        joueur.moveTo(570.5, 100, 580.5, -90f, 0f);
        tick();
        java.util.function.IntPredicate poseEn = x -> {
            MC.player.lookAt(EntityAnchorArgument.Anchor.EYES, new Vec3(x + 0.5, 100, 580.5));
            bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
            return !monde.getBlockState(new BlockPos(x, 100, 580)).isAir();
        };
        // Aux pieds, le bloc de neige reste en main, une couche (sans forme de collision) se pose.
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SNOW_BLOCK));
        // A full snow block aimed at the player's own column is refused.
        assertFalse(poseEn.test(570));
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SNOW));
        assertTrue(poseEn.test(570));
        // Le spectateur n'empêche pas la terre.
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIRT));
        assertTrue(poseEn.test(572));
    }

    @Test
    void leLanceurTientSurLePilierJusquALaFinPuisTombeUnJoueurLacheSurLaLugeYTient() {
        ServerPlayer joueur = JoueurDeTest.connecter("Perche");
        joueur.setData(ModAttachments.PLAYER_FACTION, PlayerFaction.tetrasomie().withElement("terre")
                .withElementProgression(23, 0).withEquippedSpell(0, "pilier_terre"));
        ServerLevel monde = joueur.serverLevel();
        for (int z = 700; z < 706; z++) monde.setBlock(new BlockPos(700, 99, z), Blocks.STONE.defaultBlockState(), 3);
        joueur.moveTo(700.5, 100, 700.5, 0f, 0f);
        tick();
        // N picks the first spell slot for the pillar, as in the earlier pillar test.
        touche(GLFW.GLFW_KEY_N);
        while (monde.getGameTime() < com.fentetia.faction.TetrasomieProgressionHelper.PILIER_TERRE_COOLDOWN_TICKS) tick();
        tenir(GLFW.GLFW_KEY_R);
        // Éjecté au sommet (y + 5) à la fin de la montée, il y reste sans dégât jusqu'à l'âge 300 du pilier, puis tombe.
        for (int age = 2; age < 300; age++) {
            tick();
            // From age 31 on, the player stays at exactly y 105.
            if (age > 30) assertEquals(105, joueur.getY(), 1e-9);
        }
        // No damage while on top.
        assertEquals(20f, joueur.getHealth());
        for (int i = 0; i < 30; i++) tick();
        assertEquals(100, joueur.getY(), 1e-9);
        // The five-block fall costs 2 health.
        assertEquals(18f, joueur.getHealth());
        // Lâché trois blocs au-dessus d'une luge posée, il reste debout sur elle.
        var luge = Chutes.TOBOGGAN.get().create(monde);
        luge.moveTo(700.5, 100, 703.5, 0f, 0f);
        monde.addFreshEntity(luge);
        joueur.moveTo(700.5, 103, 703.5, 0f, 0f);
        for (int i = 0; i < 30; i++) tick();
        // The feet rest exactly on the top of the sled's box, and the player counts as on ground.
        assertEquals(luge.getBoundingBox().maxY, joueur.getY(), 1e-9);
        assertTrue(joueur.onGround());
    }

    @Test
    void laFoudreDuBatonPasseLeBouclierLeveQueLEpeeNePassePas() {
        ServerPlayer pareur = JoueurDeTest.connecter("Paratonnerre", PlayerFaction.tetrasomie());
        ServerPlayer joueur = JoueurDeTest.connecter("Foudroyeur");
        ServerLevel monde = joueur.serverLevel();
        for (int z = 740; z < 747; z++) monde.setBlock(new BlockPos(740, 99, z), Blocks.STONE.defaultBlockState(), 3);
        // Player at z 740.5; the zombie three blocks south and the parer six blocks south, both
        // facing him.
        joueur.moveTo(740.5, 100, 740.5, 0f, 0f);
        pareur.moveTo(740.5, 100, 746.5, 180f, 0f);
        Zombie zombie = EntityType.ZOMBIE.create(monde);
        zombie.setNoAi(true);
        zombie.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.SHIELD));
        zombie.startUsingItem(InteractionHand.OFF_HAND);
        zombie.moveTo(740.5, 100, 743.5, 180f, 0f);
        monde.addFreshEntity(zombie);
        tick();
        // La foudre (magie indirecte) passe le bouclier levé vers le lanceur ; le coup d'épée, non.
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FauneS13.BATON.get()));
        MC.player.lookAt(EntityAnchorArgument.Anchor.EYES, zombie.getBoundingBox().getCenter());
        // The staff's right click deals 8 through the raised shield.
        bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertEquals(zombie.getMaxHealth() - 8f, zombie.getHealth(), 1e-4);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        // After 20 ticks, the sword hit is blocked: health stays at max − 8.
        for (int i = 0; i < 20; i++) tick();
        bouton(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertEquals(zombie.getMaxHealth() - 8f, zombie.getHealth(), 1e-4);
        zombie.discard();
        // Un joueur qui lève son bouclier vers le lanceur la prend aussi.
        pareur.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.SHIELD));
        pareur.gameMode.useItem(pareur, monde, pareur.getOffhandItem(), InteractionHand.OFF_HAND);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FauneS13.BATON.get()));
        // Ten ticks before the second cast.
        for (int i = 0; i < 10; i++) tick();
        MC.player.lookAt(EntityAnchorArgument.Anchor.EYES, pareur.getBoundingBox().getCenter());
        bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertTrue(pareur.isBlocking());
        // The player blocks, yet still takes the 8 from the lightning.
        assertEquals(pareur.getMaxHealth() - 8f, pareur.getHealth(), 1e-4);
    }

    @Test
    void majDescendDeLaLugeACoteDEllePuisLeBoutonDroitYRemonte() {
        ServerPlayer joueur = JoueurDeTest.connecter("Lugeur");
        ServerLevel monde = joueur.serverLevel();
        for (int z = 760; z < 770; z++) monde.setBlock(new BlockPos(760, 99, z), Blocks.STONE.defaultBlockState(), 3);
        joueur.moveTo(760.5, 100, 760.5, 0f, 0f);
        var luge = Chutes.TOBOGGAN.get().create(monde);
        luge.moveTo(760.5, 100, 763.5, 180f, 0f);
        monde.addFreshEntity(luge);
        tick();
        MC.player.lookAt(EntityAnchorArgument.Anchor.EYES, luge.getBoundingBox().getCenter());
        // The right click on the sled mounts it.
        bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertSame(luge, joueur.getVehicle());
        // Maj : il descend d'un pas devant lui, hors de la luge, et tombe au sol.
        tenir(GLFW.GLFW_KEY_LEFT_SHIFT);
        assertNull(joueur.getVehicle());
        for (int i = 0; i < 10; i++) tick();
        assertTrue(joueur.onGround());
        // Back on the stone at y 100, and his box does not overlap the sled's.
        assertEquals(100, joueur.getY(), 1e-9);
        assertFalse(joueur.getBoundingBox().intersects(luge.getBoundingBox()), joueur.position() + " " + luge.position());
        MC.player.lookAt(EntityAnchorArgument.Anchor.EYES, luge.getBoundingBox().getCenter());
        bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertSame(luge, joueur.getVehicle());
        // Un autre joueur casse la luge du bouton gauche : le lugeur reste où il était assis.
        Vec3 assis = joueur.position();
        ServerPlayer casseur = JoueurDeTest.connecter("Casseur");
        casseur.moveTo(760.5, 100, 766.5, 180f, 0f);
        tick();
        MC.player.lookAt(EntityAnchorArgument.Anchor.EYES, luge.getBoundingBox().getCenter());
        // The client now plays the breaker, connected last, so this left click comes from him.
        bouton(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertTrue(luge.isRemoved());
        assertNull(joueur.getVehicle());
        // x and z unchanged: breaking the sled does not move its rider.
        assertEquals(assis.x, joueur.getX(), 1e-9);
        assertEquals(assis.z, joueur.getZ(), 1e-9);
    }

    @Test
    void laCommandeTp9TapeeSurLaLugeMeneLeJoueurAPiedAuBordDuPuitsLaLugeResteOuElleEtait() throws CommandSyntaxException {
        ServerPlayer joueur = JoueurDeTest.connecter("Glisseur");
        ServerLevel monde = joueur.serverLevel();
        for (int z = 780; z < 786; z++) monde.setBlock(new BlockPos(780, 99, z), Blocks.STONE.defaultBlockState(), 3);
        joueur.moveTo(780.5, 100, 780.5, 0f, 0f);
        var luge = Chutes.TOBOGGAN.get().create(monde);
        luge.moveTo(780.5, 100, 783.5, 180f, 0f);
        monde.addFreshEntity(luge);
        tick();
        MC.player.lookAt(EntityAnchorArgument.Anchor.EYES, luge.getBoundingBox().getCenter());
        bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertSame(luge, joueur.getVehicle());
        // Where the sled was before the command, compared at the end.
        Vec3 place = luge.position();
        MinecraftServer serveur = ServeurDeTest.serveur();
        serveur.getCommands().getDispatcher().execute("fentetia_hole tp trou9",
                new CommandSourceStack(serveur, monde, joueur.position(), joueur, 4, "Glisseur", c -> {}));
        // Position right after the command. Ten ticks later the player is still there, on foot in
        // strate 9.
        Vec3 bord = joueur.position();
        for (int i = 0; i < 10; i++) tick();
        assertSame(Strates.strate9(serveur), joueur.level());
        assertNull(joueur.getVehicle());
        assertEquals(bord.x, joueur.getX(), 1e-9);
        assertEquals(bord.z, joueur.getZ(), 1e-9);
        // The sled stays in the overworld, at the same position.
        assertSame(monde, luge.level());
        assertEquals(place, luge.position());
    }

    @Test
    void laCommandeTrou9TapeeAChevalEnStrate9MeneLeJoueurAPiedAuBordDuPuits() throws CommandSyntaxException {
        ServerPlayer joueur = JoueurDeTest.connecter("Ecuyer");
        MinecraftServer serveur = ServeurDeTest.serveur();
        // s9 takes the player to strate 9 first.
        serveur.getCommands().getDispatcher().execute("fentetia_hole tp s9",
                new CommandSourceStack(serveur, joueur.serverLevel(), joueur.position(), joueur, 4, "Ecuyer", c -> {}));
        ServerLevel s9 = Strates.strate9(serveur);
        assertSame(s9, joueur.level());
        // Un cheval sur le quai de la strate 9, monté au bouton d'utiliser.
        var cheval = EntityType.HORSE.create(s9);
        // A horse three blocks south of the player, facing him.
        cheval.moveTo(joueur.getX(), joueur.getY(), joueur.getZ() + 3, 180f, 0f);
        s9.addFreshEntity(cheval);
        tick();
        MC.player.lookAt(EntityAnchorArgument.Anchor.EYES, cheval.getBoundingBox().getCenter());
        bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertSame(cheval, joueur.getVehicle());
        serveur.getCommands().getDispatcher().execute("fentetia_hole tp trou9",
                new CommandSourceStack(serveur, s9, joueur.position(), joueur, 4, "Ecuyer", c -> {}));
        Vec3 bord = joueur.position();
        for (int i = 0; i < 10; i++) tick();
        // After trou9, the player is on foot where the command put him.
        assertNull(joueur.getVehicle());
        assertEquals(bord.x, joueur.getX(), 1e-9);
        assertEquals(bord.z, joueur.getZ(), 1e-9);
    }

    @Test
    void laReliqueCliqueeSurLePontDuQuaiDescendLaPlateformeEtSonPassagerAuQuaiBasDeLaStrate9() throws CommandSyntaxException {
        ServerPlayer joueur = JoueurDeTest.connecter("Pelerin");
        MinecraftServer serveur = ServeurDeTest.serveur();
        // Le quai des nuées se construit en strate 8 (au tic 7 de chaque quarantaine).
        for (int i = 0; i < 40; i++) tick();
        serveur.getCommands().getDispatcher().execute("fentetia_hole tp quai8",
                new CommandSourceStack(serveur, joueur.serverLevel(), joueur.position(), joueur, 4, "Pelerin", c -> {}));
        tick();
        ServerLevel s8 = Strates.strate8(serveur);
        assertSame(s8, joueur.level());
        // Quai9.station() gives the x and z, indices 0 and 1, used to place the stone.
        int[] q = Quai9.station();
        // The platform within 8 blocks of the arrival spot.
        PlateformeQuai plateforme = s8.getEntitiesOfClass(PlateformeQuai.class, joueur.getBoundingBox().inflate(8)).get(0);
        // Une pierre posée sur le voile du puits, à côté du pont.
        ItemEntity pierre = new ItemEntity(s8, q[0] + 0.5, joueur.getY(), q[1] + 2.5, new ItemStack(Items.STONE));
        // Zero speed, so the stone rests where it is placed.
        pierre.setDeltaMovement(Vec3.ZERO);
        s8.addFreshEntity(pierre);
        // W le mène sur le pont, la relique en main ; le bouton droit la met en route.
        MC.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_W, 0, GLFW.GLFW_PRESS, 0);
        for (int i = 0; i < 20; i++) tick();
        MC.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_W, 0, GLFW.GLFW_RELEASE, 0);
        for (int i = 0; i < 5; i++) tick();
        // The stone's height before the relic is used.
        double yPierre = pierre.getY();
        assertTrue(plateforme.surLePont(joueur), joueur.position() + " " + plateforme.position());
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Strate9.RELIQUE.get()));
        bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertSame(plateforme, joueur.getVehicle());
        for (int i = 0; i < 5; i++) tick();
        // Within five ticks of the start, the stone sinks more than half a block.
        assertTrue(pierre.getY() < yPierre - 0.5, "pierre " + pierre.getY() + " / " + yPierre);
        // Elle le porte en strate 9, par le voile du puits, jusqu'au quai bas où il descend, debout.
        for (int i = 0; i < 1200 && !(joueur.level() != s8 && joueur.getVehicle() == null); i++) tick();
        // The loop above runs at most 1200 ticks, until the player has left strate 8 and is riding
        // nothing.
        assertSame(Strates.strate9(serveur), joueur.level());
        assertNull(joueur.getVehicle());
        for (int i = 0; i < 5; i++) tick();
        // Feet half a block above Quai9.yBas(), and on the ground.
        assertEquals(Quai9.yBas() + 0.5, joueur.getY(), 1e-6);
        assertTrue(joueur.onGround());
    }
}
