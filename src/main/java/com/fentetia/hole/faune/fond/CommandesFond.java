/*
 * Registers a tree of operator-level test subcommands under fentetia_hole hole fond and implements
 * each one against the stratum-1 level. Most handlers read per-column terrain data from
 * OutilsFond.colonne (ground height sol, pic, pointe, eau depth, hostile and fosse flags) to find
 * ground, peaks or pools. They then place Piquemite, Guettemare or Stalagmime mobs or tagged test
 * prey there, move the prey, simulate spawning and ambience, or print state. Every handler except
 * site first gets the level through s1, returns 0 when it is missing, reports through dire, and
 * returns a count as the command result. Test prey carry the tag fentetia_hole_proie_test and bath
 * subjects carry "bain"; nettoyer discards both along with all three fond mob kinds and releases
 * the chunks that eau recorded in CHUNKS_FORCES.
 */
package com.fentetia.hole.faune.fond;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.fentetia.hole.RacineCommande;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate1.eau.EauBouillante;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

/**
 * Sous-commandes de test {@code /fentetia_hole hole fond ...} (permission de
 * niveau 2) : reperage du terrain de la strate 1, pose de la faune du fond
 * et de proies de test, et observation.
 */
public final class CommandesFond {

    /**
     * Holds only static members, so no instance is ever built.
     */
    private CommandesFond() {}

    /** Chunks forces par la sous-commande eau, relaches par nettoyer. */
    private static final Set<Long> CHUNKS_FORCES = new HashSet<>();

    /**
     * Called with the server's command dispatcher; each literal maps to one handler below, and the
     * int a handler returns becomes the command's result.
     */
    public static void enregistrer(CommandDispatcher<CommandSourceStack> d) {
        // The permission check sits on the hole node, so every fond subcommand under it needs
        // level 2. Integer and double bounds are enforced by Brigadier while parsing, so handlers
        // never see a carte radius above 16 or an essais count above 100000. proie takes an
        // optional trailing literal libre that switches the prey kind.
        RacineCommande.enregistrer(d, Commands.literal("fentetia_hole")
                .then(Commands.literal("hole")
                        .requires(s -> s.hasPermission(2))
                        .then(Commands.literal("fond")
                                .then(Commands.literal("site")
                                        .then(xz(Commands.argument("rayon", IntegerArgumentType
                                                .integer(1, 256)).executes(CommandesFond::site))))
                                .then(Commands.literal("carte")
                                        .then(xz(Commands.argument("rayon", IntegerArgumentType
                                                .integer(1, 16)).executes(CommandesFond::carte))))
                                .then(Commands.literal("piquemite")
                                        .then(xz(Commands.argument("n", IntegerArgumentType.integer(1, 32))
                                                .then(Commands.argument("mode", StringArgumentType.word())
                                                        .executes(CommandesFond::piquemite)))))
                                .then(Commands.literal("guettemare")
                                        .then(Commands.argument("x", IntegerArgumentType.integer())
                                                .then(Commands.argument("z", IntegerArgumentType.integer())
                                                        .executes(CommandesFond::guettemare))))
                                .then(Commands.literal("stalagmime")
                                        .then(xz(Commands.argument("mode", StringArgumentType.word())
                                                .executes(CommandesFond::stalagmime))))
                                .then(Commands.literal("charger")
                                        .then(Commands.argument("x", DoubleArgumentType.doubleArg())
                                                .then(Commands.argument("z", DoubleArgumentType.doubleArg())
                                                        .executes(CommandesFond::charger))))
                                .then(Commands.literal("regard")
                                        .then(Commands.argument("x", DoubleArgumentType.doubleArg())
                                                .then(Commands.argument("y", DoubleArgumentType.doubleArg())
                                                .then(Commands.argument("z", DoubleArgumentType.doubleArg())
                                                        .executes(CommandesFond::regard)))))
                                .then(Commands.literal("proie")
                                        .then(Commands.argument("x", IntegerArgumentType.integer())
                                                .then(Commands.argument("z", IntegerArgumentType.integer())
                                                        .executes(c -> proie(c, false))
                                                        .then(Commands.literal("libre")
                                                                .executes(c -> proie(c, true))))))
                                .then(Commands.literal("frapper")
                                        .then(Commands.argument("degats",
                                                        DoubleArgumentType.doubleArg(0, 100))
                                                .executes(CommandesFond::frapper)))
                                .then(Commands.literal("deplacer")
                                        .then(Commands.argument("x", DoubleArgumentType.doubleArg())
                                                .then(Commands.argument("y", DoubleArgumentType.doubleArg())
                                                .then(Commands.argument("z", DoubleArgumentType.doubleArg())
                                                        .executes(CommandesFond::deplacer)))))
                                .then(Commands.literal("pas")
                                        .then(Commands.argument("x", DoubleArgumentType.doubleArg())
                                                .then(Commands.argument("z", DoubleArgumentType.doubleArg())
                                                        .executes(CommandesFond::pas))))
                                .then(Commands.literal("accroupie")
                                        .then(Commands.argument("oui", StringArgumentType.word())
                                                .executes(CommandesFond::accroupie)))
                                .then(Commands.literal("simuler")
                                        .then(xz(Commands.argument("rayon",
                                                        IntegerArgumentType.integer(0, 256))
                                                .then(Commands.argument("essais",
                                                                IntegerArgumentType.integer(1, 100000))
                                                        .executes(CommandesFond::simuler)))))
                                .then(Commands.literal("ambiance")
                                        .then(Commands.argument("x", DoubleArgumentType.doubleArg())
                                                .then(Commands.argument("y", DoubleArgumentType.doubleArg())
                                                .then(Commands.argument("z", DoubleArgumentType.doubleArg())
                                                .then(Commands.argument("n",
                                                                IntegerArgumentType.integer(1, 100000))
                                                        .executes(CommandesFond::ambiance))))))
                                .then(Commands.literal("eau")
                                        .then(Commands.argument("x", IntegerArgumentType.integer())
                                                .then(Commands.argument("z", IntegerArgumentType.integer())
                                                        .executes(CommandesFond::eau))))
                                .then(Commands.literal("stats").executes(CommandesFond::stats))
                                .then(Commands.literal("vues")
                                        .executes(CommandesFond::vues))
                                .then(Commands.literal("nettoyer").executes(CommandesFond::nettoyer)))));
    }

    /**
     * Wraps a tail of the command tree so that it is reached only after integer x and z arguments,
     * in that order.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> xz(
            ArgumentBuilder<CommandSourceStack, ?> suite) {
        // Returns the x builder; z is chained under it and the given tail under z, so the handler
        // can read x, z and the tail's own arguments from one context.
        return Commands.argument("x", IntegerArgumentType.integer())
                .then(Commands.argument("z", IntegerArgumentType.integer()).then(suite));
    }

    /**
     * Sends a line back to the command's source only.
     */
    private static void dire(CommandContext<CommandSourceStack> c, String texte) {
        // The message is built lazily by the supplier, and the false flag keeps it from being
        // relayed to other operators.
        c.getSource().sendSuccess(() -> Component.literal(texte), false);
    }

    /**
     * Looks up the stratum-1 level from the server; callers must return early on null, since the
     * message has already been sent here.
     */
    private static @Nullable ServerLevel s1(CommandContext<CommandSourceStack> c) {
        // The result comes from Strates.strate1 and may be null when that level is not present on
        // this server.
        ServerLevel s1 = Strates.strate1(c.getSource().getServer());
        if (s1 == null) {
            dire(c, "strate 1 absente");
        } else {
            // relance le compteur d'inactivite de la dimension
            s1.resetEmptyTime();
        }
        // Returns the same reference it looked up, so a non-null result always has had its
        // empty-time reset.
        return s1;
    }

    /** Premier point marchable de la colonne, de bas en haut : sol solide
     *  dessous, place libre et sans fluide pour les pieds, rien au-dessus. */
    @Nullable
    static Vec3 sol(ServerLevel s1, int x, int z) {
        // The vertical scan covers only a band around the column's known shape, so ground far
        // above or below that band is not found.
        var k = OutilsFond.colonne(x, z);
        // hors colonne connue, on borne la recherche a une bande fixe
        int y0 = k == null ? -4 : k.sol - 3;
        // With a known column where sol=10, pic=0 and pointe=2, the scan runs from y=7 to y=16; an
        // unknown column is scanned from y=-4 to y=44.
        int y1 = k == null ? 44 : k.sol + k.pic + k.pointe + 4;
        // Scanning upward returns the lowest standing spot, so in a column with several ledges the
        // bottom one wins.
        for (int y = y0; y <= y1; y++) {
            BlockPos p = new BlockPos(x, y, z);
            // The block below the feet must have a non-empty collision shape to stand on.
            if (s1.getBlockState(p.below()).getCollisionShape(s1, p.below()).isEmpty()) continue;
            // The feet block must have no collision shape; fluids are tested separately because
            // water has no collision.
            if (!s1.getBlockState(p).getCollisionShape(s1, p).isEmpty()) continue;
            if (!s1.getFluidState(p).isEmpty()) continue;
            // Two clear blocks are required so a player-sized body fits.
            if (!s1.getBlockState(p.above()).getCollisionShape(s1, p.above()).isEmpty()) continue;
            // hauteur exacte de la forme de collision (dalles...)
            double haut = s1.getBlockState(p.below()).getCollisionShape(s1, p.below())
                    .max(Direction.Axis.Y);
            // The returned y is the top of the supporting shape: a full block under feet position
            // y gives exactly y, a bottom slab gives y - 0.5. x and z are the block centre.
            return new Vec3(x + 0.5, y - 1 + haut, z + 0.5);
        }
        // Null means no standing spot exists within the band; callers report that or skip the
        // column.
        return null;
    }

    /** Compte les colonnes hostiles autour d'un point et localise le sol nu,
     *  la pointe et la mare profonde les plus proches. */
    private static int site(CommandContext<CommandSourceStack> c) {
        // Works only from column data, so it needs no level and never calls s1.
        int x0 = IntegerArgumentType.getInteger(c, "x");
        int z0 = IntegerArgumentType.getInteger(c, "z");
        int r = IntegerArgumentType.getInteger(c, "rayon");
        int nHostile = 0, nEboulis = 0, nPointe = 0;
        int nMare = 0, nMareProfonde = 0;
        int[] eboulis = null, pointe = null, mare = null;
        double dEb = Double.MAX_VALUE, dPo = Double.MAX_VALUE, dMa = Double.MAX_VALUE;
        // Scans the square of side 2r+1 centred on the point, for example 21 by 21 columns for
        // r=10.
        for (int x = x0 - r; x <= x0 + r; x++) {
            for (int z = z0 - r; z <= z0 + r; z++) {
                var k = OutilsFond.colonne(x, z);
                // Unknown, non-hostile and fosse columns are left out of every count.
                if (k == null || !k.hostile || k.fosse) continue;
                nHostile++;
                // The squared distance is computed in double so large coordinates cannot overflow
                // an int; only comparisons use it, so no square root is needed.
                double d = (double) (x - x0) * (x - x0) + (double) (z - z0) * (z - z0);
                // The categories are exclusive and tested in order: any water makes a pool,
                // otherwise a pointe makes a spike, otherwise a column with no pic is bare ground.
                // A column with a pic but no pointe counts only as hostile.
                if (k.eau > 0) {
                    nMare++;
                    if (k.eau >= 2) {
                        nMareProfonde++;
                        // Only pools at least 2 deep are candidates; with strict less-than, equal
                        // distances keep the first column met, the one with smaller x, then
                        // smaller z.
                        if (d < dMa) { dMa = d; mare = new int[]{x, k.sol, z, k.eau}; }
                    }
                } else if (k.pointe > 0) {
                    nPointe++;
                    // For a spike the reported y is the summit, sol + pic + pointe, and the fourth
                    // slot keeps the pic height shown as the cone.
                    if (d < dPo) { dPo = d; pointe = new int[]{x, k.sol + k.pic + k.pointe, z, k.pic}; }
                } else if (k.pic == 0) {
                    nEboulis++;
                    if (d < dEb) { dEb = d; eboulis = new int[]{x, k.sol, z, 0}; }
                }
            }
        }
        // cote is the square's side, so the total shown is (2r+1) squared, for example 441 for
        // r=10.
        int cote = 2 * r + 1;
        dire(c, String.format(Locale.ROOT,
                "site (%d, %d) r=%d : %d/%d colonnes hostiles, %d sol nu, %d pointes, %d mares (%d profondes >= 2)",
                x0, z0, r, nHostile, cote * cote, nEboulis, nPointe, nMare, nMareProfonde));
        dire(c, "sol nu le plus proche : " + (eboulis == null ? "-"
                : eboulis[0] + " " + eboulis[1] + " " + eboulis[2]));
        dire(c, "pointe la plus proche (sommet) : " + (pointe == null ? "-"
                : pointe[0] + " " + pointe[1] + " " + pointe[2] + " (cone " + pointe[3] + ")"));
        dire(c, "mare profonde la plus proche (magma) : " + (mare == null ? "-"
                : mare[0] + " " + mare[1] + " " + mare[2] + " (eau " + mare[3] + ")"));
        // Returns the number of hostile columns, which is zero when none are found.
        return nHostile;
    }

    /** Carte ASCII autour d'un point, vue du ciel. {@code G} = guettemare,
     *  {@code Q} piquemite, {@code S} stalagmime, {@code @} une proie,
     *  {@code ~} mare, {@code A} pic, {@code ^} pointe, {@code g} eboulis,
     *  {@code d} bloc de dripstone, {@code m} mousse, {@code .} autre sol,
     *  {@code #} hors sol hostile. */
    private static int carte(CommandContext<CommandSourceStack> c) {
        // Builds a character grid from column data, overlays tracked entities, prints it row by
        // row, then prints a second grid of ground-height digits.
        ServerLevel s1 = s1(c);
        if (s1 == null) return 0;
        int x0 = IntegerArgumentType.getInteger(c, "x");
        int z0 = IntegerArgumentType.getInteger(c, "z");
        int r = IntegerArgumentType.getInteger(c, "rayon");
        // Rows are indexed by dz + r and columns by dx + r, so row 0 is the northernmost line at
        // z0 - r and each line reads west to east.
        char[][] g = new char[2 * r + 1][2 * r + 1];
        for (int dz = -r; dz <= r; dz++) {
            for (int dx = -r; dx <= r; dx++) {
                int x = x0 + dx, z = z0 + dz;
                var k = OutilsFond.colonne(x, z);
                char ch;
                // Unlike site, a pic is tested before a pointe here, so a column with both shows
                // as A.
                if (k == null || !k.hostile || k.fosse) {
                    ch = '#';
                } else if (k.eau > 0) {
                    ch = '~';
                } else if (k.pic > 0) {
                    ch = 'A';
                } else if (k.pointe > 0) {
                    ch = '^';
                } else {
                    // Only plain ground looks at the real block at sol, telling scree, dripstone
                    // and moss apart.
                    var b = s1.getBlockState(new BlockPos(x, k.sol, z));
                    ch = OutilsFond.eboulis(b) ? 'g'
                            : b.is(Blocks.DRIPSTONE_BLOCK) ? 'd'
                            : b.is(Blocks.MOSS_BLOCK) ? 'm' : '.';
                }
                g[dz + r][dx + r] = ch;
            }
        }
        // les entites par-dessus, en une passe
        AABB zone = new AABB(x0 - r, s1.getMinBuildHeight(), z0 - r,
                x0 + r + 1, s1.getMaxBuildHeight(), z0 + r + 1);
        // One entity query spans the whole square over the full build height; where several
        // entities share a cell, the last one returned wins.
        for (Entity e : s1.getEntities((Entity) null, zone, e ->
                e instanceof Piquemite || e instanceof Guettemare
                        || e instanceof Stalagmime
                        || e.getTags().contains("fentetia_hole_proie_test"))) {
            // Entity positions are floored to block coordinates, so an entity at x = -0.3 falls in
            // column -1.
            int dx = Mth.floor(e.getX()) - x0 + r;
            int dz = Mth.floor(e.getZ()) - z0 + r;
            // The box includes the far edge x0 + r + 1, so an entity can round to just outside the
            // grid; the bounds check drops it.
            if (dx >= 0 && dz >= 0 && dx <= 2 * r && dz <= 2 * r) {
                g[dz][dx] = e instanceof Piquemite ? 'Q'
                        : e instanceof Guettemare ? 'G'
                        : e instanceof Stalagmime ? 'S' : '@';
            }
        }
        dire(c, "carte (" + (x0 - r) + ".." + (x0 + r) + ", "
                + (z0 - r) + ".." + (z0 + r) + ") ligne 0 = z " + (z0 - r));
        for (char[] ligne : g) dire(c, new String(ligne));
        // la meme zone, chiffre des unites du y du sol
        dire(c, "hauteurs (unites de y du sol) :");
        for (int dz = -r; dz <= r; dz++) {
            StringBuilder l = new StringBuilder();
            for (int dx = -r; dx <= r; dx++) {
                var k = OutilsFond.colonne(x0 + dx, z0 + dz);
                // floorMod keeps negative heights as one digit: sol = -3 prints 7, sol = 12 prints
                // 2.
                l.append(k == null ? '#' : (char) ('0' + Math.floorMod(k.sol, 10)));
            }
            dire(c, l.toString());
        }
        // Always returns 1 once the level exists, whatever the map shows.
        return 1;
    }

    /** Pose jusqu'a {@code n} piquemites au sol : la premiere au point donne,
     *  les autres a 3 blocs au plus. Le mode {@code enfouie} les prepare
     *  enfouies, tout autre mode actives. */
    private static int piquemite(CommandContext<CommandSourceStack> c) {
        // Tries random spots until n are placed or the attempt budget is spent, adding each
        // accepted mob to the level at once.
        ServerLevel s1 = s1(c);
        if (s1 == null) return 0;
        int x0 = IntegerArgumentType.getInteger(c, "x");
        int z0 = IntegerArgumentType.getInteger(c, "z");
        int n = IntegerArgumentType.getInteger(c, "n");
        boolean enfouie = "enfouie".equals(StringArgumentType.getString(c, "mode"));
        RandomSource r = s1.getRandom();
        StringBuilder b = new StringBuilder();
        int poses = 0;
        // The budget is six attempts per requested mob, so n=4 allows 24 tries and may place fewer
        // than four.
        for (int i = 0; i < n * 6 && poses < n; i++) {
            // The first attempt uses the exact point; later ones add nextInt(7) - 3 on each axis,
            // an offset from -3 to 3.
            int x = i == 0 ? x0 : x0 + r.nextInt(7) - 3;
            int z = i == 0 ? z0 : z0 + r.nextInt(7) - 3;
            Vec3 p = sol(s1, x, z);
            if (p == null) continue;
            var m = FauneFond.PIQUEMITE.get().create(s1);
            // If the entity type cannot create an instance, the loop stops and the count placed so
            // far is returned without a message.
            if (m == null) return poses;
            // Yaw is one of eight directions in 45-degree steps; pitch is zero.
            m.moveTo(p.x, p.y, p.z, r.nextInt(8) * 45F, 0);
            // A spot is rejected when the new mob would collide with blocks or when another
            // Piquemite lies within its box grown by 0.3.
            if (!s1.noCollision(m) || !s1.getEntitiesOfClass(Piquemite.class,
                    m.getBoundingBox().inflate(0.3)).isEmpty()) continue;
            // finalizeSpawn runs before preparer, so the mode set by preparer is applied after the
            // usual spawn setup.
            m.finalizeSpawn(s1, s1.getCurrentDifficultyAt(m.blockPosition()),
                    MobSpawnType.COMMAND, null);
            m.preparer(enfouie);
            m.setPersistenceRequired();
            s1.addFreshEntity(m);
            poses++;
            // Each accepted mob adds its entity id, position and the name of the block 0.2 below
            // its feet to the report line.
            b.append(String.format(Locale.ROOT, " %d@(%.1f %.2f %.1f)%s",
                    m.getId(), p.x, p.y, p.z,
                    s1.getBlockState(BlockPos.containing(p.x, p.y - 0.2, p.z))
                            .getBlock().getName().getString()));
        }
        // The mode word is matched exactly against enfouie; any other word, including a
        // misspelling, places active mobs.
        dire(c, poses + " piquemite(s) " + (enfouie ? "enfouie(s)" : "active(s)") + " :" + b);
        return poses;
    }

    /** Pose une stalagmime assise sur un sol libre pres d'un point, en
     *  preferant les places proches et entourees de pointes. Un mode finissant
     *  par {@code _ici} ne cherche que sur le point donne ; un mode commencant
     *  par {@code deguise} la deguise. */
    private static int stalagmime(CommandContext<CommandSourceStack> c) {
        // Scores every eligible column near the point and places a single mob on the best one.
        ServerLevel s1 = s1(c);
        if (s1 == null) return 0;
        int x0 = IntegerArgumentType.getInteger(c, "x");
        int z0 = IntegerArgumentType.getInteger(c, "z");
        String mode = StringArgumentType.getString(c, "mode");
        boolean deguise = mode.startsWith("deguise");
        // With a mode ending in _ici the radius is 0, so only the given column is tried.
        int rc = mode.endsWith("_ici") ? 0 : 8;
        BlockPos best = null;
        double sBest = Double.MAX_VALUE;
        int nBest = 0;
        for (int x = x0 - rc; x <= x0 + rc; x++) {
            for (int z = z0 - rc; z <= z0 + rc; z++) {
                var k = OutilsFond.colonne(x, z);
                // Only plain ground qualifies: water, pic or pointe columns are skipped along with
                // unknown, non-hostile and fosse ones.
                if (k == null || !k.hostile || k.fosse || k.eau > 0
                        || k.pic > 0 || k.pointe > 0) continue;
                BlockPos b = new BlockPos(x, k.sol + 1, z);
                // The spot one above the ground must pass Stalagmime.assise and hold no entity in
                // its block space.
                if (!Stalagmime.assise(s1, b)) continue;
                if (!s1.getEntitiesOfClass(Entity.class, new AABB(b)).isEmpty()) continue;
                // chaque pointe proche vaut 4 blocs de distance en moins
                int n = Stalagmime.pointesAutour(s1, b, 2, 1);
                // Lower scores win. A column 6 blocks away with 2 spikes nearby scores 6 - 8 = -2
                // and beats a column 1 block away with none, which scores 1.
                double sc = Math.sqrt((double) (x - x0) * (x - x0)
                        + (double) (z - z0) * (z - z0)) - 4.0 * n;
                if (sc < sBest) {
                    sBest = sc;
                    best = b;
                    nBest = n;
                }
            }
        }
        if (best == null) {
            dire(c, "pas de sol d'eboulis libre pres de " + x0 + " " + z0);
            return 0;
        }
        // Creation failure returns 0 without a message, unlike the no-ground case above.
        var m = FauneFond.STALAGMIME.get().create(s1);
        if (m == null) return 0;
        // The mob stands centred on the block with no rotation.
        m.moveTo(best.getX() + 0.5, best.getY(), best.getZ() + 0.5, 0, 0);
        m.finalizeSpawn(s1, s1.getCurrentDifficultyAt(best), MobSpawnType.COMMAND, null);
        // Disguising comes after finalizeSpawn and uses the chosen block position.
        if (deguise) m.deguiser(best);
        m.setPersistenceRequired();
        s1.addFreshEntity(m);
        // The state name is looked up by the index that etat returns after setup, so the report
        // shows the state the mob starts in.
        dire(c, String.format(Locale.ROOT,
                "stalagmime %d en (%.3f %d %.3f) sur %s, %d pointe(s) a 2 blocs, etat %s",
                m.getId(), m.getX(), best.getY(), m.getZ(),
                s1.getBlockState(best.below()).getBlock().getName().getString(), nBest,
                Stalagmime.NOMS_ETATS[m.etat()]));
        return 1;
    }

    /** Fait charger vers un point la stalagmime chargee la plus proche
     *  (distance en x et z). */
    private static int charger(CommandContext<CommandSourceStack> c) {
        // Picks one mob and asks it to charge; no other mob is tried if it refuses.
        ServerLevel s1 = s1(c);
        if (s1 == null) return 0;
        double x = DoubleArgumentType.getDouble(c, "x");
        double z = DoubleArgumentType.getDouble(c, "z");
        Stalagmime best = null;
        // Every loaded Stalagmime is compared by horizontal distance only, since each is measured
        // at its own y.
        for (Entity e : s1.getAllEntities()) {
            if (e instanceof Stalagmime m
                    && (best == null || m.distanceToSqr(x, m.getY(), z)
                            < best.distanceToSqr(x, best.getY(), z))) {
                best = m;
            }
        }
        // chargerVers returning false and having no mob at all both end with the same message and
        // a result of 0.
        if (best == null || !best.chargerVers(new Vec3(x, best.getY(), z))) {
            dire(c, "pas de stalagmime eveillee pour charger");
            return 0;
        }
        dire(c, String.format(Locale.ROOT, "stalagmime %d charge vers (%.1f %.1f)",
                best.getId(), x, z));
        return 1;
    }

    /** Tire n fois l'ambiance depuis un point (graine n) et resume, par type
     *  de son, le nombre de tirages, la distance moyenne et l'ecart vertical
     *  maximal. Un y de -999 ou moins prend le dessus du sol et de l'eau de la
     *  colonne. */
    private static int ambiance(CommandContext<CommandSourceStack> c) {
        // Draws n ambience picks from a fixed-seed random source and aggregates them per sound
        // type.
        ServerLevel s1 = s1(c);
        if (s1 == null) return 0;
        Vec3 p = new Vec3(DoubleArgumentType.getDouble(c, "x"),
                DoubleArgumentType.getDouble(c, "y"),
                DoubleArgumentType.getDouble(c, "z"));
        // A y of -999 or less asks for the column's surface; for sol=10 with 2 of water the point
        // is raised to y=13.
        if (p.y <= -999) {
            var k = OutilsFond.colonne((int) Math.floor(p.x), (int) Math.floor(p.z));
            // If the column is unknown the height falls back to 0.
            p = new Vec3(p.x, k == null ? 0 : k.sol + 1 + k.eau, p.z);
        }
        int n = IntegerArgumentType.getInteger(c, "n");
        // Seeding with n makes the run repeatable: the same n at the same point on an unchanged
        // level gives the same picks.
        RandomSource r = RandomSource.create(n);
        // Each per-type array is indexed by the type number that choisir returns, sized by the
        // names table.
        int[] par = new int[AmbianceFond.NOMS.length];
        double[] dist = new double[par.length];
        double[] dyMax = new double[par.length];
        int rien = 0;
        StringBuilder ex = new StringBuilder();
        for (int i = 0; i < n; i++) {
            // A null pick means no sound for this draw; it is counted in rien and adds nothing to
            // the per-type sums.
            var ch = AmbianceFond.choisir(s1, p, r);
            if (ch == null) {
                rien++;
                continue;
            }
            // Counts, total distance and largest vertical gap are kept per type; the average is
            // taken only when printing.
            par[ch.type()]++;
            dist[ch.type()] += ch.pos().distanceTo(p);
            dyMax[ch.type()] = Math.max(dyMax[ch.type()], Math.abs(ch.pos().y - p.y));
            // Only the first four draws can add an example, and fewer appear if some of them are
            // null.
            if (i < 4) {
                ex.append(String.format(Locale.ROOT, " | %s en (%.1f, %.1f, %.1f) vol %.2f haut %.2f",
                        AmbianceFond.NOMS[ch.type()], ch.pos().x, ch.pos().y, ch.pos().z,
                        ch.volume(), ch.hauteur()));
            }
        }
        StringBuilder sb = new StringBuilder(String.format(Locale.ROOT,
                "ambiance en (%.1f, %.1f, %.1f) : %d tirages, %d sans son",
                p.x, p.y, p.z, n, rien));
        // Types never drawn are left out of the summary, so dividing by par[t] never divides by
        // zero.
        for (int t = 0; t < par.length; t++) {
            if (par[t] > 0) {
                sb.append(String.format(Locale.ROOT, ", %s %d (dist moy %.1f, |dy| max %.1f)",
                        AmbianceFond.NOMS[t], par[t], dist[t] / par[t], dyMax[t]));
            }
        }
        dire(c, sb.append(ex).toString());
        // Returns how many draws produced a sound.
        return n - rien;
    }

    /** Tourne toutes les proies de test vers un point (corps et tete en
     *  lacet, et tangage). */
    private static int regard(CommandContext<CommandSourceStack> c) {
        // Turns all test prey toward the point from their eye height.
        ServerLevel s1 = s1(c);
        if (s1 == null) return 0;
        double x = DoubleArgumentType.getDouble(c, "x");
        double y = DoubleArgumentType.getDouble(c, "y");
        double z = DoubleArgumentType.getDouble(c, "z");
        int n = 0;
        for (Mob zb : proies(s1)) {
            // The vertical offset is taken from eye height so the pitch aims the eyes, not the
            // feet.
            double dx = x - zb.getX(), dy = y - zb.getEyeY(), dz = z - zb.getZ();
            // The constant converts radians to degrees, and 90 is subtracted because a yaw of 0
            // faces positive z; a target straight along positive x gives atan2 = 0 and a yaw of
            // -90.
            float lacet = (float) (Mth.atan2(dz, dx) * 57.2957763671875) - 90F;
            // Pitch is negated because upward looks use negative pitch: a target above the eyes
            // gives a positive atan2 and a negative pitch.
            float tangage = (float) -(Mth.atan2(dy, Math.sqrt(dx * dx + dz * dz))
                    * 57.2957763671875);
            zb.setYRot(lacet);
            zb.setYHeadRot(lacet);
            // Body yaw is set along with head and facing yaw so all three agree at once.
            zb.yBodyRot = lacet;
            zb.setXRot(tangage);
            n++;
        }
        dire(c, n + " proie(s) regardent (" + x + " " + y + " " + z + ")");
        return n;
    }

    /**
     * Scans every loaded entity in the level, so the cost grows with the entity count; only Mob
     * instances with the test tag are kept.
     */
    private static List<Mob> proies(ServerLevel s1) {
        List<Mob> l = new ArrayList<>();
        for (Entity e : s1.getAllEntities()) {
            if (e instanceof Mob m && m.getTags().contains("fentetia_hole_proie_test")) {
                l.add(m);
            }
        }
        return l;
    }

    /** Pose au sol une proie de test de 1000 PV : par defaut un zombie sans
     *  IA, avec {@code libre} un cochon sans buts et sans vitesse. */
    private static int proie(CommandContext<CommandSourceStack> c, boolean libre) {
        // Places one tagged prey on the column's ground, frozen or free depending on the trailing
        // literal.
        ServerLevel s1 = s1(c);
        if (s1 == null) return 0;
        int x = IntegerArgumentType.getInteger(c, "x");
        int z = IntegerArgumentType.getInteger(c, "z");
        // The ground spot comes from sol, so the prey stands on the top of the collision shape,
        // slabs included.
        Vec3 p = sol(s1, x, z);
        var zb = libre ? EntityType.PIG.create(s1) : EntityType.ZOMBIE.create(s1);
        // Missing ground and a failed creation both give the no-ground message.
        if (p == null || zb == null) {
            dire(c, "pas de sol en " + x + " " + z);
            return 0;
        }
        zb.moveTo(p.x, p.y, p.z, 0, 0);
        if (libre) {
            // The free pig keeps its AI but loses its goals, and zero base speed keeps it in
            // place.
            zb.removeFreeWill();
            zb.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0);
        } else {
            // The zombie gets no AI at all.
            zb.setNoAi(true);
        }
        zb.setPersistenceRequired();
        zb.addTag("fentetia_hole_proie_test");
        // Max health is raised before setHealth because setHealth clamps to the current maximum,
        // which would otherwise keep the value at the default.
        zb.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        zb.setHealth(1000);
        // The prey is marked on ground before it is added.
        zb.setOnGround(true);
        s1.addFreshEntity(zb);
        dire(c, String.format(Locale.ROOT, "proie %s %d en (%.1f %.2f %.1f) sur %s",
                libre ? "libre" : "figee", zb.getId(), p.x, p.y, p.z,
                s1.getBlockState(BlockPos.containing(p.x, p.y - 0.2, p.z))
                        .getBlock().getName().getString()));
        return 1;
    }

    /** Pose une guettemare dans la mare profonde (eau >= 2) la plus proche
     *  d'un point, a 24 blocs au plus, ou elle peut se loger. */
    private static int guettemare(CommandContext<CommandSourceStack> c) {
        // Searches a 49 by 49 square (24 each way) for the nearest column that can house the mob.
        ServerLevel s1 = s1(c);
        if (s1 == null) return 0;
        int x0 = IntegerArgumentType.getInteger(c, "x");
        int z0 = IntegerArgumentType.getInteger(c, "z");
        int[] best = null;
        double dBest = Double.MAX_VALUE;
        for (int x = x0 - 24; x <= x0 + 24; x++) {
            for (int z = z0 - 24; z <= z0 + 24; z++) {
                var k = OutilsFond.colonne(x, z);
                // Only pools at least 2 deep on hostile, non-fosse columns are considered.
                if (k == null || !k.hostile || k.fosse || k.eau < 2) continue;
                BlockPos b = new BlockPos(x, k.sol + 1, z);
                // The mob is tested one block above the pool floor with Guettemare.logeable for
                // this entity type.
                if (!Guettemare.logeable(s1, b, FauneFond.GUETTEMARE.get())) continue;
                // Nearest is by squared horizontal distance; ties keep the first column, with
                // smaller x, then smaller z.
                double d = (double) (x - x0) * (x - x0) + (double) (z - z0) * (z - z0);
                if (d < dBest) {
                    dBest = d;
                    best = new int[]{x, k.sol + 1, z, k.eau};
                }
            }
        }
        if (best == null) {
            dire(c, "pas de mare profonde pres de " + x0 + " " + z0);
            return 0;
        }
        // A failed creation returns 0 without a message.
        var g = FauneFond.GUETTEMARE.get().create(s1);
        if (g == null) return 0;
        g.moveTo(best[0] + 0.5, best[1], best[2] + 0.5, 0, 0);
        g.finalizeSpawn(s1, s1.getCurrentDifficultyAt(g.blockPosition()),
                MobSpawnType.COMMAND, null);
        g.setPersistenceRequired();
        s1.addFreshEntity(g);
        dire(c, String.format(Locale.ROOT,
                "guettemare %d en (%d %d %d) eau %d, etat %s",
                g.getId(), best[0], best[1], best[2], best[3],
                Guettemare.NOMS_ETATS[g.etat()]));
        return 1;
    }

    /** Chaque proie de test frappe des degats donnes la guettemare la plus
     *  proche d'elle, a 16 blocs au plus. */
    private static int frapper(CommandContext<CommandSourceStack> c) {
        // For each prey, looks for the nearest Guettemare and deals the given damage as that
        // prey's mob attack.
        ServerLevel s1 = s1(c);
        if (s1 == null) return 0;
        float degats = (float) DoubleArgumentType.getDouble(c, "degats");
        int n = 0;
        for (Mob zb : proies(s1)) {
            // The search area is the prey's bounding box grown by 16 on every side, a box rather
            // than a sphere. Line of sight and invisibility are ignored so a hidden mob is still
            // found.
            Guettemare g = s1.getNearestEntity(Guettemare.class,
                    TargetingConditions.forNonCombat().ignoreLineOfSight()
                            .ignoreInvisibilityTesting(),
                    zb, zb.getX(), zb.getY(), zb.getZ(),
                    zb.getBoundingBox().inflate(16));
            if (g == null) continue;
            // hurt reports whether the damage took effect; a rejected hit still prints a line and
            // still counts.
            boolean ok = g.hurt(s1.damageSources().mobAttack(zb), degats);
            dire(c, String.format(Locale.ROOT,
                    "proie %d frappe guettemare %d (%.1f) : %s, pv %.1f, etat %s",
                    zb.getId(), g.getId(), degats, ok ? "touche" : "sans effet",
                    g.getHealth(), Guettemare.NOMS_ETATS[g.etat()]));
            n++;
        }
        // Returns the number of prey that found a target, not the number of hits that landed.
        return n;
    }

    /** Teleporte toutes les proies de test en un point (x y z). */
    private static int deplacer(CommandContext<CommandSourceStack> c) {
        // Moves every test prey to the exact coordinates given, with no ground search.
        ServerLevel s1 = s1(c);
        if (s1 == null) return 0;
        double x = DoubleArgumentType.getDouble(c, "x");
        double y = DoubleArgumentType.getDouble(c, "y");
        double z = DoubleArgumentType.getDouble(c, "z");
        int n = 0;
        for (Mob zb : proies(s1)) {
            // All prey land on the same point and are not spread out.
            zb.teleportTo(x, y, z);
            // au sol seulement si un bloc touche juste sous les pieds
            zb.setOnGround(!s1.noCollision(zb,
                    zb.getBoundingBox().move(0, -0.05, 0)));
            // Counts every prey moved, whether or not it ended up on ground.
            n++;
        }
        dire(c, n + " proie(s) deplacee(s) en "
                + String.format(Locale.ROOT, "(%.2f %.2f %.2f)", x, y, z));
        return n;
    }

    /** Pose les proies de test en (x, z), a la hauteur du sol de la
     *  colonne. */
    private static int pas(CommandContext<CommandSourceStack> c) {
        // Unlike deplacer, only x and z are given; y comes from the ground found by sol.
        ServerLevel s1 = s1(c);
        if (s1 == null) return 0;
        double x = DoubleArgumentType.getDouble(c, "x");
        double z = DoubleArgumentType.getDouble(c, "z");
        // The column is the floor of each coordinate, so x = -0.3 uses column -1, while prey are
        // placed at the unrounded x and z.
        Vec3 p = sol(s1, Mth.floor(x), Mth.floor(z));
        if (p == null) {
            dire(c, "pas de sol en " + x + " " + z);
            return 0;
        }
        int n = 0;
        for (Mob zb : proies(s1)) {
            // All prey share the same spot, and each is marked on ground without any collision
            // test.
            zb.teleportTo(x, p.y, z);
            zb.setOnGround(true);
            n++;
        }
        dire(c, String.format(Locale.ROOT,
                "%d proie(s) au sol en (%.2f %.2f %.2f) sur %s", n, x, p.y, z,
                s1.getBlockState(BlockPos.containing(x, p.y - 0.2, z))
                        .getBlock().getName().getString()));
        return n;
    }

    /** Accroupit ({@code oui}) ou redresse les proies de test. */
    private static int accroupie(CommandContext<CommandSourceStack> c) {
        ServerLevel s1 = s1(c);
        if (s1 == null) return 0;
        // Only the exact word oui crouches; any other word stands the prey up.
        boolean oui = "oui".equals(StringArgumentType.getString(c, "oui"));
        int n = 0;
        for (Mob zb : proies(s1)) {
            // Sneaking is set through the shift-key flag.
            zb.setShiftKeyDown(oui);
            n++;
        }
        dire(c, n + " proie(s) " + (oui ? "accroupie(s)" : "debout"));
        return n;
    }

    /** Simule {@code essais} tentatives de spawn naturel de monstres autour
     *  d'un point, a la maniere du spawner naturel, en faisant vraiment
     *  apparaitre les mobs ; compte par type les tirages, refus et
     *  apparitions, sur colonne hostile ou non. */
    private static int simuler(CommandContext<CommandSourceStack> c) {
        // Repeats the natural spawner's group loop from random start points and really adds every
        // mob that passes, so running it fills the area.
        ServerLevel s1 = s1(c);
        if (s1 == null) return 0;
        int x0 = IntegerArgumentType.getInteger(c, "x");
        int z0 = IntegerArgumentType.getInteger(c, "z");
        int rayon = IntegerArgumentType.getInteger(c, "rayon");
        int essais = IntegerArgumentType.getInteger(c, "essais");
        RandomSource r = s1.getRandom();
        // Each array holds four counters in this order: drawn, refused, appeared, and appeared on
        // a hostile non-fosse column. The TreeMap prints types sorted by registry id.
        Map<String, int[]> parType = new TreeMap<>(); // tires, refuses, apparus, dont sur colonne hostile
        int departsSol = 0, apparus = 0, horsHostile = 0;
        StringBuilder exemples = new StringBuilder();
        // Returns the counter array for a type, creating a zeroed one on first use.
        Function<EntityType<?>, int[]> compte = t -> parType
                .computeIfAbsent(net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE
                        .getKey(t).toString(), k -> new int[4]);
        for (int e = 0; e < essais; e++) {
            // nextInt(2r+1) - r gives offsets from -r to r, so rayon 0 always starts at the given
            // point.
            int x = x0 + r.nextInt(2 * rayon + 1) - rayon;
            int z = z0 + r.nextInt(2 * rayon + 1) - rayon;
            ChunkAccess ch = s1.getChunk(x >> 4, z >> 4);
            // The start's upper bound is one above the column's top block; y is then picked
            // uniformly from the bottom of the world to that bound, both ends included.
            int haut = ch.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) + 1;
            int y = Mth.randomBetweenInclusive(r, s1.getMinBuildHeight(), haut);
            BlockPos depart = new BlockPos(x, y, z);
            // Starts inside a block that conducts redstone are skipped and add to no counter,
            // departsSol included.
            if (ch.getBlockState(depart).isRedstoneConductor(ch, depart)) continue;
            var kd = OutilsFond.colonne(x, z);
            // departsSol counts starts above the hostile column's ground and no more than 3 above
            // its summit; with sol=10, pic=0 and pointe=2 that is y 11 to 15.
            if (kd != null && kd.hostile && y > kd.sol && y <= kd.sol + kd.pic + kd.pointe + 3) {
                departsSol++;
            }
            // j counts spawns across all three groups of one trial and is compared with the
            // cluster size cap.
            int j = 0;
            // la boucle du spawner naturel, sans les conditions de distance
            // aux joueurs, avec les crochets NeoForge
        l1:
            for (int g = 0; g < 3; g++) {
                // Each group restarts its random walk from the trial's start column, and y stays
                // fixed for the whole trial.
                int l = x, m = z;
                MobSpawnSettings.SpawnerData donnees = null;
                SpawnGroupData groupe = null;
                // The first step budget is ceil of a float times 4: usually 1 to 4 steps, 0 only
                // when the float is exactly 0.
                int k1 = Mth.ceil(r.nextFloat() * 4.0F);
                int l1 = 0;
                for (int i = 0; i < k1; i++) {
                    // Each step moves each axis by the difference of two draws from 0 to 5, so by
                    // -5 to 5.
                    l += r.nextInt(6) - r.nextInt(6);
                    m += r.nextInt(6) - r.nextInt(6);
                    BlockPos p = new BlockPos(l, y, m);
                    // The spawn entry is drawn once per group, at the first step, from the monster
                    // list for that position's biome and structures.
                    if (donnees == null) {
                        WeightedRandomList<MobSpawnSettings.SpawnerData> liste =
                                s1.getChunkSource().getGenerator()
                                        .getMobsAt(s1.getBiome(p),
                                                s1.structureManager(),
                                                MobCategory.MONSTER, p);
                        Optional<MobSpawnSettings.SpawnerData> tire = liste.getRandom(r);
                        // An empty monster list ends this group only; the next group tries again.
                        if (tire.isEmpty()) break;
                        donnees = tire.get();
                        // The step budget is replaced by the entry's group size; with minCount 2
                        // and maxCount 4 it becomes 2 to 4, counted including steps already taken.
                        k1 = donnees.minCount
                                + r.nextInt(1 + donnees.maxCount - donnees.minCount);
                        compte.apply(donnees.type)[0]++;
                    }
                    EntityType<?> type = donnees.type;
                    // A position is refused if the placement type rejects it, if the type's spawn
                    // rules fail, or if its spawn box would collide.
                    if (!SpawnPlacements.isSpawnPositionOk(type, s1, p)
                            || !SpawnPlacements.checkSpawnRules(type, s1,
                                    MobSpawnType.NATURAL, p, r)
                            || !s1.noCollision(type.getSpawnAABB(l + 0.5, y, m + 0.5))) {
                        compte.apply(type)[1]++;
                        continue;
                    }
                    Entity ent = type.create(s1);
                    // A type that does not create a Mob ends the whole trial, not just the group.
                    if (!(ent instanceof Mob mob)) break l1;
                    mob.moveTo(l + 0.5, y, m + 0.5, r.nextFloat() * 360, 0);
                    // A failed NeoForge position check counts as a refusal, the same as the
                    // vanilla checks above.
                    if (EventHooks.checkSpawnPosition(mob, s1, MobSpawnType.NATURAL)) {
                        // The group data returned is passed on to the next finalizeSpawn in the
                        // same group, as the natural spawner chains it.
                        groupe = mob.finalizeSpawn(s1, s1.getCurrentDifficultyAt(mob.blockPosition()),
                                MobSpawnType.NATURAL, groupe);
                        s1.addFreshEntityWithPassengers(mob);
                        ++j;
                        ++l1;
                        apparus++;
                        // The hostile-column counter excludes fosse columns, while horsHostile
                        // counts every other appearance.
                        var cpt = compte.apply(type);
                        cpt[2]++;
                        var k = OutilsFond.colonne(l, m);
                        if (k != null && k.hostile && !k.fosse) cpt[3]++;
                        else horsHostile++;
                        // Examples stop once the text reaches 400 characters; the last one added
                        // can run past that. A trailing ! marks a column that is not hostile.
                        if (exemples.length() < 400) {
                            exemples.append(String.format(Locale.ROOT, " %s@(%d %d %d)%s",
                                    net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE
                                            .getKey(type).getPath(), l, y, m,
                                    k != null && k.hostile ? "" : "!"));
                        }
                        // Once the trial's spawn total reaches the cluster cap, the trial ends.
                        if (j >= EventHooks.getMaxSpawnClusterSize(mob)) break l1;
                        // If the group has not reached its maximum size, walking continues;
                        // otherwise this group ends and the next one begins.
                        if (!mob.isMaxGroupSizeReached(l1)) continue;
                        break;
                    } else {
                        // Mob instances that fail the position check are dropped without being
                        // added.
                        compte.apply(type)[1]++;
                    }
                }
            }
        }
        dire(c, String.format(Locale.ROOT,
                "simulation %d essais r=%d autour de (%d, %d) : %d departs dans la bande du sol hostile, %d apparitions dont %d hors sol hostile",
                essais, rayon, x0, z0, departsSol, apparus, horsHostile));
        // One line per type that was drawn, in registry-id order.
        for (var e : parType.entrySet()) {
            int[] v = e.getValue();
            dire(c, String.format(Locale.ROOT,
                    "  %s : tire %d, refuse %d, apparu %d (dont %d sur colonne hostile)",
                    e.getKey(), v[0], v[1], v[2], v[3]));
        }
        if (exemples.length() > 0) dire(c, "  exemples :" + exemples);
        return apparus;
    }

    /** Carte 17x17 de ce que voit la premiere guettemare chargee, a hauteur
     *  d'yeux au-dessus du sol : {@code o} vu a 5,5 blocs ou moins, {@code +}
     *  vu plus loin, {@code x} cache, {@code ~} eau ou pas de sol,
     *  {@code G} la guettemare. */
    private static int vues(CommandContext<CommandSourceStack> c) {
        // Uses the first Guettemare the level's entity iteration yields, so with several loaded
        // the choice follows that order.
        ServerLevel s1 = s1(c);
        if (s1 == null) return 0;
        Guettemare g = null;
        for (Entity e : s1.getAllEntities()) {
            if (e instanceof Guettemare gm) {
                g = gm;
                break;
            }
        }
        if (g == null) {
            dire(c, "aucune guettemare chargee");
            return 0;
        }
        // The grid is centred on the mob's block and spans 8 blocks each way.
        int gx = g.getBlockX(), gz = g.getBlockZ();
        dire(c, String.format(Locale.ROOT, "vues de la guettemare %d en (%d %d), lignes = z %d..%d",
                g.getId(), gx, gz, gz - 8, gz + 8));
        int nVus = 0;
        for (int z = gz - 8; z <= gz + 8; z++) {
            StringBuilder l = new StringBuilder();
            for (int x = gx - 8; x <= gx + 8; x++) {
                // The mob's own cell is marked G and not tested.
                if (x == gx && z == gz) {
                    l.append('G');
                    continue;
                }
                Vec3 p = sol(s1, x, z);
                var k = OutilsFond.colonne(x, z);
                // A cell is water when it has no ground or when its ground lies no higher than one
                // above the pool surface, so ground at sol + eau + 1 still counts as water.
                if (p == null || (k != null && k.eau > 0 && p.y <= k.sol + k.eau + 1)) {
                    l.append('~');
                    continue;
                }
                // yeux d'un joueur debout, 1,62 au-dessus des pieds
                Vec3 oeil = p.add(0, 1.62, 0);
                // Visibility is tested toward an eye point above the ground spot.
                boolean vu = g.voit(oeil);
                // Distance is measured from the mob's position to the ground spot, not to the eye
                // point.
                double d = g.position().distanceTo(p);
                l.append(!vu ? 'x' : d <= 5.5 ? 'o' : '+');
                if (vu && d <= 5.5) nVus++;
            }
            dire(c, l.toString());
        }
        // Returns the count of o cells, those seen from 5.5 blocks or closer.
        return nVus;
    }

    /** Compte les blocs d'eau des mares hostiles a 48 blocs d'un point,
     *  detaille la colonne de la mare profonde la plus proche, force son
     *  chunk et y pose trois cobayes : un cochon et un cochon ignifuge en
     *  surface, un zombie ignifuge au fond. */
    private static int eau(CommandContext<CommandSourceStack> c) {
        // Surveys pools, details the nearest deep one, forces its chunk and drops three test
        // subjects into it.
        ServerLevel s1 = s1(c);
        if (s1 == null) return 0;
        int x0 = IntegerArgumentType.getInteger(c, "x");
        int z0 = IntegerArgumentType.getInteger(c, "z");
        int bouillante = 0, vanilla = 0, bulles = 0, mares = 0;
        int[] best = null;
        double dBest = Double.MAX_VALUE;
        // Covers a 97 by 97 square, 48 each way.
        for (int x = x0 - 48; x <= x0 + 48; x++) {
            for (int z = z0 - 48; z <= z0 + 48; z++) {
                var k = OutilsFond.colonne(x, z);
                // fosse columns are counted and tallied here, although they cannot be chosen as
                // the detailed pool below.
                if (k == null || !k.hostile || k.eau <= 0) continue;
                mares++;
                // The chunk is fetched for each column; x >> 4 floors, so x = -5 gives chunk -1.
                ChunkAccess ch = s1.getChunk(x >> 4, z >> 4);
                // du bloc sous le sol jusqu'a un bloc au-dessus de la surface
                for (int y = k.sol - 1; y <= k.sol + k.eau + 1; y++) {
                    BlockState b = ch.getBlockState(new BlockPos(x, y, z));
                    // Each column with sol=10 and eau=2 examines y 9 to 13, five blocks. Blocks
                    // that are none of the three kinds are not counted.
                    if (b.is(EauBouillante.BLOC.get())) bouillante++;
                    else if (b.is(Blocks.WATER)) vanilla++;
                    else if (b.is(Blocks.BUBBLE_COLUMN)) bulles++;
                }
                // Only pools at least 2 deep and not fosse can be chosen, nearest by squared
                // distance.
                if (k.eau >= 2 && !k.fosse) {
                    double d = (double) (x - x0) * (x - x0) + (double) (z - z0) * (z - z0);
                    if (d < dBest) {
                        dBest = d;
                        best = new int[]{x, k.sol, z, k.eau};
                    }
                }
            }
        }
        dire(c, String.format(Locale.ROOT,
                "eau %d %d : %d colonnes de mare, %d blocs eau bouillante, %d eau vanilla, %d bulles",
                x0, z0, mares, bouillante, vanilla, bulles));
        // When no deep pool is found, the totals are still printed but no chunk is forced and no
        // subjects are placed.
        if (best == null) {
            dire(c, "pas de mare profonde pres de " + x0 + " " + z0);
            return 0;
        }
        // detail bloc par bloc de la colonne de la mare retenue
        StringBuilder col = new StringBuilder();
        // Same range as the survey: one below the ground to one above the water.
        for (int y = best[1] - 1; y <= best[1] + best[3] + 1; y++) {
            BlockPos p = new BlockPos(best[0], y, best[2]);
            col.append(' ').append(y).append('=')
                    .append(net.minecraft.core.registries.BuiltInRegistries.BLOCK
                            .getKey(s1.getBlockState(p).getBlock()).getPath());
            // Fluid blocks also show source or their fluid amount, so flowing water can be told
            // from still water.
            if (!s1.getFluidState(p).isEmpty()) {
                col.append(s1.getFluidState(p).isSource() ? "(src)"
                        : "(" + s1.getFluidState(p).getAmount() + ")");
            }
        }
        dire(c, String.format(Locale.ROOT, "mare (%d %d) sol %d eau %d :%s",
                best[0], best[2], best[1], best[3], col));
        // garde le chunk de la mare charge pour suivre les cobayes
        if (s1.setChunkForced(best[0] >> 4, best[2] >> 4, true)) {
            // The chunk is recorded only when setChunkForced returns true, and nettoyer releases
            // what was recorded.
            CHUNKS_FORCES.add(ChunkPos.asLong(best[0] >> 4, best[2] >> 4));
        }
        // Subjects are centred on the column.
        double cx = best[0] + 0.5, cz = best[2] + 0.5;
        // Surface pigs start 0.6 above the water top; with sol=10 and eau=2 that is y 12.6.
        double surface = best[1] + best[3] + 0.6;
        // One pig without fire resistance and one with it share the same spot, so the effect of
        // hot water can be compared.
        cobaye(s1, EntityType.PIG, cx, surface, cz, "bain_cochon", false);
        cobaye(s1, EntityType.PIG, cx, surface, cz, "bain_ignifuge", true);
        // The zombie starts on the pool floor, one above sol.
        cobaye(s1, EntityType.ZOMBIE, cx, best[1] + 1, cz, "bain_fond", true);
        return 1;
    }

    /**
     * Creates, tags and adds one mob; a failed creation adds nothing and reports nothing.
     */
    private static void cobaye(ServerLevel s1, EntityType<? extends Mob> type,
            double x, double y, double z, String tag, boolean ignifuge) {
        var m = type.create(s1);
        if (m == null) return;
        // Every bath subject gets its own tag plus the shared bain tag that nettoyer looks for.
        m.moveTo(x, y, z, 0, 0);
        m.setPersistenceRequired();
        m.addTag(tag);
        m.addTag("bain");
        // At 20 ticks per second, 12000 ticks give ten minutes of fire resistance.
        if (ignifuge) {
            // 12000 ticks (10 minutes), sans particules
            m.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 12000, 0, false, false));
        }
        // The subject is persistent, so it stays until nettoyer or death removes it.
        s1.addFreshEntity(m);
    }

    /**
     * Prints every loaded fond mob and test prey, then returns the Piquemite count.
     */
    private static int stats(CommandContext<CommandSourceStack> c) {
        ServerLevel s1 = s1(c);
        if (s1 == null) return 0;
        int n = 0;
        // Piquemite states are tallied by the index etat returns, one slot per state name.
        int[] parEtat = new int[Piquemite.NOMS_ETATS.length];
        for (Entity e : s1.getAllEntities()) {
            if (e instanceof Piquemite p) {
                n++;
                parEtat[p.etat()]++;
                // Every Piquemite is counted and tallied, but only the first 40 get a detail line.
                if (n > 40) continue;
                // Target details appear only when the mob has a target.
                LivingEntity cible = p.getTarget();
                dire(c, String.format(Locale.ROOT,
                        "piquemite %d %s pos=(%.2f, %.2f, %.2f) sur %s pv=%.1f cible=%s%s | surgi=%d enfoui=%d bonds=%d perches=%d piqures=%d touchesBond=%d",
                        p.getId(), Piquemite.NOMS_ETATS[p.etat()],
                        p.getX(), p.getY(), p.getZ(),
                        s1.getBlockState(BlockPos.containing(p.getX(), p.getY() - 0.2, p.getZ()))
                                .getBlock().getName().getString(),
                        p.getHealth(),
                        cible == null ? "-" : cible.getType().toShortString(),
                        cible == null ? ""
                                : String.format(Locale.ROOT, " (%.1f blocs, pv %.0f)",
                                        p.distanceTo(cible), cible.getHealth()),
                        p.nSurgi, p.nEnfoui, p.nBonds, p.nPerches, p.nPiqures, p.nTouchesBond));
            }
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < parEtat.length; i++) {
            b.append(' ').append(Piquemite.NOMS_ETATS[i]).append('=').append(parEtat[i]);
        }
        dire(c, n + " piquemite(s) chargee(s) :" + b);
        // ng is incremented only for Guettemare instances, so it ends as their full count while
        // only the first 20 are printed.
        int ng = 0;
        for (Entity e : s1.getAllEntities()) {
            if (e instanceof Guettemare g && ng++ < 20) dire(c, g.resume());
        }
        dire(c, ng + " guettemare(s) chargee(s)");
        // Same pattern for Stalagmime: all are counted, at most 20 are printed.
        int ns = 0;
        for (Entity e : s1.getAllEntities()) {
            if (e instanceof Stalagmime m && ns++ < 20) dire(c, m.resume());
        }
        dire(c, ns + " stalagmime(s) chargee(s)");
        // Prints the per-type totals held in AmbianceFond.ENVOYES, paired with their names.
        dire(c, "ambiance envoyee aux joueurs : "
                + IntStream.range(0, AmbianceFond.NOMS.length)
                        .mapToObj(t -> AmbianceFond.NOMS[t] + " " + AmbianceFond.ENVOYES[t])
                        .collect(Collectors.joining(", ")));
        // Each prey line ends with the nearest Guettemare within its box grown by 16, or nothing
        // if none is there.
        for (Mob zb : proies(s1)) {
            dire(c, String.format(Locale.ROOT,
                    "proie %d %s pos=(%.2f, %.2f, %.2f) pv=%.0f/%.0f%s%s air=%d",
                    zb.getId(), zb.getType().toShortString(),
                    zb.getX(), zb.getY(), zb.getZ(),
                    zb.getHealth(), zb.getMaxHealth(),
                    EauBouillante.dedans(zb) ? " dans l'eau" : "",
                    zb.onGround() ? " au sol" : "",
                    zb.getAirSupply())
                    + s1.getEntitiesOfClass(Guettemare.class,
                                    zb.getBoundingBox().inflate(16)).stream()
                            .min(Comparator.comparingDouble(g -> g.distanceToSqr(zb)))
                            .map(g -> String.format(Locale.ROOT,
                                    " | guettemare %d a %.1f, vue %s",
                                    g.getId(), g.distanceTo(zb),
                                    g.voit(zb) ? "oui" : "non"))
                            .orElse(""));
        }
        // Other counts are printed only; the return value is the Piquemite count.
        return n;
    }

    /**
     * Removes every mob these commands create and releases forced chunks.
     */
    private static int nettoyer(CommandContext<CommandSourceStack> c) {
        ServerLevel s1 = s1(c);
        if (s1 == null) return 0;
        List<Entity> l = new ArrayList<>();
        // Entities are copied into a list first, so discarding them does not alter the collection
        // being walked.
        s1.getAllEntities().forEach(l::add);
        int n = 0;
        // Any Piquemite, Guettemare or Stalagmime is removed, whether placed by command or not,
        // along with anything tagged as test prey or bath subject.
        for (Entity e : l) {
            if (e instanceof Piquemite || e instanceof Guettemare || e instanceof Stalagmime
                    || e.getTags().contains("fentetia_hole_proie_test")
                    || e.getTags().contains("bain")) {
                e.discard();
                n++;
            }
        }
        // Every recorded chunk is released, even when no entities were removed.
        for (long k : CHUNKS_FORCES) {
            s1.setChunkForced(ChunkPos.getX(k), ChunkPos.getZ(k), false);
        }
        // The set is cleared so a later nettoyer does not release those chunks again.
        CHUNKS_FORCES.clear();
        dire(c, n + " entite(s) retiree(s)");
        return n;
    }
}
