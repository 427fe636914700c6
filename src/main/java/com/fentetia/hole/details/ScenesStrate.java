/*
 * Anchors each stratum's scenes to chunks during world generation and builds them there.
 * genererDansChunk derives the stratum seed with graine and records the host in DERNIERS. It then
 * asks ancres for every anchor, which is cached per stratum by seed and key identity, and calls
 * poser for each anchor whose chunk is the one being generated. poser finds a floor, digging or
 * flattening if needed, and dispatches each element string by its prefix: glyphs, writings,
 * objects, journals, entities, or named constructions built by construction. attendu reads the
 * same prefixes to count what a scene should leave behind. CACHES is touched only inside the
 * synchronized ancres; DERNIERS is a concurrent map.
 */
package com.fentetia.hole.details;

import com.fentetia.hole.HoleMod;
import com.fentetia.hole.corde.Cordes;
import com.fentetia.hole.faune.s8.FauneS8;
import com.fentetia.hole.journal.BlocJournal;
import com.fentetia.hole.journal.GraveLocal;
import com.fentetia.hole.journal.HistoiresJournaux;
import com.fentetia.hole.journal.Inscriptions;
import com.fentetia.hole.journal.JournauxAventuriers;
import com.fentetia.hole.strate4.Strate4;
import com.fentetia.hole.strate5.Strate5;
import com.fentetia.hole.strate6.Strate6;
import com.fentetia.hole.teinture.Teintures;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.WallBannerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * Scènes des strates posées pendant la génération : ancrage de chaque scène
 * sur un tronçon, puis pose de ses éléments (objets, carnets, motifs,
 * constructions). {@link #attendu} donne l'inventaire attendu d'une scène.
 */
public final class ScenesStrate {

    /**
     * Static-only holder; the private constructor stops instances.
     */
    private ScenesStrate() {}

    /** Préférences de pose propres à la strate. */
    public interface Site {
        /** Position candidate (x, y, z) pour une scène au lieu donné ; null si aucune. */
        int[] candidat(String lieu, Random alea);
        /** Roche-hôte de la strate. */
        BlockState roche();
    }

    /** Ancre d'une scène : tronçon et position choisis. */
    public record Ancre(DonneesLaisses.Scene scene, int indice, ChunkPos troncon, int x, int y, int z) {}
    /**
     * Cache entry for one stratum: the seed and host key it was built for, plus the immutable
     * anchor list returned to callers.
     */
    private record Cache(long graine, Object cle, List<Ancre> ancres) {}

    /**
     * Holds one entry per stratum, only for the latest seed and key seen; a different seed or key
     * replaces it. It is read and written only inside the synchronized ancres, so a plain HashMap
     * is enough.
     */
    private static final Map<Integer, Cache> CACHES = new HashMap<>();
    /** Derniers hôtes vus, une paire (site, cle) par strate. */
    public static final Map<Integer, Object[]> DERNIERS = new ConcurrentHashMap<>();

    /** Graine des détails de la strate s. */
    public static long graine(RandomState etat, int s) {
        // Uses a positional random factory from the world's RandomState, keyed by "details_s" plus
        // the stratum number and sampled at the origin. The same world and stratum therefore
        // always yield the same seed, whatever order chunks generate in.
        return etat.getOrCreateRandomFactory(HoleMod.id("details_s" + s))
                .at(0, 0, 0).nextLong();
    }

    /** Ancres de toutes les scènes de la strate pour cet hôte (cache par graine + identité de l'hôte). */
    public static synchronized List<Ancre> ancres(int s, Site site, Object cle, long graine) {
        // Reuse needs an equal seed and the very same key object, compared with ==, not equals; an
        // equal but distinct key forces a recomputation.
        Cache cache = CACHES.get(s);
        if (cache != null && cache.graine() == graine && cache.cle() == cle) return cache.ancres();
        // Start time for the duration logged once the anchors are built.
        long t0 = System.nanoTime();
        // Scene indices follow this list's order; Ancre.indice keeps that index, and
        // genererDansChunk reuses it to seed placement.
        List<DonneesLaisses.Scene> scenes = DonneesLaisses.scenes(s);
        List<Ancre> ancres = new ArrayList<>();
        for (int i = 0; i < scenes.size(); i++) {
            // Multiplication binds tighter than XOR, so this is graine ^ ((i+1)*C) ^ (s*20903).
            // The +1 keeps scene 0 from dropping the index term. For i = 0 and s = 3 the seed is
            // graine ^ C ^ 62709. Each scene gets its own stream, so its candidates do not depend
            // on how many draws earlier scenes used.
            Random alea = new Random(graine ^ (i + 1) * 0x9E3779B97F4A7C15L ^ s * 20903L);
            // 300 essais à distance ≥ 3 tronçons des autres ancres, puis 100 à distance ≥ 1.
            for (int essai = 0; essai < 400; essai++) {
                // A null candidate still uses up one of the 400 attempts.
                int[] p = site.candidat(scenes.get(i).lieu(), alea);
                if (p == null) continue;
                // Shifting right by 4 is floor division by 16, so block x = -1 maps to chunk -1,
                // not 0.
                ChunkPos cp = new ChunkPos(p[0] >> 4, p[2] >> 4);
                boolean loin = true;
                for (Ancre a : ancres) {
                    // Chebyshev distance in chunks. An existing anchor in chunk (0,0) and a
                    // candidate in (2,1) give d = 2. That candidate is rejected during the first
                    // 300 attempts and accepted afterwards.
                    int d = Math.max(Math.abs(a.troncon().x - cp.x), Math.abs(a.troncon().z - cp.z));
                    if (d < (essai < 300 ? 3 : 1)) { loin = false; break; }
                }
                // The first accepted candidate wins. If all 400 attempts fail, the scene gets no
                // anchor, so the list can be shorter than the scene list.
                if (loin) { ancres.add(new Ancre(scenes.get(i), i, cp, p[0], p[1], p[2])); break; }
            }
        }
        // The immutable copy is what gets cached and shared, so callers cannot change the cached
        // anchors.
        List<Ancre> fin = List.copyOf(ancres);
        // Replaces any older cache for this stratum.
        CACHES.put(s, new Cache(graine, cle, fin));
        // Logs once per computation, not on cache hits.
        HoleMod.LOGGER.info("[details] s{} : {} ancres calculees en {} ms", s, fin.size(),
                (System.nanoTime() - t0) / 1_000_000L);
        return fin;
    }

    /** Pose les scènes ancrées dans ce tronçon. */
    public static void genererDansChunk(ChunkAccess c, int s, Site site, Object cle, RandomState etat) {
        // Nothing is placed without a site, or while Laisses.OBJETS is empty.
        if (site == null || Laisses.OBJETS.isEmpty()) return;
        long g = graine(etat, s);
        // Overwrites the stratum's last (site, key) pair on every chunk, whether or not the chunk
        // holds a scene.
        DERNIERS.put(s, new Object[]{site, cle});
        // Only the first chunk call for a given seed and key pays for the 400-attempt search per
        // scene; later chunks hit the cache.
        for (Ancre a : ancres(s, site, cle, g)) {
            // A scene is placed only while its anchor chunk is generating, and nothing spills past
            // the ScenesS2.dans checks below.
            if (!a.troncon().equals(c.getPos())) continue;
            // The placement Random depends only on the seed and the scene index, not on chunk
            // order. A RuntimeException from one scene is logged, and the remaining scenes in the
            // chunk are still placed.
            try { poser(c, s, site, a, new Random(g ^ a.indice() * 2685821657736338717L)); }
            catch (RuntimeException e) {
                HoleMod.LOGGER.warn("details s{} {} : {}", s, a.scene().id(), e.toString());
            }
        }
    }

    /** Élément posé sur une paroi (glyphe ou écrit). */
    static boolean auMur(String e) { return e.startsWith("G:") || e.startsWith("E:"); }

    /**
     * Pose les éléments d'une scène : un élément par emplacement libre autour du
     * sol trouvé, les muraux sur une paroi, les constructions autour du sol.
     */
    static void poser(ChunkAccess c, int s, Site site, Ancre a, Random alea) {
        String[] el = a.scene().el();
        int nSol = 0, nMur = 0;
        // Counts wall elements (G:/E:) and floor elements, excluding X: constructions. For el =
        // {"S","G:a","X:piquets","O:b"}, nMur = 1 and nSol = 2.
        for (String e : el) { if (auMur(e)) nMur++; else if (!e.startsWith("X:")) nSol++; }
        // The floor search asks for at most 6 free neighbours, however many floor elements the
        // scene has.
        BlockPos f = sol(c, a.x(), a.y(), a.z(), Math.min(nSol, 6));
        // Below s12 a missing floor is dug out and a cramped floor is flattened; from s12 on, the
        // scene is skipped instead.
        boolean remodeler = s < 12;  // à partir de s12, le relief n'est pas remodelé
        if (f == null && !remodeler) {
            HoleMod.LOGGER.warn("details s{} {} : pas de sol libre, scene non posee",
                    s, a.scene().id());
            return;
        }
        // Only reached below s12: carves a 5×5 alcove and uses its centre as the floor.
        if (f == null) f = alcove(c, site, a.x(), a.y(), a.z());
        // Spots around the floor within radius 3, asking for nSol + 2 so that a few unusable ones
        // can be skipped.
        List<BlockPos> v = ScenesS2.voisins(c, f, 3, nSol + 2);
        // With fewer than nSol - 1 spots, flattens around the floor and searches again; a scene
        // with 4 floor elements needs at least 3 spots.
        if (v.size() < nSol - 1 && remodeler) { aplanir(c, f); v = ScenesS2.voisins(c, f, 3, nSol + 2); }
        // The floor comes first, then its neighbours. k walks this list and is shared by floor
        // elements and by wall motifs that fall back to the ground.
        List<BlockPos> places = new ArrayList<>(); places.add(f); places.addAll(v);
        // One scene direction is used by skeletons, tombs and every construction; it is drawn from
        // alea, so it is repeatable.
        Direction d = Direction.Plane.HORIZONTAL.getRandomDirection(RandomSource.create(alea.nextLong()));
        // pris records spots already used, so two floor elements do not land on the same block.
        int k = 0; Set<BlockPos> pris = new HashSet<>();
        // The wall is found lazily on the first wall motif; hm is the height at which the next
        // wall motif goes.
        BlockPos[] mur = null; int hm = 0;
        for (String e : el) {
            // Motifs muraux (G:/E:) : empilés sur une paroi proche.
            if (auMur(e)) {
                // Asked once, for a wall tall enough for all nMur motifs.
                if (mur == null) mur = murOuRocher(c, site, f, nMur);
                if (mur == null) {
                    // Pas de paroi : le motif mural est posé au sol.
                    BlockPos p = k < places.size() ? places.get(k) : places.get(places.size() - 1);
                    k++;
                    if (ScenesS2.dans(c, p.below())) {
                        Direction dd = Direction.Plane.HORIZONTAL.getRandomDirection(RandomSource.create(alea.nextLong()));
                        // Without a wall, the motif replaces the block under the spot, facing a
                        // random horizontal direction.
                        c.setBlockState(p.below(), e.startsWith("G:") ? glyphe(s, e.substring(2), dd)
                                : Laisses.ecrit(s, e.substring(2), dd), false);
                    }
                    continue;
                }
                // Wall motifs stack upward from the wall base: the first at the base, the second
                // one block higher, and so on.
                BlockPos q = mur[0].above(hm++);
                // mur[1] holds a direction vector stored as a BlockPos; dirDe turns it into the
                // face the motif shows.
                Direction face = ScenesS2.dirDe(mur[1]);
                if (ScenesS2.dans(c, q)) c.setBlockState(q, e.startsWith("G:") ? glyphe(s, e.substring(2), face)
                        : Laisses.ecrit(s, e.substring(2), face), false);
                continue;
            }
            // Constructions build around the floor and use neither k nor pris.
            if (e.startsWith("X:")) { construction(c, s, site, e.substring(2), f, d, alea); continue; }
            BlockPos pc = null;
            // Advances k past spots that fail ScenesS2.place or are already taken; those skipped
            // spots are never revisited.
            while (k < places.size() && pc == null) { BlockPos q = places.get(k++); if (ScenesS2.place(c, q) && !pris.contains(q)) pc = q; }
            // Plus d'emplacement libre : premier voisin non pris plus loin, sinon le dernier emplacement.
            if (pc == null) for (BlockPos q : ScenesS2.voisins(c, f, 5, 40))
                if (!pris.contains(q)) { pc = q; break; }
            // Last resort: the last spot is reused even if taken.
            if (pc == null) pc = places.get(places.size() - 1);
            BlockPos p = pc;
            // The spot is marked as taken before the dans check, so an out-of-range spot is still
            // used up.
            pris.add(p);
            if (!ScenesS2.dans(c, p)) continue;
            // Drawn for every floor element that gets this far, used or not, so the random
            // sequence stays the same for a given scene.
            Direction dd = Direction.Plane.HORIZONTAL.getRandomDirection(RandomSource.create(alea.nextLong()));
            if (e.equals("S")) ScenesS2.squelette(c, p, d);
            else if (e.equals("TOMBE")) {
                // A tomb buries a skeleton two blocks down under coarse dirt, facing the scene
                // direction.
                if (ScenesS2.dans(c, p.below(2))) {
                    c.setBlockState(p.below(2), Details.SQUELETTE.get().defaultBlockState().setValue(BlocDecor.FACING, d), false);
                    c.setBlockState(p.below(), Blocks.COARSE_DIRT.defaultBlockState(), false);
                }
            } else if (e.startsWith("J:")) journal(c, s, p, e.substring(2), dd);
            else if (e.startsWith("O:")) c.setBlockState(p, Laisses.objet(s, e.substring(2), dd), false);
            // Motifs au sol : posés à la place du bloc sous l'emplacement.
            else if (e.startsWith("GS:")) c.setBlockState(p.below(), glyphe(s, e.substring(3), dd), false);
            else if (e.startsWith("ES:")) c.setBlockState(p.below(), Laisses.ecrit(s, e.substring(3), dd), false);
            else if (e.startsWith("B:")) BuiltInRegistries.BLOCK.getOptional(ResourceLocation.parse(e.substring(2)))
                    .ifPresent(b -> c.setBlockState(p, b.defaultBlockState(), false));
            else if (e.startsWith("P:")) entite(c, Survivant.etiquette(e.substring(2),
                    p.getX() + .5, p.getY(), p.getZ() + .5, alea.nextFloat() * 360f));
            else if (e.startsWith("M:")) { String[] m = e.split(":");
                    // M: elements read as M:namespace:path:name, split on ':'.
                    // "M:minecraft:wolf:Rex" gives the entity type minecraft:wolf, named Rex.
                    entite(c, bete(m[1] + ":" + m[2], m[3], p, alea)); }
        }
    }

    /** Motif orienté vers la face donnée quand son état a une propriété facing qui l'accepte. */
    static BlockState glyphe(int s, String mot, Direction face) {
        // The stratum's motif block for this word, before any facing is applied.
        BlockState b = Inscriptions.bloc(s, mot);
        // Sets the first property named "facing" that is a DirectionProperty and accepts the face.
        // If no property qualifies, the default state is returned unchanged.
        for (net.minecraft.world.level.block.state.properties.Property<?> pr : b.getProperties())
            if (pr.getName().equals("facing") && pr instanceof net.minecraft.world.level.block.state.properties.DirectionProperty dp
                    && dp.getPossibleValues().contains(face))
                return b.setValue(dp, face);
        return b;
    }

    /** Étiquette NBT d'une bête apprivoisée et nommée. */
    static CompoundTag bete(String type, String nom, BlockPos p, Random alea) {
        // Builds raw entity NBT for the chunk's pending entities rather than creating an entity
        // object.
        CompoundTag t = new CompoundTag();
        t.putString("id", type);
        // JsonPrimitive.toString wraps the name in quotes and escapes it, giving a JSON text
        // component as CustomName.
        t.putString("CustomName", new com.google.gson.JsonPrimitive(nom).toString());
        // Persistence stops despawning; Tame marks the beast as tamed.
        t.putBoolean("PersistenceRequired", true);
        t.putBoolean("Tame", true);
        net.minecraft.nbt.ListTag l = new net.minecraft.nbt.ListTag();
        // Centred on the block in x and z, standing at the block's y.
        l.add(net.minecraft.nbt.DoubleTag.valueOf(p.getX() + .5)); l.add(net.minecraft.nbt.DoubleTag.valueOf(p.getY()));
        l.add(net.minecraft.nbt.DoubleTag.valueOf(p.getZ() + .5)); t.put("Pos", l);
        net.minecraft.nbt.ListTag r = new net.minecraft.nbt.ListTag();
        // Random yaw in [0, 360), pitch 0.
        r.add(net.minecraft.nbt.FloatTag.valueOf(alea.nextFloat() * 360f)); r.add(net.minecraft.nbt.FloatTag.valueOf(0f));
        t.put("Rotation", r);
        return t;
    }

    /** Ajoute l'entité au chunk seulement s'il est en génération. */
    static void entite(ChunkAccess c, CompoundTag t) {
        // Only chunks still in generation (ProtoChunk) take the NBT; for any other chunk, the
        // entity is silently dropped.
        if (c instanceof ProtoChunk pc) pc.addEntity(t);
    }

    /** Premier emplacement libre avec assez de voisins libres, en anneaux autour de (x, z) ; sinon le premier libre trouvé. */
    static BlockPos sol(ChunkAccess c, int x, int y, int z, int besoin) {
        // The first acceptable spot seen is kept as a fallback, even if it has too few neighbours.
        BlockPos repli = null;
        // Square rings of Chebyshev radius 0 to 7 around (x, z); the continue below skips inner
        // cells, so each column is scanned once, nearest rings first.
        for (int r = 0; r <= 7; r++) for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) {
            if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
            // Each column is scanned top-down from y+10 to y-24, so the highest acceptable spot in
            // a column wins.
            for (int py = y + 10; py >= y - 24; py--) {
                BlockPos p = new BlockPos(x + dx, py, z + dz);
                // The spot must pass ScenesS2.place and stand on a block with no fluid.
                if (ScenesS2.place(c, p) && c.getBlockState(p.below()).getFluidState().isEmpty()) {
                    // Returns at once when the spot has at least besoin - 1 neighbours within
                    // radius 2; besoin = 3 needs 2.
                    if (ScenesS2.voisins(c, p, 2, besoin).size() >= besoin - 1) return p;
                    if (repli == null) repli = p;
                }
            }
        }
        // Null when no acceptable spot exists within the 15×15 square and the 35-block height
        // range.
        return repli;
    }

    /**
     * Creuse une alcôve 5×5 en roche-hôte, sol et plafond compris, centrée sur
     * la scène et ramenée dans le tronçon si besoin.
     */
    static BlockPos alcove(ChunkAccess c, Site site, int x, int y, int z) {
        // Clamps the centre to between 3 and 12 blocks into the chunk, so the ±2 alcove spans
        // columns 1 to 14. For chunk x = 2 (blocks 32 to 47), cx lies in [35, 44].
        int cx = Math.max((c.getPos().x << 4) + 3, Math.min((c.getPos().x << 4) + 12, x));
        int cz = Math.max((c.getPos().z << 4) + 3, Math.min((c.getPos().z << 4) + 12, z));
        // Writes every block without checks: host-rock floor at y-1, three air blocks from y to
        // y+2, host-rock roof at y+3.
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
            BlockPos b = new BlockPos(cx + dx, y - 1, cz + dz);
            c.setBlockState(b, site.roche(), false);
            for (int dy = 1; dy <= 3; dy++) c.setBlockState(b.above(dy), Blocks.AIR.defaultBlockState(), false);
            c.setBlockState(b.above(4), site.roche(), false);  // linteau
        }
        // The returned floor spot stands on the new alcove floor.
        return new BlockPos(cx, y, cz);
    }

    /** Aplanit 5×5 autour de f : comble le sol avec le bloc sous f et dégage deux blocs au-dessus. */
    static void aplanir(ChunkAccess c, BlockPos f) {
        // The filler is whatever block lies under f, so the patch matches the existing floor.
        BlockState s = c.getBlockState(f.below());
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
            BlockPos b = f.offset(dx, 0, dz);
            // Skips the centre, which is already the floor, and cells failing ScenesS2.dans.
            if (!ScenesS2.dans(c, b) || (dx == 0 && dz == 0)) continue;
            // Fills only a floor cell that is not full, then clears the two blocks above it that
            // are not free.
            if (!ScenesS2.plein(c, b.below())) c.setBlockState(b.below(), s, false);
            for (int dy = 0; dy <= 1; dy++)
                if (!ScenesS2.libre(c, b.above(dy))) c.setBlockState(b.above(dy), Blocks.AIR.defaultBlockState(), false);
        }
    }

    /** Paroi proche existante, sinon un rocher de roche-hôte bâti à 2 ou 3 blocs de f. */
    static BlockPos[] murOuRocher(ChunkAccess c, Site site, BlockPos f, int h) {
        // An existing wall is used if its base is within Manhattan distance 5 of f.
        BlockPos[] m = ScenesS2.mur(c, f, h, null);
        if (m != null && m[0].distManhattan(f) <= 5) return m;
        // Tries distance 2, then 3, in each horizontal direction. This needs both side columns and
        // the top to pass dans, and the block between f and the rock to be free at head height.
        for (int s = 2; s <= 3; s++) for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos b = f.relative(d, s);
            boolean ok = ScenesS2.dans(c, b.relative(d.getClockWise()))
                    && ScenesS2.dans(c, b.relative(d.getCounterClockWise()))
                    && ScenesS2.dans(c, b.above(h + 1))
                    && ScenesS2.libre(c, f.relative(d, s - 1).above());
            if (!ok) continue;
            for (int e = -1; e <= 1; e++) {
                BlockPos be = b.relative(d.getClockWise(), e);
                // For h = 2, the side columns run from k = -1 to 2 (4 blocks) and the centre from
                // -1 to 3.
                int haut = e == 0 ? h + 1 : h;  // plus haut au centre
                for (int k = -1; k <= haut; k++) c.setBlockState(be.above(k), site.roche(), false);
            }
            // Same shape as a ScenesS2.mur result: a base one block above ground, and a normal
            // pointing back toward f, which poser turns into the motifs' face.
            return new BlockPos[]{b.above(), new BlockPos(d.getOpposite().getNormal())};
        }
        // No room for a rock: a farther wall, otherwise a wall search asking for height 1, which
        // may still be null.
        return m != null ? m : ScenesS2.mur(c, f, 1, null);
    }

    /** Attendu d'une scène, dérivé de sa recette : clé décrite vers nombre de blocs ou d'entités. */
    public static Map<String, Integer> attendu(DonneesLaisses.Scene sc) {
        // LinkedHashMap keeps keys in order of first appearance.
        Map<String, Integer> m = new LinkedHashMap<>();
        // k counts a single item; constructions that leave several blocks call merge directly.
        // {"S","TOMBE","X:piquets"} gives hole_squelette 2 and piquet 4.
        for (String e : sc.el()) { String k = null;
            if (e.equals("S") || e.equals("TOMBE")) k = "hole_squelette";
            else if (e.startsWith("J:")) k = "journal '" + e.substring(2) + "'";
            else if (e.startsWith("O:")) k = "objet " + e.substring(2);
            else if (e.startsWith("G:") || e.startsWith("GS:")) k = "glyphe " + e.substring(e.indexOf(':') + 1);
            else if (e.startsWith("E:") || e.startsWith("ES:")) k = "ecrit " + e.substring(e.indexOf(':') + 1);
            else if (e.startsWith("P:")) k = "survivant " + e.substring(2);
            else if (e.startsWith("M:")) k = "bete " + e.substring(e.lastIndexOf(':') + 1);
            else if (e.equals("X:piquets")) m.merge("piquet", 4, Integer::sum);
            else if (e.equals("X:place")) m.merge("chemin", 12, Integer::sum);
            else if (e.equals("X:pierre")) k = "pierre";
            else if (e.equals("X:chapeau") || e.equals("X:robe") || e.startsWith("X:chapeau_ecrit:")) {
                // Each mushroom variant counts one cap; a robe also adds one robe, and
                // chapeau_ecrit adds its writing.
                m.merge("chapeau", 1, Integer::sum);
                if (e.equals("X:robe")) m.merge("robe", 1, Integer::sum);
                else if (e.startsWith("X:chapeau_ecrit:")) k = "ecrit " + e.substring(16);
            } else if (e.equals("X:echarpe")) k = "echarpe";
            else if (e.equals("X:racine") || e.equals("X:humus") || e.equals("X:embacle")) k = "racine";
            else if (e.equals("X:corde")) k = "corde";
            else if (e.equals("X:nid")) k = "nid";
            else if (e.equals("X:faille")) k = "tas";
            else if (e.equals("X:sacs")) m.merge("sac", 3, Integer::sum);
            else if (e.equals("X:noir")) m.merge("noir", 4, Integer::sum);
            else if (e.equals("X:croix")) m.merge("croix", 3, Integer::sum);
            else if (e.equals("X:nid_karkadann")) { m.merge("nid", 6, Integer::sum); m.merge("objet sac_ferdinand", 1, Integer::sum); }
            else if (e.equals("X:corniche")) { m.merge("objet bouton_fabre", 1, Integer::sum); k = "objet sifflet_cirque"; }
            else if (e.equals("X:source")) { m.merge("source", 1, Integer::sum); k = "pierre"; }
            else if (e.equals("X:autel")) { m.merge("autel", 4, Integer::sum); k = "objet croix_anselme"; }
            else if (e.equals("X:meule")) m.merge("meule", 5, Integer::sum);
            else if (e.equals("X:cache")) k = "cache";
            else if (e.equals("X:four")) k = "four";
            else if (e.equals("X:soleil")) m.merge("soleil", 4, Integer::sum);
            else if (e.equals("X:nid_griffaile")) { m.merge("nid", 8, Integer::sum); m.merge("objet chapeau_alphonse", 1, Integer::sum); k = "objet trousse_vasseur"; }
            else if (e.equals("X:miroir")) { m.merge("objet miroir_seligmann", 1, Integer::sum); k = "miroir face paroi"; }
            // Adds the single-item key, if one was set, on top of any merges above.
            if (k != null) m.merge(k, 1, Integer::sum);
        }
        return m;
    }

    /** Pose le carnet trouvé par son titre dans le livre de la strate. */
    static void journal(ChunkAccess c, int s, BlockPos p, String titre, Direction d) {
        // Without a matching title, only a warning is logged and the spot stays empty.
        int h = index(s, titre);
        if (h >= 0) c.setBlockState(p, JournauxAventuriers.etat(h, d), false);
        else HoleMod.LOGGER.warn("details s{} : carnet introuvable « {} »", s, titre);
    }

    /** Index du carnet dans le livre de la strate ; {@code -1} s'il manque. */
    public static int index(int s, String titre) {
        // Linear search returning the first exact title match, so with duplicate titles the
        // earlier one wins.
        List<HistoiresJournaux.Histoire> l = HistoiresJournaux.de(s);
        for (int i = 0; i < l.size(); i++) if (l.get(i).titre().equals(titre)) return i;
        return -1;
    }

    /** Ramène f dans le tronçon, à {@code m} blocs au moins des bords. */
    static BlockPos serre(ChunkAccess c, BlockPos f, int m) {
        // Clamps x and z to [min + m, min + 15 - m] and keeps y. With m = 3 and a chunk starting
        // at 32, x = 50 becomes 44.
        int x0 = c.getPos().getMinBlockX(), z0 = c.getPos().getMinBlockZ();
        return new BlockPos(Math.max(x0 + m, Math.min(x0 + 15 - m, f.getX())), f.getY(),
                Math.max(z0 + m, Math.min(z0 + 15 - m, f.getZ())));
    }

    /**
     * Default margin of 2 columns.
     */
    static Direction loin(ChunkAccess c, BlockPos f, Direction repli, int portee) { return loin(c, f, repli, portee, 2); }
    /**
     * Première direction (repli, son opposée, puis les côtés) où le point à
     * {@code portee} blocs reste à cette distance une fois serré dans le tronçon ;
     * {@code marge} : colonnes de chaque bord du tronçon à éviter.
     */
    static Direction loin(ChunkAccess c, BlockPos f, Direction repli, int portee, int marge) {
        // Tries the fallback direction, then its opposite, then clockwise, then counter-clockwise.
        // If f sits near the east edge and the fallback is east, the clamped point falls short, so
        // west is tried next.
        for (Direction dd : new Direction[]{repli, repli.getOpposite(), repli.getClockWise(), repli.getCounterClockWise()}) {
            BlockPos o = serre(c, f.relative(dd, portee), marge);
            if (Math.abs(o.getX() - f.getX()) + Math.abs(o.getZ() - f.getZ()) >= portee) return dd;
        }
        // If every direction is clamped short, the fallback direction is returned anyway.
        return repli;
    }

    /** Dégage les deux blocs pleins à partir de q, sauf ce que les scènes ont posé. */
    static void degage(ChunkAccess c, BlockPos q) {
        // Clears only blocks at q and q+1 that pass the plein test and were not placed by a scene;
        // other blocks there stay.
        for (int k = 0; k <= 1; k++)
            if (ScenesS2.dans(c, q.above(k)) && ScenesS2.plein(c, q.above(k)) && !pose(c.getBlockState(q.above(k))))
                c.setBlockState(q.above(k), Blocks.AIR.defaultBlockState(), false);
    }

    /** Blocs posés par les scènes, à ne pas écraser. */
    static boolean pose(BlockState e) {
        // Slabs, coal blocks and cobblestone count as scene blocks, since constructions here place
        // them.
        Block b = e.getBlock();
        return b instanceof BlocObjetLaisse || b instanceof BlocEcrit || b instanceof BlocDecor
                || b instanceof BlocObjetPose || b instanceof BlocJournal || b instanceof GraveLocal
                || b == Blocks.COBBLESTONE_SLAB || b == Blocks.COAL_BLOCK || b == Blocks.COBBLESTONE;
    }

    /** Champignon géant à deux blocs de f : pied de hauteur h, chapeau 5×5 ; un écrit sous le bord si demandé. Renvoie le centre du chapeau. */
    static BlockPos chapeau(ChunkAccess c, BlockPos f, Direction d, int h, String ecrit, int s) {
        // A margin of 3 keeps the 5×5 cap's centre 3 blocks from the chunk edges.
        Direction dd = loin(c, f, d, 2, 3);
        BlockPos o = serre(c, f.relative(dd, 2), 3);
        // Sits on the ground found by solA when there is one, otherwise on the clamped point.
        BlockPos g = ScenesS2.solA(c, o); o = g != null ? g : o;
        BlockState pied = Strate4.PIED.get().defaultBlockState();
        BlockState cap = Strate4.CHAPEAU_REBOND.get().defaultBlockState();
        // Each stem block is cleared before it is placed, so a stem through rock still goes up.
        for (int k = 0; k < h; k++) { degage(c, o.above(k)); c.setBlockState(o.above(k), pied, false); }
        BlockPos t = o.above(h);
        // 21 cap blocks: the 25-cell square minus its 4 corners. The inner 3×3 sits at the top,
        // and the 12 edge cells hang one block lower.
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
            boolean bord = Math.abs(dx) == 2 || Math.abs(dz) == 2;
            if (Math.abs(dx) == 2 && Math.abs(dz) == 2) continue;
            BlockPos q = t.offset(dx, bord ? -1 : 0, dz);
            if (ScenesS2.dans(c, q)) c.setBlockState(q, cap, false);
        }
        if (ecrit != null) {
            // This position is one of the lowered edge cells, so the writing replaces that cap
            // block on the side away from dd and faces outward.
            BlockPos q = t.relative(dd.getOpposite(), 2).below();
            if (ScenesS2.dans(c, q)) c.setBlockState(q, Laisses.ecrit(s, ecrit, dd.getOpposite()), false);
        }
        // Returns the top centre of the cap; robe places its lamellae relative to it.
        return t;
    }

    /** Constructions nommées des scènes (éléments « X: »), bâties autour du sol f. */
    static void construction(ChunkAccess c, int s, Site site, String nom, BlockPos f, Direction d, Random alea) {
        switch (nom) {
            case "piquets" -> {
                // A margin of 3 keeps the four posts, at x offsets -2 and +3, inside the chunk.
                BlockPos o = serre(c, f, 3);
                for (int[] k : new int[][]{{-2, -2}, {3, -2}, {-2, 2}, {3, 2}}) {
                    BlockPos q = o.offset(k[0], 0, k[1]);
                    BlockPos g = ScenesS2.solA(c, q);
                    // Without ground, the post goes at the clamped height, with host rock under it
                    // if that block is not full.
                    if (g == null) {
                        g = q; degage(c, g);
                        if (!ScenesS2.plein(c, g.below())) c.setBlockState(g.below(), site.roche(), false);
                    }
                    c.setBlockState(g, Blocks.OAK_FENCE.defaultBlockState(), false);
                }
            }
            case "place" -> {
                // A 4×4 patch of dirt path from -1 to +2, with clear headroom above.
                BlockPos o = serre(c, f, 2);
                for (int dx = -1; dx <= 2; dx++) for (int dz = -1; dz <= 2; dz++) {
                    BlockPos q = o.offset(dx, 0, dz);
                    degage(c, q);
                    c.setBlockState(q.below(), Blocks.DIRT_PATH.defaultBlockState(), false);
                }
            }
            case "pierre" -> {
                BlockPos q = null;
                // Looks for an air ground spot beside f, trying behind the scene direction first.
                for (Direction e : new Direction[]{d.getOpposite(), d.getClockWise(), d.getCounterClockWise(), d}) {
                    BlockPos r = ScenesS2.solA(c, f.relative(e));
                    if (r != null && c.getBlockState(r).isAir()) { q = r; break; }
                }
                // Otherwise uses the block behind f, or the block in front when the one behind
                // fails dans, after clearing it.
                if (q == null) {
                    q = f.relative(d.getOpposite());
                    q = ScenesS2.dans(c, q) ? q : f.relative(d);
                    degage(c, q);
                }
                c.setBlockState(q, Blocks.COBBLESTONE_SLAB.defaultBlockState(), false);
            }
            case "soleil" -> {
                // Motif 7×3 : S = émail de lumière (carré 2×2), C = émail de cendre.
                String[] motif = {"SS.", "SS.", "...", ".C.", "CCC", ".C.", "C.C"};
                BlockPos o = null; int mieux = -1;
                for (int w = 0; w < 100; w++) {
                    // Tries 100 origins with chunk-local x and z from 1 to 10, all at f's height;
                    // w = 23 gives cx = 3, cz = 4.
                    int cx = 1 + w / 10, cz = 1 + w % 10;
                    BlockPos v = new BlockPos(c.getPos().getMinBlockX() + cx, f.getY(), c.getPos().getMinBlockZ() + cz);
                    int k = 0; Set<Integer> ys = new HashSet<>(); int ns = 0;
                    for (int i = 0; i < motif.length; i++) for (int j = 0; j < 3; j++) {
                        if (motif[i].charAt(j) == '.') continue;
                        // Dry run (poser false): finds each cell's ground without removing snow.
                        BlockPos g = solSoleil(c, f, v.offset(i, 0, j), false);
                        if (g == null) continue;
                        k++;
                        if (motif[i].charAt(j) == 'S') { ns++; ys.add(g.getY()); }
                    }
                    // A full, level light square adds 100, so any such origin beats one with more
                    // ash cells but a broken square.
                    if (ns == 4 && ys.size() == 1) k += 100;  // carré de lumière complet et à plat
                    // Strict > keeps the first origin among equal scores.
                    if (k > mieux) { mieux = k; o = v; }
                }
                for (int i = 0; i < motif.length; i++) for (int j = 0; j < 3; j++) {
                    char t = motif[i].charAt(j);
                    if (t == '.') continue;
                    // Real pass: snow on the chosen cells is removed as they are placed.
                    BlockPos g = solSoleil(c, f, o.offset(i, 0, j), true);
                    if (g == null) continue;
                    // Ash cells face north; the four light cells face south, east, west and north
                    // by corner: row 0 col 0, row 0 col 1, row 1 col 0, row 1 col 1.
                    Direction fa = t == 'C' ? Direction.NORTH
                            : i == 0 ? (j == 0 ? Direction.SOUTH : Direction.EAST)
                            : (j == 0 ? Direction.WEST : Direction.NORTH);
                    c.setBlockState(g, Teintures.parId(t == 'S' ? "lumiere" : "cendre").bloc("email").get()
                            .defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, fa), false);
                }
            }
            case "cache" -> {
                BlockPos q = null;
                for (Direction e : new Direction[]{d.getOpposite(), d.getClockWise(), d.getCounterClockWise(), d}) {
                    // Looks two blocks out, so the den sits clear of the scene floor.
                    BlockPos r = ScenesS2.solA(c, f.relative(e).relative(e));
                    if (r != null && c.getBlockState(r).isAir() && ScenesS2.dans(c, r.below())) { q = r; break; }
                }
                if (q == null) {
                    q = f.relative(d.getOpposite());
                    q = ScenesS2.dans(c, q) ? q : f.relative(d);
                    degage(c, q);
                }
                // The den block replaces the ground under q, not the air spot itself.
                c.setBlockState(q.below(), FauneS8.CACHE_RENARDE.get().defaultBlockState(), false);
                for (Direction e : Direction.Plane.HORIZONTAL) {
                    BlockPos v = q.relative(e);
                    // Snow only on an air neighbour with solid ground below it.
                    if (ScenesS2.dans(c, v) && c.getBlockState(v).isAir() && c.getBlockState(v.below()).isSolid())
                        c.setBlockState(v, Blocks.SNOW.defaultBlockState(), false);
                }
            }
            case "rocher" -> {
                // A 3-wide, 2-deep mound of host rock starting two blocks in front of f.
                BlockPos b = f.relative(d, 2);
                for (int e = -1; e <= 1; e++) for (int g = 0; g <= 1; g++) {
                    BlockPos q = b.relative(d.getClockWise(), e).relative(d, g);
                    // Each column runs from one below up to 6 - 2|e| - g, so the front centre
                    // reaches +6 and the back side columns +3.
                    for (int k = -1; k <= 6 - Math.abs(e) * 2 - g; k++)
                        if (ScenesS2.dans(c, q.above(k))) c.setBlockState(q.above(k), site.roche(), false);
                }
            }
            case "chapeau" -> chapeau(c, f, d, 4, null, s);
            case "robe" -> {
                // A taller stem (5) leaves room for the lamellae hung under the cap.
                BlockPos h = chapeau(c, f, d, 5, null, s);
                // Two blocks to the clockwise side and two below the cap centre; the banner goes
                // one block further out, facing that side.
                BlockPos l = h.relative(d.getClockWise(), 2).below(2);
                BlockPos b = l.relative(d.getClockWise());
                if (ScenesS2.dans(c, l) && ScenesS2.dans(c, b)) {
                    c.setBlockState(l, Strate4.LAMELLES.get().defaultBlockState(), false);
                    c.setBlockState(b, Blocks.WHITE_WALL_BANNER.defaultBlockState()
                            .setValue(WallBannerBlock.FACING, d.getClockWise()), false);
                }
            }
            case "echarpe" -> {
                // Colonne de laine rayée rouge et gris jusqu'au premier plein.
                BlockPos q = f.relative(d);
                q = ScenesS2.dans(c, q) ? q : f.relative(d.getOpposite());
                // Capped at 300 blocks and by the dans check.
                for (int k = 0; k < 300 && ScenesS2.dans(c, q.above(k)); k++) {
                    BlockPos r = q.above(k);
                    // The start block is always placed; above it, the first full block ends the
                    // column.
                    if (k > 0 && ScenesS2.plein(c, r)) break;
                    // k / 2 % 2 alternates every two blocks: k = 0 and 1 are red, 2 and 3 gray.
                    c.setBlockState(r, k / 2 % 2 == 0 ? Blocks.RED_WOOL.defaultBlockState()
                            : Blocks.GRAY_WOOL.defaultBlockState(), false);
                }
            }
            case "racine" -> {
                // The root lies across the scene direction, along the clockwise axis.
                BlockState r = Strate5.RACINE.get().defaultBlockState()
                        .setValue(RotatedPillarBlock.AXIS, d.getClockWise().getAxis());
                // A 5-block root beam two blocks behind f; scene blocks are kept.
                BlockPos o = f.relative(d.getOpposite(), 2);
                for (int e = -2; e <= 2; e++) {
                    BlockPos q = o.relative(d.getClockWise(), e);
                    if (ScenesS2.dans(c, q) && !pose(c.getBlockState(q))) c.setBlockState(q, r, false);
                }
            }
            case "humus" -> {
                // Reuses the root beam, then turns full blocks into rooted dirt.
                construction(c, s, site, "racine", f, d, alea);
                for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
                    // The 3×3 under f, shifted one block back.
                    BlockPos q = f.offset(dx, -1, dz).relative(d.getOpposite());
                    if (ScenesS2.dans(c, q) && ScenesS2.plein(c, q) && !pose(c.getBlockState(q)))
                        c.setBlockState(q, Blocks.ROOTED_DIRT.defaultBlockState(), false);
                }
            }
            case "corde" -> {
                // Corde montant d'un côté libre, accrochée à une racine au bout de 12 blocs.
                BlockPos q = f.relative(d);
                // Default: the side in front, or behind if the front fails dans.
                q = ScenesS2.dans(c, q) ? q : f.relative(d.getOpposite());
                // Prefers the first side, in this order, whose block above is not full and not a
                // scene block.
                for (Direction e : new Direction[]{d, d.getOpposite(), d.getClockWise(), d.getCounterClockWise()}) {
                    BlockPos o = f.relative(e);
                    if (ScenesS2.dans(c, o.above()) && !ScenesS2.plein(c, o.above()) && !pose(c.getBlockState(o.above()))) {
                        q = o; break;
                    }
                }
                BlockState corde = Cordes.CORDE.get().defaultBlockState();
                for (int k = 0; k < 300 && ScenesS2.dans(c, q.above(k)); k++) {
                    BlockPos r = q.above(k);
                    // k = 0 is the spot itself and gets no rope; from k = 1 the rope climbs until
                    // a full block stops it.
                    if (k > 0 && ScenesS2.plein(c, r)) break;
                    if (k >= 1) c.setBlockState(r, corde, false);
                    // After 12 rope blocks (k = 1 to 12), a root is set just above the top and the
                    // rope ends.
                    if (k >= 12) {
                        BlockPos h = r.above();
                        if (ScenesS2.dans(c, h)) c.setBlockState(h, Strate5.RACINE.get().defaultBlockState()
                                .setValue(RotatedPillarBlock.AXIS, d.getAxis()), false);
                        break;
                    }
                }
            }
            case "nid" -> {
                Strate5.CHEVELU.get().defaultBlockState();
                // Covers the 8 cells around f: each side, plus the diagonal reached by turning
                // clockwise from it.
                for (Direction e : Direction.Plane.HORIZONTAL)
                    for (BlockPos q : new BlockPos[]{f.relative(e), f.relative(e).relative(e.getClockWise())})
                        if (ScenesS2.dans(c, q) && !ScenesS2.plein(c, q) && !pose(c.getBlockState(q)))
                            c.setBlockState(q, Blocks.MANGROVE_ROOTS.defaultBlockState(), false);
            }
            case "embacle" -> {
                // rz is the same root turned to the Z axis.
                BlockState rx = Strate5.RACINE.get().defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X);
                BlockState rz = rx.setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z);
                // The root under f replaces the floor block, whatever it is.
                if (ScenesS2.dans(c, f.below())) c.setBlockState(f.below(), rx, false);
                BlockPos o = serre(c, f, 3);
                // The perimeter of a 7×5 ring around the clamped centre: rows at z ± 2 along x,
                // columns at x ± 3 along z.
                for (int e = -3; e <= 3; e++)
                    for (BlockPos q : new BlockPos[]{o.offset(e, 0, -2), o.offset(e, 0, 2), o.offset(-3, 0, e), o.offset(3, 0, e)}) {
                        // Cells in the z ± 2 rows, corners included, get X-axis roots; the x ± 3
                        // side cells get Z-axis roots.
                        boolean axeX = q.getZ() == o.getZ() - 2 || q.getZ() == o.getZ() + 2;
                        if (ScenesS2.dans(c, q) && !pose(c.getBlockState(q)) && !q.equals(f))
                            c.setBlockState(q, Math.abs(q.getX() - o.getX()) == 3 && !axeX ? rz : axeX ? rx : rz, false);
                    }
            }
            case "faille" -> {
                BlockPos o = serre(c, f, 3);
                Direction e = d.getClockWise();
                // Two walls, 5 long and 3 high, three blocks to each side across the scene
                // direction; only blocks that are not full are filled.
                for (int i = -2; i <= 2; i++) for (int h = 0; h <= 2; h++) for (int cote : new int[]{-3, 3}) {
                    BlockPos q = o.relative(d, i).relative(e, cote).above(h);
                    if (ScenesS2.dans(c, q) && !ScenesS2.plein(c, q) && !pose(c.getBlockState(q)))
                        c.setBlockState(q, site.roche(), false);
                }
                // The 3×3 floor under f turns to gravel where it is full and not a scene block.
                for (int i = -1; i <= 1; i++) for (int j = -1; j <= 1; j++) {
                    BlockPos q = f.offset(i, -1, j);
                    if (ScenesS2.dans(c, q) && ScenesS2.plein(c, q) && !pose(c.getBlockState(q)))
                        c.setBlockState(q, Blocks.GRAVEL.defaultBlockState(), false);
                }
            }
            case "pilier", "pilier_bleu" -> {
                // pilier_bleu always uses crystal index 1; pilier picks any crystal at random.
                int coul = nom.equals("pilier_bleu") ? 1 : alea.nextInt(Strate6.CRISTAUX.length);
                BlockState cr = Strate6.CRISTAUX[coul].get().defaultBlockState();
                // Two blocks ahead, or two behind if the front fails dans; the column runs from
                // one below to five above.
                BlockPos o = f.relative(d, 2);
                if (!ScenesS2.dans(c, o)) o = f.relative(d.getOpposite(), 2);
                for (int h = -1; h <= 5; h++) {
                    BlockPos q = o.above(h);
                    if (ScenesS2.dans(c, q) && !pose(c.getBlockState(q))) c.setBlockState(q, cr, false);
                }
            }
            case "sacs" -> {
                // Picks a direction in which a point two blocks out is not pulled back by the
                // 2-column margin.
                Direction dd = loin(c, f, d, 2, 2);
                BlockPos o = serre(c, f.relative(dd, 2), 2);
                Direction e = dd.getClockWise();
                // Three brown wool sacks in a row across dd, centred on o.
                BlockPos[] qs = {o.relative(e, -1), o, o.relative(e, 1).above(0)};
                for (BlockPos q : qs)
                    if (ScenesS2.dans(c, q) && !pose(c.getBlockState(q))) c.setBlockState(q, Blocks.BROWN_WOOL.defaultBlockState(), false);
                // A random crystal two blocks to the side of the sacks.
                BlockPos q = o.relative(e, 2);
                if (ScenesS2.dans(c, q) && !pose(c.getBlockState(q)))
                    c.setBlockState(q, Strate6.CRISTAUX[alea.nextInt(6)].get().defaultBlockState(), false);
            }
            case "noir" -> {
                // Four tinted glass columns, 4 high, at offsets (3,1), (-3,-1), (1,-3) and (-1,3)
                // around f.
                for (int[] o : new int[][]{{3, 1}, {-3, -1}, {1, -3}, {-1, 3}}) {
                    BlockPos b = f.offset(o[0], 0, o[1]);
                    for (int h = 0; h <= 3; h++) {
                        BlockPos q = b.above(h);
                        if (ScenesS2.dans(c, q) && !pose(c.getBlockState(q))) c.setBlockState(q, Blocks.TINTED_GLASS.defaultBlockState(), false);
                    }
                }
            }
            case "croix" -> {
                // Three light blue glass blocks from f upward, on the floor spot itself.
                for (int h = 0; h < 3; h++) {
                    BlockPos q = f.above(h);
                    if (ScenesS2.dans(c, q) && !pose(c.getBlockState(q)))
                        c.setBlockState(q, Blocks.LIGHT_BLUE_STAINED_GLASS.defaultBlockState(), false);
                }
            }
            case "nid_karkadann" -> {
                Direction dd = loin(c, f, d, 2, 3);
                // A margin of 3 keeps the 5×5 nest's centre 3 blocks from the edges.
                BlockPos o = serre(c, f.relative(dd, 2), 3);
                BlockPos g = ScenesS2.solA(c, o); o = g != null ? g : o;
                for (int i = -2; i <= 2; i++) for (int j = -2; j <= 2; j++) {
                    BlockPos q = o.offset(i, 0, j);
                    boolean bord = Math.abs(i) == 2 || Math.abs(j) == 2;
                    if (!ScenesS2.dans(c, q) || pose(c.getBlockState(q))) continue;
                    // The inner 3×3 gets a coarse dirt floor, with the space above it cleared.
                    if (!bord && ScenesS2.dans(c, q.below()) && !pose(c.getBlockState(q.below()))) {
                        c.setBlockState(q.below(), Blocks.COARSE_DIRT.defaultBlockState(), false);
                        degage(c, q);
                    } else if (bord && (i + j + alea.nextInt(3)) % 3 != 0 && !ScenesS2.plein(c, q)) {
                        c.setBlockState(q, alea.nextInt(4) == 0
                                ? Strate6.CRISTAUX[alea.nextInt(Strate6.CRISTAUX.length)].get().defaultBlockState()
                                : site.roche(), false);
                    }
                }
                // A 3×3 back wall of rock three blocks beyond the centre along dd.
                for (int h = 0; h <= 2; h++) for (int e = -1; e <= 1; e++) {
                    BlockPos q = o.relative(dd, 3).relative(dd.getClockWise(), e).above(h);
                    if (ScenesS2.dans(c, q) && !ScenesS2.plein(c, q) && !pose(c.getBlockState(q)))
                        c.setBlockState(q, site.roche(), false);
                }
                // The bag object sits at the nest centre, facing back toward f.
                if (ScenesS2.dans(c, o)) c.setBlockState(o, Laisses.objet(s, "sac_ferdinand", dd.getOpposite()), false);
            }
            case "miroir" -> {
                Direction dd = loin(c, f, d, 2, 2);
                BlockPos o = serre(c, f.relative(dd, 2), 2);
                BlockPos g = ScenesS2.solA(c, o); o = g != null ? g : o;
                // A 3-high crystal column one block beyond the mirror, along dd.
                BlockPos w = o.relative(dd);
                BlockState cr = Strate6.CRISTAUX[alea.nextInt(Strate6.CRISTAUX.length)].get().defaultBlockState();
                for (int h = 0; h <= 2; h++) {
                    BlockPos q = w.above(h);
                    if (ScenesS2.dans(c, q) && !ScenesS2.plein(c, q) && !pose(c.getBlockState(q))) c.setBlockState(q, cr, false);
                }
                if (ScenesS2.dans(c, o)) {
                    degage(c, o);
                    // The mirror is set after clearing, facing dd toward the crystal.
                    c.setBlockState(o, Laisses.objet(s, "miroir_seligmann", dd), false);
                }
            }
            case "corniche" -> {
                // Looks away from the scene direction first, unlike the other constructions.
                Direction dd = loin(c, f, d.getOpposite(), 2, 2);
                BlockPos o = serre(c, f.relative(dd, 2), 2);
                BlockPos g = ScenesS2.solA(c, o); o = g != null ? g : o;
                Direction e = dd.getOpposite().getClockWise();
                // Two rock columns, from one below to one above, side by side along e; each gets
                // one object on top.
                for (int i = 0; i <= 1; i++) {
                    for (int h = -1; h <= 1; h++) {
                        BlockPos q = o.relative(e, i).above(h);
                        if (ScenesS2.dans(c, q) && !pose(c.getBlockState(q))) c.setBlockState(q, site.roche(), false);
                    }
                    BlockPos q = o.relative(e, i).above(2);
                    if (ScenesS2.dans(c, q)) {
                        degage(c, q);
                        c.setBlockState(q, Laisses.objet(s, i == 0 ? "bouton_fabre" : "sifflet_cirque", dd.getOpposite()), false);
                    }
                }
            }
            case "source" -> {
                Direction dd = loin(c, f, d, 2);
                BlockPos o = serre(c, f.relative(dd, 2), 2);
                BlockPos g = ScenesS2.solA(c, o); o = g != null ? g : o;
                // A 3×3 basin: rock two below, and at one below a ring of rock around a single
                // water block.
                for (int i = -1; i <= 1; i++) for (int j = -1; j <= 1; j++) {
                    BlockPos q = o.offset(i, -2, j);
                    if (ScenesS2.dans(c, q) && !pose(c.getBlockState(q))) c.setBlockState(q, site.roche(), false);
                    BlockPos b = o.offset(i, -1, j);
                    if (ScenesS2.dans(c, b) && !pose(c.getBlockState(b)))
                        c.setBlockState(b, i == 0 && j == 0 ? Blocks.WATER.defaultBlockState() : site.roche(), false);
                }
                degage(c, o);
                // A 3×3 rock wall two blocks further along dd, behind the basin.
                BlockPos w = o.relative(dd, 2);
                for (int h = 0; h <= 2; h++) for (int e = -1; e <= 1; e++) {
                    BlockPos q = w.relative(dd.getClockWise(), e).above(h);
                    if (ScenesS2.dans(c, q) && !ScenesS2.plein(c, q) && !pose(c.getBlockState(q)))
                        c.setBlockState(q, site.roche(), false);
                }
                // A slab between the basin and the wall, with host rock under it if that block is
                // not full.
                BlockPos pl = o.relative(dd);
                if (ScenesS2.dans(c, pl)) {
                    if (!ScenesS2.plein(c, pl.below())) c.setBlockState(pl.below(), site.roche(), false);
                    degage(c, pl);
                    c.setBlockState(pl, Blocks.COBBLESTONE_SLAB.defaultBlockState(), false);
                }
            }
            case "autel" -> {
                Direction dd = loin(c, f, d, 2);
                BlockPos o = serre(c, f.relative(dd, 2), 2);
                BlockPos g = ScenesS2.solA(c, o); o = g != null ? g : o;
                Direction e = dd.getClockWise();
                // Three cobblestone blocks across dd, one more above the centre, and the cross
                // object on top, facing back toward f.
                for (int i = -1; i <= 1; i++) {
                    BlockPos q = o.relative(e, i);
                    if (ScenesS2.dans(c, q) && !pose(c.getBlockState(q))) c.setBlockState(q, Blocks.COBBLESTONE.defaultBlockState(), false);
                }
                BlockPos q = o.above();
                if (ScenesS2.dans(c, q)) {
                    c.setBlockState(q, Blocks.COBBLESTONE.defaultBlockState(), false);
                    if (ScenesS2.dans(c, q.above()))
                        c.setBlockState(q.above(), Laisses.objet(s, "croix_anselme", dd.getOpposite()), false);
                }
            }
            case "meule" -> {
                // Three blocks out instead of two.
                Direction dd = loin(c, f, d, 3);
                BlockPos o = serre(c, f.relative(dd, 3), 2);
                BlockPos g = ScenesS2.solA(c, o); o = g != null ? g : o;
                for (int i = -1; i <= 1; i++) for (int j = -1; j <= 1; j++) {
                    BlockPos q = o.offset(i, 0, j);
                    // |i| + |j| < 2 keeps the centre and its four sides: a plus shape of 5 coal
                    // blocks, plus one on top.
                    if (Math.abs(i) + Math.abs(j) < 2 && ScenesS2.dans(c, q) && !pose(c.getBlockState(q)))
                        c.setBlockState(q, Blocks.COAL_BLOCK.defaultBlockState(), false);
                }
                if (ScenesS2.dans(c, o.above()) && !pose(c.getBlockState(o.above())))
                    c.setBlockState(o.above(), Blocks.COAL_BLOCK.defaultBlockState(), false);
            }
            case "four" -> {
                Direction dd = loin(c, f, d, 2);
                BlockPos o = serre(c, f.relative(dd, 2), 2);
                BlockPos g = ScenesS2.solA(c, o); o = g != null ? g : o;
                Direction e = dd.getClockWise();
                for (int i = -1; i <= 1; i++) for (int h = 0; h <= 3; h++) {
                    BlockPos q = o.relative(e, i).above(h);
                    // The centre column's two lowest blocks stay air as the opening; the rest of
                    // the 3×4 front is host rock.
                    boolean creux = i == 0 && h <= 1;
                    if (ScenesS2.dans(c, q) && !pose(c.getBlockState(q)))
                        c.setBlockState(q, creux ? Blocks.AIR.defaultBlockState() : site.roche(), false);
                }
                // Magma goes under the clamped centre.
                if (ScenesS2.dans(c, o.below()) && !pose(c.getBlockState(o.below())))
                    c.setBlockState(o.below(), Blocks.MAGMA_BLOCK.defaultBlockState(), false);
            }
            case "nid_griffaile" -> {
                Direction dd = loin(c, f, d, 2, 2);
                BlockPos o = serre(c, f.relative(dd, 2), 2);
                BlockPos g = ScenesS2.solA(c, o); o = g != null ? g : o;
                BlockState pied = Strate4.PIED.get().defaultBlockState();
                // A 3-high stem, each block cleared first; the platform sits at its top.
                for (int k = 0; k < 3; k++) { degage(c, o.above(k)); c.setBlockState(o.above(k), pied, false); }
                BlockPos t = o.above(3);
                for (int i = -1; i <= 1; i++) for (int j = -1; j <= 1; j++) {
                    BlockPos q = t.offset(i, 0, j);
                    if (!ScenesS2.dans(c, q)) continue;
                    c.setBlockState(q, i == 0 && j == 0 ? Blocks.MANGROVE_ROOTS.defaultBlockState()
                            : Blocks.MANGROVE_ROOTS.defaultBlockState(), false);
                    // The four side cells (|i| + |j| = 1) get a second layer of roots; the centre
                    // and corners do not.
                    if (Math.abs(i) + Math.abs(j) != 2 && (i != 0 || j != 0)) {
                        BlockPos r = q.above();
                        if (ScenesS2.dans(c, r)) c.setBlockState(r, Blocks.MANGROVE_ROOTS.defaultBlockState(), false);
                    }
                }
                String[] dans = {"chapeau_alphonse", "trousse_vasseur"};
                for (int k = 0; k < dans.length; k++) {
                    // The first object sits above the centre, the second above the diagonal cell
                    // toward dd and its clockwise side.
                    BlockPos q = k == 0 ? t.above() : t.relative(dd.getClockWise()).relative(dd).above();
                    if (ScenesS2.dans(c, q)) c.setBlockState(q, Laisses.objet(s, dans[k], dd), false);
                }
            }
            default -> {
                // Strips "chapeau_ecrit:" (14 characters) to get the writing, on a short stem of
                // 2.
                if (nom.startsWith("chapeau_ecrit:")) chapeau(c, f, d, 2, nom.substring(14), s);
                else HoleMod.LOGGER.warn("details s{} : construction inconnue {}", s, nom);
            }
        }
    }

    /**
     * Sol d'une case du motif soleil : le plus haut bloc plein sans entité de
     * bloc sous de l'air ou de la neige, de 6 au-dessus à 6 en dessous ; jamais
     * dans le carré 3×3 autour de f. La neige est retirée si {@code poser}.
     */
    private static BlockPos solSoleil(ChunkAccess c, BlockPos f, BlockPos q, boolean poser) {
        // Cells in the 3×3 around f are never used, so the motif cannot cover the scene floor.
        if (Math.abs(q.getX() - f.getX()) <= 1 && Math.abs(q.getZ() - f.getZ()) <= 1) return null;
        // Scans down from 6 above to 6 below, so the highest fitting ground wins.
        for (int h = 6; h >= -6; h--) {
            BlockPos r = q.above(h);
            if (!ScenesS2.dans(c, r) || !ScenesS2.dans(c, r.below())) continue;
            BlockState e = c.getBlockState(r);
            BlockState b = c.getBlockState(r.below());
            // Needs air or snow on top, and below it a full-render block with no block entity that
            // is not a fox den.
            if ((e.isAir() || e.is(Blocks.SNOW)) && b.isSolidRender(c, r.below()) && !b.hasBlockEntity()
                    && !b.is(FauneS8.CACHE_RENARDE.get())) {
                // Snow is cleared only on the real pass; the returned position is the ground
                // block, which gets replaced.
                if (poser && e.is(Blocks.SNOW)) c.setBlockState(r, Blocks.AIR.defaultBlockState(), false);
                return r.below();
            }
        }
        return null;
    }
}
