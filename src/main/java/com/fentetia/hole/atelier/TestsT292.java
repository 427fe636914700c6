/*
 * Runs a series of in-game checks on the stratum 13 journals, and each result goes to
 * CommandesAtelier.verif as a boolean and a message. It first checks the story texts by
 * themselves: their count, sizes, banned words, uppercase vocabulary, names not reused from strata
 * 1 to 12, and cross-references. It then checks the live dimension: books, draws, journals placed
 * in generated chunks, the scene data, and a before/after comparison of each anchor chunk. Last,
 * it checks that the scenes command lists the anchors without loading chunks. The method returns
 * early if the dimension or its terrain is missing.
 */
package com.fentetia.hole.atelier;

import com.fentetia.hole.details.BlocObjetLaisse;
import com.fentetia.hole.details.CommandeScenes;
import com.fentetia.hole.details.Details;
import com.fentetia.hole.details.DonneesLaisses;
import com.fentetia.hole.details.Laisses;
import com.fentetia.hole.details.ScenesStrate;
import com.fentetia.hole.glonktex.GlonkTex;
import com.fentetia.hole.journal.BlocJournal;
import com.fentetia.hole.journal.HistoiresJournaux;
import com.fentetia.hole.journal.JournauxAventuriers;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate13.GenerateurStrate13;
import com.fentetia.hole.strate13.TerrainStrate13;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;

/** T292 : les carnets de l'Orage (S13) : textes, livres, pose des journaux et scenes. */
final class TestsT292 {

    /**
     * Matches whole words of three or more uppercase letters. The Unicode flag makes accented
     * capitals count as letters and word boundaries.
     */
    private static final Pattern MAJ = Pattern.compile("\\b\\p{Lu}{3,}\\b", Pattern.UNICODE_CHARACTER_CLASS);
    private static final List<String> TITRES = List.of("Sous la dernière cuve", "Les pointes qui appellent",
            "Le sang d'orage", "La bête qui boit l'éclair", "À l'abri de l'ozone", "Le nuage qui ne porte pas");

    private TestsT292() {}

    static void lancer(MinecraftServer s) {
        List<HistoiresJournaux.Histoire> l = HistoiresJournaux.de(13);
        // Starts true only with exactly six stories, and only if de(13) equals the list from
        // propres(13).
        boolean forme = l.size() == 6 && l.equals(HistoiresJournaux.propres(13));
        boolean glonk = true;
        String hors = "";
        Set<String> titres = new HashSet<>();
        for (HistoiresJournaux.Histoire h : l) {
            titres.add(h.titre());
            // Each title may have at most 32 characters, and each story must have between 10 and
            // 40 pages.
            forme &= h.titre().length() <= 32 && h.pages().size() >= 10 && h.pages().size() <= 40;
            for (String p : h.pages()) {
                String b = p.toLowerCase(Locale.ROOT);
                // The page is lowercased with Locale.ROOT first, so the banned substrings are
                // found in any case. Each page is also capped at 1024 characters.
                forme &= p.length() <= 1024 && !b.contains("sushi") && !b.contains("cuisin")
                        && !b.contains("recette");
                Matcher m = MAJ.matcher(p);
                while (m.find()) {
                    // hors keeps only the last uppercase word that GlonkTex.mot rejects, and it is
                    // used only in the failure message.
                    if (!GlonkTex.mot(m.group())) { glonk = false; hors = m.group(); }
                }
            }
        }
        // With exactly six stories and a set equal to the six TITRES, the titles must also be
        // pairwise distinct.
        CommandesAtelier.verif(forme && titres.equals(new HashSet<>(TITRES)),
                "t292 : S13, " + l.size() + " carnets de l'Orage (10 a 40 pages, titres <= 32)");
        CommandesAtelier.verif(glonk, "t292 : carnets S13, Glonk-tex seulement"
                + (glonk ? "" : " (hors lexique : " + hors + ")"));

        // Jamais de noms (ou de titres) deja pris dans les strates 1-12.
        StringBuilder ailleurs = new StringBuilder();
        for (int st = 1; st <= 12; st++) for (HistoiresJournaux.Histoire h : HistoiresJournaux.de(st)) {
            // Titles, authors and pages are each followed by a newline, so every earlier title
            // ends a line in tout.
            ailleurs.append(h.titre()).append('\n').append(h.auteur()).append('\n');
            h.pages().forEach(p -> ailleurs.append(p).append('\n'));
        }
        String tout = ailleurs.toString();
        String pris = ""; boolean uniques = true;
        for (HistoiresJournaux.Histoire h : l) {
            // The first name is the text before the first space. The surname is the text before
            // the first comma, minus the first name, trimmed: "A B, C" gives "A" and "B".
            String prenom = h.auteur().split(" ")[0];
            String nom = h.auteur().split(",")[0].substring(prenom.length()).trim();
            // Pattern.quote makes any punctuation in the name literal, and the word boundaries
            // keep a name from matching inside a longer word.
            if (Pattern.compile("\\b" + Pattern.quote(prenom) + "\\b").matcher(tout).find()) pris += " " + prenom;
            if (Pattern.compile("\\b" + Pattern.quote(nom) + "\\b").matcher(tout).find()) pris += " " + nom;
            // Looks for this title followed by a newline, which catches an earlier title with the
            // same text.
            uniques &= !tout.contains(h.titre() + "\n");
        }
        CommandesAtelier.verif(pris.isEmpty() && uniques, "t292 : noms et titres neufs"
                + (pris.isEmpty() ? "" : " (deja pris :" + pris + ")"));

        // Continuite : renvois vers la strate 12, renvois entre carnets de l'Orage, fils repris.
        Set<String> t12 = new HashSet<>();
        HistoiresJournaux.de(12).forEach(h -> t12.add(h.titre()));
        int vers12 = 0, entre = 0;
        // Each reference is read as a pair [from, to]. Pairs from a stratum 13 title to a stratum
        // 12 title count toward vers12, and pairs between two stratum 13 titles count toward
        // entre.
        for (String[] r : HistoiresJournaux.REFERENCES) {
            vers12 += titres.contains(r[0]) && t12.contains(r[1]) ? 1 : 0;
            entre += titres.contains(r[0]) && titres.contains(r[1]) ? 1 : 0;
        }
        // All pages of all six stories are joined into one string, so each thread only has to
        // appear somewhere.
        String txt = String.join("\n", l.stream().flatMap(h -> h.pages().stream()).toList());
        boolean fils = true;
        for (String w : new String[]{"Noémie", "Vernet", "Lantier", "vitriol", "tente de chair", "kéraunite",
                "paratonnelle", "cerf blanc", "dix secondes", "ne porte pas", "pointes", "faille"}) {
            if (!txt.contains(w)) { fils = false; hors = w; }
        }
        CommandesAtelier.verif(vers12 >= 4 && entre >= 3 && fils,
                "t292 : continuite, " + vers12 + " renvois vers les Cuves, " + entre
                + " entre carnets de l'Orage, fils repris"
                + (fils ? "" : " (absent : " + hors + ")"));

        ServerLevel n = s.getLevel(Strates.STRATE_13);
        TerrainStrate13 t = TerrainStrate13.actuel();
        // The later checks need both the level and the current terrain, so the method stops after
        // one failed check.
        if (n == null || t == null) { CommandesAtelier.verif(false, "t292 : dimension S13 absente"); return; }
        CommandesAtelier.verif(JournauxAventuriers.strate(n) == 13,
                "t292 : l'Orage compte comme strate 13 pour les journaux");
        // Chaque livre porte le titre de son carnet ; les tirages restent dans le pool (63 compris).
        boolean livres = true;
        // Book index h must carry the title of story h, so the book order follows the story order.
        for (int h = 0; h < l.size(); h++) livres &= JournauxAventuriers.livre(13, h)
                .get(DataComponents.WRITTEN_BOOK_CONTENT).title().raw().equals(l.get(h).titre());
        // The fixed seed makes the 2000 draws reproducible. Each draw must be a story index or 63.
        RandomSource a = RandomSource.create(292L);
        for (int i = 0; i < 2000; i++) {
            int h = JournauxAventuriers.tirer(13, a);
            livres &= h == 63 || (h >= 0 && h < l.size());
        }
        CommandesAtelier.verif(livres, "t292 : livres lisibles, tirages dans le pool de l'Orage");

        // Des journaux poses dans l'Orage, au sec, sous la bande.
        int cx = (int) Math.floor(t.orage.px) >> 4, cz = (int) Math.floor(t.orage.pz) >> 4;
        int poses = 0; boolean bas = true;
        for (int i = 0; i < 80 && poses < 4; i++) {
            // A 9-wide grid with a 3-chunk step covers offsets -12 to +12 around the storm chunk.
            // For example, i = 10 gives (cx-9, cz-9). The loop stops after 4 placements.
            ChunkPos cp = new ChunkPos(cx + (i % 9) * 3 - 12, cz + (i / 9) * 3 - 12);
            ProtoChunk c = new ProtoChunk(cp, UpgradeData.EMPTY, n,
                    n.registryAccess().registryOrThrow(Registries.BIOME), null);
            GenerateurStrate13.remplir(c);
            // A per-chunk seed of 29200 + i keeps each placement attempt deterministic.
            BlockPos p = JournauxAventuriers.placerDans(c, 13, RandomSource.create(29200L + i),
                    false, n);
            if (p != null) {
                poses++;
                // A placed journal must be below y 289 and must really be a journal block with
                // HISTOIRE at most 63. The block under it must hold no fluid.
                bas &= p.getY() < 289 && c.getBlockState(p).is(JournauxAventuriers.JOURNAL.get())
                        && c.getBlockState(p).getValue(BlocJournal.HISTOIRE) <= 63
                        && c.getBlockState(p.below()).getFluidState().isEmpty();
            }
        }
        CommandesAtelier.verif(poses >= 2 && bas, "t292 : " + poses
                + " journaux poses dans l'Orage, au sec, sous la bande");

        // Les scenes et leur donnee : une scene pour chaque carnet, aucun objet inconnu.
        Set<String> j13 = new HashSet<>(); boolean obj = true;
        // "J:" entries name a journal title and "O:" entries name an object resolved facing north.
        // A null result or an exception fails the check, "G:", "E:" and "X:" entries fail it
        // outright, and any other prefix is ignored.
        for (DonneesLaisses.Scene c : DonneesLaisses.scenes(13)) for (String e : c.el()) {
            if (e.startsWith("J:")) j13.add(e.substring(2));
            else if (e.startsWith("O:")) {
                try { obj &= Laisses.objet(13, e.substring(2), Direction.NORTH) != null; }
                catch (RuntimeException x) { obj = false; }
            } else if (e.startsWith("G:") || e.startsWith("E:") || e.startsWith("X:")) obj = false;
        }
        // Stratum 13 must list exactly two left objects.
        obj &= DonneesLaisses.objets(13).size() == 2;
        CommandesAtelier.verif(j13.equals(titres) && obj, "t292 : S13, une scene par carnet ("
                + j13.size() + "/" + titres.size() + "), objets laisses resolus (fiole, lingots),"
                + " ni glyphe ni construction");

        // Chaque troncon d'ancre est genere sans puis avec ses scenes : seuls carnets,
        // objets et morts doivent changer, le terrain n'est pas remodele.
        ScenesStrate.Site site = GenerateurStrate13.site(t);
        List<ScenesStrate.Ancre> an = ScenesStrate.ancres(13, site, t,
                ScenesStrate.graine(n.getChunkSource().randomState(), 13));
        int scenes = DonneesLaisses.scenes(13).size();
        // Every scene must have found exactly one anchor, so the anchor count must equal the scene
        // count.
        CommandesAtelier.verif(an.size() == scenes, "t292 : " + an.size() + "/" + scenes
                + " ancres de scenes trouvees dans l'Orage");
        int journaux = 0, objets = 0, morts = 0, remodele = 0; String ou = ""; List<String> vus = new ArrayList<>();
        BlockState roche = site.roche();
        // Each anchor chunk is filled twice by the same generator, once without scenes and once
        // with them, so the differing blocks are taken to be the scenes.
        for (ScenesStrate.Ancre x : an) {
            ProtoChunk avant = new ProtoChunk(x.troncon(), UpgradeData.EMPTY, n,
                    n.registryAccess().registryOrThrow(Registries.BIOME), null);
            GenerateurStrate13.remplir(avant);
            ProtoChunk c = new ProtoChunk(x.troncon(), UpgradeData.EMPTY, n,
                    n.registryAccess().registryOrThrow(Registries.BIOME), null);
            GenerateurStrate13.remplir(c);
            ScenesStrate.genererDansChunk(c, 13, site, t, n.getChunkSource().randomState());
            BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
            for (int y = n.getMinBuildHeight(); y < n.getMaxBuildHeight(); y++)
                for (int lx = 0; lx < 16; lx++) for (int lz = 0; lz < 16; lz++) {
                    m.set(x.troncon().getMinBlockX() + lx, y, x.troncon().getMinBlockZ() + lz);
                    BlockState e0 = avant.getBlockState(m), e1 = c.getBlockState(m);
                    // Block states are shared canonical instances, so reference equality is enough
                    // to skip unchanged positions.
                    if (e0 == e1) continue;
                    if (e1.is(JournauxAventuriers.JOURNAL.get())) { journaux++;
                        int h = e1.getValue(BlocJournal.HISTOIRE);
                        // Only indices inside the story list are mapped to a title. Other journals
                        // are still counted.
                        if (h < l.size()) vus.add(HistoiresJournaux.de(13).get(h).titre()); }
                    else if (e1.getBlock() instanceof BlocObjetLaisse) objets++;
                    else if (e1.is(Details.SQUELETTE.get())) morts++;
                    else if (e1.is(Blocks.COARSE_DIRT) && !e0.isAir()) continue;
                    else { remodele++;
                        ou = m.toShortString() + " " + e0.getBlock() + " -> " + e1.getBlock(); }
                    // A block cleared to air, or turned into the site's rock, is counted a second
                    // time. Stone turned to air therefore adds 2, and any nonzero count fails.
                    if ((e1.isAir() && !e0.isAir()) || e1 == roche) remodele++;
                }
        }
        // Every title must have appeared as a placed journal, with at least 2 objects and 6
        // skeletons.
        CommandesAtelier.verif(new HashSet<>(vus).equals(titres) && objets >= 2 && morts >= 6 && remodele == 0,
                "t292 : scenes posees (" + journaux + " carnets, " + objets + " objets, " + morts
                + " morts), terrain non remodele" + (remodele == 0 ? "" : " (" + remodele + " : " + ou + ")"));

        // Et la commande, sans rien generer.
        StringBuilder err = new StringBuilder();
        // Loaded-chunk counts are read before and after listing. A count that has not grown means
        // nothing was generated.
        long ch0 = n.getChunkSource().getLoadedChunksCount();
        List<CommandeScenes.Ligne> lg = CommandeScenes.lignes(n, 13, err);
        long ch1 = n.getChunkSource().getLoadedChunksCount();
        // A null list means failure, and the message then shows the error text that lignes wrote
        // into err.
        CommandesAtelier.verif(lg != null && lg.size() == an.size() && ch1 <= ch0,
                "t292 : /fentetia_hole scenes 13 liste les "
                + (lg == null ? err : lg.size()) + " scenes sans rien generer");
    }
}
