package com.fentetia.hole.ile;

import com.mojang.serialization.Codec;
import com.fentetia.hole.bois.BoisMoussier;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * L'arbre géant : un tronc unique évasé au pied, des racines en contreforts
 * et des racines rampantes, des branches hautes et basses coiffées de
 * houppiers, des lianes, puis des buissons et des fougères autour.
 */
public class ArbreGeant extends Feature<NoneFeatureConfiguration> {

    private static final int PORTEE = 15; // portée en blocs autour de l'ancre : 31×31

    private static BlockState BUCHE;
    private static BlockState BOIS;
    private static BlockState FEUILLES;

    private static synchronized void blocs() {
        // All three states are filled together, so BUCHE alone tells whether they are ready.
        if (BUCHE == null) {
            BUCHE  = BoisMoussier.BUCHE.get().defaultBlockState();
            BOIS   = BoisMoussier.BOIS.get().defaultBlockState();
            FEUILLES = BoisMoussier.FEUILLES.get().defaultBlockState()
                    .setValue(LeavesBlock.PERSISTENT, true);
        }
    }

    public ArbreGeant(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> contexte) {
        blocs();
        WorldGenLevel level = contexte.level();
        RandomSource random = contexte.random();
        BlockPos origin = contexte.origin();

        // Pas d'un arbre-géant suspendu : il faut de la terre sous ses pieds.
        if (!level.getBlockState(origin.below()).is(BlockTags.DIRT)) return false;

        // Terrain à peu près plat : le sol, sondé à 4 blocs dans les quatre
        // directions, ne doit pas s'écarter de plus de 5 blocs de l'ancre.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            // Probes start 8 above the anchor and terrain scans 40 down. A column with no ground
            // returns the sentinel, which fails this test.
            int h = terrain(level, origin.getX() + d.getStepX() * 4, origin.getY() + 8,
                    origin.getZ() + d.getStepZ() * 4);
            if (Math.abs(h - origin.getY()) > 5) return false;
        }

        // La place au-dessus doit être libre (air, feuilles ou blocs remplaçables).
        for (int y = 1; y < 20; y += 3) {
            BlockState bloc = level.getBlockState(origin.above(y));
            if (!bloc.isAir() && !bloc.is(BlockTags.LEAVES) && !bloc.canBeReplaced()) return false;
        }

        Pose pose = new Pose(level, origin);
        int hauteur = 24 + random.nextInt(15);             // 24-38
        double rayon = 1.5 + random.nextDouble() * 0.9;
        // Each tilt lies in ±0.04 block per level, so at hauteur 38 the axis drifts at most about
        // 1.5 blocks on each of x and z.
        double ix = (random.nextDouble() - 0.5) * 0.08;    // inclinaison du tronc en x
        double iz = (random.nextDouble() - 0.5) * 0.08;    // inclinaison du tronc en z
        List<BlockPos> lianes = new ArrayList<>();

        // LE TRONC : le rayon s'amincit vers la cime et s'évase au pied ;
        // l'axe penche légèrement à chaque palier.
        for (int y = -3; y <= hauteur; y++) {
            // Below ground t is clamped to 0, so the sunken part keeps the full base radius.
            double t = Math.max(0, y) / (double) hauteur;
            // The flare adds 2·e^(-y/2) up to y = 6: +2.0 at y ≤ 0, about +0.74 at y = 2, about
            // +0.10 at y = 6. The taper leaves 65 % of rayon at the top.
            double rr = rayon * (1.0 - 0.35 * t) + (y < 7 ? 2.0 * Math.exp(-Math.max(0, y) / 2.0) : 0);
            double ox = ix * y, oz = iz * y;
            // The scan square is half-width ceil(rr+1) around the untilted axis, e.g. rr 2.4 gives
            // 4.
            int borne = Mth.ceil(rr + 1);
            for (int dx = -borne; dx <= borne; dx++) {
                for (int dz = -borne; dz <= borne; dz++) {
                    double ddx = dx - ox, ddz = dz - oz;
                    if (ddx * ddx + ddz * ddz <= rr * rr) {
                        // BOIS (bark on every face) up to y = 2, BUCHE above. Levels below the
                        // anchor pass sousSol, so they do not dig through dirt.
                        pose.bois(dx, y, dz, y <= 2 ? BOIS : BUCHE, y < 0);
                        // une LIANE, jamais un rideau : 4 % des flancs exposés
                        // font pendre un fil planté dans l'écorce
                        if (y > 3 && ddx * ddx + ddz * ddz > (rr - 1) * (rr - 1)
                                && random.nextFloat() < 0.04f) {
                            // Positions are stored relative to the anchor. liane adds the origin
                            // back.
                            lianes.add(new BlockPos(dx, y, dz));
                        }
                    }
                }
            }
        }

        // LES RACINES HAUTES : des contreforts autour du pied du tronc
        int racines = 5 + random.nextInt(3);
        // 6.2831855f is 2π as a float, widened to double.
        double depart = random.nextDouble() * 6.2831855f;
        for (int i = 0; i < racines; i++) {
            // Evenly spaced around the trunk, each with ±0.3 rad of jitter.
            double a = depart + i * 6.2831855f / racines + (random.nextDouble() - 0.5) * 0.6;
            int longueur = 5 + random.nextInt(5);
            double haut = 3.5 + random.nextDouble() * 2.5;
            double d0 = rayon * 0.8; // l'attache commence dans le tronc
            // Half-block steps, 2·longueur+1 samples, so d runs from d0 to d0+longueur without
            // gaps on diagonals.
            for (int j = 0; j <= longueur * 2; j++) {
                double f = j / (longueur * 2.0);
                double d = d0 + f * longueur;
                int x = (int) Math.round(Math.cos(a) * d);
                int z = (int) Math.round(Math.sin(a) * d);
                // The height falls from haut to 0, e.g. haut 5 at f = 0.5 gives 5·0.5^1.3 ≈ 2.
                int h = (int) Math.round(haut * Math.pow(1.0 - f, 1.3));
                for (int y = -3; y <= h; y++) {
                    pose.bois(x, y, z, BOIS, y < 0);
                }
                if (f < 0.35) { // l'aile : une seconde rangée au flanc, près du tronc
                    // Offset of one block perpendicular to the root, turned +90°.
                    int ex = (int) Math.round(Math.cos(a) * d - Math.sin(a));
                    int ez = (int) Math.round(Math.sin(a) * d + Math.cos(a));
                    for (int y = -3; y <= h / 2; y++) {
                        pose.bois(ex, y, ez, BOIS, y < 0);
                    }
                }
            }
            // Et la racine continue au SOL, au-delà du contrefort
            pose.rampante(random, a, d0 + longueur, 3 + random.nextInt(5));
        }
        // ...et d'autres qui partent droit au sol depuis le tronc
        int fines = 2 + random.nextInt(3);
        for (int i = 0; i < fines; i++) {
            // Fine roots start half a block outside the base radius.
            pose.rampante(random, random.nextDouble() * 6.2831855f, rayon + 0.5, 6 + random.nextInt(7));
        }

        // DES HAUTES BRANCHES périphériques, à divers paliers
        int branches = 3 + random.nextInt(3);
        double ab = random.nextDouble() * 6.2831855f;
        for (int i = 0; i < branches; i++) {
            double a = ab + i * 6.2831855f / branches + (random.nextDouble() - 0.5) * 0.8;
            int yb = (int) (hauteur * (0.55 + 0.3 * random.nextDouble()));
            int longueur = 4 + random.nextInt(4);
            int monte = 2 + random.nextInt(4);
            double bx = ix * yb, bz = iz * yb;
            double fx = 0, fy = 0, fz = 0;
            for (int j = 0; j <= longueur * 3; j++) {
                double f = j / (longueur * 3.0);
                fx = bx + Math.cos(a) * (rayon * 0.5 + f * longueur);
                fz = bz + Math.sin(a) * (rayon * 0.5 + f * longueur);
                // f^0.7 rises faster near the trunk, e.g. monte 4 at f = 0.5 gives about 2.5.
                fy = yb + monte * Math.pow(f, 0.7); // l'extrémité se redresse
                // The log axis follows the larger horizontal component of the direction.
                BlockState bloc = BUCHE.setValue(RotatedPillarBlock.AXIS,
                        Math.abs(Math.cos(a)) > Math.abs(Math.sin(a)) ? Direction.Axis.X : Direction.Axis.Z);
                pose.bois((int) Math.round(fx), (int) Math.round(fy), (int) Math.round(fz), bloc, false);
            }
            // After the loop fx, fy and fz hold the last sample (f = 1), the branch tip. The loop
            // always runs at least once.
            pose.houppier(random, fx, fy + 1, fz, 4.5 + random.nextDouble() * 1.5, 2.8 + random.nextDouble() * 1.0, lianes);
            // Scaled toward the anchor, not toward the branch base: 60 % of the tip's offset.
            pose.houppier(random, fx * 0.6, fy + 2, fz * 0.6, 3.0 + random.nextDouble(), 2.2, lianes);
        }

        // Zéro, une ou deux BRANCHES BASSES, opposées, qui ploient en leur milieu.
        int laterales = random.nextFloat() < 0.35f ? 0 : random.nextFloat() < 0.65f ? 1 : 2;
        // The draw above gives 0 branches at 35 %, 1 at about 42 % and 2 at about 23 %.
        double al = random.nextDouble() * 6.2831855f;
        for (int i = 0; i < laterales; i++) {
            // i·π puts a second branch opposite the first, with ±0.6 rad of jitter.
            double a = al + i * 3.1415927f + (random.nextDouble() - 0.5) * 1.2;
            int yb = (int) (hauteur * (0.3 + 0.25 * random.nextDouble()));
            int longueur = 6 + random.nextInt(5);
            double monte = random.nextDouble() * 2.5;
            Direction.Axis axe = Math.abs(Math.cos(a)) > Math.abs(Math.sin(a))
                    ? Direction.Axis.X : Direction.Axis.Z;

            double bx = ix * yb, bz = iz * yb;
            double fx = 0, fy = 0, fz = 0;
            for (int j = 0; j <= longueur * 3; j++) {
                double f = j / (longueur * 3.0);
                fx = bx + Math.cos(a) * (rayon * 0.5 + f * longueur);
                fz = bz + Math.sin(a) * (rayon * 0.5 + f * longueur);
                // La branche s'affaisse au milieu, puis l'extrémité remonte un peu
                fy = yb - 0.8 * Math.sin(f * Math.PI) + monte * f * f;
                // The sag reaches 0.8 below yb at mid-length. The tip rises by monte at the end.
                pose.bois((int) Math.round(fx), (int) Math.round(fy), (int) Math.round(fz),
                        BUCHE.setValue(RotatedPillarBlock.AXIS, axe), false);
            }
            pose.houppier(random, fx, fy + 1, fz, 3.5 + random.nextDouble() * 1.2, 2.2 + random.nextDouble() * 0.8, lianes);
            if (random.nextBoolean()) { // parfois un rameau en fourche, au milieu du bras
                // The fork sits at 50–70 % of the branch length.
                double f = 0.5 + random.nextDouble() * 0.2;
                pose.houppier(random, bx + Math.cos(a) * (rayon * 0.5 + f * longueur),
                        yb + 1, bz + Math.sin(a) * (rayon * 0.5 + f * longueur), 2.0, 1.5, lianes);
            }
        }

        // LA COURONNE AU FAÎTE : une voûte large et aplatie, une plus petite dessus.
        double tx = ix * hauteur, tz = iz * hauteur;
        pose.houppier(random, tx, hauteur + 1, tz, 6.5 + random.nextDouble() * 1.3, 4.0, lianes);
        pose.houppier(random, tx, hauteur + 4, tz, 4.0 + random.nextDouble(), 2.5, lianes);

        // UN BALDAQUIN QUI DÉBORDE : des bosses de feuillage en couronne autour du faîte.
        int bosses = 5 + random.nextInt(3);
        double ac = random.nextDouble() * 6.2831855f;
        for (int i = 0; i < bosses; i++) {
            double a = ac + i * 6.2831855f / bosses + (random.nextDouble() - 0.5) * 0.7;
            double d = 4.0 + random.nextDouble() * 2.0;
            // Bumps sit 4–6 blocks off the axis, between hauteur-1 and hauteur+2.
            pose.houppier(random, tx + Math.cos(a) * d, hauteur - 1 + random.nextInt(4),
                    tz + Math.sin(a) * d, 3.8 + random.nextDouble() * 1.2, 2.6 + random.nextDouble() * 0.6, lianes);
        }

        // Des LIANES accrochées à côté de chaque point retenu, sur le tronc ou le feuillage
        for (BlockPos l : lianes) {
            // The vine goes on a random neighbour of the point and faces back toward it, so it
            // hangs against that trunk or leaf block. liane stops at once if the neighbour is not
            // air.
            Direction d = Direction.Plane.HORIZONTAL.getRandomDirection(random);
            pose.liane(l.getX() + d.getStepX(), l.getY(), l.getZ() + d.getStepZ(), d.getOpposite(),
                    2 + random.nextInt(9));
        }

        // LES BUISSONS DE LA CLAIRIÈRE : le sol-forêt va tout autour
        int buissons = 3 + random.nextInt(4);
        for (int i = 0; i < buissons; i++) {
            double a = random.nextDouble() * 6.2831855f;
            double d = rayon + 3 + random.nextDouble() * 7;
            int x = (int) Math.round(Math.cos(a) * d), z = (int) Math.round(Math.sin(a) * d);
            int y = pose.sol(x, z);
            // MIN_VALUE means out of range or no dirt at the surface.
            if (y != Integer.MIN_VALUE) {
                pose.bois(x, y, z, BUCHE, false);
                // null means these leaves spawn no vines.
                pose.houppier(random, x, y + 0.5, z, 1.6 + random.nextDouble() * 0.9, 1.4, null, FEUILLES);
            }
        }

        // LA FOUGÈRE : quelques fougères, petites ou grandes, sur la terre alentour.
        for (int i = 0; i < 24; i++) {
            int x = random.nextInt(21) - 10, z = random.nextInt(21) - 10;
            int y = pose.sol(x, z);
            if (y != Integer.MIN_VALUE) pose.fougere(x, y, z, random.nextInt(3) == 0);
        }

        return true;
    }

    /**
     * Le Y juste au-dessus du premier bloc solide rencontré en descendant depuis
     * {@code depart}, sur 40 blocs au plus ; sinon une valeur très basse.
     */
    static int terrain(WorldGenLevel level, int x, int depart, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, depart, z);
        for (int k = 0; k < 40; k++) {
            BlockState bloc = level.getBlockState(pos);
            // Foliage, logs, vines, bamboo, cocoa and saplings do not count as ground, so
            // vegetation and the tree's own wood are skipped.
            if (!bloc.isAir() && !bloc.is(BlockTags.LEAVES) && !bloc.is(BlockTags.LOGS)
                    && !bloc.canBeReplaced() && !bloc.is(Blocks.VINE) && !bloc.is(Blocks.BAMBOO)
                    && !bloc.is(Blocks.COCOA) && !bloc.is(BlockTags.SAPLINGS)) {
                return pos.getY() + 1;
            }
            pos.move(0, -1, 0);
        }
        // assez bas pour rester négatif une fois un Y soustrait
        return -1073741824;
    }

    /** Le crayon du géant : coordonnées relatives à l'ancre, portée tenue. */
    private static final class Pose {
        final WorldGenLevel level;
        final BlockPos origin;
        /**
         * One shared mutable position: every helper overwrites it, so a caller must set it again
         * after calling bois, racine or terrain.
         */
        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        Pose(WorldGenLevel level, BlockPos origin) {
            this.level = level;
            this.origin = origin;
        }

        boolean dedans(int dx, int dz) {
            return Math.abs(dx) <= PORTEE && Math.abs(dz) <= PORTEE;
        }

        /**
         * Le bois ne s'écrit que dans l'air, un bloc remplaçable, la feuille, la liane,
         * la pousse ou le bambou ; dans la terre seulement hors sous-sol et pas au-dessus de l'ancre.
         */
        void bois(int dx, int dy, int dz, BlockState etat, boolean sousSol) {
            // Every write goes through dedans, so nothing lands more than PORTEE blocks from the
            // anchor on x or z.
            if (!dedans(dx, dz)) return;
            pos.set(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
            BlockState bloc = level.getBlockState(pos);
            boolean libre = bloc.isAir() || bloc.canBeReplaced() || bloc.is(BlockTags.LEAVES)
                    || bloc.is(Blocks.VINE) || bloc.is(BlockTags.SAPLINGS) || bloc.is(Blocks.BAMBOO);
            // Dirt is overwritten only at or below the anchor level, and never by calls flagged as
            // underground. Those only fill air or replaceable pockets.
            if (libre || (!sousSol && bloc.is(BlockTags.DIRT) && dy <= 0)) {
                level.setBlock(pos, etat, 2);
            }
        }

        /**
         * Une RACINE qui rampe sur le sol en s'éloignant du tronc, par demi-pas,
         * en déviant un peu. Elle s'arrête hors de portée, sur une marche de plus
         * de 2 blocs, trop bas, ou sans appui solide hors de l'eau.
         */
        void rampante(net.minecraft.util.RandomSource random, double a, double d0, int longueur) {
            int precedent = Integer.MIN_VALUE;
            boolean genou = false;
            for (int j = 0; j <= longueur * 2; j++) {
                double d = d0 + j * 0.5;
                a += (random.nextDouble() - 0.5) * 0.12;
                int x = (int) Math.round(Math.cos(a) * d), z = (int) Math.round(Math.sin(a) * d);
                if (!dedans(x, z)) return;
                int y = ArbreGeant.terrain(level, origin.getX() + x, origin.getY() + 6,
                        origin.getZ() + z) - origin.getY();
                // A step of more than 2 blocks from the previous one, or a surface more than 12
                // below the anchor, ends the root. MIN_VALUE marks the first step as having no
                // predecessor.
                if ((precedent != Integer.MIN_VALUE && Math.abs(y - precedent) > 2) || y < -12) return;
                pos.set(origin.getX() + x, origin.getY() + y - 1, origin.getZ() + z);
                BlockState sol = level.getBlockState(pos);
                // pos here is the block under the surface, which must be dry and have a sturdy top
                // face.
                if (!sol.getFluidState().isEmpty() || !sol.isFaceSturdy(level, pos, Direction.UP)) return;
                precedent = y;

                // Par endroits, après les premiers pas, la racine s'enterre dans la terre.
                boolean enterre = j > 2 && random.nextFloat() < 0.35f
                        && sol.is(BlockTags.DIRT);
                // A buried step puts its wood in place of the dirt block itself.
                int haut = enterre ? y - 1 : y;
                racine(x, haut, z, enterre);

                // LE GENOU : parfois la racine s'élève d'un bloc, jamais deux pas de suite.
                if (enterre || j <= 3 || genou || random.nextFloat() >= 0.08f) {
                    genou = false;
                } else {
                    racine(x, haut + 1, z, false);
                    haut += 1;
                    genou = true;
                }

                // Parfois un tapis de mousse posé sur le bois de la racine.
                if (random.nextFloat() < 0.12f) {
                    pos.set(origin.getX() + x, origin.getY() + haut + 1, origin.getZ() + z);
                    // Moss only lands on air that sits directly on a BOIS block.
                    if (level.getBlockState(pos).isAir()
                            && level.getBlockState(pos.below()).is(BOIS.getBlock())) {
                        level.setBlock(pos, Blocks.MOSS_CARPET.defaultBlockState(), 2);
                    }
                }
            }
        }

        private void racine(int dx, int dy, int dz, boolean enterre) {
            pos.set(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
            BlockState bloc = level.getBlockState(pos);
            if (!(bloc.isAir() || bloc.canBeReplaced() || bloc.is(BlockTags.LEAVES)
                    || bloc.is(Blocks.VINE) || bloc.is(BlockTags.SAPLINGS)
                    || (enterre && bloc.is(BlockTags.DIRT)))) return;
            level.setBlock(pos, BOIS, 2);
            // Quand le bois remplace le bas d'une plante double, la moitié haute
            // restée au-dessus est retirée.
            if (bloc.is(BlockTags.LEAVES) || bloc.canBeReplaced()) {
                BlockPos haut = pos.above();
                BlockState etatHaut = level.getBlockState(haut);
                if (etatHaut.getBlock() instanceof net.minecraft.world.level.block.DoublePlantBlock) {
                    level.setBlock(haut, Blocks.AIR.defaultBlockState(), 2);
                }
            }
        }

        /** Une houppée : ellipsoïde bruité, feuilles persistantes, lianes en pendeloques. */
        void houppier(net.minecraft.util.RandomSource random,
                      double cx, double cy, double cz, double rx, double ry, List<BlockPos> lianes) {
            houppier(random, cx, cy, cz, rx, ry, lianes, FEUILLES);
        }

        /** Une houppée : ellipsoïde bruité, dans le feuillage donné. */
        void houppier(net.minecraft.util.RandomSource random,
                      double cx, double cy, double cz, double rx, double ry, List<BlockPos> lianes,
                      BlockState feuilles) {
            int bx = Mth.ceil(rx + 1), by = Mth.ceil(ry + 1);
            for (int dx = -bx; dx <= bx; dx++) {
                for (int dy = -by; dy <= by; dy++) {
                    for (int dz = -bx; dz <= bx; dz++) {
                        // Below the centre the vertical radius shrinks to 60 %, e.g. ry 4 reaches
                        // 2.4 blocks down, which flattens the underside.
                        double vy = dy < 0 ? dy / (ry * 0.6) : dy / ry;
                        double d = (dx * dx + dz * dz) / (rx * rx) + vy * vy;
                        // le bord qui part en lambeaux, jamais de sphère parfaite
                        if (d > 1.0 - 0.15 * random.nextFloat()) continue;
                        int x = (int) Math.round(cx + dx), y = (int) Math.round(cy + dy), z = (int) Math.round(cz + dz);
                        if (!dedans(x, z)) continue;
                        pos.set(origin.getX() + x, origin.getY() + y, origin.getZ() + z);
                        BlockState bloc = level.getBlockState(pos);
                        // Leaves never overwrite logs or other solid blocks, only air, replaceable
                        // blocks or vines.
                        if (bloc.isAir() || bloc.canBeReplaced() || bloc.is(Blocks.VINE)) {
                            level.setBlock(pos, feuilles, 2);
                            // Vine points come only from the lower half and the outer shell (d >
                            // 0.55), 10 % of the leaves placed there.
                            if (lianes != null && dy <= 0 && d > 0.55 && random.nextFloat() < 0.1f) {
                                lianes.add(new BlockPos(x, y, z));
                            }
                        }
                    }
                }
            }
        }

        /** Une liane qui pend sur au plus {@code longueur} blocs, tant qu'il y a de l'air. */
        void liane(int dx, int dy, int dz, Direction vers, int longueur) {
            if (!dedans(dx, dz)) return;
            BlockState liane = Blocks.VINE.defaultBlockState()
                    .setValue(VineBlock.getPropertyForFace(vers), true);
            for (int k = 0; k < longueur; k++) {
                pos.set(origin.getX() + dx, origin.getY() + dy - k, origin.getZ() + dz);
                if (!level.getBlockState(pos).isAir()) return;
                level.setBlock(pos, liane, 2);
            }
        }

        /** Le y relatif de la surface, ou MIN_VALUE si elle n'est pas de la terre. */
        int sol(int dx, int dz) {
            if (!dedans(dx, dz)) return Integer.MIN_VALUE;
            int y = ArbreGeant.terrain(level, origin.getX() + dx, origin.getY() + 8, origin.getZ() + dz);
            // y is absolute here, and the block under the surface must be dirt.
            pos.set(origin.getX() + dx, y - 1, origin.getZ() + dz);
            if (!level.getBlockState(pos).is(BlockTags.DIRT)) return Integer.MIN_VALUE;
            return y - origin.getY();
        }

        void fougere(int dx, int dy, int dz, boolean grande) {
            pos.set(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
            if (!level.getBlockState(pos).isAir()) return;
            // A large fern needs two air blocks. Otherwise it falls back to a small fern.
            if (grande && level.getBlockState(pos.above()).isAir()) {
                level.setBlock(pos, Blocks.LARGE_FERN.defaultBlockState().setValue(DoublePlantBlock.HALF, DoubleBlockHalf.LOWER), 2);
                level.setBlock(pos.move(0, 1, 0), Blocks.LARGE_FERN.defaultBlockState().setValue(DoublePlantBlock.HALF, DoubleBlockHalf.UPPER), 2);
            } else {
                level.setBlock(pos, Blocks.FERN.defaultBlockState(), 2);
            }
        }
    }
}
