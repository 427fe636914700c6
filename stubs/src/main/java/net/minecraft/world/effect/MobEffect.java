// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.effect;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.neoforged.neoforge.common.EffectCure;
import net.neoforged.neoforge.common.EffectCures;

/**
 * A status effect: its category, colour and the attribute modifiers it puts on while active
 * (scaled by amplifier + 1). What it does each tick is applyEffectTick (nothing by default).
 */
public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private final Map<Holder<Attribute>, AttributeModifier> attributeModifiers = new HashMap<>();

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory getCategory() { return category; }
    public int getColor() { return color; }
    public boolean isInstantenous() { return false; }

    /**
     * Unlike the game, this stub gives "effect.unregistered" rather than
     * "effect.unregistered_sadface" for an unregistered effect, and keeps slashes in the path
     * where the game turns them into dots.
     */
    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.MOB_EFFECT.getKey(this);
        return id == null ? "effect.unregistered" : "effect." + id.getNamespace() + "." + id.getPath();
    }

    public Component getDisplayName() { return Component.translatable(getDescriptionId()); }

    /** Called each tick that shouldApplyEffectTickThisTick allows; false removes the effect. */
    public boolean applyEffectTick(LivingEntity entity, int amplifier) { return true; }

    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) { return false; }

    public void onEffectAdded(LivingEntity entity, int amplifier) {}

    /**
     * This stub adds only the milk cure; NeoForge's default also adds the totem-protection cure.
     */
    public void fillEffectCures(Set<EffectCure> cures, MobEffectInstance instance) { cures.add(EffectCures.MILK); }

    public MobEffect addAttributeModifier(Holder<Attribute> attribute, ResourceLocation id, double amount, AttributeModifier.Operation operation) {
        attributeModifiers.put(attribute, new AttributeModifier(id, amount, operation));
        return this;
    }

    public void createModifiers(int amplifier, java.util.function.BiConsumer<Holder<Attribute>, AttributeModifier> output) {
        attributeModifiers.forEach((a, m) -> output.accept(a, new AttributeModifier(m.id(), m.amount() * (amplifier + 1), m.operation())));
    }

    public void addAttributeModifiers(AttributeMap map, int amplifier) {
        attributeModifiers.forEach((attribute, m) -> {
            AttributeInstance i = map.getInstance(attribute);
            if (i != null) {
                i.removeModifier(m.id());
                i.addTransientModifier(new AttributeModifier(m.id(), m.amount() * (amplifier + 1), m.operation()));
            }
        });
    }

    public void removeAttributeModifiers(AttributeMap map) {
        attributeModifiers.forEach((attribute, m) -> {
            AttributeInstance i = map.getInstance(attribute);
            if (i != null) i.removeModifier(m.id());
        });
    }
}
