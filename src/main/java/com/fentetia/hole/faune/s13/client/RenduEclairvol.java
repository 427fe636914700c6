/*
 * Draws the creature each frame from the leg state held in PattesEclairvol, with no fixed model.
 * Hip points come from PattesEclairvol.hanche, feet are interpolated between their previous and
 * current positions, and knees come from PattesEclairvol.genou. Body height and pitch are also
 * interpolated between ticks. The body, spine plates, neck, head, beak, ears, tail and legs are
 * written to a translucent buffer through Voxels. Vein paths are gathered into a list along the
 * way and drawn afterwards, together with the eyes, in a second emissive buffer. Every point is
 * built relative to the interpolated entity position o.
 */
package com.fentetia.hole.faune.s13.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fentetia.hole.faune.s13.Eclairvol;
import com.fentetia.hole.faune.s13.PattesEclairvol;

import java.util.ArrayList;
import java.util.Arrays;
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
 * Rendu procédural de l'Éclairvol : quadrupède construit en voxels, dont
 * l'allure suit la vitesse et dont les pattes se plantent là où
 * {@link PattesEclairvol} les a posées. Les veines et les yeux sont dessinés
 * dans une passe émissive.
 */
public class RenduEclairvol extends EntityRenderer<Eclairvol> {

    /**
     * The same sheet is used by the translucent body pass, the emissive pass and
     * getTextureLocation.
     */
    static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("fentetia_hole",
            "textures/entity/hole/eclairvol.png");
    /**
     * Packed light value handed to every tint built in render.
     */
    static final int PLEINE = 0x00F000F0;

    // ── Plan de peinture ─────────────────────────────────────────────────
    static final float[] PEAU  = {0f, 0f, .5f, .5f};     // peau — quart haut-gauche
    /**
     * Each rectangle holds four fractions of the sheet: two corner coordinates, each in the range
     * 0 to 1.
     */
    static final float[] BEC   = {.5f, 0f, .75f, .25f};   // bec et plaques de l'échine
    static final float[] OEIL  = {.75f, 0f, 1f, .25f};    // yeux, passe émissive
    static final float[] PATTE = {0f, .5f, .25f, .75f};   // quart bas-gauche
    static final float[] VEINE = {.5f, .5f, 1f, 1f};      // quart bas-droite, passe émissive

    /**
     * Sheet size given to both Voxels instances; for example, PEAU spans pixels 0 to 32 on both
     * axes of this 64 by 64 sheet.
     */
    static final int TW = 64, TH = 64;

    public RenduEclairvol(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 0.35f;
        this.shadowStrength = 0.15f;
    }

    @Override
    public ResourceLocation getTextureLocation(Eclairvol e) { return TEXTURE; }

    record Piece(Vec3 a, Vec3 b, double ra, double rb, Vec3 cote, float[] uv, boolean veine) {}

    @Override
    public void render(Eclairvol e, float lacetE, float pt, PoseStack ps, MultiBufferSource buf, int lumiere) {
        super.render(e, lacetE, pt, ps, buf, lumiere);
        PattesEclairvol pa = e.pattes;
        // Until the first foot has been placed, nothing is drawn beyond the base render, because
        // the leg loop reads pied and piedO for every leg.
        if (pa.pied[0] == null) return;
        PoseStack.Pose pose = ps.last();
        Vec3 o = e.getPosition(pt);
        // rotLerp interpolates along the shorter arc. With pt 0.5, going from 350 to 10 gives 360
        // rather than swinging back through 180.
        float lacet = Mth.rotLerp(pt, e.yBodyRotO, e.yBodyRot);
        float tete = Mth.rotLerp(pt, e.yHeadRotO, e.yHeadRot);
        double haut = Mth.lerp(pt, pa.hauteurO, pa.hauteur);
        double tang = Mth.lerp(pt, pa.tangageO, pa.tangage);
        float t = e.tickCount + pt;
        // The body sinks 0.03 per tick after death, capped at 0.5. At deathTime 10 with pt 0 it is
        // 0.3, and it stays at 0.5 from about tick 17 onwards.
        double mort = e.deathTime > 0 ? Math.min(0.5, (e.deathTime + pt) * 0.03) : 0;
        Vec3 v = e.getDeltaMovement();
        // The gallop needs more than 0.2 blocks per tick of horizontal speed, and it is never used
        // while airborne.
        boolean galop = v.horizontalDistance() > 0.2 && !pa.envol;
        // The red overlay row is selected whenever the creature is hurt or dying.
        int ov = OverlayTexture.pack(OverlayTexture.u(0), OverlayTexture.v(e.hurtTime > 0 || e.deathTime > 0));

        // f and g are horizontal unit vectors with a dot product of zero, so g is the sideways
        // axis. At a yaw of 90, f is (-1,0,0) and g is (0,0,1).
        Vec3 f = new Vec3(-Mth.sin(lacet * ((float)Math.PI/180)), 0, Mth.cos(lacet * ((float)Math.PI/180)));
        Vec3 g = new Vec3(Mth.cos(lacet * ((float)Math.PI/180)), 0, Mth.sin(lacet * ((float)Math.PI/180)));
        Vec3 up = new Vec3(0, 1, 0);

        // ── Points du squelette : épaule, croupe et milieu du dos ────────
        Vec3 epaule = PattesEclairvol.hanche(0, o, lacet, haut - mort, tang)
                .add(PattesEclairvol.hanche(1, o, lacet, haut - mort, tang)).scale(.5).subtract(o).add(0, .08, 0);
        // The rump is the midpoint of rear hips 2 and 3, and the shoulder is the midpoint of front
        // hips 0 and 1. Both are lowered by the death sink.
        Vec3 croupe = PattesEclairvol.hanche(2, o, lacet, haut - mort, tang)
                .add(PattesEclairvol.hanche(3, o, lacet, haut - mort, tang)).scale(.5).subtract(o).add(0, .06, 0);
        // The spine midpoint bobs by ±0.10 while galloping and sags by a fixed 0.05 in flight.
        double flex = galop ? .10 * Mth.sin(t * 1.05f) : 0;
        if (pa.envol) flex = -0.05;
        Vec3 milieu = epaule.add(croupe).scale(.5).add(0, .04 + flex, 0);

        // Breathing adds ±0.008 to the chest and trunk thickness, with a period of about 31 ticks
        // (2π/0.2).
        double souffle = 0.008 * Mth.sin(t * 0.2f);

        // ── Corps ────────────────────────────────────────────────────────
        float alpha = Eclairvol.opacite(e.etat(), Math.max(0, e.lueur() - pt), e.surcharge());
        // For example, alpha 0.5 gives 127, while alpha 0 gives the floor value of 8.
        int a = Math.max(8, (int)(alpha * 255)); // jamais totalement transparent
        VertexConsumer vc = buf.getBuffer(RenderType.entityTranslucent(TEXTURE));
        Voxels vx = new Voxels(vc, pose, TW, TH, false);
        Formes.Teinte peau = new Formes.Teinte(255, 255, 255, a, PLEINE, ov);
        Formes.Teinte sombre = new Formes.Teinte(200, 190, 170, a, PLEINE, ov);
        List<Vec3[]> veines = new ArrayList<>(); // trajets dessinés dans la passe émissive

        // Ceinture d'épaule, tronc et croupe.
        Vec3 dE = epaule.subtract(milieu);
        Vec3 dC = milieu.subtract(croupe);
        vx.pave(epaule.add(0, -0.06, 0), f, up, 0.46, .40 + souffle, .36, PEAU, peau, 0, 0);
        vx.pave(epaule.add(0, .05, 0).subtract(f.scale(0.02)), f, up, 0.36, .22, .40, PEAU, peau, 7, 3);
        vx.pave(epaule.add(0, -0.28, 0).add(f.scale(0.04)), f, up, 0.30, .08, .26, PEAU, peau, 6, 4);
        // The trunk runs from 40% of the way from the rump towards the middle, up to halfway
        // between the middle and the shoulder, so it overlaps both end blocks.
        vx.seg(croupe.add(dC.scale(0.40)), milieu.add(dE.scale(0.50)), 0.24, 0.24 + souffle, up, PEAU, peau, 0.02);
        vx.pave(croupe.add(0, -0.02, 0), f, up, 0.36, .34, .34, PEAU, peau, 3, 7);
        vx.pave(croupe.add(0, .10, 0), f, up, 0.28, .12, .38, PEAU, peau, 1, 9);

        // Échine : plaques le long du dos.
        Vec3[] echine = {croupe.subtract(f.scale(.12)), croupe, milieu, epaule, epaule.add(f.scale(.12))};
        // There are four intervals with two plates each, giving 8 plates. Each plate starts at 0
        // or 0.5 of its interval and ends 0.55 further on, so the second plate runs past into the
        // next interval. Heights are 0.16 on interval 2 and 0.10 on interval 1, otherwise 0.14,
        // plus 0.012 for the second plate, all scaled by 1.2. For example, k=2 and j=1 gives 0.172
        // × 1.2 = 0.2064.
        for (int k = 0; k < echine.length - 1; k++) {
            for (int j = 0; j < 2; j++) {
                Vec3 ct = echine[k].lerp(echine[k + 1], j * 0.5);
                Vec3 cB = echine[k].lerp(echine[k + 1], j * 0.5 + 0.55);
                double hz = (k == 2 || k == 3) ? 0.17 : .14;
                Vec3 dh = new Vec3(0, (k == 2 ? .16 : (k == 1 ? .10 : .14)) + 0.012 * j, 0);
                vx.seg(ct.add(dh.scale(1.2)), cB.add(dh.scale(1.2)), 0.2 - 0.02 * j, .04, up, BEC, sombre, 0.0);
            }
        }

        // ── Cou et tête, orientés selon le lacet de la tête ──────────────
        Vec3 ft = new Vec3(-Mth.sin(tete * ((float)Math.PI/180)), 0, Mth.cos(tete * ((float)Math.PI/180)));
        Vec3 gt = new Vec3(Mth.cos(tete * ((float)Math.PI/180)), 0, Mth.sin(tete * ((float)Math.PI/180)));
        // The head dips 0.35 rad when falling in flight and 0.15 rad when galloping.
        double baisse = pa.envol && v.y < 0 ? .35 : (galop ? .15 : 0);

        Vec3 cou0 = epaule.add(f.scale(.14)).add(0, .04, 0);
        Vec3 cou1 = cou0.add(ft.scale(.18)).add(0, .14 - baisse * .3, 0);
        vx.seg(cou0, cou0.lerp(cou1, .5), .24, .26, ft, PEAU, peau, 0.03);
        vx.seg(cou0.lerp(cou1, .5), cou1, .20, .22, ft, PEAU, peau, 0.03);

        // Tilts the head heading downward by 0.20 + baisse radians. ft is a horizontal unit vector
        // at right angles to up, so dirT stays unit length. While galloping the tilt is 0.35 rad,
        // which gives cos ≈ 0.94 and sin ≈ 0.34.
        Vec3 dirT = ft.scale(Math.cos(0.20 + baisse)).add(up.scale(-Math.sin(0.20 + baisse)));
        Vec3 crane = cou1.add(dirT.scale(.07));
        vx.pave(crane, dirT, up, 0.23, .18, .21, PEAU, peau, 9, 2);
        for (int sg = -1; sg <= 1; sg += 2) { // mâchoire inférieure
            vx.pave(crane.add(gt.scale(sg * .11)).add(up.scale(-.04)).subtract(dirT.scale(.03)), dirT, up, 0.10, .08, .04, PEAU, sombre, 2, 2);
        }
        vx.pave(crane.add(dirT.scale(.06)).add(up.scale(.085)), dirT, up, 0.12, .02, .14, BEC, sombre, 0, 0);
        vx.pave(crane.add(dirT.scale(.13)).add(up.scale(-.02)), dirT, up, 0.08, .11, .13, PEAU, peau, 2, 11);

        Vec3 bec0 = crane.add(dirT.scale(.19)).add(up.scale(0));
        Formes.Teinte corne = new Formes.Teinte(255, 255, 255, Math.max(a, 90), PLEINE, ov); // la corne reste toujours assez opaque
        vx.pave(bec0, dirT, up, 0.08, .08, .09, BEC, corne, 0, 0);
        vx.pave(bec0.add(dirT.scale(.06)).add(up.scale(-.015)), dirT, up, 0.05, .06, .065, BEC, corne, 3, 2);
        vx.pave(bec0.add(dirT.scale(.095)).add(up.scale(-.045)), dirT, up, 0.035, .06, .045, BEC, corne, 6, 5);
        vx.pave(bec0.add(dirT.scale(.03)).add(up.scale(-.06)), dirT, up, 0.07, .025, .07, BEC, corne, 1, 7);

        for (int sg = -1; sg <= 1; sg += 2) { // oreilles dressées
            Vec3 o0 = crane.add(gt.scale(.065 * sg)).add(0, .09, 0).subtract(dirT.scale(.05));
            vx.pave(o0.add(0, .03, 0), dirT, up, 0.03, .06, .05, PEAU, peau, 0, 0);
            vx.pave(o0.add(0, .075, 0).subtract(ft.scale(.01)), dirT, up, 0.02, .04, .025, PEAU, peau, 1, 1);
        }

        // ── Queue : chaîne de segments qui se balance, bout en cube ──────
        Vec3 q = croupe.subtract(f.scale(.15)).add(0, .04, 0);
        // The first tail link points straight back from the rump.
        Vec3 dq = f.reverse();
        Vec3[] queue = new Vec3[9]; queue[0] = q;
        // Each of the 8 links is 0.12 long. Its direction is the previous one rotated towards g by
        // bal and lifted by leve, so the swing builds up towards the tip, and the per-link phase
        // of 0.55 turns it into a travelling wave. At rest, leve runs from -0.16 at the base to
        // 0.26 at k=7, so the tail droops and then curls up.
        for (int k = 0; k < 8; k++) {
            double bal = pa.envol ? .05 : .30 * Mth.sin(t * 0.13f + k * 0.55f);
            double leve = pa.envol ? 0 : (galop ? .08 : -.16 + .06 * k);
            Vec3 d = dq.scale(Math.cos(bal)).add(g.scale(Math.sin(bal))).add(0, leve, 0).normalize();
            q = q.add(d.scale(.12)); queue[k + 1] = q; dq = d;
        }
        // There is one radius per link, eight in all, tapering towards the tip.
        vx.chaine(queue, new double[]{0.11, 0.1, 0.09, 0.08, 0.075, 0.07, 0.065, 0.06}, up, PEAU, peau, null);
        vx.cube(queue[8], .08, PATTE, sombre);
        // The tail vein follows every third chain point and ends at the tip.
        veines.add(new Vec3[]{
            queue[0].add(0, 0.05, 0), queue[3].add(0, .04, 0), queue[6].add(0, .035, 0), queue[8]
        });

        // ── Pattes : cuisse, tibia, pied ─────────────────────────────────
        for (int i = 0; i < 4; i++) {
            Vec3 h = PattesEclairvol.hanche(i, o, lacet, haut - mort, tang).subtract(o);
            // The foot position is interpolated between ticks and made relative to o like the hip.
            Vec3 p = pa.piedO[i].lerp(pa.pied[i], pt).subtract(o);
            Vec3 dessus = p.add(0, 0.05, 0);
            // membre rigide : le pied est ramené à portée de la hanche
            dessus = PattesEclairvol.atteindre(h, dessus);
            // The foot is moved with the clamped point so the 0.05 gap between them is kept.
            p = dessus.subtract(0, 0.05, 0);
            Vec3 k = PattesEclairvol.genou(i, h, dessus, lacet);
            boolean avant = i < 2;
            // cuisse plus épaisse à l'arrière
            vx.seg(h.add(0, 0.08, 0), h.lerp(k, 0.35),
                    avant ? 0.17 : 0.21, avant ? 0.20 : 0.25, f, PEAU, peau, 0.02);
            vx.seg(h.lerp(k, 0.35), k, 0.10, f, PEAU, peau);
            vx.seg(k, k.lerp(dessus, 0.55), 0.07, f, PEAU, peau);
            vx.seg(k.lerp(dessus, 0.55), dessus, 0.055, f, PEAU, peau);
            // The foot block sits 0.025 above the planted point and 0.02 forward. The vein added
            // next is placed on -g for even legs and +g for odd legs, with offsets of 0.11, 0.055
            // and 0.033 that narrow with the limb.
            vx.pave(p.add(0, 0.025, 0).add(f.scale(0.02)), f, up, 0.12, .05, .09, PATTE, sombre, 0, 0);
            // veine le long de la patte, du côté extérieur
            veines.add(new Vec3[]{h.add(g.scale((i % 2 == 0 ? -1 : 1) * 0.11)),
                    k.add(g.scale((i % 2 == 0 ? -1 : 1) * 0.055)), dessus.add(g.scale((i % 2 == 0 ? -1 : 1) * 0.033))});
        }

        // ── Veines du flanc et du poitrail, de chaque côté ───────────────
        for (int sg = -1; sg <= 1; sg += 2) {
            Vec3 cg = g.scale(sg);
            // The seven flank points alternate up and down around the body line, which makes the
            // vein zigzag from the rump up to the top of the neck.
            veines.add(new Vec3[]{ // flanc, de la croupe jusqu'au cou
                croupe.add(cg.scale(.175)).add(0, .06, 0),
                croupe.lerp(milieu, .5).add(cg.scale(.13)).add(0, -.05, 0),
                milieu.add(cg.scale(.125)).add(0, .06, 0),
                milieu.lerp(epaule, .55).add(cg.scale(.17)).add(0, -.08, 0),
                epaule.add(cg.scale(.205)).add(0, .04, 0),
                cou0.add(cg.scale(.135)).add(0, .02, 0),
                cou1.add(cg.scale(.115))
            });
            veines.add(new Vec3[]{ // poitrail : descend depuis l'épaule
                epaule.add(cg.scale(.185)).add(0, -.08, 0),
                epaule.add(cg.scale(.185)).add(f.scale(-.10)).add(0, -.17, 0)
            });
        }

        // Brightness follows opacity. With alpha 1 it clamps to 1, and with alpha 0 it is about
        // 0.22 ± 0.05. Overload adds 0.3.
        float vive = Mth.clamp(0.22f + 0.78f * alpha + (e.surcharge() ? 0.3f : 0f) + 0.05f * Mth.sin(t * .7f), 0f, 1f);
        // For example, vive 0.5 gives a colour of (75,120,127).
        int r = (int)(150 * vive), gg = (int)(240 * vive), bb = (int)(255 * vive);
        // The emissive pass can only start after the veines list is complete, because every vein
        // path is gathered during the body pass.
        VertexConsumer lum = buf.getBuffer(RenderType.eyes(TEXTURE));
        Voxels vl = new Voxels(lum, pose, TW, TH, true);
        Formes.Teinte veine = new Formes.Teinte(r, gg, bb, 255, PLEINE, OverlayTexture.NO_OVERLAY);
        Formes.Teinte blanc = new Formes.Teinte(255, 255, 255, 255, PLEINE, OverlayTexture.NO_OVERLAY);

        // yeux blancs émissifs
        for (int sg = -1; sg <= 1; sg += 2) {
            Vec3 oe = crane.add(dirT.scale(.05)).add(gt.scale(.106 * sg)).add(0, .03, 0);
            vl.pave(oe, dirT, up, 0.055, 0.03, 0.01, OEIL, blanc);
        }

        // Each path of n points gets n-1 segments, and a joint cube on every point except the
        // last.
        for (Vec3[] vv : veines) for (int k = 0; k < vv.length - 1; k++) {
            vl.seg(vv[k], vv[k + 1], 0.022, 0.022, up, VEINE, veine, 0.011);
            vl.cube(vv[k], 0.03, VEINE, veine);
        }
    }

    /**
     * Returns a new array of n copies of v. A negative n makes the array allocation throw.
     */
    static double[] constant(int n, double v) { double[] o = new double[n]; Arrays.fill(o, v); return o; }

    /**
     * Writes one vertex. The position and the normal are both transformed by the pose, and the
     * double coordinates are narrowed to float.
     */
    static void v(VertexConsumer vc, PoseStack.Pose pose, Vec3 p, float u, float vv, Vec3 n,
                  int r, int g, int b, int a, int l, int ov) {
        vc.addVertex(pose, (float) p.x, (float) p.y, (float) p.z).setColor(r, g, b, a)
                .setUv(u, vv).setOverlay(ov).setLight(l).setNormal(pose, (float) n.x, (float) n.y, (float) n.z);
    }
}
