/*
 * Draws the white stag each frame from oriented boxes and segments in coordinates local to the
 * entity, then redraws its glowing parts in a second pass. render reads the interpolated body yaw,
 * head yaw and pitch, and the height and pitch kept in the entity's PattesCerf. From these it
 * builds a tilted body frame and emits the body, neck, head, antlers and legs through a Voxels on
 * a cutout buffer. Body, neck and skull boxes are queued in a halo list and antler tips in another
 * list; both are redrawn through an eyes render type whose brightness follows charge() and eclat.
 * The static boite, quad and v methods write textured quads straight to a VertexConsumer.
 */
package com.fentetia.hole.faune.s13.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fentetia.hole.faune.s13.CerfBlanc;
import com.fentetia.hole.faune.s13.PattesCerf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Rendu du cerf blanc : corps, encolure, tête et bois construits en pavés,
 * pattes posées par {@link PattesCerf}, puis yeux, halo et pointes des bois
 * en passe lumineuse.
 */
public class RenduCerf extends EntityRenderer<CerfBlanc> {

    static final ResourceLocation TEXTURE = ResourceLocation
            .fromNamespaceAndPath("fentetia_hole", "textures/entity/hole/cerf_blanc.png");
    static final int PLEINE = LightTexture.FULL_BRIGHT;
    /**
     * Each rectangle is {u0, v0, u1, v1} as fractions of the texture; quad gives these to a face's
     * four corners in order (u0,v0), (u1,v0), (u1,v1), (u0,v1).
     */
    static final float[] POIL = {0f, 0f, 0.5f, 0.5f};
    static final float[] BOIS = {0.5f, 0f, 1f, 0.5f};
    static final float[] SABOT = {0f, 0.5f, 0.25f, 0.75f};
    static final float[] OEIL = {0.25f, 0.5f, 0.5f, 0.75f};
    static final float[] HALO = {0.5f, 0.5f, 1f, 1f};
    static final float[] MUSEAU = {0f, 0.75f, 0.25f, 1f};
    static final int TW = 64, TH = 64;

    public RenduCerf(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 0.5f;
        this.shadowStrength = 0.35f;
    }

    @Override
    public ResourceLocation getTextureLocation(CerfBlanc e) {
        return TEXTURE;
    }

    /**
     * Returning 15 gives full block light wherever the stag stands.
     */
    @Override
    protected int getBlockLightLevel(CerfBlanc e, BlockPos pos) {
        return 15;
    }

    /**
     * The fields mirror boite's geometry arguments: two end points, a half-side at each end, a
     * side vector and a UV rectangle.
     */
    record Piece(Vec3 a, Vec3 b, double ra, double rb, Vec3 cote, float[] uv) {
    }

    record Oeuf(Vec3 c, Vec3 f, Vec3 h, double lf, double lh, double lc, float[] uv) {
    }

    @Override
    public void render(CerfBlanc e, float lacetE, float pt, PoseStack ps,
                       net.minecraft.client.renderer.MultiBufferSource buf, int lumiere) {
        super.render(e, lacetE, pt, ps, buf, lumiere);
        PattesCerf pa = e.pattes;
        // Hoof positions are not set yet, so nothing is drawn; the leg loop below reads pied and
        // piedO.
        if (pa.pied[0] == null) {
            return;
        }
        PoseStack.Pose pose = ps.last();
        // The body is built around the local origin, so o serves only to turn the world positions
        // returned by PattesCerf into the same local frame.
        Vec3 o = e.getPosition(pt);
        float lacet = Mth.rotLerp(pt, e.yBodyRotO, e.yBodyRot);
        float tete = Mth.rotLerp(pt, e.yHeadRotO, e.yHeadRot);
        // Head pitch is converted to radians here; yaw values stay in degrees and are converted
        // where the direction vectors are built.
        float tangTete = Mth.lerp(pt, e.xRotO, e.getXRot()) * Mth.DEG_TO_RAD;
        double haut = Mth.lerp(pt, pa.hauteurO, pa.hauteur);
        double tang = Mth.lerp(pt, pa.tangageO, pa.tangage);
        // Continuous time in ticks that drives breathing, the glow pulse and the mane-free idle
        // motion.
        float t = e.tickCount + pt;

        // While hurtTime or deathTime is positive the red hurt overlay is selected for every
        // opaque piece.
        int ov = OverlayTexture.pack(OverlayTexture.u(0f), OverlayTexture.v(
                e.hurtTime > 0 || e.deathTime > 0));
        // à la mort, le corps s'abaisse peu à peu (0,9 bloc au plus)
        double mort = e.deathTime > 0 ? Math.min(0.9, (e.deathTime + pt) * 0.05) : 0;

        VertexConsumer vc = buf.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        Voxels vx = new Voxels(vc, pose, TW, TH, false);
        Formes.Teinte blanc = new Formes.Teinte(255, 255, 255, 255, PLEINE, ov);
        Formes.Teinte gris = new Formes.Teinte(150, 158, 190, 255, PLEINE, ov);

        // pavés repris, un peu agrandis, dans la passe lumineuse du halo :
        // centre, axe, dos, puis les trois dimensions
        List<Object[]> halo = new ArrayList<>();

        // repère de corps : avant, côté, et axe/dos inclinés du tangage
        Vec3 f = new Vec3(-Mth.sin(lacet * Mth.DEG_TO_RAD), 0, Mth.cos(lacet * Mth.DEG_TO_RAD));
        // g is (-f.z, 0, f.x); with lacet 0, f is (0,0,1) and g is (-1,0,0).
        Vec3 g = new Vec3(f.z, 0, -f.x).reverse();
        Vec3 up = new Vec3(0, 1, 0);
        // axe and dos are f and up rotated together by tang (radians) in the vertical plane, so
        // they stay perpendicular; with tang 0 they equal f and up.
        Vec3 axe = f.scale(Math.cos(tang)).add(up.scale(Math.sin(tang)));
        Vec3 dos = up.scale(Math.cos(tang)).subtract(f.scale(Math.sin(tang)));
        // Amplitude 0.012, one breath about every 52 ticks (2π/0.12).
        double souffle = 0.012 * Mth.sin(t * 0.12f);
        // The centre sits 1.44 above the origin plus haut and breath, minus the death drop; at
        // deathTime 10 and pt 0.5 that drop is min(0.9, 10.5 × 0.05) = 0.525.
        Vec3 c = new Vec3(0, 1.34 + haut + 0.1 + souffle - mort, 0);
        Object[][] corps = { // centre, longueur le long de l'axe, hauteur, largeur
                {c.add(axe.scale(0.30)).add(dos.scale(0.02)), 0.62, 0.60 + souffle, 0.54},
                {c.add(axe.scale(0.30)).add(dos.scale(0.34)), 0.48, 0.08, 0.44},
                {c.subtract(axe.scale(0.12)).add(dos.scale(0.06)), 0.44, 0.48, 0.5},
                {c.subtract(axe.scale(0.46)).add(dos.scale(0.05)), 0.38, 0.54, 0.52},
                {c.subtract(axe.scale(0.46)).add(dos.scale(0.34)), 0.30, 0.06, 0.40},
        };
        for (int k = 0; k < corps.length; k++) {
            Object[] q = corps[k];
            vx.pave((Vec3) q[0], axe, dos, (double) q[1], (double) q[2], (double) q[3], POIL,
                    blanc, 5 * k, 3 * k);
            // The halo entry keeps the same order as pave's arguments, which the glow pass reads
            // back as q[0] to q[5].
            halo.add(new Object[]{q[0], axe, dos, q[1], q[2], q[3]});
        }
        // ventre légèrement moins blanc
        vx.pave(c.add(axe.scale(0.30)).subtract(dos.scale(0.31)), axe, dos, 0.46, 0.06, 0.44, POIL,
                gris.fois(1.3f), 2, 9);
        // flancs : bandes alternées blanches et grises de chaque côté
        for (int sg = -1; sg <= 1; sg += 2) {
            for (int k = 0; k < 4; k++) {
                // Strip centres along the axis are 0.42, 0.14, -0.14 and -0.42; odd strips sit
                // 0.03 lower, are 0.04 shorter and use the darker grey.
                double x = 0.42 - 0.28 * k;
                vx.pave(c.add(axe.scale(x)).add(g.scale(sg * (0.27 - 0.01 * k))).add(dos.scale(0.1 - 0.03 * (k % 2))),
                        axe, dos, 0.26, 0.3 - 0.04 * (k % 2), 0.04, POIL, k % 2 == 0 ? blanc : gris.fois(1.55f), 2 * k,
                        3 * k);
            }
        }
        // ligne du dos
        for (int k = 0; k < 6; k++) {
            // Six ridge boxes run from 0.5 to -0.45 along the axis at the same height on the back.
            vx.pave(c.add(axe.scale(0.5 - 0.19 * k)).add(dos.scale(0.37 - (k > 3 ? 0.0 : 0.0))), axe, dos, 0.12, 0.05,
                    0.2, MUSEAU, blanc, k, 2 * k);
        }
        // poitrail
        for (int k = 0; k < 4; k++) {
            // Four chest boxes step down the front from 0.12 to -0.18 along dos while narrowing
            // from 0.26 to 0.14.
            vx.pave(c.add(axe.scale(0.62 - 0.02 * k)).add(dos.scale(0.12 - 0.1 * k)), axe, dos, 0.1, 0.1,
                    0.26 - 0.04 * k, MUSEAU, blanc, k, k * 2);
        }
        // queue
        vx.pave(c.subtract(axe.scale(0.68)).add(dos.scale(0.2)), axe, dos, 0.06, 0.14, 0.1, POIL, blanc, 7, 1);
        vx.pave(c.subtract(axe.scale(0.7)).add(dos.scale(0.3)), axe, dos, 0.05, 0.08, 0.07, MUSEAU, blanc, 3, 3);

        // l'encolure suit l'orientation de la tête, pas celle du corps
        Vec3 ft = new Vec3(-Mth.sin(tete * Mth.DEG_TO_RAD), 0, Mth.cos(tete * Mth.DEG_TO_RAD));
        // Built like g, but from head yaw.
        Vec3 gt = new Vec3(ft.z, 0, -ft.x).reverse();
        Vec3 cou0 = c.add(axe.scale(0.48)).add(dos.scale(0.12));
        // The neck top rises straight up, not along the tilted body axis, and leans 0.3 toward the
        // head direction.
        Vec3 cou1 = cou0.add(ft.scale(0.3)).add(up.scale(0.68));
        // One radius per neck segment, tapering from base to throat.
        double[] lc = {0.36, 0.3, 0.25, 0.21};
        for (int k = 0; k < 4; k++) {
            Vec3 a = cou0.lerp(cou1, k / 4.0);
            Vec3 b = cou0.lerp(cou1, (k + 1) / 4.0);
            vx.seg(a, b, lc[k], lc[k] * 1.1, ft, POIL, blanc, 0.04);
            // The stored axis b - a is not normalised; the length is given separately as the
            // segment distance.
            halo.add(new Object[]{a.add(b).scale(0.5), b.subtract(a), ft, b.distanceTo(a), lc[k] * 1.1, lc[k]});
        }
        // crinière sous l'encolure
        for (int k = 0; k < 4; k++) {
            // Each mane box sits at a segment's midpoint, pushed against the head direction by
            // 0.55 of that segment's radius.
            Vec3 a = cou0.lerp(cou1, (k + 0.5) / 4.0).subtract(ft.scale(lc[k] * 0.55));
            vx.pave(a, cou1.subtract(cou0), ft.reverse(), 0.1, 0.06, 0.08, MUSEAU, blanc, k, 0);
        }

        // tête
        Vec3 dirT = ft.scale(Math.cos(0.6 + tangTete)).add(up.scale(-Math.sin(0.6 + tangTete)));
        Vec3 crane = cou1.add(dirT.scale(0.08));
        vx.pave(crane, dirT, up, 0.26, 0.22, 0.22, POIL, blanc, 9, 5);
        halo.add(new Object[]{crane, dirT, up, 0.26, 0.22, 0.22});
        vx.pave(crane.add(dirT.scale(0.18)).add(up.scale(-0.015)), dirT, up, 0.14, 0.15, 0.15, POIL, blanc, 4, 9);
        Vec3 museau = crane.add(dirT.scale(0.31)).add(up.scale(-0.03));
        vx.pave(museau, dirT, up, 0.12, 0.11, 0.12, MUSEAU, blanc, 0, 0);
        vx.pave(museau.add(dirT.scale(0.065)).add(up.scale(0.02)), dirT, up, 0.02, 0.05, 0.08, SABOT, gris, 0, 0);
        // oreilles
        for (int sg = -1; sg <= 1; sg += 2) {
            Vec3 o0 = crane.add(gt.scale(0.1 * sg)).add(up.scale(0.08)).subtract(dirT.scale(0.06));
            Vec3 o1 = o0.add(gt.scale(0.15 * sg)).add(up.scale(0.06)).subtract(ft.scale(0.03));
            vx.seg(o0, o1, 0.09, 0.03, ft, POIL, blanc, 0.0);
            vx.seg(o0.lerp(o1, 0.2).add(ft.scale(0.016)), o0.lerp(o1, 0.85).add(ft.scale(0.016)), 0.05, 0.01, ft,
                    MUSEAU, gris, 0.0);
        }

        // bois : un merrain courbe par côté, avec des andouillers tous les deux segments ;
        // les extrémités sont gardées pour la passe lumineuse
        List<Vec3> pointes = new ArrayList<>();
        for (int sg = -1; sg <= 1; sg += 2) {
            Vec3 base = crane.add(gt.scale(0.07 * sg)).add(up.scale(0.1)).subtract(dirT.scale(0.04));
            // Eleven points give ten segments, so mr holds one radius per segment, tapering from
            // 0.085 to 0.04 at k = 9.
            int nb = 10;
            Vec3[] mer = new Vec3[nb + 1];
            double[] mr = new double[nb];
            for (int k = 0; k <= nb; k++) {
                double u = k / (double) nb;
                // At u = 1 the tip is about 1.12 above the base, 0.52 outward and 0.11 forward,
                // after curving back by up to 0.55·sin(0.75π) ≈ 0.39 partway along.
                mer[k] = base.add(up.scale(1.15 * Math.sin(u * 1.35)))
                        .add(gt.scale(sg * (0.12 + 0.55 * u - 0.15 * u * u)))
                        .add(ft.scale(-0.55 * Math.sin(u * Math.PI * 0.75) + 0.5 * u * u * u));
                if (k < nb) mr[k] = 0.085 - 0.05 * u;
            }
            vx.chaine(mer, mr, ft, BOIS, blanc, null);
            vx.pave(base, ft, up, 0.12, 0.06, 0.12, BOIS, gris.fois(1.4f), 1, 1);
            pointes.add(mer[nb]);
            // Tines grow at k = 2, 4, 6 and 8; with the main tip this adds five points per side to
            // pointes.
            for (int k = 2; k < nb; k += 2) {
                // Tine length stays between 0.18 and 0.30.
                double lg = 0.24 + 0.06 * Math.sin(k * 1.7);
                Vec3 d1 = up.scale(0.85).add(ft.scale(0.4)).add(gt.scale(sg * 0.2)).normalize();
                // d1 leans up, forward and outward; d2 bends the second half further forward.
                Vec3 d2 = d1.add(ft.scale(0.6)).normalize();
                Vec3 a1 = mer[k].add(d1.scale(lg * 0.5)), a2 = a1.add(d2.scale(lg * 0.5));
                double w = mr[k] * 0.75;
                vx.seg(mer[k], a1, w, ft, BOIS, blanc);
                vx.seg(a1, a2, w * 0.65, ft, BOIS, blanc);
                pointes.add(a2);
            }
        }

        // pattes : hanche, genou et sabot donnés par PattesCerf, en coordonnées locales
        for (int i = 0; i < 4; i++) {
            // The hip is computed with the lowered height haut - mort so legs follow the sinking
            // body.
            Vec3 h = PattesCerf.hanche(i, o, lacet, haut - mort, tang).subtract(o);
            Vec3 p = pa.piedO[i].lerp(pa.pied[i], pt).subtract(o);
            // Only while dying.
            if (mort > 0.0) {
                // le sabot remonte avec le corps qui s'affaisse
                p = p.add(0.0, Math.min(mort * 0.5, Math.max(0.0, h.y - p.y - 0.45)), 0.0);
            }
            Vec3 dessusSabot = p.add(0.0, 0.08, 0.0);
            // The point 0.08 above the hoof is passed to atteindre, and the hoof is rebuilt from
            // its result so the two stay 0.08 apart.
            dessusSabot = PattesCerf.atteindre(h, dessusSabot);
            p = dessusSabot.subtract(0.0, 0.08, 0.0);
            Vec3 genou = PattesCerf.genou(i, h, dessusSabot, lacet);
            // Indices 0 and 1 get the thinner front-leg sizes.
            boolean avant = i < 2;
            // The thigh starts 0.14 above the hip along dos, shifted slightly back for front legs
            // and forward for hind legs.
            Vec3 h0 = h.add(dos.scale(0.14)).add(axe.scale(avant ? -0.02 : 0.04));
            vx.seg(h0, h, avant ? 0.2 : 0.25, avant ? 0.24 : 0.3, f, POIL, blanc, 0.03);
            vx.seg(h, h.lerp(genou, 0.5), avant ? 0.13 : 0.16, f, POIL, blanc);
            vx.seg(h.lerp(genou, 0.5), genou, avant ? 0.1 : 0.115, f, POIL, blanc);
            vx.cube(genou, 0.09, POIL, blanc);
            vx.seg(genou, dessusSabot, 0.065, f, POIL, blanc);
            vx.pave(dessusSabot.add(0.0, 0.015, 0.0), f, up, 0.09, 0.03, 0.08, MUSEAU, blanc, 0, 0);
            // sabot fendu
            for (int sg = -1; sg <= 1; sg += 2) {
                // Two halves offset ±0.022 sideways form the cleft hoof.
                vx.pave(p.add(0.0, 0.04, 0.0).add(g.scale(sg * 0.022)).add(f.scale(0.01)), f, up, 0.1, 0.08, 0.04,
                        SABOT, gris, 0, 0);
            }
        }

        // passe lumineuse : yeux, halo et pointes des bois
        VertexConsumer lumv = buf.getBuffer(RenderType.eyes(TEXTURE));
        // Uses the same pose as the opaque pass, so glowing parts line up with the body.
        Voxels vl = new Voxels(lumv, pose, TW, TH, true);
        for (int sg = -1; sg <= 1; sg += 2) {
            Vec3 y = crane.add(dirT.scale(0.04)).add(gt.scale(0.111 * sg)).add(up.scale(0.025));
            vl.pave(y, dirT, up, 0.06, 0.04, 0.01, OEIL,
                    new Formes.Teinte(255, 255, 255, 255, PLEINE, OverlayTexture.NO_OVERLAY));
        }
        // intensité : charge, éclat récent et légère pulsation
        float force = 0.22f + 0.20f * e.charge() + (e.eclat > 0 ? 0.08f * (e.eclat - pt) : 0f)
                + 0.05f * Mth.sin(t * 0.2f);
        // With charge 0, no eclat and the pulse at zero, force is 0.22, giving a halo colour of
        // (13, 15, 33).
        force = Mth.clamp(force, 0f, 1.2f);
        // Blue is capped at 150 through min(1, force) while red and green can reach 72 and 86 at
        // force 1.2.
        Formes.Teinte hl = new Formes.Teinte((int) (60f * force), (int) (72f * force),
                (int) (150f * Math.min(1f, force)), 255, PLEINE, OverlayTexture.NO_OVERLAY);
        // Each stored box is redrawn 0.06 larger in every dimension.
        for (Object[] q : halo) {
            vl.pave((Vec3) q[0], (Vec3) q[1], (Vec3) q[2], (double) q[3] + 0.06,
                    (double) q[4] + 0.06, (double) q[5] + 0.06, HALO, hl, 0, 0);
        }
        // Tips use force + 0.3 capped at 1; at force 0.22 that is (93, 98, 255).
        Formes.Teinte tip = new Formes.Teinte((int) (180f * Math.min(1f, force + 0.3f)),
                (int) (190f * Math.min(1f, force + 0.3f)), 255, 255, PLEINE, OverlayTexture.NO_OVERLAY);
        for (Vec3 q : pointes) {
            vl.cube(q, 0.05, HALO, tip);
            Formes.boule(lumv, pose, q, 0.09, HALO, hl, 3, 6);
        }
    }

    /** Boîte entre a et b, de demi-côtés ra et rb, orientée par le vecteur cote. */
    static void boite(VertexConsumer vc, PoseStack.Pose pose, Vec3 a, Vec3 b, double ra, double rb, Vec3 cote,
                      float[] uv, int r, int g, int bl, int l, int ov) {
        Vec3 d = b.subtract(a);
        // A zero-length axis has no direction, so nothing is emitted.
        if (d.lengthSqr() < 1e-10) {
            return;
        }
        Vec3 u = d.normalize();
        // Removes the part of cote along the axis so the side vector is perpendicular to it.
        Vec3 s = cote.subtract(u.scale(cote.dot(u)));
        if (s.lengthSqr() < 1e-6) {
            // cote parallèle à l'axe : on prend un autre repère
            s = Math.abs(u.y) < 0.9 ? u.cross(new Vec3(0, 1, 0)) : u.cross(new Vec3(1, 0, 0));
        }
        s = s.normalize();
        // s, w and u form a perpendicular frame around the axis.
        Vec3 w = u.cross(s).normalize();
        Vec3[] pa = RenduFaucheux.coins(a, s, w, ra);
        Vec3[] pb = RenduFaucheux.coins(b, s, w, rb);
        for (int k = 0; k < 4; k++) {
            int m = (k + 1) % 4;
            // Each side's normal points from end a toward the middle of that side's edge.
            Vec3 nrm = pa[k].add(pa[m]).scale(0.5).subtract(a).normalize();
            quad(vc, pose, pa[k], pa[m], pb[m], pb[k], nrm, uv, r, g, bl, l, ov);
        }
        // The start cap winds its corners in reverse and faces -u; the end cap faces +u.
        quad(vc, pose, pa[3], pa[2], pa[1], pa[0], u.reverse(), uv, r, g, bl, l, ov);
        quad(vc, pose, pb[0], pb[1], pb[2], pb[3], u, uv, r, g, bl, l, ov);
    }

    /**
     * Emits four vertices with one shared normal, mapping the UV rectangle's corners onto p0 to p3
     * in order.
     */
    static void quad(VertexConsumer vc, PoseStack.Pose pose, Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, Vec3 n, float[] uv,
                     int r, int g, int b, int l, int ov) {
        v(vc, pose, p0, uv[0], uv[1], n, r, g, b, l, ov);
        v(vc, pose, p1, uv[2], uv[1], n, r, g, b, l, ov);
        v(vc, pose, p2, uv[2], uv[3], n, r, g, b, l, ov);
        v(vc, pose, p3, uv[0], uv[3], n, r, g, b, l, ov);
    }

    static void v(VertexConsumer vc, PoseStack.Pose pose, Vec3 p, float u, float vv, Vec3 n, int r, int g, int b,
                  int l, int ov) {
        // Alpha is always 255; lighting and overlay come from the caller.
        vc.addVertex(pose, (float) p.x, (float) p.y, (float) p.z).setColor(r, g, b, 255).setUv(u, vv).setOverlay(ov)
                .setLight(l).setNormal(pose, (float) n.x, (float) n.y, (float) n.z);
    }
}
