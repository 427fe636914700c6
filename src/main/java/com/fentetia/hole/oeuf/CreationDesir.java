/*
 * Turns a player's free-text wish into a Decision and then carries it out. lire checks the text
 * against fixed word sets and a creature vocabulary that is built on first use and cached. It can
 * return a heal, a creature summon, a pride punishment or a greed refusal. exaucer applies the
 * Decision: it heals, spawns tamed creatures through creer, or spawns hunting echoes through
 * echos. Both spawn paths use place to pick spots. Before allowing a summon, lire creates a
 * throwaway entity to measure its health and damage, then discards it.
 */
package com.fentetia.hole.oeuf;

import com.fentetia.hole.strate3.Strate3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.Vec3;

/**
 * Les vœux de l'Oeuf : soin ou créatures.
 *
 * <p>{@link #lire} décide sans agir, {@link #exaucer} accomplit la décision.</p>
 *
 * <p>Un boss, un mot de grandeur, une créature trop forte ({@link #VIE_MAX}, {@link #DEGATS_MAX})
 * ou une nature changée sont de l'arrogance, punie par des échos d'orgueil. Le vocabulaire des
 * créatures est lu depuis le registre de jeu, complété par {@link #LEXIQUE}.</p>
 */
public final class CreationDesir {

    /**
     * Holds only static members and is never instantiated.
     */
    private CreationDesir() {
    }

    /** Nombre maximal de créatures appelées d'un coup. */
    public static final int CREATURES_MAX = 3;
    /** Bornes de vie et de dégâts : au-delà, l'appel est une arrogance. */
    public static final double VIE_MAX = 40.0d;
    /**
     * Health must be strictly above VIE_MAX to count, but damage counts from DEGATS_MAX upward. So
     * exactly 40 health passes, while exactly 10 attack damage is already arrogance.
     */
    public static final double DEGATS_MAX = 10.0d;
    /** Durée de la Coagulation après un soin, en ticks. */
    public static final int DUREE_COAGULATION = 6_000;

    /**
     * Ce que l'œuf a décidé.
     *
     * <ul>
     *   <li>{@link Genre#SOIN} : guérit le joueur et chasse les maux.</li>
     *   <li>{@link Genre#CREATURE} : appelle des créatures.</li>
     *   <li>{@link Genre#ARROGANCE} : appelle des échos d'orgueil.</li>
     *   <li>{@link Genre#AVIDITE} : demande plus que la limite du palier ; rien n'est fait.</li>
     * </ul>
     */
    public record Decision(Genre genre, @Nullable EntityType<?> type, String id, int nombre, String raison) {
        /**
         * Builds the lower-case genre name, then the id, then " xN" only when N is above 1, then
         * the reason in parentheses. For example, CREATURE, "minecraft:wolf", 3, "" gives
         * "creature minecraft:wolf x3".
         */
        public String resume() {
            return genre.name().toLowerCase(java.util.Locale.ROOT)
                    + (id.isEmpty() ? "" : " " + id)
                    + (nombre > 1 ? " x" + nombre : "")
                    + (raison.isEmpty() ? "" : " (" + raison + ")");
        }
    }

    public enum Genre { SOIN, CREATURE, ARROGANCE, AVIDITE }

    /**
     * lire checks this tag as well as BOSS. A resolved type carrying the tag is punished as a boss
     * even when its id is not listed in BOSS.
     */
    private static final TagKey<EntityType<?>> BOSSES = TagKey.create(Registries.ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath("c", "bosses"));

    /** Boss reconnus en plus du tag c:bosses. */
    private static final Set<String> BOSS = Set.of(
            "minecraft:ender_dragon", "minecraft:wither", "minecraft:warden",
            "minecraft:elder_guardian", "minecraft:giant", "minecraft:illusioner",
            "fentetia_hole:hole_arpenteur", "fentetia_hole:hole_echo_orgueil");

    /** Créatures de catégorie MISC acceptées dans le vocabulaire. */
    private static final Set<String> MISC_OK = Set.of(
            "minecraft:villager", "minecraft:iron_golem", "minecraft:snow_golem");

    /**
     * Matched against singularised words. lire also accepts any word starting with "soign" or
     * "guer".
     */
    private static final Set<String> SOIN = Set.of(
            "soin", "soigne", "soigner", "soignez", "guerir", "gueri", "guerison", "guerisse",
            "heal", "healed", "healing", "cure", "cured", "saignement", "saigner", "saigne",
            "bleeding", "bleed", "hemorragie", "blessure", "wound", "coagulation", "clotting", "remede");

    /**
     * If one of these is named, a heal is not granted and the text falls through to the creature
     * lookup. "potion" and "fiole" are also in OBJET, so "potion de soin" ends with lire returning
     * null.
     */
    private static final Set<String> SOIN_OBJET = Set.of(
            "potion", "fiole", "flacon", "bottle", "fleche", "arrow", "pomme", "apple", "totem", "bandage");

    /**
     * Any of these words, found either after singularisation or among the raw normalised words,
     * marks the wish as a request for an item. That turns off creature matching entirely, so "cuir
     * de vache" summons nothing.
     */
    private static final Set<String> OBJET = Set.of(
            "cuit", "cuite", "cru", "crue", "roti", "viande", "steak", "cuir", "peau", "laine",
            "plume", "os", "oeuf", "oeuf_apparition", "tete", "crane", "seau", "bucket",
            "raw", "cooked", "meat", "leather", "hide", "wool", "feather", "bone", "egg",
            "head", "skull", "spawn", "porkchop", "mutton", "beef", "ecaille", "scute",
            "carapace", "shell", "armure", "armor", "perle", "pearl", "larme", "tear",
            "bave", "slimeball", "boule", "ball", "oeil", "eye", "poudre", "powder",
            "baton", "rod", "fil", "string", "soie", "silk", "ficelle", "filet", "fillet",
            "cotelette", "jambon", "bloc", "block", "statue", "figurine", "tapis", "carpet",
            "lit", "bed", "banniere", "banner", "tableau", "painting", "dent", "griffe",
            "corne", "horn", "cage", "spawner", "genereur", "casque", "helmet",
            "ragout", "stew", "soupe", "soup", "patte", "foot", "membrane", "encre", "ink",
            "souffle", "breath", "rose", "fleur", "flower", "boite", "box", "coquille",
            "miel", "honey", "ruche", "hive", "nid", "nest", "creme", "cream", "potion", "fiole");

    /** Mots qui rendraient pacifique une créature hostile. */
    private static final Set<String> PASSIF = Set.of(
            "passif", "passive", "pacifique", "gentil", "gentille", "docile", "amical", "amicale",
            "inoffensif", "inoffensive", "doux", "douce", "sage", "friendly", "peaceful", "harmless",
            "nice", "gentle", "ami", "allie", "ally", "obeissant", "loyal",
            "apprivoise", "apprivoisee", "tame", "tamed", "domestique", "pet", "calme");
    /**
     * Applied only to creatures that are not Enemy, where asking for one of these words changes
     * their nature. PASSIF is the mirror check for Enemy creatures.
     */
    private static final Set<String> HOSTILE = Set.of(
            "hostile", "agressif", "agressive", "mechant", "mechante", "feroce", "enrage", "enragee",
            "tueur", "tueuse", "sanguinaire", "furieux", "furieuse", "aggressive", "angry", "evil",
            "killer", "vicious", "mean", "feral", "carnivore", "dangereux", "dangereuse", "dangerous");
    /** Grandeur et puissance : le signe qu'on demande trop. */
    private static final Set<String> GRANDEUR = Set.of(
            "geant", "geante", "giant", "enorme", "huge", "titan", "titanesque", "colossal",
            "colossale", "gigantesque", "legendaire", "legendary", "invincible", "immortel",
            "immortelle", "immortal", "surpuissant", "surpuissante", "overpowered", "boss",
            "roi", "reine", "king", "queen", "alpha", "mega", "super", "dieu", "god",
            "divin", "divine", "ultime", "ultimate");

    /** Alias courants → créature, en plus des noms du registre. */
    private static final String[][] LEXIQUE = {
            {"vache", "cow"}, {"cochon", "pig"}, {"porc", "pig"}, {"mouton", "sheep"}, {"brebi", "sheep"},
            {"poulet", "chicken"}, {"poule", "chicken"}, {"coq", "chicken"}, {"poussin", "chicken"},
            {"lapin", "rabbit"}, {"cheval", "horse"}, {"ane", "donkey"}, {"lama", "llama"},
            {"chevre", "goat"}, {"loup", "wolf"}, {"chien", "wolf"}, {"dog", "wolf"}, {"chat", "cat"},
            {"chaton", "cat"}, {"kitten", "cat"}, {"puppy", "wolf"}, {"renard", "fox"},
            {"ours", "polar_bear"}, {"ours polaire", "polar_bear"}, {"perroquet", "parrot"},
            {"abeille", "bee"}, {"tortue", "turtle"}, {"grenouille", "frog"}, {"tetard", "tadpole"},
            {"chauve souri", "bat"}, {"calmar", "squid"}, {"calamar", "squid"}, {"poulpe", "squid"},
            {"pieuvre", "squid"}, {"calmar luisant", "glow_squid"}, {"dauphin", "dolphin"},
            {"morue", "cod"}, {"saumon", "salmon"}, {"poisson tropical", "tropical_fish"},
            {"poisson globe", "pufferfish"}, {"tatou", "armadillo"}, {"chameau", "camel"},
            {"renifleur", "sniffer"}, {"villageoi", "villager"}, {"golem de fer", "iron_golem"},
            {"golem", "iron_golem"}, {"golem de neige", "snow_golem"}, {"bonhomme de neige", "snow_golem"},
            {"snowman", "snow_golem"}, {"champimeuh", "mooshroom"}, {"marchand ambulant", "wandering_trader"},
            {"squelette", "skeleton"}, {"araignee", "spider"}, {"araignee venimeuse", "cave_spider"},
            {"sorciere", "witch"}, {"cube de magma", "magma_cube"}, {"noye", "drowned"},
            {"zombie momifie", "husk"}, {"momie", "husk"}, {"vagabond", "stray"}, {"fantome", "phantom"},
            {"poisson d argent", "silverfish"}, {"gardien", "guardian"}, {"evocateur", "evoker"},
            {"vindicateur", "vindicator"}, {"pillard", "pillager"}, {"ravageur", "ravager"},
            {"brute piglin", "piglin_brute"}, {"piglin brute", "piglin_brute"},
            {"squelette wither", "wither_skeleton"}, {"wither squelette", "wither_skeleton"},
            {"embourbe", "bogged"}, {"zombie villageoi", "zombie_villager"},
            {"cheval squelette", "skeleton_horse"}, {"cheval zombie", "zombie_horse"},
            {"dragon", "ender_dragon"}, {"dragon de l ender", "ender_dragon"}, {"ender dragon", "ender_dragon"},
            {"gardien ancien", "elder_guardian"}, {"ancien gardien", "elder_guardian"},
            {"elder guardian", "elder_guardian"}, {"gardien des profondeur", "warden"}, {"geant", "giant"},
            {"arpenteur", "fentetia_hole:hole_arpenteur"},
            {"arpenteur de lave", "strider"},
            {"echo d orgueil", "fentetia_hole:hole_echo_orgueil"}, {"echo of pride", "fentetia_hole:hole_echo_orgueil"},
    };

    /**
     * Stays null until the first call of cles(). It is read and written only inside that
     * synchronized method, so the registry scan runs once.
     */
    private static Map<String, String> cles;

    /**
     * Le vocabulaire : nom normalisé (singulier, sans préfixe « hole_ ») → id de créature.
     */
    private static synchronized Map<String, String> cles() {
        // Later calls reuse the first map, so registry entries added after that first call are
        // never seen.
        if (cles != null) {
            return cles;
        }
        Map<String, String> m = new HashMap<>();
        for (EntityType<?> t : BuiltInRegistries.ENTITY_TYPE) {
            ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(t);
            if (!souhaitable(t, id)) {
                continue;
            }
            // Stripping "hole_" keys "fentetia_hole:hole_arpenteur" as "arpenteur". Turning
            // underscores into spaces lets multi-word names match word by word.
            String chemin = id.getPath().startsWith("hole_") ? id.getPath().substring(5) : id.getPath();
            // Keys go through cle so registry names share the normalisation and singular forms
            // applied to player text. A later entry with the same key overwrites an earlier one.
            m.put(cle(chemin.replace('_', ' ')), id.toString());
        }
        // Aliases are applied after the registry, so an alias replaces a registry name with the
        // same key. A target without a namespace gets "minecraft:", so {"geant","giant"} maps to
        // "minecraft:giant".
        for (String[] e : LEXIQUE) {
            m.put(cle(e[0]), e[1].contains(":") ? e[1] : "minecraft:" + e[1]);
        }
        cles = m;
        return m;
    }

    /** Une créature du jeu ou du mod qu'on peut nommer : hors catégorie MISC, sauf exceptions et boss. */
    private static boolean souhaitable(EntityType<?> t, ResourceLocation id) {
        // Names from any other namespace never enter the vocabulary.
        if (!id.getNamespace().equals("minecraft") && !id.getNamespace().equals("fentetia_hole")) {
            return false;
        }
        // Any category other than MISC is accepted. A MISC type needs to be in MISC_OK or BOSS, or
        // have the path hole_echo_orgueil.
        return t.getCategory() != MobCategory.MISC
                || MISC_OK.contains(id.toString())
                || BOSS.contains(id.toString())
                || id.getPath().equals("hole_echo_orgueil");
    }

    /**
     * Normalises the text, splits it on spaces, drops empty tokens and singularises each word. It
     * then joins the words with single spaces, so repeated spaces collapse and keys compare
     * cleanly against the padded phrase.
     */
    private static String cle(String mots) {
        StringBuilder b = new StringBuilder();
        for (String w : AnalyseDesir.normaliser(mots).split(" ")) {
            if (!w.isEmpty()) {
                b.append(b.length() == 0 ? "" : " ").append(AnalyseDesir.singulier(w));
            }
        }
        return b.toString();
    }

    /**
     * Décide sans agir. {@code null} si le texte ne demande ni soin ni créature connue.
     */
    public static @Nullable Decision lire(String texte, Palier palier, ServerLevel niveau) {
        // Uses a factor of 1, so limits and counts come straight from the tier.
        return lire(texte, palier, niveau, 1);
    }

    /**
     * Comme {@link #lire(String, Palier, ServerLevel)}, {@code facteur} multipliant le nombre
     * permis et le nombre de créatures appelées.
     */
    public static Decision lire(String texte, Palier palier, ServerLevel niveau, int facteur) {
        // Without either power nothing can be granted, so this overload also returns null.
        if (!palier.a(Palier.Pouvoir.CREATURES) && !palier.a(Palier.Pouvoir.SOINS)) {
            return null;
        }
        // The words used for matching come from nb.reste(), the text left by AnalyseDesir.nombre.
        // nb.nombre() feeds the greed check and the summon count.
        AnalyseDesir.Nombre nb = AnalyseDesir.nombre(texte);
        List<String> mots = new ArrayList<>();
        for (String w : nb.reste().split(" ")) {
            if (!w.isEmpty()) {
                mots.add(AnalyseDesir.singulier(w));
            }
        }
        // These raw words skip number extraction and singularisation, so an OBJET word that
        // singulier would alter is still caught.
        Set<String> brut = new HashSet<>(Arrays.asList(AnalyseDesir.normaliser(texte).split(" ")));

        boolean objet = false;
        for (String w : mots) {
            objet |= OBJET.contains(w);
        }
        for (String w : brut) {
            objet |= OBJET.contains(w);
        }

        // Les soins passent avant les créatures, sauf si un objet de soin est nommé.
        String phrase = " " + String.join(" ", mots) + " ";
        if (palier.a(Palier.Pouvoir.SOINS)) {
            boolean soin = false;
            boolean potion = false;
            for (String w : mots) {
                soin |= SOIN.contains(w) || w.startsWith("soign") || w.startsWith("guer");
                potion |= SOIN_OBJET.contains(w);
            }
            // Healing takes priority over creatures only when no healing item is named.
            if (soin && !potion) {
                return new Decision(Genre.SOIN, null, "", 1, "");
            }
        }

        // Le plus long nom trouvé dans la phrase l'emporte.
        String id = null;
        String cleTrouvee = "";
        // The whole vocabulary is scanned and the longest matching key wins, so in "golem de
        // neige" the 14-character key replaces "golem". Because the comparison is strict, among
        // matches of equal length the first in HashMap order is kept.
        if (palier.a(Palier.Pouvoir.CREATURES) && !objet) {
            for (Map.Entry<String, String> e : cles().entrySet()) {
                if (e.getKey().length() > cleTrouvee.length() && phrase.contains(" " + e.getKey() + " ")) {
                    cleTrouvee = e.getKey();
                    id = e.getValue();
                }
            }
        }
        // No matching name, or an item word was present.
        if (id == null) {
            return null;
        }
        // Removes the key's own words so they cannot trigger grandeur or nature checks. Removal is
        // by value, so the same word appearing elsewhere in the text is removed too.
        Set<String> autour = new HashSet<>(mots);
        autour.removeAll(Arrays.asList(cleTrouvee.split(" ")));

        // type is null when the id has no registered entity, for example an alias whose target is
        // not registered.
        ResourceLocation rl = ResourceLocation.parse(id);
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.containsKey(rl)
                ? BuiltInRegistries.ENTITY_TYPE.get(rl) : null;

        // Un boss est toujours une arrogance.
        if (BOSS.contains(id) || (type != null && type.is(BOSSES))) {
            // Bosses are checked before the null-type test, so a BOSS id with no registered type
            // still gives arrogance, with two echoes and a null type.
            return new Decision(Genre.ARROGANCE, type, id, 2, "boss");
        }
        if (type == null) {
            return null;
        }
        // 1. Un mot de grandeur autour du nom.
        for (String w : autour) {
            if (GRANDEUR.contains(w)) {
                return new Decision(Genre.ARROGANCE, type, id, 1, "grandeur : " + w);
            }
        }

        // 2. Mesurer : trop de vie ou de dégâts est une arrogance.
        Entity essai = type.create(niveau);
        // The probe entity is created but never added to the level. It is discarded on every path.
        // The measured values are those of a freshly created instance with default attributes.
        if (essai instanceof Mob mob) {
            double vie = mob.getMaxHealth();
            // A type without ATTACK_DAMAGE counts as 0 damage, so it can only fail on health.
            double degats = mob.getAttributes().hasAttribute(Attributes.ATTACK_DAMAGE)
                    ? mob.getAttributeValue(Attributes.ATTACK_DAMAGE) : 0.0d;
            boolean hostile = mob instanceof Enemy;
            mob.discard();
            if (vie > VIE_MAX || degats >= DEGATS_MAX) {
                return new Decision(Genre.ARROGANCE, type, id, 1,
                        String.format(java.util.Locale.ROOT, "trop forte : %.0f PV, %.1f degats", vie, degats));
            }
            // 3. Changer la nature hostile ou pacifique de la créature.
            for (String w : autour) {
                // Both directions give the same reason text. The first offending word found in set
                // order is the one reported.
                if (hostile && PASSIF.contains(w)) {
                    return new Decision(Genre.ARROGANCE, type, id, 1, "nature changee : " + w);
                }
                if (!hostile && HOSTILE.contains(w)) {
                    return new Decision(Genre.ARROGANCE, type, id, 1, "nature changee : " + w);
                }
            }

            // 4. Demander plus que le palier ne permet est de l'avidité.
            if (nb.nombre() > palier.creaturesMax() * facteur) {
                return new Decision(Genre.AVIDITE, type, id, nb.nombre(),
                        "plus de " + palier.creaturesMax() * facteur);
            }
            // Math.max ensures at least one before multiplying. The count is multiplied by facteur
            // again, so asking for 2 with facteur 3 summons 6.
            return new Decision(Genre.CREATURE, type, id, Math.max(1, nb.nombre()) * facteur, "");
        } else if (essai != null) {
            essai.discard();
        }
        return null;
    }

    /** Soigne entièrement, retire saignement, poison, wither et feu, puis donne la Coagulation. */
    public static void soigner(ServerPlayer j) {
        // Full health is restored first, then the listed effects are removed.
        j.setHealth(j.getMaxHealth());
        j.removeEffect(Strate3.SAIGNEMENT);
        j.removeEffect(MobEffects.POISON);
        j.removeEffect(MobEffects.WITHER);
        // Coagulation lasts DUREE_COAGULATION ticks at amplifier 0; 6000 ticks is five minutes at
        // the usual 20 ticks per second.
        j.addEffect(new MobEffectInstance(Strate3.COAGULATION, DUREE_COAGULATION, 0));
        j.clearFire();
    }

    /** Fait naître {@code n} créatures autour d'un point, apprivoisées par le maître quand c'est possible. */
    public static List<Mob> creer(ServerLevel niveau, EntityType<?> type, int n, Vec3 centre,
                                  @Nullable ServerPlayer maitre) {
        List<Mob> nees = new ArrayList<>();
        RandomSource r = niveau.getRandom();
        for (int i = 0; i < n; i++) {
            Entity e = type.create(niveau);
            // The loop stops at the first non-Mob, so the list can be shorter than n. Callers
            // report the list's size, not n.
            if (!(e instanceof Mob m)) {
                break;
            }
            Vec3 p = place(niveau, type, centre, r);
            // Each creature faces a random direction on the horizontal plane and has zero pitch.
            m.moveTo(p.x, p.y, p.z, r.nextFloat() * 360.0f, 0.0f);
            // Runs normal spawn setup as a summoned mob, with no group data, using the difficulty
            // at the chosen position.
            m.finalizeSpawn(niveau, niveau.getCurrentDifficultyAt(BlockPos.containing(p)),
                    MobSpawnType.MOB_SUMMONED, null);
            // Keeps the creatures from despawning.
            m.setPersistenceRequired();
            // Only TamableAnimal and AbstractHorse can take a master. Other mobs, and every mob
            // when maitre is null, stay untamed.
            if (maitre != null && m instanceof TamableAnimal a) {
                a.tame(maitre);
            } else if (maitre != null && m instanceof AbstractHorse h) {
                h.tameWithName(maitre);
            }
            // The mob is added to the level only after it has been positioned, set up and tamed.
            niveau.addFreshEntityWithPassengers(m);
            niveau.sendParticles(ParticleTypes.END_ROD, p.x, p.y + 0.6d, p.z, 14, 0.3d, 0.4d, 0.3d, 0.03d);
            nees.add(m);
        }
        return nees;
    }

    /** Fait naître des échos d'orgueil et les lance à la chasse de la proie. */
    public static List<EchoOrgueil> echos(ServerLevel niveau, int n, Vec3 centre, @Nullable ServerPlayer proie) {
        List<EchoOrgueil> l = new ArrayList<>();
        // A null master keeps echoes untamed. The cast assumes creer only returns EchoOrgueil
        // instances for this type.
        for (Mob m : creer(niveau, OeufsDesir.ECHO.get(), n, centre, null)) {
            EchoOrgueil e = (EchoOrgueil) m;
            if (proie != null) {
                e.chasser(proie);
            }
            niveau.sendParticles(ParticleTypes.LARGE_SMOKE, e.getX(), e.getY() + 1.0d, e.getZ(),
                    40, 0.3d, 0.8d, 0.3d, 0.02d);
            l.add(e);
        }
        // The sound plays once per call, even if no echo was spawned.
        niveau.playSound(null, BlockPos.containing(centre), SoundEvents.WITHER_SPAWN,
                SoundSource.HOSTILE, 0.5f, 1.6f);
        return l;
    }

    /**
     * Une place libre autour du point : sur sol solide, ou dans une source d'eau pour les
     * créatures aquatiques ; à défaut, le point lui-même.
     */
    private static Vec3 place(ServerLevel niveau, EntityType<?> type, Vec3 c, RandomSource r) {
        // Makes up to 24 random tries on a ring 2 to 5 blocks from the centre. For each try it
        // scans heights from 2 above to 3 below the centre, top first.
        for (int k = 0; k < 24; k++) {
            double a = r.nextDouble() * Math.PI * 2.0d;
            double d = 2.0d + r.nextDouble() * 3.0d;
            int x = (int) Math.floor(c.x + Math.cos(a) * d);
            int z = (int) Math.floor(c.z + Math.sin(a) * d);
            for (int dy = 2; dy >= -3; dy--) {
                BlockPos p = new BlockPos(x, (int) Math.floor(c.y) + dy, z);
                // Categories whose names start with "WATER" need a source fluid block. Every other
                // type needs a block below whose top face is sturdy.
                boolean eau = type.getCategory().name().startsWith("WATER");
                boolean sol = eau
                        ? niveau.getFluidState(p).isSource()
                        : niveau.getBlockState(p.below()).isFaceSturdy(niveau, p.below(), Direction.UP);
                // The spawn box must also be free of collisions. Land creatures additionally need
                // the spot itself free of fluid.
                if (sol && niveau.noCollision(type.getSpawnAABB(x + 0.5d, p.getY(), z + 0.5d))
                        && (eau || niveau.getFluidState(p).isEmpty())) {
                    return new Vec3(x + 0.5d, p.getY(), z + 0.5d);
                }
            }
        }
        // If all 24 tries fail, the centre itself is used, whatever occupies it.
        return c;
    }

    /** Accomplit la décision et renvoie un résumé de ce qui a été fait. */
    static String exaucer(ServerPlayer joueur, Decision d) {
        // Reads only the Decision, so it relies on lire having already checked powers and limits.
        ServerLevel niveau = joueur.serverLevel();
        switch (d.genre()) {
            case SOIN -> {
                soigner(joueur);
                niveau.sendParticles(ParticleTypes.HEART, joueur.getX(), joueur.getY() + 1.2d, joueur.getZ(),
                        8, 0.4d, 0.4d, 0.4d, 0.05d);
                joueur.displayClientMessage(
                        Component.translatable("message.fentetia_hole.hole_oeuf.soin"), false);
                return "soin";
            }
            case CREATURE -> {
                // type is not null here, because lire builds CREATURE decisions only after its
                // null-type check.
                List<Mob> l = creer(niveau, d.type(), d.nombre(), joueur.position(), joueur);
                // The plural message is chosen from the number actually spawned, not the number
                // requested.
                joueur.displayClientMessage(l.size() > 1
                        ? Component.translatable("message.fentetia_hole.hole_oeuf.creature_n", l.size(), d.type().getDescription())
                        : Component.translatable("message.fentetia_hole.hole_oeuf.creature", d.type().getDescription()), false);
                return "creature " + d.id() + " x" + l.size();
            }
            case ARROGANCE -> {
                // d.nombre() is 2 for a boss and 1 for the other arrogance reasons.
                List<EchoOrgueil> l = echos(niveau, d.nombre(), joueur.position(), joueur);
                joueur.displayClientMessage(
                        Component.translatable("message.fentetia_hole.hole_oeuf.arrogance"), false);
                return "arrogance (" + d.raison() + ") : " + l.size() + " echo(s)";
            }
            // Only AVIDITE reaches this branch, and nothing is spawned or shown to the player.
            default -> {
                return "avidite";
            }
        }
    }

    /** Nombre d'entrées du vocabulaire. */
    static int nombreCles() {
        // Builds the vocabulary if it does not exist yet, then returns its entry count.
        return new LinkedHashMap<>(cles()).size();
    }
}
