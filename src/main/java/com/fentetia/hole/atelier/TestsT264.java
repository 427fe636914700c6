/*
 * Runs the stratum-12 checks on the Cuves and reports each one through CommandesAtelier.verif as a
 * pass flag with a message. The first checks need no world: the six stories from
 * HistoiresJournaux.de(12) are tested for shape, vocabulary, names and titles not used in strata 1
 * to 11, cross references and recurring phrases. The later checks need the STRATE_12 level and the
 * current TerrainStrate12. They cover books, random draws, journal placement, scene data and
 * anchors, and a block diff of each anchor chunk before and after scene generation. The set
 * `titres`, built first, is reused by the reference and scene checks.
 */
package com.fentetia.hole.atelier;

import com.fentetia.hole.details.BlocObjetLaisse;
import com.fentetia.hole.details.DonneesLaisses;
import com.fentetia.hole.details.Laisses;
import com.fentetia.hole.journal.HistoiresJournaux;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate12.GenerateurStrate12;
import com.fentetia.hole.strate12.TerrainStrate12;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;

/**
 * t264 – S12 Les Cuves : carnets, journaux et scènes.
 */
final class TestsT264 {
    private TestsT264() {}

    /**
     * Matches whole words of three or more uppercase letters, with Unicode classes so accented
     * capitals count too; every match in a page must be accepted by GlonkTex.mot.
     */
    private static final java.util.regex.Pattern MAJ =
            java.util.regex.Pattern.compile("\\b\\p{Lu}{3,}\\b", java.util.regex.Pattern.UNICODE_CHARACTER_CLASS);

    /**
     * Compared as a set, so order is free, but a repeated title among the six leaves fewer
     * distinct entries and fails the match.
     */
    private static final List<String> TITRES = List.of("Au-delà de l'or", "La ligne de cent brasses",
            "Le sac de la corniche", "Les bêtes du vert", "Mesures du vitriol", "La tente de chair");

    static void lancer(MinecraftServer s) {
        List<HistoiresJournaux.Histoire> h12 = HistoiresJournaux.de(12);
        // six carnets, ceux propres à la strate 12
        boolean formes = h12.size() == 6
                && h12.equals(HistoiresJournaux.propres(12));
        // `hors` keeps only the last rejected word, so the message names one offender even when
        // several fail.
        boolean glonk = true; String hors = "";
        Set<String> titres = new HashSet<>();
        for (HistoiresJournaux.Histoire h : h12) {
            titres.add(h.titre());
            // Accumulated with &=, so one bad story or page fails the whole check; the bounds are
            // inclusive: 10 to 40 pages, titles up to 32 characters.
            formes &= h.titre().length() <= 32 && h.pages().size() >= 10 && h.pages().size() <= 40;
            for (String p : h.pages()) {
                // Lowercasing with Locale.ROOT keeps the banned-substring test independent of the
                // server locale; the stem "cuisin" also catches longer forms such as "cuisine".
                String b = p.toLowerCase(java.util.Locale.ROOT);
                formes &= p.length() <= 1024 && !b.contains("sushi")
                        && !b.contains("cuisin") && !b.contains("recette");
                java.util.regex.Matcher m = MAJ.matcher(p);
                while (m.find()) if (!com.fentetia.hole.glonktex.GlonkTex.mot(m.group()))
                { glonk = false; hors = m.group(); }
            }
        }
        CommandesAtelier.verif(formes && titres.equals(new HashSet<>(TITRES)),
                "t264 : S12, " + h12.size() + " carnets des Cuves (10 a 40 pages, titres <= 32)");
        CommandesAtelier.verif(glonk, "t264 : carnets S12, Glonk-tex seulement"
                + (glonk ? "" : " (hors lexique : " + hors + ")"));

        // Noms et titres des strates 1 à 11 : aucun ne doit reparaître ici.
        StringBuilder ailleurs = new StringBuilder();
        // Each title and author is followed by a newline, and the title test below depends on that
        // terminator.
        for (int st = 1; st <= 11; st++) for (HistoiresJournaux.Histoire h : HistoiresJournaux.de(st)) {
            ailleurs.append(h.titre()).append('\n').append(h.auteur()).append('\n');
            h.pages().forEach(p -> ailleurs.append(p).append('\n'));
        }
        String tout = ailleurs.toString();
        String pris = "";
        boolean uniques = true;
        for (HistoiresJournaux.Histoire h : h12) {
            // Expects authors shaped "first last, rest": `prenom` is the text before the first
            // space, `nom` is the text before the first comma minus `prenom`, trimmed. For example
            // "Jean Dupont, guide" gives "Jean" and "Dupont".
            String prenom = h.auteur().split(" ")[0];
            String nom = h.auteur().split(",")[0].substring(prenom.length()).trim();
            // Pattern.quote plus \b matches the name literally and as a whole word, so "Jean" is
            // not found inside "Jeanne".
            if (java.util.regex.Pattern.compile("\\b" + java.util.regex.Pattern.quote(prenom)
                    + "\\b").matcher(tout).find()) pris += " " + prenom;
            // Vernet revient pour le frère de Noémie.
            if (!nom.equals("Vernet") && java.util.regex.Pattern.compile("\\b"
                    + java.util.regex.Pattern.quote(nom) + "\\b").matcher(tout).find()) pris += " " + nom;
            // Un titre doit être neuf.
            uniques &= !tout.contains(h.titre() + "\n");
        }
        CommandesAtelier.verif(pris.isEmpty() && uniques, "t264 : noms et titres neufs (Vernet seul repris : le"
                + " frere de Noemie)" + (pris.isEmpty() ? "" : " (deja pris :" + pris + ")"));

        // Les renvois de REFERENCES : vers les carnets de la strate 11
        // et entre carnets des Cuves.
        Set<String> t11 = new HashSet<>();
        HistoiresJournaux.de(11).forEach(h -> t11.add(h.titre()));
        int vers11 = 0, entre = 0;
        // Each REFERENCES entry is read as a pair whose first element is the source title and
        // whose second is the target. `vers11` counts links from a Cuves story to a stratum-11
        // title, and `entre` counts links between two Cuves stories.
        for (String[] r : HistoiresJournaux.REFERENCES) {
            vers11 += titres.contains(r[0]) && t11.contains(r[1]) ? 1 : 0;
            entre += titres.contains(r[0]) && titres.contains(r[1]) ? 1 : 0;
        }
        // Les fils repris des carnets précédents doivent tous apparaître.
        String txt = h12.stream().flatMap(h -> h.pages().stream())
                .collect(java.util.stream.Collectors.joining("\n"));
        // Each phrase must appear verbatim and case-sensitively in the joined pages, and `absents`
        // keeps the last missing one. Because pages are joined with "\n", a phrase split across
        // two pages is not found.
        boolean fils = true; String absents = "";
        for (String w : new String[] {"Noémie", "dix-neuf", "Pujol", "Aurèle",
                "préparatrice de Bordeaux", "S. A.", "ANANA NUME UDAGAMA",
                "virescite", "vitriol", "trente cœurs", "dernier demi-cœur",
                "une pile entière", "deux fois l'abri", "La femme en jade"}) {
            if (!txt.contains(w)) { fils = false; absents = w; }
        }
        CommandesAtelier.verif(vers11 >= 4 && entre >= 3 && fils, "t264 : continuite, " + vers11 + " renvois vers"
                + " Yanatara, " + entre + " entre carnets des Cuves, fils repris"
                + (fils ? "" : " (absent : " + absents + ")"));

        // getLevel gives null when the dimension is not present, which the guard below turns into
        // a single failure before returning.
        ServerLevel niveau = s.getLevel(Strates.STRATE_12);
        TerrainStrate12 t = TerrainStrate12.actuel();
        if (niveau == null || t == null) {
            CommandesAtelier.verif(false, "t264 : dimension S12 absente"); return;
        }

        // Les carnets d'aventuriers comptent les Cuves comme une strate.
        CommandesAtelier.verif(com.fentetia.hole.journal.JournauxAventuriers.strate(niveau) == 12,
                "t264 : les Cuves comptent comme strate 12 pour les journaux");
        boolean livres = true;
        // Book h must carry exactly the title of story h, so the book indices follow the order of
        // HistoiresJournaux.de(12).
        for (int h = 0; h < h12.size(); h++) {
            livres &= com.fentetia.hole.journal.JournauxAventuriers.livre(12, h)
                    .get(net.minecraft.core.component.DataComponents.WRITTEN_BOOK_CONTENT)
                    .title().raw().equals(h12.get(h).titre());
        }
        // The fixed seed 264 makes the 2000 draws repeatable; each draw must be 63 or a valid
        // index into the stratum-12 stories.
        net.minecraft.util.RandomSource a = net.minecraft.util.RandomSource.create(264);
        for (int i = 0; i < 2000; i++) {
            int h = com.fentetia.hole.journal.JournauxAventuriers.tirer(12, a);
            livres &= h == 63 || h >= 0 && h < h12.size();
        }
        CommandesAtelier.verif(livres, "t264 : livres lisibles, tirages dans le pool des Cuves");

        // Posés au sec, sous la bande.
        int cx = (int) Math.floor(t.cuves.ox) >> 4, cz = (int) Math.floor(t.cuves.oz) >> 4;
        int poses = 0; boolean bas = true;
        // Walks a grid 9 chunks wide with a step of 3, starting 12 chunks before the origin: i=0
        // is (cx-12, cz-12), i=8 is (cx+12, cz-12), i=9 is (cx-12, cz-9). It stops after 80 tries
        // or 4 placements.
        for (int i = 0; i < 80 && poses < 4; i++) {
            net.minecraft.world.level.ChunkPos cp = new net.minecraft.world.level.ChunkPos(
                    cx + i % 9 * 3 - 12, cz + (i / 9) * 3 - 12);
            // The proto-chunk is built apart from the level's chunk source and filled only by
            // GenerateurStrate12.remplir, so this probe loads no world chunk.
            ProtoChunk c = new ProtoChunk(cp, UpgradeData.EMPTY, niveau,
                    niveau.registryAccess().registryOrThrow(Registries.BIOME), null);
            GenerateurStrate12.remplir(c);
            BlockPos p = com.fentetia.hole.journal.JournauxAventuriers.placerDans(c, 12,
                    RandomSource.create(26400 + i), false, niveau);
            if (p != null) {
                poses++;
                // A placed journal must be below y 289, be the JOURNAL block with a HISTOIRE value
                // of at most 63, and stand on a block holding no fluid.
                bas &= p.getY() < 289
                        && c.getBlockState(p).is(com.fentetia.hole.journal.JournauxAventuriers.JOURNAL.get())
                        && c.getBlockState(p).getValue(com.fentetia.hole.journal.BlocJournal.HISTOIRE) <= 63
                        && c.getBlockState(p.below()).getFluidState().isEmpty();
            }
        }
        CommandesAtelier.verif(poses >= 2 && bas, "t264 : " + poses + " journaux poses dans les Cuves, au sec,"
                + " sous la bande");

        // Les scènes : une par carnet, leurs objets résolus (montre, lingots),
        // sans un glyphe ni une construction de plus.
        java.util.Set<String> j12 = new java.util.HashSet<>();
        boolean obj = true;
        // Scene elements are prefixed strings. "J:" names a journal title; "O:" is an object that
        // must resolve through Laisses.objet facing north, and a throw counts as a failure instead
        // of aborting the run. Any "G:", "E:" or "X:" fails, and other prefixes are ignored.
        for (DonneesLaisses.Scene c : DonneesLaisses.scenes(12)) for (String e : c.el()) {
            if (e.startsWith("J:")) j12.add(e.substring(2));
            else if (e.startsWith("O:")) try { obj &= Laisses.objet(12, e.substring(2), Direction.NORTH) != null; }
                catch (RuntimeException x) { obj = false; }
            else if (e.startsWith("G:") || e.startsWith("E:") || e.startsWith("X:")) obj = false;
        }
        obj &= DonneesLaisses.objets(12).size() == 2;
        CommandesAtelier.verif(j12.equals(titres) && obj, "t264 : S12, une scene par carnet (" + j12.size() + "/"
                + titres.size() + "), objets laisses resolus (montre, lingots), ni glyphe ni"
                + " construction");

        // Une ancre par scène dans les Cuves.
        com.fentetia.hole.details.ScenesStrate.Site site = GenerateurStrate12.site(t);
        // Anchors are drawn with the seed from graine for stratum 12; exactly one anchor per scene
        // is expected.
        List<com.fentetia.hole.details.ScenesStrate.Ancre> an = com.fentetia.hole.details.ScenesStrate
                .ancres(12, site, t, com.fentetia.hole.details.ScenesStrate.graine(
                niveau.getChunkSource().randomState(), 12));
        int scenes = DonneesLaisses.scenes(12).size();
        CommandesAtelier.verif(an.size() == scenes, "t264 : " + an.size() + "/" + scenes + " ancres de scenes"
                + " trouvees dans les Cuves");
        int journaux = 0, objets = 0, morts = 0, remodele = 0; String ou = "";
        java.util.List<String> vus = new java.util.ArrayList<>();
        net.minecraft.world.level.block.state.BlockState roche = site.roche();
        for (com.fentetia.hole.details.ScenesStrate.Ancre x : an) {
            // Both chunks are filled the same way and only `c` receives scenes, so any block
            // difference is attributed to genererDansChunk, provided remplir is deterministic for
            // a position.
            ProtoChunk avant = new ProtoChunk(x.troncon(), UpgradeData.EMPTY, niveau,
                    niveau.registryAccess().registryOrThrow(Registries.BIOME), null);
            GenerateurStrate12.remplir(avant);
            ProtoChunk c = new ProtoChunk(x.troncon(), UpgradeData.EMPTY, niveau,
                    niveau.registryAccess().registryOrThrow(Registries.BIOME), null);
            GenerateurStrate12.remplir(c);
            com.fentetia.hole.details.ScenesStrate.genererDansChunk(c, 12, site, t,
                    niveau.getChunkSource().randomState());
            BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
            for (int y = niveau.getMinBuildHeight(); y < niveau.getMaxBuildHeight(); y++) {
                for (int lx = 0; lx < 16; lx++) for (int lz = 0; lz < 16; lz++) {
                    m.set(x.troncon().getMinBlockX() + lx, y, x.troncon().getMinBlockZ() + lz);
                    net.minecraft.world.level.block.state.BlockState e0 = avant.getBlockState(m);
                    net.minecraft.world.level.block.state.BlockState e1 = c.getBlockState(m);
                    // Identity comparison suffices because Minecraft block states are shared
                    // instances, one per state.
                    if (e0 == e1) continue;
                    if (e1.is(com.fentetia.hole.journal.JournauxAventuriers.JOURNAL.get())) {
                        journaux++;
                        // The HISTOIRE value is clamped to the last index, so a value past the
                        // list maps to the last title instead of throwing.
                        vus.add(HistoiresJournaux.de(12).get(Math.min(e1.getValue(
                                com.fentetia.hole.journal.BlocJournal.HISTOIRE), h12.size() - 1)).titre());
                    } else if (e1.getBlock() instanceof BlocObjetLaisse) objets++;
                    else if (e1.is(com.fentetia.hole.details.Details.SQUELETTE.get())) morts++;
                    else if (e1.is(net.minecraft.world.level.block.Blocks.COARSE_DIRT) && !e0.isAir()) continue;
                    else {
                        remodele++; ou = m.toShortString() + " " + e0.getBlock() + " -> "
                                + e1.getBlock();
                    }
                    // Ni creuser, ni poser de roche
                    if (e1.isAir() && !e0.isAir() || e1 == roche) remodele++;
                }
            }
        }
        // Passes only if journal blocks cover every title and at least 2 objects and 6 skeleton
        // blocks are found, with nothing remodelled.
        CommandesAtelier.verif(new java.util.HashSet<>(vus).equals(titres) && objets >= 2 && morts >= 6
                && remodele == 0,
                "t264 : scenes posees (" + journaux + " carnets, " + objets + " objets, "
                + morts + " morts), terrain non remodele"
                + (remodele == 0 ? "" : " (" + remodele + " : " + ou + ")"));

        // Et /fentetia_hole scenes 12 les connaît, sans rien générer de plus.
        StringBuilder err = new StringBuilder();
        // Comparing the loaded-chunk count before and after shows whether listing the scenes
        // loaded or generated any chunk; lignes returns null and fills `err` on failure.
        long ch0 = niveau.getChunkSource().getLoadedChunksCount();
        List<com.fentetia.hole.details.CommandeScenes.Ligne> lg =
                com.fentetia.hole.details.CommandeScenes.lignes(niveau, 12, err);
        long ch1 = niveau.getChunkSource().getLoadedChunksCount();
        CommandesAtelier.verif(lg != null && lg.size() == an.size() && ch1 <= ch0,
                "t264 : /fentetia_hole scenes 12 liste les " + (lg == null ? err : lg.size())
                + " scenes sans rien generer");
    }
}
