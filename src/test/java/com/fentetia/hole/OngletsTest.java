package com.fentetia.hole;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.flag.FeatureFlagSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Les onglets créatifs lus dans {@code assets/fentetia_hole/onglets.json}. */
class OngletsTest {

    @BeforeAll
    static void demarrer() {
        ServeurDeTest.serveur();
    }

    @Test
    void chaqueObjetDuTrouEstDansUnSeulOnglet() {
        // Les onglets du json sont enregistrés ; chacun montre son contenu, et chaque objet du Trou
        // se trouve dans exactement un onglet.
        Map<Item, String> ou = new HashMap<>();
        for (String nom : Onglets.noms()) {
            CreativeModeTab onglet = BuiltInRegistries.CREATIVE_MODE_TAB.get(
                    ResourceLocation.fromNamespaceAndPath(HoleMod.NS, nom));
            assertNotNull(onglet, nom);
            onglet.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlagSet.of(), false, RegistryAccess.ALL));
            assertFalse(onglet.getDisplayItems().isEmpty(), nom);
            for (ItemStack s : onglet.getDisplayItems()) {
                String avant = ou.put(s.getItem(), nom);
                assertTrue(avant == null, s.getItem() + " dans " + avant + " et " + nom);
            }
        }
        assertEquals(FentetiaHole.OBJETS.getEntries().size(), ou.size());
        assertEquals("hole_couleurs", ou.get(BuiltInRegistries.ITEM.get(
                ResourceLocation.fromNamespaceAndPath(HoleMod.NS, "hole_laine_rosace"))));
        assertEquals("hole_minerais", ou.get(BuiltInRegistries.ITEM.get(
                ResourceLocation.fromNamespaceAndPath(HoleMod.NS, "hole_lingot_keraunite"))));
        // Les feuilles du mod, dans minecraft:leaves, vont à la flore.
        for (String f : new String[] {"moussier_leaves", "aiguilles_falaise", "cendrier_leaves", "braisier_leaves", "buvelave_leaves"})
            assertEquals("hole_flore", ou.get(BuiltInRegistries.ITEM.get(
                    ResourceLocation.fromNamespaceAndPath(HoleMod.NS, "hole_" + f))), f);
    }

    @Test
    void laStrateEtLeJeuDUnObjet() {
        // Le suffixe _sN donne la strate, de 0 à 14 ; sinon le premier jeton appris ; sinon inconnue.
        assertEquals(12, Onglets.strate("lame_s12", Map.of("lame", 3)));
        assertEquals(3, Onglets.strate("lame_s15", Map.of("lame", 3)));
        assertEquals(Onglets.INCONNUE, Onglets.strate("lame_s05", Map.of()));
        // Le rang le plus long l'emporte, en suffixe ou en préfixe ; stripped_ se replie dans le rang.
        assertArrayEquals(new String[] {"braisier", "fence_gate"}, Onglets.jeu("hole_braisier_fence_gate"));
        assertArrayEquals(new String[] {"rosace", "beton_poudre"}, Onglets.jeu("hole_beton_poudre_rosace"));
        assertArrayEquals(new String[] {"braisier", "stripped_log"}, Onglets.jeu("hole_stripped_braisier_log"));
        assertArrayEquals(new String[] {"galet", ""}, Onglets.jeu("hole_galet"));
    }
}
