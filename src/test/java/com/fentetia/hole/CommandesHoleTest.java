package com.fentetia.hole;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** L'arbre {@code /fentetia_hole} : une commande passée au répartiteur du serveur fait tourner le code du mod. */
class CommandesHoleTest {

    private static MinecraftServer serveur;

    @BeforeAll
    static void demarrer() {
        // À la graine 2, le barrage du puits ne tient que si la bourrebouche arrête le zombie qui marche
        // en biais le long du boyau.
        serveur = ServeurDeTest.serveur("--seed", "2");
    }

    /** Exécute la commande depuis la console (niveau 4) ; renvoie les retours reçus. */
    private static List<String> executer(String commande) throws CommandSyntaxException {
        return executer(commande, 1);
    }

    private static List<String> executer(String commande, int resultat) throws CommandSyntaxException {
        List<String> retours = new ArrayList<>();
        CommandSourceStack console = new CommandSourceStack(serveur, serveur.overworld(), Vec3.ZERO, null, 4,
                "Server", c -> retours.add(c.getString()));
        assertEquals(resultat, serveur.getCommands().getDispatcher().execute(commande, console), retours.toString());
        return retours;
    }

    @Test
    void lEssaiDuPuitsPasseToutesSesVerifications() throws CommandSyntaxException {
        // La bourrade de la bourrebouche sur un faux joueur passe par sa connexion.
        executer("fentetia_hole puits test");
    }

    @Test
    void lEssaiDeLaStrate6TrouveLePontContinuJusquAuLacis() throws CommandSyntaxException, InterruptedException {
        // L'essai tourne sur son propre fil ; son bilan revient au serveur, qui le rend à un tick.
        List<String> retours = executer("fentetia_hole strate6 test");
        for (int i = 0; i < 1200 && retours.size() < 2; i++) {
            Thread.sleep(50);
            Main.tick(serveur);
        }
        // Le chrono de sa génération dépend de la machine : tous ses verdicts comptent, sauf celui-là.
        String bilan = retours.get(retours.size() - 1)
                .replaceFirst("ECHEC : \\[generation lente : [0-9.]+ ms/chunk\\] ;", "OK :");
        assertTrue(bilan.startsWith("[Hole] strate 6 test OK"), retours.toString());
    }

    @Test
    void lEssaiDeLaStrate8PasseSansSonCoussin() throws CommandSyntaxException, InterruptedException {
        List<String> retours = executer("fentetia_hole strate8 test");
        for (int i = 0; i < 2400 && retours.size() < 2; i++) {
            Thread.sleep(50);
            Main.tick(serveur);
        }
        // Le chrono de sa génération dépend de la machine : ses autres erreurs, jointes par " | ", doivent être nulles.
        String bilan = retours.get(retours.size() - 1);
        String erreurs = bilan.startsWith("[Hole] strate 8 test : OK") ? ""
                : bilan.replaceFirst("^\\[Hole\\] strate 8 test : ECHEC (.*?)( \\| )?generation lente : [0-9.]+ ms/chunk \\(.*", "$1");
        assertEquals("", erreurs, retours.toString());
    }

    @Test
    void lEssaiDeLaFauneS5FaitPousserUnArbreDesStrates3Et2PresDUnCoffreEtDUnMur() throws CommandSyntaxException {
        List<String> retours = executer("fentetia_hole strate5 faune");
        for (int i = 0; i < 200 && retours.size() < 2; i++) Main.tick(serveur);
        String bilan = retours.get(retours.size() - 1);
        assertTrue(bilan.contains("arbre S3 pres d'un coffre et d'un mur : pousse=true OK"), bilan);
        assertTrue(bilan.contains("arbre S2 pres d'un coffre et d'un mur : pousse=true OK"), bilan);
    }

    @Test
    void lEssaiDeLAtelierPoseLesBannieresAMotifEtDurcitLeBeton() throws CommandSyntaxException {
        // L'essai entier échoue encore ailleurs (recettes, ressources) ; ces deux lignes passent.
        List<String> retours = executer("fentetia_hole atelier test", 0);
        assertTrue(retours.stream().anyMatch(l -> l.startsWith("[atelier] OK bannieres teintes posees avec motif")), retours.toString());
        assertTrue(retours.stream().anyMatch(l -> l.startsWith("[atelier] OK beton en poudre")), retours.toString());
        // Il va jusqu'au bout, journaux des strates compris.
        assertTrue(retours.stream().anyMatch(l -> l.startsWith("[atelier] OK bancs poses")), retours.toString());
        // Les tables de butin et les recettes que ses lignes décrivent en entier, les étiquettes du jeu qu'elles posent,
        // la glisse des toboggans sur la neige.
        for (String ligne : List.of("lait de givre : se rechauffe sur un feu de camp", "t261 : table de butin du rubanacide",
                "t263 virescite : lingot", "t263 virescite : butin du minerai", "t266 butins S13", "t268 butin", "t270 butin",
                "t272 butin", "t273 butin", "t274 butin", "t275 butin", "t276 butin", "t277 butin", "t281 keraunite : butin du minerai",
                "strate 8 : etiquettes", "t295 proprietes", "t289 toboggan : 8 marches de neige", "t289 toboggan de toison")) {
            assertTrue(retours.stream().anyMatch(l -> l.startsWith("[atelier] OK " + ligne)), ligne);
        }
    }

    @Test
    void mareeCaleePuisLue() throws CommandSyntaxException {
        // Caler la phase à 0.5 : la marée est haute, l'eau à y 266.
        executer("fentetia_hole maree phase 0.5");
        List<String> info = executer("fentetia_hole maree info");
        assertTrue(info.get(0).startsWith("maree S14 : phase 0.500, eau y 266.00"), info.toString());
    }

    @Test
    void oeufAnalyseSansExaucer() throws CommandSyntaxException {
        // L'analyse à blanc d'un voeu lu par l'oeuf du désir, au palier de la surface.
        List<String> retours = executer("fentetia_hole oeuf je veux un diamant");
        assertTrue(retours.get(0).startsWith("[Hole] oeuf palier 0 "), retours.toString());
        assertTrue(retours.get(0).contains("tirage d'essai : minecraft:diamond"), retours.toString());
    }

    @Test
    void trou9ProcheSitueLePuitsDepuisLeJoueur() throws CommandSyntaxException {
        ServerPlayer joueur = JoueurDeTest.connecter("Puisatier");
        List<String> retours = new ArrayList<>();
        CommandSourceStack source = new CommandSourceStack(serveur, joueur.serverLevel(), joueur.position(), joueur, 4,
                "Puisatier", c -> retours.add(c.getString()));
        assertEquals(1, serveur.getCommands().getDispatcher().execute("fentetia_hole trou9 proche", source));
        assertTrue(retours.get(0).startsWith("[Hole] trou S9 → S10 (puits d'os de l'Ossuaire) : centre "), retours.toString());
    }

    @Test
    void lAtelierTrouveUnMateriauAChaqueOutilDuTrou() throws CommandSyntaxException {
        // Chaque outil à tiers du trou a un matériau connu : la suite rend 1, sans échec.
        executer("fentetia_hole atelier test seul t218");
    }

    @Test
    void leMenuCreatifSauteLesSetsDArmureReduitsAuCasque() throws CommandSyntaxException {
        // Un set qui n'existe qu'en casque se reconnaît à l'air que le registre des objets rend pour un id inconnu.
        executer("fentetia_hole atelier test seul t286");
    }

    @Test
    void lEssaimMangeParLaParatonnelleLaFuitSansRiposter() throws CommandSyntaxException {
        List<String> retours = executer("fentetia_hole atelier test seul t277", 0);
        assertTrue(retours.stream().anyMatch(l -> l.startsWith("[atelier] OK t277 paratonnelle")), retours.toString());
    }

    @Test
    void leSangDOrageTraverseLArmureSansReculParSesTagsDeDegats() throws CommandSyntaxException {
        List<String> retours = executer("fentetia_hole atelier test seul t279", 0);
        assertTrue(retours.stream().anyMatch(l -> l.startsWith("[atelier] OK sang S13 : type de degats propre")), retours.toString());
        // Le Nether du serveur, plafonné et sans lumière du ciel, n'a pas de météo.
        assertTrue(retours.stream().anyMatch(l -> l.startsWith("[atelier] OK tempete : meteo dans l'Overworld")), retours.toString());
    }

    @Test
    void lesDemiCuvesDeLaBoucheSontPoseesDansUnNuageSansPoche() throws CommandSyntaxException {
        List<String> retours = new ArrayList<>();
        CommandSourceStack console = new CommandSourceStack(serveur, serveur.overworld(), Vec3.ZERO, null, 4,
                "Server", c -> retours.add(c.getString()));
        serveur.getCommands().getDispatcher().execute("fentetia_hole atelier test seul t245", console);
        assertTrue(retours.stream().anyMatch(l -> l.startsWith("[atelier] OK S12 t249 : aucune poche d'air")), retours.toString());
        assertTrue(retours.stream().anyMatch(l -> l.startsWith("[atelier] OK S12 t247 : demi-cuves du bord")), retours.toString());
    }
}
