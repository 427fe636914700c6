package com.fentetia.hole.oeuf;

import com.fentetia.hole.strate10.OsFragiles;
import com.fentetia.hole.strate10.Strate10;
import com.fentetia.hole.succes.Succes;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * L'Ossature, le vœu de durcissement des os exaucé par un Œuf de palier 10 ou plus. La durée est
 * bornée à {@link #MINUTES} minutes fois le facteur : au-delà, ou si le vœu se veut « pour
 * toujours », l'avidité est punie d'une fracture. Une <b>cordée</b> étend l'Ossature aux joueurs
 * proches.
 */
public final class OssatureDesir {
    /** Durée sage de l'Ossature, en minutes. */
    public static final int MINUTES = 10;
    /** Rayon couvert par la cordée, en blocs. */
    public static final double RAYON = 8.0;

    private OssatureDesir() {}

    /**
     * Plan d'exécution : soit l'Ossature accordée (une durée en minutes, sur soi ou sur la
     * cordée), soit l'avidité punie.
     */
    public record Plan(boolean devore, int minutes, boolean cordee, String raison) {
        /** Trace le choix pour les journaux. */
        public String resume() {
            return (devore ? "avidite " : "")
                    + "ossature " + minutes + " min"
                    + (cordee ? " (cordee)" : "")
                    + (raison.isEmpty() ? "" : " (" + raison + ")");
        }
    }

    private static final java.util.regex.Pattern MOTS = java.util.regex.Pattern.compile(
            "\\b(ossature|ossatures|incassables?|unbreakable|fractures?|"
                    + "(mes|mon|nos|notre|ses|leurs?|tes|ton|vos|votre|my|our|their|your) "
                    + "(os|squelettes?|ossements|bones|skeletons?|ossature|vertebres|echine|colonne)|"
                    + "(os|bones) (solides?|durs?|forts?|incassables?|de fer|d acier|en ambre|of iron|of steel|strong|hard)|"
                    + "(ressoude|ressouder|repare|reparer|renforce|renforcer|fige|figer|soude|souder|"
                    + "durcis|durcir|consolide|consolider|mend|heal|strengthen|harden) "
                    + "(les |des )?(os|bones|squelettes?))\\b");
    private static final java.util.regex.Pattern CORDEE = java.util.regex.Pattern.compile(
            "\\b(nos|notre|nous|cordee|equipe|groupe|tous|toutes|compagnons|our|us|team|everyone|all)\\b");
    private static final java.util.regex.Pattern TOUJOURS = java.util.regex.Pattern.compile(
            "\\b(toujours|eternel|eternelle|eternellement|permanent|permanente|permanents|definitif|"
                    + "definitive|jamais|forever|always|permanently|eternity|eternite)\\b");
    private static final java.util.regex.Pattern DUREE = java.util.regex.Pattern.compile(
            "\\b(\\d{1,4}) ?(minutes?|mins?|min|heures?|hours?|h)\\b");
    private static final java.util.regex.Pattern PLAFOND = java.util.regex.Pattern.compile(
            "au plus (-?\\d+) min");

    /** Le plafond « au plus N min » d'une raison d'avidité, ou {@code defaut} s'il n'est pas connu. */
    static int plafond(String raison, int defaut) {
        java.util.regex.Matcher m = PLAFOND.matcher(raison);
        return m.matches() ? Integer.parseInt(m.group(1)) : defaut;
    }

    /**
     * Lit un désir de durcissement des os : {@code null} si le mot ne touche pas aux os ou si l'Œuf
     * n'est pas au palier. Un vœu « pour toujours » et une durée excédant {@link #MINUTES} fois le
     * facteur sont punis comme avidité ; une cordée le déclare partagé au groupe.
     */
    @Nullable
    public static Plan lire(String texte, Palier palier, int facteur) {
        // Below tier 10 the wish is treated like one that does not touch the bones: null.
        if (palier.niveau() < 10) {
            return null;
        }
        // The patterns are all lowercase, with no accents or apostrophes ("d acier", "eternite"),
        // so they only fit text as normaliser returns it.
        String t = EffetsDesir.normaliser(texte);
        if (!MOTS.matcher(t).find()) {
            return null;
        }
        boolean cordee = CORDEE.matcher(t).find();
        // This is checked before any duration, so "mes os pour toujours, 5 min" is still greed,
        // planned with 0 minutes.
        if (TOUJOURS.matcher(t).find()) {
            return new Plan(true, 0, cordee, "pour toujours");
        }
        int min = MINUTES;
        java.util.regex.Matcher m = DUREE.matcher(t);
        // Only the first number followed by a unit counts, and hours are multiplied by 60. With
        // facteur 2 the cap is 20 min: "1 h" gives 60 and is punished with "au plus 20 min", while
        // "15 min" passes. With a facteur of 0 or less, a wish with no number is always punished,
        // since the default of 10 exceeds the cap.
        if (m.find()) {
            min = Integer.parseInt(m.group(1));
            if (m.group(2).startsWith("h")) {
                min *= 60;
            }
        }
        if (min > MINUTES * facteur) {
            return new Plan(true, min, cordee, "au plus " + (MINUTES * facteur) + " min");
        }
        // An explicit "0 min" still grants 1 minute.
        return new Plan(false, Math.max(1, min), cordee, "");
    }

    /**
     * Exécute le plan et retourne la trace résumée.
     *
     * @param j le joueur qui profère
     */
    public static String exaucer(ServerPlayer j, Plan plan) {
        if (plan.devore()) {
            // L'avidité punie.
            j.displayClientMessage(Component.translatable(
                    "message.fentetia_hole.hole_oeuf.ossature_avidite", plafond(plan.raison(), MINUTES)), false);
            Succes.declencher(j, "avidite");
            // Elle devore le bénéfice : plus d'Ossature, et une fracture en compensation.
            j.removeEffect(Strate10.OSSATURE);
            OsFragiles.fracturer(j);
            return plan.resume();
        }
        java.util.List<ServerPlayer> qui = new java.util.ArrayList<>();
        qui.add(j);
        if (plan.cordee()) {
            // Only players in the caster's level, within 8 blocks (squared distance against 64)
            // and not spectating, are added. The caster is already in the list.
            for (ServerPlayer p : j.serverLevel().players()) {
                if (p != j && !p.isSpectator() && p.distanceToSqr(j) <= RAYON * RAYON) {
                    qui.add(p);
                }
            }
        }
        for (ServerPlayer p : qui) {
            // L'Ossature efface la fracture de chacun.
            p.removeEffect(Strate10.FRACTURE);
            p.removeEffect(Strate10.OS_FRAGILES);
            // At 1200 ticks per minute (20 per second), 10 min becomes 12000 ticks.
            p.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    Strate10.OSSATURE, plan.minutes() * 1200, 0, false, true, true));
            if (p != j) {
                p.displayClientMessage(Component.translatable(
                        "message.fentetia_hole.hole_oeuf.ossature_cordee",
                        j.getDisplayName(), plan.minutes()), false);
            }
        }
        Succes.declencher(j, "voeu_s10");
        // The plural key is used once any companion was reached. Both keys receive the minutes and
        // the head count.
        j.displayClientMessage(Component.translatable(
                qui.size() > 1
                        ? "message.fentetia_hole.hole_oeuf.ossature_n"
                        : "message.fentetia_hole.hole_oeuf.ossature",
                plan.minutes(), qui.size()), false);
        return plan.resume() + " : " + qui.size() + " joueur(s)";
    }
}
