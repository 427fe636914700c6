/*
 * Checks the adventurers' journal content and its placement in the world, reporting through
 * CommandesAtelier.verif. Story data from HistoiresJournaux for strata 1 to 13 is scanned for
 * counts, size limits, banned words and capital words outside the Glonk-tex lexicon. A
 * title-to-stratum map built from that data then validates cross-references, expedition groups and
 * the two special journals. World checks force the revenant journal into an overworld chunk, then
 * build a stone slab in stratum 3, place a journal on it and have a fake player pick it up as a
 * written book. Most content flags are built up with &= and reported together after the revenant
 * placement check.
 */
package com.fentetia.hole.atelier;

import com.mojang.authlib.GameProfile;
import com.fentetia.hole.glonktex.GlonkTex;
import com.fentetia.hole.journal.BlocJournal;
import com.fentetia.hole.journal.HistoiresJournaux;
import com.fentetia.hole.journal.JournauxAventuriers;
import com.fentetia.hole.strate.Strates;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/**
 * Tests des carnets des aventuriers : histoires par strate en Glonk-tex V2.4, carnet de KOSAONA,
 * carnet du revenant, et journal pose puis ramasse.
 */
final class TestsT169 {
    private TestsT169() {}

    /** Mots en majuscules (3 lettres ou plus), a verifier contre le lexique Glonk-tex. */
    private static final java.util.regex.Pattern MAJ = java.util.regex.Pattern.compile("\\b\\p{Lu}{3,}\\b",
            java.util.regex.Pattern.UNICODE_CHARACTER_CLASS);

    static void lancer(MinecraftServer s) {
        // les histoires : 5 a 400 par strate, titres de 32 caracteres au plus, 1 a 100 pages de 1024 au plus,
        // pas de cuisine, tout en Glonk-tex V2.4
        boolean nombre = true, bornes = true, glonk = true, ton = true;
        // longs counts stories of 15 or more pages across all strata, and at least 12 are required
        // when it is reported; hors keeps the last offending word for the message.
        int longs = 0;
        String hors = "";
        // Strata 1 to 13 are scanned here; stratum 0 is checked separately as an empty pool.
        for (int st = 1; st <= 13; st++) {
            // Each stratum needs at least 5 stories of its own, at most 400 in its pool, and a
            // pool equal to its own stories, so no story from another stratum is mixed in.
            nombre &= HistoiresJournaux.propres(st).size() >= 5
                    && HistoiresJournaux.de(st).size() <= 400
                    && HistoiresJournaux.de(st).equals(HistoiresJournaux.propres(st));
            for (HistoiresJournaux.Histoire h : HistoiresJournaux.de(st)) {
                longs += h.pages().size() >= 15 ? 1 : 0;
                bornes &= h.titre().length() <= 32 && !h.pages().isEmpty() && h.pages().size() <= 100;
                for (String p : h.pages()) {
                    bornes &= p.length() <= 1024;
                    String b = p.toLowerCase(java.util.Locale.ROOT);
                    // Lower-cased with Locale.ROOT so the banned-word test does not depend on the
                    // default locale.
                    ton &= !b.contains("sushi") && !b.contains("cuisin") && !b.contains("recette");
                    java.util.regex.Matcher m = MAJ.matcher(p);
                    while (m.find()) {
                        // Words made only of A's with an optional final H, like AAA or AAAH, are
                        // let through; any other capital word not in the lexicon clears glonk.
                        if (!GlonkTex.mot(m.group()) && !m.group().matches("A+H?")) {
                            glonk = false;
                            hors = m.group();
                        }
                    }
                }
            }
        }
        nombre &= HistoiresJournaux.PAR_STRATE.get(0).isEmpty();
        // l'univers tient ensemble : tout carnet cite par un autre journal existe,
        // tout groupe d'expedition a 2+ membres, et s'il en a 3+ ils sont repartis sur 2+ strates
        java.util.Map<String, Integer> ou = new java.util.HashMap<>();
        // Maps each story title to its stratum; a title repeated in two strata keeps the later
        // one.
        for (int st = 1; st <= 13; st++) {
            for (HistoiresJournaux.Histoire h : HistoiresJournaux.de(st)) ou.put(h.titre(), st);
        }
        // The revenant journal is registered under stratum 0 so that references to it count as
        // existing.
        ou.put(HistoiresJournaux.REVENANT.titre(), 0);
        // Starts false on an empty list, so the check also needs at least one reference; both
        // titles in each entry must be known.
        boolean refs = !HistoiresJournaux.REFERENCES.isEmpty();
        for (String[] r : HistoiresJournaux.REFERENCES) refs &= ou.containsKey(r[0]) && ou.containsKey(r[1]);
        CommandesAtelier.verif(refs, "journaux : les " + HistoiresJournaux.REFERENCES.size()
                + " carnets cites par d'autres journaux existent");
        boolean grp = !HistoiresJournaux.GROUPES.isEmpty();
        for (java.util.List<String> g : HistoiresJournaux.GROUPES) {
            java.util.Set<Integer> ss = new java.util.HashSet<>();
            // The first element of a group is skipped; only the rest are looked up as journal
            // titles.
            for (String t : g.subList(1, g.size())) {
                grp &= ou.containsKey(t);
                // Unknown titles fall back to 0, but grp is already false for them.
                ss.add(ou.getOrDefault(t, 0));
            }
            // The size includes the skipped first element, so size 3 means 2 members; from size 4
            // (3 members) their strata must hold at least 2 distinct values, e.g. strata 4, 4 and
            // 7 give {4, 7} and pass.
            grp &= g.size() >= 3 && (g.size() < 4 || ss.size() >= 2);
        }
        CommandesAtelier.verif(grp, "journaux : " + HistoiresJournaux.GROUPES.size()
                + " groupes d'expedition, 2+ membres, 3+ membres sur 2+ strates");
        // KOSAONA : son carnet ultra-rare, longue nouvelle, jamais parmi les histoires ordinaires
        HistoiresJournaux.Histoire ko = HistoiresJournaux.KOSAONA;
        // KOSAONA's title must be absent from the map, so the journal is in no stratum pool.
        boolean kok = ko.pages().size() >= 15 && ko.pages().size() <= 100
                && ko.titre().length() <= 32 && !ou.containsKey(ko.titre());
        // Unlike the pools, there is no exception for A/AH words here: every capital word must be
        // in the lexicon.
        for (String p : ko.pages()) {
            java.util.regex.Matcher m = MAJ.matcher(p);
            while (m.find()) kok &= GlonkTex.mot(m.group());
        }
        // The book built with arguments 5 and 9999 is expected to carry KOSAONA's title.
        net.minecraft.world.item.ItemStack kl = JournauxAventuriers.livre(5, 9999);
        kok &= kl.get(net.minecraft.core.component.DataComponents.WRITTEN_BOOK_CONTENT).title().raw()
                .equals(ko.titre());
        // le revenant : 12 a 20 pages, pas de cuisine, au moins un mot en Glonk-tex, tous du lexique
        HistoiresJournaux.Histoire rv = HistoiresJournaux.REVENANT;
        boolean rok = rv.pages().size() >= 12 && rv.pages().size() <= 20
                && rv.titre().length() <= 32;
        // nb counts the capital words in the revenant pages; the report needs at least one.
        int nb = 0;
        for (String p : rv.pages()) {
            rok &= p.length() <= 1024 && !p.toLowerCase(java.util.Locale.ROOT).contains("cuisin")
                    && !p.toLowerCase(java.util.Locale.ROOT).contains("sushi");
            java.util.regex.Matcher m = MAJ.matcher(p);
            while (m.find()) {
                rok &= GlonkTex.mot(m.group());
                nb++;
            }
        }
        // jamais parmi les histoires ordinaires, c'est le livre de la strate 0
        for (int st = 1; st <= 13; st++) {
            rok &= HistoiresJournaux.de(st).stream().noneMatch(h -> h.titre().equals(rv.titre()));
        }
        // The book for stratum 0 must be the revenant journal.
        rok &= JournauxAventuriers.livre(0, 0).get(net.minecraft.core.component.DataComponents.WRITTEN_BOOK_CONTENT)
                .title().raw().equals(rv.titre());
        CommandesAtelier.verif(rok && nb >= 1, "journaux : carnet du revenant (" + rv.pages().size()
                + " pages, surface seulement, cite Remi Valdoux)");

        // le carnet du revenant se pose en surface, a ciel ouvert
        ServerLevel o1 = s.overworld();
        net.minecraft.world.level.chunk.LevelChunk kc = o1.getChunk(40, 40);
        // The fixed seed 185 keeps the placement the same across runs; a null position fails the
        // check.
        BlockPos rp = JournauxAventuriers.revenantForce(o1, kc, RandomSource.create(185L));
        // x and z are masked with & 15 to get chunk-local columns, e.g. x = 645 gives 5; the
        // journal passes if its y is no lower than one below that column's heightmap value.
        boolean pose = rp != null && o1.getBlockState(rp).is(JournauxAventuriers.JOURNAL.get())
                && rp.getY() >= kc.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        rp.getX() & 15, rp.getZ() & 15) - 1;
        // Removed before reporting so the forced block does not remain in the overworld.
        if (rp != null) o1.removeBlock(rp, false);
        CommandesAtelier.verif(pose, "journaux : le carnet du revenant se pose en surface, a ciel ouvert (" + rp + ")");
        CommandesAtelier.verif(kok, "journaux : carnet ultra-rare de KOSAONA (" + ko.pages().size()
                + " pages, 1/400, hors pools)");
        CommandesAtelier.verif(nombre, "journaux : 5+ histoires par strate, chacune seulement la ou son auteur est mort, "
                + "pool 0 vide, 400 max (" + HistoiresJournaux.de(9).size() + " en S9)");
        CommandesAtelier.verif(bornes && longs >= 12, "journaux : titres <= 32, <= 100 pages de <= 1024 caracteres, "
                + longs + " journaux de 15+ pages");
        CommandesAtelier.verif(glonk, "journaux : tout mot en majuscules est du Glonk-tex V2.4 " + hors);
        CommandesAtelier.verif(ton, "journaux : pas de cuisine ni de sushi");

        // journal pose sur une dalle en strate 3, puis ramasse par un joueur
        ServerLevel n = s.getLevel(Strates.STRATE_3);
        // Without stratum 3 the test reports a failure and returns, skipping the placement and
        // pickup steps.
        if (n == null) {
            CommandesAtelier.verif(false, "journaux : strate 3 absente");
            return;
        }
        CommandesAtelier.verif(JournauxAventuriers.strate(n) == 3 && JournauxAventuriers.strate(s.overworld()) == 0,
                "journaux : strate du niveau");
        // Loads chunk 0,0, which holds the work area around x = 8, z = 8, before any blocks are
        // set.
        n.getChunk(0, 0);
        // The base sits 24 blocks under the maximum build height.
        BlockPos c = new BlockPos(8, n.getMaxBuildHeight() - 24, 8);
        // 11 by 11 columns get stone at dy 0 and air for 3 blocks above it, with flag 3 so
        // neighbours update and clients are notified.
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                for (int dy = 0; dy <= 3; dy++) {
                    n.setBlock(c.offset(dx, dy, dz),
                            dy == 0 ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState(), 3);
                }
            }
        }
        BlockPos p = c.above();
        // Places story 1 facing east; the HISTOIRE property read back must equal 1.
        JournauxAventuriers.poser(n, p, 1, Direction.EAST);
        CommandesAtelier.verif(n.getBlockState(p).is(JournauxAventuriers.JOURNAL.get())
                && n.getBlockState(p).getValue(BlocJournal.HISTOIRE) == 1, "journal pose sur la dalle (strate 3)");

        FakePlayer j = FakePlayerFactory.get(n,
                new GameProfile(UUID.fromString("5e8a0169-0000-4000-8000-000000000169"), "Journal169"));
        j.getInventory().clearContent();
        // The player stands two blocks along +z from the journal.
        j.setPos(p.getX() + 0.5, p.getY(), p.getZ() + 2.5);
        // Using the block with an empty hand is expected to put a written book in the inventory
        // and clear the block.
        n.getBlockState(p).useWithoutItem(n, j, new BlockHitResult(Vec3.atCenterOf(p), Direction.UP, p, false));
        ItemStack livre = ItemStack.EMPTY;
        // If several written books are present, the one in the last slot wins.
        for (int i = 0; i < j.getInventory().getContainerSize(); i++) {
            if (j.getInventory().getItem(i).is(Items.WRITTEN_BOOK)) livre = j.getInventory().getItem(i);
        }
        var w = livre.get(net.minecraft.core.component.DataComponents.WRITTEN_BOOK_CONTENT);
        // The expected book is entry 1 of stratum 3's pool, matching the value 1 passed to poser.
        var h3 = HistoiresJournaux.de(3).get(1);
        // The book's generation must be 3, and the block must be air after pickup.
        CommandesAtelier.verif(w != null && w.title().raw().equals(h3.titre()) && w.author().equals(h3.auteur())
                        && w.generation() == 3 && w.pages().size() == h3.pages().size()
                        && n.getBlockState(p).isAir(),
                "journal ramasse : livre ecrit lisible '" + (w == null ? "-" : w.title().raw())
                        + "', bloc retire");

        // nettoyage
        j.getInventory().clearContent();
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                // Clears from dy 3 down to 0, so the stone slab is removed too.
                for (int dy = 3; dy >= 0; dy--) n.setBlock(c.offset(dx, dy, dz), Blocks.AIR.defaultBlockState(), 3);
            }
        }
    }
}
