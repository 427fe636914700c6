package com.fentetia.hole.strate9;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.RacineCommande;
import com.fentetia.hole.journal.Inscriptions;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate10.Ossuaire;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/**
 * Commandes liées au trou S9.
 *
 * <ul>
 *   <li><b>{@code /fentetia_hole hole tp trou9}</b> — au bord du trou-puits : depuis le S9, la
 *       lèvre la plus proche du joueur ; d'une autre strate, une lèvre côté est
 *       ({@link #levre}).</li>
 *   <li><b>{@code /fentetia_hole hole tp s10}</b> — l'Ossuaire, depuis n'importe où.</li>
 *   <li><b>{@code /fentetia_hole trou9 proche}</b> — centre, rayon, distance et direction du
 *       trou S9 → S10 depuis le joueur.</li>
 * </ul>
 */
public final class Trou9 {

    private Trou9() {
    }

    /** Câblage du bloc hole/trou9 sous /fentetia_hole, enregistré via {@link com.fentetia.hole.RacineCommande}. */
    public static void enregistrer(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The hole branch, trou9 proche included, requires permission level 2.
        RacineCommande.enregistrer(dispatcher, Commands.literal("fentetia_hole")
                .then(Commands.literal("hole")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.literal("tp")
                                .then(Commands.literal("trou9")
                                        .executes(ctx -> tpTrou9(ctx.getSource())))
                                .then(Commands.literal("s10")
                                        .executes(ctx -> tpS10(ctx.getSource()))))
                        .then(Commands.literal("trou9")
                                .then(Commands.literal("proche")
                                        .executes(ctx -> proche(ctx.getSource()))))));
    }

    /* ──────────────────────────────────────────────────────────────────────
       Le trou S9
       ────────────────────────────────────────────────────────────────────── */

    /** Centre du puits (XZ) : l'axe de la gorge de l'Ossuaire. */
    public static int[] centre(TerrainStrate9 terrain) {
        Ossuaire o = terrain.ossuaire;
        // Both coordinates are floored, so the centre is the block containing the gorge axis;
        // callers add 0.5 to reach that block's middle.
        return new int[] { Mth.floor(o.axeX(o.gorge)), Mth.floor(o.axeZ(o.gorge)) };
    }

    /** Rayon de la lèvre (rayon local de la gorge) dans la direction {@code angle}. */
    public static double bord(TerrainStrate9 terrain, double angle) {
        return terrain.ossuaire.rayon(terrain.ossuaire.gorge, angle);
    }

    /**
     * Lèvre réelle du trou-puits la plus proche de (depuisX, depuisZ), sur un sol marchable.
     * Balaie les rayons depuis le centre puis affine sur la colonne Y où {@code VillageProche.sur}
     * est vrai (bord courbe, dénivelé du sol).
     */
    public static BlockPos levre(ServerLevel strate9, TerrainStrate9 terrain,
            double depuisX, double depuisZ) {
        int[] c = centre(terrain);
        // Angle from the centre toward the reference point, in radians, measured from +X toward
        // +Z.
        double angleDepart = Math.atan2(depuisZ - c[1], depuisX - c[0]);
        // Angles alternés de part et d'autre de la direction de départ, marges croissantes
        // depuis le bord réel de la gorge.
        for (int k = 0; k < 24; k++) {
            // Offsets come in turn as 0, -15°, +15°, -30°, +30° and so on. k = 23 reaches -180°,
            // so the 24 tries cover the whole circle, nearest angles first.
            double angle = angleDepart + (k % 2 == 0 ? 1 : -1) * ((k + 1) / 2) * Math.PI / 12;
            // Margins of 4, 7, 10, 13 and 16 blocks past the gorge radius at that angle, closest
            // first.
            for (int marge = 4; marge <= 16; marge += 3) {
                double r = bord(terrain, angle) + marge;
                // The 0.5 measures from the middle of the centre block.
                int cx = Mth.floor(c[0] + 0.5 + r * Math.cos(angle));
                int cz = Mth.floor(c[1] + 0.5 + r * Math.sin(angle));
                // Loads the chunk, generating it if needed, so the block checks below see actual
                // blocks.
                strate9.getChunk(cx >> 4, cz >> 4);
                int sol = terrain.sol(cx, cz);
                // Scans from two blocks below the terrain height up to eight above, so the lowest
                // matching y in the column wins.
                for (int y = sol - 2; y <= sol + 8; y++) {
                    BlockPos pos = new BlockPos(cx, y, cz);
                    if (VillageProche.sur(strate9, pos)) {
                        return pos;
                    }
                }
            }
        }
        // Repli : au-dessus du sol, dans la direction de départ.
        int x = Mth.floor(c[0] + Math.cos(angleDepart) * (bord(terrain, angleDepart) + 8));
        int z = Mth.floor(c[1] + Math.sin(angleDepart) * (bord(terrain, angleDepart) + 8));
        return new BlockPos(x, terrain.sol(x, z) + 1, z);
    }

    private static int tpTrou9(CommandSourceStack source) {
        ServerPlayer joueur = source.getPlayer();
        ServerLevel strate9 = Strates.strate9(source.getServer());
        TerrainStrate9 terrain = TerrainStrate9.actuel();
        if (joueur == null || strate9 == null || terrain == null) {
            source.sendFailure(Component.literal("[Hole] tp trou9 : joueur ou strate 9 absent"));
            return 0;
        }
        int[] c = centre(terrain);
        boolean ici = joueur.serverLevel() == strate9;
        // Outside S9 the reference point is 100 blocks east of the centre, so the search starts on
        // the east lip.
        double depuisX = ici ? joueur.getX() : c[0] + 100;
        double depuisZ = ici ? joueur.getZ() : c[1];
        BlockPos levre = levre(strate9, terrain, depuisX, depuisZ);
        // Regard tourné vers le centre du puits (57.295776 = degrés par radian).
        float yaw = (float) (Mth.atan2(c[1] - levre.getZ(), c[0] - levre.getX()) * 57.295776f) - 90f;
        // Minecraft yaw 0 faces +Z, so 90 is subtracted from the math angle. A lip due west of the
        // centre gives yaw -90, facing east toward it. Pitch 20 tilts the view downward.
        joueur.teleportTo(strate9, levre.getX() + 0.5, levre.getY(), levre.getZ() + 0.5,
                yaw, 20f);
        // Clears the fall distance gathered before the teleport, so it is not applied as damage on
        // landing.
        joueur.fallDistance = 0f;
        String msg = String.format(Locale.ROOT,
                "[Hole] tp trou9 : bord du puits d'os (S9 → S10) en %d %d %d, centre %d %d",
                levre.getX(), levre.getY(), levre.getZ(), c[0], c[1]);
        // true also relays the message to other operators; proche passes false.
        source.sendSuccess(() -> Component.literal(msg), true);
        HoleMod.LOGGER.info(msg);
        return 1;
    }

    /* ──────────────────────────────────────────────────────────────────────
       L'Ossuaire (tp s10)
       ────────────────────────────────────────────────────────────────────── */

    /**
     * Surface marchable autour de l'axe de l'Ossuaire — même discipline que {@link #levre},
     * colonnes balayées de haut en bas ; {@code null} si aucune n'est trouvée.
     */
    public static BlockPos solS10(ServerLevel s10, Ossuaire o) {
        // Sixteen directions, 22.5° apart.
        for (int k = 0; k < 16; k++) {
            double angle = k * Math.PI / 8;
            // Radii of 18, 24, 30 and 36; the next step, 42, exceeds the limit of 40.
            for (int r = 18; r <= 40; r += 6) {
                int x = Mth.floor(o.axeX(-30.0) + r * Math.cos(angle));
                int z = Mth.floor(o.axeZ(-30.0) + r * Math.sin(angle));
                // Same forced chunk load as in levre, so VillageProche.sur reads generated blocks.
                s10.getChunk(x >> 4, z >> 4);
                // Top-down from y 200 to two above the minimum build height, so the highest
                // walkable surface in each column is taken.
                for (int y = 200; y > s10.getMinBuildHeight() + 1; y--) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (VillageProche.sur(s10, pos)) {
                        return pos;
                    }
                }
            }
        }
        return null;
    }

    private static int tpS10(CommandSourceStack source) {
        ServerPlayer joueur = source.getPlayer();
        ServerLevel s10 = Strates.strate10(source.getServer());
        TerrainStrate9 terrain = TerrainStrate9.actuel();
        if (joueur == null || s10 == null || terrain == null) {
            source.sendFailure(Component.literal("[Hole] tp s10 : joueur ou strate 10 absent"));
            return 0;
        }
        Ossuaire o = terrain.ossuaire;
        // Cible : le sol trouvé autour de l'axe, sinon en hauteur avec chute lente.
        BlockPos pos = solS10(s10, o);
        if (pos == null) {
            // Uses the axis taken at 280.0 for both X and Z, at y 280. 800 ticks of Slow Falling
            // is 40 seconds, at amplifier 0.
            pos = BlockPos.containing(o.axeX(260.0 + 20.0), 280, o.axeZ(280.0));
            joueur.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 800, 0));
        }
        // Keeps the player's current yaw and levels the pitch.
        joueur.teleportTo(s10, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
                joueur.getYRot(), 0f);
        joueur.fallDistance = 0f;
        BlockPos dest = pos;
        String msg = String.format(Locale.ROOT, "[Hole] tp s10 : Ossuaire en %d %d %d",
                dest.getX(), dest.getY(), dest.getZ());
        source.sendSuccess(() -> Component.literal(msg), true);
        HoleMod.LOGGER.info(msg);
        return 1;
    }

    /* ──────────────────────────────────────────────────────────────────────
       trou9 proche
       ────────────────────────────────────────────────────────────────────── */

    /** Rose des vents (8 directions) depuis le vecteur (dx, dz) — Minecraft : +X est, +Z sud. */
    static String direction(double dx, double dz) {
        String[] noms = { "est", "sud-est", "sud", "sud-ouest", "ouest", "nord-ouest", "nord", "nord-est" };
        double angle = Math.toDegrees(Math.atan2(dz, dx));            // 0 = est, 90 = sud
        // atan2 returns -180° to 180°, and floorMod folds negative sectors. For example, dx 1 and
        // dz -1 gives -45°, sector -1, index 7, nord-est. Both +180° and -180° give index 4,
        // ouest.
        return noms[Math.floorMod((int) Math.round(angle / 45.0), 8)];
    }

    private static int proche(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer joueur = source.getPlayerOrException();
        TerrainStrate9 terrain = TerrainStrate9.actuel();
        if (terrain == null) {
            source.sendFailure(Component.literal("[Hole] trou9 : strate 9 absente"));
            return 0;
        }
        int[] c = centre(terrain);
        // Ground height is sampled 6 blocks past the lip on the +X side (angle 0), one block up.
        int sol = terrain.sol(c[0] + (int) bord(terrain, 0) + 6, c[1]) + 1;
        // Vector from the player to the centre block's middle, so direction() names where the hole
        // lies as seen from the player.
        double dx = c[0] + 0.5 - joueur.getX();
        double dz = c[1] + 0.5 - joueur.getZ();
        int distance = (int) Math.round(Math.hypot(dx, dz));
        // Distance au bord de la gorge dans la direction du joueur : 0 à l'intérieur.
        double angleToi = Math.atan2(-dz, -dx);                       // du centre vers le joueur
        // For example, a distance of 50 with an edge radius of 20 gives 30. Inside the gorge the
        // clamp gives 0. The radius is truncated toward zero.
        int bordProche = Math.max(0, distance - (int) bord(terrain, angleToi));

        // Only changes the wording; distance uses the player's X and Z whatever level they are in.
        boolean depuisS9 = Inscriptions.strate(joueur.serverLevel()) == 9;
        String origine = depuisS9 ? "Depuis toi" : "Depuis ta position (hors S9)";
        String msg = String.format(Locale.ROOT,
                "[Hole] trou S9 → S10 (puits d'os de l'Ossuaire) : centre %d %d (sol ~%d), rayon ~%d blocs. %s : %d blocs au %s (bord à ~%d blocs).",
                c[0], c[1], sol, (int) bord(terrain, 0), origine, distance, direction(dx, dz), bordProche);
        source.sendSuccess(() -> Component.literal(msg), false);
        return 1;
    }
}
