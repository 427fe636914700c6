/*
 * Draws bridges from NoeudBE nodes. Each node first draws its own rust crust, and then only the
 * leader node chosen by chef draws the whole bridge in world coordinates. A single bridge is one
 * sampled rope between two points. A paired bridge gets two walkway ropes from poses, two
 * handrails raised along the normal from normale, uprights between them, and plank blocks placed
 * by planche. Each rope is made of crossed textured ribbons, built by corde, ruban and point.
 */
package com.fentetia.hole.pont.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fentetia.hole.faune.s13.client.RenduRouille;
import com.fentetia.hole.pont.NoeudBE;
import com.fentetia.hole.pont.Pont;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Rendu d'un pont, dessiné par un seul de ses nœuds (le chef). */
public class RenduNoeud implements BlockEntityRenderer<NoeudBE> {

    /** Texture des cordes. */
    public static final ResourceLocation CORDE =
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "textures/entity/pont_corde.png");
    /** Hauteur des mains courantes au-dessus des cordes-chemin, le long de la normale du tablier. */
    public static final double MAIN = 0.95;
    private static final double EPAISSEUR = 0.09;

    public RenduNoeud(BlockEntityRendererProvider.Context c) {}

    /**
     * Always drawn, even when the node's own box is out of view, because the bridge reaches far
     * beyond it.
     */
    @Override
    public boolean shouldRenderOffScreen(NoeudBE be) {
        return true;
    }

    /**
     * Sets the view distance to 128 blocks, in place of the default block-entity distance, so long
     * spans stay visible.
     */
    public int getViewDistance() {
        return 128;
    }

    @Override
    public AABB getRenderBoundingBox(NoeudBE be) {
        Pont p = be.vue();
        // With no bridge view, culling only uses the node block grown by 1 in each direction.
        if (p == null) return new AABB(be.getBlockPos()).inflate(1.0); // pont INCONNU
        AABB z = new AABB(be.getBlockPos());
        for (int i = 0; i < 4; i++) {
            if (p.noeud[i] != null) z = z.minmax(new AABB(p.noeud[i]));
        }
        // The box is the union of the nodes, widened by 1.5 horizontally, extended 2 upward, and
        // extended downward by the span length plus 2. For example, a 10-block span reaches 12
        // blocks below.
        double l = (p.paire ? p.longueur() : Pont.horiz(p.point(0), p.point(1))) + 2;
        return z.inflate(1.5, 0, 1.5).expandTowards(0, -l, 0).expandTowards(0, 2, 0);
    }

    /** Seul l'index le plus bas VIVANT dessine le pont. */
    static boolean chef(NoeudBE be, Pont p, Level n) {
        // Only lower indices are checked. A lower node that is present, not cut, loaded and still
        // a NoeudBE of the same bridge makes this node give way. So index 0 leads while it is
        // alive, and otherwise the next live node leads.
        for (int i = 0; i < be.index; i++) {
            if (p.noeud[i] == null || p.coupe(i)) continue;
            BlockPos q = p.noeud[i];
            // isLoaded is checked first, so getBlockEntity is never asked about unloaded
            // positions.
            if (n.isLoaded(q) && n.getBlockEntity(q) instanceof NoeudBE o && o.pont == be.pont) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void render(NoeudBE be, float pt, PoseStack ps, MultiBufferSource buf, int lumiere, int overlay) {
        // Rust is drawn by every node, before the leader check.
        if (be.rouille > 0) RenduRouille.croute(be, ps, buf, lumiere); // croûte de rouille
        Pont p = be.vue();
        Level n = be.getLevel();
        // Nodes that are not the leader, and masks that Pont.effondre reports, stop here, so each
        // bridge is drawn at most once.
        if (p == null || n == null || !chef(be, p, n) || Pont.effondre(p.masque)) return;

        BlockPos o = be.getBlockPos();
        ps.pushPose();
        // After this, world-space Vec3 values can be sent straight to the vertex consumer.
        ps.translate(-o.getX(), -o.getY(), -o.getZ()); // PoseStack → coordonnées monde

        if (!p.paire) {
            // pont simple : une seule corde, échantillonnée entre les deux points
            Vec3 a = p.point(0);
            Vec3 b = p.point(1);
            // Uses two samples per horizontal block, with at least 4 segments. For example, a
            // 3.2-block span gives ceil(6.4) = 7 segments and 8 points.
            int nb = Math.max(4, (int) Math.ceil(Pont.horiz(a, b) * 2));
            Vec3[] pts = new Vec3[nb + 1];
            for (int j = 0; j <= nb; j++) pts[j] = p.cordeDe(0, (double) j / nb);
            corde(ps, buf, n, pts);
            ps.popPose();
            return;
        }

        Vec3[][] st = poses(p, n.getGameTime() + pt);
        // When there are no stations, the pose pushed above must still be popped before leaving.
        if (st == null) {
            ps.popPose();
            return;
        }

        // 2 cordes-chemin
        corde(ps, buf, n, st[0]);
        corde(ps, buf, n, st[1]);

        // 2 mains courantes, décalées de MAIN le long de la normale du tablier
        int nb = st[0].length - 1;
        Vec3[] ha = new Vec3[nb + 1];
        Vec3[] hb = new Vec3[nb + 1];
        for (int j = 0; j <= nb; j++) {
            // The same normal is used at station j for both handrails, so the two rails stay level
            // across the deck.
            Vec3 up = normale(st, j);
            ha[j] = st[0][j].add(up.scale(MAIN));
            hb[j] = st[1][j].add(up.scale(MAIN));
        }
        corde(ps, buf, n, ha);
        corde(ps, buf, n, hb);

        // montants entre chaque main et sa corde-chemin, aux stations intérieures
        for (int j = 1; j < nb; j++) {
            corde(ps, buf, n, new Vec3[]{st[0][j], ha[j]});
            corde(ps, buf, n, new Vec3[]{st[1][j], hb[j]});
        }

        // les planches, rendues comme blocs réels entre deux stations
        int k = Math.min(p.planches.size(), nb);
        for (int j = 0; j < k; j++) planche(ps, buf, n, p.planches.get(j), st, j);
        ps.popPose();
    }

    /**
     * Stations courantes : interpolées de l'ancien masque vers le nouveau sur 30 ticks,
     * avec un léger rebond (8 %). Sans changement de masque, stations du masque courant.
     */
    public static Vec3[][] poses(Pont p, double t) {
        // The entries of fin are overwritten in place with the blended positions.
        Vec3[][] fin = p.stations(p.masque);
        if (fin == null) return null;
        // f is the fraction of TRANSITION elapsed since tChange. It can be negative, which is why
        // it is clamped below.
        double f = (t - p.tChange) / Pont.TRANSITION;
        // A finished transition or an unchanged mask uses the target stations as they are.
        if (f >= 1 || p.masquePrec == p.masque) return fin;
        Vec3[][] deb = p.stations(p.masquePrec);
        if (deb == null) return fin;
        f = Math.max(0, f);
        double g = f * f;
        // For example, f = 0.5 gives g = 0.25 plus sin(π/2)·0.08·0.5 = 0.04, so e = 0.29. As f
        // nears 1, the sine term goes to 0 and e reaches 1.
        double e = g < 1 ? g + Math.sin(f * Math.PI) * 0.08 * f : 1; // étirement + rebond fin
        for (int r = 0; r < 2; r++) {
            for (int j = 0; j < fin[r].length; j++) {
                // deb[r][j] is read for every j of fin, so both masks must give rows of equal
                // length.
                fin[r][j] = deb[r][j].add(fin[r][j].subtract(deb[r][j]).scale(e));
            }
        }
        return fin;
    }

    /** Normale du tablier à la station j, orientée vers le haut. */
    static Vec3 normale(Vec3[][] st, int j) {
        int nb = st[0].length - 1;
        // The direction along the deck is the difference of the two side sums at the neighbouring
        // stations. The indices are clamped at the ends, so j = 0 uses stations 1 and 0.
        Vec3 le = st[0][Math.min(nb, j + 1)].add(st[1][Math.min(nb, j + 1)])
                .subtract(st[0][Math.max(0, j - 1)].add(st[1][Math.max(0, j - 1)]));
        Vec3 tr = st[1][j].subtract(st[0][j]);
        // The across-deck vector crossed with the along-deck vector gives the normal. A degenerate
        // result falls back to straight up, and otherwise the normal is flipped so its y is never
        // negative.
        Vec3 nn = tr.cross(le);
        if (nn.lengthSqr() < 1.0e-8) return new Vec3(0, 1, 0);
        nn = nn.normalize();
        return nn.y < 0 ? nn.reverse() : nn;
    }

    /** Corde le long des points, faite de deux rubans croisés par segment. */
    static void corde(PoseStack ps, MultiBufferSource buf, Level n, Vec3[] pts) {
        VertexConsumer vc = buf.getBuffer(RenderType.entityCutoutNoCull(CORDE));
        PoseStack.Pose pose = ps.last();
        // Each segment becomes two quads. Segments shorter than 1e-4 are skipped, since they
        // cannot be normalised.
        for (int j = 0; j + 1 < pts.length; j++) {
            Vec3 a = pts[j];
            Vec3 b = pts[j + 1];
            Vec3 d = b.subtract(a);
            double l = d.length();
            if (l < 1.0e-4) continue;
            Vec3 u = d.scale(1.0 / l);
            // The first side axis is horizontal and perpendicular to the rope. For near-vertical
            // segments, where |u.y| > 0.9, the cross product with up would nearly vanish, so the X
            // axis is used instead.
            Vec3 s1 = Math.abs(u.y) > 0.9 ? new Vec3(1, 0, 0)
                    : u.cross(new Vec3(0, 1, 0)).normalize();
            // s2 is perpendicular to both u and s1, so the second ribbon crosses the first at a
            // right angle.
            Vec3 s2 = u.cross(s1).normalize();
            // Light is sampled at both ends and used for the matching vertices.
            int la = LevelRenderer.getLightColor(n, BlockPos.containing(a));
            int lb = LevelRenderer.getLightColor(n, BlockPos.containing(b));
            // coordonnée de texture bornée entre 0,25 et 1
            double v2 = Math.max(0.25, Math.min(1.0, l));
            // A half-width of 0.045 gives a ribbon 0.09 wide. Each ribbon's normal is the other
            // side axis.
            ruban(vc, pose, a, b, s1.scale(0.045), s2, 0, v2, la, lb);
            ruban(vc, pose, a, b, s2.scale(0.045), s1, 0, v2, la, lb);
        }
    }

    /**
     * Emits one quad with corners a−s, a+s, b+s, b−s. U is 0 or 1 across the width, V is v1 at a
     * and v2 at b, and the light is la at a and lb at b.
     */
    private static void ruban(VertexConsumer vc, PoseStack.Pose pose, Vec3 a, Vec3 b, Vec3 s,
                              Vec3 nrm, double v1, double v2, int la, int lb) {
        float nx = (float) nrm.x, ny = (float) nrm.y, nz = (float) nrm.z;
        point(vc, pose, a.subtract(s), 0, (float) v1, la, nx, ny, nz);
        point(vc, pose, a.add(s), 1, (float) v1, la, nx, ny, nz);
        point(vc, pose, b.add(s), 1, (float) v2, lb, nx, ny, nz);
        point(vc, pose, b.subtract(s), 0, (float) v2, lb, nx, ny, nz);
    }

    private static void point(VertexConsumer vc, PoseStack.Pose pose, Vec3 p, float u, float v,
                              int l, float nx, float ny, float nz) {
        // Position and normal both go through the pose, which carries the world-coordinate
        // translation. The colour is opaque white.
        vc.addVertex(pose, (float) p.x, (float) p.y, (float) p.z)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(l)
                .setNormal(pose, nx, ny, nz);
    }

    /** Une planche = un bloc réel, déformé dans le repère local entre deux stations. */
    static void planche(PoseStack ps, MultiBufferSource buf, Level n, ResourceLocation id,
                        Vec3[][] st, int j) {
        // Corners 0 and 1 of Pont.coins are used as the two sides of the plank at each station.
        Vec3[] c0 = Pont.coins(st[0][j], st[1][j]);
        Vec3[] c1 = Pont.coins(st[0][j + 1], st[1][j + 1]);
        // repère local : ex le long du pont (réduit à 94 %), ez en travers
        Vec3 org = c0[0];
        // ex joins the midpoints of the two stations and is shortened to 94%. ez is the mean of
        // the two across-deck edges.
        Vec3 ex = c1[0].add(c1[1]).subtract(c0[0].add(c0[1])).scale(0.5).scale(0.94);
        Vec3 ez = c0[1].add(c1[1]).subtract(c0[0].add(c1[0])).scale(0.5);
        Vec3 nrm = ez.cross(ex);
        if (nrm.lengthSqr() < 1.0e-8) return;
        // ey is the deck normal scaled to 0.12 and turned upward. Subtracting it from the origin
        // places the plank's thickness under the deck.
        Vec3 ey = nrm.normalize().scale(0.12);
        if (ey.y < 0) ey = ey.reverse(); // l'épaisseur pend sous le tablier
        // origine décalée le long du pont, épaisseur sous le tablier
        Vec3 base = org.add(ex.scale(0.031914893617021274)).subtract(ey);
        // JOML's constructor takes columns, so the unit block's x, y and z map to ex, ey and ez,
        // offset by base.
        Matrix4f m = new Matrix4f(
                (float) ex.x, (float) ex.y, (float) ex.z, 0,
                (float) ey.x, (float) ey.y, (float) ey.z, 0,
                (float) ez.x, (float) ez.y, (float) ez.z, 0,
                (float) base.x, (float) base.y, (float) base.z, 1);
        Item it = BuiltInRegistries.ITEM.get(id);
        // Ids that are not block items fall back to oak planks.
        BlockState etat = it instanceof BlockItem bi
                ? bi.getBlock().defaultBlockState()
                : Blocks.OAK_PLANKS.defaultBlockState();
        Vec3 c = org.add(ex.scale(0.5)).add(ez.scale(0.5));
        // Light is sampled 0.2 above the plank's centre.
        int l = LevelRenderer.getLightColor(n, BlockPos.containing(c.add(0, 0.2, 0)));
        ps.pushPose();
        // Only the position matrix is multiplied. The pose's normal matrix is left as it was.
        ps.last().pose().mul(m);
        Minecraft.getInstance().getBlockRenderer()
                .renderSingleBlock(etat, ps, buf, l, OverlayTexture.NO_OVERLAY);
        ps.popPose();
    }
}
