package com.fentetia.organic;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Modificateurs d'attributs du niveau d'évolution : par niveau au-delà du premier, +10 % de vie,
 * +5 % de dégâts et +0,5 d'armure. Ils remplacent ceux d'un niveau précédent (même identifiant).
 */
public final class OrganicLevelModifiers {

    private static final ResourceLocation HEALTH = ResourceLocation.fromNamespaceAndPath("fentetia", "organic_level_health");
    private static final ResourceLocation DAMAGE = ResourceLocation.fromNamespaceAndPath("fentetia", "organic_level_damage");
    private static final ResourceLocation ARMOR = ResourceLocation.fromNamespaceAndPath("fentetia", "organic_level_armor");

    private static final double HEALTH_PER_LEVEL = 0.10D;
    private static final double DAMAGE_PER_LEVEL = 0.05D;
    private static final double ARMOR_PER_LEVEL = 0.5D;

    private OrganicLevelModifiers() {}

    public static void apply(Mob mob, int level) {
        int steps = Math.max(0, level - OrganicEvolutionData.DEFAULT_LEVEL);
        set(mob, Attributes.MAX_HEALTH, HEALTH, HEALTH_PER_LEVEL * steps, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        set(mob, Attributes.ATTACK_DAMAGE, DAMAGE, DAMAGE_PER_LEVEL * steps, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        set(mob, Attributes.ARMOR, ARMOR, ARMOR_PER_LEVEL * steps, AttributeModifier.Operation.ADD_VALUE);
        // The extra health is given at once, so a levelled mob does not start wounded.
        mob.setHealth(mob.getMaxHealth());
    }

    private static void set(Mob mob, Holder<Attribute> attribute, ResourceLocation id, double amount,
                            AttributeModifier.Operation operation) {
        AttributeInstance instance = mob.getAttribute(attribute);
        // Mobs without the attribute keep nothing of this step.
        if (instance == null) {
            return;
        }
        instance.removeModifier(id);
        if (amount > 0D) {
            instance.addPermanentModifier(new AttributeModifier(id, amount, operation));
        }
    }
}
