package com.fentetia.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.hole.ile.BiomesIle;
import com.fentetia.hole.ile.IleAbysse;
import com.fentetia.hole.strate1.SourceBiomesStrate1;
import com.fentetia.structure.OceanRockPeakFeature;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Le monde d'archipel démarré sur le préréglage du mod : ses chunks, l'île du Trou, les recherches de structures. */
class MondeArchipelTest {

    private static MinecraftServer serveur;
    private static ServerLevel monde;
    private static ServerPlayer joueur;
    private static final List<String> retours = new ArrayList<>();

    @BeforeAll
    static void demarrer() {
        serveur = ServeurDeTest.serveur("--level-type", "fentetia:fentetia_islands");
        monde = serveur.overworld();
        joueur = JoueurDeTest.connecter("Alix");
    }

    @Test
    void lesChunksPortentLaTerreEtLaMerDuModele() {
        assertTrue(IslandWorldType.isIslandWorld(monde));
        // Du centre de l'île la plus proche vers le large : la roche là où le modèle dit terre, l'eau là où il dit mer.
        IslandField.IslandLocation ile = IslandField.islandsNear(0, 0, 3000).get(0);
        int mer = monde.getSeaLevel();
        int terres = 0;
        int eaux = 0;
        for (int x = ile.centerX(); x <= ile.centerX() + 3 * ile.radius(); x += 3) {
            BlockState bloc = monde.getBlockState(new BlockPos(x, mer - 1, ile.centerZ()));
            if (IslandField.isLand(x, ile.centerZ())) {
                assertTrue(bloc.is(Blocks.STONE), "terre en " + x);
                terres++;
            } else if (IslandField.surfaceY(x, ile.centerZ()) < mer - 1) {
                assertTrue(bloc.is(Blocks.WATER), "mer en " + x);
                eaux++;
            }
        }
        assertTrue(terres > 0 && eaux > 0);
    }

    @Test
    void lIleDuTrouPrendSesBiomesDansLesDonnees() {
        IleAbysse ile = IleAbysse.actuelle();
        Set<ResourceKey<Biome>> vus = new HashSet<>();
        // Au centre de chaque quart de bloc de surface, le biome du monde est celui que BiomesIle y choisit.
        for (int x = ile.cx - 2000 + 2; x <= ile.cx + 2000; x += 48) {
            for (int z = ile.cz - 2000 + 2; z <= ile.cz + 2000; z += 48) {
                int y = ((int) ile.colonne(x, z).hauteur() & ~3) + 2;
                ResourceKey<Biome> cle = BiomesIle.cle(ile, x, y, z);
                if (cle != null && cle.location().getNamespace().equals("fentetia_hole")) {
                    assertTrue(monde.getBiome(new BlockPos(x, y, z)).is(cle), cle + " en " + x + " " + z);
                    vus.add(cle);
                }
            }
        }
        assertTrue(vus.size() >= 5, vus.toString());
    }

    @Test
    void lesBiomesDesStratesSontLusDansLeursFichiersEtRestentHorsDesIles() {
        // Les 14 strates sont chargées, chacune avec son biome de données, tagué sous terre.
        TagKey<Biome> sousTerre = TagKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("c", "is_underground"));
        Set<Holder<Biome>> biomes = new HashSet<>();
        int strates = 0;
        for (ServerLevel niveau : serveur.getAllLevels()) {
            if (niveau.dimension().location().getNamespace().equals("fentetia_hole")) {
                strates++;
                niveau.getChunkSource().getGenerator().getBiomeSource().possibleBiomes().stream().filter(b -> b.is(sousTerre)).forEach(biomes::add);
            }
        }
        assertEquals(14, strates);
        assertEquals(14, biomes.size(), biomes.toString());
        // Aucune île de l'archipel ne prend un biome de strate.
        assertTrue(monde.getChunkSource().getGenerator().getBiomeSource().possibleBiomes().stream().noneMatch(b -> b.is(sousTerre)));
        // Un biome du mod sans fichier est refusé, comme le jeu refuse la dimension qui le nomme.
        assertThrows(RuntimeException.class, () -> SourceBiomesStrate1.CODEC.codec().parse(JsonOps.INSTANCE, JsonParser.parseString(
                "{\"caverne\": \"fentetia_hole:strate15_absente\", \"bande\": \"fentetia_hole:hole_paroi\", \"y_bande\": 292}")).getOrThrow());
    }

    private static int executerCommeJoueur(String commande) throws CommandSyntaxException {
        CommandSourceStack source = new CommandSourceStack(serveur, joueur.serverLevel(), joueur.position(), joueur, 4,
                "Alix", c -> retours.add(c.getString()));
        return serveur.getCommands().getDispatcher().execute(commande, source);
    }

    @Test
    void lEpaveEtLesStructuresMarinesYAmenentLeJoueur() throws CommandSyntaxException {
        for (String branche : List.of("epave", "rocher", "fosse", "trou_bleu", "mont_sous_marin", "crete_basalte", "saumure")) {
            joueur.teleportTo(monde, 0.5, 64.0, 0.5, 0.0F, 0.0F);
            assertEquals(1, executerCommeJoueur("fentetia " + branche), branche);
            // Le rapport nomme la colonne où le joueur a été amené.
            String rapport = retours.get(retours.size() - 1);
            assertTrue(rapport.contains("(" + joueur.getBlockX() + ", " + joueur.getBlockZ() + ")"), rapport);
        }
        // Les structures marines le posent juste au-dessus de la mer.
        assertEquals(monde.getSeaLevel() + 1, joueur.getY());
    }

    @Test
    void depuisSonIleLesStructuresMarinesRepondentEnMer() throws CommandSyntaxException {
        // D'île en île : de chacune, la réponse est une colonne océanique, jamais la terre de l'île.
        for (int i = 0; i < 6; i++) {
            assertEquals(1, executerCommeJoueur("fentetia ilespawn suivant"));
            BlockPos ile = joueur.blockPosition();
            for (String branche : List.of("crete_basalte", "rocher", "mont_sous_marin")) {
                joueur.teleportTo(monde, ile.getX() + 0.5, ile.getY(), ile.getZ() + 0.5, 0.0F, 0.0F);
                assertEquals(1, executerCommeJoueur("fentetia " + branche), branche);
                assertTrue(OceanRockPeakFeature.isOceanColumn(monde.getBiome(joueur.blockPosition().below())), branche + " " + joueur.blockPosition());
            }
            joueur.teleportTo(monde, ile.getX() + 0.5, ile.getY(), ile.getZ() + 0.5, 0.0F, 0.0F);
        }
    }

    @Test
    void auDessusDeLaFosseLeJoueurCouleSansSeBlesser() throws CommandSyntaxException {
        // Une faction choisie lève la protection du joueur sans faction.
        assertEquals(1, executerCommeJoueur("fentetia Alix frontalier"));
        joueur.teleportTo(monde, 0.5, 64.0, 0.5, 0.0F, 0.0F);
        assertEquals(1, executerCommeJoueur("fentetia fosse"));
        // L'eau remet la chute à zéro : au fond, pas de dégâts de chute.
        for (int tic = 0; tic < 100; tic++) Main.tick(serveur);
        assertTrue(joueur.isAlive());
        assertEquals(joueur.getMaxHealth(), joueur.getHealth());
    }
}
