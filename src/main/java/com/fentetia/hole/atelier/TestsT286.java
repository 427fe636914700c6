/*
 * Checks the mod's creative tabs by building each tab named by Onglets.noms as the menu would and
 * recording its items in order. It then verifies that every registered item of the fentetia_hole
 * namespace sits in exactly one tab, that Onglets cites only existing items, and that each tab's
 * icon is inside that tab. Further checks cover ordering: strata per tab, contiguous climbing
 * families and version chains, grouped armour sets, and metal sequences. Each result goes to
 * CommandesAtelier.verif, then every tab's contents are logged. `id` and `item` convert between
 * items and registry paths.
 */
package com.fentetia.hole.atelier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/** t286 – L'ordre du menu créatif. */
final class TestsT286 {
    private TestsT286() {}

    static void lancer(MinecraftServer s) {
        // Le menu tel qu'on l'ouvre : chaque onglet construit ses contenus.
        Map<String, List<Item>> onglets = new LinkedHashMap<>();
        String erreur = "";
        // The true argument is the permissions flag of the display parameters, so operator-only
        // entries are built as well.
        net.minecraft.world.item.CreativeModeTab.ItemDisplayParameters params =
                new net.minecraft.world.item.CreativeModeTab.ItemDisplayParameters(
                s.getWorldData().enabledFeatures(), true, s.registryAccess());
        for (String nom : com.fentetia.hole.Onglets.noms()) {
            net.minecraft.world.item.CreativeModeTab t =
                    net.minecraft.core.registries.BuiltInRegistries.CREATIVE_MODE_TAB
                    .get(com.fentetia.hole.HoleMod.id(nom));
            List<Item> l = new ArrayList<>();
            // A missing tab records an error and an empty list, so its items also show up as
            // missing below.
            if (t == null) erreur += " onglet " + nom + " absent du registre";
            else {
                // buildContents place les objets ; en cas d'échec, le contenu déclaré par Onglets.
                try {
                    t.buildContents(params);
                    for (net.minecraft.world.item.ItemStack st : t.getDisplayItems()) l.add(st.getItem());
                } catch (RuntimeException e) {
                    // On failure the exception text goes into `erreur`, which fails the first
                    // verif, and the declared contents are used so the remaining checks still run.
                    erreur += " " + nom + " : " + e; l = new ArrayList<>(com.fentetia.hole.Onglets.contenu(nom));
                }
            }
            onglets.put(nom, l);
        }
        // Chaque objet du mod dans un onglet, et dans un seul.
        Map<Item, List<String>> ou = new HashMap<>();
        // The map goes from item to the tabs listing it; an item listed twice in the same tab also
        // gets a list longer than one and counts as a duplicate.
        for (var e : onglets.entrySet()) for (Item it : e.getValue())
            ou.computeIfAbsent(it, k -> new ArrayList<>()).add(e.getKey());
        List<String> manquants = new ArrayList<>(), doublons = new ArrayList<>();
        int total = 0;
        // Only items of the fentetia_hole namespace are counted, while `places` below counts every
        // entry of every tab.
        for (Item it : net.minecraft.core.registries.BuiltInRegistries.ITEM) {
            net.minecraft.resources.ResourceLocation k =
                    net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(it);
            if (!k.getNamespace().equals("fentetia_hole")) continue;
            total++; List<String> o = ou.get(it);
            if (o == null) manquants.add(k.getPath());
            else if (o.size() > 1) doublons.add(k.getPath() + o);
        }
        int places = 0; StringBuilder tailles = new StringBuilder();
        for (var e : onglets.entrySet()) {
            places += e.getValue().size();
            // substring(5) drops a five-character prefix such as "hole_", which assumes every tab
            // name is at least that long.
            tailles.append(' ').append(e.getKey().substring(5)).append('=').append(e.getValue().size());
        }
        CommandesAtelier.verif(manquants.isEmpty() && erreur.isEmpty(), "t286 menu creatif : " + total
                + " objets du registre, " + places + " places dans " + onglets.size()
                + " onglets, manquants " + manquants.size() + " " + manquants + erreur);
        CommandesAtelier.verif(doublons.isEmpty(), "t286 menu creatif : aucun doublon entre onglets ("
                + doublons.size() + " " + doublons + ")" + tailles);
        // onglets.json ne cite que des objets existants ; chaque icône est dans son onglet.
        List<String> inexistants = new ArrayList<>();
        for (String id : com.fentetia.hole.Onglets.citees())
            if (!net.minecraft.core.registries.BuiltInRegistries.ITEM
                    .containsKey(net.minecraft.resources.ResourceLocation.parse(id))) inexistants.add(id);
        List<String> icones = new ArrayList<>();
        for (String nom : com.fentetia.hole.Onglets.noms()) {
            String ic = com.fentetia.hole.Onglets.icone(nom);
            Item it = ic == null ? Items.AIR : net.minecraft.core.registries.BuiltInRegistries.ITEM
                    .get(net.minecraft.resources.ResourceLocation.parse(ic));
            if (it == Items.AIR || !onglets.get(nom).contains(it)) icones.add(nom + "=" + ic);
        }
        CommandesAtelier.verif(inexistants.isEmpty() && icones.isEmpty(), "t286 onglets.json : aucun objet inexistant"
                + " cite (" + inexistants + "), icone de chaque onglet presente dans l'onglet ("
                + icones + ")");
        // L'ordre intérieur : strates croissantes, hors escalade.
        List<String> desordre = new ArrayList<>();
        for (var e : onglets.entrySet()) {
            if (e.getKey().equals("hole_escalade")) continue;
            // `prec` is the running maximum, so an item is flagged when it is below any earlier
            // item, not just its neighbour: strata 1, 3, 2 flags the 2 as "S2<S3". The report is
            // capped at 12 entries.
            int prec = -1;
            for (Item it : e.getValue()) {
                int st = com.fentetia.hole.Onglets.strateDe(it);
                if (st < prec && desordre.size() < 12) desordre.add(e.getKey().substring(5)
                        + ":" + id(it) + " S" + st + "<S" + prec);
                prec = Math.max(prec, st);
            }
        }
        CommandesAtelier.verif(desordre.isEmpty(), "t286 ordre : strates S0 -> S13 croissantes dans chaque onglet"
                + " (hors escalade) " + desordre);
        List<Item> esc = onglets.get("hole_escalade");
        List<String> fam = new ArrayList<>(); Map<String, Integer> derniere = new HashMap<>();
        String precF = null; int precV = -1;
        // Families must be contiguous. Meeting a family again after another one reports it as cut,
        // and within a run versions may not decrease. For example piolet, echelle_corde,
        // piolet_mycorite reports piolet cut at piolet_mycorite.
        for (int i = 0; i < esc.size(); i++) {
            Item it = esc.get(i); String f = com.fentetia.hole.Onglets.famille(it, id(it));
            int v = com.fentetia.hole.Onglets.version(it, id(it));
            if (!f.equals(precF)) {
                if (derniere.containsKey(f)) fam.add(f + " coupee a " + id(it));
                precV = -1;
            } else if (v < precV) fam.add(id(it) + " avant sa version precedente");
            derniere.put(f, i); precF = f; precV = v;
        }
        // Piolets en chaîne, échelles corde -> soie -> fil d'or, descendeurs
        // jusqu'à la keraunite.
        int ip = esc.indexOf(item("hole_piolet"));
        boolean chaine = ip >= 0 && esc.indexOf(item("hole_piolet_mycorite")) == ip + 1
                && esc.indexOf(item("hole_piolet_medullite")) == ip + 3;
        int is = esc.indexOf(item("hole_echelle_soie"));
        // `is > 0` guarantees a predecessor to read; corde must sit directly before silk and fil
        // d'or directly after.
        boolean soie = is > 0 && is + 1 < esc.size() && esc.get(is - 1) == item("hole_echelle_corde")
                && esc.get(is + 1) == item("hole_echelle_fil_or");
        int ik = esc.indexOf(item("hole_descendeur_keraunite"));
        // The base descender must sit exactly four places before the keraunite one.
        boolean desc = ik >= 4 && esc.get(ik - 4) == item("hole_descendeur");
        CommandesAtelier.verif(fam.isEmpty() && chaine && soie && desc, "t286 escalade : " + esc.size()
                + " objets, familles d'un seul tenant, versions base -> keraunite (piolet "
                + chaine + ", corde -> soie -> fil d'or " + soie + ", descendeur " + desc + ") " + fam);

        List<Item> arm = onglets.get("hole_armures");
        List<String> sets = new ArrayList<>(); int nsets = 0;
        // A helmet counts as a set only if it is an ArmorItem and its three other pieces resolve
        // to something other than AIR; the next three entries must then be chestplate, leggings
        // and boots in that order.
        for (int i = 0; i < arm.size(); i++) {
            String id = id(arm.get(i));
            if (!id.startsWith("hole_casque_") || !(arm.get(i) instanceof ArmorItem)) continue;
            String m = id.substring("hole_casque_".length());
            Item p = item("hole_plastron_" + m), j = item("hole_jambieres_" + m),
                    b = item("hole_bottes_" + m);
            if (p == Items.AIR || j == Items.AIR || b == Items.AIR) continue;
            nsets++;
            if (i + 3 >= arm.size() || arm.get(i + 1) != p || arm.get(i + 2) != j || arm.get(i + 3) != b)
                sets.add(m);
        }
        List<Item> min = onglets.get("hole_minerais");
        List<String> metaux = new ArrayList<>();
        String[] met = {"solcite", "mycorite", "rhizorite", "prismite", "pyrocite", "cryolite",
                "nimbite", "medullite", "succinite", "virescite", "keraunite"};
        // Each metal needs ore < raw < ingot < block, and its ore must come after the previous
        // metal's block, so the metals follow the listed order. A missing item's -1 index breaks
        // the chain, since the first ore must be at index 0 or later.
        int prec = -1;
        for (String m : met) {
            int a = min.indexOf(item("hole_minerai_" + m)), c = min.indexOf(item("hole_" + m + "_brute")),
                    l = min.indexOf(item("hole_lingot_" + m)), d = min.indexOf(item("hole_bloc_" + m));
            if (!(prec < a && a < c && c < l && l < d)) metaux.add(m + " " + a + "/" + c + "/" + l + "/" + d);
            prec = d;
        }
        CommandesAtelier.verif(sets.isEmpty() && nsets >= 20 && metaux.isEmpty(), "t286 ordre : " + nsets
                + " sets d'armure groupes (casque, plastron, jambieres, bottes) " + sets
                + ", 11 metaux solcite -> keraunite (minerai, brute, lingot, bloc) " + metaux);

        // Le contenu de chaque onglet, au journal.
        for (var e : onglets.entrySet()) {
            StringBuilder sb = new StringBuilder();
            // The leading "hole_" is stripped to keep the log lines short.
            for (Item it : e.getValue()) sb.append(' ').append(id(it).replaceFirst("^hole_", ""));
            com.fentetia.hole.HoleMod.LOGGER.info("[atelier] t286 onglet " + e.getKey() + " ("
                    + e.getValue().size() + ") :" + sb);
        }
    }

    /**
     * Returns only the registry path; the namespace is dropped.
     */
    static String id(Item it) {
        return net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(it).getPath();
    }

    /**
     * The path is resolved in the mod's namespace through HoleMod.id.
     */
    static Item item(String id) {
        return net.minecraft.core.registries.BuiltInRegistries.ITEM
                .get(com.fentetia.hole.HoleMod.id(id));
    }
}
