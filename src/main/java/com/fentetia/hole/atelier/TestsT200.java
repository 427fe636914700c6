/*
 * Checks the eleventh engraved material and the S10 writing: registries, words, recipes, the item
 * kept when an engraved block is broken, and inscriptions placed in generated chunks. Word checks
 * build one list o from Inscriptions.ordre(10); o turns the MOT value stored in a block back into
 * its word, and the later reads in S10 and S9 chunks rely on it. Chunks are built as fresh
 * ProtoChunks, filled by the S10 or S9 generator and read back, so the checks never change the
 * live world. A missing S9 or S10 level or terrain logs one failed check and ends the run early.
 */
package com.fentetia.hole.atelier;

import com.fentetia.hole.glonktex.GlonkTex;
import com.fentetia.hole.journal.GraveLocal;
import com.fentetia.hole.journal.GraveObjet;
import com.fentetia.hole.journal.Inscriptions;
import com.fentetia.hole.journal.Lexique;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate10.GenerateurStrate10;
import com.fentetia.hole.strate10.Ossuaire;
import com.fentetia.hole.strate10.PiliersS10;
import com.fentetia.hole.strate10.Strate10;
import com.fentetia.hole.strate10.TerrainStrate10;
import com.fentetia.hole.strate9.GenerateurStrate9;
import com.fentetia.hole.strate9.TerrainStrate9;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;

final class TestsT200 {

    private TestsT200() {
    }

    /**
     * The S9, S10 and terrain lookups come after the registry and recipe checks, so those checks
     * run even when a level is missing.
     */
    static void lancer(MinecraftServer s) {
        // --- La onzieme matiere, les onze blocs et objets ---
        CommandesAtelier.verif(Inscriptions.MATIERES.size() == 11
                        && Inscriptions.MATIERES.get(10).equals("ivoire")
                        && Inscriptions.BLOCS.size() == 11 && Inscriptions.OBJETS.size() == 11
                        && Inscriptions.BLOCS.get(10).get().asItem() instanceof BlockItem bi
                        && bi.getBlock() == Inscriptions.BLOCS.get(10).get(),
                "ivoire grave : onzieme matiere, bloc et objet");

        // --- Les messages S10, les piliers : tout en Glonk-tex V2.4 ---
        boolean lex = true;
        // lex is combined with &=, so one failing word makes it false while the loops still check
        // every word.
        for (List<String> m : Inscriptions.MESSAGES.get(10)) {
            for (String w : m) {
                lex &= GlonkTex.mot(w);
            }
        }
        for (List<String> m : PiliersS10.MESSAGES) {
            for (String w : m) {
                lex &= GlonkTex.mot(w);
            }
        }
        // The order list must have MAX_MOTS entries and start with the words of tier 10 in order.
        List<String> o = Inscriptions.ordre(10);
        lex &= o.size() == Inscriptions.MAX_MOTS
                && o.subList(0, Inscriptions.mots(10).size()).equals(Inscriptions.mots(10));
        // Each lexicon word's block stores its index in o, so o.get(MOT) gives the word back; a
        // word missing from o gives -1 and fails.
        for (String w : Lexique.MOTS) {
            lex &= Inscriptions.bloc(10, w).getValue(GraveLocal.MOT) == o.indexOf(w);
        }
        CommandesAtelier.verif(lex,
                "ivoire grave : messages S10 et piliers en Glonk-tex V2.4, tout le lexique gravable");

        // --- Les recettes au tailleur de pierre ---
        for (String r : new String[] {"grave_ivoire_taille", "grave_ivoire_poli_taille"}) {
            // Recipe ids use the namespace fentetia_hole and the path hole/<name>.
            CommandesAtelier.verif(s.getRecipeManager()
                            .byKey(ResourceLocation.fromNamespaceAndPath(
                                    "fentetia_hole", "hole/" + r)).isPresent(),
                    "ivoire grave : recette au tailleur de pierre " + r);
        }

        // --- L'os qui parle : casse, il garde son mot ---
        ServerLevel n = s.getLevel(Strates.STRATE_10);
        ServerLevel n9 = s.getLevel(Strates.STRATE_9);
        TerrainStrate10 t = TerrainStrate10.actuel();
        if (n == null || n9 == null || t == null) {
            CommandesAtelier.verif(false, "ivoire grave : S9/S10 absentes");
            return;
        }
        // Breaking the KOSAKA block with no entity must drop one item that keeps the same MOT
        // value.
        BlockState e = Inscriptions.bloc(10, "KOSAKA");
        List<ItemStack> l =
                Block.getDrops(e, n, BlockPos.ZERO, null);
        CommandesAtelier.verif(l.size() == 1 && l.get(0).is(Inscriptions.OBJETS.get(10).get())
                        && GraveObjet.mot(l.get(0), GraveLocal.MOT)
                        == e.getValue(GraveLocal.MOT),
                "ivoire grave : casse, il garde son mot (KOSAKA)");

        // --- Un message complet, grave dans l'ivoire du puits ---
        Ossuaire os = t.ossuaire;
        // lu stays null until an inscription is placed; a "?" prefix marks a failed read, and the
        // loop stops at the first good message or after 48 tries.
        String lu = null;
        for (int i = 0; i < 48 && (lu == null || lu.startsWith("?")); i++) {
            // The angle steps by 0.7 radians, the radius cycles 20 to 60 and y cycles -30, 10, 50,
            // 90; for i = 7 that gives a = 4.9, r = 28, y = 90.
            double a = i * 0.7;
            double r = 20.0 + (i % 6) * 8.0;
            int y = -30 + (i % 4) * 40;
            // axeX and axeZ take y, so each try is centred on the shaft axis at that height.
            ChunkPos cp = new ChunkPos(
                    BlockPos.containing(os.axeX(y) + Math.cos(a) * r, y,
                                    os.axeZ(y) + Math.sin(a) * r));
            ProtoChunk c = new ProtoChunk(cp,
                    UpgradeData.EMPTY, n,
                    n.registryAccess().registryOrThrow(Registries.BIOME), null);
            GenerateurStrate10.remplir(c);
            // Seed 2000 + i makes each try repeatable.
            BlockPos p = Inscriptions.graver(c, 10, RandomSource.create(2000 + i), null);
            if (p != null) {
                List<String> w = new ArrayList<>();
                // Reads westward from p up to 8 engraved blocks in a row, stopping at the first
                // other block.
                for (int j = 0; j < 8 && c.getBlockState(p.west(j)).getBlock() == Inscriptions.BLOCS.get(10).get(); j++) {
                    w.add(o.get(c.getBlockState(p.west(j)).getValue(GraveLocal.MOT)));
                }
                // A read counts only if the words equal one of the S10 messages and p lies below
                // 292; otherwise the words and the height go into the failure message.
                lu = Inscriptions.MESSAGES.get(10).contains(w) && p.getY() < 292
                        ? String.join(" ", w) : "?" + w + " y" + p.getY();
            }
        }
        CommandesAtelier.verif(lu != null && !lu.startsWith("?"),
                "inscriptions S10 : un message grave dans l'ivoire du puits (" + lu + ")");

        // --- Les piliers S10 : socle sur le sol, mots lus de haut en bas, hors de l'entonnoir ---
        TerrainStrate9 t9 = t.t9;
        // Pillar sites come from the S9 terrain, and at least three are needed.
        List<PiliersS10.Pilier> pl = PiliersS10.sites(t9);
        CommandesAtelier.verif(pl.size() >= 3,
                "piliers S10 : " + pl.size() + " pilier(s) autour de l'embouchure");
        int bons = 0;
        StringBuilder b = new StringBuilder();
        for (PiliersS10.Pilier q : pl) {
            BlockPos p = q.socle();
            // The +0.5 and -0.5 cancel, so dx is p.getX() - os.ox, and d is the horizontal
            // distance from the origin of the ossuaire.
            double dx = p.getX() + 0.5 - os.ox - 0.5;
            double dz = p.getZ() + 0.5 - os.oz - 0.5;
            double d = Math.sqrt(dx * dx + dz * dz);
            ProtoChunk c = new ProtoChunk(
                    new ChunkPos(p),
                    UpgradeData.EMPTY, n9,
                    n9.registryAccess().registryOrThrow(Registries.BIOME), null);
            // The S9 terrain is generated first and the pillars are drawn over it, as in
            // generation.
            GenerateurStrate9.remplir(c);
            PiliersS10.dessiner(t9, c);
            List<String> w = new ArrayList<>();
            // j runs from the top word down to 1, so q.mots() must list the words from top to
            // bottom; the cap sits one block above the top word.
            for (int j = q.mots().size(); j >= 1; j--) {
                BlockState x = c.getBlockState(p.above(j));
                if (x.getBlock() == Inscriptions.BLOCS.get(10).get()) {
                    w.add(o.get(x.getValue(GraveLocal.MOT)));
                }
            }
            // A pillar passes when its words match, its base is polished, its cap is carved, the
            // block under the base is a full block, and d lies more than 2 beyond the gorge radius
            // at that angle and under 90.
            boolean ok = w.equals(q.mots())
                    && c.getBlockState(p).is(Strate10.POLI.get())
                    && c.getBlockState(p.above(q.mots().size() + 1)).is(Strate10.CISELE.get())
                    && c.getBlockState(p.below()).isCollisionShapeFullBlock(c, p.below())
                    && d > os.rayon(os.gorge, Math.atan2(dz, dx)) + 2 && d < 90;
            bons += ok ? 1 : 0;
            // Failing pillars add their base, under-block, cap and radius, and every pillar adds
            // its distance.
            b.append(' ').append(String.join(" ", w)).append(ok ? "" :
                    "(! socle " + c.getBlockState(p).getBlock()
                            + " dessous " + c.getBlockState(p.below()).getBlock()
                            + " chapeau " + c.getBlockState(p.above(q.mots().size() + 1)).getBlock()
                            + " rayon " + (int) os.rayon(os.gorge, Math.atan2(dz, dx)) + ")")
                    .append(" d").append((int) d);
        }
        // All pillars must pass, and b carries the per-pillar detail into the message.
        CommandesAtelier.verif(bons == pl.size(),
                "piliers S10 : socle sur le sol, mots lus de haut en bas, hors de l'entonnoir :" + b);
    }
}
