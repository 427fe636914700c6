package com.fentetia.hole.faune.s13.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fentetia.hole.faune.s13.Bourrasquin;
import com.fentetia.hole.faune.s13.PattesBourrasquin;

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
 * Rendu du Bourrasquin, assemblé en pavés et segments dans la texture 64×64 :
 * corps de peau couvert de touffes de laine, cou, tête, cornes enroulées et
 * quatre pattes placées d'après {@link PattesBourrasquin}.
 *
 * <p>Une seconde passe lumineuse dessine les yeux, les pointes d'âme au bout des
 * tiges du duvet dressé, et une empreinte sous chaque pied quand {@code mur()}
 * n'est pas nul.</p>
 */
public class RenduBourrasquin extends EntityRenderer<Bourrasquin> {

    static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "textures/entity/hole/bourrasquin.png");
    /** Pleine lumière. */
    static final int PLEINE = 0xF000F0;

    // Zones (u0, v0, u1, v1) de la texture 64×64.
    /** Laine : touffes du corps, queue, barbe, genoux. */
    static final float[] LAINE = {0.000f, 0.000f, 0.500f, 0.500f};
    /** Cornes. */
    static final float[] CORNE = {0.500f, 0.000f, 1.000f, 0.250f};
    /** Peau : corps, cou, crâne, oreilles, cuisses. */
    static final float[] FACE = {0.500f, 0.250f, 0.750f, 0.500f};
    /** Yeux lumineux. */
    static final float[] OEIL = {0.750f, 0.250f, 1.000f, 0.500f};
    /** Sabots. */
    static final float[] SABOT = {0.000f, 0.500f, 0.250f, 0.750f};
    /** Pointes d'âme et empreintes lumineuses. */
    static final float[] POINTE = {0.250f, 0.500f, 0.500f, 0.750f};
    /** Canon des pattes et tiges du duvet. */
    static final float[] PATTE = {0.500f, 0.500f, 0.750f, 0.750f};
    /** Museau. */
    static final float[] MUSEAU = {0.750f, 0.500f, 1.000f, 0.750f};

    static final int TW = 64;
    static final int TH = 64;

    public RenduBourrasquin(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 0.45f;
        this.shadowStrength = 0.5f;
    }

    @Override
    public ResourceLocation getTextureLocation(Bourrasquin e) {
        return TEXTURE;
    }

    /** Une virole entre deux disques, de rayon ra en a et rb en b. */
    record Piece(Vec3 a, Vec3 b, double ra, double rb, Vec3 cote, float[] uv) { }

    record Meche(Vec3 a, Vec3 b, double r, float eclat) { }

    @Override
    public void render(Bourrasquin e, float lacetE, float partiel, PoseStack ps,
                       MultiBufferSource buf, int lumiere) {
        super.render(e, lacetE, partiel, ps, buf, lumiere);
        PattesBourrasquin pa = e.pattes;
        if (pa.pied[0] == null) return;                     // pieds pas encore placés

        PoseStack.Pose pose = ps.last();
        Vec3 o = e.getPosition(partiel);
        float lacet = Mth.rotLerp(partiel, e.yBodyRotO, e.yBodyRot);
        float tete = Mth.rotLerp(partiel, e.yHeadRotO, e.yHeadRot);
        float tangTete = Mth.lerp(partiel, e.xRotO, e.getXRot()) * Mth.DEG_TO_RAD;
        double haut = Mth.lerp(partiel, pa.hauteurO, pa.hauteur);
        double tang = Mth.lerp(partiel, pa.tangageO, pa.tangage);
        float t = e.tickCount + partiel;
        float gonfle = Mth.lerp(partiel, e.gonfleO, e.gonfle);
        float alerte = Mth.lerp(partiel, e.alerteCO, e.alerteC);
        // Mort : le corps s'affaisse peu à peu.
        double mort = e.deathTime > 0 ? Math.min(0.7, (e.deathTime + partiel) * 0.04) : 0;
        // The red damage tint shows while hurt and for the whole death.
        int ov = OverlayTexture.pack(OverlayTexture.u(0.0f),
                OverlayTexture.v(e.hurtTime > 0 || e.deathTime > 0));

        // --- repère : l'avant du corps (f) et son côté droit (g) ---
        Vec3 f = new Vec3(-Mth.sin(lacet * Mth.DEG_TO_RAD), 0, Mth.cos(lacet * Mth.DEG_TO_RAD));
        Vec3 g = new Vec3(f.z, 0, -f.x).reverse();          // côté droit
        Vec3 up = new Vec3(0, 1, 0);
        // Repère du corps incliné du tangage.
        Vec3 axe = f.scale(Math.cos(tang)).add(up.scale(Math.sin(tang)));
        // dos stays perpendicular to axe, since cos·sin − sin·cos = 0, so (axe, dos) is an
        // orthonormal frame tilted by tang radians.
        Vec3 dos = up.scale(Math.cos(tang)).subtract(f.scale(Math.sin(tang)));
        // Secousse : roulis autour de l'axe du corps.
        double roulis = e.secoue > 0 ? Math.sin(t * 2.2) * 0.35 * (e.secoue - partiel) / 20.0 : 0;
        // Turning g and dos by the same angle keeps cote and dosR unit length and perpendicular to
        // each other and to axe. For that reason nrm below needs no normalising.
        Vec3 cote = g.scale(Math.cos(roulis)).add(dos.scale(Math.sin(roulis)));
        Vec3 dosR = dos.scale(Math.cos(roulis)).subtract(g.scale(Math.sin(roulis)));

        // --- centre du corps ---
        double souffle = 0.010 * Mth.sin(t * 0.15f);        // souffle au repos
        // The breath moves the body centre by ±0.010.
        Vec3 c = new Vec3(0, 0.6 + haut + 0.13 + souffle - mort, 0);

        // Without culling, the back faces are drawn too.
        VertexConsumer vc = buf.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        Voxels vx = new Voxels(vc, pose, TW, TH, false);
        Formes.Teinte blanc = new Formes.Teinte(255, 255, 255, 255, lumiere, ov);
        boolean tondu = e.tondu();
        Formes.Teinte peau = new Formes.Teinte(150, 150, 165, 255, lumiere, ov);

        // --- le corps : trois pavés de peau et une bande de laine sur le dos ---
        vx.pave(c.add(axe.scale(0.20)).add(dosR.scale(0.02)), axe, dosR,
                0.36, 0.44, 0.42, FACE, peau, 0, 0);
        vx.pave(c.subtract(axe.scale(0.10)).add(dosR.scale(0.03)), axe, dosR,
                0.30, 0.32, 0.34, FACE, peau, 4, 2);
        vx.pave(c.subtract(axe.scale(0.32)).add(dosR.scale(0.04)), axe, dosR,
                0.24, 0.36, 0.38, FACE, peau, 8, 5);
        vx.pave(c.add(axe.scale(0.24)).add(dosR.scale(0.26)), axe, dosR,
                0.30, 0.10, 0.34, LAINE, blanc, 2, 1);

        // --- le duvet ---
        // Il se dresse avec le gonflement, et du côté de la menace quand la bête est
        // en alerte. Les tiges et leurs éclats servent ensuite aux pointes d'âme.
        double ap = (e.pointe() - lacet) * Mth.DEG_TO_RAD;
        // ap is the threat bearing relative to the body. With ap 0 the vector equals f, the front
        // of the body.
        Vec3 versMenace = f.scale(Math.cos(ap)).add(g.scale(-Math.sin(ap))).normalize();
        List<Vec3[]> tiges = new ArrayList<>();      // [base, sommet]
        List<Float> eclats = new ArrayList<>();      // intensité de l'âme à la pointe
        double lgH = tondu ? 0.08 : 0.46;
        // nk counts every tuft in loop order and seeds its size jitter, its stem length and its
        // texture offsets. Reordering the loops or the skips reshuffles the look of the fleece,
        // though it stays the same from frame to frame.
        int nk = 0;
        // (angle autour de l'axe, rayon, taille des touffes, nombre par rang)
        double[][] etages = {{0.00, 0.23, 0.17, 6}, {0.55, 0.235, 0.16, 6},
                {1.00, 0.225, 0.15, 5}, {1.40, 0.200, 0.13, 4}};
        for (int sg = -1; sg <= 1; sg += 2) {
            for (int ie = 0; ie < etages.length; ie++) {
                if (ie == 0 && sg > 0) continue;    // le rang du dessus n'est posé qu'une fois
                double ang = etages[ie][0] * sg;
                int nb = (int) etages[ie][3];
                for (int ib = 0; ib < nb; ib++) {
                    // axe du corps : de la croupe (−x) à l'avant (+x)
                    double x = 0.36 - 0.72 * (ib + (ie % 2) * 0.5) / Math.max(1, nb - 1);
                    // Odd rows are shifted half a step toward the croupe, so their last tuft falls
                    // past the limit and is dropped. With nb 6 it lands at x = 0.36 − 0.72·5.5/5 ≈
                    // −0.43, and with nb 4 at −0.48, so rows 1 and 3 keep 5 and 3 tufts.
                    // Math.max(1, nb − 1) avoids a division by zero if a row ever holds a single
                    // tuft.
                    if (x < -0.42) continue;                 // pas de duvet au-delà de la croupe
                    // l'avant du corps est bombé
                    double bosse = x > 0.10 ? 0.04 : 0;
                    double rr = etages[ie][1] + bosse;
                    Vec3 nrm = dosR.scale(Math.cos(ang)).add(cote.scale(Math.sin(ang)));
                    Vec3 surf = c.add(axe.scale(x))
                            .add(dosR.scale(0.03 + Math.cos(ang) * rr))
                            .add(cote.scale(Math.sin(ang) * rr * 1.05));
                    nk++;
                    // il se dresse d'abord du côté de la menace
                    double cotMenace = Math.max(0, nrm.dot(versMenace));
                    // The fleece rises to the full amount when puffed up. Under alerte, only the
                    // side facing the threat rises, scaled by 1.2 and capped at 1. A tuft facing
                    // away, with cotMenace 0, follows gonfle alone.
                    double dresse = Math.min(1.0, Math.max(gonfle, alerte * cotMenace * 1.2));
                    // The jitter factor spans 0.70 to 1.06. For example, row 0 unshorn at rest
                    // gives 0.17·(0.70…1.06), and fully raised it shrinks by 35 %.
                    double tt = (tondu ? 0.55 : 1.0) * etages[ie][2]
                            * (0.88 + 0.18 * Math.sin(nk * 2.7))   // tailles irrégulières
                            * (1.0 - 0.35 * dresse);               // plus petites quand le duvet se dresse
                    // la touffe s'incline vers l'avant
                    Vec3 av = axe.add(nrm.scale(-0.25)).normalize();
                    vx.pave(surf.add(nrm.scale(tt * 0.20)), av, nrm,
                            tt * 1.15, tt * 0.7, tt, LAINE, blanc, nk * 3, nk * 5);
                    vx.pave(surf.add(nrm.scale(tt * 0.50)).subtract(axe.scale(tt * 0.15)), av, nrm,
                            tt * 0.7, tt * 0.35, tt * 0.7, LAINE, blanc.fois(1.0f), nk * 5 + 2, nk * 3 + 1);
                    // tiges and eclats are filled together and only here, so entry i of one always
                    // matches entry i of the other. The glow loop depends on this pairing.
                    if (dresse > 0.02) {
                        // la tige part du dessus de la touffe, le long de la normale,
                        // penchée vers la menace en alerte
                        Vec3 dir = nrm;
                        if (alerte > 0.01f && cotMenace > 0.2) {
                            dir = dir.add(versMenace.scale(alerte * cotMenace * 0.6)).normalize();
                        }
                        Vec3 b0 = surf.add(nrm.scale(tt * 0.6));
                        tiges.add(new Vec3[] {b0, b0
                                .add(dir.scale(lgH * dresse * (0.85 + 0.15 * Math.sin(nk * 1.9))))
                                // frémissement quand il est gonflé
                                .add(cote.scale(gonfle * 0.015 * Math.sin(t * 0.9 + nk * 1.3)))});
                        eclats.add((float) Math.max(gonfle, alerte * cotMenace));
                    }
                }
            }
        }

        // --- la queue : une boule de laine sur la croupe ---
        Vec3 q0 = c.subtract(axe.scale(0.46)).add(dosR.scale(0.16));
        vx.pave(q0.add(dosR.scale(0.04 + 0.05 * gonfle)), axe.add(dosR.scale(0.6)).normalize(), dosR,
                0.08, 0.10, 0.09, LAINE, blanc, 2, 2);

        // --- la tête : orientée par le lacet de la tête ---
        Vec3 ft = new Vec3(-Mth.sin(tete * Mth.DEG_TO_RAD), 0, Mth.cos(tete * Mth.DEG_TO_RAD));
        Vec3 gt = new Vec3(ft.z, 0, -ft.x).reverse();
        // Broutage : le cou se baisse vers le sol.
        double baisse = e.broute() ? 0.9 + 0.08 * Math.sin(t * 0.5) : 0;
        Vec3 cou0 = c.add(axe.scale(0.36)).add(dosR.scale(0.10));
        // At rest cou1 sits 0.30 above cou0. While grazing, baisse runs between 0.82 and 0.98. At
        // 0.9 the rise becomes 0.30 − 0.432 = −0.132, so the neck points downward.
        Vec3 cou1 = cou0.add(ft.scale(0.14 + 0.08 * baisse)).add(up.scale(0.30 - 0.48 * baisse));
        // Le cou en deux segments.
        vx.seg(cou0, cou0.lerp(cou1, 0.55), 0.24, 0.27, ft, FACE, peau, 0.04);
        vx.seg(cou0.lerp(cou1, 0.55), cou1, 0.19, 0.21, ft, FACE, peau, 0.04);
        // Touffes de laine le long du cou.
        for (int k = 0; k < 3; k++) {
            Vec3 m0 = cou0.lerp(cou1, 0.15 + 0.30 * k).add(ft.scale(0.11 - 0.015 * k)).add(up.scale(-0.03));
            vx.pave(m0, ft, up, 0.10, 0.12, 0.20 - 0.03 * k, LAINE, blanc, k * 4, k);
        }

        // The value is in radians, with xRot converted above. 0.75 alone tilts the head about 43°
        // down, and larger values lower dirT further toward the ground.
        double pt = 0.75 + tangTete + baisse * 0.6;          // museau légèrement baissé
        Vec3 dirT = ft.scale(Math.cos(pt)).add(up.scale(-Math.sin(pt)));
        Vec3 crane = cou1.add(dirT.scale(0.06));
        // Le crâne en deux pavés.
        vx.pave(crane, dirT, up, 0.20, 0.18, 0.18, FACE, peau, 0, 0);
        vx.pave(crane.add(dirT.scale(0.15)).add(up.scale(-0.015)), dirT, up,
                0.15, 0.13, 0.13, FACE, peau, 3, 2);

        // Le museau.
        Vec3 museau = crane.add(dirT.scale(0.26)).add(up.scale(-0.02));
        vx.pave(museau, dirT, up, 0.08, 0.11, 0.11, MUSEAU, blanc, 0, 0);
        // Touffe de laine sur le crâne.
        vx.pave(crane.add(up.scale(0.10)).subtract(dirT.scale(0.02)), dirT, up,
                0.12, 0.04, 0.14, LAINE, blanc, 4, 4);
        // Le menton barbu.
        Vec3 b0 = museau.subtract(dirT.scale(0.06)).add(up.scale(-0.08));
        vx.pave(b0, dirT, up, 0.07, 0.07, 0.07, LAINE, blanc, 1, 1);
        vx.pave(b0.add(up.scale(-0.06)).subtract(ft.scale(0.01)), dirT, up,
                0.05, 0.06, 0.05, LAINE, blanc, 2, 3);
        vx.pave(b0.add(up.scale(-0.11)).subtract(ft.scale(0.02)), dirT, up,
                0.03, 0.05, 0.03, LAINE, blanc, 3, 4);

        // Oreilles : elles se relèvent avec l'alerte.
        for (int sg = -1; sg <= 1; sg += 2) {
            Vec3 o0 = crane.add(gt.scale(0.09 * sg)).add(up.scale(0.04)).subtract(dirT.scale(0.05));
            vx.seg(o0, o0.add(gt.scale(0.11 * sg)).add(up.scale(-0.03 + 0.06 * alerte))
                    .subtract(ft.scale(0.02)), 0.06, 0.025, up, FACE, peau, 0);
        }

        // --- les cornes : une chaîne enroulée de chaque côté du crâne ---
        for (int sg = -1; sg <= 1; sg += 2) {
            Vec3 base = crane.add(gt.scale(0.05 * sg)).add(up.scale(0.09)).subtract(dirT.scale(0.03));
            int nb = 9;
            Vec3[] cn = new Vec3[nb + 1];
            double[] cw = new double[nb];
            // k runs to nb inclusive, giving nb + 1 points and nb widths, one per link. The angle
            // stops at 0.95π, just short of a half turn. The last link is 0.09 − 0.06·8/9 ≈ 0.037
            // wide.
            for (int k = 0; k <= nb; k++) {
                double u = (double) k / nb;
                double a = u * Math.PI * 0.95;
                // La corne monte puis s'enroule vers l'arrière.
                cn[k] = base.add(up.scale(0.30 * Math.sin(a)))
                        .add(ft.scale(-0.36 * (1 - Math.cos(a)) * 0.75))
                        .add(gt.scale(sg * (0.015 + 0.09 * u)));       // et s'écarte sur le côté
                if (k < nb) cw[k] = 0.09 - 0.06 * u;                   // en s'effilant
            }
            vx.chaine(cn, cw, ft, CORNE, blanc, null);
            // Anneaux en relief, un maillon sur deux.
            for (int k = 0; k < nb; k += 2) {
                vx.seg(cn[k].lerp(cn[k + 1], 0.35), cn[k].lerp(cn[k + 1], 0.6),
                        cw[k] + 0.025, cw[k] + 0.025, ft, CORNE, blanc, 0);
            }
        }

        // --- les pattes : hanche, genou et sabot ---
        for (int i = 0; i < 4; i++) {
            Vec3 h = PattesBourrasquin.hanche(i, o, lacet, haut - mort, tang).subtract(o);
            // Hips and feet come in world coordinates. Subtracting o brings them to the entity
            // origin that the pose is drawn from.
            Vec3 p = pa.piedO[i].lerp(pa.pied[i], partiel).subtract(o);
            // À la mort, le pied remonte un peu, borné par la hauteur de la hanche.
            if (mort > 0) p = p.add(0, Math.min(mort * 0.5,
                    Math.max(0, h.y - p.y - 0.35)), 0);
            // Le dessus du sabot est ramené à portée de la hanche.
            Vec3 dessusSabot = p.add(0, 0.07, 0);
            // The foot itself is not clamped, only the top of the hoof. p is then rebuilt so the
            // hoof keeps its 0.07 height below the clamped point. During death, the foot was first
            // raised by at most mort·0.5 while staying at least 0.35 below the hip.
            dessusSabot = PattesBourrasquin.atteindre(h, dessusSabot);
            p = dessusSabot.subtract(0, 0.07, 0);
            Vec3 k = PattesBourrasquin.genou(i, h, dessusSabot, lacet);
            boolean avant = i < 2;
            // Cuisse, plus épaisse à l'arrière.
            vx.seg(h.add(0, 0.12, 0), h.lerp(k, 0.5), avant ? 0.17 : 0.21, avant ? 0.20 : 0.24, f, FACE, peau, 0.03);
            vx.seg(h.lerp(k, 0.5), k, 0.11, f, FACE, peau);
            // Touffe de laine au genou.
            vx.pave(k.add(0, 0.02, 0), f, up, 0.14, 0.09, 0.14, LAINE, blanc, 3, 3);
            // Canon jusqu'au sabot.
            vx.seg(k, dessusSabot, 0.075, f, PATTE, blanc);
            // Deux onglons par sabot.
            for (int sg = -1; sg <= 1; sg += 2) {
                vx.pave(p.add(0, 0.035, 0).add(g.scale(sg * 0.025)), f, up,
                        0.10, 0.07, 0.045, SABOT, blanc, 0, 0);
            }
        }

        // --- les tiges des pointes d'âme ---
        Formes.Teinte tige = new Formes.Teinte(190, 196, 215, 255, lumiere, ov);
        // Stems go in the cutout pass with the normal light. Only their points glow, in the second
        // pass.
        for (Vec3[] tg : tiges) vx.seg(tg[0], tg[1], 0.022, 0.022, up, PATTE, tige, 0);

        // --- la lueur : yeux + pointes d'âme ---
        VertexConsumer lueur = buf.getBuffer(RenderType.eyes(TEXTURE));
        Voxels vl = new Voxels(lueur, pose, TW, TH, true);
        // Les yeux lumineux.
        for (int sg = -1; sg <= 1; sg += 2) {
            Vec3 oe = crane.add(dirT.scale(0.03)).add(gt.scale(0.091 * sg)).add(up.scale(0.03));
            vl.pave(oe, dirT, up, 0.06, 0.03, 0.01, OEIL,
                    new Formes.Teinte(255, 230, 160, 255, 0xF000F0, OverlayTexture.NO_OVERLAY));
        }
        // Reads tiges and eclats by the same index, relying on their matching lengths.
        for (int i = 0; i < tiges.size(); i++) {
            // The flicker factor swings between 0.5 and 1 of the eclat, and points whose eclat
            // gives a result below 0.04 are skipped.
            float k = eclats.get(i) * (0.75f + 0.25f * Mth.sin(t * 0.8f + i * 1.3f));
            if (k < 0.04f) continue;                        // trop faible : rien à dessiner
            Vec3 pz = tiges.get(i)[1];
            Vec3 d = pz.subtract(tiges.get(i)[0]).normalize();
            Formes.Teinte tl = new Formes.Teinte((int) (140 * k), (int) (130 * k),
                    (int) (255 * Math.min(1, k)), 255, 0xF000F0, OverlayTexture.NO_OVERLAY);
            // La pointe : un cube et une croix autour de la tige.
            vl.cube(pz, 0.045, POINTE, tl);
            // a1, a2 and d form three mutually perpendicular directions, so the two crossbars
            // stand square to the stem.
            Vec3 a1 = Formes.perp(d, up);
            Vec3 a2 = d.cross(a1).normalize();
            vl.seg(pz.subtract(a1.scale(0.055)), pz.add(a1.scale(0.055)), 0.014, 0.014, d, POINTE, tl.fois(0.7f), 0);
            vl.seg(pz.subtract(a2.scale(0.055)), pz.add(a2.scale(0.055)), 0.014, 0.014, d, POINTE, tl.fois(0.7f), 0);
            vl.seg(pz.subtract(d.scale(0.12)), pz, 0.016, 0.016, up, POINTE, tl.fois(0.4f), 0);
            // Halo autour de la pointe.
            Formes.boule(lueur, pose, pz, 0.075, POINTE, tl.fois(0.25f), 3, 6);
        }

        // --- l'empreinte lumineuse sous chaque pied ---
        if (e.mur() != null) {
            for (int i = 0; i < 4; i++) {
                // This uses the plain interpolated foot, without the death lift or the reach
                // clamp. The print stays where the foot rests.
                Vec3 p = pa.piedO[i].lerp(pa.pied[i], partiel).subtract(o);
                vl.pave(p.add(0, 0.035, 0), f, up, 0.12, 0.09, 0.10, POINTE,
                        new Formes.Teinte(70, 50, 160, 255, 0xF000F0, OverlayTexture.NO_OVERLAY));
            }
        }
    }

}
