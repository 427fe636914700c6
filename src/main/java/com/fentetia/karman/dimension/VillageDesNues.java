/*
 * Places villages on the wide islands of a cloud plan and answers where the nearest one is. Site
 * selection derives every choice (whether an island gets a village, its rotation, colour and
 * profession seed) from a hash of the world seed and the cell's indices, so every chunk and every
 * query recomputes the same list without shared state. A Chantier then rebuilds one site's layout
 * in local coordinates and places only the blocks whose rotated world column falls inside the
 * current chunk. Ground heights come from the island cell, not the level, so a chunk can build its
 * share before its neighbours exist.
 */
package com.fentetia.karman.dimension;

import com.fentetia.astrede.AstreDe;
import com.fentetia.astrede.BancAstreDeBlock;
import com.fentetia.astrede.TableAstreDeBlock;
import com.fentetia.hole.teinture.Teintures;
import com.fentetia.karman.bois.BoisDeSaule;
import com.fentetia.karman.bois.BoisDesNues;
import com.fentetia.karman.coquillage.CoquillageBlock;
import com.fentetia.karman.coquillage.CoquillageLueurBlock;
import com.fentetia.karman.coquillage.Coquillages;
import com.fentetia.karman.habitant.HabitantDesNues;
import com.fentetia.karman.habitant.HabitantsDesNues;
import com.fentetia.karman.nuage.LegumeCelesteBlock;
import com.fentetia.karman.nuage.LegumesCelestes;
import com.fentetia.karman.nuage.NuageColoreBlock;
import com.fentetia.karman.nuage.NuageCompresse;
import com.fentetia.karman.nuage.NuageFermeBlock;
import com.fentetia.karman.nuage.NuageFluids;
import com.fentetia.karman.nuage.NuagesDeColorant;
import com.fentetia.karman.nuage.NuagesDeLAbysse;
import com.fentetia.karman.nuage.VerresDeNuage;
import com.fentetia.karman.plante.PlantesDesNuees;
import com.fentetia.karman.teinture.LitDeCoquillage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.AnvilBlock;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.GrindstoneBlock;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.LoomBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.StonecutterBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BellAttachType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.StairsShape;
import net.minecraft.world.level.chunk.ChunkAccess;

/**
 * Les villages des Nues : posés sur les îles assez larges du plan de
 * nuages, autour d'une place et de sa cloche.
 */
public final class VillageDesNues {
    /** Demi-largeur de l'emprise d'un village, en blocs. */
    private static final int DEMI = 78;

    /** Marge autour d'un site où le terrain est réservé au village. */
    private static final int MARGE = 84;

    /**
     * No instances; every entry point is static and recomputes sites from the plan it is given.
     */
    private VillageDesNues() {
    }

    /**
     * La place du village la plus proche de ces coordonnées, ou vide si
     * aucune île assez large ne se trouve dans la région.
     */
    public static Optional<BlockPos> plusProche(long graine, GeysersDuMonde geysers, double x, double z) {
        // Same search with a filter that accepts every site.
        return plusProche(graine, geysers, x, z, site -> true);
    }

    /** La place du village la plus proche qui passe le filtre. */
    public static Optional<BlockPos> plusProche(long graine, GeysersDuMonde geysers, double x, double z, Predicate<BlockPos> garde) {
        // The plan is built over a square of half-width 7296 blocks around the query point, so
        // only islands whose cells that plan contains can be found.
        int rayon = 7296;
        // Casting to int truncates toward zero, so for negative coordinates the square is shifted
        // by up to one block compared with flooring.
        ReseauDeNuages.Plan plan = ReseauDeNuages.plan(graine, geysers,
                (int) x - rayon, (int) z - rayon,
                (int) x + rayon, (int) z + rayon);
        // Stays null when the plan yields no site or the filter rejects them all, which turns into
        // an empty result below.
        Site meilleur = null;
        double meilleure = Double.MAX_VALUE;
        // Sites are compared by squared horizontal distance from the block centre (+0.5) to the
        // query point; the strict less-than keeps the first site found on a tie.
        for (Site site : sites(plan, graine)) {
            BlockPos place = new BlockPos(site.x, site.sol, site.z);
            if (!garde.test(place)) {
                continue;
            }
            // Example: site at x=10, query x=4.0 gives dx=6.5; with dz=0 the squared distance is
            // 42.25.
            double dx = site.x + 0.5 - x;
            double dz = site.z + 0.5 - z;
            double distance = dx * dx + dz * dz;
            if (distance < meilleure) {
                meilleure = distance;
                meilleur = site;
            }
        }
        // The returned position is the plaza column at the island's crest height, the same
        // position the filter was given.
        return meilleur == null
                ? Optional.empty()
                : Optional.of(new BlockPos(meilleur.x, meilleur.sol, meilleur.z));
    }

    /** Est-ce que ce bloc tombe près d'un site de village ? */
    public static boolean reserve(ReseauDeNuages.Plan plan, int x, int z, long graine) {
        // A square (per-axis) test, not a circle: with a site at x=100, every x from 16 to 184 is
        // reserved on that axis, and 185 is not.
        for (Site site : sites(plan, graine)) {
            // MARGE (84) exceeds DEMI (78), so the reserved square covers the whole building
            // footprint plus a six-block band.
            if (Math.abs(x - site.x) <= MARGE && Math.abs(z - site.z) <= MARGE) {
                return true;
            }
        }
        return false;
    }

    /** Pose la part de chaque village qui touche ce chunk. */
    public static void poser(WorldGenLevel niveau, ChunkAccess chunk, ReseauDeNuages.Plan plan, ChunkPos ici) {
        // The world seed drives the same site list that plusProche and reserve see for this plan.
        long graine = niveau.getSeed();
        // Sites whose 157-block footprint square (site ± DEMI) misses this chunk's block range are
        // skipped; a village spanning several chunks is built again in each one, each time clipped
        // to that chunk.
        for (Site site : sites(plan, graine)) {
            // Seuls les sites dont l'emprise touche ce chunk.
            if (site.x + DEMI < ici.getMinBlockX() || site.x - DEMI > ici.getMaxBlockX()
                    || site.z + DEMI < ici.getMinBlockZ() || site.z - DEMI > ici.getMaxBlockZ()) {
                continue;
            }
            // A fresh Chantier per site and chunk, because it keeps mutable layout state (houses,
            // palette, current ground level).
            new Chantier(niveau, ici, site).bâtir();
        }
    }

    /** Les sites de village du plan, toujours les mêmes pour une graine. */
    private static List<Site> sites(ReseauDeNuages.Plan plan, long graine) {
        // The order follows plan.cellules(), which decides which site wins a distance tie in
        // plusProche.
        List<Site> sites = new ArrayList<>();
        for (CelluleDeNuage cellule : plan.cellules()) {
            // Only cells that are not absorbed, have an island radius of at least 55 and a
            // positive crest height can hold a village.
            if (cellule.absorbee || cellule.rayonIle() < 55.0 || cellule.creteIle() <= 0) {
                continue;
            }
            // One 64-bit draw per cell, keyed on its level and grid indices; different bit ranges
            // of it feed independent choices below.
            long tirage = melanger(graine, cellule.etage, cellule.i, cellule.j);
            int cx = Mth.floor(cellule.x);
            int cz = Mth.floor(cellule.z);
            // The plaza height is the cell's cloud surface plus the island crest.
            int sol = cellule.surface + cellule.creteIle();
            // Bit 0 decides: only cells with an even draw get a village, so about half of the
            // eligible islands.
            if ((tirage & 1) != 0) {
                continue; // pas un village sur cette île
            }
            // Bits 8–9 give the rotation (0 to 3); the value shifted right by 12 and cut to 32
            // bits seeds the professions, palette shuffle and house layout.
            sites.add(new Site(cx, cz, sol, cellule, couleur(tirage),
                    (int) (tirage >>> 8) & 3, (int) (tirage >>> 12)));
        }
        return sites;
    }

    /**
     * True when any listed site lies strictly closer than 160 blocks; 25600 is 160 squared,
     * compared against the squared distance.
     */
    private static boolean tropPres(List<Site> sites, int x, int z) {
        for (Site site : sites) {
            int dx = site.x - x;
            int dz = site.z - z;
            // The int products cannot overflow for sites within a few thousand blocks of each
            // other, which is the spread the plan covers.
            if (dx * dx + dz * dz < 25600) {
                return true;
            }
        }
        return false;
    }

    /**
     * The dye colour comes from bits 20 and up of the draw, reduced modulo the number of dye
     * colours.
     */
    private static DyeColor couleur(long tirage) {
        DyeColor[] couleurs = DyeColor.values();
        // floorMod keeps the index in range even though the shifted long is taken whole.
        return couleurs[Math.floorMod(tirage >>> 20, couleurs.length)];
    }

    /** Un tirage stable, dérivé de la graine et de trois entiers. */
    private static long melanger(long graine, int etage, int i, int j) {
        // Each multiplier is a long literal, so the int arguments are widened before multiplying
        // and their products cannot overflow as int.
        long h = graine
                + etage * 73428767L
                + i * 912931L
                + j * 374761393L;
        // Two xor-shift-multiply rounds with the SplitMix64 finaliser constants spread every input
        // bit over the whole result, so neighbouring cells get unrelated draws.
        h = (h ^ (h >>> 30)) * 0xbf58476d1ce4e5b9L;
        h = (h ^ (h >>> 27)) * 0x94d049bb133111ebL;
        return h ^ (h >>> 31);
    }

    // ---------------- le plan ----------------

    /** Un site de village, tiré de la graine : centre, sol, île, rotation et métiers. */
    private record Site(int x, int z, int sol, CelluleDeNuage cellule, DyeColor couleur, int tour, int metiers) {
    }

    // ---------------- la construction ----------------

    /**
     * Le chantier d'un village dans un chunk : les coordonnées sont
     * locales au site, tournées selon sa rotation, et seuls les blocs
     * qui tombent dans le chunk sont posés.
     */
    private static final class Chantier {
        /**
         * Level writes go through poserAbsolu, which clips them to the chunk bounds stored below.
         */
        private final WorldGenLevel niveau;
        private final int minX;
        private final int maxX;
        private final int minZ;
        private final int maxZ;
        /**
         * plancher and plafond are the inclusive build-height limits; writes outside them are
         * dropped.
         */
        private final int plancher;
        private final int plafond;
        private final Site site;
        /**
         * Each house is {x0, z0, width along local x, depth along local z, form 0–12, palette
         * index}, all in local unrotated coordinates around the plaza at (0,0).
         */
        private final List<int[]> maisons = new ArrayList<>();
        /**
         * Wall blocks available to houses; its size caps the house count, so a house's palette
         * index always falls within it.
         */
        private final List<BlockState> palette = new ArrayList<>();
        /**
         * Wall block of the house being built, set by maison before any builder runs and read by
         * the wall, gable and bed code.
         */
        private BlockState mur;
        /**
         * Absolute Y that poser adds its ly to; each builder resets it to the ground at its own
         * reference point before placing blocks.
         */
        private int solLocal;

        private final BlockState plancherBois;
        private final BlockState poteau;
        private final BlockState dalle;
        private final BlockState nuage;
        private final BlockState fond;
        private final BlockState air = Blocks.AIR.defaultBlockState();
        /**
         * Set only while taverne runs boite, so that boite seats a villager by the door instead of
         * adding a bed and a job block.
         */
        private boolean estTaverne;

        /**
         * The chunk's block range is captured here; later writes outside it are ignored rather
         * than spilling into neighbouring chunks.
         */
        private Chantier(WorldGenLevel niveau, ChunkPos ici, Site site) {
            this.niveau = niveau;
            this.minX = ici.getMinBlockX();
            this.maxX = ici.getMaxBlockX();
            this.minZ = ici.getMinBlockZ();
            this.maxZ = ici.getMaxBlockZ();
            // getMaxBuildHeight is exclusive, hence the minus one to make plafond inclusive.
            this.plancher = niveau.getMinBuildHeight();
            this.plafond = niveau.getMaxBuildHeight() - 1;
            this.site = site;
            this.plancherBois = BoisDesNues.PLANCHES.get().defaultBlockState();
            // The corner posts are the root log standing upright; tourner leaves the Y axis alone,
            // so rotation does not tip them.
            this.poteau = BoisDesNues.RACINE.get().defaultBlockState()
                    .setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y);
            this.dalle = BoisDesNues.DALLE.get().defaultBlockState();
            this.nuage = NuageFluids.CHEMIN.get().defaultBlockState();
            this.fond = NuageFluids.SOLIDE.get().defaultBlockState();
        }

        /**
         * The order matters: the palette must exist before the layout (it caps the house count),
         * and the layout before the streets (streets skip house footprints). Paths and the bell
         * come next, then houses are built over them, and fields last.
         */
        private void bâtir() {
            // The palette is shuffled with site-derived draws, so the same site gets the same wall
            // colours in every chunk.
            preparerPalette();
            preparerMaisons();
            // Any placement before a builder sets its own ground would be relative to the plaza
            // height.
            solLocal = surface(0, 0);
            // La place autour de la cloche.
            for (int lx = -2; lx <= 2; lx++) {
                // The 5×5 plaza around the bell; each tile takes its own column's height in
                // dalleDeNuage.
                for (int lz = -2; lz <= 2; lz++) {
                    dalleDeNuage(lx, lz);
                }
            }
            // The two crossing streets come before the house paths, which end on them or on the
            // plaza.
            rue();
            // mx and mz equal (x0 + x1) / 2, the centre maison uses to choose the door side, so
            // each path starts in front of that house's door.
            for (int[] coin : maisons) {
                // Integer division truncates toward zero: a house spanning x -7..-3 gives mx = -5,
                // and one spanning 2..6 gives mx = 4.
                int mx = (coin[0] + coin[0] + coin[2] - 1) / 2;
                int mz = (coin[1] + coin[1] + coin[3] - 1) / 2;
                Direction vers = versLaPlace(mx, mz);
                int[] seuil = seuil(coin[0], coin[1], coin[0] + coin[2] - 1, coin[1] + coin[3] - 1, vers);
                // Starting one step outside the threshold keeps the path from paving the doorway
                // itself; relier then walks toward (0,0).
                relier(seuil[0] + vers.getStepX(), seuil[1] + vers.getStepZ());
            }
            // dalleDeNuage left solLocal at the last tile it paved, so it is reset to the plaza
            // height before the bell.
            solLocal = surface(0, 0);
            // La cloche au centre de la place.
            poser(0, 1, 0, Blocks.BELL.defaultBlockState()
                    .setValue(BellBlock.ATTACHMENT, BellAttachType.FLOOR)
                    .setValue(BellBlock.FACING, Direction.NORTH));
            // The number of houses beyond the first two; the second field needs at least four of
            // them, so at least six houses in all.
            int autres = Math.max(0, maisons.size() - 2);
            for (int i = 0; i < maisons.size(); i++) {
                int[] coin = maisons.get(i);
                // Les deux premières maisons gardent leur métier ; les
                // autres en tirent un selon le site.
                int metier = i < 2 ? i : 2 + Math.floorMod(site.metiers + i * 5, 11);
                // Example: metiers = 7 and i = 2 give 2 + floorMod(17, 11) = 8, the loom in
                // metier(); values run from 2 to 12.
                maison(coin, metier);
                // Un champ près de la première maison, et un second près
                // de la quatrième quand le village est assez grand.
                if (i == 0 || (i == 3 && autres >= 4)) {
                    // A house at x0 = 0 or z0 = 0 counts as positive, so the field never sits on
                    // the zero axis of its own house.
                    int sensX = Integer.signum(coin[0] == 0 ? 1 : coin[0]);
                    int sensZ = Integer.signum(coin[1] == 0 ? 1 : coin[1]);
                    // The field is moved away from the plaza by the footprint plus two: house (5,
                    // -8, 7, 5) gives field origin (14, -15).
                    champ(coin[0] + sensX * (coin[2] + 2), coin[1] + sensZ * (coin[3] + 2));
                }
            }
        }

        /**
         * Dye-set abyss clouds come first, then one coloured cloud per dye colour, before
         * shuffling.
         */
        private void preparerPalette() {
            for (Teintures.Jeu jeu : Teintures.JEUX) {
                palette.add(NuagesDeLAbysse.de(jeu.teinture().get()).nuage().get().getBlock().defaultBlockState());
            }
            for (DyeColor couleur : DyeColor.values()) {
                palette.add(NuagesDeColorant.objet(couleur).get().getBlock().defaultBlockState());
            }
            // Un mélange propre au site.
            for (int i = palette.size() - 1; i > 0; i--) {
                // A Fisher–Yates shuffle: j is drawn in 0..i from the site's profession seed,
                // rotation and i, so it is the same on every rebuild of the site.
                int j = Math.floorMod(melanger(site.metiers, i, site.tour, 0x0b), i + 1);
                Collections.swap(palette, i, j);
            }
        }

        /**
         * Houses sit on a jittered, staggered grid centred on the plaza; a candidate cell is
         * dropped when it lands outside 72% of the island radius or still overlaps after one
         * outward push.
         */
        private void preparerMaisons() {
            double rayon = site.cellule.rayonIle();
            // Le nombre de maisons croît avec le rayon de l'île ; elles
            // sont réparties sur une grille autour de la place.
            int nombre = nombreMaisons(rayon);
            // Wider villages pack tighter: over 24 houses the grid step is 13 blocks, over 12 it
            // is 15, otherwise 18.
            int pas = nombre > 24 ? 13 : nombre > 12 ? 15 : 18;
            // Example: radius 120 gives nombre = 7, so pas = 18, colonnes = 3 and rangees = 3.
            int colonnes = Math.max(1, (int) Math.ceil(Math.sqrt(nombre)));
            // Ceiling division: 7 houses over 3 columns need 3 rows.
            int rangees = (nombre + colonnes - 1) / colonnes;
            // Une auberge sur environ deux sites sur cinq, à la première
            // case où elle tient.
            boolean taverneVoulue = Math.floorMod(melanger(site.metiers, site.x, site.z, 0x29), 5) < 2;
            // Set once a tavern is placed; until then every candidate cell first tries the 9×7
            // tavern footprint.
            boolean tavernePosee = false;
            // Stops at the palette size so that every house's palette index (its list position)
            // stays valid.
            for (int i = 0; i < nombre && maisons.size() < palette.size(); i++) {
                int colonne = i % colonnes;
                int rangee = i / colonnes;
                // The draw depends on the cell and i, so layouts are stable per site but vary from
                // cell to cell.
                long tirage = melanger(site.metiers + 1, colonne * 13 + rangee, site.tour, i * 17 + 3);
                boolean tenterTaverne = taverneVoulue && !tavernePosee;
                // floorMod(tirage, 12) yields 0..11; form 12 is used only by the tavern.
                int forme = tenterTaverne ? 12 : Math.floorMod(tirage, 12);
                int[] taille = tenterTaverne ? new int[]{9, 7} : empreinte(forme);
                // Jitter from two separate bit ranges of the draw, each in -3..3.
                int jx = Math.floorMod(tirage >>> 8, 7) - 3;
                int jz = Math.floorMod(tirage >>> 16, 7) - 3;
                // Grid centred on the plaza: with 3 columns and pas 18, column 0 lands at -18
                // before jitter; odd rows shift by 0.4 × pas, 7.2 here.
                double cx = (colonne - (colonnes - 1) / 2.0) * pas + jx;
                double cz = (rangee - (rangees - 1) / 2.0) * pas + jz;
                // Les rangées décalées, comme dans une vraie rue.
                if (rangee % 2 == 1) {
                    cx += pas * 0.4;
                }
                // Trop près du bord de l'île.
                if (Math.hypot(cx, cz) > rayon * 0.72) {
                    continue;
                }
                // Si elle gêne, on la repousse vers l'extérieur.
                int x0 = (int) Math.round(cx) - taille[0] / 2;
                // taille[0] / 2 is integer division, so a 5-wide house centred at 0 starts at -2
                // and spans -2..2.
                int z0 = (int) Math.round(cz) - taille[1] / 2;
                // Overlap with the plaza box or another house triggers one push: 6 blocks along x
                // and 5 along z, away from zero by the sign of the corner.
                if (tropPresMaison(x0, z0, taille[0], taille[1])) {
                    x0 += Integer.signum(x0 == 0 ? 1 : x0) * 6;
                    z0 += Integer.signum(z0 == 0 ? 1 : z0) * 5;
                }
                // The radius check uses the footprint's true centre after the push, not the grid
                // point.
                if (tropPresMaison(x0, z0, taille[0], taille[1])
                        || Math.hypot(x0 + taille[0] / 2.0, z0 + taille[1] / 2.0) > rayon * 0.72) {
                    // L'auberge qui ne tient pas retente sa chance en
                    // maison ordinaire.
                    if (forme != 12) {
                        continue;
                    }
                    // A tavern that does not fit falls back to this cell's ordinary form and
                    // footprint and repeats the same placement and push test.
                    forme = Math.floorMod(tirage, 12);
                    taille = empreinte(forme);
                    x0 = (int) Math.round(cx) - taille[0] / 2;
                    z0 = (int) Math.round(cz) - taille[1] / 2;
                    if (tropPresMaison(x0, z0, taille[0], taille[1])) {
                        x0 += Integer.signum(x0 == 0 ? 1 : x0) * 6;
                        z0 += Integer.signum(z0 == 0 ? 1 : z0) * 5;
                    }
                    if (tropPresMaison(x0, z0, taille[0], taille[1])
                            || Math.hypot(x0 + taille[0] / 2.0, z0 + taille[1] / 2.0) > rayon * 0.72) {
                        continue;
                    }
                }
                // The last element is the list position at insertion time and becomes the house's
                // palette index.
                maisons.add(new int[]{x0, z0, taille[0], taille[1], forme, maisons.size()});
                if (forme == 12) {
                    tavernePosee = true;
                }
            }
        }

        /**
         * Footprints are {width along local x, depth along local z}; forms 0 and 2 fall to the 5×5
         * default.
         */
        private static int[] empreinte(int forme) {
            return switch (forme) {
                case 3, 5 -> new int[]{7, 7};
                case 6 -> new int[]{9, 5};
                case 8 -> new int[]{6, 5};
                case 11 -> new int[]{4, 5};
                case 1 -> new int[]{7, 5};
                case 7 -> new int[]{5, 8};
                case 4 -> new int[]{8, 6};
                case 9, 10 -> new int[]{6, 6};
                default -> new int[]{5, 5};
            };
        }

        /** Le nombre de maisons selon le rayon de l'île, de 1 à 48. */
        private static int nombreMaisons(double rayon) {
            // Radius 55 gives 1 house and every extra 10 blocks adds one, so the cap of 48 is
            // reached at radius 525.
            int nombre = 1 + (int) Math.floor((rayon - 55) / 10.0);
            return Mth.clamp(nombre, 1, 48);
        }

        /**
         * The plaza box covers x and z from -5 to 4 and needs a one-block gap; other houses need a
         * three-block gap.
         */
        private boolean tropPresMaison(int x0, int z0, int largeur, int profondeur) {
            // Jamais sur la place, ni trop près d'une autre maison.
            if (seChevauche(x0, z0, largeur, profondeur, -5, -5, 10, 10, 1)) {
                return true;
            }
            for (int[] autre : maisons) {
                if (seChevauche(x0, z0, largeur, profondeur, autre[0], autre[1], autre[2], autre[3], 3)) {
                    return true;
                }
            }
            return false;
        }

        private static boolean seChevauche(int x0, int z0, int largeur, int profondeur,
                int ox, int oz, int ol, int op, int marge) {
            // Both rectangles are half-open and the first is widened by marge on every side: a
            // 5-wide house at x0 = 5 still touches the plaza box (4 < 5), while x0 = 6 clears it.
            return x0 - marge < ox + ol && x0 + largeur + marge > ox
                    && z0 - marge < oz + op && z0 + profondeur + marge > oz;
        }

        /**
         * Deux rues en croix à travers le village, un peu sinueuses,
         * assez longues pour atteindre la maison la plus éloignée.
         */
        private void rue() {
            // The streets reach at least 10 blocks, or further when a house corner or far edge
            // lies beyond that.
            int portee = 10;
            for (int[] coin : maisons) {
                // The far edge x0 + width is one past the footprint, so the street reaches one
                // block beyond it.
                portee = Math.max(portee, Math.max(Math.abs(coin[0]), Math.abs(coin[1])));
                portee = Math.max(portee, Math.max(Math.abs(coin[0] + coin[2]), Math.abs(coin[1] + coin[3])));
            }
            // The street along x wobbles: each column draws a z offset of -1, 0 or 1 from the site
            // seed and x.
            for (int x = -portee; x <= portee; x++) {
                // Paving skips house footprints, so a house can sit across a street line.
                int z = Math.floorMod(melanger(site.metiers, x, 1, site.tour), 3) - 1;
                dalleDeNuage(x, z);
            }
            for (int z = -portee; z <= portee; z++) {
                int x = Math.floorMod(melanger(site.metiers, z, 2, site.tour), 3) - 1;
                dalleDeNuage(x, z);
            }
        }

        /** Un chemin de dalles de ce point jusqu'à la place. */
        private void relier(int x, int z) {
            // At most 80 steps, so a starting point too far away leaves the path unfinished rather
            // than looping.
            for (int garde = 0; (x != 0 || z != 0) && garde++ < 80; ) {
                dalleDeNuage(x, z);
                // Each step moves along the axis with the larger distance (x on a tie) and paves a
                // second tile beside it; from (3, -1) it paves (3,-1),(3,-2), then (2,-1),(2,-2),
                // and so on until (0,-1),(1,-1), and ends at the plaza.
                if (Math.abs(x) >= Math.abs(z)) {
                    // Le chemin fait deux dalles de large.
                    dalleDeNuage(x, z + Integer.signum(z == 0 ? 1 : z));
                    if (x != 0) {
                        x -= Integer.signum(x);
                    }
                } else {
                    dalleDeNuage(x + Integer.signum(x == 0 ? 1 : x), z);
                    z -= Integer.signum(z);
                }
            }
        }

        /** Une dalle de chemin de nuage, dégagée au-dessus, hors des maisons. */
        private void dalleDeNuage(int lx, int lz) {
            // Paths and streets never overwrite a house floor.
            if (dansUneMaison(lx, lz)) {
                return; // c'est le plancher qui prend la relève
            }
            // Each tile follows its own column's ground, so paths follow the island's slope, and
            // solLocal is left at this column's height.
            solLocal = surface(lx, lz);
            poser(lx, 0, lz, nuage);
            // Three blocks of headroom are cleared above each tile.
            for (int ly = 1; ly <= 3; ly++) {
                poser(lx, ly, lz, air);
            }
        }

        /**
         * Half-open test matching the footprint convention {x0, z0, width, depth}.
         */
        private boolean dansUneMaison(int lx, int lz) {
            for (int[] coin : maisons) {
                if (lx >= coin[0] && lx < coin[0] + coin[2]
                        && lz >= coin[1] && lz < coin[1] + coin[3]) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Le sol d'un bloc local, calculé depuis la cellule plutôt que lu
         * dans le niveau : chaque chunk qui touche le village peut ainsi
         * construire sa part, même si le centre n'est pas encore généré.
         */
        private int surface(int lx, int lz) {
            // The local offset is rotated before being added to the site centre, matching where
            // poserAbsolu writes.
            int wx = site.x + rx(lx, lz);
            int wz = site.z + rz(lx, lz);
            // The island height is sampled at the block centre; the two zeros are passed as given.
            int dessus = site.cellule.hauteurIle(wx + 0.5, wz + 0.5, 0.0, 0.0);
            // Hors de l'île : on retombe sur la crête.
            if (dessus <= 0) {
                dessus = Math.max(1, site.cellule.creteIle());
            }
            // A column off the island takes the crest height (at least 1) above the cell surface,
            // so builders never drop to the bare surface.
            return site.cellule.surface + dessus;
        }

        /**
         * A dye colour from a fixed linear mix of index and position, reduced modulo the number of
         * colours.
         */
        private static DyeColor couleurMaison(int index, int x, int z) {
            DyeColor[] couleurs = DyeColor.values();
            return couleurs[Math.floorMod(index * 7 + x * 3 + z * 5 + 11, couleurs.length)];
        }

        /** La direction qui mène de ce point vers la place. */
        private static Direction versLaPlace(int x, int z) {
            // The larger axis decides, and z wins a tie: (5, 5) faces NORTH; the centre (0, 0)
            // gives SOUTH.
            if (Math.abs(x) > Math.abs(z)) {
                return x > 0 ? Direction.WEST : Direction.EAST;
            }
            // A point south of the plaza (z > 0) faces NORTH, back toward it.
            return z > 0 ? Direction.NORTH : Direction.SOUTH;
        }

        /** Un champ de légumes célestes, cinq sur cinq. */
        private void champ(int x0, int z0) {
            // Le sol pris au centre du champ.
            solLocal = surface(x0 + 2, z0 + 2);
            // Moisture 7 is the highest value, so the field starts watered.
            BlockState terre = NuageFluids.CHAMP.get().defaultBlockState()
                    .setValue(NuageFermeBlock.MOISTURE, 7);
            // 24 planted farmland tiles around a water block at the centre (2, 2), each on a solid
            // cloud block.
            for (int dx = 0; dx < 5; dx++) {
                for (int dz = 0; dz < 5; dz++) {
                    int lx = x0 + dx;
                    int lz = z0 + dz;
                    poser(lx, -1, lz, fond);
                    // The air above the water clears anything left by earlier passes.
                    if (dx == 2 && dz == 2) {
                        // L'eau au centre.
                        poser(lx, 0, lz, NuageFluids.BLOC.get().defaultBlockState());
                        poser(lx, 1, lz, air);
                    } else {
                        // Crop ages 0–7 vary by tile and field position: the corner tile of a
                        // field at (14, -15) gets floorMod(-1, 8) = 7.
                        int age = Math.floorMod(dx * 3 + dz * 5 + x0 + z0, 8);
                        poser(lx, 0, lz, terre);
                        poser(lx, 1, lz, LegumesCelestes.PIED.get().defaultBlockState()
                                .setValue(LegumeCelesteBlock.AGE, age));
                    }
                }
            }
        }

        /**
         * The door always faces the plaza from the footprint centre, with the same rule bâtir uses
         * to start the path.
         */
        private void maison(int[] coin, int index) {
            int x0 = coin[0];
            int z0 = coin[1];
            int x1 = x0 + coin[2] - 1;
            int z1 = z0 + coin[3] - 1;
            // This centre is computed exactly as in bâtir, so door and path line up.
            Direction porte = versLaPlace((x0 + x1) / 2, (z0 + z1) / 2);
            // Each house keeps the palette entry at its list position, so no two houses share a
            // wall block unless the palette holds duplicates.
            mur = palette.get(coin[5]);
            // Forms 0 and 11 build the same three-high box; 5, 7 and 10 build a four-high one; 1
            // and 4 get a gable roof, with 4 also getting a double door.
            switch (coin[4]) {
                case 1 -> boite(x0, z0, x1, z1, 3, porte, index, true, false);
                case 2 -> tour(x0, z0, x1, z1, porte, index);
                case 3 -> atelier(x0, z0, x1, z1, porte, index);
                case 4 -> boite(x0, z0, x1, z1, 3, porte, index, true, true);
                case 5 -> boite(x0, z0, x1, z1, 4, porte, index, false, false);
                case 6 -> boite(x0, z0, x1, z1, 2, porte, index, false, false);
                case 7 -> boite(x0, z0, x1, z1, 4, porte, index, false, false);
                case 8 -> echoppe(x0, z0, x1, z1, porte, index);
                case 9 -> etage(x0, z0, x1, z1, porte, index);
                case 10 -> boite(x0, z0, x1, z1, 4, porte, index, false, false);
                case 11 -> boite(x0, z0, x1, z1, 3, porte, index, false, false);
                case 12 -> taverne(x0, z0, x1, z1, porte, index);
                default -> boite(x0, z0, x1, z1, 3, porte, index, false, false);
            }
        }

        /**
         * Une maison-boîte : plancher de bois, murs de nuage coloré,
         * fenêtres, toit en pignon ou en croupe, porte simple ou double,
         * meubles du métier.
         */
        private void boite(int x0, int z0, int x1, int z1, int murHaut, Direction porte, int index,
                boolean pignon, boolean entreeLarge) {
            // The floor is set at the footprint centre's ground; every column is filled up to it
            // so the house sits level on uneven ground.
            solLocal = surface((x0 + x1) / 2, (z0 + z1) / 2);
            // On comble d'abord sous le plancher jusqu'au sol de l'île.
            for (int lx = x0; lx <= x1; lx++) {
                // Each column fills solid cloud from its own ground up to one below the floor;
                // columns at or above the centre height get nothing.
                for (int lz = z0; lz <= z1; lz++) {
                    int local = surface(lx, lz);
                    for (int y = local; y < solLocal; y++) {
                        poserAbsolu(lx, y, lz, fond);
                    }
                    // Floor at ly 0, then air up to murHaut + 1 so the roof has clear space.
                    poser(lx, 0, lz, plancherBois);
                    for (int ly = 1; ly <= murHaut + 1; ly++) {
                        poser(lx, ly, lz, air);
                    }
                }
            }
            // Les murs, les fenêtres et la porte.
            for (int lx = x0; lx <= x1; lx++) {
                // Only the rim becomes walls: posts at the four corners, wall blocks elsewhere.
                for (int lz = z0; lz <= z1; lz++) {
                    boolean bord = lx == x0 || lx == x1 || lz == z0 || lz == z1;
                    boolean coin = (lx == x0 || lx == x1) && (lz == z0 || lz == z1);
                    // A double entrance also opens the tile clockwise of the threshold.
                    boolean surLaPorte = estLaPorte(lx, lz, x0, z0, x1, z1, porte)
                            || (entreeLarge && estACoteDeLaPorte(lx, lz, x0, z0, x1, z1, porte));
                    if (!bord) {
                        continue;
                    }
                    // Door tiles stay open at ly 1 and 2; anything above is wall.
                    for (int ly = 1; ly <= murHaut; ly++) {
                        if (surLaPorte && ly <= 2) {
                            continue; // passage libre
                        }
                        // Windows only at the middle of each side, at ly 2, and also at ly 4 when
                        // the walls are at least five high.
                        if (!surLaPorte && !coin && (ly == 2 || (murHaut >= 5 && ly == 4))
                                && estFenetre(lx, lz, x0, z0, x1, z1)) {
                            poser(lx, ly, lz, vitre(dehors(lx, lz, x0, z0, x1, z1)));
                            continue;
                        }
                        poser(lx, ly, lz, coin ? poteau : mur);
                    }
                }
            }
            // Gable roofs sit on the top wall row (base = murHaut); hip roofs add their ceiling at
            // that row and the rim one above.
            if (pignon) {
                toitEnPignon(x0, z0, x1, z1, murHaut);
            } else {
                toitEnCroupe(x0, z0, x1, z1, murHaut);
            }
            // poserPorte adds twice the door step back, so subtracting it here puts the door
            // exactly on the threshold.
            int[] seuil = seuil(x0, z0, x1, z1, porte);
            // La porte, et son second battant pour une entrée large.
            poserPorte(seuil[0] - porte.getStepX() * 2, seuil[1] - porte.getStepZ() * 2,
                    porte, DoorHingeSide.LEFT);
            // The second leaf goes on the clockwise neighbour with the opposite hinge, the tile
            // already left open in the wall loop.
            if (entreeLarge) {
                Direction leLong = porte.getClockWise();
                poserPorte(seuil[0] + leLong.getStepX() - porte.getStepX() * 2,
                        seuil[1] + leLong.getStepZ() - porte.getStepZ() * 2,
                        porte, DoorHingeSide.RIGHT);
            }
            // The lamp hangs from the ceiling at the footprint centre.
            lampe(x0, z0, x1, z1, murHaut);
            // Taverns get neither a bed nor a job block here; taverne adds its own furniture after
            // boite returns.
            if (estTaverne) {
                habitantPresDeLaPorte(seuil, porte);
                return;
            }
            // The bed starts inside the north-west corner: foot at (x0+1, z0+1), head one block
            // east.
            lit(x0 + 1, z0 + 1, Direction.EAST);
            // The job block goes inside the opposite corner and faces the door when it has a
            // facing.
            poser(x1 - 1, 1, z1 - 1, metier(index, porte));
            // Index 1 is the second house, which also gets the smithing table from metier().
            if (index == 1) {
                poser(x0 + 1, 1, z1 - 1,
                        Coquillages.ENCLUME.get().defaultBlockState().setValue(AnvilBlock.FACING, porte));
            }
            // The villager stands at the footprint centre, on the floor.
            habitant((x0 + x1) / 2, (z0 + z1) / 2);
        }

        /**
         * Une auberge : une maison à entrée large, avec des tables de dés
         * et leurs bancs, et un lit au fond.
         */
        private void taverne(int x0, int z0, int x1, int z1, Direction porte, int index) {
            // The flag only lives for this call, so later houses build normally.
            estTaverne = true;
            boite(x0, z0, x1, z1, 3, porte, index, false, true);
            // Reset before furnishing so that nothing below changes how boite behaves.
            estTaverne = false;
            // The furniture wood is the same for every tavern on a given site.
            AstreDe.Variante bois = meubleKarman();
            Direction dedans = porte.getOpposite();
            Direction cote = porte.getClockWise();
            int[] seuil = seuil(x0, z0, x1, z1, porte);
            // Interior size measured from the door inward (profondeur) and across (largeur), walls
            // excluded.
            int profondeur = switch (porte) {
                case NORTH, SOUTH -> z1 - z0 - 1;
                default -> x1 - x0 - 1;
            };
            int largeur = switch (porte) {
                case NORTH, SOUTH -> x1 - x0 - 1;
                default -> z1 - z0 - 1;
            };
            // Below three in either direction a table and its benches cannot fit, so the room
            // stays bare.
            if (largeur < 3 || profondeur < 3) {
                return; // trop petite pour les meubles
            }
            // Une table près de l'entrée, et une seconde si la salle est
            // assez profonde.
            tableDeDes(bois, seuil[0] + dedans.getStepX() * 2, seuil[1] + dedans.getStepZ() * 2, cote, x0, z0, x1, z1);
            // Example with the 9×7 tavern and a north door: profondeur 5, so a second table goes
            // four blocks in; at depth 6 or more it goes five in.
            if (profondeur >= 5) {
                // The first table is two blocks in, so the second sits two or three rows further
                // back.
                int second = profondeur >= 6 ? 5 : 4;
                tableDeDes(bois, seuil[0] + dedans.getStepX() * second, seuil[1] + dedans.getStepZ() * second, cote, x0, z0, x1, z1);
            }
            // Un lit au fond de la salle, dans le sens le plus long.
            int fond = profondeur;
            // The bed is shifted counter-clockwise from the door axis by largeur / 2 - 1: with a
            // north door and largeur 7 that is two blocks west.
            int recul = porte.getCounterClockWise().getStepX() * (largeur / 2 - 1);
            int reculZ = porte.getCounterClockWise().getStepZ() * (largeur / 2 - 1);
            // In the same example the bed foot is at (mx - 2, z0 + 5), the last interior row.
            int litX = seuil[0] + dedans.getStepX() * fond + recul;
            int litZ = seuil[1] + dedans.getStepZ() * fond + reculZ;
            // The bed lies along the longer interior direction: across the room when it is wider
            // than deep, inward otherwise.
            Direction leLong = largeur >= profondeur ? cote : dedans;
            // Both bed halves must be interior, else no bed is placed.
            if (interieur(litX, litZ, x0, z0, x1, z1)
                    && interieur(litX + leLong.getStepX(), litZ + leLong.getStepZ(), x0, z0, x1, z1)) {
                lit(litX, litZ, leLong);
            }
        }

        /** Une table et deux bancs de part et d'autre, seulement s'ils tiennent dedans. */
        private void tableDeDes(AstreDe.Variante bois, int x, int z, Direction cote, int x0, int z0, int x1, int z1) {
            // The benches go on either side of the table along cote, facing opposite ways.
            int estX = x + cote.getStepX();
            int estZ = z + cote.getStepZ();
            int ouestX = x - cote.getStepX();
            int ouestZ = z - cote.getStepZ();
            // Any of the three tiles touching a wall skips the whole set.
            if (!interieur(x, z, x0, z0, x1, z1)
                    || !interieur(estX, estZ, x0, z0, x1, z1)
                    || !interieur(ouestX, ouestZ, x0, z0, x1, z1)) {
                return;
            }
            // The table's facing is cote, so the set lines up across the room.
            poser(x, 1, z, bois.table().get().defaultBlockState()
                    .setValue(TableAstreDeBlock.FACING, cote));
            poser(estX, 1, estZ, bois.banc().get().defaultBlockState()
                    .setValue(BancAstreDeBlock.FACING, cote));
            poser(ouestX, 1, ouestZ, bois.banc().get().defaultBlockState()
                    .setValue(BancAstreDeBlock.FACING, cote.getOpposite()));
        }

        /** Le bois des meubles de l'auberge, tiré selon le site. */
        private AstreDe.Variante meubleKarman() {
            // The suffix is drawn from the site's profession seed and rotation; the tavern takes
            // the matching variant.
            String suffixe = switch (Math.floorMod(site.metiers + site.tour, 3)) {
                case 1 -> "saule";
                case 2 -> "racine";
                default -> "nues";
            };
            // First match in VARIANTES order.
            for (AstreDe.Variante variante : AstreDe.VARIANTES) {
                if (suffixe.equals(variante.suffixe())) {
                    return variante;
                }
            }
            // When no variant has the suffix, the first variant is used.
            return AstreDe.VARIANTES.getFirst();
        }

        /** Est-on dans la salle, et non dans un des murs ? */
        private static boolean interieur(int x, int z, int x0, int z0, int x1, int z1) {
            // Strict bounds exclude the wall ring, so only the room inside counts.
            return x > x0 && x < x1 && z > z0 && z < z1;
        }

        /** Un habitant juste à l'intérieur, à côté de la porte. */
        private void habitantPresDeLaPorte(int[] seuil, Direction porte) {
            // One step into the room and one step clockwise, beside the door rather than in the
            // doorway.
            Direction dedans = porte.getOpposite();
            Direction cote = porte.getClockWise();
            habitant(seuil[0] + dedans.getStepX() + cote.getStepX(),
                    seuil[1] + dedans.getStepZ() + cote.getStepZ());
        }

        /** Une maison haute, avec une lueur au sommet d'un pilier de coin. */
        private void tour(int x0, int z0, int x1, int z1, Direction porte, int index) {
            // A five-high box, so it has windows at ly 2 and 4 and a hip roof from ly 5.
            boite(x0, z0, x1, z1, 5, porte, index, false, false);
            // The corner farthest from the plaza on each axis; on a tie the x0 or z0 side wins.
            int coinX = Math.abs(x0) >= Math.abs(x1) ? x0 : x1;
            int coinZ = Math.abs(z0) >= Math.abs(z1) ? z0 : z1;
            // The pillar rises from ly 6 to 8; stairs are replaceable, so it takes the roof's
            // corner stair at ly 6.
            for (int ly = 6; ly <= 8; ly++) {
                poser(coinX, ly, coinZ, mur);
            }
            // The glow points up from the top of the pillar.
            poser(coinX, 9, coinZ, lueur(Direction.UP));
        }

        /** Un atelier : une pièce close et, devant, un appentis sous un toit de dalles. */
        private void atelier(int x0, int z0, int x1, int z1, Direction porte, int index) {
            // La pièce close est raccourcie du côté de la porte.
            int rx0 = x0;
            // Two rows are taken from the door side, so a 7×7 workshop gets a 7×5 closed room and
            // a two-row lean-to facing the plaza.
            int rz0 = z0;
            int rx1 = x1;
            int rz1 = z1;
            // versLaPlace only returns horizontal directions, so the empty default never runs
            // here.
            switch (porte) {
                case NORTH -> rz0 += 2;
                case SOUTH -> rz1 -= 2;
                case WEST -> rx0 += 2;
                case EAST -> rx1 -= 2;
                default -> {
                }
            }
            // The closed room gets its door on its own front wall, which faces the lean-to.
            boite(rx0, rz0, rx1, rz1, 3, porte, index, false, false);
            // L'appentis, hors de la pièce close.
            solLocal = surface((x0 + x1) / 2, (z0 + z1) / 2);
            // The lean-to is level with the full footprint's centre ground, which can differ from
            // the closed room's floor.
            for (int lx = x0; lx <= x1; lx++) {
                for (int lz = z0; lz <= z1; lz++) {
                    // Only tiles outside the closed room belong to the lean-to.
                    if (lx < rx0 || lx > rx1 || lz < rz0 || lz > rz1) {
                        poser(lx, 0, lz, plancherBois);
                        poser(lx, 1, lz, air);
                        poser(lx, 2, lz, air);
                        boolean coin = (lx == x0 || lx == x1) && (lz == z0 || lz == z1);
                        // The front edge is the one on the door side; it stays open so the room's
                        // door can be reached.
                        boolean devant = switch (porte) {
                            case NORTH -> lz == z0;
                            case SOUTH -> lz == z1;
                            case WEST -> lx == x0;
                            case EAST -> lx == x1;
                            default -> false;
                        };
                        boolean bord = lx == x0 || lx == x1 || lz == z0 || lz == z1;
                        // Corner posts hold up the slab roof; the other non-front edges get panes
                        // facing outward.
                        if (coin) {
                            poser(lx, 1, lz, poteau);
                            poser(lx, 2, lz, poteau);
                        } else if (bord && !devant) {
                            poser(lx, 1, lz, vitre(dehors(lx, lz, x0, z0, x1, z1)));
                            poser(lx, 2, lz, vitre(dehors(lx, lz, x0, z0, x1, z1)));
                        }
                        // Slabs at ly 3 cover the whole lean-to.
                        poser(lx, 3, lz, dalle);
                    }
                }
            }
        }

        /** Une échoppe basse à façade vitrée. */
        private void echoppe(int x0, int z0, int x1, int z1, Direction porte, int index) {
            // Built as a plain three-high box first; the front wall is then redone as a glass
            // front.
            boite(x0, z0, x1, z1, 3, porte, index, false, false);
            // Le mur de la porte en vitre de nuage, hors coins et passage.
            int[] seuil = seuil(x0, z0, x1, z1, porte);
            // It walks up to four tiles each way along the wall from the threshold, which covers
            // the width of any footprint in empreinte.
            Direction leLong = porte.getClockWise();
            for (int pas = -4; pas <= 4; pas++) {
                int lx = seuil[0] + leLong.getStepX() * pas;
                int lz = seuil[1] + leLong.getStepZ() * pas;
                // Tiles past the footprint are skipped.
                if (lx < x0 || lx > x1 || lz < z0 || lz > z1) {
                    continue;
                }
                // Corners keep their posts.
                if ((lx == x0 || lx == x1) && (lz == z0 || lz == z1)) {
                    continue;
                }
                // The threshold keeps its door at ly 1 and 2; only ly 3 above it gets glass.
                boolean ouverture = lx == seuil[0] && lz == seuil[1];
                for (int ly = 1; ly <= 3; ly++) {
                    if (ouverture && ly <= 2) {
                        continue;
                    }
                    // Every pane on this wall takes the door's direction, so the whole row
                    // connects along the wall.
                    poser(lx, ly, lz, vitre(porte));
                }
            }
        }

        /**
         * Une maison à étage : le rez-de-chaussée comme les autres, et
         * une chambre au-dessus, au plancher de planches.
         */
        private void etage(int x0, int z0, int x1, int z1, Direction porte, int index) {
            // Upper room: inset one block from the outer walls, and on the door axis it runs from
            // the footprint's middle row to one block inside the back wall.
            boite(x0, z0, x1, z1, 3, porte, index, false, false);
            // L'étage couvre la moitié de la maison côté porte.
            int rx0 = x0 + 1;
            // Example: a 6×6 house at 0..5 with a north door gives rz0 = 2, so the room spans x
            // 1..4 and z 2..4.
            int rz0 = z0 + 1;
            int rx1 = x1 - 1;
            int rz1 = z1 - 1;
            // versLaPlace only returns horizontal directions, so the empty default never runs
            // here.
            switch (porte) {
                case NORTH -> rz0 = (z0 + z1) / 2;
                case SOUTH -> rz1 = (z0 + z1) / 2;
                case WEST -> rx0 = (x0 + x1) / 2;
                case EAST -> rx1 = (x0 + x1) / 2;
                default -> {
                }
            }
            // The upper floor at ly 4 replaces the slabs and rim stairs that the lower hip roof
            // put there, since both are replaceable.
            for (int lx = rx0; lx <= rx1; lx++) {
                for (int lz = rz0; lz <= rz1; lz++) {
                    boolean bord = lx == rx0 || lx == rx1 || lz == rz0 || lz == rz1;
                    boolean coin = (lx == rx0 || lx == rx1) && (lz == rz0 || lz == rz1);
                    // Walls go from ly 5 to 7 with posts at the corners and a window at ly 6 at
                    // the middle of each side.
                    poser(lx, 4, lz, plancherBois);
                    if (!bord) {
                        poser(lx, 5, lz, air);
                        poser(lx, 6, lz, air);
                        poser(lx, 7, lz, air);
                    } else {
                        for (int ly = 5; ly <= 7; ly++) {
                            // A tile gets wall unless it is a non-corner window position at ly 6.
                            if (coin || ly != 6 || !estFenetre(lx, lz, rx0, rz0, rx1, rz1)) {
                                poser(lx, ly, lz, coin ? poteau : mur);
                            } else {
                                poser(lx, ly, lz, vitre(dehors(lx, lz, rx0, rz0, rx1, rz1)));
                            }
                        }
                    }
                }
            }
            // The hip roof on murHaut 7 puts planks at ly 7 inside and the rim at ly 8.
            toitEnCroupe(rx0, rz0, rx1, rz1, 7);
        }

        /** Juste à côté du seuil, pour le second battant. */
        private boolean estACoteDeLaPorte(int lx, int lz, int x0, int z0, int x1, int z1, Direction face) {
            // Uses the same threshold as estLaPorte, so the second leaf and the opened tile match.
            int[] seuil = seuil(x0, z0, x1, z1, face);
            Direction leLong = face.getClockWise();
            // The clockwise neighbour: for a north door that is one block east of the threshold.
            return lx == seuil[0] + leLong.getStepX() && lz == seuil[1] + leLong.getStepZ();
        }

        /**
         * Un toit plat : plafond de planches couvert de dalles, bordé
         * d'escaliers tournés vers l'extérieur et d'angles aux coins.
         */
        private void toitEnCroupe(int x0, int z0, int x1, int z1, int murHaut) {
            // Inside the rim: planks at murHaut and slabs above; along the rim: stairs at murHaut
            // + 1 facing inward.
            for (int lx = x0; lx <= x1; lx++) {
                for (int lz = z0; lz <= z1; lz++) {
                    boolean bordX = lx == x0 || lx == x1;
                    boolean bordZ = lz == z0 || lz == z1;
                    // Corners are rim tiles on both axes, so they take the corner stair instead of
                    // a straight one.
                    if (!bordX && !bordZ) {
                        poser(lx, murHaut, lz, plancherBois);
                        poser(lx, murHaut + 1, lz, dalle);
                    } else if (bordX && bordZ) {
                        Direction face = lx == x0
                                ? (lz == z0 ? Direction.SOUTH : Direction.EAST)
                                : (lz == z0 ? Direction.WEST : Direction.NORTH);
                        poser(lx, murHaut + 1, lz, escalierAngle(face));
                    } else {
                        // dehors points out of the wall, so its opposite faces the stair inward.
                        poser(lx, murHaut + 1, lz, escalier(dehors(lx, lz, x0, z0, x1, z1).getOpposite()));
                    }
                }
            }
        }

        /**
         * Un toit en pignon : les pentes descendent vers les côtés les
         * plus longs, le faîte court dans le sens de la longueur.
         */
        private void toitEnPignon(int x0, int z0, int x1, int z1, int base) {
            // On a square footprint the ridge runs along x.
            boolean leLongDeX = x1 - x0 >= z1 - z0;
            if (leLongDeX) {
                for (int x = x0; x <= x1; x++) {
                    for (int z = z0; z <= z1; z++) {
                        // Height rises by one per block from the nearer long side: at depth 5 (z
                        // 0..4) the rows sit at base, base+1, base+2, base+1, base.
                        int nord = z - z0;
                        int sud = z1 - z;
                        int dist = Math.min(nord, sud);
                        // The peak is at base plus half the depth, rounded down.
                        int y = base + dist;
                        boolean bord = x == x0 || x == x1 || z == z0 || z == z1;
                        // The ridge is any row with no higher neighbour: at depth 5 only the
                        // middle row, at depth 6 the two middle rows, both at the same height, get
                        // slabs.
                        boolean faitage = z > z0 && z < z1
                                && dist >= Math.min(nord - 1, sud + 1)
                                && dist >= Math.min(nord + 1, sud - 1);
                        // Ceiling planks go only where the roof rises and away from the rim.
                        if (y > base && !bord) {
                            poser(x, base, z, plancherBois);
                        }
                        // The triangle between base and the roof is filled with wall blocks, which
                        // closes the gable ends.
                        for (int ly = base + 1; ly < y; ly++) {
                            poser(x, ly, z, mur);
                        }
                        if (faitage) {
                            poser(x, y, z, dalle);
                        } else {
                            // Slope stairs face away from the nearer side, toward the ridge.
                            poser(x, y, z, escalier(nord < sud ? Direction.SOUTH : Direction.NORTH));
                        }
                    }
                }
            } else {
                // The same roof turned: the ridge runs along z and the slopes come from the west
                // and east sides.
                for (int z = z0; z <= z1; z++) {
                    for (int x = x0; x <= x1; x++) {
                        int ouest = x - x0;
                        int est = x1 - x;
                        int dist = Math.min(ouest, est);
                        int y = base + dist;
                        boolean bord = x == x0 || x == x1 || z == z0 || z == z1;
                        boolean faitage = x > x0 && x < x1
                                && dist >= Math.min(ouest - 1, est + 1)
                                && dist >= Math.min(ouest + 1, est - 1);
                        if (y > base && !bord) {
                            poser(x, base, z, plancherBois);
                        }
                        for (int ly = base + 1; ly < y; ly++) {
                            poser(x, ly, z, mur);
                        }
                        if (faitage) {
                            poser(x, y, z, dalle);
                        } else {
                            // Slope stairs face away from the nearer side, toward the ridge.
                            poser(x, y, z, escalier(ouest < est ? Direction.EAST : Direction.WEST));
                        }
                    }
                }
            }
        }

        /**
         * Bottom-half straight stairs; the facing is local and tourner turns it when the stairs
         * are placed.
         */
        private BlockState escalier(Direction face) {
            return BoisDesNues.ESCALIER.get().defaultBlockState()
                    .setValue(StairBlock.FACING, face)
                    .setValue(StairBlock.HALF, Half.BOTTOM)
                    .setValue(StairBlock.SHAPE, StairsShape.STRAIGHT);
        }

        /**
         * Corner stairs use the outer-left shape with the corner's facing.
         */
        private BlockState escalierAngle(Direction face) {
            return escalier(face).setValue(StairBlock.SHAPE, StairsShape.OUTER_LEFT);
        }

        /**
         * Middle of the wall on the given side; centres use integer division, so an even-length
         * wall takes the tile nearer x0/z0 when coordinates are non-negative.
         */
        private static int[] seuil(int x0, int z0, int x1, int z1, Direction face) {
            int mx = (x0 + x1) / 2;
            int mz = (z0 + z1) / 2;
            // Every direction other than NORTH, SOUTH and WEST, including vertical ones, uses the
            // east wall.
            return switch (face) {
                case NORTH -> new int[]{mx, z0};
                case SOUTH -> new int[]{mx, z1};
                case WEST -> new int[]{x0, mz};
                // Callers only pass horizontal directions.
                default -> new int[]{x1, mz};
            };
        }

        /**
         * A tile is the door when it is this side's threshold.
         */
        private boolean estLaPorte(int lx, int lz, int x0, int z0, int x1, int z1, Direction face) {
            int[] seuil = seuil(x0, z0, x1, z1, face);
            return lx == seuil[0] && lz == seuil[1];
        }

        /**
         * Four candidate tiles, one per side; callers skip corners themselves.
         */
        private boolean estFenetre(int lx, int lz, int x0, int z0, int x1, int z1) {
            // Une fenêtre au milieu de chaque côté.
            int mx = (x0 + x1) / 2;
            // The middle is truncated like the threshold's, so a window never shares the door's
            // tile on the door wall.
            int mz = (z0 + z1) / 2;
            return (lx == mx && (lz == z0 || lz == z1))
                    || (lz == mz && (lx == x0 || lx == x1));
        }

        /**
         * The x sides are tested first, so a corner reports WEST or EAST.
         */
        private Direction dehors(int lx, int lz, int x0, int z0, int x1, int z1) {
            // Returns the local outward direction; vitre and escalier turn it to world space
            // later.
            if (lx == x0) {
                return Direction.WEST;
            }
            if (lx == x1) {
                return Direction.EAST;
            }
            return lz == z0 ? Direction.NORTH : Direction.SOUTH;
        }

        /**
         * The two-step offset matches callers that subtract it, so the door lands on the passed
         * threshold.
         */
        private void poserPorte(int centreX, int centreZ, Direction face, DoorHingeSide gond) {
            // Closed, unpowered, with the hinge side chosen by the caller.
            int x = centreX + face.getStepX() * 2;
            int z = centreZ + face.getStepZ() * 2;
            BlockState porte = BoisDesNues.PORTE.get().defaultBlockState()
                    .setValue(DoorBlock.FACING, face)
                    .setValue(DoorBlock.OPEN, false)
                    .setValue(DoorBlock.HINGE, gond)
                    .setValue(DoorBlock.POWERED, false);
            // Les deux moitiés de la porte.
            poser(x, 1, z, porte.setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER));
            // The upper half sits directly above the lower one.
            poser(x, 2, z, porte.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
        }

        /** Le lit de la maison, teint comme ses murs quand un jeu de teinture leur correspond. */
        private void lit(int x, int z, Direction face) {
            // The bed states use local facings; tourner turns them when they are placed.
            BlockState lit = litDeLaMaison()
                    .setValue(BedBlock.FACING, face)
                    .setValue(BedBlock.OCCUPIED, false);
            // Foot at (x, z) and head one step along face; both halves are placed separately, each
            // clipped to the chunk.
            poser(x, 1, z, lit.setValue(BedBlock.PART, BedPart.FOOT));
            poser(x + face.getStepX(), 1, z + face.getStepZ(),
                    lit.setValue(BedBlock.PART, BedPart.HEAD));
        }

        /**
         * A wall block that matches a dye set's abyss cloud gets that set's bed; coloured-cloud
         * walls fall through to the default.
         */
        private BlockState litDeLaMaison() {
            Block mur = this.mur.getBlock();
            // Checked in the order of JEUX, first match wins.
            for (Teintures.Jeu jeu : Teintures.JEUX) {
                if (NuagesDeLAbysse.de(jeu.teinture().get()).nuage().get().getBlock() == mur) {
                    return jeu.lit().get().defaultBlockState();
                }
            }
            // The fallback is the bed of the dye set looked up by this id.
            return Teintures.parId("albatre").lit().get().defaultBlockState();
        }

        /**
         * A villager is spawned only by the chunk that holds its column, so each villager is
         * created once even though every chunk rebuilds the whole layout.
         */
        private void habitant(int lx, int lz) {
            int x = site.x + rx(lx, lz);
            int z = site.z + rz(lx, lz);
            // One above the current floor height, standing on it.
            int y = solLocal + 1;
            // Columns outside this chunk are skipped.
            if (x < minX || x > maxX || z < minZ || z > maxZ) {
                return;
            }
            // create may return null, and then no villager is spawned.
            HabitantDesNues habitant = HabitantsDesNues.HABITANT.get()
                    .create(niveau.getLevel());
            if (habitant == null) {
                return;
            }
            // Centred on the block and turned toward the plaza.
            habitant.moveTo(x + 0.5, y, z + 0.5, faceVersLaPlace(lx, lz), 0.0F);
            // Set up as a structure spawn with the local difficulty, so it is spawned as the game
            // spawns villagers for structures.
            habitant.finalizeSpawn(niveau, niveau.getCurrentDifficultyAt(habitant.blockPosition()),
                    MobSpawnType.STRUCTURE, null);
            // Made persistent so the villager does not despawn.
            habitant.setPersistenceRequired();
            niveau.addFreshEntity(habitant);
        }

        private float faceVersLaPlace(int lx, int lz) {
            // Yaw in degrees from the rotated offset toward the place; 57.29... is 180/π. A
            // villager at world offset (0, 5) gets atan2(0, -5), which is 180°.
            return (float) (Mth.atan2(rx(lx, lz), -rz(lx, lz)) * 57.2957763671875);
        }

        /**
         * The centre tile of the top wall row becomes planks so the glow has something to hang
         * from.
         */
        private void lampe(int x0, int z0, int x1, int z1, int murHaut) {
            int mx = (x0 + x1) / 2;
            int mz = (z0 + z1) / 2;
            // The plank uses the current solLocal, so callers must have set the house's floor
            // height first.
            poser(mx, murHaut, mz, plancherBois);
            // With walls at least two high the glow points down one block below the ceiling.
            if (murHaut > 1) {
                poser(mx, murHaut - 1, mz, lueur(Direction.DOWN));
            }
        }

        /**
         * A lit, unwatered glow; only the facing changes from one call to another.
         */
        private BlockState lueur(Direction pointe) {
            return Coquillages.LUEUR.get().defaultBlockState()
                    .setValue(CoquillageLueurBlock.ALLUME, true)
                    .setValue(CoquillageBlock.FACING, pointe)
                    .setValue(CoquillageBlock.TOUR, 0)
                    .setValue(CoquillageBlock.WATERLOGGED, false)
                    .setValue(CoquillageBlock.NUAGE, false);
        }

        /**
         * Pane connections are booleans that tourner(BlockState) does not turn, so the wall
         * direction is turned here first.
         */
        private BlockState vitre(Direction murLocal) {
            // Example: a local north wall under rotation 1 becomes EAST, so the pane connects
            // north and south.
            Direction mur = tourner(murLocal);
            // A north or south wall runs along x, so the pane connects east and west.
            boolean nordSud = mur == Direction.NORTH || mur == Direction.SOUTH;
            return VerresDeNuage.VITRE.get().defaultBlockState()
                    .setValue(BlockStateProperties.NORTH, !nordSud)
                    .setValue(BlockStateProperties.SOUTH, !nordSud)
                    .setValue(BlockStateProperties.EAST, nordSud)
                    .setValue(BlockStateProperties.WEST, nordSud);
        }

        /** Coordonnées locales tournées selon la rotation du site. */
        private int rx(int lx, int lz) {
            // Each step turns a quarter turn: with rotation 1 the local point (3, 0) lands three
            // blocks south of the centre, (0, 3).
            return switch (site.tour) {
                case 1 -> -lz;
                case 2 -> -lx;
                case 3 -> lz;
                default -> lx;
            };
        }

        /**
         * Paired with rx; rotation 2 mirrors both axes.
         */
        private int rz(int lx, int lz) {
            return switch (site.tour) {
                case 1 -> lx;
                case 2 -> -lz;
                case 3 -> -lx;
                default -> lz;
            };
        }

        /**
         * Turning the facing clockwise tour times matches rx/rz: local EAST under rotation 1
         * points SOUTH, the same way (3, 0) moves.
         */
        private Direction tourner(Direction face) {
            Direction tournee = face;
            // tour is 0..3, so at most three turns.
            for (int i = 0; i < site.tour; i++) {
                tournee = tournee.getClockWise();
            }
            return tournee;
        }

        /**
         * Only horizontal facings are turned; other properties such as pane connections are left
         * as they are.
         */
        private BlockState tourner(BlockState etat) {
            // Rotation 0 returns the state as is.
            if (site.tour == 0) {
                return etat;
            }
            // HORIZONTAL_FACING covers stairs, doors, beds and the other horizontal blocks used
            // here.
            if (etat.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
                return etat.setValue(BlockStateProperties.HORIZONTAL_FACING,
                        tourner(etat.getValue(BlockStateProperties.HORIZONTAL_FACING)));
            }
            // Blocks with a full six-way facing keep UP and DOWN and only turn horizontal facings,
            // so the barrel stays upright.
            if (etat.hasProperty(BlockStateProperties.FACING)) {
                Direction face = etat.getValue(BlockStateProperties.FACING);
                if (face.getAxis().isHorizontal()) {
                    return etat.setValue(BlockStateProperties.FACING, tourner(face));
                }
            }
            return etat;
        }

        /**
         * Every relative placement depends on solLocal being set first for the current piece.
         */
        private void poser(int lx, int ly, int lz, BlockState etat) {
            poserAbsolu(lx, solLocal + ly, lz, etat);
        }

        /**
         * Takes an absolute Y, used where blocks fill down to each column's own ground.
         */
        private void poserAbsolu(int lx, int y, int lz, BlockState etat) {
            int x = site.x + rx(lx, lz);
            int z = site.z + rz(lx, lz);
            // Writes outside this chunk or the build height are dropped; the chunk that holds them
            // writes them when it builds its own part.
            if (x < minX || x > maxX || z < minZ || z > maxZ || y < plancher || y > plafond) {
                return;
            }
            BlockPos pos = new BlockPos(x, y, z);
            // A non-replaceable block keeps its place, so the village cannot cut through terrain
            // it does not own.
            if (!peutRemplacer(niveau.getBlockState(pos))) {
                return;
            }
            // UPDATE_CLIENTS without the neighbour-update flag, so during generation placing a
            // block does not trigger physics in adjacent ones.
            niveau.setBlock(pos, tourner(etat), Block.UPDATE_CLIENTS);
        }

        /**
         * On ne bâtit que sur l'air, le nuage, et les bois, verres,
         * plantes et meubles des îles ou du village lui-même.
         */
        private static boolean peutRemplacer(BlockState etat) {
            // Air, coloured cloud and the cloud fluids of both the island and the village's own
            // paths and fields.
            if (etat.isAir()
                    || etat.getBlock() instanceof NuageColoreBlock
                    || etat.is(NuageFluids.SOLIDE.get())
                    || etat.is(NuageFluids.BLOC.get())
                    || etat.is(NuageFluids.CHEMIN.get())
                    || etat.is(NuageFluids.CHAMP.get())) {
                return true;
            }
            // Anything not listed here, vanilla terrain included, is left untouched.
            return etat.is(BoisDesNues.FEUILLES.get())
                    || etat.is(BoisDesNues.BUCHE.get())
                    || etat.is(BoisDesNues.RACINE.get())
                    || etat.is(BoisDesNues.POUSSE.get())
                    || etat.is(BoisDesNues.PLANCHES.get())
                    || etat.is(BoisDesNues.ESCALIER.get())
                    || etat.is(BoisDesNues.DALLE.get())
                    || etat.is(BoisDesNues.PORTE.get())
                    || etat.is(Blocks.LANTERN)
                    || etat.is(Coquillages.LUEUR.get())
                    || etat.is(VerresDeNuage.VITRE.get())
                    || etat.is(VerresDeNuage.VERRE.get())
                    || etat.is(Blocks.BREWING_STAND)
                    || etat.is(Blocks.WHITE_BED)
                    || etat.is(NuageCompresse.ALAMBIC.get())
                    || etat.getBlock() instanceof LitDeCoquillage
                    || etat.is(BoisDeSaule.FEUILLES.get())
                    || etat.is(BoisDeSaule.BUCHE.get())
                    || etat.is(BoisDeSaule.BOIS.get())
                    || etat.is(BoisDeSaule.BUCHE_ECORCEE.get())
                    || etat.is(BoisDeSaule.BOIS_ECORCE.get())
                    || etat.is(BoisDeSaule.RIDEAU.get())
                    || etat.is(BoisDeSaule.POUSSE.get())
                    || etat.is(PlantesDesNuees.BUISSON_DE_ROSEE.get())
                    || etat.is(PlantesDesNuees.CANNE.get())
                    || etat.is(PlantesDesNuees.CHAMPIGNON.get())
                    || etat.is(PlantesDesNuees.MOUSSE.get())
                    || etat.is(PlantesDesNuees.TAPIS_DE_MOUSSE.get())
                    || etat.is(PlantesDesNuees.NOIX_PENDUE.get());
        }
    }

    /** Le bloc de métier d'une maison. */
    private static BlockState metier(int index, Direction face) {
        // Index modulo 13: 0 and 1 are the first two houses; 2 to 12 come from the draws in bâtir,
        // where 12 gives the cauldron.
        return switch (Math.floorMod(index, 13)) {
            case 0 -> Blocks.COMPOSTER.defaultBlockState();
            case 1 -> Coquillages.TABLE_FORGERON.get().defaultBlockState();
            case 2 -> Blocks.LECTERN.defaultBlockState().setValue(LecternBlock.FACING, face);
            case 3 -> Blocks.SMOKER.defaultBlockState().setValue(AbstractFurnaceBlock.FACING, face);
            case 4 -> Blocks.FLETCHING_TABLE.defaultBlockState();
            case 5 -> Blocks.BARREL.defaultBlockState().setValue(BarrelBlock.FACING, Direction.UP);
            case 6 -> NuageCompresse.ALAMBIC.get().defaultBlockState();
            case 7 -> Blocks.CARTOGRAPHY_TABLE.defaultBlockState();
            case 8 -> Blocks.LOOM.defaultBlockState().setValue(LoomBlock.FACING, face);
            case 9 -> Blocks.STONECUTTER.defaultBlockState().setValue(StonecutterBlock.FACING, face);
            case 10 -> Blocks.BLAST_FURNACE.defaultBlockState().setValue(AbstractFurnaceBlock.FACING, face);
            // The grindstone is set on the floor, facing the door.
            case 11 -> Blocks.GRINDSTONE.defaultBlockState()
                    .setValue(GrindstoneBlock.FACE, AttachFace.FLOOR)
                    .setValue(GrindstoneBlock.FACING, face);
            // Reached only by index 12 (modulo 13).
            default -> Blocks.CAULDRON.defaultBlockState();
        };
    }
}
