package com.fentetia.hole.strate3;

import com.fentetia.hole.oeuf.OeufsDesir;
import com.fentetia.hole.strate2.flore.LianeFaille;
import com.fentetia.hole.strate3.flore.ArbresPlaine;
import com.fentetia.hole.strate4.DecorStrate4;
import com.fentetia.hole.strate4.TerrainStrate4;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.chunk.ChunkAccess;

/**
 * Couche de décor de {@link TerrainStrate3} : rochers, arbres, arbres géants, oeuf, buissons,
 * flore au sol et lianes, puis l'escalier de Strate 4.
 *
 * <p>Chaque élément est une fonction déterministe de la graine et de sa parcelle : un chunk
 * rejoue le calcul des parcelles voisines et ne pose que les blocs qui tombent chez lui.
 */
public final class DecorStrate3
{
    private DecorStrate3() {
    }
    
    /** Espacement de la grille des arbres (cellule = emplacement candidat). */
    static final int CELLULE = 7;
    
    static final double AXE_DEGAGE = 4.0;
    
    /** Bornes de la bande des lianes (écart {@code r - rp}, en blocs). */
    static final double LIANE_MIN = 1.5;
    
    static final double LIANE_MAX = 9.0;
    
    /** Taille de la parcelle d'un arbre géant. */
    static final int CELLULE_COLOSSE = 176;
    
    /** Taille de la parcelle des rochers. */
    static final int CELLULE_ROCHER = 20;

    /**
     * Order matters. Rocks overwrite everything but water, so they go first. Trees, the egg, bush
     * leaves, flora and vines then only fill air (or leaves, for wood), so each later step keeps
     * what the earlier ones placed.
     */
    public static void dessiner(TerrainStrate3 t, ChunkAccess chunk, TerrainStrate3.Colonne[] colonnes) {
        rochers(t, chunk, colonnes);
        arbres(t, chunk, colonnes);
        colosses(t, chunk, colonnes);
        oeuf(t, chunk, colonnes);
        buissons(t, chunk, colonnes);
        flore(t, chunk, colonnes);
        lianes(t, chunk, colonnes);
        DecorStrate4.escalier(TerrainStrate4.pour(t.ile), chunk, -356);
    }
    // ── Oeuf ────────────────────────────────────────────────────────────
    /** Pose l'oeuf au-dessus du sol, à l'emplacement donné par {@link TerrainStrate3#etangPres},
     *  quand cet emplacement tombe dans le chunk en cours. */
    static void oeuf(TerrainStrate3 t, ChunkAccess chunk, TerrainStrate3.Colonne[] colonnes) {
        // Shifting by 4 turns chunk coordinates into block coordinates. Example: chunk -3 starts
        // at block -48.
        int x0 = chunk.getPos().x << 4, z0 = chunk.getPos().z << 4;
        int[] e = t.etangPres(x0, z0);
        if (e == null || e[0] < x0 || e[0] > x0 + 15 || e[1] < z0 || e[1] > z0 + 15)
            return;
        // Both offsets are within 0 to 15 after the check above. The index follows the colonnes
        // layout (lz << 4) | lx.
        TerrainStrate3.Colonne k = colonnes[(e[1] - z0) << 4 | (e[0] - x0)];
        BlockPos p = new BlockPos(e[0], k.sol + 1, e[1]);
        // À l'air seulement.
        if (chunk.getBlockState(p).isAir())
            chunk.setBlockState(p, OeufsDesir.BLOC_3.get().defaultBlockState(), false);
    }
    
    /** Le pied d'arbre de la parcelle {@code (i, j)} — fonction déterministe de la graine, pour que
     *  le chunk qui le contient et ses voisins qui rejouent le calcul tombent d'accord.
     *  Renvoie {@code {x, z, sol, espece}}, ou {@code null} si la parcelle reste vide. */
    static int[] pied(TerrainStrate3 t, int i, int j, TerrainStrate3.Colonne[] colonnes,
                      int x0, int z0) {
        long g = t.graine ^ 0xA4B4EL;
        int x = i * CELLULE + (int) (TerrainStrate3.u(g, i, j) * (CELLULE - 1));
        int z = j * CELLULE + (int) (TerrainStrate3.u(g + 1, i, j) * (CELLULE - 1));
        double tirage = TerrainStrate3.u(g + 2, i, j);
        // The 0.75 discard skips the column lookup early. It changes nothing as long as d never
        // exceeds 0.75. Forest peaks at 0.72 when densite is 1, and a grove raises d only to 0.55.
        if (tirage > 0.75)
            return null;
        // Colonne de pied : celle du chunk en cours quand elle y est, sinon calculée au point.
        int lx = x - x0, lz = z - z0;
        // The column must match what t.colonne gives for the same point, because neighbouring
        // chunks compute it with t.colonne. If the two disagree, one chunk keeps the tree and its
        // neighbour drops it, and the tree is cut at the chunk border.
        TerrainStrate3.Colonne k = (lx >= 0 && lx < 16 && lz >= 0 && lz < 16)
                ? colonnes[(lz << 4) | lx] : t.colonne(x, z);
        if (k.trou4 || k.levre4 || k.paroi || k.eau || k.r < 8.0 || k.r > 3430.0)
            return null;
        double d = switch (k.zone) {
            case FORET -> 0.10 + 0.62 * k.densite;       // forêt : dense
            case BOIS_CLAIR -> 0.08 + 0.45 * k.densite;  // bois clair : intermédiaire
            case FLEURS -> 0.012;  // prairie de fleurs : épars
            case PRAIRIE -> 0.030;  // pré : presque vide
            case LANDE -> 0.025;   // lande : quelques taillis
        };
        // Bosquet : en LANDE, FORÊT et PRAIRIE, une parcelle de 48 blocs peut porter un disque
        // de rayon 9 à 16 où la densité monte à au moins 0.55.
        boolean bosquet = false;
        if (k.zone == TerrainStrate3.Zone.LANDE || k.zone == TerrainStrate3.Zone.FORET
                || k.zone == TerrainStrate3.Zone.PRAIRIE) {
            int bi = Math.floorDiv(x, 48), bj = Math.floorDiv(z, 48);
            // Déclencheur par zone : fréquent en LANDE, moins en FORÊT, rare en PRAIRIE.
            double seuil = (k.zone == TerrainStrate3.Zone.LANDE) ? 0.45
                    : (k.zone == TerrainStrate3.Zone.FORET) ? 0.30 : 0.12;
            if (TerrainStrate3.u(g + 6, bi, bj) < seuil) {
                double cx = bi * 48 + 12 + TerrainStrate3.u(g + 7, bi, bj) * 24;
                double cz = bj * 48 + 12 + TerrainStrate3.u(g + 8, bi, bj) * 24;
                double rb = 9 + TerrainStrate3.u(g + 9, bi, bj) * 7;
                // Only feet inside parcel (bi, bj) test this disc. The centre lies 12 to 36 blocks
                // into the parcel, and the radius can reach 16, so the disc is clipped at the
                // parcel edge.
                if (Math.hypot(x - cx, z - cz) < rb) { bosquet = true; d = Math.max(d, 0.55); }
            }
        }
        if (k.rive) d = Math.max(d, 0.12);  // rivage : arbres au bord de l'eau
        if (tirage >= d) return null;
        // At least 20 free blocks are needed between the ground and the ceiling.
        if (k.sol + 20 >= k.plafond) return null;  // pas assez de hauteur sous le plafond
        double e = TerrainStrate3.u(g + 5, i, j);
        int espece;
        if (k.rive) {
            espece = TerrainStrate3.u(g + 3, i, j) < 0.85 ? 1 : 0;
        } else if (bosquet) {
            espece = e < 0.88 ? 3 : (k.zone == TerrainStrate3.Zone.LANDE ? 4 : 0);
        } else espece = switch (k.zone) {
                case BOIS_CLAIR -> e < 0.82 ? 5 : (e < 0.92 ? 3 : 0);
                case FLEURS -> e < 0.60 ? 0 : 5;
                case PRAIRIE -> e < 0.55 ? 0 : (e < 0.80 ? 4 : 1);
                case LANDE -> e < 0.80 ? 4 : 3;
                // Forêt : une espèce dominante par carré de 56 blocs.
                default -> { double carre = TerrainStrate3.u(g + 4,
                        Math.floorDiv(x, 56), Math.floorDiv(z, 56));
                    // In a forest square, 62 % of the draws make species 0 dominant. Within the
                    // square, 20 % of the trees take the other species.
                    int dominante = carre < 0.62 ? 0 : 1;
                    yield e < 0.80 ? dominante : 1 - dominante; } };
        return new int[]{x, z, k.sol, espece};
    }
    
    /** Plante l'arbre de pied {@code (px, pz)} : seuls les blocs qui tombent dans le chunk en
     *  cours sont posés ; les voisins posent le reste en rejouant le même calcul. */
    static void planter(TerrainStrate3 t, ChunkAccess chunk, int px, int sol, int pz, int espece) {
        int x0 = chunk.getPos().x << 4, z0 = chunk.getPos().z << 4;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // The shape seed depends only on the world seed and the foot, so every chunk rebuilds the
        // same shape.
        long graine0 = t.graine ^ (px * 341873128712L + pz * 132897987541L);
        for (ArbresPlaine.Bloc b : ArbresPlaine.forme(espece, graine0)) {
            int x = px + b.dx(), z = pz + b.dz(), y = sol + 1 + b.dy();
            // Un bloc hors du chunk appartient au chunk voisin, qui le posera.
            if (x < x0 || x >= x0 + 16 || z < z0 || z >= z0 + 16)
                continue;
            m.set(x, y, z);
            BlockState ici = chunk.getBlockState(m);
            boolean bois = b.distance() == 0;
            // Ne remplace que l'air ; le bois passe aussi les feuilles, et au pied tout sauf l'oeuf.
            if (!ici.isAir() && !(bois && ici.getBlock() instanceof LeavesBlock)
                    && !(bois && b.dy() <= 0 && !ici.is(OeufsDesir.BLOC_3.get())))
                continue;
            chunk.setBlockState(m, ArbresPlaine.etat(espece, b), false);
            // Au pied du tronc, l'herbe dessous passe en terre.
            if (bois && b.dy() == 0) {
                m.set(x, y - 1, z);
                if (chunk.getBlockState(m).is(Strate3.HERBE.get()))
                    chunk.setBlockState(m, Strate3.TERRE.get().defaultBlockState(), false);
            }
        }
    }
    
    /** Le pied de l'arbre géant de la parcelle {@code (i, j)} (parcelle {@link #CELLULE_COLOSSE}) :
     *  seulement sur un sol herbeux plat (PRAIRIE, FLEURS, LANDE), loin de l'eau et des étangs,
     *  avec de la hauteur libre. Renvoie {@code {x, z, sol}}, ou {@code null}. */
    static int[] colosse(TerrainStrate3 t, int i, int j) {
        long g = t.graine ^ 0xC0105L;
        if (TerrainStrate3.u(g, i, j) > 0.35)
            return null;
        // The foot lies 24 blocks or more inside its parcel. Feet of neighbouring giant trees are
        // therefore at least 48 blocks apart along each axis.
        int x = i * CELLULE_COLOSSE + 24 + (int) (TerrainStrate3.u(g + 1, i, j) * 128);
        int z = j * CELLULE_COLOSSE + 24 + (int) (TerrainStrate3.u(g + 2, i, j) * 128);
        TerrainStrate3.Colonne k = t.colonne(x, z);
        // Giant trees need 40 blocks of r beyond rp, and 42 blocks of headroom.
        if (k.trou4 || k.levre4 || k.paroi || k.eau || k.rive || k.r < k.rp + 40 || k.r > 3410.0
                || k.sol + 42 >= k.plafond
                || (k.zone != TerrainStrate3.Zone.PRAIRIE && k.zone != TerrainStrate3.Zone.FLEURS
                && k.zone != TerrainStrate3.Zone.LANDE))
            return null;
        // Le sol doit être plat et sec autour du pied.
        for (int[] d : new int[][]{{1, 0}, {0, 1}, {1, 1}, {-2, -2}, {3, 3}, {-2, 3}, {3, -2}}) {
            TerrainStrate3.Colonne c = t.colonne(x + d[0], z + d[1]);
            if (Math.abs(c.sol - k.sol) > 2 || c.eau)
                return null;
        }
        int[] e = t.etangPres(x, z);
        if (e != null && Math.hypot(x - e[0], z - e[1]) < 40)
            return null;
        return new int[]{x, z, k.sol};
    }
    
    /** Plante les arbres géants dont l'emprise peut toucher le chunk. */
    static void colosses(TerrainStrate3 t, ChunkAccess chunk, TerrainStrate3.Colonne[] colonnes) {
        int x0 = chunk.getPos().x << 4, z0 = chunk.getPos().z << 4;
        // The reach of 15 assumes every block of species 2 lies within 15 blocks of its foot
        // horizontally. Anything wider would be missing in chunks whose parcels are not scanned.
        int r = 15;
        // Example: x0 = 160 scans i from floorDiv(145, 176) = 0 to floorDiv(190, 176) = 1.
        for (int i = Math.floorDiv(x0 - r, CELLULE_COLOSSE); i <= Math.floorDiv(x0 + 15 + r, CELLULE_COLOSSE); i++)
            for (int j = Math.floorDiv(z0 - r, CELLULE_COLOSSE); j <= Math.floorDiv(z0 + 15 + r, CELLULE_COLOSSE); j++) {
                int[] c = colosse(t, i, j);
                // A giant tree is planted only when its foot lies within 15 blocks of this chunk
                // on both axes.
                if (c != null && c[0] + r >= x0 && c[0] - r < x0 + 16 && c[1] + r >= z0 && c[1] - r < z0 + 16)
                    planter(t, chunk, c[0], c[2], c[1], 2);
            }
    }
    
    /** Rochers ellipsoïdaux bosselés, jusqu'à deux candidats par parcelle {@link #CELLULE_ROCHER} ;
     *  le dessus se couvre en partie de mousse. */
    static void rochers(TerrainStrate3 t, ChunkAccess chunk, TerrainStrate3.Colonne[] colonnes) {
        int x0 = chunk.getPos().x << 4, z0 = chunk.getPos().z << 4;
        long g = t.graine ^ 0x80C4E5L;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        int marge = 6;
        for (int i = Math.floorDiv(x0 - marge, CELLULE_ROCHER); i <= Math.floorDiv(x0 + 15 + marge, CELLULE_ROCHER); i++)
            for (int j = Math.floorDiv(z0 - marge, CELLULE_ROCHER); j <= Math.floorDiv(z0 + 15 + marge, CELLULE_ROCHER); j++)
                for (int n = 0; n < 2; n++) {
                    // Draws go up to gn + 11, so a step of 31 keeps the two candidates on separate
                    // offsets: g..g+11 and g+31..g+42.
                    long gn = g + n * 31L;
                    int cx = i * CELLULE_ROCHER + (int) (TerrainStrate3.u(gn + 1, i, j) * CELLULE_ROCHER);
                    int cz = j * CELLULE_ROCHER + (int) (TerrainStrate3.u(gn + 2, i, j) * CELLULE_ROCHER);
                    TerrainStrate3.Colonne k = t.colonne(cx, cz);
                    if (k.eau || k.paroi || k.trou4 || k.levre4 || k.r < 4.0 || k.r > 3440.0) continue;
                    // Le second candidat n'existe qu'en lande.
                    double p = switch (k.zone) {
                        case FORET -> n == 0 ? 0.12 : 0.0;
                        case PRAIRIE -> n == 0 ? 0.16 : 0.0;
                        case LANDE -> n == 0 ? 0.75 : 0.4 * k.densite;
                        default -> n == 0 ? 0.06 : 0.0;
                    };
                    if (TerrainStrate3.u(gn, i, j) >= p) continue;
                    int[] e = t.etangPres(cx, cz);
                    if (e != null && Math.hypot(cx - e[0], cz - e[1]) < 6.0) continue;
                    double gros = TerrainStrate3.u(gn + 3, i, j);
                    // Squaring the draw favours small rocks. Example: a draw of 0.5 in LANDE gives
                    // rx = 1.2 + 0.25 × 3.6 = 2.1.
                    double rx = 1.2 + gros * gros * (k.zone == TerrainStrate3.Zone.LANDE ? 3.6 : 2.0);
                    double rz = rx * (0.7 + 0.6 * TerrainStrate3.u(gn + 4, i, j));
                    // ry never exceeds the smaller horizontal radius, so rocks come out flattened.
                    double ry = Math.min(rx, rz) * (0.6 + 0.4 * TerrainStrate3.u(gn + 5, i, j));
                    int base = k.sol;
                    int nx = (int) Math.ceil(rx) + 1, nz = (int) Math.ceil(rz) + 1, ny = (int) Math.ceil(ry) + 1;
                    for (int dx = -nx; dx <= nx; dx++) {
                        int x = cx + dx;
                        if (x < x0 || x >= x0 + 16) continue;
                        for (int dz = -nz; dz <= nz; dz++) {
                            int z = cz + dz;
                            if (z < z0 || z >= z0 + 16) continue;
                            // Starting at dy = -1 sinks the rock one block into the ground under
                            // its centre column.
                            for (int dy = -1; dy <= ny; dy++) {
                                // The bump noise shifts the ellipsoid test by up to ±0.15. The top
                                // test below reuses the same bump, so "top" agrees with the block
                                // actually kept.
                                double bosse = 0.3 * (TerrainStrate3.u(gn + 9, x * 7 + dy, z) - 0.5);
                                double q = dx * dx / (rx * rx) + dz * dz / (rz * rz) + dy * dy / (ry * ry) + bosse;
                                if (q > 1.0) continue;
                                // Dessus : le bloc au-dessus sort de l'ellipsoïde.
                                double qh = dx * dx / (rx * rx) + dz * dz / (rz * rz) + (dy + 1) * (dy + 1) / (ry * ry);
                                boolean dessus = qh + bosse > 1.0 && qh >= 0.0;
                                m.set(x, base + dy, z);
                                // Rocks never replace water. Any other block, air included, is
                                // overwritten.
                                if (chunk.getBlockState(m).is(Blocks.WATER)) continue;
                                boolean mousse = dessus && TerrainStrate3.u(gn + 11, x, z) < 0.7;
                                chunk.setBlockState(m,
                                        (mousse ? Strate3.ROCHE_MOUSSUE : Strate3.ROCHE).get().defaultBlockState(), false);
                            }
                        }
                    }
                }
    }
    
    /** Buissons bas (une bûche au pied, une à deux couches de feuilles), un candidat par
     *  parcelle de 5 blocs, posés seulement sur l'herbe ou la terre. */
    static void buissons(TerrainStrate3 t, ChunkAccess chunk, TerrainStrate3.Colonne[] colonnes) {
        int x0 = chunk.getPos().x << 4, z0 = chunk.getPos().z << 4;
        long g = t.graine ^ 0xB0155L;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        int c = 5;
        // Leaves reach 2 blocks from the foot, so feet up to 2 blocks outside the chunk are
        // scanned.
        for (int i = Math.floorDiv(x0 - 2, c); i <= Math.floorDiv(x0 + 17, c); i++)
            for (int j = Math.floorDiv(z0 - 2, c); j <= Math.floorDiv(z0 + 17, c); j++) {
                int cx = i * c + (int) (TerrainStrate3.u(g + 1, i, j) * c);
                int cz = j * c + (int) (TerrainStrate3.u(g + 2, i, j) * c);
                TerrainStrate3.Colonne k = t.colonne(cx, cz);
                if (k.eau || k.rive || k.paroi || k.trou4 || k.levre4 || k.r > 3440.0) continue;
                double p = switch (k.zone) {
                    case FORET -> 0.06;
                    case BOIS_CLAIR -> 0.05;
                    case FLEURS -> 0.015;
                    case PRAIRIE -> 0.035;
                    case LANDE -> 0.1;
                };
                double tirage = TerrainStrate3.u(g, i, j);
                if (tirage >= p) continue;
                int espece = switch (k.zone) {
                    case FORET -> 0;
                    case BOIS_CLAIR -> 5;
                    // This reuses the presence draw. In LANDE, draws under 60 % of p give species
                    // 4.
                    case LANDE -> tirage < p * 0.6 ? 4 : 3;
                    default -> tirage < p * 0.5 ? 4 : 0;
                };
                BlockState feuille = ArbresPlaine.feuilles(espece).defaultBlockState()
                        .setValue(LeavesBlock.DISTANCE, 1);
                BlockState bois = ArbresPlaine.buche(espece).defaultBlockState();
                double r = 1.0 + TerrainStrate3.u(g + 3, i, j) * 0.9;
                int haut = TerrainStrate3.u(g + 4, i, j) < 0.5 ? 1 : 2;
                int sol = k.sol;
                // Le sol du terrain au pied (herbe ou terre) : chaque chunk qui rejoue le buisson
                // le calcule de même, si bien qu'un buisson écarté ne laisse aucune feuille.
                BlockState dessous = t.bloc(k, sol);
                if (!dessous.is(Strate3.HERBE.get()) && !dessous.is(Strate3.TERRE.get()))
                    continue;
                for (int dx = -2; dx <= 2; dx++)
                    for (int dz = -2; dz <= 2; dz++) {
                        int x = cx + dx, z = cz + dz;
                        if (x < x0 || x >= x0 + 16 || z < z0 || z >= z0 + 16) continue;
                        for (int dy = 1; dy <= haut; dy++) {
                            // Distance, plus 0.9 per layer up, plus up to 0.5 of noise, is
                            // compared with r + 0.5. Example: with r = 1.5, a side block at dy = 1
                            // needs 1 plus its noise below 2.0.
                            double q = Math.sqrt(dx * dx + dz * dz) + (dy - 1) * 0.9
                                    + 0.5 * TerrainStrate3.u(g + 5, x * 3 + dy, z);
                            if (dx == 0 && dz == 0 && dy == 1) {
                                // The trunk goes only on a free foot (air or replaceable), so a
                                // rock, tree or egg already there stays. Leaves only go into air.
                                m.set(x, sol + 1, z);
                                if (chunk.getBlockState(m).isAir() || chunk.getBlockState(m).canBeReplaced())
                                    chunk.setBlockState(m, bois, false);
                            } else if (q < r + 0.5) {
                                m.set(x, sol + dy, z);
                                if (chunk.getBlockState(m).isAir())
                                    chunk.setBlockState(m, feuille, false);
                            }
                        }
                    }
            }
    }
    
    /** Plante tous les arbres dont le pied peut toucher le chunk. */
    static void arbres(TerrainStrate3 t, ChunkAccess chunk, TerrainStrate3.Colonne[] colonnes) {
        int x0 = chunk.getPos().x << 4, z0 = chunk.getPos().z << 4;
        // The reach of 12 plays the same role for ordinary trees. Example: x0 = 0 gives i from
        // floorDiv(-12, 7) = -2 to floorDiv(27, 7) = 3, so 6 parcels per axis.
        int r = 12;
        // Parcelles candidates dont l'emprise peut effleurer le chunk.
        int i0 = Math.floorDiv(x0 - r, CELLULE), i1 = Math.floorDiv(x0 + 15 + r, CELLULE);
        int j0 = Math.floorDiv(z0 - r, CELLULE), j1 = Math.floorDiv(z0 + 15 + r, CELLULE);
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int i = i0; i <= i1; i++)
            for (int j = j0; j <= j1; j++) {
                int[] p = pied(t, i, j, colonnes, x0, z0);
                if (p != null) planter(t, chunk, p[0], p[2], p[1], p[3]);
            }
    }
    
    
    /** Pose un bloc — ou une plante double : la moitié basse, puis la haute par-dessus. */
    private static void poser(ChunkAccess chunk, BlockPos.MutableBlockPos m, int x, int y, int z, Block b) {
        m.set(x, y, z);
        // The caller has already checked that the lower block is air. Only the upper half is
        // checked here.
        if (b instanceof DoublePlantBlock) {
            // la moitié haute doit trouver de l'air, sinon on renonce : une moitié seule n'a pas de sens
            if (!chunk.getBlockState(m.set(x, y + 1, z)).isAir()) return;
            chunk.setBlockState(m.set(x, y, z),
                    b.defaultBlockState().setValue(BlockStateProperties.DOUBLE_BLOCK_HALF,
                            DoubleBlockHalf.LOWER), false);
            chunk.setBlockState(m.set(x, y + 1, z),
                    b.defaultBlockState().setValue(BlockStateProperties.DOUBLE_BLOCK_HALF,
                            DoubleBlockHalf.UPPER), false);
        } else chunk.setBlockState(m, b.defaultBlockState(), false);
    }
    
    /** Champ de TACHES locales en {@code [0, 4)} : cellules de Voronoï de 22 blocs aux bords
     *  brouillés, pour que la flore se répartisse en poches cohérentes plutôt qu'en poivre semé. */
    static int tache(long g, int x, int z) {
        double xs = x + (TerrainStrate3.u(g + 5, x, z) - 0.5) * 7;
        double zs = z + (TerrainStrate3.u(g + 6, x, z) - 0.5) * 7;
        // floor then floorDiv keeps negative coordinates in the right cell. The jitter of ±3.5
        // blocks blurs the cell edges.
        int ci = Math.floorDiv((int) Math.floor(xs), 22), cj = Math.floorDiv((int) Math.floor(zs), 22);
        double meilleur = Double.MAX_VALUE; int espece = 0;
        // Only the 3 × 3 neighbouring cells are compared.
        for (int di = -1; di <= 1; di++) for (int dj = -1; dj <= 1; dj++) {
            int i = ci + di, j = cj + dj;
            double px = i * 22 + TerrainStrate3.u(g + 7, i, j) * 22, pz = j * 22 + TerrainStrate3.u(g + 8, i, j) * 22;
            double d = (px - xs) * (px - xs) + (pz - zs) * (pz - zs);
            // The result indexes the four-entry fleurs array, so it has to stay below 4.
            if (d < meilleur) { meilleur = d; espece = (int) (TerrainStrate3.u(g + 2, i, j) * 4); }
        }
        return espece;
    }
    
    /** Flore au ras du sol : roseaux sur le sable, et sur l'herbe fougères, herbes, bruyère et
     *  fleurs selon la zone. */
    static void flore(TerrainStrate3 t, ChunkAccess chunk, TerrainStrate3.Colonne[] colonnes) {
        int x0 = chunk.getPos().x << 4, z0 = chunk.getPos().z << 4;
        long g = t.graine ^ 0xF10E5L;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        Block[] fleurs = {Strate3.HAMPE_SOLEIL.get(), Strate3.CLOCHELUNE.get(),
                Strate3.ROSACE.get(), Strate3.ETOILETTE.get()};
        for (int lx = 0; lx < 16; lx++) for (int lz = 0; lz < 16; lz++) {
            TerrainStrate3.Colonne k = colonnes[(lz << 4) | lx];
            int x = x0 + lx, z = z0 + lz;
            if (k.eau || k.paroi || k.trou4 || k.levre4) continue;
            int y = k.sol + 1;
            // Flora needs air right above the ground. Earlier trees, bushes and rocks therefore
            // keep their spot.
            if (!chunk.getBlockState(m.set(x, y, z)).isAir()) continue;
            BlockState dessous = chunk.getBlockState(m.set(x, k.sol, z));
            double a = TerrainStrate3.u(g, x, z);  // végétal (fleur / brin)
            double b = TerrainStrate3.u(g + 1, x, z);  // couleur de fleur
            // Roseaux sur le sable.
            if (dessous.is(Strate3.SABLE.get())) {
                if (a < 0.13)
                    poser(chunk, m, x, y, z, Strate3.ROSEAU.get());
                continue;
            }
            if (!dessous.is(Strate3.HERBE.get())) continue;
            int tache = tache(g, x, z);
            // 70 % of flowers take the pocket's dominant colour. The rest take a colour drawn per
            // block.
            Block fleur = b < 0.7
                    ? fleurs[tache] // dominante floristique de la poche
                    : fleurs[(int) (TerrainStrate3.u(g + 3, x, z) * 4)];
            switch (k.zone) {
                case FORET -> {
                    if (a < 0.040) poser(chunk, m, x, y, z, Strate3.CLOCHELUNE.get());
                    else if (a < 0.060) poser(chunk, m, x, y, z, Strate3.ETOILETTE.get());
                    else if (a < 0.100) poser(chunk, m, x, y, z, Strate3.FOUGERE.get());
                    else if (a < 0.220) poser(chunk, m, x, y, z, Strate3.HERBE_PLUMEUSE.get());
                }
                case BOIS_CLAIR -> {
                    if (a < 0.16 + 0.12 * k.densite) poser(chunk, m, x, y, z, Strate3.FOUGERE.get());
                    else if (a < 0.210) poser(chunk, m, x, y, z, Strate3.CLOCHELUNE.get());
                    else if (a < 0.340) poser(chunk, m, x, y, z, Strate3.HERBE_PLUMEUSE.get());
                }
                // Prairie de fleurs : la densité suit celle de la zone.
                case FLEURS -> {
                    if (a < 0.12 + 0.5 * k.densite) poser(chunk, m, x, y, z, fleur);
                    else if (a < 0.30 + 0.5 * k.densite)
                        poser(chunk, m, x, y, z, Strate3.HERBE_PLUMEUSE.get());
                }
                // Pré : fleurs isolées, herbe soyeuse et plumeuse.
                case PRAIRIE -> {
                    if (a < 0.028) poser(chunk, m, x, y, z, fleur);
                    else if (a < 0.100) poser(chunk, m, x, y, z, Strate3.HERBE_SOIE.get());
                    else if (a < 0.420) poser(chunk, m, x, y, z, Strate3.HERBE_PLUMEUSE.get());
                }
                // Lande : bruyère dense dans la moitié des taches, éparse ailleurs.
                case LANDE -> {
                    // Pockets 0 and 1 carry dense heather, which is half of the four pocket
                    // values.
                    if (tache < 2 && a < 0.30 + 0.30 * k.densite)
                        poser(chunk, m, x, y, z, Strate3.BRUYERE.get());
                    else if (a < 0.060) poser(chunk, m, x, y, z, Strate3.BRUYERE.get());
                    else if (a < 0.075) poser(chunk, m, x, y, z, b < 0.5 ? Strate3.ROSACE.get() : Strate3.ETOILETTE.get());
                    else if (a < 0.200) poser(chunk, m, x, y, z, Strate3.HERBE_PLUMEUSE.get());
                }
            }
        }
    }
    
    /**
     * Lianes pendues au plafond, dans la bande {@link #LIANE_MIN}–{@link #LIANE_MAX} de
     * {@code r - rp}, plus rares vers l'extérieur de la bande. Hors des puits, sous un plafond
     * solide seulement ; le dernier bloc posé porte le bout.
     */
    static void lianes(TerrainStrate3 t, ChunkAccess chunk, TerrainStrate3.Colonne[] colonnes) {
        int x0 = chunk.getPos().x << 4, z0 = chunk.getPos().z << 4;
        long g = t.graine ^ 0x11A4EL;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        BlockState liane =
                Strate3.LIANE.get().defaultBlockState().setValue(LianeFaille.BOUT, Boolean.FALSE);
        for (int lx = 0; lx < 16; lx++) for (int lz = 0; lz < 16; lz++) {
            TerrainStrate3.Colonne k = colonnes[(lz << 4) | lx];
            double d = k.r - k.rp;
            if (k.puits || d < LIANE_MIN || d > LIANE_MAX) continue;
            int x = x0 + lx, z = z0 + lz;
            // The chance falls linearly from 0.22 at d = 1.5 to 0.088 at d = 9.
            double p = 0.22 * (1 - 0.6 * (d - LIANE_MIN) / (LIANE_MAX - LIANE_MIN));
            if (TerrainStrate3.u(g, x, z) >= p) continue;
            // The block at plafond itself has to be solid.
            if (!chunk.getBlockState(m.set(x, k.plafond, z)).isSolid()) continue;  // pas de toit : pas de liane
            // bas du brin : au ras du sol, ou, pour un quart des brins, arrêté plus haut.
            int bas = k.sol + 1;
            if (TerrainStrate3.u(g + 1, x, z) < 0.25)
                bas += (int) ((k.plafond - bas) * TerrainStrate3.u(g + 2, x, z) * 0.8);
            // On descend dans l'air depuis le plafond ; le dernier bloc posé devient le bout.
            int fin = Integer.MIN_VALUE;
            // The strand stops at the first block that is not air, so it never passes through
            // earlier decoration.
            for (int y = k.plafond - 1; y >= bas && chunk.getBlockState(m.set(x, y, z)).isAir(); y--) {
                chunk.setBlockState(m, liane, false);
                fin = y;
            }
            // If the block under the ceiling is occupied, nothing is placed and no tip is set.
            if (fin != Integer.MIN_VALUE)
                chunk.setBlockState(m.set(x, fin, z),
                        liane.setValue(LianeFaille.BOUT, Boolean.TRUE), false);
        }
    }
}
