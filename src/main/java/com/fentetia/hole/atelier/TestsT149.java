/*
 * Exercises the rising sickness (MalRemontee) on fake players. One player is in stratum 8 and one
 * in stratum 7, both placed 40.5 blocks above the build limit. Each scenario feeds successive
 * height samples to echantillon and then checks which effects are present. Between scenarios,
 * oublier, Implants.vider and removeAllEffects clear the player's state, so each check depends
 * only on the samples fed after that reset. If either stratum is missing, one failed check is
 * recorded and nothing else runs.
 */
package com.fentetia.hole.atelier;

import com.mojang.authlib.GameProfile;
import com.fentetia.hole.faune.s6.EffetsS6;
import com.fentetia.hole.implant.Implants;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate1.MalRemontee;
import com.fentetia.hole.strate1.Strate1;
import com.fentetia.hole.strate2.Strate2;
import com.fentetia.hole.strate3.Strate3;
import com.fentetia.hole.strate4.Strate4;
import com.fentetia.hole.strate5.EquipementS5;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/** T149 : la malédiction entière. USAGE INTERNE. */
final class TestsT149 {

    private TestsT149() {}

    static void lancer(MinecraftServer s) {
        ServerLevel n8 = s.getLevel(Strates.STRATE_8);
        ServerLevel n7 = s.getLevel(Strates.STRATE_7);
        // Both levels are needed, because the last scenario compares stratum 7 with stratum 8.
        if (n8 == null || n7 == null) {
            CommandesAtelier.verif(false, "malediction S8 : strates 7/8 absentes");
            return;
        }
        // --- un joueur factice en S8 ---------------------------------------------
        FakePlayer a = FakePlayerFactory.get(n8,
                new GameProfile(UUID.fromString("5e8a0149-0000-4000-8000-000000000149"), "MalS8"));
        // The fixed UUID and name give the same profile on every run, so FakePlayerFactory hands
        // back the player for that profile in this level.
        double hy = n8.getMaxBuildHeight() + 40.5;
        a.moveTo(0.5, hy, 0.5);
        try {
            a.setGameMode(GameType.SURVIVAL);
            // The player may still carry sickness memory, implants or effects from an earlier run,
            // so all three are cleared before the first sample.
            MalRemontee.oublier(a);
            Implants.vider(a);
            a.removeAllEffects();

            // --- en descendant, rien ---------------------------------------------
            MalRemontee.echantillon(a, 100.0);
            MalRemontee.echantillon(a, 96.0);
            CommandesAtelier.verif(!a.hasEffect(MobEffects.MOVEMENT_SLOWDOWN),
                    "malediction S8 : rien en descendant");

            // --- +10 : tous les maux S1..S7 et la lenteur ---------------------------
            MalRemontee.echantillon(a, 106.0);
            // From the previous sample at 96, a sample at 106 is a rise of 10. The check expects
            // amplifier 1 (shown as level 2) plus one effect for each of strata 1 to 7.
            MobEffectInstance l = a.getEffect(MobEffects.MOVEMENT_SLOWDOWN);
            boolean tout = a.hasEffect(Strate1.MAL_REMONTEE)
                    && a.hasEffect(MobEffects.CONFUSION)
                    && a.hasEffect(Strate2.MAL_REMONTEE)
                    && a.hasEffect(Strate3.SAIGNEMENT)
                    && a.hasEffect(Strate4.VERTIGE)
                    && a.hasEffect(EquipementS5.HALLUCINATIONS)
                    && a.hasEffect(EffetsS6.MARCHE_FORCEE);
            CommandesAtelier.verif(tout && l != null && l.getAmplifier() == 1,
                    "malediction S8 (+10) : tous les maux S1..S7 + lenteur "
                            + (l == null ? "absente" : "niv " + (l.getAmplifier() + 1)));
            // --- 14 blocs de plus, et la lenteur se renforce -----------------------
            MalRemontee.echantillon(a, 120.0);
            // 120 is 14 blocks above 106 and 24 above 96, and the slowness amplifier must now
            // reach 2.
            l = a.getEffect(MobEffects.MOVEMENT_SLOWDOWN);
            CommandesAtelier.verif(l != null && l.getAmplifier() == 2, "malediction S8 (+24) : lenteur renforcee");

            // Clears the sickness memory and effects so the implant scenario starts from a fresh
            // first sample.
            MalRemontee.oublier(a);
            a.removeAllEffects();

            // --- 10 implants retirent 13 % : +14 est ressenti 12,2, la lenteur reste
            int k = 0;
            // k++ < 10 implants only the first ten keys in OBJETS iteration order; if the map
            // holds fewer than ten, all of them are implanted.
            for (String e : Implants.OBJETS.keySet()) if (k++ < 10) Implants.implanter(a, e);
            // reduction for stratum 8 must be 0.13 within 1e-9. A rise of 14 is then felt as 14 ×
            // 0.87 = 12.18, which the later check still expects to cause slowness.
            double r10 = Implants.reduction(a, 8);
            CommandesAtelier.verif(Math.abs(r10 - 0.13) < 1e-9,
                    String.format(Locale.ROOT,
                            "malediction S8 : 10 implants = %.1f %% (attendu 13,0)", r10 * 100.0));
            // The sample at 100 sets the reference, and 114 is a rise of 14.
            MalRemontee.echantillon(a, 100.0);
            MalRemontee.echantillon(a, 114.0);
            CommandesAtelier.verif(a.hasEffect(MobEffects.MOVEMENT_SLOWDOWN),
                    "malediction S8 : 10 implants n'empechent pas la lenteur (+14 ressenti 12,2)");

            // --- avec tous les implants, +14 ne donne plus rien ----------------------
            for (String e : Implants.OBJETS.keySet()) Implants.implanter(a, e);
            // The memory and effects are reset after implanting every key, so only the two samples
            // that follow count towards the check.
            MalRemontee.oublier(a);
            a.removeAllEffects();
            MalRemontee.echantillon(a, 100.0);
            MalRemontee.echantillon(a, 114.0);
            // rt is used only in the message, alongside the implant count.
            double rt = Implants.reduction(a, 8);
            CommandesAtelier.verif(!a.hasEffect(MobEffects.MOVEMENT_SLOWDOWN) && !a.hasEffect(Strate1.MAL_REMONTEE),
                    String.format(Locale.ROOT,
                            "malediction S8 : tous les implants (%d, %.1f %%) -> +14 ne fait rien",
                            Implants.compte(a), rt * 100.0));

            // Leaves the stratum 8 player empty before the stratum 7 player is created.
            Implants.vider(a);
            MalRemontee.oublier(a);
            a.removeAllEffects();

            // --- en S7 : la marche forcee, mais pas la lenteur de S8 ---------------
            FakePlayer b = FakePlayerFactory.get(n7,
                    new GameProfile(UUID.fromString("5e8a0149-0000-4000-8000-000000000147"), "MalS7"));
            // Uses the same height offset as in stratum 8, so the two strata differ only in which
            // effects they apply.
            b.moveTo(0.5, n7.getMaxBuildHeight() + 40.5, 0.5);
            b.setGameMode(GameType.SURVIVAL);
            MalRemontee.oublier(b);
            Implants.vider(b);
            b.removeAllEffects();
            MalRemontee.echantillon(b, 100.0);
            MalRemontee.echantillon(b, 114.0);
            // The same 14-block rise in stratum 7 must give forced march but not the stratum 8
            // slowness.
            CommandesAtelier.verif(b.hasEffect(EffetsS6.MARCHE_FORCEE) && !b.hasEffect(MobEffects.MOVEMENT_SLOWDOWN),
                    "malediction S7 : marche forcee mais pas de lenteur");
            MalRemontee.oublier(b);
            b.removeAllEffects();
        } finally {
            // Resets only player a, and runs even after a failed check or an exception.
            MalRemontee.oublier(a);
            Implants.vider(a);
            a.removeAllEffects();
        }
    }
}
