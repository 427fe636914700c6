/*
 * Runs a server-side check suite for engraved glyph blocks and reports each result through verif.
 * lancer first checks the block-to-item pairing and the per-material word tables. It then calls
 * mots, which tests drops, pick-block, placement and the chisel on a temporary block in the
 * overworld, and proches, which runs the nearby-engraving search in strata 0 to 9. Next it fills
 * proto-chunks on a ring around each stratum centre, timing the journal, inscription and S9 egg
 * additions against terrain fill and counting engraved chunks. Levels, centres and radii come from
 * TestsT180, and each stratum generator is found by reflection. It ends by timing the cached S9
 * egg site lookup.
 */
package com.fentetia.hole.atelier;

import static com.fentetia.hole.atelier.CommandesAtelier.verif;

import com.fentetia.hole.HoleMod;
import com.fentetia.hole.journal.GraveLocal;
import com.fentetia.hole.journal.GraveObjet;
import com.fentetia.hole.journal.GravureProche;
import com.fentetia.hole.journal.Inscriptions;
import com.fentetia.hole.journal.JournauxAventuriers;
import com.fentetia.hole.journal.Lexique;
import com.fentetia.hole.strate9.GlypheS9;
import com.fentetia.hole.strate9.OeufsStrate9;
import com.fentetia.hole.strate9.Strate9;
import com.fentetia.hole.strate9.TerrainStrate9;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.registries.DeferredBlock;

/**
 * Tests des glyphes : les tables de mots, les blocs graves, le ciseau,
 * la generation des inscriptions et les oeufs de S9.
 */
final class TestsT183 {

    private TestsT183() {
    }

    static void lancer(MinecraftServer s) {
        // BLOCS and MATIERES must pair one to one by index, with exactly eleven materials.
        boolean objets = Inscriptions.BLOCS.size() == Inscriptions.MATIERES.size()
                && Inscriptions.MATIERES.size() == 11;
        for (DeferredBlock<GraveLocal> b : Inscriptions.BLOCS) {
            Item it = b.get().asItem();
            // The pattern match fails when the item is not a BlockItem or places another block,
            // and &= keeps any earlier failure.
            objets &= it instanceof BlockItem bi && bi.getBlock() == b.get();
        }
        verif(objets, "graves : un objet par matiere S0-S10 (pierre ... marbre, ivoire), donc dans l'onglet creatif");

        // Tables : chaque matiere a tous les mots du lexique, dans son ordre.
        boolean lex = Inscriptions.MAX_MOTS == Lexique.MOTS.size()
                && Lexique.SENS.size() == Inscriptions.MAX_MOTS;
        // pref requires the older word list mots(st) to be a prefix of the full order ordre(st),
        // so MOT values already stored in blocks keep naming the same word.
        boolean pref = true;
        for (int st = 0; st < Inscriptions.MATIERES.size(); st++) {
            List<String> o = Inscriptions.ordre(st);
            // The size check plus containsAll on a set means every lexicon word appears in this
            // material's order.
            lex &= o.size() == Inscriptions.MAX_MOTS && new HashSet<>(o).containsAll(Lexique.MOTS);
            // subList throws if mots(st) is longer than the full order, so the prefix rule also
            // assumes that length bound.
            pref &= o.subList(0, Inscriptions.mots(st).size()).equals(Inscriptions.mots(st));
            for (String w : Lexique.MOTS) {
                // The MOT value of the block for word w must equal w's position in this material's
                // order; indexOf gives -1 for an absent word, which no property value can equal.
                lex &= Inscriptions.bloc(st, w).getValue(GraveLocal.MOT)
                        == o.indexOf(w);
            }
        }
        verif(lex, "glyphes : les " + Inscriptions.MAX_MOTS + " mots du lexique V2.4 dans chacune des 11 matieres");
        verif(pref, "glyphes : indices t180 des inscriptions inchanges (mondes existants intacts)");
        verif(Inscriptions.CISEAU.isBound(), "glyphes : ciseau de graveur enregistre");

        // Both helpers run before generation; mots puts back the block it overwrote.
        mots(s);
        proches(s);

        // Generation sur 64 points en cercle autour du centre de chaque
        // strate. Le temps des ajouts (journal, inscription, projection S9)
        // se mesure a part, separe du terrain.
        StringBuilder bilan = new StringBuilder();
        boolean vite = true;
        int total = 0;
        // Indexed by stratum number 1 to 9, so slot 0 stays unused.
        int[] forces = new int[10];
        for (int st = 1; st <= 9; st++) {
            ServerLevel n = s.getLevel(TestsT180.NIVEAUX.get(st));
            // A missing level is skipped without failing the timing check.
            if (n == null) continue;
            Method remplir;
            try {
                // The class name is built from the stratum number, e.g. st 3 gives
                // com.fentetia.hole.strate3.GenerateurStrate3, and it is invoked with a null
                // receiver, so remplir must be static.
                remplir = Class.forName("com.fentetia.hole.strate" + st + ".GenerateurStrate" + st)
                        .getMethod("remplir", ChunkAccess.class);
            } catch (ReflectiveOperationException ex) {
                // A generator that cannot be found fails the timing check for the whole run.
                vite = false;
                continue;
            }
            int[] o = TestsT180.centre(st);
            int graves = 0;
            long tRemplir = 0, tAjouts = 0;
            int k = 64;
            for (int i = 0; i < k; i++) {
                double a = i * Math.PI * 2 / k;
                // Addition binds tighter than the shift, so the block coordinate centre plus
                // offset is shifted right by 4 to give a chunk coordinate; the arithmetic shift
                // floors negatives, e.g. block -1 lands in chunk -1. Point i 0 has angle 0, giving
                // an offset of the full radius on x and none on z.
                ChunkPos cp = new ChunkPos(o[0] + (int) Math.floor(TestsT180.RAYONS[st] * Math.cos(a)) >> 4,
                        o[1] + (int) Math.floor(TestsT180.RAYONS[st] * Math.sin(a)) >> 4);
                // A fresh ProtoChunk per point is not attached to the level, so nothing generated
                // here reaches the world.
                ChunkAccess c = new ProtoChunk(cp, UpgradeData.EMPTY, n,
                        n.registryAccess().registryOrThrow(Registries.BIOME), null);
                long t0 = System.nanoTime();
                try {
                    // A failed fill marks the run slow but the additions still run on the unfilled
                    // chunk.
                    remplir.invoke(null, c);
                } catch (ReflectiveOperationException ex) {
                    vite = false;
                }
                long t1 = System.nanoTime();
                // The journal, inscription and S9 egg steps share the t1 to t2 window, so they are
                // timed together against the fill alone.
                JournauxAventuriers.genererDansChunk(c, st, n.getChunkSource().randomState());
                Inscriptions.genererDansChunk(c, st, n.getChunkSource().randomState());
                if (st == 9 && TerrainStrate9.actuel() != null) {
                    OeufsStrate9.dessiner(TerrainStrate9.actuel(), c);
                }
                long t2 = System.nanoTime();
                tRemplir += t1 - t0;
                tAjouts += t2 - t1;
                // The scan covers every column of the chunk up to the top build height (exclusive,
                // hence the minus 1) and stops at the first engraved block, so graves counts
                // chunks, not blocks.
                for (BlockPos p : BlockPos.betweenClosed(cp.getMinBlockX(),
                        c.getMinBuildHeight(), cp.getMinBlockZ(),
                        cp.getMaxBlockX(), c.getMaxBuildHeight() - 1, cp.getMaxBlockZ())) {
                    if (c.getBlockState(p).getBlock() instanceof GraveLocal) {
                        graves++;
                        break;
                    }
                }
            }
            // Seconde passe : pose forcee d'une inscription sur chaque troncon,
            // et comptage des sols sur les 4 premiers.
            int force = 0, sols = 0;
            // The same 64 chunk positions are rebuilt because the first-pass chunks already carry
            // the generated additions.
            for (int i = 0; i < k; i++) {
                double a = i * Math.PI * 2 / k;
                ChunkPos cp = new ChunkPos(o[0] + (int) Math.floor(TestsT180.RAYONS[st] * Math.cos(a)) >> 4,
                        o[1] + (int) Math.floor(TestsT180.RAYONS[st] * Math.sin(a)) >> 4);
                ChunkAccess c = new ProtoChunk(cp, UpgradeData.EMPTY, n,
                        n.registryAccess().registryOrThrow(Registries.BIOME), null);
                try {
                    remplir.invoke(null, c);
                } catch (ReflectiveOperationException ex) {
                    // A chunk whose fill fails counts neither as forced nor for soils.
                    continue;
                }
                // Only the first four points are sampled, in the column at offset 8,8 of the
                // chunk, from one above the bottom to four below the top.
                if (i < 4) for (int y = c.getMinBuildHeight() + 1; y < c.getMaxBuildHeight() - 3; y++) {
                    sols += Inscriptions.sol(c, new BlockPos(cp.getMinBlockX() + 8, y, cp.getMinBlockZ() + 8)) ? 1 : 0;
                }
                // Seeding from the packed chunk position makes each forced placement repeatable; a
                // non-null result counts as a success.
                if (Inscriptions.graver(c, st, RandomSource.create(cp.toLong()), null) != null) force++;
            }
            forces[st] = force;
            bilan.append(String.format(" force %d/%d sols %d", force, k, sols));
            total += graves;
            // Averages per chunk in milliseconds: nanoseconds divided by 1e6 then by 64.
            double mr = tRemplir / 1e6 / k, ma = tAjouts / 1e6 / k;
            // Additions must average under half the terrain time, with a floor of 2 ms: terrain 10
            // ms allows 5 ms, terrain 3 ms still allows 2 ms.
            vite &= ma < Math.max(2.0, mr * 0.5);
            bilan.append(String.format(" S%d:terrain %.2fms ajouts %.3fms graves %d/%d",
                    st, mr, ma, graves, k));
        }
        verif(vite, "generation : ajouts t180-t182 negligeables devant le terrain (par troncon)" + bilan);
        // At least half of the 64 forced placements in S6 must succeed.
        verif(forces[6] >= 32, "inscriptions S6 : la pose trouve sa place dans la Cristalliere ("
                + forces[6] + "/64 forcees)");
        // total sums engraved chunks over every stratum level that exists.
        verif(total > 0, "inscriptions : tirees par le vrai chemin de generation ("
                + total + " troncons graves sur 9x64)");

        // Les sites des oeufs de S9 sont en cache : le rappel doit etre quasi immediat.
        long t0 = System.nanoTime();
        // The measured time also covers the actuel call; with no current S9 terrain, only that
        // call is timed.
        TerrainStrate9 t9 = TerrainStrate9.actuel();
        if (t9 != null) OeufsStrate9.sites(t9);
        double ms = (System.nanoTime() - t0) / 1e6;
        verif(ms < 5, String.format("oeufs S9 : sites en cache (%.3f ms au rappel)", ms));
        // Always passes; it only reports the journal queue size.
        verif(true, "rattrapage : file a budget (4 troncons/tick, "
                + JournauxAventuriers.enAttente() + " en attente)");
    }

    /** Recherche proche : une vraie gravure par strate, verifiee bloc par bloc. */
    private static void proches(MinecraftServer s) {
        StringBuilder bilan = new StringBuilder();
        int ok = 0;
        boolean s6 = false;
        // Unlike generation, this search also covers stratum 0.
        for (int st = 0; st <= 9; st++) {
            ServerLevel n = s.getLevel(TestsT180.NIVEAUX.get(st));
            if (n == null) {
                bilan.append(" S").append(st).append(":absente");
                continue;
            }
            int[] c = TestsT180.centre(st);
            long t0 = System.nanoTime();
            // Search from the stratum centre at y 64 within radius 1000.
            GravureProche.Trouvee t = GravureProche.chercher(n, st,
                    new BlockPos(c[0], 64, c[1]), 1000, true);
            long ms = (System.nanoTime() - t0) / 1_000_000;
            // A find counts only if its phrase is non-empty and every reported block, read after
            // loading its chunk to NOISE status, really is a GraveLocal.
            boolean vrai = t != null && !t.phrase().isEmpty()
                    && t.blocs().stream().allMatch(p -> n.getChunkSource()
                    .getChunk(p.getX() >> 4, p.getZ() >> 4, ChunkStatus.NOISE, true)
                    .getBlockState(p).getBlock() instanceof GraveLocal);
            if (vrai) {
                ok++;
                s6 |= st == 6;
                HoleMod.LOGGER.info("[gravure] S{} {} en {} ({} charges, {} ms)",
                        st, String.join(" ", t.phrase()), t.premier().toShortString(),
                        t.charges(), ms);
            }
            bilan.append(" S").append(st).append(vrai ? ":" + t.premier().toShortString() : ":rien");
        }
        // Every one of the ten strata must yield a verified engraving.
        verif(ok == 10, "gravure proche : une vraie inscription trouvee dans chaque strate ("
                + ok + "/10)" + bilan);
        verif(s6, "gravure proche : S6 a bien des inscriptions naturelles");
    }

    /** Casse, clic molette et pose des blocs graves gardent leur mot ;
     *  le ciseau fait tourner les mots. */
    private static void mots(MinecraftServer s) {
        ServerLevel n = s.overworld();
        // A block two below the top build height above spawn is borrowed; its prior state is saved
        // for restoring later.
        BlockPos p = n.getSharedSpawnPos().atY(n.getMaxBuildHeight() - 2);
        BlockState avant = n.getBlockState(p);

        boolean casse = true, molette = true, pose = true;
        List<BlockState> essais = new ArrayList<>();
        for (DeferredBlock<GraveLocal> b : Inscriptions.BLOCS) {
            // Word index 37 on each material, so the MOT property must allow 37.
            essais.add(b.get().defaultBlockState().setValue(GraveLocal.MOT, 37));
        }
        // Et un glyphe de marbre de S9.
        essais.add(GlypheS9.de(Strate9.GLYPHES.get(7)));
        for (BlockState e : essais) {
            // Flag 2 updates clients without notifying neighbours.
            n.setBlock(p, e, 2);
            // S9 glyphs carry their own word property, so the right one is picked per state.
            IntegerProperty prop = e.getBlock() instanceof GraveLocal ? GraveLocal.MOT : GlypheS9.MOT;
            int v = e.getValue(prop);
            // Drops are computed with no block entity; exactly one stack of the block's own item
            // is expected, holding the same word.
            List<ItemStack> l = Block.getDrops(e, n, p, null);
            casse &= l.size() == 1 && l.get(0).is(e.getBlock().asItem())
                    && GraveObjet.mot(l.get(0), prop) == v;
            ItemStack m = e.getBlock().getCloneItemStack(n, p, e);
            molette &= m.is(e.getBlock().asItem()) && GraveObjet.mot(m, prop) == v;
            BlockItemStateProperties c = m.get(DataComponents.BLOCK_STATE);
            // Applying the stored BLOCK_STATE component to the default state must rebuild the
            // exact state; block states are shared instances, so == compares them.
            pose &= c != null && c.apply(e.getBlock().defaultBlockState()) == e;
        }
        verif(casse, "glyphes : casser un bloc grave (10 matieres + marbre S9) rend l'objet avec son mot");
        verif(molette, "glyphes : clic molette donne l'objet avec le meme mot");
        verif(pose, "glyphes : l'objet repose le meme mot");

        // Le ciseau : chaque clic passe au mot suivant, et revient au premier
        // apres un tour complet.
        BlockState g = Inscriptions.BLOCS.get(6).get().defaultBlockState();
        // The S6 material block starts at its default word.
        n.setBlock(p, g, 2);
        ItemStack ciseau = new ItemStack(Inscriptions.CISEAU.get());
        BlockHitResult vise = new BlockHitResult(Vec3.atCenterOf(p), Direction.NORTH, p, false);
        // The empty anonymous subclass reaches the protected context constructor with no player.
        UseOnContext ctx = new UseOnContext(n, null, InteractionHand.MAIN_HAND, ciseau, vise) {
        };
        boolean tourne = true;
        // Each use must advance the word by one, giving 1, 2 and 3 after three clicks from 0.
        for (int i = 1; i <= 3; i++) {
            ciseau.getItem().useOn(ctx);
            tourne &= n.getBlockState(p).getValue(GraveLocal.MOT) == i;
        }
        // MAX_MOTS minus 3 more uses brings the total to MAX_MOTS clicks, which must wrap back to
        // 0; with 50 words, 3 plus 47 clicks returns to the first.
        for (int i = 0; i < Inscriptions.MAX_MOTS - 3; i++) ciseau.getItem().useOn(ctx);
        tourne &= n.getBlockState(p).getValue(GraveLocal.MOT) == 0;
        // The borrowed block is restored before the item name check, which needs no world.
        n.setBlock(p, avant, 2);
        GraveObjet o = Inscriptions.OBJETS.get(6).get();
        // The name of an S6 item carrying word index 5 must end with entry 5 of that material's
        // order.
        String nom = o.getName(GraveObjet.avecMot(new ItemStack(o), GraveLocal.MOT, 5)).getString();
        verif(tourne, "glyphes : le ciseau fait tourner les " + Inscriptions.MAX_MOTS + " mots (et revient au premier)");
        verif(nom.endsWith(Inscriptions.ordre(6).get(5)), "glyphes : le nom de l'objet donne son mot (" + nom + ")");
    }

}
