package com.fentetia.hole.faune.s13.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fentetia.hole.faune.s13.Nimbodrac;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** Le rendu du Nimbodrac : un serpent de fumée en voxels. L'échine est interpolée d'un tick à l'autre et
 *  ondule ; le corps de brume, la tête et ses appendices passent en {@link RenderType#entityTranslucent},
 *  le noyau, le coeur, les yeux et la gorge brillent sur le calque {@link RenderType#eyes}. */
public class RenduNimbodrac extends EntityRenderer<Nimbodrac> {
    static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("fentetia_hole", "textures/entity/hole/nimbodrac.png");
    /** La lumière pleine des calques émissifs. */
    static final int PLEINE = 15728880;
    // Les patrons UV dans la texture (u0, v0, u1, v1).
    static final float[] FUMEE = {0, 0, 0.5f, 0.5f};
    static final float[] VOLUTE = {0.5f, 0, 0.75f, 0.5f};
    static final float[] CORNE = {0.75f, 0, 1f, 0.25f};
    static final float[] OEIL = {0.75f, 0.25f, 1f, 0.5f};
    static final float[] COEUR = {0, 0.5f, 0.25f, 1f};
    static final float[] HALO = {0.25f, 0.5f, 0.5f, 1f};
    static final float[] GUEULE = {0.5f, 0.5f, 0.75f, 1f};
    static final int TW = 64, TH = 64;

    /**
     * No ground shadow under the smoke body.
     */
    public RenduNimbodrac(EntityRendererProvider.Context c) { super(c); shadowRadius = 0f; }

    @Override public ResourceLocation getTextureLocation(Nimbodrac e) { return TEXTURE; }
    /**
     * Horizontal perpendicular of d, with y dropped. For a vertical or zero d, +X is returned
     * instead of normalizing a zero vector.
     */
    static Vec3 lat(Vec3 d) { Vec3 l = new Vec3(-d.z, 0, d.x); return l.lengthSqr() < 1.0E-8 ? new Vec3(1, 0, 0) : l.normalize(); }

    @Override
    public void render(Nimbodrac e, float lacetE, float pt, PoseStack ps, MultiBufferSource buf, int lumiere) {
        super.render(e, lacetE, pt, ps, buf, lumiere);
        // The entity's body arrays must hold at least 13 points.
        final int n = 13;
        // The whole body is skipped until the first spine points exist in both the current and
        // previous tick; super.render above still runs, so base-class drawing is kept on that
        // frame.
        if (e.corps[0] == null || e.corpsO[0] == null) return;
        PoseStack.Pose pose = ps.last();
        Vec3 o = e.getPosition(pt);
        float lacet = Mth.rotLerp(pt, e.yRotO, e.getYRot());
        float tang = Mth.lerp(pt, e.xRotO, e.getXRot());
        float t = e.tickCount + pt;
        double ouv = e.ouverture();
        // Fades from 1 to 0 over the first 20 ticks of death and stays at 0 after that.
        float vie = e.deathTime > 0 ? Math.max(0f, 1f - (e.deathTime + pt) / 20f) : 1f;
        // Dans l'état 6 la brume se fait plus transparente.
        float voile = e.etat() == 6 ? 0.65f : 1f;
        // Le rouge de dégât vient de l'overlay.
        int ov = OverlayTexture.pack(OverlayTexture.u(0), OverlayTexture.v(e.hurtTime > 0));

        // --- L'échine, INTERPOLÉE d'un tick à l'autre, son premier point posé sur le coeur. ---
        Vec3[] s0 = new Vec3[n];
        for (int i = 0; i < n; i++) {
            // With no previous-tick position, the current one is used, so the lerp returns the
            // current point.
            Vec3 a = e.corpsO[i] != null ? e.corpsO[i] : e.corps[i];
            // Points are made relative to the interpolated entity position, since the pose is
            // already placed there.
            s0[i] = a.lerp(e.corps[i], pt).subtract(o);
        }
        // The heart replaces point 0 after interpolation. The sway loop starts at 1, so this point
        // stays fixed.
        s0[0] = e.coeur(pt).subtract(o);
        // Une lente houle sur tout le corps : l'échine est vivante même immobile.
        for (int i = 1; i < n; i++) {
            Vec3 d = s0[i - 1].subtract(s0[i]);
            // Amplitude grows with i / n: point 1 sways by about 0.07 * 1/13 = 0.005, point 12 by
            // about 0.065. The direction uses s0[i - 1], which has already been displaced, so each
            // point follows its moved predecessor.
            s0[i] = s0[i].add(lat(d).scale(0.07 * Mth.sin(t * 0.30f - i * 0.8f) * i / n))
                    .add(0, 0.03 * Mth.sin(t * 0.21f - i * 0.6f) * i / n, 0);
        }

        // --- Le repère de la tête, le cou en tête d'échine et le lissage du corps. ---
        Vec3 f = Vec3.directionFromRotation(tang, lacet);
        Vec3 g = lat(f);
        Vec3 up = f.cross(g).normalize();
        // Keeps the head's up axis pointing skyward, so the head is not drawn upside down when f x
        // g points down.
        if (up.y < 0) up = up.reverse();
        Vec3[] s1 = new Vec3[n + 1];
        // A neck point 0.16 ahead of the heart is placed before the 13 spine points, so s1 has n +
        // 1 entries.
        s1[0] = s0[0].add(f.scale(0.16)).add(up.scale(0.05));
        System.arraycopy(s0, 0, s1, 1, n);
        Vec3[] sp = Formes.lisser(s1, 2);
        int m = sp.length;

        // --- Les rayons (renflés au thorax, effilés vers la queue) et l'opacité le long du corps. ---
        double[] r = new double[m];
        float[] al = new float[m];
        for (int i = 0; i < m; i++) {
            // k runs from 0 at the neck to 1 at the tail tip.
            double k = (double) i / (m - 1);
            double poitrine = Math.exp(-Math.pow((k - 0.14) / 0.1, 2));
            // Worked values: k = 0 gives 0.10 + 0.014 + 0 + 0.012 = 0.126 (the taper term is
            // ramped to zero below k = 0.06); k = 0.14 gives 0.10 + 0.10 + 0.105 + 0.012 = 0.317;
            // k = 1 gives 0.112.
            r[i] = 0.10 + 0.10 * poitrine + 0.13 * Math.pow(1 - k, 1.4) * (k > 0.06 ? 1 : k / 0.06) + 0.012;
            // Opacity goes from 1 at the neck to 1 - 0.85 = 0.15 at the tail.
            al[i] = (float) Mth.clamp(1.0 - Math.pow(k, 1.6) * 0.85, 0.08, 1);
        }

        // --- Points-clés de la tête. ---
        Vec3 cou = s1[0];
        Vec3 tete = cou.add(f.scale(0.13)).add(up.scale(0.05));
        Vec3 museau = tete.add(f.scale(0.20)).subtract(up.scale(0.035));
        double rc = Nimbodrac.rayonCoeur(ouv);
        float bat = 0.85f + 0.15f * Mth.sin(t * 0.6f);
        // Worked example: with ouv = 1, bat = 1 and no flash, the sum is 1.15, clamped to 1. Death
        // then scales it through vie.
        float vif = Mth.clamp((0.85f + 0.15f * (float) ouv) * bat + 0.15f + (e.flashC > 0 ? 0.4f : 0) + (e.gorge() ? 0.15f : 0), 0, 1) * vie;
        // L'ouverture de la gueule, pendant l'état 2.
        double ouvre = e.etat() == 2 ? Math.min(1.0, e.etatT() / 12.0) : 0;
        Vec3 c = s0[0];

        // =========================================================================================
        // CALQUE ÉMISSIF (eyes) : le noyau et ses éclairs.
        // =========================================================================================
        {
            // On this layer dimming is done through the RGB values while alpha stays 255. Darker
            // colours read as fainter glow.
            VertexConsumer lum = buf.getBuffer(RenderType.eyes(TEXTURE));
            Voxels vl = new Voxels(lum, pose, TW, TH, true);

            // Le NOYAU : deux pavés croisés entourés de deux halos ; il bat, s'avive au flash et pendant
            // la gorge, et lance des éclairs quand il s'ouvre.
            double rr = rc * (0.42 + 0.05 * Mth.sin(t * 0.6f));
            Formes.Teinte noyau = new Formes.Teinte((int) (255 * vif), (int) (225 * vif), (int) (255 * vif), 255, PLEINE, OverlayTexture.NO_OVERLAY);
            vl.pave(c, f.add(g.scale(0.4)).normalize(), up, rr * 1.7, rr * 1.7, rr * 1.7, COEUR, noyau, 0, 0);
            vl.pave(c, f.subtract(g.scale(0.4)).normalize(), up.add(g.scale(0.5)).normalize(), rr * 1.3, rr * 1.3, rr * 1.3, COEUR, noyau, 0, 0);
            Formes.boule(lum, pose, c, rr * 1.7, HALO,
                    new Formes.Teinte((int) (110 * vif), (int) (46 * vif), (int) (200 * vif), 255, PLEINE, OverlayTexture.NO_OVERLAY), 6, 10);
            Formes.boule(lum, pose, c, rr * 2.6, HALO,
                    new Formes.Teinte((int) (30 * vif), (int) (12 * vif), (int) (62 * vif), 255, PLEINE, OverlayTexture.NO_OVERLAY), 6, 10);
            // Five bolts spaced 1.2566 rad (a fifth of a turn) apart, drawn only once ouv exceeds
            // 0.2. Their brightness also scales with ouv.
            if (ouv > 0.2) for (int k = 0; k < 5; k++) { // éclairs autour du noyau, du plus chaud dedans.
                double a1 = t * 0.11 + k * 1.2566;
                Vec3 dir = g.scale(Math.cos(a1)).add(up.scale(Math.sin(a1))).add(f.scale(0.3 * Math.sin(t * 0.2 + k))).normalize();
                Vec3 m1 = c.add(dir.scale(rc * 0.9)).add(up.scale(0.05 * Mth.sin(t + k))), m2 = c.add(dir.scale(rc * 1.7));
                vl.seg(c, m1, 0.02, 0.02, f, COEUR, noyau.fois((float) (0.6 * ouv)), 0);
                vl.seg(m1, m2, 0.014, 0.014, f, COEUR, noyau.fois((float) (0.5 * ouv)), 0);
            }
        }

        // =========================================================================================
        // CALQUE TRANSLUCIDE (entityTranslucent) : le corps de brume, la tête et ses appendices.
        // =========================================================================================
        {
            VertexConsumer vc = buf.getBuffer(RenderType.entityTranslucent(TEXTURE));
            Voxels vx = new Voxels(vc, pose, TW, TH, false);

            // Les tronçons de brume le long de l'échine lissée, avec volutes, cornes et gueules de brume.
            // La ZONE DE LA POITRINE (tronçons 2 à 5) s'écarte selon l'ouverture et la trouée : on y
            // dessine deux parois latérales écartées ; fermée, elle reste presque transparente.
            final int debutPoitrine = 2, finPoitrine = 6;
            // Above 0.01 the chest is drawn split in two walls. At or below it, the chest is one
            // near-transparent segment at 22% alpha.
            double ecart = ouv * 0.20 + (e.trouee() > 0 ? 0.06 : 0);
            Formes.Teinte fumee = new Formes.Teinte(255, 255, 255, (int) (225 * vie * voile), lumiere, ov);
            for (int i = 0; i < m - 1; i++) {
                Vec3 a = sp[i], b = sp[i + 1];
                Vec3 d = b.subtract(a);
                Vec3 hn = Formes.perp(d.normalize(), up);
                // Open chest covers segments 2 to 5 (finPoitrine is exclusive here).
                boolean ouverte = i >= debutPoitrine && i < finPoitrine;
                int a8 = (int) (fumee.a() * al[i] * (ouverte && ecart <= 0.01 ? 0.22f : 1f));
                Formes.Teinte ti = fumee.alpha(a8);
                double w = r[i] * 2.15;
                if (ouverte && ecart > 0.01) {
                    // Les DEUX PAROIS de la trouée, écartées latéralement.
                    for (int sg = -1; sg <= 1; sg += 2) {
                        // Each wall is pushed sideways by w * 0.4 + ecart, one wall on each side
                        // of the axis.
                        Vec3 la = lat(d).scale(sg * (w * 0.4 + ecart));
                        vx.seg(a.add(la), b.add(la), w * 0.35, w, hn, FUMEE, ti.alpha((int) (a8 * 0.85f)), 0.02);
                    }
                } else {
                    vx.seg(a, b, w, w * 0.9, hn, FUMEE, ti, w * 0.2);
                    // The last two segments get no volutes, horns or mouths, leaving the tail tip
                    // plain.
                    if (i < m - 3) { // volutes, cornes et gueules de brume
                        // Volute width alternates 0.62 / 0.40 of w by segment parity.
                        vx.seg(a.add(hn.scale(w * 0.5)), b.add(hn.scale(w * 0.5)), w * (i % 2 == 0 ? 0.62 : 0.40), w * 0.16, hn, VOLUTE, ti.alpha((int) (a8 * 0.9f)), 0);
                        vx.seg(a.add(hn.scale(w * 0.62)), a.lerp(b, 0.5).add(hn.scale(w * 0.75)), w * 0.12, w * 0.20, hn, CORNE, ti, 0);
                        vx.seg(a.subtract(hn.scale(w * 0.47)), b.subtract(hn.scale(w * 0.47)), w * 0.75, w * 0.12, hn, GUEULE, ti, 0);
                    }
                }
            }
            // Deux pavés de brume par tronçon, en orbite autour de l'axe, presque effacés à la poitrine.
            for (int i = 1; i < m; i++) {
                double k = (double) i / (m - 1);
                // Central difference, clamped at the tail. A near-zero span is skipped so lat and
                // normalize get a usable direction.
                Vec3 d = sp[Math.min(m - 1, i + 1)].subtract(sp[i - 1]);
                if (d.lengthSqr() < 1.0E-8) continue;
                Vec3 ln = lat(d), hn = d.normalize().cross(ln).normalize();
                for (int b = 0; b < 2; b++) {
                    // The two blocks turn in opposite directions and start half a turn apart. The
                    // i * 1.9 term staggers the phase along the body.
                    double a1 = t * (0.05 + 0.02 * b) * (b == 0 ? 1 : -1) + i * 1.9 + b * Math.PI;
                    Vec3 off = ln.scale(Math.cos(a1)).add(hn.scale(Math.sin(a1))).scale(r[i] * 0.95);
                    double rb = r[i] * (0.95 + 0.3 * Math.sin(t * 0.09 + i + b));
                    // Grey goes from 150 at the neck to 230 at the tail.
                    int gris = (int) (150 + 80 * k); // plus clair vers la queue
                    // Alpha goes from 150 down to 55 along the body, cut to 15% on points 2 to 6
                    // inclusive.
                    int a8 = (int) ((150 - 95 * k) * vie * voile * (i >= debutPoitrine && i <= finPoitrine ? 0.15 : 1.0));
                    vx.pave(sp[i].add(off), d, up, rb, rb, rb, VOLUTE, new Formes.Teinte(gris, gris, gris, a8, lumiere, ov), i * 3 + b, i);
                }
            }

            // La tête : crâne, arête, museau, mufle, arcades, mâchoire qui s'ouvre, cornes et barbillons.
            int at = (int) (235 * vie * voile);
            Formes.Teinte crane = new Formes.Teinte(255, 255, 255, at, lumiere, ov);
            vx.pave(tete, f, up, 0.32, 0.22, 0.30, FUMEE, crane, 2, 2);                          // le crâne
            vx.pave(tete.add(up.scale(0.10)).subtract(f.scale(0.02)), f, up, 0.20, 0.04, 0.20, VOLUTE, crane, 4, 4); // l'arête sur le dos
            vx.pave(museau.add(f.scale(-0.01)), f, up, 0.24, 0.13, 0.19, FUMEE, crane, 6, 1);     // le MUSEAU massif
            vx.pave(museau.add(f.scale(0.115)).add(up.scale(0.035)), f, up, 0.03, 0.04, 0.14, CORNE, crane, 0, 0); // le mufle
            // Les arcades, de part et d'autre du crâne.
            for (int sg = -1; sg <= 1; sg += 2) {
                Vec3 a0 = tete.add(g.scale(0.11 * sg)).add(up.scale(0.105)).add(f.scale(0.05));
                vx.pave(a0, f, up, 0.12, 0.04, 0.06, CORNE, crane, 1, 1);
                vx.pave(a0.subtract(f.scale(0.07)).add(up.scale(0.02)), f, up, 0.06, 0.04, 0.05, CORNE, crane, 2, 2);
            }
            // La mâchoire, qui s'abaisse quand la gueule s'ouvre.
            Vec3 mach0 = tete.subtract(up.scale(0.08)).add(f.scale(0.02));
            // The jaw tip drops from 0.07 to 0.17 below the snout as ouvre goes from 0 to 1.
            Vec3 mach1 = museau.subtract(up.scale(0.07 + 0.1 * ouvre)).subtract(f.scale(0.02));
            vx.seg(mach0, mach1, 0.14, 0.05, up, GUEULE, crane, 0.02);
            // Les CORNES : deux paires (une longue, une courte) de chaînes de voxels qui reculent puis remontent.
            Formes.Teinte corne = new Formes.Teinte(255, 255, 255, at, lumiere, ov);
            for (int sg = -1; sg <= 1; sg += 2) for (int paire = 0; paire < 2; paire++) {
                double lg = paire == 0 ? 1.35 : 0.75;
                Vec3 c0 = tete.add(g.scale((0.07 + 0.03 * paire) * sg)).add(up.scale(0.09 - 0.02 * paire))
                        .subtract(f.scale(0.03 + 0.05 * paire));
                Vec3[] cn = new Vec3[5];
                for (int k = 0; k < 5; k++) {
                    // sin(u * 2.2) peaks near u = 0.71 and ends at about 0.81, so each horn rises
                    // and then tips slightly down.
                    double u = k / 4.0;
                    cn[k] = c0.subtract(f.scale(0.22 * lg * u))                   // ça recule d'abord
                            .add(up.scale(0.13 * lg * Math.sin(u * 2.2)))         // puis ça remonte…
                            .add(g.scale(sg * 0.05 * lg * u));                     // … en s'ouvrant un peu
                }
                // Four radii for five points: one per link.
                vx.chaine(cn, new double[]{0.05 * lg, 0.04 * lg, 0.03 * lg, 0.02 * lg}, up, CORNE, corne, null);
            }
            // Quatre PATTES griffues : une paire au tronçon 4, une paire au tronçon 12, qui ondulent en
            // nageant. Cuisse, jambe et griffes.
            for (int p = 0; p < 4; p++) {
                // Legs sit on smoothed points 4 and 12 and read sp[i + 1], so the smoothed spine
                // must hold at least 14 points (m >= 14); s1 already has n + 1 = 14 before
                // smoothing.
                int i = p < 2 ? 4 : 12, sg = (p % 2 == 0) ? -1 : 1;
                // Points from the next spine point back toward this one, that is, toward the head.
                Vec3 d = sp[i].subtract(sp[i + 1]);
                Vec3 l = lat(d);
                double nage = 0.06 * Mth.sin(t * 0.25f + p * 1.6f);
                Vec3 h = sp[i].add(l.scale(sg * r[i] * 0.7)).subtract(up.scale(r[i] * 0.4));        // la hanche
                Vec3 k = h.add(l.scale(sg * 0.08)).subtract(up.scale(0.16))
                        .add(d.normalize().scale(nage));                                              // le genou qui nage
                // The ankle's backward reach shrinks as the knee swings forward, so the lower leg
                // keeps its overall sweep.
                Vec3 b = k.subtract(up.scale(0.13)).subtract(d.normalize().scale(0.08 - nage));      // la cheville
                vx.seg(h, k, 0.10, l, FUMEE, fumee.alpha((int) (fumee.a() * 0.85f)));
                vx.seg(k, b, 0.07, l, FUMEE, fumee.alpha((int) (fumee.a() * 0.55f)));
                for (int gr = -1; gr <= 1; gr++) {           // trois GRIFFES
                    Vec3 gq = b.add(l.scale(gr * 0.03));
                    vx.seg(gq, gq.add(b.subtract(k).normalize().scale(0.07)).add(d.normalize().scale(0.04)),
                            0.020, up, CORNE, corne.alpha((int) (120 * vie * voile)));
                }
            }
            // Les BARBILLONS : deux longs fils de brume qui ondulent du museau.
            for (int sg = -1; sg <= 1; sg += 2) {
                Vec3[] bb = new Vec3[8];
                bb[0] = museau.add(g.scale(0.06 * sg)).subtract(up.scale(0.02));
                for (int k = 1; k < 8; k++) bb[k] = bb[k - 1].subtract(f.scale(0.10))
                        .add(g.scale(sg * 0.035)).add(up.scale(-0.025 + 0.045 * Mth.sin(t * 0.2f + k * 0.9f + sg)));
                vx.chaine(bb, new double[]{0.035, 0.032, 0.030, 0.028, 0.024, 0.020, 0.016}, f, VOLUTE,
                        new Formes.Teinte(220, 220, 230, (int) (200 * vie * voile), lumiere, ov),
                        new float[]{0.75f, 0.70f, 0.60f, 0.50f, 0.40f, 0.28f, 0.16f});
            }
            // Une crête de mèches ondulantes le long du dos.
            for (int i = 2; i < m - 4; i += 2) {
                Vec3 d = sp[i + 1].subtract(sp[i]);
                Vec3[] mc = new Vec3[5];
                mc[0] = sp[i].add(up.scale(r[i] * 0.8));
                for (int k = 1; k < 5; k++) mc[k] = mc[k - 1].add(d.normalize().scale(0.09))
                        .add(up.scale(0.04 + 0.03 * Mth.sin(t * 0.3f + i + k)))
                        .add(lat(d).scale(0.03 * Mth.sin(t * 0.17f + i * 0.7f + k)));
                double kk = (double) i / m;
                vx.chaine(mc, new double[]{0.07, 0.055, 0.04, 0.025}, d, VOLUTE,
                        new Formes.Teinte(210, 210, 222, (int) ((200 - 120 * kk) * vie * voile), lumiere, ov),
                        new float[]{0.6f, 0.5f, 0.36f, 0.2f});
            }
            // La QUEUE : trois rubans mouvants qui s'effilochent en brume.
            Vec3 qd = sp[m - 1].subtract(sp[m - 2]).normalize();
            for (int br = -1; br <= 1; br++) {
                Vec3[] qq = new Vec3[6];
                qq[0] = sp[m - 2];
                for (int k = 1; k < 6; k++) qq[k] = qq[k - 1].add(qd.scale(0.13))
                        .add(lat(qd).scale(0.05 * br * k + 0.04 * Mth.sin(t * 0.35f + k + br)))
                        .add(0, 0.02 * k, 0);
                vx.chaine(qq, new double[]{0.06, 0.08, 0.09, 0.08, 0.05}, up, VOLUTE,
                        new Formes.Teinte(215, 215, 228, (int) (200 * vie * voile), lumiere, ov),
                        new float[]{0.5f, 0.42f, 0.32f, 0.22f, 0.10f});
            }
        }

        // =========================================================================================
        // CALQUE ÉMISSIF (suite) : le coeur, les yeux et la gorge quand la gueule s'ouvre.
        // =========================================================================================
        {
            // A new consumer is fetched instead of reusing the first emissive one, because the
            // translucent layer was requested from the buffer source in between.
            VertexConsumer lum = buf.getBuffer(RenderType.eyes(TEXTURE));
            Voxels vl = new Voxels(lum, pose, TW, TH, true);

            // Le COEUR : un halo et des fenêtres lumineuses sur les flancs et sous le thorax.
            double wc = r[3] * 2.15;
            float pul = vif * (0.75f + 0.25f * bat);
            Formes.boule(lum, pose, c, wc * 0.62, HALO,
                    new Formes.Teinte((int) (70 * pul), (int) (28 * pul), (int) (130 * pul), 255, PLEINE, OverlayTexture.NO_OVERLAY), 6, 10);
            Formes.Teinte fen = new Formes.Teinte((int) (200 * pul), (int) (150 * pul), (int) (255 * pul), 255, PLEINE, OverlayTexture.NO_OVERLAY);
            // The chest axis spans smoothed points 2 to 4, matching the open-chest region.
            Vec3 dC = sp[4].subtract(sp[2]);
            Vec3 lc = lat(dC), hc = Formes.perp(dC.normalize(), up);
            for (int sg = -1; sg <= 1; sg += 2) {
                vl.pave(c.add(lc.scale(sg * wc * 0.47)), dC, hc, wc * 0.50, wc * 0.42, 0.020, COEUR, fen.fois(0.55f), 0, 0); // fenêtre
                vl.pave(c.add(lc.scale(sg * wc * 0.47)), dC, hc, wc * 0.26, wc * 0.22, 0.030, COEUR, fen, 0, 0);             // son centre vif
            }
            vl.pave(c.subtract(hc.scale(wc * 0.45)), dC, hc, wc * 0.42, 0.020, wc * 0.42, COEUR, fen.fois(0.45f), 0, 0);     // l'âtre du ventre

            // Les YEUX et leur halo, de part et d'autre du crâne.
            for (int sg = -1; sg <= 1; sg += 2) {
                Vec3 y = tete.add(f.scale(0.08)).add(g.scale(0.151 * sg)).add(up.scale(0.05));
                vl.pave(y, f, up, 0.11, 0.045, 0.012, OEIL,
                        new Formes.Teinte((int) (225 * vie), (int) (130 * vie), (int) (255 * vie), 255, PLEINE, OverlayTexture.NO_OVERLAY));
                Formes.boule(lum, pose, y, 0.10, HALO,
                        new Formes.Teinte((int) (60 * vie), (int) (25 * vie), (int) (110 * vie), 255, PLEINE, OverlayTexture.NO_OVERLAY), 4, 8);
            }
            // La GUEULE qui s'ouvre : une gorge incandescente dans la brume.
            if (ouvre > 0) {
                Vec3 gq = museau.subtract(up.scale(0.05));
                double rg = 0.03 + 0.05 * ouvre;
                vl.cube(gq, rg * 1.4, COEUR,
                        new Formes.Teinte((int) (220 * ouvre), (int) (140 * ouvre), (int) (255 * ouvre), 255, PLEINE, OverlayTexture.NO_OVERLAY));
                Formes.boule(lum, pose, gq, rg * 1.9, HALO,
                        new Formes.Teinte((int) (60 * ouvre), (int) (25 * ouvre), (int) (110 * ouvre), 255, PLEINE, OverlayTexture.NO_OVERLAY), 5, 8);
            }
        }
    }

}
