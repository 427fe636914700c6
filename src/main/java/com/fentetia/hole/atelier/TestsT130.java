/*
 * Checks, from the registries and the packaged resources, that every hat item's model sits
 * sensibly on the head and that the creative tabs hold each mod item exactly once, with sample
 * items and the braisier wood set in their expected tab and order. The two groups share no state
 * and report through CommandesAtelier.verif.
 */
package com.fentetia.hole.atelier;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.Onglets;
import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.succes.Succes;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Les modèles des chapeaux (pose sur la tête) et le rangement des objets dans
 * les onglets, lus dans les ressources embarquées.
 */
final class TestsT130 {

    private TestsT130() {
    }

    static void lancer(MinecraftServer s) {
        chapeaux();
        onglets();
    }

    /** Les 44 chapeaux : display.head avec une hauteur et une échelle raisonnables. */
    private static void chapeaux() {
        int n = 0;
        int ok = 0;
        StringBuilder mauvais = new StringBuilder();
        // Walks the whole item registry and keeps only Succes.Chapeau instances, so n counts the
        // hats found, expected to be 44.
        for (Item it : BuiltInRegistries.ITEM) {
            if (!(it instanceof Succes.Chapeau)) continue;
            n++;
            String id = BuiltInRegistries.ITEM.getKey(it).getPath();
            // A missing model gives a null stream, so the reader constructor throws and the hat is
            // listed with (!); a model lacking display.head fails the same way.
            try (InputStream in = TestsT130.class.getResourceAsStream(
                    "/assets/fentetia_hole/models/item/" + id + ".json")) {
                JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject();
                JsonObject h = o.getAsJsonObject("display").getAsJsonObject("head");
                // translation [0,y,0] : y entre -9 et 16 ; scale dans ]0,5..1]
                float y = h.getAsJsonArray("translation").get(1).getAsFloat();
                float sc = h.getAsJsonArray("scale").get(0).getAsFloat();
                // Both height bounds are exclusive, the scale's lower bound too: y = 0 with scale
                // 0.625 passes, scale 0.5 or y = 16 fails. Only the y of translation and the first
                // scale value are read.
                if (y > -9 && y < 16 && sc > 0.5f && sc <= 1f) ok++;
                else mauvais.append(' ').append(id);
            } catch (Exception e) {
                mauvais.append(' ').append(id).append("(!)");
            }
        }
        CommandesAtelier.verif(n == 44 && ok == n,
                "chapeaux : " + ok + "/" + n + " modeles avec display.head (pose sur la tete)"
                        + mauvais);
    }

    /** Onglets : tout objet du mod dans un onglet, une fois ; les temoins ranges
     *  a leur place ; 44 chapeaux ; le jeu du braisier groupe et ordonne dans
     *  l'onglet bois, le moussier avant lui. */
    private static void onglets() {
        // Maps each item to the first tab that lists it; put returns the earlier tab when the item
        // comes again, counted as a duplicate even within one tab.
        Map<Item, String> vu = new HashMap<>();
        int doublons = 0;
        StringBuilder tailles = new StringBuilder();
        for (String nom : Onglets.noms()) {
            List<Item> l = Onglets.contenu(nom);
            // Tab names are expected to start with hole_, which is cut off in the size summary.
            tailles.append(' ').append(nom.substring("hole_".length())).append('=').append(l.size());
            for (Item it : l) if (vu.put(it, nom) != null) doublons++;
        }
        int manquants = 0;
        String exemple = "";
        for (DeferredHolder<Item, ? extends Item> holder : FentetiaHole.OBJETS.getEntries()) {
            if (!vu.containsKey(holder.get())) {
                manquants++;
                // Every missing item is counted, but only the last one's path is kept as an
                // example.
                exemple = holder.getId().getPath();
            }
        }
        CommandesAtelier.verif(manquants == 0 && doublons == 0,
                "onglets : " + vu.size() + " objets, chacun dans un seul onglet (manquants "
                        + manquants + " " + exemple + ", doublons " + doublons + ")"
                        + tailles);

        // Les temoins : des objets dont l'onglet attendu est connu.
        String[][] attendus = {
                {"hole_braisier_log", "hole_bois"},
                {"hole_laine_braise", "hole_couleurs"},
                {"hole_casque_rodeur", "hole_armures"},
                {"hole_chapeau_explorateur", "hole_chapeaux"},
                {"hole_grimpinette_spawn_egg", "hole_faune"},
                {"hole_gants_escalade", "hole_escalade"},
                {"hole_pierre_faille", "hole_bois"},
        };
        int bons = 0;
        StringBuilder faux = new StringBuilder();
        for (String[] ligne : attendus) {
            Item it = BuiltInRegistries.ITEM.get(HoleMod.id(ligne[0]));
            // An item in no tab gives null, which never equals the expected name and shows as
            // ->null.
            if (ligne[1].equals(vu.get(it))) bons++;
            else faux.append(' ').append(ligne[0]).append("->").append(vu.get(it));
        }
        CommandesAtelier.verif(bons == attendus.length,
                "onglets : objets temoins bien ranges" + faux);

        int nbChapeaux = Onglets.contenu("hole_chapeaux").size();
        CommandesAtelier.verif(nbChapeaux == 44,
                "onglet chapeaux : les 44 chapeaux de succes (" + nbChapeaux + ")");

        // Le jeu du braisier : dans l'ordre de la buche au panneau, apres le moussier.
        List<Item> bois = Onglets.contenu("hole_bois");
        String[] ordre = {"log", "planks", "stairs", "slab", "fence", "fence_gate",
                "door", "trapdoor", "button", "pressure_plate", "sign"};
        int prec = -1;
        boolean croissant = true;
        for (String suffixe : ordre) {
            int position = bois.indexOf(BuiltInRegistries.ITEM.get(HoleMod.id("hole_braisier_" + suffixe)));
            // Starting from -1, a missing first piece (index -1) already fails, and each later
            // piece must sit strictly after the previous one, so any absent or misplaced piece
            // clears croissant.
            croissant &= position > prec;
            prec = position;
        }
        int positionMoussier = bois.indexOf(BuiltInRegistries.ITEM.get(HoleMod.id("hole_moussier_log")));
        int positionBraisier = bois.indexOf(BuiltInRegistries.ITEM.get(HoleMod.id("hole_braisier_log")));
        // The moussier log must be present in the wood tab and ahead of the braisier log.
        CommandesAtelier.verif(croissant && positionMoussier >= 0 && positionMoussier < positionBraisier,
                "onglet bois : jeu du braisier groupe et ordonne (buche..panneau), S0 avant S7");
    }
}
