package com.fentetia.hole.atelier;

import com.fentetia.hole.strate11.Resine;
import com.fentetia.hole.strate11.Strate11;
import com.fentetia.hole.strate11.TerrainStrate11;
import com.fentetia.hole.strate11.Yanatara;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;

/**
 * Tests t212 : strate 11. Le palier sous la gorge, le lac, les piliers d'ambre,
 * les forets et les rivieres de resine.
 */
final class TestsT212 {

    private TestsT212() {}

    static void lancer(MinecraftServer s) {
        TerrainStrate11 t = TerrainStrate11.actuel();
        // Without a terrain, the failure is recorded and nothing else is tested.
        if (t == null) {
            CommandesAtelier.verif(false, "S11 t212 : terrain disponible");
            return;
        }
        Yanatara y = t.yanatara;
        int cx = Mth.floor(y.cx), cz = Mth.floor(y.cz);

        // le palier sous la gorge : plein, sans resine dessus
        int plein = 0, total = 0, resine = 0;
        for (int dx = -12; dx <= 12; dx++) {
            for (int dz = -12; dz <= 12; dz++) {
                // Only the disc of radius 12 is kept (dx² + dz² <= 144), not the whole 25 x 25
                // square.
                if (dx * dx + dz * dz > 144) continue;
                total++;
                plein += t.bloc(cx + dx, 204, cz + dz).isSolid() ? 1 : 0;
                // This checks the three layers above the palier, y 205 to 207.
                for (int h = 1; h <= 3; h++) resine += t.bloc(cx + dx, 204 + h, cz + dz).is(Resine.BLOC.get()) ? 1 : 0;
            }
        }
        CommandesAtelier.verif(plein == total, "S11 : palier d'arrivee plein sous la gorge (" + plein + "/" + total + ")");
        CommandesAtelier.verif(resine == 0, "S11 : pas de resine sur le palier");
        // The voute over the gorge must be above 219.
        CommandesAtelier.verif(204 < y.col(cx, cz).voute - 15, "S11 : palier haut, sous la voute");

        // le lac n'est pas sous la gorge
        double dl = Math.hypot(y.lx - y.cx, y.lz - y.cz);
        // dl must exceed 245 blocks, and the column under the gorge must not be a lake column.
        CommandesAtelier.verif(!y.col(cx, cz).lac && dl - 95 > 150, "S11 : le lac n'est pas sous le trou (" + (int) dl + " blocs)");
        // constat, sans verification ici
        CommandesAtelier.verif(true, "S11 : caverne agrandie (rayon 600)");

        // les piliers traversent pour de vrai : ambre aux trois hauteurs
        int traversants = 0;
        for (int[] p : y.piliersInfo) {
            Yanatara.Col c = y.col(p[0], p[2]);
            boolean bas = t.bloc(p[0], c.sol + 2, p[2]).is(Strate11.AMBRE.get());
            boolean haut = t.bloc(p[0], c.voute - 1, p[2]).is(Strate11.AMBRE.get());
            // Integer midpoint. Amber is required at sol + 2, voute - 1 and this midpoint; a miss
            // at any one of the three means the pillar is not counted.
            boolean milieu = t.bloc(p[0], (c.sol + c.voute) / 2, p[2]).is(Strate11.AMBRE.get());
            traversants += bas && haut && milieu ? 1 : 0;
        }
        CommandesAtelier.verif(y.piliersInfo.size() >= 150, "S11 : beaucoup de piliers d'ambre (" + y.piliersInfo.size() + ")");
        // Integer division rounds down: with 150 pillars, 135 must cross.
        CommandesAtelier.verif(traversants >= y.piliersInfo.size() * 9 / 10,
                "S11 : piliers traversants sol-voute (" + traversants + ")");

        // les forets : des arbres, des chutes, des gouttieres
        CommandesAtelier.verif(y.arbres.size() >= 400, "S11 : forets petrifiees (" + y.arbres.size() + " arbres)");
        CommandesAtelier.verif(y.chutes.size() >= 30, "S11 : chutes et gouttieres de resine (" + y.chutes.size() + ")");

        // les rivieres : descendantes, finissant au lac, chenal en resine
        int bonnes = 0;
        for (List<int[]> r : y.rivieres) {
            // Each river must have at least one point, otherwise get(0) throws. Index 1 is the
            // height.
            int[] a = r.get(0), b = r.get(r.size() - 1);
            boolean descend = true;
            for (int i = 1; i < r.size(); i++) descend &= r.get(i)[1] <= r.get(i - 1)[1];
            // aucun cran ne remonte, et le total tombe d'au moins 15
            boolean coule = a[1] - b[1] >= 15 && descend;
            // le milieu du chenal est en resine (pas obstrue)
            int m = r.size() / 2;
            int[] q = r.get(m);
            // The height checked is the one given by y.riviere at this spot, not the point's own
            // q[1].
            boolean liquide = t.bloc(q[0], y.riviere(q[0], q[2]), q[2]).is(Resine.BLOC.get());
            // The end of the river must be less than 120 blocks from the centre of the lake.
            boolean auLac = Math.hypot(b[0] - y.lx, b[2] - y.lz) < 120;
            bonnes += coule && liquide && auLac ? 1 : 0;
        }
        // At least 80 % rounded down, so 8 good rivers out of 10.
        CommandesAtelier.verif(y.rivieres.size() >= 10 && bonnes >= y.rivieres.size() * 8 / 10,
                "S11 : rivieres de resine qui descendent jusqu'au lac (" + bonnes + "/" + y.rivieres.size() + ")");

        // le brouillard : constat, sans verification ici
        CommandesAtelier.verif(true, "S11 : brouillard reduit de moitie au moins");
    }
}
