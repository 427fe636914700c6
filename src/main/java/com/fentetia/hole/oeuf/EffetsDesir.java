/*
 * Turns a player's free-text wish into a grant, a removal or an "arrogance" verdict, then keeps
 * granted effects alive on the player. lire normalises the text, matches registered phrases from
 * MOTS (longest first) and returns a Voeu; exaucer acts on it by writing short effect names and
 * strength markers into the player's persistent NBT under four keys. appliquer reads those lists
 * back and either places infinite effect instances or transient attribute modifiers scaled by
 * force(). The listeners registered by init reapply every second, add regeneration, air and hunger
 * ticks, scale incoming damage, and copy or wipe the NBT on clone.
 */
package com.fentetia.hole.oeuf;

import com.mojang.authlib.GameProfile;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * L'effet-désir : « je veux la vitesse ». Chaque effet accordé vit en NBT
 * (« fentetia_hole_voeux_effets », liste de noms courts) et se maintient par appliquer().
 * - lecteur en MOTS (jveux aller + vite -> speed, all effects -> arrogance) ;
 * - le pouvoir « effets » du palier est requis pour exaucer ;
 * - effets trop forts (ii, iii, max…) ou plusieurs à la fois : arrogance ;
 * - retrait : demande d'ARRÊT (« j'en veux plus », « retire ») ou effet déjà accordé.
 */
public final class EffetsDesir {

    /**
     * List of granted short names. tic and degats only test that this key exists, so ecrire
     * deletes it when the list becomes empty.
     */
    static final String CLE = "fentetia_hole_voeux_effets";
    /**
     * The three marker lists are read only through dans/force; a name in none of them runs at 0.5.
     */
    static final String CLE_PLEINS = "fentetia_hole_voeux_effets_pleins"; // permanents à 100 %
    static final String CLE_TROIS_QUARTS = "fentetia_hole_voeux_effets_75"; // permanents à 75 %
    static final String CLE_DOUBLES = "fentetia_hole_voeux_effets_x2"; // intensité doublée

    private EffetsDesir() {
    }

    /** Pleine puissance (niveau I) ? */
    public static boolean plein(Player joueur, String nom) {
        return dans(joueur, CLE_PLEINS, nom);
    }

    /** Intensité : 1 si plein, 0.75 si trois-quarts, sinon 0.5 ; doublée si l'effet est marqué double. */
    public static double force(Player joueur, String nom) {
        // Worked values: in CLE_PLEINS and CLE_DOUBLES gives 2.0; only in CLE_TROIS_QUARTS gives
        // 0.75; in no list gives 0.5; in CLE_DOUBLES alone gives 1.0.
        double base = plein(joueur, nom) ? 1d : (dans(joueur, CLE_TROIS_QUARTS, nom) ? 0.75d : 0.5d);
        return dans(joueur, CLE_DOUBLES, nom) ? 2d * base : base;
    }

    /**
     * getList yields an empty list when the key is absent or holds another tag type, so an unknown
     * key simply answers false.
     */
    private static boolean dans(Player joueur, String cle, String nom) {
        var liste = joueur.getPersistentData().getList(cle, Tag.TAG_STRING);
        for (int i = 0; i < liste.size(); i++) {
            if (liste.getString(i).equals(nom)) return true;
        }
        return false;
    }

    /**
     * ACCORDE grants, RETIRE removes, ARROGANCE refuses the wish and answers with a penalty in
     * exaucer.
     */
    public enum Genre { ACCORDE, RETIRE, ARROGANCE }

    /**
     * effet is null when a removal targets everything or when several effects are asked at once;
     * nom is then "tout" or the names joined with "+".
     */
    public record Voeu(Genre genre, @Nullable Holder<MobEffect> effet, String nom, String raison) {
        public String resume() {
            // Example: RETIRE, "speed", "retrait demande" gives "retire speed (retrait demande)".
            return genre.name().toLowerCase(Locale.ROOT) + " " + nom
                    + (raison.isEmpty() ? "" : " (" + raison + ")");
        }
    }

    // ========================================================================
    // LECTEUR EN MOTS
    // ========================================================================

    static final Map<String, String> MOTS = new LinkedHashMap<>();
    /**
     * EFFETS maps each short name to its vanilla effect, while MOTS maps every accepted phrase,
     * already normalised, to that short name.
     */
    static final Map<String, Holder<MobEffect>> EFFETS = new LinkedHashMap<>();

    /**
     * The short name itself becomes a phrase with underscores turned into spaces, e.g.
     * "jump_boost" -> "jump boost". A later put of the same phrase replaces the earlier target,
     * and variants must already be lowercase, unaccented and space-separated to ever match
     * normalised text.
     */
    private static void enregistrer(String nom, Holder<MobEffect> effet, String... variantes) {
        EFFETS.put(nom, effet);
        MOTS.put(nom.replace('_', ' '), nom);
        for (String v : variantes) MOTS.put(v, nom);
    }

    static {
        // FRANÇAIS + fautes courantes + anglais relâché.
        enregistrer("speed", MobEffects.MOVEMENT_SPEED, "vitesse", "vitess", "vittesse", "vitese",
                "rapidite", "rapiditer", "swiftness", "rapide", "rapid", "plus rapide", "courir vite", "courir plus vite",
                "aller vite", "aller plus vite", "fast", "faster", "run faster", "go fast", "sprint", "speedy", "sped",
                "spead", "velocite");
        enregistrer("haste", MobEffects.DIG_SPEED, "hate", "celerite", "minage rapide", "miner vite",
                "miner plus vite", "creuser vite", "creuser plus vite", "mining speed", "mine faster", "dig faster",
                "fast mining", "hast");
        enregistrer("strength", MobEffects.DAMAGE_BOOST, "force", "forc", "forse", "puissance", "puisance",
                "plus fort", "etre fort", "taper fort", "taper plus fort", "stronger", "strenght", "strengh", "strong",
                "muscles");
        enregistrer("jump_boost", MobEffects.JUMP, "jump", "saut", "sauts", "sauter", "sauter haut", "sauter plus haut",
                "sauter loin", "jump higher", "high jump", "bond", "bondir", "jumpboost");
        enregistrer("regeneration", MobEffects.REGENERATION, "regen", "regenerer", "regeneration", "regeneretion",
                "regenaration", "se soigner", "soin", "guerison", "guerir", "heal", "healing", "regenerate");
        enregistrer("resistance", MobEffects.DAMAGE_RESISTANCE, "resistant", "resistence", "resitance", "resistanse",
                "armure", "encaisser", "moins de degats", "less damage", "tanky", "tank");
        enregistrer("fire_resistance", MobEffects.FIRE_RESISTANCE, "resistance au feu", "resistence au feu",
                "resister au feu", "resiste au feu", "fireproof", "fire proof", "ignifuge", "resist fire",
                "pas bruler", "ne pas bruler", "immunite au feu", "fire res", "fire resist", "anti feu");
        enregistrer("water_breathing", MobEffects.WATER_BREATHING, "respiration aquatique", "respirer sous l eau",
                "respirer dans l eau", "respire sous l eau", "respiration sous l eau", "breathe underwater",
                "breath underwater", "breathing underwater", "apnee", "branchies", "gills");
        enregistrer("night_vision", MobEffects.NIGHT_VISION, "vision nocturne", "vision de nuit", "vision noctune",
                "voir dans le noir", "voir la nuit", "voir de nuit", "y voir clair", "see in the dark",
                "see at night", "nightvision", "nigth vision", "dark vision");
        enregistrer("invisibility", MobEffects.INVISIBILITY, "invisibilite", "invisibiliter", "invisible",
                "invisble", "invisibel", "etre invisible", "devenir invisible", "disparaitre", "invis", "unseen");
        enregistrer("luck", MobEffects.LUCK, "chance", "chanceux", "chanse", "de la chance", "porte bonheur",
                "lucky", "good luck", "fortune");
        enregistrer("health_boost", MobEffects.HEALTH_BOOST, "bonus de vie", "sante", "more health",
                "plus de vie", "plus de coeurs", "coeurs en plus", "coeur en plus", "plus de pv", "pv en plus",
                "vie en plus", "extra health", "extra hearts", "more hearts", "healthboost");
        enregistrer("slow_falling", MobEffects.SLOW_FALLING, "chute lente", "tomber lentement", "tomber doucement",
                "planer", "plume", "feather falling", "fall slowly", "slow fall", "slowfalling", "chute douce");
        enregistrer("saturation", MobEffects.SATURATION, "satiete", "never hungry", "jamais faim",
                "plus jamais faim", "pas faim", "ne plus avoir faim", "rassasie", "no hunger", "not hungry");
        // "force du conduit" and "puissance du conduit" outrank the shorter "force" and
        // "puissance" because lire tries longer phrases first and consumes them, so they do not
        // also count as strength.
        enregistrer("conduit_power", MobEffects.CONDUIT_POWER, "force du conduit", "puissance du conduit", "pouvoir du conduit", "conduit");
    }

    // Mots qui prouvent qu'on vise la POTION PHYSIQUE (jamais notre cadeau) : « potion de vitesse » -> null.
    static final Pattern OBJET = Pattern.compile(
            "\\b(potions?|fioles?|flacons?|bouteilles?|bottles?|fleches?|arrows?|splash|lingering|tipped|elixirs?|breuvages?)\\b");

    // Marques de puissance (niveau au-delà de I, max, infini…) : arrogance.
    private static final Pattern FORT = Pattern.compile(
            "\\b(ii|iii|iv|vi|[2-9]|\\d{2,}|max|maximum|maximale?|maximal|niveau|level|lvl|double|triple|infinie?s?|infinite|surpuissante?|overpowered|op|godlike|divine?)\\b");

    /**
     * A bare alternation with no word boundaries; TOUS_EFFETS and lire wrap it in \b themselves.
     */
    private static final String EFFETS_MOT = "(effets?|effects?|efets?|effet|pouvoirs?|powers?|buffs?|bonus|voeux?|wish(es)?|dons?|benedictions?|blessings?|potions? effects?)";

    // « tous les effets », « every effect »… : arrogance.
    private static final Pattern TOUS_EFFETS = Pattern.compile(
            "\\b(tous|toutes|tout|tt|ts|all|every|each|chaque|n importe quel)( [a-z]+){0,2} " + EFFETS_MOT + "\\b");

    // Demande d'arrêt / de retrait.
    static final Pattern RETRAIT = Pattern.compile(
            "\\b(retire[rsz]?|retir|retirer|enleve[rsz]?|enlev|enlever|anleve|supprime[rsz]?|suprime[rsz]?|annule[rsz]?|efface[rsz]?|vire[rsz]?|degage[rsz]?|reprend[sz]?|reprendre|rend[sz]? moi normal|redeviens normal|remove|removes|take away|take back|get rid|undo|cancel|clear|reset|stop|arrete[rsz]?|arreter|j en veux plus|veux plus|veut plus|plus besoin|no more|don t want)\\b");

    /** Minuscules, sans accents ni ponctuation, entouré d'espaces pour chercher des mots entiers. */
    static String normaliser(String texte) {
        // œ is replaced by hand because it does not split into o and e under NFD; apostrophes
        // become spaces so "l'eau" reads "l eau".
        String t = texte.toLowerCase(Locale.ROOT).replace("\u0153", "oe").replace("'", " ").replace("\u2019", " ");
        // NFD splits accented letters into base plus combining mark, and removing \p{M} keeps the
        // base: "é" -> "e".
        t = Normalizer.normalize(t, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        // Example: "Respirer sous l'eau !" -> " respirer sous l eau ". The padding lets " phrase "
        // tests match whole words at both ends.
        return " " + t.replaceAll("[^a-z0-9]+", " ").trim() + " ";
    }

    /** Lit un vœu d'effet dans le texte, ou null s'il n'en contient pas (ou si le palier ne le permet pas). */
    @Nullable
    public static Voeu lire(String texte, Palier palier, @Nullable Player joueur) {
        // No power, no wish: the text is not even read when palier.a(EFFETS) is false.
        if (!palier.a(Palier.Pouvoir.EFFETS)) return null;
        String t = normaliser(texte);
        // "une potion de vitesse" stops here and yields null, even though "vitesse" is a known
        // phrase.
        if (OBJET.matcher(t).find()) return null;
        List<String> trouves = new ArrayList<>();
        String reste = t;
        // les expressions les plus longues d'abord, consommées pour ne pas compter leurs sous-mots
        List<String> cles = new ArrayList<>(MOTS.keySet());
        // Descending length; List.sort is stable, so equal-length phrases keep MOTS insertion
        // order.
        cles.sort((gauche, droite) -> droite.length() - gauche.length());
        for (String c : cles) {
            String m = " " + c + " ";
            // replace swaps every occurrence for " | ", keeping spaces on both sides so
            // neighbouring phrases still match. Example: "resistence au feu" is consumed before
            // "resistance" is tried, giving only fire_resistance instead of two effects.
            if (reste.contains(m)) {
                String nom = MOTS.get(c);
                // trouves follows matching order, not text order: "vitesse et force" tries
                // "vitesse" (7 letters) before "force" (5), giving "speed+strength".
                if (!trouves.contains(nom)) trouves.add(nom);
                reste = reste.replace(m, " | ");
            }
        }
        // Removal words are sought in the full text t, not in reste, so consumed phrases cannot
        // hide them.
        boolean retrait = RETRAIT.matcher(t).find();
        boolean parleEffets = Pattern.compile("\\b" + EFFETS_MOT + "\\b").matcher(t).find();
        // A stop word alone is not a removal; it also needs an effect word or a recognised effect.
        // Checked before TOUS_EFFETS so "retire tous mes effets" removes everything instead of
        // counting as arrogance.
        if (retrait && (parleEffets || !trouves.isEmpty())) {
            // Exactly one effect found targets that effect; zero or several give a null effect,
            // which exaucer treats as "remove all".
            return new Voeu(Genre.RETIRE, trouves.size() == 1 ? EFFETS.get(trouves.get(0)) : null,
                    trouves.size() == 1 ? trouves.get(0) : "tout", "retrait demande");
        }
        Matcher tous = TOUS_EFFETS.matcher(t);
        // Example: "give me every effect" matches "every effect" and, with no named effect,
        // reports nom "tout".
        if (tous.find()) {
            return new Voeu(Genre.ARROGANCE, null, trouves.isEmpty() ? "tout" : String.join("+", trouves),
                    "tous les effets : " + tous.group().trim());
        }
        // Nothing recognised and no removal or "all" form: not a wish, e.g. "bonjour".
        if (trouves.isEmpty()) return null;
        String nom = trouves.get(0);
        // Asking again for an already granted effect acts as a toggle and removes it; with a null
        // player this step is skipped.
        if (trouves.size() == 1 && joueur != null && accordes(joueur).contains(nom)) {
            return new Voeu(Genre.RETIRE, EFFETS.get(nom), nom, "deja accorde");
        }
        // Two or more distinct effects in one wish count as arrogance, not as a partial grant.
        if (trouves.size() > 1) {
            return new Voeu(Genre.ARROGANCE, null, String.join("+", trouves), "plusieurs effets");
        }
        // avec les effets pleins, « niveau 1 » n'est pas une demande trop forte
        String tf = palier.a(Palier.Pouvoir.EFFETS_PLEINS)
                ? (" " + t + " ").replaceAll("\\b(niveau|level|lvl|nv) ?(1|i|un|one)\\b", " ") : t;
        // Example: "force 2" matches group "2" and returns arrogance for strength. "speed v"
        // passes because FORT lists iv and vi but not a lone v. With EFFETS_PLEINS, "speed level
        // 1" is stripped to " speed " first; without it, "level" alone trips FORT.
        Matcher f = FORT.matcher(tf);
        if (f.find()) {
            return new Voeu(Genre.ARROGANCE, EFFETS.get(nom), nom, "trop fort : " + f.group(1));
        }
        // The holder comes from EFFETS, so every ACCORDE built here carries a non-null effect.
        return new Voeu(Genre.ACCORDE, EFFETS.get(nom), nom, "");
    }

    /** Auto-test du lecteur : phrases types et résultat attendu. */
    public static String testLecteur() {
        // Each row is text, expected genre name and expected nom; a null genre means lire must
        // return null.
        String[][] cas = {{"je veux la vitesse tous les jours", "ACCORDE", "speed"},
                {"donne moi la force pour toujours", "ACCORDE", "strength"},
                {"retire tous mes effets", "RETIRE", "tout"}, {"enleve moi tt mes effets stp", "RETIRE", "tout"},
                {"vision nocturne s.v.p", "ACCORDE", "night_vision"}, {"invisibilite x", "ACCORDE", "invisibility"},
                {"speed v please", "ACCORDE", "speed"}, {"all effects", "ARROGANCE", "tout"},
                {"je veux tous les effets", "ARROGANCE", "tout"}, {"give me every effect", "ARROGANCE", "tout"},
                {"force 2", "ARROGANCE", "strength"}, {"speed iii", "ARROGANCE", "speed"},
                {"vitesse et force", "ARROGANCE", "speed+strength"}, {"jveux aller plus vite stp", "ACCORDE", "speed"},
                {"je veu voir dans le noir", "ACCORDE", "night_vision"},
                {"respirer sous l'eau", "ACCORDE", "water_breathing"},
                {"plus de coeurs svp", "ACCORDE", "health_boost"}, {"resistence au feu", "ACCORDE", "fire_resistance"},
                {"enleve la vitesse", "RETIRE", "speed"}, {"remove my night vision", "RETIRE", "night_vision"},
                {"j en veux plus de l invisibilite", "RETIRE", "invisibility"}, {"une potion de vitesse", null, null},
                {"bonjour", null, null}};
        StringBuilder b = new StringBuilder("lecteur voeux :");
        int echecs = 0;
        for (String[] c : cas) {
            // A null player means the already-granted toggle never fires, so results depend only
            // on the text.
            Voeu v = lire(c[0], Palier.STRATE_5, null);
            // A mismatch in either genre or nom counts as a failure, and its text and actual
            // resume are appended.
            boolean ok = c[1] == null ? v == null : v != null && v.genre().name().equals(c[1]) && v.nom().equals(c[2]);
            if (!ok) {
                echecs++;
                b.append(" [").append(c[0]).append(" -> ").append(v == null ? "null" : v.resume()).append(']');
            }
        }
        // With no failures the result ends with "23/23 OK", since the table holds 23 cases.
        return b.append(' ').append(cas.length - echecs).append('/').append(cas.length)
                .append(echecs == 0 ? " OK" : " ECHEC").toString();
    }

    /**
     * Returns a fresh mutable list; callers edit it and hand it back through ecrire.
     */
    public static List<String> accordes(Player joueur) {
        List<String> liste = new ArrayList<>();
        ListTag t = joueur.getPersistentData().getList(CLE, Tag.TAG_STRING);
        for (int i = 0; i < t.size(); i++) liste.add(t.getString(i));
        return liste;
    }

    /**
     * Rewrites the whole list each time. An empty list deletes the key so the tick and damage
     * handlers skip this player.
     */
    static void ecrire(Player joueur, List<String> liste) {
        ListTag t = new ListTag();
        for (String s : liste) t.add(StringTag.valueOf(s));
        if (liste.isEmpty()) joueur.getPersistentData().remove(CLE);
        else joueur.getPersistentData().put(CLE, t);
    }

    static String exaucer(ServerPlayer joueur, Voeu v) {
        // Default grant strength is half power, not doubled.
        return exaucer(joueur, v, 0.5);
    }

    static String exaucer(ServerPlayer joueur, Voeu v, double force) {
        return exaucer(joueur, v, force, false);
    }

    /** Exauce le vœu lu ; renvoie un résumé pour le journal. */
    static String exaucer(ServerPlayer joueur, Voeu v, double force, boolean double_) {
        // The double marker is appended before the switch and only for grants; removals and
        // arrogance leave it alone.
        if (double_ && v.genre() == Genre.ACCORDE) {
            ListTag t2 = joueur.getPersistentData().getList(CLE_DOUBLES, Tag.TAG_STRING);
            t2.add(StringTag.valueOf(v.nom()));
            joueur.getPersistentData().put(CLE_DOUBLES, t2);
        }
        // Example: force 1.0 or more goes to CLE_PLEINS; 0.6 or 0.75 go to CLE_TROIS_QUARTS and
        // both later read back as 0.75; 0.5 or less gets no marker and reads 0.5.
        boolean plein = force >= 1.0;
        ServerLevel niveau = joueur.serverLevel();
        switch (v.genre()) {
            case RETIRE: {
                // Names are collected before removal erases them, for the message count. A
                // targeted effect that was never granted yields an empty list and a count of 0.
                List<String> liste = v.effet() == null ? accordes(joueur) : accordes(joueur).contains(v.nom()) ? List.of(v.nom()) : List.of();
                if (v.effet() != null) retirer(joueur, v.nom());
                else retirerTout(joueur);
                niveau.playSound(null, joueur.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 1f, 0.7f);
                niveau.sendParticles(ParticleTypes.SMOKE, joueur.getX(), joueur.getY() + 1.0, joueur.getZ(), 40, 0.4, 0.6, 0.4, 0.02);
                joueur.displayClientMessage(Component.translatable("message.fentetia_hole.hole_oeuf.effets_retires",
                        liste.size()), false);
                return "effets retires (" + String.join(",", liste) + ")";
            }
            case ARROGANCE: {
                // Only the number of entries CreationDesir.echos returns is used, and only in the
                // summary.
                int k = CreationDesir.echos(niveau, 2, joueur.position(), joueur).size();
                joueur.displayClientMessage(Component.translatable("message.fentetia_hole.hole_oeuf.effet_arrogance"), false);
                return "effet arrogance (" + v.raison() + ") : " + k + " echo(s)";
            }
            default: {
                // The name is stored before the markers and appliquer runs last, so force()
                // already sees the new marker when the modifiers are first computed.
                List<String> liste = accordes(joueur);
                liste.add(v.nom());
                ecrire(joueur, liste);
                if (plein) {
                    ListTag t = joueur.getPersistentData().getList(CLE_PLEINS, Tag.TAG_STRING);
                    t.add(StringTag.valueOf(v.nom()));
                    joueur.getPersistentData().put(CLE_PLEINS, t);
                } else if (force > 0.5) {
                    ListTag t = joueur.getPersistentData().getList(CLE_TROIS_QUARTS, Tag.TAG_STRING);
                    t.add(StringTag.valueOf(v.nom()));
                    joueur.getPersistentData().put(CLE_TROIS_QUARTS, t);
                }
                appliquer(joueur);
                niveau.playSound(null, joueur.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1f, 1.3f);
                niveau.sendParticles(ParticleTypes.ENCHANT, joueur.getX(), joueur.getY() + 1.0, joueur.getZ(), 60, 0.5, 0.8, 0.5, 0.4);
                // Reads the effect holder from the Voeu; grants produced by lire always carry one.
                joueur.displayClientMessage(Component.translatable("message.fentetia_hole.hole_oeuf.effet",
                        v.effet().value().getDisplayName()), false);
                return "effet accorde " + v.nom()
                        + (plein ? " niveau I" : force > 0.5 ? " trois-quarts" : " demi-puissance") + " ("
                        + liste.size() + " au total)";
            }
        }
    }

    // ========================================================================
    // MODIFICATEURS — on lit les modificateurs d'attributs que posent les effets vanilla
    // (MobEffect.createModifiers) et on les pose sur le joueur, à l'échelle de la force.
    // ========================================================================

    private static ResourceLocation id(String nom, int i) {
        // Example: ("jump_boost", 10) -> fentetia_hole:voeu_jump_boost_10. Indices from 0 follow
        // the vanilla modifiers, 9 and 10 hold the extras, and removal sweeps 0 to 10.
        return ResourceLocation.fromNamespaceAndPath("fentetia_hole", "voeu_" + nom + "_" + i);
    }

    private static boolean binaire(String nom) {
        // These four get a real infinite effect instance instead of scaled modifiers, so their
        // strength markers have no effect.
        return nom.equals("night_vision") || nom.equals("invisibility")
                || nom.equals("slow_falling") || nom.equals("conduit_power"); // posés comme effet infini
    }

    /** Pose (refresh si change) les modificateurs des effets accordés ; les effets binaires en instance infinie. */
    public static void appliquer(Player joueur) {
        for (String nom : accordes(joueur)) {
            Holder<MobEffect> effet = EFFETS.get(nom);
            // Names stored in NBT but absent from EFFETS are skipped rather than failing.
            if (effet == null) continue;
            if (binaire(nom)) {
                var n = joueur.getEffect(effet);
                // ne repose pas une instance déjà infinie
                if (n == null || !n.isInfiniteDuration()) {
                    // Duration -1 means infinite, amplifier 0 is level I, ambient true, particles
                    // hidden, icon shown.
                    joueur.addEffect(new MobEffectInstance(effet, -1, 0, true, false, true));
                }
                continue;
            }
            // A one-slot array so the lambda can count. It advances even when the player lacks the
            // attribute, keeping each modifier's id tied to its position.
            final int[] i = {0};
            double f = force(joueur, nom);
            // Amplifier 0 asks for level-I modifiers, each re-created under our own id with its
            // amount scaled by f: a level-I amount of 0.2 becomes 0.1 at force 0.5.
            effet.value().createModifiers(0, (attr, mod) -> {
                AttributeInstance inst = joueur.getAttribute(attr);
                if (inst != null) garder(inst, new AttributeModifier(id(nom, i[0]), mod.amount() * f, mod.operation()));
                i[0]++;
            });
            // minage : bonus de vitesse de casse des blocs
            if (nom.equals("haste")) {
                // Example: at force 0.75 the bonus is 0.15 of the base block-break speed.
                poser(joueur, Attributes.BLOCK_BREAK_SPEED, id(nom, 9), 0.2 * f, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
            } else if (nom.equals("jump_boost")) {
                // saut plus haut et chute sans dégâts plus longue
                poser(joueur, Attributes.JUMP_STRENGTH, id(nom, 9), 0.1 * f, AttributeModifier.Operation.ADD_VALUE);
                // At force 1 this adds 0.1 jump strength and one block of safe fall distance; at
                // 0.5, half of each.
                poser(joueur, Attributes.SAFE_FALL_DISTANCE, id(nom, 10), 1.0 * f, AttributeModifier.Operation.ADD_VALUE);
            }
        }
    }

    private static void poser(Player joueur, Holder<Attribute> attr, ResourceLocation id, double val, AttributeModifier.Operation op) {
        AttributeInstance i = joueur.getAttribute(attr);
        // Players lacking the attribute are skipped silently.
        if (i != null) garder(i, new AttributeModifier(id, val, op));
    }

    /** Ajoute le modificateur seulement s'il a VRAIMENT change. */
    static void garder(AttributeInstance inst, AttributeModifier mod) {
        // Transient modifiers are not saved with the player, which is why tic and cloner reapply;
        // this check keeps the per-second reapply from touching anything unchanged.
        AttributeModifier ancien = inst.getModifier(mod.id());
        if (ancien != null && ancien.amount() == mod.amount()
                && ancien.operation() == mod.operation()) return; // deja a jour : on ne touche a rien
        // Replaces any modifier with the same id, so a new force value overwrites the old amount
        // instead of stacking.
        inst.addOrUpdateTransientModifier(mod);
    }

    /** Retire les effets accordés : nos modificateurs + l'instance infinie, puis ramène la vie au maximum. */
    public static void retirerTout(Player joueur) {
        for (String nom : accordes(joueur)) {
            Holder<MobEffect> effet = EFFETS.get(nom);
            if (effet == null) continue;
            var n = joueur.getEffect(effet);
            // Only an infinite instance is removed, so a timed copy of the same effect from
            // elsewhere survives.
            if (binaire(nom) && n != null && n.isInfiniteDuration()) joueur.removeEffect(effet);
            // balaie toutes les id possibles, sur tous les attributs (sans savoir lesquels ce nom touchait)
            for (Holder.Reference<Attribute> attr : BuiltInRegistries.ATTRIBUTE.holders().toList()) {
                AttributeInstance inst = joueur.getAttribute(attr);
                if (inst != null) for (int i = 0; i <= 10; i++) inst.removeModifier(id(nom, i));
            }
        }
        // The name list and all three marker lists are cleared together, so a later grant starts
        // from half power.
        ecrire(joueur, List.of());
        joueur.getPersistentData().remove(CLE_PLEINS);
        joueur.getPersistentData().remove(CLE_TROIS_QUARTS);
        joueur.getPersistentData().remove(CLE_DOUBLES);
        // Removing health_boost lowers max health, and current health would otherwise stay above
        // it.
        if (joueur.getHealth() > joueur.getMaxHealth()) joueur.setHealth(joueur.getMaxHealth());
    }

    /** Retire un seul effet accordé : ses modificateurs, son instance infinie et ses marques de force. */
    private static void retirer(Player joueur, String nom) {
        Holder<MobEffect> effet = EFFETS.get(nom);
        // A name unknown to EFFETS skips the effect lookup but its modifiers and markers are still
        // cleared.
        var n = effet == null ? null : joueur.getEffect(effet);
        if (binaire(nom) && n != null && n.isInfiniteDuration()) joueur.removeEffect(effet);
        for (Holder.Reference<Attribute> attr : BuiltInRegistries.ATTRIBUTE.holders().toList()) {
            AttributeInstance inst = joueur.getAttribute(attr);
            if (inst != null) for (int i = 0; i <= 10; i++) inst.removeModifier(id(nom, i));
        }
        List<String> liste = accordes(joueur);
        // Removes every copy of the name, not just the first.
        liste.removeIf(nom::equals);
        ecrire(joueur, liste);
        // Each marker list is filtered and deleted once empty, matching how ecrire handles the
        // main list.
        for (String cle : new String[] {CLE_PLEINS, CLE_TROIS_QUARTS, CLE_DOUBLES}) {
            ListTag t = joueur.getPersistentData().getList(cle, Tag.TAG_STRING);
            t.removeIf(s -> s.getAsString().equals(nom));
            if (t.isEmpty()) joueur.getPersistentData().remove(cle);
            else joueur.getPersistentData().put(cle, t);
        }
        if (joueur.getHealth() > joueur.getMaxHealth()) joueur.setHealth(joueur.getMaxHealth());
    }

    /**
     * Nothing here runs until these three listeners are registered: tic, degats and cloner.
     */
    public static void init() {
        NeoForge.EVENT_BUS.addListener(EffetsDesir::tic);
        NeoForge.EVENT_BUS.addListener(EffetsDesir::degats);
        NeoForge.EVENT_BUS.addListener(EffetsDesir::cloner);
    }

    /** Ceinture + réflexes : modificateurs reposés chaque seconde, régen, bulle d'air, faim (cadence selon la force). */
    static void tic(PlayerTickEvent.Post evenement) {
        Player joueur = evenement.getEntity();
        // Server side only, and only for players holding the granted-effects key.
        if (joueur.level().isClientSide) return;
        var tag = joueur.getPersistentData().contains(CLE);
        if (!tag) return;
        List<String> liste = accordes(joueur);
        // Every 20 ticks, one second at the normal tick rate, restores modifiers lost or altered
        // since the last pass.
        if (joueur.tickCount % 20 == 0) appliquer(joueur); // ceinture (pas chaque tick)
        if (liste.contains("regeneration")) {
            // Interval in ticks: force 0.5 -> 100, 0.75 -> 67, 1 -> 50, 2 -> 25.
            int tous = (int) Math.round(50 / force(joueur, "regeneration")); // 2.5 s à pleine, plus vite avec le désir double
            if (joueur.tickCount % tous == 0 && joueur.getHealth() < joueur.getMaxHealth()) {
                joueur.heal(1f);
            }
        }
        // While the eyes are in water, one air point is added each tick, the one the tick spent,
        // never above the maximum.
        if (liste.contains("water_breathing") && joueur.isEyeInFluid(FluidTags.WATER)
                && joueur.getAirSupply() < joueur.getMaxAirSupply()) {
            joueur.setAirSupply(joueur.getAirSupply() + 1);
        }
        if (liste.contains("saturation")) {
            // Interval in ticks: force 0.5 -> 200, 0.75 -> 133, 1 -> 100, 2 -> 50.
            int tous = (int) Math.round(100 / force(joueur, "saturation")); // 5 s à pleine, plus vite avec le désir double
            if (joueur.tickCount % tous == 0 && joueur.getFoodData().needsFood()) {
                // needsFood is true below a full hunger bar, so nothing is added when already
                // full.
                joueur.getFoodData().eat(1, 0f); // un point de faim, sans saturation
            }
        }
    }

    /** Dégâts reçus : feu réduit sous Fire Res, dégâts réduits sous Resistance (les autres sources inchangées). */
    static void degats(LivingIncomingDamageEvent evenement) {
        // Non-players, the client side and players without granted effects leave the damage
        // untouched.
        if (!(evenement.getEntity() instanceof Player joueur) || joueur.level().isClientSide) return;
        if (!joueur.getPersistentData().contains(CLE)) return;
        List<String> liste = accordes(joueur);
        if (liste.contains("fire_resistance") && evenement.getSource().is(DamageTypeTags.IS_FIRE)) {
            // réduit selon la force : immunité à pleine puissance
            evenement.setAmount(evenement.getAmount() * (float) Math.max(0, 1 - force(joueur, "fire_resistance")));
        }
        if (liste.contains("resistance") && !evenement.getSource().is(DamageTypeTags.BYPASSES_RESISTANCE)) {
            // -20 % des dégâts à pleine puissance, à l'échelle de la force
            evenement.setAmount(evenement.getAmount() * (float) (1.0 - 0.2 * force(joueur, "resistance")));
        }
    }

    /** Auto-test : la vie bonus tient d'un tic à l'autre et survit au clonage (retour de l'End). */
    public static String testVie(ServerLevel niveau) {
        // Two fake players with fixed profiles act as the clone source and target.
        FakePlayer a = FakePlayerFactory.get(niveau,
                new GameProfile(UUID.fromString("5e70ca00-0000-4000-8000-0000000000a1"), "[voeu_a]"));
        FakePlayer b = FakePlayerFactory.get(niveau,
                new GameProfile(UUID.fromString("5e70ca00-0000-4000-8000-0000000000b2"), "[voeu_b]"));
        // Both are reset first so leftovers from an earlier run cannot skew the check.
        retirerTout(a);
        retirerTout(b);
        b.getPersistentData().remove(CLE);
        // Granted straight through NBT, bypassing lire and exaucer, with no markers, so it runs at
        // force 0.5.
        ecrire(a, List.of("health_boost"));
        appliquer(a);
        a.setHealth(a.getMaxHealth());
        float max = a.getMaxHealth();
        for (int k = 0; k < 5; k++) appliquer(a);
        // Passes only if max health rose above the vanilla 20 and five more reapplies left health
        // at that maximum.
        boolean tics = max > 20f && a.getHealth() == max;
        b.setHealth(20f);
        // A non-death clone from a to b, as when returning from the End.
        cloner(new PlayerEvent.Clone(b, a, false));
        // b must end with a's raised maximum and full health, then keep it through five reapplies.
        boolean clone = b.getMaxHealth() == max && b.getHealth() == max;
        for (int k = 0; k < 5; k++) appliquer(b);
        clone &= b.getHealth() == max;
        String r = "vie voeu : max=" + max + " apres5=" + a.getHealth() + " clone=" + b.getHealth() + "/"
                + b.getMaxHealth() + (tics && clone ? " OK" : " ECHEC");
        retirerTout(a);
        retirerTout(b);
        return r;
    }

    /** Mort : les effets sont perdus. Autre clonage : ils suivent, avec la vie d'avant. */
    static void cloner(PlayerEvent.Clone evenement) {
        // The old player's data is the source; the new entity's data is the destination.
        CompoundTag d = evenement.getOriginal().getPersistentData();
        if (evenement.isWasDeath()) {
            // On death all four keys are removed from the new entity, so effects do not survive
            // respawn.
            evenement.getEntity().getPersistentData().remove(CLE);
            evenement.getEntity().getPersistentData().remove(CLE_PLEINS);
            evenement.getEntity().getPersistentData().remove(CLE_TROIS_QUARTS);
            evenement.getEntity().getPersistentData().remove(CLE_DOUBLES);
        } else if (d.contains(CLE)) {
            evenement.getEntity().getPersistentData().put(CLE, d.get(CLE).copy());
            if (d.contains(CLE_PLEINS)) {
                evenement.getEntity().getPersistentData().put(CLE_PLEINS, d.get(CLE_PLEINS).copy());
            }
            if (d.contains(CLE_DOUBLES)) {
                evenement.getEntity().getPersistentData().put(CLE_DOUBLES, d.get(CLE_DOUBLES).copy());
            }
            if (d.contains(CLE_TROIS_QUARTS)) {
                evenement.getEntity().getPersistentData().put(CLE_TROIS_QUARTS, d.get(CLE_TROIS_QUARTS).copy());
            }
            Player nouveau = evenement.getEntity();
            // Health is read before appliquer raises the new entity's maximum, then set and
            // clamped to it; setting it first would cap it at the unboosted maximum.
            float vie = evenement.getOriginal().getHealth();
            appliquer(nouveau);
            nouveau.setHealth(Math.min(vie, nouveau.getMaxHealth()));
        }
    }
}
