package com.fentetia.navire;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.fentetia.ModRegistry;
import com.fentetia.ServeurDeTest;
import com.fentetia.block.CanonBlock;
import com.fentetia.block.CanonPartie;
import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Le chantier des tests de la flotte : une mer par test, le radeau d'essai, un marin qui garde
 * les clés des messages reçus, et les ticks du serveur de test.
 */
public final class ChantierNaval {
    private static int rang;
    private static int marins;

    private ChantierNaval() {}

    public static MinecraftServer serveur() {
        return ServeurDeTest.serveur();
    }

    /** Une mer neuve, loin des autres : eau de y 55 à 62 sur un fond de pierre. Rend son coin. */
    public static BlockPos mer() {
        ServerLevel monde = serveur().overworld();
        BlockPos coin = new BlockPos(0, 62, 200 * rang++);
        for (int x = -12; x < 40; x++) {
            for (int z = -12; z < 16; z++) {
                monde.setBlock(coin.offset(x, -8, z), Blocks.STONE.defaultBlockState(), 2);
                for (int y = -7; y <= 0; y++) monde.setBlock(coin.offset(x, y, z), Blocks.WATER.defaultBlockState(), 2);
            }
        }
        return coin;
    }

    /**
     * Le radeau d'essai sur la mer : 7×5 planches, la barre au milieu tournée vers l'est, un mât
     * de laine de 4 blocs, un canon au bord nord (bouche au nord) et une ancre. Rend la barre.
     */
    public static BlockPos radeau(BlockPos coin) {
        ServerLevel monde = serveur().overworld();
        for (int x = 0; x < 7; x++) {
            for (int z = 0; z < 5; z++) monde.setBlock(coin.offset(x, 0, z), Blocks.OAK_PLANKS.defaultBlockState(), 2);
        }
        BlockPos barre = coin.offset(2, 1, 2);
        monde.setBlock(barre, ModRegistry.GOUVERNAIL.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.EAST), 2);
        for (int y = 1; y <= 4; y++) monde.setBlock(coin.offset(4, y, 2), Blocks.RED_WOOL.defaultBlockState(), 2);
        poserCanon(coin.offset(5, 1, 0), Direction.NORTH);
        monde.setBlock(coin.offset(0, 1, 4), ModRegistry.ANCRE_NAVIRE.get().defaultBlockState(), 2);
        return barre;
    }

    /** Un canon, sa culasse en {@code culasse} et sa volée devant elle. */
    public static void poserCanon(BlockPos culasse, Direction bouche) {
        ServerLevel monde = serveur().overworld();
        var canon = ModRegistry.CANON.get().defaultBlockState().setValue(CanonBlock.FACING, bouche);
        monde.setBlock(culasse, canon, 2);
        monde.setBlock(culasse.relative(bouche), canon.setValue(CanonBlock.PARTIE, CanonPartie.VOLEE), 2);
    }

    /** Un marin connecté au serveur, joueur du client de ce processus, posé en {@code x y z}. */
    public static Marin marin(double x, double y, double z) {
        MinecraftServer serveur = serveur();
        String nom = "Marin" + marins++;
        Marin marin = new Marin(serveur, nom);
        marin.connection = new ServerGamePacketListenerImpl(serveur, new Connection(PacketFlow.CLIENTBOUND), marin,
                CommonListenerCookie.createInitial(marin.getGameProfile(), false));
        serveur.getPlayerList().getPlayers().add(marin);
        serveur.overworld().addFreshEntity(marin);
        marin.setPos(x, y, z);
        PacketDistributor.localPlayer = marin;
        return marin;
    }

    /** Les ticks du serveur, comme sa boucle les donne. */
    public static void ticks(int n) {
        try {
            Method tick = Main.class.getDeclaredMethod("tick", MinecraftServer.class);
            tick.setAccessible(true);
            for (int i = 0; i < n; i++) tick.invoke(null, serveur());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Un joueur qui note la clé de chaque message reçu. */
    public static final class Marin extends ServerPlayer {
        public final List<String> messages = new ArrayList<>();

        Marin(MinecraftServer serveur, String nom) {
            super(serveur, serveur.overworld(), new GameProfile(
                    UUID.nameUUIDFromBytes(("OfflinePlayer:" + nom).getBytes(StandardCharsets.UTF_8)), nom));
        }

        @Override
        public void displayClientMessage(Component message, boolean actionBar) {
            messages.add(message.getContents() instanceof TranslatableContents t ? t.getKey() : message.getString());
            super.displayClientMessage(message, actionBar);
        }

        public String dernierMessage() {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }
}
