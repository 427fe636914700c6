// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.EffectCure;

/** An event about an effect on a living entity. */
public abstract class MobEffectEvent extends LivingEvent {
    private final MobEffectInstance effectInstance;

    protected MobEffectEvent(LivingEntity entity, MobEffectInstance effectInstance) {
        super(entity);
        this.effectInstance = effectInstance;
    }

    public MobEffectInstance getEffectInstance() {
        return effectInstance;
    }

    /** An effect is removed (by a cure, when cure is not null); cancelling keeps it. */
    public static class Remove extends MobEffectEvent implements ICancellableEvent {
        private final Holder<MobEffect> effect;
        private final EffectCure cure;

        public Remove(LivingEntity entity, Holder<MobEffect> effect, EffectCure cure, MobEffectInstance instance) {
            super(entity, instance);
            this.effect = effect;
            this.cure = cure;
        }

        public Holder<MobEffect> getEffect() {
            return effect;
        }

        public EffectCure getCure() {
            return cure;
        }
    }

    /** Whether an effect may be applied; DO_NOT_APPLY refuses it. */
    public static class Applicable extends MobEffectEvent {
        private final Entity effectSource;
        private Result result = Result.DEFAULT;

        public Applicable(LivingEntity entity, MobEffectInstance instance, Entity effectSource) {
            super(entity, instance);
            this.effectSource = effectSource;
        }

        public Entity getEffectSource() {
            return effectSource;
        }

        public Result getResult() {
            return result;
        }

        public void setResult(Result resultat) {
            this.result = resultat;
        }

        public enum Result {
            APPLY,
            DEFAULT,
            DO_NOT_APPLY
        }
    }

    /** An effect was added (or replaced). */
    public static class Added extends MobEffectEvent {
        private final MobEffectInstance oldEffectInstance;
        private final Entity effectSource;

        public Added(LivingEntity entity, MobEffectInstance oldEffectInstance, MobEffectInstance instance, Entity effectSource) {
            super(entity, instance);
            this.oldEffectInstance = oldEffectInstance;
            this.effectSource = effectSource;
        }

        public Entity getEffectSource() {
            return effectSource;
        }
    }

    /** An effect ran out. */
    public static class Expired extends MobEffectEvent {
        public Expired(LivingEntity entity, MobEffectInstance instance) {
            super(entity, instance);
        }
    }
}
