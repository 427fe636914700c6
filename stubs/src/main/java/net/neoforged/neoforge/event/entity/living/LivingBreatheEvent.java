// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

/** Each tick: whether the entity can breathe and how much air it uses or gets back. */
public class LivingBreatheEvent extends LivingEvent {
    private boolean canBreathe;
    private int consumeAirAmount;
    private int refillAirAmount;

    public LivingBreatheEvent(LivingEntity entity, boolean canBreathe, int consumeAirAmount, int refillAirAmount) {
        super(entity);
        this.canBreathe = canBreathe;
        this.consumeAirAmount = consumeAirAmount;
        this.refillAirAmount = refillAirAmount;
    }

    public boolean canBreathe() {
        return canBreathe;
    }

    public int getConsumeAirAmount() {
        return consumeAirAmount;
    }

    public int getRefillAirAmount() {
        return refillAirAmount;
    }

    public void setConsumeAirAmount(int montant) {
        this.consumeAirAmount = Math.max(0, montant);
    }
}
