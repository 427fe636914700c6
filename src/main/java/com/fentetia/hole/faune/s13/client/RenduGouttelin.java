/*
 * Renders the entity as a single frame of textured boxes in three passes over one 64x64 texture.
 * The passes are an opaque cutout pass for body, head, eyes, legs, tail and bubble base, an
 * emissive pass for drop halos, lightning and eye glints, and a translucent pass for the bubble's
 * glass and water. Every animated value is interpolated between the previous and current tick with
 * the partial tick pt. Leg placement comes from PattesGouttelin and the entity's pattes state.
 * Points are built relative to the interpolated entity position o, which is why foot and hip
 * positions have o subtracted.
 */
package com.fentetia.hole.faune.s13.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fentetia.hole.faune.s13.Gouttelin;
import com.fentetia.hole.faune.s13.PattesGouttelin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Stateless apart from the shadow settings; every per-frame value is recomputed from the entity
 * inside render, so one renderer instance can draw any number of entities.
 */
public class RenduGouttelin extends EntityRenderer<Gouttelin> {

    static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("fentetia_hole", "textures/entity/hole/gouttelin.png");
    /**
     * Passed as the light value for glowing parts in place of the entity's own lumiere, so drops,
     * halos, lightning and glints ignore the ambient lighting.
     */
    static final int PLEINE = 15728880;

    // cellules 4x4 de la texture 64x64
    static final float[]
        PEAU = z(0, 0), VENTRE = z(1, 0), DOS = z(2, 0), DOIGT = z(3, 0),
        OEIL = z(0, 1), BOUCHE = z(1, 1), VERRE = z(2, 1), EAU = z(3, 1),
        GOUTTE = z(0, 2), REFLET = z(1, 2), QUEUE = z(2, 2), HALO = z(3, 2),
        PAUPIERE = z(0, 3), FULG = z(1, 3), PUSTULE = z(2, 3), GORGE = z(3, 3);

    /**
     * Texture size handed to each Voxels builder alongside the UV cells from z.
     */
    static final int TW = 64, TH = 64;

    /**
     * Returns {u0, v0, u1, v1} for cell column i, row j of the 4x4 grid; for example z(2, 1) gives
     * {0.5, 0.25, 0.75, 0.5}.
     */
    static float[] z(int i, int j) {
        return new float[]{i * 0.25F, j * 0.25F, i * 0.25F + 0.25F, j * 0.25F + 0.25F};
    }

    public RenduGouttelin(EntityRendererProvider.Context ctx) {
        super(ctx);
        shadowRadius = 0.45F;
        shadowStrength = 0.6F;
    }

    @Override
    public ResourceLocation getTextureLocation(Gouttelin e) {
        return TEXTURE;
    }

    // hachage déterministe de (k, s) vers [0, 1]
    static double h(int k, int s) {
        // Mixes key and seed with fixed 64-bit multipliers and xor-shifts. The result depends only
        // on (k, s), so random-looking offsets stay the same from frame to frame instead of
        // flickering.
        long x = k * -7046029254386353131L + s * -4417276706812531889L;
        x ^= x >>> 29;
        x *= -4658895280553007687L;
        x ^= x >>> 32;
        // Keeps the low 24 bits and divides by their maximum, so the result lies in [0, 1] with
        // both ends reachable.
        return (x & 0xFFFFFF) / (double) 0xFFFFFF;
    }

    @Override
    public void render(Gouttelin e, float lacetE, float pt, PoseStack ps, MultiBufferSource buf, int lumiere) {
        // Lets the base renderer do its own drawing before the model is built.
        super.render(e, lacetE, pt, ps, buf, lumiere);
        var pa = e.pattes;
        // Skips the model until the first foot position exists, because the legs and tail below
        // read pied and piedO for every foot.
        if (pa.pied[0] == null) return;

        var pose = ps.last();
        Vec3 o = e.getPosition(pt);
        float lacet = Mth.rotLerp(pt, e.yBodyRotO, e.yBodyRot);
        // Head yaw relative to the body, wrapped into -180..180 and clamped to plus or minus 35
        // degrees, so the head never turns further than that.
        float teteR = Mth.clamp(Mth.wrapDegrees(Mth.rotLerp(pt, e.yHeadRotO, e.yHeadRot) - lacet), -35, 35);
        double haut = Mth.lerp(pt, pa.hauteurO, pa.hauteur);
        double tang = Mth.lerp(pt, pa.tangageO, pa.tangage);
        float t = e.tickCount + pt;
        // Death progress goes from 0 to 1 over 20 ticks; for example deathTime 10 with pt 0 gives
        // 0.5. It sinks the body by up to 0.22 and shrinks the bubble by up to 40 percent.
        double mort = e.deathTime > 0 ? Math.min(1.0, (e.deathTime + pt) * 0.05) : 0;
        float bulle = Mth.lerp(pt, e.bulleCO, e.bulleC);
        float gorge = Mth.lerp(pt, e.gorgeO, e.gorge);
        boolean fulg = e.fulguree();
        // The overlay row is flagged while hurt or dying, giving the red damage tint on all
        // non-glowing parts.
        int ov = OverlayTexture.pack(OverlayTexture.u(0), OverlayTexture.v(e.hurtTime > 0 || e.deathTime > 0));

        // Forward vector from body yaw: lacet 0 gives f = (0, 0, 1) and g = (-1, 0, 0). axe and
        // dos are f and up tilted by the pitch tang; they stay unit length and perpendicular, and
        // equal f and up when tang is 0.
        Vec3 f = new Vec3(-Mth.sin(lacet * Mth.DEG_TO_RAD), 0, Mth.cos(lacet * Mth.DEG_TO_RAD));
        Vec3 g = new Vec3(f.z, 0, -f.x).reverse(); // axe latéral
        Vec3 up = new Vec3(0, 1, 0);
        Vec3 axe = f.scale(Math.cos(tang)).add(up.scale(Math.sin(tang)));
        Vec3 dos = up.scale(Math.cos(tang)).subtract(f.scale(Math.sin(tang)));

        // Breathing thickens the body slowly; the faster term scales with gorge, so a swollen
        // throat adds a quicker pulse.
        double souffle = 0.008 * Mth.sin(t * 0.15F) + 0.02 * gorge * Mth.sin(t * 0.9F);
        // Counts as moving when the horizontal step since the last tick exceeds about 0.003
        // blocks. Moving gives a full, fast tail sway; standing still gives a slow one at 0.3
        // amplitude.
        boolean bouge = e.position().subtract(e.xo, e.yo, e.zo).horizontalDistanceSqr() > 1.0e-5;
        double sway = bouge ? Mth.sin(t * 0.55F) : 0.3 * Mth.sin(t * 0.06F);

        var vc = buf.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        var vx = new Voxels(vc, pose, TW, TH, false);
        var blanc = new Formes.Teinte(0xFF, 0xFF, 0xFF, 0xFF, lumiere, ov);
        var peau = new Formes.Teinte(0xEC, 0xEA, 0xF8, 0xFF, lumiere, ov);
        // Shaded skin at 78 percent, used for the undersides, knees, tail pustules and tail tip.
        var sombre = peau.fois(0.78f);

        // --- corps
        Vec3 c = new Vec3(0, 0.30 + haut + 0.03 - mort * 0.22, 0); // centre du corps
        // The body is four overlapping boxes stacked along axe from front to back. Only the front
        // two breathe with souffle; the rear ones narrow toward the tail root.
        vx.pave(c.add(axe.scale(0.13)).add(dos.scale(0.01)), axe, dos, 0.26, 0.32 + souffle, 0.58, PEAU, peau, 1, 2);
        vx.pave(c.subtract(axe.scale(0.06)).add(dos.scale(0.02)), axe, dos, 0.24, 0.36 + souffle, 0.64, PEAU, peau, 6, 1); // panse
        vx.pave(c.subtract(axe.scale(0.24)).add(dos.scale(0)), axe, dos, 0.20, 0.30, 0.56, PEAU, peau, 3, 5);
        vx.pave(c.subtract(axe.scale(0.36)).subtract(dos.scale(0.02)), axe, dos, 0.12, 0.22, 0.40, PEAU, sombre, 9, 3);
        // dos et ventre
        vx.pave(c.add(dos.scale(0.19)).subtract(axe.scale(0.04)), axe, dos, 0.56, 0.04, 0.46, DOS, peau, 2, 0);
        vx.pave(c.subtract(dos.scale(0.17)).subtract(axe.scale(0.05)), axe, dos, 0.60, 0.04, 0.52, VENTRE, blanc, 0, 3);
        // sg takes -1 then +1 and mirrors each flank part across the lateral axis g.
        for (int sg = -1; sg <= 1; sg += 2) {
            // bourrelet latéral
            vx.pave(c.add(dos.scale(0.13)).add(g.scale(sg * 0.30)).subtract(axe.scale(0.05)),
                axe, dos, 0.50, 0.035, 0.04, DOS, sombre, 4, sg + 2);
            vx.pave(c.subtract(dos.scale(0.08)).add(g.scale(sg * 0.32)), axe, dos, 0.40, 0.08, 0.025, VENTRE,
                peau.fois(0.9f), 3, 1);
            // 5 pustules par flanc
            for (int k = 0; k < 5; k++) {
                // Five pustules run from 0.20 forward to -0.24 back. The +1 side is shifted 0.03
                // forward, and each side uses its own hash seeds, so the two flanks do not mirror
                // each other exactly.
                double x = 0.20 - 0.11 * k + (sg > 0 ? 0.03 : 0);
                double w = 0.035 + 0.025 * h(k, sg + 5);
                vx.cube(c.add(axe.scale(x)).add(dos.scale(0.21)).add(g.scale(sg * (0.15 + 0.08 * h(k, sg)))), w, PUSTULE, peau);
            }
        }

        // --- tête : museau effilé, mâchoire ouverte, bouche en fente
        double ty = Math.toRadians(teteR);
        // The head frame ft turns axe toward g by the clamped head yaw; every head, jaw, nostril
        // and eye part is laid out in this frame, so they all turn together.
        Vec3 ft = axe.scale(Math.cos(ty)).add(g.scale(Math.sin(ty))).normalize();
        Vec3 gt = Formes.perp(ft, g);
        // The head bobs by 0.006 along dos with a slow sine of the tick time.
        Vec3 tete = c.add(axe.scale(0.32)).add(dos.scale(0.04 + 0.006 * Mth.sin(t * 0.07F)));
        vx.pave(tete, ft, dos, 0.24, 0.18, 0.52, PEAU, peau, 7, 4);
        vx.pave(tete.add(ft.scale(0.14)).subtract(dos.scale(0.005)), ft, dos, 0.10, 0.15, 0.44, PEAU, peau, 2, 6); // museau
        vx.pave(tete.add(ft.scale(0.21)).subtract(dos.scale(0.015)), ft, dos, 0.05, 0.12, 0.32, PEAU, peau, 5, 2); // museau effilé
        vx.pave(tete.add(ft.scale(0.245)).subtract(dos.scale(0.02)), ft, dos, 0.025, 0.08, 0.20, PEAU, sombre, 1, 1); // bout du museau
        vx.pave(tete.add(dos.scale(0.10)).subtract(ft.scale(0.02)), ft, dos, 0.22, 0.025, 0.30, DOS, peau, 6, 0); // léger bombé crânien
        // mâchoire sous la tête
        Vec3 mach = tete.subtract(dos.scale(0.115)).add(ft.scale(0.06));
        vx.pave(mach, ft, dos, 0.32, 0.06, 0.52, VENTRE, blanc, 2, 2);               // mâchoire
        vx.pave(mach.add(dos.scale(0.03)).add(ft.scale(0.165)), ft, dos, 0.012, 0.016, 0.38, BOUCHE, blanc, 0, 0); // fente de la bouche
        for (int sg = -1; sg <= 1; sg += 2) {                                        // lèvres latérales
            vx.pave(mach.add(dos.scale(0.03)).add(gt.scale(sg * 0.262)).add(ft.scale(0.02)), ft, dos, 0.28, 0.014, 0.012, BOUCHE, blanc, 0, 0);
            vx.pave(mach.add(dos.scale(0.035)).add(gt.scale(sg * 0.25)).subtract(ft.scale(0.13)), ft, dos, 0.04, 0.03, 0.02, BOUCHE, blanc, 1, 0); // commissure
        }
        // gorge qui gonfle avec la valeur de gorge
        double gs = 0.04 + 0.11 * gorge;                      // épaisseur de la gorge
        // Throat thickness gs grows from 0.04 at gorge 0 to 0.15 at gorge 1. Its centre is lowered
        // by half of gs, so the upper face stays fixed under the jaw while the swelling grows
        // downward.
        vx.pave(mach.subtract(dos.scale(0.03 + gs * 0.5)).add(ft.scale(0.02)), ft, dos,
            0.18 + gs * 0.4, gs, 0.26 + gs * 0.6, GORGE, blanc, 0, 0);
        // narines
        for (int sg = -1; sg <= 1; sg += 2)
            vx.pave(tete.add(ft.scale(0.20)).add(dos.scale(0.05)).add(gt.scale(sg * 0.05)), ft, dos, 0.02, 0.012, 0.025, BOUCHE, blanc, 0, 0);

        // --- yeux sur le côté du crâne, clignement périodique
        Vec3[] oeil = new Vec3[2];
        for (int sg = -1; sg <= 1; sg += 2) {
            Vec3 so = tete.add(gt.scale(sg * 0.18)).add(dos.scale(0.10)).add(ft.scale(0.04));
            vx.pave(so, ft, dos, 0.18, 0.10, 0.15, PEAU, peau, 3, 3); // socle de l'oeil
            Vec3 gl = so.add(dos.scale(0.065)).add(gt.scale((sg) * 0.045));
            // Blinks for 3 ticks out of every 90; adding 13 times the entity id offsets the cycle,
            // so neighbours do not blink in unison.
            boolean cligne = (e.tickCount + e.getId() * 13) % 90 < 3;
            vx.pave(gl, ft, dos, 0.15, cligne ? 0.04 : 0.14, 0.14, cligne ? PAUPIERE : OEIL, blanc, 0, 0);
            vx.pave(gl.add(dos.scale(0.078)).subtract(ft.scale(0.015)), ft, dos, 0.16, 0.025, 0.13, PAUPIERE, peau, 1, 0); // pli sourcilier
            vx.pave(gl.add(dos.scale(0.05)).add(gt.scale((sg) * 0.065)), ft, dos, 0.12, 0.05, 0.02, PAUPIERE, sombre, 2, 1);
            // Maps sg -1 to slot 0 and +1 to slot 1; the stored eye centres are reused later for
            // the glowing glints.
            oeil[(sg + 1) / 2] = gl;
        }

        // --- pattes : avant courtes à 4 doigts, arrière plus grosses à 5 doigts palmés
        for (int i = 0; i < 4; i++) {
            // Indices 0 and 1 are front legs and 2 and 3 are rear legs; even indices take side +1
            // and odd indices side -1.
            boolean avant = i < 2;
            double sx = i % 2 == 0 ? 1 : -1;
            // The hip uses the same death sink as the body centre, so the legs stay attached while
            // the body drops.
            Vec3 hw = PattesGouttelin.hanche(i, o, lacet, haut - mort * 0.22, tang).subtract(o);
            Vec3 p = pa.piedO[i].lerp(pa.pied[i], pt).subtract(o);
            // The ankle sits just above the interpolated foot point, higher for rear legs; the
            // knee is solved from hip to ankle.
            Vec3 cheville = p.add(0, avant ? 0.035 : 0.040, 0);
            Vec3 k = PattesGouttelin.genou(i, hw, cheville, lacet);
            Vec3 ext = g.scale(sx);
            if (avant) {
                vx.pave(hw, axe, dos, 0.13, 0.13, 0.08, PEAU, peau, i * 3, 1);
                vx.seg(hw, k, 0.11, 0.10, dos, PEAU, peau, 0.02);
                vx.cube(k, 0.095, PEAU, sombre); // genou
                vx.seg(k, cheville, 0.085, 0.08, f, PEAU, peau, 0.015);
            } else {
                // cuisse arrière bombée, avec une crête
                vx.pave(hw.add(dos.scale(0.02)), axe, dos, 0.20, 0.17, 0.10, PEAU, peau, i * 5, 2);
                vx.seg(hw, k, 0.16, 0.13, dos, PEAU, peau, 0.025);
                vx.seg(hw.lerp(k, 0.3).add(dos.scale(0.04)), hw.lerp(k, 0.8).add(dos.scale(0.04)), 0.07, 0.04, dos, DOS, sombre, 0);
                vx.cube(k, 0.11, PEAU, sombre); // genou
                vx.seg(k, cheville, 0.095, 0.085, f, PEAU, peau, 0.015);
            }
            vx.pave(cheville.subtract(0, 0.015, 0), f, up, avant ? 0.08 : 0.10, 0.04, avant ? 0.07 : 0.08, PEAU, peau, 1, i);
            // doigts en éventail : avant = 4, arrière = 5 plus longs
            Vec3 base = avant ? f.scale(0.75).add(ext.scale(0.65)).normalize()
                : f.scale(0.35).add(ext.scale(0.6)).subtract(f.scale(0)).normalize();
            int nd = avant ? 4 : 5;
            double eventail = avant ? 1.5 : 1.7;
            Vec3 prevBout = null;
            for (int d = 0; d < nd; d++) {
                // Spreads the toes evenly over the fan angle; four front toes span -0.75 to +0.75
                // radians.
                double a = (d / (double) (nd - 1) - 0.5) * eventail;
                // Rotates base about the vertical. Multiplying by sx mirrors the fan, so both feet
                // open symmetrically.
                Vec3 dir = base.scale(Math.cos(a)).add(up.cross(base).scale(-Math.sin(a) * sx)).normalize();
                // The middle toe (index 2 for both 4 and 5 toes) is 25 percent longer; rear toes
                // also lengthen by 0.015 per index.
                double lg = (avant ? 0.070 : 0.085) * (d == nd / 2 ? 1.25 : 1.0) + (avant ? 0 : 0.015 * d);
                Vec3 d0 = p.add(0, 0.018, 0), d1 = d0.add(dir.scale(lg));
                Vec3 d2 = d1.add(dir.scale(lg * 0.8)).add(0, -0.005, 0); // flexion légère
                vx.seg(d0, d1, 0.030, 0.025, up, DOIGT, peau, 0.006);
                vx.seg(d1, d2, 0.024, 0.020, up, DOIGT, peau, 0.004);
                vx.pave(d2.add(dir.scale(0.012)), dir, up, 0.04, 0.028, 0.04, DOIGT, blanc, 2, 2);
                // Webbing joins a point 90 percent along this toe's first segment to the previous
                // toe's knuckle. It is rear feet only, and the first toe is skipped because it has
                // no neighbour.
                if (!avant && prevBout != null) { // membrane qui tend les doigts arrière
                    Vec3 m0 = d0.lerp(d1, 0.9), m1 = prevBout;
                    vx.seg(m0, m1, 0.05, 0.006, up, DOIGT, peau.fois(0.8f), 0);
                }
                prevBout = d1;
            }
        }

        // --- queue : 9 segments qui descendent vers le sol, pustules, bout
        int nq = 9;
        // The tail starts behind the body and is built as a chain: each segment runs from the
        // previous end q to a new target.
        Vec3 q = c.subtract(axe.scale(0.38)).subtract(dos.scale(0.02));
        Vec3 dq = axe.reverse();
        // Ground height is the lower rear foot relative to o, capped at 0 and lifted 0.04, so the
        // tail never hangs below the feet.
        double sol = Math.min(Math.min(pa.pied[2].y, pa.pied[3].y) - o.y, 0) + 0.04;
        for (int k = 0; k < nq; k++) {
            // u runs from 1/9 to 1. The height blend min(1, u*1.6) reaches the ground value at u
            // 0.625, so segments from k = 5 on lie along it.
            double u = (k + 1.0) / nq;
            double lat = 0.14 * Math.sin(u * 2.6) * sway + 0.05 * Math.sin(t * 0.08 + u * 4);
            Vec3 cible = c.subtract(f.scale(0.38 + 0.50 * u)).add(g.scale(lat + 0.12 * u * u));
            cible = new Vec3(cible.x, Mth.lerp(Math.min(1, u * 1.6), q.y, sol + 0.03 * (1 - u)), cible.z);
            // At the tip (u = 1) width shrinks to about 0.08 and height to about 0.07.
            double w = 0.21 * (1 - 0.62 * u), hq = 0.17 * (1 - 0.58 * u);
            vx.seg(q, cible, w, hq, up, QUEUE, peau, w * 0.25);
            // Pustules go on segments 0, 2, 4 and 6, four in all, never on the last one.
            if (k % 2 == 0 && k < nq - 1) // une pustule un segment sur deux
                vx.cube(q.lerp(cible, 0.5).add(0, hq * 0.55, 0), 0.03 * (1 - 0.5 * u), PUSTULE, sombre);
            // dq keeps the direction of the last segment, so the tip box after the loop lines up
            // with it.
            dq = cible.subtract(q);
            q = cible;
        }
        vx.pave(q.add(dq.normalize().scale(0.025)), dq, up, 0.05, 0.025, 0.03, QUEUE, sombre, 0, 0); // bout de la queue

        // --- bulle sur le dos : grossit avec bulle, enfle quand elle éclate
        double crevee = e.eclatee > 0 ? (e.eclatee - pt) / 10.0 : 0;
        // With full bubble, no death and no burst, R is 0.29. crevee is (eclatee - pt)/10; for
        // example eclatee 10 gives about 1 and enlarges R by 25 percent.
        double R = (0.12 + 0.17 * bulle) * (1 - 0.4 * mort) * (1 + 0.25 * crevee);
        double ecrase = 1 + (bouge ? 0.05 * Mth.sin(t * 1.1F) : 0.02 * Mth.sin(t * 0.2F)); // écrasement vertical
        // The bubble centre rises by 0.8 R, so the sphere keeps resting on the back as it grows.
        Vec3 B = c.subtract(axe.scale(0.10)).add(dos.scale(0.20 + R * 0.8)); // centre de la bulle
        // Eight skin plates at 45 degree steps ring the bubble base at radius 0.62 R, each
        // oriented along its radial direction.
        for (int k = 0; k < 8; k++) { // anneau de peau à la base de la bulle
            double a = k * Math.PI / 4;
            Vec3 r = axe.scale(Math.cos(a)).add(g.scale(Math.sin(a)));
            vx.pave(c.subtract(axe.scale(0.10)).add(dos.scale(0.205)).add(r.scale(R * 0.62)), r, dos,
                0.05, 0.035, R * 0.5, PEAU, peau.fois(0.9f), k, 3);
        }
        // gouttes lumineuses dans la bulle, puis halos en passe émissive
        float eclat = e.eclat > 0 ? Math.min(1, (e.eclat - pt) / 30.0F) : 0;
        // Lightning-charged bubbles pulse around 1 and are otherwise 0.75; a recent eclat adds up
        // to 0.5 more, fading over 30 ticks.
        float vif = (fulg ? 1 + 0.25F * Mth.sin(t * 0.4F) : 0.75F) + 0.5F * eclat; // plus vif pendant l'éclat
        // The water level in sphere units goes from -0.30 at empty to 0.15 at full; drops,
        // lightning and water slices all stay below it.
        double niveau = -0.30 + 0.45 * bulle;
        int ng = fulg ? 16 : 11;
        List<Vec3> gouttes = new ArrayList<>();
        List<Double> tailles = new ArrayList<>();
        for (int k = 0; k < ng; k++) {
            double hx = h(k, 1) * 2 - 1, hz = h(k, 2) * 2 - 1;
            // Each drop rises at its own speed and wraps with % 1, so it cycles from the bottom
            // (-1) up to the water level.
            double hy = -1 + ((h(k, 3) + t * (0.004 + 0.006 * h(k, 4))) % 1) * (niveau + 1); // montée lente en boucle
            // Horizontal spread follows the sphere's cross-section at that height, so drops stay
            // inside the bubble.
            double rr = Math.sqrt(Math.max(0, 1 - hy * hy)) * (0.62 + 0.26 * h(k, 6));
            Vec3 gp = B.add(axe.scale(hx * rr * R)).add(g.scale(hz * rr * R)).add(dos.scale(hy * R * ecrase));
            // Drop size scales with R until R reaches 0.2, keeping drops small in a small bubble.
            double tl = (0.05 + 0.035 * h(k, 5)) * (fulg ? 1.25 : 1.0) * Math.min(1, R / 0.2);
            float pul = 0.7F + 0.3F * Mth.sin(t * 0.3F + k); // pulsation décalée par goutte
            // Colour channels are capped at 255, since vif times pul can exceed 1; for example 200
            // * 1.75 gives 350, which is capped.
            Formes.Teinte tg = new Formes.Teinte(Math.min(255, (int) (200 * vif * pul)),
                Math.min(255, (int) (150 * vif * pul)), Math.min(255, (int) (255 * vif * pul)), 255, PLEINE, OverlayTexture.NO_OVERLAY);
            // Drops are kept only when the bubble exceeds 0.05; the two lists stay the same length
            // and feed the halo pass.
            if (bulle > 0.05F) {
                vx.cube(gp, tl, GOUTTE, tg);
                gouttes.add(gp);
                tailles.add(tl);
            }
        }
        var lum = buf.getBuffer(RenderType.eyes(TEXTURE));
        var vl = new Voxels(lum, pose, TW, TH, true);
        float pulH = fulg ? 0.75F : 0.55F;
        for (int k = 0; k < gouttes.size(); k++) { // halo autour de chaque goutte
            // Halos use a fixed dim tint and are 1.6 times the drop size, so they surround each
            // drop.
            var th = new Formes.Teinte((int) (170 * pulH), (int) (130 * pulH), (int) (255 * pulH), 255, PLEINE, OverlayTexture.NO_OVERLAY);
            vl.cube(gouttes.get(k), tailles.get(k) * 1.6, HALO, th);
        }
        // fulgurée : éclairs en zigzag dans la bulle
        if (fulg && bulle > 0.05F) {
            var tz = new Formes.Teinte(Math.min(255, (int) (230 * vif)), Math.min(255, (int) (200 * vif)), 255, 255, PLEINE, OverlayTexture.NO_OVERLAY);
            // The hash keys change every 3 ticks, so the three bolts jump to a new zigzag at that
            // rate.
            int phase = (int) (t / 3);
            for (int z = 0; z < 3; z++) {
                Vec3 prev = B.add(dos.scale(-R * 0.7));
                for (int s = 1; s <= 4; s++) {
                    double a = (h(phase * 7 + z, s) - 0.5) * 1.4;
                    // Each bolt climbs in four steps from -0.7 R to the water level: at s = 4 the
                    // height is niveau times R.
                    Vec3 nx = B.add(dos.scale(-R * 0.7 + s * R * (0.7 + niveau) / 4)).
                        add(axe.scale(a * R * 0.5)).add(g.scale((h(phase * 5 + z, s + 9) - 0.5) * R));
                    vl.seg(prev, nx, 0.016, 0.016, f, FULG, tz, 0.004);
                    prev = nx;
                }
            }
        }
        // reflets lumineux des yeux
        var reflet = new Formes.Teinte(150, 120, 220, 255, PLEINE, OverlayTexture.NO_OVERLAY);
        // Each eye gets a small glint block forward and above its centre, plus a thin flat halo in
        // front.
        for (Vec3 gl : oeil) {
            vl.pave(gl.add(dos.scale(0.045)).add(ft.scale(0.058)), ft, dos, 0.032, 0.032, 0.032, REFLET, reflet.fois(1.4f), 0, 0);
            vl.pave(gl.add(ft.scale(0.076)), ft, dos, 0.008, 0.07, 0.07, HALO, reflet.fois(0.5f), 0, 0);
        }

        // --- passe translucide : verre de la bulle en 9 lamelles, eau, reflets
        var vt = buf.getBuffer(RenderType.entityTranslucent(TEXTURE));
        var vtx = new Voxels(vt, pose, TW, TH, false);
        int nTr = 9;
        var verre = new Formes.Teinte(0xE1, 0xE8, 0xFF, 34 + (int) (40 * crevee), lumiere, ov);
        var eau = new Formes.Teinte(fulg ? 0xA8 : 0x80, fulg ? 0x80 : 0x6E, 0xFF, 48, lumiere, ov);
        // Slice thickness is the squashed diameter divided by 9, so the nine slices stack to the
        // bubble's full height.
        double ep = 2 * R * ecrase / nTr;
        for (int k = 0; k < nTr; k++) {
            // Slice centres run from about -0.889 to +0.889 in sphere units, with slice 4 at 0.
            double yy = -1 + (k + 0.5) * 2 / nTr;
            double rs = Math.sqrt(Math.max(0, 1 - yy * yy)) * R;
            Vec3 cs = B.add(dos.scale(yy * R * ecrase));
            // Water fills only slices below the level; a slice counts as surface when the level
            // lies within two slice heights above it, and is drawn 20 percent brighter.
            if (bulle > 0.05F && yy < niveau) {
                // deux rubans croisés, plus clairs à la surface
                double re = rs * 0.9;
                boolean surface = yy + 2.0 / nTr >= niveau;
                var te = surface ? eau.fois(1.2f) : eau;
                vtx.pave(cs, axe, dos, re * 2, ep, re * 1.45, EAU, te, k * 3, k);
                vtx.pave(cs, axe, dos, re * 1.45, ep, re * 2, EAU, te, k * 5, k * 2);
            }
            // Glass alpha rises from 34 by up to 40 as the bubble bursts. The glass is 0.002
            // thicker than the water, so its faces sit just outside the water faces at the same
            // centre.
            vtx.pave(cs, axe, dos, rs * 2, ep + 0.002, rs * 1.45, VERRE, verre, k, k * 3);
            vtx.pave(cs, axe, dos, rs * 1.45, ep + 0.002, rs * 2, VERRE, verre, k * 2, k);
        }
        // reflets nacrés apparents
        var bl = new Formes.Teinte(0xFF, 0xFF, 0xFF, 215, lumiere, ov);
        // The highlights sit on the upper side of the sphere, their position and size scaled by R
        // so they track the bubble.
        Vec3 sR = B.add(dos.scale(R * 0.62)).add(axe.scale(R * 0.38)).add(g.scale(R * 0.42));
        vtx.pave(sR, axe, dos, R * 0.3, 0.022, R * 0.16, REFLET, bl, 0, 0);              // reflet long
        vtx.pave(sR.add(dos.scale(-R * 0.16)).add(axe.scale(R * 0.14)), axe, dos, R * 0.12, 0.02, R * 0.08, REFLET, bl.alpha(170), 0, 0);
        vtx.pave(B.add(dos.scale(R * 0.25)).add(axe.scale(-R * 0.6)).add(g.scale(-R * 0.65)),
            axe, dos, R * 0.10, R * 0.18, 0.02, REFLET, bl.alpha(120), 0, 0);           // fin reflet latéral
    }
}
