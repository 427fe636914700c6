package com.fentetia.hole.strate12;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.RacineCommande;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate11.TerrainStrate11;
import com.fentetia.hole.strate11.Yanatara;
import com.fentetia.hole.strate9.VillageProche;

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
 * Outils du trou 11 → 12 :
 * {@code /fentetia_hole hole tp trou11} (au bord de la bouche, en S11),
 * {@code /fentetia_hole hole tp s12} (les Cuves en bas, en S12) et
 * {@code /fentetia_hole hole trou11 proche} (position du trou depuis le joueur).
 */
public final class Trou11 {

    private Trou11() {}

    /**
     * The permission level 2 requirement covers every subcommand under hole.
     */
    public static void enregistrer(CommandDispatcher<CommandSourceStack> d) {
        RacineCommande.enregistrer(d, Commands.literal("fentetia_hole")
            .then(Commands.literal("hole")
                .requires(s -> s.hasPermission(2))
                .then(Commands.literal("tp")
                    .then(Commands.literal("trou11").executes(c -> tpTrou11(c.getSource())))
                    .then(Commands.literal("s12").executes(c -> tpS12(c.getSource()))))
                .then(Commands.literal("trou11")
                    .then(Commands.literal("proche").executes(c -> proche(c.getSource()))))));
    }

    /** Téléporte le joueur au bord du trou 11 → 12, en strate 11. */
    private static int tpTrou11(CommandSourceStack s) {
        ServerPlayer p = s.getPlayer();
        ServerLevel n11 = Strates.strate11(s.getServer());
        TerrainStrate11 t = TerrainStrate11.actuel();
        if (p == null || n11 == null || t == null) {
            s.sendFailure(Component.literal("[Hole] tp trou11 : joueur ou strate 11 absent"));
            return 0;
        }
        Yanatara y = t.yanatara;
        // Cherche un sol sûr sur des anneaux autour de la bouche (16 directions,
        // rayons 13 à 22), de bsol + 12 à bsol − 6.
        BlockPos b = null;
        // There are 16 angles 22.5° apart, and m = 3, 6, 9, 12 gives radii 13, 16, 19, 22. That
        // makes 64 columns, each scanned top-down over 19 levels, so the result is the highest
        // safe floor of the first column that has one.
        for (int k = 0; k < 16 && b == null; k++) {
            double a = k * Math.PI / 8.0;
            for (int m = 3; m <= 12 && b == null; m += 3) {
                int bx = Mth.floor(y.bx + Math.cos(a) * (10 + m));
                int bz = Mth.floor(y.bz + Math.sin(a) * (10 + m));
                // Loads the chunk so the floor test reads real blocks.
                n11.getChunk(bx >> 4, bz >> 4);
                for (int cy = y.bsol + 12; cy >= y.bsol - 6; cy--) {
                    BlockPos q = new BlockPos(bx, cy, bz);
                    if (VillageProche.sur(n11, q)) { b = q; break; }
                }
            }
        }
        if (b == null) { // rien trouvé : au-dessus du bord, avec chute lente
            // The fallback is 10 blocks east of the center and 3 above bsol, with 400 ticks (20 s)
            // of slow falling to soften the drop.
            b = BlockPos.containing(y.bx + 10.0, y.bsol + 3, y.bz);
            p.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 400, 0));
        }
        // Minecraft yaw 0 faces +Z, hence the −90°. A center due east (+X) gives atan2 = 0 and yaw
        // −90, which faces east.
        float yaw = (float) (Mth.atan2(y.bz - b.getZ(), y.bx - b.getX()) * Mth.RAD_TO_DEG) - 90f; // le regard va au centre
        p.teleportTo(n11, b.getX() + 0.5, b.getY(), b.getZ() + 0.5, yaw, 30f);
        // Clears fall distance built up before the teleport, so the landing does not count it.
        p.fallDistance = 0;
        final BlockPos f = b;
        String line = String.format(Locale.ROOT,
            "[Hole] tp trou11 : bord de la bouche verte (S11 → S12) en %d %d %d, centre %.0f %.0f",
            f.getX(), f.getY(), f.getZ(), y.bx, y.bz);
        s.sendSuccess(() -> Component.literal(line), true);
        HoleMod.LOGGER.info(line);
        return 1;
    }

    /**
     * Le point d'arrivée en S12 : un sol sûr à Y = 233 sur l'anneau de la cuve
     * d'arrivée, cherché de part et d'autre de la direction de la bouche.
     * {@code null} si aucun des 64 candidats ne convient.
     */
    public static BlockPos solS12(ServerLevel n12, Cuves c) {
        Cuves.Cuve l = c.arrivee; // la cuve d'arrivée
        double ra = l.r() - l.w() * 0.5;
        // Angle offsets alternate around the direction from (l.x(), l.z()) toward (c.bx, c.bz): 0,
        // −0.03, +0.03, −0.06 … down to −0.96 rad at k = 63, all shifted by +0.15.
        for (int k = 0; k < 64; k++) {
            double a = Math.atan2(c.bz - l.z(), c.bx - l.x())
                + ((k % 2 == 0) ? 1 : -1) * ((k + 1) / 2) * 0.03 + 0.15;
            BlockPos p = BlockPos.containing(l.x() + Math.cos(a) * ra, 233, l.z() + Math.sin(a) * ra);
            n12.getChunk(p.getX() >> 4, p.getZ() >> 4); // charge le chunk avant le test
            if (VillageProche.sur(n12, p)) return p;
        }
        return null;
    }

    /** Téléporte le joueur aux Cuves de la strate 12, sur l'anneau d'arrivée. */
    private static int tpS12(CommandSourceStack s) {
        ServerPlayer p = s.getPlayer();
        ServerLevel n12 = Strates.strate12(s.getServer());
        TerrainStrate12 t = TerrainStrate12.actuel();
        if (p == null || n12 == null || t == null) {
            s.sendFailure(Component.literal("[Hole] tp s12 : joueur ou strate 12 absent"));
            return 0;
        }
        Cuves c = t.cuves;
        BlockPos b = solS12(n12, c);
        if (b == null) {
            // The fallback is Y = 240 at (c.bx, c.bz), with 600 ticks (30 s) of slow falling.
            b = BlockPos.containing(c.bx, 240, c.bz);
            p.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 600, 0));
        }
        float yaw = (float) (Mth.atan2(c.oz - b.getZ(), c.ox - b.getX()) * Mth.RAD_TO_DEG) - 90f; // le regard va au centre
        p.teleportTo(n12, b.getX() + 0.5, b.getY(), b.getZ() + 0.5, yaw, 10f);
        p.fallDistance = 0;
        final BlockPos f = b;
        String line = String.format(Locale.ROOT,
            "[Hole] tp s12 : les Cuves en %d %d %d (centre %.0f %.0f, bouche %.0f %.0f)",
            f.getX(), f.getY(), f.getZ(), c.ox, c.oz, c.bx, c.bz);
        s.sendSuccess(() -> Component.literal(line), true);
        HoleMod.LOGGER.info(line);
        return 1;
    }

    private static int proche(CommandSourceStack s) throws CommandSyntaxException {
        // A non-player source throws here and gets the usual command error, unlike the two tp
        // commands, which report a failure.
        ServerPlayer p = s.getPlayerOrException();
        TerrainStrate11 t = TerrainStrate11.actuel();
        if (t == null) {
            s.sendFailure(Component.literal("[Hole] trou11 : strate 11 absente"));
            return 0;
        }
        Yanatara y = t.yanatara;
        double dx = y.bx - p.getX(), dz = y.bz - p.getZ();
        int dist = (int) Math.round(Math.hypot(dx, dz));
        String[] card = {"est", "sud-est", "sud", "sud-ouest", "ouest", "nord-ouest", "nord", "nord-est"};
        // Rounds the angle to the nearest 45°. Since +Z is south, card runs clockwise from east.
        // dx = 0, dz = 10 gives 90° → 2 → sud; dz = −10 gives −2, which floorMod turns into 6 →
        // nord.
        int oct = Math.floorMod((int) Math.round(Math.toDegrees(Math.atan2(dz, dx)) / 45.0), 8);
        String line = String.format(Locale.ROOT,
            "[Hole] trou S11 → S12 (bouche verte vers les Cuves) : centre %.0f %.0f (sol ~%d), rayon ~%.0f. %s : %d blocs au %s.",
            y.bx, y.bz, y.bsol, 10.0,
            Strates.estS11(p.serverLevel()) ? "Depuis toi" : "Depuis ta position (hors S11)", dist, card[oct]);
        s.sendSuccess(() -> Component.literal(line), false);
        return 1;
    }
}
