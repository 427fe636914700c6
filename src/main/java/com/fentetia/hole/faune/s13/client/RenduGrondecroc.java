/*
 * Builds the creature's whole model every frame out of many small textured boxes placed directly
 * in world-relative space, using no model file. The renderer works out a body frame from
 * interpolated yaw and pitch. It then builds the ring body, spines, head, jaws, teeth, legs and
 * tail through the `Voxels` helper. Leg placement is read from `PattesGrondecroc`. A second,
 * emissive pass draws glowing veins, slits, eyes, throat light and roar rings. The leg, eye and
 * head positions computed in the first pass are reused by the second, so the glow overlays line up
 * with the solid geometry.
 */
package com.fentetia.hole.faune.s13.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fentetia.hole.faune.s13.Grondecroc;
import com.fentetia.hole.faune.s13.PattesGrondecroc;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Rendu du grondecroc en micro-pavés voxel : corps en anneaux, échine
 * épineuse, tête et mâchoires, quatre pattes et queue, puis une passe
 * lumineuse pour les veines, les fentes, les yeux et le rugissement.
 */
public class RenduGrondecroc extends EntityRenderer<Grondecroc> {

    /**
     * Single texture shared by both passes: the cutout body buffer and the emissive buffer both
     * bind it.
     */
    static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("fentetia_hole", "textures/entity/hole/grondecroc.png");
    /**
     * Packed light value passed in place of the world light `lumiere` for every glowing tint, so
     * emissive parts ignore surrounding darkness.
     */
    static final int PLEINE = 0xF000F0;

    // ----- Régions UV (carte 64×64 en grille 4×4) -----
    static float[] z(int i, int j) { return new float[]{i * .25f, j * .25f, i * .25f + .25f, j * .25f + .25f}; }

    /**
     * Each region is one cell of a 4×4 grid in UV space, named row by row. For example, GRIFFE =
     * z(1, 2) = {0.25, 0.5, 0.5, 0.75}.
     */
    static final float[] ECAILLE = z(0, 0), PLAQUE = z(1, 0), FISSURE = z(2, 0), EPINE = z(3, 0);
    static final float[] VENTRE = z(0, 1), CROC = z(1, 1), GUEULE = z(2, 1), LANGUE = z(3, 1);
    static final float[] OEIL = z(0, 2), GRIFFE = z(1, 2), PEAU = z(2, 2), VEINE = z(3, 2);
    static final float[] HALO = z(0, 3), FENTES = z(1, 3), CRANE = z(2, 3), QUEUE = z(3, 3);

    /**
     * Texture size in pixels, handed to both `Voxels` instances alongside the UV regions.
     */
    static final int TW = 64, TH = 64;

    public RenduGrondecroc(EntityRendererProvider.Context ctx) {
        super(ctx);
        // Shadow settings read by the base `EntityRenderer` when it draws the ground shadow in
        // `super.render`.
        this.shadowRadius = 1.0f;
        this.shadowStrength = 0.8f;
    }

    @Override
    public ResourceLocation getTextureLocation(Grondecroc e) { return TEXTURE; }

    /** Hachage déterministe dans [0,1] (stable d'une image à l'autre). */
    static double h(int k, int s) {
        // Mixes both inputs into 64 bits by multiplying by fixed odd constants. Two xor-shift and
        // multiply rounds follow. Because the output depends only on (k, s), vein shapes stay the
        // same every frame.
        long x = (long) k * 0x9E3779B97F4A7C15L + s * 0xC2B2AE3D27D4EB4FL;
        x ^= x >>> 29; x *= 0xBF58476D1CE4E5B9L; x ^= x >>> 32;
        // Keeps the low 24 bits and divides by their maximum, so the result lies in [0, 1].
        // All-ones bits give exactly 1.0 and zero bits give 0.0.
        return (x & 0xFFFFFF) / (double) 0xFFFFFF;
    }

    /** Une épine de trois pavés décroissants le long de {@code d}. */
    static void epine(Voxels vx, Vec3 b, Vec3 d, Vec3 cote, double hh, double l,
                      Formes.Teinte t, int k) {
        // The three blocks are stacked at 1/6, 1/2 and 5/6 of `hh` along `u`. Each is hh/3 + 0.01
        // thick, so neighbours overlap slightly. The cross size shrinks by 32% per step: for l =
        // 0.23 it is 0.23, about 0.156, then about 0.083. The tip block gets a tint brightened by
        // 1.25.
        Vec3 u = d.normalize();
        for (int j = 0; j < 3; j++) {
            double s = l * (1 - 0.32 * j);
            vx.pave(b.add(u.scale(hh * (j + 0.5) / 3)), cote, u, s, hh / 3 + 0.01, s,
                    EPINE, j == 2 ? t.fois(1.25f) : t, k, j * 5);
        }
    }

    @Override
    public void render(Grondecroc e, float lacetE, float pt, PoseStack ps,
                       MultiBufferSource buf, int lumiere) {
        // The base call draws the name tag and other shared entity features. Everything below is
        // added on top in the same pose.
        super.render(e, lacetE, pt, ps, buf, lumiere);
        PattesGrondecroc pa = e.pattes;
        // Only foot 0 is checked before all four feet are read below. Until the leg state has been
        // filled in, nothing but the base rendering is drawn.
        if (pa.pied[0] == null) return;

        PoseStack.Pose pose = ps.last();
        // The interpolated entity position is used only to turn world-space hip, foot and knee
        // points into offsets from the entity, which is where the pose stack sits.
        Vec3 o = e.getPosition(pt);
        float lacet = Mth.rotLerp(pt, e.yBodyRotO, e.yBodyRot);
        // Head yaw relative to the body is wrapped to [-180, 180) before clamping to ±35°. For
        // example, body 170° and head -170° give -340°, which wraps to 20°.
        float teteR = Mth.clamp(Mth.wrapDegrees(Mth.rotLerp(pt, e.yHeadRotO, e.yHeadRot) - lacet),
                -35f, 35f);
        double haut = Mth.lerp(pt, pa.hauteurO, pa.hauteur);
        double tang = Mth.lerp(pt, pa.tangageO, pa.tangage);
        float t = e.tickCount + pt;
        // Death progress ramps linearly from 0 to 1 over 20 ticks. For example, deathTime 10 with
        // pt 0 gives 0.5.
        double mort = e.deathTime > 0 ? Math.min(1.0, (e.deathTime + pt) * 0.05) : 0;
        float mach = Mth.lerp(pt, e.machoireO, e.machoire);
        float lueur = Mth.lerp(pt, e.lueurO, e.lueur);
        float baisse = Mth.lerp(pt, e.baisseO, e.baisse);
        float morsure = e.getAttackAnim(pt);
        // Selects the red-flash overlay row whenever the entity is hurt or dying. Every solid tint
        // carries it.
        int ov = OverlayTexture.pack(OverlayTexture.u(0), OverlayTexture.v(e.hurtTime > 0 || e.deathTime > 0));

        // ===== repère du corps =====
        Vec3 f = new Vec3(-Mth.sin(lacet * Mth.DEG_TO_RAD), 0, Mth.cos(lacet * Mth.DEG_TO_RAD));
        // Horizontal side vector, f turned a quarter turn about the vertical.
        Vec3 g = new Vec3(f.z, 0, -f.x);
        Vec3 up = new Vec3(0, 1, 0);
        // Body pitch is lowered further as `baisse` grows.
        double tg = tang - 0.06 * baisse;
        // `axe` and `dos` are f and up rotated together by tg in the vertical plane through f, so
        // they stay unit length and perpendicular. With tg = 0 they are exactly f and up.
        Vec3 axe = f.scale(Math.cos(tg)).add(up.scale(Math.sin(tg)));
        Vec3 dos = up.scale(Math.cos(tg)).subtract(f.scale(Math.sin(tg)));
        double descente = mort * 0.55;
        // Body centre height relative to the entity origin. Death lowers it by up to 0.55.
        Vec3 c = new Vec3(0, 1.05 + haut + 0.2 - descente, 0);

        VertexConsumer vc = buf.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        Voxels vx = new Voxels(vc, pose, TW, TH, false);
        Formes.Teinte blanc = new Formes.Teinte(255, 255, 255, 255, lumiere, ov);
        Formes.Teinte sombre = blanc.fois(0.82f);
        Formes.Teinte clair = new Formes.Teinte(255, 255, 255, 255, lumiere, ov);

        // ===== CORPS : anneaux de micro-pavés =====
        for (int k = 0; k < TZ.length; k++) {
            // Each ring is placed by its entry in the profile arrays, along `axe` and shifted
            // along `dos`.
            Vec3 ck = c.add(axe.scale(TZ[k])).add(dos.scale(TY[k]));
            double hh = TH_[k], w = TW_[k];
            // The loop runs once with s = -1 and once with s = +1, mirroring each piece across the
            // body.
            for (int s = -1; s <= 1; s += 2) {
                // flanc
                vx.pave(ck.add(g.scale(s * w * 0.25)), axe, dos, 0.25, hh, w * 0.5,
                        (k + (s > 0 ? 1 : 0)) % 3 == 0 ? FISSURE : ECAILLE,
                        k % 2 == 0 ? blanc : sombre, k * 3 + s, k);
                // écaille inclinée sur l'épaule
                Vec3 nh = dos.scale(Math.cos(0.38)).add(g.scale(s * Math.sin(0.38)));
                // This shoulder plate uses nh, dos tilted 0.38 rad outward towards the current
                // side, as its second axis, so the plate leans off the back.
                vx.pave(ck.add(dos.scale(hh * 0.5 + 0.02)).add(g.scale(s * w * 0.22)),
                        axe, nh, 0.23, 0.08, w * 0.42, PLAQUE,
                        k % 2 == 0 ? clair : sombre, k * 5, s + 2);
                // plaque latérale des anneaux intermédiaires
                if (k > 0 && k < TZ.length - 1) {
                    // Only the rings between the first and last get side plates, so the two ends
                    // keep a bare outline.
                    vx.pave(ck.add(g.scale(s * (w * 0.5 + 0.025))).add(dos.scale(hh * 0.08)),
                            axe, dos, 0.22, hh * 0.5, 0.06, PLAQUE, sombre, k * 2, k);
                }
                // ventre
                vx.pave(ck.add(dos.scale(-hh * 0.5 - 0.02)).add(g.scale(s * w * 0.19)),
                        axe, dos, 0.24, 0.06, w * 0.38, VENTRE, blanc, k, s + 3);
            }
        }

        // ===== ÉCHINE : épines, plus grandes au milieu du dos =====
        for (int k = 0; k < TZ.length; k++) {
            // Spine bases sit 0.07 above the top of each ring.
            Vec3 ck = c.add(axe.scale(TZ[k])).add(dos.scale(TY[k] + TH_[k] * 0.5 + 0.07));
            // Spine size follows a sine bump over the 8 rings. k = 0 and k = 7 give about 0.34,
            // while k = 3 and k = 4 give about 0.98.
            double grand = Math.sin(Math.PI * (k + 1) / (TZ.length + 1));
            for (int s = -1; s <= 1; s += 2) {
                // paire d'épines obliques
                Vec3 d = dos.add(g.scale(s * 0.38)).subtract(axe.scale(0.3));
                epine(vx, ck.add(g.scale(s * TW_[k] * 0.24)), d, axe,
                        0.30 + 0.34 * grand, 0.23, blanc, k * 2 + s);
                // épines latérales sur les anneaux impairs
                if (k > 0 && k < TZ.length - 1 && k % 2 == 1) {
                    Vec3 b = c.add(axe.scale(TZ[k])).add(dos.scale(TY[k] + TH_[k] * 0.15))
                            .add(g.scale(s * (TW_[k] * 0.5 + 0.05)));
                    epine(vx, b, g.scale(s).add(dos.scale(0.35)).subtract(axe.scale(0.3)),
                            axe, 0.22, 0.15, sombre, k + 7);
                }
            }
            // A central spine is added on rings 0, 2, 4 and 6, between the oblique pair.
            if (k % 2 == 0) epine(vx, ck, dos.subtract(axe.scale(0.35)), axe,
                    0.24 + 0.24 * grand, 0.18, sombre, k + 3);
        }

        // ===== cou + tête =====
        Vec3 n0 = c.add(axe.scale(0.85)).add(dos.scale(0.02));
        // The neck end drops as `baisse` rises, lowering the head with the body.
        Vec3 n1 = c.add(axe.scale(1.12)).add(dos.scale(-0.06 - 0.18 * baisse));
        vx.seg(n0, n1, 0.8, 0.66, dos, ECAILLE, blanc, 0.04);
        vx.pave(n0.lerp(n1, 0.5).add(dos.scale(0.34)), n1.subtract(n0), dos,
                0.3, 0.08, 0.6, PLAQUE, clair, 3, 1);

        double ty = Math.toRadians(teteR);
        // Head forward direction is the body forward yawed by the clamped head angle. gt is its
        // horizontal side vector.
        Vec3 fh = f.scale(Math.cos(ty)).add(g.scale(Math.sin(ty))).normalize();
        Vec3 gt = new Vec3(fh.z, 0, -fh.x);
        // Head pitch combines a base tilt, the lowering, half the body pitch and death droop. In
        // state 4 it is raised by 0.3 × jaw opening.
        double hp = 0.12 + 0.35 * baisse + tg * 0.5
                - (e.etat() == 4 ? 0.3 * mach : 0) + mort * 0.3;
        // ft and hd are fh and up rotated by hp, so a positive hp tips the snout down. With hp = 0
        // they are fh and up.
        Vec3 ft = fh.scale(Math.cos(hp)).subtract(up.scale(Math.sin(hp)));
        Vec3 hd = up.scale(Math.cos(hp)).add(fh.scale(Math.sin(hp)));
        Vec3 hb = n1.add(ft.scale(0.04));
        // Skull centre, from which the brow, skull spines, horns, eyes and skull veins are all
        // offset.
        Vec3 crane = hb.add(ft.scale(0.3)).add(hd.scale(0.08));
        for (int s = -1; s <= 1; s += 2) {
            // crâne : deux blocs côte à côte
            vx.pave(crane.add(gt.scale(s * 0.165)), ft, hd, 0.56, 0.44, 0.33,
                    CRANE, blanc, 2 + s, 1);
            // sourcil
            vx.pave(crane.add(ft.scale(0.16)).add(gt.scale(s * 0.25)).add(hd.scale(0.2)),
                    ft, hd, 0.22, 0.1, 0.18, PLAQUE, clair, s, 2);
            // épines arrière du crâne
            for (int q = 0; q < 2; q++) {
                // Two spines per side step back by 0.16 and up by 0.1, with the second one 0.05
                // shorter.
                Vec3 b = crane.add(ft.scale(-0.12 - 0.16 * q))
                        .add(gt.scale(s * 0.33)).add(hd.scale(-0.04 + 0.1 * q));
                epine(vx, b, gt.scale(s).subtract(ft.scale(0.7)).add(hd.scale(0.15)),
                        ft, 0.20 - 0.05 * q, 0.11, sombre, q + s * 3);
            }
        }
        // cornes sur le dessus du crâne
        for (int q = 0; q < 3; q++) {
            // Three horns run back along the top of the skull, each 0.03 shorter than the one in
            // front.
            Vec3 b = crane.add(ft.scale(0.08 - 0.17 * q)).add(hd.scale(0.24));
            epine(vx, b, hd.subtract(ft.scale(0.7)), ft, 0.2 - 0.03 * q, 0.12,
                    blanc, q + 11);
        }

        // museau
        Vec3 mus = hb.add(ft.scale(0.78)).add(hd.scale(-0.02));
        // The snout is two side-by-side blocks 0.26 wide, offset by ±0.13, so together they span
        // 0.52.
        for (int s = -1; s <= 1; s += 2) {
            vx.pave(mus.add(gt.scale(s * 0.13)), ft, hd, 0.50, 0.22, 0.26, CRANE,
                    blanc, 4 + s, 3);
        }
        // bout du museau et plaque supérieure
        vx.pave(mus.add(ft.scale(0.29)).add(hd.scale(0.01)), ft, hd, 0.1, 0.18, 0.42,
                CRANE, clair, 1, 4);
        vx.pave(mus.add(hd.scale(0.13)).add(ft.scale(0.02)), ft, hd, 0.42, 0.05, 0.3,
                PLAQUE, clair, 2, 2);

        // narines
        Formes.Teinte noir = new Formes.Teinte(20, 14, 24, 255, lumiere, ov);
        for (int s = -1; s <= 1; s += 2) {
            // Nostrils are very thin dark blocks placed at the snout front.
            vx.pave(mus.add(ft.scale(0.33)).add(gt.scale(s * 0.1)).add(hd.scale(0.04)),
                    ft, hd, 0.02, 0.05, 0.06, GUEULE, noir, 0, 0);
        }

        // ===== MÂCHOIRE INFÉRIEURE, ouverte par la morsure et la mort =====
        double ja = Math.min(1.0, mach * 0.85 + morsure * 0.7) + mort * 0.3;
        // Jaw opening ja is min(1, 0.85·mach + 0.7·morsure) plus up to 0.3 from death, so it can
        // reach 1.3 rad. For example, mach 0.5 with no bite gives 0.425 rad. J is the hinge.
        Vec3 J = hb.add(ft.scale(0.26)).add(hd.scale(-0.15));
        // The lower-jaw frame is the head frame rotated downward by ja about the hinge, so teeth
        // and tongue on the jaw follow the opening.
        Vec3 fj = ft.scale(Math.cos(ja)).subtract(hd.scale(Math.sin(ja)));
        Vec3 hj = hd.scale(Math.cos(ja)).add(ft.scale(Math.sin(ja)));
        Vec3 mac = J.add(fj.scale(0.42)).add(hj.scale(-0.06));
        for (int s = -1; s <= 1; s += 2) {
            // branches de la mâchoire
            vx.pave(mac.add(gt.scale(s * 0.12)), fj, hj, 0.72, 0.14, 0.24, ECAILLE, sombre, 3 + s, 2);
        }
        // Plate under the jaw, set slightly below its centre.
        vx.pave(mac.add(hj.scale(-0.08)), fj, hj, 0.5, 0.04, 0.3, PLAQUE, sombre, 1, 1);
        // palais, plancher de la bouche et langue
        vx.pave(mus.add(hd.scale(-0.115)).subtract(ft.scale(0.05)), ft, hd,
                0.56, 0.02, 0.4, GUEULE, blanc, 0, 0);
        vx.pave(mac.add(hj.scale(0.075)), fj, hj, 0.62, 0.02, 0.38, GUEULE, blanc, 0, 0);
        vx.pave(mac.add(hj.scale(0.1)).subtract(fj.scale(0.06)), fj, hj,
                0.4, 0.05, 0.16, LANGUE, blanc, 0, 0);
        // fond de gorge
        double gorge = 0.08 + 0.42 * Math.sin(ja);
        // The throat block's height grows with sin(ja). At ja = 0 it is 0.08. At ja = 1 it is
        // about 0.08 + 0.42 × 0.84 ≈ 0.43, filling the open mouth.
        vx.pave(J.add(ft.scale(0.1)).add(hd.scale(gorge * 0.5 - 0.06)), ft, hd,
                0.03, gorge + 0.1, 0.4, GUEULE, sombre, 0, 0);

        // crocs
        Formes.Teinte ivoire = new Formes.Teinte(255, 255, 255, 255, lumiere, ov);
        // Upper tooth line, just below the snout centre.
        Vec3 bord = mus.add(hd.scale(-0.12));
        for (int s = -1; s <= 1; s += 2) {
            // Five teeth per side run from -0.2 to 0.18 along ft, with lengths alternating 0.06
            // and 0.08. Each is shifted down by half its length so all tops meet the tooth line.
            for (int q = 0; q < 5; q++) {   // dents du haut
                Vec3 p = bord.add(ft.scale(-0.2 + 0.095 * q)).add(gt.scale(s * 0.2));
                double l = 0.06 + 0.02 * (q % 2);
                vx.pave(p.subtract(hd.scale(l * 0.5)), ft, hd, 0.04, l, 0.04, CROC, ivoire, q, 0);
            }
            // grand croc supérieur en trois étages
            Vec3 gc = bord.add(ft.scale(0.25)).add(gt.scale(s * 0.14));
            // The big fang is three narrowing blocks stacked downward, ending in a thin tip.
            vx.pave(gc.subtract(hd.scale(0.10)), ft, hd, 0.08, 0.2, 0.08, CROC, ivoire, 1, 1);
            vx.pave(gc.subtract(hd.scale(0.25)).add(ft.scale(0.012)), ft, hd,
                    0.055, 0.1, 0.055, CROC, ivoire, 2, 8);
            vx.pave(gc.subtract(hd.scale(0.32)).add(ft.scale(0.02)), ft, hd,
                    0.03, 0.05, 0.03, CROC, ivoire, 3, 12);
            // Lower teeth and canines sit on the jaw frame, so they open with it.
            Vec3 bj = mac.add(hj.scale(0.07));
            for (int q = 0; q < 4; q++) {   // dents du bas
                Vec3 p = bj.add(fj.scale(-0.14 + 0.1 * q)).add(gt.scale(s * 0.19));
                vx.pave(p.add(hj.scale(0.03)), fj, hj, 0.04, 0.06, 0.04, CROC, ivoire, q, 3);
            }
            // canine inférieure
            Vec3 lc = bj.add(fj.scale(0.3)).add(gt.scale(s * 0.1));
            // Lower canine in two tiers, rising upward along hj.
            vx.pave(lc.add(hj.scale(0.08)), fj, hj, 0.07, 0.16, 0.07, CROC, ivoire, 3, 2);
            vx.pave(lc.add(hj.scale(0.19)).subtract(fj.scale(0.01)), fj, hj,
                    0.04, 0.07, 0.04, CROC, ivoire, 4, 10);
        }
        // yeux
        Vec3[] yeux = new Vec3[2];
        for (int s = -1; s <= 1; s += 2) {
            Vec3 y = crane.add(ft.scale(0.18)).add(gt.scale(s * 0.335)).add(hd.scale(0.1));
            vx.pave(y, ft, hd, 0.12, 0.09, 0.03, GUEULE, noir, 0, 0);
            // (s + 1) / 2 maps -1 to 0 and +1 to 1. Each eye is stored slightly outward so the
            // glowing eye block drawn later sits in front of the dark socket.
            yeux[(s + 1) / 2] = y.add(gt.scale(s * 0.018));
        }

        // ===== PATTES : cuisse, tibia, pied et griffes =====
        Vec3[] hanches = new Vec3[4], genoux = new Vec3[4], pieds = new Vec3[4];
        for (int i = 0; i < 4; i++) {
            // Hips use haut - descente, so a dying body lowers its hips with it. Hips,
            // interpolated feet and knees are all made relative to o.
            Vec3 hw = PattesGrondecroc.hanche(i, o, lacet, haut - descente, tang).subtract(o);
            Vec3 p = pa.piedO[i].lerp(pa.pied[i], pt).subtract(o);
            Vec3 k = PattesGrondecroc.genou(i, hw, p, lacet);
            // Legs 0 and 1 are the front pair and are drawn slightly thinner. Even indices get
            // side +1 and odd indices get side -1.
            boolean av = i < 2;
            double sx = i % 2 == 0 ? 1 : -1;
            // These are kept for the leg veins and leg slits in the glow pass.
            hanches[i] = hw; genoux[i] = k; pieds[i] = p;

            // cuisse, plaque et épine latérales
            vx.seg(hw.add(0, 0.14, 0), k, av ? 0.46 : 0.52, av ? 0.48 : 0.56,
                    f, ECAILLE, blanc, 0.07);
            // The thigh plate sits 30% of the way from hip to knee, pushed outward on the leg's
            // side. A side spine grows from it.
            Vec3 pl = hw.lerp(k, 0.3).add(g.scale(sx * (av ? 0.25 : 0.28))).add(0, 0.1, 0);
            vx.pave(pl, k.subtract(hw), g.scale(sx), 0.42, 0.07, 0.42, PLAQUE, clair, i * 3, i);
            epine(vx, pl.add(g.scale(sx * 0.035)), g.scale(sx).add(0, 0.5, 0).subtract(f.scale(0.3)),
                    f, 0.2, 0.13, sombre, i + 20);
            // tibia et genou
            Vec3 ch = p.add(0, 0.18, 0);
            // Shin from knee to just above the foot. A knee block and a lower shin sleeve covering
            // its bottom half are drawn over it.
            vx.seg(k, ch, av ? 0.36 : 0.38, av ? 0.37 : 0.4, f, PEAU, blanc, 0.06);
            vx.pave(k, f, up, 0.26, 0.26, 0.26, PLAQUE, sombre, i, 0);
            vx.seg(k.lerp(ch, 0.55), ch, av ? 0.42 : 0.44, av ? 0.4 : 0.42, f, ECAILLE, sombre, 0.05);
            // pied
            vx.pave(p.add(0, 0.09, 0).add(f.scale(0.04)), f, up, 0.50, 0.18, 0.46, PEAU, blanc, i * 2, 1);
            // trois doigts griffus + ergot arrière
            for (int q = -1; q <= 1; q++) {
                // The three toes are spaced 0.15 apart across g. Each has a claw made of two
                // segments through a1 → a2 → a3, curving down towards the tip.
                Vec3 r = p.add(g.scale(q * 0.15)).add(f.scale(0.25));
                vx.pave(r.add(0, 0.07, 0), f, up, 0.15, 0.14, 0.13, PEAU, sombre, q + 3, 2);
                Vec3 a1 = r.add(f.scale(0.07)).add(0, 0.1, 0);
                Vec3 a2 = r.add(f.scale(0.19)).add(0, 0.07, 0);
                Vec3 a3 = r.add(f.scale(0.27)).add(0, 0.015, 0);
                vx.seg(a1, a2, 0.08, 0.09, up, GRIFFE, blanc, 0.012);
                vx.seg(a2, a3, 0.055, 0.06, up, GRIFFE, clair, 0.01);
            }
            // Dewclaw, pointing back and down from the heel.
            vx.seg(p.subtract(f.scale(0.2)).add(0, 0.12, 0), p.subtract(f.scale(0.32)).add(0, 0.02, 0),
                    0.07, 0.07, up, GRIFFE, sombre, 0.008);
        }

        // ===== QUEUE : six segments qui se balancent =====
        Vec3 q0 = c.add(axe.scale(-1)).add(dos.scale(0.04));
        // The tail starts pointing backward, tipped 0.3 rad below the body axis.
        Vec3 dq = axe.reverse().scale(Math.cos(0.3)).subtract(dos.scale(Math.sin(0.3)));
        Vec3 pq = q0;
        // Sideways swing of amplitude 0.18, with a period of about 2π / 0.09 ≈ 70 ticks.
        double balance = 0.18 * Mth.sin(t * 0.09f) + (e.etat() == 2 ? 0 : 0);
        // Widths taper from 0.5 to 0.175 over the six segments.
        for (int k = 0; k < 6; k++) {
            double w = 0.5 - 0.065 * k;
            // Each segment sways more, by (k + 1) × 0.35 × balance, and droops 0.04 × k further.
            // Renormalising keeps every segment 0.24 long.
            Vec3 dk = dq.add(g.scale(balance * (k + 1) * 0.35)).subtract(dos.scale(0.04 * k)).normalize();
            Vec3 nq = pq.add(dk.scale(0.24));
            vx.seg(pq, nq, w, w * 0.85, dos, QUEUE, k % 2 == 0 ? blanc : sombre, 0.03);
            epine(vx, pq.lerp(nq, 0.5).add(dos.scale(w * 0.42)),
                    dos.subtract(dk.scale(0.6)), dk, 0.16 - 0.016 * k, 0.1, blanc, k + 30);
            // Segments are chained: each one starts where the previous ended.
            pq = nq;
        }

        // ===== PASSE LUMINEUSE : veines, fentes, yeux, gorge et rugissement =====
        VertexConsumer lum = buf.getBuffer(RenderType.eyes(TEXTURE));
        // Second helper on the emissive buffer. Everything below reuses frame vectors and points
        // computed above.
        Voxels vl = new Voxels(lum, pose, TW, TH, true);
        // Glow strength has a floor of 0.6 and is capped at 1.6. It fades to zero with death and
        // flickers ±10%. For example, lueur 0.4, no death and a sine of 0 give 0.6 × 0.9 = 0.54.
        float l = Mth.clamp(Math.max(0.6f, lueur), 0f, 1.6f) * (float) (1 - mort)
                * (0.9f + 0.1f * Mth.sin(t * 0.5f));
        // While `dechargeC` is positive, all glow drops to 30%.
        if (e.dechargeC > 0) l *= 0.3f;
        // Each channel is scaled by l and capped at 255. For example, l = 1.6 gives 240, 144, 255,
        // with blue capped from 408.
        Formes.Teinte tv = new Formes.Teinte(Math.min(255, (int) (150 * l)),
                Math.min(255, (int) (90 * l)), Math.min(255, (int) (255 * l)), 255,
                PLEINE, OverlayTexture.NO_OVERLAY);
        for (int s = -1; s <= 1; s += 2) {
            // veines des flancs : trois par côté, tracé fixé par le hachage
            for (int v = 0; v < 3; v++) {
                // Null means no previous point, so the first ring only starts the polyline. 8
                // rings give 7 segments per vein.
                Vec3 prev = null;
                for (int k = 0; k < TZ.length; k++) {
                    // The three flank veins sit at height offsets +0.22, -0.02 and -0.26 of ring
                    // height. Each gets hashed jitter of ±0.2 per ring.
                    double vy = (h(k * 2 + v, s + 5) - 0.5) * 0.4
                            + (v == 0 ? 0.22 : v == 1 ? -0.02 : -0.26);
                    // Hashed jitter of ±0.05 along the axis. The vein sits 0.012 outside the flank
                    // surface so it is not hidden by it.
                    Vec3 p = c.add(axe.scale(TZ[k] + (h(k, v + 9) - 0.5) * 0.1))
                            .add(dos.scale(TY[k] + vy * TH_[k]))
                            .add(g.scale(s * (TW_[k] * 0.5 + 0.012)));
                    if (prev != null) vl.seg(prev, p, 0.045, 0.045, g.scale(s), VEINE, tv, 0.014);
                    prev = p;
                }
            }
            // veine le long de l'échine
            Vec3 prev = null;
            for (int k = 0; k < TZ.length; k++) {
                // The back vein wanders sideways between 0.05 and 0.11 from the centre line,
                // driven by the hash.
                Vec3 p = c.add(axe.scale(TZ[k])).add(dos.scale(TY[k] + TH_[k] * 0.5 + 0.05))
                        .add(g.scale(s * (0.05 + 0.06 * h(k, 3))));
                if (prev != null) vl.seg(prev, p, 0.03, 0.03, dos, VEINE, tv, 0.01);
                prev = p;
            }
        }
        // veines des pattes
        for (int i = 0; i < 4; i++) {
            double sx = i % 2 == 0 ? 1 : -1;
            Vec3 o1 = g.scale(sx * 0.2);
            // Two segments per leg: hip → mid-thigh, then → mid-shin, pushed outward to the leg's
            // side.
            Vec3 a = hanches[i].lerp(genoux[i], 0.2).add(o1);
            Vec3 b = hanches[i].lerp(genoux[i], 0.6).add(o1).add(f.scale(0.04));
            Vec3 cc = genoux[i].lerp(pieds[i], 0.5).add(g.scale(sx * 0.16));
            vl.seg(a, b, 0.03, 0.03, g, VEINE, tv, 0.01);
            vl.seg(b, cc, 0.03, 0.03, g, VEINE, tv, 0.01);
        }
        // fentes lumineuses par-dessus les anneaux, plus vives si survolté
        Formes.Teinte tf = tv.fois(e.survolte() > 0 ? 0.9f : 0.55f);
        for (int k = 0; k < TZ.length; k++) {
            Vec3 ck = c.add(axe.scale(TZ[k])).add(dos.scale(TY[k]));
            double hh = TH_[k], w = TW_[k];
            for (int s = -1; s <= 1; s += 2) {
                // Each slit block is 0.012 larger than the body flank block at the same spot, so
                // it wraps over it. Index-based values vary per ring and side.
                vl.pave(ck.add(g.scale(s * w * 0.25)), axe, dos,
                        0.262, hh + 0.012, w * 0.5 + 0.012, FENTES, tf, k * 3 + s, k * 7 + s);
            }
        }
        for (int i = 0; i < 4; i++) {
            boolean av = i < 2;
            // Slit sleeves are slightly wider than the thigh and shin segments drawn in the first
            // pass.
            vl.seg(hanches[i].add(0, 0.14, 0), genoux[i], av ? 0.475 : 0.535, av ? 0.495 : 0.575,
                    f, FENTES, tf, 0.075);
            vl.seg(genoux[i], pieds[i].add(0, 0.18, 0), av ? 0.375 : 0.395, av ? 0.385 : 0.415,
                    f, FENTES, tf, 0.065);
        }
        // Slightly wider than the neck segment it covers.
        vl.seg(n0, n1, 0.815, 0.675, dos, FENTES, tf, 0.045);   // fentes du cou
        // veines du crâne vers le museau
        for (int s = -1; s <= 1; s += 2) {
            // Each skull vein runs in two segments from the top of the skull to the snout plate
            // and on towards the snout tip.
            Vec3 a = crane.add(hd.scale(0.23)).add(gt.scale(s * 0.08));
            Vec3 b = mus.add(hd.scale(0.11)).add(gt.scale(s * 0.13));
            Vec3 cc = mus.add(ft.scale(0.2)).add(hd.scale(0.09)).add(gt.scale(s * 0.05));
            vl.seg(a, b, 0.03, 0.03, hd, VEINE, tv, 0.01);
            vl.seg(b, cc, 0.03, 0.03, hd, VEINE, tv, 0.01);
        }
        // yeux
        Formes.Teinte to = new Formes.Teinte(Math.min(255, (int) (200 * Math.max(.6f, l))),
                Math.min(255, (int) (150 * Math.max(.6f, l))), 255, 255,
                PLEINE, OverlayTexture.NO_OVERLAY);
        // The eye tint uses max(0.6, l), so the eyes stay lit at 120, 90, 255 even when death
        // drives l to 0.
        for (Vec3 y : yeux) vl.pave(y, ft, hd, 0.09, 0.06, 0.02, OEIL, to, 0, 0);
        // lueur de gorge quand la gueule est ouverte
        if (ja > 0.3) {
            // Drawn only once the mouth is open past 0.3 rad, with intensity min(1, ja).
            vl.pave(J.add(ft.scale(0.13)).add(hd.scale(gorge * 0.5 - 0.06)), ft, hd,
                    0.02, gorge * 0.7, 0.26, HALO,
                    tv.fois((float) Math.min(1, ja)), 0, 0);
        }
        // rugissement : anneaux d'onde qui partent de la gueule
        if (e.rugitC > 0 || e.etat() == 4) {
            // Phase runs from 0 to 1 across the roar countdown. For example, rugitC 15 with pt 0
            // gives 0.5. Without a countdown, in state 4 it loops every 30 ticks.
            double ph = e.rugitC > 0 ? (30 - e.rugitC + pt) / 30.0 : (t % 30) / 30.0;
            Vec3 M = mus.add(ft.scale(0.4)).add(hd.scale(-0.12));   // devant de la gueule
            // The rings travel along the head direction, using only 30% of the head pitch. hr and
            // gr span the plane of each ring.
            Vec3 fr = fh.scale(Math.cos(hp * 0.3)).subtract(up.scale(Math.sin(hp * 0.3))).normalize();
            Vec3 hr = Formes.perp(fr, up);
            Vec3 gr = fr.cross(hr).normalize();
            for (int q = 0; q < 4; q++) {
                // The four rings are staggered by 0.25 in phase. At ph = 0.5 their s values are
                // 0.8, 0.05, 0.3 and 0.55.
                double s = (ph * 1.6 + q * 0.25) % 1.0;
                // Opacity falls as a ring moves out. Near the end of a countdown it is scaled by
                // rugitC / 8 + 0.2, which is below 1 once rugitC < 6.4.
                float al = (float) ((1 - s) * (e.rugitC > 0 ? Math.min(1, e.rugitC / 8.0 + 0.2) : 1));
                // Nearly invisible rings are skipped.
                if (al <= 0.02f) continue;
                double R = 0.25 + 1.5 * s;           // l'anneau s'élargit en s'éloignant
                double dist = 0.2 + 4.2 * s;
                Formes.Teinte tr = new Formes.Teinte((int) (190 * al), (int) (120 * al),
                        (int) (255 * al), 255, PLEINE, OverlayTexture.NO_OVERLAY);
                // Block count grows with radius. R = 0.25 gives 16 blocks and R = 1.75 gives 31.
                int nb = 14 + (int) (R * 10);
                for (int k = 0; k < nb; k++) {
                    // rad points outward from the ring centre and tan follows the ring, so each
                    // block lies along the circle.
                    double a = k * Math.PI * 2 / nb;
                    Vec3 rad = gr.scale(Math.cos(a)).add(hr.scale(Math.sin(a)));
                    Vec3 tan = gr.scale(-Math.sin(a)).add(hr.scale(Math.cos(a)));
                    // Each block is one arc step long plus 0.02, so neighbours overlap and the
                    // ring has no gaps.
                    vl.pave(M.add(fr.scale(dist)).add(rad.scale(R)), tan, rad,
                            R * Math.PI * 2 / nb + 0.02, 0.05, 0.05, VEINE, tr, k, q);
                }
            }
        }
    }

    // Profil des anneaux du corps : position le long de l'axe, hauteur,
    // largeur et décalage dorsal.
    static final double[] TZ  = {0.78, 0.54, 0.30, 0.06, -0.18, -0.42, -0.66, -0.90};
    /**
     * All four arrays are indexed by the same ring k, and the loops run to TZ.length, so they must
     * stay the same length. The 8 rings run from +0.78 at the front to -0.90 at the back, 0.24
     * apart.
     */
    static final double[] TH_ = {0.80, 0.92, 0.96, 0.93, 0.87,  0.80,  0.72,  0.60};
    /**
     * Ring widths peak at 1.22 in the middle rings.
     */
    static final double[] TW_ = {1.00, 1.14, 1.22, 1.22, 1.18,  1.10,  1.00,  0.86};
    /**
     * Dorsal lift peaks at 0.11 on the third ring, arching the back.
     */
    static final double[] TY  = {0.04, 0.09, 0.11, 0.09, 0.06,  0.04,  0.02,  0.00};
}
