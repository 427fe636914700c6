/*
 * Checks the stratum 10 journals in three stages: the text of the stored stories, the books and
 * draws built from them, and journals placed in freshly generated chunks around the Ossuaire
 * shaft. The first stage gathers every page into one buffer, and the pillar and fauna checks
 * search that buffer, so it must be complete before they run. Each result goes to
 * CommandesAtelier.verif as a pass or fail with a message. If the stratum 10 level or terrain is
 * missing, the method stops after one failed check and skips the book and placement stages.
 */
package com.fentetia.hole.atelier;

import com.fentetia.hole.glonktex.GlonkTex;
import com.fentetia.hole.journal.BlocJournal;
import com.fentetia.hole.journal.HistoiresJournaux;
import com.fentetia.hole.journal.Inscriptions;
import com.fentetia.hole.journal.JournauxAventuriers;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate10.GenerateurStrate10;
import com.fentetia.hole.strate10.Ossuaire;
import com.fentetia.hole.strate10.PiliersS10;
import com.fentetia.hole.strate10.TerrainStrate10;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;

/**
 * Lot 201 : les journaux de l'Ossuaire (strate 10) et le carnet du veilleur du bord (strate 9).
 */
final class TestsT201 {
    /**
     * Matches whole words of three or more uppercase letters, Unicode-aware, so accented capitals
     * count as well.
     */
    private static final Pattern MAJ = Pattern.compile("\\b\\p{Lu}{3,}\\b", Pattern.UNICODE_CHARACTER_CLASS);

    private TestsT201() {}

    static void lancer(MinecraftServer s) {
        List<HistoiresJournaux.Histoire> l = HistoiresJournaux.de(10);
        // The shape flag starts with the story count (6 to 9) and the list matching
        // HistoiresJournaux.propres(10). Every later shape test is folded into it with &=, so one
        // failure stays false.
        boolean forme = l.size() >= 6 && l.size() <= 9 && l.equals(HistoiresJournaux.propres(10));
        boolean glonk = true;
        String hors = "";
        StringBuilder tout = new StringBuilder();
        int abimes = 0;
        int pagesAbimees = 0;
        int pages = 0;
        for (HistoiresJournaux.Histoire h : l) {
            forme &= h.titre().length() <= 32 && h.pages().size() >= 25 && h.pages().size() <= 40;
            boolean abime = false;
            for (String p : h.pages()) {
                forme &= p.length() <= 1024;
                String b = p.toLowerCase(Locale.ROOT);
                forme &= !b.contains("sushi") && !b.contains("cuisin") && !b.contains("recette");
                // A page counts as damaged only if it opens with "[" and its lowercased text
                // mentions marrow ("moelle") or "poussi". A notebook counts as damaged if any of
                // its pages does.
                boolean d = p.startsWith("[") && (b.contains("moelle") || b.contains("poussi"));
                abime |= d;
                pagesAbimees += d ? 1 : 0;
                pages++;
                Matcher m = MAJ.matcher(p);
                // Each uppercase word must be accepted by GlonkTex.mot. When several are rejected,
                // hors keeps only the last one for the message.
                while (m.find()) {
                    if (!GlonkTex.mot(m.group())) {
                        glonk = false;
                        hors = m.group();
                    }
                }
                tout.append(p).append(' ');
            }
            abimes += abime ? 1 : 0;
        }
        CommandesAtelier.verif(forme, "journaux S10 : " + l.size() + " carnets longs (25 a 40 pages), titres courts, ton tenu");
        CommandesAtelier.verif(glonk, "journaux S10 : Glonk-tex V2.4 seulement" + (glonk ? "" : " (hors lexique : " + hors + ")"));
        // At least three damaged notebooks are required, and at most one page in twelve may be
        // damaged. For example, 300 pages allow up to 25 damaged pages.
        CommandesAtelier.verif(abimes >= 3 && pagesAbimees * 12 <= pages,
              "journaux S10 : degats rares (poussiere d'os, moelle) : " + pagesAbimees + " pages sur " + pages
                      + ", dans " + abimes + " carnets");
        HistoiresJournaux.Histoire bord = HistoiresJournaux.de(9).stream()
                .filter(h -> h.titre().equals("Le serment du bord")).findFirst().orElse(null);
        CommandesAtelier.verif(bord != null && bord.pages().size() >= 25, "journaux S9 : le carnet du veilleur des piliers, mort au bord");
        if (bord != null) {
            // The stratum 9 watcher's pages join the buffer, so the pillar and fauna searches
            // cover that notebook as well as stratum 10.
            bord.pages().forEach(p -> tout.append(p).append(' '));
        }
        String txt = tout.toString();
        boolean piliers = true;
        for (List<String> m : PiliersS10.MESSAGES) {
            // Each pillar message is a list of words that must appear verbatim, joined by single
            // spaces.
            piliers &= txt.contains(String.join(" ", m));
        }
        CommandesAtelier.verif(piliers, "journaux S10 : les quatre piliers d'avertissement sont cites");
        // Faune, gardien, fractures, attelle, baume, oeuf dans l'ambre : tous cites dans le texte.
        boolean faune = true;
        for (String w : new String[]{"charognard", "crabes-vert", "perce-os", "raptor", "oiseau", "gardien",
                "attelle", "baume de moelle", "fracture", "ambre", "nos os", "lixir", "faux"}) {
            faune &= txt.contains(w);
        }
        CommandesAtelier.verif(faune, "journaux S10 : faune, gardien, fractures, attelle, baume, oeuf dans l'ambre");
        // Les references croisees : renvois vers d'autres strates et vers l'Ossuaire.
        Set<String> t10 = new HashSet<>();
        l.forEach(h -> t10.add(h.titre()));
        int sort = 0;
        int entre = 0;
        for (String[] r : HistoiresJournaux.REFERENCES) {
            // Each reference is a pair of titles. sort counts pairs from a stratum 10 title to a
            // title outside it. entre counts every pair whose target is a stratum 10 title,
            // whatever its source.
            sort += t10.contains(r[0]) && !t10.contains(r[1]) ? 1 : 0;
            entre += t10.contains(r[1]) ? 1 : 0;
        }
        CommandesAtelier.verif(sort >= 5 && entre >= 5,
              "journaux S10 : " + sort + " renvois vers d'autres strates, " + entre + " vers l'Ossuaire");
        boolean grp = HistoiresJournaux.GROUPES.stream()
                .anyMatch(g -> g.contains("Le serment du bord") && g.contains("Le serment rompu"));
        CommandesAtelier.verif(grp, "journaux S10 : groupe des veilleurs du bord (S9 et S10)");

        ServerLevel n = s.getLevel(Strates.STRATE_10);
        TerrainStrate10 t = TerrainStrate10.actuel();
        if (n == null || t == null) {
            CommandesAtelier.verif(false, "journaux S10 : dimension absente");
            return;
        }
        CommandesAtelier.verif(JournauxAventuriers.strate(n) == 10 && Inscriptions.strate(n) == 10,
              "journaux S10 : l'Ossuaire compte comme strate 10");
        boolean livres = true;
        for (int h = 0; h < l.size(); h++) {
            // Book index h must carry the title of the h-th story, so the book indexes follow the
            // order of HistoiresJournaux.de(10).
            livres &= JournauxAventuriers.livre(10, h)
                    .get(DataComponents.WRITTEN_BOOK_CONTENT).title().raw().equals(l.get(h).titre());
        }
        // The fixed seed makes the 2000 draws reproducible. Each draw must be 63 or a valid story
        // index.
        RandomSource a = RandomSource.create(201);
        for (int i = 0; i < 2000; i++) {
            int h = JournauxAventuriers.tirer(10, a);
            livres &= h == 63 || h >= 0 && h < l.size();
        }
        CommandesAtelier.verif(livres, "journaux S10 : livres lisibles, tirages dans le pool de l'Ossuaire");

        // Poses : des chunks generes autour de l'axe du puits a plusieurs cotes ; chaque journal
        // pose doit etre sous la bande miroir et porter une histoire valide.
        Ossuaire os = t.ossuaire;
        int poses = 0;
        boolean bas = true;
        // Probes stop after three placements or 40 tries. Angle, radius and height cycle. For
        // example, i = 6 gives angle 5.4 rad, radius 18 + 1·9 = 27 and y = −30 + 2·40 = 50,
        // measured from the shaft axis at that height.
        for (int i = 0; i < 40 && poses < 3; i++) {
            double an = i * 0.9;
            double r = 18 + (i % 5) * 9.0;
            int y = -30 + (i % 4) * 40;
            ChunkPos cp = new ChunkPos(BlockPos.containing(os.axeX(y) + Math.cos(an) * r, y,
                    os.axeZ(y) + Math.sin(an) * r));
            // The chunk is built on its own and filled directly by GenerateurStrate10.remplir, so
            // the test works without the level's chunk generation.
            ProtoChunk c = new ProtoChunk(cp, UpgradeData.EMPTY, n,
            		n.registryAccess().registryOrThrow(Registries.BIOME), null);
            GenerateurStrate10.remplir(c);
            // placerDans returns null when it places nothing. Each try uses its own seed, 3000 +
            // i.
            BlockPos p = JournauxAventuriers.placerDans(c, 10, RandomSource.create(3000 + i), false, n);
            if (p != null) {
                poses++;
                // A placed block must be a journal block whose HISTOIRE value does not exceed 63.
                bas &= p.getY() < 292
                        && c.getBlockState(p).is(JournauxAventuriers.JOURNAL.get())
                        && c.getBlockState(p).getValue(BlocJournal.HISTOIRE) <= 63;
            }
        }
        CommandesAtelier.verif(poses >= 1 && bas, "journaux S10 : " + poses + " journaux poses dans le puits, sous la bande miroir");
    }
}
