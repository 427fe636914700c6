/*
 * Draws the six-legged creature each frame from the leg state the entity carries. Each leg's hip
 * comes from the body yaw and its foot is interpolated by the partial tick, and PattesFaucheux
 * places the knee between them. The legs, body, ring column, horns and head are then emitted as
 * boxes through a Voxels instance into a cutout buffer. A second pass reuses the knee, hip, shin,
 * disc, tip and head positions gathered earlier to draw glowing parts into an eyes buffer at full
 * light. Every position is taken relative to the entity origin.
 */
package com.fentetia.hole.faune.s13.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fentetia.hole.faune.s13.FulguroFaucheux;
import com.fentetia.hole.faune.s13.PattesFaucheux;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Rendu du Fulguro Faucheux : corps carapacé, 6 pattes articulées et, au-dessus
 * du dos, une colonne d'anneaux terminée par une pointe lumineuse.
 * Le tout est construit en voxels (Voxels), avec une couche lumineuse par-dessus.
 */
public class RenduFaucheux extends EntityRenderer<FulguroFaucheux> {
    /**
     * Single 64x64 atlas shared by both passes; the four UV rectangles below each cut one quarter
     * of it.
     */
    static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("fentetia_hole", "textures/entity/hole/fulguro_faucheux.png");

    /**
     * Packed light value with block and sky light both at their maximum, so glowing faces ignore
     * world light.
     */
    static final int PLEINE = 0x00F000F0;

    /**
     * UV rectangle as {u0, v0, u1, v1} in 0..1 texture space; quad reads uv[0], uv[1] as one
     * corner and uv[2], uv[3] as the opposite one.
     */
    static final float[] FER = {0f, 0f, 0.5f, 0.5f};

    static final float[] LUEUR = {0.5f, 0f, 1f, 0.5f};

    static final float[] CORPS = {0f, 0.5f, 0.5f, 1f};

    static final float[] CRETE = {0.5f, 0.5f, 1f, 1f};

    /**
     * Texture size in pixels, passed to both Voxels instances; it matches the 0.5 splits of the UV
     * quarters.
     */
    static final int TW = 64, TH = 64;

    public RenduFaucheux(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 0.7f;
        this.shadowStrength = 0.6f;
    }

    @Override
    public ResourceLocation getTextureLocation(FulguroFaucheux e) {
        return TEXTURE;
    }

    @Override
    public void render(FulguroFaucheux e, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource source, int packed) {
        super.render(e, entityYaw, partialTick, pose, source, packed);
        PattesFaucheux legs = e.pattes;
        // Nothing but the base render is drawn until the leg state has a first foot position,
        // since every leg below dereferences piedO and pied.
        if (legs.pied[0] == null) return;

        VertexConsumer consumer = source.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        PoseStack.Pose line = pose.last();
        Voxels voxels = new Voxels(consumer, line, TW, TH, false);
        Level level = e.level();
        Vec3 origin = e.getPosition(partialTick);
        float bodyYaw = Mth.rotLerp(partialTick, e.yBodyRotO, e.yBodyRot);

        // OverlayTexture.v(true) picks the red hurt row, so the whole model flashes red while hurt
        // or dying.
        int overlay = OverlayTexture.pack(OverlayTexture.u(0f), OverlayTexture.v(e.hurtTime > 0 || e.deathTime > 0));
        float time = e.tickCount + partialTick;
        boolean sprint = e.sprinte();
        Vec3 up = new Vec3(0, 1, 0);

        // --- Pattes ---
        Vec3[] genoux = new Vec3[6], hanches = new Vec3[6], pointes = new Vec3[6];
        float[] eclats = new float[6];
        for (int i = 0; i < 6; i++) {
            Vec3 h = PattesFaucheux.hanche(i, origin, bodyYaw);
            // Interpolates each foot from last tick's position to this tick's so motion stays
            // smooth between ticks.
            Vec3 p = legs.piedO[i].lerp(legs.pied[i], partialTick);
            // A planted foot (phase 0) with a known contact face is pushed 0.013 blocks along that
            // face's normal, keeping the tip just off the block surface.
            if (legs.face[i] != null && legs.phase[i] == 0) {
                p = p.add(legs.face[i].getStepX() * 0.013, legs.face[i].getStepY() * 0.013, legs.face[i].getStepZ() * 0.013);
            }
            Vec3 ext = PattesFaucheux.exterieur(i, bodyYaw);
            Vec3 k = PattesFaucheux.genou(h, p, ext);
            Vec3 dk = p.subtract(k);
            // limite la longueur du tibia
            if (dk.length() > 3.3009999999999997) p = k.add(dk.normalize().scale(3.3));

            // Thigh and shin each take the world light at their own midpoint, so a leg reaching
            // into shadow darkens only the part that is in it.
            Formes.Teinte th = new Formes.Teinte(255, 255, 255, 255, lum(level, h, k), overlay);
            Formes.Teinte tb = new Formes.Teinte(255, 255, 255, 255, lum(level, k, p), overlay);
            // Positions are made relative to the entity origin because the pose stack is already
            // at the entity's position.
            Vec3 hr = rel(h, origin), kr = rel(k, origin), pr = rel(p, origin);
            Vec3 hk = kr.subtract(hr);

            // Cuisse (hanche → genou), s'amincissant le long du segment
            voxels.seg(hr, hr.add(hk.scale(0.25)), 0.28, ext, FER, th);
            voxels.seg(hr.add(hk.scale(0.25)), hr.add(hk.scale(0.6)), 0.23, ext, FER, th);
            voxels.seg(hr.add(hk.scale(0.6)), kr, 0.18, ext, FER, th);
            // Plaques et pointes dorsales sur la cuisse
            Vec3 dosC = Formes.perp(hk.normalize(), up);
            for (int pl = 0; pl < 3; pl++) {
                // Plates start at 6 %, 36 % and 66 % of the thigh and each spans 34 %, so
                // neighbours overlap by 4 % and the last ends at the knee. Each plate is also
                // thinner and lower than the one before.
                double u0 = 0.06 + 0.3 * pl;
                voxels.seg(hr.add(hk.scale(u0)).add(dosC.scale(0.15 - 0.02 * pl)), hr.add(hk.scale(u0 + 0.34)).add(dosC.scale(0.13 - 0.02 * pl)), 0.3 - 0.04 * pl, 0.05, dosC, CORPS, th, 0f);
                // Spike base sits at the middle of its plate, slightly above it.
                Vec3 pq = hr.add(hk.scale(u0 + 0.17)).add(dosC.scale(0.18 - 0.02 * pl));
                voxels.seg(pq, pq.add(dosC.scale(0.12)).subtract(hk.normalize().scale(0.05)), 0.06, dosC, CRETE, th);
            }

            // Tibia + métatarse (genou → pied), avec bourrelets aux articulations
            Vec3 kp = pr.subtract(kr);
            // The shin tapers in five steps from 0.19 down to 0.035 half-width, at 20 %, 45 %, 70
            // % and 88 % of knee to foot.
            voxels.seg(kr, kr.add(kp.scale(0.20)), 0.19, ext, FER, tb);
            voxels.seg(kr.add(kp.scale(0.20)), kr.add(kp.scale(0.45)), 0.15, ext, FER, tb);
            voxels.seg(kr.add(kp.scale(0.45)), kr.add(kp.scale(0.70)), 0.11, ext, FER, tb);
            voxels.seg(kr.add(kp.scale(0.70)), kr.add(kp.scale(0.88)), 0.07, ext, FER, tb);
            voxels.seg(kr.add(kp.scale(0.88)), pr, 0.035, 0.035, ext, FER, tb, 0f);
            // The three joint rings straddle the taper boundaries at 20 %, 45 % and 70 %, hiding
            // the width steps.
            voxels.seg(kr.add(kp.scale(0.18)), kr.add(kp.scale(0.23)), 0.24, 0.24, ext, CORPS, tb, 0f); // genou
            voxels.seg(kr.add(kp.scale(0.43)), kr.add(kp.scale(0.48)), 0.19, 0.19, ext, CORPS, tb, 0f); // cheville
            voxels.seg(kr.add(kp.scale(0.68)), kr.add(kp.scale(0.72)), 0.14, 0.14, ext, CORPS, tb, 0f); // métatarse
            // Plaque le long du tibia
            Vec3 dosT = Formes.perp(kp.normalize(), ext);
            voxels.seg(kr.add(kp.scale(0.05)).add(dosT.scale(0.1)), kr.add(kp.scale(0.4)).add(dosT.scale(0.08)), 0.12, 0.04, dosT, CORPS, tb, 0f);

            // Keeps origin-relative knee, hip and a point 35 % down the shin for the glow pass
            // after the loop.
            genoux[i] = kr; hanches[i] = hr; pointes[i] = kr.add(kp.scale(0.35));
            // While sprinting, each leg's glow size flickers by up to ±0.02. Offsetting the phase
            // by the leg index keeps the legs out of step.
            eclats[i] = sprint ? 0.02f * Mth.sin(time * 2.3f + i) : 0f;
        }

        // --- Corps : léger balancement, affaissement à la mort ---
        float bob = 0.04f * Mth.sin(time * 0.25f);
        // Body centre rides 4 blocks above the origin. After death it sinks 0.12 per tick, capped
        // at 2.5, which is reached after about 21 ticks.
        Vec3 c = new Vec3(0, 4.0 + bob - (e.deathTime > 0 ? Math.min(2.5, e.deathTime * 0.12) : 0), 0);
        // Forward is derived from leg 0's outward direction with the yaw shifted by 35 degrees.
        Vec3 av = PattesFaucheux.exterieur(0, bodyYaw - 35f); // direction avant
        // Rotates forward by 90 degrees in the horizontal plane, (x, z) → (−z, x), giving the
        // sideways axis.
        Vec3 cote = new Vec3(-av.z, 0, av.x);
        // Body light is sampled once at the world position of the body centre and shared by every
        // body part.
        Formes.Teinte fer = new Formes.Teinte(255, 255, 255, 255, LevelRenderer.getLightColor(level, BlockPos.containing(origin.add(c))), overlay);

        voxels.pave(c.add(0, -0.12, 0), av, up, 1.10, 0.48, 1.04, CORPS, fer, 0, 0); // cephalothorax
        voxels.pave(c.add(0, 0.14, 0), av, up, 0.90, 0.08, 0.86, FER, fer, 3, 3); // dos cuirassé
        // Eight studs 45 degrees apart on a circle of radius 0.36 around the centre of the back.
        for (int k = 0; k < 8; k++) { // couronne de plots sur le dos
            double a = Math.PI * 2 * k / 8;
            voxels.pave(c.add(av.scale(Math.cos(a) * 0.36)).add(cote.scale(Math.sin(a) * 0.36)).add(0, 0.20, 0), av, up, 0.07, 0.05, 0.07, CRETE, fer, k, k);
        }
        voxels.pave(c.add(0, -0.42, 0), av, up, 0.76, 0.20, 0.72, CORPS, fer, 4, 6); // abdomen
        voxels.pave(c.add(0, -0.60, 0), av, up, 0.50, 0.16, 0.48, CORPS, fer, 8, 2);
        voxels.pave(c.add(0, -0.75, 0), av, up, 0.26, 0.14, 0.26, CRETE, fer, 2, 10);
        voxels.pave(c.add(0, -0.87, 0), av, up, 0.10, 0.10, 0.10, CRETE, fer, 6, 12); // dard
        // sg takes only −1 and +1, mirroring the parts onto both sides.
        for (int sg = -1; sg <= 1; sg += 2) {
            for (int k = 0; k < 3; k++) { // plaques latérales
                // Side plates sit at forward offsets 0.28, 0 and −0.28. Each one is 0.04 lower and
                // 0.04 shorter than the one before.
                voxels.pave(c.add(cote.scale(sg * 0.54)).add(av.scale(0.28 - 0.28 * k)).add(0, -0.08 - 0.04 * k, 0), av, up, 0.30, 0.30 - 0.04 * k, 0.06, FER, fer, 3 * k, 5);
            }
        }
        voxels.pave(c.add(av.scale(-0.57)).add(0, -0.10, 0), av, up, 0.06, 0.34, 0.80, FER, fer, 1, 1); // bouclier arrière
        voxels.pave(c.add(av.scale(-0.60)).add(0, -0.12, 0), av, up, 0.04, 0.24, 0.60, CORPS, fer, 5, 5);
        for (int i = 0; i < 6; i++) {
            // Horizontal vector from the body centre to the hip; multiply(1, 0, 1) drops height so
            // the shoulder stays level. Both points are origin-relative, so the difference is
            // consistent.
            Vec3 d = hanches[i].subtract(c).multiply(1, 0, 1);
            voxels.pave(c.add(d.scale(1.12)).add(0, 0.05, 0), d, up, 0.32, 0.30, 0.30, FER, fer, i * 2, 3); // omoplate
            voxels.pave(c.add(d.scale(1.12)).add(0, 0.22, 0), d, up, 0.24, 0.06, 0.34, CORPS, fer, i, 1); // grosse soie
        }

        // --- Colonne d'anneaux au-dessus du dos, légèrement inclinée vers l'arrière ---
        double y = 0.09;
        double[] tailles = {0.84, 0.68, 0.54, 0.42, 0.30, 0.19};
        double[] hauts = {0.20, 0.20, 0.18, 0.18, 0.16, 0.16};
        // Only the first five slots are filled, one disc between each pair of rings; the sixth
        // stays null.
        Vec3[] disques = new Vec3[tailles.length];
        for (int k = 0; k < tailles.length; k++) {
            double l = tailles[k];
            // Each ring is shifted 0.02 further back than the one below, tilting the column
            // rearward.
            voxels.pave(c.add(0, y + hauts[k] * 0.5, 0).add(av.scale(-0.02 * k)), av, up, l, hauts[k], l, CRETE, fer, 3 * k, 2 * k);
            y += hauts[k];
            if (k < tailles.length - 1) {
                disques[k] = c.add(0, y + 0.02, 0).add(av.scale(-0.02 * k));
                // Discs are turned 45 degrees by using forward plus side as their facing, and are
                // 0.12 wider than their ring.
                voxels.pave(disques[k], av.add(cote).normalize(), up, l + 0.12, 0.04, l + 0.12, CORPS, fer, k, 9);
                y += 0.04;
            }
        }
        // Tip point sits 0.18 above the column top and 0.12 back; the glow pass reuses it.
        Vec3 bout = c.add(0, y + 0.18, 0).add(av.scale(-0.12));
        voxels.seg(c.add(0, y, 0).add(av.scale(-0.10)), bout, 0.07, av, CRETE, fer);

        // cornes latérales recourbées
        for (int sg = -1; sg <= 1; sg += 2) {
            Vec3 a0 = c.add(cote.scale(sg * 0.36)).add(0, 0.12, 0);
            // Each horn has two segments stepping 0.05 further outward each; the second is thinner
            // and rises 0.22.
            voxels.seg(a0, a0.add(cote.scale(sg * 0.05)).add(0, 0.20, 0), 0.12, av, CRETE, fer);
            voxels.seg(a0.add(cote.scale(sg * 0.05)).add(0, 0.20, 0), a0.add(cote.scale(sg * 0.10)).add(0, 0.42, 0), 0.07, av, CRETE, fer);
        }

        // --- Tête et mâchoires ---
        Vec3 tete = c.add(av.scale(0.62)).add(0, -0.12, 0);
        voxels.pave(tete, av, up, 0.40, 0.32, 0.46, CORPS, fer, 10, 4);
        voxels.pave(tete.add(0, 0.18, 0).subtract(av.scale(0.03)), av, up, 0.30, 0.06, 0.38, FER, fer, 2, 2);
        voxels.pave(tete.add(av.scale(0.20)).add(0, -0.04, 0), av, up, 0.12, 0.18, 0.30, FER, fer, 2, 8);
        for (int sg = -1; sg <= 1; sg += 2) {
            Vec3 m0 = tete.add(av.scale(0.24)).add(cote.scale(sg * 0.10)).add(0, -0.12, 0);
            // Each mandible runs forward and down while moving 0.04 toward the middle, so the pair
            // converges.
            voxels.seg(m0, m0.add(av.scale(0.12)).add(cote.scale(-sg * 0.04)).add(0, -0.08, 0), 0.04, up, CRETE, fer);
        }

        // --- Couche lumineuse ---
        VertexConsumer eyes = source.getBuffer(RenderType.eyes(TEXTURE));
        Voxels glow = new Voxels(eyes, line, TW, TH, true);
        Formes.Teinte vif = new Formes.Teinte(255, 255, 255, 255, PLEINE, OverlayTexture.NO_OVERLAY);
        // Dim tint for the halos; the glow calls scale it down further.
        Formes.Teinte halo = new Formes.Teinte(70, 50, 150, 255, PLEINE, OverlayTexture.NO_OVERLAY);

        for (int i = 0; i < 6; i++) { // genoux, hanches et tibias incandescents
            glow.cube(genoux[i], 0.15 + eclats[i], LUEUR, vif);
            Formes.boule(eyes, line, genoux[i], 0.22 + eclats[i] * 2f, LUEUR, halo.fois(0.45f), 4, 8);
            glow.cube(hanches[i], 0.12, LUEUR, vif.fois(0.9f));
            glow.cube(pointes[i], 0.08, LUEUR, vif.fois(0.6f));
        }
        for (int sg = -1; sg <= 1; sg += 2) { // yeux
            Vec3 yy = tete.add(av.scale(0.205)).add(cote.scale(0.11 * sg)).add(0, 0.05, 0);
            glow.pave(yy, av, up, 0.03, 0.06, 0.08, LUEUR, vif);
            Formes.boule(eyes, line, yy, 0.08, LUEUR, halo.fois(0.5f), 4, 8);
        }
        // Stops before the last slot of disques, which is never filled.
        for (int k = 0; k < disques.length - 1; k++) { // anneaux chargés, pulsent en sprint
            // Sprinting pulses ring glow between 0.35 and 0.85. Otherwise it drifts slowly between
            // 0.20 and 0.50.
            float f = 0.35f + (sprint ? 0.5f * Math.abs(Mth.sin(time * 1.7f + k)) : 0.15f * Mth.sin(time * 0.2f + k));
            // Glow ring is 0.13 wider than its ring, 0.01 wider than the disc it overlays.
            double l = tailles[k] + 0.13;
            glow.pave(disques[k], av.add(cote).normalize(), up, l, 0.02, l, LUEUR, halo.fois(f));
        }
        // Tip glow grows from 0.07 to at most 0.10 while sprinting.
        glow.cube(bout, 0.07 + (sprint ? 0.03 * Math.abs(Mth.sin(time * 1.7f)) : 0), LUEUR, vif);
        Formes.boule(eyes, line, bout, 0.16, LUEUR, halo.fois(0.5f), 4, 8);
    }

    /** Position relative à l'origine de l'entité. */
    static Vec3 rel(Vec3 p, Vec3 origin) {
        return p.subtract(origin);
    }

    /** Lumière du monde au milieu du segment a-b. */
    static int lum(Level level, Vec3 a, Vec3 b) {
        // BlockPos.containing floors the midpoint to the block that holds it.
        return LevelRenderer.getLightColor(level, BlockPos.containing(a.add(b).scale(0.5)));
    }

    /** Cube plein en pleine lumière, centré sur c. */
    static void cube(VertexConsumer consumer, PoseStack.Pose pose, Vec3 c, double r, float[] uv, int overlay) {
        // Built as a tube along world y from c − r to c + r with half-width r at both ends. The x
        // axis fixes the face orientation, and light is always PLEINE.
        boite(consumer, pose, c.add(0, -r, 0), c.add(0, r, 0), r, r, new Vec3(1, 0, 0), uv, PLEINE, overlay);
    }

    /**
     * Tube à 4 pans entre a et b (4 quads latéraux + 2 bouchons), demi-largeurs
     * ra/rb aux extrémités, orienté autour de d = b-a ; cote fixe l'orientation
     * des pans.
     */
    static void boite(VertexConsumer consumer, PoseStack.Pose pose, Vec3 a, Vec3 b, double ra, double rb, Vec3 cote, float[] uv, int light, int overlay) {
        Vec3 d = b.subtract(a);
        // A zero-length axis can't be normalized, so degenerate segments emit nothing.
        if (d.lengthSqr() < 1.0E-10) return;
        Vec3 u = d.normalize(); // axe local +y
        // Removes from cote its component along the axis, leaving a side direction perpendicular
        // to the axis.
        Vec3 s = cote.subtract(u.scale(cote.dot(u))); // latéral
        // Falls back when cote is parallel to the axis. For example, cote = u = (1, 0, 0) leaves s
        // = 0; since |u.y| < 0.9, s = u × (0, 1, 0) = (0, 0, 1). Near-vertical axes cross with x
        // instead.
        if (s.lengthSqr() < 1.0E-6) s = Math.abs(u.y) < 0.9 ? u.cross(new Vec3(0, 1, 0)) : u.cross(new Vec3(1, 0, 0));
        s = s.normalize();
        Vec3 w = u.cross(s).normalize();
        Vec3[] cornersA = coins(a, s, w, ra);
        Vec3[] cornersB = coins(b, s, w, rb);
        for (int k = 0; k < 4; k++) {
            int m = (k + 1) % 4;
            // Side normal points from the axis at a toward the middle of that face's edge, which
            // is perpendicular to the axis and therefore outward.
            Vec3 nrm = cornersA[k].add(cornersA[m]).scale(0.5).subtract(a).normalize();
            quad(consumer, pose, cornersA[k], cornersA[m], cornersB[m], cornersB[k], nrm, uv, light, overlay);
        }
        // The end caps use opposite corner orders so each faces away from the tube: −u at a and +u
        // at b.
        quad(consumer, pose, cornersA[3], cornersA[2], cornersA[1], cornersA[0], u.reverse(), uv, light, overlay);
        quad(consumer, pose, cornersB[0], cornersB[1], cornersB[2], cornersB[3], u, uv, light, overlay);
    }

    /** Les 4 coins d'un tube à 4 pans d'axe centré c. */
    static Vec3[] coins(Vec3 c, Vec3 s, Vec3 w, double r) {
        // Corners go around the axis in order, so entries k and (k + 1) % 4 are always adjacent
        // edge ends.
        return new Vec3[]{
                c.add(s.scale(r)).add(w.scale(r)),
                c.add(s.scale(-r)).add(w.scale(r)),
                c.add(s.scale(-r)).add(w.scale(-r)),
                c.add(s.scale(r)).add(w.scale(-r))
        };
    }

    /** Émet un quad tourné vers nrm dans le rectangle d'UV uv. */
    static void quad(VertexConsumer consumer, PoseStack.Pose pose, Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, Vec3 nrm, float[] uv, int light, int overlay) {
        float nx = (float) nrm.x, ny = (float) nrm.y, nz = (float) nrm.z;
        vertex(consumer, pose, p0, uv[0], uv[1], light, overlay, nx, ny, nz);
        vertex(consumer, pose, p1, uv[2], uv[1], light, overlay, nx, ny, nz);
        vertex(consumer, pose, p2, uv[2], uv[3], light, overlay, nx, ny, nz);
        vertex(consumer, pose, p3, uv[0], uv[3], light, overlay, nx, ny, nz);
    }

    static void vertex(VertexConsumer consumer, PoseStack.Pose pose, Vec3 p, float u, float v, int light, int overlay, float nx, float ny, float nz) {
        // Colour is fixed white, so tint comes only from the texture, light and overlay; the
        // normal is transformed by the pose.
        consumer.addVertex(pose, (float) p.x, (float) p.y, (float) p.z)
                .setColor(255, 255, 255, 255).setUv(u, v)
                .setOverlay(overlay).setLight(light).setNormal(pose, nx, ny, nz);
    }
}
