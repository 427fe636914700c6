/*
 * Runs in-game checks of the Glonk-tex lexicon and of wishes made on desire eggs, reporting each
 * result through CommandesAtelier.verif. lancer first checks the lexicon size and word lookups,
 * then the verdicts and translations of wish strings, then grants real wishes to one fake player
 * and reads back effects, health and inventory. Every wish goes through the five-argument voeu
 * helper, which empties the inventory, puts the egg in the main hand, calls VoeuOeuf.exaucer and
 * counts what appeared. The static flag unique is written by that helper and read by voeuEmpilable
 * right after each call.
 */
package com.fentetia.hole.atelier;

import com.mojang.authlib.GameProfile;
import com.fentetia.hole.glonktex.GlonkTex;
import com.fentetia.hole.oeuf.EffetsDesir;
import com.fentetia.hole.oeuf.GlonkDesir;
import com.fentetia.hole.oeuf.ObjetOeufDesir;
import com.fentetia.hole.oeuf.OeufsDesir;
import com.fentetia.hole.oeuf.VoeuOeuf;
import com.fentetia.hole.strate.Strates;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/**
 * Tests des voeux en Glonk-tex V2.4 : lexique, verdicts, traduction et effets des oeufs du desir.
 */
final class TestsT168 {
    private TestsT168() {}

    /**
     * Set by each call to the five-argument voeu when the granted items include a non-egg stack
     * whose maximum stack size is below 64; only voeuEmpilable reads it, and it must be read
     * before the next wish overwrites it.
     */
    private static boolean unique;

    static void lancer(MinecraftServer s) {
        // Glonk-tex V2.4 : du lexique aux voeux
        CommandesAtelier.verif(GlonkTex.LEXIQUE.size() == 204 && GlonkTex.SENS.size() == 204 && GlonkTex.mot("KAMANA")
                        && GlonkTex.mot("dupara") && GlonkTex.mot("GAGAKO") && !GlonkTex.mot("BISA")
                        && !GlonkTex.mot("YATOSA") && !GlonkTex.mot("ZOLOTA"),
                "glonk-tex : V2.4, 204 mots avec leur sens, anciennes graphies retirees");

        // voeu glonk-tex : une tournure connue exauce double, une seule faute le fait rater
        CommandesAtelier.verif(GlonkDesir.verdict("ANASA KAMANA PAVANA KARAGA") == GlonkDesir.Verdict.DOUBLE
                && GlonkDesir.verdict("64 KAMENA") == GlonkDesir.Verdict.DOUBLE
                && GlonkDesir.verdict("ANASA KAMANA PAVANA KALAGO") == GlonkDesir.Verdict.RATE
                && GlonkDesir.verdict("ANASA KAMANA de la force") == GlonkDesir.Verdict.ORDINAIRE
                && GlonkDesir.verdict("donne moi une mesa usa du sable") == GlonkDesir.Verdict.ORDINAIRE
                && GlonkDesir.verdict("i want a mesa") == GlonkDesir.Verdict.ORDINAIRE
                && GlonkDesir.verdict("ANASA KAMANA RAPANA PISA TESARUSA AKASA ZOLOTO") == GlonkDesir.Verdict.RATE
                && GlonkDesir.verdict("ANASA KAMANA PAVANA KARAGA ULASO") == GlonkDesir.Verdict.RATE
                && GlonkDesir.verdict("donne moi 64 torches") == GlonkDesir.Verdict.ORDINAIRE
                && GlonkDesir.verdict("64") == GlonkDesir.Verdict.ORDINAIRE,
                "voeu glonk-tex : entier = double, une faute = rate, aucun mot = ordinaire, chiffres permis");
        // The message embeds the translation of a third phrase for reading in the output; only the
        // first two translations decide the check.
        CommandesAtelier.verif(GlonkDesir.traduire("64 KAMENA").equals("64 pierre")
                        && GlonkDesir.traduire("ANASA KAMANA NUMAKAMA MARANA").contains("resistance"),
                "voeu glonk-tex : traduction (" + GlonkDesir.traduire("ANASA KAMANA RAPANA PISA TESARUSA AKASA SOROTA")
                        + ")");

        ServerLevel n = s.getLevel(Strates.STRATE_1);
        // Falls back to the overworld when the level for stratum 1 is not loaded, so the wish
        // tests still run.
        if (n == null) n = s.overworld();
        // A fixed UUID and name give the same fake player on each run.
        FakePlayer a = FakePlayerFactory.get(n,
                new GameProfile(UUID.fromString("5e8a0168-0000-4000-8000-000000000168"), "Glonk168"));
        a.moveTo(0.5, n.getMaxBuildHeight() + 40, 0.5);
        ObjetOeufDesir o7 = OeufsDesir.OEUF_7.get();
        ObjetOeufDesir o5 = OeufsDesir.OEUF_5.get();
        // The finally block empties the inventory and drops both granted and ordinary effects
        // whether or not a step throws, so the shared fake player is left clean.
        try {
            // seul le vrai voeu double : Force II
            voeu(a, o7, "ANASA KAMANA PAVANA KARAGA");
            // force reads back the level of the granted effect: 2.0 here is the doubled level, and
            // 1.0 below is the ordinary one.
            double f1 = EffetsDesir.force(a, "strength");
            CommandesAtelier.verif(EffetsDesir.accordes(a).contains("strength") && f1 == 2.0,
                    "voeu glonk-tex 1 (devenir fort) : force accordee a puissance double (" + f1 + ")");
            EffetsDesir.retirerTout(a);
            // voeu ordinaire, sans glonk-tex : Force I seulement
            voeu(a, o7, "je veux la force");
            double f0 = EffetsDesir.force(a, "strength");
            CommandesAtelier.verif(EffetsDesir.accordes(a).contains("strength") && f0 == 1.0,
                    "voeu ordinaire : force simple (" + f0 + ")");
            EffetsDesir.retirerTout(a);

            // voeu 2 (tresor d'or) : les lingots d'or sont doubles
            int or = voeu(a, o7, "ANASA KAMANA RAPANA PISA TESARUSA AKASA SOROTA", Items.GOLD_INGOT);
            CommandesAtelier.verif(or == 2, "voeu glonk-tex 2 (tresor d'or) : lingots d'or doubles (" + or + ")");

            // voeu 3 (ne jamais mourir) : Resistance II
            voeu(a, o7, "ANASA KAMANA NUMAKAMA MARANA");
            CommandesAtelier.verif(EffetsDesir.accordes(a).contains("resistance")
                            && EffetsDesir.force(a, "resistance") == 2.0,
                    "voeu glonk-tex 3 (ne jamais mourir) : resistance double (" + EffetsDesir.accordes(a) + ")");
            EffetsDesir.retirerTout(a);
            // voeu 4 (devenir rapide) : avec l'oeuf S5, Speed I exauce
            voeu(a, o5, "ANASA KAMANA PAVANA URASA");
            CommandesAtelier.verif(EffetsDesir.accordes(a).contains("speed")
                            && EffetsDesir.force(a, "speed") == 1.0,
                    "voeu glonk-tex 4 (devenir rapide) : vitesse, oeuf S5 x2 (" + EffetsDesir.force(a, "speed") + ")");
            EffetsDesir.retirerTout(a);
            // voeu 5 (guerir le corps et l'ame) : soin complet et absorption
            a.setHealth(4.0f);
            voeu(a, o7, "ANASA KAMANA TARANA PISA KIARO USA PISA NAVASA");
            CommandesAtelier.verif(a.getHealth() == a.getMaxHealth()
                            && a.hasEffect(MobEffects.ABSORPTION),
                    "voeu glonk-tex 5 (guerir le corps et l'ame) : soin complet et absorption ("
                            + a.getHealth() + ")");
            // les blocs s'empilent : la quantite est doublee, la limite repoussee
            int p = voeuEmpilable(a, o7, "64 KAMENA");
            int q = voeuEmpilable(a, o7, "64 pierre");
            CommandesAtelier.verif(p == 2 * q && q == 64,
                    "voeu glonk-tex : quantite doublee (" + p + " contre " + q + ")");
            // 100 is more than one stack of 64, yet it is granted and doubled: 100 × 2 = 200.
            int r = voeuEmpilable(a, o7, "100 KAMENA");
            CommandesAtelier.verif(r == 200, "voeu glonk-tex : limite doublee, 100 > 64 accorde (" + r + ")");
            EffetsDesir.retirerTout(a);

            // une seule faute : le voeu est rate, l'oeuf est perdu, rien n'est donne
            ItemStack pile = new ItemStack(o7);
            int k = voeu(a, o7, "ANASA KAMANA RAPANA PISA TESARUSA AKASA ZOLOTO", pile, null);
            CommandesAtelier.verif(k == 0 && pile.isEmpty() && EffetsDesir.accordes(a).isEmpty(),
                    "voeu glonk-tex : une faute fait rater le voeu, oeuf perdu (" + k + ")");
        } finally {
            a.getInventory().clearContent();
            EffetsDesir.retirerTout(a);
            a.removeAllEffects();
        }
    }

    /** Lance un voeu avec un oeuf pris en main. */
    private static void voeu(FakePlayer a, ObjetOeufDesir o, String t) {
        // Counts every non-egg item but discards the count.
        voeu(a, o, t, new ItemStack(o), null);
    }

    /** Relance le voeu (8 fois au plus) tant qu'il donne un objet non empilable ; nombre d'objets du dernier voeu. */
    private static int voeuEmpilable(FakePlayer a, ObjetOeufDesir o, String t) {
        int c = 0;
        // At most 8 tries; the loop stops at the first wish whose items include no stack with a
        // maximum size below 64, and if all 8 give such items the count from the eighth is
        // returned.
        for (int i = 0; i < 8; i++) {
            c = voeu(a, o, t, null);
            if (!unique) break;
        }
        return c;
    }

    /**
     * Passes a fresh one-egg stack and counts only items of type compte, or every non-egg item
     * when compte is null.
     */
    private static int voeu(FakePlayer a, ObjetOeufDesir o, String t, Item compte) {
        return voeu(a, o, t, new ItemStack(o), compte);
    }

    private static int voeu(FakePlayer a, ObjetOeufDesir o, String t, ItemStack pile, Item compte) {
        // Emptying first means the count below only sees what this wish added.
        a.getInventory().clearContent();
        a.setItemInHand(InteractionHand.MAIN_HAND, pile);
        // Clears any cooldown on the egg item left by the previous call.
        a.getCooldowns().removeCooldown(o);
        VoeuOeuf.exaucer(a, InteractionHand.MAIN_HAND, pile, o, t);
        int c = 0;
        // Reset on each call so the flag reflects only this wish.
        unique = false;
        for (int i = 0; i < a.getInventory().getContainerSize(); i++) {
            ItemStack st = a.getInventory().getItem(i);
            // Egg stacks are excluded because the held stack may still be in the inventory; any
            // other stack with a maximum size below 64, such as a size-1 item, marks the result as
            // non-stacking.
            unique |= !st.isEmpty() && st.getMaxStackSize() < 64 && !(st.getItem() instanceof ObjetOeufDesir);
            // Eggs never count; with compte set, only matching stacks add their counts, e.g.
            // stacks of 64 and 36 give 100.
            if (!st.isEmpty() && !(st.getItem() instanceof ObjetOeufDesir) && (compte == null || st.is(compte))) {
                c += st.getCount();
            }
        }
        // Cleared again so the next call and the finally block start from an empty inventory.
        a.getInventory().clearContent();
        return c;
    }
}
