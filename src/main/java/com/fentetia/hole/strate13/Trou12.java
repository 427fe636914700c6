package com.fentetia.hole.strate13;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.RacineCommande;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate12.Cuves;
import com.fentetia.hole.strate12.TerrainStrate12;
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
 * <b>Commandes de la faille Strate 12→13</b> (sous {@code /fentetia_hole hole}) :
 * <ul>
 *   <li>{@code tp trou12} — le joueur devant la bouche de la faille, en S12 ;</li>
 *   <li>{@code tp s13} — le joueur sur le plateau d'arrivée de l'Orage, en S13 ;</li>
 *   <li>{@code trou12 proche} — distance et direction de la faille depuis le joueur ;</li>
 *   <li>{@code strate13 apercu} — aperçu de la strate 13.</li>
 * </ul>
 */
public final class Trou12 {

    private Trou12() {}

    /** Branche les commandes sous {@code /fentetia_hole hole}. */
    public static void enregistrer(CommandDispatcher<CommandSourceStack> d) {
        // The permission check sits on the "hole" node, so every subcommand needs level 2.
        RacineCommande.enregistrer(d, Commands.literal("fentetia_hole")
                .then(Commands.literal("hole")
                        .requires(s -> s.hasPermission(2))
                        .then(Commands.literal("tp")
                                .then(Commands.literal("trou12")
                                        .executes(c -> tpTrou12(c.getSource())))
                                .then(Commands.literal("s13")
                                        .executes(c -> tpS13(c.getSource()))))
                        .then(Commands.literal("trou12")
                                .then(Commands.literal("proche")
                                        .executes(c -> proche(c.getSource()))))
                        .then(Commands.literal("strate13")
                                .then(Commands.literal("apercu")
                                        .executes(c -> ApercuStrate13.commande(c.getSource()))))));
    }

    /**
     * Premier sol sain devant la bouche de la faille, ou null si la faille
     * n'est pas tirée ou si aucun sol n'est trouvé.
     */
    public static BlockPos devantBouche(ServerLevel n, Faille13 f) {
        if (!f.ok) return null;
        // En retrait de la bouche, en trois rangées latérales, du plus proche au plus loin.
        for (int k = 0; k < 12; k++) {
            // Twelve candidates in four rows at s = -5, -7, -9, -11. Because s is negative, every
            // row lies behind the mouth, against (dx, dz).
            double s = -5.0 - (k / 3) * 2.0;                       // recule de 2 tous les 3
            double w = (k % 3 - 1) * 2.0;                          // décalage latéral -2, 0, +2
            // (-dz, dx) is perpendicular to the fault direction. For example, k = 4 gives s = -7
            // and w = 0: 7 blocks back on the axis.
            int x = Mth.floor(f.mx + f.dx * s - f.dz * w);
            int z = Mth.floor(f.mz + f.dz * s + f.dx * w);
            n.getChunk(x >> 4, z >> 4);                            // chargé avant le test du sol
            // Scanned top-down, so the highest accepted floor wins. At most 15 heights × 12
            // columns = 180 tests.
            for (int h = f.u0 + 8; h >= f.u0 - 6; h--) {           // de u0+8 jusqu'à u0-6
                BlockPos q = new BlockPos(x, h, z);
                if (VillageProche.sur(n, q)) return q;
            }
        }
        return null;                                               // aucun sol sain
    }

    /**
     * Returns 1 on success and 0 when a precondition fails, without throwing.
     */
    private static int tpTrou12(CommandSourceStack s) {
        ServerPlayer p = s.getPlayer();
        ServerLevel n = Strates.strate12(s.getServer());
        TerrainStrate12 t = TerrainStrate12.actuel();
        if (p == null || n == null || t == null || !t.cuves.faille.ok) {
            s.sendFailure(Component.literal(
                    "[Hole] tp trou12 : joueur, strate 12 ou faille absent"));
            return 0;
        }
        Faille13 f = t.cuves.faille;
        // Devant la bouche ; à défaut, un point en retrait avec chute lente.
        BlockPos b = devantBouche(n, f);
        if (b == null) {
            // Fallback spot 6 blocks back on the axis and 4 above u0, with no floor check. Slow
            // falling for 400 ticks (20 s) covers the drop.
            b = BlockPos.containing(f.mx - f.dx * 6.0, f.u0 + 4, f.mz - f.dz * 6.0);
            p.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 400, 0));
        }
        // 57.29… converts radians to degrees. atan2 counts from +X toward +Z, while yaw 0 faces
        // +Z, hence the -90. For example, direction (0, 1) gives 90 - 90 = 0, facing south.
        float lacet = (float) (Mth.atan2(f.dz, f.dx) * 57.2957763671875) - 90.0F; // face au sens de la faille
        // +0.5 puts the player at the centre of the block.
        p.teleportTo(n, b.getX() + 0.5, b.getY(), b.getZ() + 0.5, lacet, 35.0F);
        // Reset so a fall in progress before the teleport does no damage on arrival.
        p.fallDistance = 0.0F;
        final String l = String.format(Locale.ROOT,
                "[Hole] tp trou12 : devant la faille (S12 → S13) en %d %d %d, "
                        + "bouche %.0f %.0f (sol %d)",
                b.getX(), b.getY(), b.getZ(), f.mx, f.mz, f.u0);
        // true also broadcasts the line to other operators.
        s.sendSuccess(() -> Component.literal(l), true);
        HoleMod.LOGGER.info(l);
        return 1;
    }

    /** Téléporte sur le plateau d'arrivée de l'Orage, en strate 13. */
    private static int tpS13(CommandSourceStack s) {
        ServerPlayer p = s.getPlayer();
        ServerLevel n = Strates.strate13(s.getServer());
        TerrainStrate13 t = TerrainStrate13.actuel();
        if (p == null || n == null || t == null || !t.faille.ok) {
            s.sendFailure(Component.literal(
                    "[Hole] tp s13 : joueur, strate 13 ou faille absent"));
            return 0;
        }
        Orage o = t.orage;
        // The height is fixed at 237 and not searched. If that spot is not an accepted floor, the
        // player only gets slow falling.
        BlockPos b = BlockPos.containing(o.px, 237.0, o.pz);
        // Charger le chunk avant de tester le sol ; sans sol sain, chute lente.
        n.getChunk(b.getX() >> 4, b.getZ() >> 4);
        if (!VillageProche.sur(n, b)) {
            p.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 400, 0));
        }
        float lacet = (float) (Mth.atan2(t.faille.dz, t.faille.dx) * 57.2957763671875) - 90.0F; // face au sens de la faille
        p.teleportTo(n, b.getX() + 0.5, b.getY(), b.getZ() + 0.5, lacet, 5.0F);
        p.fallDistance = 0.0F;
        final String l = String.format(Locale.ROOT,
                "[Hole] tp s13 : plateau d'arrivee de l'Orage en %d %d %d "
                        + "(centre caverne %.0f %.0f)",
                b.getX(), b.getY(), b.getZ(), o.cx, o.cz);
        s.sendSuccess(() -> Component.literal(l), true);
        HoleMod.LOGGER.info(l);
        return 1;
    }

    /** Donne la bouche de la faille Strate 12→13, son sens, et sa distance et direction depuis le joueur. */
    private static int proche(CommandSourceStack s) throws CommandSyntaxException {
        // Unlike the two tp commands, a non-player source makes this throw instead of sending a
        // failure.
        ServerPlayer p = s.getPlayerOrException();
        TerrainStrate12 t = TerrainStrate12.actuel();
        if (t == null || !t.cuves.faille.ok) {
            s.sendFailure(Component.literal(
                    "[Hole] trou12 : strate 12 ou faille absente"));
            return 0;
        }
        Faille13 f = t.cuves.faille;
        double dx = f.mx - p.getX(), dz = f.mz - p.getZ();
        int d = (int) Math.round(Math.hypot(dx, dz));
        String[] noms = {"est", "sud-est", "sud", "sud-ouest", "ouest", "nord-ouest", "nord", "nord-est"};
        // With +X east and +Z south, the angle is rounded to the nearest 45° octant. floorMod
        // brings negative (northern) angles into 0..7. For example, dx = dz = -10 gives -135°, so
        // -3, so 5, which is nord-ouest.
        String dir = noms[Math.floorMod(
                (int) Math.round(Math.toDegrees(Math.atan2(dz, dx)) / 45.0), 8)];
        String sens = noms[Math.floorMod(
                (int) Math.round(Math.toDegrees(Math.atan2(f.dz, f.dx)) / 45.0), 8)];
        final String l = String.format(Locale.ROOT,
                "[Hole] trou S12 → S13 (faille oblique vers l'Orage) : bouche %.0f %.0f "
                        + "(sol %d), descend vers le %s. %s : %d blocs au %s.",
                f.mx, f.mz, f.u0, sens,
                Strates.estS12(p.serverLevel()) ? "Depuis toi" : "Depuis ta position (hors S12)",
                d, dir);
        // false: not broadcast to other operators.
        s.sendSuccess(() -> Component.literal(l), false);
        return 1;
    }

    /** La faille de la strate 12 courante, ou null sans strate 12. */
    public static Faille13 faille() {
        TerrainStrate12 t = TerrainStrate12.actuel();
        // Returns the fault even when it is not drawn (ok false); callers must check ok.
        return t == null ? null : t.cuves.faille;
    }

    /** Hauteur du sol des cuves en (x, z). */
    static int solCuves(Cuves cuves, int x, int z) {
        return cuves.col(x, z).sol;
    }
}
