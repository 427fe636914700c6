// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.event.entity.EntityEvent;

/** An event about a living entity. */
public abstract class LivingEvent extends EntityEvent {
    protected LivingEvent(LivingEntity entity) {
        super(entity);
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) super.getEntity();
    }

    /** The entity jumps. */
    public static class LivingJumpEvent extends LivingEvent {
        public LivingJumpEvent(LivingEntity entity) {
            super(entity);
        }
    }

    /** How visible the entity is to another one looking for it. */
    public static class LivingVisibilityEvent extends LivingEvent {
        private double visibilityModifier;

        public LivingVisibilityEvent(LivingEntity entity, double visibilityModifier) {
            super(entity);
            this.visibilityModifier = visibilityModifier;
        }

        public void modifyVisibility(double facteur) {
            visibilityModifier *= facteur;
        }
    }
}
