package com.fentetia.hole.strate14;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.RacineCommande;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate13.TerrainStrate13;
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
 * Commandes du trou 13, le passage de la strate 13 vers la strate 14 (l'Estran) : teleports de mise
 * au point et position de la fulgurite.
 */
public final class Trou13 {
    private Trou13() {}

    /** Directions par secteurs de 45 degres (Est = axe des X). */
    static final String[] DIRS = {"e", "se", "s", "sw", "w", "nw", "n", "ne"};

    public static void enregistrer(CommandDispatcher<CommandSourceStack> d) {
        RacineCommande.enregistrer(d, Commands.literal("fentetia_hole")
                .then(Commands.literal("hole").requires(s -> s.hasPermission(2))
                        .then(Commands.literal("tp")
                                .then(Commands.literal("trou13").executes(c -> tpTrou13(c.getSource())))
                                .then(Commands.literal("s14")
                                .executes(c -> tpS14(c.getSource()))))
                        .then(Commands.literal("trou13")
                                .then(Commands.literal("proche")
                                        .executes(c -> proche(c.getSource()))))
                        .then(Commands.literal("strate14")
                                .then(Commands.literal("apercu")
                                        .executes(c -> ApercuStrate14.commande(c.getSource()))))));
    }

    /**
     * Lacet de Minecraft qui fait regarder depuis (x0, z0) vers (x1, z1).
     */
    static float lacet(double x0, double z0, double x1, double z1) {
        // atan2 gives the angle from +X in radians, and 57.295776 converts it to degrees.
        // Minecraft yaw 0 faces +Z, hence the -90. A target due east (dx 1, dz 0) gives 0 - 90 =
        // -90.
        return (float) (Mth.atan2(z1 - z0, x1 - x0) * 57.295776f) - 90f;
    }

    // ========================================================= Resolution, cote strate 13

    /**
     * Cherche autour de la bouche de la fulgurite, sur des cercles de 8 blocs de rayon et plus, une
     * case ou le joueur tient debout, hors du puits.
     *
     * @return la position trouvee, ou {@code null} si rien ne tient.
     */
    public static BlockPos devantBouche(ServerLevel s, Fulgurite14 f) {
        if (!f.ok) {
            return null;
        }
        // 112 tries make 7 rings of 16 points. The radius runs from 8 to 14, stepping every 16
        // tries, and the points are 22.5 degrees apart. The first point of each ring lies opposite
        // (ax, az) from the mouth.
        for (int k = 0; k < 112; k++) {
            // k / 16 is integer division, so k = 17 gives radius 9 at the second angle.
            double r = 8.0 + k / 16;
            double a = Math.atan2(-f.az, -f.ax) + (k % 16) * (Math.PI / 8);
            int x = Mth.floor(f.fx + Math.cos(a) * r);
            int z = Mth.floor(f.fz + Math.sin(a) * r);
            // The well test is done at the ravine floor height fsol, for the whole column.
            if (f.dansPuits(x, f.fsol, z)) {
                continue;
            }
            // Loads the chunk so the block checks below see generated terrain.
            s.getChunk(x >> 4, z >> 4);
            // Ten heights, from fsol + 6 down to fsol - 3, so the highest accepted spot wins.
            for (int h = f.fsol + 6; h >= f.fsol - 3; h--) {
                BlockPos p = new BlockPos(x, h, z);
                if (VillageProche.sur(s, p)) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * La grotte d'arrivee en strate 14 : la colonne du pied de la fulgurite, un bloc au-dessus du sol
     * de la grotte, ou a 281 si la colonne n'a pas de grotte.
     */
    public static BlockPos grotte(TerrainStrate14 t) {
        Fulgurite14 f = t.fulgurite;
        int x0 = Mth.floor(f.gx());
        int z0 = Mth.floor(f.gz());
        int[] g = t.grotte(x0, z0);
        // A column counts as having a cave only when g[1] >= g[0]. Otherwise it falls back to the
        // fixed height 281.
        return new BlockPos(x0, g[1] >= g[0] ? g[0] + 1 : 281, z0);
    }

    private static int tpTrou13(CommandSourceStack src) {
        ServerPlayer j = src.getPlayer();
        ServerLevel s = Strates.strate13(src.getServer());
        TerrainStrate13 t = TerrainStrate13.actuel();
        // The ok flag is checked here so an unusable fulgurite gives the "absent" message, not the
        // fallback placement.
        if (j == null || s == null || t == null || !t.orage.fulgurite().ok) {
            src.sendFailure(Component.translatable("commands.fentetia_hole.trou13.absent"));
            return 0;
        }
        Fulgurite14 f = t.orage.fulgurite();

        BlockPos p = devantBouche(s, f);
        if (p == null) {
            // Aucune place debout : on arrive au-dessus de la bouche, en chute lente.
            p = BlockPos.containing(f.fx - f.ax * 10, f.fsol + 4, f.fz - f.az * 10);
            j.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 20 * 20, 0));
        }
        // The +0.5 centres the player on the block. The pitch of 30 tilts the view downward toward
        // the mouth.
        j.teleportTo(s, p.getX() + 0.5, p.getY(), p.getZ() + 0.5,
                lacet(p.getX() + 0.5, p.getZ() + 0.5, f.fx, f.fz), 30f);
        // Clears fall distance built up before the teleport, so it is not applied on landing.
        j.fallDistance = 0;
        // p may be reassigned above, so the lambda needs this final copy.
        BlockPos fin = p;
        src.sendSuccess(() -> Component.translatable("commands.fentetia_hole.trou13.tp",
                fin.getX(), fin.getY(), fin.getZ(), Mth.floor(f.fx), Mth.floor(f.fz), f.fsol), true);
        // Locale.ROOT keeps number formatting in the log the same on every system.
        HoleMod.LOGGER.info(String.format(Locale.ROOT,
                "[Hole] tp trou13 : devant la fulgurite (S13 -> S14) en %d %d %d, bouche %.0f %.0f (ravine %d)",
                p.getX(), p.getY(), p.getZ(), f.fx, f.fz, f.fsol));
        return 1;
    }

    /**
     * Teleporte le joueur dans la grotte d'arrivee de l'Estran, tourne vers le pied du puits.
     */
    private static int tpS14(CommandSourceStack src) {
        ServerPlayer j = src.getPlayer();
        ServerLevel s = Strates.strate14(src.getServer());
        TerrainStrate14 t = TerrainStrate14.actuel();
        if (j == null || s == null || t == null || !t.fulgurite.ok) {
            src.sendFailure(Component.translatable("commands.fentetia_hole.s14.absent"));
            return 0;
        }

        BlockPos p = grotte(t);

        // Charge le chunk d'arrivee avant le teleport.
        s.getChunk(p.getX() >> 4, p.getZ() >> 4);
        double[] pied = t.pied();
        // pied holds x, y, z, and only x and z matter for yaw.
        float cap = lacet(p.getX() + 0.5, p.getZ() + 0.5, pied[0], pied[2]);
        j.teleportTo(s, p.getX() + 0.5, p.getY(), p.getZ() + 0.5, cap, 0f);
        j.fallDistance = 0;

        src.sendSuccess(() -> Component.translatable("commands.fentetia_hole.s14.tp",
                p.getX(), p.getY(), p.getZ()), true);
        HoleMod.LOGGER.info(String.format(Locale.ROOT,
                "[Hole] tp s14 : grotte d'arrivee de l'Estran en %d %d %d (pied du puits %.0f %.0f)",
                p.getX(), p.getY(), p.getZ(), pied[0], pied[2]));
        return 1;
    }

    /**
     * Indique au joueur la position de la fulgurite, sa distance et sa direction.
     */
    private static int proche(CommandSourceStack src) throws CommandSyntaxException {
        ServerPlayer j = src.getPlayerOrException();
        TerrainStrate13 t = TerrainStrate13.actuel();
        if (t == null || !t.orage.fulgurite().ok) {
            src.sendFailure(Component.translatable("commands.fentetia_hole.trou13.absent"));
            return 0;
        }
        Fulgurite14 f = t.orage.fulgurite();
        double dx = f.fx - j.getX();
        double dz = f.fz - j.getZ();
        // The distance is horizontal only and ignores height.
        int dist = (int) Math.round(Math.hypot(dx, dz));
        double a = Math.toDegrees(Math.atan2(dz, dx));
        // Rounds to the nearest 45-degree sector, and floorMod maps negative angles into 0..7. For
        // dx 10, dz -10 the angle is -45, giving -1 and then 7, which is "ne" because -Z is north.
        String dir = DIRS[Math.floorMod((int) Math.round(a / 45), 8)];

        // The distance is computed from the player's coordinates even outside strate 13. Only the
        // wording of the message changes.
        boolean ici = Strates.estS13(j.serverLevel());
        src.sendSuccess(() -> Component.translatable("commands.fentetia_hole.trou13.proche",
                Mth.floor(f.fx), Mth.floor(f.fz), f.fsol,
                Component.translatable(ici ? "commands.fentetia_hole.trou13.depuis_toi"
                        : "commands.fentetia_hole.trou13.depuis_ailleurs"),
                dist, Component.translatable("commands.fentetia_hole.direction." + dir)), false);
        return 1;
    }

    /**
     * Null when there is no current terrain. The result may still have ok false.
     */
    public static Fulgurite14 fulgurite() {
        TerrainStrate13 t = TerrainStrate13.actuel();
        return t == null ? null : t.orage.fulgurite();
    }
}
