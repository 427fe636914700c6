package com.fentetia.astrede;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.fentetia.ServeurDeTest;
import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * La table d'astre dé posée dans le monde : les joueurs s'y assoient d'un clic, jouent par les
 * gestes envoyés au serveur, et l'habitant assis en face joue seul à chaque tic.
 */
class TableAstreDeBlockEntityTest {

    private static MinecraftServer serveur;
    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        serveur = ServeurDeTest.serveur();
        monde = serveur.overworld();
    }

    @Test
    void unDuelSeJoueJusquAuReglementDesCotes() {
        TableAstreDeBlockEntity table = poserTable(new BlockPos(8, 100, 8));
        ServerPlayer alice = joueur("Alice");
        ServerPlayer bruno = joueur("Bruno");
        cliquer(alice, table);
        cliquer(bruno, table);
        assertEquals(0, table.placeDe(alice));
        assertEquals(1, table.placeDe(bruno));
        assertInstanceOf(MenuAstreDe.class, alice.containerMenu);

        geste(alice, table, ActionAstreDePayload.NOUVELLE, 0);
        PartieAstreDe partie = table.partie();
        assertEquals(PartieAstreDe.Mode.DUEL, partie.mode());
        assertEquals(0, partie.actif());

        // Ce n'est pas son tour : le geste de Bruno est refusé.
        geste(bruno, table, ActionAstreDePayload.LANCER, 0);
        assertEquals(PartieAstreDe.LANCERS, partie.lancersRestants());

        // Chacun à son tour : un lancer, puis la première case libre de sa feuille.
        int coups = 0;
        while (!partie.terminee() && coups++ < 2 * FeuilleAstreDe.CASES) {
            ServerPlayer actif = partie.actif() == 0 ? alice : bruno;
            geste(actif, table, ActionAstreDePayload.LANCER, 0);
            assertTrue(partie.aLance());
            FeuilleAstreDe feuille = partie.feuille(partie.actif());
            int libre = 0;
            while (!feuille.libre(libre)) libre++;
            geste(actif, table, ActionAstreDePayload.CASE, libre);
        }
        assertTrue(partie.terminee());

        // Les deux cotes de départ (1000) se règlent à somme nulle selon le vainqueur.
        int vainqueur = partie.vainqueur();
        int attendu = vainqueur == 2 ? 0 : (vainqueur == 0 ? 16 : -16);
        assertEquals(attendu, table.gain(0));
        assertEquals(-attendu, table.gain(1));
        assertEquals(1000 + attendu, SystemeElo.coteDe(alice));
        assertEquals(1000 - attendu, SystemeElo.coteDe(bruno));
        assertEquals(1, SystemeElo.carriereDe(alice).parties());
        assertEquals(1, SystemeElo.carriereDe(bruno).parties());
    }

    @Test
    void lesGestesHorsDePlaceSontIgnores() {
        TableAstreDeBlockEntity table = poserTable(new BlockPos(104, 100, 8));
        ServerPlayer felix = joueur("Felix");
        ServerPlayer gaelle = joueur("Gaelle");
        ServerPlayer hugo = joueur("Hugo");
        cliquer(felix, table);
        cliquer(gaelle, table);
        geste(felix, table, ActionAstreDePayload.NOUVELLE, 0);
        PartieAstreDe partie = table.partie();

        // Pendant la partie, un troisième ne fait que regarder : pas de place, pas de coup.
        cliquer(hugo, table);
        assertEquals(-1, table.placeDe(hugo));
        geste(hugo, table, ActionAstreDePayload.LANCER, 0);
        assertEquals(PartieAstreDe.LANCERS, partie.lancersRestants());

        // Un joueur qui n'a pas la table ouverte ne joue pas, même à son tour.
        felix.containerMenu = felix.inventoryMenu;
        geste(felix, table, ActionAstreDePayload.LANCER, 0);
        assertEquals(PartieAstreDe.LANCERS, partie.lancersRestants());

        // Un duel en cours ne se relance pas, et une case déjà prise ne se rejoue pas.
        cliquer(felix, table);
        geste(felix, table, ActionAstreDePayload.LANCER, 0);
        geste(felix, table, ActionAstreDePayload.CASE, 3);
        geste(gaelle, table, ActionAstreDePayload.NOUVELLE, 0);
        assertEquals(1, partie.actif());
        assertEquals(FeuilleAstreDe.CASES - 1, libres(partie.feuille(0)));
        geste(gaelle, table, ActionAstreDePayload.LANCER, 0);
        geste(gaelle, table, ActionAstreDePayload.CASE, 3);
        geste(felix, table, ActionAstreDePayload.LANCER, 0);
        geste(felix, table, ActionAstreDePayload.CASE, 3);
        assertEquals(0, partie.actif());
        assertEquals(FeuilleAstreDe.CASES - 1, libres(partie.feuille(0)));
    }

    @Test
    void lHabitantAssisEnFaceJoueSonTourSeul() {
        BlockPos pos = new BlockPos(40, 100, 8);
        TableAstreDeBlockEntity table = poserTable(pos);
        ServerPlayer claire = joueur("Claire");
        cliquer(claire, table);

        // L'habitant arrive debout au bord sud de la table (la place 1), et s'y assoit.
        Villager habitant = EntityType.VILLAGER.create(monde);
        habitant.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5 + 1.15, 0f, 0f);
        monde.addFreshEntity(habitant);
        assertTrue(table.accueillir(habitant));
        assertTrue(habitant.isPassenger());

        geste(claire, table, ActionAstreDePayload.NOUVELLE, 0);
        PartieAstreDe partie = table.partie();
        assertTrue(partie.pnj());
        geste(claire, table, ActionAstreDePayload.LANCER, 0);
        geste(claire, table, ActionAstreDePayload.CASE, 0);
        assertEquals(1, partie.actif());

        // Ses lancers et son choix se font au fil des tics, puis la main revient à Claire.
        for (int tic = 0; tic < 200 && partie.actif() == 1; tic++) {
            monde.tick(() -> true);
        }
        assertEquals(0, partie.actif());
        assertEquals(FeuilleAstreDe.CASES - 1, libres(partie.feuille(1)));
    }

    @Test
    void deuxHabitantsSeulsJouentUnePartieEntiereEntreEux() {
        BlockPos pos = new BlockPos(168, 100, 8);
        TableAstreDeBlockEntity table = poserTable(pos);
        Villager nord = habitant(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5 - 1.15);
        Villager sud = habitant(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5 + 1.15);
        assertTrue(table.accueillir(nord));
        assertTrue(table.accueillir(sud));

        // Au bout de trois battements de deux secondes, ils lancent la partie, puis la jouent seuls.
        PartieAstreDe partie = table.partie();
        for (int tic = 0; tic < 12_000 && !partie.terminee(); tic++) {
            monde.tick(() -> true);
        }
        assertTrue(partie.terminee());
        assertTrue(partie.pnj());
        assertEquals(1, SystemeElo.carriereDe(nord).parties());
        assertEquals(1, SystemeElo.carriereDe(sud).parties());
        // La partie réglée, ils se lèvent et reprennent leur vie.
        assertFalse(nord.isPassenger());
        assertFalse(sud.isPassenger());
    }

    @Test
    void lHabitantAppeleVientJouerContreLeJoueur() {
        BlockPos pos = new BlockPos(136, 100, 8);
        TableAstreDeBlockEntity table = poserTable(pos);
        ServerPlayer iris = joueur("Iris");
        cliquer(iris, table);
        for (int x = -2; x <= 8; x++) {
            for (int z = -2; z <= 8; z++) monde.setBlock(pos.offset(x, -1, z), Blocks.STONE.defaultBlockState(), 2);
        }
        Villager habitant = EntityType.VILLAGER.create(monde);
        habitant.moveTo(pos.getX() + 6.5, pos.getY(), pos.getZ() + 6.5, 0f, 0f);
        monde.addFreshEntity(habitant);
        assertTrue(table.candidats().stream().anyMatch(c -> c.id().equals(habitant.getUUID())));

        // Iris le choisit dans le menu : il est attendu, la partie n'a pas commencé.
        PacketDistributor.localPlayer = iris;
        PacketDistributor.sendToServer(new ActionAstreDePayload(pos, ActionAstreDePayload.NOUVELLE, 0, habitant.getUUID()));
        assertFalse(table.enRoute().isEmpty());
        assertFalse(table.partie().commencee());

        // Il marche jusqu'au bord de la table, s'y assoit, et la partie commence, Iris ayant la main.
        for (int tic = 0; tic < 400 && !habitant.isPassenger(); tic++) {
            monde.tick(() -> true);
        }
        assertTrue(habitant.isPassenger());
        assertTrue(table.partie().commencee());
        assertTrue(table.partie().pnj());
        assertEquals(0, table.partie().actif());
        assertTrue(table.enRoute().isEmpty());
    }

    @Test
    void lEtatDeLaTableTraverseLeReseauIntact() {
        TableAstreDeBlockEntity table = poserTable(new BlockPos(72, 100, 8));
        ServerPlayer denis = joueur("Denis");
        ServerPlayer emma = joueur("Emma");
        cliquer(denis, table);
        cliquer(emma, table);
        geste(denis, table, ActionAstreDePayload.NOUVELLE, 0);
        geste(denis, table, ActionAstreDePayload.LANCER, 0);
        geste(denis, table, ActionAstreDePayload.VERROU, 3);
        geste(denis, table, ActionAstreDePayload.CASE, 17);

        EtatAstreDePayload etat = EtatAstreDePayload.depuis(table, 1);
        RegistryFriendlyByteBuf tampon = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.ALL);
        EtatAstreDePayload.STREAM_CODEC.encode(tampon, etat);
        EtatAstreDePayload recu = EtatAstreDePayload.STREAM_CODEC.decode(tampon);

        assertEquals(0, tampon.readableBytes());
        assertEquals(PartieAstreDe.Mode.DUEL, recu.mode());
        assertEquals(1, recu.actif());
        assertArrayEquals(table.partie().feuille(0).copier(), recu.feuille0());
        assertArrayEquals(table.partie().feuille(1).copier(), recu.feuille1());
        assertEquals(etat.nom0(), recu.nom0());
        assertTrue(recu.face());
    }

    private static TableAstreDeBlockEntity poserTable(BlockPos pos) {
        monde.setBlock(pos, AstreDe.TABLE.get().defaultBlockState().setValue(TableAstreDeBlock.FACING, Direction.NORTH), 3);
        return assertInstanceOf(TableAstreDeBlockEntity.class, monde.getBlockEntity(pos));
    }

    /** Un joueur rejoint le monde près de la table, comme à sa connexion. */
    private static ServerPlayer joueur(String nom) {
        ServerPlayer joueur = new ServerPlayer(serveur, monde,
                new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + nom).getBytes(StandardCharsets.UTF_8)), nom));
        joueur.connection = new ServerGamePacketListenerImpl(serveur, new Connection(PacketFlow.CLIENTBOUND), joueur,
                CommonListenerCookie.createInitial(joueur.getGameProfile(), false));
        joueur.moveTo(8.5, 100, 5.5, 0f, 0f);
        serveur.getPlayerList().getPlayers().add(joueur);
        monde.addFreshEntity(joueur);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(joueur));
        return joueur;
    }

    /** Un clic sur le bloc de la table, sans rien en main. */
    private static void cliquer(ServerPlayer joueur, TableAstreDeBlockEntity table) {
        BlockPos pos = table.getBlockPos();
        table.getBlockState().useWithoutItem(monde, joueur,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** Un geste du menu, envoyé au serveur par le client de ce joueur. */
    private static void geste(ServerPlayer joueur, TableAstreDeBlockEntity table, int geste, int argument) {
        PacketDistributor.localPlayer = joueur;
        PacketDistributor.sendToServer(new ActionAstreDePayload(table.getBlockPos(), geste, argument, null));
    }

    private static Villager habitant(double x, double y, double z) {
        Villager villageois = EntityType.VILLAGER.create(monde);
        villageois.moveTo(x, y, z, 0f, 0f);
        monde.addFreshEntity(villageois);
        return villageois;
    }

    private static int libres(FeuilleAstreDe feuille) {
        int n = 0;
        for (int i = 0; i < FeuilleAstreDe.CASES; i++) {
            if (feuille.libre(i)) n++;
        }
        return n;
    }
}
