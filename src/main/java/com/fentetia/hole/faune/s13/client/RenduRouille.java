package com.fentetia.hole.faune.s13.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fentetia.hole.pont.NoeudBE;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** La ROUILLE : croûte de pavés semés sur les faces de l'emprise du bloc, plus nombreux
    quand le taux monte. Dès 50, flocons sur les faces latérales. Rendu seul : la forme
    du bloc n'est pas modifiée. */
public final class RenduRouille {
    private RenduRouille() {}

    /**
     * Draws nothing while the block entity has no level, since the shape lookup needs one.
     */
    public static void croute(NoeudBE be, PoseStack ps, MultiBufferSource buf, int light) {
        Level level = be.getLevel();
        if (level == null) return;

        // Emprise tirée de la forme du bloc ; forme de repli si elle n'est pas calculable.
        AABB b;
        try { b = be.getBlockState().getShape(level, be.getBlockPos()).bounds(); }
        catch (UnsupportedOperationException ex) {
            b = new AABB(0.3, 0.0, 0.3, 0.7, 0.56, 0.7);
        }
        Voxels vx = new Voxels(buf.getBuffer(RenderType.entityCutoutNoCull(RenduEssaim.TEXTURE)), ps.last(), 64, 64, false);
        Formes.Teinte t = new Formes.Teinte(255, 255, 255, 255, light, OverlayTexture.NO_OVERLAY);
        Vec3 ox = new Vec3(1, 0, 0), oy = new Vec3(0, 1, 0);
        // nombre de patches croissant avec la rouille, plafonné à 44
        int patches = Math.min(44, 4 + be.rouille * 40 / 100);
        // The cast keeps only the low 32 bits of the packed position. Each patch then passes seed
        // + i to h, with a different second argument per value.
        long seed = be.getBlockPos().asLong();
        // At rouille 50 there are 4 + 50 * 40 / 100 = 24 patches. At -10 or below the count drops
        // to zero or less and none are drawn.
        for (int i = 0; i < patches; i++) {
            double ra = RenduEssaim.h((int) seed + i, 1), rb = RenduEssaim.h((int) seed + i, 2),
                   rc = RenduEssaim.h((int) seed + i, 3);
            // Any value outside 0..3 falls through default to the top face.
            int face = (int) (RenduEssaim.h((int) seed + i, 4) * 4.6); // 0..3 latérale, 4 dessus
            double x, y, z; Vec3 n;
            // Margins of 8% on x and z and 5% on y keep patches away from the box edges. The
            // switch then pins one coordinate onto the chosen face.
            x = b.minX + (0.08 + 0.84 * ra) * b.getXsize();
            z = b.minZ + (0.08 + 0.84 * rc) * b.getZsize();
            y = b.minY + (0.05 + 0.90 * rb) * b.getYsize();
            switch (face) {
                case 0 -> { x = b.minX; n = new Vec3(-1, 0, 0); }
                case 1 -> { x = b.maxX; n = new Vec3(1, 0, 0); }
                case 2 -> { z = b.minZ; n = new Vec3(0, 0, -1); }
                case 3 -> { z = b.maxZ; n = new Vec3(0, 0, 1); }
                default -> { y = b.maxY; n = oy; }           // dessus
            }
            double ww = 0.045 + 0.05 * RenduEssaim.h((int) seed + i, 5);
            double hh = 0.025 + 0.020 * RenduEssaim.h((int) seed + i, 6);
            // On the top face n equals up, so n × up would be zero. +X serves as the tangent
            // there.
            Vec3 tg = (face == 4) ? ox : n.cross(oy);
            Vec3 p = new Vec3(x, y, z).add(n.scale(hh * 0.25)); // décalé d'un quart d'épaisseur le long de la normale
            // du = i shifts each patch's texture window. dv 0, 2 and 1 keep crust, relief and
            // flakes apart.
            vx.pave(p, tg, n, ww, hh, ww * (0.7 + 0.5 * rb), RenduEssaim.CROUTE,
                    t.fois((float) (0.75 + 0.35 * ra)), i, 0);
            // relief surélevé d'un cran sur une patch sur 3
            if (i % 3 == 0)
                vx.pave(p.add(n.scale(hh * 0.6)), tg, n, ww * 0.5, hh * 0.8, ww * 0.45,
                        RenduEssaim.CROUTE, t.fois(0.6f), i, 2);
            // flocons émergeant de la croûte, dès 50 % de rouille, sur les faces latérales
            if (be.rouille >= 50 && i % 4 == 0 && face < 4) {
                // At rouille 50 with rb 1 this gives 0.06 + 0.12 * 0.5 = 0.12.
                double fl = 0.060 + 0.120 * rb * be.rouille / 100.0;
                // The flake is centred half its length below the patch, but never below y 0.02.
                Vec3 base = new Vec3(x, Math.max(0.02, y - fl * 0.5), z);
                vx.pave(base.add(n.scale(0.010)), tg, n, 0.025, 0.020, fl, RenduEssaim.FLOCON, t, i, 1);
            }
        }
    }

}
