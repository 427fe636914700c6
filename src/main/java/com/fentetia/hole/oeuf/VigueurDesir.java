package com.fentetia.hole.oeuf;

import com.fentetia.hole.succes.Succes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;

/**
 * Le temporaire. Au palier S11 et au-delà, le désir peut conférer
 * au joueur un effet TEMPORAIRE de niveau II. Pas de vigueur
 * permanente ; au-delà de la durée permise, c'est l'« avidité ».
 *
 * <p>Même principe de lecture que les voeux : le vocabulaire des
 * effets (minecraft et fentetia_hole) est extrait UNE fois, depuis le
 * registre, et les mots du voeu sont cherchés comme sous-chaînes.
 * Aucun ou plusieurs effets reconnus → rien.
 */
public final class VigueurDesir {

    private VigueurDesir() {}

    /** Durée de la vigueur normale (en minutes). */
    public static final int MINUTES = 10;
    /** Niveau accordé (niveau II = « level 1 »). */
    public static final int AMPLI = 1;

    /** Un plan déjà lu : effet, durée, avidité ou non. */
    public record Plan(boolean devore, @Nullable Holder<MobEffect> effet,
                       String nom, int tics, String raison) {
        /** Le message qui décrit le plan au joueur. */
        public String resume() {
            // Whole seconds by integer division; the default 12000 tics shows as "600 s".
            return (devore ? "avidite " : "") + "vigueur " + nom
                    + " II " + (tics / 20) + " s"
                    + (raison.isEmpty() ? "" : " (" + raison + ")");
        }
    }

    // ----------------------------------------------------------
    // VOCABULAIRE — extrait du registre + alias
    // ----------------------------------------------------------

    /** Alias usuels → identifiant de l'effet (le reste vient du
        registre, extrait à l'exécution). */
    static final Map<String, String> EN_PLUS = new LinkedHashMap<>();
    static {
        m("minecraft:slowness",
                "lenteur", "lent", "ralentissement", "slow", "slowness", "slowed");
        m("minecraft:mining_fatigue",
                "fatigue", "fatigue de minage", "minage lent", "mining fatigue");
        m("minecraft:instant_health",
                "soin instantane", "vie instantanee", "instant health", "instant heal");
        m("minecraft:instant_damage",
                "degats instantanes", "degat instantane", "instant damage", "harming", "blessure");
        m("minecraft:nausea", "nausee", "nause", "nausea", "vertige", "confusion");
        m("minecraft:blindness", "cecite", "aveugle", "aveuglement", "blindness", "blind");
        m("minecraft:hunger", "faim", "hunger", "affame");
        m("minecraft:weakness", "faiblesse", "faible", "weakness", "weak");
        m("minecraft:poison", "poison", "empoisonnement", "empoisonne", "poisoned");
        m("minecraft:wither", "wither", "fletrissement", "decomposition");
        m("minecraft:absorption", "absorption", "coeurs dores", "golden hearts");
        m("minecraft:glowing", "surbrillance", "brillance", "lueur", "glowing", "glow");
        m("minecraft:levitation", "levitation", "leviter", "flotter", "levitate");
        m("minecraft:unluck", "malchance", "poisse", "unluck", "bad luck");
        m("minecraft:dolphins_grace", "grace du dauphin", "dauphin", "dolphin", "dolphins grace", "dolphin s grace");
        m("minecraft:bad_omen", "mauvais presage", "mauvais augure", "bad omen");
        m("minecraft:hero_of_the_village", "heros du village", "hero du village", "hero of the village", "hero");
        m("minecraft:darkness", "obscurite", "tenebres", "noirceur", "darkness");
        m("minecraft:trial_omen", "presage d epreuve", "trial omen");
        m("minecraft:raid_omen", "presage de raid", "raid omen");
        m("minecraft:wind_charged", "charge de vent", "charge du vent", "wind charged");
        m("minecraft:weaving", "tissage", "tisseur", "weaving");
        m("minecraft:oozing", "suintement", "visqueux", "oozing");
        m("minecraft:infested", "infestation", "infeste", "infested");
    }
    private static void m(String id, String... mots) {
        for (String mot : mots) EN_PLUS.put(mot, id);
    }
    // ----------------------------------------------------------
    // LA LECTURE
    // ----------------------------------------------------------

    /** Le lexique réel, bâti depuis le registre à l'exécution. */
    static java.util.Map<String, net.minecraft.resources.ResourceLocation> lexique() {
        java.util.Map<String, net.minecraft.resources.ResourceLocation> m = new java.util.LinkedHashMap<>();
        // 1. Les effets du registre (espaces minecraft et fentetia_hole)
        for (Map.Entry<net.minecraft.resources.ResourceKey<MobEffect>, MobEffect> e
                : BuiltInRegistries.MOB_EFFECT.entrySet()) {
            ResourceLocation id = e.getKey().location();
            if (!(id.getNamespace().equals("minecraft") || id.getNamespace().equals("fentetia_hole"))) continue;
            String chemin = id.getPath();
            m.put(chemin.replace('_', ' '), id);
            // "hole_indomptable" is entered both as "hole indomptable" and as "indomptable".
            if (chemin.startsWith("hole_")) {
                // Alias court — « indomptable » plutôt que « hole indomptable »
                String court = chemin.substring("hole_".length()).replace('_', ' ');
                m.put(court, id);
            }
        }
        // 2. Les mots de EffetsDesir.MOTS :
        //    on réutilise la même table pour garder la vigueur alignée sur les voeux.
        for (Map.Entry<String, String> e : EffetsDesir.MOTS.entrySet()) {
            Holder<MobEffect> h = EffetsDesir.EFFETS.get(e.getValue());
            // A holder without a key adds no word.
            h.unwrapKey().ifPresent(k -> m.put(e.getKey(), k.location()));
        }
        // 3. Alias usuels → vanilla — passent en dernier pour l'emporter
        //    sur un mot homonyme déjà présent.
        for (Map.Entry<String, String> e : EN_PLUS.entrySet()) {
            // Written last, these overwrite any earlier word with the same text. The parse runs on
            // every build of the lexicon.
            m.put(e.getKey(), ResourceLocation.parse(e.getValue()));
        }
        // Jamais donnés à la vigueur : ce sont des soins ordinaires
        for (String mot : new String[]{
                "soin", "heal", "healing", "guerir", "guerison", "se soigner", "armure"}) {
            // Removed after all three stages, so no stage can bring these words back.
            m.remove(mot);
        }
        return m;
    }
    private static java.util.Map<String, net.minecraft.resources.ResourceLocation> lexique;

    private static final Pattern TOUJOURS =
            Pattern.compile("\\b(toujours|eternel|eternelle|eternellement|permanent|"
                    + "permanente|permanents|definitif|definitive|forever|always|"
                    + "permanently|eternite)\\b");
    private static final Pattern DUREE =
            Pattern.compile("\\b(\\d{1,5}) ?(secondes?|seconds?|secs?|s|minutes?|mins?|min|m"
                    + "|heures?|hours?|h)\\b");
    private static final Pattern TROP =
            Pattern.compile("\\b(iii|iv|v|vi|vii|viii|ix|x|[3-9]|\\d{2,}|trois|three|quatre|"
                    + "four|cinq|five|max|maximum|maximale?|maximal|infinie?s?|infinite|"
                    + "surpuissante?|overpowered|op|godlike|divine?|triple)\\b");
    /**
     * Anchored at both ends: it refuses only a bare healing word, optionally followed by "moi",
     * not a sentence that contains one.
     */
    private static final Pattern GENERIQUE =
            Pattern.compile("^ (soin|soins|heal|healing|guerir|guerison|se soigner|armure|armor|armour)"
                    + "( moi)? $");

    /** Lit un voeu de vigueur/avidité, ou null si ce n'en est pas un. */
    @Nullable
    public static Plan lire(String texte, Palier palier, int facteur) {
        if (palier.niveau() < 11) return null;       // pas de vigueur sous S11
        String t = EffetsDesir.normaliser(texte);
        // Vigueur éternelle, voeux d'objet, retraits et soins génériques :
        // rien pour la vigueur.
        if (EffetsDesir.OBJET.matcher(t).find()
                || EffetsDesir.RETRAIT.matcher(t).find()
                || TOUJOURS.matcher(t).find()
                || GENERIQUE.matcher(t).find()) return null;

        // Quel effet ? Recherche par sous-chaînes, la plus longue d'abord.
        if (lexique == null) lexique = lexique();
        java.util.List<net.minecraft.resources.ResourceLocation> trouves = new java.util.ArrayList<>();
        String reste = t;
        java.util.List<String> cles = new java.util.ArrayList<>(lexique.keySet());
        // Longest keys go first so that "fatigue de minage" is consumed before "fatigue" or
        // "minage" can match inside it. The sort is stable, so keys of equal length keep the
        // lexicon's insertion order.
        cles.sort((a, b) -> b.length() - a.length());
        for (String cle : cles) {
            // Only whole words between spaces match. A word at the very start or end of t is found
            // only if t carries a space there, which GENERIQUE also expects.
            String motAvecEspaces = " " + cle + " ";
            if (reste.contains(motAvecEspaces)) {
                net.minecraft.resources.ResourceLocation id = lexique.get(cle);
                // Two aliases of the same effect, such as "lent" and "slow", count as one find.
                if (!trouves.contains(id)) trouves.add(id);
                // The matched word is replaced by " | " rather than removed. This keeps a space on
                // each side, so neighbouring words still match whole, and a shorter key cannot
                // match the consumed text again.
                reste = reste.replace(motAvecEspaces, " | ");
            }
        }
        if (trouves.size() != 1) return null;   // aucun ou plusieurs : rien
        net.minecraft.resources.ResourceLocation id = trouves.get(0);
        // An alias id may name an effect that is absent from the registry. That reading yields
        // nothing.
        Holder.Reference<MobEffect> h = BuiltInRegistries.MOB_EFFECT.getHolder(id).orElse(null);
        if (h == null) return null;

        // Durée demandée (défaut : la vigueur normale, 10 min)
        int tics = MINUTES * 1200;
        Matcher duree = DUREE.matcher(t);
        String sansDuree = t;
        if (duree.find()) {
            // At most 5 digits, so the parse cannot fail or overflow.
            int nombre = Integer.parseInt(duree.group(1));
            String unite = duree.group(2);
            // 20 tics per second, 1200 per minute: "30 s" → 600, "5 min" → 6000, "2 h" → 144000. A
            // unit starting with "m" counts as minutes.
            tics = (int) Math.min(Integer.MAX_VALUE, unite.startsWith("s") ? nombre * 20L
                    : unite.startsWith("h") ? nombre * 60L * 1200
                    : nombre * 60L * 20);
            // The duration is taken out before the TROP test, because its number (e.g. "30" in "30
            // s") would match \d{2,}. Only the first duration in the text is used.
            sansDuree = t.replace(duree.group(), " ");
        }
        // « Trop » (niveau, intensité) : refusé, durée demandée mise à part.
        if (TROP.matcher(reste.equals(t) ? sansDuree : sansDuree).find()) return null;

        String nom = id.getPath();
        // The limit scales with facteur: facteur 2 allows 24000 tics (20 min), so "30 min" becomes
        // an avidity plan with the reason "au plus 20 min". This test runs before the
        // instant-effect clamp, so an instant effect asked for too long is still avidity.
        if (tics > MINUTES * 1200 * facteur) {
            return new Plan(true, h, nom, tics, "au plus " + (MINUTES * facteur) + " min");
        }
        // Un effet instantané : la durée minimale suffit
        if (h.value().isInstantenous()) tics = 1;
        // The result is never under 20 tics (1 s). An instant effect always ends at exactly 20.
        return new Plan(false, h, nom, Math.max(20, tics), "");
    }

    // ----------------------------------------------------------
    // L'EXAUCEMENT
    // ----------------------------------------------------------

    /**
     * Accorde la vigueur (ou signale l'avidité) et déclenche
     * les succès. Retourne le résumé du plan.
     */
    public static String exaucer(ServerPlayer joueur, Plan plan) {
        // Avidity grants no effect, only the message, the achievement and the summary.
        if (plan.devore) {
            joueur.displayClientMessage(Component.translatable(
                    "message.fentetia_hole.hole_oeuf.vigueur_avidite", OssatureDesir.plafond(plan.raison(), MINUTES)), false);
            Succes.declencher(joueur, "avidite");
            return plan.resume();
        }
        // AMPLI 1 is level II. The effect is not ambient, and it shows particles and an icon.
        joueur.addEffect(new MobEffectInstance(plan.effet(), plan.tics(),
                AMPLI, false, true, true));
        joueur.displayClientMessage(Component.translatable(
                "message.fentetia_hole.hole_oeuf.vigueur",
                Component.translatable(plan.effet().value().getDescriptionId()),
                Math.max(1, plan.tics() / 20)), false);
        // Succès du palier S11
        Succes.declencher(joueur, "voeu_s11");
        Succes.declencher(joueur, "voeu_s11_effet");
        return plan.resume();
    }

}
