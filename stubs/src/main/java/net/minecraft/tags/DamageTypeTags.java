// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/** The vanilla damage type tags that the mod uses; the contents given here stand when no data file gives the tag. */
public final class DamageTypeTags {
    private DamageTypeTags() {}

    public static final TagKey<DamageType> AVOIDS_GUARDIAN_THORNS = Registry.builtInTag(bind("avoids_guardian_thorns"),
            "minecraft:magic", "minecraft:thorns", "minecraft:explosion", "minecraft:player_explosion");
    public static final TagKey<DamageType> BYPASSES_ARMOR = Registry.builtInTag(bind("bypasses_armor"),
            "minecraft:on_fire", "minecraft:in_wall", "minecraft:cramming", "minecraft:drown",
            "minecraft:fly_into_wall", "minecraft:generic", "minecraft:wither", "minecraft:dragon_breath",
            "minecraft:starve", "minecraft:fall", "minecraft:freeze", "minecraft:stalagmite", "minecraft:magic",
            "minecraft:indirect_magic", "minecraft:fell_out_of_world", "minecraft:generic_kill",
            "minecraft:sonic_boom", "minecraft:outside_border");
    public static final TagKey<DamageType> BYPASSES_COOLDOWN = bind("bypasses_cooldown");
    public static final TagKey<DamageType> BYPASSES_SHIELD = Registry.builtInTag(bind("bypasses_shield"),
            "#minecraft:bypasses_armor", "minecraft:falling_anvil", "minecraft:falling_stalactite");
    public static final TagKey<DamageType> BYPASSES_EFFECTS = Registry.builtInTag(bind("bypasses_effects"),
            "minecraft:starve");
    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY = Registry.builtInTag(bind("bypasses_invulnerability"),
            "minecraft:fell_out_of_world", "minecraft:generic_kill");
    public static final TagKey<DamageType> BYPASSES_RESISTANCE = Registry.builtInTag(bind("bypasses_resistance"),
            "minecraft:fell_out_of_world", "minecraft:generic_kill");
    public static final TagKey<DamageType> IS_DROWNING = Registry.builtInTag(bind("is_drowning"),
            "minecraft:drown");
    public static final TagKey<DamageType> IS_EXPLOSION = Registry.builtInTag(bind("is_explosion"),
            "minecraft:explosion", "minecraft:player_explosion", "minecraft:fireworks", "minecraft:bad_respawn_point");
    public static final TagKey<DamageType> IS_FALL = Registry.builtInTag(bind("is_fall"),
            "minecraft:fall", "minecraft:stalagmite");
    public static final TagKey<DamageType> IS_FIRE = Registry.builtInTag(bind("is_fire"),
            "minecraft:in_fire", "minecraft:campfire", "minecraft:on_fire", "minecraft:lava", "minecraft:hot_floor",
            "minecraft:fireball", "minecraft:unattributed_fireball");
    public static final TagKey<DamageType> IS_FREEZING = Registry.builtInTag(bind("is_freezing"),
            "minecraft:freeze");
    public static final TagKey<DamageType> IS_LIGHTNING = Registry.builtInTag(bind("is_lightning"),
            "minecraft:lightning_bolt");
    public static final TagKey<DamageType> IS_PLAYER_ATTACK = Registry.builtInTag(bind("is_player_attack"),
            "minecraft:player_attack");
    public static final TagKey<DamageType> IS_PROJECTILE = Registry.builtInTag(bind("is_projectile"),
            "minecraft:arrow", "minecraft:trident", "minecraft:mob_projectile", "minecraft:fireball",
            "minecraft:unattributed_fireball", "minecraft:wither_skull", "minecraft:thrown", "minecraft:wind_charge",
            "minecraft:spit");
    public static final TagKey<DamageType> NO_KNOCKBACK = Registry.builtInTag(bind("no_knockback"),
            "minecraft:explosion", "minecraft:player_explosion", "minecraft:bad_respawn_point", "minecraft:in_fire",
            "minecraft:lightning_bolt", "minecraft:on_fire", "minecraft:lava", "minecraft:hot_floor",
            "minecraft:in_wall", "minecraft:cramming", "minecraft:drown", "minecraft:starve", "minecraft:cactus",
            "minecraft:fall", "minecraft:fly_into_wall", "minecraft:fell_out_of_world", "minecraft:generic",
            "minecraft:magic", "minecraft:wither", "minecraft:dragon_breath", "minecraft:dry_out",
            "minecraft:sweet_berry_bush", "minecraft:freeze", "minecraft:stalagmite", "minecraft:outside_border",
            "minecraft:generic_kill", "minecraft:campfire");
    public static final TagKey<DamageType> WITCH_RESISTANT_TO = Registry.builtInTag(bind("witch_resistant_to"),
            "minecraft:magic", "minecraft:indirect_magic", "minecraft:sonic_boom", "minecraft:thorns");

    private static TagKey<DamageType> bind(String path) {
        return TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(path));
    }
}
