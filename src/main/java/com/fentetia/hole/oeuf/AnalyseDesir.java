/*
 * Turns a free-text wish in French or English into a structured query and ranks registry items
 * against it. normaliser and singulier clean each word, then lire sorts the words into the
 * Couleur, Categorie, Matiere and Qualite sets or, through LEXIQUE, into free English id words.
 * analyser scores every catalogued Fiche with score, relaxing one filter per empty round until
 * some item survives, and returns a Resultat whose tirer draws one candidate weighted by squared
 * score. Before the search, nombre strips a quantity and demandeOeuf detects a wish-egg tier
 * request in the same phrase. The catalogue built by fiches is shared static state, keyed on an
 * identity token and dropped by oublier.
 */
package com.fentetia.hole.oeuf;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.material.MapColor;

/**
 * Lit un desir ecrit en francais ou en anglais et en tire une requete :
 * couleurs, categories, matieres, qualites et mots libres. Les objets du
 * registre recoivent ensuite un score flou contre cette requete.
 */
public final class AnalyseDesir {

	/**
	 * Every member is static, and the private constructor keeps the class from being instantiated.
	 */
	private AnalyseDesir() {
	}

	// =========================================================================
	// NORMALISATION & LEXIQUE
	// =========================================================================

	/** Mots sans valeur decisionnelle : jamais une intention. */
	private static final Set<String> VIDES = new HashSet<>(List.of(
			"je", "j", "veux", "voudrai", "voudrais", "voudrait", "aimerai", "aimerais",
			"un", "une", "de", "des", "du", "la", "le", "les", "l", "d", "i",
			"want", "would", "like", "a", "an", "the", "of", "some", "please", "svp", "stp",
			"plait", "donne", "donnez", "give", "me", "moi", "avec", "with", "et", "and",
			"tre", "very", "qui", "est", "pour", "for", "mon", "ma", "mes", "my",
			"un", "peu", "quelque", "chose", "something", "thing", "truc", "objet", "item",
			"il", "y", "que", "en", "au", "a", "to", "ce", "cet", "cette",
			"plu", "more", "bien", "sur", "oeuf", "egg",
			// les mots du desir lui-meme
			"desir", "voeu", "wish", "souhaite", "souhait", "aussi", "ou"));

	/**
	 * Expressions de plusieurs mots ramenees a un seul terme
	 * (« pomme de terre » -> potato, « en or » -> or).
	 */
	private static final String[][] EXPRESSIONS = {
			{"pierre precieuse", "gemme"}, {"pierres precieuses", "gemme"},
			{"pomme de terre", "potato"}, {"pommes de terre", "potato"},
			{"canne a sucre", "sugar_cane"},
			{"canne a peche", "fishing_rod"},
			{"toile d araignee", "cobweb"},
			{"oeil de l ender", "ender_eye"},
			{"perle de l ender", "ender_pearl"},
			{"poudre a canon", "gunpowder"},
			{"poudre d os", "bone_meal"},
			{"feu d artifice", "feu_artifice"}, {"feux d artifice", "feu_artifice"},
			{"bloc de", "bloc"}, {"en or", "or"}, {"en fer", "fer"},
			{"en diamant", "diamant"}, {"en bois", "bois"}, {"en pierre", "pierre"},
			{"de l or", "or"}, {"d or", "or"},
			{"spawn egg", "oeuf_apparition"}};

	/** Normalisation : minuscules, sans diacritiques, espaces nets, puis
	 * expressions ramenees a leur terme. */
	static String normaliser(String brut) {
		// Lower-cases with the root locale and turns apostrophes into spaces, so « d'or » becomes
		// the two words d and or, which the expression table later merges into or. The ligatures œ
		// and æ are spelled out by hand because NFD does not split them into a base letter plus a
		// mark.
		String s = brut.toLowerCase(Locale.ROOT)
				.replace("œ", "oe")
				.replace("æ", "ae")
				.replace("'", " ") // « d'or » -> mots distincts
				.replace("’", " ");
		// NFD splits each accented letter into its base letter and a combining mark, and removing
		// every \p{M} mark leaves the plain letter, so « dorées » reads dorees.
		s = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		// Any run of characters outside a-z and 0-9, underscores and punctuation included,
		// collapses to one space; after the trim, an input with no letters or digits gives the
		// empty string.
		s = s.replaceAll("[^a-z0-9]+", " ").trim();
		// Each table entry is applied once, in table order, to the whole text, so the output of
		// one entry can still be matched by a later one.
		for (String[] expr : EXPRESSIONS) {
			// Padding both sides with spaces makes each match whole-word, so « pomme de terre »
			// never fires inside « pommes de terre », which has its own entry. Trace: « épée en or
			// » becomes epee en or, then epee or, and lire later reads a sword category and the
			// gold matter.
			s = (" " + s + " ").replace(" " + expr[0] + " ", " " + expr[1] + " ").trim();
		}
		// Words are separated by single spaces; merged terms such as feu_artifice or
		// oeuf_apparition stay single tokens that contain an underscore.
		return s;
	}

	/** Singulier d'un mot par regles simples (pierres -> pierre). */
	static String singulier(String mot) {
		// The -aux rule needs more than four letters, so a short word such as eaux falls through
		// to the s/x rule below and gives eau.
		if (mot.length() > 4 && mot.endsWith("aux")) {
			return mot.substring(0, mot.length() - 3) + "al"; // « metaux » -> metal
		}
		// A final s or x is dropped only from words longer than three letters that do not end in
		// ss or us. So glass, os and bus stay as written, while pierres gives pierre and boots
		// gives boot.
		if (mot.length() > 3 && (mot.endsWith("s") || mot.endsWith("x")) && !mot.endsWith("ss")
				&& !mot.endsWith("us")) {
			return mot.substring(0, mot.length() - 1);
		}
		// Words of three letters or fewer, and every other ending, come back unchanged.
		return mot;
	}

	// =========================================================================
	// L'INTENTION EXTRAITE — et les domaines de concepts reconnus
	// =========================================================================

	/** Les couleurs qu'un desir peut reclamer. */
	enum Couleur {
		/**
		 * Each colour carries three things: a reference RGB for matching block map colours, the
		 * words a player may type for it, and id fragments that mark an item as that colour. For
		 * ROUGE, « ecarlate » is a query word, while an item whose path contains redstone or
		 * crimson counts as red.
		 */
		BLEU(0x3C5DC8, "bleu bleue blue azur cyan turquoise marine indigo",
				"blue cyan lapis diamond aqua prismarine sapphire soul warped ice"),
		ROUGE(0xB02E26, "rouge red ecarlate scarlet carmin vermeil sang blood",
				"red redstone ruby crimson nether_wart beetroot apple sweet_berries brick tnt"),
		VERT(0x5E7C16, "vert verte green kaki",
				"green lime emerald slime cactus moss kelp leaves fern grass sea_pickle turtle"),
		VIOLET(0x8932B8, "violet violette mauve purple pourpre lilas lavande magenta",
				"purple magenta amethyst chorus purpur shulker mauve"),
		JAUNE(0xFED83D, "jaune yellow dore golden blond",
				"yellow gold golden glowstone honey hay sponge sunflower dandelion"),
		ORANGE(0xF9801D, "orange orangee", "orange copper pumpkin carrot blaze magma honeycomb"),
		NOIR(0x1D1D21, "noir noire black sombre dark obscur", "black obsidian coal ink wither blackstone netherite dark"),
		BLANC(0xF9FFFE, "blanc blanche white neige snow", "white snow quartz bone milk sugar calcite diorite birch"),
		GRIS(0x9D9D97, "gris grise gray grey argent argente silver",
				"gray grey stone cobblestone andesite iron gravel flint tuff"),
		MARRON(0x835432, "marron brun brune brown chocolat", "brown dirt oak spruce cocoa leather mud rabbit_hide"),
		ROSE(0xF38BAA, "rose pink", "pink cherry peony brain");

		/**
		 * Packed 0xRRGGBB reference, unpacked by distance and compared against map colours in
		 * proche.
		 */
		final int rgb;
		/**
		 * Accent-free lower-case query words. lire tests each word and its singular against this
		 * set, so an entry written with accents or capitals would never match.
		 */
		final Set<String> requete;
		/** Identifiants-indices : si l'un figure dans un id, l'item est de cette couleur. */
		final java.util.List<String> ids;

		/**
		 * Both word lists are single-space separated strings split here. The query words go into a
		 * hash set for lookup, while ids keeps its order for the first-hit loop in score.
		 */
		Couleur(int rgb, String requete, String ids) {
			this.rgb = rgb;
			this.requete = new HashSet<>(java.util.List.of(requete.split(" ")));
			this.ids = java.util.List.of(ids.split(" "));
		}

		/** Les couleurs ecrites dans l'id d'un objet. */
		static EnumSet<Couleur> explicites(String id) {
			// Only the exact id words in the switch count, which is narrower than the ids hint
			// lists: red_wool yields ROUGE, golden_apple yields JAUNE and wither_rose yields NOIR.
			// A path like redstone gives nothing, because splitting on underscores never separates
			// red from stone.
			EnumSet<Couleur> ecrites = EnumSet.noneOf(Couleur.class);
			for (String m : id.split("_")) {
				switch (m) {
					case "blue", "cyan" -> ecrites.add(BLEU);
					case "red" -> ecrites.add(ROUGE);
					case "green", "lime" -> ecrites.add(VERT);
					case "purple", "magenta" -> ecrites.add(VIOLET);
					case "yellow", "gold", "golden" -> ecrites.add(JAUNE);
					case "orange" -> ecrites.add(ORANGE);
					case "black", "wither" -> ecrites.add(NOIR);
					case "white" -> ecrites.add(BLANC);
					case "gray", "grey" -> ecrites.add(GRIS);
					case "brown" -> ecrites.add(MARRON);
					case "pink" -> ecrites.add(ROSE);
					default -> {
					}
				}
			}
			return ecrites;
		}

		/** La couleur de reference la plus proche d'un RVB (carte d'un bloc). */
		static Couleur proche(int rgb) {
			// GRIS is only a starting value: the first colour examined has a finite distance below
			// Double.MAX_VALUE, so the loop replaces it, and ties keep the colour declared
			// earlier.
			Couleur meilleure = GRIS;
			double best = Double.MAX_VALUE;
			for (Couleur c : values()) {
				double d = distance(rgb, c.rgb);
				if (d < best) {
					best = d;
					meilleure = c;
				}
			}
			return meilleure;
		}

		/** Distance perceptive approchee entre deux RVB (composantes ponderees). */
		static double distance(int a, int b) {
			// Extracts the 8-bit red, green and blue channels; bits above bit 23 are masked off.
			int ra = (a >> 16) & 0xFF, ga = (a >> 8) & 0xFF, ba = a & 0xFF;
			int rb = (b >> 16) & 0xFF, gb = (b >> 8) & 0xFF, bb = b & 0xFF;
			// Red and blue gaps are weighted by the mean red level rm, while green always counts
			// four times its squared gap, so green differences weigh most. Example:
			// distance(0x000000, 0x000A00) is sqrt(4*100) = 20, while distance(0x000000, 0x0A0000)
			// has rm = 5 and gives sqrt((2 + 5/256)*100) ≈ 14.2.
			double rm = (ra + rb) / 2.0;
			return Math.sqrt((2 + rm / 256) * (ra - rb) * (ra - rb)
					+ 4 * (ga - gb) * (ga - gb)
					+ (2 + (255 - rm) / 256) * (ba - bb) * (ba - bb));
		}
	}

	/** Les categories d'objets reconnues. */
	enum Categorie {
		/**
		 * Each category pairs its query words with a test on a Fiche, and most tests accept either
		 * a common c: tag or an id pattern, so an item missing the tag can still match by name. A
		 * test runs only when its category is in the query, and score adds 6 for each category
		 * whose test passes.
		 */
		MINERAI("minerai ore mineral", f -> f.possede(tagCommun("ores")) || f.chemin.endsWith("_ore")),
		BRUT("brut brute raw", f -> f.possede(tagCommun("raw_materials")) || f.chemin.startsWith("raw_")),
		LINGOT("lingot ingot barre", f -> f.possede(tagCommun("ingots")) || f.contient("ingot")),
		PEPITE("pepite nugget", f -> f.possede(tagCommun("nuggets")) || f.contient("nugget")),
		GEMME("gemme gem joyau cristal crystal bijou", f -> f.possede(tagCommun("gems"))
				|| Set.of("diamond", "emerald", "amethyst_shard", "lapis_lazuli", "quartz",
						"prismarine_crystals", "echo_shard").contains(f.chemin)),
		/**
		 * Any BlockItem passes, so BLOC overlaps BOIS, PIERRE, LUMIERE and others; an item fitting
		 * two requested categories earns both bonuses.
		 */
		BLOC("bloc block cube", f -> f.objet instanceof BlockItem),
		OUTIL("outil tool ustensile", f -> f.objet instanceof DiggerItem || f.objet instanceof ShearsItem
				|| f.possede(tagCommun("tools")) || f.contient("fishing_rod", "flint_and_steel", "brush", "spyglass")),
		PIOCHE("pioche pickaxe", f -> f.possede(ItemTags.PICKAXES)),
		HACHE("hache axe", f -> f.possede(ItemTags.AXES)),
		PELLE("pelle shovel", f -> f.possede(ItemTags.SHOVELS)),
		HOUE("houe hoe binette", f -> f.possede(ItemTags.HOES)),
		ARME("arme weapon", f -> f.objet instanceof SwordItem || f.objet instanceof BowItem
				|| f.objet instanceof CrossbowItem || f.objet instanceof TridentItem
				|| f.objet instanceof MaceItem || f.possede(tagCommun("tools/melee_weapon"))
				|| f.possede(tagCommun("tools/ranged_weapon")) || f.objet == Items.ARROW),
		EPEE("epee sword lame blade glaive", f -> f.possede(ItemTags.SWORDS)),
		ARC("arc bow arbalete crossbow", f -> f.objet instanceof BowItem || f.objet instanceof CrossbowItem),
		ARMURE("armure armor armour casque helmet plastron chestplate jambiere legging botte boot protection",
				f -> f.objet instanceof ArmorItem),
		/**
		 * Edibility is read from the stack's FOOD component rather than the id, so any edible item
		 * counts, whatever its name.
		 */
		NOURRITURE("nourriture manger food aliment repas bouffe eat snack miam comestible faim",
				f -> f.pile.has(DataComponents.FOOD)),
		/**
		 * Besides the tags, any block item whose block is a BushBlock counts as a plant, through
		 * buisson.
		 */
		PLANTE("plante plant vegetal herbe pousse sapling graine seed feuille leave champignon mushroom",
				f -> f.possede(ItemTags.FLOWERS) || f.possede(ItemTags.SAPLINGS)
						|| f.possede(tagCommun("seeds")) || f.possede(ItemTags.LEAVES) || f.buisson() != null),
		FLEUR("fleur flower", f -> f.possede(ItemTags.FLOWERS)),
		BOIS("bois wood wooden planche plank buche log tronc timber",
				f -> f.possede(ItemTags.LOGS) || f.possede(ItemTags.PLANKS)
						|| f.contient("wooden", "_log", "planks", "_wood", "_stem", "_hyphae")),
		PIERRE("pierre stone roche rock caillou cobble galet", f -> f.possede(tagCommun("stones"))
				|| f.possede(tagCommun("cobblestones")) || f.contient("stone", "cobble", "andesite",
				"diorite", "granite", "deepslate", "tuff", "basalt", "calcite")),
		BRIQUE("brique brick", f -> f.contient("brick")),
		POISSON("poisson fish", f -> f.possede(ItemTags.FISHES) || f.contient("cod", "salmon", "pufferfish")),
		VIANDE("viande meat steak", f -> f.possede(tagCommun("foods/raw_meat")) || f.possede(tagCommun("foods/cooked_meat"))
				|| f.contient("beef", "porkchop", "mutton", "chicken", "rabbit")),
		/**
		 * The fragment berr catches both berry and berries in paths.
		 */
		FRUIT("fruit baie berry", f -> f.possede(tagCommun("foods/fruit")) || f.possede(tagCommun("foods/berry"))
				|| f.contient("berr", "baies", "apple", "melon")),
		LEGUME("legume vegetable", f -> f.possede(tagCommun("foods/vegetable"))
				|| f.contient("carrot", "potato", "beetroot")),
		COLORANT("colorant teinture dye pigment", f -> f.possede(tagCommun("dyes")) || f.chemin.endsWith("_dye")),
		LAINE("laine wool", f -> f.possede(ItemTags.WOOL) || f.contient("wool")),
		VERRE("verre glass vitre vitrail", f -> f.possede(tagCommun("glass_blocks")) || f.contient("glass")),
		/**
		 * Uses the light level of the block's default state, so a block is judged only by that one
		 * state.
		 */
		LUMIERE("lumiere light lampe lamp torche torch lanterne lantern eclairage", f -> {
			return f.objet instanceof BlockItem bi && bi.getBlock().defaultBlockState().getLightEmission() > 0;
		}),
		MUSIQUE("musique music disque disc", f -> f.possede(tagCommun("music_discs"))),
		/**
		 * Decided purely by path fragments; no tag is consulted.
		 */
		MECANISME("mecanisme mechanism circuit electronique", f -> f.contient("redstone", "piston",
				"repeater", "comparator", "observer", "lever", "button", "pressure_plate", "hopper", "dropper", "dispenser")),
		POTION("potion fiole philtre elixir", f -> f.contient("potion"));

		/**
		 * Query words, looked up by lire for each word and its singular.
		 */
		final Set<String> requete;
		/**
		 * Run by score only for the categories present in the query.
		 */
		final Predicate<Fiche> test;

		Categorie(String requete, Predicate<Fiche> test) {
			this.requete = new HashSet<>(java.util.List.of(requete.split(" ")));
			this.test = test;
		}
	}

	/** Les matieres reconnues, et le fragment d'id qui les designe. */
	enum Matiere {
		/**
		 * A matter is tested only by whether the item path contains its id fragment, so sand also
		 * matches sandstone and gold matches golden_apple. score adds 7 for each matching matter.
		 */
		FER("fer iron", "iron"), OR("or gold golden dore", "gold"), CUIVRE("cuivre copper", "copper"),
		DIAMANT("diamant diamond", "diamond"), EMERAUDE("emeraude emerald", "emerald"),
		CHARBON("charbon coal", "coal"), LAPIS("lapis lazuli", "lapis"), QUARTZ("quartz", "quartz"),
		AMETHYSTE("amethyste amethyst", "amethyst"), NETHERITE("netherite", "netherite"),
		REDSTONE("redstone", "redstone"), ARGILE("argile clay", "clay"), SABLE("sable sand", "sand"),
		GLACE("glace ice", "ice"), OBSIDIENNE("obsidienne obsidian", "obsidian"), CUIR("cuir leather", "leather"),
		OS("os bone", "bone"), MIEL("miel honey", "honey"), PRISMARINE("prismarine", "prismarine"),
		MOUSSIER("moussier mossbark", "moussier"), MOUSSE("mousse moss", "moss"),
		// « coton » designe la laine
		LAINE_("coton cotton", "wool"), NEIGE("neige", "snow"), BOUE("boue mud", "mud");

		/**
		 * Query words, checked by lire like those of the other enums.
		 */
		final Set<String> requete;
		/**
		 * Fragment searched inside the item path by score.
		 */
		final String id;

		Matiere(String requete, String id) {
			this.requete = new HashSet<>(java.util.List.of(requete.split(" ")));
			this.id = id;
		}
	}

	/** La qualite reclamee : une ponderation du score, jamais un filtre. */
	enum Qualite {
		/**
		 * Quality words produce only a bonus in score, so a quality never removes an item that
		 * matched something else. In a quality-only query, though, an item is kept only when its
		 * bonus is positive.
		 */
		RARE("rare precieux precieuse precious legendaire legendary epique epic valuable cher chere magique magic enchante enchanted special mystique"),
		BRILLANT("brillant brillante shiny brille lumineux lumineuse glowing glow scintillant sparkly eclatant shine"),
		COMMUN("commun commune simple basique basic common ordinaire normal");

		final Set<String> requete;

		Qualite(String requete) {
			this.requete = new HashSet<>(java.util.List.of(requete.split(" ")));
		}
	}

	/** Ce que le joueur a demande. */
	public record Requete(EnumSet<Couleur> couleurs, EnumSet<Categorie> categories,
						  EnumSet<Matiere> matieres, EnumSet<Qualite> qualites, List<String> libres) {
		/**
		 * True only when lire found nothing; analyser then returns an empty result without reading
		 * the catalogue.
		 */
		public boolean vide() {
			return couleurs.isEmpty() && categories.isEmpty() && matieres.isEmpty()
					&& qualites.isEmpty() && libres.isEmpty();
		}

		/**
		 * One-line text of the five parts, built from the default toString of EnumSet and List.
		 */
		public String resume() {
			var s = new StringBuilder();
			s.append("couleurs ").append(couleurs).append(" categories ").append(categories)
					.append(" matieres ").append(matieres).append(" qualites ").append(qualites)
					.append(" mots ").append(libres);
			return s.toString();
		}
	}

	// =========================================================================
	// L'ANALYSE — syntaxe, semantique (scoring flou), contexte (palier)
	// =========================================================================

	/** Extrait l'intention d'une phrase : couleurs, categories, matieres,
	 * qualites, et les mots libres resolus par le lexique. */
	public static Requete lire(String phrase) {
		// A single word can land in several sets: dore is both a JAUNE colour word and an OR
		// matter word.
		EnumSet<Couleur> couleurs = EnumSet.noneOf(Couleur.class);
		EnumSet<Categorie> categories = EnumSet.noneOf(Categorie.class);
		EnumSet<Matiere> matieres = EnumSet.noneOf(Matiere.class);
		EnumSet<Qualite> qualites = EnumSet.noneOf(Qualite.class);
		List<String> libres = new ArrayList<>();
		// Words come from the normalised phrase, so merged expressions such as potato arrive as
		// one token.
		for (String brut : normaliser(phrase).split(" ")) {
			// un mot de plus de 32 lettres n'est pas retenu
			if (brut.isEmpty() || brut.length() > 32 || VIDES.contains(brut)) {
				continue;
			}
			boolean reconnu = false;
			// The raw word is tried first, and its singular only when it differs and the raw form
			// matched nothing. Trace: pierres matches no set, its singular pierre matches PIERRE,
			// and the loop stops there.
			for (String forme : (brut.equals(singulier(brut)) ? List.of(brut) : List.of(brut, singulier(brut)))) {
				// A singular that is a stop word, such as chose from choses, marks the word as
				// handled, so it is dropped rather than kept as a free word.
				if (VIDES.contains(forme)) {
					reconnu = true;
					break;
				}
				for (Couleur c : Couleur.values()) {
					if (c.requete.contains(forme)) {
						couleurs.add(c);
						reconnu = true;
					}
				}
				for (Categorie c : Categorie.values()) {
					if (c.requete.contains(forme)) {
						categories.add(c);
						reconnu = true;
					}
				}
				for (Matiere c : Matiere.values()) {
					if (c.requete.contains(forme)) {
						matieres.add(c);
						reconnu = true;
					}
				}
				for (Qualite c : Qualite.values()) {
					if (c.requete.contains(forme)) {
						qualites.add(c);
						reconnu = true;
					}
				}
				if (reconnu) {
					break;
				}
			}
			// Unrecognised words shorter than three letters are dropped. Longer ones are
			// translated through LEXIQUE by raw form, then by singular, and otherwise kept as
			// their singular. Trace: carottes is not a key, but its singular carotte maps to
			// carrot.
			if (!reconnu && brut.length() >= 3) {
				String s = singulier(brut);
				libres.add(LEXIQUE.getOrDefault(brut, LEXIQUE.getOrDefault(s, s)));
			}
		}
		// une demande precise remplace la plus generale
		if (matieres.contains(Matiere.OR)) {
			// dore and golden belong to both JAUNE and OR, so without this step every gold request
			// would also filter on yellow.
			couleurs.remove(Couleur.JAUNE); // « de l'or » n'est pas une demande de jaune
		}
		// score needs at least one matching category, so keeping the generic one would let «
		// pioche outil » admit a shovel through OUTIL alone.
		if (!Collections.disjoint(categories, EnumSet.of(Categorie.PIOCHE, Categorie.HACHE,
				Categorie.PELLE, Categorie.HOUE))) {
			categories.remove(Categorie.OUTIL); // un outil precis suffit
		}
		if (!Collections.disjoint(categories, EnumSet.of(Categorie.EPEE, Categorie.ARC))) {
			categories.remove(Categorie.ARME);
		}
		if (categories.contains(Categorie.FLEUR)) {
			categories.remove(Categorie.PLANTE);
		}
		return new Requete(couleurs, categories, matieres, qualites, libres);
	}

	/** La puissance d'un objet : sa rarete vanilla, relevee pour quelques
	 * objets particuliers. */
	public static int puissance(Fiche f) {
		// Vanilla rarity maps to 0-3 first. The overrides below only raise the value through
		// Math.max, except dragon_egg, which is set to 5; every later floor is lower than 5, so
		// those max calls keep it.
		int p = switch (f.pile.getRarity()) {
			case COMMON -> 0;
			case UNCOMMON -> 1;
			case RARE -> 2;
			case EPIC -> 3;
		};
		String c = f.chemin;
		// Any path containing netherite, plus a few named end-game items, gets at least 4.
		if (c.contains("netherite") || c.equals("ancient_debris") || c.equals("nether_star")
				|| c.equals("elytra") || c.equals("beacon") || c.equals("enchanted_golden_apple")
				|| c.equals("heavy_core") || c.equals("mace")) {
			p = Math.max(p, 4);
		}
		if (c.equals("dragon_egg")) {
			p = 5;
		}
		// && binds tighter than ||, so the diamond_ prefix counts only together with the digger,
		// sword, armour or horse-armour test. diamond_pickaxe reaches 3 here, while a path like
		// diamond_ore gets no floor from this term.
		if (c.equals("totem_of_undying") || c.equals("trident") || c.equals("conduit")
				|| c.equals("heart_of_the_sea") || c.equals("end_crystal") || c.equals("dragon_head")
				|| c.equals("dragon_breath") || c.contains("shulker_box") || c.equals("shulker_shell")
				|| c.equals("enchanted_book") || c.equals("wither_skeleton_skull")
				|| c.contains("trial_key") || c.equals("ominous_bottle")
				|| c.equals("diamond_block") || c.equals("emerald_block")
				|| c.equals("echo_shard") || c.equals("recovery_compass")
				|| c.endsWith("smithing_template") || c.equals("sniffer_egg")
				|| c.startsWith("diamond_")
				&& (f.objet instanceof DiggerItem || f.objet instanceof SwordItem
				|| f.objet instanceof ArmorItem || c.contains("horse_armor"))) {
			p = Math.max(p, 3);
		}
		// Lowest floor, 2; an item already at 3 or more keeps its value.
		if (c.equals("golden_apple") || c.equals("experience_bottle") || c.equals("ender_chest")
				|| c.equals("diamond") || c.equals("emerald") || c.equals("ender_eye")
				|| c.equals("ender_pearl") || c.equals("blaze_rod") || c.equals("saddle")
				|| c.equals("name_tag") || c.contains("horse_armor") || c.contains("music_disc")) {
			p = Math.max(p, 2);
		}
		return p;
	}

	/** Un objet qui ne peut pas sortir : liste noire, oeufs d'apparition,
	 * oeufs du desir, objets desactives ou caches, et le tag des interdits. */
	static boolean exclu(Fiche f, FeatureFlagSet drapeaux) {
		// Any one reason excludes the item. The blacklist compares paths only, so an item from
		// another namespace whose path is listed is excluded too. Items disabled by the given
		// feature flags, or in the common hidden_from_recipe_viewers tag, are dropped along with
		// the forbidden tag.
		return f.objet == Items.AIR
				|| LISTE_NOIRE.contains(f.chemin)
				|| f.chemin.startsWith("infested_")
				|| f.objet instanceof SpawnEggItem
				|| f.objet instanceof ObjetOeufDesir
				|| f.chemin.contains("spawn_egg")
				|| !f.objet.isEnabled(drapeaux)
				|| f.possede(tagCommun("hidden_from_recipe_viewers"))
				|| f.possede(INTERDITS);
	}

	// =========================================================================
	// L'ANALYSEUR — score flou, repli sur contrainte, tirage
	// =========================================================================

	public record Candidat(Item objet, ResourceLocation id, double score, int puissance) {
	}

	/**
	 * retenus, tirer and probabilite all treat the first candidate as the best, so the list must
	 * stay sorted by descending score; analyser and oeufsInferieurs sort it that way before
	 * building a Resultat. relaches lists the dropped constraints in the order they were relaxed.
	 */
	public record Resultat(Requete requete, List<Candidat> candidats, List<String> relaches) {
		public boolean vide() {
			return candidats.isEmpty();
		}

		/**
		 * Weighted draw among the retained candidates, each weighted by the square of its score.
		 * Trace with scores 10, 8 and 5: the cut is 6, so 10 and 8 remain with weights 100 and 64,
		 * and r falls in [0, 164). The first candidate wins when r ≤ 100, about 61 % of the time.
		 * Call this only when vide() is false.
		 */
		public Candidat tirer(RandomSource alea) {
			double total = 0.0;
			for (Candidat c : retenus()) {
				total += c.score * c.score;
			}
			double r = alea.nextDouble() * total;
			for (Candidat c : retenus()) {
				r -= c.score * c.score;
				if (r <= 0.0) {
					return c;
				}
			}
			// Reached when rounding leaves r slightly above zero after the last weight, which
			// returns the best candidate, or when the list is empty, in which case get(0) throws.
			return candidats.get(0);
		}

		/** Les candidats retenus pour le tirage : ceux dont le score atteint
		 * 60 % du meilleur. */
		public List<Candidat> retenus() {
			if (candidats.isEmpty()) {
				return candidats;
			}
			// The cut is relative: with a best score of 14, anything from 8.4 upward stays, so one
			// strong match can push out every weaker one.
			double seuil = candidats.get(0).score * 0.6;
			List<Candidat> l = new ArrayList<>();
			for (Candidat c : candidats) {
				if (c.score >= seuil) {
					l.add(c);
				}
			}
			return l;
		}

		/** La probabilite d'un candidat, la meme que celle du tirage. */
		public double probabilite(Candidat c) {
			double total = 0.0;
			for (Candidat x : retenus()) {
				total += x.score * x.score;
			}
			// Applies the same cut and squared weights as tirer, so the value equals the real draw
			// chance. A candidate below the cut, or a zero total, gives 0.
			return c.score >= candidats.get(0).score * 0.6 && total > 0 ? (c.score * c.score) / total : 0.0;
		}
	}

	/** Les MOTS qui appellent un oeuf du desir dans la phrase meme. */
	private static final Set<String> MOTS_OEUF = Set.of("oeuf", "egg");
	/**
	 * Next to an egg word anywhere in the phrase, any of these words turns it into a wish-egg
	 * request. The tier words are included, so « oeuf palier » alone already counts.
	 */
	private static final Set<String> MOTS_DESIR = Set.of("desir", "voeu", "wishing",
			"souhait", "strate", "stratum", "strata", "tier", "palier", "niveau");
	private static final Set<String> MOTS_DESIR_AVANT = Set.of("wish", "desire");
	/**
	 * A number right after one of these words is read as a tier, and nombre uses the same set to
	 * keep such numbers out of the quantity. The lone s covers « s 3 » written with a space.
	 */
	private static final Set<String> MOTS_PALIER = Set.of("strate", "stratum", "strata", "tier",
			"palier", "niveau", "level", "s");
	/**
	 * Written tier numbers run from 0 to 2 only; higher tiers must be given in digits.
	 */
	private static final Map<String, Integer> NOMBRES = Map.of(
			"zero", 0, "un", 1, "une", 1, "one", 1, "premiere", 1, "first", 1,
			"deux", 2, "two", 2);

	/**
	 * La cible demandee par la phrase : -1 si ce n'est PAS une demande d'oeuf,
	 * -2 si c'est une demande d'oeuf sans palier precis, ou le niveau du
	 * palier reclame.
	 */
	static int demandeOeuf(String phrase) {
		// Works on the normalised phrase, so « Œufs du désir » arrives as oeufs du desir, and the
		// singular check turns oeufs into oeuf.
		String[] m = normaliser(phrase).split(" ");
		boolean oeuf = false, desir = false;
		// Stays -2 when no tier number is read; a later tier number overwrites an earlier one.
		int n = -2;
		for (int i = 0; i < m.length; i++) {
			String s = singulier(m[i]);
			oeuf |= MOTS_OEUF.contains(m[i]) || MOTS_OEUF.contains(s);
			desir |= MOTS_DESIR.contains(m[i]) || MOTS_DESIR.contains(s)
					// « wish egg », « desire egg » : ces mots courants ne nomment l'oeuf que juste devant lui
					|| MOTS_DESIR_AVANT.contains(m[i]) && i + 1 < m.length && MOTS_OEUF.contains(singulier(m[i + 1]));
			// s followed by one or two digits names a tier directly and also counts as a desire
			// word, so « egg s3 » returns 3.
			if (m[i].matches("s[0-9]{1,2}")) { // « s3 »
				n = Integer.parseInt(m[i].substring(1));
				desir = true;
			} else if (i > 0 && MOTS_PALIER.contains(m[i - 1])) {
				// Trace: in « oeuf du desir strate 2 », oeuf sets the egg flag and desir the
				// desire flag; at 2 the previous word strate is a tier word, so 2 is returned. A
				// bare tier number also sets desir, so « egg level 1 » returns 1 even though level
				// is not a desire word.
				if (m[i].matches("[0-9]{1,2}")) { // « strate 3 »
					n = Integer.parseInt(m[i]);
					desir = true;
				} else if (NOMBRES.containsKey(m[i])) {
					n = NOMBRES.get(m[i]);
					desir = true;
				}
			}
		}
		// An egg word and a desire word are both required; either one alone gives -1.
		return oeuf && desir ? n : -1;
	}

	/** Les oeufs du desir des paliers inferieurs a celui du joueur, ou du
	 * seul palier demande s'il y en a un. */
	static List<Candidat> oeufsInferieurs(List<Fiche> toutes, Palier palier, int demande,
										  FeatureFlagSet drapeaux) {
		// exclu rejects every ObjetOeufDesir, so this path skips it and checks only the feature
		// flags and the forbidden tag. Only eggs strictly below the player's tier qualify: with
		// demande at -2 every lower tier is offered, otherwise only the requested tier. Asking for
		// one's own tier or a higher one therefore yields an empty list.
		List<Candidat> l = new ArrayList<>();
		// Trace for a player at tier 3, with eggs of tiers 0, 1 and 2 and no tier asked: scores
		// are 10, 20 and 30, and retenus keeps 30 and 20 (cut 18), drawn with weights 900 and 400,
		// about 69 % and 31 %. The candidate's power field holds the egg's tier level.
		for (Fiche f : toutes) {
			if (f.objet instanceof ObjetOeufDesir o
					&& o.palier.niveau() < palier.niveau()
					&& (demande < 0 || o.palier.niveau() == demande)
					&& f.objet.isEnabled(drapeaux) && !f.possede(INTERDITS)) {
				// le palier le plus haut a le meilleur score
				l.add(new Candidat(f.objet, f.id, 10.0 * (o.palier.niveau() + 1), o.palier.niveau()));
			}
		}
		// Descending score, with ties ordered by id, so equal scores always come out in the same
		// order.
		l.sort((x, y) -> Double.compare(y.score, x.score) != 0
				? Double.compare(y.score, x.score)
				: x.id.compareTo(y.id));
		return l;
	}

	/** Un nombre lu dans la phrase, et le reste du texte. */
	public record Nombre(int nombre, boolean precise, String reste) {
	}

	/** Nombres ecrits reconnus comme quantites. */
	private static final Map<String, Integer> NOMBRES_QUANTITE = new HashMap<>();

	static {
		// Fixed quantity words: stack and pile both mean 64, and million and the four infinite
		// words all map to 1 000 000.
		NOMBRES_QUANTITE.put("douzaine", 12);
		NOMBRES_QUANTITE.put("dozen", 12);
		NOMBRES_QUANTITE.put("trente", 30);
		NOMBRES_QUANTITE.put("thirty", 30);
		NOMBRES_QUANTITE.put("quarante", 40);
		NOMBRES_QUANTITE.put("cinquante", 50);
		NOMBRES_QUANTITE.put("soixante", 60);
		NOMBRES_QUANTITE.put("cent", 100);
		NOMBRES_QUANTITE.put("hundred", 100);
		NOMBRES_QUANTITE.put("mille", 1000);
		NOMBRES_QUANTITE.put("thousand", 1000);
		NOMBRES_QUANTITE.put("million", 1_000_000);
		NOMBRES_QUANTITE.put("stack", 64);
		NOMBRES_QUANTITE.put("pile", 64);
		NOMBRES_QUANTITE.put("infinite", 1_000_000);
		NOMBRES_QUANTITE.put("infini", 1_000_000);
		NOMBRES_QUANTITE.put("illimite", 1_000_000);
		NOMBRES_QUANTITE.put("unlimited", 1_000_000);
		// Index equals value, so slots 0 and 1 are blank and the loop starts at 2; un and one are
		// therefore never quantity words.
		String[] f20 = {"", "", "deux", "trois", "quatre", "cinq", "six", "sept", "huit", "neuf",
				"dix", "onze", "douze", "treize", "quatorze", "quinze", "seize", "dix sept",
				"dix huit", "dix neuf", "vingt"};
		String[] e20 = {"", "", "two", "three", "four", "five", "six", "seven", "eight", "nine",
				"ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen",
				"eighteen", "nineteen", "twenty"};
		for (int n = 2; n <= 20; n++) {
			// The French entries with a space, dix sept to dix neuf, could never match a single
			// token and are skipped; nombre reads them as dix plus the next word.
			if (!f20[n].contains(" ")) {
				NOMBRES_QUANTITE.put(f20[n], n);
			}
			NOMBRES_QUANTITE.put(e20[n], n);
		}
	}

	/**
	 * Repere un nombre ecrit dans la phrase (« 10 », « dix », « une douzaine »)
	 * et rend le reste du texte. Sans nombre : 1, et le reste est la phrase
	 * telle quelle.
	 */
	public static Nombre nombre(String phrase) {
		// Works on the normalised phrase, so the rest comes back lower case, without accents and
		// with expressions already merged.
		String[] m = normaliser(phrase).split(" ");
		int n = -1;
		StringBuilder reste = new StringBuilder();
		for (int i = 0; i < m.length; i++) {
			String w = m[i];
			// juste apres « strate/niveau/tier », un nombre designe un palier,
			// pas une quantite
			boolean palier = i > 0 && MOTS_PALIER.contains(m[i - 1]);
			int v = -1;
			int saut = 0;
			// At most nine digits keeps parseInt within int range; a longer digit string is not
			// read as a number and stays in the rest.
			if (!palier && w.matches("[0-9]{1,9}")) {
				v = Integer.parseInt(w);
			} else if (!palier && w.equals("dix") && i + 1 < m.length
					&& Set.of("sept", "huit", "neuf").contains(m[i + 1])) {
				// dix followed by sept, huit or neuf reads as one number, and the next word is
				// skipped: « dix sept pommes » gives 17 with the rest pommes. dix alone falls
				// through to the table value 10.
				v = 10 + NOMBRES_QUANTITE.getOrDefault(m[i + 1], 0);
				saut = 1;
			} else if (!palier && NOMBRES_QUANTITE.containsKey(singulier(w))
					|| !palier && NOMBRES_QUANTITE.containsKey(w)) {
				// The raw word is preferred, otherwise its singular, so douzaines reads 12 and
				// piles reads 64.
				v = NOMBRES_QUANTITE.getOrDefault(w, NOMBRES_QUANTITE.get(singulier(w)));
			}
			if (v >= 0) {
				// The first number sets n. Later, cent, hundred, mille or thousand multiply n,
				// other numbers are added only once n is 20 or more, and anything else is consumed
				// but ignored. Traces: « deux cents » gives 200, « trente deux » gives 32, and «
				// deux trois » gives 2 while neither word reaches the rest.
				if (n < 0) {
					n = v;
				} else if (singulier(w).equals("cent") || singulier(w).equals("hundred")
						|| singulier(w).equals("mille") || singulier(w).equals("thousand")) {
					n = Math.max(n, 1) * v; // « deux cents », « cinq mille »
				} else if (n >= 20) {
					n += v; // « trente deux » -> 32
				}
				i += saut;
			} else {
				// Words that are not numbers are rejoined with single spaces, in their normalised
				// form.
				if (reste.length() > 0) {
					reste.append(' ');
				}
				reste.append(w);
			}
		}
		// Without any number, the count is 1 and precise is false; the rest is still the
		// normalised text, not the raw phrase.
		return new Nombre(n < 0 ? 1 : n, n >= 0, reste.toString());
	}

	/** La quantite d'un candidat : un oeuf du desir reste seul, sinon la
	 * quantite du palier, bornee a la taille de pile de l'objet. */
	public static int quantite(Candidat c, Palier palier) {
		// A wish egg always comes out alone, whatever the tier's quantity.
		if (c.objet() instanceof ObjetOeufDesir) {
			return 1;
		}
		// A tier quantity of 32 for an item that stacks to 16 gives 16, and an unstackable item
		// gives 1. The outer max keeps the result at least 1, even for a tier quantity of 0 or
		// less.
		return Math.max(1, Math.min(palier.quantite(), new ItemStack(c.objet()).getMaxStackSize()));
	}

	/** Analyse un desir pour un palier : les candidats tries par score, et
	 * les contraintes qu'il a fallu relacher. */
	public static Resultat analyser(String phrase, Palier palier,
									FeatureFlagSet drapeaux, Object cleServeur) {
		// le nombre demande n'entre pas dans la recherche
		if (palier.a(Palier.Pouvoir.QUANTITE_CHOISIE)) {
			// Removing the number first keeps quantity words such as douzaine or trente from
			// reaching lire as free words. Tier numbers stay in the rest, as nombre leaves them
			// untouched.
			phrase = nombre(phrase).reste();
		}
		Requete q = lire(phrase);
		List<String> relaches = new ArrayList<>();
		// Runs on the possibly shortened phrase, which still holds tier numbers, so « oeuf strate
		// 2 » still asks for tier 2.
		int demande = demandeOeuf(phrase);
		if (demande != -1) {
			// une demande d'oeuf : les oeufs des paliers inferieurs
			List<Candidat> oeufs = oeufsInferieurs(fiches(cleServeur), palier, demande, drapeaux);
			// The marker is added whether or not lower eggs exist, and an egg request never
			// reaches the general search below.
			relaches.add("oeuf du desir");
			return new Resultat(q, oeufs, relaches);
		}
		if (q.vide()) {
			return new Resultat(q, List.of(), relaches);
		}
		List<Fiche> toutes = fiches(cleServeur);
		// A filter starts active only when its part of the query is non-empty.
		boolean filtreCouleur = !q.couleurs.isEmpty();
		boolean filtreMatiere = !q.matieres.isEmpty();
		boolean filtreCategorie = !q.categories.isEmpty();
		// sans candidat, on relache une contrainte a la fois : couleur,
		// matiere, puis categorie
		for (int essai = 0; essai < 4; essai++) {
			List<Candidat> l = new ArrayList<>();
			for (Fiche f : toutes) {
				if (exclu(f, drapeaux)) {
					continue;
				}
				// The power is computed once per item and stored in the candidate.
				int p = puissance(f);
				// permet receives the bare path for vanilla items and the full namespaced id for
				// others.
				if (!palier.permet(p, "minecraft".equals(f.id.getNamespace()) ? f.chemin : f.id.toString())) {
					continue;
				}
				double s = score(f, q, filtreCouleur, filtreMatiere, filtreCategorie);
				// Only items with a positive score become candidates.
				if (s > 0.0) {
					l.add(new Candidat(f.objet, f.id, s, p));
				}
			}
			if (!l.isEmpty()) {
				l.sort((a, b) -> Double.compare(b.score, a.score) != 0
						? Double.compare(b.score, a.score)
						: a.id.compareTo(b.id));
				return new Resultat(q, l, relaches);
			}
			// The order of relaxing is colour, then matter, then category, one per empty round.
			// The strict round plus the three filters fit in the four attempts, and the else
			// branch stops early once nothing is left to relax. Trace: for « diamant rose », if no
			// diamond item passes the pink test, round two drops the colour filter and returns
			// diamond items with relaches [couleur].
			if (filtreCouleur) {
				filtreCouleur = false;
				relaches.add("couleur");
			} else if (filtreMatiere) {
				filtreMatiere = false;
				relaches.add("matiere");
			} else if (filtreCategorie) {
				filtreCategorie = false;
				relaches.add("categorie");
			} else {
				break;
			}
		}
		return new Resultat(q, List.of(), relaches);
	}

	/**
	 * Le score flou d'un item contre une requete : les contraintes actives
	 * (categorie, matiere, couleur) filtrent, les mots libres ajoutent au
	 * score et n'eliminent que s'il n'y a aucune autre correspondance ; la
	 * qualite n'est qu'un bonus.
	 */
	static double score(Fiche f, Requete q, boolean filtreCouleur, boolean filtreMatiere,
						boolean filtreCategorie) {
		// Starts at 1, so an item that passes every active filter always scores above zero.
		double s = 1.0;
		boolean contrainte = false;
		if (!q.categories.isEmpty()) {
			// Trace for « epee en diamant » (EPEE plus DIAMANT): diamond_sword gets 1 + 6 for the
			// sword tag + 7 for the diamond fragment = 14, while iron_sword passes EPEE but fails
			// the matter filter and scores 0.
			int n = 0;
			for (Categorie c : q.categories) {
				if (c.test.test(f)) {
					n++;
				}
			}
			if (n == 0 && filtreCategorie) {
				return 0;
			}
			// Adds 6 per passing category; when two requested categories both fit, the item gets
			// 12.
			s += 6.0 * n;
			contrainte |= n > 0;
		}
		if (!q.matieres.isEmpty()) {
			int n = 0;
			for (Matiere m : q.matieres) {
				// Plain substring test on the path, with no word boundary.
				if (f.chemin.contains(m.id)) {
					n++;
				}
			}
			if (n == 0 && filtreMatiere) {
				return 0;
			}
			s += 7.0 * n;
			contrainte |= n > 0;
		}
		if (!q.couleurs.isEmpty()) {
			// une couleur ecrite dans l'id et non demandee exclut l'objet
			java.util.EnumSet<Couleur> ecrites = Couleur.explicites(f.chemin);
			if (!ecrites.isEmpty() && java.util.Collections.disjoint(ecrites, q.couleurs)) {
				return 0;
			}
			// Only the best requested colour counts, not the sum. An id hint or a name word gives
			// 6, a block whose map colour is nearest to that colour gives 3.5, and anything else
			// gives 0.
			double meilleur = 0.0;
			for (Couleur c : q.couleurs) {
				double v = 0;
				for (String m : c.ids) {
					if (f.chemin.contains(m) || f.mots.contains(m)) {
						v = 6;
						break;
					}
				}
				// Typed colour words are matched only against index words, never as path
				// fragments.
				for (String m : c.requete) {
					if (v == 0 && f.mots.contains(m)) {
						v = 6;
					}
				}
				// a defaut, la couleur de carte du bloc
				if (v == 0 && f.objet instanceof BlockItem bi) {
					MapColor mc = bi.getBlock().defaultMapColor();
					// MapColor.NONE marks blocks with no map colour and is skipped.
					if (mc != MapColor.NONE && Couleur.proche(mc.col) == c) {
						v = 3.5;
					}
				}
				meilleur = Math.max(meilleur, v);
			}
			if (meilleur == 0 && filtreCouleur) {
				return 0;
			}
			s += meilleur;
			contrainte |= meilleur > 0;
		}
		// les mots libres : mot exact de l'index, ou fragment de l'id
		int trouves = 0;
		for (String m : q.libres) {
			// A free word adds 5 when it is an index word or the whole path, or 2 when it is a
			// path fragment of at least four letters; shorter words need an exact hit. Example:
			// carrot against golden_carrot adds 5, because carrot is one of the path's index
			// words.
			if (f.mots.contains(m) || f.chemin.equals(m)) {
				s += 5.0;
				trouves++;
			} else if (m.length() >= 4 && f.chemin.contains(m)) {
				s += 2.0;
				trouves++;
			}
		}
		// Free words eliminate an item only when nothing else matched it; an item that met a
		// colour, matter or category stays even when none of them fit.
		if (!q.libres.isEmpty() && trouves == 0 && !contrainte) {
			return 0;
		}
		// la qualite : bonus selon la rarete vanilla
		double bonus = 0.0;
		// Vanilla rarity again, 0 to 3, without the overrides of puissance.
		int p = switch (f.pile.getRarity()) {
			case COMMON -> 0;
			case UNCOMMON -> 1;
			case RARE -> 2;
			case EPIC -> 3;
		};
		if (q.qualites.contains(Qualite.RARE)) {
			// Example: an item of rare rarity, drawn with foil, whose path contains gold gets
			// 2.5*2 + 2 + 2.5 = 9.5.
			bonus += 2.5 * p + (f.pile.hasFoil() ? 2.0 : 0.0)
					+ (f.contient("diamond", "emerald", "gold", "amethyst", "lapis", "echo", "prismarine") ? 2.5 : 0.0);
		}
		if (q.qualites.contains(Qualite.BRILLANT)) {
			// Glowing blocks, foil and a set of bright path fragments each add to the bonus
			// independently, up to 8 in all.
			boolean lumiere = f.objet instanceof BlockItem bi && bi.getBlock().defaultBlockState().getLightEmission() > 0;
			bonus += (lumiere ? 3.0 : 0.0) + (f.pile.hasFoil() ? 2.0 : 0.0)
					+ (f.contient("glow", "gold", "diamond", "emerald", "amethyst", "quartz",
					"prismarine", "crystal", "sea_lantern", "shroomlight", "copper") ? 3.0 : 0.0);
		}
		if (q.qualites.contains(Qualite.COMMUN) && p == 0) {
			bonus += 1.5;
		}
		// sans contrainte ni mot trouve, seul un bonus de qualite retient l'objet
		if (!contrainte && trouves == 0) {
			// Reached by quality-only queries such as « quelque chose de rare »: every item starts
			// at 1, and only items with a positive bonus survive. An uncommon item with no foil
			// and no listed fragment gets 1 + 2.5 = 3.5, while a plain common item is dropped.
			return bonus > 0 ? s + bonus : 0.0;
		}
		return s + bonus;
	}

	// =========================================================================
	// LE LEXIQUE
	// =========================================================================

	/** Mots francais ramenes au mot anglais des ids d'objets. */
	private static final Map<String, String> LEXIQUE = new HashMap<>();

	static {
		// Each pair is « french english » separated by one space, and a repeated key keeps the
		// last value. This static block runs during class initialisation, so the map is full
		// before any outside call to lire. feu_artifice is reachable only because normaliser
		// produces that token.
		String[] paires = {"pomme apple", "pain bread", "carotte carrot", "patate potato", "poulet chicken",
				"boeuf beef", "porc porkchop", "cochon porkchop", "mouton mutton", "lapin rabbit", "gateau cake",
				"biscuit cookie", "cookie cookie", "tarte pie", "citrouille pumpkin", "potiron pumpkin",
				"pasteque melon", "melon melon", "betterave beetroot", "sucre sugar", "lait milk", "seau bucket",
				"eau water", "lave lava", "plume feather", "ficelle string", "fil string", "fleche arrow",
				"bouclier shield", "coffre chest", "porte door", "trappe trapdoor", "echelle ladder", "lit bed",
				"livre book", "papier paper", "carte map", "boussole compass", "horloge clock", "montre clock",
				"selle saddle", "laisse lead", "bougie candle", "cloche bell", "tapis carpet", "banniere banner",
				"ble wheat", "sapin spruce", "epicea spruce", "chene oak", "bouleau birch", "acacia acacia",
				"cerisier cherry", "cerise cherry", "bambou bamboo", "cactus cactus", "nenuphar lily", "corail coral",
				"eponge sponge", "perle pearl", "oeil eye", "poudre powder", "poussiere dust", "etoile star",
				"coeur heart", "crane skull", "tete head", "gelee slime", "araignee spider", "abeille bee",
				"ruche beehive", "cire wax", "baton stick", "batonnet stick", "brique brick", "escalier stairs",
				"dalle slab", "muret wall", "barriere fence", "portillon gate", "bouton button", "levier lever",
				"tonneau barrel", "four furnace", "fourneau furnace", "enclume anvil", "table table", "panneau sign",
				"pot pot", "fiole bottle", "bouteille bottle", "chaudron cauldron", "rail rail", "wagon minecart",
				"bateau boat", "barque boat", "verrue wart", "ender ender", "nether nether", "end end",
				"champignon mushroom", "algue kelp", "liane vine", "fougere fern", "tournesol sunflower",
				"pissenlit dandelion", "tulipe tulip", "coquelicot poppy", "orchidee orchid", "lilas lilac",
				"pivoine peony", "citrouille pumpkin", "graine seeds", "glowstone glowstone", "lanterne lantern",
				"torche torch", "tnt tnt", "dynamite tnt", "flamme blaze", "feu fire", "fantome phantom",
				"membrane membrane", "encre ink", "calamar squid", "tortue turtle", "ecaille scute", "corne horn",
				"chevre goat", "miel honey", "rayon honeycomb", "champi mushroom", "soupe stew", "ragout stew",
				"chorus chorus", "baie berries", "baies berries", "neige snow", "boule ball", "glace ice", "terre dirt",
				"herbe grass", "gravier gravel", "silex flint", "argile clay", "sable sand", "gres sandstone",
				"obsidienne obsidian", "verre glass", "laine wool", "cuir leather", "os bone", "squelette skeleton",
				"zombie zombie", "chair flesh", "pourrie rotten", "vache beef", "poisson fish", "morue cod",
				"saumon salmon", "lanterne lantern", "toile cobweb", "lingot ingot", "minerai ore", "pepite nugget",
				"bloc block", "epee sword", "pioche pickaxe", "hache axe", "pelle shovel", "houe hoe", "casque helmet",
				"plastron chestplate", "jambiere leggings", "botte boots", "arc bow", "arbalete crossbow",
				"cisaille shears", "briquet flint_and_steel", "canne rod", "pinceau brush", "longue spyglass",
				"fusee rocket", "feu_artifice firework", "musique music", "disque disc", "potion potion",
				"moussier moussier", "mauve mauve", "falaise falaise"};
		// The first token becomes the key and the second the English word substituted by lire.
		for (String paire : paires) {
			String[] e = paire.split(" ");
			LEXIQUE.put(e[0], e[1]);
		}
	}

	// =========================================================================
	// LE CATALOGUE — registre, drapeaux et tag des interdits
	// =========================================================================

	/** Un objet du registre, avec les attributs utiles a l'analyse. */
	record Fiche(Item objet, ResourceLocation id, ItemStack pile, Set<String> mots, String chemin) {
		/**
		 * Tag membership is read from the default stack built in fiches.
		 */
		boolean possede(TagKey<Item> tag) {
			return pile.is(tag);
		}

		/**
		 * True as soon as any one fragment occurs in the path.
		 */
		boolean contient(String... morceaux) {
			for (String m : morceaux) {
				if (chemin.contains(m)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Returns the block when the item places a BushBlock, otherwise null, which PLANTE tests
		 * for.
		 */
		BushBlock buisson() {
			return objet instanceof BlockItem bi && bi.getBlock() instanceof BushBlock b ? b : null;
		}
	}

	/** Tag d'objets de l'espace de noms commun « c ». */
	private static TagKey<Item> tagCommun(String chemin) {
		// Builds an item tag in the shared c namespace used by the category tests and exclusions.
		return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", chemin));
	}

	private static TagKey<Item> tagMinecraft(String chemin) {
		return TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(chemin));
	}

	/** Le tag des objets qui ne doivent jamais sortir. */
	public static final TagKey<Item> INTERDITS = TagKey.create(Registries.ITEM,
			ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/oeuf_desir_interdit"));

	/** Les chemins d'objets qui ne sortent jamais. */
	public static final Set<String> LISTE_NOIRE = Set.of(
			"air", "command_block", "chain_command_block", "repeating_command_block",
			"command_block_minecart", "barrier", "light", "structure_block", "structure_void",
			"jigsaw", "debug_stick", "knowledge_book", "bedrock", "spawner",
			"trial_spawner", "vault", "end_portal_frame", "reinforced_deepslate",
			"budding_amethyst", "petrified_oak_slab", "farmland", "dirt_path",
			"frogspawn", "written_book", "filled_map", "player_head", "end_gateway",
			"end_portal", "nether_portal",
			"hole_marqueur",
			"bundle");

	/**
	 * Shared catalogue and the key it was built for; volatile makes a list rebuilt by one thread
	 * visible to the others.
	 */
	private static volatile List<Fiche> fiches;
	private static volatile Object cleFiches;

	/** Le catalogue des objets, construit a la demande et reconstruit quand
	 * la cle change. */
	static List<Fiche> fiches(Object cle) {
		// The key is compared by identity, so only the very same object reuses the cache; any
		// other object, even an equal one, triggers a full rebuild.
		List<Fiche> f = fiches;
		if (f != null && cleFiches == cle) {
			return f;
		}
		List<Fiche> liste = new ArrayList<>();
		for (Item objet : BuiltInRegistries.ITEM) {
			ResourceLocation id = BuiltInRegistries.ITEM.getKey(objet);
			ItemStack pile = new ItemStack(objet);
			// les mots indexes : ceux de l'id et ceux du nom affiche
			Set<String> mots = new LinkedHashSet<>();
			// Index words come from the path split on underscores and slashes, each added with its
			// singular; the set drops repeats such as a word that is its own singular.
			for (String m : id.getPath().split("[_/]")) {
				if (!m.isEmpty()) {
					mots.add(m);
					mots.add(singulier(m));
				}
			}
			// Display-name words are normalised like the player's phrase, so free words can match
			// them; one-letter words are skipped.
			for (String m : normaliser(objet.getDescription().getString()).split(" ")) {
				if (m.length() >= 2) {
					mots.add(m);
					mots.add(singulier(m));
				}
			}
			liste.add(new Fiche(objet, id, pile, mots, id.getPath()));
		}
		// The new list replaces the cache and the key is recorded.
		fiches = liste;
		cleFiches = cle;
		return liste;
	}

	/** Purge le catalogue. */
	public static void oublier() {
		// Clears both fields, so the next fiches call rebuilds from the registry whatever key it
		// receives.
		fiches = null;
		cleFiches = null;
	}
}
