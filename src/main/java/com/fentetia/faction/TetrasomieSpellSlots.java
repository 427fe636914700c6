/*
 * Treats a player's spell loadout as a list of COUNT positions where EMPTY marks an unused one.
 * The helpers read and replace positions while tolerating a null, short or overlong input list.
 */
package com.fentetia.faction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Six emplacements de sorts choisis par le joueur ; une case vide vaut {@link #EMPTY}.
 */
public final class TetrasomieSpellSlots {
    public static final int COUNT = 6;
    public static final String EMPTY = "";

    private TetrasomieSpellSlots() {
    }

    public static List<String> emptyList() {
        return List.of(EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY);
    }

    /**
     * Copies up to COUNT entries into a six-entry list, turning null entries into EMPTY and
     * padding or truncating as needed; [a, null] becomes [a, "", "", "", "", ""].
     */
    public static List<String> normalize(List<String> slots) {
        List<String> normalized = new java.util.ArrayList<>(emptyList());
        if (slots == null) {
            return normalized;
        }
        for (int i = 0; i < Math.min(COUNT, slots.size()); i++) {
            String spellId = slots.get(i);
            normalized.set(i, spellId == null ? EMPTY : spellId);
        }
        return Collections.unmodifiableList(normalized);
    }

    public static boolean isValidSlot(int slot) {
        return slot >= 0 && slot < COUNT;
    }

    /**
     * Indices outside 0 to 5, a null list and positions past the end of a short list all read as
     * EMPTY.
     */
    public static String get(List<String> slots, int slot) {
        if (!isValidSlot(slot) || slots == null || slot >= slots.size()) {
            return EMPTY;
        }
        String spellId = slots.get(slot);
        return spellId == null ? EMPTY : spellId;
    }

    /**
     * An invalid index returns the slots only normalized; otherwise that position is replaced, and
     * a null spell id clears it to EMPTY.
     */
    public static List<String> withSpell(List<String> slots, int slot, String spellId) {
        if (!isValidSlot(slot)) {
            return normalize(slots);
        }
        List<String> updated = new java.util.ArrayList<>(normalize(slots));
        updated.set(slot, spellId == null ? EMPTY : spellId);
        return Collections.unmodifiableList(updated);
    }
}
