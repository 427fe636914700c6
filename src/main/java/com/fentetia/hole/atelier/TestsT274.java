/*
 * Runtime checks for the brumivore, run from lancer in five stages that each report through
 * CommandesAtelier.verif. The first three stages build small block worlds with TestsT267.Monde.
 * They then place a PattesBrumivore leg rig with poser, or step it with maj, and measure every
 * tarsus with verifier against the exact block top, the two segment lengths and the hip height.
 * contenu reads bundled JSON and PNG resources and queries the server's recipes, advancements and
 * registries. monde runs live in the stratum 13 level with lightning suspended, records the
 * entities, changed blocks and forced chunks it touches, and undoes them in its finally block.
 */
package com.fentetia.hole.atelier;

import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.faune.s13.Brumivore;
import com.fentetia.hole.faune.s13.BrumivoresS13;
import com.fentetia.hole.faune.s13.FauneS13;
import com.fentetia.hole.faune.s13.FioleBrume;
import com.fentetia.hole.faune.s13.OcelleBrume;
import com.fentetia.hole.faune.s13.PattesBrumivore;
import com.fentetia.hole.faune.s13.PattesFaucheux;
import com.fentetia.hole.faune.s13.SachetEcailles;
import com.fentetia.hole.implant.Implants;
import com.fentetia.hole.pont.BlocTablier;
import com.fentetia.hole.pont.Ponts;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate13.FoudreS13;
import com.fentetia.hole.strate13.Orage;
import com.fentetia.hole.strate13.Strate13;
import com.fentetia.hole.strate13.TerrainStrate13;
import com.fentetia.hole.succes.Succes;

import java.util.Locale;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/// Tests de runtime t274 : pattes, glissade et vol du brumivore, son
/// contenu (modeles, cles, textures, recettes, progres) et son
/// comportement dans la strate 13.
final class TestsT274 {

	/**
	 * Static holder only; no instances.
	 */
	private TestsT274() {
	}

	/**
	 * Stages run in a fixed order and share nothing but the server; the first RuntimeException
	 * skips the remaining stages, is logged with its stack trace and is recorded as one failed
	 * check.
	 */
	static void lancer(MinecraftServer s) {
		try {
			pattes();
			glissade();
			vol();
			contenu(s);
			monde(s);
		} catch (RuntimeException e) {
			HoleMod.LOGGER.error("t274", e);
			CommandesAtelier.verif(false, "t274 : exception " + e);
		}
	}

	/// Bilan d'une pose des six tarses.
	record Bilan(int dessus, int faux, int segments, int pli, int libres, String note) {
	}

	/// Compte les tarses poses sur le dessus exact d'un bloc, les segments
	/// de longueur exacte et les pattes jamais ecrasees sous la hanche.
	static Bilan verifier(net.minecraft.world.level.BlockGetter n, PattesBrumivore pa, Vec3 pos, float lacet) {
		// Counters map onto Bilan: dessus for feet on an exact top face, faux for any other face
		// or a height mismatch, seg for legs with exact segments, pli for legs whose hip stays
		// high enough, libres for feet with no face.
		int dessus = 0, faux = 0, seg = 0, pli = 0, libres = 0;
		StringBuilder note = new StringBuilder();
		// The segment and hip-height checks run before the free-foot test, so segments and pli can
		// reach 6 even while some feet are free.
		for (int i = 0; i < 6; i++) {
			Vec3 p = pa.pied[i];
			Vec3 h = pa.hanche(i, pos, lacet);
			Vec3 k = PattesBrumivore.genou(i, h, p, lacet);
			// Hip to knee must be 0.14 and knee to foot 0.16 within 1e-6, and the straight
			// hip-to-foot span at most 0.29 plus slack, so a leg is never stretched to its full
			// 0.30.
			if (Math.abs(k.distanceTo(h) - 0.14) < 1e-6
					&& Math.abs(p.distanceTo(k) - 0.16) < 1e-6
					&& p.distanceTo(h) <= 0.290001) {
				seg++;
			}
			// The hip must sit at least about 0.04 above the foot; a foot at 65.0 under a hip at
			// 65.03 fails.
			if (h.y - p.y >= 0.03999900000000001) {
				pli++;
			}
			// A foot with no face is free: it is listed in the note and left out of both dessus
			// and faux.
			if (pa.face[i] == null) {
				libres++;
				note.append(String.format(Locale.ROOT, " t%d libre", i));
				continue;
			}
			// Surface height at the foot's column, taken with a start 0.001 above the foot so that
			// a foot sitting exactly on a top is measured against that top.
			double v = TestsT267.haut(n, p.x, p.z, p.y + 0.001);
			// A good foot needs all four conditions: an UP face, a y equal to that surface height
			// within 1e-6, a holding block per PattesFaucheux.tient, and no solid block 0.001
			// above it.
			if (pa.face[i] == Direction.UP
					&& Math.abs(v - p.y) < 1e-6
					&& PattesFaucheux.tient(n, p, Direction.UP)
					&& !PattesFaucheux.dedans(n, p.add(0, 0.001, 0))) {
				dessus++;
			} else {
				faux++;
				// Records face, foot y and measured height to three decimals, so a foot on the
				// wrong level shows both numbers side by side.
				note.append(String.format(Locale.ROOT, " t%d:%s %.3f/%.3f", i, pa.face[i], p.y, v));
			}
		}
		return new Bilan(dessus, faux, seg, pli, libres, note.toString());
	}

	/// Pose les pattes et exige au moins min tarses sur le dessus exact
	/// d'un bloc, aucun mal pose, des segments exacts et aucune patte ecrasee.
	static PattesBrumivore essai(net.minecraft.world.level.BlockGetter n, String nom, Vec3 pos, float lacet, int min) {
		// A fresh rig, so the check sees a single poser call with no earlier stepping.
		PattesBrumivore pa = new PattesBrumivore();
		pa.poser(n, pos, lacet);
		Bilan b = verifier(n, pa, pos, lacet);
		// Free feet are tolerated up to 6 - min, but a wrongly placed foot, a wrong segment or a
		// crushed leg fails outright.
		CommandesAtelier.verif(b.dessus >= min
				&& b.faux == 0
				&& b.segments == 6
				&& b.pli == 6,
			String.format(Locale.ROOT, "t274 pattes %s : %d/6 tarses sur le dessus exact d'un bloc (%d mal poses, %d sans appui a portee, au moins %d), segments exacts %d/6, patte jamais ecrasee %d/6, corps %+.2f bloc, tangage %+.1f deg%s",
				nom, b.dessus, b.faux, b.libres, min, b.segments, b.pli, pa.hauteur,
				Math.toDegrees(pa.tangage), b.note));
		// Returned so a caller can inspect the foot positions further.
		return pa;
	}

	static void pattes() {
		// 1. Le plat : six appuis, pattes etalees, corps droit.
		TestsT267.Monde plat = new TestsT267.Monde();
		// A 13 by 13 flat floor of columns from 60 to 64.
		for (int x = -6; x <= 6; x++) {
			for (int z = -6; z <= 6; z++) {
				plat.colonne(x, z, 60, 64);
			}
		}
		// Centred in a block with zero yaw, all six feet must find a top.
		PattesBrumivore pa = essai(plat, "plat", new Vec3(0.5, 65, 0.5), 0.0F, 6);
		// Horizontal spreads between the front pair (feet 0 and 1), the rear pair (4 and 5), and
		// front to rear on one side (0 to 4).
		double e0 = pa.pied[0].subtract(pa.pied[1]).horizontalDistance();
		double e4 = pa.pied[4].subtract(pa.pied[5]).horizontalDistance();
		double long_ = pa.pied[0].subtract(pa.pied[4]).horizontalDistance();
		// Zero pitch on flat ground, both pairs wider than 0.29, and more than 0.30 lengthwise.
		CommandesAtelier.verif(Math.abs(pa.tangage) < 1e-9
				&& e0 > 0.29000000000000004 && e4 > 0.29000000000000004 && long_ > 0.30,
			String.format(Locale.ROOT, "t274 pattes d'insecte etalees sur le plat : %.2f / %.2f bloc entre les tarses avant / arriere (hanches %.2f), %.2f bloc de l'avant a l'arriere, corps droit",
				e0, e4, 0.14, long_));
		// Off-centre positions with yaws 37 and 210 check that placement does not depend on the
		// body axis lining up with the grid.
		essai(plat, "plat lacet 37", new Vec3(0.2, 65, 0.7), 37.0F, 6);
		essai(plat, "plat lacet 210", new Vec3(0.7, 65, 0.3), 210.0F, 6);
		// At (1, 65, 1) the body sits on the corner shared by four blocks, turned 45 degrees.
		essai(plat, "plat a cheval sur 4 blocs", new Vec3(1, 65, 1), 45.0F, 6);

		// 2. Au bord d'une demi-marche, sur la dalle.
		TestsT267.Monde marche = new TestsT267.Monde();
		// Same floor with a bottom slab on every cell from z = 1 on, giving a half-block step
		// along z = 1.
		for (int x = -6; x <= 6; x++) {
			for (int z = -6; z <= 6; z++) {
				marche.colonne(x, z, 60, 64);
				if (z >= 1) {
					marche.mettre(x, 65, z, Blocks.STONE_SLAB.defaultBlockState());
				}
			}
		}
		// Body 0.08 past the step, on the slab at 65.5; feet over the lower side may find no top,
		// so only 4 of 6 are required.
		essai(marche, "au bord d'une demi-marche (dessus de la dalle)", new Vec3(0.5, 65.5, 1.08), 0.0F, 4);
		// 3. La meme marche vue d'en bas, la tete vers la dalle.
		essai(marche, "au pied d'une demi-marche (en bas, la tete vers la dalle)", new Vec3(0.5, 65.0, 0.85), 0.0F, 6);

		// 4. Champ mele de dalles basses, de dalles hautes et d'escaliers.
		TestsT267.Monde champ = new TestsT267.Monde();
		// A fixed seed keeps the mixed field the same on every run.
		Random r = new Random(2741);
		for (int x = -6; x <= 6; x++) {
			for (int z = -6; z <= 6; z++) {
				champ.colonne(x, z, 60, 64);
				// k runs over 0..5: 1 gives a bottom slab, 2 a top slab, 3 a bottom-half stair
				// facing d; 0, 4 and 5 leave the plain floor.
				int k = r.nextInt(6);
				// Drawn for every cell, used or not, so each cell always takes two numbers from
				// the generator.
				Direction d = Direction.from2DDataValue(r.nextInt(4));
				if (k == 1) {
					champ.mettre(x, 65, z, Blocks.STONE_SLAB.defaultBlockState());
				} else if (k == 2) {
					champ.mettre(x, 65, z, Blocks.STONE_SLAB.defaultBlockState()
							.setValue(SlabBlock.TYPE, SlabType.TOP));
				} else if (k == 3) {
					champ.mettre(x, 65, z, TestsT267.marcheEsc(d, Half.BOTTOM));
				}
			}
		}
		// Five sample cells; each body starts at the height haut reports from 67 at the cell
		// centre.
		for (int[] c : new int[][]{{0, 0}, {2, -2}, {-3, 2}, {1, 3}, {-2, -3}}) {
			double y = TestsT267.haut(champ, c[0] + 0.5, c[1] + 0.5, 67);
			// Yaw varies with the cell, e.g. (2, -2) gives 2*47 - 2*13 = 68 degrees; only 3 exact
			// tops are required on this rough ground.
			essai(champ, "dalles et escaliers " + c[0] + "," + c[1], new Vec3(c[0] + 0.5, y, c[1] + 0.5),
				c[0] * 47.0F + c[1] * 13.0F, 3);
		}

		// 5. Le bord de ravine : un cote au-dessus du vide.
		TestsT267.Monde bord = new TestsT267.Monde();
		for (int x = -6; x <= 6; x++) {
			for (int z = -6; z <= 6; z++) {
				// Columns run from 30 up to 64 for x <= 0 and only up to 39 for x > 0, a 25-block
				// drop at x = 1.
				bord.colonne(x, z, 30, x <= 0 ? 64 : 39);
			}
		}
		// At x = 0.86 the body is 0.14 from the drop, so feet on the x > 0 side find no top within
		// reach; 4 are required.
		essai(bord, "bord de ravine (cote gauche au-dessus du vide)", new Vec3(0.86, 65, 0.5), 0.0F, 4);

		// 6. Un tablier de pont aux hauteurs variables.
		TestsT267.Monde pont = new TestsT267.Monde();
		// Deck heights per x from -6 to 6, indexed by x + 6, rising from 4 to 16 at x = 0 and back
		// down.
		final int[] hh = new int[]{4, 6, 8, 10, 12, 14, 16, 14, 12, 10, 8, 6, 4};
		for (int x = -6; x <= 6; x++) {
			for (int z = 0; z <= 1; z++) {
				// Two rows, z = 0 and z = 1, at y 64 with no columns under them.
				pont.mettre(x, 64, z, Ponts.TABLIER.get().defaultBlockState()
					.setValue(BlocTablier.HAUT, hh[x + 6]));
			}
		}
		// At x = 2.5 the deck cell is hh[8] = 12; z = 1.0 lies on the seam between the two rows.
		double y = TestsT267.haut(pont, 2.5, 1.0, 80);
		// Yaw 90 turns the body across the rows; 3 exact tops are required.
		essai(pont, "tablier de pont", new Vec3(2.5, y, 1.0), 90.0F, 3);
	}

	/// Le corps avance de 0,06 bloc par tic sur 20 blocs parsemes de dalles ;
	/// a chaque tic, les tarses poses doivent rester exacts, hors des blocs,
	/// a portee et sans patte ecrasee.
	static void glissade() {
		// A 35 by 9 floor from x = -4 to 30, with a bottom slab on roughly one cell in four.
		TestsT267.Monde n = new TestsT267.Monde();
		Random r = new Random(2742);
		for (int x = -4; x <= 30; x++) {
			for (int z = -4; z <= 4; z++) {
				n.colonne(x, z, 60, 64);
				if (r.nextInt(4) == 0) {
					n.mettre(x, 65, z, Blocks.STONE_SLAB.defaultBlockState());
				}
			}
		}
		PattesBrumivore pa = new PattesBrumivore();
		Vec3 pos = new Vec3(0.5, TestsT267.haut(n, 0.5, 0.5, 67), 0.5);
		// The first maj with the ground flag set lays the feet down before the first step.
		pa.maj(n, pos, -90.0F, true);
		int tics = 0, faux = 0, horsPortee = 0, ecrases = 0, dedans = 0, posesTic = 0;
		// The 400 cap bounds the loop; at 0.06 per tic from 0.5, x passes 20 after about 325 tics.
		while (pos.x < 20 && tics < 400) {
			tics++;
			double x = pos.x + 0.06;
			// Body height follows the ground, probed by haut starting 0.6 above the current body
			// height.
			double y = TestsT267.haut(n, x, pos.z, pos.y + 0.6);
			pos = new Vec3(x, y, pos.z);
			// Same yaw -90 and ground flag true as at the start, once per step.
			pa.maj(n, pos, -90.0F, true);
			// Every resting foot is checked after each tic; free feet are skipped here and only
			// reported through pa.sansAppui.
			for (int i = 0; i < 6; i++) {
				if (pa.face[i] == null) {
					continue;
				}
				Vec3 p = pa.pied[i];
				Vec3 h = pa.hanche(i, pos, -90.0F);
				posesTic++;
				// One miss per foot that fails tient for its own face or does not sit at the
				// measured surface height within 1e-6.
				faux += PattesFaucheux.tient(n, p, pa.face[i])
					&& Math.abs(TestsT267.haut(n, p.x, p.z, p.y + 0.001) - p.y) < 1e-6 ? 0 : 1;
				// Counted as inside a block when a point 0.001 above the foot is solid.
				dedans += PattesFaucheux.dedans(n, p.add(0, 0.001, 0)) ? 1 : 0;
				// Same reach and hip-height limits as verifier.
				horsPortee += p.distanceTo(h) > 0.290001 ? 1 : 0;
				ecrases += h.y - p.y < 0.03999900000000001 ? 1 : 0;
			}
		}
		// Besides zero faults, the run needs over 40 reposes and at least four resting feet per
		// tic on average, e.g. 325 tics need at least 1300 checked feet.
		CommandesAtelier.verif(pos.x >= 20 && faux == 0 && dedans == 0 && horsPortee == 0 && ecrases == 0
				&& pa.reposes > 40 && posesTic >= tics * 4,
			String.format(Locale.ROOT, "t274 glissade (le corps pousse sur 20 blocs, dalles au hasard, %d tics) : %d tarses reposes, %.1f appuis par tic, mal poses %d, enfonces %d, hors portee %d, pattes ecrasees %d, sans appui %d",
				tics, pa.reposes, (double) posesTic / tics, faux, dedans, horsPortee, ecrases, pa.sansAppui));
	}

	/// Le vol : les six pattes se replient sous le thorax en vol, et
	/// l'atterrissage les repose toutes sur le dessus exact.
	static void vol() {
		// The same flat floor as the first scene of pattes.
		TestsT267.Monde n = new TestsT267.Monde();
		for (int x = -6; x <= 6; x++) {
			for (int z = -6; z <= 6; z++) {
				n.colonne(x, z, 60, 64);
			}
		}
		PattesBrumivore pa = new PattesBrumivore();
		Vec3 pos = new Vec3(0.5, 65, 0.5);
		// Starts grounded so all feet are set before take-off.
		pa.maj(n, pos, 0.0F, true);
		// Le corps monte et avance sans appui.
		double ecart = 0;
		// Twelve airborne steps of 0.05 forward and 0.15 up lift the body 1.8 and move it 0.6.
		for (int k = 0; k < 12; k++) {
			pos = pos.add(0.05, 0.15, 0);
			pa.maj(n, pos, 0.0F, false);
		}
		// Ten more updates at the same spot let the legs finish folding before they are measured.
		for (int k = 0; k < 10; k++) {
			pa.maj(n, pos, 0.0F, false);
		}
		// Folded means envol is set, every face is null, and each foot lies within 0.01 of its
		// folded spot under its hip.
		boolean replie = pa.envol;
		for (int i = 0; i < 6; i++) {
			replie &= pa.face[i] == null;
			ecart = Math.max(ecart, pa.pied[i].distanceTo(
				PattesBrumivore.replie(i, pa.hanche(i, pos, 0.0F), 0.0F)));
		}
		// Et le voila qui revient se poser.
		pos = new Vec3(pos.x, 65, pos.z);
		// Dropping straight back to 65 with the ground flag true must count exactly one landing
		// and end the flight.
		pa.maj(n, pos, 0.0F, true);
		Bilan b = verifier(n, pa, pos, 0.0F);
		// After landing on flat ground, all six feet must be on exact tops with exact segments.
		CommandesAtelier.verif(replie && ecart < 0.01 && !pa.envol && pa.atterrissages == 1
				&& b.dessus == 6 && b.segments == 6,
			String.format(Locale.ROOT, "t274 vol : pattes repliees sous le thorax en vol (%s, ecart %.3f) ; atterrissage : %d, %d/6 tarses poses sur le dessus exact, segments %d/6%s",
				replie, ecart, pa.atterrissages, b.dessus, b.segments, b.note));
	}

	/**
	 * Reads a classpath JSON object; a missing resource or any error while reading or parsing,
	 * including a top level that is not an object, gives null.
	 */
	private static JsonObject lire(String chemin) {
		try (java.io.InputStream in = TestsT274.class.getResourceAsStream(chemin)) {
			return in == null ? null
				: com.google.gson.JsonParser.parseReader(
					new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Counts each kind of asset or registration against its expected total and reports them in one
	 * check, so any single missing piece fails the stage while the message shows which count fell
	 * short.
	 */
	static void contenu(MinecraftServer s) {
		String[] objets = {"hole_brumivore_spawn_egg", "hole_ecaille_brumivore", "hole_ocelle_brume",
			"hole_fiole_brume", "hole_sachet_ecailles", "hole_abdomen_brumivore", "hole_abdomen_brumivore_grille",
			"hole_implant_brumivore"};
		// If either language file cannot be read, every key counts as missing.
		JsonObject fr = lire("/assets/fentetia_hole/lang/fr_fr.json");
		JsonObject en = lire("/assets/fentetia_hole/lang/en_us.json");
		int modeles = 0;
		int cles = 0;
		int tex = 0;
		for (String o : objets) {
			// A model counts when its JSON reads as an object.
			modeles += lire("/assets/fentetia_hole/models/item/" + o + ".json") == null ? 0 : 1;
			String c = "item.fentetia_hole." + o;
			// A key counts only when both the French and the English file have it.
			cles += fr == null || en == null || !fr.has(c) || !en.has(c) ? 0 : 1;
		}
		// Mutable copy, since a title key and a description key are appended for each of the six
		// advancements: 17 extra keys, 25 in all with the item names.
		java.util.List<String> autres = new java.util.ArrayList<>(java.util.List.of("entity.fentetia_hole.hole_brumivore",
			"item.fentetia_hole.hole_implant_brumivore.lore", "tooltip.fentetia_hole.ocelle_brume",
			"tooltip.fentetia_hole.fiole_brume", "tooltip.fentetia_hole.sachet_ecailles"));
		String[] progresNoms = {"brumivore_rassasie", "brumivore_dissipe", "brumivore_bouffee",
			"fiole_brume", "ocelle_brume", "sachet_ecailles"};
		for (String p : progresNoms) {
			autres.add("advancements.fentetia_hole.s13." + p + ".title");
			autres.add("advancements.fentetia_hole.s13." + p + ".description");
		}
		for (String c : autres) {
			cles += fr == null || en == null || !fr.has(c) || !en.has(c) ? 0 : 1;
		}
		String[] ts = {"entity/hole/brumivore", "item/hole/ecaille_brumivore", "item/hole/ocelle_brume",
			"item/hole/fiole_brume", "item/hole/sachet_ecailles", "item/hole/abdomen_brumivore",
			"item/hole/abdomen_brumivore_grille", "item/hole_implant_brumivore"};
		for (String t : ts) {
			// Only presence is checked; the PNG is not read.
			tex += TestsT274.class.getResource("/assets/fentetia_hole/textures/" + t + ".png") == null ? 0 : 1;
		}
		String[] rs = {"sachet_ecailles", "membrane_brumivore", "abdomen_brumivore_grille",
			"abdomen_brumivore_grille_fumoir", "abdomen_brumivore_grille_feu", "../implant_brumivore"};
		int recettes = 0;
		int livre = 0;
		for (String r : rs) {
			// A "../" prefix moves the recipe out of the s13 folder: "../implant_brumivore"
			// becomes hole/implant_brumivore, while "sachet_ecailles" becomes
			// hole/s13/sachet_ecailles.
			String q = r.startsWith("../") ? "hole/" + r.substring(3) : "hole/s13/" + r;
			recettes += s.getRecipeManager().byKey(HoleMod.id(q)).isPresent() ? 1 : 0;
			// The matching recipe-book advancement sits under recipes/ with the same path.
			livre += s.getAdvancements().get(HoleMod.id("recipes/" + q)) != null ? 1 : 0;
		}
		int progres = 0;
		for (String p : progresNoms) {
			progres += s.getAdvancements().get(HoleMod.id("hole/s13/" + p)) != null ? 1 : 0;
		}
		int connus = 0;
		// Five event names that Succes.CONNUS must hold; sachet_ecailles has an advancement but is
		// not in this list.
		for (String ev : new String[]{"s13_brumivore_rassasie", "s13_brumivore_dissipe", "s13_brumivore_bouffee",
				"s13_fiole_brume", "s13_ocelle_brume"}) {
			connus += Succes.CONNUS.contains(ev) ? 1 : 0;
		}
		boolean implant = Implants.OBJETS.containsKey("fentetia_hole:hole_brumivore");
		// Food components of the raw and the grilled abdomen.
		net.minecraft.world.food.FoodProperties cru = FauneS13.ABDOMEN_BRUMIVORE.get().components()
			.get(net.minecraft.core.component.DataComponents.FOOD);
		net.minecraft.world.food.FoodProperties cuit = FauneS13.ABDOMEN_BRUMIVORE_GRILLE.get().components()
			.get(net.minecraft.core.component.DataComponents.FOOD);
		// Raw must give 1 nutrition and grilled 4, with slow falling as the grilled item's first
		// effect; a missing component fails the check instead of throwing.
		boolean nourriture = cru != null && cuit != null && cru.nutrition() == 1 && cuit.nutrition() == 4
			&& !cuit.effects().isEmpty()
			&& cuit.effects().get(0).effect().getEffect().equals(net.minecraft.world.effect.MobEffects.SLOW_FALLING);
		java.util.Optional<net.minecraft.world.item.crafting.RecipeHolder<?>> mb = s.getRecipeManager()
			.byKey(HoleMod.id("hole/s13/membrane_brumivore"));
		// The membrane recipe's output must be a phantom membrane.
		boolean membrane = mb.isPresent() && mb.get().value().getResultItem(s.registryAccess())
			.is(net.minecraft.world.item.Items.PHANTOM_MEMBRANE);
		// The pouch must have 8 as its maximum damage.
		boolean sachet = new net.minecraft.world.item.ItemStack(FauneS13.SACHET_ECAILLES.get()).getMaxDamage() == 8;
		CommandesAtelier.verif(modeles == objets.length && cles == objets.length + autres.size()
				&& tex == ts.length && recettes == rs.length && livre == rs.length && progres == progresNoms.length
				&& connus == 5 && implant && nourriture && membrane && sachet
				&& FauneS13.BRUMIVORE.get().getCategory() == net.minecraft.world.entity.MobCategory.CREATURE,
			"t274 contenu brumivore : " + modeles + "/" + objets.length + " modeles, " + cles + "/" + (objets.length + autres.size()) + " cles fr/en, " + tex + "/" + ts.length + " textures, " + recettes + "/" + rs.length + " recettes (sachet " + sachet + ", 3 ecailles -> membrane " + membrane + ", abdomen four/fumoir/feu, implant) + " + livre + " progres de recette, " + progres + "/" + progresNoms.length + " progres, " + connus + "/5 evenements connus, implant " + implant + ", abdomen 1 / grille 4 + chute lente " + nourriture + " ; oeuf, creature passive");
	}

	/// Pose un brumivore en p, retenu dans crees pour le nettoyage.
	static Brumivore brum(net.minecraft.server.level.ServerLevel n, Vec3 p, java.util.List<Entity> crees) {
		// Spawning and recording in crees are done by TestsT270.poser, so the finally block of
		// monde removes the body.
		return TestsT270.poser(n, FauneS13.BRUMIVORE.get(), p, crees);
	}

	static void monde(MinecraftServer s) {
		// Needs both the stratum 13 level and its current terrain; without either, the stage is
		// one failed check.
		net.minecraft.server.level.ServerLevel n = Strates.strate13(s);
		TerrainStrate13 t = TerrainStrate13.actuel();
		if (n == null || t == null) {
			CommandesAtelier.verif(false, "t274 : S13 absente");
			return;
		}
		Orage o = t.orage;
		// Lightning is suspended for the whole stage and released in finally, so strikes cannot
		// disturb the positions, effects and flight states checked below.
		FoudreS13.suspendu = true;
		// forces holds packed chunk keys to unforce, crees the entities to discard; remis and
		// anciens are parallel lists of changed positions and their earlier states.
		java.util.Set<Long> forces = new java.util.HashSet<>();
		java.util.List<Entity> crees = new java.util.ArrayList<>();
		java.util.List<BlockPos> remis = new java.util.ArrayList<>();
		java.util.List<BlockState> anciens = new java.util.ArrayList<>();
		// A fake player in survival mode, with a fixed profile, acts as interacting player,
		// attacker and effect target.
		FakePlayer j = FakePlayerFactory.get(n, new GameProfile(
			java.util.UUID.fromString("2740a0a0-0000-4000-8000-000000000274"), "[t274]"));
		j.setGameMode(GameType.SURVIVAL);
		try {
			// 0. Apparition par le placeur de S13, hors de l'arrivee et loin
			// du bord de l'orage.
			Random r = new Random(274L);
			// Empty until a place succeeds; the search loop ends on the first non-empty group.
			java.util.List<Brumivore> groupe = java.util.List.of();
			BlockPos p = null;
			int essais = 0;
			int places = 0;
			// Up to 8000 random columns within 250 blocks of the storm centre on each axis.
			for (int i = 0; i < 8000 && groupe.isEmpty(); i++) {
				int x = Mth.floor(o.cx + (r.nextDouble() - 0.5) * 500);
				int z = Mth.floor(o.cz + (r.nextDouble() - 0.5) * 500);
				Orage.Col c = o.col(x, z);
				// Arrival columns, and columns whose r lies within 30 of rb, are skipped and not
				// counted as tries.
				if (c.arrivee || c.r > c.rb - 30.0) {
					continue;
				}
				essais++;
				// Forces the chunk under the column and its eight neighbours, at offsets of 16
				// blocks, before placement.
				for (int dx = -16; dx <= 16; dx += 16) {
					for (int dz = -16; dz <= 16; dz += 16) {
						TestsT266.forcer(n, forces, x + dx, z + dz);
					}
				}
				// Searches between 10 above and 12 below the column's ground level.
				BlockPos q = BrumivoresS13.place(n, x, z, c.sol + 10, c.sol - 12);
				// A found place can still yield an empty group, and then the search goes on.
				if (q != null) {
					places++;
					groupe = BrumivoresS13.groupe(n, q, n.getRandom());
					crees.addAll(groupe);
					p = q;
				}
			}
			if (groupe.isEmpty()) {
				CommandesAtelier.verif(false, "t274 apparition : aucun brumivore pose (" + essais + " colonnes, " + places + " places)");
				return;
			}
			Brumivore b0 = groupe.get(0);
			// Un toit au-dessus du point fait refuser la place, qui redevient
			// permise une fois le toit retire.
			BlockPos toit = p.above(3);
			// Saved before the planks go in, so finally restores it as well.
			remis.add(toit);
			anciens.add(n.getBlockState(toit));
			n.setBlockAndUpdate(toit, Blocks.OAK_PLANKS.defaultBlockState());
			// A roof three blocks above must make the same column refuse, in a band 8 above and 8
			// below the place.
			boolean refusToit = BrumivoresS13.place(n, p.getX(), p.getZ(), p.getY() + 8, p.getY() - 8) == null;
			// Restored at once from the state saved last.
			n.setBlockAndUpdate(toit, anciens.get(anciens.size() - 1));
			boolean reprise = BrumivoresS13.place(n, p.getX(), p.getZ(), p.getY() + 8, p.getY() - 8) != null;
			// La densite : un groupe a 20 blocs interdit le point, a 40 il le
			// permet.
			Vec3 ici = Vec3.atBottomCenterOf(p);
			// permis takes existing group positions and a candidate: a group 20 blocks away must
			// forbid it, one 40 blocks away must allow it.
			boolean dens = !BrumivoresS13.permis(java.util.List.of(ici), p.offset(20, 0, 0))
				&& BrumivoresS13.permis(java.util.List.of(ici), p.offset(40, 0, 0));
			// A separate rig posed at the spawned body's real position and yaw, on generated rock.
			PattesBrumivore pr = new PattesBrumivore();
			pr.poser(n, b0.position(), b0.getYRot());
			Bilan bp = verifier(n, pr, b0.position(), b0.getYRot());
			// At most two per group, perched with gravity on, brume from 0 to 7, 10 max health,
			// not removed when far away, and at least 4 exact feet with none misplaced.
			CommandesAtelier.verif(groupe.size() <= 2 && b0.perche() && !b0.isNoGravity()
					&& refusToit && reprise && dens
					&& b0.brume() >= 0 && b0.brume() < 8
					&& b0.getMaxHealth() == 10.0F && !b0.removeWhenFarAway(200.0)
					&& bp.faux == 0 && bp.dessus >= 4,
				"t274 apparition S13 : " + groupe.size() + " brumivore(s) poses en " + p.toShortString()
				+ " (" + essais + " colonnes, " + places + " places), brume " + b0.brume()
				+ "/8 ; refuse sous un toit (" + refusToit
				+ "), de nouveau permis sans le toit (" + reprise + "), densite " + dens + " ; "
				+ b0.getMaxHealth() + " PV, ne disparait pas ; tarses sur la vraie roche : "
				+ bp.dessus + "/6 exacts, " + bp.faux + " mal poses");
			// Seul le premier du groupe reste pour la suite.
			Vec3 base = b0.position().add(0, 3, 0);
			// The extras are discarded now; they stay in crees, and finally skips removed
			// entities.
			for (int k = 1; k < groupe.size(); k++) {
				groupe.get(k).discard();
			}

			// 1. Perche, la commande de vol ne le bouge pas ; envole, il vole.
			b0.getMoveControl().setWantedPosition(b0.getX() + 3, b0.getY() + 2, b0.getZ(), 1.0);
			b0.getMoveControl().tick();
			// While perched, that tick must leave gravity on and zza at zero.
			boolean reste = b0.perche() && !b0.isNoGravity() && b0.zza == 0.0F;
			// After decoller the same command must give a positive speed with gravity off.
			b0.decoller();
			b0.getMoveControl().setWantedPosition(b0.getX() + 3, b0.getY() + 2, b0.getZ(), 1.0);
			b0.getMoveControl().tick();
			boolean vole = !b0.perche() && b0.isNoGravity() && b0.getSpeed() > 0.0F;
			// atterrir must bring back the perch and gravity, which the check below tests.
			b0.atterrir();
			CommandesAtelier.verif(reste && vole && b0.perche() && !b0.isNoGravity(),
				"t274 vol : pose, la commande de vol ne le bouge pas (" + reste
				+ ") ; envole, il vole sans gravite (" + vole + ") ; reposee (" + b0.perche() + ")");

			Brumivore b = b0;
			// 2. La brume : bouchees de nuee, rassasiement, digestion ; nuee vue
			// au-dessus, broutee contre lui, cachee par la roche.
			b.brume(0);
			// 120 tics in cloud must give 3 bites, 800 more must satisfy it, and 1480 tics out of
			// cloud must digest back to 6.
			b.nourrir(120, true);
			int trois = b.brume();
			b.nourrir(800, true);
			boolean plein = b.rassasie();
			b.nourrir(1480, false);
			int digere = b.brume();
			// Two probe spots, 1 and 12 above the body, saved before any change and restored after
			// the checks, and again in finally.
			BlockPos ny = b.blockPosition().above(1);
			BlockPos nh = b.blockPosition().above(12);
			remis.add(ny);
			anciens.add(n.getBlockState(ny));
			remis.add(nh);
			anciens.add(n.getBlockState(nh));
			// No cloud block next to it yet.
			boolean sansNuee = !Brumivore.nuee(n, b.blockPosition(), 1);
			// UPDATE_CLIENTS sends the change without notifying neighbours, so the probe blocks
			// trigger no block updates around them.
			n.setBlock(nh, Strate13.NUEE.get().defaultBlockState(), Block.UPDATE_CLIENTS);
			// Searching up to 48 above must find the cloud placed 12 up.
			BlockPos vue = Brumivore.nueeAuDessus(n, b.blockPosition(), 48);
			// La nuee juste au-dessus de lui, puis de la roche a sa place.
			n.setBlock(ny, Strate13.NUEE.get().defaultBlockState(), Block.UPDATE_CLIENTS);
			// A cloud block right above counts within reach 1.
			boolean dans = Brumivore.nuee(n, b.blockPosition(), 1);
			// Stone 1 above must hide the cloud at 12 from the upward search.
			n.setBlock(ny, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
			boolean cache = Brumivore.nueeAuDessus(n, b.blockPosition(), 48) == null;
			// ny takes the second-last saved state and nh the last, matching the order they were
			// saved.
			n.setBlock(ny, anciens.get(anciens.size() - 2), Block.UPDATE_CLIENTS);
			n.setBlock(nh, anciens.get(anciens.size() - 1), Block.UPDATE_CLIENTS);
			CommandesAtelier.verif(trois == 3 && plein && digere == 8 - 2
					&& sansNuee && nh.equals(vue) && dans && cache,
				"t274 brume : 3 bouchees en 120 tics de nuee, rassasie (" + plein
				+ "), digere -> " + digere + " ; nuee a 12 blocs vue (" + nh.equals(vue)
				+ "), nuee contre lui broutee (" + dans + "), cachee par la roche (" + cache + ")");

			// 3. L'aspiration des nuages d'effet proches : le grand retrecit,
			// le petit disparait, le lointain reste intact.
			Brumivore as = brum(n, base.add(0, 0, 6), crees);
			// Empty stock so the gain counts only the clouds taken.
			as.brume(0);
			// Clouds on x at +2 with radius 3, at -1 with radius 1, and at +10 with radius 3.
			AreaEffectCloud n1 = new AreaEffectCloud(n, as.getX() + 2, as.getY(), as.getZ());
			n1.setRadius(3.0F);
			AreaEffectCloud n2 = new AreaEffectCloud(n, as.getX() - 1, as.getY(), as.getZ());
			n2.setRadius(1.0F);
			AreaEffectCloud n3 = new AreaEffectCloud(n, as.getX() + 10, as.getY(), as.getZ());
			n3.setRadius(3.0F);
			// Each cloud is added to the level and to crees.
			for (AreaEffectCloud a : java.util.List.of(n1, n2, n3)) {
				n.addFreshEntity(a);
				crees.add(a);
			}
			// Two clouds must be taken: the large one shrinks from 3 to 2.25, the small one is
			// removed, the far one keeps radius 3, and brume rises from 0 to 2.
			int na = as.aspirer(java.util.List.of(n1, n2, n3));
			boolean nuages = na == 2 && Math.abs(n1.getRadius() - 2.25F) < 1e-4F
				&& n2.isRemoved() && n3.getRadius() == 3.0F && as.brume() == 2;

			// 4. La dissipation de l'aveuglement et des tenebres proches.
			net.minecraft.world.entity.monster.Zombie za = TestsT270.zombieNu(n, as.position().add(3, 0, 0), crees);
			za.addEffect(new net.minecraft.world.effect.MobEffectInstance(
				net.minecraft.world.effect.MobEffects.BLINDNESS, 400, 0));
			net.minecraft.world.entity.monster.Zombie zl = TestsT270.zombieNu(n, as.position().add(9, 0, 0), crees);
			zl.addEffect(new net.minecraft.world.effect.MobEffectInstance(
				net.minecraft.world.effect.MobEffects.BLINDNESS, 400, 0));
			j.moveTo(as.getX(), as.getY(), as.getZ() + 4.0, 0.0F, 0.0F);
			j.addEffect(new net.minecraft.world.effect.MobEffectInstance(
				net.minecraft.world.effect.MobEffects.DARKNESS, 400, 0));
			// Two effects must be cleared, on the near zombie and the player; the far zombie keeps
			// its blindness, and brume goes from 2 to 4.
			int nd = as.dissiper(java.util.List.of(za, zl, j, as));
			boolean dissipe = nd == 2 && !za.hasEffect(net.minecraft.world.effect.MobEffects.BLINDNESS)
				&& zl.hasEffect(net.minecraft.world.effect.MobEffects.BLINDNESS)
				&& !j.hasEffect(net.minecraft.world.effect.MobEffects.DARKNESS) && as.brume() == 4;
			CommandesAtelier.verif(nuages && dissipe,
				"t274 aspire : 2 nuages d'effet a 6 blocs (le grand retrecit a " + String.format(Locale.ROOT, "%.2f", n1.getRadius())
				+ ", le petit disparait " + n2.isRemoved() + ", celui a 10 blocs intact) ; dissipe : aveuglement du zombie a 3 blocs et tenebres du joueur a 4 ("
				+ dissipe + "), pas a 9 blocs ; brume " + as.brume());
			// Clears the fake player before the next steps use it.
			j.removeAllEffects();

			// 5. Le presage : un eclair prepare tout pres le fait se poser et
			// s'abriter ; loin, il vole encore.
			Brumivore pv = brum(n, base.add(-6, 2, 0), crees);
			Brumivore pl = brum(n, base.add(-6, 2, 40), crees);
			boolean volaient = !pv.perche() && pv.isNoGravity() && !pl.perche();
			// A prepared strike 6 blocks east of the near one; only that one must land, shelter
			// and regain gravity, so presage returns 1.
			int np = Brumivore.presage(java.util.List.of(pv, pl), pv.position().add(6, 0, 0));
			boolean garde = pv.perche() && pv.abrite() && !pv.isNoGravity()
				&& !pl.perche() && !pl.abrite();
			CommandesAtelier.verif(volaient && np == 1 && garde,
				"t274 presage : eclair prepare a 6 blocs : " + np + " brumivore se pose et serre les ailes ("
				+ garde + ") ; a 40 blocs il vole encore");

			// 6. La phototaxie : attire par un eclair proche, ebloui tout pres,
			// indifferent au loin.
			Brumivore e1 = brum(n, base.add(0, 2, -6), crees);
			Brumivore e2 = brum(n, base.add(9, 2, -6), crees);
			Brumivore e3 = brum(n, base.add(22, 2, -6), crees);
			// Flash point 2 east of e1, so 2 from e1, 7 from e2 and 20 from e3.
			Vec3 ce = e1.position().add(2, 0, 0);
			// Two must react: e1 attracted and dazzled, with the flash stored as lumiere; e2
			// attracted only; e3 untouched.
			int ne = Brumivore.eclair(java.util.List.of(e1, e2, e3), ce);
			CommandesAtelier.verif(ne == 2 && e1.attire() && e1.ebloui() && e2.attire() && !e2.ebloui()
					&& !e3.attire() && ce.equals(e1.lumiere()),
				"t274 phototaxie : eclair a 2 blocs (attire et ebloui : " + (e1.attire() && e1.ebloui())
				+ "), a 7 blocs attire seulement (" + (e2.attire() && !e2.ebloui()) + "), a 20 blocs rien (" + !e3.attire() + ")");

			// 7. La bouffee : frappe a 4 de brume, il aveugle l'agresseur,
			// devient invisible, fuit et s'envole ; a 1 de brume, il fuit seulement.
			Brumivore c0 = brum(n, base.add(6, 0, 0), crees);
			// 4 bites and perched before the hit.
			c0.brume(4);
			c0.atterrir();
			net.minecraft.world.entity.monster.Zombie zb = TestsT270.zombieNu(n, c0.position().add(1.2, 0, 0), crees);
			// bouffees is a static counter shared by all bodies, so only its rise across this hit
			// is checked.
			int bf0 = Brumivore.bouffees;
			// A 2-damage mob attack from a zombie 1.2 blocks away.
			c0.hurt(n.damageSources().mobAttack(zb), 2.0F);
			// One puff: attacker blinded, body invisible, brume down from 4 to 2, fleeing and off
			// its perch.
			boolean bouffee = Brumivore.bouffees == bf0 + 1
				&& zb.hasEffect(net.minecraft.world.effect.MobEffects.BLINDNESS)
				&& c0.hasEffect(net.minecraft.world.effect.MobEffects.INVISIBILITY)
				&& c0.brume() == 2 && c0.fuit() && !c0.perche();
			Brumivore c1 = brum(n, base.add(6, 0, 4), crees);
			// With 1 bite the hit must give no puff: attacker not blinded, brume still 1, but it
			// flees.
			c1.brume(1);
			net.minecraft.world.entity.monster.Zombie zc = TestsT270.zombieNu(n, c1.position().add(1.2, 0, 0), crees);
			c1.hurt(n.damageSources().mobAttack(zc), 2.0F);
			boolean petite = !zc.hasEffect(net.minecraft.world.effect.MobEffects.BLINDNESS)
				&& c1.brume() == 1 && c1.fuit();
			CommandesAtelier.verif(bouffee && petite,
				"t274 bouffee : sur le zombie (aveugle, lui invisible, brume 4 -> " + c0.brume()
				+ ", fuit et s'envole : " + bouffee + ") ; une seule bouchee : pas de bouffee, il fuit (" + petite + ")");

			// 8. La fiole : un clic, sa brume ; le sucre, le soin et la brume.
			Brumivore fv = brum(n, base.add(-6, 0, -6), crees);
			// Five bites; one empty-bottle click must hand back a mist vial and leave 2.
			fv.brume(5);
			j.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GLASS_BOTTLE));
			InteractionResult rf = fv.mobInteract(j, InteractionHand.MAIN_HAND);
			boolean fiole = rf.consumesAction()
				&& j.getItemInHand(InteractionHand.MAIN_HAND).is(FauneS13.FIOLE_BRUME.get())
				&& fv.brume() == 2;
			// A second bottle at 2 bites must not consume the action.
			j.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GLASS_BOTTLE));
			InteractionResult vide = fv.mobInteract(j, InteractionHand.MAIN_HAND);
			// Generic damage first, so the sugar has health to restore.
			fv.hurt(n.damageSources().generic(), 4.0F);
			float pvAv = fv.getHealth();
			// A stack of 2 sugar: one is eaten, health rises and brume goes from 2 to 3.
			j.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SUGAR, 2));
			fv.mobInteract(j, InteractionHand.MAIN_HAND);
			boolean sucre = fv.getHealth() > pvAv && fv.brume() == 3 && j.getItemInHand(InteractionHand.MAIN_HAND).getCount() == 1;
			// Empty hand, so nothing carries into the next steps.
			j.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);

			// 9. La fiole bue donne l'invisibilite et la chute lente ; l'ocelle
			// voile le porteur ; le sachet donne la chute lente.
			FioleBrume.boire(j);
			boolean bue = j.hasEffect(net.minecraft.world.effect.MobEffects.INVISIBILITY)
				&& j.hasEffect(net.minecraft.world.effect.MobEffects.SLOW_FALLING);
			j.removeAllEffects();
			CommandesAtelier.verif(fiole && !vide.consumesAction() && sucre && bue,
				"t274 fiole de brume : remplie (" + fiole + ", brume 5 -> 2"
				+ "), refusee sous 3 bouchees (" + vide + ") ; sucre : soigne et nourrit (" + sucre
				+ ") ; fiole bue : invisibilite + chute lente (" + bue + ")");
			// Le voile : seul le zombie proche qui cible le joueur le perd et
			// est aveugle ; le lointain le garde, celui sans cible n'est pas touche.
			Vec3 pj = base.add(0, 0, 24);
			// The player moves 24 blocks along z from base, away from the earlier bodies.
			j.moveTo(pj.x, pj.y, pj.z, 0.0F, 0.0F);
			// Zombies at 5 and 15 blocks on x target the player; the one at -4 has no target.
			net.minecraft.world.entity.monster.Zombie v1 = TestsT270.zombieNu(n, pj.add(5, 0, 0), crees);
			net.minecraft.world.entity.monster.Zombie v2 = TestsT270.zombieNu(n, pj.add(15, 0, 0), crees);
			net.minecraft.world.entity.monster.Zombie v3 = TestsT270.zombieNu(n, pj.add(-4, 0, 0), crees);
			v1.setTarget(j);
			v2.setTarget(j);
			// Only the zombie at 5 must drop its target and be blinded; the one at 15 keeps it,
			// the untargeting one is not blinded, and the player turns invisible.
			int nv = OcelleBrume.voile(n, j, java.util.List.of(v1, v2, v3));
			boolean voile = nv == 1 && v1.getTarget() == null
				&& v1.hasEffect(net.minecraft.world.effect.MobEffects.BLINDNESS)
				&& v2.getTarget() == j && !v3.hasEffect(net.minecraft.world.effect.MobEffects.BLINDNESS)
				&& j.hasEffect(net.minecraft.world.effect.MobEffects.INVISIBILITY);
			// Effects cleared so the slow falling seen next comes from the pouch alone.
			j.removeAllEffects();
			SachetEcailles.poudrer(n, j);
			boolean poudre = j.hasEffect(net.minecraft.world.effect.MobEffects.SLOW_FALLING);
			j.removeAllEffects();
			CommandesAtelier.verif(voile && poudre,
				"t274 ocelle de brume : voile, le zombie a 5 blocs perd le joueur et est aveugle, celui a 15 le garde, un zombie sans cible n'est pas touche, joueur invisible (" + voile
				+ ") ; sachet d'ecailles : chute lente (" + poudre + ")");

			// 10. Le butin sur 400 tirages, tue par le joueur : rassasie ou non,
			// en feu un tirage sur deux.
			Brumivore bl = brum(n, base.add(3, 0, -3), crees);
			// The body's loot table, drawn 400 times with the fake player as killer.
			net.minecraft.world.level.storage.loot.LootTable table = s.reloadableRegistries()
				.getLootTable(bl.getLootTable());
			int cru = 0, cuit = 0, ec = 0, eMin = 99, eMax = 0, ocR = 0, ocN = 0;
			for (int i = 0; i < 400; i++) {
				// i % 4 < 2 gives 8 bites for i = 0, 1 and 3 for i = 2, 3, and odd i set 100 fire
				// tics, so each of the four full-or-not and burning-or-not pairs gets 100 draws.
				bl.brume(i % 4 < 2 ? 8 : 3);
				bl.setRemainingFireTicks(i % 2 == 0 ? 0 : 100);
				// The context marks the fake player as attacker and last damaging player.
				net.minecraft.world.level.storage.loot.LootParams lp =
					new net.minecraft.world.level.storage.loot.LootParams.Builder(n)
						.withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.THIS_ENTITY, bl)
						.withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ORIGIN, bl.position())
						.withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.DAMAGE_SOURCE,
							n.damageSources().playerAttack(j))
						.withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ATTACKING_ENTITY, j)
						.withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.LAST_DAMAGE_PLAYER, j)
						.create(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.ENTITY);
				int e = 0;
				for (net.minecraft.world.item.ItemStack it : table.getRandomItems(lp)) {
					// Raw pieces count only on draws without fire and grilled ones only on burning
					// draws, so a piece of the wrong kind goes uncounted and its total falls short
					// of 200.
					if (it.is(FauneS13.ABDOMEN_BRUMIVORE.get())) {
						cru += i % 2 == 0 ? 1 : 0;
					} else if (it.is(FauneS13.ABDOMEN_BRUMIVORE_GRILLE.get())) {
						cuit += i % 2 == 1 ? 1 : 0;
					} else if (it.is(FauneS13.ECAILLE_BRUMIVORE.get())) {
						// Scale stack sizes are summed per draw; eMin and eMax then bound a single
						// draw, and the check wants 1 to 3.
						e += it.getCount();
					} else if (it.is(FauneS13.OCELLE_BRUME.get())) {
						// Ocelles are split by the bite stock: 200 are wanted over the full draws
						// and none over the rest.
						if (i % 4 < 2) {
							ocR++;
						} else {
							ocN++;
						}
					}
				}
				ec += e;
				eMin = Math.min(eMin, e);
				eMax = Math.max(eMax, e);
			}
			// Fire cleared so the body does not keep burning after the draws.
			bl.setRemainingFireTicks(0);
			CommandesAtelier.verif(cru == 200 && cuit == 200 && eMin == 1 && eMax == 3 && ocR == 200 && ocN == 0,
				"t274 butin (400 tirages, joueur) : abdomen cru " + cru + "/200, grille si en feu " + cuit + "/200 ; ecailles " + eMin + "-" + eMax + " ("
				+ ec + ") ; ocelle : rassasie " + ocR + "/200, pas rassasie " + ocN);
		} finally {
			// Runs on every exit, including the early returns and exceptions.
			FoudreS13.suspendu = false;
			j.removeAllEffects();
			// Entities already removed are skipped, such as the discarded extras and the small
			// cloud.
			for (Entity e : crees) {
				if (!e.isRemoved()) {
					e.discard();
				}
			}
			// Reverse order, so a position saved twice ends at its oldest state.
			for (int k = remis.size() - 1; k >= 0; k--) {
				n.setBlockAndUpdate(remis.get(k), anciens.get(k));
			}
			// Each key splits into its high and low 32 bits, giving the two chunk coordinates
			// passed to setChunkForced.
			for (long l : forces) {
				n.setChunkForced((int) (l >> 32), (int) l, false);
			}
		}
	}
}
