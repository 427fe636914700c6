package com.fentetia.hole;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fentetia.hole.atelier.Atelier;
import com.fentetia.hole.escalade.Chaussons;
import com.fentetia.hole.escalade.Famille;
import com.fentetia.hole.escalade.ObjetEscalade;
import com.fentetia.hole.succes.Succes;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.GrowingPlantBlock;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.VineBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Onglets du mod — listes et icônes dans {@code onglets.json} ; le code
 * assigne chaque objet à un onglet. La strate d'un objet est d'abord relevée
 * pendant le peuplement du registre, via {@link #etape}. Le motif par suffixe
 * et le motif par jeton ne servent que de repli pour ce qui n'a pas sa strate
 * relevée ainsi.
 */
public final class Onglets {
    public static final DeferredRegister<CreativeModeTab> ONGLETS = FentetiaHole.ONGLETS;
    /**
     * This value sorts after every stratum 0 to 14 that the suffix pattern can yield.
     */
    public static final int INCONNUE = 15;

    /**
     * The pattern reads the stratum from "_s0" to "_s14" at the end of an id. For example,
     * "lame_s12" gives 12, while "lame_s15" and "lame_s05" give no match.
     */
    private static final Pattern SUFFIXE_S =
            Pattern.compile("_s(1[0-4]|[0-9])$");

    /** Strate de chaque objet, prise chez l'enregistreur à mesure qu'il appelle. */
    private static final Map<String, Integer> CONTEXTE = new HashMap<>();

    /**
     * Prend pour vraie la strate sous laquelle chaque objet naît à cet appel.
     * Enveloppe le peuplement du registre de la strate :
     * <pre>Onglets.etape(2, () -> { … });</pre>
     */
    public static void etape(int strate, Runnable init) {
        // Counting relies on getEntries iterating in registration order with newcomers last.
        int avant = FentetiaHole.OBJETS.getEntries().size();
        init.run();
        int i = 0;
        for (var h : FentetiaHole.OBJETS.getEntries()) {
            if (i++ >= avant) {
                // putIfAbsent means a nested etape call records its items first, and the outer
                // call does not overwrite them.
                CONTEXTE.putIfAbsent(h.getId().getPath(), strate);
            }
        }
    }

    private static Config config;

    private static final Map<String, DeferredHolder<CreativeModeTab, CreativeModeTab>> TABS =
            new LinkedHashMap<>();

    private Onglets() {
    }

    /** Enregistre les onglets depuis onglets.json, chacun après le précédent. */
    public static void creer() {
        Config c = config();
        String avant = null;
        for (String nom : c.onglets) {
            // An id with no icon, or one unknown to the registry (which resolves to air), shows an
            // ender eye. An id that cannot be parsed throws.
            String icone = c.icones.getOrDefault(nom, "minecraft:ender_eye");
            // avant is copied because the lambda runs later, after avant has moved on to the next
            // tab.
            String av = avant;
            TABS.put(nom, ONGLETS.register(nom, () -> {
                var b = CreativeModeTab.builder()
                        .title(Component.translatable("itemGroup." + HoleMod.NS + "." + nom))
                        .icon(() -> {
                            Item it = BuiltInRegistries.ITEM.get(ResourceLocation.parse(icone));
                            return new ItemStack(it == Items.AIR ? Items.ENDER_EYE : it);
                        })
                        .displayItems((params, out) -> contenu(nom).forEach(out::accept));
                if (av != null) {
                    // The previous tab is named in NS, so tabs line up only if ONGLETS registers
                    // under that namespace.
                    b.withTabsBefore(ResourceLocation.fromNamespaceAndPath(HoleMod.NS, av));
                }
                return b.build();
            }));
            avant = nom;
        }
    }

    /** Identifiants d'onglets, dans l'ordre du json. */
    public static List<String> noms() {
        return config().onglets;
    }

    /** La strate d'un objet enregistré. */
    public static int strateDe(Item it) {
        String id = BuiltInRegistries.ITEM.getKey(it).getPath();
        // The token map is rebuilt from the whole registry on every call.
        return strate(id, apprendre(new ArrayList<>(FentetiaHole.OBJETS.getEntries())));
    }

    /** Icône d'un onglet (item id). Null si inconnu. */
    public static String icone(String onglet) {
        return config().icones.get(onglet);
    }

    /** Tout ce que les onglets citent par identifiant, pour figer le jeu. */
    public static List<String> citees() {
        List<String> l = new ArrayList<>();
        for (String v : config().icones.values()) l.add(v);
        // Stratum table keys are bare paths, so they get the namespace here.
        for (String k : config().strates.keySet()) l.add(HoleMod.NS + ":" + k);
        // modèles de famille
        for (var e : config().familles.entrySet()) {
            l.add(HoleMod.NS + ":" + e.getKey());
            l.add(HoleMod.NS + ":" + e.getValue());
        }
        return l;
    }

    /** L'onglet d'un objet : chapeau, règles du json, puis catégorie. */
    public static String onglet(Item it, String id) {
        // Hats win before any json rule.
        if (it instanceof Succes.Chapeau) return "hole_chapeaux";
        // règles du json, la première qui correspond l'emporte
        for (var regle : config().regles) {
            // find() matches anywhere in the id unless the json regex anchors itself. A malformed
            // regex throws here.
            if (Pattern.compile(regle[1]).matcher(id).find()) return regle[0];
        }
        if (it instanceof Famille) return "hole_escalade";
        if (it instanceof SpawnEggItem) return "hole_faune";
        if (it instanceof net.minecraft.world.item.BlockItem bi) {
            var b = bi.getBlock();
            var et = b.defaultBlockState();
            if (b instanceof BushBlock || b instanceof GrowingPlantBlock
                    || b instanceof VineBlock || b instanceof MultifaceBlock
                    || et.is(BlockTags.REPLACEABLE) || et.is(BlockTags.FLOWERS)
                    || et.is(BlockTags.LEAVES)) return "hole_flore";
            return "hole_terrain";
        }
        if (it instanceof ArmorItem) return "hole_armures";
        // Any damageable item counts as a tool, tiered or not.
        if (it instanceof TieredItem || it.getDefaultInstance().isDamageableItem())
            return "hole_outils";
        if (it.components().has(DataComponents.FOOD)) return "hole_nourriture";
        return "hole_butin";
    }

    /**
     * La strate d'un objet, par ordre : table explicite, strate relevée à
     * {@link #etape}, le motif par suffixe si l'identifiant porte sa marque, puis
     * le premier de ses jetons dont la strate a été apprise. {@code INCONNUE} si
     * tout cela se tait.
     */
    public static int strate(String id, Map<String, Integer> jetons) {
        Integer o = config().strates.get(id);
        if (o != null) return o;
        Integer c = CONTEXTE.get(id);
        // A negative recorded stratum is ignored, so lookup falls through to the suffix.
        if (c != null && c >= 0) return c; // strate relevée à l'enregistrement
        Matcher m = SUFFIXE_S.matcher(id);
        if (m.find()) return Integer.parseInt(m.group(1));
        // Tokens are tried in id order, and the first learned one wins.
        for (String t : jetons(id)) {
            Integer s = jetons.get(t);
            if (s != null) return s;
        }
        return INCONNUE;
    }

    /** La première strate relevée pour chaque jeton, dans l'ordre du registre. */
    private static Map<String, Integer> apprendre(List<DeferredHolder<Item, ? extends Item>> tous) {
        Map<String, Integer> m = new HashMap<>();
        for (var h : tous) {
            String id = h.getId().getPath();
            Integer c = CONTEXTE.get(id);
            // Only strata recorded by etape teach tokens. Table or suffix strata teach nothing.
            if (c == null || c < 0) continue;
            // The earliest registered item decides each token's stratum.
            for (String t : jetons(id)) m.putIfAbsent(t, c);
        }
        return m;
    }

    /** Les motifs qu'un identifiant porte — matière première de l'apprentissage, sans rangs ni communs. */
    private static List<String> jetons(String id) {
        List<String> l = new ArrayList<>();
        for (String t : id.split("_")) {
            // For example, "lame_de_corail_s3" gives "lame" and "corail", while "de" and "s3" are
            // too short.
            if (t.length() < 4 || t.equals("hole")) continue;
            if (config().rangs.contains(t)) continue;
            if (COMMUNS.contains(t)) continue;
            l.add(t);
        }
        return l;
    }

    /** Des mots trop communs pour désigner une strate. */
    private static final java.util.Set<String> COMMUNS = java.util.Set.of(
            "spawn", "brute", "lingot", "minerai", "bloc", "peau", "petite",
            "viande", "chair", "cuite", "grillee", "rotie", "roti", "cuisse",
            "plume", "griffe", "ecaille", "fourrure", "membrane", "dard", "corne",
            "fence", "gate", "pressure", "plate", "hanging", "stripped",
            "poudre", "terre", "chapeau", "couronne", "bonnet", "implant",
            "oeuf", "desir", "luisant", "luisante", "fleur", "herbe", "soie",
            "glande", "patte", "bottes");

    /**
     * Décompose un identifiant en (base, rang). Le rang reconnu le plus long est
     * soit le suffixe du nom, soit son préfixe ; le reste est la base.
     * stripped_* se replie dans le rang.
     */
    public static String[] jeu(String id) {
        // A longest suffix rank beats an equal-length prefix, since a prefix must be strictly
        // longer to replace it. With rank "log", "stripped_corail_log" gives {"corail",
        // "stripped_log"}.
        String p = id.startsWith("hole_") ? id.substring(5) : id;
        String best = null; boolean suffixe = false;
        for (String r : config().rangs) {
            if ((p.endsWith("_" + r) || p.equals(r)) && (best == null || r.length() > best.length())) {
                best = r; suffixe = true;
            }
        }
        for (String r : config().rangs) {
            if (p.startsWith(r + "_") && (best == null || r.length() > best.length())) {
                best = r; suffixe = false;
            }
        }
        // With no rank, the whole name is the base and the rank is empty.
        if (best == null) return new String[]{p, ""};
        String reste = p.equals(best) ? "" : suffixe
                ? p.substring(0, p.length() - best.length() - 1)
                : p.substring(best.length() + 1);
        if (reste.startsWith("stripped_")) {
            reste = reste.substring("stripped_".length());
            best = "stripped_" + best;
        }
        return new String[]{reste, best};
    }

    private static int rang(String r) {
        // Unranked objects get -1 and sort before every rank.
        int i = config().rangs.indexOf(r);
        return i < 0 ? -1 : i;
    }

    private static final class Config {
        final List<String> onglets = new ArrayList<>();
        final Map<String, String> icones = new HashMap<>();
        final List<String[]> regles = new ArrayList<>();
        final List<String> rangs = new ArrayList<>();
        final Map<String, Integer> strates = new HashMap<>();
        final List<String> progression = new ArrayList<>();
        final List<String> parFamille = new ArrayList<>();
        final Map<String, String> familles = new HashMap<>();
    }

    private static Config config() {
        // Loading is lazy and unsynchronized. config is set only after a full parse, so a failed
        // load is retried on the next call.
        if (config == null) {
            Config c = new Config();
            // A missing file yields a null stream, which fails below and surfaces as the
            // IllegalStateException.
            try (InputStream in = Onglets.class.getResourceAsStream(
                    "/assets/fentetia_hole/onglets.json")) {
                JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject();
                // "onglets", "icones", "regles", "rangs" and "strates" are required. Any of them
                // missing throws. The last three keys are optional.
                o.getAsJsonArray("onglets").forEach(e -> c.onglets.add(e.getAsString()));
                o.getAsJsonObject("icones").entrySet()
                        .forEach(e -> c.icones.put(e.getKey(), e.getValue().getAsString()));
                // Each rule is a pair [tab, regex].
                o.getAsJsonArray("regles").forEach(e -> c.regles.add(
                        new String[]{e.getAsJsonArray().get(0).getAsString(),
                                e.getAsJsonArray().get(1).getAsString()}));
                o.getAsJsonArray("rangs").forEach(e -> c.rangs.add(e.getAsString()));
                o.getAsJsonObject("strates").entrySet()
                        .forEach(e -> c.strates.put(e.getKey(), e.getValue().getAsInt()));
                if (o.has("progression")) o.getAsJsonArray("progression")
                        .forEach(e -> c.progression.add(e.getAsString()));
                if (o.has("par_famille")) o.getAsJsonArray("par_famille")
                        .forEach(e -> c.parFamille.add(e.getAsString()));
                if (o.has("familles")) o.getAsJsonObject("familles").entrySet()
                        .forEach(e -> c.familles.put(e.getKey(), e.getValue().getAsString()));
            } catch (Exception e) {
                throw new IllegalStateException("onglets.json illisible", e);
            }
            config = c;
        }
        return config;
    }

    /** Clé de tri d'un objet dans son onglet. */
    private record Cle(Item item, int strate, String jeu, int rang, int index) {}

    /**
     * Contenu d'un onglet : trié par strate, puis par jeu (à la place de son
     * premier objet dans le registre), puis par rang, puis par ordre du registre.
     */
    public static List<Item> contenu(String onglet) {
        List<DeferredHolder<Item, ? extends Item>> tous = new ArrayList<>(FentetiaHole.OBJETS.getEntries());
        Map<String, Integer> index = new HashMap<>();
        for (int i = 0; i < tous.size(); i++) index.put(tous.get(i).getId().getPath(), i);
        Map<String, Integer> jetons = apprendre(tous);
        // onglets déclarés groupés par famille dans le json
        if (config().parFamille.contains(onglet)) return parFamille(onglet, tous, index);

        List<Cle> l = new ArrayList<>();
        Map<String, Integer> premierJeu = new HashMap<>();
        for (var h : tous) {
            Item it = h.get();
            String id = h.getId().getPath();
            if (!onglet(it, id).equals(onglet)) continue;
            int s = strate(id, jetons);
            String[] gr = jeu(id);
            // dans hole_couleurs, les objets se groupent par rang plutôt que par base
            boolean famille = onglet.equals("hole_couleurs");
            // The stratum is part of the group key, so one base in two strata forms two groups.
            String jeu = s + "/" + (famille ? gr[1] : gr[0]);
            // A group sorts at its earliest registry index. For example, members at indices 7, 3
            // and 9 place the group at 3.
            premierJeu.merge(jeu, index.get(id), Math::min);
            l.add(new Cle(it, s, jeu, famille ? 0 : rang(gr[1]), index.get(id)));
        }
        l.sort(Comparator.<Cle>comparingInt(k -> k.strate)
                .thenComparingInt(k -> premierJeu.get(k.jeu))
                .thenComparingInt(k -> k.rang)
                .thenComparingInt(k -> k.index));
        List<Item> r = new ArrayList<>();
        for (var k : l) r.add(k.item);
        return r;
    }

    /** Contenu d'un onglet groupé par famille, chaque famille triée par version. */
    private static List<Item> parFamille(String onglet, List<DeferredHolder<Item, ? extends Item>> tous,
            Map<String, Integer> index) {
        List<Cle> l = new ArrayList<>();
        Map<String, Integer> premiere = new HashMap<>();
        for (var h : tous) {
            Item it = h.get();
            String id = h.getId().getPath();
            if (!onglet(it, id).equals(onglet)) continue;
            String f = famille(it, id);
            premiere.merge(f, index.get(id), Math::min);
            // Here the jeu field holds the family and rang holds the version. The stratum plays no
            // part.
            l.add(new Cle(it, 0, f, version(it, id), index.get(id)));
        }
        l.sort(Comparator.<Cle>comparingInt(k -> premiere.get(k.jeu))
                .thenComparingInt(k -> k.rang)
                .thenComparingInt(k -> k.index));
        List<Item> r = new ArrayList<>();
        for (var k : l) r.add(k.item);
        return r;
    }

    /**
     * Modèle de famille d'un objet, par ordre : table explicite, interface
     * {@link Famille}, suffixe de progression du json, l'identifiant lui-même.
     */
    public static String famille(Item it, String id) {
        String f = config().familles.get(id);
        if (f != null) return f;
        if (it instanceof Famille fa) return fa.famille();
        for (String m : config().progression) {
            // Progression suffixes are tried in json order. For example, with "mk2", "lampe_mk2"
            // belongs to family "lampe".
            if (id.endsWith("_" + m)) return id.substring(0, id.length() - m.length() - 1);
        }
        return id;
    }

    /**
     * Rang d'un objet dans sa famille, par ordre : porté par l'objet lui-même
     * (soie, ObjetEscalade, Chaussons, champ public {@code rang}), suffixe de
     * progression du json, zéro.
     */
    public static int version(Item it, String id) {
        if (it instanceof Atelier.EchelleSoie) return 1;
        // rang porté par l'objet lui-même, sinon lu par réflexion sur un champ public
        if (it instanceof ObjetEscalade o) return o.rang;
        if (it instanceof Chaussons c) return c.rang;
        try {
            // getField sees public fields only, inherited ones included. A non-int field falls
            // through to the suffix.
            var f = it.getClass().getField("rang");
            if (f.getType() == int.class) return f.getInt(it);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // repli sur le suffixe ci-dessous.
        }
        for (int i = 0; i < config().progression.size(); i++) {
            // Suffix ranks start at 1, so 0 means no rank.
            if (id.endsWith("_" + config().progression.get(i))) return i + 1;
        }
        return 0;
    }
}
