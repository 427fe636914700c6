/*
 * Tracks block positions per stratum level, packed with BlockPos.asLong, in one SavedData instance
 * kept in the overworld's data storage, so every dimension shares it and lire and save carry it
 * across restarts. Three paths keep the sets current: the pose and retire hooks, a full scan of
 * each chunk as it loads, and a daily pass that drops positions whose loaded block no longer
 * matches. The daily pass, also run by command, goes through verifier, which calls one routine per
 * stratum; a routine places a block only when its set is empty after that purge. ensemble and bloc
 * map a level to its set and its egg block with the same test order, and the commands under
 * fentetia_hole hole oeufs read, force or clear the same sets.
 */
package com.fentetia.hole.oeuf;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.ile.IleAbysse;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate1.OeufsStrate1;
import com.fentetia.hole.strate1.TerrainStrate1;
import com.fentetia.hole.strate13.OeufsStrate13;
import com.fentetia.hole.strate13.TerrainStrate13;
import com.fentetia.hole.strate2.OeufsStrate2;
import com.fentetia.hole.strate2.TerrainStrate2;
import com.fentetia.hole.strate3.TerrainStrate3;
import com.fentetia.hole.strate4.TerrainStrate4;
import com.fentetia.hole.strate5.AutelsStrate5;
import com.fentetia.hole.strate5.Strate5;
import com.fentetia.hole.strate5.TerrainStrate5;
import com.fentetia.hole.strate6.OeufsStrate6;
import com.fentetia.hole.strate6.Strate6;
import com.fentetia.hole.strate6.TerrainStrate6;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Registre des oeufs-du-desir par strate (SavedData). Les positions sont ajoutees a la pose et
 * retirees a la casse, reconciliees au chargement de chaque chunk, et verifiees une fois par jour
 * de jeu : si une strate n'a plus d'oeuf suivi, un oeuf reapparait sur un site deterministe du
 * jour, de preference dans un troncon deja charge.
 */
public final class RegistreOeufs extends SavedData {

	/**
	 * Key under which the overworld's data storage saves and finds this registry.
	 */
	private static final String NOM = "fentetia_hole_oeufs";
	/**
	 * Most candidate sites that one pass tries for one stratum before giving up and listing the
	 * sites it tried.
	 */
	private static final int ESSAIS = 3;

	/**
	 * One set per tracked stratum (0 to 6 and 13) of packed positions; re-adding a known position
	 * returns false, which keeps setDirty from being called for nothing.
	 */
	private final Set<Long> s0 = new HashSet<>();
	private final Set<Long> s1 = new HashSet<>();
	private final Set<Long> s2 = new HashSet<>();
	private final Set<Long> s3 = new HashSet<>();
	private final Set<Long> s4 = new HashSet<>();
	private final Set<Long> s5 = new HashSet<>();
	private final Set<Long> s6 = new HashSet<>();
	private final Set<Long> s13 = new HashSet<>();
	/**
	 * Day number (day time divided by 24000) of the last daily pass; MIN_VALUE makes the first
	 * check after creation, or after reading a tag without "jour", always run a pass.
	 */
	private long dernierJour = Long.MIN_VALUE;

	/**
	 * Private so instances come only from the storage factory in de, either empty or through lire.
	 */
	private RegistreOeufs() {
	}

	public static void init() {
		// Both handlers fetch the registry through de themselves, so they do nothing until a
		// server with an overworld exists.
		NeoForge.EVENT_BUS.addListener(RegistreOeufs::chargement);
		NeoForge.EVENT_BUS.addListener(RegistreOeufs::tic);
	}

	/** Le registre de la partie (cree a la demande), {@code null} hors serveur. */
	@Nullable
	static RegistreOeufs de(@Nullable MinecraftServer serveur) {
		// No server, for example on the client, means no registry.
		if (serveur == null) {
			return null;
		}
		ServerLevel o = serveur.overworld();
		if (o == null) {
			return null;
		}
		// computeIfAbsent returns the cached instance, or reads the saved one with lire, or builds
		// an empty one with the constructor; the null third argument gives no data-fixer type.
		return o.getDataStorage().computeIfAbsent(
				new SavedData.Factory<>(RegistreOeufs::new, RegistreOeufs::lire, null), NOM);
	}

	private static RegistreOeufs lire(CompoundTag tag, HolderLookup.Provider registres) {
		RegistreOeufs r = new RegistreOeufs();
		// A missing key reads as an empty array, so a save lacking one stratum's key just starts
		// that set empty.
		for (long p : tag.getLongArray("s0")) {
			r.s0.add(p);
		}
		for (long p : tag.getLongArray("s1")) {
			r.s1.add(p);
		}
		for (long p : tag.getLongArray("s2")) {
			r.s2.add(p);
		}
		for (long p : tag.getLongArray("s3")) {
			r.s3.add(p);
		}
		for (long p : tag.getLongArray("s4")) {
			r.s4.add(p);
		}
		for (long p : tag.getLongArray("s5")) {
			r.s5.add(p);
		}
		for (long p : tag.getLongArray("s6")) {
			r.s6.add(p);
		}
		for (long p : tag.getLongArray("s13")) {
			r.s13.add(p);
		}
		if (tag.contains("jour")) {
			r.dernierJour = tag.getLong("jour");
		}
		return r;
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registres) {
		// Each set is copied into a list to build the long array; HashSet order makes the saved
		// order arbitrary, which lire does not care about since it refills sets.
		tag.put("s0", new LongArrayTag(new ArrayList<>(s0)));
		tag.put("s1", new LongArrayTag(new ArrayList<>(s1)));
		tag.put("s2", new LongArrayTag(new ArrayList<>(s2)));
		tag.put("s3", new LongArrayTag(new ArrayList<>(s3)));
		tag.put("s4", new LongArrayTag(new ArrayList<>(s4)));
		tag.put("s5", new LongArrayTag(new ArrayList<>(s5)));
		tag.put("s6", new LongArrayTag(new ArrayList<>(s6)));
		tag.put("s13", new LongArrayTag(new ArrayList<>(s13)));
		tag.putLong("jour", dernierJour);
		return tag;
	}

	/** Ensemble de positions selon la strate du niveau, {@code null} hors des strates suivies. */
	@Nullable
	private Set<Long> ensemble(Level niveau) {
		// The tests run in a fixed order and the first match wins; bloc uses the same order, so
		// for any level ensemble and bloc are both null or both non-null, which chargement relies
		// on.
		if (Strates.estS0(niveau)) {
			return s0;
		}
		if (Strates.estS2(niveau)) {
			return s2;
		}
		if (Strates.estS3(niveau)) {
			return s3;
		}
		if (Strates.estS4(niveau)) {
			return s4;
		}
		if (Strates.estS5(niveau)) {
			return s5;
		}
		if (Strates.estS6(niveau)) {
			return s6;
		}
		if (Strates.estS13(niveau)) {
			return s13;
		}
		return Strates.estS1(niveau) ? s1 : null;
	}

	@Nullable
	private static net.minecraft.world.level.block.Block bloc(Level niveau) {
		// The block returned here is what pose compares against, so another stratum's egg placed
		// in this level is not tracked.
		if (Strates.estS0(niveau)) {
			return OeufsDesir.BLOC_0.get();
		}
		if (Strates.estS2(niveau)) {
			return OeufsDesir.BLOC_2.get();
		}
		if (Strates.estS3(niveau)) {
			return OeufsDesir.BLOC_3.get();
		}
		if (Strates.estS4(niveau)) {
			return OeufsDesir.BLOC_4.get();
		}
		if (Strates.estS5(niveau)) {
			return OeufsDesir.BLOC_5.get();
		}
		if (Strates.estS6(niveau)) {
			return OeufsDesir.BLOC_6.get();
		}
		if (Strates.estS13(niveau)) {
			return OeufsDesir.BLOC_13.get();
		}
		return Strates.estS1(niveau) ? OeufsDesir.BLOC_1.get() : null;
	}

	// --- hooks de pose / casse, serveur uniquement ---

	static void pose(Level niveau, BlockPos pos, BlockState etat) {
		// Client-side calls are ignored so only the server's registry changes.
		if (niveau.isClientSide() || !etat.is(bloc(niveau))) {
			return;
		}
		RegistreOeufs r = de(niveau.getServer());
		Set<Long> e = r == null ? null : r.ensemble(niveau);
		// add returns false for a known position, so the save is marked dirty only on a real
		// change.
		if (e != null && e.add(pos.asLong())) {
			r.setDirty();
		}
	}

	static void retire(Level niveau, BlockPos pos) {
		// The position is dropped whatever block is there now; no check against the stratum's egg
		// is made.
		if (niveau.isClientSide()) {
			return;
		}
		RegistreOeufs r = de(niveau.getServer());
		Set<Long> e = r == null ? null : r.ensemble(niveau);
		if (e != null && e.remove(pos.asLong())) {
			r.setDirty();
		}
	}

	/**
	 * Au chargement d'un chunk : retire les positions suivies de ce chunk qui ne portent plus
	 * l'oeuf de la strate, puis ajoute chaque bloc-oeuf trouve dans ses sections.
	 */
	private static void chargement(ChunkEvent.Load evenement) {
		// Only server levels and LevelChunk instances are handled; any other chunk kind is
		// skipped.
		if (!(evenement.getLevel() instanceof ServerLevel niveau) || !(evenement.getChunk() instanceof LevelChunk chunk)) {
			return;
		}
		net.minecraft.world.level.block.Block bloc = bloc(niveau);
		// A null block means the level is not a tracked stratum, so nothing is scanned.
		if (bloc == null) {
			return;
		}
		RegistreOeufs r = de(niveau.getServer());
		if (r == null) {
			return;
		}
		Set<Long> e = r.ensemble(niveau);
		ChunkPos c = chunk.getPos();
		// etape 1 : reconciliation (positions de ce chunk qui ne le sont plus).
		boolean change = e.removeIf(p -> {
			BlockPos q = BlockPos.of(p);
			return (q.getX() >> 4) == c.x && (q.getZ() >> 4) == c.z && !chunk.getBlockState(q).is(bloc);
		});
		// etape 2 : decouverte dans toutes les sections, pas seulement en surface.
		LevelChunkSection[] sections = chunk.getSections();
		// One mutable position is reused for the whole scan; asLong copies its value into a long,
		// so reusing it does not alter what the set holds.
		BlockPos.MutableBlockPos q = new BlockPos.MutableBlockPos();
		for (int i = 0; i < sections.length; i++) {
			LevelChunkSection s = sections[i];
			// Sections holding only air, or whose palette cannot contain the egg, are skipped
			// without visiting their 4096 cells.
			if (s.hasOnlyAir() || !s.maybeHas(etat -> etat.is(bloc))) {
				continue;
			}
			// Section index to block height: a section whose Y is -4 gives y0 = -64, and its cells
			// cover heights -64 to -49.
			int y0 = chunk.getSectionYFromSectionIndex(i) << 4;
			for (int y = 0; y < 16; y++) {
				for (int z = 0; z < 16; z++) {
					for (int x = 0; x < 16; x++) {
						if (s.getBlockState(x, y, z).is(bloc)) {
							// Local x and z are offset by the chunk's minimum block coordinates;
							// |= keeps change true once any removal or addition happened.
							change |= e.add(q.set(c.getMinBlockX() + x, y0 + y, c.getMinBlockZ() + z).asLong());
						}
					}
				}
			}
		}
		if (change) {
			r.setDirty();
		}
	}

	// --- verification une fois par jour de jeu, regardee toutes les 100 ticks serveur ---

	private static void tic(ServerTickEvent.Post evenement) {
		MinecraftServer serveur = evenement.getServer();
		// Work goes on only on ticks whose count leaves remainder 37 when divided by 100, that is
		// once every 100 ticks; the day test below then limits real passes to once per game day.
		if (serveur.getTickCount() % 100 != 37) {
			return;
		}
		ServerLevel o = serveur.overworld();
		RegistreOeufs r = de(serveur);
		// No pass runs while there is no current island, even for strata whose routines do not
		// read it.
		if (o == null || r == null || IleAbysse.actuelle() == null) {
			return;
		}
		// Day number from overworld day time: 50000 gives day 2. Only equality is tested, so
		// setting the time back also yields a different day and starts a pass.
		long jour = o.getDayTime() / 24000L;
		if (jour == r.dernierJour) {
			return;
		}
		// The day is recorded, and marked for saving, before the pass runs, so a pass that places
		// nothing is not retried until the day number changes again.
		r.dernierJour = jour;
		r.setDirty();
		for (String l : verifier(serveur, r)) {
			HoleMod.LOGGER.info("[Hole] oeufs (jour {}) : {}", jour, l);
		}
	}

	/** Une ligne de resultat par strate suivie. */
	static List<String> verifier(MinecraftServer serveur, RegistreOeufs r) {
		// The overworld is always checked as stratum 0 and each other stratum only when its level
		// exists, so the list holds one to eight lines.
		List<String> l = new ArrayList<>();
		l.add(verifier(serveur, r, serveur.overworld(), true));
		ServerLevel n1 = Strates.strate1(serveur);
		if (n1 != null) {
			l.add(verifier(serveur, r, n1, false));
		}
		ServerLevel n2 = Strates.strate2(serveur);
		if (n2 != null) {
			l.add(verifierS2(r, n2));
		}
		ServerLevel n3 = Strates.strate3(serveur);
		if (n3 != null) {
			l.add(verifierS3(r, n3));
		}
		ServerLevel n4 = Strates.strate4(serveur);
		if (n4 != null) {
			l.add(verifierS4(r, n4));
		}
		ServerLevel n5 = Strates.strate5(serveur);
		if (n5 != null) {
			l.add(verifierS5(r, n5));
		}
		ServerLevel n6 = Strates.strate6(serveur);
		if (n6 != null) {
			l.add(verifierS6(r, n6));
		}
		ServerLevel n13 = Strates.strate13(serveur);
		if (n13 != null) {
			l.add(verifierS13(r, n13));
		}
		return l;
	}

	/** Strate 0 (oeufs-0) ou 1 (oeufs-1 naturels). */
	private static String verifier(MinecraftServer serveur, RegistreOeufs r, ServerLevel niveau, boolean strate0) {
		// Shared by strata 0 and 1; the flag picks the name, how sites are built and how a spot is
		// found in the chunk.
		String nom = strate0 ? "strate 0" : "strate 1";
		Set<Long> e = r.ensemble(niveau);
		net.minecraft.world.level.block.Block b = bloc(niveau);
		IleAbysse ile = IleAbysse.actuelle();
		// e and b are null when the passed level is not a tracked stratum.
		if (e == null || b == null || ile == null) {
			return nom + " : pas de strate ou pas d'ile";
		}
		int oublies = 0;
		// The purge walks a copy so removing from e is allowed. A position is dropped only when
		// its chunk is already loaded and the block there is no longer the egg; positions in
		// unloaded chunks stay, as checking them would mean loading them.
		for (Long p : new ArrayList<>(e)) {
			BlockPos q = BlockPos.of(p);
			LevelChunk c = niveau.getChunkSource().getChunkNow(q.getX() >> 4, q.getZ() >> 4);
			if (c != null && !c.getBlockState(q).is(b)) {
				e.remove(p);
				oublies++;
			}
		}
		if (oublies > 0) {
			r.setDirty();
		}
		// Any remaining position, even one left unchecked in an unloaded chunk, counts as a
		// present egg and ends the pass; positions are listed only when there are at most three.
		if (!e.isEmpty()) {
			return String.format(Locale.ROOT, "%s : %d oeuf(s) suivi(s), rien a faire (%d position(s) perimee(s) oubliee(s))%s",
					nom, e.size(), oublies, e.size() <= 3 ? " " + positions(e) : "");
		}
		// Stratum 1 needs its terrain for both the site list and placeS1; stratum 0 never reads t.
		TerrainStrate1 t = strate0 ? null : TerrainStrate1.actuel();
		if (!strate0 && t == null) {
			return nom + " : aucun oeuf, terrain de la strate 1 indisponible";
		}
		// Sites : strate 0, ceux du trait de l'ile ; strate 1, les sites naturels hors fosse,
		// a l'interieur du rayon.
		List<BlockPos> sites = new ArrayList<>();
		if (strate0) {
			sites.addAll(TraitOeufDesir.sites(ile));
		} else {
			// Stratum 1 sites come from OeufsStrate1.sites over a radius of 1150 around 0,0 and
			// are kept only under 1090 blocks from the axis and where the column's fosse flag is
			// unset; a site at (800, 800) lies about 1131 blocks out and is dropped.
			int rc = 1150;
			for (BlockPos s : OeufsStrate1.sites(t, 0, 0, rc)) {
				if (Math.hypot(s.getX(), s.getZ()) < rc - 60 && !t.colonne(s.getX(), s.getZ()).fosse) {
					sites.add(s);
				}
			}
		}
		if (sites.isEmpty()) {
			return nom + " : aucun oeuf et aucun site naturel";
		}
		// The multiplication binds before the XOR, so the seed is the island seed XOR (day times
		// the constant): the same day always gives the same order, and the next day another.
		Collections.shuffle(sites, new Random(ile.graine ^ (niveau.getDayTime() / 24000L) * 0x9E3779B97F4A7C15L));
		// List.sort is stable and the comparator puts sites in loaded chunks first, so each group
		// keeps its shuffled order: shuffled [A unloaded, B loaded, C loaded] becomes [B, C, A].
		sites.sort((p, q) -> Boolean.compare(charge(niveau, q), charge(niveau, p)));

		StringBuilder essais = new StringBuilder();
		for (int i = 0; i < Math.min(ESSAIS, sites.size()); i++) {
			BlockPos s = sites.get(i);
			// Read before getChunk, which loads or generates the chunk, so the summary can tell
			// whether it was already loaded.
			boolean dejaCharge = charge(niveau, s);
			LevelChunk c = niveau.getChunk(s.getX() >> 4, s.getZ() >> 4);
			// This test follows getChunk on purpose: a freshly loaded chunk runs chargement, whose
			// scan can fill e, and returning here keeps a second egg from being placed beside the
			// found one.
			if (!e.isEmpty()) {
				// Le chargement du troncon a pu y decouvrir un oeuf.
				return String.format(Locale.ROOT,
						"%s : aucun oeuf suivi ; troncon du site (%d, %d) %s : oeuf trouve %s", nom,
						s.getX(), s.getZ(), dejaCharge ? "charge" : "charge pour l'occasion", positions(e));
			}
			// The search stays inside chunk c; null means no fitting spot there, and the next site
			// is tried.
			BlockPos p = strate0 ? placeS0(niveau, c, s) : placeS1(t, c, s);
			if (p != null) {
				// Flag 3 updates neighbours and sends the change to clients.
				niveau.setBlock(p, b.defaultBlockState(), 3);
				// Added only if absent, so the registry is marked dirty only on a real change.
				if (!e.contains(p.asLong())) {
					e.add(p.asLong());
					r.setDirty();
				}
				return String.format(Locale.ROOT,
						"%s : aucun oeuf ; reapparition en %s (site %d, %d, troncon %s)", nom,
						p.toShortString(), s.getX(), s.getZ(), dejaCharge ? "deja charge" : "charge pour l'occasion");
			}
			// Each failed site is appended, so the final message names all sites tried, at most
			// ESSAIS of them.
			essais.append(String.format(Locale.ROOT, " (%d, %d)", s.getX(), s.getZ()));
		}
		return nom + " : aucun oeuf ; pas de place naturelle aux sites" + essais;
	}

	/**
	 * Strate 2 : meme logique, un site = le centre d'une chambre a oeuf ({@link OeufsStrate2#chambres}).
	 * Reapparition sur le sol trouve pres du centre de la chambre.
	 */
	private static String verifierS2(RegistreOeufs r, ServerLevel niveau) {
		String nom = "strate 2";
		// The purge, early return, shuffle and loaded-first order below follow the stratum 0 and 1
		// routine, here on s2 with the island seed held by the stratum 2 terrain.
		net.minecraft.world.level.block.Block b = OeufsDesir.BLOC_2.get();
		int oublies = 0;
		for (Long p : new ArrayList<>(r.s2)) {
			BlockPos q = BlockPos.of(p);
			LevelChunk c = niveau.getChunkSource().getChunkNow(q.getX() >> 4, q.getZ() >> 4);
			if (c != null && !c.getBlockState(q).is(b)) {
				r.s2.remove(p);
				oublies++;
			}
		}
		if (oublies > 0) {
			r.setDirty();
		}
		if (!r.s2.isEmpty()) {
			return String.format(Locale.ROOT, "%s : %d oeuf(s) suivi(s), rien a faire (%d position(s) perimee(s) oubliee(s))%s",
					nom, r.s2.size(), oublies, r.s2.size() <= 3 ? " " + positions(r.s2) : "");
		}
		TerrainStrate2 t = TerrainStrate2.actuel();
		if (t == null) {
			return nom + " : aucun oeuf, terrain indisponible";
		}
		List<BlockPos> sites = new ArrayList<>();
		// One site per chamber index returned by chambres, at that chamber's centre.
		for (int i : OeufsStrate2.chambres(t)) {
			sites.add(OeufsStrate2.centre(t, i));
		}
		if (sites.isEmpty()) {
			return nom + " : aucun oeuf et aucune chambre a oeuf";
		}
		Collections.shuffle(sites, new Random(t.ile.graine ^ (niveau.getDayTime() / 24000L) * 0x9E3779B97F4A7C15L));
		sites.sort((p, q) -> Boolean.compare(charge(niveau, q), charge(niveau, p)));

		StringBuilder essais = new StringBuilder();
		for (int i = 0; i < Math.min(ESSAIS, sites.size()); i++) {
			BlockPos s = sites.get(i);
			boolean dejaCharge = charge(niveau, s);
			LevelChunk c = niveau.getChunk(s.getX() >> 4, s.getZ() >> 4);
			if (!r.s2.isEmpty()) {
				return String.format(Locale.ROOT, "%s : aucun oeuf suivi ; troncon de la chambre (%d, %d, %d) %s : oeuf trouve %s",
						nom, s.getX(), s.getY(), s.getZ(), dejaCharge ? "charge" : "charge pour l'occasion",
						positions(r.s2));
			}
			// sol receives the loaded chunk, the chamber centre and 12; its result is used as
			// chunk-local x and z with y taken as is, and null means no spot, so the next chamber
			// is tried.
			int[] p = OeufsStrate2.sol(c, s, 12);
			if (p != null) {
				// Local to world: in chunk x = 3 the minimum block x is 48, so p[0] = 5 gives x
				// 53.
				BlockPos q = new BlockPos(c.getPos().getMinBlockX() + p[0], p[1], c.getPos().getMinBlockZ() + p[2]);
				niveau.setBlock(q, b.defaultBlockState(), 3);
				if (r.s2.add(q.asLong())) {
					r.setDirty();
				}
				return String.format(Locale.ROOT, "%s : aucun oeuf ; reapparition en %s (chambre, troncon %s)",
						nom, q.toShortString(), dejaCharge ? "deja charge" : "charge pour l'occasion");
			}
			// Chamber sites are reported with their height as well, unlike the other strata.
			essais.append(String.format(Locale.ROOT, " (%d, %d, %d)", s.getX(), s.getY(), s.getZ()));
		}
		return nom + " : aucun oeuf ; pas de place aux chambres" + essais;
	}

	/**
	 * Strate 3 : meme logique, un site = juste au-dessus du sol d'un etang ({@link TerrainStrate3#etangs}).
	 * Reapparition au site meme s'il est libre.
	 */
	private static String verifierS3(RegistreOeufs r, ServerLevel niveau) {
		String nom = "strate 3";
		net.minecraft.world.level.block.Block b = OeufsDesir.BLOC_3.get();
		int oublies = 0;
		for (Long p : new ArrayList<>(r.s3)) {
			BlockPos q = BlockPos.of(p);
			LevelChunk c = niveau.getChunkSource().getChunkNow(q.getX() >> 4, q.getZ() >> 4);
			if (c != null && !c.getBlockState(q).is(b)) {
				r.s3.remove(p);
				oublies++;
			}
		}
		if (oublies > 0) {
			r.setDirty();
		}
		if (!r.s3.isEmpty()) {
			return String.format(Locale.ROOT, "%s : %d oeuf(s) suivi(s), rien a faire (%d position(s) perimee(s) oubliee(s))%s",
					nom, r.s3.size(), oublies, r.s3.size() <= 3 ? " " + positions(r.s3) : "");
		}
		TerrainStrate3 t = TerrainStrate3.actuel();
		if (t == null) {
			return nom + " : aucun oeuf, terrain indisponible";
		}
		List<BlockPos> sites = new ArrayList<>();
		for (int[] e : t.etangs()) {
			// Each pond entry is read as x then z, and its site is one block above that column's
			// floor height.
			sites.add(new BlockPos(e[0], t.colonne(e[0], e[1]).sol + 1, e[1]));
		}
		if (sites.isEmpty()) {
			return nom + " : aucun oeuf et aucun etang garde";
		}
		// The stratum 3 terrain's own seed drives this shuffle, not the island seed.
		Collections.shuffle(sites, new Random(t.graine ^ (niveau.getDayTime() / 24000L) * 0x9E3779B97F4A7C15L));
		sites.sort((p, q) -> Boolean.compare(charge(niveau, q), charge(niveau, p)));

		StringBuilder essais = new StringBuilder();
		for (int i = 0; i < Math.min(ESSAIS, sites.size()); i++) {
			BlockPos s = sites.get(i);
			boolean dejaCharge = charge(niveau, s);
			LevelChunk c = niveau.getChunk(s.getX() >> 4, s.getZ() >> 4);
			if (!r.s3.isEmpty()) {
				return String.format(Locale.ROOT, "%s : aucun oeuf suivi ; troncon de l'etang (%d, %d) %s : oeuf trouve %s",
						nom, s.getX(), s.getZ(), dejaCharge ? "charge" : "charge pour l'occasion", positions(r.s3));
			}
			// Le site doit etre libre : air, ou remplacable sans fluide.
			net.minecraft.world.level.block.state.BlockState ici = c.getBlockState(s);
			// No search around the site is made: a blocked site is recorded in essais and the next
			// one is tried.
			if (!ici.isAir() && !(ici.canBeReplaced() && ici.getFluidState().isEmpty())) {
				essais.append(String.format(Locale.ROOT, " (%d, %d)", s.getX(), s.getZ()));
				continue;
			}
			// The egg goes exactly at the site; the block under it is left as it is.
			niveau.setBlock(s, b.defaultBlockState(), 3);
			if (r.s3.add(s.asLong())) {
				r.setDirty();
			}
			return String.format(Locale.ROOT, "%s : aucun oeuf ; reapparition en %s (ilot, troncon %s)",
					nom, s.toShortString(), dejaCharge ? "deja charge" : "charge pour l'occasion");
		}
		return nom + " : aucun oeuf ; ilots occupes" + essais;
	}

	/**
	 * Strate 4 : meme logique, un site = deux blocs au-dessus de la hauteur d'un nid
	 * ({@link TerrainStrate4#nids}). Reapparition au site meme s'il est libre.
	 */
	private static String verifierS4(RegistreOeufs r, ServerLevel niveau) {
		String nom = "strate 4";
		net.minecraft.world.level.block.Block b = OeufsDesir.BLOC_4.get();
		int oublies = 0;
		for (Long p : new ArrayList<>(r.s4)) {
			BlockPos q = BlockPos.of(p);
			LevelChunk c = niveau.getChunkSource().getChunkNow(q.getX() >> 4, q.getZ() >> 4);
			if (c != null && !c.getBlockState(q).is(b)) {
				r.s4.remove(p);
				oublies++;
			}
		}
		if (oublies > 0) {
			r.setDirty();
		}
		if (!r.s4.isEmpty()) {
			return String.format(Locale.ROOT, "%s : %d oeuf(s) suivi(s), rien a faire (%d position(s) perimee(s) oubliee(s))%s",
					nom, r.s4.size(), oublies, r.s4.size() <= 3 ? " " + positions(r.s4) : "");
		}
		TerrainStrate4 t = TerrainStrate4.actuel();
		if (t == null) {
			return nom + " : aucun oeuf, terrain indisponible";
		}
		List<BlockPos> sites = new ArrayList<>();
		for (int[] e : t.nids()) {
			// Nest entries are read as x, z and a height, in that order; the site sits two blocks
			// above that height.
			sites.add(new BlockPos(e[0], e[2] + 2, e[1]));
		}
		if (sites.isEmpty()) {
			return nom + " : aucun oeuf et aucun nid";
		}
		Collections.shuffle(sites, new Random(t.graine ^ (niveau.getDayTime() / 24000L) * 0x9E3779B97F4A7C15L));
		sites.sort((p, q) -> Boolean.compare(charge(niveau, q), charge(niveau, p)));

		StringBuilder essais = new StringBuilder();
		for (int i = 0; i < Math.min(ESSAIS, sites.size()); i++) {
			BlockPos s = sites.get(i);
			boolean dejaCharge = charge(niveau, s);
			LevelChunk c = niveau.getChunk(s.getX() >> 4, s.getZ() >> 4);
			if (!r.s4.isEmpty()) {
				return String.format(Locale.ROOT, "%s : aucun oeuf suivi ; troncon du nid (%d, %d) %s : oeuf trouve %s",
						nom, s.getX(), s.getZ(), dejaCharge ? "charge" : "charge pour l'occasion", positions(r.s4));
			}
			net.minecraft.world.level.block.state.BlockState ici = c.getBlockState(s);
			if (!ici.isAir() && !(ici.canBeReplaced() && ici.getFluidState().isEmpty())) {
				essais.append(String.format(Locale.ROOT, " (%d, %d)", s.getX(), s.getZ()));
				continue;
			}
			niveau.setBlock(s, b.defaultBlockState(), 3);
			if (r.s4.add(s.asLong())) {
				r.setDirty();
			}
			return String.format(Locale.ROOT, "%s : aucun oeuf ; reapparition en %s (nid, troncon %s)",
					nom, s.toShortString(), dejaCharge ? "deja charge" : "charge pour l'occasion");
		}
		// Reached only when every tried site was blocked; essais then names each of them.
		return nom + " : aucun oeuf ; nids occupes" + essais;
	}

	/**
	 * Strate 5 : meme logique, un site = un autel ({@link AutelsStrate5#sites}). Reapparition =
	 * l'autel est repose avec son oeuf-5, puis son gardien est maintenu.
	 */
	static String verifierS5(RegistreOeufs r, ServerLevel niveau) {
		String nom = "strate 5";
		net.minecraft.world.level.block.Block b = OeufsDesir.BLOC_5.get();
		int oublies = 0;
		for (Long p : new ArrayList<>(r.s5)) {
			BlockPos q = BlockPos.of(p);
			LevelChunk c = niveau.getChunkSource().getChunkNow(q.getX() >> 4, q.getZ() >> 4);
			if (c != null && !c.getBlockState(q).is(b)) {
				r.s5.remove(p);
				oublies++;
			}
		}
		if (oublies > 0) {
			r.setDirty();
		}
		if (!r.s5.isEmpty()) {
			// Strata 5, 6 and 13 list tracked positions up to six, against three for the earlier
			// strata.
			return String.format(Locale.ROOT, "%s : %d oeuf(s) suivi(s), rien a faire (%d position(s) perimee(s) oubliee(s))%s",
					nom, r.s5.size(), oublies, r.s5.size() <= 6 ? " " + positions(r.s5) : "");
		}
		TerrainStrate5 t = TerrainStrate5.actuel();
		if (t == null) {
			return nom + " : aucun oeuf, terrain indisponible";
		}
		// Copied into a new list because the shuffle and sort below reorder it in place.
		List<BlockPos> sites = new ArrayList<>(AutelsStrate5.sites(t));
		if (sites.isEmpty()) {
			return nom + " : aucun oeuf et aucun autel";
		}
		Collections.shuffle(sites, new Random(t.graine ^ (niveau.getDayTime() / 24000L) * 0x9E3779B97F4A7C15L));
		sites.sort((p, q) -> Boolean.compare(charge(niveau, q), charge(niveau, p)));

		StringBuilder essais = new StringBuilder();
		for (int i = 0; i < Math.min(ESSAIS, sites.size()); i++) {
			BlockPos s = sites.get(i);
			boolean dejaCharge = charge(niveau, s);
			LevelChunk c = niveau.getChunk(s.getX() >> 4, s.getZ() >> 4);
			if (!r.s5.isEmpty()) {
				return String.format(Locale.ROOT, "%s : aucun oeuf suivi ; troncon de l'autel (%d, %d) %s : oeuf trouve %s",
						nom, s.getX(), s.getZ(), dejaCharge ? "charge" : "charge pour l'occasion", positions(r.s5));
			}
			net.minecraft.world.level.block.state.BlockState ici = c.getBlockState(s);
			if (!ici.isAir() && !(ici.canBeReplaced() && ici.getFluidState().isEmpty())) {
				essais.append(String.format(Locale.ROOT, " (%d, %d)", s.getX(), s.getZ()));
				continue;
			}
			// Unlike strata 3 and 4, the block under the site is rewritten too, with the node
			// block.
			reposerS5(niveau, s);
			if (r.s5.add(s.asLong())) {
				r.setDirty();
			}
			// Le gardien de l'autel est recree s'il manque.
			boolean gardien = com.fentetia.hole.faune.s5.FauneS5.maintenir(niveau, s);
			return String.format(Locale.ROOT,
					"%s : aucun oeuf ; reapparition en %s (autel, troncon %s, coeur %s)", nom,
					s.toShortString(), dejaCharge ? "deja charge" : "charge pour l'occasion",
					gardien ? "recree" : "deja la ou a la prochaine approche");
		}
		return nom + " : aucun oeuf ; autels occupes" + essais;
	}

	/** Strate 5 forcee : meme passe que le jour comme si aucun oeuf n'etait suivi, puis le suivi
	 *  d'origine est restaure. */
	public static String testerS5(ServerLevel niveau) {
		RegistreOeufs r = de(niveau.getServer());
		if (r == null) {
			return "pas de registre";
		}
		// The tracked set is kept aside and emptied so verifierS5 takes its placing path even
		// while eggs exist.
		Set<Long> garde = new HashSet<>(r.s5);
		r.s5.clear();
		String m = verifierS5(r, niveau);
		// The saved positions are merged back on top of whatever the pass added, so a new egg
		// stays tracked beside the old ones; the pass purged an empty set, so the old positions
		// return unchecked.
		r.s5.addAll(garde);
		// Marked dirty every time, even when nothing changed.
		r.setDirty();
		return m;
	}

	/** Un oeuf-5 suivi a distance de Manhattan au plus {@code portee} de {@code o}, ou {@code null}
	 *  s'il n'y en a pas. */
	@Nullable
	public static BlockPos suiviS5(ServerLevel niveau, BlockPos o, int portee) {
		RegistreOeufs r = de(niveau.getServer());
		if (r == null) {
			return null;
		}
		// Returns the first match in HashSet iteration order, not the nearest; distManhattan sums
		// the absolute x, y and z differences, so (1, 2, -3) is 6 away from the origin.
		for (long p : r.s5) {
			BlockPos q = BlockPos.of(p);
			if (q.distManhattan(o) <= portee) {
				return q;
			}
		}
		return null;
	}

	/** Repose un autel : noeud sous le site, oeuf-5 sur le site. */
	public static void reposerS5(ServerLevel niveau, BlockPos s) {
		// Writes two blocks, the node one below the site and then the egg at the site, both with
		// flag 3.
		niveau.setBlock(s.below(), Strate5.NOEUD.get().defaultBlockState(), 3);
		niveau.setBlock(s, OeufsDesir.BLOC_5.get().defaultBlockState(), 3);
	}

	/** Strate 6 : meme logique, un site = un nid ({@link OeufsStrate6#sites}). Reapparition = le nid
	 *  est repose avec son oeuf-6. */
	static String verifierS6(RegistreOeufs r, ServerLevel niveau) {
		String nom = "strate 6";
		net.minecraft.world.level.block.Block b = OeufsDesir.BLOC_6.get();
		int oublies = 0;
		for (Long p : new ArrayList<>(r.s6)) {
			BlockPos q = BlockPos.of(p);
			LevelChunk c = niveau.getChunkSource().getChunkNow(q.getX() >> 4, q.getZ() >> 4);
			if (c != null && !c.getBlockState(q).is(b)) {
				r.s6.remove(p);
				oublies++;
			}
		}
		if (oublies > 0) {
			r.setDirty();
		}
		if (!r.s6.isEmpty()) {
			return String.format(Locale.ROOT, "%s : %d oeuf(s) suivi(s), rien a faire (%d position(s) perimee(s) oubliee(s))%s",
					nom, r.s6.size(), oublies, r.s6.size() <= 6 ? " " + positions(r.s6) : "");
		}
		TerrainStrate6 t = TerrainStrate6.actuel();
		if (t == null) {
			return nom + " : aucun oeuf, terrain indisponible";
		}
		List<BlockPos> sites = new ArrayList<>(OeufsStrate6.sites(t));
		if (sites.isEmpty()) {
			return nom + " : aucun oeuf et aucun nid";
		}
		// The stratum 6 terrain's seed drives this shuffle.
		Collections.shuffle(sites, new Random(t.graine ^ (niveau.getDayTime() / 24000L) * 0x9E3779B97F4A7C15L));
		sites.sort((p, q) -> Boolean.compare(charge(niveau, q), charge(niveau, p)));

		StringBuilder essais = new StringBuilder();
		for (int i = 0; i < Math.min(ESSAIS, sites.size()); i++) {
			BlockPos s = sites.get(i);
			boolean dejaCharge = charge(niveau, s);
			LevelChunk c = niveau.getChunk(s.getX() >> 4, s.getZ() >> 4);
			if (!r.s6.isEmpty()) {
				return String.format(Locale.ROOT, "%s : aucun oeuf suivi ; troncon du nid (%d, %d) %s : oeuf trouve %s",
						nom, s.getX(), s.getZ(), dejaCharge ? "charge" : "charge pour l'occasion", positions(r.s6));
			}
			net.minecraft.world.level.block.state.BlockState ici = c.getBlockState(s);
			if (!ici.isAir() && !(ici.canBeReplaced() && ici.getFluidState().isEmpty())) {
				essais.append(String.format(Locale.ROOT, " (%d, %d)", s.getX(), s.getZ()));
				continue;
			}
			// The rock under the site is rewritten along with the egg.
			reposerS6(niveau, s);
			if (r.s6.add(s.asLong())) {
				r.setDirty();
			}
			return String.format(Locale.ROOT, "%s : aucun oeuf ; reapparition en %s (nid, troncon %s)",
					nom, s.toShortString(), dejaCharge ? "deja charge" : "charge pour l'occasion");
		}
		return nom + " : aucun oeuf ; nids occupes" + essais;
	}

	/** Strate 6 forcee : meme passe que le jour comme si aucun oeuf n'etait suivi, puis le suivi
	 *  d'origine est restaure. */
	public static String testerS6(ServerLevel niveau) {
		RegistreOeufs r = de(niveau.getServer());
		if (r == null) {
			return "pas de registre";
		}
		// Same keep, clear, run and merge-back steps as testerS5, on the stratum 6 set.
		Set<Long> garde = new HashSet<>(r.s6);
		r.s6.clear();
		String m = verifierS6(r, niveau);
		r.s6.addAll(garde);
		r.setDirty();
		return m;
	}

	/** Repose un nid : roche sous le site, oeuf-6 sur le site. */
	public static void reposerS6(ServerLevel niveau, BlockPos s) {
		niveau.setBlock(s.below(), Strate6.ROCHE.get().defaultBlockState(), 3);
		niveau.setBlock(s, OeufsDesir.BLOC_6.get().defaultBlockState(), 3);
	}

	/**
	 * Strate 13 : meme logique, un site = une pointe du plateau ({@link OeufsStrate13#sites}).
	 * Reapparition = l'oeuf revient au pied de la pointe.
	 */
	static String verifierS13(RegistreOeufs r, ServerLevel niveau) {
		String nom = "strate 13";
		net.minecraft.world.level.block.Block b = OeufsDesir.BLOC_13.get();
		int oublies = 0;
		for (Long p : new ArrayList<>(r.s13)) {
			BlockPos q = BlockPos.of(p);
			LevelChunk c = niveau.getChunkSource().getChunkNow(q.getX() >> 4, q.getZ() >> 4);
			if (c != null && !c.getBlockState(q).is(b)) {
				r.s13.remove(p);
				oublies++;
			}
		}
		if (oublies > 0) {
			r.setDirty();
		}
		if (!r.s13.isEmpty()) {
			return String.format(Locale.ROOT, "%s : %d oeuf(s) suivi(s), rien a faire (%d position(s) perimee(s) oubliee(s))%s",
					nom, r.s13.size(), oublies, r.s13.size() <= 6 ? " " + positions(r.s13) : "");
		}
		TerrainStrate13 t = TerrainStrate13.actuel();
		if (t == null) {
			return nom + " : aucun oeuf, terrain indisponible";
		}
		List<BlockPos> sites = new ArrayList<>(OeufsStrate13.sites(t));
		if (sites.isEmpty()) {
			return nom + " : aucun oeuf et aucune pointe de plateau";
		}
		// The stratum 13 shuffle seed comes from the terrain's faille seed.
		Collections.shuffle(sites, new Random((t.faille.graine ^ (niveau.getDayTime() / 24000L) * 0x9E3779B97F4A7C15L)));
		sites.sort((p, q) -> Boolean.compare(charge(niveau, q), charge(niveau, p)));

		StringBuilder essais = new StringBuilder();
		for (int i = 0; i < Math.min(ESSAIS, sites.size()); i++) {
			BlockPos s = sites.get(i);
			boolean dejaCharge = charge(niveau, s);
			LevelChunk c = niveau.getChunk(s.getX() >> 4, s.getZ() >> 4);
			if (!r.s13.isEmpty()) {
				return String.format(Locale.ROOT, "%s : aucun oeuf suivi ; troncon de la pointe (%d, %d) %s : oeuf trouve %s",
						nom, s.getX(), s.getZ(), dejaCharge ? "charge" : "charge pour l'occasion", positions(r.s13));
			}
			net.minecraft.world.level.block.state.BlockState ici = c.getBlockState(s);
			if (!ici.isAir() && !(ici.canBeReplaced() && ici.getFluidState().isEmpty())) {
				essais.append(String.format(Locale.ROOT, " (%d, %d)", s.getX(), s.getZ()));
				continue;
			}
			// reposerS13 changes three blocks, below, at and above the site, though only the site
			// itself was checked as free.
			reposerS13(niveau, s);
			if (r.s13.add(s.asLong())) {
				r.setDirty();
			}
			return String.format(Locale.ROOT, "%s : aucun oeuf ; reapparition en %s (pied de pointe, troncon %s)",
					nom, s.toShortString(), dejaCharge ? "deja charge" : "charge pour l'occasion");
		}
		return nom + " : aucun oeuf ; sites occupes" + essais;
	}

	/** Strate 13 forcee : meme passe que le jour comme si aucun oeuf n'etait suivi, puis le suivi
	 *  d'origine est restaure. */
	public static String testerS13(ServerLevel niveau) {
		RegistreOeufs r = de(niveau.getServer());
		if (r == null) {
			return "pas de registre";
		}
		// Same keep, clear, run and merge-back steps as testerS5, on the stratum 13 set.
		Set<Long> garde = new HashSet<>(r.s13);
		r.s13.clear();
		String m = verifierS13(r, niveau);
		r.s13.addAll(garde);
		r.setDirty();
		return m;
	}

	/** Strate 13 : la verification ordinaire, avec le registre de la partie. */
	public static String verifierS13(ServerLevel niveau) {
		RegistreOeufs r = de(niveau.getServer());
		// Nothing is cleared first, unlike testerS13.
		return r == null ? "pas de registre" : verifierS13(r, niveau);
	}

	/** Copie des positions des oeufs-13 suivis, vide sans registre. */
	public static Set<Long> suivisS13(MinecraftServer s) {
		RegistreOeufs r = de(s);
		// Set.copyOf gives an immutable copy, so callers cannot change the registry through it.
		return r == null ? Set.of() : Set.copyOf(r.s13);
	}

	/** Repose le pied d'une pointe : pierre vitrifiee sous le site, air au-dessus, oeuf-13 sur le site. */
	public static void reposerS13(ServerLevel niveau, BlockPos s) {
		// Written in order: vitrified stone below, air above, then the egg, each with flag 3.
		niveau.setBlock(s.below(), com.fentetia.hole.strate13.Strate13.VITRIFIEE.get().defaultBlockState(), 3);
		niveau.setBlock(s.above(), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
		niveau.setBlock(s, OeufsDesir.BLOC_13.get().defaultBlockState(), 3);
	}

	private static boolean charge(ServerLevel niveau, BlockPos s) {
		// getChunkNow returns a chunk only when already loaded and never loads one, so this test
		// can run inside the sorts without loading chunks.
		return niveau.getChunkSource().getChunkNow(s.getX() >> 4, s.getZ() >> 4) != null;
	}

	/** Positions ("x,y,z") d'un ensemble, pour les resumes. */
	private static String positions(Set<Long> e) {
		StringBuilder b = new StringBuilder();
		for (long p : e) {
			// toShortString gives "x, y, z" and spaces are removed, entries joined by one space:
			// positions (1, 64, -3) and (5, 70, 2) print as [1,64,-3 5,70,2] in set order, and an
			// empty set as [].
			b.append(b.length() == 0 ? "" : " ").append(BlockPos.of(p).toShortString().replace(" ", ""));
		}
		return "[" + b + "]";
	}

	/**
	 * Reapparition d'un oeuf-0 dans le troncon {@code c} : recherche en anneaux croissants autour de
	 * {@code s} de la premiere surface libre, sans fluide, ou l'oeuf tient, avec de l'air au-dessus ;
	 * {@code null} si aucune dans le troncon.
	 */
	@Nullable
	private static BlockPos placeS0(ServerLevel niveau, LevelChunk c, BlockPos s) {
		net.minecraft.world.level.block.Block bloc = OeufsDesir.BLOC_0.get();
		net.minecraft.world.level.block.state.BlockState oeuf = bloc.defaultBlockState();
		int x0 = c.getPos().getMinBlockX();
		int z0 = c.getPos().getMinBlockZ();
		// Rings grow by Chebyshev distance: ring 0 is the site, ring 1 its eight neighbours, up to
		// ring 15, which reaches every column of the 16-wide chunk from a site inside it.
		for (int rayon = 0; rayon <= 15; rayon++) {
			for (int dx = -rayon; dx <= rayon; dx++) {
				for (int dz = -rayon; dz <= rayon; dz++) {
					// Only cells at exactly this distance are visited, so each cell is tried once:
					// for rayon 2, (1, 1) is skipped and (2, -1) kept.
					if (Math.max(Math.abs(dx), Math.abs(dz)) != rayon) {
						continue;
					}
					int px = s.getX() + dx;
					int pz = s.getZ() + dz;
					// Cells outside chunk c are skipped so only that chunk is read.
					if (px < x0 || px > x0 + 15 || pz < z0 || pz > z0 + 15) {
						continue;
					}
					// The height is one above the column's highest motion-blocking block, leaves
					// not counted; px & 15 turns a world x into a chunk column, -1 giving 15.
					int y = c.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
							px & 15, pz & 15) + 1;
					BlockPos p = new BlockPos(px, y, pz);
					net.minecraft.world.level.block.state.BlockState ici = c.getBlockState(p);
					// The spot must be air or replaceable, hold no fluid, pass the egg's
					// canSurvive rule and have air above; the first spot in ring order that passes
					// wins.
					if ((ici.isAir() || ici.canBeReplaced()) && ici.getFluidState().isEmpty()
							&& oeuf.canSurvive(niveau, p) && c.getBlockState(p.above()).isAir()) {
						return p;
					}
				}
			}
		}
		return null;
	}

	/** Reapparition d'un oeuf-1 dans le troncon {@code c}, a la place choisie par
	 *  {@link OeufsStrate1#choisir} ; {@code null} si aucune. */
	@Nullable
	private static BlockPos placeS1(TerrainStrate1 t, LevelChunk c, BlockPos s) {
		// choisir receives the terrain, the chunk, the site and true, false and 15; its result is
		// used as chunk-local x and z with y taken as is.
		int[] p = OeufsStrate1.choisir(t, c, s, true, false, 15);
		if (p == null) {
			return null;
		}
		return new BlockPos(c.getPos().getMinBlockX() + p[0], p[1], c.getPos().getMinBlockZ() + p[2]);
	}

	// --- commande /fentetia_hole hole oeufs ---

	public static void enregistrer(CommandDispatcher<CommandSourceStack> d) {
		// Permission level 2 is required at the hole node, so it covers all three leaves: etat,
		// verifier and effacer.
		com.fentetia.hole.RacineCommande.enregistrer(d,
			Commands.literal("fentetia_hole").then(Commands.literal("hole").requires(s -> s.hasPermission(2))
				.then(Commands.literal("oeufs")
					.then(Commands.literal("etat").executes(RegistreOeufs::etat))
					.then(Commands.literal("verifier").executes(RegistreOeufs::forcer))
					.then(Commands.literal("effacer").executes(RegistreOeufs::effacer)))));
	}

	private static int etat(CommandContext<CommandSourceStack> ctx) {
		RegistreOeufs r = de(ctx.getSource().getServer());
		if (r == null) {
			return 0;
		}
		// Strata 0 to 2 always list their positions; the others list them only when they hold six
		// or fewer, leaving the list blank otherwise.
		String m = String.format(Locale.ROOT, "[Hole] oeufs suivis : strate 0 %d %s ; strate 1 %d %s ; strate 2 %d %s ; "
				+ "strate 3 %d %s ; strate 4 %d %s ; derniere verification jour %d",
				r.s0.size(), positions(r.s0), r.s1.size(), positions(r.s1), r.s2.size(), positions(r.s2),
				r.s3.size(), r.s3.size() <= 6 ? positions(r.s3) : "",
				r.s4.size(), r.s4.size() <= 6 ? positions(r.s4) : "",
				r.dernierJour)
				+ String.format(Locale.ROOT, " ; strate 5 %d %s ; strate 6 %d %s ; strate 13 %d %s",
				r.s5.size(), r.s5.size() <= 6 ? positions(r.s5) : "",
				r.s6.size(), r.s6.size() <= 6 ? positions(r.s6) : "",
				r.s13.size(), r.s13.size() <= 6 ? positions(r.s13) : "");
		ctx.getSource().sendSuccess(() -> Component.literal(m), false);
		// The command result is the total number of tracked positions over all eight sets.
		return r.s0.size() + r.s1.size() + r.s2.size() + r.s3.size() + r.s4.size() + r.s5.size() + r.s6.size() + r.s13.size();
	}

	/** {@code hole oeufs verifier} : lance tout de suite la verification faite d'ordinaire une fois par jour. */
	private static int forcer(CommandContext<CommandSourceStack> ctx) {
		RegistreOeufs r = de(ctx.getSource().getServer());
		// Fails on the same conditions that make tic skip a pass: no registry or no current
		// island.
		if (r == null || IleAbysse.actuelle() == null) {
			ctx.getSource().sendFailure(Component.literal("[Hole] oeufs : pas d'ile"));
			return 0;
		}
		// Runs the same full pass as the daily check but leaves dernierJour alone, so the daily
		// pass keeps its own schedule.
		List<String> l = verifier(ctx.getSource().getServer(), r);
		String m = "[Hole] oeufs : " + String.join(" | ", l);
		HoleMod.LOGGER.info(m);
		ctx.getSource().sendSuccess(() -> Component.literal(m), false);
		// The result is the number of strata checked.
		return l.size();
	}

	/** {@code hole oeufs effacer} : retire les blocs-oeufs suivis dans les troncons charges ; ceux des
	 *  chunks non charges restent en place et sont comptes a part. */
	private static int effacer(CommandContext<CommandSourceStack> ctx) {
		MinecraftServer serveur = ctx.getSource().getServer();
		RegistreOeufs r = de(serveur);
		if (r == null) {
			return 0;
		}
		int n = 0;
		int restants = 0;
		// The same eight levels as verifier; missing ones are skipped.
		for (ServerLevel niveau : new ServerLevel[] { serveur.overworld(), Strates.strate1(serveur),
				Strates.strate2(serveur), Strates.strate3(serveur), Strates.strate4(serveur),
				Strates.strate5(serveur), Strates.strate6(serveur), Strates.strate13(serveur) }) {
			if (niveau == null) {
				continue;
			}
			Set<Long> e = r.ensemble(niveau);
			// Iterates over a copy so changes to the set while blocks are removed cannot break the
			// loop.
			for (long p : new ArrayList<>(e)) {
				BlockPos q = BlockPos.of(p);
				// Only loaded chunks are touched, so nothing is loaded; positions elsewhere are
				// counted in restants. false tells removeBlock the block is not being moved.
				if (charge(niveau, q)) {
					niveau.removeBlock(q, false);
					n++;
				} else {
					restants++;
				}
			}
		}
		// Copies are needed because the message lambda can capture only effectively final locals.
		int fn = n;
		int fr = restants;
		ctx.getSource().sendSuccess(() -> Component.literal("[Hole] oeufs effaces : " + fn
				+ " (non charges, gardes : " + fr + ")"), false);
		// Returns the number of blocks removed, not counting those left in unloaded chunks.
		return n;
	}
}
