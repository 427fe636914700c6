/*
 * Checks every mob effect registered in the fentetia_hole namespace for a bundled PNG icon that is
 * square and 16 to 18 pixels wide. It also requires at least 14 such effects, plus the
 * hole_ossature effect and its texture. It then scans the stratum-10 journals for the day
 * numbering of their pages. Icons are read from the classpath and only their PNG header is parsed;
 * journal pages are matched with JOUR, and both journal checks share one variable that holds the
 * last offending title.
 */
package com.fentetia.hole.atelier;

import com.fentetia.hole.journal.HistoiresJournaux;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

/** Verifications t207 : icones d'effets, icone Ossature, carnets S10. */
final class TestsT207 {

    /** Debut de page « Jour N », eventuellement precede d'une mention entre crochets. */
    private static final Pattern JOUR = Pattern.compile(
            "^(?:\\[[^\\]]*\\] )?Jour (\\d+)");

    private TestsT207() { }

    static void lancer(MinecraftServer s) {
        // toute icone d'effet a sa texture, au format Minecraft (petit et carre)
        List<String> manquantes = new ArrayList<>();
        // Collects icons of the wrong size, each as its path plus width x height.
        List<String> taille = new ArrayList<>();
        int n = 0;
        // Only effects in the fentetia_hole namespace are checked and counted.
        for (ResourceLocation id : BuiltInRegistries.MOB_EFFECT.keySet()) {
            if (!id.getNamespace().equals("fentetia_hole")) {
                continue;
            }
            n++;
            // The leading slash makes getResourceAsStream resolve from the classpath root rather
            // than from this class's package.
            var chemin = "/assets/" + id.getNamespace() + "/textures/mob_effect/" + id.getPath() + ".png";
            try (InputStream in = TestsT207.class.getResourceAsStream(chemin)) {
                if (in == null) {
                    manquantes.add(id.getPath());
                    continue;
                }
                // largeur et hauteur lues dans l'en-tete IHDR du PNG
                byte[] b = in.readNBytes(24);
                // E.g. bytes 00 00 00 10 give a width of 16.
                int w = (b[16] & 255) << 24 | (b[17] & 255) << 16 | (b[18] & 255) << 8 | (b[19] & 255);
                int h = (b[20] & 255) << 24 | (b[21] & 255) << 16 | (b[22] & 255) << 8 | (b[23] & 255);
                // Accepts only 16x16, 17x17 or 18x18.
                if (w < 16 || w > 18 || h != w) {
                    taille.add(id.getPath() + " " + w + "x" + h);
                }
            } catch (Exception io) {
                manquantes.add(id.getPath());
            }
        }
        // Passes only with at least 14 mod effects and none lacking a texture.
        CommandesAtelier.verif(n >= 14 && manquantes.isEmpty(), "icones d'effets : " + n + " effets, texture mob_effect pour chacun"
                + (manquantes.isEmpty() ? "" : " (manque : " + manquantes + ")"));
        CommandesAtelier.verif(taille.isEmpty(), "icones d'effets : format 16 a 18 px carre"
                + (taille.isEmpty() ? "" : " " + taille));
        // l'effet Ossature (voeu du palier 10) existe et a sa texture
        CommandesAtelier.verif(BuiltInRegistries.MOB_EFFECT.containsKey(
                ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_ossature"))
                && TestsT207.class.getResource("/assets/fentetia_hole/textures/mob_effect/hole_ossature.png") != null,
                "icone Ossature (voeu palier 10) : plus de damier");
        // carnets S10 : jours croissants, et un premier Jour 1 part de sous la Cite
        boolean ordre = true, cadre = true;
        String fautif = "";
        for (var h : HistoiresJournaux.de(10)) {
            // Per journal, dernier starts at 0 so the first day number always passes the order
            // test, and premier marks the first page that matches JOUR.
            int dernier = 0;
            boolean premier = true;
            for (String p : h.pages()) {
                Matcher m = JOUR.matcher(p);
                // Without MULTILINE, ^ anchors at the page start, so only pages that open with the
                // day, optionally after one bracketed note, count; all other pages are skipped.
                if (m.find()) {
                    int j = Integer.parseInt(m.group(1));
                    // Only the first dated page is tested for framing: if it is Jour 1 it must
                    // mention sous la Cit, while a first page dated Jour 3 is not tested at all.
                    if (premier && j == 1 && !p.contains("sous la Cit")) {
                        cadre = false;
                        fautif = h.titre();
                    }
                    premier = false;
                    // Equal numbers pass, so days 1, 2, 2, 5 are in order while 3 followed by 1 is
                    // not.
                    if (j < dernier) {
                        ordre = false;
                        fautif = h.titre();
                    }
                    dernier = j;
                }
            }
        }
        CommandesAtelier.verif(ordre, "carnets S10 : jours croissants" + (ordre ? "" : " (" + fautif + ")"));
        CommandesAtelier.verif(cadre, "carnets S10 : pas de « Jour 1 » nu au fond, le compte part de l'île ou de la Cité"
                + (cadre ? "" : " (" + fautif + ")"));
    }
}
