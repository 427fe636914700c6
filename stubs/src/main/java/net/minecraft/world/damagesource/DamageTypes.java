// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The keys of the vanilla damage types; each is registered (with its message id) when this class loads. */
public class DamageTypes {
    public static final ResourceKey<DamageType> ARROW = register("arrow", "arrow");
    public static final ResourceKey<DamageType> DROWN = register("drown", "drown");
    public static final ResourceKey<DamageType> DRY_OUT = register("dry_out", "dryout");
    public static final ResourceKey<DamageType> EXPLOSION = register("explosion", "explosion");
    public static final ResourceKey<DamageType> FALL = register("fall", "fall");
    public static final ResourceKey<DamageType> FALLING_ANVIL = register("falling_anvil", "anvil");
    public static final ResourceKey<DamageType> FALLING_BLOCK = register("falling_block", "fallingBlock");
    public static final ResourceKey<DamageType> FALLING_STALACTITE = register("falling_stalactite", "fallingStalactite");
    public static final ResourceKey<DamageType> FLY_INTO_WALL = register("fly_into_wall", "flyIntoWall");
    public static final ResourceKey<DamageType> FREEZE = register("freeze", "freeze");
    public static final ResourceKey<DamageType> GENERIC = register("generic", "generic");
    public static final ResourceKey<DamageType> GENERIC_KILL = register("generic_kill", "genericKill");
    public static final ResourceKey<DamageType> HOT_FLOOR = register("hot_floor", "hotFloor");
    public static final ResourceKey<DamageType> IN_FIRE = register("in_fire", "inFire");
    public static final ResourceKey<DamageType> IN_WALL = register("in_wall", "inWall");
    public static final ResourceKey<DamageType> INDIRECT_MAGIC = register("indirect_magic", "indirectMagic");
    public static final ResourceKey<DamageType> LAVA = register("lava", "lava");
    public static final ResourceKey<DamageType> LIGHTNING_BOLT = register("lightning_bolt", "lightningBolt");
    public static final ResourceKey<DamageType> MAGIC = register("magic", "magic");
    public static final ResourceKey<DamageType> MOB_ATTACK = register("mob_attack", "mob");
    public static final ResourceKey<DamageType> MOB_PROJECTILE = register("mob_projectile", "mob");
    public static final ResourceKey<DamageType> ON_FIRE = register("on_fire", "onFire");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = register("player_attack", "player");
    public static final ResourceKey<DamageType> PLAYER_EXPLOSION = register("player_explosion", "explosion.player");
    public static final ResourceKey<DamageType> SONIC_BOOM = register("sonic_boom", "sonic_boom");
    public static final ResourceKey<DamageType> STALAGMITE = register("stalagmite", "stalagmite");
    public static final ResourceKey<DamageType> THORNS = register("thorns", "thorns");
    public static final ResourceKey<DamageType> THROWN = register("thrown", "thrown");

    private static ResourceKey<DamageType> register(String id, String msgId) {
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(id));
        // Every key is registered here as the class loads, and all of them get exhaustion 0.1. In
        // Minecraft these keys only name types defined by data packs, and exhaustion differs by
        // type: fall, drowning and generic damage, for example, cause none.
        Registry.register(Registry.ofKey(Registries.DAMAGE_TYPE), key, new DamageType(msgId, 0.1F));
        return key;
    }
}
