/*
 * Builds the blessing wheel, where each catalog god gets as many segments as it has blessing slots
 * left, in catalog order. Those per-god counts feed buildAndShuffle, which stores one byte per
 * segment holding the god's catalog index and shuffles them from a seed, so the same counts and
 * seed give the same board. pickWinIndex then picks a segment that shows a chosen god's index.
 */
package com.fentetia.chimere;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;

/** Segmenty koła: każdy bóg ma tyle pól, ile pozostało mu wolnych miejsc (do max). */
public final class BlessingWheelSlots {
	private BlessingWheelSlots() {}

	public static int[] remainingCounts(GodBlessingRegistry reg) {
		int[] out = new int[GodCatalog.ALL.size()];
		for (int i = 0; i < GodCatalog.ALL.size(); i++) {
			GodDefinition god = GodCatalog.ALL.get(i);
			// Gods reported as having no capacity get zero segments and so never appear on the
			// board.
			out[i] = reg.hasCapacity(god) ? BlessingRoller.remainingCapacity(god, reg) : 0;
		}
		return out;
	}

	public static int fullWheelSlots() {
		int s = 0;
		for (GodDefinition god : GodCatalog.ALL) {
			s += god.maxBlessings();
		}
		return s;
	}

	public static List<String> godIds() {
		List<String> ids = new ArrayList<>(GodCatalog.ALL.size());
		for (GodDefinition god : GodCatalog.ALL) {
			ids.add(god.id());
		}
		return ids;
	}

	public static int totalSlots(int[] counts) {
		int t = 0;
		for (int c : counts) {
			t += c;
		}
		return t;
	}

	/** Indeks boga w katalogu albo -1. */
	public static int indexOfGod(String godId) {
		for (int i = 0; i < GodCatalog.ALL.size(); i++) {
			if (GodCatalog.ALL.get(i).id().equals(godId)) {
				return i;
			}
		}
		return -1;
	}

	/** Plansza: na każdej pozycji indeks boga; kolejność tasowana ziarnem. */
	public static byte[] buildAndShuffle(int[] counts, long seed) {
		int total = totalSlots(counts);
		byte[] slots = new byte[total];
		int pos = 0;
		for (int gi = 0; gi < counts.length; gi++) {
			for (int k = 0; k < counts[gi]; k++) {
				// For counts {2,1} this fills [0,0,1] before shuffling.
				slots[pos++] = (byte) gi;
			}
		}
		shuffle(slots, seed);
		return slots;
	}

	private static void shuffle(byte[] slots, long seed) {
		RandomSource r = RandomSource.create(seed);
		// Fisher-Yates shuffle from the end, swapping each position with a random position at or
		// before it.
		for (int i = slots.length - 1; i > 0; i--) {
			int j = r.nextInt(i + 1);
			byte tmp = slots[i];
			slots[i] = slots[j];
			slots[j] = tmp;
		}
	}

	/** Losowa pozycja na planszy odpowiadająca kategorii {@code godIndex}. */
	public static int pickWinIndex(byte[] slots, int godIndex, RandomSource random) {
		List<Integer> idx = new ArrayList<>();
		for (int i = 0; i < slots.length; i++) {
			// Masking reads the byte back as unsigned, so indices 128 to 255 still match.
			if ((slots[i] & 0xFF) == godIndex) {
				idx.add(i);
			}
		}
		if (idx.isEmpty()) {
			// When no segment belongs to that god, position 0 is returned.
			return 0;
		}
		return idx.get(random.nextInt(idx.size()));
	}
}
