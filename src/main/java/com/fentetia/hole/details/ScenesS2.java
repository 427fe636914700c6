/*
 * Places the stratum-2 story scenes into world generation. From a seed and the tunnel network,
 * `ancres` builds an anchor list in which each `Scene` is tied to one chunk and one block
 * position, with at most one scene per chunk. The list is cached in static fields keyed on the
 * seed and the tunnels instance. `genererDansChunk` is called for each generated chunk, keeps only
 * the anchors in that chunk, and hands them to `poser`, which picks `galerie`, `pitons` or `paroi`
 * by the scene's `Lieu`. Those builders find floors, walls and shaft ledges through the shared
 * helpers and write blocks into the chunk without neighbour updates.
 */
package com.fentetia.hole.details;

import com.fentetia.hole.HoleMod;
import com.fentetia.hole.corde.BlocPiton;
import com.fentetia.hole.corde.Cordes;
import com.fentetia.hole.journal.HistoiresJournaux;
import com.fentetia.hole.journal.Inscriptions;
import com.fentetia.hole.journal.JournauxAventuriers;
import com.fentetia.hole.strate2.Strate2;
import com.fentetia.hole.strate2.TerrainStrate2;
import com.fentetia.hole.strate2.TunnelsStrate2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.TripWireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * Les scenes de la strate 2 : des ancres tirees de la graine et des tunnels,
 * dont le decor n'est pose que quand leur chunk est genere.
 */
public final class ScenesS2 {

    /**
     * Static helpers only; the class is never instantiated.
     */
    private ScenesS2() {}

    /**
     * Each constant carries the `Lieu` that `poser` dispatches on, plus a description. `ancres`
     * walks the `CHAMBRE` constants in declaration order, and `genererDansChunk` seeds each
     * scene's random from its ordinal. Reordering constants therefore changes which chamber a
     * scene gets and how it is decorated.
     */
    public enum Scene {
        MINEUR(Lieu.CHAMBRE,
                "Mineur : squelette et lampe ; KANANA grave au pic, \u00ab creuser \u00bb dessous ; \u00ab ils ne mettent jamais deux consonnes ensemble \u00bb"),
        ROSALIE(Lieu.CHAMBRE, "Rosalie Chabert : son carnet et la corde de Marcel recuperee"),
        AUGUSTIN(Lieu.CHAMBRE,
                "Augustin Rigal : AASA grave, \u00ab frere, allie \u00bb au charbon a cote, cinq AASA dessous"),
        SAINFOIN(Lieu.CHAMBRE, "Docteur Sainfoin : squelette et sacoche (tomes I et II, pansements)"),
        HILAIRE(Lieu.CHAMBRE,
                "Hilaire Fosse assis, sa corde ; le fil de laine d'Agnes, le noeud de cordier, puis le chanvre"),
        MACON(Lieu.CHAMBRE, "Le macon : muret decoratif de briques et son carnet"),
        BALLAND(Lieu.CHAMBRE, "M. Balland : \u00ab deux \u00bb ecrit au clou sur la paroi, son carnet"),
        ALCIDE(Lieu.CHAMBRE, "Alcide Dulac : son carnet et le billet de Gaston Pique"),
        SOUBISE(Lieu.CHAMBRE, "Six ballots de la contrebande Soubise caches dans une niche"),
        /**
         * `THEO` reserves two chunks. Its entrance anchor is placed inside the gallery, and a
         * `THEO_FOND` anchor is placed at the node the gallery's link leads to.
         */
        THEO(Lieu.BOUCHE, "Jeanne et Theo : deux TIRA a l'entree de la galerie, le carnet et les bottes rangees"),
        /**
         * `THEO_FOND` is never drawn on its own; `ancres` creates it only while placing `THEO`.
         */
        THEO_FOND(Lieu.BOUCHE, "Theo : chaussettes et charbon au bout de la galerie"),
        BASILE(Lieu.BOUCHE, "Basile Ternant : le cor accroche a l'entree de la galerie, son carnet"),
        /**
         * Although tagged `BOUCHE`, `JULES` is anchored 7 blocks below the mouth rather than
         * inside the gallery, and `poser` sends it to `pitons`.
         */
        JULES(Lieu.BOUCHE, "Le piton de Jules : quatre pitons plies sous une bouche, carnet coince"),
        ISIDORE(Lieu.PAROI, "Isidore Champel : carnet sur une corniche ; sa galerie creusee plus bas"),
        LUCIEN(Lieu.PAROI, "Lucien : piton, echelle deroulee jusqu'au palier, son corps"),
        VEILLE(Lieu.PAROI, "Achille Veille sous un surplomb, sans carnet"),
        VIDAL(Lieu.PAROI, "Quatre seaux de zinc de Vidal sur le nuage du fond");

        /**
         * Selects the placement stage in `ancres` and the builder in `poser`.
         */
        public final Lieu lieu;
        public final String texte;

        Scene(Lieu lieu, String texte) {
            this.lieu = lieu;
            this.texte = texte;
        }
    }

    /**
     * `CHAMBRE` marks a wide tunnel node, `BOUCHE` a tunnel mouth opening on the shaft, and
     * `PAROI` the shaft wall itself.
     */
    public enum Lieu { CHAMBRE, BOUCHE, PAROI }

    /**
     * @param ref indice du noeud (chambres, fond de Theo) ou du lien (bouches)
     *            d'origine ; -1 pour les parois.
     * @param a angle autour du centre (radians) pour les bouches et les
     *          parois, 0 sinon.
     */
    public record Ancre(Scene scene, ChunkPos troncon, int x, int y, int z, int ref, double a) {}

    /**
     * Memo of the last `ancres` call. These fields are read and written only inside the
     * synchronized `ancres`. Before the first call they hold an impossible key pair and an empty
     * list.
     */
    private static long grainePrec = Long.MIN_VALUE;
    private static TunnelsStrate2 tunnelsPrec;
    private static List<Ancre> ancresPrec = List.of();

    /**
     * Draws the first long of the positional random factory named `details_s2`, taken at the
     * origin. The same `RandomState` therefore always yields the same value, which keeps repeated
     * calls consistent.
     */
    public static long graine(RandomState etat) {
        return etat.getOrCreateRandomFactory(HoleMod.id("details_s2")).at(0, 0, 0).nextLong();
    }

    /**
     * Le cadastre des ancres : purement derive de la geometrie et de la
     * graine (aucun acces au decor des chunks). Memoise sur la graine et
     * l'instance de tunnels.
     */
    public static synchronized List<Ancre> ancres(TerrainStrate2 t, long graine) {
        // The tunnels instance is compared by identity. A new `TunnelsStrate2` forces a rebuild
        // even when the seed is unchanged.
        TunnelsStrate2 tu = t.tunnels();
        if (graine == grainePrec && tu == tunnelsPrec) {
            return ancresPrec;
        }
        // The seed is mixed with a fixed constant so the anchor draws differ from the per-scene
        // randoms built from the same seed in `genererDansChunk`. This single `Random` feeds both
        // shuffles, the base wall angle and every wall height draw, in that order. Moving a draw
        // shifts all the later ones.
        Random r = new Random(graine ^ 0x5E70CA2L);
        List<Ancre> l = new ArrayList<>();
        // Chunk keys are packed with `ChunkPos.asLong`. The set is shared by all three stages, so
        // a chamber, a mouth and a wall scene can never land in the same chunk.
        Set<Long> pris = new HashSet<>(); // chunks deja occupes
        Set<Integer> nids = new HashSet<>();
        // The nest node indices are copied into a set so they can be tested quickly inside the
        // loops.
        for (int n : tu.nids) {
            nids.add(n);
        }

        // Chambres : des noeuds assez larges, hors nids, entre -36 et 266.
        List<Integer> ch = new ArrayList<>();
        // A node qualifies as a chamber when it is not a nest, its `nr` is at least 3, its height
        // is strictly between -36 and 266, and its floored centre is not itself inside a nest
        // according to `estNid`.
        for (int i = 0; i < tu.nx.length; i++) {
            if (!nids.contains(i) && tu.nr[i] >= 3.0 && tu.ny[i] > -36.0 && tu.ny[i] < 266.0
                    && !tu.estNid(Mth.floor(tu.nx[i]), Mth.floor(tu.ny[i]), Mth.floor(tu.nz[i]))) {
                ch.add(i);
            }
        }
        // The shuffle makes the chamber choice depend on the seed while staying reproducible for a
        // given seed.
        Collections.shuffle(ch, r);
        // `k` persists across scenes, so each candidate node is tried at most once. If candidates
        // run out, the remaining chamber scenes get no anchor and are silently absent.
        int k = 0;
        for (Scene s : Scene.values()) {
            if (s.lieu != Lieu.CHAMBRE) {
                continue;
            }
            while (k < ch.size()) {
                int i = ch.get(k++);
                int x = Mth.floor(tu.nx[i]);
                int z = Mth.floor(tu.nz[i]);
                // The arithmetic shift gives the chunk coordinate for negative blocks too: x = -1
                // gives chunk -1, and x = -17 gives chunk -2. A candidate rejected for an occupied
                // chunk is still consumed.
                if (!pris.add(ChunkPos.asLong(x >> 4, z >> 4))) {
                    continue; // un chunk, une scene
                }
                // `ref` holds the node index and the angle is 0, since chamber scenes do not use
                // it.
                l.add(new Ancre(s, new ChunkPos(x >> 4, z >> 4), x, Mth.floor(tu.ny[i]), z, i, 0));
                break;
            }
        }

        // Bouches : hors ponts, reliees par un lien a un noeud hors nid.
        Set<Integer> ponts = new HashSet<>();
        // The bridge mouth indices are copied into a set; those mouths are excluded below.
        for (int p : tu.pontsIdx) {
            ponts.add(p);
        }
        List<int[]> bs = new ArrayList<>(); // {bouche, lien, extremite, noeud d'attache}
        // A mouth is skipped when it is a bridge or when its height (element 1) lies outside -30
        // to 266.
        for (int b = 0; b < tu.bouches.size(); b++) {
            if (ponts.contains(b) || tu.bouches.get(b)[1] < -30.0
                    || tu.bouches.get(b)[1] > 266.0) {
                continue;
            }
            for (int li = 0; li < tu.liens.size(); li++) {
                int[] e = tu.liens.get(li);
                // Links encode mouth `b` as the negative end id `-1 - b`, so mouth 0 is -1 and
                // mouth 3 is -4. `autre` is the opposite end of a link that touches `b`. It is
                // `Integer.MIN_VALUE` when the link does not touch `b`. Any negative value,
                // meaning another mouth, fails the `>= 0` test. Only the first link leading to a
                // non-nest node is kept for each mouth.
                int autre = e[1] == -1 - b ? e[0] : e[0] == -1 - b ? e[1] : Integer.MIN_VALUE;
                if (autre >= 0 && !nids.contains(autre)) {
                    // The third element records which end of the link is the mouth: 1 when it is
                    // `e[1]`. `dedans` uses this to walk from the mouth inward.
                    bs.add(new int[]{b, li, e[1] == -1 - b ? 1 : 0, autre});
                    break;
                }
            }
        }
        Collections.shuffle(bs, r);
        int kb = 0;
        // `kb` persists across these three scenes, so each mouth is tried by at most one of them.
        for (Scene s : new Scene[]{Scene.THEO, Scene.BASILE, Scene.JULES}) {
            while (kb < bs.size()) {
                int[] b = bs.get(kb++);
                // Holds the mouth's x, y and z.
                double[] o = tu.bouches.get(b[0]);
                // Jules : 7 blocs sous la bouche ; sinon 7 blocs dans la galerie, le long du lien
                double[] p = s == Scene.JULES
                        ? new double[]{o[0], o[1] - 7, o[2]}
                        : dedans(tu, b[1], b[2] == 1, o, 7);
                // Floors the chosen x and z so the anchor lands on a block and its chunk can be
                // derived below.
                int x = Mth.floor(p[0]);
                int z = Mth.floor(p[2]);
                long cp = ChunkPos.asLong(x >> 4, z >> 4);
                // An occupied chunk moves on to the next shuffled mouth.
                if (pris.contains(cp)) {
                    continue;
                }
                // `THEO` also needs the node at the far end of its link, in a chunk that is free
                // and different from the entrance chunk. If that fails, the mouth is discarded and
                // nothing is reserved for it.
                if (s == Scene.THEO) { // le fond, au noeud d'attache
                    int n = b[3];
                    int fx = Mth.floor(tu.nx[n]);
                    int fz = Mth.floor(tu.nz[n]);
                    long cf = ChunkPos.asLong(fx >> 4, fz >> 4);
                    if (pris.contains(cf) || cf == cp) {
                        continue;
                    }
                    pris.add(cf);
                    l.add(new Ancre(Scene.THEO_FOND, new ChunkPos(fx >> 4, fz >> 4), fx,
                            Mth.floor(tu.ny[n]), fz, n, 0));
                }
                // The entrance chunk is reserved only after the far-end check has passed.
                pris.add(cp);
                // `ref` holds the link index. The angle is the mouth's bearing around the origin,
                // computed as `atan2(z, x)`; `pitons` uses it to search the shaft wall for
                // `JULES`.
                l.add(new Ancre(s, new ChunkPos(x >> 4, z >> 4), x, Mth.floor(p[1]), z, b[1],
                        Math.atan2(o[2], o[0])));
                break;
            }
        }

        // Parois : quatre angles en quart de tour, un peu en retrait du rayon
        // de puits, hors des chunks pris et loin des bouches. Les 24 premiers
        // essais exigent un mur plein juste derriere, dans le meme chunk ;
        // Vidal est pose au fond (y = -39).
        double a0 = r.nextDouble() * Math.PI * 2;
        // The four wall scenes sit a quarter turn apart from a random base angle. Each one is
        // placed independently, so one that finds no spot does not block the others.
        Scene[] ps = {Scene.ISIDORE, Scene.LUCIEN, Scene.VEILLE, Scene.VIDAL};
        for (int i = 0; i < ps.length; i++) {
            boolean pose = false;
            // Up to 48 tries. Tries 24 to 47 reuse the same 24 angles, each 0.11 rad further along
            // (about 2.5 rad in all), but drop the solid-wall requirement.
            for (int essai = 0; essai < 48 && !pose; essai++) {
                double a = a0 + i * Math.PI / 2 + (essai % 24) * 0.11;
                // The anchor sits 2 blocks inside the shaft radius at that angle.
                double rp = t.rayonPuits(a) - 2;
                int x = Mth.floor(Math.cos(a) * rp);
                int z = Mth.floor(Math.sin(a) * rp);
                long cp = ChunkPos.asLong(x >> 4, z >> 4);
                // `VIDAL` is fixed at -39. The others draw a height from 20 to 159 (`nextInt(140)`
                // gives 0 to 139), and they draw it again on every try.
                int y = ps[i] == Scene.VIDAL ? -39 : 20 + r.nextInt(140);
                // The probe point 4 blocks farther out, 2 past the radius, must fall in the same
                // chunk and in a non-shaft column. This ensures there is rock right behind the
                // anchor while the first 24 tries run.
                int xm = Mth.floor(Math.cos(a) * (rp + 4));
                int zm = Mth.floor(Math.sin(a) * (rp + 4));
                boolean murIci = essai >= 24 || (xm >> 4 == x >> 4 && zm >> 4 == z >> 4
                        && !t.colonne(xm, zm).puits);
                // A spot is accepted only if its chunk is free, the wall condition holds, and no
                // mouth is near it (see `paroiTraversee`).
                if (!pris.contains(cp) && murIci && !paroiTraversee(tu, x, y, z)) {
                    pris.add(cp);
                    // Wall anchors use `ref` -1 and keep the angle, which `paroi` uses to find the
                    // wall.
                    l.add(new Ancre(ps[i], new ChunkPos(x >> 4, z >> 4), x, y, z, -1, a));
                    pose = true;
                }
            }
        }

        // The cache is stored only after a full build. `List.copyOf` makes the shared list
        // immutable for every caller.
        grainePrec = graine;
        tunnelsPrec = tu;
        ancresPrec = List.copyOf(l);
        return ancresPrec;
    }

    /**
     * Returns true when any mouth lies within 15 blocks vertically and less than 18 blocks
     * horizontally of the point. This keeps wall scenes off the tunnel openings.
     */
    private static boolean paroiTraversee(TunnelsStrate2 tu, int x, int y, int z) {
        for (double[] b : tu.bouches) {
            if (Math.abs(b[1] - y) < 16 && Math.hypot(b[0] - x, b[2] - z) < 18) {
                return true;
            }
        }
        return false;
    }

    /** Le point du lien a {@code d} blocs de la bouche (ou l'autre bout si le
     *  lien est trop court). */
    static double[] dedans(TunnelsStrate2 tu, int lien, boolean boucheEnUn, double[] o, double d) {
        // The walk starts at the mouth's end of the link and steps the link parameter by 1/100
        // toward the other end. It stops at the first point at least `d` blocks from `o`, measured
        // horizontally only. If no point gets that far, `p` ends on the far endpoint.
        double[] p = tu.point(lien, boucheEnUn ? 1 : 0);
        for (int i = 1; i <= 100; i++) {
            double tt = i / 100.0;
            p = tu.point(lien, boucheEnUn ? 1 - tt : tt);
            if (Math.hypot(p[0] - o[0], p[2] - o[2]) >= d) {
                break;
            }
        }
        return p;
    }

    /**
     * Does nothing if there is no current terrain or the object block is not yet registered. The
     * anchor list usually comes from the `ancres` cache, so this costs little per chunk.
     */
    public static void genererDansChunk(ChunkAccess c, RandomState etat) {
        TerrainStrate2 t = TerrainStrate2.actuel();
        if (t == null || Details.OBJET_POSE == null) {
            return;
        }
        ChunkPos cp = c.getPos();
        for (Ancre an : ancres(t, graine(etat))) {
            if (an.troncon().equals(cp)) {
                // The seed is the world value XOR the ordinal times a constant, using long
                // arithmetic. A scene is therefore decorated the same way whatever order chunks
                // generate in. `MINEUR`, ordinal 0, uses the world value unchanged.
                Random alea = new Random(graine(etat) ^ an.scene().ordinal() * -7046029254386353131L);
                // A failing scene is logged and the chunk still generates. Blocks written before
                // the exception stay in place.
                try {
                    poser(c, t, an, alea);
                } catch (RuntimeException e) { // une scene ne bloque pas le monde
                    HoleMod.LOGGER.warn("details s2 {} : {}", an.scene(), e.toString());
                }
            }
        }
    }

    /**
     * `JULES` is checked before `galerie` so its pitons go against the shaft wall rather than on a
     * gallery floor.
     */
    static void poser(ChunkAccess c, TerrainStrate2 t, Ancre an, Random alea) {
        switch (an.scene().lieu) {
            case CHAMBRE, BOUCHE:
                if (an.scene() == Scene.JULES) {
                    pitons(c, t, an);
                } else {
                    galerie(c, t, an, alea);
                }
                break;
            case PAROI:
                paroi(c, t, an, alea);
                break;
        }
    }

    // ---------------- scenes de galerie ----------------

    static void galerie(ChunkAccess c, TerrainStrate2 t, Ancre an, Random alea) {
        // If no gallery floor is found near the anchor, the scene is skipped with only a debug
        // log.
        BlockPos f = solGalerie(c, t, an.x(), an.y(), an.z());
        if (f == null) {
            HoleMod.LOGGER.debug("details s2 {} : pas de sol en {} {} {}",
                    an.scene(), an.x(), an.y(), an.z());
            return;
        }
        // The facing comes from `alea`, so it is the same for every generation of this scene.
        Direction d = Direction.Plane.HORIZONTAL.getRandomDirection(
                RandomSource.create(alea.nextLong()));
        // `v` holds up to 6 placeable cells within ring 3, ordered nearest first, so `v.get(0)` is
        // the closest spot.
        List<BlockPos> v = voisins(c, f, 3, 6); // sol reconnu, a portee de main

        switch (an.scene()) {
            case MINEUR: {
                squelette(c, f, d);
                if (!v.isEmpty()) {
                    objet(c, v.get(0), BlocObjetPose.LAMPE_MINEUR, d);
                }
                // Wall pairs from `murOuPilier` are {wall cell, normal pointing back toward the
                // floor}. The wall cell is one block above the floor level. The normal is passed
                // as the side the reader faces.
                BlockPos[] m = murOuPilier(c, f, 3);
                if (m != null) {
                    paroiGravee(c, m[0], "creuser", m[1]);
                    // The three inscriptions are stacked on the same wall column, one above the
                    // other.
                    c.setBlockState(m[0].above(), Inscriptions.bloc(2, "KANANA"), false);
                    paroiGravee(c, m[0].above(2), "consonnes", m[1]);
                }
                break;
            }
            case ROSALIE:
                journal(c, f, "Carnet de Rosalie Chabert", d);
                if (!v.isEmpty()) {
                    objet(c, v.get(0), BlocObjetPose.CORDE_MARCEL, d);
                }
                break;
            case AUGUSTIN: {
                // `h` drops from 3 while the top cell of the wall is not full. For example, if the
                // wall is full at offsets 0 and 1 but not 2, `h` becomes 2 and the top AASA goes
                // at offset 1.
                journal(c, f, "Mes amies les boules", d);
                // la hauteur descend jusqu'a une case pleine du mur
                int h = 3;
                BlockPos[] m = murOuPilier(c, f, h);
                while (m != null && h > 1 && !plein(c, m[0].above(h - 1))) {
                    h--;
                }
                if (m != null) {
                    // `m[1]` points out of the wall, so its opposite points into it. `vers` is the
                    // direction to walk toward the wall.
                    Direction vers = Direction.fromDelta(m[1].getX(), 0, m[1].getZ()).getOpposite();
                    c.setBlockState(m[0].above(h - 1), Inscriptions.bloc(2, "AASA"), false); // en haut du mur d'abord
                    // `faits` holds every engraved cell, top one included, so a cell is never
                    // counted twice. `nb = faits.size() - 1` counts the AASA added under the top
                    // one. The later stages stop once it reaches five.
                    Set<BlockPos> faits = new HashSet<>(); // cases deja gravees
                    faits.add(m[0].above(h - 1));
                    Direction lat = vers.getClockWise();
                    // « frere, allie » a cote, cherche trois pas en arriere
                    BlockPos q = paroiA(c, m[0].above(2).relative(lat).relative(vers.getOpposite(), 3), vers);
                    if (q == null) {
                        q = m[0].above(h - 1).relative(lat);
                        BlockPos q2 = m[0].above(h - 1).relative(lat.getOpposite());
                        // Fallback order: the block beside the top AASA, then the block on its
                        // other side, then the wall base itself.
                        q = dans(c, q) && plein(c, q) ? q : dans(c, q2) && plein(c, q2) ? q2 : m[0];
                    }
                    paroiGravee(c, q, "frere_allie", m[1]);
                    // puis les AASA le long de la paroi, cherches trois pas en arriere
                    int nb = 0;
                    // Five side-by-side columns are each projected from three steps back onto the
                    // wall. Cells equal to `q` are skipped so the word is not overwritten.
                    for (int i = -2; i <= 2; i++) {
                        BlockPos w = paroiA(c, m[0].relative(lat, i).relative(vers.getOpposite(), 3), vers);
                        if (w != null && !w.equals(q)) {
                            if (faits.add(w)) c.setBlockState(w, Inscriptions.bloc(2, "AASA"), false);
                            nb = faits.size() - 1;
                        }
                    }
                    // Next, the wall column itself below the top AASA is engraved, cell by cell
                    // from the bottom.
                    for (int k = 0; k < h - 1 && nb < 5; k++) {
                        if (!m[0].above(k).equals(q) && faits.add(m[0].above(k))) {
                            c.setBlockState(m[0].above(k), Inscriptions.bloc(2, "AASA"), false);
                        }
                        nb = faits.size() - 1;
                    }
                    // puis les pleins de cote dont la face vers le couloir est libre
                    for (int rang = 1; rang <= 2; rang++) {
                        for (Direction cote : new Direction[]{lat, lat.getOpposite()}) {
                            BlockPos base = m[0].relative(cote, rang - 1);
                            Direction e = cote;
                            for (int hk = -1; hk < h && nb < 5; hk++) {
                                BlockPos w = base.above(hk).relative(e);
                                if (dans(c, w) && plein(c, w) && !w.equals(q)
                                        && !c.getBlockState(w).equals(Inscriptions.bloc(2, "AASA"))
                                        && (dans(c, w.relative(vers.getOpposite())) && libre(c, w.relative(vers.getOpposite())))) {
                                    if (faits.add(w)) c.setBlockState(w, Inscriptions.bloc(2, "AASA"), false);
                                    nb = faits.size() - 1;
                                }
                            }
                        }
                    }
                    // puis les cases libres de part et d'autre
                    for (int rang = 1; rang <= 2 && nb < 5; rang++) {
                        for (Direction e : new Direction[]{lat, lat.getOpposite()}) {
                            for (int hk = 0; hk < h && nb < 5; hk++) {
                                BlockPos w = m[0].above(hk).relative(e, rang);
                                if (dans(c, w) && libre(c, w) && !w.equals(q)
                                        && dans(c, w.relative(vers.getOpposite())) && libre(c, w.relative(vers.getOpposite()))) {
                                    if (faits.add(w)) c.setBlockState(w, Inscriptions.bloc(2, "AASA"), false);
                                    nb = faits.size() - 1;
                                }
                            }
                        }
                    }
                    // en dernier, les pleins juste a cote, sans condition de face
                    for (Direction e : new Direction[]{lat, lat.getOpposite()}) {
                        for (int hk = 0; hk < h && nb < 5; hk++) {
                            BlockPos w = m[0].above(hk).relative(e);
                            if (dans(c, w) && plein(c, w) && !w.equals(q)
                                    && !c.getBlockState(w).equals(Inscriptions.bloc(2, "AASA"))) {
                                if (faits.add(w)) c.setBlockState(w, Inscriptions.bloc(2, "AASA"), false);
                                nb = faits.size() - 1;
                            }
                        }
                    }
                }
                break;
            }
            case SAINFOIN:
                squelette(c, f, d);
                if (!v.isEmpty()) {
                    objet(c, v.get(0), BlocObjetPose.SACOCHE_SAINFOIN, d);
                }
                break;
            case HILAIRE:
                hilaire(c, f, d, v);
                break;
            case MACON:
                muret(c, f, d);
                if (!v.isEmpty()) {
                    journal(c, v.get(v.size() - 1), "Le ma\u00e7on", d);
                }
                break;
            case BALLAND: {
                // The nail-scratched word is placed one block above the wall base.
                journal(c, f, "Le ma\u00eetre d'\u00e9cole", d);
                BlockPos[] m = murOuPilier(c, f, 2);
                if (m != null) {
                    paroiGravee(c, m[0].above(), "deux", m[1]);
                }
                break;
            }
            case ALCIDE:
                journal(c, f, "Les fr\u00e8res Dulac, Alcide", d);
                if (!v.isEmpty()) {
                    objet(c, v.get(0), BlocObjetPose.BILLET_GASTON, d);
                }
                break;
            case SOUBISE:
                // Layout and bale facings come from the scene random.
                niche(c, f, d, alea);
                break;
            case THEO: {
                // The two TIRA blocks are stacked at the wall base and just above it.
                BlockPos[] m = murOuPilier(c, f, 2);
                if (m != null) {
                    c.setBlockState(m[0].above(), Inscriptions.bloc(2, "TIRA"), false);
                    c.setBlockState(m[0], Inscriptions.bloc(2, "TIRA"), false);
                }
                // The notebook goes on the found floor cell itself.
                journal(c, f, "Retrouv\u00e9 cinq mois plus tard", d);
                if (!v.isEmpty()) {
                    objet(c, v.get(0), BlocObjetPose.BOTTES_THEO, d);
                }
                break;
            }
            case THEO_FOND:
                // The socks take the floor cell and the coal the nearest free neighbour.
                objet(c, f, BlocObjetPose.CHAUSSETTES_THEO, d);
                if (!v.isEmpty()) {
                    objet(c, v.get(0), BlocObjetPose.CHARBON_THEO, d);
                }
                break;
            // The horn hangs on the wall when possible, otherwise it is laid on the floor.
            case BASILE: {
                journal(c, f, "Le sonneur de cor", d);
                BlockPos[] m = murOuPilier(c, f, 2);
                boolean pose = false;
                if (m != null) {
                    Direction vers = Direction.fromDelta(m[1].getX(), 0, m[1].getZ()).getOpposite();
                    // The cell one above the wall base, stepped back toward the reader. The horn
                    // is set there facing into the wall.
                    BlockPos p = m[0].above().relative(vers.getOpposite());
                    if (dans(c, p) && libre(c, p)) {
                        c.setBlockState(p, BlocObjetPose.etat(BlocObjetPose.COR_BASILE, vers), false);
                        pose = true;
                    }
                }
                // sans place au mur, le cor au sol
                if (!pose && !v.isEmpty()) {
                    objet(c, v.get(0), BlocObjetPose.COR_BASILE, d);
                }
                break;
            }
            case JULES:
                pitons(c, t, an);
                break;
        }
    }

    /** Hilaire Fosse : le fil de laine tendu au sol a travers la galerie, le
     *  noeud et le chanvre au bout, son squelette, sa corde et son carnet ;
     *  ce qui n'a pas trouve place est complete autour. */
    static void hilaire(ChunkAccess c, BlockPos f, Direction d, List<BlockPos> v) {
        // `lat` is the sideways axis for the search for the wire's start.
        Direction lat = d.getClockWise();
        BlockPos o = null;
        // le point de depart du fil, sur le cote
        for (int dec = 1; dec <= 4 && o == null; dec++) {
            for (int s : new int[]{1, -1}) {
                BlockPos q = f.relative(lat, dec * s);
                BlockPos p = solA(c, q);
                if (p != null) {
                    o = p;
                    break;
                }
            }
        }
        Set<BlockPos> fil = new HashSet<>();
        if (o != null) {
            // le sens ou le sol porte le plus de cases de fil
            int[] nb = new int[2];
            for (int sens = 0; sens < 2; sens++) {
                Direction dd = sens == 0 ? d : d.getOpposite();
                int y = o.getY();
                for (int i = -7; i < 0; i++) {
                    BlockPos q0 = o.relative(dd, i);
                    BlockPos q = solA(c, new BlockPos(q0.getX(), y, q0.getZ()));
                    if (q != null && Math.abs(q.getY() - y) <= 1) {
                        y = q.getY();
                        nb[sens]++;
                    }
                }
            }
            if (nb[1] > nb[0]) {
                d = d.getOpposite();
            }
            // The tripwire is connected on both sides along the axis of `d` (east/west for X,
            // north/south otherwise), so it reads as one continuous strand.
            boolean ew = d.getAxis() == Direction.Axis.X;
            BlockState laine = Blocks.TRIPWIRE.defaultBlockState()
                    .setValue(ew ? TripWireBlock.EAST : TripWireBlock.NORTH, true)
                    .setValue(ew ? TripWireBlock.WEST : TripWireBlock.SOUTH, true);
            int y = o.getY();
            // Offsets -7 to -1 get wire, 0 the knot, and 1 to 2 the hemp. Offsets 3 and 4 get
            // nothing but are added to `fil`, which keeps the rope and notebook off the end of the
            // line.
            for (int i = -7; i <= 4; i++) {
                BlockPos q0 = o.relative(d, i);
                BlockPos q = solA(c, new BlockPos(q0.getX(), y, q0.getZ()));
                // A cell more than one block off the current height is skipped, and the trace
                // continues from the last accepted height.
                if (q != null && Math.abs(q.getY() - y) <= 1) {
                    y = q.getY();
                    fil.add(q);
                    if (i < 0) {
                        c.setBlockState(q, laine, false); // le fil traverse la galerie
                    } else if (i == 0) {
                        objet(c, q, BlocObjetPose.NOEUD_HILAIRE, d); // le noeud
                    } else if (i <= 2) {
                        objet(c, q, BlocObjetPose.CHANVRE_HILAIRE, d); // le chanvre
                    }
                }
            }
        }
        // le squelette, puis un objet et le carnet sur les cases libres
        squelette(c, f, d.getOpposite());
        int n = 0;
        // `fil` is checked as well as `libre` because tripwire has no collision shape and would
        // pass `libre`. The first usable cell gets the rope and the second the notebook.
        for (BlockPos p : v) {
            if (fil.contains(p) || !libre(c, p)) {
                continue;
            }
            if (n == 0) {
                objet(c, p, BlocObjetPose.CORDE_HILAIRE, d);
            } else {
                journal(c, p, "Deux sous de corde", d);
                break;
            }
            n++;
        }
        // ce qui manque encore dans le chunk : noeud, chanvre, puis trois fils
        BlockState laine = Blocks.TRIPWIRE.defaultBlockState();
        int nf = 0;
        boolean noeud = false;
        boolean chanvre = false;
        // Recounts what actually landed on the wire cells. The knot and hemp are compared by their
        // exact state with the final facing `d`.
        for (BlockPos p : fil) {
            BlockState e = c.getBlockState(p);
            nf += e.is(Blocks.TRIPWIRE) ? 1 : 0;
            noeud |= e.equals(BlocObjetPose.etat(BlocObjetPose.NOEUD_HILAIRE, d));
            chanvre |= e.equals(BlocObjetPose.etat(BlocObjetPose.CHANVRE_HILAIRE, d));
        }
        ChunkPos cp = c.getPos();
        // Whatever is still missing (knot, then hemp, then wire up to 3 pieces) goes on placeable
        // cells within ring 7 that lie in this chunk. The skeleton's cell and the one above it are
        // left alone.
        for (BlockPos p : voisins(c, f, 7, 64)) {
            if (p.getX() >> 4 != cp.x || p.getZ() >> 4 != cp.z || fil.contains(p)) {
                continue;
            }
            if (!libre(c, p) || p.equals(f) || p.equals(f.above())) {
                continue;
            }
            if (!noeud) {
                objet(c, p, BlocObjetPose.NOEUD_HILAIRE, d);
                noeud = true;
            } else if (!chanvre) {
                objet(c, p, BlocObjetPose.CHANVRE_HILAIRE, d);
                chanvre = true;
            } else if (nf < 3) {
                c.setBlockState(p, laine, false);
                nf++;
            } else {
                break;
            }
            fil.add(p);
        }
        // au besoin, du fil pose sur un sol sec autour
        for (int r = 0; r <= 6 && nf < 3; r++) {
            for (int dx = -r; dx <= r && nf < 3; dx++) {
                for (int dz = -r; dz <= r && nf < 3; dz++) {
                    for (int dy = -3; dy <= 3 && nf < 3; dy++) {
                        BlockPos p = f.offset(dx, dy, dz);
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != r || !dans(c, p) || fil.contains(p)
                                || !c.getBlockState(p).isAir()
                                || c.getBlockState(p.below()).isAir()
                                || !c.getBlockState(p.below()).getFluidState().isEmpty()) {
                            continue;
                        }
                        c.setBlockState(p, laine, false);
                        fil.add(p);
                        nf++;
                    }
                }
            }
        }
    }

    /** Le muret du macon : briques a deux pas, du cote ou le sol porte le
     *  mieux, completees autour jusqu'a six. */
    static void muret(ChunkAccess c, BlockPos f, Direction d0) {
        // Picks the side whose row of 5 cells, 2 steps out, has the most placeable floor. The
        // starting count of -1 ensures a side is always chosen. On equal counts `d0` wins,
        // otherwise the first side in iteration order.
        Direction d = d0;
        int mieux = -1;
        for (Direction e : Direction.Plane.HORIZONTAL) {
            int n = 0;
            for (int i = -2; i <= 2; i++) {
                n += solA(c, f.relative(e, 2).relative(e.getClockWise(), i)) != null ? 1 : 0;
            }
            if (n > mieux || (n == mieux && e == d0)) {
                mieux = n;
                d = e;
            }
        }
        Direction lat = d.getClockWise();
        BlockState b = Strate2.MURET_BRIQUES.get().defaultBlockState();
        int nb = 0;
        // Each cell of the row that has floor gets a brick. A second brick is added when the two
        // cells above are free, so the row alone can hold up to 10.
        for (int i = -2; i <= 2; i++) {
            BlockPos q = f.relative(d, 2).relative(lat, i);
            BlockPos p = solA(c, q);
            if (p != null) {
                c.setBlockState(p, b, false);
                nb++;
                if (dans(c, p.above()) && libre(c, p.above()) && libre(c, p.above(2))) {
                    c.setBlockState(p.above(), b, false); // un second rang si la place le permet
                    nb++;
                }
            }
        }
        // If fewer than 6 bricks were placed, nearby free cells are filled until there are 6. The
        // cell above the centre is never used.
        for (BlockPos p : voisins(c, f, 4, 12)) {
            if (nb >= 6) {
                break;
            }
            if (p.equals(f.above()) || !libre(c, p)) {
                continue;
            }
            c.setBlockState(p, b, false);
            nb++;
        }
    }

    /** La niche de la contrebande : une ouverture au bord de la galerie si la
     *  paroi s'y prete, et six ballots a portee. */
    static void niche(ChunkAccess c, BlockPos f, Direction d, Random alea) {
        // `mur` with height 1 gives the nearest wall. Its cell is one above the floor, so `base`
        // sits at the floor level.
        BlockPos[] m = mur(c, f, 1, null);
        int n = 0;
        if (m != null) {
            Direction vers = Direction.fromDelta(m[1].getX(), 0, m[1].getZ()).getOpposite();
            Direction lat = vers.getClockWise();
            BlockPos base = m[0].below();
            // Carves a 3-wide, 2-deep, 2-high opening into the wall. A cell is carved only where
            // there is solid rock below it and two above it, so the niche keeps a floor and a
            // ceiling.
            for (int p = 0; p < 2; p++) {
                for (int i = -1; i <= 1; i++) {
                    BlockPos q = base.relative(vers, p).relative(lat, i);
                    if (dans(c, q) && plein(c, q.below()) && plein(c, q.above(2))) {
                        c.setBlockState(q, Blocks.AIR.defaultBlockState(), false);
                        c.setBlockState(q.above(), Blocks.AIR.defaultBlockState(), false);
                        if (n < 6) {
                            objet(c, q, BlocObjetPose.BALLOT_SOUBISE,
                                    Direction.from2DDataValue(alea.nextInt(4)));
                            n++;
                        }
                    }
                }
            }
        }
        // `voisins` runs after the carving and bale placement. Cells already holding bales are not
        // free, so the total tops up to 6 without doubling.
        for (BlockPos p : voisins(c, f, 3, 8)) {
            if (n >= 6) {
                break;
            }
            objet(c, p, BlocObjetPose.BALLOT_SOUBISE, Direction.from2DDataValue(alea.nextInt(4)));
            n++;
        }
    }

    /** Les pitons de Jules, contre une paroi du puits pres de l'ancre. */
    static void pitons(ChunkAccess c, TerrainStrate2 t, Ancre an) {
        // The pair from `murPuitsLarge` is {free cell, direction into the wall}. This is the
        // reverse of `mur`, so `dirDe(m[1])` already faces the wall.
        BlockPos[] m = murPuitsLarge(c, t, an.a(), an.y());
        if (m == null) {
            HoleMod.LOGGER.debug("details s2 JULES : pas de paroi en {} {} {}",
                    an.x(), an.y(), an.z());
        }
        if (m != null) {
            c.setBlockState(m[0], BlocObjetPose.etat(BlocObjetPose.PITONS_JULES, dirDe(m[1])), false);
        }
    }

    /** Une case libre contre une paroi, pres de l'angle {@code a} et de
     *  l'altitude {@code y0}, cherchee de plus en plus largement. */
    static BlockPos[] murPuitsLarge(ChunkAccess c, TerrainStrate2 t, double a, int y0) {
        // Heights are tried in the order y0, y0+1, y0-1, y0+2, y0-2 and so on: even `k` goes down
        // by k/2, odd `k` up by (k+1)/2. `k = 12` ends at y0-6. The first stage reuses `murPuits`
        // along the shaft radius at the anchor's angle.
        BlockPos[] m = null;
        // d'abord le long du rayon du puits, en alternant au-dessous et au-dessus
        for (int k = 0; k <= 12 && m == null; k++) {
            m = murPuits(c, t, a, y0 + ((k & 1) == 0 ? -(k / 2) : (k + 1) / 2));
        }
        // puis toute case libre du chunk dans le puits, contre un plein
        for (int k = 0; k <= 12 && m == null; k++) {
            // The second stage scans every column of the chunk at the same heights. It accepts a
            // free shaft cell with free space above and at least one full horizontal neighbour;
            // the first such cell in x-then-z order wins.
            int y = y0 + ((k & 1) == 0 ? -(k / 2) : (k + 1) / 2);
            for (int x = 0; x < 16 && m == null; x++) {
                for (int z = 0; z < 16 && m == null; z++) {
                    BlockPos p = new BlockPos(c.getPos().getMinBlockX() + x, y, c.getPos().getMinBlockZ() + z);
                    if (!dans(c, p) || !libre(c, p) || !t.colonne(p.getX(), p.getZ()).puits) {
                        continue;
                    }
                    for (Direction d : Direction.Plane.HORIZONTAL) {
                        BlockPos w = p.relative(d);
                        if (dans(c, w) && plein(c, w) && dans(c, p.above()) && libre(c, p.above())) {
                            m = new BlockPos[]{p, new BlockPos(d.getNormal())};
                            break;
                        }
                    }
                }
            }
        }
        // enfin plus loin en hauteur, n'importe ou dans le chunk, contre un plein de deux de haut
        for (int k = 13; k <= 40 && m == null; k++) {
            int y = y0 + ((k & 1) == 0 ? -(k / 2) : (k + 1) / 2);
            for (int x = 0; x < 16 && m == null; x++) {
                for (int z = 0; z < 16 && m == null; z++) {
                    BlockPos p = new BlockPos(c.getPos().getMinBlockX() + x, y, c.getPos().getMinBlockZ() + z);
                    if (!dans(c, p) || !dans(c, p.above()) || !libre(c, p) || !libre(c, p.above())) {
                        continue;
                    }
                    for (Direction d : Direction.Plane.HORIZONTAL) {
                        BlockPos w = p.relative(d);
                        if (dans(c, w) && plein(c, w) && plein(c, w.above())) {
                            m = new BlockPos[]{p, new BlockPos(d.getNormal())};
                            break;
                        }
                    }
                }
            }
        }
        // Returns null if all three stages fail; every caller checks for that.
        return m;
    }

    // ---------------- scenes de paroi ----------------

    static void paroi(ChunkAccess c, TerrainStrate2 t, Ancre an, Random alea) {
        // Wall pairs here come from `murPuitsLarge`, so `dirDe(m[1])` points into the rock, and
        // its opposite points out over the shaft.
        switch (an.scene()) {
            case ISIDORE: {
                // la corniche et le carnet
                BlockPos[] m = murPuitsLarge(c, t, an.a(), an.y());
                if (m != null) {
                    Direction vers = dirDe(m[1]);
                    // The ledge goes under the found cell. The notebook stands on it, facing the
                    // shaft.
                    corniche(c, m[0].below(), vers);
                    journal(c, m[0], "Lettres \u00e0 personne", vers.getOpposite());
                }
                // sa galerie, 18 blocs plus bas
                BlockPos[] g = murPuitsLarge(c, t, an.a(), an.y() - 18);
                if (g != null) {
                    Direction vers = dirDe(g[1]);
                    corniche(c, g[0].below(), vers);
                    for (int i = 1; i <= 6; i++) {
                        BlockPos q = g[0].relative(vers, i);
                        if (!dans(c, q)) {
                            break;
                        }
                        c.setBlockState(q, Blocks.AIR.defaultBlockState(), false);
                        c.setBlockState(q.above(), Blocks.AIR.defaultBlockState(), false);
                    }
                }
                break;
            }
            case LUCIEN: {
                BlockPos[] m = murPuitsLarge(c, t, an.a(), an.y());
                if (m == null) {
                    return;
                }
                Direction vers = dirDe(m[1]);
                // le piton, puis l'echelle deroulee jusqu'au palier
                BlockState piton = Cordes.PITON.get().defaultBlockState()
                        .setValue(BlocPiton.FACING, vers);
                c.setBlockState(m[0], piton, false);
                // A ladder facing away from the wall rests against the block behind it. That is
                // why each rung needs a full block toward `vers`.
                BlockState echelle = Blocks.LADDER.defaultBlockState()
                        .setValue(LadderBlock.FACING, vers.getOpposite());
                // Rungs go from 1 to 10 below the piton, only where the wall stands behind. The
                // landing is 11 below.
                int bas = 11;
                for (int i = 1; i < bas; i++) {
                    BlockPos q = m[0].below(i);
                    if (dans(c, q) && libre(c, q) && plein(c, q.relative(vers))) {
                        // une echelle collee a la paroi, pas au milieu du vide
                        c.setBlockState(q, echelle, false);
                    }
                }
                // le palier, son squelette a cote
                BlockPos palier = m[0].below(bas);
                corniche(c, palier.below(), vers);
                // The skeleton goes beside the landing, a quarter turn from the wall direction. If
                // that cell is outside the chunk or occupied, it goes one step toward the shaft
                // instead.
                BlockPos s = palier.relative(Direction.fromYRot(vers.toYRot() + 90));
                squelette(c, dans(c, s) && libre(c, s) ? s : palier.relative(vers.getOpposite()),
                        vers.getOpposite());
                break;
            }
            case VEILLE: {
                BlockPos[] m = murPuitsLarge(c, t, an.a(), an.y());
                if (m == null) {
                    return;
                }
                Direction vers = dirDe(m[1]);
                corniche(c, m[0].below(), vers);
                // A second ledge 4 above the found cell overhangs the skeleton.
                corniche(c, m[0].above(4), vers); // le surplomb
                // son squelette, sans carnet
                squelette(c, m[0], vers.getOpposite());
                break;
            }
            case VIDAL: {
                // quatre seaux au fond du puits, pres de l'ancre
                int n = 0;
                // Offsets -3, -1, 1 and 3, each jittered by 0 or 1, cover -3 to +4 on each axis. A
                // bucket is placed at the column's `fond` + 1 when that cell is an air shaft cell
                // over a non-air block. A jitter draw is made even when no bucket is placed.
                for (int dx = -3; dx <= 3 && n < 4; dx += 2) {
                    for (int dz = -3; dz <= 3 && n < 4; dz += 2) {
                        int x = an.x() + dx + alea.nextInt(2);
                        int z = an.z() + dz + alea.nextInt(2);
                        TerrainStrate2.Colonne k = t.colonne(x, z);
                        BlockPos p = new BlockPos(x, k.fond + 1, z);
                        if (k.puits && dans(c, p) && c.getBlockState(p).isAir()
                                && !c.getBlockState(p.below()).isAir()) {
                            objet(c, p, BlocObjetPose.SEAU_VIDAL, Direction.from2DDataValue(alea.nextInt(4)));
                            n++;
                        }
                    }
                }
                // puis plus loin autour, une case sur deux
                for (int dx = -7; dx <= 7 && n < 4; dx++) {
                    for (int dz = -7; dz <= 7 && n < 4; dz++) {
                        int x = an.x() + dx;
                        int z = an.z() + dz;
                        TerrainStrate2.Colonne k = t.colonne(x, z);
                        BlockPos p = new BlockPos(x, k.fond + 1, z);
                        if ((dx + dz & 1) == 0 && k.puits && dans(c, p)
                                && c.getBlockState(p).isAir()
                                && !c.getBlockState(p.below()).isAir()
                                && !c.getBlockState(p.below()).is(Details.OBJET_POSE.get())) {
                            objet(c, p, BlocObjetPose.SEAU_VIDAL,
                                    Direction.from2DDataValue(alea.nextInt(4)));
                            n++;
                        }
                    }
                }
                // enfin dans le puits, autour de l'altitude de l'ancre
                for (int dy = -8; dy <= 8 && n < 4; dy++) {
                    for (int x = 0; x < 16 && n < 4; x += 2) {
                        for (int z = dy & 1; z < 16 && n < 4; z += 2) {
                            BlockPos p = new BlockPos(c.getPos().getMinBlockX() + x, an.y() + dy,
                                    c.getPos().getMinBlockZ() + z);
                            BlockState sous = c.getBlockState(p.below());
                            if (dans(c, p) && t.colonne(p.getX(), p.getZ()).puits
                                    && c.getBlockState(p).isAir() && !sous.isAir()
                                    && sous.getFluidState().isEmpty()
                                    && !sous.is(Details.OBJET_POSE.get())) {
                                objet(c, p, BlocObjetPose.SEAU_VIDAL,
                                        Direction.from2DDataValue(alea.nextInt(4)));
                                n++;
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Fills a 3-wide, 2-deep stone ledge at `p` and one step out from the wall. Only free cells
     * are filled, so existing rock and placed objects are kept.
     */
    static void corniche(ChunkAccess c, BlockPos p, Direction vers) {
        Direction lat = vers.getClockWise();
        BlockState pierre = Strate2.PIERRE.get().defaultBlockState();
        for (int prof = 0; prof < 2; prof++) {
            for (int i = -1; i <= 1; i++) {
                BlockPos q = p.relative(vers.getOpposite(), prof).relative(lat, i);
                if (dans(c, q) && libre(c, q)) {
                    c.setBlockState(q, pierre, false);
                }
            }
        }
    }

    // ---------------- utilitaires ----------------

    /** Une case libre de deux de haut dans le puits, contre un plein dans la
     *  direction de l'angle {@code a}, autour du rayon du puits. */
    static BlockPos[] murPuits(ChunkAccess c, TerrainStrate2 t, double a, int y) {
        // `vers` is the axis direction nearest the angle. For a = 0.3 rad (cos 0.955, sin 0.296)
        // it is east.
        double ca = Math.cos(a);
        double sa = Math.sin(a);
        Direction vers = Direction.getNearest(ca, 0, sa);
        // Sideways offsets are tried as 0, then ±1 up to ±6. The `dl == 0` break keeps offset 0
        // from being tried twice.
        for (double dl = 0; dl <= 6; dl++) { // on s'ecarte de l'axe, des deux cotes
            for (int sg : new int[]{1, -1}) {
                double l = dl * sg;
                // For each offset, the distance runs from radius + 4 down to just above radius - 8
                // in half-block steps. The point is (rr, l) rotated by `a`. The first free
                // two-high shaft cell with a two-high full wall toward `vers` is returned.
                for (double rr = t.rayonPuits(a) + 4; rr > t.rayonPuits(a) - 8; rr -= 0.5) {
                    int x = Mth.floor(ca * rr - sa * l);
                    int z = Mth.floor(sa * rr + ca * l);
                    BlockPos p = new BlockPos(x, y, z);
                    BlockPos w = p.relative(vers);
                    if (dans(c, p) && dans(c, w) && libre(c, p) && libre(c, p.above())
                            && plein(c, w) && plein(c, w.above()) && t.colonne(x, z).puits) {
                        return new BlockPos[]{p, new BlockPos(vers.getNormal())};
                    }
                }
                if (dl == 0) {
                    break;
                }
            }
        }
        return null;
    }

    /**
     * Expects a unit horizontal vector such as those built from `getNormal`; the y part is
     * ignored.
     */
    static Direction dirDe(BlockPos v) {
        return Direction.fromDelta(v.getX(), 0, v.getZ());
    }

    /**
     * Accepts only cells in this chunk's columns, strictly between the build limits. The one-block
     * margin at each end keeps the `above()` and `below()` reads made around a cell inside the
     * build range.
     */
    static boolean dans(ChunkAccess c, BlockPos p) {
        return p.getX() >> 4 == c.getPos().x && p.getZ() >> 4 == c.getPos().z
                && p.getY() > c.getMinBuildHeight() && p.getY() < c.getMaxBuildHeight() - 1;
    }

    /**
     * Air is free. Fluids, placed objects, skeletons, left objects and notebook blocks are never
     * free. Any other block is free only if it has no collision shape.
     */
    static boolean libre(ChunkAccess c, BlockPos p) {
        BlockState e = c.getBlockState(p);
        if (e.isAir()) {
            return true;
        }
        // les fluides et les objets deja poses ne sont jamais libres
        if (!e.getFluidState().isEmpty() || e.is(Details.OBJET_POSE.get())
                || e.is(Details.SQUELETTE.get()) || e.getBlock() instanceof BlocObjetLaisse
                || e.getBlock() == JournauxAventuriers.etat(0, Direction.NORTH).getBlock()) {
            return false;
        }
        return e.getCollisionShape(c, p).isEmpty();
    }

    /**
     * Full means a full-cube collision shape and no fluid, so waterlogged blocks do not count as
     * solid.
     */
    static boolean plein(ChunkAccess c, BlockPos p) {
        BlockState e = c.getBlockState(p);
        return e.getFluidState().isEmpty() && e.isCollisionShapeFullBlock(c, p);
    }

    /**
     * A cell where a standing object fits: two free cells over a full block, inside the chunk.
     */
    static boolean place(ChunkAccess c, BlockPos p) {
        return dans(c, p) && libre(c, p) && libre(c, p.above()) && plein(c, p.below());
    }

    /** La case posable la plus proche a la verticale de {@code q} (trois
     *  blocs au plus), ou null. */
    static BlockPos solA(ChunkAccess c, BlockPos q) {
        // Offsets are tried nearest first, preferring downward on ties: 0, -1, +1, -2, +2, -3, +3.
        for (int dy : new int[]{0, -1, 1, -2, 2, -3, 3}) {
            BlockPos p = q.above(dy);
            if (place(c, p)) {
                return p;
            }
        }
        return null;
    }

    /** Le sol d'une galerie pres de l'ancre : case posable hors nid, avec au
     *  moins trois cases posables autour, cherchee en anneaux croissants. */
    static BlockPos solGalerie(ChunkAccess c, TerrainStrate2 t, int x, int y, int z) {
        // Searches square rings out to radius 7. Each column is scanned from y + 3 down to y - 12,
        // so the highest acceptable floor in that band wins. A candidate also needs at least 3
        // placeable cells within ring 2 and must not be in a nest.
        TunnelsStrate2 tu = t.tunnels();
        for (int r = 0; r <= 7; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) {
                        continue;
                    }
                    for (int py = y + 3; py >= y - 12; py--) {
                        BlockPos p = new BlockPos(x + dx, py, z + dz);
                        if (place(c, p) && !tu.estNid(p.getX(), py, p.getZ())
                                && voisins(c, p, 2, 3).size() >= 3) { // assez de place autour
                            return p;
                        }
                    }
                }
            }
        }
        return null;
    }

    /** Jusqu'a {@code n} cases posables autour de {@code p}, d'abord au
     *  contact (verticalement aussi ±1 : le sol n'est pas plan). */
    static List<BlockPos> voisins(ChunkAccess c, BlockPos p, int r, int n) {
        // The rings start at distance 1, so `p` itself is never returned. Each column contributes
        // at most one cell, taken from the first of heights 0, +1 and -1 that is placeable.
        List<BlockPos> l = new ArrayList<>();
        for (int d = 1; d <= r && l.size() < n; d++) { // d'abord le plus pres
            for (int dx = -d; dx <= d && l.size() < n; dx++) {
                for (int dz = -d; dz <= d && l.size() < n; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != d) {
                        continue;
                    }
                    for (int dy : new int[]{0, 1, -1}) {
                        BlockPos q = p.offset(dx, dy, dz);
                        if (place(c, q) && !l.contains(q)) {
                            l.add(q);
                            break;
                        }
                    }
                }
            }
        }
        return l;
    }

    /** Le pan de paroi le plus proche de {@code f}, plein sur {@code h} de
     *  haut avec la face vers {@code f} libre : {case de paroi, normale}. */
    static BlockPos[] mur(ChunkAccess c, BlockPos f, int h, Direction sauf) {
        // For each horizontal direction except `sauf`, walks 1 to 8 steps at one block above `f`.
        // The walk stops at the chunk or build edge. Only the first full block on each axis is
        // judged: it counts if it and the `h - 1` blocks above it are full with free cells in
        // front. The nearest one wins, and on equal distance the first direction wins. For
        // example, a wall two steps east with `h` = 1 gives {f.east(2).above(), (-1, 0, 0)}.
        BlockPos[] best = null;
        int bd = Integer.MAX_VALUE;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            if (d == sauf) {
                continue;
            }
            for (int s = 1; s <= 8; s++) {
                BlockPos q = f.relative(d, s).above();
                if (!dans(c, q) || !dans(c, q.above(h))) {
                    break;
                }
                if (plein(c, q)) { // premiere paroi sur cet axe : compte ou saute
                    boolean ok = libre(c, q.relative(d.getOpposite()));
                    for (int k = 1; k < h && ok; k++) {
                        ok = plein(c, q.above(k)) && libre(c, q.above(k).relative(d.getOpposite()));
                    }
                    if (ok && s < bd) {
                        bd = s;
                        best = new BlockPos[]{q, new BlockPos(d.getOpposite().getNormal())};
                    }
                    break;
                }
            }
        }
        return best;
    }

    /** Un mur de {@code h} de haut ; a defaut, un pilier de la roche du sol
     *  dresse pres de {@code f} ; a defaut, un mur d'un bloc. */
    static BlockPos[] murOuPilier(ChunkAccess c, BlockPos f, int h) {
        // Prefers a real wall. Otherwise it builds a pillar, and failing that settles for a
        // one-block wall.
        BlockPos[] m = mur(c, f, h, null);
        if (m != null) {
            return m;
        }
        BlockState roche = c.getBlockState(f.below());
        // A pillar copies the floor block under `f`, so that block must be full.
        if (!plein(c, f.below())) {
            return mur(c, f, 1, null); // sol non plein : pas de pilier
        }
        // Pillar sites are tried 1 then 2 steps away. The head-height cell between `f` and the
        // site must be free. The site column, `h` + 1 blocks tall, must be free or full, not fluid
        // or a placed object.
        for (int s = 1; s <= 2; s++) {
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos b = f.relative(d, s);
                boolean ok = dans(c, b) && dans(c, b.above(h + 1))
                        && libre(c, f.relative(d, s - 1).above());
                for (int k = 0; k <= h && ok; k++) {
                    ok = libre(c, b.above(k)) || plein(c, b.above(k));
                }
                if (ok) {
                    // The centre column is always overwritten. The two side columns are filled
                    // only on free or full cells. The result is {base + 1, normal toward `f`},
                    // matching what `mur` returns.
                    for (int e = -1; e <= 1; e++) { // le pilier et ses deux cotes
                        BlockPos be = b.relative(d.getClockWise(), e);
                        for (int k = 0; k <= h; k++) {
                            if (dans(c, be.above(k)) && (e == 0 || libre(c, be.above(k))
                                    || plein(c, be.above(k)))) {
                                c.setBlockState(be.above(k), roche, false);
                            }
                        }
                    }
                    return new BlockPos[]{b.above(), new BlockPos(d.getOpposite().getNormal())};
                }
            }
        }
        return mur(c, f, 1, null);
    }

    /** Le premier plein a partir de {@code p} en allant vers {@code vers}
     *  (8 pas au plus), si la case devant lui est libre ; null sinon. */
    static BlockPos paroiA(ChunkAccess c, BlockPos p, Direction vers) {
        // Checks up to 9 cells, `p` included. Leaving the chunk, or hitting a full block with no
        // free cell in front, gives null.
        for (int s = 0; s <= 8; s++) {
            BlockPos q = p.relative(vers, s);
            if (!dans(c, q)) {
                return null;
            }
            if (plein(c, q)) {
                return libre(c, q.relative(vers.getOpposite())) ? q : null;
            }
        }
        return null;
    }

    /**
     * The engraving's position in `MOTS_PAROI` selects its block in `PAROIS`. The block is turned
     * to face the reader's side. Cells outside the chunk are silently skipped.
     */
    static void paroiGravee(ChunkAccess c, BlockPos q, String mot, BlockPos versLecteur) {
        if (!dans(c, q)) {
            return;
        }
        c.setBlockState(q, Details.PAROIS.get(Details.MOTS_PAROI.indexOf(mot)).get().defaultBlockState()
                .setValue(BlocEcorceGravee.FACING, dirDe(versLecteur)), false);
    }

    /**
     * Writes the skeleton only inside the chunk. Whatever occupied that cell is replaced.
     */
    static void squelette(ChunkAccess c, BlockPos p, Direction d) {
        if (dans(c, p)) {
            c.setBlockState(p, Details.SQUELETTE.get().defaultBlockState()
                    .setValue(BlocDecor.FACING, d), false);
        }
    }

    /**
     * Writes the given object with its facing only inside the chunk, replacing the cell's previous
     * block.
     */
    static void objet(ChunkAccess c, BlockPos p, int o, Direction d) {
        if (dans(c, p)) {
            c.setBlockState(p, BlocObjetPose.etat(o, d), false);
        }
    }

    /**
     * An unknown title logs a warning. A known title whose cell lies outside the chunk is skipped
     * silently.
     */
    static void journal(ChunkAccess c, BlockPos p, String titre, Direction d) {
        int h = index(titre);
        if (h >= 0 && dans(c, p)) {
            c.setBlockState(p, JournauxAventuriers.etat(h, d), false);
        } else if (h < 0) {
            HoleMod.LOGGER.warn("details s2 : carnet introuvable « {} »", titre);
        }
    }

    /** Indice d'un carnet de la strate 2 par son titre (-1 si absent). */
    public static int index(String titre) {
        // Linear search through the stratum-2 stories. A story's position in that list is the
        // notebook id passed to `JournauxAventuriers.etat`.
        List<HistoiresJournaux.Histoire> l = HistoiresJournaux.de(2);
        for (int i = 0; i < l.size(); i++) {
            if (l.get(i).titre().equals(titre)) {
                return i;
            }
        }
        return -1;
    }
}
