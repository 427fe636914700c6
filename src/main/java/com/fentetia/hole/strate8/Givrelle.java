package com.fentetia.hole.strate8;

import java.util.Random;

import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.GrowingPlantHeadBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * La GIVRELLE — une structure de la Strate 8 : un tronc de bûche incliné, un
 * chapeau en dôme et des lianes gelées pendant sous le bord du chapeau.
 *
 * <p>Fabrique de structure pure : les blocs passent par un {@link Poseur}.
 */
public final class Givrelle {
    /**
     * The trunk reaches at most y + 12 and the cap center y + 13, so a tree spans 14 rows.
     */
    public static final int HAUT_MAX = 14;
    /**
     * rc stays within 3..5. The lean can move the cap up to 2 more blocks from the foot.
     */
    public static final int RAYON_MAX = 5;

    private Givrelle() {}

    /** Destination des blocs. */
    public interface Poseur { void poser(int x, int y, int z, BlockState etat); }

    /**
     * Dessine une givrelle dont le pied naît à {@code (x, y, z)} : tronc
     * légèrement incliné, chapeau en dôme, et quelques lianes pendantes.
     */
    public static void dessiner(Poseur p, int x, int y, int z, Random r) {
        int h = 5 + r.nextInt(6);                              // 5..10
        // A lean of at most 0.225 per block, times i ≤ 9, floors to at most 2 blocks off the foot.
        double lx = (r.nextDouble() - 0.5) * 0.45;
        double lz = (r.nextDouble() - 0.5) * 0.45;
        // RAYON_MAX - 2 = 3, so rc is 3..5.
        int rc = 3 + r.nextInt(RAYON_MAX - 2);
        int ch = 2 + r.nextInt(2);                             // chapeau 2..3

        BlockState buche = Strate8.GIVRELLE_BUCHE.get().defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y);
        BlockState chapeau = Strate8.GIVRELLE_CHAPEAU.get().defaultBlockState();

        // tx and tz end on the top trunk block, so the cap is centered on the leaning top, not on
        // the foot.
        int tx = x, tz = z;
        for (int i = 0; i < h; i++) {
            tx = Mth.floor(x + 0.5 + lx * i);
            tz = Mth.floor(z + 0.5 + lz * i);
            p.poser(tx, y + i, tz, buche);
        }
        // la bûche se prolonge dans le chapeau.
        int top = y + h;
        for (int yy = top; yy < top + ch; yy++) p.poser(tx, yy, tz, buche);

        // chapeau en dôme, plus bas vers le bord, bord doublé d'un bloc vers le bas.
        for (int dx = -rc; dx <= rc; dx++) {
            for (int dz = -rc; dz <= rc; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                if (d > rc + 0.3) continue;
                // Beyond rc the term goes negative: at rc = 3, d = 3.3, ch = 3 gives round(-0.63)
                // = -1, so the rim dips below top.
                int yy = top + (int) Math.round(ch * (1.0 - (d / rc) * (d / rc)));
                p.poser(tx + dx, yy, tz + dz, chapeau);
                if (d > rc - 1.2) p.poser(tx + dx, yy - 1, tz + dz, chapeau);
            }
        }

        // ---- les lianes : pendues sous le bord du chapeau, à des angles tirés au hasard.
        BlockState corps = Strate8.LIANE_CORPS.get().defaultBlockState();
        BlockState tete = Strate8.LIANE.get().defaultBlockState()
                .setValue(GrowingPlantHeadBlock.AGE, 25);
        int n = rc + r.nextInt(rc + 1);                              // rc..2rc brins
        for (int k = 0; k < n; k++) {
            double a = r.nextDouble() * Math.PI * 2;
            int vx = tx + (int) Math.round(Math.cos(a) * (rc - 0.6));
            int vz = tz + (int) Math.round(Math.sin(a) * (rc - 0.6));
            // deux blocs sous la surface du chapeau à ce point.
            int base = top + (int) Math.round(ch * (1.0 - (Math.sqrt((vx - tx) * (vx - tx) + (vz - tz) * (vz - tz)) / rc)
                    * (Math.sqrt((vx - tx) * (vx - tx) + (vz - tz) * (vz - tz)) / rc))) - 2;
            // liane pendante de 1..4 blocs, la tête en bas.
            int l = 1 + r.nextInt(4);
            for (int i = 0; i < l; i++) p.poser(vx, base - i, vz, i == l - 1 ? tete : corps);
        }
    }
}
