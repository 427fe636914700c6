/*
 * Checks that every journal of strata 1 to 10 whose first Jour 1 page sits in a deep place is
 * framed. Framing comes either from a framing word on or before that page, or from naming a higher
 * stratum's place earlier. The file also self-tests cadre on four fixed cases. It then counts
 * titles from strata 1 to 13 for uniqueness, and checks that every title in REFERENCES, and every
 * GROUPES entry after the first, exists among them or the two standalone journals. Results go to
 * CommandesAtelier.verif.
 */
package com.fentetia.hole.atelier;

import com.fentetia.hole.journal.HistoiresJournaux;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.server.MinecraftServer;

/** Verifications t210 : la mise en cadre, les titres. */
final class TestsT210 {

    /** Page qui commence par « Jour 1 ». */
    private static final Pattern JOUR1 = Pattern.compile("^\\W*Jour 1\\b");
    /**
     * Framing words are matched case-insensitively anywhere in the pages up to and including the
     * Jour 1 page.
     */
    private static final Pattern CADRE = Pattern.compile(
            "(?i)arrach|manqu|début|resté|depuis|illisible|taché|recopi|suite|tome|commenc|parties|collée|déchir|d'avant|plus haut|souviens");
    /**
     * PROFOND and SURFACE are case-sensitive and are tested only on the first 60 characters of the
     * Jour 1 page.
     */
    private static final Pattern PROFOND = Pattern.compile(
            "Puits|Plaine|Champignonni|Lacis|Cristalli|Fournaise|Glaci|glace|quai|fond|Cité|Ossuaire|en bas");
    private static final Pattern SURFACE = Pattern.compile("Forêt|surface|bord|île");
    /** Lieux des strates, de la surface vers le bas ; les strate - 1 premiers cadrent un Jour 1 profond. */
    private static final String[] HAUT = {
            "Forêt|bord|surface", "Puits", "Plaine", "Champignon",
            "Lacis", "Cristalli", "Fournaise", "Glaci"};

    private TestsT210() { }

    /** Vrai si le premier Jour 1 d'un carnet profond est cadre par ce qui le precede. */
    static boolean cadre(int strate, List<String> pages) {
        // Strata below 2 always pass, as does any journal with no page starting with Jour 1.
        if (strate < 2) {
            return true;
        }
        int i = -1;
        for (int k = 0; k < pages.size(); k++) {
            // The \b keeps Jour 12 from matching, and leading non-word characters such as a quote
            // or bracket are allowed.
            if (JOUR1.matcher(pages.get(k)).find()) {
                i = k;
                break;
            }
        }
        if (i < 0) {
            return true;
        }
        String tete = pages.get(i).substring(0, Math.min(60, pages.get(i).length()));
        // A Jour 1 that names no deep place, or that names a surface one, needs no framing; e.g.
        // Jour 1 en Forêt renversée. passes here.
        if (!PROFOND.matcher(tete).find() || SURFACE.matcher(tete).find()) {
            return true;
        }
        // The joined range includes the Jour 1 page itself, so a page [les premières pages
        // manquent] placed before it frames the journal through manqu.
        if (CADRE.matcher(String.join(" ", pages.subList(0, i + 1))).find()) {
            return true;
        }
        // Here the Jour 1 page is excluded; for stratum 6 only HAUT[0] to HAUT[4] are tried, which
        // are the places above that stratum.
        String avant = String.join(" ", pages.subList(0, i));
        for (int u = 0; u < Math.min(strate - 1, HAUT.length); u++) {
            if (Pattern.compile(HAUT[u]).matcher(avant).find()) {
                return true;
            }
        }
        return false;
    }

    static void lancer(MinecraftServer s) {
        // tout premier Jour 1 au fond est cadre
        boolean ok = true;
        String rate = "";
        Set<String> titres = new HashSet<>();
        int n = 0;
        for (int st = 1; st <= 10; st++) {
            for (var h : HistoiresJournaux.de(st)) {
                n++;
                titres.add(h.titre());
                if (!cadre(st, h.pages())) {
                    ok = false;
                    rate = h.titre();
                }
            }
        }
        // cas temoins : un Jour 1 profond nu echoue, un carnet cadre passe
        boolean neg = !cadre(6, List.of("Toto, voyageur.", "Jour 1 en Cristallière. Des cristaux."))
                && !cadre(3, List.of("Jour 1 en Plaine. De l'herbe."));
        // In the negative cases, Toto, voyageur. holds no framing word and no HAUT place, so the
        // Cristallière Jour 1 fails; the positive cases pass through manqu and through the surface
        // word Forêt.
        boolean pos = cadre(6, List.of("[les premières pages manquent]", "Jour 1 en Cristallière."))
                && cadre(6, List.of("Jour 1 en Forêt renversée."));
        CommandesAtelier.verif(ok && neg && pos, "journaux : tout premier Jour 1 profond est cadre (" + n + " carnets)"
                + (ok ? "" : ", rate : " + rate));
        // Strata 11 to 13 add to the title count and the title set but are not checked for
        // framing.
        for (int st = 11; st <= 13; st++) {
            for (var h : HistoiresJournaux.de(st)) {
                n++;
                titres.add(h.titre());
            }
        }
        // A duplicate title anywhere in strata 1 to 13 leaves the set smaller than n.
        boolean uniques = titres.size() == n;
        // These two titles are added after the uniqueness test, so they serve only as reference
        // targets.
        titres.add(HistoiresJournaux.REVENANT.titre());
        titres.add(HistoiresJournaux.KOSAONA.titre());
        boolean refs = true;
        String manque = "";
        for (String[] r : HistoiresJournaux.REFERENCES) {
            for (String t : r) {
                if (!titres.contains(t)) {
                    refs = false;
                    manque = t;
                }
            }
        }
        for (List<String> g : HistoiresJournaux.GROUPES) {
            // The first entry of each group is skipped; only the titles after it must exist.
            for (String t : g.subList(1, g.size())) {
                if (!titres.contains(t)) {
                    refs = false;
                    manque = t;
                }
            }
        }
        // manque shows only the last missing title found.
        CommandesAtelier.verif(uniques && refs, "journaux : titres uniques, tout titre de REFERENCES et GROUPES existe"
                + (refs ? "" : ", manque : " + manque));
    }
}
