package com.fentetia.hole.pont;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * Un pont de cordes : quatre noeuds (A1, A2, B1, B2), deux cordes A (A1 vers A2)
 * et B (B1 vers B2), une planche par intervalle. Pur calcul.
 *
 * <p>Tout suit l'entier {@code masque}, les quatre bits des cordes coupées :
 * bit 0 = A1, bit 1 = A2, bit 2 = B1, bit 3 = B2. {@link #stations(int)}
 * en déduit la forme du tablier, {@link #hauteurs(int)} sa surface.
 */
public final class Pont {

    /**
     * Ponts.java: PORTEE, VITESSE and NOMS share the tier index 0 to 2 that each CORDES item
     * receives, so changing one array's order or length means changing all of them.
     */
    public static final double DEBORD = 0.5;

    public static final int TRANSITION = 30;

    // Indices des quatre noeuds et de leurs directions d'appui.
    public static final int A1 = 0;
    public static final int A2 = 1;
    public static final int B1 = 2;
    public static final int B2 = 3;

    // === État persistant ===

    /** Identifiant du pont. */
    public int id;
    /** Positions des quatre noeuds, null tant qu'un noeud n'est pas posé. */
    public final BlockPos[] noeud = new BlockPos[4];
    /** Direction d'appui de chaque noeud. */
    public final Direction[] appui = new Direction[4];
    public int calA, calB;
    /**
     * hauteurs returns an empty map while this is false, so no surface exists until it is set.
     */
    public boolean paire;
    public boolean payeA = true, payeB = true;

    /** Un drapeau par planche ; absent à la lecture, il vaut vrai. */
    public final List<Boolean> payees = new ArrayList<>();

    /** Bits 0=A1, 1=A2, 2=B1, 3=B2 : une corde coupée. */
    public int masque, masquePrec;
    /** Instant du dernier changement du masque. */
    public long tChange;

    /** Identifiants des planches posées. */
    public final List<ResourceLocation> planches = new ArrayList<>();
    /** Positions des plaques. */
    public final List<BlockPos> plaques = new ArrayList<>();

    /** Bornes (début, fin) de la flèche le long de chaque corde, en fractions : A puis B. */
    public final double[] bords = {0.0, 1.0, 0.0, 1.0};

    // === Points d'accroche ===

    /** Point d'accroche du noeud : centre du bloc, décalé de 0,4 vers sa face d'appui si elle est horizontale. */
    public Vec3 point(int indice) {
        // The node must already be placed, because a null position throws here. A null or vertical
        // support gives no offset. The y value is the bottom of the block, not its centre.
        BlockPos bp = noeud[indice];
        Direction d = appui[indice];
        double x = bp.getX() + 0.5, z = bp.getZ() + 0.5;
        if (d != null && d.getAxis().isHorizontal()) {
            x += d.getStepX() * 0.4;
            z += d.getStepZ() * 0.4;
        }
        return new Vec3(x, bp.getY(), z);
    }

    // === Courbe des cordes ===

    public static double horiz(Vec3 a, Vec3 b) { return Math.hypot(b.x - a.x, b.z - a.z); }

    /** Flèche d'une corde selon sa longueur horizontale. */
    public static double fleche(double longHoriz) {
        // The sag grows linearly with the span: 10 blocks gives 0.55 and 20 blocks gives 0.9.
        return 0.035 * longHoriz + 0.2;
    }

    /** Point de la corde de {@code a} à {@code b} à la fraction {@code t}, avec une flèche parabolique. */
    public static Vec3 corde(Vec3 a, Vec3 b, double t) { return corde(a, b, t, 0, 1); }

    /** Comme ci-dessus, la flèche ne portant qu'entre les fractions {@code ta} et {@code tb}. */
    public static Vec3 corde(Vec3 a, Vec3 b, double t, double ta, double tb) {
        double x = a.x + (b.x - a.x) * t, y = a.y + (b.y - a.y) * t, z = a.z + (b.z - a.z) * t;
        // Outside (ta, tb) the rope is a straight chord. The width check keeps a collapsed
        // interval from dividing by zero.
        if (t > ta && t < tb && tb - ta > 1e-6) {
            double u = (t - ta) / (tb - ta);
            // 4·f·u·(1−u) peaks at u = 0.5 with depth exactly f. The sag uses only the horizontal
            // length of the sagging part.
            y -= 4 * fleche(horiz(a, b) * (tb - ta)) * u * (1 - u);
        }
        return new Vec3(x, y, z);
    }

    /** La corde {@code am} (0 = A, sinon B) à la fraction {@code t}. */
    public Vec3 cordeDe(int am, double t) {
        return am == 0 ? corde(point(A1), point(A2), t, bords[0], bords[1])
                       : corde(point(B1), point(B2), t, bords[2], bords[3]);
    }

    /** Milieu de la première rive (noeuds A1 et B1). */
    public Vec3 rive1() { return point(A1).add(point(B1)).scale(0.5); }
    /** Milieu de la seconde rive (noeuds A2 et B2). */
    public Vec3 rive2() { return point(A2).add(point(B2)).scale(0.5); }

    /** Distance horizontale d'une rive à l'autre. */
    public double longueur() { return horiz(rive1(), rive2()); }

    /** Nombre de planches : au moins une. */
    public int nombre() { return Math.max(1, (int) Math.ceil(longueur() - 1e-6)); }

    /** Écart horizontal entre les cordes A et B sur la première rive. */
    public double ecart() { return horiz(point(A1), point(B1)); }

    /** La corde du noeud est-elle coupée ? */
    public boolean coupe(int indice) { return (masque & (1 << indice)) != 0; }

    /** Nombre de noeuds coupés dans le masque. */
    public static int bits(int m) { return Integer.bitCount(m & 0xF); }

    /** Le pont se tient-il encore assez pour y poser le pied ? */
    public static boolean praticable(int m) { return bits(m) <= 1; }

    /** Le pont est-il effondré ? Trois noeuds coupés ou plus, ou deux en diagonale. */
    public static boolean effondre(int m) {
        m &= 0xF;
        // 0b1001 is A1 with B2 and 0b0110 is A2 with B1, the two diagonal pairs.
        return bits(m) >= 3 || m == 0b1001 || m == 0b0110;
    }

    /** Nom de l'état du pont pour le masque {@code m}. */
    public static String etat(int m) {
        m &= 0xF;
        if (m == 0) return "intact";
        // The collapse test must come first, because the diagonal pairs also have two bits. The
        // two-bit masks left are a whole rope (0011, 1100) or a whole bank (0101, 1010).
        if (effondre(m)) return "effondre";
        if (bits(m) == 1) return "coin";
        return (m == 0b0011 || m == 0b1100) ? "chavire" : "pendu";
    }

    // === Géométrie du tablier ===

    /**
     * Points des deux bords du tablier pour le masque {@code m} : {@code {pa, pb}},
     * chacun de taille {@link #nombre()} + 1, le long des cordes A et B.
     *
     * @return null si le pont est effondré
     */
    public Vec3[][] stations(int m) {
        m &= 0xF;
        // Callers other than stations(0) must handle null.
        if (effondre(m)) return null;
        int n = nombre();
        Vec3 a1 = point(A1), a2 = point(A2), b1 = point(B1), b2 = point(B2);
        Vec3[] pa = new Vec3[n + 1], pb = new Vec3[n + 1];
        // The floor of 0.5 keeps drops and hanging offsets visible even when A1 and B1 coincide.
        double arc = Math.max(0.5, ecart());
        Vec3 axe = rive2().subtract(rive1());
        Vec3 dmur = new Vec3(axe.x, 0, axe.z).normalize();    // l'axe du pont, rive à rive
        for (int j = 0; j <= n; j++) {
            double t = j / (double) n;
            pa[j] = corde(a1, a2, t, bords[0], bords[1]);
            pb[j] = corde(b1, b2, t, bords[2], bords[3]);
        }
        if (bits(m) == 1) {                     // un seul noeud coupé : son bord tombe
            // With exactly one bit set, this index is the cut node's index.
            int w = Integer.numberOfTrailingZeros(m);
            // With an arc of 2 the drop is 2.9. At the midpoint the weight is 0.25, so the edge
            // falls 0.725 and moves 6.25% of the way toward the other edge.
            double chute = 1.2 * arc + 0.5;
            for (int j = 0; j <= n; j++) {
                double t = j / (double) n;
                double fleche = (w == 1 || w == 3) ? t * t : (1 - t) * (1 - t); // chute la plus forte côté noeud coupé
                if (w == 0 || w == 1) {         // corde A : elle tombe et se rapproche de B
                    pa[j] = pa[j].add(0, -chute * fleche, 0);
                    // multiply(1, 0, 1) keeps the pull horizontal so it does not cancel the drop.
                    pa[j] = pa[j].add(pb[j].subtract(pa[j]).multiply(1, 0, 1).scale(0.25 * fleche));
                } else {                        // corde B : elle tombe et se rapproche de A
                    pb[j] = pb[j].add(0, -chute * fleche, 0);
                    // multiply(1, 0, 1) keeps the pull horizontal so it does not cancel the drop.
                    pb[j] = pb[j].add(pa[j].subtract(pb[j]).multiply(1, 0, 1).scale(0.25 * fleche));
                }
            }
        }
        // Les deux noeuds d'une même rive coupés : le tablier pend le long de l'autre rive.
        if (m == 0b1010 || m == 0b0101) {
            // 0b1010 cuts A2 and B2, so both edges hang from the first bank. 0b0101 cuts A1 and
            // B1, so they hang from the second.
            boolean cote = m == 0b1010;         // la première rive tient
            Vec3 ia = cote ? a1 : a2, ib = cote ? b1 : b2;
            // dmur points from the first bank to the second. The hanging deck is pushed 0.3 out
            // from whichever bank holds, toward the gap.
            Vec3 out = cote ? dmur : dmur.reverse();
            // The hanging length is the span plus half the height difference: a span of 10 with a
            // 2-block rise hangs 11 below the node at the free end.
            double recu = horiz(a1, a2) + Math.abs(a2.y - a1.y) * 0.5;
            double recb = horiz(b1, b2) + Math.abs(b2.y - b1.y) * 0.5;
            for (int j = 0; j <= n; j++) {
                // When the second bank holds, t is reversed so the station at that bank sits at
                // the node with t = 0.
                double t = cote ? j / (double) n : 1 - j / (double) n, d = t * recu;
                pa[j] = ia.add(out.scale(0.3)).add(0, -d, 0);
                double db = t * recb;
                pb[j] = ib.add(out.scale(0.3)).add(0, -db, 0);
            }
        } else if (m == 0b0011) {               // corde A coupée : elle pend sous la corde B
            // Only the cut rope moves. B keeps its sagged curve, and A hangs arc below it.
            for (int j = 0; j <= n; j++) pa[j] = pb[j].add(0, -arc, 0);
        } else if (m == 0b1100) {               // corde B coupée : elle pend sous la corde A
            for (int j = 0; j <= n; j++) pb[j] = pa[j].add(0, -arc, 0);
        }
        return new Vec3[][]{pa, pb};
    }

    /** Extrémités d'une traverse de planche de {@code pa} à {@code pb}, prolongées d'un demi-bloc de chaque côté. */
    public static Vec3[] coins(Vec3 pa, Vec3 pb) {
        Vec3 l = pb.subtract(pa);
        double n = l.length();
        // A zero-length traverse falls back to the x axis instead of dividing by zero into NaN.
        Vec3 u = n < 1e-6 ? new Vec3(1, 0, 0) : l.scale(1 / n);
        // Each end reaches half a block past its rope.
        return new Vec3[]{pa.subtract(u.scale(DEBORD)), pb.add(u.scale(DEBORD))};
    }

    // === Les hauteurs de surface ===

    /**
     * Hauteur de la surface des planches au masque {@code m}, une seule par
     * colonne de blocs couverte.
     *
     * @return positions de bloc vers la hauteur de surface ; vide si le pont n'est pas praticable
     */
    public Map<BlockPos, Double> hauteurs(int m) {
        Map<BlockPos, Double> h = new HashMap<>();
        // The map is empty from two cut nodes upward, so a hanging or capsized deck has no
        // surface.
        if (!paire || !praticable(m) || planches.isEmpty()) return h;
        Vec3[][] st = stations(m);
        if (st == null) return h;
        // Placed planks beyond nombre() are ignored, and j + 1 stays within the n + 1 stations.
        int n = Math.min(planches.size(), nombre());
        for (int j = 0; j < n; j++) {
            Vec3[] q = coins(st[0][j], st[1][j]);
            Vec3[] c1 = coins(st[0][j + 1], st[1][j + 1]);
            // quad A0 B0 B1 A1
            q = new Vec3[]{q[0], q[1], c1[1], c1[0]};
            int x0 = (int) Math.floor(Math.min(Math.min(q[0].x, q[1].x), Math.min(q[2].x, q[3].x)));
            int x1 = (int) Math.floor(Math.max(Math.max(q[0].x, q[1].x), Math.max(q[2].x, q[3].x)));
            int z0 = (int) Math.floor(Math.min(Math.min(q[0].z, q[1].z), Math.min(q[2].z, q[3].z)));
            int z1 = (int) Math.floor(Math.max(Math.max(q[0].z, q[1].z), Math.max(q[2].z, q[3].z)));
            for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
                double cx = x + 0.5, cz = z + 0.5;
                // hauteur du quad au centre de la colonne, en deux triangles
                Double y = tri(q[0], q[1], q[2], cx, cz);
                // A point on the shared diagonal is answered by the first triangle.
                if (y == null) y = tri(q[0], q[2], q[3], cx, cz);
                if (y == null) continue;
                // A surface exactly at 65.0 maps to block 64, the one it rests on, not block 65.
                int by = (int) Math.floor(y - 1.0 / 32.0); // le bloc juste sous la surface
                BlockPos p = new BlockPos(x, by, z);
                // Une seule hauteur par colonne : la plus haute l'emporte.
                BlockPos dejaLa = null;
                // The keys include y, so a column is found by scanning rather than by lookup.
                for (BlockPos e : h.keySet()) if (e.getX() == x && e.getZ() == z) { dejaLa = e; break; }
                if (dejaLa != null) {
                    // On a tie the earlier height stays.
                    if (h.get(dejaLa) >= y) continue;
                    h.remove(dejaLa);
                }
                h.put(p, y);
            }
        }
        return h;
    }

    /** Hauteur en ({@code x}, {@code z}) du triangle abc par coordonnées barycentriques, ou null hors du triangle. */
    static Double tri(Vec3 a, Vec3 b, Vec3 c, double x, double z) {
        double d = (b.z - c.z) * (a.x - c.x) + (c.x - b.x) * (a.z - c.z);
        // A triangle that is degenerate seen from above, meaning vertical or flattened, gives no
        // height.
        if (Math.abs(d) < 1e-9) return null;
        double l1 = ((b.z - c.z) * (x - c.x) + (c.x - b.x) * (z - c.z)) / d;
        double l2 = ((c.z - a.z) * (x - c.x) + (a.x - c.x) * (z - c.z)) / d;
        double l3 = 1 - l1 - l2;
        // The tolerance counts points lying on an edge as inside.
        if (l1 < -1e-6 || l2 < -1e-6 || l3 < -1e-6) return null;
        return l1 * a.y + l2 * b.y + l3 * c.y;
    }

    /** Centre de la planche {@code j}, pont intact. */
    public Vec3 centrePlanche(int j) {
        // stations(0) is never null. j must lie between 0 and nombre() − 1. The centre is the mean
        // of the four corners.
        Vec3[][] st = stations(0);
        Vec3 a = st[0][j].add(st[0][j + 1]), b = st[1][j].add(st[1][j + 1]);
        return a.add(b).scale(0.25);
    }

    // === Transport ===

    /** @param avecPlaques écrire aussi les plaques */
    public CompoundTag ecrire(boolean avecPlaques) {
        CompoundTag t = new CompoundTag();
        t.putInt("id", id);
        // Unplaced nodes are omitted, and lire leaves them null.
        for (int i = 0; i < 4; i++) if (noeud[i] != null) {
            t.putLong("n" + i, noeud[i].asLong());
            // A null support is written as 0, which reads back as DOWN. point() gives DOWN the
            // same zero offset as null.
            t.putInt("d" + i, appui[i] == null ? 0 : appui[i].get3DDataValue());
        }
        t.putInt("calA", calA);
        t.putInt("calB", calB);
        t.putBoolean("paire", paire);
        t.putInt("masque", masque);
        t.putInt("masquePrec", masquePrec);
        t.putLong("tChange", tChange);
        ListTag l = new ListTag();
        for (ResourceLocation r : planches) l.add(StringTag.valueOf(r.toString()));
        t.put("planches", l);
        t.putBoolean("payeA", payeA);
        t.put("bords", new ListTag());
        ListTag bl = (ListTag) t.get("bords");
        for (double b : bords) bl.add(DoubleTag.valueOf(b));
        t.putBoolean("payeB", payeB);
        // One byte per flag, 1 for true.
        byte[] b = new byte[payees.size()];
        for (int i = 0; i < b.length; i++) b[i] = (byte) (payees.get(i) ? 1 : 0);
        t.putByteArray("payees", b);
        // Without plates, lire finds no "plaques" array and reads an empty list.
        if (avecPlaques) {
            long[] p = new long[plaques.size()];
            for (int i = 0; i < p.length; i++) p[i] = plaques.get(i).asLong();
            t.putLongArray("plaques", p);
        }
        return t;
    }

    public static Pont lire(CompoundTag t) {
        Pont p = new Pont();
        p.id = t.getInt("id");
        for (int i = 0; i < 4; i++) if (t.contains("n" + i)) {
            p.noeud[i] = BlockPos.of(t.getLong("n" + i));
            p.appui[i] = Direction.from3DDataValue(t.getInt("d" + i));
        }
        p.calA = t.getInt("calA");
        p.calB = t.getInt("calB");
        p.paire = t.getBoolean("paire");
        p.masque = t.getInt("masque");
        p.masquePrec = t.getInt("masquePrec");
        p.tChange = t.getLong("tChange");
        // 8 is the NBT string tag type. Ids that fail to parse are dropped, so planches can come
        // back shorter than written.
        for (Tag x : t.getList("planches", 8)) {
            ResourceLocation r = ResourceLocation.tryParse(x.getAsString());
            if (r != null) p.planches.add(r);
        }
        // The contains check is needed because a missing key would read as false.
        p.payeA = !t.contains("payeA") || t.getBoolean("payeA"); // absent : vrai
        // 6 is the NBT double tag type.
        ListTag bl = t.getList("bords", 6);
        // Missing entries keep the defaults 0, 1, 0, 1.
        for (int i = 0; i < 4 && i < bl.size(); i++) p.bords[i] = bl.getDouble(i);
        p.payeB = !t.contains("payeB") || t.getBoolean("payeB"); // absent : vrai
        for (byte x : t.getByteArray("payees")) p.payees.add(x != 0);
        while (p.payees.size() < p.planches.size()) p.payees.add(true); // absent : vrai
        for (long x : t.getLongArray("plaques")) p.plaques.add(BlockPos.of(x));
        return p;
    }
}
