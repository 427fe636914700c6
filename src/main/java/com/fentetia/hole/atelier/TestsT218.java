/*
 * Reads every registered item of the "fentetia_hole" namespace and turns armour into Piece records
 * and tiered tools into Outil records, each with its material and stratum. Both lists are sorted
 * by stratum and then id and logged line by line. Three checks then run on them: metal armour
 * progression, metal tool progression plus pickaxe harvest coverage, and creature gear dominance.
 * Each check gathers failure strings and reports them once through CommandesAtelier.verif.
 * Material names are resolved through STRATE, while ARMES supplies the material for weapon ids
 * that do not end with it.
 */
package com.fentetia.hole.atelier;

import com.fentetia.hole.HoleMod;
import com.fentetia.hole.escalade.CasqueGrimpeur;
import com.fentetia.hole.escalade.Chaussons;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.level.block.Block;

/**
 * Garde-fou des stats des equipements (t218). On relit les items enregistres et on verifie :
 * - un equipement de creature ne se fait jamais battre par une strate inferieure ;
 * - dans une meme famille (armure complete, outils et epees du metal), chaque palier
 *   depasse le precedent.
 */
final class TestsT218 {

	private TestsT218() {}

	/** Strate de chaque materiau. */
	static final Map<String, Integer> STRATE = new LinkedHashMap<>();

	static {
		// Each group of material names shares one stratum, from 1 up to 14 for "cloche_miroir";
		// the value is the ordering used by every comparison below.
		for (String n : List.of("plumobulle", "grimpinette", "guettemare", "pouillot", "rodeur")) STRATE.put(n, 1);
		for (String n : List.of("piquemite", "happevoile", "bourrebouche", "mimoroche")) STRATE.put(n, 2);
		for (String n : List.of("solcite", "arpenteur", "carapince", "cornelanterne", "cranepine",
				"feutrees", "floracaille", "rubanelle", "sucorail", "estoc")) STRATE.put(n, 3);
		for (String n : List.of("mycorite", "coconnelle", "membrane", "membrane_griffaile",
				"mille_gueule", "voile", "voile_sporelle", "mandibule", "fouet")) STRATE.put(n, 4);
		for (String n : List.of("rhizorite", "rhizorite_racine", "grimpe", "jaillisseur",
				"luciole", "racinon", "sangsue")) STRATE.put(n, 5);
		for (String n : List.of("prismite", "carco", "critter", "kobold")) STRATE.put(n, 6);
		for (String n : List.of("pyrocite", "belette", "cerf_feu", "renard_feu", "salamandre",
				"scorpion", "kasha")) STRATE.put(n, 7);
		for (String n : List.of("cryolite", "bisourcorne", "lapin_aile", "lezard_cristal",
				"loup_givre", "renarde_glacee", "serpent_neige", "squamegivre", "tigre_givre")) STRATE.put(n, 8);
		for (String n : List.of("nimbite", "coursaile", "hibouchat", "lapinuage", "leviathan",
				"phenix_nuees", "raie_etoilee")) STRATE.put(n, 9);
		for (String n : List.of("medullite", "charognard", "vertebre", "raptor", "faux")) STRATE.put(n, 10);
		for (String n : List.of("succinite", "ambre_fige")) STRATE.put(n, 11);
		for (String n : List.of("leopacide", "lotaceratops", "virescite")) STRATE.put(n, 12);
		for (String n : List.of("cerf_blanc", "eclairvol", "bourrasquin", "paratonnelle", "keraunite")) STRATE.put(n, 13);
		STRATE.put("cloche_miroir", 14);
	}

	/** La strate des outils d'arme ne se lit pas dans le nom de l'objet. */
	static final Map<String, String> ARMES = Map.ofEntries(
			Map.entry("hole_faux_mandibule", "faux"),
			Map.entry("hole_fouet_vrilles", "fouet"),
			Map.entry("hole_epee_racine", "rhizorite_racine"),
			Map.entry("hole_dague_serre", "raptor"),
			Map.entry("hole_dague_dard", "ambre_fige"),
			Map.entry("hole_epee_mandibule", "mandibule"),
			Map.entry("hole_dague_grimpe", "grimpe"),
			Map.entry("hole_dague_kasha", "kasha"),
			Map.entry("hole_dague_croc_acide", "leopacide"));

	/**
	 * def, rob and recul hold defense, toughness and knockback resistance; dura is the stack's max
	 * damage and ench the enchantment value.
	 */
	record Piece(String id, String materiau, int strate, ArmorItem.Type type,
			int def, float rob, float recul, int dura, int ench) {}

	/**
	 * degats and vitesse are the main-hand attack damage and speed including the base values added
	 * in lancer; minage is the tier's mining speed.
	 */
	record Outil(String id, String famille, String materiau, int strate,
			double degats, double vitesse, int dura, int ench, float minage) {}

	/**
	 * The server argument is not used; it forwards to the no-argument scan.
	 */
	static void lancer(MinecraftServer server) {
		lancer();
	}

	static void lancer() {
		List<Piece> armures = new ArrayList<>();
		List<Outil> outils = new ArrayList<>();
		for (Item it : BuiltInRegistries.ITEM) {
			ResourceLocation k = BuiltInRegistries.ITEM.getKey(it);
			if (!k.getNamespace().equals("fentetia_hole")) continue;
			ItemStack st = new ItemStack(it);
			// Les chaussons et le casque de grimpeur sont ecartes.
			if (it instanceof Chaussons || it instanceof CasqueGrimpeur) continue;
			if (it instanceof ArmorItem a) {
				// The material path loses its "hole_" prefix, so "hole_pyrocite" becomes
				// "pyrocite" (stratum 7); an unregistered material gives "?", which fails the
				// lookup.
				String m = a.getMaterial().unwrapKey().map(x -> x.location().getPath()).orElse("?").replace("hole_", "");
				Integer s = STRATE.get(m);
				// An unknown stratum is reported and the item is skipped, so the scan still covers
				// the remaining items.
				CommandesAtelier.verif(s != null, "t218 : strate connue pour l'armure " + k.getPath() + " (" + m + ")");
				if (s == null) continue;
				armures.add(new Piece(k.getPath(), m, s, a.getType(), a.getDefense(), a.getToughness(),
						a.getMaterial().value().knockbackResistance(), st.getMaxDamage(),
						a.getEnchantmentValue()));
			} else if (it instanceof TieredItem t) {
				// The family is the first segment after the prefix: "hole_epee_racine" gives
				// "epee".
				String famille = k.getPath().replaceFirst("^hole_", "").replaceFirst("_.*", "");
				String m = materiau(k.getPath());
				Integer s = m == null ? null : STRATE.get(m);
				CommandesAtelier.verif(s != null, "t218 : strate connue pour l'outil " + k.getPath());
				if (s == null) continue;
				// The sums live in an array because the lambda cannot reassign a local variable.
				final double[] dv = {0, 0};
				st.getAttributeModifiers().forEach(EquipmentSlotGroup.MAINHAND, (attr, mod) -> {
					if (attr.is(Attributes.ATTACK_DAMAGE)) dv[0] += mod.amount();
					else if (attr.is(Attributes.ATTACK_SPEED)) dv[1] += mod.amount();
				});
				// Adds base values of 1 damage and 4 speed: a damage modifier of 5 and a speed
				// modifier of -2.4 give degats 6 and vitesse 1.6.
				outils.add(new Outil(k.getPath(), famille, m, s, 1 + dv[0], 4 + dv[1],
						st.getMaxDamage(), t.getTier().getEnchantmentValue(), t.getTier().getSpeed()));
			}
		}

		// Sorting by stratum, then id, keeps the log order stable between runs, and trouver
		// returns the first match in this order.
		armures.sort((a, b) -> a.strate != b.strate ? a.strate - b.strate : a.id.compareTo(b.id));
		outils.sort((a, b) -> a.strate != b.strate ? a.strate - b.strate : a.id.compareTo(b.id));
		for (Piece p : armures) {
			HoleMod.LOGGER.info(String.format(Locale.ROOT,
					"[atelier] t218 armure S%d %s %s def %d rob %.1f recul %.2f dura %d ench %d",
					p.strate, p.materiau, p.type.getName(), p.def, p.rob, p.recul, p.dura, p.ench));
		}
		for (Outil o : outils) {
			HoleMod.LOGGER.info(String.format(Locale.ROOT,
					"[atelier] t218 outil S%d %s %s degats %.1f vitesse %.2f dura %d ench %d minage %.1f",
					o.strate, o.materiau, o.id, o.degats, o.vitesse, o.dura, o.ench, o.minage));
		}

		metauxArmures(armures);
		metauxOutils(outils);
		creatures(armures, outils);
	}

	private static String materiau(String id) {
		// ARMES is checked first because these weapon ids do not end with a material name.
		if (ARMES.containsKey(id)) return ARMES.get(id);
		// Le nom de materiau le plus long l'emporte quand plusieurs conviennent.
		String best = null;
		for (String m : STRATE.keySet()) {
			// Only a whole suffix after an underscore matches; if no name matches, null is
			// returned and the caller reports the tool.
			if (id.endsWith("_" + m) && (best == null || m.length() > best.length())) best = m;
		}
		return best;
	}

	/** Les 11 metaux du haut, du moins bon au meilleur. */
	static final List<String> METAUX = List.of(
			"solcite", "mycorite", "rhizorite", "prismite", "pyrocite",
			"cryolite", "nimbite", "medullite", "succinite", "virescite", "keraunite");

	/** Equipement complet et progression constante en defense, robustesse, recul, durabilite et enchantement. */
	private static void metauxArmures(List<Piece> armures) {
		List<String> fautes = new ArrayList<>();
		int pieces = 0;
		// Compares each metal with the one just before it, which makes ten pairs over four slots.
		for (int i = 1; i < METAUX.size(); i++) {
			String a = METAUX.get(i - 1), b = METAUX.get(i);
			// En plus de chaque piece, le total de defense des 4 pieces doit progresser.
			int totA = 0, totB = 0;
			for (ArmorItem.Type t : List.of(ArmorItem.Type.HELMET, ArmorItem.Type.CHESTPLATE,
					ArmorItem.Type.LEGGINGS, ArmorItem.Type.BOOTS)) {
				Piece pa = trouver(armures, a, t), pb = trouver(armures, b, t);
				// A missing slot is recorded as a fault and left out of both totals, so the totals
				// only add slots present for both metals.
				if (pa == null || pb == null) {
					fautes.add(b + " " + t.getName() + " manquante");
					continue;
				}
				// Counts compared pairs, so a metal in the middle of the list is counted in two
				// pairs.
				pieces++;
				totA += pa.def;
				totB += pb.def;
				// Le metal suivant depasse le precedent sur chaque critere (defense egale permise).
				boolean gagne = pb.def >= pa.def && pb.rob > pa.rob && pb.recul > pa.recul
						&& pb.dura > pa.dura && pb.ench > pa.ench;
				if (!gagne) fautes.add(b + " " + t.getName() + " < " + a);
			}
			// The total must rise strictly: equal defense on all four slots passes each slot test
			// but fails here.
			if (totB <= totA) fautes.add(b + " total " + totB + " <= " + a + " " + totA);
		}
		CommandesAtelier.verif(fautes.isEmpty(),
				"t218 : armures de metal S3 -> S13 en progression constante (" + pieces + " pieces) " + fautes);
	}

	private static Piece trouver(List<Piece> l, String m, ArmorItem.Type t) {
		for (Piece p : l) if (p.materiau.equals(m) && p.type == t) return p;
		return null;
	}

	/** Outils et epees : chaque metal pousse toutes les stats par rapport au precedent. */
	private static void metauxOutils(List<Outil> outils) {
		List<String> fautes = new ArrayList<>();
		int n = 0;
		for (String f : List.of("pioche", "hache", "pelle", "houe", "epee")) {
			// prec moves only when a tool is found, so after a missing metal the next one is
			// compared with the last one present.
			Outil prec = null;
			for (String m : METAUX) {
				Outil o = null;
				for (Outil x : outils) if (x.id.equals("hole_" + f + "_" + m)) o = x;
				if (o == null) { fautes.add(f + "_" + m + " manquant"); continue; }
				n++;
				// Vitesse egale permise, les autres criteres doivent progresser.
				if (prec != null && (o.dura <= prec.dura || o.minage <= prec.minage
						|| o.ench <= prec.ench || o.degats <= prec.degats || o.vitesse < prec.vitesse))
					fautes.add(o.id + " < " + prec.id);
				prec = o;
			}
		}
		// Chaque pioche de metal doit recolter tout ce que la precedente recoltait.
		for (int i = 1; i < METAUX.size(); i++) {
			// The incorrect tag lists blocks the tier cannot harvest for drops; a block in the
			// current metal's tag but not the previous one's is a block it lost.
			var haut = incorrect(outils, METAUX.get(i - 1));
			var bas = incorrect(outils, METAUX.get(i));
			// If either pickaxe is not a TieredItem the pair is skipped, since metauxOutils's
			// first pass already reports a missing pickaxe.
			if (haut == null || bas == null) continue;
			int nb = 0;
			for (var b : BuiltInRegistries.BLOCK) {
				if (b.defaultBlockState().is(bas) && !b.defaultBlockState().is(haut)) nb++;
			}
			if (nb > 0) fautes.add(METAUX.get(i) + " rate " + nb + " blocs que " + METAUX.get(i - 1) + " recolte");
		}
		CommandesAtelier.verif(fautes.isEmpty(),
				"t218 : outils et epees de metal S3 -> S13 en progression constante (" + n + ") " + fautes);
	}

	private static TagKey<Block> incorrect(
			List<Outil> outils, String m) {
		Item it = BuiltInRegistries.ITEM.get(HoleMod.id("hole_pioche_" + m));
		// The pickaxe is looked up in the registry by id; anything other than a TieredItem yields
		// null.
		return it instanceof TieredItem t ? t.getTier().getIncorrectBlocksForDrops() : null;
	}

	/**
	 * Equipements des creatures : une armure n'est jamais dominee par celle de la strate precedente,
	 * une epee ou dague jamais par celle d'une strate inferieure.
	 */
	private static void creatures(List<Piece> armures, List<Outil> outils) {
		List<String> fautes = new ArrayList<>();
		int n = 0;
		for (Piece b : armures) {
			// Only creature armour is checked, each piece against creature pieces of the same slot
			// from exactly the stratum below.
			if (METAUX.contains(b.materiau)) continue;
			n++;
			for (Piece a : armures) {
				if (METAUX.contains(a.materiau) || a.type != b.type) continue;
				if (a.strate != b.strate - 1) continue;
				// A piece is dominated only if it is no better on all five stats and worse on at
				// least one; identical stats are not a fault. For example, 3 def against 3 with
				// higher durability on the lower piece counts as beaten.
				boolean pire = a.def >= b.def && a.rob >= b.rob && a.recul >= b.recul
						&& a.dura >= b.dura && a.ench >= b.ench
						&& (a.def > b.def || a.rob > b.rob || a.recul > b.recul || a.dura > b.dura || a.ench > b.ench);
				if (pire) fautes.add(b.id + " battue par " + a.id);
			}
		}
		for (Outil b : outils) {
			// Only ids containing "epee" or "dague" are compared, against every lower stratum
			// rather than only the one below, on damage, speed and durability.
			if (METAUX.contains(b.materiau) || !(b.id.contains("epee") || b.id.contains("dague"))) continue;
			n++;
			for (Outil a : outils) {
				if (METAUX.contains(a.materiau) || a.strate >= b.strate) continue;
				if (!(a.id.contains("epee") || a.id.contains("dague"))) continue;
				if (a.degats >= b.degats && a.vitesse >= b.vitesse && a.dura >= b.dura
						&& (a.degats > b.degats || a.vitesse > b.vitesse || a.dura > b.dura))
					fautes.add(b.id + " battue par " + a.id);
			}
		}
		CommandesAtelier.verif(fautes.isEmpty(),
				"t218 : equipements de creatures jamais battus par la strate du dessus (" + n + ") " + fautes);
	}
}
