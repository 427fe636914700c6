package com.fentetia.hole.faune.s13.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.Vec3;

/**
 * Primitives géométriques procédurales émises en quads : {@link #ovoide}, {@link #boule},
 * le {@link #tube} et la {@link #chaine} de tubes, le {@link #lisser lissage} d'une chaîne
 * de points et celui d'un {@link #profil}.
 */
public final class Formes {

    private Formes() {}

    /** Couleur, alpha, lumière et overlay communs aux sommets d'une forme. */
    public record Teinte(int r, int g, int b, int a, int lumiere, int ov) {
        /** Mêmes couleurs multipliées par {@code f} (plafonnées à 255) ; l'alpha ne change pas. */
        public Teinte fois(float f) {
            return new Teinte(Math.min(255, (int) (r * f)), Math.min(255, (int) (g * f)),
                    Math.min(255, (int) (b * f)), a, lumiere, ov);
        }

        /** Même teinte à l'alpha {@code na}, borné à 0-255. */
        public Teinte alpha(int na) { return new Teinte(r, g, b, Math.max(0, Math.min(255, na)), lumiere, ov); }
    }

    /** Une perpendiculaire à {@code u} la plus proche de {@code cote} (ou d'un axe fixe si {@code cote} est colinéaire). */
    static Vec3 perp(Vec3 u, Vec3 cote) {
        // Removes from cote its component along u, which is exact only when u is unit length.
        // Every caller here passes a normalized vector.
        Vec3 s = cote.subtract(u.scale(cote.dot(u)));
        // Falls back to crossing with Y, or with X when u is nearly vertical (|y| ≥ 0.9), so the
        // cross product never collapses toward zero.
        if (s.lengthSqr() < 1.0e-6) s = Math.abs(u.y) < 0.9 ? u.cross(new Vec3(0, 1, 0)) : u.cross(new Vec3(1, 0, 0));
        return s.normalize();
    }

    /**
     * Un tube suivant une chaîne de points, d'anneaux de {@code n} segments alignés sur la
     * tangente des points.
     *
     * @param r     le rayon PAR POINT
     * @param a     l'alpha PAR POINT, facteur de {@code c.a} (null : {@code c.a} partout)
     * @param uv    {@code {u0, v0, u1, v1}} — u s'enroule autour, v le long du tube
     * @param bouts faut-il fermer les extrémités
     */
    public static void chaine(VertexConsumer vc, PoseStack.Pose pose, Vec3[] pts, double[] r,
            float[] a, Vec3 cote, float[] uv, Teinte c, int n, boolean bouts) {
        int m = pts.length;
        // Fewer than two points draw nothing.
        if (m < 2) return;
        Vec3[] tg = new Vec3[m];
        for (int i = 0; i < m; i++) {
            // Central difference between neighbours. At the ends it becomes one-sided.
            Vec3 d = pts[Math.min(m - 1, i + 1)].subtract(pts[Math.max(0, i - 1)]);
            // Coincident neighbours reuse the previous tangent, or +Y at the first point.
            tg[i] = d.lengthSqr() < 1.0e-12 ? (i > 0 ? tg[i - 1] : new Vec3(0, 1, 0)) : d.normalize();
        }
        Vec3[][] ring = new Vec3[m][n];
        Vec3[][] nor = new Vec3[m][n];
        Vec3 s = perp(tg[0], cote);
        for (int i = 0; i < m; i++) {
            // Deriving each frame from the previous one keeps consecutive rings from twisting
            // against each other.
            s = perp(tg[i], s);                                         // le cadre se PROPAGE
            Vec3 w = tg[i].cross(s).normalize();
            double dr = r[Math.min(m - 1, i + 1)] - r[Math.max(0, i - 1)];   // la pente du profil
            double dl = pts[Math.min(m - 1, i + 1)].distanceTo(pts[Math.max(0, i - 1)]);
            // The normal tilts toward the thinning direction. For example, a radius going from 0.3
            // to 0.1 over 1 block gives pente 0.2, so the normal is rad + 0.2·tg.
            double pente = dl > 1.0e-6 ? -dr / dl : 0.0;
            for (int k = 0; k < n; k++) {
                double th = 2 * Math.PI * k / n;
                Vec3 rad = s.scale(Math.cos(th)).add(w.scale(Math.sin(th)));
                ring[i][k] = pts[i].add(rad.scale(r[i]));
                nor[i][k] = rad.add(tg[i].scale(pente)).normalize();            // normale inclinée selon la pente
            }
        }
        float u0 = uv[0], u1 = uv[2], v0 = uv[1], v1 = uv[3];
        for (int i = 0; i < m - 1; i++) {
            // Alpha products are truncated to int. A segment is skipped only when both of its
            // rings are at or below zero.
            int al0 = a == null ? c.a : (int) (c.a * a[i]);
            int al1 = a == null ? c.a : (int) (c.a * a[i + 1]);
            if (al0 <= 0 && al1 <= 0) continue;                               // tronçon invisible
            // v is spread evenly by point index, not by arc length.
            float va = v0 + (v1 - v0) * i / (m - 1), vb = v0 + (v1 - v0) * (i + 1) / (m - 1);
            for (int k = 0; k < n; k++) {
                int k2 = (k + 1) % n;
                // The ring has n distinct vertices, and k2 wraps to 0. The last quad still ends at
                // u1, so the seam carries u0 on one side and u1 on the other.
                float ua = u0 + (u1 - u0) * k / n, ub = u0 + (u1 - u0) * (k + 1) / n;
                v(vc, pose, ring[i][k], ua, va, nor[i][k], c, al0);
                v(vc, pose, ring[i][k2], ub, va, nor[i][k2], c, al0);
                v(vc, pose, ring[i + 1][k2], ub, vb, nor[i + 1][k2], c, al1);
                v(vc, pose, ring[i + 1][k], ua, vb, nor[i + 1][k], c, al1);
            }
        }
        if (bouts) {
            // The start cap faces backward and is wound the other way, so both caps face outward.
            capuchon(vc, pose, pts[0], ring[0], tg[0].reverse(), uv, c,
                    a == null ? c.a : (int) (c.a * a[0]), true);
            capuchon(vc, pose, pts[m - 1], ring[m - 1], tg[m - 1], uv, c,
                    a == null ? c.a : (int) (c.a * a[m - 1]), false);
        }
    }

    /** Le bouchon d'une extrémité — un éventail de quads dégénérés entre le centre et l'anneau. */
    static void capuchon(VertexConsumer vc, PoseStack.Pose pose, Vec3 centre, Vec3[] ring,
            Vec3 nrm, float[] uv, Teinte c, int al, boolean inverse) {
        if (al <= 0) return;
        int n = ring.length;
        // The centre takes the middle of the uv rectangle, and the rim takes its top corners.
        float um = (uv[0] + uv[2]) * 0.5f, vm = (uv[1] + uv[3]) * 0.5f;
        for (int k = 0; k < n; k++) {
            Vec3 p = ring[inverse ? (k + 1) % n : k];
            Vec3 q = ring[inverse ? k : (k + 1) % n];
            v(vc, pose, centre, um, vm, nrm, c, al);
            v(vc, pose, p, uv[0], uv[1], nrm, c, al);
            v(vc, pose, q, uv[2], uv[1], nrm, c, al);
            // Repeating q makes each quad a triangle, so the fan fits a quad vertex stream.
            v(vc, pose, q, uv[2], uv[1], nrm, c, al);
        }
    }

    /** Un tube — la chaîne à deux points, bouts fermés. */
    public static void tube(VertexConsumer vc, PoseStack.Pose pose, Vec3 a, Vec3 b, double ra, double rb,
            Vec3 cote, float[] uv, Teinte c, int n) {
        chaine(vc, pose, new Vec3[]{a, b}, new double[]{ra, rb}, null, cote, uv, c, n, true);
    }

    /**
     * Un ovoïde de trois demi-axes : {@code nLat} tranches de {@code nLon} segments.
     * u s'enroule autour, v va d'un pôle à l'autre.
     */
    public static void ovoide(VertexConsumer vc, PoseStack.Pose pose, Vec3 c, Vec3 ax, Vec3 ay, Vec3 az,
            float[] uv, Teinte t, int nLat, int nLon) {
        // Axis lengths are floored at 1e-6 so the unit axes and normals never divide by zero.
        double lx = Math.max(1.0e-6, ax.length()), ly = Math.max(1.0e-6, ay.length()), lz = Math.max(1.0e-6, az.length());
        Vec3 ex = ax.scale(1 / lx), ey = ay.scale(1 / ly), ez = az.scale(1 / lz);
        // nLon + 1 columns: the last column repeats the first position but carries u = uv[2].
        Vec3[][] p = new Vec3[nLat + 1][nLon + 1];
        Vec3[][] nr = new Vec3[nLat + 1][nLon + 1];
        for (int i = 0; i <= nLat; i++) {
            // i = 0 is the pole opposite ay, which is where v starts.
            double phi = -Math.PI / 2 + Math.PI * i / nLat;
            double cp = Math.cos(phi), sp = Math.sin(phi);
            for (int j = 0; j <= nLon; j++) {
                double th = 2 * Math.PI * j / nLon;
                double x = cp * Math.cos(th), z = cp * Math.sin(th);
                p[i][j] = c.add(ax.scale(x)).add(ay.scale(sp)).add(az.scale(z));
                // Normal as the gradient of the ellipsoid, with each component divided by its axis
                // length. This is exact only for mutually perpendicular axes.
                Vec3 nn = ex.scale(x / lx).add(ey.scale(sp / ly)).add(ez.scale(z / lz));
                nr[i][j] = nn.lengthSqr() < 1.0e-12 ? ey : nn.normalize();
            }
        }
        for (int i = 0; i < nLat; i++) {
            float va = uv[1] + (uv[3] - uv[1]) * i / nLat, vb = uv[1] + (uv[3] - uv[1]) * (i + 1) / nLat;
            for (int j = 0; j < nLon; j++) {
                float ua = uv[0] + (uv[2] - uv[0]) * j / nLon, ub = uv[0] + (uv[2] - uv[0]) * (j + 1) / nLon;
                v(vc, pose, p[i][j], ua, va, nr[i][j], t, t.a);
                v(vc, pose, p[i + 1][j], ua, vb, nr[i + 1][j], t, t.a);
                v(vc, pose, p[i + 1][j + 1], ub, vb, nr[i + 1][j + 1], t, t.a);
                v(vc, pose, p[i][j + 1], ub, va, nr[i][j + 1], t, t.a);
            }
        }
    }

    /** L'ovoïde monté sur un repère : {@code lf} selon {@code f}, {@code lh} selon la
     *  perpendiculaire la plus proche de {@code h}, {@code lc} selon le troisième axe. */
    public static void ovoide(VertexConsumer vc, PoseStack.Pose pose, Vec3 c, Vec3 f, Vec3 h,
            double lf, double lh, double lc, float[] uv, Teinte t, int nLat, int nLon) {
        Vec3 fn = f.normalize();
        // h is projected off f so the three axes are orthonormal, as the normal formula requires.
        Vec3 hn = perp(fn, h);
        Vec3 cn = fn.cross(hn).normalize();
        ovoide(vc, pose, c, fn.scale(lf), hn.scale(lh), cn.scale(lc), uv, t, nLat, nLon);
    }

    /** Une boule parfaite. */
    public static void boule(VertexConsumer vc, PoseStack.Pose pose, Vec3 c, double r, float[] uv,
            Teinte t, int nLat, int nLon) {
        ovoide(vc, pose, c, new Vec3(r, 0, 0), new Vec3(0, r, 0), new Vec3(0, 0, r), uv, t, nLat, nLon);
    }

    /**
     * Le lissage d'une chaîne de points — Catmull-Rom, les extrêmes tenus.
     */
    public static Vec3[] lisser(Vec3[] p, int sub) {
        int m = p.length;
        // Returns the input array itself when it has fewer than three points or when sub ≤ 1.
        if (m < 3 || sub <= 1) return p;
        // (m − 1)·sub + 1 points. For example, m = 4 and sub = 3 give 10. profil builds the same
        // count, so pair the two with the same sub.
        Vec3[] o = new Vec3[(m - 1) * sub + 1];
        int k = 0;
        for (int i = 0; i < m - 1; i++) {
            // The end points stand in for their missing neighbours, so the curve still reaches
            // both ends.
            Vec3 prec = p[Math.max(0, i - 1)], cour = p[i], suiv = p[i + 1], apres = p[Math.min(m - 1, i + 2)];
            for (int s = 0; s < sub; s++) {
                double t = (double) s / sub;
                double t2 = t * t, t3 = t2 * t;
                // At t = 0 the weights are (0, 1, 0, 0), so every original point is kept.
                o[k++] = prec.scale(-0.5 * t3 + t2 - 0.5 * t)
                        .add(cour.scale(1.5 * t3 - 2.5 * t2 + 1))
                        .add(suiv.scale(-1.5 * t3 + 2 * t2 + 0.5 * t))
                        .add(apres.scale(0.5 * t3 - 0.5 * t2));
            }
        }
        // The loop stops before t = 1, so the last point is added here.
        o[k] = p[m - 1];
        return o;
    }

    /** Le profil d'un tube densifié comme {@link #lisser} densifie les points ({@link #chaine}
     *  veut un rayon PAR POINT) — interpolation linéaire. */
    public static double[] profil(double[] r, int sub) {
        int m = r.length;
        // Same early return as lisser, so radii and points keep matching lengths.
        if (m < 3 || sub <= 1) return r;
        double[] o = new double[(m - 1) * sub + 1];
        int k = 0;
        for (int i = 0; i < m - 1; i++)
            for (int s = 0; s < sub; s++)
                o[k++] = r[i] + (r[i + 1] - r[i]) * s / sub;
        o[k] = r[m - 1];
        return o;
    }

    /** Le {@link #profil} en float — pour l'alpha par point de {@link #chaine}. */
    public static float[] profil2(double[] a, int sub) {
        double[] d = profil(a, sub);
        float[] o = new float[d.length];
        for (int i = 0; i < d.length; i++) o[i] = (float) d[i];
        return o;
    }

    /** Un sommet : position, couleur à l'alpha borné, uv, overlay, lumière et normale. */
    static void v(VertexConsumer vc, PoseStack.Pose pose, Vec3 p, float u, float vv, Vec3 n,
            Teinte c, int alpha) {
        // Alpha is clamped here, so callers may pass unclamped products.
        vc.addVertex(pose, (float) p.x, (float) p.y, (float) p.z)
                .setColor(c.r, c.g, c.b,
                        Math.max(0, Math.min(255, alpha))).setUv(u, vv)
                .setOverlay(c.ov).setLight(c.lumiere).setNormal(pose, (float) n.x, (float) n.y, (float) n.z);
    }
}
