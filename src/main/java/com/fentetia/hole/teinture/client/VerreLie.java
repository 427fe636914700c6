/*
 * Makes glass blocks look joined to their neighbours by splitting each glass quad into border and
 * centre cells. At model baking, every state model of a glass block is wrapped once. Per block
 * position, the wrapper stores six neighbour masks, one per face, in the model data. When quads
 * are requested, each quad whose texture is a dyed glass sprite is cut into up to nine cells.
 * Border cells on a linked side sample their texture from the strip one sixteenth further in, so
 * the frame drawn at that edge is replaced by interior texture.
 */
package com.fentetia.hole.teinture.client;

import com.fentetia.hole.teinture.Liaison;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

/**
 * Le verre se raccorde à ses voisins par DÉCOUPE DE QUAD : chaque quad de
 * verre est découpé en cellules de bord et de centre, et les cellules de bord
 * liées empruntent l'UV décalé de la cellule voisine.
 *
 * Le modèle enveloppe celui du bloc. Les 6 masques arrivent via ModelData.
 */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class VerreLie {

    private VerreLie() {}

    /**
     * Six masks indexed by Direction ordinal; a set bit marks a side or diagonal linked to a
     * neighbour.
     */
    static final ModelProperty<int[]> MASQUES = new ModelProperty<>();
    /**
     * Border width in face units; a full face from 0 to 1 is cut at B and 1-B.
     */
    private static final float B = 1f / 16f;

    @SubscribeEvent
    public static void cuire(ModelEvent.ModifyBakingResult e) {
        var m = e.getModels();
        for (Block b : BuiltInRegistries.BLOCK) {
            if (!Liaison.estVerre(b.defaultBlockState())) continue;
            for (BlockState s : b.getStateDefinition().getPossibleStates()) {
                ModelResourceLocation k = BlockModelShaper.stateToModelLocation(s);
                BakedModel o = m.get(k);
                // Missing models are skipped, and an existing wrapper is not wrapped again, so
                // re-running the pass cannot stack wrappers.
                if (o != null && !(o instanceof Modele)) m.put(k, new Modele(o));
            }
        }
    }

    static final class Modele extends BakedModelWrapper<BakedModel> {
        Modele(BakedModel o) { super(o); }

        @Override
        public ModelData getModelData(BlockAndTintGetter l, BlockPos p, BlockState s, ModelData d) {
            // Computed for every face on each data request, from the neighbours that
            // Liaison.masque sees at this position.
            int[] m = new int[6];
            for (Direction f : Direction.values())
                m[f.ordinal()] = Liaison.masque(l, p, s, f);
            return super.getModelData(l, p, s, d).derive()
                    .with(MASQUES, m).build();
        }

        @Override
        public List<BakedQuad> getQuads(BlockState s, Direction cote, RandomSource r,
                                        ModelData d, RenderType t) {
            List<BakedQuad> q = super.getQuads(s, cote, r, d, t);
            int[] m = d.get(MASQUES);
            // Without masks, for example when no position-based data was supplied, quads are
            // returned untouched.
            if (m == null || q.isEmpty()) return q;
            List<BakedQuad> out = new ArrayList<>(q.size() * 4);
            // The mask is chosen by the quad's own facing, not by the requested side, so unculled
            // quads still get the right edges.
            for (BakedQuad x : q) decouper(x, m[x.getDirection().ordinal()], out);
            return out;
        }
    }

    /** Découpe un quad de verre en cellules selon le masque ; les cellules de
     *  bord liées reçoivent un UV décalé. Les autres quads passent tels quels. */
    static void decouper(BakedQuad q, int masque, List<BakedQuad> out) {
        // A zero mask means no linked neighbour on this face, so cutting would only add quads;
        // textures outside the dyed glass sprite folder are never cut.
        if (masque == 0 || !q.getSprite().contents().name().getPath()
                .startsWith("block/teinture/verre_")) {
            out.add(q);
            return;
        }
        final int[] v = q.getVertices();
        // Vertex stride in ints; position is read at offsets 0 to 2 and texture coordinates at
        // offsets 4 and 5 of each vertex.
        final int st = v.length / 4;
        final int fi = q.getDirection().ordinal();
        final int[] rv = Liaison.DROITE_V[fi], dv = Liaison.BAS_V[fi];
        final float[] o = Liaison.ORIGINE[fi];
        final float[] s = new float[4], t = new float[4], u = new float[4], w = new float[4];
        for (int i = 0; i < 4; i++) {
            float x = Float.intBitsToFloat(v[i * st]) - o[0];
            float y = Float.intBitsToFloat(v[i * st + 1]) - o[1];
            float z = Float.intBitsToFloat(v[i * st + 2]) - o[2];
            // Projects the position, relative to the face origin, onto the face's right and down
            // axes, giving face coordinates s and t.
            s[i] = x * rv[0] + y * rv[1] + z * rv[2];
            t[i] = x * dv[0] + y * dv[1] + z * dv[2];
            u[i] = Float.intBitsToFloat(v[i * st + 4]);
            w[i] = Float.intBitsToFloat(v[i * st + 5]);
        }
        // Interpolation UV à partir des trois premiers sommets.
        float ds1 = s[1] - s[0], dt1 = t[1] - t[0];
        float ds2 = s[2] - s[0], dt2 = t[2] - t[0];
        // Solves for the texture gradients along s and t with Cramer's rule; a near-zero
        // determinant means the first three vertices are collinear, so the quad is passed on
        // unchanged.
        float det = ds1 * dt2 - ds2 * dt1;
        if (Math.abs(det) < 1e-6f) {
            out.add(q);
            return;
        }
        float us = ((u[1] - u[0]) * dt2 - (u[2] - u[0]) * dt1) / det;
        float ut = (ds1 * (u[2] - u[0]) - ds2 * (u[1] - u[0])) / det;
        float ws = ((w[1] - w[0]) * dt2 - (w[2] - w[0]) * dt1) / det;
        float wt = (ds1 * (w[2] - w[0]) - ds2 * (w[1] - w[0])) / det;

        float smin = Math.min(Math.min(s[0], s[1]), Math.min(s[2], s[3]));
        float smax = Math.max(Math.max(s[0], s[1]), Math.max(s[2], s[3]));
        float tmin = Math.min(Math.min(t[0], t[1]), Math.min(t[2], t[3]));
        float tmax = Math.max(Math.max(t[0], t[1]), Math.max(t[2], t[3]));
        // For a full face from 0 to 1, both axes give cuts 0, 1/16, 15/16 and 1, which is three
        // bands each and nine cells.
        float[] cs = coupes(smin, smax);
        float[] ct = coupes(tmin, tmax);
        // Every cell is rebuilt from the first vertex's position, so offsets are measured from
        // s[0] and t[0].
        float px = Float.intBitsToFloat(v[0]);
        float py = Float.intBitsToFloat(v[1]);
        float pz = Float.intBitsToFloat(v[2]);

        for (int a = 0; a + 1 < ct.length; a++) {
            for (int b = 0; b + 1 < cs.length; b++) {
                float sa = cs[b], sb = cs[b + 1], ta = ct[a], tb = ct[a + 1];
                float sm = (sa + sb) / 2, tm = (ta + tb) / 2;
                // masque de cellule : [0,B[ / [B,1-B] / ]1-B,1]
                int col = sm < B ? 0 : sm > 1 - B ? 2 : 1;
                int lig = tm < B ? 0 : tm > 1 - B ? 2 : 1;
                // Cellule de bord liée : l'UV est décalé de B vers l'intérieur.
                float dS = 0, dT = 0;
                // Example: with the left side linked, the cell from s=0 to 1/16 samples texture as
                // if it lay from 1/16 to 2/16.
                if (col == 0 && (masque & Liaison.GAUCHE) != 0) dS = B;
                if (col == 2 && (masque & Liaison.DROITE) != 0) dS = -B;
                if (lig == 0 && (masque & Liaison.HAUT) != 0) dT = B;
                if (lig == 2 && (masque & Liaison.BAS) != 0) dT = -B;
                // Coin lié sur deux bords : décalé seulement si le bit de
                // diagonale correspondant est présent.
                if (dS != 0 && dT != 0) {
                    int diag = lig == 0 ? (col == 0 ? Liaison.HAUT_GAUCHE : Liaison.HAUT_DROITE)
                            : (col == 0 ? Liaison.BAS_GAUCHE : Liaison.BAS_DROITE);
                    // If the diagonal neighbour is not linked, both shifts are dropped, so the
                    // corner keeps its own frame texture.
                    if ((masque & diag) == 0) { dS = 0; dT = 0; }
                }
                // Corners are listed in a fixed order around the cell, and the new quad uses that
                // winding.
                float[][] c = {{sa, ta}, {sa, tb}, {sb, tb}, {sb, ta}};
                int[] nv = new int[v.length];
                for (int i = 0; i < 4; i++) {
                    // Each new vertex starts as a copy of the original first vertex, so colour,
                    // normal and other attributes come from it; only position and texture
                    // coordinates are rewritten.
                    System.arraycopy(v, 0, nv, i * st, st);
                    // Position reconstruite dans le plan du quad d'origine.
                    float es = c[i][0] - s[0], et = c[i][1] - t[0];
                    nv[i * st] = Float.floatToRawIntBits(px + es * rv[0] + et * dv[0]);
                    nv[i * st + 1] = Float.floatToRawIntBits(py + es * rv[1] + et * dv[1]);
                    nv[i * st + 2] = Float.floatToRawIntBits(pz + es * rv[2] + et * dv[2]);
                    float ks = es + dS, kt = et + dT;
                    // The texture coordinate follows the same affine map as the original quad,
                    // evaluated at the shifted point.
                    nv[i * st + 4] = Float.floatToRawIntBits(u[0] + us * ks + ut * kt);
                    nv[i * st + 5] = Float.floatToRawIntBits(w[0] + ws * ks + wt * kt);
                }
                out.add(new BakedQuad(nv, q.getTintIndex(), q.getDirection(),
                        q.getSprite(), q.isShade()));
            }
        }
    }

    /**
     * Returns the span ends plus any of B and 1-B that lie strictly inside it. For example, 0 to
     * 0.5 gives 0, 1/16, 0.5.
     */
    private static float[] coupes(float a, float b) {
        float[] r = new float[4];
        int n = 0;
        r[n++] = a;
        // EPS keeps a cut from landing on, or just beside, an end that already equals it, so no
        // zero-width sliver cell is made.
        if (B > a + EPS && B < b - EPS) r[n++] = B;
        if (1 - B > a + EPS && 1 - B < b - EPS) r[n++] = 1 - B;
        r[n++] = b;
        return Arrays.copyOf(r, n);
    }

    private static final float EPS = 1e-4f;
}
