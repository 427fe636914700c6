package com.fentetia.client.render;

import com.fentetia.chimere.BlessingWheelSlots;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Client-side snapshot of one wheel: item order plus everything derived from it.
 *
 * The slot order, the rare-slot positions, the blur colours and the item icons are computed
 * once here, so every view drawn from this model shows the same wheel.
 */
public final class BlessingWheelModel {
    /** Slot width, in flattened pixels, of a wheel holding at least a full wheel's slots. */
    public static final double SLOT_WIDTH_FULL_WHEEL = 18.0;

    /** Resolution of the mini wheel: 360 cells, one degree each. */
    private static final int MINI_BUCKETS = 360;

    /** Items owning at most this many slots count as rare. */
    private static final int RARE_SLOT_COUNT = 2;

    /**
     * Entry index per slot, read unsigned with & 0xFF, so up to 256 distinct entries fit.
     */
    private final byte[] slots;
    private final double slotWidth;
    private final List<Entry> entries;
    /** Display colour per item, already lifted so dark base colours stay readable. */
    private final int[] baseColors;
    /** Mean colour across the band, weighted by how many slots each item owns. */
    private final int averageColor;
    /** Per-degree colour for the mini wheel, sampled at each degree's centre. */
    private final int[] miniColors;
    /** Slot indexes of the rare items, for marking on the mini wheel. */
    private final int rareSlots[];

    /** Everything the renderer needs about one item. */
    public record Entry(Component displayName, String shortName, ItemStack icon, int baseColor, int accentColor) {}

    /**
     * `counts` must line up with `entries` index for index, and every index in the built slot
     * order must be below entries.size(). For the width, 50 slots against a 100-slot full wheel
     * gives 18 × 100 / 50 = 36 px, so the circumference stays 1800 px.
     */
    public BlessingWheelModel(List<Entry> entries, int[] counts, long shuffleSeed, int fullWheelSlots) {
        this.slots = BlessingWheelSlots.buildAndShuffle(counts, shuffleSeed);
        // A wheel with fewer slots than a full wheel widens its slots, so the band keeps
        // a full wheel's circumference.
        this.slotWidth = SLOT_WIDTH_FULL_WHEEL
                * Math.max(fullWheelSlots, slots.length) / slots.length;
        this.entries = List.copyOf(entries);

        this.baseColors = new int[entries.size()];
        for (int i = 0; i < baseColors.length; i++) {
            baseColors[i] = liftDark(entries.get(i).baseColor());
        }
        this.averageColor = weightedAverage(baseColors, counts);
        this.miniColors = new int[MINI_BUCKETS];
        // With 50 slots, bucket 0 samples 0.5 × 50 / 360 ≈ 0.07, which is slot 0, and bucket 359
        // samples ≈ 49.9, which is slot 49.
        for (int b = 0; b < MINI_BUCKETS; b++) {
            // Sample the slot sequence at the bucket's centre, so every item's span stays
            // proportional to its slot count.
            miniColors[b] = baseColors[entryIndexAt((long) ((b + 0.5) * slots.length / MINI_BUCKETS))];
        }
        rareSlots = findRareSlots(counts);
    }

    public int size() {
        return slots.length;
    }

    public double slotWidth() {
        return slotWidth;
    }

    /** One revolution of the band, in flattened pixels. */
    public double circumference() {
        return slotWidth * slots.length;
    }

    /** Slot under flattened position `position`. */
    public long slotAt(double position) {
        // Math.floor rather than a cast, so negative positions fall into negative slots: -0.5
        // gives slot -1, where a cast would give 0.
        return (long) Math.floor(position / slotWidth);
    }

    public int entryIndexAt(long slot) {
        // Any slot number wraps onto the wheel, negatives included, so slot -1 on a 50-slot wheel
        // reads slot 49.
        return slots[(int) Math.floorMod(slot, (long) slots.length)] & 0xFF;
    }

    public Component displayName(int entry) {
        return entries.get(entry).displayName();
    }

    public String shortName(int entry) {
        return entries.get(entry).shortName();
    }

    public ItemStack icon(int entry) {
        return entries.get(entry).icon();
    }

    public int baseColor(int entry) {
        return baseColors[entry];
    }

    public int accentColor(int entry) {
        return entries.get(entry).accentColor();
    }

    public int averageColor() {
        return averageColor;
    }

    /**
     * This and rareSlots() return the live arrays, not copies, so callers must not write to them.
     */
    public int[] miniColors() {
        return miniColors;
    }

    public int[] rareSlots() {
        return rareSlots;
    }

    /** Slots holding an item with a count of 1 to 2. */
    private int[] findRareSlots(int[] counts) {
        boolean[] rare = new boolean[counts.length];
        for (int i = 0; i < counts.length; i++) {
            // A count of zero owns no slots and is never marked rare.
            rare[i] = counts[i] > 0 && counts[i] <= RARE_SLOT_COUNT;
        }
        List<Integer> found = new ArrayList<>();
        for (int i = 0; i < slots.length; i++) {
            // The result holds one index per rare slot, in ascending slot order.
            if (rare[slots[i] & 0xFF]) found.add(i);
        }
        return found.stream().mapToInt(Integer::intValue).toArray();
    }

    /** Lifts colours whose brightest channel is below 70, so dark items stay legible. */
    private static int liftDark(int color) {
        int max = Math.max((color >> 16) & 0xFF, Math.max((color >> 8) & 0xFF, color & 0xFF));
        return max >= 70 ? color : BlessingWheelRenderer.mix(color, 0xFF4A4656, 0.45F);
    }

    /** Weighted mean over the wheel's RGB — the colour the motion blur sinks towards. */
    private static int weightedAverage(int[] colors, int[] weights) {
        long r = 0, g = 0, b = 0, total = 0;
        for (int i = 0; i < colors.length; i++) {
            r += ((colors[i] >> 16) & 0xFF) * (long) weights[i];
            g += ((colors[i] >> 8) & 0xFF) * (long) weights[i];
            b += (colors[i] & 0xFF) * (long) weights[i];
            total += weights[i];
        }
        // All-zero weights would divide by zero, so a fixed opaque colour stands in.
        if (total == 0) return 0xFF555060;
        // Alpha is forced opaque. Shifts bind tighter than |, so each quotient is shifted before
        // the channels are joined.
        return 0xFF000000 | (int) (r / total) << 16 | (int) (g / total) << 8 | (int) (b / total);
    }
}
