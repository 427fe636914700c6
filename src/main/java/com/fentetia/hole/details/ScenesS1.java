package com.fentetia.hole.details;

import com.fentetia.hole.HoleMod;
import com.fentetia.hole.journal.HistoiresJournaux;
import com.fentetia.hole.journal.JournauxAventuriers;
import com.fentetia.hole.strate1.ConeLuisant;
import com.fentetia.hole.strate1.SapinsRenverses;
import com.fentetia.hole.strate1.Strate1;
import com.fentetia.hole.strate1.TerrainStrate1;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * Les scènes de la Strate 1 : des assemblages lisibles — squelette, objets, journal,
 * écorces gravées — posés à la génération des chunks, à 450–880 blocs de l'origine.
 *
 * Décoratif par nature : aucune mécanique ne dépend de ces blocs.
 */
public final class ScenesS1 {

    /** Rayon du cercle où les scènes sont visées. */
    private static final int RAYON_MIN = 450;
    private static final int RAYON_MAX = 880;

    /** Une chance sur LAINE_CHANCE par chunk d'y poser quelques touffes de laine. */
    public static final int LAINE_CHANCE = 40;

    private ScenesS1() {}

    /** Les scènes. {@code tronc=true} : posée contre un tronc debout ; sinon : au sol. */
    public enum Scene {
        CONTOURNER(true, "Gaspard : CONTOURNER grave sur un tronc, au plus bas de la Foret"),
        REPOSOIR(true, "Premier reposoir : croix de procession, Gervais et Brugere, trois noms graves au pic"),
        DEPOT_LENOIR(false, "Depot Lenoir : sac de cordes, sac de vivres, boite de Prosper, gourde de Mathilde, Gilles"),
        HECTOR(false, "Hector Baleine : squelette sans parapluie et son carnet"),
        CLARISSE(false, "Clarisse : son carnet et l'alliance trouvee dans la mousse"),
        ANATOLE(false, "Anatole Brisson : son carnet et le Breguet de 1880 laisse ouvert"),
        HONORE(true, "Honore : son carnet et la plaque n°3 de Nadar posee contre l'arbre, face a lui"),
        CHAPEAU_ACHILLE(true, "Chapeau d'Achille Pincon, reste une branche plus haut"),
        METRONOME(false, "Lecon de piano : le metronome de Mlle Cordier bat encore, pose sur la berge"),
        SOUCHE(false, "L'allumeur : la souche qu'il a allumee, noircie"),
        CLOVIS(false, "Cabane de Clovis Barrault dans un tronc creux, quarante et un cones"),
        PLAQUES_NADAR(false, "Le photographe : onze plaques en rang sur la berge (la n°3 manque) et la chambre 13x18"),
        SAKATA(false, "Bloc tombe d'en bas, grave SAKATA"),
        FIQUET(false, "Pr. Fiquet mort assis contre une stalagmite, son releve"),
        COLPORTEUR(false, "Balle du colporteur Isidore Grain pres de la mare, son carnet"),
        LEANDRE(false, "Leandre adosse a une stalagmite qui ne bouge plus"),
        AGATHE(false, "Agathe Vimont au fond d'une crevasse"),
        BRISSAC(false, "Quatre bouts de corde de la cordee Brissac noues ensemble"),
        PICOT(false, "Pince a composter de Raymond Picot"),
        POMEYROL(false, "Edgar Pomeyrol : sa collection (une feuille morte poinconnee) et son carnet");

        /** Ancrage demandé : contre un tronc ou au sol. */
        public final boolean tronc;
        /** Le récit en une ligne. */
        public final String texte;

        Scene(boolean tronc, String texte) {
            this.tronc = tronc;
            this.texte = texte;
        }

        boolean berge() {
            return this == METRONOME || this == PLAQUES_NADAR || this == COLPORTEUR;
        }

        boolean stalagmite() {
            return this == FIQUET || this == LEANDRE;
        }
    }

    /** Une scène tirée pour ce monde : le chunk où elle se pose et le point visé. */
    public record Ancre(Scene scene, ChunkPos troncon, int x, int z) {}

    // -------------------------------------------------------------- le tirage
    /** Le tirage est déterministe à la graine près et demandé à chaque chunk → mémoïsé.
     *  La graine sert de clé. */
    private static long grainePrec = Long.MIN_VALUE;
    private static List<Ancre> ancresPrec = List.of();

    public static final int BOTTE_CHANCE = 120;
    /**
     * Matches the forty-one cones named in the CLOVIS text.
     */
    public static final int CONES_CLOVIS = 41;

    /** Les ancres des scènes de cette graine, réparties en cercle autour de l'origine. */
    public static synchronized List<Ancre> ancres(TerrainStrate1 t, long graine) {
        // Same seed returns the cached list. An empty result is never treated as cached, so a seed
        // that anchors no scene recomputes the whole draw on each chunk.
        if (graine == grainePrec && !ancresPrec.isEmpty()) return ancresPrec;
        // The draws from r run in a fixed order: a0 first, then per scene an angle jitter and a
        // radius, in enum order. Adding, removing or reordering scenes, or adding a draw, moves
        // every anchor of every existing seed.
        var r = new Random(graine ^ 0x5E70CA1L);
        List<Ancre> l = new ArrayList<>();
        List<Long> pris = new ArrayList<>();
        double a0 = r.nextDouble() * Math.PI * 2;
        Scene[] sc = Scene.values();
        for (int k = 0; k < sc.length; k++) {
            // With 20 scenes the slots are 2π/20 ≈ 0.314 rad apart, and the jitter is ±0.2 rad.
            // Neighbouring scenes can therefore come within about 0.11 rad of each other, but they
            // never swap order.
            double a = a0 + k * Math.PI * 2 / sc.length + (r.nextDouble() - 0.5) * 0.4;
            double rr = RAYON_MIN + r.nextDouble() * (RAYON_MAX - RAYON_MIN);
            int x = (int) Math.round(Math.cos(a) * rr), z = (int) Math.round(Math.sin(a) * rr);
            // Only trunk scenes record their chunk in pris. Two trunk scenes never share a chunk,
            // but a ground scene may land in the same chunk as any other scene.
            Ancre an = sc[k].tronc ? ancreTronc(t, sc[k], x, z, pris) : ancreSol(t, sc[k], x, z);
            if (an != null) l.add(an);
        }
        grainePrec = graine;
        ancresPrec = List.copyOf(l);
        return ancresPrec;
    }

    /** Le sapin le plus proche du point visé, assez long et dont le chunk n'est pas déjà pris. */
    private static Ancre ancreTronc(TerrainStrate1 t, Scene s, int x, int z, List<Long> pris) {
        int step = 52;
        int i0 = Math.floorDiv(x, step), j0 = Math.floorDiv(z, step);
        // The search covers 11×11 cells of 52 blocks around the cell holding the target. floorDiv
        // keeps negative coordinates in the right cell, so x=-1 gives i0=-1.
        SapinsRenverses.Sapin best = null;
        double dBest = Double.MAX_VALUE;
        for (int i = i0 - 5; i <= i0 + 5; i++)
            for (int j = j0 - 5; j <= j0 + 5; j++) {
                SapinsRenverses.Sapin p = SapinsRenverses.sapin(t, i, j);
                if (p == null || p.longueur < 80) continue;
                if (pris.contains(ChunkPos.asLong(p.x >> 4, p.z >> 4))) continue;
                // Le tronc doit se tenir loin des bords de son chunk.
                int lx = p.x & 15, lz = p.z & 15;
                // A local coordinate of 5..10 keeps the trunk at least 5 blocks from every chunk
                // border. Its feet are then written by this chunk, which is the only one that
                // generates the scene.
                if (lx < 5 || lx > 10 || lz < 5 || lz > 10) continue;
                // The cast to double before squaring keeps distances of a few hundred blocks from
                // overflowing int.
                double d = (double) (p.x - x) * (p.x - x) + (double) (p.z - z) * (p.z - z);
                if (d < dBest) { dBest = d; best = p; }
            }
        // With no tall enough free trunk in reach, the scene is dropped for this seed.
        if (best == null) return null;
        pris.add(ChunkPos.asLong(best.x >> 4, best.z >> 4));
        return new Ancre(s, new ChunkPos(best.x >> 4, best.z >> 4), best.x, best.z);
    }

    /** Le chunk convenable le plus proche du point visé, en spirale — pour les objets au sol. */
    private static Ancre ancreSol(TerrainStrate1 t, Scene s, int x, int z) {
        // Hors fosse, sans eau ni pic au centre, et de la place au-dessus.
        for (int rayon = 0; rayon <= (s.berge() || s.stalagmite() ? 30 : 12); rayon++)
            for (int dx = -rayon; dx <= rayon; dx++)
                for (int dz = -rayon; dz <= rayon; dz++) {
                    // Only the ring at Chebyshev distance rayon is tested. Ring 0 is the target's
                    // own chunk, so the nearest ring wins, and within a ring the dx-then-dz scan
                    // order breaks ties.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != rayon) continue;
                    int cx = (x >> 4) + dx, cz = (z >> 4) + dz;
                    // The tested point is the chunk's centre column (local 8,8), and that is the
                    // point later passed to solProche.
                    int px = (cx << 4) + 8, pz = (cz << 4) + 8;
                    TerrainStrate1.Colonne k = t.colonne(px, pz);
                    // !(k.rn < 0.85) also rejects NaN. The ceiling must stand more than 60 blocks
                    // above the floor.
                    if (k.fosse || !(k.rn < 0.85) || k.eau != 0 || k.pic != 0 || (k.plafond - k.sol) <= 60) continue;
                    // Anatole : seulement en zone hostile.
                    if (s == Scene.ANATOLE && !k.hostile) continue;
                    // berge() : près d'une mare ; stalagmite() : près d'un pic
                    if (s.berge() && !pres(t, px, pz, true)) continue;
                    if (s.stalagmite() && !pres(t, px, pz, false)) continue;
                    return new Ancre(s, new ChunkPos(cx, cz), px, pz);
                }
        return null;
    }

    /** Présence de l'eau (ou d'un pic) entre 3 et 6 blocs — chebyshev. */
    private static boolean pres(TerrainStrate1 t, int x, int z, boolean eau) {
        for (int dx = -6; dx <= 6; dx++)
            for (int dz = -6; dz <= 6; dz++) {
                int d = Math.max(Math.abs(dx), Math.abs(dz));
                // Columns closer than 3 blocks do not count, so only a ring 3..6 blocks out is
                // checked: 13×13 − 5×5 = 144 columns.
                if (d < 3) continue;
                TerrainStrate1.Colonne k = t.colonne(x + dx, z + dz);
                if (eau ? k.eau > 0 : k.pic > 0) return true;
            }
        return false;
    }

    /** Graine des scènes, tirée de l'état aléatoire du monde. */
    public static long graine(RandomState etat) {
        return etat.getOrCreateRandomFactory(HoleMod.id("details_s1")).at(0, 0, 0).nextLong();
    }

    /** Ajoute au chunk les scènes ancrées chez lui, parfois de la laine sous un tronc
     *  couché et une botte au sol. */
    public static void genererDansChunk(ChunkAccess c, RandomState etat) {
        TerrainStrate1 t = TerrainStrate1.actuel();
        // Outside the expected world nothing is placed, and no error is raised.
        if (t == null || Details.OBJET_POSE == null) return;   // pas le monde voulu
        ChunkPos cp = c.getPos();
        // One source per chunk, shared by poser and laine. The scenes draw first, so any change in
        // what a scene draws changes where wool lands in that chunk.
        RandomSource a = etat.getOrCreateRandomFactory(HoleMod.id("details_s1_troncon"))
                .at(cp.x, 1, cp.z);
        for (Ancre an : ancres(t, graine(etat)))
            if (an.troncon().equals(cp)) poser(c, t, an, a);
        // One chunk in 40 on average.
        if (a.nextInt(LAINE_CHANCE) == 0) laine(c, a);
        // Une botte posée au sol, en zone hostile, avec son propre tirage.
        RandomSource b = etat.getOrCreateRandomFactory(HoleMod.id("details_s1_botte"))
                .at(cp.x, 2, cp.z);
        // One chunk in 120 on average, then further filtered by the column tests in botte.
        if ((b.nextInt(BOTTE_CHANCE)) == 0) botte(c, t, b);
    }

    static void botte(ChunkAccess c, TerrainStrate1 t, RandomSource a) {
        // Local 4..11 on both axes.
        int x = c.getPos().getMinBlockX() + 4 + a.nextInt(8), z = c.getPos().getMinBlockZ() + 4 + a.nextInt(8);
        // Jamais dans la fosse ni dans l'eau, seulement en zone hostile.
        TerrainStrate1.Colonne k = t.colonne(x, z);
        if (k.fosse || !k.hostile || k.eau > 0) return;
        BlockPos p = solProche(c, t, x, z);
        if (p == null) return;
        c.setBlockState(p, BlocObjetPose.etat(BlocObjetPose.BOTTE_DEPAREILLEE, Direction.Plane.HORIZONTAL.getRandomDirection(a)), false);
    }

    // -------------------------------------------------------------- les scènes
    static void poser(ChunkAccess c, TerrainStrate1 t, Ancre an, RandomSource a) {
        switch (an.scene()) {
            case CONTOURNER -> { // gravé sur le plus bas bord du tronc
                List<BlockPos[]> l = bordsDuTronc(c, an);
                // Index 0 is the lowest foot, because bordsDuTronc scans upward.
                if (!l.isEmpty()) { BlockPos[] b = l.get(0);
                    graver(c, b[1].above(), b[2], "contourner"); }
            }
            case REPOSOIR -> {
                List<BlockPos[]> l = bordsDuTronc(c, an);
                // Du haut vers le bas du tronc : première passe avec deux places pour les
                // journaux, seconde passe en acceptant moins.
                for (int passe = 0; passe < 2; passe++) {
                boolean fait = false;
                // Index size-1 is the highest foot, so the shrine prefers the top of the trunk.
                for (int i = l.size() - 1; i >= 0; i--) {
                    BlockPos[] b = l.get(i);
                    Direction d = dir(b[2]);
                    // trois blocs de tronc au-dessus pour les trois gravures
                    if (!(estTronc(c, b[1].above()) && estTronc(c, b[1].above(2)) && estTronc(c, b[1].above(3))))
                        continue;
                    List<BlockPos> v = voisins(c, b[0], 3, true, 2);
                    // Radii 3, 5, 7 and 9 are tried until two spots are found.
                    for (int r = 5; v.size() < 2 && r <= 9; r += 2) v = voisins(c, b[0], r, true, 2);
                    // Pass 0 requires both journal spots. Pass 1 places the cross and the carvings
                    // with one spot or none, and drops the missing journals.
                    if (passe == 0 && v.size() < 2) continue;
                    graver(c, b[1].above(3), b[2], "bastide");
                    graver(c, b[1].above(2), b[2], "fourcade");
                    graver(c, b[1].above(), b[2], "lelong");
                    c.setBlockState(b[0], Details.CROIX.get().defaultBlockState()
                            .setValue(BlocDecor.FACING, d), false);
                    if (v.size() > 0) journal(c, v.get(0), "Pèlerins de Lourmel, Gervais", d);
                    if (v.size() > 1) journal(c, v.get(1), "Les Gueules noires, Brugère", d);
                    fait = true;
                    break;
                }
                // Leaves the pass loop once a foot has been used, so the shrine is placed at most
                // once.
                if (fait) break; }
            }
            case HONORE -> {
                List<BlockPos[]> l = bordsDuTronc(c, an);
                if (l.isEmpty()) break;
                // Au milieu de la hauteur du tronc.
                BlockPos[] b = l.get(l.size() / 2);
                Direction d = dir(b[2]);
                c.setBlockState(b[0], BlocObjetPose.etat(BlocObjetPose.PLAQUE_NADAR, d), false);
                // The journal faces back toward the trunk and the plate.
                BlockPos j = b[0].relative(d, 2);      // le journal deux blocs devant
                if (place(c, j, true))
                    journal(c, j, "Le parrain", d.getOpposite());
                else { // sinon, une place libre proche, puis le pied d'un autre bord du tronc
                    List<BlockPos> vs = new ArrayList<>(voisins(c, b[0], 3, true, 1));
                    if (vs.isEmpty()) vs.addAll(voisins(c, b[0], 6, true, 1));
                    // The loop stops as soon as one spot exists. The identity test o != b is
                    // enough because the arrays come from the same list.
                    for (int k = 0; vs.isEmpty() && k < l.size(); k++) {
                        BlockPos[] o = l.get(k);        // dernier recours : un autre pied le long du tronc
                        if (o != b && place(c, o[0], true)) vs.add(o[0]);
                    }
                    // Every source adds at most one spot, so at most one journal is placed.
                    for (BlockPos p : vs) journal(c, p, "Le parrain", d.getOpposite());
                }
            }
            case CHAPEAU_ACHILLE -> {
                List<BlockPos[]> l = bordsDuTronc(c, an);
                if (l.isEmpty()) break;
                BlockPos[] b = l.get(Math.max(0, l.size() / 3));
                // le plus éloigné des quatre premiers voisins libres, sinon au pied même
                List<BlockPos> v = voisins(c, b[0], 4, true, 4);
                // The last of up to four spots comes from the outermost ring reached, so it is the
                // farthest one found.
                BlockPos p = v.isEmpty() ? b[0] : v.get(v.size() - 1);
                c.setBlockState(p, BlocObjetPose.etat(BlocObjetPose.CHAPEAU_ACHILLE, Direction.Plane.HORIZONTAL.getRandomDirection(a)), false);
            }
            default -> sol(c, t, an, a);
        }
    }

    static void sol(ChunkAccess c, TerrainStrate1 t, Ancre an, RandomSource a) {
        // Without a suitable floor near the anchor, the whole ground scene is skipped.
        BlockPos centre = solProche(c, t, an.x(), an.z());
        if (centre == null) return;
        Direction d = Direction.Plane.HORIZONTAL.getRandomDirection(a); // orientation des blocs posés
        // Up to 5 spots within 3 rings, with no leaves underneath. Scenes that use them take them
        // in ring order.
        List<BlockPos> v = voisins(c, centre, 3, false, 5);             // les places libres autour
        switch (an.scene()) {
            case DEPOT_LENOIR -> {
                journal(c, centre, "Compagnie Lenoir, Gilles", d);
                // Objects are paired with the spots by index, so with fewer spots the last objects
                // are dropped.
                int[] objets = {BlocObjetPose.SAC_CORDES, BlocObjetPose.SAC_VIVRES, BlocObjetPose.BOITE_PROSPER, BlocObjetPose.GOURDE_MATHILDE};
                for (int i = 0; i < objets.length && i < v.size(); i++)
                    c.setBlockState(v.get(i), BlocObjetPose.etat(objets[i], d), false);
            }
            case HECTOR -> {
                c.setBlockState(centre, Details.SQUELETTE.get().defaultBlockState()
                        .setValue(BlocDecor.FACING, d), false);
                if (!v.isEmpty()) journal(c, v.get(0), "Le parapluie", d);
            }
            case CLARISSE -> {
                journal(c, centre, "Les fiançailles", d);
                if (!v.isEmpty()) c.setBlockState(v.get(0), BlocObjetPose.etat(BlocObjetPose.ALLIANCE_CLARISSE, d), false);
            }
            case ANATOLE -> {
                journal(c, centre, "L'horloger", d);
                if (!v.isEmpty()) c.setBlockState(v.get(0), BlocObjetPose.etat(BlocObjetPose.MONTRE_BREGUET, d), false);
            }
            case METRONOME -> {
                journal(c, centre, "Leçon de piano", d);
                if (!v.isEmpty()) c.setBlockState(v.get(0), BlocObjetPose.etat(BlocObjetPose.METRONOME, d), false);
            }
            case SOUCHE -> {
                c.setBlockState(centre, Details.SOUCHE.get().defaultBlockState()
                        .setValue(BlocDecor.FACING, d), false);
                if (!v.isEmpty()) journal(c, v.get(0), "L'allumeur", d);
                if (v.size() > 1) c.setBlockState(v.get(1), BlocObjetPose.etat(BlocObjetPose.PERCHE_ALLUMEUR, d), false);
            }
            case CLOVIS -> cabane(c, centre, d);
            case PLAQUES_NADAR -> plaques(c, centre, d);
            case SAKATA ->
                c.setBlockState(centre, Details.PIERRE_SAKATA.get().defaultBlockState()
                        .setValue(BlocEcorceGravee.FACING, d), false);
            case FIQUET -> {
                c.setBlockState(centre, Details.SQUELETTE.get().defaultBlockState()
                        .setValue(BlocDecor.FACING, d), false);
                if (!v.isEmpty()) journal(c, v.get(0), "Relevé géologique (incomplet)", d);
                if (v.size() > 1) c.setBlockState(v.get(1), BlocObjetPose.etat(BlocObjetPose.CONE_FIQUET, d), false);
            }
            case COLPORTEUR -> {
                c.setBlockState(centre, BlocObjetPose.etat(BlocObjetPose.BALLE_COLPORTEUR, d), false);
                if (!v.isEmpty()) journal(c, v.get(0), "Le colporteur", d);
            }
            case LEANDRE -> {
                c.setBlockState(centre, Details.SQUELETTE.get().defaultBlockState()
                        .setValue(BlocDecor.FACING, d), false);
                if (!v.isEmpty()) journal(c, v.get(0), "Les derniers mots de Léandre", d);
            }
            case AGATHE -> crevasse(c, centre, d);
            case BRISSAC -> {
                c.setBlockState(centre, BlocObjetPose.etat(BlocObjetPose.CORDES_BRISSAC, d), false);
                if (!v.isEmpty()) journal(c, v.get(0), "Journal de la cordée Brissac", d);
            }
            case PICOT -> {
                c.setBlockState(centre, BlocObjetPose.etat(BlocObjetPose.PINCE_PICOT, d), false);
                if (!v.isEmpty()) journal(c, v.get(0), "Le contrôleur", d);
            }
            case POMEYROL -> {
                journal(c, centre, "Le chasseur de papillons", d);
                if (!v.isEmpty()) c.setBlockState(v.get(0), BlocObjetPose.etat(BlocObjetPose.COLLECTION_POMEYROL, d), false);
            }
        }
    }

    // ------------------------------------------------------------------- CLOVIS
    /** Une cabane 3×3×4 en bûches, vidée au centre avec une porte face à {@code d}, et un
     *  tonneau contenant les quarante et un cônes. */
    static void cabane(ChunkAccess c, BlockPos centre, Direction d) {
        BlockState buche = Strate1.BUCHE.get().defaultBlockState(); // axe Y : poutres droites
        for (int dy = 0; dy < 4; dy++)
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos p = centre.offset(dx, dy, dz);
                    if (!dans(c, p)) continue;
                    // The door is the two lower blocks of the wall on side d. At dy==3 the roof
                    // test wins, so the door stays two blocks tall.
                    boolean bord = dx != 0 || dz != 0, porte = dy < 2 && dx == d.getStepX() && dz == d.getStepZ();
                    if (dy == 3 || bord && !porte) c.setBlockState(p, buche, false); ///< toit et parois
                    else c.setBlockState(p, Blocks.AIR.defaultBlockState(), false);  ///< l'intérieur vidé
                }
        // The barrel goes in after the inside has been emptied, so it replaces the cleared centre.
        c.setBlockState(centre, Blocks.BARREL.defaultBlockState(), false);
        // The block entity is built by hand and attached to the chunk, and slot 0 holds the
        // CONES_CLOVIS cones.
        BarrelBlockEntity t = new BarrelBlockEntity(centre, Blocks.BARREL.defaultBlockState());
        t.setItem(0, new ItemStack(Strate1.CONE.get().asItem(), CONES_CLOVIS));
        c.setBlockEntity(t);
    }

    // -------------------------------------------------------------- NADAR
    /** Onze plaques en rang, la chambre au bout et le journal tout près. Le rang cherche
     *  le placement le plus long, sinon une terrasse aménagée. */
    static void plaques(ChunkAccess c, BlockPos centre, Direction d) {
        List<BlockPos> meilleur = List.of();
        // rangs parallèles sur les deux axes, décalés de -15 à 15 blocs
        for (Direction le : new Direction[]{ d.getClockWise(), d }) {
            Direction tr = le.getClockWise();
            for (int dec = -15; dec <= 15; dec++) {
                BlockPos o = centre.relative(tr, dec);
                List<BlockPos> l = new ArrayList<>();
                int y = o.getY(), saut = 0;
                // 13 spots are enough: 11 plates, the camera, and one spare that is removed as the
                // gap left by plate no. 3.
                for (int i = -15; i <= 15 && l.size() < 13; i++) {
                    BlockPos q0 = o.relative(le, i);
                    BlockPos ok = null;
                    // Each spot is looked for within ±2 of the previous spot's height, so a row
                    // can climb or drop gradually along a bank.
                    for (int dy : new int[]{ 0, 1, -1, 2, -2 }) { ///< berge plus ou moins haute
                        BlockPos q = new BlockPos(q0.getX(), y + dy, q0.getZ());
                        if (place(c, q, false)) { ok = q; break; }
                    }
                    if (ok != null) { l.add(ok); y = ok.getY(); saut = 0; }
                    else if (!l.isEmpty() && ++saut > 2) { // plus de deux trous : le rang s'arrête
                        if (l.size() > meilleur.size()) meilleur = l;
                        l = new ArrayList<>(); saut = 0;
                    }
                }
                if (l.size() > meilleur.size()) meilleur = l;
            }
        }
        // Faute de rang assez long, on aménage une terrasse.
        if (meilleur.size() < 12) {
            meilleur = terrasse(c, centre, d);
            if (meilleur.size() < 12) {
                HoleMod.LOGGER.debug("plaques Nadar : rang de {} seulement en {}", meilleur.size(), centre);
                return;
            }
        }
        List<BlockPos> r = new ArrayList<>(meilleur);
        // Index 2 is removed only when 13 spots exist. With exactly 12 the row has no gap.
        if (r.size() >= 13) r.remove(2); ///< la place de la n°3, qui manque
        for (int i = 0; i < 11; i++) ///< les onze plaques
            c.setBlockState(r.get(i), BlocObjetPose.etat(BlocObjetPose.PLAQUE_RANG, d), false);
        BlockPos ch = r.get(11); ///< la chambre 13×18
        c.setBlockState(ch, BlocObjetPose.etat(BlocObjetPose.CHAMBRE_NADAR, d), false);
        List<BlockPos> js = new ArrayList<>( ///< places candidates pour le journal, près de la chambre d'abord
            List.of(ch.relative(d), ch.relative(d.getOpposite()), ch.relative(d.getClockWise())));
        // The spare 13th spot is tried before the spots around the plates.
        if (r.size() > 12) js.add(r.get(12));
        for (BlockPos q : r) // puis autour de chaque plaque
            for (Direction e : Direction.Plane.HORIZONTAL)
                for (int dy = -1; dy <= 1; dy++) js.add(q.relative(e).above(dy));
        for (BlockPos j : js)
            if (place(c, j, false)) { journal(c, j, "Le photographe", d); break; }
    }

    /** Une terrasse de 14 blocs alignés dans le chunk : sol recopié dessous, deux blocs
     *  d'air dessus. Refus si la rangée sort du chunk ou passe sur un fluide. */
    static List<BlockPos> terrasse(ChunkAccess c, BlockPos centre, Direction d) {
        List<BlockPos> l = new ArrayList<>();
        BlockState sol = c.getBlockState(centre.below());
        for (Direction le : new Direction[]{ d.getClockWise(), d }) {
            // a is the centre's local coordinate along the row. s0 moves the start so that the 14
            // blocks fit in the chunk.
            int a = le.getAxis() == Direction.Axis.X ? (centre.getX() & 15) : (centre.getZ() & 15);
            // Positive direction: the start falls at local 0..2. For a=8, s0=2-8=-6, so the row
            // runs over local 2..15. For a=1, s0=-1, over local 0..13.
            int s0 = le.getAxisDirection() == Direction.AxisDirection.POSITIVE
                    ? Math.min(Math.max(a - 2, 0), 2) - a
                    : a - Math.max(Math.min(a + 2, 15), 13);
            BlockPos o = centre.relative(le, s0);
            List<BlockPos> r = new ArrayList<>();
            for (int i = 0; i < 14; i++) {
                BlockPos q = o.relative(le, i);
                // A fluid under any block stops the row short, and a row shorter than 14 is
                // rejected.
                if (!dans(c, q) || !c.getBlockState(q.below()).getFluidState().isEmpty()) break;
                r.add(q);
            }
            if (r.size() == 14) {
                for (BlockPos q : r) {
                    // Every floor block copies the block found under the centre.
                    c.setBlockState(q.below(), sol, false); ///< le sol…
                    c.setBlockState(q, Blocks.AIR.defaultBlockState(), false); ///< …l'air pour la plaque
                    c.setBlockState(q.above(), Blocks.AIR.defaultBlockState(), false);
                }
                l = r;
                break;
            }
        }
        return l;
    }

    // ----------------------------------------------------------------- AGATHE
    /** Une crevasse de 4 blocs de profondeur et 5 de long, un bloc de large, le squelette
     *  au fond et le journal à côté. */
    static void crevasse(ChunkAccess c, BlockPos centre, Direction d) {
        BlockPos fond = centre.below(4);
        if (!dans(c, centre) || !c.getBlockState(centre.below(5)).isCollisionShapeFullBlock(c, centre.below(5))
                || !c.getBlockState(centre.below(5)).getFluidState().isEmpty()) return;
        for (int i = -2; i <= 2; i++) {
            BlockPos q = centre.relative(d, i);
            // The block under the bottom, five below the surface, must be full and dry. It is then
            // copied as the wall material.
            if (!dans(c, q) || !c.getBlockState(q.below(5)).isCollisionShapeFullBlock(c, q.below(5))
                    || !c.getBlockState(q.below(5)).getFluidState().isEmpty()) {
                // At the centre this check gates the whole crevasse, because the skeleton goes
                // there.
                if (i == 0) return; ///< pas de fond ferme et sec au centre : pas de crevasse
                continue;           ///< ailleurs, on saute seulement ce bloc
            }
            BlockState roche = c.getBlockState(q.below(5));
            for (int dy = 1; dy <= 4; dy++) {
                c.setBlockState(q.below(dy), Blocks.AIR.defaultBlockState(), false);
                // les flancs non solides sont murés avec la roche du fond
                for (Direction cote : new Direction[]{ d.getClockWise(), d.getCounterClockWise() }) {
                    BlockPos m = q.below(dy).relative(cote);
                    // Only non-solid sides inside the chunk are walled, so a side cannot open onto
                    // air or liquid.
                    if (dans(c, m) && !c.getBlockState(m).isSolid())
                        c.setBlockState(m, roche, false);
                }
            }
        }
        c.setBlockState(fond, Details.SQUELETTE.get().defaultBlockState()
                .setValue(BlocDecor.FACING, d), false);
        BlockPos j = fond.relative(d);
        // The journal is placed only if that block was dug, which means column i=1 passed the
        // checks.
        if (c.getBlockState(j).isAir()) journal(c, j, "Sœurs Vimont, Agathe", d);
    }

    static void graver(ChunkAccess c, BlockPos tronc, BlockPos versTronc, String mot) {
        int i = Details.MOTS_ECORCE.indexOf(mot);
        c.setBlockState(tronc, Details.ECORCES.get(i).get().defaultBlockState()
                .setValue(BlocEcorceGravee.FACING, dir(versTronc)), false);
    }

    /** Les places au pied du tronc, du bas vers le haut : {@code [place libre, bloc du
     *  tronc, vecteur vers le tronc]}. N'accepte que les places que {@link #place} tiendrait. */
    static List<BlockPos[]> bordsDuTronc(ChunkAccess c, Ancre an) {
        List<BlockPos[]> l = new ArrayList<>();
        // The top bound is fixed at 258, while the bottom follows the chunk's build height.
        int bas = c.getMinBuildHeight() + 2, haut = 258;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int y = bas; y <= haut; y++) {
            BlockPos[] trouve = null;
            // le bois est cherché dans un carré de 15×15 autour de l'ancre
            for (int dx = -7; dx <= 7 && trouve == null; dx++)
                for (int dz = -7; dz <= 7 && trouve == null; dz++) {
                    m.set(an.x() + dx, y, an.z() + dz);
                    // Two stacked vertical logs are required, so a single log is never taken for a
                    // trunk.
                    if (!dans(c, m) || !estTronc(c, m) || !estTronc(c, m.above())) continue;
                    for (Direction d : Direction.Plane.HORIZONTAL) {
                        BlockPos pied = m.relative(d);
                        if (!place(c, pied, true)) continue;
                        trouve = new BlockPos[]{ pied.immutable(), m.immutable(),
                                new BlockPos(d.getOpposite().getNormal()) };
                        break;
                    }
                }
            // With the loop's own ++, the next search starts 4 blocks higher, so feet are at least
            // 4 blocks apart.
            if (trouve != null) { l.add(trouve); y += 3; }  ///< au moins quatre blocs entre deux places
        }
        return l;
    }

    static boolean estTronc(ChunkAccess c, BlockPos p) {
        BlockState e = c.getBlockState(p);
        return e.is(Strate1.BUCHE.get()) && e.getValue(RotatedPillarBlock.AXIS) == Direction.Axis.Y;
    }

    /** Libre, au sec, et posable : air dedans ET dessus, bloc plein dessous. */
    static boolean place(ChunkAccess c, BlockPos p, boolean feuillage) {
        if (!dans(c, p)) return false;
        BlockState b = c.getBlockState(p.below());
        // The spot and the block above it must both be air. Leaves count as floor only when
        // feuillage is true.
        return c.getBlockState(p).isAir() && c.getBlockState(p.above()).isAir()
                && b.getFluidState().isEmpty() && (feuillage || !b.is(BlockTags.LEAVES))
                && b.isCollisionShapeFullBlock(c, p.below());
    }

    static boolean dans(ChunkAccess c, BlockPos p) {
        // >> 4 floors negative coordinates, so -1 belongs to chunk -1.
        return (p.getX() >> 4) == c.getPos().x && (p.getZ() >> 4) == c.getPos().z;
    }

    /**
     * For a unit vector toward the trunk this returns the direction away from it. Only horizontal
     * unit vectors are passed.
     */
    static Direction dir(BlockPos v) {
        return Direction.fromDelta(v.getX(), 0, v.getZ()).getOpposite();
    }

    /** Jusqu'à {@code n} blocs posables autour de {@code p}, anneau par anneau (d=1..rayon). */
    static List<BlockPos> voisins(ChunkAccess c, BlockPos p, int rayon, boolean feuillage, int n) {
        List<BlockPos> l = new ArrayList<>();
        for (int d = 1; d <= rayon && l.size() < n; d++)
            for (int dx = -d; dx <= d && l.size() < n; dx++)
                for (int dz = -d; dz <= d && l.size() < n; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != d) continue;
                    for (int dy : new int[]{ 0, 1, -1 }) { ///< terrain qui monte ou qui descend
                        BlockPos q = p.offset(dx, dy, dz);
                        // Only the first height that fits is kept per column, and the contains
                        // check avoids duplicates.
                        if (place(c, q, feuillage) && !l.contains(q)) {
                            l.add(q);
                            break;
                        }
                    }
                }
        return l;
    }

    /** La première place libre près du point visé, près du sol du terrain, avec au moins
     *  trois places libres autour. */
    static BlockPos solProche(ChunkAccess c, TerrainStrate1 t, int x, int z) {
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int r = 0; r <= 7; r++)
            for (int dx = -r; dx <= r; dx++)
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    int px = x + dx, pz = z + dz;
                    TerrainStrate1.Colonne k = t.colonne(px, pz);
                    // Heights from 4 below to 14 above the column's ground level are tried, lowest
                    // first.
                    for (int y = k.sol - 4; y <= k.sol + 14; y++) {
                        m.set(px, y, pz);
                        // The spot needs 3 more free spots within 2 rings, so its surroundings can
                        // hold a scene.
                        if (place(c, m, false) && voisins(c, m, 2, false, 3).size() >= 3)
                            return m.immutable();
                    }
                }
        return null;
    }

    /** Pose le journal de ce titre, s'il existe parmi les histoires de la S1. */
    static void journal(ChunkAccess c, BlockPos p, String titre, Direction d) {
        int h = index(titre);
        // If a title is missing from the stories, nothing is placed and no error is raised.
        if (h >= 0) c.setBlockState(p, JournauxAventuriers.etat(h, d), false);
    }

    /** L'index d'un titre parmi les histoires de la S1, ou -1. */
    public static int index(String titre) {
        List<HistoiresJournaux.Histoire> l = HistoiresJournaux.de(1);
        for (int i = 0; i < l.size(); i++)
            if (l.get(i).titre().equals(titre)) return i;
        return -1;
    }

    /** Une à trois touffes de laine accrochées sous des bûches couchées du chunk. */
    static void laine(ChunkAccess c, RandomSource a) {
        int x0 = c.getPos().getMinBlockX(), z0 = c.getPos().getMinBlockZ();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // Up to 64 column attempts to place 1..3 tufts. Fewer tufts are placed if no horizontal
        // log with air beneath is found.
        for (int n = 1 + a.nextInt(3), essai = 0; essai < 64 && n > 0; essai++) {
            int x = x0 + a.nextInt(16), z = z0 + a.nextInt(16);
            // The scan starts at a height of 30..229 and goes down, stopping above 20.
            for (int y = 30 + a.nextInt(200); y > 20; y--) { // descend jusqu'à une bûche couchée
                BlockState e = c.getBlockState(m.set(x, y, z));
                if (!e.is(Strate1.BUCHE.get()) || e.getValue(RotatedPillarBlock.AXIS) == Direction.Axis.Y) continue;
                if (!c.getBlockState(m.below()).isAir()) continue; // le dessous est pris : on continue
                c.setBlockState(m.below().immutable(), Details.TOUFFE_LAINE.get()
                        .defaultBlockState().setValue(BlocDecor.FACING, Direction.Plane.HORIZONTAL.getRandomDirection(a)), false);
                n--;
                break;
            }
        }
    }
}
