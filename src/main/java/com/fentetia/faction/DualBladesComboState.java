/*
 * Tracks where each player stands in a three-step dual-blade combo: right slash, left slash, cross
 * finisher. Positions live in a concurrent map keyed by UUID, and a missing entry reads as the
 * first step. consumeNextStep returns the current step and moves it forward with wraparound, so
 * step 2 is followed by 0.
 */
package com.fentetia.faction;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class DualBladesComboState {
    public static final int COMBO_LENGTH = 3;

    public static final int STEP_RIGHT_SLASH = 0;
    public static final int STEP_LEFT_SLASH = 1;
    public static final int STEP_CROSS_FINISHER = 2;

    private static final Map<UUID, Integer> NEXT_STEP = new ConcurrentHashMap<>();

    private DualBladesComboState() {
    }

    public static int peekNextStep(UUID playerId) {
        return NEXT_STEP.getOrDefault(playerId, STEP_RIGHT_SLASH);
    }

    public static int consumeNextStep(UUID playerId) {
        int step = peekNextStep(playerId);
        NEXT_STEP.put(playerId, (step + 1) % COMBO_LENGTH);
        return step;
    }

    public static boolean validateExpectedStep(UUID playerId, int expectedStep) {
        return peekNextStep(playerId) == expectedStep;
    }

    public static void reset(UUID playerId) {
        NEXT_STEP.put(playerId, STEP_RIGHT_SLASH);
    }

    public static void clear(UUID playerId) {
        NEXT_STEP.remove(playerId);
    }

    /**
     * Sets the next step from the one actually performed, ignoring the stored value: a performed
     * step 2 makes the next one (2 + 1) % 3 = 0.
     */
    public static void syncAfterPerformedStep(UUID playerId, int performedStep) {
        NEXT_STEP.put(playerId, (performedStep + 1) % COMBO_LENGTH);
    }

    public static boolean isOffHandStep(int step) {
        return step == STEP_LEFT_SLASH;
    }

    /**
     * Only the left slash, the offhand step, suppresses the normal attack; the other two steps let
     * it run.
     */
    public static boolean cancelsVanillaAttack(int step) {
        return step == STEP_LEFT_SLASH;
    }
}
