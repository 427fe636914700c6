// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.ai.targeting;

import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Which entities count as targets: range, line of sight and a selector. */
public class TargetingConditions {
    private final boolean isCombat;
    private double range = -1.0;
    private boolean checkLineOfSight = true;
    private boolean testInvisible = true;
    @Nullable
    private Predicate<LivingEntity> selector;

    private TargetingConditions(boolean isCombat) { this.isCombat = isCombat; }

    public static TargetingConditions forCombat() { return new TargetingConditions(true); }

    public static TargetingConditions forNonCombat() { return new TargetingConditions(false); }

    public TargetingConditions range(double range) { this.range = range; return this; }

    public TargetingConditions ignoreInvisibilityTesting() { this.testInvisible = false; return this; }

    public TargetingConditions ignoreLineOfSight() { this.checkLineOfSight = false; return this; }

    public TargetingConditions selector(@Nullable Predicate<LivingEntity> selector) { this.selector = selector; return this; }

    public boolean test(@Nullable LivingEntity attacker, LivingEntity target) {
        if (attacker == target || !target.isAlive() || target.isSpectator()) return false;
        if (selector != null && !selector.test(target)) return false;
        // In combat Minecraft also turns down a target allied to the attacker or of an entity type
        // it cannot attack, and with no attacker a peaceful level; this stub checks none of these.
        if (isCombat && (target.isInvulnerable() || attacker != null && !attacker.canAttack(target))) return false;
        if (attacker != null) {
            if (range > 0.0) {
                double r = Math.max(range * (testInvisible ? target.getVisibilityPercent(attacker) : 1.0), 2.0);
                if (attacker.distanceToSqr(target) > r * r) return false;
            }
            if (checkLineOfSight && attacker instanceof Mob mob && !mob.getSensing().hasLineOfSight(target)) return false;
        }
        return true;
    }
}
