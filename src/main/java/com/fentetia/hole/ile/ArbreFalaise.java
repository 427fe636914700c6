package com.fentetia.hole.ile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Arbre « suspendu » des falaises.
 *
 * Le tronc part à l'HORIZONTALE depuis le bord (dans le vide), puis s'élève
 * verticalement : il a donc forcément au moins deux axes. Il se ramifie,
 * et des lianes pendent sous les feuilles.
 */
final class ArbreFalaise {

    interface Monde {
        BlockState lire(int x, int y, int z);
        void poser(int x, int y, int z, BlockState etat);
        boolean dedans(int x, int z);
    }

    private ArbreFalaise() {}

    private record Bloc(int x, int y, int z, BlockState etat, boolean tronc) {}

    /**
     * Tronc qui sort à l'HORIZONTALE du bord, vers (sx,sz) depuis (x,y,z), puis
     * monte verticalement en se ramifiant.
     * Validé avant toute pose : en cas de refus, rien n'est posé.
     * @return true si l'arbre a pris.
     */
    static boolean pousser(Monde w, RandomSource r, int x, int y, int z, int sx, int sz,
                           BlockState buche, BlockState bois, BlockState feuilles) {
        List<Bloc> plan = new ArrayList<>();
        Direction.Axis axe = (sx != 0) ? Direction.Axis.X : Direction.Axis.Z;
        BlockState travers = buche.setValue(RotatedPillarBlock.AXIS, axe);
        BlockState debout = buche.setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y);
        int cote = r.nextBoolean() ? 1 : -1;
        // Perpendicular sideways step. For example, sx=1, sz=0 and cote=-1 give (0,-1), which is
        // used for the single lean and for the side branches.
        int px = sz * cote, pz = sx * cote;
        BlockState traversP = buche.setValue(RotatedPillarBlock.AXIS, (px != 0) ? Direction.Axis.X : Direction.Axis.Z);

        int cx = x, cy = y, cz = z;
        // The stump must stay first, because validation recognises it by identity with plan.get(0)
        // and lets it overwrite the cliff wall.
        plan.add(new Bloc(cx, cy, cz, bois, true)); // moignon ancré dans la paroi, exempté de la validation
        int sortie = 1 + r.nextInt(2);
        for (int i = 0; i < sortie; i++) { cx += sx; cz += sz; plan.add(new Bloc(cx, cy, cz, travers, true)); }

        int monte = 2 + r.nextInt(3);
        boolean penche = false;
        for (int i = 0; i < monte; i++) {
            // While rising, the trunk may step outward again at the same height before climbing.
            if (i > 0 && r.nextFloat() < 0.35F) { cx += sx; cz += sz; plan.add(new Bloc(cx, cy, cz, travers, true)); }
            else if (!penche && i > 0 && r.nextFloat() < 0.4F) { cx += px; cz += pz; plan.add(new Bloc(cx, cy, cz, traversP, true)); penche = true; }
            cy++;
            plan.add(new Bloc(cx, cy, cz, debout, true));
        }
        plateau(plan, r, cx, cy + 1, cz, 1.9 + r.nextDouble() * 0.6, feuilles);

        // ------- ramifications : 2 à 3 branches, chacune dans sa direction ---------
        int[][] dirs = {{sx, sz}, {px, pz}, {-px, -pz}};
        int branches = 2 + r.nextInt(2);
        // Rotating the start index gives each branch a different direction. The direction back
        // toward the wall (-sx,-sz) is never used.
        int debut = r.nextInt(3);
        for (int b = 0; b < branches; b++) {
            int[] d = dirs[(debut + b) % 3];
            BlockState bb = buche.setValue(RotatedPillarBlock.AXIS, (d[0] != 0) ? Direction.Axis.X : Direction.Axis.Z);
            int bx = cx, by = cy - b - r.nextInt(2), bz = cz;
            // A branch that would start at or below the stump height is moved to the top of the
            // trunk.
            if (by <= y) by = cy;
            int longueur = 1 + r.nextInt(2);
            for (int i = 0; i < longueur; i++) {
                bx += d[0]; bz += d[1];
                if (r.nextFloat() < 0.4F) { plan.add(new Bloc(bx, by, bz, bb, true)); by++; plan.add(new Bloc(bx, by, bz, debout, true)); }
                else plan.add(new Bloc(bx, by, bz, bb, true));
            }
            plateau(plan, r, bx, by + 1, bz, 1.3 + r.nextDouble() * 0.8, feuilles);
        }

        // ------- validation ------------------------------------------------------------
        for (Bloc b : plan) {
            // A trunk cell outside the area rejects the whole tree, while a leaf cell outside it
            // is just dropped.
            if (!w.dedans(b.x(), b.z())) { if (b.tronc()) return false; continue; }
            if (b.tronc() && b != plan.get(0)) {
                BlockState e = w.lire(b.x(), b.y(), b.z());
                // Only trunk cells are checked here. Leaves are placed later, and only into air.
                if (!e.isAir() && !e.canBeReplaced()) return false;
            }
        }
        // ------- pousse : tronc et feuilles ---------------------------------------
        List<int[]> dessous = new ArrayList<>();
        for (Bloc b : plan) {
            if (!w.dedans(b.x(), b.z())) continue;
            BlockState e = w.lire(b.x(), b.y(), b.z());
            if (b.tronc()) w.poser(b.x(), b.y(), b.z(), b.etat());
            else if (e.isAir()) {
                w.poser(b.x(), b.y(), b.z(), b.etat());
                // Leaves with air beneath are recorded as anchor points for vines.
                if (w.lire(b.x(), b.y() - 1, b.z()).isAir()) dessous.add(new int[]{b.x(), b.y(), b.z()});
            }
        }
        // racine qui descend sous le moignon tant que c'est vide et que la paroi est derrière
        int racine = 1 + r.nextInt(3);
        // The root stops at the first non-air cell below, or where the wall behind (toward
        // -sx,-sz) is missing.
        for (int k = 1; k <= racine && w.dedans(x, z) && w.lire(x, y - k, z).isAir()
                && !w.lire(x - sx, y - k, z - sz).isAir(); k++) w.poser(x, y - k, z, bois);

        // lianes pendant à côté des feuilles au-dessus du vide
        for (int[] f : dessous) {
            if (r.nextFloat() >= 0.22F) continue;
            Direction d = Direction.Plane.HORIZONTAL.getRandomDirection(r);
            int lx = f[0] + d.getStepX(), lz = f[2] + d.getStepZ();
            if (!w.dedans(lx, lz)) continue;
            // The vine sits beside the leaf and clings to the face turned toward it.
            BlockState liane = Blocks.VINE.defaultBlockState().setValue(VineBlock.getPropertyForFace(d.getOpposite()), true);
            int longueur = 1 + r.nextInt(4);
            for (int k = 0; k < longueur && w.lire(lx, f[1] - k, lz).isAir(); k++) {
                w.poser(lx, f[1] - k, lz, liane);
            }
        }
        return true;
    }

    private static void plateau(List<Bloc> plan, RandomSource r, int cx, int cy, int cz, double rayon,
                                BlockState f) {
        int b = (int) Math.ceil(rayon);
        for (int dx = -b; dx <= b; dx++) for (int dz = -b; dz <= b; dz++) {
            double d = Math.sqrt(dx * dx + dz * dz);
            // The edge is roughened by up to 0.3. The upper layer is one unit narrower: with rayon
            // 2.5 it keeps the centre, the four direct neighbours, and sometimes the diagonals.
            if (d <= rayon - 0.3 * r.nextDouble()) plan.add(new Bloc(cx + dx, cy, cz + dz, f, false));
            if (d <= rayon - 1.0 - 0.3 * r.nextDouble()) plan.add(new Bloc(cx + dx, cy + 1, cz + dz, f, false));
        }
    }
}
