/*
 * Runs a series of self-checks on a live server, each ending in a CommandesAtelier.verif call with
 * a pass flag and a message. Stratum-11 journal stories are checked for shape and lexicon, turned
 * into books, drawn at random and placed in freshly generated proto-chunks. Stratum-10 words,
 * souvenir uniqueness and kobold piles are checked against DonneesLaisses data. The scenes command
 * is checked per dimension, and dye recipes are scanned last. Every check runs whether or not an
 * earlier one failed.
 */
package com.fentetia.hole.atelier;

import com.fentetia.hole.details.DonneesLaisses;
import com.fentetia.hole.details.Laisses;
import com.fentetia.hole.details.ScenesS1;
import com.fentetia.hole.details.ScenesS2;
import com.fentetia.hole.glonktex.GlonkTex;
import com.fentetia.hole.journal.BlocJournal;
import com.fentetia.hole.journal.HistoiresJournaux;
import com.fentetia.hole.journal.JournauxAventuriers;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate10.TerrainStrate10;
import com.fentetia.hole.strate11.GenerateurStrate11;
import com.fentetia.hole.strate11.TerrainStrate11;
import com.fentetia.hole.teinture.Teintures;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;

/**
 * Contrôles de l'atelier : journaux S11, mots S10, souvenirs et tas des kobolds, scènes de
 * Yanatara, commande de contrôle des scènes, teintures.
 */
final class TestsT233 {
    private TestsT233() {}

    /** Mots en majuscules (trois lettres ou plus), à vérifier contre le lexique Glonk-tex. */
    private static final Pattern MAJ = Pattern.compile("\\b\\p{Lu}{3,}\\b", Pattern.UNICODE_CHARACTER_CLASS);

    static void lancer(MinecraftServer s) {
        // t233 : les carnets d'Yanatara, en Glonk-tex, en volumes lisibles, et ils se placent.
        List<HistoiresJournaux.Histoire> l = HistoiresJournaux.de(11);
        // forme starts true only for 6 to 9 stories that also equal the propres list; every later
        // &= can only turn it false.
        boolean forme = l.size() >= 6 && l.size() <= 9 && l.equals(HistoiresJournaux.propres(11));
        boolean glonk = true;
        String hors = "";
        for (HistoiresJournaux.Histoire h : l) {
            // Each story must have 10 to 40 pages, and each page at most 1024 characters.
            forme &= h.pages().size() >= 10 && h.pages().size() <= 40;
            for (String p : h.pages()) {
                forme &= p.length() <= 1024;
                Matcher m = MAJ.matcher(p);
                // Every capital word found must be in the GlonkTex lexicon; hors keeps the last
                // failing word, which is the one the message reports.
                while (m.find()) {
                    if (!GlonkTex.mot(m.group())) {
                        glonk = false;
                        hors = m.group();
                    }
                }
            }
        }
        CommandesAtelier.verif(forme, "journaux S11 : " + l.size()
            + " carnets (10 a 40 pages)");
        CommandesAtelier.verif(glonk, "journaux S11 : Glonk-tex seulement"
            + (glonk ? "" : " (hors lexique : " + hors + ")"));

        ServerLevel n = s.getLevel(Strates.STRATE_11);
        TerrainStrate11 t = TerrainStrate11.actuel();
        // The placement checks need both the stratum-11 level and a current TerrainStrate11; if
        // either is null, a single failing check is recorded instead.
        if (n != null && t != null) {
            CommandesAtelier.verif(JournauxAventuriers.strate(n) == 11,
                "journaux S11 : Yanatara compte comme strate 11");
            boolean livres = true;
            for (int h = 0; h < l.size(); h++) {
                // Book h must carry written-book content whose raw title equals story h's titre,
                // so livre indexes must follow the list order.
                livres &= JournauxAventuriers.livre(11, h).get(DataComponents.WRITTEN_BOOK_CONTENT)
                    .title().raw().equals(l.get(h).titre());
            }
            // The fixed seed makes the 2000 draws repeatable; each draw must be a valid story
            // index or exactly 63.
            RandomSource a = RandomSource.create(233L);
            for (int i = 0; i < 2000; i++) {
                int h = JournauxAventuriers.tirer(11, a);
                livres &= (h == 63 || (h >= 0 && h < l.size()));
            }
            CommandesAtelier.verif(livres,
                "journaux S11 : livres lisibles, tirages dans le pool de Yanatara");

            // Placer des journaux dans des troncons generes, puis les relever.
            int poses = 0;
            boolean bas = true;
            // At most 60 attempts, stopping as soon as 3 journals have been placed.
            for (int i = 0; i < 60 && poses < 3; i++) {
                TerrainStrate10 t10 = TerrainStrate10.actuel();
                // The ossuaire axis value at -30 is floored to a block coordinate and shifted
                // right by 4 to get a chunk coordinate; without stratum-10 terrain the centre
                // falls back to chunk 0.
                int cx = t10 == null ? 0 : net.minecraft.util.Mth.floor(t10.ossuaire.axeX(-30)) >> 4;
                int cz = t10 == null ? 0 : net.minecraft.util.Mth.floor(t10.ossuaire.axeZ(-30)) >> 4;
                // Attempts walk an 8-column grid with a 4-chunk step, offset by -14: i = 0 gives
                // (cx-14, cz-14) and i = 9 gives (cx-10, cz-10).
                ChunkPos cp = new ChunkPos(cx + (i % 8) * 4 - 14, cz + (i / 8) * 4 - 14);
                // The chunk is built apart from the level and filled by remplir, so placement is
                // tested without loading any level chunk.
                ProtoChunk c = new ProtoChunk(cp, UpgradeData.EMPTY, n,
                    n.registryAccess().registryOrThrow(Registries.BIOME), null);
                GenerateurStrate11.remplir(c);
                // Each attempt gets its own seed, 4000 + i; a null result means nothing was placed
                // and the attempt is not counted.
                BlockPos p = JournauxAventuriers.placerDans(c, 11,
                    RandomSource.create(4000 + i), false, n);
                if (p != null) {
                    poses++;
                    // Every placed journal must sit below Y 292, be the journal block, and have a
                    // HISTOIRE value of at most 63.
                    bas &= p.getY() < 292
                        && c.getBlockState(p).is(JournauxAventuriers.JOURNAL.get())
                        && c.getBlockState(p).getValue(BlocJournal.HISTOIRE) <= 63;
                }
            }
            CommandesAtelier.verif(poses >= 1 && bas, "journaux S11 : " + poses
                + " journaux poses, sous la bande");
        } else {
            CommandesAtelier.verif(false, "journaux S11 : dimension absente");
        }

        // S10 laisse ecrits les quatre mots, chacun a sa scene gravee,
        // et chaque ecrit se lit.
        List<String> e10 = DonneesLaisses.ecrits(10);
        // The written list must match these four words exactly, in this order.
        boolean lis = e10.equals(List.of("daiana", "tarana", "temapusa", "rakasana"));
        for (String w : new String[]{"DAIANA", "TARANA", "TEMAPUSA", "RAKASANA"}) {
            String k = w.toLowerCase(java.util.Locale.ROOT);
            // A single scene must hold both the G: form in capitals and the E: form in lower case.
            boolean sc = DonneesLaisses.scenes(10).stream().anyMatch(c -> java.util.List.of(c.el()).contains("G:" + w)
                && java.util.List.of(c.el()).contains("E:" + k));
            // A RuntimeException from ecrit fails this check instead of aborting the remaining
            // checks.
            try {
                lis &= sc && Laisses.ecrit(10, k, net.minecraft.core.Direction.NORTH) != null && GlonkTex.mot(w);
            } catch (RuntimeException e) {
                lis = false;
            }
        }
        CommandesAtelier.verif(lis, "S10 : les mots DAIANA, TARANA, TEMAPUSA, RAKASANA graves dans "
            + "leurs scenes, avec un ecrit lisible");

        // Souvenirs uniques, et les kobolds laissent leurs objets au grand tas de S6.
        Map<String, Integer> vus = new HashMap<>();
        String dbl = "";
        for (int st = 3; st <= 11; st++) {
            for (DonneesLaisses.Objet o : DonneesLaisses.objets(st)) {
                // Each object's contenu supplier is called once, and each stack is identified by
                // its item path only.
                for (ItemStack it : o.contenu().get()) {
                    String id = BuiltInRegistries.ITEM.getKey(it.getItem()).getPath();
                    // Only ids with the souvenir prefix are counted; a count above 1 records the
                    // id, and vus.size() is the number of distinct souvenirs.
                    if (id.startsWith("hole_souvenir_") && vus.merge(id, 1, Integer::sum) > 1) {
                        dbl = id;
                    }
                }
            }
        }
        CommandesAtelier.verif(dbl.isEmpty(), "souvenirs : " + vus.size()
            + " souvenirs, aucun en double" + (dbl.isEmpty() ? "" : " (" + dbl + ")"));
        boolean ailleurs = false;
        for (int st = 3; st <= 10; st++) {
            // Strata 3 to 10 are scanned, skipping 6; any kobold pile scene or pile element there
            // sets ailleurs.
            ailleurs |= st != 6 && DonneesLaisses.scenes(st).stream().anyMatch(c -> c.id().startsWith("tas_kobold")
                || java.util.List.of(c.el()).contains("O:tas_vasseur")
                || java.util.List.of(c.el()).contains("O:tas_kobold9"));
        }
        // Stratum 6 needs a scene with id tas that contains all three element strings.
        boolean dans6 = DonneesLaisses.scenes(6).stream().anyMatch(c -> c.id().equals("tas")
            && java.util.List.of(c.el()).containsAll(java.util.List.of(
                "O:tas_vasseur", "O:seau_poli", "O:tas_kobold9")));
        // The boutons souvenir must also be present among the objects, and the montres one absent.
        CommandesAtelier.verif(!ailleurs && dans6
            && vus.containsKey("hole_souvenir_boutons_barral")
            && !vus.containsKey("hole_souvenir_montres_dulac"),
            "kobolds : plus de tas en S7 ni en S9, leurs objets dans le grand tas de S6, "
            + "sans doublon de montres");

        // t238 : les huit carnets d'Yanatara ont chacun leur scene.
        Set<String> t11 = new HashSet<>();
        // Titles go into a set, so duplicate titles would collapse; the check needs exactly 8
        // distinct titles equal to the set of J: references with their prefix stripped.
        for (HistoiresJournaux.Histoire h : HistoiresJournaux.de(11)) t11.add(h.titre());
        Set<String> j11 = new HashSet<>();
        for (DonneesLaisses.Scene c : DonneesLaisses.scenes(11)) {
            for (String e : c.el()) if (e.startsWith("J:")) j11.add(e.substring(2));
        }
        CommandesAtelier.verif(t11.size() == 8 && j11.equals(t11),
            "t238 : S11, les 8 carnets de Yanatara ont leur scene ("
                + j11.size() + "/" + t11.size() + ")");

        // t241 : la commande de controle des scenes. Une ligne cliquable par scene, avec un
        // survol, et aucun troncon charge pour la lire.
        String sc = "";
        boolean scOk = true;
        // Dimensions are looked up as fentetia_hole:strate_N; a missing one is skipped rather than
        // failed.
        for (int st = 1; st <= 11; st++) {
            ServerLevel ns = s.getLevel(ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("fentetia_hole", "strate_" + st)));
            if (ns == null) {
                continue;
            }
            // Loaded-chunk counts are read just before and after lignes, so any chunk it loads
            // shows up as growth.
            long avant = ns.getChunkSource().getLoadedChunksCount();
            StringBuilder err = new StringBuilder();
            var lg = com.fentetia.hole.details.CommandeScenes.lignes(ns, st, err);
            long apres = ns.getChunkSource().getLoadedChunksCount();
            // A null result fails the stratum, and the text written into err is added to the
            // report.
            if (lg == null) {
                scOk = false;
                sc += " s" + st + ":" + err;
                continue;
            }
            // The expected line count comes from the scene enums for S1 and S2, and from the
            // DonneesLaisses scenes for every other stratum.
            int att = st == 1 ? ScenesS1.Scene.values().length
                : st == 2 ? ScenesS2.Scene.values().length
                : com.fentetia.hole.details.DonneesLaisses.scenes(st).size();
            boolean bon = lg.size() == att && apres <= avant; // aucun troncon charge en plus
            int avecCarnets = 0;
            // The loop stops at the first bad line because bon is in its condition, so avecCarnets
            // counts only the lines examined.
            for (int i = 0; i < lg.size() && bon; i++) {
                if (!lg.get(i).carnets().isEmpty()) avecCarnets++;
                var cp = com.fentetia.hole.details.CommandeScenes.composant(st, i, lg.get(i));
                var ce = cp.getStyle().getClickEvent();
                // The click must run a tp command inside this stratum's dimension, and a hover
                // event must be present.
                bon = ce != null && ce.getAction() == net.minecraft.network.chat.ClickEvent.Action.RUN_COMMAND
                    && ce.getValue().startsWith("/execute in fentetia_hole:strate_" + st + " run tp @s ")
                    && cp.getStyle().getHoverEvent() != null;
                if (!bon) sc += " [s" + st + "#" + i + " clic/survol]";
            }
            // Au-dela de S2, au moins une scene doit citer un carnet.
            if (bon && st > 2 && avecCarnets == 0) {
                bon = false;
                sc += " [s" + st + " aucun carnet]";
            }
            scOk &= bon;
            // Every stratum with a level adds its summary, such as " s3:12/12", plus the number of
            // extra chunks if any were loaded.
            sc += " s" + st + ":" + lg.size() + "/" + att
                + (apres > avant ? "(+" + (apres - avant) + " troncons)" : "");
        }
        CommandesAtelier.verif(scOk, "t241 : commande scenes, une ligne cliquable par scene, "
            + "sans charger de troncon :" + sc);

        // Teintures givre, glace, albatre, bulle : une recette vers la teinture du trou,
        // aucune vers une teinture vanilla, et la gamme complete.
        String fautes = "";
        // Each pair maps a flower item path to the suffix of the dye it should produce.
        for (String[] fc : new String[][]{
                {"hole_fleur_givre", "givre"}, {"hole_clochette_glace", "glace"},
                {"hole_fleur_albatre", "albatre"}, {"hole_cosse_bulle", "bulle"}}) {
            boolean propre = false;
            for (RecipeHolder<?> r : s.getRecipeManager().getRecipes()) {
                var in = r.value().getIngredients();
                // Only recipes with exactly one ingredient that lists at least one item are
                // considered; that first item is compared by path alone, without its namespace.
                if (in.size() != 1 || in.get(0).getItems().length == 0) continue;
                if (!BuiltInRegistries.ITEM.getKey(in.get(0).getItems()[0].getItem()).getPath()
                    .equals(fc[0])) continue;
                var res = BuiltInRegistries.ITEM.getKey(r.value()
                    .getResultItem(s.registryAccess()).getItem());
                // One recipe to the matching hole dye is enough; recipes giving a vanilla dye are
                // recorded as faults, and any other output is ignored.
                if (res.getPath().equals("hole_teinture_" + fc[1])) propre = true;
                else if (res.getNamespace().equals("minecraft") && res.getPath().endsWith("_dye")) {
                    fautes += " " + fc[0] + "->" + res;
                }
            }
            // The dye's block list must be as long as the FAMILLES list.
            boolean gamme = Teintures.parId(fc[1]).blocs().size() == Teintures.FAMILLES.size();
            if (!propre || !gamme) fautes += " " + fc[0] + (propre ? "" : " sans teinture")
                + (gamme ? "" : " gamme incomplete");
        }
        // The check passes only when none of the four flowers added a fault.
        CommandesAtelier.verif(fautes.isEmpty(), "teintures givre, glace, albatre, bulle : "
            + "teinture du trou + 11 familles, aucune teinture vanilla" + fautes);
    }
}
