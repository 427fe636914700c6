/*
 * Reads a wish text into a block plan and builds it beside the player, but only for a palier that
 * has the STRUCTURES power. lire matches the normalised text against ordered regex tables to
 * choose a shape, a palette and dimensions. It returns null when the wish does not ask for a
 * structure, or a plan marked devore when the size exceeds the limit. exaucer either reports that
 * refusal or passes the plan to poser, which lays each block through mettre. poser and mettre
 * share a one-element int array as the count of blocks placed, and that count drives the messages
 * and achievements.
 */
package com.fentetia.hole.oeuf;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * L'Œuf pousse des structures. Palier 7 et au-delà : les désirs deviennent des
 * plans, posés en blocs véritables.
 *
 * La matière suit le vœu : un abri de champignons n'a pas de murs en bois.
 * Seule la matière vivante pousse ; un vœu minéral reçoit du bois à la place.
 * Au palier 12, un vœu pour un abri l'agrandit : une vraie maisonnette.
 */
public final class StructuresDesir {

    /**
     * Only static members are used, so no instance is ever created.
     */
    private StructuresDesir() {
    }

    public enum Forme { ABRI, MUR, TOUR, PLATEFORME, DOME }

    /** Piliers aux angles / murs, contour, toit, sol. */
    public record Palette(String nom, net.minecraft.world.level.block.Block pilier,
                          net.minecraft.world.level.block.Block mur,
                          net.minecraft.world.level.block.Block toit,
                          net.minecraft.world.level.block.Block sol) {
    }

    /** @param raison non vide quand le bois remplace une matière minérale, ou
     *  quand le plan dépasse la taille permise. */
    public record Plan(Forme forme, int larg, int prof, int haut,
                       Palette palette, boolean devore, String raison) {
        /**
         * Log form of the plan, for example "avidite abri 8x8x4 bois (plus grand que 5x5x5)" for
         * an oversized shelter, or "dome 5x5x4 bois" with no reason.
         */
        public String resume() {
            return (devore ? "avidite " : "")
                    + forme.name().toLowerCase(java.util.Locale.ROOT)
                    + " " + larg + "x" + prof + "x" + haut + " " + palette.nom()
                    + (raison.isEmpty() ? "" : " (" + raison + ")");
        }
    }

    /** Max en largeur, profondeur et hauteur. */
    public static final int MAX = 5;
    /** Au palier 12 : l'abri devient une maisonnette, 7×7×5. */
    public static final int ABRI_12 = 7;
    /**
     * Default height of the palier-12 shelter; its footprint uses ABRI_12 on both sides.
     */
    public static final int ABRI_12_HAUT = 5;
    /**
     * Side limit that replaces MAX for shelters at palier 12 or higher; lire multiplies it by the
     * factor, as it does MAX.
     */
    public static final int MAX_ABRI_12 = 10;

    /** La matière par défaut : le chêne. */
    static final Palette BOIS = new Palette("bois",
            net.minecraft.world.level.block.Blocks.OAK_LOG,
            net.minecraft.world.level.block.Blocks.OAK_PLANKS,
            net.minecraft.world.level.block.Blocks.OAK_LEAVES,
            net.minecraft.world.level.block.Blocks.OAK_PLANKS);

    /** Du plus spécifique au plus générique : « abri de sapin » veut du sapin. */
    private static final Object[][] PALETTES = {
            {"(bouleau|birch)", new Palette("bouleau",
                    net.minecraft.world.level.block.Blocks.BIRCH_LOG, net.minecraft.world.level.block.Blocks.BIRCH_PLANKS,
                    net.minecraft.world.level.block.Blocks.BIRCH_LEAVES, net.minecraft.world.level.block.Blocks.BIRCH_PLANKS)},
            {"(sapin|epicea|spruce|pin|pine)", new Palette("sapin",
                    net.minecraft.world.level.block.Blocks.SPRUCE_LOG, net.minecraft.world.level.block.Blocks.SPRUCE_PLANKS,
                    net.minecraft.world.level.block.Blocks.SPRUCE_LEAVES, net.minecraft.world.level.block.Blocks.SPRUCE_PLANKS)},
            {"(champignons?|mushrooms?|fongique|fungus|fungal)", new Palette("champignon",
                    net.minecraft.world.level.block.Blocks.MUSHROOM_STEM, net.minecraft.world.level.block.Blocks.MUSHROOM_STEM,
                    net.minecraft.world.level.block.Blocks.RED_MUSHROOM_BLOCK, net.minecraft.world.level.block.Blocks.MUSHROOM_STEM)},
            {"(mousses?|moss|mossy|azalee|azalea)", new Palette("mousse",
                    net.minecraft.world.level.block.Blocks.OAK_LOG, net.minecraft.world.level.block.Blocks.MOSS_BLOCK,
                    net.minecraft.world.level.block.Blocks.AZALEA_LEAVES, net.minecraft.world.level.block.Blocks.MOSS_BLOCK)},
            {"(bambous?|bamboo)", new Palette("bambou", net.minecraft.world.level.block.Blocks.BAMBOO_BLOCK,
                    net.minecraft.world.level.block.Blocks.BAMBOO_PLANKS,
                    net.minecraft.world.level.block.Blocks.BAMBOO_MOSAIC, net.minecraft.world.level.block.Blocks.BAMBOO_PLANKS)},
            {"(os|bone|bones|ossements?)", new Palette("os",
                    net.minecraft.world.level.block.Blocks.BONE_BLOCK, net.minecraft.world.level.block.Blocks.BONE_BLOCK,
                    net.minecraft.world.level.block.Blocks.BONE_BLOCK, net.minecraft.world.level.block.Blocks.BONE_BLOCK)},
            {"(miel|honey|alveoles?|honeycomb|ruche)", new Palette("miel",
                    net.minecraft.world.level.block.Blocks.HONEYCOMB_BLOCK, net.minecraft.world.level.block.Blocks.HONEYCOMB_BLOCK,
                    net.minecraft.world.level.block.Blocks.HONEYCOMB_BLOCK, net.minecraft.world.level.block.Blocks.HONEYCOMB_BLOCK)},
            {"(foin|paille|hay|straw)", new Palette("foin",
                    net.minecraft.world.level.block.Blocks.HAY_BLOCK, net.minecraft.world.level.block.Blocks.HAY_BLOCK,
                    net.minecraft.world.level.block.Blocks.HAY_BLOCK, net.minecraft.world.level.block.Blocks.HAY_BLOCK)},
            {"(bois|wood|wooden|chene|oak|arbre|tree|feuilles?|leaves|vegetal|organique|organic|vivante?|living)",
                    BOIS},
    };

    /** Matière minérale : elle ne pousse pas, le bois la remplace. */
    private static final java.util.regex.Pattern MINERAL = java.util.regex.Pattern.compile(
            "\\b(pierre|stone|roche|rock|fer|iron|or|gold|diamant|diamond|obsidienne|obsidian|"
                    + "verre|glass|brique|brick|beton|concrete|netherite|cuivre|copper|metal)\\b");

    /**
     * Checked in this order and the first whole-word match wins, so "maison avec une tour" gives
     * ABRI, not TOUR.
     */
    private static final Object[][] FORMES = {
            {"(abri|abris|cabane|hutte|maison|maisonnette|refuge|shelter|hut|cabin|house|home|bicoque|niche)", Forme.ABRI},
            {"(tour|tourelle|tower|donjon|guet)", Forme.TOUR},
            {"(mur|muret|muraille|rempart|wall|palissade|barricade)", Forme.MUR},
            {"(plateforme|platform|plancher|floor|terrasse|radeau|raft|pont|bridge)", Forme.PLATEFORME},
            {"(dome|igloo|cocon|cocoon|nid|nest|bulle|bubble)", Forme.DOME},
    };

    /** Un désir qui parle de construire : requis quand aucune matière n'est nommée. */
    private static final java.util.regex.Pattern VERBE = java.util.regex.Pattern.compile(
            "\\b(pousse|pousser|fais|faire|construis|construire|batis|batir|eleve|elever|"
                    + "cree|creer|eclos|eclore|grandis|grandir|build|grow|make|create|raise|hatch|"
                    + "structure|structures|sprout)\\b");
    /**
     * Width then depth, each one to three digits, for example "6x4", "6 par 4" or "6 by 4"; only
     * the first occurrence is used.
     */
    private static final java.util.regex.Pattern TAILLE = java.util.regex.Pattern.compile(
            "\\b(\\d{1,3}) ?(x|par|by|sur) ?(\\d{1,3})\\b");
    /**
     * Accepts the number before the unit ("4 de haut", group 1) or after it ("hauteur de 4", group
     * 5), so exactly one of those two groups is non-null on a match.
     */
    private static final java.util.regex.Pattern HAUT = java.util.regex.Pattern.compile(
            "\\b(\\d{1,3}) ?(de haut|blocs? de haut|haut|high|tall|of height)\\b|"
                    + "\\b(hauteur|height) ?(de )?(\\d{1,3})\\b");

    /**
     * Factor 1, so the side limit is 5, or 10 for a palier-12 shelter.
     */
    public static @Nullable Plan lire(String texte, Palier palier) {
        return lire(texte, palier, 1);
    }

    /**
     * Null means no structure at all: below palier 7, no shape word, or neither a material nor a
     * building verb.
     */
    public static Plan lire(String texte, Palier palier, int facteur) {
        // Le côté maximal, multiplié par le facteur.
        int max = MAX * facteur;
        if (!palier.a(Palier.Pouvoir.STRUCTURES)) return null;
        // All patterns are matched against the text as returned by EffetsDesir.normaliser, not
        // against the raw wish.
        String t = EffetsDesir.normaliser(texte);
        Forme forme = null;
        for (Object[] e : FORMES) {
            // The table entry is a bare alternation, so word boundaries are added here to keep
            // short words such as "mur" from matching inside longer words.
            if (java.util.regex.Pattern.compile("\\b" + e[0] + "\\b").matcher(t).find()) {
                forme = (Forme) e[1];
                break;
            }
        }
        if (forme == null) return null;
        Palette pal = null;
        for (Object[] e : PALETTES) {
            // Specific woods come before the generic BOIS entry, so "abri de sapin" gets spruce
            // even though "abri" alone would also be read.
            if (java.util.regex.Pattern.compile("\\b" + e[0] + "\\b").matcher(t).find()) {
                pal = (Palette) e[1];
                break;
            }
        }
        boolean mineral = MINERAL.matcher(t).find();
        // Without a named material, a shape word alone is not enough; a verb such as "construis"
        // or "build" must also be present.
        if (pal == null && !VERBE.matcher(t).find()) return null;
        String raison = "";
        // The mineral reason is set only when no palette matched, so "abri de sapin et pierre"
        // keeps spruce with an empty reason.
        if (pal == null) {
            pal = BOIS;
            if (mineral) raison = "seule la matiere vivante pousse";
        }
        // Only a shelter grows at palier 12; a dome still gets the 5x5x4 default from the shared
        // default branch.
        boolean grand = forme == Forme.ABRI && palier.niveau() >= 12;
        if (grand) max = MAX_ABRI_12 * facteur;
        int l, p, h;
        switch (forme) {
            case MUR -> { l = 5; p = 1; h = 3; }
            case TOUR -> { l = 3; p = 3; h = 5; }
            case PLATEFORME -> { l = 5; p = 5; h = 1; }
            // Covers both ABRI and DOME, giving 5x5x4, or 7x7x5 for a palier-12 shelter.
            default -> { l = grand ? ABRI_12 : 5; p = grand ? ABRI_12 : 5; h = grand ? ABRI_12_HAUT : 4; }
        }
        java.util.regex.Matcher m = TAILLE.matcher(t);
        if (m.find()) {
            l = Integer.parseInt(m.group(1));
            p = Integer.parseInt(m.group(3));
        }
        java.util.regex.Matcher mh = HAUT.matcher(t);
        if (mh.find()) h = Integer.parseInt(mh.group(1) != null ? mh.group(1) : mh.group(5));
        // The size check runs before the minimums below, and its reason replaces any mineral
        // reason. For example, "abri 8x8" at palier 7 gives 8 > 5 and is refused, while at palier
        // 12 it passes, since 8 ≤ 10.
        if (l > max || p > max || h > max) {
            return new Plan(forme, l, p, h, pal, true,
                    (grand ? "abri du palier 12 : " : "") + "plus grand que " + max + "x" + max + "x" + max);
        }
        // Enclosed shapes need at least three cells across so there is an inside; walls and
        // platforms may be one block thick.
        int min = (forme == Forme.ABRI || forme == Forme.TOUR || forme == Forme.DOME) ? 3 : 1;
        l = Math.max(min, l);
        p = Math.max(forme == Forme.MUR || forme == Forme.PLATEFORME ? 1 : min, p);
        // Height floors: platform 1, shelter and tower 3 (two door blocks plus roof), and wall and
        // dome 2.
        h = Math.max(forme == Forme.PLATEFORME ? 1 : (forme == Forme.ABRI || forme == Forme.TOUR) ? 3 : 2, h);
        return new Plan(forme, l, p, h, pal, false, raison);
    }

    static String exaucer(ServerPlayer joueur, Plan plan) {
        // A refused plan places nothing and is the only path that fires structure_avidite.
        if (plan.devore()) {
            // The limit shown is the unscaled constant, chosen by whether the reason carries the
            // palier-12 prefix.
            joueur.displayClientMessage(Component.translatable(
                    "message.fentetia_hole.hole_oeuf.structure_avidite",
                    plan.raison().startsWith("abri du palier 12") ? MAX_ABRI_12 : MAX), false);
            joueur.serverLevel().sendParticles(
                    net.minecraft.core.particles.ParticleTypes.SMOKE,
                    joueur.getX(), joueur.getY() + 1.2, joueur.getZ(), 30, 0.3, 0.4, 0.3, 0.02);
            com.fentetia.hole.succes.Succes.declencher(joueur, "structure_avidite");
            return "structure " + plan.resume() + " : oeuf devore";
        }
        net.minecraft.core.Direction face = joueur.getDirection();
        // Built relative to the player's block position and horizontal facing, so the structure
        // opens toward the player.
        int pose = poser(joueur.serverLevel(), joueur.blockPosition(), face, plan);
        if (pose > 0) {
            com.fentetia.hole.succes.Succes.declencher(joueur, "voeu_structure");
            com.fentetia.hole.succes.Succes.declencher(joueur,
                    "structure_" + plan.forme().name().toLowerCase(java.util.Locale.ROOT));
        }
        // On this path the reason is non-empty only when wood replaced a mineral material, so this
        // fires even if nothing could be placed.
        if (!plan.raison().isEmpty()) com.fentetia.hole.succes.Succes.declencher(joueur, "structure_minerale");
        joueur.displayClientMessage(pose > 0
                ? Component.translatable("message.fentetia_hole.hole_oeuf.structure", pose)
                : Component.translatable("message.fentetia_hole.hole_oeuf.rien_a_changer"), false);
        return "structure " + plan.resume() + " : " + pose + " blocs";
    }

    /** Pose le plan à deux blocs devant les pieds, face au joueur. Ne remplace que
     *  l'air et les blocs remplaçables sans fluide. */
    public static int poser(ServerLevel monde, BlockPos pieds, net.minecraft.core.Direction face, Plan plan) {
        // Width runs along the player's right and depth runs away from the player.
        net.minecraft.core.Direction droite = face.getClockWise();
        int l = plan.larg(), p = plan.prof(), h = plan.haut();
        // Centres the width on the player's line, two blocks ahead. With l=5 the columns lie at
        // offsets -2 to +2; with l=4 they lie at -2 to +1.
        BlockPos coin = pieds.relative(face, 2).relative(droite, -(l / 2));
        // A mutable counter that mettre increments for each block actually set.
        int[] poses = {0};
        Palette pal = plan.palette();
        for (int ia = 0; ia < l; ia++) {
            for (int ib = 0; ib < p; ib++) {
                BlockPos sol = coin.relative(droite, ia).relative(face, ib);
                boolean bord = ia == 0 || ib == 0 || ia == l - 1 || ib == p - 1;
                boolean angle = (ia == 0 || ia == l - 1) && (ib == 0 || ib == p - 1);
                // The middle cell of the side facing the player; ABRI, TOUR and DOME leave it open
                // for y 0 and 1, forming a two-high doorway.
                boolean porte = ib == 0 && ia == l / 2;
                switch (plan.forme()) {
                    case ABRI, TOUR -> {
                        // The floor goes one block below foot level, so the walls start level with
                        // the player's feet.
                        mettre(monde, sol.below(), pal.sol(), poses);
                        // Walls fill only the outer ring up to h-2, and the roof then covers the
                        // whole footprint at h-1. With h=4 that gives walls three high and the
                        // roof on the fourth layer.
                        for (int y = 0; y < h - 1; y++)
                            if (bord && !(porte && y < 2))
                                mettre(monde, sol.above(y), angle ? pal.pilier() : pal.mur(), poses); // pilier aux coins
                        mettre(monde, sol.above(h - 1), pal.toit(), poses);
                    }
                    case MUR -> {
                        // Every cell is filled to full height; the top layer uses the roof block
                        // and both end columns use the pillar block.
                        for (int y = 0; y < h; y++)
                            mettre(monde, sol.above(y), y == h - 1 ? pal.toit()
                                    : (angle || ia == 0 || ia == l - 1 ? pal.pilier() : pal.mur()), poses);
                    }
                    // Height is ignored: a platform is a single floor layer at foot level minus
                    // one.
                    case PLATEFORME -> mettre(monde, sol.below(), pal.sol(), poses);
                    case DOME -> {
                        mettre(monde, sol.below(), pal.sol(), poses);
                        double cx = (l - 1) / 2.0, cz = (p - 1) / 2.0;
                        for (int y = 0; y < h; y++) {
                            // Coordinates are normalised to a half-ellipsoid, so r ≤ 1 is inside
                            // the dome and ey runs from 0 at the base to just under 1 at the top
                            // layer.
                            double ex = (ia - cx) / (l / 2.0), ez = (ib - cz) / (p / 2.0), ey = (double) y / h;
                            double r = ex * ex + ez * ez + ey * ey;
                            // Inner radius squared that sets shell thickness. For 5x5x4: the
                            // smallest side is min(5,5,8)=5, so (1-1.6/5)²≈0.46. The centre cell
                            // at y=0 has r=0 and stays hollow, while the corner cell has
                            // r=0.64+0.64=1.28 and is left out, which rounds the base. Sides of 1
                            // clamp to 0, so the volume is solid.
                            double ri = Math.pow(Math.max(0, 1 - 1.6 / Math.min(l, Math.min(p, h * 2))), 2);
                            // The top layer is filled wherever it is inside the outer surface,
                            // even within the hollow, to close the roof.
                            if (r <= 1 && (r >= ri || y == h - 1) && !(porte && y < 2))
                                mettre(monde, sol.above(y), y >= h - 2 ? pal.toit() : pal.mur(), poses);
                        }
                    }
                }
            }
        }
        // Sound and particles play at the footprint centre only when at least one block was
        // placed.
        if (poses[0] > 0) {
            BlockPos c = coin.relative(droite, l / 2).relative(face, p / 2);
            monde.playSound(null, c, net.minecraft.sounds.SoundEvents.BONE_MEAL_USE,
                    net.minecraft.sounds.SoundSource.BLOCKS, 1.0F, 0.8F);
            monde.playSound(null, c, net.minecraft.sounds.SoundEvents.AZALEA_LEAVES_PLACE,
                    net.minecraft.sounds.SoundSource.BLOCKS, 1.0F, 0.7F);
            monde.sendParticles(net.minecraft.core.particles.ParticleTypes.HAPPY_VILLAGER,
                    c.getX() + 0.5, c.getY() + h * 0.5, c.getZ() + 0.5, 60, l * 0.4, h * 0.4, p * 0.4, 0.02);
        }
        return poses[0];
    }

    private static void mettre(ServerLevel monde, BlockPos position, net.minecraft.world.level.block.Block bloc, int[] poses) {
        var ici = monde.getBlockState(position);
        if (!ici.isAir() && !ici.canBeReplaced()) return; // jamais un bloc solide déjà là
        // Skips any state that carries a fluid, such as water or waterlogged blocks, even if it
        // could otherwise be replaced.
        if (!ici.getFluidState().isEmpty() && !ici.isAir()) return;
        net.minecraft.world.level.block.state.BlockState etat = bloc.defaultBlockState();
        // Leaves are marked persistent so the roofs do not decay without nearby logs.
        if (etat.hasProperty(net.minecraft.world.level.block.LeavesBlock.PERSISTENT))
            etat = etat.setValue(net.minecraft.world.level.block.LeavesBlock.PERSISTENT, true);
        // Flag 3 updates neighbours and sends the change to clients.
        monde.setBlock(position, etat, 3);
        poses[0]++;
    }
}
