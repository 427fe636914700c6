package com.fentetia.hole.strate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.hole.ile.IleAbysse;
import com.fentetia.hole.strate10.Ossuaire;
import com.fentetia.hole.strate9.TerrainStrate9;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Le passage d'une strate à l'autre, et les règles de raccord sur lesquelles il repose. */
class PassageStrateTest {

    private static MinecraftServer serveur;

    @BeforeAll
    static void demarrer() {
        serveur = ServeurDeTest.serveur();
    }

    @Test
    void unJoueurTombeDuTrouEnStrate1() {
        // Un joueur connecté, au centre de l'île, sous le seuil : au tick du serveur, il passe en S1.
        IleAbysse ile = IleAbysse.actuelle();
        ServerLevel s0 = serveur.overworld();
        ServerPlayer joueur = new ServerPlayer(serveur, s0, new GameProfile(UUID.randomUUID(), "Chuteur"));
        joueur.connection = new ServerGamePacketListenerImpl(serveur, new Connection(PacketFlow.CLIENTBOUND), joueur,
                CommonListenerCookie.createInitial(joueur.getGameProfile(), false));
        serveur.getPlayerList().getPlayers().add(joueur);
        s0.addFreshEntity(joueur);
        joueur.teleportTo(ile.cx + 0.5, PassageStrate.SEUIL_Y - 4, ile.cz + 0.5);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(() -> true, serveur));
        ServerPlayer arrive = serveur.getPlayerList().getPlayers().get(serveur.getPlayerList().getPlayers().size() - 1);
        assertSame(Strates.strate1(serveur), arrive.level());
        // Le décalage de la surface vers la S1 : x et z ramenés au chunk près, y + 356.
        assertEquals(ile.cx + 0.5 - Strates.dx(ile), arrive.getX(), 1e-9);
        assertEquals(ile.cz + 0.5 - Strates.dz(ile), arrive.getZ(), 1e-9);
        assertEquals(PassageStrate.SEUIL_Y - 4 + Strates.DECALAGE_Y, arrive.getY(), 1e-9);
    }

    @Test
    void sousLeSeuilOnDescendDe356() {
        ServerLevel s1 = Strates.strate1(serveur);
        ServerLevel s2 = Strates.strate2(serveur);
        // Une colonne de la S2 où rien n'arrête l'arrivée (y 296 à 298).
        BlockPos arrivee = null;
        for (int x = 0; x < 16 && arrivee == null; x++) {
            for (int z = 0; z < 16 && arrivee == null; z++) {
                BlockPos p = new BlockPos(x, 296, z);
                if (s2.getBlockState(p).getCollisionShape(s2, p).isEmpty()
                        && s2.getBlockState(p.above()).getCollisionShape(s2, p.above()).isEmpty()
                        && s2.getBlockState(p.above(2)).getCollisionShape(s2, p.above(2)).isEmpty()) {
                    arrivee = p;
                }
            }
        }
        assertNotNull(arrivee, "aucune colonne libre dans le chunk 0,0 de la S2");
        ItemEntity objet = new ItemEntity(s1, arrivee.getX() + 0.5, PassageStrate.SEUIL_Y - 4, arrivee.getZ() + 0.5,
                new ItemStack(Items.DIAMOND));
        s1.addFreshEntity(objet);
        PassageStrate.marquerTest(objet);
        // Le premier essai demande les chunks d'arrivée et retient l'entité juste au-dessus du
        // déclenchement (y -57) ; le suivant la fait passer.
        double avant = objet.getY();
        Entity arrive = PassageStrate.passer(IleAbysse.actuelle(), s1, objet, 0);
        if (arrive == null) {
            avant = objet.getY();
            assertEquals(-57.0, avant, 1e-9);
            arrive = PassageStrate.passer(IleAbysse.actuelle(), s1, objet, 1);
        }
        assertNotNull(arrive);
        assertSame(s2, arrive.level());
        // En descendant, y gagne 356 ; x et z ne changent pas sous la surface.
        assertEquals(avant + Strates.DECALAGE_Y, arrive.getY(), 1e-9);
        assertEquals(arrivee.getX() + 0.5, arrive.getX(), 1e-9);
        assertEquals(arrivee.getZ() + 0.5, arrive.getZ(), 1e-9);
    }

    @Test
    void enStrate9UneBeteTombeeDansLePuitsEstRetenueAuDessusDuVide() {
        ServerLevel s9 = Strates.strate9(serveur);
        Ossuaire o = TerrainStrate9.actuel().ossuaire;
        int x = Mth.floor(o.axeX(300)), z = Mth.floor(o.axeZ(300));
        assertTrue(PassageStrate.trou10(x, z));
        // Un joueur plus bas que y 20 dans la strate : les bêtes qui tombent autour de lui sont suivies.
        ServerPlayer temoin = JoueurDeTest.connecter("Temoin9");
        temoin.teleportTo(s9, x + 40.5, 0, z + 0.5, 0F, 0F);
        Zombie zombie = EntityType.ZOMBIE.create(s9);
        zombie.setPos(x + 0.5, PassageStrate.SEUIL_Y - 4, z + 0.5);
        s9.addFreshEntity(zombie);
        // Un mob du jeu ne quitte pas la strate : il est retenu à y -57 au lieu de tomber dans le vide.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(() -> true, serveur));
        assertSame(s9, zombie.level());
        assertEquals(-57.0, zombie.getY(), 1e-9);
    }

    @Test
    void enStrate8LeSolDeLaStrate7NeSertPasDeRetour() {
        ServerLevel s7 = Strates.strate7(serveur);
        ServerLevel s8 = Strates.strate8(serveur);
        BlockPos arrivee = new BlockPos(8, 299, 8);
        // Un joueur debout en S7 (sol retenu à y 100), puis qui tombe en S8.
        ServerPlayer joueur = JoueurDeTest.connecter("Chuteur8");
        joueur.teleportTo(s7, arrivee.getX() + 0.5, 100, arrivee.getZ() + 0.5, 0F, 0F);
        joueur.setOnGround(true);
        PassageStrate.memoriserSol(joueur);
        joueur.setOnGround(false);
        joueur.teleportTo(arrivee.getX() + 0.5, PassageStrate.SEUIL_Y - 1, arrivee.getZ() + 0.5);
        // Le premier essai charge l'arrivée ; on y creuse une place libre (y 299 à 301), puis il passe.
        Entity arrive = PassageStrate.passer(IleAbysse.actuelle(), s7, joueur, 0);
        for (int y = 0; y < 3; y++) {
            s8.setBlock(arrivee.above(y), Blocks.AIR.defaultBlockState(), 3);
        }
        if (arrive == null) {
            arrive = PassageStrate.passer(IleAbysse.actuelle(), s7, joueur, 1);
        }
        assertNotNull(arrive);
        assertSame(s8, arrive.level());
        // Sous le seuil en S8 sans avoir touché le sol : renvoyé à y -57, pas au sol noté en S7.
        arrive.teleportTo(arrive.getX(), PassageStrate.SEUIL_Y - 4, arrive.getZ());
        PassageStrate.fondInacheve(s8, arrive);
        assertEquals(-57.0, arrive.getY(), 1e-9);
    }

    @Test
    void raccordSelonLaHauteur() {
        ServerLevel s3 = Strates.strate3(serveur);
        // Dans une strate, le raccord du dessus à partir de y 100, sinon celui du dessous.
        assertSame(Raccord.R23, Raccord.proche(s3, 100));
        assertSame(Raccord.R34, Raccord.proche(s3, 99.9));
        assertSame(Raccord.R1314, Raccord.proche(Strates.strate14(serveur), -60));
        // Les bandes miroir : la face haute de -64 à -21, la face basse de 292 à 335.
        assertSame(Raccord.R34, Raccord.de(s3, -64));
        assertSame(Raccord.R23, Raccord.de(s3, 335));
        assertNull(Raccord.de(s3, -20));
        assertNull(Raccord.de(s3, 291));
        // Seul le raccord surface/S1 décale x et z ; les autres ne changent que y.
        IleAbysse ile = IleAbysse.actuelle();
        assertEquals(new BlockPos(40, 326, 5), Raccord.R34.versBas(ile, new BlockPos(40, -30, 5)));
        assertEquals(new BlockPos(40 - Strates.dx(ile), 326, 5 - Strates.dz(ile)),
                Raccord.R01.versBas(ile, new BlockPos(40, -30, 5)));
        assertTrue(Strates.dx(ile) % 16 == 0 && Strates.dz(ile) % 16 == 0);
    }
}
