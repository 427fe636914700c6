package com.fentetia.hole.faune.s13.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.Vec3;

/** Pavés texturés façon voxels : chaque face reçoit une étendue UV en texels entiers
    proportionnelle à sa taille (16 texels par unité), prise dans une zone de l'atlas
    et décalée selon un index (du, dv). */
public final class Voxels {

    /** texels par unité de longueur */
    public static final double PX = 16.0;

    private final VertexConsumer vc;
    private final PoseStack.Pose pose;
    private final int tw, th;
    private final boolean deuxFaces;

    public Voxels(VertexConsumer vc, PoseStack.Pose pose, int tw, int th, boolean deuxFaces) {
        this.vc = vc; this.pose = pose; this.tw = tw; this.th = th; this.deuxFaces = deuxFaces;
    }

    /** un pavé centré en {@code c}, aligné sur le repère (avant, haut), de côtés lx, ly, lz */
    public void pave(Vec3 c, Vec3 avant, Vec3 haut,
                     double lx, double ly, double lz,
                     float[] zone, Formes.Teinte t, int du, int dv) {
        // A near-zero forward vector cannot be normalized, so +X replaces it.
        Vec3 ax = avant.lengthSqr() < 1.0E-12 ? new Vec3(1, 0, 0) : avant.normalize();
        Vec3 ay = Formes.perp(ax, haut);
        // az completes the frame so the six faces close into a box.
        Vec3 az = ax.cross(ay).normalize();
        Vec3 dx = ax.scale(lx * 0.5), dy = ay.scale(ly * 0.5), dz = az.scale(lz * 0.5);
        // six faces, chacune avec son propre décalage UV
        face(c.add(dx), dy, dz, ax, ly, lz, zone, t, du, dv);
        face(c.subtract(dx), dz, dy, ax.reverse(), lz, ly, zone, t, du + 3, dv);
        face(c.add(dy), dz, dx, ay, lz, lx, zone, t, du, dv + 2);
        face(c.subtract(dy), dx, dz, ay.reverse(), lx, lz, zone, t, du + 5, dv + 1);
        face(c.add(dz), dx, dy, az, lx, ly, zone, t, du + 1, dv + 4);
        face(c.subtract(dz), dy, dx, az.reverse(), ly, lx, zone, t, du + 2, dv + 3);
    }

    public void pave(Vec3 c, Vec3 avant, Vec3 haut, double lx, double ly, double lz,
                     float[] zone, Formes.Teinte t) {
        pave(c, avant, haut, lx, ly, lz, zone, t, 0, 0);
    }

    public void cube(Vec3 c, double l, float[] zone, Formes.Teinte t) {
        pave(c, new Vec3(1, 0, 0), new Vec3(0, 1, 0), l, l, l, zone, t);
    }

    /** un pavé de largeur w et épaisseur ep de a à b, prolongé de surlong à chaque bout */
    public void seg(Vec3 a, Vec3 b, double w, double ep, Vec3 haut,
                    float[] zone, Formes.Teinte t, double surlong) {
        Vec3 ax = b.subtract(a);
        double L = ax.length();
        // A zero-length segment has no direction and is skipped.
        if (L < 1.0E-6) return;
        // The & 7 masks keep both shifts in 0..7, negatives included. For example, a.x = 1 and a.z
        // = 2 give 13 & 7 = 5.
        pave(a.add(b).scale(0.5), ax, haut, L + 2 * surlong, ep, w, zone, t,
             (int) (a.x * 7 + a.z * 3) & 7, (int) (a.y * 5) & 7);
    }

    public void seg(Vec3 a, Vec3 b, double w, Vec3 haut, float[] zone, Formes.Teinte t) {
        // The section is square and is lengthened by 35% of the width at each end.
        seg(a, b, w, w, haut, zone, t, w * 0.35);
    }

    /** chaîne de segments avec largeur et alpha PAR SEGMENT ; un alpha nul n'émet rien */
    public void chaine(Vec3[] p, double[] w, Vec3 haut, float[] zone, Formes.Teinte t,
                       float[] alpha) {
        // This draws p.length - 1 segments, so w, and alpha if given, need at least that many
        // entries. Fewer than two points draw nothing.
        for (int i = 0; i < p.length - 1; i++) {
            // Alpha is truncated to int, so small factors can reach 0 and skip the segment.
            Formes.Teinte ti = alpha == null ? t : t.alpha((int) (t.a() * alpha[i]));
            if (ti.a() <= 0) continue;
            seg(p[i], p[i + 1], w[i], w[i], haut, zone, ti, w[i] * 0.35);
        }
    }

    /** une face de centre c et de demi-axes uAxe, vAxe ; le dos est aussi émis si deuxFaces */
    private void face(Vec3 c, Vec3 uAxe, Vec3 vAxe, Vec3 n,
                      double su, double sv, float[] zone, Formes.Teinte t, int du, int dv) {
        // zone holds u0, v0, u1, v1 as fractions of the texture. zw and zh are its size in texels,
        // so 0.25 of 64 gives 16.
        double zw = (zone[2] - zone[0]) * tw, zh = (zone[3] - zone[1]) * th;
        // étendue UV en texels entiers (≥1), bornée par la zone, puis décalée dans la zone
        // selon du/dv
        double pu = Math.max(1.0, Math.min(zw, Math.round(su * PX)));
        double pv = Math.max(1.0, Math.min(zh, Math.round(sv * PX)));
        // ru and rv count the window's possible start positions and stay at least 1, so floorMod
        // never divides by zero. With zw 16 and pu 2, ru is 15.
        int ru = Math.max(1, (int) (zw - pu) + 1), rv = Math.max(1, (int) (zh - pv) + 1);
        // floorMod keeps the offset in 0..ru-1 for any du. du 0 starts the window at the middle
        // position.
        double ou = Math.floorMod(ru / 2 + du, ru);
        double ov = Math.floorMod(rv / 2 + dv, rv);
        float u0 = (float) (zone[0] + ou / tw), u1 = (float) (zone[0] + (ou + pu) / tw);
        float v0 = (float) (zone[1] + ov / th), v1 = (float) (zone[1] + (ov + pv) / th);
        Vec3 c1 = c.subtract(uAxe).subtract(vAxe), c2 = c.add(uAxe).subtract(vAxe),
             c3 = c.add(uAxe).add(vAxe), c4 = c.subtract(uAxe).add(vAxe);
        // Corners run -u-v, +u-v, +u+v, -u+v, and the -v edge takes v1.
        Formes.v(vc, pose, c1, u0, v1, n, t, t.a());
        Formes.v(vc, pose, c2, u1, v1, n, t, t.a());
        Formes.v(vc, pose, c3, u1, v0, n, t, t.a());
        Formes.v(vc, pose, c4, u0, v0, n, t, t.a());
        if (deuxFaces) {
            // The reversed order flips the winding for the back side, while the normal stays n.
            Formes.v(vc, pose, c4, u0, v0, n, t, t.a());
            Formes.v(vc, pose, c3, u1, v0, n, t, t.a());
            Formes.v(vc, pose, c2, u1, v1, n, t, t.a());
            Formes.v(vc, pose, c1, u0, v1, n, t, t.a());
        }
    }

}
