package com.fentetia.hole.faune.s13.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fentetia.hole.faune.s13.EssaimRouille;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Rendu de l'Essaim de rouille : un nuage d'acariens dessinés en voxels, placés par
 * hash, qui volent autour du corps, s'agrègent quand l'essaim est accroché et se
 * posent au sol quand il est posé. Yeux et mandibules en passe lumineuse violette.
 */
public class RenduEssaim extends EntityRenderer<EssaimRouille> {

    static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "textures/entity/hole/essaim_rouille.png");

    /**
     * Light value used only for the glow pass, in place of the world light.
     */
    static final int PLEINE = 0xF000F0;

    // Case (cx, cy) d'une grille 4×4 de la texture, en UV.
    static float[] z(int cx, int cy) {
        // Each cell is 0.25 wide; for example z(3, 2) gives u 0.75–1.0 and v 0.5–0.75.
        return new float[]{cx * 0.25f, cy * 0.25f, cx * 0.25f + 0.25f, cy * 0.25f + 0.25f};
    }
    static final float[] CARAPACE = z(0, 0), CARAPACE_F = z(1, 0), TETE = z(2, 0), PATTE = z(3, 0),
            MANDIBULE = z(0, 1), OEIL = z(1, 1), HALO = z(2, 1), CROUTE = z(3, 1),
            FLOCON = z(0, 2), VENTRE = z(1, 2), RIVET = z(2, 2), DOME = z(3, 2);
    static final int TW = 64, TH = 64;

    /**
     * The swarm casts no shadow.
     */
    public RenduEssaim(EntityRendererProvider.Context c) { super(c); this.shadowRadius = 0f; }
    @Override public ResourceLocation getTextureLocation(EssaimRouille e) { return TEXTURE; }

    /** hash [0,1] déterministe par acarien. */
    static double h(int k, int s) {
        // Each (k, s) pair always gives the same value, so a mite keeps its traits from frame to
        // frame, and each s index gives it a separate trait. The low 24 bits are divided by
        // 2^24−1, so all bits set gives exactly 1.0.
        long x = k * 0x9E3779B97F4A7C15L + s * 0xC2B2AE3D27D4EB4FL;
        x ^= x >>> 29; x *= 0xBF58476D1CE4E5B9L; x ^= x >>> 32;
        return (x & 0xFFFFFFL) / 16777215.0;
    }

    /** mélange des 3 régimes : volée ↔ agrégat accroché ↔ posé au sol. */
    static Vec3 place(int i, double t, double lg, double ac, double po, double hauteur) {

        // — volée : oscillations par acarien, 1.6× plus vives quand lg > 1.5
        double w1 = 0.05 + 0.05 * h(i, 1), w2 = 0.07 + 0.05 * h(i, 2), w3 = 0.04 + 0.06 * h(i, 3);
        double p1 = h(i, 4) * 6.28, p2 = h(i, 5) * 6.28, p3 = h(i, 6) * 6.28;
        double sp = (lg > 1.5) ? 1.6 : 1.0;
        Vec3 vol = new Vec3(Math.sin(w1 * t * sp + p1) * 0.75 * lg,
                Math.sin(w2 * t * sp + p2) * 0.42 * lg,
                Math.sin(w3 * t * sp + p3) * 0.75 * lg);

        // — agrégat : point d'une sphère de rayon 0.3, à dérive lente en azimut
        double th = h(i, 7) * 6.28 + t * 0.01 * (h(i, 8) - 0.5);
        // Because cos(ph) is uniform over [−0.7, 0.7], points spread evenly over a band of the
        // sphere, and the poles stay empty.
        double ph = Math.acos(1.0 - 2.0 * (0.15 + 0.7 * h(i, 9)));
        Vec3 agr = new Vec3(Math.sin(ph) * Math.cos(th), Math.cos(ph), Math.sin(ph) * Math.sin(th)).scale(0.30);
        // — au sol : disque autour du pied, à rotation lente
        double rr = 0.15 + 0.55 * Math.sqrt(h(i, 10)), aa = h(i, 11) * 6.28 + t * 0.004 * (h(i, 12) - 0.5);
        // The cloud centre is at half height, so this puts mites 0.06 above the entity's feet.
        Vec3 sol = new Vec3(Math.cos(aa) * rr, -hauteur * 0.5 + 0.06, Math.sin(aa) * rr);

        Vec3 p = vol.scale(1 - ac).add(agr.scale(ac));
        // The ground blend is applied last, so at po = 1 the result is purely the ground spot
        // whatever ac is. With ac = 0.5 and po = 0, a mite sits halfway between its flight and
        // cluster positions.
        return p.scale(1 - po).add(sol.scale(po));
    }

    @Override
    public void render(EssaimRouille e, float lacetE, float pt, PoseStack ps, MultiBufferSource buf, int lumiere) {
        super.render(e, lacetE, pt, ps, buf, lumiere);
        PoseStack.Pose pose = ps.last();
        // Adding the partial tick keeps the motion smooth between ticks.
        double t = e.tickCount + pt;

        // progression de la mort, 0 → 1 en 20 ticks
        double mort = e.deathTime > 0 ? Math.min(1.0, (e.deathTime + pt) * 0.05) : 0;

        double lg = Mth.lerp(pt, e.largeurO, e.largeur) * (1 + mort * 1.5);     // dilatation jusqu'à 2,5× à la mort
        double ac = Mth.lerp(pt, e.accrocheO, e.accroche); // 0 volée → 1 collé
        double po = Mth.lerp(pt, e.poseO, e.pose);         // 0 en l'air → 1 au sol

        // flash rouge quand l'essaim est blessé ou mourant
        int ov = net.minecraft.client.renderer.texture.OverlayTexture.pack(
                net.minecraft.client.renderer.texture.OverlayTexture.u(0f),
                net.minecraft.client.renderer.texture.OverlayTexture.v(e.hurtTime > 0 || e.deathTime > 0));

        double H = e.getBbHeight();
        Vec3 C = new Vec3(0, H * 0.5, 0);    // centre du nuage
        Vec3 mv = e.getDeltaMovement();
        int nb = e.acariens();

        // Only the shell gets the hurt overlay. The glow uses no overlay, so it never flashes red.
        Formes.Teinte blanc = new Formes.Teinte(255, 255, 255, 255, lumiere, ov);
        // pulsation violette, éteinte par la mort et la pose, ravivée par morsure et foudre
        float lueur = (float) ((0.75 + 0.25 * Math.sin(t * 0.4)) * (1.0 - mort) * (1.0 - 0.6 * po)
                + (e.mordC > 0 ? 0.4 : 0.0) + (e.foudreC > 0 ? 0.6 : 0.0));
        // lueur can reach 2.0 (1 + 0.4 + 0.6), so each channel is capped. At 2.0 the channels are
        // 380, 220, 510, giving 255, 220, 255.
        Formes.Teinte viol = new Formes.Teinte(Math.min(255, (int) (190f * lueur)),
                Math.min(255, (int) (110f * lueur)), Math.min(255, (int) (255f * lueur)), 255, PLEINE,
                OverlayTexture.NO_OVERLAY);

        Vec3 up = new Vec3(0, 1, 0);
        // Each pass creates only one builder and leaves the other null, so every part goes into
        // exactly one buffer: the shell in the cutout pass, the glow in the eyes pass.
        for (int passe = 0; passe < 2; passe++) {   // PASSE 0 = coque, PASSE 1 = parties lumineuses
            Voxels vx = passe == 0 ? new Voxels(buf.getBuffer(RenderType.entityCutoutNoCull(TEXTURE)), pose, TW, TH, false) : null;
            Voxels vl = passe == 1 ? new Voxels(buf.getBuffer(RenderType.eyes(TEXTURE)), pose, TW, TH, true) : null;
            for (int i = 0; i < nb; i++) {
                Vec3 p = place(i, t, lg, ac, po, H);
                // Direction comes from where the same mite will be one tick later, so place must
                // depend only on its arguments.
                Vec3 p2 = place(i, t + 1.0, lg, ac, po, H);
                // direction : mouvement propre + traînée due au déplacement de l'entité
                Vec3 dirV = p2.subtract(p).add(mv.scale(0.6 * (1 - ac) * (1 - po)));
                // orientation : collé = dos vers l'extérieur, posé = à plat au sol
                Vec3 haut;
                if (ac > 0.5) {
                    // Guards the normalize call when a clinging mite sits at the centre.
                    haut = p.lengthSqr() < 1e-6 ? up : p.normalize();
                    dirV = Formes.perp(haut, up);
                } else if (po > 0.5) {
                    haut = up;
                    // Dropping the vertical part keeps grounded mites level.
                    dirV = new Vec3(dirV.x, 0, dirV.z);
                } else {
                    haut = up;
                }
                // When the direction is nearly zero, a fixed heading taken from the mite's hash
                // replaces the normalize call.
                Vec3 f = dirV.lengthSqr() < 1e-8 ? new Vec3(Math.cos(h(i, 13) * 6.28), 0, Math.sin(h(i, 13) * 6.28))
                        : dirV.normalize();
                Vec3 u = Formes.perp(f, haut), g = f.cross(u).normalize();
                // k runs from 0.85 to 1.2, and up to 1.55 for mites 0, 7, 14 and so on.
                double k = 0.85 + 0.35 * h(i, 14) + (i % 7 == 0 ? 0.35 : 0); // taille, un acarien sur 7 plus gros
                // à la mort, les acariens retombent
                Vec3 c = C.add(p).add(0, -mort * 0.6 * h(i, 15), 0);
                if (po > 0.5) c = c.add(u.scale(0.05 * k)); // surélevés du sol
                // éclat propre à chaque acarien
                float tc = (float) (0.85 + 0.25 * h(i, 16));
                Formes.Teinte car = blanc.fois(tc);

                // ——— carapace en couches : base, coque, dôme, rivet
                if (vx != null) vx.pave(c, f, u, 0.21 * k, 0.07 * k, 0.18 * k, CARAPACE_F, car.fois(0.8f), i, 0);
                if (vx != null) vx.pave(c.add(u.scale(0.05 * k)), f, u, 0.18 * k, 0.06 * k, 0.15 * k, CARAPACE, car, i, 1);
                if (vx != null) vx.pave(c.add(u.scale(0.095 * k)).subtract(f.scale(0.01 * k)), f, u, 0.13 * k, 0.04 * k, 0.10 * k, DOME, car, i, 2);
                if (vx != null) vx.pave(c.add(u.scale(0.12 * k)).subtract(f.scale(0.01 * k)), f, u, 0.09 * k, 0.016 * k, 0.03 * k, RIVET, car, i, 3);
                // ventre
                if (vx != null) vx.pave(c.subtract(u.scale(0.045 * k)), f, u, 0.16 * k, 0.025 * k, 0.12 * k, VENTRE, car.fois(0.85f), i, 4);
                // tête
                Vec3 te = c.add(f.scale(0.13 * k)).add(u.scale(0.005 * k));
                if (vx != null) vx.pave(te, f, u, 0.07 * k, 0.06 * k, 0.09 * k, TETE, car, i, 5);
                // — 3 paires de pattes coudées, battement ralenti si collé/posé, arrêté à la mort
                double bat = (!(ac > 0.5) && !(po > 0.5) ? 1.6 : 0.8) * (1.0 - mort);
                for (int s = -1; s <= 1; s += 2) for (int l = 0; l < 3; l++) {
                    // Opposite sides are offset by π and pairs by 2.1 rad, and adding i puts each
                    // mite out of step with the others.
                    double ph = Math.sin(t * bat + l * 2.1 + (s > 0 ? Math.PI : 0) + i);
                    Vec3 b = c.add(f.scale((0.05 - 0.055 * l) * k)).add(g.scale(s * 0.075 * k)).subtract(u.scale(0.01 * k));
                    Vec3 gn = b.add(g.scale(s * 0.075 * k)).add(u.scale(0.05 * k)).add(f.scale(((l - 1) * 0.04 + ph * 0.025) * k));
                    Vec3 pd = gn.add(g.scale(s * 0.05 * k)).subtract(u.scale(0.11 * k)).add(f.scale((l - 1) * 0.03 * k));
                    if (vx != null) vx.seg(b, gn, 0.020 * k, 0.020 * k, u, PATTE, car.fois(0.9f), 0.005);
                    if (vx != null) vx.seg(gn, pd, 0.016 * k, 0.016 * k, u, PATTE, car.fois(0.8f), 0.004);
                }
                // — deux mandibules qui claquent, plus ouvertes pendant la morsure, et les yeux
                double mo = 0.012 * Math.sin(t * 0.9 + i) + (e.mordC > 0 ? 0.015 : 0);
                for (int s = -1; s <= 1; s += 2) {
                    Vec3 m0 = te.add(f.scale(0.035 * k)).add(g.scale(s * 0.028 * k)).subtract(u.scale(0.012 * k));
                    Vec3 m1 = m0.add(f.scale(0.045 * k)).add(g.scale(s * (0.025 + mo) * k)).subtract(u.scale(0.015 * k));
                    Vec3 m2 = m1.add(f.scale(0.030 * k)).subtract(g.scale(s * 0.03 * k)).subtract(u.scale(0.02 * k));
                    if (vl != null) vl.seg(m0, m1, 0.022 * k, 0.022 * k, u, MANDIBULE, viol, 0.005);
                    if (vl != null) vl.seg(m1, m2, 0.018 * k, 0.018 * k, u, MANDIBULE, viol, 0.004);
                    if (vl != null) vl.pave(te.add(f.scale(0.030 * k)).add(g.scale(s * 0.03 * k)).add(u.scale(0.022 * k)), f, u, 0.018 * k, 0.018 * k, 0.018 * k, OEIL, viol, 0, 0);
                }
                // halo diffus devant la tête
                if (vl != null) vl.pave(te.add(f.scale(0.07 * k)).subtract(u.scale(0.02 * k)), f, u, 0.07 * k, 0.05 * k, 0.10 * k, HALO, viol.fois(0.35f), 0, 0);
            }
        }
    }
}
