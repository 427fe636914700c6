package com.fentetia.hole.escalade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.faction.ModAttachments;
import com.fentetia.faction.PlayerFaction;
import com.fentetia.hole.corde.Ancrage;
import com.fentetia.hole.corde.ObjetPiton;
import com.fentetia.hole.bois.BoisMoussier;
import com.fentetia.hole.strate3.Strate3;
import com.fentetia.hole.strate8.Strate8;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** L'escalade : piolets techniques, descente sur corde, chutes arrêtées et fil du baudrier, au tick du joueur. */
class EscaladeTest {

    private static MinecraftServer serveur;
    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        serveur = ServeurDeTest.client();
        monde = serveur.overworld();
    }

    private static ServerPlayer grimpeur(String nom, double x, double y, double z) {
        ServerPlayer joueur = new ServerPlayer(serveur, monde, new GameProfile(UUID.randomUUID(), nom));
        joueur.moveTo(x, y, z);
        monde.addFreshEntity(joueur);
        joueur.setOnGround(false);
        // Sans faction, un joueur est protégé de tout dégât (roue des factions).
        joueur.setData(ModAttachments.PLAYER_FACTION, PlayerFaction.frontalier());
        return joueur;
    }

    /** Une corde de grappin (24 bouts) pendue contre la face nord d'une pierre en {@code x, 200, z}. */
    private static BlockPos corde(int x, int z) {
        BlockPos pierre = new BlockPos(x, 200, z);
        for (int dy = 0; dy < 30; dy++) {
            monde.setBlock(pierre.north().below(dy), Blocks.AIR.defaultBlockState(), 3);
        }
        monde.setBlock(pierre, Blocks.STONE.defaultBlockState(), 3);
        BlockPos ancre = Ancrage.accrocher(monde, pierre, Direction.NORTH, Direction.NORTH, true);
        assertNotNull(ancre);
        return ancre;
    }

    @Test
    void pioletsTechniquesMontentContreLaParoi() {
        // Un mur de pierre à l'est, le joueur en l'air tout contre, regard vers l'est.
        monde.setBlock(new BlockPos(61, 200, 60), Blocks.STONE.defaultBlockState(), 3);
        monde.setBlock(new BlockPos(61, 201, 60), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer joueur = grimpeur("Piolets", 60.6, 200, 60.5);
        joueur.setYRot(-90f);
        joueur.move(MoverType.SELF, new Vec3(0.2, 0, 0));
        joueur.fallDistance = 2f;
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Grimpe.TECHS.get(0).get()));

        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(joueur));
        assertEquals(Grimpe.TECH_V[0], joueur.getDeltaMovement().y, 1e-9);
        assertEquals(0f, joueur.fallDistance);

        // Une main gauche occupée : la paire n'est plus tenue, rien ne retient le joueur.
        joueur.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Escalade.DESCENDEURS.get(0).get()));
        joueur.setDeltaMovement(0, -0.5, 0);
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(joueur));
        assertEquals(-0.5, joueur.getDeltaMovement().y, 1e-9);
    }

    @Test
    void pioletFreineLaChuteContreUneParoiOuIlNeMordPas() {
        // Une falaise de pierre à l'est ; le joueur tombe tout contre elle, le regard vers elle.
        for (int y = 180; y < 210; y++) monde.setBlock(new BlockPos(57, y, 60), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer joueur = JoueurDeTest.connecter("Piolet", PlayerFaction.frontalier());
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Grimpe.PIOLETS.get(0).get()));
        joueur.moveTo(56.7, 205, 60.5, -90f, 0f);
        // Sans usage du piolet, rien ne freine.
        for (int i = 0; i < 8; i++) ServeurDeTest.tick();
        assertTrue(joueur.getDeltaMovement().y < -0.4, "vy " + joueur.getDeltaMovement().y);

        // Le piolet simple ne mord pas la pierre : tenu en usage (clic droit) contre elle, il freine la chute à 0,35.
        Minecraft.getInstance().mouseHandler.onPress(0L, GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_PRESS, 0);
        ServeurDeTest.tick();
        double y = joueur.getY();
        ServeurDeTest.tick();
        Minecraft.getInstance().mouseHandler.onPress(0L, GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_RELEASE, 0);
        assertEquals(-0.35, joueur.getY() - y, 1e-9);
        // Le bouton relâché, le piolet n'est plus en usage : la chute reprend sa vitesse.
        ServeurDeTest.tick();
        assertFalse(joueur.isUsingItem());
        y = joueur.getY();
        ServeurDeTest.tick();
        assertTrue(joueur.getY() - y < -0.4, "dy " + (joueur.getY() - y));
    }

    @Test
    void cramponsRendentLAdherenceSurLaGlaceEtRalentissentSurLaPierre() {
        monde.setBlock(new BlockPos(64, 199, 64), Blocks.ICE.defaultBlockState(), 3);
        ServerPlayer joueur = grimpeur("Crampons", 64.5, 200, 64.5);
        joueur.setOnGround(true);
        joueur.setItemSlot(EquipmentSlot.FEET, new ItemStack(Grimpe.CRAMPONS.get(0).get()));
        joueur.setDeltaMovement(0.98, 0, 0);
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(joueur));
        // La glace (0,98) ramenée à l'adhérence d'un sol ordinaire (0,6).
        assertEquals(0.6, joueur.getDeltaMovement().x, 1e-6);

        // Sur la pierre, les crampons font marcher 10 % moins vite.
        double vitesse = joueur.getAttributeValue(Attributes.MOVEMENT_SPEED);
        monde.setBlock(new BlockPos(64, 199, 64), Blocks.STONE.defaultBlockState(), 3);
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(joueur));
        assertEquals(vitesse * 0.9, joueur.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);

        // Sans crampons, la glace garde sa glisse.
        monde.setBlock(new BlockPos(64, 199, 64), Blocks.ICE.defaultBlockState(), 3);
        joueur.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
        joueur.setDeltaMovement(0.98, 0, 0);
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(joueur));
        assertEquals(vitesse, joueur.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        assertEquals(0.98, joueur.getDeltaMovement().x, 1e-6);
    }

    @Test
    void descendeurSurCordeSUseAuBlocDescendu() {
        BlockPos ancre = corde(70, 70);
        ServerPlayer joueur = JoueurDeTest.connecter("Descente", PlayerFaction.frontalier());
        joueur.moveTo(70.5, 190, 69.5);
        ItemStack descendeur = new ItemStack(Escalade.DESCENDEURS.get(0).get());
        joueur.setItemInHand(InteractionHand.MAIN_HAND, descendeur);
        assertTrue(SurCorde.surCorde(joueur), "le joueur pend sous l'ancre " + ancre);

        ServeurDeTest.tick();
        assertEquals(SurCorde.Mode.DESCEND, SurCorde.etat(joueur).mode);
        // 2,3 blocs descendus : deux points d'usure, le reste est gardé pour la suite.
        joueur.moveTo(70.5, 187.7, 69.5);
        ServeurDeTest.tick();
        assertEquals(2, descendeur.getDamageValue());

        // Accroupi (Maj tenue), le descendeur bloque la descente.
        ServeurDeTest.tenir(GLFW.GLFW_KEY_LEFT_SHIFT);
        assertEquals(SurCorde.Mode.ARRET, SurCorde.etat(joueur).mode);
    }

    @Test
    void chuteRattrapeeParLaCordeSelonLeBaudrier() {
        corde(80, 80);
        // Sans baudrier : l'à-coup blesse de deux points et use le descendeur double.
        ServerPlayer sans = grimpeur("SansBaudrier", 80.5, 190, 79.5);
        ItemStack d1 = new ItemStack(Escalade.DESCENDEURS.get(0).get());
        sans.setItemInHand(InteractionHand.MAIN_HAND, d1);
        sans.fallDistance = 8f;
        float pv = sans.getHealth();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(sans));
        assertEquals(0f, sans.fallDistance);
        assertEquals(pv - Baudriers.ACOUP_PV, sans.getHealth(), 1e-6);
        assertEquals(2, d1.getDamageValue());

        // Avec un baudrier : la chute est arrêtée sans à-coup, usure simple.
        ServerPlayer avec = grimpeur("AvecBaudrier", 80.5, 185, 79.5);
        avec.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Escalade.BAUDRIERS.get(0).get()));
        ItemStack d2 = new ItemStack(Escalade.DESCENDEURS.get(0).get());
        avec.setItemInHand(InteractionHand.MAIN_HAND, d2);
        avec.fallDistance = 8f;
        pv = avec.getHealth();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(avec));
        assertEquals(0f, avec.fallDistance);
        assertEquals(pv, avec.getHealth(), 1e-6);
        assertEquals(1, d2.getDamageValue());
    }

    @Test
    void filDuBaudrierTisseusePoseSurLaCordeProche() {
        BlockPos ancre = corde(90, 90);
        // En chute libre à deux blocs de la corde, baudrier tisseuse aux jambières.
        ServerPlayer joueur = grimpeur("Tisseuse", 92.5, 190, 89.5);
        joueur.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Escalade.BAUDRIERS.get(2).get()));
        joueur.fallDistance = 10f;
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(joueur));
        assertEquals(ancre.getX() + 0.5, joueur.getX(), 1e-9);
        assertEquals(ancre.getZ() + 0.5, joueur.getZ(), 1e-9);
        assertEquals(0f, joueur.fallDistance);
        assertTrue(joueur.getCooldowns().isOnCooldown(Escalade.BAUDRIERS.get(2).get()));

        // Un baudrier de base n'a pas de fil : le joueur continue de tomber.
        ServerPlayer base = grimpeur("Base", 92.5, 185, 89.5);
        base.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Escalade.BAUDRIERS.get(0).get()));
        base.fallDistance = 10f;
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(base));
        assertEquals(92.5, base.getX(), 1e-9);
        assertEquals(10f, base.fallDistance);
    }

    @Test
    void longeClippeeAuPitonArreteLaChute() {
        BlockPos pierre = new BlockPos(170, 200, 170);
        monde.setBlock(pierre, Blocks.STONE.defaultBlockState(), 3);
        for (int dy = -10; dy < 3; dy++) {
            monde.setBlock(pierre.south().above(dy), Blocks.AIR.defaultBlockState(), 3);
        }
        assertEquals(0, ObjetPiton.poser(monde, pierre, Direction.SOUTH, 3, 1f));
        BlockPos piton = pierre.south();
        ServerPlayer joueur = grimpeur("Longe", 170.5, 199, 172.5);
        joueur.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Escalade.BAUDRIERS.get(0).get()));
        ItemStack longe = new ItemStack(Escalade.LONGES.get(0).get());
        joueur.setItemInHand(InteractionHand.MAIN_HAND, longe);
        longe.getItem().useOn(new UseOnContext(joueur, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(piton), Direction.SOUTH, piton, false)));
        assertEquals(1, Longe.points(longe).size());

        // Il tombe sous le piton : la longe tendue le retient à bout de bras et s'use d'un cran.
        joueur.moveTo(170.5, 194, 171.5);
        joueur.fallDistance = 5f;
        joueur.setDeltaMovement(0, -1, 0);
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(joueur));
        assertEquals(200.5 - Longe.BRAS - Longe.TAILLE, joueur.getY(), 1e-6);
        assertEquals(0f, joueur.fallDistance);
        assertEquals(0.0, joueur.getDeltaMovement().y, 1e-9);
        assertEquals(1, longe.getDamageValue());
    }

    @Test
    void laLongeClippeeSeDeclippeAccroupiEnVisantUnePierre() {
        // Un piton sur la face sud d'une pierre, le joueur debout sur un sol de pierre au sud, baudrier et longe.
        BlockPos pierre = new BlockPos(320, 200, 320);
        monde.setBlock(pierre, Blocks.STONE.defaultBlockState(), 3);
        for (int z = 321; z < 325; z++) monde.setBlock(new BlockPos(320, 199, z), Blocks.STONE.defaultBlockState(), 3);
        assertEquals(0, ObjetPiton.poser(monde, pierre, Direction.SOUTH, 3, 1f));
        ServerPlayer joueur = JoueurDeTest.connecter("Declippe", PlayerFaction.frontalier());
        joueur.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Escalade.BAUDRIERS.get(0).get()));
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Escalade.LONGES.get(0).get()));
        joueur.moveTo(320.5, 200, 322.5, 180f, 0f);
        ServeurDeTest.tick();
        // Clic droit sur le piton : la longe y est clippée.
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, new Vec3(320.5, 200.5, 321.25));
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertEquals(1, Longe.points(joueur.getMainHandItem()).size());
        // Accroupi, clic droit sur le sol de pierre : tous les points sont déclippés.
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, new Vec3(320.5, 199.9, 323.5));
        ServeurDeTest.boutonAccroupi(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertTrue(Longe.points(joueur.getMainHandItem()).isEmpty());
    }

    @Test
    void laLianeGeleeSeGrimpeSautTenu() {
        BlockPos pied = new BlockPos(190, 200, 190);
        monde.setBlock(pied.below(), Blocks.STONE.defaultBlockState(), 3);
        for (int dy = 0; dy < 6; dy++) monde.setBlock(pied.above(dy), Strate8.LIANE_CORPS.get().defaultBlockState(), 2);
        ServerPlayer joueur = JoueurDeTest.connecter("Lianeur");
        joueur.moveTo(190.5, 200, 190.5, 0f, 0f);
        ServeurDeTest.tick();
        // Espace tenu dans la liane : il y monte plus haut qu'un saut ne le porterait.
        Minecraft.getInstance().keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_SPACE, 0, GLFW.GLFW_PRESS, 0);
        for (int i = 0; i < 30; i++) ServeurDeTest.tick();
        Minecraft.getInstance().keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_SPACE, 0, GLFW.GLFW_RELEASE, 0);
        assertTrue(joueur.getY() > 202.5, "y " + joueur.getY());
    }

    @Test
    void lEchelleSeGrimpeWEtEspaceTenuesPuisSeDescend() {
        // Une échelle de cinq barreaux (tournée au nord) contre un mur de pierre plus haut qu'elle, au sud.
        for (int z = 208; z < 213; z++) monde.setBlock(new BlockPos(210, 99, z), Blocks.STONE.defaultBlockState(), 3);
        for (int y = 99; y < 110; y++) monde.setBlock(new BlockPos(210, y, 213), Blocks.STONE.defaultBlockState(), 3);
        for (int y = 100; y < 105; y++) monde.setBlock(new BlockPos(210, y, 212), Blocks.LADDER.defaultBlockState(), 3);
        ServerPlayer joueur = JoueurDeTest.connecter("Echelle");
        joueur.moveTo(210.5, 100, 209.5, 0f, 0f);
        ServeurDeTest.tick();
        // W tenue, il marche vers le sud jusque dans la case de l'échelle, contre ses barreaux.
        Minecraft.getInstance().keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_W, 0, GLFW.GLFW_PRESS, 0);
        for (int i = 0; i < 20; i++) ServeurDeTest.tick();
        assertEquals(212, joueur.getBlockZ());
        // W et Espace tenues, il la monte jusqu'à son dernier barreau.
        Minecraft.getInstance().keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_SPACE, 0, GLFW.GLFW_PRESS, 0);
        for (int i = 0; i < 60 && joueur.getY() < 104.5; i++) ServeurDeTest.tick();
        Minecraft.getInstance().keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_SPACE, 0, GLFW.GLFW_RELEASE, 0);
        Minecraft.getInstance().keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_W, 0, GLFW.GLFW_RELEASE, 0);
        assertEquals(104, joueur.getBlockY());
        // Lâchée, il la redescend à 0,15 par tick au plus, jusqu'en bas.
        for (int i = 0; i < 40; i++) {
            double y = joueur.getY();
            ServeurDeTest.tick();
            assertTrue(joueur.getY() >= y - 0.15, "dy " + (joueur.getY() - y));
        }
        assertEquals(100.0, joueur.getY(), 1e-9);
    }

    @Test
    void laPriseCliqueeSurUnSolOuvertEstRefuseeEtContreUnMurDePierrePosee() {
        // Un sol de pierre, un mur d'un bloc quatre blocs à l'est du joueur qui regarde vers l'est, deux prises en main.
        for (int x = 300; x < 305; x++) monde.setBlock(new BlockPos(x, 199, 300), Blocks.STONE.defaultBlockState(), 3);
        monde.setBlock(new BlockPos(304, 200, 300), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer joueur = JoueurDeTest.connecter("Prises");
        joueur.moveTo(300.5, 200, 300.5, -90f, 0f);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Grimpe.PRISES_O.get(0).get(), 2));
        ServeurDeTest.tick();
        // Le sol visé deux blocs plus loin : aucun mur derrière la prise, elle reste en main.
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, new Vec3(302.5, 200, 300.5));
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertTrue(monde.getBlockState(new BlockPos(302, 200, 300)).isAir());
        assertEquals(2, joueur.getMainHandItem().getCount());
        // La face ouest du mur visée : la prise y tient.
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, new Vec3(304, 200.5, 300.5));
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertTrue(monde.getBlockState(new BlockPos(303, 200, 300)).getBlock() instanceof BlocPrise);
        assertEquals(1, joueur.getMainHandItem().getCount());
    }

    @Test
    void laPriseDAmbreRattrapeUneChuteQueLaPriseSimpleNeRetientPas() {
        // Deux prises (tournées au nord) contre un mur de pierre, quatre blocs sous un joueur qui tombe.
        for (int y = 180; y < 200; y++) {
            monde.setBlock(new BlockPos(220, y, 221), Blocks.STONE.defaultBlockState(), 3);
            monde.setBlock(new BlockPos(224, y, 221), Blocks.STONE.defaultBlockState(), 3);
        }
        monde.setBlock(new BlockPos(220, 195, 220), Grimpe.PRISES.get(2).get().defaultBlockState(), 3);
        monde.setBlock(new BlockPos(224, 195, 220), Grimpe.PRISES.get(0).get().defaultBlockState(), 3);
        int rattrapes = Grimpe.rattrapes;
        ServerPlayer joueur = JoueurDeTest.connecter("Ambre");
        joueur.moveTo(220.5, 199, 220.5);
        for (int i = 0; i < 12; i++) ServeurDeTest.tick();
        assertEquals(rattrapes + 1, Grimpe.rattrapes);
        assertEquals(195, joueur.getBlockY());

        // La prise simple se grimpe comme une échelle, sans arrêter la chute.
        joueur.moveTo(224.5, 199, 220.5);
        for (int i = 0; i < 20; i++) ServeurDeTest.tick();
        assertEquals(rattrapes + 1, Grimpe.rattrapes);
        assertTrue(joueur.getY() < 194, "y " + joueur.getY());
    }

    @Test
    void lesChaussonsGrimpentSansGantsLeTroncDuMoussierCommeCeluiDeLOmbrelier() {
        ServerPlayer joueur = JoueurDeTest.connecter("Chaussons");
        joueur.setItemSlot(EquipmentSlot.FEET, new ItemStack(Grimpe.CHAUSSONS.get(2).get()));
        for (var tronc : java.util.List.of(Strate3.BUCHE_OMBRELIER, BoisMoussier.BUCHE)) {
            // Un tronc de dix blocs au sud d'un plancher de pierre ; W et Espace tenues, sans gants.
            int x = tronc == BoisMoussier.BUCHE ? 240 : 244;
            monde.setBlock(new BlockPos(x, 199, 240), Blocks.STONE.defaultBlockState(), 3);
            for (int y = 200; y < 210; y++) monde.setBlock(new BlockPos(x, y, 241), tronc.get().defaultBlockState(), 3);
            joueur.moveTo(x + 0.5, 200, 240.5, 0f, 0f);
            ServeurDeTest.tick();
            Minecraft.getInstance().keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_W, 0, GLFW.GLFW_PRESS, 0);
            Minecraft.getInstance().keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_SPACE, 0, GLFW.GLFW_PRESS, 0);
            for (int i = 0; i < 30; i++) ServeurDeTest.tick();
            Minecraft.getInstance().keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_SPACE, 0, GLFW.GLFW_RELEASE, 0);
            Minecraft.getInstance().keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_W, 0, GLFW.GLFW_RELEASE, 0);
            assertTrue(joueur.getY() > 203, tronc.getId() + " y " + joueur.getY());
        }
    }

    @Test
    void leHamacDeJourRendLeJoueurDeboutAuReveil() {
        // Un hamac le long de X au-dessus d'un sol de pierre, en plein jour hors du gouffre.
        for (int x = 340; x < 343; x++) monde.setBlock(new BlockPos(x, 199, 340), Blocks.STONE.defaultBlockState(), 3);
        BlockPos hamac = new BlockPos(340, 200, 340);
        monde.setBlock(hamac, Bivouac.HAMACS.get(0).get().defaultBlockState()
                .setValue(BlocHamac.AXIS, Direction.Axis.X).setValue(BlocHamac.FACING, Direction.EAST), 3);
        monde.setDayTime(1000);
        ServerPlayer joueur = JoueurDeTest.connecter("Hamac", PlayerFaction.frontalier());
        joueur.moveTo(342.5, 200, 340.5, 90f, 0f);
        ServeurDeTest.tick();
        // Clic droit sur le hamac : il s'y couche, puis le jour le réveille ; il se relève.
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(hamac));
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        for (int i = 0; i < 3; i++) ServeurDeTest.tick();
        assertFalse(joueur.isSleeping());
        assertEquals(Pose.STANDING, joueur.getPose());
    }
}
