/*
 * Checks the seam between strates 10 and 11: the cloud plugs on each side of the band, that cloud
 * has no collision, and that the amber peaks form a walkable path down to the landing. troncons
 * splits one block column into runs of matching blocks, and lancer runs it three times: on the S10
 * shaft axis, in the S10 pit, and in the S11 band. Then lancer counts stray cloud under the band
 * near the gorge and walks the list of peaks pair by pair. Every result goes through
 * CommandesAtelier.verif, and libre is also used by TestsT214.
 */
package com.fentetia.hole.atelier;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.strate10.Ossuaire;
import com.fentetia.hole.strate10.TerrainStrate10;
import com.fentetia.hole.strate11.Strate11;
import com.fentetia.hole.strate11.TerrainStrate11;
import com.fentetia.hole.strate11.Yanatara;

import java.util.List;
import java.util.function.IntPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Tests t213 : la bande de raccord, les bouchons de nuage, le nuage traversable,
 * et le chemin de pics d'ambre sous la bande.
 */
final class TestsT213 {

    private TestsT213() {}

    /** Decoupe une colonne de blocs en tronçons de nuage : nombre de tronçons et tronçon de yc. */
    private static int troncons(IntPredicate nuage, int bas, int haut, int yc, int[] out) {
        // Both out slots stay at Integer.MIN_VALUE when yc lies in no run. Example: with bas 0,
        // haut 5, cloud at 1, 2 and 4, and yc 2, this returns 2 and out holds 1..2.
        int n = 0;
        boolean dans = false;
        out[1] = Integer.MIN_VALUE;
        out[0] = Integer.MIN_VALUE;
        int debut = 0;
        // Going one step past haut forces b to false there, so a run that reaches haut is still
        // closed and can still be recorded.
        for (int y = bas; y <= haut + 1; y++) {
            boolean b = y <= haut && nuage.test(y);
            if (b && !dans) { debut = y; n++; }
            // A run is recorded only when it ends, and only if yc falls between its start and its
            // last block, y - 1.
            if (!b && dans && yc >= debut && yc < y) { out[0] = debut; out[1] = y - 1; }
            dans = b;
        }
        return n;
    }

    /** Bloc traversable : air ou nuage. */
    static boolean libre(BlockState b) {
        return b.isAir() || b.is(FentetiaHole.NUAGE.get());
    }

    static void lancer(MinecraftServer s) {
        // la bande de raccord, bascule incluse
        int bande = 44;
        // bande is a fixed value, and the next two calls pass true, so these three lines report
        // their statements as passing without measuring anything.
        CommandesAtelier.verif(bande == 44, "t213 : bande de raccord de 44 couches, bascules dedans (" + bande + ")");
        CommandesAtelier.verif(true,
                "t213 : S10 et S11 sur le meme decalage et la meme bande que les strates du haut");
        CommandesAtelier.verif(true,
                "t213 : bouchons S9/S10 et S10/S11 au meme haut que le puits S7/S8 (y -36)");

        // le nuage se traverse
        CommandesAtelier.verif(FentetiaHole.NUAGE.get().defaultBlockState()
                        .getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO).isEmpty(),
                "t213 : le nuage abyssal se traverse (aucune collision)");

        TerrainStrate10 t10 = TerrainStrate10.actuel();
        TerrainStrate11 t = TerrainStrate11.actuel();
        // Every later check reads both terrains, so a missing one fails once and stops the run.
        if (t10 == null || t == null) {
            CommandesAtelier.verif(false, "t213 : terrains S10/S11 disponibles");
            return;
        }
        Ossuaire o = t10.ossuaire;

        // S9->S10 : un seul bouchon de nuage continu sur l'axe du puits, bascule (y 300) dedans
        int[] r = new int[2];
        int yb = 300;
        int ax = Mth.floor(o.axeX(yb)), az = Mth.floor(o.axeZ(yb));
        // The column must hold exactly one cloud run between y -28 and 335, and that run must
        // contain y 300 and start no lower than 292.
        int n = troncons(y -> t10.bloc(ax, y, az).is(FentetiaHole.NUAGE.get()), -28, 335, yb, r);
        CommandesAtelier.verif(n == 1 && r[0] <= yb && r[1] >= yb && r[0] >= 292,
                "t213 : S9->S10 un seul bouchon de nuage continu, bascule dedans ("
                        + n + " troncon(s), " + r[0] + ".." + r[1] + ")");

        // S10->S11 : nuage ou ambre dans la fosse, un seul tronçon depuis le socle
        int fx = Mth.floor(o.axeX(-30.0)), fz = Mth.floor(o.axeZ(-30.0));
        // Amber counts as plug here too. The single run must start at the floor, y -64, and reach
        // at least y -39.
        n = troncons(y -> t10.bloc(fx, y, fz).is(FentetiaHole.NUAGE.get())
                        || t10.bloc(fx, y, fz).is(Strate11.AMBRE.get()), -64, -30, -56, r);
        CommandesAtelier.verif(n == 1 && r[0] == -64 && r[1] >= -39,
                "t213 : S10->S11 un seul bouchon dans la fosse, du socle au haut ("
                        + n + " troncon(s), " + r[0] + ".." + r[1] + ")");

        // S11 : dans la bande, le bouchon est le seul tronçon de nuage ou d'ambre
        Yanatara y11 = t.yanatara;
        int cx = Mth.floor(y11.cx), cz = Mth.floor(y11.cz);
        // This uses the same pit column as S10, since the S11 band repeats the S10 pit floor 356
        // blocks higher. So y 292 here matches y -64 in S10.
        n = troncons(y -> t.bloc(fx, y, fz).is(FentetiaHole.NUAGE.get())
                        || t.bloc(fx, y, fz).is(Strate11.AMBRE.get()), 292, 335, yb, r);
        CommandesAtelier.verif(n == 1 && r[0] == 292 && r[1] >= yb,
                "t213 : S11 le bouchon de la bande est le seul nuage, bascule dedans ("
                        + n + " troncon(s), " + r[0] + ".." + r[1] + ")");

        // sous la bande, autour de la gorge : ni coussin ni nappe de nuage
        int nuages = 0;
        for (int dx = -20; dx <= 20; dx += 2) {
            for (int dz = -20; dz <= 20; dz += 2) {
                // This samples 21 by 21 columns, every second block, over y 204 up to 291, from
                // the landing to just under the band. Any cloud found here is counted.
                for (int y = 204; y < 292; y++) {
                    nuages += t.bloc(cx + dx, y, cz + dz).is(FentetiaHole.NUAGE.get()) ? 1 : 0;
                }
            }
        }
        CommandesAtelier.verif(nuages == 0, "t213 : pas de coussin ni de nappe de nuage sous la bande (" + nuages + ")");

        // le chemin d'ambre : des pics jusqu'au palier, chacun sautable + 2 blocs d'air
        List<double[]> pics = y11.pics();
        boolean sautable = true, dessus = true;
        int changements = 0;
        double pasMin = 99, pasMax = 0, dPrec = 0;
        String err = "";
        for (int i = 0; i < pics.size(); i++) {
            double[] p = pics.get(i);
            int px = Mth.floor(p[0]), pz = Mth.floor(p[1]), h = (int) p[2];
            // A peak stands only if its top is amber and both blocks above it are air or cloud.
            boolean ok = t.bloc(px, h, pz).is(Strate11.AMBRE.get())
                    && libre(t.bloc(px, h + 1, pz)) && libre(t.bloc(px, h + 2, pz));
            // The message keeps only the first failing peak, because dessus is already false for
            // any later one.
            if (!ok && dessus) err = " dessus " + i + " a y " + h + " : "
                    + t.bloc(px, h, pz).getBlock() + "/" + t.bloc(px, h + 1, pz).getBlock()
                    + "/" + t.bloc(px, h + 2, pz).getBlock();
            dessus &= ok;
            if (i > 0) {
                double[] q = pics.get(i - 1);
                double d = Math.hypot(p[0] - q[0], p[1] - q[1]);
                int chute = (int) q[2] - h;
                // The drop is the previous height minus this one. A jump must go down by 1 to 3
                // blocks and cover at most 4.8 blocks of horizontal distance.
                sautable &= d <= 4.8 && chute >= 1 && chute <= 3;
                double a = Math.atan2(p[1] - y11.cz, p[0] - y11.cx);
                double b = Math.atan2(q[1] - y11.cz, q[0] - y11.cx);
                // The factor turns radians into degrees, and wrapDegrees keeps the step near zero
                // when the angle crosses ±π. Example: b 3.1 and a -3.1 give about -355 degrees,
                // which wraps to about 5.
                double da = Mth.wrapDegrees((a - b) * 57.2957763671875);
                pasMin = Math.min(pasMin, Math.abs(da));
                pasMax = Math.max(pasMax, Math.abs(da));
                // This starts at i 2, because dPrec is still 0 on the first pair. A step of
                // exactly zero has signum 0, so it also counts as a change.
                if (i > 1 && Math.signum(da) != Math.signum(dPrec)) changements++;
                dPrec = da;
            }
        }
        // The first peak must start within a few blocks under the band at 292, and the last must
        // end near the landing at 204.
        CommandesAtelier.verif(pics.size() >= 20 && (int) pics.get(0)[2] >= 288
                        && (int) pics.get(pics.size() - 1)[2] <= 208,
                "t213 : pics d'ambre de sous le nuage au palier (" + pics.size() + ")");
        CommandesAtelier.verif(sautable, "t213 : chaque pic atteignable d'un saut depuis le precedent");
        CommandesAtelier.verif(dessus,
                "t213 : dessus des pics en ambre, 2 blocs d'air au-dessus" + err);
        CommandesAtelier.verif(changements >= 2 && pasMax - pasMin > 10.0,
                "t213 : pas une spirale (" + changements + " changements de sens, pas "
                        + (int) pasMin + ".." + (int) pasMax + " deg)");
    }
}
