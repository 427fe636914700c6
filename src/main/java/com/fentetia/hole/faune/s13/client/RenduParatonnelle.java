/*
 * Draws a creature entity as a set of textured voxel pieces, in two passes: an opaque cutout pass
 * and a glowing pass that uses the eyes render type. Ring heights come from the entity's `semelle`
 * and are interpolated by `partialTick`. Each ring's height and length, and the head, then set
 * where the other parts go: the eye stalks, a tilted iron disc (the "heart") and a staged stinger
 * tail. A retraction value, taken as the larger of the retract state and the death progress,
 * shrinks the body and hides the head. Death also lowers the disc and dims the glow. Every part's
 * position and frame are derived from three local axes built from the body yaw.
 */
package com.fentetia.hole.faune.s13.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fentetia.hole.faune.s13.Paratonnelle;
import com.fentetia.hole.faune.s13.SemelleParatonnelle;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class RenduParatonnelle extends EntityRenderer<Paratonnelle> {

    /**
     * Used by both render passes and returned by `getTextureLocation`.
     */
    static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "textures/entity/hole/paratonnelle.png");

    /**
     * Packed light with block and sky light both at 15, so the glowing pieces ignore the world's
     * light level.
     */
    static final int PLEINE = 0x00F000F0;

    // ===== Carte de texture (atlas 64×64) — les palettes des parties =====
    static final float[] PEAU = z(0,0), SOLE = z(1,0), FER = z(2,0), FERC = z(3,0);
    /**
     * Index 0 of each pair is the column and index 1 the row in a 4×4 grid of palette cells.
     */
    static final float[] VEINE = z(0,1), OEIL = z(1,1), TIGE = z(2,1), SPIRE = z(3,1);
    static final float[] POINTE = z(0,2), LEVRE = z(1,2), ROUILLE = z(2,2), HALO = z(3,2);
    static final float[] DOS = z(0,3), CRAQ = z(1,3);
    /**
     * Atlas size in pixels, handed to each `Voxels` alongside the normalized UV cells.
     */
    static final int TW = 64, TH = 64;
    /**
     * Returns {u0, v0, u1, v1} for one quarter-sized cell; for example z(2,1) gives {0.5, 0.25,
     * 0.75, 0.5}.
     */
    static float[] z(int cx, int cy) {
        return new float[]{cx * 0.25f, cy * 0.25f, cx * 0.25f + 0.25f, cy * 0.25f + 0.25f};
    }

    public RenduParatonnelle(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 0.5f;
        this.shadowStrength = 0.6f;
    }

    @Override
    public ResourceLocation getTextureLocation(Paratonnelle entity) {
        return TEXTURE;
    }

    /**
     * Base thickness of each of the seven rings. Index 0 is the tail end and index 6 sits under
     * the head, matching `n = 7` below.
     */
    static final double[] EPAIS = {0.12, 0.19, 0.25, 0.29, 0.30, 0.28, 0.25};
    static final double RAYON = 0.40, LARGE = 0.50;

    @Override
    public void render(Paratonnelle paratonnelle, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Runs the base renderer's work before any custom geometry is emitted.
        super.render(paratonnelle, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        SemelleParatonnelle semelle = paratonnelle.semelle;
        // Nothing custom is drawn until the sole reports `pose`, because the `y`/`yO` arrays it
        // holds are read for every ring.
        if (!semelle.pose) return;
        PoseStack.Pose last = poseStack.last();
        // The pose stack is already at the entity's interpolated position, so ring heights are
        // made relative to this anchor.
        Vec3 ancre = paratonnelle.getPosition(partialTick);

        float bodyYaw = Mth.rotLerp(partialTick, paratonnelle.yBodyRotO, paratonnelle.yBodyRot);
        float t = paratonnelle.tickCount + partialTick;
        double tangage = Mth.lerp(partialTick, semelle.tangageO, semelle.tangage);
        float retractFix = Mth.lerp(partialTick, paratonnelle.rentreCO, paratonnelle.rentreC);
        float lueurFix = Mth.lerp(partialTick, paratonnelle.lueurO, paratonnelle.lueur);
        // Goes from 0 to 1 over about 17 ticks of `deathTime`; for example deathTime 5 with
        // partialTick 0.5 gives 0.33.
        double mort = paratonnelle.deathTime > 0 ? Math.min(1.0, (paratonnelle.deathTime + partialTick) * 0.06) : 0;
        // Dying forces the same shrinking as retracting, whichever of the two is stronger.
        double retract = Math.max(retractFix, mort);
        // Sets the red hurt tint while hurt or dying; u = 0 leaves the white flash off.
        int none = OverlayTexture.pack(OverlayTexture.u(0f),
                OverlayTexture.v(paratonnelle.hurtTime > 0 || paratonnelle.deathTime > 0));

        // Repère local : fAv = avant horizontal (le corps s'aligne dessus), bas = verticale du monde (vers le haut),
        // cotes = axe latéral.
        Vec3 fAv = new Vec3(-Mth.sin(bodyYaw * Mth.DEG_TO_RAD), 0, Mth.cos(bodyYaw * Mth.DEG_TO_RAD));
        // Works out to (−fAv.z, 0, fAv.x); for yaw 0, fAv is (0, 0, 1) and cotes is (−1, 0, 0).
        Vec3 cotes = new Vec3(fAv.z, 0, -fAv.x).reverse();
        Vec3 bas = new Vec3(0, 1, 0);
        // True when the entity moved more than about 0.003 blocks horizontally since the last
        // tick.
        boolean rampe = paratonnelle.position().subtract(paratonnelle.xo, paratonnelle.yo, paratonnelle.zo).horizontalDistanceSqr() > 1.0e-5;

        // ===== Les anneaux — le corps suit la semelle au moment de l'image =====
        int n = 7;
        Vec3[] P = new Vec3[n];
        double[] Ep = new double[n];
        // Each ring sits along `fAv` at its `DZ` offset, pulled in by up to 45% when fully
        // retracted. Its height is the sole's interpolated y. Its thickness gets a breathing wave,
        // faster and three times larger while crawling, and is reduced by up to 35% by retraction.
        for (int i = 0; i < n; i++) {
            double y = Mth.lerp(partialTick, semelle.yO[i], semelle.y[i]) - ancre.y;
            double dz = SemelleParatonnelle.DZ[i] * (1 - 0.45 * retract);
            double respi = rampe ? 0.10 * Math.sin(t * 0.35 - i * 0.9) : 0.03 * Math.sin(t * 0.08 - i * 0.5);
            Ep[i] = EPAIS[i] * (1 + respi) * (1 - 0.35 * retract);
            P[i] = fAv.scale(dz).add(0, y, 0);
        }

        // No-cull cutout, so boxes stay visible from either side.
        VertexConsumer peau = bufferSource.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        Voxels V = new Voxels(peau, last, TW, TH, false);
        Formes.Teinte blanc = new Formes.Teinte(255, 255, 255, 255, packedLight, none);
        Formes.Teinte teintePeau = new Formes.Teinte(196, 198, 206, 255, packedLight, none);   // peau grise

        for (int i = 0; i < n; i++) {
            Vec3 centre = P[i];
            // Forward difference to the next ring. The last ring has no next one and reuses the
            // backward difference.
            Vec3 tang = (i < n - 1) ? P[i + 1].subtract(centre) : centre.subtract(P[i - 1]);
            // Width is the sole's half-width doubled, widened by 12%, and narrowed by up to 30%
            // when retracted.
            double cy = Ep[i], cx = SemelleParatonnelle.DEMI[i] * 2 * 1.12 * (1 - 0.30 * retract);
            // Corps posé sur la semelle
            Vec3 corps = centre.add(0, cy * 0.5, 0);
            V.pave(corps, tang, bas, 0.17, cy, cx, PEAU, teintePeau, i * 3, i);
            V.pave(centre.add(0, 0.025, 0), tang, bas, 0.18, 0.05, cx + 0.05, SOLE, blanc, i * 2, 0);
            // The dorsal crest and leg sheaths are dropped once the body is almost fully pulled
            // in.
            if (retract < 0.9) {
                // crête de dos
                V.pave(corps.add(0, cy * 0.5 + 0.02, 0), tang, bas, 0.10, 0.04, cx * 0.55, DOS, teintePeau.fois(0.92f), i, 2);
                // fourreaux de pattes sur les anneaux impairs
                for (int side = -1; side <= 1; side += 2) {
                    // With seven rings this selects rings 1, 3 and 5. Rings 0, 2, 4 and 6 get the
                    // low side bulge instead.
                    if (i >= 1 && i <= n - 2 && i % 2 == 1) {
                        V.pave(centre.add(cotes.scale(side * (cx * 0.5 + 0.03))).add(0, 0.07, 0),
                                tang, bas, 0.20, 0.13, 0.07, PEAU, teintePeau.fois(0.9f), i * 5, 2);
                        V.pave(centre.add(cotes.scale(side * (cx * 0.5 + 0.06))).add(0, 0.05, 0),
                                tang, bas, 0.13, 0.08, 0.03, DOS, teintePeau.fois(0.8f), i, 4);
                    } else {
                        // les autres anneaux : un bourrelet discret, pas de patte
                        V.pave(corps.add(cotes.scale(side * (cx * 0.5 + 0.008))).add(0, -cy * 0.1, 0),
                                tang, bas, 0.12, cy * 0.45, 0.02, DOS, teintePeau.fois(0.78f), i + 4, 5);
                    }
                }
            }
        }

        // Pointe de queue
        Vec3 tg0 = P[1].subtract(P[0]);
        // Placed 0.10 behind the rearmost ring along the tail-to-ring-1 direction.
        V.pave(P[0].subtract(tg0.normalize().scale(0.10)).add(0, 0.035, 0), tg0, bas, 0.10, 0.06, 0.12, PEAU, teintePeau, 3, 3);

        // ===== La tête — elle sort quand le corps n'est pas rentré =====
        double sortie = 1 - retract;                       // 0 = rentrée, 1 = sortie
        Vec3 av = P[n - 1];
        // Neck and head offsets scale with `sortie`, so when retracted they sink back onto the
        // front ring. The head also bobs by 0.02.
        Vec3 cou = av.add(fAv.scale(0.09 * sortie)).add(0, Ep[n - 1] * 0.75 + 0.08 * sortie, 0);
        Vec3 tete = av.add(fAv.scale(0.22 * sortie))
                .add(0, Ep[n - 1] * 0.8 + 0.17 * sortie + 0.02 * Math.sin(t * 0.1), 0);
        // Head, stalks and palps are skipped once retraction exceeds 0.85.
        if (sortie > 0.15) {
            V.pave(cou, fAv.add(0, 0.5, 0), bas, 0.22, 0.26 * sortie, 0.34, PEAU, teintePeau, 5, 1);
            V.pave(tete, fAv, bas, 0.24 * sortie, 0.19, 0.3, PEAU, teintePeau, 7, 4);
            V.pave(tete.add(0, 0.1, 0).subtract(fAv.scale(0.02)), fAv, bas, 0.16, 0.04, 0.2, DOS, teintePeau.fois(0.9f), 3, 3);
            V.pave(tete.add(fAv.scale(0.09 * sortie)).add(0, -0.05, 0), fAv, bas, 0.06, 0.06, 0.2, SOLE, blanc, 1, 6);
            for (int side = -1; side <= 1; side += 2) {
                // tige oculaire en trois segments, l'œil au bout
                Vec3 b0 = tete.add(cotes.scale(side * 0.085)).add(0, 0.08, 0).add(fAv.scale(0.04));
                // The side term offsets the phase so the two stalks sway out of step.
                double ph = t * 0.09 + side * 1.3;
                Vec3 dir = bas.scale(0.85).add(fAv.scale(0.4 + 0.08 * Math.sin(ph)))
                        .add(cotes.scale(side * (0.28 + 0.06 * Math.cos(ph)))).normalize();
                // A higher `appel()` shortens the stalks; at 80 the length factor is 0.7.
                double lg = 0.44 * sortie * (1.0 - 0.3 * paratonnelle.appel() / 80.0);
                // The three stalk segments take 36%, 34% and 30% of `lg`, each one bent a little
                // further forward. The glint pass below repeats this chain.
                Vec3 b1 = b0.add(dir.scale(lg * 0.36));
                Vec3 dir2 = dir.add(fAv.scale(0.12 * Math.sin(ph * 1.3))).normalize();
                Vec3 b2 = b1.add(dir2.scale(lg * 0.34));
                Vec3 b3 = b2.add(dir2.add(fAv.scale(0.15)).normalize().scale(lg * 0.3));
                V.seg(b0, b1, 0.055, 0.055, fAv, TIGE, teintePeau, 0.01);
                V.seg(b1, b2, 0.045, 0.045, fAv, TIGE, teintePeau, 0.01);
                V.seg(b2, b3, 0.037, 0.037, fAv, TIGE, teintePeau, 0.01);
                V.pave(b3.add(dir2.scale(0.02)), dir2, fAv, 0.07, 0.07, 0.075, OEIL, blanc, 0, 0);
                // palpe courte sous la tête
                Vec3 c0 = tete.add(cotes.scale(side * 0.08)).add(fAv.scale(0.09 * sortie)).add(0, -0.04, 0);
                Vec3 cd = fAv.scale(0.85).add(cotes.scale(side * 0.45)).add(0, -0.25 + 0.1 * Math.sin(ph * 2.0), 0)
                        .normalize();
                Vec3 c1 = c0.add(cd.scale(0.08 * sortie));
                Vec3 c2 = c1.add(cd.add(0, -0.2, 0).normalize().scale(0.07 * sortie));
                V.seg(c0, c1, 0.045, 0.04, bas, TIGE, teintePeau, 0.01);
                V.seg(c1, c2, 0.035, 0.032, bas, TIGE, teintePeau, 0.01);
            }
        }

        // ===== LE CŒUR — axe local incliné par le tangage =====
        Vec3 dorsal = fAv.scale(Math.cos(tangage)).add(bas.scale(Math.sin(tangage)));
        Vec3 ventre = bas.scale(Math.cos(tangage)).subtract(fAv.scale(Math.sin(tangage)));
        // Disc radius and width; the width is measured along `cotes`, where the flank offsets use
        // half of it.
        double R = 0.40, H = 0.50;
        // Centered midway between rings 1 and 2, lifted along `ventre` above ring 2's thickness.
        // Retraction and death lower it.
        Vec3 cz = P[1].add(P[2]).scale(0.5)
                .add(ventre.scale(Ep[2] + R * 0.74)).add(dorsal.scale(0.04))
                .add(0, -0.08 * retract - 0.20 * mort, 0);   // en mourant, il descend vers le sol
        int raie = 9;
        double[] ty = new double[raie], tl = new double[raie];
        for (int k = 0; k < raie; k++) {                 // tranches du disque
            // Nine slices span ±0.89R. Each slice's length is the circle chord at its height times
            // 0.97: the middle slice (yy = 0) is 0.776, and the end slices (yy = −0.356) are about
            // 0.354.
            double yy = R * (-0.89 + 1.78 * k / (raie - 1));
            ty[k] = yy; tl[k] = 2 * Math.sqrt(Math.max(0, R * R - yy * yy)) * 0.97;
            // Slice height is R·1.78/8 + 0.012 ≈ 0.101, a little more than the spacing so
            // neighbouring slices overlap.
            V.pave(cz.add(ventre.scale(yy)), dorsal, ventre, tl[k], R * 1.78 / (raie - 1) + 0.012, H - 0.06, FER, blanc.fois(0.75f), k * 3, k);
        }
        // Anneau extérieur : contour + armature
        int core = 30;
        for (int k = 0; k < core; k++) {
            // Thirty rim pieces, 12° apart. `hh` points outward and `tt` along the rim. Each piece
            // is the arc length 2πR/30 ≈ 0.084 plus 0.015 of overlap.
            double a = k * Math.PI * 2 / core;
            Vec3 hh = dorsal.scale(Math.cos(a)).add(ventre.scale(Math.sin(a)));
            Vec3 tt = dorsal.scale(-Math.sin(a)).add(ventre.scale(Math.cos(a)));
            Vec3 cv = cz.add(hh.scale(R - 0.03));
            // Indices 2, 7, 12, 17, 22 and 27 use the rust cell.
            V.pave(cv, tt, hh, R * 2 * Math.PI / core + 0.015, 0.075, H, k % 5 == 2 ? ROUILLE : FERC, blanc, k * 3, 2);
            if (k % 2 == 0) V.pave(cv.add(hh.scale(0.045)), tt, hh, 0.03, 0.03, H + 0.04, FER, blanc, k, 7);
            // Every third rim piece gets a stud on both flanks.
            if (k % 3 == 0)
                for (int side = -1; side <= 1; side += 2) V.cube(cv.add(cotes.scale(side * H * 0.5)).add(hh.scale(0.03)), 0.05, SPIRE, blanc);
        }
        // Spirale et rayons de fer sur chaque flanc
        double mq = (H - 0.06) * 0.5 + 0.022;            // juste hors des tranches
        for (int side = -1; side <= 1; side += 2) {
            Vec3 cm = cz.add(cotes.scale(side * mq));
            Vec3 prev = null;
            // 47 points make 46 segments. The radius decays from 0.36 to about 0.027 while the
            // angle drops by 15.64 rad, about 2.5 turns.
            for (int k = 0; k <= 46; k++) {           // spirale de fer
                double s = k * 0.34;
                double rr = R * 0.90 * Math.exp(-0.165 * s), aa = 1.2 - s;
                Vec3 po = cm.add(dorsal.scale(rr * Math.cos(aa))).add(ventre.scale(rr * Math.sin(aa)));
                // The first point only seeds `prev`; segments start from the second point.
                if (prev != null) {
                    // Thickness runs from about 0.052 at the outer edge down to about 0.022 at the
                    // center.
                    double ep2 = 0.020 + 0.035 * rr / R;     // la spirale s'élargit vers le bord
                    V.seg(prev, po, ep2, 0.04, cotes, FERC, blanc, ep2 * 0.4);
                }
                prev = po;
            }
            // Twelve spokes, 30° apart and offset by 0.13 rad. The outer half of each spoke is
            // rotated a further 0.18 rad, which makes the bend.
            for (int j = 0; j < 12; j++) {                   // rayons coudés
                double a = j * Math.PI / 6 + 0.13;
                Vec3 hh = dorsal.scale(Math.cos(a)).add(ventre.scale(Math.sin(a)));
                Vec3 hn = dorsal.scale(Math.cos(a + 0.18)).add(ventre.scale(Math.sin(a + 0.18)));
                Vec3 f0 = cm.add(hh.scale(0.07)), f1 = cm.add(hh.scale(R * 0.5)), f2 = cm.add(hn.scale(R * 0.93));
                V.seg(f0, f1, 0.020, 0.026, cotes, FER, blanc.fois(1.1f), 0.006);
                V.seg(f1, f2, 0.020, 0.026, cotes, FER, blanc.fois(1.1f), 0.006);
                // Every other spoke gets a stud at its elbow.
                if (j % 2 == 0) V.pave(f1.add(cotes.scale(side * 0.010)), hh, cotes, 0.04, 0.04, 0.04, SPIRE, blanc, j, 1);
            }
            V.pave(cm.add(cotes.scale(side * 0.012)), dorsal, ventre, 0.075, 0.075, 0.04, FERC, blanc, 0, 0); // moyeu
        }
        // Lèvre sur le bord du cœur
        Vec3 cicatrice = cz.add(dorsal.scale(R * 0.72)).subtract(ventre.scale(R * 0.62));
        V.pave(cicatrice, dorsal.add(ventre).normalize(), cotes, 0.05, 0.06, H + 0.05, LEVRE, blanc, 0, 0);
        // Étriers sous le cœur
        for (int side = -1; side <= 1; side += 2)
            V.pave(cz.subtract(ventre.scale(R * 0.82)).add(cotes.scale(side * (H * 0.5 - 0.02))),
                    dorsal, ventre, R * 1.4, 0.06, 0.06, SOLE, teintePeau.fois(0.95f), side + 2, 3);

        // ===== LA QUEUE-AIGUILLON — étages de gaine puis pointe libre =====
        Vec3 ezero = ventre.scale(0.96).subtract(dorsal.scale(0.28)).normalize();
        Vec3 sa = Formes.perp(ezero, dorsal), sbv = ezero.cross(sa).normalize();
        Vec3 origine = cz.add(ventre.scale(R * 0.62)).subtract(dorsal.scale(0.03));
        int T = 5; double pas = 0.125;
        Vec3[] S = new Vec3[T + 1]; double[] Rs = new double[T + 1];
        // Six stage centers, 0.125 apart. Their radii shrink from 0.32 at j = 0 to about 0.078 at
        // j = 5.
        for (int j = 0; j <= T; j++) {
            S[j] = origine.add(ezero.scale(j * pas));
            Rs[j] = 0.30 * (1 - j / (T + 1.2)) + 0.02;
        }
        for (int j = 0; j < T; j++) {
            double rr = Rs[j];
            // gaine de l'étage
            V.pave(S[j].add(ezero.scale(pas * 0.5)), sa, ezero, rr * 1.25, pas + 0.010, rr * 1.25, FER, blanc.fois(0.7f), j * 4, j);
            // Eight ring segments, 45° apart and offset by 22.5°. Each vertex also gets a rib to
            // the same angle on the next, narrower stage.
            for (int k = 0; k < 8; k++) {
                double a = k * Math.PI / 4 + Math.PI / 8, an = a + Math.PI / 4;
                Vec3 aa = sa.scale(Math.cos(a)).add(sbv.scale(Math.sin(a)));
                Vec3 bb = sa.scale(Math.cos(an)).add(sbv.scale(Math.sin(an)));
                Vec3 va2 = S[j].add(aa.scale(rr)), vb = S[j].add(bb.scale(rr));
                V.seg(va2, vb, 0.045, 0.040, ezero, FERC, blanc, 0.012);                    // anneau de l'étage
                Vec3 h = S[j + 1].add(aa.scale(Rs[j + 1]));
                V.seg(va2, h, 0.026, 0.026, aa, FER, blanc.fois(1.1f), 0.008);              // nervures vers l'étage suivant
                // Spurs go on even vertices only, and are skipped on the last stage (j = 4).
                if (k % 2 == 0 && j < T - 1) {
                    // ergot
                    Vec3 pt = va2.add(aa.scale(0.05)).add(ezero.scale(0.09 + 0.02 * j));
                    V.seg(va2, pt, 0.03, 0.03, aa, SPIRE, blanc, 0.006);
                    V.seg(pt, pt.add(ezero.scale(0.05)).add(aa.scale(0.01)), 0.016, 0.016, aa, SPIRE, blanc, 0.004);
                }
            }
        }
        // la pointe libre, qui monte jusqu'à une hauteur fixe
        Vec3 base2 = S[T];
        Vec3 eo = ezero;
        // Length chosen so the tip reaches y = 1.85 above the anchor, with a floor of 0.30.
        // Dividing by eo.y, floored at 0.5, keeps L bounded when the axis is near horizontal or
        // points down. For example, base2.y 0.9 and eo.y 0.95 give L = 1.0.
        double L = Math.max(0.30, (1.85 - base2.y) / Math.max(0.5, eo.y));
        // rivet de base
        V.pave(base2, sa, ezero, 0.11, 0.05, 0.11, FERC, blanc, 0, 0);
        Vec3 tip = base2.add(eo.scale(L));
        // The shaft stops 0.10 short of the tip; the segment near the end of the method fills 0.10
        // to 0.03 before it.
        V.seg(base2, tip.subtract(eo.scale(0.10)), 0.045, 0.045, sa, SPIRE, blanc, 0.0);
        for (int k = 1; k <= 3; k++) {
            // Three collars at 29%, 46% and 63% of L, each 0.01 narrower than the last.
            double s = L * (0.12 + k * 0.17);
            V.pave(base2.add(eo.scale(s)), sa, ezero, 0.080 - k * 0.010, 0.024, 0.080 - k * 0.010, FERC, blanc, k, 3);
        }
        // bague de fer et ergots latéraux
        Vec3 oeil = base2.add(eo.scale(L * 0.72));
        V.pave(oeil, sa.add(sbv).normalize(), eo, 0.07, 0.07, 0.07, FER, blanc, 6, 6);
        for (int side = -1; side <= 1; side += 2) {
            Vec3 e0 = base2.add(eo.scale(L * 0.45));
            Vec3 e1 = e0.add(sbv.scale(side * 0.09)).add(eo.scale(0.04)), e2 = e1.add(eo.scale(0.08)).add(sbv.scale(side * 0.012));
            V.seg(e0, e1, 0.026, 0.026, eo, SPIRE, blanc, 0.008);
            V.seg(e1, e2, 0.020, 0.020, sa, SPIRE, blanc, 0.006);
        }
        V.seg(tip.subtract(eo.scale(0.10)), tip.subtract(eo.scale(0.03)), 0.03, 0.03, sa, SPIRE, blanc, 0.0);

        // ===== Passe lumineuse — veines, pointe, halo, éclairs =====
        VertexConsumer eyes = bufferSource.getBuffer(RenderType.eyes(TEXTURE));
        Voxels VE = new Voxels(eyes, last, TW, TH, true);
        // Flash strength; an `eclat` of 12 gives about 1, and it is 0 when `eclat` is not
        // positive.
        float eclat = paratonnelle.eclat > 0 ? (paratonnelle.eclat - partialTick) / 12f : 0f;
        // Glow factor, clamped to 0.30–1.6, then cut to 15% of its value by full death.
        float trace = Mth.clamp(0.45f + 0.55f * Math.min(1f, lueurFix) + 0.2f * Mth.sin(t * 0.25f) * Math.min(1f, lueurFix) + eclat,
                0.30f, 1.6f) * (float) (1 - 0.85 * mort);   // s'éteint en mourant
        // Veines sur les deux côtés du cœur
        double maq = (H - 0.06) * 0.5 + 0.006;           // juste sur les flancs des tranches
        for (int side = -1; side <= 1; side += 2)
            for (int k = 0; k < raie; k++) {
                // Pulse between 0.7 and 1.0, travelling across the slices and shifted by side.
                float pul = 0.85f + 0.15f * Mth.sin(t * 0.3f - k * 0.7f + side);
                // `Math.min` caps each channel, since trace·pul can reach 1.6 (190·1.6 = 304).
                Formes.Teinte veine = new Formes.Teinte(Math.min(255, (int) (190f * trace * pul)), Math.min(255, (int) (120f * trace * pul)),
                        Math.min(255, (int) (255f * trace * pul)), 255, PLEINE, OverlayTexture.NO_OVERLAY);
                VE.pave(cz.add(ventre.scale(ty[k])).add(cotes.scale(side * maq)), dorsal, ventre,
                        tl[k] * 0.96, R * 1.78 / (raie - 1) + 0.004, 0.006, VEINE, veine, k * 7 + side * 3, k * 5);
            }
        // Filons le long des étages de la queue
        for (int j = 0; j < T; j++) {
            // Stage filons reuse the sheath box slightly enlarged, so the glow sits just outside
            // it.
            float pul = 0.80f + 0.2f * Mth.sin(t * 0.35f - j);
            Formes.Teinte filon = new Formes.Teinte(Math.min(255, (int) (200f * trace * pul)), Math.min(255, (int) (130f * trace * pul)),
                    Math.min(255, (int) (255f * trace * pul)), 255, PLEINE, OverlayTexture.NO_OVERLAY);
            VE.pave(S[j].add(ezero.scale(pas * 0.5)), sa, ezero, Rs[j] * 1.25 + 0.01, pas, Rs[j] * 1.25 + 0.01,
                    VEINE, filon, j * 9, j * 3);
        }
        // La pointe : lueur, halo, éclairs
        Formes.Teinte rubis = new Formes.Teinte(Math.min(255, (int) (240 * trace)), Math.min(255, (int) (215 * trace)), 255, 255, PLEINE, OverlayTexture.NO_OVERLAY);
        VE.pave(tip.subtract(ezero.scale(0.015)), sa, ezero, 0.026, 0.05, 0.026, POINTE, rubis, 0, 0);
        // The halo appears only with real glow or a flash. Its size grows from 0.05 up to 0.14 at
        // lueur + eclat ≥ 1.5.
        if (lueurFix > 0.25f || eclat > 0f) {
            double h = 0.05 + 0.06 * Math.min(1.5f, lueurFix + eclat);
            Formes.boule(eyes, last, tip, h, HALO, rubis.fois(0.45f), 5, 8);
        }
        boolean calle = paratonnelle.appel() > 0;
        if (calle || eclat > 0f || lueurFix > 0.9f) {
            // brindilles d'éclair qui courent le long de la pointe
            int nb = calle ? 6 : 3;
            for (int k = 0; k < nb; k++) {
                // The fractional part moves each spark along the tip from 0.15 to L − 0.05, then
                // wraps back. The k·0.37 term spreads the sparks apart.
                double s = 0.15 + (((k * 0.37) + t * 0.21) % 1.0) * (L - 0.2);
                double dd = t * 1.7 + k * 2.1;
                Vec3 e0 = base2.add(eo.scale(s)).add(sa.scale(0.05 * Math.cos(dd))).add(sbv.scale(0.05 * Math.sin(dd)));
                Vec3 e1 = e0.add(eo.scale(0.07)).add(sa.scale(-0.05 * Math.sin(dd))).add(sbv.scale(0.05 * Math.cos(dd)));
                VE.seg(e0, e1, 0.014, 0.014, sa, CRAQ, rubis, 0);
            }
        }
        // Reflet au bout de chaque tige oculaire
        if (sortie > 0.15) {
            for (int side = -1; side <= 1; side += 2) {
                Vec3 b0 = tete.add(cotes.scale(side * 0.085)).add(0, 0.08, 0).add(fAv.scale(0.04));
                double ph = t * 0.09 + side * 1.3;
                Vec3 dir = bas.scale(0.85).add(fAv.scale(0.4 + 0.08 * Math.sin(ph)))
                        .add(cotes.scale(side * (0.28 + 0.06 * Math.cos(ph)))).normalize();
                double lg = 0.44 * sortie * (1.0 - 0.3 * paratonnelle.appel() / 80.0);
                Vec3 dir2 = dir.add(fAv.scale(0.12 * Math.sin(ph * 1.3))).normalize();
                Vec3 b3 = b0.add(dir.scale(lg * 0.36)).add(dir2.scale(lg * 0.34))
                        .add(dir2.add(fAv.scale(0.15)).normalize().scale(lg * 0.3));
                VE.pave(b3.add(dir2.scale(0.03)).add(fAv.scale(0.03)), dir2, fAv, 0.02, 0.02, 0.02, POINTE,
                        rubis.fois(0.35f), 0, 0);
            }
        }

    }

}
