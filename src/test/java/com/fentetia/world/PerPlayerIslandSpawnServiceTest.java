package com.fentetia.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.worldgen.IslandBiomeSource;
import com.fentetia.worldgen.IslandField;
import com.fentetia.worldgen.IslandWorldType;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** L'île de départ par joueur, dans un overworld d'archipel, selon la règle de jeu du mod ; la boussole qui mène d'île en île. */
class PerPlayerIslandSpawnServiceTest {

    private static MinecraftServer serveur;
    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        serveur = ServeurDeTest.serveur();
        // Un overworld d'archipel, comme le préréglage de monde du mod le fait, puis son montage au démarrage.
        Holder<Biome> plaine = Holder.direct(new Biome(true, 0.8F, MobSpawnSettings.EMPTY));
        HolderSet<Biome> biomes = () -> List.of(plaine);
        IslandBiomeSource source = new IslandBiomeSource(biomes, biomes, biomes, plaine, Optional.empty(), Optional.empty(),
                Optional.empty(), Optional.of(plaine), Optional.of(plaine), Optional.of(plaine));
        monde = new ServerLevel(serveur, Level.OVERWORLD, new DimensionType(-64, 384, true, false, false),
                new NoiseBasedChunkGenerator(source, Holder.direct(new NoiseGeneratorSettings(63))), 0L, new GameRules());
        monde.setDefaultSpawnPos(BlockPos.ZERO, 0.0F);
        serveur.addLevel(Level.OVERWORLD, monde);
        IslandWorldType.onServerAboutToStart(new ServerAboutToStartEvent(serveur));
    }

    private static ServerPlayer connecter(String nom) {
        ServerPlayer joueur = new ServerPlayer(serveur, monde,
                new GameProfile(UUID.nameUUIDFromBytes(nom.getBytes(StandardCharsets.UTF_8)), nom));
        joueur.setPos(5000.5, 64.0, 5000.5);
        serveur.getPlayerList().getPlayers().add(joueur);
        monde.addFreshEntity(joueur);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(joueur));
        return joueur;
    }

    private static int executer(String commande) throws CommandSyntaxException {
        CommandSourceStack source = new CommandSourceStack(serveur, monde, Vec3.ZERO, null, 4, "Server", c -> {});
        return serveur.getCommands().getDispatcher().execute(commande, source);
    }

    @Test
    void chaqueNouveauJoueurRecoitSaPropreIle() {
        PerPlayerIslandSpawnService.setEnabled(monde, true);
        ServerPlayer premier = connecter("Berenice");
        ServerPlayer second = connecter("Corentin");
        assertTrue(IslandField.isLand(premier.getBlockX(), premier.getBlockZ()));
        assertTrue(IslandField.isLand(second.getBlockX(), second.getBlockZ()));
        assertNotEquals(IslandField.islandAt(premier.getBlockX(), premier.getBlockZ()),
                IslandField.islandAt(second.getBlockX(), second.getBlockZ()));
    }

    @Test
    void sansLaRegleAucuneIleNEstAttribuee() throws CommandSyntaxException {
        PerPlayerIslandSpawnService.setEnabled(monde, false);
        ServerPlayer joueur = connecter("Dorian");
        assertEquals(5000, joueur.getBlockX());
        assertFalse(PerPlayerIslandSpawnService.visitAssignedIsland(joueur));
        assertEquals(0, executer("fentetia ilespawn ici Dorian"));
    }

    @Test
    void deplacerPuisSuivantChangentDIleEtLaGardent() throws CommandSyntaxException {
        PerPlayerIslandSpawnService.setEnabled(monde, false);
        ServerPlayer joueur = connecter("Elouan");
        assertEquals(1, executer("fentetia ilespawn deplacer Elouan"));
        Optional<IslandField.IslandLocation> premiere = IslandField.islandAt(joueur.getBlockX(), joueur.getBlockZ());
        assertTrue(premiere.isPresent());

        assertEquals(1, executer("fentetia ilespawn suivant Elouan"));
        Optional<IslandField.IslandLocation> seconde = IslandField.islandAt(joueur.getBlockX(), joueur.getBlockZ());
        assertTrue(seconde.isPresent());
        assertNotEquals(premiere, seconde);

        // Ailleurs, « ici » ramène le joueur sur l'île qui lui est gardée.
        joueur.teleportTo(monde, 9000.5, 64.0, 9000.5, 0.0F, 0.0F);
        assertEquals(1, executer("fentetia ilespawn ici Elouan"));
        assertEquals(seconde, IslandField.islandAt(joueur.getBlockX(), joueur.getBlockZ()));
    }

    @Test
    void laBoussoleUtiliseeSurUneIleFaitSonRelevePuisViseUneAutreIle() throws CommandSyntaxException {
        PerPlayerIslandSpawnService.setEnabled(monde, false);
        ServerPlayer joueur = connecter("Firmin");
        executer("fentetia ilespawn deplacer Firmin");
        ItemStack boussole = new ItemStack(Items.COMPASS);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, boussole);
        joueur.gameMode.useItem(joueur, monde, boussole, InteractionHand.MAIN_HAND);
        // Le relevé dure de 30 s à 3 min selon l'île ; il se fait à chaque tic du joueur.
        for (int tic = 0; tic < 3600 && !boussole.has(DataComponents.LODESTONE_TRACKER); tic++) {
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(joueur));
        }
        GlobalPos cible = boussole.get(DataComponents.LODESTONE_TRACKER).target().orElseThrow();
        assertNotEquals(IslandField.islandAt(joueur.getBlockX(), joueur.getBlockZ()),
                IslandField.islandAt(cible.pos().getX(), cible.pos().getZ()));
    }
}
