package com.fentetia.hole.strate11;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.RacineCommande;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate10.Ossuaire;
import com.fentetia.hole.strate10.TerrainStrate10;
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
 * Commandes du trou S10 → S11.
 *
 * <ul>
 *   <li>{@code /fentetia_hole hole trou10 proche} — direction et distance du trou.</li>
 *   <li>{@code /fentetia_hole hole tp trou10} — au bord du trou, dans la strate 10.</li>
 *   <li>{@code /fentetia_hole hole tp s11} — Yanatara dans la strate 11.</li>
 * </ul>
 */
public final class Trou10 {
    private Trou10() {}

    /**
     * The permission level 2 check sits on the "hole" node, so it gates every subcommand below it.
     */
    public static void enregistrer(CommandDispatcher<CommandSourceStack> d) {
        RacineCommande.enregistrer(d, Commands.literal("fentetia_hole")
                .then(Commands.literal("hole").requires(s -> s.hasPermission(2))
                        .then(Commands.literal("tp")
                                .then(Commands.literal("trou10")
                                        .executes(c -> tpTrou10(c.getSource())))
                                .then(Commands.literal("s11")
                                        .executes(c -> tpS11(c.getSource()))))
                        .then(Commands.literal("trou10")
                                .then(Commands.literal("proche")
                                        .executes(c -> proche(c.getSource()))))));
    }

    /** Le centre XZ du trou, pris sur l'axe de l'ossuaire à -30. */
    public static int[] centre(Ossuaire o) {
        // The axis is sampled at y=-30, the pit bottom also reported by proche.
        return new int[]{Mth.floor(o.axeX(-30.0)),
                Mth.floor(o.axeZ(-30.0))};
    }

    /** Un point sûr au bord du trou : 24 rayons, en partant de la direction de
     *  {@code (depuisX, depuisZ)} et en s'en écartant de part et d'autre, à
     *  distance croissante du centre ; {@code null} si rien. */
    public static BlockPos levre(ServerLevel n, Ossuaire o, double depuisX, double depuisZ) {
        int[] c = centre(o);
        double a0 = Math.atan2(depuisZ - c[1], depuisX - c[0]);
        for (int k = 0; k < 24; k++) {
            // PI/12 is 15°. k=0 gives a0, then -15°, +15°, -30°, +30° and so on, up to k=23 at
            // -180°, which covers the full circle.
            double a = a0 + (k % 2 == 0 ? 1 : -1) * ((k + 1) / 2) * Math.PI / 12.0;
            // r runs from 9.5 to 21.5 in steps of 3, which is 3 to 15 blocks beyond the 6.5
            // radius.
            for (int m = 3; m <= 15; m += 3) {
                double r = 6.5 + m;
                int x = Mth.floor(c[0] + 0.5 + Math.cos(a) * r);
                int z = Mth.floor(c[1] + 0.5 + Math.sin(a) * r);
                // Loads the chunk so that the probe below reads real terrain.
                n.getChunk(x >> 4, z >> 4);
                // Scans from -16 down to -42 and returns the highest safe spot in that column.
                for (int y = -16; y >= -42; y--) {     // de haut en bas
                    BlockPos p = new BlockPos(x, y, z);
                    if (VillageProche.sur(n, p)) return p;
                }
            }
        }
        return null;
    }

    private static int tpTrou10(CommandSourceStack s) {
        ServerPlayer p = s.getPlayer();
        ServerLevel n = Strates.strate10(s.getServer());
        TerrainStrate10 t = TerrainStrate10.actuel();
        if (p == null || n == null || t == null) {
            s.sendFailure(Component.literal("[Hole] tp trou10 : joueur ou strate 10 absent"));
            return 0;
        }
        int[] c = centre(t.ossuaire);
        // Dans la strate 10 : depuis la position du joueur ; ailleurs, depuis
        // l'est du centre.
        boolean ici = p.serverLevel() == n;
        // Outside strata 10 the reference point is 100 blocks east, so a0 is 0 and the first ray
        // points east.
        BlockPos b = levre(n, t.ossuaire, ici ? p.getX() : c[0] + 100, ici ? p.getZ() : c[1]);
        if (b == null) {
            // À défaut, près du centre, avec une chute lente.
            b = new BlockPos(c[0] + 10, -28, c[1]);
            p.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 400, 0));
        }
        // Le regard vers le gouffre.
        float lacet = (float) (Mth.atan2(c[1] - b.getZ(), c[0] - b.getX()) * Mth.RAD_TO_DEG) - 90;
        // A pitch of 30 tilts the view down into the pit.
        p.teleportTo(n, b.getX() + 0.5, b.getY(), b.getZ() + 0.5, lacet, 30f);
        // Clears fall distance so the jump does not count as a fall.
        p.fallDistance = 0;
        final BlockPos f = b;
        String l = String.format(Locale.ROOT,
                "[Hole] tp trou10 : bord de la fosse d'ambre (S10 → S11) en %d %d %d, centre %d %d",
                f.getX(), f.getY(), f.getZ(), c[0], c[1]);
        s.sendSuccess(() -> Component.literal(l), true);
        HoleMod.LOGGER.info(l);
        return 1;
    }

    /** Le point cardinal (sur huit) de la direction (dx, dz). */
    static String direction(double dx, double dz) {
        // Angles are measured from +X with +Z as south, e.g. (0, 5) gives 90°, index 2, "sud".
        // floorMod maps negative angles: -90° gives 6, "nord".
        String[] noms = {"est", "sud-est", "sud", "sud-ouest", "ouest", "nord-ouest", "nord", "nord-est"};
        double a = Math.toDegrees(Math.atan2(dz, dx));
        return noms[Math.floorMod((int) Math.round(a / 45.0), 8)];
    }

    private static int tpS11(CommandSourceStack s) {
        ServerPlayer p = s.getPlayer();
        ServerLevel n = Strates.strate11(s.getServer());
        TerrainStrate11 t = TerrainStrate11.actuel();
        if (p == null || n == null || t == null) {
            s.sendFailure(Component.literal("[Hole] tp s11 : joueur ou strate 11 absent"));
            return 0;
        }
        Yanatara y = t.yanatara;
        BlockPos b = solS11(n, y);
        if (b == null) {   // à défaut, au-dessus du lac, avec une chute lente
            // This spot is not checked either, so slow falling lasts 600 ticks (30 s).
            b = BlockPos.containing(y.cx, 44, y.cz);
            p.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 600, 0));
        }
        float lacet = (float) (Mth.atan2(y.cz - b.getZ(), y.cx - b.getX()) * Mth.RAD_TO_DEG) - 90;
        p.teleportTo(n, b.getX() + 0.5, b.getY(), b.getZ() + 0.5, lacet, -10f);
        p.fallDistance = 0;
        final BlockPos f = b;
        String l = String.format(Locale.ROOT,
                "[Hole] tp s11 : Yanatara en %d %d %d (lac %.0f %.0f)",
                f.getX(), f.getY(), f.getZ(), y.cx, y.cz);
        s.sendSuccess(() -> Component.literal(l), true);
        HoleMod.LOGGER.info(l);
        return 1;
    }

    /** Une position sûre dans Yanatara autour du lac ; {@code null} si rien. */
    public static BlockPos solS11(ServerLevel n, Yanatara y) {
        // 1) sur un cercle de rayon 14 autour du lac, à Y=205
        for (int k = 0; k < 16; k++) {
            // 16 directions in steps of 22.5°.
            double a = k * Math.PI / 8.0;
            BlockPos p = BlockPos.containing(y.cx + Math.cos(a) * 14, 205, y.cz + Math.sin(a) * 14);
            n.getChunk(p.getX() >> 4, p.getZ() >> 4);
            if (VillageProche.sur(n, p)) return p;
        }
        // 2) plus loin, hors du lac et du plein, autour du sol de la colonne
        for (int k = 0; k < 16; k++) {
            double a = k * Math.PI / 8.0;
            // d takes 58, 66, … 106, which is seven radii, because 114 is over the limit.
            for (int d = 58; d <= 110; d += 8) {
                int x = Mth.floor(y.cx + Math.cos(a) * d), z = Mth.floor(y.cz + Math.sin(a) * d);
                Yanatara.Col c = y.col(x, z);
                // Lake and full columns are skipped before their chunk is loaded.
                if (c.lac || c.plein) continue;
                n.getChunk(x >> 4, z >> 4);
                // De 30 blocs au-dessus du sol jusqu'à 3 en dessous.
                for (int h = c.sol + 30; h > c.sol - 4; h--)
                    if (VillageProche.sur(n, new BlockPos(x, h, z))) return new BlockPos(x, h, z);
            }
        }
        return null;
    }

    /** Le centre, le cap et la distance du trou depuis le joueur. */
    private static int proche(CommandSourceStack s) throws CommandSyntaxException {
        ServerPlayer p = s.getPlayerOrException();
        TerrainStrate10 t = TerrainStrate10.actuel();
        if (t == null) {
            s.sendFailure(Component.literal("[Hole] trou10 : strate 10 absente"));
            return 0;
        }
        int[] c = centre(t.ossuaire);
        // Aims at the middle of the centre block.
        double dx = c[0] + 0.5 - p.getX();
        double dz = c[1] + 0.5 - p.getZ();
        int d = (int) Math.round(Math.hypot(dx, dz));
        // Only the wording depends on this. The distance is computed in XZ whatever dimension the
        // player is in.
        boolean s10 = Strates.estS10(p.serverLevel());
        String l = String.format(Locale.ROOT,
                "[Hole] trou S10 → S11 (fosse d'ambre vers Yanatara) : centre %d %d (fond ~%d), rayon ~%.1f blocs. %s : %d blocs au %s (bord à ~%d blocs).",
                c[0], c[1], -30, 6.5,
                s10 ? "Depuis toi" : "Depuis ta position (hors S10)", d, direction(dx, dz),
                Math.max(0, d - 6));
        s.sendSuccess(() -> Component.literal(l), false);
        return 1;
    }
}
