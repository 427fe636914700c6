/*
 * Runs in-game checks on adventurer journals and engraved inscriptions across the overworld and
 * strates 1 to 9, reporting each result through CommandesAtelier.verif. It first inspects
 * JournauxAventuriers by reflection and statistics, then checks the inscription lexicon. Next it
 * fills 64 chunks on a ring around each level's centre with the strate generator, places journals
 * and reads back one engraving per level. Last, it picks up a placed journal with a fake player in
 * strate 3 and checks that the debt it creates is replaced once. Levels, radii and centres are
 * matched by index 0 to 9 in NIVEAUX, RAYONS and centre.
 */
package com.fentetia.hole.atelier;

import com.fentetia.hole.glonktex.GlonkTex;
import com.fentetia.hole.journal.BlocJournal;
import com.fentetia.hole.journal.GraveLocal;
import com.fentetia.hole.journal.HistoiresJournaux;
import com.fentetia.hole.journal.Inscriptions;
import com.fentetia.hole.journal.JournauxAventuriers;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate5.TerrainStrate5;
import com.fentetia.hole.strate6.TerrainStrate6;
import com.fentetia.hole.strate7.TerrainStrate7;
import com.fentetia.hole.strate8.TerrainStrate8;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;

/**
 * Contrôles des journaux d'aventuriers et des inscriptions gravées, de S0 à S9.
 */
final class TestsT180 {
    private TestsT180() {}

    /**
     * Index equals the strate number; RAYONS uses the same order, so both lists must keep ten
     * entries in step.
     */
    static final List<ResourceKey<Level>> NIVEAUX = List.of(
            Level.OVERWORLD, Strates.STRATE_1, Strates.STRATE_2, Strates.STRATE_3,
            Strates.STRATE_4, Strates.STRATE_5, Strates.STRATE_6, Strates.STRATE_7,
            Strates.STRATE_8, Strates.STRATE_9);
    /** Rayon de balayage autour du centre de chaque niveau. */
    static final double[] RAYONS = {400, 700, 420, 1500, 1500, 300, 260, 370, 380, 400};

    static void lancer(MinecraftServer s) {
        // 1. Plus de boucle d'apparition : aucune méthode n'écoute les ticks
        //    du niveau ou des joueurs.
        boolean tic = true;
        // Passes only if no declared method of JournauxAventuriers takes a parameter whose class
        // name contains LevelTickEvent or PlayerTickEvent, which is how the check detects a tick
        // listener.
        for (java.lang.reflect.Method m : JournauxAventuriers.class.getDeclaredMethods()) {
            for (Class<?> c : m.getParameterTypes()) {
                tic &= !c.getName().contains("LevelTickEvent")
                        && !c.getName().contains("PlayerTickEvent");
            }
        }
        CommandesAtelier.verif(tic,
                "journaux : plus de boucle d'apparition periodique par joueur "
                + "(remplacements 1 essai / 1200 ticks, seulement si un journal a disparu)");

        // 2. KOSAONA tiré environ 1 fois sur 400, stocké en HISTOIRE=63.
        RandomSource hasard = RandomSource.create(180);
        // Fixed seed 180 makes the draw count repeatable between runs.
        int ko = 0;
        int tirs = 80_000;
        boolean dans = true;
        for (int i = 0; i < tirs; i++) {
            int h = JournauxAventuriers.tirer(9, hasard);
            ko += (h == 63) ? 1 : 0;
            // Every draw must be either the reserved value 63 or a valid index into the strate 9
            // story list.
            dans &= h == 63
                    || h < HistoiresJournaux.de(9).size();
        }
        // Builds a book for strate 4 with story 63 and reads its written title, which must match
        // the KOSAONA title.
        String kt = JournauxAventuriers.livre(4, 63)
                .get(net.minecraft.core.component.DataComponents.WRITTEN_BOOK_CONTENT)
                .title().raw();
        // With 80000 draws at 1 in 400 the expected count is 200; the window 140 to 260 allows for
        // random spread.
        CommandesAtelier.verif(dans && ko > 140 && ko < 260
                        && kt.equals(HistoiresJournaux.KOSAONA.titre()),
                "journaux : KOSAONA " + ko + "/" + tirs + " (1/400), stocke en HISTOIRE="
                        + 63
                        + " (9999 faisait planter setValue)");

        // 3. Le lexique : tous les mots des messages existent en V2.4, et le
        //    vocabulaire de chaque strate tient dans MAX_MOTS.
        boolean lex = true;
        for (int st = 0; st <= 9; st++) {
            // A strate's vocabulary may not exceed MAX_MOTS, and every word of every message must
            // be accepted by GlonkTex.mot.
            lex &= Inscriptions.mots(st).size() <= Inscriptions.MAX_MOTS;
            for (List<String> m : Inscriptions.MESSAGES.get(st)) {
                for (String w : m) {
                    lex &= GlonkTex.mot(w);
                }
            }
        }
        CommandesAtelier.verif(lex, "inscriptions : tous les mots des messages S0-S9 sont du lexique V2.4");

        // 4. Balayage du périmètre de chaque niveau : journaux posés dans des
        //    chunks vierges (S1-S9), puis une inscription gravée et relue.
        StringBuilder bilan = new StringBuilder();
        boolean tous = true;
        boolean graves = true;
        for (int st = 0; st <= 9; st++) {
            // A missing level fails the journal check and is reported as absente, but the loop
            // moves on to the next strate.
            ServerLevel n = s.getLevel(NIVEAUX.get(st));
            if (n == null) {
                tous = false;
                bilan.append(" S").append(st).append(":absente");
                continue;
            }
            double rayon = RAYONS[st];
            // Ring centre in block coordinates, from the current terrain of strates 5 to 8 and
            // otherwise (0, 0).
            int[] o = centre(st);
            int journaux = 0;
            // Turns false if the generator cannot be found or any call to it throws; this fails
            // the journal check for that strate.
            boolean fait = true;
            String lu = null;
            // The generator is looked up by name, e.g. com.fentetia.hole.strate3.GenerateurStrate3.
            // If the class or method is missing, the strate is marked failed, but the scan still
            // runs on unfilled chunks.
            java.lang.reflect.Method remplir = null;
            if (st > 0) {
                try {
                    remplir = Class.forName("com.fentetia.hole.strate" + st + ".GenerateurStrate" + st)
                            .getMethod("remplir", ChunkAccess.class);
                } catch (ReflectiveOperationException e) {
                    fait = false;
                }
            }
            for (int i = 0; i < 64; i++) {
                // 64 evenly spaced angles; with centre (0, 0) and radius 400, i = 0 gives block x
                // 400, so chunk (25, 0).
                double ang = i * Math.PI * 2.0 / 64.0;
                ChunkPos cp = new ChunkPos(
                        (o[0] + (int) Math.floor(rayon * Math.cos(ang))) >> 4,
                        (o[1] + (int) Math.floor(rayon * Math.sin(ang))) >> 4);
                // Dans les strates, un chunk vierge est fabriqué puis rempli par
                // le générateur de la strate ; en S0 on prend le chunk du monde.
                ChunkAccess c = (st > 0)
                        ? new ProtoChunk(cp, UpgradeData.EMPTY, n,
                                n.registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.BIOME), null)
                        : n.getChunk(cp.x, cp.z);
                if (st > 0) {
                    if (remplir != null) {
                        try {
                            remplir.invoke(null, c);
                        } catch (ReflectiveOperationException e) {
                            fait = false;
                        }
                    }
                    JournauxAventuriers.genererDansChunk(c, st, n.getChunkSource().randomState());
                    journaux += compter(c, JournauxAventuriers.JOURNAL.get().defaultBlockState(), st);
                }
                // Engraving is retried on later chunks until one reads back correctly; a failed
                // read is stored with a leading ? so the next chunk tries again.
                if (lu == null || lu.startsWith("?")) {
                    // S0 : le niveau est transmis pour graver dans le monde réel.
                    BlockPos p = Inscriptions.graver(c, st, RandomSource.create(1800 + i), st > 0 ? null : n);
                    if (p != null) {
                        List<String> w = new java.util.ArrayList<>();
                        List<String> mots = Inscriptions.mots(st);
                        // Reads up to eight blocks going west from p, stopping at the first block
                        // that is not the strate's engraving block, and turns each MOT value into
                        // a word through the strate vocabulary.
                        for (int j = 0; j < 8; j++) {
                            BlockState e = c.getBlockState(p.west(j));
                            if (!(e.getBlock() instanceof GraveLocal)
                                    || e.getBlock() != Inscriptions.BLOCS.get(st).get()) {
                                break;
                            }
                            w.add(mots.get(e.getValue(GraveLocal.MOT)));
                        }
                        // A read counts only if the word list is a known message and the block
                        // south of p is not air.
                        lu = Inscriptions.MESSAGES.get(st).contains(w)
                                && !c.getBlockState(p.south()).isAir()
                                ? String.join(" ", w) : "?" + w;
                    }
                }
            }
            // Seules les strates S1-S9 comptent des journaux.
            if (st > 0) {
                // Needs at least one counted journal over the 64 chunks and no generator failure.
                tous &= journaux > 0 && fait;
            }
            // Every level needs one correct read, S0 included.
            graves &= lu != null && !lu.startsWith("?");
            bilan.append(" S").append(st).append(":").append(st > 0 ? journaux + "j/64" : "-")
                    .append(",'").append(lu).append("'");
        }
        CommandesAtelier.verif(tous, "journaux : poses a la generation dans chaque strate S1-S9 (64 troncons vierges)" + bilan);
        CommandesAtelier.verif(graves, "inscriptions : gravees au sol dans la matiere locale, lues de gauche a droite, adossees, S0-S9");

        // 5. Remplacement : un journal ramassé crée une dette, reposée une
        //    seule fois dans un tronçon chargé de la strate.
        ServerLevel n = s.getLevel(Strates.STRATE_3);
        if (n == null) {
            return;
        }
        // The debt is reset first so the single pickup below must raise it to exactly 1.
        JournauxAventuriers.Dettes d = JournauxAventuriers.Dettes.de(n);
        d.dues = 0;
        ChunkPos cp = new ChunkPos(62, 3);
        LevelChunk c = n.getChunk(cp.x, cp.z);
        // Places a journal in the loaded chunk (62, 3) of strate 3 with seed 7; null means no
        // ground was found, and the test stops.
        BlockPos p = JournauxAventuriers.placerDans(c, 3, RandomSource.create(7), true, n);
        if (p == null) {
            CommandesAtelier.verif(false, "journaux : pas de sol pour le test de remplacement");
            return;
        }
        net.neoforged.neoforge.common.util.FakePlayer j =
                net.neoforged.neoforge.common.util.FakePlayerFactory.get(n, new com.mojang.authlib.GameProfile(
                        java.util.UUID.fromString("5e8a0180-0000-4000-8000-000000000180"), "Journal180"));
        j.setPos(p.getX() + 0.5, p.getY(), p.getZ() + 1.5);
        // The fake player stands one block south of the journal and uses it, which the check
        // expects to add one debt.
        n.getBlockState(p).useWithoutItem(n, j,
                new net.minecraft.world.phys.BlockHitResult(
                        net.minecraft.world.phys.Vec3.atCenterOf(p), net.minecraft.core.Direction.UP, p, false));
        // Empties the inventory so the picked-up journal does not stay on the fake player.
        j.getInventory().clearContent();
        int dues = d.dues;
        BlockPos r = null;
        int i = 0;
        // remplacer may return null on a given try, so it is called up to ten times until it
        // places a journal.
        while (i < 10 && r == null) {
            r = JournauxAventuriers.remplacer(n, cp, 0, 0);
            i++;
        }
        // Passes if exactly one debt appeared, the returned position holds a journal, the debt
        // went back to 0, and a further call places nothing.
        boolean ok = dues == 1 && r != null
                && n.getBlockState(r).is(JournauxAventuriers.JOURNAL.get())
                && d.dues == 0
                && JournauxAventuriers.remplacer(n, cp, 0, 0) == null;
        CommandesAtelier.verif(ok, "journaux : ramasse -> 1 remplacement du, repose une seule fois"
                + " dans un troncon charge de la strate (" + dues + " du, " + r + ")");
        // Nettoyage : retire le journal reposé et remet la dette à zéro.
        if (r != null) {
            n.removeBlock(r, false);
        }
        d.dues = 0;
        // Marks the debt data dirty so the reset value is saved.
        d.setDirty();
    }

    /**
     * Returns {x, z} of the strate terrain centre for strates 5 to 8 (strate 8 uses the centre of
     * its t7 field), and {0, 0} for other strates or when no terrain is current.
     */
    static int[] centre(int st) {
        switch (st) {
            case 5 -> {
                TerrainStrate5 t = TerrainStrate5.actuel();
                return t == null ? new int[2] : new int[]{t.centreX, t.centreZ};
            }
            case 6 -> {
                TerrainStrate6 t = TerrainStrate6.actuel();
                return t == null ? new int[2] : new int[]{t.centreX, t.centreZ};
            }
            case 7 -> {
                TerrainStrate7 t = TerrainStrate7.actuel();
                return t == null ? new int[2] : new int[]{t.cx, t.cz};
            }
            case 8 -> {
                TerrainStrate8 t = TerrainStrate8.actuel();
                return t == null ? new int[2] : new int[]{t.t7.cx, t.t7.cz};
            }
            default -> {
                return new int[2];
            }
        }
    }

    /** Combien de journaux du chunk portent une histoire valable pour la strate (ou KOSAONA). */
    private static int compter(ChunkAccess c, BlockState b, int st) {
        // Sections that are all air, or whose palette cannot hold the journal block, are skipped
        // without scanning their 4096 states.
        int k = 0;
        for (LevelChunkSection x : c.getSections()) {
            if (x.hasOnlyAir() || !x.maybeHas(e -> e.is(b.getBlock()))) {
                continue;
            }
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    for (int i = 0; i < 16; i++) {
                        BlockState e = x.getBlockState(i, y, z);
                        if (e.is(b.getBlock())) {
                            int h = e.getValue(BlocJournal.HISTOIRE);
                            // A journal counts when its HISTOIRE is 63 or less than the strate's
                            // story count; with 5 stories, values 0 to 4 and 63 count.
                            k += (h == 63
                                    || h < HistoiresJournaux.de(st).size()) ? 1 : 0;
                        }
                    }
                }
            }
        }
        return k;
    }
}
