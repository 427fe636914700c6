package com.fentetia.hole.atelier;

import com.fentetia.hole.Onglets;
import com.fentetia.hole.escalade.Escalade;
import com.fentetia.hole.escalade.Grimpe;
import com.fentetia.hole.succes.Succes;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Epreuves du lot 285 (escalade) : piolets, piolets techniques, crampons, chaussons,
 * sacs a magnesie, griffes, prises, echelles de corde et de bambou, perches ; leurs donnees,
 * leurs usures et les dix progres de grimpe en S0.
 */
final class TestsT285 {
    private TestsT285() {
    }

    /** Les progres du lot, un par famille (l'echelle de bambou donne le pont). */
    static final List<String> PROGRES = List.of("piolet", "piolets_techniques", "crampons", "chaussons",
            "magnesie", "griffes", "prises", "echelle_corde", "pont_bambou", "perche");

    static void lancer(MinecraftServer s) {
        // Every item needs its name in both language files, an icon, and a place in the escalade
        // tab. Absent keys and files are collected in manque.
        String fr = TestsT284.res("assets/fentetia_hole/lang/fr_fr.json");
        String en = TestsT284.res("assets/fentetia_hole/lang/en_us.json");
        List<String> manque = new ArrayList<>();
        int n = 0, onglet = 0;
        for (Item i : tous()) {
            String id = BuiltInRegistries.ITEM.getKey(i).getPath();
            n++;
            String k = "item.fentetia_hole." + id;
            if (fr == null || en == null || !fr.contains("\"" + k + "\"") || !en.contains("\"" + k + "\"")) {
                manque.add(k);
            }
            if (TestsT284.res("assets/fentetia_hole/textures/item/" + id + ".png") == null) {
                manque.add("icone " + id);
            }
            onglet += Onglets.onglet(i, id).equals("hole_escalade") ? 1 : 0;
        }
        // Usures : rang 0 a la durabilite de base, les rangs suivants celle que leur bonus donne.
        boolean dur = true;
        for (int r = 0; r < Grimpe.PIOLETS.size(); r++)
            dur &= usure(Grimpe.PIOLETS.get(r)) == Escalade.durabilite(Grimpe.D_PIOLET, Grimpe.S_PIOLET[r]);
        for (int r = 0; r < Grimpe.TECHS.size(); r++)
            dur &= usure(Grimpe.TECHS.get(r)) == Escalade.durabilite(Grimpe.D_TECH, Grimpe.S_TECH[r]);
        for (int r = 0; r < Grimpe.CHAUSSONS.size(); r++)
            dur &= usure(Grimpe.CHAUSSONS.get(r)) == Escalade.durabilite(Grimpe.D_CHAUSSONS, Grimpe.S_CHAUSSONS[r]);
        for (int r = 0; r < Grimpe.GRIFFES.size(); r++)
            dur &= usure(Grimpe.GRIFFES.get(r)) == Escalade.durabilite(Grimpe.D_GRIFFES, Grimpe.S_GRIFFES[r]);
        for (int r = 0; r < Grimpe.PERCHES.size(); r++)
            dur &= usure(Grimpe.PERCHES.get(r)) == Escalade.durabilite(Grimpe.D_PERCHE, Grimpe.S_PERCHE[r]);
        for (int r = 0; r < Grimpe.SACS.size(); r++)
            dur &= usure(Grimpe.SACS.get(r)) == Grimpe.SAC_CHARGES[r];
        // dix progres du lot, presents et connus de Succes
        int pr = 0;
        for (String a : PROGRES) {
            pr += s.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("fentetia_hole",
                    "hole/s0/" + a)) != null && Succes.CONNUS.contains(a) ? 1 : 0;
        }
        CommandesAtelier.verif(n == 36 && manque.isEmpty() && onglet == n && dur && pr == PROGRES.size(),
                String.format(Locale.ROOT, "t285 escalade lot D : %d objets (4 piolets, 5 piolets techniques, "
                                + "4 crampons, 4 chaussons, 4 sacs, 4 griffes, 3 prises, 2 echelles de corde, "
                                + "3 echelles de bambou, 3 perches), textes/icones %s, onglet escalade %d/%d, "
                                + "usures %s, progres %d/%d",
                        n, manque.isEmpty() ? "ok" : manque.toString(), onglet, n, dur, pr, PROGRES.size()));
    }

    static int usure(DeferredItem<? extends Item> d) {
        return new ItemStack(d.get()).getMaxDamage();
    }

    /** Les objets du lot, famille par famille. */
    static List<Item> tous() {
        List<Item> l = new ArrayList<>();
        for (List<? extends DeferredItem<? extends Item>> g : List.of(Grimpe.PIOLETS, Grimpe.TECHS, Grimpe.CRAMPONS,
                Grimpe.CHAUSSONS, Grimpe.SACS, Grimpe.GRIFFES, Grimpe.PRISES_O, Grimpe.ECHELLES, Grimpe.BAMBOUS,
                Grimpe.PERCHES)) {
            for (DeferredItem<? extends Item> d : g) l.add(d.get());
        }
        return l;
    }
}
