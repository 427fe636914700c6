/*
 * Draws the Fulgurophide as a chain of voxel pieces in three passes that share one pose: an opaque
 * cutout pass for vertebrae, skin, ribs, skull, jaws, teeth and eye sockets; an emissive pass for
 * veins, sparks, eyes, mouth glow and lightning; and a translucent pass for the plasma sheath and
 * fins. render first interpolates the body points held in corps between their previous and current
 * positions and adds a swimming wave. It then builds one orthonormal frame per point, and every
 * later piece is placed from that frame. Flicker comes from hash seeded with the tick count, so it
 * changes in steps of whole ticks rather than every frame.
 */
package com.fentetia.hole.faune.s13.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fentetia.hole.faune.s13.CorpsFulgurophide;
import com.fentetia.hole.faune.s13.Fulgurophide;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Rendu du Fulgurophide : squelette en voxels, nervures et arcs émissifs, gaine de plasma translucide. */
public class RenduFulgurophide extends EntityRenderer<Fulgurophide> {
    /**
     * One texture is shared by all three render types, and getTextureLocation returns it.
     */
    static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "textures/entity/hole/fulgurophide.png");
    /**
     * Packed light with block and sky light at maximum, so parts using it ignore the surrounding
     * light.
     */
    static final int PLEINE = 0xF000F0;

    /**
     * UV rectangles on a 4 by 4 grid of quarter-texture cells. For example, uv(1, 2) gives {0.25,
     * 0.5, 0.5, 0.75}.
     */
    static final float[] OS = uv(0, 0), COTE = uv(1, 0), CRANE = uv(2, 0), MACHOIRE = uv(3, 0);
    static final float[] DENT = uv(0, 1), GUEULE = uv(1, 1), OEIL = uv(2, 1), PEAU = uv(3, 1);
    static final float[] PLASMA = uv(0, 2), NERVURE = uv(1, 2), HALO = uv(2, 2), ARC = uv(3, 2);
    static final float[] NAGEOIRE = uv(0, 3), EPINE = uv(1, 3), LANGUE = uv(2, 3), VENTRE = uv(3, 3);
    /**
     * Texture size in pixels, so each grid cell covers 16 by 16 pixels.
     */
    static final int TW = 64, TH = 64;

    /**
     * Number of body points. corps.p and corps.pO are read at indices 0 to N-1.
     */
    static final int N = 16;

    static float[] uv(int col, int row) {
        return new float[]{col * 0.25f, row * 0.25f, col * 0.25f + 0.25f, row * 0.25f + 0.25f};
    }

    public RenduFulgurophide(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 0f;
    }

    @Override
    public ResourceLocation getTextureLocation(Fulgurophide e) {
        return TEXTURE;
    }

    /**
     * Mixes k and s into a long with multiply and xor-shift steps, then scales the low 24 bits to
     * a value between 0 and 1 inclusive. Equal inputs give equal outputs, so passing tic/2 holds a
     * value steady for two ticks.
     */
    static double hash(int k, int s) {
        long x = k * 0x9E3779B97F4A7C15L + s * 0xC2B2AE3D27D4EB4FL;
        x ^= x >>> 29;
        x *= 0xBF58476D1CE4E5B9L;
        x ^= x >>> 32;
        return (x & 0xFFFFFF) / (double) 0xFFFFFF;
    }

    /** rayon du segment i, effilé vers la queue */
    static double rayon(int i) {
        // k runs from 0 at the head to 1 at the tail. rayon(0) = 0.30 × 0.9 = 0.27 and rayon(15) =
        // 0.30 × 0.2 = 0.06.
        double k = i / (double) (N - 1);
        return 0.30 * (1 - 0.8 * Math.pow(k, 1.15)) * (i == 0 ? 0.9 : 1.0);
    }

    /** éclair brisé de a à b en k tronçons, cœur et halo */
    static void eclair(Voxels vl, Vec3 a, Vec3 b, int k, long graine,
                       Formes.Teinte cœur, Formes.Teinte halo, double ampl) {
        // u and w are two directions crossing the bolt. Each inner joint is moved along them by
        // (hash − 0.5) × ampl, so at most ampl/2 either way, and the last joint is set exactly to
        // b. The seed is cast to int, so only its low 32 bits matter, and the i+50 offset keeps
        // the w stream apart from the u stream while k stays under 50.
        Vec3 d = b.subtract(a);
        Vec3 u = Formes.perp(d, new Vec3(0, 1, 0));
        Vec3 w = d.normalize().cross(u).normalize();
        Vec3 prev = a;
        for (int i = 1; i <= k; i++) {
            double t = i / (double) k;
            Vec3 p = i == k ? b :
                    a.add(d.scale(t)).add(u.scale((hash((int) graine, i) - 0.5) * ampl))
                            .add(w.scale((hash((int) graine, i + 50) - 0.5) * ampl));
            // Each link gets a thin core and then a wider halo over the same points.
            vl.seg(prev, p, 0.05, 0.05, u, ARC, cœur, 0.02);
            vl.seg(prev, p, 0.14, 0.14, u, HALO, halo, 0.03);
            prev = p;
        }
    }

    @Override
    public void render(Fulgurophide e, float yaw, float pt, PoseStack ps,
                       MultiBufferSource buf, int lumiere) {
        super.render(e, yaw, pt, ps, buf, lumiere);
        CorpsFulgurophide corps = e.corps;
        // Nothing is drawn until the body chain has been filled; only index 0 is checked.
        if (corps.p[0] == null || corps.pO[0] == null) return;
        PoseStack.Pose pose = ps.last();

        // Every point is made relative to the interpolated entity position, because the pose is
        // already placed at the entity.
        Vec3 o = e.getPosition(pt);
        float t = e.tickCount + pt;
        // The death factor rises by 0.05 per tick and stops at 1. For example, deathTime 10 with
        // pt 0 gives 0.5.
        double mort = e.deathTime > 0 ? Math.min(1, (e.deathTime + pt) * 0.05) : 0;
        boolean sec = e.sec();
        byte etat = e.etat();
        float gueule = Mth.lerp(pt, e.gueuleO, e.gueule);
        float lueur = Mth.lerp(pt, e.lueurO, e.lueur);
        // The overlay picks the red hurt tint while the entity is hurt or dying.
        int ov = net.minecraft.client.renderer.texture.OverlayTexture.pack(
                net.minecraft.client.renderer.texture.OverlayTexture.u(0),
                net.minecraft.client.renderer.texture.OverlayTexture.v(e.hurtTime > 0 || e.deathTime > 0));
        Vec3 up = new Vec3(0, 1, 0);

        // --- positions interpolées puis ondulation de nage ---
        Vec3[] q = new Vec3[N];
        // Speed reaches its cap of 1 at 0.25 blocks per tick. State 5 cuts the wave to 30%, a
        // still body swims at half amplitude, and dying fades the wave to zero.
        double vitesse = Math.min(1.0, e.getDeltaMovement().length() * 4.0);
        double nage = (etat == 5 ? 0.3 : 1.0) * (0.5 + 0.5 * vitesse) * (1 - mort);
        for (int i = 0; i < N; i++)
            q[i] = corps.pO[i].lerp(corps.p[i], pt).subtract(o);
        Vec3 tete0 = q[0];
        for (int i = 1; i < N; i++) {
            // q[i-1] has already been moved for i ≥ 2, so each link follows the shifted point
            // before it.
            Vec3 d = q[i - 1].subtract(q[i]);
            Vec3 g = new Vec3(-d.z, 0, d.x);
            // g is the horizontal side direction of the link. It falls back to X when the link is
            // vertical, where g would be zero.
            g = g.lengthSqr() < 1e-8 ? new Vec3(1, 0, 0) : g.normalize();
            double s = i / (double) (N - 1);
            // Amplitude grows from 0 at the head to 0.16 at the tail. The phase drops by 0.75 per
            // point, so the crests travel toward the tail as t rises.
            double a = 0.16 * s * nage * Math.sin(t * 0.32 - i * 0.75);
            q[i] = q[i].add(g.scale(a)).add(0, 0.05 * s * nage * Math.sin(t * 0.21 - i * 0.5) - mort * 0.4 * s, 0);
        }
        // The head gets no wave and only sinks by up to 0.3 while dying, while the tail sinks by
        // up to 0.4.
        q[0] = tete0.add(0, -mort * 0.3, 0);

        // --- repères orthonormés ---
        Vec3[] dir = new Vec3[N], hautS = new Vec3[N], cote = new Vec3[N];
        for (int i = 0; i < N; i++) {
            // dir points toward the head. Point 0 has no point before it, so it uses the direction
            // from point 1 to point 0.
            Vec3 d = i == 0 ? q[0].subtract(q[1]) : q[i - 1].subtract(q[i]);
            dir[i] = d.lengthSqr() < 1e-10 ? new Vec3(0, 0, 1) : d.normalize();
            hautS[i] = Formes.perp(dir[i], up);
            // cote is the cross product of dir and hautS. All pieces are placed by these three
            // vectors.
            cote[i] = dir[i].cross(hautS[i]).normalize();
        }

        // The cutout pass does not cull back faces, so both sides of each piece show.
        VertexConsumer vc = buf.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        Voxels vx = new Voxels(vc, pose, TW, TH, false);
        Formes.Teinte blanc = new Formes.Teinte(255, 255, 255, 255, lumiere, ov);
        Formes.Teinte sombre = blanc.fois(0.75f);
        // Unless sec, the block-light half is raised to at least 160 and the sky half is kept. For
        // example, 0x00F00020 becomes 0x00F000A0, so the bones glow faintly in the dark.
        int lumOs = sec ? lumiere : (Math.max(lumiere & 0xFFFF, 160) | (lumiere & 0xFFFF0000));
        Formes.Teinte os = new Formes.Teinte(230, 226, 255, 255, lumOs, ov);

        // --- tronc : vertèbres, peau, épines dorsales, côtes ---
        for (int i = 1; i < N; i++) {
            Vec3 a = q[i - 1], b = q[i];
            Vec3 m = a.add(b).scale(0.5);
            double r = rayon(i);
            Vec3 d = dir[i], hs = hautS[i], cs = cote[i];
            vx.pave(m, d, hs, 0.26039999999999996, r * 0.62, r * 0.66, OS, (i % 2 == 0 ? os : os.fois(0.85f)), i, 0);
            vx.seg(a, b, r * 0.40, r * 0.40, hs, PEAU, sombre, 0.02);
            // épine dorsale
            vx.pave(m.add(hs.scale(r * 0.55)).subtract(d.scale(0.04)),
                    hs.subtract(d.scale(0.5)), d, r * 0.50, 0.05, 0.05, EPINE, os, i, 3);
            // côtes (milieu du corps)
            if (i >= 2 && i < N - 3) {
                for (int s = -1; s <= 1; s += 2) {
                    Vec3 r0 = m.add(cs.scale(s * r * 0.3));
                    Vec3 r1 = m.add(cs.scale(s * r * 0.95)).subtract(hs.scale(r * 0.2)).subtract(d.scale(0.05));
                    Vec3 r2 = m.add(cs.scale(s * r * 0.6)).subtract(hs.scale(r * 0.9)).subtract(d.scale(0.10));
                    vx.seg(r0, r1, 0.05, 0.05, hs, COTE, os.fois(0.9f), 0.012);
                    vx.seg(r1, r2, 0.045, 0.045, hs, COTE, os.fois(0.8f), 0.010);
                }
            }
        }

        // --- tête : crâne, cornes, museau, mâchoire inférieure + dents ---
        Vec3 fh = dir[0], hd = hautS[0], gt = cote[0];
        Vec3 H = q[0].add(fh.scale(0.08));
        // crâne
        vx.pave(H, fh, hd, 0.54, 0.27, 0.38, CRANE, os, 1, 1);
        vx.pave(H.add(hd.scale(0.13)).subtract(fh.scale(0.06)), fh, hd, 0.34, 0.05, 0.26, CRANE, os.fois(1.1f), 2, 4);
        // arcades latérales et cornes
        for (int s = -1; s <= 1; s += 2) {
            vx.pave(H.add(fh.scale(0.05)).add(gt.scale(s * 0.17)).add(hd.scale(0.10)),
                    fh, hd, 0.20, 0.08, 0.08, MACHOIRE, os, s, 0);
            Vec3 k0 = H.subtract(fh.scale(0.20)).add(gt.scale(s * 0.14)).add(hd.scale(0.10));
            Vec3 k1 = k0.subtract(fh.scale(0.22)).add(gt.scale(s * 0.08)).add(hd.scale(0.12));
            vx.seg(k0, k1, 0.06, 0.06, hd, EPINE, os, 0.015);
            vx.seg(k1, k1.subtract(fh.scale(0.14)).add(hd.scale(0.03)), 0.035, 0.035, hd, EPINE, os.fois(1.1f), 0.010);
        }
        // mâchoire supérieure
        Vec3 mus = H.add(fh.scale(0.40)).add(hd.scale(-0.03));
        vx.pave(mus, fh, hd, 0.36, 0.17, 0.28, CRANE, os, 3, 2);
        vx.pave(mus.add(fh.scale(0.20)).add(hd.scale(-0.01)), fh, hd, 0.10, 0.12, 0.18, CRANE, os.fois(1.05f), 4, 5);
        // mâchoire inférieure, ouverte selon la gueule, la morsure et la mort
        double ja = Math.min(1.1, gueule * 0.95 + (e.mordC > 0 ? 0.30 : 0)) + mort * 0.4;
        Vec3 J = H.subtract(fh.scale(0.08)).add(hd.scale(-0.10));
        Vec3 fj = fh.scale(Math.cos(ja)).subtract(hd.scale(Math.sin(ja)));
        Vec3 hj = hd.scale(Math.cos(ja)).add(fh.scale(Math.sin(ja)));
        Vec3 mac = J.add(fj.scale(0.34));
        vx.pave(mac, fj, hj, 0.66, 0.08, 0.26, MACHOIRE, os.fois(0.9f), 1, 2);
        vx.pave(mac.add(fj.scale(0.31)).add(hj.scale(0.02)), fj, hj, 0.06, 0.10, 0.20, MACHOIRE, os, 2, 2);

        // --- dents sur deux rangées ---
        Formes.Teinte ivoire = new Formes.Teinte(255, 255, 255, 255, sec ? lumiere : PLEINE, ov);
        Vec3 bordH = mus.add(hd.scale(-0.075));           // rangée de la mâchoire du haut
        Vec3 bordB = mac.add(hj.scale(0.04));             // rangée de la mâchoire du bas
        for (int s = -1; s <= 1; s += 2) {
            for (int k = 0; k < 7; k++) {                 // haut : pointées vers le bas
                // The upper row has 7 teeth placed every 0.085 from −0.30 forward, each drawn
                // 0.006 nearer the midline. Odd teeth are longer, and tooth 5 is a fang of length
                // 0.06 + 0.035 + 0.05 = 0.145. Each tooth is moved down by half its length so it
                // hangs from the jaw edge.
                Vec3 p = bordH.add(fh.scale(-0.30 + 0.085 * k)).add(gt.scale(s * (0.115 - 0.006 * k)));
                double l = 0.06 + 0.035 * (k % 2) + (k == 5 ? 0.05 : 0);
                vx.pave(p.subtract(hd.scale(l * 0.5)), fh, hd, 0.028, l, 0.028, DENT, ivoire, k, 0);
            }
            for (int k = 0; k < 6; k++) {                 // bas : pointées vers le haut
                Vec3 p = bordB.add(fj.scale(-0.20 + 0.09 * k)).add(gt.scale(s * (0.11 - 0.006 * k)));
                // In the lower row even teeth are longer, and tooth 4 reaches 0.05 + 0.03 + 0.04 =
                // 0.12. Each tooth is raised by half its length.
                double l = 0.05 + 0.03 * ((k + 1) % 2) + (k == 4 ? 0.04 : 0);
                vx.pave(p.add(hj.scale(l * 0.5)), fj, hj, 0.026, l, 0.026, DENT, ivoire, k, 4);
            }
        }

        // --- orbites sombres ---
        Vec3[] yeux = new Vec3[2];
        Formes.Teinte noir = new Formes.Teinte(10, 8, 24, 255, lumiere, ov);
        for (int s = -1; s <= 1; s += 2) {
            Vec3 y = H.add(fh.scale(0.12)).add(gt.scale(s * 0.19)).add(hd.scale(0.05));
            vx.pave(y, fh, hd, 0.14, 0.10, 0.02, PEAU, noir, 0, 0);
            // (s+1)/2 maps side −1 to index 0 and side +1 to index 1. The glowing eye is pushed
            // 0.014 outward so it sits just outside the socket.
            yeux[(s + 1) / 2] = y.add(gt.scale(s * 0.014));
        }

        // ============ passe émissive ============
        VertexConsumer lum = buf.getBuffer(RenderType.eyes(TEXTURE));
        Voxels vl = new Voxels(lum, pose, TW, TH, true);
        // Brightness is fixed at 0.18 when sec; otherwise it is lueur clamped to 0.3–1.8. It is
        // then scaled by (1 − mort), pulses by ±15%, and gains 0.6 during a flash. Each channel is
        // capped at 255, so l = 1 gives (120, 170, 255) and l = 2 gives (240, 255, 255).
        float l = (float) ((sec ? 0.18 : Mth.clamp(lueur, 0.3f, 1.8f)) * (1 - mort) * (0.85 + 0.15 * Math.sin(t * 0.9))
                + (e.flashC > 0 ? 0.6 : 0));
        Formes.Teinte tv = new Formes.Teinte((int) Math.min(255, 120 * l), (int) Math.min(255, 170 * l),
                (int) Math.min(255, 255 * l), 255, PLEINE, OverlayTexture.NO_OVERLAY);
        Formes.Teinte tvio = new Formes.Teinte((int) Math.min(255, 150 * l), (int) Math.min(255, 100 * l),
                (int) Math.min(255, 255 * l), 255, PLEINE, OverlayTexture.NO_OVERLAY);
        int tic = e.tickCount;

        // --- nervures lumineuses le long du corps ---
        for (int k = 0; k < 5; k++) {
            // Five veins sit 72° apart and turn slowly. Each point is jittered by up to ±0.45 rad,
            // the jitter changes every two ticks, and the radius is 2% beyond the body radius.
            double ang0 = k * Math.PI * 2 / 5 + t * 0.04;
            Vec3 prev = null;
            for (int i = 0; i < N; i++) {
                double r = rayon(i) * 1.02;
                double ang = ang0 + (hash(i + k * 31, tic / 2) - 0.5) * 0.9;
                Vec3 p = q[i].add(cote[i].scale(Math.cos(ang) * r)).add(hautS[i].scale(Math.sin(ang) * r));
                if (prev != null)
                    vl.seg(prev, p, 0.03, 0.03, hautS[i], NERVURE, k % 2 == 0 ? tv : tvio, 0.01);
                prev = p;
            }
        }
        // ramifications électriques qui jaillissent du corps
        if (!sec) {
            for (int f = 0; f < 6; f++) {
                // The start point index lies from 1 to 15. Branch length uses hash(f, 3), so each
                // spark keeps its length while its place changes every three ticks.
                int i = 1 + (int) (hash(f, tic / 3) * 14);
                double ang = hash(f + 7, tic / 3) * Math.PI * 2;
                Vec3 rad = cote[i].scale(Math.cos(ang)).add(hautS[i].scale(Math.sin(ang)));
                Vec3 a = q[i].add(rad.scale(rayon(i)));
                Vec3 b = a.add(rad.scale(0.18 + 0.2 * hash(f, 3))).subtract(dir[i].scale(0.15));
                Vec3 cc = b.add(rad.scale(0.12)).subtract(dir[i].scale(0.12))
                        .add(cote[i].scale((hash(f, tic) - 0.5) * 0.2));
                vl.seg(a, b, 0.025, 0.025, hautS[i], NERVURE, tv.fois(0.8f), 0.008);
                vl.seg(b, cc, 0.020, 0.020, hautS[i], NERVURE, tv.fois(0.55f), 0.006);
            }
        }
        // yeux lumineux et leur halo
        Formes.Teinte to = new Formes.Teinte(sec ? 90 : 235, sec ? 100 : 245, 255, 255, PLEINE, OverlayTexture.NO_OVERLAY);
        for (Vec3 y : yeux) {
            vl.pave(y, fh, hd, 0.11, 0.08, 0.024, OEIL, to, 0, 0);
            vl.pave(y, fh, hd, 0.22, 0.16, 0.014, HALO, tv.fois(0.55f), 0, 0);
        }
        // lueur à l'intérieur des deux mâchoires
        vl.pave(mus.add(hd.scale(-0.07)).subtract(fh.scale(0.10)), fh, hd, 0.50, 0.015, 0.20,
                GUEULE, tvio.fois(0.9f), 0, 0);
        vl.pave(mac.add(hj.scale(0.045)), fj, hj, 0.56, 0.015, 0.20, GUEULE, tvio.fois(0.9f), 0, 0);
        // gorge lumineuse quand la gueule est assez ouverte
        if (ja > 0.25) {
            double gorge = 0.08 + 0.35 * Math.sin(ja);
            vl.pave(J.add(fh.scale(0.06)).add(hd.scale(gorge * 0.5 - 0.05)), fh, hd, 0.02, gorge, 0.20,
                    HALO, tv, 0, 0);
        }
        // petits éclairs autour du museau (états 2 et 3)
        if (etat == 2 || etat == 3) {
            Vec3 G = mus.add(fh.scale(0.25));
            for (int k = 0; k < 6; k++) {
                // Each spark ends within ±0.25 of the snout on each axis.
                Vec3 a = G.add(new Vec3(hash(k, tic) - 0.5, hash(k + 9, tic) - 0.5, hash(k + 19, tic) - 0.5)
                        .scale(0.5));
                eclair(vl, G, a, 2, tic * 7L + k, tv, tv.fois(0.3f), 0.08);
            }
        }
        // l’arc : de la gueule vers la cible, sinon devant et en contrebas
        if (etat == 3 || e.arcC > 0) {
            Vec3 B = null;
            int id = e.arcCible();
            // A non-negative id is looked up as an entity, and the arc aims at its mid-height.
            // With no entity found, id −2 or state 3 fires 3.2 ahead and 1.6 down; any other case
            // draws nothing.
            net.minecraft.world.entity.Entity target = id >= 0 ? e.level().getEntity(id) : null;
            if (target != null)
                B = target.getPosition(pt).add(0, target.getBbHeight() * 0.5, 0).subtract(o);
            else if (id == -2 || etat == 3)
                B = mus.add(fh.scale(3.2)).add(0, -1.6, 0);
            if (B != null) {
                Vec3 A = mus.add(fh.scale(0.25));
                Formes.Teinte cb = new Formes.Teinte(240, 248, 255, 255, PLEINE, OverlayTexture.NO_OVERLAY);
                eclair(vl, A, B, 9, tic * 13L, cb, tv.fois(0.45f), 0.45);
                Vec3 mi = A.lerp(B, 0.55);
                // A fork leaves 55% of the way along the arc and reaches 30% of the arc's length
                // further, 0.5 higher. Both seeds include tic, so the shape changes every tick.
                eclair(vl, mi, mi.add(B.subtract(A).scale(0.3)).add(0, 0.5, 0), 4, tic * 17L + 3, cb.fois(0.8f), tv.fois(0.3f), 0.30);
            }
        }

        // === TRANSLUCIDE : gaine de plasma + nageoires ===
        VertexConsumer tr = buf.getBuffer(RenderType.entityTranslucent(TEXTURE));
        Voxels vt = new Voxels(tr, pose, TW, TH, false);
        // Sheath alpha is 150, or 70 when sec, and falls to 30% at full death, for example 150 →
        // 45. That floor keeps aG − 40 from going negative.
        int aG = (int) ((sec ? 70 : 150) * (1 - mort * 0.7));
        Formes.Teinte gaine = new Formes.Teinte(sec ? 150 : 175, sec ? 160 : 195, 255, aG,
                sec ? lumiere : PLEINE, ov);
        for (int i = 1; i < N; i++) {
            Vec3 a = q[i - 1], b = q[i];
            Vec3 m = a.add(b).scale(0.5);
            // Each piece uses the mean radius of its two points and is 0.04 longer than the link,
            // so neighbouring pieces overlap. A second piece with height and width swapped crosses
            // the first.
            double r = (rayon(i - 1) + rayon(i)) * 0.5;
            double l2 = a.distanceTo(b) + 0.04;
            vt.pave(m, dir[i], hautS[i], l2, r * 1.45, r * 2.0, PLASMA, gaine, i * 3, i);
            vt.pave(m, dir[i], hautS[i], l2 * 0.98, r * 2.0, r * 1.45, PLASMA, gaine.fois(0.95f), i * 5 + 2, i + 3);
            // nageoires dorsale et ventrale
            if (i >= 2 && i <= N - 2) {
                double hf = r * (0.9 + 0.25 * Math.sin(t * 0.30 - i * 0.6));
                vt.pave(m.add(hautS[i].scale(r * 0.95 + hf * 0.5)), dir[i], hautS[i], l2,
                        hf, 0.02, NAGEOIRE, gaine.alpha(aG - 30), i, 0);
                if (i > 4)
                    vt.pave(m.subtract(hautS[i].scale(r * 0.95 + hf * 0.3)), dir[i], hautS[i], l2,
                            hf * 0.6, 0.02, NAGEOIRE, gaine.alpha(aG - 40), i, 5);
            }
        }
        // nageoire caudale en éventail
        Vec3 qd = q[N - 1], dq = dir[N - 1];
        for (int k = 0; k < 4; k++) {
            // The four rays spread at −0.525, −0.175, 0.175 and 0.525 rad around the reversed tail
            // direction, with a sway of ±0.15. The outer rays are 0.41 long and the inner ones
            // 0.47.
            double ang = (k - 1.5) * 0.35 + 0.15 * Math.sin(t * 0.32);
            Vec3 w = dq.reverse().scale(Math.cos(ang)).add(hautS[N - 1].scale(Math.sin(ang))).normalize();
            vt.seg(qd, qd.add(w.scale(0.50 - 0.06 * Math.abs(k - 1.5))), 0.02, 0.12,
                    cote[N - 1], NAGEOIRE, gaine.alpha(aG - 20), 0);
        }
        // gaine translucide autour de la tête
        vt.pave(H.add(fh.scale(0.12)), fh, hd, 0.82, 0.36, 0.46, PLASMA, gaine.alpha((int) (aG * 0.6)), 2, 2);
    }

}
